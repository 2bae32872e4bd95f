/*
 * Wraps one parsed command message and reads its fields leniently: a missing name or id does not
 * throw, and missing or non-object params become an empty object.
 */
package commands;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A command from the web layer: {"id": ..., "name": ..., "params": {...}}.
 */
public class ApiCommand {
    private final JSONObject message;

    public ApiCommand(JSONObject message) {
        this.message = message;
    }

    public String getName() {
        return message.optString("name");
    }

    public JSONObject getParams() {
        JSONObject params = message.optJSONObject("params");
        // A fresh empty object spares callers a null check, but changes made to it are not stored
        // back in message.
        return params != null ? params : new JSONObject();
    }

    // The reply carries the command's id so that the web layer can match it to its request.
    public JSONObject createResponse() throws JSONException {
        // opt gives null for a missing id, and org.json's put with a null value removes the key,
        // so such a reply has no id.
        return new JSONObject().put("id", message.opt("id"));
    }
}
