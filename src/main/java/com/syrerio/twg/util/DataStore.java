package com.syrerio.twg.util;

import com.syrerio.twg.libs.IntValueSet;
import com.syrerio.twg.libs.LongSortSet;
import com.syrerio.twg.libs.LongValueSet;
import com.syrerio.twg.libs.Vect;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Random;

/**
 * The <CODE>DataStore</CODE> class implements file based storage based on
 * records where each record must have a unique identifier and has opaque data
 * stored with it.
 */
public class DataStore {

    /**
     * Constant long used to tag key records as "Key Free".
     */
    private final static long KEY_FREE = 0;

    /**
     * The constant eye catcher for the file.  The eye catcher is intended to
     * allow for quickly distinguishing a DataStore from any other file type.
     */
    private static final int EYE_CATCHER = 0x4E44583A;

    /**
     * The number of bytes needed to pad after the static header to round up to
     * an 8 byte boundary.
     */
    private static final byte PAD[] = {0, 0, 0, 0};

    /**
     * The static signature that identifies the basic structure of a DataStore
     * file.
     * This signature appears in the first word of the static file header.
     */
    private static final int SIGNATURE = 0x5457473A;

    /**
     * The default signature that identifies a user's DataStore file.
     * This is saved in the second word of the static header and should be
     * overridden by users in a similar fashion to serialVersionUID.
     */
    private static final int USER_SIGNATURE = 0x5553523A;

    /**
     * The default order of the DataStore file indicating the number of
     * records that are reserved per index block.
     */
    private static final int ORDER = 64;

    /**
     * Constant integer used to represent the size of a java integer in bytes.
     */
    private static final int SIZEOF_INT = 4;

    /**
     * Constant integer used to represent the size of a java long in bytes.
     */
    private static final int SIZEOF_LONG = 8;

    /**
     * The random number generator used to uniquely identify this file instance.
     */
    private static Random random = new Random(System.currentTimeMillis());

    /**
     * Flag indicating whether the existing file has just been created.
     */
    private transient boolean created = false;

    /**
     * The file referenced by this DataStore instance.
     */
    private transient File file = null;

    /**
     * The first file offset for the first index block in the DataStore file.
     */
    private transient long firstOffset = 0;

    /**
     * The random access file handle used to access the DataStore file.
     */
    private transient RandomAccessFile handle = null;

    /**
     * The file descriptor associated with the file handle used to flush
     * changes to the DataStore file.
     */
    private transient FileDescriptor fd = null;

    /**
     * The random unique identifier of this file.
     */
    private transient int identifier = 0;

    /**
     * Lock object for largest.
     */
    private Object largest_sem = new Object();

    /**
     * The largest integer key contained in any index block.
     */
    private transient long largest = 0;

    /**
     * The order of the DataStore file indicating how many records are reserved
     * for each index block.
     */
    private transient int order = ORDER;

    /**
     * Flag indicating whether the DataStore file has been opened in read only
     * mode.
     */
    private transient boolean readOnly = false;

    /**
     * The signature contained within the DataStore file indicating the
     * structure of the file.
     */
    private transient int signature = SIGNATURE;

    /**
     * Compared with the second header word on open; a mismatch rejects the file.
     */
    private transient int userSignature = USER_SIGNATURE;

    /**
     * The running count of the use of this DataStore instance, i.e., the
     * number of outstanding open calls to this DataStore instance.
     */
    private transient int useCount = 0;

    /**
     * The buffer used to write the base header record in the DataStore file.
     * This is a fixed static size.
     */
    private byte[] basebuf = new byte[
    SIZEOF_INT +                             // DataStore signature
    SIZEOF_INT +                             // User signature
    SIZEOF_INT +                             // Random identifier
    SIZEOF_INT +                             // Order
    SIZEOF_LONG +                            // Largest integer identifier
    SIZEOF_LONG];                            // Offset of first index block

    /**
     * Vector of the index blocks in the DataStore file.
     */
    private Vect index_recs = new Vect();

    /**
     * The cached sorted set of identifiers of valid records in the DataStore
     * file.  This set is used to quickly locate records by their identifiers
     * as well as to enumerate the contents of the DataStore.
     */
    private LongSortSet rec_set = new LongSortSet();

    /**
     * The cached set of indexes of free record blocks for storing data within
     * the DataStore.  This set is used to allow for quick location of available
     * space within the DataStore file.
     */
    private IntValueSet free_block_set = new IntValueSet();

    /**
     * The cached set of indexes of free record slots for storing data within
     * the DataStore.  This set is used to allow for quick location of available
     * record slots within the DataStore file.
     */
    private IntValueSet free_index_set = new IntValueSet();

    /**
     * The flag indicating whether data is flushed to disk after every write.
     */
    private transient boolean flush = true;

    /**
     * Per-instance listeners; null when there are none.
     */
    private Vect ds_listeners = null;

    /**
     * Listeners shared by every instance, guarded by the list's own monitor.
     */
    private static Vect global_ds_listeners = new Vect();

    /**
     * Create an instance of a DataStore class encapsulated around the specified
     * file name.  The DataStore is not opened; open() must be called before use.
     *
     * @param fileName the name of the file accessed by the DataStore instance.
     *
     * @throws DataStoreException if the DataStore could not be created.
     */
    public DataStore(String fileName) throws DataStoreException {
        this(fileName, USER_SIGNATURE, false, false, ORDER);
    }

    /**
     * Create an instance of a DataStore class encapsulated around the specified
     * file name.
     * If open is specified, the DataStore is immediately opened unless the file
     * is already opened.
     *
     * @param fileName the name of the file accessed by the DataStore instance.
     * @param open specified the DataStore should be opened immediately.
     *
     * @exception DataStoreException if the DataStore could not be opened.
     */
    public DataStore(String fileName, boolean open) throws DataStoreException {
        this(fileName, USER_SIGNATURE, open, false, ORDER);
    }

    /**
     * Create an instance of a DataStore class encapsulated around the specified
     * file name.
     * If open is specified, the DataStore is immediately opened unless the file
     * is already opened.
     *
     * @param fileName the name of the file accessed by the DataStore instance.
     * @param userSignature the user defined signature of the DataStore file.
     * @param readOnly the flag indicating the DataStore is for read only
     * purposes.
     * @param open specified the DataStore should be opened immediately.
     *
     * @exception DataStoreException if the DataStore could not be opened.
     */
    public DataStore(String fileName, int userSignature,
    boolean open, boolean readOnly) throws DataStoreException {
        this(fileName, userSignature, open, readOnly, ORDER);
    }

    /**
     * Create an instance of a DataStore class encapsulated around the specified
     * file name.
     * If open is specified, the DataStore is immediately opened unless the file
     * is already opened.
     *
     * @param fileName the name of the file accessed by the DataStore instance.
     * @param userSignature the user defined signature of the DataStore file.
     * @param readOnly the flag indicating the DataStore is for read only
     * purposes.
     * @param open specified the DataStore should be opened immediately.
     * @param order the number of data blocks that are reserved in each index
     * block at the time the index file is written.
     *
     * @exception DataStoreException if the DataStore could not be opened.
     */
    public DataStore(String fileName, int userSignature, boolean open,
    boolean readOnly, int order) throws DataStoreException {

        this.userSignature = userSignature;
        this.readOnly = readOnly;
        this.order = order;
        // Read-only stores default to not syncing, since they write nothing.
        this.flush = !readOnly;

        // Only the path is recorded here; the file is not touched until open().
        file = new File(fileName);
        if (open)
            open();
    }

