/*
 * A wizard step that creates a new element of the given class from a name the user types into an
 * element list dialog, and then passes it to the step that grants rights. The user must be allowed
 * to create that class, and the configuration must allow adding elements. If not, an error message
 * leads to an end state that neither commits nor counts as dirty. A valid, unique name creates the
 * element, makes it the only selection of nextState, and moves on to SVAGiveRights4ElementState,
 * which is handed nextState as its own follow-up step.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states;

import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAMessageType;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;
import de.tellevo.util.StringUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;

import javax.swing.JButton;

/**
 * Erzeugen SVA Element
 * 
 * 
 */
public class SVACreateElementState extends SVAState {

    /**
     * Receives the created element as its single selection; it is also the state that a cancel is
     * handed to.
     */
    private SVAReceiveElementsState nextState;
    private Class<? extends Version>  elementClass;
    /**
     * Prefills the dialog's search text; it is null when the three-argument constructor is used.
     */
    private String defaultName;
    /**
     * Set only on the permitted path of process, so processAuto can tell whether there is anything
     * to click.
     */
    private JButton selectButton;

    /**
     * Erzeugen SVA Element
     * 
     * @param context
     * @param elementClass class of the new element
     * @param nextState
     * @param defaultName
     */
    public SVACreateElementState(SVAContext context, Class<? extends Version> elementClass, SVAReceiveElementsState nextState, String defaultName) {
        super(context);
        this.nextState = nextState;
        this.elementClass = elementClass;
        this.defaultName = defaultName;
    }

    /**
     * Erzeugen SVA Element
     * 
     * @param context
     * @param elementClass class of the new element
     * @param nextState
     */
    public SVACreateElementState(SVAContext context, Class<? extends Version> elementClass, SVAReceiveElementsState nextState) {
        this(context, elementClass, nextState, null);
    }

    @Override
    protected SVAResult process() {
        setHeader(ElementResources.getName(elementClass) + " anlegen", "Bitte geben Sie einen Namen für das neue Element an.");
        if (getFct().getUser().isAllowedToCreate(elementClass) &&
            getConfiguration().isAllowedToAddOrRemoveElements(getFct().getUser())) {
            final ElementListDialog dialog = selectElements(elementClass);
            dialog.setSearchText(defaultName);
            selectButton = new JButton("OK");
            selectButton.setName("OKButton");
            selectButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent event) {
                    // A fresh copy of this step with the same arguments, reached after the user
                    // confirms an error message, so that a rejected name can be entered again.
                    SVACreateElementState repeat = new SVACreateElementState(context, elementClass, nextState, defaultName);
                    if (StringUtilities.isEmpty(dialog.getSearchText())) {
                        setHeader("Name Eingabe", SVAMessageType.ERROR.toString());
                        setInfoCallback(SVAMessageType.ERROR, "Bitte geben Sie einen gültigen Namen ein", "OK", repeat);
                    }else if (!MainController.getInstance().checkElementUniqueName(dialog.getSearchText(), null, elementClass, false)) {
                        setHeader("Name Eingabe", SVAMessageType.ERROR.toString());
                        setInfoCallback(SVAMessageType.ERROR, "Dieser Name wird bereits verwendet.\nBitte wählen Sie einen eindeutigen Namen.", "OK", repeat);
                    }else {
                        // The selection on nextState is set before switching, so that nextState
                        // already holds the new element when the rights step hands control back to
                        // it.
                        Element newElement = createNewElement(dialog.getSearchText(), elementClass);
                        nextState.setSelectedElements(Collections.singleton(newElement));
                        context.setNextState(new SVAGiveRights4ElementState(context, newElement, nextState));
                    }
                }
            });
            setButtons(selectButton);
            return OK;
        }else {
            setHeader("Rechte", SVAMessageType.ERROR.toString());
            setInfoCallback(SVAMessageType.ERROR, "Sie haben keine ausreichenden Rechte, um das Element anzulegen", "OK", new SVAEndState(context, false, false));
            return NO_PERMISSION;
        }
    }

    /**
     * Runs the normal step and, when it succeeded, clicks OK in code, so the prefilled defaultName
     * is taken as the name without user input. If permission was denied, selectButton stays null
     * and nothing is clicked.
     */
    @Override
    protected SVAResult processAuto() {
        SVAResult result = process();
        if (result == OK && selectButton != null) {
            selectButton.doClick();
        }
        return result;
    }

    /**
     * Cancelling is handed entirely to the follow-up state.
     */
    @Override
    public void cancelAction() {
        nextState.cancelAction();
    }
}
