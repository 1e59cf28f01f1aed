/*
 * Tests DataStore, a file of byte records addressed by the keys that add returns. The tests cover
 * add, update, remove, read, enumeration in key order, read-only reopening, listener events,
 * several index blocks, and the exceptions thrown on bad use. The constructor's third flag opens
 * the file at once (with false, open() is needed) and the fourth makes the store read-only. An
 * optional fifth number sets the order used in the index-block tests. Each test works in its own
 * folder from the TemporaryFolder rule.
 */
package com.syrerio.twg.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.syrerio.twg.libs.LongValueSet;

/** J6: keyed record file. */
public class DataStoreTest {

    /**
     * User signature stored in the file; opening the file with a different value throws, as
     * errorPaths shows.
     */
    private static final int SIG = 0x54535431;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static byte[] b(String s) {
        return s.getBytes();
    }

    private static String read(DataStore ds, long key) throws DataStoreException {
        // Sizes the buffer from length(key) so that read fills it exactly and does not throw
        // DataStoreMoreDataException.
        byte[] buf = new byte[ds.length(key)];
        ds.read(key, buf, buf.length);
        return new String(buf);
    }

    /** Keys and data in key order, as enumerate() hands them out. */
    private static List<String> dump(DataStore ds) throws DataStoreException {
        final List<String> out = new ArrayList<String>();
        ds.enumerate(new DataStoreEnumeration() {
            // Only the first length bytes of data belong to the record.
            public void element(long key, byte[] data, int length) {
                out.add(key + "=" + new String(data, 0, length));
            }
        });
        return out;
    }

    @Test
    public void addUpdateReadRemoveEnumerateReopenReadOnly() throws Exception {
        String path = tmp.newFolder().getPath() + "/recs.dat";
        DataStore ds = new DataStore(path, SIG, true, false);
        assertTrue(ds.isNew());
        long k1 = ds.add(b("one"), 3);
        long k2 = ds.add(b("two"), 3);
        long k3 = ds.add(b("three"), 5);
        // Growing k2 from 3 to 10 bytes keeps the same key, as the reads below show.
        ds.update(k2, b("TWO-longer"), 10);
        ds.remove(k1);
        assertEquals("TWO-longer", read(ds, k2));
        assertFalse(ds.exists(k1));
        // k1 is gone, and enumerate returns the remaining records in key order.
        assertEquals(List.of(k2 + "=TWO-longer", k3 + "=three"), dump(ds));
        ds.close();

        // Opens the existing file read-only: isNew is false and the data written before close is
        // still there.
        DataStore ro = new DataStore(path, SIG, true, true);
        assertFalse(ro.isNew());
        assertEquals(List.of(k2 + "=TWO-longer", k3 + "=three"), dump(ro));
        LongValueSet keys = ro.getKeySet();
        assertEquals(2, keys.Length());
        assertEquals(k2, keys.GetValue(0));
        assertEquals(k3, keys.GetValue(1));
        try {
            // A write to a read-only store throws DataStoreReadOnlyException.
            ro.add(b("x"), 1);
            fail("added to a read-only store");
        } catch (DataStoreReadOnlyException expected) {
        }
        ro.close();
    }

    /** Updates in place (same index block) keep exactly one entry per key, also on disk. */
    @Test
    public void repeatedUpdatesKeepOneRecordPerKey() throws Exception {
        String path = tmp.newFolder().getPath() + "/upd.dat";
        DataStore ds = new DataStore(path, SIG, true, false);
        long k = ds.add(b("aaaa"), 4);
        long other = ds.add(b("other"), 5);
        // These updates shrink, grow and restore the record. numRecords of 2 shows that no extra
        // entry was left for k.
        ds.update(k, b("bbbb"), 4);
        ds.update(k, b("cc"), 2);
        ds.update(k, b("a much longer value"), 19);
        ds.update(k, b("dddd"), 4);
        assertEquals(2, ds.numRecords());
        assertEquals("dddd", read(ds, k));
        ds.remove(k);
        assertFalse(ds.exists(k));
        assertEquals(List.of(other + "=other"), dump(ds));
        ds.close();
        // open() reopens the same path after close, which checks that the removal reached the
        // file.
        ds.open();
        assertEquals(List.of(other + "=other"), dump(ds));
        ds.close();
    }

