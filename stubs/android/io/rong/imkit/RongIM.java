/*
 * Stand-in for RongCloud IM's RongIM (not served by any registry): keeps the user-info cache that
 * the chat screens read (name and portrait per user id), in memory.
 */
package io.rong.imkit;

import java.util.HashMap;
import java.util.Map;

import io.rong.imlib.model.UserInfo;

public class RongIM {
    private static final RongIM INSTANCE = new RongIM();
    private final Map<String, UserInfo> users = new HashMap<>();

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        users.put(userInfo.getUserId(), userInfo);
    }

    /** The cached user of that id, or null. */
    public UserInfo getUserInfo(String userId) {
        return users.get(userId);
    }
}
