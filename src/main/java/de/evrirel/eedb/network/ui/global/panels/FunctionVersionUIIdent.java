/*
 * Builds the identification panel for a Function version, with name, description, marked flag,
 * version panel and modifications area, plus a hex integer field for the function ID in row 3.
 * setElement copies the ID from the loaded Function into the field, and a property listener on the
 * field writes user edits back to the current element, so the value flows in both directions.
 * setEditable additionally requires the user to be allowed to manage functions.
 */
package de.evrirel.eedb.network.ui.global.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.global.Function;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.tellevo.swing.text.JIntegerHexField;

import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;

public class FunctionVersionUIIdent extends AbstractManualVersionUIIdent {
	private JIntegerHexField identifierField;
	private JLabel identifierLabel;

	/**
	 * This method initializes this
	 * 
	 */
	@Override
	protected void initialize()	{
		setCaption(GUIResources.getString("ElementVersionUIIdent.caption.text")); //$NON-NLS-1$
		setPanelClassification(IDENTIFICATION);
		this.setBorder(Borders.DIALOG_BORDER);
		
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
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						RowSpec.decode("top:pref:grow(1.0)"), //$NON-NLS-1$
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
		this.setLayout(layout);
		// The description label moves to row 5, the growing top-aligned row, because the ID takes
		// row 3. It keeps the same 3-pixel top inset.
		CellConstraints cc = new CellConstraints(1,5);
		cc.insets = new Insets(3,0,0,0);
		
		add(getNameLabel(), new CellConstraints());
		add(getNameField(), new CellConstraints(3, 1, 2, 1));
		add(getIdentifierLabel(), new CellConstraints(1, 3));
		// Unlike the name field, the ID field occupies only the fixed 150dlu column 3.
		add(getIdentifierField(), new CellConstraints(3, 3));
		add(getBeschreibungLabel(),  cc);
		add(getDescriptionPane(), new CellConstraints(3, 5, 2, 1, CellConstraints.FILL, CellConstraints.FILL));
		// Rows 6 and 12 to 16 stay empty. The separator and modifications panel use rows 18 and
		// 20, and row 20 takes most of the spare height.
		add(getMarkedLabel(), new CellConstraints(1,8));
		add(getMarkedCheckBox(), new CellConstraints(3, 8,2,1));
		
		add(getVersionPanel(), new CellConstraints(1, 10, 4, 1));
		
		add(getChangesSeparator(), new CellConstraints(1,18, 4, 1));
		add(getPanelModifications(), new CellConstraints(1, 20, 4, 1));
	}
	
	
	@Override
	public void setElement(Version aElement) {
		super.setElement(aElement);
		
		// Any non-null element is cast to Function. A null element clears the field to no number.
		this.getIdentifierField().setNumber(aElement!=null ? ((Function)aElement).getFunctionId():null);
	}
	
	
	/**
	 * This method initializes identifierField	
	 * 	
	 * @return the field for the function id	
	 */
	protected JIntegerHexField getIdentifierField() {
		if (identifierField == null) {
			identifierField = new JIntegerHexField();
			identifierField.addPropertyChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange( PropertyChangeEvent anEvent) {
					// Only the "number" property is forwarded. If no element is loaded, the value
					// is not stored anywhere.
					if(anEvent.getPropertyName().equals("number")) { //$NON-NLS-1$
						if(getElement()!=null) {
							((Function)getElement()).setFunctionId(getIdentifierField().getNumber()); 
						}
					}
				}
			});
			identifierField.setName("identifierField"); //$NON-NLS-1$
		}
		return identifierField;
	}
	
	/**
	 * This method initializes identifierLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	protected JLabel getIdentifierLabel() {
		if (identifierLabel == null) {
			identifierLabel = new JLabel();
			identifierLabel.setText("Funktion-ID"); //$NON-NLS-1$
			identifierLabel.setName("identifierLabel"); //$NON-NLS-1$
		}
		return identifierLabel;
	}
	
	@Override
	public void setEditable(boolean aValue) {
		// A requested true becomes false for users who may not manage functions, while a requested
		// false always stays false.
		aValue = aValue && UIController.getUIController().getFactory().getUser().isAllowedToManageFunctions();
		super.setEditable(aValue);
	}
}
