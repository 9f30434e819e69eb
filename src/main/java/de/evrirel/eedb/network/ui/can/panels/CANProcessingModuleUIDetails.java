/*
 * Shows the signal transfers of one processing module in two stacked tables: the upper one lists
 * the transfers the module sends or receives, and the lower one lists signals it does not yet
 * serve. setModel hands the module to both table models, rebuilds the cell editors and reapplies
 * editability. Every table, model, panel and menu item is created lazily on first use and wired
 * once from initialize. A listener on the upper model makes the lower model recalculate its
 * positions, so adding, restoring or removing transfers keeps both lists in step. The forMost flag
 * picks other labels, another direction-column index and no port handling.
 */
package de.evrirel.eedb.network.ui.can.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.swtdesigner.SwingResourceManager;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.can.AbstractProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.AbstractTransfer;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.can.subpanels.CANProcessingModuleNotServedSignalsTableModel;
import de.evrirel.eedb.network.ui.can.subpanels.CANProcessingModuleTableModel;
import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.evrirel.eedb.network.ui.common.PanelRemove;
import de.evrirel.eedb.network.ui.dialog.element.SelectSubInfoDialog;
import de.evrirel.eedb.network.ui.global.panels.subpanels.PanelTableEditSignalTransfer;
import de.evrirel.eedb.network.util.ElementHelper;
import de.tellevo.swing.table.DefaultTableWithUnchangeableColumnsCellRenderer;
import de.tellevo.swing.table.JNewSortingTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.coderazzi.filters.gui.AutoChoices;
import net.coderazzi.filters.gui.TableFilterHeader;

/**
 * Caption panel of the details kind; all state below belongs to one instance and is only changed
 * through the listeners and setters further down.
 */
public class CANProcessingModuleUIDetails extends CaptionPanel {
	private static ResourceBundle resGUI = GUIResources.getBundle();
	/**
	 * Chosen once in the constructor and read by every lazy getter; it switches labels, the
	 * direction editor column (4 instead of 10) and whether port editing and the port menu exist.
	 */
	private final boolean forMost;

	private JComponent separatorNotServedSignals;
	private JComponent separatorServedSignals;

	/** Operations for add and remove */
	private PanelTableEditSignalTransfer panelAddRemoveSentReceived;

	/**
	 * Upper model holding the module's transfers; it is created by its getter, which also attaches
	 * a repaint listener for the lower table.
	 */
	private CANProcessingModuleTableModel canSignalsInProcessingModuleTableModel = null;
	/** table view */
	private JNewSortingTable signalPositionsTable = null;

	/**
	 * Regex filter row placed above the upper table; it is built together with that table.
	 */
	private TableFilterHeader filterHeader;

	/** Popup Menu items */
	private JMenuItem setReceiverMenuItem = null;

	private JMenuItem setSenderMenuItem = null;

	/** table view */
	private JNewSortingTable notServedTable = null;

	/** Operations for add and remove */
	private PanelRemove notServedAddPanel = null;

	/**
	 * Module currently shown; it is null until setModel is called, and every step that reads its
	 * ports checks for null first.
	 */
	private AbstractProcessingModule<? extends AbstractTransfer> abstractProcessingModule = null;
	private CANProcessingModuleNotServedSignalsTableModel notServedSignalsTableModel = null;

	public CANProcessingModuleUIDetails() {
		this(false);
	}

	/**
	 * forMost must be stored before initialize runs, because the lazy getters it triggers read the
	 * flag when they build labels and models.
	 */
	public CANProcessingModuleUIDetails(boolean forMost) {
		this.forMost = forMost;
		initialize();
		setName("CANProcessingModuleUIDetails");
	}

	/**
	 * @param factory
	 */
	@Override
	public void setFactory(Factory factory) {
		// Forwards the factory to the edit panel and the current user to both table models, so
		// that the models can make their own per-user decisions.
		super.setFactory(factory);
		getPanelAddRemoveSentReceived().setFactory(factory);
		getCANSignalsInProcessingModuleTableModel().setUser(factory.getUser());
		getNotServedSignalsTableModel().setUser(factory.getUser());
	}

