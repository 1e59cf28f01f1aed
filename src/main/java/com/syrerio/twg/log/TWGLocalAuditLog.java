package com.syrerio.twg.log;

import com.syrerio.twg.libs.ObjectQueue;
import com.syrerio.twg.libs.TWGEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TWGLocalAuditLog extends Thread implements TWGAuditLog{
    private Logger parentLogger;
    private Hashtable loggers;
    private long categoryMask = TWGAuditRecord.ALL;
    private String key;
    private boolean enabled;
    private String fileName;
    private int auditLogSize;
    private int numberOfFiles;
    private FileHandler auditFileHandler;
    private ResourceBundle resources;

    private ObjectQueue queue = null;
    
    /**
     * Constructs a new TWGLocalAuditLog.
     *
     */
    protected TWGLocalAuditLog(String key, boolean enabled, String fileName, int auditLogSize, int numberOfFiles, 
        long categoryMask, String resourceBundleClassName){
        System.out.println("TWGLocalAuditLog.CTOR: creating the TWGLocalAuditLog");
        this.key = key;
        this.enabled = enabled;
        this.fileName = addPathToFilename(fileName);
        this.auditLogSize = auditLogSize;
        this.numberOfFiles = numberOfFiles;
        this.categoryMask = categoryMask;
        loggers = new Hashtable();
		
        // The category loggers are named as children of this logger, so their records reach the
        // single file handler added to it. Per-category levels filter records before they get
        // there.
        parentLogger = Logger.getLogger("com.syrerio.twg.log.AUDIT", resourceBundleClassName);
    	loggers.put(TWGAuditRecord.ALL_KEY, parentLogger);
		loggers.put(TWGAuditRecord.SECURITY_KEY, Logger.getLogger("com.syrerio.twg.log.AUDIT.SECURITY", resourceBundleClassName));
		loggers.put(TWGAuditRecord.TASK_ACTIVATE_DEACTIVATE_KEY, Logger.getLogger("com.syrerio.twg.log.AUDIT.TASK_ACTIVATE_DEACTIVATE", resourceBundleClassName));
		loggers.put(TWGAuditRecord.USER_ADMIN_KEY, Logger.getLogger("com.syrerio.twg.log.AUDIT.USER_ADMIN", resourceBundleClassName));
		loggers.put(TWGAuditRecord.FILE_WRITE_KEY, Logger.getLogger("com.syrerio.twg.log.AUDIT.FILE_WRITE", resourceBundleClassName));
		loggers.put(TWGAuditRecord.FILE_READ_KEY, Logger.getLogger("com.syrerio.twg.log.AUDIT.FILE_READ", resourceBundleClassName));
		loggers.put(TWGAuditRecord.REMOTE_ACCESS_KEY, Logger.getLogger("com.syrerio.twg.log.AUDIT.REMOTE_ACCESS", resourceBundleClassName));
		loggers.put(TWGAuditRecord.REMOTE_COMMAND_KEY, Logger.getLogger("com.syrerio.twg.log.AUDIT.REMOTE_COMMAND", resourceBundleClassName));
		loggers.put(TWGAuditRecord.CONFIGURATION_KEY, Logger.getLogger("com.syrerio.twg.log.AUDIT.CONFIGURATION", resourceBundleClassName));
		loggers.put(TWGAuditRecord.CIM_KEY, Logger.getLogger("com.syrerio.twg.log.AUDIT.CIM", resourceBundleClassName));
		loggers.put(TWGAuditRecord.CLI_KEY, Logger.getLogger("com.syrerio.twg.log.AUDIT.CLI", resourceBundleClassName));

		addFileHandler(this.fileName, this.numberOfFiles, this.auditLogSize);
        
        parentLogger.setLevel(TWGLevel.AUDIT);
        // Keeps audit records out of the root logger's handlers, so they go only to the audit
        // file.
        parentLogger.setUseParentHandlers(false);
        changeAuditLevels();

		//Get the resources for translating
        resources = ResourceBundle.getBundle(resourceBundleClassName, Locale.getDefault());

        //Put an audit record saying that auditing has been started at this time
        String[] parms = {"","","",maskToString(this.categoryMask), Integer.toString(this.numberOfFiles), this.fileName, 
            Integer.toString(this.auditLogSize), ""};
        Logger securityLogger = (Logger) loggers.get(TWGAuditRecord.SECURITY_KEY);
        securityLogger.logp(TWGLevel.AUDIT, getTranslatedString("IBM_DIRECTOR_AUDITING"), 
        getTranslatedString("INITIALIZING_AUDITING"), "AUDIT_CURRENT_RECORD", parms);
		
        queue = new ObjectQueue();
        // The JVM will not wait for this thread at exit, so records still queued then are never
        // written.
        setDaemon(true);
        start();
		
    }

	/**
	 * Escapes every '%' in the file name except the first "%g" so it can be used as a FileHandler pattern.
	 */
	private String fixUpFileName(){
        String newFileName = fileName;
        int curr = 0;
        boolean foundNumberSpot = false;
        boolean done = false;
        while (!done){
            int i = newFileName.indexOf('%', curr);
            if (i == -1){
                done = true;
            }
            else if (i < (newFileName.length() - 1)){
                // Only the first "%g" stays as the generation placeholder; any later "%g" is
                // escaped. For example "a%g%t%g" becomes "a%g%%t%%g".
                if (newFileName.charAt(i + 1) == 'g' && !foundNumberSpot){
                    foundNumberSpot = true;
                    curr = i + 2;
                }
                else{
                    // Doubles this '%' so FileHandler writes a literal percent sign. curr moves
                    // past both characters so the new '%' is not seen again.
                    newFileName = newFileName.substring(0, i + 1) + '%' + newFileName.substring(i + 1, newFileName.length());
                    curr = i + 2;
                }
            }
            else{
                // A lone trailing '%' has no following character, so it is doubled here and the
                // scan ends.
                newFileName += '%';
                done = true;
            }
        }
        return newFileName;
    }
	
    private String addPathToFilename(String theName){
        // we have a name that needs the path put onto it.
        if (theName != null && theName.length() > 0 && theName.indexOf(File.separatorChar) == -1){
            return TWGEnvironment.getLogDirectory() + File.separator + theName;
        }
        else{
            return theName;
        }
    }
    
    /**
     * Turns a category mask into a displayable string in human readable form
     */
    private String maskToString(long categoryMask) {
        String retVal = "";
        try{
            Vector v = TWGAuditManager.getSelectedCategories(categoryMask);
            for (int i = 0; i < v.size() - 1; i++){
                retVal += " " + resources.getString((String) v.get(i)) + " |";
            }
            // Two categories give " A | B ". No categories give "". Any failure, such as a missing
            // key, gives hex, so 255 shows as "ff".
            if (v.size() > 0){
                retVal += " " + resources.getString((String) v.get(v.size() - 1)) + " ";
            }
        }
        catch (Exception e){
            retVal = Long.toHexString(categoryMask);
        }
        return retVal;            
    }
	
	
    /**
	 * All the same as the other audit, but it adds in no additional data.
	 */
	public void audit(int action, String user, String requestingSystem, String[] requestedSystems, String[] parms){
		audit(action, user, requestingSystem, requestedSystems, parms, null, null);
	}
	
    /**
     * Method that logs messages to the audit log
     */
    public void audit(int action, String user, String requestingSystem, String[] requestedSystems,String[] parms, String directorApp, String operation){
		TWGAuditRecord record = new TWGAuditRecord(action, user, requestingSystem, requestedSystems, parms, directorApp, operation);
		audit(record);
    }
    /**
     * Method that logs messages to the audit log
     */
    public void audit(TWGAuditRecord record){
		TWGAuditRecord[] records = {record};
		audit(records);
    }
    /**
     * Method that logs messages to the audit log
     */ 
    public void audit(TWGAuditRecord[] records){
		// Records are written later on the queue thread. Settings changes go through the same
		// queue, so they apply in order with records.
		queue.enqueue(records);
    }
    /**
     * Method to check if auditing is active for the given action
     */
    public boolean auditingEnabled(int action){
		long actionCategory = TWGAuditRecord.getActionCategory(action);
		return auditingEnabled(actionCategory);
    }
    /**
     * Method to check if auditing for the given category is active for the given action
     */
    public boolean auditingEnabled(long actionCategory){
		// Every bit of the category must be in the mask. With mask 0x6, category 0x4 passes and 0x
		// c does not. A category of 0 passes whenever auditing is enabled.
		return enabled && ((actionCategory & categoryMask) == actionCategory);
    }
		
    /**
     *  @param settings The new settings to use
     *	@param deleteOldLogs Whether or not old logs should be deleted
     *	@param user The user changing the settings (for auditing)
     *	@param consoleName The system initiating the request (for auditing)
     * Methods for changing and accessing auditing settings.
     */
    protected void changeAuditLogSettings(TWGAuditSettings settings, boolean deleteOldLogs, String user, String consoleName){
		// run accepts only this exact four-element shape with a Boolean; any other shape is
		// dropped silently.
		queue.enqueue(new Object[]{settings, new Boolean(deleteOldLogs), user, consoleName});
    }

    protected void deleteAuditLogs(){
		queue.enqueue("DELETE_OLD_LOGS");
    }
	
    /**
     * Main loop
     */
    public void run(){
		try{
	 	    boolean done = false;
	 	    System.out.println("TWGLocalAuditLog.run: starting the loop");
	 	    while (!done){
	 				Object object = queue.dequeue();
	 				try{
	 				// A null from the queue ends the loop and the thread.
	 				if (object != null){
	 				    // array of audit records
	 				    if (object instanceof TWGAuditRecord[]){
	 						writeAuditRecords((TWGAuditRecord[]) object);
	 				    }
	 				    // command with parameters
	 				    else if (object instanceof Object[]){
	 						Object[] array = (Object[]) object;
	 						// checks for change audit settings
	 						if (array.length == 4 
	 							&& array[0] instanceof TWGAuditSettings
	 							&& array[1] instanceof Boolean
	 							&& array[2] instanceof String
	 							&& array[3] instanceof String){
	 						    changeSettings((TWGAuditSettings) array[0], ((Boolean) array[1]).booleanValue(), (String) array[2],
	 						    	(String) array[3]);
	 						}
	 				    }
	 				    // command with no parameters
	 				    else if (object instanceof String){
	 						String cmd = (String) object;
	 						if (cmd.equals("DELETE_OLD_LOGS")){
	 						    deleteOldLogs();
	 						}
	 						else{
	 						    System.out.println("TWGLocalAuditLog.run: command not found: " + cmd);
	 						}
	 				    }
	 				}
	 				else{
	 				    done = true;
	 				}
	 				}
	 				catch (RuntimeException e){
	 				    System.out.println("TWGLocalAuditLog.run: exception thrown processing an audit log queue item: " + e);
	 				    e.printStackTrace();
	 				}
	 	    }
		}
		catch (Exception e){
	 	    System.out.println("TWGLocalAuditLog.run: exception thrown reading from audit log queue: " + e);
	 	    e.printStackTrace();
		}
    }
    /**
     * Runs in the queue thread and writes the records to their category loggers.
     */
    private synchronized void writeAuditRecords(TWGAuditRecord[] records){
        // go through and log each record as we come across it.
        for (int i = 0; i < records.length; i++){
            TWGAuditRecord record = records[i];
            if (auditingEnabled(record.getActionCategory())){
				// Keys are Long. A category with no logger throws here; run catches it, and the
				// rest of this batch is not written.
				Logger currLogger = (Logger) loggers.get(new Long(record.getActionCategory()));
		    	if (currLogger == null){
		    	    throw new NullPointerException("TWGLocalAuditLog.writeAuditRecords, couldn't find logger for " 
		    	    	+ record.getActionCategory() + ", hashtable contains: " + loggers);
		    	}
				// This changes the array returned by getAllParms in place, turning "a,b" into
				// "a;b".
				String[] parms = replaceCommas(record.getAllParms());
                // The translated action string may reference more {n} placeholders than there are
                // parms; pad the parms with empty strings so every placeholder has a value.
                String translatedActionString = getTranslatedString(record.getActionString());
                int count = 0;
                while (true){
	                // Example: with 2 parms and a translated string holding {2} and {3}, count
	                // becomes 2 and parms grows to 4. Counting stops at the first missing index,
	                // so {5} without {4} is not padded.
	                if (translatedActionString.indexOf("{" + (parms.length + count) + "}") != -1){
	                    count++;
	                }
	                else{
	                    break;
	                }
                }
                if (count > 0){
                    String[] moreParms = new String[parms.length + count];
                    System.arraycopy(parms, 0, moreParms, 0, parms.length);
					for (int j = 0; j < count; j++){
					    moreParms[parms.length + j] = "";
					}
		            parms = moreParms;
              	}
				currLogger.logp(TWGLevel.AUDIT, record.getDirectorApp(), 
				record.getOperation(), record.getActionString(), parms);				
            }
        }
    }
	
    public String getTranslatedString(String key){
        try{
            return resources.getString(key);
        }
        catch (Exception e){
            // A missing key gives "", so no placeholders are found and no padding is added.
            return "";
        }
    }

	
    /**
     * Changes the settings
     */
    private void changeSettings(TWGAuditSettings settings, boolean deleteOldLogs, String user, String consoleName){
    	Logger securityLogger = (Logger) loggers.get(TWGAuditRecord.SECURITY_KEY);

		String fullFilename = addPathToFilename(settings.fileName);
    	//Put an audit record saying that the settings have been changed
        String[] parmsOld = {user, consoleName, "",maskToString(categoryMask), 
        	Integer.toString(numberOfFiles), fileName, Integer.toString(auditLogSize), ""};
        String[] parmsNew = {user, consoleName, "",maskToString(settings.categoryMask), 
        	Integer.toString(settings.numberOfFiles), fullFilename, Integer.toString(settings.auditLogSize), ""};
     
     	// These records go to the current file before any handler swap. If the handler is replaced
     	// below, they are written again into the new file.
     	if (!deleteOldLogs){
	        if (auditingEnabled(TWGAuditRecord.SECURITY)){
	            securityLogger.logp(TWGLevel.AUDIT, getTranslatedString("IBM_DIRECTOR_AUDITING"), 
	            getTranslatedString("CHANGING_AUDITING_SETTINGS"), "AUDIT_PREVIOUS_RECORD", parmsOld);
	        }
	        if (auditingEnabled(TWGAuditRecord.SECURITY)){
	            securityLogger.logp(TWGLevel.AUDIT, getTranslatedString("IBM_DIRECTOR_AUDITING"), 
	            getTranslatedString("CHANGING_AUDITING_SETTINGS"), "AUDIT_CURRENT_RECORD", parmsNew);
	        }
	    }
	    if (deleteOldLogs){
			deleteOldLogs();
	    }

    	// The checks below use the new enabled flag and mask.
    	enabled = settings.enabled;
    	categoryMask = settings.categoryMask;
    	changeAuditLevels();

	    // now we need to check whether the file handler has to be replaced.
	    if (deleteOldLogs || 
			!fileName.equals(fullFilename) ||
	    	numberOfFiles != settings.numberOfFiles ||
	    	auditLogSize != settings.auditLogSize){
	
	    	// either the filename or the logsize has changed.  Tell the file handler to update.
	    	removeFileHandler();
	    	addFileHandler(fullFilename, settings.numberOfFiles, settings.auditLogSize);
	
			if (auditingEnabled(TWGAuditRecord.SECURITY)){
				securityLogger.logp(TWGLevel.AUDIT, getTranslatedString("IBM_DIRECTOR_AUDITING"), 
				getTranslatedString("CHANGING_AUDITING_SETTINGS"), "AUDIT_PREVIOUS_RECORD", parmsOld);
	        }
	        if (auditingEnabled(TWGAuditRecord.SECURITY)){
	            securityLogger.logp(TWGLevel.AUDIT, getTranslatedString("IBM_DIRECTOR_AUDITING"), 
	            getTranslatedString("CHANGING_AUDITING_SETTINGS"), "AUDIT_CURRENT_RECORD", parmsNew);
	        }
	    }
    }

    /**
     * Turns on or off auditing at the different levels now.
     */
    private void changeAuditLevels(){
        // ALL_KEY is skipped so the parent stays at AUDIT. Only the category loggers are switched,
        // and one set to OFF drops its records even though the parent would pass them.
        Enumeration loggersEnum = loggers.keys();
        while (loggersEnum.hasMoreElements()){
            Long logKey = (Long) loggersEnum.nextElement();
            if (logKey.longValue() != TWGAuditRecord.ALL_KEY.longValue()){
                Logger currLogger = (Logger) loggers.get(logKey);
                if (enabled && ((logKey.longValue() & categoryMask) == logKey.longValue())){
                    currLogger.setLevel(TWGLevel.AUDIT);
                }
                else{
                    currLogger.setLevel(Level.OFF);
                }
            }
        }
    }
    /**
     * Removes the file handler from the parent logger and flushes and closes it.
     * it's up to the caller to delete the file as necessary.
     */
    private void removeFileHandler(){
        if (auditFileHandler == null){
            return;
        }
        parentLogger.removeHandler(auditFileHandler);
        auditFileHandler.flush();
        auditFileHandler.close();
    }
    /**
     * Puts a new file handler on with the new params.
     */
    private void addFileHandler(String newFilename, int newNumberOfFiles, int newAuditLogSize){
        // Fields are set before clamping, so they end up holding the values actually used.
        fileName = newFilename;
        numberOfFiles = newNumberOfFiles;
        auditLogSize = newAuditLogSize;

		try{
            // fill in sizes for defaults.
            if (auditLogSize < 1 || auditLogSize > 2000){
                auditLogSize = 2000;
            }
            if (numberOfFiles < 1 || numberOfFiles > 99){
                numberOfFiles = 99;
            }
            // FileHandler's limit is in bytes, so the size is in megabytes; the 2000 cap keeps
            // 2000 * 1048576 = 2,097,152,000 below Integer.MAX_VALUE. Append mode keeps earlier
            // records across restarts.
            auditFileHandler = new FileHandler(fixUpFileName(), auditLogSize * 1048576, 
            	numberOfFiles, true);
			auditFileHandler.setFormatter(new TWGAuditFormatter());
            parentLogger.addHandler(auditFileHandler);
		}
        catch (IOException e){
            System.out.println("TWGLocalAuditLog.replaceFileHandler: caught IOException trying to create a FileHandler with paramters: "
				+ "fileName = " + fileName + "auditLogSize = " + auditLogSize + "numberOfFiles = " + numberOfFiles + "Exception = " + e);
            // With no handler nothing is written, since the parent does not pass records upward.
            auditFileHandler = null;
        }
    }

    /**
     *	Deletes the old log files.  Must remove the fileHandler from the loggers for Java 
     * to let go of them.
     */
    private void deleteOldLogs(){
    	removeFileHandler();
    	
        // a single file without %g is deleted directly
        int substitutionIndex = fileName.indexOf("%g");
        // Without %g and with more than one file, FileHandler appends ".N" to the name, which is
        // why "." is added below. With %g, the number takes its place.
        if (numberOfFiles == 1 && substitutionIndex == -1){
            deleteFile(fileName);
        }
        else{
            // delete them starting at 0 and going through the loop
            String fileNamePartOne;
            String fileNamePartTwo;
                
            if (substitutionIndex == -1){
                fileNamePartOne = fileName + ".";
                fileNamePartTwo = "";
            }
            else{
                fileNamePartOne = fileName.substring(0, substitutionIndex);
                fileNamePartTwo = fileName.substring(substitutionIndex + 2, fileName.length());
            }

			for (int i = 0; i < numberOfFiles; i++){
                String file = fileNamePartOne + i + fileNamePartTwo;
    			deleteFile(file);
            }
        }
        // Reopens with the same settings. changeSettings may then replace the handler again with
        // new ones.
        addFileHandler(fileName, numberOfFiles, auditLogSize);
    }
        
    /**
     * Returns 0 when deleted, -1 when the delete fails, and 1 when the file does not exist.
     */
    private static int deleteFile(String fileToDelete){
        File theFile = new File(fileToDelete);
        if (theFile.exists()){
            if (theFile.delete()){
            	return 0;
            }
            else{
            	return -1;
            }
        }
        else{
            return 1;
        }
    }
    /**
     * Replaces all the commas in the string array.
     *
     */
    private static String[] replaceCommas(String[] array){
        if (array != null){
            for (int i = 0; i < array.length; i++){
				if (array[i] != null){
					array[i] = array[i].replace(',',';');
				}
            }
        }
        return array;
    }

    
}
