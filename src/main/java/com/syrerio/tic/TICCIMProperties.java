/*
 * Loads every file ending in ".CIMTicExt" from the product data directory's inventory folder into
 * a Properties object, keyed by its GroupTICID value parsed as hexadecimal. The map is static, so
 * each constructor call reloads the files into the same table shared by all instances, and a later
 * file with an equal id replaces the earlier entry. getAllIds and getProperties read that table. A
 * file that fails to load or whose id does not parse is logged and skipped.
 */
package com.syrerio.tic;

import com.syrerio.twg.libs.TWGEnvironment;
import com.syrerio.twg.log.TWGRas;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class TICCIMProperties
{
/**
 * Maps a Long group id to the Properties loaded from one file.
 */
private static Hashtable prophash = new Hashtable();

public TICCIMProperties()
{

  // The path ends in a separator, so file names can be appended directly when each file is opened.
  String propdir = new StringBuffer().append(TWGEnvironment.getProdDataDirectory()).append(File.separator).append("inventory").append(File.separator)
                   .toString();

  //lets load the files into memory.
  File ticcimfiles = new File(propdir);
  // list returns null when the directory is missing or unreadable, and the table is then left
  // unchanged.
  String [] filelist =  ticcimfiles.list( new TWGInvTICCIMFileFilter());
  if ( filelist !=null ){
     for ( int filecnt = 0; filecnt < filelist.length ; filecnt++){

       try {
             Properties proptemp = new Properties();
             FileInputStream ticcimstream = new FileInputStream( new StringBuffer().append(propdir).append(filelist[filecnt]).toString());
             proptemp.load(ticcimstream);

             proptemp.propertyNames();
             String key = proptemp.getProperty("GroupTICID");
             // a missing group id ends up in the NumberFormatException handler
             if ( key != null && key.startsWith("0x") )
               key = key.substring(2);

             // Only a lowercase "0x" prefix is stripped, so "0x1A" becomes "1A" and then 26, while
             // "0X1A" fails to parse.
             Long tmplongkey = new Long ( Long.parseLong(key,16));
             //lets push this into the hash table
             prophash.put( tmplongkey, proptemp);
             ticcimstream.close();
         }catch ( IOException e){
                 TWGRas.debug( TWGRas.INVENTORY, new StringBuffer().append("IOException loading file ").append(propdir)
                 .append(filelist[filecnt]).toString());
                 TWGRas.debug( TWGRas.INVENTORY, e.toString());
         }catch ( NumberFormatException e){
                 TWGRas.debug( TWGRas.INVENTORY, new StringBuffer().append("Number format exception while parsing the groupid offile ").
                 append(propdir).append(filelist[filecnt]).toString());
                 TWGRas.debug( TWGRas.INVENTORY, e.toString());
         }
     }
  }
}

public Vector getAllIds()
{
  Vector ids = new Vector();
  Enumeration cimpropsenum = prophash.keys();
  while ( cimpropsenum.hasMoreElements())
  {
    Long id = (Long) cimpropsenum.nextElement();
    ids.addElement(id);
  }
  return ids;
}

public Properties getProperties(Long key)
{
  // Returns null for an id that no loaded file declared.
  return (Properties)prophash.get(key);
}

public class TWGInvTICCIMFileFilter implements FilenameFilter
{
  public TWGInvTICCIMFileFilter()
  {
    super();
  }

  public boolean accept(File dir, String name)
  {
    // The suffix match is case-sensitive.
    return name.endsWith(".CIMTicExt");
  }
}
}
