// Stand-in for AndroidX AppCompat's AppCompatActivity (the served AAR needs resources this build
// lacks): a plain Activity, since the project uses nothing beyond Activity's members.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
