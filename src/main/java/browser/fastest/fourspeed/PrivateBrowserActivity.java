/*
 * Runs a tabbed browser screen. onCreate wires the toolbar, floating options sheet and tab
 * overview, then opens a first tab on the launch link or the homepage setting. Each tab is an
 * AlbumWebView kept in the static AlbumContainer, the tabs list and the tab strip; currentAlbum is
 * the tab on screen, currentTab the one loads act on, and showAlbum, updateUrlBar, loadUrlInTab
 * and updateProgress copy the first into the second when they differ. The blank start page has the
 * app name as title, an empty bar and hidden content with the info text shown.
 */
package browser.fastest.fourspeed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import browser.fastest.fourspeed.CustomViews.AlbumWebView;
import browser.fastest.fourspeed.CustomViews.MovableFloatingButton;
import browser.fastest.fourspeed.CustomViews.DialogToast;
import browser.fastest.fourspeed.CustomViews.TouchBlockerLayout;
import browser.fastest.fourspeed.e.BookmarkDatabase;
import browser.fastest.fourspeed.tabs.Album;
import browser.fastest.fourspeed.tabs.AlbumContainer;
import browser.fastest.fourspeed.tabs.BrowserController;
import browser.fastest.fourspeed.tabs.ContextRegistry;
import browser.fastest.fourspeed.tabs.StartupInitializer;
import browser.fastest.fourspeed.util.BrowserUtils;
import browser.fastest.fourspeed.util.ViewUtils;
import browser.fastest.fourspeed.util.WebHelper;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import ui.hint.overlay.OverlayView;

/**
 * Implements BrowserController and passes itself to each AlbumWebView it creates through
 * setBrowserController, so the progress, fullscreen, file chooser and tab closing callbacks
 * overridden below run here.
 */
public class PrivateBrowserActivity extends AppCompatActivity implements BrowserController {
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Image URL from the latest plain image long press; the dialog's listeners read this field
     * when tapped, so a later long press replaces the URL an older dialog acts on.
     */
    String longPressUrl;
    /**
     * The "rateus" preference file holds "ratebl", the number of times the rate button was tapped;
     * the editor is kept so the button's listener can write to it.
     */
    SharedPreferences rateUsPreferences;
    SharedPreferences.Editor rateUsEditor;
    Dialog rateDialog;

    /**
     * Tab currently attached to mainContentLayout. It is null until the first openNewTab reaches
     * showAlbum, which is why that first call takes the append branch.
     */
    private Album currentAlbum = null;
    /**
     * Tab that loads, navigation, zoom and settings act on. openNewTab sets it before showAlbum;
     * the sync methods reassign it from currentAlbum whenever the two differ.
     */
    private AlbumWebView currentTab;

    private LinearLayout tabContainer;
    /**
     * Grows by one per opened tab and is never decremented, so the ids tagged on tab views stay
     * distinct after tabs close.
     */
    int tabIdCounter = 0;
    /**
     * Local list of opened tabs, appended in openNewTab and trimmed in closeTab alongside
     * AlbumContainer.
     */
    ArrayList<AlbumWebView> tabs = new ArrayList<>();

    private EditText urlInput;
    private TextView titleText;
    TextView infoText;
    private Button tabsButton;

    ImageView homeButton, bookmarkButton, addTabButton;
    private ProgressBar progressBar;

    /**
     * Fullscreen state set by showCustomView and cleared by hideCustomView; onBackPressed treats a
     * non-null container, custom view or video view as fullscreen being shown.
     */
    private FrameLayout fullscreenContainer;
    private VideoView videoView;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private FrameLayout mainContentLayout;

    TextView deleteAllButton;
    BookmarkDatabase bookmarkDatabase;
    RelativeLayout removeViewLayout;

    private LinearLayout overviewTopLayout;
    private BottomSheetDialog optionsSheet;
    /**
     * WebView file chooser callback waiting for an answer, held from onShowFileChooser until
     * onActivityResult answers and clears it.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * file: URI of the camera output file, used in onActivityResult when the result carries no
     * data string.
     */
    private String photoPath;
    private InterstitialAd interstitialAd;
    private AdView bannerAd;

    private BroadcastReceiver downloadReceiver;
    private Activity activity;
    private Context context;

    /**
     * rateCount mirrors the stored tap count; rateDialogShown is only ever set to true, so the
     * prompt appears at most once per activity instance.
     */
    int rateCount = 0;
    boolean rateDialogShown = false;

    /**
     * Orientation requested before showCustomView forces landscape, restored by hideCustomView.
     */
    private int savedOrientation;

    /**
     * Static, so these views are reachable without an activity reference; each onCreate reassigns
     * them to the new instance's views.
     */
    public static RelativeLayout tabsOptionPanel;
    public static MovableFloatingButton floatingButton;

