/*
 * Provides a helper that turns a URL into a title, and a small broker for permission requests.
 * requestPermissions gives each request a rising code and keeps its callback in a static map. The
 * activity must pass its onRequestPermissionsResult on to onPermissionsResult, which removes that
 * callback and reports which permissions were granted and which were denied.
 */
package browser.fastest.fourspeed.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class BrowserUtils {

    public interface PermissionCallback {
        void onResult(boolean granted, int requestCode, ArrayList<String> grantedPermissions, ArrayList<String> deniedPermissions);
    }

    /**
     * Keyed by request code; an entry lives from the request until its first answer, so a second
     * answer with the same code finds nothing.
     */
    private static final Map<Integer, PermissionCallback> pendingCallbacks = new HashMap<>();
    private static int lastRequestCode = 0;

    /** The page's host, or the whole URL when it has none; names a print job. */
    public static String titleFromUrl(String url) {
        String host = Uri.parse(url).getHost();
        return host == null || host.isEmpty() ? url : host;
    }

    /**
     * Runs the callback at once when every permission is already granted; otherwise asks the user
     * and runs it from onPermissionsResult with the answer.
     */
    public static void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        // Incremented even when no dialog is needed, so codes start at 1 and none is reused within
        // the process.
        int requestCode = ++lastRequestCode;
        for (String permission : permissions) {
            // One missing permission is enough to ask for the whole array again, including
            // permissions already granted.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                pendingCallbacks.put(requestCode, callback);
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return;
            }
        }
        callback.onResult(true, requestCode, new ArrayList<>(Arrays.asList(permissions)), new ArrayList<>());
    }

    public static void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = pendingCallbacks.remove(requestCode);
        if (callback == null) {
            return;
        }
        ArrayList<String> granted = new ArrayList<>();
        ArrayList<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // When grantResults is shorter than permissions, the unanswered permissions count as
            // denied.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // Android sends empty arrays when a request is interrupted, which reports false even
        // though nothing is in the denied list. For example, {GRANTED, DENIED} gives false,
        // [first], [second].
        callback.onResult(permissions.length > 0 && denied.isEmpty(), requestCode, granted, denied);
    }
}
