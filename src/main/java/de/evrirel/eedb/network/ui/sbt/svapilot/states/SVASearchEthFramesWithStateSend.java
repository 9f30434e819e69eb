/*
 * Lets the user choose Ethernet frames for the current PDU, with the context's ECU as the sending
 * ECU, and then moves to a VLAN triggering state for the chosen frames. OK with no frames selected
 * shows an error whose callback restarts this search with the same next state. Otherwise the PDU
 * is first stored as the context's current message.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAMessageType;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * State searching Eth Frame, where given sg was registered at a VLAN as SENDER.
 */
public class SVASearchEthFramesWithStateSend extends SVAAbstractSearchEthFramesWithState {
    public SVASearchEthFramesWithStateSend(SVAContext context, SVAState nextState) {
        super(context, nextState);
    }

    /** {@inheritDoc} */
    @Override
    protected Component getSgVlanLabel() {
        if (sgVlanLabel == null) {
            sgVlanLabel = new JLabel("SG an VLAN");
            sgVlanLabel.setName("sgVlanLabel");
        }
        return sgVlanLabel;
    }

    /** {@inheritDoc} */
    @Override
    protected Component getSgLabel() {
        if (sgLabel == null) {
            sgLabel = new JLabel("SG");
            sgLabel.setName("sgLabel");
        }
        return sgLabel;
    }

    /** {@inheritDoc} */
    @Override
    protected ECU getSendingEcu() {
        // Read from the context on each call rather than stored at construction.
        return context.getEcu();
    }

    /** {@inheritDoc} */
    @Override
    protected JButton getOkButton() {
        if (okButton == null) {
            okButton = new JButton("OK");
            okButton.setName("OKButton");
            okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (selectedFrames.isEmpty()) {
                        setInfoCallback(SVAMessageType.ERROR, RES_GUI.getString("SVASearchEthFramesWithState.msg.noSelectedFrame"), "OK", //$NON-NLS-1$ //$NON-NLS-2$
                                new SVASearchEthFramesWithStateSend(context, nextState), false);
                    }
                    else {
                        // The PDU is set as the current message before the triggering state is
                        // built; that state takes the selected frames and the next state given at
                        // construction.
                        context.setCurrentElement(Message.class, ethPdu);
                        context.setNextState(new SVASetEthVlanTriggeringState(context, selectedFrames, nextState));
                    }
                }
            });
        }
        return okButton;
    }
}
