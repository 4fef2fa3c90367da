/*
 * Defines the transaction payment statuses, each pairing a two-digit code with a Chinese
 * description, and resolves a status from its code through a lookup table built once when the enum
 * class initializes.
 */
package com.zaltedex.smc.sdk.common.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付状态
 */
public enum TransStatus
{

    /** 
     * 等待付款中
     */
    PROCESSING("00", "等待付款中"),
    
    /** 
     * 付款成功
     */
    SUCC("01", "付款成功"),
        
    /** 
     * 付款失败
     */
    FAIL("02", "付款失败"),
        
    /** 
     * 过期
     */
    TIMEOUT("03", "过期"),
        
    /** 
     * 撤销成功
     */
    CANELSUCC("04", "撤销成功"),
        
    /**
     * 退款中
     */
    REFUNDPROCESSING("05", "退款中"),
        
    /**
     * 退款成功
     */
    REFUNDSUCC("06", "退款成功"),
        
    /**
     * 退款失败
     */
    REFUNDFAIL("07", "退款失败"),
        
    /**
     * 部分退款成功
     */
    PARTREFUNDSUCCESS("08", "部分退款成功"),
        
    /**
     * 已支付风险订单
     */
    PAYED_RISKBLOCKED("09", "已支付风险订单"),
        
    /**
     * 风控审核中
     */
    RISKAUDIT("10", "风控审核中"),
        
    /**
     * 风险订单支付拒绝,退款中
     */
    RISKAUDITFAILED("11", "风险订单支付拒绝,退款中");
        
    /**
     * Lookup table from code to constant; the codes are all distinct, so each constant gets its
     * own entry.
     */
    private static Map<String, TransStatus> map = new HashMap<String, TransStatus>();
    
    private String code;

    private String desc;
    
    static
    {
        // Runs after every constant is constructed, and after the map initializer above it.
        for (TransStatus transStatus : TransStatus.values())
        {
            map.put(transStatus.code, transStatus);
        }
    }
    
    /**
     * Returns null for an unknown or null code; for example "01" yields SUCC.
     */
    public static TransStatus getByCode(String code)
    {
        return map.get(code);
    }
    
    /**
     * True only for FAIL; REFUNDFAIL and RISKAUDITFAILED return false.
     */
    public boolean isFailed()
    {
        return TransStatus.FAIL == this;
    }
    
    public boolean isSuccess()
    {
        return TransStatus.SUCC == this;
    }

    /**
     * @return the code
     */
    public String getCode()
    {
        return code;
    }

    /**
     * @param code the code to set
     */
    public void setCode(String code)
    {
        // Affects this constant everywhere in the JVM, but the lookup map keeps the code it was
        // registered under.
        this.code = code;
    }

    /**
     * @return the desc
     */
    public String getDesc()
    {
        return desc;
    }

    /**
     * @param desc the desc to set
     */
    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    private TransStatus(String code, String desc)
    {
        this.code = code;
        this.desc = desc;
    }

}
