/*
 * Swing detail panel for an Ethernet frame, extending the generic frame panel with a frame-type
 * combo box, a TCP session checkbox and a TCP receive window size field in the length panel.
 * Widgets are created lazily by their getters. Each listener writes user edits straight into the
 * frame from getFrame, while updateContent pushes the frame's values back into the widgets. The
 * TCP-only controls start disabled and are enabled only when the combo box selects TCP.
 */
package de.evrirel.eedb.network.ui.ethernet.panels;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrame;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrame.EthernetFrameType;
import de.evrirel.eedb.network.ui.global.panels.AbstractFrameUIDetails;
import de.tellevo.swing.text.JIntegerValidatingField;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

public class EthernetFrameUIDetails extends AbstractFrameUIDetails
{
    /**
     * Upper bound for the window size field; with the lower bound of 0, any non-negative int is
     * accepted.
     */
    private static final Integer MAX_TCP_RECEIVE_WINDOW_SIZE = Integer.MAX_VALUE;

    private JLabel frameTypeLabel;
    private JComboBox<EthernetFrame.EthernetFrameType> frameTypeComboBox;
    private JCheckBox sessionConnect;
    private JIntegerValidatingField tcpReceiveWindowsizeField;
    private JLabel tcpReceiveWindowsizeLabel;

    public EthernetFrameUIDetails()
    {
        super();
        initialize();
        setName("EthernetFrameUIDetails");
    }

    @Override
    public EthernetFrame getFrame()
    {
        return (EthernetFrame) super.getFrame();
    }

    protected void updateContent()
    {
        super.updateContent();
        // Changing the selection fires the combo box's item listener, which writes the type back
        // to the frame and sets the enabled state of the TCP controls. If the same type is already
        // selected, no event fires and the enabled state stays as it is.
        getFrameTypeComboBox().setSelectedItem(getFrame().getFrameType());
        getTcpReceiveWindowsizeField().setValue(getFrame().getTcpReceiveWindowsize());
        // Runs last so the checkbox reflects the frame after the combo box listener may have run.
        checkSessionConnect();
    }

    @Override
    protected void checkPayload(Integer totalLength)
    {
        // An error is shown only when the frame defines a maximum payload and the total exceeds
        // it. With a maximum of 1500, a total of 1501 shows the error and 1500 does not.
        // totalLength must not be null.
        showError(getFrame().getMaxPayload() != null && totalLength.compareTo(getFrame().getMaxPayload()) > 0);
    }

    /**
     * Updates the content when the context configuration has changed.
     */
    protected void contextConfigChanged()
    {
        super.contextConfigChanged();
        // Widgets are refreshed first; the PDU content, the computed length and the session
        // checkbox follow from the new configuration.
        updateContent();
        updatePduContent();
        setCalculatedLength();
        checkSessionConnect();
    }

    @Override
    protected void initLengthPanel()
    {
        // Eighteen columns in groups: 1–6 frame type and total length, 7–12 layout and data
        // length, 13 error, 14–18 TCP session and window size. Row 2 is only a paragraph gap
        // between the two content rows.
        lengthPanel.setLayout(new FormLayout(new ColumnSpec[] 
        { 
            ColumnSpec.decode("right:default"),
            FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("20dlu"), FormFactory.RELATED_GAP_COLSPEC,
            FormFactory.DEFAULT_COLSPEC, ColumnSpec.decode("50dlu"),
            
            ColumnSpec.decode("right:default"),
            FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("20dlu"), FormFactory.RELATED_GAP_COLSPEC,
            FormFactory.DEFAULT_COLSPEC, ColumnSpec.decode("50dlu"),
            
            ColumnSpec.decode("50dlu"),
            
            FormFactory.DEFAULT_COLSPEC, FormFactory.RELATED_GAP_COLSPEC,
            ColumnSpec.decode("50dlu"), FormFactory.RELATED_GAP_COLSPEC,
            FormFactory.DEFAULT_COLSPEC,
            
        }, 
        new RowSpec[] 
        { 
            FormFactory.DEFAULT_ROWSPEC,
            FormFactory.PARAGRAPH_GAP_ROWSPEC,
            FormFactory.DEFAULT_ROWSPEC
        }));
        
        lengthPanel.add(getFrameTypeLabel(), new CellConstraints(1, 1));
        // CellConstraints take column, row, width and height, so the combo box spans columns 3 to
        // 5.
        lengthPanel.add(getFrameTypeComboBox(), new CellConstraints(3, 1, 3, 1));
    
        
        lengthPanel.add(getTotalLengthLabel(), new CellConstraints(1, 3));
        lengthPanel.add(getTotalLengthTextLabel(), new CellConstraints(3, 3));
        lengthPanel.add(getBytesLabel(), new CellConstraints(5, 3));
        
        lengthPanel.add(getFrameLayoutLabel(), new CellConstraints(7, 1));
        // Spans columns 9 to 12.
        lengthPanel.add(getFrameLayoutComboBox(), new CellConstraints(9, 1, 4, 1));
        
        lengthPanel.add(getSessionConnect(), new CellConstraints(14, 1, 4, 1));
        lengthPanel.add(getTcpReseiveWindowsizeLabel(), new CellConstraints(14, 3));
        lengthPanel.add(getTcpReceiveWindowsizeField(), new CellConstraints(16, 3));
        lengthPanel.add(getBytesLabel(), new CellConstraints(18,3));
        
        lengthPanel.add(getDataLengthLabel(), new CellConstraints(7, 3));
        lengthPanel.add(getDataLengthTextLabel(), new CellConstraints(9,3));
        lengthPanel.add(getBytesLabel(), new CellConstraints(11, 3));
        
        lengthPanel.add(getErrorLabel(), new CellConstraints(13, 3));
        
    }

