package browser.fastest.fourspeed.tabs;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import browser.fastest.fourspeed.R;

/** Makes the downloads folder that DownloadsActivity lists and downloads are saved to. */
public class StartupInitializer {
    public StartupInitializer(Context context) {
        new File(Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/files/"
                + Environment.DIRECTORY_DOWNLOADS + "/" + context.getString(R.string.app_name) + "/Downloads").mkdirs();
    }
}
