/*
 * A marker type passed to Placement.show; it declares no methods.
 */
package app.ads.manager;

public interface ShowCallback {
}
