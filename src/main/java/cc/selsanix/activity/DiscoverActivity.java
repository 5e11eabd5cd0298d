/*
 * Builds the discover page: a nearby card, a newest card and a grid of topic polys, each of which
 * opens a list or poly screen. initView binds the views and the grid adapter, then initData starts
 * two requests. The poly request fills the adapter and the topic request fills both cards, with
 * GPSUtil.updateLocation called between them. The polyLoaded flag is shared between the poly
 * callbacks and a layout listener that holds the page at the top until the poly request ends.
 * Until data arrives, the grid shows nine empty placeholder cells.
 */
package cc.selsanix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.base.BaseActivity;
import cc.selsanix.datacenter.model.DiscoverTopModul;
import cc.selsanix.datacenter.model.DiscoverTopicPoly;
import cc.selsanix.datacenter.model.Topic;
import cc.selsanix.datacenter.model.TopicLabel;
import cc.selsanix.http.ApiException;
import cc.selsanix.http.HttpResponseSubscriber;
import cc.selsanix.http.ListResult;
import cc.selsanix.http.NetworkManager;
import cc.selsanix.utils.GPSUtil;
import cc.selsanix.utils.StringUtil;
import cc.selsanix.utils.ToolsUtils;

import com.bumptech.glide.Glide;

import java.util.List;

import rx.Subscription;

