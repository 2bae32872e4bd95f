/*
 * Exposes one method to JavaScript in a WebView. handleMessage parses the incoming text as a JSON
 * object and passes it, with the stored callback, to FileApi.handleCommand. Text that is not valid
 * JSON is only logged, so the page gets no reply for it.
 */
package com.ironsource.sdk.controller;

import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Logger;

public class WebController {

    /**
     * What the web layer may call. Each message is a command for FileApi, whose replies go to the
     * ResponseCallback.
     */
    public static class NativeApi {
        public static final String TAG = "NativeApi";

        public interface ResponseCallback {
            void onResponse(String commandName, boolean success, JSONObject response);
        }

        private final FileApi fileApi;
        private final ResponseCallback responseCallback;

        public NativeApi(FileApi fileApi, ResponseCallback responseCallback) {
            this.fileApi = fileApi;
            this.responseCallback = responseCallback;
        }

        @JavascriptInterface
        public void handleMessage(String message) {
            JSONObject command = toCommand(message);
            if (command != null) {
                fileApi.handleCommand(command, responseCallback);
            }
        }

        private JSONObject toCommand(String message) {
            try {
                return new JSONObject(message);
            } catch (JSONException e) {
                Logger.log(TAG, "Not a command: " + message);
                // Null tells handleMessage to skip the message.
                return null;
            }
        }
    }
}
