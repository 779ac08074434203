/*
 * Shows text in fixed-size pages. setText splits it at newlines and word-wraps each paragraph to
 * the text width, and paint draws the current page beside a scroll bar whose thumb marks the page.
 * setSize decides how many lines fit on a page, and setFont and setSize re-wrap the stored text.
 * fontMetrics, refFontMetrics and row are static, so every instance shares the values from the
 * latest call.
 */
package com.ralvenex.WeiQiLet.Main;

import com.amazon.kindle.kindlet.ui.KPanel;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

public class ScrollableTextArea extends KPanel {

    private static int scrollBarWidth = 16, vGap = 2, hGap = 2;
    private static FontMetrics fontMetrics, refFontMetrics;
    private static int row;
    private int width, height;
    private int labelWidth;
    private int originalLineHeight, lineHeight;
    private int sideMargin;
    private ArrayList lines;
    private Locale locale;
    private int noOfPage = 1, pageHeight;
    private int currentPage = 0;
    private String txt = "";

    public ScrollableTextArea(Dimension size, int lineHeight, int sideMargin, Locale locale, Font font, Font refFont) {
        this.locale = locale;
        height = size.height;
        width = size.width;

        this.sideMargin = sideMargin;
        originalLineHeight = lineHeight;
        // Text width leaves out the side margins, the scroll bar and two gaps: width 594 with
        // margin 10 gives 594-20-16-4 = 554.
        labelWidth = size.width - 2 * sideMargin - scrollBarWidth - 2 * hGap;

        // Fonts and originalLineHeight are set before setSize, which computes rows from the line
        // height and re-wraps the text.
        fontMetrics = getFontMetrics(font);
        setRefFontMetrics(refFont);
        super.setFont(font);

        lines = new ArrayList();
        setSize(size);
    }

    public void setText(String txt) {
        if (txt == null) {
            return;
        }

        this.txt = txt;

        lines.clear();
        currentPage = 0;
        if (txt.length() > 0) {
            StringBuffer s = new StringBuffer(txt);
            // StringTokenizer skips empty tokens, so a space is put between doubled newlines to
            // keep the blank line: "a\n\nb" becomes lines "a", " ", "b".
            for (int x = s.indexOf("\n\n"); x > -1; x = s.indexOf("\n\n", x + 2)) {
                s = s.replace(x, x + 2, "\n \n");
            }
            txt = s.toString();

            StringTokenizer st = new StringTokenizer(txt, "\n");
            while (st.hasMoreTokens()) {
                breakParagraph(st.nextToken());
            }
            if (lines.isEmpty()) {
                noOfPage = 1;
            } else {
                // Pages round up, so 25 lines at 7 per page give 4 pages. The scroll track, the
                // height minus both arrow squares and two gaps, is split evenly among them.
                noOfPage = lines.size() / this.row;
                if (lines.size() % this.row > 0) {
                    noOfPage++;
                }
                pageHeight = (height - 2 * scrollBarWidth - 2 * vGap) / noOfPage;
            }
        } else {
            noOfPage = 1;
        }
        repaint();
    }

    private void breakParagraph(String line) {
        // Breaks at the locale's line-break positions, and each piece is measured as the wider of
        // the two fonts so the line fits whichever font draws it.
        BreakIterator boundary = BreakIterator.getLineInstance(locale);
        boundary.setText(line);

        ArrayList words = new ArrayList();
        ArrayList wordLength = new ArrayList();
        int length, startPos = boundary.first(), endPos = boundary.next(), refLength;
        String word;
        while (endPos != BreakIterator.DONE) {
            word = line.substring(startPos, endPos);
            words.add(word);

            if (refFontMetrics != null) {
                refLength = refFontMetrics.stringWidth(word);
            } else {
                refLength = 0;
            }
            wordLength.add(new Integer(Math.max(fontMetrics.stringWidth(word), refLength)));

            startPos = endPos;
            endPos = boundary.next();
        }
        StringBuffer str = new StringBuffer();
        length = 0;
        // Greedy fill: with text width 100 and pieces 40, 50, 30, the third piece overflows (120),
        // so the first two are emitted and the loop retries the third on a new line. The last line
        // is always added, even when empty.
        for (int i = 0; i < words.size(); i++) {
            length += ((Integer) wordLength.get(i)).intValue();
            // a word wider than the label goes on a line of its own
            if (length > labelWidth && str.length() > 0) {
                lines.add(str.toString());
                str = new StringBuffer();
                length = 0;
                i--;
            } else {
                str = str.append(words.get(i));
            }
        }
        lines.add(str.toString());
    }

