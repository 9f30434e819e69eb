/*
 * A pilot state that opens the signal-request import dialog itself rather than placing it as a
 * content panel. When the dialog is confirmed, it marks the request finished, stores the active
 * signal for the context's requirement and moves to the next state it was given.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states.performactivation;

import de.evrirel.eedb.network.businessobjects.sbt.AbstractRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.SignalImportRequirement;
import de.evrirel.eedb.network.tool.sbt.SBTHelper;
import de.evrirel.eedb.network.ui.sbt.panels.SBTImportUIDetails;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;
import de.tellevo.util.Assert;

public class SVASignalImportState extends SVAState {

    private SVAState                 nextState;
    private SignalImportRequirement request;

    public SVASignalImportState(SVAContext aContext, SignalImportRequirement aRequest, SVAState aNextState) {
        super(aContext);
        nextState = aNextState;
        Assert.isNotNull(aRequest);
        // The request is read through the factory and then registered. The dialog edits and the
        // status change therefore apply to the registered object, not to the caller's instance.
        request = (SignalImportRequirement) getFct().readObject(aRequest);
        request = getFct().registerObject(request);
    }

    @Override
    protected SVAResult process() {

        SBTImportUIDetails importDialog = new SBTImportUIDetails();
        importDialog.setFactory(getFct());
        importDialog.setModel(request);
        importDialog.setName("Details");
        boolean okPressed = importDialog.importData(false);


        // If the dialog is not confirmed, no next state is set and the pilot stops with a
        // user-interaction result.
        if (!okPressed) {
            return userInteractionNeeded("Signalantrag konnte nicht importiert werden");
        }


        request.setTaskStatus(AbstractRequirement.TaskStatus.FINISHED);
        context.setSignal(SBTHelper.findActiveSignal(getFct(), context.getRequirement()));
        context.setNextState(nextState);
        return OK;
    }
}
