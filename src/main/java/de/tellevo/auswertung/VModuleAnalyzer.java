/*
 * Compares processing modules by their signal transfers in the factory's current configuration.
 * Because the name match always returns true, the base check run puts every module with a
 * non-empty name into one group and compares pairs within it. check reports a difference when each
 * module has a transfer the other lacks, and an extension when only one side does.
 */
package de.tellevo.auswertung;

import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.tellevo.util.Equal;

public class VModuleAnalyzer extends DuplicatesAnalyzer<ProcessingModule> {

	public VModuleAnalyzer(String connUser, String connPassword, String connString) {
		super(ProcessingModule.class, connUser, connPassword, connString);
	}
	
	/**
	 * Transfers match when signal position, direction and the structure of their info agree.
	 */
	private boolean match(SignalTransfer t1, SignalTransfer t2) {
		SignalPosition p1 = t1.getSignalPosition();
		SignalPosition p2 = t2.getSignalPosition();
		return Equal.areObjectsEqual(p1, p2) 
		&& Equal.areObjectsEqual(t1.getDirection(), t2.getDirection())
		&& Equal.areObjectsEqual(t1.getInfo().getStructure(), t2.getInfo().getStructure());
	}
	
	private int contains(ProcessingModule o1, SignalTransfer t2) {
		for(SignalTransfer t1 : o1.getTransfers(fct.getConfiguration())) {
			if(match(t1, t2)) return 0; 
		}
		return 1;
	}
	
	protected int check(ProcessingModule o1, ProcessingModule o2) {
		int miss2 = 0;
		for(SignalTransfer t1 : o1.getTransfers(fct.getConfiguration())) {
			// Each direction stops at its first missing transfer, so miss1 and miss2 are each 0 or
			// 1 and check returns at most 2. The result shows only whether the transfer sets
			// differ, not by how much.
			miss2 += contains(o2, t1);
			if(miss2 > 0) break;
		}
		
		int miss1 = 0;
		for(SignalTransfer t2 : o2.getTransfers(fct.getConfiguration())) {
			miss1 += contains(o1, t2);
			if(miss1 > 0) break;
		}

		if(miss1 > 0 && miss2 > 0) addHit("difference");
		else if(miss1 > 0 || miss2 > 0) addHit("extension"); 
		
		return miss1 + miss2;
	}
	
	public boolean match(String s1, String s2) {
		return true;
	}

	public static void main(String[] args) {
		new VModuleAnalyzer(args[0], args[1], args[2]).check();
	}
}
