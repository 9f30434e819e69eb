/*
 * Reuses the CAN processing module details panel for MOST, passing true to its constructor.
 */
package de.evrirel.eedb.network.ui.most.panels;

import de.evrirel.eedb.network.ui.can.panels.CANProcessingModuleUIDetails;

public class MOSTProcessingModuleUIDetails
extends CANProcessingModuleUIDetails {
	public MOSTProcessingModuleUIDetails() {
		super(true);
	}
}
