/*
 * Collects the settings for exporting one gateway's matrix in a Swing dialog: the chosen ECU, the
 * target xlsx file, an optional VSDE file, format flags, which busses keep their mapping file, and
 * which processing and transformation modules are included. Picking a gateway through
 * GatewayListDialog calls setSelectedGateway, which refills the bus table model and both module
 * check lists, and then computeExportFile proposes a default file name. setExportedFile always
 * derives the VSDE path from the export path, so choosing the VSDE file has to come after choosing
 * the export file. Components are built lazily by their getters on first use. prepareData can
 * instead prefill everything from a saved ExportFilterGateway, and the public accessors give the
 * caller the choices after the dialog closes.
 */
package de.evrirel.eedb.network.ui.dialog.export;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.swing.panels.HeaderPanel;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.exchange.filter.AbstractExportFilter;
import de.evrirel.eedb.network.exchange.filter.ExportFilterGateway;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.tool.ExportFileHelper;
import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.EEDBProperties;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.common.CheckBoxJList;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.dialog.element.GatewayListDialog;
import de.evrirel.eedb.network.ui.filesystem.SecureFileChooser;
import de.evrirel.eedb.network.ui.filesystem.VSDEFilter;
import de.evrirel.eedb.network.ui.filesystem.XLSXFilter;
import de.evrirel.eedb.network.ui.general.renderer.ElementListCellRenderer;
import de.evrirel.eedb.network.ui.general.renderer.ElementTableCellRenderer;
import de.tellevo.util.FileUtils;
import de.tellevo.util.ObjectUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

/**
 * Dialog to export the matrix of a gateway.
 */
public class ExportGatewayDialog extends AbstractExportDialog
{
	/**
	 * Text of the gateway chooser button.
	 */
	private static final String					THREE_POINTS						= "...";

	/**
	 * Bundle for tab titles, tooltips and button labels, loaded once when the class is
	 * initialised.
	 */
	private static ResourceBundle						resGUI								= GUIResources.getBundle();

	/**
	 * Keys that ResourceUtils resolves when the header panel is built.
	 */
	private static final String						ICON								= "dialog.gatewayMatrixExport.icon";
	private static final String						DIALOG_TITLE						= "dialog.gatewayMatrixExport.title";
	private static final String						DESCRIPTION							= "dialog.gatewayMatrixExport.description";

	/**
	 * Resolved at class load; getBusTable shows it only while the pointer is over column 1.
	 */
	private static final String TOOLTIP = resGUI.getString("BusExportDialog.MappingFileToolTip");

	/**
	 * Makes the neu and alt radio buttons mutually exclusive.
	 */
	private final ButtonGroup						buttonGroup_1						= new ButtonGroup();

	private JRadioButton							altRadioButton;
	private JRadioButton							neuRadioButton;
	private JLabel									formatLabel;
	private JPanel									formatPanel;

	private JPanel									buttonPanel;
	private JPanel									contentPanel;

	private JTable									busTable;
	private JScrollPane									busScrollPane;
	private JButton									fileButton;
	private JTextField									fileTextField;
	private JLabel									fileLabel;

	private JButton									gatewayButton;
	private JTextField									gatewayTextField;
	private JLabel									gatewayLabel;
	private JPanel									panel;

	private HeaderPanel								headerPanel;


	/**
	 * Parent for the child windows this dialog opens: the gateway list, the file choosers and the
	 * overwrite confirmation.
	 */
	private Frame									frameOwner;
	/**
	 * Null until a gateway is chosen or prefilled; while null the file button is disabled and the
	 * bus table and module lists stay empty.
	 */
	private ECU										selectedGateway;
	private Factory									factory;
	/**
	 * Target xlsx file; setting it through setExportedFile also replaces vsdeExportFile.
	 */
	private File									exportedFile;
	/**
	 * Created on first use by getExportGatewayTableModel and holds the busses plus their
	 * mapping-file selections.
	 */
	private ExportGatewayTableModel						exportGatewayTableModel;
	/**
	 * Candidates offered by selectGateways.
	 */
	private List<ECU> allGateways;

	private JTabbedPane									filterPane;
	private JScrollPane									pModulesScrollPane;
	private JScrollPane									tModulesScrollPane;
	private CheckBoxJList									pModulesTable;
	private CheckBoxJList									tModulesTable;
	private JPanel										pModulesPanel;
	private JPanel										tModulesPanel;
	private JCheckBox									tiefCheckBox;
	private JTextField									vsdeFileTextField;
	private JCheckBox									vsdeFileLabel;
	private JButton									vsdeFileButton;
	/**
	 * Follows exportedFile with a vsde extension until the user picks a different VSDE file.
	 */
	private File									vsdeExportFile;
	private JCheckBox									tpRoutingsCheckBox;

	// -----------------------------------------------------------------------
	// Creation
	// -----------------------------------------------------------------------

	/**
	 * Creates a new instance for a given owner.
	 * 
	 * @param pOwner
	 *            owner
	 */
	public ExportGatewayDialog(Frame pOwner, Factory pFactory, List<ECU> pAllGateways)
	{
		// The factory is stored before computeExportFile runs, because later calls on this dialog
		// read the user and configuration from it.
		super(pOwner);
		setFrameOwner(pOwner);
		setFactory(pFactory);
		setAllGateways(pAllGateways);
		// No gateway is selected yet, so this clears the export file and disables the file button
		// until a gateway is chosen.
		computeExportFile();
	}

