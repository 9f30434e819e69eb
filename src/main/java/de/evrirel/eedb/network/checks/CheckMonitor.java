package de.evrirel.eedb.network.checks;

import java.util.Collection;

/**
 * Monitor zur Anzeige von Prüfungs-Ergebnissen.
 * 
 */

public interface CheckMonitor
{
	/**
	 * Sendet ein Ergebnis zur Anzeige
	 * 
	 * @param checkResult
	 *            Die Ergebnis-Deisciption
	 */
	void receiveResult(CheckResult checkResult);

	/**
	 * Sendet mehrere Ergebnisse weiter.
	 * 
	 * @param checkResults
	 *            Sie Ergebnis-Descriptions
	 */
	void receiveResults(Collection<CheckResult> checkResults);
}
