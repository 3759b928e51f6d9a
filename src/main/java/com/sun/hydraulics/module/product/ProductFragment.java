/*
 * Shows the product catalogue as two linked panes: a left list of top-level categories and a right
 * expandable list showing the chosen category's sub-categories, each with a grid of products.
 * onViewCreated finds the views, creates both adapters, starts the background load of local
 * category data and wires the listeners. Loaded data reaches both adapters on the UI thread.
 * Picking a left row moves the selection in both adapters, and tapping a grid product opens the
 * detail overlay. Back handling closes the search overlay first, then the detail overlay. Login
 * events posted on EventBus refresh the login link and user label.
 */
package com.sun.hydraulics.module.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatra.base.util.ThreadPool;
import com.sun.hydraulics.R;
import com.sun.hydraulics.base.BaseActivity;
import com.sun.hydraulics.module.MsgModel.MessageModel;
import com.sun.hydraulics.module.product.adapter.LeftCategoryAdapter;
import com.sun.hydraulics.module.product.adapter.RightDetailAdapter;
import com.sun.hydraulics.module.product.cache.LocalDataParser;
import com.sun.hydraulics.module.product.cache.ProductLocalParser;
import com.sun.hydraulics.module.product.model.CategoryModel;
import com.sun.hydraulics.module.product.model.CategoryThreeModel;
import com.sun.hydraulics.module.product.view.ProductDetailView;
import com.sun.hydraulics.module.product.view.ProductSearchView;
import com.sun.hydraulics.module.setting.activity.ContactActivity;
import com.sun.hydraulics.module.setting.activity.LanguageActivity;
import com.sun.hydraulics.module.setting.login.LoginActivity;
import com.sun.hydraulics.module.setting.model.ContactInfoModel;
import com.sun.hydraulics.module.user.SunUserCenter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the left list's item-click listener and the right list's scroll listener; both scroll
 * callbacks below do nothing.
 */
