/*
 * Builds the editor panel for "1 zu 1" transformation modules, which have no sub-transformations:
 * a transformation table above a modifications panel that shows the selected transformation
 * itself. Every event from the transformation model runs updateCurrentTransformation. That method
 * hands currTrafo to the modifications panel and enables the second additional button only for an
 * editable factory with a non-empty selection. setFactory also passes the factory on to the
 * modifications panel.
 */
package de.evrirel.eedb.network.ui.gateway.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.common.PanelTableAddRemove;
import de.tellevo.swing.table.JNewSortingTable;

import javax.swing.JComponent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

/**
 * GUI for "1 zu 1" transformations
 * 
 * 
 */
public class TransformationModule_Zu1_UIDetails
    extends TransformationModuleDetails
{
	
	private PanelTableAddRemove				transformationPanel;
	private JComponent						separator;
	private JComponent						sep1;
	private Zu1TransformationTableModel		transformationModel;
	
	public TransformationModule_Zu1_UIDetails()
	{
		initialize();
	}
	
	private void initialize()
	{
		setBorder(Borders.DIALOG_BORDER);
		setCaption("1 zu 1");
		setPanelClassification(DETAILS);
		
		// Nine rows: the table in row 3 grows with weight 3 and the modifications panel in row 7
		// with weight 1, so 100 extra pixels give 75 and 25. Row 9 receives no component.
		FormLayout formLayout = new FormLayout(new ColumnSpec[] { ColumnSpec.decode("default:grow(1.0)"), },
				new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("fill:default:grow(3.0)"),
						FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
						RowSpec.decode("fill:default:grow(1.0)"), FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, });
		
		setLayout(formLayout);
		
		// The no-argument constraints mean column 1, row 1. Positions come from the constraints
		// and not from call order, so the table added last still lands in row 3 above the details.
		add(getSep1(), new CellConstraints());
		add(getSeparator(), new CellConstraints(1, 5));
		add(getModificationsPanel(), new CellConstraints(1, 7));
		add(getTransformationPanel(), new CellConstraints(1, 3));
	}
	
	private JComponent getSep1()
	{
		if(sep1 == null)
		{
			sep1 = DefaultComponentFactory.getInstance().createSeparator("1 zu 1 Transformationen");
			sep1.setName("sep1");
		}
		return sep1;
	}
	
	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.ui.gateway.panels.TransformationModuleDetails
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
			// Same column setup as the 1 auf 1 transformation table: a source group on columns 0–1
			// and a target group on 2–3, with each port editor given its own column index.
			table.setColumnSizeToFit(4, 5, 6);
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
	public Zu1TransformationTableModel getTransformationModel()
	{
		if(transformationModel == null)
		{
			transformationModel = new Zu1TransformationTableModel();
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
	
	private JComponent getSeparator()
	{
		if(separator == null)
		{
			separator = DefaultComponentFactory.getInstance().createSeparator("Transformationsdetails");
			separator.setName("separator");
		}
		return separator;
	}
	
	@Override
	public void setFactory(Factory fct)
	{
		super.setFactory(fct);
		// Mirrors TransformationModuleSubDetails.setFactory without the sub-transformation model,
		// which this panel does not have.
		getModificationsPanel().setFactory(fct);
	}
	
	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.ui.gateway.panels.TransformationModuleDetails
	 */
	@Override
	public void updateCurrentTransformation()
	{
		// Does not call super. currTrafo, which may be null, goes straight to the modifications
		// panel because there is no sub-transformation level in between.
		getModificationsPanel().setModel(currTrafo);
		getTransformationPanel().getSecondAdditionalButton().setEnabled(
				getFactory().isEditable()
						&& getTransformationPanel().getSortingTable().getSelectedRowCount() > 0);
	}
	
	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.ui.gateway.panels.TransformationModuleDetails
	 */
	@Override
	public void setEditable(boolean editable)
	{
		super.setEditable(editable);
		// As in the 1 auf 1 panel, the button is enabled from the factory alone, without the
		// selection test, and the editable argument is not read here.
		getTransformationPanel().getSecondAdditionalButton().setEnabled(getFactory().isEditable());
	}
	
}
