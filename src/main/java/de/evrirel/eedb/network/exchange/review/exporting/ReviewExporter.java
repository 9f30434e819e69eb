/*
 * Routes one review export request to a writer and returns the run result. An ExportFilterReview
 * selects the export: network data or a vehicle overview go to Excel workbooks, while a review, a
 * review version or an ECU overview go to RTF writers. Each create method makes a new
 * ExportRunResult and has the writer fill its exportFile. Each catches IOException and
 * DocumentException and stores them on the result as technical errors, so callers must check the
 * result instead of catching exceptions.
 */
package de.evrirel.eedb.network.exchange.review.exporting;

import com.lowagie.text.DocumentException;

import de.evrirel.eedb.network.businessobjects.review.EcuType;
import de.evrirel.eedb.network.businessobjects.review.ReviewVersion;
import de.evrirel.eedb.network.businessobjects.review.Vehicle;
import de.evrirel.eedb.network.exchange.ExchangeResources;
import de.evrirel.eedb.network.exchange.filter.ExportFilterReview;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.exchange.filter.IFilterCalledExport;
import de.evrirel.eedb.network.factory.Factory;
import de.tellevo.util.FileUtils;

import java.io.IOException;
import java.util.Collection;

public class ReviewExporter   implements IFilterCalledExport<ExportFilterReview>
{
    /**
     * Used only by the network-data and vehicle-overview exports; the RTF exports do not receive
     * it.
     */
    private final Factory factory;

    public ReviewExporter(Factory pProxiedFactory)
    {
        factory = pProxiedFactory;
    }

    @Override
    public ExportRunResult export(ExportFilterReview filter)
    {
        // Stays null when no filter predicate matches, and in that case the caller gets null back.
        ExportRunResult result = null;
        // The predicates are tested in this fixed order and the first true one wins, so a filter
        // that answers true to several produces only one export.
        if (filter.isNetwork()) {
            result =  createReviewNetData(factory);
        }
        else if (filter.isReview()) {
            // A whole review exports its latest version with the complete flag set to true; an
            // explicit version below passes false.
            result =  createReview(filter.review.getLastVersion(), filter.getLanguage(), filter.filePath, true);
        }
        else if (filter.isReviewVersion()) {
            result =  createReview(filter.reviewVersion, filter.getLanguage(), filter.filePath, false);
        }
        else if (filter.isVehicle()) {
            result =  createReviewOverview(filter.vehicle, factory);
        } else if (filter.isECUOverview()) {
          result =  createReviewECUOverview(factory, filter.getEcus(), filter.filePath);
        }
        // Only a real result is tagged; the null from an unmatched filter is passed through
        // unchanged.
        if (result != null) {
            result.fileType = ExportRunResult.FILE_TYPE.Review;
        }
        return result;
    }

    private static ExportRunResult createReview(final ReviewVersion pReviewVersion, final ExchangeResources.LANG repLanguage,
            final String _filename,
            final boolean _complete) {

        ExportRunResult result = new ExportRunResult();

        ReviewWriterRtf mReviewWriterRtf = new ReviewWriterRtf();
        // The writer gets only the name FileUtils.simpleName derives from the filter path; the
        // bytes themselves go to result.exportFile.
        mReviewWriterRtf.setFileName(FileUtils.simpleName(_filename));
        mReviewWriterRtf.setReviewLanguage(repLanguage);
        try {
            // A failure is recorded on the result and the same result is still returned, possibly
            // with partial content.
            mReviewWriterRtf.writeReviewVersion(pReviewVersion, result.exportFile, _complete);
        } catch (IOException e) {
            result.addTechnicalError(e);
        } catch (DocumentException e) {
            result.addTechnicalError(e);
        }
        return result;
    }


    /**
     * Erzeugt die Exceldatei mit der Review-Übersicht zu einem Fahrzeug.
     */
    public static ExportRunResult createReviewOverview(Vehicle pVehicle, final Factory proxiedFactory){

        ExportRunResult result = new ExportRunResult();

        ReviewOverviewWorkbook lWorkbook = new ReviewOverviewWorkbook(proxiedFactory, pVehicle);

        try {
            lWorkbook.createExcelStream(result.exportFile);
        } catch (IOException e) {
            result.addTechnicalError(e);
        }
        return result;
    }

    /**
     * Erzeugt die Exceldatei mit den Vernetzungsdaten der Interfaces
     */
    public static ExportRunResult createReviewNetData(final Factory pProxiedFactory)
    {
        ExportRunResult result = new ExportRunResult();

        ReviewNetDataWorkbook lWorkbook = new ReviewNetDataWorkbook(pProxiedFactory);

        try {
            lWorkbook.createExcelStream(result.exportFile);
        } catch (IOException e) {
            result.addTechnicalError(e);
        }
        return result;
    }

    public static ExportRunResult createReviewECUOverview(final Factory pProxiedFactory, Collection<EcuType> ecus, String filename) {
        ExportRunResult result = new ExportRunResult();
        try {
            // Construction sits inside the try, so an IOException or DocumentException it raises
            // is recorded the same way as one from writing.
            ReviewEcuOverviewWriterRtf mReviewWriterRtf = new ReviewEcuOverviewWriterRtf(FileUtils.simpleName(filename));
            mReviewWriterRtf.writeEcuOverview(ecus, result.exportFile);
        } catch (IOException e) {
            result.addTechnicalError(e);
        } catch (DocumentException e) {
           result.addTechnicalError(e);
        }

        return result;
    }
}
