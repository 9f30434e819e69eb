package de.evrirel.eedb.network.ui.review.panels;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.swing.panels.HeaderPanel;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.beansUI.AbstractHeaderPanel;
import de.evrirel.eedb.network.businessobjects.ReleaseException;
import de.evrirel.eedb.network.businessobjects.review.EcuTypeExportAttribute;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.EEDBProperties;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.dialog.NewProgressDialog;
import de.evrirel.eedb.network.ui.filesystem.CSVFilter;
import de.evrirel.eedb.network.ui.filesystem.SecureFileChooser;
import de.evrirel.eedb.network.ui.review.models.ECUDataExportTableModel;
import de.tellevo.swing.table.JNewSortingTable;
import de.tellevo.util.FileUtils;
import de.tellevo.util.StringUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Panel for exporting certain informations about an ECU type to a csv file.<br>
 * Informations shown on this panel is retrieved by the attributes {@link EcuTypeExportAttribute} on Review items.<br>
 * This class is derived from {@link AbstractHeaderPanel}.
 */
@SuppressWarnings("serial")
public class ECUDataExportUI extends AbstractHeaderPanel
{

	/**
	 * Panel that lists EcuTypeExportAttribute rows and can save that list to a CSV configuration
	 * file or load it back, alongside actions that reload, add, remove and commit entries.
	 */
	private static final ResourceBundle resGUI = GUIResources.getBundle();

	private static final String SEP = ";";

	/**
	 * One CSV record holds four fields: diagnostic address, short name, name and export flag, e.g.
	 * "0x19;GW;Gateway;true" plus the line separator. parseConfigFile reads exactly this layout
	 * back.
	 */
	private static final String LINE = "%s" + SEP + "%s" + SEP + "%s" + SEP + "%s" + System.getProperty("line.separator");

	private final static Icon ICON = ResourceUtils.getIcon("panel.ecudataexport.icon");
	private static final String TITLE = resGUI.getString("ECUDataExportUI.title");
	private static final String MESSAGE = resGUI.getString("ECUDataExportUI.msg");
	private static final String MESSAGE_ADD = resGUI.getString("ECUDataExportUI.msgadd");
	private static final String MESSAGE_LOAD_CONFIG = resGUI.getString("ECUDataExportUI.msgLoadConfig");
	/**
	 * These two are message keys, not resolved texts; they are passed to showInfoDialog
	 * unresolved.
	 */
	private static final String MESSAGE_CONFIG_SAVED = "ECUDataExportUI.msgConfigSaved";
	private static final String MESSAGE_CONFIG_SAVED_ERROR = "ECUDataExportUI.msgConfigSavedError";

	private static final String MESSAGE_DEL = resGUI.getString("ECUDataExportUI.msgdel");
	private HeaderPanel topPanel;
	private JScrollPane scrollPane;
	private JNewSortingTable attributeTable;
	private ECUDataExportTableModel exportTableModel;
	private JPanel buttonsPane;
	private JButton buttonLoadItems;

	private JButton buttonAddItems;
	private JButton buttonRemoveItems;

	private JButton buttonSave;

	private Factory fct;

	private JButton buttonLoadConfig;

	private JButton buttonSaveConfig;

	/**
	 * Constructor of class. Creates the panel an it UI components.
	 */
	public ECUDataExportUI()
	{

		initialize();
	}

	/**
	 * Setter method of the {@link Factory}.
	 * 
	 * @param fct Factory that should be set
	 */
	public void setFactory(final Factory fct)
	{
		this.fct = fct;
		// The table model must exist already; initialize builds it from the constructor, so
		// calling this after construction is enough.
		exportTableModel.setFactory(fct);
	}

	/**
	 * Getter method of the {@link Factory}.
	 * 
	 * @return the configured Factory
	 */
	public Factory getFactory()
	{
		return fct;
	}

	public ECUDataExportTableModel getECUDataExportTableModel()
	{

		// Lazily created, because the table, the buttons and the progress dialogs all reach the
		// model through this getter.
		if (null == exportTableModel)
		{
			exportTableModel = new ECUDataExportTableModel();

		}

		return exportTableModel;
	}

