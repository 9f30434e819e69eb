package de.evrirel.eedb.network.ui.controller;

import de.tellevo.util.StringUtilities;

import java.math.BigDecimal;

/** Ueber dieses Objekt wird der Status zurueckgegeben, in dem sich ein Oracle-Account
 * befindet.
 */
public class LoginAccountStatus
{
	/** Moegliche Status, in denen sich ein Account momentan befinden kann. */
	public enum BasicStatus { ERROR, OPEN, EXPIRED, OTHER };

	/** Status des Accounts. */
	public BasicStatus status;

	/** Anzahl der Tage, die das Passwort noch gueltig ist.<br>
	    -2 bedeutet, dass der Wert nicht ermittelt wurde, -1 bedeutet, dass der
	    Account kein Ablaufdatum besitzt, sonst die Anzahl der Tage bis zum Ablauf. */
	public int daysRemaining;

	public LoginAccountStatus()
	{
		// -2 marks "not yet determined" until setDaysFromObject runs; it is kept apart from -1,
		// which means no expiry date.
		daysRemaining = -2;
	}

	public void setStatusFromString(String str)
	{
		// "expired" is checked before "open", so a status string that contains both maps to
		// EXPIRED; the match ignores case.
		if (StringUtilities.isEmpty(str)) status = BasicStatus.ERROR;
		else if (str.toLowerCase().contains("expired")) status = BasicStatus.EXPIRED;
		else if (str.toLowerCase().contains("open")) status = BasicStatus.OPEN;
		else status = BasicStatus.OTHER;
	}

	public void setDaysFromObject(Object object)
	{
		// A null value means the account has no expiry date. Any non-null value must be a
		// BigDecimal or the cast throws; intValue truncates, so 2.9 days becomes 2.
		if (object == null) daysRemaining = -1;
		else daysRemaining = ((BigDecimal)object).intValue();
	}


	public String toString()
	{
		return status + " - " + daysRemaining;
	}
}
