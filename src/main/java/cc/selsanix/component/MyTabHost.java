/*
 * Builds a horizontal tab row from title strings, inflating one item view per title and keeping
 * its icon and text views in a parallel list. Text size and icon settings only reach tabs created
 * after they are set, while colors are read again on each selection. Selecting a tab hides the old
 * tab's icon and un-bolds it, shows and bolds the new one, and notifies the listener. The first
 * title added selects index 0 automatically.
 */
package cc.selsanix.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class MyTabHost extends LinearLayout {

	public interface OnTabChangedListener {
		void onTabChanged(int index);
	}

	private List<String> titles = new ArrayList<>();
	private List<ItemView> itemViews = new ArrayList<>();
	/**
	 * -1 means nothing selected; updateView sets 0 once tabs exist and clearTitle resets it.
	 */
	private int nowSelectTab = -1;
	private int icon = 0;
	private int iconBackColor = 0;
	private int selectColor = 0;
	private int unSelectColor = 0;
	private float textSize = 0;
	private OnTabChangedListener onTabChangedListener;
	/**
	 * Decides whether the automatic first selection in updateView notifies the listener.
	 */
	private boolean firstCallBack = true;

	public MyTabHost(Context context) {
		super(context);
		init(context, null);
	}

	public MyTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
	}

	/**
	 * 为选项卡添加标题
	 * @param title
	 */
	public void addTitle(String title) {
		titles.add(title);
		updateView();
	}

	private void updateView() {
		if (titles.size() > 0) {
			// Starting at the existing item count means each call inflates only titles added since
			// the last one.
			for (int i = itemViews.size(); i < titles.size(); i++) {
				View itemView = LayoutInflater.from(getContext()).inflate(R.layout.my_tab_host_item, this, false);
				addView(itemView);
				ItemView view = new ItemView();
				// Each listener keeps its own index, so a tap selects that tab.
				itemView.setOnClickListener(new OnClick(i));

				view.textView = (TextView) itemView.findViewById(R.id.title);
				view.textView.setText(titles.get(i));
				view.host_item_news = (ImageView) itemView.findViewById(R.id.host_item_news);
				if (textSize > 0) {
					view.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
				}

				view.icon = (ImageView) itemView.findViewById(R.id.select_icon);
				if (unSelectColor != 0) {
					view.textView.setTextColor(unSelectColor);
					view.textView.getPaint().setFakeBoldText(false);
				}

				if (icon != 0) {
					view.icon.setImageResource(icon);
				}else if (iconBackColor != 0){
					view.icon.setBackgroundColor(iconBackColor);
				}else {
					view.icon.setImageDrawable(getResources().getDrawable(R.drawable.tab_select_icon));
				}

				itemViews.add(view);
				// Every tab after the first gets a 25 dp left margin.
				if (i>0) {
					LinearLayout.LayoutParams layoutParams = (LayoutParams) itemView.getLayoutParams();
					layoutParams.setMargins(DensityUtil.dip2px(getContext(),25),0,0,0);
					itemView.setLayoutParams(layoutParams);
				}
			}

			// 默认第一个为选中状态:
			if (nowSelectTab < 0)
			{
				nowSelectTab = 0;
				selectIndex(nowSelectTab,firstCallBack);
			}
		} else {
			// With no titles, as after clearTitle, every tab view is removed.
			removeAllViews();
		}
	}

	/**
	 * 清空选择框标题
	 */
	public void clearTitle() {
		// Both lists are emptied first so updateView removes the views and leaves nothing
		// selected.
		titles.clear();
		itemViews.clear();
		nowSelectTab = -1;
		updateView();
	}

	/**
	 * 获取选项卡对象
	 * @param index
	 * @return
	 */
	public ItemView getItemView(int index) {
		// Returns null for an index at or past the number of tabs.
		return itemViews != null && itemViews.size() > index ? itemViews.get(index) : null;
	}

	private class OnClick implements OnClickListener {
		private int index;

		public OnClick(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			selectIndex(index);
		}
	}

	/**
	 * 设置Tab 切换的回调借口
	 * @param onTabChangedListener
	 */
	public void setOnTabChangedListener(OnTabChangedListener onTabChangedListener) {
		this.onTabChangedListener = onTabChangedListener;
	}

	/**
	 * 设置选中的Tab 下标
	 * @param index
	 */
	public void selectIndex(int index) {
		// Out-of-range indexes are ignored; selecting the current tab again still restyles it and
		// notifies the listener.
		if (index >= itemViews.size()||index < 0) {
			return;
		}
		// nowSelectTab must be a valid index here; once a tab exists updateView has made it at
		// least 0.
		ItemView oldView = itemViews.get(nowSelectTab);
		oldView.icon.setVisibility(INVISIBLE);
		oldView.textView.getPaint().setFakeBoldText(false);
    	if (unSelectColor != 0) 
    		oldView.textView.setTextColor(unSelectColor);
        else
            oldView.textView.setTextColor(getResources().getColor(R.color.text_blue_no_select));

		if (index != nowSelectTab) {
			nowSelectTab = index;
		}

		ItemView newView = itemViews.get(nowSelectTab);
		newView.icon.setVisibility(VISIBLE);
		newView.textView.getPaint().setFakeBoldText(true);

		if (selectColor != 0) {
			newView.textView.setTextColor(selectColor);
		}else{
            newView.textView.setTextColor(getResources().getColor(R.color.text_color_yellow));
		}

        if (onTabChangedListener != null)
            onTabChangedListener.onTabChanged(nowSelectTab);

	}

	/**
	 * 设置选中的Tab 下标
	 * @param index
	 */
	public void selectIndex(int index,boolean isCallBack) {
		if (index >= itemViews.size()||index < 0) {
			return;
		}
		ItemView oldView = itemViews.get(nowSelectTab);
		oldView.icon.setVisibility(INVISIBLE);
		oldView.textView.getPaint().setFakeBoldText(false);
		if (unSelectColor != 0)
			oldView.textView.setTextColor(unSelectColor);
		else
			oldView.textView.setTextColor(getResources().getColor(R.color.text_blue_no_select));

		if (index != nowSelectTab) {
			nowSelectTab = index;
		}

		ItemView newView = itemViews.get(nowSelectTab);
		newView.icon.setVisibility(VISIBLE);
		newView.textView.getPaint().setFakeBoldText(true);

		if (selectColor != 0) {
			newView.textView.setTextColor(selectColor);
		}else{
			newView.textView.setTextColor(getResources().getColor(R.color.text_color_yellow));
		}

		// Skipping the listener when isCallBack is false is how the automatic first selection
		// honors firstCallBack.
		if (onTabChangedListener != null&&isCallBack)
			onTabChangedListener.onTabChanged(nowSelectTab);

	}
	/**
	 * 设置字体大小
	 * @param textSize
	 */
	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	/**
	 * 设置图标
	 * @param drawable
	 */
	public void setIcon(int drawable) {
		this.icon = drawable;
	}

	/**
	 * 设置选中的存在的字体颜色
	 * @param color
	 */
	public void setSelectColor(int color) {
		this.selectColor = color;
	}

	/**
	 * 设置末选中的字体颜色
	 * @param color
	 */
	public void setUnSelectColor(int color) {
		this.unSelectColor = color;
	}

	/**
	 * 设置需要让背景的颜色
	 * @param color
	 */
	public void setIconBackColor(int color) {
		this.iconBackColor = color;
	}

	public void setFirstCallBack(boolean firstCallBack) {
		this.firstCallBack = firstCallBack;
	}


	/**
	 * Views of one tab, handed out by getItemView so callers can change a tab, for example its
	 * host_item_news image.
	 */
	public class ItemView {
		public ImageView icon;
		public TextView textView;
		public ImageView host_item_news;
	}

}
