package de.tellevo.swing.text;

import java.awt.Color;
import java.text.MessageFormat;

/**
 * Ein validierendes JIntegerField mit einer erweiterten Anzeige eines Wertebereichs, der außerhalb des Wertebereichs liegt, aber auch noch in eine Zelle gesendet werden kann.
 * Innerhalb dieses Wertebereichs wechselt die Hintergrundfarbe, um zu visualisieren, dass dieser nur zum Verwalten, nicht zum Senden von verwendet werden darf.
 * Außerhalb des Wertebereiches verhält sich die Komponete wie ein JIntegerValidationField (auch in Bezug auf die Hintergrundfarbe).
 */
public class JIntegerValidatingExtendedRangeField extends JIntegerValidatingField {

  /** Farbe, die den Bereich anzeigt, der verwaltet, aber nicht beschrieben werden kann. */
  private static final Color WARNING_COLOR = new Color(255, 255, 210);
  
  /** Erweiterte Wert: dieser darf angezeigt, aber nicht programmiert werden. */
  private Integer extendedValue;
  
  /**
   * Konstruktor
   * @param pMinValue Minimaler Wert.
   * @param pExtendedValue Erweiterte Wert: dieser darf angezeigt, aber nicht programmiert werden.
   * @param pMaxValue Maximaler Wert
   */
  public JIntegerValidatingExtendedRangeField(Integer pMinValue, Integer pExtendedValue, Integer pMaxValue) {
    super(pMinValue, pMaxValue);
    setExtendedValue(pExtendedValue);
  }

  /**
   * Ermittelt, ob der übergebene Wert in dem Bereich zwischen dem regulären und dem erweiterten Wertebereich liegt
   * @param pValue Wert
   * @return True, wenn der Wert zwar außerhalb des regulären Wertebereiches liegt, aber innerhalb des erweiterten
   */
  public boolean isExtendedRangeValue(Number pValue) {
    // Returns true only for extendedValue < value <= maxValue, and only when min, max and extended
    // are all non-null. For example, with min 0, extended 100 and max 255, 150 is true and 100 is
    // false.
    return pValue != null && getMinValue() != null && getMaxValue() != null && getExtendedValue() != null && pValue.intValue() > getExtendedValue().intValue() && pValue.intValue() <= getMaxValue().intValue();
  }
  
  /**
   * Erweitert die Logik der Vorgängerklasse um die Prüfung, ob der Wertebereich zwischen regulärem und erweiterten Wertebereich liegt.
   * Wenn ja, wird er anders eingefärbt.
   * @param pStringValue Aktueller Wert 
   */
  @Override
  public void resetBackground(String pStringValue) {
    if (isEnabled() && isEditable()) {
      try {
        // Parses getText() rather than pStringValue. Integer.decode accepts decimal, 0x/0X/# hex
        // and leading-zero octal.
        Integer value = Integer.decode(getText());
        if (isExtendedRangeValue(value)) {
          setBackground(WARNING_COLOR);
        }
        else  {
          // Values outside the extended range go through normal validation, which also updates the
          // last correct value.
          super.resetBackground(pStringValue);
        }
      }
      catch (NumberFormatException ex) {
        super.resetBackground(pStringValue);
      }
    }
  }

  @Override
  public void setTooltip() {
    // The tooltip shows extendedValue as the upper limit instead of maxValue, so the extended
    // range is not advertised as allowed.
    String formattedTooltip = "";
    
    if (getMinValue() == null) {
      if (getExtendedValue() != null) {
        Object[] params = {getExtendedValue()};
        formattedTooltip = MessageFormat.format(TOOLTIP_MAX_VALUE, params);
      }
    }
    else if (getExtendedValue() == null) {
      {
        Object[] params = {getMinValue()};
        formattedTooltip = MessageFormat.format(TOOLTIP_MIN_VALUE, params);
      }
    }
    else {
      Object[] params = {getMinValue(), getExtendedValue()};
      formattedTooltip = MessageFormat.format(TOOLTIP_MIN_MAX_VALUE, params);
    }
    
    if (!isNullable()) {
      Object[] params = {getMinValue(), getExtendedValue()};
      if (formattedTooltip.length() > 0) {
        formattedTooltip += "<br>" + MessageFormat.format(TOOLTIP_NOT_NULLABLE, params);
      } else {
        formattedTooltip = MessageFormat.format(TOOLTIP_NOT_NULLABLE, params);
      }
    }

    if (formattedTooltip.length() > 0) {
      // The tooltip is only set when there is text to show. With min and extended both null and
      // the field nullable, the previous tooltip stays.
      setToolTipText("<html>" + formattedTooltip + "</html>");
    }
  }

  // getter/setter
  
  protected Integer getExtendedValue() {
    return extendedValue;
  }

  protected void setExtendedValue(Integer extendedValue) {
    this.extendedValue = extendedValue;
    // The tooltip and background depend on extendedValue, so both are recomputed on every change.
    setTooltip();
    resetBackground();
  }
  
}
