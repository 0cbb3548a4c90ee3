package com.gmail.bigmeapps.feedinganddiapers;

/**
 * Data binding variable ids.
 */
public class BR {
    public static final int _all = 0;

    /**
     * Ids count up from _all = 0, so linkViewModel is 1.
     */
    public static final int linkViewModel = BR._all + 1;
}
