package com.syrerio.twg.engine.cli;

import com.syrerio.twg.alertmgr.TWGLocale;
import com.syrerio.twg.libs.Command;
import com.syrerio.twg.libs.IntelByteBuffer;

import java.util.Locale;

/**
 * The CliCommand class extends com.syrerio.twg.libs.Command
 * and provides utility methods that are used in writing
 * command execution methods.
 */
public class CliCommand extends Command {

    public static final String serverName =
        CliConstants.CliServerNodeName;

    /**
     * Input parameters are laid out positionally: slot 0 is the locale, slot 1 is the bundle name
     * (with an optional user suffix), and slots 2 and up are the arguments, one string each.
     */
    public static final int LOCALE_IDX = 0;
    public static final int BUNDLE_IDX = 1;
    public static final int ARGS_IDX = 2;

    public static final String V2_SEP = "xXx";

    public static final int OUTPUT_RESP_IDX = 0;
    public static final int  CLI_CODE    = 1;

    public static final long  CLI_RTN_ERR = -1;
    public static final long  CLI_RTN_SUCCESS = 0;

    /**
     * Constructor:  CliCommand
     *
     *
     * @param clientLocale  Locale of client requesting command
     * execution
     * @param user          User id (if any) associated with the
     * bundle.
     * @param bundleName    Name of bundle for command execution
     * @param inputArgs     An array of Strings that will be passed to a Method
     * for processing.
     *
     */
    public CliCommand(  Locale clientLocale,
                        String user,
                        String bundleName,
                        String[] inputArgs)
                                                             {
        super(1L);

        SetDestinationAddress(serverName);

        AttachInputParm(TWGLocale.toByteBuffer(clientLocale));

        // the user value is appended to the bundle name, delimited
        // by V2_SEP

        if ((null != bundleName) || (null != inputArgs)) {
        	// The bundle slot is attached whenever arguments exist, even with no bundle name, so
        	// the first argument always lands at ARGS_IDX. If both bundle name and arguments are
        	// null, no slot 1 is written and the user value is dropped.
        	String val = (null != bundleName) ? bundleName : "";
        	if (null != user) {
        		// Example: bundle "inv" and user "bob" give "invxXxbob". A bundle name that itself
        		// contains V2_SEP will be split wrongly when read back.
        		val = val + V2_SEP + user;
        	}

            byte[] buf = new byte[IntelByteBuffer.GetCompUnicodeLength(val)];
            IntelByteBuffer.WriteCompUnicode(buf, val, 0);
            AttachInputParm(buf);
        }

        if (inputArgs != null) {
            //attach each argument to input parms list
            for (int i = 0; i < inputArgs.length; i++) {
                byte[] buf = new byte[IntelByteBuffer.GetCompUnicodeLength(
                        inputArgs[i])];
                IntelByteBuffer.WriteCompUnicode(buf, inputArgs[i], 0);
                AttachInputParm(buf);
            }
        }
    }


    /**
     * Constructor:  CliCommand
     *
     * Alternative constructor that attaches no user value to the
     * bundle name.
     *
     * @param clientLocale  Locale of client requesting command
     * execution
     * @param bundleName    Name of bundle for command execution
     * @param inputArgs     An array of Strings that will be passed to a Method
     * for processing.
     *
     */
    public CliCommand(  Locale clientLocale,
                        String bundleName,
                        String[] inputArgs) {
        super(1L);

        SetDestinationAddress(serverName);

        AttachInputParm(TWGLocale.toByteBuffer(clientLocale));

        // As in the other constructor, slot 1 must be present whenever arguments follow, so that
        // they start at ARGS_IDX.
        if ((null != bundleName) || (null != inputArgs)) {
            byte[] buf = new byte[IntelByteBuffer.GetCompUnicodeLength(
                    bundleName)];
            IntelByteBuffer.WriteCompUnicode(buf, bundleName, 0);
            AttachInputParm(buf);
        }

        if (inputArgs != null) {
            //attach each argument to input parms list
            for (int i = 0; i < inputArgs.length; i++) {
                byte[] buf = new byte[IntelByteBuffer.GetCompUnicodeLength(inputArgs[i])];
                IntelByteBuffer.WriteCompUnicode(buf, inputArgs[i], 0);
                AttachInputParm(buf);
            }
        }
    }




