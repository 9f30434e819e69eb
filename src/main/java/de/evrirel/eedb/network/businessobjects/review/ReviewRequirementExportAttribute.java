/*
 * Persists an attribute name, a review item name and an export flag, and lets users with review
 * access delete or modify them. The attribute name lives in the inherited name field, whose column
 * is renamed to ATTR_NAME; setAttributeName and getAttributeName delegate to that field.
 */
package de.evrirel.eedb.network.businessobjects.review;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.IndependentElement;
import de.evrirel.eedb.network.businessobjects.ReleaseException;
import de.evrirel.eedb.network.factory.Factory;

import javax.persistence.AttributeOverride;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Convert;

@Entity
@Table(name = "S_REV_REQ_EXP_ATTR")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@AttributeOverride(name = "name", column = @Column(name = "ATTR_NAME"))
public class ReviewRequirementExportAttribute extends IndependentElement {

	@Column(name = "REV_ITEM_NAME")
	private String mReviewItemName;

	/**
	 * Stored through the converter registered as "BooleanConverter".
	 */
	@Column(name = "EXPORT")
	@Convert("BooleanConverter")
	private boolean mExport;

	public void setExport(boolean pExport) {
		mExport = pExport;
	}

	public boolean getExport() {
		return mExport;
	}

	/**
	 * Sorting uses the inherited name, which holds the attribute name.
	 */
	private static final String[] SORT_ATTRIBUTES = new String[] { "name" };

	public static String[] sortBy() {
		return SORT_ATTRIBUTES;
	}

	public void setReviewItemName(String pReviewName) {
		mReviewItemName = pReviewName;
	}

	public String getReviewItemName() {
		return mReviewItemName;
	}

	public void setAttributeName(String pAttributeString) {
		this.setName(pAttributeString);
	}

	public String getAttributeName() {
		return this.getName();
	}

	/**
	 * There is nothing to unlink on release, and releaseCheck raises no objection.
	 */
	@Override
	public void release(Factory fct) {
		
	}

	@Override
	public void releaseCheck(UserAsRole pUser, Factory pReg) throws ReleaseException {
	}

	@Override
	public boolean isAllowedToDelete(UserAsRole pUser) {
		return pUser.hasReviewAccess();
	}

	@Override
	public boolean isAllowedToModify(UserAsRole pUser) {
		return pUser.hasReviewAccess();
	}
}
