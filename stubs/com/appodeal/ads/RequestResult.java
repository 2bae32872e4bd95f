// Stands in for Appodeal's request result enum (how one network request ended).
package com.appodeal.ads;

public enum RequestResult {
    Successful,
    NoFill,
    Exception,
    TimeOutReached,
    Canceled
}
