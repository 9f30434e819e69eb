/*
 * Assigns a given message structure to the message chosen by the previous step, then forwards
 * either that message or the structure to the next receiving state. The first selected element
 * must be a Message. Both it and the structure must pass the modification check, or NO_PERMISSION
 * is returned before anything is changed.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.ReferringTriggeringsException;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.tellevo.util.LOG;

import java.util.Collections;

public class SVASetStructureInMessageState
    extends SVAReceiveElementsState
{

    private MessageStructure     msgStr;

    private SVAReceiveElementsState nextState;

    public SVASetStructureInMessageState(SVAContext context, MessageStructure msgStr, SVAReceiveElementsState nextState)
    {
        super(context);
        this.msgStr = getFct().registerObject(msgStr);
        this.nextState = nextState;
    }

    @Override
    protected SVAResult process()
    {
        Message msg = (Message) this.getSelectedElements().iterator().next();
        try
        {
            if (!context.getUtils().checkModification(msg))
            {
                return NO_PERMISSION;
            }

            if (!context.getUtils().checkModification(msgStr))
            {
                return NO_PERMISSION;
            }

            msg.setMessageStructure(msgStr);
        }
        catch (ReferringTriggeringsException e)
        {
            // A ReferringTriggeringsException from setting the structure is only logged; the step
            // still forwards and returns OK.
            LOG.logger().debug("Exception in Automatisierung", e);
        }

        // A following triggering step works on the message; any other next state receives the
        // structure.
        if (nextState instanceof SVASetTriggeringState)
        {
            nextState.setSelectedElements(Collections.singleton(msg));
        }
        else
        {
            nextState.setSelectedElements(Collections.singleton(msgStr));
        }
        context.setNextState(nextState);
        
        return OK;
    }

    public void cancelAction()
    {
    	// On cancel, records a to-do to create a message, PDU or frame for the structure.
    	addTodoLogEntry("Botschaft/PDU/Frame für Struktur: " + msgStr.getName() + " erstellen");
     super.cancelAction();
    }
}
