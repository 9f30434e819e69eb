/*
 * Builds a small in-memory sample of the review object graph and collects every created object in
 * one hash set that callers read through getObjects. getExample creates three ECU types, each with
 * a review, and a single requirement module holding one requirement with two Bool attributes. The
 * first review gets a closed version and a second version whose attribute values are numbered,
 * while the second and third reviews each get a version with copies of the module renamed as
 * interfaces. The helper methods share one pattern: build the object, set its fields, add it to
 * the passed collection and return it.
 */
package de.evrirel.eedb.network.businessobjects.review;

import de.evrirel.eedb.network.businessobjects.review.RequirementAttribute.Type;
import de.evrirel.eedb.network.businessobjects.review.ReviewVersion.Status;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

public class ReviewExample {

	private final static char ILLEGALCHARS[] = { 'Ü', 'ü', 'Ö', 'ö', 'Ä', 'ä', 'ß' };

	private final static String REPLACEMENTS[] = { "UE", "ue", "OE", "oe", "AE", "ae", "ss" };

	private final static String UNDERSCORE = "_";

	/**
	 * Upper bound on the length returned by convertShortName, applied after any leading underscore
	 * has been inserted.
	 */
	private final static int maxSize = 128;

	public static ReviewExample getExample() {
		ReviewExample lReviewExample = new ReviewExample();
		// Every helper below adds what it creates to this set, so the result holds the whole
		// graph; adding the same object twice keeps one entry.
		Collection<Object> lCollection = lReviewExample.mObjectCollection;

		EcuType lEcuType = getEcuType(lCollection, "Motorsteuergerät MED17.5", "MSG", "126");
		Review lReview = getReview(lCollection, lEcuType, new Date(), "Temic",
				"Example Company", new String[] { "11", "2", "3", "4", "5", "6" }, "Reviewer");
		ReviewVersion lReviewVersion = getReviewVersion(lCollection, lReview);
		// The first version is closed before a further version is created on the next line, so
		// setReviewAttributeValue works on a later version than this one.
		lReviewVersion.setStatus(Status.Closed);
		lReview.createNewReviewVersion();
		setReviewAttributeValue(lReview);

		RequirementCategory lRequirementCategory = getCategory(lCollection,
				"Elektrische Bauteile", true);
		Requirement lRequirement = getRequirement(lCollection, lRequirementCategory,
				"PufferKondensator", "Elektrische Bauteile", "LIN-Konzern-Lastenheft V1.9");
		RequirementModule lRequirementModul = getRequirementModule(lCollection,
				"Anforderungsmodul Elektrik", new Requirement[] { lRequirement });
		// Both attributes are attached to the requirement before any interface is copied from the
		// module; the setReviewItemAttributeValue calls below look values up by these same names.
		getRequirementAttribute(lCollection, lRequirement, "Wert", true);
		getRequirementAttribute(lCollection, lRequirement, "Kondensator bestückt", true);

		EcuType lEcuType2 = getEcuType(lCollection, "VDO Steuergerät1", "VDO 1", "1");
		Review lReview2 = getReview(lCollection, lEcuType2, new Date(), "Siemens",
				"Sachbearbeiter1 Example Company", new String[] { "11", "2", "3", "4", "5", "6" },
				"VDOPart-Reviewer");
		ReviewVersion lReviewVersion2 = getReviewVersion(lCollection, lReview2);
		Interface lInterface = getInterface(lCollection, lRequirementModul,
				lReviewVersion2, "VDOCAN1");
		Interface lInterface2 = getInterface(lCollection, lRequirementModul,
				lReviewVersion2, "VDOCAN2");
		// Each of these calls only changes values whose name matches exactly, so a name that no
		// value carries changes nothing.
		setReviewItemAttributeValue(lInterface, "Kondensator bestückt", "Ja");
		setReviewItemAttributeValue(lInterface2, "Kondensator bestückt", "Nein");
		setReviewItemAttributeValue(lInterface, "Wert", "1");
		setReviewItemAttributeValue(lInterface2, "Wert", "2");

		EcuType lEcuType3 = getEcuType(lCollection, "Bosch Steuergerät1", "BOSCH 1", "1");
		Review lReview3 = getReview(lCollection, lEcuType3, new Date(), "Bosch",
				"Sachbearbeiter2 Example Company", new String[] { "11", "2", "3", "4", "5", "6" },
				"BoschPart-Reviewer");
		ReviewVersion lReviewVersion3 = getReviewVersion(lCollection, lReview3);
		Interface lInterface3 = getInterface(lCollection, lRequirementModul,
				lReviewVersion3, "BoschCAN1");
		setReviewItemAttributeValue(lInterface3, "Kondensator bestückt", "Nein");
		setReviewItemAttributeValue(lInterface3, "Wert", "3");

		return lReviewExample;
	}

