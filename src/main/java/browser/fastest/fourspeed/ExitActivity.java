/*
 * Exit confirmation screen: Yes closes every activity in the task, No finishes only this one, and
 * the hardware Back key is swallowed so one of the two must be tapped. While the screen is open a
 * native ad is requested, and a progress bar shows until the listener reports a load or an error.
 * On success, populateNativeAd inflates the ad layout into native_ad_container and binds it. The
 * ad object lives in a field so onDestroy can release it.
 */
package browser.fastest.fourspeed;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

public class ExitActivity extends Activity {
    TextView yesButton;
    TextView noButton;
    private NativeAdLayout adContainer;
    private LinearLayout adView;
    private NativeAd nativeAd;


    private ProgressBar progressBar;

    private void populateNativeAd(NativeAd nativeAd, Activity activity) {
        // Clears any earlier view binding before this ad is bound again below.
        nativeAd.unregisterView();
        adContainer = activity.findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(activity);
       // Inflated with attachToRoot false so the next line adds it exactly once.
       adView = (LinearLayout) inflater.inflate(R.layout.fb_native_ad_layout_1, adContainer, false);
        adContainer.addView(adView);
        LinearLayout adChoicesContainer = activity.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(activity, nativeAd, adContainer);
        // Emptied first so repeated population leaves a single options view.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);


        MediaView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);


        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // Invisible rather than gone keeps the button's space in the layout.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Only the title and the call-to-action button take taps; the other fields only display.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeAd.registerViewForInteraction(
                adView, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    public void loadNativeAd(Activity activity) {

        // Each call builds a fresh ad with the native_1 placement id and replaces the field, which
        // the listener compares against.
        nativeAd = new NativeAd(activity, activity.getString(R.string.native_1));
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                progressBar.setVisibility(View.GONE);

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignores callbacks for an ad that is no longer the one held in the field, hiding
                // the spinner either way.
                if (nativeAd == null || nativeAd != ad) {

                    progressBar.setVisibility(View.GONE);
                    return;
                }
                progressBar.setVisibility(View.GONE);
                populateNativeAd(nativeAd, activity);

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        ActivityUtils.setup(ExitActivity.this);





        // Must be assigned before loadNativeAd, whose callbacks hide it.
        progressBar= findViewById(R.id.progressBar1);




        progressBar.setVisibility(View.VISIBLE);
        loadNativeAd(this);

        yesButton = findViewById(R.id.yes);
        noButton = findViewById(R.id.no);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes this activity and all activities below it in the same task.
                finishAffinity();

            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
            progressBar.setVisibility(View.GONE);
        // Frees the ad requested in onCreate once the screen is gone.
        if (nativeAd != null) {
            nativeAd.destroy();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Returning true consumes Back, so the screen can only be left through the buttons.
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
