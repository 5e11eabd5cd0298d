/*
 * Wraps a string in a span that draws it in a bundled icon font and a fixed colour; the
 * constructor is private, so createSpannable is the only way to get one.
 */
package cc.selsanix.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import cc.selsanix.R;

/**
 * Draws text in the app's icon font (assets/fonts/iconfont.ttf) and link colour, as the
 * "more"/"less" marks after a shortened text.
 */
public class MyTypeFaceSpan extends MetricAffectingSpan {
    /**
     * Loaded from assets on the first createSpannable and then shared, so the font file is read
     * once per process.
     */
    private static Typeface iconFont;
    private final Typeface typeface;
    private final int color;

    private MyTypeFaceSpan(Typeface typeface, int color) {
        this.typeface = typeface;
        this.color = color;
    }

    public static CharSequence createSpannable(Context context, String text) {
        if (iconFont == null) {
            iconFont = Typeface.createFromAsset(context.getAssets(), "fonts/iconfont.ttf");
        }
        SpannableString span = new SpannableString(text);
        // The span covers the whole text.
        span.setSpan(new MyTypeFaceSpan(iconFont, ContextCompat.getColor(context, R.color.main_bg_color_blue)),
                0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
        paint.setColor(color);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // The typeface is set here too so layout measures with the same glyphs it draws; colour
        // does not change metrics.
        paint.setTypeface(typeface);
    }
}
