/*
 * Shows and edits three node-level LIN transport-protocol values in a captioned details panel: the
 * maximum number of response-pending frames, P2 timing and P2 max. The constructor builds the
 * layout once through initialize, whose calls to the lazy getters create each label and integer
 * field on first use. setParameter or setModel binds a TPLINNodeParameter and copies its values
 * into the fields. From then on, each key release in a field writes that field's current value
 * back into the bound object, so a parameter must be bound before the user types.
 */
package de.evrirel.eedb.network.ui.lin.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.tp.lin.TPLINNodeParameter;
import de.tellevo.swing.text.JIntegerValidatingField;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class LINTPNodeParameterUIDetails
    extends CaptionPanel {

	private JLabel p2TimingLabel;
	private JLabel p2MaxLabel;
	private JLabel maxNumberFrames;
	private JIntegerValidatingField p2TimingTextField;
	private JIntegerValidatingField p2MaxTextField;
	private JIntegerValidatingField maxNumberFramesTextField;
	private TPLINNodeParameter mParameter;

	private JComponent tp30Separator;
	
    /**
     * initialize runs here, so every child component exists as soon as the panel is constructed.
     */
    public LINTPNodeParameterUIDetails()
    {
        super();
        initialize();
        setName("TPLINNodeParameterUIDetails");
    }

    public final TPLINNodeParameter getParameter()
    {
        return mParameter;
    }

    /**
     * The reference is stored before the null check. Passing null clears it but leaves the fields
     * showing the previous values.
     */
    public final void setParameter(TPLINNodeParameter pParameter)
    {
        mParameter = pParameter;

        if(mParameter == null)
        {
            return;
        }

        getP2TimingTextField().setValue(pParameter.getP2Timing());
        getP2MaxTextField().setValue(pParameter.getP2Max());
        getMaxNumberFramesTextField().setValue(pParameter.getMaxNumberOfRespPendingFrames());
    }
    
    /**
     * Untyped entry point that delegates to setParameter. null passes through the cast, but any
     * other non-TPLINNodeParameter object raises ClassCastException.
     */
    public void setModel(final Object pObject)
    {
    	setParameter((TPLINNodeParameter)pObject);
    }

    /**
     * This method initializes this
     */
    private void initialize() {
        // Uses the same nine columns as the channel panel, with only columns 3 and 5 used. There
        // are eight rows: content rows 1, 3, 5 and 7, each followed by a related gap.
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
            }
        ));

        // Column 1, row 1, nine columns wide, so the titled separator spans the full width above
        // the three fields.
        add(getLowLevelSeparator(), new CellConstraints(1, 1, 9, 1));

        add(getMaxNumberFramesLabel(), new CellConstraints(3, 3));
        add(getMaxNumberFramesTextField(), new CellConstraints(5, 3));
        
        add(getP2TimingLabel(), new CellConstraints(3, 5));
		add(getP2TimingTextField(), new CellConstraints(5, 5));
		
		add(getP2MaxLabel(), new CellConstraints(3, 7));
		add(getP2MaxTextField(), new CellConstraints(5, 7));
    }
    
    /**
     * This method initializes lowLevelSeparator	
     * 	
     * @return javax.swing.JComponent	
     */
    protected javax.swing.JComponent getLowLevelSeparator() {
        if (tp30Separator == null) {
        	tp30Separator = DefaultComponentFactory.getInstance().createSeparator("TP3.0-Parameter");
        	tp30Separator.setName("lowLevelSeparator");
        }
        return tp30Separator;
    }

    /**
     * This method initializes p2MaxTextField
     * 	
     * @return JIntegerValidatingField	
     */
    protected JIntegerValidatingField getP2MaxTextField()
	{
		// Created and configured only on the first call. Later calls return the same field, so the
		// key listener is attached once.
		if (p2MaxTextField == null)
		{
			p2MaxTextField = new JIntegerValidatingField();
			p2MaxTextField.addKeyListener(new KeyAdapter()
			{
				// Runs for every key released in the field, including keys that change no text.
				// The parameter is therefore updated after each keystroke rather than on focus
				// loss, and getParameter() must not be null at that moment.
				public void keyReleased(KeyEvent pEvent)
				{
					getParameter().setP2Max(p2MaxTextField.getValue());
				}
			});
			// P2 max is limited to 0 through 2000 and may not be left empty.
			p2MaxTextField.setMinValue(0);
	    	p2MaxTextField.setMaxValue(2000);
	    	p2MaxTextField.setNullable(false);
			p2MaxTextField.setName("p2MaxTextField");
		}
		return p2MaxTextField;
	}
    
    /**
     * This method initializes p2TimingTextField
     * 	
     * @return JIntegerValidatingField	
     */
    protected JIntegerValidatingField getP2TimingTextField()
	{
		if (p2TimingTextField == null)
		{
			p2TimingTextField = new JIntegerValidatingField();
			p2TimingTextField.addKeyListener(new KeyAdapter()
			{
				public void keyReleased(KeyEvent pEvent)
				{
					getParameter().setP2Timing(p2TimingTextField.getValue());
				}
			});
			// P2 timing is limited to 0 through 511 and may not be left empty.
			p2TimingTextField.setMinValue(0);
	    	p2TimingTextField.setMaxValue(511);
	    	p2TimingTextField.setNullable(false);
			p2TimingTextField.setName("p2TimingTextField");
		}
		return p2TimingTextField;
	}
    
    /**
     * This method initializes maxNumberFramesTextField
     * 	
     * @return JIntegerValidatingField	
     */
    protected JIntegerValidatingField getMaxNumberFramesTextField()
	{
		if (maxNumberFramesTextField == null)
		{
			maxNumberFramesTextField = new JIntegerValidatingField();
			maxNumberFramesTextField.addKeyListener(new KeyAdapter()
			{
				public void keyReleased(KeyEvent pEvent)
				{
					getParameter().setMaxNumberOfRespPendingFrames(maxNumberFramesTextField.getValue());
				}
			});
			// The response-pending frame count is limited to 0 through 255 and may not be left
			// empty.
			maxNumberFramesTextField.setMinValue(0);
	    	maxNumberFramesTextField.setMaxValue(255);	    	
	    	maxNumberFramesTextField.setNullable(false);
			maxNumberFramesTextField.setName("maxNumberFramesTextField");
		}
		return maxNumberFramesTextField;
	}

    /**
     * This method initializes p2MaxLabel	
     * 	
     * @return javax.swing.JLabel	
     */
    protected JLabel getP2MaxLabel()
	{
		if (p2MaxLabel == null)
		{
			p2MaxLabel = new JLabel();
			p2MaxLabel.setText("P2-MAX");
			p2MaxLabel.setName("p2MaxLabel");
		}
		return p2MaxLabel;
	}

	/**
	 * This method initializes p2TimingLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	protected JLabel getP2TimingLabel()
	{
		if (p2TimingLabel == null)
		{
			p2TimingLabel = new JLabel();
			p2TimingLabel.setText("P2-TIMING");
			p2TimingLabel.setName("p2TimingLabel");
		}
		return p2TimingLabel;
	}

	/**
	 * This method initializes maxNumberFrames
	 * 
	 * @return javax.swing.JLabel
	 */
    protected JLabel getMaxNumberFramesLabel()
	{
		// The field named maxNumberFrames holds this label, not a number. initialize places it in
		// column 3 of row 3, beside its text field.
		if (maxNumberFrames == null)
		{
			maxNumberFrames = new JLabel();
			maxNumberFrames.setText("MAX-NUMBER-OF-RESP-PENDING-FRAMES");
			maxNumberFrames.setName("maxNumberFrames");
		}
		return maxNumberFrames;
	}
}
