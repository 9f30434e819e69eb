package de.tellevo.swing.text;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

public abstract class JNumberValidatingField extends JValidatingField {
	private Number minValue;

	private Number maxValue;

	private Number lastCorrectValue;

	/** referenz auf eingebundenen resource bundle */
	private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");

	/** key prefix for tooltip */
	public static final String TOOLTIP_KEY = "JNumberValidatingField.Tooltip.";

	public static final String TOOLTIP_MAX_VALUE = resGUI
			.getString(TOOLTIP_KEY + "MaxValueConstraint");

	public static final String TOOLTIP_MIN_VALUE = resGUI
			.getString(TOOLTIP_KEY + "MinValueConstraint");

	public static final String TOOLTIP_MIN_MAX_VALUE = resGUI
			.getString(TOOLTIP_KEY + "MinMaxValueConstraint");

	public static final String TOOLTIP_NOT_NULLABLE = resGUI
			.getString(TOOLTIP_KEY + "NotNullable");

	/**
	 * Erzeugt das Feld und registriert die Listener für die Validierung
	 */
	public JNumberValidatingField() {
		super();

		// The background is stored before any validation so the error color can be undone later.
		setOriginalBackgroundColor(getBackground());

		addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent pEvent) {
				// on key release, reset background
				resetBackground();
			}
		});

		addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// on focus lost, we have to show again the last correct value
				setValue(getValue());

				// reset background
				resetBackground();
			}
		});

		// This calls the subclass resetBackground before the subclass constructor has run, so
		// subclass fields are still at their default values.
		resetBackground();
	}

	/**
	 * Create this number field with min and max values
	 * 
	 * @param pMinValue
	 *            min value
	 * @param pMaxValue
	 *            max value
	 */
	public JNumberValidatingField(Number pMinValue, Number pMaxValue) {
		this();

		setMinValue(pMinValue);
		setMaxValue(pMaxValue);
	}

	/**
	 * liefert den zuletzt gelesenen korrekten Wert
	 * 
	 * @return Wert
	 */
	public Number getLastCorrectValue() {
		return lastCorrectValue;
	}

	/**
	 * ändert den zuletzt gelesenen korrekten Wert
	 * 
	 * @param pLastCorrectValue
	 *            Wert
	 */
	protected void setLastCorrectValue(Number pLastCorrectValue) {
		lastCorrectValue = pLastCorrectValue;
	}

	/**
	 * Check whether this is a correct value or not.
	 * 
	 * @param o
	 *            Object to check
	 * @return boolean true if not correct
	 */
	public abstract boolean isErrorValue(Number o);

    public abstract Number getValue();
    public abstract void   setValue(Number pValue);

    public Number getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(Number pMaxValue) {
		this.maxValue = pMaxValue;

		// The tooltip and background are refreshed whenever a bound changes, so the hint always
		// matches the current limits.
		setTooltip();

		this.resetBackground();
	}

	public Number getMinValue() {
		return minValue;
	}

	public void setTooltip() {
		String formattedTooltip = "";
		if (getMinValue() == null) {
			if (getMaxValue() != null) {
				Object[] params = new Object[] { getMaxValue() };
				formattedTooltip = MessageFormat.format(TOOLTIP_MAX_VALUE,
						params);
			}
		} else {
			if (getMaxValue() == null) {
				Object[] params = new Object[] { getMinValue() };
				formattedTooltip = MessageFormat.format(TOOLTIP_MIN_VALUE,
						params);
			} else {
				Object[] params = new Object[] { getMinValue(), getMaxValue() };
				formattedTooltip = MessageFormat.format(TOOLTIP_MIN_MAX_VALUE,
						params);
			}
		}

		if (!isNullable()) {
			// The min and max values are passed too, so the not-nullable message may refer to
			// them.
			Object[] params = new Object[] { getMinValue(), getMaxValue() };
			if (formattedTooltip.length() > 0) {
				formattedTooltip += "<br>"
					+ MessageFormat.format(TOOLTIP_NOT_NULLABLE, params);
			} else {
				formattedTooltip = MessageFormat.format(TOOLTIP_NOT_NULLABLE,
						params);
			}
		}

		// If there are no bounds and the field is nullable, the existing tooltip is left as it is,
		// not cleared.
		if (formattedTooltip.length() > 0) {
			setToolTipText("<html>" + formattedTooltip + "</html>");
		}

	}

	public void setMinValue(Number pMinValue) {
		this.minValue = pMinValue;

		setTooltip();

		this.resetBackground();
	}

	@Override
	public void setNullable(boolean pNullable) {
		super.setNullable(pNullable);
		setTooltip();
	}
}
