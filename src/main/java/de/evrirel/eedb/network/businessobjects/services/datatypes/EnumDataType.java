/*
 * Models an enumeration data type that is stored in the shared SRV_DATATYPE table and owns a set
 * of enum elements, which are persisted and removed together with it. Elements are created, added
 * and removed only through this type, and createEnumElement sets each new element's back-reference
 * to this type before adding it. The element set exists only after initializeAssociations has run,
 * so that call must come before any add, create or remove. Validation merges the inherited
 * warnings with each element's own warnings and then flags blank synonyms, repeated synonyms and
 * repeated values.
 */
package de.evrirel.eedb.network.businessobjects.services.datatypes;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.services.Event;
import de.evrirel.eedb.network.businessobjects.services.Property;
import de.evrirel.eedb.network.businessobjects.services.RemoteProcedureCall;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.businessobjects.services.format.ServiceWarning;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.util.StringUtilities;

import java.math.BigInteger;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.BatchFetch;
import org.eclipse.persistence.annotations.BatchFetchType;

/**
 * Represents an enumeration data type.
 */
@Entity
@Table(name="SRV_DATATYPE")
@DiscriminatorValue("EnumDataType")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class EnumDataType extends SimpleDataType {

    /** Stores the parents to which this object can be associated to. */
    private static final Class<?>[] PARENT_VERSION_CLASSES = { 
        Property.class, RemoteProcedureCall.class, Event.class,
        StructureDataType.class, ArrayDataType.class, Service.class };
    /** Stores the children classes which this object can be associated to. */
    private static final Class<?>[] CHILDREN_VERSION_CLASSES = new Class<?>[] { };

    /**
     * The element's owner field is the owning side of this relation, and the set stays null until
     * initializeAssociations assigns it.
     */
    @OneToMany(targetEntity = EnumElement.class, mappedBy = "owner", cascade=CascadeType.ALL, orphanRemoval = true)
    @BatchFetch(BatchFetchType.JOIN)
    private Set<EnumElement> enumElements;

    @Override
    protected EnumDataType copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
        // Copying is left entirely to the superclass; this override only narrows the declared
        // return type.
        return (EnumDataType) super.copy(reg, copyMap);
    }

    @Override
    public void initializeAssociations() {
        super.initializeAssociations();
        // A fresh empty set replaces any existing one, so calling this after elements were added
        // drops them from the in-memory collection.
        enumElements = new HashSet<EnumElement>();
    }

    public void addEnumElement(EnumElement member) {
        // Only the set is changed. The element's owner, which is the mapped side, is not set here,
        // so callers other than createEnumElement must call setOwner themselves.
        enumElements.add(member);
    }

    public Collection<EnumElement> getEnumElements() {
        // The live set is returned, so changes made through it act directly on this type's
        // elements.
        return enumElements;
    }

    public EnumElement createEnumElement() {
    	EnumElement e = new EnumElement();
        // Every new element gets the same placeholder synonym and value. If two new elements are
        // left unedited, getCalculatedWarnings reports them as duplicates by synonym and by value.
        e.setSynonym("Neues_Synonym_einfuegen");
		e.setValue(BigInteger.valueOf(42));
        e.setOwner(this);
    	addEnumElement(e);
    	return e;
    }

    public boolean removeEnumElement(EnumElement e) {
		return enumElements.remove(e);
    }

    public static Class<?>[] getChildrenVersionClasses() {
        return CHILDREN_VERSION_CLASSES;
    }
        
    public static Class<?>[] getParentVersionClasses() {
        return PARENT_VERSION_CLASSES;
    }
    
    @Override
    public long getLength() {
        // The length is always zero. With no explicit base type set, SimpleDataType.getBaseType
        // therefore resolves this type to UINT8.
        return 0;
    }

    @Override
    public List<ServiceWarning> getCalculatedWarnings(Factory fct) {
        // The method appends to the superclass list, so the name checks from SimpleDataType come
        // first.
        List<ServiceWarning> warnings = super.getCalculatedWarnings(fct);
        // collect elements with blank, duplicate synonyms or duplicate values
        Set<EnumElement> duplicateSynonyms = new HashSet<>();
        Set<String> synonyms = new HashSet<>();
        Set<EnumElement> duplicateValues = new HashSet<>();
        Set<BigInteger> values = new HashSet<>();
        for (EnumElement ee : getEnumElements()) {
        	warnings.addAll(ee.getCalculatedWarnings(fct));
        	// A blank synonym is reported with the enum type's name, not the element's. Such an
        	// element never enters the synonym set, so blanks are never counted as duplicates.
        	if (StringUtilities.isEmpty(ee.getSynonym())) {
                warnings.add(new ServiceWarning(ServiceWarning.ServiceWarningType.ENUM_ELEMENT_NAME_BLANK, new Object[]{getName()}, this));
            } else if (!synonyms.add(ee.getSynonym())) {
        		duplicateSynonyms.add(ee);
        	}
        	// Elements with a null value skip the value check, and the first holder of each value
        	// is not flagged.
        	if ((ee.getValue() != null) && !values.add(ee.getValue())) {
        		duplicateValues.add(ee);
        	}
        }
        for (EnumElement duplicate : duplicateSynonyms) {
        	// One warning is added per flagged element, carrying the repeated synonym.
        	warnings.add(new ServiceWarning(ServiceWarning.ServiceWarningType.ENUM_ELEMENT_NAME_DUPLICATE, new Object[]{duplicate.getSynonym()}, this));
        }
        for (EnumElement duplicate : duplicateValues) {
        	// The value-duplicate warning names the element by its synonym, not by its numeric
        	// value.
        	warnings.add(new ServiceWarning(ServiceWarning.ServiceWarningType.ENUM_ELEMENT_VALUE_DUPLICATE, new Object[]{duplicate.getSynonym()}, this));
        }
        return warnings;
    }

}
