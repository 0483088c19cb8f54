/*
 * Turns omnibox input into a URL, starts downloads through the system DownloadManager, and shows a
 * short toast when a permission is denied. toUrl reads the saved search engine from default
 * preferences as a string index into the engine list.
 */
package browser.fastest.fourspeed.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.webkit.URLUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import browser.fastest.fourspeed.CustomViews.DialogToast;
import browser.fastest.fourspeed.DownloadsActivity;
import browser.fastest.fourspeed.R;

public class WebHelper {

    /** Search URLs in the order of the settings screen's engine grid, whose index is saved. */
    private static final String[] SEARCH_ENGINES = {
            "https://www.google.com/search?q=",
            "https://www.bing.com/search?q=",
            "https://search.yahoo.com/search?p=",
            "https://www.baidu.com/s?wd=",
            "https://duckduckgo.com/?q=",
            "https://www.ask.com/web?q=",
            "https://www.ecosia.org/search?q=",
            "https://yandex.com/search/?text=",
            "https://search.aol.com/aol/search?q="};

    /**
     * An address, with or without a scheme, becomes a URL (https:// where none is given); anything
     * else becomes a search with the engine saved in settings.
     */
    public static String toUrl(Context context, String input) {
        // Patterns.WEB_URL must match the whole input: example.com matches, but "what is
        // example.com?" does not because of its spaces, so it becomes a search.
        if (Patterns.WEB_URL.matcher(input).matches()) {
            return URLUtil.isNetworkUrl(input) ? input : "https://" + input;
        }
        // Stored as a string with default "0", the first engine; a value that is not a number or
        // falls outside 0 to 8 throws NumberFormatException or ArrayIndexOutOfBoundsException
        // below.
        String engine = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.sp_search_engine), "0");
        try {
            // URLEncoder turns spaces into + and reserved characters into %XX, so c++ becomes
            // c%2B%2B and ? becomes %3F.
            return SEARCH_ENGINES[Integer.parseInt(engine)] + URLEncoder.encode(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this branch is not reached in
            // practice.
            throw new IllegalStateException(e);
        }
    }

    /** Hands the file to DownloadManager, into the folder that DownloadsActivity lists. */
    public static void download(Context context, String url, String contentDisposition, String mimeType) {
        // Guesses the name from the Content-Disposition header, the URL path and the MIME type; a
        // url ending in cat.png gives cat.png.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimeType);
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Writes into the downloads folder, which StartupInitializer creates; the notification
        // stays until the download completes.
        request.setDestinationUri(Uri.fromFile(new File(DownloadsActivity.downloadsFolder(context), fileName)));
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    public static void showPermissionDenied(Activity activity, String permission) {
        // Keeps only the text after the last dot, so android.permission.WRITE_EXTERNAL_STORAGE
        // shows as WRITE_EXTERNAL_STORAGE; a name with no dot gives lastIndexOf -1 plus 1, which
        // is 0, so the name shows whole.
        DialogToast.showToastMessage(activity, "Permission denied: " + permission.substring(permission.lastIndexOf('.') + 1));
    }
}
