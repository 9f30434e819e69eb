/*
 * Holds one version of a review: an ordered list of interfaces, each with subtitles and rated
 * review items, plus the version number, status, creation time, ECU versions and document links.
 * Counting and filtering methods walk the interface, subtitle and item tree from the top each
 * time. copyFromVersionBefore builds a new version by copying a predecessor's tree and linking
 * each new item to its old one. The status lives in memory and is persisted by name through the
 * STATUS property accessors, and together with isLastVersion it decides whether a version may be
 * modified, finished or released. Rights checks are passed to the owning review.
 */
package de.evrirel.eedb.network.businessobjects.review;

import de.evrirel.eedb.network.accessmanagement.UnsufficientRightsToReleaseException;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.DependentElement;
import de.evrirel.eedb.network.businessobjects.DocumentLink;
import de.evrirel.eedb.network.businessobjects.Documented;
import de.evrirel.eedb.network.businessobjects.ElementDocumentLink;
import de.evrirel.eedb.network.businessobjects.Independent;
import de.evrirel.eedb.network.businessobjects.ObjectDocumentLink;
import de.evrirel.eedb.network.businessobjects.ReleaseException;
import de.evrirel.eedb.network.businessobjects.UnmodifiableReason;
import de.evrirel.eedb.network.businessobjects.review.exceptions.ReviewVersionClosedException;
import de.evrirel.eedb.network.businessobjects.review.exceptions.ReviewVersionIsNotLastException;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.tellevo.collection.OrderedList;
import de.tellevo.collection.Positionable;

import java.awt.Color;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Entity zu einer Review-Version. Eine Version enthält die Schnittstellen mit den Bewertungen einer Review.
 */
