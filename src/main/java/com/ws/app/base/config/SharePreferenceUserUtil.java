/*
 * One preferences file per name, which Global derives from the logged-in user. Setters write with
 * apply, so a value can be read back at once, even before it reaches disk.
 */
package com.ws.app.base.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in user's stored credentials, one preferences file per user.
 */
public class SharePreferenceUserUtil {
    private final SharedPreferences sp;

    public SharePreferenceUserUtil(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private void put(String key, String value) {
        // Each setter opens its own edit, so every value is committed on its own. Several setters
        // called in a row are not written as one unit.
        sp.edit().putString(key, value).apply();
    }

    public void setCredUserId(String v) {
        put("cred_user_id", v);
    }

    public void setDdleUserId(String v) {
        put("ddle_user_id", v);
    }

    public void setCredUseName(String v) {
        put("cred_user_name", v);
    }

    public void setCredUseShowName(String v) {
        put("cred_user_show_name", v);
    }

    public void setCredUseMobile(String v) {
        put("cred_user_mobile", v);
    }

    public void setCredAc(String v) {
        put("cred_ac", v);
    }

    public String getCredAc() {
        // The only getter here. Global.getUtoken reads it as the current user's token.
        return sp.getString("cred_ac", "");
    }

    public void setDdleAc(String v) {
        put("ddle_ac", v);
    }

    public void setCredUserPassWrod(String v) {
        put("cred_user_password", v);
    }

    public void setCredUserAvatar(String v) {
        put("cred_user_avatar", v);
    }

    public void setIsCompany(String v) {
        put("is_company", v);
    }

    public void setIsNeedReLogin(boolean v) {
        // The only value stored as a boolean. Every other key holds a string.
        sp.edit().putBoolean("is_need_relogin", v).apply();
    }
}
