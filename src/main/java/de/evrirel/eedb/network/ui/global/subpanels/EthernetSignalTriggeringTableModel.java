package de.evrirel.eedb.network.ui.global.subpanels;

import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrameInstance;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetHelper;
import de.evrirel.eedb.network.businessobjects.global.FrameInstance;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixEntry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.tellevo.util.ObfuscatedObject;

import java.util.Collections;

/** Tabelle mit ETH-Signaltriggering des Models. */
// @ "Signaltriggering-Tabelle"
// @ "Tabellenwerte dienen der Anzeige ausgewaehlter Signaltriggering-Attribute des Models."
public class EthernetSignalTriggeringTableModel extends SignalTriggeringTableModel
{
	// @ "Indizes der Spalten"
	/** Signal. */
	// @ "z.B. 'Signalname'"
	public final static int COL_ETH_NAME = 0;
	/** Signaltriggering - "GenSigSendType". */
	// @ "z.B. 'Attribut'"
	public final static int COL_ETH_SENDTYPE = 1;

	/** Signaltriggering - "GenSigInactiveValue". */
	// @ "z.B. 'Attribut'"
	public final static int COL_ETH_INACTIVE = 2;

	/** Startbyte. */
	// @ "z.B. 'Signalposition'"
	public final static int COL_ETH_BYTE = 3;

	/** Startbit. */
	// @ "Linke Bitposition in einem Byte."
	public final static int COL_ETH_BIT = 4;

	/** Multiplex-Code. */
	// @ "Mux."
	public final static int COL_ETH_MUX = 5;

	/** Fehlerspalte (INOUT). */
	public final static int COL_ETH_INOUT = 6;

	/** Tooltips of the column headers. */
	// @ "Tooltipps der Spaltenueberschriften"
	public final static String[] ETH_TOOLTIPS = { "Signal", //$NON-NLS-1$ // 0
			"GenSigSendType", //$NON-NLS-1$ // 1
			"GenSigInactiveValue", //$NON-NLS-1$ // 2
			"", //$NON-NLS-1$ // 3
			"", //$NON-NLS-1$ // 4
			"", //$NON-NLS-1$ // 5
			"", //$NON-NLS-1$ // 6

			};

	/** Localized column names. */
	// @ "Lokalisierte Spaltennamen der Signaltriggering-Tabelle"
	private static final String[] COLUMN_NAMES_WITH_ERROR =
	{ resGUI.getString("CANSignalTriggering.Table.ColumnHeader.Signal"), //$NON-NLS-1$
			resGUI.getString("CANSignalTriggering.Table.ColumnHeader.SendType"), //$NON-NLS-1$
			resGUI.getString("CANSignalTriggering.Table.ColumnHeader.InactiveValue"), //$NON-NLS-1$
			resGUI.getString("CANSignalTriggering.Table.ColumnHeader.Byte"), //$NON-NLS-1$
			resGUI.getString("CANSignalTriggering.Table.ColumnHeader.Bit"), //$NON-NLS-1$
			"MuxGruppe", resGUI.getString("CANProcessingModule.Table.ColumnHeader.InOut") }; // $NON-NLS-1$ //$NON-NLS-1$

	/**
	 * Spaltennamen ohne Berücksichtigung der Sender-Empfänger Matrix.
	 */
	private static final String[] COLUMN_NAMES_WITHOUT_ERROR =
	{ resGUI.getString("CANSignalTriggering.Table.ColumnHeader.Signal"), //$NON-NLS-1$
			resGUI.getString("CANSignalTriggering.Table.ColumnHeader.SendType"), //$NON-NLS-1$
			resGUI.getString("CANSignalTriggering.Table.ColumnHeader.InactiveValue"), //$NON-NLS-1$
			resGUI.getString("CANSignalTriggering.Table.ColumnHeader.Byte"), //$NON-NLS-1$
			resGUI.getString("CANSignalTriggering.Table.ColumnHeader.Bit"), //$NON-NLS-1$
			"MuxGruppe", }; //$NON-NLS-1$

	/** Describes which columnNames can be sorted */
	// @ "Standardsortiereihenfolge"
	private static final int[][] SORTING_COLUMNS =
	{ { COL_ETH_NAME, COL_ETH_BYTE }, { COL_ETH_SENDTYPE, COL_ETH_NAME }, { COL_ETH_INACTIVE, COL_ETH_NAME },
			{ COL_ETH_BYTE, COL_ETH_BIT }, { COL_ETH_BIT, COL_ETH_BYTE }, { COL_ETH_MUX, COL_ETH_NAME },
			{ COL_ETH_INOUT, COL_ETH_NAME }, };

	/** Describes the columnClasses */
	// @ "Spaltenklassen"
	private static final Class< ? >[] COLUMN_CLASSES =
	{ ObfuscatedObject.class, ObfuscatedObject.class, ObfuscatedObject.class, ObfuscatedObject.class,
			ObfuscatedObject.class, ObfuscatedObject.class, String.class };

