package manager;

import app.ads.manager.AdSettings;
import app.ads.manager.AdTypeManager;

import com.appodeal.ads.CwtTzrvzyBbH2IRG6NlO;

public abstract class AdEntry<T extends CwtTzrvzyBbH2IRG6NlO> extends AdTypeManager<T> {
    public AdEntry(AdSettings<?> settings) {
        super(settings);
    }
}
