/*
 * Builds the general section of a review form: a form-layout panel with an ECU type selector, a
 * supplier text field, a reminder date picker and an add/remove table of part numbers. The
 * constructor places the labels and the two plain fields, then calls initialize to add the lazily
 * created selector and part-number panel. setModel must be given a Review before edits reach any
 * data. It pushes the review's values into the widgets and binds the shared part-number table
 * model to it. From then on, the widget listeners write user changes back into that same review
 * object.
 */
package de.evrirel.eedb.network.ui.review.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.review.EcuType;
import de.evrirel.eedb.network.businessobjects.review.Review;
import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.evrirel.eedb.network.ui.common.SelectObjectPanel;
import de.evrirel.eedb.network.ui.review.models.PartNumberTableModel;
import de.tellevo.swing.table.JTableWithGroupableHeader;
import de.tellevo.swing.text.JBoundTextField;
import de.tellevo.swing.text.MaximumLengthTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.jdesktop.swingx.JXDatePicker;

public class ReviewUIIdent extends CaptionPanel
{
    private JTableWithGroupableHeader mTablePartNumbers;
    private PanelAddRemove mPanelAddRemovePartNumbers;
    /**
     * Created once with the panel and kept for its whole life; setReview rebinds it to each new
     * review instead of creating a new model.
     */
    private PartNumberTableModel mPartNumberTableModel = new PartNumberTableModel();
    private SelectObjectPanel mSelectEcuTypePanel;
    /**
     * The review being edited; it stays null until setModel is called, which is why the supplier
     * and date listeners check it before writing.
     */
    private Review mReview;
    private JTextField mZuliefererTextField;
    JXDatePicker mWiedervorlageDateChooser;

    public ReviewUIIdent()
    {
        setCaption("Allgemein");
        setBorder( Borders.DIALOG_BORDER );
        // Three columns (right-aligned labels, a related gap, a growing field column) and ten
        // rows. Rows 1, 3 and 5 hold the ECU type, supplier and reminder lines. Row 8 is a fixed
        // 144dlu filled area that receives the part-number panel across all three columns.
        setLayout( new FormLayout(
        new ColumnSpec[] { ColumnSpec.decode( "right:default" ),
                FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode( "default:grow(1.0)" ), },
        new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
                FormFactory.DEFAULT_ROWSPEC, RowSpec.decode( "fill:144dlu" ),
                FormFactory.PARAGRAPH_GAP_ROWSPEC, RowSpec.decode( "70dlu:grow(1.0)" ), } ) );

        JLabel label = new JLabel();
        label.setText( "Steuergerätetyp" );
        // An argument-less CellConstraints means cell (1,1), so this label lines up with the ECU
        // selector that initialize puts at (3,1).
        this.add( label, new CellConstraints() );

        JLabel zuliefererLabel = DefaultComponentFactory.getInstance().createLabel( "Zulieferer" );
        this.add( zuliefererLabel, new CellConstraints( 1, 3 ) );

        mZuliefererTextField = new JBoundTextField();
        mZuliefererTextField.setName( "mZuliefererTextField" );
        // No property name is given, so every property change the field fires copies its current
        // text into the review's supplier. Changes fired while the panel is still being built are
        // dropped because mReview is still null.
        mZuliefererTextField.addPropertyChangeListener( new PropertyChangeListener()
        {

            public void propertyChange( PropertyChangeEvent pPropertyChangeEvent )
            {
                if( mReview != null )
                    mReview.setSupplier( mZuliefererTextField.getText() );
            }
        } );

        this.add( mZuliefererTextField, new CellConstraints( 3, 3 ) );

        JLabel wiedervorlageDatumLabel = DefaultComponentFactory.getInstance().createLabel(
        "Wiedervorlage" );
        this.add( wiedervorlageDatumLabel, new CellConstraints( 1, 5 ) );

        mWiedervorlageDateChooser = new JXDatePicker();
        mWiedervorlageDateChooser.setName( "mWiedervorlageDateChooser" );
        // Only the "date" property is observed. setDate in setReview therefore also fires this
        // listener, which simply writes the review's own reminder back to it.
        mWiedervorlageDateChooser.addPropertyChangeListener( "date", new PropertyChangeListener()
        {
            public void propertyChange( PropertyChangeEvent evt )
            {
                if( mReview != null )
                    mReview.setReminder( mWiedervorlageDateChooser.getDate() );
            }
        } );
        this.add( mWiedervorlageDateChooser, new CellConstraints( 3, 5 ) );

        // Must run after setLayout, because initialize adds components using cell constraints that
        // refer to this layout's rows and columns.
        initialize();

