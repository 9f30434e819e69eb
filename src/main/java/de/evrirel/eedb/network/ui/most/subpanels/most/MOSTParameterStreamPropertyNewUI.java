/*
 * Lets the user choose one of four stream kinds (empty, simple, composed, bit-coded) for a
 * ParameterStreamProperty, and edit its minimum and maximum length and its byte order.
 * setParameterStreamProperty reads the model's case count, discriminator and bit-encoded flag,
 * then calls doClick on the matching radio button. Each button's listener reshapes the model's
 * cases, shows the matching sub-panel in a CardLayout and sets whether the byte order controls are
 * visible. Every widget is built lazily by its getter, and initialize calls those getters at
 * construction. The listeners dereference the model without a null check, so a model must be set
 * before any of them fires.
 */
package de.evrirel.eedb.network.ui.most.subpanels.most;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.most.IllegalOptypeCallTransformation;
import de.evrirel.eedb.network.businessobjects.most.ParameterPropertyCase;
import de.evrirel.eedb.network.businessobjects.most.ParameterShortStreamProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamCase;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamProperty;
import de.evrirel.eedb.network.errorhandling.IllegalAssociationException;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.most.subpanels.BitcodiertStreamPanel;
import de.evrirel.eedb.network.ui.most.subpanels.ComposedStreamPanel;
import de.evrirel.eedb.network.ui.most.subpanels.SimpleStreamPanel;
import de.tellevo.swing.text.JLongValidatingField;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

/*******************************************************************************
 *
 * Beschreibung: GUI-Klasse, um gemäß dem Typ des 
 * ParameterStreamProperty-Objekts (String, Struktur, Bitcodiert, Empty) die UIs 
 * anzuzeigen, um die entsprechenden Properties des ParameterStreamProperty-
 * Objekts befüllen zu können.
 * 
 ******************************************************************************/
public class MOSTParameterStreamPropertyNewUI extends CaptionPanel
{
    
    private JComboBox byteOrderComboBox;
    private JLabel byteOrderLabel;
    private JLabel streamTypLabel;
    /**
     * Holds the four stream-type radio buttons so that only one of them is selected at a time;
     * they are added once, in getStreamTypePanel.
     */
    private ButtonGroup buttonGroup= new ButtonGroup();
    private JPanel streamTypePanel;
    private JPanel emptyStreamPanel;
    private JRadioButton simpleStreamRadioButton;
    private ComposedStreamPanel composedStreamPanel;
    private BitcodiertStreamPanel bitcodiertStreamPanel;
    private SimpleStreamPanel simpleStreamPanel;
    private JPanel streamPanel;
    private JLongValidatingField maxLengthField;
    private JLongValidatingField minLengthField;
    private JLabel lengthLabel;
    private JLabel minLengthLabel;
    private JPanel panel;
    private JRadioButton composedStreamRadioButton;
    private JRadioButton bitcodiertStreamRadioButton;
    private JRadioButton emptyStreamRadioButton;
    /**
     * The model that every listener reads and changes; it is set by setParameterStreamProperty and
     * may be null until then.
     */
    private ParameterStreamProperty parameterStreamProperty;
    
    /**
     * Supplies the localized texts for the labels and radio buttons.
     */
    private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");
    
    public MOSTParameterStreamPropertyNewUI()
    {
        super();
        setName("MOSTParameterStreamPropertyUI"); 
        // initialize calls the lazy getters, so every sub-panel, field and radio button exists
        // once the constructor returns.
        initialize();
    }
    
    /* (non-Javadoc)
     * @see de.evrirel.eedb.network.beansUI.CaptionPanel#setModel(java.lang.Object)
     */
    @Override
    public void setModel(Object pObject)
    {
        // The cast throws ClassCastException for any other object type; resetPanel also reloads
        // the panel through this method.
        setParameterStreamProperty((ParameterStreamProperty) pObject);
    }
    
    /**
     * @return the {@link ParameterStreamProperty} object.
     */
    public ParameterStreamProperty getParameterStreamProperty()
    {
		return this.parameterStreamProperty;
	}
    
