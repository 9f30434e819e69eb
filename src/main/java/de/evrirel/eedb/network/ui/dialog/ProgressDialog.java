package de.evrirel.eedb.network.ui.dialog;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.layout.Resizer;
import com.jgoodies.swing.AbstractDialog;
import com.jgoodies.swing.panels.HeaderPanel;
import com.jgoodies.swing.util.UIFactory;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.ui.controller.MainController;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * @deprecated safely use NewProgressDialog 
 * Displays a progress dialog. Has no functionality except display.
 * 
 */
@Deprecated
public class ProgressDialog extends AbstractDialog 
{      
   /**
    * Bundle with the text for the wait label, loaded once per class.
    */
   private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");
    
    private static final String ICON = "dialog.progress.icon";

    /**
     * The title for the dialog header.
     */
    private String headerTitle;

    /**
     * The description for the dialog header.
     */
    private String description;
    
    /**
     * When true, a centered cancel button is added below the main panel.
     */
    private boolean cancelButton;
    
    /**
     * Constructs a ProgressDialog.
     * 
     * @param pOwner        owner of the ProgressDialog
     * @param pHeaderTitle  the title
     * @param pDescription  the description
     * @param pCancelButton whether a cancel button is shown
     * 
     */
    public ProgressDialog(Frame pOwner, String pHeaderTitle, String pDescription, boolean pCancelButton) 
    {
        // Without an owner, the main frame is used so the dialog is still centered on the
        // application.
        super((pOwner == null) ? MainController.getDefaultParentStaticFrame() : pOwner);
        this.headerTitle = pHeaderTitle;
        this.description = pDescription;
        this.cancelButton = pCancelButton;
    }
    
    @Override
    protected JComponent buildHeader()
    {
        return new HeaderPanel(this.headerTitle, this.description, ResourceUtils.getIcon(ICON));
    }
    
    @Override
    public JComponent buildContent()
    {
        JPanel content = new JPanel(new BorderLayout());
        content.setName("content");
        content.add(this.buildMainPanel(), BorderLayout.CENTER);

        if(cancelButton)
        {
            content.add(ButtonBarFactory.buildCenteredBar(this.createCancelButton()), BorderLayout.SOUTH);
        }

        return content;
    }

    /**
     * @return    a panel with the main content of this dialog
     * 
     */
    private JComponent buildMainPanel()
    {
        // The dialog only shows a fixed wait message; progress itself is not displayed.
        JLabel waitLabel = UIFactory.createBoldLabel(resGUI.getString("ProgressDialog.Label.PleaseWait"));
        JPanel mainPanel = new JPanel();
        mainPanel.setName("mainPanel");
        mainPanel.setLayout(new GridBagLayout());
        
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.CENTER;

        mainPanel.add(waitLabel, gridBagConstraints);
        
        return mainPanel;
    }
    
    @Override
    protected void resizeHook(JComponent component) 
    {
        // The content is resized with the default proportions of the JGoodies resizer.
        Resizer.DEFAULT.resize(component);
    }
    
    @Override
    protected HeaderPanel getHeaderPanel() 
    {
        return (HeaderPanel) super.getHeaderPanel();
    }
}
