/*
 * Reads CIM instances from the local CIM server and turns them into inventory tables whose layout
 * comes from TICCIMProperties. getIds lists the table ids known to the property sets. For each id,
 * getTable takes a property set naming the CIM namespace, the class and an ordered list of
 * "Attrib.N" property names. It then enumerates every instance of that class and converts each
 * listed property into a table attribute numbered N, one row per instance. A failure to load or
 * create the client sets a static flag that makes every later getTable call return null.
 */
package com.syrerio.tic;

import com.ibm.sysmgt.cim.cimfac.CIMClientFactory;
import com.ibm.sysmgt.cim.cimfac.CIMOMHandle;
import com.sun.wbem.cim.CIMDataType;
import com.sun.wbem.cim.CIMDateTime;
import com.sun.wbem.cim.CIMException;
import com.sun.wbem.cim.CIMInstance;
import com.sun.wbem.cim.CIMNameSpace;
import com.sun.wbem.cim.CIMObjectPath;
import com.sun.wbem.cim.CIMProperty;
import com.sun.wbem.cim.CIMValue;
import com.sun.wbem.cim.UnsignedInt16;
import com.sun.wbem.cim.UnsignedInt32;
import com.sun.wbem.cim.UnsignedInt64;
import com.sun.wbem.cim.UnsignedInt8;
import com.sun.wbem.security.LocalPasswordCredential;
import com.sun.wbem.security.LocalUserPrincipal;
import com.sun.wbem.security.UserPrincipal;
import com.syrerio.twg.libs.TWGEnvironment;
import com.syrerio.twg.log.TWGRas;