    /**
     * Setzt das ParameterStreamProperty-Objekt und initialisiert basierend 
     * auf seinem Typ (String, Strukur oder Bitcodiert) die entsprechende 
     * Auswahl.
     * 
     * @param pParameterStreamProperty	Das ParameterStreamProperty-Objekt
     * 									des Signals.
     */
    public void setParameterStreamProperty(ParameterStreamProperty pParameterStreamProperty)
    {
    		this.parameterStreamProperty = pParameterStreamProperty;
    		// Picks the stream kind from the model's state. No cases means an empty stream. One
    		// case without a discriminator means a simple stream. One case with a discriminator
    		// means bit-coded if the model is bit-encoded, otherwise composed. Two or more cases
    		// always mean composed. doClick runs the button's listener synchronously, so the model
    		// may already have been reshaped when the click returns.
    		switch (pParameterStreamProperty.getCases().size())
    		{
    			case 0:
    				// kein Fall gesetzt -> EmptyStream
    				this.getEmptyStreamRadioButton().doClick();
    				break;
    			case 1:
    			{
    				if (pParameterStreamProperty.getDiscriminatorParameter() == null)
    				{
    					// wenn Diskriminant nicht gesetzt, muss es ein einfacher Stream sein
    					this.getSimpleStreamRadioButton().doClick();
    					// The simple listener has just run on a model with exactly one case; it
    					// kept that case and cleared its indicator range, so this reads the same
    					// case back.
    					ParameterStreamCase streamCase = 
							(ParameterStreamCase) pParameterStreamProperty.getCases().iterator().next();
    					// The combo's own listener writes the selected byte order to the first
    					// case, so selecting the case's current value here only mirrors it.
    					this.getByteOrderComboBox().setSelectedItem(streamCase.getByteOrder());
    					// Decides, from the case's field positions, whether the byte order
    					// controls stay visible after the listener showed them.
    					this.selectedStreamCaseContentChanged(streamCase);
    					break;
    				}
    				if (pParameterStreamProperty.isBitEncoded())
	    				// wenn bitcodiert, dann muss es ein "Bitcoded Stream" sein
	    				this.getBitcodiertStreamRadioButton().doClick();
	    			else
	    				// immer wenn Diskriminant gesetzt und es ist kein 
	    				// Bitcodierter Stream, dann muss es ein "Composed Stream"
	    				this.getComposedStreamRadioButton().doClick();
	    			// The case is read only after the click because the bit-coded listener may
	    			// have deleted the old case and added a new one.
	    			ParameterStreamCase streamCase = (ParameterStreamCase) pParameterStreamProperty.getCases().iterator().next();
	    			this.getByteOrderComboBox().setSelectedItem(streamCase.getByteOrder());
    				this.selectedStreamCaseContentChanged(streamCase);
        			break;
    			}
    			// With several cases the composed listener keeps all of them and hands only the
    			// first to the composed panel; byte order handling is skipped here.
    			default:
    				// wenn mehr als ein Fall da ist, muss es ein "Composed Stream" sein
    				this.getComposedStreamRadioButton().doClick();
    		}
    		// UIs werden NUR bei Bedarf erzeugt. Deshalb die Werte in der 
    		// folgenden Weise setzen:
    		this.getMaxLengthField().setValue(this.getParameterStreamProperty().getLength());
    		// Short stream properties get no minimum length from the model, so in that case the
    		// minimum field keeps whatever value it showed before.
    		if (!(pParameterStreamProperty instanceof ParameterShortStreamProperty))
    		{
    			this.getMinLengthField().setValue(this.getParameterStreamProperty().getMinLength());
    		}
    }

