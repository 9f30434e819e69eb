/*
 * Edits the access rights of one User: a combo box chooses internal or external, checkboxes toggle
 * single permissions, and a column of UserRolePanels for the CAN, LIN, FlexRay, Ethernet, MOST,
 * Review, SBT and Services roles sits below them, with a UserRightsTable in a scroll pane filling
 * the remaining height. initialize builds and lays out the whole form once from the constructor,
 * and each control is created lazily by its getter. setUser, also reached through setModel, copies
 * the user's state into the controls and hands the same user to every role panel and to the table.
 * After that, the item listeners write each checkbox or combo change straight into that User
 * object. The MOST right, whether reported through fireRoleChanged or re-read in
 * initRadiosButtons, decides whether the XML import box can be used, and an external user loses
 * the MOST and review controls. A user must be set before any control changes, because every
 * listener dereferences it.
 */
package de.evrirel.eedb.network.ui.global.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.global.panels.subpanels.UserRightsTable;
import de.evrirel.eedb.network.ui.global.panels.subpanels.UserRolePanel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

/**
 * Captioned form panel whose listeners write each edit directly into the User held in the user
 * field; this class keeps no copy of the user's state, so it has no separate save or cancel step.
 */
public class UserUIDetails extends CaptionPanel
{
    /**
     * One panel per role, each built lazily by its getter with its ROLE constant and a reference
     * to this panel.
     */
    private UserRolePanel canPanel;
    private UserRolePanel linPanel;
    private UserRolePanel flexRayPanel;
    private UserRolePanel ethernetPanel;
    private UserRolePanel mostPanel;
    private UserRolePanel bapPanel;
    private UserRolePanel reviewPanel;
    private UserRolePanel sbtPanel;
    private UserRolePanel servicePanel;

    
    /**
     * Shows the two userStates entries; changing its selection sets the user's internal flag
     * through its listener.
     */
    private JComboBox comboBoxIntExt;
    
    private JLabel internexternLabel;
    private JCheckBox constCoordinatorCheckBox;
    /**
     * XML import permission; its enabled state follows the user's MOST right and whether the user
     * is internal.
     */
    private JCheckBox mostImporterCheckBox = null;
    private JComponent rightSeparator;
    private JScrollPane scrollPane;
    /**
     * The user being edited; null until setUser or setModel runs, and no listener checks it for
     * null.
     */
    private User user = null;
    
    private JCheckBox userManagerCheckBox;
    
    /**
     * Shared by the scroll pane and by the refresh calls made after a role change or an
     * intern/extern change.
     */
    private UserRightsTable userRightsTable;
    
	/**
	 * Index 0 is the internal label and index 1 the external one; setUser selects by these indices
	 * and the combo listener compares against the same bundle key as index 0, so the order must
	 * stay as is.
	 */
	private final String[] userStates = { GUIResources.getBundle().getString("User.Label.Intern"),  //$NON-NLS-1$
			                              GUIResources.getBundle().getString("User.Label.Extern") }; //$NON-NLS-1$

    private JCheckBox baselineCheckBox;
    private JCheckBox referenceExportCheckBox;
    private JCheckBox reviewImporterCheckBox;
    private JCheckBox functionCheckBox;
    
    /**
     * The whole form is built here, before any user exists; setUser or setModel must follow before
     * the controls are used.
     */
    public UserUIDetails()
    {
        super();
        initialize();
    }
    
