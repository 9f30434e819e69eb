/*
 * A Swing form panel that edits four low-level cycle values of a FlexRayControllerParameter: two
 * drop-down choices and two range-checked numeric fields, arranged in two rows of label/editor
 * pairs. setParameter stores the parameter object and copies its values into the editors. Each
 * editor's listener then writes user changes straight back to whatever getParameter() returns. The
 * parameter is shared by all four listeners, so it must be set before the user edits anything.
 */
package de.evrirel.eedb.network.ui.flexray.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.global.FlexRayControllerParameter;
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
 * Panel for the low level cycle parameters of a FlexRayControllerParameter.
 */
public class FlexRayControllerParameterUIDetailsLowCycle extends JPanel
{
	private static final long serialVersionUID = 1L;

	private JLabel samplesPerMicrotickLabel;
    private JLabel microtickLabel;
    private JLabel microPerMacroLabel;
    private JLabel microPerCycleLabel;

    private JComboBox samplesPerMicrotickComboBox;
    private JComboBox microTickComboBox;
    private JBigDecimalValidatingField microPerMacroNomBigDecimalTextField;
    private JIntegerValidatingField microPerCycleBoundedIntegerTextField;

    /**
     * Target of every write-back listener; it stays null until setParameter runs, and the
     * listeners call getParameter() without a null check.
     */
    private FlexRayControllerParameter mParameter;

    /**
     * Constructor, initializes the panel.
     */
    public FlexRayControllerParameterUIDetailsLowCycle()
    {
        super();
        // The widgets are built and placed eagerly here, so every later getter call returns the
        // same instance that is already in the layout.
        initialize();
    }

    /**
     * Method returns the current FlexRayControllerParameter.
     * 
     * @return The current mParameter
     */
    public final FlexRayControllerParameter getParameter()
    {
        return mParameter;
    }

    /**
     * Method stores the given FlexRayControllerParameter and shows its
     * samplesPerMicrotick, microtick, microPerMacroNom and microPerCycle.
     * 
     * @param pParameter
     *            The FlexRayControllerParameter
     */
    public final void setParameter(FlexRayControllerParameter pParameter)
    {
        // The parameter is stored before the widgets are updated because JComboBox.setSelectedItem
        // fires an ActionEvent, and the combo listeners write into getParameter() during the next
        // calls.
        mParameter = pParameter;

        // The value is matched against the combo items with equals, so it must be an Integer such
        // as 1, 2 or 4, or null.
        getSamplesPerMicrotickComboBox().setSelectedItem(
                pParameter.getSamplesPerMicrotick());
        
        // For BigDecimal, equals also compares scale, so a stored value with a different scale
        // from the item, for example 25.0 against 25, does not count as a match.
        getMicroTickComboBox().setSelectedItem(pParameter.getMicrotick());
        getMicroPerMacroNomBigDecimalTextField().setValue(
                pParameter.getMicroPerMacroNom());
        getMicroPerCycleBoundedIntegerTextField().setValue(
                pParameter.getMicroPerCycle());
    }