    /**
     * getLocale - Returns a Locale object for subsequent NLS mapping
     * to Responses values.
     *
     * @param  cmd    CliCommand object to obtain Locale value
     *
     * @return        Returned Locale object.
     *
     * @exception     None
     */
    public static Locale getLocale(Command cmd) {
        return TWGLocale.toLocale(cmd.InputParm(LOCALE_IDX), 0);
    }


    /**
     * getBundleName - Returns a bundle name specified as target
     * for a Command execution method.
     *
     * @param  cmd    CliCommand object to obtain the bundle name value
     *
     * @return        Name of bundle for Command execution
     *
     * @exception     None
     */
    public static String getBundleName(Command cmd) {
        String str = null;
        try {
            str = IntelByteBuffer.ReadCompUnicode(cmd.InputParm(BUNDLE_IDX), 0);
        } catch (Exception e) {/* return default */}
        if (str != null) {
        	// String.split takes a regex, and V2_SEP has no metacharacters, so it matches
        	// literally. Trailing empty pieces are dropped: "invxXx" gives just "inv".
        	String[] split = str.split(V2_SEP);
        	return split[0];
        }
        return str;
    }



    /**
     * getUser - Returns the USER value that follows the bundle name,
     * delimited by V2_SEP.
     *
     * @param  cmd    CliCommand object to obtain requester's user value.
     *
     * @return        userid associated with the command request, or null
     *
     * @exception     None
     */
    public static String getUser(Command cmd) {
        String str = null;
        try {
            str = IntelByteBuffer.ReadCompUnicode(cmd.InputParm(BUNDLE_IDX), 0);
        } catch (Exception e) {/* return default */}
        if (str != null) {
            String[] split = str.split(V2_SEP);
            // With no separator, or an empty user after it, there is only one piece and null is
            // returned. For "xXxbob" the bundle reads as "" and the user as "bob".
            if (split.length > 1) {
            	return split[1];
            }
        }
        return null;
    }



    /**
     * getInputArgs - Returns an array of String objects representing a
     * sequence of arguments to be interpreted during processing
     *
     * @param  cmd    CliCommand object to obtain input argument values
     *
     * @return        String array whose entries represent arguments.  If there
     * are no arguments in the CliCommand object, returns null or array of
     * zero length.
     *
     * @exception     None
     */
    public static String[] getInputArgs(Command cmd) {

        String[] args = null;

        try {
            // With fewer than ARGS_IDX parameters, argc is negative and the array allocation
            // throws, so null is returned. With exactly ARGS_IDX parameters, a zero-length array
            // is returned.
            int argc = cmd.NumInputParms() - ARGS_IDX;
            args = new String[argc];

            for (int i = 0; i < argc; i++) {
                args[i] = IntelByteBuffer.ReadCompUnicode(cmd.InputParm(ARGS_IDX + i),0);
            }
        } catch (Exception e) {/* return null */
            // Any failure discards the partly filled array rather than returning some of the
            // arguments.
            args = null;
        }
        return args;
    }



    /**
     * setOutputString - places a String in OutputParm Vector
     * of Command argument.
     *
     * @param  cmd CliCommand object used for output parameter
     * @param  out String to be added to the output parameter.
     *
     * @exception     None
     *
     */
    public static void setOutputString(Command cmd, String out) {
        byte[] outTxt = new byte[IntelByteBuffer.GetCompUnicodeLength(out)];
        IntelByteBuffer.WriteCompUnicode(outTxt, out, 0);
        cmd.AttachOutputParm(outTxt);
    }


    /**
     * getOutputString
     * @return       OutputParm(0) treated as an IntelByteBuffer string
     *
     * @exception     None
     */
    public String getOutputString() {
        return getOutputString(this);
    }


    /**
     * getOutputString - copies a String from the OutputParm Vector of a
     * CLICommand object.
     *
     * @param  cmd CliCommand object to get String from OutputParm Vector.
     *
     * @return       OutputParm(0) treated as an IntelByteBuffer string
     *
     * @exception     None
     *
     */
    public static String getOutputString(Command cmd) {

        String s = null;
        try {
            // Only the first output parameter is read; null is returned if none was attached or it
            // can't be decoded.
            s = IntelByteBuffer.ReadCompUnicode(cmd.OutputParm(0), 0);
        } catch (Exception e) {/* do nothing */}
        return s;
    }

}
