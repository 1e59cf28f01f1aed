package com.syrerio.twg.engine.cli;

public class CliConstants
    {

      public static final String CliServerNodeName = "CommandLineInterfaceServer";


/**
 * CliBaseBundleName - Static String for base bundle name.
 */
      public static final String CliBaseBundleName = "cli";


/**
 * CliHelpMethod
 */
      public static final String CliHelpMethod = "help";

/**
 * CliListMethod
 */
      public static final String CliListMethod = "list";
/**
 * CliHistoryMethod
 */
      public static final String CliHistoryMethod = "history";

/**
 * CliHistoryClearOpt
 */
      public static final String CliHistoryClearOpt = "clear";

/**
 * CliHistorySizeOpt
 */
      public static final String CliHistorySizeOpt = "size=";


/**
 * ExeName - Static String for the name of the executable that is
 * uses for this client.
 */
      public static final String ExeName = "dircmd";


/**
 * CLI_PROCESSING - long value for the Client processing text.
 */
      public static final long CLI_PROCESSING = 1317;



/*
 * CLI_INIT - long value for the client initializing text.
 */
      public static final long CLI_INIT =  357;


      // Disable object instantiation

/**
 * CliConstants constructor.    Instantiation prohibited as there is no
 * need to create an object of this class.   Its constants can be
 * used without creating a CliConstants object.
 */
      private CliConstants() { };
}
