/*
 * Shows one CANNMParameter in a Swing form and writes user edits straight back into it. The form
 * has a pair of radio buttons for the network-management type, plus text, hex, integer and
 * combo-box fields for the parameter's attributes. setModel casts the incoming object and hands it
 * to setParameter, which keeps it in nmBusParam, copies its values into the widgets, and then
 * enables or disables each group depending on whether the type is none, OSEK or NM High. Each
 * editable widget has its own listener (key release, property change or item change) that calls
 * the matching setter on nmBusParam, so the panel keeps no separate copy of the values. A
 * radio-button click asks the model for the defaults of that type and reruns setParameter to
 * refresh the whole form, while the widgets are built lazily by their getters and placed on a
 * JGoodies FormLayout grid by initialize and the constructor.
 */
package de.evrirel.eedb.network.ui.can.panels;

import com.jgoodies.forms.factories.DefaultComponentFactory;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.global.CANNMParameter;
import de.tellevo.swing.text.JIntegerHexField;
import de.tellevo.swing.text.JIntegerValidatingField;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Details panel for editing the CAN network management parameters.
 */
@SuppressWarnings("serial")
public class CANNMParameterUIDetails extends CaptionPanel
{
    /**
     * nmBusParam is CAN Network Management Parameter
     */
    private CANNMParameter               nmBusParam                              = null;
    /**
     * Selected in setParameter only when the model's type equals VAG_NM_High, so after each
     * refresh its state follows nmBusParam rather than the last click.
     */
    private JRadioButton                 nmTypeHighButton;
    /**
     * Counterpart of the NM High button, selected only when the model's type equals VAG_OSEK; when
     * the type matches neither constant, both buttons end up unselected.
     */
    private JRadioButton                 nmTypeOsekButton;
    /**
     * Row-1 container built in getNetworkManagementPanel that lines up the OSEK and NM High
     * buttons side by side.
     */
    private javax.swing.JPanel           networkManagementPanel;
    /**
     * Limited to 0..56 in its getter and enabled only while the model's type is NM High; keyboard
     * edits go to setDbcNmhControlBitVectorPosition.
     */
    private JIntegerValidatingField      nmhControlBitPosIntegerValidatingField;
    private javax.swing.JLabel           nmhControlBitPosLabel                   = null;
    /**
     * Set non-nullable in its getter, shares the 0..56 range of the control-bit field, and is
     * enabled only for NM High.
     */
    private JIntegerValidatingField      nmNodeIdTextPositionField;
    private javax.swing.JLabel           nmNodeIdPosition                        = null;
    /**
     * Has a lower bound of 0 but no upper bound, and is enabled only for NM High.
     */
    private JIntegerValidatingField      nmRepeatMessageStateTimeTextField;
    private javax.swing.JLabel           nmRepeatMessageStateTimeLabel           = null;
    /**
     * The only attribute in the general section; it sits alone in row 5 and stays editable for
     * every type except none.
     */
    private JTextField                   genNWMTalkNMTextField;
    private javax.swing.JLabel           genNWMTalkNMLabel                       = null;
    /**
     * Titled separator "Allgemein" heading the general section in row 3; like the other separators
     * it spans all seven layout columns.
     */
    private JComponent                   separatorAllgemein                      = null;
    /**
     * This and the next two timer fields are made read-only in their getters and get no listener,
     * so values flow only from the model into them; setParameter merely toggles their enabled
     * state for NM High.
     */
    private JIntegerValidatingField      nmhPrepareBusSleepTimerIntegerValidatingField;
    private JIntegerValidatingField      nmhWaitBusSleepTimerIntegerValidatingField;
    private JIntegerValidatingField      nmhTimeoutTimerIntegerValidatingField;
    /**
     * Integer field with no range limits set; enabled and editable only for NM High.
     */
    private JIntegerValidatingField      nmhNStartIntegerValidatingField;
    /**
     * Offers the fixed choices in CANNMParameter.NMHLONGTIMERS; editable and enabled only for NM
     * High.
     */
    private JComboBox                    nmhLongTimerComboBox;
    private JLabel                       nmhNStartLabel                          = null;
    private JLabel                       nmhLongTimerLabel                       = null;
    private JLabel                       nmhPrepareBusSleepTimerLabel            = null;
    private JLabel                       nmhWaitBusSleepTimerLabel               = null;
    private JLabel                       nmhTimeoutTimerLabel                    = null;
    private JIntegerValidatingField      nmhMessageCountIntegerValidatingField;
    /**
     * Hex-entry field for the NM High base address; the model is updated through a "number"
     * property change rather than a key listener.
     */
    private JIntegerHexField             nmhBaseAddressIntegerHexField;
    /**
     * OSEK message count; unlike its NM High counterpart, no range is set on it.
     */
    private JIntegerValidatingField      nmMessageCountIntegerValidatingField;
    /**
     * OSEK counterpart of the NM High base address field, enabled only when the type is OSEK.
     */
    private JIntegerHexField             nmBaseAddressIntegerHexField;
    /**
     * This and the next seven CAPL text fields each push their text into nmBusParam on key release
     * and are disabled only when the model reports no NM type.
     */
    private JTextField                   genNWMGotoMode_BusSleepTextField;
    private JTextField                   genNWMGotoMode_AwakeTextField;
    private JTextField                   genNWMApCanWakeUpTextField;
    private JTextField                   genNWMApCanSleepTextField;
    private JTextField                   genNWMApCanOnTextField;
    private JTextField                   genNWMApCanOffTextField;
    private JTextField                   genNWMApCanNormalTextField;
    private JTextField                   genNWMApBusSleepTextField;
    /**
     * Placed with default CellConstraints, which put it at column 1, row 1, to the left of the
     * radio-button panel.
     */
    private JLabel                       nmTypeLabel                             = null;
    private JLabel                       nmhMessageCountLabel                    = null;
    private JLabel                       nmhBaseAddressLabel                     = null;
    private JLabel                       nmMessageCountLabel                     = null;
    private JLabel                       nmBaseAddressLabel                      = null;
    /**
     * Titled "NM High" and placed in row 21, between the OSEK pair in row 19 and the NM High rows
     * from 23 on.
     */
    private JComponent                   separatorIL                             = null;
    /**
     * Titled "OSEK-NM"; unlike the other widgets it is added by the constructor, at row 17, after
     * initialize has set up the grid.
     */
    private JComponent                   separatorIL_1                           = null;
    private JLabel                       genNWMGotoMode_BusSleepLabel            = null;
    private JLabel                       genNWMGotoMode_AwakeLabel               = null;
    private JLabel                       genNWMApCanWakeUpLabel                  = null;
    private JLabel                       genNWMApCanSleepLabel                   = null;
    private JLabel                       genNWMApCanOnLabel                      = null;
    private JLabel                       genNWMApCanOffLabel                     = null;
    private JLabel                       genNWMApCanNormallLabel                 = null;
    private JLabel                       genNWMApBusSleepLabel                   = null;
    /**
     * Titled "CAPL" and placed in row 7, above the four rows of GenNWM fields.
     */
    private JComponent                   separator_2                             = null;
    
    /**
     * This is the default constructor
     */
    public CANNMParameterUIDetails()
    {
        // Runs CaptionPanel's construction before initialize sets the caption, classification,
        // border and layout on this panel.
        super();
        // Builds the form grid and adds every widget except the OSEK separator.
        initialize();
        setName("CANBusUIDBC");
        
        // Must follow initialize, because these CellConstraints (row 17, columns 1 to 7) only
        // place the separator once initialize has installed the FormLayout; row 17 is the first
        // widget row after the paragraph gap in row 16.
        add(getSeparatorIL_1(),
                new com.jgoodies.forms.layout.CellConstraints(1, 17, 7, 1));
        
    }

    /**
     * Entry point for whoever owns this panel; the cast throws ClassCastException for any other
     * type, while null passes the cast and is stored as the current model.
     */
    @Override
    public void setModel(final Object pObject)
    {
        setParameter((CANNMParameter) pObject);
    }
    
