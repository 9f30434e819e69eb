/*
 * Lays out the identification panel for an FBlock version on a four-column JGoodies form: name,
 * description, manual and marked-as-deleted flags, a version panel and a modifications area.
 * initialize builds the grid and places components taken from inherited lazy getters. After the
 * superclass has loaded a version, setElement applies rules for that version: it decides whether
 * the name is editable and whether the marked checkbox and its label are shown.
 */
package de.evrirel.eedb.network.ui.global.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.UIController;

import java.awt.Insets;

/**
 * UI bean editor for a FBlock version.
 * 
 * <p>
 * Creates on demand the GUI components from JGoodies Forms.
 */
public class FBlockVersionUIIdent extends AbstractManualVersionUIIdent {
		
	@Override
	protected void initialize()	{
		setCaption(GUIResources.getString("ElementVersionUIIdent.caption.text")); //$NON-NLS-1$
		setPanelClassification(IDENTIFICATION);
		setBorder(Borders.DIALOG_BORDER);
		
		FormLayout layout = new FormLayout(
				new ColumnSpec[] {
						ColumnSpec.decode("right:65dlu"), //$NON-NLS-1$
						FormFactory.RELATED_GAP_COLSPEC,
						ColumnSpec.decode("150dlu"), //$NON-NLS-1$
						ColumnSpec.decode("default:grow(1.0)"), //$NON-NLS-1$
				},
				new RowSpec[] {
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						RowSpec.decode("top:pref:grow(1.0)"), //$NON-NLS-1$
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.PARAGRAPH_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.PARAGRAPH_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.PARAGRAPH_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						RowSpec.decode("fill:pref:grow(2.5)"), //$NON-NLS-1$
						
				});
		setLayout(layout);
		// The description label sits in row 3, a top-aligned row that grows, and the 3-pixel top
		// inset shifts it slightly below the top of that row.
		CellConstraints cc = new CellConstraints(1,3);
		cc.insets = new Insets(3,0,0,0);
		
		// A default CellConstraints places the label at column 1, row 1, with a span of one cell.
		add(getNameLabel(), new CellConstraints());
		// Fields span columns 3 and 4, so they can extend into the growing fourth column.
		add(getNameField(), new CellConstraints(3, 1, 2, 1));
		add(getBeschreibungLabel(),  cc);
		add(getDescriptionPane(), new CellConstraints(3, 3, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
		add(getManualLabel(), new CellConstraints(1,6));
		add(getManualCheckBox(), new CellConstraints(3, 6,2,1));
		add(getMarkedLabel(), new CellConstraints(1,8));
		add(getMarkedCheckBox(), new CellConstraints(3, 8,2,1));
		
		// Rows 4 and 12 to 16 stay empty. The separator and the modifications panel take rows 18
		// and 20, and row 20's grow(2.5) gives it most of the spare height.
		add(getVersionPanel(), new CellConstraints(1, 10, 4, 1));
		
		add(getChangesSeparator(), new CellConstraints(1,18, 4, 1));
		add(getPanelModifications(), new CellConstraints(1, 20, 4, 1));
	}
	
	
	@Override
	public void setElement( Version aElement) {
		// The superclass call comes first, so getElement and the manual and marked checks already
		// see the new version when the flags below are computed.
		super.setElement(aElement);
		
		this.getNameField().setEditable(canEditName());
		// Hidden only when the version is manually created and not marked deleted. A manual,
		// unmarked version hides them. A manual, marked version shows them. A non-manual version
		// always shows them.
		getMarkedCheckBox().setVisible(!isManuallyCreated() || isMarkedAsDeleted());
		getMarkedLabel().setVisible(!isManuallyCreated() || isMarkedAsDeleted());
	}
	
	/**
	 * The name is editable only when an element is loaded, the current user may modify it, and
	 * either the version is manual or the user may manage functions. With no element, this returns
	 * false before any user check runs.
	 */
	private boolean canEditName() {
		UserAsRole user = UIController.getUIController().getFactory().getUser();
		return getElement()!=null && getElement().isAllowedToModify(user) && 
				(isManuallyCreated() || user.isAllowedToManageFunctions());
	}
}
