package com.gmail.bigmeapps.feedinganddiapers.linksactivitypackage;

/**
 * Title and URL of one useful link.
 */
public class LinkModel {
    public String title;
    public String url;

    public LinkModel(String title, String url) {
        this.title = title;
        this.url = url;
    }
}
