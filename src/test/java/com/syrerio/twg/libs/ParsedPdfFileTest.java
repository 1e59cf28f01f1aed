/*
 * Parses package definition files. A valid sample from the test resources is read for its name,
 * version, comment, install types and inventory entries. Missing or malformed files must give the
 * matching return code and fail isValid. The constructor with true as its second argument is used
 * wherever isValidForInventory or getInventoryInfo is checked.
 */
package com.syrerio.twg.libs;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** J13: parsing a package definition file. */
public class ParsedPdfFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void parsesSamplePackage() throws Exception {
        // The resource URL is turned into a file path because ParsedPdfFile is given a path
        // string.
        String path = new File(getClass().getResource("sample.pdf").toURI()).getPath();
        ParsedPdfFile pdf = new ParsedPdfFile(path, true);
        assertTrue(pdf.isValid());
        assertEquals(ParsedPdfFile.PARSE_OK, pdf.getParseReturnCode());
        assertEquals("Sample Tool", pdf.getName());
        assertEquals("2.1", pdf.getVersion());
        assertEquals("A small sample package", pdf.getComment());
        Vector types = pdf.getInstallTypes();
        assertEquals(2, types.size());
        ParsedPdfFile.InstallType typical = (ParsedPdfFile.InstallType) types.elementAt(0);
        assertEquals("Typical", typical.name);
        assertFalse(typical.userInput);
        // platforms is a bit set, so Typical, which covers two platforms, equals the OR of both
        // flags.
        assertEquals(ParsedPdfFile.WINNT_PLATFORM | ParsedPdfFile.WIN9X_PLATFORM, typical.platforms);
        assertEquals(" /s /typical", typical.parms);
        ParsedPdfFile.InstallType custom = (ParsedPdfFile.InstallType) types.elementAt(1);
        assertEquals("Custom", custom.name);
        assertTrue(custom.userInput);
        assertEquals(ParsedPdfFile.WIN3X_PLATFORM, custom.platforms);
        // An install type without parameters gives an empty string, not null.
        assertEquals("", custom.parms);

        assertTrue(pdf.isValidForInventory());
        Vector inv = pdf.getInventoryInfo();
        assertEquals(2, inv.size());
        ParsedPdfFile.InventoryInfo setup = (ParsedPdfFile.InventoryInfo) inv.elementAt(0);
        assertEquals("setup.exe", setup.toString());
        assertEquals("2001-05-01", setup.getDate());
        assertEquals(12345, setup.getSize());
        // The second inventory entry has no size and reports -1.
        assertEquals(-1, ((ParsedPdfFile.InventoryInfo) inv.elementAt(1)).getSize());
    }

    /**
     * Writes the text to a new file in the temporary folder and returns its path for the
     * constructors below.
     */
    private String write(String text) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), text.getBytes());
        return f.getPath();
    }

    /** The return codes for missing, foreign, too new and incomplete files. */
    @Test
    public void rejectsBadFiles() throws Exception {
        // A path that does not exist gives PARSE_NON_EXISTENCE and fails both validity checks.
        ParsedPdfFile missing = new ParsedPdfFile(tmp.getRoot() + "/none.pdf", true);
        assertFalse(missing.isValid() || missing.isValidForInventory());
        assertEquals(ParsedPdfFile.PARSE_NON_EXISTENCE, missing.getParseReturnCode());

        // A file whose section is not [PDF] gives a plain parse failure.
        assertEquals(ParsedPdfFile.PARSE_FAIL,
                new ParsedPdfFile(write("[Something]\nVersion=1.0\n")).getParseReturnCode());
        // Both version 3.0 and the non-numeric "one" give PARSE_UNSUPPORTED_VERSION, so an
        // unreadable version counts as unsupported rather than as a parse failure.
        assertEquals(ParsedPdfFile.PARSE_UNSUPPORTED_VERSION,
                new ParsedPdfFile(write("[PDF]\nVersion=3.0\n")).getParseReturnCode());
        assertEquals(ParsedPdfFile.PARSE_UNSUPPORTED_VERSION,
                new ParsedPdfFile(write("[PDF]\nVersion=one\n")).getParseReturnCode());
        // A supported [PDF] header followed by a package definition holding only a Product key
        // still fails.
        assertEquals(ParsedPdfFile.PARSE_FAIL,
                new ParsedPdfFile(write("[PDF]\nVersion=1.0\n[Package Definition]\nProduct=X\n")).getParseReturnCode());
        // empty, comment-only and unreadable (a folder): a parse failure, for the inventory too
        for (String path : new String[] { write(""), write("; nothing else\n"), tmp.newFolder().getPath() }) {
            // A folder exists, yet it cannot be parsed, so it must give PARSE_FAIL rather than
            // PARSE_NON_EXISTENCE.
            ParsedPdfFile pdf = new ParsedPdfFile(path, true);
            assertEquals(ParsedPdfFile.PARSE_FAIL, pdf.getParseReturnCode());
            assertFalse(pdf.isValid() || pdf.isValidForInventory());
        }

        String sample = new String(Files.readAllBytes(Paths.get(getClass().getResource("sample.pdf").toURI())));
        // An unrecognised UserInputRequired value makes the whole file fail, not just that install
        // type.
        ParsedPdfFile noInput = new ParsedPdfFile(write(sample.replace("UserInputRequired=TRUE", "UserInputRequired=maybe")));
        assertFalse(noInput.isValid());
        assertEquals(ParsedPdfFile.PARSE_FAIL, noInput.getParseReturnCode());
    }

    /** Blank lines before [PDF] are skipped by the inventory parse as by the main one. */
    @Test
    public void blankLinesBeforeTheHeader() throws Exception {
        String sample = new String(Files.readAllBytes(Paths.get(getClass().getResource("sample.pdf").toURI())));
        // A newline before the [PDF] header must stop neither the main parse nor the inventory
        // parse.
        ParsedPdfFile pdf = new ParsedPdfFile(write("\n" + sample), true);
        assertTrue(pdf.isValid());
        assertEquals(2, pdf.getInventoryInfo().size());
    }
}
