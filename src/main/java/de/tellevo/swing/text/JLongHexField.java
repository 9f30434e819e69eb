package de.tellevo.swing.text;

import com.jgoodies.swing.util.UIFactory;

import de.evrirel.eedb.network.businessobjects.most.NumberBigIntegerRange;
import de.tellevo.util.StringUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigInteger;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Komponente mit zwei Optionsbuttons für die Anzeige und Interaktion mit hex oder
 * dezimal Werten
 * 
 */
public class JLongHexField extends JPanel {
    /**
     * Both radio buttons override setEnabled to always pass true, so the display mode can be
     * switched even when the text field is disabled or read-only.
     */
    private JRadioButton decRadioButton = null;
    private JRadioButton hexRadioButton = null;
    private JBoundTextField longTextField = null;
    private ButtonGroup buttonGroup = null;
    /**
     * Holds the parsed value; negative input is stored as its unsigned equivalent for
     * numberOfBytes * 8 bits, and it is null when the text is empty or unparsable.
     */
    private BigInteger theNumber = null;
    private JTextField hexLabel = null;
    /**
     * Tracks which representation the text currently holds, kept apart from the button state so
     * displayHex/displayDec convert only once per real change.
     */
    private boolean hexRepresentation;
    private boolean signed;
    /**
     * Width of the value in bytes; every bit range and conversion uses numberOfBytes * 8 bits, so
     * the default of 4 means 32-bit values.
     */
    private int numberOfBytes = 4;
    private BigInteger minValue;
    private BigInteger maxValue;

    /**
     * This is the default constructor
     * 
     */
    public JLongHexField() {
        super();
        initialize();
        setName("JLongHexField");
    }

    /**
     * Unlike the default constructor, this one and the next two never call initialize(), so no
     * child components, listeners or button group are set up.
     */
    public JLongHexField(final LayoutManager layout) {
        super(layout);
        setName("JLongHexField");
    }

    public JLongHexField(final LayoutManager layout, final boolean isDoubleBuffered) {
        super(layout, isDoubleBuffered);
        setName("JLongHexField");
    }

    public JLongHexField(final boolean isDoubleBuffered) {
        super(isDoubleBuffered);
        setName("JLongHexField");
    }

    /**
     * Prüft, ob der Text im aktuellen Anzeigemodus eine Zahl innerhalb des durch die Byteanzahl gegebenen Bereichs ist.
     * Setzt dabei min- und maxValue entsprechend dem Modus neu.
     * 
     * @param pText der zu prüfende Text
     * @return true wenn gültig (leerer Text ist gültig)
     */
    public boolean allowOnlyDigitsOrHexCharsBetweenMinMax(final String pText) {
        // Empty or null text counts as valid so the user can clear the field while typing.
        if (pText != null && pText.length() != 0) {
            int radix = getHexRadioButton().isSelected() ? 16 : 10;
            try {
                BigInteger value = new BigInteger(pText, radix);
                // For 4 bytes, pow2 = 2^32 = 4294967296 and pow2minus1 = 2^31 = 2147483648.
                BigInteger pow2 = new BigInteger("2").pow(this.getNumberOfBytes() * 8);
                BigInteger pow2minus1 = new BigInteger("2").pow(this.getNumberOfBytes() * 8 - 1);
                // This overwrites any bounds set through setMinValue/setMaxValue each time text is
                // checked.
                if (this.isHexMode()) {
                    this.minValue = BigInteger.ZERO;
                    // The hex upper bound is pow2 itself, not pow2 - 1, so with 4 bytes the value
                    // 0x100000000 is accepted.
                    this.maxValue = pow2;
                } else if (this.isSigned()) {
                    // Signed decimal range for 4 bytes: -2147483648 to 2147483647.
                    this.minValue = pow2minus1.multiply(BigInteger.valueOf(-1l));
                    this.maxValue = pow2minus1.subtract(BigInteger.ONE);
                } else {
                    this.minValue = BigInteger.ZERO;
                    this.maxValue = pow2.subtract(BigInteger.ONE);
                }
                return (this.getMinValue() == null || this.getMinValue().compareTo(value) <= 0)
                        && (this.getMaxValue() == null || this.getMaxValue().compareTo(value) >= 0);
            } catch (NumberFormatException e) {
                // A lone "-" cannot be parsed, but it is allowed in signed decimal mode as the
                // first keystroke of a negative number.
                return radix == 10 && "-".equals(pText) && this.isSigned();
            }
        }
        return true;
    }

