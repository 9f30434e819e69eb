/*
 * Shows and edits the startup and wakeup values of one FlexRayClusterParameter as a two-column
 * Swing form of labelled number fields and one combo box. Each component is built lazily by its
 * getter on first use, and the constructor's call to initialize places them all in a FormLayout
 * grid. setParameter stores the parameter and copies its values into the components. After that,
 * each text field writes its value back into that same parameter on every key release, and the
 * combo box does so on every action event. The parameter is therefore state shared between the
 * model object and the panel, and it must be set before the user edits anything.
 */
package de.evrirel.eedb.network.ui.flexray.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.global.FlexRayClusterParameter;
import de.tellevo.swing.text.JBigDecimalValidatingField;
import de.tellevo.swing.text.JIntegerValidatingField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Holds no state beyond its lazily built components and the one observed parameter, so calling
 * setParameter again refills the same components from a different parameter.
 */
public class FlexRayClusterParameterUIDetailsLowWakeup extends JPanel
{
	private static final long serialVersionUID = 1L;
	/**
	 * Each component field stays null until its getter first runs. The getter then creates the
	 * component, configures its bounds and listener once, and returns that same instance on every
	 * later call.
	 */
	private JIntegerValidatingField clusterDriftDampingBoundedIntegerTextField;
    private JBigDecimalValidatingField maxInitializationErrorBigDecimalTextField;
    private JIntegerValidatingField listenNoiseBoundedIntegerTextField;
    private JIntegerValidatingField wakeupSymbolTxIdleBoundedIntegerTextField;
    private JIntegerValidatingField wakeupSymbolRxIdleBoundedIntegerTextField;
    private JIntegerValidatingField wakeupSymbolTxLowBoundedIntegerTextField;
    private JIntegerValidatingField wakeupSymbolRxLowBoundedIntegerTextField;
    private JIntegerValidatingField wakeupSymbolRxWindowBoundedIntegerTextField;
    private JIntegerValidatingField casRxLowMaxBoundedIntegerTextField;
    private JComboBox casRxLowMinComboBox;
    private JIntegerValidatingField coldStartAttemptsBoundedIntegerTextField;
    private JLabel coldStartAttemptsLabel;
    private JLabel mCasRxLowMinLabel;
    private JLabel mCasRxLowMaxLabel;
    private JLabel mWakeupSymbolRxLabel;
    private JLabel mWakeupSymbolRxIdleLabel;
    private JLabel mWakeupSymbolRxLowLabel;
    private JLabel mWakeupSymbolTxLowLabel;
    private JLabel mWakeupSymbolTxIdleLabel;
    private JLabel mListenNoiseLabel;
    private JLabel mMaxInitializationErrorLabel;
    private JLabel clusterDriftDampingLabel;
    
    
    /** the parameter to observe */
    private FlexRayClusterParameter mParameter;



    /**
     * Creates the panel and lays out its components.
     */
    public FlexRayClusterParameterUIDetailsLowWakeup()
    {
        super();
        // initialize calls every getter, so all components exist and sit in the layout once the
        // constructor returns. mParameter is still null at this point, so no listener may fire
        // before setParameter is called.
        initialize();
    }
    
    

    /**
     * get the parameter
     */
    public FlexRayClusterParameter getParameter()
    {
        // Returns the parameter last passed to setParameter, or null before the first call. Every
        // listener reads it through here at event time, so replacing the parameter redirects all
        // later edits to the new object.
        return mParameter;
    }



