/*
 * Walks the links screen from list to page and back in one test. The listed titles come from the
 * link_titles_array resource, and a tapped row starts WebActivity with the URL at the same index
 * in link_urls_array. Once the page reports full progress and the list screen comes back to the
 * front, a last-link bar shows the page's title and opens the same URL again.
 */
package com.gmail.bigmeapps.feedinganddiapers.linksactivitypackage;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.gmail.bigmeapps.feedinganddiapers.AppTestBase;
import com.gmail.bigmeapps.feedinganddiapers.MainActivity;
import com.gmail.bigmeapps.feedinganddiapers.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LinksTest extends AppTestBase {

    @Test
    public void linksListOpensATappedLinkAndThenOffersItAsTheLastLink() {
        // The first launch stores the theme the links screens use; the app's menu hides their
        // item, so the list is started as MainActivity starts it
        MainActivity main = launch();
        ActivityController<LinksActivity> controller =
                Robolectric.buildActivity(LinksActivity.class, new Intent(main, LinksActivity.class)).setup();
        LinksActivity links = controller.get();
        settle();
        String[] titles = links.getResources().getStringArray(R.array.link_titles_array);
        String[] urls = links.getResources().getStringArray(R.array.link_urls_array);
        // Before any page has been opened, the last-link bar is hidden.
        assertEquals(View.GONE, links.findViewById(R.id.last_link_layout).getVisibility());

        RecyclerView list = layOut(links.findViewById(R.id.links_recycler_view));
        assertEquals(Arrays.asList(titles), texts(list, R.id.link_title));

        // The second row is tapped, so the test can check that the URL at the same index is the
        // one sent.
        list.getChildAt(1).performClick();
        Intent open = shadowOf(links).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(urls[1], open.getStringExtra(WebActivity.EXTRA_URL));

        // The list is paused and stopped while the page is open, as it would be behind another
        // screen.
        controller.pause().stop();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        WebView webView = web.findViewById(R.id.web_view);
        assertEquals(urls[1], shadowOf(webView).getLastLoadedUrl());
        // The page reports that it has loaded
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        web.finish();

        // Bringing the list back to the front is what makes it show the last link.
        controller.restart().start().resume();
        settle();
        assertEquals(View.VISIBLE, links.findViewById(R.id.last_link_layout).getVisibility());
        // The expected title is the one the web view reports, not the one from the titles
        // resource.
        assertEquals(webView.getTitle(), text(links, R.id.link_title_tv));
        links.findViewById(R.id.show_last_link_button).performClick();
        assertEquals(urls[1], shadowOf(links).getNextStartedActivity().getStringExtra(WebActivity.EXTRA_URL));
    }
}