    /** Records spread over several index blocks (order 4); free space is reused. */
    @Test
    public void manyIndexBlocksSurviveReopen() throws Exception {
        String path = tmp.newFolder().getPath() + "/many.dat";
        // With order 4, eleven records spread the index over more than one block.
        DataStore ds = new DataStore(path, SIG, true, false, 4);
        long[] keys = new long[11];
        for (int i = 0; i < keys.length; i++)
            keys[i] = ds.add(b("rec" + i), ("rec" + i).length());
        ds.remove(new long[] {keys[1], keys[5], keys[9]});
        long lenBefore = new File(path).length();
        // "new" needs 3 bytes, fewer than the 4 freed by "rec1", so the file length does not
        // change.
        long again = ds.add(b("new"), 3);   // fits in the freed space of "rec1"
        assertEquals(lenBefore, new File(path).length());
        ds.close();

        ds = new DataStore(path, SIG, true, true, 4);
        List<String> recs = dump(ds);
        // 11 added, 3 removed and 1 added give 9 records.
        assertEquals(9, recs.size());
        assertTrue(recs.contains(again + "=new"));
        assertTrue(recs.contains(keys[10] + "=rec10"));
        assertFalse(ds.exists(keys[5]));
        ds.close();
    }

    /** removeAll leaves an empty file, in memory and after reopening, that takes new records. */
    @Test
    public void removeAllEmptiesTheFile() throws Exception {
        String path = tmp.newFolder().getPath() + "/all.dat";
        DataStore ds = new DataStore(path, SIG, true, false, 4);
        for (int i = 0; i < 6; i++)
            ds.add(b("r" + i), 2);
        final List<String> events = new ArrayList<String>();
        // The listener is registered after the six adds, so only events from removeAll onward are
        // recorded.
        ds.addDataStoreListener(new DataStoreListener() {
            public void dataStoreFileCreated(DataStore d) { events.add("created"); }
            public void dataStoreFileDeleted(File f) { events.add("deleted"); }
            public void dataStoreRecordAdded(DataStore d, long id, byte[] buf, int off, int len) {
                events.add("added " + new String(buf, off, len));
            }
            public void dataStoreRecordUpdated(DataStore d, long id, byte[] buf, int off, int len) { }
            public void dataStoreRecordDeleted(DataStore d, long id) { }
        });
        // removeAll deletes the file and creates it again, giving "deleted" then "created". This
        // listener ignores per-record deletes.
        ds.removeAll();
        assertEquals(0, ds.numRecords());
        assertEquals(List.of(), dump(ds));
        long k = ds.add(b("fresh"), 5);
        assertEquals(List.of("deleted", "created", "added fresh"), events);
        ds.close();

        ds = new DataStore(path, SIG, true, true, 4);
        assertEquals(List.of(k + "=fresh"), dump(ds));
        ds.close();
    }

    @Test
    public void errorPaths() throws Exception {
        File dir = tmp.newFolder();
        try {
            new DataStore(dir.getPath() + "/none.dat", SIG, true, true);
            fail("opened a missing file read-only");
        } catch (DataStoreIOException expected) {
        }
        // With the third flag false, the store exists but is not open, so add throws
        // DataStoreNotOpenException until open().
        DataStore ds = new DataStore(dir.getPath() + "/e.dat", SIG, false, false);
        try {
            ds.add(b("x"), 1);
            fail("added to a closed store");
        } catch (DataStoreNotOpenException expected) {
        }
        ds.open();
        long k = ds.add(b("abcdef"), 6);
        byte[] small = new byte[3];
        try {
            // The record is 6 bytes. The 3-byte read fills the buffer with the first 3 bytes and
            // still throws DataStoreMoreDataException.
            ds.read(k, small, 3);
            fail("short read not reported");
        } catch (DataStoreMoreDataException expected) {
            assertEquals("abc", new String(small));
        }
        try {
            // Only one record was added, so k+1 is not a stored key.
            ds.read(k + 1, small, 3);
            fail("read a missing key");
        } catch (DataStoreKeyNotFoundException expected) {
        }
        ds.close();
        try {
            // Opening the same file with a different signature throws
            // DataStoreInvalidSignatureException.
            new DataStore(dir.getPath() + "/e.dat", SIG + 1, true, false);
            fail("opened with the wrong user signature");
        } catch (DataStoreInvalidSignatureException expected) {
        }
        try (RandomAccessFile f = new RandomAccessFile(dir.getPath() + "/junk.dat", "rw")) {
            // 64 bytes not written by DataStore also fail the signature check below.
            f.write(new byte[64]);
        }
        try {
            new DataStore(dir.getPath() + "/junk.dat", SIG, true, false);
            fail("opened a file that is no DataStore");
        } catch (DataStoreInvalidSignatureException expected) {
        }
    }
}