    /**
     * This method initializes this
     * 
     * @return void
     */
    private void initialize()
    {
        this.setCaption(GUIResources.getBundle().getString("User.TabPane.Roles")); //$NON-NLS-1$
        this.setBorder(Borders.DIALOG_BORDER);
        
        // The value DETAILS is passed as it stands to the base class.
        this.setPanelClassification(DETAILS);
        
        // Layout für dieses Panel setzen
        //
        FormLayout layout = new FormLayout
        (
            new ColumnSpec[] // columns
            {
                ColumnSpec.decode("right:pref"), //            1                       //$NON-NLS-1$
                FormFactory.RELATED_GAP_COLSPEC,//             2
                ColumnSpec.decode("pref:grow(1.0)"),//        3                        //$NON-NLS-1$
                ColumnSpec.decode("30px"),                                            //$NON-NLS-1$
                ColumnSpec.decode("right:pref"),//             5                      //$NON-NLS-1$
                FormFactory.RELATED_GAP_COLSPEC,//             6
                ColumnSpec.decode("pref:grow(1.0)")//         7                         //$NON-NLS-1$
            },
            new RowSpec[] // rows
            {
                FormFactory.DEFAULT_ROWSPEC, //                   1
                FormFactory.RELATED_GAP_ROWSPEC,//                2
                FormFactory.DEFAULT_ROWSPEC, //                   3
                FormFactory.RELATED_GAP_ROWSPEC,//                4
                FormFactory.DEFAULT_ROWSPEC, //                   5
                FormFactory.RELATED_GAP_ROWSPEC,//                6
                FormFactory.DEFAULT_ROWSPEC, //                   7
                FormFactory.RELATED_GAP_ROWSPEC,//                8
                FormFactory.DEFAULT_ROWSPEC, //                   9
                RowSpec.decode("5px"),                            //10
                FormFactory.PREF_ROWSPEC,//                      11                   //$NON-NLS-1$
                FormFactory.MIN_ROWSPEC, //                      12                           
                FormFactory.DEFAULT_ROWSPEC, //                  13
                FormFactory.MIN_ROWSPEC,//                       14
                FormFactory.DEFAULT_ROWSPEC, //                  15
                FormFactory.MIN_ROWSPEC,//                       16
                FormFactory.DEFAULT_ROWSPEC, //                  17
                FormFactory.MIN_ROWSPEC,//                       18
                FormFactory.DEFAULT_ROWSPEC, //                  19
                FormFactory.MIN_ROWSPEC, //                      20
                FormFactory.DEFAULT_ROWSPEC, //                  21
                FormFactory.MIN_ROWSPEC,//                       22
                FormFactory.DEFAULT_ROWSPEC, //                  23
                FormFactory.MIN_ROWSPEC,//                       24
                FormFactory.DEFAULT_ROWSPEC, //                  25
                FormFactory.MIN_ROWSPEC,//                       26
                FormFactory.DEFAULT_ROWSPEC, //                  27
                FormFactory.RELATED_GAP_ROWSPEC, //              28
                FormFactory.DEFAULT_ROWSPEC, //                  29
                FormFactory.RELATED_GAP_ROWSPEC, //              30
                RowSpec.decode("fill:15dlu:grow(1.0)") //        31                        //$NON-NLS-1$
            }
        );
        
        // Seven columns: label/control pairs in columns 1-3 and 5-7 with a fixed 30px column 4
        // between them, so xyw(3, row, 4) covers the left control column, the gap and the right
        // label column.
        this.setLayout(layout);
        
        CellConstraints cc = new CellConstraints();
        
        // row steps by 2 so each component lands on a content row and skips the gap row between.
        int row = 1;
        
        // Row 1
        this.add(getInternexternLabel(), cc);
        // The label added just before used cc while it was still at its default cell, column 1 row
        // 1; xy sets the cell on cc and returns cc itself, so the label has to be added before
        // this call.
        this.add(getComboBoxIntExt(), cc.xy(3, row));
        
        // the other checkboxes right side col ....
        //
        this.add(getImporterCheckBox(), cc.xy(7, row));
        // Row 1 also holds the XML import box in column 7; next row is 3.
        row +=2;
        
        // Spanning four columns lets the longer checkbox text run past column 3 into the gap and
        // column 5.
        this.add(getUserManagerCheckBox(), cc.xyw(3, row, 4));
        this.add(getConstCoordinatorCheckBox(), cc.xy(7, row));
        row +=2;
        
        this.add(getReferenceExportCheckBox(), cc.xyw(3, row, 4));
        this.add(getReviewImporterCheckBox(), cc.xy(7, row));
        row +=2;
       
        this.add(getBaselineCheckBox(), cc.xyw(3, row,4));
        this.add(getFunctionCheckBox(), cc.xy(7, row));
        
        // row becomes 9, which stays empty; the separator's own row += 2 puts it on row 11, after
        // the 5px spacer row 10.
        row +=2;
        this.add(DefaultComponentFactory.getInstance().createSeparator("Rollen"), cc.xyw(1, row +=2, 7)); //$NON-NLS-1$
        // Each role panel spans all seven columns but is left-aligned and centered, so it keeps
        // its preferred width. Rows traced: CAN 13, LIN 15, FlexRay 17, Ethernet 19, MOST 21,
        // Review 23, SBT 25, Services 27; the empty MIN rows between them add no height.
        this.add(getCanPanel(), cc.xyw(1, row +=2, 7, CellConstraints.LEFT,  CellConstraints.CENTER));
        this.add(getLinPanel(), cc.xyw(1, row +=2, 7, CellConstraints.LEFT,  CellConstraints.CENTER));
        this.add(getFlexRayPanel(), cc.xyw(1, row +=2, 7, CellConstraints.LEFT,  CellConstraints.CENTER));
        this.add(getEthernetPanel(), cc.xyw(1, row +=2, 7, CellConstraints.LEFT,  CellConstraints.CENTER));
        this.add(getMostPanel(), cc.xyw(1, row +=2, 7, CellConstraints.LEFT,  CellConstraints.CENTER));
        this.add(getReviewPanel(), cc.xyw(1, row +=2, 7, CellConstraints.LEFT,  CellConstraints.CENTER));
        this.add(getSbtPanel(), cc.xyw(1, row +=2, 7, CellConstraints.LEFT,  CellConstraints.CENTER));
        this.add(getServicePanel(), cc.xyw(1, row +=2, 7, CellConstraints.LEFT,  CellConstraints.CENTER));
       
        // Separator on row 29 and table on row 31, the only growing row (fill, at least 15dlu), so
        // the scroll pane takes all spare height. Any new component here needs matching RowSpecs
        // added to the layout.
        this.add(getRightSeparator(), cc.xyw(1, row +=2, 7));
        this.add(getScrollPane(), cc.xyw(1, row +=2, 7));
    }

