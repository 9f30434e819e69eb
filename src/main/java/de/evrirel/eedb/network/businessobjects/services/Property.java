package de.evrirel.eedb.network.businessobjects.services;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.VersionPart;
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
import de.tellevo.util.StringUtilities;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Convert;

/**
 * This class represents a getter, setter or notifier operation within a service for the parent class {@link Service}.
 *
 */
@Entity
@Table(name = "SRV_PROPERTY")
@DiscriminatorValue(value = "Property")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class Property extends AbstractServiceIdentifierTyped {

	/**
	 * Components for comparison.
	 */
	public static final String[] DIFF_COMPONENTS = {};
	
	/**
	 * The parent version classes.
	 */
	private static final Class<?>[] PARENT_VERSION_CLASSES = {Service.class};

	/**
	 * The children version classes.
	 */
	private static final Class<?>[] CHILDREN_VERSION_CLASSES = {ArrayDataType.class, EditableScalableDataType.class,
			EditableStringDataType.class, EnumDataType.class, FixedCommonDataType.class, StructureDataType.class,
			UnionDataType.class};

	/**
	 * Classification used by isFieldType and getFieldType. NONE is returned when no method
	 * identifier matches the access permission, and isFieldType always answers false for it.
	 */
	public static enum FieldType {SETTER, GETTER, NOTIFIER, NONE};
	
	/**
	 * The read field.
	 */
	@Column(name = "READ")
	@Convert("BooleanConverter")
	private boolean read = false;

	/**
	 * The write field.
	 */
	@Column(name = "WRITE")
	@Convert("BooleanConverter")
	private boolean write = false;

	/**
	 * The notificate field.
	 */
	@Column(name = "NOTIFICATE")
	@Convert("BooleanConverter")
	private boolean notificate = false;

	/**
	 * The reliable field.
	 */
	@Column(name = "RELIABLE")
	@Convert("BooleanConverter")
	private boolean reliable = false;

	/**
	 * The access permission field.
	 */
	@Column(name = "ACCESS_PERMISSION")
	private String accessPermission;
	
	/**
	 * Only counts as a getter when this is non-null and the access permission is READ_ONLY,
	 * NOTIFY_READ_ONLY or NOTIFY_READ_WRITE.
	 */
	@Column(name = "METHOD_IDENTIFIER_GETTER")
	private String methodIdentifierGetter;
	
	/**
	 * Only counts as a setter when this is non-null and the access permission is WRITE_ONLY or
	 * NOTIFY_READ_WRITE.
	 */
	@Column(name = "METHOD_IDENTIFIER_SETTER")
	private String methodIdentifierSetter;
	
	/**
	 * Only counts as a notifier when this is non-null and the access permission starts with
	 * NOTIFY_.
	 */
	@Column(name = "METHOD_IDENTIFIER_NOTIFIER")
	private String methodIdentifierNotifier;

	/**
	 * The back reference to all services which contain the property.
	 */
	@ManyToMany(targetEntity = Service.class, mappedBy = "properties")
	private Set<Service> backServices;
	
    /**
     * Create a property with the given name.
     *
     * @param name
     *            the name of this property
     */
    public Property(String name) {
    	super(name);
    }

    /**
     * Create a Property.
     */
	public Property() {
	}
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected Property copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
        return (Property) super.copy(reg, copyMap);
    }
    
	/**
	 * Fills only this side of the many-to-many link; the owning side is Service.properties, so the
	 * caller must also add this property there or the link is not persisted. backServices is null
	 * until initializeAssociations has run.
	 */
	public void primAddService(Service service) {
		backServices.add(service);
	}
	
	/**
	 * Package-private so that only code in this package can detach a service; it must be kept in
	 * step with the owning side.
	 */
	void primRemoveService(Service service) {
		backServices.remove(service);
	}
	
	/**
	 * Read-only view of the live set, so later changes to the back references show through it.
	 */
	public Collection<Service> getServices() {
		return Collections.unmodifiableSet(backServices);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Collection<? extends Element> getParentVersions() {
		// The services holding this property are its parent versions, matching
		// PARENT_VERSION_CLASSES.
		return getServices();
	}
    
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initializeAssociations() {
		super.initializeAssociations();
		// Must run before primAddService or getServices, because those dereference backServices.
		backServices = new HashSet<Service>();
	}
    
	/**
	 * The children version classes.
	 */
	public static Class<?>[] getChildrenVersionClasses() {
		return CHILDREN_VERSION_CLASSES;
	}

	/**
	 * The parent version classes.
	 */
	public static Class<?>[] getParentVersionClasses() {
		return PARENT_VERSION_CLASSES;
	}
	
	/**
	 * The read field.
	 *
	 * @return the read
	 */
	public final boolean isRead() {
		return read;
	}

	/**
	 * The read field.
	 *
	 * @param read the read to set
	 */
	public final void setRead(boolean read) {
		this.read = read;
	}

	/**
	 * The write field.
	 *
	 * @return the write
	 */
	public final boolean isWrite() {
		return write;
	}

	/**
	 * The write field.
	 *
	 * @param write the write to set
	 */
	public final void setWrite(boolean write) {
		this.write = write;
	}

	/**
	 * The notificate field.
	 *
	 * @return the notificate
	 */
	public final boolean isNotificate() {
		return notificate;
	}

	/**
	 * The notificate field.
	 *
	 * @param notificate the notificate to set
	 */
	public final void setNotificate(boolean notificate) {
		this.notificate = notificate;
	}

	/**
	 * The reliable field.
	 *
	 * @return the reliable
	 */
	public final boolean isReliable() {
		return reliable;
	}

	/**
	 * The reliable field.
	 *
	 * @param reliable the reliable to set
	 */
	public final void setReliable(boolean reliable) {
		this.reliable = reliable;
	}


	/**
	 * Remove this property from the back references of the given datatype.
	 *
	 * @param type
	 *            the old data type
	 */
	@Override
	protected void unsetDataType(AbstractDataType type) {
		// Keeps the data type's back references in step when the data type of this property is
		// replaced or cleared.
		type.primRemoveProperty(this);
	}

	/**
	 * Add this property to the back references of the given datatype.
	 *
	 * @param type
	 *            the new data type
	 */
	@Override
	protected void resetDataType(AbstractDataType type) {
		type.primAddProperty(this);
	}

	/**
	 * The method identifier field.
	 *
	 * @return the methodIdentifier
	 */
	public final String getMethodIdentifierGetter() {
		return methodIdentifierGetter;
	}

	/**
	 * The method identifier field.
	 *
	 * @param methodIdentifier the methodIdentifier to set
	 */
	public final void setMethodIdentifierGetter(String methodIdentifier) {
		this.methodIdentifierGetter = methodIdentifier;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<ServiceWarning> getCalculatedWarnings(Factory fct) {
		List<ServiceWarning> warnings = super.getCalculatedWarnings(fct);

		ServiceNameCheckRepository.CHECK_UPPERCAMELCASE.check(fct, this, warnings);
		ServiceNameCheckRepository.CHECK_PROGRAMMINGKEYWORDS_SIMPLE.check(fct, this, warnings);
		
		// A property without a data type gets the same warning type as an unset parameter
		// reference.
		if (getDataType() == null) {
			warnings.add(new ServiceWarning(ServiceWarning.ServiceWarningType.PARAMETER_REF_NOT_SET, new Object[]{}, this));
		}
		
		return warnings;
	}

	/**
	 * The access permission field.
	 *
	 * @return the accessPermission
	 */
	public final String getAccessPermission() {
		return accessPermission;
	}

	/**
	 * The access permission field.
	 *
	 * @param accessPermission the accessPermission to set
	 */
	public final void setAccessPermission(String accessPermission) {
		this.accessPermission = accessPermission;
	}

	
	public final String getMethodIdentifierSetter() {
		return methodIdentifierSetter;
	}

	
	public final void setMethodIdentifierSetter(String methodIdentifierSetter) {
		this.methodIdentifierSetter = methodIdentifierSetter;
	}

	
	public final String getMethodIdentifierNotifier() {
		return methodIdentifierNotifier;
	}

	
	public final void setMethodIdentifierNotifier(String methodIdentifierNotifier) {
		this.methodIdentifierNotifier = methodIdentifierNotifier;
	}
	
	/**
	 * Get the type of this {@link Property} field. At single field can be either a getter,
	 * setter or notifier event.
	 * @return true if it is a get field, false otherwise.
	 */
	public boolean isFieldGetMethod(){
		// The access permission is compared to fixed strings, so a permission spelled differently
		// makes this false even when a getter identifier is present. For example, a getter
		// identifier with NOTIFY_READ_WRITE makes isFieldGetMethod, isFieldSetMethod (given a
		// setter identifier) and isFieldNotifierEvent (given a notifier identifier) all true at
		// once.
		return (getMethodIdentifierGetter() != null) && 
				(StringUtilities.equals(getAccessPermission(), "READ_ONLY") || 
				 StringUtilities.equals(getAccessPermission(), "NOTIFY_READ_ONLY") ||
				 StringUtilities.equals(getAccessPermission(), "NOTIFY_READ_WRITE"));
	}
	
	/**
	 * Get the type of this {@link Property} field. At single field can be either a getter,
	 * setter or notifier event.
	 * @return true if it is a set field, false otherwise.
	 */
	public boolean isFieldSetMethod(){
		return (getMethodIdentifierSetter() != null) &&
				(StringUtilities.equals(getAccessPermission(), "WRITE_ONLY") || 
				StringUtilities.equals(getAccessPermission(), "NOTIFY_READ_WRITE"));
	}
	
	/**
	 * Get the type of this {@link Property} field. At single field can be either a getter,
	 * setter or notifier event.
	 * @return true if it is a notifier event, false otherwise.
	 */
	public boolean isFieldNotifierEvent(){
		return (getMethodIdentifierNotifier() != null) &&
				(StringUtilities.equals(getAccessPermission(), "NOTIFY_READ_ONLY") ||
				StringUtilities.equals(getAccessPermission(), "NOTIFY_READ_WRITE"));
	}
	
	/**
	 * A single property can satisfy several types at once, so this answers per type, whereas
	 * getFieldType picks only one of them.
	 */
	public boolean isFieldType(FieldType fType) {
		switch (fType) {
		case GETTER: return isFieldGetMethod();
		case SETTER: return isFieldSetMethod();
		case NOTIFIER: return isFieldNotifierEvent();
		default:
			return false;
		}
	}
	
	/**
	 * Order gives priority getter, then setter, then notifier. A NOTIFY_READ_WRITE property with
	 * all three identifiers is reported as GETTER. Reordering these checks changes the result for
	 * such properties.
	 */
	public FieldType getFieldType() {
		if (isFieldGetMethod())
			return FieldType.GETTER;
		
		if (isFieldSetMethod()) 
			return FieldType.SETTER;
		
		if (isFieldNotifierEvent())
			return FieldType.NOTIFIER;
		
		return FieldType.NONE;		
	}
}
