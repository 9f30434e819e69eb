/*
 * Pairs a port with an info and a sub-info, comparing the infos by isEqual rather than by
 * identity; it counts as active in a configuration only when both info and sub-info are.
 */
package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.businessobjects.Activatable;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.Equal;

public final class UnservedSubInfo implements Activatable
{
	private AbstractInfo	info;
	private AbstractSubInfo	subInfo;
	private Port			port;

	public UnservedSubInfo(Port port, AbstractInfo info, AbstractSubInfo subInfo)
	{
		this.port = port;
		this.info = info;
		this.subInfo = subInfo;
	}

	public AbstractInfo getInfo()
	{
		return info;
	}

	public void setInfo(AbstractInfo info)
	{
		this.info = info;
	}

	public AbstractSubInfo getSubInfo()
	{
		return subInfo;
	}

	public void setSubInfo(AbstractSubInfo subInfo)
	{
		this.subInfo = subInfo;
	}

	@Override
	public int hashCode()
	{
		// Uses hashCodeForIsEqual to stay consistent with equals, which relies on isEqual, and
		// mixes in the port hash only when a port is set. info and subInfo must be non-null.
		// Changing any field through a setter changes the hash, so an instance must not be changed
		// while it sits in a hash set.
		if (port != null) { return port.hashCode() ^ info.hashCodeForIsEqual() ^ subInfo.hashCodeForIsEqual(); }
		return info.hashCodeForIsEqual() ^ subInfo.hashCodeForIsEqual();
	}

	@Override
	public boolean equals(Object rhs)
	{
		// Ports are compared with Equal.areObjectsEqual, so two null ports count as equal.
		return rhs instanceof UnservedSubInfo && Equal.areObjectsEqual(port, ((UnservedSubInfo) rhs).port)
				&& info.isEqual(((UnservedSubInfo) rhs).info) && subInfo.isEqual(((UnservedSubInfo) rhs).subInfo);
	}

	@Override
	public String toString()
	{
		return String.format("%s / %s", info, subInfo);
	}

	@Override
	public boolean isActive(Configuration cfg)
	{
		// Both info and sub-info must be set and active in cfg.
		return getInfo().isActive(cfg) && getSubInfo().isActive(cfg);
	}

	public final Port getPort()
	{
		return port;
	}

	public void setPort(Port p)
	{
		port = p;
	}

}
