package com.ralbemex.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** First letters, as LocationCityActivity takes the first of them to group a city under A–Z. */
public class PinyinUtilsTest {

    @Test
    public void firstLettersOfCityNames() {
        assertEquals("BJS", PinyinUtils.getFirstSpell("北京市"));
        assertEquals("SHS", PinyinUtils.getFirstSpell("上海市"));
        assertEquals("GZS", PinyinUtils.getFirstSpell("广州市"));
        // Latin letters are kept upper-case, anything else is dropped
        assertEquals("XASX", PinyinUtils.getFirstSpell("西安市 x1"));
    }

    @Test
    public void manyReadingsTakeTheFirstOneListed() {
        // why LocationCityActivity puts 重庆市, 厦门市 and 长沙市 by hand
        assertEquals('Z', PinyinUtils.getFirstSpell("重庆市").charAt(0));
        assertEquals('S', PinyinUtils.getFirstSpell("厦门市").charAt(0));
        assertEquals('Z', PinyinUtils.getFirstSpell("长沙市").charAt(0));
    }
}