        setName( "ReviewUIIdent" );

    }

    /**
     * The model must be a non-null Review; any other type fails the cast.
     */
    public void setModel( Object pModel )
    {
        setReview( (Review)pModel );
    }

    private void setReview( Review pReview )
    {
        // Assigned first so that listeners fired by the following setText and setDate calls write
        // into the new review rather than the previous one.
        this.mReview = pReview;
        mZuliefererTextField.setText( mReview.getSupplier() );
        this.mPartNumberTableModel.setModel( pReview );
        // JTable.setModel can rebuild the table's columns, so the column-0 editor is installed
        // only afterwards, at the end of this method.
        this.getTablePartNumbers().setModel( mPartNumberTableModel );
        this.getSelectEcuTypePanel().setSelectedObject( mReview.getEcuType() );
        this.getSelectEcuTypePanel().setFactory( getFactory() );

        this.mWiedervorlageDateChooser.setDate( mReview.getReminder() );

        // Part numbers in the first column are edited through a field limited to 20 characters. A
        // fresh editor is built on every setReview call.
        MaximumLengthTextField lMaximumLengthTextField = new MaximumLengthTextField( 20 );
        lMaximumLengthTextField.setName( "lMaximumLengthTextField" );
        DefaultCellEditor lCellEditor = new DefaultCellEditor( lMaximumLengthTextField );
        mTablePartNumbers.getColumnModel().getColumn( 0 ).setCellEditor( lCellEditor );
    }

    /**
     * Adds the ECU type selection and the part number panel.
     */
    private void initialize()
    {
        this.add( getSelectEcuTypePanel(), new CellConstraints( 3, 1 ) );
        // Spans columns 1 to 3 in row 8, the 144dlu filled row.
        this.add( getPanelAddRemovePartNumbers(), new CellConstraints( 1, 8, 3, 1 ) );
    }

    /**
     * Lazily creates the ECU type selection panel.
     * 
     * @return the ECU type selection panel
     */
    protected SelectObjectPanel getSelectEcuTypePanel()
    {
        if( mSelectEcuTypePanel == null )
        {
            mSelectEcuTypePanel = new SelectObjectPanel( EcuType.class );
            mSelectEcuTypePanel.setActionListener( new ActionListener()
            {
                public void actionPerformed( ActionEvent pActionEvent )
                {
                    // A non-null choice is replaced by the instance that the factory's
                    // registerObject returns, and that instance is what the review stores.
                    // Clearing the selection stores null as the ECU type.
                    EcuType lEcuType = (EcuType)mSelectEcuTypePanel.getSelectObject();
                    if( lEcuType != null )
                        lEcuType = getFactory().registerObject( lEcuType );
                    mReview.setEcuType( lEcuType );
                }
            } );
            mSelectEcuTypePanel.setName( "mSelectEcuTypePanel" );
        }
        return mSelectEcuTypePanel;
    }

    /**
     * Lazily builds the add/remove panel with the part-number table inside its scroll pane. Add
     * appends a row to the shared model; remove deletes the rows currently selected in the table.
     */
    protected PanelAddRemove getPanelAddRemovePartNumbers()
    {
        if( mPanelAddRemovePartNumbers == null )
        {
            mPanelAddRemovePartNumbers = new PanelAddRemove();
            mPanelAddRemovePartNumbers.getScrollPane().setViewportView( getTablePartNumbers() );
            mPanelAddRemovePartNumbers.getAddButton().addActionListener( new ActionListener()
            {
                public void actionPerformed( ActionEvent pActionEvent )
                {
                    mPartNumberTableModel.addRow();
                }
            } );
            mPanelAddRemovePartNumbers.getRemoveButton().addActionListener( new ActionListener()
            {
                public void actionPerformed( ActionEvent pActionEvent )
                {
                    // The table's selected row indices are passed directly to the model as the
                    // rows to remove.
                    mPartNumberTableModel.removeRows( getTablePartNumbers().getSelectedRows() );
                }
            } );
            mPanelAddRemovePartNumbers.setName( "mPanelAddRemovePartNumbers" );
        }
        return mPanelAddRemovePartNumbers;
    }

    protected JTableWithGroupableHeader getTablePartNumbers()
    {
        if( mTablePartNumbers == null )
        {
            mTablePartNumbers = new JTableWithGroupableHeader();
            mTablePartNumbers.setName( "mTablePartNumbers" );
            // Makes every row 5 pixels taller than the table's initial row height.
            mTablePartNumbers.setRowHeight( mTablePartNumbers.getRowHeight() + 5 );
        }
        return mTablePartNumbers;
    }
}
