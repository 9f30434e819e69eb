/*
 * Validates and then imports architecture data through the given importer, and reports either the
 * errors or a success message. perform keeps the last list it received in exceptionList, and
 * handleExceptions reads that list afterwards.
 */
package de.evrirel.eedb.network.ui.dialog.progress;

import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.architecturedata.importing.ArchitecturedataImporter;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.dialog.NewProgressDialog;
import de.evrirel.eedb.network.ui.tree.ElementCache;

import java.util.List;

/**
 * Dialog to show progress while importing architecture data.
 */
public class ImportArchitecturedataProgressDialog extends NewProgressDialog {

    ArchitecturedataImporter importer;
    List<LocalizedException> exceptionList;

    /**
     * Create a new ProgressDialog that imports architecture data.
     * @param importer   the importer that imports the architecture data
     */
    public ImportArchitecturedataProgressDialog(final ArchitecturedataImporter importer) {
        super(GUIResources.getString("MainController.importArchData.title"), GUIResources
                .getString("MainController.importArchData"), true);
        this.importer = importer;
    }

    @Override
    protected List<LocalizedException> perform() throws Exception {
        // Validation errors end the run before any import. Both importer calls must return a
        // non-null list, because isEmpty is called on it.
        exceptionList = importer.validateArchitecturedata();
        if (!exceptionList.isEmpty()) {
            return exceptionList;
        }
        exceptionList = importer.importArchitecturedata();
        if (!exceptionList.isEmpty()) {
            return exceptionList;
        }
        // Cached elements are flagged for reload only after both steps return empty lists.
        ElementCache.markReload();
        return null;
    }

    @Override
    protected void handleExceptions() {
        // exceptionList is still null when perform failed before its first assignment. A null or
        // non-empty list goes to the base handling, and only an empty list shows the success
        // message.
        if (exceptionList == null || !exceptionList.isEmpty()) {
            super.handleExceptions();
        } else {
            EEDBOptionPane.showInfoDialog("ARCHITECTUREDATA_IMPORT_SUCCESSFUL");
        }
    }
}
