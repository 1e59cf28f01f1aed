/*
 * Parses an INI-style package definition text file into product metadata, a list of install types
 * and, optionally, a list of inventory file entries. The one-argument constructor runs doParse.
 * doParse requires the first significant line to be "[PDF]" and a Version key between 1.0 and 2.0.
 * It then reads name, version, comment and install-type names from "[Package Definition]", and
 * rewinds to build one InstallType per matching section. The two-argument constructor can also run
 * doInvParse, which reopens the file and collects InventoryInfo entries from sections whose header
 * starts with "[file", "[FILE" or "[File". Results are read back through getters, and parseCode
 * records why doParse failed.
 */
package com.syrerio.twg.libs;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * All parsing happens in the constructors; the getters return the live Vectors, so changes a
 * caller makes to them show up in this object.
 */
public class ParsedPdfFile implements Serializable {
	/**
	 * One install variation taken from a section named in the SetupVariations or Programs list;
	 * platforms is an OR of the *_PLATFORM bits, and parms is the CommandLine text from its first
	 * space onward.
	 */
	public static class InstallType implements Serializable {
		public String name;
		public String parms;
		public boolean userInput;
		public int platforms;

		public InstallType(String name, boolean userInput, int platforms, String parms) {
			this.name = name;
			this.userInput = userInput;
			this.platforms = platforms;
			this.parms = parms;
		}

		public String toString() {
			return name;
		}
	}

	public static class InventoryInfo implements Serializable {
		/**
		 * Raw strings copied from an inventory section; date and size stay "" when their keys are
		 * absent.
		 */
		public String name;
		public String date;
		public String size;

		public InventoryInfo(String name, String date, String size) {
			this.name = name;
			this.date = date;
			this.size = size;
		}

		public String toString() {
			return name;
		}

		public String getDate() {
			return date;
		}

		/**
		 * Returns -1 when size is null, empty or not a whole number, so "1024" gives 1024 but
		 * "1,024" or "" gives -1.
		 */
		public long getSize() {
			long howBig = -1;

			if (size != null && size.length() > 0) {
				try {
					howBig = Long.parseLong(size);
				} catch (NumberFormatException nfx) {}
			}

			return howBig;
		}
	}

	/**
	 * Both bounds are inclusive: 1.0 and 2.0 are accepted, 2.1 is rejected.
	 */
	private static final double LOWER_SUPPORTED_VERSION = 1.0;
	private static final double UPPER_SUPPORTED_VERSION = 2.0;

	public final static String PDF_FILE_ID = "[PDF]";
	public final static String PDF_DEFINITION_ID = "[Package Definition]";
	public final static String PDF_SETUP_VARS_ID = "SetupVariations";
	public final static String PDF2_SETUP_VARS_ID = "Programs";
	public final static String PDF_NAME_ID = "Product";
	public final static String PDF2_NAME_ID = "Name";
	public final static String PDF_VERSION_ID = "Version";
	public final static String PDF_COMMENT_ID = "Comment";
	public final static String PDF_CMD_LINE_ID = "CommandLine";
	public final static String PDF_USER_INPUT_ID = "UserInputRequired";
	public final static String PDF_PLATFORMS_ID = "SupportedPlatforms";
	public final static String PDF2_PLATFORMS_ID = "SupportedClients";
	/**
	 * Lines starting with this are skipped only while looking for the "[PDF]" marker line.
	 */
	public final static String PDF_COMMENT_CHAR = ";";
	public final static String PDF_SECT_HEADER_START = "[";
	/**
	 * An install section header is either "[name Setup]" or "[name]".
	 */
	public final static String PDF_SETUP_SECT_TRAILER = " Setup]";
	public final static String PDF_SECT_TRAILER = "]";

	/**
	 * doInvParse compares these with case-sensitive startsWith, so only these three spellings
	 * match; "FiLe" would not.
	 */
	public final static String PDF_FILE_LOWER_ID = "file";
	public final static String PDF_FILE_UPPER_ID = "FILE";
	public final static String PDF_FILE_UP_F_ID = "File";
	
	public final static String PDF_DATE_UPPER_ID = "DATE";
	public final static String PDF_DATE_LOWER_ID = "date";
	public final static String PDF_DATE_UP_D_ID = "Date";
	
