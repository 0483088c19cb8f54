/*
 * Constructing it creates the downloads folder and any missing parent folders; the result of
 * mkdirs is ignored, so a folder that already exists causes no error.
 */
package browser.fastest.fourspeed.tabs;

import android.content.Context;

import java.io.File;

import browser.fastest.fourspeed.DownloadsActivity;

/** Makes the downloads folder that DownloadsActivity lists and downloads are saved to. */
public class StartupInitializer {
    public StartupInitializer(Context context) {
        new File(DownloadsActivity.downloadsFolder(context)).mkdirs();
    }
}
