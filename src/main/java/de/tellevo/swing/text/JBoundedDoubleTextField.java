/*
 * Double text field with optional minimum and maximum, each null when unset. The minimum also
 * narrows what may be typed, while isValidObject checks a finished value against both bounds.
 */
package de.tellevo.swing.text;

public class JBoundedDoubleTextField extends JDoubleTextField {

	private Double minValue;

	private Double maxValue;

	public JBoundedDoubleTextField() {
		super();
		
		setValidator(new DoubleNumberValidator(){
			public boolean isValid(String string) {
				// With a minimum of zero or more, a lone "-" is refused while typing; everything
				// else goes to the plain double check.
				if (getMinValue() != null && getMinValue() >= 0 && string.equals("-")) {
					return false;
				}
				return super.isValid(string);
			}
		});
	}

	/**
	 * @return the maxValue
	 */
	public Double getMaxValue() {
		return maxValue;
	}

	/**
	 * @return the minValue
	 */
	public Double getMinValue() {
		return minValue;
	}

	@Override
	public boolean isValidObject(Object object) {
		// A null object is always valid; otherwise its double value is compared against both
		// bounds, inclusive at each end.
		if (object == null) {
			return true;
		}
		final Double d = ((Number) object).doubleValue();
		return ((getMinValue() == null) || (d >= getMinValue())) && ((getMaxValue() == null) || (d <= getMaxValue()));
	}

	/**
	 * @param newMaxValue
	 *            the maxValue to set
	 */
	public void setMaxValue(final Double newMaxValue) {
		maxValue = newMaxValue;
	}

	/**
	 * @param newMinValue
	 *            the minValue to set
	 */
	public void setMinValue(final Double newMinValue) {
		minValue = newMinValue;
	}

}
