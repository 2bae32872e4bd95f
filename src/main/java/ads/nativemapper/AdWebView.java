/*
 * Adds nothing to WebView; having only the Context constructor, it can be built in code but not
 * inflated from layout XML.
 */
package ads.nativemapper;

import android.content.Context;
import android.webkit.WebView;

/**
 * A web view that renders part of a native ad; NativeAdMapper.destroy() destroys it.
 */
public class AdWebView extends WebView {

    public AdWebView(Context context) {
        super(context);
    }
}
