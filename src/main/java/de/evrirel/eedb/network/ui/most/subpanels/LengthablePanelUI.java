/*
 * Shows and edits the length of a LengthableProperty in a single form row: a label, a combo box
 * offering 1, 2, 4 and 8, a quality caption and an icon label. setProperty stores the model and
 * calls refreshUi, which sets the icon from isOutOfRange and then selects the model's length in
 * the combo box. Choosing a length writes it to the property and recomputes the icon, so the icon
 * follows each length change. The getters build their components lazily, and the constructor
 * places them once through initialize.
 */
package de.evrirel.eedb.network.ui.most.subpanels;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.businessobjects.most.LengthableProperty;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class LengthablePanelUI extends JPanel
{

	private JLabel qualityOutOfRangeLabel;
	private JLabel qualityLabel;
	/**
	 * Shared by all instances; the GUI bundle supplies the label texts.
	 */
	private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");

	private LengthableProperty property;
	private JLabel lengthLabel;
	private JComboBox lengthComboBox;
	
	/**
	 * Loaded once per class; refreshPicture switches the out-of-range label between these two
	 * icons.
	 */
	private final static Icon OK_ICON = ResourceUtils.getIcon("quality.ok.icon");
	private final static Icon ERROR_ICON = ResourceUtils.getIcon("quality.error.icon");


	/**
	 * Default constructor
	 * 
	 */
	public LengthablePanelUI()
	{
		initialize();
	}

	protected JComboBox getLengthComboBox()
	{
		if (lengthComboBox == null)
		{
			lengthComboBox = new JComboBox<Integer>(new Integer[]
			{ 1, 2, 4, 8 });
			lengthComboBox.setName("lengthComboBox");
			// Also fires when refreshUi selects the model's length and the selection actually
			// changes, so that length is written back to the property and the icon is recomputed.
			lengthComboBox.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent pEvent)
				{
					getProperty().setLength((Integer)lengthComboBox.getSelectedItem());
					refreshPicture();
				}
			});
		}
		return lengthComboBox;
	}

	public JLabel getLengthLabel()
	{
		if (lengthLabel == null)
		{
			lengthLabel = new JLabel();
			lengthLabel.setText("Length"); //$NON-NLS-1$
			lengthLabel.setText(resGUI.getString("ParameterBitFieldPropertyUIJG.label.length"));
		}
		return lengthLabel;
	}

	protected void initialize()
	{
		// Seven columns: components sit in columns 1, 3, 5 and 7 with related gaps between them,
		// and columns 3 and 7 share the extra width; the single row fills vertically.
		setLayout(new FormLayout(new ColumnSpec[]
		{ FormFactory.DEFAULT_COLSPEC, FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("default:grow(1.0)"), FormFactory.RELATED_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("default:grow(1.0)"), },
				new RowSpec[]
				{ RowSpec.decode("fill:default:grow(1.0)"), }));

		add(getLengthLabel(), new CellConstraints(1, 1));
		add(getLengthComboBox(), new CellConstraints(3, 1));
		// Right aligned so the caption sits next to the icon label in column 7, which is left
		// aligned.
		add(getQualityLabel(), new CellConstraints(5, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));
		add(getQualityOutOfRangeLabel(), new CellConstraints(7, 1, CellConstraints.LEFT, CellConstraints.DEFAULT));
	}

	protected JLabel getQualityLabel()
	{
		if (qualityLabel == null)
		{
			qualityLabel = new JLabel();
			qualityLabel.setText("Quality:"); //$NON-NLS-1$
			qualityLabel.setText(resGUI.getString("MOSTParameterBitFieldPropertyUIJG.label.quality"));
		}
		return qualityLabel;
	}

	/**
	 * Does nothing while no property is set. A null length falls back to selecting 1, the first
	 * entry.
	 */
	public void refreshUi()
	{
		if (getProperty() != null)
		{
			refreshPicture();

			if (getProperty().getLength() != null)
			{
				getLengthComboBox().setSelectedItem(getProperty().getLength());
			}
			else
			{
				getLengthComboBox().setSelectedItem(1);
			}
		}
	}
	
	/**
	 * The icon goes on the out-of-range label, not on the quality caption; with no property set,
	 * the current icon is kept.
	 */
	private void refreshPicture()
	{
		if(getProperty() !=null){
			if (getProperty().isOutOfRange())
			{
				getQualityOutOfRangeLabel().setIcon(ERROR_ICON);
			}
			else
			{
				getQualityOutOfRangeLabel().setIcon(OK_ICON);
			}
		}
	}

	protected JLabel getQualityOutOfRangeLabel()
	{
		if (qualityOutOfRangeLabel == null)
		{
			qualityOutOfRangeLabel = new JLabel();
			qualityOutOfRangeLabel.setText("Do parameter coding ranges exceed the length?"); //$NON-NLS-1$
			qualityOutOfRangeLabel.setText(resGUI.getString("MOSTParameterBitFieldPropertyUIJG.label.qualityOutOfRange"));
		}
		return qualityOutOfRangeLabel;
	}

	public LengthableProperty getProperty()
	{
		return property;
	}

	/**
	 * Refreshes at once, so the panel shows the new model as soon as it is set.
	 */
	public void setProperty(LengthableProperty property)
	{
		this.property = property;
		refreshUi();
	}

}
