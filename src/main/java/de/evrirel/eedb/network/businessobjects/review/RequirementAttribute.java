/*
 * Persists one named, typed attribute with a unit and a position, belonging to a requirement. The
 * Type enum is kept transient and stored under its constant name in the TYPE column through the
 * property accessors getTLType and setTLType; the other fields use field access. setRequirement
 * keeps the link two-way with Requirement's add and remove methods.
 */
package de.evrirel.eedb.network.businessobjects.review;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.InternalElement;
import de.tellevo.collection.Positionable;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "S_REQ_ATTRIBUTE")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public class RequirementAttribute extends InternalElement implements Positionable {

	public static enum Type {
		String, Int, Float, Bool
	}

	@ManyToOne(targetEntity = Requirement.class)
	@JoinColumn(name = "S_REQ_ID")
	private Requirement mRequirement = null;

	/**
	 * Transient because the TYPE column is mapped through the getTLType property instead.
	 */
	@Transient
	private Type mType;

	@Column(name = "NAME")
	private String mName;

	/**
	 * Defaults to an empty string rather than null.
	 */
	@Column(name = "UNIT")
	private String mUnit = "";

	@Column(name = "POSITION")
	private Integer mPosition;

	public Requirement getRequirement() {
		return mRequirement;
	}

	/**
	 * The old requirement drops this attribute before the field changes, and the new one adds it
	 * afterwards; the inequality check ends the mutual calls.
	 */
	public void setRequirement(Requirement pRequirement) {
		if (mRequirement != pRequirement) {
			if (mRequirement != null) {
				mRequirement.removeRequirementAttribute(this);
			}
			mRequirement = pRequirement;
			if (mRequirement != null) {
				mRequirement.addRequirementAttribute(this);
			}
		}
	}

	public void setName(String pName) {
		mName = pName;
	}

	public String getName() {
		return mName;
	}

	public Type getType() {
		return mType;
	}

	public void setType(Type pType) {
		mType = pType;
	}

	/**
	 * Stores the constant name, for example "Float" for Type.Float. mType must be set before
	 * persisting, or this throws.
	 */
	@Column(name = "TYPE")
	@Access(AccessType.PROPERTY)
	protected String getTLType() {
		return mType.toString();
	}

	protected void setTLType(String pType) {
		// valueOf is case-sensitive and throws for any name that is not a Type constant.
		mType = Type.valueOf(pType);
	}

	@Override
	public Integer getPosition() {
		return mPosition;
	}

	@Override
	public void setPosition(int pPosition) {
		mPosition = pPosition;
	}

	public String getUnit() {
		return mUnit;
	}

	public void setUnit(String pUnit) {
		mUnit = pUnit;
	}

	/**
	 * The copy has no requirement; the caller attaches it, as Requirement.getCopy does.
	 */
	public RequirementAttribute getCopy() {
		RequirementAttribute result = new RequirementAttribute();
		result.mName = mName;
		result.mPosition = mPosition;
		result.mType = mType;
		result.mUnit = mUnit;
		return result;
	}
}
