package de.evrirel.eedb.network.ui.dialog;

import de.evrirel.eedb.network.errorhandling.GUIErrorHandler;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.MainController;

import java.awt.Component;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

import org.eclipse.persistence.exceptions.DatabaseException;

/**
 * Die Meldungs- und Fragedialoge des Programms.
 * <p>
 * Methoden mit einem Key lesen den Text aus dem GUI-Bundle (fehlt der Key, wird er selbst
 * angezeigt) und setzen Argumente mit MessageFormat ein; showDialog und showConfirmDialog mit Typ und
 * Text zeigen den Text unveraendert. Ohne Parent wird das Hauptfenster als Parent genommen. Der
 * Titel kommt aus dem Bundle unter "EEDBOptionPane.&lt;typ&gt;.title".
 */
public class EEDBOptionPane extends JOptionPane {

    /**
     * The title key is prefix, type and suffix, for example "EEDBOptionPane.error.title" for
     * ERROR_MESSAGE.
     */
    private static final String TITLE_PREFIX = "EEDBOptionPane.";
    private static final String TITLE_SUFFIX = ".title";

    /** Key of the question whether an existing file is replaced; argument {0} is the file name. */
    private static final String CONFIRM_REPLACE_FILE = "CONFIRM_REPLACE_FILE";
    /** Key of the message on a wrong schema version; {0} is the database, {1} the program version. */
    private static final String WRONG_VERSION_NUMBER = "WRONG_VERSION_NUMBER";
    /** Key of the question asked after a value too large for its column. */
    private static final String CONFIRM_ROLLBACK = "CONFIRM_ROLLBACK_VALUE_TOO_LARGE";

    /** Static class; the dialogs are shown through the static methods. */
    protected EEDBOptionPane() {
        super();
    }

    // ------------------------------------------------------------ messages

    /** Error message for the key, over the main frame. */
    public static void showMessageDialog(String key) {
        // A null parent means the main frame, as parentOrDefault decides.
        showMessageDialog(null, key);
    }

    /** Error message for the key. */
    public static void showMessageDialog(Component parent, String key) {
        showText(parent, getText(key, null), ERROR_MESSAGE);
    }

    /** Message for the key with its arguments, of the given JOptionPane message type. */
    public static void showMessageDialog(String key, Object[] args, int messageType) {
        showText(null, getText(key, args), messageType);
    }

    /** Message for the key, of the given JOptionPane message type. */
    public static void showMessageDialog(Component parent, String key, int messageType) {
        showText(parent, getText(key, null), messageType);
    }

    /** Error message with the exception's localized message, over the main frame. */
    public static void showMessageDialog(Throwable throwable) {
        showMessageDialog(null, throwable);
    }

    /** Error message with the exception's localized message. */
    public static void showMessageDialog(Component parent, Throwable throwable) {
        // Shows only the localized message, without stack trace. Nothing is logged here.
        showText(parent, throwable.getLocalizedMessage(), ERROR_MESSAGE);
    }

    /** The given text or component, unchanged, of the given JOptionPane message type, over the main frame. */
    public static void showDialog(int messageType, Object message) {
        showText(null, message, messageType);
    }

    /** Information for the key, over the main frame. */
    public static void showInfoDialog(String key) {
        showInfoDialog(key, null);
    }

    /** Information for the key with its arguments, over the main frame. */
    public static void showInfoDialog(String key, Object[] args) {
        showText(null, getText(key, args), INFORMATION_MESSAGE);
    }

    /** Error message for the key, over the main frame. */
    public static void showErrorDialog(String key) {
        showErrorDialog(null, key);
    }

    /** Error message for the key. */
    public static void showErrorDialog(Component parent, String key) {
        showText(parent, getText(key, null), ERROR_MESSAGE);
    }

    /**
     * Tells that the database schema has another version than the program; null stands for an
     * unknown version.
     */
    public static void showWrongVersionNumber(Component parent, String dbVersion, String appVersion) {
        // valueOf turns a null database version into the text "null", while appVersion is passed
        // as it is.
        showText(parent, getText(WRONG_VERSION_NUMBER, new Object[] { String.valueOf(dbVersion), appVersion }), ERROR_MESSAGE);
    }

