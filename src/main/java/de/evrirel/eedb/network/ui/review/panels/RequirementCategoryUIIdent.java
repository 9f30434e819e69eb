/*
 * Shows and edits two properties of a RequirementCategory, its name and whether it is component
 * based, in a two-column form under the caption "Allgemein". The constructor builds the layout and
 * the name field, then initialize adds the lazily created checkbox and its label. Both listeners
 * write back to the shared mAnforderungsKategorie field only when it is non-null, so edits reach a
 * model only after setModel has stored one; setModel also pushes the model's current values into
 * the controls.
 */
package de.evrirel.eedb.network.ui.review.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.review.RequirementCategory;
import de.tellevo.swing.text.JBoundTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class RequirementCategoryUIIdent extends CaptionPanel {
	
	/* UI-Components */
	private JLabel bauteilbezogenLabel; // used by getter
	private JCheckBox mBauteilbezogencheckBox;
	private JTextField mNameTextField;
	
	/* Model */
	private RequirementCategory mAnforderungsKategorie;

	/**
	 * 
	 * Constructs the UI.
	 */
	public RequirementCategoryUIIdent() {
		setCaption("Allgemein");
		setBorder(Borders.DIALOG_BORDER);
		
		// There are three columns: right-aligned labels 69dlu wide, a gap, and a growing field
		// column. There are three rows: the name row, a gap and the checkbox row. So controls go
		// in column 3, and the checkbox sits in row 3.
		setLayout(new FormLayout(
				new ColumnSpec[] {
						ColumnSpec.decode("right:69dlu"),
						FormFactory.RELATED_GAP_COLSPEC,
						ColumnSpec.decode("default:grow(1.0)"),},
				new RowSpec[] {
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,}));
		
		JLabel bezeichnungLabel = DefaultComponentFactory.getInstance().createLabel("Name");
		// Default CellConstraints places the label at column 1, row 1.
		add(bezeichnungLabel, new CellConstraints());
		
		mNameTextField = new JBoundTextField();
		mNameTextField.setName("mNameTextField");
		// Copies the field text into the model on any property change event of the field, not only
		// on text edits; before a model is set, the event is ignored.
		mNameTextField.addPropertyChangeListener(new PropertyChangeListener() {
			
			@Override
			public void propertyChange(PropertyChangeEvent pPropertyChangeEvent) {
				if (mAnforderungsKategorie != null) {
					mAnforderungsKategorie.setName(mNameTextField.getText());
				}
			}
		});
		add(mNameTextField, new CellConstraints(3, 1));
		
		// initialize calls getMBauteilbezogencheckBox, which creates the checkbox;
		// setAnforderungsKategorie uses that field directly and relies on this having run.
		initialize();
		
		setName("RequirementCategoryUIIdent");
	}
	
	@Override
	public void setModel(Object pObject) {
		setAnforderungsKategorie((RequirementCategory)pObject);
	}
	
	 private void setAnforderungsKategorie(RequirementCategory pAnforderungsKategorie) {
		// Stores the model before updating the controls, so any listener that fires during the
		// updates below writes to this model.
		mAnforderungsKategorie = pAnforderungsKategorie;
		
		/* UI: Update the UI-Components */
		mNameTextField.setText(pAnforderungsKategorie.getName());
		mBauteilbezogencheckBox.setSelected(pAnforderungsKategorie.isComponentBased());
	}
	
	private void initialize() {		
		add(getMBauteilbezogencheckBox(), new CellConstraints(3, 3));
		add(getBauteilbezogenLabel(), new CellConstraints(1, 3));
	}

	protected JCheckBox getMBauteilbezogencheckBox() {
		if (mBauteilbezogencheckBox == null) {
			mBauteilbezogencheckBox = new JCheckBox();
			mBauteilbezogencheckBox.setName("mBauteilbezogencheckBox");
			// An action listener fires on user clicks but not on the programmatic setSelected in
			// setAnforderungsKategorie, so loading a model does not write back through it.
			mBauteilbezogencheckBox.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent pActionEvent) {
					/* Model: Set the "isBauteilbezogen"-property of the
					 * effected anforderungskategorie. */
					if (mAnforderungsKategorie != null) {
						mAnforderungsKategorie.setComponentBased(mBauteilbezogencheckBox.isSelected());
					}
				}
			});
		}
		return mBauteilbezogencheckBox;
	}

	protected JLabel getBauteilbezogenLabel() {
		if (bauteilbezogenLabel == null) {
			bauteilbezogenLabel = DefaultComponentFactory.getInstance().createLabel("Bauteilbezogen");
		}
		return bauteilbezogenLabel;
	}
}
