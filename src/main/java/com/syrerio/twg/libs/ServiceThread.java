package com.syrerio.twg.libs;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A thread of the product's services.  It does not start itself.
 *
 * Every thread (a ServiceThread or not) has a logical debug stack:
 * code pushes objects telling what it is doing (pushDebugObject) and pops
 * them when done, so an unhandled exception or a dump can show them.
 *
 * The application name is taken from the system property
 * "twg.application.name" given when the JVM is started
 * (e.g. -Dtwg.application.name=TWGServer); it is null when not given.
 */
public class ServiceThread extends Thread
{
	/** System property naming the application this JVM runs. */
	private static final String PROP_APP_NAME = "twg.application.name";

	/** Debug stacks (Vect of objects) by thread. */
	private static final Map debugStacks = new WeakHashMap();

	public ServiceThread(Runnable target)
	{
		super(target);
	}

	public ServiceThread(Runnable target, String name)
	{
		super(target, name);
	}

	public ServiceThread(ThreadGroup group, Runnable target, String name)
	{
		super(group, target, name);
	}

	/**
	 * Return the application name of this JVM ("TWGServer", "TWGAgent"...),
	 * or null.
	 */
	public static String getApplicationName()
	{
		return System.getProperty(PROP_APP_NAME);
	}

	/**
	 * Return the debug stack of thrd, creating it if asked.
	 */
	private static Vect getStack(Thread thrd, boolean create)
	{
		synchronized (debugStacks)
		{
			Vect stack = (Vect) debugStacks.get(thrd);
			if (stack == null && create)
			{
				stack = new Vect();
				debugStacks.put(thrd, stack);
			}
			return stack;
		}
	}

	/**
	 * Push obj on the current thread's debug stack.
	 * @return the depth of the stack before the push (for popDebugObjectsUpToIndex)
	 */
	public static int pushDebugObject(Object obj)
	{
		Vect stack = getStack(Thread.currentThread(), true);
		synchronized (stack)
		{
			int depth = stack.size();
			stack.addElement(obj);
			return depth;
		}
	}

	/**
	 * Pop the top object of the current thread's debug stack.
	 */
	public static void popDebugObject()
	{
		Vect stack = getStack(Thread.currentThread(), false);
		if (stack == null)
			return;
		synchronized (stack)
		{
			if (stack.size() > 0)
				stack.removeElementAt(stack.size() - 1);
		}
	}

	/**
	 * Pop the current thread's debug stack back to the given depth.
	 */
	public static void popDebugObjectsUpToIndex(int index)
	{
		Vect stack = getStack(Thread.currentThread(), false);
		if (stack == null)
			return;
		synchronized (stack)
		{
			if (index < 0)
				index = 0;
			if (index < stack.size())
				stack.setSize(index);
		}
	}

	/**
	 * Return the lines describing this thread's debug stack, bottom first.
	 */
	public Vect generateDebugStack()
	{
		return generateDebugStack(this);
	}

	/**
	 * Return the lines describing thrd's debug stack, bottom first.
	 * Objects that can describe themselves (ServicePrint) add their own lines.
	 */
	private static Vect generateDebugStack(Thread thrd)
	{
		Vect msgs = new Vect();
		Vect stack = getStack(thrd, false);
		if (stack == null)
			return msgs;
		Object[] objs;
		synchronized (stack)
		{
			objs = new Object[stack.size()];
			stack.copyInto(objs);
		}
		for (int i = 0; i < objs.length; i++)
		{
			Object obj = objs[i];
			try
			{
				if (obj instanceof ServicePrint)
					((ServicePrint) obj).addToDebugStrings(msgs, thrd);
				else
					msgs.addElement(String.valueOf(obj));
			}
			catch (Exception e)
			{
				msgs.addElement("(debug object failed: " + e + ")");
			}
		}
		return msgs;
	}

	/**
	 * Write the debug stacks of all threads that have a non-empty one.
	 */
	public static void dumpThreadDebugObjects(Writer out) throws IOException
	{
		Thread[] thrds;
		synchronized (debugStacks)
		{
			thrds = (Thread[]) debugStacks.keySet().toArray(new Thread[0]);
		}
		for (int i = 0; i < thrds.length; i++)
		{
			if (thrds[i] == null)
				continue;
			Vect msgs = generateDebugStack(thrds[i]);
			if (msgs.size() == 0)
				continue;
			out.write("Debug objects of thread " + thrds[i].getName() + ":\r\n");
			for (int j = 0; j < msgs.size(); j++)
				out.write("  " + msgs.elementAt(j) + "\r\n");
		}
	}
}
