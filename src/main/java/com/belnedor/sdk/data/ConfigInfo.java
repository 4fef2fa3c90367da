/*
 * Holds one shared set of SDK switches, third-party login settings and page URLs. The constructor
 * fixes the key and the two ids. Every other value starts at 0, false or "" and changes only when
 * its setter runs, so reads made before the server's values arrive see those defaults. Several
 * getters are second names for one field, for example getRealNameMode and getIsOpenShiming.
 * Setting a value through its setter therefore changes what every one of its names returns.
 */
package com.belnedor.sdk.data;

/**
 * The SDK's settings: app id and coop id from the manifest, the rest from the login-key reply
 * (request 23), the phone-bound flag from the login reply. Where callers set a value under one
 * name and read it under another, both names stand on one field.
 */
public class ConfigInfo {
    private String key;
    /**
     * appId and coopId are appended to every cashier page address PayWebDialog builds, so they
     * must be the values from the manifest.
     */
    private int appId;
    private int coopId;
    private int bbs;
    /**
     * String settings start as "" rather than null, so reads made before the server's values
     * arrive never return null.
     */
    private String kefu = "";
    private int oneRegister;
    private int phoneRegister;
    private int manage;
    private int moreApp;
    private int pack;
    private int paylog;
    private String qqAppId = "";
    private String qqAppSecret = "";
    private String sinaAppId = "";
    private String sinaAppSecret = "";
    private int thirdStatus;
    private int qqLogin;
    private int weiboLogin;
    private int weixinLogin;
    private int closeLogin;
    private int closePay;
    private int closeReg;
    /**
     * isShiming and isOpenShiming are separate fields with separate setters. getRealNameMode reads
     * only isOpenShiming.
     */
    private int isShiming;
    private int isOpenShiming;
    private int noticeStatus;
    private String noticeUrl = "";
    /**
     * isBindingPhone is the phone-binding mode from the key reply, while isCheck is this account's
     * bound state. They are separate fields, so changing one leaves the other as it was.
     */
    private int isBindingPhone;
    private int isCheck;
    private boolean showCustomerServiceCenter;
    private String gameVersion = "";
    private String suspensionBall = "";
    private String useUnionId = "";
    private String qqLoginUrl = "";
    private String agreementUrl = "";
    private String privacyPolicyUrl = "";

    public ConfigInfo(String key, int appId, int coopId) {
        this.key = key;
        this.appId = appId;
        this.coopId = coopId;
    }

    public int getAppId() {
        return appId;
    }

    public int getCoopId() {
        return coopId;
    }

    public void setBbs(int bbs) {
        this.bbs = bbs;
    }

    /**
     * The getter's name differs from its setter's; both touch bbs.
     */
    public int getBbsSwitch() {
        return bbs;
    }

    public void setKefu(String kefu) {
        this.kefu = kefu;
    }

    public String getKefu() {
        return kefu;
    }

    public void setOneRegister(int oneRegister) {
        this.oneRegister = oneRegister;
    }

    public int getOneRegister() {
        return oneRegister;
    }

    public void setPhoneRegister(int phoneRegister) {
        this.phoneRegister = phoneRegister;
    }

    public void setManage(int manage) {
        this.manage = manage;
    }

    public int getManageSwitch() {
        return manage;
    }

    public void setMoreApp(int moreApp) {
        this.moreApp = moreApp;
    }

    public int getMoreAppSwitch() {
        return moreApp;
    }

    public void setPack(int pack) {
        this.pack = pack;
    }

    public int getPackSwitch() {
        return pack;
    }

    public void setPaylog(int paylog) {
        this.paylog = paylog;
    }

    public int getPayLogSwitch() {
        return paylog;
    }

    public void setQqAppId(String qqAppId) {
        this.qqAppId = qqAppId;
    }

    public String getQqAppId() {
        return qqAppId;
    }

    public void setQqAppSecret(String qqAppSecret) {
        this.qqAppSecret = qqAppSecret;
    }

    /**
     * The QQ key that callers ask for is the value stored by setQqAppSecret; no separate key field
     * exists.
     */
    public String getQqAppKey() {
        return qqAppSecret;
    }

    public void setSinaAppId(String sinaAppId) {
        this.sinaAppId = sinaAppId;
    }

    /**
     * Returns what setSinaAppId stored, under the name callers read it by.
     */
    public String getSinaAppKey() {
        return sinaAppId;
    }

    public void setSinaAppSecret(String sinaAppSecret) {
        this.sinaAppSecret = sinaAppSecret;
    }

    public String getSinaAppSecret() {
        return sinaAppSecret;
    }

