/*
 * Checks Verification.isMobile and isPassword on edge cases, including null, which both reject
 * without throwing.
 */
package com.welterex.android.util;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** What the account forms take as a mobile number and a password. */
public class VerificationTest {

    @Test
    public void mobileIs11DigitsFrom13To19AndPassword6To16LettersOrDigits() {
        assertTrue(Verification.isMobile("19912345678"));
        // A second digit of 2 fails, as do ten digits or a letter among eleven.
        assertFalse(Verification.isMobile("12812345678"));
        assertFalse(Verification.isMobile("1381234567"));
        assertFalse(Verification.isMobile("1381234567a"));
        assertFalse(Verification.isMobile(null));
        assertTrue(Verification.isPassword("ABCdef1234567890"));
        // Five and seventeen characters fail, sixteen pass, and a space is refused.
        assertFalse(Verification.isPassword("abc12"));
        assertFalse(Verification.isPassword("abcdef12345678901"));
        assertFalse(Verification.isPassword("abc 123"));
        assertFalse(Verification.isPassword(null));
    }
}
