/*
 * Shows the ID mapping of a CAN bus in a sortable table under a caption. Above the table is a row
 * with a consistency-test button and two legend labels, whose icons come from the error-column
 * renderer. The constructor runs initialize, which builds the layout through lazy getters, wires
 * the button and table model in initConnections, then recreates the columns and sets the error
 * renderer and column widths. setModel only stores the bus. The table is filled only when the
 * button fires recalculateIDMapping, which passes the factory's configuration and the bus to the
 * shared model.
 */
package de.evrirel.eedb.network.ui.can.panels;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.ui.global.subpanels.IDMappingErrorColumnCellRenderer;
import de.evrirel.eedb.network.ui.global.subpanels.IDMappingTableModel;
import de.tellevo.swing.table.JNewSortingTable;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CANBusUIIDMapping extends CaptionPanel
{
	/**
	 * Loaded once when the class initialises, and every caption and label text below is looked up
	 * here by key. A missing key makes getString throw MissingResourceException while the panel is
	 * being built.
	 */
	private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");

	/**
	 * Stays null until setModel is called; recalculateIDMapping reads it when the button is
	 * pressed, not at construction.
	 */
	private Bus bus = null;

	private JButton consistencyTestButton = null;

	/**
	 * Empty spacer with a null layout; it takes the weighted cell of panel1 so the button stays
	 * left and the legend labels are pushed right.
	 */
	private JPanel fillPanel = null;

	private JPanel panel1 = null;

	private JLabel duplicateDescriptionLabel = null;

	private JScrollPane idMappingScrollPane = null;

	private JNewSortingTable idMappingTable = null;

	/**
	 * Shared by the table and recalculateIDMapping, so a recalculation updates the same model the
	 * table shows.
	 */
	private IDMappingTableModel idMappingTableModel = null;

	private JLabel emptyDescriptionLabel;

	/**
	 * This is the default constructor
	 */
	public CANBusUIIDMapping()
	{
		super();
		initialize();
	}

	@Override
	public void setModel(Object object)
	{
		// Accepts a Bus or null, and any other object throws ClassCastException. No refresh
		// happens here: the table keeps its old rows until the button is pressed.
		setBus((Bus) object);
	}

	private Bus getBus()
	{
		return bus;
	}

	/**
	 * This method initializes consistencyTestButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getConsistencyTestButton()
	{
		if (consistencyTestButton == null)
		{
			consistencyTestButton = new JButton();
			consistencyTestButton.setName("ConsistencyTestButton");
			consistencyTestButton.setText(resGUI.getString("CANBus.Button.ConsistencyTest"));
		}
		return consistencyTestButton;
	}

	/**
	 * This method initializes duplicateDescriptionLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getDuplicateDescriptionLabel()
	{
		if (duplicateDescriptionLabel == null)
		{
			duplicateDescriptionLabel = new JLabel();
			duplicateDescriptionLabel.setName("DuplicateDescriptionLabel");
			duplicateDescriptionLabel.setText(resGUI.getString("CANBus.Label.DuplicateIDDescription"));
		}
		return duplicateDescriptionLabel;
	}

	/**
	 * This method initializes emptyDescriptionLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getEmptyDescriptionLabel()
	{
		if (emptyDescriptionLabel == null)
		{
			emptyDescriptionLabel = new JLabel();
			emptyDescriptionLabel.setName("EmptyDescriptionLabel");
			emptyDescriptionLabel.setText(resGUI.getString("CANBus.Label.EmptyIDDescription"));
		}
		return emptyDescriptionLabel;
	}

	/**
	 * This method initializes fillPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getFillPanel()
	{
		if (fillPanel == null)
		{
			fillPanel = new JPanel();
			fillPanel.setName("FillPanel");
			fillPanel.setLayout(null);
		}
		return fillPanel;
	}

	/**
	 * This method initializes idMappingScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getIDMappingScrollPane()
	{
		if (idMappingScrollPane == null)
		{
			idMappingScrollPane = new JScrollPane();
			idMappingScrollPane.setName("IDMappingScrollPane");
			idMappingScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			idMappingScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			// A zero preferred size keeps the table's content from driving the GridBag layout, so
			// the pane's size comes from the weighted cell it fills in initialize.
			idMappingScrollPane.setPreferredSize(new Dimension(0, 0));
			// Either getter may run first, because each assigns its field before calling the
			// other, so the mutual calls end after one round. Here the field is already set, so
			// getIDMappingScrollPane just returns it while getIDMappingTable attaches the header.
			getIDMappingScrollPane().setViewportView(getIDMappingTable());
		}
		return idMappingScrollPane;
	}

	/**
	 * This method initializes idMappingTable
	 * 
	 * @return de.tellevo.swing.table.JNewSortingTable
	 */
	private JNewSortingTable getIDMappingTable()
	{
		if (idMappingTable == null)
		{
			idMappingTable = new JNewSortingTable();
			idMappingTable.setName("IDMappingTable");
			getIDMappingScrollPane().setColumnHeaderView(idMappingTable.getTableHeader());

			// Backing-store mode makes the viewport draw its contents into an offscreen image
			// while scrolling.
			getIDMappingScrollPane().getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
			idMappingTable.setBounds(0, 0, 200, 200);
			idMappingTable.setMinimumSize(new Dimension(20, 20));
			idMappingTable.setPreferredScrollableViewportSize(new Dimension(250, 100));
		}

		return idMappingTable;
	}

	private IDMappingTableModel getIDMappingTableModel()
	{
		if (idMappingTableModel == null)
		{
			idMappingTableModel = new IDMappingTableModel();
		}
		return idMappingTableModel;
	}

	/**
	 * This method initializes panel1
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel1()
	{
		if (panel1 == null)
		{
			// Definition Layout
			GridBagConstraints constraintsConsistencyTestButton;
			GridBagConstraints constraintsDuplicateDescriptionLabel;
			GridBagConstraints constraintsFillPanel;
			GridBagConstraints constraintsEmptyDescriptionLabel;
			
			// Initialisierung JPanel
			panel1 = new JPanel();
			panel1.setName("JPanel1");
			panel1.setLayout(new GridBagLayout());

			// Platzierung JB
            constraintsConsistencyTestButton = new GridBagConstraints();
            // The row uses grid cells 0 to 4: button at 0, spacer at 1, duplicate legend at 2 and
            // empty legend at 4; cell 3 is never filled.
            constraintsConsistencyTestButton.gridx = 0;
            constraintsConsistencyTestButton.gridy = 0;
            constraintsConsistencyTestButton.insets = new Insets(4, 4, 4, 4);
			
            getJPanel1().add(getConsistencyTestButton(), constraintsConsistencyTestButton);

			// Platzierung L1
            constraintsDuplicateDescriptionLabel = new GridBagConstraints();
            constraintsDuplicateDescriptionLabel.gridx = 2;
            constraintsDuplicateDescriptionLabel.gridy = 0;
            // The wider right inset separates each legend label from whatever follows it.
            constraintsDuplicateDescriptionLabel.insets = new Insets(4, 4, 4, 8);
			
            getJPanel1().add(getDuplicateDescriptionLabel(), constraintsDuplicateDescriptionLabel);

			// Platzierung L2
            constraintsEmptyDescriptionLabel = new GridBagConstraints();
            constraintsEmptyDescriptionLabel.gridx = 4;
            constraintsEmptyDescriptionLabel.gridy = 0;
            constraintsEmptyDescriptionLabel.insets = new Insets(4, 4, 4, 8);
			
            getJPanel1().add(getEmptyDescriptionLabel(), constraintsEmptyDescriptionLabel);

			// Platzierung FillPanel
            constraintsFillPanel = new GridBagConstraints();
            constraintsFillPanel.gridx = 1;
            constraintsFillPanel.gridy = 0;
            // Only this cell has weightx, so all extra width of the row goes to the spacer; with
            // every weight at zero, GridBagLayout would centre the button and labels as a group.
            constraintsFillPanel.fill = GridBagConstraints.BOTH;
            constraintsFillPanel.weightx = 1.0d;
            constraintsFillPanel.insets = new Insets(4, 4, 4, 4);
            
			getJPanel1().add(getFillPanel(), constraintsFillPanel);
		}
		return panel1;
	}

	/**
	 * This method initializes connections
	 */
	private void initConnections()
	{

		// The listener calls recalculateIDMapping directly, so the work runs on the Swing event
		// thread and the panel does not repaint until it returns.
		getConsistencyTestButton().addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				recalculateIDMapping(e);
			}
		});
		// The model must be set before the columns are created from it, since
		// createDefaultColumnsFromModel builds one TableColumn per model column.
		getIDMappingTable().setModel(getIDMappingTableModel());
		getIDMappingTable().createDefaultColumnsFromModel();
	}

	/**
	 * This method initializes this
	 */
	private void initialize()
	{
		// Definition Layout
		GridBagConstraints constraintsIDMappingScrollPane;
		GridBagConstraints constraintsJPanel1;
		
		// Initialisierung Panel
		setName("CANBusUIConsistencyTestPanel");
		setLayout(new GridBagLayout());
		setSize(361, 196);
		setCaption(resGUI.getString("CANBus.TabPane.IDMapping"));

		// Platzierung ScrollPanel
        constraintsIDMappingScrollPane = new GridBagConstraints();
        constraintsIDMappingScrollPane.gridx = 0;
        constraintsIDMappingScrollPane.gridy = 1;
        constraintsIDMappingScrollPane.gridwidth = 2;
        constraintsIDMappingScrollPane.fill = GridBagConstraints.BOTH;
        constraintsIDMappingScrollPane.weightx = 1.0d;
        // Only this cell has weighty, so all extra height goes to the table while the button row
        // stays at its preferred height.
        constraintsIDMappingScrollPane.weighty = 1.0d;
        constraintsIDMappingScrollPane.insets = new Insets(4, 4, 4, 4);
		
		add(getIDMappingScrollPane(), constraintsIDMappingScrollPane);

		// Platzierung Panel
		constraintsJPanel1 = new GridBagConstraints();
		constraintsJPanel1.gridx = 0;
		constraintsJPanel1.gridy = 0;
		constraintsJPanel1.gridwidth = 2;
		constraintsJPanel1.fill = GridBagConstraints.BOTH;
		constraintsJPanel1.weightx = 1.0d;
		constraintsJPanel1.insets = new Insets(4, 4, 4, 4);
		
		add(getJPanel1(), constraintsJPanel1);

		// Wiring runs after both children are added, and it attaches the model so the column steps
		// below see the model's columns.
		initConnections();
		setEditable(true);

		// Recreating the columns replaces every TableColumn, so the renderer and widths must be
		// set after this call or they would be lost.
		getIDMappingTable().createDefaultColumnsFromModel();
		// The same renderer instance supplies the legend icons below, so the markers in column 0
		// match the legend labels.
		getIDMappingTable().getColumnModel().getColumn(0).setCellRenderer(
				IDMappingErrorColumnCellRenderer.getInstance());
		// Needs at least two model columns; getColumn throws ArrayIndexOutOfBoundsException
		// otherwise.
		setColumnWidth(getIDMappingTable());

		getDuplicateDescriptionLabel().setIcon(
				IDMappingErrorColumnCellRenderer.getDuplicateMessagesIcon());

		getEmptyDescriptionLabel().setIcon(
				IDMappingErrorColumnCellRenderer.getEmptyMessagesIcon());

		// Platzierung in PanelType kodieren
		setPanelClassification(CONSISTENCY);
	}

	/**
	 * @param actionEvent Welches Ereignis das Neuberechnen der ID Liste ausgelöst hat
	 */
	public void recalculateIDMapping(ActionEvent actionEvent)
	{
		// The wait cursor is restored in finally, so an exception from the model still resets it
		// before propagating to the caller.
		setCursorWait();
		try
		{
			// Uses the current configuration and the object the factory returns for the stored
			// bus; the event argument is not read.
			getIDMappingTableModel().recalculateIDMapping(
					getFactory().getConfiguration(),
					getFactory().getOriginalVersionOfObject(getBus()));
		}
		finally
		{
			setCursorDefault();
		}
	}

	@Override
	public void setEditable(boolean newEditable)
	{
	}

	private void setBus(Bus newValue)
	{
		// Identity comparison; setting the same bus again changes nothing.
		if (bus != newValue)
		{
			bus = newValue;
		}
	}

	private void setColumnWidth(JTable table)
	{
		TableColumnModel columnModel = table.getColumnModel();
		TableColumn column = columnModel.getColumn(0);
		// sizeWidthToFit sizes a column to its header cell, so the first two columns get just the
		// width of their headers.
		column.sizeWidthToFit();
		column = columnModel.getColumn(1);
		column.sizeWidthToFit();
	}

	public void setCursorDefault()
	{
		// Components without a cursor of their own show this panel's cursor, so the whole table
		// area changes with it.
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	public void setCursorWait()
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}
}
