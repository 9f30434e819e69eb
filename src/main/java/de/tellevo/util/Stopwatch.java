/*
 * Times code in two ways: static named profiles in a shared map add up nanosecond totals and run
 * counts over profileStart/profileStop pairs, while each instance times one interval in
 * milliseconds and prints it. For a given name, profileStart must come before profileStop.
 */
package de.tellevo.util;

import de.evrirel.eedb.network.ApplicationContext;

import java.util.HashMap;

public class Stopwatch {

  /**
   * count rises on each start, time holds the last start in nanoseconds, and sum holds the total
   * of all measured intervals.
   */
  private static class Measure {
    long count;
    long time;
    long sum;
  }

  /**
   * Millisecond factors used by print to split a duration.
   */
  static final long S = 1000;

  static final long M = S * 60;

  static final long H = M * 60;

  public static final HashMap<String, Measure> PROFILE = new HashMap<String, Measure>();

  public static void profileStart(final String s) {
    Measure measure = PROFILE.get(s);

    if (measure == null) {
      measure = new Measure();
      PROFILE.put(s, measure);
    }
    measure.time = System.nanoTime();
    measure.count++;
  }

  public static void profileStop(final String s) {
    final Measure measure = PROFILE.get(s);

    if (measure == null) {
      System.out.println("profiling failed: profileStart for " + s + " missing");
      return;
    }

    measure.sum += System.nanoTime() - measure.time;
    // Prints an interim line on every millionth run; dividing sum by 1000000 turns nanoseconds
    // into milliseconds.
    if (measure.count % 1000000 == 0) {
      System.out.println(s + ":\t" + "Runs: " + measure.count + " Time: " + measure.sum / 1000000 + " ms");
    }
  }

  public static void profileStopAndPrint(final String s) {
    Stopwatch.profileStop(s);
    Stopwatch.printProfiling();
  }

  private long time = System.currentTimeMillis();

  public void start() {
    time = System.currentTimeMillis();
  }

  public void stop() {
    print("Duration: ", System.currentTimeMillis() - time);

    // Resets the start so that back-to-back stops measure consecutive laps.
    time = System.currentTimeMillis();
  }

  /**
   *
   * Gibt die Dauer nur in der Development Umgebung aus.
   *
   */
  public void stopAndPrintOnDev(final String s) {
    if (ApplicationContext.isDevelopment()) {
      print(s, System.currentTimeMillis() - time);
    }
    // Zeit wird in jedem Fall neu gesetzt
    time = System.currentTimeMillis();
  }

  private void print(final String s, final long time) {
    final String duration;
    // For example, 3725000 ms gives 1:02:05, 65000 ms gives 1:05 and 1500 ms gives 1.500.
    if (time >= H) {
      duration = String.format("%d:%02d:%02d", time / H, (time % H) / M, (time % M) / S);
    } else if (time >= M) {
      duration = String.format("%d:%02d", time / M, (time % M) / S);
    } else {
      duration = String.format("%d.%03d", time / S, time % S);
    }
    System.out.println((s != null ? s : "") + " " + duration);
  }

  public static void printProfiling() {
    Stopwatch.printProfiling(0);
  }

  public static void printProfiling(final int minDurationInMS) {
    for (final String s : PROFILE.keySet()) {
      final Measure m = PROFILE.get(s);
      // A profile prints only if its total exceeds minDurationInMS, so the default of 0 hides
      // totals under one millisecond.
      if (m.sum / 1000000 > minDurationInMS) {
        System.out.println(s + ":\t" + "Runs: " + m.count + " Time: " + m.sum / 1000000 + " ms" + " Avg: "
            + m.sum / (1000000 * m.count) + " ms");
      }

    }

  }

  public static void resetProfile() {
    PROFILE.clear();
  }
}
