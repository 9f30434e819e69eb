/*
 * A named, positioned group of review items under an Interface. It keeps both sides of its links
 * consistent: adding or removing an item also sets or clears the item's subtitle, and setInterface
 * detaches from the old interface before attaching to the new one. Counting and filtering by
 * rating walk the ordered item list. Owner lookups such as getIndependent and getReviewVersion go
 * through the interface, which must be set first. Releasing detaches the subtitle from its
 * interface and then releases every item.
 */
package de.evrirel.eedb.network.businessobjects.review;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.DependentElement;
import de.evrirel.eedb.network.businessobjects.Independent;
import de.evrirel.eedb.network.businessobjects.ReleaseException;
import de.evrirel.eedb.network.factory.Factory;
import de.tellevo.collection.OrderedList;
import de.tellevo.collection.Positionable;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "S_REVIEW_SUBTITLE")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class ReviewSubtitle extends DependentElement implements Positionable {
	/**
	 * Owned items: cascade and orphan removal persist added items and delete removed ones.
	 */
	@OneToMany(targetEntity = ReviewItem.class, mappedBy = "mReviewSubtitle", cascade = {CascadeType.ALL}, orphanRemoval = true)
	private OrderedList<ReviewItem> mReviewItems = new OrderedList<ReviewItem>();
	@ManyToOne(targetEntity = Interface.class)
	@JoinColumn(name = "INTERFACE_ID")
	private Interface mInterface = null;
	@Column(name = "POSITION")
	private Integer mPosition;
	/**
	 * Default name for a newly created subtitle.
	 */
	@Column(name = "NAME")
	private String mName = "new ReviewSubtitle";

	public ReviewSubtitle() {
		super();
	}

	/**
	 * @return <code>OrderedList&lt;ReviewItem></code>
	 */
	public OrderedList<ReviewItem> getReviewItems() {
		// Returns the live list, so changes made through it bypass the back-reference updates done
		// by addReviewItem.
		return mReviewItems;
	}

	/**
	 * @param pReviewItem
	 */
	public void addReviewItem(ReviewItem pReviewItem) {
		// The contains check prevents duplicates; the back-reference is set only when the item is
		// actually added.
		if (!mReviewItems.contains(pReviewItem)) {
			mReviewItems.add(pReviewItem);
			pReviewItem.setReviewSubtitle(this);
		}
	}

	/**
	 * @return int
	 */
	public int getNumberOfReviewItems() {
		return mReviewItems.size();
	}

	/**
	 * @param pRating
	 * @return int
	 */
	public int getNumberOfReviewItemsWithRating(ReviewVersion.Rating pRating) {
		// Counts the items whose rating equals pRating. getReviewItemsWithRating returns the same
		// items as a new list.
		int lResult = 0;
		for (ReviewItem lReviewItem : mReviewItems) {
			if (lReviewItem.getRating().equals(pRating)) {
				lResult++;
			}
		}
		return lResult;
	}

	public List<ReviewItem> getReviewItemsWithRating(ReviewVersion.Rating pRating) {
		List<ReviewItem> result = new ArrayList<ReviewItem>();
		for (ReviewItem lReviewItem : mReviewItems) {
			if (lReviewItem.getRating().equals(pRating)) {
				result.add(lReviewItem);
			}
		}
		return result;
	}

	/**
	 * @param pReviewItem
	 */
	void removeReviewItem(ReviewItem pReviewItem) {
		if (mReviewItems.contains(pReviewItem)) {
			mReviewItems.remove(pReviewItem);
			pReviewItem.setReviewSubtitle(null);
		}
	}

	/**
	 * @param pInterface
	 */
	void setInterface(Interface pInterface) {
		// Returns at once when the interface is unchanged, so a repeated call with the same value
		// does nothing.
		if (mInterface != pInterface) {
			if (mInterface != null) {
				mInterface.removeReviewSubtitle(this);
			}
			mInterface = pInterface;
			if (mInterface != null) {
				mInterface.addReviewSubtitle(this);
			}
		}
	}

	/**
	 * @return Interface
	 */
	public Interface getInterface() {
		return mInterface;
	}

	/**
	 * @return <code>Integer</code>
	 */
	@Override
	public Integer getPosition() {
		return mPosition;
	}

	/**
	 * @param pPosition
	 */
	@Override
	public void setPosition(int pPosition) {
		mPosition = pPosition;
	}

	/**
	 * @param pUser
	 * @param pObjectRegistry
	 * @throws ReleaseException
	 */
	@Override
	public void releaseCheck(UserAsRole pUser, Factory pObjectRegistry) throws ReleaseException {
		// A subtitle can be released when its interface can; any ReleaseException from the
		// interface propagates.
		mInterface.releaseCheck(pUser, pObjectRegistry);
	}

	/**
	 * @param pObjectRegistry
	 */
	@Override
	public void release(Factory pObjectRegistry) {
		// Detaches from the interface first, then releases each item while iterating over a copy,
		// so the loop is not disturbed if an item's release changes this list.
		getInterface().removeReviewSubtitle(this);
		for (ReviewItem lReviewPunkt : new ArrayList<ReviewItem>(mReviewItems)) {
			lReviewPunkt.release(pObjectRegistry);
		}
	}

	/**
	 * @return Independent
	 */
	@Override
	public Independent getIndependent() {
		// The interface's independent element is also this subtitle's owner.
		return mInterface.getIndependent();
	}

	/**
	 * @return ReviewVersion
	 */
	public ReviewVersion getReviewVersion() {
		return mInterface.getReviewVersion();
	}

	/**
	 * @return String
	 */
	@Override
	public String getName() {
		return mName;
	}

	/**
	 * @param pName
	 */
	@Override
	public void setName(String pName) {
		mName = pName;
	}
}
