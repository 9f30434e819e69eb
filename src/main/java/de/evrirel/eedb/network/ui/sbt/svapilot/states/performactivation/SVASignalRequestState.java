/*
 * A pilot state that shows the signal-request import dialog as its content panel, with a single OK
 * button. Pressing OK looks up the active signal for the context's requirement, stores it in the
 * context and moves to the preset next state. process() only builds the UI and returns OK at once,
 * so the transition happens later in the button listener. processAuto() builds the same UI and
 * then clicks the button itself.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states.performactivation;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.sbt.SignalImportRequirement;
import de.evrirel.eedb.network.tool.sbt.SBTHelper;
import de.evrirel.eedb.network.ui.sbt.panels.SBTImportUIDetails;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class SVASignalRequestState extends SVAState {

    private SVAState                 nextState;
    private SignalImportRequirement request;
    private JButton                  selectButton;

    public SVASignalRequestState(SVAContext aContext, SignalImportRequirement aRequest, SVAState aNextState) {
        super(aContext);
        nextState = aNextState;
        request = (SignalImportRequirement) getFct().readObject(aRequest);
    }

    @Override
    protected SVAResult process() {

        setHeader("Signalantragsbearbeitung",
            "Bitte bearbeiten und bestätigen Sie den Signalantrag zu Signal: "
                    + context.getRequirement().getSigNameRef());

        SBTImportUIDetails importDialog = new SBTImportUIDetails();
        importDialog.setFactory(getFct());
        // The request is registered here, when the dialog is built, so the dialog edits the
        // registered copy.
        importDialog.setModel(getFct().registerObject(request));
        importDialog.setName("Details");
        setContentPanel(importDialog);

        selectButton = new JButton("OK");
        selectButton.setName("OKButton");

        selectButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The signal is looked up when OK is pressed rather than when the panel is built,
                // so it reflects any edits made in the dialog first.
                Signal signal = SBTHelper.findActiveSignal(context.getFactory(), context.getRequirement());
                context.setSignal(signal);
                context.setNextState(nextState);

            }
        });
        setButtons(new JButton[] {selectButton});

        return OK;
    }

    @Override
    protected SVAResult processAuto() {

        SVAResult result = process();
        // This relies on process() having just created selectButton. Calling doClick before
        // process() would find the field unset.
        selectButton.doClick();
        return result;
    }
}
