package de.evrirel.eedb.network.tool.sbt;

import de.evrirel.eedb.network.businessobjects.can.AbstractSignalEncodingAttributes;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingLogicalValue;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingPhysicalRange;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.tool.sbt.SBTHelper.SBTDiffStatus;
import de.tellevo.util.Equal;
import de.tellevo.util.StringUtilities;

import java.util.Collection;

/**
 * Analysiert zwei Signale auf unterschiedliche Encodings und Semantik
 */
public abstract class SBTAnalyzer {
	// Verstecken
	private SBTAnalyzer() {

	}

	/**
	 * Prüft einen LogicalValue auf Gleichheit in einer Liste
	 * 
	 * @param col
	 *            Liste aus LogicalValues
	 * @param v
	 *            Prüfobjekt
	 * @param reportDiffInDescription
	 *            <tt>true</tt>, wenn eine abweichende Description beim gleichen LogicalValue als Unterschied gemeldet wird
	 * @return <tt>1</tt> wenn v nicht in col stark bzw. schwach gleich (siehe reportDiffInDescription) enthalten, <tt>0</tt> sonst
	 */
	private static int checkValue(
			Collection<SignalEncodingLogicalValue> col,
			SignalEncodingLogicalValue v, boolean reportDiffInDescription) {
		for (SignalEncodingLogicalValue i : col) {
			// Only the first entry with an equal value is checked; with reportDiffInDescription
			// set, a differing trimmed description counts as a difference.
			if (Equal.areObjectsEqual(i.getValue(), v.getValue())) {
				// gleicher Wert gefunden, ggf. noch Description vergleichen
				String desc1 = StringUtilities.trim(i.getDescription());
				String desc2 = StringUtilities.trim(v.getDescription());
				if (reportDiffInDescription && !Equal.areObjectsEqual(desc1, desc2)) {
					return 1; // different
				}
				return 0; // match
			}
		}
		return 1; // different
	}

	/**
	 * Vergleicht zwei AbstractSignalEncodingAttributes nur auf logical values
	 * 
	 * @param enc1
	 *            Kennlinie links
	 * @param enc2
	 *            Kennlinie rechts
	 * @return SBTDiffStatus
	 */
	public static SBTDiffStatus compareLogicalValues(
			AbstractSignalEncodingAttributes enc1,
			AbstractSignalEncodingAttributes enc2) {
		if (enc1 != null && enc2 != null) {
			// Different list sizes end the comparison early; with equal sizes, both directions are
			// still checked so duplicates on one side are caught.
			if (enc1.getLogicalEncodings().size() != enc2.getLogicalEncodings().size()) {
				return SBTDiffStatus.NOT_IDENTICAL;
			}

			int diffs = 0;
			for (SignalEncodingLogicalValue v1 : enc1.getLogicalEncodings()) {
				// Descriptions are compared only in the left-to-right pass, so a description
				// difference is counted once, not twice.
				diffs += checkValue(enc2.getLogicalEncodings(), v1, true);
			}
			for (SignalEncodingLogicalValue v2 : enc2.getLogicalEncodings()) {
				diffs += checkValue(enc1.getLogicalEncodings(), v2, false);
			}

			// Two null encodings are identical; exactly one null is NOT_IDENTICAL, not MISSING as
			// in compareEncodings.
			return (diffs == 0 ? SBTDiffStatus.IDENTICAL
					: SBTDiffStatus.NOT_IDENTICAL);
		}
		// nur eine Seite vorhanden: nicht identisch
		return ((enc1 == null && enc2 == null) ? SBTDiffStatus.IDENTICAL
				: SBTDiffStatus.NOT_IDENTICAL);
	}

