/*
 * Lists saved bookmarks from BookmarkDatabase in a RecyclerView and lets the user pick one or
 * delete one. Picking a row stores its URL in the static selectedUrl and finishes. Backing out
 * sets that field to null, so it is the only result this screen leaves behind. Deleting removes
 * the row from the database and then restarts the activity, whose onCreate reloads the list from
 * scratch. A banner and an interstitial ad are created and loaded on every start and released in
 * onDestroy.
 */
package browser.fastest.fourspeed;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Collections;

import browser.fastest.fourspeed.e.Bookmark;
import browser.fastest.fourspeed.e.BookmarkDatabase;

public class BrowserBookmarksActivity extends AppCompatActivity {
    /**
     * Static, so it outlives this activity instance; null means nothing was chosen, otherwise it
     * holds the URL of the tapped row.
     */
    public static String selectedUrl;
    ImageView  backButton;
    private InterstitialAd interstitialAd;
    private AdView adView;

    @Override
    public void onBackPressed(){
        // Cleared before finishing, so leaving by the system back key or the on-screen back button
        // never reports a bookmark.
        selectedUrl = null;
        finish();
        // The interstitial is shown only if its load has already completed; otherwise the screen
        // just closes with no ad.
        if(interstitialAd.isAdLoaded()){
            interstitialAd.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_browser_bookmarks);
        interstitialAd = new InterstitialAd(this,getString(R.string.interstitial));
        interstitialAd.loadAd();
        adView = new AdView(this, getResources().getString(R.string.banner), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();
        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Reset on each start so a URL picked during an earlier visit is not reported again.
        selectedUrl = null;
        dbHelper = new BookmarkDatabase(this);
        bookmarkList = findViewById(R.id.bookmark_list);
        bookmarks = new ArrayList<>();
        // loadBookmarks builds and returns a new list and also stores it in the field, so the
        // empty list made on the line above is replaced.
        bookmarks = loadBookmarks();
        infoLayout = findViewById(R.id.info_layout);
        // With no rows, the info layout takes the place of the list and no adapter or layout
        // manager is attached.
        if(bookmarks.size()==0)
        {
            infoLayout.setVisibility(View.VISIBLE);
            bookmarkList.setVisibility(View.GONE);
        }
        else
        {
            infoLayout.setVisibility(View.GONE);
            bookmarkList.setVisibility(View.VISIBLE);

            // Reversed so the last row the cursor returned is shown at the top; rows A, B, C read
            // C, B, A.
            Collections.reverse(bookmarks);
            adapter = new BookmarkAdapter(bookmarks);
            bookmarkList.setLayoutManager
                    (new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            bookmarkList.setAdapter(adapter);

        }
    }

    @Override
    protected void onDestroy() {
        // The ads are made in every onCreate, so they are destroyed whatever the install source.
        if(adView!=null) {
            adView.destroy();
        }
        if(interstitialAd!=null) {
            interstitialAd.destroy();
        }

        super.onDestroy();
    }

    LinearLayout infoLayout;
    RecyclerView bookmarkList;

    BookmarkDatabase dbHelper;
    ArrayList<Bookmark> bookmarks;
    BookmarkAdapter adapter;
    Bookmark bookmark;
    /**
     * Opens the database, copies every cursor row into a Bookmark, then closes both cursor and
     * database before returning. Column 0 is read as the id, 1 as the title and 2 as the URL, so
     * this relies on getAllBookmarks returning columns in that order. An empty table yields an
     * empty list.
     */
    public ArrayList<Bookmark> loadBookmarks()
    {

        dbHelper = new BookmarkDatabase(this);
        Cursor res = dbHelper.getAllBookmarks();
        bookmarks = new ArrayList<>();

        // A fresh cursor sits before the first row, so moveToNext visits every row, and an empty
        // result skips the loop.
        while(res.moveToNext())
        {

            bookmark = new Bookmark();
            bookmark.setId(res.getString(0));
            bookmark.setTitle(res.getString(1));
            bookmark.setUrl(res.getString(2));

            bookmarks.add(bookmark);
        }
        res.close();
        dbHelper.close();
        return bookmarks;
    }

    /**
     * Binds each Bookmark in the list it was given to a main_bookmark_item row; the adapter never
     * adds to or removes from that list itself.
     */
    public class BookmarkAdapter extends RecyclerView.Adapter<BrowserBookmarksActivity.BookmarkAdapter.BookmarkViewHolder> {
        private ArrayList<Bookmark> bookmarks;

        public class BookmarkViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            TextView urlView;
            ImageView deleteButton;
            LinearLayout clickArea;

            public BookmarkViewHolder(View view) {
                super(view);

                titleView = view.findViewById(R.id.bookmark_header);
                urlView = view.findViewById(R.id.bookmark_url);
                deleteButton = view.findViewById(R.id.delete_bookmark);
                clickArea = view.findViewById(R.id.bookmarkclick);
            }
        }

        public BookmarkAdapter(ArrayList<Bookmark> bookmarks) {
            this.bookmarks = bookmarks;
        }

        @Override
        public BrowserBookmarksActivity.BookmarkAdapter.BookmarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.main_bookmark_item, parent, false);

            return new BrowserBookmarksActivity.BookmarkAdapter.BookmarkViewHolder(v);
        }

        @Override
        public void onBindViewHolder(BrowserBookmarksActivity.BookmarkAdapter.BookmarkViewHolder holder,
                                     final int position) {
            holder.titleView.setText(bookmarks.get(position).getTitle());
            holder.urlView.setText(bookmarks.get(position).getUrl());
            holder.clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured when the row was bound; it stays valid because
                    // rows are never removed in place, only by restarting the screen.
                    selectedUrl=bookmarks.get(position).getUrl();
                    finish();

                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(BrowserBookmarksActivity.this);
                    alertBuilder.setMessage("Do you want to delete this bookmark?");
                    alertBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // A separate database helper is opened just for this delete and closed
                            // right after; the id comes from the bookmark at this row's bound
                            // position.
                            dbHelper = new BookmarkDatabase(BrowserBookmarksActivity.this);
                            dbHelper.deleteBookmark(bookmarks.get(position).getId());
                            dbHelper.close();
                            Toast.makeText(BrowserBookmarksActivity.this, "Deleted", Toast.LENGTH_SHORT).show();
                            // restart the activity without animation to refresh the list
                            finish();
                            // The new instance's onCreate reads the table again and resets
                            // selectedUrl, so the deleted row disappears without any adapter
                            // notification.
                            overridePendingTransition(0, 0);
                            startActivity(getIntent());
                            overridePendingTransition(0, 0);

                        }
                    });
                    alertBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //do nothing
                        }
                    });

                    //create the alert dialog and show it
                    alertBuilder.show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return bookmarks.size();
        }
    }
}
