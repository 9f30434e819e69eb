/*
 * Adds one KEY-SLOT-USAGE to a FlexRay controller: startup-sync when the key slot is used for
 * startup, otherwise sync when it is used for sync, otherwise NONE. A null key slot ID always
 * gives NONE.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.elem;

import de.evrirel.eedb.network.businessobjects.global.FlexRayControllerParameter;

import fibexplus.net.asam.xml.fbx.flexray.CONTROLLERTYPE;

public class KEYSLOTUSAGEExporter {

    public void export(CONTROLLERTYPE pFlexRayControllerType, FlexRayControllerParameter pParameter)
    {
        CONTROLLERTYPE.KEYSLOTUSAGE keySlotUsage = pFlexRayControllerType.addNewKEYSLOTUSAGE();
        if (pParameter.getKeySlotId() != null && pParameter.isKeySlotUsedForStartup()) {
            // shortValue narrows the key slot ID to a Java short.
            keySlotUsage.setSTARTUPSYNC(pParameter.getKeySlotId().shortValue());
        } else if (pParameter.getKeySlotId() != null && pParameter.isKeySlotUsedForSync()) {
            keySlotUsage.setSYNC(pParameter.getKeySlotId().shortValue());
        } else {
            keySlotUsage.setNONE(CONTROLLERTYPE.KEYSLOTUSAGE.NONE.Factory.newInstance());
        }
    }
}