	/**
	 * Prüft einen PhysicalRange auf Gleichheit in einer Liste
	 * 
	 * @param col
	 *            Liste aus PhysicalRanges
	 * @param v
	 *            Prüfobjekt
	 * @param reportDiffInDescription
	 *            wird nicht ausgewertet
	 * @return <tt>1</tt> wenn v nicht in col enthalten, <tt>0</tt> sonst
	 */
	private static int checkValue(
			Collection<SignalEncodingPhysicalRange> col,
			SignalEncodingPhysicalRange v,
			boolean reportDiffInDescription) {
		// The flag is accepted only to match the logical-value overload and has no effect on the
		// result.
		return (findPhysicalValue(col, v) == null ? 1 : 0);
	}

	/**
	 * Findet einen PhysicalRange auf Gleichheit in einer Liste
	 * 
	 * @param col
	 *            Liste aus PhysicalValues
	 * @param v
	 *            Prüfobjekt
	 * @return Das passende PhysicalRange, <tt>null</tt> wenn nicht gefunden
	 */
	public static SignalEncodingPhysicalRange findPhysicalValue(
			Collection<SignalEncodingPhysicalRange> col,
			SignalEncodingPhysicalRange v) {
		for (SignalEncodingPhysicalRange i : col) {
			// A range matches only when min, max, offset, factor and unit string are all equal;
			// equality goes through Equal.areObjectsEqual.
			if (Equal.areObjectsEqual(v.getMinValueAsInteger(), i.getMinValueAsInteger()) &&
					Equal.areObjectsEqual(v.getMaxValueAsInteger(), i.getMaxValueAsInteger()) &&
					Equal.areObjectsEqual(v.getOffset(), i.getOffset()) &&
					Equal.areObjectsEqual(v.getFactor(), i.getFactor()) &&
					Equal.areObjectsEqual(v.getUnitAsString(), i.getUnitAsString()))
				return i;
		}
		return null;
	}

	/**
	 * Findet einen LogicalValue auf Gleichheit in einer Liste
	 * 
	 * @param col
	 *            Liste aus LogicalValues
	 * @param v
	 *            Prüfobjekt
	 * @return Das passende LogicalValue, <tt>null</tt> wenn nicht gefunden
	 */
	public static SignalEncodingLogicalValue findLogicalValue(
			Collection<SignalEncodingLogicalValue> col,
			SignalEncodingLogicalValue v) {
		for (SignalEncodingLogicalValue i : col) {
			// Unlike checkValue, descriptions are compared here without trimming.
			if (Equal.areObjectsEqual(i.getValue(), v.getValue()) &&
					Equal.areObjectsEqual(i.getDescription(), v.getDescription()))
				return i;
		}
		return null;
	}

	/**
	 * Vergleicht zwei optionale MOSTUnits auf ihre Gleichheit
	 * 
	 * @param m1
	 *            Einheit links
	 * @param m2
	 *            Einheit rechts
	 * @return SBTDiffStatus
	 */
	public static SBTDiffStatus compareUnit(MOSTUnit m1, MOSTUnit m2) {
		// Asymmetric: a unit only on the left is MISSING, while a unit only on the right counts as
		// identical.
		if (m1 != null) {
			if (m2 == null) { // nur links wurde eine Unit angegeben,
				// also missing
				return SBTDiffStatus.MISSING;
			} else {
				if (!Equal.areObjectsEqual(m1.getName(), m2.getName()) ||
						!Equal.areObjectsEqual(m1.getCode(), m2.getCode()) ||
						!Equal.areObjectsEqual(m1.getUnitId(), m2.getUnitId()))
					return SBTDiffStatus.NOT_IDENTICAL;

				return SBTDiffStatus.IDENTICAL;
			}
		} else {
			// m1 == null, in diesem Fall ist es egal ob m2 da ist oder
			// nicht. es
			// ist immer identisch
			return SBTDiffStatus.IDENTICAL;
		}
	}

