package de.tellevo.swing.text;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Ein validierendes Integer-Feld. Die Klasse kann in einer Form mit minimalen
 * und maximalen Wert verwendet werden bzw. ohne und ist dann für beliebige Integer-Werte zu verwenden. Das Feld kann
 * Pflichtfeld (not-nullable) sein oder nicht. Ist es nicht als Pflichtfeld markiert, wird beim Leeren des Feldes auch der Wert auf null gesetzt.
 * Ist es als Pflichtfeld markiert, so wird der zuletzt gültige Wert zwischengespeichert und als aktueller Wert
 * ausgegeben, wenn der Benutzer den Wert leert oder der aktuelle Wert außerhalb der Range liegt.
 * Wird nun bei eingeschaltener Fehlerbehandlung ein falscher Wert eingegeben,
 * ändert sich die Hintergrundfarbe auf rot und ein Tooltip zeigt den zulässigen
 * Bereich an.
 * Der Wertebereich wird automatisch durch den Tooltip beschrieben.
 * Pflichtfelder werden außerdem durch einen Hinweis im Tooltip beschrieben.
 * Als Eingabe wird pro Zeichen geprüft, ob der Inhalt noch zulässig ist. Ist
 * dies nicht der Fall, wird das eingegebene Zeichen nicht dargestellt.
 * Es können also nur 'gültige Zeichen' eingegeben werden.
 */
public class JIntegerValidatingField extends JNumberValidatingField {

  /**
   * Regulärer Ausdruck, der das Format der eingegebenen Zahl bestimmt.
   * Die Komponente akzeptiert:<br>
   * - Zahlen mit oder ohne Vorzeichen<br>
   * - Zahlen, die als Hex-Zahlen interpretiert werden sollen, nur mit führendem 0x oder 0X<br>
   */
  public static final Pattern INTEGER_PATTERN = Pattern.compile("[+-]?[0-9a-fxA-FX]*");
  
  /**
   * Dokument, das die Eingaben gegen INTEGER_PATTERN prüft.
   */
  public static class IntegerValidatingDocument extends TextValidatingDocument {
    
    @Override
    public boolean isValid(String proposedResult) {
      Matcher matcher = INTEGER_PATTERN.matcher(proposedResult);
      return matcher.matches();
    }
  }

  /**
   * Der Konstruktor erzeugt ein Textfeld mit einem speziellen Dokument, auf
   * welches numerische Eingaben festgelegt werden.
   */
  public JIntegerValidatingField() {
    setColumns(10); // ggf. anpassen
    setDocument(new IntegerValidatingDocument());
  }
  
  /**
   * Der Konstruktor erzeugt ein Textfeld mit einem speziellen Dokument, auf
   * welches numerische Eingaben festgelegt werden. Das Feld bekommt einen Fehlerbereich
   * zwischen minimalem und maximalem Wert zugewiesen.
   * @param pMinValue Minimaler Wert, null für keine untere Grenze.
   * @param pMaxValue Maximaler Wert, null für keine obere Grenze.
   */
  public JIntegerValidatingField(Integer pMinValue, Integer pMaxValue) {
    // This() installs the validating document first, so the bounds are applied to a field that
    // already filters its input.
    this();
    setMinValue(pMinValue);
    setMaxValue(pMaxValue);
  }
  
  /**
   * Ermittelt, ob der übergebene Wert außerhalb des Fehlerbereichs liegt.
   * @param pValue Wert
   * @return True, wenn der Wert außerhalb des Fehlerbereichs liegt oder das Feld nicht leer sein kann aber leer gelassen wurde. Sonst false.
   */
  @Override
  public boolean isErrorValue(Number pValue) {
    // A null value is an error only when the field is not nullable. Bounds are inclusive and are
    // ignored when null.
    if (pValue == null && !isNullable()) {
      return true;  // null ist nicht erlaubt
    }
    
    if (getMinValue() != null && pValue != null && pValue.intValue() < getMinValue().intValue()) {
      return true;
    }
    
    if (getMaxValue() != null && pValue != null && pValue.intValue() > getMaxValue().intValue()) {
      return true;
    }
    
    return false;
  }

  /**
   * Überprüft anhand des gegebenen Zeichenketteninhalts, ob das Feld in einem gültigen
   * Zustand ist. Wenn nicht, so wird der Hintergrund in einem Fehlerhintergrund
   * dargestellt (zur Standardeinstellung rot gefärbt).
   */
  @Override
  public void resetBackground(String pStringValue) {
    if (isEnabled() && isEditable()) {
      try {
        Integer value = Integer.decode(getText());
        if (isErrorValue(value)) {
          setBackground(getErrorColor());
        }
        else  {
          // Storing the last correct value here means repainting the background also updates the
          // value that getValue falls back to.
          setLastCorrectValue(value);
          setBackground(getOriginalBackgroundColor());
        }
      }
      catch (NumberFormatException ex) {
        
        // Wenn es erlaubt ist, kein Feld festlegen, ist dies korrekt, aber dann wird ein "gültiger Wert" (als Null) gespeichert, sonst erzeuge rotes Hintergrundfeld
        if (getText().length() == 0 && isNullable()) {
          setLastCorrectValue(null);
          setBackground(getOriginalBackgroundColor());
        }
        else {
          setBackground(getErrorColor());
        }
      }
    }
  }

  /**
   * Gibt den Wert dieses Feldes zurück.
   * Hierbei wird geprüft, ob die Eingabe noch gültig ist. Der korrekte Wert ist nur entweder
   * null (wenn erlaubt) oder liegt im gültigen Bereich.
   * Bei ungültiger Eingabe wir der zuletzt gültige Wert zurückgegeben.
   * Zwischen den Werten, die ungültig oder null (bei nicht erlaubtem null) sind und gültigen Eingaben,
   * schaltet das Feld erst bei Erreichen les letzten bzw. ersten gültigen Wertes um.
   *
   * @return Gültiger Wert für dieses Feld.
   */
  @Override
  public Integer getValue() {
    Integer value;
    try {
      Integer currentValue = Integer.decode(getText());
      if (isErrorValue(currentValue)) {
        // For an out-of-range or undecodable value, the last correct value is returned instead. It
        // may still be null if no valid value was ever seen.
        value = (Integer) getLastCorrectValue();
      }
      else {
        setLastCorrectValue(currentValue);
        value = currentValue;
      }
    }
    catch (NumberFormatException ex) {
      if (getText().length() == 0 && isNullable()) {
        value = null;
      }
      else {
        value = (Integer) getLastCorrectValue();
      }
    }
    return value;
  }

  /**
   * Setzt den korrespondierenden Wert für das Textfeld. Es muss gewährleistet
   * sein, dass der Wert ins entsprechende Format konvertiert werden kann bzw.
   * sinnige Werte für None-Nullable besitzt.
   *
   * @param pValue
   *            der nächste Wert für das Feld. Wenn der Wert null ist, wird
   *            auch ein leeres Feld dargestellt.
   */
  @Override
  public void setValue(Number pValue) {
    // Stored without a range check, so a value set here becomes the fallback even if it is outside
    // the bounds.
    setLastCorrectValue(pValue);
    // toString writes decimal, so a value entered as hex comes back in decimal.
    setText(pValue == null ? "" : pValue.toString());
    resetBackground();
  }
  
}
