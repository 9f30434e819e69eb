/*
 * Edits the name, description and two export flags of a schedule. setModel casts the model to
 * AbstractSchedule and setElement stores it, showing and loading both checkboxes only when it is
 * an ExportSchedule. The checkbox listeners and the name and description overrides write changes
 * straight into the stored element. The constructor calls initialize, which lazily creates the
 * checkboxes and places all fields in a three-column FormLayout.
 */
package de.evrirel.eedb.network.ui.s3.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.s3.AbstractSchedule;
import de.evrirel.eedb.network.businessobjects.s3.ExportSchedule;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.general.panels.NameAndDescriptionPanel;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

public class ExportScheduleUIIdent extends NameAndDescriptionPanel {
	
	/**
	 * Kept here as well as in the superclass so the listeners and overrides can reach the schedule
	 * with its own type.
	 */
	protected AbstractSchedule element;
	
	private JCheckBox checkBoxExportOnChange;
	private JCheckBox checkBoxSaveAsRef;
	
	public ExportScheduleUIIdent() {
		super();
		initialize();
		setName("ExportScheduleUIIdent");
	}
	
	@Override
	public void setModel(Object pModel) {
		// A model that is not an AbstractSchedule throws ClassCastException.
		setElement((AbstractSchedule) pModel);
	}
	
	
	protected void setElement(AbstractSchedule pElement) {
		// The superclass receives the element first; the checkboxes are filled only after the
		// local field is set.
		super.setElement(pElement);
		if (element != pElement)
			element = pElement;
		if (element instanceof ExportSchedule) {
			getCheckBoxExportOnChange().setVisible(true);
			// setSelected fires no ActionEvent, so loading the values does not trigger the
			// listeners that write back.
			getCheckBoxExportOnChange().setSelected(((ExportSchedule)element).isExportOnChange());
			getCheckBoxSaveAsRef().setVisible(true);
			getCheckBoxSaveAsRef().setSelected(((ExportSchedule)element).isSaveAsRef());
			// Disabled while the factory works on a baseline, matching the tooltip that limits the
			// option to the master.
			getCheckBoxSaveAsRef().setEnabled(!getFactory().isBaseline());
		}
	}
	
	
	private final AbstractSchedule getElement() {
		return element;
	}
	
	
	
	/**
	 * Das Panel wird aufgebaut
	 */
	protected void initialize() {
		setCaption(GUIResources.getString("ElementVersionUIIdent.caption.text"));
		setPanelClassification(IDENTIFICATION);
		setBorder(Borders.DIALOG_BORDER);
		// Column 1 holds right-aligned labels, column 3 the growing fields; rows 1, 3, 5 and 7
		// hold name, description and the two checkboxes, and the later rows stay empty.
		FormLayout layout = new FormLayout(
				new ColumnSpec[] {
						ColumnSpec.decode("right:50dlu"),
						FormFactory.RELATED_GAP_COLSPEC,
						ColumnSpec.decode("default:grow(1.0)"),
				},
				new RowSpec[] {
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						RowSpec.decode("top:pref:grow(1.0)"), /* Zeile des Beschreibungstextes wächst mit */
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
				}
		);
		setLayout(layout);
		CellConstraints cc = new CellConstraints(1,3);
		// Moves the description label 3 pixels down inside its top-aligned row.
		cc.insets = new Insets(3,0,0,0);
		// A default CellConstraints places the label in cell 1,1.
		add(getNameLabel(), new CellConstraints());
		add(getNameField(), new CellConstraints(3,1));
		add(getBeschreibungLabel(), cc);
		add(getDescriptionPane(), new CellConstraints(3,3, 1,1, CellConstraints.FILL, CellConstraints.FILL));
		add(getCheckBoxExportOnChange(), new CellConstraints(3,5));
		add(getCheckBoxSaveAsRef(), new CellConstraints(3,7));
	}
	
	/**
	 * Realisierung der Checkbox-Ausleitung bei Änderung
	 * @return Checkbox mit der die Ausleitung bei Änderung gesetzt werden kann
	 */
	private JCheckBox getCheckBoxExportOnChange() {
		if(checkBoxExportOnChange == null) {
			checkBoxExportOnChange = new JCheckBox("Ausleitung bei \u00c4nderung");
			checkBoxExportOnChange.setName("checkBoxExportOnChange");
			// Hidden until setElement receives an ExportSchedule.
			checkBoxExportOnChange.setVisible(false);
			checkBoxExportOnChange.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The type check makes a click a no-op when the element is not an
					// ExportSchedule or is null.
					if(element instanceof ExportSchedule)
						((ExportSchedule) element).setExportOnChange(checkBoxExportOnChange.isSelected());
				}
			});
		}
		return checkBoxExportOnChange;	
	}
	
	/**
	 * Realisierung der Checkbox-Ausleitung als Referenz automatisch speichern
	 * @return Checkbox mit der "Ausleitung als Referenz speichern" gesetzt werden kann
	 */
	private JCheckBox getCheckBoxSaveAsRef() {
		if(checkBoxSaveAsRef == null) {
			checkBoxSaveAsRef = new JCheckBox("Ausleitung als Referenz automatisch speichern");
			checkBoxSaveAsRef.setName("checkBoxSaveAsRef");
			checkBoxSaveAsRef.setVisible(false);
			// Shown even when the box is enabled; setElement disables it in baseline mode.
			checkBoxSaveAsRef.setToolTipText("Nur im Master verf\u00fcgbar");
			checkBoxSaveAsRef.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(element instanceof ExportSchedule)
						((ExportSchedule) element).setSaveAsRef(checkBoxSaveAsRef.isSelected());
				}
			});
		}
		return checkBoxSaveAsRef;	
	}

	@Override
	protected void setElementName(String name) {
		// Edits made before an element is set are dropped.
		if(getElement() != null) {
			getElement().setName(name);
			// The name constraint is checked only after the new name is stored on the element.
			checkElementNameConstraint();
		}
	}

	@Override
	protected void setElementDescription(String desc) {
		if(getElement() != null) {
			getElement().setDescription(desc);
		}
	}
	
}
