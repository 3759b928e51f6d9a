/*
 * Runs the registration screen: email, password, confirm password and a country chosen from a
 * picker. initData fills two parallel static lists of country names from a JSON asset, or falls
 * back to three built-in entries. popCountryPicker lazily builds one SinglePicker over one of
 * those lists. A shared text watcher, plus the pick callback, keeps the register button enabled
 * only when all four inputs hold text. On submit, onClick checks the inputs in a fixed order, then
 * calls LoginServer.register with a country string joined from both lists at the picked index. On
 * success it saves the user and returns RESULT_OK.
 */
package com.sun.hydraulics.module.setting.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.addapp.pickers.listeners.OnItemPickListener;
import cn.addapp.pickers.picker.SinglePicker;

import com.quavatra.base.util.ToastTool;
import com.sun.hydraulics.R;
import com.sun.hydraulics.base.BaseActivity;
import com.sun.hydraulics.module.setting.activity.LanguageActivity;
import com.sun.hydraulics.module.setting.network.LoginServer;
import com.sun.hydraulics.module.user.SunUserCenter;
import com.sun.hydraulics.tool.LanguageManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, OnItemPickListener {

    public static final int REQUEST_CODE = 10003;

    private TextView registerBtn;
    private TextView tvErrorEmail, tvErrorPswd, tvErrorConfirm, tvErrorLocation;
    private EditText edit_email, edit_password, edit_confirm_password;
    private LinearLayout layout_email, layout_password, layout_password_confirm, layout_location;
    private TextView tv_location;
    private ImageView imgShowPassword;

    /**
     * Parallel lists, where index i in both names the same country: each JSON key goes to
     * addressEn and its value to addressCn. They are static, so they are shared by every instance
     * and are cleared at the start of initData before refilling.
     */
    private static ArrayList<String> addressEn = new ArrayList<>();
    private static ArrayList<String> addressCn = new ArrayList<>();

    private SinglePicker picker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
        initData();
        bindListener();
    }

    private void initView() {
        layout_email = (LinearLayout) findViewById(R.id.layout_email);
        layout_password = (LinearLayout) findViewById(R.id.layout_password);
        layout_password_confirm = (LinearLayout) findViewById(R.id.layout_password_confirm);
        layout_location = (LinearLayout) findViewById(R.id.layout_location);
        edit_email = (EditText) findViewById(R.id.edit_email);
        edit_password = (EditText) findViewById(R.id.edit_password);
        imgShowPassword = findViewById(R.id.img_show_password);
        edit_confirm_password = (EditText) findViewById(R.id.edit_password_confirm);
        tv_location = (TextView) findViewById(R.id.tv_location);
        registerBtn = (TextView) findViewById(R.id.registerBtn);
        tvErrorEmail = (TextView) findViewById(R.id.tv_email_error);
        tvErrorPswd = (TextView) findViewById(R.id.tv_pswd_error);
        tvErrorConfirm = (TextView) findViewById(R.id.tv_confirm_error);
        tvErrorLocation = (TextView) findViewById(R.id.tv_location_error);
    }

    private void initData() {
        try {
            addressEn.clear();
            addressCn.clear();
            // The asset is chosen with LanguageManager.isEnglish, while the picker and label pick
            // their list with LanguageActivity.isEnglish.
            String fileName = LanguageManager.isEnglish() ? "country_en.txt" : "country.txt";
            // 打开文件
            InputStream is = getAssets().open(fileName);
            // 获取文件的字节数
            int lenght = is.available(); //获取文件的字节数
            // 创建byte数组
            byte[] buffer = new byte[lenght];
            // 将文件中的数据读到byte数组中
            is.read(buffer);
            is.close();
            // The whole asset is read in one read call, sized by available(), and decoded with the
            // platform default charset.
            String json = new String(buffer);

            // Keys are added in the order JSONObject.keys returns them, and that order becomes the
            // picker order.
            JSONObject addressObj = new JSONObject(json);
            Iterator<String> iterator = addressObj.keys();
            while (iterator.hasNext()) {
                String addressE = iterator.next();
                addressEn.add(addressE);
                String addressC = addressObj.getString(addressE);
                addressCn.add(addressC);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //默认填充
        if (addressCn.size() == 0) {
            addressCn.add("中国");
            addressCn.add("美国");
            addressCn.add("其他");
            addressEn.add("China");
            addressEn.add("United States");
            addressEn.add("Other");
        }
    }

    private void bindListener() {
        layout_location.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        imgShowPassword.setOnClickListener(this);
        edit_email.addTextChangedListener(editWatcher);
        edit_password.addTextChangedListener(editWatcher);
        edit_confirm_password.addTextChangedListener(editWatcher);
    }

    private TextWatcher editWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            checkRegisterContent();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void checkRegisterContent() {
        // The location label is only filled by onItemPicked, which also calls this method, so a
        // picked country can enable the button without any typing.
        if (TextUtils.isEmpty(edit_email.getText().toString().trim())
                || TextUtils.isEmpty(edit_password.getText().toString().trim())
                || TextUtils.isEmpty(edit_confirm_password.getText().toString().trim())
                || TextUtils.isEmpty(tv_location.getText().toString().trim())) {
            registerBtn.setEnabled(false);
            registerBtn.setBackgroundResource(R.drawable.bg_corner_10dp_gray);
        } else {
            registerBtn.setEnabled(true);
            registerBtn.setBackgroundResource(R.drawable.bg_title_color_corner_10dp);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == layout_location) {
            popCountryPicker();
        } else if (v == registerBtn) {
            tvErrorEmail.setText("");
            tvErrorPswd.setText("");
            tvErrorConfirm.setText("");
            tvErrorLocation.setText("");
            String email = edit_email.getText().toString().trim();
            // Passwords are not trimmed, unlike the email, so leading or trailing spaces become
            // part of the password sent to the server.
            String pswd = edit_password.getText().toString();
            String confirmPswd = edit_confirm_password.getText().toString();
            String location = tv_location.getText().toString();
            // Checks run in the order email, password length (at least 8), confirmation present,
            // location, then match; only the first failure is reported.
            if (TextUtils.isEmpty(email)) {
                tvErrorEmail.setText(getString(R.string.login_input_email));
                return;
            }
            if (TextUtils.isEmpty(pswd) || pswd.length() < 8) {
                tvErrorPswd.setText(getString(R.string.invalid_password));
                return;
            }
            if (TextUtils.isEmpty(confirmPswd)) {
                tvErrorConfirm.setText(getString(R.string.modify_pw_confirm_pw));
                return;
            }
            if (TextUtils.isEmpty(location)) {
                tvErrorLocation.setText(getString(R.string.register_choose_country));
                return;
            }
            if (!pswd.equals(confirmPswd)) {
                tvErrorConfirm.setText(getString(R.string.register_password_not_match));
                return;
            }
            showProgressDialog("");

            // Both the password and its confirmation are sent, with the country string from
            // getCountry.
            LoginServer.register(email, pswd, confirmPswd, getCountry(), resp -> {
                closeProgressDialog();
                if (resp == null)
                    return;
                if (resp.data != null && resp.data.status == 1) {
                    //保存用户一些信息
                    SunUserCenter.saveUserStatus(resp.data.data);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastTool.showToast(resp.msg);
                }
            });
        } else if (v == imgShowPassword) {//显示密码
            // Both password fields switch together, but only edit_password carries the state tag.
            // A null tag on the first tap leads to the hide branch.
            if (edit_password.getTag() != null && edit_password.getTag().equals("invisible")) {
                //当前是隐藏密码,显示密码
                edit_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                edit_password.setSelection(edit_password.getText().length());
                edit_confirm_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                edit_confirm_password.setSelection(edit_confirm_password.getText().length());

                edit_password.setTag("visible");
                imgShowPassword.setImageResource(R.drawable.icon_login_password_invisible);
            } else {
                //当前是显示密码,隐藏密码
                edit_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                edit_password.setSelection(edit_password.getText().length());
                edit_confirm_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                edit_confirm_password.setSelection(edit_confirm_password.getText().length());

                edit_password.setTag("invisible");
                imgShowPassword.setImageResource(R.drawable.icon_login_password_visible);
            }
        }
    }

    private String getCountry() {
        // Joins the two lists at the picker's selected index. For example, index 0 of the fallback
        // list gives "中国_China".
        return addressCn.get(picker.getSelectedIndex()) + "_" + addressEn.get(picker.getSelectedIndex());
    }

    /**
     * 弹出国家地区
     */
    private void popCountryPicker() {
        // The picker is built once and reused, so its list language is fixed at the first tap;
        // later calls only show it again.
        if (picker == null) {
            if (LanguageActivity.isEnglish()) {
                picker = new SinglePicker(this, addressEn);
            } else {
                picker = new SinglePicker(this, addressCn);
            }
            picker.setSelectedTextColor(getResources().getColor(R.color.title_bg_color));
            picker.setLineColor(0xffdcdcdc);
            picker.setItemWidth(200);
            picker.setCanLoop(false);
            picker.setOnItemPickListener(this);
        }
        picker.show();
    }

    @Override
    public void onItemPicked(int index, Object item) {
        if (LanguageActivity.isEnglish()) {
            // The label takes the name from the same list the picker was built from, indexed by
            // the picker's selection rather than the index argument.
            tv_location.setText(addressEn.get(picker.getSelectedIndex()));
        } else {
            tv_location.setText(addressCn.get(picker.getSelectedIndex()));
        }
        checkRegisterContent();
    }
}
