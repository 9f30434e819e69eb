package de.evrirel.eedb.network.exchange.autosar32.model.cluster;

import de.evrirel.eedb.network.businessobjects.global.ScheduleTableEntry;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.AbstractModelElement;

import java.math.BigDecimal;

/**
 * Position of a LIN frame inside a schedule table, taken from one schedule table entry.
 */
public class RelativelyScheduledTiming extends AbstractModelElement
{
	BigDecimal delay; //(-optional) Sekunden Differenz
	Integer position; //(->integer) oder Oder in der Node-Signal LDF
	String scheduleTable; //(->s.o.) bezieht sich auf ScheduleTable von der Buszugehörigkeit der FrameTriggering.controlledNode 
	
	public RelativelyScheduledTiming(AutosarExportModel32 _model, LINFrameASRTriggering frameTriggering, ScheduleTableEntry ste)
	{
		super(_model, frameTriggering, ste);
		// Delay may be absent; it is stored without conversion.
		delay = ste.getDelayTime();
		position = ste.getPosition();
		scheduleTable = AbstractASRTriggering.getShortNameFromElement(ste.getScheduleTable());
	}
}
