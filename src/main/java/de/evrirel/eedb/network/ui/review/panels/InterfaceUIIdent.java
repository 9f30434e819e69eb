/*
 * Edits a review Interface: a name field, a read-only table of its interface mappings with
 * add/remove buttons, and a module table of its review subtitles with add, remove, move and
 * Excel-import buttons. initialize creates every component at construction, so setModel can then
 * fill the name field and both table models from the given Interface. The Excel import lets the
 * user pick a file and a sheet, reads the rows under a progress dialog, and matches each row id
 * against the single ReviewMappingTable in the store. It writes the values into the current
 * Interface and writes any log lines next to the source file. The last log file is kept so the
 * user can be offered to open it.
 */
package de.evrirel.eedb.network.ui.review.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.swtdesigner.SwingResourceManager;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.review.Interface;
import de.evrirel.eedb.network.businessobjects.review.ReviewMappingTable;
import de.evrirel.eedb.network.businessobjects.review.ReviewMappingTableEntry;
import de.evrirel.eedb.network.businessobjects.review.ReviewSubtitle;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.exchange.review.importing.ReviewExcel;
import de.evrirel.eedb.network.exchange.review.importing.ReviewExcelRow;
import de.evrirel.eedb.network.exchange.review.importing.ReviewImporter;
import de.evrirel.eedb.network.ui.EEDBProperties;
import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.evrirel.eedb.network.ui.common.PanelNewAddRemoveMove;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.dialog.NewProgressDialog;
import de.evrirel.eedb.network.ui.filesystem.SecureFileChooser;
import de.evrirel.eedb.network.ui.filesystem.SecureFileOpener;
import de.evrirel.eedb.network.ui.filesystem.XLSFilter;
import de.evrirel.eedb.network.ui.filesystem.XLSXFilter;
import de.evrirel.eedb.network.ui.review.models.InterfaceInterfaceMappingTableModel;
import de.evrirel.eedb.network.ui.review.models.ReviewSubtitleTableModel;
import de.evrirel.eedb.network.ui.review.renderer.InterfaceMappingTableCellRenderer;
import de.tellevo.swing.table.JNewSortingTable;
import de.tellevo.swing.table.JTableWithGroupableHeader;
import de.tellevo.util.FileUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;

import org.apache.poi.ss.usermodel.Sheet;

public class InterfaceUIIdent extends CaptionPanel
{
	private JNewSortingTable interfaceMappingTable;
	private InterfaceInterfaceMappingTableModel interfaceInterfaceMappingTableModel;
	private JTableWithGroupableHeader moduleTable;
	private ReviewSubtitleTableModel mReviewSubtitleTableModel;
	private PanelAddRemove panelAddRemove;
	private JComponent modulSeparator;
	private PanelNewAddRemoveMove reviewSubtitlePanelAddRemoveUpDownModules;
	private JComponent specialSeparator;
	private JTextField nameField;
	private JLabel nameLabel;
	/**
	 * The Interface currently being edited. It is set by setModel and read by the name listener
	 * and by the import.
	 */
	private Interface tInterface;
	/**
	 * Log written by the most recent import; it is null when that import produced no log content.
	 */
	private File logFile;

	public InterfaceUIIdent()
	{
		initialize();
		setName ( "InterfaceUIIdent" );
	}

	@Override
	public void setModel(Object pModel)
	{
		setInterface((Interface)pModel);
	}

	@Override
	public void disableInput ()
	{
		super.disableInput();
		// Lets the base class disable input, then turns the mapping panel's add button back on.
		getInterfaceMappingPanelAddRemove().getAddButton().setEnabled(true);
	}

	private void initialize ()
	{
		setCaption ( "Allgemein" );
		setBorder(Borders.DIALOG_BORDER);
		// The rows, counted from 1, are: 1 name, 3 vehicle separator, 5 growing mapping panel, 7
		// module separator, and 9–10 module panel. The module panel spans a paragraph-gap row and
		// the last growing row, so rows 2, 4, 6 and 8 are only gaps.
		setLayout ( new FormLayout (
		new ColumnSpec[] { ColumnSpec.decode("right:default"),
				FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("default:grow(1.0)")},
				new RowSpec[] { FormFactory.DEFAULT_ROWSPEC,
				FormFactory.PARAGRAPH_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("fill:default:grow(1.0)"),
				FormFactory.PARAGRAPH_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC, FormFactory.PARAGRAPH_GAP_ROWSPEC,
				RowSpec.decode("fill:default:grow(1.0)")}));
		add(getNameLabel(), new CellConstraints());
		add(getNameField(), new CellConstraints(3, 1));
		add(getSpecialSeparator(), new CellConstraints(1, 3, 3, 1));
		add(getInterfaceMappingPanelAddRemove(), new CellConstraints(3, 5));
		add(getModulSeparator(), new CellConstraints(1, 7, 3, 1));
		add(getModulPanelAddRemoveUpDownModules(), new CellConstraints(3, 9, 1, 2));
	}

