/*
 * Adds a header-length combo box and a declared-length integer field to the frame details panel.
 * Both are built lazily and bound to getFrame(). updateContent copies the frame's declared length
 * and header length into these widgets after the superclass refresh. Key releases and combo
 * selections write the user's edits straight back to the frame, and checkPayload is overridden to
 * do nothing.
 */
package de.evrirel.eedb.network.ui.global.panels;

import de.tellevo.swing.text.JIntegerValidatingField;
import de.tellevo.util.StringUtilities;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Abstract superclass for the frames CAN and FlexRay.
 */
public abstract class AbstractCANAndFlexRayFrameUIDetails extends AbstractFrameUIDetails {

    /**
     * The leading null entry lets the combo show an unset header length; choosing it passes null
     * to setHeaderLength.
     */
    protected static final Integer[] HEADER_LENGTH_VALUES = { null, 4, 8 };

    protected JLabel frameHeaderLengthLabel;
    protected JComboBox<Integer> frameHeaderLengthComboBox;
    protected JLabel lengthLabel;
    protected JIntegerValidatingField lengthTextField;

    @Override
    protected void updateContent() {
        super.updateContent();
        getLengthTextField().setText(StringUtilities.toString(getFrame().getDeclaredLength()));
        // If this value differs from the current selection, Swing fires the item listener, which
        // writes the same value back to the frame.
        getFrameHeaderLengthComboBox().setSelectedItem(getFrame().getHeaderLength());
    }

    /**
     * This does nothing for the frames used with this Panel.
     */
    @Override
    protected void checkPayload(final Integer totalLength) {
    }

    /**
     * Returning the {@link JLabel} for the frame header length.
     * 
     * @return {@link JLabel}
     */
    protected JLabel getFrameHeaderLengthLabel() {
        if (frameHeaderLengthLabel == null) {
            frameHeaderLengthLabel = new JLabel();
            frameHeaderLengthLabel.setName("frameHeaderLengthLabel");
            frameHeaderLengthLabel.setText("Frame Headerlänge:");
        }
        return frameHeaderLengthLabel;
    }

    /**
     * Returning the {@link JComboBox} for the frame header length.
     * 
     * @return {@link JComboBox}
     */
    protected JComboBox<Integer> getFrameHeaderLengthComboBox() {
        if (frameHeaderLengthComboBox == null) {
            frameHeaderLengthComboBox = new JComboBox<Integer>(HEADER_LENGTH_VALUES);
            frameHeaderLengthComboBox.addItemListener(new ItemListener() {

                public void itemStateChanged(final ItemEvent pItemEvent) {
                    // Swing calls this once for the deselected item and once for the selected one.
                    // Reading getSelectedItem rather than the event's item means both calls store
                    // the new value.
                    Integer newValue = (Integer) frameHeaderLengthComboBox.getSelectedItem();
                    getFrame().setHeaderLength(newValue);
                }
            });
            // The renderer casts below rely on the default combo renderer being a JLabel, which
            // holds for Swing's DefaultListCellRenderer.
            frameHeaderLengthComboBox.setName("frameHeaderLengthComboBox");
            ((JLabel) frameHeaderLengthComboBox.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
            ((JLabel) frameHeaderLengthComboBox.getRenderer()).setVerticalAlignment(SwingConstants.CENTER);
        }
        return frameHeaderLengthComboBox;
    }

    /**
     * Returning the {@link JLabel} for the frame length.
     * 
     * @return {@link JLabel}
     */
    protected JLabel getLengthLabel() {
        if (lengthLabel == null) {
            lengthLabel = new JLabel();
            lengthLabel.setName("lengthLabel");
            lengthLabel.setText("Länge");
        }
        return lengthLabel;
    }

    /**
     * Returning the {@link JIntegerValidatingField} for the frame length.
     * 
     * @return {@link JIntegerValidatingField}
     */
    protected JIntegerValidatingField getLengthTextField() {
        if (lengthTextField == null) {
            lengthTextField = new JIntegerValidatingField();
            lengthTextField.setName("lengthTextField");
            // Lengths below zero are outside the accepted range of this field.
            lengthTextField.setMinValue(0);
            lengthTextField.addKeyListener(new KeyAdapter() {

                @Override
                public void keyReleased(final KeyEvent e) {
                    // Every key release, including arrow and shift keys, pushes the field's
                    // current value to the frame, so the frame follows each keystroke.
                    getFrame().setDeclaredLength(getLengthTextField().getValue());
                }
            });
        }
        return lengthTextField;
    }
}
