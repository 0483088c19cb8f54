/*
 * Robolectric tests of PrivateBrowserActivity, the browser screen. They cover its start page, the
 * omnibox, the tab list and overview, page events coming from AlbumWebView's clients, back and
 * forward navigation, the options sheet, the long-press menu, links from other apps, the
 * first-start hint and the draggable options button. They also test WebHelper.toUrl and
 * BrowserUtils directly. Pages never really load: tests push history entries on the WebView
 * shadow, call the chrome client by hand and use finishLoading to fake a finished page.
 * Preferences are written with commit so the next step reads them at once. Tab counts are read
 * from AlbumContainer's static list.
 */
package browser.fastest.fourspeed;

import static browser.fastest.fourspeed.Screens.answer;
import static browser.fastest.fourspeed.Screens.currentTab;
import static browser.fastest.fourspeed.Screens.find;
import static browser.fastest.fourspeed.Screens.finishLoading;
import static browser.fastest.fourspeed.Screens.idle;
import static browser.fastest.fourspeed.Screens.latestDialog;
import static browser.fastest.fourspeed.Screens.startBrowser;
import static browser.fastest.fourspeed.Screens.tap;
import static browser.fastest.fourspeed.Screens.text;
import static browser.fastest.fourspeed.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import browser.fastest.fourspeed.CustomViews.AlbumWebView;
import browser.fastest.fourspeed.tabs.AlbumContainer;
import browser.fastest.fourspeed.util.BrowserUtils;
import browser.fastest.fourspeed.util.WebHelper;
import ui.hint.overlay.OverlayView;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Types into the omnibox, fires IME_ACTION_GO, then idles the main looper so the load has been
     * issued before the caller checks the tab.
     */
    private static void go(PrivateBrowserActivity browser, String input) {
        EditText omnibox = browser.findViewById(R.id.website_inputtext);
        omnibox.setText(input);
        omnibox.onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();
    }

    /**
     * The floating button opens the options sheet as a dialog; the newest dialog is returned so
     * its buttons can be tapped.
     */
    private static Dialog openOptions(PrivateBrowserActivity browser) {
        tap(browser, R.id.floatingaction);
        return latestDialog();
    }

    /**
     * Pops the next started intent, so each call uses one up and returns null when nothing new has
     * started.
     */
    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The phone's media scanner, which Robolectric lacks: Android hands the camera's file address
     * to it and passes on the content address that it gives back.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle scanned = new Bundle();
            // Answers every call with the same content address under EXTRA_STREAM, whatever path
            // is passed in.
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return scanned;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded; only call is used, so the other methods
            // return empty results.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void startPageShowsUntilAHomepageIsSaved() {
        // With no homepage saved, the browser opens on its info text with an empty omnibox.
        PrivateBrowserActivity browser = startBrowser();
        assertEquals(View.VISIBLE, browser.findViewById(R.id.info_txt).getVisibility());
        assertEquals(View.GONE, browser.findViewById(R.id.main_content).getVisibility());
        assertEquals("", text(browser, R.id.website_inputtext));

        // homeurl is the key the browser reads for its homepage; commit writes it before the next
        // start.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("homeurl", "https://example.org").commit();
        // A fresh start picks up the saved homepage and loads it in the first tab.
        browser = startBrowser();
        assertEquals("https://example.org", currentTab(browser).getUrl());
        assertEquals(View.GONE, browser.findViewById(R.id.info_txt).getVisibility());
    }

    @Test
    public void omniboxOpensAddressesSearchesWordsAndRefusesNothing() {
        PrivateBrowserActivity browser = startBrowser();
        go(browser, "example.com");
        AlbumWebView tab = currentTab(browser);
        assertEquals("https://example.com", tab.getUrl());
        finishLoading(tab, "Example Domain");
        // Once the load finishes, the omnibox shows the url, not the page title.
        assertEquals("https://example.com", text(browser, R.id.website_inputtext));
        assertEquals(View.VISIBLE, browser.findViewById(R.id.main_content).getVisibility());

        // Index 4 in WebHelper's list is the DuckDuckGo url, and the space in the query becomes +.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.sp_search_engine), "4").commit();
        go(browser, "fast browser");
        assertEquals("https://duckduckgo.com/?q=fast+browser", tab.getUrl());

        // Input of only spaces is refused with a toast instead of being searched.
        go(browser, "  ");
        assertEquals(app.getString(R.string.input_empty), toast());
    }

    @Test
    public void pageLoadReportsProgressTitleCoverFullscreenAndUploads() {
        PrivateBrowserActivity browser = startBrowser();
        go(browser, "https://example.com/");
        AlbumWebView tab = currentTab(browser);
        WebChromeClient chrome = shadowOf(tab).getWebChromeClient();
        EditText omnibox = browser.findViewById(R.id.website_inputtext);
        ProgressBar progress = browser.findViewById(R.id.main_progress_bar);

        // At 40 percent the bar shows the value and the omnibox is disabled while the page loads.
        chrome.onProgressChanged(tab, 40);
        assertEquals(40, progress.getProgress());
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertFalse(omnibox.isEnabled());
        chrome.onReceivedTitle(tab, "Example Domain");
        // At 100 the bar hides, the omnibox shows the url, the title line and the card show the
        // page title, and the card gets a cover image.
        chrome.onProgressChanged(tab, 100);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals("https://example.com/", omnibox.getText().toString());
        assertEquals("Example Domain", text(browser, R.id.omnibox_title));
        assertEquals("Example Domain", tab.getAlbumTitle());
        assertNotNull(((ImageView) tab.getAlbumView().findViewById(R.id.album_cover)).getDrawable());

        View video = new FrameLayout(browser);
        int[] hidden = {0};
        // Each callback counts calls to onCustomViewHidden, so the test can tell that the browser
        // ended both fullscreen views.
        chrome.onShowCustomView(video, () -> hidden[0]++);
        assertTrue(video.isAttachedToWindow());
        // Showing a fullscreen view asks for landscape orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, browser.getRequestedOrientation());
        chrome.onHideCustomView();
        assertFalse(video.isAttachedToWindow());
        View next = new FrameLayout(browser);
        chrome.onShowCustomView(next, () -> hidden[0]++);
        // Back leaves fullscreen just as onHideCustomView does, which brings the callback count to
        // 2.
        browser.onBackPressed();
        assertFalse(next.isAttachedToWindow());
        assertEquals(2, hidden[0]);

        List<Uri> chosen = new ArrayList<>();
        ValueCallback<Uri[]> upload = uris -> chosen.add(uris[0]);
        // Null chooser params are accepted, because AlbumWebView's client passes only the callback
        // on to the controller.
        chrome.onShowFileChooser(tab, upload, null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(browser).getNextStartedActivityForResult().intent.getAction());
        // Result code 1 is answered as a file choice; the picked content address reaches the
        // page's callback unchanged.
        browser.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/1")));
        assertEquals(Uri.parse("content://files/1"), chosen.get(0));

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.example";
        camera.activityInfo.name = "Camera";
        // Registers an image-capture app so the chooser can offer taking a photo.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Installs MediaScanner under the media authority so the framework's scan call on the new
        // photo gets an answer.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        chrome.onShowFileChooser(tab, upload, null);
        // With a camera offered and no data in the result, the callback receives a file address
        // ending in .jpg instead of a content address.
        browser.onActivityResult(1, Activity.RESULT_OK, new Intent());
        assertEquals("file", chosen.get(1).getScheme());
        assertTrue(chosen.get(1).getPath().endsWith(".jpg"));
    }

    @Test
    public void tabsOpenSwitchCloseAndCloseAll() {
        PrivateBrowserActivity browser = startBrowser();
        AlbumWebView first = currentTab(browser);
        go(browser, "example.com");
        finishLoading(first, "Example");
        // A new tab becomes current and the tab counter shows 2.
        tap(browser, R.id.add_new_tab_lay);
        AlbumWebView second = currentTab(browser);
        assertNotSame(first, second);
        assertEquals("2", text(browser, R.id.tabs_layout));

        // Opening the overview lays out one card per tab, all the same width and at most half the
        // screen wide, with the second card's close control visible.
        tap(browser, R.id.tabs_layout);
        assertEquals(View.VISIBLE, browser.findViewById(R.id.tabs_option).getVisibility());
        LinearLayout cards = browser.findViewById(R.id.tab_container);
        assertEquals(2, cards.getChildCount());
        int screenWidth = browser.getWindow().getDecorView().getWidth();
        assertEquals(cards.getChildAt(0).getWidth(), cards.getChildAt(1).getWidth());
        assertTrue(cards.getChildAt(0).getWidth() <= screenWidth / 2);
        assertTrue(second.getAlbumView().findViewById(R.id.album_close).getGlobalVisibleRect(new Rect()));
        // Tapping a card makes that tab current and hides the overview.
        first.getAlbumView().performClick();
        assertSame(first, currentTab(browser));
        assertEquals(View.GONE, browser.findViewById(R.id.tabs_option).getVisibility());
        second.getAlbumView().performClick();
        // The load goes to the second tab only; the first keeps its own address.
        go(browser, "example.org");
        assertEquals("https://example.org", second.getUrl());
        assertEquals("https://example.com", first.getUrl());

        // Closing a tab asks first; once confirmed, the card, the AlbumContainer entry and the
        // counter each drop to one.
        tap(second.getAlbumView(), R.id.album_close);
        answer(true);
        assertEquals(1, cards.getChildCount());
        assertEquals(1, AlbumContainer.size());
        assertEquals("1", text(browser, R.id.tabs_layout));

        tap(browser, R.id.add_new_tab_lay);
        // Close all, once confirmed, empties the list and starts the browser activity again while
        // finishing this one.
        tap(browser, R.id.deleteall_btn);
        answer(true);
        assertTrue(browser.isFinishing());
        assertEquals(PrivateBrowserActivity.class.getName(), nextStarted(browser).getComponent().getClassName());
        assertEquals(0, AlbumContainer.size());
    }

    @Test
    public void closingTheLastTabLeadsToTheRateDialogOrTheExitScreen() {
        PrivateBrowserActivity browser = startBrowser();
        // Calls closeTab directly on the only tab; no confirmation is answered here.
        browser.closeTab(currentTab(browser));
        idle();
        Intent exit = nextStarted(browser);
        // The test accepts either outcome: the exit screen starts, or a rate dialog with its
        // rate-now button shows.
        if (exit != null) {
            assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        } else {
            assertTrue(latestDialog().isShowing());
            assertNotNull(latestDialog().findViewById(R.id.di_rate_now));
        }
    }

    @Test
    public void backForwardHomeAndPullToRefresh() throws Exception {
        PrivateBrowserActivity browser = startBrowser();
        AlbumWebView tab = currentTab(browser);
        go(browser, "example.com");
        // Shadow history entries let back and forward work, since no real load ever happens.
        shadowOf(tab).pushEntryToHistory("https://example.com");
        finishLoading(tab, "One");
        go(browser, "example.org");
        shadowOf(tab).pushEntryToHistory("https://example.org");
        finishLoading(tab, "Two");

        // Back returns to the previous history entry, and the omnibox follows it.
        browser.onBackPressed();
        assertEquals("https://example.com", tab.getUrl());
        assertEquals("https://example.com", text(browser, R.id.website_inputtext));
        // Forward in the options sheet returns to the later page.
        tap(openOptions(browser), R.id.forward_browser);
        assertEquals("https://example.org", tab.getUrl());

        // Two more backs: one to example.com, then past the start of history to the start page
        // with an empty omnibox.
        browser.onBackPressed();
        browser.onBackPressed();
        assertEquals(View.VISIBLE, browser.findViewById(R.id.info_txt).getVisibility());
        assertEquals("", text(browser, R.id.website_inputtext));

        // Both preferences are saved before Home: Home loads the saved homepage, and a refresh
        // applies the text size preference, which gives the text zoom checked below.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("homeurl", "https://example.net").putString("webtextsize", "30").commit();
        tap(browser, R.id.home_btn);
        assertEquals("https://example.net", tab.getUrl());

        SwipeRefreshLayout refresh = browser.findViewById(R.id.swipeToRefresh);
        // SwipeRefreshLayout has no public way to fire its listener, so the test reads the private
        // mListener field by reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertEquals(80, tab.getSettings().getTextZoom());
        // The refresh reloads the page exactly once.
        assertEquals(1, shadowOf(tab).getReloadInvocations());

        // Back from the start page ends the session: either a next screen starts or a dialog
        // shows.
        browser.onBackPressed();
        browser.onBackPressed();
        assertTrue(nextStarted(browser) != null || latestDialog().isShowing());
    }

    @Test
    public void optionsSheetCopiesSharesAndOpensTheOtherScreens() {
        PrivateBrowserActivity browser = startBrowser();
        go(browser, "example.com");
        finishLoading(currentTab(browser), "Example");

        // Copy link puts the current url on the clipboard.
        tap(openOptions(browser), R.id.copylink_btn);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.com", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        tap(openOptions(browser), R.id.sharelink_btn);
        // Share and open-with go through a chooser; the intent wrapped in EXTRA_INTENT carries the
        // url.
        Intent share = nextStarted(browser).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://example.com", share.getStringExtra(Intent.EXTRA_TEXT));
        tap(openOptions(browser), R.id.openlinkwith_btn);
        Intent view = nextStarted(browser).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("https://example.com"), view.getData());
        tap(openOptions(browser), R.id.readermode_btn);
        Intent reader = nextStarted(browser);
        assertEquals(ReaderTextModeActivity.class.getName(), reader.getComponent().getClassName());
        // Reader mode passes the page url in the urlreadmode extra.
        assertEquals("https://example.com", reader.getStringExtra("urlreadmode"));
        // The PDF option starts no activity to check; instead the test checks the job name from
        // titleFromUrl, the host example.com.
        tap(openOptions(browser), R.id.sharepdf_btn);
        assertEquals("example.com", BrowserUtils.titleFromUrl(currentTab(browser).getUrl()));

        // Each button opens one screen; the two arrays pair by index.
        int[] buttons = {R.id.download_btn, R.id.bookmarks_btn, R.id.omnibox_overflow};
        Class<?>[] screens = {DownloadsActivity.class, BrowserBookmarksActivity.class, BrowserSettingsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            tap(openOptions(browser), buttons[i]);
            assertEquals(screens[i].getName(), nextStarted(browser).getComponent().getClassName());
        }
    }

    @Test
    public void longPressInALaterTabOnAnImageOrALinkCopiesOpensInANewTabAndDownloadsWithPermission() {
        PrivateBrowserActivity browser = startBrowser();
        // A second tab, so the long-press menu is tested outside the first tab.
        tap(browser, R.id.add_new_tab_lay);
        AlbumWebView tab = currentTab(browser);
        String image = "https://example.com/cat.png";
        // The hit test result tells the long-press handler what was pressed and at which address.
        shadowOf(tab).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));

        // A long press on an image shows the link dialog with the image address.
        tab.showContextMenu();
        assertEquals(image, text(latestDialog(), R.id.linktext));
        tap(latestDialog(), R.id.coplinktext);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(image, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        tab.showContextMenu();
        // Open in new tab adds a third tab, makes it current and loads the address in it.
        tap(latestDialog(), R.id.openinnewtablinktext);
        assertEquals(3, AlbumContainer.size());
        AlbumWebView third = currentTab(browser);
        assertEquals(image, third.getUrl());

        // The new tab's shadow has no hit test result yet, so one is set again.
        shadowOf(third).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        third.showContextMenu();
        tap(latestDialog(), R.id.downloadlinktext);
        // The download asks for storage permission; the test answers with a denial through the
        // activity, which hands it on to BrowserUtils.onPermissionsResult.
        ShadowActivity.PermissionsRequest asked = shadowOf(browser).getLastRequestedPermission();
        browser.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // The denial toast shows the permission name after its last dot.
        assertEquals("Permission denied: WRITE_EXTERNAL_STORAGE", toast());

        // With the permission already granted, the callback runs at once and one request is queued
        // with DownloadManager.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(latestDialog(), R.id.downloadlinktext);
        assertEquals(app.getString(R.string.start_download), toast());
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());

        String link = "https://example.org/news";
        // A plain link hides the download option; open in new tab loads the link in a fresh
        // current tab.
        shadowOf(third).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, link));
        // The tab must be long-clickable for the menu to come from a real long press.
        assertTrue(third.isLongClickable());
        third.showContextMenu();
        assertEquals(link, text(latestDialog(), R.id.linktext));
        assertEquals(View.GONE, find(latestDialog(), R.id.downloadlinktext).getVisibility());
        tap(latestDialog(), R.id.openinnewtablinktext);
        assertEquals(link, currentTab(browser).getUrl());
    }

    @Test
    public void linkFromAnotherAppOpensInATabAsGiven() {
        // A plain url and one with a port, query and fragment; both must load and show exactly as
        // given.
        for (String url : new String[]{"https://example.com/news", "http://shop.example.com:8080/item?id=42&ref=mail#reviews"}) {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The link arrives as the launching intent's data.
            PrivateBrowserActivity browser = Robolectric.buildActivity(PrivateBrowserActivity.class, link).setup().get();
            idle();
            assertEquals(url, currentTab(browser).getUrl());
            assertEquals(url, text(browser, R.id.website_inputtext));
        }
    }

    @Test
    public void firstStartHintShowsOnceAndTheOptionsButtonDragsAndTaps() {
        PrivateBrowserActivity browser = startBrowser();
        ViewGroup decor = (ViewGroup) browser.getWindow().getDecorView();
        // The first-start hint is added as the decor view's last child.
        View hint = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(hint instanceof OverlayView);
        // A tap dismisses the hint and removes it from the window.
        hint.performClick();
        assertFalse(hint.isAttachedToWindow());

        View button = browser.findViewById(R.id.floatingaction);
        float startX = button.getX();
        long now = SystemClock.uptimeMillis();
        // Down at (300,600) and up at (200,500) is a drag of 100 left and 100 up, and the button
        // moves by the same amount.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 600, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 200, 500, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200, 500, 0));
        idle();
        // The button ends within one pixel of the dragged distance.
        assertEquals(startX - 100, button.getX(), 1);
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 500, 0));
        // A drag far off the screen is held back so the button stays inside its parent.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 9000, 9000, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 9000, 9000, 0));
        idle();
        View screen = (View) button.getParent();
        assertTrue(button.getX() + button.getWidth() <= screen.getWidth());
        assertTrue(button.getY() + button.getHeight() <= screen.getHeight());
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 500, 0));
        // A move of 2 and 1 pixels counts as a tap and opens the options sheet.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 202, 501, 0));
        idle();
        assertNotNull(latestDialog().findViewById(R.id.forward_browser));

        // On the next start the hint does not show again.
        browser = startBrowser();
        decor = (ViewGroup) browser.getWindow().getDecorView();
        assertFalse(decor.getChildAt(decor.getChildCount() - 1) instanceof OverlayView);
    }

    @Test
    public void toUrlOpensAddressesAndSearchesEverythingElse() {
        // A domain, a full http url that stays as given, and a path on a multi-part domain are all
        // addresses; a single word is a search with the default engine.
        assertEquals("https://example.com", WebHelper.toUrl(app, "example.com"));
        assertEquals("http://example.com/a?b=c", WebHelper.toUrl(app, "http://example.com/a?b=c"));
        assertEquals("https://news.example.co.uk/x", WebHelper.toUrl(app, "news.example.co.uk/x"));
        assertEquals("https://www.google.com/search?q=news", WebHelper.toUrl(app, "news"));
        // The spaces stop it from matching as an address, and ? is encoded as %3F.
        assertEquals("https://www.google.com/search?q=what+is+example.com%3F", WebHelper.toUrl(app, "what is example.com?"));
        // Index 8 is the last engine; each + in the query is encoded as %2B.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.sp_search_engine), "8").commit();
        assertEquals("https://search.aol.com/aol/search?q=c%2B%2B", WebHelper.toUrl(app, "c++"));
    }

    @Test
    public void closingATabShowsTheNeighbourThatTakesItsPlace() {
        PrivateBrowserActivity browser = startBrowser();
        AlbumWebView first = currentTab(browser);
        tap(browser, R.id.add_new_tab_lay);
        AlbumWebView second = currentTab(browser);
        tap(browser, R.id.add_new_tab_lay);
        AlbumWebView third = currentTab(browser);

        // Closing the middle tab shows the tab after it, which now holds its index.
        browser.closeTab(second);
        answer(true);
        assertSame(third, currentTab(browser));
        // Closing the last tab in the list falls back to the one before it.
        browser.closeTab(third);
        answer(true);
        assertSame(first, currentTab(browser));
        // After the only remaining tab is closed, the list still holds one tab.
        browser.closeTab(first);
        idle();
        assertEquals(1, AlbumContainer.size());
    }

    @Test
    public void permissionAnswerSplitsGrantedFromDenied() {
        PrivateBrowserActivity browser = startBrowser();
        List<Object> results = new ArrayList<>();
        BrowserUtils.PermissionCallback callback = (granted, code, grantedList, deniedList) -> {
            results.add(granted);
            results.add(grantedList);
            results.add(deniedList);
        };
        String[] both = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // Neither permission is granted yet, so a request is sent and no result comes back.
        BrowserUtils.requestPermissions(browser, both, callback);
        assertTrue(results.isEmpty());
        ShadowActivity.PermissionsRequest asked = shadowOf(browser).getLastRequestedPermission();
        // A mixed answer reports false, with each permission in its own list.
        browser.onRequestPermissionsResult(asked.requestCode, both, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(List.of(false, List.of(both[0]), List.of(both[1])), results);

        // A second answer with the same code finds no callback, because the first answer removed
        // it.
        browser.onRequestPermissionsResult(asked.requestCode, both, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(3, results.size());

        shadowOf(app).grantPermissions(both);
        // Both permissions granted beforehand: the callback runs at once with both in the granted
        // list and an empty denied list.
        BrowserUtils.requestPermissions(browser, both, callback);
        assertEquals(List.of(true, List.of(both[0], both[1]), List.of()), results.subList(3, 6));
    }
}