	protected JLabel getNameLabel()
	{
		if (nameLabel == null)
		{
			nameLabel = new JLabel();
			nameLabel.setText("Name");
			nameLabel.setName( "nameLabel" );
		}
		return nameLabel;
	}

	protected JTextField getNameField()
	{
		if (nameField == null)
		{
			nameField = new JTextField();
			nameField.addKeyListener(new KeyAdapter()
			{
				@Override
				public void keyReleased(KeyEvent e)
				{
					// Each key release copies the whole text into the Interface last passed to
					// setModel, so the model follows the field without a separate save step.
					getInterface().setName(nameField.getText());
				}
			});
			nameField.setName( "nameField" );
		}
		return nameField;
	}

	private final Interface getInterface()
	{
		return tInterface;
	}

	private final void setInterface(Interface pInterface)
	{
		tInterface = pInterface;
		
		// The mapping table exists after construction because initialize creates it. The same
		// table model instance is reloaded for each Interface.
		if (interfaceMappingTable != null)
		{
			getInterfaceInterfaceMappingTableModel().setModel(getFactory(), pInterface);
			getInterfaceMappingTable().setModel(getInterfaceInterfaceMappingTableModel());

			// The renderer is installed after setModel so that it sits on column 0 of the model
			// that was just set.
			TableCellRenderer cellRenderer = new InterfaceMappingTableCellRenderer();
			getInterfaceMappingTable().getColumnModel().getColumn(0).setCellRenderer(cellRenderer);
		}

		// nameField is already present here because initialize created it, and this runs only
		// after the constructor.
		nameField.setText(getInterface().getName());

		if (getModuleTable() != null)
		{
			// getModuleTable creates the table on demand, so this branch runs on every call and
			// reloads the subtitle model from the Interface.
			getReviewSubtitleTableModel().setModel(getFactory(), getInterface());
			getModuleTable().setModel(getReviewSubtitleTableModel());
		}
	}
	
	private ReviewSubtitle getSelectedReviewSubtitle()
	{
		ReviewSubtitle lReviewSubtitle = null;
		// The view row index is used directly as the index into the Interface's subtitle list. No
		// selection (-1) yields null.
		int lSelectedRow = getModuleTable().getSelectedRow();
		if (lSelectedRow != -1)
			lReviewSubtitle = getInterface().getReviewSubtitles().getAt(lSelectedRow);
		return lReviewSubtitle;
	}

	protected JComponent getSpecialSeparator()
	{
		if (specialSeparator == null)
		{
			specialSeparator = DefaultComponentFactory.getInstance().createSeparator	("Fahrzeuge");
			specialSeparator.setName( "specialSeparator" );
		}
		return specialSeparator;
	}