    /**
     * Konvertiert in dezimale darstellung (nur wenn aktuelle darstellung hex ist)
     * 
     * @param itemEvent das Ereignis des Radio-Buttons
     */
    public void displayDec(final ItemEvent itemEvent) {
        // This runs only on selection, not on deselection, and only when the text is still hex, so
        // an extra event does not convert the text twice.
        if (itemEvent.getStateChange() == ItemEvent.SELECTED && this.isHexRepresentation()) {
            // The decimal text is built from the stored number rather than the current text, so
            // signed values show as negative.
            this.getLongTextField().setText(this.hexStringToString(this.getNumber()));
            this.getHexLabel().setText(null);
            this.setHexRepresentation(false);
        }
    }

    /**
     * Konvertiert in hexadezimale darstellung (nur wenn aktuelle darstellung dez ist)
     * 
     */
    public void displayHex(final ItemEvent itemEvent) {
        if (itemEvent.getStateChange() == ItemEvent.SELECTED && (!this.isHexRepresentation())) {
            // The current text is passed to Long.parseLong, so it is read as decimal here; text
            // that is not a valid long turns into "".
            this.getLongTextField().setText(this.stringToHexString(this.getLongTextField().getText()));
            this.getHexLabel().setText("0x");
            this.setHexRepresentation(true);
        }
    }

    /**
     * This method initializes buttonGroup
     * 
     * @return javax.swing.ButtonGroup
     */
    private ButtonGroup getButtonGroup() {
        if (this.buttonGroup == null) {
            this.buttonGroup = new ButtonGroup();
        }
        return this.buttonGroup;
    }

    /**
     * This method initializes decRadioButton
     * 
     * @return javax.swing.JRadioButton
     */
    public JRadioButton getDecRadioButton() {
        if (this.decRadioButton == null) {
            // The anonymous subclass ignores the argument to setEnabled so that the mode buttons
            // stay usable when the panel is disabled.
            this.decRadioButton = new JRadioButton() {
	            @Override
				public void setEnabled(final boolean pEnable) {
                    super.setEnabled(true);
                }
            };
            this.decRadioButton.setText("dec");
            this.decRadioButton.addActionListener(new ActionListener() {
                @Override
				public void actionPerformed(final ActionEvent pE) {
                    JLongHexField.this.decimalWasChosen();
                }
            });
            this.decRadioButton.setName("decRadioButton");
        }
        return this.decRadioButton;
    }

    /**
     * Wird aufgerufen, wenn der dez Radio-Button gewählt wurde; kann von Unterklassen überschrieben werden
     * 
     */
    protected void decimalWasChosen() {
    }

    /**
     * This method initializes hexLabel
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getHexLabel() {
        if (this.hexLabel == null) {
            this.hexLabel = UIFactory.createReadOnlyTextField();
            this.hexLabel.setColumns(2);
            this.hexLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            this.hexLabel.setName("hexLabel");
        }
        return this.hexLabel;
    }

    /**
     * This method initializes hexRadioButton
     * 
     * @return javax.swing.JRadioButton
     */
    public JRadioButton getHexRadioButton() {
        if (this.hexRadioButton == null) {
            this.hexRadioButton = new JRadioButton() {
	            @Override
				public void setEnabled(final boolean pEnable) {
                    super.setEnabled(true);
                }
            };
            this.hexRadioButton.setText("hex");
            this.hexRadioButton.addActionListener(new ActionListener() {
                @Override
				public void actionPerformed(final ActionEvent pE) {
                    JLongHexField.this.hexWasChosen();
                }
            });
            this.hexRadioButton.setName("hexRadioButton");
        }
        return this.hexRadioButton;
    }

