/*
 * Variant of the array property editor that drops the base type row and adds an element count
 * combo box and a warning label. Its own initialize lays out the size, element count and parameter
 * rows. setModel and every change of size or element count call checkElementCount, which shows the
 * warning when the size is not below 2 to the power of eight times the element count.
 */
package de.evrirel.eedb.network.ui.most.subpanels;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.businessobjects.most.ParameterArrayTypeProperty;
import de.tellevo.util.StringUtilities;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public class ParameterArrayTypePropertyUIJG extends ParameterArrayPropertyUIJG
{

	/**
	 * Left without initializers: the parent constructor calls the overridden initialize, which
	 * creates these components, and an explicit "= null" would run after that and drop the
	 * references.
	 */
	private JComboBox<Integer> elementCountComboBox;
	private JLabel elementCountLabel;
	private JLabel checkLabel;

	@Override
	protected void initBaseTypePane()
	{
		// hide base type label and combobox
	}

	@Override
	protected void initialize()
	{
		// Column 3 is a fixed 50dlu for the size field and the element count; row 1 stays empty
		// because no base type row is added.
		FormLayout layout = new FormLayout(new ColumnSpec[]
		{ ColumnSpec.decode("right:default"), FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("50dlu"), FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("default:grow(1.0)") },
				new RowSpec[]
				{ RowSpec.decode("default"), FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC });

		setLayout(layout);
		layout.setColumnGroups(new int[][]
		{ { 3, 4 } });

		CellConstraints cc = new CellConstraints();

		add(getSizeLabel(), cc.xy(1, 3));
		add(getSizeField(), cc.xy(3, 3));
		add(getCheckLabel(), new CellConstraints(5, 3, CellConstraints.RIGHT, CellConstraints.CENTER));
		add(getElementCountLabel(), cc.xy(1, 5));
		add(getElementCountComboBox(), cc.xy(3, 5));
		add(getParameterLabel(), cc.xy(1, 7));
		add(getObjectPanel(), new CellConstraints(3, 7, 3, 1));
	}

	@Override
	public void setModel(Object object)
	{
		super.setModel(object);
		// The element count selection and the check below still run when super.setModel ignores an
		// unchanged property.
		if (getParameterArrayProperty() != null)
			getElementCountComboBox().setSelectedItem(getParameterArrayProperty().getElementCount());
		checkElementCount();
	}

	private void checkElementCount()
	{
		if (getParameterArrayProperty() == null)
			return;
		boolean invalidSize = false;
		try
		{
			if (StringUtilities.notEmpty(getParameterArrayProperty().getSize()))
			{
				long size = Long.parseLong(getParameterArrayProperty().getSize());
				// For a count of 1 the limit is 256, so "255" passes and "256" shows the warning;
				// for a count of 8 the cast to long clamps 2^64 to Long.MAX_VALUE.
				invalidSize = size >= (long) Math.pow(2.0, getParameterArrayProperty().getElementCount() * 8);
			}
		}
		catch (NumberFormatException e)
		{
			invalidSize = true;
		}
		getCheckLabel().setVisible(invalidSize);
	}

	@Override
	protected String getSizeLabelString()
	{
		return resGUI.getString("ParameterArrayTypePropertyUIJG.label.size");
	}

	@Override
	protected void changedSize()
	{
		super.changedSize();
		checkElementCount();
	}

	private JLabel getElementCountLabel()
	{
		if (elementCountLabel == null)
		{
			elementCountLabel = new JLabel();
			elementCountLabel.setText(resGUI.getString("ParameterArrayTypePropertyUIJG.label.elementCount"));
			elementCountLabel.setName("elementCountLabel");
		}
		return elementCountLabel;
	}

	private JLabel getCheckLabel()
	{
		if (checkLabel == null)
		{
			checkLabel = new JLabel();
			checkLabel.setText(resGUI.getString("ParameterArrayTypePropertyUIJG.label.check"));
			checkLabel.setIcon(ResourceUtils.getIcon("quality.error.icon"));
		}
		return checkLabel;
	}

	protected JComboBox<Integer> getElementCountComboBox()
	{
		if (elementCountComboBox == null)
		{
			elementCountComboBox = new JComboBox<Integer>(ParameterArrayTypeProperty.ELEMENT_SIZES);
			elementCountComboBox.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
					if (getElementCountComboBox().getSelectedItem() != null)
					{
						getParameterArrayProperty().setElementCount((Integer)getElementCountComboBox().getSelectedItem());
						checkElementCount();
					}
				}
			});
			// The base type renderer finds no ParameterArrayBaseType among these Integers, so the
			// counts are shown with the default text.
			elementCountComboBox.setRenderer(new ParameterArrayBaseTypeCellRenderer());
			elementCountComboBox.setName("elementCountComboBox");
		}
		return elementCountComboBox;
	}

}
