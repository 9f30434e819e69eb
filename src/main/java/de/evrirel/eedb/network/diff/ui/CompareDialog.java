/*
 * Shows the result of comparing two objects in a dialog. The constructor hands both change trees
 * to a lazily created CompareElementsUI panel and labels the two compared objects. It can also
 * hide the checkbox that switches between the two trees. The content is that panel above a
 * right-aligned bar with an Export button and a close button. Export asks for a target file,
 * stores the chosen directory, and writes whichever change tree the panel currently shows to an
 * XML file.
 */
package de.evrirel.eedb.network.diff.ui;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.layout.Resizer;
import com.jgoodies.swing.AbstractDialog;
import com.jgoodies.swing.panels.HeaderPanel;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.diff.ChangeNode;
import de.evrirel.eedb.network.diff.DiffResources;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.EEDBProperties;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.filesystem.DiffFilter;
import de.evrirel.eedb.network.ui.filesystem.SecureFileChooser;
import de.tellevo.util.FileUtils;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class CompareDialog extends AbstractDialog {
    // The main panel with the compared elements.
    private CompareElementsUI mainPanel          = null;

    /**
     * Resource keys, not texts; buildHeader resolves them through ResourceUtils.
     */
    private static final String ICON             = "dialog.compare.icon";

    private static final String DIALOG_TITLE     = "dialog.compare.title";

    private static final String DESCRIPTION      = "dialog.compare.description";

    /**
     * Supplies the user and configuration used to look up and store the export directory.
     */
    private final Factory fct;

    // Constructors *********************************************************
    /**
     * Creates a dialog with the specified owning frame and the
     * changes that should be displayed.
     * 
     * @param owner
     *            the Frame to which the dialog hierarchically belongs
     */
    public CompareDialog(final Frame owner,
            final ChangeNode internalView,
            final ChangeNode externalView,
            final boolean showInternalExternalCheckbox,
            final Factory fct) {
        super(owner);
        this.fct = fct;
        // setModel takes the external view first, so the parameters are swapped here on purpose
        // and the tree starts on the external view.
        this.getMainPanel().setModel(externalView, internalView);
        // Wrapping in html tags makes the JLabel render the HTML name. Both labels read the
        // external view's pair of differentiables.
        this.getMainPanel().getComparedObject1Label().setText("<html>" + DiffResources.getHtmlDiffName(externalView.getDifferentiable1()) + "</html>");
        this.getMainPanel().getComparedObject2Label().setText("<html>" + DiffResources.getHtmlDiffName(externalView.getDifferentiable2()) + "</html>");
        // Once hidden, nothing else can switch the model, so the panel stays on the external view.
        if(!showInternalExternalCheckbox) {
            this.getMainPanel().getJCheckBoxInternalSicht().setVisible(false);
        }
    }

    // Overriding Abstract Behavior **********************************************
    /**
     * Builds and answers the dialog's header.
     * 
     * @return the dialog's header
     */
    @Override
    protected JComponent buildHeader() {
        return new HeaderPanel(ResourceUtils.getString(DIALOG_TITLE), ResourceUtils.getString(DESCRIPTION),
                ResourceUtils.getIcon(ICON));
    }

    /**
     * Builds and answers the dialog's content panel.
     * 
     * @return the dialog's content panel
     */
    @Override
    public JComponent buildContent() {
        final JPanel content = new JPanel(new BorderLayout());
        content.add(buildMainPanel(), BorderLayout.CENTER);
        // The button bar sits below the panel and does not grow vertically in BorderLayout.SOUTH.
        content.add(buildButtonBarWithExportClose(), BorderLayout.SOUTH);
        return content;
    }    

    /**
     * Builds and answers the center panel showing the compared elements.
     * 
     * @return the dialog's center panel
     */
    private JComponent buildMainPanel() {
        return (this.getMainPanel());
    }

    protected JComponent buildButtonBarWithExportClose()
    {
        JPanel bar = ButtonBarFactory.buildRightAlignedBar(new JButton[] {createExportButton(),
        createCloseButton(true)});
        bar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
        return bar;
    }

    protected JButton createExportButton() {
        JButton button = new JButton("Export...");
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Swing delivers action events on the event dispatch thread, so the save dialog
                // and the file writing both block the UI until they finish.
                exportDiffWithDialog();
            }
        });
        return button;
    }

    protected void exportDiffWithDialog() {
        SecureFileChooser fileDialog = new SecureFileChooser();
        fileDialog.setFileFilter(new DiffFilter());
        // Starts in the directory last stored for diff exports of this user and configuration.
        fileDialog.setCurrentDirectory(new File(EEDBProperties.getDirectory(ExportRunResult.FILE_TYPE.DIFF,
                this.getFactory().getUser(), this.getFactory().getConfiguration())));
        final int result = fileDialog.showSaveDialog(this);
        // Cancelling or an error ends the export before anything is written or stored.
        if (result != JFileChooser.APPROVE_OPTION) {
            return;
        }
        final File currentDirectory = fileDialog.getCurrentDirectory();
        // The directory is stored before the file checks, so it is remembered even if the replace
        // prompt is declined afterwards.
        EEDBProperties.setDirectory(ExportRunResult.FILE_TYPE.DIFF, currentDirectory.getPath(),
                getFactory().getConfiguration(), getFactory());
        File diffFile = fileDialog.getSelectedFile();
        // A null result from the extension completion ends the export without writing.
        diffFile = FileUtils.completeExtension(diffFile, "xml");
        if (diffFile == null) {
            return;
        }
        if (diffFile.exists()) {
            // Any answer other than YES, including closing the prompt, keeps the existing file.
            if (EEDBOptionPane.showConfirmReplaceFileDialog(this, diffFile.getName()) != JOptionPane.YES_OPTION) {
                return;
            }
        }
        // The constructor has already created mainPanel through getMainPanel, so the field is set
        // here. getChangeNode returns the internal tree when the checkbox is selected, otherwise
        // the external tree.
        CompareHelper.saveDiffToFile(mainPanel.getChangeNode(), diffFile);
    }

    @Override
    protected void resizeHook(JComponent component) {
        Resizer.DEFAULT.resize(component);
    }
    
    // ---------------------------------------------------------------

    private CompareElementsUI getMainPanel() {
        // Lazy creation lets the constructor and the build methods share one panel instance
        // whichever runs first.
        if(mainPanel == null) {
            mainPanel= new CompareElementsUI();
        }
        
        return(mainPanel);
    }

    public ChangeNode getChangedNode() {
        // Returns the same tree the Export button would write.
        return this.getMainPanel().getChangeNode();
    }
    
    public Factory getFactory() {
        return fct;
        
    }
}
