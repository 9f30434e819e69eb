/*
 * Command-line launcher for MOST conversion. main sets the converter mode, forces English and runs
 * boot on a worker thread. postLoad first validates the arguments and, only if they are valid,
 * processes them through the controller. Errors from either stage are written to a timestamped
 * file and the log, and are shown in a dialog unless silent mode is set. The JVM exits after every
 * path.
 */
package de.evrirel.eedb.network;

import de.evrirel.eedb.network.ui.MainFrame;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.util.MOSTCmdLineParser;
import de.evrirel.eedb.network.ui.util.MOSTCmdLineProcessor;
import de.tellevo.swing.EEDBThreadGroup;
import de.tellevo.util.FileUtils;
import de.tellevo.util.LOG;
import de.tellevo.util.StringUtilities;

import java.awt.Dimension;
import java.awt.Insets;
import java.io.File;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Provides the entry point for the MOST Converter application.
 */
public class MostConverter extends Network
{
    /**
     * Loaded when the class initialises; a missing GUI bundle makes class loading fail.
     */
    private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");
    private static final String KEY_CMD_LINE_INVALID = "Message.Label.MOST_CMD_LINE_INVALID";
    private static final String KEY_PROC_ERROR = "Message.Label.MOST_CMD_LINE_PROCESSING_ERROR";

    /**
     * Start the MOST Converter.
     */
    public static void main(final String[] pArguments) 
    {
        // Stored in the inherited arguments field so that handleCmdLineError can read it later
        // without passing it along.
        arguments = (pArguments == null) ? new String[0] : pArguments;
        ApplicationContext.setApplicationMode(ApplicationContext.Mode.MOST_CONVERTER, "MostConverter");
        
        // English is forced whatever the system locale; MostEditor keeps German.
        Locale.setDefault(Locale.ENGLISH);
        
        // boot runs on a thread in the shared EEDB thread group, so main returns at once.
        Thread t = new Thread(EEDBThreadGroup.getSingleton(), new Runnable() {
            public void run()
            {
                new MostConverter().boot();
            }
        });
        t.start();
    }

    /**
     * @see de.evrirel.eedb.network.Network#postLoad(de.evrirel.eedb.network.ui.MainFrame, de.evrirel.eedb.network.ui.controller.MainController, java.lang.String[])
     */
    @Override
    protected void postLoad(MainFrame mainFrame, MainController controller, String[] arguments)
    {
        try
        {
            // Processing runs only when validation returns null or empty text; each stage reports
            // under its own message key.
            String errors = MOSTCmdLineParser.checkCmdLineArgs(arguments);
            if (StringUtilities.notEmpty(errors))
            {
                handleCmdLineError(KEY_CMD_LINE_INVALID, errors);
            }
            else
            {
                errors = MOSTCmdLineProcessor.process(controller, arguments);
                if (StringUtilities.notEmpty(errors))
                    handleCmdLineError(KEY_PROC_ERROR, errors);
            }
        }
        catch (Exception e)
        {
            // An unexpected exception is reported under the processing key with its localized
            // message.
            e.printStackTrace();
            handleCmdLineError(KEY_PROC_ERROR, e.getLocalizedMessage());
        }
        finally
        {
            LOG.logger().info("Exiting from " + this.getClass());
            // Runs after success, reported errors and exceptions alike, so postLoad never returns.
            // The modal dialog blocks first, so the exit waits for the user.
            System.exit(0);
        }
    }

    /**
     * Writes the errors to a log file and, unless in silent mode, shows them in a dialog.
     */
    private void handleCmdLineError(final String msgKey, final String errors)
    {
        // The file is named "merror" plus a 14-digit yyyyMMddHHmmss timestamp and ".log". It goes
        // next to the first input file, or into the working directory when there is no input file
        // or that path has no parent.
        List<String> inFiles = MOSTCmdLineParser.getInputFiles(arguments);
        
        // create name for output error file
        String name = "merror" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".log";

        // if possible, save to the directory of the input file
        File defaultDir = inFiles.isEmpty() ? null : new File(inFiles.iterator().next()).getParentFile();
        File file = (defaultDir != null) ? new File(defaultDir.toString(), name) : new File(name);

        List<String> content = new ArrayList<String>();
        content.add("MOST-Editor Version " + MOSTEditorGlobals.VERSION);
        content.add("Command line parameters: " + StringUtilities.concatenate(arguments, " ", false));
        content.add("");
        content.add("Error: " + errors);
        
        // save the error message to a file
        FileUtils.writeFile(file.toString(), content);
        
        // write the error message also to the log file; may be useful for analyzing the reason of crashes
        LOG.logger().info(errors);
        
        // Silent mode suppresses only the dialog; the error file and log entry are still written.
        if (!MOSTCmdLineParser.isInSilentMode(arguments))
            showErrorDialog(msgKey, errors);
    }

    /**
     * Shows the formatted error message in a scrollable dialog.
     */
    private void showErrorDialog(final String key, final String error)
    {
        // The bundle text is a MessageFormat pattern, so the error text fills argument 0, and
        // single quotes in the pattern follow MessageFormat's quoting rules.
        String s = MessageFormat.format(resGUI.getString(key), error);
        JTextArea textArea = new JTextArea(s);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setMargin(new Insets(5, 5, 5, 5));
        JScrollPane scrollPane = new JScrollPane(textArea);
        // The fixed 600x400 size with word wrap makes long error lists scroll instead of widening
        // the dialog.
        scrollPane.setPreferredSize(new Dimension(600, 400));

        JOptionPane.showMessageDialog(null, scrollPane,
                resGUI.getString("EEDBOptionPane.warning.title"),
                JOptionPane.ERROR_MESSAGE);
    }
}
