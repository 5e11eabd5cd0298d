/*
 * Compound view that inflates an icon, a text and a divider from one layout, then styles them and
 * its own rounded background from the ImageTextView styleable attributes. All reading and setup
 * happens once in init, which every constructor calls; the shown code has no setters that change
 * the views afterwards.
 */
package cc.selsanix.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.selsanix.R;

public class ImageTextView extends FrameLayout {
    private String mText;
    /**
     * 0 means no color was applied, so the text keeps its layout or appearance color. A given
     * color that resolves to 0 (fully transparent) is treated the same way.
     */
    private int mTextColor = 0;
    private int mTextReference;
    private Drawable mImgIcon;
    private boolean mShowDivider;

    private int mBgColor;
    private int mDividerColor;
    private int mBorderRadius;
    private int mBorderColor;
    private int mBorderSize;
    private int mDividerWidth;

    private ImageView mImageView;
    private TextView mTextView;
    private View mDivider;

    public ImageTextView(Context context) {
        super(context);
        init(null, 0);
    }

    public ImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ImageTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.ImageTextView, defStyle, 0);

        // Index order used here: 0 text, 1 text color, 2 divider color, 3 icon, 4 text appearance,
        // 5 background, 6 border color, 7 to 9 border size, corner radius and divider width, 10
        // divider visibility.
        mText = a.getString(0);
        if (a.hasValue(1)) {
            mTextColor = a.getColor(1, Color.WHITE);
        }

        mDividerColor = a.getColor(2, 0);
        mTextReference = a.getResourceId(4, 0);

        mBgColor = a.getColor(5, Color.WHITE);

        mBorderColor = a.getColor(6, Color.WHITE);


        // Values come back in pixels; the defaults are a 1 px border, an 8 px radius and a 1 px
        // divider.
        mBorderSize = a.getLayoutDimension(7, 1);

        mBorderRadius = a.getLayoutDimension(8, 8);


        mDividerWidth = a.getLayoutDimension(9, 1);


        if (a.hasValue(3)) {
            mImgIcon = a.getDrawable(3);
            // Registers this view as the drawable's callback so the drawable can request redraws.
            mImgIcon.setCallback(this);
        }

        mShowDivider = a.getBoolean(10, true);

        a.recycle();

        View layout = LayoutInflater.from(getContext()).inflate(R.layout.layout_image_text_view, null);
        addView(layout);

        mImageView = (ImageView) layout.findViewById(R.id.image);

        if (mImgIcon != null) {
            mImageView.setImageDrawable(mImgIcon);
        }

        mTextView = (TextView) layout.findViewById(R.id.title);
        if (mTextReference != 0) {
            // The appearance is applied before the explicit color, so a set mTextColor overrides
            // the appearance's color.
            mTextView.setTextAppearance(getContext(), mTextReference);
        }
        mTextView.setText(mText);
        if (mTextColor != 0) {
            mTextView.setTextColor(mTextColor);
        }
        mDivider = layout.findViewById(R.id.divider);
        if (mDividerColor != 0) {
            mDivider.setBackgroundColor(mDividerColor);
        }

        // The params object is changed in place, and the new width is used at the first measure
        // after init. The divider's parent must be a LinearLayout for this cast.
        if (mDividerWidth > 0) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mDivider.getLayoutParams();
            lp.width = mDividerWidth;

        }
        if (!mShowDivider) {
            mDivider.setVisibility(View.GONE);
        }

        // The background resource must be a GradientDrawable for the cast; fill, stroke and corner
        // radius then come from the attributes.
        setBackgroundResource(R.drawable.image_text_view_bg);
        GradientDrawable background = (GradientDrawable) getBackground();
        background.setColor(mBgColor);
        background.setStroke(mBorderSize, mBorderColor);
        background.setCornerRadius(mBorderRadius);

    }


}
