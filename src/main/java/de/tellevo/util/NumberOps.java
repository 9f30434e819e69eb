package de.tellevo.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.NumberFormat;

/**
 * Wiederholende Aktionen, die im Zusammenhang mit Nummern sehr nützlich sind.
 */
public final class NumberOps {

  private NumberOps() {
  }

  /**
   * Wandelt eine Nummer in einen String um und stellt die Number in den Modus Hexadezimal. In der Regel wird ein 3
   * stelliger Wert verwendet.
   *
   * @param i der Integer
   * @return String
   */
  public static String convertToHexString(final Integer i) {
    return NumberOps.convertToHexString(i, 3);
  }

  /**
   * Wandelt eine Nummer in einen String um und stellt die Number in den Modus Hexadezimal. In der Regel wird ein 3
   * stelliger Wert verwendet.
   *
   * @param i der Long
   * @return String
   */
  public static String convertToHexString(final Long i) {
    return NumberOps.convertToHexString(i, 3);
  }

  /**
   * Wandelt eine Nummer in einen String um und stellt die Number in den Modus Hexadezimal.
   *
   * @param i      der Integer
   * @param length die gewuenschte Laenge des Strings
   * @return String
   */
  public static String convertToHexString(final Integer i, final int length) {
    if (i == null) return "";

    // Int zu hex String
    final String hexString = Integer.toHexString(i).toUpperCase();

    // Fuege HexPraefix und Nullen an Anfang an
    final StringBuffer filler = new StringBuffer("0x");
    // The prefix "0x" is not counted in length; a hex string longer than length is never cut.
    // Example: 10 with length 3 gives "0x00A". Negative values come out as two's complement, e.g.
    // -1 gives "0xFFFFFFFF".
    for (int j = 0; j < (length - hexString.length()); j++) {
      filler.append("0");
    }
    filler.append(hexString);

    return filler.toString();
  }

  /**
   * Wandelt eine Nummer in einen String um und stellt die Number in den Modus Hexadezimal.
   *
   * @param i      der BigInteger
   * @param length die gewuenschte Laenge des Strings
   * @return String
   */
  public static String convertToHexString(final BigInteger i, final int length) {
    if (i == null) return "";

    // BigInteger zu hex String
    final String hexString = i.toString(16).toUpperCase();

    // Fuege HexPraefix und Nullen an Anfang an
    final StringBuffer filler = new StringBuffer("0x");
    // BigInteger.toString(16) keeps a leading minus sign, so a negative value gives e.g. "0x0-A"
    // for -10 with length 4.
    for (int j = 0; j < (length - hexString.length()); j++) {
      filler.append("0");
    }
    filler.append(hexString);

    return filler.toString();
  }

  /**
   * Wandelt eine Nummer in einen String um und stellt die Number in den Modus Hexadezimal.
   *
   * @param l      der Long
   * @param length die gewuenschte Laenge des Strings
   * @return String
   */
  public static String convertToHexString(final Long l, final int length) {
    if (l == null) return "";

    // Long zu hex String
    final String hexString = Long.toHexString(l).toUpperCase();

    // Fuege HexPraefix und Nullen an Anfang an
    final StringBuffer filler = new StringBuffer("0x");
    for (int j = 0; j < (length - hexString.length()); j++) {
      filler.append("0");
    }
    filler.append(hexString);

    return filler.toString();
  }

  /**
   * Wandelt eine BigDecimal in einen String um und stellt die Number in den Modus Hexadezimal.
   *
   * @param l      der BigDecimal
   * @param length die gewuenschte Laenge des Strings
   * @return String
   */
  public static String convertToHexString(final BigDecimal l, final int length) {
    if (l == null) return "";

    // Ganzzahliger Anteil zu hex String
    final String hexString = Long.toHexString(l.longValue()).toUpperCase();

    // Fuege HexPraefix und Nullen an Anfang an
    final StringBuffer filler = new StringBuffer("0x");
    for (int j = 0; j < (length - hexString.length()); j++) {
      filler.append("0");
    }
    filler.append(hexString);

    return filler.toString();
  }

  /**
   * Wandelt einen String in einen Integer um. Leere Strings und null ergeben null.
   *
   * @param s
   *          String
   * @return Integer
   */
  public static Integer convertToInteger(final String s) {
    // Integer.decode versteht dezimale, hexadezimale (0x, #) und oktale Angaben
    if ((s != null) && (s.length() > 0)) {
      // Throws NumberFormatException on text that is not a number or does not fit into an int; a
      // leading zero makes the rest octal, so "010" gives 8.
      return Integer.decode(s);
    }
    return null;
  }

  /**
   * Wandelt einen String in einen Long um. Leere Strings und null ergeben null.
   *
   * @param s
   *          String
   * @return Long
   */
  public static Long convertToLong(final String s) {
    // Long.decode versteht dezimale, hexadezimale (0x, #) und oktale Angaben
    if ((s != null) && (s.length() > 0)) {
      return Long.decode(s);
    }
    return null;
  }

  /**
   * Accepts any Unicode digit, not only 0 to 9, because of Character.isDigit.
   */
  public static boolean isHexChar(final char c) {
    final char[] hexChars = new char[] { 'a', 'b', 'c', 'd', 'e', 'f', 'A', 'B', 'C', 'D', 'E', 'F' };

    if (Character.isDigit(c)) { return true; }
    for (final char hexChar : hexChars) {
      if (c == hexChar) { return true; }
    }
    return false;
  }

