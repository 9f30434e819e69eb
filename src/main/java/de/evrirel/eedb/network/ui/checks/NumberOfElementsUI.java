/*
 * Swing panel that shows the figures computed by a NumberOfElementsTableModel in a sortable table,
 * with one button to start the calculation and one to export the result as an XLSX sheet. The
 * table and its scroll pane are built lazily, and the scroll pane joins the layout only on the
 * first setFactory call. Each setFactory call with a factory also swaps in a fresh model. The
 * start button hands this panel to the model's calculate, and the model reports back through
 * calulationFinished, which also unlocks the save button. Export wraps the same model in the
 * nested workbook and sheet classes and writes it inside a progress dialog.
 */
package de.evrirel.eedb.network.ui.checks;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.swing.panels.HeaderPanel;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.beansUI.AbstractHeaderPanel;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetHelper;
import de.evrirel.eedb.network.errorhandling.GUIErrorHandler;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.excel.exporting.DefaultExcelSheet;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelWorkbook;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.EEDBProperties;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.dialog.NewProgressDialog;
import de.evrirel.eedb.network.ui.filesystem.SecureFileChooser;
import de.evrirel.eedb.network.ui.filesystem.XLSXFilter;
import de.evrirel.eedb.network.ui.global.panels.subpanels.NumberOfElementsTableModel;
import de.evrirel.eedb.network.ui.global.panels.subpanels.UserRightsTable;
import de.tellevo.swing.table.CenteredRenderer;
import de.tellevo.swing.table.JNewSortingTable;
import de.tellevo.util.FileUtils;
import de.tellevo.util.StringUtilities;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class NumberOfElementsUI extends AbstractHeaderPanel {

	private static final ResourceBundle RES_GUI = GUIResources.getBundle();
	private static final String TITLE = "Mengengerüst";
	private static final String MESSAGE = "Übersicht über die pro Konfiguration verwendeten Elemente";	
	private static final Icon ICON = ResourceUtils
			.getIcon("panel.numberOfElements.icon");

	private JNewSortingTable numberOfElementsTree;

	private HeaderPanel headerPanel;
	private JScrollPane scrollPane;

	private NumberOfElementsTableModel numberOfElementsTableModel;
	private JPanel panelButtons;
	private JButton buttonSave;
	private JButton buttonStart;
	
	/**
	 * Set through setFactory. Export reads the user and configuration from it to pick the default
	 * directory, and passes it to the workbook.
	 */
	private Factory fct;

	public NumberOfElementsUI() {
		initialize();
	}


	/**
	 * Streaming XLSX workbook with a single sheet built from the table model. The sheet is added
	 * to getSheets before createSheets runs, so that createSheets sees it.
	 */
	static class NumberOfElementsWorkbook extends ExcelWorkbook {
		public NumberOfElementsWorkbook(Factory pProxiedFactory, NumberOfElementsTableModel model) {
			super(pProxiedFactory, WORKBOOK_TYPE.XLSX_STREAM);
			getSheets().add(new NumberOfElementsSheet(this, model));
			createSheets();
		}
	}

	static class NumberOfElementsSheet extends DefaultExcelSheet {
		private NumberOfElementsTableModel model;

		public NumberOfElementsSheet(ExcelWorkbook workbook ,NumberOfElementsTableModel _model ) {
			super(workbook);
			setRealTableModel(_model);
			this.model = _model; 
		}

		@Override
		public Object getValueAt(int row, int col) {
			Object value = model.getValueAt(row,col);
			// Column 0 of the model holds a Class, which is turned into its display name through
			// the model's getName. Every other column is exported exactly as the model returns it.
			return col == 0 ?(Object)model.getName((Class)value) :value;
		};

		@Override
		public String getName() {
			return "Datenmenge";
		}
	}
	

	private void initialize() {
		// One column and five rows: the header in row 1, a gap, the growing table row 3, a gap,
		// and the button bar in row 5. Row 3 stays empty until setFactory adds the scroll pane.
		setLayout(new FormLayout(
				new ColumnSpec[] {ColumnSpec.decode("default:grow(1.0)"),},
				new RowSpec[] {RowSpec.decode("fill:default"),
						FormFactory.RELATED_GAP_ROWSPEC,
						RowSpec.decode("fill:default:grow(1.0)"),
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC}));
		setName("NumberOfElementsUI");
		add(getHeaderPanel(), new CellConstraints());
		add(getPanelButtons(), new CellConstraints(1, 5));
	}

	private HeaderPanel getHeaderPanel() {
		if (headerPanel == null) {
			headerPanel = new HeaderPanel(TITLE, MESSAGE, ICON);
			headerPanel.setName("headerPanel");
		}
		return headerPanel;
	}

	private JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane();
			scrollPane.setName("scrollPane");
			scrollPane.setPreferredSize(new Dimension(800, 600));
			scrollPane.setViewportView(getNumberOfElementsTable());
			// Column widths are fitted once, after getNumberOfElementsTable has bound the model
			// and renderers.
			EthernetHelper.autoResizeColumnWidths(getNumberOfElementsTable());
		}
		return scrollPane;
	}

	public JNewSortingTable getNumberOfElementsTable() {
		if (numberOfElementsTree == null) {
			numberOfElementsTree = new JNewSortingTable();
			numberOfElementsTree.setName("numberOfElementsTree");
			initTable();
		}
		return numberOfElementsTree;
	}

	/**
	 * Binds the current model, then gives column 0 the element renderer and every column from 1 on
	 * a centered renderer and a fitted width. Runs when the table is first built and again from
	 * setFactory after the model was reset, so the renderers are set on the columns of the new
	 * model.
	 */
	private void initTable() {
			numberOfElementsTree.setModel(getNumberOfElementsTableModel());

			numberOfElementsTree.getColumnModel().getColumn(0)
					.setCellRenderer(
							new UserRightsTable.ElementTableCellRenderer());

			for (int i = 1; i < numberOfElementsTree.getColumnCount(); i++) {
				numberOfElementsTree.getColumnModel().getColumn(i)
						.setCellRenderer(new CenteredRenderer());

						numberOfElementsTree.getColumnModel().getColumn(i).sizeWidthToFit();

			}

}

	private NumberOfElementsTableModel getNumberOfElementsTableModel() {
		// Created on first use; setFactory nulls the field, so the next call builds a new model.
		if (numberOfElementsTableModel == null) {
			numberOfElementsTableModel = new NumberOfElementsTableModel();
		}
		return numberOfElementsTableModel;
	}
	private JPanel getPanelButtons() {
		if (panelButtons == null) {
			panelButtons = new JPanel();
			panelButtons.setName("panelButtons");
			panelButtons.add(getButtonStart());
			panelButtons.add(getButtonSave());	
		}
		return panelButtons;
	}

	/**
	 * Starts the calculation after the user confirms. The button stays disabled until
	 * calulationFinished enables it again, or until calculate throws.
	 */
	private JButton getButtonStart() {
	if (buttonStart == null) {
		buttonStart = new JButton();
		buttonStart.setName("buttonStart");
		buttonStart.setText("Berechnung starten");
		buttonStart.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Any answer other than OK leaves the buttons and the wait state as they were.
				if(EEDBOptionPane.showConfirmDialog(
						3,
						"Wollen Sie die Berechnung der Daten anstoßen?\n"+
								"Die Berechnung könnte einige Zeit in Anspruch nehmen.") != JOptionPane.OK_OPTION) {
					return;
				}
				buttonStart.setEnabled(false);
				UIController.startWaiting();
				// calculate gets this panel, which ends the wait state through calulationFinished.
				// If calculate throws, the wait cursor is reset, the error is reported and the
				// start button is enabled again.
				try {
					getNumberOfElementsTableModel().calculate(NumberOfElementsUI.this);
				}
				catch (Exception e1) {
					UIController.stopWaiting();
					buttonStart.setEnabled(true);
					GUIErrorHandler.getInstance().error(null, e1);
				}
			}
		});
	}
	return buttonStart;
}

	private JButton getButtonSave() {
		if (buttonSave == null) {
			buttonSave = new JButton();
			buttonSave.setName("buttonSave");
			// Stays disabled until calulationFinished first runs, so no export is offered before a
			// calculation has completed.
			buttonSave.setEnabled(false);
			buttonSave.setText(RES_GUI
					.getString("ConsistencyCheckPanel.button.save"));
			buttonSave.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					export();
				}
			});
		}
		return buttonSave;
	}

	/**
	 * Callback from the model's calculate that ends the wait state started by the start button.
	 * Both buttons exist here because initialize creates them through getPanelButtons.
	 */
	public void calulationFinished() {
		UIController.stopWaiting();
		this.buttonStart.setEnabled(true);
		this.buttonSave.setEnabled(true);
	}


	/**
	 * The scroll pane, and with it the table, is added to row 3 only on the first call; later
	 * calls find it already set. A non-null factory drops the old model so results of an earlier
	 * configuration are not shown, rebinds the table to a new model, refits the columns and
	 * refreshes the table UI. A null factory is stored but leaves model and table as they are.
	 */
	public void setFactory(Factory fct) {
		this.fct = fct;
		if(scrollPane ==null) {
			add(getScrollPane(), new CellConstraints(1, 3));
		}
		if(fct != null) {
			this.numberOfElementsTableModel = null;
			initTable();
			this.getNumberOfElementsTable().setColumnSizeToFit(numberOfElementsTree.getColumnCount());
			this.getNumberOfElementsTable().updateUI();
		}		
	}


	public void clear() {
	}
	
	/**
	 * Proposes a file named Busnet_Datenmenge_ followed by the current time in ddMMyyyy_HHmmss
	 * form and .xlsx, in the XLS directory for the factory's user and configuration. A cancelled
	 * chooser or an empty selection returns without writing. Exceptions while setting up the
	 * chooser or the dialog are reported through GUIErrorHandler.
	 */
	private void export() {
		try {
			SecureFileChooser fileDialog = new SecureFileChooser();
			String filename = String.format("Busnet_Datenmenge_%s.xlsx",StringUtilities.getDateAsString(new Date(), "ddMMyyyy_HHmmss"));
			fileDialog.setName("fileDialogChooser");
			fileDialog.setCurrentDirectory(new File(EEDBProperties.getDirectory(ExportRunResult.FILE_TYPE.XLS,fct.getUser(), fct.getConfiguration()) ));
			fileDialog.setFileFilter(new XLSXFilter());
			fileDialog.setSelectedFile(new File(fileDialog.getCurrentDirectory().toString(),filename));
			int result = fileDialog.showSaveDialog(MainController.getDefaultParentStaticFrame());
			final File file = fileDialog.getSelectedFile();
			if (result != JFileChooser.APPROVE_OPTION || file == null) {
				return;
			}
			final NewProgressDialog pDialog = new NewProgressDialog("Export Datenmenge", "Ergebnisse werden gespeichert - bitte warten...") {
				@Override
				protected List<LocalizedException> perform() throws Exception {
					File excelFile = FileUtils.completeExtension(file, "xlsx");
					// The workbook reads the current table model at write time, so it holds
					// whatever the last calculation left in it.
					NumberOfElementsWorkbook wb = new NumberOfElementsWorkbook(fct,getNumberOfElementsTableModel());
					wb.write(excelFile);
					return null;
				}

			};
			pDialog.open();
		} catch (Exception ex) {
			GUIErrorHandler.getInstance().error(null, ex);
		}
	}

}
