/*
 * Paged news list with pull-to-refresh. initData loads the first page under the refresh spinner,
 * onScroll asks for the next page when the last row shows, and onRefresh restarts at page 0.
 * requestNextPage, its callback and refreshList share isRequestingNextPage, pageNo, noMoreData and
 * requestCount, which keep one live request and drop stale responses. Tapping a row opens the
 * item's url in SunWebH5Activity; the search bar opens ProductSearchView, which onBackPressed lets
 * the host close first. The login prompt and user name are refreshed on each EventBus message.
 */
package com.sun.hydraulics.module.news;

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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sun.hydraulics.MainActivity;
import com.sun.hydraulics.R;
import com.sun.hydraulics.base.BaseActivity;
import com.sun.hydraulics.base.SunWebH5Activity;
import com.sun.hydraulics.listener.IHttpDataListListener;
import com.sun.hydraulics.module.MsgModel.MessageModel;
import com.sun.hydraulics.module.news.adapter.NewsListAdapter;
import com.sun.hydraulics.module.news.model.NewsModel;
import com.sun.hydraulics.module.news.network.NewsServer;
import com.sun.hydraulics.module.product.view.ProductSearchView;
import com.sun.hydraulics.module.setting.activity.LanguageActivity;
import com.sun.hydraulics.module.setting.login.LoginActivity;
import com.sun.hydraulics.module.user.SunUserCenter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewsFragment extends Fragment implements AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {

    private ProductSearchView productSearchView;
    private ListView listView;
    private ProgressBar loading;
    private NewsListAdapter adapter;
    private RelativeLayout search_layout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView noDataText,loginTV;

    /**
     * isRequestingNextPage allows only one page request at a time; a refresh supersedes it, and
     * requestCount marks the latest request, the only one whose response is used. noMoreData stops
     * paging after a short, empty or failed page.
     */
    private boolean isRequestingNextPage = false;
    /**
     * pageNo counts the responses applied since the last refresh, starting at 0; a page must hold
     * exactly PAGESIZE rows, here 40, for paging to continue.
     */
    private int PAGESIZE = 40;
    private int pageNo = 0;
    private boolean noMoreData = false;
    private int requestCount = 0;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_news, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BaseActivity.setColor(getActivity(), getView());

        initView();
        initData();
        bindListener();
        // The check avoids a second register call, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageModel messageModel) {
        if(messageModel == null){
            return;
        }
        checkLogin();

    }

    /**
     * Besides toggling the login prompt, this also updates the user-name label.
     */
    private void checkLogin() {
        if(SunUserCenter.isLogin()){
            loginTV.setVisibility(View.GONE);
        }else{
            loginTV.setVisibility(View.VISIBLE);
        }
        refreshUserStatus();
    }

    private void initView() {
        swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefreshLayout);
        productSearchView = (ProductSearchView) getView().findViewById(R.id.product_search);
        search_layout = (RelativeLayout) getView().findViewById(R.id.search_layout);
        listView = (ListView) getView().findViewById(R.id.listView);
        loading = (ProgressBar) getView().findViewById(R.id.loading);
        noDataText = (TextView) getView().findViewById(R.id.text_no_data);

        loginTV = (TextView) getView().findViewById(R.id.login);

        loginTV.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            // Started from the host activity, so the login result is delivered to the activity's
            // onActivityResult, not to this fragment.
            getActivity().startActivityForResult(intent, LoginActivity.REQUEST_CODE);
        });
        checkLogin();

        // As with login, the language result goes to the host activity.
        getView().findViewById(R.id.langChage).setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), LanguageActivity.class);
            getActivity().startActivityForResult(intent, LanguageActivity.REQUEST_CODE);
        });
    }

    private void initData() {
        adapter = new NewsListAdapter();
        listView.setAdapter(adapter);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.title_bg_color));
        swipeRefreshLayout.setOnRefreshListener(this);
        // The first page shows the swipe spinner; requestNextPage shows the bottom loading bar
        // only for later pages.
        swipeRefreshLayout.setRefreshing(true);
        requestNextPage();
    }

    private void bindListener() {
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(getActivity(), SunWebH5Activity.class);
            intent.putExtra("title", getContext().getResources().getString(R.string.news_detail));
            intent.putExtra("url", adapter.getItem(position).url);
            getActivity().startActivity(intent);
        });

        listView.setOnScrollListener(this);
        // The host must be MainActivity, or this cast throws when the view is created.
        MainActivity mainActivity = (MainActivity) getActivity();
        search_layout.setOnClickListener(view -> {
            if (productSearchView.getVisibility() == View.GONE) {
                // Opens only while hidden, using the source list held by the host activity.
                productSearchView.show(mainActivity.getSourceList());
            }
        });
    }

    private void requestNextPage() {
        // A scroll while a page is loading is dropped here. A refresh clears the flag first, and
        // the response to the request it supersedes is then ignored.
        if (isRequestingNextPage || noMoreData) {
            return;
        }
        isRequestingNextPage = true;
        // Example: the first load captures 1; if a refresh starts request 2 before 1 returns, the
        // callback for 1 sees 1 != 2 and returns without touching any state.
        final int request = ++requestCount;
        if (pageNo != 0) {
            loading.setVisibility(View.VISIBLE);
        }
        NewsServer.getNewsByPage(PAGESIZE, pageNo, new IHttpDataListListener<NewsModel>() {
            @Override
            public void onData(List<NewsModel> t, Throwable e) {
                // A stale response returns here, so it neither clears the busy flag nor advances
                // pageNo.
                if (request != requestCount) {
                    return;
                }
                isRequestingNextPage = false;
                loading.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                // The page is assumed to be the last until a full one proves otherwise: 40 rows
                // keep paging, while 25 rows, none, or a null list after an error stop it.
                noMoreData = true;
                if (t != null && t.size() > 0) {
                    // A full page means more data may follow
                    if (t.size() == PAGESIZE) {
                        noMoreData = false;
                    }
                    // On page 0 the old rows are cleared only once new rows arrive, so a refresh
                    // that returns nothing keeps the previous list.
                    if (pageNo == 0) {
                        adapter.clearList();
                    }
                    noDataText.setVisibility(View.GONE);
                    adapter.addList(t);
                    adapter.notifyDataSetChanged();
                } else {
                    // For an empty or failed page the no-data text appears only when the adapter
                    // already holds no rows.
                    showEmptyBg();
                }
                // pageNo also advances after an empty or failed page; noMoreData then blocks
                // further requests until refreshList resets it.
                pageNo++;
            }
        });
    }

    private void showEmptyBg() {
        if (adapter.getCount() == 0) {
            noMoreData = true;
            noDataText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clearing isRequestingNextPage lets the new request start while an older one is in flight;
     * the older response is then dropped by the requestCount check.
     */
    public void refreshList() {
        pageNo = 0;
        noMoreData = false;
        isRequestingNextPage = false;
        swipeRefreshLayout.setRefreshing(true);
        requestNextPage();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True once the last row is visible: 10 rows, first visible 3 and 7 visible gives 10 >=
        // 10. An empty list also passes (0 >= 0), so the guards in requestNextPage decide.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            requestNextPage();
        }
    }

    @Override
    public void onRefresh() {
        refreshList();
    }

    private void refreshUserStatus() {
        // The label is looked up on each call and hidden when the user name is empty.
        TextView nameTV = (TextView) getView().findViewById(R.id.user_status);
        if (TextUtils.isEmpty(SunUserCenter.getUserName())) {
            nameTV.setVisibility(View.GONE);
        } else {
            nameTV.setVisibility(View.VISIBLE);
            nameTV.setText(SunUserCenter.getShortName());
        }
    }

    /**
     * Returns true when it consumed the back press by closing the search view; false leaves
     * handling to the host.
     */
    public boolean onBackPressed(){
        if(productSearchView.getVisibility()==View.VISIBLE){
            productSearchView.finish();
            return true;
        }
        return false;
    }
}
