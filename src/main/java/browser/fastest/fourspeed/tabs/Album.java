/*
 * Declares only what the browser screen needs from a tab, so the screen and AlbumContainer can
 * handle tabs without depending on the WebView subclass behind them.
 */
package browser.fastest.fourspeed.tabs;

import android.graphics.Bitmap;
import android.view.View;

/**
 * One open tab as the browser screen sees it: its card in the tab overview, with cover and title,
 * and its page, which pauses while another tab is shown.
 */
public interface Album {
    View getAlbumView();

    void setAlbumCover(Bitmap bitmap);

    String getAlbumTitle();

    void setAlbumTitle(String title);

    void pause();

    void resume();
}
