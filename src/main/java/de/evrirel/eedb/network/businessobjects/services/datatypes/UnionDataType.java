/*
 * Represents a union data type stored in the shared SRV_DATATYPE table that allows no child types.
 * It reports itself as a common type and applies the same upper-camel-case, simple keyword and
 * uniqueness name checks as SimpleDataType on top of the inherited warnings.
 */
package de.evrirel.eedb.network.businessobjects.services.datatypes;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.services.Event;
import de.evrirel.eedb.network.businessobjects.services.Property;
import de.evrirel.eedb.network.businessobjects.services.RemoteProcedureCall;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.businessobjects.services.format.ServiceNameCheckRepository;
import de.evrirel.eedb.network.businessobjects.services.format.ServiceWarning;
import de.evrirel.eedb.network.factory.Factory;

import java.util.List;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name="SRV_DATATYPE")
@DiscriminatorValue("UnionDataType")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class UnionDataType extends AbstractDataType {

	/** Stores the parents to which this object can be associated to. */
    private static final Class<?>[] PARENT_VERSION_CLASSES = { 
        Property.class, RemoteProcedureCall.class, Event.class,
        StructureDataType.class, ArrayDataType.class, Service.class };
    /** Stores the children classes which this object can be associated to. */
    private static final Class<?>[] CHILDREN_VERSION_CLASSES = new Class<?>[] { };
    
    public static Class<?>[] getChildrenVersionClasses() {
		return CHILDREN_VERSION_CLASSES;
	}

	public static Class<?>[] getParentVersionClasses() {
		return PARENT_VERSION_CLASSES;
	}

	@Override
	public boolean isCommonType() {
		// Marks unions as common types, as FixedCommonDataType does.
		return true;
	}
	
	@Override
	public List<ServiceWarning> getCalculatedWarnings(Factory fct) {
        // Appends to the superclass list, so the inherited warnings come first, followed by these
        // three name checks in this order.
        List<ServiceWarning> warnings = super.getCalculatedWarnings(fct);
        ServiceNameCheckRepository.CHECK_UPPERCAMELCASE.check(fct, this, warnings);
        ServiceNameCheckRepository.CHECK_PROGRAMMINGKEYWORDS_SIMPLE.check(fct, this, warnings);
        ServiceNameCheckRepository.CHECK_UNIQUE_ELEMENT.check(fct, this, warnings);
        return warnings;
    }

}
