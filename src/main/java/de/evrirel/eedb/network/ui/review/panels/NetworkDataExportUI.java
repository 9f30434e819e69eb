/*
 * Lets the user choose which review item attributes are exported, shown in a sortable table backed
 * by NetworkDataExportTableModel. The constructor builds the layout right away, and building the
 * table also creates the model, so setFactory can then hand the Factory to that model. Adding,
 * removing and committing use that Factory; adding and removing run inside NewProgressDialog
 * instances. The table rows can also be written to, and read back from, a semicolon-separated file
 * holding item name, attribute name and export flag.
 */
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
import de.evrirel.eedb.network.businessobjects.review.ReviewRequirementExportAttribute;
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
import de.evrirel.eedb.network.ui.review.models.NetworkDataExportTableModel;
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class NetworkDataExportUI extends AbstractHeaderPanel {
	
	/**
	 * Looked up once when the class loads; the text constants below are resolved from it at the
	 * same time.
	 */
	private static final ResourceBundle resGUI = GUIResources.getBundle();
	
	private static final String SEP = ";";
	/**
	 * Each saved config row is item name, attribute name and export flag joined by SEP and ended
	 * by the platform line separator, for example item "A", attribute "B", export true gives
	 * "A;B;true". parseConfigFile splits on the same SEP, so changing it changes both the written
	 * and the accepted format.
	 */
	private static final String LINE = "%s" + SEP + "%s" + SEP + "%s" + System.getProperty("line.separator");
	
	private static final Icon ICON = ResourceUtils.getIcon("panel.networkdataexport.icon");
	private static final String TITLE = resGUI.getString("NetworkDataExportUI.title");
	private static final String MESSAGE = resGUI.getString("NetworkDataExportUI.msg");
	private static final String MESSAGE_ADD = resGUI.getString("NetworkDataExportUI.msgadd");
	private static final String MESSAGE_LOAD_CONFIG = resGUI.getString("NetworkDataExportUI.msgLoadConfig");
	/**
	 * These two stay bundle keys rather than looked-up text, unlike the constants around them, and
	 * are passed as keys to EEDBOptionPane.showInfoDialog.
	 */
	private static final String MESSAGE_CONFIG_SAVED = "NetworkDataExportUI.msgConfigSaved";
	private static final String MESSAGE_CONFIG_SAVED_ERROR = "NetworkDataExportUI.msgConfigSavedError";
	private static final String MESSAGE_DEL = resGUI.getString("NetworkDataExportUI.msgdel");
	
	private HeaderPanel topPanel;
	private JScrollPane scrollPane;
	private JNewSortingTable attributeTable;
	private NetworkDataExportTableModel exportTableModel;
	private JPanel buttonsPane;
	private JButton buttonLoadItems;
	private JButton buttonAddItems;
	private JButton buttonRemoveItems;
	private JButton buttonSave;
	/**
	 * Null until setFactory is called; saveConfig, loadConfig and saveChanges dereference it.
	 */
	private Factory fct;
	private JButton buttonLoadConfig;
	private JButton buttonSaveConfig;
	
	public NetworkDataExportUI() {
		super();
		initialize();
	}

	/**
	 * Relies on initialize having already created the model through getAttributeTable; the same
	 * Factory is passed on to the table model.
	 */
	public void setFactory(Factory fct) {
		this.fct = fct;
		exportTableModel.setFactory(fct);
		
	}
	
	public Factory getFactory(){
		return fct;
	}
	
	/**
	 * Lazily creates the model; the table, the file actions and the progress tasks all reach it
	 * through this getter, so they share one instance.
	 */
	public NetworkDataExportTableModel getNetworkDataExportTableModel() {
		if (exportTableModel == null) {
			exportTableModel = new NetworkDataExportTableModel();
		}
		return exportTableModel;
	}
	
	/**
	 * One growing column; rows 1, 3 and 5 hold header, table and buttons, and row 3 is the only
	 * row that grows vertically. Rows 7 and 9 are declared but nothing is placed in them.
	 */
	private void initialize() {
		FormLayout formLayout = new FormLayout(new ColumnSpec[] {
		ColumnSpec.decode("default:grow(1.0)")},
		new RowSpec[] {
		FormFactory.DEFAULT_ROWSPEC,
		FormFactory.RELATED_GAP_ROWSPEC,
		RowSpec.decode("fill:default:grow(1.0)"),
		FormFactory.RELATED_GAP_ROWSPEC,
		FormFactory.DEFAULT_ROWSPEC,
		FormFactory.RELATED_GAP_ROWSPEC,
		RowSpec.decode("default"),
		FormFactory.RELATED_GAP_ROWSPEC,
		FormFactory.DEFAULT_ROWSPEC});
		setLayout(formLayout);
		setName("AnalysisNetworkDataExportPanel");
		// An empty CellConstraints places the header at column 1, row 1.
		add(getTopPanel(), new CellConstraints());
		add(getScrollPane(), new CellConstraints(1, 3));
		add(getButtonsPane(), new CellConstraints(1, 5));
	}
	
	private HeaderPanel getTopPanel() {
		if (topPanel == null) {
			topPanel = new HeaderPanel(
					TITLE,
					MESSAGE,
					ICON);
			topPanel.setName("topPanel");
		}
		return topPanel;
	}
	
	protected JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane();
			scrollPane.setName("scrollPane");
			scrollPane.setViewportView(getAttributeTable());
		}
		return scrollPane;
	}

	protected JNewSortingTable getAttributeTable() {
		if (attributeTable == null) {
			attributeTable = new JNewSortingTable();
			attributeTable.setName("attributeTable");
			attributeTable.setModel(getNetworkDataExportTableModel());
		}
		
		return attributeTable;
	}
	
	protected JPanel getButtonsPane() {
		if (buttonsPane == null) {
			buttonsPane = new JPanel();
			buttonsPane.setName("buttonsPane");
			buttonsPane.add(getButtonLoadItems());
			buttonsPane.add(getButtonAddItems());
			buttonsPane.add(getButtonRemoveItems());
			buttonsPane.add(getButtonSave());
			// The blank label only spaces the two config buttons apart from the data buttons in
			// the panel's default flow layout.
			buttonsPane.add(new JLabel("          "));
			buttonsPane.add(getButtonLoadConfig());
			buttonsPane.add(getButtonSaveConfig());
		}
		
		return buttonsPane;
	}

	protected JButton getButtonLoadConfig() {
        if (buttonLoadConfig == null) {
        	buttonLoadConfig = new JButton();
        	buttonLoadConfig.setName("buttonLoadConfig");
        	buttonLoadConfig.setText("Konfiguration laden");
        	buttonLoadConfig.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					loadConfig();
				}
			});
        }
        return buttonLoadConfig;
    }

	protected JButton getButtonSaveConfig() {
        if (buttonSaveConfig == null) {
        	buttonSaveConfig = new JButton();
        	buttonSaveConfig.setName("buttonSaveConfig");
        	buttonSaveConfig.setText("Konfiguration speichern");
        	buttonSaveConfig.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					saveConfig();
				}
			});
        }
        return buttonSaveConfig;
    }

	/**
	 * Asks for a target file, starting in the remembered review directory, and writes every model
	 * row as one LINE. A cancelled dialog returns before anything is written. The directory is
	 * stored back through EEDBProperties before writing, so it is remembered even if the write
	 * then fails. An IOException is printed and only switches the final message to the error key.
	 */
	protected void saveConfig() {
		final SecureFileChooser fileDialog = new SecureFileChooser();
		fileDialog.setName("fileDialog");
		fileDialog.setCurrentDirectory(new File(EEDBProperties.getDirectory(ExportRunResult.FILE_TYPE.Review,fct.getUser(),fct.getConfiguration())));

		fileDialog.setFileFilter(new CSVFilter());
		int result = fileDialog.showSaveDialog(MainController.getDefaultParentStaticFrame());
		if (result != SecureFileChooser.APPROVE_OPTION)
			return;

		File currentDirectory = fileDialog.getCurrentDirectory();

		EEDBProperties.setDirectory(ExportRunResult.FILE_TYPE.Review,currentDirectory.getPath(), fct.getConfiguration(), fct);

		// The chosen file goes through FileUtils.completeExtension with "csv" before it is opened.
		File file = FileUtils.completeExtension(fileDialog.getSelectedFile(), "csv");
		FileOutputStream stream = null;
		Writer out = null;
		boolean error = false;
		try {
			stream = new FileOutputStream(file);
			// Without a charset argument the writer uses the platform default encoding, as does
			// the FileReader in parseConfigFile.
			out = new OutputStreamWriter(stream);
			List<ReviewRequirementExportAttribute> rowObjects = getNetworkDataExportTableModel().getRowObjects();
			for (ReviewRequirementExportAttribute o : rowObjects) {
				// String.valueOf yields "true" or "false", which Boolean.valueOf in
				// parseConfigFile reads back.
				out.write(String.format(LINE, o.getReviewItemName(), o.getAttributeName(), String.valueOf(o.getExport())));
			}
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			error = true;
		} finally {
			// Runs whether or not writing failed, so the file handle is released before the
			// message dialog appears.
			FileUtils.closeSilent(stream, out);
		}
		
		EEDBOptionPane.showInfoDialog(error ? MESSAGE_CONFIG_SAVED_ERROR : MESSAGE_CONFIG_SAVED);
	}

	/**
	 * Opens a file from the remembered review directory and parses it inside a progress dialog;
	 * unlike saveConfig, it does not store the chosen directory back. Parsed rows reach the model
	 * even when the parser reports a problem, so a file with some bad lines still loads its good
	 * ones, and the returned key is then shown as an information message.
	 */
	protected void loadConfig() {
    	final SecureFileChooser lFileDialog = new SecureFileChooser();
    	lFileDialog.setFileFilter(new CSVFilter());
    	lFileDialog.setName("lFileDialog");
    	lFileDialog.setCurrentDirectory(new File(EEDBProperties.getDirectory(ExportRunResult.FILE_TYPE.Review,fct.getUser(),fct.getConfiguration())));
		int lResult = lFileDialog.showOpenDialog(MainController.getDefaultParentStaticFrame());
		if (lResult != SecureFileChooser.APPROVE_OPTION || lFileDialog.getSelectedFile() == null)
			return;

		NewProgressDialog pDialog = new NewProgressDialog(
				TITLE,
				MESSAGE_LOAD_CONFIG) {
			
			@Override
			protected List<LocalizedException> perform() throws Exception {
				List<ReviewRequirementExportAttribute> entries = new ArrayList<>();
				// entries is filled in place while the return value carries only the problem key,
				// or null when every line was valid.
				String error = parseConfigFile(lFileDialog.getSelectedFile(), entries);
				if (!entries.isEmpty()) {
					getNetworkDataExportTableModel().loadConfigurationReviewItemAttributes(entries);
				}
				
				if (error != null) {
					EEDBOptionPane.showMessageDialog(this, error, JOptionPane.INFORMATION_MESSAGE);
				}
				return null;
			}
		};
		pDialog.open();
		// Repaints the table so rows loaded into the model become visible.
		getAttributeTable().updateUI();
	}

	/**
	 * Reads the file line by line, adding one entry per valid line to the caller's list, and
	 * returns null or the bundle key of the last problem met. A line is valid only when splitting
	 * on SEP gives exactly three parts and the first two pass StringUtilities.notEmpty. Example:
	 * "Item;Attr;TRUE" gives export true, "Item;Attr;yes" gives export false because
	 * Boolean.valueOf accepts only "true" ignoring case, and "Item;Attr;" is rejected because
	 * split drops the trailing empty part.
	 */
	private static String parseConfigFile(File file, List<ReviewRequirementExportAttribute> entries)  throws Exception {
		BufferedReader br = null;
		FileReader fr = null;
		String info = null;
		try{
			fr = new FileReader(file);
			br = new BufferedReader(fr);

			String line = null;
			while ((line = br.readLine()) != null) {
				String[] values = line.split(SEP);
				if (values.length == 3 && StringUtilities.notEmpty(values[0]) && StringUtilities.notEmpty(values[1])) {
					ReviewRequirementExportAttribute newEntry = new ReviewRequirementExportAttribute();
					newEntry.setReviewItemName(values[0]);
					newEntry.setAttributeName(values[1]);
					newEntry.setExport(Boolean.valueOf(values[2]));
					entries.add(newEntry);
				} else {
					// Bad lines are skipped rather than ending the read, so later lines still
					// load; only the key is kept, not which line failed.
					info = "NetworkDataExportUI.importConfig.invalidEntriesFound";
				}
			}
		} catch (FileNotFoundException ex) {
			// A read failure keeps the entries gathered so far and replaces any earlier key.
			info = "NetworkDataExportUI.importConfig.invalidFile";
		} catch (IOException ex) {
			info = "NetworkDataExportUI.importConfig.invalidFile";
		} finally {
			FileUtils.closeSilent(br, fr);
		}
		
		return info; 
	}

	/**
	 * Reloads the model through setData and repaints, directly on the event thread without a
	 * progress dialog.
	 */
	protected JButton getButtonLoadItems() {
        if (buttonLoadItems == null) {
        	buttonLoadItems = new JButton();
        	buttonLoadItems.setName("buttonLoadItems");
        	buttonLoadItems.setText("Daten neu laden");
        	buttonLoadItems.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					getNetworkDataExportTableModel().setData();
					getAttributeTable().updateUI();
				}
			});
        }
        return buttonLoadItems;
    }
	
	protected JButton getButtonAddItems() {
        if (buttonAddItems == null) {
        	buttonAddItems = new JButton();
        	buttonAddItems.setName("buttonAddItems");
        	buttonAddItems.setText("Neue Einträge hinzufügen");
        	buttonAddItems.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					addNewItems();
				}
			});
        }
        return buttonAddItems;
    }
	
	protected JButton getButtonRemoveItems() {
        if (buttonRemoveItems == null) {
        	buttonRemoveItems = new JButton();
        	buttonRemoveItems.setName("buttonRemoveItems");
        	buttonRemoveItems.setText("Alte Einträge löschen");
        	buttonRemoveItems.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					removeOldItems();
				}
			});
        }
        return buttonRemoveItems;
    }
	
	private JButton getButtonSave() {
        if (buttonSave == null) {
        	buttonSave = new JButton();
            buttonSave.setName("buttonSave");
        	buttonSave.setText("Speichern");
        	buttonSave.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					saveChanges();
				}

			});
        }
        return buttonSave;
    }

	/**
	 * Commits pending changes through the Factory, so setFactory must have been called first.
	 */
	private void saveChanges() {
		getFactory().commitAndResume();
	}

	/**
	 * Searches for new attributes inside a progress dialog, passing the current Factory to the
	 * model again first so the search uses it.
	 */
	private void addNewItems() {
		
		// Prepare the progress dialog.
        NewProgressDialog pDialog = new NewProgressDialog(
        		TITLE, 
        		MESSAGE_ADD) {
            @Override
            protected List<LocalizedException> perform() throws Exception {
                getNetworkDataExportTableModel().setFactory(fct);
                getNetworkDataExportTableModel().findNewReviewItemAttributes();
                
                return null;
            }
        };
		
        pDialog.open();
	}

	/**
	 * A ReleaseException from the removal is collected into the list handed back to the progress
	 * dialog; any other exception leaves perform. The list is created fresh for each call.
	 */
	private void removeOldItems() {
		final List<LocalizedException> lExceptions = new ArrayList<LocalizedException>();
        
		NewProgressDialog dialog = new NewProgressDialog(
				TITLE, MESSAGE_DEL) {
            protected List<LocalizedException> perform() throws Exception {
                try {
                    getNetworkDataExportTableModel().setFactory(fct);
                    getNetworkDataExportTableModel().removeOldReviewItemAttributes();
                } catch (ReleaseException e) {
                    lExceptions.add(e);
                }
                return lExceptions;
            }
        };
        
        dialog.open();
	}

}
