/*
 * A JGoodies dialog that offers three on/off options, each held in a boolean field that starts
 * true and is read back through the is-getters. AbstractDialog calls buildHeader and buildContent,
 * which build the header panel and the content panel on first use. The content panel stacks the
 * option panel above an OK/Cancel button bar. Each checkbox copies its selected state into its
 * field from an action listener, so the fields follow user clicks while the dialog is open.
 */
package de.evrirel.eedb.network.ui.dialog.element;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.swing.AbstractDialog;
import com.jgoodies.swing.panels.HeaderPanel;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.GUIResources;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Defines a dialog for FIBEX compatibility issues
 *
 */
public class FIBEXCompatibilityDialog extends AbstractDialog {
    /**
     * The three checkboxes are created lazily by their getters and start selected, matching the
     * true defaults of the fields below.
     */
    private JCheckBox addRecordNamesCheckBox;
    private JCheckBox addArrayDescriptionsCheckBox;
    private JCheckBox moveStreamDescriptionsCheckBox;
    /**
     * Supplies only the checkbox texts; the header title, description and icon are looked up
     * through ResourceUtils with the keys below.
     */
    private static ResourceBundle resGUI =
            GUIResources.getBundle();
    /**
     * These are resource keys passed to ResourceUtils.getString and getIcon, not display text.
     */
    private static final String ICON = "dialog.fibexCompatibility.icon";
    private static final String DIALOG_TITLE = "dialog.fibexCompatibility.title";
    private static final String DESCRIPTION = "dialog.fibexCompatibility.description";
    private JPanel buttonPanel;
    private JPanel contentPanel;


    /**
     * Defaults to true so that an untouched dialog reports all three options as enabled, in step
     * with the checkboxes, which are also created selected.
     */
    private boolean moveStreamCaseDescriptions = true;
    private boolean addArrayNamesAndDescriptions = true;
    private boolean addRecordNamesAndDescriptions = true;

    private JPanel panel;
    private HeaderPanel headerPanel;

    private Factory factory;

    /**
     * Contructor
     * @param pOwner
     * @param pFactory
     */
    public FIBEXCompatibilityDialog(Frame pOwner, Factory pFactory) {
        super(pOwner);
        setFrameOwner(pOwner);
        setFactory(pFactory);
        setName("FIBEXCompatibilityDialog");
    }

    /**
     * Returns the same lazily built header instance on every call, so repeated builds don't create
     * a second header.
     */
    @Override
    protected JComponent buildHeader() {
        return getHeaderPanel();
    }


    /**
     * Delegates to getContentPanel, which assembles the option panel and the button bar once and
     * then reuses them.
     */
    @Override
    protected JComponent buildContent() {
        return getContentPanel();
    }

    /**
     * @return the header panel
     */
    @Override
    protected HeaderPanel getHeaderPanel() {
        // Built only on the first call; the title, description and icon are resolved once and
        // kept.
        if (headerPanel == null) {
            headerPanel = new HeaderPanel();
            headerPanel.setTitle(ResourceUtils.getString(DIALOG_TITLE));
            headerPanel.setDescription(ResourceUtils.getString(DESCRIPTION));
            headerPanel.setIcon(ResourceUtils.getIcon(ICON));
            headerPanel.setName("headerPanel");
        } // if
        return headerPanel;
    }

