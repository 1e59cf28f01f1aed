package com.syrerio.tic;

import java.util.Vector;

/**
 *  TicGroup is the base of the Java collectors of inventory groups.
 *  TicAgentBroker asks a group for the ids of the tables it collects
 *  (getIds) and then for a table by id (getTable).
 */
public class TicGroup
{
	/** the id of the group */
	private long id;
	/** the version of the group */
	private long version;

	public TicGroup()
	{
	}

	/**
	 *  @param id the group id
	 *  @param version the group version
	 */
	public TicGroup(long id, long version)
	{
		this.id = id;
		this.version = version;
	}

	public long getId()
	{
		return id;
	}

	public long getVersion()
	{
		return version;
	}

	public void setVersion(long version)
	{
		this.version = version;
	}

	/**
	 *  @return the ids (Long) of the tables this group collects: its own id
	 */
	public Vector getIds()
	{
		Vector ids = new Vector(1);
		ids.addElement(new Long(id));
		return ids;
	}

	/**
	 *  @param id one of the ids of getIds
	 *  @return the table with that id; a group with one id collects it with getTable()
	 */
	public TicTable getTable(Long id)
	{
		return getTable();
	}

	/**
	 *  Collects the table of this group.
	 *  @return the table, null when this group has no collector
	 */
	public TicTable getTable()
	{
		return null;
	}
}
