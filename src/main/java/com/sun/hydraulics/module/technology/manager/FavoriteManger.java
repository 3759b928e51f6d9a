/*
 * Sends favorite toggles and favorite-list requests to the server with Retrofit, through one
 * shared instance. toTopicFavorite first checks login. If the user is not logged in, it shows a
 * dialog that can open LoginActivity and sends nothing. Otherwise it clears favId and unFavId,
 * calls the TopicFavorite API, passes the server's status and message to the listener, and only on
 * status 1 records the id and posts a collect or uncollect MessageModel on EventBus.
 * getUserFavoriteList fetches a page of favorites and passes its status and list to the listener;
 * the two id fields describe only the latest toggle and are shared by all callers.
 */
package com.sun.hydraulics.module.technology.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.quavatra.base.util.ToastTool;
import com.sun.hydraulics.R;
import com.sun.hydraulics.http.InterfaceManager;
import com.sun.hydraulics.module.MsgModel.MessageModel;
import com.sun.hydraulics.module.setting.login.LoginActivity;
import com.sun.hydraulics.module.technology.model.TopicFavoriteReq;
import com.sun.hydraulics.module.technology.model.TopicFavoriteResp;
import com.sun.hydraulics.module.technology.model.TopicIndexModel;
import com.sun.hydraulics.module.technology.model.UserFavoriteReq;
import com.sun.hydraulics.module.technology.model.UserFavoriteResp;
import com.sun.hydraulics.module.user.SunUserCenter;
import com.sun.hydraulics.tool.LanguageManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FavoriteManger
{
    /**
     * Created eagerly when the class loads, and the private constructor keeps it the only
     * instance.
     */
    private static final FavoriteManger ourInstance = new FavoriteManger();

    public static FavoriteManger getInstance() {
        return ourInstance;
    }

    /**
     * Null until the first toggle, "" from the start of each later toggle, and the topic id once a
     * favorite succeeds.
     */
    private String favId;
    /**
     * Null until the first toggle, "" from the start of each later toggle, and the topic id once
     * an unfavorite succeeds.
     */
    private String unFavId;

    public String getFavId() {
        return favId;
    }

    public String getUnFavId() {
        return unFavId;
    }

    private FavoriteManger()
    {

    }

    /**
     * favResult gets the server's status (1 on success), or 0 when the body is missing. favListBack
     * gets status 0 and a null list when the body is missing or the request fails. Both do
     * nothing by default: every argument is ignored.
     */
    public interface FavoriteListener
    {
        default void favResult(int code, String msg) {
        }

        default void favListBack(int status, List<TopicIndexModel> dataList) {
        }
    }

    /**
     * The request does not send isToFav; both directions call the same API, and the flag only
     * picks which field and event are set after success. For example, with isToFav true, id "7"
     * and server status 1, favId becomes "7", unFavId stays "" and a collect event is posted. With
     * status 0, the listener gets 0 and the server's message, and both fields stay "".
     */
    public void toTopicFavorite(boolean isToFav, final Context context, String userId, final String id, final FavoriteListener listener)
    {
        if (!SunUserCenter.isLogin())
        {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setMessage(context.getResources().getString(R.string.need_login_in_hint))
                    .setPositiveButton(context.getResources().getString(R.string.login), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            Intent loginAc = new Intent(context, LoginActivity.class);
                            context.startActivity(loginAc);
                        }
                    }).setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog dialog = dialogBuilder.create();
            dialog.show();

            // Nothing is sent, the listener is never called and the id fields keep their previous
            // values.
            return;
        }

        // Cleared before sending, so a failed or refused request leaves no id from an earlier
        // toggle behind.
        favId = "";
        unFavId = "";

        // A new Retrofit client with a Gson converter is built on every call.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(InterfaceManager.baseURL).addConverterFactory(GsonConverterFactory.create()).build();
        TopicFavoriteReq req = retrofit.create(TopicFavoriteReq.class);
        // The language comes from LanguageManager, while getUserFavoriteList takes it from its
        // caller.
        Call<TopicFavoriteResp> call = req.get("App.Topic.TopicFavorite", userId, id, LanguageManager.getCurrentLanguage());
        call.enqueue(new Callback<TopicFavoriteResp>() {
            @Override
            public void onResponse(Call<TopicFavoriteResp> call, Response<TopicFavoriteResp> response)
            {
                // A missing body or data throws here, and a refusal (status other than 1) is
                // passed on as it is. Either way the id update and event below are skipped.
                try
                {
                    ToastTool.showToast(response.body().data.msg);
                    if (listener != null)
                    {
                        listener.favResult(response.body().data.status, response.body().data.msg);
                    }
                    if (response.body().data.status != 1)
                    {
                        return;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    if (listener != null)
                    {
                        listener.favResult(0, null);
                    }
                    return;
                }

                // Runs only after the server has made the change.
                if (isToFav)
                {
                    favId = id;
                    EventBus.getDefault().post(new MessageModel(MessageModel.MSG_TOPIC_COLLECT_SUCCESS));
                }
                else
                {
                    unFavId = id;
                    EventBus.getDefault().post(new MessageModel(MessageModel.MSG_TOPIC_UNCOLLECT_SUCCESS));
                }
            }

            @Override
            public void onFailure(Call<TopicFavoriteResp> call, Throwable t)
            {
                // On a transport failure the toast shows the exception text, the listener is not
                // called and both ids stay "".
                t.printStackTrace();
                ToastTool.showToast(t.toString());
            }
        });
    }

    /**
     * There is no login check here; offset and number are sent as they are as the paging window.
     */
    public void getUserFavoriteList(String userId, int offset, int number, String languageType, final FavoriteListener listener)
    {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(InterfaceManager.baseURL).addConverterFactory(GsonConverterFactory.create()).build();
        UserFavoriteReq req = retrofit.create(UserFavoriteReq.class);
        Call<UserFavoriteResp> call = req.get("App.Topic.UserFavorite", userId, offset, number, languageType);
        call.enqueue(new Callback<UserFavoriteResp>() {
            @Override
            public void onResponse(Call<UserFavoriteResp> call, Response<UserFavoriteResp> response)
            {
                // With no body, which Retrofit gives for non-2xx responses, the listener gets
                // status 0 and a null list.
                if (listener != null && response.body() != null)
                {
                    listener.favListBack(response.body().data.status, response.body().data.data);
                }
                else if (listener != null)
                {
                    listener.favListBack(0, null);
                }
            }

            @Override
            public void onFailure(Call<UserFavoriteResp> call, Throwable t)
            {
                // A transport failure reaches the listener the same way as a missing body: status
                // 0 and a null list.
                t.printStackTrace();
                if (listener != null)
                {
                    listener.favListBack(0, null);
                }
            }
        });
    }
}
