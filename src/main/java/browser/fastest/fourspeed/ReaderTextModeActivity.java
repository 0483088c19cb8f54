/*
 * Reader screen that fetches the page named by the urlreadmode extra with Jsoup on a background
 * AsyncTask. It rewrites root-relative and protocol-relative links to absolute ones, strips images
 * and shows the body in a WebView. Link taps in that WebView go back through a new PageLoadTask,
 * so every navigation stays in this stripped form. Play Store installs also get an interstitial,
 * loaded in onCreate and shown after Back.
 */
package browser.fastest.fourspeed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.InterstitialAd;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.io.IOException;
import java.net.URL;

public class ReaderTextModeActivity extends AppCompatActivity
{
    JsBridge jsBridge = new JsBridge();
    ImageView backIcon;
     WebView readerWebView;
    private InterstitialAd interstitialAd;

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // interstitialAd exists only when fromPlayStore is true, and the && stops evaluation
        // before it is touched otherwise.
        if (InstallSourceChecker.fromPlayStore && interstitialAd.isAdLoaded())
            interstitialAd.show();
    }

    @SuppressLint({"JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader_text_mode);

        if (InstallSourceChecker.fromPlayStore) {

            interstitialAd = new InterstitialAd(this, getString(R.string.interstitial));
            interstitialAd.loadAd();

        }


        backIcon = findViewById(R.id.back_icon);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        this.readerWebView = findViewById(R.id.readerwebView);
        readerWebView
                .getSettings()
                .setJavaScriptEnabled(true);

        this.readerWebView.addJavascriptInterface(this.jsBridge, "JSInterface");
        this.readerWebView.setWebViewClient(new ReaderWebViewClient());
        this.readerWebView.loadDataWithBaseURL("", "", "text/html", "utf-8", "");

        PageLoadTask task = new PageLoadTask();
        // The task reads url in the background, so it is set before execute.
        task.url = getIntent().getStringExtra("urlreadmode");
        task.execute();

    }

    @Override
    protected void onDestroy() {
        if (InstallSourceChecker.fromPlayStore && interstitialAd != null)
            interstitialAd.destroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent without the extra leaves the current page as it is.
        if (intent != null && intent.getStringExtra("urlreadmode") != null) {
            PageLoadTask task = new PageLoadTask();
            task.url = intent.getStringExtra("urlreadmode");
            task.execute();
        }
    }

    private class PageLoadTask extends AsyncTask<Void, Void, Void> {
        String html;
        String url;

        private PageLoadTask() {
        }

        protected Void doInBackground(Void... params) {
            try {
                Connection connection = Jsoup.connect(this.url);
                connection.userAgent("Mozilla/5.0 (Android 4.4; Mobile; rv:52.0) Gecko/52.0 Firefox/52.0");
                connection.followRedirects(true);
                // 10000 ms timeout; exceeding it ends in the IOException branch.
                connection.timeout(10000);
                Document doc = connection.get();
                // Prefixes the page's character count, formatted by formatByteCount, and a rule
                // above the body markup.
                this.html = "25: " + formatByteCount(doc.toString().length()) + "<hr>";
                this.html += doc.body().toString();
                URL pageUrl = new URL(this.url);
                String mainDomain = pageUrl.getProtocol() + "://" + pageUrl.getAuthority() + "/";
                this.html = this.html.replaceAll("href=\"//", "href=\"" + pageUrl.getProtocol() + "://");
                this.html = this.html.replaceAll("href=\"/", "href=\"" + mainDomain);
                // Non-greedy match removes each img tag up to its first closing bracket.
                this.html = this.html.replaceAll("<img.*?>", "");

            } catch (IOException e) {
                e.printStackTrace();
                ReaderTextModeActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(ReaderTextModeActivity.this, "Try again", Toast.LENGTH_SHORT).show();
                    }
                });
                // The activity closes after a failed fetch.
                ReaderTextModeActivity.this.finish();
            }
            return null;
        }

        public String formatByteCount(long byteCount) {
            if (byteCount < 1000) {
                return byteCount + " B";
            }
            int byteUnit = 1000;
            // Exponent is the base-1000 power: 1500 gives a log ratio of about 1.06, so exp is 1,
            // the value is 1.5 and the unit is k, printing 1.5 kB.
            int exp = (int) (Math.log(byteCount) / Math.log(byteUnit));
            return String.format("%.1f %sB", byteCount / Math.pow(byteUnit, exp), "kMGTPE".charAt(exp - 1));
        }

        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread, where the WebView must be touched.
            ReaderTextModeActivity.this.readerWebView.loadDataWithBaseURL("", this.html, "text/html", "utf-8", "");
        }
    }

    private class ReaderWebViewClient extends WebViewClient {
        private ReaderWebViewClient() {
        }

        public boolean shouldOverrideUrlLoading(WebView view,
                                                String url) {
            PageLoadTask task = new PageLoadTask();
            task.url = url;
            task.execute();
            // True stops the WebView from navigating on its own; the task reloads the link in
            // reader form.
            return true;
        }
    }

    public class JsBridge {
        public JsBridge() {
        }
}

}
