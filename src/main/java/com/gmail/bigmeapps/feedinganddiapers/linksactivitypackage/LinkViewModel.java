/*
 * Wraps one LinkModel for data binding: the layout reads the title and url through the getters,
 * and a click starts WebActivity for that url using the context given at construction.
 */
package com.gmail.bigmeapps.feedinganddiapers.linksactivitypackage;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public class LinkViewModel {
    private LinkModel linkModel;
    private Context context;

    public LinkViewModel (Context context, LinkModel linkModel) {
        this.context = context;
        this.linkModel = linkModel;
    }

    public String getTitle() {
        return linkModel.title;
    }

    public String getUrl() {
        return linkModel.url;
    }

    public void onLinkClick(View view) {
        Intent intent = WebActivity.getStartIntent(context, getUrl());
        context.startActivity(intent);
    }
}
