/*
 * Runs a service import as the background task of a progress dialog and returns the errors the
 * dialog should show. perform drives the importer in a fixed order: commit, parse and validate,
 * let the user override validation errors, import, save, then commit again, and it calls revert on
 * each path that returns errors. Identifier-kind exceptions are taken out of the import errors,
 * shown together in one warning dialog and detached from their source elements, so they never
 * block saving. After a successful save, importer warnings are shown and the element cache is
 * marked for reload.
 */
package de.evrirel.eedb.network.ui.dialog.progress;

import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.service.importing.AbstractServiceImporter;
import de.evrirel.eedb.network.exchange.service.importing.fibex.AbstractXMLElement;
import de.evrirel.eedb.network.exchange.service.importing.identifier.MethodOfFieldIdentifier;
import de.evrirel.eedb.network.exchange.service.importing.identifier.NotificationOfFieldIdentifier;
import de.evrirel.eedb.network.exchange.service.importing.identifier.WrongKindOfIdentifierException;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.dialog.NewProgressDialog;
import de.evrirel.eedb.network.ui.tree.ElementCache;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Opens a dialog for showing progress of asynchronous tasks and shows results at the end.
 *
 */
public class ImportServiceProgressDialog extends NewProgressDialog {

    /**
     * Importer whose commit, revert, parse, import and save calls perform sequences; set once in
     * the constructor.
     */
    private final AbstractServiceImporter<?> serviceImporter;

    public ImportServiceProgressDialog(AbstractServiceImporter<?> serviceImporter) {
        super(resGUI.getString("ImportController.service.progress.title"), //$NON-NLS-1$
              resGUI.getString("ImportController.service.progress.description")); //$NON-NLS-1$
        this.serviceImporter = serviceImporter;
    }

    /**
     * Performs the service import in the background.
     *
     * @return list of LocalizedExceptions that have to be displayed to the user; an empty list if no error were detected.
     */
    @Override
    protected List<LocalizedException> perform() throws Exception {
        // Commits before any parsing; each path below that returns errors ends with revert.
        serviceImporter.commit();
        List<LocalizedException> parseAndValidationExceptions = serviceImporter.parseAndValidateDocument();
        if (!parseAndValidationExceptions.isEmpty()) {
            // The user may go on despite validation errors; refusing reverts and hands back the
            // validation errors as the task result.
            boolean ignoreException = openIgnoreValidationExceptionDialog(parseAndValidationExceptions);
            if (!ignoreException) {
                serviceImporter.revert();
                return parseAndValidationExceptions;
            }
        }
        List<LocalizedException> importExceptions = serviceImporter.importDocument();
        // Identifier-kind exceptions only produce a warning here, so only the remaining import
        // errors decide whether saving happens.
        importExceptions = handleWrongKindOfIdentifierExceptions(importExceptions);
        if (importExceptions.isEmpty()) {
            List<LocalizedException> saveExceptions = serviceImporter.save();
            if (saveExceptions.isEmpty()) {
                // Warnings are shown only after a save with no errors, and before the final commit
                // and cache reload.
                if (!serviceImporter.getWarnings().isEmpty()) {
                    showWarnings(serviceImporter.getWarnings());
                }
                serviceImporter.commit();
                ElementCache.markReload();
            } else {
                serviceImporter.revert();
            }
            // An empty list here means the whole import succeeded; a non-empty list has already
            // been reverted.
            return saveExceptions;
        } else {
            // Any remaining import error reverts without ever calling save.
            serviceImporter.revert();
            return importExceptions;
        }
    }

    private void showWarnings(List<LocalizedException> warnings) {
        // Builds one text with a German heading and each localized warning message on its own
        // line, then shows it in a single plain message dialog.
        String text = "Einige Elemente konnten nicht automatisch gelöscht werden:\n\n";
        for (LocalizedException localizedException : warnings) {
            text += localizedException.getLocalizedMessage() + "\n";
        }
        JOptionPane.showMessageDialog(this, text);
    }

