// Stand-in for the Freshchat chat SDK (not served by any registry): keeps the user, its
// properties and its ids in memory; nothing is sent anywhere.
package com.freshchat.consumer.sdk;

import android.content.Context;

import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Freshchat {

    private static Freshchat instance;

    private FreshchatUser user = new FreshchatUser();
    private final Map<String, String> userProperties = new HashMap<>();
    private String externalId;
    private String restoreId;

    private Freshchat() {
    }

    /**
     * The context is ignored in this stub, while the real SDK uses it to set itself up.
     */
    public static synchronized Freshchat getInstance(Context context) {
        if (instance == null) {
            instance = new Freshchat();
        }
        return instance;
    }

    public synchronized FreshchatUser getUser() {
        return user;
    }

    public synchronized void setUser(FreshchatUser user) throws MethodNotAllowedException {
        this.user = user != null ? user : new FreshchatUser();
    }

    public synchronized void setUserProperties(Map<String, String> properties)
            throws MethodNotAllowedException {
        if (properties != null) {
            userProperties.putAll(properties);
        }
    }

    public synchronized Map<String, String> getUserProperties() {
        return Collections.unmodifiableMap(new HashMap<>(userProperties));
    }

    public synchronized void identifyUser(String externalId, String restoreId)
            throws MethodNotAllowedException {
        this.externalId = externalId;
        this.restoreId = restoreId;
    }

    public synchronized String getExternalId() {
        return externalId;
    }

    public synchronized String getRestoreId() {
        return restoreId;
    }
}