	/**
	 * Overrides the base dialog's build hook so the lazily built header is used.
	 */
	@Override
	protected JComponent buildHeader()
	{
		return getHeaderPanel();
	}

	@Override
	protected JComponent buildContent()
	{
		return getContentPanel();
	}

	@Override
	protected HeaderPanel getHeaderPanel()
	{
		// Built once; later calls return the same panel.
		if (headerPanel == null)
		{
			headerPanel = new HeaderPanel();
			headerPanel.setName("headerPanel");
			headerPanel.setTitle(ResourceUtils.getString(DIALOG_TITLE));
			headerPanel.setDescription(ResourceUtils.getString(DESCRIPTION));
			headerPanel.setIcon(ResourceUtils.getIcon(ICON));
		}

		return headerPanel;
	}

	/**
	 * Builds the main form: gateway, export file and VSDE rows each have a label, a growing field
	 * and a button. A format row and a tab pane with the filters follow.
	 */
	protected JPanel getPanel()
	{
		if (panel == null)
		{
			panel = new JPanel();
			panel.setName("panel");

			// The five columns are label, gap, growing field, gap and button. The rows alternate
			// content and gap, and the last row (9) grows to take the extra height.
			panel.setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("right:default"),
				FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("default:grow(1.0)"),
				FormFactory.LABEL_COMPONENT_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC, }, new RowSpec[] {
				FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
				RowSpec.decode("default:grow(1.0)"), }));
			// A CellConstraints with no arguments places the label in cell (1,1).
			panel.add(getGatewayLabel(), new CellConstraints());
			panel.add(getGatewayTextField(), new CellConstraints(3, 1));
			panel.add(getGatewayButton(), new CellConstraints(5, 1));
			panel.add(getFileLabel(), new CellConstraints(1, 3));
			panel.add(getFileTextField(), new CellConstraints(3, 3));
			panel.add(getFileButton(), new CellConstraints(5, 3));
			panel.add(getVSDEFileCheckBox(), new CellConstraints(1, 5));
			panel.add(getVSDEFileTextField(), new CellConstraints(3, 5));
			panel.add(getVSDEFileButton(), new CellConstraints(5, 5));
			panel.add(getFormatPanel(), new CellConstraints(3, 7, CellConstraints.LEFT, CellConstraints.DEFAULT));
			// Top-aligned because the format panel beside it has two rows.
			panel.add(getFormatLabel(), new CellConstraints(1, 7, CellConstraints.LEFT, CellConstraints.TOP));
			// The filter tabs span all five columns of row 9.
			panel.add(getFilterPane(), new CellConstraints(1, 9, 5, 1, CellConstraints.FILL,
				CellConstraints.DEFAULT));
			panel.setBorder(Borders.DIALOG_BORDER);
		}

		return panel;
	}

	protected JLabel getGatewayLabel()
	{
		if (gatewayLabel == null)
		{
			gatewayLabel = new JLabel();
			gatewayLabel.setFocusable(false);

			gatewayLabel.setText("Gateway");
		}

		return gatewayLabel;
	}

	protected JTextField getGatewayTextField()
	{
		if (gatewayTextField == null)
		{
			gatewayTextField = new JTextField();
			gatewayTextField.setName("gatewayTextField");
			// Read-only; its text changes only through setSelectedGateway.
			gatewayTextField.setFocusable(false);
			gatewayTextField.setEditable(false);
		}

		return gatewayTextField;
	}

	protected JButton getGatewayButton()
	{
		if (gatewayButton == null)
		{
			gatewayButton = new JButton();
			gatewayButton.setName("gatewayButton");
			gatewayButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent pEvent)
				{
					selectGateways();
				}
			});

			gatewayButton.setText(THREE_POINTS);
		}
		return gatewayButton;
	}

	/**
	 * After open returns, a cancelled dialog leaves everything unchanged. Otherwise the chosen
	 * object is cast to ECU, which refreshes busses and modules, and the export path is reset to
	 * the new gateway's default, so an earlier file choice is dropped.
	 */
	protected void selectGateways()
	{
		GatewayListDialog dialog = new GatewayListDialog(factory, getFrameOwner(), getAllGateways(), ECU.class, 0, getFactory().getUser(), false);
		dialog.setConfigMode(ConfigMode.CONTEXT);
		dialog.open();

		if (!dialog.hasBeenCanceled())
		{
			setSelectedGateway((ECU) dialog.getSelectedObject());
			// Must follow setSelectedGateway, because the default name is computed from
			// selectedGateway.
			computeExportFile();
		}
	}

	protected JLabel getFileLabel()
	{
		if (fileLabel == null)
		{
			fileLabel = new JLabel();
			fileLabel.setFocusable(false);
			fileLabel.setText("Datei");
		}
		return fileLabel;
	}

	protected JTextField getFileTextField()
	{
		if (fileTextField == null)
		{
			fileTextField = new JTextField();
			fileTextField.setName("fileTextField");
			// Read-only; the path changes only through the chooser or computeExportFile.
			fileTextField.setFocusable(false);
			fileTextField.setEditable(false);
		}

		return fileTextField;
	}

	protected JButton getFileButton()
	{
		if (fileButton == null)
		{
			fileButton = new JButton();
			fileButton.setName("fileButton");
			fileButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent pEvent)
				{
					selectFileForExport();
				}
			});

			fileButton.setText("...");
		}
		return fileButton;
	}

	/**
	 * Despite the field name vsdeFileLabel, this is the checkbox that activates the VSDE export.
	 * It starts unchecked and gray, and toggling it calls updateVSDEState.
	 */
	protected JCheckBox getVSDEFileCheckBox()
	{
		if (vsdeFileLabel == null)
		{
			vsdeFileLabel = new JCheckBox();
			vsdeFileLabel.setName("vsdeFileLabel");
			vsdeFileLabel.setFocusable(false);
			vsdeFileLabel.setForeground(Color.gray);
			vsdeFileLabel.setText("VSDE");
			vsdeFileLabel.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					updateVSDEState();
				}
			});
		}
		return vsdeFileLabel;
	}

	protected JTextField getVSDEFileTextField()
	{
		if (vsdeFileTextField == null)
		{
			vsdeFileTextField = new JTextField();
			vsdeFileTextField.setName("vsdeFileTextField");
			vsdeFileTextField.setFocusable(false);
			vsdeFileTextField.setEditable(false);
		}

		return vsdeFileTextField;
	}

	protected JButton getVSDEFileButton()
	{
		if (vsdeFileButton == null)
		{
			vsdeFileButton = new JButton();
			vsdeFileButton.setName("vsdeFileButton");
			// Stays disabled until the VSDE checkbox is ticked.
			vsdeFileButton.setEnabled(false);
			vsdeFileButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent pEvent)
				{
					selectVSDEFileForExport();
				}
			});

			vsdeFileButton.setText("...");
		}
		return vsdeFileButton;
	}

	/**
	 * With a gateway, asks ExportFileHelper for an xlsx file name inside the directory stored for
	 * gateway exports under the current user and configuration. Without a gateway, the file is set
	 * to null. In both cases the file button is then enabled only when a gateway is set.
	 */
	protected void computeExportFile()
	{
		if (selectedGateway == null)
		{
			setExportedFile(null);
		}
		else
		{
			setExportedFile(ExportFileHelper.computeGWFilename(
				getFactory(),
				new File(EEDBProperties.getDirectory(ExportRunResult.FILE_TYPE.GATEWAY,factory.getUser(),factory.getConfiguration())),
				selectedGateway,
				"xlsx"));
		}
		updateExportFileButton();
	}

	/**
	 * Opens a save chooser in the stored gateway-export directory, with the current export file
	 * preselected without its extension. On approval the directory is remembered, xlsx is appended
	 * through completeExtension, and an existing file needs confirmation before it replaces the
	 * current choice.
	 */
	protected void selectFileForExport()
	{
		SecureFileChooser fileDialog = new SecureFileChooser();
		fileDialog.setFileFilter(new XLSXFilter());
		fileDialog.setName("fileDialog");

		// prepare path and file
		fileDialog.setCurrentDirectory(new File(EEDBProperties.getDirectory(ExportRunResult.FILE_TYPE.GATEWAY,factory.getUser(),factory.getConfiguration())));
		fileDialog.setSelectedFile(FileUtils.removeExtension(getExportedFile()));

		int result = fileDialog.showSaveDialog(getFrameOwner());

		// Cancel or error leaves both file fields unchanged.
		if (result != JFileChooser.APPROVE_OPTION)
		{
			return;
		}

		// store directory from path
		File currentDirectory = fileDialog.getCurrentDirectory();
		// Stored right after approval, so the directory is remembered even if the overwrite is
		// declined below.
		EEDBProperties.setDirectory(ExportRunResult.FILE_TYPE.GATEWAY, currentDirectory.getPath(),factory.getConfiguration(),factory);

		File file = FileUtils.completeExtension(fileDialog.getSelectedFile(), "xlsx");

		if (file != null)
		{
			if (file.exists())
			{
				int confirmation = EEDBOptionPane.showConfirmReplaceFileDialog(getFrameOwner(), file.getName());

				// Any answer other than 0 keeps the previous file.
				if (confirmation != 0)
				{
					return;
				}
			}

			// Also resets the VSDE path to match the new export file.
			setExportedFile(file);
		}
	}


	/**
	 * Same flow as selectFileForExport, but it uses the VSDE directory key, filter and extension,
	 * and changes only the VSDE file, leaving the export file as it is.
	 */
	private void selectVSDEFileForExport()
	{
		SecureFileChooser fileDialog = new SecureFileChooser();
		fileDialog.setFileFilter(new VSDEFilter());

		// prepare path and file
		fileDialog.setCurrentDirectory(new File(EEDBProperties.getDirectory(ExportRunResult.FILE_TYPE.VSDE,factory.getUser(),factory.getConfiguration())));
		fileDialog.setSelectedFile(FileUtils.removeExtension(getVSDEExportedFile()));

		int result = fileDialog.showSaveDialog(getFrameOwner());

		if (result != JFileChooser.APPROVE_OPTION)
		{
			return;
		}

		// store directory from path
		File currentDirectory = fileDialog.getCurrentDirectory();
		// Remembered separately from the gateway-export directory.
		EEDBProperties.setDirectory(ExportRunResult.FILE_TYPE.VSDE, currentDirectory.getPath(),factory.getConfiguration(),factory);

		File file = FileUtils.completeExtension(fileDialog.getSelectedFile(),
			"vsde");

		if (file != null)
		{
			if (file.exists())
			{
				int confirmation = EEDBOptionPane.showConfirmReplaceFileDialog(getFrameOwner(), file.getName());

				if (confirmation != 0)
				{
					return;
				}
			}

			setVSDEFile(file);
		}
	}


	/**
	 * Keeps the checkbox colour and the chooser button in step with the tick: black and enabled
	 * when ticked, gray and disabled otherwise.
	 */
	private void updateVSDEState()
	{
		if (getVSDEFileCheckBox().isSelected())
		{
			getVSDEFileCheckBox().setForeground(Color.black);
			getVSDEFileButton().setEnabled(true);
		}
		else
		{
			getVSDEFileCheckBox().setForeground(Color.gray);
			getVSDEFileButton().setEnabled(false);
		}
	}

	/**
	 * Lays out the select-all and deselect-all buttons above the scrolling processing-module list.
	 * Both buttons share grid cell (0,0).
	 */
	private JPanel getPModulesPanel()
	{
		if (pModulesPanel == null)
		{
			pModulesPanel = new JPanel();
			pModulesPanel.setName("PModulesPanel");
			pModulesPanel.setLayout(new GridBagLayout());

			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(10, 10, 4, 4);
			JButton selectButton = new JButton(resGUI.getString("ExportGatewayDialog.Button.SelectAll"));
			selectButton.setName("selectButton");
			selectButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent pActionEvent)
				{
					getPModulesTable().setAllChecked(true);
				}
			});
			pModulesPanel.add(selectButton, c);

			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			c.anchor = GridBagConstraints.WEST;
			// The 105-pixel left inset is what places the deselect button beside the select button
			// in the shared cell, so its position depends on this inset and not on the other
			// button's width.
			c.insets = new Insets(10, 105, 4, 4);
			JButton deselectButton = new JButton(resGUI.getString("ExportGatewayDialog.Button.DeselectAll"));
			deselectButton.setName("deselectButton");
			deselectButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent pActionEvent)
				{
					getPModulesTable().setAllChecked(false);
				}
			});
			pModulesPanel.add(deselectButton, c);

			// Row 1 holds the list and takes all extra space in both directions.
			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 1;
			c.fill = GridBagConstraints.BOTH;
			c.weightx = 1.0;
			c.weighty = 1.0;
			c.insets = new Insets(4, 10, 10, 10);
			pModulesPanel.add(getPModulesScrollPane(), c);
		}

		return pModulesPanel;
	}

	/**
	 * Mirror of getPModulesPanel for the transformation-module list.
	 */
	private JPanel getTModulesPanel()
	{
		if (tModulesPanel == null)
		{
			tModulesPanel = new JPanel();
			tModulesPanel.setName("TModulesPanel");
			tModulesPanel.setLayout(new GridBagLayout());

			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(10, 10, 4, 4);
			JButton selectButton = new JButton(resGUI.getString("ExportGatewayDialog.Button.SelectAll"));
			selectButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent pActionEvent)
				{
					getTModulesTable().setAllChecked(true);
				}
			});
			tModulesPanel.add(selectButton, c);

			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(10, 105, 4, 4);
			JButton deselectButton = new JButton(resGUI.getString("ExportGatewayDialog.Button.DeselectAll"));
			deselectButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent pActionEvent)
				{
					getTModulesTable().setAllChecked(false);
				}
			});
			tModulesPanel.add(deselectButton, c);

			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 1;
			c.fill = GridBagConstraints.BOTH;
			c.weightx = 1.0;
			c.weighty = 1.0;
			c.insets = new Insets(4, 10, 10, 10);
			tModulesPanel.add(getTModulesScrollPane(), c);
		}

		return tModulesPanel;
	}

	protected JScrollPane getPModulesScrollPane()
	{
		if (pModulesScrollPane == null)
		{
			// Vertical scrollbar always shown, horizontal never.
			pModulesScrollPane = new JScrollPane(getPModulesTable(),
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			pModulesScrollPane.setName("pModulesScrollPane");
		}

		return pModulesScrollPane;
	}

	protected JScrollPane getTModulesScrollPane()
	{
		if (tModulesScrollPane == null)
		{
			tModulesScrollPane = new JScrollPane(getTModulesTable(),
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			tModulesScrollPane.setName("tModulesScrollPane");
		}

		return tModulesScrollPane;
	}

	protected JScrollPane getBusScrollPane()
	{
		if (busScrollPane == null)
		{
			busScrollPane = new JScrollPane();
			busScrollPane.setName("busScrollPane");
			busScrollPane.setViewportView(getBusTable());
		}
		return busScrollPane;
	}

	/**
	 * Abstract processing modules of the selected gateway under the current configuration. The
	 * HashSet drops duplicates, and the result is empty when no gateway is set.
	 */
	private Collection<Module> getPModules()
	{
		Set<Module> modules = new HashSet<>();
		if (selectedGateway != null)
		{
			modules.addAll(selectedGateway.getAbstractProcessingModules(getFactory().getConfiguration()));
		}
		return modules;
	}

	/**
	 * Collects the modules of those instances that are flagged for transformation-module export
	 * and whose module is a TransformationModule. A module used by several such instances appears
	 * once because of the HashSet.
	 */
	private Collection<Module> getTModules()
	{
		Set<Module> modules = new HashSet<>();
		if (selectedGateway != null)
		{
			for (ModuleInstance i : selectedGateway.getModuleInstances(getFactory().getConfiguration()))
			{
				if (i.isExportTModule(getFactory().getConfiguration()) && (i.getModule() instanceof TransformationModule))
				{
					modules.add(i.getModule());
				}
			}
		}

		return modules;
	}

	private CheckBoxJList getPModulesTable()
	{
		if (pModulesTable == null)
		{
			pModulesTable = new CheckBoxJList();
			pModulesTable.setName("pModulesTable");
			pModulesTable.setCellRenderer(new ElementListCellRenderer());
			pModulesTable.setDefaultChecked(true);
		}
		return pModulesTable;
	}

	private CheckBoxJList getTModulesTable()
	{
		if (tModulesTable == null)
		{
			tModulesTable = new CheckBoxJList();
			tModulesTable.setName("tModulesTable");
			tModulesTable.setCellRenderer(new ElementListCellRenderer());
			tModulesTable.setDefaultChecked(true);
		}
		return tModulesTable;
	}

	/**
	 * Table over the shared model, with the mapping-file tooltip, a fixed-width checkbox column
	 * and element rendering for the bus column.
	 */
	private JTable getBusTable()
	{
		if (busTable == null)
		{
			busTable = new JTable(getExportGatewayTableModel()) {
				@Override
				public String getToolTipText(MouseEvent e)
				{
					// columnAtPoint gives the view column; 1 matches the mapping-file column while
					// the columns keep model order.
					return (columnAtPoint(e.getPoint()) == 1) ? TOOLTIP : null;
				}
			};
			busTable.setName("busTable");
			TableColumnModel columnModel = busTable.getColumnModel();
			// Equal minimum and maximum fix the checkbox column at 25 pixels.
			columnModel.getColumn(ExportGatewayTableModel.COL_UNSELECT_MAPPING_FILE).setMaxWidth(25);
			columnModel.getColumn(ExportGatewayTableModel.COL_UNSELECT_MAPPING_FILE).setMinWidth(25);
			columnModel.getColumn(ExportGatewayTableModel.COL_BUS).setCellRenderer(new ElementTableCellRenderer());
		}

		return busTable;
	}

	/**
	 * Main form in the centre, OK/Cancel bar at the bottom.
	 */
	protected JPanel getContentPanel()
	{
		if (contentPanel == null)
		{
			contentPanel = new JPanel();
			contentPanel.setName("contentPanel");

			contentPanel.setLayout(new BorderLayout());
			contentPanel.add(getPanel());
			contentPanel.add(getButtonPanel(), BorderLayout.SOUTH);
		}
		return contentPanel;
	}

	protected JPanel getButtonPanel()
	{
		if (buttonPanel == null)
		{
			buttonPanel = buildButtonBarWithOKCancel();
			buttonPanel.setName("buttonPanel");
		}

		return buttonPanel;
	}
	/**
	 * Table model for the busses of the gateway and for the
	 * corresponding NameMapping file.
	 */
	public static class ExportGatewayTableModel extends AbstractTableModel
	{
		/** Model index of bus column. */
		public static final int							COL_BUS							= 0;

		/** Model index of Name mapping column. */
		public static final int							COL_MAPPING_FILE				= 1;
		/**
		 * Model index of the include checkbox column.
		 */
		public static final int							COL_UNSELECT_MAPPING_FILE		= 2;

		/**
		 * Declaring Boolean for column 2 makes JTable render and edit it as a checkbox.
		 */
		private static final Class<?>[]							COLUMN_CLASSES					=
																						{ Bus.class, String.class,
			Boolean.class										};

		private static ResourceBundle						resGUI							= GUIResources.getBundle();

		/**
		 * The checkbox column has an empty header.
		 */
		private static final String[]							COLUMN_NAMES					=
																						{
			resGUI.getString("ExportGatewayDialog.Table.ColumnHeader.Bus"),
			resGUI.getString("ExportGatewayDialog.Table.ColumnHeader.MappingFile"),
			""													};

		/**
		 * Order comes from the caller; setSelectedGateway builds it from a HashSet, so the order
		 * is not fixed between gateways.
		 */
		private List<Bus>		busses;

		/**
		 * Index-aligned with busses and recreated on every reset, so all entries start null, which
		 * means included.
		 */
		private Boolean[]									mappingSelections;
		private Factory fct;

		public ExportGatewayTableModel(Factory factory)
		{
			fct = factory;
		}

		@Override
		public int getColumnCount()
		{
			return COLUMN_CLASSES.length;
		}

		@Override
		public int getRowCount()
		{
			return (busses != null) ? busses.size() : 0;
		}

		@Override
		public Object getValueAt(int pRowIndex, int pColumnIndex)
		{
			switch (pColumnIndex)
			{
				case COL_BUS:
					return busses.get(pRowIndex);
				case COL_UNSELECT_MAPPING_FILE:
					// Null reads as true. After a reset with three busses all rows show checked,
					// and unchecking row 1 stores false at index 1 only.
					return (mappingSelections[pRowIndex] == null) ? true : mappingSelections[pRowIndex]; 
				case COL_MAPPING_FILE:
					// Read from the factory's configuration on every call, not cached.
					return busses.get(pRowIndex).getMappingFile(fct.getConfiguration());
			}

			return null;
		}

		@Override
		public Class<?> getColumnClass(int pColumnIndex)
		{
			return COLUMN_CLASSES[pColumnIndex];
		}

		@Override
		public boolean isCellEditable(int pRowIndex, int pColumnIndex)
		{
			// Only the include checkbox can be edited.
			return pColumnIndex == COL_UNSELECT_MAPPING_FILE;
		}

		@Override
		public void setValueAt(Object pValue, int pRowIndex, int pColumnIndex)
		{
			if (pColumnIndex == COL_UNSELECT_MAPPING_FILE)
			{
				mappingSelections[pRowIndex] = (Boolean) pValue;
			}

			// Fires for every column, even when nothing was stored.
			fireTableCellUpdated(pRowIndex, pColumnIndex);
		}

		@Override
		public String getColumnName(int pColumn)
		{
			return COLUMN_NAMES[pColumn];
		}

		/**
		 * Resets the busses.
		 * 
		 * @param pBusses
		 *            busses
		 */
		public void resetBusses(List<Bus> pBusses)
		{
			// Replaces the list and, for a non-null list, starts a fresh all-null selections array
			// of the same size. With null, the row count drops to zero and the previous array
			// stays as it was.
			this.busses = pBusses;

			if (pBusses != null)
			{
				mappingSelections = new Boolean[pBusses.size()];
			}

			fireTableDataChanged();
		}

		/**
		 * Returns the live array, so writes by callers change the table state directly and fire no
		 * model event.
		 */
		public Boolean[] getMappingSelections()
		{
			return mappingSelections;
		}

		public List<Bus> getBusses()
		{
			return busses;
		}
	}

	/**
	 * @return the selectedGateway
	 */
	public ECU getSelectedGateway()
	{
		return selectedGateway;
	}

	/**
	 * @param pSelectedGateway
	 *            the selectedGateway to set
	 */
	protected void setSelectedGateway(ECU pSelectedGateway)
	{
		// Shows the gateway name and rebuilds the bus rows, with fresh mapping selections, from
		// the gateway's busses under the current configuration. It then refills both module lists
		// sorted by Configuration.orderByClassAndName. The export file is not recomputed here;
		// callers do that.
		this.selectedGateway = pSelectedGateway;

		getGatewayTextField().setText((selectedGateway == null) ? null : selectedGateway.getName());

		Set<Bus> newBusses = new HashSet<Bus>();
		if (selectedGateway != null)
		{
			newBusses.addAll(selectedGateway.getBusses(getFactory().getConfiguration()));
		}
		// Copying the deduplicated set into a list gives the model an indexable row order.
		setBusses(new ArrayList<Bus>(newBusses));
		// Cleared first so the list shows only the new gateway's modules.
		getPModulesTable().clear();
		for (Object mod : Configuration.orderByClassAndName(getPModules()))
		{
			getPModulesTable().addElement(mod);
		}
		getTModulesTable().clear();
		for (Object mod : Configuration.orderByClassAndName(getTModules()))
		{
			getTModulesTable().addElement(mod);
		}
	}

	/**
	 * @return the busses
	 */
	public List<Bus> getBusses()
	{
		return getExportGatewayTableModel().getBusses();
	}

	/**
	 * Filters the table's busses to BusWithMessageTriggerings instances. It expects the busses to
	 * have been set, as setSelectedGateway does, since it iterates the list directly.
	 */
	public Set<Bus> getTriggeredBusses()
	{
		Set<Bus> retBusses = new HashSet<Bus>();
		for (Bus bus : getBusses())
		{
			if (bus instanceof BusWithMessageTriggerings)
			{
				retBusses.add(bus);
			}
		}
		return retBusses;
	}

	/**
	 * Processing-list entries come first, then transformation-list entries, each cast to Module.
	 */
	public List<Module> getSelectedModules()
	{
		List<Module> modules = new ArrayList<Module>();
		for (Object o : getPModulesTable().getSelectedElements())
		{
			modules.add((Module) o);
		}
		for (Object o : getTModulesTable().getSelectedElements())
		{
			modules.add((Module) o);
		}

		return modules;
	}

	/**
	 * Reports the tiefCheckBox state.
	 */
	public boolean useInnerConfigs()
	{
		return getTiefCheckBox().isSelected();
	}

	public boolean useTPRoutings()
	{
		return getTPRoutingsCheckBox().isSelected();
	}

	/**
	 * @param pBusses
	 *            the busses to set
	 */
	public void setBusses(List<Bus> pBusses)
	{
		// Replaces the rows and discards all earlier mapping selections.
		getExportGatewayTableModel().resetBusses(pBusses);
	}

	/**
	 * @return the factory
	 */
	public Factory getFactory()
	{
		return factory;
	}

	/**
	 * @param pFactory
	 *            the factory to set
	 */
	public void setFactory(Factory pFactory)
	{
		this.factory = pFactory;
	}

	/**
	 * @return the exportedFile
	 */
	public File getExportedFile()
	{
		return exportedFile;
	}

	public File getVSDEExportedFile()
	{
		return vsdeExportFile;
	}

	/**
	 * @param pExportedFile
	 *            the exportedFile to set
	 */
	public void setExportedFile(File pExportedFile)
	{
		// Also overwrites the VSDE path with one derived from this file, its extension removed and
		// vsde completed, so any separate VSDE choice is lost whenever the export file changes.
		this.exportedFile = pExportedFile;
		setVSDEFile(FileUtils.completeExtension(FileUtils.removeExtension(pExportedFile),
			"vsde"));
		// Null shows as an empty field.
		getFileTextField().setText((pExportedFile == null) ? "" : pExportedFile.getAbsolutePath());
	}


	/**
	 * Changes only the VSDE path and its field.
	 */
	public void setVSDEFile(File pExportedFile)
	{
		this.vsdeExportFile = pExportedFile;
		getVSDEFileTextField().setText(
			(vsdeExportFile == null) ? "" : vsdeExportFile.getAbsolutePath());
	}

	/**
	 * @return the exportGatewayTableModel
	 */
	public ExportGatewayTableModel getExportGatewayTableModel()
	{
		// The model keeps the factory passed here, so a later setFactory does not reach it.
		if (exportGatewayTableModel == null)
		{
			exportGatewayTableModel = new ExportGatewayTableModel(getFactory());
		}

		return exportGatewayTableModel;
	}

	/**
	 * Returns the mapping file selection for export.
	 * 
	 * @return the mappingFileSelections
	 */
	public Boolean[] getNameMappingSelections()
	{
		// Live array from the model, indexed like getBusses; a null entry means the mapping file
		// is included.
		return getExportGatewayTableModel().getMappingSelections();
	}

	/**
	 * @return the allGateways
	 */
	private List<ECU> getAllGateways()
	{
		return allGateways;
	}

	/**
	 * @param pAllGateways
	 *            the allGateways to set
	 */
	private void setAllGateways(List<ECU> pAllGateways)
	{
		this.allGateways = pAllGateways;
	}

	/**
	 * @return the frameOwner
	 */
	private Frame getFrameOwner()
	{
		return frameOwner;
	}

	/**
	 * @param pFrameOwner
	 *            the frameOwner to set
	 */
	private void setFrameOwner(Frame pFrameOwner)
	{
		this.frameOwner = pFrameOwner;
	}

	/**
	 * @return the filterPane
	 */
	private JTabbedPane getFilterPane()
	{
		// Three tabs in fixed order: index 0 is the bus mapping table, 1 the processing modules, 2
		// the transformation modules.
		if (filterPane == null)
		{
			filterPane = new JTabbedPane();
			filterPane.setName("GWExportFilterPane");
			filterPane.setTabPlacement(SwingConstants.TOP);
			filterPane.insertTab(
				resGUI.getString("ExportGatewayDialog.Table.ColumnHeader.Mapping"),
				ElementResources.getIcon(Bus.class), getBusScrollPane(),
				resGUI.getString("ExportGatewayDialog.Table.ColumnHeader.MappingTip"), 0);
			filterPane.insertTab(
				resGUI.getString("ExportGatewayDialog.Table.ColumnHeader.VModules"),
				ElementResources.getIcon(ProcessingModule.class), getPModulesPanel(),
				resGUI.getString("ExportGatewayDialog.Table.ColumnHeader.VModulesTip"), 1);
			filterPane.insertTab(
				resGUI.getString("ExportGatewayDialog.Table.ColumnHeader.TModules"),
				ElementResources.getIcon(TransformationModule.class), getTModulesPanel(),
				resGUI.getString("ExportGatewayDialog.Table.ColumnHeader.TModulesTip"), 2);

		}
		return filterPane;
	}

	public boolean isNewFormat()
	{
		// True only when the neu button is selected; the alt button is selected by default.
		return getNeuRadioButton().isSelected();
	}

	/**
	 * @return the formatPanel
	 */
	protected JPanel getFormatPanel()
	{
		if (formatPanel == null)
		{
			formatPanel = new JPanel();
			formatPanel.setName("formatPanel");
			formatPanel.setBorder(BorderFactory.createEmptyBorder());
			// Row 1 holds neu, alt and the tief checkbox; row 3 puts the TP routings checkbox
			// under neu.
			formatPanel.setLayout(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("left:default"),
				FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("left:default"),
				FormFactory.UNRELATED_GAP_COLSPEC, ColumnSpec.decode("left:default"), }, new RowSpec[] {
				FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC }));
			formatPanel.add(getNeuRadioButton(), new CellConstraints());
			formatPanel.add(getAltRadioButton(), new CellConstraints(3, 1));
			formatPanel.add(getTiefCheckBox(), new CellConstraints(5, 1));
			formatPanel.add(getTPRoutingsCheckBox(), new CellConstraints(1, 3));
		}
		return formatPanel;
	}

	/**
	 * @return the formatLabel
	 */
	protected JLabel getFormatLabel()
	{
		if (formatLabel == null)
		{
			formatLabel = new JLabel();
			formatLabel.setText("Format");
		}
		return formatLabel;
	}

	private JCheckBox getTiefCheckBox()
	{
		if (tiefCheckBox == null)
		{
			tiefCheckBox = new JCheckBox();
			tiefCheckBox.setName("tiefCheckBox");
			tiefCheckBox.setText(resGUI.getString("GWMatrixExport.InnerConfigs"));
		}
		return tiefCheckBox;
	}

	
	private JCheckBox getTPRoutingsCheckBox()
	{
		if (tpRoutingsCheckBox == null)
		{
			tpRoutingsCheckBox = new JCheckBox();
			tpRoutingsCheckBox.setName("tpRoutingsCheckBox");
			tpRoutingsCheckBox.setText(resGUI.getString("GWMatrixExport.tpRoutings"));
		}
		return tpRoutingsCheckBox;
	}

	/**
	 * @return the neuRadioButton
	 */
	protected JRadioButton getNeuRadioButton()
	{
		if (neuRadioButton == null)
		{
			neuRadioButton = new JRadioButton();
			neuRadioButton.setName("neuRadioButton");
			neuRadioButton.setText("PAG MLB");
			buttonGroup_1.add(neuRadioButton);
		}
		return neuRadioButton;
	}

	/**
	 * @return the altRadioButton
	 */
	protected JRadioButton getAltRadioButton()
	{
		if (altRadioButton == null)
		{
			altRadioButton = new JRadioButton();
			altRadioButton.setName("altRadioButton");
			altRadioButton.setText("Konzernstandard");
			buttonGroup_1.add(altRadioButton);
			// The default applies once this button is built, which getFormatPanel does.
			altRadioButton.setSelected(true);
		}
		return altRadioButton;
	}


	private void updateExportFileButton()
	{
		// The export file chooser is usable only once a gateway is set.
		getFileButton().setEnabled(selectedGateway != null);
	}

	public boolean isVSDEActivated()
	{
		return getVSDEFileCheckBox().isSelected();
	}

	/**
	 * Prefills the dialog from a saved gateway filter and returns false, changing nothing, for any
	 * other filter type. setSelectedGateway runs first because it rebuilds the busses, selections
	 * and module lists that the later steps adjust. The VSDE controls are hidden in this mode.
	 */
	@Override
	public boolean prepareData(Factory fct, AbstractExportFilter filter)
	{
		if (!(filter instanceof ExportFilterGateway))
		{
			return false;
		}
		ExportFilterGateway f = (ExportFilterGateway)filter;
		setSelectedGateway(f.ecu);
		// Replaces the default name with the filter's path; the VSDE path is derived from it too,
		// though its controls are hidden next.
		setExportedFile(new File(f.filePath));
		updateExportFileButton();
		getVSDEFileCheckBox().setVisible(false);
		getVSDEFileCheckBox().setVisible(false);
		getVSDEFileButton().setVisible(false);
		getVSDEFileTextField().setVisible(false);
		getNeuRadioButton().setSelected(f.newFormat);
		getTPRoutingsCheckBox().setSelected(f.tpRoutings);
		getTiefCheckBox().setSelected(f.innerConfig);
		// Everything is unchecked first, so only modules named in the filter end up checked.
		getPModulesTable().setAllChecked(false);
		getTModulesTable().setAllChecked(false);
		DefaultListModel<?> pModel = (DefaultListModel<?>)getPModulesTable().getModel();
		// Walks the list model by index so each match can be checked at the same position.
		for (int i=0; i<pModel.size();i++)
		{
			if (ObjectUtilities.containsObject(pModel.get(i) ,f.modules))
			{
				getPModulesTable().setChecked(i, true, false);
			}
		}
		DefaultListModel<?> tModel = (DefaultListModel<?>)getTModulesTable().getModel();
		for (int i=0; i<tModel.size();i++)
		{
			if (ObjectUtilities.containsObject(tModel.get(i) ,f.modules))
			{
				getTModulesTable().setChecked(i, true, false);
			}
		}

		// A bus that has mapping-file properties but no entry in the filter's bus mappings was
		// excluded from the export, so its selection is set to false. Busses without properties,
		// or with a mapping entry, keep null and read as included. For example, with busses [A,B]
		// where only A has properties and no mapping, index 0 becomes false and B stays checked.
		for (Bus bus : getBusses())
		{
			if (f.getBusMappings().get(bus) == null && bus.getMappingFileProperties(fct.getConfiguration()) != null)
			{ // export deselected
				int index = getBusses().indexOf(bus);
				// Guards the write so the index stays inside the selections array.
				if( getExportGatewayTableModel().getMappingSelections().length > index)
				{
					getExportGatewayTableModel().getMappingSelections()[index] = false; // "X" removed from Export
				}
			}
		}

		// Signals that the filter was applied to the dialog.
		return true;
	}
}
