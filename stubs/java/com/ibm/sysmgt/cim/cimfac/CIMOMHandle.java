/*
 * Stand-in for com.ibm.sysmgt.cim.cimfac.CIMOMHandle (IBM's connection to a CIM server) and for the
 * CIM server itself: it serves the CIM instances of one namespace read from an instance file.
 * The file has one line "instance <namespace> <class>" per instance followed by its properties, one a
 * line: "<name> <type> <value>", type a MOF type name (uint8 ... sint64, real32, real64, boolean,
 * string, char16, datetime; "[]" after it for an array), value the rest of the line (array elements
 * separated by commas). Empty lines and lines starting with # are skipped. Names are case-insensitive.
 */
package com.ibm.sysmgt.cim.cimfac;

import com.sun.wbem.cim.CIMDataType;
import com.sun.wbem.cim.CIMDateTime;
import com.sun.wbem.cim.CIMException;
import com.sun.wbem.cim.CIMInstance;
import com.sun.wbem.cim.CIMObjectPath;
import com.sun.wbem.cim.CIMValue;
import com.sun.wbem.cim.UnsignedInt16;
import com.sun.wbem.cim.UnsignedInt32;
import com.sun.wbem.cim.UnsignedInt64;
import com.sun.wbem.cim.UnsignedInt8;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Vector;

public class CIMOMHandle
{
	/** the MOF type names by CIMDataType code */
	private static final String[] TYPE_NAMES = { "uint8", "sint8", "uint16", "sint16", "uint32", "sint32",
		"uint64", "sint64", "string", "boolean", "real32", "real64", "datetime", "char16" };

	/** the instances of the namespace, null when closed */
	private Vector instances = new Vector();

	/**
	 * Reads the instances of a namespace from the instance file.
	 * @throws CIMException CIM_ERR_FAILED when the file cannot be read or has a bad line
	 */
	CIMOMHandle(String nameSpace, File file) throws CIMException
	{
		int lineNo = 0;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)))
		{
			CIMInstance inst = null;
			boolean inNameSpace = false;
			String line;
			while ((line = in.readLine()) != null)
			{
				lineNo++;
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#"))
					continue;
				String[] f = line.split("\\s+", 3);
				if (f[0].equals("instance"))
				{
					if (f.length != 3)
						throw new IllegalArgumentException("instance needs a namespace and a class");
					inst = new CIMInstance(f[2]);
					inNameSpace = f[1].equalsIgnoreCase(nameSpace);
					if (inNameSpace)
						instances.addElement(inst);
				}
				else if (inst == null || f.length < 2)
					throw new IllegalArgumentException("expected a property \"name type value\" of an instance");
				else if (inNameSpace)
					inst.setProperty(f[0], parseValue(f[1], f.length == 3 ? f[2] : ""));
			}
		}
		catch (IOException e)
		{
			throw new CIMException("CIM_ERR_FAILED: " + e);
		}
		catch (IllegalArgumentException e)
		{
			throw new CIMException("CIM_ERR_FAILED: " + file + ":" + lineNo + ": " + e.getMessage());
		}
	}

	/**
	 * Enumerates the instances of a class in this namespace, with all their properties.
	 * @param path the class
	 * @return the CIMInstance
	 * @throws CIMException CIM_ERR_FAILED when closed
	 */
	public Enumeration enumerateInstances(CIMObjectPath path, boolean deep, boolean localOnly,
		boolean includeQualifiers, boolean includeClassOrigin, String[] propertyList) throws CIMException
	{
		if (instances == null)
			throw new CIMException("CIM_ERR_FAILED: connection closed");
		Vector found = new Vector();
		for (int i = 0; i < instances.size(); i++)
		{
			CIMInstance inst = (CIMInstance)instances.elementAt(i);
			if (inst.getClassName().equalsIgnoreCase(path.getObjectName()))
				found.addElement(inst);
		}
		return found.elements();
	}

	public void close()
	{
		instances = null;
	}

	/** @return the value of a MOF type from its text */
	private static CIMValue parseValue(String typeName, String text)
	{
		boolean array = typeName.endsWith("[]");
		String name = array ? typeName.substring(0, typeName.length() - 2) : typeName;
		int type = -1;
		for (int i = 0; i < TYPE_NAMES.length; i++)
			if (TYPE_NAMES[i].equalsIgnoreCase(name))
				type = i;
		if (type < 0)
			throw new IllegalArgumentException("unknown type " + typeName);
		if (!array)
			return new CIMValue(parseScalar(type, text), new CIMDataType(type));
		Vector v = new Vector();
		if (text.length() > 0)
		{
			String[] items = text.split(",");
			for (int i = 0; i < items.length; i++)
				v.addElement(parseScalar(type, items[i].trim()));
		}
		return new CIMValue(v, new CIMDataType(type + CIMDataType.ARRAY_OFFSET));
	}

	/** @return the value in the Java class CIMValue holds for the type */
	private static Object parseScalar(int type, String text)
	{
		switch (type)
		{
		case CIMDataType.UINT8:		return new UnsignedInt8(text);
		case CIMDataType.UINT16:	return new UnsignedInt16(text);
		case CIMDataType.UINT32:	return new UnsignedInt32(text);
		case CIMDataType.UINT64:	return new UnsignedInt64(text);
		case CIMDataType.SINT8:		return Integer.valueOf(Byte.parseByte(text));
		case CIMDataType.SINT16:	return Integer.valueOf(Short.parseShort(text));
		case CIMDataType.SINT32:	return Integer.valueOf(text);
		case CIMDataType.SINT64:	return Long.valueOf(text);
		case CIMDataType.REAL32:	return Double.valueOf(Float.parseFloat(text));
		case CIMDataType.REAL64:	return Double.valueOf(text);
		case CIMDataType.BOOLEAN:
			if (!text.equalsIgnoreCase("true") && !text.equalsIgnoreCase("false"))
				throw new IllegalArgumentException("not a boolean: " + text);
			return Boolean.valueOf(text);
		case CIMDataType.DATETIME:	return new CIMDateTime(text);
		case CIMDataType.CHAR16:
			if (text.length() != 1)
				throw new IllegalArgumentException("not one character: " + text);
			return Character.valueOf(text.charAt(0));
		default:					return text;
		}
	}
}
