package de.evrirel.eedb.network.ui.services.datatypes.panels;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.services.datatypes.EditableStringDataType;
import de.tellevo.swing.text.JBigIntegerValidatingField;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class EditableStringDataTypeUIDetails extends AbstractDataTypePanel {

	/** {@link JLabel} zur Anzeige der Kodierungsart. */
	private JLabel labelCoding;

	/** Textfeld zur Eingabe der Kodierungsart. */
	private JTextField codingTextField;

	/** {@link JLabel} zur Anzeige des MinSize. */
	private JLabel labelMin;

	/** {@link JLabel} zur Anzeige des MaxSize. */
	private JLabel labelMax;

	/** Textfeld zur Eingabe der Mindestgröße. */
	private JBigIntegerValidatingField minTextField;

	/** Textfeld zur Eingabe der Maximalgröße. */
	private JBigIntegerValidatingField maxTextField;

	public EditableStringDataTypeUIDetails() {
		super();
		initialize();
	}

	/**
	 * Textfeld für die Kodierungsart.
	 * 
	 * @return {@link JTextField} für die Eingabe
	 */
	private JTextField getCodingTextField() {

		if (codingTextField == null) {
			codingTextField = new JTextField();
			codingTextField.setName("codingTextField");
			// Every key release writes the whole text back to the type.
			codingTextField.addKeyListener(new KeyAdapter() {

				@Override
				public void keyReleased(KeyEvent e) {
					getDataType().setCodingRef(getCodingTextField().getText());
				}
			});
		}
		return codingTextField;

	}

	/**
	 * Textfeld für die minimale Größe
	 * 
	 * @return {@link JTextField} für die Eingabe
	 */
	private JBigIntegerValidatingField getMinTextField() {

		if (minTextField == null) {
			minTextField = new JBigIntegerValidatingField();
			minTextField.setName("minTextField");
			// An empty field writes null, which clears the minimum on the type.
			minTextField.addKeyListener(new KeyAdapter() {

				@Override
				public void keyReleased(KeyEvent e) {
					getDataType().setMin(getMinTextField().getValue());
				}
			});
		}
		return minTextField;

	}

	/**
	 * Textfeld für die maximale Größe
	 * 
	 * @return {@link JTextField} für die Eingabe
	 */
	private JBigIntegerValidatingField getMaxTextField() {

		if (maxTextField == null) {
			maxTextField = new JBigIntegerValidatingField();
			maxTextField.setName("maxTextField");
			maxTextField.addKeyListener(new KeyAdapter() {

				@Override
				public void keyReleased(KeyEvent e) {
					getDataType().setMax(getMaxTextField().getValue());
				}
			});
		}
		return maxTextField;

	}

	/**
	 * methode zum anfordern der Coding Label.
	 * 
	 * @return JLabel|labelCoding
	 */
	private JLabel getLabelCoding() {

		if (labelCoding == null) {
			labelCoding = new JLabel();
			labelCoding.setText("Coding");
			labelCoding.setName("labelCoding");

		}
		return labelCoding;

	}

	/**
	 * methode zum anfordern des JLabels für die Mindestgröße.
	 * 
	 * @return JLabel|labelMin
	 */
	private JLabel getLabelMin() {

		if (labelMin == null) {
			labelMin = new JLabel();
			labelMin.setText("Min");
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
			labelMax.setText("Max");
			labelMax.setName("labelMax");

		}
		return labelMax;

	}

	/**
	 * This method initializes this.
	 */
	private void initialize() {

		this.setName("EditableStringDataTypeUIDetails");
		this.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 10));
		// Content rows are at 2, 4 and 6 because the first row is a leading gap.
		this.setLayout(new FormLayout(new ColumnSpec[] {

				ColumnSpec.decode("right:default"), FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("fill:default:grow(1.0)"), FormFactory.UNRELATED_GAP_COLSPEC,

		}, new RowSpec[] {
				
				FormFactory.UNRELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC, FormFactory.PARAGRAPH_GAP_ROWSPEC

		}));
		this.setCaption("Details");
		this.setPanelClassification(DETAILS);

		
		this.add(getLabelCoding(), new CellConstraints(1, 2));
		this.add(getCodingTextField(), new CellConstraints(3, 2));
		this.add(getLabelMin(), new CellConstraints(1, 4));
		this.add(getMinTextField(), new CellConstraints(3, 4));
		this.add(getLabelMax(), new CellConstraints(1, 6));
		this.add(getMaxTextField(), new CellConstraints(3, 6));

	}

	/**
	 * @return the dataType
	 */
	@Override
	protected final EditableStringDataType getDataType() {
		// Fails with a ClassCastException if the model is not an EditableStringDataType.
		return (EditableStringDataType) super.getDataType();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.evrirel.eedb.network.ui.services.datatypes.panels.AbstractDataTypePanel#updateContent()
	 */
	@Override
	protected void updateContent() {

		// The key listeners write edits back to the type; setting the fields here fires none of them.
		getCodingTextField().setText(getDataType().getCodingRef());

		// Min and max are shown in decimal, and null clears the field.
		getMinTextField().setValue(getDataType().getMin());
		getMaxTextField().setValue(getDataType().getMax());

	}
}