	/**
	 * Vergleicht zwei AbstractSignalEncodingAttributes nur auf physical values
	 * 
	 * @param enc1
	 *            Kennlinie links
	 * @param enc2
	 *            Kennlinie rechts
	 * @return SBTDiffStatus
	 */
	public static SBTDiffStatus comparePhysicalValues(
			AbstractSignalEncodingAttributes enc1,
			AbstractSignalEncodingAttributes enc2) {
		if (enc1 != null && enc2 != null) {
			if (enc1.getPhysicalEncodings().size() != enc2.getPhysicalEncodings().size()) {
				return SBTDiffStatus.NOT_IDENTICAL;
			}

			int diffs = 0;
			for (SignalEncodingPhysicalRange v1 : enc1.getPhysicalEncodings()) {
				diffs += checkValue(enc2.getPhysicalEncodings(), v1, true);
			}
			for (SignalEncodingPhysicalRange v2 : enc2.getPhysicalEncodings()) {
				diffs += checkValue(enc1.getPhysicalEncodings(), v2, false);
			}

			return (diffs == 0 ? SBTDiffStatus.IDENTICAL
					: SBTDiffStatus.NOT_IDENTICAL);
		}
		// nur eine Seite vorhanden: nicht identisch
		return ((enc1 == null && enc2 == null) ? SBTDiffStatus.IDENTICAL
				: SBTDiffStatus.NOT_IDENTICAL);
	}

	/**
	 * Vergleicht zwei Signale auf Gleichheit
	 * 
	 * @param sig1
	 *            Signal links
	 * @param sig2
	 *            Signal rechts
	 * @return Vergleichsstatus
	 */
	public static SBTDiffStatus compare(Signal sig1, Signal sig2) {
		SBTDiffStatus diff;
		if (sig1 != null && sig2 != null) {
			// Length, DBCGenSigFuncType and version must match before encodings are compared; the
			// version is compared ignoring case.
			if (Equal.areObjectsEqual(sig1.getLength(), sig2.getLength()) &&
					Equal.areObjectsEqual(sig1.getDBCGenSigFuncType(), sig2.getDBCGenSigFuncType()) &&
					StringUtilities.equalsIgnoreCase(sig1.getVersion(), sig2.getVersion())) {
				diff = compareEncodings(sig1, sig2);
			} else {
				diff = SBTDiffStatus.NOT_IDENTICAL;
			}
		} else {
			// Only a left signal without a right one is MISSING; a missing left signal, or two
			// missing signals, count as IDENTICAL.
			diff = ((sig1 != null && sig2 == null) ? SBTDiffStatus.MISSING
					: SBTDiffStatus.IDENTICAL);
		}
		return diff;
	}

	/**
	 * Vergleicht zwei Encodings auf Gleichheit
	 * 
	 * @param enc1
	 *            Encoding links
	 * @param enc2
	 *            Encoding rechts
	 * @return Vergleichsstatus
	 */
	public static SBTDiffStatus compareEncodings(
			AbstractSignalEncodingAttributes enc1,
			AbstractSignalEncodingAttributes enc2) {
		// Only a missing right side is caught here. A null enc1 with a non-null enc2 goes on to
		// getErrorValue and causes a NullPointerException.
		if (enc1 != null && enc2 == null) {
			return SBTDiffStatus.MISSING;
		} else {
			// A signal that has a global signal encoding skips the error-value comparison; for all
			// other encodings the error value must match.
			boolean checkError = (enc1 instanceof Signal && ((Signal) enc1).getGlobalSignalEncoding() != null) ? false : true;
			if (checkError && !Equal.areObjectsEqual(enc1.getErrorValue(), enc2.getErrorValue())) {
				return SBTDiffStatus.NOT_IDENTICAL;
			} else {
				// Logical values are compared before physical ones, and the first result that is
				// not IDENTICAL is returned.
				SBTDiffStatus status = SBTAnalyzer.compareLogicalValues(enc1, enc2);
				if (status != SBTDiffStatus.IDENTICAL)
					return status;
			}
		}
		return SBTAnalyzer.comparePhysicalValues(enc1, enc2);
	}

}
