/*
 * Runs MakeVersion in a child JVM with major 6, minor 3, level 2, an output path and a build id.
 * It then checks the generated TWGVersion.java source for its package, its class and three
 * constants.
 */
package com.syrerio.twg.tools;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** P7: MakeVersion generates TWGVersion.java as the build runs it. */
public class MakeVersionTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** yymmdd with yy counted from 1990, as in the version code */
    private static int today() {
        Calendar c = Calendar.getInstance();
        // Calendar months start at 0, hence the +1. For example, year index 35, month 3 and day 7
        // give 350000+300+7 = 350307.
        return (c.get(Calendar.YEAR) - 1990) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DATE);
    }

    @Test
    public void generatesVersionClass() throws Exception {
        File out = new File(tmp.getRoot(), "TWGVersion.java");
        // Taking the date both before and after the run lets the check pass if midnight falls in
        // between.
        int before = today();
        String java = System.getProperty("java.home") + "/bin/java";
        Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                MakeVersion.class.getName(), "6", "3", "2", out.getPath(), "B42")
                .redirectErrorStream(true).start();
        assertTrue(p.waitFor(30, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
        String src = new String(Files.readAllBytes(out.toPath()));
        assertTrue(src.contains("package com.syrerio.twg.libs;"));
        assertTrue(src.contains("public final class TWGVersion"));
        // 603000000 is 6*100000000 + 3*1000000, and the yymmdd value fills the low six digits.
        assertTrue(src.contains("private static final int VERSION = " + (603000000 + before) + ";")
                || src.contains("private static final int VERSION = " + (603000000 + today()) + ";"));
        // Here level 2 adds 2*10000 in place of the date.
        assertTrue(src.contains("private static final int DISPLAY_VERSION = 603020000;"));
        assertTrue(src.contains("private static final String BUILD_ID = \"B42\";"));
    }
}
