/*
 * Shows the high-level timing parameters of one FlexRay cluster parameter object in a Swing form
 * and writes user edits straight back into that object. setModel or setParameter stores the object
 * and copies its values into lazily built widgets. Each editable widget has a key-release or item
 * listener that calls a setter on the held object, so every keystroke updates the model with no
 * separate apply step. initialize builds a 9-column by 13-row FormLayout grid, and the constructor
 * then adds the two delay fields and the gdBit row. The listeners read the held object without a
 * null check, so a model should be set before the user edits.
 */
package de.evrirel.eedb.network.ui.flexray.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayClusterParameter;
import de.tellevo.swing.text.JBigDecimalValidatingField;
import de.tellevo.swing.text.JIntegerValidatingField;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A caption panel classed as DETAILS and captioned "High Level". Odd grid rows hold components and
 * even rows are gaps. Each row pairs a right-aligned label in column 3 or 7 with a value widget in
 * column 5 or 9.
 */
public class FlexRayClusterParameterUIDetailsHigh extends CaptionPanel
{


    @Override
    public void setModel(Object pObject)
    {
        // A non-FlexRayClusterParameter argument makes this cast throw ClassCastException. A null
        // passes the cast and is stored by setParameter without touching the widgets.
        setParameter((FlexRayClusterParameter) pObject);
    }
    
    /**
     * The constructor of this class.
     */
    public FlexRayClusterParameterUIDetailsHigh()
    {
        super();
        // initialize installs the FormLayout whose grid these CellConstraints address, so it must
        // run before the adds below.
        this.initialize();
        // Column 5 of row 7 sits beside the min-delay label at (3,7), and column 9 sits beside the
        // max-delay label at (7,7).
        this.add(getGdMinPropagationDelayBoundedIntegerTextField(),
                new CellConstraints(5, 7));
        this.add(getGdMaxPropagationDelayBoundedIntegerTextField(),
                new CellConstraints(9, 7));

        // Fills the left half of row 3, whose right half initialize gives to gdCycle.
        this.add(getGdbitLabel(), new CellConstraints(3, 3));
        this.add(getGdBitComboBox(), new CellConstraints(5, 3));
        this.setName("FlexRayClusterParameterUIDetailsHigh");
        
    }
    
    //---Functions on FlexRayCluster--------------------------------------------
    
    
    /**
     * The actual FlexRayCluster
     * 
     * @return the actual FlexRayCluster
     */
    public final FlexRayClusterParameter getParameter()
    {
        // Null until setParameter receives a non-null object, or again after it is handed null.
        return mParameter;
    }

    /**
     * The actual FlexRayCluster
     * 
     * @param pParameter
     *            FlexRayCluster
     */
    public final void setParameter(final FlexRayClusterParameter pParameter)
    {
        // The reference is replaced even for null, but then the widgets keep showing the previous
        // object's values.
        mParameter = pParameter;
        if (pParameter != null)
        {
            // Narrowed to int for the integer field. The field's key listener writes the value
            // back through shortValue().
            getGdCycleBoundedIntegerTextField().setValue((int)pParameter.getGdCycle());
            getGdPayloadLengthStaticBoundedIntegerTextField().setValue(
                    (int)pParameter.getGPayloadLengthStatic());
            // A null delay shows as an empty field. The same holds for the min delay below.
            getGdMaxPropagationDelayBoundedIntegerTextField().setValue(
                    pParameter.getGdMaxPropagationDelay());
            getGdMinPropagationDelayBoundedIntegerTextField().setValue(
                    pParameter.getGdMinPropagationDelay());
            // Shown as text in a read-only field, so the policy can be viewed here but not edited.
            getBitCountingPolicyTextField().setText(getParameter().getBitCountingPolicy().toString());
            getSyncNodeMaxBoundedIntegerTextField().setValue((int)getParameter().getSyncNodeMax());
            getNumberOfCyclesBoundedIntegerTextField().setValue(getParameter().getNumberOfCycles());
            // A non-editable JComboBox matches items with equals, and BigDecimal equality depends
            // on scale. So a model value of 0.10 matches none of the items 0.1, 0.2 and 0.4, and
            // the selection is left unchanged. If the selection does change, the item listener
            // fires and writes the same value back through setBit.
            getGdBitComboBox().setSelectedItem(getParameter().getBit());
            getProtocolVersionField().setText(getParameter().getProtocolVersion());
        }
    }
    
    //---UI components------------------------------------------------------------