public class DiscoverActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Views of the nearby card (count, poly tag, title and image); the newest card below uses the
     * same four kinds of view.
     */
    private TextView nearbyNumText;
    private TextView nearbyPolyText;
    private TextView nearbyTitleText;
    private TextView newNumText;
    private TextView newPolyText;
    private TextView newTitleText;
    private ImageView newImageView;
    private ImageView nearbyImageView;


    private GridView polyGrid;
    private PolyAdapter polyAdapter;
    /**
     * Set to true by either poly callback, success or failure; the scroll-lock listener in
     * initView removes itself on the first layout pass after that.
     */
    private boolean polyLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover);
        getToolbar().setNavigationIcon(R.mipmap.public_button_close_white);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void initData() {
        // No loading actions are passed here, unlike the topic request, so only the topic request
        // drives the loading indicator.
        Subscription polySubscription = NetworkManager.getInstance().loadDiscoverPoly()
                .subscribe(new HttpResponseSubscriber<ListResult<DiscoverTopicPoly>>() {
                    @Override
                    public void onSuccess(ListResult<DiscoverTopicPoly> data) {
                        // The adapter's list is replaced as a whole, so getCount switches from 9
                        // placeholders to the real size; a null list in the response would bring
                        // the placeholders back.
                        polyAdapter.data = data.getResp_data();
                        polyLoaded = true;
                        polyAdapter.notifyDataSetChanged();

                    }

                    @Override
                    public void onFailure(ApiException e) {
                        // Failure also marks the poly load as finished so the scroll-lock listener
                        // can detach, and requestLayout forces the layout pass that performs the
                        // removal.
                        polyLoaded = true;
                        polyGrid.requestLayout();
                        if (e != null && e.getMessage() != null) {
                            showToast(e.getMessage());
                        }
                    }
                });

        GPSUtil.updateLocation(this);
        Subscription topicSubscription = NetworkManager.getInstance().
                loadDiscoverTopic(showLoadingAction, dismissLoadingAction)
                .subscribe(new HttpResponseSubscriber<DiscoverTopModul>() {
                    @Override
                    public void onSuccess(DiscoverTopModul data) {
                        bindTopicModul(data);
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        if (e != null && e.getMessage() != null) {
                            showToast(e.getMessage());
                        }
                    }
                });
        // Both subscriptions are stored only after both requests have been started.
        subscriptions.add(polySubscription);
        subscriptions.add(topicSubscription);


        loadPolyList();
    }

    private void loadPolyList() {
    }

    /**
     * Fills both cards from the topic module. When a card's count is above 0, it gets the
     * formatted count, a "#"-prefixed tag from the topic's first poly label (which opens
     * TopicPolyActivity when tapped) and a title line. The card image is loaded whenever the topic
     * is non-null, whatever the count.
     */
    private void bindTopicModul(DiscoverTopModul data) {

        // getNewest and getNear are read before any null check, so the module must carry both
        // sections.
        final int newestCount = data.getNewest().getNum();
        final Topic newestTopic = data.getNewest().getTopic();

        final int nearCount = data.getNear().getNum();
        final Topic nearTopic = data.getNear().getTopic();
        if (nearCount > 0) {
            nearbyNumText.setText(ToolsUtils.formatCount(nearCount));
            // Only the first poly label of the topic is shown and linked.
            if (nearTopic.getTopic_poly() != null && nearTopic.getTopic_poly().size() > 0) {
                final TopicLabel topicLabel = nearTopic.getTopic_poly().get(0);
                String topicPolyTitle = topicLabel.getTopic_poly_multi().getTopic_poly_title();
                nearbyPolyText.setText("#" + topicPolyTitle);
                nearbyPolyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(DiscoverActivity.this, TopicPolyActivity.class);
                        intent.putExtra("topic_poly_id", topicLabel.getId());
                        launchIntent(intent);
                    }
                });
            }
            if (nearTopic.getContent() != null) {
                // The title is built from the text already in the poly view, so this must run
                // after the tag is set. For example, a tag "#Food" and content "Lunch" give "#Food
                // Lunch" with two spaces; with an empty tag, the content alone is shown.
                String polyTitle = nearbyPolyText.getText().toString();
                String title = StringUtil.isEmpty(polyTitle) ? nearTopic.getContent() : polyTitle + "  " + nearTopic.getContent();
                nearbyTitleText.setText(title);
            }
        }
        if (newestCount > 0) {
            newNumText.setText(ToolsUtils.formatCount(newestCount));
            Log.e("sd", newestCount + "a");
            if (newestTopic.getTopic_poly() != null && newestTopic.getTopic_poly().size() > 0) {
                final TopicLabel topicLabel = newestTopic.getTopic_poly().get(0);
                String topicPolyTitle = topicLabel.getTopic_poly_multi().getTopic_poly_title();
                newPolyText.setText("#" + topicPolyTitle);
                newPolyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(DiscoverActivity.this, TopicPolyActivity.class);
                        intent.putExtra("topic_poly_id", topicLabel.getId());
                        launchIntent(intent);
                    }
                });
            }
            if (newestTopic.getContent() != null) {
                String polyTitle = newPolyText.getText().toString();
                String title = StringUtil.isEmpty(polyTitle) ? newestTopic.getContent() : polyTitle + "  " + newestTopic.getContent();
                newTitleText.setText(title);
            }
        }
        if (nearTopic != null) {
            // Show type 1 loads the file's image URL; any other type loads its cover URL.
            if (1 == nearTopic.getShow_type()){
                Glide.with(DiscoverActivity.this).load(nearTopic.getFile().getImage_url()).asBitmap()
                        .placeholder(R.drawable.content_image_default).into(nearbyImageView);
            }else {
                Glide.with(DiscoverActivity.this).load(nearTopic.getFile().getCover_url()).asBitmap()
                        .placeholder(R.drawable.content_image_default).into(nearbyImageView);
            }

        }
        if (newestTopic != null) {
            if (1 == newestTopic.getShow_type()){
                Glide.with(DiscoverActivity.this).load(newestTopic.getFile().getImage_url()).asBitmap()
                        .placeholder(R.drawable.content_image_default).into(newImageView);
            }else {
                Glide.with(DiscoverActivity.this).load(newestTopic.getFile().getCover_url()).asBitmap()
                        .placeholder(R.drawable.content_image_default).into(newImageView);
            }

        }

    }

    @Override
    public void initView() {
        nearbyNumText = (TextView) findViewById(R.id.tv_nearby_num);
        nearbyPolyText = (TextView) findViewById(R.id.tv_poly_nearby);
        nearbyTitleText = (TextView) findViewById(R.id.tv_nearby_title);
        nearbyImageView = (ImageView) findViewById(R.id.iv_nearby);

        newNumText = (TextView) findViewById(R.id.tv_new_num);
        newPolyText = (TextView) findViewById(R.id.tv_poly_new);
        newTitleText = (TextView) findViewById(R.id.tv_new_title);
        newImageView = (ImageView) findViewById(R.id.iv_new);

        polyGrid = (GridView) findViewById(R.id.layout_poly);
        // The adapter is attached before any data arrives, so the grid first renders the nine
        // placeholder cells.
        polyAdapter = new PolyAdapter(this);
        polyGrid.setAdapter(polyAdapter);
        polyAdapter.notifyDataSetChanged();
        polyGrid.setOnItemClickListener(this);

        // Both cards use the activity as their click listener, and onClick below tells them apart
        // by view id.
        findViewById(R.id.layout_nearby).setOnClickListener(this);
        findViewById(R.id.layout_new).setOnClickListener(this);

        // Keep the page scrolled to the top until the poly request finishes
        polyGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollView.scrollTo(0,0);
                // This runs on every layout pass. It removes itself only on the first pass after
                // the poly request finishes, so later user scrolling is not reset.
                if (polyLoaded) {
                    polyGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_nearby:
                // Passes "4" and true here; the newest card passes "2" and true.
                TopicListActivity.launch(this, getString(R.string.nearby), "4",true);
                break;
            case R.id.layout_new:
                TopicListActivity.launch(this, getString(R.string.news_t),"2",true);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on placeholder cells, or on any position beyond the loaded list, are ignored.
        if (polyAdapter.data != null && polyAdapter.data.size() > position) {
            DiscoverTopicPoly discoverTopicPoly = polyAdapter.data.get(position);
            Intent intent = new Intent(this, TopicPolyActivity.class);
            intent.putExtra("topic_poly_id", discoverTopicPoly.getTopic_poly_id());
            launchIntent(intent);
        }
    }

    /**
     * Keeps its own data list instead of ArrayAdapter's internal storage; getCount and getView
     * read only that field, which is set by direct assignment.
     */
    private class PolyAdapter extends ArrayAdapter<DiscoverTopicPoly> {
        private List<DiscoverTopicPoly> data;

        @Override
        public int getCount() {
            // Show placeholder cells until the data arrives
            return data != null ? data.size() : 9;
        }

        public PolyAdapter(Context context) {
            super(context, 0);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // View-holder reuse: a new cell is inflated and tagged with its holder, and a recycled
            // cell gets its holder back from the tag.
            PolyViewHolder polyViewHolder;
            View polyView = convertView;
            if (polyView == null) {
                polyView = LayoutInflater.from(DiscoverActivity.this).inflate(R.layout.item_discover, parent, false);
                polyViewHolder = new PolyViewHolder();
                polyViewHolder.imageView = (ImageView) polyView.findViewById(R.id.iv_cover);
                polyViewHolder.textView = (TextView) polyView.findViewById(R.id.tv_title);
                polyView.setTag(polyViewHolder);

            } else {
                polyViewHolder = (PolyViewHolder) polyView.getTag();
            }
            // Placeholder cells are returned as inflated, with no title set and no image loaded.
            if (data == null) {
                return polyView;
            }
            DiscoverTopicPoly poly = data.get(position);
            polyViewHolder.textView.setText(poly.getTitle());
            // The placeholder image shows while loading, which also covers a recycled cell that
            // still shows its previous icon.
            Glide.with(DiscoverActivity.this).load(poly.getIcon_url()).asBitmap()
                    .placeholder(R.drawable.content_image_default).into(polyViewHolder.imageView);

            return polyView;
        }
    }

    private class PolyViewHolder {
        public ImageView imageView;
        public TextView textView;
    }
}
