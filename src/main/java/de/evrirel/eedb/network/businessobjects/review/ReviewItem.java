/*
 * Persistent review item that belongs to one review subtitle and holds an ordered list of
 * attribute values, a rating, a note and an optional link to a predecessor item. The setters for
 * subtitle, picture and attribute values keep both sides of each link in step by unlinking the old
 * owner before linking the new one. The rating is held as an enum in a transient field and stored
 * as its name through property access. Changing the rating recomputes the owning version's status.
 * release takes the item out of its subtitle and picture and releases its attribute values.
 * Permission, release and ownership checks are handed on to the subtitle.
 */
package de.evrirel.eedb.network.businessobjects.review;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.DependentElement;
import de.evrirel.eedb.network.businessobjects.Independent;
import de.evrirel.eedb.network.businessobjects.ReleaseException;
import de.evrirel.eedb.network.businessobjects.UnmodifiableReason;
import de.evrirel.eedb.network.businessobjects.review.ReviewVersion.Rating;
import de.evrirel.eedb.network.businessobjects.review.ReviewVersion.Status;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.collection.OrderedList;
import de.tellevo.collection.Positionable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.Convert;

@Entity
@Table(name = "S_REVIEW_ITEM")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public class ReviewItem extends DependentElement implements Positionable {

	@Column(name = "POSITION")
	private Integer mPosition;

	@Column(name = "DESCRIPTION")
	private String mDescription;

	@Column(name = "SOURCE")
	private String mSource;

	@Column(name = "PIN")
	private Integer mPin;

	/**
	 * @see #getTLRating()
	 */
	@Transient
	private Rating mRating = Rating.NON;

	@Column(name = "NOTE")
	private String mNote;

	/**
	 * Item consulted by getNotePredecessor while mRatingFromPredecessor is true.
	 */
	@OneToOne
	@JoinColumn(name = "PREDECESSOR_ID")
	private ReviewItem mPredecessor = null;

	/**
	 * The item owns its values: removing one from this list deletes it through orphan removal, and
	 * persisting the item cascades to them.
	 */
	@OneToMany(targetEntity = ReviewItemAttributeValue.class, mappedBy = "mReviewItem", cascade = {
			CascadeType.ALL }, orphanRemoval = true)
	private OrderedList<ReviewItemAttributeValue> mReviewItemAttributeValues = new OrderedList<ReviewItemAttributeValue>();

	@ManyToOne(targetEntity = ReviewSubtitle.class)
	@JoinColumn(name = "REVIEW_SUBTITLE_ID")
	private ReviewSubtitle mReviewSubtitle = null;

	@ManyToOne(targetEntity = ReviewPicture.class)
	@JoinColumn(name = "REVIEW_PICTURE_ID")
	private ReviewPicture mReviewPicture = null;

	/**
	 * Defaults to true, so a new item reports its predecessor's note until the flag is cleared, as
	 * createReviewItemFromRequirement does.
	 */
	@Column(name = "RATING_FROM_PRE")
	@Convert("BooleanConverter")
	private boolean mRatingFromPredecessor = true;

	@Column(name = "NAME")
	private String mName = "new ReviewItem";

	public ReviewPicture getReviewPicture() {
		return mReviewPicture;
	}

	public void setReviewPicture(ReviewPicture pReviewPicture) {
		// Re-setting the same picture returns at once, so the picture's item list is left
		// untouched. Otherwise the item is removed from the old picture before it is added to the
		// new one.
		if (mReviewPicture == pReviewPicture) {
			return;
		}
		if (mReviewPicture != null) {
			mReviewPicture.removeReviewItem(this);
		}
		mReviewPicture = pReviewPicture;
		if (mReviewPicture != null) {
			mReviewPicture.addReviewItem(this);
		}
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String pDescription) {
		mDescription = pDescription;
	}

	public String getSource() {
		return mSource;
	}

	public void setSource(String pSource) {
		mSource = pSource;
	}

	public Integer getPin() {
		return mPin;
	}

	public void setPin(Integer pPin) {
		mPin = pPin;
	}

	public String getNote() {
		return mNote;
	}

	/**
	 * Follows predecessor links until it finds an item whose flag is false, and returns that
	 * item's own note. It returns "" when the chain ends with a null predecessor first. Example:
	 * this item's flag is true and its predecessor's flag is false with note "x", so the result is
	 * "x".
	 */
	public String getNotePredecessor() {
		String lResult = "";
		if (!mRatingFromPredecessor) {
			lResult = mNote;
		} else {
			if (mPredecessor != null) {
				lResult = mPredecessor.getNotePredecessor();
			}
		}
		return lResult;
	}

	public void setNote(String pNote) {
		mNote = pNote;
	}
	public Rating getRating() {
		return mRating;
	}

	// Alternatives Mapping
	@Column(name = "RATING")
	@Access(AccessType.PROPERTY)
	protected String getTLRating() {
		return mRating.toString();
	}

	protected void setTLRating(String pRating) {
		mRating = Rating.valueOf(pRating);
	}

	/**
	 * Setting the same rating returns before any status work, and an item without a subtitle only
	 * stores the value. Otherwise the version becomes Checking while any item lacks a rating, and
	 * Checked once none does.
	 */
	public void setRating(Rating pRating) {
		if (mRating == pRating)
			return;
		mRating = pRating;
		if (mReviewSubtitle == null)
			return;
		ReviewVersion lReviewVersion = this.mReviewSubtitle.getReviewVersion();

		if (lReviewVersion != null) {
			if (lReviewVersion.getNumberOfReviewItemsWithoutRating() > 0) {
				lReviewVersion.setStatus(Status.Checking);
			} else {
				lReviewVersion.setStatus(Status.Checked);
			}
		}
	}

	public ReviewSubtitle getReviewSubtitle() {
		return mReviewSubtitle;
	}

	public void setReviewSubtitle(ReviewSubtitle pReviewObjectCollection) {
		if (mReviewSubtitle != pReviewObjectCollection) {
			if (mReviewSubtitle != null) {
				mReviewSubtitle.removeReviewItem(this);
			}
			mReviewSubtitle = pReviewObjectCollection;
			if (mReviewSubtitle != null) {
				mReviewSubtitle.addReviewItem(this);
			}
		}
	}

	public String getRatingShowString() {
		return getRatingShowString(getRating());
	}

	public String getRatingShowString(Rating pRating) {
		String lResult;
		// IO and Info both show as "i.O."; any rating not listed, such as A, A1, B or C, shows as
		// "n.i.O.".
		if (pRating == Rating.IO) {
			lResult = "i.O.";
		} else
			if (pRating == Rating.Info) {
				lResult = "i.O.";
			} else if (pRating == Rating.Q) {
				lResult = "?";
			} else if (pRating == Rating.NON) {
				lResult = "Nicht bewertet";
			} else
				lResult = "n.i.O.";
		return lResult;
	}

	public String getPrioShowString() {
		return getPrioShowString(getRating());
	}

	/**
	 * Only A, A1, B, C and Info have a priority label; every other rating yields "".
	 */
	public String getPrioShowString(Rating pBewertung) {
		String lResult = "";
		if (pBewertung == Rating.A) {
			lResult = "A";
		} else
			if (pBewertung == Rating.A1) {
				lResult = "A1";
			} else
				if (pBewertung == Rating.B) {
					lResult = "B";
				} else
					if (pBewertung == Rating.C) {
						lResult = "C";
					} else
						if (pBewertung == Rating.Info) {
							lResult = "Info";
						}
		return lResult;
	}

	public OrderedList<ReviewItemAttributeValue> getReviewItemAttributeValues() {
		return mReviewItemAttributeValues;
	}

	/**
	 * The value is added to the list first, then setReviewItem sets its back reference. That
	 * method's identity check ends the mutual calls once the link points here.
	 */
	public void addReviewItemAttributeValue(ReviewItemAttributeValue pReviewItemAttributeValue) {
		getReviewItemAttributeValues().add(pReviewItemAttributeValue);
		pReviewItemAttributeValue.setReviewItem(this);
	}

	public ReviewItem getPredecessor() {
		return mPredecessor;
	}

	public void setPredecessor(ReviewItem pPredecessor) {
		mPredecessor = pPredecessor;
	}

	public Integer getPosition() {
		return mPosition;
	}

	public void setPosition(int pPosition) {
		mPosition = pPosition;
	}

	public ReviewVersion getReviewVersion() {
		ReviewVersion lReviewVersion = null;
		if (mReviewSubtitle != null)
			lReviewVersion = mReviewSubtitle.getReviewVersion();
		return lReviewVersion;
	}

	/**
	 * Unlike getReviewVersion, this needs both the subtitle and its version to be non-null.
	 */
	public int getReviewVersionNumber() {
		return getReviewSubtitle().getReviewVersion().getVersionNumber();
	}

	/**
	 * Prüfung Version Nummer
	 */
	public boolean isInFirstReviewVersion() {
		return 1 == getReviewVersionNumber();
	}

	/**
	 * Zuweisung Anforderung in Punkt ohne Pflegedaten
	 * 
	 * @param pRequirement
	 *            Anforderung
	 * @return <code>ReviewItem</code> Punkt
	 */
	public static ReviewItem createReviewItemFromRequirement(Requirement pRequirement) {
		// Punkt
		ReviewItem lReviewItem = new ReviewItem();
		lReviewItem.setName(pRequirement.getName());
		lReviewItem.setDescription(pRequirement.getDescription());
		lReviewItem.setSource(pRequirement.getSource());
		lReviewItem.setReviewPicture(pRequirement.getReviewPicture());
		lReviewItem.setRating(Rating.NON);
		// Clearing the flag makes getNotePredecessor return this item's own note. The setRating
		// call above returns early because the field already starts as NON.
		lReviewItem.setRatingFromPredecessor(false);
		// Attributwerte
		Collection<RequirementAttribute> lRequirementAttributeCollection = pRequirement.getRequirementAttributes();
		// Attributwerte übernehmen
		for (RequirementAttribute lRequirementAttribute : lRequirementAttributeCollection) {
			// Each requirement attribute becomes a value with the same name, type and unit but no
			// value; the new item is not yet attached to any subtitle.
			ReviewItemAttributeValue lReviewItemAttributeValue = ReviewItemAttributeValue.
					createReviewItemAttributeValueFromRequirementAttribute(lRequirementAttribute);
			lReviewItem.addReviewItemAttributeValue(lReviewItemAttributeValue);
		}
		return lReviewItem;
	}

	@Override
	public void release(Factory pObjectRegistry) {

		if (getReviewSubtitle() != null) {
			getReviewSubtitle().removeReviewItem(this);
		}

		// The values are released from a copy because each release calls setReviewItem(null),
		// which removes the value from mReviewItemAttributeValues while the loop would still be
		// walking it.
		ArrayList<ReviewItemAttributeValue> lInternalElementsCopy = new ArrayList<ReviewItemAttributeValue>(mReviewItemAttributeValues);
		for (ReviewItemAttributeValue internalElement : lInternalElementsCopy) {
			internalElement.release(pObjectRegistry);
		}

        if(getReviewPicture()!=null)
        	getReviewPicture().removeReviewItem(this);
        
		mPredecessor = null;

	}

	@Override
	public void releaseCheck(UserAsRole pUser, Factory pObjectRegistry) throws ReleaseException {
		// This and the next two overrides hand the call to the subtitle, so they need a non-null
		// subtitle; getUnmodifiableReasons also needs the subtitle's version.
		mReviewSubtitle.releaseCheck(pUser, pObjectRegistry);
	}

	@Override
	public Independent getIndependent() {
		return mReviewSubtitle.getIndependent();
	}

	void removeReviewItemAttributeValue(ReviewItemAttributeValue pReviewItemAttributeValue) {
		// The contains check makes the call a no-op for values not in the list. That is what stops
		// the recursion when setReviewItem(null) calls back into this method.
		if (mReviewItemAttributeValues.contains(pReviewItemAttributeValue)){
			mReviewItemAttributeValues.remove(pReviewItemAttributeValue);
			pReviewItemAttributeValue.setReviewItem(null);
		}
	}

	public boolean isRatingFromPredecessor() {
		return mRatingFromPredecessor;
	}

	public void setRatingFromPredecessor(boolean pRatingFromPredecessor) {
		mRatingFromPredecessor = pRatingFromPredecessor;

	}

	@Override
	public List<UnmodifiableReason> getUnmodifiableReasons(UserAsRole pUser, ObjectRegistry pReg) {
		return mReviewSubtitle.getReviewVersion().getUnmodifiableReasons(pUser, pReg);
	}

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public void setName(String pName) {
		this.mName = pName;
	}
}
