/*
 * One Robolectric test that starts whatever activity the manifest marks as launcher, under native
 * graphics on a 411 by 731 dp screen so the decor view gets a real size and draws real pixels.
 * After setup and an idle of the main looper, collectTexts walks the view tree for the printed
 * text list, and the decor view is drawn into a bitmap before any assertion runs.
 */
package browser.fastest.fourspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: finds the launcher activity through the manifest, brings it to resumed, prints
 * which activity runs and the texts its screen shows, and writes the screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class StartTest {

    @Test
    public void launcherActivityShowsTheStartPage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Null when the manifest declares no launcher activity, which fails on the next line.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs tasks posted during setup so the screen is read in its settled state.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Running: " + activity.getClass().getName() + ", "
                + ((AppCompatActivity) activity).getLifecycle().getCurrentState());
        View screen = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(screen, texts);
        System.out.println("Screen texts: " + texts);

        // createBitmap rejects a zero width or height, so this needs the decor view laid out by
        // setup.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the file throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Assertions come last so the printout and picture exist even when one fails.
        assertEquals(PrivateBrowserActivity.class, launcher);
        assertTrue(texts.contains("Search or type a web address"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.info_txt).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.floatingaction).getVisibility());
    }

    /**
     * Depth first; a view that is not VISIBLE cuts off its whole subtree, and an empty TextView,
     * such as an EditText, contributes its hint instead.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
