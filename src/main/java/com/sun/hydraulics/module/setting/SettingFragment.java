/*
 * Runs the settings screen: once its view exists it looks up the rows, fills the company logo and
 * summary from the shared introduction request, and shows the update row's badge when the data-bag
 * title needs an update. It then routes every row's click to one handler. Login state decides
 * which rows show, through refreshUserStatus, which reads SunUserCenter; it runs at start and
 * after each logout or cancellation. Screens that return a result are started from the host
 * activity, so their results reach that activity and not this fragment. The three setup steps must
 * run in order, because the later two use the fields initView sets.
 */
package com.sun.hydraulics.module.setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quavatra.base.util.RhythmUtil;
import com.quavatra.base.util.SelectorHelp;
import com.sun.hydraulics.AppContext;
import com.sun.hydraulics.R;
import com.sun.hydraulics.base.BaseActivity;
import com.sun.hydraulics.http.InterfaceManager;
import com.sun.hydraulics.module.setting.activity.ContactActivity;
import com.sun.hydraulics.module.setting.activity.FeedbackActivity;
import com.sun.hydraulics.module.setting.activity.IntroductionActivity;
import com.sun.hydraulics.module.setting.activity.LanguageActivity;
import com.sun.hydraulics.module.setting.activity.ModifyPWActivity;
import com.sun.hydraulics.module.setting.activity.UpdateActivity;
import com.sun.hydraulics.module.setting.login.LoginActivity;
import com.sun.hydraulics.module.setting.model.CompanyInfoModel;
import com.sun.hydraulics.module.setting.network.DatabagServer;
import com.sun.hydraulics.module.setting.network.LoginServer;
import com.sun.hydraulics.module.user.SunUserCenter;
import com.sun.hydraulics.privacy.activity.AboutActivity;
import com.sun.hydraulics.tool.LanguageManager;

/**
 * 设置
 */
public class SettingFragment extends Fragment implements View.OnClickListener {