    private void initialize()
    {
        // Three rows: the stream-type radio buttons in row 1, the length and byte order row in row
        // 3, and the card panel in row 5, which is the only row that grows vertically. Every child
        // spans all seven columns.
        setLayout(new FormLayout(
        		new ColumnSpec[] 
        			{
        				FormFactory.DEFAULT_COLSPEC, 
        				FormFactory.RELATED_GAP_COLSPEC, 
        				ColumnSpec.decode("default:grow(1.0)"), 
        				FormFactory.RELATED_GAP_COLSPEC, 
        				FormFactory.DEFAULT_COLSPEC, 
        				FormFactory.RELATED_GAP_COLSPEC, 
        				ColumnSpec.decode("default:grow(1.0)")
        			},
                new RowSpec[] 
                     {
                		FormFactory.DEFAULT_ROWSPEC, 
                		FormFactory.RELATED_GAP_ROWSPEC, 
                		FormFactory.DEFAULT_ROWSPEC, 
                		FormFactory.PARAGRAPH_GAP_ROWSPEC, 
                		RowSpec.decode("fill:default:grow(1.0)")
                    }));

        add(this.getPanel(), new CellConstraints(1, 3, 7, 1));
        add(this.getStreamPanel(), new CellConstraints(1, 5, 7, 1));
        add(this.getStreamTypePanel(), new CellConstraints(1, 1, 7, 1));
    }
    
