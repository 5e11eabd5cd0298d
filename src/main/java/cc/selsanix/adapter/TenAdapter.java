/*
 * Shows a grid or list of Top entries as avatar images only, each tap opening a profile screen.
 * Every getView call inflates a new row and loads the avatar from the local image cache when a
 * matching file exists, otherwise through ImageLoader. The click listener sends the current user
 * to the profile editor and anyone else to the read-only profile screen.
 */
package cc.selsanix.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cc.selsanix.R;
import cc.selsanix.activity.UserInfoActivity;
import cc.selsanix.activity.UserInfoEditActivity;
import cc.selsanix.app.AppState;
import cc.selsanix.datacenter.model.Top;
import cc.selsanix.utils.AvatarLoadListener;
import cc.selsanix.utils.ImageUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class TenAdapter extends BaseAdapter {
	private Context con;
	private LayoutInflater inflater;

	private Top list[];
	private final static String TAG= "ThreeAdapter";

    public TenAdapter(Context context, Top[] list) {
        super();
        con = context;
        this.list = list;
        inflater = LayoutInflater.from(con);
    }

    public int getCount() {
        return list.length;
    }

    /**
     * Returns the position itself, not the Top entry, so callers get an Integer rather than the
     * data.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // Starts as the incoming view, so if inflation throws, the passed convertView (possibly
        // null) is what gets returned.
        View ConvertView = convertView;
        try {
            ViewHolder vh = new ViewHolder();
            Top top = list[position];
            ConvertView = inflater.inflate(R.layout.top_ten_item, null);
            vh.top_pic = (ImageView) ConvertView.findViewById(R.id.top_pic);

            String u = top.getProfile().getAvatar_small();
            // The cache name is the last path segment of the avatar URL; for example
            // "avatars/b.jpg" gives the file ROOT_PATH/image/b.jpg.
            String name = u.substring(u.lastIndexOf("/") + 1 ,u.length());
            File file = new File(AppState.ROOT_PATH + "/image/" + name);
            if(file.exists()){
                vh.top_pic.setImageBitmap(ImageUtil.loadBitmap(file));
            }else {
                ImageLoader.getInstance().displayImage(top.getProfile().getAvatar_small(), vh.top_pic, new AvatarLoadListener());
            }
            vh.top_pic.setOnClickListener(new MyOnClickListener(top.getUser_id()));

            ConvertView.setTag(vh);

        }catch(Exception e){
            Log.e(TAG,"getView",e);
        }

        return ConvertView;
    }

    class MyOnClickListener  implements View.OnClickListener {
        private String userId;
        public MyOnClickListener(String userId){
           this.userId = userId;
        }
        public void onClick(View view) {
            // Compares the tapped id with the logged-in user's id. A match opens
            // UserInfoEditActivity; any other id opens UserInfoActivity with the id passed as the
            // "user_id" extra.
            if(userId.equals(AppState.currentUser.getUser_id())){
                Intent intent = new Intent(con, UserInfoEditActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target activity
                // forward and closes the activities above it, instead of stacking another copy.
                intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
                con.startActivity(intent);
            }else{
                Intent intent = new Intent(con, UserInfoActivity.class);
                intent.putExtra("user_id",userId);
                intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
                con.startActivity(intent);

            }
        }
    }

	public class ViewHolder{
		public ImageView top_pic;
	}

}
