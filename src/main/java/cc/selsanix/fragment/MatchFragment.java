/*
 * Shows match candidates as swipeable cards in a ViewPager and pages through them with
 * MatchPresenter. Signed-in users load through loadMatches, others through loadMatchList. Each
 * load is called with the current page and a language filter read from preferences. Results arrive
 * in showUsers, which appends to the shared users list, or replaces it when reloadOnLoad was set
 * by a filter change. The page listener asks for the next page near the end of the list, and a tap
 * on a card's chat area opens a chat with that user.
 */
package cc.selsanix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cc.selsanix.R;
import cc.selsanix.activity.ConversationActivity;
import cc.selsanix.activity.FilterLanguageActivity;
import cc.selsanix.activity.MainActivity;
import cc.selsanix.adapter.UserLanguagesAdapter;
import cc.selsanix.app.SelsaNixApp;
import cc.selsanix.component.LanguagerManager;
import cc.selsanix.datacenter.model.LanguageInfo;
import cc.selsanix.datacenter.model.User;
import cc.selsanix.presenter.MatchPresenter;
import cc.selsanix.utils.SharedPreferencesUtil;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Match 首页
 */
public class MatchFragment extends Fragment implements MatchPresenter.View {
    private ViewPager viewPager;
    private View blankPage;
    /**
     * Language filter passed to every load; read from the topic_filter_lang preference with an
     * empty default.
     */
    String filterLang = "";
    /**
     * 1-based page number of the latest request; the page listener raises it and filter changes
     * reset it to 1.
     */
    int page = 1;
    /**
     * Backing list for the pager adapter; pages are appended to it in arrival order.
     */
    List<User> users = new ArrayList<>();
    MatchUserPagerAdapter pagerAdapter = null;
    MainActivity mainActivity = null;
	private String pendingLang = null;
	/**
	 * Set before a fresh load so the next showUsers replaces the list instead of appending;
	 * showUsers clears it again.
	 */
	private boolean reloadOnLoad = false;
    MatchPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires the host to be a MainActivity; any other host fails this cast.
        mainActivity = (MainActivity) getActivity();

