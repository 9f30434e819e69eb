/*
 * Wraps one ScheduleTable and exposes its total time as a BigDecimal.
 */
package de.evrirel.eedb.network.exchange.kmatrix.exporting;

import de.evrirel.eedb.network.businessobjects.global.ScheduleTable;

import java.math.BigDecimal;

public class ScheduleTableTotal {

	private ScheduleTable scheduleTable;



	public ScheduleTableTotal(ScheduleTable scheduleTable) {
		this.setScheduleTable(scheduleTable);
	}

	/**
	 * Read from the table on each call rather than stored, so a null table makes this fail.
	 */
	public BigDecimal getTotal() {
		return getScheduleTable().getTotalTime();
	}

	public ScheduleTable getScheduleTable() {
		return scheduleTable;
	}

	public void setScheduleTable(ScheduleTable scheduleTable) {
		this.scheduleTable = scheduleTable;
	}


}