    /**
     * This method initializes jComboBox
     * 
     * @return javax.swing.JComboBox
     */
    protected JComboBox getComboBoxIntExt()
    {
        // The listener is attached after setModel, so the model's initial selection of index 0
        // fires no event while user is still null.
        if (comboBoxIntExt == null)
        {
            comboBoxIntExt = new JComboBox();
            comboBoxIntExt.setName("comboBoxIntExt"); //$NON-NLS-1$
            comboBoxIntExt.setModel(new DefaultComboBoxModel(this.userStates));
            comboBoxIntExt.addItemListener(new java.awt.event.ItemListener()
            {
                public void itemStateChanged(java.awt.event.ItemEvent pItemStateChanged)
                {
                    // Any selection other than the internal label counts as external. A selection
                    // change fires one event for the deselected item and one for the selected
                    // item, so this body runs twice, writing the same flag both times.
                    if (comboBoxIntExt.getSelectedItem().equals(GUIResources.getBundle().getString("User.Label.Intern"))) //$NON-NLS-1$
                    {
                        getUser().setInternalUser(true);
                        
                    } else
                    {
                        getUser().setInternalUser(false);
                    }
                    
                    // the rights depend on intern/extern, so refresh the table
                    //
                    getUserRightsTable().fireTableDataChanged();
                    
                    // Re-reads the role panels and applies the internal/external rule, so
                    // switching to external disables the MOST and review controls.
                    initRadiosButtons();
                    
                }
            });
        }
        return comboBoxIntExt;
    }
    
    /**
     * This method initializes mostImporterCheckBox
     * <br>
     * 
     * @return JCheckBox
     */
    private JCheckBox getImporterCheckBox()
    {
        if (mostImporterCheckBox == null)
        {
        	mostImporterCheckBox = new JCheckBox();
        	mostImporterCheckBox.setName("mostImporterCheckBox"); //$NON-NLS-1$
        	mostImporterCheckBox.setText("darf Funktionskataloge (XML) importieren"); //$NON-NLS-1$
            mostImporterCheckBox.addItemListener(new ItemListener()
            {
    
                public void itemStateChanged(ItemEvent e)
                {
                    
                    // Checking the box for a user without a MOST role only shows the message and
                    // leaves the user unchanged; unchecking always takes the else branch and
                    // writes false. Programmatic setSelected calls elsewhere fire this listener
                    // too when they change the state, so they also write to the user.
                    if (  getImporterCheckBox().isSelected() && 
                         ( ! getUser().hasMostRole()) )
                    {
                        // Tells the User that the import only with MOST role is allowed.
                        //
                        EEDBOptionPane.showMessageDialog(getParent(), "IMPORT_ONLY_WITH_MOST_ROLE"); //$NON-NLS-1$
                    }
                    else
                    {
                        getUser().setXmlImporterRole(getImporterCheckBox().isSelected());
                    }
                }
                
            });
        }
        return mostImporterCheckBox;
    }

