/*
 * A pilot state that, before routing is set up, offers to enter a send relationship instead. It
 * lists those of the given sending processing modules the user has rights on and lets the user
 * pick some of them. On "Ja" each chosen module is activated as sender of the current message
 * structure and the pilot goes to an end state. On "Nein", or when there is nothing to offer, it
 * goes straight to the preset next state. The OK button is kept in a field because the list's
 * selection listener toggles it.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states.performactivation.routing;

import com.jgoodies.forms.layout.FormLayout;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.dialog.element.ElementListPanel;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAMessageType;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAEndState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAReceiveElementsState;
import de.tellevo.util.Assert;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SVAActivateInSenderSgState extends SVAReceiveElementsState {

    private Collection<ProcessingModule> sendingModules;
    private SVAState                     nextState;
    private JButton                      okButton;

    public SVAActivateInSenderSgState(SVAContext aContext, Collection<ProcessingModule> aSendingModules,
        SVAState aNextState) {
        super(aContext);
        nextState = aNextState;
        sendingModules = aSendingModules;
    }

    @Override
    protected SVAResult process() {

        // A current bus is needed for the header text, and a next state is needed because every
        // exit except activation moves to it.
        Assert.isTrue(context.getCurrentBus() != null);
        Assert.isTrue(nextState != null);

        if (sendingModules.isEmpty()) {
            context.setNextState(nextState);
            return OK;
        }


        // Modules the user has no rights on are dropped. If none remain, the state is skipped
        // exactly as for an empty input.
        Collection<ProcessingModule> modules = context.getUtils().filterModulesWithRights(sendingModules);

        if (modules.isEmpty()) {
            context.setNextState(nextState);
            return OK;
        }


        JPanel mainPanel = new JPanel();
        mainPanel.setName("MainPanel");


        mainPanel.setLayout(new FormLayout("default:grow(1.0)", "fill:pref:grow"));

        // The selection dialog is built from the partial elements of the remaining modules. Only
        // its main panel is shown, but d is read again in the OK listener to get the selection.
        ElementListDialog d = selectElements(getPartialElements(modules, getFct()),

        true,

            null
        );

        final ElementListPanel elementListPanel = d.buildMainPanel();
        elementListPanel.setName("modulesListPanel");
        elementListPanel.getElementList().getSelectionModel()
            .addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent aEvent) {
                    // Keeps "Ja" enabled only while an element is selected in the list.
                    okButton.setEnabled(elementListPanel.getSelectedObject() != null);
                }
            });

        okButton = new JButton("Ja");
        okButton.setEnabled(elementListPanel.getSelectedObject() != null);
        okButton.setName("selectButton");
        okButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent aE) {
                // With an empty selection, a warning is shown and this state is passed as the one
                // to continue with, so the user returns to the choice.
                if (d.getSelectedObjects().isEmpty()) {
                    setHeader("Element Auswahl", SVAMessageType.WARNING.toString());
                    setInfoCallback(SVAMessageType.WARNING,
                        RES_GUI.getString("SVASelectElementsState.dialog.msg.noElementSelected"), "OK",
                        SVAActivateInSenderSgState.this);
                } else {
                    processActivateAsSender(d.getSelectedObjects());
                }
            }

        });

        JButton noButton = new JButton("Nein");
        noButton.setName("noButton");
        noButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                context.setNextState(nextState);
            }
        });

        mainPanel.add(elementListPanel, "1,1");

        String headerTitle = "Auswahl: FBlöcke für Sender-Steuergerät: " + context.getEcu().getName();
        setHeader(headerTitle, String.format(RES_GUI.getString("SVASendingSgState.msg.EditSender"), context
            .getCurrentBus().getName()));

        setContentPanel(mainPanel);
        setButtons(new JButton[] {okButton, noButton});

        if (canProcessTodoSelections(modules, true)) {
            return OK;
        } else {
            return userInteractionNeeded(
                "Sendebeziehung statt Routing eintragen?", modules);
        }
    }


    /**
     * Activates each chosen module as "SEND" of the current message structure on that module's
     * ports, with all four flags false. It then ends the pilot through an end state instead of
     * going on to the routing state.
     */
    private SVAResult processActivateAsSender(Collection<ProcessingModule> aModules) {

        Assert.isTrue(context.getCurrentElement(MessageStructure.class) != null);

        // The structure is registered once before the loop. Each module is registered before its
        // ports are read.
        MessageStructure str = getFct().registerObject(context.getCurrentElement(MessageStructure.class));

        for (ProcessingModule mod : aModules) {

            ProcessingModule m = getFct().registerObject(mod);
            context.getUtils().activateSignal(
                getFct().registerObject(m),
                m.getPorts(),
                str,
                "SEND",
                false,
                false,
                false,
                false);
        }


        SVAEndState svaEndState = new SVAEndState(context, false, false, false, false);
        context.setNextState(svaEndState);
        return OK;
    }

}