    /**
     * user_status shows the short user name only while logged in. loginBtn's text switches between
     * login and logout, but what a click does depends on SunUserCenter.isLogin() and not on that
     * text.
     */
    private TextView user_status, loginBtn;
    private ImageView companyLogoIV;
    private TextView companySynopsisTV;
    private LinearLayout layoutIntroduction, layoutUpdate, layoutLanguage, layoutPassword, layoutContact, layoutBuy,
            layoutFeedback, layoutCancellationAccount, layoutAgreement;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.layout_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // getView() is only non-null from this callback on, and every init step below calls it. So
        // this setup cannot move into onCreateView.
        super.onViewCreated(view, savedInstanceState);
        BaseActivity.setColor(getActivity(), getView());
        initView();
        initData();
        bindListener();
    }

    private void initView() {
        // All lookups go through getView(), so this must run after the view is created and before
        // initData and bindListener dereference these fields.
        companyLogoIV = (ImageView) getView().findViewById(R.id.company_logo);
        companySynopsisTV = (TextView) getView().findViewById(R.id.company_synopsis);
        user_status = (TextView) getView().findViewById(R.id.user_status);
        layoutIntroduction = (LinearLayout) getView().findViewById(R.id.layoutIntroduction);
        layoutUpdate = (LinearLayout) getView().findViewById(R.id.layoutUpdate);
        layoutLanguage = (LinearLayout) getView().findViewById(R.id.layoutLanguage);
        layoutPassword = (LinearLayout) getView().findViewById(R.id.layoutPassword);
        layoutContact = (LinearLayout) getView().findViewById(R.id.layoutContact);
        layoutBuy = (LinearLayout) getView().findViewById(R.id.layoutBuy);
        layoutFeedback = (LinearLayout) getView().findViewById(R.id.layoutFeedback);
        layoutCancellationAccount = (LinearLayout) getView().findViewById(R.id.layoutCancellationAccount);
        loginBtn = (TextView) getView().findViewById(R.id.loginBtn);
        // Each clickable row gets its own SelectorHelp.newSeletor background built from the same
        // two colors. layoutAgreement is not given one.
        layoutIntroduction.setBackground(SelectorHelp.newSeletor(Color.TRANSPARENT, 0xffe0e0e0));
        layoutUpdate.setBackground(SelectorHelp.newSeletor(Color.TRANSPARENT, 0xffe0e0e0));
        layoutLanguage.setBackground(SelectorHelp.newSeletor(Color.TRANSPARENT, 0xffe0e0e0));
        layoutPassword.setBackground(SelectorHelp.newSeletor(Color.TRANSPARENT, 0xffe0e0e0));
        layoutContact.setBackground(SelectorHelp.newSeletor(Color.TRANSPARENT, 0xffe0e0e0));
        layoutBuy.setBackground(SelectorHelp.newSeletor(Color.TRANSPARENT, 0xffe0e0e0));
        layoutFeedback.setBackground(SelectorHelp.newSeletor(Color.TRANSPARENT, 0xffe0e0e0));
        layoutCancellationAccount.setBackground(SelectorHelp.newSeletor(Color.TRANSPARENT, 0xffe0e0e0));
        layoutAgreement = (LinearLayout) getView().findViewById(R.id.layoutAgreement);
        // The agreement row and its divider are made visible only for a non-English language. In
        // English they keep whatever visibility the layout gives them.
        if (!LanguageManager.isEnglish()) {
            layoutAgreement.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.divider_agreement).setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        // The rows are first set from the current login state, before either network result can
        // arrive.
        refreshUserStatus();
        // The listener is called on a worker thread with a null argument. The data is read from
        // the static CompanyInfoModel fields that reqIntroductionInfo fills just before calling
        // it. A fragment no longer attached to its activity shows nothing.
        IntroductionActivity.reqIntroductionInfo(data -> {
            AppContext.runOnUiThread(() -> {
                if (getActivity() == null) return;
                if (!TextUtils.isEmpty(CompanyInfoModel.logo)) {
                    Glide.with(getActivity()).load(CompanyInfoModel.logo).into(companyLogoIV);
                }
                if (!TextUtils.isEmpty(CompanyInfoModel.desc)) {
                    companySynopsisTV.setText(Html.fromHtml(CompanyInfoModel.desc).toString());
                }
            });
        });

        // Only the new_data badge inside the update row changes. A null model leaves the badge as
        // the layout or an earlier call left it.
        DatabagServer.getDatabagInfo(model -> {
            if (model != null) {
                if (UpdateActivity.needUpdate(model.title)) {
                    layoutUpdate.findViewById(R.id.new_data).setVisibility(View.VISIBLE);
                } else {
                    layoutUpdate.findViewById(R.id.new_data).setVisibility(View.GONE);
                }
            }
        });
    }

    private void bindListener() {
        // Every listener is this fragment, and onClick tells rows apart by comparing view
        // references.
        loginBtn.setOnClickListener(this);
        layoutIntroduction.setOnClickListener(this);
        layoutUpdate.setOnClickListener(this);
        layoutLanguage.setOnClickListener(this);
        layoutPassword.setOnClickListener(this);
        layoutContact.setOnClickListener(this);
        layoutBuy.setOnClickListener(this);
        layoutFeedback.setOnClickListener(this);
        layoutCancellationAccount.setOnClickListener(this);
        layoutAgreement.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Account cancellation asks the server to close the account (the call needs the user id,
        // so it comes first), then logs out locally. refreshUserStatus reads
        // SunUserCenter.getUserName(), so it must come after logout for the rows to switch to the
        // logged-out layout.
        if (v == layoutCancellationAccount) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(getString(R.string.cancellation_account_hint));
            // The server call, the local logout and the refresh run only when the user confirms.
            // The negative button just dismisses the dialog.
            builder.setPositiveButton(R.string.confirm, (dialog, which) -> {
                LoginServer.cancellationAccount();
                SunUserCenter.logout();
                refreshUserStatus();
            });
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
            builder.show();
        } else if (v == loginBtn) {
            // When logged in, the button confirms a logout. Otherwise it opens the login screen.
            if (SunUserCenter.isLogin()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(getString(R.string.logout_hint));
                builder.setPositiveButton(R.string.confirm, (dialog, which) -> {
                    SunUserCenter.logout();
                    refreshUserStatus();
                });
                builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
                builder.show();
            } else {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                // This is started from the host activity, not the fragment, so its request code
                // is delivered to the activity's onActivityResult.
                getActivity().startActivityForResult(intent, LoginActivity.REQUEST_CODE);
            }
        } else if (v == layoutIntroduction) {
            toActivity(IntroductionActivity.class);
        } else if (v == layoutUpdate) {
            toActivityForResult(UpdateActivity.class, UpdateActivity.REQUEST_CODE);
        } else if (v == layoutLanguage) {
            // The language and update screens go through toActivityForResult, so the host activity
            // gets their results.
            toActivityForResult(LanguageActivity.class, LanguageActivity.REQUEST_CODE);
        } else if (v == layoutPassword) {
            Intent intent = new Intent(getActivity(), ModifyPWActivity.class);
            // As with login, the result goes to the host activity.
            getActivity().startActivityForResult(intent, ModifyPWActivity.REQUEST_CODE);
        } else if (v == layoutContact) {
            toActivity(ContactActivity.class);
        } else if (v == layoutBuy) {
            // The where-to-buy address is opened with an ACTION_VIEW intent, so whichever app
            // handles that link shows it.
            Uri uri = Uri.parse(InterfaceManager.whereToBuyUrl);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } else if (v == layoutFeedback) {
            toActivity(FeedbackActivity.class);
        } else if (v == layoutAgreement) {
            toActivity(AboutActivity.class);
        }
    }

    /**
     * Starts the screen from the host activity with no request code, for rows that expect no
     * result.
     */
    private void toActivity(Class clz) {
        Intent intent = new Intent(getActivity(), clz);
        getActivity().startActivity(intent);
    }

    /**
     * Results for these request codes (update, language) reach the host activity, not
     * this fragment.
     */
    private void toActivityForResult(Class clz, int requestCode) {
        Intent intent = new Intent(getActivity(), clz);
        getActivity().startActivityForResult(intent, requestCode);
    }

    /**
     * The user counts as logged out when SunUserCenter.getUserName() is null or empty, since
     * TextUtils.isEmpty treats both alike. Logged out hides the name, password, cancellation and
     * feedback rows and the password divider, and shows the title. Logged in does the reverse, but
     * the password row is only ever made visible, never hidden, in that branch. For example, when
     * starting logged out with a loginType of "1", the password row stays GONE while its divider
     * becomes visible.
     */
    public void refreshUserStatus() {
        if (TextUtils.isEmpty(SunUserCenter.getUserName())) {
            user_status.setVisibility(View.GONE);
            loginBtn.setText(getResources().getString(R.string.login));
            layoutCancellationAccount.setVisibility(View.GONE);
            layoutPassword.setVisibility(View.GONE);
            layoutFeedback.setVisibility(View.GONE);
            getView().findViewById(R.id.password_divider).setVisibility(View.GONE);
            getView().findViewById(R.id.title).setVisibility(View.VISIBLE);
        } else {
            user_status.setVisibility(View.VISIBLE);
            user_status.setText(SunUserCenter.getShortName());
            loginBtn.setText(getResources().getString(R.string.logout));
            // Putting the constant first keeps a missing loginType value from throwing.
            if ("0".equals(RhythmUtil.getValue("loginType"))) {
                layoutPassword.setVisibility(View.VISIBLE);
            }
            layoutCancellationAccount.setVisibility(View.VISIBLE);
            layoutFeedback.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.password_divider).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.title).setVisibility(View.GONE);
        }
    }
}
