/*
 * Backs a read-only table whose rows are the message triggerings of one bus or one frame instance,
 * with a text filter, add and remove actions and an error marker from a signal matrix. setFactory
 * must be called before rows are added or errors looked up. Each setter that changes the row
 * source rebuilds the rows through updateFilteredRowObjects and fires a full data change. Adding
 * and removing rows changes the bus as well as the table, and both end by resetting the transient
 * data of the bus's cached element.
 */
package de.evrirel.eedb.network.ui.global.subpanels;

import de.evrirel.eedb.network.businessobjects.ExistingReferencesException2;
import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.TriggeredMessage;
import de.evrirel.eedb.network.businessobjects.global.AbstractTriggering;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.Frame;
import de.evrirel.eedb.network.businessobjects.global.FrameInstance;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrix;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixEntry;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.tree.ElementCache;
import de.evrirel.eedb.network.util.ElementHelper;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.swing.table.SortableOverColumnsTableModel;
import de.tellevo.swing.table.TableActions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.swing.JOptionPane;

public abstract class TriggeringTableModel extends SortableOverColumnsTableModel<MessageTriggering> implements TableActions{

	private BusWithMessageTriggerings bus;
	protected FrameInstance frame;
	protected Factory fct;
	/**
	 * Shows the bus name suffix of the triggering message (e.g. msg.name.busname).
	 */
	protected boolean showBusSuffix = false;
	/**
	 * While null, findEntries returns no entries, so getError reports nothing.
	 */
	private SignalMatrix signalMatrix;
	/**
	 * When false, bus rows leave out triggerings tied to a frame instance and names carry no frame
	 * prefix.
	 */
	private boolean showFramePDUs;

	public TriggeringTableModel(String[] pColumnNames) {
		super(pColumnNames);
	}

	public void setFactory(Factory factory) {
		fct = factory;
	}

	public MessageTriggering getTriggering(int pIndex) {
		return getRowObject(pIndex);
	}

	/**
	 * NO_SENDER wins: it returns at the first entry with receivers but no served senders, while
	 * NO_RECEIVER is only remembered. With entry A having senders but no receivers and entry B the
	 * reverse, the result is NO_SENDER; null means no entry is one-sided.
	 */
	protected Object getError(MessageTriggering pObject) {
		String error = null;
		for(SignalMatrixEntry entry: findEntries(pObject)) {
			if(entry.getSendersServed().isEmpty() && !entry.getReceivers().isEmpty()) {
				return "NO_SENDER";
			} else if(!entry.getSendersServed().isEmpty() && entry.getReceivers().isEmpty()) {
				error = "NO_RECEIVER";
			}
		}
		return error;
	}

	public Collection<SignalMatrixEntry> findEntries(MessageTriggering pObject) {
		Collection<SignalMatrixEntry> entries = new HashSet<SignalMatrixEntry>();
		if(signalMatrix == null) {
			return entries;
		}
		// The matrix is searched with the factory's original versions of the message and each
		// signal position; signals with no entry are skipped.
		for(CANSignalTriggering sigT: pObject.getSignalTriggerings()) {
			SignalMatrixEntry e = signalMatrix.findEntry(fct.getOriginalVersionOfObject(pObject.getMessage()),
					fct.getOriginalVersionOfObject(sigT.getSignalPosition()));
			if(e != null) {
				entries.add(e);
			}
		}
		return entries;
	}

	@Override
	public boolean isCellEditable(int pRowNo, int pColumn) {
		return false;
	}

	/**
	 * Adds a new MessageTriggering to the table and the given bus.
	 * 
	 * @param pMessage
	 * @return false if the bus already contains the message
	 */
	public boolean addRow(TriggeredMessage pMessage) {
		MessageTriggering triggering;
		// The message is swapped for this factory's instance before the duplicate check, so the
		// check and the new triggering use the same object.
		TriggeredMessage m = fct.registerObject(pMessage);
		if (bus.getMessages().contains(m)){
			return false;
		}
		triggering = createTriggering(m);
		ElementHelper.setIniValues(triggering, fct, triggering.getValuesElementTable());
		
		addRowObjectAtBeginning(triggering);
		resetTriggeringMap();
		return true;
	}

	protected MessageTriggering createTriggering(TriggeredMessage m) {
		return bus.addMessage(m);
	}

	protected void resetTriggeringMap() {
		if (ElementCache.getPartialElement(bus, fct) != null){
			ElementCache.getPartialElement(bus, fct).resetTransientData();
		}
	}
	
	/**
	 * Unlike addRow, this copies values from an existing triggering and skips setIniValues; false
	 * means the copy helper returned null.
	 */
	public boolean addRowWithValues(TriggeredMessage _message,
			MessageTriggering _existingTriggering, Configuration _sourceCfg, Configuration _targetCfg) {
			MessageTriggering newTriggering = TriggeringCopyHelper.copyCompleteNewTriggeringFromExisting(fct, _message, bus, _existingTriggering, _sourceCfg, _targetCfg);
			
			if (newTriggering == null){
				return false;
			}
			
			addRowObjectAtBeginning(newTriggering);
			resetTriggeringMap();
			return true;		
	}
	
