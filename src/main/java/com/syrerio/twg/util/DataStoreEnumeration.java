package com.syrerio.twg.util;

/**
 * The <CODE>DataStoreEnumeration</CODE> interface is called by
 * DataStore.enumerate() once for each record, in key order.
 */
public interface DataStoreEnumeration {

    /**
     * One record of the DataStore.
     *
     * @param key the record identifier.
     * @param data the record's data.
     * @param length the number of bytes of data.
     */
    public void element(long key, byte[] data, int length);
}
