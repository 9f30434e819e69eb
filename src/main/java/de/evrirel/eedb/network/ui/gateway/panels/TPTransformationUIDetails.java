/*
 * Lays out a captioned panel that lists the TP routings of one TransformationModule in an editable
 * sortable table, with a PanelModifications view below it for the selected routing. setModel hands
 * the module to the table model, which loads its routings as rows. setFactory has to reach the
 * model before cells are edited, because the connection editor and getUser read the factory from
 * it. Selection events set currRouting, and both selection changes and any table model event push
 * currRouting into the modifications panel. Components are created on demand by their getters and
 * cached, so each getter returns one shared instance.
 */
package de.evrirel.eedb.network.ui.gateway.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.gateway.TPRouting;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.common.PanelTableAddRemove;
import de.evrirel.eedb.network.ui.general.panels.PanelModifications;
import de.tellevo.swing.table.JNewSortingTable;

import javax.swing.JComponent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

/**
 * Panel, in dem die TP-Routings eines Transformationsmoduls eingestellt werden können.
 * 
 */
public class TPTransformationUIDetails extends CaptionPanel {

	/* ===== Attributes ===== */
	// ==========================

	protected TransformationModule module;

	private PanelTableAddRemove transformationPanel;
	private TPTransformationTableModel transformationModel;
	private JComponent sepTrafo;
	private PanelModifications modificationsPanel;
	private JComponent sepDetails;

	/**
	 * Routing selected in the table, or null when no valid row is selected; this is what the
	 * modifications panel shows.
	 */
	private TPRouting currRouting;

	/* ===== Constructors ===== */
	// ==========================

	public TPTransformationUIDetails() {
		super();
		// The whole layout is built here, which creates the table model, table panel and
		// modifications panel through their getters.
		initialize();
	}

	/* ===== Initialization ==== */
	// ==========================

	/*
	 * Initialize this panel
	 */
	private void initialize() {
		setBorder(Borders.DIALOG_BORDER);
		setCaption("TP");
		setPanelClassification(DETAILS4);
		// One growing column. Rows 1, 3, 5 and 7 hold the components, with related gaps between
		// them, and the table row grows twice as fast as the modifications row (grow 2.0 against
		// 1.0).
		setLayout(new FormLayout(new ColumnSpec[] {
				ColumnSpec.decode("default:grow(1.0)"), },
				new RowSpec[] {
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						RowSpec.decode("fill:default:grow(2.0)"),
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						RowSpec.decode("fill:default:grow(1.0)") }));
		add(getSepTrafo(), new CellConstraints(1, 1));
		add(getTransformationPanel(), new CellConstraints(1, 3));
		add(getSepSubTrafoDetails(), new CellConstraints(1, 5));
		add(getModificationsPanel(), new CellConstraints(1, 7));
	}

	public PanelModifications getModificationsPanel() {
		if ( modificationsPanel == null ) {
			modificationsPanel = new PanelModifications();
			modificationsPanel.setName("modificationsPanel");
		}
		return modificationsPanel;
	}

	@Override
	public void setModel(Object object) {
		module = (TransformationModule) object;
		// The object must be a non-null TransformationModule; all table rows are replaced by its
		// routings.
		getTransformationModel().setTransformationModule(module);
	}

	@Override
	public void setFactory(Factory fct) {
		super.setFactory(fct);
		// The table model keeps its own factory reference, which its getUser and the connection
		// cell editor use.
		getTransformationModel().setFactory(fct);
		getModificationsPanel().setFactory(fct);
	}

	/* ===== Component Management ===== */
	// ==============================

	private JComponent getSepTrafo() {
		if ( sepTrafo == null ) {
			sepTrafo = DefaultComponentFactory.getInstance().createSeparator("TP Transformationen");
			sepTrafo.setName("sep1");
		}
		return sepTrafo;
	}

	public PanelTableAddRemove getTransformationPanel() {
		if ( transformationPanel == null ) {
			transformationPanel = new PanelTableAddRemove();
			transformationPanel.setName("transformationPanel");
			transformationPanel.setModel(getTransformationModel());

			final JNewSortingTable table = this.transformationPanel.getSortingTable();
			// Each header group puts the port and connection columns of one side under a single
			// caption.
			table.addHeaderGroup("Quelle", TPTransformationTableModel.COL_SRC_PORT,
					TPTransformationTableModel.COL_SRC_CONN);
			table.addHeaderGroup("Ziel", TPTransformationTableModel.COL_DST_PORT,
					TPTransformationTableModel.COL_DST_CONN);

			// getColumn takes a view index. It matches the model constants here because the
			// columns are still in model order right after setModel.
			TableColumn col = table.getColumnModel().getColumn(TPTransformationTableModel.COL_DST_PORT);
			col.setCellEditor(new PortCellEditor(0));
			col = table.getColumnModel().getColumn(TPTransformationTableModel.COL_DST_CONN);
			col.setCellEditor(new TPConnectionCellEditor(TransformationTableModel.Target.DST));
			col = table.getColumnModel().getColumn(TPTransformationTableModel.COL_SRC_PORT);
			col.setCellEditor(new PortCellEditor(0));
			col = table.getColumnModel().getColumn(TPTransformationTableModel.COL_SRC_CONN);
			col.setCellEditor(new TPConnectionCellEditor(TransformationTableModel.Target.SRC));

			table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

				@Override
				public void valueChanged(final ListSelectionEvent e) {
					updateTransformationSelection(e);
				}
			});
		}
		return transformationPanel;
	}

	public TPTransformationTableModel getTransformationModel() {
		if ( transformationModel == null ) {
			transformationModel = new TPTransformationTableModel();
			// Any event fired by the model, such as the row update from setValueAt, refreshes the
			// modifications panel with the current routing.
			transformationModel.addTableModelListener(new TableModelListener() {

				@Override
				public void tableChanged(TableModelEvent e) {
					updateCurrentTransformation();
				}
			});
		}
		return transformationModel;
	}

	private JComponent getSepSubTrafoDetails() {
		if ( sepDetails == null ) {
			sepDetails = DefaultComponentFactory.getInstance().createSeparator("Transformationsdetails");
			sepDetails.setName("sepDetails");
		}
		return sepDetails;
	}

	/* ===== Logic ==================== */
	// ==============================

	public void updateTransformationSelection(final ListSelectionEvent e) {
		// Intermediate events while a selection is still being dragged are skipped, so the panel
		// updates once per final selection.
		if ( !e.getValueIsAdjusting() ) {
			JNewSortingTable table = getTransformationPanel().getSortingTable();
			// The index goes straight to getRowObject. The bounds check maps a negative value or
			// one past the row count to null, e.g. -1 when nothing is selected.
			int row = table.getSelectedSortedRow();
			if ( (0 <= row) && (row < getTransformationModel().getRowCount()) ) {
				currRouting = getTransformationModel().getRowObject(row);
			}
			else {
				currRouting = null;
			}
			updateCurrentTransformation();
		}
	}

	public void updateCurrentTransformation() {
		// currRouting may be null here when nothing is selected.
		getModificationsPanel().setModel(currRouting);
	}

	/* ===== Getter / Setter ===== */
	// ==========================

	@Override
	public void setEditable(final boolean editable) {
		// Editability is also forwarded explicitly to the modifications panel.
		super.setEditable(editable);
		getModificationsPanel().setEditable(editable);
	}

}