    /**
     * Wird aufgerufen, wenn der hex Radio-Button gewählt wurde; kann von Unterklassen überschrieben werden
     * 
     */
    protected void hexWasChosen() {
    }

    /**
     * This method initializes longTextField
     * 
     * @return de.tellevo.swing.text.JBoundTextField
     */
    public JBoundTextField getLongTextField() {
        if (this.longTextField == null) {
            this.longTextField = new JBoundTextField();
            this.longTextField.setColumns(8);
            this.longTextField.setName("longTextField");
        }
        return this.longTextField;
    }

    /**
     * @return the maxValue
     */
    public BigInteger getMaxValue() {
        return this.maxValue;
    }

    /**
     * @return the minValue
     */
    public BigInteger getMinValue() {
        return this.minValue;
    }

    /**
     * Liefert den wert als nummer
     * 
     * @return der aktuelle Wert
     */
    public BigInteger getNumber() {
        return this.theNumber;
    }

    /**
     * Ist dezimales anzeigemode ausgewählt?
     * 
     */
    public boolean isDecMode() {
        return this.getDecRadioButton().isSelected();
    }

    /**
     * Ist hexadezimales anzeigemode ausgewählt?
     * 
     */
    public boolean isHexMode() {
        return this.getHexRadioButton().isSelected();
    }

    /**
     * Konvertiert (intern) einen Wert in dezimaldarstellung
     * 
     * @param s der zu konvertierende Wert
     * @return der dezimalwert als string
     */
    private String hexStringToString(final BigInteger s) {
        String string = null;
        if (s != null) {
            if (this.isSigned()) {
                // Signed display reinterprets the stored unsigned value in numberOfBytes * 8 bits,
                // so 0xFFFFFFFF with 4 bytes shows as -1.
                string = NumberBigIntegerRange.getSignedValueAsDecimalString(s, this.getNumberOfBytes() * 8);
            } else {
                string = s.toString();
            }
        }
        return string;
    }

