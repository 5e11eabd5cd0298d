/*
 * Builds its views in code: a vertical layout holding one row, which has a square cover image and
 * a column of title and price. setCourse fills them and returns the title for sharing.
 */
package cc.selsanix.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.selsanix.datacenter.model.Course;
import cc.selsanix.utils.AndroidUtilities;
import cc.selsanix.utils.ToolsUtils;
import cc.selsanix.utils.UserUtil;

import com.bumptech.glide.Glide;

/**
 * A course in one row: its cover, title and price.
 */
public class CourseContainer extends LinearLayout {
    private final ImageView cover;
    private final TextView title;
    private final TextView price;

    public CourseContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical, so views that a subclass adds later stack below the row.
        setOrientation(VERTICAL);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        addView(row);
        cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The cover is a fixed 60 dp square, cropped to fill it.
        int size = AndroidUtilities.dp(60);
        row.addView(cover, new LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(AndroidUtilities.dp(10), 0, 0, 0);
        row.addView(texts);
        title = new TextView(context);
        price = new TextView(context);
        texts.addView(title);
        texts.addView(price);
    }

    /**
     * Shows the course; returns the text a share of it carries (its title). Without a course it is hidden.
     */
    public String setCourse(Course course) {
        // A null course hides the whole view and returns null, which subclasses take as nothing to
        // show.
        setVisibility(course == null ? GONE : VISIBLE);
        if (course == null) return null;
        title.setText(course.getTitle());
        // The currency symbol is put directly before the formatted amount, with no space between
        // them.
        price.setText(UserUtil.getCurrencySymbol(course.getCurrency()) + ToolsUtils.formatAmount(course.getAmount()));
        // dontAnimate makes Glide show the picture without its crossfade.
        Glide.with(getContext()).load(course.getCover_small_url()).dontAnimate().into(cover);
        return course.getTitle();
    }
}
