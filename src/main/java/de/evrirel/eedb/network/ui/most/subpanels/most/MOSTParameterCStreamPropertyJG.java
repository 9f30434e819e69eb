/*
 * Editor for a CSTREAM parameter: a max-length field, a media-type text field and, outside the
 * MOST editor, a length-field-size combo box. setModel/setProperty load the property's values into
 * these controls. From then on, each control writes straight back into the same property object:
 * the text fields on every key release, the combo box on every action event. setProperty must
 * therefore be called before the user edits anything, because each listener dereferences
 * getProperty().
 */
package de.evrirel.eedb.network.ui.most.subpanels.most;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.most.ParameterCStreamProperty;
import de.tellevo.swing.text.JIntegerValidatingField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * @description MOST Datentyp CSTREAM
 * 
 */
public class MOSTParameterCStreamPropertyJG extends CaptionPanel {
	private JTextField mediaTypeTextField;
	private JLabel mediaTypeLabel;
	private JIntegerValidatingField maxLengthIntegerValidatingField;
	private JLabel maxLengthLabel;
	private JLabel lengthFieldSizeLabel;
	private JComboBox lengthFieldSizeComboBox;
	
    /**
     * Loaded once when the class is initialised and shared by all instances; the label getters
     * read their captions from it.
     */
    private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");

	private ParameterCStreamProperty property;

	/**
	 * Diese Klasse definiert den Editor der sich Anwählt, wenn für einen
	 * Parameter der MOST-Datentyp CSTREAM gesetzt ist.
	 *  
	 */
	public MOSTParameterCStreamPropertyJG() {
		super();
		// Labels go right-aligned in column 1 and editors in column 3. Rows 1, 3 and 5 hold the
		// three fields, and rows 2 and 4 are gaps.
		setLayout(new FormLayout(
				new ColumnSpec[] {FormFactory.DEFAULT_COLSPEC,
						FormFactory.RELATED_GAP_COLSPEC,
						FormFactory.DEFAULT_COLSPEC,},
				new RowSpec[] {FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
					FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("default"),}));
		add(getMaxLengthLabel(), new CellConstraints(1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));
		add(getMaxLengthIntegerValidatingField(), new CellConstraints(3, 1, CellConstraints.LEFT, CellConstraints.DEFAULT));
		add(getMediaTypeLabel(), new CellConstraints(1, 3,CellConstraints.RIGHT, CellConstraints.DEFAULT));
		add(getMediaTypeTextField(), new CellConstraints(3, 3));
		//show lengthFieldSize only outside the MOST editor
		if(!ApplicationContext.isMOSTEditor()){	
			// When this block is skipped, row 5 stays empty. The combo box is still created later
			// by setProperty and keeps writing into the property.
			add(getLengthFieldSizeLabel(), new CellConstraints(1, 5, CellConstraints.RIGHT, CellConstraints.DEFAULT));
		    add(getLengthFieldSizeComboBox(), new CellConstraints(3, 5));
		}
		setName("MOSTParameterCStreamPropertyJG");
	}

	@Override
	public void setModel(Object object) {
		setProperty((ParameterCStreamProperty) object);
	}

	/**
	 * Diese Methode gibt die Instance der Properties zurück
	 * 
	 * @return Property
	 */
	public ParameterCStreamProperty getProperty() {
		return property;
	}

	/**
	 * Diese Methode setzt den aktuellen Property und trägt die Werte in die
	 * GUI Elemente ein.
	 */
	public void setProperty(ParameterCStreamProperty property) {
		this.property = property;
		getMaxLengthIntegerValidatingField().setValue(property.getMaxLength());
		getMediaTypeTextField().setText(property.getMediaType());
		// The stored byte count is mapped to its LengthFieldSize constant for display, because the
		// combo box holds the enum constants, not plain numbers.
		getLengthFieldSizeComboBox().setSelectedItem(ParameterCStreamProperty.LengthFieldSize.getByByteCount(property.getLengthFieldSize()));
	}

	protected JLabel getMaxLengthLabel() {
		if (maxLengthLabel == null) {
			maxLengthLabel = new JLabel();
			maxLengthLabel.setText(resGUI.getString("MOSTParameterCStreamProperty.Label.MaxLength"));
			maxLengthLabel.setName("maxLengthLabel");
		}
		return maxLengthLabel;
	}

	protected JIntegerValidatingField getMaxLengthIntegerValidatingField() {
		if (maxLengthIntegerValidatingField == null) {
			maxLengthIntegerValidatingField = new JIntegerValidatingField();
			maxLengthIntegerValidatingField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent pEvent) {
					// Fires on every released key, so the property follows the field as the user
					// types instead of only on focus loss.
					getProperty().setMaxLength(maxLengthIntegerValidatingField.getValue());
				}
			});
			maxLengthIntegerValidatingField.setName("maxLengthIntegerValidatingField");
		}
		return maxLengthIntegerValidatingField;
	}

	protected JLabel getMediaTypeLabel() {
		if (mediaTypeLabel == null) {
			mediaTypeLabel = new JLabel();
			mediaTypeLabel.setText(resGUI.getString("MOSTParameterCStreamProperty.Label.MediaType"));
			mediaTypeLabel.setName("mediaTypeLabel");
		}
		return mediaTypeLabel;
	}

	protected JTextField getMediaTypeTextField() {
		if (mediaTypeTextField == null) {
			mediaTypeTextField = new JTextField();
			mediaTypeTextField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent pEvent) {
					// The whole current text replaces the media type on each key release, so an
					// empty field stores an empty string.
					getProperty().setMediaType(mediaTypeTextField.getText());
				}
			});
			mediaTypeTextField.setName("mediaTypeTextField");
		}
		return mediaTypeTextField;
	}
	//choice of the length field size
	public final JLabel getLengthFieldSizeLabel() {
		if (lengthFieldSizeLabel == null) {
			lengthFieldSizeLabel = new JLabel();
			lengthFieldSizeLabel.setText(resGUI.getString("MOSTParameterCStreamProperty.Label.LengthFieldSize"));
			lengthFieldSizeLabel.setName("lengthFieldSizeLabel");
		}
		return lengthFieldSizeLabel;
	}

	public final JComboBox getLengthFieldSizeComboBox() {
		if (lengthFieldSizeComboBox == null) {
			// The list holds every LengthFieldSize constant in declaration order.
			lengthFieldSizeComboBox = new JComboBox(ParameterCStreamProperty.LengthFieldSize.values());
			lengthFieldSizeComboBox.setName("lengthFieldSizeComboBox");
			lengthFieldSizeComboBox.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// The selected enum is converted back to its byte count, which is the form the
					// property stores.
					getProperty().setLengthFieldSize(((ParameterCStreamProperty.LengthFieldSize)lengthFieldSizeComboBox.getSelectedItem()).getByteCount());
				}
			});
		}
		return lengthFieldSizeComboBox;
	}
}