	/**
	 * To add new transfers
	 * 
	 */
	private void addNewTransfers() {
		// The wait cursor is reset in the finally block, so a dialog that throws does not leave
		// the panel showing it.
		setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));

		try {
			// The dialog gets the upper model and the module, so the transfers chosen in it go
			// straight into that model.
			SelectSubInfoDialog dialog = new SelectSubInfoDialog(getFactory(),
					getCANSignalsInProcessingModuleTableModel(), forMost, getAbstractProcessingModule());
			dialog.open();
		} finally {
			setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Update functions
	 * 
	 */
	private void updateSignalPositionsTable() {
		// Setting the model again and rebuilding columns drops any earlier column setup, so the
		// widths must be applied again right after.
		getSignalPositionsTable().setModel(getCANSignalsInProcessingModuleTableModel());
		getSignalPositionsTable().createDefaultColumnsFromModel();
		setSignalPositionsTableColumnSizes();
	}

	private void setSignalPositionsTableColumnSizes() {
		// Listed columns are sized to their content; the loop below caps three more columns by
		// model index, so the caps still hold after the user reorders columns.
		signalPositionsTable.setColumnSizeToFit(2, 3, 5, 6, 7, 10);

		Enumeration<TableColumn> columns = signalPositionsTable.getColumnModel().getColumns();

		while (columns.hasMoreElements()) {
			TableColumn col = columns.nextElement();

			// Example: the port column (model index 4) starts 70 pixels wide and can grow to at
			// most 150; columns not named here keep their defaults.
			switch (col.getModelIndex()) {
				case 4: // port column
					col.setPreferredWidth(70);
					col.setMaxWidth(150);
					break;
				case 8: // L15OFF value
					col.setPreferredWidth(120);
					col.setMaxWidth(200);
					break;
				case 9: // Init value
					col.setPreferredWidth(60);
					col.setMaxWidth(120);
					break;
			}
		}
	}

	private void updateNotServedSignalsTableModel() {
		// With no module yet, the lower model is left as it was instead of being given null.
		if (getAbstractProcessingModule() != null) {

			getNotServedSignalsTableModel().setProcessingModule(getAbstractProcessingModule());
		}
	}

	private void connectProcessingModuleToTableModel() {
		if (getAbstractProcessingModule() != null) {
			getCANSignalsInProcessingModuleTableModel().setProcessingModule(getAbstractProcessingModule());
		}
	}

	private AbstractProcessingModule<? extends AbstractTransfer> getAbstractProcessingModule() {
		return abstractProcessingModule;
	}

	/**
	 * Created once; the listener repaints the lower table on every change in the upper model,
	 * because served and not-served signals depend on each other.
	 */
	private CANProcessingModuleTableModel getCANSignalsInProcessingModuleTableModel() {
		if (canSignalsInProcessingModuleTableModel == null) {
			canSignalsInProcessingModuleTableModel = new CANProcessingModuleTableModel(this, forMost);
			canSignalsInProcessingModuleTableModel.addTableModelListener(new TableModelListener() {

				public void tableChanged(TableModelEvent e) {
					getNotServedTable().updateUI();
				}
			});
		}
		return canSignalsInProcessingModuleTableModel;
	}

	/**
	 * This method initializes the direction popup menu
	 * 
	 * @return javax.swing.JPopupMenu
	 */
	private JPopupMenu getDirectionPopupMenu() {
		// A fresh menu is built each time it is shown, so the port submenu always lists the
		// module's current ports.
		JPopupMenu popupMenu = new JPopupMenu();
		popupMenu.add(getSetReceiverMenuItem());
		popupMenu.add(getSetSenderMenuItem());
		if (!forMost) {
			popupMenu.add(getPortsMenu());
		}
		popupMenu.setName("directionPopupMenu");
		return popupMenu;
	}

	/**
	 * Caller must make sure a module is set, because its ports are read with no null check.
	 */
	private JMenu getPortsMenu() {

		JMenu menu = new JMenu("Ports setzen");
		menu.setName("portsMenu");
		// Ports are copied before sorting so the module's own collection stays unchanged; a null
		// entry added last, shown with a blank label, lets the user clear the port of the selected
		// rows.
		List<Port> ports = new ArrayList<Port>(getAbstractProcessingModule().getPorts());
		Collections.sort(ports);
		ports.add(null);
		for (Port port : ports) {
			// A final copy of the loop variable is needed so each anonymous listener captures its
			// own port.
			final Port p = port;
			JMenuItem item = new JMenuItem(p != null ? p.getName() : "  ");
			item.setName(p != null ? p.getName() : null);
			item.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					setPort(p);
				}
			});
			menu.add(item);
		}
		return menu;
	}

	private PanelRemove getNotServedPanel() {
		if (notServedAddPanel == null) {
			notServedAddPanel = new PanelRemove();
			JScrollPane notServedScrollPane = notServedAddPanel.getScrollPane();
			notServedScrollPane.setName("NotServedScrollPane");
			notServedScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			notServedScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			notServedScrollPane.setViewportView(getNotServedTable());
			notServedScrollPane.setColumnHeaderView(getNotServedTable().getTableHeader());
			notServedScrollPane.getViewport().setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
			// Restoring is allowed only while rows are selected and the panel is editable; the
			// button starts disabled and is updated on every selection change.
			ListSelectionModel selectionModel = getNotServedTable().getSelectionModel();
			selectionModel.addListSelectionListener(new ListSelectionListener() {

				public void valueChanged(ListSelectionEvent e) {
					getNotServedPanel().getRemoveButton().setEnabled(
							getNotServedTable().getSelectedRowCount() != 0 && isEditable());
				}
			});

			// The panel's remove button is reused as the restore (add) button here, with a new
			// name, text and add icon.
			final JButton restoreButton = notServedAddPanel.getRemoveButton();
			restoreButton.setName("RestoreButton");
			restoreButton.setEnabled(false);
			if (forMost) {
				restoreButton.setText("Parameter / Signal(e) hinzufügen");
			} else {
				restoreButton.setText(resGUI.getString("CANProcessingModule.Button.RestoreSignalPosition"));
			}
			restoreButton.setIcon(SwingResourceManager.getIcon(PanelAddRemove.class,
					"/images/eclipse/add_obj.gif"));
			restoreButton.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					// All rows are read into two lists first, and only then copied and added to
					// the upper model; copying through copy() means the restored transfer does not
					// share info objects with the not-served row.
					int[] selectedModelRows = getNotServedTable().getSelectedSortedRows();
					CANProcessingModuleNotServedSignalsTableModel tableModel = getNotServedSignalsTableModel();
					List<AbstractInfo> infos = new ArrayList<AbstractInfo>();
					List<AbstractSubInfo> subInfos = new ArrayList<AbstractSubInfo>();
					for (int selectedModelRow : selectedModelRows) {
						AbstractInfo info = tableModel.getInfo(selectedModelRow);
						infos.add(info);
						AbstractSubInfo subInfo = tableModel.getSubInfo(selectedModelRow);
						subInfos.add(subInfo);
					}
					for (int i = 0; i < infos.size(); i++) {
						AbstractInfo info = infos.get(i).copy();
						AbstractSubInfo subInfo = subInfos.get(i).copy();
						// Restored signals always start as sending transfers; the last three
						// values are passed as null.
						getCANSignalsInProcessingModuleTableModel().addRow(info, subInfo, "SEND", null, null, null);
					}
					// Positions are recalculated and the upper model fires a full data change,
					// which through the listeners also repaints the lower table.
					tableModel.recalculateSignalPositions();
					getCANSignalsInProcessingModuleTableModel().fireTableDataChanged();

				}
			});
			notServedAddPanel.setName("notServedAddPanel");
		}
		return notServedAddPanel;
	}

	private CANProcessingModuleNotServedSignalsTableModel getNotServedSignalsTableModel() {
		if (notServedSignalsTableModel == null) {
			notServedSignalsTableModel = new CANProcessingModuleNotServedSignalsTableModel(forMost);
		}
		return notServedSignalsTableModel;
	}

	private JNewSortingTable getNotServedTable() {
		if (notServedTable == null) {
			notServedTable = new JNewSortingTable();
			// Columns are built from the model at once; the two content-sized columns stay fixed,
			// since this model is not replaced later.
			notServedTable.setModel(getNotServedSignalsTableModel());
			notServedTable.createDefaultColumnsFromModel();
			notServedTable.setColumnSizeToFit(2, 3);
			notServedTable.setName("notServedTable");
		}
		return notServedTable;
	}

	/**
	 * This method initializes the set receiver menu item
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getSetReceiverMenuItem() {
		if (setReceiverMenuItem == null) {
			setReceiverMenuItem = new JMenuItem();
			setReceiverMenuItem.setText(resGUI.getString("CANProcessingModule.Menu.SetReceiver"));
			setReceiverMenuItem.setName("setReceiverMenuItem");
		}
		return setReceiverMenuItem;
	}

	/**
	 * This method initializes the set sender menu item
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getSetSenderMenuItem() {
		if (setSenderMenuItem == null) {
			setSenderMenuItem = new JMenuItem();
			setSenderMenuItem.setText(resGUI.getString("CANProcessingModule.Menu.SetSender"));
			setSenderMenuItem.setName("setSenderMenuItem");
		}
		return setSenderMenuItem;
	}

	/**
	 * Built once with the upper model; the renderer, double-click handler and filter header below
	 * all stay attached when setModel later swaps columns.
	 */
	private JNewSortingTable getSignalPositionsTable() {
		if (signalPositionsTable == null) {
			signalPositionsTable = new JNewSortingTable(getCANSignalsInProcessingModuleTableModel());

			// set unchangeable columns in the signalPositionsTable
			int[] unchangeableColumns = { 2, 3 };
			signalPositionsTable.setUnchangeableColumns(unchangeableColumns);
			signalPositionsTable.setName("signalPositionsTable");
			signalPositionsTable.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseClicked(MouseEvent pMouseEvent) {
					// Single clicks are left to selection and editing; only double clicks go on.
					if (pMouseEvent.getClickCount() != 2) {
						return;
					}

					int column = signalPositionsTable.columnAtPoint(pMouseEvent.getPoint());
					// columnAtPoint gives the view index, so a double click in view columns 5 to 9
					// acts like pressing the panel's additional button, but only when that button
					// exists and is enabled.
					if (column == 7 || column == 6 || column == 5 || column == 8 || column == 9) {
						PanelAddRemove panel = getPanelAddRemoveSentReceived();
						if (panel != null && panel.getAdditionalButton() != null
								&& panel.getAdditionalButton().isEnabled()) {
							panel.getAdditionalButton().doClick();
						}
					}
				}
			});
			signalPositionsTable.setCellRenderer(new DefaultTableWithUnchangeableColumnsCellRenderer() {

				private static final long serialVersionUID = 8435294469436525052L;

				@Override
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
						boolean hasFocus, int row, int column) {
					// White is set before calling the superclass so the colour rules below start
					// from a known background in each call.
					setBackground(Color.WHITE);
					Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
							row, column);
					// The view row is turned into a model row, because sorting and filtering
					// change the order of the view.
					int rowModel = getSignalPositionsTable().convertRowIndexToModel(row);
					AbstractTransfer abstractTransfer = getCANSignalsInProcessingModuleTableModel().getRowObject(
							rowModel);
					// Colouring applies only to signal transfers of a full processing module;
					// every other row keeps the default look.
					if (abstractTransfer instanceof SignalTransfer
							&& abstractProcessingModule instanceof ProcessingModule) {
						Configuration cfg = getFactory().registerObject(getFactory().getConfiguration());
						ProcessingModule processingModule = (ProcessingModule) abstractProcessingModule;
						SignalTransfer signalTransfer = (SignalTransfer) abstractTransfer;
						// Selected or focused cells keep the selection colour; the checks below
						// run only for plain cells.
						if (!isSelected && !hasFocus) {
							// Yellow when a safety or message-counter signal has matching
							// receiving signals in the function block but the module does not
							// itself receive the safety signal on that structure and port.
							if ((signalTransfer.getSignal().isSOK() || signalTransfer.getSignal()
									.isMessageCounter())
									&& ElementHelper.hasReceivingSOKAndBzSignalInFBlock(
											signalTransfer.getStructure(), processingModule,
											signalTransfer.getPort(), cfg)
									&& !ElementHelper.hasReceivingSOK(processingModule, signalTransfer.getStructure(),
											signalTransfer.getPort(), cfg))
							{
								super.setBackground(Color.YELLOW);
							} else if (((signalTransfer.getSignal().isCRC8() || signalTransfer.getSignal()
									.isMessageCounter())
									&& ElementHelper.hasReceivingCrcAndBzSignalInFBlock(
											signalTransfer.getStructure(), processingModule,
											signalTransfer.getPort(), cfg))
									&& !ElementHelper.hasReceivingFuSi(processingModule,
											signalTransfer.getStructure(), signalTransfer.getPort(), cfg))
							{
								super.setBackground(Color.YELLOW);
							} else if ((column == 8 || column == 9) && (signalTransfer.isReceiver())) {
								super.setBackground(unchangeableColumnColor);
							}
							// && binds tighter than ||, so red marks an active sender either in
							// column 9 when another transfer has a different init value, or in
							// column 8 when one has a different KL15-off value; red overrides any
							// yellow set above.
							if (signalTransfer.isSender() && signalTransfer.isActive(cfg) && (9 == column
									&& !ElementHelper.getSignalTransferWithDifferentInitValue(signalTransfer,
											cfg).isEmpty() || 8 == column
									&& !ElementHelper.getSignalTransferWithDifferentKL15Aus(signalTransfer,
											cfg).isEmpty()))
							{
								super.setBackground(Color.RED);
							}
						}
					}

					if (column == 4) {
						component.setMaximumSize(new Dimension(10, 10));
					}
					return component;
				}
			});

			// filter header
			filterHeader = new RegexTableFilterHeader(signalPositionsTable, AutoChoices.ENABLED);
			filterHeader.setName("filterHeader");
			filterHeader.setVisible(true);
			filterHeader.setMaxHistory(30);
			filterHeader.setAutoSelection(false);
		}
		return signalPositionsTable;
	}

	/**
	 * Called once from initialize, so each listener below is registered only once.
	 */
	private void initConnections() {
		getSetReceiverMenuItem().addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				setReceiver();
			}
		});

		getSetSenderMenuItem().addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				setSender();
			}
		});

		// Popup menus are checked on mouse release, where this code tests the popup trigger.
		getSignalPositionsTable().addMouseListener(new MouseAdapter(){

			@Override
			public void mouseReleased(MouseEvent e) {
				showDirectionChangePopupMenu(e);
			}
		});
		
		// Keeps the lower model's positions in step with every change in the upper model, such as
		// adds, removals and direction or port changes.
		getCANSignalsInProcessingModuleTableModel().addTableModelListener(new TableModelListener() {

			public void tableChanged(TableModelEvent e) {
				getNotServedSignalsTableModel().recalculateSignalPositions();
			}
		});

		connectProcessingModuleToTableModel();
		updateNotServedSignalsTableModel();
		// Creates the lower table now, so it exists before the first model event tries to repaint
		// it.
		getNotServedTable();
	}

	private void initialize() {
		setPanelClassification(DETAILS);
		setCaption(resGUI.getString("CANProcessingModule.TabPane.Protocol"));
		setBorder(Borders.DIALOG_BORDER);
		setName("CANProcessingModuleUIProtocol");
		// The layout rows go separator, gap, served table (grow 1.5), gap, separator, gap,
		// not-served panel (grow 0.5), so the upper table gets three quarters of the extra height.
		setSize(828, 625);
		setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("default:grow(1.0)") }, new RowSpec[] {
				FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
				RowSpec.decode("fill:default:grow(1.5)"), FormFactory.PARAGRAPH_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
				RowSpec.decode("fill:default:grow(0.5)") }));
		add(getSeparatorServedSignals(), new CellConstraints());
		add(getPanelAddRemoveSentReceived(), new CellConstraints(1, 3));
		add(getSeparatorNotServedSignals(), new CellConstraints(1, 5));
		add(getNotServedPanel(), new CellConstraints(1, 7));
		// Connections come last, because they reach components that the add calls above have just
		// created.
		initConnections();
	}

	/**
	 * Called from setModel and on port changes; editors are set on the current column model, which
	 * updateSignalPositionsTable may have just rebuilt.
	 */
	private void initializeTableWithCellEditors() {
		TableColumnModel model = getSignalPositionsTable().getColumnModel();
		if (!forMost) {
			if (getAbstractProcessingModule() != null) {
				// The port combo lists the sorted ports plus a trailing null, so a port can be
				// cleared; like the direction editor below, it opens only on a double click.
				List<Port> ports = new ArrayList<Port>(getAbstractProcessingModule().getPorts());
				Collections.sort(ports);
				ports.add(null);
				DefaultCellEditor portEditor = new DefaultCellEditor(new JComboBox(ports.toArray()));
				portEditor.setClickCountToStart(2);
				model.getColumn(4).setCellEditor(portEditor);
			}
		}
		// set direction editor
		DefaultCellEditor editor = new DefaultCellEditor(new JComboBox(
				CANProcessingModuleTableModel.SIGNAL_TRANSFER_DIRECTION_TYPES));
		editor.setClickCountToStart(2);
		// The direction column index depends on the mode: 4 for forMost, 10 otherwise.
		model.getColumn(forMost ? 4 : 10).setCellEditor(editor);
	}

	/**
	 * remove signal positions
	 * 
	 */
	public void removeSignalPosition() {
		// The model removes all selected rows in one call, and the selection is cleared afterwards
		// so it does not point at rows that are gone.
		int[] selectedRows = getSignalPositionsTable().getSelectedSortedRows();
		((CANProcessingModuleTableModel) getSignalPositionsTable().getModel()).removeRows(selectedRows);
		getSignalPositionsTable().clearSelection();
	}

	/**
	 * if the model object has been changed
	 * 
	 * @param newValue
	 */
	private void setAbstractProcessingModule(
			AbstractProcessingModule<? extends AbstractTransfer> newValue) {
		// Same-instance check: passing the current module again skips rebinding and column
		// rebuilding.
		if (this.abstractProcessingModule != newValue) {

			this.abstractProcessingModule = newValue;

			connectProcessingModuleToTableModel();
			updateSignalPositionsTable();
			updateNotServedSignalsTableModel();
		}
	}

	/**
	 * setter for the model property
	 * 
	 * @param object
	 */
	@Override
	public void setModel(Object object) {
		// The object is cast with no check; it must be an AbstractProcessingModule or null.
		setAbstractProcessingModule((AbstractProcessingModule<? extends AbstractTransfer>) object);
		initializeTableWithCellEditors();
		// Reapplies editability, since whether the panel may be edited depends on the new module's
		// deleted flag.
		setEditable(isEditable());
	}

	public void setReceiver() {
		setDirection("RECV");
	}

	public void setSender() {
		setDirection("SEND");
	}

	private void setDirection(String direction) {
		// Each selected row gets the direction and the direction cell (model column 10) is
		// refreshed; the model listeners then recalculate the lower list.
		for (int selectedRow : getSignalPositionsTable().getSelectedSortedRows()) {
			AbstractTransfer signalTransfer = getCANSignalsInProcessingModuleTableModel().getRowObject(
					selectedRow);
			signalTransfer.setDirection(direction);
			getCANSignalsInProcessingModuleTableModel()
					.fireTableCellUpdated(selectedRow, 10);
		}
	}

	private void setPort(Port p) {
		// Same pattern as setDirection for the port, refreshing column 4; a null port clears it.
		for (int selectedRow : getSignalPositionsTable().getSelectedSortedRows()) {
			AbstractTransfer signalTransfer = getCANSignalsInProcessingModuleTableModel().getRowObject(
					selectedRow);
			signalTransfer.setPort(p);
			getCANSignalsInProcessingModuleTableModel().fireTableCellUpdated(selectedRow, 4);
		}
	}

	public void showDirectionChangePopupMenu(MouseEvent mouseEvent) {
		// The menu is offered only on the platform's popup trigger, with at least one selected row
		// and an editable table.
		if (getSignalPositionsTable().isEditable() && mouseEvent.isPopupTrigger() && getSignalPositionsTable().getSelectedRowCount() > 0) {
			getDirectionPopupMenu().show(mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
		}
	}

	protected PanelTableEditSignalTransfer getPanelAddRemoveSentReceived() {
		if (panelAddRemoveSentReceived == null) {
			// The edit panel owns the scroll pane for the upper table; its add and remove buttons
			// are named, labelled per mode and wired to the dialog and removal methods.
			panelAddRemoveSentReceived = new PanelTableEditSignalTransfer(this, forMost);
			panelAddRemoveSentReceived.setName("panelAddRemoveSentReceived");

			panelAddRemoveSentReceived.getRemoveButton().setName("RemoveSignalPositionButton");
			if (forMost) {
				panelAddRemoveSentReceived.getRemoveButton().setText("Parameter / Signal(e) entfernen");
			} else {
				panelAddRemoveSentReceived.getRemoveButton().setText(
						resGUI.getString("CANProcessingModule.Button.RemoveSignalPosition"));
			}

			panelAddRemoveSentReceived.getAddButton().setName("AddSignalPositionButton");
			if (forMost) {
				panelAddRemoveSentReceived.getAddButton().setText("Parameter / Signal(e) hinzufügen");
			} else {
				panelAddRemoveSentReceived.getAddButton().setText(
						resGUI.getString("CANProcessingModule.Button.AddSignalPosition"));
			}

			panelAddRemoveSentReceived.getAddButton().addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					addNewTransfers();
				}
			});
			panelAddRemoveSentReceived.getRemoveButton().addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					removeSignalPosition();
				}
			});
			panelAddRemoveSentReceived.getScrollPane().setViewportView(getSignalPositionsTable());
		}
		return panelAddRemoveSentReceived;
	}

	protected JComponent getSeparatorServedSignals() {
		if (separatorServedSignals == null) {
			if (forMost) {
				separatorServedSignals = DefaultComponentFactory.getInstance().createSeparator(
						"gesendete / empfangene Parameter / Signale");
			} else {
				separatorServedSignals = DefaultComponentFactory.getInstance().createSeparator(
						"gesendete / empfangene Signale1");
				separatorServedSignals = DefaultComponentFactory.getInstance().createSeparator(
						resGUI.getString("CANProcessingModule.Separator.ServedSignals"));
			}
			separatorServedSignals.setName("separatorServedSignals");
		}
		return separatorServedSignals;
	}

	protected JComponent getSeparatorNotServedSignals() {
		if (separatorNotServedSignals == null) {
			if (forMost) {
				separatorNotServedSignals = DefaultComponentFactory.getInstance().createSeparator(
						"nicht gesendete Parameter/Signale");
			} else {
				separatorNotServedSignals = DefaultComponentFactory.getInstance().createSeparator(
						"nicht gesendete Signale1");
				separatorNotServedSignals = DefaultComponentFactory.getInstance().createSeparator(
						resGUI.getString("CANProcessingModule.Separator.NotServedSignals"));
			}
			separatorNotServedSignals.setName("separatorNotServedSignals");
		}
		return separatorNotServedSignals;
	}
	
	/**
	 * updateUI reinstalls the tables' UI delegates and repaints them, so colours that depend on
	 * configuration are worked out again.
	 */
	private void updateTables() {
		getSignalPositionsTable().updateUI();
		getNotServedTable().updateUI();
	}

	/**
	 * Configuration changes can change the checks in the renderer, so both tables are refreshed
	 * after the superclass handles the event.
	 */
	@Override
	protected void configAssignmentChanged(Object configurable, Object source) {
		super.configAssignmentChanged(configurable, source);
		updateTables();
	}

	
	
	/**
	 * Refreshes both tables for the same reason whenever the context configuration changes.
	 */
	@Override
	protected void contextConfigChanged() {
		super.contextConfigChanged();
		updateTables();
	}

	/**
	 * overwritten so that the signals of a processing module marked as deleted are only editable by
	 * users allowed to manage functions
	 */
	@Override
	public void setEditable(boolean editable) {
		// The requested state is kept only if canEditSignals allows it; the second additional
		// button follows the factory's own editable flag instead, so a factory must be set before
		// this call.
		super.setEditable(canEditSignals() && editable);
		getPanelAddRemoveSentReceived().getSecondAdditionalButton().setEnabled(getFactory().isEditable());
	}

	private boolean canEditSignals() {
		// With no factory, or a module not marked as deleted, editing is not restricted; otherwise
		// it needs the function-management right.
		if (getFactory() == null || !isMarkedDeleted()) {
			return true;
		}
		return getFactory().getUser().isAllowedToManageFunctions();
	}

	private boolean isMarkedDeleted() {
		// Only full processing modules can be marked as deleted; any other module type counts as
		// not deleted.
		return abstractProcessingModule instanceof ProcessingModule
				&& ((ProcessingModule) abstractProcessingModule).isMarkedAsDeleted();
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);
		// On a "portChanged" event the cell editors are rebuilt so the port combo box lists the
		// module's current ports.
		if(evt.getPropertyName() == "portChanged") {
			initializeTableWithCellEditors();
		}
	}
}
