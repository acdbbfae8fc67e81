/*
 * Turns an HTML string into styled text with list support, and makes links clickable without
 * taking every touch. setHtml first renames the list tags so that Html passes them to
 * ListTagHandler. While Html builds the text, the handler keeps a stack of open lists and item
 * start offsets, and marks each finished item with a bullet or a number. onTouchEvent reports a
 * touch as handled only when the movement method set linkHit during that touch.
 */
package com.evvezo.telex_landmark.htmltextview;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.BulletSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;

/**
 * Shows HTML with working links. A touch that LocalLinkMovementMethod finds on a link (linkHit) is
 * kept by this view; any other touch is left to the parent, so a tap beside a link still clicks
 * the list row. Items of an ordered list are numbered with NumberSpan.
 */
public class HtmlTextView extends TextView {
    /**
     * Package-private so that LocalLinkMovementMethod, in the same package, can set it.
     */
    boolean linkHit;

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHtml(String html) {
        // Html handles <ul> and <li> itself on newer Android versions, where it would bullet the
        // items of an <ol> too; renamed, all three reach ListTagHandler.
        String lists = html.replaceAll("(?i)<(/?)(ol|ul|li)\\b", "<$1html_$2");
        // Html calls the handler at the opening and the closing of each unknown tag while it
        // appends text, so output.length() is always the current end of the text.
        setText(Html.fromHtml(lists, null, new ListTagHandler(getPaint())));
        // Set after the text; without a movement method, link spans do not react to touches.
        setMovementMethod(LocalLinkMovementMethod.getInstance());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        linkHit = false;
        // super runs the movement method, which may set linkHit. Its own return value is dropped,
        // so a touch off a link goes on to the parent.
        super.onTouchEvent(event);
        return linkHit;
    }

    private static class ListTagHandler implements Html.TagHandler {
        private final TextPaint paint;
        /** For each open list, innermost first: the items numbered so far, or -1 for <ul>. */
        private final ArrayDeque<Integer> lists = new ArrayDeque<>();
        /**
         * Text offset where each open <li> began, innermost on top. Each opening push is paired
         * with the pop when that item closes.
         */
        private final ArrayDeque<Integer> itemStarts = new ArrayDeque<>();

        ListTagHandler(TextPaint paint) {
            this.paint = paint;
        }

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            if (tag.equalsIgnoreCase("html_ol") || tag.equalsIgnoreCase("html_ul")) {
                if (opening) {
                    // An <ol> starts counting at 0, so its first item is numbered 1.
                    lists.push(tag.equalsIgnoreCase("html_ol") ? 0 : -1);
                } else if (!lists.isEmpty()) {
                    lists.pop();
                }
                // Opening and closing a list both end the current line, so a list never shares a
                // line with the text before or after it.
                endLine(output);
            } else if (tag.equalsIgnoreCase("html_li")) {
                // Each item starts and ends on its own line. endLine adds nothing when the text is
                // empty or already ends in a newline, so blank lines do not pile up.
                endLine(output);
                if (opening) {
                    itemStarts.push(output.length());
                } else if (!itemStarts.isEmpty()) {
                    // A bullet is the default, used for <ul> items and for an item outside any
                    // list.
                    Object marker = new BulletSpan();
                    // Example: in <ol><li>a</li><li>b</li></ol> the top of the stack goes from 0
                    // to 1 and then to 2, so the items are numbered 1 and 2. A <ul> nested in an
                    // <ol> puts -1 on top, so its items get bullets while the outer count waits
                    // below it.
                    if (!lists.isEmpty() && lists.peek() >= 0) {
                        int number = lists.pop() + 1;
                        lists.push(number);
                        marker = new NumberSpan(paint, number);
                    }
                    // The span runs from the offset pushed at <li> to the current end, which is
                    // after the newline that endLine just added.
                    output.setSpan(marker, itemStarts.pop(), output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        private static void endLine(Editable output) {
            if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                output.append('\n');
            }
        }
    }
}
