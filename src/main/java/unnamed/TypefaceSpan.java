/*
 * Applies one typeface to the span's text for both measuring and drawing, so laid-out widths match
 * what is drawn, and turns on subpixel text. When the paint's current style asks for bold or
 * italic that the new typeface lacks, fake bold and a text skew stand in for them.
 */
package unnamed;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public final class TypefaceSpan extends MetricAffectingSpan {
    private final Typeface typeface;
    private final boolean subpixel;

    public TypefaceSpan(Typeface typeface) {
        super();
        this.typeface = typeface;
        this.subpixel = true;
    }

    public final void updateMeasureState(TextPaint p) {
        applyTypeface(p);
    }

    public final void updateDrawState(TextPaint tp) {
        applyTypeface(tp);
    }

    private void applyTypeface(TextPaint paint) {
        Typeface currentTypeface = paint.getTypeface();
        // A paint with no typeface counts as NORMAL, so nothing is faked.
        int currentStyle = currentTypeface == null ? Typeface.NORMAL : currentTypeface.getStyle();

        // Styles of the current typeface that the new one lacks are faked
        int fake = currentStyle & ~typeface.getStyle();

        // Example: paint style BOLD_ITALIC (3) and a BOLD (1) typeface give fake = 3 & ~1 = 2, so
        // only italic is imitated, by a rightward slant.
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setSubpixelText(subpixel);
        paint.setTypeface(typeface);
    }
}
