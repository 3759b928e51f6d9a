/*
 * Collects feedback text and at least one picture, then uploads the first picture and sends the
 * text with the returned image URL for the current user. Pictures arrive as a picker result in
 * onActivityResult, are stored in the static selectList, and are given to PicSelectAdapter. An
 * ItemTouchHelper works on the adapter's list. Submitting shows a progress dialog, and the file
 * size check, upload and send run from a ThreadPool task with nested server callbacks.
 */
package com.sun.hydraulics.module.setting.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dmcbig.mediapicker.entity.Media;
import com.quavatra.base.util.ThreadPool;
import com.quavatra.base.util.ToastTool;
import com.sun.hydraulics.R;
import com.sun.hydraulics.base.BaseActivity;
import com.sun.hydraulics.module.setting.activity.adapter.PicSelectAdapter;
import com.sun.hydraulics.module.setting.network.FeedbackServer;
import com.sun.hydraulics.module.user.SunUserCenter;
import com.sun.hydraulics.tool.ItemDragCallback;
import com.sun.hydraulics.tool.WriteDiaryPicHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * 意见反馈界面
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private EditText editText;
    private TextView text_num, submit;
    private RecyclerView picRecyclerView;
    private PicSelectAdapter picAdapter;
    /**
     * The field is static, so it is shared by all instances and outlives this activity. Each
     * non-empty picker result replaces it.
     */
    public static ArrayList<Media> selectList = new ArrayList<>();
    /**
     * onActivityResult only handles results that carry this request code.
     */
    public static final int IMG_REQUEST_CODE_CHOOSE = 10001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
        initData();
        bindListener();
    }

    private void initView() {
        editText = (EditText) findViewById(R.id.edit);
        text_num = (TextView) findViewById(R.id.text_num);
        submit = (TextView) findViewById(R.id.submit);
        picRecyclerView = (RecyclerView) findViewById(R.id.pic_recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // The chosen pictures are laid out in one horizontal row.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        picRecyclerView.setLayoutManager(linearLayoutManager);
        picAdapter = new PicSelectAdapter(picRecyclerView);
        picRecyclerView.setAdapter(picAdapter);
    }

    private void initData() {
        // The callback gets the adapter's own list, so any change it makes affects the list that
        // submit reads its first picture from.
        ItemDragCallback callback = new ItemDragCallback(picAdapter, picAdapter.getList());
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(picRecyclerView);
    }

    private void bindListener() {
        submit.setOnClickListener(this);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the current length over a fixed 200, for example "37/200"
                // after 37 characters.
                text_num.setText(editText.getText().length() + "/200");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == submit) {
            // The text is trimmed, so text that is only whitespace counts as empty and is
            // rejected.
            String textContent = editText.getText().toString().trim();
            if (TextUtils.isEmpty(textContent)) {
                ToastTool.showToast(getString(R.string.no_feedback_content));
                return;
            }
            // At least one picture is required, though only the first one in the adapter's list is
            // uploaded.
            if (picAdapter.getList().size() == 0) {
                ToastTool.showToast(getString(R.string.no_feedback_pic));
                return;
            }
            showProgressDialog("");
            ThreadPool.execute(() -> {

                // 图片超过2M先压缩，压缩后仍超过2M就不上传
                String picPath = picAdapter.getList().get(0).path;
                // The limit is 1024 * 1024 * 2 = 2,097,152 bytes. A larger file is recompressed at
                // quality 50, and its size is checked again at the new path.
                if (new File(picPath).length() > 1024 * 1024 * 2) {
                    picPath = WriteDiaryPicHelper.compressBitmap(BitmapFactory.decodeFile(picPath), 50);
                    if (new File(picPath).length() > 1024 * 1024 * 2) {
                        // The dialog is closed before returning, so it does not stay up after an
                        // oversized picture is refused.
                        closeProgressDialog();
                        ToastTool.showToast("文件过大,请压缩后再试");
                        return;
                    }
                }
                FeedbackServer.uploadFile(new File(picPath), imgUrl -> {
                    // The dialog closes as soon as the upload answers. An empty or null image URL
                    // ends the submit with an "error" toast, and the feedback is not sent.
                    closeProgressDialog();
                    if (TextUtils.isEmpty(imgUrl)) {
                        ToastTool.showToast("error");
                    } else {
                        FeedbackServer.sendFeedBack(SunUserCenter.getUserId(), textContent, imgUrl, message -> {
                            ToastTool.showToast(message);
                            // The screen closes only when the reply equals the success string. A
                            // null or any other message is just shown, and the user can submit
                            // again.
                            if (message != null && message.equals(getString(R.string.feedback_success))) {
                                finish();
                            }
                        });
                    }
                });
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FeedbackActivity.IMG_REQUEST_CODE_CHOOSE) {
            // A missing intent or an empty selection leaves the previous pictures shown and
            // selectList unchanged.
            if (data == null) return;
            selectList = data.getParcelableArrayListExtra("select_result");
            if (selectList == null || selectList.size() == 0) return;
            // The picture list is shown only once a non-empty selection arrives.
            picRecyclerView.setVisibility(View.VISIBLE);
            picAdapter.setList(selectList);
            picAdapter.notifyDataSetChanged();
        }
    }
}
