/*
 * Places the Ethernet PDU held as the context's current Message into an Ethernet frame and lets
 * the user review the result. process registers the frame and PDU with the factory and adds a PDU
 * position if the frame has none for the configuration. It then activates that position for the
 * configuration, sets initial triggering values and shows the frame detail panel. OK records the
 * frame as the current element when it holds the PDU and moves to the next state. Cancelling
 * removes a position only if this state added it.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.can.IllegalRemovePDUPositionException;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrame;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrameInstance;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetTriggering;
import de.evrirel.eedb.network.businessobjects.global.PDUPosition;
import de.evrirel.eedb.network.ui.ethernet.panels.EthernetFrameUIDetails;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;
import de.evrirel.eedb.network.util.ElementHelper;
import de.tellevo.util.Assert;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public class SVAPlaceEthPduState extends SVAReceiveElementsState {

    /**
     * Fixed dialog size returned by getPreferredSize.
     */
    private Dimension svaDialogSize = new Dimension(1000, 810);
    private SVAState nextState;
    private EthernetFrame ethFrame;
    private EthernetPDU ethPdu;
    /**
     * Stays null unless process created a new position, so cancelAction undoes only a position
     * added here and never one that already existed.
     */
    private PDUPosition addedPosition = null;
    private EthernetFrameUIDetails ethFramePanel;
    private JButton okButton;

    public SVAPlaceEthPduState(SVAContext context, SVAState nextState) {
        super(context);
        this.nextState = nextState;
    }

    public SVAPlaceEthPduState(SVAContext context, EthernetFrame frame, SVAState nextState) {
        super(context);
        this.nextState = nextState;
        this.ethFrame = frame;
    }

    @Override
    protected SVAResult process() {
        // A frame the user selected in the inherited element-receiving state takes precedence over
        // the frame given to the constructor.
        if (getSelectedElement() != null && getSelectedElement() instanceof EthernetFrame) {
            ethFrame = (EthernetFrame) getSelectedElement();
        }
        // The registered instance replaces the field, so the panel, the OK listener and
        // cancelAction all work on that instance.
        ethFrame = getFct().registerObject(ethFrame);
        Message msg = context.getCurrentElement(Message.class);
        // The cast below depends on the current message being an Ethernet PDU.
        Assert.isTrue(msg instanceof EthernetPDU);
        ethPdu = getFct().registerObject((EthernetPDU) msg);

        // All changes to the frame happen only after this modification check passes; otherwise the
        // state returns NO_PERMISSION without touching anything.
        if (context.getUtils().checkModification(ethFrame)) {

            // PDU verorten, falls nötig
            PDUPosition pduPosition = ethFrame.getPDUPositionFromPDU(context.getConfigurationRegistered(), ethPdu);

            // A null position means the PDU is not yet placed in the frame for the registered
            // configuration, so a new position is added and registered as a new object.
            if (pduPosition == null) {
                pduPosition = ethFrame.addPDU(ethPdu);
                pduPosition = getFct().registerNewObject(pduPosition);
                addedPosition = pduPosition;
            }

            // PDU-Position aktivieren
            if (pduPosition != null) {
                // Makes the position active for this configuration and its sub-configurations
                // while deactivating it everywhere else.
                context.getUtils().activateForConfigAndItsSubConfigsAndDeactivateGlobally(pduPosition, context.getConfigurationRegistered());
            }

            // Initialwerte der Triggerings setzen
            for (EthernetFrameInstance inst : ethFrame.getFrameInstances()) {
                // Every frame instance of the frame gets initial values on its triggering for this
                // PDU.
                EthernetTriggering triggering = inst.findTriggeringFor(ethPdu);
                ElementHelper.setIniValues(triggering, getFct(), "Ethernet");
            }

            // Content erstellen
            JPanel mainPanel = new JPanel();
            mainPanel.setName("MainPanel");
            mainPanel.setLayout(new FormLayout(new ColumnSpec[]{
                ColumnSpec.decode("fill:default:grow(1.0)"),}, new RowSpec[]{
                RowSpec.decode("fill:default:grow(1.0)"),
                FormFactory.RELATED_GAP_ROWSPEC,}));
            // The panel is created lazily on first use; ethFrame is already set at this point, so
            // the panel shows the registered frame.
            mainPanel.add(getEthernetFramePanel(), new CellConstraints(1, 1));
            String title = "Pduverortung: " + ethPdu.getName() + " in Frame \n" + ethFrame.getName();
            setHeader(title, "Bitte Frame prüfen ggf. ändern");
            setContentPanel(mainPanel);
            setButtons(true, new JButton[]{getOkButton()});
            // Returning userInteractionNeeded leaves the dialog open until OK or cancel sets the
            // next state.
            return userInteractionNeeded(title);
        } else {
            return NO_PERMISSION;
        }
    }

    private EthernetFrameUIDetails getEthernetFramePanel() {
        if (ethFramePanel == null) {
            ethFramePanel = new EthernetFrameUIDetails();
            ethFramePanel.setName("ethFramePanel");
            ethFramePanel.setFactory(getFct());
            if (ethFrame != null) {
                ethFramePanel.setModel(ethFrame);
            }
        }
        return ethFramePanel;
    }

    private JButton getOkButton() {
        if (okButton == null) {
            okButton = new JButton("OK");
            okButton.setName("OKButton");
            okButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // If the user removed the PDU from the frame in the panel, the frame is not
                    // recorded as the current element, but the pilot still continues.
                    if (ethFrame != null && ethFrame.getPDUs().contains(ethPdu)) {
                        context.setCurrentElement(EthernetFrame.class, ethFrame);
                    }
                    context.setNextState(nextState);
                }
            });
        }
        return okButton;
    }

    /**
     * Remove the Position if it was added.
     */
    @Override
    public void cancelAction() {
        // If the position cannot be removed, the exception skips the delete as well, and the
        // position stays in the frame.
        try {
            if (ethFrame != null && addedPosition != null) {
                ethFrame.removePDUPosition(getFct(), addedPosition);
                getFct().delete(addedPosition);
            }
        } catch (IllegalRemovePDUPositionException e) {
            // Position kann nicht entfernt werden, wird ignoriert
        }
        // Cancelling does not stop the pilot; it continues with the same next state that OK would
        // use.
        context.setNextState(nextState);
    }

    @Override
    protected Dimension getPreferredSize() {
        return svaDialogSize;
    }
}
