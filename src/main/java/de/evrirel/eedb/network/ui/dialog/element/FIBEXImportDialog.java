/*
 * Shows imported PDU triggerings in a table with a per-row accept checkbox. Selecting a row fills
 * two read-only tables: the new timings the wrapper carries, and the old timings it reports for
 * the factory's current configuration. Toggling a checkbox calls back into the dialog, which
 * enables OK only while at least one row is accepted. On apply, each accepted triggering is
 * registered with the factory between startRegister and commitAndResume, and its absolutely
 * scheduled timings are replaced by the new ones. Components are built lazily by getters on first
 * call, and the constructor creates the triggering model before initialize so the table getter
 * finds it.
 */
package de.evrirel.eedb.network.ui.dialog.element;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.layout.Resizer;
import com.jgoodies.swing.AbstractDialog;
import com.jgoodies.swing.panels.HeaderPanel;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.businessobjects.can.AbsolutelyScheduledTiming;
import de.evrirel.eedb.network.businessobjects.can.PDUTriggering;
import de.evrirel.eedb.network.exchange.ExchangeResources;
import de.evrirel.eedb.network.exchange.fibex.importing.fibex31.PDUTriggeringWrapper;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.tellevo.inheritable.InheritableCollection;
import de.tellevo.swing.table.JNewSortingTable;
import de.tellevo.swing.table.SortableOverColumnsTableModel;
import de.tellevo.swing.table.TableActions;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

public class FIBEXImportDialog extends AbstractDialog {

	private static ResourceBundle resGUI2 = GUIResources.getBundle();

	/**
	 * Resource keys for the header, looked up through ResourceUtils rather than the resGUI2
	 * bundle.
	 */
	private static final String ICON = "dialog.fibeximport.icon";
	private static final String DIALOG_TITLE = "dialog.fibeximport.title";
	private static final String DESCRIPTION = "dialog.fibeximport.description";

	private JPanel buttonPanel;
	private JPanel contentPanel;
	private JComponent sepNew;
	private JPanel panel;
	private HeaderPanel headerPanel;
	private PanelAddRemove panelNewTimings;
	private JComponent sepOld;
	private PanelAddRemove panelOldTimings;

	private PanelAddRemove panelTriggerings;
	private Factory factory;

	/**
	 * Two instances of the same model class: false makes setTriggering show a wrapper's new
	 * timings, and true shows its old timings for the configuration.
	 */
	private TimingTableModel newTimingTableModel = new TimingTableModel(false);
	private TimingTableModel oldTimingTableModel = new TimingTableModel(true);

	private JNewSortingTable newTimingsSortingTable;
	private JNewSortingTable oldTimingsSortingTable;
	private JNewSortingTable triggeringsSortingTable;
	private PDUTriggeringTableModel triggeringsTableModel;
	private JComponent sepTrig;

	/**
	 * One row per PDUTriggeringWrapper; only the accept column can be edited, and edits there are
	 * reported back to the owning dialog.
	 */
	private static class PDUTriggeringTableModel extends SortableOverColumnsTableModel<PDUTriggeringWrapper> {

		private static final int COL_BUS = 0;
		private static final int COL_PDU = 1;
		private static final int COL_STATE = 2;
		private static final int COL_ACCEPT = 3;
		private static final String[] COLUMN_NAMES = new String[]{
				resGUI2.getString("ECU.Table.ColumnHeader.Bus"),
				ExchangeResources.getString("KMatrix.Table.ColumnHeader.PDU"),
				resGUI2.getString("FIBEXImportDialog.Status"),
				resGUI2.getString("FIBEXImportDialog.Accept"),
		};

		private static final Class<?>[] COLUMN_CLASSES = new Class<?>[]{
				String.class,
				String.class,
				String.class,
				Boolean.class,
		};