    private void initialize()
    {
        this.setPanelClassification(DETAILS);
        this.setCaption("High Level");
        this.setBorder(Borders.DIALOG_BORDER);
        // The columns are: 1 for the separator start, then gap, right-aligned label (3), gap,
        // growing field (5), wide gap, right-aligned label (7), gap, growing field (9). The two
        // field columns grow equally, with weight 1.0 each.
        this.setLayout(new FormLayout(new ColumnSpec[] {
                FormFactory.DEFAULT_COLSPEC, FormFactory.UNRELATED_GAP_COLSPEC, ColumnSpec.decode("right:default"),
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC, ColumnSpec.decode("default:grow(1.0)"),
                FormFactory.UNRELATED_GAP_COLSPEC, ColumnSpec.decode("right:default"),
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC, ColumnSpec.decode("default:grow(1.0)"),},
            new RowSpec[] {
                FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
                RowSpec.decode("default"), FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC }));

        // Spans all nine columns of row 1 above both label/field pairs.
        this.add(getHighSeparator(), new CellConstraints(1, 1, 9, 1));
        // Right half of row 3; the constructor fills the left half with gdBit.
        this.add(getGdCycleLabel(), new CellConstraints(7, 3));
        this.add(getGPayloadLengthStaticLabel(), new CellConstraints(3, 5));
        this.add(getGdMinPropagationDelayLabel(), new CellConstraints(3, 7));
        this.add(getGdMaxPropagationDelayLabel(), new CellConstraints(7, 7));
        this.add(getGdCycleBoundedIntegerTextField(), new CellConstraints(9, 3));
        this.add(getGdPayloadLengthStaticBoundedIntegerTextField(),
                new CellConstraints(5, 5));
        this.add(getSyncNodeMaxLabel(), new CellConstraints(3, 9));
        this.add(getSyncNodeMaxBoundedIntegerTextField(), new CellConstraints(5, 9));
        this.add(getPnumberofcyclesLabel(), new CellConstraints(7, 9));
        this.add(getNumberOfCyclesBoundedIntegerTextField(), new CellConstraints(9, 9));
        this.add(getBitCountingPolicyLabel(),new CellConstraints(3,11));
        this.add(getBitCountingPolicyTextField(),new CellConstraints(5,11));
        this.add(getBitorderLabel(),new CellConstraints(7,11));
        // Fixed read-only text serves as the value shown for the "Significance of Bits" label.
        this.add(getIncreasingWithTimeTextField(),new CellConstraints(9,11));
        this.add(getProtocolVersionLabel(),new CellConstraints(3,13));
        this.add(getProtocolVersionField(),new CellConstraints(5,13));
    }

    // "High Level Parameter"
    protected JComponent getHighSeparator()
    {
        // Built once on first call and cached. Every later call, from initialize or elsewhere,
        // gets the same instance, and the other lazy getters follow the same pattern.
        if (highSeparator == null)
        {
            highSeparator = DefaultComponentFactory.getInstance().createSeparator(
                "High Level Parameter");
            highSeparator.setName("highSeparator");
        }
        return highSeparator;
    }

    // "gdCycle [µs]"
    protected JLabel getGdCycleLabel()
    {
        if (gdCycleLabel == null)
        {
            gdCycleLabel = new JLabel();
            gdCycleLabel.setText("gdCycle [µs]");
            gdCycleLabel.setName("gdCycleLabel");
        }
        return gdCycleLabel;
    }

    // "gPayloadLengthStatic [2BW]"
    protected JLabel getGPayloadLengthStaticLabel()
    {
        if (gPayloadLengthStaticLabel == null)
        {
            gPayloadLengthStaticLabel = new JLabel();
            gPayloadLengthStaticLabel.setText("gPayloadLengthStatic [2BW]");
            gPayloadLengthStaticLabel.setName("gPayloadLengthStaticLabel");
        }
        return gPayloadLengthStaticLabel;
    }

    // "gdMinPropagationDelay [µs]"
    protected JLabel getGdMinPropagationDelayLabel()
    {
        if (gdMinPropagationDelayLabel == null)
        {
            gdMinPropagationDelayLabel = new JLabel();
            gdMinPropagationDelayLabel.setText("gdMinPropagationDelay [µs]");
            gdMinPropagationDelayLabel.setName("gdMinPropagationDelayLabel");
        }
        return gdMinPropagationDelayLabel;
    }

    // "gdMaxPropagationDelay [µs]"
    protected JLabel getGdMaxPropagationDelayLabel()
    {
        if (gdMaxPropagationDelayLabel == null)
        {
            gdMaxPropagationDelayLabel = new JLabel();
            gdMaxPropagationDelayLabel.setText("gdMaxPropagationDelay [µs]");
            gdMaxPropagationDelayLabel.setName("gdMaxPropagationDelayLabel");
        }
        return gdMaxPropagationDelayLabel;
    }