    /**
     * Method initializes the pSamplesPerMicrotickEntry, pdMicrotickEntry,
     * pMicroPerMacroNomEntry and pMicroPerCycleEntry.
     */
    private void initialize()
    {
        setBorder(Borders.DIALOG_BORDER);

        // There are seven columns: label, gap, editor, wider gap, label, gap, editor. The labels
        // are right-aligned at fixed widths, and the editors start at 32dlu and share any extra
        // width. The four rows are two content rows, each followed by a related gap.
        setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec
                .decode("right:110dlu"),
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                ColumnSpec.decode("32dlu:grow"),
                FormFactory.UNRELATED_GAP_COLSPEC,
                ColumnSpec.decode("right:130dlu"),
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                ColumnSpec.decode("32dlu:grow") }, new RowSpec[] {
                FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC }));
                
				// Constraints are "column, row" in the 1-based grid. Odd columns 1, 3, 5 and 7
				// hold content, and rows 1 and 3 are the two content rows, so "3, 1" puts the
				// combo box beside its label in the first row.
				add(getSamplesPerMicrotickLabel(), "1, 1");
				add(getSamplesPerMicrotickComboBox(), "3, 1");
		        add(getMicrotickLabel(), "5, 1");
		        add(getMicroTickComboBox(), "7, 1");
		
		        // The second row reuses the same column pattern one content row down, skipping gap
		        // row 2.
		        add(getMicroPerMacroLabel(), "1, 3");
		        add(getMicroPerMacroNomBigDecimalTextField(), "3, 3");
		        add(getMicroPerCycleLabel(), "5, 3");
		        add(getMicroPerCycleBoundedIntegerTextField(), "7, 3");
    }

    /**
     * Method returns and initializes a new JLabel.
     * 
     * @return JLabel
     */
    protected JLabel getSamplesPerMicrotickLabel()
    {
        // Lazy creation: the label is built on the first call and cached in the field after that.
        if (samplesPerMicrotickLabel == null)
        {
            samplesPerMicrotickLabel = new JLabel();
            samplesPerMicrotickLabel.setText("pSamplesPerMicrotick [Anzahl]");

            // The component name is set alongside the text so the widget can be found by name
            // within the component tree.
            samplesPerMicrotickLabel.setName("samplesPerMicrotickLabel");
        }

        return samplesPerMicrotickLabel;
    }

    /**
     * Method returns and initializes a new JLabel.
     * 
     * @return JLabel
     */
    protected JLabel getMicrotickLabel()
    {
        if (microtickLabel == null)
        {
            microtickLabel = new JLabel();
            microtickLabel.setText("pdMicrotick [ns]");

            microtickLabel.setName("microtickLabel");
        }

        return microtickLabel;
    }

    /**
     * Method returns and initializes a new JLabel.
     * 
     * @return JLabel
     */
    protected JLabel getMicroPerMacroLabel()
    {
        if (microPerMacroLabel == null)
        {
            microPerMacroLabel = new JLabel();
            microPerMacroLabel.setText("pMicroPerMacroNom [µT]");

            microPerMacroLabel.setName("microPerMacroLabel");
        }

        return microPerMacroLabel;
    }

    /**
     * Method returns and initializes a new JLabel.
     * 
     * @return JLabel
     */
    protected JLabel getMicroPerCycleLabel()
    {
        if (microPerCycleLabel == null)
        {
            microPerCycleLabel = new JLabel();
            microPerCycleLabel.setText("pMicroPerCycle [µT]");

            microPerCycleLabel.setName("microPerCycleLabel");
        }

        return microPerCycleLabel;
    }

    /**
     * Method returns and initializes a new JComboBox with samplesPerMicrotick
     * (null, 1, 2, 4) and adds an actionPerformed listener that writes the
     * selection to the FlexRayControllerParameter.
     * 
     * @return JComboBox
     */
    protected JComboBox getSamplesPerMicrotickComboBox()
    {
        if (samplesPerMicrotickComboBox == null)
        {
            // The leading null gives the user a "no value" choice. The other items are autoboxed
            // Integers, so the Integer cast in the listener always holds.
            samplesPerMicrotickComboBox = new JComboBox(new Object[] { null,
                    1, 2, 4 });

            samplesPerMicrotickComboBox.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent pEvent)
                {
                    // Runs on every selection event, including those fired by setSelectedItem in
                    // setParameter. A null selection is passed on to the parameter unchanged.
                    getParameter()
                            .setSamplesPerMicrotick(
                                    (Integer)samplesPerMicrotickComboBox
                                            .getSelectedItem());
                }
            });

            samplesPerMicrotickComboBox
                    .setName("samplesPerMicrotickComboBox");
        }

        return samplesPerMicrotickComboBox;
    }

    /**
     * Method returns and initializes a new JComboBox with microtick
     * (null, 12.5, 25, 50, 100, 200) and adds an actionPerformed listener
     * that writes the selection to the FlexRayControllerParameter.
     * 
     * @return JComboBox
     */
    protected JComboBox getMicroTickComboBox()
    {
        if (microTickComboBox == null)
        {
            // Each BigDecimal is built from a string, so 12.5 is held exactly rather than as a
            // binary double.
            microTickComboBox = new JComboBox(new BigDecimal[] { null,
                    new BigDecimal("12.5"), new BigDecimal("25"),
                    new BigDecimal("50"), new BigDecimal("100"),
                    new BigDecimal("200") });

            microTickComboBox.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent pEvent)
                {
                    // The cast is valid because the model holds only BigDecimal items or null.
                    getParameter()
                            .setMicrotick(
                                    (BigDecimal)microTickComboBox
                                            .getSelectedItem());
                }
            });

            microTickComboBox.setName("microTickComboBox");
        }

        return microTickComboBox;
    }

    /**
     * Method returns and initializes a new JBigDecimalValidatingField with
     * minValue, maxValue and decimal places and adds the keyReleased listener
     * that writes the value to getParameter().microPerMacroNom.
     * 
     * @return JBigDecimalValidatingField
     */
    protected JBigDecimalValidatingField getMicroPerMacroNomBigDecimalTextField()
    {
        if (microPerMacroNomBigDecimalTextField == null)
        {
            microPerMacroNomBigDecimalTextField = new JBigDecimalValidatingField();

            // The value is written back on every key release, so the parameter follows each
            // keystroke. It is not updated when the value changes without a key event, such as
            // through setValue in setParameter.
            microPerMacroNomBigDecimalTextField.addKeyListener(new KeyAdapter()
            {
                public void keyReleased(KeyEvent pEvent)
                {
                    getParameter().setMicroPerMacroNom(
                            microPerMacroNomBigDecimalTextField.getValue());
                }
            });

            // Entry is limited to 20 through 240 with up to 5 decimal places, and the field may
            // not be left empty. How values outside this range are handled depends on
            // JBigDecimalValidatingField.
            microPerMacroNomBigDecimalTextField.setMinValue(new BigDecimal("20"));
            microPerMacroNomBigDecimalTextField.setMaxValue(new BigDecimal("240"));
            microPerMacroNomBigDecimalTextField.setDecimalPlaces(5);
            microPerMacroNomBigDecimalTextField.setNullable(false);
            
            microPerMacroNomBigDecimalTextField
                    .setName("microPerMacroNomBigDecimalTextField");
        }

        return microPerMacroNomBigDecimalTextField;
    }

    /**
     * Method returns and initializes a new JIntegerValidatingField with
     * minValue and maxValue and adds the keyReleased listener that writes the
     * value to getParameter().microPerCycle.
     * 
     * @return JIntegerValidatingField
     */
    protected JIntegerValidatingField getMicroPerCycleBoundedIntegerTextField()
    {
        if (microPerCycleBoundedIntegerTextField == null)
        {
            microPerCycleBoundedIntegerTextField = new JIntegerValidatingField();

            // Same keystroke-driven write-back as the macro field, here passing the field's
            // integer value to setMicroPerCycle.
            microPerCycleBoundedIntegerTextField.addKeyListener(new KeyAdapter()
            {
                public void keyReleased(KeyEvent pEvent)
                {
                    getParameter().setMicroPerCycle(
                            microPerCycleBoundedIntegerTextField.getValue());
                }
            });

            // The accepted range is 640 through 640000 inclusive, and an empty field is not
            // allowed.
            microPerCycleBoundedIntegerTextField.setMinValue(640);
            microPerCycleBoundedIntegerTextField.setMaxValue(640000);
            microPerCycleBoundedIntegerTextField.setNullable(false);
            microPerCycleBoundedIntegerTextField
                    .setName("microPerCycleBoundedIntegerTextField");
        }

        return microPerCycleBoundedIntegerTextField;
    }
}
