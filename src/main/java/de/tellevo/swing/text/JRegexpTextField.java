package de.tellevo.swing.text;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.regex.Pattern;

/**
 * Textfeld, mit validierung gegen einen regulären Ausdruck
 * 
 */
public class JRegexpTextField extends JValidatingField
{
	private String originalValue;
	
	private Pattern pattern;
	
	
	/**
	 * erlaubt man den Wert '-'?
	 */
	private boolean allowInherit = false;
	
	
	
	public JRegexpTextField(final boolean pAllowInherit)
	{
		super();
		allowInherit = pAllowInherit;
		setOriginalBackgroundColor(getBackground());
		

		addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyReleased(final KeyEvent pEvent)
			{
				// on key release, reset background
				resetBackground();
			}
		});
		
		this.addFocusListener(
				new FocusAdapter()
					{
						@Override
						public void focusLost(final FocusEvent e)
						{
							// on focus lost, we have to show again the last correct value
							setValue(JRegexpTextField.this.getValue());
							
							// reset background
							resetBackground();
						}
					});
		resetBackground();
	}
	
	
	
	/**
	 * prueft gesamtes Textfeld beim Verlassen auf Gültigkeit bzw. setzt das Feld rot wenn ungültig
	 * 
	 * @param pValue der zu prüfende Wert
	 * @return boolean - true wenn ungültig
	 */
	public boolean isErrorValue(final String pValue)
	{
		boolean lReturnValue;
		
		// A null value always counts as an error.
		if (pValue != null)
		{
			if (pValue.length() == 0 && isNullable())
			{
				lReturnValue = false;
			}
			else if (allowInherit && "-".equals(pValue))
			{
				lReturnValue = false;
			}
			else
			{
				if (getPattern() != null)
				{
					lReturnValue = !getPattern().matcher(pValue).matches();
				}
				else
				{
					// With no pattern set, every non-empty value is accepted.
					lReturnValue = false;
				}
			}
		}
		else
		{
			lReturnValue = true;
		}
		
		return lReturnValue;
	}
	
	
	
	/**
	 * liefert den Wert des Feldes zurück oder im falle eines ungültigen Wertes den letzten gültigen
	 * 
	 * @return String den aktuell im feld stehenden Wert oder im falle eines
	 *         ungültigen Wertes den letzten gespeicherten Gültigen
	 */
	public String getValue()
	{
		return getValue(getText());
	}
	
	
	
	/**
	 * liefert den letzten gültigen Wert zurück, wenn der String ungültig ist, sonst den String selbst
	 * 
	 * @param pString der zu prüfende Wert
	 * @return String
	 */
	private String getValue(final String pString)
	{
		String lValue;
		
		if (isErrorValue(pString))
		{
			// The fallback may be null if setValue was never called and no valid text has been
			// seen yet.
			lValue = originalValue;
		}
		else
		{
			lValue = pString;
			
			setOriginalValue(lValue);
		}
		
		
		return lValue;
	}
	
	
	
	/**
	 * setzt den wert des Feldes
	 * 
	 * @param pValue Wert des Feldes
	 */
	public void setValue(final String pValue)
	{
		// The given value becomes the fallback without being checked against the pattern.
		setOriginalValue(pValue);
		setText(pValue == null ? "" : pValue);
		resetBackground();
	}
	
	
	
	/**
	 * @see de.tellevo.swing.text.JValidatingField#resetBackground(java.lang.String)
	 */
	@Override
	public void resetBackground(final String pStringValue)
	{
		if (isEnabled() && isEditable())
		{
			if (isErrorValue(pStringValue))
			{
				setBackground(getErrorColor());
			}
			else
			{
				setBackground(getOriginalBackgroundColor());
			}
		}
	}
	
	
	
	/**
	 * ändert den zuletzt gelesenen korrekten Wert
	 * 
	 * @param pLastCorrectValue der Wert
	 */
	private void setOriginalValue(final String pLastCorrectValue)
	{
		originalValue = pLastCorrectValue;
	}



	// Getter und Setter
	
	/**
	 * @return the pattern
	 */
	public final Pattern getPattern()
	{
		return pattern;
	}
	
	
	
	/**
	 * @param pPattern the pattern to set
	 */
	public final void setPattern(final Pattern pPattern)
	{
		// Changing the pattern does not re-check the current text; the background only updates on
		// the next reset.
		this.pattern = pPattern;
	}
	
}