    /**
     * This method initialize the importer for reviews checkbox
     * <br>
     * 
     * @return JCheckBox
     */
    private JCheckBox getReviewImporterCheckBox()
    {
        if (reviewImporterCheckBox == null)
        {
        	reviewImporterCheckBox = new JCheckBox();
        	reviewImporterCheckBox.setName("reviewImporterCheckBox"); //$NON-NLS-1$
        	reviewImporterCheckBox.setText("darf Schnittstellenreview importieren"); //$NON-NLS-1$
            reviewImporterCheckBox.addItemListener(new ItemListener()
            {
    
                public void itemStateChanged(ItemEvent e)
                {
                    // Copies the box state straight into the user, with no check against any other
                    // role.
                    getUser().setReviewImporterRole(getReviewImporterCheckBox().isSelected());
                }
                
            });
        }
        return reviewImporterCheckBox;
    }
    
    
    /**
     * This method initializes internexternLabel
     * 
     * @return javax.swing.JLabel
     */
    protected JLabel getInternexternLabel()
    {
        if (internexternLabel == null)
        {
            internexternLabel = new JLabel();
            internexternLabel.setText(GUIResources.getBundle().getString("User.Label.InternExtern")); //$NON-NLS-1$
        }
        return internexternLabel;
    }
    
    /**
     * Ein Button hat eine Status Aenderung fuer eine Role erfahren, das Model muss entsprechend bearbeitet werden
     * 
     * @param pRole
     */
    public void fireRoleChanged(UserAsRole.ROLE pRole)
    {
        // Only MOST changes the XML import box: WRITE enables it, while any other right clears the
        // user's import flag, unchecks the box and disables it. For example, lowering MOST from
        // WRITE to NONE with the box checked ends with the flag false and the box unchecked and
        // greyed out.
        if (pRole == UserAsRole.ROLE.MOST)
        {
            if (getUser().getRole(pRole) == User.Right.WRITE)
            {
                getImporterCheckBox().setEnabled(true);
            }
            else
            {
                // Clearing the flag first makes the result independent of the listener, which runs
                // on setSelected(false) only if the box was checked, and then writes false again.
                getUser().setXmlImporterRole(false);
                getImporterCheckBox().setSelected(false);
                getImporterCheckBox().setEnabled(false);
            }
            
        }
        
        // The table is refreshed for every role, not only for MOST.
        getUserRightsTable().fireTableDataChanged();
        
    }

    /**
     * This method initializes separator
     * 
     * @return javax.swing.JComponent
     */
    protected JComponent getRightSeparator()
    {
        if (rightSeparator == null)
        {
            rightSeparator = DefaultComponentFactory.getInstance().createSeparator("Berechtigungen"); //$NON-NLS-1$
            rightSeparator.setName("rightSeparator"); //$NON-NLS-1$
        }
        return rightSeparator;
    }
    
    /**
     * This method initializes scrollPane
     * 
     * @return javax.swing.JScrollPane
     */
    protected JScrollPane getScrollPane()
    {
        if (scrollPane == null)
        {
            scrollPane = new JScrollPane();
            scrollPane.setName("scrollPane"); //$NON-NLS-1$
            // The table is this scroll pane's view, so the first call here also creates the table
            // if it does not exist yet.
            scrollPane.setViewportView(getUserRightsTable());
        }
        return scrollPane;
    }
    
    /**
     * @return Returns the user.
     * @uml.property name="user"
     */
    public final User getUser()
    {
        // Returns null until a user has been set.
        return user;
    }
    
