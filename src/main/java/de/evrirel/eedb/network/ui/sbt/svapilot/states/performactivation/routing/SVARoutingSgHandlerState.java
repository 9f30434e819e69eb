/*
 * Dispatches the routing wizard to the next ECU to work on. It reads the ECUs that the context
 * holds for processing. If there are none, it moves to the end state; otherwise it takes the first
 * one and opens the transformation module selection for it, passing on the source bus and the
 * start element.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states.performactivation.routing;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAEndState;
import de.tellevo.util.Assert;

/**
 * 
 * Hauptknoten für alle Routing-STG-Operationen.
 */
class SVARoutingSgHandlerState
    extends SVAState
{
    /**
     * Passed through unchanged to SVASelectTModulesState.
     */
    private Bus sourceBus;

    /**
     * The start element on the source bus; it must be non-null once an ECU is dispatched.
     */
    private DBObject sourceMsgTriggerOrLinSchedTableEntry;

    /**
     * 
     * Konstruktor des {@link SVARoutingSgHandlerState}.
     *
     * @param context
     *          Context
     * @param sourceMsgTriggerOrLinSchedTableEntry
     *          Startelement des Quellbusses
     * @param sourceBus
     *          Quellbus
     */
    public SVARoutingSgHandlerState(SVAContext context, DBObject sourceMsgTriggerOrLinSchedTableEntry, Bus sourceBus)
    {
        super(context);
        this.sourceMsgTriggerOrLinSchedTableEntry = sourceMsgTriggerOrLinSchedTableEntry;
        this.sourceBus = sourceBus;
    }

    @Override
    protected SVAResult process()
    {
        // An empty list ends the wizard normally, with all end-state flags false.
        if (context.getElementsToProcess(ECU.class).isEmpty())
        {
            // 3. START / END: Liste abgearbeitet. GOTO SVAEndState
            SVAEndState svaEndState = new SVAEndState(context, false, false, false, false);
            context.setNextState(svaEndState);
        }
        else
        {
            // 1. Zu durchsuchendes Routing-STG von der Liste auslesen
            ECU routingSg = context.getElementsToProcess(ECU.class).iterator().next();

            // Both values are checked only when an ECU is dispatched, because the next state needs
            // them.
            Assert.isTrue(sourceBus != null);

            Assert.isTrue(sourceMsgTriggerOrLinSchedTableEntry != null);

            // 2. GOTO SVASelectTModulesState
            SVASelectTModulesState nextState = new SVASelectTModulesState(context, sourceMsgTriggerOrLinSchedTableEntry, sourceBus, routingSg);
            // The ECU is read with iterator().next() and not removed here.
            context.setNextState(nextState);
        }
        return OK;
    }
}