    /**
     * Opens the DataStore file, creating it if it does not exist.  If the
     * DataStore is already open, only the use count is incremented.
     */
    public synchronized void open() throws DataStoreException {
        boolean deleteFile = false;
        // Opens are reference counted. A nested open shares the existing handle and caches and
        // does not reread the header.
        if (useCount > 0) {
            useCount++;
            return;
        }
        synchronized (largest_sem) {
            // Cleared first so a failed open does not leave the previous file's key counter
            // behind.
            largest = 0;
        }
        String mode = readOnly?"r":"rw";
        try {
            if (file.exists()) {
                if (!file.isFile())
                    throw new DataStoreInvalidParameterException("directory \"" +
                                                                 file.getAbsolutePath() + "\"");
                handle = new RandomAccessFile(file, mode);
                fd = handle.getFD();
                useCount = 1;
                handle.read(basebuf, 0, basebuf.length);
                // Both the structure signature and the caller's user signature must match, or the
                // file is rejected.
                if (readInt(basebuf, 0) != SIGNATURE ||
                readInt(basebuf, SIZEOF_INT) != userSignature) {
                    // State is reset before throwing so a later open() starts from a closed
                    // instance.
                    fd = null;
                    handle.close();
                    handle = null;
                    useCount = 0;
                    throw new DataStoreInvalidSignatureException("file \"" +
                                                                 file.getAbsolutePath() +
                                                                 "\"");
                }
                int index = SIZEOF_INT + SIZEOF_INT;
                identifier = readInt(basebuf, index);
                // The order stored in the file replaces the constructor's order, because block and
                // entry sizes on disk depend on it.
                order = readInt(basebuf, index + SIZEOF_INT);
                synchronized (largest_sem) {
                    largest = readLong(basebuf, index + SIZEOF_INT + SIZEOF_INT);
                }
                firstOffset = readLong(basebuf, index + SIZEOF_INT + SIZEOF_INT +
                SIZEOF_LONG);
                // A firstOffset of 0 means the file has no index chain, so nothing is loaded.
                if (firstOffset != 0)
                    loadIndexRecords();
            } else {
                // A read-only store cannot create its file, so a missing file is an error.
                if (readOnly)
                    throw new DataStoreIOException("DataStore file " +
                                                   file.getAbsolutePath() +
                                                   " doesn't exist");
                created = true;
                handle = new RandomAccessFile(file, mode);
                fd = handle.getFD();
                useCount = 1;
                identifier = random.nextInt();
                try {
                    // A provisional header is written first so the file pointer ends just past it,
                    // at 32. That position becomes the first index block's offset, and the header
                    // is written again once firstOffset is known.
                    writeBase();
                    firstOffset = handle.getFilePointer();
                    addNewIndexBlock();
                    writeBase();
                    if (anyListener())
                        notifyFileCreated();
                } catch (IOException exception) {
                    // Only a failure while creating the file marks it for deletion, so an existing
                    // file is never removed by a failed open.
                    deleteFile = true;
                    throw exception;
                }
            }
        } catch (IOException exception) {
            fd = null;
            useCount = 0;
            if (handle != null)
                try {
                    handle.close();
                    handle = null;
                    if (deleteFile)
                        file.delete();
                } catch (IOException ex) {
                }
            throw new DataStoreIOException(exception);
        } catch (SecurityException se) {
            throw new DataStoreIOException(se);
        } finally {
            // Runs on success and failure alike. After a failure fd is null, so it does nothing.
            flush();
        }
    }

    /**
     * Returns the name of the file associated with this DataStore instance.
     *
     * @return the file name associated with this DataStore instance.
     */
    public final String getFileName() {
        return file.getAbsolutePath();
    }

    /**
     * Returns the DataStore file's identifier, which is a unique key
     * identifying the file at the time it was written.  This
     * user may use this identifier to identify two DataStore instances using
     * the same physical file.
     *
     * @return the identifier associated with the open file.
     */
    public final int getIdentifier() {
        return identifier;
    }

    /**
     * Returns an indication whether this DataStore file was newly created.
     *
     * @return true if the file was newly created; false, otherwise.
     */
    public boolean isNew() {
        return created;
    }

    /**
     * Tests whether a key exists within the DataStore file opened by this
     * instance.
     *
     * @param key the record identifier.
     *
     * @return true if the record exists in the file; otherwise, false.
     *
     * @exception DataStoreException if the DataStore was not open.
     */
    public synchronized boolean exists(long key) throws DataStoreException {
        if (useCount > 0)
            return rec_set.Find(key) != -1;
        throw new DataStoreNotOpenException("file \"" + file.getAbsolutePath() +
                                            "\"");
    }

    /**
     * Adds a new record to the DataStore file opened by this instance.
     * The call returns a long integer which is the key identifying the
     * data added to the DataStore file.  The user must subsequently use this
     * long interger to access the record.
     *
     * @param data the user provided data to be added to the DataStore file.
     * @param length the length of the data to add to the DataStore file.
     *
     * @return the 8 byte key which is guaranteed to be unique within a
     * DataStore file.
     *
     * @exception DataStoreException if the add could not be performed.
     */
    public long add(byte[] data, int length) throws DataStoreException {
        return add(Long.MIN_VALUE, data, length);
    }

    /**
     * Adds a record with a specified key to the DataStore file opened by this
     * instance.
     * The call returns a long integer which is the key identifying the
     * data added to the DataStore file.  The user must subsequently use this
     * long interger to access the record.
     *
     * @param key the key for the DataStore record.
     * @param data the user provided data to be added to the DataStore file.
     * @param length the length of the data to add to the DataStore file.
     *
     * @return the 8 byte key which is guaranteed to be unique within a
     * DataStore file.
     *
     * @exception DataStoreException if the add could not be performed.
     */
    private synchronized long add(long key, byte[] data, int length)
    throws DataStoreException {
        if (useCount <= 0)
            throw new DataStoreNotOpenException("file \"" +
                                                file.getAbsolutePath() + "\"");
        if (readOnly)
            throw new DataStoreReadOnlyException("file \"" +
                                                 file.getAbsolutePath() + "\"");

        // Long.MIN_VALUE is the sentinel for "generate a key", so a caller-chosen key equal to it
        // is replaced by nextKey().
        if (key == Long.MIN_VALUE)
            key = nextKey();
        else {
            // The duplicate check comes before largest is raised, so a rejected key leaves the key
            // counter unchanged.
            if (rec_set.Find(key) != -1)
                throw new DataStoreDuplicateKeyException("key X'" + Long.toHexString(key) + "' in file \"" +
                                                         file.getAbsolutePath() + "\"");
            else
                synchronized (largest_sem) {
                    // Raising largest to a caller-chosen key keeps later generated keys above it,
                    // so nextKey() cannot produce a duplicate.
                    if (largest < key)
                        largest = key;
                }
        }

        try {
            writeRecordAndIndex(key, data, length);
            try {
                writeDirtyIndexRecords();
                if (anyListener())
                    notifyRecordAdded(key, data, 0, length);
            } catch (IOException iox) {
                throw new DataStoreIOException("Error writing updated index blocks in DataStore " +
                                               file.getAbsolutePath(), iox);
            }
        } finally {
            flush();
        }
        return key;
    }

    /**
     * Add an array of new records to the db. N.b. Only the first 'num' entries
     * from each array will be used.
     */
    public synchronized long[] addMultiple(int num, byte[][] data, int[] length) throws DataStoreException {
        long[] keys = new long[num];

        if (useCount <= 0)
            throw new DataStoreNotOpenException("file \"" +
                                                file.getAbsolutePath() + "\"");
        if (readOnly)
            throw new DataStoreReadOnlyException("file \"" +
                                                 file.getAbsolutePath() + "\"");

        try {
            // Keys come from nextKey() one after another, so a batch gets consecutive keys when no
            // other thread takes one in between.
            for (int i = 0; i < num; i++) {
                keys[i] = nextKey();
                writeRecordAndIndex(keys[i], data[i], length[i]);
            }
            try {
                writeDirtyIndexRecords();
                if (anyListener())
                    for (int i = 0; i < num; i++)
                        notifyRecordAdded(keys[i], data[i], 0, length[i]);
            } catch (IOException iox) {
                throw new DataStoreIOException("Error writing updated index blocks in DataStore " +
                                               file.getAbsolutePath(), iox);
            }
        } finally {
            flush();
        }
        return keys;
    }