    protected JIntegerValidatingField getGdCycleBoundedIntegerTextField()
    {
        if (gdCycleBoundedIntegerTextField == null)
        {
            gdCycleBoundedIntegerTextField = new JIntegerValidatingField();
            // Marked non-nullable and bounded to 10..16000.
            gdCycleBoundedIntegerTextField.setNullable(false);
            gdCycleBoundedIntegerTextField.setMinValue(10);
            gdCycleBoundedIntegerTextField.setMaxValue(16000);
            // keyReleased fires for every released key, including arrows and Tab, so the model is
            // rewritten even when the text did not change.
            gdCycleBoundedIntegerTextField.addKeyListener(new KeyAdapter()
            {
                @Override
                public void keyReleased(final KeyEvent pEvent)
                {
                    // shortValue() narrows the Integer. Values up to 32767, such as the upper
                    // bound 16000, pass unchanged.
                    getParameter().setGdCycle(gdCycleBoundedIntegerTextField.getValue().shortValue());
                }
            });
            gdCycleBoundedIntegerTextField.setName("gdCycleBoundedIntegerTextField");
        }
        return gdCycleBoundedIntegerTextField;
    }

    protected JIntegerValidatingField getGdPayloadLengthStaticBoundedIntegerTextField()
    {
        if (gdPayloadLengthStaticBoundedIntegerTextField == null)
        {
            gdPayloadLengthStaticBoundedIntegerTextField = new JIntegerValidatingField();
            // Bounded to 0..127 and non-nullable. Writes go to setGPayloadLengthStatic, narrowed
            // with shortValue() like gdCycle.
            gdPayloadLengthStaticBoundedIntegerTextField.setNullable(false);
            gdPayloadLengthStaticBoundedIntegerTextField.setMinValue(0);
            gdPayloadLengthStaticBoundedIntegerTextField.setMaxValue(127);
            gdPayloadLengthStaticBoundedIntegerTextField.addKeyListener(new KeyAdapter()
            {
                @Override
                public void keyReleased(final KeyEvent pEvent)
                {
                    getParameter().setGPayloadLengthStatic(gdPayloadLengthStaticBoundedIntegerTextField.getValue().shortValue());
                }
            });
            gdPayloadLengthStaticBoundedIntegerTextField.setName("gdPayloadLengthStaticBoundedIntegerTextField");
        }
        return gdPayloadLengthStaticBoundedIntegerTextField;
    }

    protected JBigDecimalValidatingField getGdMinPropagationDelayBoundedIntegerTextField()
    {
        if (gdMinPropagationDelayBoundedIntegerTextField == null)
        {
            gdMinPropagationDelayBoundedIntegerTextField = new JBigDecimalValidatingField();
            gdMinPropagationDelayBoundedIntegerTextField.setNullable(false);
            // Bounded to 0..200 as a BigDecimal, so fractional microsecond values are possible,
            // unlike the integer fields.
            gdMinPropagationDelayBoundedIntegerTextField.setMinValue(BigDecimal.ZERO);
            gdMinPropagationDelayBoundedIntegerTextField.setMaxValue(new BigDecimal("200"));
            gdMinPropagationDelayBoundedIntegerTextField.addKeyListener(new KeyAdapter()
            {
                @Override
                public void keyReleased(final KeyEvent pEvent)
                {
                    // The BigDecimal is stored as-is, with no narrowing. setParameter reads it
                    // back unchanged through setValue.
                    getParameter().setGdMinPropagationDelay((gdMinPropagationDelayBoundedIntegerTextField.getValue()));
                }
            });
            gdMinPropagationDelayBoundedIntegerTextField.setName("gdMinPropagationDelayBoundedIntegerTextField");
        }
        return gdMinPropagationDelayBoundedIntegerTextField;
    }

