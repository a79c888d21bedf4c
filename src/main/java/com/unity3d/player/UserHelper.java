/*
 * Returns a persistent user ID. It uses the value stored under "uuid" when present. Otherwise it
 * creates a random UUID and saves it together with the current time as the install time, so later
 * calls return the same ID.
 */
package com.unity3d.player;

import android.text.TextUtils;

import com.fenlazo.SpUtil;

import java.util.UUID;

public class UserHelper {
    public static String createUserId() {
        String userId = SpUtil.Companion.getIntance().getString("uuid");
        if (TextUtils.isEmpty(userId)) {
            String newUserId = UUID.randomUUID().toString();
            SpUtil.Companion.getIntance().putString("uuid", newUserId);
            SpUtil.Companion.getIntance().putLong("user_installed_time", System.currentTimeMillis());
            return newUserId;
        }
        return userId;
    }
}
