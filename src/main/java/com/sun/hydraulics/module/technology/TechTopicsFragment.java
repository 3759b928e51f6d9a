/*
 * Shows a paged list of topics, fetched 20 at a time through TechViewModel into TechTopicsAdapter,
 * with pull-to-refresh, load-more on scroll and a no-data text. Paging follows the same scheme as
 * MyFavoriteFragment: page, noMoreData, isRequestingNextPage and requestCount gate the requests
 * and drop superseded replies. A row's favorite control calls onFavorite, which toggles the
 * favorite through FavoriteManger and flips is_collect on success. EventBus favorite and
 * unfavorite messages set the matching row's flag, and a language change reloads the list from
 * page 0.
 */
package com.sun.hydraulics.module.technology;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.hydraulics.R;
import com.sun.hydraulics.base.BaseActivity;
import com.sun.hydraulics.module.MsgModel.MessageModel;
import com.sun.hydraulics.module.technology.adapter.TechTopicsAdapter;
import com.sun.hydraulics.module.technology.manager.FavoriteManger;
import com.sun.hydraulics.module.technology.model.TopicIndexModel;
import com.sun.hydraulics.module.technology.viewmodel.TechViewModel;
import com.sun.hydraulics.module.user.SunUserCenter;
import com.sun.hydraulics.tool.LanguageManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TechTopicsFragment extends Fragment implements
        AbsListView.OnScrollListener,
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, TechTopicsAdapter.OnFavoriteClickListener {
    public static List<TopicIndexModel> loaclTopicData;
    private TechTopicsAdapter techTopicsAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView mListView;
    private int pagesize = 20;
    private int page = 0;
    private boolean isRequestingNextPage = false;
    private boolean noMoreData;
    /** Numbers the page requests; only the latest one's response is used. */
    private int requestCount;
    private TechViewModel techViewModel;
    private String lang;
    private TextView noDataText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tech_topics, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BaseActivity.setColor(getActivity(), getView());
        // The adapter has to exist before initViews, which hands it to the ListView.
        techViewModel = new TechViewModel();
        techTopicsAdapter = new TechTopicsAdapter(getContext());
        // Favorite taps on a row come back to onFavorite.
        techTopicsAdapter.setClickListener(this);
        page = 0;
        noMoreData = false;
        initViews();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageModel msg) {
        // Refreshing makes the next response replace the list instead of being appended to it.
        if (msg != null && msg.msgType == MessageModel.MSG_CHANGE_LANGUAGE) { //用户切换了新的语言,重新刷新一次
            refreshList();
        } else if (msg.msgType == MessageModel.MSG_TOPIC_COLLECT_SUCCESS) {
            // Marks the row that matches FavoriteManger's stored favorite id as collected; the
            // next branch clears the flag for the unfavorite id.
            resetFavState(techTopicsAdapter.getDataList(), FavoriteManger.getInstance().getFavId(), true);
        } else if (msg.msgType == MessageModel.MSG_TOPIC_UNCOLLECT_SUCCESS) {
            resetFavState(techTopicsAdapter.getDataList(), FavoriteManger.getInstance().getUnFavId(), false);
        }
    }

    /**
     * Sets is_collect on the first row whose id equals topicId, comparing aid instead of id in
     * English. A null list or an empty id returns without redrawing, while no match still redraws.
     */
    private void resetFavState(List<TopicIndexModel> dataList, String topicId, boolean isFavorite) {
        if (dataList == null || TextUtils.isEmpty(topicId)) {
            return;
        }
        boolean isEnLang = LanguageManager.isEnglish();
        for (TopicIndexModel topic : dataList) {
            String id = topic.id;
            if (isEnLang) {
                id = topic.aid;
            }
            if (topicId.equals(id)) {
                if (isFavorite) {
                    topic.is_collect = 1;
                } else {
                    topic.is_collect = 0;
                }
                break;
            }
        }
        techTopicsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters here, paired with the guarded register in onViewCreated.
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        View mainView = getView();
        if (mainView == null) {
            return;
        }

        swipeRefreshLayout = (SwipeRefreshLayout) mainView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.title_bg_color));
        swipeRefreshLayout.setOnRefreshListener(this);

        noDataText = getView().findViewById(R.id.text_no_data);

        mListView = (ListView) mainView.findViewById(R.id.tech_listview);
        mListView.setOnScrollListener(this);
        mListView.setAdapter(techTopicsAdapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onRefresh() {
        refreshList();
    }

    /**
     * Unlike in MyFavoriteFragment, the spinner is switched on inside reqNextPageData, so it turns
     * on only when a request really goes out.
     */
    public void refreshList() {
        page = 0;
        noMoreData = false;
        // Clearing the in-flight flag lets a refresh go out while a request is pending; the older
        // reply then fails the requestCount check.
        isRequestingNextPage = false;
        reqNextPageData();
    }

    private void reqNextPageData() {

        if (showLocalData()) {
            return;
        }

        if (noMoreData || isRequestingNextPage) {
            return;
        }
        swipeRefreshLayout.setRefreshing(true);
        lang = LanguageManager.getCurrentLanguage();
        isRequestingNextPage = true;
        // Example: a pull-to-refresh during request 5 sends request 6, so the reply to request 5
        // is ignored.
        final int request = ++requestCount;
        techViewModel.reqTechTopic(page, SunUserCenter.getUserId(), pagesize, lang, (result, data) -> {
            if (request != requestCount) {
                return;
            }
            isRequestingNextPage = false;

            swipeRefreshLayout.setRefreshing(false);
            // With pagesize 20, a null reply or one of 7 topics ends paging until a refresh; 20
            // topics keep it open.
            noMoreData = data == null || data.size() < pagesize;
            
            // A failed reply leaves the list as it was. Page still advances, and if the reply's
            // data is null, paging stops.
            if (1 == result) {
                // Reads page when the response arrives. It only advances at the end of this
                // callback, and a response that a refresh superseded is ignored above, so it
                // still matches the request.
                if (page == 0) {
                    techTopicsAdapter.setDataList(data);
                }else {
                    techTopicsAdapter.appendDataList(data);
                }
                techTopicsAdapter.notifyDataSetChanged();
            }

            // Example: an empty first page with an empty adapter shows the no-data text; a last
            // page of 5 after 40 rows keeps it hidden.
            if (noMoreData) {
                showEmptyBg();
            } else {
                noDataText.setVisibility(View.GONE);
            }
            page++;
        });
    }

    private void showEmptyBg() {
        // Decides only by the adapter's row count, so a short final page never shows the text over
        // loaded rows.
        if (techTopicsAdapter.getCount() == 0) {
            noDataText.setVisibility(View.VISIBLE);
        } else {
            noDataText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TopicIndexModel topic = (TopicIndexModel) techTopicsAdapter.getItem(position);

        if (topic == null) {
            return;
        }

        Intent intent = new Intent(getActivity(), TopicDetailActivity1.class);
        //当前是英文时，topic.id 是服务器端的组织成一体的老id，topic.aid是标注的新的新id
        intent.putExtra("url", topic.url);
        intent.putExtra("aid", topic.aid);
        intent.putExtra("id", topic.id);
        // A topic flagged as local sends the detail screen a marker and its row position.
        if (topic.isLocal) {
            intent.putExtra(TopicDetailActivity.TOPIC_FROM_LOCAL_DATA, true); //这里跳转是特殊情况，内容来自本地
            intent.putExtra("index", position);
        } else {
            intent.putExtra("id", topic.id);
        }
        getActivity().startActivity(intent);
    }

    @Override
    public void onFavorite(TopicIndexModel topic) {
        // The requested state is the opposite of the row's current one.
        boolean newState = !topic.isCollect();
        String id = topic.id;
        //当前是英文时，topic.id 是服务器端的组织成一体的老id，topic.aid是标注的新的新id
        if (LanguageManager.isEnglish()) { //当前是英文，就传新id ( topic.aid)
            id = topic.aid;
        }
        FavoriteManger.getInstance().toTopicFavorite(newState, getContext(), SunUserCenter.getUserId(), id, new FavoriteManger.FavoriteListener() {
            @Override
            public void favResult(int result, String msg) {
                // Only result 1 flips is_collect and redraws; any other result leaves the row as
                // it was.
                if (result == 1) {
                    topic.is_collect = (topic.is_collect == 1) ? 0 : 1;
                    techTopicsAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Same bottom test as in MyFavoriteFragment: when firstVisibleItem plus visibleItemCount
        // reaches totalItemCount, the next page is asked for, and the guards may drop that
        // request.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {//到达了底部
            reqNextPageData();
        }
    }

    private boolean showLocalData() {
        return false;
    }
}