    /**
     * initialisiert die connections
     * 
     */
    private void initConnections() {
        this.getLongTextField().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
			public void propertyChange(final PropertyChangeEvent evt) {
                // The listener reacts only to the "text" property and re-parses the whole field on
                // each such change.
                if (evt.getPropertyName().equals("text")) {
                    JLongHexField.this.updateNumber(String.valueOf(JLongHexField.this.getLongTextField().getText()));
                }
            }
        });
        // Each proposed edit is checked here; accepted text also updates the number at once,
        // before the document changes.
        this.getLongTextField().setDocument(new TextValidatingDocument() {
	        @Override
			public boolean isValid(final String proposedResult) {
                // A leading "0x" is removed in hex mode so that pasted values like "0x1F" parse
                // with radix 16.
                String s = ((JLongHexField.this.isHexMode()) && (StringUtilities.startsWith(proposedResult, "0x"))) ? proposedResult
                        .substring(2) : proposedResult;
                if (JLongHexField.this.allowOnlyDigitsOrHexCharsBetweenMinMax(s)) {
                    JLongHexField.this.updateNumber(s);
                    return true;
                } else {
                    return false;
                }
            }
        });
        this.getHexRadioButton().addItemListener(new ItemListener() {
            @Override
			public void itemStateChanged(final ItemEvent e) {
                JLongHexField.this.displayHex(e);
            }
        });
        this.getDecRadioButton().addItemListener(new ItemListener() {
            @Override
			public void itemStateChanged(final ItemEvent e) {
                JLongHexField.this.displayDec(e);
            }
        });
    }

    /**
     * This method initializes this
     * 
     */
    private void initialize() {
        this.setName("JLongHexField");
        this.setLayout(new GridBagLayout());
        this.setSize(275, 63);
        final GridBagConstraints constraintsHexLabel = new GridBagConstraints();
        constraintsHexLabel.gridx = 0;
        constraintsHexLabel.gridy = 0;
        constraintsHexLabel.insets = new Insets(0, 0, 0, 0);
        this.add(this.getHexLabel(), constraintsHexLabel);
        final GridBagConstraints constraintsLongTextField = new GridBagConstraints();
        constraintsLongTextField.gridx = 1;
        constraintsLongTextField.gridy = 0;
        constraintsLongTextField.fill = GridBagConstraints.HORIZONTAL;
        constraintsLongTextField.weightx = 1.0D;
        constraintsLongTextField.insets = new Insets(0, 0, 0, 4);
        this.add(this.getLongTextField(), constraintsLongTextField);
        final GridBagConstraints constraintsHexRadioButton = new GridBagConstraints();
        constraintsHexRadioButton.gridx = 2;
        constraintsHexRadioButton.gridy = 0;
        constraintsHexRadioButton.insets = new Insets(0, 4, 0, 4);
        this.add(this.getHexRadioButton(), constraintsHexRadioButton);
        final GridBagConstraints constraintsDecRadioButton = new GridBagConstraints();
        constraintsDecRadioButton.gridx = 3;
        constraintsDecRadioButton.gridy = 0;
        this.add(this.getDecRadioButton(), constraintsDecRadioButton);
        // Listeners are attached before the hex button is selected, so that selection fires
        // displayHex, which runs while hexRepresentation is still false.
        this.initConnections();
        this.getButtonGroup().add(this.getHexRadioButton());
        this.getButtonGroup().add(this.getDecRadioButton());
        this.getHexRadioButton().setSelected(true);
        // Sets the flag directly in case selecting the button did not fire an item event.
        this.setHexRepresentation(true);
    }

    /**
     * Setzt den Wert im Textfeld entsprechend dem Anzeigemodus
     * 
     * @param newValue der neue Wert
     */
    public void initLongTextField(final BigInteger newValue) {
        this.getLongTextField().setText(this.getNumberString(newValue));
    }

    /**
     * Liefert den Wert als String im aktuellen Anzeigemodus
     * 
     * @param newValue der Wert
     * @return der Wert als String oder null, wenn der Wert null ist
     */
    public String getNumberString(final BigInteger newValue) {
        if (newValue != null) {
            if (this.isHexRepresentation()) {
                // Values within the long range go through stringToHexString; larger values are
                // converted directly to hex.
                return newValue.bitLength() < 64 ? this.stringToHexString(newValue.toString())
                        : newValue.toString(16).toUpperCase();
            } else {
                return this.hexStringToString(newValue);
            }
        }
        return null;
    }

    /**
     * Liefert einen Status ob das Textfeld editierbar ist
     * 
     */
	public boolean isEditable() {
        return this.getLongTextField().isEditable();
    }

    /**
     * Liefert einen Status ob die Anzeige im Hex-Modus ist
     * 
     */
    private boolean isHexRepresentation() {
        return this.hexRepresentation;
    }

    /**
     * Macht das Textfeld editierbar - nicht edierbar. Das Hex und Dec-Feld ist immer enabled
     * 
     * @param b true wenn editierbar
     */
	public void setEditable(final boolean b) {
        // Fires the "editable" event only on a real change, but the mode buttons are forced
        // enabled either way.
        boolean editable = this.isEditable();
        if (b != editable) {
            boolean oldVal = editable;
            this.getLongTextField().setEditable(b);
            this.firePropertyChange("editable", Boolean.valueOf(oldVal), Boolean.valueOf(b));
            this.repaint();
        }
        this.getHexRadioButton().setEnabled(true);
        this.getDecRadioButton().setEnabled(true);
    }

    /**
     * Aktiviert bzw. deaktiviert das Textfeld. Das Hex und Dec Feld ist immer enabled
     * 
     * @param enabled true wenn aktiviert
     */
    @Override
	public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        this.getLongTextField().setEnabled(enabled);
        this.getHexRadioButton().setEnabled(true);
        this.getDecRadioButton().setEnabled(true);
    }

    /**
     * Legt den Hex-Modus der Anzeige fest
     * 
     * @param newHexRepresentation true- hex, false - dezimal
     */
    public void setHexRepresentation(final boolean newHexRepresentation) {
        this.hexRepresentation = newHexRepresentation;
    }

    /**
     * @param newMaxValue the maxValue to set
     */
    public void setMaxValue(final BigInteger newMaxValue) {
        this.maxValue = newMaxValue;
    }

    /**
     * @param newMinValue the minValue to set
     */
    public void setMinValue(final BigInteger newMinValue) {
        this.minValue = newMinValue;
    }

    /**
     * Setzt den Wert des Feldes, zeigt ihn entsprechend dem Anzeigemodus an und meldet die Änderung
     * 
     * @param newValue der neue Wert
     */
    public void setNumber(final BigInteger newValue) {
        // The value changes only if it goes between null and non-null or differs by equals, so no
        // redundant events fire and the text is not redrawn for nothing.
        if (((this.theNumber == null) && (newValue != null)) || ((this.theNumber != null) && (newValue == null))
                || ((newValue != null) && (!newValue.equals(this.theNumber)))) {
            BigInteger oldValue = this.getNumber();
            this.theNumber = newValue;
            // The text is set after theNumber; the text change then calls updateNumber, which
            // parses the text back in the current mode.
            this.initLongTextField(this.getNumber());
            this.firePropertyChange("number", oldValue, newValue);
        }
    }

    /**
     * Konvertiert (intern) einen wert als string in hex darstellung
     * 
     * @param s der zu konvertierende string
     */
    private String stringToHexString(final String s) {
        if (s.length() == 0) {
            return "";
        } else {
            try {
                // The text is always read as decimal, so "010" is taken as 10.
                Long decValue = Long.parseLong(s);
                String hexString = NumberBigIntegerRange.getSignedValueAsHexadecimalString(decValue, this.getNumberOfBytes() * 8);
                return hexString.toUpperCase();
            } catch (NumberFormatException ex) {
                return "";
            }
        }
    }

    /**
     * Übernimmt den Text als neuen Wert (hex oder dezimal je nach Modus); negative Werte werden vorzeichenlos gespeichert
     * 
     * @param value der Text
     */
    public void updateNumber(String value) {
        BigInteger newValue = null;
        // Null becomes "" so that it is handled like empty input and clears the number.
        String s = (value != null ? value.trim() : "");
        if (!s.isEmpty()) {
            try {
                if (this.getHexRadioButton().isSelected()) {
                    newValue = new BigInteger(s, 16);
                } else {
                    newValue = new BigInteger(s);
                }
            } catch (final NumberFormatException ex) {
                // ignore
            }
        }
        BigInteger oldValue = this.getNumber();
        if (newValue == null) {
            this.theNumber = null;
        } else if (newValue.compareTo(BigInteger.ZERO) < 0) {
            // Negative input is stored as two's complement in numberOfBytes * 8 bits; with 4
            // bytes, -1 becomes 4294967295.
            this.theNumber = NumberBigIntegerRange.convertToUnsigned(newValue, this.getNumberOfBytes() * 8);
        } else {
            this.theNumber = newValue;
        }
        // This fires on every call; firePropertyChange itself skips the event when old and new
        // values are equal and non-null.
        this.firePropertyChange("number", oldValue, this.theNumber);
    }

    /**
     * Wählt das Radio-Button dez an
     * 
     */
    public void selectDecimalValue() {
        // doClick runs the action and item listeners as if the user clicked, so the text is
        // converted and decimalWasChosen is called.
        this.getDecRadioButton().doClick(1);
    }

    /**
     * Wählt das Radio-Button hex an
     * 
     */
    public void selectHexValue() {
        this.getHexRadioButton().doClick(1);
    }

    /**
     * @return true wenn der Wert vorzeichenbehaftet ist
     */
    public boolean isSigned() {
        return this.signed;
    }

    /**
     * @param pSigned true wenn der Wert vorzeichenbehaftet ist
     */
    public void setSigned(final boolean pSigned) {
        this.signed = pSigned;
    }

    /**
     * @return the numberOfBytes
     */
    public int getNumberOfBytes() {
        return this.numberOfBytes;
    }

    /**
     * @param pNumberOfBytes the numberOfBytes to set
     */
    public void setNumberOfBytes(final int pNumberOfBytes) {
        this.numberOfBytes = pNumberOfBytes;
    }
}