    protected JBigDecimalValidatingField getGdMaxPropagationDelayBoundedIntegerTextField()
    {
        if (gdMaxPropagationDelayBoundedIntegerTextField == null)
        {
            gdMaxPropagationDelayBoundedIntegerTextField = new JBigDecimalValidatingField();
            gdMaxPropagationDelayBoundedIntegerTextField.setNullable(false);
            gdMaxPropagationDelayBoundedIntegerTextField.setMinValue(BigDecimal.ZERO);
            gdMaxPropagationDelayBoundedIntegerTextField.setMaxValue(new BigDecimal("200"));
            gdMaxPropagationDelayBoundedIntegerTextField.addKeyListener(new KeyAdapter()
            {
                @Override
                public void keyReleased(final KeyEvent pEvent)
                {
                    // Mirrors the min-delay listener, but for the max delay. Neither listener
                    // compares min against max.
                    getParameter().setGdMaxPropagationDelay((gdMaxPropagationDelayBoundedIntegerTextField.getValue()));
                }
            });
            gdMaxPropagationDelayBoundedIntegerTextField.setName("gdMaxPropagationDelayBoundedIntegerTextField");
        }
        return gdMaxPropagationDelayBoundedIntegerTextField;
    }

    protected JLabel getBitorderLabel()
    {
        if (bitorderLabel == null)
        {
            bitorderLabel = new JLabel();
            bitorderLabel.setText("Significance of Bits");
            bitorderLabel.setName("bitorderLabel");
        }
        return bitorderLabel;
    }

    protected JLabel getSyncNodeMaxLabel()
    {
        if (syncNodeMaxLabel == null)
        {
            syncNodeMaxLabel = new JLabel();
            syncNodeMaxLabel.setText("gSyncNodeMax");
            syncNodeMaxLabel.setName("syncNodeMaxLabel");
        }
        return syncNodeMaxLabel;
    }

    protected JIntegerValidatingField getSyncNodeMaxBoundedIntegerTextField()
    {
        if (syncNodeMaxBoundedIntegerTextField == null)
        {
            syncNodeMaxBoundedIntegerTextField = new JIntegerValidatingField();
            // Unlike the gdCycle listener, this one checks for null first, so an empty field
            // leaves the model's value untouched.
            syncNodeMaxBoundedIntegerTextField.addKeyListener(new KeyAdapter()
            {
                @Override
                public void keyReleased(final KeyEvent pEvent)
                {
                    Integer syncNodeMax = syncNodeMaxBoundedIntegerTextField.getValue();
                    if(syncNodeMax != null)
                    {
                        getParameter().setSyncNodeMax(syncNodeMax.shortValue());
                    }
                }
            });
            syncNodeMaxBoundedIntegerTextField.setName("syncNodeMaxBoundedIntegerTextField");
        }
        // Bounds 2..15 and non-nullability are reapplied on every call, not only at creation,
        // including the calls from initialize and setParameter.
        syncNodeMaxBoundedIntegerTextField.setMinValue(2);
        syncNodeMaxBoundedIntegerTextField.setMaxValue(15);
        syncNodeMaxBoundedIntegerTextField.setNullable(false);
        return syncNodeMaxBoundedIntegerTextField;
    }

    protected JLabel getPnumberofcyclesLabel()
    {
        if (pnumberofcyclesLabel == null)
        {
            pnumberofcyclesLabel = new JLabel();
            pnumberofcyclesLabel.setText("Number Of Cycles [Anzahl]");
            pnumberofcyclesLabel.setName("pnumberofcyclesLabel");
        }
        return pnumberofcyclesLabel;
    }

    protected JIntegerValidatingField getNumberOfCyclesBoundedIntegerTextField()
    {
        if (numberOfCyclesBoundedIntegerTextField == null)
        {
            numberOfCyclesBoundedIntegerTextField = new JIntegerValidatingField();
            // Skips the write when the field has no value. getValue is called twice: once for the
            // check and once for the write.
            numberOfCyclesBoundedIntegerTextField.addKeyListener(new KeyAdapter()
            {
                @Override
                public void keyReleased(KeyEvent e)
                {
                    if(numberOfCyclesBoundedIntegerTextField.getValue() != null)
                    {
                        getParameter().setNumberOfCycles(numberOfCyclesBoundedIntegerTextField.getValue());
                    }
                }
            });
            // Range 1..32767. Unlike the other integer fields, setNullable is never called here,
            // so the field keeps its own default.
            numberOfCyclesBoundedIntegerTextField.setMinValue(1);
            numberOfCyclesBoundedIntegerTextField.setMaxValue(32767);
            numberOfCyclesBoundedIntegerTextField.setName("numberOfCyclesBoundedIntegerTextField");
        }
        return numberOfCyclesBoundedIntegerTextField;
    }
    protected JLabel getBitCountingPolicyLabel()
    {
        if(bitCountingPolicyLabel == null){
            bitCountingPolicyLabel = new JLabel();
            bitCountingPolicyLabel.setText("Bit Counting Policy");
            bitCountingPolicyLabel.setName("bitCountingPolicyLabel");
        }
        return bitCountingPolicyLabel;
    }
    
