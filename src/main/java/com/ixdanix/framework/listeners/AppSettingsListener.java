/*
 * Receives the loaded app settings as a JSON object, or a failure message.
 */
package com.ixdanix.framework.listeners;

import org.json.JSONObject;

public interface AppSettingsListener extends SpilListener {
    void onAppSettingsDidFailWithError(String message);

    void onAppSettingsDidLoad(JSONObject appSettings);
}
