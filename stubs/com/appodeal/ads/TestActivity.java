// Stand-in for the Appodeal SDK's test (debug) activity.
package com.appodeal.ads;

import android.app.Activity;

public class TestActivity extends Activity {
}
