/*
 * Lists the current user's favorite topics in pages of pagesize, loaded through FavoriteManger and
 * shown by MyFavoriteAdapter in a pull-to-refresh ListView. A refresh resets paging and asks for
 * page 0, whose reply replaces the list; reaching the bottom asks for the next page, which is
 * appended. EventBus messages clear the list on logout and reload it on a language change. After
 * an unfavorite message, onResume drops that topic from the list. Tapping a row opens the topic
 * detail screen.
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

import com.sun.hydraulics.R;
import com.sun.hydraulics.base.BaseActivity;
import com.sun.hydraulics.module.MsgModel.MessageModel;
import com.sun.hydraulics.module.technology.adapter.MyFavoriteAdapter;
import com.sun.hydraulics.module.technology.manager.FavoriteManger;
import com.sun.hydraulics.module.technology.model.TopicIndexModel;
import com.sun.hydraulics.module.user.SunUserCenter;
import com.sun.hydraulics.tool.LanguageManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyFavoriteFragment extends Fragment implements
        AbsListView.OnScrollListener,
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    private MyFavoriteAdapter myFavoriteAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView mListView;
    /**
     * A reply shorter than this ends paging until the next refresh.
     */
    private int pagesize = 20;
    /**
     * Index of the next page to ask for; 0 means the reply replaces the list rather than appending
     * to it.
     */
    private int page = 0;
    private boolean isRequestingNextPage = false;
    /**
     * Set by an unfavorite message and not cleared in this class, so every later onResume repeats
     * the lookup.
     */
    private boolean needResetFavState;
    private boolean noMoreData;
    /** Numbers the page requests; only the latest one's response is used. */
    private int requestCount;
    private String lang;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tech_topics, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BaseActivity.setColor(getActivity(), getView());

        // Paging restarts whenever the view is created again.
        noMoreData = false;
        page = 0;
        initViews();

        // EventBus throws if the same subscriber registers twice. The view can be recreated while
        // the fragment lives on, and the fragment unregisters only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time this tab is shown again, its list reloads from page 0.
        if (!hidden) {
            refreshList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Removes the first row whose id equals the id FavoriteManger stored at the last
        // unfavorite; in English the row's aid is compared instead.
        if (needResetFavState) {
            String unFavId = FavoriteManger.getInstance().getUnFavId();
            List<TopicIndexModel> dataList = myFavoriteAdapter.getDataList();

            if (!TextUtils.isEmpty(unFavId) && dataList != null) {
                boolean isEnLang = LanguageManager.isEnglish();
                for (TopicIndexModel topic : dataList) {
                    String id = topic.id;
                    if (isEnLang) {
                        id = topic.aid;
                    }
                    if (unFavId.equals(id)) {
                        // The break ends the for-each right after the remove, before its iterator
                        // is used again on the changed list.
                        dataList.remove(topic);
                        break;
                    }
                }
                myFavoriteAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageModel msg) {
        if (msg == null) {
            return;
        }

        if (msg.msgType == MessageModel.MSG_LOG_OUT) {  //用户账号注销时，清空列表数据
            clearListView();
        } else if (msg.msgType == MessageModel.MSG_CHANGE_LANGUAGE) { //用户切换了新的语言,重新刷新一次
            refreshList();
        } else if (msg.msgType == MessageModel.MSG_TOPIC_UNCOLLECT_SUCCESS) {
            needResetFavState = true;
        }
    }

    private void clearListView() {
        // An empty list passed as the first page replaces whatever the adapter holds.
        refreshView(new ArrayList<TopicIndexModel>(), true);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        View mainView = getView();
        if (mainView == null) {
            return;
        }
        mListView = (ListView) mainView.findViewById(R.id.tech_listview);
        mListView.setOnScrollListener(this);

        myFavoriteAdapter = new MyFavoriteAdapter(getContext());
        mListView.setAdapter(myFavoriteAdapter);
        mListView.setOnItemClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) mainView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.title_bg_color));
        swipeRefreshLayout.setOnRefreshListener(this);
        // The spinner is on from the start, and only a page reply turns it off.
        swipeRefreshLayout.setRefreshing(true);
    }


    @Override
    public void onRefresh() {
        refreshList();
    }

    public void refreshList() {
        // Clearing isRequestingNextPage lets the page-0 request go out even while another is
        // pending. That older reply then fails the requestCount check and is dropped.
        page = 0;
        noMoreData = false;
        isRequestingNextPage = false;
        swipeRefreshLayout.setRefreshing(true);
        reqNextPageData();
    }

    private void reqNextPageData() {
        // onScroll fires often, so calls made while a request is in flight, or after a short page,
        // are dropped. refreshList clears the in-flight flag first.
        if (noMoreData || isRequestingNextPage) {
            return;
        }
        lang = LanguageManager.getCurrentLanguage();
        isRequestingNextPage = true;
        // Captured now because page only advances in the callback; it decides between replacing
        // and appending.
        final boolean isFristPage = (page == 0);
        // Example: a refresh while request 3 is pending sends request 4. When 3 answers, 3 != 4,
        // so the flags, page and list stay as request 4 leaves them.
        final int request = ++requestCount;
        FavoriteManger.getInstance().getUserFavoriteList(SunUserCenter.getUserId(), page, pagesize, lang, new FavoriteManger.FavoriteListener() {
            @Override
            public void favListBack(int result, List<TopicIndexModel> topicIndexModels) {
                if (request != requestCount) {
                    return;
                }
                isRequestingNextPage = false;
                // With pagesize 20, a null reply or one of 12 topics stops paging; exactly 20
                // keeps it open, so one more request may come back empty.
                noMoreData = topicIndexModels == null || topicIndexModels.size() < pagesize;

                swipeRefreshLayout.setRefreshing(false);
                // Any other result hands null to refreshView, which on page 0 still replaces the
                // list; page advances either way.
                if (1 == result) {
                    refreshView(topicIndexModels, isFristPage);
                } else {
                    refreshView(null, isFristPage);
                }
                page++;
            }
        });
    }

    /**
     * firstPage true replaces the adapter's list and false appends to it; both then redraw the
     * rows.
     */
    private synchronized void refreshView(List<TopicIndexModel> dataList, boolean firstPage) {
        if (firstPage) {
            myFavoriteAdapter.setDataList(dataList);
        } else {
            myFavoriteAdapter.appendDataList(dataList);
        }
        myFavoriteAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TopicIndexModel topic = (TopicIndexModel) myFavoriteAdapter.getItem(position);
        if (topic == null) {
            return;
        }
        // Both ids travel in the intent, since which one names the topic depends on the current
        // language.
        Intent intent = new Intent(getActivity(), TopicDetailActivity1.class);

        //当前是英文时，topic.id 是服务器端的组织成一体的老id，topic.aid是标注的新的新id
        intent.putExtra("url", topic.url);
        intent.putExtra("aid", topic.aid);
        intent.putExtra("id", topic.id);

        getActivity().startActivity(intent);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // With 15 + 6 >= 20 the last row is on screen.
        // An empty list also passes (0 + 0 >= 0), so a scroll callback on an empty list asks for a
        // page.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {//到达了底部
            reqNextPageData();
        }
    }

}