public class ProductFragment extends Fragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    private ImageView back;
    private TextView title;
    private RelativeLayout search_layout;
    private ImageView makeACall;
    private TextView loginTV;
    private TextView langTV;

    private ListView leftListView;
    private ExpandableListView rightListView;

    private LeftCategoryAdapter leftCategoryAdapter;
    private RightDetailAdapter rightDetailAdapter;

    /**
     * Top-level categories, written on a pool thread in showLocalProduct and read on the UI
     * thread; null until that load finishes, and the same list reference is given to both adapters
     * and to the search view.
     */
    private List<CategoryModel> sourceList;

    private ProductDetailView productDetailView;
    private ProductSearchView productSearchView;

    private List<ContactInfoModel> contactPhone = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_product, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BaseActivity.setColor(getActivity(), getView());
        // initView runs first because checkLogin inside it needs loginTV; initData must precede
        // bindListener, which hands the product click callback to rightDetailAdapter and would hit
        // a null adapter otherwise.
        initView();
        initData();
        bindListener();

        // Unregistered with the view in onDestroyView, since the handler reads it; EventBus throws if
        // the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageModel messageModel) {
        // Any MessageModel post triggers a re-check; MAIN mode is needed because the handler
        // changes view visibility.
        checkLogin();
    }

    /**
     * Login link shows only while logged out, then the user label is updated separately from the
     * user name.
     */
    private void checkLogin () {
        if (SunUserCenter.isLogin()) {
            loginTV.setVisibility(View.GONE);
        } else {
            loginTV.setVisibility(View.VISIBLE);
        }
        refreshUserStatus();
    }

    private void initView() {
        back = (ImageView) getView().findViewById(R.id.imgBack);
        title = (TextView) getView().findViewById(R.id.title);
        search_layout = (RelativeLayout) getView().findViewById(R.id.search_layout);
        leftListView = (ListView) getView().findViewById(R.id.leftList);
        rightListView = (ExpandableListView) getView().findViewById(R.id.rightList);
        productDetailView = (ProductDetailView) getView().findViewById(R.id.product_detail);
        productSearchView = (ProductSearchView) getView().findViewById(R.id.product_search);
        makeACall = (ImageView) getView().findViewById(R.id.call_phone);
        loginTV = (TextView) getView().findViewById(R.id.login);

        loginTV.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            // Started from the activity, so the login result arrives in the
            // activity's onActivityResult, not this fragment's.
            getActivity().startActivityForResult(intent, LoginActivity.REQUEST_CODE);
        });

        // Sets the initial login link and user label before any login event arrives.
        checkLogin();

        langTV = (TextView) getView().findViewById(R.id.langChage);
        langTV.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), LanguageActivity.class);
            getActivity().startActivityForResult(intent, LanguageActivity.REQUEST_CODE);
        });
    }

    private void initData() {
         leftCategoryAdapter = new LeftCategoryAdapter();
        leftListView.setAdapter(leftCategoryAdapter);
         rightDetailAdapter = new RightDetailAdapter();
        rightListView.setAdapter(rightDetailAdapter);
        // A null indicator hides the expand arrow, and returning true from the group click
        // consumes it, so the one group can never be collapsed by tapping its header.
        rightListView.setGroupIndicator(null);
        rightListView.setOnGroupClickListener((parent, v, groupPosition, id) -> true);

        requestProductCategory();
    }

    private void requestProductCategory() {
        showLocalProduct();
    }

    private void showLocalProduct() {
        // Local parsing runs off the main thread; adapter and view updates are posted back because
        // they may only be touched on the UI thread. The activity is taken here, as getContext and
        // getActivity give null once the user has left and the fragment is detached.
        FragmentActivity activity = getActivity();
        ThreadPool.execute(() -> {

                sourceList = LocalDataParser.getLocalProductList(activity);
                ProductLocalParser.readAllProductInfo(activity);
                // Both adapters get the same list reference; expandAll must follow setDataList
                // because it counts groups from the new data, and with an empty list it expands
                // nothing.
                activity.runOnUiThread(() -> {
                    leftCategoryAdapter.setDataList(sourceList);
                    leftCategoryAdapter.notifyDataSetChanged();
                    rightDetailAdapter.setDataList(sourceList);
                    rightDetailAdapter.expandAll(rightListView);
                    rightDetailAdapter.notifyDataSetChanged();
                });
        });
    }

    private void bindListener() {
        // Leaves the detail overlay with the same four steps as the detail branch of
        // onBackPressed; keep the two in step.
        back.setOnClickListener(v -> {
            back.setVisibility(View.GONE);
            langTV.setVisibility(View.VISIBLE);
            productDetailView.dismiss();
            title.setText(getString(R.string.tab_product));
        });
        leftListView.setOnItemClickListener(this);
        rightListView.setOnScrollListener(this);

        rightDetailAdapter.setOnProductItemClickListener(this::showProductDetail);

        search_layout.setOnClickListener(v -> {
            // Opens search only when it is fully gone, passing the current sourceList reference.
            if (productSearchView.getVisibility() == View.GONE) {
                productSearchView.show(sourceList);
            }
        });

        makeACall.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), ContactActivity.class);
            getActivity().startActivity(intent);
        });
    }

    private void showProductDetail(CategoryThreeModel child) {
        // Taps while a detail is already visible are ignored; otherwise the language button is
        // swapped for the back button and the title becomes the product's parent category name.
        if (productDetailView.getVisibility() == View.GONE) {
            back.setVisibility(View.VISIBLE);
            langTV.setVisibility(View.GONE);
            productDetailView.show(child);
            title.setText(child.parent.name);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectLeftTab(position);
    }

    private void selectLeftTab(int position) {
        // setSelect already notifies when the index changes, so the extra notify only adds a
        // redraw when it doesn't. setSelectedChild(0, 0, true) targets the first child of group 0,
        // the only group, so the right pane starts at the top of the new category.
        rightDetailAdapter.setSelect(position);
        rightDetailAdapter.notifyDataSetChanged();
        rightListView.setSelectedChild(0, 0, true);

        leftCategoryAdapter.setSelect(position);
        leftCategoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    /**
     * Returns the live list, or null before the background load completes.
     */
    public List<CategoryModel> getSourceList() {
        return sourceList;
    }

    private void refreshUserStatus () {
        // Visibility depends on the full user name being non-empty, but the label shows the short
        // name.
        TextView tv = (TextView) getView().findViewById(R.id.user_status);
        if (TextUtils.isEmpty(SunUserCenter.getUserName())) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(SunUserCenter.getShortName());
        }
    }

    /**
     * Returns true when an overlay consumed the press (search before detail), false to let the
     * caller handle it.
     */
    public boolean onBackPressed() {
        if (productSearchView.getVisibility() == View.VISIBLE) {
            productSearchView.finish();
            return true;
        }
        if (productDetailView.getVisibility() == View.VISIBLE) {
            back.setVisibility(View.GONE);
            langTV.setVisibility(View.VISIBLE);
            productDetailView.dismiss();
            title.setText(getString(R.string.tab_product));
            return true;
        }
        return false;
    }
}
