// Stand-in for android.support.v7.app.AppCompatActivity (appcompat-v7, not served by a registry):
// the app's screens use it only as a FragmentActivity.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
