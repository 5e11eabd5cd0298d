/*
 * Adds a pull-down refresh header and a load-more footer to a list as non-selectable items, each
 * hidden by negative padding equal to its measured height. Touch events drive a state machine over
 * the five state constants. A release past the threshold calls the refresh listener's onRefresh,
 * and onRefreshComplete hides the header again. Scroll callbacks record whether the top or the
 * bottom is reached, and settling at the bottom calls onLoadingMore once until hideFooterView
 * clears the flag. While refreshing, the header image steps through a frame table by reposting a
 * runnable every 50 ms.
 */
package cc.selsanix.component;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import cc.selsanix.R;
import cc.selsanix.adapter.LvAdapter;

public class MyListView extends ListView implements
		AbsListView.OnScrollListener {
	
	/**
	 * Drag distance is divided by this before it moves the header, so the finger must travel three
	 * times the header height to reach release-to-refresh.
	 */
	private static final int RATIO = 3;
	
	public static final int RELEASE_To_REFRESH = 0,PULL_To_REFRESH = 1;
	
	public static final int REFRESHING = 2,DONE = 3,LOADING = 4;
	
	public interface OnRefreshListener{
		public void onRefresh();
		public void onLoadingMore();
	}
	
	public interface OnMyListScroll{
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount);
	}
	
	private LinearLayout headerView,footerView;
	private ImageView lvHeaderArrowIv;
	private LayoutInflater inflater;
	private float lastY,lastX;
	private int headerContentHeight,footerContentHeight,startY,state;
	/**
	 * isRecored marks that startY holds this gesture's drag origin; isPlayer keeps the frame loop
	 * running, and playing stops a second loop from being posted.
	 */
	private boolean isBack,isRecored,isLoadingMore,isPlayer = false,playing = false;
	protected boolean isRefreshable;
	/**
	 * refreshable and is_load are outside switches for pulling and for load-more; isScrollToBottom
	 * is recomputed on every scroll.
	 */
	private boolean isScrollToBottom,refreshable = true,is_load = true;
	private ProgressBar lvFooterProgressBar;
	private OnRefreshListener refreshListener;
	private OnMyListScroll onMyListScroll;
	private AnimationDrawable listAnimation;
	private Context context;
	private int[] ids = null;
	public MyListView(Context context){
		super(context);
		init(context);
	}
	
	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		setCacheColorHint(context.getResources().getColor(R.color.transparent));
		ids = new int[]{R.drawable.loading1,R.drawable.loading2,R.drawable.loading3,R.drawable.loading4, R.drawable.loading5, R.drawable.loading6,
				 R.drawable.loading7, R.drawable.loading8, R.drawable.loading9, R.drawable.loading10, R.drawable.loading11, R.drawable.loading12,
				 R.drawable.loading13, R.drawable.loading14, R.drawable.loading15, R.drawable.loading16, R.drawable.loading17, R.drawable.loading18,
				 R.drawable.loading19, R.drawable.loading20, R.drawable.loading21};
		this.context = context;
		inflater = LayoutInflater.from(context);
		headerView = (LinearLayout) inflater.inflate(R.layout.lv_header, null);
		footerView = (LinearLayout) inflater.inflate(R.layout.lv_footer, null);

		lvHeaderArrowIv = (ImageView) headerView.findViewById(R.id.lvHeaderArrowIv);
		lvFooterProgressBar = (ProgressBar) footerView.findViewById(R.id.lvFooterProgressBar);
		
		// Measuring before layout supplies the heights used for the hiding padding; unmeasured
		// views report 0 and the header would show.
		measureView(headerView);
		measureView(footerView);
		headerContentHeight = headerView.getMeasuredHeight();
		footerContentHeight = footerView.getMeasuredHeight();
		headerView.setPadding(0, -1 * headerContentHeight, 0, 0);
		footerView.setPadding(0, 0, 0, -1 * footerContentHeight);
		headerView.invalidate();
		footerView.invalidate();
		addHeaderView(headerView,null,false);
		addFooterView(footerView,null,false);
		setOnScrollListener(this);
		
		
		state = DONE;
		isRefreshable = false;
		
		setOverScrollMode(OVER_SCROLL_NEVER); 
	}
	
	/**
	 * Puts another header before the pull header by removing the pull header and adding it back
	 * after the new view.
	 */
	public void setIndexView(int resId){
		View index = inflater.inflate(resId, null);
		removeHeaderView(headerView);
		addHeaderView(index,null,false);
		addHeaderView(headerView,null,false);
	}
	
	public void setIndexView(View view){
		removeHeaderView(headerView);
		addHeaderView(view,null,false);
		addHeaderView(headerView,null,false);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Load-more starts when scrolling goes idle or flings with the last item visible and no
		// load running; the owner must call hideFooterView before another can start.
		if ((scrollState == OnScrollListener.SCROLL_STATE_IDLE || scrollState == OnScrollListener.SCROLL_STATE_FLING)
				&& isScrollToBottom && !isLoadingMore) {
			if(is_load == true){
				isLoadingMore = true;
				footerView.setPadding(0, 0, 0, 0);
				setSelection(getCount());
				lvFooterProgressBar.setVisibility(View.VISIBLE);
				if(refreshListener != null)
					refreshListener.onLoadingMore();
			}
		} 
	}
	
	private int index = 0;
	private Runnable anws = new Runnable() {
		
		@Override
		public void run() {
			updateImg();
		}
	};

	/**
	 * Shows the current frame, advances index with wraparound and reposts itself; clearing
	 * isPlayer ends the chain on its next run.
	 */
	private void updateImg(){
		if(isPlayer == true){
			lvHeaderArrowIv.setImageResource(ids[index]);
			index++;
			if(index >= ids.length)
				index = 0;
			lvHeaderArrowIv.postDelayed(anws, 50);
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (onMyListScroll != null) {
			onMyListScroll.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// Pulling is only allowed while position 0 is the first visible item.
		if (firstVisibleItem == 0) {
			isRefreshable = true;
		} else {
			isRefreshable = false;
		}

		// totalItemCount includes header and footer, and lists of ten or fewer never count as at
		// the bottom, so they never load more.
		if (getLastVisiblePosition() == (totalItemCount - 1) && totalItemCount > 10) {
			isScrollToBottom = true;
		} else {
			isScrollToBottom = false;
		}

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean is = true;
		try{
		// Both the position flag and the outside switch must be true; otherwise only the default
		// list handling below can run.
		if ((isRefreshable && refreshable)){
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (isRecored == false) {
					isRecored = true;
					startY = (int) ev.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
				// A pull short of the threshold snaps back to DONE; one past it starts refreshing
				// and notifies the listener. Refreshing or loading states are left alone.
				if (state != REFRESHING && state != LOADING) {
					if (state == PULL_To_REFRESH) {
						state = DONE;
						changeHeaderViewByState();
					}
					if (state == RELEASE_To_REFRESH) {
						state = REFRESHING;
						changeHeaderViewByState();
						onLvRefresh();
					}
				}
				isRecored = false;
				isBack = false;
				break;

			case MotionEvent.ACTION_MOVE:
				int tempY = (int) ev.getY();
				// Without a recorded DOWN, such as when the top is reached during this drag, the
				// first move becomes the origin.
				if (!isRecored) {
					isRecored = true;
					startY = tempY;
				}
				if (state != REFRESHING && isRecored && state != LOADING) {

					// With a header height of 60, a 240 px drag gives 240 / 3 = 80, at least 60,
					// so PULL becomes RELEASE; moving back to 120 px gives 40, so RELEASE returns
					// to PULL.
					if (state == RELEASE_To_REFRESH) {

						setSelection(0);
						if (((tempY - startY) / RATIO < headerContentHeight)
								&& (tempY - startY) > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
						} else if (tempY - startY <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					}
					if (state == PULL_To_REFRESH) {
						setSelection(0);
						if ((tempY - startY) / RATIO >= headerContentHeight) {
							state = RELEASE_To_REFRESH;
							isBack = true;
							changeHeaderViewByState();
						} else if (tempY - startY <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					}

					// Any downward move from DONE starts a pull; the blocks run in sequence, so a
					// state set above is acted on in the same event.
					if (state == DONE) {
						if (tempY - startY > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
						}
					}

					if (state == PULL_To_REFRESH) {
						// Header padding follows the drag: height 60 and a 90 px drag give -60 +
						// 30 = -30, showing half the header.
						headerView.setPadding(0, -1 * headerContentHeight+ (tempY - startY) / RATIO, 0, 0);
					}

					if (state == RELEASE_To_REFRESH) {
						headerView.setPadding(0, (tempY - startY) / RATIO
								- headerContentHeight, 0, 0);
					}
				}
				break;
			}
		}
		
		// The list only scrolls itself in DONE, so a pull or running refresh does not also move
		// the content. Exceptions are caught and the event counts as handled.
		if(state == DONE)
			is = super.onTouchEvent(ev);
			
		}catch (Exception e) {
		}
		return is;
	}
	
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_To_REFRESH:
			break;
		case PULL_To_REFRESH:
			
			break;
		case REFRESHING:
			// The playing guard keeps repeated REFRESHING states from starting a second frame
			// loop.
			headerView.setPadding(0, 0, 0, 0);
			index = 0;
			isPlayer = true;
			if(playing == false){
				playing = true;
				lvHeaderArrowIv.postDelayed(anws, 20);
			}
			break;
		case DONE:
			// Clearing isPlayer and removing the pending frame stop the frame loop; the static
			// icon is then restored.
			headerView.setPadding(0, -1 * headerContentHeight, 0, 0);
			isPlayer = false;
			playing = false;
			lvHeaderArrowIv.removeCallbacks(anws);
			lvHeaderArrowIv.setImageResource(R.drawable.rebsh_001);
			break;
		}
	}

	/**
	 * Height is measured exactly when the layout params give a positive value, otherwise unbounded
	 * so the view takes its content height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * The next scroll callback resets isRefreshable from the first visible position.
	 */
	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		isRefreshable = true;
	}

	public void onRefreshComplete() {
		state = DONE;
		changeHeaderViewByState();
	}
	
	public void onLvRefresh(){
		if(refreshListener != null)
			refreshListener.onRefresh();
	}
	
	public void setAdapter(LvAdapter adapter) {
		super.setAdapter(adapter);
	}
	
	/**
	 * Hides footer and progress bar and clears isLoadingMore so the next bottom settle can load
	 * again.
	 */
	public void hideFooterView(){
		footerView.setPadding(0, -footerContentHeight, 0, 0);
		isLoadingMore = false;
		lvFooterProgressBar.setVisibility(View.GONE);
	}
	
	public void setState(int state){
		this.state = state;
		changeHeaderViewByState();
	}
	
	public void setRefreshable(boolean refreshable) {
		this.refreshable = refreshable;
	}

	public void setIs_load(boolean is_load) {
		this.is_load = is_load;
	}

	public void setOnMyListScroll(OnMyListScroll onMyListScroll) {
		this.onMyListScroll = onMyListScroll;
	}
	
}
