/*
 * Swing details panel that shows one CAN Signal and writes user edits straight back into it:
 * length, byte order, sign flag, and whether the signal uses a local encoding or a chosen global
 * SignalEncoding. Each widget is built lazily by its getter, and initialize places them in a
 * FormLayout grid; setModel or setCANSignal then stores the signal and pushes its values into the
 * widgets. Listeners on the widgets call setters on the stored signal, so a signal has to be
 * loaded before the user edits. Four quality labels carry OK or error icons taken from the
 * signal's own checks. They are refreshed on load, on length edits, on changes reported by the
 * embedded encoding attributes panel and, for the init-range check, on configuration changes.
 */
package de.evrirel.eedb.network.ui.can.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.swing.util.UIFactory;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalEncoding;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.can.subpanels.SignalEncodingAttributesUI;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.tellevo.swing.text.JIntegerValidatingExtendedRangeField;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class SignalUIDetails extends CaptionPanel 
{
	/**
	 * Loaded once for the class. getString throws MissingResourceException if a key is absent,
	 * while several labels below use fixed German text instead of this bundle.
	 */
	private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");
	/**
	 * Shared by all four quality labels: the OK icon means the check passed, the error icon that
	 * it failed.
	 */
	private static final Icon OK_ICON = ResourceUtils.getIcon("quality.ok.icon");
	private static final Icon ERROR_ICON = ResourceUtils.getIcon("quality.error.icon");	
	/**
	 * Used only as the third argument of the length field's constructor, next to 0 and 64.
	 */
	private final int MAX_SIGNAL_LENGTH = 12000;
	/**
	 * The signal being edited, null until setModel or setCANSignal is called; every listener
	 * writes into whatever it holds when the event arrives.
	 */
	private Signal canSignal = null;
	private JLabel lengthLabel = null;
	private JIntegerValidatingExtendedRangeField lengthField = null;
	private JLabel signLabel = null;
	private JCheckBox signCheckBox = null;
	private JPanel wordTypePanel = null;
	private JLabel wordTypeLabel = null;
	private JRadioButton intelRadioButton = null;
	private JRadioButton motorolaRadioButton = null;
	private JLabel qualityLabel = null;
	private JLabel qualityInitOutOfRangeLabel = null;
	private JLabel qualityInitSensibleLabel = null;
	private JLabel qualityOutOfRangeLabel = null;
	private JLabel qualityOverlappingLabel = null;
	private JPanel encodingPanel = null;
	private JLabel globalSignalEncodingLabel = null;
	private JTextField globalSignalEncodingField = null;
	private JButton globalSignalEncodingChooseButton = null;
	private JRadioButton localEncodingRadionButton = null;
	private JRadioButton globalEncodingRadionButton = null;
	private SignalEncodingAttributesUI signalEncodingAttributesUI = null;

	/**
	 * Constructor for SignalUIDetails.
	 */
	public SignalUIDetails() 
	{
		initialize();
	}
	
	/**
	 * Builds the grid once per instance. The row specs hold content at even indices rs0 to rs16
	 * with gaps between, while CellConstraints counts from 1, so cc.xy(1,3) lands in cs0/rs2, the
	 * byte order row.
	 */
	private void initialize() 
	{
		setSize(667, 626);
		
		setPanelClassification(DETAILS);
		setCaption("Details");

		setBorder(Borders.DIALOG_BORDER);
		// Four columns: right-aligned captions, a 4dlu gap, the editors, and a growing fourth
		// column that only the encoding row and the attributes panel span into.
		FormLayout layout =	new FormLayout(
	      			new ColumnSpec[] {
	                ColumnSpec.decode("right:pref"), // cs0  
	                ColumnSpec.decode("4dlu"), // <- cs1
	                FormFactory.PREF_COLSPEC, // <- cs2
	                ColumnSpec.decode("pref:grow(1.0)"), // cs3    
	                },
	      			new RowSpec[] {
					FormFactory.PREF_ROWSPEC, // rs0 <- Länge
					FormFactory.LINE_GAP_ROWSPEC,
					FormFactory.PREF_ROWSPEC, // rs2 <- Byteorder
					FormFactory.LINE_GAP_ROWSPEC,	
					FormFactory.PREF_ROWSPEC, // rs4 <- Vorzeichen
					FormFactory.LINE_GAP_ROWSPEC,
					FormFactory.PREF_ROWSPEC, // rs6 <- Qualität

					FormFactory.LINE_GAP_ROWSPEC,
					FormFactory.PREF_ROWSPEC, // rs8
					FormFactory.LINE_GAP_ROWSPEC,
					FormFactory.PREF_ROWSPEC, // rs10
					FormFactory.LINE_GAP_ROWSPEC,
					FormFactory.PREF_ROWSPEC, // rs12
					// Spacer
					RowSpec.decode("15dlu"), // rs13
					FormFactory.PREF_ROWSPEC, // rs14
					FormFactory.LINE_GAP_ROWSPEC,

					RowSpec.decode("pref:grow(1.0)"), // rs16
				});

		setLayout(layout);

		CellConstraints cc = new CellConstraints();
		add(getLengthLabel(), cc.xy(1,1));
		add(getLengthField(), cc.xy(3,1));
		add(getWordTypeLabel(), cc.xy(1,3));
		add(getWordTypePanel(), cc.xy(3,3,"left, center"));
		add(getSignLabel(), cc.xy(1,5));
		add(getSignCheckBox(), cc.xy(3,5));
		add(getQualityLabel(), cc.xy(1,7));

		// The four quality labels share column 3 over rows 7 to 13, so only the first sits beside
		// the quality caption.
		add(getQualityInitOutOfRangeLabel(), cc.xy(3,7));
		add(getQualityInitSensibleLabel(), cc.xy(3,9));
		add(getQualityOutOfRangeLabel(), cc.xy(3,11));
		add(getQualityOverlappingLabel(), cc.xy(3,13));

		// Row 15 follows the 15dlu spacer row; the encoding panel spans columns 3 and 4 so its
		// name field can stretch.
		add(getGlobalSignalEncodingLabel(), cc.xy(1,15));
		add(getEncodingPanel(), cc.xyw(3, 15, 2,"fill, center"));					
		// Makes the two encoding buttons exclusive. Selecting one deselects the other, which fires
		// a DESELECTED event that their listeners ignore; the group needs no field because the
		// buttons' models keep it.
		ButtonGroup localGlobalEncoding = new ButtonGroup();
		localGlobalEncoding.add(getLocalEncodingRadionButton());
		localGlobalEncoding.add(getGlobalEncodingRadionButton());

		// Spans all four columns in row 17, the only growing row, so the attributes panel takes
		// all leftover height.
		add(getSignalEncodingAttributesUI(), cc.xyw(1,17,4,"fill, fill"));
	}
	
	/**
	 * The init-range check evaluates the initial value under
	 * UIController.getConfigurationRegistered(), so a configuration change must redo that icon;
	 * the other three checks take no configuration here.
	 */
	protected void contextConfigChanged() 
	{
		super.contextConfigChanged();
		
		setQualityInitOutOfRangeIcon();					
	}	

	private JLabel getLengthLabel() 
	{
		if (lengthLabel == null) 
		{
			lengthLabel = new JLabel();
			lengthLabel.setText(resGUI.getString("SignalUIDetails.label.length"));
		}
		return lengthLabel;
	}

	private JIntegerValidatingExtendedRangeField getLengthField() 
	{
		if (lengthField == null) 			
		{
			// The value is read only on key release below and written by setCANSignal.
			lengthField = new JIntegerValidatingExtendedRangeField(0, 64, MAX_SIGNAL_LENGTH);
			lengthField.setName("lengthField");
			lengthField.addKeyListener(new KeyAdapter() 
			{
				// Runs after every released key, editing or not, writing the current value into
				// the signal and refreshing three of the quality icons; the overlap icon is not
				// touched here.
				public void keyReleased(KeyEvent e) 
				{
					getCANSignal().setLength(getLengthField().getValue());
					setQualityOutOfRangeIcon();						
					setQualityInitOutOfRangeIcon();					
					setQualityInitSensibleIcon();
				}

			});
		}
		return lengthField;
	}

	private JLabel getSignLabel() 
	{
		if (signLabel == null) 
		{
			signLabel = new JLabel();
			signLabel.setText("Vorzeichen");
		}
		return signLabel;
	}

	private JCheckBox getSignCheckBox() 
	{
		if (signCheckBox == null) 
		{
			signCheckBox = new JCheckBox();
			signCheckBox.setName("signCheckBox");
			signCheckBox.addItemListener(new ItemListener() 
			{
				// Also fires when setCANSignal changes the selection programmatically; canSignal
				// is already assigned then, so it writes the value just read back into the same
				// signal.
				public void itemStateChanged(ItemEvent e) 
				{
					getCANSignal().setSigned(getSignCheckBox().isSelected());
				}
			});
		}
		return signCheckBox;
	}

	private JLabel getWordTypeLabel() 
	{
		if (wordTypeLabel == null) 
		{
			wordTypeLabel = new JLabel();
			wordTypeLabel.setText("Byteorder");
		}
		return wordTypeLabel;
	}

	private JPanel getWordTypePanel() 
	{
		if (wordTypePanel == null) 
		{
			FlowLayout flowLayout = new FlowLayout();
			// Assigned before the getWordTypePanel() calls below, so those calls return this panel
			// instead of entering this branch again.
			wordTypePanel = new JPanel();
			wordTypePanel.setLayout(flowLayout);
			wordTypePanel.setName("WordTypePanel");
			flowLayout.setHgap(10);
			flowLayout.setVgap(0);
			getWordTypePanel().add(getIntelRadioButton());
			getWordTypePanel().add(getMotorolaRadioButton());
			// Exclusive byte order choice; like the encoding group it stays reachable through the
			// buttons' models.
			ButtonGroup wordTypeGroup = new ButtonGroup();		
			wordTypeGroup.add(getIntelRadioButton());
			wordTypeGroup.add(getMotorolaRadioButton());
		}
		return wordTypePanel;
	}

	private JRadioButton getIntelRadioButton() 
	{
		if (intelRadioButton == null) 
		{
			intelRadioButton = new JRadioButton();
			intelRadioButton.setText("Intel");
			intelRadioButton.setName("intelRadioButton");
			// An ActionListener rather than an ItemListener: setSelected in setCANSignal fires no
			// action event, so loading a signal does not write its byte order back; only a user
			// click does.
			intelRadioButton.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					changeWordType();
				}
			});
		}
		return intelRadioButton;
	}
	
	private JRadioButton getMotorolaRadioButton() 
	{
		if (motorolaRadioButton == null) 
		{
			motorolaRadioButton = new JRadioButton();
			motorolaRadioButton.setText("Motorola");
			motorolaRadioButton.setName("motorolaRadioButton");
			motorolaRadioButton.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					changeWordType();
				}
			});
		}
		return motorolaRadioButton;
	}
	
	/**
	 * Reads the button state rather than the event source, so both listeners share it; with
	 * neither button selected the signal is left unchanged.
	 */
	private void changeWordType()
	{
		// 1 = Intel, 2 = Motorola
		if (getIntelRadioButton().isSelected())
		{
			getCANSignal().setWordType(Signal.INTEL);
		} 
		else if (getMotorolaRadioButton().isSelected())
		{
			getCANSignal().setWordType(Signal.MOTOROLA);
		}	
	}
	
	private JLabel getGlobalSignalEncodingLabel()
	{
		if (globalSignalEncodingLabel == null) 
		{
			globalSignalEncodingLabel = new JLabel();
			globalSignalEncodingLabel.setText("Codierung");
		}
		return globalSignalEncodingLabel;		
	}

	private JLabel getQualityLabel() 
	{
		if (qualityLabel == null) 
		{
			qualityLabel = new JLabel();
			qualityLabel.setText("Qualität");
		}
		return qualityLabel;
	}

	private JLabel getQualityInitSensibleLabel() 
	{
		if (qualityInitSensibleLabel == null) 
		{
			qualityInitSensibleLabel = new JLabel();
			qualityInitSensibleLabel.setText(resGUI.getString("SignalUIDetails.QualityLabel.InitSensible"));
		}
		return qualityInitSensibleLabel;
	}

	private void setQualityInitSensibleIcon() 
	{
		// Without a signal the icon keeps whatever it showed before.
		if (getCANSignal() != null)
		{
			if (getCANSignal().isInitValKMatrixExportSensible()) 
			{
				getQualityInitSensibleLabel().setIcon(OK_ICON);
			}
			else
			{
				getQualityInitSensibleLabel().setIcon(ERROR_ICON);
			}		
		}
	}

	private JLabel getQualityInitOutOfRangeLabel() 
	{
		if (qualityInitOutOfRangeLabel == null) 
		{
			qualityInitOutOfRangeLabel = new JLabel();
			qualityInitOutOfRangeLabel.setText(resGUI.getString("SignalUIDetails.QualityLabel.InitOutOfRange"));
		}
		return qualityInitOutOfRangeLabel;
	}

	private void setQualityInitOutOfRangeIcon() 
	{
		if (getCANSignal() != null)
		{
			// Missing encoding attributes count as a failure: the label shows the error icon
			// although no range check ran.
			if (getCANSignal().getEncodingAttributes() != null && getCANSignal().getEncodingAttributes().isValueReferencedInRange(getCANSignal().getInitValueAsInteger(UIController.getConfigurationRegistered()))) 
			{
				getQualityInitOutOfRangeLabel().setIcon(OK_ICON);
			}
			else
			{
				getQualityInitOutOfRangeLabel().setIcon(ERROR_ICON);
			}		
		}
	}

	private JLabel getQualityOutOfRangeLabel() 
	{
		if (qualityOutOfRangeLabel == null) 
		{
			qualityOutOfRangeLabel = new JLabel();
			qualityOutOfRangeLabel.setText(resGUI.getString("SignalUIDetails.QualityLabel.OutOfRange"));
		}
		return qualityOutOfRangeLabel;
	}

	private void setQualityOutOfRangeIcon() 
	{
		if (getCANSignal() != null)
		{
			// Inverted relative to the init checks: true from the signal means failure here.
			if (getCANSignal().isOutOfRange()) 
			{
				getQualityOutOfRangeLabel().setIcon(ERROR_ICON);
			}
			else
			{
				getQualityOutOfRangeLabel().setIcon(OK_ICON);
			}		
		}
	}

	private JLabel getQualityOverlappingLabel() 
	{
		if (qualityOverlappingLabel == null) 
		{
			qualityOverlappingLabel = new JLabel();
			qualityOverlappingLabel.setText(resGUI.getString("SignalUIDetails.QualityLabel.RangeOverlapping"));
		}
		return qualityOverlappingLabel;
	}

	private void setQualityOverlappingIcon() 
	{
		// Same inverted sense as the out-of-range check; with no signal the icon stays as it was.
		if (getCANSignal() == null) return;
		
		if (getCANSignal().isRangeOverlapping()) 
		{
			getQualityOverlappingLabel().setIcon(ERROR_ICON);
		}
		else
		{
			getQualityOverlappingLabel().setIcon(OK_ICON);
		}		
	}
	
	private JTextField getGlobalSignalEncodingField()
	{
		if (globalSignalEncodingField == null) 
		{
			// Read-only, so the name changes only through the chooser button, setCANSignal or
			// changeLocalGlobalEncoding.
			globalSignalEncodingField = UIFactory.createReadOnlyTextField();
			globalSignalEncodingField.setName("globalSignalEncodingField");
		}
		return globalSignalEncodingField;
	}
	
	private JButton getGlobalSignalEncodingChooseButton()
	{
		if (globalSignalEncodingChooseButton == null) 
		{
			globalSignalEncodingChooseButton = new JButton();
			globalSignalEncodingChooseButton.setText("...");
			globalSignalEncodingChooseButton.setName("globalSignalEncodingChooseButton");
			globalSignalEncodingChooseButton.setToolTipText("Global Signalcodierung auswählen");
			globalSignalEncodingChooseButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) 
				{
					// Lists SignalEncoding objects from the current factory; the third argument is
					// passed as false.
					ElementListDialog dialog = new ElementListDialog(getFactory(), SignalEncoding.class, false);
					dialog.open();
					// A canceled dialog or an empty selection leaves signal and widgets unchanged.
					if (dialog.hasBeenCanceled() == false && dialog.getSelectedObject() != null)
					{
						// The selection goes through the factory's registerObject and the returned
						// object, cast to SignalEncoding, is what gets stored, so the signal and
						// the attributes panel share that instance.
						SignalEncoding globalEncoding = (SignalEncoding)getFactory().registerObject(dialog.getSelectedObject());
						getGlobalSignalEncodingField().setText(globalEncoding.getName());
						getCANSignal().setGlobalSignalEncoding(globalEncoding);
						// The attributes panel switches to the global encoding; the quality icons
						// are not refreshed directly here and change only if that panel reports a
						// stateChanged property change.
						getSignalEncodingAttributesUI().setModel(globalEncoding);			
					}
				}			
			});
		}
		return globalSignalEncodingChooseButton;
	}

	/**
	 * Passes the factory down so the embedded attributes panel works with the same one the chooser
	 * dialog uses.
	 */
	public void setFactory(Factory factory) 
	{
		super.setFactory(factory);
		getSignalEncodingAttributesUI().setFactory(factory);
	}	

	/**
	 * Any non-Signal object fails the cast with ClassCastException; null is accepted, clearing the
	 * stored signal while the widgets keep their old values.
	 */
	public void setModel(Object object) 
	{
		setCANSignal((Signal)object);
	}
	
	public final Signal getCANSignal()
	{
		return canSignal;
	}

	/**
	 * Order matters: store the signal, fill the editors, set the encoding mode, then refresh all
	 * four icons last so they see any values the listeners wrote back meanwhile.
	 */
	public final void setCANSignal(Signal signal)
	{
		canSignal = signal;
	
		if (getCANSignal() != null)
		{
			getLengthField().setValue(getCANSignal().getLength());

			getSignCheckBox().setSelected(getCANSignal().isSigned());
			getIntelRadioButton().setSelected(getCANSignal().isWordTypeIntel());
			getMotorolaRadioButton().setSelected(getCANSignal().isWordTypeMotorola());
			// Loading a signal fires the item listeners of the local/global buttons only when the
			// mode differs from the previous one; then changeLocalGlobalEncoding writes the flag it
			// was just read from back into the signal. The canSignal field must already be
			// assigned at that point, or that callback would act on the previous signal or on
			// null. The global encoding field is filled here in any case.
			getLocalEncodingRadionButton().setSelected(getCANSignal().isGlobalEncodingDefined() == false ? true : false);
			getGlobalEncodingRadionButton().setSelected(getCANSignal().isGlobalEncodingDefined());
			getGlobalSignalEncodingField().setText(getCANSignal().getGlobalSignalEncoding() != null ? getCANSignal().getGlobalSignalEncoding().getName() : null);
			
			// When the signal has no encoding attributes, the attributes panel keeps its previous
			// model.
			if (getCANSignal().getEncodingAttributes() != null) getSignalEncodingAttributesUI().setModel(getCANSignal().getEncodingAttributes());

			setQualityInitSensibleIcon();
			setQualityInitOutOfRangeIcon();
			setQualityOutOfRangeIcon();
			setQualityOverlappingIcon();
		}	
	}
	
	private SignalEncodingAttributesUI getSignalEncodingAttributesUI()
	{
		if (signalEncodingAttributesUI == null) 
		{
			signalEncodingAttributesUI = new SignalEncodingAttributesUI();
			signalEncodingAttributesUI.setName("signalEncodingAttributesUI");
			// The embedded panel reports edits through a stateChanged property; only three icons
			// are refreshed, leaving the init-sensible icon to load and length edits.
			signalEncodingAttributesUI.addPropertyChangeListener("stateChanged", new PropertyChangeListener() {;
				public void propertyChange(PropertyChangeEvent e) 
				{
					setQualityInitOutOfRangeIcon();
					setQualityOutOfRangeIcon();
					setQualityOverlappingIcon();
				}			
			});
		}	
		return signalEncodingAttributesUI;
	}
	private JRadioButton getLocalEncodingRadionButton()
	{
		if (localEncodingRadionButton == null) 
		{
			localEncodingRadionButton = new JRadioButton();
			localEncodingRadionButton.setText("lokal");
			localEncodingRadionButton.setName("localEncodingRadionButton");
			localEncodingRadionButton.addItemListener(new ItemListener() 
			{
				public void itemStateChanged(ItemEvent e) 
				{
					// Only the SELECTED half reacts, so one switch between local and global calls
					// changeLocalGlobalEncoding once.
					if (e.getStateChange() == ItemEvent.SELECTED) changeLocalGlobalEncoding();
				}
			});
		}
		return localEncodingRadionButton;
	}
	
	private JRadioButton getGlobalEncodingRadionButton()	
	{
		if (globalEncodingRadionButton == null) 
		{
			globalEncodingRadionButton = new JRadioButton();
			globalEncodingRadionButton.setText("global");
			globalEncodingRadionButton.setName("globalEncodingRadionButton");
			globalEncodingRadionButton.addItemListener(new ItemListener() 
			{
				public void itemStateChanged(ItemEvent e) 
				{
					// Same SELECTED filter as the local button, so each switch is handled by
					// exactly one of the two listeners.
					if (e.getStateChange() == ItemEvent.SELECTED) changeLocalGlobalEncoding();
				}
			});
		}
		return globalEncodingRadionButton;
	}
	
	private JPanel getEncodingPanel()
	{
		if (encodingPanel == null) 
		{
			encodingPanel = new JPanel();
			encodingPanel.setName("encodingPanel");
			// Seven columns with the components in columns 1, 3, 5 and 7 and gaps between; column
			// 5 grows, so the global encoding name field absorbs extra width.
			FormLayout layout =	new FormLayout(
		      	new ColumnSpec[] 
		     		{
		    		ColumnSpec.decode("left:pref"), // cs0   	
		    		FormFactory.UNRELATED_GAP_COLSPEC,	// cs1
		    		ColumnSpec.decode("left:pref"), // cs2
		    		FormFactory.RELATED_GAP_COLSPEC, // cs3
		    		ColumnSpec.decode("pref:grow(1.0)"), // cs4
		    		FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
		    		FormFactory.PREF_COLSPEC, // cs6
				    },
		      new RowSpec[] 
		      	{
				FormFactory.PREF_ROWSPEC, // rs0 
				});
			encodingPanel.setLayout(layout);
			CellConstraints cc = new CellConstraints();
			encodingPanel.add(getLocalEncodingRadionButton(), cc.xy(1, 1));
			encodingPanel.add(getGlobalEncodingRadionButton(), cc.xy(3, 1));
			encodingPanel.add(getGlobalSignalEncodingField(), cc.xy(5, 1));
			encodingPanel.add(getGlobalSignalEncodingChooseButton(), cc.xy(7, 1));	
		}
		return encodingPanel;
	}
	/**
	 * This method changes the code representation/ local - global
	 */
	private void changeLocalGlobalEncoding() 
	{
		// Local mode disables the chooser and lets the attributes panel accept input; global mode
		// blocks that input and enables the chooser only when the panel is editable.
		if (getLocalEncodingRadionButton().isSelected())
		{
			getGlobalSignalEncodingChooseButton().setEnabled(false);
			getCANSignal().setGlobalEncodingDefined(false);
			getSignalEncodingAttributesUI().enableInput();
		}
		else
		{
			getGlobalSignalEncodingChooseButton().setEnabled(isEditable());
			getCANSignal().setGlobalEncodingDefined(true);
			getSignalEncodingAttributesUI().disableInput();
		}
		// These two lines run after the flag is written, so the name field and the attributes
		// panel are read from the signal in its new mode; a null global encoding clears the field.
		getGlobalSignalEncodingField().setText(getCANSignal().getGlobalSignalEncoding() != null ? getCANSignal().getGlobalSignalEncoding().getName() : null);			
		if (getCANSignal().getEncodingAttributes() != null) getSignalEncodingAttributesUI().setModel(getCANSignal().getEncodingAttributes());
	}
}