    // ------------------------------------------------------------ questions

    /** Yes/no question for the key, over the main frame; returns the JOptionPane answer. */
    public static int showConfirmDialog(String key) {
        return showConfirmDialog(key, (Object[]) null);
    }

    /** Yes/no question for the key; returns the JOptionPane answer. */
    public static int showConfirmDialog(Component parent, String key) {
        // Two buttons, so the answer is YES_OPTION, NO_OPTION or CLOSED_OPTION when the dialog is
        // closed.
        return confirm(parent, getText(key, null), QUESTION_MESSAGE);
    }

    /** Yes/no question for the key with its arguments, over the main frame. */
    public static int showConfirmDialog(String key, Object[] args) {
        return confirm(null, getText(key, args), QUESTION_MESSAGE);
    }

    /**
     * Yes/no/cancel question with the given text, unchanged, of the given JOptionPane message type: its callers
     * tell YES (OK), NO and CANCEL apart.
     */
    public static int showConfirmDialog(int messageType, String text) {
        // Three buttons, unlike the key-based questions, and the text is not looked up in the
        // bundle.
        return JOptionPane.showConfirmDialog(parentOrDefault(null), text, getTitle(messageType), YES_NO_CANCEL_OPTION,
                messageType);
    }

    /**
     * Asks whether the existing file of that name is replaced; returns YES_OPTION, NO_OPTION or
     * CLOSED_OPTION.
     */
    public static int showConfirmReplaceFileDialog(Component parent, String fileName) {
        return confirm(parent, getText(CONFIRM_REPLACE_FILE, new Object[] { fileName }), WARNING_MESSAGE);
    }

    /** True only when the user agrees to replace the existing file of that name. */
    public static boolean confirmReplaceFileDialog(Component parent, String fileName) {
        // Closing the dialog counts the same as no.
        return showConfirmReplaceFileDialog(parent, fileName) == YES_OPTION;
    }

    /**
     * Shows the database's message for a value too large for its column and asks whether the
     * changes are taken back. Returns the answer: YES_OPTION (0) takes them back, any other value
     * keeps them for correction.
     *
     * @param handler the error handler that reports the exception
     */
    public static int showErrorMessageWithConfirmation(Component parent, String message, DatabaseException dbe,
            GUIErrorHandler handler) {
        // The database's message comes first, then a blank line, then the question from the
        // bundle. ERROR_MESSAGE gives the error icon and title, with yes/no buttons.
        return confirm(parent, message + "\n\n" + getText(CONFIRM_ROLLBACK, null), ERROR_MESSAGE);
    }

    // ------------------------------------------------------------ helpers

    private static String getText(String key, Object[] args) {
        String text = GUIResources.getString(key);
        // Without arguments the bundle text is shown exactly as written. With arguments
        // MessageFormat replaces {n}, so a literal apostrophe in such a text must be written
        // twice.
        return (args == null) ? text : MessageFormat.format(text, args);
    }

    private static Component parentOrDefault(Component parent) {
        return (parent != null) ? parent : MainController.getDefaultParentStaticFrame();
    }

    private static String getTitle(int messageType) {
        String type;
        // Any other type, PLAIN_MESSAGE included, gets the "plain" title.
        switch (messageType) {
        case ERROR_MESSAGE:
            type = "error";
            break;
        case INFORMATION_MESSAGE:
            type = "info";
            break;
        case WARNING_MESSAGE:
            type = "warning";
            break;
        case QUESTION_MESSAGE:
            type = "question";
            break;
        default:
            type = "plain";
        }
        return GUIResources.getString(TITLE_PREFIX + type + TITLE_SUFFIX);
    }

    private static void showText(Component parent, Object text, int messageType) {
        // JOptionPane takes any object as message: a component is shown as it is, other objects by
        // their text. That is why showDialog accepts Object.
        JOptionPane.showMessageDialog(parentOrDefault(parent), text, getTitle(messageType), messageType);
    }

    private static int confirm(Component parent, String text, int messageType) {
        // YES_NO_OPTION gives two buttons; closing the dialog returns CLOSED_OPTION.
        return JOptionPane.showConfirmDialog(parentOrDefault(parent), text, getTitle(messageType), YES_NO_OPTION,
                messageType);
    }
}
