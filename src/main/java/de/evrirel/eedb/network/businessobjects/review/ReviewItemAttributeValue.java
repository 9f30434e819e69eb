/*
 * Persistent name/value/unit entry owned by one review item, created by copying the name, type and
 * unit of a requirement attribute and leaving the value unset. Its owner link is kept in step with
 * the item's value list through setReviewItem, and the type is stored in the TYP column as the
 * enum name through property access.
 */
package de.evrirel.eedb.network.businessobjects.review;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.InternalElement;
import de.evrirel.eedb.network.businessobjects.ReleaseWarning;
import de.evrirel.eedb.network.businessobjects.review.RequirementAttribute.Type;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.collection.Positionable;

import java.util.List;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "S_REVIEW_ITEM_ATTRIBUTE_VALUE")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public class ReviewItemAttributeValue extends InternalElement implements Positionable {

	@Column(name = "POSITION")
	private Integer mPosition;

	@Column(name = "NAME")
	private String mName;

	/**
	 * Not mapped directly: getTLType and setTLType store it as a string.
	 */
	@Transient
	private Type mType;

	@Column(name = "VALUE")
	private String mValue;

	@Column(name = "UNIT")
	private String mUnit;

	@ManyToOne(targetEntity = ReviewItem.class)
	@JoinColumn(name = "REVIEW_ITEM_ID")
	private ReviewItem mReviewItem;

	public ReviewItem getReviewItem() {
		return mReviewItem;
	}

	public void setReviewItem(ReviewItem pReviewItem) {
		// Unlinks from the old item before linking the new one. Setting the current item again
		// does nothing, which ends the mutual calls with addReviewItemAttributeValue and
		// removeReviewItemAttributeValue.
		if (mReviewItem != pReviewItem) {
			if (mReviewItem != null) {
				mReviewItem.removeReviewItemAttributeValue(this);
			}
			mReviewItem = pReviewItem;
			if (mReviewItem != null) {
				mReviewItem.addReviewItemAttributeValue(this);
			}

		}
	}

	public String getName() {
		return mName;
	}

	public String getUnit() {
		return mUnit;
	}

	public String getValue() {
		return mValue;
	}

	public void setName(String pName) {
		mName = pName;
	}

	public void setValue(String pValue) {
		mValue = pValue;

	}

	public void setUnit(String pUnit) {
		mUnit = pUnit;
	}

	@Override
	public Integer getPosition() {

		return mPosition;
	}

	@Override
	public void setPosition(int pPosition) {
		mPosition = pPosition;
	}

	public Type getType() {
		return mType;
	}

	public void setType(Type pType) {
		this.mType = pType;
	}

	// Alternatives Mapping
	@Column(name = "TYP")
	@Access(AccessType.PROPERTY)
	protected String getTLType() {
		// mType must be set before this is read, because toString is called on it; setTLType
		// accepts only exact Type constant names.
		return mType.toString();
	}

	protected void setTLType(String pType) {
		mType = Type.valueOf(pType);
	}

	/**
	 * Erzeuge Attributwert aus Requirement Attribute
	 * 
	 * @param pRequirementAttribute
	 *            Requirement Attribute
	 * @return <code>ReviewItemAttributeValue</code> Item
	 */
	public static ReviewItemAttributeValue createReviewItemAttributeValueFromRequirementAttribute(
			RequirementAttribute pRequirementAttribute) {
		ReviewItemAttributeValue lReviewPunktAttributWert = new ReviewItemAttributeValue();
		lReviewPunktAttributWert.setName(pRequirementAttribute.getName());
		lReviewPunktAttributWert.setType(pRequirementAttribute.getType());
		lReviewPunktAttributWert.setUnit(pRequirementAttribute.getUnit());
		return lReviewPunktAttributWert;
	}

	/**
	 * Detaching through setReviewItem(null) also removes this value from its item's list.
	 */
	public void release(ObjectRegistry pReg) {
		setReviewItem(null);
	}

	public List<ReleaseWarning> releaseWarn() {
		return null;
	}
}
