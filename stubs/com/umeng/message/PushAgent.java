// Stand-in for the Umeng push SDK's entry point: keeps alias, tags and state in memory, and
// delivers the messages a test or the start hands to deliverNotificationClick.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;
import com.umeng.message.tag.TagManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushAgent {
    private static final String TAG = "PushAgent";
    private static PushAgent instance;

    private final Context context;
    private final TagManager tagManager = new TagManager();
    private final Map<String, String> aliases = new HashMap<>();
    private UmengNotificationClickHandler notificationClickHandler;
    private UmengMessageHandler messageHandler;
    private String registrationId;
    private boolean enabled = true;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent(context);
        return instance;
    }

    public void register(IUmengRegisterCallback callback) {
        // The token is a random value made on the device and handed back at once, while Umeng's
        // register gets its device token from its servers and calls back later.
        if (registrationId == null) registrationId = UUID.randomUUID().toString().replace("-", "");
        if (callback != null) callback.onSuccess(registrationId);
    }

    public void onAppStart() {
        Log.i(TAG, "onAppStart");
    }

    public void enable(IUmengCallback callback) {
        enabled = true;
        if (callback != null) callback.onSuccess();
    }

    public void disable(IUmengCallback callback) {
        enabled = false;
        if (callback != null) callback.onSuccess();
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        this.notificationClickHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        this.messageHandler = handler;
    }

    public TagManager getTagManager() {
        return tagManager;
    }

    /** Adds an alias of the given type next to the others. */
    public void addAlias(String alias, String type, UTrack.ICallBack callBack) {
        // Aliases live only in this map and the callback runs at once, while Umeng's alias calls
        // go to its servers and answer later.
        aliases.put(type + ":" + alias, alias);
        if (callBack != null) callBack.onMessage(true, "alias added");
    }

    /** Replaces every alias of the given type with this one. */
    public void setAlias(String alias, String type, UTrack.ICallBack callBack) {
        aliases.keySet().removeIf(key -> key.startsWith(type + ":"));
        aliases.put(type + ":" + alias, alias);
        if (callBack != null) callBack.onMessage(true, "alias set");
    }

    public void deleteAlias(String alias, String type, UTrack.ICallBack callBack) {
        boolean removed = aliases.remove(type + ":" + alias) != null;
        if (callBack != null) callBack.onMessage(removed, removed ? "alias deleted" : "no such alias");
    }

    /**
     * Hands a clicked notification to the registered click handler, as the push channel would.
     * Nothing is delivered while push is disabled or no handler is registered.
     */
    public boolean deliverNotificationClick(UMessage msg) {
        if (!enabled || notificationClickHandler == null) return false;
        notificationClickHandler.handleMessage(context, msg);
        return true;
    }
}
