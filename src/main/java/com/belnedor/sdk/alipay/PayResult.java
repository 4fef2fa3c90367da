/*
 * Parses the text returned by Alipay's PayTask into three public fields, and PayWebDialog reads
 * resultStatus from them. A null input, or a key missing from the text, leaves its field null.
 */
package com.belnedor.sdk.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Alipay's result text, resultStatus={…};memo={…};result={…}, split into its three values. */
public class PayResult {
    /**
     * Each match is one key, then its braced value taken lazily up to the first '}' that is
     * followed by ";key={" or by the end, so a value may itself hold '}'. For example,
     * resultStatus={9000};memo={};result={x} gives "9000", "" and "x".
     */
    private static final Pattern PART = Pattern.compile("(resultStatus|memo|result)=\\{(.*?)\\}(?=;\\w+=\\{|;?$)");

    public String resultStatus;
    public String memo;
    public String result;

    public PayResult(String rawResult) {
        if (rawResult == null)
            return;
        Matcher m = PART.matcher(rawResult);
        // If a key appears twice, the later match overwrites the earlier one.
        while (m.find()) {
            if (m.group(1).equals("resultStatus")) {
                resultStatus = m.group(2);
            } else if (m.group(1).equals("memo")) {
                memo = m.group(2);
            } else {
                result = m.group(2);
            }
        }
    }
}
