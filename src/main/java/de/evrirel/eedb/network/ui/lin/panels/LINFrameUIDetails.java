/*
 * Provides the Swing details panel that edits one LIN frame. Edits flow from the widgets into the
 * frame: listeners on the identifier fields, the event-triggered check box and the structure
 * chooser button write straight into the current frame. Values flow the other way when setFrame
 * installs a different frame and updateContent copies the frame's values into the fields. Every
 * widget is created lazily by its getter on first use, so initialize can place each one while
 * building the form. The transport-protocol rows are laid out like the other rows but start
 * hidden.
 */
package de.evrirel.eedb.network.ui.lin.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.swing.util.UIFactory;

import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.global.subpanels.MessageUIDetails;
import de.tellevo.swing.text.JIntegerHexField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Each component field stays null until its getter first runs; from then on the getter returns the
 * same instance, so listeners are attached only once.
 */
public class LINFrameUIDetails extends MessageUIDetails {
    private JLabel                          identifierLabel                     = null;
    private JIntegerHexField                identifierField                     = null;
    private JIntegerHexField                eventTriggeredIdentifierField       = null;
    private JLabel                          messageStructureLabel               = null;
    private JTextField                      messageStructureField               = null;
    private JButton                         messageStructureChooseButton        = null;
    private JLabel                          lengthLabel                         = null;
    private JTextField                      lengthField                         = null;
    private JCheckBox                       eventTriggeredCheckBox;

    /**
     * This is the default constructor
     */
    public LINFrameUIDetails() {
        super();
        // initialize must run before setName; it sets up the layout and creates the child
        // components through their getters.
        initialize();
        setName("LINFrameUIDetails");
    }

