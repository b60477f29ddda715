/*
 * Builds styled text by appending all given pieces to one SpannableStringBuilder and laying each
 * requested span over the whole result; each public method only chooses the span set. For example,
 * boldColor(c, "ab", "c") returns "abc" with a bold span and a color-c span, both over positions 0
 * to 3.
 */
package cysarel.com.sgbauction.uihelpers;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;

public class UISpannableStringHelper {

    private static CharSequence apply(CharSequence[] text, Object... spans) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        openTags(ssb, spans);
        for (CharSequence item : text)
            ssb.append(item);
        closeTags(ssb, spans);
        return ssb;
    }

    /**
     * Each span starts as a zero-length mark at position 0, before any text is appended.
     */
    private static void openTags(Spannable text, Object[] tags) {
        for (Object tag : tags) {
            text.setSpan(tag, 0, 0, Spanned.SPAN_MARK_MARK);
        }
    }

    /**
     * setSpan on a span that is already attached moves it, so this stretches each mark over the
     * full length, and the exclusive bounds keep text inserted later at either edge unstyled. With
     * no text, the span is removed instead of being left at zero length.
     */
    private static void closeTags(Spannable text, Object[] tags) {
        int len = text.length();
        for (Object tag : tags) {
            if (len > 0) {
                text.setSpan(tag, 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                text.removeSpan(tag);
            }
        }
    }

    public static CharSequence color(int color, CharSequence... text) {
        return apply(text, new ForegroundColorSpan(color));
    }

    public static CharSequence bold(CharSequence... text) {
        return apply(text, new StyleSpan(Typeface.BOLD));
    }

    public static CharSequence boldColor(int color, CharSequence... text) {
        return apply(text, new StyleSpan(Typeface.BOLD), new ForegroundColorSpan(color));
    }

    public static CharSequence normal(CharSequence... text) {
        return apply(text, new StyleSpan(Typeface.NORMAL));
    }

    /**
     * The link target is the concatenated text itself, so link("ab", "cd") shows "abcd" and points
     * to "abcd".
     */
    public static CharSequence link(CharSequence... text) {
        String url = TextUtils.concat(text).toString();
        return apply(text, new URLSpan(url));
    }
}
