/*
 * Stand-in for androidx.fragment's FragmentActivity, which no registry here serves: an
 * android.app.Activity, as the real one is.
 */
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
