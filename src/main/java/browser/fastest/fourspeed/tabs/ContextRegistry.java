/*
 * Constructing it stores the application context, not the context it was given, in a public static
 * field that other code reads.
 */
package browser.fastest.fourspeed.tabs;

import android.content.Context;

/** Keeps the application context in one static place. */
public class ContextRegistry {
    public static Context applicationContext;

    public ContextRegistry(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
