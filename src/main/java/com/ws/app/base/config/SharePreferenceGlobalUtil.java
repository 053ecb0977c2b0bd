/*
 * Wraps one private preferences file shared by the whole app. Every setter writes with apply,
 * which updates memory at once and saves to disk in the background.
 */
package com.ws.app.base.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Settings of this install: its id, the logged-in user, the business being uploaded to and the
 * chosen business type.
 */
public class SharePreferenceGlobalUtil {
    private final SharedPreferences sp;

    public SharePreferenceGlobalUtil(Context context) {
        sp = context.getSharedPreferences("ws_global", Context.MODE_PRIVATE);
    }

    /**
     * This install's id, made on first use and kept.
     */
    public String getEncryption() {
        // The id is created on first read and stays stable across launches until the app's data is
        // cleared.
        String id = sp.getString("only_id", "");
        if (id.isEmpty()) {
            // A random UUID without its dashes is 32 hexadecimal characters.
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("only_id", id).apply();
        }
        return id;
    }

    /**
     * Package-private, so only code in this package, such as Global, reads or changes the login
     * user.
     */
    String getLoginUser() {
        return sp.getString("login_user", "");
    }

    void setLoginUser(String id) {
        sp.edit().putString("login_user", id).apply();
    }

    public String getUpdataYwid() {
        return sp.getString("updata_ywid", "");
    }

    public void setUpdataYwid(String v) {
        sp.edit().putString("updata_ywid", v).apply();
    }

    public String getUpdataid() {
        return sp.getString("updata_id", "");
    }

    public void setUpdataid(String v) {
        sp.edit().putString("updata_id", v).apply();
    }

    public String getNewbus_id() {
        return sp.getString("newbus_id", "");
    }

    public void setNewbus_id(String v) {
        sp.edit().putString("newbus_id", v).apply();
    }
}
