/*
 * Swing form for editing the member settings of an array data type: its member data type, tag,
 * minimum and maximum size, and mandatory flag. The constructor builds every widget through lazy
 * getters and places it on the form. After that, setModel stores the type and calls updateContent,
 * which copies the type's values into the widgets. Listeners on each widget write user edits
 * straight back to the same type, so the panel and the model share one object rather than a copy.
 * The getDataType override narrows the inherited getter to ArrayDataType for all of these steps.
 */
package de.evrirel.eedb.network.ui.services.datatypes.panels;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.swing.util.UIFactory;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.services.datatypes.AbstractDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.ArrayDataType;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.tellevo.swing.text.JBigIntegerHexField;
import de.tellevo.swing.text.JLongHexField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigInteger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ArrayDataTypeUIDetails extends AbstractDataTypePanel {

	/** {@link JButton} zur Auswahl des Datentypen. */
	private JButton datatypeChooseButton;

	/** {@link JTextField} zur Anzeige des Datentypen. */
	private JTextField datatypeField;

	/** {@link JLabel} zur Anzeige des Datentypen. */
	private JLabel datatypeLabel;

	/** {@link JLabel} zur Anzeige der Tag-ID. */
	private JLabel labelTag;

	/** {@link JLabel} zur Anzeige des MinSize. */
	private JLabel labelMin;

	/** {@link JLabel} zur Anzeige des MaxSize. */
	private JLabel labelMax;

	/** Textfeld zur Eingabe des Tags das in einer Message auf der Bus Schnittstelle verwendet werden soll. */
	private JLongHexField tagTextField;

	/** Textfeld zur Eingabe der Mindestgröße. */
	private JBigIntegerHexField minTextField;

	/** Textfeld zur Eingabe der Maximalgröße. */
	private JBigIntegerHexField maxTextField;

	/** {@link JLabel} für die Mandatory. */
	private JLabel labelMandatory;

	/** {@link JCheckBox} für die Mandatory. */
	private JCheckBox checkboxMandatory;

	public ArrayDataTypeUIDetails() {
		super();
		// Runs before any model is set, so every listener created here may fire while
		// getDataType() is still null.
		initialize();
	}

	/**
	 * Textfeld für die Longzahl für die Tag-ID.
	 * 
	 * @return {@link JTextField} für die Eingabe
	 */
	private JLongHexField getTagTextField() {

		if (tagTextField == null) {
			tagTextField = new JLongHexField();
			tagTextField.setName("tagTextField");
			// The field reports many property changes, but only "number" carries a new value to
			// store.
			tagTextField.addPropertyChangeListener(new PropertyChangeListener() {

				@Override
				public void propertyChange(PropertyChangeEvent e) {

					if (e.getPropertyName().equals("number")) {
						// The number is unboxed to a long, so an empty field (null number) is
						// skipped and the type keeps its previous tag instead of failing on the
						// unboxing.
						if (getDataType() != null && getTagTextField().getNumber() != null) {
							getDataType().setMemberTag(getTagTextField().getNumber().longValue());
						}
					}
				}

			});

			tagTextField.selectHexValue();
		}
		return tagTextField;

	}

	/**
	 * Textfeld für die BigIntegerzahl für die minimale Größe
	 * 
	 * @return {@link JTextField} für die Eingabe
	 */
	private JBigIntegerHexField getMinTextField() {

		if (minTextField == null) {
			minTextField = new JBigIntegerHexField();
			minTextField.setName("minTextField");
			// Min and max fields share the same bounds taken from Signal, so both accept the same
			// range of values.
			minTextField.setMinValue(Signal.BIG_INT_MIN);
			minTextField.setMaxValue(Signal.BIG_INT_MAX);
			minTextField.addPropertyChangeListener(new PropertyChangeListener() {

				@Override
				public void propertyChange(final PropertyChangeEvent e) {

					if (e.getPropertyName().equals("number")) {
						if (getDataType() != null) {

							// Unlike the tag, a null number is passed through, so emptying the
							// field clears the stored minimum size.
							getDataType().setMemberMinSize(getMinTextField().getNumber());
						}

					}
				}
			});

			minTextField.selectHexValue();
		}
		return minTextField;

	}

	/**
	 * Textfeld für die BigIntegerzahl für die maximale Größe
	 * 
	 * @return {@link JTextField} für die Eingabe
	 */
	private JBigIntegerHexField getMaxTextField() {

		if (maxTextField == null) {
			maxTextField = new JBigIntegerHexField();
			maxTextField.setName("maxTextField");
			maxTextField.setMinValue(Signal.BIG_INT_MIN);
			maxTextField.setMaxValue(Signal.BIG_INT_MAX);
			maxTextField.addPropertyChangeListener(new PropertyChangeListener() {

				@Override
				public void propertyChange(final PropertyChangeEvent e) {

					if (e.getPropertyName().equals("number")) {
						if (getDataType() != null) {

							// A null number is passed through here too, so emptying the field
							// clears the stored maximum size.
							getDataType().setMemberMaxSize(getMaxTextField().getNumber());
						}

					}
				}
			});

			maxTextField.selectHexValue();
		}
		return maxTextField;

	}

	/**
	 * methode zum anfordern der TagLabel.
	 * 
	 * @return JLabel|labelTag
	 */
	private JLabel getLabelTag() {

		if (labelTag == null) {
			labelTag = new JLabel();
			labelTag.setText("Member-TagID");
			labelTag.setName("labelTag");

		}
		return labelTag;

	}

	/**
	 * methode zum anfordern des JLabels für die Mindestgröße.
	 * 
	 * @return JLabel|labelMin
	 */
	private JLabel getLabelMin() {

		if (labelMin == null) {
			labelMin = new JLabel();
			labelMin.setText("Member-MinSize");
			labelMin.setName("labelMin");

		}
		return labelMin;

	}

	/**
	 * methode zum anfordern des JLabels für die Maximalgröße.
	 * 
	 * @return JLabel|labelMax
	 */
	private JLabel getLabelMax() {

		if (labelMax == null) {
			labelMax = new JLabel();
			labelMax.setText("Member-MaxSize");
			labelMax.setName("labelMax");

		}
		return labelMax;

	}

	/**
	 * {@link JLabel} für Mandatory.
	 * 
	 * @return {@link JLabel} für Mandatory.
	 */
	private JLabel getLabelMandatory() {

		if (labelMandatory == null) {
			labelMandatory = new JLabel();
			labelMandatory.setText("Member-Mandatory");
			labelMandatory.setName("labelMandatory");
		}
		return labelMandatory;
	}

	/**
	 * {@link JCheckBox} für Mandatory.
	 * 
	 * @return {@link JCheckBox} für Mandatory.
	 */
	private JCheckBox getCheckboxMandatory() {

		if (checkboxMandatory == null) {
			checkboxMandatory = new JCheckBox();
			checkboxMandatory.setName("checkboxMandatory");
			checkboxMandatory.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {

					// Assumes a model is already set, because getDataType() is used without a null
					// check.
					getDataType().setMemberMandatory(getCheckboxMandatory().isSelected());

				}
			});
		}

		return checkboxMandatory;

	}

	/**
	 * This method initializes this.
	 */
	private void initialize() {

		this.setName("ArrayDataTypeUIDetails");
		this.setBorder(BorderFactory.createEmptyBorder(20, 20, 0, 10));
		// There are five columns: right-aligned labels, a gap, a 150dlu field column, a
		// minimum-width column, and a default column holding the chooser button. The rows
		// alternate between content and gaps, so content sits in rows 1, 3, 5, 7 and 9, and row 10
		// adds a paragraph gap at the bottom.
		this.setLayout(new FormLayout(new ColumnSpec[] {

		ColumnSpec.decode("right:default"),
				FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("150dlu"), FormFactory.MIN_COLSPEC,
				FormFactory.DEFAULT_COLSPEC }, new RowSpec[] {

		FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
				FormFactory.PARAGRAPH_GAP_ROWSPEC

		}));
		this.setCaption("Details");
		this.setPanelClassification(DETAILS);

		// CellConstraints take (column, row), so each label sits in column 1 and its editor in
		// column 3 of the same content row.
		this.add(getDatatypeLabel(), new CellConstraints(1, 1));
		this.add(getDatatypeField(), new CellConstraints(3, 1));
		this.add(getDatatypeChooseButton(), new CellConstraints(5, 1));
		this.add(getLabelTag(), new CellConstraints(1, 3));
		this.add(getTagTextField(), new CellConstraints(3, 3));
		this.add(getLabelMin(), new CellConstraints(1, 5));
		this.add(getMinTextField(), new CellConstraints(3, 5));
		this.add(getLabelMax(), new CellConstraints(1, 7));
		this.add(getMaxTextField(), new CellConstraints(3, 7));

		this.add(getLabelMandatory(), new CellConstraints(1, 9));
		this.add(getCheckboxMandatory(), new CellConstraints(3, 9));

	}

	/**
	 * @return the dataType
	 */
	@Override
	protected final ArrayDataType getDataType() {
		// This is final and narrows every use in this class to ArrayDataType. If setModel received
		// another AbstractDataType subclass, the first call after that throws a
		// ClassCastException.
		return (ArrayDataType) super.getDataType();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.evrirel.eedb.network.ui.services.datatypes.panels.AbstractDataTypePanel#updateContent()
	 */
	@Override
	protected void updateContent() {

		// The member tag is a nullable Long. Null leaves the field empty; otherwise it is wrapped
		// as a BigInteger, so a tag of 26 is passed as BigInteger 26.
		getTagTextField().setNumber(
				getDataType().getMemberTag() != null ? BigInteger.valueOf(getDataType().getMemberTag()) : null);

		getMinTextField().setNumber(getDataType().getMemberMinSize());
		getMaxTextField().setNumber(getDataType().getMemberMaxSize());
		getCheckboxMandatory().setSelected(getDataType().isMemberMandatory());
		// With no member data type set, the field shows no text instead of a name.
		getDatatypeField().setText(getDataType().getMemberDataType() != null ? getDataType().getMemberDataType().getName() : null);

	}

	protected JButton getDatatypeChooseButton() {
		if (datatypeChooseButton == null) {
			datatypeChooseButton = new JButton();

			datatypeChooseButton.setText("...");
			datatypeChooseButton.setName("datatypeChooseButton");
			datatypeChooseButton.setToolTipText("Property auswählen");

			datatypeChooseButton.addActionListener(new ActionListener() {

				@SuppressWarnings("unchecked")
				@Override
				public void actionPerformed(ActionEvent pEvent) {

					// The dialog lists the factory's AbstractDataType elements, and its result is
					// read right after open returns.
					ElementListDialog d = new ElementListDialog(getFactory(), AbstractDataType.class, false);
					d.open();

					// A cancelled dialog, or a panel with no model, leaves both the type and the
					// text field unchanged.
					if (getDataType() != null && !d.hasBeenCanceled()) {
						// The chosen object is registered with the factory and the returned
						// instance is what gets stored. A null selection stores null and blanks
						// the field.
						AbstractDataType datatype = (AbstractDataType) getFactory().registerObject(d.getSelectedObject());
						getDataType().setMemberDataType(datatype);
						getDatatypeField().setText(
								datatype == null ? "" : datatype.getName());
					}
				}
			});
		}
		return datatypeChooseButton;
	}

	/**
	 * @return the datatypeField
	 */
	protected JTextField getDatatypeField() {
		if (datatypeField == null) {
			// The field is read-only, so the member type can change only through the chooser
			// button.
			datatypeField = UIFactory.createReadOnlyTextField();
			datatypeField.setName("datatypeField");
		}
		return datatypeField;
	}

	/**
	 * @return the datatypeLabel
	 */
	protected JLabel getDatatypeLabel() {
		if (datatypeLabel == null) {
			datatypeLabel = new JLabel();
			datatypeLabel.setText("Member-Datatype");
			datatypeLabel.setName("datatypeLabel");
		}

		return datatypeLabel;
	}

}
