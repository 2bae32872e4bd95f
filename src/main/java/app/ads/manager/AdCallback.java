/*
 * Wraps one ad type's controller so callers can check its state, start loads and read its current
 * request without their own null checks, and remembers the last placement a listener reported.
 */
package app.ads.manager;

import android.content.Context;

import com.appodeal.ads.AdTypeController;

import manager.AdEntry;

/**
 * The publisher-side callbacks of one ad type, bound to that type's controller. The notifications
 * (load state, nothing loaded, closed) do nothing here; a type's callbacks override them.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class AdCallback {
    private AdTypeController controller;
    private Placement<?, ?> placement;

    public void setController(AdTypeController<?, ?, ?> controller) {
        this.controller = controller;
    }

    // Whether the type may load on its own: auto-cache on and the type enabled.
    public boolean isPaused() {
        return controller != null && controller.isAutoCache() && controller.isEnabled();
    }

    public void loadAds(Context context) {
        // Starts a request only when a controller is set and it has settings; otherwise the call
        // does nothing.
        if (controller != null && controller.getSettings() != null) {
            controller.startRequest(context, controller.getSettings());
        }
    }

    public AdEntry<?> getCurrentRequest() {
        // null when no controller has been set yet.
        return controller == null ? null : controller.getCurrentRequest();
    }

    public void onPlacementChanged(Placement<?, ?> placement) {
        // Reached through AdListenerBase.pingUrl; the stored placement is what getPlacement
        // returns.
        this.placement = placement;
    }

    public Placement<?, ?> getPlacement() {
        return placement;
    }

    public void initialize(Context context, AdSettings<?> settings) {
        // setController must have run first, since this method uses the controller without the
        // null check the others make.
        controller.initialize(context, settings);
    }

    public void onLoadFailed(Object request, Object ad, Object error) {
    }

    public void onLoadStateChanged() {
    }

    public void onAdClosed() {
    }
}
