package de.tellevo.auswertung;

import de.evrirel.eedb.network.businessobjects.can.CANMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class MessageAnalzyer extends DuplicatesAnalyzer<CANMessage> {

	public MessageAnalzyer(String connUser, String connPassword, String connString) {
		super(CANMessage.class, connUser, connPassword, connString);
	}
	
	protected int check(CANMessage o1, CANMessage o2) {
		// The list is copied into an ArrayList because Arrays.asList is fixed-size and add would
		// throw.
		Collection<String> attr = new ArrayList<String>(Arrays.asList(CANMessage.DIFF_ATTRIBUTES));
		attr.add("messageStructure");
		attr.add("protocolId");
		attr.add("messageSendType");
		attr.add("DBCGenMsgSendType");
		attr.add("DBCGenMsgChkConst");
		attr.add("DbcGenMsgPDUConstants");
		attr.add("repetitionInactive");
		attr.add("DBCGenMsgDelayTime");
		attr.add("DBCDiagRequest");
		attr.add("DBCDiagResponse");
		attr.add("DBCDiagState");
		return checkAttributes(o1, o2, attr);
	}
	
	public static void main(String[] args) {
		new MessageAnalzyer(args[0], args[1], args[2]).check();
	}
	
}
