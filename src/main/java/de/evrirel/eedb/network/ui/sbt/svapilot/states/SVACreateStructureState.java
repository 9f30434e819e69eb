/*
 * A wizard step that builds a message structure and a message in several passes, being entered
 * again each time with a different selection. With no structure yet, it hands off to
 * SVACreateElementState to create a MessageStructure, with itself as the follow-up. Once a
 * structure comes back, the user enters its length. OK then starts creating a message, whose name
 * is prefilled from the structure name. When the message comes back selected, it is linked to the
 * structure and handed to nextState. The structure is kept in a field between passes.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.ReferringTriggeringsException;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.tellevo.swing.text.JIntegerValidatingField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Erzeugen Message Struktur
 * 
 * 
 */
public class SVACreateStructureState extends SVAReceiveElementsState {

    private SVAReceiveElementsState nextState;
    /**
     * Holds the structure across passes, because later passes select the new message rather than
     * the structure.
     */
    private MessageStructure msgStr;

    /**
     * Erzeugen Message Struktur
     * 
     * @param context
     * @param nextState
     */
    public SVACreateStructureState(SVAContext context, SVAReceiveElementsState nextState) {
        super(context);
        this.nextState = nextState;
    }

    @Override
    protected SVAResult process() {
        // The current selection is sorted by type: a structure from the first creation, or a
        // message from the second.
        final MessageStructure structure = getSelectedElement() instanceof MessageStructure ? (MessageStructure)getSelectedElement() : null;
        final Message msg = getSelectedElement() instanceof Message ? (Message)getSelectedElement() : null;
        if (structure != null) {
            msgStr = structure;
        }
        // No structure yet means first pass; a structure but no message means ask for its length;
        // both means link them and finish.
        if (msgStr == null) {
            context.setNextState(new SVACreateElementState(context, MessageStructure.class, this));
        }else if (msg == null) {
            context.setCurrentElement(MessageStructure.class, msgStr);
            setLength();
        }else {
            // A ReferringTriggeringsException is swallowed, and the message is handed on whether
            // or not the link was made.
            try {
                msg.setMessageStructure(msgStr);
            }catch (ReferringTriggeringsException e) {}
            nextState.setSelectedElements(Collections.singletonList(msg));
            context.setNextState(nextState);
        }
        return OK;
    }

    private void setLength() {
        JLabel label = new JLabel("Strukturlänge:");
        label.setName("structureLength");
        final JIntegerValidatingField strLengthTextField = new JIntegerValidatingField();
        // Valid lengths run from the smallest one the utils compute up to
        // MessageStructure.MAX_FRAME_LENGTH_BYTE.
        int minimalLength = context.getUtils().calculateMinimalValidStructLength();
        strLengthTextField.setMinValue(minimalLength);
        strLengthTextField.setMaxValue(MessageStructure.MAX_FRAME_LENGTH_BYTE);
        final JButton button = new JButton("OK");
        button.setName("OKButton");
        button.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                msgStr.setDeclaredLength(strLengthTextField.getValue());
                // Derives the message name from the structure name: "Door_Struct" gives "Door". A
                // name without "_Struct" is used unchanged.
                int index = msgStr.getName().indexOf("_Struct");
                String predefinedName = msgStr.getName();
                if (index != -1) {
                    predefinedName = predefinedName.substring(0, index);
                }
                context.setNextState(new SVACreateElementState(context, context.getUtils().getMessageClass(), SVACreateStructureState.this, predefinedName));
            }
        });
        // OK is enabled only when the field holds a value and its text decodes to at least the
        // minimum. Example: with a minimum of 4, "3" disables the button and "0x10" (16) enables
        // it, since Integer.decode also reads hex and octal forms.
        strLengthTextField.addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(KeyEvent e) {
                if (strLengthTextField.getValue() != null &&
                    isTextValueValid(strLengthTextField.getText(), strLengthTextField.getMinValue().intValue())) {
                    button.setEnabled(true);
                }else {
                    button.setEnabled(false);
                }
            }

            private boolean isTextValueValid(String textValue, int minValue) {
                boolean valid = false;
                if (textValue == null){
                    return false;
                }
                Integer integerValue = null;
                try {
                    integerValue = Integer.decode(strLengthTextField.getText());
                } catch (NumberFormatException ex) {
                    return false;
                }
                if (integerValue != null && integerValue >= minValue) {
                    valid = true;
                }
                return valid;
            }
        });
        strLengthTextField.setName("strLengthTextField");
        // Starts at 8. The button's enabled state is only re-checked when a key is released in the
        // field.
        strLengthTextField.setValue(8);
        JPanel readStrLengthPanel = new JPanel();
        readStrLengthPanel.setName("readStrLengthPanel");
        readStrLengthPanel.add(label);
        readStrLengthPanel.add(strLengthTextField);
        setHeader("Struktur Länge editieren", "Bitte geben Sie eine Länge ein");
        setContentPanel(readStrLengthPanel);
        setButtons(false, button);
    }
    
    /**
     * A to-do entry is logged only when cancelling before any structure exists; in every case the
     * wizard ends without committing.
     */
    @Override
    public void cancelAction() {
        if (msgStr == null) {
            addTodoLogEntry("Struktur erstellen");
        }
        context.setNextState(new SVAEndState(context, false, true, true));
    }
}