    /**
     * Sets the parameter
     */
    public void setParameter(final FlexRayClusterParameter pParameter)
    {
        // Assigned before the components are filled, because setSelectedItem on the combo box
        // notifies its ActionListener, which reads getParameter(). pParameter must be non-null,
        // since every following line dereferences getParameter().
        this.mParameter = pParameter;
        // Every field is filled from the parameter; a null value shows as an empty field, and a
        // null minimum selects the combo box's empty item.
        getColdStartAttemptsBoundedIntegerTextField().setValue(
                getParameter().getColdStartAttempts());
        
        // The combo box holds only the items null and 29. Setting the selection notifies the combo
        // box's ActionListener, which writes the selected item into the parameter that was just
        // assigned.
        getCasRxLowMinComboBox().setSelectedItem(
                getParameter().getCASRxLowMin());
        
        // The text fields write back only from KeyListeners, so filling them programmatically here
        // does not by itself push values back into the parameter.
        getCasRxLowMaxBoundedIntegerTextField().setValue(
                getParameter().getCASRxLowMax());
        
        getWakeupSymbolRxWindowBoundedIntegerTextField().setValue(
                getParameter().getWakeupSymbolRxWindow());
        
        getClusterDriftDampingBoundedIntegerTextField().setValue(
                getParameter().getClusterDriftDamping());
        
        getWakeupSymbolRxIdleBoundedIntegerTextField().setValue(
                getParameter().getWakeupSymbolRxIdle());

        getWakeupSymbolRxLowBoundedIntegerTextField().setValue(
                getParameter().getWakeupSymbolRxLow());
        
        getWakeupSymbolTxIdleBoundedIntegerTextField().setValue(
                getParameter().getWakeupSymbolTxIdle());
        
        getWakeupSymbolTxLowBoundedIntegerTextField().setValue(
                getParameter().getWakeupSymbolTxLow());
        
        getListenNoiseBoundedIntegerTextField().setValue(
                getParameter().getListenNoise());
        
        // This is the one BigDecimal value of the parameter, and it goes into the panel's only
        // decimal field; every other text field holds whole numbers.
        getMaxInitializationErrorBigDecimalTextField().setValue(
                getParameter().getMaxInitialzationError());
    }

    /**
     * Sets border and layout and adds the labels and fields.
     */
    private void initialize()
    {
        // DIALOG_BORDER puts the standard JGoodies dialog margin around the whole grid.
        this.setBorder(Borders.DIALOG_BORDER);
        // Seven columns give two label/field pairs per row. Columns 1 and 5 hold right-aligned
        // labels 110 and 130 dlu wide, columns 3 and 7 hold fields that start at 32 dlu and share
        // any extra width, and columns 2, 4 and 6 are gaps. Odd rows 1 to 11 hold content and even
        // rows 2 to 12 are related gaps, so row 12 pads the bottom.
        this.setLayout(new FormLayout(new ColumnSpec[]
            { ColumnSpec.decode("right:110dlu"),
                    FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                    ColumnSpec.decode("32dlu:grow"),
                    FormFactory.UNRELATED_GAP_COLSPEC,
                    ColumnSpec.decode("right:130dlu"),
                    FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                    ColumnSpec.decode("32dlu:grow") }, new RowSpec[]
            { FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.RELATED_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.RELATED_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.RELATED_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.RELATED_GAP_ROWSPEC,
                    FormFactory.DEFAULT_ROWSPEC,
                    FormFactory.RELATED_GAP_ROWSPEC, }));

        
        // Constraint strings are "column, row" in the grid above. Row 1 holds only the left pair,
        // leaving columns 5 and 7 empty. Because every add goes through a getter, these calls are
        // what first create the components.
        add(getColdStartAttemptsLabel(), "1, 1");
        add(getColdStartAttemptsBoundedIntegerTextField(), "3, 1");
        
        add(getMCasRxLowMinLabel(), "1, 3");
        add(getCasRxLowMinComboBox(), "3, 3");
        
        add(getMCasRxLowMaxLabel(), "5, 3");
        add(getCasRxLowMaxBoundedIntegerTextField(), "7, 3");
        
        add(getMWakeupSymbolRxLabel(), "1, 5");
        add(getWakeupSymbolRxWindowBoundedIntegerTextField(), "3, 5");
        
        add(getClusterDriftDampingLabel(), "5, 5");
        add(getClusterDriftDampingBoundedIntegerTextField(), "7, 5");
        
        add(getMWakeupSymbolRxLowLabel(), "1, 7");
        add(getWakeupSymbolRxLowBoundedIntegerTextField(), "3, 7");
        
        add(getMWakeupSymbolRxIdleLabel(), "5, 7");
        add(getWakeupSymbolRxIdleBoundedIntegerTextField(), "7, 7");
        
        add(getMWakeupSymbolTxLowLabel(), "1, 9");
        add(getWakeupSymbolTxLowBoundedIntegerTextField(), "3, 9");
        
        add(getMWakeupSymbolTxIdleLabel(), "5, 9");
        add(getWakeupSymbolTxIdleBoundedIntegerTextField(), "7, 9");
        
        add(getMListenNoiseLabel(), "1, 11");
        add(getListenNoiseBoundedIntegerTextField(), "3, 11");
        
        add(getMMaxInitializationErrorLabel(), "5, 11");
        add(getMaxInitializationErrorBigDecimalTextField(), "7, 11");
        
        
    }
    