    protected JLabel getGdbitLabel()
    {
        if(gdbitLabel == null){
            gdbitLabel = new JLabel();
            gdbitLabel.setText("gdBit [µs]");
            gdbitLabel.setName("gdbitLabel");
        }
        return gdbitLabel;
    }
    
    protected JComboBox getGdBitComboBox()
    {
        if(gdBitComboBox == null){
            // Only three bit durations can be chosen. They are BigDecimal items, whose equality
            // depends on scale.
            gdBitComboBox = new JComboBox<BigDecimal>(new BigDecimal[]{new BigDecimal("0.1"),new BigDecimal("0.2"),new BigDecimal("0.4")});
            gdBitComboBox.addItemListener(new ItemListener()
            {

                @Override
                public void itemStateChanged(ItemEvent pEvent)
                {
                    // An item change fires one DESELECTED event and one SELECTED event. Both
                    // events read the current selection, so setBit gets the new value twice.
                    getParameter().setBit((BigDecimal)gdBitComboBox.getSelectedItem());
                }
            });
            gdBitComboBox.setName("gdBitComboBox");
        }
        return gdBitComboBox;
    }
    
    protected JTextField getBitCountingPolicyTextField()
    {
        if(bitCountingPolicyTextField == null){
            bitCountingPolicyTextField = new JTextField();
            // Read-only. Its text is set only by setParameter from the model's bit counting
            // policy.
            bitCountingPolicyTextField.setEditable(false);
            bitCountingPolicyTextField.setName("bitCountingPolicyTextField");
        }
        return bitCountingPolicyTextField;
    }
    
    protected JTextField getIncreasingWithTimeTextField()
    {
        if(increasingWithTimeTextField == null){
            increasingWithTimeTextField = new JTextField();
            // Constant text that is never taken from the model or written back.
            increasingWithTimeTextField.setText("Increasing with Time");
            increasingWithTimeTextField.setEditable(false);
            increasingWithTimeTextField.setName("increasingWithTimeTextField");
        }
        return increasingWithTimeTextField;
    }
    
    protected JLabel getProtocolVersionLabel()
    {
        if(protocolVersionLabel == null){
            protocolVersionLabel = new JLabel();
            protocolVersionLabel.setText("Protocol Version");
            protocolVersionLabel.setName("protocolVersionLabel");
        }
        return protocolVersionLabel;
    }
    
    protected JTextField getProtocolVersionField(){
        if(protocolVersionField == null){
            protocolVersionField = new JTextField();
            protocolVersionField.addKeyListener(new KeyAdapter(){
                @Override
                public void keyReleased(KeyEvent e)
                {
                    // Uses the field directly instead of getParameter(), which returns the same
                    // reference. The whole text is stored on each key release, so clearing the
                    // field stores an empty string.
                    mParameter.setProtocolVersion(protocolVersionField.getText());
                }
            });
            protocolVersionField.setName("protocolVersionField");
        }
        return protocolVersionField;
    }
    private JIntegerValidatingField gdCycleBoundedIntegerTextField;
    private JIntegerValidatingField gdPayloadLengthStaticBoundedIntegerTextField;
    private JBigDecimalValidatingField gdMinPropagationDelayBoundedIntegerTextField;
    private JBigDecimalValidatingField gdMaxPropagationDelayBoundedIntegerTextField;
    private JIntegerValidatingField syncNodeMaxBoundedIntegerTextField;
    private JIntegerValidatingField numberOfCyclesBoundedIntegerTextField;
    private JLabel gdCycleLabel;
    private JLabel gPayloadLengthStaticLabel;
    private JLabel gdMinPropagationDelayLabel;
    private JLabel gdMaxPropagationDelayLabel;
    private JLabel syncNodeMaxLabel;
    private JLabel pnumberofcyclesLabel;
    private JComponent highSeparator;
    private JLabel bitCountingPolicyLabel;
    private JLabel bitorderLabel;
    /**
     * Raw type. Its items are BigDecimal, and the item listener casts the selection back to
     * BigDecimal.
     */
    private JComboBox gdBitComboBox;
    // "gdBit [µs]"
    private JLabel gdbitLabel;
    private JTextField bitCountingPolicyTextField;
    private JTextField increasingWithTimeTextField;
    /**
     * The object all listeners write into. It is replaced only through setParameter or setModel.
     */
    private FlexRayClusterParameter mParameter;
    private JTextField protocolVersionField;
    private JLabel protocolVersionLabel;
}
