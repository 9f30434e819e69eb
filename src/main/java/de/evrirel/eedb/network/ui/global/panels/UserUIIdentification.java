/*
 * Shows a user's identification data in a three-row, eight-column form: last name, first name,
 * department, database login, initials and a default directory. Each text field writes its text
 * back into the current User whenever its "text" property changes, while setUser copies the User's
 * values into the fields. The default path can only be changed through a directory chooser opened
 * by the "..." button, which stores the chosen directory both in the User and in a read-only
 * field. setModel is the entry point that sets the User and, for an SVA pilot user, disables
 * input.
 */
package de.evrirel.eedb.network.ui.global.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.filesystem.DirectoryFileFilter;
import de.evrirel.eedb.network.ui.filesystem.SecureFileChooser;
import de.tellevo.swing.text.JBoundTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class UserUIIdentification extends CaptionPanel
{

    private JBoundTextField initialsField;

    private JLabel initialsLabel;

    /**
     * Initialize resource bundle
     */

    private static ResourceBundle resGUI = GUIResources.getBundle();


    /**
     * Caption of the button that opens the directory chooser for the default path.
     */
    private static final String THREE_POINTS = "...";


    /** Local data object */
    private User user = null;
    /**
     * Each label and field below stays null until its getter first runs; initialize calls all
     * thirteen component getters, so every component exists once the constructor returns.
     */
    private JLabel nameLabel = null;
    private JBoundTextField nameField = null;
    private JLabel firstNameLabel = null;
    private JBoundTextField firstNameField = null;
    private JLabel departmentLabel = null;
    private JBoundTextField departmentField = null;
    private JLabel dbUserNameLabel = null;
    private JBoundTextField dbUserNameField = null;


    private JButton defaultPathButton = null;

    /**
     * Plain read-only text field, so the default path changes only through the chooser button and
     * setDefaultPathFile.
     */
    private JTextField defaultPathField = null;

    private JLabel defaultPathLabel = null;


    /**
     * Default constructor for user identification panel.
     */
    public UserUIIdentification()
    {
        super();
        // The panel name is set after initialize has built and added all child components.
        initialize();
        setName("UserUIIdentification");
    }

    private void initialize()
    {
        // === Setup panel look and feel ===
        this.setCaption( resGUI.getString("User.TabPane.Identification") );
        setBorder(Borders.DIALOG_BORDER);
        setPanelClassification(IDENTIFICATION);

        // === Create and assemble layout components ===
        FormLayout layout = new FormLayout(new ColumnSpec[] {ColumnSpec.decode("right:pref"), FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("default:grow(1.0)"), FormFactory.UNRELATED_GAP_COLSPEC, ColumnSpec.decode("right:pref"), FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("fill:default:grow(1.0)"), ColumnSpec.decode("right:pref")}, new RowSpec[] {FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("default") });
        // Columns 3 and 7 hold the text fields; grouping them gives both field columns the same
        // width. Column 8 holds the path button, and odd columns 2, 4 and 6 are gaps, as are rows
        // 2 and 4.
        layout.setColumnGroups(new int[][]{{3,7}});
        setLayout(layout);
        // One CellConstraints instance is reused for every add call; each xy or xyw call sets its
        // cell before the component is added.
        CellConstraints cc = new CellConstraints();

        add(getNameLabel(), cc.xy(1, 1));
        add(getNameField(), cc.xy(3, 1, "fill, default"));
        add(getFirstNameLabel(), cc.xy(5, 1));
        // The right-hand fields in rows 1 and 3 span columns 7 and 8, so they line up with the
        // path field plus its button in row 5.
        add(getFirstNameField(), cc.xyw(7, 1, 2, "fill, default"));
        add(getDepartmentLabel(), cc.xy(1, 3));
        add(getDepartmentField(), cc.xy(3, 3, "fill, default"));
        add(getDBUserNameLabel(), cc.xy(5, 3));
        add(getDBUserNameField(), cc.xyw(7, 3, 2, "fill, default"));
        add(getInitialsLabel(), cc.xy(1, 5));
        add(getInitialsField(), cc.xy(3,5, "fill, default"));
        add(getDefaultPathLabel(), cc.xy(5, 5));
        // In row 5, column 7 takes only the path field so that column 8 stays free for the "..."
        // button.
        add(getDefaultPathField(), cc.xy(7,5));
        add(getDefaultPathButton(), cc.xy(8,5));
    }

    /**
     * @return Returns the nameLabel.
     */
    private JLabel getNameLabel() {
        if (nameLabel == null) {
            nameLabel = new JLabel("Name");
            nameLabel.setName("nameLabel");
        }
        return nameLabel;
    }

    /**
     * @return Returns the nameField.
     */
    private JBoundTextField getNameField() {
        if (nameField == null) {
            nameField = new JBoundTextField();
            nameField.setAutoscrolls(false);
            nameField.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    // Only changes to the "text" property are copied into the User; each edit is
                    // written straight into whichever User getUser returns at that moment.
                    if (e.getPropertyName().equals("text"))
                        getUser().setName(getNameField().getText());
                }
            });
            nameField.setName("nameField");
        }
        return nameField;
    }

    /**
     * @return Returns the firstNameLabel.
     */
    private JLabel getFirstNameLabel() {
        if (firstNameLabel == null) {
            firstNameLabel = new JLabel("Vorname");
            firstNameLabel.setName("firstNameLabel");
        }
        return firstNameLabel;
    }

    /**
     * @return Returns the firstNameField.
     */
    private JBoundTextField getFirstNameField() {
        if (firstNameField == null) {
            firstNameField = new JBoundTextField();
            firstNameField.setAutoscrolls(false);
            firstNameField.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    if (e.getPropertyName().equals("text"))
                        getUser().setFirstName(getFirstNameField().getText());
                }
            });
            firstNameField.setName("firstNameField");
        }
        return firstNameField;
    }

    /**
     * @return Returns the departmentLabel.
     */
    private JLabel getDepartmentLabel() {
        if (departmentLabel == null) {
            departmentLabel = new JLabel("Abteilung");
            departmentLabel.setName("departmentLabel");
        }
        return departmentLabel;
    }

    /**
     * @return Returns the departmentField.
     */
    private JBoundTextField getDepartmentField() {
        if (departmentField == null) {
            departmentField = new JBoundTextField();
            departmentField.setAutoscrolls(false);
            departmentField.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    if (e.getPropertyName().equals("text"))
                        getUser().setDepartment(getDepartmentField().getText());
                }
            });
            departmentField.setName("departmentField");
        }
        return departmentField;
    }

    /**
     * @return Returns the dBUserNameLabel.
     */
    private JLabel getDBUserNameLabel() {
        if (dbUserNameLabel == null) {
            dbUserNameLabel = new JLabel("DB-Kennung");
            dbUserNameLabel.setName("dbUserNameLabel");
        }
        return dbUserNameLabel;
    }

    /**
     * @return Returns the dBUserNameField.
     */
    private JBoundTextField getDBUserNameField() {
        if (dbUserNameField == null) {
            dbUserNameField = new JBoundTextField();
            dbUserNameField.setAutoscrolls(false);
            dbUserNameField.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    if (e.getPropertyName().equals("text"))
                        getUser().setDbUserName(getDBUserNameField().getText());
                }
            });
            dbUserNameField.setName("dbUserNameField");
        }
        return dbUserNameField;
    }


    @Override
    public void setModel(Object object)
    {
        // Any model object that is not a User fails the cast with a ClassCastException.
        setUser((User) object);

        // disable input if SVA-Pilot
        if (user != null && user.isSVAPilot()) disableInput();
    }

    /**
     * Gets the actuall set user
     * @return Returns the user.
     */
    public final User getUser()
    {
        return user;
    }

    /**
     * Sets the user to handle in the panel
     * @param pUser The user to set.
     */
    public final void setUser(User pUser)
    {
        // Passing the same User again does not reread its values, and passing null keeps the
        // previous user's text in the fields.
        if (user != pUser)
        {
            this.user = pUser;
            if (getUser() != null)
            {
                // All six fields are refilled from the new User, including the read-only default
                // path field.
                getNameField().setText(getUser().getName());
                getFirstNameField().setText(getUser().getFirstName());
                getDepartmentField().setText(getUser().getDepartment());
                getDBUserNameField().setText(getUser().getDbUserName());
                getInitialsField().setText(getUser().getInitials());
                getDefaultPathField().setText(getUser().getDefaultPath());
            }
        }
    }

    /**
     * Create a user initials label on demand.
     */
    protected JLabel getInitialsLabel()
    {
        if (initialsLabel == null)
        {
            initialsLabel = new JLabel();
            initialsLabel.setName("initialsLabel");
            initialsLabel.setText("K\u00fcrzel");

        }
        return initialsLabel;
    }

    /**
     * Create a user initials text field on demand
     */
    protected JBoundTextField getInitialsField()
    {
        if (initialsField == null)
        {
            initialsField = new JBoundTextField();
            initialsField.setName("initialsField");
            initialsField.setAutoscrolls(false);
            initialsField.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e)
                {
                    // Like the other bound fields, only "text" changes are written into the
                    // current User's initials.
                    if (e.getPropertyName().equals("text"))
                        getUser().setInitials(getInitialsField().getText());
                }
            });
        }
        return initialsField;
    }

    /**
     * Default path label.
     */
    private JLabel getDefaultPathLabel()
    {
        if (defaultPathLabel == null)
        {
            defaultPathLabel = new JLabel("Standardpfad");
            defaultPathLabel.setName("defaultPathLabel");
        }
        return defaultPathLabel;
    }

    /**
     * Returns the instance of the default path button.
     * @return the instance of the default path button
     */
    private JButton getDefaultPathButton()
    {
        if (defaultPathButton == null)
        {
            defaultPathButton = new JButton();
            defaultPathButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent pEvent)
                {
                    // The chooser opens on each button click and has its outcome applied in
                    // selectNewDefaultPath.
                    selectNewDefaultPath();
                }
            });
            defaultPathButton.setText(THREE_POINTS);
            defaultPathButton.setName("defaultPathButton");
        }
        return defaultPathButton;
    }

    /**
     * Default path textfield.
     */
    private JTextField getDefaultPathField()
    {
        if (defaultPathField == null)
        {
            defaultPathField = new JTextField();
            // Made read-only so that the stored path always comes from a directory picked in the
            // chooser.
            defaultPathField.setEditable(false);
            defaultPathField.setName("defaultPathField");
        }
        return defaultPathField;
    }

    /**
     * Sets the default path.
     * @param pDefaultPath The default path
     */
    public void setDefaultPathFile(File pDefaultPath)
    {
        // A non-null directory is stored as its path string in both the User and the field. A null
        // directory only clears the field and leaves the User's stored path unchanged.
        if (pDefaultPath != null)
        {
            user.setDefaultPath(pDefaultPath.toString());
            defaultPathField.setText(pDefaultPath.toString());
        }
        else
            defaultPathField.setText(null);
    }

    /**
     * Gets the default path.
     * @return the default path
     */
    public final File getDefaultPathFile()
    {
        // Converts the stored path string into a File, or returns null if the User has no default
        // path.
        return user.getDefaultPath() != null ? new File(user.getDefaultPath()) : null;
    }

    /**
     * Opens a file chooser dialog where a new default path can be selected
     */
    private void selectNewDefaultPath()
    {
        SecureFileChooser fileDialog = new SecureFileChooser();
        fileDialog.setName("fileDialog");
        // Only directories can be picked, in line with the DirectoryFileFilter set below.
        fileDialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Preselects the current default directory so that the dialog opens there.
        if (getDefaultPathFile() != null)
            fileDialog.setSelectedFile(getDefaultPathFile());
        fileDialog.setFileFilter(new DirectoryFileFilter());
        // The dialog is modal to the main frame. Only an approved selection changes the path;
        // cancel or close leaves it as it was.
        int result = fileDialog.showSaveDialog(MainController.getDefaultParentStaticFrame());
        if (result == JFileChooser.APPROVE_OPTION)
            setDefaultPathFile(fileDialog.getSelectedFile());
    }

    @Override
    public void disableInput()
    {
        // After the base class disables the panel's input, the path button is enabled again only
        // when the factory allows editing and the factory's user equals the shown User, so users
        // can still pick their own default directory.
        super.disableInput();
        if (getFactory().isEditable() && getFactory().getUser().equals(getUser()))
            getDefaultPathButton().setEnabled(true);
    }
}