    /**
     * This method will remove the old record and then add a new record.
     *
     * @param delkey - the key of the old record to delete
     * @param data  - the data of the new record to add
     * @param length - the length of the new record to add
     * @return the key of the new record
     * @throws DataStoreException
     */
    public synchronized long addAndRemove(long delkey, byte[] data, int length) throws DataStoreException {
        if (useCount <= 0)
            throw new DataStoreNotOpenException("file \"" +
                                                file.getAbsolutePath() + "\"");
        if (readOnly)
            throw new DataStoreReadOnlyException("file \"" +
                                                 file.getAbsolutePath() + "\"");

        // Insure the old record exists first
        int cur_entry_id = findEntryIDByKey(delkey);
        // The key is checked before any change, so a missing key leaves the file untouched.
        if (cur_entry_id < 0)
            throw new DataStoreKeyNotFoundException("key X'" + Long.toHexString(delkey) + "' in file \"" +
                                                    file.getAbsolutePath() + "\"");

        // get the new key
        long newkey = nextKey();

        // At this point, both the old record and the new key should be valid
        try {
            // Delete the old record
            IndexBlock blk = getIndexBlock(cur_entry_id);
            int ind = getIndexBlockIndex(cur_entry_id);
            // Here the old slot is freed before the new write, so the new record may reuse the old
            // record's space.
            blk.setBlockFree(ind);
            free_block_set.InsertValue(cur_entry_id);
            rec_set.RemoveValue(delkey);

            // Add the new record
            writeRecordAndIndex(newkey, data, length);

            try {
                writeDirtyIndexRecords();
                if (anyListener()) {
                    notifyRecordDeleted(delkey);
                    notifyRecordAdded(newkey, data, 0, length);
                }
            } catch (IOException iox) {
                throw new DataStoreIOException("Error writing updated index blocks in DataStore " +
                                               file.getAbsolutePath(), iox);
            }
        } finally {
            flush();
        }
        return newkey;
    }

    /**
     * Fails if any old key is missing.
     */
    public synchronized long[] addAndRemoveMultiple(int num, long[] delkeys, byte[][] data, int[] length)
    throws DataStoreException {
        return addAndRemoveMultipleInt(num, delkeys, data, length, true);
    }

    /**
     * Tolerates missing old keys and still adds their new records.
     */
    public synchronized long[] addAndRemoveMultiple2(int num, long[] delkeys, byte[][] data, int[] length)
    throws DataStoreException {
        return addAndRemoveMultipleInt(num, delkeys, data, length, false);
    }

    /**
     * This method will remove an array of old records and add an array of new records.
     * @param delkeys - the keys of the old records to delete
     * @param data  - the data of the new records to add
     * @param length - the length of the new records to add
     * @return the keys of the new records
     * @throws DataStoreException
     */
    private long[] addAndRemoveMultipleInt(int num, long[] delkeys, byte[][] data, int[] length, boolean err_on_bad_del)
    throws DataStoreException {
        long[] newkeys = new long[num];
        if (useCount <= 0)
            throw new DataStoreNotOpenException("file \"" +
                                                file.getAbsolutePath() + "\"");
        if (readOnly)
            throw new DataStoreReadOnlyException("file \"" +
                                                 file.getAbsolutePath() + "\"");

        // Insure the old records exist first
        int[] cur_entry_id = new int[num];
        for (int i = 0; i < num; i++) {
            cur_entry_id[i] = findEntryIDByKey(delkeys[i]);
            // With err_on_bad_del false, a missing old key is skipped and its new record is still
            // added; with true, the whole call fails before any change.
            if (cur_entry_id[i] < 0 && err_on_bad_del)
                throw new DataStoreKeyNotFoundException("key X'" + Long.toHexString(delkeys[i]) + "' in file \"" +
                                                        file.getAbsolutePath() + "\"");
        }

        // At this point, both the old records and the new keys should be valid
        try {
            for (int i = 0; i < num; i++) {
                newkeys[i] = nextKey();
                // Only records that were found are freed; a new record is written either way.
                if (cur_entry_id[i] >= 0) {
                    // Delete the old record
                    IndexBlock blk = getIndexBlock(cur_entry_id[i]);
                    int ind = getIndexBlockIndex(cur_entry_id[i]);
                    blk.setBlockFree(ind);
                    free_block_set.InsertValue(cur_entry_id[i]);
                    rec_set.RemoveValue(delkeys[i]);
                    // Add the new record
                    writeRecordAndIndex(newkeys[i], data[i], length[i]);
                } else
                    writeRecordAndIndex(newkeys[i], data[i], length[i]);
            }

            try {
                writeDirtyIndexRecords();
                if (anyListener()) {
                    for (int i = 0; i < num; i++) {
                        if (cur_entry_id[i] >= 0)
                            notifyRecordDeleted(delkeys[i]);
                        notifyRecordAdded(newkeys[i], data[i], 0, length[i]);
                    }
                }
            } catch (IOException iox) {
                throw new DataStoreIOException("Error writing updated index blocks in DataStore " +
                                               file.getAbsolutePath(), iox);
            }
        } finally {
            flush();
        }
        return newkeys;
    }

    /* note that this method does not write the dirty index blocks to disk */
    private int writeRecordAndIndex(long key, byte[] data, int length) throws DataStoreIOException {
        IndexBlock blk;
        int ind;
        // Reclaimed space is tried first. A slot qualifies only if its reserved size is at least
        // length, so a 100-byte record fits a 120-byte hole but not an 80-byte one.
        int entry_id = findFreeSpace(length);
        if (entry_id == -1) {
            long dataoff;
            try {
                dataoff = handle.length();
                handle.seek(dataoff);
                handle.write(data, 0, length);
            } catch (IOException iox) {
                throw new DataStoreIOException("Error appending new data to DataStore " +
                                               file.getAbsolutePath(), iox);
            }

            // Record data is appended before a slot is chosen. If no never-used slot remains, the
            // new index block lands after the data just written.
            entry_id = findFreeIndexEntry();
            if (entry_id == -1) {
                try {
                    addNewIndexBlock();
                } catch (IOException iox) {
                    throw new DataStoreIOException("Error appending new index to DataStore " +
                                                   file.getAbsolutePath(), iox);
                }
                // A fresh block adds order never-used entries to free_index_set, so this second
                // lookup finds one when order is positive.
                entry_id = findFreeIndexEntry();
            }
            blk = getIndexBlock(entry_id);
            ind = getIndexBlockIndex(entry_id);
            // Length and size both start at the data length. Size then fixes how much later
            // records may reuse in this slot.
            blk.writeIndexBlock(ind, key, dataoff, length, length);

            // Keep the cached sets in step with the block: the slot is no longer never-used, and
            // the key now maps to this block.
            free_index_set.RemoveValue(entry_id);
            rec_set.InsertValue(key, blk);
        } else {
            blk = getIndexBlock(entry_id);
            ind = getIndexBlockIndex(entry_id);

            try {
                handle.seek(blk.getOffset(ind));
                handle.write(data, 0, length);
            } catch (IOException iox) {
                throw new DataStoreIOException("Error writing data to free space in DataStore " +
                                               file.getAbsolutePath(), iox);
            }
            // A reused slot keeps its offset and reserved size; only key and length change. A
            // shorter record leaves the rest of the space reserved but unused.
            blk.writeKeyAndLength(ind, key, length);

            // The slot is no longer reclaimed space once a live key is written into it.
            free_block_set.RemoveValue(entry_id);
            rec_set.InsertValue(key, blk);
        }
        return entry_id;
    }

    /**
     * Add a new record to the db or update an existing one.
     */
    public synchronized void addUpdate(long key, byte[] data, int length) throws DataStoreException {
        if (useCount <= 0)
            throw new DataStoreNotOpenException("file \"" +
                                                file.getAbsolutePath() + "\"");
        if (readOnly)
            throw new DataStoreReadOnlyException("file \"" +
                                                 file.getAbsolutePath() + "\"");
        if (rec_set.Find(key) == -1) {
            add(key, data, length);
        } else
            update(key, data, length);
    }