		/**
		 * Indexed by column, and each entry starts with that column, followed by the further
		 * columns handed to the superclass with it.
		 */
		private static final int[][] SORTING_COLUMNS = new int[][]{
				{COL_BUS, COL_PDU},
				{COL_PDU, COL_BUS},
				{COL_STATE, COL_PDU, COL_BUS},
				{COL_ACCEPT, COL_PDU, COL_BUS},
		};
		private final Factory factory;
		private final FIBEXImportDialog dialog;
		/**
		 * The dialog back-reference exists so that setValueAt can make the dialog recompute the OK
		 * button state.
		 */
		public PDUTriggeringTableModel(FIBEXImportDialog pDiag, Factory pFct) {
			super(COLUMN_NAMES, COLUMN_CLASSES, SORTING_COLUMNS);
			dialog = pDiag;
			factory = pFct;
		}
		
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			PDUTriggeringWrapper t = getRowObject(rowIndex);
			// The checkbox is editable only for an existing row whose state against the factory's
			// configuration is neither IDENTICAL nor NOT_EXISTING; in those two states the accept
			// value is shown but cannot be changed.
			return columnIndex == COL_ACCEPT
							&& t != null
							&& !t.getState(factory.getConfiguration()).equals(PDUTriggeringWrapper.State.IDENTICAL)
							&& !t.getState(factory.getConfiguration()).equals(PDUTriggeringWrapper.State.NOT_EXISTING);
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			PDUTriggeringWrapper wrapper = this.getRowObject(rowIndex);
			switch (columnIndex) {
			case COL_BUS:
				return wrapper.getBusName();
			case COL_PDU:
				return wrapper.getPDUName();
			case COL_STATE:
				// The state text is localized by a key built from the enum constant's name, so a
				// state IDENTICAL is looked up under "PDUTriggeringWrapper.State.IDENTICAL".
				return resGUI2.getString("PDUTriggeringWrapper.State."+
								wrapper.getState(factory.getConfiguration()).name());
			case COL_ACCEPT:
				return wrapper.isAccepted();
			default:
				return null;
			}
		}