	/**
	 * Writes pValue into every attribute value named pName, across all subtitles and items of the
	 * interface, not only the first match. Every value's name must be non-null, because getName()
	 * is the receiver of equals.
	 */
	private static void setReviewItemAttributeValue(Interface pInterface, String pName,
			String pValue) {
		for (ReviewSubtitle lReviewSubtitle : pInterface.getReviewSubtitles()) {
			for (ReviewItem lReviewItem : lReviewSubtitle.getReviewItems()) {
				for (ReviewItemAttributeValue lAttributeValue : lReviewItem.getReviewItemAttributeValues()) {
					if (lAttributeValue.getName().equals(pName)) {
						lAttributeValue.setValue(pValue);
					}
				}
			}
		}
	}

	private static Interface getInterface(Collection<Object> pCollection,
			RequirementModule pRequirementModul, ReviewVersion pReviewVersion,
			String pName) {
		// The interface is the module copy that the review version creates. It gets renamed and
		// recorded in the sample collection.
		Interface lInterface = pReviewVersion.addCopyOfRequirementModule(pRequirementModul);
		lInterface.setName(pName);
		pCollection.add(lInterface);
		return lInterface;
	}

	private static ReviewVersion getReviewVersion(Collection<Object> pCollection,
			Review pReview) {
		ReviewVersion lReviewVersion = pReview.createNewReviewVersion();
		pCollection.add(lReviewVersion);
		return lReviewVersion;
	}

	private static Review getReview(Collection<Object> pCollection,
			EcuType pEcuType, Date pReminder, String pSupplier,
			String pResponsibleCompany, String[] pPartNumbers,
			String pReviewerName) {
		Review lReview;
		lReview = new Review();
		// The reminder set here is overwritten by pReminder three lines below, so the stored
		// reminder is always the passed date.
		lReview.setReminder(new Date(System.currentTimeMillis()));
		lReview.setEcuType(pEcuType);
		lReview.setSupplier(pSupplier);
		lReview.setReminder(pReminder);
		lReview.setResponsibleCompany(pResponsibleCompany);
		lReview.setReviewerName(pReviewerName);
		pCollection.add(lReview);

		// A null part-number array is accepted and adds nothing; otherwise the numbers are added
		// in array order.
		for (int i = 0; pPartNumbers != null && i < pPartNumbers.length; i++) {
			lReview.addPartNumber(pPartNumbers[i]);
		}
		return lReview;
	}

	private static RequirementModule getRequirementModule(
			Collection<Object> pCollection, String pName, Requirement[] pRequirements) {
		RequirementModule lRequirementModul = new RequirementModule();
		lRequirementModul.setName(pName);
		for (int i = 0; pRequirements != null && i < pRequirements.length; i++) {
			lRequirementModul.addRequirement(pRequirements[i]);
		}
		pCollection.add(lRequirementModul);
		return lRequirementModul;
	}

	private static EcuType getEcuType(Collection<Object> pCollection,
			String pName, String pShortName, String pDiagnosticAddress) {
		EcuType lEcuType = new EcuType();
		lEcuType.setName(pName);
		// The short name is normalised before storing, so "VDO 1" is stored as "VDO_1" and "MSG"
		// stays "MSG".
		lEcuType.setShortName(convertShortName(pShortName));
		lEcuType.setDiagnosticAddress(pDiagnosticAddress);
		pCollection.add(lEcuType);
		return lEcuType;
	}

	private static RequirementAttribute getRequirementAttribute(
			Collection<Object> pCollection, Requirement pRequirement, String pName,
			boolean pExport) {
		RequirementAttribute lRequirementAttribute = new RequirementAttribute();
		// The export attribute refers to the requirement and attribute only by name strings; it is
		// stored in the collection but not attached to the requirement or the attribute.
		ReviewRequirementExportAttribute lReviewAnforderungExportAttribut = new ReviewRequirementExportAttribute();
		lReviewAnforderungExportAttribut.setReviewItemName(pRequirement.getName());
		lReviewAnforderungExportAttribut.setAttributeName(pName);
		lReviewAnforderungExportAttribut.setExport(pExport);
		lRequirementAttribute.setName(pName);

		// Every attribute created here is of type Bool, whatever pName says.
		lRequirementAttribute.setType(Type.Bool);
		pRequirement.addRequirementAttribute(lRequirementAttribute);
		pCollection.add(lRequirementAttribute);
		pCollection.add(lReviewAnforderungExportAttribut);
		return lRequirementAttribute;
	}

