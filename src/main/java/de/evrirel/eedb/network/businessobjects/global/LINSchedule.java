package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.StandardElement;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.LINComposedFrame;
import de.evrirel.eedb.network.businessobjects.can.LINDiagnosticFrame;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.ScheduleTableFramed;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.OrderedList;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * LINSchedule
 *
 */
@Entity
@Table(name="ELEMENT")
@DiscriminatorValue("LINSchedule")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class LINSchedule extends StandardElement implements IElementWithBusses
{
	private static final Class<?>[] PARENT_VERSION_CLASSES = {LINBus.class};
	private static final Class<?>[] CHILDREN_VERSION_CLASSES = {LINComposedFrame.class, 
		LINFrame.class,	LINDiagnosticFrame.class};

	public static Class<?>[] getParentVersionClasses()
	{
		return LINSchedule.PARENT_VERSION_CLASSES;
	}
	
	public static Class<?>[] getChildrenVersionClasses()
	{
		return CHILDREN_VERSION_CLASSES;
	}
	

	/**
	 * Busses that have a relation to this 
	 */
	@OneToMany(targetEntity=ConfigurationAssignment4LINBus.class, mappedBy="schedule")
	private Set<ConfigurationAssignment4LINBus> backLinBusses;

	/**
	 * The tables of this schedule.
	 */
	@OneToMany(targetEntity=ScheduleTable.class, mappedBy="backLINSchedule", cascade=CascadeType.ALL, orphanRemoval=true)
	private OrderedList<ScheduleTable> scheduleTables;

	/**
	 * Default Constructor
	 */
	public LINSchedule()
	{
		super();
	}

	/**
	 * Constructor
	 * @param pName the name of the schedule
	 */
	public LINSchedule(String pName)
	{
		super(pName);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initializeAssociations()
	{
		super.initializeAssociations();
		// Both collections start empty here; the add, remove and copy methods would throw
		// NullPointerException before this runs.
		this.backLinBusses= new HashSet<ConfigurationAssignment4LINBus>();
		this.scheduleTables= new OrderedList<ScheduleTable>();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected LINSchedule copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap)
	{
		// Schedule tables are copied one by one and attached to the copy so that each copy points
		// back to the new schedule; copyMap is passed on so shared parts are resolved through it.
		LINSchedule copy=(LINSchedule) super.copy(reg, copyMap);
		for(ScheduleTable scheduleTable : getScheduleTables())
		{
			ScheduleTable scheduleTableCopy=scheduleTable.copy(reg, copyMap);
			copy.addScheduleTable(scheduleTableCopy);
		}
		return copy;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void release(Factory reg)
	{
		super.release(reg);
		// Tables are released with the schedule; releasing keeps them in the list.
		for(ScheduleTable table: this.scheduleTables)
		{
			table.release();
		}
	}

	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.businessobjects.VersionPart#getParentVersions()
	 */
	@Override
	public Collection<LINBus> getParentVersions()
	{
		return getLINBusses();
	}

	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.businessobjects.VersionPart#getBequeathingParentVersions()
	 */
	@Override
	public Collection<Element> getBequeathingParentVersions()
	{
		return Collections.emptySet();
	}

	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.businessobjects.VersionPart#getUsingParentVersionsInConfiguration(de.evrirel.eedb.network.sessionmanagement.Configuration)
	 */
	@Override
	public Collection<LINBus> getUsingParentVersionsInConfiguration(Configuration cfg)
	{
		return getLINBusses(cfg);
	}

	/**
	 * LinBus management
	 * 
	 * @param ca
	 */
	void primAddLINBus(ConfigurationAssignment4LINBus ca)
	{
		this.backLinBusses.add(ca);
	}

	/**
	 * LinBus management
	 * 
	 * @param ca
	 */
	void primRemoveLINBus(ConfigurationAssignment4LINBus ca)
	{
		this.backLinBusses.remove(ca);
	}

	/**
	 * Returns the busses associated with this schedule
	 * @return set of busses
	 */
	public Set<LINBus> getLINBusses()
	{
		return VersionPart.collectOwners(LINBus.class, this.backLinBusses);
	}

	/**
	 * Returns the busses using this schedule in the configuration
	 * @param cfg the configuration to search in
	 * @return set of busses
	 */
	public Set<LINBus> getLINBusses(Configuration cfg)
	{
		// Keeps only the busses whose schedule reference points at this schedule in the given
		// configuration.
		return ConfigurationAssignment.filterToOneSourcesFor(this.getLINBusses(), LINBus.SCHEDULE_REF, this, cfg);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Set<LINBus> getBusses(Configuration pCfg)
	{
		return getLINBusses(pCfg);
	}

	/**
	 * Creates and adds a new schedule table to this schedule
	 * @return the created schedule table
	 */
	public ScheduleTable addScheduleTable()
	{
		ScheduleTable scheduleTable= new ScheduleTable(this);
		return addScheduleTable(scheduleTable);
	}

	/**
	 * Adds a schedule table to this schedule
	 * @param scheduleTable The schedule table to add <code>NOT NULL</code>
	 * @return the added schedule table
	 */
	public ScheduleTable addScheduleTable(ScheduleTable scheduleTable)
	{
		// Both sides are set so the list and the table's back-reference stay in step; a null table
		// throws NullPointerException.
		this.scheduleTables.add(scheduleTable);
		scheduleTable.primSetLINSchedule(this);
		return scheduleTable;
	}

	/**
	 * Adds a schedule table to this schedule at a specific position
	 * @param scheduleTable The schedule table to add <code>NOT NULL</code>
	 * @param pos The position to add
	 * @return the added schedule table
	 */
	public ScheduleTable addScheduleTable(ScheduleTable scheduleTable, int pos)
	{
		// Inserts at pos in the ordered list; pos must lie from 0 to the current size.
		this.scheduleTables.add(pos, scheduleTable);
		scheduleTable.primSetLINSchedule(this);
		return scheduleTable;
	}

	/**
	 * Returns the schedules tables
	 *
	 * @return A Collection which contains the tables
	 */
	public final OrderedList<ScheduleTable> getScheduleTables()
	{
		return this.scheduleTables;
	}

	/**
	 * Releases and removes the specified schedule table
	 * @param pScheduleTable The schedule table to remove
	 */
	public void removeScheduleTable(ScheduleTable pScheduleTable)
	{
		// Releases first, then removes from the list; primRemoveScheduleTable only removes without
		// releasing.
		pScheduleTable.release();
		primRemoveScheduleTable(pScheduleTable);
	}

	/**
	 * Removes the scheduleTable from the list without releasing it
	 * @param pScheduleTable the scheduleTable
	 */
	void primRemoveScheduleTable(ScheduleTable pScheduleTable)
	{
		this.scheduleTables.remove(pScheduleTable);
	}

	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.businessobjects.VersionPart#getChildrenVersions()
	 */
	@Override
	public Collection<Element> getChildrenVersions()
	{
		// The child versions are the distinct frames that are elements and are used by any table
		// entry; entries with no message or non-element messages are skipped.
		return this.getFrames();
	}

	/**
	 * Returns all LINComposedFrame used in all schedule tables of this schedule
	 * @return Collection<LINComposedFrame> linComposedFrames
	 */
	public Collection<LINComposedFrame> getComposedFrames()
	{
		// A set, so a frame used by several entries or tables appears once; order is not kept.
		Collection<LINComposedFrame> composedFrames = new HashSet<LINComposedFrame>();
		for (ScheduleTable scheduleTable : getScheduleTables())
		{
			for (ScheduleTableEntry scheduleTableEntry : scheduleTable.getScheduleTableEntries())
			{
				ScheduleTableFramed framed = scheduleTableEntry.getMessage();
				if(framed instanceof LINComposedFrame)
				{
					composedFrames.add((LINComposedFrame)framed);
				}
			}
		}
		return composedFrames;
	}

	/**
	 * Returns all frames that are elements, used in all schedule tables of this schedule
	 * @return Collection<Element> frames
	 */
	public Collection<Element> getFrames()
	{
		Set<Element> frames = new HashSet<Element>();
		for (ScheduleTable scheduleTable : getScheduleTables())
		{
			for (ScheduleTableEntry scheduleTableEntry : scheduleTable.getScheduleTableEntries())
			{
				if(scheduleTableEntry.getMessage() instanceof Element)
				{
					frames.add((Element) scheduleTableEntry.getMessage());
				}
			}
		}
		return frames;
	}	
}