    /**
     * @return the upper panel
     */
    protected JPanel getPanel() {
        if (panel == null) {
            panel = new JPanel();
            // One column that takes all extra width, and five rows in which rows 2 and 4 are
            // related gaps, so the checkboxes sit in rows 1, 3 and 5.
            FormLayout layout =
                new FormLayout(
                        new ColumnSpec[] { ColumnSpec.decode("default:grow(1.0)") },
                        new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
                                FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
                                FormFactory.DEFAULT_ROWSPEC });
            panel.setLayout(layout);
            panel.setBorder(Borders.DIALOG_BORDER);
            CellConstraints cc = new CellConstraints();
            panel.add(getMoveStreamDescriptionsCheckBox(), cc.xy(1, 1));
            panel.add(getAddArrayDescriptionsCheckBox(), cc.xy(1, 3));
            // Only this checkbox gets explicit left horizontal alignment; the other two use the
            // default cell alignment.
            panel.add(getAddRecordNamesCheckBox(), cc.xy(1, 5, CellConstraints.LEFT, CellConstraints.DEFAULT));
            panel.setName("panel");
        } // if
        return panel;
    }


    /** Returns the content panel with the upper panel and the bottom panel. */
    protected JPanel getContentPanel() {
        if (contentPanel == null) {
            contentPanel = new JPanel();
            contentPanel.setLayout(new BorderLayout());
            // Added without a constraint, so BorderLayout places it in CENTER, where it takes the
            // space above the button bar.
            contentPanel.add(getPanel());
            contentPanel.add(getButtonPanel(), BorderLayout.SOUTH);
            contentPanel.setName("contentPanel");
        } // if
        return contentPanel;
    }

    /** Returns the button panel with fitting buttons for the dialog. */
    protected JPanel getButtonPanel() {
        if (buttonPanel == null) {
            // AbstractDialog supplies this bar with OK and Cancel buttons; it is created once and
            // cached.
            buttonPanel = buildButtonBarWithOKCancel();
            buttonPanel.setName("buttonPanel");
        } // if
        return buttonPanel;
    }

    public Factory getFactory() {
        return factory;
    }

    /**
     * Sets the factory
     * @param pFactory
     */
    public void setFactory(Factory pFactory) {
        this.factory = pFactory;
    }



    /**
     * Does nothing.
     * @param pFrameOwner
     */
    private void setFrameOwner(Frame pFrameOwner) {
    }

    /**
     * This method initializes moveStreamDescriptionsCheckBox
     *
     * @return javax.swing.JCheckBox
     */
    protected JCheckBox getMoveStreamDescriptionsCheckBox() {
        if (moveStreamDescriptionsCheckBox == null) {
            moveStreamDescriptionsCheckBox = new JCheckBox();
            // Fires only on user clicks or doClick. The setSelected(true) below raises no
            // ActionEvent, so the field keeps its initializer value of true, which already
            // matches.
            moveStreamDescriptionsCheckBox.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Reads the box state at click time, so the field always holds the state after
                    // the toggle.
                    setMoveStreamCaseDescriptions(moveStreamDescriptionsCheckBox.isSelected());
                }
            });
            moveStreamDescriptionsCheckBox.setSelected(true);
            moveStreamDescriptionsCheckBox.setName("moveStreamDescriptionsCheckBox");
            moveStreamDescriptionsCheckBox
                    .setText(resGUI.getString("FIBEXCompatibilityDialog.CheckBox.MoveStreamDescriptions")); //$NON-NLS-1$
        }
        return moveStreamDescriptionsCheckBox;
    }

    /**
     * This method initializes addArrayDescriptionsCheckBox
     *
     * @return javax.swing.JCheckBox
     */
    protected JCheckBox getAddArrayDescriptionsCheckBox() {
        if (addArrayDescriptionsCheckBox == null) {
            addArrayDescriptionsCheckBox = new JCheckBox();
            addArrayDescriptionsCheckBox.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    setAddArrayNamesAndDescriptions(addArrayDescriptionsCheckBox.isSelected());
                }
            });
            addArrayDescriptionsCheckBox.setSelected(true);
            addArrayDescriptionsCheckBox.setName("addArrayNamesAndDescriptionsCheckBox");
            addArrayDescriptionsCheckBox
                    .setText(resGUI.getString("FIBEXCompatibilityDialog.CheckBox.AddArrayNamesAndDescriptions")); //$NON-NLS-1$
            // This replaces the name set a few lines above, so any lookup by component name has to
            // use this one.
            addArrayDescriptionsCheckBox.setName("addArrayDescriptionsCheckBox");
        }
        return addArrayDescriptionsCheckBox;
    }

    /**
     * This method initializes addRecordNamesCheckBox
     *
     * @return javax.swing.JCheckBox
     */
    protected JCheckBox getAddRecordNamesCheckBox() {
        if (addRecordNamesCheckBox == null) {
            addRecordNamesCheckBox = new JCheckBox();
            addRecordNamesCheckBox.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    setAddRecordNamesAndDescriptions(addRecordNamesCheckBox.isSelected());
                }
            });
            addRecordNamesCheckBox.setSelected(true);
            addRecordNamesCheckBox.setName("addRecordNamesAndDescriptionsCheckBox");
            addRecordNamesCheckBox
                    .setText(resGUI.getString("FIBEXCompatibilityDialog.CheckBox.AddRecordNamesAndDescriptions")); //$NON-NLS-1$
            // As with the array checkbox, this later setName decides the name the component keeps.
            addRecordNamesCheckBox.setName("addRecordNamesCheckBox");
        }
        return addRecordNamesCheckBox;
    }

    /**
     * @return the moveStreamCaseDescriptions
     */
    public boolean isMoveStreamCaseDescriptions() {
        // True until the user clears the checkbox or the setter is called.
        return moveStreamCaseDescriptions;
    }

    /**
     * @param pMoveStreamCaseDescriptions the moveStreamCaseDescriptions to set
     */
    public void setMoveStreamCaseDescriptions(boolean pMoveStreamCaseDescriptions) {
        // Changes only the field; the checkbox keeps its current state, so the two can differ
        // until the user clicks the box again.
        this.moveStreamCaseDescriptions = pMoveStreamCaseDescriptions;
    }

    /**
     * @return the addArrayNamesAndDescriptions
     */
    public boolean isAddArrayNamesAndDescriptions() {
        return addArrayNamesAndDescriptions;
    }

    /**
     * @param pAddArrayNamesAndDescriptions the addArrayNamesAndDescriptions to set
     */
    public void setAddArrayNamesAndDescriptions(boolean pAddArrayNamesAndDescriptions) {
        // Like the other setters, it does not touch the checkbox; the next user click overwrites
        // this value with the box state.
        this.addArrayNamesAndDescriptions = pAddArrayNamesAndDescriptions;
    }

    /**
     * @return the addRecordNamesAndDescriptions
     */
    public boolean isAddRecordNamesAndDescriptions() {
        return addRecordNamesAndDescriptions;
    }

    /**
     * @param pAddRecordNamesAndDescriptions the addRecordNamesAndDescriptions to set
     */
    public void setAddRecordNamesAndDescriptions(boolean pAddRecordNamesAndDescriptions) {
        // Written by the record checkbox listener on each click; a direct call here is overwritten
        // by the next click.
        this.addRecordNamesAndDescriptions = pAddRecordNamesAndDescriptions;
    }



}
