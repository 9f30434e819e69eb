/*
 * Swing panel that edits the length of a ParameterLCStringProperty through a single big-integer
 * field beside a label. setModel stores the property and copies its length into the field. Each
 * key release in the field then writes the typed value back, or restores the stored length when
 * the value exceeds 4294967295. Only the no-argument constructor lays out the label and field; the
 * other constructors leave the panel empty.
 */
package de.evrirel.eedb.network.ui.most.subpanels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.most.ParameterLCStringProperty;
import de.tellevo.swing.text.JBigIntegerValidatingField;

import java.awt.LayoutManager;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigInteger;
import java.util.ResourceBundle;

import javax.swing.JLabel;

public class ParameterLengthCodedStringPropertyUI extends CaptionPanel
{

	/**
	 * Created lazily by getIntegerValueUI, which setData also calls, so the field can exist even
	 * in a panel whose constructor never added it.
	 */
	private JBigIntegerValidatingField	integerValueUI				= null;
	private JLabel						lengthLabel					= null;
	/**
	 * Property being edited; it stays null until setModel receives a non-null object, and the key
	 * listener dereferences it.
	 */
	private ParameterLCStringProperty	data						= null;

	private static ResourceBundle		resGUI						= ResourceBundle.getBundle( "GUI" );

    /**
     * This is the default constructor
     * @see de.evrirel.eedb.network.beansUI.CaptionPanel
     */
    public ParameterLengthCodedStringPropertyUI( )
    {
        super();
        initialize();
        setName( "ParameterStringPropertyUI" );
    }

    /**
     * Creates the panel with the given layout
     * @param layout as Layout
     * @see de.evrirel.eedb.network.beansUI.CaptionPanel
     */
    public ParameterLengthCodedStringPropertyUI( LayoutManager layout )
    {
        // Neither this constructor nor the next two calls initialize, so these panels contain no
        // label or field.
        super( layout );
        setName( "ParameterStringPropertyUI" );
    }

    /**
     * Creates the panel with the given layout and buffering
     * @param layout as Layout
     * @param isDoubleBuffered as boolean
     * @see de.evrirel.eedb.network.beansUI.CaptionPanel
     */
    public ParameterLengthCodedStringPropertyUI( LayoutManager layout, boolean isDoubleBuffered )
    {
        super( layout, isDoubleBuffered );
        setName( "ParameterStringPropertyUI" );
    }

    /**
     * Creates the panel with the given buffering
     * @param isDoubleBuffered as boolean
     * @see de.evrirel.eedb.network.beansUI.CaptionPanel
     */
    public ParameterLengthCodedStringPropertyUI( boolean isDoubleBuffered )
    {
        super( isDoubleBuffered );
        setName( "ParameterStringPropertyUI" );
    }

    private void initialize()
    {
        // Fixed 400 by 300 size with a dialog border; the layout has a right-aligned label column,
        // a gap and a 150 pixel field column, with one content row followed by a gap row.
        setSize( 400, 300 );
        setBorder( Borders.DIALOG_BORDER );
        FormLayout layout = new FormLayout( new ColumnSpec[]{

        ColumnSpec.decode( "right:pref" ) ,
            FormFactory.RELATED_GAP_COLSPEC ,
            ColumnSpec.decode( "left:150px" ) }, new RowSpec[]{
                FormFactory.DEFAULT_ROWSPEC ,
                FormFactory.RELATED_GAP_ROWSPEC
                } );
        setLayout( layout );
        CellConstraints cc = new CellConstraints();
        add( getLengthLabel() , cc.xy( 1, 1 ) );
        // The field fills its 150 pixel cell horizontally and keeps its default height.
        add( getIntegerValueUI() , cc.xy( 3, 1, "fill, default" ) );

        setPanelClassification( DETAILS );
    }

    private JBigIntegerValidatingField getIntegerValueUI()
    {
        if ( integerValueUI == null )
        {
            integerValueUI = new JBigIntegerValidatingField();
            integerValueUI.addKeyListener( new KeyAdapter()
            {
                public void keyReleased( KeyEvent e )
                {

                	// Runs on every key release, so the check applies to each intermediate value:
                	// typing 4294967296 makes the field jump back to the stored length, while
                	// 4294967295 or less, or a null value, is written to the property.
                	if(	integerValueUI.getValue() != null && integerValueUI.getValue().compareTo(new BigInteger("4294967295")) > 0)
                	{
                		// The rejected input is replaced by the length the property currently
                		// reports, and the property itself is left unchanged.
                		integerValueUI.setValue( getData().getLength() );
                	}
                	else
                	{
                		// everything is fine -> set new value
                		getData().setLength( integerValueUI.getValue() );
                	}
                }
            } );

            integerValueUI.setName( "integerValueUI" );
        }
        return integerValueUI;
    }

    private JLabel getLengthLabel()
    {
        if ( lengthLabel == null )
        {
            lengthLabel = new JLabel();
            lengthLabel.setText( resGUI.getString( "MOSTParameterShortStreamProperty.Label.MaxLength" ) );
            lengthLabel.setName( "lengthLabel" );
        }
        return lengthLabel;
    }

    private ParameterLCStringProperty getData()
    {
        return data;
    }

    public void setModel( Object object )
    {
        // The cast throws ClassCastException for anything but a ParameterLCStringProperty; null
        // passes the cast.
        setData( ( ParameterLCStringProperty ) object );
    }

    private void setData( ParameterLCStringProperty newValue )
    {
        // Reference comparison: passing the same object again does not refresh the field, and
        // passing null clears data but leaves the old length in the field.
        if ( getData() != newValue )
        {
            data = newValue;
            if ( getData() != null )
            {
                // Setting the value from code raises no key event, so keyReleased does not run and
                // nothing is written back to the property here.
                getIntegerValueUI().setValue( getData().getLength() );
            }
        }
    }

}