    public synchronized void addUpdateMultiple(int num, long[] keys, byte[][] data, int[] length)
    throws DataStoreException {
        if (useCount <= 0)
            throw new DataStoreNotOpenException("file \"" +
                                                file.getAbsolutePath() + "\"");
        if (readOnly)
            throw new DataStoreReadOnlyException("file \"" +
                                                 file.getAbsolutePath() + "\"");
        // Records per entry whether it was added or replaced, so listeners get the matching event
        // after the index blocks are written.
        boolean[] added = new boolean[num];
        try {
            for (int i = 0; i < num; i++) {
                // New keys do not go through add(), so largest is raised here to keep generated
                // keys above them.
                if (rec_set.Find(keys[i]) == -1) {
                    synchronized (largest_sem) {
                        if (largest < keys[i])
                            largest = keys[i];
                    }
                    writeRecordAndIndex(keys[i], data[i], length[i]);
                    added[i] = true;
                } else {
                    // update
                    int cur_entry_id = findEntryIDByKey(keys[i]);
                    writeRecordAndIndex(keys[i], data[i], length[i]);
                    if (cur_entry_id >= 0) {
                        IndexBlock blk = getIndexBlock(cur_entry_id);
                        int ind = getIndexBlockIndex(cur_entry_id);
                        blk.setBlockFree(ind);
                        rec_set.RemoveValue(keys[i], blk);
                        free_block_set.InsertValue(cur_entry_id);
                    }
                    added[i] = false;
                }
            }
            try {
                writeDirtyIndexRecords();
                if (anyListener()) {
                    for (int i = 0; i < num; i++) {
                        if (added[i])
                            notifyRecordAdded(keys[i], data[i], 0, length[i]);
                        else
                            notifyRecordUpdated(keys[i], data[i], 0, length[i]);
                    }
                }
            } catch (IOException iox) {
                throw new DataStoreIOException("Error writing updated index blocks in DataStore " +
                                               file.getAbsolutePath(), iox);
            }
        } finally {
            flush();
        }
    }

    public synchronized int length(long key)
    throws DataStoreException {
        if (useCount <= 0)
            throw new DataStoreNotOpenException("file \"" +
                                                file.getAbsolutePath() + "\"");

        int cur_entry_id = findEntryIDByKey(key);
        if (cur_entry_id < 0)
            throw new DataStoreKeyNotFoundException("key X'" + Long.toHexString(key) + "' in file \"" +
                                                    file.getAbsolutePath() + "\"");

        IndexBlock blk = getIndexBlock(cur_entry_id);
        int ind = getIndexBlockIndex(cur_entry_id);
        return blk.getLength(ind);
    }

    /**
     * Reads the data from a random access file contained within the DataStore
     * file opened by this instance identified by the specified 8 byte key
     *
     * @param key the 8 byte key indicating the location within the file to read.
     * @param data the byte array into which the data read from the file is
     * stored.
     * @param length the number of bytes to read.
     *
     * @exception DataStoreException if the read could not be performed.
     */
    public synchronized void read(long key, byte[] data, int length)
    throws DataStoreException {
        int full_len;

        if (useCount <= 0)
            throw new DataStoreNotOpenException("file \"" +
                                                file.getAbsolutePath() + "\"");

        int cur_entry_id = findEntryIDByKey(key);
        if (cur_entry_id < 0)
            throw new DataStoreKeyNotFoundException("key X'" + Long.toHexString(key) + "' in file \"" +
                                                    file.getAbsolutePath() + "\"");

        IndexBlock blk = getIndexBlock(cur_entry_id);
        int ind = getIndexBlockIndex(cur_entry_id);
        full_len = blk.getLength(ind);
        long off = blk.getOffset(ind);
        int len = length;
        // At most the stored length is copied, even if the caller asks for more.
        if (len > full_len)
            len = full_len;

        try {
            handle.seek(off);
            int rd_len = handle.read(data, 0, len);
            if (rd_len == -1) {
                throw new DataStoreIOException("Read failed.  filename='" +
                                               file.getAbsolutePath() + "' offset=" + off +
                                               " length=" + data.length);
            }
            // A caller buffer shorter than the record gets its prefix filled, and then this
            // exception is thrown.
            if (length < full_len)
                throw new DataStoreMoreDataException(length + " of " + full_len + " byte(s) " +
                                                     "returned for key X'" + Long.toHexString(key) + "' in file \"" +
                                                     file.getAbsolutePath() + "\"");
        } catch (IOException iox) {
            throw new DataStoreIOException("Error reading data from offset=" + off +
                                           " in file " + file.getAbsolutePath(), iox);
        }
    }

    /**
     * Reads the data from a random access file contained within the DataStore
     * file opened by this instance identified by an array of 8 byte keys.
     *
     * @return the read data as a byte array.
     * @param  keys the 8 byte keys indicating the location(s) within the file to read.
     *
     * @exception DataStoreException if the read could not be performed.
     */
    public synchronized byte[][] read(long[] keys)
    throws DataStoreException {
        int full_len;

        if (useCount <= 0)
            throw new DataStoreNotOpenException("file \"" +
                                                file.getAbsolutePath() + "\"");
        byte[][] data = new byte[keys.length][];

        for (int i = 0; i < keys.length; i++) {

            int cur_entry_id = findEntryIDByKey(keys[i]);
            // A key that is not found leaves a null element in the result.
            if (cur_entry_id >= 0) {
                IndexBlock blk = getIndexBlock(cur_entry_id);
                int ind = getIndexBlockIndex(cur_entry_id);
                full_len = blk.getLength(ind);
                long off = blk.getOffset(ind);

                try {
                    handle.seek(off);
                    // Each record gets an array sized to its stored length.
                    data[i] = new byte[full_len];
                    int rd_len = handle.read(data[i], 0, full_len);
                    if (rd_len == -1) {
                        throw new DataStoreIOException("Read failed.  filename='" +
                                                       file.getAbsolutePath() + "' offset=" + off +
                                                       " length=" + data.length);
                    }
                } catch (IOException iox) {
                    throw new DataStoreIOException("Error reading data from offset=" + off +
                                                   " in file " + file.getAbsolutePath(), iox);
                }
            }
        }
        return data;
    }

    /**
     * Updates (over writes) a previously existing record in the DataStore file
     * identified by the specified 8 bytes key.
     *
     * @param key the 8 byte key identifying the record to update.
     * @param data the byte array containing the new data of the record.
     * @param length the number of bytes to write.
     *
     * @exception DataStoreException if the update could not be performed.
     */
    public synchronized void update(long key, byte[] data, int length)
    throws DataStoreException {
        if (useCount <= 0)
            throw new DataStoreNotOpenException("file \"" +
                                                file.getAbsolutePath() + "\"");
        if (readOnly)
            throw new DataStoreReadOnlyException("file \"" +
                                                 file.getAbsolutePath() + "\"");

        // Look up the old slot before writing. Once the new copy is written, the key sits in two
        // slots, and findKey would return whichever comes first in its block.
        int cur_entry_id = findEntryIDByKey(key);
        if (cur_entry_id < 0)
            throw new DataStoreKeyNotFoundException("key X'" + Long.toHexString(key) + "' in file \"" +
                                                    file.getAbsolutePath() + "\"");
        try {
            // The new copy is written before the old slot is freed, so findFreeSpace cannot pick
            // the slot that still holds the current data. If the write throws, the old slot is
            // left as it was.
            writeRecordAndIndex(key, data, length);
            if (cur_entry_id >= 0) {
                IndexBlock blk = getIndexBlock(cur_entry_id);
                int ind = getIndexBlockIndex(cur_entry_id);
                blk.setBlockFree(ind);
                rec_set.RemoveValue(key, blk);
                // The freed slot keeps its offset and size, so it joins free_block_set as reusable
                // space rather than free_index_set.
                free_block_set.InsertValue(cur_entry_id);
            }
            try {
                writeDirtyIndexRecords();
                if (anyListener())
                    notifyRecordUpdated(key, data, 0, length);
            } catch (IOException iox) {
                throw new DataStoreIOException("Error writing updated index blocks in DataStore " +
                                               file.getAbsolutePath(), iox);
            }
        } finally {
            flush();
        }
    }

    /**
     * Removes a previously existing record from the DataStore file opened by
     * this instance.
     *
     * @param key the 8 byte key identifying the record to remove.
     *
     * @exception DataStoreException if the remove could not be performed.
     */
    public synchronized void remove(long key)
    throws DataStoreException {
        if (useCount <= 0)
            throw new DataStoreNotOpenException("file \"" +
                                                file.getAbsolutePath() + "\"");
        if (readOnly)
            throw new DataStoreReadOnlyException("file \"" +
                                                 file.getAbsolutePath() + "\"");

        int cur_entry_id = findEntryIDByKey(key);
        if (cur_entry_id < 0)
            throw new DataStoreKeyNotFoundException("key X'" + Long.toHexString(key) + "' in file \"" +
                                                    file.getAbsolutePath() + "\"");

        try {
            IndexBlock blk = getIndexBlock(cur_entry_id);
            int ind = getIndexBlockIndex(cur_entry_id);
            blk.setBlockFree(ind);
            free_block_set.InsertValue(cur_entry_id);
            rec_set.RemoveValue(key);

            try {
                writeDirtyIndexRecords();
                if (anyListener())
                    notifyRecordDeleted(key);
            } catch (IOException iox) {
                throw new DataStoreIOException("Error writing updated index blocks in DataStore " +
                                               file.getAbsolutePath(), iox);
            }
        } finally {
            flush();
        }
    }