	public final static String PDF_SIZE_UPPER_ID = "SIZE";
	public final static String PDF_SIZE_LOWER_ID = "size";
	public final static String PDF_SIZE_UP_S_ID = "Size";

	public final static String PDF_TRUE_DESIGNATOR = "TRUE";
	public final static String PDF_FALSE_DESIGNATOR = "FALSE";

	// Supported OS designators
	public final static String[] PDF_NT_DESIGNATORS = { 
		"Windows NT", 
		"Windows NT (x86)", 
		"Windows NT (Alpha)", 
		"Windows NT (MIPS)", 
		"Windows NT 3.1 (x86)",
		"Windows NT 3.1 (Alpha)",
		"Windows NT 3.1 (MIPS)",
		"Windows NT 3.5 (x86)",
		"Windows NT 3.5 (Alpha)",
		"Windows NT 3.5 (MIPS)",
		"Windows NT 3.51 (x86)",
		"Windows NT 3.51 (Alpha)",
		"Windows NT 3.51 (MIPS)",
		"Windows NT 4.0 (x86)",
		"Windows NT 4.0 (Alpha)",
		"Windows NT 4.0 (MIPS)",
		"Win NT (I386)"
	};

	/**
	 * The bare "Windows" designator is counted as Win9x, not NT.
	 */
	public final static String[] PDF_WIN9X_DESIGNATORS = { "Windows95", "Windows 95", "Windows", "Win 9x" };
	public final static String[] PDF_WIN31_DESIGNATORS = { "Windows 3.1" };

	/**
	 * Bit flags combined with OR; buildPlatformType only ever sets the WIN3X, WIN9X and WINNT
	 * bits.
	 */
	public static final int NO_PLATFORM = 0;
	public static final int WIN3X_PLATFORM = 1;
	public static final int WIN9X_PLATFORM = 2;
	public static final int WINNT_PLATFORM = 4;
	public static final int OS2_PLATFORM = 8;

	// Return codes from doParse
	public static final int PARSE_OK = 0;
	public static final int PARSE_FAIL = 1;
	public static final int PARSE_UNSUPPORTED_VERSION = 2;
	public static final int PARSE_NON_EXISTENCE = 3;

	private String filename = "";
	private String name = "";
	private String version = "";
	private String comment = "";
	private String vendor = "";
	private String revision = "";
	/**
	 * valid holds the doParse result; validForInv stays false unless the two-argument constructor
	 * is called with true and at least one file entry is found.
	 */
	private boolean valid;
	private boolean validForInv;

	/**
	 * Install types are added in the order their sections appear in the file, not in the order of
	 * the names list.
	 */
	private Vector theInstallTypes = new Vector();
	private Vector theInvInfo = new Vector();

	/**
	 * Only doParse sets this; doInvParse leaves it unchanged.
	 */
	private int parseCode = PARSE_OK;

	/**
	 * Parses the given PDF file.
	 */
	public ParsedPdfFile(String fileName) {
		filename = fileName;
		valid = doParse(filename);
	}

	/**
	 * The boolean doInvParse controls if an attempt 
	 * is made to parse the pdf file looking for inventory declarations.
	 */
	public ParsedPdfFile(String fileName, boolean doInvParse) {
		this(fileName);

		if (doInvParse == true) {
			// Runs after doParse and regardless of its result, so inventory entries can be
			// collected from a file whose package definition failed to parse.
			validForInv = doInvParse();
		}
	}

	public boolean isValid() {
		return valid;
	}

	public boolean isValidForInventory() {
		return validForInv;
	}

	public Vector getInstallTypes() {
		return theInstallTypes;
	}

