/*
 * Draws a list number such as "3. " in the leading margin of the paragraph it covers, and indents
 * the text by exactly that label's measured width.
 */
package com.evvezo.telex_landmark.htmltextview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.LeadingMarginSpan;

public class NumberSpan implements LeadingMarginSpan {
    private final String mNumber;
    private final int mTextWidth;

    public NumberSpan(final TextPaint textPaint, final int number) {
        // The label is built and measured once, with the paint given here. For example, 12 becomes
        // "12. ", and its width is truncated to whole pixels.
        this.mNumber = Integer.toString(number).concat(". ");
        this.mTextWidth = (int) textPaint.measureText(mNumber);
    }

    @Override
    public int getLeadingMargin(final boolean first) {
        return mTextWidth;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
        // The margin is drawn for each line of the paragraph. Drawing only where the line starts
        // at the span's start puts the number on the first line alone.
        if (text instanceof Spanned && ((Spanned) text).getSpanStart(this) == start) {
            c.drawText(mNumber, x, baseline, p);
        }
    }
}
