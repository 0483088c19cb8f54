/*
 * Lets a tab call back into the screen that hosts it without knowing that screen's class;
 * AlbumWebView calls these from its card listeners and its web clients.
 */
package browser.fastest.fourspeed.tabs;

import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * What a tab asks of the browser screen: its page's progress, fullscreen video and file upload,
 * and, from its card in the tab overview, to be shown or closed.
 */
public interface BrowserController {
    void updateProgress(int progress);

    void showAlbum(Album album);

    void closeTab(Album album);

    void hideTabsOption();

    void showCustomView(View view, WebChromeClient.CustomViewCallback callback);

    /**
     * AlbumWebView's onHideCustomView ignores the returned boolean.
     */
    boolean hideCustomView();

    void onShowFileChooser(ValueCallback<Uri[]> filePathCallback);

    void resetTabState();

    void clearPendingState();
}
