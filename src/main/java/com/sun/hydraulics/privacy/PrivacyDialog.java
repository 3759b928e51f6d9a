/*
 * Shows a one-time consent dialog and reports the choice through IPrivacyAgreeListener. The dialog
 * is skipped, with true reported at once, if a value is already stored under first_show_privacy or
 * the language is English. Otherwise a non-cancelable dialog shows two red, clickable titles that
 * open SunWebH5Activity with the agreement or privacy URL. Agree reports true and stores a version
 * name; disagree reports false and stores nothing, so the dialog returns on the next call.
 */
package com.sun.hydraulics.privacy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quavatra.base.util.RhythmUtil;
import com.sun.hydraulics.R;
import com.sun.hydraulics.base.SunWebH5Activity;
import com.sun.hydraulics.http.InterfaceManager;
import com.sun.hydraulics.tool.LanguageManager;

public class PrivacyDialog {

    public static void showPrivacyDialog(final Activity activity, final IPrivacyAgreeListener listener ) {
        String versionName = RhythmUtil.getValue("first_show_privacy");
        // Any non-empty stored value counts as prior consent; the stored version is never compared
        // with the current one.
        if (!TextUtils.isEmpty(versionName)) {
            listener.onClick(true);
            return;
        }

        if (LanguageManager.isEnglish()) {
            // 英文不显示
            listener.onClick(true);
            return;
        }

        Dialog dialog = new Dialog(activity);
        // setCancelable(false) leaves the two buttons as the only way to close the dialog.
        dialog.show();
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_privacy, null);
        TextView contentTV = view.findViewById(R.id.content);

        dialog.setContentView(view);
        dialog.setCancelable(false);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        String content = "感谢您的使用，我们非常注重您的隐私和个人信息保护。在您使用应用前，请先阅读《用户使用协议》 及 《隐私政策》，您同意并接受全部条款后开始使用我们的服务。";
        builder.append(content);

        // 协议
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(activity, SunWebH5Activity.class);
                intent.putExtra("url", InterfaceManager.URL_AGREEMENT);
                activity.startActivity(intent);
            }
        }, content.indexOf('《'), content.indexOf('》') + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The first range runs from the first 《 through the first 》; the +1 is needed because
        // setSpan's end index is exclusive, and the click span and color span share this range.
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5151")), content.indexOf('《'), content.indexOf('》') + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The second range starts at the first 《 found from the first 》 onward and ends after the
        // next 》, so inserting another bracket pair earlier in the text shifts both ranges.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(activity, SunWebH5Activity.class);
                intent.putExtra("url", InterfaceManager.URL_PRIVACY);
                activity.startActivity(intent);
            }
        }, content.indexOf('《',  content.indexOf('》')), content.indexOf('》', content.indexOf('》') + 1) + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF5151")), content.indexOf('《',  content.indexOf('》')), content.indexOf('》', content.indexOf('》') + 1) + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        contentTV.setText(builder);
        // LinkMovementMethod is what lets the TextView deliver taps to the ClickableSpans.
        contentTV.setMovementMethod(LinkMovementMethod.getInstance());

        TextView disagree = view.findViewById(R.id.disagree);
        TextView agree = view.findViewById(R.id.agree);

        disagree.setOnClickListener((v) -> {
            listener.onClick(false);
            dialog.dismiss();
        });

        agree.setOnClickListener((v) -> {
            listener.onClick(true);

            // 获取当前版本名
            try {
                // The current version name marks consent; if the package lookup fails, the fixed
                // string 1.0.0 is stored instead, which still counts as agreed.
                RhythmUtil.saveValue("first_show_privacy", activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                RhythmUtil.saveValue("first_show_privacy", "1.0.0");
                e.printStackTrace();
            }
            dialog.dismiss();
        });
    }

    /** 隐私协议同意结果回调 */
    public interface IPrivacyAgreeListener{
        void onClick(boolean isAgree);
    }


}
