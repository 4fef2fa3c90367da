/*
 * Checks the request encoding and the input validators on their own, with no server or device
 * state.
 */
package com.belnedor.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void requestEncodingIsBase64OfUtf8BothWays() throws Exception {
        String json = "{\"ac\":\"login\",\"username\":\"玩家_01\"}";
        String encoded = Utils.toEncode(json);
        // toEncode must equal plain Base64 of the UTF-8 bytes, shown with non-ASCII text;
        // jsonDecoder must undo both the JDK's encoding and toEncode's.
        assertEquals(json, new String(java.util.Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8));
        assertEquals(json, Utils.jsonDecoder(java.util.Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8))));
        assertEquals(json, Utils.jsonDecoder(encoded));
    }

    @Test
    public void validatorRules() {
        assertTrue(Validator.isUsername("player_01"));
        // A five-character name is rejected, as is one with a space.
        assertFalse(Validator.isUsername("abc12"));
        assertFalse(Validator.isUsername("player 01"));
        assertTrue(Validator.isPassword("pa$$w0rd"));
        assertFalse(Validator.isPassword("12345"));
        assertFalse(Validator.isPassword("pass word"));
        assertTrue(Validator.isIdCardNumber("11010519491231002X"));
        assertTrue(Validator.isIdCardNumber("11010519491231002x"));
        // This differs from the accepted number only in its last character, so that character is
        // checked against the first seventeen; seventeen characters or a letter inside also fail.
        assertFalse(Validator.isIdCardNumber("110105194912310021"));
        assertFalse(Validator.isIdCardNumber("11010519491231002"));
        assertFalse(Validator.isIdCardNumber("1101051949123100AX"));
    }
}
