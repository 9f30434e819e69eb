/*
 * Defines an abstract persisted message that is placed on busses through MessageTriggering objects
 * and into frames through PDUPosition objects. Both are kept as back-reference sets that
 * initializeAssociations creates and the prim add and remove methods fill. Bus and frame queries
 * walk these sets and keep only entries active in a given configuration, or all entries when cfg
 * is null. A structure change is refused while any triggering takes part in inheritance. After a
 * change, every triggering's signal triggerings are rebuilt from the new structure. The class also
 * matches default-value entries by a name pattern.
 */
package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment4MessageTriggering;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.IDefaultValues;
import de.evrirel.eedb.network.businessobjects.defaultvalues.DefaultValuesEntry;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.Frame;
import de.evrirel.eedb.network.businessobjects.global.PDUPosition;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.Assert;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Convert;

@Entity
@Table(name = "C_MSG")
@Access(AccessType.FIELD)
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public abstract class TriggeredMessage extends Message implements IDefaultValues
{
	@OneToMany(targetEntity = PDUPosition.class, mappedBy = "pdu")
	private Set<PDUPosition>			backPDUPositions;
	@OneToMany(targetEntity = MessageTriggering.class, mappedBy = "message")
	private Set<MessageTriggering>		backMessageTriggerings;
	/**
	 * Stored through the BooleanConverter in FRTP_PDU_FC and defaults to false.
	 */
	@Column(name = "FRTP_PDU_FC")
	@Convert("BooleanConverter")
	private boolean						frtpPduFc				= false;

	public TriggeredMessage()
	{
	}

	public TriggeredMessage(String name)
	{
		super(name);
	}

	public boolean getFRTPPduFc()
	{
		return frtpPduFc;
	}

	public void setFRTPPduFc(boolean frtpPduFc)
	{
		this.frtpPduFc = frtpPduFc;
	}

	@Override
	public void initializeAssociations()
	{
		super.initializeAssociations();
		backMessageTriggerings = new HashSet<MessageTriggering>();
		backPDUPositions = new HashSet<PDUPosition>();
	}

	@Override
	public Collection<Element> getParentVersions()
	{
		// Gathers directly triggered busses, busses reached through inheritance in any
		// configuration, and the frames holding this message into one set, so an element found
		// several ways appears once.
		HashSet<Element> parents = new HashSet<Element>(getBusses());
		parents.addAll(getAllReferencedBusses(null));
		parents.addAll(getBusses());
		parents.addAll(getFrames());
		return parents;
	}

	@Override
	public Collection<Element> getBequeathingParentVersions()
	{
		return new HashSet<Element>(getFrames());
	}

	@Override
	public Collection<Element> getUsingParentVersionsInConfiguration(Configuration cfg)
	{
		Collection<Element> parents = new HashSet<Element>(getBusses(cfg));
		// Frames count only if cfg's intersection keeps them; cfg must be non-null here, unlike in
		// getBusses(cfg).
		parents.addAll(cfg.getIntersectionOfElements(getFrames()));
		return parents;
	}

	/*
	 * all busses referenced from the message triggerings of this IPdu, also via inheritance
	 */
	public Set<Bus> getAllReferencedBusses(Configuration cfg)
	{
		Set<Bus> busses = new HashSet<Bus>();
		// Neither branch adds the owners of the message's own triggerings; only busses of
		// triggerings reached through inheritance are added. Without cfg, every configuration
		// assignment is followed; with cfg, only the chain active in cfg is followed.
		if (cfg == null)
		{
			for (MessageTriggering triggering : getMessageTriggerings())
			{
				addReferencedBusses(busses, triggering);
			}
		}
		else
		{
			for (MessageTriggering triggering : getMessageTriggerings())
			{
				addReferencedBusses(busses, triggering.getInheritedTriggering(cfg), cfg);
			}
		}
		return busses;
	}

	/*
	 * all busses referenced from the message triggerings of this triggered message via inheritance
	 */
	public Set<Bus> getInheritedBusses()
	{
		Set<Bus> busses = new HashSet<Bus>();
		for (MessageTriggering triggering : getMessageTriggerings())
		{
			busses.addAll(triggering.getInheritedBusses());
		}
		return busses;
	}

	private void addReferencedBusses(Set<Bus> busses, MessageTriggering triggering)
	{
		// For each assignment that holds an inherited triggering, adds that triggering's owner and
		// recurses into that triggering's own assignments, depth first.
		for (ConfigurationAssignment4MessageTriggering confAssignment : triggering.getConfigurationAssignments())
		{
			if (confAssignment.getInheritedTriggering() != null && confAssignment.getInheritedTriggering().getValue() != null)
			{
				busses.add(confAssignment.getInheritedTriggering().getValue().getOwner());
				addReferencedBusses(busses, confAssignment.getInheritedTriggering().getValue());
			}
		}
	}

	private void addReferencedBusses(Set<Bus> busses, MessageTriggering triggering, Configuration cfg)
	{
		// Walks the chain one link per call until getInheritedTriggering(cfg) returns null.
		if (triggering != null)
		{
			busses.add(triggering.getOwner());
			addReferencedBusses(busses, triggering.getInheritedTriggering(cfg), cfg);
		}
	}

	public Collection<? extends MessageTriggering> getMessageTriggerings()
	{
		return Collections.unmodifiableCollection(backMessageTriggerings);
	}

	public MessageTriggering getMessageTriggering(Configuration cfg, BusWithMessageTriggerings bus)
	{
		// Returns the first triggering owned by bus and active in cfg, or any owned one when cfg
		// is null; among several matches the set's iteration order decides. bus must be non-null.
		for (MessageTriggering t : backMessageTriggerings)
			if (bus.equals(t.getOwner()) && (cfg == null || t.isActive(cfg))) { return t; }
		return null;
	}

	public void primAddMessageTriggering(MessageTriggering canMessageTriggering)
	{
		Assert.isNotNull(canMessageTriggering);
		backMessageTriggerings.add(canMessageTriggering);
	}

	public void primRemoveMessageTriggering(MessageTriggering canMessageTriggering)
	{
		Assert.isNotNull(canMessageTriggering);
		backMessageTriggerings.remove(canMessageTriggering);
	}

	public Set<? extends BusWithMessageTriggerings> getBusses()
	{
		return getBusses(null);
	}

	@Override
	public Set<? extends BusWithMessageTriggerings> getBusses(Configuration cfg)
	{
		Set<BusWithMessageTriggerings> res = new HashSet<BusWithMessageTriggerings>();
		for (MessageTriggering mtrg : getMessageTriggerings())
		{
			if (cfg == null || mtrg.isActive(cfg))
				res.add(mtrg.getOwner());
		}
		return res;
	}

	@Override
	public void setMessageStructure(MessageStructure newStr) throws ReferringTriggeringsException
	{
		MessageStructure oldStr = getMessageStructure();
		// Identity comparison; the inheritance check runs before the superclass setter, so a
		// thrown exception leaves the old structure in place, and the rebuild happens only after a
		// real change.
		if (oldStr != newStr)
		{
			checkForReferringTriggerings();
		}
		super.setMessageStructure(newStr);
		if (oldStr != newStr)
		{
			updateTriggerings();
		}
	}

	private void checkForReferringTriggerings() throws ReferringTriggeringsException
	{
		// Throws for the first triggering that another triggering inherits from, or that inherits
		// from one, naming the referring triggering before the referred one.
		for (MessageTriggering trg : getMessageTriggerings())
		{
			if (!trg.getBackInheritedTriggerings().isEmpty())
			{ // somebody refers this triggering
				throw new ReferringTriggeringsException(this, trg.getBackInheritedTriggerings().iterator().next(), trg);
			}
			if (!trg.getInheritedTriggerings().isEmpty())
			{ // this triggering inherits from somebody
				throw new ReferringTriggeringsException(this, trg, trg.getInheritedTriggerings().iterator().next());
			}
		}
	}

	private void updateTriggerings()
	{
		for (MessageTriggering mtrg : getMessageTriggerings())
		{
			// Existing signal triggerings are dropped first, so a null structure leaves every
			// triggering without signal triggerings.
			mtrg.removeSignalTriggerings();
			if (getMessageStructure() != null)
			{
				// add a SignalTriggering for every SignalPosition of the MessageStructure
				for (SignalPosition sp : getMessageStructure().getSignalPositions())
				{
					mtrg.addSignalTriggering(sp);
				}
			}
		}
	}

	public abstract boolean isApplicationOrBAPMessage();

	public abstract boolean isApplicationMessage();

	public abstract boolean isBAPMessage();

	public boolean isApplicationDev()
	{
		return false;
	}

	@Override
	public boolean matchesEntry(DefaultValuesEntry entry)
	{
		if (entry.getName() == null) { return false; }
		// Only '*' becomes a wildcard, and other characters keep their regex meaning, so '.'
		// matches any character; matches() needs the whole name, so "ABC_*" matches "ABC_Speed"
		// but not "XABC_Speed".
		String regex = entry.getName().replaceAll("[*]", ".*");
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(getName());
		return matcher.matches();
	}

	@Override
	public final void resetTransientData()
	{
		super.resetTransientData();
		// Resets its own transient data, then that of every bus from getBusses(), which ignores
		// configuration.
		for (Bus bus : getBusses())
		{
			bus.resetTransientData();
		}
	}

	public Collection<PDUPosition> getPDUPositions()
	{
		// Returns the live, modifiable set, unlike getMessageTriggerings.
		return backPDUPositions;
	}

	public void primAddPDUPosition(PDUPosition pduPosition)
	{
		backPDUPositions.add(pduPosition);
	}

	public void primRemovePDUPosition(PDUPosition pduPosition)
	{
		backPDUPositions.remove(pduPosition);
	}

	public Collection<PDUPosition> getPDUPositions(Configuration cfg)
	{
		Collection<PDUPosition> res = new HashSet<PDUPosition>();
		for (PDUPosition pos : getPDUPositions())
		{
			if (cfg == null || pos.isActive(cfg))
				res.add(pos);
		}
		return res;
	}

	public Collection<Frame> getFrames()
	{
		return getFrames(null);
	}

	public Collection<Frame> getFrames(Configuration cfg)
	{
		return getFrames(cfg, Frame.class);
	}

	public <T extends Frame> Collection<T> getFrames(Configuration cfg, Class<T> pduClass)
	{
		Collection<T> frames = new HashSet<T>();
		for (PDUPosition pduPos : getPDUPositions(cfg))
		{
			// A null pduClass accepts every frame; otherwise the isAssignableFrom check is what
			// makes the unchecked cast below hold.
			if (pduClass != null && !pduClass.isAssignableFrom(pduPos.getFrame().getClass()))
			{
				continue;
			}
			frames.add((T)pduPos.getFrame());
		}
		return frames;
	}
}
