/*
 * Holds one audit log's settings in public mutable fields, prints them to standard output whenever
 * an instance is built, and renders them as one line with the category mask in hex.
 */
package com.syrerio.twg.log;

import java.io.Serializable;

public class TWGAuditSettings implements Serializable {
	
	public String key;
	public boolean enabled;
	public String fileName;
	public int auditLogSize;
	public int numberOfFiles;
	public long categoryMask;
	public String resourceBundleClassName;


	public TWGAuditSettings(String key, boolean enabled, String fileName,
			int auditLogSize, int numberOfFiles, long categoryMask, String resourceBundle){

		this.key = key;
		this.enabled = enabled;
		this.fileName = fileName;
		this.auditLogSize = auditLogSize;
		this.numberOfFiles = numberOfFiles;
		this.categoryMask = categoryMask;
		this.resourceBundleClassName = resourceBundle;

		// Runs on every construction; unlike toString, this line leaves out enabled and prints the
		// mask in decimal.
		System.out.println("TWGAuditSettings.CTOR: key = " + key + ", fileName = " + fileName +
				", logSize = " + auditLogSize + "numFiles = " + numberOfFiles + ", categoryMask = " +
				categoryMask + ", resourceBundle = " + resourceBundle);
	}

	public String toString(){
		return "TWGAuditSettings: { key = " + key + 
				", enabled = " + enabled + 
				", fileName = " + fileName + 
				", auditLogSize = " + auditLogSize + 
				", numberOfFiles = " + numberOfFiles + 
				", categoryMask = "+ Long.toHexString(categoryMask) + 
				", resourceBundleClassName = " + resourceBundleClassName + " }";
	}

}