    /**
     * Single refresh path used by both setModel and getDefaults: it stores the model, copies its
     * values into the widgets, and then sets the enabled and editable states per NM type.
     */
    private void setParameter(final CANNMParameter pParam){
        // Stored before the null check, so a null model clears nmBusParam while the widgets keep
        // showing the previous values.
        nmBusParam = pParam;
        if(nmBusParam == null){
            // Nothing below runs for null and no widget is touched. The listeners call nmBusParam
            // directly, so a model has to be set before the user edits.
            return;
        }
        // setText fires no key event, so refreshing a text field does not trigger its key
        // listener; only keyboard edits write back to the model.
        getGenNWMTalkNMTextField().setText(nmBusParam.getDbcGenNWMTalkNM());
        
        // Timer values here flow one way only, since these three fields have no listener.
        getNmhTimeoutTimerIntegerValidatingField().setValue(nmBusParam.getDbcNmhTimeoutTimer());
        getNmhWaitBusSleepTimerIntegerValidatingField().setValue(nmBusParam.getDbcNmhWaitBusSleepTimer());
        getNmhPrepareBusSleepTimerIntegerValidatingField().setValue(nmBusParam.getDbcNmhPrepareBusSleepTimer());
        getNmhControlBitPosIntegerValidatingField().setValue(nmBusParam.getDbcNmhControlBitVectorPosition());
        getNmNodeIdPositionTextField().setValue(nmBusParam.getDbcNmhNetworkNodeIdPosition());
        // Runs before the combo's editable flag is updated further down, so whether a value
        // missing from NMHLONGTIMERS is accepted depends on the flag left by the previous refresh.
        // A change of selection also fires the combo's item listener, which writes the selected
        // item back into nmBusParam.
        getNmhLongTimerComboBox().setSelectedItem(nmBusParam.getDbcNmhLongTimer());
        getNmhNStartIntegerValidatingField().setValue(nmBusParam.getDbcNmhNStart());
        getNmhRepeatMessageStateTimeTextField().setValue(nmBusParam.getDbcNmRepeatMessageStateTime());
        
        // The eight CAPL strings are copied one to one from their getters.
        getGenNWMApBusSleepTextField().setText(nmBusParam.getDbcGenNWMApBusSleep());
        getGenNWMApCanNormalTextField().setText(nmBusParam.getDbcGenNWMApCanNormal());
        getGenNWMApCanOnTextField().setText(nmBusParam.getDbcGenNWMApCanOn());
        getGenNWMApCanOffTextField().setText(nmBusParam.getDbcGenNWMApCanOff());
        getGenNWMApCanSleepTextField().setText(nmBusParam.getDbcGenNWMApCanSleep());
        getGenNWMApCanWakeUpTextField().setText(nmBusParam.getDbcGenNWMApCanWakeUp());
        getGenNWMGotoMode_AwakeTextField().setText(nmBusParam.getDbcGenNWMGotoMode_Awake());
        getGenNWMGotoMode_BusSleepTextField().setText(nmBusParam.getDbcGenNWMGotoMode_BusSleep());
        
        // Both base addresses go through setNumber on the hex fields, while the message counts use
        // setValue like the other integer fields.
        getNmBaseAddressIntegerHexField().setNumber(nmBusParam.getDbcNmBaseAddress());
        getNmMessageCountIntegerValidatingField().setValue(nmBusParam.getDbcNmMessageCount());
        getNmhBaseAddressIntegerHexField().setNumber(nmBusParam.getDbcNmhBaseAddress());
        getNmhMessageCountIntegerValidatingField().setValue(nmBusParam.getDbcNmhMessageCount());
        // Each button compares the type with one enum constant; a model whose type is neither
        // VAG_OSEK nor VAG_NM_High leaves both buttons unselected.
        getNmTypeOsekButton().setSelected(nmBusParam.getDbcNMType() == CANNMParameter.NmType.VAG_OSEK);
        getNmTypeHighButton().setSelected(nmBusParam.getDbcNMType() == CANNMParameter.NmType.VAG_NM_High);
        
        // The TalkNM field and every CAPL field are editable and enabled for any type other than
        // none; setEditable and setEnabled are set together, so a disabled field is also
        // read-only.
        getGenNWMTalkNMTextField().setEditable(!nmBusParam.isNmTypeNone());
        getGenNWMTalkNMTextField().setEnabled(!nmBusParam.isNmTypeNone());
        getGenNWMApBusSleepTextField().setEditable(!nmBusParam.isNmTypeNone());
        getGenNWMApBusSleepTextField().setEnabled(!nmBusParam.isNmTypeNone());
        getGenNWMApCanNormalTextField().setEditable(!nmBusParam.isNmTypeNone());
        getGenNWMApCanNormalTextField().setEnabled(!nmBusParam.isNmTypeNone());
        getGenNWMApCanOnTextField().setEditable(!nmBusParam.isNmTypeNone());
        getGenNWMApCanOnTextField().setEnabled(!nmBusParam.isNmTypeNone());
        getGenNWMApCanOffTextField().setEditable(!nmBusParam.isNmTypeNone());
        getGenNWMApCanOffTextField().setEnabled(!nmBusParam.isNmTypeNone());
        getGenNWMApCanSleepTextField().setEditable(!nmBusParam.isNmTypeNone());
        getGenNWMApCanSleepTextField().setEnabled(!nmBusParam.isNmTypeNone());
        getGenNWMApCanWakeUpTextField().setEditable(!nmBusParam.isNmTypeNone());
        getGenNWMApCanWakeUpTextField().setEnabled(!nmBusParam.isNmTypeNone());
        getGenNWMGotoMode_BusSleepTextField().setEditable(!nmBusParam.isNmTypeNone());
        getGenNWMGotoMode_BusSleepTextField().setEnabled(!nmBusParam.isNmTypeNone());
        getGenNWMGotoMode_AwakeTextField().setEditable(!nmBusParam.isNmTypeNone());
        getGenNWMGotoMode_AwakeTextField().setEnabled(!nmBusParam.isNmTypeNone());
        
        // The long-timer combo and the NStart field open only for NM High; for other types they
        // are disabled but keep their displayed values.
        getNmhLongTimerComboBox().setEditable(nmBusParam.isNmTypeHigh());
        getNmhLongTimerComboBox().setEnabled(nmBusParam.isNmTypeHigh());
        getNmhNStartIntegerValidatingField().setEditable(nmBusParam.isNmTypeHigh());
        getNmhNStartIntegerValidatingField().setEnabled(nmBusParam.isNmTypeHigh());
        
        // The NM High message count and base address follow the same isNmTypeHigh rule.
        getNmhMessageCountIntegerValidatingField().setEditable(nmBusParam.isNmTypeHigh());
        getNmhMessageCountIntegerValidatingField().setEnabled(nmBusParam.isNmTypeHigh());
        getNmhBaseAddressIntegerHexField().setEditable(nmBusParam.isNmTypeHigh());
        getNmhBaseAddressIntegerHexField().setEnabled(nmBusParam.isNmTypeHigh());
        
        // The OSEK message count and base address are opened by isNmTypeOsek instead of
        // isNmTypeHigh.
        getNmMessageCountIntegerValidatingField().setEditable(nmBusParam.isNmTypeOsek());
        getNmMessageCountIntegerValidatingField().setEnabled(nmBusParam.isNmTypeOsek());
        getNmBaseAddressIntegerHexField().setEditable(nmBusParam.isNmTypeOsek());
        getNmBaseAddressIntegerHexField().setEnabled(nmBusParam.isNmTypeOsek());
        
        // Only setEnabled is called for these six fields. The three timers stay read-only from
        // their getters, while the other three remain editable, so the enabled state alone decides
        // whether they accept input.
        getNmhTimeoutTimerIntegerValidatingField().setEnabled(nmBusParam.isNmTypeHigh());
        getNmhWaitBusSleepTimerIntegerValidatingField().setEnabled(nmBusParam.isNmTypeHigh());
        getNmhPrepareBusSleepTimerIntegerValidatingField().setEnabled(nmBusParam.isNmTypeHigh());
        getNmhControlBitPosIntegerValidatingField().setEnabled(nmBusParam.isNmTypeHigh());
        getNmNodeIdPositionTextField().setEnabled(nmBusParam.isNmTypeHigh());
        getNmhRepeatMessageStateTimeTextField().setEnabled(nmBusParam.isNmTypeHigh());
        
    }
    
    /**
     * Called by the radio buttons. It asks the current model to apply the defaults for the clicked
     * type, then reruns setParameter so every widget and enable state is redrawn from the model;
     * it calls nmBusParam directly, so a model must have been set first.
     */
    private void getDefaults(CANNMParameter.NmType pNmType){
        // Called on the same object setModel received, so whoever passed that object in shares the
        // result.
        nmBusParam.setDefaults(pNmType);
        // Full refresh, so the enable states follow whatever type the model now reports.
        setParameter(nmBusParam);
    }
    
