/*
 * Imports a FIBEX MOST file, optionally stamps a version number on the imported versions and, when
 * the import context reports no errors, merges the elements with the factory. Results are left in
 * public fields for callers to read after the run. These are importedElements, newElements as
 * returned by the merge, and the error report text. The list returned by perform is never filled.
 */
package de.evrirel.eedb.network.ui.dialog.progress;

import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.most.MOSTFIBEXComparisonContext;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.fibex.importing.most.FibexImportContext;
import de.evrirel.eedb.network.exchange.fibex.importing.most.FibexMOSTDocumentImporter;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.dialog.NewProgressDialog;
import de.tellevo.util.LOG;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Dialog to show progress while importing FIBEX MOST documents.
 */
public class ImportFibexMostProgressDialog extends NewProgressDialog {

    public Collection<Element> importedElements;
    public Collection newElements;
    public String fibexMOSTImportErrors;

    final Factory pFactory;
    final File pMostFile;
    final String pVersionNumber;

    public ImportFibexMostProgressDialog(final Factory pFactory, final File pMostFile, final String pVersionNumber) {
        super(GUIResources.getString("MainController.importFibexMost.importFibexMost"),
                GUIResources.getString("MainController.importFibexMost.FibexMostIsBeingImported"), false);
        this.pFactory = pFactory;
        this.pMostFile = pMostFile;
        this.pVersionNumber = pVersionNumber;
    }

    @Override
    protected List<LocalizedException> perform() throws Exception {
        final List<LocalizedException> exceptionList = new ArrayList<LocalizedException>();

        final FibexImportContext fibexMOSTImportContext = new FibexImportContext(pFactory);
        final FibexMOSTDocumentImporter fibexMOSTDocumentImporter = new FibexMOSTDocumentImporter(pFactory,
                fibexMOSTImportContext);
        this.importedElements = fibexMOSTDocumentImporter.importFibexMOST(pMostFile);
        // A null version number leaves the imported versions unchanged. Otherwise every Version
        // among the imported elements gets the same number.
        if (pVersionNumber != null) {
            for (final Object o : importedElements) {
                if (o instanceof Version) {
                    final Version version = (Version) o;
                    version.setNumber(pVersionNumber);
                }
            }
        }
        this.fibexMOSTImportErrors = fibexMOSTImportContext.getErrorReport();
        // An empty report is the only case that goes on to the merge. A non-empty report leaves
        // newElements as it was and is left for callers in fibexMOSTImportErrors.
        if (fibexMOSTImportErrors.length() == 0) {
            // let's see whether importedElements are real new elements. Just call mergeObjectsWithFactory
            LOG.logger().info(
                    MessageFormat
                            .format(GUIResources.getString("MainController.importXML.elementsReadFrom"),
                                    this.importedElements.size(), pMostFile.getName()));
            ProgressDialogHelper.logMOSTElements(importedElements);

            // startRegister begins registration before the merge, and this method makes no commit
            // call.
            pFactory.startRegister();
            // A fresh comparison context is created for each run and passed to the merge.
            final MOSTFIBEXComparisonContext mostFIBEXComparisonContext = new MOSTFIBEXComparisonContext();
            this.newElements = pFactory.mergeObjectsWithFactory(importedElements, mostFIBEXComparisonContext);
            LOG.logger().info(
                    MessageFormat.format(GUIResources.getString("MainController.importXML.uniqueElementsImported"),
                            newElements.size()));
            ProgressDialogHelper.logMOSTElements(newElements);
        }
        return exceptionList;
    }
}
