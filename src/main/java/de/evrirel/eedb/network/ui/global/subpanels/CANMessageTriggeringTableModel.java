/*
 * Supplies the cells of a table of CAN message triggerings: each row is a CANMessageTriggering,
 * and getValueAt reads one attribute per column from the registered configuration, plus a final
 * error column. The column names, sort orders and classes are fixed in the constructor. They must
 * stay index-aligned with the cases of getValueAt and with TOOLTIPS. New rows come from
 * createTriggering, which also sets a default protocol type on each item.
 */
package de.evrirel.eedb.network.ui.global.subpanels;

import de.evrirel.eedb.network.businessobjects.IConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.can.CANMessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.TriggeredMessage;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.tellevo.util.ObfuscatedObject;

import java.util.ResourceBundle;

public class CANMessageTriggeringTableModel extends TriggeringTableModel
{
	/**
	 * Header tooltips by column index. The eleven entries match COLUMN_NAMES, and the last one,
	 * for the error column, is empty.
	 */
	public final static String[] TOOLTIPS =
	{
		"Botschaft",
		"Botschaftstriggering",
		"GenMsgSendType",
		"GenMsgCycleTime",
		"GenMsgCycleTimeFast",
		"GenMsgDelayTime",
		"GenMsgNrOfRepetition",
		"GenMsgStartDelayTime",
		"GenMsgILSupport",
		"Protokoll",""
	};

    /**
     * Must stay declared above COLUMN_NAMES, because static fields are initialized in textual
     * order and the bundle has to exist before the names are looked up.
     */
    private static ResourceBundle resGUI = GUIResources.getBundle();
	// Spaltennamen
	private static final String[] COLUMN_NAMES =
	{
		resGUI.getString( "CANMessageWizardDialog.Border.CANMessage" ),
		resGUI.getString( "CANMessageTriggering.Table.ColumnHeader.InheritedTriggering" ),
		resGUI.getString( "CANMessageTriggering.Table.ColumnHeader.SendType" ),
		resGUI.getString( "CANMessageTriggering.Table.ColumnHeader.CycleTime" ),
		resGUI.getString( "CANMessageTriggering.Table.ColumnHeader.CycleTime2" ),
		resGUI.getString( "CANMessageTriggering.Table.ColumnHeader.DelayTime" ),
		resGUI.getString( "CANMessageTriggering.Table.ColumnHeader.NrRep" ),
		resGUI.getString( "CANMessageTriggering.Table.ColumnHeader.StartDelayTime" ),
		resGUI.getString( "CANMessageTriggering.Table.ColumnHeader.ILSupport" ),
		resGUI.getString( "CANMessageTriggering.Table.ColumnHeader.Protocol" ),
		resGUI.getString( "CANProcessingModule.Table.ColumnHeader.InOut" )
	};

	/**
	 * Each column sorts by itself and then by the message in column 0 to break ties. Column 0
	 * sorts by itself alone.
	 */
	private static final int[][] SORTING_COLUMNS =
	{
		{ 0 }, { 1, 0 }, { 2, 0 }, { 3, 0 }, { 4, 0 }, { 5, 0 }, { 6, 0 }, { 7, 0 }, { 8, 0 }, { 9, 0 },
		{ 10, 0 } };

	private static final Class< ? >[] COLUMN_CLASSES =
	{
		ObfuscatedObject.class, ObfuscatedObject.class,
		ObfuscatedObject.class, ObfuscatedObject.class, ObfuscatedObject.class, ObfuscatedObject.class,
		ObfuscatedObject.class, ObfuscatedObject.class, Boolean.class, ObfuscatedObject.class,
		String.class
	};

	/**
	 * Creates a CANMessageTriggeringTableModel.
	 */
	public CANMessageTriggeringTableModel()
	{
		super( COLUMN_NAMES );

		setSortingColumns( SORTING_COLUMNS );
		setColumnClasses( COLUMN_CLASSES );
	}

	@Override
	public Object getValueAt( final int row, final int col )
	{
		final CANMessageTriggering messageTriggering = getTriggering( row );

		final Configuration config = fct.registerObject( fct.getConfiguration() );

		final Message message = messageTriggering.getMessage();
		// A triggering without a message counts as viewable. Otherwise the current user's view
		// right on the message decides, and !allowed is passed along with every column value
		// below.
		boolean allowed =
			message == null || message.isAllowedToView( fct.getUser() );

		switch( col )
		{
			case 0:
				return ObfuscatedObject.obfuscate( getName( messageTriggering ), !allowed );
			case 1:
				return ObfuscatedObject.create( (IConfigurableVersionPart)messageTriggering.getInheritedTriggeringPrim( config ).getValue(), !allowed );
			case 2:
				return ObfuscatedObject.create( (Comparable)messageTriggering.getDBCGenMsgSendTypePrim( config ).getValue(), !allowed );
			case 3:
				return ObfuscatedObject.create( (Comparable)messageTriggering.getCycleTime1Prim( config ).getValue(), !allowed );
			case 4:
				return ObfuscatedObject.create( (Comparable)messageTriggering.getCycleTime2Prim( config ).getValue(), !allowed );
			case 5:
				return ObfuscatedObject.create( (Comparable)messageTriggering.getDBCGenMsgDelayTimePrim( config ).getValue(), !allowed );
			case 6:
				return ObfuscatedObject.create( (Comparable)messageTriggering.getDBCGenMsgNrOfRepetitionPrim( config ).getValue(),
						!allowed );
			case 7:
				return ObfuscatedObject.create( (Comparable)messageTriggering.getDBCGenMsgStartDelayTimePrim( config ).getValue(),
						!allowed );
			case 8:
				// This value is not wrapped, so the cell matches the Boolean column class. A user
				// without view rights sees false instead of the stored setting.
				return allowed ? messageTriggering.getDBCGenMsgILSupportPrim( config ).getValue().booleanValue() : false;
			case 9:
				return ObfuscatedObject.create( (Comparable)messageTriggering.getDBCGenMsgProtocolTypePrim( config ).getValue(),
						!allowed );
			case 10:
				return getError( messageTriggering );
			// Column indexes beyond 10 yield an empty string.
			default:
				return "";
		}
	}

	@Override
	public CANMessageTriggering getTriggering( final int row )
	{
		// Narrows the row object to CANMessageTriggering; a row of any other type fails here with
		// a ClassCastException.
		return (CANMessageTriggering)super.getTriggering( row );
	}

	@Override
	protected MessageTriggering createTriggering( final TriggeredMessage message )
	{
		final CANMessageTriggering item = (CANMessageTriggering)super.createTriggering( message );

		// Sets the default protocol type from the registered configuration before the new item is
		// returned.
		item.initDefaultProtocolType( UIController.getConfigurationRegistered() );

		return item;
	}
}
