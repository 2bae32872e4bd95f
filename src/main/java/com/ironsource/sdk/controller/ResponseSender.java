/*
 * Turns a command's outcome into one ResponseCallback call, passing the command's name, a success
 * flag and the JSON reply unchanged.
 */
package com.ironsource.sdk.controller;

import org.json.JSONObject;

import commands.ApiCommand;

/**
 * Hands the reply to a command back to the web layer through its callback.
 */
public class ResponseSender {
    private final WebController.NativeApi.ResponseCallback responseCallback;

    public ResponseSender(WebController.NativeApi.ResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
    }

    public void sendSuccess(ApiCommand apiCommand, JSONObject response) {
        responseCallback.onResponse(apiCommand.getName(), true, response);
    }

    public void sendError(ApiCommand apiCommand, JSONObject response) {
        responseCallback.onResponse(apiCommand.getName(), false, response);
    }
}