    /**
     * This method initializes this
     * 
     */
    private void initialize()
    {
        setCaption("Details");
        setPanelClassification(DETAILS);
        setBorder(com.jgoodies.forms.factories.Borders.DIALOG_BORDER);
        // Seven columns: label, gap, field, wider gap, label, gap, growing field. Widgets go in
        // the odd columns 1, 3, 5 and 7, so CellConstraints(5, 9) puts a label in the right-hand
        // pair of row 9 and (7, 9) its field, and only column 7 takes extra width.
        setLayout(new com.jgoodies.forms.layout.FormLayout(
        
        new com.jgoodies.forms.layout.ColumnSpec[] {
                com.jgoodies.forms.layout.ColumnSpec.decode("right:default"),
                com.jgoodies.forms.factories.FormFactory.RELATED_GAP_COLSPEC,
                com.jgoodies.forms.factories.FormFactory.DEFAULT_COLSPEC,
                com.jgoodies.forms.factories.FormFactory.UNRELATED_GAP_COLSPEC,
                com.jgoodies.forms.layout.ColumnSpec.decode("right:default"),
                com.jgoodies.forms.factories.FormFactory.RELATED_GAP_COLSPEC,
                com.jgoodies.forms.layout.ColumnSpec
                        .decode("default:grow(1.0)") },
        
        new com.jgoodies.forms.layout.RowSpec[] {
                com.jgoodies.forms.factories.FormFactory.DEFAULT_ROWSPEC,
                com.jgoodies.forms.factories.FormFactory.RELATED_GAP_ROWSPEC,
                com.jgoodies.forms.factories.FormFactory.DEFAULT_ROWSPEC,
                com.jgoodies.forms.factories.FormFactory.RELATED_GAP_ROWSPEC,
                com.jgoodies.forms.factories.FormFactory.DEFAULT_ROWSPEC,
                com.jgoodies.forms.factories.FormFactory.RELATED_GAP_ROWSPEC,
                com.jgoodies.forms.factories.FormFactory.DEFAULT_ROWSPEC,
                com.jgoodies.forms.factories.FormFactory.RELATED_GAP_ROWSPEC,
                com.jgoodies.forms.factories.FormFactory.DEFAULT_ROWSPEC,
                com.jgoodies.forms.factories.FormFactory.RELATED_GAP_ROWSPEC,
                com.jgoodies.forms.factories.FormFactory.DEFAULT_ROWSPEC,
                com.jgoodies.forms.factories.FormFactory.RELATED_GAP_ROWSPEC,
                com.jgoodies.forms.factories.FormFactory.DEFAULT_ROWSPEC,
                com.jgoodies.forms.factories.FormFactory.RELATED_GAP_ROWSPEC,
                com.jgoodies.forms.factories.FormFactory.DEFAULT_ROWSPEC,
                com.jgoodies.forms.factories.FormFactory.PARAGRAPH_GAP_ROWSPEC,
                com.jgoodies.forms.factories.FormFactory.DEFAULT_ROWSPEC,
                com.jgoodies.forms.factories.FormFactory.RELATED_GAP_ROWSPEC,
                com.jgoodies.forms.factories.FormFactory.DEFAULT_ROWSPEC,
                com.jgoodies.forms.factories.FormFactory.RELATED_GAP_ROWSPEC,
                com.jgoodies.forms.factories.FormFactory.DEFAULT_ROWSPEC,
                com.jgoodies.forms.factories.FormFactory.RELATED_GAP_ROWSPEC,
                com.jgoodies.forms.factories.FormFactory.DEFAULT_ROWSPEC,
                com.jgoodies.forms.factories.FormFactory.RELATED_GAP_ROWSPEC,
                com.jgoodies.forms.factories.FormFactory.DEFAULT_ROWSPEC,
                com.jgoodies.forms.factories.FormFactory.PARAGRAPH_GAP_ROWSPEC,
                com.jgoodies.forms.factories.FormFactory.DEFAULT_ROWSPEC,
                com.jgoodies.forms.factories.FormFactory.RELATED_GAP_ROWSPEC,
                com.jgoodies.forms.factories.FormFactory.DEFAULT_ROWSPEC,
                com.jgoodies.forms.factories.FormFactory.RELATED_GAP_ROWSPEC,
                com.jgoodies.forms.factories.FormFactory.DEFAULT_ROWSPEC,
                com.jgoodies.forms.factories.FormFactory.RELATED_GAP_ROWSPEC,
                com.jgoodies.forms.factories.FormFactory.DEFAULT_ROWSPEC 
        }));
        // There are 33 rows: odd rows hold widgets and even rows are gaps, with paragraph gaps at
        // rows 16 and 26. The radio panel sits in row 1 and spans columns 3 to 5.
        add(getNetworkManagementPanel(),
                new com.jgoodies.forms.layout.CellConstraints(3, 1, 3, 1));
        // Separators start at column 1 and span all seven columns, gaps included.
        add(getSeparatorAllgemein(),
                new com.jgoodies.forms.layout.CellConstraints(1, 3, 7, 1));
        // Row 5 holds the single general attribute; rows 9 to 15 hold the CAPL pairs, row 19 the
        // OSEK pair, and rows 23 to 33 the NM High fields.
        add(getGenNWMTalkNMLabel(),
                new com.jgoodies.forms.layout.CellConstraints(1, 5));
        add(getGenNWMTalkNMTextField(),
                new com.jgoodies.forms.layout.CellConstraints(3, 5));
        add(getSeparator_2(),
                new com.jgoodies.forms.layout.CellConstraints(1, 7, 7, 1));
        // Explicit RIGHT matches the "right:default" column spec. Labels added without an
        // alignment, such as GenNWMApCanOff below, get the same right alignment from their column.
        add(getGenNWMApBusSleepLabel(),
                new com.jgoodies.forms.layout.CellConstraints(1, 9,
                        com.jgoodies.forms.layout.CellConstraints.RIGHT,
                        com.jgoodies.forms.layout.CellConstraints.DEFAULT));
        add(getGenNWMApCanNormallLabel(),
                new com.jgoodies.forms.layout.CellConstraints(5, 9,
                        com.jgoodies.forms.layout.CellConstraints.RIGHT,
                        com.jgoodies.forms.layout.CellConstraints.DEFAULT));
        add(getGenNWMApCanOnLabel(),
                new com.jgoodies.forms.layout.CellConstraints(1, 11,
                        com.jgoodies.forms.layout.CellConstraints.RIGHT,
                        com.jgoodies.forms.layout.CellConstraints.DEFAULT));
        add(getGenNWMApCanOffLabel(),
                new com.jgoodies.forms.layout.CellConstraints(5, 11));
        add(getGenNWMApCanSleepLabel(),
                new com.jgoodies.forms.layout.CellConstraints(1, 13,
                        com.jgoodies.forms.layout.CellConstraints.RIGHT,
                        com.jgoodies.forms.layout.CellConstraints.DEFAULT));
        add(getGenNWMApCanWakeUpLabel(),
                new com.jgoodies.forms.layout.CellConstraints(5, 13,
                        com.jgoodies.forms.layout.CellConstraints.RIGHT,
                        com.jgoodies.forms.layout.CellConstraints.DEFAULT));
        // The Awake pair sits on the right of row 15 and BusSleep on the left.
        add(getGenNWMGotoMode_AwakeLabel1(),
                new com.jgoodies.forms.layout.CellConstraints(5, 15));
        add(getGenNWMGotoMode_BusSleepLabel(),
                new com.jgoodies.forms.layout.CellConstraints(1, 15));
        // Add order does not decide placement, because each widget's CellConstraints fixes its
        // cell; that is why the NM High separator can be added before the OSEK rows.
        add(getSeparatorIL(),
                new com.jgoodies.forms.layout.CellConstraints(1, 21, 7, 1));
        add(getNmBaseAddressLabel(),
                new com.jgoodies.forms.layout.CellConstraints(1, 19));
        add(getNmMessageCountLabel(),
                new com.jgoodies.forms.layout.CellConstraints(5, 19));
        add(getNmhBaseAddressLabel(),
                new com.jgoodies.forms.layout.CellConstraints(1, 23));
        add(getNmhMessageCountLabel(),
                new com.jgoodies.forms.layout.CellConstraints(5, 23));
        // new CellConstraints() means column 1, row 1 with a span of 1, which puts the type label
        // to the left of the radio panel.
        add(getNmTypeLabel(), new com.jgoodies.forms.layout.CellConstraints());
        add(getGenNWMApBusSleepTextField(),
                new com.jgoodies.forms.layout.CellConstraints(3, 9));
        add(getGenNWMApCanNormalTextField(),
                new com.jgoodies.forms.layout.CellConstraints(7, 9));
        add(getGenNWMApCanOnTextField(),
                new com.jgoodies.forms.layout.CellConstraints(3, 11));
        add(getGenNWMApCanOffTextField(),
                new com.jgoodies.forms.layout.CellConstraints(7, 11));
        add(getGenNWMApCanSleepTextField(),
                new com.jgoodies.forms.layout.CellConstraints(3, 13));
        add(getGenNWMApCanWakeUpTextField(),
                new com.jgoodies.forms.layout.CellConstraints(7, 13));
        add(getGenNWMGotoMode_AwakeTextField(),
                new com.jgoodies.forms.layout.CellConstraints(7, 15));
        add(getGenNWMGotoMode_BusSleepTextField(),
                new com.jgoodies.forms.layout.CellConstraints(3, 15));
        add(getNmBaseAddressIntegerHexField(),
                new com.jgoodies.forms.layout.CellConstraints(3, 19));
        add(getNmMessageCountIntegerValidatingField(),
                new com.jgoodies.forms.layout.CellConstraints(7, 19));
        add(getNmhBaseAddressIntegerHexField(),
                new com.jgoodies.forms.layout.CellConstraints(3, 23));
        add(getNmhMessageCountIntegerValidatingField(),
                new com.jgoodies.forms.layout.CellConstraints(7, 23));
        // The NM High block fills rows 25 to 33: wait and prepare sleep timers in row 25, long
        // timer and timeout timer in row 27, NStart and node id position in row 29, control bit
        // position in row 31, and repeat message state time in row 33.
        add(getNmhTimeoutTimerLabel(),
                new com.jgoodies.forms.layout.CellConstraints(5, 27));
        add(getNmhWaitBusSleepTimerLabel(),
                new com.jgoodies.forms.layout.CellConstraints(1, 25));
        add(getNmhPrepareBusSleepTimerLabel(),
                new com.jgoodies.forms.layout.CellConstraints(5, 25));
        add(getNmhLongTimerLabel(),
                new com.jgoodies.forms.layout.CellConstraints(1, 27));
        add(getNmhNStartLabel(),
                new com.jgoodies.forms.layout.CellConstraints(1, 29));
        add(getNmhLongTimerComboBox(),
                new com.jgoodies.forms.layout.CellConstraints(3, 27));
        add(getNmhNStartIntegerValidatingField(),
                new com.jgoodies.forms.layout.CellConstraints(3, 29));
        add(getNmhTimeoutTimerIntegerValidatingField(),
                new com.jgoodies.forms.layout.CellConstraints(7, 27));
        add(getNmhWaitBusSleepTimerIntegerValidatingField(),
                new com.jgoodies.forms.layout.CellConstraints(3, 25));
        add(getNmhPrepareBusSleepTimerIntegerValidatingField(),
                new com.jgoodies.forms.layout.CellConstraints(7, 25));
        add(getNmNodeIdPositionLabel(),
                new com.jgoodies.forms.layout.CellConstraints(5, 29));
        add(getNmNodeIdPositionTextField(),
                new com.jgoodies.forms.layout.CellConstraints(7, 29));
        add(getNmhControlBitPosLabel(),
                new com.jgoodies.forms.layout.CellConstraints(1, 31));
        add(getNmhControlBitPosIntegerValidatingField(),
                new com.jgoodies.forms.layout.CellConstraints(3, 31));
        add(getNmhRepeatMessageStateTimeLabel(),
                new com.jgoodies.forms.layout.CellConstraints(1, 33));
        add(getNmhRepeatMessageStateTimeTextField(),
                new com.jgoodies.forms.layout.CellConstraints(3, 33));
    }
    
