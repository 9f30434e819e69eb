/*
 * A wizard step that shows the LIN schedule of a bus for editing and then continues to a given
 * next state. While the panel is shown, the factory works on the registered configuration.
 * Pressing OK switches the factory back to the plain configuration before moving on. Cancelling
 * writes a to-do entry for the current message structure and ends the wizard.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.lin.panels.LINScheduleUIDetails;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * Edit LIN SchedulingListe: Erzeugen, Editieren
 * 
 *
 */
public class SVACreateLINTriggeringState extends SVAState {

    private LINBus linBus;
    private SVAState nextState;
    private JButton okButton;

    /**
     * Edit LIN SchedulingListe: Erzeugen und Editieren
     * 
     * @param context Context
     * @param linBus LIN BUS
     * @param nextState
     */
    public SVACreateLINTriggeringState(SVAContext context, LINBus linBus, SVAState nextState) {
        super(context);
        // Keeps the object that the factory returns on registration, so that the schedule read in
        // process belongs to the factory's working set.
        this.linBus = getFct().registerObject(linBus);
        this.nextState = nextState;
    }

    @Override
    protected SVAResult process() {
        LINScheduleUIDetails linSchedulePanel  = new LINScheduleUIDetails();
        Factory fct = getFct();
        // The factory is switched to the registered configuration before the panel receives it, so
        // edits made in the panel apply there; the OK listener undoes this switch.
        fct.setConfiguration(getConfigurationRegistered());
        linSchedulePanel.setFactory(fct);
        linSchedulePanel.setBorder(null);
        linSchedulePanel.setModel(linBus.getLINSchedule(getConfigurationRegistered()));
        linSchedulePanel.setName("linSchedulePanel");

        setHeader("LIN Triggering erstellen", "Triggering editieren");
        setContentPanel(linSchedulePanel);
        setButtons(getOkButton());
        return userInteractionNeeded("LIN Triggering erstellen");
    }

    /**
     * Builds the button once and reuses it, so that calling process again does not stack extra
     * listeners on it.
     */
    private JButton getOkButton() {
        if (okButton == null) {
            okButton = new JButton("OK");
            okButton.setName("OKButton");
            okButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    getFct().setConfiguration(getConfiguration());
                    context.setNextState(nextState);
                }
            });
        }
        return okButton;
    }

    @Override
    public void cancelAction() {
        // Records the unfinished work as a to-do entry named after the current message structure,
        // so it can be picked up later.
        addTodoLogEntry("Triggering für " + context.getCurrentElement(MessageStructure.class).getNameAndNumber() + " erstellen.");
        context.setNextState(new SVAEndState(context, false, true, true, true));
    }
}
