/*
 * Launcher for the interactive MOST editor. main sets the editor mode and locale and runs boot on
 * a worker thread. postLoad opens the file named by the first argument, if there is one.
 * initDragDropAction lets a component accept one dropped .medb or .xml file and either open it
 * directly or let the user choose between open, import and cancel.
 */
package de.evrirel.eedb.network;

import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.MainFrame;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.tellevo.swing.EEDBThreadGroup;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Provides the entry point for the MOST Editor application.
 */
public final class MostEditor
extends Network
{
    /*=============================================================================*
     * main(String[])
     *=============================================================================*/
    /**
     * Start the MOST Editor.
     */
    public static void main(final String[] pArguments)
    {
        // Stored in the inherited arguments field; a null array becomes empty so that later length
        // checks are safe.
        arguments = (pArguments == null) ? new String[0] : pArguments;

        ApplicationContext.setApplicationMode(ApplicationContext.Mode.MOST_EDITOR, "MostEditor");

        // A German default locale is kept, and every other language falls back to English.
        if (!Locale.getDefault().getLanguage().equals("de"))
        {
            Locale.setDefault(Locale.ENGLISH);
        }

        Thread t = new Thread(EEDBThreadGroup.getSingleton(), new Runnable()
        {
            public void run()
            {
                new MostEditor().boot();
            }
        });
        t.start();

    }

    /**
     * Replaces the component's drop target. The drop is accepted as a copy before the file is
     * checked, so a rejected file simply does nothing.
     */
    public static void initDragDropAction(JComponent c, final boolean showDialog)
    {
        c.setDropTarget(new DropTarget()
        {
            public synchronized void drop(DropTargetDropEvent evt)
            {
                try
                {
                    evt.acceptDrop(DnDConstants.ACTION_COPY);
                    @SuppressWarnings("unchecked")
                    List<File> droppedFiles = (List<File>)evt.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
                    // Only a drop of exactly one file is handled; dropping several does nothing.
                    if (droppedFiles.size() != 1)
                        return;

                    File file = droppedFiles.get(0);
                    // The extension check is case-sensitive, so "model.XML" is ignored, and so are
                    // directories.
                    if (!file.isFile() || (!file.getName().endsWith(".medb") && !file.getName().endsWith(".xml")))
                        return;  // only .medb or .xml files are allowed

                    if (showDialog == false)
                    {
                        MainController.getInstance().cmdOpenXMLFile(file, true);
                        return;
                    }

                    // The returned index follows the options array: 0 opens, 1 imports, and 2
                    // (cancel) or -1 (dialog closed) falls through the switch and does nothing.
                    int result = JOptionPane.showOptionDialog(c,
                            GUIResources.getString("MOSTEditor.dragdrop.message"),
                            GUIResources.getString("MOSTEditor.dragdrop.title"),
                            JOptionPane.YES_NO_CANCEL_OPTION,
                            JOptionPane.QUESTION_MESSAGE,
                            null,
                            new String[] { GUIResources.getString("MOSTEditor.dragdrop.open"), GUIResources.getString("MOSTEditor.dragdrop.import"),
                                          GUIResources.getString("MOSTEditor.dragdrop.cancel") },
                            GUIResources.getString("MOSTEditor.dragdrop.cancel"));

                    switch (result)
                    {
                        case 0 : // open was selected
                        {
                            MainController.getInstance().cmdOpenXMLFile(file, true);
                            break;
                        }
                        case 1 : // import was selected
                        {
                            MainController.getInstance().cmdImportXMLFile(file);
                            break;
                        }
                    }
                }
                catch (Exception ex)
                {
                    // Transfer or open failures are only printed to the console; the user sees no
                    // message.
                    ex.printStackTrace();
                }
            }
        });
    }

    /*=============================================================================*
     * Network.postLoad(MainFrame, MainController, String[])
     *=============================================================================*/
    /**
     * If arguments are given, try to open directly this MOST file.
     */
    protected void postLoad(MainFrame mainFrame, MainController controller, String[] args)
    {
        // Only the first argument is used and the rest are ignored; the file opens with the same
        // flag as a drop opened without the dialog.
        if ((args != null) && (args.length > 0))
            controller.cmdOpenXMLFile(new File(args[0]), true);
    }
}
