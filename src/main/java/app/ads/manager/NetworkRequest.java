/*
 * Records one request to an ad network for the AdUnit contract: the id and status are fixed at
 * construction, while the result and the start and finish times are set as the request runs.
 * getStats turns the record into JSON for reporting.
 */
package app.ads.manager;

import com.appodeal.ads.AdUnit;
import com.appodeal.ads.RequestResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The record of one network request: which ad, on which network, when, and how it ended (a null
 * result while it runs).
 */
public class NetworkRequest extends AdUnit {
    private final String id;
    private final String status;
    private RequestResult requestResult;
    private long startTime;
    /**
     * Both times stay 0 until their setters run.
     */
    private long finishTime;

    public NetworkRequest(String id, String status) {
        this.id = id;
        this.status = status;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getStatus() {
        return status;
    }

    @Override
    public RequestResult getRequestResult() {
        return requestResult;
    }

    public void setRequestResult(RequestResult requestResult) {
        this.requestResult = requestResult;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public JSONObject getStats() {
        try {
            return new JSONObject().put("id", id).put("status", status)
                    .put("result", String.valueOf(requestResult)).put("start", startTime).put("finish", finishTime);
        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown unchecked and callers need no handler.
            throw new IllegalStateException(e);
        }
    }
}