    /**
     * This method initializes this
     * 
     * @return void
     */
    private void initialize() {
        this.setPanelClassification(DETAILS);
        this.setCaption("Details");
        this.setBorder(Borders.DIALOG_BORDER);
        // Nine columns (label, gap, field, gap, label, gap, field, gap, button) and seventeen
        // rows, in which odd rows hold content and even rows are gaps. Row 6 is a fixed 15dlu
        // spacer, and row 17 gets a filling 100dlu height for the channel type panel.
        FormLayout layout = new FormLayout(new ColumnSpec[] {
                ColumnSpec.decode("right:pref"),
                FormFactory.RELATED_GAP_COLSPEC,
                ColumnSpec.decode("pref:grow"),
                FormFactory.RELATED_GAP_COLSPEC,
                ColumnSpec.decode("right:pref"),
                FormFactory.RELATED_GAP_COLSPEC,
                ColumnSpec.decode("pref:grow"),
                FormFactory.RELATED_GAP_COLSPEC,
                ColumnSpec.decode("pref"),},

                new RowSpec[] {
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.RELATED_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.RELATED_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC,
                        RowSpec.decode("15dlu"),
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.RELATED_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.RELATED_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.PARAGRAPH_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.RELATED_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.PARAGRAPH_GAP_ROWSPEC,
                        RowSpec.decode("fill:100dlu")});
        this.setLayout(layout);
        CellConstraints cc = new CellConstraints();
        this.add(getIdentifierLabel(), cc.xy(1, 1));
        this.add(getIdentifierField(), cc.xy(3, 1));
        this.add(getEventTriggeredIdentifierField(), cc.xy(3, 3));
        // The check box sits in the label column, right-aligned, so it labels the event-triggered
        // identifier field beside it in row 3.
        this.add(getEventTriggeredCheckBox(), new CellConstraints(1, 3, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        this.add(getDBCTypeCheckBoxPanel(), cc.xy(3, 7));

        this.add(getMessageStructureLabel(), cc.xy(1, 9));
        // xyw(3, 9, 5) spans columns 3 through 7, which leaves column 9 free for the choose
        // button.
        this.add(getMessageStructureField(), cc.xyw(3, 9, 5));
        this.add(getMessageStructureChooseButton(), cc.xy(9, 9));

        this.add(getLengthLabel(), cc.xy(1, 11));
        this.add(getLengthField(), cc.xy(3, 11));

        // Spans all nine columns of row 13.
        this.add(getSeparatorTP(), new CellConstraints(1, 13, 9, 1));

        this.add(getTPAddressTypeLabel(), new CellConstraints(1, 15));
        this.add(getTPAddressTypePanel(), new CellConstraints(3, 15, 3, 1));

        this.add(getTPChannelTypeLabel(), new CellConstraints(1, 17, CellConstraints.DEFAULT, CellConstraints.TOP));
        this.add(getTpChannelTypePanel(), new CellConstraints(3, 17, 5, 1));

        // The separator and the address-type and channel-type widgets are added to rows 13 to 17
        // but start hidden.
        getSeparatorTP().setVisible(false);
        getTPAddressTypeLabel().setVisible(false);
        getTPAddressTypePanel().setVisible(false);
        getTPChannelTypeLabel().setVisible(false);
        getTpChannelTypePanel().setVisible(false);
    }

    protected JLabel getIdentifierLabel() {
        if (identifierLabel == null) {
            identifierLabel = new JLabel();
            identifierLabel.setText("Identifier");
            identifierLabel.setName("identifierLabel");
        }
        return identifierLabel;
    }

    protected JIntegerHexField getIdentifierField() {
        if (identifierField == null) {
            identifierField = new JIntegerHexField();
            identifierField.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    // Only the "number" property is passed on, because the field fires property
                    // changes for other properties as well. getFrame() must not be null by the
                    // time the user edits the field.
                    if (e.getPropertyName().equals("number")) {
                        getFrame().setProtocolId(getIdentifierField().getNumber());
                    }
                }
            });
            identifierField.selectDecimalValue();
            identifierField.setName("identifierField");
        }
        return identifierField;
    }

    private JIntegerHexField getEventTriggeredIdentifierField() {
        if (eventTriggeredIdentifierField == null) {
            eventTriggeredIdentifierField = new JIntegerHexField();
            eventTriggeredIdentifierField.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(java.beans.PropertyChangeEvent e) {
                    if (e.getPropertyName().equals("number")) {
                        getFrame().setEventTriggerId(getEventTriggeredIdentifierField().getNumber());
                    }
                };
            });
            eventTriggeredIdentifierField.selectDecimalValue();
            // Starts disabled. It is enabled only while the event-triggered check box is selected,
            // either by updateContent or by the check box listener.
            eventTriggeredIdentifierField.setEnabled(false);
            eventTriggeredIdentifierField.setName("eventTriggeredIdentifierField");
        }
        return eventTriggeredIdentifierField;
    }

    private JLabel getMessageStructureLabel() {
        if (messageStructureLabel == null) {
            messageStructureLabel = new JLabel();
            messageStructureLabel.setText("Framestruktur");
            messageStructureLabel.setName("messageStructureLabel");
        }
        return messageStructureLabel;
    }

    private JTextField getMessageStructureField() {
        if (messageStructureField == null) {
            messageStructureField = UIFactory.createReadOnlyTextField();
            messageStructureField.setName("messageStructureField");
        }
        return messageStructureField;
    }

    private JButton getMessageStructureChooseButton() {
        if (messageStructureChooseButton == null) {
            messageStructureChooseButton = new JButton();
            messageStructureChooseButton.setText("...");
            messageStructureChooseButton.setToolTipText("Botschaftsstruktur auswählen");
            messageStructureChooseButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Opens a selection dialog over the MessageStructure elements known to the
                    // factory.
                    ElementListDialog dialog = new ElementListDialog(getFactory(), MessageStructure.class, false);
                    dialog.open();
                    // If the dialog is cancelled or nothing is selected, the frame and the fields
                    // stay unchanged.
                    if (!dialog.hasBeenCanceled() && (dialog.getSelectedObject() != null)) {
                        // The frame stores the object returned by registerObject, not the dialog's
                        // raw selection, and the name shown comes from that same instance.
                        MessageStructure registeredMessageStructure = (MessageStructure) getFactory().registerObject(
                            dialog.getSelectedObject());
                        getFrame().setMessageStructure(registeredMessageStructure);
                        getMessageStructureField().setText(registeredMessageStructure.getName());
                        // The frame's length is read again after the structure changes, so the
                        // read-only length field follows the new structure.
                        getLengthField().setText(getFrame().getLengthAsString());
                    }
                }
            });
            messageStructureChooseButton.setName("messageStructureChooseButton");
        }
        return messageStructureChooseButton;
    }

    private JLabel getLengthLabel() {
        if (lengthLabel == null) {
            lengthLabel = new JLabel();
            lengthLabel.setText("Länge [Bytes]");
            lengthLabel.setName("lengthLabel");
        }
        return lengthLabel;
    }

    private JTextField getLengthField() {
        if (lengthField == null) {
            lengthField = UIFactory.createReadOnlyTextField();
            lengthField.setName("lengthField");
        }
        return lengthField;
    }

    public void setModel(Object object) {
        // Accepts only LINFrame instances; any other non-null object makes the cast throw
        // ClassCastException.
        setFrame((LINFrame) object);
    }

    public LINFrame getFrame() {
        // The frame is the message kept by the superclass, cast back to LINFrame.
        return (LINFrame) getMessage();
    }

    public final void setFrame(LINFrame frame) {
		// Compares by reference. Passing the frame that is already shown does not reload the
		// fields, so a caller that changed that frame elsewhere must call updateContent itself.
		if (getFrame() != frame) {
			super.setModel(frame);
			updateContent();
		}
    }

    /**
     * Updates the content of the fields with the values from the selected
     * frame.
     */
    @Override
    protected void updateContent() {
        // With a null frame the fields keep whatever values they last showed.
        if (getFrame() != null) {
            getIdentifierField().setNumber(getFrame().getProtocolId());
            getEventTriggeredIdentifierField().setNumber(getFrame().getEventTriggerId());
            // The field's enabled state comes from the frame here, and the check box listener
            // keeps it in step with the box afterwards.
            getEventTriggeredIdentifierField().setEnabled(getFrame().isEventTriggered());
            // setSelected can fire the check box's change listener, which writes the same
            // event-triggered value back into the frame.
            getEventTriggeredCheckBox().setSelected(getFrame().isEventTriggered());
            if (getFrame().getMessageStructure() != null) {
                getMessageStructureField().setText(getFrame().getMessageStructure().getName());
            }
            else {
                // A frame without a message structure clears the structure name field.
                getMessageStructureField().setText(null);
            }
            getLengthField().setText(getFrame().getLengthAsString());
            // The superclass updates its own inherited widgets only after the LIN-specific fields
            // are filled.
            super.updateContent();
        }
    }

    protected JCheckBox getEventTriggeredCheckBox() {
        if (eventTriggeredCheckBox == null) {
            eventTriggeredCheckBox = new JCheckBox();
            // A ChangeListener on a button runs on every button model change, such as rollover and
            // press, not only on selection. Each call sets the frame flag and the field's enabled
            // state from the current selection, so repeated calls leave both unchanged.
            eventTriggeredCheckBox.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    getFrame().setEventTriggered(eventTriggeredCheckBox.isSelected());
                    getEventTriggeredIdentifierField().setEnabled(eventTriggeredCheckBox.isSelected());
                }
            });
            eventTriggeredCheckBox.setText("Event Triggered Identifier");
            eventTriggeredCheckBox.setName("eventTriggeredCheckBox");
        }
        return eventTriggeredCheckBox;
    }
}
