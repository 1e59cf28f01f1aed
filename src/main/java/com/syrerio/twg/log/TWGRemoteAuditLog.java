package com.syrerio.twg.log;

import com.syrerio.twg.libs.Command;
import com.syrerio.twg.libs.CommandCompleteListener;
import com.syrerio.twg.libs.ObjectQueue;
import com.syrerio.twg.libs.ServiceNode;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Callers only enqueue; a single background thread sends each item to the "AUDIT" destination, so
 * auditing never waits on the send.
 */
public class TWGRemoteAuditLog extends Thread implements TWGAuditLog, CommandCompleteListener {

   private ServiceNode sn = null;

   private ObjectQueue queue = null;

   private ResourceBundle resources;


   /**
    * If anything here throws, sn is null, so audit and settings calls do nothing and
    * auditingEnabled returns false. The thread starts only when every step succeeds.
    */
   protected TWGRemoteAuditLog(String resourceBundleClassName) {

	try {
		sn = new ServiceNode();
		queue = new ObjectQueue();

		// get resources for language translation
		resources =
	               ResourceBundle.getBundle(resourceBundleClassName,
	                                        Locale.getDefault());
		// setDaemon must come before start; as a daemon, the thread does not keep the JVM alive
		// while it waits in dequeue.
		setDaemon(true);
		start();
	}
	catch (Exception e) {
		System.out.println("TWGRemoteAuditLog.CTOR: exception thrown creating the service node: "+e);
		sn = null;
	}
   }

   /**
    * Audit data.
    *
    * @param action The action to be audited.
    * @param user The nodename of the user submitting the action
    * @param requestingSystem The nodename of the computer system submitting
    * the action request.
    * @param requestedSystems The destination systems affected
    * @param parms Various parameters that depend on the action type.
    * For system actions, this is null.
    */

   public void audit(int action,
                     String user,
                     String requestingSystem,
                     String[] requestedSystems,
                     String [] parms) {
      audit(action,
            user,
            requestingSystem,
            requestedSystems,
            parms,
            null,
            null);
   }

   /**
    * Audit data.
    *
    * @param action The action to be audited.
    * @param user The nodename of the user submitting the action
    * @param requestingSystem The nodename of the computer system submitting
    * the action request.
    * @param requestedSystems The destination systems affected
    * @param parms Various parameters that depend on the action type.
    * For system actions, this is null.
    * @param directorApp Layered application identifier
    * @param operation Layered operation identifier
    */

   public void audit(int action,
                     String user,
                     String requestingSystem,
                     String[] requestedSystems,
                     String [] parms,
                     String directorApp,
                     String operation) {
      TWGAuditRecord record =
         new TWGAuditRecord(action,
                            user,
                            requestingSystem,
                            requestedSystems,
                            parms,
                            directorApp,
                            operation);
      audit(record);
   }

   /**
    * Audit an action.
    *
    * @param action an audit action.
    */

   public void audit(TWGAuditRecord action) {
      // Wrapping a single record keeps the queue to two shapes, TWGAuditRecord[] and the settings
      // pair.
      TWGAuditRecord[] records = new TWGAuditRecord[1];
      records[0] = action;
      audit(records);
   }

   /**
    * Audit actions.
    *
    * @param actions an array of audit actions.
    */

   public void audit(TWGAuditRecord[] actions) {
	if ((sn != null) && (queue != null))
	    queue.enqueue(actions);
   }

   /**
    * Change the settings of this audit log.
    */

   protected void changeAuditLogSettings(TWGAuditSettings settings,
		   boolean deleteOldLogs) {

	if ((sn != null) && (queue != null)) {
	    	// put the objects on the queue
	    	Object[] objs = new Object[2];
		objs[0] = settings;
		objs[1] = new Boolean(deleteOldLogs);

		queue.enqueue(objs);
	}
   }


   /**
    * Dequeue actions and log them.
    */

   public void run() {
      try {
         boolean done = false;
         while (!done) {
		    Object object = queue.dequeue();
		    // A null from the queue ends the loop and the thread.
		    if (object == null) {
			done = true;
		    }
            else {
			// TWGAuditRecord[] is itself an Object[], so this test must stay ahead of the Object[]
			// branch or records would be read as settings.
			if (object instanceof TWGAuditRecord[]) {
				sendAuditRecords((TWGAuditRecord[]) object);
			}
            else if (object instanceof Object[]) {
                Object[] array = (Object[]) object;
                // Only the exact two-element shape built by changeAuditLogSettings is acted on;
                // any other Object[] is dropped.
                if ((array.length == 2) && (array[0] instanceof TWGAuditSettings) && (array[1] instanceof Boolean)) {
                    changeSettings((TWGAuditSettings) array[0], ((Boolean)array[1]).booleanValue());
                }
            }
		}
         }
      }
      catch (Exception e) {
         System.out.println("TWGAuditManager.run: exception thrown reading from audit log thread: "+e);
      }
   }


   /**
    * Send the audit records to the audit manager
    *
    * @param actions the audit actions that will be sent
    */
   private void sendAuditRecords(TWGAuditRecord[] actions)
   {
	Command auditCommand;

	// A failed send is printed and dropped; nothing is requeued.
	try {
		auditCommand = new Command(TWGAuditLogConstants.AUDIT_RECORD_CMD);

		auditCommand.AddObjectAsInputParm(actions);

		auditCommand.SetDestinationAddress("AUDIT");

		// send the asynchronous command and return
		sn.SendAsynchCommand(auditCommand);
	}
	catch (Exception e) {
		// unable to send the command
		System.out.println("TWGRemoteAuditLog.sendAuditRecords: failed to send the command, exception = "+e);
	}
   }

   private void changeSettings(TWGAuditSettings settings,
		   boolean deleteOldLogs) {

	Command putSettingsCommand;

	try {
		putSettingsCommand = new Command(TWGAuditLogConstants.AUDIT_PROP_PUT_CMD);

		putSettingsCommand.AddObjectAsInputParm(settings);
		putSettingsCommand.AddObjectAsInputParm(new Boolean(deleteOldLogs));

		putSettingsCommand.SetDestinationAddress("AUDIT");

		// send the asynchronous command and return
		sn.SendAsynchCommand(putSettingsCommand);
	}
	catch (Exception e) {
		// unable to send the command
		System.out.println("TWGRemoteAuditLog.changeSettings: failed to send the command, exception = "+e);
	}
   }

   /**
    *
    * see if auditing is enabled for the specified action - if the audit log couldn't
    * create the service node or audit queue then we'll say that auditing is disabled
    */

   public boolean auditingEnabled(int action) {
	// The action is not consulted; auditing counts as enabled whenever construction succeeded.
	if ((sn != null) && (queue != null))
		return true;

	return false;
   }

   public boolean auditingEnabled(long actionCategory) {
	if ((sn != null) && (queue != null))
		return true;

	return false;
   }

   public void CommandComplete(Command cmd)
   {
   }

   /**
     * get a translated string for use with RAS
     * @param key the key to use to get the translated string
     * @return the translated string for the key
     */
    public String getTranslatedString(String key) {
       // A missing key or a failed lookup yields an empty string instead of an exception.
       String  value = "";
       try {
	       value = resources.getString(key);
       }
       catch (Exception e) {}
       return value;
    }

}
