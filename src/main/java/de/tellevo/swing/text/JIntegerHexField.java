/*
 * A panel that edits one Integer in a text field, shown either in hexadecimal with a "0x" label or
 * in decimal, chosen by two grouped radio buttons. Keystrokes are filtered by
 * allowOnlyDigitsOrHexCharsBetweenMinMax against the current radix and the optional min and max.
 * Text changes that the text field reports as "text" or "paste" property changes go to
 * updateNumber, which parses them into theNumber and fires a "number" property change. Switching
 * radio buttons rewrites the existing text in the other radix through displayHex and displayDec,
 * guarded by the hexRepresentation flag. With allowInherit set, a lone "-" stands for an inherited
 * value and parses to null.
 */
package de.tellevo.swing.text;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.swing.util.UIFactory;

import de.evrirel.eedb.network.beansUI.CaptionPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class JIntegerHexField extends JPanel {

	private JRadioButton decRadioButton = null;

	private JRadioButton hexRadioButton = null;

	private JHexDecTextField integerTextField = null;

	private ButtonGroup buttonGroup = null;

	/**
	 * Last value parsed from the text; null for empty text, text that does not parse, or the
	 * inherit marker.
	 */
	private Integer theNumber = null;

	private JTextField hexLabel = null;

	/**
	 * Tells which radix the current text is written in. It lags the radio buttons until displayHex
	 * or displayDec converts the text, which keeps a conversion from running twice.
	 */
	private boolean hexRepresentation = true;

	/**
	 * Both bounds are checked only while typing, and a null bound means no limit on that side.
	 */
	private Integer minValue;

	private Integer maxValue;

	private boolean allowInherit = false;

	private ColumnSpec prefTextFieldSize = null;

	private ColumnSpec prefTextFieldWithoutLabelSize = null;

	/**
	 * This is the default constructor
	 */
	public JIntegerHexField() {
		this(null, null);
	}

	/**
	 * A null ColumnSpec falls back to "fill:pref:grow(1.0)" for the outer column or the text field
	 * column, respectively.
	 */
	public JIntegerHexField(ColumnSpec prefTextFieldSize, ColumnSpec prefTextFieldWithoutLabelSize) {
		super();
		this.prefTextFieldSize = prefTextFieldSize;
		this.prefTextFieldWithoutLabelSize = prefTextFieldWithoutLabelSize;
		initialize();
		setName("JIntegerHexField");
	}

	public JIntegerHexField(boolean pAllowInherit, Boolean isHex) {
		super();
		allowInherit = pAllowInherit;
		// A null isHex means hex mode.
		hexRepresentation = isHex == null || isHex.booleanValue();
		initialize();
		setName("JIntegerHexField");
	}

	public void allowOnlyDigitsOrHexCharsBetweenMinMax(KeyEvent keyEvent) {
		// Upper-casing the typed character lets "a" to "f" pass the 'A'..'F' test below and the
		// [0-9A-F] match in updateNumber.
		keyEvent.setKeyChar(Character.toUpperCase(keyEvent.getKeyChar()));
		char c = keyEvent.getKeyChar();
		// "-" is let through only when inheriting is allowed. It is refused unless the field is
		// empty or all its text is selected, so it never joins other text.
		if (isInheritValue(String.valueOf(c))) {
			// Example: text "12" with only "2" selected gives 2 > 1, so the "-" is refused.
			if (getIntegerTextField().getText().length()
					> getIntegerTextField().getSelectionEnd() - getIntegerTextField().getSelectionStart()) {
				getToolkit().beep();
				keyEvent.consume();
			}
			return;
		}
		else if (getHexRadioButton().isSelected()) {
			// hier sind auch Buchstaben erlaubt
			if (!Character.isDigit(c) && (c < 'A' || c > 'F') && c != KeyEvent.VK_BACK_SPACE
					&& c != KeyEvent.VK_DELETE) {
				getToolkit().beep();
				keyEvent.consume();
				return;
			}
		}
		else if (!Character.isDigit(c) && c != KeyEvent.VK_BACK_SPACE && c != KeyEvent.VK_DELETE) {
			getToolkit().beep();
			keyEvent.consume();
			return;
		}
		if (c != KeyEvent.VK_BACK_SPACE && c != KeyEvent.VK_DELETE) {
			// The candidate value is the current text with the new character appended at the end,
			// whatever the caret position or selection.
			String text = getIntegerTextField().getText() + c;
			int radix = 10;
			if (getHexRadioButton().isSelected()) {
				radix = 16;
			}
			try {
				Integer value = Integer.valueOf(text, radix);

				if (value == null) {
					return;
				}

				// A value is refused if it exceeds max, or if it is below min while max divided by
				// the radix is also below it. Example in decimal with min 10 and max 100: typing
				// "5" gives 5 < 10, but 100/10 = 10 is not < 5, so it is kept for further digits,
				// while "500" exceeds 100 and is refused.
				if (getMinValue() != null && getMinValue().intValue() > value.intValue()
						&& getMaxValue() != null && getMaxValue().intValue() / radix < value.intValue() ||

				getMaxValue() != null && getMaxValue().intValue() < value.intValue()) {
					getToolkit().beep();
					keyEvent.consume();
				}
			}
			catch (NumberFormatException e) {
				getToolkit().beep();
				keyEvent.consume();
			}
		}
	}

	private void displayDec(ItemEvent itemEvent) {
		// Acts only on the SELECTED event and only while the text is still in hex, so deselection
		// events and repeated selections convert nothing.
		if (itemEvent.getStateChange() == ItemEvent.SELECTED && isHexRepresentation()) {
			getIntegerTextField().setText(hexStringToString(getIntegerTextField().getText()));
			getHexLabel().setText(null);
			setHexRepresentation(false);
		}
	}

	/**
	 * Mirror of displayDec: converts decimal text to hex and shows the "0x" label.
	 */
	private void displayHex(ItemEvent itemEvent) {
		if (itemEvent.getStateChange() == ItemEvent.SELECTED && !isHexRepresentation()) {
			getIntegerTextField().setText(stringToHexString(getIntegerTextField().getText()));
			getHexLabel().setText("0x");
			setHexRepresentation(true);
		}
	}

	private ButtonGroup getButtonGroup() {
		if (buttonGroup == null) {
			buttonGroup = new ButtonGroup();
		}
		return buttonGroup;
	}

	private JRadioButton getDecRadioButton() {
		if (decRadioButton == null) {
			decRadioButton = new JRadioButton() {
				// Ignores the argument, so the radio buttons stay enabled even when the panel or
				// field is disabled.
				public void setEnabled(boolean pEnable) {
					super.setEnabled(true);
				}
			};
			decRadioButton.setText("dec");
			// Action events come only from user clicks, not from setSelected, so the static
			// CaptionPanel mode is changed only by the user.
			decRadioButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent pE) {
					decimalWasChosen();
				}
			});
			decRadioButton.setName("decRadioButton");
		}
		return decRadioButton;
	}

	protected void decimalWasChosen() {
		// Writes a static field, so the choice is shared by every user of CaptionPanel.HEX_MODE
		// and not held per panel.
		CaptionPanel.HEX_MODE = false;
	}

	private JTextField getHexLabel() {
		if (hexLabel == null) {
			hexLabel = UIFactory.createReadOnlyTextField();
			hexLabel.setMinimumSize(new Dimension(20, 23));
			hexLabel.setColumns(2);
			hexLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			hexLabel.setName("hexLabel");
		}
		return hexLabel;
	}

	private JRadioButton getHexRadioButton() {
		if (hexRadioButton == null) {
			hexRadioButton = new JRadioButton() {
				public void setEnabled(boolean pEnable) {
					super.setEnabled(true);
				}
			};
			hexRadioButton.setText("hex");
			hexRadioButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent pE) {
					hexWasChosen();
				}
			});
			hexRadioButton.setName("hexRadioButton");
		}
		return hexRadioButton;
	}

	protected void hexWasChosen() {
		CaptionPanel.HEX_MODE = true;
	}

	public JHexDecTextField getIntegerTextField() {
		if (integerTextField == null) {
			integerTextField = new JHexDecTextField();
			integerTextField.setColumns(8);
			integerTextField.setName("integerTextField");
		}
		return integerTextField;
	}

	public Integer getMaxValue() {
		return maxValue;
	}

	public Integer getMinValue() {
		return minValue;
	}

	public Integer getNumber() {
		return theNumber;
	}

	public boolean isDecMode() {
		return getDecRadioButton().isSelected();
	}

	public boolean isHexMode() {
		return getHexRadioButton().isSelected();
	}

	public boolean isInherit() {
		return isInheritValue(getIntegerTextField().getText());
	}

	/**
	 * Without allowInherit, "-" never counts as the inherit marker.
	 */
	private boolean isInheritValue(String s) {
		return allowInherit && "-".equals(s);
	}

	/**
	 * Converts hex text to decimal, reading it as unsigned so that "FFFFFFFF" becomes
	 * "4294967295".
	 */
	private String hexStringToString(String s) {
		String string = null;
		// Checks the field's current text rather than s; when the field holds the inherit marker,
		// s is returned unchanged.
		if (isInherit()) {
			return s;
		}
		if (s.length() > 0) {
			// A non-empty s that is not valid hex is kept as it is. Empty text returns null.
			try {
				string = String.valueOf(Integer.parseUnsignedInt(s, 16));
			}
			catch (NumberFormatException e) {
				return s;
			}
		}

		return string;
	}

	private void initConnections() {

		getIntegerTextField().addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				// Each reported text change re-parses the whole field text.
				if (e.getPropertyName().equals("text")) {
					updateNumber(String.valueOf(getIntegerTextField().getText()));
				}
				else if (e.getPropertyName().equals("paste")) {
					// A paste is parsed from the event's new value rather than from the field
					// text.
					updateNumber((String) e.getNewValue());
				}
			}
		});

		getIntegerTextField().addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				allowOnlyDigitsOrHexCharsBetweenMinMax(e);
			}
		});

		getHexRadioButton().addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				displayHex(e);
			}
		});

		getDecRadioButton().addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				displayDec(e);
			}
		});

	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		setName("JIntegerHexField");
		FormLayout layout = new FormLayout(new ColumnSpec[] {
				prefTextFieldSize == null ? ColumnSpec.decode("fill:pref:grow(1.0)") : prefTextFieldSize,
				ColumnSpec.decode("8px"), FormFactory.PREF_COLSPEC, ColumnSpec.decode("4px"),
				FormFactory.PREF_COLSPEC }, new RowSpec[] { RowSpec.decode("fill:pref") });

		setLayout(layout);

		add(getHexFieldPanel(), "1,1");
		add(getHexRadioButton(), "3,1");
		add(getDecRadioButton(), "5,1");
		// Listeners are attached before the initial selection below; because hexRepresentation
		// already matches the selected button, displayHex and displayDec convert nothing at
		// start-up.
		initConnections();

		// Grouping the buttons makes selecting one deselect the other, which produces the
		// DESELECTED and SELECTED item events that the converters react to.
		getButtonGroup().add(getHexRadioButton());
		getButtonGroup().add(getDecRadioButton());
		getHexRadioButton().setSelected(hexRepresentation);
		getDecRadioButton().setSelected(!hexRepresentation);
		getHexLabel().setText(hexRepresentation ? "0x" : null);
	}

	private javax.swing.JPanel hexFieldPanel = null;

	private javax.swing.JPanel getHexFieldPanel() {
		if (hexFieldPanel == null) {
			hexFieldPanel = new javax.swing.JPanel();
			hexFieldPanel.setName("hexFieldPanel");
			// Inner layout: a fixed 16dlu column for the "0x" label next to the text field column.
			FormLayout layout2 = new FormLayout(
					new ColumnSpec[] { ColumnSpec.decode("16dlu"),
							prefTextFieldWithoutLabelSize == null ? ColumnSpec.decode("fill:pref:grow(1.0)")
									: prefTextFieldWithoutLabelSize }, new RowSpec[] { FormFactory.PREF_ROWSPEC });
			hexFieldPanel.setLayout(layout2);
			hexFieldPanel.add(getHexLabel(), "1,1");
			hexFieldPanel.add(getIntegerTextField(), "2,1");
		}
		return hexFieldPanel;
	}

	/**
	 * Writes the text in the radix given by hexRepresentation; null clears the field.
	 */
	public void initIntegerTextField(Integer newValue) {
		if (newValue != null) {
			if (isHexRepresentation()) {
				getIntegerTextField().setText(stringToHexString(newValue.toString()));
			}
			else {
				getIntegerTextField().setText(newValue.toString());
			}
		}
		else {
			getIntegerTextField().setText(null);
		}
	}

	public boolean isEditable() {
		return getIntegerTextField().isEditable();
	}

	private boolean isHexRepresentation() {
		return hexRepresentation;
	}

	/**
	 * Fires "editable" only on a real change; the radio buttons are kept enabled either way.
	 */
	public void setEditable(boolean b) {
		boolean old = isEditable();
		if (b != old) {
			boolean oldVal = old;
			getIntegerTextField().setEditable(b);
			firePropertyChange("editable", oldVal, b);
			repaint();
		}
		getHexRadioButton().setEnabled(true);
		getDecRadioButton().setEnabled(true);
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		boolean fieldEnabled = enabled;
		getIntegerTextField().setEnabled(fieldEnabled);
		getHexRadioButton().setEnabled(true);
		getDecRadioButton().setEnabled(true);
	}

	public void setHexRepresentation(boolean newHexRepresentation) {
		hexRepresentation = newHexRepresentation;
	}

	public void setMaxValue(Integer newMaxValue) {
		maxValue = newMaxValue;
	}

	public void setMinValue(Integer newMinValue) {
		minValue = newMinValue;
	}

	public void setNumber(Integer newValue) {
		// Compares references, so a different Integer object with an equal value still passes and
		// refreshes the text.
		if (theNumber != newValue) {
			Integer oldValue = getNumber();
			theNumber = newValue;
			initIntegerTextField(getNumber());
			firePropertyChange("number", oldValue, newValue);

			// Re-selects the hex button from the flag, so the buttons match the radix used to
			// write the text.
			getHexRadioButton().setSelected(hexRepresentation);
		}
	}

	/**
	 * Converts decimal text to upper-case hex; the inherit marker and empty text are handled
	 * before parsing, and empty text yields null.
	 */
	private String stringToHexString(String s) {
		String hexString = null;
		if (isInheritValue(s)) {
			return s;
		}
		if (s.length() > 0) {
			// Example: "255" becomes "FF". Negative numbers give their eight-digit
			// two's-complement form, for example "FFFFFFFF". Text that is no number is kept.
			try {
				hexString = Integer.toHexString(Integer.parseInt(s)).toUpperCase();
			}
			catch (NumberFormatException e) {
				return s;
			}
		}

		return hexString;
	}

	/**
	 * The value is trimmed first; empty text and the inherit marker both give null.
	 */
	public void updateNumber(String value) {
		String s = value.trim();
		Integer newValue;
		if (s.length() == 0) {
			newValue = null;
		}
		else if (allowInherit && "-".equals(s)) {
			newValue = null;
		}
		else if (getHexRadioButton().isSelected()) {
			// A leading "0x" or "0X" is dropped, so "0x1F" parses like "1F".
			if (s.toLowerCase().indexOf("0x") == 0) {
				s = s.substring(2);
			}
			// Only upper-case hex digits match; lower-case text gives null here.
			boolean isHex = s.matches("[0-9A-F]+");
			if (!isHex) {
				newValue = null;
			}
			else {
				// Up to eight digits are read as two's complement, so the text of a negative
				// number maps back to that number.
				newValue = Integer.valueOf(Integer.parseUnsignedInt(s, 16));
			}
		}
		else {
			// A negative number, as shown after switching from its hex form, is read as well, and
			// a leading zero does not make it octal.
			boolean isNumber = s.matches("-?[0-9]+");
			if (isNumber) {
				newValue = Integer.valueOf(s);
			}
			else {
				newValue = null;
			}
		}

		// Fires even when the value has not changed; property change support suppresses the event
		// when the old and new values are equal.
		Integer oldValue = this.getNumber();
		this.theNumber = newValue;
		firePropertyChange("number", oldValue, newValue);
	}

	public void selectDecimalValue() {
		getDecRadioButton().setSelected(true);
	}

	public void selectHexValue() {
		getHexRadioButton().setSelected(true);
	}

	/**
	 * Built from theNumber, not from the text. In hex mode negative numbers show their
	 * two's-complement form, for example -1 gives "FFFFFFFF".
	 */
	public String getNumberToDisplay() {
		if (this.getNumber() == null) {
			return null;
		}
		if (this.getHexRadioButton().isSelected()) {
			return Integer.toHexString(this.getNumber()).toUpperCase();
		}
		else {
			return this.getNumber().toString();
		}
	}

}
