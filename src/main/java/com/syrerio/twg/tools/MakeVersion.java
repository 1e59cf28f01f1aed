/*
 * Generates a Java source file for a final class whose static constants and getters hold the
 * build's version numbers, a date-stamped version code, the build time and a build id. main checks
 * the argument count, computes two packed decimal codes from the first three arguments and the
 * current date, prints both to standard output, then writes the class text line by line through a
 * PrintWriter onto the file named by the fourth argument. The exit status is 0 on success, 1 when
 * fewer than four arguments are given and 2 if opening or closing the file throws IOException.
 */
package com.syrerio.twg.tools;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;

/**
 * Helper program used to generate a java file which contains the current build version.
 * <br>Takes a variable number of arguments on the command line including:
 * <br>- the major version [0,99]
 * <br>- the minor version [0,99]
 * <br>- the level [0,99]
 * <br>- an output java filename (e.g. TWGVersion.java).
 */
public class MakeVersion{

	/*
		*
		* Usage: java MakeVersion <maj> <min> <level> <filename> <buildid>
		* By default, buildid is set to Development.
	*/
	public static void main(String[] args){

		// Four arguments are required; the fifth, the build id, is optional.
		if (args.length < 4) {
			System.out.println("java com.syrerio.twg.tools.MakeVersion <maj> <min> <level> <output-file> <buildid>");
			System.exit(1);
		}

		// Used when no fifth argument is given; otherwise args[4] is copied as typed into a string
		// literal in the generated class.
		String bldid = "Development";
		if (args.length >= 5)
			bldid = args[4];

		FileOutputStream fos = null;
		PrintWriter pr;
		int ver = 0;
		int disp_ver = 0;

		try {
			// Creates the output file, or truncates it if it already exists, before anything is
			// written.
			fos = new FileOutputStream(args[3]);
			pr = new PrintWriter(fos);

			// Get a calendar instance
			Calendar c = Calendar.getInstance();

			// 0.0 - 99.99

			// Format Old Version as: MMmmyymmdd
			ver = (Integer.parseInt(args[0])%100)*100000000+
					(Integer.parseInt(args[1])%100)*1000000+
					((c.get(Calendar.YEAR)-1990)%100)*10000+
					((c.get(Calendar.MONTH)+1)%100)*100+(c.get(Calendar.DATE)%100);

			// ver packs the major and minor with the date: for major 5 and minor 2 the base is
			// 502000000, plus the year offset from 1990 times 10000, plus the month times 100
			// (Calendar months count from 0, hence the +1), plus the day of the month.
			System.out.println("version="+ver);

			// Format Version as: MMmmll0000
			disp_ver = (Integer.parseInt(args[0])%100)*100000000+
					   (Integer.parseInt(args[1])%100)*1000000+
					   (Integer.parseInt(args[2])%100)*10000;

			// disp_ver drops the date and puts the level in its place: major 5, minor 2, level 3
			// gives 500000000 + 2000000 + 30000 = 502030000, leaving the last four digits zero.
			System.out.println("Prod Version="+disp_ver);


// Everything from here to the closing brace is emitted as literal source text, so the generated
// class carries exactly these lines.
pr.println("/*");
pr.println(" * Licensed Materials - Property of Example Corp");
pr.println(" *");
pr.println(" * OCO Source Materials");
pr.println(" *");
pr.println(" * 09N6996");
pr.println(" *");
pr.println(" * (C) Copyright Example Corp. 1999, 2005 All Rights Reserved");
pr.println(" *");
pr.println(" * The source code for this program is not published or other-");
pr.println(" * wise divested of its trade secrets, irrespective of what has");
pr.println(" * been deposited with the U.S. Copyright Office.");
pr.println(" */");
pr.println();
pr.println("package com.syrerio.twg.libs;");
pr.println();
pr.println("/**");
pr.println(" * Generated source file containing version information");
pr.println(" */");
pr.println("public final class TWGVersion");
pr.println("{");
pr.println("  // version code (decimal VVvvyymmdd, for VV.vv, mm/dd/1990+yy)");
pr.println("  private static final int VERSION = "+ ver+";");
pr.println("  // display version code (decimal VVvvllRRRR, for VV.vv.ll RRRR=reserved)");
pr.println("  private static final int DISPLAY_VERSION = "+ disp_ver+";");
pr.println("  // version major");
// The raw argument text is pasted in, not the %100 value used in the packed codes, so these
// constants keep exactly what was typed.
pr.println("  private static final int VERSION_MAJOR = " + args[0] + ";");
pr.println("  // version minor");
pr.println("  private static final int VERSION_MINOR = " + args[1] + ";");
pr.println("  // version level");
pr.println("  private static final int VERSION_LEVEL = " + args[2] + ";");
pr.println("  // build timestamp (UTC milliseconds)");
// The build time is milliseconds since the epoch at generation time; the L suffix is needed
// because the value does not fit in an int literal.
pr.println("  private static final long BUILD_TIME = " + System.currentTimeMillis() + "L;");
pr.println("  // build id");
pr.println("  private static final String BUILD_ID = \"" + bldid + "\";");
pr.println("");
pr.println("  /**");
pr.println("   * Return version code");
pr.println("   * @return version code (decimal VVvvyymmdd, for VV.vv, mm/dd/1990+yy)");
pr.println("   */");
pr.println("  public static int getVersion()");
pr.println("  {");
pr.println("    return ( VERSION );");
pr.println("  }");
pr.println("");
pr.println("  /**");
pr.println("   * Return display version code");
pr.println("   * @return display version code (decimal VVvvllrrrr, for VV.vv.ll, RRRR=reserved)");
pr.println("   */");
pr.println("  public static int getDisplayVersion()");
pr.println("  {");
pr.println("    return ( DISPLAY_VERSION );");
pr.println("  }");
pr.println("");
pr.println("  /**");
pr.println("   * Return version major");
pr.println("   * @return version major");
pr.println("   */");
pr.println("  public static int getVersionMajor()");
pr.println("  {");
pr.println("    return ( VERSION_MAJOR );");
pr.println("  }");
pr.println("");
pr.println("  /**");
pr.println("   * Return version minor");
pr.println("   * @return version minor");
pr.println("   */");
pr.println("  public static int getVersionMinor()");
pr.println("  {");
pr.println("    return ( VERSION_MINOR );");
pr.println("  }");
pr.println("");
pr.println("  /**");
pr.println("   * Return version level");
pr.println("   * @return version level");
pr.println("   */");
pr.println("  public static int getVersionLevel()");
pr.println("  {");
pr.println("    return ( VERSION_LEVEL );");
pr.println("  }");
pr.println("");
pr.println("  /**");
pr.println("   * Return build time");
pr.println("   * @return build time (UTC milliseconds)");
pr.println("   */");
pr.println("  public static long getBuildTime()");
pr.println("  {");
pr.println("    return ( BUILD_TIME );");
pr.println("  }");
pr.println("");
pr.println("  /**");
pr.println("   * Return build id");
pr.println("   * @return build id");
pr.println("   */");
pr.println("  public static String getBuildId()");
pr.println("  {");
pr.println("    return ( BUILD_ID );");
pr.println("  }");
pr.println("");
pr.println("}");
pr.println();

			// Closing the PrintWriter flushes its buffered text to the stream; without it the file
			// could be left empty or partial.
			pr.close();
			fos.close();
		} catch (IOException iox) {
			System.out.println("Error generating file - " + iox);
			System.exit(2);
		}

		System.exit(0);
	}
}