    /**
     * Removes an array of previously existing records from the DataStore file opened by
     * this instance.
     *
     * @param keys the 8 byte keys identifying the records to remove.
     *
     * @exception DataStoreException if the removes could not be performed.
     */
    public synchronized void remove(long[] keys)
    throws DataStoreException {
        if (useCount <= 0)
            throw new DataStoreNotOpenException("file \"" +
                                                file.getAbsolutePath() + "\"");
        if (readOnly)
            throw new DataStoreReadOnlyException("file \"" +
                                                 file.getAbsolutePath() + "\"");

        try {
            for (int i = 0; i < keys.length; i++) {
                int cur_entry_id = findEntryIDByKey(keys[i]);
                if (cur_entry_id >= 0) {
                    IndexBlock blk = getIndexBlock(cur_entry_id);
                    int ind = getIndexBlockIndex(cur_entry_id);
                    blk.setBlockFree(ind);
                    free_block_set.InsertValue(cur_entry_id);
                    rec_set.RemoveValue(keys[i]);
                }
            }

            try {
                writeDirtyIndexRecords();
                if (anyListener())
                    for (int i = 0; i < keys.length; i++)
                        notifyRecordDeleted(keys[i]);
            } catch (IOException iox) {
                throw new DataStoreIOException("Error writing updated index blocks in DataStore " +
                                               file.getAbsolutePath(), iox);
            }
        } finally {
            flush();
        }
    }

    /**
     * Removes all records from the DataStore file leaving the DataStore file
     * empty and free to accept new records.
     *
     * @exception DataStoreException if the DataStore is closed.
     */
    public synchronized void removeAll() throws DataStoreException {
        if (readOnly)
            throw new DataStoreReadOnlyException("file \"" +
                                                 file.getAbsolutePath() + "\"");

        try {
            // Listeners are told of the deletion even when the store is not open; the file itself
            // is only reset while open.
            if (anyListener())
                notifyFileDeleted();
            if (useCount > 0) {
                // The file is truncated and rebuilt like a new file: header, one empty index
                // block, header again.
                handle.setLength(0);
                // fd is refetched from the same handle after truncation, before the rebuilt file
                // is synced.
                fd = handle.getFD();
                writeBase();
                firstOffset = handle.getFilePointer();
                addNewIndexBlock();
                writeBase();
                // Reloading clears the cached sets and sets largest to 0, since the fresh block
                // holds no keys.
                loadIndexRecords();
                if (anyListener())
                    notifyFileCreated();
            }
        } catch (IOException exception) {
            throw new DataStoreIOException(exception);
        } finally {
            flush();
        }
    }

    /**
     * This method returns a LongValueSet of all valid keys in the data store file.
     * Keys whose index entry cannot be found are left out.
     * @return LongValueSet of all valid keys in the data store file
     */
    public synchronized LongValueSet getKeySet() {
        // Returns an empty set rather than null when rec_set has no values.
        LongValueSet keySet = null;
        long[] keys = rec_set.GetValues();
        if (keys != null) {
            keySet = new LongValueSet(keys.length);
            for (int i = 0; i < keys.length; i++) {
                try {
                    int entry_id = findEntryIDByKey(keys[i]);
                    if (entry_id >= 0)
                        keySet.InsertValue(keys[i]);
                } catch (Exception e) {
                }
            }
        } else
            keySet = new LongValueSet(0);
        return keySet;
    }

    /**
     * Enumerates all the elements in the DataStore file calling the enumerator
     * method with the key and object contained by that record.  This method is
     * synchronized, which means that elements of the DataStore cannot be
     * accessed during the enumeration.
     *
     * @param enumerator the enumerator used to enumerate all the elements in
     * the DataStore file.
     *
     * @exception DataStoreException if the DataStore could not be enumerated.
     */
    public synchronized void enumerate(DataStoreEnumeration enumerator)
    throws DataStoreException {
        IndexBlock blk;
        byte buf[];
        int rdlen;
        int ind;

        long[] keys = rec_set.GetValues();
        // Keys are taken from a snapshot of rec_set made before the loop, and keys without an
        // index entry are skipped.
        try {
            for (int i = 0; i < keys.length; i++) {
                int entry_id = findEntryIDByKey(keys[i]);
                if (entry_id >= 0) {
                    blk = getIndexBlock(entry_id);
                    ind = getIndexBlockIndex(entry_id);
                    buf = new byte[blk.getLength(ind)];
                    handle.seek(blk.getOffset(ind));
                    rdlen = handle.read(buf, 0, buf.length);
                    // A short read is an error, so the enumerator always receives the full record.
                    if (rdlen < buf.length)
                        throw new DataStoreIOException("Read failed.  filename='" +
                                                       file.getAbsolutePath() + "' offset=" +
                                                       blk.getOffset(ind) + " length=" + buf.length);

                    enumerator.element(keys[i], buf, buf.length);
                }
            }
        } catch (IOException iox) {
            throw new DataStoreIOException("Error reading data during enumerate in DataStore",
            iox);
        }
    }

    /**
     * Closes the DataStore file.
     *
     * @exception DataStoreException if the DataStore could not be closed.
     */
    public synchronized void close() throws DataStoreException {
        if (useCount <= 0)
            throw new DataStoreNotOpenException("file \"" +
                                                file.getAbsolutePath() + "\"");
        try {
            useCount--;
            // Resources are released only when the last open is matched. The caches are cleared so
            // a later open reloads from disk.
            if (useCount == 0) {
                flush();
                fd = null;
                handle.close();
                handle = null;
                index_recs.setSize(0);
                rec_set.reset();
                free_block_set.reset();
                free_index_set.reset();
            }
        } catch (IOException exception) {
            throw new DataStoreIOException(exception);
        }
    }

    /**
     * Deletes the contents of the DataStore on the disk physically.
     *
     * @exception DataStoreException if the DataStore could not be conditionally
     * deleted.
     */
    public synchronized void delete() throws DataStoreException {
        if (readOnly)
            throw new DataStoreReadOnlyException("file \"" +
                                                 file.getAbsolutePath() + "\"");
        // Only a closed store may be deleted.
        if (useCount > 0)
            throw new DataStoreException("unable to delete file \"" +
                                         file.getAbsolutePath() + "\"");
        try {
            file.delete();
            if (anyListener())
                notifyFileDeleted();
        } catch (SecurityException se) {
            throw new DataStoreIOException(se);
        }
    }

    /**
     * Sets whether flush() is called after every write on the file
     * associated with the DataStore.
     *
     * @param enabled the flag indicating whether flush() is called after
     * every write to the file associated with the DataStore.
     *
     * @exception DataStoreIOException if the DataStore could not be synced.
     */
    public synchronized void setWriteFlush(boolean enabled)
    throws DataStoreIOException {
        flush = enabled;

        // Enabling syncs anything already written at once, if the file exists.
        if (enabled) {
            try {
                if (file != null && file.isFile())
                    flush();
            } catch (SecurityException se) {
                throw new DataStoreIOException(se);
            }
        }
    }

    public long nextKey() {
        synchronized (largest_sem) {
            // Pre-increment: with largest at 41 this returns 42 and leaves largest at 42.
            return ++largest;
        }
    }

    /**
     * The next generated key will be this value plus one.
     */
    public synchronized long highestKey() {
        synchronized (largest_sem) {
            return largest;
        }
    }

