/*
 * Passes its settings straight to AdTypeManager and adds no behaviour of its own.
 */
package manager;

import app.ads.manager.AdSettings;
import app.ads.manager.AdTypeManager;

import com.appodeal.ads.AdObject;

public abstract class AdEntry<T extends AdObject> extends AdTypeManager<T> {
    public AdEntry(AdSettings<?> settings) {
        super(settings);
    }
}
