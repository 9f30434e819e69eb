/*
 * Finds duplicate CAN signals among those that have at least one signal position, grouped by exact
 * name in the base class's check run. For each pair, check counts differences in the listed
 * attributes, in the global encoding and, when both signals have encoding attributes, in the error
 * value and in the logical and physical encodings. Both encoding lists are searched in both
 * directions, so an entry that is missing on either side is counted once on that side.
 */
package de.tellevo.auswertung;

import de.evrirel.eedb.network.businessobjects.can.AbstractSignalEncodingAttributes;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingLogicalValue;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingPhysicalRange;
import de.tellevo.util.Equal;

import java.util.Arrays;
import java.util.Collection;

public class SignalAnalyzer extends DuplicatesAnalyzer<Signal> {

	public SignalAnalyzer(String connUser, String connPassword, String connString) {
		super(Signal.class, connUser, connPassword, connString);
	}
	
	/**
	 * Filtering runs after grouping in the base check. A group that shrinks to one signal here is
	 * dropped before any comparison.
	 */
	public boolean accept(Signal o) {
		// signals without any position are skipped
		return !o.getSignalPositions().isEmpty();
	}
	
	/**
	 * o1 is the signal reported as missing the value; col holds that signal's encodings. Values
	 * are matched by value alone, and a description difference is reported only when
	 * reportDiffInDescription is true so that the reverse pass does not count it twice.
	 */
	private int checkValue(Signal o1, Collection<SignalEncodingLogicalValue> col, Signal o2, SignalEncodingLogicalValue v, boolean reportDiffInDescription) {
		// Only the first entry with an equal value is looked at. A second entry with the same
		// value in col is never reached.
		for(SignalEncodingLogicalValue i : col) {
			if(Equal.areObjectsEqual(i.getValue(), v.getValue())) {
				if(reportDiffInDescription && !Equal.areObjectsEqual(i.getDescription(), v.getDescription())) {
				    printDiff("logicalEncoding." + v.getValue(), o1, i.getDescription(), o2, v.getDescription(), false);
				    addHit("difference in logical value description");
	  			    return 1;
				} else {
				    return 0;					
				}
			}
		}
		System.out.format("\tmissing logical value %d at signal %d%n", v.getValue(), o1.getId());
		addHit("missing logical value");
		return 1;
	}
	
	/**
	 * The first pass reports o2 as missing values of o1 and also reports description mismatches.
	 * The second pass only finds values that o1 lacks, so a shared value with different
	 * descriptions is counted once. Example: values {0,1} against {1,2} with matching descriptions
	 * give 1 for the 0 missing in o2 and 1 for the 2 missing in o1, a total of 2.
	 */
	private int checkLogicalValues(Signal o1, AbstractSignalEncodingAttributes enc1, Signal o2, AbstractSignalEncodingAttributes enc2) {
		int diffs = 0;
		for(SignalEncodingLogicalValue v1 : enc1.getLogicalEncodings()) {
			diffs += checkValue(o2, enc2.getLogicalEncodings(), o1, v1, true);
		}
		for(SignalEncodingLogicalValue v2 : enc2.getLogicalEncodings()) {
			diffs += checkValue(o1, enc1.getLogicalEncodings(), o2, v2, false);
		}
		return diffs;
	}
	
	/**
	 * A range matches only when min, max, offset, factor and unit all agree. A single changed
	 * factor therefore shows up as a missing range on each side, and checkPhysicalValues counts it
	 * as 2.
	 */
	private int checkValue(Signal o1, Collection<SignalEncodingPhysicalRange> col, Signal o2, SignalEncodingPhysicalRange v, boolean reportDiffInDescription) {
		for(SignalEncodingPhysicalRange i : col) {
			if(Equal.areObjectsEqual(v.getMinValueAsInteger(), i.getMinValueAsInteger())
			   && Equal.areObjectsEqual(v.getMaxValueAsInteger(), i.getMaxValueAsInteger())
			   && Equal.areObjectsEqual(v.getOffset(), i.getOffset())
			   && Equal.areObjectsEqual(v.getFactor(), i.getFactor())
			   && Equal.areObjectsEqual(v.getUnit(), i.getUnit())
			) {				
				return 0;
			}
		}
		System.out.format("\tmissing physical value %s at signal %d%n", v, o1.getId());
		addHit("missing physical value");
		return 1;		
	}
	
	private int checkPhysicalValues(Signal o1, AbstractSignalEncodingAttributes enc1, Signal o2, AbstractSignalEncodingAttributes enc2) {
		int diffs = 0;

		for(SignalEncodingPhysicalRange v1 : enc1.getPhysicalEncodings()) {
			diffs += checkValue(o2, enc2.getPhysicalEncodings(), o1, v1, true);
		}
		for(SignalEncodingPhysicalRange v2 : enc2.getPhysicalEncodings()) {
			diffs += checkValue(o1, enc1.getPhysicalEncodings(), o2, v2, false);
		}
		
		return diffs;		
	}
	
	protected int check(Signal o1, Signal o2) {
		int diffs = checkAttributes(o1, o2, Arrays.asList(Signal.DIFF_ATTRIBUTES));

		if(!Equal.areObjectsEqual(o1.getGlobalSignalEncoding(), o2.getGlobalSignalEncoding())) {
			diffs ++;
			printDiff("globalEncoding", o1, o1.getGlobalSignalEncoding(), o2, o2.getGlobalSignalEncoding());
		}
		
		AbstractSignalEncodingAttributes enc1 = o1.getEncodingAttributes();
		AbstractSignalEncodingAttributes enc2 = o2.getEncodingAttributes();
		
		// If only one signal has encoding attributes, nothing is counted for the error value or
		// the encodings.
		if(enc1 != null && enc2 != null) {
			if(!Equal.areObjectsEqual(enc1.getErrorValue(), enc2.getErrorValue())) {
				diffs ++;
				printDiff("errorValue", o1, enc1.getErrorValue(), o2, enc2.getErrorValue());
			}				
			
			diffs += checkLogicalValues(o1, enc1, o2, enc2);
			diffs += checkPhysicalValues(o1, enc1, o2, enc2);
		}
		
		return diffs;
	}

	public static void main(String[] args) {
		new SignalAnalyzer(args[0], args[1], args[2]).check();
	}
	
}