    /**
     * This method initializes networkManagementPanel
     * 
     * @return javax.swing.JPanel
     */
    protected JPanel getNetworkManagementPanel()
    {
        // Lazy getter: it builds the panel once and returns the same instance on later calls, a
        // pattern every widget getter here follows.
        if (networkManagementPanel == null)
        {
            networkManagementPanel = new javax.swing.JPanel();
            networkManagementPanel.setName("networkManagementPanel");
            // Left-aligned FlowLayout with 10 pixels between the buttons and no vertical gap, so
            // the radio row adds no padding above or below itself inside row 1.
            final java.awt.FlowLayout flowLayout = new java.awt.FlowLayout();
            flowLayout.setVgap(0);
            flowLayout.setHgap(10);
            flowLayout.setAlignment(java.awt.FlowLayout.LEFT);
            networkManagementPanel.setLayout(flowLayout);
            // OSEK is added first, so it appears to the left of NM High.
            networkManagementPanel.add(getNmTypeOsekButton());
            networkManagementPanel.add(getNmTypeHighButton());
            
        }
        return networkManagementPanel;
    }
    
    /**
     * This method initializes nmTypeOsekButton
     * 
     * @return javax.swing.JRadioButton
     */
    protected JRadioButton getNmTypeOsekButton()
    {
        if (nmTypeOsekButton == null)
        {
            nmTypeOsekButton = new javax.swing.JRadioButton();
            // Fires on every click, including a click on the button that is already selected, so
            // each click reapplies the OSEK defaults to the model.
            nmTypeOsekButton.addActionListener(new java.awt.event.ActionListener()
            {
                @Override
                public void actionPerformed(final java.awt.event.ActionEvent e)
                {
                    // getDefaults refreshes the whole form, which also resets both buttons'
                    // selected state from the model's type.
                    getDefaults(CANNMParameter.NmType.VAG_OSEK);
                }
            });
            nmTypeOsekButton.setText("OSEK-NM");
            nmTypeOsekButton.setName("nmTypeOsekButton");
        }
        return nmTypeOsekButton;
    }
    
    /**
     * This method initializes nmTypeHighButton
     * 
     * @return javax.swing.JRadioButton
     */
    protected JRadioButton getNmTypeHighButton()
    {
        if (nmTypeHighButton == null)
        {
            nmTypeHighButton = new javax.swing.JRadioButton();
            // Same handling as the OSEK button but with VAG_NM_High, so each click reapplies the
            // NM High defaults.
            nmTypeHighButton.addActionListener(new java.awt.event.ActionListener()
            {
                @Override
                public void actionPerformed(final java.awt.event.ActionEvent e)
                {
                    getDefaults(CANNMParameter.NmType.VAG_NM_High);
                }
            });
            nmTypeHighButton.setText("NM High");
            nmTypeHighButton.setName("nmTypeHighButton");
        }
        return nmTypeHighButton;
    }
    
    /**
     * This method initializes separatorAllgemein
     * 
     * @return javax.swing.JComponent
     */
    protected JComponent getSeparatorAllgemein()
    {
        if (separatorAllgemein == null)
        {
            // DefaultComponentFactory returns the titled separator as a JComponent, which is why
            // the field has that type.
            separatorAllgemein = DefaultComponentFactory.getInstance()
                    .createSeparator("Allgemein");
            separatorAllgemein.setName("separatorAllgemein");
        }
        return separatorAllgemein;
    }
    
    /**
     * This method initializes genNWMTalkNMLabel
     * 
     * @return javax.swing.JLabel
     */
    protected JLabel getGenNWMTalkNMLabel()
    {
        if (genNWMTalkNMLabel == null)
        {
            genNWMTalkNMLabel = new javax.swing.JLabel();
            genNWMTalkNMLabel.setText("GenNWMTalkNM");
            genNWMTalkNMLabel.setName("genNWMTalkNMLabel");
        }
        return genNWMTalkNMLabel;
    }
    
    /**
     * This method initializes genNWMTalkNMTextField
     * 
     * @return javax.swing.JTextField
     */
    protected JTextField getGenNWMTalkNMTextField()
    {
        if (genNWMTalkNMTextField == null)
        {
            genNWMTalkNMTextField = new javax.swing.JTextField();
            // Key release is used rather than key press, so getText already includes the typed
            // character when the model is updated.
            genNWMTalkNMTextField.addKeyListener(new java.awt.event.KeyAdapter()
            {
                @Override
                public void keyReleased(final java.awt.event.KeyEvent pKeyEvent)
                {
                    // Runs for every released key, arrows and modifiers included, so the setter
                    // may receive the same text repeatedly; nmBusParam must be non-null here.
                    nmBusParam
                            .setDbcGenNWMTalkNM(genNWMTalkNMTextField.getText());
                }
            });
            genNWMTalkNMTextField.setName("genNWMTalkNMTextField");
        }
        return genNWMTalkNMTextField;
    }
    
