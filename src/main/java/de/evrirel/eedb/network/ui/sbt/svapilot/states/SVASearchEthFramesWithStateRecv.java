/*
 * Lets the user choose Ethernet frames for the current PDU, with the router given at construction
 * as the sending ECU, and then hands the PDU and the chosen frames to an Ethernet triggering
 * state. The labels name the router or sender. OK either reports an empty choice and restarts the
 * search, or records the PDU as the current message and moves on.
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
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * State searching Eth Frame, where given router is ECU and can be registered.
 */
public class SVASearchEthFramesWithStateRecv extends SVAAbstractSearchEthFramesWithState {
    /**
     * Returned by getSendingEcu in place of the context's ECU.
     */
    private ECU router;

    public SVASearchEthFramesWithStateRecv(SVAContext context, ECU ecu, SVAState nextState) {
        super(context, nextState);
        this.router = ecu;
    }

    /** {@inheritDoc} */
    @Override
    protected Component getSgVlanLabel() {
        if (sgVlanLabel == null) {
            sgVlanLabel = new JLabel("Router/Sender an VLAN");
            sgVlanLabel.setName("sgVlanLabel");
        }
        return sgVlanLabel;
    }

    /** {@inheritDoc} */
    @Override
    protected Component getSgLabel() {
        if (sgLabel == null) {
            sgLabel = new JLabel("Router/Sender");
            sgLabel.setName("sgLabel");
        }
        return sgLabel;
    }

    /** {@inheritDoc} */
    @Override
    protected ECU getSendingEcu() {
        return router;
    }

    /** {@inheritDoc} */
    @Override
    protected JButton getOkButton() {
        if (okButton == null) {
            okButton = new JButton("OK");
            okButton.setName("OKButton");
            okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // With nothing selected, the error callback leads back to a fresh search state
                    // with the same router and next state.
                    if (selectedFrames.isEmpty()) {
                        setInfoCallback(SVAMessageType.ERROR, RES_GUI.getString("SVASearchEthFramesWithState.msg.noSelectedFrame"), "OK", //$NON-NLS-1$ //$NON-NLS-2$
                                new SVASearchEthFramesWithStateRecv(context, router, nextState), false);
                    }
                    else {
                        // The PDU becomes the context's current message. The new state receives it
                        // as its only selected element, together with the chosen frames, and
                        // continues to the next state given here.
                        context.setCurrentElement(Message.class, ethPdu);
                        SVASetTriggeringEthState nextSt = new SVASetTriggeringEthState(context, nextState);
                        nextSt.setSelectedElements(Collections.singleton(ethPdu));
                        nextSt.addSelectedFrames(selectedFrames);
                        context.setNextState(nextSt);
                    }
                }
            });
        }
        return okButton;
    }
}
