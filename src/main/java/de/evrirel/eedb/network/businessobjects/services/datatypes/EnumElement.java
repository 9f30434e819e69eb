/*
 * Represents one named value of an enumeration, stored in SRV_ENUM_ELEMENT with a DATATYPE_ID link
 * back to its owning EnumDataType. The synonym serves as the element's name, its string form and
 * its application error name, and the numeric value doubles as its error code. Warnings come from
 * three name checks run against the synonym.
 */
package de.evrirel.eedb.network.businessobjects.services.datatypes;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.INameable;
import de.evrirel.eedb.network.businessobjects.IOwner;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.services.format.IServiceWarning;
import de.evrirel.eedb.network.businessobjects.services.format.ServiceNameCheckRepository;
import de.evrirel.eedb.network.businessobjects.services.format.ServiceWarning;
import de.evrirel.eedb.network.factory.Factory;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name="SRV_ENUM_ELEMENT")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class EnumElement extends VersionPart implements IServiceWarning, INameable {

    /**
     * This is the owning side of EnumDataType.enumElements, so it must be set for the element to
     * be stored under its type.
     */
    @ManyToOne(targetEntity=EnumDataType.class)
    @JoinColumn(name="DATATYPE_ID")
    private EnumDataType owner;
    
    @Column(name="ENUM_VALUE")
    private BigInteger value;
    
    @Column(name="ENUM_SYNONYM")
    private String synonym;

    /**
     * Returns the value.
     *
     * @return the value.
     */
    public BigInteger getValue() {
    	return value;
    }

    /**
     * Sets the value.
     *
     * @param value the value to set
     *
     */
    public void setValue(BigInteger value) {
    	this.value = value;
    }
    
    /**
     * Returns the synonym.
     *
     * @return the synonym.
     */
    public String getSynonym() {
		return synonym;
	}

    /**
     * Sets the synonym.
     *
     * @param synonym the synonym to set
     */
    public void setSynonym(String synonym) {
		this.synonym = synonym;
	}

    @Override
    public String toString() {
        // The synonym is returned as is, so toString yields null while no synonym has been set.
        return getSynonym();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public IOwner getOwner() {
        // The owner is exposed through the IOwner interface, while setOwner accepts only an
        // EnumDataType.
        return owner;
    }
    
    public final void setOwner(EnumDataType owner) {
		this.owner = owner;
	}
	
	@Override
    public List<ServiceWarning> getCalculatedWarnings(Factory fct) {
        List<ServiceWarning> warnings = new ArrayList<ServiceWarning>();
        // Each check appends to the same list, so warnings appear in the order the checks run.
        ServiceNameCheckRepository.CHECK_COMMON.check(fct, this, warnings);
        ServiceNameCheckRepository.CHECK_LOWERCAMELCASE.check(fct, this, warnings);
        ServiceNameCheckRepository.CHECK_PROGRAMMINGKEYWORDS_SNAKE.check(fct, this, warnings);
        return warnings;
    }

	@Override
    public String getName() {
		// The name checks in getCalculatedWarnings read this value, so they validate the synonym.
		return getSynonym();
	}

	public BigInteger getErrorCode() {
		// The enum value is reused as the error code and is null when no value has been set.
		return getValue();
	}
    public String getApplicationErrorName() {
		return getSynonym();
	}


}
