// Stands in for Appodeal's LoadingError (why a load failed), each with its request result.
package com.appodeal.ads;

public enum LoadingError {
    NoFill(New3kqRnvc.NoFill),
    ConnectionError(New3kqRnvc.Exception),
    TimeoutError(New3kqRnvc.TimeOutReached),
    Canceled(New3kqRnvc.Canceled);

    private final New3kqRnvc requestResult;

    LoadingError(New3kqRnvc requestResult) {
        this.requestResult = requestResult;
    }

    public New3kqRnvc getRequestResult() {
        return requestResult;
    }
}
