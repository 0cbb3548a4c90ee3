package com.gmail.bigmeapps.feedinganddiapers.interfaces;

import com.gmail.bigmeapps.feedinganddiapers.data.Record;

/**
 * Callback for a deletion; it receives the deleted Record instance.
 */
public interface RecordDeleted {
    // callback invoked when a record has been deleted
    void onRecordDeleted(Record record);
}
