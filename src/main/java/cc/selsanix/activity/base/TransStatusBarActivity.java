/*
 * Base activity that wraps each screen in the shared R.layout.layout_root, which holds a toolbar,
 * a back label, a bottom menu and two content slots. onCreate installs the root and looks up its
 * views, and the overridable showToolbar, showBackButton, showBottomMenu and useScrollView decide
 * what is visible. The subclass's own setContentView call then inflates its layout into either the
 * plain container or the scroll view. Because setContentView uses the views found in onCreate, it
 * must be called after super.onCreate.
 */
package cc.selsanix.activity.base;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.selsanix.R;

public abstract class TransStatusBarActivity extends SuperBaseActivity {

    private Toolbar toolbar;
    protected TextView toolbarTitle;
    protected TextView barLeft;
    protected LinearLayout toolbarCenterView;

    protected View mContentView;

    private LinearLayout bottomMenu;

    protected ScrollView scrollView;
    protected LinearLayout contentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the inherited setContentView directly, because this class's override would inflate
        // into containers that have not been looked up yet.
        super.setContentView(R.layout.layout_root);
        contentContainer = (LinearLayout) findViewById(R.id.content_container);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        toolbar = (Toolbar) findViewById(R.id.toolsbar);
        bottomMenu = (LinearLayout) findViewById(R.id.bottom_menu);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        barLeft = (TextView) findViewById(R.id.bar_left);
        toolbarCenterView = (LinearLayout) findViewById(R.id.toolsBarCenterView);
        toolbar.setTitle("");
        if (null != toolbar) {

            // setSupportActionBar runs only for a visible toolbar, so only then do home clicks
            // reach onOptionsItemSelected and navigateBack.
            toolbar.setNavigationIcon(R.mipmap.public_button_back_white);

            if (showToolbar()) {
                toolbar.setVisibility(View.VISIBLE);
                setSupportActionBar(toolbar);
            } else {
                toolbar.setVisibility(View.GONE);
            }


            // A false result leaves barLeft as the layout defines it; it is not hidden here.
            if (showBackButton()) {

                barLeft.setVisibility(View.VISIBLE);

            }

        }
        if (null != bottomMenu) {
            if (showBottomMenu()) {
                bottomMenu.setVisibility(View.VISIBLE);
            } else
                bottomMenu.setVisibility(View.GONE);
        }

    }

    protected boolean useScrollView() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Repeated calls replace the previous custom view: with more than one child, the center is
     * reset to the hidden title and the new layout is appended. For example, the first call leaves
     * two children; a second call clears back to one and then adds the new layout.
     */
    public void inflateToolbarCenter(int layoutId) {
        if (toolbarTitle != null) {
            toolbarTitle.setVisibility(View.GONE);
            if (toolbarCenterView.getChildCount() > 1) {
                toolbarCenterView.removeAllViews();
                toolbarCenterView.addView(toolbarTitle);
            }
            LayoutInflater.from(this).inflate(layoutId, toolbarCenterView, true);
        }

    }


    @Override
    public void setContentView(int layoutResID) {
        if (useScrollView()) {
            contentContainer.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            LayoutInflater.from(this).inflate(layoutResID, scrollView, true);
            mContentView = scrollView.getChildAt(0);
        } else {
            contentContainer.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            LayoutInflater.from(this).inflate(layoutResID, contentContainer, true);
            mContentView = contentContainer.getChildAt(0);
        }
    }

    protected boolean showToolbar() {
        return true;
    }

    protected boolean showBackButton() {
        return false;
    }

    /**
     * Acts only while the toolbar is shown. Showing restores the default back icon when
     * showBackButton is false and sets the cancel string as its description; hiding removes both
     * the navigation icon and the back label.
     */
    public void setBackButtonVisible(boolean visible) {
        if (visible) {

            if (null != toolbar && showToolbar()) {
                barLeft.setVisibility(View.VISIBLE);
                if (!showBackButton())
                    toolbar.setNavigationIcon(R.mipmap.public_button_back_white);
                toolbar.setNavigationContentDescription(getString(R.string.cancel));
            }

        } else {
            if (null != toolbar && showToolbar()) {
                toolbar.setNavigationIcon(null);
                barLeft.setVisibility(View.GONE);
            }

        }
    }

    protected boolean showBottomMenu() {
        return true;
    }
}
