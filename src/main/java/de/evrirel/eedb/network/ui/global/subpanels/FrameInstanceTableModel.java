/*
 * Abstract Swing table model listing the frame instances of one bus, where adding, copying and
 * removing rows also changes the bus itself. setBus loads the rows and restores the saved filter,
 * and setFactory must also be called before rows are changed, since those paths use both the
 * factory and the bus. getError additionally reads the signal matrix given by setSignalMatrix.
 * After each change to the bus, the bus's cached partial element in ElementCache has its transient
 * data reset. Subclasses supply getValueAt.
 */
package de.evrirel.eedb.network.ui.global.subpanels;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.ExistingReferencesException2;
import de.evrirel.eedb.network.businessobjects.INameable;
import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetHelper;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.Frame;
import de.evrirel.eedb.network.businessobjects.global.FrameInstance;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrix;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixEntry;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.tree.ElementCache;
import de.evrirel.eedb.network.util.ElementHelper;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.swing.table.SortableOverColumnsTableModel;
import de.tellevo.swing.table.TableActions;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Table model for the frame instances of a bus
 */
public abstract class FrameInstanceTableModel extends
		SortableOverColumnsTableModel<FrameInstance> implements TableActions {

	protected static ResourceBundle resGUI = GUIResources.getBundle();

	/**
	 * Factory used to register frames and configurations, to look up the cached bus element and to
	 * get the configuration; null until setFactory is called.
	 */
	protected Factory fct;

	/**
	 * Bus whose frame instances are the rows; set by setBus and used by every method that adds or
	 * removes rows.
	 */
	private BusWithMessageTriggerings bus;

	/** Holds a SignalMatrix only required for Ethernet Version of Table Model */
	protected SignalMatrix signalMatrix;

	/**
	 * Constructor
	 * 
	 * @param columnNames
	 */
	public FrameInstanceTableModel(String[] columnNames) {
		super(columnNames);
	}

	/**
	 * Sets the factory
	 * 
	 * @param factory
	 */
	public void setFactory(Factory factory) {
		fct = factory;
	}

	/**
	 * Returns the frame instance for a row
	 */
	public FrameInstance getTriggering(int rowIndex) {
		return getRowObject(rowIndex);
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	/**
	 * Does nothing, cannot use an Integer to add a Frame.
	 */
	@Override
	public boolean addRow(Integer position) {
		return false;
	}

	/**
	 * Adds a new row to the table
	 */
	public boolean addRow(Frame newRow) {
		// The frame is registered with the factory first, so the containment check and addFrame
		// work on the registered object rather than the one passed in.
		Frame e = fct.registerObject(newRow);
		// A frame already on the bus is rejected with false and nothing changes.
		if (bus.getFrames().contains(e)) {
			return false;
		}
		FrameInstance frameInstance = bus.addFrame(e);
		initNewFrameInstance(frameInstance);
		// New rows go to the top of the table, and the cached triggering data is then reset
		// because the bus changed.
		addRowObjectAtBeginning(frameInstance);
		resetTriggeringMap();
		return true;
	}

	/**
	 * Method for inital values
	 * 
	 * @param fi
	 */
	protected void initNewFrameInstance(FrameInstance fi) {
		// Every message triggering of the new instance gets initial values through ElementHelper
		// with the "Ethernet" key.
		for (MessageTriggering t : fi.getTriggerings()) {
			ElementHelper.setIniValues(t, fct, "Ethernet");
		}
	}

	private void resetTriggeringMap() {
		// Nothing happens unless the bus already has a cached partial element.
		if (ElementCache.getPartialElement(bus, fct) != null) {
			ElementCache.getPartialElement(bus, fct).resetTransientData();
		}
	}

	/**
	 * For each target, the first source with an equal name becomes a key mapping to that target;
	 * unmatched items on either side are left out, and if two targets match the same source the
	 * later target replaces the earlier. Both collections must hold INameable objects or the cast
	 * throws. Example: sources {A, B} and targets {B, C} give {B→B}.
	 */
	private <T> HashMap<T, T> matchingMap(Collection<? extends T> sourceColl,
			Collection<? extends T> targetColl) {
		HashMap<T, T> matchingMap = new HashMap<T, T>();
		for (T target : targetColl) {
			for (T source : sourceColl) {
				if (StringUtilities.equals(((INameable) source).getName(),
						((INameable) target).getName())) {
					matchingMap.put(source, target);
					break;
				}
			}
		}
		return matchingMap;
	}

	/**
	 * Adds the frame as a new instance and copies values into it on three levels: the given
	 * copyRefs from the existing instance, then the fixed message refs for each name-matched
	 * message triggering, then the fixed signal refs for each name-matched signal triggering.
	 * Returns false with no change if existing is null or the frame is already on the bus.
	 */
	public boolean addRowWithValues(
			List<ConfigurableAttributeRef<?, ?>> copyRefs, Frame frame,
			FrameInstance existing, Configuration srcCfg, Configuration trgCfg) {
		Frame eFr = fct.registerObject(frame);
		if (!bus.getFrames().contains(eFr) && existing != null) {
			// The target configuration is registered so the copied values are written against the
			// factory's object.
			Configuration registeredTargetCfg = fct.registerObject(trgCfg);
			FrameInstance newTriggering = getBus().addFrame(eFr);
			existing.copyValues(copyRefs, srcCfg, newTriggering,
					registeredTargetCfg, true);
			HashMap<MessageTriggering, MessageTriggering> matchingMap = matchingMap(
					existing.getTriggerings(), newTriggering.getTriggerings());
			for (Map.Entry<MessageTriggering, MessageTriggering> matchingTriggerings : matchingMap
					.entrySet()) {
				MessageTriggering sourceTriggering = matchingTriggerings
						.getKey();
				MessageTriggering targetTriggering = matchingTriggerings
						.getValue();
				sourceTriggering.copyValues(getCopyRefs4MessageTriggering(),
						srcCfg, targetTriggering, registeredTargetCfg, true);
				// Signal triggerings are matched only within one message pair, so a signal takes
				// values from the same-named signal of the same-named message.
				HashMap<CANSignalTriggering, CANSignalTriggering> matchSignalTriggerings = matchingMap(
						sourceTriggering.getSignalTriggerings(),
						targetTriggering.getSignalTriggerings());
				for (Map.Entry<CANSignalTriggering, CANSignalTriggering> matchingTriggerings2 : matchSignalTriggerings
						.entrySet()) {
					CANSignalTriggering srcSigTrig = matchingTriggerings2
							.getKey();
					CANSignalTriggering trgSigTrig = matchingTriggerings2
							.getValue();
					srcSigTrig.copyValues(getCopyRefs4CANSignalTriggering(),
							srcCfg, trgSigTrig, registeredTargetCfg, true);
				}
			}
			// Unlike addRow, this path skips initNewFrameInstance.
			addRowObjectAtBeginning(newTriggering);
			resetTriggeringMap();
			return true;
		}
		return false;
	}

	/**
	 * Builds a new list on each call naming the message-triggering attributes copied by
	 * addRowWithValues; subclasses may override it.
	 */
	protected List<ConfigurableAttributeRef<?, ?>> getCopyRefs4MessageTriggering() {
		List<ConfigurableAttributeRef<?, ?>> copyRefs = new ArrayList<ConfigurableAttributeRef<?, ?>>();
		copyRefs.add(MessageTriggering.SELECTED_REF);
		copyRefs.add(MessageTriggering.SEND_TYPE_REF);
		copyRefs.add(MessageTriggering.CYCLE_TIME_1_REF);
		copyRefs.add(MessageTriggering.CYCLE_TIME_2_REF);
		copyRefs.add(MessageTriggering.DELAY_TIME_REF);
		copyRefs.add(MessageTriggering.NR_OF_REPETITION_REF);
		copyRefs.add(MessageTriggering.START_DELAY_TIME_REF);
		return copyRefs;
	}

	/**
	 * Builds a new list on each call naming the signal-triggering attributes copied by
	 * addRowWithValues.
	 */
	protected List<ConfigurableAttributeRef<?, ?>> getCopyRefs4CANSignalTriggering() {
		List<ConfigurableAttributeRef<?, ?>> copyRefs = new ArrayList<ConfigurableAttributeRef<?, ?>>();
		copyRefs.add(CANSignalTriggering.SELECTED_REF);
		copyRefs.add(CANSignalTriggering.SEND_TYPE_REF);
		copyRefs.add(CANSignalTriggering.ACTIVE_REPETITIONS_REF);
		copyRefs.add(CANSignalTriggering.INACTIVE_VALUE_REF);
		return copyRefs;
	}

	/**
	 * Removes the selected rows
	 */
	@Override
	public void removeRows(int[] rowIndexes) {
		// Only rows whose instance the bus removed are collected; a removal that throws
		// ExistingReferencesException2 shows the error in a dialog and its row stays. For rows {0,
		// 2, 5} with row 2 still referenced, super.removeRows gets {0, 5}.
		List<Integer> del = new ArrayList<Integer>();
		for (int row : rowIndexes) {
			try {
				bus.removeFrameInstance(getRowObject(row));

				del.add(row);
			} catch (ExistingReferencesException2 e) {
				EEDBOptionPane.showMessageDialog(e);
			}
		}
		int[] dela = new int[del.size()];
		for (int i = 0; i < del.size(); i++) {
			dela[i] = (int) del.get(i);
		}
		// The cache is reset once, after all bus removals and before the rows leave the table.
		resetTriggeringMap();
		super.removeRows(dela);
	}

	/**
	 * Initializes the tablemodel
	 * 
	 * @param bus
	 */
	public void setBus(BusWithMessageTriggerings bus) {
		this.bus = bus;
		// Rows start as the full instance list; restoreFilter may then narrow them to the filter
		// stored for this bus.
		setRowObjects(bus.getFrameInstances());
		fireTableDataChanged();
		restoreFilter(bus);
	}

	@Override
	protected DBObject getFilterTarget() {
		return bus;
	}

	@Override
	protected void updateFilteredRowObjects() {
		// With no filter every instance is shown; otherwise only those whose names pass
		// ElementCache.matchesFilter.
		if (filter == null) {
			setRowObjects(bus.getFrameInstances());
		} else {
			Collection<FrameInstance> filtered = new ArrayList<FrameInstance>();
			for (FrameInstance f : bus.getFrameInstances()) {
				if (ElementCache.matchesFilter(f.getName(), filter)) {
					filtered.add(f);
				}
			}
			setRowObjects(filtered);
		}
	}

	/**
	 * Returns the bus of the table model.
	 */
	public BusWithMessageTriggerings getBus() {
		return bus;
	}

	public Configuration getConfiguration() {
		return fct.getConfiguration();
	}

	/**
	 * Returns the error key of the error column for the FrameInstance
	 * {@code t}, null if there's no error
	 */
	protected Object getError(FrameInstance t) {
		// An entry found for the instance that has receivers but no served senders returns
		// NO_SENDER at once, so it outranks everything. An entry with served senders but no
		// receivers records NO_RECEIVER and the loop goes on. Entries empty or filled on both
		// sides add nothing, and with no entries the result is null.
		String error = null;
		Collection<SignalMatrixEntry> entries = EthernetHelper.findEntries(fct,
				signalMatrix, t);
		for (SignalMatrixEntry entry : entries) {
			// check for no sender

			if (entry.getSendersServed().isEmpty()
					&& !(entry.getReceivers()).isEmpty()) {
				return "NO_SENDER";
			} else {
				// check for no receiver

				if (!entry.getSendersServed().isEmpty()
						&& (entry.getReceivers()).isEmpty())
					error = "NO_RECEIVER";
			}
		}

		return error;
	}

	@Override
	public abstract Object getValueAt(int rowIndex, int columnIndex);

	/**
	 * Sets the signal matrix
	 * 
	 * @param sigMatrix
	 */
	public void setSignalMatrix(SignalMatrix sigMatrix) {
		// Matrix searched by getError; null until this is called.
		signalMatrix = sigMatrix;
	}

	/**
	 * Indicates whether or not the table allows adding more than one row at
	 * once.
	 */
	public boolean allowMultiAdd() {
		// Frames are added one at a time.
		return false;
	}
}
