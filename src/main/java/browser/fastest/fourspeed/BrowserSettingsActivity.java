/*
 * Shows a settings screen with four tab buttons, each making one panel visible and hiding the
 * other three. The panels are a SettingsFragment in the content frame, a grid of search engine
 * icons, a home page URL editor and a web text size slider. Each choice is written at once with
 * apply() to the default SharedPreferences, under "homeurl", "webtextsize" or the key in
 * R.string.sp_search_engine. Ads are built, shown and destroyed only when
 * InstallSourceChecker.fromPlayStore is true, and that flag guards every use of them here.
 */
package browser.fastest.fourspeed;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.xw.repo.BubbleSeekBar;

import java.util.Objects;

import browser.fastest.fourspeed.g.SettingsFragment;

public class BrowserSettingsActivity extends AppCompatActivity {

    /**
     * Set to true in onCreate and never reset in this class, so being static it stays true for the
     * rest of the process once this screen has opened.
     */
    public static boolean initialized=false;
    GridView searchEngineGrid;
    FrameLayout contentFrame;
    SearchEngineAdapter searchEngineAdapter;
    Button browserControlButton,searchEngineButton,homepageUrlButton,siteTextSizeButton;
    RelativeLayout homepageUrlLayout,siteTextSizeLayout;
    ImageView backButton;
    /**
     * Icon resources in grid order; the index of an icon in this array is what gets saved as the
     * chosen search engine.
     */
    int[] searchEngineIcons;
    /**
     * Both ad fields stay null unless fromPlayStore was true when onCreate ran.
     */
    private InterstitialAd interstitialAd;
    private AdView adView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Checks the same flag as onCreate, so the interstitial is only touched when it was
        // created there.
        if(InstallSourceChecker.fromPlayStore) {
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_browser_settings);
        // When the flag is false, neither ad is created and the banner container stays empty.
        if (InstallSourceChecker.fromPlayStore) {
            interstitialAd = new InterstitialAd(this, getString(R.string.interstitial));
            interstitialAd.loadAd();
            adView = new AdView(this, getResources().getString(R.string.banner), AdSize.BANNER_HEIGHT_50);
            LinearLayout adContainer = findViewById(R.id.banner_container);
            adContainer.addView(adView);
            adView.loadAd();
        }
        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                onBackPressed();
            }
        });
        initialized = true;
        contentFrame = findViewById(R.id.content_frame);
        Fragment newFragment = new SettingsFragment();

        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        // Uses the framework FragmentManager because SettingsFragment is held as an
        // android.app.Fragment; replace drops any fragment already in the frame.
        transaction.replace(R.id.content_frame, newFragment).commit();

        // Nine icons give nine grid cells, since the adapter's count is the length of this array.
        searchEngineIcons = new int[]{R.mipmap.google,R.mipmap.bing,R.mipmap.yahoo,R.mipmap.baidu,R.mipmap.duckduck_go,
                R.mipmap.ask,R.mipmap.ecosai,R.mipmap.yandex,R.mipmap.aol};
        searchEngineGrid = findViewById(R.id.list_searchengine);
        searchEngineAdapter = new SearchEngineAdapter(searchEngineIcons);
        searchEngineGrid.setAdapter(searchEngineAdapter);

        homepageUrlLayout = findViewById(R.id.homepage_url_lay);
        siteTextSizeLayout = findViewById(R.id.site_textsize_lay);

        browserControlButton = findViewById(R.id.browser_control);
        // This listener and the other tab listeners read searchEngineButton, homepageUrlButton and
        // siteTextSizeButton, which are assigned further down in onCreate. That works only because
        // clicks are handled after onCreate returns. Each tab swaps the two colours so the active
        // button is dark with light text and the others are the reverse.
        browserControlButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                contentFrame.setVisibility(android.view.View.VISIBLE);
                homepageUrlLayout.setVisibility(android.view.View.GONE);
                siteTextSizeLayout.setVisibility(android.view.View.GONE);
                searchEngineGrid.setVisibility(android.view.View.GONE);

                browserControlButton.setBackgroundColor(Color.parseColor("#7B7D91"));
                browserControlButton.setTextColor(Color.parseColor("#E8F1EF"));
                searchEngineButton.setBackgroundColor(Color.parseColor("#E8F1EF"));
                searchEngineButton.setTextColor(Color.parseColor("#7B7D91"));
                homepageUrlButton.setBackgroundColor(Color.parseColor("#E8F1EF"));
                homepageUrlButton.setTextColor(Color.parseColor("#7B7D91"));
                siteTextSizeButton.setBackgroundColor(Color.parseColor("#E8F1EF"));
                siteTextSizeButton.setTextColor(Color.parseColor("#7B7D91"));
            }
        });
        searchEngineButton = findViewById(R.id.search_engine);
        searchEngineButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {

                contentFrame.setVisibility(android.view.View.GONE);
                homepageUrlLayout.setVisibility(android.view.View.GONE);
                siteTextSizeLayout.setVisibility(android.view.View.GONE);
                searchEngineGrid.setVisibility(android.view.View.VISIBLE);

                browserControlButton.setBackgroundColor(Color.parseColor("#E8F1EF"));
                browserControlButton.setTextColor(Color.parseColor("#7B7D91"));
                searchEngineButton.setBackgroundColor(Color.parseColor("#7B7D91"));
                searchEngineButton.setTextColor(Color.parseColor("#E8F1EF"));
                homepageUrlButton.setBackgroundColor(Color.parseColor("#E8F1EF"));
                homepageUrlButton.setTextColor(Color.parseColor("#7B7D91"));
                siteTextSizeButton.setBackgroundColor(Color.parseColor("#E8F1EF"));
                siteTextSizeButton.setTextColor(Color.parseColor("#7B7D91"));
            }
        });

        // Final so the preset, default and OK listeners below can all write to and read from the
        // same field.
        final EditText urlEditText = findViewById(R.id.edt_txt);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        urlEditText.setText(preferences.getString("homeurl", "https://www."));

        // The preset buttons only fill the text field; nothing is stored until the OK button is
        // pressed.
        findViewById(R.id.google_btn).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                urlEditText.setText("https://www.google.com");
            }
        });
        findViewById(R.id.bing_btn).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                urlEditText.setText("https://www.bing.com");
            }
        });
        findViewById(R.id.yahoo_btn).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                urlEditText.setText("https://www.yahoo.com");
            }
        });
        findViewById(R.id.baidu_btn).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                urlEditText.setText("https://www.baidu.com/");
            }
        });
        findViewById(R.id.duckduckgo_btn).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                urlEditText.setText("https://www.duckduckgo.com");
            }
        });
        findViewById(R.id.ask_btn).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                urlEditText.setText("https://www.ask.com");
            }
        });
        findViewById(R.id.ecosai_btn).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                urlEditText.setText("https://www.ecosia.org/?c=en");
            }
        });
        findViewById(R.id.yandex_btn).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                urlEditText.setText("https://www.yandex.com");
            }
        });
        findViewById(R.id.aol_btn).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                urlEditText.setText("https://search.aol.com/");
            }
        });
        findViewById(R.id.default_btn).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                Toast.makeText(BrowserSettingsActivity.this,"Default Home Screen Applied",Toast.LENGTH_SHORT).show();
                urlEditText.setText("https://www.");
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(BrowserSettingsActivity.this);
                SharedPreferences.Editor edit = preferences.edit();
                edit.putString("homeurl", "https://www.");
                edit.apply();
            }
        });
        findViewById(R.id.ok_btn).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // The raw, untrimmed text is saved when it passes isValidUrl, so an entry of only
                // spaces passes and is saved unchanged.
                if(isValidUrl(urlEditText.getText().toString()))
                {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(BrowserSettingsActivity.this);
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putString("homeurl", urlEditText.getText().toString());
                    edit.apply();
                    Toast.makeText(BrowserSettingsActivity.this,"Home Screen Updated",Toast.LENGTH_SHORT).show();
                    // Closes the keyboard only after a successful save; on a rejected entry it
                    // stays open for correction.
                    hideKeyboard(BrowserSettingsActivity.this);
                }
                else
                {
                    Toast.makeText(BrowserSettingsActivity.this,"Enter Proper Url",Toast.LENGTH_SHORT).show();
                }
            }
        });
        homepageUrlButton = findViewById(R.id.homepage_url);
        homepageUrlButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {

                browserControlButton.setBackgroundColor(Color.parseColor("#E8F1EF"));
                browserControlButton.setTextColor(Color.parseColor("#7B7D91"));
                searchEngineButton.setBackgroundColor(Color.parseColor("#E8F1EF"));
                searchEngineButton.setTextColor(Color.parseColor("#7B7D91"));
                homepageUrlButton.setBackgroundColor(Color.parseColor("#7B7D91"));
                homepageUrlButton.setTextColor(Color.parseColor("#E8F1EF"));
                siteTextSizeButton.setBackgroundColor(Color.parseColor("#E8F1EF"));
                siteTextSizeButton.setTextColor(Color.parseColor("#7B7D91"));

                contentFrame.setVisibility(android.view.View.GONE);
                homepageUrlLayout.setVisibility(android.view.View.VISIBLE);
                siteTextSizeLayout.setVisibility(android.view.View.GONE);
                searchEngineGrid.setVisibility(android.view.View.GONE);
            }
        });
        final BubbleSeekBar textSizeSeekBar = findViewById(R.id.seek_txt);
        final TextView textSizeSample = findViewById(R.id.textupdatesize_txt);
        // The size is stored as a string, so it is parsed back to an int; "50" is used when
        // nothing has been saved.
        int textsizeProgress = Integer.parseInt(""+preferences.getString("webtextsize", "50"));
        // Maps slider progress to a sample size in sp with integer division: progress 50 gives (50
        // + 50) / 5 = 20, progress 0 gives 10, and progress 53 also gives 20 because the remainder
        // is dropped.
        textSizeSample.setTextSize(((textsizeProgress + 50)/5));
        // The saved progress is restored before the listener is attached, so this call does not
        // write the value back.
        textSizeSeekBar.setProgress(textsizeProgress);
        textSizeSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                super.onProgressChanged(bubbleSeekBar, progress, progressFloat, fromUser);
                // The fromUser flag is not checked, so any progress change the seek bar reports
                // updates the sample and is saved as a string.
                textSizeSample.setTextSize(((progress + 50)/5));
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(BrowserSettingsActivity.this);
                SharedPreferences.Editor edit = preferences.edit();
                edit.putString("webtextsize", ""+progress);
                edit.apply();
            }
        });
        findViewById(R.id.default_btn1).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                Toast.makeText(BrowserSettingsActivity.this,"Default Text Size Applied",Toast.LENGTH_SHORT).show();
                // Moves the slider back to 50 (a sample size of 20) and also saves "50" directly,
                // so the stored value is reset whether or not the slider reports the change.
                textSizeSeekBar.setProgress(50);
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(BrowserSettingsActivity.this);
                SharedPreferences.Editor edit = preferences.edit();
                edit.putString("webtextsize", "50");
                edit.apply();
            }
        });
        siteTextSizeButton = findViewById(R.id.site_textsize);
        siteTextSizeButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                browserControlButton.setBackgroundColor(Color.parseColor("#E8F1EF"));
                browserControlButton.setTextColor(Color.parseColor("#7B7D91"));
                searchEngineButton.setBackgroundColor(Color.parseColor("#E8F1EF"));
                searchEngineButton.setTextColor(Color.parseColor("#7B7D91"));
                homepageUrlButton.setBackgroundColor(Color.parseColor("#E8F1EF"));
                homepageUrlButton.setTextColor(Color.parseColor("#7B7D91"));
                siteTextSizeButton.setBackgroundColor(Color.parseColor("#7B7D91"));
                siteTextSizeButton.setTextColor(Color.parseColor("#E8F1EF"));

                contentFrame.setVisibility(android.view.View.GONE);
                homepageUrlLayout.setVisibility(android.view.View.GONE);
                siteTextSizeLayout.setVisibility(android.view.View.VISIBLE);
                searchEngineGrid.setVisibility(android.view.View.GONE);
            }
        });
    }

    /**
     * Returns true for blank or whitespace-only text; otherwise the trimmed text must match
     * urlRegex as a whole, since String.matches anchors the full string.
     */
    private boolean isValidUrl(String urlText) {
        String trimmed = urlText.trim();
        if (trimmed.trim().length() <= 0) return true;
        return trimmed.matches(urlRegex);
    }
    String urlRegex = "^((ftp|http|https):\\/\\/)?(www.)?(?!.*(ftp|http|https|www.))[a-zA-Z0-9_-]+(\\.[a-zA-Z]+)+((\\/)[\\w#]+)*(\\/\\w+\\?[a-zA-Z0-9_]+=\\w+(&[a-zA-Z0-9_]+=\\w+)*)?$";

    /**
     * Hides the soft keyboard for the activity's window; the OK button calls it after a successful
     * home page save.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        if (InstallSourceChecker.fromPlayStore) {
            if(adView!=null) {
                adView.destroy();
            }
            if(interstitialAd!=null) {
                interstitialAd.destroy();
            }
        }
        super.onDestroy();
    }

    /**
     * Grid adapter for the search engine icons; the selected index lives only in SharedPreferences
     * and is read again in every getView, so the highlight follows the saved value.
     */
    public class SearchEngineAdapter extends BaseAdapter{
        int[] icons;
        SharedPreferences preferences;

        SearchEngineAdapter(int[] icons){
            this.icons = icons;
            preferences = PreferenceManager.getDefaultSharedPreferences(BrowserSettingsActivity.this);
        }
        @Override
        public int getCount() {
            return icons.length;
        }

        @Override
        public Object getItem(int i) {
            // No item objects or stable ids are used; the grid relies only on the count and
            // getView.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            // A new cell is inflated on every call, and the recycled view passed in is not reused.
            View searchEngineView = LayoutInflater.from(BrowserSettingsActivity.this).inflate(R.layout.searchengine_lay, viewGroup, false);
            final ImageView engineName = searchEngineView.findViewById(R.id.engine_name);
            engineName.setImageResource(icons[position]);
            final RelativeLayout engineLayout = searchEngineView.findViewById(R.id.engine_layout);
            // The saved value is a string index that defaults to "0", so the first icon is
            // highlighted until another is chosen; Integer.valueOf throws if a non-number is
            // stored under this key.
            if(position == Integer.valueOf(Objects.requireNonNull(preferences.getString(getString(R.string.sp_search_engine), "0")))){
               engineLayout.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            }
            else{
                engineLayout.setBackgroundColor(getResources().getColor(R.color.color_light));
            }
            engineName.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                   SharedPreferences.Editor editor = preferences.edit();
                   // Saves the tapped position as a string; tapping the third icon, for example,
                   // stores "2".
                   editor.putString(getString(R.string.sp_search_engine), position+"");
                   editor.apply();
                   // Redraws the grid so that each cell re-reads the saved index and the highlight
                   // moves to the tapped icon.
                   notifyDataSetChanged();

                   Toast.makeText(BrowserSettingsActivity.this,"Applied",Toast.LENGTH_SHORT).show();
                }
            });
            return searchEngineView;
        }
    }
}