	public Vector getInventoryInfo() {
		return theInvInfo;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getComment() {
		return comment;
	}

	/** 
	 * Returns the PDF parse return code. Will be one of PARSE_OK, PARSE_FAIL, 
	 * PARSE_UNSUPPORTED_VERSION, PARSE_NON_EXISTENCE.
	 */
	public int getParseReturnCode() {
		return parseCode;
	}

	/** 
	 * doParse attempts to pull relevant data from the Platform neutral PDF files.
	 * Returns false if the file is missing, malformed or of an unsupported version,
	 * true otherwise.
	 */
	private boolean doParse(String fileName) {
		// Makes several sequential passes over one RandomAccessFile: find the header, find
		// Version, find the definition section, then seek back to scan install sections.
		File pdf = new File(fileName);

		if (pdf.exists() == false) {
			parseCode = PARSE_NON_EXISTENCE;

			return false;
		}

		try {
			RandomAccessFile raPdf = new RandomAccessFile(pdf, "r");
			String tmp;

			raPdf.seek(0);
			// RandomAccessFile.readLine drops the line terminator; any leftover CR or LF becomes a
			// NUL char, which trim removes because trim strips all chars at or below a space.
			tmp = raPdf.readLine();

			if (tmp == null) {
				parseCode = PARSE_FAIL;
				raPdf.close();

				return false;
			}

			tmp = tmp.replace('\n', (char) 0);
			tmp = tmp.replace('\r', (char) 0);
			tmp = tmp.trim();

			// Skips leading comment and blank lines; reaching end of file here fails the parse.
			while (tmp.trim().startsWith(PDF_COMMENT_CHAR) || tmp.trim().length() == 0) {
				tmp = raPdf.readLine();

				if (tmp == null) {
					parseCode = PARSE_FAIL;
					raPdf.close();

					return false;
				}

				tmp = tmp.replace('\n', (char) 0);
				tmp = tmp.replace('\r', (char) 0);
				tmp = tmp.trim();
			}

			// The first significant line must be exactly "[PDF]" after trimming.
			if (tmp.equals(PDF_FILE_ID) == false) {
				parseCode = PARSE_FAIL;
				raPdf.close();

				return false;
			}

			while (tmp != null) {
				tmp = tmp.replace('\n', (char) 0);
				tmp = tmp.replace('\r', (char) 0);
				tmp = tmp.trim();

				// Case-insensitive prefix match, so "VERSION=1.5" and "version=1.5" both qualify.
				if (tmp.toLowerCase().startsWith(PDF_VERSION_ID.toLowerCase())) {
					break;
				}

				tmp = raPdf.readLine();
			}

			if (tmp == null) {
				parseCode = PARSE_FAIL;
				raPdf.close();

				return false;
			}

			// Keeps the text after the first "="; "Version=1.5" gives "1.5". Without "=", indexOf
			// is -1 and the whole line is kept, which then fails to parse and is reported as an
			// unsupported version.
			int index = tmp.indexOf("=");
			tmp = tmp.substring(index + 1);

			// Check for Valid Version
			try {
				double ver = Double.valueOf(tmp).doubleValue();

				// The negated comparisons also reject NaN, because every comparison with NaN is
				// false.
				if (!(ver >= LOWER_SUPPORTED_VERSION) || !(ver <= UPPER_SUPPORTED_VERSION)) {
					parseCode = PARSE_UNSUPPORTED_VERSION;
					raPdf.close();

					return false;
				}
			} catch (NumberFormatException e) {
				// Version field has invalid contents
				parseCode = PARSE_UNSUPPORTED_VERSION;
				raPdf.close();

				return false;
			}

			// Remembered so the install-section pass can restart just after the Version line,
			// since those sections may come before "[Package Definition]".
			long postHeader = raPdf.getFilePointer();
			tmp = raPdf.readLine();

			// Look for the definition header
			while (tmp != null) {
				tmp = tmp.replace('\n', (char) 0);
				tmp = tmp.replace('\r', (char) 0);
				tmp = tmp.trim();

				if (tmp.equals(PDF_DEFINITION_ID)) {
					break;
				}

				tmp = raPdf.readLine();
			}

			if (tmp == null) {
				parseCode = PARSE_FAIL;
				raPdf.close();

				return false;
			}

			boolean gotVariations = false;
			boolean gotProduct = false;
			boolean gotVersion = false;
			boolean gotComment = false;
			Vector installTypeNames = new Vector();

			// Now pick out the appl name and install types
			while (gotVariations == false || gotVersion == false || gotProduct == false || gotComment == false) {
				tmp = raPdf.readLine();

				if (tmp == null) {
					break;
				} else {
					tmp = tmp.replace('\n', (char) 0);
					tmp = tmp.replace('\r', (char) 0);
					tmp = tmp.trim();

					// Test new section -> we don't know of any more tokens here
					if (tmp.startsWith("[")) {
						break;
					}

					// Values keep any space after "=", so "Name = Foo" stores " Foo". An empty
					// value such as "Name=" keeps the default "" but still counts as found.
					if (tmp.toLowerCase().startsWith(PDF_NAME_ID.toLowerCase()) || 
						tmp.toLowerCase().startsWith(PDF2_NAME_ID.toLowerCase())) {
						int ind = tmp.indexOf("=");

						if ((ind != -1) && (ind + 1 < tmp.length())) {
							name = tmp.substring(ind + 1);
						}

						gotProduct = true;

					} else if (tmp.toLowerCase().startsWith(PDF_VERSION_ID.toLowerCase())) {
						int ind = tmp.indexOf("=");

						if ((ind != -1) && (ind + 1 < tmp.length())) {
							version = tmp.substring(ind + 1);
						}

						gotVersion = true;
					} else if (tmp.toLowerCase().startsWith(PDF_SETUP_VARS_ID.toLowerCase()) || 
						       tmp.toLowerCase().startsWith(PDF2_SETUP_VARS_ID.toLowerCase())) {
						// Splits on both '=' and ','; the first token is the key, so
						// "SetupVariations=Typical, Compact" yields "Typical" and "Compact".
						StringTokenizer st = new StringTokenizer(tmp, "=,");

						st.nextToken();

						while (st.hasMoreTokens()) {
							installTypeNames.addElement(st.nextToken().trim());
						}

						gotVariations = true;
					} else if (tmp.toLowerCase().startsWith(PDF_COMMENT_ID.toLowerCase())) {
						int ind = tmp.indexOf("=");

						if ((ind != -1) && (ind + 1 < tmp.length())) {
							comment = tmp.substring(ind + 1);
						}

						gotComment = true;
					}
				}
			}

			// Only the install-type list and the name are required; a missing Version or Comment
			// leaves "".
			if (gotVariations == true && gotProduct == true) {
				raPdf.seek(postHeader);
				tmp = raPdf.readLine();
				tmp = tmp.replace('\n', (char) 0);
				tmp = tmp.replace('\r', (char) 0);
				tmp = tmp.trim();

				// Ends when every listed name has been matched or at end of file.
				while (tmp != null && installTypeNames.size() > 0) {
					// Try to connect this header with one of our known ITNs
					for (int i = 0; i < installTypeNames.size(); i++) {
						// For the name "Typical", either "[Typical Setup]" or "[Typical]" matches.
						if (tmp.equals(PDF_SECT_HEADER_START + (String) installTypeNames.elementAt(i) + PDF_SETUP_SECT_TRAILER) || 
							tmp.equals(PDF_SECT_HEADER_START + (String) installTypeNames.elementAt(i) + PDF_SECT_TRAILER)) {
							boolean gotUserInput = false;
							boolean gotPlatforms = false;
							boolean gotParms = false;
							int platformType = NO_PLATFORM;
							String theParms = "";

							// This is our section
							boolean userInput = true;

							// Parse the subsection
							while (gotUserInput == false || gotPlatforms == false || gotParms == false) {
								tmp = raPdf.readLine();

								if (tmp == null) {
									break;
								}

								tmp = tmp.replace('\n', (char) 0);
								tmp = tmp.replace('\r', (char) 0);
								tmp = tmp.trim();

								// New section
								if (tmp.startsWith("[")) {
									break;
								}

								if (tmp.toLowerCase().startsWith(PDF_CMD_LINE_ID.toLowerCase())) {
									int ind = tmp.indexOf("=");

									if ((ind != -1) && (ind + 1 < tmp.length())) {
										String str = tmp.substring(ind + 1).trim();

										// Split up the actual command and the parameters
										int ind2 = str.indexOf(" ");

										if (ind2 > 0) {
											theParms = str.substring(ind2);
										}
									}

									gotParms = true;

								} else if (tmp.toLowerCase().startsWith(PDF_USER_INPUT_ID.toLowerCase())) {
									int ind = tmp.indexOf("=");
									String tmp2 = "";

									if ((ind != -1) && (ind + 1 < tmp.length())) {
										tmp2 = tmp.substring(ind + 1).trim();
									}

									// TRUE and FALSE match in any case; any other value ends the
									// subsection, and the check below then fails the whole parse.
									if (tmp2.toLowerCase().equals(PDF_TRUE_DESIGNATOR.toLowerCase())) {
										userInput = true;
										gotUserInput = true;
									} else if (tmp2.toLowerCase().equals(PDF_FALSE_DESIGNATOR.toLowerCase())) {
										userInput = false;
										gotUserInput = true;
									} else {
										// Unrecognized value ends the subsection
										break;
									}
								} else if (tmp.toLowerCase().startsWith(PDF_PLATFORMS_ID.toLowerCase()) || 
									       tmp.toLowerCase().startsWith(PDF2_PLATFORMS_ID.toLowerCase())) {
									platformType = buildPlatformType(tmp);
									gotPlatforms = true;
								}
							}

							// A failure here still leaves install types added from earlier
							// sections in theInstallTypes.
							if (gotUserInput == false || gotParms == false || gotPlatforms == false) {
								parseCode = PARSE_FAIL;
								raPdf.close();

								return false;
							} else {
								theInstallTypes.addElement(new InstallType(
										(String) installTypeNames.elementAt(i), userInput, 
										platformType, theParms));

								// Removing the matched name stops a repeated header from matching
								// it again and lets the outer loop end once the list is empty.
								installTypeNames.removeElementAt(i);
							}
						}
					}

					// Try to find another section
					tmp = raPdf.readLine();
					if (tmp == null) {
						break;
					}

					tmp = tmp.replace('\n', (char) 0);
					tmp = tmp.replace('\r', (char) 0);
					tmp = tmp.trim();
				}
			} else {
				parseCode = PARSE_FAIL;

				raPdf.close();

				return false;
			}

			raPdf.close();
		} catch (IOException e) {
			parseCode = PARSE_FAIL;

			return false;
		}

		return true;
	}

	/** 
	 * Helper method for doParse. Builds the platform type based on the platforms
	 * listed on the given line.
	 */
	private int buildPlatformType(String line) {
		// Tokens after the key are compared case-insensitively with the designator tables.
		// "SupportedPlatforms=Windows NT 4.0 (x86), Windows 95" gives 4|2 = 6; unknown tokens add
		// nothing, so a line of only unknown tokens gives 0.
		int rc = NO_PLATFORM;
		StringTokenizer st = new StringTokenizer(line, "=,");

		st.nextToken();

		// 7 is WIN3X|WIN9X|WINNT (1+2+4); once all three bits are set, the remaining tokens cannot
		// change the result.
		while (st.hasMoreTokens() && rc != 7) {
			String tmp = st.nextToken().trim();
			boolean matched = false;

			// Check for NT designations....
			for (int i = 0; i < PDF_NT_DESIGNATORS.length && (rc & WINNT_PLATFORM) == 0; i++) {
				if (tmp.toLowerCase().equals(PDF_NT_DESIGNATORS[i].toLowerCase())) {
					rc |= WINNT_PLATFORM;
					matched = true;
				}
			}

			// Check for any 9x designations (Windows 95)
			for (int i = 0; i < PDF_WIN9X_DESIGNATORS.length && (rc & WIN9X_PLATFORM) == 0 && !matched; i++) {
				if (tmp.toLowerCase().equals(PDF_WIN9X_DESIGNATORS[i].toLowerCase())) {
					rc |= WIN9X_PLATFORM;
					matched = true;
				}
			}

			// Check for any Win31 designations
			for (int i = 0; i < PDF_WIN31_DESIGNATORS.length && (rc & WIN3X_PLATFORM) == 0 && !matched; i++) {
				if (tmp.toLowerCase().equals(PDF_WIN31_DESIGNATORS[i].toLowerCase())) {
					rc |= WIN3X_PLATFORM;
					matched = true;
				}
			}
		}

		return rc;
	}

	/** 
	 * This method is responsible for attempting to parse pdf files for the
	 * magic "[file*]" key words that indicate inventory signatures.
	 */
	private boolean doInvParse() {
		// Reopens the file by the stored filename field, independently of doParse.
		File pdf = new File(filename);

		if (pdf.exists() == false) {
			return false;
		}

		RandomAccessFile raPdf = null;

		try {
			raPdf = new RandomAccessFile(pdf, "r");
			String tmp;

			raPdf.seek(0);
			tmp = raPdf.readLine();

			if (tmp == null) {
				raPdf.close();

				return false;
			}

			tmp = tmp.replace('\n', (char) 0);
			tmp = tmp.replace('\r', (char) 0);
			tmp = tmp.trim();

			// Kick out lines that are commented out or blank
			while (tmp.trim().startsWith(PDF_COMMENT_CHAR) || tmp.trim().length() == 0) {
				tmp = raPdf.readLine();

				if (tmp == null) {
					raPdf.close();

					return false;
				}

				tmp = tmp.replace('\n', (char) 0);
				tmp = tmp.replace('\r', (char) 0);
				tmp = tmp.trim();
			}

			// Make sure this is a PDF file
			if (tmp.equals(PDF_FILE_ID) == false) {
				raPdf.close();

				return false;
			}

			// Read to the end of file
			while (tmp != null) {
				try {
					tmp = raPdf.readLine();
					tmp = tmp.replace('\n', (char) 0);
					tmp = tmp.replace('\r', (char) 0);
				} catch (NullPointerException npx) {
					break;
				}
				// Lines here are not trimmed, so a header only matches when "[" is the first
				// character. A "[file" header that ends one entry's key loop is tested again by
				// this while, so back-to-back file sections chain.
				while (tmp != null && tmp.trim().startsWith(PDF_SECT_HEADER_START) == true &&
						(tmp.startsWith(PDF_SECT_HEADER_START + PDF_FILE_LOWER_ID) || 
						 tmp.startsWith(PDF_SECT_HEADER_START + PDF_FILE_UPPER_ID) || 
						 tmp.startsWith(PDF_SECT_HEADER_START + PDF_FILE_UP_F_ID))) 
				{
					boolean gotFilename = false;
					boolean gotDate = false;
					boolean gotSize = false;
					// This local shadows the filename field, so the field stays the path of the
					// definition file.
					String filename = "";
					String date = "";
					String size = "";

					// Reads until file, date and size are all found, a header appears, or end of
					// file; a file key with an empty value ends the section.
					while (gotFilename == false || gotDate == false || gotSize == false) {
						try {
							tmp = raPdf.readLine();
							tmp = tmp.replace('\n', (char) 0);
							tmp = tmp.replace('\r', (char) 0);
							tmp = tmp.trim();
						} catch (NullPointerException npx) {
							break;
						}

						if (tmp.equals(null)) {

							break;
						} else {
							if (tmp.startsWith(PDF_SECT_HEADER_START)) {
								break;
							}

							// Key matching here is case-sensitive, unlike doParse.
							if (tmp.startsWith(PDF_FILE_LOWER_ID) || tmp.startsWith(PDF_FILE_UPPER_ID) || tmp.startsWith(PDF_FILE_UP_F_ID)) {
								int ind = tmp.indexOf("=");

								if ((ind != -1) && (ind + 1 < tmp.length())) {
									filename = tmp.substring(ind + 1).trim();
									gotFilename = true;
								} else {
									break;
								}
							} else if (tmp.startsWith(PDF_DATE_LOWER_ID) || tmp.startsWith(PDF_DATE_UPPER_ID) || tmp.startsWith(PDF_DATE_UP_D_ID)) {
								int ind = tmp.indexOf("=");

								if ((ind != -1) && (ind + 1 < tmp.length())) {
									date = tmp.substring(ind + 1).trim();
									gotDate = true;
								}
							} else if (tmp.startsWith(PDF_SIZE_LOWER_ID) || tmp.startsWith(PDF_SIZE_UPPER_ID) || tmp.startsWith(PDF_SIZE_UP_S_ID)) {
								int ind = tmp.indexOf("=");

								if ((ind != -1) && (ind + 1 < tmp.length())) {
									size = tmp.substring(ind + 1).trim();
									gotSize = true;
								}
							}
						}
					}

					// An entry is added whenever a file name was found, even if date or size is
					// still "".
					if (gotFilename == true) {
						theInvInfo.addElement(new InventoryInfo(filename, date, size));
					}
				}
			}

			raPdf.close();

		} catch (IOException e) {
			// Entries collected before the error are kept and still decide the return value.
			try {
				if (raPdf != null) {
					raPdf.close();
				}
			} catch (IOException e2) {}
		}

		if (theInvInfo.size() > 0) {
			return true; // have found at least 1 file
		} else {
			return false;
		}
	}
}