    /**
     * This method initializes separator_2
     * 
     * @return javax.swing.JComponent
     */
    protected JComponent getSeparator_2()
    {
        if (separator_2 == null)
        {
            // Titled "CAPL", heading the GenNWM rows 9 to 15.
            separator_2 = DefaultComponentFactory.getInstance().createSeparator("CAPL");
            separator_2.setName("separator_2");
        }
        return separator_2;
    }
    
    /**
     * This method initializes genNWMApBusSleepLabel
     * 
     * @return javax.swing.JLabel
     */
    protected JLabel getGenNWMApBusSleepLabel()
    {
        // Shown at column 1, row 9, with its text field at column 3.
        if (genNWMApBusSleepLabel == null)
        {
            genNWMApBusSleepLabel = new javax.swing.JLabel();
            genNWMApBusSleepLabel.setText("GenNWMApBusSleep");
            genNWMApBusSleepLabel.setName("genNWMApBusSleepLabel");
        }
        return genNWMApBusSleepLabel;
    }
    
    /**
     * This method initializes genNWMApCanNormallLabel
     * 
     * @return javax.swing.JLabel
     */
    protected JLabel getGenNWMApCanNormallLabel()
    {
        // Placed at column 5, row 9, beside the GenNWMApCanNormal field in column 7.
        if (genNWMApCanNormallLabel == null)
        {
            genNWMApCanNormallLabel = new javax.swing.JLabel();
            genNWMApCanNormallLabel.setText("GenNWMApCanNormal");
            genNWMApCanNormallLabel.setName("genNWMApCanNormallLabel");
        }
        return genNWMApCanNormallLabel;
    }
    
    /**
     * This method initializes genNWMApCanOnLabel
     * 
     * @return javax.swing.JLabel
     */
    protected JLabel getGenNWMApCanOnLabel()
    {
        // Shown at column 1, row 11, beside its field at column 3.
        if (genNWMApCanOnLabel == null)
        {
            genNWMApCanOnLabel = new javax.swing.JLabel();
            genNWMApCanOnLabel.setText("GenNWMApCanOn");
            genNWMApCanOnLabel.setName("genNWMApCanOnLabel");
        }
        return genNWMApCanOnLabel;
    }
    
    /**
     * This method initializes genNWMApCanOffLabel
     * 
     * @return javax.swing.JLabel
     */
    protected JLabel getGenNWMApCanOffLabel()
    {
        // Placed at column 5, row 11 without an explicit alignment, so it takes the column's right
        // alignment.
        if (genNWMApCanOffLabel == null)
        {
            genNWMApCanOffLabel = new javax.swing.JLabel();
            genNWMApCanOffLabel.setText("GenNWMApCanOff");
            genNWMApCanOffLabel.setName("genNWMApCanOffLabel");
        }
        return genNWMApCanOffLabel;
    }
    
    /**
     * This method initializes genNWMApCanSleepLabel
     * 
     * @return javax.swing.JLabel
     */
    protected JLabel getGenNWMApCanSleepLabel()
    {
        // Shown at column 1, row 13.
        if (genNWMApCanSleepLabel == null)
        {
            genNWMApCanSleepLabel = new javax.swing.JLabel();
            genNWMApCanSleepLabel.setText("GenNWMApCanSleep");
            genNWMApCanSleepLabel.setName("genNWMApCanSleepLabel");
        }
        return genNWMApCanSleepLabel;
    }
    
    /**
     * This method initializes genNWMApCanWakeUpLabel
     * 
     * @return javax.swing.JLabel
     */
    protected JLabel getGenNWMApCanWakeUpLabel()
    {
        // Shown at column 5, row 13.
        if (genNWMApCanWakeUpLabel == null)
        {
            genNWMApCanWakeUpLabel = new javax.swing.JLabel();
            genNWMApCanWakeUpLabel.setText("GenNWMApCanWakeUp");
            genNWMApCanWakeUpLabel.setName("genNWMApCanWakeUpLabel");
        }
        return genNWMApCanWakeUpLabel;
    }
    
    /**
     * This method initializes genNWMGotoMode_AwakeLabel
     * 
     * @return javax.swing.JLabel
     */
    protected JLabel getGenNWMGotoMode_AwakeLabel1()
    {
        // Builds and returns genNWMGotoMode_AwakeLabel, placed at column 5, row 15.
        if (genNWMGotoMode_AwakeLabel == null)
        {
            genNWMGotoMode_AwakeLabel = new javax.swing.JLabel();
            genNWMGotoMode_AwakeLabel.setText("GenNWMGotoMode_Awake");
            genNWMGotoMode_AwakeLabel.setName("genNWMGotoMode_AwakeLabel");
        }
        return genNWMGotoMode_AwakeLabel;
    }
    
    /**
     * This method initializes genNWMGotoMode_BusSleepLabel
     * 
     * @return javax.swing.JLabel
     */
    protected JLabel getGenNWMGotoMode_BusSleepLabel()
    {
        // Shown at column 1, row 15, to the left of the BusSleep field.
        if (genNWMGotoMode_BusSleepLabel == null)
        {
            genNWMGotoMode_BusSleepLabel = new javax.swing.JLabel();
            genNWMGotoMode_BusSleepLabel.setText("GenNWMGotoMode_BusSleep");
            genNWMGotoMode_BusSleepLabel.setName("genNWMGotoMode_BusSleepLabel");
        }
        return genNWMGotoMode_BusSleepLabel;
    }
    
    /**
     * This method initializes separatorIL
     * 
     * @return javax.swing.JComponent
     */
    protected JComponent getSeparatorIL()
    {
        if (separatorIL == null)
        {
            // Titled "NM High", in row 21, separating the OSEK pair in row 19 from the NM High
            // fields starting at row 23.
            separatorIL = DefaultComponentFactory.getInstance().createSeparator("NM High");
            separatorIL.setName("separatorIL");
        }
        return separatorIL;
    }
    
    /**
     * This method initializes nmBaseAddressLabel
     * 
     * @return javax.swing.JLabel
     */
    protected JLabel getNmBaseAddressLabel()
    {
        if (nmBaseAddressLabel == null)
        {
            // Shown at column 1, row 19, just under the OSEK-NM separator.
            nmBaseAddressLabel = new javax.swing.JLabel();
            nmBaseAddressLabel.setText("NmBaseAddress");
            nmBaseAddressLabel.setName("nmBaseAddressLabel");
        }
        return nmBaseAddressLabel;
    }
    
    /**
     * This method initializes nmMessageCountLabel
     * 
     * @return javax.swing.JLabel
     */
    protected JLabel getNmMessageCountLabel()
    {
        if (nmMessageCountLabel == null)
        {
            // Shown at column 5, row 19.
            nmMessageCountLabel = new javax.swing.JLabel();
            nmMessageCountLabel.setText("NmMessageCount");
            nmMessageCountLabel.setName("nmMessageCountLabel");
        }
        return nmMessageCountLabel;
    }
    
    /**
     * This method initializes nmhBaseAddressLabel
     * 
     * @return javax.swing.JLabel
     */
    protected JLabel getNmhBaseAddressLabel()
    {
        if (nmhBaseAddressLabel == null)
        {
            // Shown at column 1, row 23, just under the NM High separator.
            nmhBaseAddressLabel = new javax.swing.JLabel();
            nmhBaseAddressLabel.setText("NmhBaseAddress");
            nmhBaseAddressLabel.setName("nmhBaseAddressLabel");
        }
        return nmhBaseAddressLabel;
    }
    
    /**
     * This method initializes nmhMessageCountLabel
     * 
     * @return javax.swing.JLabel
     */
    protected JLabel getNmhMessageCountLabel()
    {
        if (nmhMessageCountLabel == null)
        {
            // Shown at column 5, row 23.
            nmhMessageCountLabel = new javax.swing.JLabel();
            nmhMessageCountLabel.setText("NmhMessageCount");
            nmhMessageCountLabel.setName("nmhMessageCountLabel");
        }
        return nmhMessageCountLabel;
    }
    
    /**
     * This method initializes nmTypeLabel
     * 
     * @return javax.swing.JLabel
     */
    protected JLabel getNmTypeLabel()
    {
        if (nmTypeLabel == null)
        {
            // Added with default constraints, so it lands at column 1, row 1.
            nmTypeLabel = new javax.swing.JLabel();
            nmTypeLabel.setText("NmType");
            nmTypeLabel.setName("nmTypeLabel");
        }
        return nmTypeLabel;
    }
    