    /**
     * Built once on first call. The text is the parameter name with its unit in brackets, and
     * setName gives the component the same name as its field, so it can be found by
     * Component.getName.
     */
    protected JLabel getColdStartAttemptsLabel()
    {
        if (coldStartAttemptsLabel == null)
        {
            coldStartAttemptsLabel = new JLabel();
            coldStartAttemptsLabel
                    .setText("gColdStartAttempts [Anzahl]");
            
            coldStartAttemptsLabel.setName("coldStartAttemptsLabel");
        }
        return coldStartAttemptsLabel;
    }
    
    protected JLabel getMCasRxLowMinLabel()
    {
        if (mCasRxLowMinLabel == null)
        {
            mCasRxLowMinLabel = new JLabel();
            mCasRxLowMinLabel
                    .setText("gdCASRxLowMin [gdBit]");
            
            mCasRxLowMinLabel.setName("mCasRxLowMinLabel");
        }
        return mCasRxLowMinLabel;
    }
    
    protected JLabel getMCasRxLowMaxLabel()
    {
        if (mCasRxLowMaxLabel == null)
        {
            mCasRxLowMaxLabel = new JLabel();
            mCasRxLowMaxLabel
                    .setText("gdCASRxLowMax [gdBit]");
            
            mCasRxLowMaxLabel.setName("mCasRxLowMaxLabel");
        }
        return mCasRxLowMaxLabel;
    }
    
    /**
     * Labels the receive-window field placed beside it in row 5, column 3. Its field name is
     * shorter than the label text, so search by the text when matching it to its field.
     */
    protected JLabel getMWakeupSymbolRxLabel()
    {
        if (mWakeupSymbolRxLabel == null)
        {
            mWakeupSymbolRxLabel = new JLabel();
            mWakeupSymbolRxLabel
                    .setText("gdWakeupSymbolRxWindow [gdBit]");
            
            mWakeupSymbolRxLabel.setName("mWakeupSymbolRxLabel");
        }
        return mWakeupSymbolRxLabel;
    }
    
    protected JLabel getMWakeupSymbolRxIdleLabel()
    {
        if (mWakeupSymbolRxIdleLabel == null)
        {
            mWakeupSymbolRxIdleLabel = new JLabel();
            mWakeupSymbolRxIdleLabel
                    .setText("gdWakeupSymbolRxIdle [gdBit]");
            
            mWakeupSymbolRxIdleLabel.setName("mWakeupSymbolRxIdleLabel");
        }
        return mWakeupSymbolRxIdleLabel;
    }
    
    protected JLabel getMWakeupSymbolRxLowLabel()
    {
        if (mWakeupSymbolRxLowLabel == null)
        {
            mWakeupSymbolRxLowLabel = new JLabel();
            mWakeupSymbolRxLowLabel
                    .setText("gdWakeupSymbolRxLow [gdBit]");
            
            mWakeupSymbolRxLowLabel.setName("mWakeupSymbolRxLowLabel");
        }
        return mWakeupSymbolRxLowLabel;
    }
    
    protected JLabel getMWakeupSymbolTxLowLabel()
    {
        if (mWakeupSymbolTxLowLabel == null)
        {
            mWakeupSymbolTxLowLabel = new JLabel();
            mWakeupSymbolTxLowLabel
                    .setText("gdWakeupSymbolTxLow [gdBit]");
            
            mWakeupSymbolTxLowLabel.setName("mWakeupSymbolTxLowLabel");
        }
        return mWakeupSymbolTxLowLabel;
    }
    
