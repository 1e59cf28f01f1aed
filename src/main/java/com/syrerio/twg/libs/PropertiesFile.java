package com.syrerio.twg.libs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * A File that holds a java.util.Properties object and
 * keeps it in sync with any changes in the associated
 * properties file.
 *
 */
public class PropertiesFile extends File
{
	protected Properties properties = new Properties();
	protected String desc;
	protected long cacheTime;

	/**
	 * Constructor for PropertiesFile.
	 * @param path
	 */
	public PropertiesFile(String path)
	{
		super(path);
	}

	/**
	 * Constructor for PropertiesFile.
	 * @param path
	 * @param name
	 */
	public PropertiesFile(String path, String name)
	{
		super(path, name);
	}

	/**
	 * Constructor for PropertiesFile.
	 * @param dir
	 * @param name
	 */
	public PropertiesFile(File dir, String name)
	{
		super(dir, name);
	}
	
	/**
	 * Constructor for PropertiesFile.
	 * @param file
	 */
	public PropertiesFile(File file)
	{
		super(file.getPath());
	}
	
	/**
	 * Sets the value that will be used as the description (first line) 
	 * of the properties file when it is stored. 
	 */
	public void setDescription(String header)
	{
		desc = header;
	}
	
	/**
	 * Sets the properties values within this object.
	 * This method will obtain a lock on the object.
	 */
	public synchronized void setProperties(Properties props)
	{
		properties = props;
		// Recording the file's current time keeps getProperties from replacing these values until
		// the file changes again.
		cacheTime = lastModified();
	}

	/**
	 * Returns any description stored. Will return null,
	 * if none exists.
	 */
	public String getDescription()
	{
		return desc;
	}
	
	/**
	 * Returns the time of the last cache of the Properties 
	 * variables.
	 */
	public long getCacheTime()
	{
		return cacheTime;
	}
	
	/**
	 * This method will return a java.util.Properties object
	 * associated with the properties file represented by
	 * this object. This method will obtain a lock on the
	 * underlying Properties object.
	 */
	public synchronized Properties getProperties() throws IOException, FileNotFoundException
	{
		// The lock is on the current Properties instance, which setProperties may replace.
		synchronized (properties)
		{
			long fileTime = lastModified();
			
			// cacheTime starts at 0, and lastModified() is 0 for a missing file. The first call
			// therefore loads an existing file and leaves a missing one empty.
			if (fileTime > cacheTime)
			{
				// Clearing first drops keys that were removed from the file.
				properties.clear();
				BufferedInputStream fis = new BufferedInputStream(new FileInputStream(this));
				try
				{
					properties.load(fis);
				}
				finally
				{
					fis.close();
				}
				// This is set only after a successful load. If load throws, the properties stay
				// cleared and the next call tries again.
				cacheTime = fileTime;
			}
			
			return properties;
		}	
	}

	/**
	 * This method will store any updates made to
	 * the object. It will also obtain a lock
	 * on the underlying Properties object.
	 */
	public synchronized void store() throws IOException
	{
		synchronized (properties)
		{
			BufferedOutputStream fos = null;
		
			try
			{
				fos = new BufferedOutputStream(new FileOutputStream(this));
				// store() leaves cacheTime alone. The file written here is newer, so the next
				// getProperties reloads it.
				properties.store(fos, desc);
			}
			catch (IOException e)
			{
				throw e;
			}
			finally
			{
				try
				{
					if (fos != null)
					{	
						fos.close();
					}
				}
				catch (IOException e)
				{
					throw e;
				}
			}	
		}	
	}
}