    /**
     * This method initializes genNWMApBusSleepTextField
     * 
     * @return javax.swing.JTextField
     */
    protected JTextField getGenNWMApBusSleepTextField()
    {
        if (genNWMApBusSleepTextField == null)
        {
            genNWMApBusSleepTextField = new javax.swing.JTextField();
            // Same key-release write-back as the TalkNM field, targeting setDbcGenNWMApBusSleep;
            // shown at column 3, row 9.
            genNWMApBusSleepTextField.addKeyListener(new java.awt.event.KeyAdapter()
            {
                @Override
                public void keyReleased(final java.awt.event.KeyEvent pKeyEvent)
                {
                    nmBusParam.setDbcGenNWMApBusSleep(genNWMApBusSleepTextField
                            .getText());
                }
            });
            genNWMApBusSleepTextField.setName("genNWMApBusSleepTextField");
        }
        return genNWMApBusSleepTextField;
    }
    
    /**
     * This method initializes genNWMApCanNormalTextField
     * 
     * @return javax.swing.JTextField
     */
    protected JTextField getGenNWMApCanNormalTextField()
    {
        if (genNWMApCanNormalTextField == null)
        {
            genNWMApCanNormalTextField = new javax.swing.JTextField();
            // Writes to setDbcGenNWMApCanNormal on key release; shown at column 7, row 9.
            genNWMApCanNormalTextField.addKeyListener(new java.awt.event.KeyAdapter()
            {
                @Override
                public void keyReleased(final java.awt.event.KeyEvent pKeyEvent)
                {
                    nmBusParam.setDbcGenNWMApCanNormal(genNWMApCanNormalTextField
                            .getText());
                }
            });
            genNWMApCanNormalTextField.setName("genNWMApCanNormalTextField");
        }
        return genNWMApCanNormalTextField;
    }
    
    /**
     * This method initializes genNWMApCanOffTextField
     * 
     * @return javax.swing.JTextField
     */
    protected JTextField getGenNWMApCanOffTextField()
    {
        if (genNWMApCanOffTextField == null)
        {
            genNWMApCanOffTextField = new javax.swing.JTextField();
            // Writes to setDbcGenNWMApCanOff on key release; shown at column 7, row 11.
            genNWMApCanOffTextField.addKeyListener(new java.awt.event.KeyAdapter()
            {
                @Override
                public void keyReleased(final java.awt.event.KeyEvent pKeyEvent)
                {
                    nmBusParam.setDbcGenNWMApCanOff(genNWMApCanOffTextField
                            .getText());
                }
            });
            genNWMApCanOffTextField.setName("genNWMApCanOffTextField");
        }
        return genNWMApCanOffTextField;
    }
    
    /**
     * This method initializes genNWMApCanOnTextField
     * 
     * @return javax.swing.JTextField
     */
    protected JTextField getGenNWMApCanOnTextField()
    {
        if (genNWMApCanOnTextField == null)
        {
            genNWMApCanOnTextField = new javax.swing.JTextField();
            // Writes to setDbcGenNWMApCanOn on key release; shown at column 3, row 11.
            genNWMApCanOnTextField.addKeyListener(new java.awt.event.KeyAdapter()
            {
                @Override
                public void keyReleased(final java.awt.event.KeyEvent pKeyEvent)
                {
                    nmBusParam.setDbcGenNWMApCanOn(genNWMApCanOnTextField
                            .getText());
                }
            });
            genNWMApCanOnTextField.setName("genNWMApCanOnTextField");
        }
        return genNWMApCanOnTextField;
    }
    
    /**
     * This method initializes genNWMApCanSleepTextField
     * 
     * @return javax.swing.JTextField
     */
    protected JTextField getGenNWMApCanSleepTextField()
    {
        if (genNWMApCanSleepTextField == null)
        {
            genNWMApCanSleepTextField = new javax.swing.JTextField();
            // Writes to setDbcGenNWMApCanSleep on key release; shown at column 3, row 13.
            genNWMApCanSleepTextField.addKeyListener(new java.awt.event.KeyAdapter()
            {
                @Override
                public void keyReleased(final java.awt.event.KeyEvent e)
                {
                    nmBusParam
                            .setDbcGenNWMApCanSleep(genNWMApCanSleepTextField
                                    .getText());
                }
            });
            genNWMApCanSleepTextField.setName("genNWMApCanSleepTextField");
        }
        return genNWMApCanSleepTextField;
    }
    
    /**
     * This method initializes genNWMApCanWakeUpTextField
     * 
     * @return javax.swing.JTextField
     */
    protected JTextField getGenNWMApCanWakeUpTextField()
    {
        if (genNWMApCanWakeUpTextField == null)
        {
            genNWMApCanWakeUpTextField = new javax.swing.JTextField();
            // Writes to setDbcGenNWMApCanWakeUp on key release; shown at column 7, row 13.
            genNWMApCanWakeUpTextField.addKeyListener(new java.awt.event.KeyAdapter()
            {
                @Override
                public void keyReleased(final java.awt.event.KeyEvent pKeyEvent)
                {
                    nmBusParam
                            .setDbcGenNWMApCanWakeUp(genNWMApCanWakeUpTextField
                                    .getText());
                }
            });
            genNWMApCanWakeUpTextField.setName("genNWMApCanWakeUpTextField");
        }
        return genNWMApCanWakeUpTextField;
    }
    
    /**
     * This method initializes genNWMGotoMode_AwakeTextField
     * 
     * @return javax.swing.JTextField
     */
    protected JTextField getGenNWMGotoMode_AwakeTextField()
    {
        if (genNWMGotoMode_AwakeTextField == null)
        {
            genNWMGotoMode_AwakeTextField = new javax.swing.JTextField();
            // Writes to setDbcGenNWMGotoMode_Awake on key release; shown at column 7, row 15.
            genNWMGotoMode_AwakeTextField.addKeyListener(new java.awt.event.KeyAdapter()
            {
                @Override
                public void keyReleased(final java.awt.event.KeyEvent pKeyEvent)
                {
                    nmBusParam
                            .setDbcGenNWMGotoMode_Awake(genNWMGotoMode_AwakeTextField
                                    .getText());
                }
            });
            genNWMGotoMode_AwakeTextField.setName("genNWMGotoMode_AwakeTextField");
        }
        return genNWMGotoMode_AwakeTextField;
    }
    
    /**
     * This method initializes genNWMGotoMode_BusSleepTextField
     * 
     * @return javax.swing.JTextField
     */
    protected JTextField getGenNWMGotoMode_BusSleepTextField()
    {
        if (genNWMGotoMode_BusSleepTextField == null)
        {
            genNWMGotoMode_BusSleepTextField = new javax.swing.JTextField();
            // Writes to setDbcGenNWMGotoMode_BusSleep on key release; shown at column 3, row 15.
            genNWMGotoMode_BusSleepTextField.addKeyListener(new java.awt.event.KeyAdapter()
            {
                @Override
                public void keyReleased(final java.awt.event.KeyEvent pKeyEvent)
                {
                    nmBusParam
                            .setDbcGenNWMGotoMode_BusSleep(genNWMGotoMode_BusSleepTextField
                                    .getText());
                }
            });
            genNWMGotoMode_BusSleepTextField.setName("genNWMGotoMode_BusSleepTextField");
        }
        return genNWMGotoMode_BusSleepTextField;
    }
    
    /**
     * This method initializes nmBaseAddressIntegerHexField
     * 
     * @return de.tellevo.swing.text.JIntegerHexField
     */
    protected JIntegerHexField getNmBaseAddressIntegerHexField()
    {
        if (nmBaseAddressIntegerHexField == null)
        {
            nmBaseAddressIntegerHexField = new de.tellevo.swing.text.JIntegerHexField();
            // Uses a property-change listener rather than a key listener. Filtering on "number"
            // skips the other bound properties a JComponent reports, such as font or ancestor
            // changes, so only a new numeric value reaches the model.
            nmBaseAddressIntegerHexField.addPropertyChangeListener(new java.beans.PropertyChangeListener()
            {
                @Override
                public void propertyChange(
                        final java.beans.PropertyChangeEvent pPropertyChangeEvent)
                {
                    if (pPropertyChangeEvent.getPropertyName().equals("number"))
                    {
                        // Reads the number back through the getter, which returns this same field,
                        // rather than taking it from the event.
                        nmBusParam
                                .setDbcNmBaseAddress(getNmBaseAddressIntegerHexField()
                                        .getNumber());
                    }
                }
            });
            nmBaseAddressIntegerHexField.setName("nmBaseAddressIntegerHexField");
        }
        return nmBaseAddressIntegerHexField;
    }
    
