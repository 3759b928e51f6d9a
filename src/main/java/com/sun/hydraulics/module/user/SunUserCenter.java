/*
 * Keeps the user's name, id, country and password as stored string values through RhythmUtil and
 * announces login and logout on the default EventBus. Login state is derived from the stored
 * username, so saveUserStatus makes isLogin true. logout blanks the name, id and country, which
 * makes isLogin false, but it leaves the stored password in place.
 */
package com.sun.hydraulics.module.user;

import android.text.TextUtils;

import com.quavatra.base.util.RhythmUtil;
import com.sun.hydraulics.module.MsgModel.MessageModel;
import com.sun.hydraulics.module.setting.login.model.UserInfo;

import org.greenrobot.eventbus.EventBus;

public class SunUserCenter {

    public static String getUserName() {
        return RhythmUtil.getValue("username");
    }

    public static String getUserId() {
        return RhythmUtil.getValue("user_id");
    }

    public static boolean isLogin() {
        return !TextUtils.isEmpty(getUserName());
    }

    public static String getPwd() {
        return RhythmUtil.getValue("userPassword");
    }

    public static void saveUserStatus(UserInfo mUserInfo) {
        RhythmUtil.saveValue("username", mUserInfo.username);
        RhythmUtil.saveValue("user_id", mUserInfo.user_id);
        RhythmUtil.saveValue("country", mUserInfo.country);
        EventBus.getDefault().post(new MessageModel(MessageModel.MSG_LOG_IN));
    }

    public static void saveUserPwd(String pwd) {
        RhythmUtil.saveValue("userPassword", pwd);
    }

    public static void logout() {
        // 清理保存的用户信息
        RhythmUtil.saveValue("username", "");
        RhythmUtil.saveValue("user_id", "");
        RhythmUtil.saveValue("country", "");
        EventBus.getDefault().post(new MessageModel(MessageModel.MSG_LOG_OUT));
    }

    /**
     * Names longer than five characters are cut to five plus an ellipsis, for example "hydraulic"
     * becomes "hydra..."; shorter names are returned unchanged.
     */
    public static String getShortName() {
        String name = getUserName();
        if (name.length() > 5) {
            return name.substring(0, 5) + "...";
        } else {
            return name;
        }
    }

}
