package de.tellevo.swing.text;

import de.evrirel.eedb.network.businessobjects.ethernet.EthernetHelper;
import de.tellevo.util.StringUtilities;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Textfeld, mit validierung auf Wildcard, Compress und normale IPv6-Adresse
 * 
 */

public class JRegexpIPv6AddressTextField extends JValidatingField {
	/** serial version UID for this class */
	private static final long serialVersionUID = 1L;

	/**
	 * Last accepted value; getValue returns it when the current text is invalid.
	 */
	private String originalValue = "";

	/**
	 * erlaubt man den Wert '-'?
	 */
	private boolean allowInherit = false;

	public JRegexpIPv6AddressTextField(boolean pAllowInherit) {
		super();

		this.allowInherit = pAllowInherit;
		this.setOriginalBackgroundColor(this.getBackground());

		this.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(final KeyEvent e) {
				// Enter commits the text just as focus loss does: it is normalized or reverted to
				// the last valid value.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					JRegexpIPv6AddressTextField.this.setValue(JRegexpIPv6AddressTextField.this
							.getValue());
				}
			}

			@Override
			public void keyReleased(final KeyEvent e) {
				// on key release, reset background
				JRegexpIPv6AddressTextField.this.resetBackground();
			}
		});

		this.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent e) {
				// on focus lost, we have to show again the last correct value
				JRegexpIPv6AddressTextField.this.setValue(JRegexpIPv6AddressTextField.this
						.getValue());

				// reset background
				JRegexpIPv6AddressTextField.this.resetBackground();
			}
		});
		this.resetBackground();
	}

	/**
	 * prueft gesamtes Textfeld beim Verlassen auf Gültigkeit bzw. setzt das Feld rot wenn ungültig
	 * 
	 * @param pString
	 *            der zu prüfende Wert
	 * @return boolean - true wenn ungültig
	 */
	public boolean isErrorValue(final String pString) {
		// A non-nullable field reports an empty value as an error.
		if (pString == null) {
			return true;
		} else if (isNullable()) {
			if (pString.length() == 0 && isNullable()) {
				return false;
			}
			// With allowInherit, a single "-" is accepted in place of an address.
			if (this.allowInherit && "-".equals(pString)) {
				return false;
			}
			return !EthernetHelper.isIPaddressValid(pString);
		} else {
			return !(this.allowInherit && "-".equals(pString)) && !EthernetHelper.isIPaddressValid(pString);
		}
	}

	/**
	 * liefert den Wert des Feldes zurück oder im falle eines ungültigen Wertes den letzten gültigen
	 * 
	 * @return String den aktuell im feld stehenden Wert oder im falle eines ungültigen Wertes
	 *         den letzten gespeicherten Gültigen
	 */
	public String getValue() {
		return this.getValue(this.getText());
	}

	/**
	 * liefert den letzten gültigen Wert zurück, wenn der String ungültig ist, sonst die dekomprimierte Adresse
	 * 
	 * @param pString
	 *            der zu prüfende Wert
	 * @return String
	 */
	private String getValue(final String pString) {
		String value;
		if (this.isErrorValue(pString)) {
			value = this.originalValue;
		} else {
			// Only real addresses are expanded; "-" and "" are stored as typed.
			if (!(pString.startsWith("-")) && !(pString.isEmpty())) {
				value = EthernetHelper.decompressIPaddress(pString);
			} else {
				value = pString;
			}
			this.setOriginalValue(value);
		}

		return value;
	}

	/**
	 * setzt den wert des Feldes
	 * 
	 * @param pValue
	 *            Wert des Feldes
	 */
	public void setValue(final String pValue) {
		this.setOriginalValue(pValue);
		// Blank values give empty text; any other value is shown in decompressed form, even if it
		// is not valid.
		this.setText(StringUtilities.isBlank(pValue) ? "" : EthernetHelper.decompressIPaddress(pValue));
		this.resetBackground();
	}

	@Override
	public void resetBackground(final String pStringValue) {
		if (this.isEnabled() && this.isEditable()) {
			if (this.isErrorValue(pStringValue)) {
				this.setBackground(this.getErrorColor());
			} else {
				this.setBackground(this.getOriginalBackgroundColor());
			}
		}
	}

	/**
	 * ändert den zuletzt gelesenen korrekten Wert
	 * 
	 * @param pLastCorrectValue
	 *            der Wert
	 */
	private void setOriginalValue(final String pLastCorrectValue) {
		this.originalValue = pLastCorrectValue;
	}
}
