package com.syrerio.twg.libs.as400;

/**
 * Configuration of the product on OS/400.
 */
public class AS400Config
{
	/**
	 * Name of the library (in /QSYS.lib) holding the product's service
	 * programs.
	 */
	private static final String PROD_LIB = "QTWG";

	/**
	 * Return the name of the product library (TWGEnvironment loads
	 * /QSYS.lib/&lt;lib&gt;.lib/&lt;library&gt;.srvpgm from it).
	 */
	public static String getProdLib()
	{
		// Only the library name; callers build the /QSYS.lib path around it.
		return PROD_LIB;
	}
}