    /**
     * This method initializes nmMessageCountIntegerValidatingField
     * 
     * @return de.tellevo.swing.text.JIntegerValidatingField
     */
    protected JIntegerValidatingField getNmMessageCountIntegerValidatingField()
    {
        if (nmMessageCountIntegerValidatingField == null)
        {
            nmMessageCountIntegerValidatingField = new de.tellevo.swing.text.JIntegerValidatingField();
            // Written back on key release. No min or max is set here, unlike the NM High count,
            // which is limited to 0..1024.
            nmMessageCountIntegerValidatingField.addKeyListener(new java.awt.event.KeyAdapter()
            {
                @Override
                public void keyReleased(final java.awt.event.KeyEvent e)
                {
                    nmBusParam
                            .setDbcNmMessageCount(getNmMessageCountIntegerValidatingField()
                                    .getValue());
                }
            });
            nmMessageCountIntegerValidatingField.setName("nmMessageCountIntegerValidatingField");
        }
        return nmMessageCountIntegerValidatingField;
    }
    
    /**
     * This method initializes nmhControlBitPosIntegerValidatingField
     * 
     * @return de.tellevo.swing.text.JIntegerValidatingField
     */
    protected JIntegerValidatingField getNmhControlBitPosIntegerValidatingField()
    {
        if (nmhControlBitPosIntegerValidatingField == null)
        {
            nmhControlBitPosIntegerValidatingField = new de.tellevo.swing.text.JIntegerValidatingField();
            // The same 0..56 range is applied to the node id position field.
            nmhControlBitPosIntegerValidatingField.setMinValue(0);
            nmhControlBitPosIntegerValidatingField.setMaxValue(56);
            nmhControlBitPosIntegerValidatingField.addKeyListener(new java.awt.event.KeyAdapter()
            {
                @Override
                public void keyReleased(final java.awt.event.KeyEvent e)
                {
                    // getValue is read on every key release, so the model receives whatever value
                    // the field reports after each keystroke.
                    nmBusParam
                            .setDbcNmhControlBitVectorPosition(getNmhControlBitPosIntegerValidatingField()
                                    .getValue());
                }
            });
            // The component name differs from the field name, so anything looking this field up by
            // name must use "nmNmControlBitPosIntegerValidatingField".
            nmhControlBitPosIntegerValidatingField.setName("nmNmControlBitPosIntegerValidatingField");
        }
        return nmhControlBitPosIntegerValidatingField;
    }
    
    /**
     * This method initializes nmhBaseAddressIntegerHexField
     * 
     * @return de.tellevo.swing.text.JIntegerHexField
     */
    protected JIntegerHexField getNmhBaseAddressIntegerHexField()
    {
        if (nmhBaseAddressIntegerHexField == null)
        {
            nmhBaseAddressIntegerHexField = new de.tellevo.swing.text.JIntegerHexField();
            // Same "number" filtering as the OSEK base address field, but writing to
            // setDbcNmhBaseAddress.
            nmhBaseAddressIntegerHexField.addPropertyChangeListener(new java.beans.PropertyChangeListener()
            {
                @Override
                public void propertyChange(
                        final java.beans.PropertyChangeEvent pPropertyChangeEvent)
                {
                    if (pPropertyChangeEvent.getPropertyName().equals("number"))
                    {
                        nmBusParam
                                .setDbcNmhBaseAddress(getNmhBaseAddressIntegerHexField()
                                        .getNumber());
                    }
                }
            });
            nmhBaseAddressIntegerHexField.setName("nmhBaseAddressIntegerHexField");
        }
        return nmhBaseAddressIntegerHexField;
    }
    
    /**
     * This method initializes nmhMessageCountIntegerValidatingField
     * 
     * @return de.tellevo.swing.text.JIntegerValidatingField
     */
    protected JIntegerValidatingField getNmhMessageCountIntegerValidatingField()
    {
        if (nmhMessageCountIntegerValidatingField == null)
        {
            nmhMessageCountIntegerValidatingField = new de.tellevo.swing.text.JIntegerValidatingField();
            // The NM High message count is bounded to 0..1024, the widest range in this panel.
            nmhMessageCountIntegerValidatingField.setMinValue(0);
            nmhMessageCountIntegerValidatingField.setMaxValue(1024);
            nmhMessageCountIntegerValidatingField.addKeyListener(new java.awt.event.KeyAdapter()
            {
                @Override
                public void keyReleased(final java.awt.event.KeyEvent e)
                {
                    // Written back on each key release, like the other integer fields.
                    nmBusParam
                            .setDbcNmhMessageCount(getNmhMessageCountIntegerValidatingField()
                                    .getValue());
                }
            });
            nmhMessageCountIntegerValidatingField.setName("nmhMessageCountIntegerValidatingField");
        }
        return nmhMessageCountIntegerValidatingField;
    }
    
    /**
     * This method initializes nmhTimeoutTimerLabel
     * 
     * @return javax.swing.JLabel
     */
    protected JLabel getNmhTimeoutTimerLabel()
    {
        if (nmhTimeoutTimerLabel == null)
        {
            // Shown at column 5, row 27, to the right of the long-timer combo.
            nmhTimeoutTimerLabel = new javax.swing.JLabel();
            nmhTimeoutTimerLabel.setText("NmhTimeoutTimer");
            nmhTimeoutTimerLabel.setName("nmhTimeoutTimerLabel");
        }
        return nmhTimeoutTimerLabel;
    }
    
    /**
     * This method initializes nmhWaitBusSleepTimerLabel
     * 
     * @return javax.swing.JLabel
     */
    protected JLabel getNmhWaitBusSleepTimerLabel()
    {
        if (nmhWaitBusSleepTimerLabel == null)
        {
            // Shown at column 1, row 25.
            nmhWaitBusSleepTimerLabel = new javax.swing.JLabel();
            nmhWaitBusSleepTimerLabel.setText("NmhWaitBusSleepTimer");
            nmhWaitBusSleepTimerLabel.setName("nmhWaitBusSleepTimerLabel");
        }
        return nmhWaitBusSleepTimerLabel;
    }
    
    /**
     * This method initializes nmhPrepareBusSleepTimerLabel
     * 
     * @return javax.swing.JLabel
     */
    protected JLabel getNmhPrepareBusSleepTimerLabel()
    {
        if (nmhPrepareBusSleepTimerLabel == null)
        {
            // Shown at column 5, row 25.
            nmhPrepareBusSleepTimerLabel = new javax.swing.JLabel();
            nmhPrepareBusSleepTimerLabel.setText("NmhPrepareBusSleepTimer");
            nmhPrepareBusSleepTimerLabel.setName("nmhPrepareBusSleepTimerLabel");
        }
        return nmhPrepareBusSleepTimerLabel;
    }
    
    /**
     * this method initializes Nmh Long Timer Label
     * 
     * @return javax.swing.JLabel
     */
    protected JLabel getNmhLongTimerLabel()
    {
        if (nmhLongTimerLabel == null)
        {
            // Shown at column 1, row 27, beside the combo.
            nmhLongTimerLabel = new javax.swing.JLabel();
            nmhLongTimerLabel.setText("NmhLongTimer");
            nmhLongTimerLabel.setName("nmhLongTimerLabel");
        }
        
        return nmhLongTimerLabel;
    }
    
    /**
     * this method initializes Nmh NStart Label
     * 
     * @return javax.swing.JLabel
     */
    protected JLabel getNmhNStartLabel()
    {
        if (nmhNStartLabel == null)
        {
            // Shown at column 1, row 29.
            nmhNStartLabel = new javax.swing.JLabel();
            nmhNStartLabel.setText("NmhNStart");
            nmhNStartLabel.setName("nmhNStartLabel");
        }
        
        return nmhNStartLabel;
    }
    
    /**
     * this method initializes Nm Control Bit Position Label
     * 
     * @return javax.swing.JLabel
     */
    protected JLabel getNmhControlBitPosLabel()
    {
        if (nmhControlBitPosLabel == null)
        {
            // Shown at column 1, row 31.
            nmhControlBitPosLabel = new javax.swing.JLabel();
            nmhControlBitPosLabel.setText("NmhControlBitVectorPosition");
            nmhControlBitPosLabel.setName("nmhControlBitPosLabel");
        }
        
        return nmhControlBitPosLabel;
    }
    
