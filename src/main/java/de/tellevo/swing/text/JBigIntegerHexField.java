/*
 * Shows a BigInteger in a text field that two radio buttons switch between hexadecimal and
 * decimal, with a read-only "0x" prefix box beside it. Typed keys are filtered by
 * allowOnlyDigitsOrHexCharsBetweenMinMax, and revalidateData then normalises the text through
 * validateString. Each document change reaches updateNumber through the bound field's "text"
 * property and fires a "number" property change. Switching buttons converts the existing text
 * between radixes in displayHex and displayDec, guarded by hexRepresentation, which records the
 * radix the text is written in. With allowInherit set, a lone "-" stands for an inherited value
 * and gives a null number.
 */
package de.tellevo.swing.text;

import com.jgoodies.swing.util.UIFactory;

import de.tellevo.util.LOG;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigInteger;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class JBigIntegerHexField extends JPanel {

	/**
	 * When true, a text of exactly "-" is read as the inherit marker by isInheritValue and by the
	 * key filter.
	 */
	private boolean allowInherit = false;

	/**
	 * Radix the text is currently written in, true for hex; displayHex and displayDec flip it only
	 * after they have converted the text.
	 */
	private boolean hexRepresentation;

	/**
	 * Upper bound, null meaning none; the key filter checks it and validateString clamps to it.
	 */
	private BigInteger maxValue;

	/**
	 * Lower bound, null meaning none; only the key filter applies it, validateString never does.
	 */
	private BigInteger minValue;

	private ButtonGroup buttonGroup = null;

	private JRadioButton decRadioButton = null;

	/**
	 * Bound text field whose "text" property events drive updateNumber.
	 */
	private JBoundTextField integerTextField = null;

	private JRadioButton hexRadioButton = null;

	/**
	 * Read-only box showing "0x" in hex mode and nothing in dec mode.
	 */
	private JTextField hexLabel = null;

	/**
	 * Value last derived from the text or set through setNumber; null for an empty text or the
	 * inherit marker.
	 */
	private BigInteger theNumber = null;

	/**
	 * This is the default constructor
	 */
	public JBigIntegerHexField() {
		super();
		// initialize builds the layout, wires the listeners and selects hex, so the field starts
		// in hex representation.
		initialize();
		setName("JBigIntegerHexField"); //$NON-NLS-1$
	}

	public JBigIntegerHexField(final boolean pAllowInherit, Boolean isHex) {
		this();
		allowInherit = pAllowInherit;
		// Passing false selects the dec button, which also updates the radix tracking and label.
		if (isHex != null && !isHex) {
			selectDecimalValue();
		}
	}

	/**
	 * @param layout
	 */
	public JBigIntegerHexField(final LayoutManager layout) {
		super(layout);
		setName("JBigIntegerHexField"); //$NON-NLS-1$
	}

	/**
	 * @param layout
	 * @param isDoubleBuffered
	 */
	public JBigIntegerHexField(final LayoutManager layout, final boolean isDoubleBuffered) {
		super(layout, isDoubleBuffered);
		setName("JBigIntegerHexField"); //$NON-NLS-1$
	}

	/**
	 * Runs from keyTyped before the character reaches the document, so it judges the current text
	 * with the new character appended at its end and rejects by beeping and consuming the event.
	 * The character is upper-cased first, so a-f are accepted and stored as A-F.
	 */
	public void allowOnlyDigitsOrHexCharsBetweenMinMax(final KeyEvent keyEvent) {
		keyEvent.setKeyChar(Character.toUpperCase(keyEvent.getKeyChar()));
		final char c = keyEvent.getKeyChar();
		// A lone "-" marks the inherit value when allowInherit is set. Typing it is rejected unless
		// the field is empty or all its text is selected, so it never joins other text. Otherwise
		// it passes unchecked, since the min/max test below cannot parse it.
		if (isInheritValue(String.valueOf(c))) {
			if (getIntegerTextField().getText().length()
					> getIntegerTextField().getSelectionEnd() - getIntegerTextField().getSelectionStart()) {
				getToolkit().beep();
				keyEvent.consume();
			}
			return;
		}
		// Hex mode admits digits and A-F, dec mode only digits, besides the two deletion keys.
		if (getHexRadioButton().isSelected()) {
			if (!Character.isDigit(c) && ((c < 'A') || (c > 'F')) && (c != 0x08) && (c != 0x7F)) {
				getToolkit().beep();
				keyEvent.consume();
				return;
			}
		}
		else { // dec radio selected
			if (!Character.isDigit(c) && (c != 0x08) && (c != 0x7F)) {
				getToolkit().beep();
				keyEvent.consume();
				return;
			}
		}
		if ((c == 0x08) || (c == 0x7F)) { // Backspace, DEL-Key: Darf man immer
			// tun.
			return;
		}

		// The candidate is parsed in the radix of the selected button.
		final String text = getIntegerTextField().getText() + c;
		int radix = 10;
		if (getHexRadioButton().isSelected()) {
			radix = 16;
		}
		try {
			// Example in dec with min 100 and max 500: typing 6 into an empty field gives 6, below
			// min but 6*10=60 is within 500, so it passes; typing 0 next gives 60, and 600 exceeds
			// 500, so it is rejected; 501 is rejected as above max.
			final BigInteger value = new BigInteger(text, radix);
			// Nun Grenzen prüfen:
			// Below min is rejected only when no further digit could stay within max.
			if (((getMinValue() != null) && (value.compareTo(getMinValue()) < 0) && (getMaxValue() != null)
					&& (getMaxValue().compareTo(value.multiply(BigInteger.valueOf(radix))) < 0))
					|| ((getMaxValue() != null) && (getMaxValue().compareTo(value) < 0))) {
				getToolkit().beep();
				keyEvent.consume();
			}
		}
		catch (final NumberFormatException e) {
			// A candidate that does not parse in the current radix is rejected as well.
			getToolkit().beep();
			keyEvent.consume();
		}
	}

	/**
	 * Replaces the text with its normalised form from validateString; a difference only in letter
	 * case leaves the text untouched.
	 */
	private void revalidateData() {
		final String before = getIntegerTextField().getText();
		final String after = validateString(before);
		if (!before.equalsIgnoreCase(after)) {
			getIntegerTextField().setText(after);
		}
	}

	/**
	 * Called by the dec button's action listener; does nothing here.
	 */
	protected void decimalWasChosen() {
		// To overwrite for special data-bindings!
	}

	/**
	 * This method initializes buttonGroup
	 *
	 * @return ButtonGroup
	 */
	protected ButtonGroup getButtonGroup() {
		if (buttonGroup == null) {
			buttonGroup = new ButtonGroup();
		}
		return buttonGroup;
	}

	/**
	 * This method initializes decRadioButton
	 *
	 * @return JRadioButton
	 */
	public JRadioButton getDecRadioButton() {
		if (decRadioButton == null) {
			// The anonymous subclass ignores the requested state and always enables the button, so
			// disabling the panel never disables the radix choice.
			decRadioButton = new JRadioButton() {
				@Override
				public void setEnabled(final boolean pEnable) {
					super.setEnabled(true);
				}
			};
			decRadioButton.setText("dec"); //$NON-NLS-1$
			decRadioButton.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent pE) {
					decimalWasChosen();
				}
			});
			decRadioButton.setName("decRadioButton"); //$NON-NLS-1$
		}
		return decRadioButton;
	}

	/**
	 * This method initializes hexLabel
	 *
	 * @return JTextField
	 */
	private JTextField getHexLabel() {
		if (hexLabel == null) {
			// Two columns, right-aligned, so the prefix stands next to the text field placed to
			// its right.
			hexLabel = UIFactory.createReadOnlyTextField();
			hexLabel.setColumns(2);
			hexLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			hexLabel.setName("hexLabel"); //$NON-NLS-1$
		}
		return hexLabel;
	}

	/**
	 * This method initializes hexRadioButton
	 *
	 * @return JRadioButton
	 */
	public JRadioButton getHexRadioButton() {
		if (hexRadioButton == null) {
			// Overrides setEnabled the same way as the dec button, so hex also stays selectable.
			hexRadioButton = new JRadioButton() {
				/*
				 * (non-Javadoc)
				 *
				 * @see java.awt.Component#setEnabled(boolean)
				 */
				@Override
				public void setEnabled(final boolean pEnable) {
					// Echt jetzt. Ehrlich wahr. Das muss so.
					super.setEnabled(true);
				}
			};
			hexRadioButton.setText("hex"); //$NON-NLS-1$
			hexRadioButton.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent pE) {
					hexWasChosen();
				}
			});
			hexRadioButton.setName("hexRadioButton"); //$NON-NLS-1$
		}
		return hexRadioButton;
	}

	/**
	 * Called by the hex button's action listener; does nothing here.
	 */
	protected void hexWasChosen() {
		// To overwrite for special data-bindings!
	}

	/**
	 * This method initializes integerTextField
	 *
	 * @return JBoundTextField
	 */
	public JBoundTextField getIntegerTextField() {
		if (integerTextField == null) {
			integerTextField = new JBoundTextField();
			integerTextField.setColumns(8);
			integerTextField.setName("integerTextField"); //$NON-NLS-1$
		}
		return integerTextField;
	}

	public BigInteger getMaxValue() {
		return maxValue;
	}

	public BigInteger getMinValue() {
		return minValue;
	}

	public BigInteger getNumber() {
		return theNumber;
	}

	public boolean isDecMode() {
		return getDecRadioButton().isSelected();
	}

	/**
	 * @return true, if click at hex
	 */
	public boolean isHexMode() {
		return getHexRadioButton().isSelected();
	}

	/**
	 * True only when allowInherit is set and the whole text is "-".
	 */
	public boolean isInherit() {
		return isInheritValue(getIntegerTextField().getText());
	}

	private boolean isInheritValue(final String s) {
		return allowInherit && "-".equals(s); //$NON-NLS-1$
	}

	/**
	 * Converts hex text to decimal, e.g. "FF" to "255". Text that does not parse comes back
	 * unchanged, and an empty string gives null, which clears the field in setText. The inherit
	 * test reads the field's current text, which is what displayDec passes in.
	 */
	private String hexStringToString(final String s) {
		String string = null;
		if (isInherit()) {
			return s;
		}
		if (s.length() > 0) {
			try {
				string = new BigInteger(s, 16).toString(10);
			}
			catch (final NumberFormatException e) {
				return s;
			}
		}
		return string;
	}

	/**
	 * This method initializes connections
	 */
	private void initConnections() {
		// JBoundTextField fires "text" on every insert, remove and change of its document, so
		// typing, pasting and setText all update the number.
		getIntegerTextField().addPropertyChangeListener(new PropertyChangeListener() {

			public void propertyChange(final PropertyChangeEvent evt) {
				if (evt.getPropertyName().equals("text")) { //$NON-NLS-1$
					updateNumber(String.valueOf(getIntegerTextField().getText()));
				}
			}

		});
		// Input-method events are only logged.
		getIntegerTextField().addInputMethodListener(new InputMethodListener() {

			public void inputMethodTextChanged(final InputMethodEvent event) {
				LOG.logger().info("inputMethodTextChanged" + event); //$NON-NLS-1$
			}

			public void caretPositionChanged(final InputMethodEvent event) {
				LOG.logger().info("inputMethodTextChanged" + event); //$NON-NLS-1$
			}
		});
		// Filtering runs first and may consume the key; revalidateData then normalises whatever
		// text is already in the field.
		getIntegerTextField().addKeyListener(new KeyAdapter() {

			@Override
			public void keyTyped(final KeyEvent e) {
				allowOnlyDigitsOrHexCharsBetweenMinMax(e);
				revalidateData();
			}
		});
		// The ButtonGroup deselects the other button, which fires a DESELECTED event that both
		// display methods ignore.
		getHexRadioButton().addItemListener(new ItemListener() {

			public void itemStateChanged(final ItemEvent e) {
				displayHex(e);
			}
		});
		getDecRadioButton().addItemListener(new ItemListener() {

			public void itemStateChanged(final ItemEvent e) {
				displayDec(e);
			}
		});
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		// The default constructor replaces this name after initialize returns.
		setName("JIntegerHexField"); //$NON-NLS-1$
		setLayout(new GridBagLayout());
		setSize(275, 63);
		final GridBagConstraints constraintsHexLabel = new GridBagConstraints();
		constraintsHexLabel.gridx = 0;
		constraintsHexLabel.gridy = 0;
		constraintsHexLabel.insets = new Insets(0, 0, 0, 0);
		add(getHexLabel(), constraintsHexLabel);

		final GridBagConstraints constraintsIntegerTextField = new GridBagConstraints();
		constraintsIntegerTextField.gridx = 1;
		constraintsIntegerTextField.gridy = 0;
		constraintsIntegerTextField.fill = GridBagConstraints.HORIZONTAL;
		constraintsIntegerTextField.weightx = 1.0;
		constraintsIntegerTextField.insets = new Insets(0, 0, 0, 4);
		add(getIntegerTextField(), constraintsIntegerTextField);

		final GridBagConstraints constraintsHexRadioButton = new GridBagConstraints();
		constraintsHexRadioButton.gridx = 2;
		constraintsHexRadioButton.gridy = 0;
		constraintsHexRadioButton.insets = new Insets(0, 4, 0, 4);
		add(getHexRadioButton(), constraintsHexRadioButton);

		final GridBagConstraints constraintsDecRadioButton = new GridBagConstraints();
		constraintsDecRadioButton.gridx = 3;
		constraintsDecRadioButton.gridy = 0;
		add(getDecRadioButton(), constraintsDecRadioButton);
		// Listeners are attached before hex is selected, so that selection fires displayHex; with
		// hexRepresentation still false it converts the empty text to null, sets the "0x" label
		// and sets the flag.
		initConnections();
		getButtonGroup().add(getHexRadioButton());
		getButtonGroup().add(getDecRadioButton());
		getHexRadioButton().setSelected(true);

		setHexRepresentation(true);
	}

	/**
	 * Writes newValue in the radix recorded by hexRepresentation, not that of the selected button;
	 * null clears the field. Writing the text re-enters updateNumber through the text listener.
	 */
	public void initIntegerTextField(final BigInteger newValue) {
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

	/**
	 * @return the hexRepresentation
	 */
	private boolean isHexRepresentation() {
		return hexRepresentation;
	}

	/**
	 * Fires an "editable" property change and repaints only when the state actually changes.
	 */
	public void setEditable(final boolean b) {
		final boolean editable = isEditable();
		if (b != editable) {
			boolean oldVal = editable;
			getIntegerTextField().setEditable(b);
			firePropertyChange("editable", Boolean.valueOf(oldVal), Boolean.valueOf(b)); //$NON-NLS-1$
			repaint();
		}
		// Dies muss so, da die Button sonst nicht mehr wählbar wären.
		getHexRadioButton().setEnabled(true);
		getDecRadioButton().setEnabled(true);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.awt.Component#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(final boolean enabled) {
		// The panel and the text field follow the flag, while both radio buttons stay enabled.
		super.setEnabled(enabled);
		getIntegerTextField().setEnabled(enabled);
		// Dies muss so, da die Button sonst nicht mehr wählbar wären.
		getHexRadioButton().setEnabled(true);
		getDecRadioButton().setEnabled(true);
	}

	/**
	 * @param newHexRepresentation
	 *            the hexRepresentation to set
	 */
	public void setHexRepresentation(final boolean newHexRepresentation) {
		hexRepresentation = newHexRepresentation;
	}

	public void setMaxValue(final BigInteger newMaxValue) {
		maxValue = newMaxValue;
	}

	public void setMinValue(final BigInteger newMinValue) {
		minValue = newMinValue;
	}

	/**
	 * Compares references, so an equal value held in another BigInteger object still rewrites the
	 * text. Writing the text runs updateNumber, which derives theNumber again from the displayed
	 * string. Finally hex is selected, and if decimal text was shown, displayHex converts it to
	 * hex.
	 */
	public void setNumber(final BigInteger newValue) {
		if (theNumber != newValue) {
			final BigInteger oldValue = getNumber();
			theNumber = newValue;
			initIntegerTextField(getNumber());
			firePropertyChange("number", oldValue, newValue); //$NON-NLS-1$
			selectHexValue();
		}
	}

	/**
	 * Converts decimal text to upper-case hex, e.g. "255" to "FF"; the inherit marker and
	 * unparsable text come back unchanged, and an empty string gives null.
	 */
	private String stringToHexString(final String s) {
		String hexString = null;
		if (isInheritValue(s)) {
			return s;
		}
		if (s.length() > 0) {
			try {
				hexString = new BigInteger(s, 10).toString(16).toUpperCase();
			}
			catch (final NumberFormatException e) {
				return s;
			}
		}
		return hexString;
	}

	/**
	 * Normalises s with validateString first, so stray characters are dropped and a value above
	 * max becomes max. Blank text gives null; otherwise the digits are parsed in the radix of the
	 * selected button. The field is set directly, and listeners hear nothing when old and new are
	 * equal and non-null.
	 */
	public void updateNumber(final String s) {
		final BigInteger newValue;
		final String trimedS = validateString(s);
		if (trimedS.length() == 0) {
			newValue = null;
		}
		else {
			if (allowInherit && "-".equals(trimedS)) { //$NON-NLS-1$
				newValue = null;
			}
			else {
				if (getHexRadioButton().isSelected()) {
					newValue = new BigInteger(trimedS, 16);
				}
				else {
					newValue = new BigInteger(trimedS);
				}
			}
		}
		final BigInteger oldValue = getNumber();
		theNumber = newValue;
		firePropertyChange("number", oldValue, newValue); //$NON-NLS-1$
	}

	/**
	 * Trims, upper-cases and keeps only characters from '0' to the radix's upper limit, then
	 * parses, clamps to maxValue and prints the value back without leading zeros. Example in dec
	 * with max 30: " 0042x " keeps "0042", parses to 42, is clamped to 30 and returns "30". Null,
	 * blank or unparsable input gives an empty string.
	 */
	private String validateString(final String param) {
		if ((param == null || param.trim().length() == 0)) {
			return ""; //$NON-NLS-1$
		}
		String s = param;
		s = s.trim().toUpperCase();
		final StringBuffer clean = new StringBuffer();
		final char upperLim = getHexRadioButton().isSelected() ? 'F' : '9';
		for (int i = 0; i < s.length(); i++) {
			final char c = s.charAt(i);
			if ((c) < '0' || (c) > upperLim) {
				continue; // do nothing
			}
			clean.append(c);
		}

		BigInteger newValue = null;
		try {
			newValue = new BigInteger(clean.toString(), getHexRadioButton().isSelected() ? 16 : 10);
		}
		catch (final NumberFormatException e) {
			e.printStackTrace();
		}

		if (getMaxValue() != null) {
			if (newValue != null) {
				if (getMaxValue().compareTo(newValue) < 0) {
					newValue = getMaxValue();
				}
			}
		}
		return newValue == null ? "" : newValue.toString(getHexRadioButton().isSelected() ? 16 : 10).toUpperCase(); //$NON-NLS-1$
	}

	/**
	 * Converts only on selection and only while the text is still hex, then clears the prefix and
	 * records decimal.
	 */
	public void displayDec(final ItemEvent e) {
		if ((e.getStateChange() == ItemEvent.SELECTED) && isHexRepresentation()) {
			getIntegerTextField().setText(hexStringToString(getIntegerTextField().getText()));
			getHexLabel().setText(null);
			setHexRepresentation(false);
		}
	}

	/**
	 * Converts only on selection and only while the text is still decimal, then shows the prefix
	 * and records hex.
	 */
	public void displayHex(final ItemEvent e) {
		if ((e.getStateChange() == ItemEvent.SELECTED) && !isHexRepresentation()) {
			getIntegerTextField().setText(stringToHexString(getIntegerTextField().getText()));
			getHexLabel().setText("0x"); //$NON-NLS-1$
			setHexRepresentation(true);
		}
	}

	/**
	 * Selektiert den Button "dec"
	 */
	public void selectDecimalValue() {
		// setSelected fires the button's item listener, so the text is converted as on a click,
		// but no action event is sent and decimalWasChosen does not run.
		getDecRadioButton().setSelected(true);
	}

	/**
	 * Selektiert den Button "hex"
	 */
	public void selectHexValue() {
		getHexRadioButton().setSelected(true);
	}
}
