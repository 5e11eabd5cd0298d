/*
 * Supplies the pages of an advertisement banner pager. Each page shows an advertisement's image
 * and intro text, and tapping it opens the advertisement's link in WebActivity. getCount and
 * getPosition work together: by default the pager stops at the end of the list, while
 * setInfiniteLoop(true) reports Integer.MAX_VALUE pages and wraps each position back into the list
 * by modulo. getView reuses recycled views through a ViewHolder kept in the view's tag.
 */
package cc.selsanix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.WebActivity;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.datacenter.model.Advertisement;
import cc.selsanix.presenter.StatisticsPresenter;

import com.bumptech.glide.Glide;

import java.util.List;

import timber.log.Timber;

public class AdvertisementPagerAdapter extends RecyclingPagerAdapter {
	
	private BaseActivity context;
	private List<Advertisement> advs;
	
	private int size;
	private boolean isInfiniteLoop;
	private LayoutInflater mInflater;
	
	public AdvertisementPagerAdapter(BaseActivity context, List<Advertisement> advs) {
		this.context = context;
		this.advs = advs;
		this.size = advs.size();
		isInfiniteLoop = false;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * With looping off, the count is the list size, so an empty list gives zero pages.
	 */
	@Override
	public int getCount() {
		// Infinite loop
		return isInfiniteLoop ? Integer.MAX_VALUE : advs.size();
	}
	
	/**
	 * get really position
	 */
	private int getPosition(int position) {
		// An empty list maps every position to 0. With looping on, position 7 over 3
		// advertisements maps to 7 % 3 = 1. Without looping, the position passes through
		// unchanged.
		if (advs.size() == 0) {
			position = 0;
		} else if (isInfiniteLoop) {
			position = position % advs.size();
		}
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		ViewHolder holder ;
		try {
			Advertisement adv = advs.get(getPosition(position));
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.dvertisement_item, container, false);
				holder.imageView = (ImageView) convertView.findViewById(R.id.adv_img);
				// The image height is 3/8 of the screen width and is set only when the view is
				// inflated. For example, 1080 gives 1080/8 = 135, then 135*3 = 405.
				holder.imageView.getLayoutParams().height = context.getApp().getScreenWidth()/8*3;
				holder.title = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Glide.with(context).load(adv.getAdvertisement_original()).dontAnimate().into(holder.imageView);
			// A new listener is set on every call, so a recycled page opens the advertisement it
			// shows now.
			convertView.setOnClickListener(new MyOnClickListener(adv));
			holder.title.setText(adv.getIntro());
		} catch (Exception e) {
			Timber.e(e,"Advertisement");
		}

		return convertView;
	}
	
	private static class ViewHolder {
		ImageView imageView;
		TextView title;
	}
	
	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	/**
	 * Returns this so the call can be chained after the constructor. Set it before the pager first
	 * reads getCount.
	 */
	public AdvertisementPagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}
	
	private class MyOnClickListener implements View.OnClickListener{
		private Advertisement adv;
		
		public MyOnClickListener(Advertisement adv){
			this.adv=adv;
		}
		
		@Override
		public void onClick(View v) {
			// The click is reported with the advertisement id before the web page is started.
			StatisticsPresenter.reportStat(adv.getId());
			
			Intent i = new Intent(context,WebActivity.class);
			i.putExtra("url", adv.getLink_url());
			// CLEAR_TOP clears any activities above an existing WebActivity in the task.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			context.startActivity(i);
		}
		
	}
}
