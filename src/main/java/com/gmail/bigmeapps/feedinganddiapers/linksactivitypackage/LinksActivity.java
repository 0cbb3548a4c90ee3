/*
 * Shows a themed list of useful links read from two parallel string-array resources, a card for
 * the last page opened and an optional banner ad. onCreate applies the stored theme, finds the
 * views, then fills the last-link card, builds the LinkModel array, hands it to LinksAdapter and
 * requests the ad. The last link's title and url are written to PersistentStorage by WebActivity
 * when a page finishes loading. onRestart rereads them, so the card reflects the page just
 * visited. The banner is shown only to non-pro users past their first use, and it pauses, resumes
 * and is destroyed along with the activity.
 */
package com.gmail.bigmeapps.feedinganddiapers.linksactivitypackage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

public class LinksActivity extends AppCompatActivity {

    /**
     * Storage keys shared with WebActivity, which writes the last loaded page's url and title
     * under them; this screen only reads them.
     */
    public static final String LAST_LINK_TITLE = "last_link_title";
    public static final String LAST_LINK_URL = "last_link_url";
    /**
     * Filled by loadLinkModels and passed by reference to the adapter; index i holds the i-th
     * title and url from the resources.
     */
    public LinkModel[] linkModels;
    /**
     * Stays null when setupAdView skips the ad, which is why each lifecycle method checks it
     * before use.
     */
    private AdView mAdView;
    private RelativeLayout adViewLayout;
    private TextView lastLinkTitleTv;
    private AppCompatButton showLastLinkButton;
    private RelativeLayout lastLinkLayout;
    private PersistentStorage storage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView, so the views are inflated
        // with the stored colors.
        storage = PersistentStorage.getInstance(this);
        int themeNum = storage.getIntProperty("current_theme_num");
        setCustomTheme(themeNum);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_useful_links);
        lastLinkLayout = findViewById(R.id.last_link_layout);
        lastLinkTitleTv = findViewById(R.id.link_title_tv);
        showLastLinkButton = findViewById(R.id.show_last_link_button);
        adViewLayout = findViewById(R.id.adView_links_layout_banner);

        // Views must be looked up first. loadLinkModels must run before setupRecyclerView,
        // because the adapter takes the linkModels array.
        setupLastLinkLayoutView();
        loadLinkModels();
        setupRecyclerView();
        setupAdView();
    }

    private void setupAdView() {

        boolean is_pro;
        int use_count;
        is_pro = storage.getBooleanProperty("is_pro");
        use_count = storage.getIntProperty("use_count");
        // Ads are requested only for non-pro users with a use count of at least 2; for example, a
        // count of 1 shows no banner and leaves mAdView null.
        if (!is_pro && use_count > 1){
            // request non-personalized ads when consent status is non-personalized
            Bundle extras = new Bundle();
            if (ConsentInformation.getInstance(this).getConsentStatus().equals(ConsentStatus.NON_PERSONALIZED)) {
                extras.putString("npa", "1");
            }

            mAdView = new AdView(getApplicationContext());
            mAdView.setAdSize(AdSize.SMART_BANNER);

            // The container is shown before the request; a failed load hides it again, while a
            // successful one places the ad inside it.
            adViewLayout.setVisibility(View.VISIBLE);
            mAdView.setAdUnitId(getResources().getString(R.string.links_banner_id));

            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Clearing first also detaches mAdView itself if an earlier load added it,
                    // since addView rejects a view that already has a parent.
                    if (adViewLayout.getChildCount() > 0) {
                        adViewLayout.removeAllViews();
                    }

                    adViewLayout.addView(mAdView);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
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

    /**
     * Both values are written by WebActivity; the card is shown only when neither read returns
     * null, and otherwise it is hidden.
     */
    private void setupLastLinkLayoutView() {
        // extract last accessed link info from storage
        String lastLinkTitle  = storage.getStringProperty(LAST_LINK_TITLE);
        // Declared final so the click listener below can capture it.
        final String lastUrl  = storage.getStringProperty(LAST_LINK_URL);

        if (lastLinkTitle != null && lastUrl != null){
            // do this only if both title and url are stored
            lastLinkLayout.setVisibility(View.VISIBLE);
            lastLinkTitleTv.setText(lastLinkTitle);

            // set on click listener which opens WebActivity with last opened url
            showLastLinkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = WebActivity.getStartIntent(LinksActivity.this, lastUrl);
                    startActivity(intent);
                }
            });
        } else {
            // otherwise don't show last link layout
            lastLinkLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Pairs titles and urls by index; the count comes from the titles array, so the urls array
     * must have at least as many entries. With 3 titles, linkModels gets 3 entries built from
     * urls[0], urls[1] and urls[2].
     */
    private void loadLinkModels() {
        String[] stringTitle = getResources().getStringArray(R.array.link_titles_array);
        String[] stringUrls = getResources().getStringArray(R.array.link_urls_array);
        linkModels = new LinkModel[stringTitle.length];
        for (int i = 0; i < linkModels.length; i++) {
            LinkModel linkModel = new LinkModel(stringTitle[i], stringUrls[i]);
            linkModels[i] = linkModel;
        }
    }

    /**
     * Lays out rows in a vertical linear list; each row's click, handled by its LinkViewModel,
     * opens WebActivity for that row's url.
     */
    private void setupRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.links_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        LinksAdapter adapter = new LinksAdapter(this, linkModels);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Maps the stored theme number to one of twelve styles; a number that matches no case applies
     * no style, and the activity keeps the theme it already had.
     */
    private void setCustomTheme(int themeNum) {
        switch (themeNum){
            case RecContract.Themes.INDIGO_PINK:
                setTheme(R.style.IndigoPink);
                break;
            case RecContract.Themes.PURPLE_TEAL:
                setTheme(R.style.PurpleTeal);
                break;
            case RecContract.Themes.DEEP_ORANGE_GREEN:
                setTheme(R.style.DeepOrangeGreen);
                break;
            case RecContract.Themes.PURPLE_PINK:
                setTheme(R.style.PurplePink);
                break;
            case RecContract.Themes.PINK_GREEN:
                setTheme(R.style.PinkGreen);
                break;
            case RecContract.Themes.PURPLE_CYAN:
                setTheme(R.style.PurpleCyan);
                break;
            case RecContract.Themes.RED_TEAL:
                setTheme(R.style.RedTeal);
                break;
            case RecContract.Themes.BLUE_YELLOW:
                setTheme(R.style.BlueYellow);
                break;
            case RecContract.Themes.AMBER_PURPLE:
                setTheme(R.style.AmberPurple);
                break;
            case RecContract.Themes.TEAL_RED:
                setTheme(R.style.TealRed);
                break;
            case RecContract.Themes.ORANGE_BLUE:
                setTheme(R.style.OrangeBlue);
                break;
            case RecContract.Themes.VIOLET_GREEN:
                setTheme(R.style.VioletGreen);
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rereads storage when returning from WebActivity, so the last-link card shows the page
        // that was just loaded there.
        setupLastLinkLayoutView();
    }

    @Override
    protected void onPause() {
        // mAdView is null when no ad was set up; it is paused before the superclass call here, and
        // destroyed before it in onDestroy.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
