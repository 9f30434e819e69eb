/*
 * Holds the cycle time of a FunctionIDTriggering for one configuration as an inheritable value,
 * stored in its own table and linked back to the triggering through an owner column. The
 * triggering reads and writes this value through CYCLE_TIME_REF. The assignment counts as
 * redundant only when the base class agrees and the cycle time still inherits.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.attributeRefs.InheritableAttributeRef;
import de.tellevo.inheritable.InheritablePositiveBigDecimal;

import java.math.BigDecimal;
import java.util.Map;

import javax.persistence.AttributeOverride;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Customizer;

@Entity
@Table( name="M_FCTID_TRG_CA" )
@DiscriminatorValue( "FunctionIDTriggering" )
@Customizer(DBObject.Customizer.class)
public class ConfigurationAssignment4FunctionIDTriggering extends
		ConfigurationAssignment {

	/**
	 * Refers to the cycleTime field by name and wrapper type, for generic lookups such as the one
	 * in FunctionIDTriggering.getCycleTimePrim.
	 */
	public static final InheritableAttributeRef<BigDecimal, InheritablePositiveBigDecimal> CYCLE_TIME_REF = 
		InheritableAttributeRef.createIAR(ConfigurationAssignment4FunctionIDTriggering.class, "cycleTime", InheritablePositiveBigDecimal.class);
	
	/**
	 * Embedded, so the wrapper's val is stored in column T_CYCLE of this entity's row.
	 */
	@Embedded
	@AttributeOverride(name="val", column=@Column(name="T_CYCLE"))
	private InheritablePositiveBigDecimal cycleTime = new InheritablePositiveBigDecimal();
	
	/**
	 * The join column lives in table CONFIGASS rather than M_FCTID_TRG_CA, so the back reference
	 * sits in the shared assignment table.
	 */
	@ManyToOne(targetEntity = FunctionIDTriggering.class)
    @JoinColumn( name = "OWNER_ID", table="CONFIGASS")
	private FunctionIDTriggering owner = null;
	
	@Override
	public ConfigurationAssignment4FunctionIDTriggering copy(ObjectRegistry reg, Map<VersionPart,VersionPart> copyMap)
	{
		// After the base class has copied the shared state, the copy's cycleTime is set from
		// cycleTime.copy().
		ConfigurationAssignment4FunctionIDTriggering copy = (ConfigurationAssignment4FunctionIDTriggering)super.copy(reg, copyMap);
		copy.cycleTime=cycleTime.copy();
		return copy;
	}
	
	@Override
	public FunctionIDTriggering getOwner() {
		return owner;
	}

	/**
	 * @see IOwner#primSetOwner(Object)
	 */
	public void primSetOwner(FunctionIDTriggering owner) {
		this.owner = owner;
	}

	@Override
	public boolean isRedundant() {
		// A locally set cycle time keeps the assignment from being redundant, even when all base
		// fields are redundant.
		return super.isRedundant() && cycleTime.getInherit();
	}

	public InheritablePositiveBigDecimal getCycleTime() {
		return cycleTime;
	}

	public void setCycleTime(InheritablePositiveBigDecimal cycleTime) {
		this.cycleTime = cycleTime;
	}

}