	protected PanelNewAddRemoveMove getModulPanelAddRemoveUpDownModules()
	{
		if (reviewSubtitlePanelAddRemoveUpDownModules == null)
		{
			reviewSubtitlePanelAddRemoveUpDownModules = new PanelNewAddRemoveMove();
			reviewSubtitlePanelAddRemoveUpDownModules.getNewAndAddButton ().setText("Attributwerte aus Excel importieren");
			// The icon is loaded as a classpath resource relative to this class.
			reviewSubtitlePanelAddRemoveUpDownModules.getNewAndAddButton ().setIcon(SwingResourceManager.getIcon(getClass(), "/Icons/Excel16.gif"));
			reviewSubtitlePanelAddRemoveUpDownModules.getNewAndAddButton ().addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent pActionEvent)
				{
					importValuesWithDialog();
				}
			});
			reviewSubtitlePanelAddRemoveUpDownModules.getDownButton ().addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent pActionEvent)
				{
					// Passes the selected view row to the model as is, including -1 when nothing
					// is selected.
					int lSelectedRow = getModuleTable().getSelectedRow();
					getReviewSubtitleTableModel().moveDown(lSelectedRow);
				}
			});
			reviewSubtitlePanelAddRemoveUpDownModules.getUpButton ().addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent pActionEvent)
				{
					int lSelectedRow = getModuleTable().getSelectedRow();
					getReviewSubtitleTableModel().moveUp(lSelectedRow);
				}
			});
			reviewSubtitlePanelAddRemoveUpDownModules.getRemoveButton ().addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent pActionEvent)
				{
					// The reminder dialog is shown before the selected subtitle, possibly null, is
					// handed to removeModule.
					EEDBOptionPane.showInfoDialog("REMINDER_UPDATE_MAPPING_TABLE_REQUIRED");
					getReviewSubtitleTableModel().removeModule (getSelectedReviewSubtitle ());
				}
			});
			reviewSubtitlePanelAddRemoveUpDownModules.getAddButton ().addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent pActionEvent)
				{
					getReviewSubtitleTableModel().addModule();
				}
			});
			// The module table is created here on first use, with the subtitle model already
			// attached.
			reviewSubtitlePanelAddRemoveUpDownModules.getScrollPane ().setViewportView (getModuleTable ());
			reviewSubtitlePanelAddRemoveUpDownModules.setName( "reviewSubtitlePanelAddRemoveUpDownModules" );
		}
		return reviewSubtitlePanelAddRemoveUpDownModules;
	}

	protected JComponent getModulSeparator()
	{
		if (modulSeparator == null)
		{
			modulSeparator = DefaultComponentFactory.getInstance().createSeparator	("Module");
			modulSeparator.setName( "modulSeparator" );
		}
		return modulSeparator;
	}

	protected PanelAddRemove getInterfaceMappingPanelAddRemove()
	{
		if (panelAddRemove == null)
		{
			panelAddRemove = new PanelAddRemove();
			panelAddRemove.getRemoveButton ().addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					int[] selectedRows = interfaceMappingTable.getSelectedSortedRows();
					getInterfaceInterfaceMappingTableModel().removeRows (selectedRows);
					interfaceMappingTable.clearSelection();
				}
			});
			panelAddRemove.getAddButton ().addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					getInterfaceInterfaceMappingTableModel().addRow(null);
				}
			});
			panelAddRemove.getScrollPane ().setViewportView (getInterfaceMappingTable ());
			panelAddRemove.setName( "panelAddRemove" );
		}
		return panelAddRemove;
	}
	
	private void importValuesWithDialog()
	{
		SecureFileChooser dialog = new SecureFileChooser();
		dialog.setName("lFileDialog");
		// Both Excel filters are offered, and the XLSX filter is the one preselected. The start
		// directory comes from the stored XLS export directory for the current user and
		// configuration.
		dialog.addChoosableFileFilter(new XLSFilter());
		dialog.setFileFilter(new XLSXFilter());
		dialog.setCurrentDirectory(new File(EEDBProperties.getDirectory(
				ExportRunResult.FILE_TYPE.XLS, getFactory().getUser(), getFactory().getConfiguration())));
		
		int lResult = dialog.showOpenDialog(MainController.getDefaultParentStaticFrame());
		if (lResult == JFileChooser.APPROVE_OPTION)
		{
			// Import runs only for an approved choice whose file exists on disk.
			if (dialog.getSelectedFile() != null && dialog.getSelectedFile().exists())
			{
				importValues(dialog.getSelectedFile());	
				
				// logFile is reset at the start of importValues and set only when log content was
				// written. This check therefore refers only to the import just run. The exists
				// check also covers a log write that failed after the name was chosen.
				if (logFile != null && logFile.exists())
				{
					// YES_OPTION and OK_OPTION share the value 0, so this branch is taken when the
					// user answers yes.
					if (JOptionPane.showConfirmDialog(this, "Möchten Sie die Logdatei öffnen ?", ApplicationContext.getGlobals().getWindowTitle(),
							JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION)
					{
						try
						{
							SecureFileOpener.showFile(logFile.toString());
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	protected void importValues(File file)
	{
		// Cleared first so that a log left over from an earlier import is never offered for this
		// one.
		logFile = null;
		final ReviewExcel reviewExcel = new ReviewExcel();
		
		try
		{
			final Sheet sheet = ReviewImporter.selectSheetDialog(file);
			// A null sheet means no sheet was chosen; the import stops, but the finally block
			// still runs.
			if (sheet == null)
			{
				return;
			}
			
			NewProgressDialog pDialog = new NewProgressDialog("Import", "Attributwerte werden importiert - bitte warten...")
			{
				// Fills reviewExcel with the rows read from the chosen sheet and returns no list
				// of errors.
				protected List<LocalizedException> perform() throws Exception
				{
					ReviewImporter.importValueSheet(reviewExcel, sheet);
					return null;
				};
			};
			
			pDialog.open();

			// The entries are read from reviewExcel right after open() returns.
			List<ReviewExcelRow> entries = reviewExcel.getEntries();
			Collection<ReviewMappingTable> mappingTables = getFactory().readAllObjects(ReviewMappingTable.class);

			// Exactly one mapping table must exist. With zero or with several, the import stops
			// after an error dialog and no values are taken over.
			if(mappingTables.size() != 1)
			{
				EEDBOptionPane.showDialog(JOptionPane.ERROR_MESSAGE, "Ungültige Busnet-Daten - Keine Mapping-Tabelle gefunden !");
				return;
			}

			ReviewMappingTable mappingTable = mappingTables.iterator().next();
			
			for(ReviewExcelRow reviewExcelRow : entries)
			{
				// A row whose id has a mapping entry gets its value written into the current
				// Interface. Any other row only adds an error line to the import log.
				ReviewMappingTableEntry entry = mappingTable.findEntry(reviewExcelRow.id);
				
				if(entry != null)
				{
					ReviewImporter.importValue(reviewExcel, entry, reviewExcelRow, tInterface);	
				}
				else
				{
					reviewExcel.logError(String.format("Busnet-Mapping für '%s' existiert nicht -> keine Wertübernahme", reviewExcelRow.id));
				}
			}
		}
		catch (Exception e)
		{
			// Any failure, including one from the sheet dialog or the import, is printed and shown
			// as an error dialog. Values already taken over stay in the Interface.
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Import fehlgeschlagen: " + e, ApplicationContext.getGlobals().getWindowTitle(),
					JOptionPane.ERROR_MESSAGE);
		}
		finally
		{
			if(reviewExcel != null)
			{
				// Runs on every exit path, including the early returns, so each log line collected
				// so far is written.
				writeImportLogfile(reviewExcel, file);
			}
		}
	}
	
	private void writeImportLogfile(ReviewExcel reviewExcel, File file)
	{
		List<String> content = reviewExcel.createLogContent();
		
		// With no log lines, no file is written and logFile stays null.
		if(!content.isEmpty())
		{
			try
			{
				// The name is built from the value FileUtils.removeExtension returns for the
				// source file, then the interface name, then a 12-digit minute timestamp. For
				// example, source review.xlsx and interface IF1 give review_IF1_ followed by
				// yyyyMMddHHmm, and completeExtension then adds the log extension.
				File auxFile = new File(FileUtils.removeExtension(file) 
						+ "_" + this.tInterface.getName() + "_" 
						+ new SimpleDateFormat("yyyyMMddHHmm").format(new Date()));
				// logFile is set before the write, so after a failed write it may name a file that
				// does not exist.
				this.logFile = FileUtils.completeExtension(auxFile, "log");
				FileUtils.writeFile(this.logFile.toString(), content, false);
			}
			catch(Exception e)
			{
				// A failed write is only logged, and the import result is kept.
				LOGGER.warn("Writing log failed", e);
			}
		}
	}

	protected JNewSortingTable getInterfaceMappingTable()
	{
		if (interfaceMappingTable == null)
		{
			interfaceMappingTable = new JNewSortingTable();
			interfaceMappingTable.setEditable(false);
			interfaceMappingTable.setName( "interfaceMappingTable" );
		}
		return interfaceMappingTable;
	}

	protected JTable getModuleTable()
	{
		if (moduleTable == null)
		{
			moduleTable = new JTableWithGroupableHeader();
			// The subtitle model is attached at creation, so the table has a model before any
			// Interface is set.
			moduleTable.setModel(getReviewSubtitleTableModel());
			moduleTable.setName( "moduleTable" );
		}
		return moduleTable;
	}
	
	protected ReviewSubtitleTableModel getReviewSubtitleTableModel()
	{
		if (mReviewSubtitleTableModel == null)
		{
			// The model is created once and shared by the module table and all button handlers.
			mReviewSubtitleTableModel = new ReviewSubtitleTableModel();
		}
		return mReviewSubtitleTableModel;
	}
	
	protected InterfaceInterfaceMappingTableModel getInterfaceInterfaceMappingTableModel()
	{
		if(interfaceInterfaceMappingTableModel == null)
		{
			interfaceInterfaceMappingTableModel = new InterfaceInterfaceMappingTableModel();
		}
		return interfaceInterfaceMappingTableModel;
	}
}
