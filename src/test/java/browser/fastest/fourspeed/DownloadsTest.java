/*
 * Robolectric tests for the downloads screen, run against empty files created in the app's
 * external download folder with chosen modification times, and against the shadow DownloadManager.
 * Each test seeds files through file(), opens the screen, taps rows, tabs or popup items through
 * Screens, and reads the visible file names back with listed(). The tests cover where a page
 * download is enqueued, how files are split into tabs and ordered newest first, the open, share
 * and delete intents of a row, the scope of delete-all, and how a running download is marked.
 * phone() runs before every test so the network type names are set before any screen starts.
 */
package browser.fastest.fourspeed;

import static browser.fastest.fourspeed.Screens.answer;
import static browser.fastest.fourspeed.Screens.currentTab;
import static browser.fastest.fourspeed.Screens.idle;
import static browser.fastest.fourspeed.Screens.open;
import static browser.fastest.fourspeed.Screens.startBrowser;
import static browser.fastest.fourspeed.Screens.tap;
import static browser.fastest.fourspeed.Screens.text;
import static browser.fastest.fourspeed.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import browser.fastest.fourspeed.CustomViews.AlbumWebView;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The folder every seeded file goes into; the first test also expects the browser to have
     * created it on start.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(),
            "Android/data/browser.fastest.fourspeed/files/Download/Private Browser/Downloads");

    @Before
    public void phone() {
        Screens.phoneNetworks();
    }

    /**
     * Creates an empty file with the given modification time, which alone decides its order in a
     * tab. createNewFile must succeed, so a name may be seeded only once per test.
     */
    private File file(String name, long modified) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        assertTrue(file.createNewFile());
        // Times are compared, not shown: new.webp at 3_000_000 is listed above old.jpg at
        // 1_000_000.
        assertTrue(file.setLastModified(modified));
        return file;
    }

    private static List<String> listed(DownloadsActivity screen) {
        RecyclerView list = screen.findViewById(R.id.download_list);
        List<String> names = new ArrayList<>();
        // A hidden list yields an empty result, which the tests compare with List.of(); only rows
        // that exist as child views are read.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.filename));
        }
        return names;
    }

    /** How many of this process's open files lie in that folder. */
    private static long openFilesIn(File folder) throws IOException {
        // The links under /proc/self/fd are resolved real paths, so the folder is made canonical
        // before the Path prefix comparison. This relies on a Linux /proc file system.
        Path inside = folder.getCanonicalFile().toPath();
        try (Stream<Path> open = Files.list(Paths.get("/proc/self/fd"))) {
            return open.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).startsWith(inside);
                } catch (IOException gone) {
                    // A descriptor can close between listing and reading its link; it is then not
                    // counted.
                    return false;
                }
            }).count();
        }
    }

    private static View row(DownloadsActivity screen, int position) {
        return ((RecyclerView) screen.findViewById(R.id.download_list)).getChildAt(position);
    }

    private static void popupItem(View row, int id) {
        tap(row, R.id.more_options);
        // The popup opened by the tap above is the latest one, because tap has already run the
        // main looper.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(popup.getContentView(), id);
    }

    @Test
    public void pageDownloadGoesToDownloadManagerIntoTheListedFolder() {
        PrivateBrowserActivity browser = startBrowser();
        assertTrue(folder.isDirectory());
        AlbumWebView tab = currentTab(browser);
        // The URL path names no file, so the expected name report.pdf comes from the
        // Content-Disposition header.
        shadowOf(tab).getDownloadListener().onDownloadStart("https://example.com/get?id=7", "agent",
                "attachment; filename=\"report.pdf\"", "application/pdf", 100);

        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor enqueued = downloads.query(new DownloadManager.Query());
        assertTrue(enqueued.moveToFirst());
        assertEquals("https://example.com/get?id=7", enqueued.getString(enqueued.getColumnIndex(DownloadManager.COLUMN_URI)));
        // The local URI is a file URI; only its path is compared with the folder.
        assertEquals(new File(folder, "report.pdf").getPath(),
                Uri.parse(enqueued.getString(enqueued.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath());
    }

    @Test
    public void tabsListTheirFilesNewestFirstAndOthersTakesTheRest() throws IOException {
        // Images are the default tab, so only the .jpg and .webp files show first, newest first.
        // The .txt file lands in documents after paper.pdf because 1_500_000 is older than
        // 2_000_000, and .xyz falls to others.
        file("old.jpg", 1_000_000);
        file("new.webp", 3_000_000);
        file("paper.pdf", 2_000_000);
        file("clip.mp4", 2_000_000);
        file("notes.xyz", 2_000_000);
        file("maps.txt", 1_500_000);
        DownloadsActivity screen = open(DownloadsActivity.class);
        assertEquals(List.of("new.webp", "old.jpg"), listed(screen));
        // Building the list must leave no file in the folder held open.
        assertEquals(0, openFilesIn(folder));

        int[] tabs = {R.id.documents_btn, R.id.videos_btn, R.id.other_btn, R.id.songs_btn};
        List<List<String>> expected = List.of(List.of("paper.pdf", "maps.txt"), List.of("clip.mp4"), List.of("notes.xyz"), List.of());
        for (int i = 0; i < tabs.length; i++) {
            tap(screen, tabs[i]);
            idle();
            assertEquals(expected.get(i), listed(screen));
        }
        // The last tab, songs, is empty, so the info text shows.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.info_txt).getVisibility());
    }

    @Test
    public void rowOpensSharesAndDeletesItsFile() throws IOException {
        File photo = file("photo.png", 2_000_000);
        File app = file("tool.apk", 1_000_000);
        DownloadsActivity screen = open(DownloadsActivity.class);
        // photo.png is the only image, so it is row 0 of the default tab.
        tap(row(screen, 0), R.id.main_layout);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(screen.getFileUri(screen, photo), open.getData());
        assertEquals("content", open.getData().getScheme());
        assertEquals("image/png", open.getType());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        popupItem(row(screen, 0), R.id.share_item);
        // The started activity is a chooser; the share intent itself travels in its EXTRA_INTENT.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(screen.getFileUri(screen, photo), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        popupItem(row(screen, 0), R.id.delete_item);
        answer(true);
        assertFalse(photo.exists());
        assertEquals(List.of(), listed(screen));

        tap(screen, R.id.other_btn);
        idle();
        tap(row(screen, 0), R.id.main_layout);
        // The apk sits in the others tab, and opening it goes through the app's content provider
        // with the package-archive type; the file stays in place.
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals("content", install.getData().getScheme());
        assertEquals("browser.fastest.fourspeed.provider", install.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(app.exists());
    }

    @Test
    public void deleteAllEmptiesOnlyTheShownTab() throws IOException {
        File jpg = file("a.jpg", 1_000_000);
        File webp = file("b.webp", 2_000_000);
        File other = file("c.xyz", 2_000_000);
        DownloadsActivity screen = open(DownloadsActivity.class);
        tap(screen, R.id.other_btn);
        // Delete-all acts only on the shown tab: c.xyz goes while b.webp in images stays.
        tap(screen, R.id.delete_all);
        answer(true);
        assertFalse(other.exists());
        assertTrue(webp.exists());
        assertEquals(List.of(), listed(screen));
        // With the tab emptied, the delete-all button is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.delete_all).getVisibility());

        tap(screen, R.id.images_btn);
        tap(screen, R.id.delete_all);
        answer(true);
        assertFalse(jpg.exists());
        assertFalse(webp.exists());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.info_txt).getVisibility());
    }

    @Test
    public void runningDownloadIsMarkedAndNotOpened() throws IOException {
        PrivateBrowserActivity browser = startBrowser();
        shadowOf(currentTab(browser)).getDownloadListener().onDownloadStart("https://example.com/big.png", "agent",
                null, "image/png", 100);
        file("big.png", 1_000_000);
        // Built directly so the controller is kept for destroy at the end.
        ActivityController<DownloadsActivity> controller = Robolectric.buildActivity(DownloadsActivity.class).setup();
        DownloadsActivity screen = controller.get();
        idle();
        View mark = row(screen, 0).findViewById(R.id.progressbar);
        assertEquals(View.VISIBLE, mark.getVisibility());
        tap(row(screen, 0), R.id.main_layout);
        assertEquals("Can't open, File is downloading", toast());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());

        // While the screen lives, a message with what 0 is queued on its handler; destroying the
        // screen must remove it.
        assertTrue(screen.handler.hasMessages(0));
        controller.destroy();
        assertFalse(screen.handler.hasMessages(0));
    }
}
