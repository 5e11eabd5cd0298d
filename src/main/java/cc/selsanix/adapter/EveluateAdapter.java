/*
 * Shows evaluations in a RecyclerView with an optional footer row as the last item. While
 * mShowFooter is true, getItemCount adds one to the data size and getItemViewType marks that final
 * position as the footer, so item positions map straight onto mData. Item rows show the
 * appraiser's avatar and name, the comment, the language name from FileReadUtil, a text for scores
 * 1 to 5 and the creation time. Taps go to the listener set with setOnItemClickListener. setmData
 * replaces the list and refreshes, while isShowFooter(boolean) only changes the flag.
 */
package cc.selsanix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.component.CircleImageView;
import cc.selsanix.datacenter.model.Evaluate;
import cc.selsanix.datacenter.model.LanguageInfo;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.utils.DateUtil;
import cc.selsanix.utils.FileReadUtil;

import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EveluateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private static final int TYPE_ITEM=0;
    private static final int TYPE_FOOTER=1;

    /**
     * The footer is on by default, so a new adapter with no data reports a count of 1, a lone
     * footer.
     */
    private boolean mShowFooter = true;
    private OnItemClickListener mOnItemClickListener;
    private List<Evaluate> mData;
    private Context mContext;

    public EveluateAdapter(Context context) {
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == TYPE_ITEM){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_evaluate, parent, false);
            ItemViewHolder holder = new ItemViewHolder(view);
            return holder;
        }else {
            // The footer is inflated without a parent, so it is given explicit match-parent width
            // and wrap-content height.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer, null);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                    .WRAP_CONTENT);
            view.setLayoutParams(layoutParams);
            FooterViewHolder footerViewHolder = new FooterViewHolder(view);
            return footerViewHolder;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 evaluations and the footer on, the count is 4, and position 3 is the footer
        // because 3+1 == 4. Positions 0 to 2 are items. With the footer off, every position is an
        // item.
        return(position+1==getItemCount()&&mShowFooter) ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders fall through, since there is nothing to bind.
        if(holder instanceof ItemViewHolder){
            Evaluate evaluate = mData.get(position);
            // A null entry leaves the holder as it was, showing whatever the recycled view last
            // held.
            if(evaluate != null){
                User appraiser = evaluate.getAppraiser_profile();
                ItemViewHolder h = (ItemViewHolder) holder;
                Glide.with(mContext).load(appraiser.getAvatar_original()).error(R.drawable.default_avatar_user)
                        .into(h.mAvatar);
                h.mName.setText(appraiser.getFull_name());
                h.mContent.setText(evaluate.getComment());

                // When no language info is found, the language text keeps its previous value.
                LanguageInfo language = FileReadUtil.getLanguageInfo(mContext, evaluate.getLanguage_id());
                if(language != null){
                    h.mLanguage.setText(language.getFull_name());
                }

                // Scores outside 1 to 5 leave the score text unchanged.
                switch (evaluate.getScore()){
                    case 1 :
                        h.mScore.setText(R.string.verydissatisfied);break;
                    case 2 :
                        h.mScore.setText(R.string.notsatisfied);break;
                    case 3 :
                        h.mScore.setText(R.string.general);break;
                    case 4 :
                        h.mScore.setText(R.string.satisfaction);break;
                    case 5 :
                        h.mScore.setText(R.string.verysatisfied);break;
                }

                // created_at must match yyyy-MM-dd HH:mm:ss and is read in the device's default
                // time zone. On a parse failure, the stack trace is printed and the time text is
                // not set.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date date = format.parse(evaluate.getCreated_at());
                    h.mTime.setText(DateUtil.formatTime(date.getTime()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        int begin = mShowFooter ? 1 :0;
        // A null list gives only the footer count: 1 with the footer on, 0 with it off.
        return mData != null ? begin+mData.size() : begin;
    }

    public Evaluate getItem(int position) {
        // This returns null only when mData is null. A position past the end of the list throws,
        // including the footer's position.
        return mData == null ? null :mData.get(position);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{

        public CircleImageView mAvatar;
        public TextView mName;
        public TextView mScore;
        public TextView mLanguage;
        public TextView mTime;
        public TextView mContent;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mAvatar = (CircleImageView) itemView.findViewById(R.id.avatar);
            mName = (TextView) itemView.findViewById(R.id.name);
            mScore = (TextView) itemView.findViewById(R.id.score);
            mLanguage = (TextView) itemView.findViewById(R.id.language);
            mTime = (TextView) itemView.findViewById(R.id.time);
            mContent = (TextView) itemView.findViewById(R.id.content);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(mOnItemClickListener != null){
                // getPosition gives the holder's position at click time, which equals the mData
                // index for item rows.
                mOnItemClickListener.onItemClick(v, getPosition());
            }
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder{
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * This only sets the flag. The caller must notify the adapter so the RecyclerView recounts its
     * items.
     */
    public void isShowFooter(boolean isShowFooter){
        this.mShowFooter = isShowFooter;
    }

    public boolean isShowFooter(){
        return mShowFooter;
    }

    /**
     * The list is stored by reference and the whole view is refreshed.
     */
    public void setmData(List<Evaluate> data){
        this.mData = data;
        notifyDataSetChanged();
    }

    public List<Evaluate> getmData(){
        return mData;
    }
}
