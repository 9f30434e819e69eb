/*
 * Table model for PDU triggerings: each row is one PDUTriggering. Columns 0 to 7 show its name and
 * triggering attributes for the registered configuration, and column 8 flags whether its message
 * structure is multiplexed. Values in columns 0 to 7 are wrapped with a flag that is set when the
 * current user may not view the row's message. The multiplexed flag is looked up in a set of
 * structure IDs loaded lazily by one database query over the bus's messages, and
 * resetTriggeringMap clears that set so the next lookup reloads it.
 */
package de.evrirel.eedb.network.ui.global.subpanels;

import de.evrirel.eedb.network.businessobjects.IConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.PDUTriggering;
import de.evrirel.eedb.network.businessobjects.can.TriggeredMessage;
import de.evrirel.eedb.network.factory.DBFactoryQueryBuilder;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.ObfuscatedObject;

import java.math.BigInteger;
import java.util.Collection;
import java.util.HashSet;
import java.util.ResourceBundle;

public class PDUTriggeringTableModel extends TriggeringTableModel {
	
	/**
	 * One tooltip text per column, in the same order as COLUMN_NAMES.
	 */
	public static final String[] TOOLTIPS = new String[] { "PDU",
		"Botschaftstriggering", "GenMsgSendType", "GenMsgCycleTime",
		"GenMsgCycleTimeFast" , "GenMsgDelayTime", "GenMsgNrOfRepetition",
		"GenMsgStartDelayTime", "MUX"
	};

	/** The GUI resource bundle. */
	private static ResourceBundle resGUI = GUIResources.getBundle();
	
	private final static String[] COLUMN_NAMES = {resGUI.getString("PDUTriggeringTableModel.ColumnHeader.PDU"),
            resGUI.getString("CANMessageTriggering.Table.ColumnHeader.InheritedTriggering"),
            resGUI.getString("CANMessageTriggering.Table.ColumnHeader.SendType"),
            resGUI.getString("CANMessageTriggering.Table.ColumnHeader.CycleTime"),
            resGUI.getString("CANMessageTriggering.Table.ColumnHeader.CycleTime2"),
            resGUI.getString("CANMessageTriggering.Table.ColumnHeader.DelayTime"),
            resGUI.getString("CANMessageTriggering.Table.ColumnHeader.NrRep"),
            resGUI.getString("CANMessageTriggering.Table.ColumnHeader.StartDelayTime"),
			"MUX"};

	/**
	 * For each column, the columns to sort by: the clicked column first, then column 0 (the name)
	 * to break ties. For example, sorting column 3 orders rows by cycle time and then by name.
	 */
	private final static int[][] SORTING_COLUMNS = new int[][] { 
			{ 0 }, { 1, 0 }, { 2, 0 }, { 3, 0 }, { 4, 0 }, { 5, 0 }, { 6, 0 }, {7, 0}, {8, 0}};

	/**
	 * Column 8 holds Boolean values, and the other eight columns hold wrapped values.
	 */
	private final static Class<?>[] COLUMN_CLASSES = new Class<?>[] {
		ObfuscatedObject.class, ObfuscatedObject.class,
		ObfuscatedObject.class, ObfuscatedObject.class,
		ObfuscatedObject.class, ObfuscatedObject.class,
		ObfuscatedObject.class, ObfuscatedObject.class,Boolean.class
	};
	
	/**
	 * Stays null until first needed; null means not yet loaded, which is different from an empty
	 * set.
	 */
	private Collection<BigInteger> muxStructureIDs;

	public PDUTriggeringTableModel() {
		super(COLUMN_NAMES);
		setSortingColumns(SORTING_COLUMNS);
		setColumnClasses(COLUMN_CLASSES);
	}
	
	@Override
	public Object getValueAt(int row, int col) {
		PDUTriggering t = getTriggering(row);
		Configuration cfg = UIController.getConfigurationRegistered();
		Message message = t.getMessage();
		// A triggering without a message counts as visible.
		boolean visible = (message == null || message.isAllowedToView(fct.getUser()));
		
		switch (col) {
			case 0: {
				return ObfuscatedObject.obfuscate(getName(t), !visible);
			}
			case 1: {
				return ObfuscatedObject.create((IConfigurableVersionPart) t.getInheritedTriggeringPrim(cfg).getValue(), !visible);
			}
			case 2: {
				return ObfuscatedObject.create((Comparable) t.getDBCGenMsgSendTypePrim(cfg).getValue(), !visible);
			}
			case 3: {
				return ObfuscatedObject.create((Comparable) t.getMUXCycleTime1Prim(cfg).getValue(), !visible);
			}
			case 4: {
				return ObfuscatedObject.create((Comparable) t.getCycleTime2Prim(cfg).getValue(), !visible);
			}
			case 5: {
				return ObfuscatedObject.create((Comparable) t.getDBCGenMsgDelayTimePrim(cfg).getValue(), !visible);
			}
			case 6: {
				return ObfuscatedObject.create((Comparable) t.getDBCGenMsgNrOfRepetitionPrim(cfg).getValue(), !visible);
			}
			case 7: {
				return ObfuscatedObject.create((Comparable) t.getMUXStartDelayTimePrim(cfg).getValue(), !visible);
			}
			case 8: {
				// Rows without a message report false instead of querying.
				return message != null ? isMux(message.getMessageStructure()) : false;
			}
			default:
				return "";
		}
	}

	private boolean isMux(MessageStructure structure) {
		// Returns false without touching the database when the structure, the bus or the
		// structure's ID is missing.
		if (structure==null || getBus()==null || structure.getId()==null ) return false;
		
		if (muxStructureIDs == null)
			initMuxStructureIDs();
		
		return muxStructureIDs.contains(structure.getId());
	}

	/** Reads the IDs of all message structures on the bus that contain a multiplexed signal position. */
	private void initMuxStructureIDs() {
		Collection<MessageStructure> structures = new HashSet<>();
		this.muxStructureIDs = new HashSet<>();

		Collection<? extends TriggeredMessage> messages = getBus().getMessages();
		
		for(TriggeredMessage msg : messages ) {
			CollectionsOps.addIfNotNull(structures,msg.getMessageStructure());
		}
		// When no message has a structure the query is skipped. The set stays empty rather than
		// null, so later calls do not load it again.
		if(!structures.isEmpty()) {
			// Builds the IN condition from the IDs of the collected structures.
			String inClause = DBFactoryQueryBuilder.buildNativeInClause("C_MESSSTRUCT_ID", CollectionsOps.collectIDs(structures));
			muxStructureIDs.addAll(fct.readAllQuery(
					"select C_MESSSTRUCT_ID from "+fct.wrapTable("C_SIGPOS")+" where MUX_FLAG = 'JA' and ("+inClause+")", BigInteger.class));
		}
	}

	@Override
	public PDUTriggering getTriggering(int rowIndex) {
		return (PDUTriggering)super.getTriggering(rowIndex);
	}
	@Override
	protected void resetTriggeringMap() {
		super.resetTriggeringMap();
		// Drops the cached IDs so they are rebuilt from the current bus the next time they are
		// needed.
		muxStructureIDs = null;
	}
}
