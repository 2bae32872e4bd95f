// Stands in for Appodeal's LoadingError (why a load failed), each with its request result.
package com.appodeal.ads;

public enum LoadingError {
    NoFill(RequestResult.NoFill),
    ConnectionError(RequestResult.Exception),
    TimeoutError(RequestResult.TimeOutReached),
    Canceled(RequestResult.Canceled);

    private final RequestResult requestResult;

    LoadingError(RequestResult requestResult) {
        this.requestResult = requestResult;
    }

    public RequestResult getRequestResult() {
        return requestResult;
    }
}
