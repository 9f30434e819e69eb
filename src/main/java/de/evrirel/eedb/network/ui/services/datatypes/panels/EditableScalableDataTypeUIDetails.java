/*
 * Form for editing an editable scalable data type: its bit length, its sign flag, and its encoding
 * attributes, which are shown in an embedded SignalEncodingAttributesUI. The constructor lays out
 * lazily created widgets. setModel (through updateContent) hands the same type object to the
 * sub-panel and fills the length field and sign checkbox from it. Key and item listeners write
 * edits back to that object. setFactory must reach the sub-panel as well, so it is forwarded
 * there.
 */
package de.evrirel.eedb.network.ui.services.datatypes.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.services.datatypes.EditableScalableDataType;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.can.subpanels.SignalEncodingAttributesUI;
import de.tellevo.swing.text.JIntegerValidatingExtendedRangeField;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * UI Details für editierbare Scalable Datatypes.
 */
public class EditableScalableDataTypeUIDetails extends AbstractDataTypePanel {

	/** Label für das Längen-Textfeld. */
	private JLabel lengthLabel = null;

	/** Textfeld für die Anzahl der so definierten Bits. */
	private JIntegerValidatingExtendedRangeField lengthField = null;

	/** {@link JLabel} für das Vorzeichen. */
	private JLabel signLabel = null;

	/** {@link JCheckBox} für das Vorzeichen. */
	private JCheckBox signCheckBox = null;

	/** {@link SignalEncodingAttributesUI} UI für Encodingattribute. */
	private SignalEncodingAttributesUI encodingAttributesUI = null;

	public EditableScalableDataTypeUIDetails() {
		super();
		// Widgets are created here before any model exists, so their listeners assume setModel has
		// run before the user edits anything.
		initialize();
	}

	/**
	 * This method initializes this.
	 */
	private void initialize() {
		this.setPanelClassification(DETAILS);
		this.setCaption("Details");
		this.setBorder(Borders.DIALOG_BORDER);
		// There are four columns: labels, a 4dlu gap, the editors, and a growing filler. Rows 1
		// and 3 hold length and sign, row 4 is a fixed 10dlu gap, and row 5 grows to take the
		// remaining height.
		FormLayout layout = new FormLayout(new ColumnSpec[] { ColumnSpec.decode("right:pref"),
				ColumnSpec.decode("4dlu"), FormFactory.PREF_COLSPEC, ColumnSpec.decode("pref:grow(1.0)"), }, new RowSpec[] { // Rows
				FormFactory.PREF_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC, FormFactory.PREF_ROWSPEC,
				RowSpec.decode("10dlu"), RowSpec.decode("pref:grow(1.0)") });
		this.setLayout(layout);
		CellConstraints cc = new CellConstraints();
		this.add(getLengthLabel(), cc.xy(1, 1));
		this.add(getLengthField(), cc.xy(3, 1));
		this.add(getSignLabel(), cc.xy(1, 3));
		this.add(getSignCheckBox(), cc.xy(3, 3));
		// The encoding panel spans all four columns and fills its cell both ways, so it gets every
		// bit of width and height left over.
		this.add(getEncodingAttributesUI(), cc.xyw(1, 5, 4, "fill, fill"));
	}

	/**
	 * This method initializes lengthLabel.
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getLengthLabel() {
		if (lengthLabel == null) {
			lengthLabel = new JLabel();
			lengthLabel.setText("L\u00e4nge [Bits]");
			lengthLabel.setName("lengthLabel");
		}
		return lengthLabel;
	}

	/**
	 * This method initializes lengthField.
	 * 
	 * @return de.tellevo.swing.text.JIntegerValidatingExtendedRangeField
	 */
	private JIntegerValidatingExtendedRangeField getLengthField() {
		if (lengthField == null) {
			lengthField = new JIntegerValidatingExtendedRangeField(0, 64, 1200);
			lengthField.setName("lengthField");

			lengthField.addKeyListener(new KeyAdapter() {

				@Override
				public void keyReleased(KeyEvent e) {
					// Every key release, including arrow keys, writes the field's current value to
					// the type. Programmatic setValue calls raise no key events, so updateContent
					// does not trigger this.
					getDataType().setLength(getLengthField().getValue());

				}

			});
		}
		return lengthField;
	}

	/**
	 * This method initializes signLabel.
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getSignLabel() {
		if (signLabel == null) {
			signLabel = new JLabel();
			signLabel.setText("Vorzeichen");
			signLabel.setName("signLabel");
		}
		return signLabel;
	}

	/**
	 * This method initializes signCheckBox.
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getSignCheckBox() {
		if (signCheckBox == null) {
			signCheckBox = new JCheckBox();
			signCheckBox.setName("signCheckBox");
			// Swing calls item listeners whenever setSelected changes the state, so
			// updateContent's setSelected writes the same value back to the type.
			signCheckBox.addItemListener(new ItemListener() {

				@Override
				public void itemStateChanged(ItemEvent e) {
					getDataType().setHasEncodingSign(getSignCheckBox().isSelected());

				}
			});
		}
		return signCheckBox;
	}

	@Override
	public void setFactory(Factory factory) {
		// Runs after the superclass stores the factory, so the encoding sub-panel works with the
		// same factory as this panel.
		super.setFactory(factory);
		getEncodingAttributesUI().setFactory(factory);

	}

	/**
	 * This method initializes encodingAttributesUI
	 * 
	 * @return de.evrirel.eedb.network.ui.can.subpanels.SignalEncodingAttributesUI
	 */
	private SignalEncodingAttributesUI getEncodingAttributesUI() {
		if (encodingAttributesUI == null) {
			encodingAttributesUI = new SignalEncodingAttributesUI();
			encodingAttributesUI.setName("encodingAttributesUI");
		}
		return encodingAttributesUI;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.evrirel.eedb.network.ui.services.datatypes.panels.AbstractDataTypePanel#updateContent()
	 */
	@Override
	protected void updateContent() {

		// The sub-panel gets the very same type object, so its edits and this panel's edits land
		// on one model.
		getEncodingAttributesUI().setModel(getDataType());
		getLengthField().setValue(getDataType().getLength());
		getSignCheckBox().setSelected(getDataType().hasEncodingSign());

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.evrirel.eedb.network.ui.services.datatypes.panels.AbstractDataTypePanel#getDataType()
	 */
	@Override
	protected EditableScalableDataType getDataType() {
		// Narrows the inherited getter to EditableScalableDataType; any other model class fails
		// here with a ClassCastException.
		return (EditableScalableDataType) super.getDataType();
	}

}
