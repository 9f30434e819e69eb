package de.tellevo.util;

import java.util.Locale;

/**
 * In Tabellen und evtl. in Formularen gibt es die Notwendigkeit, Objekt-Werte anonymisiert anzuzeigen. Dies erwirkt
 * dieser Decorator bzw. softer das {@link ObfuscatedObject#obfuscate(Object, boolean)}
 *
 * @param <T> Comparable
 */
public class ObfuscatedObject<T> implements Comparable<ObfuscatedObject<T>> {
  private final T t;

  private final boolean obfuscated;

  /**
   * Fabrikmethode fuer ein ObfuscatedObject.
   *
   * @param <U>   u
   * @param u     u
   * @param obfs  obfs
   * @return ObfuscatedObject
   */
  public static <U extends Comparable<U>> ObfuscatedObject<U> create(final U u, final boolean obfs) {
    return new ObfuscatedObject<U>(u, obfs);
  }

  public ObfuscatedObject(final T i, final boolean obfus) {
    this.t = i;
    this.obfuscated = obfus;
  }

  public T getT() {
    return this.t;
  }

  public boolean isObfuscated() {
    return this.obfuscated;
  }

  public static String obfuscate(final String s) {
    if (s == null) return "";
    final StringBuilder buf = new StringBuilder();
    // One '#' per character, so the length of the hidden value stays visible.
    for (int i = 0; i < s.length(); i++) {
      buf.append('#');
    }
    return buf.toString();
  }

  /**
   * Grundlegende Darstellung fuer alle Oberflaechen. Fuer empfindliche Werte wird eine anonymisierte darstellung erzeugt.
   *
   * @param t         t
   * @param obfuscate obfuscate
   * @param <T>     t
   * @return String
   */
  public static <T> String obfuscate(final T t, final boolean obfuscate) {
    if (t == null) return "";
    String res = t.toString();
    if (t instanceof Number) {
      // Numbers are formatted with Locale.ENGLISH before hiding, so the '#' count matches that
      // form and not toString.
      res = MaximalFractionNumberFormat.getInstance(Locale.ENGLISH).format(t);
    }
    if (obfuscate) {
      res = ObfuscatedObject.obfuscate(res);
    }
    return res;
  }

  @Override
  public String toString() {
    return ObfuscatedObject.obfuscate(t, obfuscated);
  }

  @Override
  public int compareTo(final ObfuscatedObject<T> other) {
    if (other == null) return -1;
    // Identity check first also covers two null values, which then compare as equal.
    if (t == other.t) return 0;
    if (t == null) return -1;
    if (other.t == null) return 1;
    // Hidden values sort after visible ones and are equal among themselves, so their order does
    // not reveal the values.
    if (obfuscated) {
      if (other.obfuscated) return 0;
      return 1;
    }
    if (other.obfuscated) return -1;
    // ansonsten kann verglichen werden
    return getValueToCompare().compareTo(other.getValueToCompare());
  }

  /**
   * Wird verwendet zum Vergleich mit anderen ObfuscatedObject, evtl. in Sub-Class ueberschreiben, um Vergleich auf
   * "andere Basis" abzubilden.
   *
   * @return Comparable
   */
  protected Comparable getValueToCompare() {
    return (Comparable) t;
  }

}