@Entity
@Table(name = "S_REVIEW_VERSION")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public class ReviewVersion extends DependentElement implements Positionable, Documented
{
	/**
	 * Die verfügbaren Ratings für ein ReviewItem
	 */
	public enum Rating {
		/**
		 * NON marks an unrated item, as getNumberOfReviewItemsWithoutRating counts NON ratings.
		 * Only Info and IO are left out of the sum in checkRatingsOnlyDOrIo, so a version can be
		 * finished only when every item carries one of those two.
		 */
		A1, A, B, C, Info, IO, Q, NON
	}

	/**
	 * Status der Reviewversion
	 */
	public enum Status {
		/**
		 * Only Closed and Finished block editing (isEditable, getUnmodifiableReasons,
		 * releaseCheck). The constant names are what the STATUS column stores, so renaming one
		 * stops setTLStatus from reading rows already stored under the old name.
		 */
		Composing, Checking, Checked, Closed, Finished
	}
	/**
	 * Liste der Schnittstellen
	 */
	@OneToMany(targetEntity = Interface.class, mappedBy = "mReviewVersion",cascade={CascadeType.ALL},orphanRemoval=true)
	private OrderedList<Interface> mInterfaces = new OrderedList<Interface>();
	/**
	 * zugehörige Review
	 */
	@ManyToOne(targetEntity = Review.class)
	@JoinColumn(name = "REVIEW_ID")
	private Review mReview;
	/**
	 * Nummer der Version
	 */
	@Column(name = "VERSION_NUMBER")
	private Integer mVersionNumber;
	/**
	 * Status
	 */
	@Transient
	private Status mStatus = Status.Composing;
	/**
	 * Zeitpunkt der Erstellung
	 */
	@Column(name = "CREATION_DATE")
	private Timestamp mDate;
	/**
	 * Ein Feld für einen kurzen Kommentar.
	 */
	@Column(name="REVIEW_COMMENT")
	private String comment = "";
	/**
	 * 	Hardware-Version vom Steuergerät
	 */
	@Column(name = "ECU_HW_VERSION")
	private String mEcuHwVersion;
	/**
	 * 	Software-Version vom Steuergerät
	 */
	@Column(name = "ECU_SW_VERSION")
	private String mEcuSwVersion;

	/**
	 * The version owns these links: with CascadeType.ALL and orphanRemoval, a link taken out of
	 * this set (removeDocumentLink, release) is deleted by JPA rather than left behind.
	 */
	@OneToMany(targetEntity=ObjectDocumentLink.class,mappedBy="documented",cascade={CascadeType.ALL},orphanRemoval=true)
	private Set<ObjectDocumentLink> mDocumentLinks = new HashSet<ObjectDocumentLink>();
	
	 /**
	  * All eight ratings are mapped, each to a darker() shade, so A1, A, NON and Q share one dark
	  * red; getRatingColor returns null only for a null rating.
	  */
	 private static final HashMap<Rating, Color> COLOR_MAP = new HashMap<Rating, Color>();
	    static {
	        COLOR_MAP.put(Rating.A1, Color.RED.darker());
	        COLOR_MAP.put(Rating.A, Color.RED.darker());
	        COLOR_MAP.put(Rating.NON, Color.RED.darker());
	        COLOR_MAP.put(Rating.B, Color.YELLOW.darker());
	        COLOR_MAP.put(Rating.C, Color.BLUE.darker());
	        COLOR_MAP.put(Rating.Info, Color.GRAY.darker());
	        COLOR_MAP.put(Rating.IO, Color.GREEN.darker());
	        COLOR_MAP.put(Rating.Q, Color.RED.darker());
	    }
	    
	    public static Color getRatingColor(Rating pRating)
	    {
	    	return COLOR_MAP.get(pRating);
	    }

	public ReviewVersion()
	{
		super();
	}
	
	 /**
     * Getter für ecuHwVersion
     * 
     * @return ecuHwVersion
     */
    public String getEcuHwVersion()
    {
        return mEcuHwVersion;
    }

    /**
     * Setter für ecuHwVersion
     * 
     * @param pEcuHwVersion
     *            Wert ecuHwVersion
     */
    public void setEcuHwVersion(String pEcuHwVersion)
    {
        mEcuHwVersion = pEcuHwVersion;
    }

    /**
     * Getter für ecuSwVersion
     * 
     * @return ecuSwVersion
     */
    public String getEcuSwVersion()
    {
        return mEcuSwVersion;
    }

    /**
     * Setter für ecuSwVersion
     * 
     * @param pEcuSwVersion
     *            Wert ecuSwVersion
     */
    public void setEcuSwVersion(String pEcuSwVersion)
    {
        mEcuSwVersion = pEcuSwVersion;
    }

	public Date getDate()
	{
		return mDate;
	}

	/**
	 * Stores a new Timestamp built from the millisecond value, so later changes to the caller's
	 * Date object do not reach this field; null clears the date.
	 */
	public void setDate(Date pDate)
	{
		this.mDate = (pDate == null) ? null : new Timestamp(pDate.getTime());
	}

	public Review getReview()
	{
		return mReview;
	}

	/**
	 * Keeps both sides of the review link in step: the version first leaves the old review's list,
	 * then joins the new one. Passing the review it already has does nothing, so a repeated call
	 * does not remove and add it again.
	 */
	public void setReview(Review pReview)
	{
		if (this.mReview == pReview)
		{
			return;
		}

		if (this.mReview != null)
		{
			this.mReview.removeReviewVersion(this);
		}

		this.mReview = pReview;

		if (this.mReview != null)
		{
			this.mReview.addReviewVersion(this);
		}
	}

	public Status getStatus()
	{
		return mStatus;
	}

	/**
	 * Property-access mapping for the transient mStatus: JPA reads and writes the status through
	 * this pair as the enum name, for example Status.Checked is stored as "Checked".
	 */
	@Column(name = "STATUS")
	@Access(AccessType.PROPERTY)
	protected String getTLStatus()
	{
		return mStatus.toString();
	}

	/**
	 * Status.valueOf throws IllegalArgumentException for a string matching no constant and
	 * NullPointerException for null, so each stored value must be one of the five names.
	 */
	protected void setTLStatus(String pStatus)
	{
		this.mStatus = Status.valueOf(pStatus);
	}

	/**
	 * Maps each status to its German display label; the default branch returns an empty string.
	 */
	public String getStatusString()
	{
		String tShowString;

		switch (mStatus)
		{
			case Composing:
				tShowString = "Zusammenstellung";
				break;

			case Checking:
				tShowString = "Pr\u00fcfung";
				break;

			case Checked:
				tShowString = "Gepr\u00fcft";
				break;

			case Closed:
				tShowString = "Geschlossen";
				break;

			case Finished:
				tShowString = "Beendet";
				break;

			default:
				tShowString = "";
				break;
		}

		return tShowString;
	}

	public boolean isClosed()
	{
		return mStatus == Status.Closed;
	}

	public void setStatus(Status pStatus)
	{
		this.mStatus = pStatus;
	}

	/**
	 * Unboxes mVersionNumber, so a version number must have been set before this and getName are
	 * called, or a NullPointerException follows.
	 */
	public int getVersionNumber()
	{
		return mVersionNumber;
	}

	public void setVersionNumber(int pVersionNumber)
	{
		this.mVersionNumber = pVersionNumber;
	}

	/**
	 * Liefere die Anzahl der ReviewItems
	 * 
	 * @return
	 */
	public int getNumberOfReviewItems()
	{
		// Adds up item counts over every subtitle of every interface; for example two interfaces
		// whose subtitles hold 3, 2 and 4 items give 9.
		int tResult = 0;
		for (Interface tInterface : getInterfaces())
		{
			for (ReviewSubtitle tReviewSubtitle : tInterface.getReviewSubtitles())
			{
				OrderedList<ReviewItem> tReviewItemList = tReviewSubtitle.getReviewItems();
				tResult += tReviewItemList.size();
			}
		}
		return tResult;
	}

	/**
	 * liefere die Anzahl der Bewertungen mit dem angegebenen Rating
	 * 
	 * @param pRating
	 * @return
	 */
	public int getNumberOfRatings(Rating pRating)
	{
		// Counting within an interface is left to Interface.getNumberOfRatings; this only adds the
		// per-interface results.
		int tResult = 0;
		for (Interface tInterface : getInterfaces())
		{
			tResult += tInterface.getNumberOfRatings(pRating);
		}
		return tResult;
	}

	public List<ReviewItem> getReviewItemsWithRating(Rating pRating)
	{
		List<ReviewItem> tResult = new ArrayList<ReviewItem>();
		for (Interface tInterface : getInterfaces())
		{
			tResult.addAll(tInterface.getReviewItemsWithRating(pRating));
		}
		return tResult;
	}

	/**
	 * liefere die Anzahl der nicht bewerteten ReviewItems zurück
	 * 
	 * @return
	 */
	public int getNumberOfReviewItemsWithoutRating()
	{
		return getNumberOfRatings(Rating.NON);
	}

	@Override
	public String getName()
	{
		// The name is derived from the version number, for example version 3 gives "Version 3",
		// which is why setName rejects any value.
		return "Version " + getVersionNumber();
	}

	@Override
	public void setName(String pName)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Position and version number are the same field, so reordering through Positionable renumbers
	 * the version and its displayed name.
	 */
	@Override
	public Integer getPosition()
	{
		return mVersionNumber;
	}

	@Override
	public void setPosition(int pPosition)
	{
		this.mVersionNumber = pPosition;
	}

	public Interface addCopyOfRequirementModule(RequirementModule pRequirementModul)
	{
		// Builds one new interface with a placeholder name and a single subtitle named after the
		// module. It then adds one review item per module position, created from that position's
		// requirement and given its pin. The interface is attached to this version before it is
		// filled.
		Interface tInterface = new Interface();
		tInterface.setName("Neue Schnittstelle");
		addInterface(tInterface);

		ReviewSubtitle tReviewSubtitle = new ReviewSubtitle();
		tReviewSubtitle.setName(pRequirementModul.getName());
		tInterface.addReviewSubtitle(tReviewSubtitle);

		Collection<RequirementModulePosition> tRequirementsModulePositionCollection = pRequirementModul
				.getRequirementModulePositions();
		for (RequirementModulePosition tRequirementModulPosition : tRequirementsModulePositionCollection)
		{

			Requirement tRequirement = tRequirementModulPosition.getRequirement();

			ReviewItem tReviewItem = ReviewItem.createReviewItemFromRequirement(tRequirement);
			tReviewItem.setPin(tRequirementModulPosition.getPin());
			tReviewSubtitle.addReviewItem(tReviewItem);
		}

		return tInterface;
	}

	public void copyFromVersionBefore(ReviewVersion pReviewVersionBefore)
	{
		// Copies the predecessor's tree into new objects: interfaces keep name and position,
		// mappings keep position and vehicle, and subtitles, items and attribute values keep their
		// fields. Vehicles, bus systems and review pictures are passed on as the same objects, not
		// duplicated. Each new item records its predecessor and is flagged as taking its rating
		// from it.
		for (Interface tInterfaceBefore : pReviewVersionBefore.getInterfaces())
		{
			Interface tInterfaceNew = new Interface();
			addInterface(tInterfaceNew);
			tInterfaceNew.setName(tInterfaceBefore.getName());
			tInterfaceNew.setPosition(tInterfaceBefore.getPosition());

			OrderedList<InterfaceMapping> interfaceMappingsBefore = tInterfaceBefore.getInterfaceMappings();

			for (InterfaceMapping interfaceMappingBefore : interfaceMappingsBefore)
			{
				InterfaceMapping newInterfaceMapping = new InterfaceMapping();
				newInterfaceMapping.setPosition(interfaceMappingBefore.getPosition());
				tInterfaceNew.addInterfaceMapping(newInterfaceMapping);
				newInterfaceMapping.setVehicle(interfaceMappingBefore.getVehicle());

				Collection<Bussystem> bussystems = interfaceMappingBefore.getBussystems();

				for (Bussystem bussystem : bussystems)
				{
					newInterfaceMapping.addBussystem(bussystem);
				}
			}

			for (ReviewSubtitle tReviewSubtitle : tInterfaceBefore.getReviewSubtitles())
			{
				ReviewSubtitle tReviewSubtitleNew = new ReviewSubtitle();
				tReviewSubtitleNew.setName(tReviewSubtitle.getName());
				tInterfaceNew.addReviewSubtitle(tReviewSubtitleNew);

				for (ReviewItem tReviewItem : tReviewSubtitle.getReviewItems())
				{
					ReviewItem tReviewItemNew = new ReviewItem();
					tReviewItemNew.setPredecessor(tReviewItem);
					tReviewItemNew.setRatingFromPredecessor(true);

					tReviewItemNew.setRating(tReviewItem.getRating());
					tReviewItemNew.setName(tReviewItem.getName());
					tReviewItemNew.setDescription(tReviewItem.getDescription());
					tReviewItemNew.setSource(tReviewItem.getSource());
					tReviewItemNew.setNote(tReviewItem.getNote());
					tReviewItemNew.setPin(tReviewItem.getPin());
					tReviewItemNew.setReviewPicture(tReviewItem.getReviewPicture());

					tReviewSubtitleNew.addReviewItem(tReviewItemNew);


					for (ReviewItemAttributeValue tReviewItemAttributeValue : tReviewItem.getReviewItemAttributeValues())
					{
						ReviewItemAttributeValue tReviewItemAttributeValueNew = new ReviewItemAttributeValue();
						tReviewItemAttributeValueNew.setName(tReviewItemAttributeValue.getName());
						tReviewItemAttributeValueNew.setType(tReviewItemAttributeValue.getType());
						tReviewItemAttributeValueNew.setValue(tReviewItemAttributeValue.getValue());
						tReviewItemAttributeValueNew.setUnit(tReviewItemAttributeValue.getUnit());
						tReviewItemNew.addReviewItemAttributeValue(tReviewItemAttributeValueNew);
					}
				}
			}
		}

	}

	/**
	 * Rights come from the owning review, so a review must be set before these are called.
	 */
	public boolean isAllowedToDelete(UserAsRole pUser)
	{
		return mReview.isAllowedToDelete(pUser);
	}

	public boolean isAllowedToModify(UserAsRole pUser)
	{
		return mReview.isAllowedToModify(pUser);
	}

	@Override
	public void releaseCheck(UserAsRole pUser, Factory pObjectRegistry) throws ReleaseException
	{
		// Checks run in a fixed order: delete right on the review, then, for non-administrators
		// only, a Closed or Finished status, then that this is the review's last version; the
		// first failing check throws. An administrator may therefore release a closed version, but
		// only if it is the last.
		if(!mReview.isAllowedToDelete(pUser))
		{
		    throw new UnsufficientRightsToReleaseException(this);
		}
		
		if(!pUser.isAdministrator())
		{
			if(mStatus == Status.Closed || mStatus == Status.Finished) 
			{
				throw new ReviewVersionClosedException(this);
			}
		}
		
		if(!isLastVersion())
		{
			throw new ReviewVersionIsNotLastException(this);
		}
	}
	
	@Override
	public List<UnmodifiableReason> getUnmodifiableReasons(UserAsRole pUser, ObjectRegistry pReg)
	{
		// Collects every reason that applies instead of stopping at the first; an empty list means
		// the user may modify this version.
		List<UnmodifiableReason> lResultList = new ArrayList<UnmodifiableReason>();
		
		if(!pReg.isEditable()) {
			lResultList.add(new UnmodifiableReason("Datenbank ist nicht editierbar"));
		}
		if(!getIndependent().isAllowedToModify(pUser)) {
			lResultList.add(new UnmodifiableReason("Benutzer hat kein Recht, das Objekt zu \u00e4ndern."));
		}
		if(mStatus == Status.Closed){
			lResultList.add(new UnmodifiableReason("Review-Version ist bereits geschlossen."));
		}
		if(mStatus == Status.Finished){
			lResultList.add(new UnmodifiableReason("Review-Version ist bereits beendet."));
		}
		return lResultList;
	}
	@Override
	public void release(Factory pObjectRegistry) {
		// Detaches from the review first, then releases each interface from a snapshot copy, so
		// the loop stays valid if an interface's release changes mInterfaces. Removing the
		// document links lets orphanRemoval delete them.
		getReview().removeReviewVersion(this);
		List<Interface> current = new ArrayList<Interface>();
		current.addAll(getInterfaces());
		for(Interface lInterface : current) {
			lInterface.release(pObjectRegistry);
		}
		for(DocumentLink lDocumentLink : new ArrayList<DocumentLink>(mDocumentLinks)) {
			mDocumentLinks.remove(lDocumentLink);
		}
	}

	@Override
	public Independent getIndependent() {
		return mReview;
	}

	public Collection<ReviewItemAttributeValue> getExportAttributs()
	{
		// Gathers the attribute values of every item into a HashSet, so values equal by equals
		// collapse into one and the tree order is not kept.
		Collection<ReviewItemAttributeValue> lResultCollection = new HashSet<ReviewItemAttributeValue>();

		for (Interface lInterface : getInterfaces())
		{
			for (ReviewSubtitle lReviewSubtitle : lInterface.getReviewSubtitles())
			{
				for (ReviewItem lReviewItem : lReviewSubtitle.getReviewItems())
				{
					for(ReviewItemAttributeValue lReviewItemAttributeValue : lReviewItem.getReviewItemAttributeValues())
					{
						lResultCollection.add(lReviewItemAttributeValue);
					}
				}
			}
		}

		return lResultCollection;
	}
	
	public void setFinished()
	{
		setStatus(Status.Finished);
	}
	
	public void setClosed()
	{
		setStatus(Status.Closed);
	}

	/**
	 * Requires status Closed, that this is the review's last version, and that every item is rated
	 * Info or IO; for example a closed last version holding one B item returns false.
	 */
	public boolean isAllowedToFinish()
	{
		if(!isClosed()) {
			return false;
		}
		if(!isLastVersion()) {
			return false;
		}
		else {
			return checkRatingsOnlyDOrIo();
		}
	}
	
	public boolean checkRatingsOnlyDOrIo()
	{
		// Adds the counts of the six ratings other than Info and IO; zero means every item carries
		// Info or IO, since an unrated item counts as NON. Each getNumberOfRatings call walks the
		// whole tree, so this makes six passes.
		return getNumberOfRatings(Rating.A1) + getNumberOfRatings(Rating.A) + getNumberOfRatings(Rating.B) + 
				getNumberOfRatings(Rating.C) + getNumberOfRatings(Rating.Q) + getNumberOfRatings(Rating.NON) == 0;
	}

	public boolean isFinished() {
		return (mStatus == Status.Finished);
	}
	
	public boolean isLastVersion() {
		// Compares by identity with the review's last version, so a review must be set.
		return (this == getReview().getLastVersion());
	}

	/**
	 * Liefere true wenn die Elemente editierbar sind.
	 * 
	 * @return
	 */
	public boolean isEditable()
	{
		// True in Composing, Checking and Checked.
		return !isClosed() && !isFinished();
	}

	//Methods from Documented:

	@Override
	public void addDocumentLink(ElementDocumentLink pDoc) {
		//Nothing...
	}

	@Override
	public final void addDocumentLink(String pName, String pPath) {
		// Creates the link, adds it to the owned set and sets its back reference to this version.
		ObjectDocumentLink docLink = new ObjectDocumentLink(pName, pPath);
		mDocumentLinks.add(docLink);
		docLink.primSetDocumented(this);
	}

	@Override
	public Collection<ObjectDocumentLink> getDocumentLinks() {
		return mDocumentLinks;
	}
	
	@Override
	public void removeDocumentLink(DocumentLink pLink) {
		if(mDocumentLinks.contains(pLink)) {
			mDocumentLinks.remove(pLink);
		}
	}
	
	/**
	 * Takes the interface out of the list and clears its back reference; an interface not in the
	 * list is ignored.
	 */
	void removeInterface(Interface pInterface) {
		if(getInterfaces().contains(pInterface)) {
			getInterfaces().remove(pInterface);
			pInterface.setReviewVersion(null);
		}
	}

	/**
	 * Adds the interface only once and points it at this version, so adding the same interface
	 * twice changes nothing.
	 */
	public void addInterface(Interface pInterface) {
		if(!getInterfaces().contains(pInterface)){
			getInterfaces().add(pInterface);
			pInterface.setReviewVersion(this);
		}
	}
	
	/**
	 * Returns the live list itself; release copies it before looping because the list can change
	 * while interfaces are released.
	 */
	public OrderedList<Interface> getInterfaces() {
		return mInterfaces;		
	}

	public String getComment()
	{
		return comment;
	}

	public void setComment(String pComment)
	{
		this.comment = pComment;
	}
	
	public static String[] sortBy()
	{
		return new String[0];
	}
}
