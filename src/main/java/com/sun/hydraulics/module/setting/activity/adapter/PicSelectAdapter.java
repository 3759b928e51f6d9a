/*
 * Shows picked media as a grid of thumbnails followed by one extra "add" cell. Tapping the add
 * cell launches PickerActivity for a result the hosting Activity receives. Tapping a video opens a
 * fullscreen dialog with a JCVideoPlayer, while tapping an image opens a Transferee viewer bound
 * to the RecyclerView for its thumbnails. The delete icon removes an item from imgList, which the
 * adapter and every holder share, and getList exposes that same list to callers. Each holder
 * lazily creates and then reuses its own dialog, player and listener wiring.
 */
package com.sun.hydraulics.module.setting.activity.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.hitomi.tilibrary.style.index.NumberIndexIndicator;
import com.hitomi.tilibrary.style.progress.ProgressBarIndicator;
import com.hitomi.tilibrary.transfer.TransferConfig;
import com.hitomi.tilibrary.transfer.Transferee;
import com.quavatra.base.util.CommonData;
import com.quavatra.base.util.DisplayUtil;
import com.sun.hydraulics.R;
import com.sun.hydraulics.module.setting.activity.FeedbackActivity;
import com.sun.hydraulics.tool.VideoHelp;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PicSelectAdapter extends RecyclerView.Adapter {

    /**
     * The adapter owns this list; setList copies into it rather than keeping the caller's list.
     */
    private List<Media> imgList = new ArrayList<>();

    private Transferee transferee;
    private TransferConfig config;
    private RecyclerView recyclerView;

    /**
     * Kept so the image viewer can bind to the grid and locate each thumbnail's R.id.img view.
     */
    public PicSelectAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Replaces the contents but does not notify, so the caller must call a notify method
     * afterwards.
     */
    public void setList(List<Media> list) {
        imgList.clear();
        imgList.addAll(list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_pic_select, parent, false);
        return new PicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PicViewHolder picViewHolder = (PicViewHolder) holder;
        // The position just past the last item is the add cell, e.g. with 3 items positions 0 to 2
        // show media and position 3 shows the add button.
        if (position == imgList.size()) {
            picViewHolder.bindData(null);
        } else {
            picViewHolder.bindData(imgList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // The extra cell means an empty list still shows the add button.
        return imgList.size() + 1;
    }

    public List getPathList() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < imgList.size(); i++) {
            list.add("file://" + imgList.get(i).path);
        }
        return list;
    }

    /**
     * Returns the live list, so changes made by the caller or by the delete button are visible on
     * both sides.
     */
    public List<Media> getList() {
        return imgList;
    }

    /**
     * One holder serves as the delete click listener and as the show, key and dismiss listener of
     * its own video dialog.
     */
    private class PicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DialogInterface.OnShowListener, DialogInterface.OnKeyListener, DialogInterface.OnDismissListener {

        private JCVideoPlayerStandard jcVideoPlayerStandard;
        private Dialog dialog;

        public PicViewHolder(View itemView) {
            super(itemView);
        }

        public void bindData(final Media media) {
            //查找控件id
            ImageView imgView = (ImageView) itemView.findViewById(R.id.img);
            ImageView deleteView = (ImageView) itemView.findViewById(R.id.delete);
            ImageView addPicView = (ImageView) itemView.findViewById(R.id.add_pic);

            //控件宽高
            itemView.getLayoutParams().width = DisplayUtil.dip2px(90f);
            // Both dimensions are reset on every bind to fixed dp values converted by DisplayUtil,
            // overriding whatever size the layout declared.
            itemView.getLayoutParams().height = DisplayUtil.dip2px(80f);
            // A null media marks the add cell: the image and delete icon are hidden and only the
            // add button remains, routed to the shared content listener.
            if (media == null) {
                deleteView.setVisibility(View.GONE);
                imgView.setVisibility(View.GONE);
                addPicView.setVisibility(View.VISIBLE);
                addPicView.setOnClickListener(contentClickListener);
                imgView.setPadding(0, 0, 0, 0);

                return;
            }

            deleteView.setVisibility(View.VISIBLE);
            imgView.setVisibility(View.VISIBLE);
            addPicView.setVisibility(View.GONE);
            // A solid placeholder is set first so a recycled cell does not show its previous
            // picture while Glide loads.
            imgView.setImageDrawable(new ColorDrawable(0xfff0f0f0));

            Uri uri = Uri.parse("file://" + media.path);

            //如果是视频
            if (media.path.equals(VideoHelp.VIDEO_ABS_PATH)){
                Glide.with(itemView.getContext())
                        .load("file://" + media.path)
                        .into(imgView);
            }else {
                Glide.with(itemView.getContext())
                        .load(uri)
                        .into(imgView);
            }

            // Delete is handled by the holder's onClick, while the thumbnail tap goes to the
            // content listener.
            deleteView.setOnClickListener(this);
            imgView.setOnClickListener(contentClickListener);
        }

        /**
         * The first call builds the player and dialog and registers this holder for its events;
         * later calls reuse both.
         */
        private void showVideoDialog(Media media){
            if (dialog == null) {
                jcVideoPlayerStandard = new JCVideoPlayerStandard(itemView.getContext());
                jcVideoPlayerStandard.backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog = new AlertDialog.Builder(jcVideoPlayerStandard.getContext(), getDialogStyle()).create();
                dialog.setOnShowListener(this);
                dialog.setOnKeyListener(this);
                dialog.setOnDismissListener(this);
            }

            // Content and window size are applied after show on every call, so each opening gets
            // full width and CommonData.screenHeight as height.
            dialog.show();
            dialog.setContentView(jcVideoPlayerStandard);

            //set the layout parameters.
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = CommonData.screenHeight;
            dialog.onWindowAttributesChanged(lp);
            // Plays the local file in fullscreen mode with an empty title; a thumbnail is set only
            // when VideoHelp returns a non-empty path.
            jcVideoPlayerStandard.setUp("file://" + media.path, JCVideoPlayer.SCREEN_WINDOW_FULLSCREEN, "");
            String str = VideoHelp.getVideoThumbnail(media.path);
            if (!TextUtils.isEmpty(str)){
                jcVideoPlayerStandard.thumbImageView.setImageURI(Uri.fromFile(new File(str)));
            }
        }

        private View.OnClickListener contentClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter position equal to the list size is the add cell; the context must be
                // an Activity for the cast used to start the picker for a result.
                if (getAdapterPosition() == imgList.size()) {
                    //跳转到选择照片页
                    Intent intent = new Intent(itemView.getContext(), PickerActivity.class);
                    intent.putExtra("select_mode", 100);
                    intent.putExtra("max_select_size", 10485760L);
                    // Limits the picker to one selection and passes FeedbackActivity.selectList as
                    // its preselected list.
                    intent.putExtra("max_select_count", 1);
                    intent.putExtra("default_list", FeedbackActivity.selectList);
                    ((Activity) itemView.getContext()).startActivityForResult(intent, FeedbackActivity.IMG_REQUEST_CODE_CHOOSE);

                    return;
                }

                // Any other position indexes straight into imgList because the add cell is always
                // last.
                final Media media = imgList.get(getAdapterPosition());

                //如果是视频
                if (media.mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO){
                    showVideoDialog(media);
                }else { //如果是图片
                    if (transferee == null) {
                        transferee = Transferee.getDefault(itemView.getContext());
                    }

                    // The config is rebuilt on every tap so the viewer's lists reflect the current
                    // imgList, while the Transferee itself is created once per holder.
                    config = TransferConfig.build()
                            .setThumbnailImageList(getPathList())
                            .setSourceImageList(getPathList())
                            .setProgressIndicator(new ProgressBarIndicator())    //进度条指示器
                            .setIndexIndicator(new NumberIndexIndicator())
                            .setJustLoadHitImage(true)
                            .setDuration(200)
                            .bindRecyclerView(recyclerView, R.id.img);
                    // The viewer opens at the tapped position, which is also that image's index in
                    // getPathList.
                    config.setNowThumbnailIndex(getAdapterPosition());
                    transferee.apply(config).show();
                }
            }
        };

        @Override
        public void onClick(View v) {
            // Removes from the shared list and then reports the removal, which shifts later cells,
            // including the add cell, up by one.
            imgList.remove(getAdapterPosition());

            notifyItemRemoved(getAdapterPosition());
        }

        @Override
        public void onShow(DialogInterface dialog) {

        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only the release of an uncanceled back press dismisses the dialog, and returning
            // true consumes every key event.
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_UP
                    && !event.isCanceled()) {
                dialog.dismiss();
            }
            return true;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Every dismissal path, whether the back button or the back key, ends up here and
            // stops playback.
            JCVideoPlayer.releaseAllVideos();
        }

        private int getDialogStyle() {
            int sdk = Build.VERSION.SDK_INT;
            // Above KitKat the fullscreen variant is used. Older versions keep the status bar.
            if (sdk > Build.VERSION_CODES.KITKAT) {
                return android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
            } else {
                return android.R.style.Theme_Translucent_NoTitleBar;
            }
        }

    }
}
