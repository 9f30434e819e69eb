package de.tellevo.util;

import java.util.Comparator;

/**
 * Vergleicht Strings zeichenweise. Unterscheiden sich zwei Zeichen, wird zuerst nach Zeichenklasse sortiert (Ziffern,
 * sonstige Zeichen, Grossbuchstaben, Kleinbuchstaben), innerhalb einer Klasse nach dem Zeichenwert. Sind alle
 * verglichenen Zeichen gleich, entscheidet die Laenge.
 */
public class SimpleStringComparator implements Comparator<String> {

  @Override
  public int compare(final String s1, final String s2) {

    int result = 0;

    // Compares only up to the shorter length; with equal prefixes the shorter string sorts first.
    // Null input throws NullPointerException.
    for (int pos = 0; result == 0 && pos < s1.length() && pos < s2.length(); pos++) {
      final char ch1 = s1.charAt(pos);
      final char ch2 = s2.charAt(pos);

      if (ch1 != ch2) {
        final int clasVal1 = getClassValue(ch1);
        final int clasVal2 = getClassValue(ch2);
        // A differing class decides at once: digits before other characters, before uppercase,
        // before lowercase.
        if (clasVal1 != clasVal2) return clasVal1 - clasVal2;
        result = ch1 - ch2;
      }
    }
    return result == 0 ? s1.length() - s2.length() : result;
  }

  private int getClassValue(final char c) {
    if (Character.isDigit(c)) return 0;
    if (Character.isLetter(c) && Character.isUpperCase(c)) return 2;
    if (Character.isLetter(c) && Character.isLowerCase(c)) return 3;
    return 1;
  }

}
