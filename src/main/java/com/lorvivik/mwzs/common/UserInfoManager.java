/*
 * Keeps the signed-in user in memory, backed by the app cache. getUserInfo reads the cache on
 * first use and keeps the result; setUserInfo writes to both; clearUserInfo empties both. login
 * stores the user and then binds the push alias to its id. logout removes that alias, clears the
 * user and posts a logout event. All callers share the single instance returned by getInstance.
 */
package com.lorvivik.mwzs.common;

import android.text.TextUtils;

import com.lorvivik.mwzs.SLApp;
import com.lorvivik.mwzs.entity.UserInfo;
import com.lorvivik.mwzs.entity.event.Event;
import com.lorvivik.mwzs.push.PushHelper;
import com.lorvivik.mwzs.utils.EventBusHelper;

/**
 * 用户管理
 */
public class UserInfoManager {
    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static UserInfoManager instance;
    private UserInfo userInfo;

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private UserInfoManager() {

    }

    /**
     * The lock uses double-checked locking, but the field is not volatile.
     */
    public static UserInfoManager getInstance() {
        if (instance == null) {
            synchronized (UserInfoManager.class) {
                if (instance == null) {
                    instance = new UserInfoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Login state is taken only from a non-empty user id. A cache that returns a null UserInfo
     * makes this throw.
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(getUserInfo().getId());
    }

    //保存用户信息并设置推送别名
    public void login(UserInfo userInfo1) {
        setUserInfo(userInfo1);
        // The user info is saved before the push alias is set, so the alias uses the id that was
        // just stored.
        PushHelper.setAlias2(userInfo1.getId());
    }

    /**
     * Later getUserInfo calls return this same object without reading the cache.
     */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        SLApp.getAppCache().saveUserInfo(userInfo);
    }

    /**
     * If the cache returns null, the field stays null, so the next call reads the cache again.
     */
    public UserInfo getUserInfo() {
        if (userInfo == null) {
            userInfo = SLApp.getAppCache().getUserInfo();
        }
        return userInfo;
    }

    public void logout() {
        // The alias is deleted while the id is still available; clearing the user info first would
        // lose it.
        PushHelper.deleteAlias2(getUserInfo().getId());
        clearUserInfo();
        // Event code 17 is broadcast after the user info is cleared.
        EventBusHelper.INSTANCE.postEvent(new Event(Event.LOGOUT_EVENT, null));
    }

    public void clearUserInfo() {
        // Clearing the cached field makes the next getUserInfo reload from the app cache.
        userInfo = null;
        SLApp.getAppCache().clearUserInfo();
    }

}
