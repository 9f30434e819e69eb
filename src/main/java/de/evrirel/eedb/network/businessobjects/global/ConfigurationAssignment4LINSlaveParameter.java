/*
 * Persists a LIN slave parameter's configuration assignment as five embedded inheritable values:
 * two positive decimals and three positive integers. Each value is mapped through its embedded
 * "val" attribute to its own column of LIN_SLAVE_PARAM_CA, and each carries its own inherit state,
 * which isRedundant inspects. There are no back references to maintain. The setters replace the
 * embedded object, and the getters return the stored instance itself, so changes made through a
 * returned object affect this assignment directly.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.tellevo.attributeRefs.InheritableAttributeRef;
import de.tellevo.inheritable.InheritablePositiveBigDecimal;
import de.tellevo.inheritable.InheritablePositiveInteger;

import java.math.BigDecimal;

import javax.persistence.AttributeOverride;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "LIN_SLAVE_PARAM_CA")
@DiscriminatorValue("LINSlaveParameter")
public class ConfigurationAssignment4LINSlaveParameter extends ConfigurationAssignment {

	/**
	 * Owning slave parameter, stored as OWNER_ID in the CONFIGASS table rather than in
	 * LIN_SLAVE_PARAM_CA.
	 */
	@ManyToOne(targetEntity = de.evrirel.eedb.network.businessobjects.global.LINSlaveParameter.class)
	@JoinColumn(name = "OWNER_ID", table = "CONFIGASS")
	private LINSlaveParameter owner = null;

	/**
	 * Attribute references naming the five embedded fields, each typed with the value class and
	 * the wrapper it holds; the name strings match the field names declared below.
	 */
	public static final InheritableAttributeRef<BigDecimal, InheritablePositiveBigDecimal> P2MIN_REF = InheritableAttributeRef.createIAR(
			ConfigurationAssignment4LINSlaveParameter.class, "p2Min", InheritablePositiveBigDecimal.class);

	public static final InheritableAttributeRef<BigDecimal, InheritablePositiveBigDecimal> STMIN_REF = InheritableAttributeRef.createIAR(
			ConfigurationAssignment4LINSlaveParameter.class, "stMin", InheritablePositiveBigDecimal.class);

	public static final InheritableAttributeRef<Integer, InheritablePositiveInteger> SUPPID_REF = InheritableAttributeRef.createIAR(
			ConfigurationAssignment4LINSlaveParameter.class, "suppId", InheritablePositiveInteger.class);

	public static final InheritableAttributeRef<Integer, InheritablePositiveInteger> FUNID_REF = InheritableAttributeRef.createIAR(
			ConfigurationAssignment4LINSlaveParameter.class, "funId", InheritablePositiveInteger.class);

	public static final InheritableAttributeRef<Integer, InheritablePositiveInteger> VARIANT_REF = InheritableAttributeRef.createIAR(
			ConfigurationAssignment4LINSlaveParameter.class, "variant", InheritablePositiveInteger.class);

	/**
	 * Each field starts as a no-argument wrapper, so the getters and isRedundant have an object to
	 * work with before any setter runs.
	 */
	@Embedded
	@AttributeOverride(name = "val", column = @Column(name = "P2MIN"))
	private InheritablePositiveBigDecimal p2Min = new InheritablePositiveBigDecimal();

	@Embedded
	@AttributeOverride(name = "val", column = @Column(name = "STMIN"))
	private InheritablePositiveBigDecimal stMin = new InheritablePositiveBigDecimal();

	@Embedded
	@AttributeOverride(name = "val", column = @Column(name = "SUPPID"))
	private InheritablePositiveInteger suppId = new InheritablePositiveInteger();

	@Embedded
	@AttributeOverride(name = "val", column = @Column(name = "FUNID"))
	private InheritablePositiveInteger funId = new InheritablePositiveInteger();

	@Embedded
	@AttributeOverride(name = "val", column = @Column(name = "VARIANT"))
	private InheritablePositiveInteger variant = new InheritablePositiveInteger();

	public ConfigurationAssignment4LINSlaveParameter() {
		super();
	}

	@Override
	public boolean isRedundant() {
		// All five values must report inheritance and the superclass check must pass; a single
		// overridden value, such as an explicit variant, makes the assignment non-redundant.
		return super.isRedundant() && this.p2Min.getInherit() && this.stMin.getInherit() && this.suppId.getInherit() && this.funId.getInherit()
				&& this.variant.getInherit();
	}

	@Override
	public LINSlaveParameter getOwner() {
		return this.owner;
	}

	/**
	 * Assigns only this side of the owner link.
	 */
	public void primSetOwner(final LINSlaveParameter owner) {
		this.owner = owner;
	}

	/**
	 * Returns the stored wrapper itself, so editing its value or inherit state changes this
	 * assignment.
	 */
	public InheritablePositiveBigDecimal getP2Min() {
		return this.p2Min;
	}

	/**
	 * Replaces the whole wrapper, so both the P2MIN column value and its inherit state now come
	 * from the argument.
	 */
	public void setP2Min(final InheritablePositiveBigDecimal p2m) {
		this.p2Min = p2m;
	}

	public InheritablePositiveBigDecimal getStMin() {
		return this.stMin;
	}

	public void setStMin(final InheritablePositiveBigDecimal stm) {
		this.stMin = stm;
	}

	public InheritablePositiveInteger getSuppId() {
		return this.suppId;
	}

	/**
	 * Like the other setters, this swaps the embedded object instead of copying values into it.
	 */
	public void setSuppId(final InheritablePositiveInteger supp) {
		this.suppId = supp;
	}

	public InheritablePositiveInteger getFunId() {
		return this.funId;
	}

	public void setFunId(final InheritablePositiveInteger fId) {
		this.funId = fId;
	}

	public InheritablePositiveInteger getVariant() {
		return this.variant;
	}

	public void setVariant(final InheritablePositiveInteger v) {
		this.variant = v;
	}

}
