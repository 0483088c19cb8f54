/*
 * Inflates the preferences XML into a framework PreferenceFragment, which saves each change into
 * the app's default shared preferences under that preference's key.
 */
package browser.fastest.fourspeed.g;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import browser.fastest.fourspeed.R;

/** The "browser control" tab: the WebView settings that AlbumWebView.applySettings applies. */
public class SettingsFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
