/*
 * Builds and shows the tool's main window: it sets the native look and feel, creates a centred
 * 300x300 frame holding a DBToolInputPanel, and attaches an exit listener and the application
 * icon. The frame is handed to the panel so the login step can resize it and use it as a dialog
 * parent.
 */
package de.evrirel.eedb.dbtool;

import com.swtdesigner.SwingResourceManager;

import de.evrirel.eedb.network.ui.s3.ExportTableModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * Diese Klasse startet das swing 
 * 
 *
 */

public class DBToolJFrameUI {
    
    private final JFrame f;
    private static final String APPLICATION_ICON_ID   = "/Icons/BusNet-Icon.gif";  
  
    public DBToolJFrameUI(boolean debug) {
        f = new JFrame("Datenbanktool");
        initializeFrame(debug);
    }
    
    private void initializeFrame(boolean debug) {
        // Set before any component is created so the components pick up this look and feel.
        WindowUtilities.setNativeLookAndFeel();
        f.setSize(300, 300);
        f.setLocationRelativeTo(null);
        Container content = f.getContentPane();
        content.setBackground(Color.lightGray);
       
        DBToolInputPanel inputPanel = new DBToolInputPanel(debug);
        inputPanel.setFrame(f);        
        
        inputPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        content.add(inputPanel);
        f.addWindowListener(new ExitListener());
        configureWindowIcon(f);
        f.setVisible(true);
    }

    protected void configureWindowIcon(JFrame f)
    {
        ImageIcon logo = SwingResourceManager.getIcon(ExportTableModel.class, APPLICATION_ICON_ID);
        // If no icon is returned, the frame keeps its default icon.
        if (logo != null)
        {
            f.setIconImage(logo.getImage());
        }
    }
}