    /**
     * Receives the message filled by requestFocusNodeHref for a long-pressed image link. WebView
     * puts the link under the "url" bundle key; when it is null no dialog appears.
     */
    private Handler longPressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final String url = (String)msg.getData().get("url");
            if (url != null) {
                final Dialog dialog = new Dialog(PrivateBrowserActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.longclickoptions);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                TextView linktext = dialog.findViewById(R.id.linktext);
                linktext.setText(url);
                TextView copyLink = dialog.findViewById(R.id.coplinktext);
                copyLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Copied text", url);
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(activity, "Link Copied", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
                TextView sharelinktext = dialog.findViewById(R.id.sharelinktext);
                sharelinktext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                        startActivity(Intent.createChooser(sendIntent, "Share with"));
                        dialog.dismiss();
                    }
                });
                TextView downloadlinktext = dialog.findViewById(R.id.downloadlinktext);
                // Downloads are offered only for plain image long presses in onCreateContextMenu,
                // so this link dialog hides that option.
                downloadlinktext.setVisibility(View.GONE);
                TextView openinnewtablinktext = dialog.findViewById(R.id.openinnewtablinktext);
                if(!url.startsWith("http")){
                    openinnewtablinktext.setVisibility(View.GONE);
                }
                openinnewtablinktext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openNewTab(getString(R.string.app_name), url, false);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }
    };

    /**
     * Creates a tab, registers it in AlbumContainer, the strip and tabs, and makes it current
     * through showAlbum. The page loads 800 ms later in a posted Runnable; when tryLoadingHomepage
     * is true the url argument is ignored and the homepage preference decides what loads.
     */
    private synchronized void openNewTab(String title, String url, boolean tryLoadingHomepage) {
        currentTab = new AlbumWebView(context);
        currentTab.setBrowserController(this);
        currentTab.setAlbumTitle(title);

        ViewUtils.setup(context, currentTab);

        View albumView = currentTab.getAlbumView();
        // Once a tab exists the new one is inserted at the end and the counter shows the new
        // count: with 2 tabs index is 2, the tab goes in at 2 and the button reads 3. The very
        // first tab is appended and leaves the counter text unchanged.
        if (currentAlbum != null) {
            int index = AlbumContainer.size();
            AlbumContainer.insert(currentTab, index);

            tabContainer.addView(albumView, index, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            tabsButton.setText("" + ((index + 1)));
        } else {
            AlbumContainer.add(currentTab);
            tabContainer.addView(albumView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        tabs.add(currentTab);
        // showAlbum sets currentAlbum to this new tab, which the homepage branch below relies on
        // when it sets the cover and title.
        showAlbum(currentTab);

        albumView.setTag(tabIdCounter);
        // removeViewLayout keeps only the newest id, since each call overwrites its tag.
        removeViewLayout.setTag(tabIdCounter);
        tabIdCounter++;

        if(tryLoadingHomepage){
            String homepagePref = PreferenceManager.getDefaultSharedPreferences(context).getString("homeurl", "https://www.");
            if(homepagePref.equalsIgnoreCase("https://www.")){
                urlInput.setText("");
                Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.default_tab);
                currentAlbum.setAlbumCover(icon);
                currentAlbum.setAlbumTitle(getResources().getString(R.string.app_name));
                mainContentLayout.setVisibility(View.GONE);
                currentTab.loadUrl("");
                infoText.setVisibility(View.VISIBLE);
            }else {
                mainContentLayout.setVisibility(View.VISIBLE);
                infoText.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentTab.loadUrl(homepagePref);
                        urlInput.setText(homepagePref);
                    }
                }, 800);
            }
        }else {
            mainContentLayout.setVisibility(View.VISIBLE);
            infoText.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    currentTab.loadUrl(url);
                    urlInput.setText(url);
                }
            }, 800);

        }
    }

    /**
     * roll falls in 5..10, and 6, 7 and 9 are three of those six values, so half of the calls
     * consider the rate prompt. It shows only while the stored "ratebl" count is below 1 and this
     * instance has not shown it yet; otherwise, and on every other roll, ExitActivity starts.
     */
    private void showRateOrExit() {
        Random random = new Random(); //instance of random class
        int roll = random.nextInt(6) + 5;
        Intent exitIntent = null;

        if(roll == 7 || roll == 9 || roll == 6){

            rateUsPreferences = getSharedPreferences("rateus", MODE_PRIVATE);
            rateUsEditor = rateUsPreferences.edit();
            rateCount = rateUsPreferences.getInt("ratebl", 0);
            if (rateCount < 1 && !rateDialogShown) {
                rateDialogShown = true;
                rateDialog = new Dialog(this);
                rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    rateDialog.setContentView(R.layout.rate_dialog);
                } else {
                    rateDialog.setContentView(R.layout.land_rate_dialog);
                }
                rateDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // Not cancelable, so only the two buttons close the prompt.
                rateDialog.setCancelable(false);

                TextView remindme, rate;
                remindme = rateDialog.findViewById(R.id.di_remindme);
                rate = rateDialog.findViewById(R.id.di_rate_now);

                remindme.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rateDialog.dismiss();
                    }
                });

                rate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rateDialog.dismiss();
                        // Only the rate button raises the stored count, which stops later prompts;
                        // remind me just dismisses and leaves the count at 0.
                        rateCount++;
                        rateUsEditor.putInt("ratebl", rateCount);
                        rateUsEditor.commit();
                        Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                        storeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(storeIntent);
                    }
                });
                rateDialog.show();
                // Returning here keeps ExitActivity from starting while the prompt is on screen.
                return;
            }else {
                exitIntent = new Intent(PrivateBrowserActivity.this, ExitActivity.class);
            }
        }else {
            exitIntent = new Intent(PrivateBrowserActivity.this, ExitActivity.class);
        }
        startActivity(exitIntent);
    }

    /**
     * Hands the current tab to the platform print framework, where the page can be printed or
     * saved as PDF. The job is named from the title BrowserUtils derives from the URL; any
     * exception is printed and no job starts.
     */
    private void printPage() {
        try {
            String webPageTitle = BrowserUtils.titleFromUrl(currentTab.getUrl());

            android.print.PrintAttributes.Builder builder =
                    new android.print.PrintAttributes.Builder();
            PrintAttributes printAttrs = builder.build();

            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File file = new File(path, webPageTitle + ".pdf");
            // The Downloads path only serves to build a name: replace removes every ".pdf", so a
            // title "report" gives the file "report.pdf" and the job name "report". Nothing is
            // written here.
            String fileName = file.getName().replace(".pdf", "");


            PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
            android.print.PrintDocumentAdapter printAdapter = null;
            // createPrintDocumentAdapter with a name exists from Lollipop; the menu entry that
            // calls printPage checks the same level first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                printAdapter = currentTab.createPrintDocumentAdapter(webPageTitle);
            }
            printManager.print(fileName, printAdapter, printAttrs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a path for a camera photo in a temp folder under Pictures, named by the current
     * millisecond time plus ".jpg". Only the folder is made, and the result of mkdirs is not
     * checked; the photo file itself is left for the camera app to write.
     */
    private File createImageFile() {
        String imageFileName = Long.toString(System.currentTimeMillis());

        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File foss_dir = new File(storageDir + "/FOSS_Browser_temp");
        foss_dir.mkdirs();

        imageFileName = imageFileName + ".jpg";
        File file = new File(foss_dir, imageFileName);

        return file;
    }

    /**
     * Leaves fullscreen when a native video ends. onError returns false, which makes MediaPlayer
     * call the completion listener as well, so a playback error also closes fullscreen.
     */
    private class VideoPlaybackListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            hideCustomView();
        }

        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            return false;
        }
    }

    /**
     * Does nothing before the floating button is first tapped, since optionsSheet is only built
     * there.
     */
    private void dismissOptionsSheet() {
        if(optionsSheet != null) {
            optionsSheet.cancel();
        }
    }

    /**
     * With nothing focused a new unattached view is used, so the token lookup never runs on a null
     * view.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Finds the toolbar views and wires the tab counter and the URL field. Its listeners touch
     * tabsOptionPanel, found earlier in onCreate, and currentTab only when they fire, so this can
     * run before the first tab exists.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {

        infoText = findViewById(R.id.info_txt);
        infoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabsOptionPanel.setVisibility(View.GONE);
            }
        });
        urlInput = findViewById(R.id.website_inputtext);
        tabsButton = findViewById(R.id.tabs_layout);
        tabsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(PrivateBrowserActivity.this);
                // Opening the overview hides the floating button; onBackPressed and the add tab
                // button show it again.
                tabsOptionPanel.setVisibility(View.VISIBLE);
                floatingButton.setVisibility(View.GONE);
                showTabOverview();
            }
        });
        titleText = findViewById(R.id.omnibox_title);
        progressBar = findViewById(R.id.main_progress_bar);

        urlInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                final String input = urlInput.getText().toString().trim();
                // Empty input shows a message and returns true, consuming the action; other input
                // posts the load and returns false so the editor's default handling still runs.
                if (input.isEmpty()) {
                    DialogToast.showToastMessage(context, getString(R.string.input_empty));
                    return true;
                } else {
                    // The load runs 100 ms later on the main thread: WebHelper.toUrl turns the
                    // trimmed text into what loadUrl receives, and the bar then shows
                    // currentTab.getUrl().
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            infoText.setVisibility(View.GONE);
                            String url = WebHelper.toUrl(context, input.trim());
                            currentTab.loadUrl(url);
                            hideKeyboard(activity);
                            urlInput.setText(currentTab.getUrl());
                        }
                    }, 100);
                }
                return false;
            }
        });

        resetTabState();
        clearPendingState();
    }

    /**
     * Bind views inside the tab overview bar.
     */
    private void bindTabViews() {
        tabContainer = findViewById(R.id.tab_container);
        removeViewLayout = findViewById(R.id.removeview);
        overviewTopLayout = findViewById(R.id.overview_top);
    }

    /**
     * Turn on hardware acceleration for the passed View.
     *
     * @param v the view that should be hardware accelerated.
     */
    private void setHardwareLayer(View v) {
        v.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * Reads the flag and sets it in the same call, so it returns true only on the very first call
     * for this activity's preferences; any later call, even in the same run, returns false.
     */
    private boolean isFirstRun() {
        final String preferencesName = "RanBefore";
        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        boolean ranBefore = pref.getBoolean(preferencesName, false);
        if (!ranBefore) {
            // first time
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(preferencesName, true);
            editor.commit();
        }
        return !ranBefore;
    }

    /**
     * Shown once per install because isFirstRun flips its flag as it reads it; the hint targets
     * floatingButton, so it has to run after onCreate has found that view.
     */
    private void showOverlayHint(){
        if(isFirstRun()){
            OverlayView.OverlayBuilder overlayBuilder = new OverlayView.OverlayBuilder(this);
            overlayBuilder.setTargetView(floatingButton);
            overlayBuilder.setContentText("You can drag this button any where on screen and click to open browser settings menu.");
            OverlayView overlayView = overlayBuilder.build();
            overlayView.show();
        }
    }

    /**
     * Shows the whole overview; onBackPressed and hideTabsOption hide only tabsOptionPanel,
     * leaving the other parts visible underneath.
     */
    private void showTabOverview() {
        overviewTopLayout.setVisibility(View.VISIBLE);
        removeViewLayout.setVisibility(View.VISIBLE);
        tabsOptionPanel.setVisibility(View.VISIBLE);
        tabContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Load the URL into the current album's WebView after applying the
     * text size preference.
     *
     * @param url the URL to load into the WebView.
     */
    private synchronized void loadUrlInTab(String url) {
        // Text zoom is applied before the load, the same order onRefresh uses before reload.
        applyTextZoom();
        ((AlbumWebView) currentAlbum).loadUrl(url);
        mainContentLayout.setVisibility(View.VISIBLE);
        infoText.setVisibility(View.GONE);
        // When the shown tab is not currentTab, currentTab is switched to it and the bar is
        // refreshed through updateProgress with that tab's own progress.
        if (currentTab == currentAlbum) {
            titleText.setText(currentAlbum.getAlbumTitle());
            urlInput.setText(currentTab.getUrl());
        } else {
            currentTab = (AlbumWebView) currentAlbum;
            updateProgress(currentTab.getProgress());
        }
    }

    /**
     * A title containing the app name marks the blank start page, the title that openNewTab, home
     * and back give it. currentTab is brought in line with currentAlbum either way: that page is
     * cleared and the info text shown; any other shows its URL in the bar.
     */
    private void updateUrlBar() {
        if (currentAlbum.getAlbumTitle().contains(getResources().getString(R.string.app_name))) {
            mainContentLayout.setVisibility(View.GONE);
            infoText.setVisibility(View.VISIBLE);
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.default_tab);
            currentAlbum.setAlbumCover(icon);
            currentTab = (AlbumWebView) currentAlbum;
            currentTab.loadUrl("");
            urlInput.setText("");
        } else {
            mainContentLayout.setVisibility(View.VISIBLE);
            infoText.setVisibility(View.GONE);

            if (currentTab == currentAlbum) {
                titleText.setText(currentAlbum.getAlbumTitle());
            } else {
                currentTab = (AlbumWebView) currentAlbum;
                updateProgress(currentTab.getProgress());
            }
            urlInput.setText(currentTab.getUrl());
        }
    }

    /**
     * FLAG_FULLSCREEN hides the status bar; HIDE_NAVIGATION with IMMERSIVE_STICKY hides the
     * navigation bar and lets a swipe show the bars only briefly. hideCustomView clears both.
     */
    public void enableFullscreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        int newUiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }

    @Override
    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // A second fullscreen request while one is shown is refused by telling its callback to
        // hide at once.
        if (view == null)
            return;

        if (customView != null && callback != null) {
            callback.onCustomViewHidden();

            return;
        }

        enableFullscreen();
        customView = view;
        // Saved before landscape is forced at the end, so hideCustomView can put the earlier
        // orientation back.
        savedOrientation = getRequestedOrientation();
        // The container goes on the window's decor view, above the whole layout, and the tab view
        // is hidden below it.
        fullscreenContainer = new TouchBlockerLayout(context);
        fullscreenContainer.addView(customView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        ((FrameLayout) getWindow().getDecorView()).addView(fullscreenContainer,
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        customView.setKeepScreenOn(true);
        ((View) currentAlbum).setVisibility(View.GONE);

        // When the custom view's focused child is a VideoView, listeners are attached so its end
        // or an error closes fullscreen.
        if (view instanceof FrameLayout) {
            if (((FrameLayout) view).getFocusedChild() instanceof VideoView) {
                videoView = (VideoView) ((FrameLayout) view).getFocusedChild();
                videoView.setOnErrorListener(new PrivateBrowserActivity.VideoPlaybackListener());
                videoView.setOnCompletionListener(new PrivateBrowserActivity.VideoPlaybackListener());
            }
        }

        customViewCallback = callback;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * An empty bar means the blank start page, so its load of "" is ignored here. Otherwise the
     * bar is synced; below 100 the bar is disabled and shows a loading text, and at 100 it is
     * re-enabled with the tab's URL and the tab's cover is captured.
     */
    @Override
    public synchronized void updateProgress(int progress) {
        if (urlInput.getText().length() > 0) {
            progressBar.setProgress(progress);
            updateUrlBar();
            mainContentLayout.setVisibility(View.VISIBLE);
            infoText.setVisibility(View.GONE);
            if (currentTab == currentAlbum) {
                titleText.setText(currentAlbum.getAlbumTitle());
            } else {
                urlInput.setText(currentTab.getUrl());
                currentTab = (AlbumWebView) currentAlbum;
                updateProgress(currentTab.getProgress());
            }

            setHardwareLayer(mainContentLayout);
            currentTab.requestFocus();

            // The loading text also keeps the bar non-empty, so later progress calls for the same
            // load keep passing the check above.
            if (progress < 100) {
                urlInput.setEnabled(false);
                urlInput.setText("Loading website....");
                progressBar.setVisibility(View.VISIBLE);
            } else {
                urlInput.setEnabled(true);
                urlInput.setText(currentTab.getUrl());
                resetTabState();
                progressBar.setVisibility(View.GONE);
                // The cover is a 576 by 432 capture in RGB_565, two bytes per pixel with no alpha,
                // which is 497,664 bytes per capture.
                currentAlbum.setAlbumCover(ViewUtils.capture(
                        (View) currentAlbum,
                        576f,
                        432f,
                        Bitmap.Config.RGB_565));
            }
        }
    }

    /**
     * mainContentLayout holds one tab at a time: the old tab is paused, the layout emptied, the
     * new tab added and resumed. currentAlbum is assigned before updateUrlBar because that method
     * reads it.
     */
    @Override
    public synchronized void showAlbum(Album album) {
        if (currentAlbum != null) {
            currentAlbum.pause();

            View current = (View) album;
            mainContentLayout.removeAllViews();
            mainContentLayout.addView(current);
        } else {
            mainContentLayout.removeAllViews();
            mainContentLayout.addView((View) album);
        }

        currentAlbum = album;
        currentAlbum.resume();
        updateUrlBar();
    }

    /**
     * Undoes showCustomView and returns whether a fullscreen view was actually closed; it returns
     * false when none is shown or no tab exists.
     */
    @Override
    public boolean hideCustomView() {
        if (customView == null || customViewCallback == null || currentAlbum == null)
            return false;

        getWindow().getDecorView().setSystemUiVisibility(0);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((FrameLayout) getWindow().getDecorView()).removeView(fullscreenContainer);
        customView.setKeepScreenOn(false);
        // onCustomViewHidden tells the WebView that its custom view has been taken down.
        customViewCallback.onCustomViewHidden();
        ((View) currentAlbum).setVisibility(View.VISIBLE);
        fullscreenContainer = null;
        customView = null;

        if (videoView != null) {
            videoView.setOnErrorListener(null);
            videoView.setOnCompletionListener(null);
            videoView = null;
        }
        // Restores the orientation saved in showCustomView, releasing the forced landscape.
        setRequestedOrientation(savedOrientation);

        return true;
    }

    @Override
    public void clearPendingState() {

    }

    /**
     * The WebView waits on each callback until it gets a value, so a callback still pending is
     * answered with null before it is replaced.
     */
    @Override
    public void onShowFileChooser(ValueCallback<Uri[]> filePathCallback) {
        if (this.filePathCallback != null) {
            this.filePathCallback.onReceiveValue(null);
        }
        this.filePathCallback = filePathCallback;

        // The camera is offered only when some app can handle the capture intent; it writes to the
        // file from createImageFile, whose file: URI is kept in photoPath for onActivityResult.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File file = null;
            try {
                file = createImageFile();
                takePictureIntent.putExtra("PhotoPath", photoPath);
            } catch (Exception ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (file != null) {
                photoPath = "file:" + file.getAbsolutePath();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(file));
            } else {
                takePictureIntent = null;
            }
        }

        // The chooser always offers any openable content type, plus the camera intent when one was
        // built; request code 1 is the code onActivityResult matches.
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("*/*");
        Intent[] intentArray;
        if (takePictureIntent != null) {
            intentArray = new Intent[]{takePictureIntent};
        } else {
            intentArray = new Intent[0];
        }

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

        startActivityForResult(chooserIntent, 1);
    }

    @Override
    public void hideTabsOption() {
        tabsOptionPanel.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent intent) {
        // Resolution order: a cancelled result gives null; OK with a data string gives that URI;
        // OK without one gives photoPath. A gallery pick returns its content URI, while a camera
        // shot written to EXTRA_OUTPUT often returns no data and falls back to the photo path.
        if (requestCode == 1 && filePathCallback != null) {
            Uri[] result = null;
            if (resultCode == Activity.RESULT_OK) {
                if (intent == null) {
                    if (photoPath != null) {
                        result = new Uri[]{Uri.parse(photoPath)};
                    }
                } else {
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        result = new Uri[]{Uri.parse(dataString)};
                    } else if (photoPath != null) {
                        result = new Uri[]{Uri.parse(photoPath)};
                    }
                }
            }
            filePathCallback.onReceiveValue(result);
            // Cleared so the next chooser starts with no pending callback to answer.
            filePathCallback = null;
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Checks run in order: fullscreen video, open tab overview, page history, blank start page,
     * closing the tab. A tab on its first page shows the blank page on one back; the content is
     * then GONE, so the next back reaches closeTab, which on the last tab shows the rate prompt or
     * ExitActivity.
     */
    @Override
    public void onBackPressed() {

        hideKeyboard(activity);
        if (fullscreenContainer != null || customView != null || videoView != null) {
            hideCustomView();
        } else if (tabsOptionPanel.getVisibility() == View.VISIBLE) {

            tabsOptionPanel.setVisibility(View.GONE);
            floatingButton.setVisibility(View.VISIBLE);
        } else {
            if (mainContentLayout.getVisibility() != View.GONE) {
                if (currentTab.canGoBack()) {
                    currentTab.goBack();
                    urlInput.setText(currentTab.getUrl());
                } else if (mainContentLayout.getVisibility() == View.VISIBLE) {
                    urlInput.setText("");
                    progressBar.setVisibility(View.GONE);
                    mainContentLayout.setVisibility(View.GONE);
                    currentTab.loadUrl("");
                    infoText.setVisibility(View.VISIBLE);
                    Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.default_tab);
                    currentAlbum.setAlbumCover(icon);
                    // The app-name title marks this tab as the blank start page for updateUrlBar.
                    currentAlbum.setAlbumTitle(getResources().getString(R.string.app_name));
                } else {
                    closeTab(currentAlbum);
                }
            } else {
                closeTab(currentAlbum);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // The rate dialog's layout is chosen by orientation when it is built, so it is dismissed
        // on a configuration change instead of keeping the layout for the old orientation.
        if (rateDialog != null && rateDialog.isShowing()) {
            rateDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_NOTHING keeps the layout from resizing or panning when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // enableSlowWholeDocumentDraw lets WebView drawing and printing cover the whole
            // document, not just the visible part; it has to be called before any WebView is
            // created, which is why it comes before the first tab.
            WebView.enableSlowWholeDocumentDraw();
        }

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // An empty VmPolicy turns off every VM check, including the file URI exposure check that
        // newer platforms apply by default, which would otherwise reject the Uri.fromFile camera
        // extra built in onShowFileChooser.
        StrictMode.setVmPolicy(builder.build());

        context = this;
        activity = this;
        // currentAlbum is still null at this point, so currentTab starts null; openNewTab gives it
        // the first tab.
        currentTab = (AlbumWebView) currentAlbum;
        setContentView(R.layout.activity_private_browser);

        deleteAllButton = findViewById(R.id.deleteall_btn);
        deleteAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(PrivateBrowserActivity.this);
                builder.setMessage("Do you want to close all tabs?");

                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Clears the static tab store, then restarts this activity with its own
                        // intent and no transition, so onCreate builds a single fresh tab.
                        AlbumContainer.clear();
                        finish();
                        overridePendingTransition(0, 0);
                        startActivity(getIntent());
                        overridePendingTransition(0, 0);
                    }
                });


                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });


                builder.show();
            }
        });

        bookmarkDatabase = new BookmarkDatabase(this);

        // Ads are created only when InstallSourceChecker.fromPlayStore is set after
        // refreshInstallFlag; otherwise interstitialAd and bannerAd stay null.
        AudienceNetworkAds.initialize(this);
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID");
        InstallSourceChecker installSourceChecker = new InstallSourceChecker();
        installSourceChecker.refreshInstallFlag(this);
        if (InstallSourceChecker.fromPlayStore) {
            interstitialAd = new InterstitialAd(this, getString(R.string.interstitial));
            interstitialAd.loadAd();

            bannerAd = new AdView(this, getResources().getString(R.string.banner), AdSize.BANNER_HEIGHT_50);
            LinearLayout adContainer = findViewById(R.id.banner_container);
            adContainer.addView(bannerAd);
            bannerAd.loadAd();
        }

        tabsOptionPanel = findViewById(R.id.tabs_option);

        floatingButton = findViewById(R.id.floatingaction);
        // A new bottom sheet is inflated on every tap and stored in optionsSheet, so
        // dismissOptionsSheet acts on the latest one.
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsSheet = new BottomSheetDialog(context);
                final View sheetView = View.inflate(context, R.layout.browser_options, null);

                LinearLayout forwardButton = sheetView.findViewById(R.id.forward_browser);
                forwardButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (currentTab.canGoForward()) {
                            currentTab.goForward();
                        } else {
                            Toast.makeText(activity, "Can't go forward", Toast.LENGTH_SHORT).show();
                        }
                        optionsSheet.dismiss();
                    }
                });

                LinearLayout newTabButton = sheetView.findViewById(R.id.addnewtab_btn);
                newTabButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        optionsSheet.dismiss();
                        // dismiss and cancel both close the sheet; the new tab then loads the
                        // homepage or the blank page as openNewTab decides.
                        dismissOptionsSheet();
                        hideTabsOption();
                        openNewTab(getString(R.string.app_name), "", true);
                    }
                });

                LinearLayout bookmarks = sheetView.findViewById(R.id.bookmarks_btn);
                bookmarks.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        optionsSheet.dismiss();
                        Intent openBookmarkIntent = new Intent(PrivateBrowserActivity.this, BrowserBookmarksActivity.class);
                        startActivity(openBookmarkIntent);
                        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                            interstitialAd.show();
                        }
                    }
                });

                LinearLayout copylink = sheetView.findViewById(R.id.copylink_btn);
                copylink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (urlInput.getText().length() > 0) {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("Copied Text", urlInput.getText().toString());
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(PrivateBrowserActivity.this, "Link Copied", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(PrivateBrowserActivity.this, "Nothing To Copy", Toast.LENGTH_SHORT).show();
                        }
                        optionsSheet.dismiss();
                    }
                });

                LinearLayout sharelink = sheetView.findViewById(R.id.sharelink_btn);
                sharelink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (urlInput.getText().length() > 0) {
                            String shareBody = urlInput.getText().toString();
                            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject Here");
                            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                            startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.app_name)));
                        } else {
                            Toast.makeText(PrivateBrowserActivity.this, "Nothing To Share", Toast.LENGTH_SHORT).show();
                        }
                        optionsSheet.dismiss();
                    }
                });

                LinearLayout readermode = sheetView.findViewById(R.id.readermode_btn);
                readermode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reader mode is gated on the bar text but sends the tab's own URL to
                        // ReaderTextModeActivity.
                        if (urlInput.getText().length() > 0) {
                            Intent intent = new Intent(PrivateBrowserActivity.this, ReaderTextModeActivity.class);
                            intent.putExtra("urlreadmode", currentTab.getUrl());
                            startActivity(intent);
                        } else {
                            Toast.makeText(PrivateBrowserActivity.this, "Nothing To Read", Toast.LENGTH_SHORT).show();
                        }
                        optionsSheet.dismiss();
                    }
                });

                LinearLayout pagetopdf = sheetView.findViewById(R.id.sharepdf_btn);
                pagetopdf.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (urlInput.getText().length() > 0) {
                            // Same level check as printPage's use of createPrintDocumentAdapter,
                            // available from Lollipop.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                printPage();
                            } else {
                                Toast.makeText(PrivateBrowserActivity.this, "Not supported for this device", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(PrivateBrowserActivity.this, "Nothing To Save", Toast.LENGTH_SHORT).show();
                        }
                        optionsSheet.dismiss();
                    }
                });

                LinearLayout openWithButton = sheetView.findViewById(R.id.openlinkwith_btn);
                openWithButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (urlInput.getText().length() > 0) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(urlInput.getText().toString()));
                            Intent chooser = Intent.createChooser(intent, "open With...");
                            startActivity(chooser);
                        } else {
                            Toast.makeText(PrivateBrowserActivity.this, "Nothing To open", Toast.LENGTH_SHORT).show();
                        }
                        optionsSheet.dismiss();
                    }
                });

                LinearLayout downloads = sheetView.findViewById(R.id.download_btn);
                downloads.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        optionsSheet.dismiss();
                        Intent openDownloadsIntent = new Intent(PrivateBrowserActivity.this, DownloadsActivity.class);
                        startActivity(openDownloadsIntent);
                        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                            interstitialAd.show();
                        }
                    }
                });

                ImageView settings = sheetView.findViewById(R.id.omnibox_overflow);
                settings.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        optionsSheet.dismiss();
                        Intent intent = new Intent(PrivateBrowserActivity.this, BrowserSettingsActivity.class);
                        startActivity(intent);
                        if (InstallSourceChecker.fromPlayStore) {
                            if (interstitialAd.isAdLoaded()) {
                                interstitialAd.show();
                            }
                        }
                    }
                });

                optionsSheet.setContentView(sheetView);
                // Setting the peek height to the sheet's measured height when it shows opens it
                // fully instead of partly collapsed.
                BottomSheetBehavior behavior = BottomSheetBehavior.from((View) sheetView.getParent());
                optionsSheet.setOnShowListener(dialogInterface -> behavior.setPeekHeight(sheetView.getHeight()));
                optionsSheet.show();
            }
        });

        RelativeLayout layout = findViewById(R.id.main_background);

        homeButton = findViewById(R.id.home_btn);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String homepagePref = PreferenceManager.getDefaultSharedPreferences(context).getString("homeurl", "https://www.");
                if(!homepagePref.equalsIgnoreCase("https://www.")){
                    mainContentLayout.setVisibility(View.VISIBLE);
                    infoText.setVisibility(View.GONE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            currentTab.loadUrl(homepagePref);
                            urlInput.setText(homepagePref);
                        }
                    }, 250);
                }else {
                    urlInput.setText("");
                    Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.default_tab);
                    currentAlbum.setAlbumCover(icon);
                    currentAlbum.setAlbumTitle(getResources().getString(R.string.app_name));
                    mainContentLayout.setVisibility(View.GONE);
                    currentTab.loadUrl("");
                    currentTab = (AlbumWebView) currentAlbum;
                    infoText.setVisibility(View.VISIBLE);
                }
            }
        });


        swipeRefreshLayout = findViewById(R.id.swipeToRefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        // Pull to refresh is allowed only while the tab is scrolled to the very top, so pulling
        // down inside a scrolled page scrolls it instead of reloading.
        swipeRefreshLayout.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (currentTab.getScrollY() == 0)
                    swipeRefreshLayout.setEnabled(true);
                else
                    swipeRefreshLayout.setEnabled(false);

            }
        });
        // Text zoom is reapplied before reload; setRefreshing(false) hides the spinner at once
        // rather than waiting for the load to end.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                applyTextZoom();
                currentTab.reload();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // Same steps as the sheet's new tab entry, plus showing the floating button that the tab
        // overview hid.
        addTabButton = findViewById(R.id.add_new_tab_lay);
        addTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                floatingButton.setVisibility(View.VISIBLE);
                dismissOptionsSheet();
                hideTabsOption();
                openNewTab(getString(R.string.app_name), "", true);
            }
        });

        bookmarkButton = findViewById(R.id.bookmark_apply);
        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires a non-empty bar. A new BookmarkDatabase is opened per add and closed on
                // both the success and the error path; addBookmark returning false is reported as
                // the site already being bookmarked.
                if (!urlInput.getText().toString().isEmpty()) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(PrivateBrowserActivity.this);
                    builder.setMessage("Want to add this website in bookmark?");

                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dismissOptionsSheet();
                            try {
                                bookmarkDatabase = new BookmarkDatabase(PrivateBrowserActivity.this);
                                boolean bookmarkAdded = bookmarkDatabase.addBookmark(currentTab.getTitle(), currentTab.getUrl().trim());
                                bookmarkDatabase.close();
                                if (bookmarkAdded) {
                                    DialogToast.showToast(context, R.string.edit_successful);
                                } else {
                                    DialogToast.showToastMessage(context, "This site is already available in bookmark list");
                                }
                            } catch (Exception e) {
                                try {
                                    e.printStackTrace();
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                                bookmarkDatabase.close();
                                DialogToast.showToast(context, R.string.error);
                            }
                        }
                    });


                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });


                    builder.show();
                } else {
                    Toast.makeText(activity, "Url is empty to set as bookmark", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Found before the first openNewTab, whose showAlbum adds the tab to this layout.
        mainContentLayout = findViewById(R.id.main_content);

        try {
            // AlbumContainer is used statically and outlives the activity, so tabs from an earlier
            // instance, such as the one before a delete-all restart, are dropped before the first
            // tab opens.
            AlbumContainer.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

        bindViews();
        // bindTabViews has to run before openNewTab, which adds views to tabContainer and tags
        // removeViewLayout.
        bindTabViews();

        new StartupInitializer(context);
        new ContextRegistry(context);

        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };

        // register download finished receiver for the download manager object
        IntentFilter downIntentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadReceiver, downIntentFilter);

        Uri data = getIntent().getData();
        // A launch with a link opens it in the first tab; new URL throws MalformedURLException for
        // text without a known protocol, and that exception is printed.
        if (data != null) {
            try {
                openNewTab("", String.valueOf(new URL(data.toString())), false);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        } else {
            // Without a link the first tab goes to the homepage or the blank start page.
            openNewTab("", "", true);
        }
        urlInput.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // An empty URL bar means the blank start page, which has nothing to refresh.
                // Disabling resets the layout, which lays it out again, so it is done only once.
                if (urlInput.getText().length() == 0 && swipeRefreshLayout.isEnabled()) {
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the first tab gets this scroll listener and the context menu registration
            // below, since both use currentTab as set by openNewTab above.
            currentTab.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                tabsOptionPanel.setVisibility(View.GONE);
            });
        }
        // The first-run hint is posted 200 ms later rather than shown inside onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showOverlayHint();
            }
        }, 200);

        registerForContextMenu(currentTab);
    }

    /**
     * Reads the WebView hit test of the long-pressed spot and shows its own dialog instead of
     * filling the menu: a plain image gets copy, share, download and new tab; an image inside a
     * link asks the WebView for the link, delivered to longPressHandler; a text link gets the
     * dialog without download. Other hit types show nothing.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v instanceof WebView) {
            WebView.HitTestResult result = ((WebView) v).getHitTestResult();
            if (result == null) {
                return;
            }
            int type = result.getType();
            switch (type) {
                case WebView.HitTestResult.IMAGE_TYPE: {
                    longPressUrl = result.getExtra();
                    final Dialog dialog = new Dialog(this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.longclickoptions);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                    TextView linktext = dialog.findViewById(R.id.linktext);
                    linktext.setText(longPressUrl);
                    TextView copyLink = dialog.findViewById(R.id.coplinktext);
                    copyLink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("Copied text", longPressUrl);
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(activity, "Link Copied", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    });
                    TextView sharelinktext = dialog.findViewById(R.id.sharelinktext);
                    sharelinktext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                            sendIntent.putExtra(Intent.EXTRA_TEXT, longPressUrl);
                            startActivity(Intent.createChooser(sendIntent, "Share with"));
                            dialog.dismiss();
                        }
                    });
                    TextView downloadlinktext = dialog.findViewById(R.id.downloadlinktext);
                    downloadlinktext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // From Marshmallow storage write permission is requested at run time
                            // and the download starts only once it is granted; earlier versions
                            // download directly.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                BrowserUtils.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new BrowserUtils.PermissionCallback() {
                                    @Override
                                    public void onResult(boolean granted, int requestCode, ArrayList<String> grantedPermissions, ArrayList<String> deniedPermissions) {
                                        if (granted) {
                                            dialog.dismiss();
                                            try {
                                                DialogToast.showToast(context, R.string.start_download);
                                            } catch (Exception e) {
                                                Toast.makeText(context, R.string.start_download, Toast.LENGTH_SHORT).show();
                                            }
                                            WebHelper.download(PrivateBrowserActivity.this.context, longPressUrl, "Music", "image/png");

                                        } else {
                                            if (deniedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                                WebHelper.showPermissionDenied(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                            }
                                        }
                                    }
                                });

                            } else {

                                dialog.dismiss();
                                try {
                                    DialogToast.showToast(context, R.string.start_download);
                                } catch (Exception e) {
                                    Toast.makeText(context, R.string.start_download, Toast.LENGTH_SHORT).show();
                                }
                                WebHelper.download(context, longPressUrl, "Music", "image/png");
                            }
                        }
                    });
                    TextView openinnewtablinktext = dialog.findViewById(R.id.openinnewtablinktext);
                    openinnewtablinktext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openNewTab(getString(R.string.app_name), longPressUrl, false);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    break;
                }
                case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE: {
                    Message msg = longPressHandler.obtainMessage();
                    // requestFocusNodeHref fills the message's data and sends it to its target,
                    // longPressHandler, which builds the dialog there.
                    currentTab.requestFocusNodeHref(msg);
                    break;
                }
                case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                    // result is captured by the listeners below, so they act on this hit test's
                    // link even if another long press happens before they are tapped.
                    final Dialog dialog = new Dialog(this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.longclickoptions);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    TextView linktext = dialog.findViewById(R.id.linktext);
                    linktext.setText(result.getExtra());
                    TextView copyLink = dialog.findViewById(R.id.coplinktext);
                    copyLink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("Copied text", result.getExtra());
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(activity, "Link Copied", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    });
                    TextView downloadlinktext = dialog.findViewById(R.id.downloadlinktext);
                    downloadlinktext.setVisibility(View.GONE);
                    TextView openinnewtablinktext = dialog.findViewById(R.id.openinnewtablinktext);
                    openinnewtablinktext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openNewTab(getString(R.string.app_name), result.getExtra(), false);
                            dialog.dismiss();
                        }
                    });
                    TextView sharelinktext = dialog.findViewById(R.id.sharelinktext);
                    sharelinktext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                            sendIntent.putExtra(Intent.EXTRA_TEXT, result.getExtra());
                            startActivity(Intent.createChooser(sendIntent, "Share with"));
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Ads exist only under the same flag as in onCreate; the receiver is unregistered to pair
        // with its registerReceiver there.
        if (InstallSourceChecker.fromPlayStore) {
            if (bannerAd != null) {
                bannerAd.destroy();
            }

            if (interstitialAd != null) {
                interstitialAd.destroy();
            }
        }
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, which the delete-all restart passes to
        // startActivity; the intent's data is read only in onCreate.
        setIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes every permission result to BrowserUtils.onPermissionsResult, the counterpart of
        // the requestPermissions call used for image downloads.
        BrowserUtils.onPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // BrowserBookmarksActivity leaves the chosen URL in a static field; it is loaded once and
        // then cleared, so a later resume does not load it again.
        if (BrowserBookmarksActivity.selectedUrl != null) {
            loadUrlInTab(BrowserBookmarksActivity.selectedUrl);
            urlInput.setText(BrowserBookmarksActivity.selectedUrl);
            mainContentLayout.setVisibility(View.VISIBLE);
            infoText.setVisibility(View.GONE);
            BrowserBookmarksActivity.selectedUrl = null;
        }

        // The settings flag is reset first, so settings, zoom and reload are applied once per
        // return from settings.
        if (BrowserSettingsActivity.initialized) {
            BrowserSettingsActivity.initialized = false;
            currentTab.applySettings();
            applyTextZoom();
            currentTab.reload();
        }
        // Every resume hides the tab overview, whatever state it was left in.
        hideTabsOption();
    }

    /**
     * With one tab left, closing means leaving: the rate-or-exit path runs and the tab stays.
     * Otherwise the user confirms, and the tab now at the closed one's position is shown, or the
     * new last tab when the last one closed: in [A, B, C] closing C shows B, closing A shows B at
     * index 0.
     */
    @Override
    public synchronized void closeTab(Album album) {
        // End the app if this is the last tab
        if (AlbumContainer.size() <= 1) {
            tabsOptionPanel.setVisibility(View.GONE);
            floatingButton.setVisibility(View.VISIBLE);
            showRateOrExit();
            return;
        }
        final Album closing = album;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to close this tab?");


        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The text is set before removal, so size minus one is the count afterwards: 3
                // tabs give "2".
                tabsButton.setText("" + (AlbumContainer.size() - 1));
                tabContainer.removeView(closing.getAlbumView());
                int index = AlbumContainer.indexOf(closing);
                AlbumContainer.remove(closing);
                tabs.remove(closing);
                if (index >= AlbumContainer.size())
                    index = AlbumContainer.size() - 1;

                // destroy runs after showAlbum has emptied mainContentLayout and added the next
                // tab.
                showAlbum(AlbumContainer.get(index));
                ((AlbumWebView) closing).destroy();
                dismissOptionsSheet();
            }
        });


        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });


        builder.show();
    }


    @Override
    public void resetTabState() {
    }

    /**
     * Text zoom is 50 plus the "webtextsize" preference, so the default "50" gives 100 percent and
     * "20" gives 70; a non-numeric value makes parseInt throw NumberFormatException.
     */
    public void applyTextZoom() {
        final int defaultTextSize = 50;
        String textSizePref = PreferenceManager.getDefaultSharedPreferences(this).getString("webtextsize", "50");
        int textSizeValue = Integer.parseInt(textSizePref);
        currentTab.getSettings().setTextZoom(defaultTextSize + textSizeValue);
    }
}
