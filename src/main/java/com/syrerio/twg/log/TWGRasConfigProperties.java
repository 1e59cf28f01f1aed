package com.syrerio.twg.log;

import com.syrerio.twg.libs.TWGEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Util to hold properties related to the TWGLog service. The data should be
 * persisted to/from a Java properties file.
 * <p>
 * The name of the file will be TWGRas.properties which is stored in the data
 * directory.
 */
public class TWGRasConfigProperties {
	/**
	 * Constant for RAS components property key.
	 */
	public static final String KEY_RAS_COMPS = "twg.ras.comps";
	/**
	 * Constant for RAS types property key.
	 */
	public static final String KEY_RAS_TYPES = "twg.ras.types";
	/**
	 * Constant for RAS high amount of ras property key.
	 */
	public static final String KEY_RAS_HIGH = "twg.ras.high";
	/**
	 * Constant for RAS size property key.
	 */
	public static final String KEY_RAS_SIZE = "twg.ras.size";
	/**
	 * Constant for Sysout property key.
	 */
	public static final String KEY_SYSOUT = "twg.sysout";
	/**
	 * Constant for RAS output property key.
	 */
	public static final String KEY_RAS_TARGET = "twg.ras.target";
	
	/**
	 * Constant for the RAS logger class property key.
	 */
	public static final String KEY_RAS_LOGGER_CLASS = "twg.ras.logger.class";

	/**
	 * Constant for RAS output to file mode.
	 */
	public static final int RAS_OUT_FILE = 0;
	/**
	 * Constant for RAS output to sysout mode.
	 */
	public static final int RAS_OUT_SYSOUT = 1;

	/**
	 * The default RAS logger class.
	 */
	public static final String DEFAULT_RAS_LOGGER_CLASS = "com.syrerio.twg.log.TWGLog";

	/**
	 * Path and file name of the properties file for this class.
	 */
	protected static final String PROPERTIES_FILE_NAME = new StringBuffer().append(
			TWGEnvironment.getDataDirectory()).append(File.separator).append(
			"TWGRas.properties").toString();

	/**
	 * A Properties object to hold the name, value properties.
	 */
	protected Properties props;

	/**
	 * Default constructor for TWGRasConfigProperties.
	 */
	public TWGRasConfigProperties() {
		// Starts empty. Getters return their defaults until load() fills it.
		super();

		props = new Properties();
	}

