/*
 * Resolves environment variable names: on OS/400 the name is rewritten as text rather than looked
 * up, and elsewhere it is passed to a native routine from libTWGUtils. The static initializer
 * loads that library once and records success in libLoaded, which getEnvVarValue checks before any
 * native call. A failed or refused load is logged and rethrown, so the class fails to initialize.
 */
package com.syrerio.twg.libs;

import com.syrerio.twg.log.TWGOutput;

import java.util.StringTokenizer;

public class TWGUtils
{
    /** Indicate whether native lib has been loaded. */
    private static boolean libLoaded = false;

    /**
     * This routine will be used to dynamically load the native library.
     */
    static {
        // OS/400 skips loading, leaving libLoaded false, since that platform's branch never calls
        // native code.
        if (TWGEnvironment.OS_TYPE_OS400 != TWGEnvironment.getOSType()) {
            try {
                libLoaded = TWGEnvironment.loadLibrary("TWGUtils");
                if (!libLoaded) {
                    throw new UnsatisfiedLinkError("Could not load native lib libTWGUtils");
                } else {
                    TWGOutput.println("Loaded native lib libTWGUtils");
                }
            } catch (SecurityException secExc) {
                TWGOutput.println("Not authorized to load native lib libTWGUtils");
                throw secExc;
            } catch (UnsatisfiedLinkError unsatisfiedLnkExc) {
                TWGOutput.println("Could not load native lib libTWGUtils");
                throw unsatisfiedLnkExc;
            }
        }
    }

    /**
     * Constructor
     */
    public TWGUtils() {}

    /**
     * Get the value of a system environment variable.
     *
     * @return String The value for the name argument environment variable.
     */
    public static String getEnvVarValue(String name)
            throws UnsupportedOperationException
    {
        String ret = null;
        if (TWGEnvironment.OS_TYPE_OS400 == TWGEnvironment.getOSType()) {
            ret = new String(name);
            // Example: "$(HOME)" keeps its leading "$", yields the token "HOME)", builds "$HOME)",
            // then drops ")" to give "$HOME". An empty name or one made only of delimiters throws
            // NoSuchElementException here.
            StringTokenizer st = new StringTokenizer(name, "$(");
            StringBuffer envVar = new StringBuffer();
            if (name.startsWith("$"))
                envVar.append("$");
            envVar.append(st.nextToken());
            // Each later token gets a "$" prefix, so "$(A)$(B)" becomes "$A)$B)" and then "$A$B".
            while (st.hasMoreTokens())
                envVar.append("$" + st.nextToken());
            st = new StringTokenizer(new String(envVar), ")");
            envVar = new StringBuffer();
            while (st.hasMoreTokens())
                envVar.append(st.nextToken());
            ret = new String(envVar);
        } else if (libLoaded) {
            ret = NativeGetEnvVarValue(name);
        } else {
            throw new UnsupportedOperationException("Not supported");
        }
        return ret;
    }

    /**
     * Implemented in libTWGUtils and reached only after libLoaded is set.
     */
    private static native String NativeGetEnvVarValue(String name);

}
