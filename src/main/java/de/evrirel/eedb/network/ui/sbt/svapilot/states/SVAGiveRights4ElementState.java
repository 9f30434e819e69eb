/*
 * Shows a rights panel for a newly created element inside the SVA pilot dialog so the user can
 * grant other users access to it. The panel edits the element passed in through the factory of
 * this state, and the OK button hands control to the follow-up state given to the constructor.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * State to give User rights to a new element. Adds an AuthorizationUI panel where you can give rights to users
 */
public class SVAGiveRights4ElementState extends SVAState {

    private DBObject newElement;
    private SVAReceiveElementsState nextState;
    private JButton okButton;

    public SVAGiveRights4ElementState(SVAContext context, DBObject newElement, SVAReceiveElementsState nextState) {
        super(context);
        this.newElement = newElement;
        this.nextState = nextState;
    }

    @Override
    protected SVAResult process() {
        // The button is kept in a field because processAuto clicks it after process has built it.
        okButton = new JButton("OK");
        okButton.setName("OKButton");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                context.setNextState(getNextState());
            }
        });

        AuthorizationUI ui = new AuthorizationUI();
        ui.setName("Rightspanel");
        ui.setFactory(getFct());
        ui.setModel(newElement);

        setHeader("Rechte für das neue Element an andere Benutzer vergeben", "Bitte Benutzer hinzufügen");
        setContentPanel(ui);
        setButtons(false, new JButton[]{okButton});
        return OK;
    }

    @Override
    protected SVAResult processAuto() {
        // process must run first so that okButton exists. The simulated click then moves on to the
        // next state without waiting for the user to add any rights.
        this.process();
        okButton.doClick();
        return OK;
    }

    private SVAState getNextState() {
        return nextState;
    }
}