    /**
     * Writes the base header record at the start of the DataStore file
     * opened by this instance.
     *
     * @exception IOException if the write could not be performed.
     */
    private synchronized void writeBase() throws IOException {
        // Header layout, big-endian: signature, user signature, identifier, order (4 bytes each),
        // then largest and firstOffset (8 bytes each), 32 bytes in all. The field order must match
        // the reads in open().
        handle.seek(0);
        int curoff = 0;
        curoff = writeInt(basebuf, curoff, signature);
        curoff = writeInt(basebuf, curoff, userSignature);
        curoff = writeInt(basebuf, curoff, identifier);
        curoff = writeInt(basebuf, curoff, order);
        synchronized (largest_sem) {
            curoff = writeLong(basebuf, curoff, largest);
        }
        curoff = writeLong(basebuf, curoff, firstOffset);
        handle.write(basebuf, 0, basebuf.length);
    }

    /**
     * Big-endian: bytes 01 02 03 04 read as 0x01020304. Masking with 0xff stops sign extension, so
     * byte 0x80 contributes 128, not -128.
     */
    private static final int readInt(byte[] buf, int off) {
        return (((0xff & buf[off]) << 24) |
        ((0xff & buf[off + 1]) << 16) |
        ((0xff & buf[off + 2]) << 8) | (0xff & buf[off + 3]));
    }

    /**
     * Returns the offset just past the written value so calls can be chained when building a
     * buffer.
     */
    private static final int writeInt(byte[] buf, int off, int val) {
        buf[off] =     (byte)(val >> 24);
        buf[off + 1] = (byte)(val >> 16);
        buf[off + 2] = (byte)(val >> 8);
        buf[off + 3] = (byte)val;
        return (off + SIZEOF_INT);
    }

    private static final long readLong(byte[] buf, int off) {
        // 0xffL makes each term a long. With an int mask, a shift of 56 would be taken modulo 32
        // and land the byte in the wrong place.
        return (((0xffL & buf[off]) << 56) |
        ((0xffL & buf[off + 1]) << 48) |
        ((0xffL & buf[off + 2]) << 40) |
        ((0xffL & buf[off + 3]) << 32) |
        ((0xffL & buf[off + 4]) << 24) |
        ((0xffL & buf[off + 5]) << 16) |
        ((0xffL & buf[off + 6]) << 8) |
        ((0xffL & buf[off + 7])));
    }

    private static final int writeLong(byte[] buf, int off, long val) {
        buf[off] =     (byte)(val >> 56);
        buf[off + 1] = (byte)(val >> 48);
        buf[off + 2] = (byte)(val >> 40);
        buf[off + 3] = (byte)(val >> 32);
        buf[off + 4] = (byte)(val >> 24);
        buf[off + 5] = (byte)(val >> 16);
        buf[off + 6] = (byte)(val >> 8);
        buf[off + 7] = (byte)val;
        return (off + SIZEOF_LONG);
    }

    private void flush() throws DataStoreIOException {
        if (flush) {
            try {
                // fd.sync forces buffered writes to the storage device; fd is null while the store
                // is closed.
                if (fd != null)
                    fd.sync();
            } catch (IOException iox) {
                throw new DataStoreIOException("Error during flush()", iox);
            }
        }
    }

    /**
     * The <CODE>DataStore.IndexBlock</CODE> class implements the index block
     * contained within the DataStore file of indexes into the record areas.
     */
    private static class IndexBlock {

        /**
         * Constant integer used to represent the offset for the first index
         * record in the index block.
         */
        private static final int DATA_OFF = SIZEOF_LONG + SIZEOF_INT;

        /**
         * Constant integer used to represent the length of an index record.
         */
        private static final int INDEX_REC_LEN = SIZEOF_LONG + SIZEOF_LONG +
        SIZEOF_INT + SIZEOF_INT;

        /**
         * Constant integer used to represent the offset within an index record
         * of the user's 8 byte key.
         */
        private static final int OFF_KEY = 0;

        /**
         * Constant integer used to represent the offset within an index record
         * of the long offset into the DataStore file of the record location.
         */
        private static final int OFF_OFFSET = SIZEOF_LONG;

        /**
         * Constant integer used to represent the offset within an index record
         * of the int length of the record.
         */
        private static final int OFF_LENGTH = SIZEOF_LONG + SIZEOF_LONG;

        /**
         * Constant integer used to represent the offset within an index record
         * of the int size of the space reserved for the record.
         */
        private static final int OFF_SIZE = SIZEOF_LONG + SIZEOF_LONG +
        SIZEOF_INT;

        /**
         * The byte buffer containing the index block.
         */
        private byte[] block;

        /**
         * Flag indicating whether the byte buffer has been modified.
         */
        private boolean is_dirty;

        /**
         * The offset of this index block within the DataStore file.
         */
        private long our_offset;

        /**
         * Position of this block in index_recs, used to turn a slot back into an entry id.
         */
        private int our_index;

        /**
         * Creates an instance of the <CODE>IndexBlock</CODE> with the
         * specified initial contents, of the specified length, and file location
         * offset.
         *
         * @param buf the byte buffer containing to contents of the index block.
         * @param off the offset into the buffer of the index block.
         * @param len the length of the index block.
         * @param blk_offset the offset of the index block within the file.
         */
        protected IndexBlock(byte[] buf, int off, int len, long blk_offset) {
            // The contents are copied because loadIndexRecords reads every block into the same
            // reused buffer.
            block = new byte[len];
            System.arraycopy(buf, off, block, 0, len);
            our_offset = blk_offset;
            is_dirty = false;
        }

        /**
         * Creates an instance of the <CODE>IndexBlock</CODE> with space for
         * the specified number of index entries, the next offset, and the
         * location offset within the file.
         *
         * @param order the number of index entries in the index block.
         * @param nxt_off the file location of the next index block.
         * @param blk_offset the offset of the index block within the file.
         */
        protected IndexBlock(int order, int nxt_off, long blk_offset) {
            // Only the key fields are written explicitly. Offset, length and size stay zero from
            // array creation, so every slot starts as a never-used entry (KEY_FREE, size 0). With
            // order 64 the block is 12 + 64 * 24 = 1548 bytes: a 4-byte eye catcher, an 8-byte
            // next offset, then 24-byte entries.
            block = new byte[DATA_OFF + order * INDEX_REC_LEN];
            writeInt(block, 0, EYE_CATCHER);
            // A next offset of 0 ends the chain; loadIndexRecords stops when it reads 0.
            writeLong(block, SIZEOF_INT, nxt_off);
            int off = DATA_OFF;
            for (int i = 0; i < order; i++) {
                writeLong(block, off, KEY_FREE);
                off += INDEX_REC_LEN;
            }
            our_offset = blk_offset;
            is_dirty = false;
        }

        /**
         * Finds the user key contained within the index block.
         *
         * @param key the user key to find.
         *
         * @return the index of the entry within the index block if the key
         * was found; otherwise, -1.
         */
        private final int findKey(long key) {
            // Linear scan of the block; returns the first slot whose key matches.
            int i = DATA_OFF;
            while (i < block.length) {
                if (readLong(block, i) == key)
                    return (i - DATA_OFF) / INDEX_REC_LEN;
                i += INDEX_REC_LEN;
            }
            return -1;
        }

        private final long getKey(int index) {
            return readLong(block, DATA_OFF + index * INDEX_REC_LEN);
        }

        /**
         * Returns the file offset of the record at the specified index entry
         * offset within the index block.
         *
         * @param index the index within the index block entry to access.
         *
         * @return the file offset of the record at the specified index.
         */
        private final long getOffset(int index) {
            return readLong(block, DATA_OFF + index * INDEX_REC_LEN + OFF_OFFSET);
        }

        /**
         * Returns the length of the record at the specified index entry offset
         * within the index block.
         *
         * @param index the index within the index block entry to access.
         *
         * @return the length of the record at the specified index in bytes.
         */
        private final int getLength(int index) {
            return readInt(block, DATA_OFF + index * INDEX_REC_LEN + OFF_LENGTH);
        }

        /**
         * Returns the size of the space at the specified index entry offset
         * within the index block.
         *
         * @param index the index within the index block entry to access.
         *
         * @return the size of the space at the specified index in bytes.
         */
        private final int getSize(int index) {
            return readInt(block, DATA_OFF + index * INDEX_REC_LEN + OFF_SIZE);
        }