	private static Requirement getRequirement(Collection<Object> pCollection,
			RequirementCategory pRequirementCategory, String pName,
			String pDescription, String pSource) {
		Requirement lRequirement = new Requirement();
		lRequirement.setName(pName);
		lRequirement.setDescription(pDescription);
		lRequirement.setSource(pSource);
		lRequirement.setRequirementCategory(pRequirementCategory);
		pCollection.add(lRequirement);
		return lRequirement;
	}

	private static RequirementCategory getCategory(
			Collection<Object> pCollection, String pName, boolean pIsComponentBased) {
		RequirementCategory lRequirementCategory = new RequirementCategory();
		lRequirementCategory.setName(pName);
		lRequirementCategory.setComponentBased(pIsComponentBased);
		pCollection.add(lRequirementCategory);
		return lRequirementCategory;
	}

	/**
	 * Numbers every attribute value of the version at position 2 of the review's version list as
	 * "w 1", "w 2" and so on. The counter runs across all interfaces, subtitles and items in their
	 * iteration order, so numbers never restart per item.
	 */
	private static void setReviewAttributeValue(Review pReview) {
		ReviewVersion lReviewVersion = pReview.getReviewVersions().getAt(2);
		int lCounter = 1;
		for (Interface lInterface : lReviewVersion.getInterfaces()) {
			for (ReviewSubtitle lReviewSubtitle : lInterface.getReviewSubtitles()) {
				for (ReviewItem lReviewItem : lReviewSubtitle.getReviewItems()) {
					for (ReviewItemAttributeValue lAttributeValue : lReviewItem.getReviewItemAttributeValues()) {
						lAttributeValue.setValue("w " + lCounter++);
					}
				}
			}
		}
	}

	public Collection<Object> getObjects() {
		return mObjectCollection;
	}

	private final Collection<Object> mObjectCollection = new HashSet<Object>();

	/**
	 * Builds the sample and discards it; nothing is printed or stored.
	 */
	public static void main(String[] argv) {
		getExample();
	}

	/**
	 * Turns a name into one made only of ASCII letters, digits and underscores, at most maxSize
	 * chars long. Null gives "" and an empty string gives "_". Example "Ä 1": 'Ä' becomes "AE",
	 * which grows the buffer, and the loop then scans 'E' as an ordinary letter; the space becomes
	 * "_", giving "AE_1". "1a" gets a leading underscore and becomes "_1a".
	 */
	public static String convertShortName(String pShortName) {
		if (pShortName == null)
			return "";
		char lBuffer;
		StringBuffer lResultBuffer = new StringBuffer(pShortName);
		// Ungültige Zeichen tauschen
		for (int i = 0; i < lResultBuffer.length(); i++) {
			lBuffer = lResultBuffer.charAt(i);
			boolean lReplaced = false;
			for (int j = 0; j < ILLEGALCHARS.length; j++) {
				if (lBuffer == ILLEGALCHARS[j]) {
					// The replacement may be longer than one char; the loop re-reads the buffer
					// length each pass, so the inserted letters are checked too and pass
					// unchanged.
					lResultBuffer.replace(i, i + 1, REPLACEMENTS[j]);
					lReplaced = true;
					break;
				}
			}
			// Sonstige Zeichen duch Unterstrich
			if (!lReplaced && !((lBuffer >= 48 && lBuffer <= 57)
					|| (lBuffer >= 65 && lBuffer <= 90) || (lBuffer >= 97 && lBuffer <= 122)))
				lResultBuffer.replace(i, i + 1, UNDERSCORE);
		}
		// A name must not start with a digit, so one is prefixed with '_'. The prefix can push the
		// length over maxSize, which the truncation below then cuts back.
		if (lResultBuffer.length() == 0
				|| (Character.isDigit(lResultBuffer.charAt(0))))
			lResultBuffer.insert(0, '_');
		if (lResultBuffer.length() > maxSize)
			return lResultBuffer.substring(0, maxSize);
		else
			return lResultBuffer.toString();
	}
}