    private void showIDsWarnings(List<WrongKindOfIdentifierException> wkoiExceptions) {
        String text = "ID-Prüfungen:\n\n";
        for (WrongKindOfIdentifierException wkoiException : wkoiExceptions) {
            text += getErrorText(wkoiException) + "\n" + "\n";
        }
        JOptionPane.showMessageDialog(this, text, "ID-Prüfungen", JOptionPane.WARNING_MESSAGE);
    }

    /**
     * The element name stays empty unless the source is an AbstractXMLElement; the text always
     * names the source's class and the expected identifier class.
     */
    private String getErrorText(WrongKindOfIdentifierException wkoiE) {
        String elementName = "";
        if (wkoiE.getSource() instanceof AbstractXMLElement) {
            elementName = wkoiE.getSource().getShortName();
        }
        String text = "Der Identifier im Element \"" + elementName + "\" (Typ: "
                + wkoiE.getSource().getClass().getSimpleName() + ") passt nicht zu den \nRichtlinien des Identifiertyps \""
                + wkoiE.getExpected().getSimpleName() + "\".\n";
        // Method-of-field and notification-of-field identifiers get a note that both prefix and
        // suffix are fixed; every other expected type only mentions the prefix.
        if (MethodOfFieldIdentifier.class.equals(wkoiE.getExpected()) || NotificationOfFieldIdentifier.class.equals(wkoiE.getExpected())) {
            text += "Das Prefix und Suffix ist durch die Art des Identifiers vorgegeben.";
        } else {
            text = text + "Das Prefix ist durch die Art des Identifiers vorgegeben.";
        }
        return text;
    }

    /**
     * Searches for {@link WrongKindOfIdentifierException}s in the list of import exceptions, shows them together
     * as warnings and removes them from their source elements.
     *
     * @param importExceptions the exceptions of the import
     * @return the remaining exceptions
     */
    private List<LocalizedException> handleWrongKindOfIdentifierExceptions(List<LocalizedException> importExceptions) {
        // Splits the import errors into identifier-kind exceptions and all others, keeping the
        // original order in both lists.
        List<LocalizedException> leftOverExceptions = new ArrayList<LocalizedException>();
        List<WrongKindOfIdentifierException> wkoiExceptions = new ArrayList<WrongKindOfIdentifierException>();
        for (LocalizedException importException : importExceptions) {
            if (importException instanceof WrongKindOfIdentifierException) {
                WrongKindOfIdentifierException wkoiException = (WrongKindOfIdentifierException) importException;
                wkoiExceptions.add(wkoiException);
                // Each identifier exception is also removed from its source element, so it no
                // longer stays attached there as an error.
                wkoiException.getSource().removeException(wkoiException);
            } else {
                leftOverExceptions.add(importException);
            }
        }
        // The warning dialog appears only if at least one identifier exception was found.
        if (!wkoiExceptions.isEmpty()) {
            showIDsWarnings(wkoiExceptions);
        }
        return leftOverExceptions;
    }

    /**
     * Requires a non-empty list, since the message quotes the first entry; perform only calls it
     * after checking isEmpty. Returns true only for OK_OPTION, so any other answer, including
     * closing the dialog, counts as refusal.
     */
    private boolean openIgnoreValidationExceptionDialog(List<LocalizedException> importAndValidationExceptions) {
        String message = "Das Fibex-Dokument ist nicht valide, was zu Datenkorruption und schweren Fehlern führen kann.\n"
                + "Es gibt " + importAndValidationExceptions.size() + " Fehler, z.B: \n\""
                + importAndValidationExceptions.get(0).getLocalizedMessage() + "\""
                + "\n\nWollen Sie die Datei trotzdem auf eigenes Risiko öffnen?";
        int result = EEDBOptionPane.showConfirmDialog(JOptionPane.ERROR_MESSAGE, message);
        if (result != JOptionPane.OK_OPTION) {
            return false;
        }
        return true;
    }
}
