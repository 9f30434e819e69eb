/*
 * Imports SBT data from a path through the given importer after checking the settings, then shows
 * a summary and refreshes the detail panel. perform sets summary. handleExceptions uses it to
 * choose between the base error handling and the summary display.
 */
package de.evrirel.eedb.network.ui.dialog.progress;

import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.sbt.SBTController;
import de.evrirel.eedb.network.exchange.sbt.importing.AbstractSBTImporter;
import de.evrirel.eedb.network.exchange.sbt.importing.SBTImportSummary;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.dialog.NewProgressDialog;
import de.evrirel.eedb.network.ui.tree.ElementCache;

import java.util.List;

import javax.swing.JOptionPane;

public class ImportSBTProgressDialog extends NewProgressDialog {

    SBTImportSummary summary;
    AbstractSBTImporter importer;
    private String importPath;

    /**
     * Create a progress dialog for the given path
     */
    public ImportSBTProgressDialog(final AbstractSBTImporter importer, final String path) {
        super(GUIResources.getString("MainController.importSBT.title"), GUIResources
                .getString("MainController.importSBT"), true);

        this.importer = importer;
        this.importPath = path;
    }

    @Override
    protected List<LocalizedException> perform() throws Exception {
        // The settings are checked against the main controller's factory. Any problem returns
        // before the import and leaves summary null.
        final List<LocalizedException> exceptionList = SBTController.checkSettings(MainController.getInstance().getFactory());
        if (!exceptionList.isEmpty()) {
            return exceptionList;
        }
        summary = importer.importSBT(importPath);

        // Reload is flagged after every import call that returns, whatever the summary contains.
        ElementCache.markReload();
        return null;
    }

    @Override
    protected void handleExceptions() {
        // A null summary comes from settings problems, an exception, or a null result from
        // importSBT, and goes to the base handling.
        if (summary == null) {
            super.handleExceptions();
        } else {
            if (summary.noImportsOrErrors()) {
                EEDBOptionPane.showInfoDialog("SBT_IMPORT_NO_IMPORT_OR_ERROR_FILES");
            } else {
                // A summary with errors shows an error dialog with its text, and one with imports
                // but no errors shows an information dialog.
                EEDBOptionPane.showDialog(summary.hasErrors() ? JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE,
                        summary.getSummary());
            }

            // The detail panel may be absent. It is refreshed only when present, and only after a
            // summary was shown.
            if (MainController.getInstance().getMainPage().getDetailPanel() != null) {
                MainController.getInstance().getMainPage().getDetailPanel().refreshData();
            }
        }
    }
}
