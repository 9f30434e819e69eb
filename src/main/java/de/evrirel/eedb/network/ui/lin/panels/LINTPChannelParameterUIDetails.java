/*
 * Edits a LIN transport-protocol channel parameter by reusing the CAN channel details panel and
 * adding a drop-not-requested-NAD checkbox. initialize replaces the inherited layout and places
 * the inherited separator and timeout fields below the new checkbox. setLINParameter loads a
 * parameter into the widgets, and the checkbox then writes user changes back to the object
 * returned by getLINParameter. The CAN setter always throws, so a parameter can only be bound
 * through the LIN setter.
 */
package de.evrirel.eedb.network.ui.lin.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.tp.can.TPCANChannelParameter;
import de.evrirel.eedb.network.businessobjects.tp.lin.TPLINChannelParameter;
import de.evrirel.eedb.network.ui.can.panels.CANTPChannelParameterUIDetails;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

public class LINTPChannelParameterUIDetails
    extends CANTPChannelParameterUIDetails {

    private JCheckBox dropNadCheckbox;
    private JLabel dropNadLabel;

    /**
     * Created on the first call and cached, so initialize and setLINParameter work on the same
     * instance and the listener is registered only once.
     */
    private JCheckBox getDropNadCheckbox()
    {
        if (dropNadCheckbox == null) {
            dropNadCheckbox = new JCheckBox();
            // Swing does not fire ActionListeners when setSelected is called from setLINParameter,
            // so only user clicks reach the parameter. A parameter must already be bound, because
            // the listener calls a setter on getLINParameter's result.
            dropNadCheckbox.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    getLINParameter().setDropNotRequestedNad(dropNadCheckbox.isSelected());
                }
            });
            dropNadCheckbox.setName("dropNadCheckbox");
        }
        return dropNadCheckbox;
    }

    private JLabel getDropNadLabel()
    {
        if (dropNadLabel == null) {
            dropNadLabel = new JLabel();
            dropNadLabel.setText("DROP-NOT-REQUESTED-NAD");
            dropNadLabel.setName("dropNadLabel");
        }
        return dropNadLabel;
    }

    /**
     * Nine columns: a narrow first column, then two right-aligned label and growing field pairs at
     * columns 3/5 and 7/9 with gaps between. Eleven rows alternate content rows (odd) and related
     * gaps (even). The checkbox and timeouts fill only the first pair, in rows 3 to 9.
     */
    @Override
    protected void initialize()
    {
        setPanelClassification(DETAILS);
        setCaption("Details");
        setBorder(Borders.DIALOG_BORDER);
        setLayout(new FormLayout(new ColumnSpec[] {
                FormFactory.DEFAULT_COLSPEC,
                FormFactory.UNRELATED_GAP_COLSPEC,
                ColumnSpec.decode("right:default"),
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                ColumnSpec.decode("default:grow(1.0)"),
                FormFactory.UNRELATED_GAP_COLSPEC,
                ColumnSpec.decode("right:default"),
                FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                ColumnSpec.decode("default:grow(1.0)"),
            },
            new RowSpec[] {
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC,
                FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC
            }
        ));

        // CellConstraints(1, 1, 9, 1) means column 1, row 1, nine columns wide and one row high,
        // so the separator spans the full panel width.
        add(getLowLevelSeparator(), new CellConstraints(1, 1, 9, 1));

        add(getDropNadLabel(), new CellConstraints(3, 3));
        add(getDropNadCheckbox(), new CellConstraints(5, 3));

        add(getTimeoutASLabel(), new CellConstraints(3, 5));
        add(getTimeoutASTextField(), new CellConstraints(5, 5));

        add(getTimeoutCRLabel(), new CellConstraints(3, 7));
        add(getTimeoutCRTextField(), new CellConstraints(5, 7));

        add(getTimeoutCSLabel(), new CellConstraints(3, 9));
        add(getTimeoutCSTextField(), new CellConstraints(5, 9));

        // These limits are set after the fields are added, so each timeout field accepts at most
        // 1023 in this panel.
        getTimeoutASTextField().setMaxValue(1023);
        getTimeoutCRTextField().setMaxValue(1023);
        getTimeoutCSTextField().setMaxValue(1023);
    }

    /**
     * A CAN parameter is never accepted here; every call ends in UnsupportedOperationException.
     */
    @Override
    protected void setCANParameter(final TPCANChannelParameter pObject)
    {
        throw new UnsupportedOperationException("No-no-no");
    }

    /**
     * The reference is stored before the null check. Passing null clears it but leaves the widgets
     * showing the previous parameter's values.
     */
    @Override
    protected void setLINParameter(final TPLINChannelParameter pParameter)
    {
        mParameter = pParameter;

        if (mParameter == null) {
            return;
        }

        getDropNadCheckbox().setSelected(pParameter.isDropNotRequestedNad());
        getTimeoutASTextField().setValue(pParameter.getTimoutAs());
        getTimeoutCRTextField().setValue(pParameter.getTimoutCr());
        getTimeoutCSTextField().setValue(pParameter.getTimoutCs());
    }

    /**
     * Narrows the inherited getter's result with a cast. Any object that is not a
     * TPLINChannelParameter raises ClassCastException here.
     */
    private TPLINChannelParameter getLINParameter()
    {
        return (TPLINChannelParameter) super.getParameter();
    }
}
