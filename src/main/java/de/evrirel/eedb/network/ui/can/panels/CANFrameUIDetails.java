/*
 * Shows and edits the CAN-specific parts of a frame inside the shared CAN/FlexRay frame detail
 * panel: the protocol identifier as a hex number field, and the identifier length as a
 * Standard/Extended radio-button pair. Data flows both ways. updateContent copies the frame's
 * protocol id and id length into the widgets, and listeners on those widgets write user changes
 * straight back into the frame returned by getFrame. Each widget is built lazily by its getter, so
 * initLengthPanel can place them in any order and each getter always returns the same instance.
 */
package de.evrirel.eedb.network.ui.can.panels;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.can.CANFrame;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.ui.global.panels.AbstractCANAndFlexRayFrameUIDetails;
import de.tellevo.swing.text.JIntegerHexField;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class CANFrameUIDetails extends AbstractCANAndFlexRayFrameUIDetails
{
    private JPanel identifierLengthPanel;

    private JRadioButton standardRadioButton;

    private JRadioButton extendedRadioButton;

    /**
     * Created together with the radio-button panel; it makes the two buttons mutually exclusive,
     * so at most one identifier length is selected at a time.
     */
    private ButtonGroup protocolIdLengthGroup;

    private JIntegerHexField identifierField;

    private JLabel identifierLabel;

    private JLabel identifierLengthLabel;

    public CANFrameUIDetails()
    {
        initialize();

        setName("FrameUIDetails");
    }

    @Override
    public CANFrame getFrame()
    {
        // Narrows the inherited frame to CANFrame, so the panel must be given a CANFrame. Any
        // other frame type fails here with a ClassCastException, and every listener below goes
        // through this cast.
        return (CANFrame) super.getFrame();
    }

    @Override
    protected void updateContent()
    {
        // The inherited fields are filled first, then the CAN-only widgets are synced from the
        // same frame.
        super.updateContent();

        getIdentifierField().setNumber(getFrame().getProtocolId());

        // Selecting a button through setSelected fires its ItemListener, which writes the same
        // length back into the frame, so this refresh leaves the frame's value as it was.
        switch (getFrame().getProtocolIdLength())
        {
            case STANDARD:
                getStandardRadioButton().setSelected(true);
                break;
            case EXTENDED:
                getExtendedRadioButton().setSelected(true);
                break;
            // Any other length value leaves whichever button was selected before untouched.
            default:
                break;
        }
    }

    @Override
    protected void initLengthPanel()
    {
        // The grid has 17 columns in three blocks. Columns 1-5 hold the length rows (label, 30dlu
        // value, unit), 7-11 the identifier rows (label, then a 130dlu cell spanning to column
        // 11), and 13-17 the header length (label, 30dlu combo box, unit). Even columns are gaps
        // except 6 and 12, which each take half of any spare width so the blocks stay spread
        // apart. Rows 1, 3 and 5 carry content; rows 2 and 4 are gaps.
        lengthPanel.setLayout(new FormLayout(new ColumnSpec[]
        { ColumnSpec.decode("right:default"), // NOI18N
            FormFactory.RELATED_GAP_COLSPEC,
                ColumnSpec.decode("30dlu"), // NOI18N
                FormFactory.RELATED_GAP_COLSPEC,
                FormFactory.DEFAULT_COLSPEC,
                ColumnSpec.decode("default:grow(0.5)"), // NOI18N
                ColumnSpec.decode("right:default"), // NOI18N
                FormFactory.RELATED_GAP_COLSPEC,
                ColumnSpec.decode("130dlu"), // NOI18N
                FormFactory.RELATED_GAP_COLSPEC,
                FormFactory.DEFAULT_COLSPEC,
                ColumnSpec.decode("default:grow(0.5)"), // NOI18N
                FormFactory.DEFAULT_COLSPEC,
                FormFactory.RELATED_GAP_COLSPEC,
                ColumnSpec.decode("30dlu"), // NOI18N
                FormFactory.RELATED_GAP_COLSPEC,
                FormFactory.DEFAULT_COLSPEC,
        }, new RowSpec[]
        { FormFactory.DEFAULT_ROWSPEC,
            FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
        }));

        lengthPanel.add(getLengthLabel(), new CellConstraints(1, 1));
        lengthPanel.add(getLengthTextField(), new CellConstraints(3, 1));
        lengthPanel.add(getBytesLabel(), new CellConstraints(5, 1));

        lengthPanel.add(getTotalLengthLabel(), new CellConstraints(1, 3));
        lengthPanel.add(getTotalLengthTextLabel(), new CellConstraints(3, 3));
        lengthPanel.add(getBytesLabel(), new CellConstraints(5, 3));

        lengthPanel.add(getDataLengthLabel(), new CellConstraints(1, 5));
        lengthPanel.add(getDataLengthTextLabel(), new CellConstraints(3, 5));
        lengthPanel.add(getBytesLabel(), new CellConstraints(5, 5));

        lengthPanel.add(getIdentifierLabel(), new CellConstraints(7, 1));
        lengthPanel.add(getIdentifierField(), new CellConstraints(9, 1, 3, 1));

        lengthPanel.add(getIdentifierLengthLabel(), new CellConstraints(7, 3));
        lengthPanel.add(getIdentifierLengthPanel(), new CellConstraints(9, 3, 3, 1));

        lengthPanel.add(getFrameHeaderLengthLabel(), new CellConstraints(13, 1));
        lengthPanel.add(getFrameHeaderLengthComboBox(), new CellConstraints(15, 1));
        lengthPanel.add(getBytesLabel(), new CellConstraints(17, 1));

        // Replaces the inherited caption of the total-length label for this CAN view.
        getTotalLengthLabel().setText("Berechnete Länge:"); // NOI18N
    }

    protected JLabel getIdentifierLengthLabel()
    {
        if (identifierLengthLabel == null)
        {
            identifierLengthLabel = new JLabel();
            identifierLengthLabel.setText("Identifier Länge:"); // NOI18N
            identifierLengthLabel.setName("label"); // NOI18N
        }

        return identifierLengthLabel;
    }

    protected JPanel getIdentifierLengthPanel()
    {
        if (identifierLengthPanel == null)
        {
            identifierLengthPanel = new JPanel();
            identifierLengthPanel.setLayout(new FormLayout(new ColumnSpec[]
            { FormFactory.DEFAULT_COLSPEC,
                FormFactory.RELATED_GAP_COLSPEC,
                    FormFactory.DEFAULT_COLSPEC
            }, new RowSpec[]
            { FormFactory.DEFAULT_ROWSPEC }));
            // The no-argument CellConstraints put the Standard button in column 1, row 1; column 2
            // is the gap before Extended in column 3.
            identifierLengthPanel.add(getStandardRadioButton(), new CellConstraints());
            identifierLengthPanel.add(getExtendedRadioButton(), new CellConstraints(3, 1));

            protocolIdLengthGroup = new ButtonGroup();
            protocolIdLengthGroup.add(getStandardRadioButton());
            protocolIdLengthGroup.add(getExtendedRadioButton());

            identifierLengthPanel.setName("identifierLengthPanel"); // NOI18N
        }

        return identifierLengthPanel;
    }

    protected JRadioButton getStandardRadioButton()
    {
        if (standardRadioButton == null)
        {
            standardRadioButton = new JRadioButton();
            standardRadioButton.setText("Standard"); // NOI18N
            standardRadioButton.addItemListener(new ItemListener()
            {
                // The event's state is not checked, so this also runs when Standard is deselected.
                // The final value still comes out right because ButtonGroup deselects the old
                // button before selecting the new one: switching to Extended first sets STANDARD
                // here and then EXTENDED in the other listener.
                public void itemStateChanged(ItemEvent e)
                {
                    getFrame().setProtocolIdLength(CANMessage.ProtocolIdLength.STANDARD);
                }
            });

            standardRadioButton.setName("standardRadioButton"); // NOI18N
        }

        return standardRadioButton;
    }

    protected JRadioButton getExtendedRadioButton()
    {
        if (extendedRadioButton == null)
        {
            extendedRadioButton = new JRadioButton();
            extendedRadioButton.setText("Extended"); // NOI18N
            extendedRadioButton.addItemListener(new ItemListener()
            {
                // Same pattern as the Standard listener: it runs on both selection and
                // deselection, and the newly selected button's listener runs last.
                public void itemStateChanged(ItemEvent e)
                {
                    getFrame().setProtocolIdLength(CANMessage.ProtocolIdLength.EXTENDED);
                }
            });

            extendedRadioButton.setName("extendedRadioButton"); // NOI18N
        }

        return extendedRadioButton;
    }

    private JIntegerHexField getIdentifierField()
    {
        if (identifierField == null)
        {
            identifierField = new JIntegerHexField(ColumnSpec.decode("80dlu"), null); // NOI18N
            identifierField.addPropertyChangeListener(new PropertyChangeListener()
            {
                public void propertyChange(PropertyChangeEvent e)
                {
                    // Only the number property is forwarded. The field also fires other property
                    // changes, such as the name change from setName just below, and those must not
                    // be written into the frame as an identifier.
                    if (e.getPropertyName().equals("number")) // NOI18N
                    {
                        getFrame().setProtocolId(getIdentifierField().getNumber());
                    }
                }
            });
            identifierField.setName("identifierField"); // NOI18N
        }

        return identifierField;
    }

    private JLabel getIdentifierLabel()
    {
        if (identifierLabel == null)
        {
            identifierLabel = new JLabel();
            identifierLabel.setText("Identifier"); // NOI18N
            identifierLabel.setName("identifierLabel"); // NOI18N
        }

        return identifierLabel;
    }
}