    protected JLabel getMWakeupSymbolTxIdleLabel()
    {
        if (mWakeupSymbolTxIdleLabel == null)
        {
            mWakeupSymbolTxIdleLabel = new JLabel();
            mWakeupSymbolTxIdleLabel
                    .setText("gdWakeupSymbolTxIdle [gdBit]");
            
            mWakeupSymbolTxIdleLabel.setName("mWakeupSymbolTxIdleLabel");
        }
        return mWakeupSymbolTxIdleLabel;
    }
    
    /**
     * Unlike the other labels, this text carries no unit in brackets.
     */
    protected JLabel getMListenNoiseLabel()
    {
        if (mListenNoiseLabel == null)
        {
            mListenNoiseLabel = new JLabel();
            mListenNoiseLabel
                    .setText("gListenNoise");
            
            mListenNoiseLabel.setName("mListenNoiseLabel");
        }
        return mListenNoiseLabel;
    }
    
    protected JLabel getMMaxInitializationErrorLabel()
    {
        if (mMaxInitializationErrorLabel == null)
        {
            mMaxInitializationErrorLabel = new JLabel();
            // The escape is the micro sign, so the unit is shown as microseconds.
            mMaxInitializationErrorLabel
                    .setText("gdMaxInitializationError [\u00b5s]");
            
            mMaxInitializationErrorLabel.setName("mMaxInitializationErrorLabel");
        }
        return mMaxInitializationErrorLabel;
    }
    
    /**
     * Bounds are 2 to 31. The listener narrows the Integer from getValue to short for
     * setColdStartAttempts, and any value within those bounds fits a short unchanged; for example,
     * 31 stays 31.
     */
    protected JIntegerValidatingField getColdStartAttemptsBoundedIntegerTextField()
    {
        if (coldStartAttemptsBoundedIntegerTextField == null)
        {
            coldStartAttemptsBoundedIntegerTextField = new JIntegerValidatingField();
            coldStartAttemptsBoundedIntegerTextField.setNullable(false);
            coldStartAttemptsBoundedIntegerTextField
                    .setMinValue(2);
            coldStartAttemptsBoundedIntegerTextField
                    .setMaxValue(31);
            coldStartAttemptsBoundedIntegerTextField
                    .addKeyListener(new KeyAdapter()
                    {
                        @Override
                        public void keyReleased(KeyEvent pEvent)
                        {
                            // Runs on every key release, including keys that leave the text
                            // unchanged, such as the arrow keys, and writes the field's current
                            // value at once. shortValue() needs getValue() to return a non-null
                            // Integer here.
                            getParameter()
                                    .setColdStartAttempts(
                                            coldStartAttemptsBoundedIntegerTextField
                                                    .getValue().shortValue());
                        }
                    });
            coldStartAttemptsBoundedIntegerTextField
                    .setName("coldStartAttemptsBoundedIntegerTextField");
        }
        return coldStartAttemptsBoundedIntegerTextField;
    }
    
