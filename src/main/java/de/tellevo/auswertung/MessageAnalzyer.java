/*
 * Finds duplicate CAN messages through the base class's check run, which groups messages by exact
 * name and calls check on pairs within a group. check compares a fixed list of attributes through
 * reflective getters, then four values that depend on the factory's configuration and are read
 * through lambdas. It returns the total count of differences, and a result of zero marks the pair
 * as identical.
 */
package de.tellevo.auswertung;

import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.Equal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.function.Function;
import java.util.stream.Collectors;

public class MessageAnalzyer extends DuplicatesAnalyzer<CANMessage> {

	public MessageAnalzyer(String connUser, String connPassword, String connString) {
		super(CANMessage.class, connUser, connPassword, connString);
	}
	
	protected int check(CANMessage o1, CANMessage o2) {
		// The names are copied into an ArrayList because Arrays.asList returns a fixed-size list
		// that rejects add, and the shared DIFF_ATTRIBUTES array stays unchanged.
		Collection<String> attr = new ArrayList<String>(Arrays.asList(CANMessage.DIFF_ATTRIBUTES));
		attr.add("messageStructure");
		attr.add("protocolId");
		attr.add("messageSendType");
		attr.add("repetitionInactive");
		attr.add("DBCDiagRequest");
		attr.add("DBCDiagResponse");
		attr.add("DBCDiagState");
		// These getters take the configuration; send type and delay time are those of the
		// message's triggerings.
		Configuration cfg = fct.getConfiguration();
		return checkAttributes(o1, o2, attr)
				+ checkValue("DBCGenMsgSendType", o1, o2, m -> m.getMessageTriggerings().stream().map(t -> t.getDBCGenMsgSendType(cfg)).collect(Collectors.toSet()))
				+ checkValue("DBCGenMsgChkConst", o1, o2, m -> m.getDBCGenMsgChkConst(cfg))
				+ checkValue("DbcGenMsgPDUConstants", o1, o2, m -> m.getDbcGenMsgPDUConstants(cfg))
				+ checkValue("DBCGenMsgDelayTime", o1, o2, m -> m.getMessageTriggerings().stream().map(t -> t.getDBCGenMsgDelayTime(cfg)).collect(Collectors.toSet()));
	}

	/**
	 * The getter is applied to both messages, and each call counts at most one difference. A
	 * mismatch is printed through printDiff, which also records a hit named after attr, and gives
	 * 1; equal values give 0.
	 */
	private int checkValue(String attr, CANMessage o1, CANMessage o2, Function<CANMessage, Object> getter) {
		Object v1 = getter.apply(o1);
		Object v2 = getter.apply(o2);
		if (Equal.areObjectsEqual(v1, v2)) {
			return 0;
		}
		printDiff(attr, o1, v1, o2, v2);
		return 1;
	}
	
	public static void main(String[] args) {
		new MessageAnalzyer(args[0], args[1], args[2]).check();
	}
	
}
