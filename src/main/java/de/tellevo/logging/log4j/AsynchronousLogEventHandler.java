/*
 * Turns an error log event into a user bug report on the Swing event thread. handleLogEvent queues
 * handleInternally, which first asks shouldSendComment to show a MailExceptionDialog and stops if
 * the error is filtered, a dialog is already open, or the user cancels. Internal users then get a
 * mailto: URI from buildURI opened in the desktop mail client, retried with only the recipient if
 * that fails. Other users get the report text copied to the system clipboard and a popup naming
 * the recipient. buildMailString supplies the body template shared by both paths, filled from the
 * rendered message and getExceptionSummary.
 */
package de.tellevo.logging.log4j;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.exception.IncidentInfo;
import de.evrirel.eedb.network.ui.dialog.exception.MailExceptionDialog;
import de.tellevo.util.LOG;
import de.tellevo.util.StringUtilities;

import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Layout;
import org.apache.log4j.spi.LoggingEvent;

public class AsynchronousLogEventHandler {

    /**
     * Both values are read during class initialisation, so a missing resource key makes loading
     * the class fail rather than a single report.
     */
    private static final ResourceBundle resGUI            = GUIResources.getBundle();
    /**
     * Placeholder text written under each question heading of the report template.
     */
    private static final String         FILL_FIELD        = resGUI.getString("AsynchronousLogEventHandler.fillIn");

