/*
 * Turns one LIN schedule table entry into an AUTOSAR APPLICATION-ENTRY with a delay, a position
 * and a reference to the frame's triggering. Each constructor sets up bus, message and ECU filters
 * through the superclass and then calls init. init computes the delay from a chosen set of table
 * positions and stores the position. exportInternal writes these values and resolves the
 * triggering through the model by bus and message name.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster;

import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ScheduleTable;
import de.evrirel.eedb.network.businessobjects.global.ScheduleTableEntry;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractBusMessageElement;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

import org.autosar.schema.r40.APPLICATIONENTRY;
import org.autosar.schema.r40.LINFRAMETRIGGERINGSUBTYPESENUM;
import org.autosar.schema.r40.LINSCHEDULETABLE;

public class ASRLINEntry extends AbstractBusMessageElement<LINSCHEDULETABLE.TABLEENTRYS> {

	private BigDecimal delayTime;
	private Integer position;
	
	/**
	 * ECUs come from the model's lookup for the message on this bus when the message is a
	 * LINFrame. Any other message falls back to the ECU filter of the parent schedule.
	 */
	public ASRLINEntry(AutosarExportModel41 model, ASRLINSchedule schedule, ScheduleTableEntry entry, Bus bus, Integer position, Set<Integer> relPos) {
		super(model, schedule, getShortNameFromElement(bus),
				getShortNameFromElement(entry.getMessage()),
				FilterFactory.createBusFilter(bus),
				entry.getMessage() instanceof LINFrame ?
						FilterFactory.createEcuFilter(model.getEcusByMsg((LINFrame)entry.getMessage(), bus)) :
						FilterFactory.createParentEcuFilter(schedule),
				FilterFactory.noFilter(), entry, bus);
		init(entry, position, relPos);
	}
	
	/**
	 * Builds the ECU filter from the ECUs the model finds for all given LIN frames on the bus. It
	 * also passes the entry's schedule table and that table's LIN schedule to the superclass.
	 */
	public ASRLINEntry(AutosarExportModel41 model, ASRLINSchedule schedule,
			ScheduleTableEntry entry, List<LINFrame> linFrames, Bus bus, Integer relativePosition, Set<Integer> relevantPositions) {
		super(model, schedule, 
				getShortNameFromElement(bus),
				getShortNameFromElement(entry.getMessage()),
				FilterFactory.createBusFilter(bus),
				FilterFactory.createEcuFilter(model.getEcusByMsgs(linFrames, bus)),
				FilterFactory.noFilter(), entry, entry.getScheduleTable(), 
				entry.getScheduleTable().getLINSchedule(), bus);
		init(entry,relativePosition, relevantPositions);
	}

	// The delay is the sum of the delay times of all entries at the relevant positions
	private void init(ScheduleTableEntry entry, Integer position, Set<Integer> relevantPositions) {
		// Without an owning table no position is read, and the delay stays 0.
		ScheduleTable scheduleTable = entry.getOwner();
		Integer auxTime = 0;
		if(scheduleTable != null){
			for (Integer pos : relevantPositions) {
				// Positions with no entry are skipped, and each delay is cut to its integer part
				// before adding. For example, positions {0, 2} with delays 10 and 20.7 give 30.
				ScheduleTableEntry ste = scheduleTable.getScheduleTableEntries().getAt(pos);
				if(ste != null){
					auxTime = auxTime + ste.getDelayTime().intValue();
				}
			}
		}
		delayTime = new BigDecimal(auxTime);
		this.position = position;
	}

	@Override
	protected void exportInternal(AutosarExportContext41 context, LINSCHEDULETABLE.TABLEENTRYS element) {
		APPLICATIONENTRY tableEntry = element.addNewAPPLICATIONENTRY();
		if (delayTime != null) {
			// The summed delay is divided by 1000, so 30 becomes 0.03.
			tableEntry.addNewDELAY().setDoubleValue(delayTime.doubleValue() / 1000);
		}
		tableEntry.addNewPOSITIONINTABLE().setStringValue(String.valueOf(position));

		APPLICATIONENTRY.FRAMETRIGGERINGREF frRef = tableEntry.addNewFRAMETRIGGERINGREF();
		// The triggering is looked up by the bus and message short names given to the superclass,
		// and its path becomes the reference text.
		LINFrameASRTriggering triggering = getModel().findElementWithBusMsgName(LINFrameASRTriggering.class, getBusName(), getMsgName());
		frRef.setDEST(LINFRAMETRIGGERINGSUBTYPESENUM.LIN_FRAME_TRIGGERING);
		setText(frRef, triggering.getPath());
	}
}
