package com.syrerio.twg.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @exclude
 * 
 * This class provides a generic conditional text output utility that simply
 * emulates System.out.println only if the enable flag is true.
 *  
 */
public class TWGOutput {
    /**
     * System property key name of enable flag.
     */
    public static final String PROPERTY_KEY  = "twg.log.output";

    /**
     * Enables or disables the output stream. Must be set to true to enable output.
     */
    public static boolean outputEnabled = false;
    /*
     * Handle special case when trace entry is multiple calls to print. No second prefix is
     * written while a line started by print is still open
     */
    private static boolean inLine       = false;
    /*
     * Output messages with a date/time prefix using a simple date format
     */
    private static SimpleDateFormat df  = null;

    /*
     * Check the twg.log.output flag on bootup
     */
    static {
        // Only the exact value "1" enables output; "true" or " 1" leave it off.
        String value = System.getProperty(PROPERTY_KEY);

        if (value != null) {
            if (value.equals("1"))
                outputEnabled = true;
        }
    }

    /**
     * Private constructor
     */
    private TWGOutput() {
    }

    /**
     * Returns whether output is enabled.
     * 
     * @return true if output is enabled, false otherwise
     */
    public static boolean isEnabled() {
        // outputEnabled is public and static, so any caller can also toggle it directly.
        return outputEnabled;
    }

    /**
     * Sets whether output is enabled to the specified value
     * 
     * @param value <CODE>true</CODE> to enable the output, <CODE>false</CODE> to disable
     */
    public static void setEnabled(boolean value) {
        outputEnabled = value;
    }
    
    /**
     * Gets the output prefix
     * 
     * @return prefix string
     */
    public static synchronized String getPrefix() {
        // The formatter is shared across threads and SimpleDateFormat keeps mutable state, hence
        // the synchronization. The prefix is month/day and time to the millisecond, then the
        // thread name and ": ".
        Date d = new Date();
        if (df == null)
            df = new SimpleDateFormat("MM/dd HH:mm:ss.SSS ");
        return new StringBuffer().append(df.format(d)).append(Thread.currentThread().getName()).append(": ").toString();
    }

    /**
     * Prints the specified value with the standard out stream.
     * 
     * @param x - <code>String</code> to print
     */
    public static void println(String x) {
        if (outputEnabled) {
            // A line started by print() already carries a prefix, so this only finishes it.
            if (inLine) {
                System.out.println(x);
                inLine = false;
            } else {
                System.out.println(new StringBuffer().append(getPrefix()).append(x).toString());
            }
        }
    }

    /**
     * Prints the specified value with the standard out stream.
     * 
     * @param x - <code>Object</code> to print
     */
    public static void println(Object x) {
        if (outputEnabled) {
            if (inLine) {
                System.out.println(x);
                inLine = false;
            } else {
                System.out.println(new StringBuffer().append(getPrefix()).append(x).toString());
            }
        }
    }

    /**
     * Prints the specified character array with the standard out stream.
     * 
     * @param x - <code>char[]</code> to print
     */
    public static void println(char[] x) {
        if (outputEnabled) {
            if (inLine) {
                System.out.println(x);
                inLine = false;
            } else {
                System.out.println(new StringBuffer().append(getPrefix()).append(x).toString());
            }
        }
    }

    /**
     * Prints the specified exception stack trace with the standard out stream.
     * 
     * @param ex - <code>Exception</code> trace to print
     */
    public static void println(Exception ex) {
        if (outputEnabled) {
            // Rendering the exception and its trace into a buffer first means the whole trace goes
            // out in one println call.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            pw.println(ex);
            ex.printStackTrace(pw);
            pw.flush();
            if (inLine) {
                System.out.println(sw);
                inLine = false;
            } else {
                System.out.println(new StringBuffer().append(getPrefix()).append(sw).toString());
            }
        }
    }

    /**
     * Terminates the current line of the standard out stream.
     */
    public static void println() {
        // Ends a line opened by print() without adding a prefix.
        if (outputEnabled) {
            System.out.println();
            inLine = false;
        }
    }

    /**
     * Prints the specified value with the standard out stream.
     * 
     * @param x - <code>String</code> to print
     */
    public static void print(String x) {
        if (outputEnabled) {
            // Continuation pieces get no prefix until println() ends the line.
            if (inLine) {
                System.out.print(x);
            } else {
                System.out.print(new StringBuffer().append(getPrefix()).append(x).toString());
                // This stays true until some println variant closes the line.
                inLine = true;
            }
        }
    }

    /**
     * Prints the specified value with the standard out stream.
     * 
     * @param x - <code>Object</code> to print
     */
    public static void print(Object x) {
        if (outputEnabled) {
            if (inLine) {
                System.out.print(x);
            } else {
                System.out.print(new StringBuffer().append(getPrefix()).append(x).toString());
                inLine = true;
            }
        }
    }

    /**
     * Prints the specified character array with the standard out stream.
     * 
     * @param x - <code>char[]</code> to print
     */
    public static void print(char[] x) {
        if (outputEnabled) {
            if (inLine) {
                System.out.print(x);
            } else {
                System.out.print(new StringBuffer().append(getPrefix()).append(x).toString());
                inLine = true;
            }
        }
    }

}
