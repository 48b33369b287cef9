package com.ralbemex.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The phone and nickname rules (Patterns) through Utility's checks, with the trimmed input that
 * PhoneNumberActivity and ChangeNickNameActivity hand them.
 */
@RunWith(RobolectricTestRunner.class)
public class PatternsTest {

    @Test
    public void phoneIsElevenDigitsFrom13To19() {
        assertTrue(Utility.checkIsPhoneNumber("13912345678"));
        assertTrue(Utility.checkIsPhoneNumber("19912345678"));
        assertFalse("second digit 2", Utility.checkIsPhoneNumber("12912345678"));
        assertFalse("not starting with 1", Utility.checkIsPhoneNumber("23912345678"));
        assertFalse("10 digits", Utility.checkIsPhoneNumber("1391234567"));
        assertFalse("12 digits: the whole input must fit", Utility.checkIsPhoneNumber("139123456789"));
        assertFalse("a letter", Utility.checkIsPhoneNumber("1391234567a"));
        assertFalse(Utility.checkIsPhoneNumber(""));
    }

    @Test
    public void nicknameIsTwoToSixteenChineseLettersDigitsOrUnderscores() {
        assertTrue(Utility.checkUsrnameLegal("张三"));
        assertTrue(Utility.checkUsrnameLegal("新名字_6"));
        assertTrue(Utility.checkUsrnameLegal("abcdefghij123456"));
        assertFalse("one character", Utility.checkUsrnameLegal("a"));
        assertFalse("17 characters", Utility.checkUsrnameLegal("abcdefghij1234567"));
        assertFalse("a space inside", Utility.checkUsrnameLegal("ab cd"));
        assertFalse("a hyphen", Utility.checkUsrnameLegal("ab-cd"));
        assertFalse("a full-width punctuation mark", Utility.checkUsrnameLegal("张三！"));
        assertFalse(Utility.checkUsrnameLegal(""));
    }
}
