/*
 * Models a persisted signal transfer whose info and sub-info are narrowed to StructureInfo and
 * MessageSubInfo. It resolves the info's structure to the message triggering, triggered message or
 * LIN frame on a given bus and configuration. The signal is reached through the chain sub-info,
 * signal position, signal, and each step yields null when the one before it is missing.
 * MappedRxAttribute back-references are kept by the prim add and remove methods and filtered when
 * read. Switching direction between RECV and SEND adds this transfer to, or removes it from, every
 * module instance of its processing module. initializeAssociations must run before the prim
 * methods, because it creates the back-reference set.
 */
package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.communication.MessageSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.StructureInfo;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "C_SIGXFER")
@DiscriminatorValue("SignalTransfer")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class SignalTransfer extends AbstractTransfer
{
	/**
	 * Inverse side of MappedRxAttribute.signalTransfer; it may still hold attributes that now
	 * point elsewhere, which is why findMappedRxAttributes filters on read.
	 */
	@OneToMany(targetEntity = MappedRxAttribute.class, mappedBy = "signalTransfer")
	private Set<MappedRxAttribute>	backMappedRxAttributes;

	@Override
	public StructureInfo getInfo()
	{
		return (StructureInfo) super.getInfo();
	}

	@Override
	public MessageSubInfo getSubInfo()
	{
		return (MessageSubInfo) super.getSubInfo();
	}

	@Override
	public ProcessingModule getProcessingModule()
	{
		return (ProcessingModule) super.getProcessingModule();
	}

	/**
	 * Yields null unless the bus can hold message triggerings and an info is set; otherwise the
	 * bus looks up the triggering for the info's structure in cfg.
	 */
	public MessageTriggering getMessageTriggering(Configuration cfg, Bus bus)
	{
		if (bus instanceof BusWithMessageTriggerings && getInfo() != null)
		{
			return ((BusWithMessageTriggerings) bus).findTriggeringFor(cfg, getInfo().getStructure());
		}
		return null;
	}

	public TriggeredMessage getMessage(Configuration cfg, Bus bus)
	{
		MessageTriggering msgTrig = getMessageTriggering(cfg, bus);
		return msgTrig != null ? msgTrig.getMessage() : null;
	}

	/**
	 * Takes the first LIN frame whose structure is the very same instance as the info's structure;
	 * that frame is returned only if cfg is null or the frame is active in cfg, otherwise null,
	 * and later frames are not examined.
	 */
	public Message getLINFrame(Configuration cfg, Bus bus)
	{
		if (bus instanceof LINBus && getInfo() != null)
		{
			for (LINFrame linFrame : ((LINBus) bus).getLINFrames(cfg))
			{
				if (linFrame.getMessageStructure() == getInfo().getStructure()) { return cfg == null
						|| linFrame.isActive(cfg) ? linFrame : null; }
			}
		}
		return null;
	}

	@Override
	public SignalPosition getSignalPosition()
	{
		return getSubInfo() != null ? getSubInfo().getSignalPosition() : null;
	}

	public Signal getSignal()
	{
		return getSignalPosition() != null ? getSignalPosition().getSignal() : null;
	}

	/**
	 * Busses come from the port in cfg; with no port an empty immutable list is returned.
	 */
	public Collection<Bus> getBusses(Configuration cfg)
	{
		if (getPort() != null)
		{
			return getPort().getBusses(cfg);
		}
		return Collections.emptyList();
	}

	@Override
	public void initializeAssociations()
	{
		super.initializeAssociations();
		backMappedRxAttributes = new HashSet<MappedRxAttribute>();
	}

	public void primAddMappedRx(MappedRxAttribute pSignalTransferTimeout)
	{
		backMappedRxAttributes.add(pSignalTransferTimeout);
	}

	public void primRemoveMappedRx(MappedRxAttribute pSignalTransferTimeout)
	{
		backMappedRxAttributes.remove(pSignalTransferTimeout);
	}

	@Override
	public String toString()
	{
		return getDirection() + ": " + getInfo().getName() + ", " + getSubInfo().getName();
	}

	@Override
	public void setPort(Port p)
	{
		// The port change is ignored when the processing module already has a transfer with the
		// same info, sub-info and direction on p, so the move cannot create a second such transfer
		// in the module.
		if (getProcessingModule() != null
				&& getProcessingModule().getTransferWithAttributes(getInfo(), getSubInfo(), getDirection(), p) != null) { return; }
		super.setPort(p);
	}

	@Override
	public void setDirection(String newDirection)
	{
		String oldDirection = getDirection();
		super.setDirection(newDirection);
		ProcessingModule vModule = getProcessingModule();
		// Module instances are touched only when the superclass setter accepted the new direction
		// and a module exists; only RECV to SEND and SEND to RECV changes act, and any other
		// change does nothing here.
		if (getDirection().equals(newDirection) && vModule != null)
		{
			Collection<ModuleInstance> allModInstances = vModule.getModuleInstances();
			if ("RECV".equals(oldDirection) && "SEND".equals(newDirection))
			{ // the transfer is no longer received, remove it
				for (ModuleInstance modInst : allModInstances)
				{
					modInst.removeMappedRx(this);
				}
			}
			else if ("SEND".equals(oldDirection) && "RECV".equals(newDirection))
			{ // the transfer is now received, add it
				for (ModuleInstance modInst : allModInstances)
				{
					modInst.addMappedRx(this);
				}
			}
		}
	}

	@Override
	public Set<MappedRxAttribute> findMappedRxAttributes()
	{
		// A new set is built on each call, so callers may change it without touching the
		// back-reference set.
		Set<MappedRxAttribute> retSet = new HashSet<MappedRxAttribute>();
		for (MappedRxAttribute mapRx : backMappedRxAttributes)
		{ // keep only attributes that still refer back to this transfer
			if (mapRx.getSignalTransfer() == this)
			{
				retSet.add(mapRx);
			}
		}
		return retSet;
	}
}
