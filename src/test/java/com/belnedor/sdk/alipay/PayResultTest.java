/*
 * Checks that PayResult splits a string of brace-wrapped key=value parts into resultStatus, memo
 * and result. Nested braces and quotes stay inside result, and result is null when that part is
 * absent.
 */
package com.belnedor.sdk.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PayResultTest {

    @Test
    public void splitsTheThreeValues() {
        PayResult paid = new PayResult("resultStatus={9000};memo={};result={partner=\"2088\"&success=\"true\";x={1}}");
        assertEquals("9000", paid.resultStatus);
        assertEquals("", paid.memo);
        assertEquals("partner=\"2088\"&success=\"true\";x={1}", paid.result);

        PayResult cancelled = new PayResult("resultStatus={6001};memo={用户取消}");
        assertEquals("6001", cancelled.resultStatus);
        assertEquals("用户取消", cancelled.memo);
        assertNull(cancelled.result);
    }
}