    /**
     * this method initialized Nm RepeatMessageStateTime Label
     * 
     * @return javax.swing.JLabel
     */
    protected JLabel getNmhRepeatMessageStateTimeLabel()
    {
        if (nmRepeatMessageStateTimeLabel == null)
        {
            // Shown at column 1, row 33, the last row of the grid.
            nmRepeatMessageStateTimeLabel = new javax.swing.JLabel();
            nmRepeatMessageStateTimeLabel.setText("NmhRepeatMessageStateTime");
            nmRepeatMessageStateTimeLabel.setName("nmRepeatMessageStateTimeLabel");
        }
        
        return nmRepeatMessageStateTimeLabel;
    }
    
    /**
     * This method initializes nmhLongTimerComboBox
     * 
     * @return javax.swing.JComboBox
     */
    protected JComboBox getNmhLongTimerComboBox()
    {
        if (nmhLongTimerComboBox == null)
        {
            nmhLongTimerComboBox = new javax.swing.JComboBox();
            // DefaultComboBoxModel preselects the first entry of NMHLONGTIMERS when the array is
            // not empty, until setParameter selects the model's value.
            ComboBoxModel lComboBoxModel = new DefaultComboBoxModel(
                    CANNMParameter.NMHLONGTIMERS);
            nmhLongTimerComboBox.setModel(lComboBoxModel);
            // Swing fires this listener for both the deselected and the selected item on each
            // change, so the setter runs twice with the same current selection; it also runs when
            // setParameter changes the selection. The cast requires the selected item to be an
            // Integer.
            nmhLongTimerComboBox.addItemListener(new java.awt.event.ItemListener()
            {
                @Override
                public void itemStateChanged(
                        final java.awt.event.ItemEvent pItemEvent)
                {
                    // Reads getSelectedItem rather than the event's item, so both events of one
                    // change write the newly selected value.
                    nmBusParam
                            .setDbcNmhLongTimer((Integer) nmhLongTimerComboBox
                                    .getSelectedItem());
                }
            });
            nmhLongTimerComboBox.setName("nmhLongTimerComboBox");
        }
        return nmhLongTimerComboBox;
    }
    
    /**
     * This method initializes nmhNStartIntegerValidatingField
     * 
     * @return de.tellevo.swing.text.JIntegerValidatingField
     */
    protected JIntegerValidatingField getNmhNStartIntegerValidatingField()
    {
        if (nmhNStartIntegerValidatingField == null)
        {
            nmhNStartIntegerValidatingField = new de.tellevo.swing.text.JIntegerValidatingField();
            // Written back on key release through setDbcNmhNStart; no range is set on this field.
            nmhNStartIntegerValidatingField.addKeyListener(new java.awt.event.KeyAdapter()
            {
                @Override
                public void keyReleased(final java.awt.event.KeyEvent pKeyEvent)
                {
                    nmBusParam.setDbcNmhNStart(nmhNStartIntegerValidatingField
                            .getValue());
                }
            });
            nmhNStartIntegerValidatingField.setName("nmhNStartIntegerValidatingField");
        }
        return nmhNStartIntegerValidatingField;
    }
    
    /**
     * This method initializes nmhTimeoutTimerIntegerValidatingField
     * 
     * @return de.tellevo.swing.text.JIntegerValidatingField
     */
    protected JIntegerValidatingField getNmhTimeoutTimerIntegerValidatingField()
    {
        if (nmhTimeoutTimerIntegerValidatingField == null)
        {
            nmhTimeoutTimerIntegerValidatingField = new de.tellevo.swing.text.JIntegerValidatingField();
            // Read-only display: no listener is attached, so the value comes only from
            // setParameter.
            nmhTimeoutTimerIntegerValidatingField.setEditable(false);
            nmhTimeoutTimerIntegerValidatingField.setName("nmhTimeoutTimerIntegerValidatingField");
        }
        return nmhTimeoutTimerIntegerValidatingField;
    }
    
    /**
     * This method initializes nmhWaitBusSleepTimerIntegerValidatingField
     * 
     * @return de.tellevo.swing.text.JIntegerValidatingField
     */
    protected JIntegerValidatingField getNmhWaitBusSleepTimerIntegerValidatingField()
    {
        if (nmhWaitBusSleepTimerIntegerValidatingField == null)
        {
            nmhWaitBusSleepTimerIntegerValidatingField = new de.tellevo.swing.text.JIntegerValidatingField();
            // Same read-only set-up as the timeout timer field.
            nmhWaitBusSleepTimerIntegerValidatingField.setEditable(false);
            nmhWaitBusSleepTimerIntegerValidatingField.setName("nmhWaitBusSleepTimerIntegerValidatingField");
        }
        return nmhWaitBusSleepTimerIntegerValidatingField;
    }
    
    /**
     * This method initializes
     * nmhPrepareBusSleepTimerIntegerValidatingField
     * 
     * @return de.tellevo.swing.text.JIntegerValidatingField
     */
    protected JIntegerValidatingField getNmhPrepareBusSleepTimerIntegerValidatingField()
    {
        if (nmhPrepareBusSleepTimerIntegerValidatingField == null)
        {
            nmhPrepareBusSleepTimerIntegerValidatingField = new de.tellevo.swing.text.JIntegerValidatingField();
            // Same read-only set-up as the timeout timer field.
            nmhPrepareBusSleepTimerIntegerValidatingField.setEditable(false);
            nmhPrepareBusSleepTimerIntegerValidatingField.setName("nmhPrepareBusSleepTimerIntegerValidatingField");
        }
        return nmhPrepareBusSleepTimerIntegerValidatingField;
    }
    
    /**
     * This method initializes separatorIL_1
     * 
     * @return javax.swing.JComponent
     */
    public JComponent getSeparatorIL_1()
    {
        if (separatorIL_1 == null)
        {
            // Titled "OSEK-NM". Unlike the other widget getters, this one is public, and the
            // constructor adds its result at row 17.
            separatorIL_1 = DefaultComponentFactory.getInstance().createSeparator("OSEK-NM");
            separatorIL_1.setName("separatorIL");
        }
        return separatorIL_1;
    }
    
    /**
     * This method initializes Nm Node Id Position Label
     * 
     * @return javax.swing.JLabel
     */
    protected JLabel getNmNodeIdPositionLabel()
    {
        if (nmNodeIdPosition == null)
        {
            nmNodeIdPosition = new javax.swing.JLabel();
            // Shown at column 5, row 29, beside the node id position field in column 7.
            nmNodeIdPosition.setText("NmhNodeIdPosition");
            nmNodeIdPosition.setName("nmNodeIdPosition");
        }
        
        return nmNodeIdPosition;
    }
    
    /**
     * This method initializes nmNodeIdTextPositionField
     * 
     * @return de.tellevo.swing.text.JIntegerValidatingField
     */
    protected JIntegerValidatingField getNmNodeIdPositionTextField()
    {
        if (nmNodeIdTextPositionField == null)
        {
            nmNodeIdTextPositionField = new de.tellevo.swing.text.JIntegerValidatingField();
            // Marked non-nullable and bounded to 0..56, the same range as the control-bit position
            // field.
            nmNodeIdTextPositionField.setNullable(false);
            nmNodeIdTextPositionField.setMinValue(0);
            nmNodeIdTextPositionField.setMaxValue(56);
            nmNodeIdTextPositionField.addKeyListener(new java.awt.event.KeyAdapter()
            {
                @Override
                public void keyReleased(final java.awt.event.KeyEvent pEvent)
                {
                    nmBusParam
                            .setDbcNmNetworkNodeIdPosition(nmNodeIdTextPositionField
                                    .getValue());
                }
            });
            nmNodeIdTextPositionField.setName("nmNodeIdTextPositionField");
        }
        return nmNodeIdTextPositionField;
    }
    
    /**
     * This method initializes Nm RepeatMessageStateTime Text Field
     * 
     * @return de.tellevo.swing.text.JIntegerValidatingField
     */
    protected JIntegerValidatingField getNmhRepeatMessageStateTimeTextField()
    {
        if (nmRepeatMessageStateTimeTextField == null)
        {
            nmRepeatMessageStateTimeTextField = new de.tellevo.swing.text.JIntegerValidatingField();
            // Only a lower bound of 0 is set; there is no maximum.
            nmRepeatMessageStateTimeTextField.setMinValue(0);
            nmRepeatMessageStateTimeTextField.addKeyListener(new java.awt.event.KeyAdapter()
            {
                @Override
                public void keyReleased(final java.awt.event.KeyEvent pEvent)
                {
                    nmBusParam
                            .setDbcNmRepeatMessageStateTime(nmRepeatMessageStateTimeTextField
                                    .getValue());
                }
            });
            nmRepeatMessageStateTimeTextField.setName("nmRepeatMessageStateTimeTextField");
        }
        return nmRepeatMessageStateTimeTextField;
    }
    
}
