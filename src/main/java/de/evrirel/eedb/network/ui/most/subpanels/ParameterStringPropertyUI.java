package de.evrirel.eedb.network.ui.most.subpanels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.most.ParameterStringProperty;
import de.evrirel.eedb.network.factory.XMLFactory;
import de.tellevo.swing.text.JBigIntegerValidatingField;

import java.awt.LayoutManager;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.JLabel;

/**
 * Panel for editing the length of a ParameterStringProperty.
 */
public class ParameterStringPropertyUI extends CaptionPanel
{

	private JBigIntegerValidatingField integerValueUI = null;
	private JLabel lengthLabel = null;
	private ParameterStringProperty mostParameterStringProperty = null;

	private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");

	/**
	 * Default constructor.
	 */
	public ParameterStringPropertyUI()
	{
		initialize();
		setName("ParameterStringPropertyUI");
	}

	/**
	 * Constructor
	 * 
	 * @param layout
	 *            the layout
	 */
	public ParameterStringPropertyUI(LayoutManager layout)
	{
		// These constructors skip initialize(), so the panel has no length field until one is
		// added.
		super(layout);
		setName("ParameterStringPropertyUI");
	}

	/**
	 * Constructor
	 * 
	 * @param layout
	 * @param isDoubleBuffered
	 */
	public ParameterStringPropertyUI(LayoutManager layout, boolean isDoubleBuffered)
	{
		super(layout, isDoubleBuffered);
		setName("ParameterStringPropertyUI");
	}

	/**
	 * Constructor
	 * 
	 * @param isDoubleBuffered
	 */
	public ParameterStringPropertyUI(boolean isDoubleBuffered)
	{
		super(isDoubleBuffered);
		setName("ParameterStringPropertyUI");
	}

	/**
	 * This method initializes integerValueUI
	 * 
	 * @return JBigIntegerValidatingField
	 */
	private JBigIntegerValidatingField getIntegerValueUI()
	{
		if (integerValueUI == null)
		{
			integerValueUI = new JBigIntegerValidatingField();
			integerValueUI.addKeyListener(new KeyAdapter()
			{
				public void keyReleased(KeyEvent e)
				{
					// Writes the length into the model on each key release, if a model is set.
					if (getMOSTParameterStringProperty() != null)
					{
						getMOSTParameterStringProperty().setLength(integerValueUI.getValue());
					}
				}
			});
			integerValueUI.setName("integerValueUI");
		}
		return integerValueUI;
	}

	/**
	 * This method initializes lengthLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getLengthLabel()
	{
		if (lengthLabel == null)
		{
			lengthLabel = new JLabel();
			lengthLabel.setText(resGUI.getString("MOSTParameterStringProperty.Label.Length"));
			lengthLabel.setName("lengthLabel");
		}
		return lengthLabel;
	}

	/**
	 * Returns the mostParameterStringProperty.
	 * 
	 * @return ParameterStringProperty
	 */
	private ParameterStringProperty getMOSTParameterStringProperty()
	{
		return mostParameterStringProperty;
	}

	/**
	 * Sets the model to be edited by this panel
	 * 
	 * @param object
	 *            contains a MOST ParameterStringProperty or null.
	 */
	public void setModel(Object object)
	{
		setMOSTParameterStringProperty((ParameterStringProperty) object);
		// When the factory exports in the MOSTXSD31 format, the length field is hidden. Nothing
		// here shows it again for other formats.
		if ((getFactory() instanceof XMLFactory) && ((XMLFactory) getFactory()).getExportFormat() == XMLFactory.FileFormat.MOSTXSD31)
		{
			// hide all fields that are invalid in mostioplus31
			getLengthLabel().setVisible(false);
			getIntegerValueUI().setVisible(false);
		}
	}

	/**
	 * Sets the model to be edited by this panel
	 * 
	 * @param newValue
	 *            contains a MOST ParameterStringProperty or null.
	 */
	private void setMOSTParameterStringProperty(ParameterStringProperty newValue)
	{
		if (mostParameterStringProperty != newValue)
		{
			mostParameterStringProperty = newValue;
			if (getMOSTParameterStringProperty() != null)
			{
				// The field is filled only for a new, non-null model; setting null leaves the old
				// value on screen.
				getIntegerValueUI().setValue(getMOSTParameterStringProperty().getLength());
			}
		}
	}

	/**
	 * This method initializes this
	 */
	private void initialize()
	{
		// Mandatory generated code (JGoodies Form)
		setSize(400, 300);
		setBorder(Borders.DIALOG_BORDER);
		FormLayout layout = new FormLayout(new ColumnSpec[] {
				ColumnSpec.decode("right:pref"),
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("left:150px"), }, new RowSpec[] {
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC, });
		setLayout(layout);
		CellConstraints cc = new CellConstraints();
		add(getLengthLabel(), cc.xy(1, 1));
		add(getIntegerValueUI(), cc.xy(3, 1, "fill, default"));

		// setPanelClassification(DETAILS) is applied after all components are added.
		setPanelClassification(DETAILS);

	}
}
