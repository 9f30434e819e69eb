/*
 * Shows the members of an Authorized object in a sortable table, lets the user add members picked
 * in a dialog and remove members who are not managers, and can show a visibility status. setModel
 * toggles the visibility row and passes the object through setAuthorization to the shared
 * AuthorizationTableModel, which reloads its rows. The add and remove buttons change the
 * authorization directly and then call resetUsers so the table shows the new member list.
 * setFactory must reach the table model as well, and disableInput uses the factory's editable flag
 * and the current user's rights to decide what may be changed.
 */
package de.evrirel.eedb.network.ui.general.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.accessmanagement.Authorized;
import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.accessmanagement.UserRight;
import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.IVisibilityFlag;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.tellevo.swing.table.JNewSortingTable;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * This class provides a UI element for management of authorizations.
 * 
 */
public class AuthorizationUI extends CaptionPanel {

	private static ResourceBundle resGUI = GUIResources.getBundle();

  // Text field showing the visibility status
  private JTextField visibilityTextField;
  private JLabel visibilityLabel;
  // Table with the members and their manager flag
  private JNewSortingTable userAdminTable;
  // AddRemove Panel with control panel and scroll pane
  private PanelAddRemove panelAddRemove;
  // separator text "Benutzer"
  private JComponent userSeparator;
  // Hält das aktuelle Dependent-Objekt
  private Authorized authorization;
  /**
   * Created lazily and shared, so the table built in getUserAdminTable and the calls in
   * setAuthorization and the button listeners all use the same instance.
   */
  private AuthorizationTableModel authorizationTableModel;
  
	/**
	 * Creates a new UI element.
	 */
	public AuthorizationUI() {
		initialize();
		this.setName("AuthorizationUI");
	}
	
  /**
   * pObject must not be null, because getClass is called on it, and it must be an Authorized, or
   * the cast at the end throws ClassCastException after the visibility fields have already been
   * switched.
   */
  @Override
  public void setModel(Object pObject) {
    // Je nach, ob die Markenbasis das Interface IVisibilityFlag implementiert oder nicht,
    // wird die Sichtbarkeit der Marke dargestellt.
	if (IVisibilityFlag.class.isAssignableFrom(pObject.getClass())) {
		getVisibilityLabel().setVisible(true);
		getVisibilityTextField().setVisible(true);
		// The flag's value sets both the status text and its colour.
		setVisibilityStatusField((IVisibilityFlag)pObject);
	}
	else{
		getVisibilityLabel().setVisible(false);
		getVisibilityTextField().setVisible(false);
	}
		setAuthorization((Authorized)pObject);
	}
  
  /**
   * Liefert das Dependent-Objekt.
   * @return Das Dependent-Objekt.
   */
  protected Authorized getAuthorization() {
    return authorization;
  }
  
  /**
   * Setzt das Dependent-Objekt und übergibt es an das TableModel.
   * @param pAuthorization Das neue Dependent-Objekt.
   */
  protected void setAuthorization(Authorized pAuthorization) {
    authorization = pAuthorization;
    // The panel's field and the model are kept in step; the model reloads its rows from the new
    // authorization's members.
    getAuthorizationTableModel().setAuthorization(pAuthorization);
  }  
  
	/**
	 * Initializes the UI.
	 */
	private void initialize() {
    setCaption("Rechte");
    setPanelClassification(ADMINISTRATION);
    setBorder(Borders.DIALOG_BORDER);
    // Three columns (right-aligned label, gap, growing field) and five rows: visibility row 1, a
    // paragraph gap, separator row 3, a gap, and row 5, which grows and takes the table.
    setLayout(new FormLayout(
        new ColumnSpec[] {
            ColumnSpec.decode("right:default"),
            FormFactory.RELATED_GAP_COLSPEC,
            ColumnSpec.decode("default:grow(1.0)"),
        },new RowSpec[] {
            FormFactory.DEFAULT_ROWSPEC,
            FormFactory.PARAGRAPH_GAP_ROWSPEC,
            FormFactory.DEFAULT_ROWSPEC,
            FormFactory.RELATED_GAP_ROWSPEC,
            RowSpec.decode("fill:default:grow(1.0)"),
        }));
    // The separator and the table panel span all three columns, so they take the full width under
    // the label and field.
    add(getUserSeparator(), new CellConstraints(1, 3, 3, 1));
    add(getPanelAddRemove(), new CellConstraints(1, 5, 3, 1));
    // The default constraints place the label at cell (1, 1), next to the text field at (3, 1).
    add(getVisibilityLabel(), new CellConstraints());
    add(getVisibilityTextField(), new CellConstraints(3, 1));
    // Both stay hidden until setModel receives an object that implements IVisibilityFlag.
    getVisibilityLabel().setVisible(false);
    getVisibilityTextField().setVisible(false);
	}

  protected JComponent getUserSeparator() {
    if (userSeparator == null) {
      userSeparator = DefaultComponentFactory.getInstance().createSeparator("Benutzer");
      userSeparator.setName("userSeparator");
    }
    return userSeparator;
  }
  