    public void setThirdStatus(int thirdStatus) {
        this.thirdStatus = thirdStatus;
    }

    public int getThirdStatus() {
        return thirdStatus;
    }

    public void setQqLogin(int qqLogin) {
        this.qqLogin = qqLogin;
    }

    public int getQqLogin() {
        return qqLogin;
    }

    public void setWeiboLogin(int weiboLogin) {
        this.weiboLogin = weiboLogin;
    }

    public int getWeiboLogin() {
        return weiboLogin;
    }

    public void setWeixinLogin(int weixinLogin) {
        this.weixinLogin = weixinLogin;
    }

    public int getWeixinLogin() {
        return weixinLogin;
    }

    public void setCloseLogin(int closeLogin) {
        this.closeLogin = closeLogin;
    }

    public int getCloseLogin() {
        return closeLogin;
    }

    public void setClosePay(int closePay) {
        this.closePay = closePay;
    }

    public int getClosePay() {
        return closePay;
    }

    public void setCloseReg(int closeReg) {
        this.closeReg = closeReg;
    }

    public int getCloseReg() {
        return closeReg;
    }

    public void setIsShiming(int isShiming) {
        this.isShiming = isShiming;
    }

    public int getIsShiming() {
        return isShiming;
    }

    public void setIsOpenShiming(int isOpenShiming) {
        this.isOpenShiming = isOpenShiming;
    }

    public int getIsOpenShiming() {
        return isOpenShiming;
    }

    /**
     * Second name for isOpenShiming; it returns the same value as getIsOpenShiming.
     */
    public int getRealNameMode() {
        return isOpenShiming;
    }

    public void setNoticeStatus(int noticeStatus) {
        this.noticeStatus = noticeStatus;
    }

    public int getNoticeStatus() {
        return noticeStatus;
    }

    public void setNoticeUrl(String noticeUrl) {
        this.noticeUrl = noticeUrl;
    }

    public String getNoticeUrl() {
        return noticeUrl;
    }

    public void setIsBindingPhone(int isBindingPhone) {
        this.isBindingPhone = isBindingPhone;
    }

    public int getIsBindingPhone() {
        return isBindingPhone;
    }

    /**
     * Second name for isBindingPhone, read by callers that ask for the binding mode.
     */
    public int getBindTelMode() {
        return isBindingPhone;
    }

    /** The account's phone is bound (1) or not (0). */
    public void setIsCheck(int isCheck) {
        this.isCheck = isCheck;
    }

    public int getIsCheck() {
        return isCheck;
    }

    /**
     * getIsCheck, getBindTelStatus and getTelBound all return isCheck.
     */
    public int getBindTelStatus() {
        return isCheck;
    }

    /**
     * Writes the same field as setIsCheck, so a bind recorded under either name shows under all
     * three isCheck getters.
     */
    public void setTelBound(int isCheck) {
        this.isCheck = isCheck;
    }

    public int getTelBound() {
        return isCheck;
    }

    public void setShowCustomerServiceCenter(boolean showCustomerServiceCenter) {
        this.showCustomerServiceCenter = showCustomerServiceCenter;
    }

    /**
     * Returns the value set by setShowCustomerServiceCenter; it is false until that setter runs.
     */
    public boolean isCustomerServiceEnabled() {
        return showCustomerServiceCenter;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public void setSuspensionBall(String suspensionBall) {
        this.suspensionBall = suspensionBall;
    }

    public String getSuspensionBall() {
        return suspensionBall;
    }

    public void setUseUnionId(String useUnionId) {
        this.useUnionId = useUnionId;
    }

    /**
     * getUnionIdFlag and getQqUnionIdEnabled both return useUnionId as text, not as a parsed
     * boolean.
     */
    public String getUnionIdFlag() {
        return useUnionId;
    }

    public String getQqUnionIdEnabled() {
        return useUnionId;
    }

    public void setQqLoginUrl(String qqLoginUrl) {
        this.qqLoginUrl = qqLoginUrl;
    }

    public String getQqLoginUrl() {
        return qqLoginUrl;
    }

    public void setAgreementUrl(String agreementUrl) {
        this.agreementUrl = agreementUrl;
    }

    /**
     * Returns agreementUrl; the name differs only in wording from setAgreementUrl.
     */
    public String getUserAgreementUrl() {
        return agreementUrl;
    }

    public void setPrivacyPolicyUrl(String privacyPolicyUrl) {
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    /**
     * Returns privacyPolicyUrl, which is set through setPrivacyPolicyUrl.
     */
    public String getPrivateAgreementUrl() {
        return privacyPolicyUrl;
    }
}
