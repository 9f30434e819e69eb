package de.evrirel.eedb.network.businessobjects.services;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.businessobjects.services.datatypes.AbstractDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.ArrayDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.EditableScalableDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.EditableStringDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.EnumDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.FixedCommonDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.StructureDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.UnionDataType;
import de.evrirel.eedb.network.businessobjects.services.format.ServiceNameCheckRepository;
import de.evrirel.eedb.network.businessobjects.services.format.ServiceWarning;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * A service with its properties, remote procedure calls, event groups, events and data types
 * 
 */
@Entity
@Table(name = "SRV_SERVICE")
@DiscriminatorValue("Service")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class Service extends AbstractServiceIdentifier {

	/**
	 * contains name of all fields that should be compared
	 */
	public static final String[] DIFF_COMPONENTS = new String[] { "properties" };

	/**
	 * All parent classes of this class
	 */
	private static final Class<?>[] PARENT_VERSION_CLASSES = new Class<?>[] { Signal.class };
	/**
	 * All children classes of this class
	 */
	private static final Class<?>[] CHILDREN_VERSION_CLASSES = new Class<?>[] { Property.class,
			RemoteProcedureCall.class, EventGroup.class, Event.class, ArrayDataType.class,
			EditableScalableDataType.class, EditableStringDataType.class, EnumDataType.class, FixedCommonDataType.class,
			StructureDataType.class, UnionDataType.class };

	/**
	 * a service' set of properties
	 */
	@ManyToMany(targetEntity = Property.class)
	@JoinTable(name = "SRV_SERVICE_PROPERTY", joinColumns = @JoinColumn(name = "SERVICE_ID"), inverseJoinColumns = @JoinColumn(name = "PROPERTY_ID"))
	private Set<Property> properties;

	/**
	 * all methods belonging to this service
	 */
	@ManyToMany(targetEntity = RemoteProcedureCall.class)
	@JoinTable(name = "SRV_SERVICE_RPC", joinColumns = @JoinColumn(name = "SERVICE_ID"), inverseJoinColumns = @JoinColumn(name = "RPC_ID"))
	private Set<RemoteProcedureCall> remoteProcedureCalls;

	/**
	 * all event groups belonging to this service
	 */
	@ManyToMany(targetEntity = EventGroup.class)
	@JoinTable(name = "SRV_SERVICE_EVENTGROUP", joinColumns = @JoinColumn(name = "SERVICE_ID"), inverseJoinColumns = @JoinColumn(name = "EVENTGROUP_ID"))
	private Set<EventGroup> eventGroups;

	/**
	 * all events belonging to this service
	 */
	@ManyToMany(targetEntity = Event.class)
	@JoinTable(name = "SRV_SERVICE_EVENT", joinColumns = @JoinColumn(name = "SERVICE_ID"), inverseJoinColumns = @JoinColumn(name = "EVENT_ID"))
	private Set<Event> events;

	/**
	 * signal, which this service belongs to
	 */
	@ManyToOne(targetEntity = Signal.class)
	@JoinColumn(name = "C_SIGNAL_ID")
	private ValueHolderInterface signal;

	/**
	 * package reference of this service
	 */
	@Column(name = "PACKAGE_REF")
	private String packageRef;

	/**
	 * Data types belonging to this service
	 */
	@OneToMany(targetEntity = AbstractDataType.class, mappedBy = "service")
	private Set<AbstractDataType> backDataTypes;

	/**
	 * Creates a new service
	 * 
	 * @param name
	 *            name for this element
	 */
	public Service(String name) {
		super(name);
	}

	/**
	 * Empty constructor for jpa
	 */
	public Service() {
	}

	@Override
	protected Service copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
		// Only the association links are copied: the copy is added to the same Property,
		// RemoteProcedureCall, EventGroup and Event objects as this service, so each of them then
		// references both services. Data types and the signal are not carried over here.
		Service copy = (Service) super.copy(reg, copyMap);
		// add properties
		for (Property p : getProperties()) {
			copy.addProperty(p);
		}
		// add methods
		for (RemoteProcedureCall rpc : getRemoteProcedureCalls()) {
			copy.addRemoteProcedureCall(rpc);
		}
		// add event groups
		for (EventGroup ec : getEventGroups()) {
			copy.addEventGroup(ec);
		}
		// add events
		for (Event e : getEvents()) {
			copy.addEvent(e);
		}

		return copy;
	}

	@Override
	public Collection<? extends Element> getChildrenVersions() {
		// A set is used so an element reachable through several associations appears only once.
		Collection<Element> children = new HashSet<Element>();
		children.addAll(getProperties());
		children.addAll(getRemoteProcedureCalls());
		children.addAll(getEventGroups());
		children.addAll(getEvents());
		children.addAll(getDataTypes());
		return children;
	}

	@Override
	public Collection<Element> getParentVersions() {
		Collection<Element> parents = new HashSet<Element>();
		// A service without a signal has no parent versions and yields an empty set.
		if (getSignal() != null) {
			parents.add(getSignal());
		}
		return parents;
	}

	@Override
	public void initializeAssociations() {
		super.initializeAssociations();
		// Fresh empty sets and an empty value holder are needed before any add or remove call,
		// which use these fields without null checks.
		this.properties = new HashSet<Property>();
		this.remoteProcedureCalls = new HashSet<RemoteProcedureCall>();
		this.eventGroups = new HashSet<EventGroup>();
		this.events = new HashSet<Event>();
		this.backDataTypes = new HashSet<AbstractDataType>();
		this.signal = new ValueHolder();
	}

	/**
	 * Adds a new property to this service
	 * 
	 * @param property
	 *            property to be added
	 */
	public void addProperty(Property property) {
		// The contains check keeps the two sides in step: an element already present is not added
		// again and primAddService is not called a second time for it.
		if (!properties.contains(property)) {
			properties.add(property);
			property.primAddService(this);
		}
	}

	/**
	 * Removes a property from this service
	 * 
	 * @param property
	 *            property to be removed
	 */
	public void removeProperty(Property property) {
		// primRemoveService is called even when the property was not in the set, so the other side
		// is always asked to drop this service.
		properties.remove(property);
		property.primRemoveService(this);
	}

	/**
	 * Adds a new remote method to this service
	 * 
	 * @param rpc
	 *            method to be added
	 */
	public void addRemoteProcedureCall(RemoteProcedureCall rpc) {
		if (!remoteProcedureCalls.contains(rpc)) {
			remoteProcedureCalls.add(rpc);
			rpc.primAddService(this);
		}
	}

	/**
	 * Removes a remote method from this service
	 * 
	 * @param rpc
	 *            method to be removed
	 */
	public void removeRemoteProcedureCall(RemoteProcedureCall rpc) {
		remoteProcedureCalls.remove(rpc);
		rpc.primRemoveService(this);
	}

	/**
	 * Adds a new event group to the service
	 * 
	 * @param ec
	 *            event group to be added
	 */
	public void addEventGroup(EventGroup ec) {
		if (!eventGroups.contains(ec)) {
			eventGroups.add(ec);
			ec.primAddService(this);
		}
	}

	/**
	 * Removes an event group from the service
	 * 
	 * @param ec
	 *            event group to be removed
	 */
	public void removeEventGroup(EventGroup ec) {
		eventGroups.remove(ec);
		ec.primRemoveService(this);
	}

	/**
	 * Adds a new event to the service
	 * 
	 * @param e
	 *            event to be added
	 */
	public void addEvent(Event e) {
		if (!events.contains(e)) {
			events.add(e);
			e.primAddService(this);
		}
	}

	/**
	 * Removes an event from the service
	 * 
	 * @param e
	 *            event to be removed
	 */
	public void removeEvent(Event e) {
		events.remove(e);
		e.primRemoveService(this);
	}

	/**
	 * @return the childrenVersionClasses
	 */
	public static Class<?>[] getChildrenVersionClasses() {
		return CHILDREN_VERSION_CLASSES;
	}

	/**
	 * @return the parentVersionClasses
	 */
	public static Class<?>[] getParentVersionClasses() {
		return PARENT_VERSION_CLASSES;
	}

	/**
	 * @return all properties of this service
	 * @see #getProperties(Configuration)
	 */
	public final Set<Property> getProperties() {
		// Returns a read-only view, so all changes must go through the add and remove methods that
		// also update the other side.
		return Collections.unmodifiableSet(properties);
	}

	/**
	 * get all properties of this service, which have a certain {@link Property.FieldType} and are active in the given
	 * {@link Configuration}
	 * 
	 * @param cfg
	 *            {@link Configuration} to be used
	 * @param fType
	 *            {@link Property.FieldType} to be returned
	 * @return set of properties, which are active in the given {@link Configuration} and have a certain
	 *         {@link Property.FieldType}
	 * @see Property#isActive(Configuration)
	 */
	public final Collection<Property> getProperties(Configuration cfg, Property.FieldType fType) {
		Collection<Property> res = new HashSet<Property>();
		for (Property p : getProperties()) {
			// An element must match the type and be active in the given configuration; the result
			// is a new set, so callers may modify it freely.
			if (p.isFieldType(fType)) {
				if (p.isActive(cfg)) {
					res.add(p);
				}
			}
		}
		return res;
	}

	/**
	 * get all properties of this service, which are active in the given {@link Configuration}
	 * 
	 * @param cfg
	 *            {@link Configuration} to be used
	 * @return set of properties, which are active in the given {@link Configuration}
	 * @see Property#isActive(Configuration)
	 */
	public final Collection<Property> getProperties(Configuration cfg) {
		Collection<Property> res = new HashSet<Property>();
		for (Property p : getProperties()) {
			if (p.isActive(cfg)) {
				res.add(p);
			}
		}
		return res;
	}

	/**
	 * @return all remote procedure calls of this service
	 * @see #getRemoteProcedureCalls(Configuration, RemoteProcedureCall.MethodType)
	 */
	public final Set<RemoteProcedureCall> getRemoteProcedureCalls() {
		return Collections.unmodifiableSet(remoteProcedureCalls);
	}

	/**
	 * get all remote procedure calls of this service, which have a certain {@link RemoteProcedureCall.MethodType} and
	 * are active in the given {@link Configuration}
	 * 
	 * @param cfg
	 *            {@link Configuration} to be used
	 * @param mType
	 *            {@link RemoteProcedureCall.MethodType} to be returned
	 * @return set of remote procedure calls, which are active in the given {@link Configuration} and have a certain
	 *         {@link RemoteProcedureCall.MethodType}
	 * @see RemoteProcedureCall#isActive(Configuration)
	 */
	public final Collection<RemoteProcedureCall> getRemoteProcedureCalls(Configuration cfg,
			RemoteProcedureCall.MethodType mType) {
		Collection<RemoteProcedureCall> res = new HashSet<RemoteProcedureCall>();
		for (RemoteProcedureCall method : getRemoteProcedureCalls()) {
			if (method.isMethodType(mType)) {
				if (method.isActive(cfg)) {
					res.add(method);
				}
			}
		}
		return res;
	}

	/**
	 * @return all event groups of this service
	 * @see #getEventGroups(Configuration)
	 */
	public final Set<EventGroup> getEventGroups() {
		return Collections.unmodifiableSet(eventGroups);
	}

	/**
	 * get all event groups of this service, which are active in the given {@link Configuration}
	 * 
	 * @param cfg
	 *            {@link Configuration} to be used
	 * @return set of event groups, which are active in the given {@link Configuration}
	 * @see EventGroup#isActive(Configuration)
	 */
	public final Collection<EventGroup> getEventGroups(Configuration cfg) {
		Collection<EventGroup> res = new HashSet<EventGroup>();
		for (EventGroup e : getEventGroups()) {
			if (e.isActive(cfg)) {
				res.add(e);
			}
		}
		return res;
	}

	/**
	 * @return all events of this service
	 * @see #getEvents(Configuration)
	 */
	public final Set<Event> getEvents() {
		return Collections.unmodifiableSet(events);
	}

	/**
	 * get all events of this service, which are active in the given {@link Configuration}
	 * 
	 * @param cfg
	 *            {@link Configuration} to be used
	 * @return set of events, which are active in the given {@link Configuration}
	 * @see Event#isActive(Configuration)
	 */
	public final Collection<Event> getEvents(Configuration cfg) {
		Collection<Event> res = new HashSet<Event>();
		for (Event e : getEvents()) {
			if (e.isActive(cfg)) {
				res.add(e);
			}
		}
		return res;
	}

	/**
	 * @return get all data types of this service
	 */
	public final Set<AbstractDataType> getDataTypes() {
		return Collections.unmodifiableSet(backDataTypes);
	}

	/**
	 * get the signal, this service belongs to
	 * 
	 * @return the signal, or null if there is none
	 */
	public final Signal getSignal() {
		return (Signal) signal.getValue();
	}

	/**
	 * set the signal, to which this service belongs
	 * 
	 * @param signal
	 *            the new signal
	 */
	public final void setSignal(Signal signal) {
		// Order matters: the old signal must drop this service before the value holder is
		// overwritten, otherwise the old signal can no longer be reached. Passing null only
		// detaches from the current signal.
		if (getSignal() != null) {
			getSignal().primRemoveService(this);
		}
		primSetSignal(signal);
		if (getSignal() != null) {
			getSignal().primAddService(this);
		}
	}

	/**
	 * set the signal, to which this service belongs without updating the signal and without removing this service from
	 * old signal
	 * 
	 * @param signal
	 *            the new signal
	 */
	@SuppressWarnings("unchecked")
	private void primSetSignal(Signal signal) {
		// Only the value holder changes; the signal's own service list is left alone, so callers
		// outside setSignal must keep both sides consistent themselves.
		this.signal.setValue(signal);
	}

	/**
	 * @return the package reference
	 */
	public final String getPackageRef() {
		return packageRef;
	}

	/**
	 * @param packageRef
	 *            the package reference to set
	 */
	public final void setPackageRef(String packageRef) {
		this.packageRef = packageRef;
	}

	/**
	 * collects all data types of this service
	 * 
	 * @return collection of data types
	 */
	public Collection<AbstractDataType> getAllDataTypes() {
		// Collects data types two levels deep: direct children of this service and the children of
		// those children. Deeper nesting is covered only through getSubDatatypes of each data type
		// found, not by further child traversal.
		HashSet<AbstractDataType> types = new HashSet<AbstractDataType>(getDataTypes());
		// collect children and their children
		HashSet<Element> children = new HashSet<Element>(getChildrenVersions());
		for (Element e : getChildrenVersions()) {
			children.addAll(e.getChildrenVersions());
		}
		for (Object e : children) {
			if (e instanceof AbstractDataType) {
				types.add((AbstractDataType) e);
				types.addAll(((AbstractDataType) e).getSubDatatypes());
			}
		}
		return types;
	}

	/**
	 * collects all units in all data types of this service
	 * 
	 * @return collection of units
	 */
	public Collection<MOSTUnit> getAllMostUnits() {
		HashSet<MOSTUnit> units = new HashSet<MOSTUnit>();
		for (AbstractDataType type : getAllDataTypes()) {
			for (Element e : type.getChildrenVersions()) {
				if (e instanceof MOSTUnit) {
					MOSTUnit unit = (MOSTUnit) e;
					units.add(unit);
					// The physical dimension is gathered alongside the unit, but only when it is
					// not null.
					CollectionsOps.addIfNotNull(units, unit.getPhysicalDimension());
				}
			}
		}
		return units;
	}

	@Override
	public String getExportID() {
		// Example: a service named Foo is exported with the ID "ServiceInterface_Foo".
		return "ServiceInterface_" + getName();
	}

	@Override
	public List<ServiceWarning> getCalculatedWarnings(Factory fct) {
		// Warnings from the superclass come first; each check below appends to the same list, so
		// the order in the result follows the order of these calls.
		List<ServiceWarning> warnings = super.getCalculatedWarnings(fct);
		ServiceNameCheckRepository.CHECK_UPPERCAMELCASE.check(fct, this, warnings);
		ServiceNameCheckRepository.CHECK_PROGRAMMINGKEYWORDS_SIMPLE.check(fct, this, warnings);
		ServiceNameCheckRepository.CHECK_UNIQUE_IDENTIFIER.check(fct, this, warnings);
		// warnings for rpcs
		for (RemoteProcedureCall rpc : getRemoteProcedureCalls()) {
			warnings.addAll(rpc.getCalculatedWarnings(fct));
			// Uniqueness of each RPC and property is checked against the other members of the same
			// kind only, never across kinds; events and event groups get the element check but no
			// identifier check.
			ServiceNameCheckRepository.CHECK_UNIQUE_ELEMENT.check(fct, rpc, getRemoteProcedureCalls(), warnings);
			ServiceNameCheckRepository.CHECK_UNIQUE_IDENTIFIER.check(fct, rpc, getRemoteProcedureCalls(), warnings);
		}
		// warning for properties
		for (Property p : getProperties()) {
			warnings.addAll(p.getCalculatedWarnings(fct));
			ServiceNameCheckRepository.CHECK_UNIQUE_ELEMENT.check(fct, p, getProperties(), warnings);
			ServiceNameCheckRepository.CHECK_UNIQUE_IDENTIFIER.check(fct, p, getProperties(), warnings);
		}
		// warnings for events
		for (Event ev : getEvents()) {
			warnings.addAll(ev.getCalculatedWarnings(fct));
			ServiceNameCheckRepository.CHECK_UNIQUE_ELEMENT.check(fct, ev, getEvents(), warnings);
		}
		// warnings for event groups
		for (EventGroup eg : getEventGroups()) {
			warnings.addAll(eg.getCalculatedWarnings(fct));
			ServiceNameCheckRepository.CHECK_UNIQUE_ELEMENT.check(fct, eg, getEventGroups(), warnings);
		}
		// check units
		for (MOSTUnit u : getAllMostUnits()) {
			// A unit with no physical dimension yields one UNIT_WITHOUT_PD_REF warning carrying
			// the unit name, since getAllMostUnits returns each unit once.
			if (u.getPhysicalDimension() == null) {
				warnings.add(new ServiceWarning(ServiceWarning.ServiceWarningType.UNIT_WITHOUT_PD_REF,
						new Object[] { u.getName() }, u));
			}
		}

		return warnings;
	}

	/**
	 * adds a data type to this service without updating the data type
	 * 
	 * @param t
	 *            {@link AbstractDataType}
	 */
	public void primAddDataType(AbstractDataType t) {
		// Only this side is changed; the data type's service reference must be set by the caller.
		backDataTypes.add(t);
	}

	/**
	 * removes a data type from this service without updating the data type
	 * 
	 * @param t
	 *            {@link AbstractDataType}
	 */
	public void primRemoveDataType(AbstractDataType t) {
		backDataTypes.remove(t);
	}

	@Override
	public void release(Factory reg) {
		super.release(reg);
		// register all elements
		reg.registerAllObjects(getProperties());
		reg.registerAllObjects(getRemoteProcedureCalls());
		reg.registerAllObjects(getEventGroups());
		reg.registerAllObjects(getEvents());
		reg.registerAllObjects(getDataTypes());

		// remove service completely from all elements
		for (Property p : new ArrayList<Property>(getProperties())) {
			p.primRemoveService(this);
		}

		for (RemoteProcedureCall rpc : new ArrayList<RemoteProcedureCall>(getRemoteProcedureCalls())) {
			rpc.primRemoveService(this);
		}

		for (EventGroup eg : new ArrayList<EventGroup>(getEventGroups())) {
			eg.primRemoveService(this);
		}

		for (Event ev : new ArrayList<Event>(getEvents())) {
			ev.primRemoveService(this);
		}

		// A data type's service back-reference is cleared through its own setter rather than a
		// prim call, presumably so the data type side is also updated; the copy protects this loop
		// if setService(null) calls primRemoveDataType on this service while iterating.
		for (AbstractDataType t : new ArrayList<AbstractDataType>(getDataTypes())) {
			t.setService(null);
		}
	}

}
