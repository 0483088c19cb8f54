/*
 * Records whether the installing package is the Play Store and exposes the result through the
 * static fromPlayStore, which other screens read to decide whether to show ads. The answer is
 * cached under the key "no" in the "privatebrowser" preferences.
 */
package browser.fastest.fourspeed;

import android.content.Context;
import android.content.SharedPreferences;

public class InstallSourceChecker {
    String installerFlag;
    public static boolean fromPlayStore = false;

    public void refreshInstallFlag(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("privatebrowser", 0);
        int alreadyRanVersion = sharedPreferences.getInt("version_code", -1);
        installerFlag = sharedPreferences.getString("no", "no");
        // When version_code is missing or -1, the cached flag decides, defaulting to "yes" when
        // nothing was stored, and the method returns early.
        if (-1 == alreadyRanVersion) {
            installerFlag = sharedPreferences.getString("no", "yes");
            if (installerFlag.equalsIgnoreCase("yes"))
            {
                fromPlayStore = true;
            }
            else
            {
                fromPlayStore = false;
            }
            return;
        }
        if (alreadyRanVersion == -1) {

            detectInstaller(context);

        }


        sharedPreferences.edit().putInt("version_code", -1).apply();

    }

    public void detectInstaller(Context context) {
        try {
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            SharedPreferences sharedPreferences = context.getSharedPreferences("privatebrowser", 0);
            // A null installer stores "no"; any installer other than the Play Store package leaves
            // the flag unchanged.
            if (installer == null) {
                installerFlag = "no";
                sharedPreferences.edit().putString("no", installerFlag).apply();
                fromPlayStore = false;

            } else if (installer.equalsIgnoreCase("com.android.vending")) {
                installerFlag = "yes";
                sharedPreferences.edit().putString("no", installerFlag).apply();
                fromPlayStore = true;

            }
        } catch (Throwable th) {
            // Any failure is only logged, and fromPlayStore keeps its prior value.
            th.printStackTrace();
        }
    }
}
