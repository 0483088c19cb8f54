/*
 * Builds one tab from a WebView plus an overview card inflated from a layout, and passes the
 * page's events on to the BrowserController set on it. Card taps show or close this tab; the
 * chrome client forwards progress, fullscreen views and file choosers; titles move from
 * onReceivedTitle and loadUrl into the card's title view. setBrowserController must be called
 * before any card tap or page event, because every listener and client uses the field with no null
 * check. The JavaScript and image settings are read from default preferences at construction, and
 * again on each applySettings call.
 */
package browser.fastest.fourspeed.CustomViews;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import browser.fastest.fourspeed.R;
import browser.fastest.fourspeed.tabs.Album;
import browser.fastest.fourspeed.tabs.BrowserController;
import browser.fastest.fourspeed.util.WebHelper;

/**
 * A tab: the page's WebView, with its own clients that report to the browser screen, and its card
 * in the tab overview (cover, title and a close control).
 */
public class AlbumWebView extends WebView implements Album {
    private BrowserController browserController;
    private final View albumView;
    private final ImageView albumCover;
    private final TextView albumTitle;

    public AlbumWebView(Context context) {
        super(context);
        // Inflated with no parent and not attached, so the browser screen can later add the card
        // to whichever container shows the overview.
        albumView = LayoutInflater.from(context).inflate(R.layout.album, null, false);
        albumCover = albumView.findViewById(R.id.album_cover);
        albumTitle = albumView.findViewById(R.id.album_title);
        // Switches to this tab first, then hides the overview, so the overview closes on the tab
        // that was picked.
        albumView.setOnClickListener(v -> {
            browserController.showAlbum(this);
            browserController.hideTabsOption();
        });
        albumView.findViewById(R.id.album_close).setOnClickListener(v -> browserController.closeTab(this));

        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView load every link itself, so a followed link
                // stays in the same tab.
                return false;
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                browserController.updateProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The page's own title replaces the address that loadUrl put on the card.
                setAlbumTitle(title);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                browserController.showCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                browserController.hideCustomView();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                browserController.onShowFileChooser(filePathCallback);
                // Returning true tells WebView the chooser is being handled, so the controller has
                // to answer through filePathCallback.
                return true;
            }
        });
        // WebHelper.download uses only the url, the content disposition and the MIME type; the
        // user agent and length are dropped.
        setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) ->
                WebHelper.download(context, url, contentDisposition, mimeType));
        // Runs at construction, so a new tab starts with the saved JavaScript and image choices.
        applySettings();
    }

    /**
     * The address stands as the tab's title until the page gives its own, so that the first
     * progress report no longer finds the start page's title. The start page ("") keeps its title.
     */
    @Override
    public void loadUrl(String url) {
        // url must not be null: calling isEmpty on null throws before WebView sees it.
        if (!url.isEmpty()) {
            setAlbumTitle(url);
        }
        super.loadUrl(url);
    }

    public void setBrowserController(BrowserController browserController) {
        this.browserController = browserController;
    }

    /** Applies the "browser control" settings: JavaScript and loading images. */
    public void applySettings() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        WebSettings settings = getSettings();
        // Both settings default to true while the user has not saved a choice.
        settings.setJavaScriptEnabled(preferences.getBoolean(getContext().getString(R.string.sp_javascript), true));
        settings.setLoadsImagesAutomatically(preferences.getBoolean(getContext().getString(R.string.sp_images), true));
    }

    @Override
    public View getAlbumView() {
        return albumView;
    }

    @Override
    public void setAlbumCover(Bitmap bitmap) {
        albumCover.setImageBitmap(bitmap);
    }

    @Override
    public String getAlbumTitle() {
        // Returns what the card shows, which is either the last loaded address or the page title,
        // whichever was set later.
        return albumTitle.getText().toString();
    }

    @Override
    public void setAlbumTitle(String title) {
        albumTitle.setText(title);
    }

    @Override
    public void pause() {
        // Maps the Album contract onto this WebView's own onPause and onResume, so only this tab
        // is affected.
        onPause();
    }

    @Override
    public void resume() {
        onResume();
    }
}
