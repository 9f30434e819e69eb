/*
 * Details panel for a fixed common data type, with a coding reference text field and a length
 * field. updateContent fills both fields from the current type. Only the coding field writes back,
 * on each key release; the length field is disabled and has no listener, so it only displays the
 * value.
 */
package de.evrirel.eedb.network.ui.services.datatypes.panels;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.services.datatypes.FixedCommonDataType;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class FixedCommonDataTypeUIDetails extends AbstractDataTypePanel {

	private JLabel labelCoding;

	private JTextField codingTextField;

	private JLabel labelLength;

	private JTextField lengthTextField;

	public FixedCommonDataTypeUIDetails() {
		initialize();
	}

	private JTextField getCodingTextField() {
		if (codingTextField == null) {
			codingTextField = new JTextField();
			codingTextField.setName("codingTextField");
			// Every key release writes the whole text back to the type.
			codingTextField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					// Text changed without a key release, such as the setText in updateContent, is
					// not written back, so loading a type does not echo its value into it.
					getDataType().setCodingRef(getCodingTextField().getText());
				}
			});
		}
		return codingTextField;
	}

	private JTextField getLengthTextField() {
		if (lengthTextField == null) {
			lengthTextField = new JTextField();
			lengthTextField.setName("lengthTextField");
			lengthTextField.setEnabled(false);
		}
		return lengthTextField;
	}

	private JLabel getLabelCoding() {
		if (labelCoding == null) {
			labelCoding = new JLabel();
			labelCoding.setText("Coding");
			labelCoding.setName("labelCoding");
		}
		return labelCoding;
	}

	private JLabel getLabelLength() {
		if (labelLength == null) {
			labelLength = new JLabel();
			labelLength.setText("L\u00e4nge");
			labelLength.setName("labelLength");
		}
		return labelLength;
	}

	private void initialize() {
		this.setName("FixedCommonDataTypeUIDetails");
		this.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 10));

		// Column 3 grows to fill the width. The rows alternate gaps and default-height rows, but
		// only rows 2 and 4 receive components.
		this.setLayout(new FormLayout(
				new ColumnSpec[] { ColumnSpec.decode("right:default"), FormFactory.RELATED_GAP_COLSPEC,
						ColumnSpec.decode("fill:default:grow(1.0)"), FormFactory.UNRELATED_GAP_COLSPEC, },
				new RowSpec[] { FormFactory.UNRELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
						FormFactory.PARAGRAPH_GAP_ROWSPEC, }));
		this.setCaption("Details");
		this.setPanelClassification(DETAILS);

		this.add(getLabelCoding(), new CellConstraints(1, 2));
		this.add(getCodingTextField(), new CellConstraints(3, 2));
		this.add(getLabelLength(), new CellConstraints(1, 4));
		this.add(getLengthTextField(), new CellConstraints(3, 4));
	}

	@Override
	protected final FixedCommonDataType getDataType() {
		// The panel's type must be a FixedCommonDataType, or this cast throws ClassCastException.
		return (FixedCommonDataType) super.getDataType();
	}

	@Override
	protected void updateContent() {
		getCodingTextField().setText(getDataType().getCodingRef());
		// The numeric length is shown as text, so a length of 8 displays as "8".
		getLengthTextField().setText(String.valueOf(getDataType().getLength()));
	}

}
