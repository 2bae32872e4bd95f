package app.ads.manager;

import android.content.Context;

import com.appodeal.ads.j52QDWO8apj4;

import manager.AdEntry;

/**
 * The publisher-side callbacks of one ad type, bound to that type's controller. The notifications
 * (load state, nothing loaded, closed) do nothing here; a type's callbacks override them.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class AdCallback {
    private j52QDWO8apj4 controller;
    private Placement<?, ?> placement;

    public void setController(j52QDWO8apj4<?, ?, ?> controller) {
        this.controller = controller;
    }

    // Whether the type may load on its own: auto-cache on and the type enabled.
    public boolean isPaused() {
        return controller != null && controller.MBk1azxxYxGz1KQP1H() && controller.A6R1TKYaUaK0Q8IQNsz5RaAaSDXe();
    }

    public void loadAds(Context context) {
        if (controller != null && controller.a0wjsIB1dvajr20oAdVq1cqIgp() != null) {
            controller.jh4KAc1Ie4rl(context, controller.a0wjsIB1dvajr20oAdVq1cqIgp());
        }
    }

    public AdEntry<?> getCurrentRequest() {
        return controller == null ? null : (AdEntry<?>) controller.J6R2a5Phj3phNjPQT8sskGvsIsdEj();
    }

    public void onPlacementChanged(Placement<?, ?> placement) {
        this.placement = placement;
    }

    public Placement<?, ?> getPlacement() {
        return placement;
    }

    public void KWDDmrK4gQuz7(Context context, AdSettings<?> settings) {
        controller.izlRmgZr4UolahO(context, settings);
    }

    public void TUxlqFyoXhtum8OuJ7GDhSoLgP(Object request, Object ad, Object error) {
    }

    public void Ul5CQH4NweI() {
    }

    public void onAdClosed() {
    }
}
