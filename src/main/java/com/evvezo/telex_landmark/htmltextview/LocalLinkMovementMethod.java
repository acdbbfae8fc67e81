/*
 * Handles touches on a TextView's spannable text so that pressing a ClickableSpan selects its text
 * and releasing on it runs its click. A touch that hits no span clears the selection and is passed
 * to Touch for scrolling. Other actions go only to Touch. One lazily created instance is shared
 * through getInstance. On a hit, an HtmlTextView widget also gets its linkHit flag set, so that
 * view can tell a link took the touch.
 */
package com.evvezo.telex_landmark.htmltextview;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class LocalLinkMovementMethod extends LinkMovementMethod {
    static LocalLinkMovementMethod sInstance;

    public static LocalLinkMovementMethod getInstance() {
        // Created on the first call and returned unchanged on every later call.
        if (sInstance == null) sInstance = new LocalLinkMovementMethod();

        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Maps the touch point from view coordinates into layout coordinates by removing the
            // padding and then adding the scroll offset. For example, x=120 with 20 left padding
            // and scrollX 40 gives layout x=140.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            // Finds the line under y, then the character offset nearest x on that line. The
            // zero-length range at that offset then returns every span that covers it.
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            // When spans overlap at the offset, only the first one returned is used.
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
 					link[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                }
                if (widget instanceof HtmlTextView) {
                    ((HtmlTextView) widget).linkHit = true;
                }
                return true;
            } else {
                Selection.removeSelection(buffer);
                // Touch still gets the event so the text can scroll, but false is returned, so
                // this touch is not reported as consumed.
                Touch.onTouchEvent(widget, buffer, event);
                return false;
            }
        }

        // Moves and any other actions reach only Touch, which handles dragging to scroll.
        return Touch.onTouchEvent(widget, buffer, event);
    }

}
