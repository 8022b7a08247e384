/*
 * Tests the string, file and canvas helpers a game calls directly. Each test checks the helpers'
 * return values on ordinary input and on edge cases such as null, blank, invalid or missing input.
 * The canvas check overrides drawRGB to capture the colour that is drawn.
 */
package com.brivotor.lib.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The utilities a game calls directly. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void formatFillsPlaceholdersInOrderAndStopsAtTheFirstGap() {
        // {0}-{1}-{0} with "a", "b" gives a-b-a, since a placeholder can repeat. A placeholder
        // with no argument stays as written, and a null argument becomes empty.
        assertEquals("a-b-a", StringUtil.format("{0}-{1}-{0}", "a", "b"));
        assertEquals("x {1}", StringUtil.format("{0} {1}", "x"));
        assertEquals("{0}", StringUtil.format("{0}"));
        assertEquals("-", StringUtil.format("{0}-", (Object) null));
        // The template has no {1}, so filling stops there and {2} is left as written, even though
        // a third argument was passed.
        assertEquals("a {2}", StringUtil.format("{0} {2}", "a", "b", "c"));
    }

    @Test
    public void conversionsFollowTheirRules() {
        assertTrue(StringUtil.isEmptyStr(null));
        // Text is trimmed before the emptiness check, so all-blank text counts as empty.
        assertTrue(StringUtil.isEmptyStr("  "));
        assertFalse(StringUtil.isEmptyStr(" a "));

        // Trimmed text that equals "true" in any case is true, and so is "1". Anything else, such
        // as "yes" or null, is false.
        assertTrue(StringUtil.string2Boolean(" TRUE "));
        assertTrue(StringUtil.string2Boolean("1"));
        assertFalse(StringUtil.string2Boolean("yes"));
        assertFalse(StringUtil.string2Boolean(null));

        assertEquals(42, StringUtil.string2Integer(" 42 "));
        // Trimmed text parses as an int; text that cannot be parsed, or empty text, gives −1.
        assertEquals(-1, StringUtil.string2Integer("4x"));
        assertEquals(-1, StringUtil.string2Integer(""));

        // The text is trimmed, then one quote is stripped from each end: `  ""a""  ` becomes "a"
        // with one quote left on each side.
        assertEquals("\"a\"", StringUtil.tickQuatation("  \"\"a\"\"  "));
        assertEquals("abc", StringUtil.tickQuatation("\"abc\""));
    }

    @Test
    public void randomStrHasTheLengthAndOnlyLettersAndDigits() {
        String s = StringUtil.randomStr(200);
        assertEquals(200, s.length());
        assertTrue(s.matches("[0-9a-zA-Z]+"));
        // A length of 0 gives an empty string.
        assertEquals("", StringUtil.randomStr(0));
    }

    @Test
    public void getBytesFromFileReadsTheWholeFileOrGivesNull() throws Exception {
        File f = File.createTempFile("a5lib", ".bin");
        byte[] data = { 1, 2, 3, 4, 5 };
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        assertArrayEquals(data, FileUtil.getBytesFromFile(f));
        assertNull(FileUtil.getBytesFromFile(null));
        assertNull(FileUtil.getBytesFromFile(new File(f.getPath() + ".missing")));
        // A null file, a missing file or a directory gives null instead of bytes.
        assertNull(FileUtil.getBytesFromFile(f.getParentFile()));
    }

    @Test
    public void drawBackgroundColorDrawsTheRgbOpaque() {
        final int[] rgb = new int[3];
        Canvas canvas = new Canvas() {
            @Override
            public void drawRGB(int r, int g, int b) {
                rgb[0] = r;
                rgb[1] = g;
                rgb[2] = b;
            }
        };
        // The alpha byte 0x80 is dropped; red FF, green 88 and blue 00 are drawn opaque.
        CanvasUtil.drawBackgroundColor(canvas, 0x80FF8800);
        assertArrayEquals(new int[] { 0xFF, 0x88, 0x00 }, rgb);
    }
}
