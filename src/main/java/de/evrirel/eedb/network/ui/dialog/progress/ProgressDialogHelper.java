/*
 * Static helpers that log, at info level, how many elements of a raw collection belong to each
 * MOST or BAP business-object class. Each count comes from one ElementHelper.countObjectsOfClass
 * call per class, and every line is indented by two spaces.
 */
package de.evrirel.eedb.network.ui.dialog.progress;

import de.evrirel.eedb.network.businessobjects.most.BAPFBlock;
import de.evrirel.eedb.network.businessobjects.most.BAPFunction;
import de.evrirel.eedb.network.businessobjects.most.BAPParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.util.ElementHelper;
import de.tellevo.util.LOG;

import java.util.Collection;

/**
 * Holds logging methods for progress dialogs.
 *
 */
public class ProgressDialogHelper {

    /**
     * Logs four counts in order: MOST FBlocks, functions, parameters and units; the collection is
     * untyped, so elements of any class may be passed and only matching ones are counted.
     */
    public static void logMOSTElements(Collection pElements) {
        LOG.logger().info("  MOST FBlocks: " + ElementHelper.countObjectsOfClass(pElements, MOSTFBlock.class));
        LOG.logger().info("  MOST Functions: " + ElementHelper.countObjectsOfClass(pElements, MOSTFunction.class));
        LOG.logger().info("  MOST Parameters: " + ElementHelper.countObjectsOfClass(pElements, MOSTParameter.class));
        LOG.logger().info("  MOST Units: " + ElementHelper.countObjectsOfClass(pElements, MOSTUnit.class));
    }

    /**
     * Logs BAP FBlocks, functions and parameters, then the MOSTUnit count under the label "MOST
     * Units".
     */
    public static void logBAPElements(Collection pElements) {
        LOG.logger().info("  BAP FBlocks: " + ElementHelper.countObjectsOfClass(pElements, BAPFBlock.class));
        LOG.logger().info("  BAP Functions: " + ElementHelper.countObjectsOfClass(pElements, BAPFunction.class));
        LOG.logger().info("  BAP Parameters: " + ElementHelper.countObjectsOfClass(pElements, BAPParameter.class));
        LOG.logger().info("  MOST Units: " + ElementHelper.countObjectsOfClass(pElements, MOSTUnit.class));
    }

}
