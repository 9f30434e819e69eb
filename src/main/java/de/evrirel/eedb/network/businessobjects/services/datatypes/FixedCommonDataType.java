/*
 * Represents a predefined system data type with a stored bit length, kept in the shared
 * SRV_DATATYPE table. Users can never delete it: canBeDeletedByUser and isAllowedToDelete always
 * refuse, releaseCheck always throws, and release does nothing. It is treated as a common type
 * rather than an enum type. Its warnings are built from scratch and do not go through the
 * inherited validation.
 */
package de.evrirel.eedb.network.businessobjects.services.datatypes;

import de.evrirel.eedb.network.accessmanagement.UnsufficientRightsToReleaseException;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.INotRemovableByUser;
import de.evrirel.eedb.network.businessobjects.ReleaseException;
import de.evrirel.eedb.network.businessobjects.services.Event;
import de.evrirel.eedb.network.businessobjects.services.Property;
import de.evrirel.eedb.network.businessobjects.services.RemoteProcedureCall;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.businessobjects.services.format.ServiceNameCheckRepository;
import de.evrirel.eedb.network.businessobjects.services.format.ServiceWarning;
import de.evrirel.eedb.network.factory.Factory;
import de.tellevo.collection.CollectionsOps;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name="SRV_DATATYPE")
@DiscriminatorValue("FixedCommonDataType")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class FixedCommonDataType extends SimpleDataType implements INotRemovableByUser {

	/** Stores the parents to which this object can be associated to. */
    private static final Class<?>[] PARENT_VERSION_CLASSES = { 
        Property.class, RemoteProcedureCall.class, Event.class,
        StructureDataType.class, ArrayDataType.class, Service.class };
    /** Stores the children classes which this object can be associated to. */
    private static final Class<?>[] CHILDREN_VERSION_CLASSES = new Class<?>[] { };

    /**
     * The stored length drives SimpleDataType.getBaseType when no explicit base type is set. For
     * example, a length of 24 resolves to UINT32.
     */
    @Column(name="LENGTH")
    private long length;
    
    public static Class<?>[] getChildrenVersionClasses() {
		return CHILDREN_VERSION_CLASSES;
	}

	public static Class<?>[] getParentVersionClasses() {
		return PARENT_VERSION_CLASSES;
	}

	/**
	 * Declared final, so subclasses cannot change how the length is reported.
	 */
	@Override
	public final long getLength() {
		return this.length;
	}

	public final void setLength(long length) {
		this.length = length;
	}

	@Override
	public boolean isEnumType() {
		// Overrides SimpleDataType, which reports true by default.
		return false;
	}

	@Override
	public boolean isCommonType() {
		return true;
	}
	
	@Override
	public List<ServiceWarning> getCalculatedWarnings(Factory fct) {
	    // A new list is built instead of calling super, so SimpleDataType's upper-camel-case and
	    // simple keyword checks do not apply here. An extended uppercase naming check is used
	    // instead.
	    List<ServiceWarning> warnings = new ArrayList<ServiceWarning>();
		ServiceNameCheckRepository.CHECK_COMMON.check(fct, this, warnings);
		ServiceNameCheckRepository.CHECK_EXTUPPERCASE.check(fct, this, warnings);
        ServiceNameCheckRepository.CHECK_UNIQUE_ELEMENT.check(fct, this, warnings);
        // A cyclic-reference warning is added only when getCyclicWarning returns one.
        CollectionsOps.addIfNotNull(warnings, getCyclicWarning());
        return warnings;
    }

	@Override
	public boolean canBeDeletedByUser(Factory fct, HashSet<String> reasons) {
        // Systemtypen duerfen nicht geloescht werden.
        reasons.add("System-Datentypen können nicht gelöscht werden");
        // The answer is always no, and a user-facing reason is added to the caller's set so it can
        // be shown.
        return false;
    }

    @Override
    public void release(Factory fct) {
        //nothing so far
    }

    @Override
    public void releaseCheck(UserAsRole pUser, Factory pReg) throws ReleaseException {
    	// Every release attempt fails with a rights exception, whatever the user or factory.
    	throw new UnsufficientRightsToReleaseException(this);
    }

    @Override
	public boolean isAllowedToDelete(UserAsRole pUser) {
		// Deletion is refused for any user, including null.
		return false;
	}

}
