/*
 * Supplies the English texts the command-line client shows: error messages, the lines of its usage
 * help, and notices for options that no longer work. Each text is found by a fixed string key. The
 * Spanish and French tables in this package carry the same 38 keys, so a key added or renamed here
 * has to change in each of them.
 */
package com.syrerio.twg.engine.cli;

import java.util.ListResourceBundle;

/**
 * Because the class is a ListResourceBundle whose name ends in _en, ResourceBundle.getBundle picks
 * it for the English locale under the base name CliClientNLS in this package. Renaming the class
 * or its suffix takes it out of that lookup.
 */
public class CliClientNLS_en extends ListResourceBundle
{
  /**
   * ListResourceBundle calls this when it first builds its key map. A null key or value in the
   * table makes that build fail with a NullPointerException instead of being skipped.
   */
  public Object[][] getContents()
    {
      // Returns the shared static array itself, not a copy, so writing into the result changes the
      // table for every later caller.
      return contents;
    }

  /**
   * Entry order has no effect, since lookup goes by key, and the USAGE numbers are what tell the
   * help lines apart. In each option line the text between the tab and the colon is padded to 18
   * characters: -o <linkparms> is 14 plus 4 spaces, and -r is 2 plus 16. A new option line must
   * keep that width to line up.
   */
  private static final Object[][] contents =
  {
    { "ERROR.COMM",             "Error: service communication failure" },
    { "ERROR.HOST",             "Error: invalid director server address provided" },
    { "ERROR.GEN_NETWORK",      "Error: general network error" },
    { "ERROR.QUOTES",           "Error: quotes used incorrectly" },
    { "ERROR.LINK",             "Error: datalink failure" },
    { "ERROR.ID",               "Error: invalid super-userid provided" },
    { "ERROR.PIPE",             "Error: pipe read failure" },
    { "ERROR.ID_EXCEEDED",      "Error: userid logons exceeded" },
    { "ERROR.PARM",             "Error: datalink parameters invalid" },
    { "ERROR.NO_SERVER",        "Error: a server was not specified" },
    { "ERROR.INCOMPLETE_CMD",   "Error: missing bundle and command selection" },
    { "ERROR.DWNLEVEL_LINK",    "Error: old server version, connection rejected" },
    { "USAGE.14",               "CommandArguments are command specific inputs used during processing" },
    { "ERROR.PASSWORDEXP",      "Error: expired password provided" },
    { "USAGE.13",               "Command specifies the function in the bundle to execute" },
    { "USAGE.12",               "Bundle specifies the bundle that you want to invoke" },
    { "USAGE.11",               "\t-o <linkparms>    : Optional datalink parameter override" },
    { "USAGE.10",               "\t-k <datalink>     : Optional dataLink server connection override" },
    { "UNSUP.LEGACY_LOG",        "The log listing option (-l) is no longer supported.\n"+
                                 "Please refer to the product publications for information on\n"+
                                 "the replacement function.\n"},
    { "ERROR.FILE_READ",        "Error: file load error" },
    { "ERROR.NO_USERID",        "Error: a super-userid was not specified" },
    { "ERROR.UPLEVEL_LINK",     "Error: old client version, connection rejected" },
    { "ERROR.COMM_REFUSED",     "Error: network connection refused" },
    { "ERROR",                  "Error:" },
    { "ERROR.FILE_NOT_FOUND",   "Error: file specified not found" },
    { "ERROR.PASSWORD",         "Error: invalid password provided" },
    { "ERROR.NO_PASSWORD",      "Error: a password was not specified" },
    { "USAGE.9",                "\t-r                : Optional read argument input from a pipe" },
    { "USAGE.8",                "\t-f <filename>     : Optional load file in commandArguments[N+1] buffer" },
    { "USAGE.7",                "Options as listed below specifiy optional commands that direct the DIRCMD client behavior:" },
    { "USAGE.6",                "\t-p <passwd>       : Password (non-optional)" },
    { "USAGE.5",                "\t-u <userid>       : Userid (non-optional)" },
    { "USAGE.4",                "\t-s <address>      : Address of server (non-optional)" },
    { "USAGE.3",                "ManagementArguments as listed below specify management server and user account:" },
    { "USAGE.2",                "Usage: dircmd ManagementArguments [Options] Bundle Command [CommandArguments]\n" },
    { "USAGE.1",                "Command Line Interface Client" },
    { "ERROR.DISABLEDID",       "Error: disabled userid provided" },
    { "UNSUP.BUNDLE_LISTING",   "The bundle listing option (-b) is no longer supported.\n"+
                                "Please use the equivalent (cli) bundle command (ListBundle).\n"+
                                "The command is executed as shown below:\n"+
                                "==>dircmd ManagementArguments [Options] cli ListBundle" },
  };

}
