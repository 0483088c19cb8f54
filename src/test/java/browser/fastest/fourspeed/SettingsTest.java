/*
 * Robolectric tests that drive BrowserSettingsActivity through the Screens helpers, then check
 * both the value stored in the app's default shared preferences and its effect on a
 * PrivateBrowserActivity tab. A browser built before the change sees it only after a pause and
 * resume, so those tests keep an ActivityController and cycle it; the other tests start a fresh
 * browser after saving. Robolectric gives each test a new application, so saved values do not
 * carry over from one test to the next.
 */
package browser.fastest.fourspeed;

import static browser.fastest.fourspeed.Screens.currentTab;
import static browser.fastest.fourspeed.Screens.idle;
import static browser.fastest.fourspeed.Screens.open;
import static browser.fastest.fourspeed.Screens.startBrowser;
import static browser.fastest.fourspeed.Screens.tap;
import static browser.fastest.fourspeed.Screens.text;
import static browser.fastest.fourspeed.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.xw.repo.BubbleSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The store the settings screen writes, as the checks on sp_search_engine, homeurl and
     * webtextsize show; every value is kept as a string.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Child index equals grid position only while the first cell is on screen, and the cast fails
     * unless engine_layout's background is a plain ColorDrawable.
     */
    private static int cellColor(GridView grid, int position) {
        return ((ColorDrawable) grid.getChildAt(position).findViewById(R.id.engine_layout).getBackground()).getColor();
    }

    @Test
    public void browserControlTabSetsJavaScriptAndImagesForTheBrowser() {
        ActivityController<PrivateBrowserActivity> browser = Robolectric.buildActivity(PrivateBrowserActivity.class).setup();
        // Baseline count, so the last check proves the resume caused exactly one reload.
        int reloads = shadowOf(currentTab(browser.get())).getReloadInvocations();
        BrowserSettingsActivity screen = open(BrowserSettingsActivity.class);
        // Opening the screen already shows the preference fragment, without tapping a tab.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.content_frame).getVisibility());
        PreferenceFragment fragment = (PreferenceFragment) screen.getFragmentManager().findFragmentById(R.id.content_frame);
        ((CheckBoxPreference) fragment.findPreference(app.getString(R.string.sp_javascript))).setChecked(false);
        ((CheckBoxPreference) fragment.findPreference(app.getString(R.string.sp_images))).setChecked(false);

        // The browser picks up the unchecked boxes through this pause and resume, and reloads its
        // tab once.
        browser.pause().resume();
        assertFalse(currentTab(browser.get()).getSettings().getJavaScriptEnabled());
        assertFalse(currentTab(browser.get()).getSettings().getLoadsImagesAutomatically());
        assertEquals(reloads + 1, shadowOf(currentTab(browser.get())).getReloadInvocations());
    }

    @Test
    public void searchEngineTabMovesTheHighlightAndTheOmniboxUsesIt() {
        BrowserSettingsActivity screen = open(BrowserSettingsActivity.class);
        tap(screen, R.id.search_engine);
        GridView grid = screen.findViewById(R.id.list_searchengine);
        int accent = app.getColor(R.color.colorAccent);
        assertEquals(accent, cellColor(grid, 0));

        // Selecting a cell stores its index as a string and keeps exactly one cell highlighted.
        tap(grid.getChildAt(3), R.id.engine_name);
        assertEquals("3", preferences.getString(app.getString(R.string.sp_search_engine), null));
        assertEquals(accent, cellColor(grid, 3));
        assertEquals(app.getColor(R.color.color_light), cellColor(grid, 0));

        PrivateBrowserActivity browser = startBrowser();
        EditText omnibox = browser.findViewById(R.id.website_inputtext);
        omnibox.setText("fast browser");
        // Action id 0 is EditorInfo.IME_NULL, the enter key; idle then runs the posted load, which
        // uses engine 3 and form-encodes the space as +.
        omnibox.onEditorAction(0);
        idle();
        assertEquals("https://www.baidu.com/s?wd=fast+browser", currentTab(browser).getUrl());
    }

    @Test
    public void homepageTabSavesAPresetOrTheDefaultAndNewTabsOpenIt() {
        BrowserSettingsActivity screen = open(BrowserSettingsActivity.class);
        tap(screen, R.id.homepage_url);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.homepage_url_lay).getVisibility());
        tap(screen, R.id.bing_btn);
        assertEquals("https://www.bing.com", text(screen, R.id.edt_txt));
        tap(screen, R.id.ok_btn);
        assertEquals("https://www.bing.com", preferences.getString("homeurl", null));

        PrivateBrowserActivity browser = startBrowser();
        tap(browser, R.id.add_new_tab_lay);
        assertEquals("https://www.bing.com", currentTab(browser).getUrl());

        tap(screen, R.id.default_btn);
        assertEquals("https://www.", preferences.getString("homeurl", null));
        tap(browser, R.id.home_btn);
        assertEquals(View.VISIBLE, browser.findViewById(R.id.info_txt).getVisibility());
    }

    @Test
    public void homepageOkSavesOnlyWhatLooksLikeAUrl() {
        BrowserSettingsActivity screen = open(BrowserSettingsActivity.class);
        EditText field = screen.findViewById(R.id.edt_txt);
        // The blank entry must stay last: each refused input below is checked to leave this
        // previous value, three spaces, in place.
        String[] accepted = {"example.com", "https://www.example.com", "ftp://files.example.org/pub", "example.com/a/b",
                "example.com/search?q=word&page=2", "   "};
        for (String url : accepted) {
            field.setText(url);
            tap(screen, R.id.ok_btn);
            // The input doubles as the failure message, naming the failing case.
            assertEquals(url, url, preferences.getString("homeurl", null));
        }
        String[] refused = {"not a url", "http://127.0.0.1", "example.com:8080", "http://example.com/http", "example", "www.www.example.com"};
        for (String url : refused) {
            field.setText(url);
            tap(screen, R.id.ok_btn);
            assertEquals(url, "Enter Proper Url", toast());
            assertEquals(url, "   ", preferences.getString("homeurl", null));
        }
    }

    @Test
    public void textSizeTabSavesEachChangeAndSetsTheBrowserZoom() {
        ActivityController<PrivateBrowserActivity> browser = Robolectric.buildActivity(PrivateBrowserActivity.class).setup();
        BrowserSettingsActivity screen = open(BrowserSettingsActivity.class);
        tap(screen, R.id.site_textsize);
        BubbleSeekBar slider = screen.findViewById(R.id.seek_txt);
        TextView sample = screen.findViewById(R.id.textupdatesize_txt);
        // Progress 30 gives a 16 sp sample and, after resume, an 80 percent text zoom; getTextSize
        // is in pixels, hence the division by scaledDensity.
        slider.setProgress(30);
        assertEquals("30", preferences.getString("webtextsize", null));
        assertEquals(16f, sample.getTextSize() / app.getResources().getDisplayMetrics().scaledDensity, 0.01);

        browser.pause().resume();
        assertEquals(80, currentTab(browser.get()).getSettings().getTextZoom());

        tap(screen, R.id.default_btn1);
        assertEquals("50", preferences.getString("webtextsize", null));
        assertEquals(50, slider.getProgress());
    }
}