	/** Creates an EthernetSignalTriggeringTableModel. */
	// @ "Erzeugt ein EthernetSignalTriggeringTableModel."
	public EthernetSignalTriggeringTableModel(final boolean inOut)
	{
		// Column names with or without the error column are chosen by the superclass from inOut.
		super(inOut, COLUMN_NAMES_WITH_ERROR, COLUMN_NAMES_WITHOUT_ERROR);

		// Standardsortierreihenfolge setzen
		setSortingColumns(SORTING_COLUMNS);
		setColumnClasses(COLUMN_CLASSES);
		// The table is first sorted by start byte, with start bit breaking ties, which gives
		// signal layout order.
		setInitiallySelectedColumn(COL_ETH_BYTE);

	}

	/** Returns the value for the cell at <I>columnIndex</I> and <I>rowIndex</I>.*/
	// @ "Wert der Zelle [Spalte|Zeile]."
	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex)
	{
		// Null checks here keep the permission test from failing; the position columns show an
		// empty value without a position, but the attribute columns still dereference the
		// triggering directly.
		final CANSignalTriggering triggeringIter = getTriggering(rowIndex);
		final Configuration config = UIController.getConfigurationRegistered();
		final SignalPosition position = triggeringIter != null ? triggeringIter.getSignalPosition() : null;

		MessageStructure structure = null;
		if (position != null)
		{
			structure = position.getMessageStructure();
		}

		Message messageIter = null;
		if (triggeringIter != null)
		{
			messageIter = triggeringIter.getOwner().getMessage();
		}

		Signal sig = position != null ? position.getSignal() : null;
		// A row is visible only if the signal, its message structure and its message may all be
		// viewed; any missing part does not block viewing.
		boolean allowed =
			(sig == null || sig.isAllowedToView(getFactory().getUser()))
				&& (structure == null || structure.isAllowedToView(getFactory().getUser()))
				&& (messageIter == null || messageIter.isAllowedToView(getFactory().getUser()));

		switch (columnIndex)
		{
			case COL_ETH_NAME:
				return ObfuscatedObject.create(sig == null ? null : sig.getName(), !allowed);
			case COL_ETH_SENDTYPE:
				return ObfuscatedObject.create((Comparable)triggeringIter.getDBCGenSigSendTypePrim(config).getValue(), !allowed);
			case COL_ETH_INACTIVE:
				return ObfuscatedObject.create((Comparable)triggeringIter.getDBCGenSigInactiveValuePrim(config).getValue(),
						!allowed);
			case COL_ETH_BYTE:
				return ObfuscatedObject.create(position == null ? null : position.getStartByte(), !allowed);
			case COL_ETH_BIT:
				return ObfuscatedObject.create(position == null ? null : position.getStartBit(), !allowed);
			case COL_ETH_MUX:
				return ObfuscatedObject.create(position == null ? null : position.getMultiplexCode(), !allowed);
			case COL_ETH_INOUT:
				// Fehlerspalte
				return getError(triggeringIter);

		}
		// Unknown column indexes fall through to an empty string.
		return ""; // $NON-NLS-1$
	}

	@Override
	protected Object getError(final CANSignalTriggering triggeringIter)
	{
		boolean noSender = false;
		boolean noEmpfaenger = false;

		final Configuration config = UIController.getConfigurationRegistered();
		EthernetBus bus = (EthernetBus)triggeringIter.getMessageTriggering().getOwner();
		FrameInstance frameInstance = triggeringIter.getMessageTriggering().getFrameInstance();
		SignalMatrixEntry smEntry = findEntry(triggeringIter);

		// Without a signal matrix entry there is nothing to judge, so no error is shown.
		if (smEntry == null)
		{
			return null;
		}

		// Missing sender is reported only when receivers exist, and missing receiver only when
		// senders exist; if both or neither are present, neither flag is set.
		if (smEntry.getSendersServed().isEmpty() && !smEntry.getReceivers().isEmpty())
		{
			noSender = true;
		}
		else if (!smEntry.getSendersServed().isEmpty() && smEntry.getReceivers().isEmpty())
		{
			noEmpfaenger = true;
		}

		// The IP uniqueness check for the second flag runs only for unicast frame instances; for
		// other Ethernet frames it is false. Frame instances that are not Ethernet show no error.
		if (frameInstance instanceof EthernetFrameInstance)
		{
			return EthernetTriggeringErrorColumnCellRenderer
				.getErrorIconDescription(noSender, noEmpfaenger,
					EthernetHelper.isNonUniqueIPAddress(config, bus, Collections.singleton(smEntry), true),
					((EthernetFrameInstance)frameInstance).isUnicastIpAddressType(config)
						? EthernetHelper.isNonUniqueIPAddress(config, bus, Collections.singleton(smEntry), false)
						: false);
		}

		return null;
	}
}
