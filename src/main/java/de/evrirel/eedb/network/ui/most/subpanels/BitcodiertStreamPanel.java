/*
 * Swing panel that edits a parameter stream case: a discriminator chooser at the top writes its
 * choice back into the ParameterStreamProperty, and a one-column table below lists the case's
 * field positions. Add, remove, up and down buttons change the case directly and then refresh the
 * table. The table model is created lazily together with the table, which happens during
 * construction through the scroll pane setup. setModel sets the property, the case and the
 * factory, and only then reinstalls the column renderer, because replacing the case rebuilds the
 * table columns. selectedStreamParameterIndex is shared by saveSelection, restoreSelection and the
 * move handlers.
 */
package de.evrirel.eedb.network.ui.most.subpanels;

import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.IllegalOptypeCallTransformation;
import de.evrirel.eedb.network.businessobjects.most.IllegalRemoveStreamSignalFieldPositionException;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamCase;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamProperty;
import de.evrirel.eedb.network.businessobjects.most.StreamFieldPosition;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.common.PanelAddRemoveMove;
import de.evrirel.eedb.network.ui.common.SelectObjectPanel;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.most.subpanels.most.MOSTStreamFieldTableCellRenderer;
import de.tellevo.swing.table.JNewSortingTable;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashSet;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class BitcodiertStreamPanel extends JPanel{
	private static ResourceBundle resGUI =	ResourceBundle.getBundle("GUI");
	private JLabel lblDiscriminator;
	private ParameterStreamProperty parameterStreamProperty;
	private Factory factory;
	private SelectObjectPanel selectObjectPanel;
	private JComponent parameterSeparator;
	private PanelAddRemoveMove streamParameterPanelNewAddRemoveUpDown;
	private StreamCaseParameterTableModel streamCaseParameterTableModel;
	/**
	 * Row remembered by saveSelection and shifted by the move handlers before restoreSelection
	 * reselects it; -1 means no row, and restoreSelection then does nothing.
	 */
	int selectedStreamParameterIndex;
	private JTable streamCaseParameterTable;
	private ParameterStreamCase parameterStreamCase;	
	
	public BitcodiertStreamPanel()
	{
		createContents();
	}
	
	private void createContents()
	{
		setLayout(new FormLayout(new ColumnSpec[] {
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("default:grow"),
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("default:grow"),
				FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC,},
			new RowSpec[] {
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				RowSpec.decode("default:grow"),}));
		// The label sits in column 1 and the chooser spans columns 3 to 7 of row 1; the separator
		// and the growing table panel span all seven columns of rows 3 and 5.
		add(getLblDiscriminator(), "1, 1");
		add(getSelectObjectPanel(), "3, 1, 5, 1, fill, fill");
		add(getSeparator(), "1, 3, 7, 1");
		add(getStreamParameterPanelNewAddRemoveUpDown(), "1, 5, 7, 1, fill, fill");
	}
	
	private JLabel getLblDiscriminator() {
		if (this.lblDiscriminator == null) {
			this.lblDiscriminator = new JLabel("Discriminator");
			this.lblDiscriminator.setText(resGUI.getString("AbstractParameterStreamPropertyUI.label.discriminator"));
			this.lblDiscriminator.setName("discriminatorLabel");
		}
		return this.lblDiscriminator;
	}
	
	private SelectObjectPanel getSelectObjectPanel() {
		if (this.selectObjectPanel == null) {
			this.selectObjectPanel = new SelectObjectPanel( );
			this.selectObjectPanel.setName("selectObjectPanel");
			this.selectObjectPanel.setActionListener( new ActionListener() {
				public void actionPerformed( ActionEvent pActionEvent ) {
					// The selected object is registered with the factory, and the object it
					// returns is stored as discriminator rather than the selection itself; the
					// factory must therefore be set before the user picks anything.
					AbstractParameter discriminatorClone = (AbstractParameter) getFactory().registerObject( selectObjectPanel.getSelectObject() );
					try {
						// A transformation error from the property is only reported in a message
						// dialog.
						getParameterStreamProperty().resetDiscriminatorParameter( discriminatorClone );
					} catch (IllegalOptypeCallTransformation e) {
			            EEDBOptionPane.showMessageDialog(e);
					}
				}
			} );			
		}
		return this.selectObjectPanel;
	}
	
	public ParameterStreamProperty getParameterStreamProperty() {
		return this.parameterStreamProperty;
	}

	public void setParameterStreamProperty(ParameterStreamProperty parameterStreamProperty) {
		this.parameterStreamProperty = parameterStreamProperty;
		
		// The new property is dereferenced at once, so passing null throws a NullPointerException
		// here.
		this.getSelectObjectPanel().setSelectedObject( getParameterStreamProperty().getDiscriminatorParameter() );
		this.getSelectObjectPanel().setObjectClass( MOSTParameter.class );
	}

	public Factory getFactory() {
		return this.factory;
	}

	public void setFactory( Factory pFactory ) {
		this.factory = pFactory;
		this.getSelectObjectPanel().setFactory(pFactory);
	}
	
	public void setModel( ParameterStreamProperty pParameterStreamProperty, ParameterStreamCase pParameterStreamCase, Factory pFactory ) {
		setParameterStreamProperty( pParameterStreamProperty );
		setParameterStreamCase( pParameterStreamCase );
		setFactory( pFactory );
		// Needed last, because setParameterStreamCase fires a structure change on the model, and
		// with default column auto-creation JTable rebuilds its columns and drops the custom
		// renderer.
		streamCaseParameterTableStructureChanged();
	}
	
	protected JComponent getSeparator() {
        if (this.parameterSeparator == null) {
        	this.parameterSeparator = DefaultComponentFactory.getInstance().createSeparator( resGUI.getString("BitcodiertStreamPanel.separator.parameter") );
        	this.parameterSeparator.setName("parameterSeparator");
        }
        return this.parameterSeparator;
    }
	
	private PanelAddRemoveMove getStreamParameterPanelNewAddRemoveUpDown() {
		if (this.streamParameterPanelNewAddRemoveUpDown == null) {
			this.streamParameterPanelNewAddRemoveUpDown = new PanelAddRemoveMove() {
				// Remove, up and down only follow the add button, so disabling add for a
				// non-parameter case disables the rest at the next selection change; for example,
				// with 3 rows and row 2 selected, up is enabled and down is not, since 2 < 3 - 1
				// fails.
				@Override
				public void viewSelectionChanged(int pSelectedRowNum) {
					// The Remove button is enabled, if the add button
					// is enabled and a row is selected
					getRemoveButton().setEnabled(shoudBeEnabled() && pSelectedRowNum != -1);
					getUpButton().setEnabled(shoudBeEnabled() && pSelectedRowNum > 0);
					int viewLength = 0;
						if (getView() instanceof JTable)
						{
							JTable table = (JTable)getView();
							viewLength = table.getRowCount();
						}
						else if (getView() instanceof JList)
						{
							JList list = (JList)getView();
							viewLength = list.getModel().getSize();
						}
						getDownButton().setEnabled(shoudBeEnabled() &&
								(pSelectedRowNum != -1) && (pSelectedRowNum < viewLength - 1));
				}
				private boolean shoudBeEnabled() {
					return getAddButton().isEnabled();
				}
			};
			
			this.streamParameterPanelNewAddRemoveUpDown.setName("streamParameterPanelNewAddRemoveUpDown");
			// Starts enabled; setParameterStreamCase and the add and remove handlers later set it
			// from isParameterStreamCase.
			this.streamParameterPanelNewAddRemoveUpDown.getAddButton().setEnabled(true);
			this.streamParameterPanelNewAddRemoveUpDown.getDownButton().addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent pEvent) {
					// The row is saved first so restoreSelection can put the selection back after
					// fireTableDataChanged clears it.
					saveSelection();
					// Beeps when nothing is selected or the last row is selected, since there is
					// no row below to swap with.
					if (getStreamCaseParameterTable().getSelectedRow() == -1
							|| getStreamCaseParameterTableModel().getRowCount()-1 == getStreamCaseParameterTable().getSelectedRow()) {
						Toolkit.getDefaultToolkit().beep();
						return;
					}
					ParameterStreamCase streamCase = getStreamCaseParameterTableModel().getStreamCase();
					int selectedRow = getStreamCaseParameterTable().getSelectedRow();
					// A case that is not a parameter stream case is left unchanged without a beep.
					if (selectedRow == -1 || !streamCase.isParameterStreamCase()) return;
					StreamFieldPosition fieldPos = getStreamCaseParameterTableModel().getStreamFieldPosition(selectedRow);
					if (fieldPos != null) {
						streamCase.movePositionDown(fieldPos);
						getStreamCaseParameterTableModel().fireTableDataChanged();
						// The saved row follows the moved field; moving row 1 down reselects row
						// 2, and restoreSelection then updates the button states.
						selectedStreamParameterIndex++;
						restoreSelection();
					}
				}
			});
			this.streamParameterPanelNewAddRemoveUpDown.getUpButton().addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent pEvent) {
					saveSelection();
					// Below 1 covers both no selection (-1) and the first row, which cannot move
					// up.
					if (getStreamCaseParameterTable().getSelectedRow() < 1) {
						Toolkit.getDefaultToolkit().beep();
						return;
					}
					ParameterStreamCase streamCase = getStreamCaseParameterTableModel().getStreamCase();
					int selectedRow = getStreamCaseParameterTable().getSelectedRow();
					if (selectedRow == -1 || !streamCase.isParameterStreamCase()) return;
					StreamFieldPosition fieldPos = getStreamCaseParameterTableModel().getStreamFieldPosition(selectedRow);
					if (fieldPos != null) {
						streamCase.movePositionUp(fieldPos);
						getStreamCaseParameterTableModel().fireTableDataChanged();
						// Moving row 2 up reselects row 1.
						selectedStreamParameterIndex--;
						restoreSelection();
					}
				}
			});
						
			this.streamParameterPanelNewAddRemoveUpDown.getRemoveButton().setText(resGUI.getString("MOSTParameterStreamProperty.Button.DeleteStreamField"));
			this.streamParameterPanelNewAddRemoveUpDown.getAddButton().setText(resGUI.getString("MOSTParameterStreamProperty.Button.AddParameterStreamField"));
			this.streamParameterPanelNewAddRemoveUpDown.getRemoveButton().addActionListener( new ActionListener()
			    {
			    	public void actionPerformed(ActionEvent pEvent)
			    	{
			    		int index = getStreamCaseParameterTable().getSelectedRow();
			    		// All selected rows are removed together; index keeps the lowest selected
			    		// row so the selection can be moved after deletion.
			    		int[] selectedRows = getStreamCaseParameterTable().getSelectedRows();
			    		boolean parametersWereDeleted = false;
			    		if (selectedRows.length != 0) {
			    			ParameterStreamCase streamCase = getStreamCaseParameterTableModel().getStreamCase();
			    			// Positions are collected first and removed in one call, so row
			    			// indexes stay valid while the loop reads them.
			    			Collection fieldPositions = new HashSet();
			    			for (int selectedRow : selectedRows) {
			    				if (streamCase.isParameterStreamCase()) {
			    					StreamFieldPosition fieldPos = getStreamCaseParameterTableModel().getStreamFieldPosition(selectedRow);
			    					AbstractParameter param = fieldPos.getField();
			    					// Each removed field's parameter is registered with the
			    					// factory before removal.
			    					getFactory().registerObject(param);
			    					fieldPositions.add(fieldPos);

			    					parametersWereDeleted = true;
			    				}
			    			}
			    			try {
								streamCase.removeFields(fieldPositions);
							} catch (IllegalRemoveStreamSignalFieldPositionException e) {
								// A failed removal is only printed; the table is still refreshed
								// below.
								e.printStackTrace();
							}
			    			getStreamCaseParameterTable().clearSelection();
		    				// The structure change drops the column renderer, which
		    				// streamCaseParameterTableStructureChanged at the end reinstalls.
		    				getStreamCaseParameterTableModel().fireTableStructureChanged();
		    				getStreamCaseParameterTable().getSelectionModel().clearSelection();
		    				getStreamParameterPanelNewAddRemoveUpDown().getAddButton().setEnabled(streamCase.isParameterStreamCase());

		    				if (parametersWereDeleted)
		    				{
		    					// Once the case holds neither signals nor fields, its byte order
		    					// is reset to big endian.
		    					if (streamCase.getSignals().isEmpty() && streamCase.getFields().isEmpty())
		    					{							
		    						streamCase.setByteOrder( ParameterStreamCase.ByteOrder.BigEndian );
		    					}
		    					streamParameterPanelNewAddRemoveUpDown.moveSelectionIndex( index );
		    				}
		    			}
			    		// Renderer reinstall and the subclass hook run even when no row was
			    		// selected.
			    		streamCaseParameterTableStructureChanged();
			    		selectedStreamCaseContentChanged(getStreamCaseParameterTableModel().getStreamCase());
			    	}
			});				
			this.streamParameterPanelNewAddRemoveUpDown.getAddButton().addActionListener( new ActionListener()
		    {
		    	public void actionPerformed(ActionEvent pEvent)
		    	{
		    		ParameterStreamCase streamCase = getStreamCaseParameterTableModel().getStreamCase();
		    		// With no case loaded the click only beeps, yet the renderer reinstall and the
		    		// hook below still run, the hook receiving null.
		    		if (streamCase == null){
		    			Toolkit.getDefaultToolkit().beep();
		    		}
		    		else {
		    			ElementListDialog dialog = new ElementListDialog(getFactory(), MOSTParameter.class, 2, false);
		    			dialog.open();
		    			
		    			// Cancelling returns before the table refresh and the hook.
		    			if (dialog.hasBeenCanceled())
		    				return;

		    			Collection res = dialog.getSelectedObjects();
		    			
		    			if (!res.isEmpty()) {
		    				// The loop sits inside the try, so a transformation error stops the
		    				// remaining selections from being added, while those already added
		    				// stay.
		    				try
		    				{
			    				for (Object selectedElement : res)
			    				{	    				
			    					// As with the discriminator, the object returned by the
			    					// factory is what gets added, not the dialog's selection.
			    					AbstractParameter paramClone = (AbstractParameter) getFactory().registerObject(selectedElement);
			    					streamCase.addField(false, paramClone);
			    				}
		    				}
		    				catch (IllegalOptypeCallTransformation ex) {
		    					EEDBOptionPane.showMessageDialog(ex);
		    				}
		    			}
		    			
		    			getStreamCaseParameterTableModel().fireTableStructureChanged();
		    			getStreamParameterPanelNewAddRemoveUpDown().getAddButton().setEnabled(streamCase.isParameterStreamCase());
		    			// The byte order is cleared whenever the dialog is confirmed, even if
		    			// nothing was selected.
		    			streamCase.setByteOrder( null );
		    		}
		    		streamCaseParameterTableStructureChanged();
		    		selectedStreamCaseContentChanged(streamCase);
		    	}
			});			
			// Placing the table in the scroll pane is what first creates the table and its model
			// during construction.
			this.streamParameterPanelNewAddRemoveUpDown.getScrollPane().setViewportView(getStreamCaseParameterTable());
			this.streamParameterPanelNewAddRemoveUpDown.getScrollPane().setViewportView(getStreamCaseParameterTable());
			this.streamParameterPanelNewAddRemoveUpDown.setName("streamParameterPanelNewAddRemoveUpDown");
		}

		return this.streamParameterPanelNewAddRemoveUpDown;
	}
	
	/**
	 * The table and its model are created together, so getStreamCaseParameterTableModel returns
	 * null until this has run once.
	 */
	private JTable getStreamCaseParameterTable()
	{
		if (this.streamCaseParameterTable == null) {
			this.streamCaseParameterTable = new JNewSortingTable();
			streamCaseParameterTableModel = new StreamCaseParameterTableModel();
			this.streamCaseParameterTable.setModel(streamCaseParameterTableModel);
			this.streamCaseParameterTable.setName("streamCaseParameterTable");
		}
		return this.streamCaseParameterTable;
	}
	
	public StreamCaseParameterTableModel getStreamCaseParameterTableModel()
	{
		return streamCaseParameterTableModel;
	}
	
	public void streamCaseParameterTableStructureChanged() {
		// Column 0 always exists because the model reports exactly one column; a new renderer
		// instance is installed on each call.
		TableColumn parameterColumn = getStreamCaseParameterTable().getColumnModel().getColumn(0);
		parameterColumn.setCellRenderer(new MOSTStreamFieldTableCellRenderer());
	}
	
	protected void saveSelection() {
		selectedStreamParameterIndex = getStreamCaseParameterTable().getSelectedRow();
	}
	protected void restoreSelection() {
		if (selectedStreamParameterIndex != -1)	{
			// Selects a single row and calls viewSelectionChanged so the up and down buttons match
			// the new position.
			getStreamCaseParameterTable().getSelectionModel().setSelectionInterval(selectedStreamParameterIndex, selectedStreamParameterIndex);
			getStreamParameterPanelNewAddRemoveUpDown().viewSelectionChanged(selectedStreamParameterIndex);
		}
	}
	
	/**
	 * Called after each add and remove with the model's current case, which may be null after an
	 * add with no case loaded.
	 */
	public void selectedStreamCaseContentChanged(ParameterStreamCase pStreamCase) {
		// Hook for derived Panel
		
	}
	
	public void setParameterStreamCase( ParameterStreamCase pParameterStreamCase )
	{
		this.parameterStreamCase = pParameterStreamCase;
		
		// The model fires a structure change here, so callers other than setModel must call
		// streamCaseParameterTableStructureChanged afterwards to restore the renderer.
		getStreamCaseParameterTableModel().setStreamCase(pParameterStreamCase);
		getStreamCaseParameterTable().getSelectionModel().clearSelection();
		// With a null case the add button keeps its previous state.
		if (pParameterStreamCase != null)
		{
			getStreamParameterPanelNewAddRemoveUpDown().getAddButton().setEnabled(pParameterStreamCase.isParameterStreamCase());
		}
	}
	
	public ParameterStreamCase getParameterStreamCase()
	{
		return this.parameterStreamCase;
	}
	
	/**
	 * Read-only single-column model whose rows are the current case's field positions, in the
	 * iteration order of getFieldPositions.
	 */
	public static class StreamCaseParameterTableModel extends AbstractTableModel
	{
		public static final int COLUMN_PARAMETER = 0;		
		private static final String[] COLUMN_NAMES = {
			resGUI.getString("StreamCaseParameter.Table.ColumnHeader.Parameter"), 
		};		
		private static final Class[] COLUMN_CLASSES = {StreamFieldPosition.class, };

		@Override
		public Class getColumnClass(int pColumnIndex) {
			return COLUMN_CLASSES[pColumnIndex];
		}
		
		@Override
		public String getColumnName(int pColumn) {
			return COLUMN_NAMES[pColumn];
		}		
		
		@Override
		public int getColumnCount()
		{
			return 1;
		}
		@Override
		public int getRowCount()
		{
			// Rows are counted for any case, but getValueAt returns null for all of them when the
			// case is not a parameter stream case.
			if (getStreamCase() != null) {
				return getStreamCase().getFieldPositions().size();
			}
			else {
				return 0;
			}
		}
		@Override
		public Object getValueAt(int pRowIndex, int pColumnIndex)
		{
			if (getStreamCase() == null) return null;
			if (!getStreamCase().isParameterStreamCase()) return null;
			// The position is looked up before the column is checked, so an out-of-range row
			// throws even for an unknown column.
			StreamFieldPosition fieldPosition = getStreamFieldPosition(pRowIndex);
			switch( pColumnIndex )
			{
			case COLUMN_PARAMETER:
			{
				return fieldPosition;
			}
			default:
			{
				return null;
			}
			}
		}
		
		public StreamFieldPosition getStreamFieldPosition(int pRowIndex) {
			if (getStreamCase() != null) {
				// Copies the positions to an array on every call, so row N relies on
				// getFieldPositions keeping the same iteration order between calls; a row past the
				// end throws ArrayIndexOutOfBoundsException.
				return (StreamFieldPosition)getStreamCase().getFieldPositions().toArray()[pRowIndex];
			}
			else {
				return null;
			}
		}

		private ParameterStreamCase streamCase;
		
		public void setStreamCase(ParameterStreamCase pStreamCase) {
			streamCase = pStreamCase;	
			// Every replacement, even with the same case, fires a structure change and so rebuilds
			// the table's columns.
			fireTableStructureChanged();
		}
		
		public ParameterStreamCase getStreamCase() {
			return streamCase;
		}
		
		public boolean isCellEditable(int rowIndex, int columnIndex) { return false; }
		
	}	

}
