package de.evrirel.eedb.network.businessobjects.review;

import de.evrirel.eedb.network.accessmanagement.ObjectUserRight;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.accessmanagement.UserRight;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.IndependentElementUserBased;
import de.evrirel.eedb.network.businessobjects.ReleaseException;
import de.evrirel.eedb.network.businessobjects.UnmodifiableReason;
import de.evrirel.eedb.network.businessobjects.review.exceptions.ReviewContainsClosedVersionsException;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.collection.OrderedList1;
import de.tellevo.util.StringUtilities;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Top-level class for unstructured reviews.
 */
@Entity
@Table(name = "S_REVIEW")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class Review extends IndependentElementUserBased {

	// number of partnrs that can be stored
	private static final int MAX_PART_NUMBERS = 10;

	@ManyToOne(targetEntity = EcuType.class)
	@JoinColumn(name = "ECUTYPE_ID")
	private ValueHolderInterface mEcuType;

	@OneToMany(targetEntity = ReviewVersion.class, mappedBy = "mReview", cascade = {
			CascadeType.ALL }, orphanRemoval = true)
	private OrderedList1<ReviewVersion> mReviewVersions;

	@Column(name = "SUPPLIER")
	private String mSupplier;

	@Column(name = "PARTNUMBER1")
	private String mPartNumber1;

	@Column(name = "PARTNUMBER2")
	private String mPartNumber2;

	@Column(name = "PARTNUMBER3")
	private String mPartNumber3;

	@Column(name = "PARTNUMBER4")
	private String mPartNumber4;

	@Column(name = "PARTNUMBER5")
	private String mPartNumber5;

	@Column(name = "PARTNUMBER6")
	private String mPartNumber6;

	@Column(name = "PARTNUMBER7")
	private String mPartNumber7;

	@Column(name = "PARTNUMBER8")
	private String mPartNumber8;

	@Column(name = "PARTNUMBER9")
	private String mPartNumber9;

	@Column(name = "PARTNUMBER10")
	private String mPartNumber10;

	@Column(name = "REMINDER")
	private Timestamp mReminder;

	@Column(name = "REVIEWER_COMPANY")
	private String mReviewerCompany;

	@Column(name = "REVIEWER_NAME")
	private String mReviewerName;

	@Column(name = "REVIEWER_DEPARTMENT")
	private String mReviewerDepartment;

	@Column(name = "REVIEWER_PHONE")
	private String mReviewerPhone;

	@Column(name = "REVIEWER_EMAIL")
	private String mReviewerEmail;

	@Column(name = "REVIEWER_OTHERS")
	private String mReviewerOthers;

	@Column(name = "RESPONSIBLE_COMPANY")
	private String mResponsibleCompany;

	@Column(name = "RESPONSIBLE_NAME")
	private String mResponsibleName;

	@Column(name = "RESPONSIBLE_DEPARTMENT")
	private String mResponsibleDepartment;

	@Column(name = "RESPONSIBLE_PHONE")
	private String mResponsiblePhone;

	@Column(name = "RESPONSIBLE_EMAIL")
	private String mResponsibleEmail;

	@Column(name = "RESPONSIBLE_OTHERS")
	private String mResponsibleOthers;

	@Column(name = "SUPPLIER_COMPANY")
	private String mSupplierCompany;

	@Column(name = "SUPPLIER_NAME")
	private String mSupplierName;

	@Column(name = "SUPPLIER_DEPARTMENT")
	private String mSupplierDepartment;

	@Column(name = "SUPPLIER_PHONE")
	private String mSupplierPhone;

	@Column(name = "SUPPLIER_EMAIL")
	private String mSupplierEmail;

	@Column(name = "SUPPLIER_OTHERS")
	private String mSupplierOthers;
	
	/**
	 * This relation reuses the review's own ID column and is read-only, so ratings are never
	 * written through this field.
	 */
	@ManyToOne
	@JoinColumn(name = "ID", insertable = false, updatable = false)
	private ReviewRatings reviewRatings;
	
	@OneToMany(targetEntity = ReviewUserRight.class, mappedBy = "privilegedObject", cascade = {
    CascadeType.ALL }, orphanRemoval = true)
  private Set<ReviewUserRight> rights = new HashSet<>();

	/**
	 * Default constructor
	 */
	public Review() {
		super();
		// An empty holder stands for no EcuType, so getEcuType returns null until one is set.
		mEcuType = new ValueHolder();
		mReviewVersions = new OrderedList1<ReviewVersion>();
		mReminder = null;
		// Contact fields start as empty strings, not null. The supplier and the part numbers are
		// not set here and start as null.
		mReviewerCompany = "";
		mReviewerName = "";
		mReviewerDepartment = "";
		mReviewerPhone = "";
		mReviewerEmail = "";
		mReviewerOthers = "";
		mResponsibleCompany = "";
		mResponsibleName = "";
		mResponsibleDepartment = "";
		mResponsiblePhone = "";
		mResponsibleEmail = "";
		mResponsibleOthers = "";
		mSupplierCompany = "";
		mSupplierName = "";
		mSupplierDepartment = "";
		mSupplierPhone = "";
		mSupplierEmail = "";
		mSupplierOthers = "";
		// A new review starts with an empty ratings object rather than null.
		this.reviewRatings = new ReviewRatings();
	}

	@Override
	protected UserRight addNewUserRight() {
	  ReviewUserRight res = new ReviewUserRight();
    // The new right is added to the set that is cascaded and orphan-removed, so it is persisted
    // with the review.
    this.rights.add(res);
    return res;
  }
	
	/**
   * Returns all {@link UserRight}s
   */
  @Override
  protected Collection<ReviewUserRight> getUserRights() {
    return rights;
  }
  
  @Override
  protected void removeUserRight(UserRight right) {
    // Removing a right from this set deletes it through orphan removal when the review is saved.
    this.rights.remove(right);
  }
	
	/**
	 * @return the {@link EcuType} of this review
	 */
	public EcuType getEcuType() {
		return (EcuType) mEcuType.getValue();
	}

	/**
	 * Sets the {@link EcuType}, keeps both sides of the relation in sync and resets the review name.
	 * 
	 * @param pEcuType
	 *            the new ecu type
	 */
	public void setEcuType(EcuType pEcuType) {
		// Both sides of the EcuType link are updated only when the value really changes. The old
		// type drops this review before the new value is stored, and the new type is read back
		// through the value holder after storing.
		if (pEcuType != getEcuType()) {
			if (getEcuType() != null) {
				getEcuType().removeReview(this);
			}
			mEcuType.setValue(pEcuType);
			if (pEcuType != null) {
				getEcuType().addReview(this);
			}
		}
		// The name is rebuilt even when the EcuType was unchanged, so calling this with the
		// current type still refreshes the name.
		resetReviewName();
	}

	/**
	 * @return mSupplier
	 */
	public String getSupplier() {
		return mSupplier;
	}

	/**
	 * Sets mSupplier on pSupplier.
	 * 
	 * @param pSupplier
	 *            the new supplier
	 */
	public void setSupplier(String pSupplier) {
		mSupplier = pSupplier;
		resetReviewName();
	}

	/**
	 * Get Partnumbers (max. {@link #MAX_PART_NUMBERS})
	 * 
	 * @return the set part numbers, without empty slots
	 */
	public Collection<String> getPartNumbers() {
		// A HashSet drops duplicate slots and gives no order. Two slots both holding "4711" come
		// back once, and the order can differ from slot 1 to 10.
		Collection<String> lPartNumbers = new HashSet<String>();
		lPartNumbers.add(mPartNumber1);
		lPartNumbers.add(mPartNumber2);
		lPartNumbers.add(mPartNumber3);
		lPartNumbers.add(mPartNumber4);
		lPartNumbers.add(mPartNumber5);
		lPartNumbers.add(mPartNumber6);
		lPartNumbers.add(mPartNumber7);
		lPartNumbers.add(mPartNumber8);
		lPartNumbers.add(mPartNumber9);
		lPartNumbers.add(mPartNumber10);
		// Empty slots are null and are dropped here. An empty string in a slot is kept as a part
		// number.
		lPartNumbers.remove(null);
		return lPartNumbers;
	}

	/**
	 * @param pPartNumbers
	 *            the mPartNumbers to set
	 */
	public void setPartNumbers(Collection<String> pPartNumbers) {
		// The array starts all null, so with 3 given numbers, slots 4 to 10 are stored as null.
		// This clears part numbers left over from before.
		String[] partNumbers = new String[MAX_PART_NUMBERS];
		// Elements go into the slots in the iteration order of the given collection.
		partNumbers = pPartNumbers.toArray(partNumbers);
		mPartNumber1 = partNumbers[0];
		mPartNumber2 = partNumbers[1];
		mPartNumber3 = partNumbers[2];
		mPartNumber4 = partNumbers[3];
		mPartNumber5 = partNumbers[4];
		mPartNumber6 = partNumbers[5];
		mPartNumber7 = partNumbers[6];
		mPartNumber8 = partNumbers[7];
		mPartNumber9 = partNumbers[8];
		mPartNumber10 = partNumbers[9];
	}

	/**
	 * Remove a part number from review an update the review.
	 * 
	 * @param pPartNumber
	 */
	public void removePartNumber(String pPartNumber) {
		// The current numbers are read, changed and written back as a whole, so the remaining
		// numbers may land in different slots than before.
		Collection<String> lPartNumbers = getPartNumbers();
		lPartNumbers.remove(pPartNumber);
		setPartNumbers(lPartNumbers);
	}

	/**
	 * Adds a new part number.
	 * 
	 * @param pPartNumber
	 *            the new part number
	 */
	public void addPartNumber(String pPartNumber) {
		Collection<String> lPartNumbers = getPartNumbers();
		// Adding a number that is already stored changes nothing, because the set ignores
		// duplicates.
		lPartNumbers.add(pPartNumber);
		setPartNumbers(lPartNumbers);
	}

	/**
	 * @return the number of max. configured part-numbers in database.
	 */
	public static int getMaxPartnumbers() {
		return MAX_PART_NUMBERS;
	}

	/**
	 * Returns a list of Partnumbers seperated by ", ".
	 * 
	 * @return a String for printing
	 */
	public String getPartNumbersPrintString() {
		// The order of the printed list follows the HashSet, not the slot order.
		return StringUtilities.concatenate(getPartNumbers(), ", ", false);
	}

	/**
	 * Returns the mReviewVersions.
	 * 
	 * @return the {@link ReviewVersion}s as list
	 */
	public OrderedList1<ReviewVersion> getReviewVersions() {
		return mReviewVersions;
	}

	/**
	 * Adds a new version to this review.
	 * 
	 * @param pReviewVersion
	 *            the {@link ReviewVersion} which should be added.
	 */
	public void addReviewVersion(ReviewVersion pReviewVersion) {
		// A version already in the list is neither added again nor reparented.
		if (!getReviewVersions().contains(pReviewVersion)) {
			this.getReviewVersions().add(pReviewVersion);
			// The back reference is set after adding, so both sides of the relation point at each
			// other.
			pReviewVersion.setReview(this);
		}
	}

	/**
	 * Removes a version to this review.
	 * 
	 * @param pReviewVersion
	 *            the {@link ReviewVersion} which should be removed.
	 */
	void removeReviewVersion(ReviewVersion pReviewVersion) {
		if (getReviewVersions().contains(pReviewVersion)) {
			getReviewVersions().remove(pReviewVersion);
			// The back reference is cleared only when the version really was in this list.
			pReviewVersion.setReview(null);
		}
	}

	/**
	 * Reset the name of the review to: »{EcuType} {Supplier}«.
	 */
	public void resetReviewName() {
		// The name is always "<ecu name> <supplier>" with a single space between them. With no
		// EcuType and supplier "S", it becomes " S". With neither set, it is a single space.
		String lName = "";
		if (getEcuType() != null) {
			lName = getEcuType().getName();
		}
		lName += " ";
		if (getSupplier() != null) {
			lName += getSupplier();
		}
		// The parent setter is called directly because this class's setName always throws.
		super.setName(lName);
	}

	/**
	 * Do not change the name directly, use {@link #setEcuType(EcuType)} or
	 * {@link #setSupplier(String)} instead.
	 */
	@Override
	public void setName(String pName) {
		// The name may change only through resetReviewName, so it always matches the EcuType and
		// the supplier.
		throw new UnsupportedOperationException();
	}

	/**
	 * @return mReminder
	 */
	public Date getReminder() {
		return mReminder;
	}

	/**
	 * Set the Reminder for this review. pReminder is converted to the storage format.
	 * 
	 * @param pReminder
	 *            the reminder date, may be null
	 */
	public void setReminder(Date pReminder) {
		// A new Timestamp is built from the milliseconds, so later changes to the caller's Date do
		// not reach the stored value. Null clears the reminder.
		mReminder = pReminder == null ? null : new Timestamp(pReminder.getTime());
	}

	/**
	 * Determines the latest version number currently available for this {@link Review}.
	 * 
	 * @return The latest {@link ReviewVersion} number
	 * @see #getLastVersion
	 */
	public int getLatestVersionNumber() {
		// With no versions the result is 0.
		int lLatestVersionNumber = 0;
		ReviewVersion lReviewVersion = getLastVersion();
		if (lReviewVersion != null) {
			lLatestVersionNumber = lReviewVersion.getVersionNumber();
		}
		return lLatestVersionNumber;
	}

	/**
	 * Creates a new {@link ReviewVersion} for this review.
	 * 
	 * @return the new {@link ReviewVersion}
	 * @see #addReviewVersion
	 */
	public ReviewVersion createNewReviewVersion() {
		// create new reviewVersion and add it to the review
		ReviewVersion lReviewVersion = new ReviewVersion();
		// Every new version starts dated now and in Composing status, whatever the last version's
		// state.
		lReviewVersion.setDate(new Date()); // set creation date
		lReviewVersion.setStatus(ReviewVersion.Status.Composing); // set created
																	// status
		// Update new reviewVersion from old one or set it to default values if it is the
		// first version
		ReviewVersion lLastReviewVersion = getLastVersion();
		// The very first version keeps its defaults. Every later one is copied from the current
		// last version before it is appended, so that copy must happen before addReviewVersion.
		if (lLastReviewVersion != null) {
			// Version has already at least been created once
			lReviewVersion.copyFromVersionBefore(lLastReviewVersion);
		}
		addReviewVersion(lReviewVersion); // add it to review object
		return lReviewVersion;
	}

	/**
	 * Determines the number of {@link ReviewVersion}s attached to this review.
	 * 
	 * @return The number of {@link ReviewVersion} of this review
	 */
	public int getNumberOfVersions() {
		return getReviewVersions().size();
	}

	/**
	 * Returns the last {@link ReviewVersion} of this {@link Review}.
	 * 
	 * @return The last {@link ReviewVersion}. The caller has to make sure, that the returned object is not null and that
	 *         it has modify rights if necessary.
	 */
	public ReviewVersion getLastVersion() {
		ReviewVersion lReviewVersion = null;
		if (this.getReviewVersions().size() > 0) {
			// The last element of the ordered list counts as the newest version. isFinished,
			// getStatusString, getVehicles and the rating counts all read from it.
			lReviewVersion = this.getReviewVersions().last();
		}
		return lReviewVersion;
	}

	/**
	 * Returns the {@link ReviewVersion} whose version number is equal to the given number. The caller has to make sure,
	 * that a version with this number exists for the {@link Review}.
	 * 
	 * @param pReviewVersionNumber The version number of the requested {@link ReviewVersion}.
	 * @return The {@link ReviewVersion} whose version number is equal to the given number.
	 */
	public ReviewVersion getVersionWithNumber(int pReviewVersionNumber) {
		// The number is passed straight to getAt, and nothing checks that it exists.
		return this.getReviewVersions().getAt(pReviewVersionNumber);
	}

	/**
	 * Determines the current status of this {@link Review}.
	 * 
	 * @return The status of the the last {@link ReviewVersion}.
	 */
	public String getStatusString() {
		// With no versions the status is the empty string.
		String lStatusString = "";
		ReviewVersion lReviewVersion = getLastVersion();
		if (lReviewVersion != null) {
			lStatusString = lReviewVersion.getStatusString();
		}
		return lStatusString;
	}

	/**
	 * Releases this {@link Review} from the database. Releases all {@link ReviewVersion}s of this {@link Review}.
	 * 
	 * @param pObjectRegistry
	 */
	@Override
	public void release(Factory pObjectRegistry) {
		super.release(pObjectRegistry);
		// Iteration runs over a copy, so the loop is not disturbed if releasing a version changes
		// the version list.
		for (ReviewVersion lReviewVersion : new ArrayList<ReviewVersion>(getReviewVersions())) {
			lReviewVersion.release(pObjectRegistry);
		}
		// Unlinking the EcuType last also removes this review from the type's side and rebuilds
		// the name.
		setEcuType(null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void releaseCheck(UserAsRole pUser, Factory pObjectRegistry) throws ReleaseException {
		// The parent checks run first. A review is then refused if any of its versions is closed
		// or the review is finished.
		super.releaseCheck(pUser, pObjectRegistry);
		// we should check the state of the review versions
		if (containsClosedVersion()) {
			throw new ReviewContainsClosedVersionsException(this);
		}
	}

	/**
	 * Returns the {@link #mReviewerCompany}.
	 * 
	 * @return the reviewerCompany
	 */
	public String getReviewerCompany() {
		return mReviewerCompany;
	}

	/**
	 * Sets the {@link #mReviewerCompany}.
	 * 
	 * @param pReviewerCompany
	 *            the reviewerCompany to set
	 */
	public void setReviewerCompany(String pReviewerCompany) {
		this.mReviewerCompany = pReviewerCompany;
	}

	/**
	 * Returns the {@link #mReviewerName}.
	 * 
	 * @return the reviewerName
	 */
	public String getReviewerName() {
		return mReviewerName;
	}

	/**
	 * Sets the {@link #mReviewerName}.
	 * 
	 * @param pReviewerName
	 *            the reviewerName to set
	 */
	public void setReviewerName(String pReviewerName) {
		this.mReviewerName = pReviewerName;
	}

	/**
	 * Returns the {@link #mReviewerOthers}.
	 * 
	 * @return the reviewerOthers
	 */
	public String getReviewerOthers() {
		return mReviewerOthers;
	}

	/**
	 * Sets the {@link #mReviewerOthers}.
	 * 
	 * @param pReviewerOthers
	 *            the reviewerOthers to set
	 */
	public void setReviewerOthers(String pReviewerOthers) {
		this.mReviewerOthers = pReviewerOthers;
	}

	/**
	 * Returns the {@link #mReviewerPhone}.
	 * 
	 * @return the reviewerPhone
	 */
	public String getReviewerPhone() {
		return mReviewerPhone;
	}

	/**
	 * Sets the {@link #mReviewerPhone}.
	 * 
	 * @param pReviewerPhone
	 *            the reviewerPhone to set
	 */
	public void setReviewerPhone(String pReviewerPhone) {
		this.mReviewerPhone = pReviewerPhone;
	}

	/**
	 * Returns the {@link #mResponsibleDepartment}.
	 * 
	 * @return the responsibleDepartment
	 */
	public String getResponsibleDepartment() {
		return mResponsibleDepartment;
	}

	/**
	 * Sets the {@link #mResponsibleDepartment}.
	 * 
	 * @param pResponsibleDepartment
	 *            the responsibleDepartment to set
	 */
	public void setResponsibleDepartment(String pResponsibleDepartment) {
		this.mResponsibleDepartment = pResponsibleDepartment;
	}

	/**
	 * Returns the {@link #mResponsibleEmail}.
	 * 
	 * @return the responsibleEmail
	 */
	public String getResponsibleEmail() {
		return mResponsibleEmail;
	}

	/**
	 * Sets the {@link #mResponsibleEmail}.
	 * 
	 * @param pResponsibleEmail
	 *            the responsibleEmail to set
	 */
	public void setResponsibleEmail(String pResponsibleEmail) {
		this.mResponsibleEmail = pResponsibleEmail;
	}

	/**
	 * Returns the {@link #mResponsibleCompany}.
	 * 
	 * @return the responsibleCompany
	 */
	public String getResponsibleCompany() {
		return mResponsibleCompany;
	}

	/**
	 * Sets the {@link #mResponsibleCompany}.
	 * 
	 * @param pResponsibleCompany
	 *            the responsibleCompany to set
	 */
	public void setResponsibleCompany(String pResponsibleCompany) {
		this.mResponsibleCompany = pResponsibleCompany;
	}

	/**
	 * Returns the {@link #mResponsibleName}.
	 * 
	 * @return the responsibleName
	 */
	public String getResponsibleName() {
		return mResponsibleName;
	}

	/**
	 * Sets the {@link #mResponsibleName}.
	 * 
	 * @param pSachbearbeiterName
	 *            the responsibleName to set
	 */
	public void setResponsibleName(String pSachbearbeiterName) {
		this.mResponsibleName = pSachbearbeiterName;
	}

	/**
	 * Returns the {@link #mResponsibleOthers}.
	 * 
	 * @return the responsibleOthers
	 */
	public String getResponsibleOthers() {
		return mResponsibleOthers;
	}

	/**
	 * Sets the {@link #mResponsibleOthers}.
	 * 
	 * @param pResponsibleOthers
	 *            the responsibleOthers to set
	 */
	public void setResponsibleOthers(String pResponsibleOthers) {
		this.mResponsibleOthers = pResponsibleOthers;
	}

	/**
	 * Returns the {@link #mResponsiblePhone}.
	 * 
	 * @return the responsiblePhone
	 */
	public String getResponsiblePhone() {
		return mResponsiblePhone;
	}

	/**
	 * Sets the {@link #mResponsiblePhone}.
	 * 
	 * @param pResponsiblePhone
	 *            the responsiblePhone to set
	 */
	public void setResponsiblePhone(String pResponsiblePhone) {
		this.mResponsiblePhone = pResponsiblePhone;
	}

	/**
	 * Returns the {@link #mSupplierDepartment}.
	 * 
	 * @return the supplierDepartment
	 */
	public String getSupplierDepartment() {
		return mSupplierDepartment;
	}

	/**
	 * Sets the {@link #mSupplierDepartment}.
	 * 
	 * @param pSupplierDepartment
	 *            the supplierDepartment to set
	 */
	public void setSupplierDepartment(String pSupplierDepartment) {
		this.mSupplierDepartment = pSupplierDepartment;
	}

	/**
	 * Returns the {@link #mSupplierEmail}.
	 * 
	 * @return the supplierEmail
	 */
	public String getSupplierEmail() {
		return mSupplierEmail;
	}

	/**
	 * Sets the {@link #mSupplierEmail}.
	 * 
	 * @param pSupplierEmail
	 *            the supplierEmail to set
	 */
	public void setSupplierEmail(String pSupplierEmail) {
		this.mSupplierEmail = pSupplierEmail;
	}

	/**
	 * Returns the {@link #mSupplierCompany}.
	 * 
	 * @return the supplierCompany
	 */
	public String getSupplierCompany() {
		return mSupplierCompany;
	}

	/**
	 * Sets the {@link #mSupplierCompany}.
	 * 
	 * @param pSupplierCompany
	 *            the supplierCompany to set
	 */
	public void setSupplierCompany(String pSupplierCompany) {
		this.mSupplierCompany = pSupplierCompany;
	}

	/**
	 * Returns the {@link #mSupplierName}.
	 * 
	 * @return the supplierName
	 */
	public String getSupplierName() {
		return mSupplierName;
	}

	/**
	 * Sets the {@link #mSupplierName}.
	 * 
	 * @param pSupplierName
	 *            the supplierName to set
	 */
	public void setSupplierName(String pSupplierName) {
		this.mSupplierName = pSupplierName;
	}

	/**
	 * Returns the {@link #mSupplierOthers}.
	 * 
	 * @return the supplierOthers
	 */
	public String getSupplierOthers() {
		return mSupplierOthers;
	}

	/**
	 * Sets the {@link #mSupplierOthers}.
	 * 
	 * @param pSupplierOthers
	 *            the supplierOthers to set
	 */
	public void setSupplierOthers(String pSupplierOthers) {
		this.mSupplierOthers = pSupplierOthers;
	}

	/**
	 * Returns the {@link #mSupplierPhone}.
	 * 
	 * @return the supplierPhone
	 */
	public String getSupplierPhone() {
		return mSupplierPhone;
	}

	/**
	 * Sets the {@link #mSupplierPhone}.
	 * 
	 * @param pSupplierPhone
	 *            the supplierPhone to set
	 */
	public void setSupplierPhone(String pSupplierPhone) {
		this.mSupplierPhone = pSupplierPhone;
	}

	/**
	 * Returns the {@link #mReviewerDepartment}.
	 * 
	 * @return the reviewerDepartment
	 */
	public String getReviewerDepartment() {
		return mReviewerDepartment;
	}

	/**
	 * Sets the {@link #mReviewerDepartment}.
	 * 
	 * @param pReviewerDepartment
	 *            the reviewerDepartment to set
	 */
	public void setReviewerDepartment(String pReviewerDepartment) {
		this.mReviewerDepartment = pReviewerDepartment;
	}

	/**
	 * Returns the {@link #mReviewerEmail}.
	 * 
	 * @return the reviewerEmail
	 */
	public String getReviewerEmail() {
		return mReviewerEmail;
	}

	/**
	 * Sets the {@link #mReviewerEmail}.
	 * 
	 * @param pReviewerEmail
	 *            the reviewerEmail to set
	 */
	public void setReviewerEmail(String pReviewerEmail) {
		this.mReviewerEmail = pReviewerEmail;
	}

	/**
	 * Determines whether this review is finished or not.
	 * 
	 * @return <code>true</code> if this review is finished, <code>false</code> if this review is not finished yet.
	 * @see #getLastVersion()
	 */
	public boolean isFinished() {
		// A review with no versions is never finished, so it stays editable.
		return getLastVersion() != null && getLastVersion().isFinished();
	}

	/**
	 * Checks, if this review can be edited.
	 * 
	 * @return <code>true</code> if this review can be edited, <code>false</code> if this review can not be edited.
	 * @see #getLastVersion()
	 */
	public boolean isEditable() {
		return !isFinished();
	}

	/**
	 * The user needs modify rights and the review must not be finished.
	 */
	@Override
	public boolean isAllowedToModify(UserAsRole pUser) {
		// Both conditions must hold: the user needs modify rights, and the last version must not
		// be finished.
		return super.isAllowedToModify(pUser) && this.isEditable();
	}
	
	/**
   * Checks only the user's modify rights, regardless of whether the review is finished.
   */
  public boolean hasRightsToModify(UserAsRole pUser) {
    // This skips the finished check that isAllowedToModify adds.
    return super.isAllowedToModify(pUser);
  }

	/**
	 * @return true, if at least one {@link ReviewVersion} of this review is closed.
	 */
	private boolean containsClosedVersion() {
		// A finished review counts as containing a closed version, even if no version carries the
		// Closed status.
		if (isFinished()) {
			return true;
		}
		for (ReviewVersion lReviewVersion : getReviewVersions()) {
			if (lReviewVersion.getStatus() == ReviewVersion.Status.Closed) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the {@link UnmodifiableReason}s, which briefly explain why the given pUser is not allowed to modify this
	 * review.
	 *
	 * @param pUser
	 *            The user, which has certain roles with certain rights
	 * @param pReg
	 *            The registry to get access to the stored information about the objects
	 * @return A {@link List} of {@link UnmodifiableReason}s.
	 */
	@Override
	public List<UnmodifiableReason> getUnmodifiableReasons(UserAsRole pUser, ObjectRegistry pReg) {
		List<UnmodifiableReason> lResultList = new ArrayList<>();
		// The finished reason is listed first, ahead of the reasons from the parent.
		if (isFinished()) {
			lResultList.add(new UnmodifiableReason("Review ist bereits beendet."));
		}
		lResultList.addAll(super.getUnmodifiableReasons(pUser, pReg));
		return lResultList;
	}

	/**
	 * Returns all {@link Vehicle}s which are related to this review's version.
	 *
	 * @return {@link Set} of {@link Vehicle}s.
	 */
	public Set<Vehicle> getVehicles() {
		// The TreeSet with VehicleComparator sorts the vehicles and merges those the comparator
		// treats as equal. Only the interfaces of the last version are scanned.
		Set<Vehicle> lVehicles = new TreeSet<Vehicle>(new VehicleComparator());
		ReviewVersion lReviewVersion = getLastVersion();
		if (lReviewVersion != null) {
			for (Interface lInterface : lReviewVersion.getInterfaces()) {
				lVehicles.addAll(lInterface.getVehicles());
			}
		}
		return lVehicles;
	}
	
	/**
	 * @return a new {@link ReviewUserRight}
	 */
	protected ObjectUserRight createUserRight() {
		return new ReviewUserRight();
	}

  /**
	 * Returns the <code>pCount</code> {@link ReviewItem}s with highest priority of this {@link Review} in a prioritized
	 * but unstructured way.
	 * 
	 * @param pCount The number of ReviewItems which should be returned at most.
	 * @return The <code>pCount</code> {@link ReviewItem}s with highest priority of this {@link Review} in a prioritized
	 *         but unstructured way.
	 */
	public List<ReviewItem> getHighestPrioProblems(int pCount) {
		List<ReviewItem> result = new ArrayList<ReviewItem>();
		ReviewVersion lReviewVersion = getLastVersion();
		// With no versions, or when pCount is 0 or less, the result is empty.
		if (lReviewVersion == null) {
			return result;
		}
		// Items are filled in by rating A1, then A, then B, then C. Info, IO, Q and NON items are
		// never returned. With pCount 3, one A1 item and five A items, the result is that A1 item
		// plus the first two A items.
		List<ReviewItem> lReviewItems = lReviewVersion.getReviewItemsWithRating(ReviewVersion.Rating.A1);
		// remove(0) takes items from the list returned by the version, so that list must be
		// modifiable. Within one rating, its order is kept.
		while (result.size() < pCount && lReviewItems.size() > 0) {
			result.add(lReviewItems.remove(0));
		}
		lReviewItems = lReviewVersion.getReviewItemsWithRating(ReviewVersion.Rating.A);
		while (result.size() < pCount && lReviewItems.size() > 0) {
			result.add(lReviewItems.remove(0));
		}
		lReviewItems = lReviewVersion.getReviewItemsWithRating(ReviewVersion.Rating.B);
		while (result.size() < pCount && lReviewItems.size() > 0) {
			result.add(lReviewItems.remove(0));
		}
		lReviewItems = lReviewVersion.getReviewItemsWithRating(ReviewVersion.Rating.C);
		while (result.size() < pCount && lReviewItems.size() > 0) {
			result.add(lReviewItems.remove(0));
		}
		return result;
	}

	/**
	 * This returns the mapped ratings, or the empty instance from the constructor. It is not
	 * calculateReviewRatings.
	 */
	public ReviewRatings getReviewRatings() {
		return this.reviewRatings;
	}
	
	public ReviewRatings calculateReviewRatings() {
		// A fresh object is built from the last version on every call. It is neither stored in
		// reviewRatings nor persisted here.
		ReviewRatings lReviewRatings = new ReviewRatings();
		lReviewRatings.setCountA(this.getNumberOfRatings(ReviewVersion.Rating.A));
		lReviewRatings.setCountA1(this.getNumberOfRatings(ReviewVersion.Rating.A1));
		lReviewRatings.setCountB(this.getNumberOfRatings(ReviewVersion.Rating.B));
		lReviewRatings.setCountC(this.getNumberOfRatings(ReviewVersion.Rating.C));
		lReviewRatings.setCountInfo(this.getNumberOfRatings(ReviewVersion.Rating.Info));
		lReviewRatings.setCountIO(this.getNumberOfRatings(ReviewVersion.Rating.IO));
		lReviewRatings.setCountQ(this.getNumberOfRatings(ReviewVersion.Rating.Q));
		lReviewRatings.setCountNON(this.getNumberOfRatings(ReviewVersion.Rating.NON));
		return lReviewRatings;
	}
	
	public int getNumberOfRatings(ReviewVersion.Rating pRating) {
		int lResult = 0;
		ReviewVersion lReviewVersion = getLastVersion();
		// With no versions, every count is 0.
		if (lReviewVersion != null) {
			lResult = lReviewVersion.getNumberOfRatings(pRating);
		}
		return lResult;
	}

}
