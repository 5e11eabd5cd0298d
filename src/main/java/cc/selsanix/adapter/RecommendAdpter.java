/*
 * Binds a list of User records to recommendation rows, each showing the user's avatar, country
 * flag, name, charm, online state, level and languages. getView builds a row only when the
 * recycled view's tag holds a different user id; otherwise it returns the recycled row as it is.
 * showType decides which level widget is shown and how each language entry is laid out: teaching
 * entries with prices, or spoken and learned languages with level icons. Tapping the row or the
 * avatar goes through MyOnClickListener, which starts a RongIM private chat with that row's user.
 */
package cc.selsanix.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.app.AppState;
import cc.selsanix.component.CircleImageView;
import cc.selsanix.datacenter.model.LanguageInfo;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.utils.AvatarLoadListener;
import cc.selsanix.utils.DensityUtil;
import cc.selsanix.utils.FileReadUtil;
import cc.selsanix.utils.ImageUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class RecommendAdpter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<User> data = new ArrayList<User>();
	/**
	 * Maps a position to the row view most recently inflated for it; getView writes an entry each
	 * time it builds a new row.
	 */
	HashMap<Integer, View> lmap = new HashMap<Integer, View>();
    /**
     * 0 selects the teacher layout (level icon plus teaching languages with prices); any other
     * value selects the student layout, and 1 also limits the language list to languages being
     * learned.
     */
    private int showType = 0;
    private AssetManager assetManager =null;


	public RecommendAdpter(Context context, List<User> data,int showType) {
		this.context = context;
		this.data = data;
		this.inflater = LayoutInflater.from(context);
        this.showType =showType;
        this.assetManager = context.getAssets();
	}
	
	/**
	 * Maps language levels 1 to 5 to an icon; any other level leaves whatever image the view
	 * already has.
	 */
	private void setIcon(ImageView imageView ,int level){
		Log.i("RecommendAdpter", "imageView "+imageView + " setIcon "+level);
		switch (level) {
		case 1:
			imageView.setImageResource(R.mipmap.lag_lv1);
			break;
		case 2:
			imageView.setImageResource(R.mipmap.lag_lv2);
			break;
		case 3:
			imageView.setImageResource(R.mipmap.lag_lv3);
			break;
		case 4:
			imageView.setImageResource(R.mipmap.lag_lv4);
			break;
		case 5:
			imageView.setImageResource(R.mipmap.lag_lv5);
			break;

		default:
			break;
		}
	}

    /**
     * Levels 1 to 9 get their own icon; every other value, including 0 and negatives, falls back
     * to lv0.
     */
    private void setLevelIcon(ImageView imageView ,int level){
        int id = R.mipmap.lv0;

        switch (level) {
            case 1:
                id = R.mipmap.lv1;
                break;
            case 2:
                id = R.mipmap.lv2;
                break;
            case 3:
                id = R.mipmap.lv3;
                break;
            case 4:
                id = R.mipmap.lv4;
                break;
            case 5:
                id = R.mipmap.lv5;
                break;
            case 6:
                id = R.mipmap.lv6;
                break;
            case 7:
                id = R.mipmap.lv7;
                break;
            case 8:
                id = R.mipmap.lv8;
                break;
            case 9:
                id = R.mipmap.lv9;
                break;
            default:
                break;
        }

        imageView.setImageResource(id);
    }

	public int getCount() {
		return data.size();
	}

	public User getItem(int position) {
		return data.get(position);
	}
	/**
	 * The row id is the user's numeric id, not the position, so it stays stable when the list is
	 * reordered.
	 */
	public long getItemId(int position) {
		return data.get(position).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
        try {

		ListItemView listItemView = null;
		    if(convertView != null){
		    	if(convertView.getTag() != null)
		    		listItemView = (ListItemView)convertView.getTag();
		    }
		    User user = getItem(position);
		    MyOnClickListener liser = new MyOnClickListener(user);
		    // A recycled row is reused unbound only when its stored user_id equals this user's.
		    // Example: a row built for user "a" and offered again for user "a" is returned as is,
		    // while offering it for user "b" inflates and binds a fresh row.
		    if(listItemView == null || !user.getUser_id().equals(listItemView.id) ){
		    	listItemView = new ListItemView();
                Log.i("RecommendAdpter", "position = " + position +" User id =" +user.getId());
				convertView = inflater.inflate(R.layout.user_recommend_item, null);
		    	listItemView.name =  (TextView)convertView.findViewById(R.id.user_name);
                listItemView.learn = (TextView)convertView.findViewById(R.id.learn);
		    	listItemView.mother = (LinearLayout)convertView.findViewById(R.id.mother_linear);
		    	listItemView.second = (LinearLayout)convertView.findViewById(R.id.second_linear);
		    	listItemView.user_msg =  (TextView)convertView.findViewById(R.id.user_msg);
		    	listItemView.charm =  (TextView)convertView.findViewById(R.id.user_charm);
		    	listItemView.s_level =  (TextView)convertView.findViewById(R.id.s_level);
		    	listItemView.online = (ImageView) convertView.findViewById(R.id.online);
                listItemView.t_level =  (ImageView)convertView.findViewById(R.id.t_level);
		    	CircleImageView head =  (CircleImageView)convertView.findViewById(R.id.user_head_pic);
                listItemView.head_pic = head;
		    	CircleImageView cpic = (CircleImageView)convertView.findViewById(R.id.user_country_pic);
		    	listItemView.country_pic = cpic;
		    	// Recorded so a later getView call can tell whether this row already shows this
		    	// user.
		    	listItemView.id = user.getUser_id();
		    	lmap.put(position, convertView);
		    	convertView.setTag(listItemView);

				listItemView.name.setText(user.getFull_name());

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Left margin for every language item after the first in the student layout.
				lp.setMargins(DensityUtil.dip2px(context, 5.0f), 0, 0, 0);

                // Only status 0 changes the icon; any other status keeps the layout's default
                // online image.
                if(user.getOnline_status() == 0) {
                    listItemView.online.setImageResource(R.mipmap.icon_offline);
                }

				listItemView.charm.setText(""+user.getCharm());
				LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Top margin for every teaching-language item after the first, so the items stack
				// with a gap.
				lp2.setMargins(0, DensityUtil.dip2px(context, 5.0f), 0, 0);

                if(showType == 0) {
                    listItemView.t_level.setVisibility(View.VISIBLE);
                    setLevelIcon(listItemView.t_level, user.getTeacher_level());
                }else {
                    listItemView.learn.setVisibility(View.VISIBLE);
                    listItemView.s_level.setVisibility(View.VISIBLE);
                    listItemView.s_level.setText("Lv" + user.getStudent_level());
                }
				// Shared by both language branches: whichever language item is added first, in
				// either container, gets no margin, and every later one gets lp or lp2.
				boolean flag = true;
				if(user.getUser_language() != null && user.getUser_language().size()>0){
				for (LanguageInfo info : user.getUser_language()) {
                    // 显示该用户的语言,tag为教授的时候只显示老师,反之显示学生
					if(showType == 0 &&  2 == info.getTeach_status() ){
                        if(info != null) {
                            View l = inflater.inflate(R.layout.rec_lang_item, null);
                            TextView langName = (TextView) l.findViewById(R.id.lang_name);
                            TextView langPrice = (TextView) l.findViewById(R.id.lang_price);
                            langName.setText(FileReadUtil.getLanguageInfo(context,info.getEn_name()).getFullName());
                            if(info.getType() == 0){
                                langName.setBackgroundResource(R.drawable.corners_bg_9);
                            }else{
                                langName.setBackgroundResource(R.drawable.corners_bg_8);
                            }
                            // The price string is parsed as a float and concatenated back, so "12"
                            // displays as "$12.0". A non-numeric price throws, and the outer catch
                            // then returns the row only partly bound.
                            langPrice.setText(Html.fromHtml("<font color='#71AFDF'>$" + (0 + Float.parseFloat(info.getUnit_price())) + "</font> / " + context.getString(R.string.hour)));
                            if (!flag) {
                                l.setLayoutParams(lp2);
                            }else{
                                flag = false;
                            }
                            listItemView.mother.addView(l);
                        }
                    }else {
                        if(info != null) {
                            View l = inflater.inflate(R.layout.activity_user_lang_item, null);
                            TextView tv = (TextView) l.findViewById(R.id.lang_name);
                            if(1 == info.getType()){
                                tv.setTextColor(Color.parseColor("#DEDEDE"));
                            }
                            ImageView iv = (ImageView) l.findViewById(R.id.lang_level);
                            setIcon(iv, info.getLevel());
                            tv.setText(FileReadUtil.getLanguageInfo(context,info.getEn_name()).getFullName());
                            if (flag) {
                                flag = false;
                            } else {
                                l.setLayoutParams(lp);
                            }
                            // With showType 1, only type-1 languages with learn_status 1 are
                            // added. With other show types, type-0 languages are inserted at index
                            // 0 so they come before the appended ones.
                            if (showType == 1) {
                                if (1 == info.getType() && 1 == info.getLearn_status()) {
                                    listItemView.second.addView(l);
                                }
                            } else {
                                if (info.getType() == 0) {
                                    listItemView.second.addView(l, 0);
                                } else {
                                    listItemView.second.addView(l);
                                }
                            }
                        }
					}
				}
				}
				
				head.setOnClickListener(liser);
                // The flag is read from the asset "pic/<country>.png", lowercased with Locale.ROOT
                // so device locale rules cannot change the file name. Any failure, such as a
                // missing asset or a null country, leaves the flag image unset.
                InputStream is = null;
				try {
					is = assetManager.open("pic/" +  user.getCountry().toLowerCase(Locale.ROOT) + ".png");
					Bitmap image = BitmapFactory.decodeStream(is);
					cpic.setImageBitmap(image);
				} catch (Exception e) {
				}finally {
                    if(is != null){
                        try {
                            is.close();
                        } catch (Exception e2) {

                        }
                    }
                }

				//加载用户头像
				String u = user.getAvatar_small();
				// The cache file name is the text after the last "/" of the avatar URL; for
				// example "avatars/b.jpg" gives "b.jpg". With no slash, lastIndexOf returns -1, so
				// the whole string is used.
				String name = u.substring(u.lastIndexOf("/") + 1 ,u.length());
				File file = new File(AppState.ROOT_PATH + "/image/" + name);
				// A locally cached copy is decoded directly; otherwise ImageLoader downloads the
				// avatar and AvatarLoadListener handles the result.
				if(file.exists()){
					head.setImageBitmap(ImageUtil.loadBitmap(file));
				}else {
					ImageLoader.getInstance().displayImage(user.getAvatar_small(), head, new AvatarLoadListener());
				}

		    }
			// Set on every call, including reused rows, so a tap always targets the user at this
			// position.
			convertView.setOnClickListener(liser);
        }catch(Exception e){
            Log.e("RecommendAdpter", "getView ",e);
        }
		return convertView;
	}
	class MyOnClickListener  implements View.OnClickListener {
	 	private User user;
        public MyOnClickListener(User user){
             this.user = user;
        }
		public void onClick(View view) {
            // If RongIM has no instance, the tap does nothing.
            if(RongIM.getInstance() != null) {
                RongIM.getInstance().startPrivateChat(context,  user.getUser_id(), user.getFull_name());
            }
		}
	}

	/**
	 * Held as the row's tag; only id is read back, to decide whether a recycled row can be
	 * returned without rebinding.
	 */
	public final class ListItemView{
		public CircleImageView head_pic;
		public TextView name;
        public TextView learn;
		public LinearLayout second;
		public LinearLayout mother;
		public TextView user_msg;
		public TextView charm;
		public TextView s_level;
		public CircleImageView country_pic;
		public String id;
        public ImageView online;
        public ImageView t_level;
	}	
}
