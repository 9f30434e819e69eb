/*
 * Edits the name and bus type of a Bussystem in a captioned two-row form, with labels in the
 * right-aligned first column and editors in the growing third column. setModel stores the
 * Bussystem and fills both editors from it. After that, each key release in the name field and
 * each action event of the combo box writes the current value back into that stored object, so the
 * panel keeps no copy of its own.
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
import de.evrirel.eedb.network.businessobjects.review.Bussystem;
import de.evrirel.eedb.network.ui.review.models.BustypeComboBoxModel;
import de.tellevo.swing.text.JBoundTextField;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class BussystemUIIdent extends CaptionPanel
{

	private JLabel bustypeLabel;
	private Bussystem mBussystem;
	private JTextField mNameField;
	private JComboBox bustypeBox;

	public BussystemUIIdent()
	{
		setCaption("Allgemein");
		setBorder(Borders.DIALOG_BORDER);
		// Column 2 and row 2 are related gaps, so the only cells used are (1,1), (3,1), (1,3) and
		// (3,3).
		setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("right:default"), FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("default:grow(1.0)"), }, new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("default"), }));

		// Labels
		final JLabel bezeichnungLabel = DefaultComponentFactory.getInstance().createLabel("Name");
		add(bezeichnungLabel, new CellConstraints());

		// Textfield
		mNameField = new JBoundTextField();
		mNameField.setName("mNameField");
		mNameField.addKeyListener(new KeyAdapter()
				{
					@Override
					public void keyReleased(final KeyEvent pKeyEvent)
					{
						// Copies the whole text on every key release; text set without a key, as
						// by setBussystem, is not written back by this listener.
						mBussystem.setName(mNameField.getText());
					}
				});
		add(mNameField, new CellConstraints(3, 1));

		bustypeBox = new JComboBox();
		bustypeBox.setName("bustypeBox");
		bustypeBox.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The cast requires the items of the combo box model to be Bussystem.Bustype
				// values or null.
				mBussystem.setBustype((Bussystem.Bustype) bustypeBox.getSelectedItem());
			}
		});
		bustypeBox.setRenderer(new DefaultListCellRenderer()
		{

			@Override
			public Component getListCellRendererComponent(final JList pList, final Object pValue, final int pIndex, final boolean pIsSelected, final boolean pCellHasFocus)
			{
				// Passes the value's string form to the default renderer; a null value, such as an
				// empty selection, is passed on as null and shown as empty text.
				super.getListCellRendererComponent(pList, pValue == null ? null : pValue.toString(), pIndex, pIsSelected, pCellHasFocus);
				return this;
			}

		});
		bustypeBox.setModel(new BustypeComboBoxModel());
		add(bustypeBox, new CellConstraints(3, 3));
		initialize();
		this.setName("BussystemUIIdent");
	}

	@Override
	public void setModel(final Object pObject)
	{
		// The object must be a non-null Bussystem: another type fails the cast, and null fails in
		// setBussystem at getName.
		setBussystem((Bussystem) pObject);
	}

	private void setBussystem(final Bussystem pBussystem)
	{
		// Assigned before the editors are filled, so an action event raised by setSelectedItem
		// reaches the new object and not the previous one.
		mBussystem = pBussystem;
		mNameField.setText(pBussystem.getName());
		bustypeBox.setSelectedItem(pBussystem.getBustype());

	}

	public JComboBox getBustyp()
	{
		return bustypeBox;
	}

	private void initialize()
	{
		// Places the "Bustype" label beside the combo box in row 3; the name label was already
		// added at (1,1) in the constructor.
		add(getBezeichnungLabel(), new CellConstraints(1, 3));
	}

	protected JLabel getBezeichnungLabel()
	{
		if (bustypeLabel == null)
		{
			bustypeLabel = DefaultComponentFactory.getInstance().createLabel("Bustype");
			bustypeLabel.setName("bustypeLabel");
		}
		return bustypeLabel;
	}

}