    protected JComboBox getCasRxLowMinComboBox()
    {
        if (casRxLowMinComboBox == null)
        {
            // The model holds exactly two items: null and the autoboxed Integer 29. Because null
            // is the first item, it is also the initial selection before any parameter is set.
            casRxLowMinComboBox = new JComboBox(new Object[]
                { null, 29 });
            // Runs for user selections and for every setSelectedItem call, including the one in
            // setParameter. It therefore needs getParameter() to be non-null even during filling.
            casRxLowMinComboBox.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent pEvent)
                {
                    // The cast holds for both items, since null casts to null and 29 is an
                    // Integer; choosing 29, for example, calls setCASRxLowMin(29). Adding an item
                    // of another type to the model would make this cast throw ClassCastException.
                    getParameter().setCASRxLowMin(
                            (Integer) casRxLowMinComboBox.getSelectedItem());
                }
            });
            casRxLowMinComboBox.setName("casRxLowMinComboBox");
        }
        return casRxLowMinComboBox;
    }
    
    protected JIntegerValidatingField getCasRxLowMaxBoundedIntegerTextField()
    {
        if (casRxLowMaxBoundedIntegerTextField == null)
        {
            casRxLowMaxBoundedIntegerTextField = new JIntegerValidatingField();
            // No setNullable(false) call is made for this field. Its bounds are 67 to 99, and the
            // listener passes the Integer to setCASRxLowMax without narrowing.
            casRxLowMaxBoundedIntegerTextField
                    .setMinValue(67);
            casRxLowMaxBoundedIntegerTextField
                    .setMaxValue(99);
            casRxLowMaxBoundedIntegerTextField
                    .addKeyListener(new KeyAdapter()
                    {
                        @Override
                        public void keyReleased(KeyEvent pEvent)
                        {
                            getParameter()
                                    .setCASRxLowMax(
                                            casRxLowMaxBoundedIntegerTextField
                                                    .getValue());
                        }
                    });
            casRxLowMaxBoundedIntegerTextField
                    .setName("casRxLowMaxBoundedIntegerTextField");
        }
        return casRxLowMaxBoundedIntegerTextField;
    }
    
    protected JIntegerValidatingField getWakeupSymbolRxWindowBoundedIntegerTextField()
    {
        if (wakeupSymbolRxWindowBoundedIntegerTextField == null)
        {
            wakeupSymbolRxWindowBoundedIntegerTextField = new JIntegerValidatingField();
            wakeupSymbolRxWindowBoundedIntegerTextField.setNullable(false);
            // Bounds are 76 to 301, the widest integer range in this panel.
            wakeupSymbolRxWindowBoundedIntegerTextField
                    .setMinValue(76);
            wakeupSymbolRxWindowBoundedIntegerTextField
                    .setMaxValue(301);
            wakeupSymbolRxWindowBoundedIntegerTextField
                    .addKeyListener(new KeyAdapter()
                    {
                        @Override
                        public void keyReleased(KeyEvent pEvent)
                        {
                            // The boxed Integer goes to setWakeupSymbolRxWindow unchanged, with no
                            // narrowing to short as in the three short-valued fields.
                            getParameter()
                                    .setWakeupSymbolRxWindow(
                                            wakeupSymbolRxWindowBoundedIntegerTextField
                                                    .getValue());
                        }
                    });
            wakeupSymbolRxWindowBoundedIntegerTextField
                    .setName("wakeupSymbolRxWindowBoundedIntegerTextField");
        }
        return wakeupSymbolRxWindowBoundedIntegerTextField;
    }
    
    protected JIntegerValidatingField getWakeupSymbolRxLowBoundedIntegerTextField()
    {
        if (wakeupSymbolRxLowBoundedIntegerTextField == null)
        {
            wakeupSymbolRxLowBoundedIntegerTextField = new JIntegerValidatingField();
            wakeupSymbolRxLowBoundedIntegerTextField.setNullable(false);
            // Bounds are 10 to 55; the field lies in row 7, column 3, to the left of the RxIdle
            // field.
            wakeupSymbolRxLowBoundedIntegerTextField
                    .setMinValue(10);
            wakeupSymbolRxLowBoundedIntegerTextField
                    .setMaxValue(55);
            wakeupSymbolRxLowBoundedIntegerTextField
                    .addKeyListener(new KeyAdapter()
                    {
                        @Override
                        public void keyReleased(KeyEvent pEvent)
                        {
                            // Writes the current value straight through on each key release, as
                            // the other integer fields do.
                            getParameter()
                                    .setWakeupSymbolRxLow(
                                            wakeupSymbolRxLowBoundedIntegerTextField
                                                    .getValue());
                        }
                    });
            wakeupSymbolRxLowBoundedIntegerTextField
                    .setName("wakeupSymbolRxLowBoundedIntegerTextField");
        }
        return wakeupSymbolRxLowBoundedIntegerTextField;
    }
    
    protected JIntegerValidatingField getWakeupSymbolTxLowBoundedIntegerTextField()
    {
        if (wakeupSymbolTxLowBoundedIntegerTextField == null)
        {
            wakeupSymbolTxLowBoundedIntegerTextField = new JIntegerValidatingField();
            // No setNullable(false) call is made for this field, so the listener passes on
            // whatever getValue returns, without the dereference that the short-valued fields
            // need.
            wakeupSymbolTxLowBoundedIntegerTextField
                    .setMinValue(15);
            wakeupSymbolTxLowBoundedIntegerTextField
                    .setMaxValue(60);
            wakeupSymbolTxLowBoundedIntegerTextField
                    .addKeyListener(new KeyAdapter()
                    {
                        @Override
                        public void keyReleased(KeyEvent pEvent)
                        {
                            getParameter()
                                    .setWakeupSymbolTxLow(
                                            wakeupSymbolTxLowBoundedIntegerTextField
                                                    .getValue());
                        }
                    });
            wakeupSymbolTxLowBoundedIntegerTextField
                    .setName("wakeupSymbolTxLowBoundedIntegerTextField");
        }
        return wakeupSymbolTxLowBoundedIntegerTextField;
    }
    
    protected JIntegerValidatingField getWakeupSymbolRxIdleBoundedIntegerTextField()
    {
        if (wakeupSymbolRxIdleBoundedIntegerTextField == null)
        {
            wakeupSymbolRxIdleBoundedIntegerTextField = new JIntegerValidatingField();
            wakeupSymbolRxIdleBoundedIntegerTextField.setNullable(false);
            // Bounds are 14 to 59. The field is placed in row 7, column 7, to the right of the
            // RxLow field.
            wakeupSymbolRxIdleBoundedIntegerTextField
                    .setMinValue(14);
            wakeupSymbolRxIdleBoundedIntegerTextField
                    .setMaxValue(59);
            wakeupSymbolRxIdleBoundedIntegerTextField
                    .addKeyListener(new KeyAdapter()
                    {
                        @Override
                        public void keyReleased(KeyEvent pEvent)
                        {
                            getParameter()
                                    .setWakeupSymbolRxIdle(
                                            wakeupSymbolRxIdleBoundedIntegerTextField
                                                    .getValue());
                        }
                    });
            wakeupSymbolRxIdleBoundedIntegerTextField
                    .setName("wakeupSymbolRxIdleBoundedIntegerTextField");
        }
        return wakeupSymbolRxIdleBoundedIntegerTextField;
    }

    
    protected JIntegerValidatingField getWakeupSymbolTxIdleBoundedIntegerTextField()
    {
        if (wakeupSymbolTxIdleBoundedIntegerTextField == null)
        {
            wakeupSymbolTxIdleBoundedIntegerTextField = new JIntegerValidatingField();

            // These two statements sit inside the same if block despite their indentation. The
            // bounds are 45 to 180, and, as with the TxLow field, no setNullable(false) call is
            // made.
            wakeupSymbolTxIdleBoundedIntegerTextField
            .setMinValue(45);
    wakeupSymbolTxIdleBoundedIntegerTextField
            .setMaxValue(180);
    
            wakeupSymbolTxIdleBoundedIntegerTextField
                    .addKeyListener(new KeyAdapter()
                    {
                        @Override
                        public void keyReleased(KeyEvent pEvent)
                        {
                            // The Integer passes straight to setWakeupSymbolTxIdle; any change to
                            // the bounds above does not affect this write.
                            getParameter()
                                    .setWakeupSymbolTxIdle(
                                            wakeupSymbolTxIdleBoundedIntegerTextField
                                                    .getValue());
                        }
                    });
            wakeupSymbolTxIdleBoundedIntegerTextField
                    .setName("wakeupSymbolTxIdleBoundedIntegerTextField");
        }
        return wakeupSymbolTxIdleBoundedIntegerTextField;
    }
    
    protected JIntegerValidatingField getListenNoiseBoundedIntegerTextField()
    {
        if (listenNoiseBoundedIntegerTextField == null)
        {
            listenNoiseBoundedIntegerTextField = new JIntegerValidatingField();
            listenNoiseBoundedIntegerTextField.setNullable(false);
            // Bounds are 2 to 16. The listener narrows to short for setListenNoise, which any
            // value in this range fits unchanged; for example, 16 stays 16.
            listenNoiseBoundedIntegerTextField
                    .setMinValue(2);
            listenNoiseBoundedIntegerTextField
                    .setMaxValue(16);
            listenNoiseBoundedIntegerTextField
                    .addKeyListener(new KeyAdapter()
                    {
                        @Override
                        public void keyReleased(KeyEvent pEvent)
                        {
                            // shortValue() dereferences getValue(), so this line needs a non-null
                            // value, just as the cold-start and drift-damping listeners do.
                            getParameter()
                                    .setListenNoise(
                                            listenNoiseBoundedIntegerTextField
                                                    .getValue().shortValue());
                        }
                    });
            listenNoiseBoundedIntegerTextField
                    .setName("listenNoiseBoundedIntegerTextField");
        }
        return listenNoiseBoundedIntegerTextField;
    }
    
    protected JBigDecimalValidatingField getMaxInitializationErrorBigDecimalTextField()
    {
        if (maxInitializationErrorBigDecimalTextField == null)
        {
            maxInitializationErrorBigDecimalTextField = new JBigDecimalValidatingField();
            // The listener is attached before the bounds and setNullable(false) are set, the
            // reverse of the integer fields. It only runs on a later key release, so by then all
            // settings are in place.
            maxInitializationErrorBigDecimalTextField
                    .addKeyListener(new KeyAdapter()
                    {
                        @Override
                        public void keyReleased(KeyEvent pEvent)
                        {
                            // Passes the BigDecimal as getValue returns it, with no rounding or
                            // scale change before it reaches setMaxInitialzationError.
                            getParameter()
                                    .setMaxInitialzationError(
                                            maxInitializationErrorBigDecimalTextField
                                                    .getValue());
                        }
                    });
            // BigDecimal.ZERO as the minimum allows zero itself, unlike most integer fields here,
            // whose minimum is at least 2.
            maxInitializationErrorBigDecimalTextField
                    .setMinValue(BigDecimal.ZERO);
            // Built from the string "11.7", so the bound is exactly 11.7 with scale 1; new
            // BigDecimal(11.7) from a double would instead carry binary rounding error in its
            // digits.
            maxInitializationErrorBigDecimalTextField
                    .setMaxValue(new BigDecimal("11.7"));
            maxInitializationErrorBigDecimalTextField.setNullable(false);
            maxInitializationErrorBigDecimalTextField
                    .setName("maxInitializationErrorBigDecimalTextField");
        }
        return maxInitializationErrorBigDecimalTextField;
    }
    
    
    protected JLabel getClusterDriftDampingLabel()
    {
        if (clusterDriftDampingLabel == null)
        {
            clusterDriftDampingLabel = new JLabel();
            // The escape is the micro sign, placed before the unit letter inside the brackets.
            clusterDriftDampingLabel
                    .setText("gClusterDriftDamping [\u00b5T]");
            
            clusterDriftDampingLabel.setName("clusterDriftDampingLabel");
        }
        return clusterDriftDampingLabel;
    }
    
    protected JIntegerValidatingField getClusterDriftDampingBoundedIntegerTextField()
    {
        if (clusterDriftDampingBoundedIntegerTextField == null)
        {
            clusterDriftDampingBoundedIntegerTextField = new JIntegerValidatingField();
            clusterDriftDampingBoundedIntegerTextField.setNullable(false);
            // Bounds are 0 to 5. This is the only integer field that accepts zero; every other
            // integer minimum here is 2 or more.
            clusterDriftDampingBoundedIntegerTextField
                    .setMinValue(0);
            clusterDriftDampingBoundedIntegerTextField
                    .setMaxValue(5);
            clusterDriftDampingBoundedIntegerTextField
                    .addKeyListener(new KeyAdapter()
                    {
                        @Override
                        public void keyReleased(KeyEvent pEvent)
                        {
                            // Narrows to short for setClusterDriftDamping. Any value from 0 to 5
                            // fits unchanged; for example, 5 becomes (short) 5.
                            getParameter()
                                    .setClusterDriftDamping(
                                            clusterDriftDampingBoundedIntegerTextField
                                                    .getValue().shortValue());
                        }
                    });
            clusterDriftDampingBoundedIntegerTextField
                    .setName("clusterDriftDampingBoundedIntegerTextField");
        }
        return clusterDriftDampingBoundedIntegerTextField;
    }
    

}
