/*
 * Shows one web page whose url comes from the intent built by getStartIntent, with toolbar actions
 * to open it in a browser or share it, and an optional banner ad. onCreate applies the stored
 * theme, installs the toolbar, reads the url, wires the try-again button, then calls setupWebView
 * and setupAdView. setupWebView checks connectivity and either loads the page or shows the offline
 * layout, and it runs again on try again. When a page reaches full progress, its url and title are
 * saved under LinksActivity's keys for that screen's last-link card.
 */
package com.gmail.bigmeapps.feedinganddiapers.linksactivitypackage;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.gmail.bigmeapps.feedinganddiapers.R;
import com.gmail.bigmeapps.feedinganddiapers.data.PersistentStorage;
import com.gmail.bigmeapps.feedinganddiapers.data.RecContract;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class WebActivity extends AppCompatActivity {

    /**
     * Extra key under which getStartIntent stores the url and onCreate reads it back.
     */
    public static final String EXTRA_URL = "link_to_open";
    /**
     * The url the activity was started with; it stays fixed as the user follows links, so the
     * browser action opens this one while sharing uses the page now shown.
     */
    private String url;
    private WebView webView;
    private Toolbar toolbar;
    private LinearLayout mProgressContainer;
    private LinearLayout mOfflineLayout;
    private AdView mAdView;
    private RelativeLayout adViewLayout;
    private PersistentStorage storage;

    /**
     * Used by LinksActivity and LinkViewModel to start this screen; callers pass the url that
     * onCreate will load.
     */
    public static Intent getStartIntent(Context context, String url){
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storage = PersistentStorage.getInstance(this);
        int themeNum = storage.getIntProperty("current_theme_num");
        // The theme is applied before setContentView, so the layout inflates with it.
        setCustomTheme(themeNum);
        setContentView(R.layout.activity_web);
        toolbar = findViewById(R.id.toolbar_web);
        setupToolbar();
        // Read before setupWebView, which loads it; a missing extra gives null.
        url = getIntent().getStringExtra(EXTRA_URL);
        mProgressContainer = findViewById(R.id.progress_indicator);
        mOfflineLayout = findViewById(R.id.layout_offline);
        AppCompatButton tryAgainButton = findViewById(R.id.button_try_again);
        // Try again reruns the whole web view setup, which re-checks the network and loads the url
        // only if a connection is now reported.
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupWebView();
            }
        });
        webView = findViewById(R.id.web_view);
        adViewLayout = findViewById(R.id.adView_web_layout_banner);
        setupWebView();
        setupAdView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_web_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Opens the starting url in another app; when resolveActivity returns null no app can
        // handle it, and nothing is started instead of startActivity throwing.
        if (id == R.id.action_browser) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        } else if (id == R.id.action_share){
            // Shares webView.getUrl(), the page now shown, which may differ from url after the
            // user follows links.
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, webView.getUrl());
            startActivity(shareIntent);
        }

        // Every item, handled here or not, still falls through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void setupAdView() {

        boolean is_pro;
        int use_count;
        is_pro = storage.getBooleanProperty("is_pro");
        use_count = storage.getIntProperty("use_count");
        // Same gate as in LinksActivity: no ad for pro users or for a use count below 2, and
        // mAdView then stays null.
        if (!is_pro && use_count > 1){
            // request non-personalized ads when consent status is non-personalized
            Bundle extras = new Bundle();
            if (ConsentInformation.getInstance(this).getConsentStatus().equals(ConsentStatus.NON_PERSONALIZED)) {
                extras.putString("npa", "1");
            }

            mAdView = new AdView(getApplicationContext());
            mAdView.setAdSize(AdSize.SMART_BANNER);

            adViewLayout.setVisibility(View.VISIBLE);
            // Uses this screen's own banner unit id resource, not the one the links screen uses.
            mAdView.setAdUnitId(getResources().getString(R.string.web_banner_id));

            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Removing all children first also detaches mAdView after an earlier load, so
                    // addView does not get a view that already has a parent.
                    if (adViewLayout.getChildCount() > 0) {
                        adViewLayout.removeAllViews();
                    }

                    adViewLayout.addView(mAdView);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    // A failed load hides the container that was made visible before the request.
                    adViewLayout.setVisibility(View.GONE);
                }
            });
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("F536067B425289832137BD2BD309B0FD")
                    .addTestDevice("E7725D2D0BD4B304E79CB5C6E3F02CA1")
                    .addTestDevice("023DB484E92E81B8F0DA52EC71BA0318")
                    .addTestDevice("2B7B2085C4DCB2C58986F02757A98197")
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            mAdView.loadAd(adRequest);
        }
    }

    private void setupToolbar() {
        // The layout's Toolbar becomes the action bar, which is why setCustomTheme picks the
        // _NoActionBar style variants: a window-provided action bar would clash with
        // setSupportActionBar.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    private void setupWebView() {
        // At 100, the progress container is hidden and the current url and title replace the
        // stored last link, so each page that finishes loading overwrites the previous pair.
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) mProgressContainer.setVisibility(View.GONE);
                // once loading has reached 100, save last visited url and title into storage
                if (newProgress == 100) {
                    storage.addProperty(LinksActivity.LAST_LINK_URL, view.getUrl());
                    storage.addProperty(LinksActivity.LAST_LINK_TITLE, view.getTitle());
                }
            }
        });
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);  //Enables support for the viewport meta tag
        settings.setLoadsImagesAutomatically(true);  //Webpage resources including images are loaded automatically
        settings.setJavaScriptEnabled(true);  //Supports JavaScript functionality.
        settings.setLoadWithOverviewMode(true);  //Sets whether the WebView loads pages in overview mode,
        // that is, zooms out the content to fit on screen by width.
        settings.setAllowFileAccess(true);  //Enables or disables file access within the WebView.
        settings.setBuiltInZoomControls(true);  //Enable/disable zoom controls

        // check connection before loading the page
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the presence of an active network is checked; a null result is treated as offline,
        // and then the page is not loaded.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null){
            showHideOfflineLayout(false);
            webView.loadUrl(url); // load page from the url passed in the start intent
        } else {
            showHideOfflineLayout(true);
        }
    }

    /**
     * true shows only the offline layout; false hides it and shows the WebView with the progress
     * indicator, which onProgressChanged hides again at 100.
     */
    private void showHideOfflineLayout(boolean offline) {
        mOfflineLayout.setVisibility(offline ? View.VISIBLE:View.GONE);
        webView.setVisibility(offline ? View.GONE:View.VISIBLE);
        mProgressContainer.setVisibility(offline ? View.GONE:View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView's history first, and leaves the activity only when there is no
        // earlier page.
        if (webView.canGoBack()){
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Same theme numbers as LinksActivity's mapping but with _NoActionBar styles; an unknown
     * number applies no style.
     */
    private void setCustomTheme(int themeNum) {
        switch (themeNum){
            case RecContract.Themes.INDIGO_PINK:
                setTheme(R.style.IndigoPink_NoActionBar);
                break;
            case RecContract.Themes.PURPLE_TEAL:
                setTheme(R.style.PurpleTeal_NoActionBar);
                break;
            case RecContract.Themes.DEEP_ORANGE_GREEN:
                setTheme(R.style.DeepOrangeGreen_NoActionBar);
                break;
            case RecContract.Themes.PURPLE_PINK:
                setTheme(R.style.PurplePink_NoActionBar);
                break;
            case RecContract.Themes.PINK_GREEN:
                setTheme(R.style.PinkGreen_NoActionBar);
                break;
            case RecContract.Themes.PURPLE_CYAN:
                setTheme(R.style.PurpleCyan_NoActionBar);
                break;
            case RecContract.Themes.RED_TEAL:
                setTheme(R.style.RedTeal_NoActionBar);
                break;
            case RecContract.Themes.BLUE_YELLOW:
                setTheme(R.style.BlueYellow_NoActionBar);
                break;
            case RecContract.Themes.AMBER_PURPLE:
                setTheme(R.style.AmberPurple_NoActionBar);
                break;
            case RecContract.Themes.TEAL_RED:
                setTheme(R.style.TealRed_NoActionBar);
                break;
            case RecContract.Themes.ORANGE_BLUE:
                setTheme(R.style.OrangeBlue_NoActionBar);
                break;
            case RecContract.Themes.VIOLET_GREEN:
                setTheme(R.style.VioletGreen_NoActionBar);
                break;
        }
    }

    @Override
    protected void onPause() {
        // mAdView is null when no ad was set up; it is paused before the superclass call here, and
        // destroyed before it in onDestroy.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
        // Each pause clears the WebView's cache, including files on disk because of the true
        // argument.
        webView.clearCache(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