  protected PanelAddRemove getPanelAddRemove() {
    if (panelAddRemove == null) {
      panelAddRemove = new PanelAddRemove();
      panelAddRemove.getRemoveButton().addActionListener(
          new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent pEvent) {
              getUserAdminTable().getModel();
              
              // managers are never removed
              Set<UserAsRole> usersToBeRemoved = new HashSet<UserAsRole>();
              // Selected rows are view indices and must be converted to model indices, because
              // sorting can reorder the rows.
              for (int selectedRow : getUserAdminTable().getSelectedRows()) {

                UserAsRole lUser = getAuthorizationTableModel().getRowObject(userAdminTable.convertRowIndexToModel(selectedRow));
                // Managers are skipped, so this button can only remove members who are not
                // managers.
                if (!getAuthorization().isManager(lUser)) {
                  usersToBeRemoved.add(lUser);
                }
              }
              for (UserAsRole userToBeRemoved : usersToBeRemoved) {
                getAuthorization().removeMember(userToBeRemoved);
              }
              // Reloads the rows from the authorization's current member list, so removed members
              // disappear from the table.
              getAuthorizationTableModel().resetUsers();
            }
          });
      panelAddRemove.getAddButton().addActionListener(
          new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent pEvent) {
              ElementListDialog dialog = new ElementListDialog(getFactory(), User.class, 2, false);
              dialog.open();
              // Nothing is added when the dialog was cancelled.
              if (!dialog.hasBeenCanceled()) {
                for (Object user : dialog.getSelectedObjects()) {
                  // the found user is outside of the transaction and needs to be registered in to it.
                  User userClone = getFactory().registerObject((User)user);
                  // addMember may return a UserRight; a non-null right is registered with the
                  // factory as a new object.
                  UserRight right = getAuthorization().addMember(userClone);
                  if (right != null) {
                    // neue Rechte registrieren
                    getFactory().registerNewObject(right);
                  }
                }
                getAuthorizationTableModel().resetUsers();
              }
            }
          });
      // The table is shown inside the add/remove panel's scroll pane.
      panelAddRemove.getScrollPane().setViewportView(getUserAdminTable());
      panelAddRemove.setName("panelAddRemove");
    }
    return panelAddRemove;
  }
  
  protected JNewSortingTable getUserAdminTable() {
    if (userAdminTable == null) {
      userAdminTable = new JNewSortingTable(getAuthorizationTableModel());
      userAdminTable.setName("userAdminTable");
      // Column 0 is the manager column of the table model.
      userAdminTable.setColumnSizeToFit(0);
    }
    return userAdminTable;
  }

  /**
   * Returns the table model.
   * @return The table model.
   */
  public AuthorizationTableModel getAuthorizationTableModel() {
    if (authorizationTableModel == null) {
      authorizationTableModel = new AuthorizationTableModel();
    }
    return authorizationTableModel;
  }
  
  /**
   * This method initializes the label, which contains the visibility status
   * of a brand
   *
   * @return javax.swing.JLabel
   */
  protected JLabel getVisibilityLabel() {
	if (visibilityLabel == null) {
	  visibilityLabel = new JLabel();
	  // Placeholder text; setVisibilityStatusField replaces it with a text from the resource
	  // bundle.
	  visibilityLabel.setText("Sichtbarkeit Fremdmarke");
	  visibilityLabel.setName("visibilityLabel");
	}
   return visibilityLabel;
  }
  
  /**
   * This method initializes the textfield, which contains the visibility status
   * of a brand as text
   *
   * @return javax.swing.JTextField
   */
  protected JTextField getVisibilityTextField() {
	if (visibilityTextField == null) {
	  visibilityTextField = new JTextField();
	  visibilityTextField.setEditable(false);
	  visibilityTextField.setText("Freigegeben/Gesperrt");
	  visibilityTextField.setName("visibilityTextField");
	}
	return visibilityTextField;
  }

  /**
   * Sets the elements status in the text field.
   * 
   * @param pElement Element with Status
   */
  protected void setVisibilityStatusField(IVisibilityFlag pElement){
    // With a null element the field keeps its previous text and colour.
    if (pElement != null) {
      // A visible element gives a dark green text and an invisible one a dark red text.
      if (pElement.getVisibility()){
        //green
        getVisibilityTextField().setText(resGUI.getString("Message.Label.ELEMENT_STATUS_VISIBLE"));
         getVisibilityTextField().setForeground(Color.GREEN.darker());
      }
      else{
        //red
        getVisibilityTextField().setText(resGUI.getString("Message.Label.ELEMENT_STATUS_INVISIBLE"));
         getVisibilityTextField().setForeground(Color.RED.darker());
      }
    }
  }

  @Override
  public void setFactory(Factory f) {
    super.setFactory(f);
	// The table model needs the factory in isCellEditable, where it registers the current user, so
	// the factory must be set before the table asks whether a cell is editable.
	getAuthorizationTableModel().setFactory(f);
  }
  
  
  @Override
  public void disableInput() {
    super.disableInput();
    // The current user is registered with the factory before the rights checks use it.
    UserAsRole user = getFactory().registerObject(getFactory().getUser());
    
    // getAuthorization() must already be set through setModel, or this line throws
    // NullPointerException; the add button is enabled only when the factory is editable and the
    // user may change members.
    boolean editable = getFactory().isEditable() && getAuthorization().isAllowedToModifyMembers(user);
    getPanelAddRemove().getAddButton().setEnabled(editable);  
    // The table, with its manager checkboxes, is editable only when the factory is editable and
    // the user may change managers.
    getUserAdminTable().setEditable(getFactory().isEditable() && getAuthorization().isAllowedToModifyManager(user));
  }
  
}
