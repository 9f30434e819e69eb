package de.evrirel.eedb.network.ui.flexray.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.global.FlexRayControllerParameter;
import de.tellevo.swing.text.JIntegerValidatingField;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel for the latestTx parameter of a FlexRayControllerParameter.
 */
public class FlexRayControllerParameterUIDetailsLowLatestTx extends JPanel
{
	private static final long serialVersionUID = 1L;

	private JLabel platesttxLabel;

    private JIntegerValidatingField latestTXBoundedIntegerTextField;

    /**
     * Null until setParameter runs; typing in the field before then fails in the key listener.
     */
    private FlexRayControllerParameter mParameter;

    /**
     * Constructor, initializes the panel.
     */
    public FlexRayControllerParameterUIDetailsLowLatestTx()
    {
        super();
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
     * latestTx.
     * 
     * @param pParameter
     *            The FlexRayControllerParameter
     */
    public final void setParameter(FlexRayControllerParameter pParameter)
    {
        // Stored before the field is filled so that listener callbacks reach this parameter. The
        // argument must not be null.
        mParameter = pParameter;

        getLatestTXBoundedIntegerTextField().setValue(pParameter.getLatestTx());
    }

    /**
     * Method initializes the pLatestTxEntry with platesttxLabel.
     */
    private void initialize()
    {
        setBorder(Borders.DIALOG_BORDER);

        // Six columns: label, gap, field, then a second label and field pair with no separating
        // gap column. Only columns 1 and 3 of row 1 are used.
        setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec
                .decode("right:110dlu"),
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                ColumnSpec.decode("32dlu:grow"),
                ColumnSpec.decode("right:130dlu"),
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                ColumnSpec.decode("32dlu:grow") }, new RowSpec[] {
                FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC }));

        add(getPlatesttxLabel(), "1, 1");
        add(getLatestTXBoundedIntegerTextField(), "3,1");
    }

    /**
     * Method returns and initializes a new JLabel with setText.
     * 
     * @return JLabel
     */
    protected JLabel getPlatesttxLabel()
    {
        if (platesttxLabel == null)
        {
            platesttxLabel = new JLabel();
            platesttxLabel.setText("pLatestTx [Minislot]");
            platesttxLabel.setName("platesttxLabel");
        }

        return platesttxLabel;
    }

    /**
     * Method returns and initializes a new JIntegerValidatingField with
     * appropriated minValue, maxValue and adds the keyReleased listener that
     * writes the value to getParameter().latestTx.
     * 
     * @return JIntegerValidatingField
     */
    protected JIntegerValidatingField getLatestTXBoundedIntegerTextField()
    {
        if (latestTXBoundedIntegerTextField == null)
        {
            latestTXBoundedIntegerTextField = new JIntegerValidatingField();

            latestTXBoundedIntegerTextField.addKeyListener(new KeyAdapter()
            {
                public void keyReleased(KeyEvent pEvent)
                {
                    // The integer is narrowed to short for the parameter; the field maximum of
                    // 7981 fits in a short, so no value in range wraps around. getValue is
                    // dereferenced directly, relying on the field being non-nullable.
                    getParameter().setLatestTx(
                            latestTXBoundedIntegerTextField.getValue()
                                    .shortValue());
                }
            });

            // Valid range is 0 to 7981 minislots, and an empty value is not permitted.
            latestTXBoundedIntegerTextField.setMinValue(0);
            latestTXBoundedIntegerTextField.setMaxValue(7981);
            latestTXBoundedIntegerTextField.setNullable(false);

            latestTXBoundedIntegerTextField
                    .setName("latestTXBoundedIntegerTextField");
        }

        return latestTXBoundedIntegerTextField;
    }
}
