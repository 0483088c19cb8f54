/*
 * Robolectric tests that drive bookmarks from end to end: saving the current page from the browser
 * screen, listing, opening and deleting them on the bookmarks screen, and the database's own rules
 * about repeats, order and deletion by id. The Screens helpers start activities, tap views,
 * confirm the latest dialog, idle the main looper and read the last toast, so each test reads as a
 * sequence of user steps. The empty-list check at the start of the second test needs a database
 * with no rows yet.
 */
package browser.fastest.fourspeed;

import static browser.fastest.fourspeed.Screens.answer;
import static browser.fastest.fourspeed.Screens.currentTab;
import static browser.fastest.fourspeed.Screens.finishLoading;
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
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import browser.fastest.fourspeed.e.BookmarkDatabase;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the url text of each row the RecyclerView has laid out; only attached children are
     * counted, which covers the few rows these tests add.
     */
    private static List<String> listedUrls(BrowserBookmarksActivity screen) {
        RecyclerView list = screen.findViewById(R.id.bookmark_list);
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            urls.add(text(list.getChildAt(i), R.id.bookmark_url));
        }
        return urls;
    }

    private static void bookmark(PrivateBrowserActivity browser, String address, String title) {
        EditText omnibox = browser.findViewById(R.id.website_inputtext);
        omnibox.setText(address);
        // Fires the editor action with id 0 rather than IME_ACTION_GO; the omnibox must load on
        // this id as well for the helper to work.
        omnibox.onEditorAction(0);
        // Lets the load queued by the omnibox run before the page is marked as finished.
        idle();
        // Fakes a finished load with the given title, so the browser has a url and title to save.
        finishLoading(currentTab(browser), title);
        tap(browser, R.id.bookmark_apply);
        // Confirms the save dialog by choosing its positive answer.
        answer(true);
    }

    @Test
    public void browserBookmarksThisPageOnceAndNeverAnEmptyOne() {
        PrivateBrowserActivity browser = startBrowser();
        // With no page loaded yet, the bookmark button only shows a toast and saves nothing.
        tap(browser, R.id.bookmark_apply);
        assertEquals("Url is empty to set as bookmark", toast());

        bookmark(browser, "https://example.com/", "Example");
        assertEquals(app.getString(R.string.edit_successful), toast());
        // The same address a second time is refused with its own toast, and the list below still
        // holds just one row.
        bookmark(browser, "https://example.com/", "Example");
        assertEquals("This site is already available in bookmark list", toast());
        assertEquals(List.of("https://example.com/"), listedUrls(open(BrowserBookmarksActivity.class)));
    }

    @Test
    public void bookmarksScreenListsNewestFirstOpensAPickAndDeletes() {
        // Opened before any bookmark exists: the info message shows and the list is hidden.
        BrowserBookmarksActivity empty = open(BrowserBookmarksActivity.class);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.info_layout).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.bookmark_list).getVisibility());

        // Built with a controller rather than startBrowser, so the test can later pause and resume
        // this same activity.
        ActivityController<PrivateBrowserActivity> browser = Robolectric.buildActivity(PrivateBrowserActivity.class).setup();
        bookmark(browser.get(), "https://one.example/", "One");
        bookmark(browser.get(), "https://two.example/", "Two");
        BrowserBookmarksActivity screen = open(BrowserBookmarksActivity.class);
        // The screen reverses the store's oldest-first order: two.example was added last and shows
        // first.
        assertEquals(List.of("https://two.example/", "https://one.example/"), listedUrls(screen));

        RecyclerView list = screen.findViewById(R.id.bookmark_list);
        // Row 1 is the older bookmark, one.example; picking it closes the list screen.
        tap(list.getChildAt(1), R.id.bookmarkclick);
        assertTrue(screen.isFinishing());
        // The pick reaches the browser when it resumes, and the current tab loads it.
        browser.pause().resume();
        assertEquals("https://one.example/", currentTab(browser.get()).getUrl());

        screen = open(BrowserBookmarksActivity.class);
        list = screen.findViewById(R.id.bookmark_list);
        // Row 0 is two.example; deleting it needs a confirmation.
        tap(list.getChildAt(0), R.id.delete_bookmark);
        answer(true);
        assertTrue(screen.isFinishing());
        // After a delete the screen finishes and starts itself again, which shows the shorter
        // list.
        assertEquals(BrowserBookmarksActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(List.of("https://one.example/"), listedUrls(open(BrowserBookmarksActivity.class)));
    }

    @Test
    public void storeRefusesDuplicatesKeepsOrderAndDeletesById() {
        // Uses the database directly with the application context, without any screen.
        BookmarkDatabase store = new BookmarkDatabase(app);
        assertTrue(store.addBookmark("A", "https://a.example/"));
        assertTrue(store.addBookmark("B", "https://b.example/"));
        // A repeated url is refused even with a new title, and the first title stays.
        assertFalse(store.addBookmark("A again", "https://a.example/"));
        assertTrue(store.addBookmark("C", "https://c.example/"));

        Cursor rows = store.getAllBookmarks();
        List<String> read = new ArrayList<>();
        String idOfB = null;
        while (rows.moveToNext()) {
            // Column 1 is the title and column 2 the url, in the order getAllBookmarks selects
            // them.
            read.add(rows.getString(1) + " " + rows.getString(2));
            if (rows.getString(1).equals("B")) {
                // The id is read as a string, the form deleteBookmark takes.
                idOfB = rows.getString(0);
            }
        }
        rows.close();
        assertEquals(List.of("A https://a.example/", "B https://b.example/", "C https://c.example/"), read);

        // Deleting the middle row leaves the other two in their original order.
        store.deleteBookmark(idOfB);
        rows = store.getAllBookmarks();
        assertEquals(2, rows.getCount());
        rows.moveToFirst();
        assertEquals("A", rows.getString(1));
        rows.moveToNext();
        assertEquals("C", rows.getString(1));
        rows.close();
        // Closes the helper so its database connection does not stay open after the test.
        store.close();
    }
}