import java.security.Principal;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class CIMAdapterGroup extends TicGroup {	
	
	/**
	 * Source of both the id list returned by getIds and the property set getTable uses for a given
	 * id.
	 */
	TICCIMProperties cimprops = new TICCIMProperties();
	/**
	 * Static, so it is shared by all instances; once set by one of the class-loading failures in
	 * getTable it stays set, as nothing in this class clears it.
	 */
	static boolean cimdead = false;

    /**
     * Read once when the class is initialised; a null or empty value makes getTable fall back to a
     * LocalUserPrincipal.
     */
    private static String cimUser = TWGEnvironment.getRunAsUser();
	
	/**
	 * The table id is not set here; it comes from the argument of each getTable call.
	 */
	public CIMAdapterGroup()
	{
		setVersion(1);
	}
	
	public Vector getIds()
	{
		return cimprops.getAllIds();
	}

	/**
	 * Returns null when cimdead is set or any caught exception occurs; otherwise returns a table
	 * that has zero rows if no instance yields any attribute.
	 */
	public TicTable getTable( Long id )
	{
		if (cimdead)
			return null;
		
		TicTable table = new TicTable(id.longValue(), getVersion());
		TicTableRow row = new TicTableRow();
		tic_data_type_value val = null;		
		String proptoget = null;
		CIMOMHandle cc = null;
 
	    // Create the user credentials
		Principal principal = null;
    	if (cimUser != null && cimUser.length() > 0)
    		principal = new UserPrincipal(cimUser);
    	else
    		principal = new LocalUserPrincipal();
	    
	    LocalPasswordCredential lpc = new LocalPasswordCredential();
	    
	    // The host is always the loopback address; only the namespace path changes with the table
	    // id.
	    CIMNameSpace ns = new CIMNameSpace("127.0.0.1");
	    
	    // get the name space properties
		Properties currentprops = cimprops.getProperties(id);
		currentprops.elements();
	
    	// Set the name space and connect to the client
    	ns.setNameSpace(currentprops.getProperty("NameSpace"));	
	    try {
	      cc = CIMClientFactory.getClient(ns,principal,lpc,0);
	      
	      // Get my class name
	      CIMObjectPath cop = new CIMObjectPath(currentprops.getProperty("ClassName"));

	      // Retrieve all of the class instances
	      for (Enumeration e_instances = cc.enumerateInstances(cop, true, false, true, true, null);
	           e_instances.hasMoreElements();) {

	     	  CIMInstance instance = (CIMInstance)e_instances.nextElement();
	     
	     	  // i is both the suffix of the "Attrib.N" key and the attribute id, and the first
	     	  // missing key ends the loop: with Attrib.1, Attrib.2 and Attrib.4 defined, Attrib.4
	     	  // is never read.
	     	  int i=1;
	     	  boolean moreattribs=true;
	     	  String attribstr = new String("Attrib.");
	     
	     	  row = new TicTableRow();
	     	  
	     	  while(currentprops.containsKey(attribstr+i))	
	     	  {	 
	             proptoget  = currentprops.getProperty(attribstr+i);
	             if (TWGRas.isTraceINVENTORY)
					TWGRas.debugH(TWGRas.INVENTORY,"Trying to Retrieve : "+proptoget);

	             // A property absent from the instance, or one whose value is null, is skipped but
	             // still uses up its number, so later attributes keep their ids and the row can
	             // have gaps.
	             CIMProperty cpropval = instance.getProperty(proptoget);
	             if (cpropval != null)
	             {
	            	 CIMValue cimval = cpropval.getValue();
	            	 if (cimval != null) 
	            	 {
			             if (TWGRas.isTraceINVENTORY)
							TWGRas.debug(TWGRas.INVENTORY,"Converting : " + proptoget +
									"  to value from cim ->  " +
									cimval.toString());		             
	            		 
	            		 Object tmpobj =  cimval.getValue();
	            		 if (tmpobj != null)
	            		 {
	            			// CIM data type code of the value
	            			int dtype = (cimval.getType()).getType();
                             
	            			// Signed integers and UINT8 to UINT32 become int values, reals become
	            			// doubles, booleans become 1 or 0, and UINT64 becomes its decimal
	            			// string; types not listed leave val null, so the property is dropped.
	            			switch( dtype )
	            			{
	            				case CIMDataType.SINT8:
	            				case CIMDataType.SINT16:
	            				case CIMDataType.SINT32:
	            					Integer tmpint = (Integer)tmpobj; 
	            					val = new tic_data_type_value(tmpint.intValue()); 
	            					break;
		                   
	            				case CIMDataType.SINT64:
	            					Long tmplong =(Long)tmpobj; 
	            					val = new tic_data_type_value(tmplong.intValue()); 
	            					break;
		                   
	            				case CIMDataType.REAL32:
	            				case CIMDataType.REAL64:
	            					Double tmpdouble = (Double)tmpobj; 
	            					val = new tic_data_type_value(tmpdouble.doubleValue()); 
	            					break;
		                    
	            				// The stored text is the CIMValue's string form with its
	            				// surrounding quotes removed, not the raw String object.
	            				case CIMDataType.STRING:
	            					String tmpstring = (String)tmpobj; 
	            					if (tmpstring != null)
	            						val = new tic_data_type_value( stripQuotes(cimval.toString()) );
	            					break;
		
	            				case CIMDataType.DATETIME:
	            					CIMDateTime tmpdate = (CIMDateTime)tmpobj;
	            					if (tmpdate != null)
	            					{
	            						Date tmptime = tmpdate.getCalendar().getTime();
	            						val = new tic_data_type_value( tmptime );
	            					}
	            					break;

	            				case CIMDataType.CHAR16:
	            					val = new tic_data_type_value(cimval.toString());
					                    break;

	            				case CIMDataType.UINT32:
	            					UnsignedInt32 tmpuint32 = (UnsignedInt32)tmpobj; 
	            					val = new tic_data_type_value(tmpuint32.intValue()); 
	            					break;      			
	            				case CIMDataType.UINT16:
	            					UnsignedInt16 myint = (UnsignedInt16)tmpobj; 
	            					val = new tic_data_type_value(myint.intValue()); 
	            					break;
	            				case CIMDataType.UINT8:
	            					UnsignedInt8 tmpuint8 = (UnsignedInt8)tmpobj; 
	            					val = new tic_data_type_value(tmpuint8.intValue()); 
	            					break;
	            				case CIMDataType.UINT64:
	            					UnsignedInt64 tmpuint64 = (UnsignedInt64)tmpobj; 
	          					    val = new tic_data_type_value(tmpuint64.toString()); 
	                                break;

	            				case CIMDataType.BOOLEAN:
	            					Boolean tmpbool = (Boolean)tmpobj;

	            					if (tmpbool)
	            						val = new tic_data_type_value(1L);
	            					else
	            						val = new tic_data_type_value(0L);
	            					break;
		                    
	            				case CIMDataType.STRING_ARRAY:
	            					Vector tmpstringvector = (Vector)tmpobj;
	            					Enumeration strenum = tmpstringvector.elements();
	            					StringBuffer tmpstrbuf = new StringBuffer();

	            					while (strenum.hasMoreElements()) 
	            					{
	            						String tmpstrng = (String)strenum.nextElement();
	            						tmpstrbuf.append( stripQuotes(tmpstrng) );
	            						tmpstrbuf.append(" ");
	            					}
	            					// Each element is followed by a space and the result is cut to
	            					// at most 255 characters; for example {"a", "b"} becomes "a b
	            					// ", four characters long.
	            					val = new tic_data_type_value( tmpstrbuf.substring(0, tmpstrbuf.length() > 255 ? 255 : tmpstrbuf.length() ) );
	            					break;
	                    
	            				// Only the first element is kept; an empty array leaves val null,
	            				// so the property is dropped.
	            				case CIMDataType.UINT16_ARRAY: 
	            					Vector tmpint16vector = (Vector)tmpobj;
	            					Enumeration int16enum = tmpint16vector.elements();
	            					if (int16enum.hasMoreElements()) 
	            					{
	            						UnsignedInt16 tmpuint16 = (UnsignedInt16)int16enum.nextElement();
	            						val = new tic_data_type_value(tmpuint16.intValue());
	            					}
	            					break;
	                    
	            				case CIMDataType.CHAR16_ARRAY:
	            					if (TWGRas.isTraceINVENTORY)
										TWGRas.debug(TWGRas.INVENTORY, "CIM returned a CHAR16_ARRAY, add handling.");
	            					break;		
		
	            				default:
	            					break;

	            			}
	            			
	            			if (val != null)
	            			{
	            				if (TWGRas.isTraceINVENTORY)
									TWGRas.debugH(TWGRas.INVENTORY,"Adding at location " + i + " the val: "+ val.toString());
	            				TicTableAttrib attrib = new TicTableAttrib(i, val );
	            				row.addAttrib(attrib);
	            				// val is declared outside both loops, so without this reset a
	            				// later property of an unhandled type would be added again with
	            				// this value.
	            				val = null;
	            			}
	            		 }
	            		 else
	            			 if (TWGRas.isTraceINVENTORY)
								TWGRas.debugH(TWGRas.INVENTORY,"cimval was null for property "+ proptoget);
	            	 }
	             }
	             i++;
	     	  } // loop thru all properties 

	     	  // An instance that produced no attributes adds no row, so the table can have fewer
	     	  // rows than there are instances.
	     	  if (row.getNumAttribs()>0)
	     	  	table.addRow(row);
	      } // enum loop
	      
	      cc.close();
	      cc = null;
	      return table;
	      
	   } 
	   catch (ClassCastException e) 
	   {
		   // These two failures are logged and return null but leave cimdead unset, so the next
		   // call tries again; proptoget names the last property attempted, or null if the loop
		   // was never reached.
		   TWGRas.debug(TWGRas.INVENTORY,"CCE: Table ID: "+ id + "Property " +  proptoget);
		   TWGRas.debug(TWGRas.INVENTORY,e.toString());
	   }
	   catch (CIMException e) 
	   {
		   TWGRas.debug(TWGRas.INVENTORY,"CE: Table ID: "+ id + "Property " +  proptoget);
		   TWGRas.debug(TWGRas.INVENTORY,e.toString());
	   }
	   catch (ClassNotFoundException e) 
	   {
		   // This failure and the next two set the flag, so every later call on any instance
		   // returns null at once.
		   cimdead = true;
		   TWGRas.debug(TWGRas.INVENTORY,"CNFE: Table ID: "+ id + "Property " +  proptoget);
		   TWGRas.debug(TWGRas.INVENTORY,e.toString());
	   }
	   catch (IllegalAccessException e) 
	   {
		   cimdead = true;
		   TWGRas.debug(TWGRas.INVENTORY,"IAE: Table ID: "+ id + "Property " +  proptoget);
		   TWGRas.debug(TWGRas.INVENTORY,e.toString());
	   }
	   catch (InstantiationException e) 
	   {
		   cimdead = true;
		   TWGRas.debug(TWGRas.INVENTORY,"IE: Table ID: "+ id + "Property " +  proptoget);
		   TWGRas.debug(TWGRas.INVENTORY,e.toString());
	   }

	   return null;
	} // getTable
	
	
	/**
	 * Returns null for null or one-character input. Otherwise, if the trimmed text starts and ends
	 * with a double quote, it returns the trimmed text without those quotes; if not, it returns
	 * the input untrimmed. For example "  \"abc\" " gives abc, while "abc " stays "abc ".
	 */
	public String stripQuotes( String toStrip )
	{
		String stripped = null;
		
		if ( (toStrip != null) && (toStrip.length() > 1) )
		{
			stripped = new String(toStrip);
			String trimmed = stripped.trim();
			int length = trimmed.length();

			// The length test keeps a lone quote character from counting as both the opening and
			// the closing quote.
			if (     (length > 1)
			      && (trimmed.charAt(0) == '"')
			      && (trimmed.charAt(length-1) =='"'))
				stripped = trimmed.substring(1, length-1);	
		}
		
		return stripped;
	}
	
}
