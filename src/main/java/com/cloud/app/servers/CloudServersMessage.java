/*
 * Abstract base for request helpers that attach the signed-in user's identity to HTTP calls. The
 * constructor stores the application, creates the sender and asks the subclass for its user type.
 * The user fields come back either as a map (getCommonParams, or the deprecated getComParams) or
 * as a query-string suffix (getStrCommonParams). Both map methods reuse one shared map that is
 * cleared on every call.
 */
package com.cloud.app.servers;

import android.net.Uri;

import com.cloud.app.assist.CloudSendHttpRequest;
import com.cloud.app.control.CloudApplication;

import java.util.HashMap;

/**
 * 与咨询相关的，最高层Service
 * 
 *
 */
public abstract class CloudServersMessage {

    protected CloudApplication appContext;
    protected CloudSendHttpRequest mSend;
    /**
     * This single map is returned by both map methods. Whatever a caller holds is overwritten by
     * the next call.
     */
    protected HashMap<String, String> params;
    protected String commonParams = "";
    protected int userType;

    public CloudServersMessage(CloudApplication context) {

        appContext = context;
        params = new HashMap<String, String>();
        mSend = new CloudSendHttpRequest();
        // This runs during superclass construction, before subclass field initializers, so the
        // override must not rely on subclass instance fields.
        userType = setUserType();
    }

    /**
     * Clears and refills the shared map with raw, unencoded values. A caller should add its own
     * keys after this call and finish with the map before calling it again.
     */
    protected HashMap<String, String> getCommonParams() {

        params.clear();
        params.put("uuid", appContext.getUserPreferencesInstance()
                .getUserUuid());
        params.put("username", appContext.getUserPreferencesInstance()
                .getUserName());
        params.put("userType", userType + "");
        params.put("token", appContext.getUserPreferencesInstance()
                .getToken());

        return params;
    }

    @Deprecated
    protected HashMap<String, String> getComParams() {

        params.clear();
        params.put("uuid", appContext.getUserPreferencesInstance()
                .getUserUuid());
        params.put("userType", userType + "");
        params.put("token", appContext.getUserPreferencesInstance()
                .getToken());

        return params;
    }

    protected String getStrCommonParams() {

        commonParams = "";
        // The leading '&' lets this be appended to an existing query, e.g.
        // "&uuid=a&username=b&userType=2&token=t". The values are URL-encoded (UTF-8).
        commonParams = "&" + "uuid" + "="
                + Uri.encode(appContext.getUserPreferencesInstance().getUserUuid()) + "&"
                + "username" + "="
                + Uri.encode(appContext.getUserPreferencesInstance().getUserName()) + "&"
                + "userType" + "=" + userType + "&" + "token"
                + "=" + Uri.encode(appContext.getUserPreferencesInstance().getToken());

        return commonParams;
    }

    /**
     * The result is stored in userType and sent as decimal text; for example, 2 becomes "2".
     */
    protected abstract int setUserType();
}
