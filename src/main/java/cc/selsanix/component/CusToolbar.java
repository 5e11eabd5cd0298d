/*
 * Extends the support Toolbar so the title and subtitle span the whole bar with centered text, and
 * a back item inflated from a layout sits just right of the navigation button. A static block
 * looks up the superclass's private title, subtitle and navigation-button fields once. The
 * overridden setters read those views into instance fields after the superclass call, and onLayout
 * repositions them after the normal layout pass. Centering and the back item's placement only take
 * effect once setTitle, setSubtitle or a navigation setter has filled the cached references.
 */
package cc.selsanix.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cc.selsanix.R;

import java.lang.reflect.Field;

import net.vidageek.mirror.dsl.ClassController;
import net.vidageek.mirror.dsl.Mirror;

/**
 * @Description: we use it to replace toolbar as customed view
 */
public class CusToolbar extends Toolbar {

    private static final String TAG = "CusToolbar";

    private static final ClassController<Toolbar> mToolBarClassController;
    private static Field toolbarNavButtonViewField;
    private static Field titleTextViewField;
    private static Field subTitleTextViewField;
    /**
     * Navigation button read from the superclass field; it stays null until a navigation setter
     * has run, and back-item clicks are forwarded to it.
     */
    ImageButton mNavButtonView;
    private View mBackTextView;
    private TextView mTitleTextView;
    private TextView mSubtitleTextView;


    // Toolbar keeps its title, subtitle and navigation views private, so they are read by reflection
    static {
        mToolBarClassController = new Mirror().on(Toolbar.class);
        toolbarNavButtonViewField = mToolBarClassController.reflect().field("mNavButtonView");
        // Access is opened once on the shared Field objects, so later get() calls from every
        // instance can read the private values.
        toolbarNavButtonViewField.setAccessible(true);
        titleTextViewField = mToolBarClassController.reflect().field("mTitleTextView");
        titleTextViewField.setAccessible(true);
        subTitleTextViewField = mToolBarClassController.reflect().field("mSubtitleTextView");
        subTitleTextViewField.setAccessible(true);
    }

    public CusToolbar(Context context) {
        super(context);
    }

    public CusToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CusToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates and adds the back item only on the first call, so repeated layout passes keep one
     * instance. A click calls performClick on the navigation button, which runs the listener given
     * to setNavigationOnClickListener. The click does nothing while that button has not been read.
     */
    private void ensureBackTextViewCreated() {
        if (mBackTextView == null) {
            mBackTextView = LayoutInflater.from(getContext()).inflate(R.layout.abc_action_back_item_layout, null);
            addView(mBackTextView);
            mBackTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mNavButtonView != null) {
                        mNavButtonView.performClick();
                    }
                }
            });
        }
    }

    /**
     * Reads the button once, only while no reference is cached; a failed read leaves it null and
     * prints the stack trace.
     */
    private void getToolbarNavButtonView() {
        if (mNavButtonView == null && toolbarNavButtonViewField != null) {
            try {
                mNavButtonView = (ImageButton) toolbarNavButtonViewField.get(this);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the back item where the navigation button ends, keeping its width and vertical
     * bounds. For example, a 144 px button and a 200 px item give left 144 and right 344; with no
     * button read, the item starts at 0.
     */
    private void setBackTextViewAlignLeft() {
        ensureBackTextViewCreated();
        if (mBackTextView != null) {
            int deltaLeft = 0;
            if (mNavButtonView != null) {
                deltaLeft = mNavButtonView.getWidth();
            }
            int width = mBackTextView.getWidth();
            mBackTextView.layout(deltaLeft, mBackTextView.getTop(),
                    width + deltaLeft, mBackTextView.getBottom());
        }

    }

    /**
     * Sets MATCH_PARENT width and lays the view out from x 0 to the parent's right edge, then
     * centers the text in that span; skipped until setSubtitle has found the view.
     */
    private void setSubTitleTextViewAlignCenter() {
        if (mSubtitleTextView != null) {
            LayoutParams subTitleParams = (LayoutParams) mSubtitleTextView.getLayoutParams();
            subTitleParams.width = LayoutParams.MATCH_PARENT;
            mSubtitleTextView.setLayoutParams(subTitleParams);
            int right = ((View) mSubtitleTextView.getParent()).getRight();
            mSubtitleTextView.layout(0, mSubtitleTextView.getTop(), right, mSubtitleTextView.getBottom());
            mSubtitleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }

    private void setTitleTextViewAlignCenter() {
        if (mTitleTextView != null) {
            LayoutParams titleParams = (LayoutParams) mTitleTextView.getLayoutParams();
            titleParams.width = LayoutParams.MATCH_PARENT;
            mTitleTextView.setLayoutParams(titleParams);
            int right = ((View) mTitleTextView.getParent()).getRight();
            mTitleTextView.layout(0, mTitleTextView.getTop(), right, mTitleTextView.getBottom());
            mTitleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The superclass layout runs first, so the placement below overrides it rather than being
        // overwritten by it.
        super.onLayout(changed, l, t, r, b);
        setTitleTextViewAlignCenter();
        setSubTitleTextViewAlignCenter();
        setBackTextViewAlignLeft();
    }

    @Override
    public void setNavigationIcon(@Nullable Drawable icon) {
        super.setNavigationIcon(icon);
        // Runs after the superclass call so the navigation button it sets up can be read.
        getToolbarNavButtonView();
    }

    @Override
    public void setNavigationOnClickListener(OnClickListener listener) {
        super.setNavigationOnClickListener(listener);
        getToolbarNavButtonView();
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        super.setSubtitle(subtitle);
        // Reads the view only while nothing is cached. A null result, when the superclass has not
        // created the view, leaves the cache empty so the next call tries again.
        if (mSubtitleTextView == null && subTitleTextViewField != null) {
            Object o = null;
            try {
                o = subTitleTextViewField.get(this);
            } catch (IllegalAccessException e) {
                Log.e(TAG, e.toString());
            }
            if (o != null) {
                mSubtitleTextView = ((TextView) o);
            }
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Same lazy read as setSubtitle, for the title view.
        if (mTitleTextView == null && titleTextViewField != null) {
            Object o = null;
            try {
                o = titleTextViewField.get(this);
            } catch (IllegalAccessException e) {
                Log.e(TAG, e.toString());
            }
            if (o != null) {
                mTitleTextView = ((TextView) o);
            }
        }
    }

}
