/*
 * Builds the editor panel for "1 aus N" transformation modules, with a transformation table, a
 * table of the sub-transformations of the selected transformation, and a modifications panel for
 * the selected sub-transformation. Events from the transformation model run the inherited
 * updateCurrentTransformation, which passes currTrafo to the sub-transformation model and clears
 * currSubtrafo. Events from the sub-transformation model, and selections in its table, refresh the
 * modifications panel. Components are created lazily and cached, and the constructor creates them
 * all.
 */
package de.evrirel.eedb.network.ui.gateway.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.gateway.SubTransformation;
import de.evrirel.eedb.network.ui.common.PanelTableAddRemove;
import de.evrirel.eedb.network.ui.common.PanelTableAddRemoveEdit;
import de.tellevo.swing.table.JNewSortingTable;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

/**
 * Does not override updateCurrentTransformation or setEditable, so among the buttons only add and
 * add-all of the sub table get their enabled state set, through the base class.
 */
public class TransformationModule_AusN_UIDetails
    extends TransformationModuleSubDetails
{
	private PanelTableEditSubTransformation	subtrafoPanel;
	private JComponent						sepSubTrafo;
	private JComponent						sepSubTrafoDetails;
	private PanelTableAddRemove				transformationPanel;
	private JComponent						sepTrafo;
	private AusNTransformationTableModel	transformationModel;
	private AusNSubTrafoTableModel			subtranfoModel;
	
	public TransformationModule_AusN_UIDetails()
	{
		initialize();
	}
	
	private void initialize()
	{
		setBorder(Borders.DIALOG_BORDER);
		setCaption("1 aus N");
		setPanelClassification(DETAILS3);
		
		// Same fifteen-row grid as the 1 auf 1 panel. The tables in rows 3 and 11 grow with weight
		// 2, the modifications panel in row 15 grows with weight 1, and rows 5 and 7 get no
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
			sepTrafo = DefaultComponentFactory.getInstance().createSeparator("1 aus N Transformationen");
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
			transformationPanel = new PanelTableAddRemoveEdit();
			transformationPanel.setName("transformationPanel");
			transformationPanel.setModel(getTransformationModel());
			JNewSortingTable table = transformationPanel.getSortingTable();
			// This transformation table has only a target group, columns 0–1, edited by a port
			// editor and the DST info editor. Source columns appear in the sub-transformation
			// table instead.
			table.addHeaderGroup("Ziel", 0, 1);
			TableColumn col;
			col = table.getColumnModel().getColumn(0);
			// The port editor gets 2, the same argument that the 1 auf 1 and 1 zu 1 tables give
			// their target port column.
			col.setCellEditor(new PortCellEditor(2));
			col = table.getColumnModel().getColumn(1);
			col.setCellEditor(new InfoCellEditor(TransformationTableModel.Target.DST));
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
	public AusNTransformationTableModel getTransformationModel()
	{
		if(transformationModel == null)
		{
			transformationModel = new AusNTransformationTableModel();
			// Any event from this model re-runs updateCurrentTransformation, which sets
			// currSubtrafo to null and so clears the modifications panel.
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
			sepSubTrafo = DefaultComponentFactory.getInstance().createSeparator("1 aus N Teiltransformationen");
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
			subtrafoPanel = new PanelTableEditSubTransformation(this, false);
			subtrafoPanel.setName("subtrafoPanel");
			subtrafoPanel.setModel(getSubtrafoModel());
			JNewSortingTable table = subtrafoPanel.getSortingTable();
			table.setColumnSizeToFit(4, 5, 6, 7);
			// The sub table carries the source side in columns 0–2 (port, info and sub-info
			// editors) and the target side in column 3 only.
			table.addHeaderGroup("Quelle", 0, 2);
			table.addHeaderGroup("Ziel", 3, 3);
			TableColumn col;
			col = table.getColumnModel().getColumn(0);
			col.setCellEditor(new PortCellEditor(0));
			col = table.getColumnModel().getColumn(1);
			col.setCellEditor(new InfoCellEditor(TransformationTableModel.Target.SRC));
			col = table.getColumnModel().getColumn(2);
			col.setCellEditor(new SubInfoCellEditor(TransformationTableModel.Target.SRC));
			col = table.getColumnModel().getColumn(3);
			col.setCellEditor(new SubInfoCellEditor(TransformationTableModel.Target.DST));
			// combo-editable column
			DefaultCellEditor editor = new DefaultCellEditor(new JComboBox(SubTransformation.Type.values()));
			// Editing starts only on a double click, so a single click just changes the selection
			// and reaches the listener below.
			editor.setClickCountToStart(2);
			col = table.getColumnModel().getColumn(6);
			col.setCellEditor(editor);
			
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
	public AusNSubTrafoTableModel getSubtrafoModel()
	{
		if(subtranfoModel == null)
		{
			subtranfoModel = new AusNSubTrafoTableModel();
			// Any event from this model re-shows currSubtrafo without re-reading the table
			// selection; only updateSubTransformationSelection does that.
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
	
}