	/**
	 * Load the properties from the properties file into the properties of this
	 * object. The properties file MUST be in the format required by the
	 * properties class, i.e., name = value.
	 * <p>
	 * This method will open the properties file and read the values from it
	 * into the properties for this class instance.
	 */
	public void load() {
		// Properties.load merges into the existing entries, so keys missing from the file keep
		// their old values. update() starts from a fresh object to avoid that.
		InputStream inputStream = null;

		try {
			inputStream = new FileInputStream(PROPERTIES_FILE_NAME);
			props.load(inputStream);
		} catch (final IOException iox) {
			// A missing or unreadable file is only reported. The current properties stay in place
			// and the getters fall back to defaults.
			System.err.println(new StringBuffer(
					"TWGRasConfigProperties.load: Error loading log config properties file ")
					.append(PROPERTIES_FILE_NAME).append("; exception = ")
					.append(iox).toString());
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (final IOException iox) {
					// Discard exception on close.
				}

				inputStream = null;
			}
		}
	}

	/**
	 * Store the properties in this object into the properties file. Stuff it
	 * into the file as it is in the object!!
	 * 
	 * @exception IOException
	 *                On a write error.
	 */
	public void store() throws IOException {
		OutputStream outputStream = null;

		try {
			// The whole file is rewritten with exactly the current entries. Properties.store adds
			// the comment plus a timestamp line, and key order is not preserved.
			outputStream = new FileOutputStream(PROPERTIES_FILE_NAME);
			props.store(outputStream, "Log configuration properties");
		}

		catch (final IOException iox) {
			System.err
					.println(new StringBuffer(
							"TWGRasConfigProperties.save: Error saving log config properties file ")
							.append(PROPERTIES_FILE_NAME).append(
									"; exception = ").append(iox).toString());
			// Reported and also rethrown, unlike load(), so callers can tell that saving failed.
			throw iox;
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (final IOException iox) {
					// Discard exception on close.
				}

				outputStream = null;
			}
		}
	}

	/**
	 * Update the properties in the underlying properties object with the
	 * properties found in the updated file.
	 */
	public void update() throws IOException {
		// Replacing the object drops keys removed from the file since the last load.
		props = new Properties();

		load();
	}

	/**
	 * Get the name (which should be able to be found through the JVM classpath)
	 * of the logger class to use.
	 * 
	 * @return A String containing the name of the class to use, or the default
	 *         class name if not found.
	 */
	public String getRasLoggerClassName() {
		return props.getProperty(TWGRasConfigProperties.KEY_RAS_LOGGER_CLASS,
				TWGRasConfigProperties.DEFAULT_RAS_LOGGER_CLASS);
	}

	/**
	 * Get whether recording is output at high level.
	 * 
	 * @return A flag indicating whether recording occurs at high level
	 */
	public boolean getRasHigh() {
		// Any non-zero value such as "2" or "-1" means true. A malformed value falls back to
		// false.
		final int rasHigh = getIntProperty(
				TWGRasConfigProperties.KEY_RAS_HIGH, 0);

		// convert to boolean.
		return rasHigh != 0;
	}

	/**
	 * Get the recording types.
	 * 
	 * @return An <b>int</b> containing the recording types we should write.
	 * 
	 * @see com.syrerio.twg.log.TWGRasTypes
	 */
	public int getRasTypes() {
		return getIntProperty(TWGRasConfigProperties.KEY_RAS_TYPES, 0);
	}

	/**
	 * Get which components are being recorded.
	 * 
	 * @return A <b>long</b> containing the RAS components.
	 * 
	 * @see com.syrerio.twg.log.TWGRasComponents
	 */
	public long getRasComponents() {
		// Stored and parsed as a long, so values beyond int range round-trip.
		return getLongProperty(TWGRasConfigProperties.KEY_RAS_COMPS, 0);
	}

	/**
	 * Get the desired size of component log.
	 * 
	 * @return An <b>int</b> containing the desired size.
	 */
	public int getRasSize() {
		// The default is 2 * 1024 = 2048 when the key is absent or malformed.
		return getIntProperty(TWGRasConfigProperties.KEY_RAS_SIZE, 2 * 1024);
	}

	/**
	 * Get whether to output ras records to sysout.
	 * 
	 * @return <b>true</b> if the component trace records should be output to
	 *         sysout, <b>false</b> otherwise.
	 */
	public boolean getSystemOut() {
		final int systemOut = getIntProperty(KEY_SYSOUT, 0);

		// Convert to boolean.
		return systemOut != 0;
	}

	/**
	 * Get where to put our RAS output.
	 * 
	 * @return Where to put our output.
	 * 
	 * @see com.syrerio.twg.log.TWGRasConfigProperties#RAS_OUT_FILE
	 * @see com.syrerio.twg.log.TWGRasConfigProperties#RAS_OUT_SYSOUT
	 */
	public int getRasOutput() {
		return getIntProperty(TWGRasConfigProperties.KEY_RAS_TARGET, RAS_OUT_FILE);
	}

	public void setProperty(final String key, final String value) {
		// The raw string is stored unchanged. Hashtable rejects a null key or value with
		// NullPointerException.
		props.put(key, value);
	}

	/**
	 * Set whether output is at high level.
	 * 
	 * @param value
	 *            New value to set whether output is at high level to.
	 */
	public void setRasHigh(final boolean value) {
		setIntProperty(TWGRasConfigProperties.KEY_RAS_HIGH, value ? 1 : 0);
	}

	/**
	 * Set the types of data that is written to logs.
	 * 
	 * @param value
	 *            Value for recording types.
	 */
	public void setRasTypes(final int value) {
		setIntProperty(TWGRasConfigProperties.KEY_RAS_TYPES, value);
	}

	/**
	 * Set which components that will have trace records written to the log.
	 * 
	 * @param value
	 *            Value for recording components.
	 */
	public void setRasComponents(final long value) {
		setLongProperty(TWGRasConfigProperties.KEY_RAS_COMPS, value);
	}

	/**
	 * Set the size to which the log file may grow before wrapping.
	 * 
	 * @param value
	 *            The size that TWG should target the log file before wrapping.
	 */
	public void setRasSize(final int value) {
		setIntProperty(TWGRasConfigProperties.KEY_RAS_SIZE, value);
	}

	/**
	 * Set whether to output RAS to stdout.
	 * 
	 * @param value
	 *            New value for output to stdout.
	 */
	public void setSystemOut(final boolean value) {
		setIntProperty(TWGRasConfigProperties.KEY_SYSOUT, value ? 1 : 0);
	}

	/**
	 * Set where TWG should send ras output.
	 * 
	 * @param value
	 *            New value for where to send output.
	 * 
	 * @see com.syrerio.twg.log.TWGRasConfigProperties#RAS_OUT_FILE
	 * @see com.syrerio.twg.log.TWGRasConfigProperties#RAS_OUT_SYSOUT
	 */
	public void setRasOutput(final int value) {
		setIntProperty(TWGRasConfigProperties.KEY_RAS_TARGET, value);
	}

	/**
	 * Set the integer value for the specified key.
	 */
	private void setIntProperty(final String key, final int value) {
		// Always written in decimal, so a hand-edited hex value turns decimal after a set and
		// store.
		props.put(key, Integer.toString(value));
	}

	/**
	 * Get the integer value for the specified key.
	 */
	private int getIntProperty(final String key) {
		return getIntProperty(key, 0);
	}

	/**
	 * Get the integer value for the specified key.
	 */
	private int getIntProperty(final String key, final int defaultValue) {
		int value = defaultValue;
		final String stringValue = props.getProperty(key);

		if (stringValue != null) {
			try {
				// decode accepts decimal, hex and octal forms: "0x10" and "#10" give 16, and "010"
				// gives 8. trim() drops surrounding blanks first.
				final Integer intValue = Integer.decode(stringValue.trim());

				if (intValue != null) {
					value = intValue.intValue();
				}
			} catch (final NumberFormatException nfx) {
				// A malformed value is reported and the default is returned instead.
				nfx.printStackTrace();
			}
		}

		return value;
	}

	/**
	 * Set the long value for the specified key.
	 */
	private void setLongProperty(final String key, final long value) {
		props.put(key, Long.toString(value));
	}

	/**
	 * Get the long value for the specified key.
	 */
	private long getLongProperty(final String key) {
		return getLongProperty(key, 0L);
	}

	/**
	 * Get the long value for the specified key.
	 */
	private long getLongProperty(final String key, final long defaultValue) {
		long value = defaultValue;
		final String stringValue = props.getProperty(key);

		if (stringValue != null) {
			try {
				// The same prefix rules as for int apply, but values are limited to the long
				// range.
				final Long longValue = Long.decode(stringValue.trim());

				if (longValue != null) {
					value = longValue.longValue();
				}
			} catch (final NumberFormatException nfx) {
				nfx.printStackTrace();
			}
		}

		return value;
	}
}