    /**
     * pageUP and pageDOWN return whether the page changed, staying within 0 to noOfPage-1.
     */
    public boolean pageUP() {
        if (currentPage == 0) {
            return false;
        } else {
            currentPage--;
            repaint();
            return true;
        }
    }

    public boolean pageDOWN() {
        if (currentPage == noOfPage - 1) {
            return false;
        } else {
            currentPage++;
            repaint();
            return true;
        }
    }

    public final void setRefFontMetrics(Font font) {
        if (font != null) {
            refFontMetrics = getFontMetrics(font);
        } else {
            refFontMetrics = null;
        }
    }

    public void paint(Graphics g) {
        g.setColor(WeiQiLet.White);
        g.fillRect(0, 0, width, height);

        g.setColor(WeiQiLet.Black);
        String line;
        // The first baseline sits two thirds of a line down, and a page shows up to row lines
        // starting at line currentPage*row.
        int lineY = (lineHeight * 2 / 3);
        for (int i = 0; i < row; i++) {
            if (currentPage * row + i < lines.size()) {
                line = lines.get(currentPage * row + i).toString();
                if (line.length() > 0) {
                    g.drawString(line, sideMargin, lineY + i * lineHeight);
                }
            } else {
                break;
            }
        }

        int leftX = labelWidth + 2 * sideMargin + hGap;
        g.setColor(WeiQiLet.Gray);
        g.fillRect(leftX, 0, scrollBarWidth, scrollBarWidth);
        g.fillRect(leftX, height - scrollBarWidth, scrollBarWidth, scrollBarWidth);

        g.setColor(WeiQiLet.LightGray);
        // On the last page the thumb stretches to the bottom arrow and absorbs the remainder of
        // the integer division. For example, height 201 and 4 pages give pageHeight 41, and the
        // last thumb starts at 141 with height 42.
        if (currentPage == noOfPage - 1) {
            int h = vGap + scrollBarWidth + currentPage * pageHeight;
            g.fillRoundRect(leftX, h, scrollBarWidth, height - h - scrollBarWidth - vGap, 10, 10);
        } else {
            g.fillRoundRect(leftX, vGap + scrollBarWidth + currentPage * pageHeight, scrollBarWidth, pageHeight, 10, 10);
        }

        g.setColor(WeiQiLet.White);
        int x[] = new int[3], y[] = new int[3];
        x[0] = leftX + scrollBarWidth / 2;
        x[1] = x[0] - scrollBarWidth / 3;
        x[2] = x[0] + scrollBarWidth / 3;
        y[0] = 2;
        y[1] = scrollBarWidth - 4;
        y[2] = y[1];
        g.fillPolygon(x, y, 3);

        y[0] = height - 3;
        y[1] = height - scrollBarWidth + 3;
        y[2] = y[1];
        g.fillPolygon(x, y, 3);
    }

    /**
     * All size hints report the current size, so layouts keep the area fixed.
     */
    public Dimension getPreferredSize() {
        return getSize();
    }

    public Dimension getMaximumSize() {
        return getSize();
    }

    public Dimension getMinimumSize() {
        return getSize();
    }

    public void setFont(Font font) {
        fontMetrics = getFontMetrics(font);
        super.setFont(font);

        resetText();
    }

    public void setSize(int width, int height) {
        this.height = height;
        this.width = width;
        super.setSize(width, height);

        // row counts how many original-height lines fit, and lineHeight spreads the leftover
        // pixels over them: height 201 with line height 26 gives 7 rows of 28 pixels.
        row = height / originalLineHeight;
        lineHeight = height / row;
        resetText();
    }

    /**
     * The new locale takes effect only at the next setText or resetText.
     */
    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public String getText() {
        return txt;
    }

    /**
     * Re-wraps the stored text and returns to the first page.
     */
    public void resetText() {
        setText(txt);
    }
}
