/*
 * Hosts two child tabs, topics with tag "0" and favorites with tag "1", in the tech_contain
 * container, and switches between them with hide and show transactions when a header is tapped.
 * onClick stores the new showType, recolors the headers and passes the previous type to
 * showFragment so that tab can be hidden. The fragment also shows a login prompt and the user's
 * short name from SunUserCenter, updating both on login and logout messages. It opens the login
 * and language screens for a result.
 */
package com.sun.hydraulics.module.technology;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.hydraulics.R;
import com.sun.hydraulics.base.BaseActivity;
import com.sun.hydraulics.module.MsgModel.MessageModel;
import com.sun.hydraulics.module.setting.activity.LanguageActivity;
import com.sun.hydraulics.module.setting.login.LoginActivity;
import com.sun.hydraulics.module.user.SunUserCenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TechnologyFragment extends Fragment implements View.OnClickListener {
    private TechTopicsFragment techTopicsFragment;
    private MyFavoriteFragment myFavoriteFragment;
    /**
     * 0 shows topics and any other value shows favorites; as a string, the value is also the child
     * fragment's tag.
     */
    private int showType = 0;

    private TextView techTopicsTV;
    private TextView myFavoTV;
    private View techTopicsHintView, myFavoHintView;
    private TextView loginTV;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_technology, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BaseActivity.setColor(getActivity(), getView());
        initViews();
        // Tabs restored from saved state are taken up again, so neither is added twice. The
        // favorites tab, if restored, is hidden and the topics tab is shown or added.
        techTopicsFragment = (TechTopicsFragment) getChildFragmentManager().findFragmentByTag("0");
        myFavoriteFragment = (MyFavoriteFragment) getChildFragmentManager().findFragmentByTag("1");
        showFragment(1);

        // Guarded because EventBus rejects a second registration of the same subscriber.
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
    public void onReceiveMsg(MessageModel msg) {
        // Login and logout both rerun checkLogin, which also updates the user label.
        if (msg.msgType == MessageModel.MSG_LOG_OUT || msg.msgType == MessageModel.MSG_LOG_IN) {
            checkLogin();
        }
    }

    /**
     * The login prompt shows only while logged out; the user label is refreshed afterwards.
     */
    private void checkLogin() {
        if (SunUserCenter.isLogin()) {
            loginTV.setVisibility(View.GONE);
        } else {
            loginTV.setVisibility(View.VISIBLE);
        }

        refreshUserStatus();
    }

    private void initViews() {
        View mainView = getView();
        if (mainView == null) {
            return;
        }

        techTopicsTV = (TextView) mainView.findViewById(R.id.tech_topics_tab_tv);
        techTopicsTV.setOnClickListener(this);
        techTopicsHintView = mainView.findViewById(R.id.tech_topics_tab_hint_view);

        myFavoTV = (TextView) mainView.findViewById(R.id.my_favorites_tab_tv);
        myFavoTV.setOnClickListener(this);
        myFavoHintView = mainView.findViewById(R.id.my_favorites_tab_hint_view);

        loginTV = getView().findViewById(R.id.login);
        loginTV.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            // Started from the host activity, so the login result arrives in the activity's
            // onActivityResult, not in this fragment's.
            getActivity().startActivityForResult(intent, LoginActivity.REQUEST_CODE);
        });

        // Runs after loginTV is found, since checkLogin uses it.
        checkLogin();

        View langChage = getView().findViewById(R.id.langChage);
        langChage.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), LanguageActivity.class);
            getActivity().startActivityForResult(intent, LanguageActivity.REQUEST_CODE);
        });
    }

    private void showFragment(int lastShowType) {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The previous tab is hidden in its own transaction, committed before the show or add
        // below.
        Fragment lastFragment = manager.findFragmentByTag(lastShowType + "");
        if (lastFragment != null) {
            manager.beginTransaction().hide(lastFragment).commit();
        }

        // A tab is created and added on its first show; later switches only show it, so its loaded
        // list survives.
        if (showType == 0) {
            if (techTopicsFragment == null) {
                techTopicsFragment = new TechTopicsFragment();
                transaction.add(R.id.tech_contain, techTopicsFragment, showType + "");
                transaction.commit();
            } else {
                transaction.show(techTopicsFragment).commit();
            }
        } else {
            if (myFavoriteFragment == null) {
                myFavoriteFragment = new MyFavoriteFragment();
                transaction.add(R.id.tech_contain, myFavoriteFragment, showType + "");
                transaction.commit();
            } else {
                transaction.show(myFavoriteFragment).commit();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each header's tag must be a numeric String naming its showType; a null or non-numeric
        // tag throws.
        String tag = (String) view.getTag();
        int newShowType = Integer.parseInt(tag);
        // Tapping the tab that is already shown does nothing.
        if (newShowType == showType) {
            return;
        }

        int lastShowType = showType;
        showType = newShowType;

        int paleyellow = Color.parseColor("#f15522");
        int gray = Color.parseColor("#231815");

        // The selected header gets paleyellow and a visible hint bar; the other gets gray and an
        // INVISIBLE bar that still keeps its space.
        techTopicsTV.setTextColor(showType == 0 ? paleyellow : gray);
        techTopicsHintView.setVisibility(showType == 0 ? View.VISIBLE : View.INVISIBLE);
        myFavoTV.setTextColor(showType == 0 ? gray : paleyellow);
        myFavoHintView.setVisibility(showType != 0 ? View.VISIBLE : View.INVISIBLE);
        showFragment(lastShowType);
    }

    private void refreshUserStatus() {
        View mainView = getView();
        TextView userTV = (TextView) mainView.findViewById(R.id.user_status);
        String userName = SunUserCenter.getUserName();
        // An empty user name hides the label; otherwise the label shows the short name, not the
        // full one.
        if (TextUtils.isEmpty(userName)) {
            userTV.setVisibility(View.GONE);
        } else {
            userTV.setVisibility(View.VISIBLE);
            userTV.setText(SunUserCenter.getShortName());
        }
    }
}