        filterLang = SharedPreferencesUtil.getString(SelsaNixApp.instance, "topic_filter_lang", "");
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // 加载menu文件到 布局
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    /*
    * 点击菜单项后的回调方法
    * */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {

            Intent intent = new Intent(getActivity(), FilterLanguageActivity.class);
            // Request code 2000 is never checked on return; onActivityResult reacts to result code
            // 2001 alone.
            startActivityForResult(intent, 2000);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 2001) {
            // The new filter is read back from the preference, not from the returned Intent.
            filterLang = SharedPreferencesUtil.getString(SelsaNixApp.instance, "topic_filter_lang", "");
            page = 1;
            reloadOnLoad = true;
            // Same choice as on first load and in the page listener: signed-in users get
            // loadMatches, others loadMatchList.
            if(SelsaNixApp.instance.getCurrentUser() != null) {
                presenter.loadMatches(page,filterLang);
            }else {
                presenter.loadMatchList(page,filterLang);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_match, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        blankPage = view.findViewById(R.id.blank_page);
        blankPage.setVisibility(View.GONE);

        // The presenter exists only from here on, and the reload paths in onActivityResult and
        // onEventMainThread call it.
        presenter = new MatchPresenter(this);
        presenter.setView(this);
        if(SelsaNixApp.instance.getCurrentUser() != null){
            presenter.loadMatches(page,filterLang);
        }else{
            presenter.loadMatchList(page,filterLang);
        }

        pagerAdapter = new MatchUserPagerAdapter(getActivity());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setClipToPadding(false);

        float density = getResources().getDisplayMetrics().density;

        // Side padding of 40dp in pixels, rounded: at density 2.0 this gives 80.5, cast to 80.
        // With clipToPadding off, neighbouring cards show in that margin.
        int padding = (int) (40 * density + 0.5f);
        viewPager.setPadding(padding, 8, padding, 8);
        // Keeps up to three pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(0);

        viewPager.addOnPageChangeListener(new MatchPageChangeListener(this));
    }

    @Override
    public void showUsers(List<User> response) {
        // For a non-empty page: users = [a, b] with response [c] becomes [a, b, c]; after a filter
        // change it becomes [c] and the pager returns to the first card.
        if (response != null && response.size() > 0) {
            blankPage.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);

            if(reloadOnLoad) users.clear();
            users.addAll(response);
            pagerAdapter.notifyDataSetChanged();

            if (reloadOnLoad) {
                reloadOnLoad = false;
                viewPager.setCurrentItem(0);
            }
        } else {
            if (reloadOnLoad) {
                reloadOnLoad = false;
                users.clear();
                pagerAdapter.notifyDataSetChanged();
            } else if (page > 1) {
                // An empty page lies past the end: the counter steps back to the last page with
                // users, so swipes over the last cards ask for the next page, not ever higher ones.
                page--;
            }
            // The blank page appears only when no users remain at all, not merely when one page
            // came back empty.
            if (users.size() == 0) {
                blankPage.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called on the main thread with a new language; unlike the other load paths it always uses
     * loadMatches, whatever the sign-in state.
     */
    public void onEventMainThread(final UpdateLanguageEvent event) {
        filterLang = event.language;
        page = 1;
        reloadOnLoad = true;
        presenter.loadMatches(page, filterLang);
    }

    public static class UpdateLanguageEvent {
        /**
         * Language to filter by; package-private, so only code in this package can set it.
         */
        String language;
    }

    class MatchUserPagerAdapter extends PagerAdapter {

        private Activity activity;

        public MatchUserPagerAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            //called when notifyDataSetChanged to refresh items
            return POSITION_NONE;

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return inflateUserView(container, position);
        }

        /**
         * Builds one card, adds it to the container and returns the same View as the page key,
         * which isViewFromObject matches by identity.
         */
        public View inflateUserView(ViewGroup container, int position) {
            final User user = users.get(position);
            View layout = View.inflate(activity, R.layout.item_match_user, null);

            FrameLayout chatLayout = (FrameLayout) layout.findViewById(R.id.chatlayout);
            chatLayout.setOnClickListener(new UserChatClickListener(this,user));

            //用户头像，名字，项目，用户语言，用户个人介绍
            ImageView avatarIV = (ImageView) layout.findViewById(R.id.avatar);
            TextView nameTV = (TextView) layout.findViewById(R.id.name);
            TextView jobTV = (TextView) layout.findViewById(R.id.job);
            RecyclerView languageLayout = (RecyclerView) layout.findViewById(R.id.languageLayout);
            TextView introTV = (TextView) layout.findViewById(R.id.intro);

            // Loads the full-size avatar, falling back to the default avatar on error.
            Glide.with(activity)
                    .load(user.getAvatar_original())
                    .error(R.drawable.default_avatar)
                    .into(avatarIV);
            nameTV.setText(user.getFull_name());
            // getJob must not return null here, or trim throws.
            jobTV.setText(user.getJob().trim());
            introTV.setText(user.getIntro());
            List<LanguageInfo> userLanguage = user.getUser_language();
            // Each card gets its own horizontal language list with a new adapter and layout
            // manager; item animations are turned off.
            UserLanguagesAdapter adapter = new UserLanguagesAdapter(getActivity(), userLanguage);
            LanguagerManager manager = new LanguagerManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            languageLayout.setAdapter(adapter);
            languageLayout.setLayoutManager(manager);
            languageLayout.setItemAnimator(null);

            container.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the View that instantiateItem returned as this page's key.
            container.removeView((View) object);
        }         
    }

    /**
     * Reaching the second-to-last card loads the next page of matches.
     */
    static class MatchPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        private final MatchFragment fragment;

        MatchPageChangeListener(MatchFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onPageSelected(int position) {
            // Fires from the second-to-last card on: with 10 users, selecting position 8 or 9
            // raises page and loads it. Each such selection raises page again, and with fewer than
            // 2 users every selection does.
            if (position >= fragment.users.size() - 2) {
                fragment.page++;
                if (SelsaNixApp.instance.getCurrentUser() != null) {
                    fragment.presenter.loadMatches(fragment.page, fragment.filterLang);
                } else {
                    fragment.presenter.loadMatchList(fragment.page, fragment.filterLang);
                }
            }
        }
    }

    /**
     * A tap on a card's chat area opens the one-to-one chat with that user.
     */
    static class UserChatClickListener implements View.OnClickListener {
        private final MatchUserPagerAdapter adapter;
        private final User user;

        UserChatClickListener(MatchUserPagerAdapter adapter, User user) {
            this.adapter = adapter;
            this.user = user;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(adapter.activity, ConversationActivity.class);
            // The chat screen receives the conversation type C2C and the user id as peer.
            intent.putExtra("conversation_type", "C2C");
            intent.putExtra("peer", user.getUser_id());
            adapter.activity.startActivity(intent);
        }
    }
}