    /**
     * This method initializes userManagerCheckBox
     * 
     * @return javax.swing.JCheckBox
     */
    protected JCheckBox getUserManagerCheckBox()
    {
        if (userManagerCheckBox == null)
        {
            userManagerCheckBox = new JCheckBox();
            userManagerCheckBox.setName("userManagerCheckBox"); //$NON-NLS-1$
            // Starts checked, unlike the other permission boxes; setUser overwrites it from the
            // user.
            userManagerCheckBox.setSelected(true);
            userManagerCheckBox.setText("darf Benutzer verwalten"); //$NON-NLS-1$
            userManagerCheckBox.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    // Also runs when setUser changes the selection, and then writes back the value
                    // the user already has.
                    getUser().setUserManagerRole(getUserManagerCheckBox().isSelected());
                }
            });
        }
        return userManagerCheckBox;
    }
    
    /**
     * This method initializes baselineCheckBox
     * 
     * @return javax.swing.JCheckBox
     */
    protected JCheckBox getBaselineCheckBox()
    {
        if (baselineCheckBox == null)
        {
            baselineCheckBox = new JCheckBox();
            baselineCheckBox.setName("baselineCheckBox"); //$NON-NLS-1$
            baselineCheckBox.setSelected(false);
            baselineCheckBox.setText("darf Baselines ziehen");
            baselineCheckBox.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    getUser().setBaselineManagerRole(getBaselineCheckBox().isSelected());
                }
            });
        }
        return baselineCheckBox;
    }
    
    /**
     * This method initializes referenceExportCheckBox
     * 
     * @return javax.swing.JCheckBox
     */
    protected JCheckBox getReferenceExportCheckBox()
    {
        if (referenceExportCheckBox == null)
        {
            referenceExportCheckBox = new JCheckBox();
            referenceExportCheckBox.setName("referenceExportCheckBox"); //$NON-NLS-1$
            referenceExportCheckBox.setSelected(false);
            referenceExportCheckBox.setText("darf Referenzexporte verwalten");
            referenceExportCheckBox.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    getUser().setReferenceExportManagerRole(getReferenceExportCheckBox().isSelected());
                }
            });
        }
        return referenceExportCheckBox;
    }
    
    /**
     * This method initializes functionCheckBox
     * 
     * @return javax.swing.JCheckBox
     */
    protected JCheckBox getFunctionCheckBox()
    {
        if (functionCheckBox == null)
        {
            functionCheckBox = new JCheckBox();
            functionCheckBox.setName("functionCheckBox"); //$NON-NLS-1$
            functionCheckBox.setSelected(false);
            functionCheckBox.setText("darf Funktionen editieren/importieren");
            functionCheckBox.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    getUser().setFunctionRole(getFunctionCheckBox().isSelected());
                }
            });
        }
        return functionCheckBox;
    }
    
    
    
    /**
     * This method initializes constCoordinatorCheckBox
     * 
     * @return javax.swing.JCheckBox
     */
    protected JCheckBox getConstCoordinatorCheckBox()
    {
        if (constCoordinatorCheckBox == null)
        {
            constCoordinatorCheckBox = new JCheckBox();
            constCoordinatorCheckBox.setName("constCoordinatorCheckBox"); //$NON-NLS-1$
            constCoordinatorCheckBox.setSelected(false);
            constCoordinatorCheckBox.setText("Kennungsfolgen Koordinator");
            constCoordinatorCheckBox.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent e)
                {
                    getUser().setConstCoordinator(getConstCoordinatorCheckBox().isSelected());
                }
            });
        }
        return constCoordinatorCheckBox;
    }
    
    /**
     * This method initializes userRightsTable
     * 
     * @return de.evrirel.eedb.network.ui.global.panels.subpanels.UserRightsTable
     */
    protected UserRightsTable getUserRightsTable()
    {
        if (userRightsTable == null)
        {
            userRightsTable = new UserRightsTable();
            userRightsTable.setName("userRightsTable"); //$NON-NLS-1$
        }
        return userRightsTable;
    }
    
    
    protected UserRolePanel getCanPanel()
    {
        if (canPanel == null)
        {
            // The panel receives this form as its second constructor argument along with the role
            // it shows.
            this.canPanel = new UserRolePanel(UserAsRole.ROLE.CAN, this);
            this.canPanel.setName("canPanel"); //$NON-NLS-1$
        }
        return this.canPanel;
    }
    
    protected UserRolePanel getLinPanel()
    {
        if (linPanel == null)
        {
            this.linPanel = new UserRolePanel(UserAsRole.ROLE.LIN, this);
            this.linPanel.setName("linPanel"); //$NON-NLS-1$
        }
        return this.linPanel;
    }
    
    protected UserRolePanel getFlexRayPanel()
    {
        if (flexRayPanel == null)
        {
            this.flexRayPanel = new UserRolePanel(UserAsRole.ROLE.FlexRay, this);
            this.flexRayPanel.setName("flexRayPanel"); //$NON-NLS-1$
        }
        return this.flexRayPanel;
    }

    protected UserRolePanel getEthernetPanel()
    {
        if (ethernetPanel == null)
        {
            this.ethernetPanel = new UserRolePanel(UserAsRole.ROLE.Ethernet, this);
            this.ethernetPanel.setName("ethernetPanel"); //$NON-NLS-1$
        }
        return this.ethernetPanel;
    }
    
    protected UserRolePanel getMostPanel()
    {
        if (mostPanel == null)
        {
            this.mostPanel = new UserRolePanel(UserAsRole.ROLE.MOST, this);
            this.mostPanel.setName("mostPanel"); //$NON-NLS-1$
        }
        return this.mostPanel;
    }
    
    protected UserRolePanel getBapPanel()
    {
        if (bapPanel == null)
        {
            this.bapPanel = new UserRolePanel(UserAsRole.ROLE.BAP, this);
            this.bapPanel.setName("bapPanel"); //$NON-NLS-1$
        }
        return this.bapPanel;
    }
    
    protected UserRolePanel getReviewPanel()
    {
        if (reviewPanel == null)
        {
            this.reviewPanel = new UserRolePanel(UserAsRole.ROLE.Review, this);
            this.reviewPanel.setName("reviewPanel"); //$NON-NLS-1$
        }
        return this.reviewPanel;
    }
    
    protected UserRolePanel getSbtPanel()
    {
        if (sbtPanel == null)
        {
            this.sbtPanel = new UserRolePanel(UserAsRole.ROLE.SBT, this);
            this.sbtPanel.setName("sbtPanel"); //$NON-NLS-1$
        }
        return this.sbtPanel;
    }

    protected UserRolePanel getServicePanel()
    {
        if (servicePanel == null)
        {
            this.servicePanel = new UserRolePanel(UserAsRole.ROLE.Services, this);
            this.servicePanel.setName("servicePanel"); //$NON-NLS-1$
        }
        return this.servicePanel;
    }
   
    /**
     * Refreshes the placed role panels from the current user, sets the XML import box from the
     * MOST right, and applies the internal/external rule last. The order matters: for an external
     * user with MOST WRITE, the MOST check first enables the box and the final rule disables it
     * again.
     */
    private void initRadiosButtons()
    {
        
        // Nachfolgendes Read , denn nicht jede Role hat ein Radiobutton
        // 
        this.getCanPanel().initRadiosButtons();
        this.getLinPanel().initRadiosButtons();
        this.getMostPanel().initRadiosButtons();
        // NONE unchecks and disables the box, WRITE enables it, and any other right leaves its
        // checked and enabled state alone. Unchecking a checked box fires its listener, which
        // clears the user's import flag.
        if (getUser().getMostRole() == User.Right.NONE)
        {
            getImporterCheckBox().setSelected(false);
            // ja, enabled false nur in diesem fall ....
            getImporterCheckBox().setEnabled(false);            
        }
        else 
            if(getUser().getMostRole() == User.Right.WRITE)
            {
                getImporterCheckBox().setEnabled(true);
            }
        
        this.getFlexRayPanel().initRadiosButtons();
        this.getEthernetPanel().initRadiosButtons();
        this.getReviewPanel().initRadiosButtons();
        this.getSbtPanel().initRadiosButtons();
        this.getServicePanel().initRadiosButtons();
        
        
        // Runs after the MOST check, so an external user always ends with the MOST panel, the
        // review panel and the import box disabled, whatever the MOST right.
        if (getUser().isInternalUser() == false)
        {
            this.setMostRoleControls(false);
            this.setReviewControls(false);
        }
        else
        {
            // Enabling leaves the import box as the MOST check above left it.
            this.setMostRoleControls(true);
            this.setReviewControls(true);
        }

    }
    
    /**
     * Overrides the supertype's model setter; an argument that is not a User throws
     * ClassCastException, while null passes the cast and goes to setUser.
     */
    @Override
    public void setModel(Object pModel)
    {
        this.setUser((User) pModel);
    }
    
    /**
     * Set the mostrole controls enabled/disabled
     * 
     * @param pFlag
     */
    private void setMostRoleControls(boolean pFlag) 
    {
        // Disabling also unchecks the import box, and if it was checked its listener clears the
        // user's import flag; enabling touches only the MOST panel.
        if (pFlag == false)
        {
            this.getImporterCheckBox().setEnabled(false);
            this.getImporterCheckBox().setSelected(false);
        }

        this.getMostPanel().setEnabled(pFlag);
    }
    
    /**
     * Affects only the review panel; the review importer checkbox keeps its enabled state for
     * external users.
     */
    private void setReviewControls(boolean pFlag) 
    {

        this.getReviewPanel().setEnabled(pFlag);
    }
    /**
     * @param user The user to set.
     * @uml.property name="user"
     */
    public final void setUser(User user)
    {
        // The same reference returns at once; null clears the field but leaves every control
        // showing the previous user. The field is assigned before any control is touched, so the
        // listeners fired by the setSelected calls below write to the new user.
        if (this.user != user)
        {
            this.user = user;
            if (getUser() != null)
            {
                if (getUser().isInternalUser())
                {
                	// The combo listener fires only when the shown state actually changes, for
                	// example from an internal to an external user; that run rewrites the same
                	// flag and calls initRadiosButtons before the role panels receive the new
                	// user.
                	getComboBoxIntExt().setSelectedItem(userStates[0]);
                }
                else
                {
                	getComboBoxIntExt().setSelectedItem(userStates[1]);
                }

                // Early disabling; initRadiosButtons at the end applies the same rule again after
                // the MOST check, and that call settles the final state.
                if (getUser().isInternalUser() == false)
                {
                    this.setMostRoleControls(false);
                    this.setReviewControls(false);
                }

                // The box is enabled only with MOST write access and disabled for any lower right.
                if (getUser().getMostRole() == User.Right.WRITE)
                {
                    getImporterCheckBox().setEnabled(true);
                }
                else
                {
                    getImporterCheckBox().setEnabled(false);
                }
                // Set after the enabled state; setSelected still changes a disabled box and still
                // fires its listener.
                getImporterCheckBox().setSelected(getUser().isAllowedToImportXML());

                // Import of review data is triggered by its own role which is managed with the review importer checkbox,
                // no dependency with any other role.
                getReviewImporterCheckBox().setSelected(getUser().isReviewImporterRole());

                

                // Each setSelected fires its box's listener only when the value changes, and then
                // writes the same value back to the user.
                getUserManagerCheckBox().setSelected(getUser().isAllowedToManageRoles());
                getConstCoordinatorCheckBox().setSelected(getUser().isConstCoordinator());
                
                getBaselineCheckBox().setSelected(getUser().isBaselineManagerRole());
                getReferenceExportCheckBox().setSelected(getUser().isReferenceExportManagerRole());
                getFunctionCheckBox().setSelected(getUser().isAllowedToManageFunctions());

                // The role panels and the table get the user before initRadiosButtons runs, so its
                // refresh reads the new user through them.
                this.getCanPanel().setUser(user);
                this.getLinPanel().setUser(user);
                this.getFlexRayPanel().setUser(user);
                this.getEthernetPanel().setUser(user);
                this.getMostPanel().setUser(user);

                this.getReviewPanel().setUser(user);
                this.getSbtPanel().setUser(user);
                this.getServicePanel().setUser(user);

                this.getUserRightsTable().setUser(user);
                
                initRadiosButtons();

                // SVA Pilot Benutzer werden abgeschottet
                if (user.isSVAPilot())
                {
                    // disableInput is inherited, and calling it last makes it apply after all the
                    // enabling done above.
                    disableInput();
                }

            }
        }
    }
}
