/*
 * Checks menu actions: sharing the app from MainActivity, feedback when no mail app exists, and
 * WebActivity, which loads a page, hands it to a browser or a share target, and shows an offline
 * screen until a network returns. startWeb launches MainActivity first and then builds WebActivity
 * from the intent of its getStartIntent, letting pending work run before the tests inspect it.
 */
package com.gmail.bigmeapps.feedinganddiapers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.gmail.bigmeapps.feedinganddiapers.linksactivitypackage.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends AppTestBase {

    private static final String PAGE = "https://example.org/feeding";

    @Test
    public void shareCarriesTheStoreLinkOfThePackage() {
        MainActivity activity = launchWithBaby("Anna");
        shadowOf(activity).clickMenuItem(R.id.action_app_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the store details link built from the running package's name.
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void feedbackWithoutAMailAppShowsNoMailClients() {
        MainActivity activity = launchWithBaby("Anna");
        // With activity checks on, starting an intent that nothing resolves throws
        // ActivityNotFoundException as on a device, and the test expects the no-mail toast with
        // nothing started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.action_feedback);
        settle();
        assertEquals(activity.getString(R.string.no_mail_clients), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void webPageLoadsItsUrlAndOffersBrowserAndShare() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE));
        // A browser entry is registered for ACTION_VIEW on PAGE so the browser action has a target
        // that resolves.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, browser);
        WebActivity web = startWeb();
        assertEquals(PAGE, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

        shadowOf(web).clickMenuItem(R.id.action_browser);
        Intent started = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(PAGE, started.getDataString());

        shadowOf(web).clickMenuItem(R.id.action_share);
        started = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals(PAGE, started.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void webPageOfflineShowsTheOfflineScreenUntilTryAgainFindsANetwork() {
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back before try again.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the page count as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        WebActivity web = startWeb();
        WebView webView = web.findViewById(R.id.web_view);
        assertEquals(View.VISIBLE, web.findViewById(R.id.layout_offline).getVisibility());
        // While offline nothing is loaded into the WebView.
        assertNull(shadowOf(webView).getLastLoadedUrl());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        web.findViewById(R.id.button_try_again).performClick();
        // With the network back, one tap hides the offline layout and loads PAGE.
        assertEquals(View.GONE, web.findViewById(R.id.layout_offline).getVisibility());
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
    }

    /** The page is reached from the app, which has stored its theme by then. */
    private static WebActivity startWeb() {
        launch();
        Intent intent = WebActivity.getStartIntent(RuntimeEnvironment.getApplication(), PAGE);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        settle();
        return web;
    }
}
