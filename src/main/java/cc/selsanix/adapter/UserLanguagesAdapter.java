/*
 * Shows a user's languages in a RecyclerView, each with a display name and a level image. The
 * constructor copies the list and sorts it so that entries of type 0 are moved forward. At bind
 * time the display name is looked up by English name through FileReadUtil.getLanguageInfo. The
 * stored entry's own full name is used when the looked-up name is empty. Levels 1 to 5 each select
 * one of five images.
 */
package cc.selsanix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.datacenter.model.LanguageInfo;
import cc.selsanix.utils.FileReadUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserLanguagesAdapter extends RecyclerView.Adapter<UserLanguagesAdapter.ViewHolder> {

    private List<LanguageInfo> mLanguageInfos=new ArrayList<>();
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public UserLanguagesAdapter(Context mContext,List<LanguageInfo> languageInfos){
        this.mContext=mContext;
        // A null list leaves the adapter empty with a count of zero instead of failing.
        if(languageInfos != null) {
            mLanguageInfos.addAll(languageInfos);
            Collections.sort(mLanguageInfos, new Comparator<LanguageInfo>() {
                @Override
                public int compare(LanguageInfo lhs, LanguageInfo rhs) {
                    // The comparator returns -1 whenever the left-hand entry has type 0 and 0 for
                    // every other pair, so the only ordering it expresses is a type-0 entry ahead
                    // of the one it is compared with.
                    if (lhs.getType() == 0)
                        return -1;
                    else
                        return 0;
                }
            });
        }
        mLayoutInflater=LayoutInflater.from(mContext);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView user_language_name;
        ImageView user_language_level;
        public ViewHolder(View v){
            super(v);
            user_language_name= (TextView) v.findViewById(R.id.user_language_name);
            user_language_level = (ImageView) v.findViewById(R.id.user_language_level);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=mLayoutInflater.inflate(R.layout.horizontal_user_language_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LanguageInfo languageInfo=mLanguageInfos.get(position);
        // The looked-up LanguageInfo supplies the name to display; the adapter's own entry
        // provides only the English key, the fallback name and the level.
        LanguageInfo language = FileReadUtil.getLanguageInfo(mContext,languageInfo.getEn_name());
        String full_name = language.getFull_name();
        holder.user_language_name.setText(TextUtils.isEmpty(full_name) ? languageInfo.getFull_name() : full_name);
        // The hint color is set on every bind, so a recycled holder always ends up with the same
        // text color.
        holder.user_language_name.setTextColor(mContext.getResources().getColor(R.color.text_hint));
        setLanguageLevel(holder.user_language_level,languageInfo.getLevel());
    }

    @Override
    public int getItemCount() {
        return mLanguageInfos.size();
    }

    /**
     * Only levels 1 to 5 change the image; any other level leaves whatever image the holder
     * already had, which for a recycled holder is the previous row's level.
     */
    private void setLanguageLevel(ImageView language_level,int item_level){
        switch (item_level){
            case 1:
                language_level.setImageResource(R.mipmap.language_level1);
                break;
            case 2:
                language_level.setImageResource(R.mipmap.language_level2);
                break;
            case 3:
                language_level.setImageResource(R.mipmap.language_level3);
                break;
            case 4:
                language_level.setImageResource(R.mipmap.language_level4);
                break;
            case 5:
                language_level.setImageResource(R.mipmap.language_level5);
                break;
        }
    }
}