    /**
     * Initialisiert die MOSTParameterStreamPropertyNewUI neu, damit alle im Panel 
     * gezeigten Daten synchron zum aktuellen Model sind. Die Methode wird dann 
     * aufgerufen, wenn im Laufe der Arbeit im DetailPanel Exceptions entstehen.
     */
    private void resetPanel()
    {
        // The reload is deferred with invokeLater so that it runs after the failing listener has
        // returned. setModel then clicks the button that matches the model's current state, which
        // selects the previous kind again.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                MOSTParameterStreamPropertyNewUI.this.setModel(
                        MOSTParameterStreamPropertyNewUI.this.getParameterStreamProperty());
            }
        });
    }

   
    protected JRadioButton getEmptyStreamRadioButton()
    {
        if (this.emptyStreamRadioButton == null)
        {
        		this.emptyStreamRadioButton = new JRadioButton();
        		this.emptyStreamRadioButton.addActionListener(new ActionListener () {

					public void actionPerformed(ActionEvent e)
					{
						// ButtonGroup deselects the other buttons without firing their action
						// listeners, so each listener only checks its own selection.
						if (emptyStreamRadioButton.isSelected())
						{
							// prüfen, ob es die Anforderungen erfüllt
							IllegalAssociationException ex = getParameterStreamProperty().canReleaseCases();
							if (ex != null)
							{
								EEDBOptionPane.showMessageDialog(ex);
								resetPanel();
								return;
							}
							
							// im Falle eines EmptyStreams werden alle evtl. vorhandenen Fälle gelöscht
							if (getParameterStreamProperty().getCases().size() > 0)
							{
								try
									{
									// Iterates over a copy because deleteCase removes entries from
									// the collection that is being looped over.
									for (Object caseObj : new ArrayList<ParameterPropertyCase>(getParameterStreamProperty().getCases()))
										getParameterStreamProperty().deleteCase((ParameterPropertyCase) caseObj);
									}
								catch (IllegalOptypeCallTransformation lex)
									{
									// A failure can happen after some cases were already deleted,
									// so the panel is reloaded from whatever the model now holds.
									EEDBOptionPane.showMessageDialog(lex);
									resetPanel();
									return;
									}
							}
							
							// Stream ist nicht bitcodiert => isBitEncoded=false
							getParameterStreamProperty().setBitEncoded(false);
							
							CardLayout cl = (CardLayout) MOSTParameterStreamPropertyNewUI.this.getStreamPanel().getLayout();
							cl.show(MOSTParameterStreamPropertyNewUI.this.getStreamPanel(), MOSTParameterStreamPropertyNewUI.this.getEmptyStreamPanel().getName());
							// The discriminator is cleared only after all cases have been removed
							// and the empty card is showing.
							getParameterStreamProperty().resetDiscriminatorParameterNoException(null);
							
							// Empty, composed and bit-coded streams all hide the byte order
							// controls; only the simple listener shows them.
							getByteOrderLabel().setVisible(false);
							getByteOrderComboBox().setVisible(false);
						}
					}});
        		this.emptyStreamRadioButton.setText(resGUI.getString(
                        "MOSTParameterStreamPropertyNewUI.radioButton.emptyStream")); //$NON-NLS-1$
        		this.emptyStreamRadioButton.setName("emptyStreamRadioButton"); //$NON-NLS-1$
        }       
        return emptyStreamRadioButton;
    }
  
    protected JRadioButton getComposedStreamRadioButton()	 {
        if (composedStreamRadioButton == null) {
        		composedStreamRadioButton= new JRadioButton();
        		composedStreamRadioButton.addActionListener(new ActionListener () {

					public void actionPerformed(ActionEvent e)
					{
						if (composedStreamRadioButton.isSelected())
						{
							CardLayout cl = (CardLayout) MOSTParameterStreamPropertyNewUI.this.getStreamPanel().getLayout();
							cl.show(MOSTParameterStreamPropertyNewUI.this.getStreamPanel() , MOSTParameterStreamPropertyNewUI.this.getComposedStreamPanel().getName());		
							
							// wenn es keinen Fall gibt, dann wird dieser Fall gleich erzeugt.
							ParameterStreamCase parameterStreamCase;
							// A case is created only when there is none, for example when
							// switching from empty. Existing cases are all kept, and the first one
							// is passed to the composed panel.
							if (getParameterStreamProperty().getCases().size() == 0)
							{
								parameterStreamCase = new ParameterStreamCase();
								getParameterStreamProperty().addCase(parameterStreamCase);
							}
							else
								parameterStreamCase = (ParameterStreamCase) getParameterStreamProperty().getCases().iterator().next();

							//		jetzt gibt es also auf jeden Fall einen Fall
							getParameterStreamProperty().setBitEncoded(false);
							// The sub-panel's model is set only after the card has been shown and
							// the bit-encoded flag has been cleared.
							getComposedStreamPanel().setModel(getParameterStreamProperty(), parameterStreamCase, getFactory());
							
							getByteOrderLabel().setVisible(false);
							getByteOrderComboBox().setVisible(false);
						}
					} });
    	   		
        		composedStreamRadioButton.setText(resGUI.getString(
                        "MOSTParameterStreamPropertyNewUI.radioButton.composedStream")); //$NON-NLS-1$
        		composedStreamRadioButton.setName("composedStreamRadioButton"); //$NON-NLS-1$
        }
        return composedStreamRadioButton;
    }
 
    
    protected JRadioButton getBitcodiertStreamRadioButton()	 {
    	     	
        if (bitcodiertStreamRadioButton == null) {
        		bitcodiertStreamRadioButton= new JRadioButton();
        		bitcodiertStreamRadioButton.addActionListener(new ActionListener () {
					public void actionPerformed(ActionEvent e)
					{
						if (bitcodiertStreamRadioButton.isSelected())
						{
							CardLayout cl = (CardLayout) MOSTParameterStreamPropertyNewUI.this.getStreamPanel().getLayout();
							cl.show(MOSTParameterStreamPropertyNewUI.this.getStreamPanel() , MOSTParameterStreamPropertyNewUI.this.getBitcodiertStreamPanel().getName());
							
		            		// der erste Fall darf keine Positionen besitzen, damit das Prüfen auf die doppelten 
		            		// Referenzen in der anderen Im-/Export-Richtung nicht gelten soll.
							ParameterStreamCase parameterStreamCase;
							// A single existing case is reused only if it has no stream signal
							// field positions. Otherwise, for example with two cases or with one
							// case that has positions, every case is removed and one fresh case is
							// added.
							if ((getParameterStreamProperty().getCases().size() == 1) && ((ParameterStreamCase)getParameterStreamProperty().getCases().iterator().next()).getStreamSignalFieldPositions().isEmpty())
								parameterStreamCase = (ParameterStreamCase) getParameterStreamProperty().getCases().iterator().next();
							else
							{
								// Unlike the empty button, this uses deleteCaseNoException over a
								// copy of the cases, so no dialog or reset follows a failed
								// delete.
								for (Object caseObj : new ArrayList<ParameterPropertyCase>(getParameterStreamProperty().getCases()))
									getParameterStreamProperty().deleteCaseNoException((ParameterPropertyCase) caseObj);
								
								parameterStreamCase = new ParameterStreamCase();
								getParameterStreamProperty().addCase(parameterStreamCase);
							}
							
							// Stream ist bitcodiert => isBitEncoded=true
							getParameterStreamProperty().setBitEncoded(true);
							// The bit-encoded flag is set before the sub-panel receives the case.
							getBitcodiertStreamPanel().setModel(getParameterStreamProperty(), parameterStreamCase, getFactory());
							
							getByteOrderLabel().setVisible(false);
							getByteOrderComboBox().setVisible(false);
						}
					} });
    	          	
        		bitcodiertStreamRadioButton.setText(resGUI.getString(
                        "MOSTParameterStreamPropertyNewUI.radioButton.bitcodiertStream")); //$NON-NLS-1$
        		bitcodiertStreamRadioButton.setName("bitcodiertStreamRadioButton"); //$NON-NLS-1$
        }

        return bitcodiertStreamRadioButton;
    }

    protected JPanel getPanel()
    {
        if (panel == null) {
        		panel= new JPanel();
        		// Single row with six content columns. The minimum length label and field sit in
        		// columns 1 and 3, the maximum length label and field in 5 and 7, and the byte
        		// order label and combo in 9 and 11.
        		panel.setLayout(new FormLayout(
        		        new ColumnSpec[] {
        		                FormFactory.DEFAULT_COLSPEC, 
        		                FormFactory.RELATED_GAP_COLSPEC,
        		                FormFactory.DEFAULT_COLSPEC, 
        		                FormFactory.UNRELATED_GAP_COLSPEC, 
        		                FormFactory.DEFAULT_COLSPEC, 
        		                FormFactory.RELATED_GAP_COLSPEC, 
        		                FormFactory.DEFAULT_COLSPEC, 
        		                FormFactory.RELATED_GAP_COLSPEC,
        		                FormFactory.DEFAULT_COLSPEC,  
        		                FormFactory.RELATED_GAP_COLSPEC, 
        		                FormFactory.DEFAULT_COLSPEC},
        		            new RowSpec[] {
        		                FormFactory.DEFAULT_ROWSPEC}));
        		                             
        		// A default CellConstraints places the label in cell (1,1).
        		panel.add(getMinLengthLabel(), new CellConstraints());         
        		panel.add(getLengthLabel(), new CellConstraints(5, 1));
        		panel.add(getMinLengthField(), new CellConstraints(3, 1));
        		panel.add(getMaxLengthField(), new CellConstraints(7, 1));
        		panel.setName("panel"); //$NON-NLS-1$
        		panel.add(getByteOrderLabel(), new CellConstraints(9, 1));
        		panel.add(getByteOrderComboBox(), new CellConstraints(11, 1));
        }
        return panel;
    }

    protected JLabel getMinLengthLabel()
    {
        if (minLengthLabel == null) {
        		minLengthLabel = new JLabel();
        		minLengthLabel.setText("Min. length"); //$NON-NLS-1$
        		// The English text set above is replaced at once by the bundle string, which
        		// throws MissingResourceException if the key is absent.
        		minLengthLabel.setText(resGUI.getString(
        		        "AbstractParameterStreamPropertyUI.label.MinLength")); //$NON-NLS-1$
        		minLengthLabel.setName("minLengthLabel"); //$NON-NLS-1$
        }
        return minLengthLabel;
    }
  
    protected JLabel getLengthLabel()
    {
        if (lengthLabel == null) {
        		lengthLabel = new JLabel();
        		lengthLabel.setText("Max. length"); //$NON-NLS-1$
        		// The literal text above is overwritten here by the bundle value.
        		lengthLabel.setText(resGUI.getString(
        		        "AbstractParameterStreamPropertyUI.label.length")); //$NON-NLS-1$
        		lengthLabel.setName("lengthLabel"); //$NON-NLS-1$
        }       
        return lengthLabel;
    }    

    protected JLongValidatingField getMinLengthField()	{
        if (minLengthField == null) {
        		minLengthField = new JLongValidatingField();
        		minLengthField.addKeyListener(new KeyAdapter() {
        		        public void keyReleased(KeyEvent e) {
        		        		// Every key release writes the field's current value straight into
        		        		// the model's minimum length; there is no separate commit step.
        		        		MOSTParameterStreamPropertyNewUI.this.getParameterStreamProperty().setMinLength(minLengthField.getValue());}});
        		minLengthField.setName("minLengthIntegerValidatingField"); //$NON-NLS-1$
            }
        return minLengthField;
    } 
    
    protected JLongValidatingField getMaxLengthField()	{
        if (maxLengthField == null) {
        		maxLengthField = new JLongValidatingField();
        		maxLengthField.addKeyListener(new KeyAdapter() {
        		        @Override
					public void keyReleased(KeyEvent e) {
        		        		// The key handler delegates to
        		        		// lengthIntegerValidatingField_KeyReleased, which copies the value
        		        		// into the model's length.
        		        		MOSTParameterStreamPropertyNewUI.this.lengthIntegerValidatingField_KeyReleased();}});
        		//Setzen der Maximallänge eines Strings auf 2^32 - 1
        		maxLengthField.setMaxValue(4294967295L);            
        		maxLengthField.setName("maxLengthIntegerValidatingField"); //$NON-NLS-1$
            }
        return maxLengthField;
    }    
    
    public void lengthIntegerValidatingField_KeyReleased()	{   
    	    // Public, so callers can push the field's current value to the model without a key
    	    // event; it needs a model to be set.
    	    this.getParameterStreamProperty().setLength(maxLengthField.getValue());
    }

    protected JPanel getStreamPanel()	{   	 
        if (streamPanel == null) {
        		streamPanel= new JPanel();
        		// Each card is registered under its sub-panel's name, and the listeners show cards
        		// by calling getName on the same getters, so a renamed sub-panel still matches.
        		// The simple card, added first, is the one shown before any button is clicked.
        		streamPanel.setLayout(new CardLayout());
        		streamPanel.add(getSimpleStreamPanel(), getSimpleStreamPanel().getName());
        		streamPanel.add(getComposedStreamPanel(), getComposedStreamPanel().getName());
        		streamPanel.add(getBitcodiertStreamPanel(), getBitcodiertStreamPanel().getName());
        		streamPanel.add(getEmptyStreamPanel(), getEmptyStreamPanel().getName());
         		streamPanel.setName("streamPanel");         		 //$NON-NLS-1$
           }
        return streamPanel;
    }
    
    protected SimpleStreamPanel getSimpleStreamPanel()	{   	 
        if (simpleStreamPanel == null) {
        		// The anonymous subclass forwards case-content changes from the simple panel back
        		// to this panel, so the byte order visibility follows the case's field positions.
        		simpleStreamPanel = new SimpleStreamPanel()
	    		{
				@Override
				public void selectedStreamCaseContentChanged(
						ParameterStreamCase pStreamCase)
					{
					MOSTParameterStreamPropertyNewUI.this.selectedStreamCaseContentChanged(pStreamCase);
					}
			};
	    		
              simpleStreamPanel.setName("simpleStreamPanel"); //$NON-NLS-1$
          }
        return simpleStreamPanel;
    }    
      
    /**
     * Byte order controls are shown only while the case has no field positions, and then the combo
     * is synced to the case. As soon as positions exist, both controls are hidden.
     */
    public void selectedStreamCaseContentChanged(ParameterStreamCase pStreamCase)
    {
		if (!pStreamCase.getFieldPositions().isEmpty())
		{
			this.getByteOrderComboBox().setVisible(false);
			this.getByteOrderLabel().setVisible(false);
		}
	    else
	    {
	    		this.getByteOrderComboBox().setVisible(true);
	    		this.getByteOrderLabel().setVisible(true);
	    		this.getByteOrderComboBox().setSelectedItem(pStreamCase.getByteOrder());
	    }
    }
    
    protected ComposedStreamPanel getComposedStreamPanel()	{   	 
        if (composedStreamPanel == null) {
        		composedStreamPanel = new ComposedStreamPanel(){};
              composedStreamPanel.setName("composedStreamPanel"); //$NON-NLS-1$
          }
        return composedStreamPanel;
    }
    
    protected BitcodiertStreamPanel getBitcodiertStreamPanel()	{       	 
        if (bitcodiertStreamPanel == null) {
        		bitcodiertStreamPanel = new BitcodiertStreamPanel(){};
        		bitcodiertStreamPanel.setName("bitcodiertStreamPanel"); //$NON-NLS-1$
          }
        return bitcodiertStreamPanel;
    }

    protected JRadioButton getSimpleStreamRadioButton()
    {
        if (simpleStreamRadioButton == null) {
        		simpleStreamRadioButton= new JRadioButton();
        		simpleStreamRadioButton.addActionListener(new ActionListener () {
					public void actionPerformed(ActionEvent e)
					{
						if (simpleStreamRadioButton.isSelected())
						{
							CardLayout cl = (CardLayout) MOSTParameterStreamPropertyNewUI.this.getStreamPanel().getLayout();
							cl.show(MOSTParameterStreamPropertyNewUI.this.getStreamPanel(), MOSTParameterStreamPropertyNewUI.this.getSimpleStreamPanel().getName());
							
							ParameterStreamCase parameterStreamCase;
							// Zero or two or more cases are replaced by exactly one new case. An
							// existing single case is kept, but its indicator range is cleared.
							if ((getParameterStreamProperty().getCases().size() != 1))
							{
								// es gibt entweder keinen oder mehr als einen Fall
								// -> lösche alle bzw. erzeuge ein neues
								for (Object caseObj : new ArrayList<ParameterPropertyCase>(getParameterStreamProperty().getCases()))
									getParameterStreamProperty().deleteCaseNoException((ParameterPropertyCase) caseObj);

								parameterStreamCase= new ParameterStreamCase();
			    				getParameterStreamProperty().addCase(parameterStreamCase);
							} 
							else
							{
								// es existiert bereits ein Fall
								parameterStreamCase = (ParameterStreamCase) getParameterStreamProperty().getCases().iterator().next();

								parameterStreamCase.getIndicator().setRange(null);
							}

							//		jetzt gibt es also auf jeden Fall einen Fall
							getParameterStreamProperty().resetDiscriminatorParameterNoException(null);
							getParameterStreamProperty().setBitEncoded(false);

							getSimpleStreamPanel().setModel(getParameterStreamProperty(), parameterStreamCase, getFactory());
							
							// Shown unconditionally here; setParameterStreamProperty and the
							// simple panel's callback may hide them again through
							// selectedStreamCaseContentChanged.
							getByteOrderLabel().setVisible(true);
							getByteOrderComboBox().setVisible(true);
						}
					} });
        		simpleStreamRadioButton.setText(resGUI.getString(
                        "MOSTParameterStreamPropertyNewUI.radioButton.simpleStream")); //$NON-NLS-1$
        		simpleStreamRadioButton.setName("simpleStreamRadioButton"); //$NON-NLS-1$
        }
        return simpleStreamRadioButton;
    }

    protected JPanel getEmptyStreamPanel()
    {
        if (emptyStreamPanel == null)
        {
        		this.emptyStreamPanel= new JPanel();
        		this.emptyStreamPanel.setName("emptyStreamPanel"); //$NON-NLS-1$
        }
        return emptyStreamPanel;
    }

    protected JPanel getStreamTypePanel()
    {
        if (streamTypePanel == null)
        {
        		this.streamTypePanel= new JPanel();
    			// The label sits in column 1, and the four radio buttons in columns 3, 5, 7 and 9
    			// in the order empty, simple, composed, bit-coded.
    			this.streamTypePanel.setLayout(new FormLayout(
    			        new ColumnSpec[] {
    			                FormFactory.DEFAULT_COLSPEC, 
    			                FormFactory.RELATED_GAP_COLSPEC,
    			                FormFactory.DEFAULT_COLSPEC, 
    			                FormFactory.RELATED_GAP_COLSPEC, 
    			                FormFactory.DEFAULT_COLSPEC, 
    			                FormFactory.RELATED_GAP_COLSPEC, 
    			                FormFactory.DEFAULT_COLSPEC, 
    			                FormFactory.RELATED_GAP_COLSPEC,
    			                FormFactory.DEFAULT_COLSPEC},
    			            new RowSpec[] {
    			                FormFactory.DEFAULT_ROWSPEC}));
    			
    			this.streamTypePanel.add(getEmptyStreamRadioButton(), new CellConstraints(3, 1));
    			this.streamTypePanel.add(getSimpleStreamRadioButton(), new CellConstraints(5, 1));
    			this.streamTypePanel.add(getComposedStreamRadioButton(), new CellConstraints(7, 1));
    			this.streamTypePanel.add(getBitcodiertStreamRadioButton(), new CellConstraints(9, 1));
    			this.streamTypePanel.setName("streamTypePanel"); //$NON-NLS-1$
    			
    			// Because this panel is built only once, each button joins the group once, which
    			// makes the four choices mutually exclusive.
    			this.buttonGroup.add(this.getEmptyStreamRadioButton());
    			this.buttonGroup.add(this.getSimpleStreamRadioButton());
    			this.buttonGroup.add(this.getComposedStreamRadioButton());
    			this.buttonGroup.add(this.getBitcodiertStreamRadioButton());
    			
    			// beschriftung für die Panels dazu
    			this.streamTypePanel.add(this.getStreamTypLabel(), new CellConstraints());
        }
        
        return streamTypePanel;
    }

    protected JLabel getStreamTypLabel()
    {
        if (streamTypLabel == null) {
        		streamTypLabel= new JLabel();
        		streamTypLabel.setText(resGUI.getString(
                        "MOSTParameterStreamPropertyNewUI.label.streamType")); //$NON-NLS-1$
        }
        return streamTypLabel;
    }

    protected JLabel getByteOrderLabel()
    {
        if (byteOrderLabel == null) {
        		byteOrderLabel= new JLabel();
        		byteOrderLabel.setText("Byte order"); //$NON-NLS-1$
        		byteOrderLabel.setText(resGUI.getString("MOSTParameterStreamPropertyNewUI.label.byteOrder")); //$NON-NLS-1$
        		// Hidden until a simple stream, or a case without field positions, makes it
        		// visible.
        		byteOrderLabel.setVisible(false);
        }
        return byteOrderLabel;
    }    
    
    protected JComboBox getByteOrderComboBox()
    {
        if (byteOrderComboBox == null) {
        		// Only big endian and little endian are offered.
        		byteOrderComboBox= new JComboBox(new ParameterStreamCase.ByteOrder[] {ParameterStreamCase.ByteOrder.BigEndian,ParameterStreamCase.ByteOrder.LittleEndian});
        		byteOrderComboBox.setName("byteOrderComboBox");
        		byteOrderComboBox.addActionListener(new ActionListener () {
					public void actionPerformed(ActionEvent e)
					{
						// With no cases, as for an empty stream, the selection is not stored
						// anywhere. Otherwise it goes only to the first case, even if there are
						// several.
						if (getParameterStreamProperty().getCases().size() >= 1)
						{
							ParameterStreamCase streamCase = (ParameterStreamCase) getParameterStreamProperty().getCases().iterator().next();
							streamCase.setByteOrder((ParameterStreamCase.ByteOrder) byteOrderComboBox.getSelectedItem());
						}
					} });
        		// Starts hidden together with its label.
        		this.byteOrderComboBox.setVisible(false);
        }
        return byteOrderComboBox;
	}
}