	/**
	 * Initializes panel UI components.
	 */
	private void initialize()
	{

		// Rows 1, 3 and 5 hold the header, the table, which takes all the extra height, and the
		// buttons; rows 7 and 9 stay empty.
		setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("default:grow(1.0)"), }, new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("fill:default:grow(1.0)"), FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("default"), FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, }));
		this.setName("AnalysisECUDataExportPanel");

		add(getTopPanel(), new CellConstraints());
		add(getScrollPane(), new CellConstraints(1, 3));
		add(getButtonsPane(), new CellConstraints(1, 5));
	}

	/**
	 * Getter method.
	 * 
	 * @return the topPanel holding some basic informations.
	 */
	private HeaderPanel getTopPanel()
	{

		if (topPanel == null)
		{
			topPanel = new HeaderPanel(TITLE, MESSAGE, ICON);
			topPanel.setName("topPanel");

		}
		return topPanel;
	}

	/**
	 * Getter method.
	 * 
	 * @return the scrollPane holding the attributeTable
	 */
	protected JScrollPane getScrollPane()
	{
		if (scrollPane == null)
		{
			scrollPane = new JScrollPane();
			scrollPane.setName("scrollPane");
			scrollPane.setViewportView(getAttributeTable());
		}
		return scrollPane;
	}

	/**
	 * Getter method for the table.
	 * 
	 * @return {@link JNewSortingTable} that holds the entries to be exported to the csv file.
	 */
	protected JNewSortingTable getAttributeTable()
	{
		if (attributeTable == null)
		{
			attributeTable = new JNewSortingTable();
			attributeTable.setName("attributeTable");
			attributeTable.setModel(getECUDataExportTableModel());
		}
		return attributeTable;
	}

	/**
	 * Creates panel for UI components.
	 * 
	 * @return panel for the UI buttons.
	 */
	protected JPanel getButtonsPane()
	{
		if (buttonsPane == null)
		{
			buttonsPane = new JPanel();
			buttonsPane.setName("buttonsPane");
			buttonsPane.add(getButtonLoadItems());
			buttonsPane.add(getButtonAddItems());
			buttonsPane.add(getButtonRemoveItems());
			buttonsPane.add(getButtonSave());
			// spacer between data and configuration buttons
			buttonsPane.add(new JLabel("          "));
			buttonsPane.add(getButtonLoadConfig());
			buttonsPane.add(getButtonSaveConfig());

		}
		return buttonsPane;
	}

	/**
	 * Getter method for the button used to load a configuration about the table content.
	 * 
	 * @return button used to load a previously saved configuration
	 */
	protected JButton getButtonLoadConfig()
	{
		if (buttonLoadConfig == null)
		{
			buttonLoadConfig = new JButton();
			buttonLoadConfig.setName("buttonLoadConfig");
			buttonLoadConfig.setText("Konfiguration laden");
			buttonLoadConfig.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(final ActionEvent e)
				{
					loadConfig();

				}
			});
		}
		return buttonLoadConfig;
	}

	/**
	 * Getter method for the button used to save a configuration about the table content.
	 * 
	 * @return the button for saving a configuration
	 */
	protected JButton getButtonSaveConfig()
	{
		if (buttonSaveConfig == null)
		{
			buttonSaveConfig = new JButton();
			buttonSaveConfig.setName("buttonSaveConfig");
			buttonSaveConfig.setText("Konfiguration speichern");
			buttonSaveConfig.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(final ActionEvent e)
				{
					saveConfig();
				}
			});
		}
		return buttonSaveConfig;
	}

	/**
	 * Saves the configuration to a csv file.
	 */
	protected void saveConfig()
	{

		// use filedialog to get filename and save the table data
		final SecureFileChooser fileDialog = new SecureFileChooser();
		fileDialog.setName("fileDialog");

		// Needs setFactory to have been called first; with no factory set, fct is null and this
		// throws.
		fileDialog.setCurrentDirectory(new File(EEDBProperties.getDirectory(ExportRunResult.FILE_TYPE.Review, fct.getUser(), fct.getConfiguration())));
		fileDialog.setFileFilter(new CSVFilter());

		final int result = fileDialog.showSaveDialog(MainController.getDefaultParentStaticFrame());
		if (result != SecureFileChooser.APPROVE_OPTION)
		{
			return;
		}

		final File currentDirectory = fileDialog.getCurrentDirectory();

		// Speichern
		EEDBProperties.setDirectory(ExportRunResult.FILE_TYPE.Review, currentDirectory.getPath(), fct.getConfiguration(), fct);

		// Adds ".csv" when the chosen name has no such extension.
		final File file = FileUtils.completeExtension(fileDialog.getSelectedFile(), "csv");

		Writer out = null;
		FileOutputStream fos = null;
		boolean error = false;
		try
		{
			fos = new FileOutputStream(file);
			out = new OutputStreamWriter(fos);
			for (final EcuTypeExportAttribute o : getECUDataExportTableModel().getRowObjects())
			{
				// Null text fields are written through StringUtilities.notNull, so each record
				// keeps exactly four fields. A value that itself holds ";" adds fields, and
				// parseConfigFile will reject that line when it is read back.
				out.write(String.format(LINE, StringUtilities.notNull(o.getDiagnosticAddress()), StringUtilities.notNull(o.getShortName()), StringUtilities.notNull(o.getName()), String.valueOf(o.getExport())));

			}
			out.flush();
		}
		catch (final IOException e)
		{
			e.printStackTrace();
			error = true;
		}
		finally
		{
			// Closes the writer and the stream in either case; a failure while closing is not
			// reported.
			FileUtils.closeSilent(out, fos);
		}

		EEDBOptionPane.showInfoDialog(error ? MESSAGE_CONFIG_SAVED_ERROR : MESSAGE_CONFIG_SAVED);

	}

	/**
	 * Load the configuration from a csv file.
	 */
	protected void loadConfig()
	{
		// Datei-Auswahl-Dialog
		final SecureFileChooser lFileDialog = new SecureFileChooser();
		lFileDialog.setFileFilter(new CSVFilter());
		lFileDialog.setName("lFileDialog");
		// As in saveConfig, this needs the factory to be set already.
		lFileDialog.setCurrentDirectory(new File(EEDBProperties.getDirectory(ExportRunResult.FILE_TYPE.Review, fct.getUser(), fct.getConfiguration())));

		// Dialog anzeigen
		final int lResult = lFileDialog.showOpenDialog(MainController.getDefaultParentStaticFrame());
		if ((lResult != SecureFileChooser.APPROVE_OPTION) || (null == lFileDialog.getSelectedFile()))
		{
			return;
		}
		NewProgressDialog pDialog = new NewProgressDialog(TITLE, MESSAGE_LOAD_CONFIG)
		{

			@Override
			protected List<LocalizedException> perform() throws Exception
			{
				String info = null;
				List<EcuTypeExportAttribute> entries = new ArrayList<EcuTypeExportAttribute>();
				// Bad lines are skipped, so entries holds only the valid rows and info holds the
				// key of the last problem found.
				info = parseConfigFile(lFileDialog.getSelectedFile(), entries);
				if (!entries.isEmpty())
				{
					// An empty result leaves the current table content as it is rather than
					// clearing it.
					getECUDataExportTableModel().loadConfigurationReviewItemAttributes(entries);
				}
				if (info != null)
				{
					EEDBOptionPane.showMessageDialog(this, info, 1);
				}
				return null;
			}

		};
		pDialog.open();
		// Runs once open returns; the table is repainted so the loaded entries show.
		getAttributeTable().updateUI();
	}

	/**
	 * Reads the entries of a csv configuration file.
	 * 
	 * @param file the file to read
	 * @param entries receives the valid entries
	 * @return the key of an info message, or null if all entries were valid
	 */
	private static String parseConfigFile(File file, List<EcuTypeExportAttribute> entries) throws Exception
	{
		FileReader fr = null;
		BufferedReader br = null;
		String info = null;
		try
		{
			fr = new FileReader(file);
			br = new BufferedReader(fr);

			String line = null;
			while ((line = br.readLine()) != null)
			{
				String[] values = line.split(SEP);
				// A valid line has exactly four fields and a non-empty name. String.split drops
				// trailing empty fields, so a line ending in ";" has fewer than four and is
				// rejected.
				if (values.length != 4 || !StringUtilities.notEmpty(values[2]))
				{
					info = "ECUDataExportUI.importConfig.invalidEntriesFound";
					continue;
				}
				EcuTypeExportAttribute newEntry = new EcuTypeExportAttribute();
				newEntry.setDiagnosticAddress(values[0]);
				newEntry.setShortName(values[1]);
				newEntry.setName(values[2]);
				// Any text other than "true", ignoring case, gives false.
				newEntry.setExport(Boolean.valueOf(values[3]));
				entries.add(newEntry);
			}
		}
		catch (FileNotFoundException ex)
		{
			// Both a missing file and a read error give the same key; entries read before a read
			// error stay in the list.
			info = "ECUDataExportUI.importConfig.invalidFile";
		}
		catch (IOException ex)
		{
			info = "ECUDataExportUI.importConfig.invalidFile";
		}
		finally
		{
			FileUtils.closeSilent(br, fr);
		}

		return info;

	}

	/**
	 * Getter method for the button used to load the data.
	 * 
	 * @return jButton used to (re)load the data
	 */
	protected JButton getButtonLoadItems()
	{
		if (buttonLoadItems == null)
		{
			buttonLoadItems = new JButton();
			buttonLoadItems.setName("buttonLoadItems");
			buttonLoadItems.setText("Daten neu laden");
			buttonLoadItems.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(final ActionEvent e)
				{
					getECUDataExportTableModel().setData();
					getAttributeTable().updateUI();
				}
			});

		}
		return buttonLoadItems;
	}

	/**
	 * Getter method for the button used to add new entries to the table.
	 * 
	 * @return button witch add new entries to the table
	 */
	protected JButton getButtonAddItems()
	{
		if (buttonAddItems == null)
		{
			buttonAddItems = new JButton();
			buttonAddItems.setName("buttonAddItems");
			buttonAddItems.setText("Neue Einträge hinzufügen");
			buttonAddItems.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(final ActionEvent e)
				{
					addNewItems();
				}
			});
		}
		return buttonAddItems;
	}

	/**
	 * Getter method for the button to remove old entries from the table.
	 * 
	 * @return button used to remove old entries
	 */
	protected JButton getButtonRemoveItems()
	{
		if (buttonRemoveItems == null)
		{
			buttonRemoveItems = new JButton();
			buttonRemoveItems.setName("buttonRemoveItems");
			buttonRemoveItems.setText("Alte Einträge löschen");
			buttonRemoveItems.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(final ActionEvent e)
				{
					removeOldItems();
				}
			});
		}

		return buttonRemoveItems;
	}

	/**
	 * Getter method for the button to save changes to the data.
	 * 
	 * @return the button for saving changes
	 */
	private JButton getButtonSave()
	{
		if (buttonSave == null)
		{
			buttonSave = new JButton();
			buttonSave.setName("buttonSave");
			buttonSave.setText("Speichern");
			buttonSave.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(final ActionEvent e)
				{
					saveChanges();
				}
			});

		}
		return buttonSave;
	}

	/**
	 * Commits the changes through the factory.
	 */
	private void saveChanges()
	{
		// Needs setFactory to have been called first, or this throws a NullPointerException.
		getFactory().commitAndResume();
	}

	/**
	 * Load new entries to the table. This is managed by a {@link NewProgressDialog}.
	 */
	private void addNewItems()
	{
		NewProgressDialog pDialog = new NewProgressDialog(TITLE, MESSAGE_ADD)
		{

			@Override
			protected List<LocalizedException> perform() throws Exception
			{
				// The factory is handed to the model again before each run, so the model works
				// with whatever fct the panel holds right now.
				getECUDataExportTableModel().setFactory(fct);
				getECUDataExportTableModel().findNewReviewItemAttributes();
				return null;
			}
		};
		pDialog.open();
	}

	/**
	 * Remove old enties from the table. This is managed by a {@link NewProgressDialog}.
	 */
	private void removeOldItems()
	{
		final List<LocalizedException> lExceptions = new ArrayList<LocalizedException>();

		final NewProgressDialog dialog = new NewProgressDialog(TITLE, MESSAGE_DEL)
		{

			@Override
			protected List<LocalizedException> perform() throws Exception
			{
				try
				{
					getECUDataExportTableModel().setFactory(fct);
					getECUDataExportTableModel().removeOldReviewItemAttributes();
				}
				catch (final ReleaseException e)
				{
					// Only ReleaseException is collected and returned to the dialog; any other
					// exception passes out of perform unchanged.
					lExceptions.add(e);
				}
				return lExceptions;
			}

		};

		dialog.open();
	}

}
