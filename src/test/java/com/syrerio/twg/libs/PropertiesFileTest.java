/*
 * Checks PropertiesFile. getProperties rereads the file when its modification time changes and
 * otherwise returns the cached object, so in-memory edits survive. store writes the current
 * properties with the description as the header comment. setProperties replaces the cached set,
 * and that set is what store then writes.
 */
package com.syrerio.twg.libs;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** J14: a properties file that reloads itself when the file changes. */
public class PropertiesFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Setting the modification time explicitly makes each write look changed to the reload check,
     * however coarse the file system's clock is.
     */
    private static void write(File f, String text, long mtime) throws Exception {
        Files.write(f.toPath(), text.getBytes());
        f.setLastModified(mtime);
    }

    @Test
    public void reloadsWhenTheFileChanges() throws Exception {
        File f = new File(tmp.getRoot(), "app.properties");
        // Times start 100 s in the past, so the later write at t + 10000 is still in the past yet
        // newer than the first.
        long t = System.currentTimeMillis() - 100000;
        write(f, "port=2033\nname=a\n", t);
        PropertiesFile pf = new PropertiesFile(tmp.getRoot(), "app.properties");
        assertEquals("2033", pf.getProperties().getProperty("port"));
        write(f, "port=2034\n", t + 10000);
        Properties p = pf.getProperties();
        assertEquals("2034", p.getProperty("port"));
        // The old name key is gone, so a reload replaces the properties rather than merging into
        // them.
        assertNull(p.getProperty("name"));
    }

    /** An unchanged file is not read again; store() writes what a fresh reader sees. */
    @Test
    public void cacheAndStore() throws Exception {
        File f = new File(tmp.getRoot(), "s.properties");
        write(f, "a=1\n", System.currentTimeMillis() - 100000);
        PropertiesFile pf = new PropertiesFile(f);
        pf.getProperties().setProperty("b", "2");
        // The edit is still there on the second call, so the unchanged file was not read again.
        assertEquals("2", pf.getProperties().getProperty("b"));
        pf.setDescription("saved settings");
        pf.store();
        // Properties.store writes the description as a comment line starting with #.
        assertTrue(new String(Files.readAllBytes(f.toPath())).startsWith("#saved settings"));
        Properties fresh = new PropertiesFile(f.getPath()).getProperties();
        assertEquals("1", fresh.getProperty("a"));
        assertEquals("2", fresh.getProperty("b"));
    }

    /** Properties handed to setProperties are kept until stored, not replaced by the file's. */
    @Test
    public void setPropertiesThenStore() throws Exception {
        File f = new File(tmp.getRoot(), "n.properties");
        write(f, "a=1\n", System.currentTimeMillis() - 100000);
        PropertiesFile pf = new PropertiesFile(f);
        Properties mine = new Properties();
        mine.setProperty("b", "2");
        pf.setProperties(mine);
        assertEquals("2", pf.getProperties().getProperty("b"));
        pf.store();
        // The file now holds only b=2: the a=1 read from disk was dropped when setProperties
        // replaced the set.
        assertEquals(mine, new PropertiesFile(f).getProperties());
    }
}
