// Stand-in for StartApp's Ad, the ad handed to the load and display listeners.
package com.startapp.sdk.adsbase;

public abstract class Ad {
}
