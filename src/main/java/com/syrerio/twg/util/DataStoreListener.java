package com.syrerio.twg.util;

import java.io.File;

/**
 * The <CODE>DataStoreListener</CODE> interface is told about the changes
 * made to DataStore files (see DataStore.addDataStoreListener and
 * DataStore.addGlobalDataStoreListener).
 */
public interface DataStoreListener {

    /**
     * The DataStore file was created (also after removeAll()).
     */
    public void dataStoreFileCreated(DataStore ds);

    /**
     * The DataStore file was deleted (also before removeAll() empties it).
     */
    public void dataStoreFileDeleted(File file);

    /**
     * A record was added: its key and data (buf[off] .. buf[off + len - 1]).
     */
    public void dataStoreRecordAdded(DataStore ds, long id, byte[] buf, int off, int len);

    /**
     * A record was updated: its key and new data (buf[off] .. buf[off + len - 1]).
     */
    public void dataStoreRecordUpdated(DataStore ds, long id, byte[] buf, int off, int len);

    /**
     * A record was deleted.
     */
    public void dataStoreRecordDeleted(DataStore ds, long id);
}