        /**
         * Returns the location of the first index that has free space that
         * is at least as large as the specified length.
         *
         * @param size the size of the space required.
         *
         * @return the index of the first available index record that has
         * the requested amount of space.
         */
        private final int findFreeSpaceBlock(int size) {
            // search this block
            int i = DATA_OFF;

            while (i < block.length) {
                // Reusable only if the slot is free and its reserved size is at least the
                // requested size.
                if (readLong(block, i) == KEY_FREE && readInt(block, i + OFF_SIZE) >= size)
                    return (i - DATA_OFF) / INDEX_REC_LEN;
                i += INDEX_REC_LEN;
            }
            return -1;
        }

        /**
         * Returns the location of the first index entry that is free and has
         * no space reserved.
         *
         * @return the index of the first unused index record; otherwise, -1.
         */
        private final int findFreeIndexBlock() {
            // search this block
            int i = DATA_OFF;

            while (i < block.length) {
                // Never-used means free with no reserved space; reclaimed slots are excluded.
                if (readLong(block, i) == KEY_FREE && readInt(block, i + OFF_SIZE) == 0)
                    return (i - DATA_OFF) / INDEX_REC_LEN;
                i += INDEX_REC_LEN;
            }
            return -1;
        }

        /**
         * Writes an index block index entry with the specified key, offset,
         * length, and size at the given offset within the index block.
         *
         * @param ind the index within the index block.
         * @param key the 8 byte key to insert into the entry.
         * @param off the 8 byte offset.
         * @param len the 4 byte length of the record.
         * @param size the 4 byte size of the space.
         */
        private final void writeIndexBlock(int ind, long key, long off, int len,
        int size) {
            int i = DATA_OFF + ind * INDEX_REC_LEN;

            writeLong(block, i, key);
            writeLong(block, i + OFF_OFFSET, off);
            writeInt(block, i + OFF_LENGTH, len);
            writeInt(block, i + OFF_SIZE, size);
            is_dirty = true;
        }

        /**
         * Writes an index block index entry with the specified key, and length
         * at the given ind within the index block.
         *
         * @param ind the index within the index block to write.
         * @param key the 8 byte key to insert into the index entry.
         * @param len the 4 byte length of the record.
         */
        private final void writeKeyAndLength(int ind, long key, int len) {
            int i = DATA_OFF + ind * INDEX_REC_LEN;

            writeLong(block, i, key);
            writeInt(block, i + OFF_LENGTH, len);
            is_dirty = true;
        }

        /**
         * Clears key and length but keeps offset and size, so the slot still describes reserved
         * space that a later record of up to size bytes can reuse. loadIndexRecords uses size > 0
         * to tell such slots apart from never-used ones.
         */
        private final void setBlockFree(int ind) {
            int off = DATA_OFF + ind * INDEX_REC_LEN;
            writeLong(block, off, KEY_FREE);
            writeInt(block, off + OFF_LENGTH, 0);
            is_dirty = true;
        }

        /**
         * Returns the next offset within the DataStore file for the next index
         * block in the storage array.
         *
         * @return the next offset within the DataStore file for the next index
         * block.
         */
        private final long getNextOffset() {
            return readLong(block, SIZEOF_INT);
        }

        /**
         * Sets the next offset for the index block.
         *
         * @param off the offset within the file to the next index block.
         */
        private final void setNextOffset(long off) {
            writeLong(block, SIZEOF_INT, off);
            is_dirty = true;
        }

        /**
         * Returns the raw byte contents of the index block.
         *
         * @return the raw byte contents of the index block.
         */
        private byte[] getBlock() {
            return block;
        }

        /**
         * Returns the flag indicating whether the index block is dirty, i.e.,
         * it has uncommitted changes.
         *
         * @return true if the index block is dirty; otherwise, false.
         */
        private boolean isDirty() {
            return is_dirty;
        }

        /**
         * Writes the index block to the DataStore file at the associated file
         * offset.
         *
         * @param f handle to random access file.
         *
         * @exception IOException if the index block could not be persisted to
         * the DataStore file.
         */
        private void writeBlock(RandomAccessFile f) throws IOException {
            f.seek(our_offset);
            f.write(block, 0, block.length);
            is_dirty = false;
        }

        /**
         * Writes the index block to the DataStore file at the associated file
         * offset only if it is dirty, i.e., it has uncommitted changes.
         *
         * @param f handle to random access file.
         *
         * @exception IOException if the index block could not be persisted to
         * the DataStore file.
         */
        private void writeBlockIfDirty(RandomAccessFile f) throws IOException {
            if (is_dirty) {
                writeBlock(f);
            }
        }

        /**
         * Finds the maximum key contained in this index block.
         *
         * @return the maximum key in this block.
         */
        private final long findMaxKey() {
            int i;
            // Starting at 0 means keys at or below 0 never raise the maximum.
            long max_key = 0;

            i = DATA_OFF;
            long k;
            while (i < block.length) {
                k = readLong(block, i);
                if (k != KEY_FREE && k > max_key)
                    max_key = k;
                i += INDEX_REC_LEN;
            }
            return max_key;
        }

        private void setIndex(int ind) {
            our_index = ind;
        }

        private int getIndex() {
            return our_index;
        }

    } //end inner class IndexBlock

    /**
     * Returns 0, so loadIndexRecords reuses the existing rec_set; subclasses may return a presize
     * instead.
     */
    protected int setInitSize() {
        return 0;
    }

    /**
     * Loads the index blocks into the cached structures.
     *
     * @exception IOException if the file could not be read.
     */
    private void loadIndexRecords() throws IOException {
        IndexBlock blk;
        long off = firstOffset;
        int len = IndexBlock.DATA_OFF + order * IndexBlock.INDEX_REC_LEN;
        byte[] buf = new byte[len];
        long max_rec = 0, new_max_rec = 0;
        int index = 0;
        index_recs.setSize(0);
        // Subclass hook: 0 reuses and clears the existing set, a positive value replaces it with
        // one presized to that many entries.
        int initSize = setInitSize();
        if (initSize == 0)
            rec_set.reset();
        else
            rec_set = new LongSortSet(initSize);
        free_block_set.reset();
        free_index_set.reset();

        while (off != 0) {
            handle.seek(off);
            // A short read of any block aborts the load, and with it open().
            if (len != handle.read(buf, 0, len))
                throw new IOException("Invalid index record length");
            blk = new IndexBlock(buf, 0, len, off);
            index_recs.addElement(blk);
            blk.setIndex(index);
            new_max_rec = blk.findMaxKey();
            if (max_rec < new_max_rec)
                max_rec = new_max_rec;
            // add all non-empty records to list and create list of empty (free) spots
            long k;
            // Entry ids number slots across the whole chain: with order 64, slot 5 of the third
            // block (index 2) is 5 + 64 * 2 = 133.
            for (int i = 0; i < order; i++) {
                k = blk.getKey(i);
                // Each slot is in exactly one of three states: a live key; KEY_FREE with size > 0
                // (reclaimed space, goes to free_block_set); or KEY_FREE with size 0 (never used,
                // goes to free_index_set). A live key must therefore never equal KEY_FREE.
                if (k != KEY_FREE)
                    rec_set.InsertValue(k, blk);
                else if (blk.getSize(i) > 0)
                    free_block_set.InsertValue(i + (order * index));
                else
                    free_index_set.InsertValue(i + (order * index));
            }
            off = blk.getNextOffset();
            index++;
        }
        // largest is recomputed from the keys actually present, replacing the value read from the
        // header. The header value only survives when firstOffset is 0 and no blocks are loaded.
        synchronized (largest_sem) {
            largest = max_rec;
        }
    }

    private void writeDirtyIndexRecords() throws IOException {
        IndexBlock blk;
        int len = index_recs.size();
        // Writing from the last block backward means a block that links to a newer one is written
        // after the block it links to.
        for (int i = len - 1; i >= 0; i--) {
            blk = (IndexBlock)index_recs.elementAt(i);
            blk.writeBlockIfDirty(handle);
        }
    }

    private IndexBlock getIndexBlock(int entry_id) {
        return (IndexBlock) index_recs.elementAt(entry_id / order);
    }

    private int getIndexBlockIndex(int entry_id) {
        // Entry ids split into block and slot by division and remainder. With order 64, entry 130
        // is block 2 (130 / 64), slot 2 (130 % 64).
        return entry_id % order;
    }

