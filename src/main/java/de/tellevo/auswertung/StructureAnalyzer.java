/*
 * Finds duplicate message structures by exact name and compares each pair by declared length and
 * by the signal positions in the message. Both position lists, ordered by position, are walked
 * together by absolute bit offset. A position at an offset the other list lacks counts as missing,
 * and positions at the same offset are compared for signal and multiplex data. check returns the
 * sum of all differences and records the kind of difference as a hit.
 */
package de.tellevo.auswertung;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.tellevo.util.Equal;

import java.util.ArrayList;
import java.util.List;

public class StructureAnalyzer extends DuplicatesAnalyzer<MessageStructure> {

	public StructureAnalyzer(String connUser, String connPassword, String connString) {
		super(MessageStructure.class, connUser, connPassword, connString);
	}
	
	protected int check(MessageStructure o1, MessageStructure o2) {
		int diffs = 0;
		if(!Equal.areObjectsEqual(o1.getDeclaredLength(), o2.getDeclaredLength())) {
			printDiff("length", o1, o1.getDeclaredLength(), o2, o2.getDeclaredLength());
			diffs ++;
		}

		List<SignalPosition> l1 = new ArrayList<SignalPosition>(o1.getSignalPositionsOrderByPos());
		List<SignalPosition> l2 = new ArrayList<SignalPosition>(o2.getSignalPositionsOrderByPos());

		int i1 = 0;
		int i2 = 0;
		int miss1 = 0;
		int miss2 = 0;
		int diff = 0;
		int mux = 0;
		// The merge needs both lists sorted by ascending offset. The smaller offset exists only on
		// its own side, so only that index advances. Example: offsets 0,8 against 0,16 give a
		// match at 0, then 8 missing from o2, and after the loop the tail reports 16 missing from
		// o1.
		while(i1<l1.size() && i2<l2.size()) {
			SignalPosition p1 = l1.get(i1);
			SignalPosition p2 = l2.get(i2);
			// Start byte times eight plus start bit gives one comparable offset, so byte 2 bit 3
			// becomes 19.
			int off1 = p1.getStartByte()*8 + p1.getStartBit();
			int off2 = p2.getStartByte()*8 + p2.getStartBit();
			if(off1 < off2) {
				System.out.format("\t%s %d missing position %s%n", o1.getName(), o2.getId(), p1.getName());
				i1 ++;
				miss2++;
			} else if(off1 > off2) {
				System.out.format("\t%s %d missing position %s%n", o1.getName(), o1.getId(), p2.getName());				
				i2 ++; 	
				miss1++;
			} else {
				// Signals are compared by reference identity, not by equals.
				if(p1.getSignal() != p2.getSignal()) {
					System.out.format("\t%s different signal at %d:%d %d = %s, %d = %s%n", o1.getName(), p1.getStartByte(), p1.getStartBit(), o1.getId(), p1.getSignal(), o2.getId(), p2.getSignal());
					diff ++;
				} else {
					if(p1.isMultiplexFlag() != p2.isMultiplexFlag()) {
						System.out.format("\t%s different mux flag at %d:%d %d = %b, %d = %b%n", o1.getName(), p1.getStartByte(), p1.getStartBit(), o1.getId(), p1.isMultiplexFlag(), o2.getId(), p2.isMultiplexFlag());
						mux ++;
					}
					if(!Equal.areObjectsEqual(p1.getMultiplexCode(), p2.getMultiplexCode())) {
						System.out.format("\t%s different mux group at %d:%d %d = %d, %d = %d%n", o1.getName(), p1.getStartByte(), p1.getStartBit(), o1.getId(), p1.getMultiplexCode(), o2.getId(), p2.getMultiplexCode());
						mux ++;
					}
				}
				i1 ++; 
				i2 ++; 
			}
		}
		while(i1<l1.size()) {
			SignalPosition p1 = l1.get(i1);
			System.out.format("\t%s %d missing position %s%n", o1.getName(), o2.getId(), p1.getName());
			i1++;
			miss2++;			
		}
		while(i2<l2.size()) {
			SignalPosition p2 = l2.get(i2);			
			System.out.format("\t%s %d missing position %s%n", o1.getName(), o1.getId(), p2.getName());
			i2++;
			miss1++;
		}
		
		// A different signal, or positions missing on both sides, counts as a real difference.
		// Positions missing on only one side mean that one structure extends the other.
		if(diff > 0 || (miss1 > 0 && miss2 > 0)) {
			addHit("difference in signals");
		} else if(miss1 > 0 || miss2 > 0) {
			addHit("extension");
		} 
		if(mux > 0) addHit("difference in mus structure");
		
		return diffs + diff + miss1 + miss2 + mux;
	}
	
	public static void main(String[] args) {
		new StructureAnalyzer(args[0], args[1],  args[2]).check();
	}
}