  /**
   * Nimmt einen String, entfernt alle Zeichen, die keine Hex-Ziffern sind, und parst den Rest hexadezimal.
   *
   * @param string String
   * @return Integer
   */
  public static Integer parseHexInteger(final String string) {
    try {
      // A null string throws NullPointerException here, which the catch below does not handle.
      final String trimmed = string.trim();
      final StringBuffer sb = new StringBuffer();
      for (int i = 0; i < trimmed.length(); i++) {
        final char c = trimmed.charAt(i);
        // Every other character is dropped silently, so "0x1F" keeps "01F" and gives 31, and
        // "12-34" gives 0x1234.
        if (Character.isDigit(c) || isHexChar(c)) {
          sb.append(c);
        }
      }
      // Parse als Hexa-dezial
      return Integer.parseInt(sb.toString(), 16);
    } catch (final NumberFormatException ex) {
      // An empty result, such as from an input with no hex digits, ends here as
      // IllegalStateException rather than NumberFormatException.
      throw new IllegalStateException(ex.getLocalizedMessage());
    }
  }

  public static boolean isOutOfIntegerRange(final BigInteger i) {
    // Only the upper bound is checked; values below Integer.MIN_VALUE count as in range.
    return ((i != null) && (i.compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) > 0));
  }

  /**
   * Returns true when doubleValue does not give back exactly i. Example: 10^20 prints as "1.0E20",
   * mantissa 1.0 with one fraction digit gives 10 times 10^19, equal, so false.
   */
  public static boolean isOutOfDoubleRange(final BigInteger i) {
    final Double d = Double.valueOf(i.doubleValue());
    final String s = d.toString();

    // without an exponent the value is exactly representable
    if (s.indexOf('E') < 0) return false;

    // split by exp
    final String[] expArr = s.split("E");

    // create small double, no more power of 10
    final Double m = Double.valueOf(expArr[0]);
    String mStr = m.toString();
    int exp = Integer.valueOf(expArr[1]);

    // e is the number of digits after the point; removing the point below multiplies the mantissa
    // by 10^e, so the exponent is lowered by e.
    final int e = mStr.length() - mStr.indexOf('.') - 1;

    exp -= e;

    // remove decimal placeholder
    mStr = mStr.replace(".", "");

    // create new big integer
    final BigInteger newVal = BigInteger.valueOf(Long.valueOf(mStr)).multiply(BigInteger.TEN.pow(exp));

    // check if equal, if not, double out of range
    return !newVal.equals(i);

  }

  public static BigInteger parseBigInt(final String s) {
    // "0x" is checked case-insensitively, but a sign before it is not accepted by the hex branch.
    if (StringUtilities.isEmpty(s)) return null;
    if (s.toLowerCase().startsWith("0x"))
      // Bei Hex Zahlen 0x abschneiden...
      return new BigInteger(s.substring(2, s.length()), 16);
    return new BigInteger(s);
  }

  /**
   * Wandelt einen BigInteger in einen Double um.
   *
   * @param value der BigInteger Wert
   * @return Double
   */
  public static Double asDouble(final BigInteger value) {
    if (value == null) return null;

    // Values up to Integer.MAX_VALUE are converted directly; larger ones return 0 unless the
    // double is exact.
    if (!NumberOps.isOutOfIntegerRange(value)) return value.doubleValue();

    if (NumberOps.isOutOfDoubleRange(value)) return 0d;

    return value.doubleValue();
  }

  /**
   * Wandelt einen int Wert in einen BigInteger um.
   *
   * @param value der int Wert
   * @return BigInteger
   */
  public static BigInteger asBigInt(final Integer value) {
    return (value == null) ? null : BigInteger.valueOf(value.longValue());
  }

  /**
   * Wandelt einen BigInteger Wert in einen Integer um, null bleibt null.
   *
   * @param value der BigInteger Wert
   * @return Integer
   */
  public static Integer asInt(final BigInteger value) {
    // intValue keeps only the low 32 bits, so values outside the int range wrap instead of
    // failing.
    return (value == null) ? null : value.intValue();
  }

  /**
   * Haendelt Integers, die evtl. auf null gesetzt sind und setzt diese auf Default.
   *
   * @param value        Integer
   * @param defaultValue Integer
   * @return Integer
   */
  public static Integer ifNull(final Integer value, final Integer defaultValue) {
    return (value == null) ? defaultValue : value;
  }

  /**
   * Wandelt eine BigDecimal mit einer festen Anzahl Nachkommastellen in einen String um.
   *
   * @param number         BigDecimal
   * @param fractionDigits int
   * @return String
   */
  public static String convertBigDecimalToString(final BigDecimal number, final int fractionDigits) {
    if (number == null) return "";

    // Uses the default locale, so the decimal and grouping separators depend on the JVM settings.
    final NumberFormat df = NumberFormat.getInstance();
    df.setMinimumFractionDigits(fractionDigits);
    df.setMaximumFractionDigits(fractionDigits);

    try {
      return df.format(number);
    } catch (final Exception e) {
      LOG.logger().error(e, e);
      // Formatting errors are logged and replaced by "N/A" so callers always get a string.
      return "N/A";
    }

  }

  /**
   * Gibt wahr zurueck, wenn value zwischen min und max liegt. inklusive min und max
   *
   * @param value Integer
   * @param min   Integer
   * @param max   Integer
   * @return boolean
   */
  public static boolean isBetween(final Integer value, final Integer min, final Integer max) {
    return ((value != null) && (min != null) && (max != null) && (value.compareTo(min) >= 0)
        && (value.compareTo(max) <= 0));
  }

}