    public static void handleLogEvent(final LoggingEvent event, final LoggingMailConfig cfg) {
        // Deferred to the event dispatch thread because the handling opens Swing dialogs; the
        // appender returns at once instead of blocking the logging thread.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                handleInternally(event, cfg);
            }
        });
    }

    private static void handleInternally(final LoggingEvent event, final LoggingMailConfig cfg) {
        // A null result means no report is produced: filtered error, dialog already open, or
        // cancelled.
        String comment = shouldSendComment(event);
        if (comment != null) {
            // Internal users get their mail client opened directly; all other users get the text
            // on the clipboard.
            if (Version.getLoggedInUser().isInternalUser()) {
                try {
                    URI uri = buildURI(event, cfg);
                    Desktop desktop = Desktop.getDesktop();
                    desktop.browse(uri);

                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        // Any failure building or opening the full URI, such as a desktop without
                        // browse support, falls back to a bare mailto: with only the recipient, so
                        // the mail client can still open.
                        URI uri = buildURI(null, cfg);
                        Desktop desktop = Desktop.getDesktop();
                        desktop.browse(uri);

                    } catch (URISyntaxException e1) {
                        e1.printStackTrace();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            } else {

                // Same template as the mail body plus the full throwable trace, which follows the
                // closing FullExceptionTrace heading.
                StringSelection stringSelection = new StringSelection(buildMailString(event, cfg) + getDetailsMessage(event));

                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                // Losing clipboard ownership when another program copies needs no action, so the
                // owner is empty.
                clipboard.setContents(stringSelection, new ClipboardOwner() {

                    /**
                     * {@inheritDoc}
                     */
                    @Override
                    public void lostOwnership(Clipboard clipboard, Transferable contents) {

                    }
                });

                // cfg.to is passed as the first format argument of the popup text.
                String msgText = MessageFormat.format(resGUI.getString("SMTPAppenderWithComment.ClipboardPopup.Text"),
                                                      cfg.to);
                JOptionPane.showMessageDialog(MainController.getDefaultParentStaticFrame(),
                                              msgText,
                                              resGUI.getString("SMTPAppenderWithComment.ClipboardPopup.Title"),
                                              JOptionPane.INFORMATION_MESSAGE);

            }
        }

    }

    /**
     * Builds the IncidentInfo from the rendered message and full trace, shows it in a
     * MailExceptionDialog and returns the user's comment, or null when the error is ignored, a
     * dialog is already showing, or the user cancels.
     */
    private static String shouldSendComment(LoggingEvent event) {

        IncidentInfo info = new IncidentInfo(resGUI.getString("AsynchronousLogEventHandler.error"),
                                             event.getRenderedMessage(),
                                             getDetailsMessage(event));

        // Both substrings must be present in the trace for the error to be dropped without a
        // dialog.
        if (info.getDetailedErrorMessage().contains("java.lang.InternalError: Unable to bind")
            && info.getDetailedErrorMessage().contains(" to parent"))
            return null; // Ignore this error

        // Errors arriving while a report dialog is open are dropped, not queued, so a burst of
        // errors opens only one dialog.
        if (MailExceptionDialog.isInstanceRunning())
            return null;

        // In the DB editor the database view is refreshed before the dialog opens.
        if (ApplicationContext.isDBEditor()) {
            MainController.getInstance().cmdRefreshDatabase(false);
        }

        MailExceptionDialog errDialog = new MailExceptionDialog(MainController.getDefaultParentStaticFrame(), info, false);
        errDialog.open();
        if (errDialog.hasBeenCanceled()) {
            return null;
        } else {
            return errDialog.getCommentText();
        }
    }

    /**
     * A null event, used by the fallback path, yields only the recipient. Otherwise the result has
     * the form mailto:to?subject=…&cc=…&bcc=…&body=…, where cc and bcc appear only when non-empty
     * and are appended as they are, while to, subject and body pass through uriClean.
     */
    private static URI buildURI(LoggingEvent event, LoggingMailConfig cfg) throws URISyntaxException {
        if (event == null) {
            return new URI("mailto:" + uriClean(cfg.to));
        }

        StringBuffer uriBuf = new StringBuffer("mailto:");

        // To:
        uriBuf.append(uriClean(cfg.to));
        // Subject
        uriBuf.append("?subject=").append(uriClean(cfg.subject));
        // Cc / Bcc:
        if (StringUtilities.notEmpty(cfg.cc)) {
            uriBuf.append("&cc=").append(cfg.cc);
        }
        if (StringUtilities.notEmpty(cfg.bcc)) {
            uriBuf.append("&bcc=").append(cfg.bcc);
        }
        // Message:
        uriBuf.append("&body=").append(uriClean(buildMailString(event, cfg)));
        uriBuf.append(uriClean(resGUI.getString("AsynchronousLogEventHandler.pasteTip") + Layout.LINE_SEP));

        URI uri;
        // A buffer of 2000 characters or more keeps only its first 2000, for example characters 0
        // to 1999 of a 2500-character buffer. If the cut splits a %xx escape, the URI constructor
        // throws and the caller takes the fallback. Only the uncut URI is logged.
        if (uriBuf.length() >= 2000) {
            uri = new URI(uriBuf.substring(0, 2000));
        } else {
            LOG.logger().info(uriBuf.toString());
            uri = new URI(uriBuf.toString());
        }
        return uri;
    }

    /**
     * Unescaped plain-text template: recipient line, three resource headings each followed by
     * FILL_FIELD and a blank line, an attach heading, then the rendered message, the exception
     * summary and a closing FullExceptionTrace heading with nothing after it. buildURI escapes the
     * template and adds a paste tip; the clipboard path appends the trace.
     */
    private static String buildMailString(LoggingEvent event, LoggingMailConfig cfg) {
        StringBuffer uriBuf = new StringBuffer();
        uriBuf.append(resGUI.getString("AsynchronousLogEventHandler.sendTo")).append(cfg.to);
        uriBuf.append(Layout.LINE_SEP).append(Layout.LINE_SEP);
        uriBuf.append(resGUI.getString("AsynchronousLogEventHandler.stepsToError")).append(Layout.LINE_SEP).append(FILL_FIELD).append(Layout.LINE_SEP).append(Layout.LINE_SEP);
        uriBuf.append(resGUI.getString("AsynchronousLogEventHandler.desc")).append(Layout.LINE_SEP).append(FILL_FIELD).append(Layout.LINE_SEP).append(Layout.LINE_SEP);
        uriBuf.append(resGUI.getString("AsynchronousLogEventHandler.expected")).append(Layout.LINE_SEP).append(FILL_FIELD).append(Layout.LINE_SEP).append(Layout.LINE_SEP);
        uriBuf.append(resGUI.getString("AsynchronousLogEventHandler.attach")).append(Layout.LINE_SEP).append(Layout.LINE_SEP);

        // get Details about Error / Warning / etc.
        uriBuf.append("EventMessage:").append(Layout.LINE_SEP).append(event.getRenderedMessage()).append(Layout.LINE_SEP).append(Layout.LINE_SEP);
        uriBuf.append("ExceptionSummary:").append(Layout.LINE_SEP).append(getExceptionSummary(event)).append(Layout.LINE_SEP)
              .append(Layout.LINE_SEP);
        uriBuf.append("FullExceptionTrace:").append(Layout.LINE_SEP);

        return uriBuf.toString();
    }

    /**
     * "\r\n" is encoded before lone "\r" is removed, so each Windows line break becomes exactly
     * one %0A. Percent signs, ampersands, hashes, angle brackets, spaces, tabs and line breaks are
     * escaped; other characters pass through as they are. A null input throws.
     */
    private static String uriClean(String _uri) {
        return _uri.replaceAll("%", "%25").replaceAll("&", "%26").replaceAll("#", "%23").replaceAll("<", "%3C").replaceAll(">", "%3E")
                   .replaceAll(" ", "%20").replaceAll("\r\n", "%0A").replaceAll("\r", "").replaceAll("\n", "%0A").replaceAll("\t",
                                                                                                                               "%20");
    }

    /**
     * For the top throwable and its deepest cause, this lists the class, the message cut to 100
     * characters, and the first two stack frames from de.evrirel.eedb classes. It is empty when the
     * event has no throwable.
     */
    private static String getExceptionSummary(LoggingEvent _event) {
        StringBuffer ret = new StringBuffer("");
        if (_event.getThrowableInformation() != null && _event.getThrowableInformation().getThrowable() != null) {
            Throwable th = _event.getThrowableInformation().getThrowable();
            ret.append(th.getClass()).append(Layout.LINE_SEP);
            // A message of 100 characters or more is cut to exactly 100 and followed by a line
            // separator; a shorter message gets no separator, and a null message appends the text
            // null.
            ret.append((th.getMessage() != null && th.getMessage().length() >= 100) ? th.getMessage().substring(0, 100)
                                                                                      + Layout.LINE_SEP : th.getMessage());
            int count = 0;
            // Frames are scanned in order and the loop stops after two matches, so frames [java.x,
            // de.evrirel.eedb.A, de.evrirel.eedb.B, de.evrirel.eedb.C] yield A and B.
            for (int i = 0; i < th.getStackTrace().length && count < 2; i++) {
                if (th.getStackTrace()[i].getClassName().startsWith("de.evrirel.eedb")) {
                    count++;
                    ret.append(th.getStackTrace()[i]).append(Layout.LINE_SEP);
                }
            }

            // Walks to the innermost cause; a throwable without a cause is listed a second time
            // below.
            while (th.getCause() != null)
                th = th.getCause();

            ret.append(th.getClass()).append(Layout.LINE_SEP);
            ret.append((th.getMessage() != null && th.getMessage().length() >= 100) ? th.getMessage().substring(0, 100)
                                                                                      + Layout.LINE_SEP : th.getMessage());
            count = 0;
            for (int i = 0; i < th.getStackTrace().length && count < 2; i++) {
                if (th.getStackTrace()[i].getClassName().startsWith("de.evrirel.eedb")) {
                    count++;
                    ret.append(th.getStackTrace()[i]).append(Layout.LINE_SEP);
                }
            }
        }

        return ret.toString();
    }

    /**
     * Joins the event's throwable string lines, each followed by a line separator; returns an
     * empty string when the event has no throwable.
     */
    private static String getDetailsMessage(LoggingEvent event) {
        String[] s = event.getThrowableStrRep();
        StringBuffer sbuf = new StringBuffer();
        if (s != null) {
            for (String element : s) {
                sbuf.append(element);
                sbuf.append(Layout.LINE_SEP);
            }
        }
        return sbuf.toString();
    }
}