    private JLabel getTcpReseiveWindowsizeLabel()
    {
        if (tcpReceiveWindowsizeLabel == null)
        {
            tcpReceiveWindowsizeLabel = new JLabel();
            tcpReceiveWindowsizeLabel.setName("tcpReceiveWindowsizeLabel");
            tcpReceiveWindowsizeLabel
                .setText(resGUI.getString("EthernetFrame.Label.TcpReceiveWindowsize"));
        }
        return tcpReceiveWindowsizeLabel;
    }


    private JIntegerValidatingField getTcpReceiveWindowsizeField()
    {
        if (tcpReceiveWindowsizeField == null)
        {
            // Accepts integers from 0 to MAX_TCP_RECEIVE_WINDOW_SIZE.
            tcpReceiveWindowsizeField = new JIntegerValidatingField(0,MAX_TCP_RECEIVE_WINDOW_SIZE);
            tcpReceiveWindowsizeField.setName("tcpReceiveWindowsizeField");

            // The frame is updated on every key release, not only when focus leaves the field.
            tcpReceiveWindowsizeField.addKeyListener(new KeyAdapter()
            {
                public void keyReleased(KeyEvent e)
                {
                    Integer value = tcpReceiveWindowsizeField.getValue();
                    getFrame().setTcpReceiveWindowsize(value);
                }
            });
        }
        return tcpReceiveWindowsizeField;
    }

    private JLabel getFrameTypeLabel()
    {
        if (frameTypeLabel == null)
        {
            frameTypeLabel = new JLabel();
            frameTypeLabel.setName("frameTypeLabel");
            frameTypeLabel.setText(resGUI.getString("EthernetFrame.Label.FrameType"));
        }
        return frameTypeLabel;
    }

    protected JComboBox<EthernetFrameType> getFrameTypeComboBox()
    {
        if (frameTypeComboBox == null)
        {
            frameTypeComboBox = new JComboBox<EthernetFrameType>(EthernetFrame.EthernetFrameType.values());
            frameTypeComboBox.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent pItemEvent)
                {
                    // A JComboBox fires one event for the deselected item and one for the selected
                    // item. Both read the current selection, so the frame receives the same new
                    // value twice.
                    EthernetFrameType newValue = (EthernetFrameType) frameTypeComboBox.getSelectedItem();
                    getFrame().setFrameType(newValue);
                    
                    // Session connect and window size apply only to TCP, so any other type
                    // disables both.
                    getSessionConnect().setEnabled(newValue == EthernetFrameType.TCP);
                    getTcpReceiveWindowsizeField().setEnabled(newValue == EthernetFrameType.TCP);
                }
            });
            frameTypeComboBox.setName("frameTypeComboBox");
        }
        return frameTypeComboBox;
    }
    
    protected JCheckBox getSessionConnect()
    {
        if (sessionConnect == null)
        {
            sessionConnect = new JCheckBox();
            sessionConnect.setName("sessionConnect");
            sessionConnect.setText("TCP Sessionaufbau");
            // Stays disabled until the combo box listener sees a TCP type.
            sessionConnect.setEnabled(false);
            sessionConnect.addItemListener(new ItemListener()
            {
                @Override
                public void itemStateChanged(ItemEvent e)
                {
                    // Writes the checkbox state straight into the frame. Programmatic setSelected
                    // calls that change the state trigger this too.
                    getFrame().setSessionConnect(getSessionConnect().isSelected());
                    
                }
            });
            
        }
        return sessionConnect;
    }
    
    private void checkSessionConnect()
    {
        if (getFrame() != null)
        {
            // Reads the field directly rather than through getSessionConnect, so the checkbox must
            // already have been created by initLengthPanel.
            sessionConnect.setSelected(getFrame().isSessionConnectActive());
        }
    }

}
