/*
 * Describes a review export job whose target is one of five kinds: a review, a review version, a
 * vehicle, the whole network, or an overview of a set of ECU types. The target comes from one of
 * the public constructors or from a stored filter document via initXMLType, and fillType writes it
 * back; each checks the kinds in a fixed order. Review and review-version targets also carry a
 * language. It is kept as the document's LanguageType and converted to ExchangeResources.LANG on
 * access. ReviewExporter runs the export.
 */
package de.evrirel.eedb.network.exchange.filter;

import de.evrirel.eedb.network.businessobjects.INameable;
import de.evrirel.eedb.network.businessobjects.review.EcuType;
import de.evrirel.eedb.network.businessobjects.review.Review;
import de.evrirel.eedb.network.businessobjects.review.ReviewVersion;
import de.evrirel.eedb.network.businessobjects.review.Vehicle;
import de.evrirel.eedb.network.busnetFilter.ElementType;
import de.evrirel.eedb.network.busnetFilter.JobType;
import de.evrirel.eedb.network.busnetFilter.LanguageType;
import de.evrirel.eedb.network.exchange.ExchangeResources;
import de.evrirel.eedb.network.exchange.ExportType;
import de.evrirel.eedb.network.exchange.review.exporting.ReviewExporter;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.ObjectUtilities;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class ExportFilterReview extends AbstractExportFilter {

    public Review review;

    public ReviewVersion reviewVersion;

    public Vehicle vehicle;

    /**
     * When true, the network target wins: fillType checks this flag before any other target.
     */
    boolean isNetwork;

    boolean isECUOverview;

    /**
     * Null means no language; only DE and EN are ever mapped.
     */
    protected LanguageType.Enum language;

    protected Collection<EcuType> ecus;

    protected ExportFilterReview(Factory factory, JobType xml) throws MissingDataException {
        super(factory, xml);
    }

    protected ExportFilterReview(Factory factory, JobType xml, boolean throwMissingDataException) throws MissingDataException {
        super(factory, xml, throwMissingDataException);
    }

    /**
     * Sets review, version, vehicle and the network flag together. If several are given, fillType
     * writes only the first in the order network, review, version, vehicle.
     */
    public ExportFilterReview(Factory factory, Review review, ReviewVersion reviewVersion, Vehicle vehicle, boolean isNetwork,
            ExchangeResources.LANG lang) {
        super(factory, (Configuration) null);
        this.review = review;
        this.reviewVersion = reviewVersion;
        this.vehicle = vehicle;
        this.isNetwork = isNetwork;
        setLanguage(lang);

    }

    /**
     * An ECU overview carries no language.
     */
    public ExportFilterReview(Factory factory, Collection<EcuType> ecus) {
        super(factory, (Configuration) null);
        this.isECUOverview = true;
        this.ecus = ecus;
    }

    /**
     * Returns "Network" for every target kind, not just the network target.
     */
    @Override
    public String getDocumentType() {
        return "Network";
    }
    
    /**
     * DE maps to DE and EN to EN; anything else, null included, gives null.
     */
    public ExchangeResources.LANG getLanguage(){
        if(language==LanguageType.DE)
            return ExchangeResources.LANG.DE;
        else if(language==LanguageType.EN)
            return ExchangeResources.LANG.EN;
        return null;
    }
    
    /**
     * Any LANG other than DE or EN clears the language.
     */
    private void setLanguage(ExchangeResources.LANG lang){
        if(lang==ExchangeResources.LANG.DE)
            this.language = LanguageType.DE;
        else if(lang==ExchangeResources.LANG.EN)
            this.language = LanguageType.EN;
        else
            this.language = null;
    }
    
    public boolean isReview() {
        return review != null;
    }

    public boolean isReviewVersion() {
        return reviewVersion != null;
    }

    public boolean isVehicle() {
        return vehicle != null;
    }

    public boolean isNetwork() {
        return isNetwork;
    }

    public boolean isECUOverview() {
        return isECUOverview;
    }

    /**
     * Reads only the first element present, in the order review, vehicle, network, version, ECU;
     * later ones are ignored. This order differs from fillType's. Only review and version targets
     * read a language.
     */
    @Override
    protected void initXMLType() throws MissingDataException {
        if (getXMLType().isSetReview()) {
            review = resolve(Review.class, getXMLType().getReview().getElementID());
            language = getXMLType().getReview().getLanguage();
        } else if (getXMLType().isSetVehicle()) {
            vehicle = resolve(Vehicle.class, getXMLType().getVehicle().getElementID());
        } else if (getXMLType().isSetNetwork()) {
            isNetwork = true;
        } else if (getXMLType().isSetReviewVersion()) {
            reviewVersion = resolve(ReviewVersion.class, getXMLType().getReviewVersion().getElementID());
            language = getXMLType().getReviewVersion().getLanguage();
        } else if (getXMLType().isSetReviewECU()) {
            isECUOverview = true;
            // The set is created even when the document has no ecus list, so a loaded ECU overview
            // always has a non-null, possibly empty, ecus. Duplicate IDs collapse.
            ecus = new HashSet<EcuType>();
            JobType.Type.Review.ReviewECU xmlECUs = getXMLType().getReviewECU();
            if (xmlECUs.getEcus() != null) {
                for (ElementType ecu : xmlECUs.getEcus().getElementArray()) {
                    // Unresolved ids are skipped, so getEcuIds never meets a null entry.
                    EcuType resolvedEcu = resolve(EcuType.class, ecu.getElementID());
                    if (resolvedEcu != null) {
                        ecus.add(resolvedEcu);
                    }
                }
            }
        }
    }

    protected JobType.Type.Review getXMLType() {
        return this.xml.getType().getReview();
    }

    @Override
    protected void fillType(JobType.Type type) {
        // Adds exactly one child, chosen in the order network, review, version, vehicle, ECUs. An
        // empty review element is added when no target is set.
        JobType.Type.Review xmlReview = type.addNewReview();
        if (isNetwork) {
            xmlReview.addNewNetwork();
        } else if (review != null) {
            JobType.Type.Review.Review2 review2 = xmlReview.addNewReview();
            review2.setElementID(this.review.getId());
            review2.setLanguage(language);
        } else if (reviewVersion != null) {
            JobType.Type.Review.ReviewVersion reviewV = xmlReview.addNewReviewVersion();
            reviewV.setElementID(this.reviewVersion.getId());
            reviewV.setLanguage(language);
        } else if (vehicle != null) {
            xmlReview.addNewVehicle().setElementID(this.vehicle.getId());
        } else if (ecus != null) {
            JobType.Type.Review.ReviewECU reviewECU = xmlReview.addNewReviewECU();
            // The ecus list is written even when it is empty, so an empty overview reloads as an
            // empty overview.
            addElements(reviewECU.addNewEcus(), ecus);

        }
    }

    @Override
    public IFilterCalledExport<ExportFilterReview> createExporter() {
        return new ReviewExporter(getFactory());
    }

    @Override
    public String getJobTypeString() {
        return "Review";
    }

    /**
     * Network and ECU overview targets have no single element, so they yield null.
     */
    @Override
    public INameable getTargetElement() {
        if (review != null)
            return review;

        if (reviewVersion != null)
            return reviewVersion;

        if (vehicle != null)
            return vehicle;

        return null;
    }

    public Collection<EcuType> getEcus() {
        return ecus;
    }

    /**
     * Keeps the iteration order of ecus. It needs an ECU overview filter: for other targets ecus
     * is null and the loop throws NullPointerException.
     */
    public Collection<BigInteger> getEcuIds() {
        List<BigInteger> ids = new ArrayList<BigInteger>();
        for (EcuType ecu : this.ecus) {
            ids.add(ecu.getId());
        }
        return ids;
    }

    @Override
    public ExportCategory getExportCategory() {
        return ExportCategory.Review;
    }

    @Override
    public ExportType getExportType() {
        return ExportType.REVIEW;
    }

    /**
     * isECUOverview is not compared directly; comparing ecus stands in for it.
     */
    @Override
    public boolean similarTo(AbstractExportFilter f) {
        return f instanceof ExportFilterReview && isNetwork == ((ExportFilterReview) f).isNetwork
                && ObjectUtilities.areObjectsEqual(language, ((ExportFilterReview) f).language)
                && ObjectUtilities.areObjectsEqual(review, ((ExportFilterReview) f).review)
                && CollectionsOps.equals(ecus, ((ExportFilterReview) f).ecus)
                && ObjectUtilities.areObjectsEqual(reviewVersion, ((ExportFilterReview) f).reviewVersion)
                && ObjectUtilities.areObjectsEqual(vehicle, ((ExportFilterReview) f).vehicle);
    }

}
