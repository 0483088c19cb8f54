/*
 * Tests the reader screen against a small local HTTP server that serves a story page at /story, a
 * 404 at /gone and a short page at any other path. The screen gets its URL through the urlreadmode
 * extra and shows the result with loadDataWithBaseURL, which the shadow WebView records. waitFor
 * passes real time and runs the main looper until the expected text or state appears, or gives up.
 * One test checks the cleaned page, link handling and a new intent; the other checks failure
 * handling.
 */
package browser.fastest.fourspeed;

import static browser.fastest.fourspeed.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ReaderModeTest {
    private HttpServer server;
    private String site;

    @Before
    public void serve() throws IOException {
        // Port 0 picks a free loopback port; site is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String page = path.equals("/story") ? "<html><head><title>Story</title></head><body><h1>Big news</h1>"
                    + "<img src=\"/cat.png\"><p>Read <a href=\"/more\">more</a></p></body></html>"
                    : "<html><body><p>More words</p></body></html>";
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html");
            // /gone still sends a body; only the status marks it as failed.
            exchange.sendResponseHeaders(path.equals("/gone") ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        site = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after 200 rounds of 25 ms, about five seconds, without failing; the asserts
        // that follow report the failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String shown(ShadowWebView page) {
        // Before the first load nothing is recorded, so an empty string keeps the contains checks
        // false instead of throwing.
        return page.getLastLoadDataWithBaseURL() == null ? "" : String.valueOf(page.getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void readerShowsTheBodyWithoutImagesAndReadsATappedLink() throws InterruptedException {
        Intent intent = new Intent().putExtra("urlreadmode", site + "/story");
        ActivityController<ReaderTextModeActivity> controller = Robolectric.buildActivity(ReaderTextModeActivity.class, intent).setup();
        WebView webView = controller.get().findViewById(R.id.readerwebView);
        ShadowWebView page = shadowOf(webView);
        waitFor(() -> shown(page).contains("Big news"));
        String html = shown(page);
        assertTrue(html, html.contains("<h1>Big news</h1>"));
        assertFalse(html, html.contains("<img"));
        // The relative link /more must come back as an absolute URL on the test server.
        assertTrue(html, html.contains("href=\"" + site + "/more\""));

        // A tapped link is taken over (returns true), and the reader loads it in its own view.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, site + "/more"));
        waitFor(() -> shown(page).contains("More words"));
        assertTrue(shown(page).contains("More words"));

        // An intent without the extra comes first, then one with the story URL again, which must
        // be shown anew.
        controller.newIntent(new Intent());
        controller.newIntent(new Intent().putExtra("urlreadmode", site + "/story"));
        waitFor(() -> shown(page).contains("Big news"));
        assertTrue(shown(page).contains("Big news"));
    }

    @Test
    public void failedFetchSaysTryAgainAndCloses() throws InterruptedException {
        Intent intent = new Intent().putExtra("urlreadmode", site + "/gone");
        ReaderTextModeActivity reader = Robolectric.buildActivity(ReaderTextModeActivity.class, intent).setup().get();
        waitFor(reader::isFinishing);
        // Runs whatever was posted after finishing began, so the toast is there to read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reader.isFinishing());
        assertEquals("Try again", toast());
    }
}
