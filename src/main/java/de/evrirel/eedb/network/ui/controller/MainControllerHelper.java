package de.evrirel.eedb.network.ui.controller;

import de.evrirel.eedb.network.exchange.ExchangeFileFactory;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.exchange.filter.ValidationInfo;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.filesystem.SecureFileOpener;
import de.tellevo.util.LOG;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/**
 * Helper functions shared by the controllers: error dialogs, error and log files, the check for
 * a configuration, and what follows the login.
 */
public final class MainControllerHelper {

    /** Key of the question whether the file that failed validation is shown; {0} is the error. */
    private static final String CONFIRM_SHOW_VALIDATION_FILE = "CONFIRM_SHOW_VALIDATION_FILE";

    /** Key of the question whether the export log is shown. */
    private static final String CONFIRM_SHOW_EXPORT_LOG = "CONFIRM_SHOW_EXPORT_LOG";

    /** Key of the hint to merge parameters that the export found more than once. */
    private static final String MERGE_PARAMETER_TIP = "MERGE_PARAMETER_TIP";

    /** Key of the message that the operation needs a configuration. */
    private static final String EXPORT_ONLY_WITHIN_CONFIGURATION = "EXPORT_ONLY_WITHIN_CONFIGURATION";

    /** Client property under which a text component keeps its undo manager. */
    private static final String UNDO_MANAGER = "MainControllerHelper.undoManager";

    /**
     * No instances; only the static helpers are used.
     */
    private MainControllerHelper() {
    }

    /**
     * Logs the throwable and shows its message in an error dialog over the main frame.
     */
    public static void showThrowable(Throwable throwable) {
        // Logged before the dialog, because the modal dialog blocks until the user closes it.
        LOG.logger().error(throwable, throwable);
        EEDBOptionPane.showMessageDialog(MainController.getDefaultParentStaticFrame(), throwable);
    }

    /**
     * True if the factory works in a configuration; otherwise tells the user so and returns false.
     */
    public static boolean checkConfiguration(Factory fct) {
        if (fct.getConfiguration() == null) {
            EEDBOptionPane.showMessageDialog(MainController.getDefaultParentStaticFrame(), EXPORT_ONLY_WITHIN_CONFIGURATION);
            return false;
        }
        return true;
    }

    /**
     * Asks with the question under the key (and its arguments, may be null) whether the error file
     * is shown, and shows it as text if the user agrees.
     */
    public static void showErrorFile(Component parent, File errorFile, String confirmKey, Object[] args) {
        // With arguments, the question appears over the main frame instead of the given parent.
        // Without arguments the parent is used, and null means the main frame.
        int answer = (args == null) ? EEDBOptionPane.showConfirmDialog(parent, confirmKey)
                : EEDBOptionPane.showConfirmDialog(confirmKey, args);
        // Answering no or closing the dialog shows nothing.
        if (answer == JOptionPane.YES_OPTION) {
            try {
                SecureFileOpener.showText(MainController.getDefaultParentStaticFrame(), errorFile, false, false);
            } catch (IOException e) {
                showThrowable(e);
            }
        }
    }

    /**
     * The error file of an import or export file: with replaceSuffix "name.log" in place of
     * "name.ext", otherwise "name.ext.log".
     */
    public static File getErrorFile(File file, boolean replaceSuffix) {
        if (replaceSuffix) {
            return ExchangeFileFactory.createErrorFileForExchangePath(file.getAbsolutePath());
        }
        // getPath keeps a relative path relative, while the other branch takes the absolute path.
        // "out/a.xml" gives "out/a.xml.log".
        return new File(file.getPath() + ".log");
    }

    /**
     * Writes the text to the file, replacing its content; a failure is shown to the user.
     */
    public static void writeToFile(File file, String text) {
        BufferedWriter writer = null;
        try {
            // FileWriter truncates an existing file on opening and writes in the platform's
            // default charset.
            writer = new BufferedWriter(new FileWriter(file));
            writer.write(text);
        } catch (IOException e) {
            // Opening already emptied the file, so a failed write can leave it empty or partly
            // written.
            showThrowable(e);
        } finally {
            // writer is null when opening failed, and then there is nothing to close. Closing also
            // flushes the buffered text, and an error there is only logged.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    LOG.logger().error(e, e);
                }
            }
        }
    }

    /**
     * After an export with warnings: if the written file failed validation, offers the file that
     * was validated, otherwise the log file.
     */
    public static void showErrorOrTempFile(Component parent, ValidationInfo validationInfo, File logFile) {
        // All three are needed: without the temporary file there is nothing to show, so the log is
        // offered instead.
        if (validationInfo != null && validationInfo.validationError != null && validationInfo.tempFile != null) {
            showErrorFile(parent, validationInfo.tempFile, CONFIRM_SHOW_VALIDATION_FILE,
                    new Object[] { validationInfo.validationError.getLocalizedMessage(), validationInfo.getLineNr() });
        } else {
            showErrorFile(parent, logFile, CONFIRM_SHOW_EXPORT_LOG, null);
        }
    }

    /**
     * Hints at merging parameters when the export found parameters more than once.
     */
    public static void optionalShowMergeParameterTip(Component parent, ExportRunResult result) {
        // result must not be null. A missing validation info shows no hint.
        if (result.validationInfo != null && result.validationInfo.hasDuplicateParameters) {
            EEDBOptionPane.showInfoDialog(MERGE_PARAMETER_TIP);
        }
    }

    /**
     * What follows the login of a user who is no administrator: the export monitor is started.
     */
    public static void doPostLoginNonAdminActions(Factory fct) {
        // The caller decides that the user is no administrator; this method does not check it.
        MainController.getInstance().startExportMonitor(fct);
    }

    /**
     * Gives the text component undo (control Z) and redo (control Y) of its edits. Called again,
     * e.g. after new text was set, it forgets the edits so far, so the set text cannot be undone.
     */
    public static void registerUndoRedoActions(JTextComponent textComponent) {
        // The manager is kept on the component, so a second call finds it. That avoids a second
        // listener and a second set of key bindings.
        Object registered = textComponent.getClientProperty(UNDO_MANAGER);
        if (registered instanceof UndoManager) {
            ((UndoManager) registered).discardAllEdits();
            // Returns early; the keys and actions of the first call stay in place.
            return;
        }
        final UndoManager undoManager = new UndoManager();
        textComponent.putClientProperty(UNDO_MANAGER, undoManager);
        // Listens to the current document only. A document set on the component later is not
        // tracked.
        textComponent.getDocument().addUndoableEditListener(undoManager);
        // getInputMap() is the map used while the component has focus, so the keys work only then.
        textComponent.getInputMap().put(KeyStroke.getKeyStroke("control Z"), "undo");
        textComponent.getInputMap().put(KeyStroke.getKeyStroke("control Y"), "redo");
        textComponent.getActionMap().put("undo", new AbstractAction("undo") {
            public void actionPerformed(ActionEvent e) {
                try {
                    // canUndo is checked first. An edit that still refuses is caught and only
                    // logged at info level, so the key press does nothing.
                    if (undoManager.canUndo()) {
                        undoManager.undo();
                    }
                } catch (CannotUndoException ex) {
                    LOG.logger().info(ex, ex);
                }
            }
        });
        textComponent.getActionMap().put("redo", new AbstractAction("redo") {
            public void actionPerformed(ActionEvent e) {
                try {
                    if (undoManager.canRedo()) {
                        undoManager.redo();
                    }
                } catch (CannotRedoException ex) {
                    LOG.logger().info(ex, ex);
                }
            }
        });
    }
}
