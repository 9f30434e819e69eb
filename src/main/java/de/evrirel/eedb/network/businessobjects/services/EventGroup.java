/*
 * Persists a named group of events, which is versioned below services and above events. The group
 * owns the event link through join table SRV_EVENTGROUP_EVENT, while services own the link to the
 * group. addEvent and removeEvent update both sides: this group's events set and the event's own
 * set of groups. Both sets stay null until initializeAssociations creates them, so that call must
 * come before any add, remove or getter. Warnings combine the common name check with upper camel
 * case and keyword checks.
 */
package de.evrirel.eedb.network.businessobjects.services;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.services.format.ServiceNameCheckRepository;
import de.evrirel.eedb.network.businessobjects.services.format.ServiceWarning;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.ObjectRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

/**
 * A group of events.
 * 
 */
@Entity
@Table(name = "SRV_EVENTGROUP")
@DiscriminatorValue("EventGroup")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class EventGroup extends AbstractServiceIdentifier
{

    public static final String [] DIFF_COMPONENTS = new String[] {
    };
    
	/**
	 * Returned by the static getters; they match getParentVersions (services) and
	 * getChildrenVersions (events).
	 */
	private static final Class<?>[] PARENT_VERSION_CLASSES = { Service.class };
	private static final Class<?>[] CHILDREN_VERSION_CLASSES = { Event.class };

	/**
	 * Inverse side mapped by Service, so JPA does not persist changes made here; primAddService
	 * and primRemoveService only keep the in-memory view in step.
	 */
	@ManyToMany(targetEntity = Service.class, mappedBy = "eventGroups")
	private Set<Service> backServices;

	/**
	 * Owning side of the group-to-event link; rows in SRV_EVENTGROUP_EVENT follow this set.
	 */
	@ManyToMany(targetEntity = Event.class)
	@JoinTable(name = "SRV_EVENTGROUP_EVENT", joinColumns = @JoinColumn(name = "EVENTGROUP_ID"), inverseJoinColumns = @JoinColumn(name = "EVENT_ID"))
	private Set<Event> events;

	public EventGroup(String name)
	{
		super(name);
	}

	public EventGroup()
	{
		super();
	}

	@Override
	protected EventGroup copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap)
	{
		return (EventGroup) super.copy(reg, copyMap);
	}

	public void primAddService(Service service)
	{
		backServices.add(service);
	}

	/**
	 * Removes the given service from the back references of this group.
	 * 
	 * @param service
	 *            the service
	 */
	void primRemoveService(Service service)
	{
		backServices.remove(service);
	}

	/**
	 * Adds the given event to this group. When the given event is already in this
	 * group, this call is ignored.
	 * 
	 * @param e
	 *            the event to add.
	 */
	public void addEvent(Event e)
	{
		// Adding an event that is already present changes nothing, and primAddEventGroup is not
		// called again.
		if (!events.contains(e))
		{
			events.add(e);
			e.primAddEventGroup(this);
		}
	}

	/**
	 * Removes the given event from this event group.
	 * 
	 * @param e
	 *            the event to remove.
	 */
	public void removeEvent(Event e)
	{
		// There is no membership check here, so removing an event that is not in the group still
		// calls primRemoveEventGroup on it.
		events.remove(e);
		e.primRemoveEventGroup(this);
	}

	public Collection<Service> getServices()
	{
		return Collections.unmodifiableSet(backServices);
	}

	public Collection<Event> getEvents()
	{
		return Collections.unmodifiableSet(events);
	}

	@Override
	public Collection<? extends Element> getChildrenVersions()
	{
		return getEvents();
	}

	@Override
	public Collection<? extends Element> getParentVersions()
	{
		return getServices();
	}

	@Override
	public void initializeAssociations()
	{
		super.initializeAssociations();
		backServices = new HashSet<Service>();
		events = new HashSet<Event>();
	}

	public static Class<?>[] getChildrenVersionClasses()
	{
		return CHILDREN_VERSION_CLASSES;
	}

	public static Class<?>[] getParentVersionClasses()
	{
		return PARENT_VERSION_CLASSES;
	}

	@Override
	public List<ServiceWarning> getCalculatedWarnings(Factory fct)
	{
		List<ServiceWarning> warnings = super.getCalculatedWarnings(fct);

		// Appended after the common check results returned by super.
		ServiceNameCheckRepository.CHECK_UPPERCAMELCASE.check(fct, this, warnings);
		ServiceNameCheckRepository.CHECK_PROGRAMMINGKEYWORDS_SIMPLE.check(fct, this, warnings);

		return warnings;
	}

	/**
	 * Releases this group and removes it from the back references of its events.
	 */
	@Override
	public void release(Factory reg)
	{
		super.release(reg);
		// Each event is registered with the factory before its back reference to this group is
		// removed.
		reg.registerAllObjects(getEvents());
		// Only the events' back references are cleared; this group's own events set is left as it
		// is.
		for (final Event event : new ArrayList<Event>(getEvents()))
		{
			event.primRemoveEventGroup(this);
		}
	}
}