	@Override
	public boolean addRow(Integer pData) {
		// Hier wird nichts gemacht
		return false;
	}

	@Override
	/**
	 * This method removes all selected MessageTriggerings from the table and the connected bus.
	 */
	public void removeRows(int[] pRowNo) {
		List<Integer> del = new ArrayList<Integer>();
		List<String> untouchables = new ArrayList<String>();
		// A triggering tied to a frame instance is kept and its name collected; a failed removal
		// shows its exception and keeps the row. Only rows removed from the bus reach the
		// superclass, keeping table and bus in step.
		for (int row : pRowNo) {
			try {
				MessageTriggering t = getRowObject(row);
				if (t.getFrameInstance() != null) {
					untouchables.add(t.getName());
				} else {
					bus.removeMessageTriggering(t);
					del.add(row);
				}
			} catch (ExistingReferencesException2 pException) {
				EEDBOptionPane.showMessageDialog(pException);
			}
		}
		if(!untouchables.isEmpty()) {
			EEDBOptionPane.showDialog(
					JOptionPane.INFORMATION_MESSAGE,
					"Folgende Triggerings gehören zu Frames und können nicht entfernt werden:" + "\n"+ 
					CollectionsOps.insertSeparator(untouchables, "\n")+"\n" + 				
					"Bitte entfernen Sie den entsprechenden Frame vom Bus."
					);
			
		}
		int[] dela = new int[del.size()];
		for (int i = 0; i < del.size(); i++) {
			dela[i] = del.get(i);
		}
		super.removeRows(dela);
		resetTriggeringMap();
	}

	public void setBus(BusWithMessageTriggerings pBus) {
		bus= pBus;
		updateFilteredRowObjects();
		fireTableDataChanged();
	}

	public void setFrame(FrameInstance pFlexRayFrame) {
		frame = pFlexRayFrame;
		updateFilteredRowObjects();
		fireTableDataChanged();
	}

	@Override
	protected void updateFilteredRowObjects() {
		// The filter matches anywhere in the getName text, ignoring case: filter "abc" keeps a row
		// named "F.ABCmsg.B".
		if(filter == null) {
			setRowObjects(getAllTriggeringsForFilter());
		} else {
			Collection<MessageTriggering> filtered = new ArrayList<MessageTriggering>();
			for(MessageTriggering t: getAllTriggeringsForFilter()) {
				if(getName(t).toLowerCase().contains(filter.toLowerCase())) {
					filtered.add(t);
				}
			}
			setRowObjects(filtered);
		}
	}

	
	protected Collection<? extends MessageTriggering> getAllTriggeringsForFilter() {
		// A set frame takes precedence over the bus; with neither set the table is empty.
		if (frame != null) {
			return frame.getTriggerings();
		} else if(bus != null) {
			if(showFramePDUs) {
				return bus.getMessageTriggerings();
			} else {
				Collection<MessageTriggering> multiPDUsExcluded = new ArrayList<MessageTriggering>();
				for (MessageTriggering t : bus.getMessageTriggerings()) {
					if (t.getFrameInstance() == null) {
						multiPDUsExcluded.add(t);
					}
				}
				return multiPDUsExcluded;
			}
		} else {
			return Collections.emptyList();
		}
	}

	public BusWithMessageTriggerings getBus() {
		return bus;
	}

	public void setSignalMatrix(SignalMatrix pSignalMatrix) {
		signalMatrix = pSignalMatrix;
	}

	public Configuration getConfiguration() {
		return fct.getConfiguration();
	}

	public void showBusSuffix(boolean pShowBus) {
		showBusSuffix = pShowBus;
	}
	
	protected String getBusSuffix(AbstractTriggering pAbstractTriggering) {
		String busSuffix = "";
		if (pAbstractTriggering == null){
			return busSuffix;
		}
		Bus owner = pAbstractTriggering.getOwner();
		if (showBusSuffix) {
			busSuffix = owner != null && owner.getName() != null ? "." + owner.getName() : "";
		}
		return busSuffix;
	}
	
	protected String getName(MessageTriggering t) {
		String msgName = t.getMessage() != null ? t.getMessage().getName() : "";
		Frame frame = t.getFrameInstance() == null ? null : t.getFrameInstance().getFrame();
		// With both flags on, frame "F", message "M" and owner bus "B" give "F.M.B"; with
		// showFramePDUs off it is "M.B".
		String prefix = showFramePDUs && frame != null ? frame.getName() + "." : "";
		return prefix + msgName + getBusSuffix(t); 
	}
	
	public void setShowFramePDUs(boolean pSelected) {
		showFramePDUs = pSelected;
		updateFilteredRowObjects();
		fireTableDataChanged();
	}

}
