/*
 * Drives TextPager with no screen: each test sets a text, renders it onto a Recorder and compares
 * the strings drawn, their colours or the page counts.
 */
package com.zt.str;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

import unnamed.GameTest;

/** Pages of text drawn on a Graphics that records each string and its colour, with the MIDlet's fonts. */
public class TextPagerTest extends GameTest {

    /**
     * Only setColor and drawString are overridden, and each drawn string is stored with the colour
     * set last, so words and colors stay index-aligned.
     */
    static class Recorder extends Graphics {
        int color;
        List<String> words = new ArrayList<String>();
        List<Integer> colors = new ArrayList<Integer>();

        public void setColor(int rgb) {
            color = rgb;
        }

        public void drawString(String word, int x, int y, int anchor) {
            words.add(word);
            colors.add(color);
        }
    }

    static Recorder draw(TextPager pager) {
        Recorder g = new Recorder();
        pager.render(g, 20, 20);
        return g;
    }

    @Test
    public void theColouredTagDrawsInAnotherColour() {
        TextPager pager = new TextPager(null, 0, 0);
        // The two characters after #b are drawn as one word, in a colour other than the 0xffffff
        // passed to setText.
        pager.setText("#bab", 200, 64, false, 0, 0xffffff);
        Recorder g = draw(pager);
        assertEquals("ab", g.words.get(0));
        assertNotEquals(0xffffff, (int) g.colors.get(0));
    }

    @Test
    public void aHashAtTheEndIsText() {
        TextPager pager = new TextPager(null, 0, 0);
        // A trailing # with nothing after it is kept as a character, and setText returns true for
        // this first text.
        assertTrue(pager.setText("你好#", 200, 64, false, 0, 0xffffff));
        assertEquals("你好#", String.join("", draw(pager).words));
    }

    @Test
    public void pagesOfOneLineGoOnThroughTheText() {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        TextPager pager = new TextPager(null, 0, 0);
        // The box is two characters wide plus 3 pixels and one line tall, so six characters make
        // three pages of two; one nextPage shows the third and fourth characters.
        pager.setText("一二三四五六", 2 * font.stringWidth("一") + 3, font.getHeight(), false, 0, 0xffffff);
        assertEquals(3, pager.getPageCount());
        pager.nextPage();
        assertEquals("三四", String.join("", draw(pager).words));
        pager.nextPage();
        assertEquals("五六", String.join("", draw(pager).words));
    }
}
