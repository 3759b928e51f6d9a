/*
 * Checks that replacePunctuation turns full-width Chinese punctuation, brackets and curly quotes
 * included, into ASCII counterparts and leaves text that is already ASCII unchanged.
 */
package com.sun.hydraulics.module.setting.view.util;

import static org.junit.Assert.assertEquals;

import com.sun.hydraulics.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class CBAlignTextViewUtilTest {

    @Test
    public void fullWidthPunctuationBecomesItsAsciiPair() {
        assertEquals("压力,流量.[注]?!(阀)\"说明\"",
                CBAlignTextViewUtil.replacePunctuation("压力，流量。【注】？！（阀）“说明”"));
        assertEquals("plain, text: 50%", CBAlignTextViewUtil.replacePunctuation("plain, text: 50%"));
    }
}