    private int findFreeSpace(int size) {
        int id;
        IndexBlock blk;

        // Scans free_block_set from its last element and returns the first slot whose reserved
        // size is large enough; -1 means the data must be appended.
        for (int i = free_block_set.Length() - 1; i >= 0; i--) {
            id = free_block_set.GetValue(i);
            blk = getIndexBlock(id);
            if (blk != null && blk.getSize(getIndexBlockIndex(id)) >= size)
                return id;
        }
        return -1;
    }

    private int findFreeIndexEntry() {
        int len = free_index_set.Length();
        if (len > 0)
            return (free_index_set.GetValue(len - 1));
        return -1;
    }

    private void addNewIndexBlock() throws IOException {
        // A new block always goes at the current end of file, so it may follow record data
        // appended earlier.
        long off = handle.length();
        IndexBlock blk = new IndexBlock(order, 0, off);
        index_recs.addElement(blk);
        int ind = index_recs.size() - 1;
        if (ind > 0) {
            IndexBlock prevblk = (IndexBlock) index_recs.elementAt(ind - 1);
            // The predecessor's link is changed in memory only and marked dirty. It reaches disk
            // through writeDirtyIndexRecords, or through the caller's own block writes.
            prevblk.setNextOffset(off);
        }
        blk.setIndex(ind);
        // Block ind owns entry ids order * ind to order * ind + order - 1. With order 64, block 1
        // owns 64 to 127.
        for (int i = 0; i < order; i++)
            free_index_set.InsertValue(order * ind + i);
        // The new block itself is written at once, so the file length grows past it before any
        // further append.
        blk.writeBlock(handle);
    }

    private int findEntryIDByKey(long key) {
        int rec_ind = rec_set.Find(key);
        if (rec_ind < 0)
            return -1;
        // rec_set maps each key to the block holding it, so only that one block is scanned
        // linearly.
        IndexBlock blk = (IndexBlock)rec_set.GetObject(rec_ind);
        int ind = blk.findKey(key);
        if (ind < 0)
            return -1;
        // Inverse of getIndexBlock/getIndexBlockIndex: slot 2 of block 2 with order 64 gives 2 + 2
        // * 64 = 130.
        return ind + blk.getIndex() * order;
    }

    private boolean anyListener() {
        // ds_listeners is null whenever it is empty, so this check skips building events when
        // nobody listens.
        if (ds_listeners != null || global_ds_listeners.size() > 0)
            return true;
        else
            return false;
    }

    public synchronized void addDataStoreListener(DataStoreListener listen) {
        if (ds_listeners == null)
            ds_listeners = new Vect();
        ds_listeners.addElement(listen);
    }

    public synchronized void removeDataStoreListener(DataStoreListener listen) {
        if (ds_listeners != null) {
            ds_listeners.removeElement(listen);
            // Set back to null so anyListener() stays false without a size check.
            if (ds_listeners.size() == 0)
                ds_listeners = null;
        }
    }

    public static void addGlobalDataStoreListener(DataStoreListener listen) {
        synchronized (global_ds_listeners) {
            global_ds_listeners.addElement(listen);
        }
    }

    /**
     * Removes from the shared list, so every instance stops notifying this listener.
     */
    public synchronized void removeGlobalDataStoreListener(DataStoreListener listen) {
        synchronized (global_ds_listeners) {
            global_ds_listeners.removeElement(listen);
        }
    }

    private void notifyFileCreated() {
        DataStoreListener dsl;
        int i;

        if (ds_listeners != null)
            for (i = 0; i < ds_listeners.size(); i ++) {
                dsl = (DataStoreListener) ds_listeners.elementAt(i);
                dsl.dataStoreFileCreated(this);
            }
        synchronized (global_ds_listeners) {
            for (i = 0; i < global_ds_listeners.size(); i ++) {
                dsl = (DataStoreListener) global_ds_listeners.elementAt(i);
                dsl.dataStoreFileCreated(this);
            }
        }
    }

    private void notifyFileDeleted() {
        DataStoreListener dsl;
        int i;

        if (ds_listeners != null)
            for (i = 0; i < ds_listeners.size(); i ++) {
                dsl = (DataStoreListener) ds_listeners.elementAt(i);
                dsl.dataStoreFileDeleted(file);
            }
        synchronized (global_ds_listeners) {
            for (i = 0; i < global_ds_listeners.size(); i ++) {
                dsl = (DataStoreListener) global_ds_listeners.elementAt(i);
                dsl.dataStoreFileDeleted(file);
            }
        }
    }

    /**
     * Static, so a deletion can be reported without a DataStore instance.
     */
    public static void notifyDataStoreFileDeleted(File file) {
        DataStoreListener dsl;
        int i;

        synchronized (global_ds_listeners) {
            for (i = 0; i < global_ds_listeners.size(); i ++) {
                dsl = (DataStoreListener) global_ds_listeners.elementAt(i);
                dsl.dataStoreFileDeleted(file);
            }
        }
    }


    private void notifyRecordAdded(long id, byte[] buf, int off, int len) {
        DataStoreListener dsl;
        int i;

        if (ds_listeners != null)
            for (i = 0; i < ds_listeners.size(); i ++) {
                dsl = (DataStoreListener) ds_listeners.elementAt(i);
                dsl.dataStoreRecordAdded(this, id, buf, off, len);
            }
        synchronized (global_ds_listeners) {
            for (i = 0; i < global_ds_listeners.size(); i ++) {
                dsl = (DataStoreListener) global_ds_listeners.elementAt(i);
                dsl.dataStoreRecordAdded(this, id, buf, off, len);
            }
        }
    }

    private void notifyRecordDeleted(long id) {
        DataStoreListener dsl;
        int i;

        if (ds_listeners != null)
            for (i = 0; i < ds_listeners.size(); i ++) {
                dsl = (DataStoreListener) ds_listeners.elementAt(i);
                dsl.dataStoreRecordDeleted(this, id);
            }
        synchronized (global_ds_listeners) {
            for (i = 0; i < global_ds_listeners.size(); i ++) {
                dsl = (DataStoreListener) global_ds_listeners.elementAt(i);
                dsl.dataStoreRecordDeleted(this, id);
            }
        }
    }

    private void notifyRecordUpdated(long id, byte[] buf, int off, int len) {
        DataStoreListener dsl;
        int i;

        if (ds_listeners != null)
            for (i = 0; i < ds_listeners.size(); i ++) {
                dsl = (DataStoreListener) ds_listeners.elementAt(i);
                dsl.dataStoreRecordUpdated(this, id, buf, off, len);
            }
        synchronized (global_ds_listeners) {
            for (i = 0; i < global_ds_listeners.size(); i ++) {
                dsl = (DataStoreListener) global_ds_listeners.elementAt(i);
                dsl.dataStoreRecordUpdated(this, id, buf, off, len);
            }
        }
    }

    public synchronized byte[] readWholeDataStore(long max_size) throws DataStoreException {
        byte[] buf = null;

        if (useCount <= 0)
            throw new DataStoreNotOpenException("file \"" +
                                                file.getAbsolutePath() + "\"");
        // Returns null when the file is larger than max_size, so callers must check for it.
        if (file.length() > max_size)
            return null;
        try {
            buf = new byte[(int)file.length()];
            handle.seek(0);
            handle.read(buf, 0, buf.length);
        } catch (IOException iox) {
            throw new DataStoreIOException("Error reading whole file: " +
                                           file.getAbsolutePath(), iox);
        }
        return buf;
    }

    public synchronized void copyWholeDataStore(File new_file) throws DataStoreException {
        FileOutputStream fos = null;
        FileInputStream fis = null;
        int len;

        try {
            fos = new FileOutputStream(new_file);
            fis = new FileInputStream(file);
            // Copies in 64 KiB chunks through new streams, independent of the handle's position.
            byte[] buf = new byte[64 * 1024];
            while ((len = fis.read(buf, 0, buf.length)) > 0)
                fos.write(buf, 0, len);
        } catch (IOException iox) {
            throw new DataStoreIOException("Error copying whole file: " +
                                           file.getAbsolutePath(), iox);
        } finally {
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException iox) {
                }
            if (fis != null)
                try {
                    fis.close();
                } catch (IOException iox) {
                }
        }
    }

    public int numRecords() {
        return rec_set.Length();
    }

    protected synchronized LongSortSet getRecordIDs() {
        // Returns the cached set itself, not a copy; changes through it affect lookups.
        return rec_set;
    }

}