		@Override
		public void setValueAt(Object pValue, int rowIndex, int columnIndex) {
			PDUTriggeringWrapper wrapper = getRowObject(rowIndex);
			switch (columnIndex) {
			case COL_ACCEPT:
				wrapper.setAccepted((Boolean) pValue);
				fireTableCellUpdated(rowIndex, columnIndex);
				dialog.acceptedCountChanged();
				break;
			}			
		}
		

	}

	/**
	 * Read-only list of AbsolutelyScheduledTiming rows: addRow refuses, and no cell is editable.
	 */
	private static class TimingTableModel extends SortableOverColumnsTableModel<AbsolutelyScheduledTiming> implements TableActions {
		
		public static final int COL_SLOT_ID = 0;
		public static final int COL_BASE_CYCLE = 1;
		public static final int COL_CYCLE_REPETITION = 2;
		public static final int COL_PDU_POSITION = 3;
		public static final int COL_UPDATE_BIT_POSITION = 4;
		/**
		 * Chooses the timing source in setTriggering and is fixed at construction.
		 */
		private boolean showOld;

		private static final String[] COLUMN_NAMES = new String[]{
			resGUI2.getString("AbsolutelyScheduledTiming.Table.ColumnHeader.SlotId"),
			resGUI2.getString("AbsolutelyScheduledTiming.Table.ColumnHeader.BaseCycle"),
			resGUI2.getString("AbsolutelyScheduledTiming.Table.ColumnHeader.CycleRepetition"),
			resGUI2.getString("AbsolutelyScheduledTiming.Table.ColumnHeader.PduPosition"),
			resGUI2.getString("AbsolutelyScheduledTiming.Table.ColumnHeader.UpdateBitPosition")
		};

		private static final Class<?>[] COLUMN_CLASSES = new Class<?>[]{
			Integer.class,
			Integer.class,
			Integer.class,
			Integer.class,
			Integer.class
		};
		
		private static final int[][] SORTING_COLUMNS = new int[][] {
			{COL_SLOT_ID, COL_BASE_CYCLE, COL_CYCLE_REPETITION, COL_PDU_POSITION, COL_UPDATE_BIT_POSITION},											
			{COL_BASE_CYCLE, COL_CYCLE_REPETITION, COL_SLOT_ID, COL_PDU_POSITION, COL_UPDATE_BIT_POSITION},								
			{COL_CYCLE_REPETITION, COL_SLOT_ID, COL_BASE_CYCLE, COL_PDU_POSITION, COL_UPDATE_BIT_POSITION},								
			{COL_PDU_POSITION, COL_SLOT_ID, COL_BASE_CYCLE, COL_CYCLE_REPETITION, COL_UPDATE_BIT_POSITION},
			{COL_UPDATE_BIT_POSITION, COL_SLOT_ID, COL_BASE_CYCLE, COL_CYCLE_REPETITION, COL_PDU_POSITION}
		};		

		
		public TimingTableModel(boolean showOldTimings) {
			super(COLUMN_NAMES, COLUMN_CLASSES, SORTING_COLUMNS);
			this.showOld = showOldTimings;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			final AbsolutelyScheduledTiming timing = getRowObject(rowIndex);
	        switch (columnIndex)
	        {
	            case COL_SLOT_ID           : return timing.getSlotId();
	            case COL_BASE_CYCLE        : return timing.getBaseCycle();
	            case COL_CYCLE_REPETITION  : return timing.getCycleRepetition();
	            case COL_PDU_POSITION      : return timing.getPduPosition();
	            case COL_UPDATE_BIT_POSITION : return timing.getUpdateBitPosition();
	            default                    : return null;
	        }
		}

		@Override
		@SuppressWarnings("unchecked")
		public boolean addRow(Integer position) {
			return false;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		/**
		 * A null wrapper empties the table with an empty set. Otherwise, old timings come from the
		 * wrapper for the factory's configuration, while new timings come from the wrapper alone,
		 * independent of any configuration.
		 */
		public void setTriggering(Factory f, PDUTriggeringWrapper t) {
			if (t == null) {
				setRowObjects(Collections.EMPTY_SET);
			} else {
				setRowObjects(showOld ? t.getOldTimings(f.getConfiguration()) : t.getNewTimings());
			}
		}
		
	}

	/**
	 * The factory and the triggering model must be set before initialize, because initialize
	 * builds the panels down to getTriggeringsSortingTable, which wraps triggeringsTableModel;
	 * swapping the order would give that table a null model.
	 */
	public FIBEXImportDialog(Frame pOwner,Factory fact) {
		super(pOwner);
		setPreferredSize(new Dimension(850, 650));

		factory = fact;
		triggeringsTableModel = new PDUTriggeringTableModel(this, factory);
		setName("FIBEXImportDialog");
		initialize();
	}
	
	public Factory getFactory() {
		return factory;
	}

	@Override
	public Frame getParent() {
		return (Frame) super.getParent();
	}

	@Override
	protected JComponent buildHeader() {
		return getHeaderPanel();
	}

	@Override
	protected JComponent buildContent() {
		return getContentPanel();
	}

	@Override
	protected HeaderPanel getHeaderPanel() {
		if (headerPanel == null) {

			headerPanel = new HeaderPanel();
			headerPanel.setTitle(ResourceUtils.getString(DIALOG_TITLE));
			headerPanel.setDescription(ResourceUtils
					.getString(DESCRIPTION));
			headerPanel.setIcon(ResourceUtils.getIcon(ICON));

			headerPanel.setName("headerPanel");

		}
		return headerPanel;
	}

	protected JPanel getContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel();
			contentPanel.setLayout(new BorderLayout());
			contentPanel.add(getPanel());
			contentPanel.add(getButtonPanel(), BorderLayout.SOUTH);
			contentPanel.setName("contentPanel");
		}
		return contentPanel;
	}

	protected JPanel getButtonPanel() {

		if (buttonPanel == null) {
			buttonPanel = buildButtonBarWithOKCancel();
			buttonPanel.setName("buttonPanel");
		}

		return buttonPanel;
	}

	private void initialize() {
		getContentPane().add(getHeaderPanel(), BorderLayout.NORTH);
		getContentPane().add(getContentPanel());
	}

	protected JPanel getPanel() {
		// Three stacked sections, each made of a separator row, a small gap and a table row; the
		// table rows 3, 7 and 11 each grow with weight 1.0, so extra height is shared equally
		// among the three tables. Every component spans all three columns.
		if (panel == null) {
			panel = new JPanel();
			panel.setLayout(new FormLayout(
					new ColumnSpec[] {
							ColumnSpec.decode("default:grow(1.0)"),
							FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
							FormFactory.DEFAULT_COLSPEC, },
					new RowSpec[] {
							FormFactory.DEFAULT_ROWSPEC,
							FormFactory.RELATED_GAP_ROWSPEC,
							RowSpec.decode("fill:default:grow(1.0)"),
							FormFactory.UNRELATED_GAP_ROWSPEC,
							FormFactory.DEFAULT_ROWSPEC,
							FormFactory.RELATED_GAP_ROWSPEC,
							RowSpec.decode("fill:default:grow(1.0)"),
							FormFactory.UNRELATED_GAP_ROWSPEC,
							FormFactory.DEFAULT_ROWSPEC,
							FormFactory.RELATED_GAP_ROWSPEC,
							RowSpec.decode("fill:default:grow(1.0)"), }));
			panel.setBorder(Borders.DIALOG_BORDER);

	
			// Triggerings come first, then new timings (rows 5 and 7), then old timings (rows 9
			// and 11).
			panel.add(getSepTriggerings(), new CellConstraints(1, 1, 3,1, CellConstraints.FILL,CellConstraints.DEFAULT));
			panel.add(getPanelTriggerings(), new CellConstraints(1, 3, 3,1));

			panel.add(getSepNew(), new CellConstraints(1, 5, 3,1, CellConstraints.FILL,CellConstraints.DEFAULT));
			panel.add(getPanelNewTimings(), new CellConstraints(1, 7, 3,1));

			panel.add(getSepOld(), new CellConstraints(1, 9, 3,1));
			panel.add(getPanelOlddTimings(), new CellConstraints(1, 11, 3,1, CellConstraints.FILL,CellConstraints.DEFAULT));
			

			panel.setName("panel");
		}

		return panel;
	}

	protected JComponent getSepTriggerings() {
		if (sepTrig == null) {
			sepTrig = DefaultComponentFactory.getInstance().createSeparator("PDU-Triggerings");
			sepTrig.setName("sepTrigg");			
		}
		return sepTrig;
	}
	
	protected JComponent getSepNew() {
		if (sepNew == null) {
			sepNew = DefaultComponentFactory.getInstance().createSeparator("Neue Timings");
			sepNew.setName("sepNew");			
		}
		return sepNew;
	}
	
	
	/**
	 * The add and remove buttons are hidden, so the panel only serves as a scrolling holder for
	 * its table; the same pattern is used for both timing panels.
	 */
	private PanelAddRemove getPanelTriggerings() {
		if (panelTriggerings == null) {
			panelTriggerings = new PanelAddRemove();
			panelTriggerings.getScrollPane().setViewportView(getTriggeringsSortingTable());
			panelTriggerings.getAddButton().setVisible(false);
			panelTriggerings.getRemoveButton().setVisible(false);
			panelTriggerings.setName("panelTriggerings");
		}
		return panelTriggerings;
	}
	
	private PanelAddRemove getPanelOlddTimings() {
		if (panelOldTimings == null) {
			panelOldTimings = new PanelAddRemove();
			panelOldTimings.getScrollPane().setViewportView(getOldTimingsSortingTable());
			panelOldTimings.getAddButton().setVisible(false);
			panelOldTimings.getRemoveButton().setVisible(false);
			panelOldTimings.setName("panelChangedTimings");
			
		}
		return panelOldTimings;
	}

	protected JNewSortingTable getNewTimingsSortingTable() {
		if (newTimingsSortingTable == null) {
			newTimingsSortingTable = new JNewSortingTable(newTimingTableModel);
			newTimingsSortingTable.setName("newTimingSortingTable");
		}
		return newTimingsSortingTable;
	}
	
	protected JNewSortingTable getOldTimingsSortingTable() {
		if (oldTimingsSortingTable == null) {
			oldTimingsSortingTable = new JNewSortingTable(oldTimingTableModel);
			oldTimingsSortingTable.setName("changedTimingSortingTable");
			// The renderer sets right alignment on each call before delegating, so every cell of
			// the old-timings table is right-aligned.
			oldTimingsSortingTable.setCellRenderer(new DefaultTableCellRenderer() {
				@Override
				public Component getTableCellRendererComponent(
						JTable table, Object value, boolean isSelected,
						boolean hasFocus, int row, int column) {
					setHorizontalAlignment(RIGHT);
					return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				}
			});
		}
		return oldTimingsSortingTable;
	}

	protected JNewSortingTable getTriggeringsSortingTable() {
		if (triggeringsSortingTable == null) {
			triggeringsSortingTable = new JNewSortingTable(triggeringsTableModel);		
			triggeringsSortingTable.setName("triggeringsTableModel");
			// Every selection change in the triggerings table refills both timing tables through
			// triggeringSelectionChanged.
			triggeringsSortingTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				
				@Override
				public void valueChanged(ListSelectionEvent pEvent) {
					triggeringSelectionChanged();
				}
			});
		}
		return triggeringsSortingTable;
	}
	
	protected void triggeringSelectionChanged() {
		// Both timing models receive the same wrapper, so the new and old tables always describe
		// the same triggering; a null wrapper empties both.
		PDUTriggeringWrapper t = (PDUTriggeringWrapper) getPanelTriggerings().getSelection();
		newTimingTableModel.setTriggering(factory,t);
		oldTimingTableModel.setTriggering(factory,t);	
	}

	private JComponent getSepOld() {
		if (sepOld == null) {
			sepOld = DefaultComponentFactory.getInstance().createSeparator("Alte Timings");
			sepOld.setName("getSepOld");
		}
		return sepOld;
	}
	

	private PanelAddRemove getPanelNewTimings() {
		if (panelNewTimings == null) {
			panelNewTimings = new PanelAddRemove();
			panelNewTimings.getScrollPane().setViewportView(getNewTimingsSortingTable());
			panelNewTimings.getAddButton().setVisible(false);
			panelNewTimings.getRemoveButton().setVisible(false);
			panelNewTimings.setName("panelNewTimings");
		}
		return panelNewTimings;
	}

	@Override
	protected void resizeHook(JComponent component) {
		// Resizes the component with a factor of 0.5 through Resizer.
		new Resizer(0.5f).resize(component);
	}

	public void setTriggerings(Collection<PDUTriggeringWrapper> wrappedTriggerings) {
		// Replaces the rows, then refreshes the timing tables for the current selection and
		// recomputes the OK state. Without the last call, a list containing pre-accepted wrappers
		// would leave OK in its previous state.
		triggeringsTableModel.setRowObjects(wrappedTriggerings);
		triggeringSelectionChanged();
		acceptedCountChanged();
	}

	/**
	 * Enables OK as soon as it finds one accepted wrapper, and disables it when none is accepted,
	 * which includes an empty list. For example, with three rows where only the second is
	 * accepted, the loop returns at the second row with OK enabled.
	 */
	private void acceptedCountChanged()
	{
		for (PDUTriggeringWrapper w : getTriggerings())
		{
			if(w.isAccepted())
			{
				okButton.setEnabled(true);
				return;
			}
		}
		okButton.setEnabled(false);
	}

	public List<PDUTriggeringWrapper> getTriggerings() {
		// Returns the model's row list, the same list that doApply and acceptedCountChanged
		// iterate.
		return triggeringsTableModel.getRowObjects();
	}

	@Override
	public void doApply() {
		// The configuration is registered first, so the returned cfg can be used to store the
		// timings of each accepted triggering. Unaccepted wrappers are left untouched, and
		// commitAndResume closes the registration opened by startRegister.
		factory.startRegister();
		final Configuration cfg = factory.registerObject(factory.getConfiguration());
		for (PDUTriggeringWrapper w : getTriggerings()) {
			if (w.isAccepted()) {
				PDUTriggering trg = factory.registerObject(w.getTriggering());
				// The triggering's timings for cfg are replaced by a new InheritableCollection
				// built from the wrapper's new timings.
				trg.setAbsolutelyScheduledTimingsPrim(cfg, new InheritableCollection<AbsolutelyScheduledTiming> (w.getNewTimings()));
			}
		}
		factory.commitAndResume();

	}
	
	
	
}
