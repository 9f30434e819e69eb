/*
 * Contract for a named element that holds schedule table entries and lists the messages it carries
 * for a given configuration.
 */
package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.businessobjects.global.ScheduleTableEntry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Collection;

public interface ScheduleTableFramed extends Nameable {

	public void primAddScheduleTableEntry(ScheduleTableEntry e);
	public void primRemoveScheduleTableEntry(ScheduleTableEntry e);
	public Collection<? extends Message> getMessages(Configuration dbDef);
	
}
