/*
 * Lays out the detail form for a floating-point number property and supplies the floating-point
 * variant of the range editor. initialize builds a FormLayout grid holding the range label and
 * range text, the unit row and the range table. recalculateValueRange refreshes the range text
 * from the current property. createNumberRangeUI gives the superclass a FloatNumberRangeUI wired
 * to this panel.
 */
package de.evrirel.eedb.network.ui.most.subpanels.most;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

public class FloatNumberPropertyPanel extends NumberPropertyPanel
{

    /**
     * This is the default constructor
     */
    public FloatNumberPropertyPanel()
    {
        super();
        setName("FloatNumberPropertyPanel"); //$NON-NLS-1$
    }

    /**
     * This method initializes this
     */
    @Override
    protected void initialize()
    {
        setSize(647, 822);
        setBorder(Borders.DIALOG_BORDER);
        // Columns 1, 3, 5 and 7 hold content and columns 2, 4 and 6 are gaps; row 4 is a fixed
        // 15dlu gap before the growing row 5 that takes the range table.
        FormLayout layout = new FormLayout(
                new ColumnSpec[]
                {
                    ColumnSpec.decode("right:pref"), FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("pref:grow(1.0)"), FormFactory.UNRELATED_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC, FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("pref:grow(1.0)")
                },
                new RowSpec[]
                {
                    FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, RowSpec.decode("15dlu"), RowSpec.decode("pref:grow(1.0)")
                });
        // Groups columns 3 and 7 so both growing columns keep the same width.
        layout.setColumnGroups(new int[][]
        {
            {
                3, 7
            }
        });
        setLayout(layout);
        setPanelClassification(DETAILS);
        CellConstraints cc = new CellConstraints();
        add(getRangeLabel(), new CellConstraints(1, 1));
        // Spans columns 3 to 7, so the range text stretches across both value columns.
        add(getValueRangeTextField(), new CellConstraints(3, 1, 5, 1));
        add(getUnitLabel(), cc.xy(1, 3));
        add(getSelectObjectPanel(), new CellConstraints(3, 3, 5, 1));
        add(getRangeUI(), new CellConstraints(1, 5, 7, 1));
    }

    @Override
    protected void recalculateValueRange()
    {
        // With no property the text is cleared instead of keeping the previous property's range.
        if (getProperty() == null)
        {
            getValueRangeTextField().setText(null);
        }
        else
        {
            getValueRangeTextField().setText(getProperty().getRangeAsString(false));
        }
    }

    @Override
    protected NumberRangeUI createNumberRangeUI()
    {
        return new FloatNumberRangeUI(this);
    }
}
