/*
 * Builds the editor panel for "1 auf 1" transformation modules, stacked top to bottom: a
 * transformation table, a table of the sub-transformations of the selected transformation, and a
 * modifications panel that shows the selected sub-transformation. Every event from the
 * transformation model runs updateCurrentTransformation. That method hands currTrafo to the
 * sub-transformation model, clears currSubtrafo and sets the enabled state of the add, add-all,
 * second-additional and add-range buttons. Each component is built once by its lazy getter and
 * cached in its field, and the constructor triggers all of them.
 */
package de.evrirel.eedb.network.ui.gateway.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.ui.common.PanelTableAddRemove;
import de.tellevo.swing.table.JNewSortingTable;

import javax.swing.JComponent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

public class TransformationModule_Auf1_UIDetails
    extends TransformationModuleSubDetails
{
	private PanelTableEditSubTransformation	subtrafoPanel;
	private JComponent						sepSubTrafo;
	private JComponent						sepSubTrafoDetails;
	private PanelTableAddRemove				transformationPanel;
	private JComponent						sepTrafo;
	private Auf1TransformationTableModel	transformationModel;
	private Auf1SubTrafoTableModel			subtranfoModel;
	
	public TransformationModule_Auf1_UIDetails()
	{
		// Runs during construction, so the lazy getters below are first reached from here, before
		// any factory or model has been set on this panel.
		initialize();
	}
	
	private void initialize()
	{
		setBorder(Borders.DIALOG_BORDER);
		setCaption("1 auf 1");
		// Classification value used by the panel framework; it differs per module type (DETAILS2 here,
		// DETAILS3 for "1 aus N", DETAILS for "1 zu 1").
		setPanelClassification(DETAILS2);
		
		// Fifteen rows in one growing column, with content in odd rows and related gaps in even
		// rows. The tables in rows 3 and 11 grow with weight 2 and the modifications panel in row
		// 15 with weight 1, so 100 extra pixels split into 40, 40 and 20. Rows 5 and 7 receive no
		// component.
		FormLayout formLayout = new FormLayout(new ColumnSpec[] { ColumnSpec.decode("default:grow(1.0)"), },
				new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("fill:default:grow(2.0)"),
						FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
						RowSpec.decode("default"), FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("fill:default:grow(2.0)"), FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("fill:default:grow(1.0)"), });
		
		setLayout(formLayout);
		
		add(getSepTrafo(), new CellConstraints(1, 1));
		add(getTransformationPanel(), new CellConstraints(1, 3));
		add(getSepSubTrafo(), new CellConstraints(1, 9));
		add(getSubtrafoPanel(), new CellConstraints(1, 11));
		add(getSepSubTrafoDetails(), new CellConstraints(1, 13));
		add(getModificationsPanel(), new CellConstraints(1, 15));
	}
	
	private JComponent getSepTrafo()
	{
		if(sepTrafo == null)
		{
			sepTrafo = DefaultComponentFactory.getInstance().createSeparator("1 auf 1 Transformationen");
			sepTrafo.setName("sep1");
		}
		return sepTrafo;
	}
	
	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.ui.gateway.panels.TransformationModuleSubDetails
	 */
	@Override
	public PanelTableAddRemove getTransformationPanel()
	{
		if(transformationPanel == null)
		{
			transformationPanel = new PanelTableEditTransformation();
			transformationPanel.setName("transformationPanel");
			transformationPanel.setModel(getTransformationModel());
			JNewSortingTable table = transformationPanel.getSortingTable();
			table.setColumnSizeToFit(4, 5, 6);
			// Columns 0–1 form the source group and 2–3 the target group. The editors below follow
			// that split, and each PortCellEditor is given the index of the column it is installed
			// on.
			table.addHeaderGroup("Quelle", 0, 1);
			table.addHeaderGroup("Ziel", 2, 3);
			TableColumn col;
			col = table.getColumnModel().getColumn(2);
			col.setCellEditor(new PortCellEditor(2));
			col = table.getColumnModel().getColumn(3);
			col.setCellEditor(new InfoCellEditor(TransformationTableModel.Target.DST));
			col = table.getColumnModel().getColumn(0);
			col.setCellEditor(new PortCellEditor(0));
			col = table.getColumnModel().getColumn(1);
			col.setCellEditor(new InfoCellEditor(TransformationTableModel.Target.SRC));
			table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
			{
				
				public void valueChanged(ListSelectionEvent e)
				{
					updateTransformationSelection(e);
				}
			});
		}
		return transformationPanel;
	}
	
	@Override
	public Auf1TransformationTableModel getTransformationModel()
	{
		if(transformationModel == null)
		{
			transformationModel = new Auf1TransformationTableModel();
			// Any event from this model, whatever its type, re-runs updateCurrentTransformation,
			// which also resets the current sub-transformation to null.
			transformationModel.addTableModelListener(new TableModelListener()
			{
				
				public void tableChanged(TableModelEvent e)
				{
					updateCurrentTransformation();
				}
			});
		}
		return transformationModel;
	}
	
	private JComponent getSepSubTrafo()
	{
		if(sepSubTrafo == null)
		{
			sepSubTrafo = DefaultComponentFactory.getInstance().createSeparator("1 auf 1 Teiltransformationen");
			sepSubTrafo.setName("sepSubTrafo");
		}
		return sepSubTrafo;
	}
	
	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.ui.gateway.panels.TransformationModuleSubDetails
	 */
	@Override
	public PanelTableEditSubTransformation getSubtrafoPanel()
	{
		if(subtrafoPanel == null)
		{
			subtrafoPanel = new PanelTableEditSubTransformation(this, true);
			subtrafoPanel.setName("subtrafoPanel");
			subtrafoPanel.setModel(getSubtrafoModel());
			JNewSortingTable table = subtrafoPanel.getSortingTable();
			table.setColumnSizeToFit(2, 3, 4);
			// The sub table has a single source column (0) and a single target column (1), each
			// edited by a SubInfoCellEditor for its side.
			table.addHeaderGroup("Quelle", 0, 0);
			table.addHeaderGroup("Ziel", 1, 1);
			TableColumn col;
			col = table.getColumnModel().getColumn(0);
			col.setCellEditor(new SubInfoCellEditor(TransformationTableModel.Target.SRC));
			col = table.getColumnModel().getColumn(1);
			col.setCellEditor(new SubInfoCellEditor(TransformationTableModel.Target.DST));
			table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
			{
				
				public void valueChanged(ListSelectionEvent e)
				{
					updateSubTransformationSelection(e);
				}
			});
		}
		return subtrafoPanel;
	}
	
	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.ui.gateway.panels.TransformationModuleSubDetails
	 */
	@Override
	public Auf1SubTrafoTableModel getSubtrafoModel()
	{
		if(subtranfoModel == null)
		{
			subtranfoModel = new Auf1SubTrafoTableModel();
			// Any event from this model re-shows currSubtrafo in the modifications panel; the
			// table selection itself is re-read only by the selection listener.
			subtranfoModel.addTableModelListener(new TableModelListener()
			{
				
				public void tableChanged(TableModelEvent e)
				{
					updateCurrentSubTransformation();
				}
			});
		}
		return subtranfoModel;
	}
	
	private JComponent getSepSubTrafoDetails()
	{
		if(sepSubTrafoDetails == null)
		{
			sepSubTrafoDetails = DefaultComponentFactory.getInstance().createSeparator("Teiltransformationsdetails");
			sepSubTrafoDetails.setName("sepSubTrafoDetails");
		}
		return sepSubTrafoDetails;
	}
	
	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.ui.gateway.panels.TransformationModuleSubDetails
	 */
	@Override
	public void updateCurrentTransformation()
	{
		super.updateCurrentTransformation();
		// The second additional button needs both an editable factory and at least one selected
		// transformation row; with an empty selection it stays disabled.
		getTransformationPanel().getSecondAdditionalButton().setEnabled(
				getFactory().isEditable()
						&& getTransformationPanel().getSortingTable().getSelectedRowCount() > 0);
		getSubtrafoPanel().getAddRangeButton().setEnabled(canAddRange());
	}
	
	/**
	 * @return true if ranges can be added
	 */
	private boolean canAddRange()
	{
		// All six conditions must hold. For example, a current transformation whose source
		// structure has a declared length but whose destination declared length is null gives
		// false, and the add-range button stays disabled. Because && evaluates left to right, each
		// structure's getter is called only after the structure is known to be non-null.
		return isEditable() && currTrafo != null && currTrafo.getSourceStructure() != null
				&& currTrafo.getDestinationStructure() != null
				&& currTrafo.getSourceStructure().getDeclaredLength() != null
				&& currTrafo.getDestinationStructure().getDeclaredLength() != null;
	}
	
	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.ui.gateway.panels.TransformationModuleSubDetails
	 */
	@Override
	public void setEditable(boolean editable)
	{
		super.setEditable(editable);
		// Enables the button from the factory's editability alone and does not read the editable
		// argument, skipping the row-selection test that updateCurrentTransformation applies. The
		// next updateCurrentTransformation applies that test again.
		getTransformationPanel().getSecondAdditionalButton().setEnabled(getFactory().isEditable());
	}
	
}
