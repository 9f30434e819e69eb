/*
 * Adds a KEYSLOTUSAGE element to a FlexRay controller and sets exactly one of three choices,
 * STARTUPSYNC, SYNC or NONE, from the controller's key slot parameters.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.elem;

import de.evrirel.eedb.network.businessobjects.global.FlexRayControllerParameter;

import fibex3.net.asam.xml.fbx.flexray.CONTROLLERTYPE;
import fibex3.net.asam.xml.fbx.flexray.KEYSLOTUSAGE;

public class KEYSLOTUSAGEExporter {

	public void export(CONTROLLERTYPE pFlexRayControllerType, FlexRayControllerParameter pParameter) {

		KEYSLOTUSAGE keySlotUsage = pFlexRayControllerType.addNewKEYSLOTUSAGE();

		// Startup takes precedence over sync; a null key slot ID gives NONE whatever the flags
		// say.
		if (pParameter.getKeySlotId() != null && pParameter.isKeySlotUsedForStartup()) {
			keySlotUsage.setSTARTUPSYNC(pParameter.getKeySlotId().shortValue());
		} else if (pParameter.getKeySlotId() != null && pParameter.isKeySlotUsedForSync()) {
			keySlotUsage.setSYNC(pParameter.getKeySlotId().shortValue());
		} else {
			keySlotUsage.setNONE(KEYSLOTUSAGE.NONE.Factory.newInstance());
		}

	}

}
