/*
 * Swing dialog for exporting one bus, or one FlexRay cluster when opened for FlexRayChannel, as
 * K-Matrix variants, DBC, LDF and VSDE files, each named from a single base file. Choosing a bus
 * or cluster through selectBusOrCluster stores it, fills the mapping-file field and the default
 * base file, and fills two check trees: ECUs with their F-blocks and ECUs with their T-modules.
 * Each export is an ExportData entry in exportData, reached by ExportType ordinal, and
 * getExportFile, getSelectedExports and getExportOption turn those entries into files and Excel
 * options. doAccept runs the bus, export, file and cover-sheet checks in that order. prepareData
 * instead fills the dialog from an existing bus export filter and locks the export choices.
 */
package de.evrirel.eedb.network.ui.dialog.export.bus;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.layout.Resizer;
import com.jgoodies.swing.panels.HeaderPanel;
import com.jgoodies.uif_lite.application.ResourceUtils;
import com.swtdesigner.SwingResourceManager;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.IVisibilityFlag;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.exchange.CoverMapping;
import de.evrirel.eedb.network.exchange.ExportType;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelExportOptions;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelExportOptions.ExcelType;
import de.evrirel.eedb.network.exchange.filter.AbstractBusExportFilter;
import de.evrirel.eedb.network.exchange.filter.AbstractExportFilter;
import de.evrirel.eedb.network.exchange.filter.ExportFilterKMatrix;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.tool.ExportFileHelper;
import de.evrirel.eedb.network.ui.EEDBProperties;
import de.evrirel.eedb.network.ui.ElementDetailsUI;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.dialog.export.AbstractExportDialog;
import de.evrirel.eedb.network.ui.filesystem.DBDMappingFilter;
import de.evrirel.eedb.network.ui.filesystem.IgnoreExtensionFileFilter;
import de.evrirel.eedb.network.ui.filesystem.SecureFileChooser;
import de.evrirel.eedb.network.ui.tree.CheckedElementTreeCellEditor;
import de.evrirel.eedb.network.ui.tree.CheckedElementTreeCellRenderer;
import de.evrirel.eedb.network.ui.tree.ElementDeletedException;
import de.evrirel.eedb.network.ui.tree.ElementTreeModel2;
import de.evrirel.eedb.network.ui.tree.ElementTreeNode;
import de.evrirel.eedb.network.ui.tree.decorator.global.ECUDecorator;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.inheritable.InheritedValue;
import de.tellevo.inheritable.MappingFileObject;
import de.tellevo.util.FileUtils;
import de.tellevo.util.LOG;
import de.tellevo.util.StringUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Diese Klasse stellt den Dialog für den Export der K-Matrix und DBC-Datei dar.
 */
public class BusExportDialog extends AbstractExportDialog {

	/**
	 * Resource bundle that supplies nearly every label, tooltip and button text used below.
	 */
	private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");

	/**
	 * Text shown on each of the three browse buttons (bus, export file, cover file).
	 */
	private static final String THREE_POINTS = "...";

	/**
	 * Icons are loaded once per class from the classpath and shared by all dialog instances.
	 */
	private static final Icon XLS_ICON = SwingResourceManager.getIcon(
			BusExportDialog.class, "/Icons/Excel16.gif");
	private static final Icon DBC_ICON = SwingResourceManager.getIcon(
			BusExportDialog.class, "/Icons/can16.gif");
	private static final Icon LIN_ICON = SwingResourceManager.getIcon(
			BusExportDialog.class, "/Icons/Lin16.gif");
	private static final Icon XML_ICON = SwingResourceManager.getIcon(
			BusExportDialog.class, "/Icons/xml16.gif");
	private static final Icon ADD_COLUMNS_ICON = SwingResourceManager.getIcon(
			BusExportDialog.class, "/Icons/arrowTop.png");

	private JLabel busLabel;
	private JTextField busTextField;
	private JButton busButton;
	private JLabel exportFileLabel;
	private JTextField exportFileTextField;
	private JButton exportFileButton;
	private JLabel mappingFileLabel;
	private JTextField mappingFileTextField;
	private JLabel coverFileLabel;
	private JTextField coverFileTextField;
	private JButton coverFileButton;

	private JPanel contentPanel;
	private JPanel buttonPanel;
	private JComponent separator;
	private JPanel panel;
	private HeaderPanel headerPanel;

	private JTabbedPane tabbedPane;

	/**
	 * Bus class the dialog was opened for; FlexRayChannel switches to cluster mode, EthernetBus
	 * turns off several sheet options, and LINBus shows the renaming row.
	 */
	private final Class<? extends Bus> clazz;
	/**
	 * Not final because prepareData replaces it with the filter's factory before selecting
	 * anything.
	 */
	private Factory factory;
	/**
	 * Set by selectBusOrCluster outside cluster mode; in cluster mode cluster is set instead.
	 */
	private Bus bus;
	/**
	 * Base file from which every ExportData entry derives its own output file; null until a bus or
	 * cluster is chosen or the user picks a file.
	 */
	private File exportFileBase;
	/**
	 * Cover sheet file checked by checkCoverFile; set to null when the VAG checkbox is cleared.
	 */
	private File coverFile;

	/**
	 * One entry per ExportType, in ExportType ordinal order, because the constructor enables
	 * entries by indexing this array with ordinal().
	 */
	private final ExportData[] exportData;

	private JPanel panelLDF;
	private JLabel labelLDF;
	private JCheckBox checkBoxLDF;
	private JTextField textFieldLDF;

	private JPanel panelDBC;
	private JLabel labelDBC;
	private JCheckBox checkBoxDBC;
	private JTextField textFieldDBC;

	private JPanel panelVSDE;
	private JLabel labelVSDE;
	private JCheckBox checkBoxVSDE;
	private JTextField textFieldVSDE;

	/**
	 * The two module panels toggle the F-block and T-module trees through their export checkboxes;
	 * the two plain panels do not.
	 */
	private BusExportKMatrixPanel panelKMatrix;
	private BusExportKMatrixPanel panelKMatrixTief;
	private BusExportKMatrixPanel panelKMatrixModule;
	private BusExportKMatrixPanel panelKMatrixTiefModule;

	private JTextField textFieldKMatrixModule;
	private JTextField textFieldKMatrixTiefModule;

	private JCheckBox checkBoxVAG;
	private JCheckBox checkBoxHistory;
	private JCheckBox checkBoxContent;
	private JCheckBox checkBoxContentEID;
	private JCheckBox checkBoxMappingFile;
	private JTextField textFieldKMatrix;
	private JTextField textFieldKMatrixTief;

	/**
	 * Cluster chosen in cluster mode; findModuleInstance and getBusOrCluster prefer it over bus
	 * when it is set.
	 */
	private FlexRayCluster cluster;

	private JLabel renamingLabel;
	private JCheckBox renamingLdfCheckBox;
	private JLabel renamingLdfLabel;
	private JCheckBox renamingKMatrixCheckBox;
	private JLabel renamingKMatrixLabel;
	private JPanel renamingPanel;
	private JPanel exportPanel;
	private ECUFBlockTree fBlockTree;
	private JScrollPane fBlockScrollPane;
	private JPanel fBlocksPanel;
	private JPanel tabbedPanel;
	private JLabel fBlockInfoLabel;
	private JButton selectButton;
	private JButton deselectButton;
	private JCheckBox checkBoxInternalSignals;
	private ECUFBlockTree tModulesTree;
	private JScrollPane tModulesScrollPane;
	private JPanel tModulesPanel;
	private JLabel tModulesInfoLabel;
	private JButton tModulesSelectButton;
	private JButton tModulesDeselectButton;
	private JPanel additionalColumnPanel;

	/**
	 * Tree node that shows ECUs and, below each ECU, either its F-blocks (ProcessingModule) or its
	 * T-modules (TransformationModule), depending on isFBlock.
	 */
	private class ECUFBlockTreeNode extends ElementTreeNode {

		/**
		 * True for nodes of the F-block tree and false for the T-module tree; createNode passes it
		 * on so every node in one tree shares the same value.
		 */
		private boolean isFBlock;

		/**
		 * 
		 * c'tor of ECUFBlockTreeNode
		 * 
		 * @param factory
		 * @param partialObject
		 * @param direction
		 * @param isFBlock
		 */
		public ECUFBlockTreeNode(Factory factory, Object partialObject,
				ElementDetailsUI.TreeDirection direction, boolean isFBlock) {
			super(factory, partialObject, direction);
			this.isFBlock = isFBlock;

			// Children are built at once; if the element was deleted the exception is swallowed
			// and the node keeps whatever children it had.
			try {
				recreateChildren(false);
			} catch (ElementDeletedException e) {
				// ignored
			}
		}

		@Override
		protected Collection<?> filterChildren(Collection<?> col) {
			// ECUs always pass; a ProcessingModule passes only in the F-block tree and only if
			// isValidFBlock accepts it for this node's ECU, a TransformationModule only in the
			// T-module tree via isValidTModule; any other child is dropped. The cast to ECU
			// requires module children to appear only under ECU nodes.
			List<Object> filteredCol = new ArrayList<Object>();

			for (Object o : col) {
				if (o instanceof ECU) {
					filteredCol.add(o);
				} else if (o instanceof ProcessingModule && isFBlock) {
					if (isValidFBlock((ECU) getPartialObject(),
							(ProcessingModule) o)) {
						filteredCol.add(o);
					}
				} else if (o instanceof TransformationModule && !isFBlock) {
					if (isValidTModule((ECU) getPartialObject(),
							(TransformationModule) o)) {
						filteredCol.add(o);
					}
				}
			}

			return filteredCol;
		}

		@Override
		protected ElementTreeNode createNode(Object obj) {
			// Child nodes use the dialog's current factory and keep this node's direction and tree
			// kind.
			return new ECUFBlockTreeNode(BusExportDialog.this.getFactory(), obj,
					getTreeDirection(), isFBlock);
		}

		/**
		 * Nodes rendered with the ECU decorator count as containers; checkStateChanged in both
		 * tree models cascades a check change only from such nodes.
		 */
		public boolean isContainer() {
			return getDecorator() instanceof ECUDecorator;
		}
	}

	/**
	 * Erzeugt den Dialog mit angegebenem Parent.
	 * 
	 * @param pOwner
	 */
	public BusExportDialog(Frame pOwner, Factory fact, Class<? extends Bus> cl,
			ExportType... exps) {
		super(pOwner);

		this.factory = fact;
		this.clazz = cl;

		// The seven entries are listed in ExportType ordinal order (K_MATRIX, K_MATRIX_MODULE,
		// K_MATRIX_TIEF, K_MATRIX_TIEF_MODULE, DBC, LDF, VSDE); the K-Matrix entries take their
		// checkbox from the panel, the others get an explicit checkbox.
		this.exportData = new ExportData[] {
				new ExportData(ExportType.K_MATRIX, getPanelKMatrix(),
						getTextFieldKMatrix()),
				new ExportData(ExportType.K_MATRIX_MODULE,
						getPanelKMatrixModule(), getTextFieldKMatrixModule()),
				new ExportData(ExportType.K_MATRIX_TIEF, getPanelKMatrixTief(),
						getTextFieldKMatrixTief()),
				new ExportData(ExportType.K_MATRIX_TIEF_MODULE,
						getPanelKMatrixTiefModule(),
						getTextFieldKMatrixTiefModule()),
				new ExportData(ExportType.DBC, getPanelDBC(), getCheckBoxDBC(),
						null, getTextFieldDBC()),
				new ExportData(ExportType.LDF, getPanelLDF(), getCheckBoxLDF(),
						null, getTextFieldLDF()),
				new ExportData(ExportType.VSDE, getPanelVSDE(),
						getCheckBoxVSDE(), null, getTextFieldVSDE()), };
		// Only the export types passed in become enabled; for example, passing K_MATRIX and DBC
		// enables entries 0 and 4, and the rest stay disabled.
		for (ExportType e : exps) {
			exportData[e.ordinal()].setEnabled(true);
		}

		setName("BusExportDialog");

		// The bus label is renamed for cluster and Ethernet mode; other bus classes keep the
		// resource text.
		if (clazz == FlexRayChannel.class) {
			getBusLabel().setText("Cluster");
		} else if (clazz == EthernetBus.class) {
			getBusLabel().setText("VLAN");
		}
		// The LDF/K-Matrix renaming row is shown only for LIN buses.
		getRenamingLabel().setVisible(clazz == LINBus.class);
		getRenamingPanel().setVisible(clazz == LINBus.class);
		// The cover file button follows the VAG checkbox, which starts checked.
		getCoverFileButton().setEnabled(getCheckBoxVAG().isSelected());
	}

	/**
	 * Get the value of factory.
	 * 
	 * @return value of factory.
	 */
	public Factory getFactory() {
		return factory;
	}

	/**
	 * getter for parent ui object.
	 */
	@Override
	public Frame getParent() {
		return (Frame) super.getParent();
	}

	public Element getBusOrCluster() {
		// Bus wins when both are set; returns null if neither has been chosen.
		return bus != null ? (Element) bus : (Element) cluster;
	}

	/**
	 * Get the value of bus.
	 * 
	 * @return value of bus.
	 */
	public Bus getBus() {
		return bus;
	}

	/**
	 * Get the value of cluster.
	 * 
	 * @return value of cluster.
	 */
	public FlexRayCluster getCluster() {
		return cluster;
	}

	/**
	 * Get the value of filename.
	 * 
	 * @return value of filename.
	 */
	public File getExportFileBase() {
		return exportFileBase;
	}

	/**
	 * Set the value of filename.
	 * 
	 * @param pExportFileBase
	 *            new value of filename.
	 */
	public void setExportFileBase(File pExportFileBase) {
		exportFileBase = pExportFileBase;
		// The main field shows the full path, while each enabled entry's field shows only the name
		// of the file that entry derives from the base; disabled entries keep their old text.
		exportFileTextField
				.setText(exportFileBase != null ? exportFileBase.toString()
						: null);
		for (ExportData ex : exportData) {
			if (ex.isEnabled()) {
				File filename = ex.getFilename(pExportFileBase);
				ex.getTextField().setText(
						filename != null ? filename.getName() : null);
			}
		}
	}

	/**
	 * Get the mapping file content from the network property. Return null if
	 * the checkbox CheckBoxMappingFile is not marked.
	 * 
	 */
	public Properties getMappingFileContent() {
		// Returns null when the mapping checkbox is off or nothing is selected; otherwise the bus
		// or cluster supplies the properties for the current configuration.
		if (!getCheckBoxMappingFile().isSelected()) {
			return null; // dont create mapping file
		}
		if (bus != null) {
			return bus.getMappingFileProperties(UIController
					.getConfiguration());
		} else if (cluster != null) {
			return cluster.getMappingFileProperties(UIController
					.getConfiguration());
		}
		return null;
	}

	/**
	 * Get the value of coverFile.
	 * 
	 * @return value of coverFile.
	 */
	public File getCoverFile() {
		return coverFile;
	}

	/**
	 * Sets the mapping file text field from the selected bus or from a channel
	 * of the selected cluster.
	 * 
	 */
	public void setMappingFile() {
		// Without a bus, the cluster's channel A is used, then channel B, so this must run only
		// after a bus or cluster has been chosen.
		Bus temp = getBus();
		if (temp == null) {
			temp = getCluster().getFlexRayChannelA();
			if (temp == null) {
				temp = getCluster().getFlexRayChannelB();
			}
		}
		if (temp != null) {
			// The mapping-file reference is read from the factory-registered copy of the bus in
			// the registered configuration; a missing value shows a fixed German message instead
			// of a file name.
			InheritedValue<MappingFileObject> mappingFileValue = Bus.MAPPING_FILE_REF
					.get(factory.registerObject(temp),
							UIController.getConfigurationRegistered());
			mappingFileTextField
					.setText(mappingFileValue.getValue() != null ? mappingFileValue
							.getValue().getFileName()
							: "Keine Mapping-Datei zugeordnet");
		} else {
			mappingFileTextField.setText("Keine Mapping-Datei zugeordnet");
		}
	}

	/**
	 * Set the value of coverFile.
	 * 
	 * @param pCoverFile
	 *            new value of coverFile.
	 */
	public void setCoverFile(File pCoverFile) {
		// Stores the file and shows its full path, or clears the field for null.
		this.coverFile = pCoverFile;
		this.coverFileTextField
				.setText(coverFile != null ? coverFile.toString() : null);
	}

	public File getExportFile(ExportData exp, boolean isRenaming,
			String busMaster) {
		// Returns null unless the entry is selected and enabled and a base file exists.
		if (exp.isSelected() && exp.isEnabled() && exportFileBase != null) {

			// An empty bus master string means no bus master name goes into the file name.
			boolean useBusMaster = !StringUtilities.isEmpty(busMaster);
			// Four naming cases: renaming with a master uses the K-Matrix suffix plus master name,
			// renaming alone the K-Matrix suffix, a master alone the LIN master name, and neither
			// the plain base; in each case the entry then derives its own file from that base.
			if (isRenaming) {
				if (useBusMaster) {
					return exp
							.getFilename(ExportFileHelper
									.computeKMatrixSuffixBusMasterFilename(
											exportFileBase, busMaster));
				} else {
					return exp.getFilename(ExportFileHelper
							.computeKMatrixSuffixFilename(exportFileBase));
				}
			} else {
				if (useBusMaster) {
					return exp.getFilename(ExportFileHelper
							.computeLINBusMasterFilename(exportFileBase,
									busMaster));
				} else {
					return exp.getFilename(exportFileBase);
				}
			}
		} else {
			return null;
		}
	}

	public List<ExportData> getSelectedExports() {
		// Uses the same three conditions as getExportFile, so the list is empty while no base file
		// is set even if boxes are checked.
		List<ExportData> exports = new ArrayList<ExportData>();
		for (ExportData exp : exportData) {
			if (exp.isSelected() && exp.isEnabled() && exportFileBase != null) {
				exports.add(exp);
			}
		}
		return exports;
	}

	// ///////////////////////////////////////////////////////////////
	// UI creation
	// ///////////////////////////////////////////////////////////////

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected JComponent buildHeader() {
		return getHeaderPanel();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected JComponent buildContent() {
		return getContentPanel();
	}

	/**
	 * Gibt headerPanel zurück.
	 * 
	 * 
	 * @return headerPanel
	 */
	@Override
	protected HeaderPanel getHeaderPanel() {
		// Title, description and icon come from ResourceUtils keys and are built once on first
		// request.
		if (headerPanel == null) {
			headerPanel = new HeaderPanel(ResourceUtils
					.getString("dialog.busExport.title"), ResourceUtils
					.getString("dialog.busExport.description"), ResourceUtils
					.getIcon("dialog.busExport.icon"));
			headerPanel.setName("headerPanel");
		}
		return headerPanel;
	}

	/**
	 * Creates panel for entities to be exported
	 * 
	 * 
	 * @return panel
	 */
	protected JPanel getPanel() {
		if (panel == null) {
			panel = new JPanel();
			panel.setName("panel");
			panel.setBorder(Borders.DIALOG_BORDER);
			// Five columns (right-aligned label, gap, growing field, gap, centered button) and
			// rows 1 to 9 on odd indices for the five form rows, a 12dlu spacer at row 10 and a
			// growing row 11 for the tabs.
			panel.setLayout(new FormLayout(new ColumnSpec[] {
					ColumnSpec.decode("right:default"),
					FormFactory.RELATED_GAP_COLSPEC,
					ColumnSpec.decode("default:grow(1.0)"),
					FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
					ColumnSpec.decode("center:default"),
					}, new RowSpec[] {
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.RELATED_GAP_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.RELATED_GAP_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.RELATED_GAP_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC, RowSpec.decode("12dlu"),
					RowSpec.decode("default:grow(1.0)") }));
			// The no-argument constraints default to cell (1,1).
			panel.add(getBusLabel(), new CellConstraints());
			panel.add(getBusTextField(), new CellConstraints(3, 1));
			panel.add(getBusButton(), new CellConstraints(5, 1));
			panel.add(getMappingFileLabel(), new CellConstraints(1, 3));
			panel.add(getMappingFileTextField(), new CellConstraints(3, 3));
			panel.add(getCheckBoxMappingFile(), new CellConstraints(5, 3));
			panel.add(getRenamingLabel(), new CellConstraints(1, 5));
			panel.add(getRenamingPanel(), new CellConstraints(3, 5));
			panel.add(getCoverFileLabel(), new CellConstraints(1, 7));
			panel.add(getCoverFileTextField(), new CellConstraints(3, 7));
			panel.add(getCoverFileButton(), new CellConstraints(5, 7));
			panel.add(getExportFileLabel(), new CellConstraints(1, 9));
			panel.add(getExportFileTextField(), new CellConstraints(3, 9));
			panel.add(getExportFileButton(), new CellConstraints(5, 9));
			// The tabbed panel spans all five columns of the last, growing row.
			panel.add(getTabbedPanel(), new CellConstraints(1, 11, 5, 1));
		}
		return panel;
	}

	/**
	 * Export rows are built on the first call, which comes from getTabbedPane while getPanel is
	 * still building; panel is already assigned then, so the nested getPanel() call below returns
	 * it rather than recursing.
	 */
	protected JPanel getExportPanel() {
		if (exportPanel == null) {
			exportPanel = new JPanel();
			exportPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0,
					10));

			// Twenty-three rows, enough for the seven export rows, the two option rows with their
			// extra gap, and the additional-column note.
			exportPanel.setLayout(new FormLayout(new ColumnSpec[] {
					ColumnSpec.decode("right:default"),
					FormFactory.RELATED_GAP_COLSPEC,
					ColumnSpec.decode("default:grow(1.0)"),
					FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
					ColumnSpec.decode("center:default"),
					}, new RowSpec[] {
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.RELATED_GAP_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.RELATED_GAP_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.RELATED_GAP_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.RELATED_GAP_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.RELATED_GAP_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.RELATED_GAP_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.RELATED_GAP_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.RELATED_GAP_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.RELATED_GAP_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.RELATED_GAP_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC, }));
			// Cover sheet (VAG), history, content and content-EID options in one flow row; the
			// trailing spaces in each label act as separators.
			JPanel optionsPanel = new JPanel();
			optionsPanel.setName("optionsPanel");
			optionsPanel.setBorder(BorderFactory.createEmptyBorder(0, 18, 0, 0));
			optionsPanel.add(getCheckBoxVAG());
			optionsPanel.add(new JLabel(resGUI
					.getString("BusExportDialog.VAG")
					+ "   "));
			optionsPanel.add(getCheckBoxHistory());
			optionsPanel.add(new JLabel(resGUI
					.getString("BusExportDialog.History")
					+ "   "));
			optionsPanel.add(getCheckBoxContent());
			optionsPanel.add(new JLabel(resGUI
					.getString("BusExportDialog.Content")
					+ "   "));
			optionsPanel.add(getCheckBoxContentEID());
			optionsPanel.add(new JLabel(resGUI
					.getString("BusExportDialog.ContentEID")
					+ "   "));

			// Separate row holding only the internal-signals option.
			JPanel optionsPanel2 = new JPanel();
			optionsPanel2.setName("optionsPanel2");
			optionsPanel2
					.setBorder(BorderFactory.createEmptyBorder(0, 18, 0, 0));
			optionsPanel2.add(getCheckBoxInternalSignal());
			optionsPanel2
					.add(new JLabel("Interne Signale exportieren       "));

			// Rows are odd indices; starting at 1, the four K-Matrix rows take 1, 3, 5 and 7, the
			// option rows 9 and 11, then i jumps by 4 so DBC, LDF and VSDE land on 15, 17 and 19
			// and the note on 21.
			int i = 1;
			for (ExportData data : exportData) {
				// Every entry gets a row here whether or not it is enabled.
				if (getPanel().isVisible()) {
					exportPanel
							.add(data.getPanel(), new CellConstraints(1, i,
									CellConstraints.LEFT,
									CellConstraints.DEFAULT));
					exportPanel.add(data.getTextField(),
							new CellConstraints(3, i));
					i += 2;
					// Both option rows go directly after the last K-Matrix entry, so they sit
					// between the K-Matrix rows and the DBC/LDF/VSDE rows.
					if (data.getType() == ExportType.K_MATRIX_TIEF_MODULE) {
						exportPanel
								.add(optionsPanel2, new CellConstraints(1, i, 3,
										1, CellConstraints.LEFT,
										CellConstraints.DEFAULT));
						i += 2;
						exportPanel.add(optionsPanel, new CellConstraints(1, i,
								3, 1, CellConstraints.LEFT,
								CellConstraints.DEFAULT));
						i += 4;
					}
				}
			}
			// The note about additional module columns goes into the row after the last export;
			// prepareData may hide it.
			exportPanel.add(getAdditionalColumnPanel(), new CellConstraints(1,
					i, CellConstraints.LEFT, CellConstraints.DEFAULT));
			exportPanel.setName("exportPanel");
		}
		return exportPanel;
	}

	protected JPanel getAdditionalColumnPanel() {
		if (additionalColumnPanel == null) {
			additionalColumnPanel = new JPanel(new BorderLayout());
			additionalColumnPanel.setName("addPanel");
			additionalColumnPanel.add(new JLabel(ADD_COLUMNS_ICON),
					BorderLayout.WEST);
			additionalColumnPanel.add(
					new JLabel(resGUI
							.getString("BusExportDialog.KMatrixAdditionalColumns")),
					BorderLayout.CENTER);
		}
		return additionalColumnPanel;
	}

	/**
	 * Gibt contentPanel zurück.
	 * 
	 * 
	 * @return contentPanel
	 */
	protected JPanel getContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel();
			// The form goes in the center and the OK/Cancel bar at the bottom.
			contentPanel.setLayout(new BorderLayout());
			contentPanel.add(getPanel());
			contentPanel.add(getButtonPanel(), BorderLayout.SOUTH);
			contentPanel.setName("contentPanel");
		}
		return contentPanel;
	}

	/**
	 * Gibt buttonPanel zurück.
	 * 
	 * 
	 * @return buttonPanel
	 */
	protected JPanel getButtonPanel() {
		if (buttonPanel == null) {
			// The OK/Cancel bar comes from the superclass; OK ends up in doAccept.
			buttonPanel = buildButtonBarWithOKCancel();
			buttonPanel.setName("buttonPanel");
		}
		return buttonPanel;
	}

	/**
	 * Gibt busLabel zurück.
	 * 
	 * 
	 * @return busLabel
	 */
	protected JLabel getBusLabel() {
		if (busLabel == null) {
			busLabel = new JLabel();
			busLabel.setText(resGUI.getString("BusExportDialog.Bus"));
			busLabel.setName("busLabel");
		}
		return busLabel;
	}

	/**
	 * Gibt busTextField zurück.
	 * 
	 * 
	 * @return busTextField
	 */
	protected JTextField getBusTextField() {
		if (busTextField == null) {
			busTextField = new JTextField();
			busTextField.setEditable(false);
			busTextField.setName("busTextField");
		}
		return busTextField;
	}

	/**
	 * Gibt busButton zurück.
	 * 
	 * 
	 * @return busButton
	 */
	protected JButton getBusButton() {
		if (busButton == null) {
			busButton = new JButton();
			// Pressing the button opens the bus or cluster picker.
			busButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent pEvent) {
					selectBusOrClusterWithDialog();
				}
			});
			busButton.setText(THREE_POINTS);
			busButton.setName("busButton");
		}
		return busButton;
	}

	protected void updateLDFText() {
		// The label is reset to its base text first so the multi-master suffix is never appended
		// twice.
		getLabelLDF().setText(resGUI.getString("BusExportDialog.LDF"));
		// The suffix is added only when LDF is checked, a LIN bus is selected and it has more than
		// one active master; for example, three active masters append "   MultiMaster-LIN - Aktive
		// Master: 3".
		if (checkBoxLDF.isSelected() && bus instanceof LINBus) {
			if (((LINBus) bus).getActiveLinBusMasterEntries(
					getFactory().getConfiguration()).size() > 1) {
				String s = String
						.format(
								"   MultiMaster-LIN - Aktive Master: %d",
								((LINBus) bus)
										.getActiveLinBusMasterEntries(
												getFactory()
														.getConfiguration())
										.size());
				getLabelLDF().setText(getLabelLDF().getText() + s);
			}
		}
	}

	private boolean useCluster() {
		// Cluster mode is tied to the FlexRayChannel class; all other bus classes select a single
		// bus.
		return clazz == FlexRayChannel.class;
	}

	/**
	 * Opens a dialog for selecting a bus or cluster.
	 * 
	 */
	protected void selectBusOrClusterWithDialog() {
		// In cluster mode the picker lists FlexRayCluster objects, otherwise objects of the
		// dialog's bus class.
		ElementListDialog dialog = new ElementListDialog(getParent(),
				getFactory(), useCluster() ? FlexRayCluster.class : clazz,
				false);
		dialog.openWithForcedSelection();
		// A cancelled dialog or an empty selection leaves the current choice untouched.
		if (!dialog.hasBeenCanceled() && dialog.getSelectedObject() != null) {
			selectBusOrCluster((DBObject) dialog.getSelectedObject(), true);
		}
	}

	/**
	 * Sets the bus or cluster to be exported.
	 * 
	 * @param busOrCluster
	 *            The selected bus or cluster.
	 * @param invokeLater
	 * 
	 */
	protected void selectBusOrCluster(DBObject busOrCluster, boolean invokeLater) {
		// A null argument does nothing. The field is stored before the trees are filled, because
		// module validity is looked up through bus or cluster. With invokeLater true, tree filling
		// is deferred to a later event-dispatch turn.
		if (busOrCluster != null) {
			if (useCluster()) {
				this.cluster = (FlexRayCluster) busOrCluster;
				busTextField.setText(cluster.getName());
				initFBlockTree(cluster, invokeLater);
				initTModulesTree(cluster, invokeLater);
			} else {
				this.bus = (Bus) busOrCluster;
				busTextField.setText(bus.getName());
				initFBlockTree(bus, invokeLater);
				initTModulesTree(bus, invokeLater);
			}
			// Must follow the assignment above, since setMappingFile reads bus or cluster.
			setMappingFile();
			// The default base file is computed by ExportFileHelper inside the remembered Excel
			// export directory of this user and configuration, which also refreshes every entry's
			// file name.
			setExportFileBase(ExportFileHelper
					.computeFilename(
							getFactory(),
							new File(
									EEDBProperties.getDirectory(
											ExportRunResult.FILE_TYPE.EXCEL,
											getFactory().getUser(),
											getFactory().getConfiguration())),
							useCluster() ? cluster : bus, null));
			getExportFileButton().setEnabled(bus != null || cluster != null);
			// For LIN buses the renaming checkboxes are enabled and preset from the bus's own
			// renaming flags, and the LDF label is refreshed for the new bus's master count.
			if (bus != null && bus instanceof LINBus) {
				getRenamingKMatrixCheckBox().setEnabled(true);
				getRenamingKMatrixCheckBox().setSelected(
						((LINBus) getBus()).isAdditionalKMatrixActive());
				getRenamingLDFCheckBox().setEnabled(true);
				getRenamingLDFCheckBox().setSelected(
						((LINBus) getBus()).isAdditionalLDFActive());
				updateLDFText();
			}
		}
	}

	/**
	 * Gibt exportFileLabel zurück.
	 * 
	 * 
	 * @return exportFileLabel
	 */
	protected JLabel getExportFileLabel() {
		if (exportFileLabel == null) {
			exportFileLabel = new JLabel();
			exportFileLabel.setText(resGUI
					.getString("BusExportDialog.ExportFile"));
			exportFileLabel.setName("exportFileLabel");
		}
		return exportFileLabel;
	}

	/**
	 * Gibt exportFileTextField zurück.
	 * 
	 * 
	 * @return exportFileTextField
	 */
	protected JTextField getExportFileTextField() {
		if (exportFileTextField == null) {
			exportFileTextField = new JTextField();
			exportFileTextField.setEditable(false);
			exportFileTextField.setName("exportFileTextField");
		}
		return exportFileTextField;
	}

	/**
	 * Gibt exportFileButton zurück.
	 * 
	 * 
	 * @return exportFileButton
	 */
	protected JButton getExportFileButton() {
		if (exportFileButton == null) {
			exportFileButton = new JButton();
			exportFileButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent pEvent) {
					selectFileForExport();
				}
			});
			exportFileButton.setText(THREE_POINTS);
			exportFileButton.setName("exportFileButton");
			// Starts disabled until a bus exists; selectBusOrCluster enables it once a bus or
			// cluster is chosen.
			exportFileButton.setEnabled(bus != null);
		}
		return exportFileButton;
	}

	/**
	 * 
	 * Lets the user select the base file for the export.
	 * 
	 * 
	 */
	protected void selectFileForExport() {
		final SecureFileChooser fileDialog = new SecureFileChooser();
		fileDialog.setName("fileDialog");
		// An existing base file is preselected; otherwise the chooser opens in the remembered
		// Excel directory with a computed default name for the bus.
		if (getExportFileBase() != null) {
			fileDialog.setSelectedFile(getExportFileBase());
		} else {
			fileDialog.setCurrentDirectory(new File(EEDBProperties.getDirectory(
					ExportRunResult.FILE_TYPE.EXCEL, factory.getUser(),
					factory.getConfiguration())));
			fileDialog
					.setSelectedFile(ExportFileHelper.computeFilename(factory,
							new File(EEDBProperties.getDirectory(
									ExportRunResult.FILE_TYPE.EXCEL, factory
											.getUser(),
									factory.getConfiguration())), bus, null));
		}

		// The filter ignores extensions, since each export adds its own file name to the base.
		fileDialog.setFileFilter(new IgnoreExtensionFileFilter());

		final int result = fileDialog
				.showSaveDialog(MainController.getDefaultParentStaticFrame());

		// Cancelling keeps the old base file and directory setting.
		if (result != JFileChooser.APPROVE_OPTION) {
			return; // User cancelled the dialog box
		}

		File currentDirectory = fileDialog.getCurrentDirectory();
		// The chosen directory is remembered for later Excel exports before the base file is
		// replaced.
		EEDBProperties.setDirectory(ExportRunResult.FILE_TYPE.EXCEL,
				currentDirectory.getPath(), factory.getConfiguration(), factory);

		setExportFileBase(fileDialog.getSelectedFile());
	}

	/**
	 * Gibt mappingFileLabel zurück.
	 * 
	 * 
	 * @return mappingFileLabel
	 */
	protected JLabel getMappingFileLabel() {
		if (mappingFileLabel == null) {
			mappingFileLabel = new JLabel();
			mappingFileLabel.setText(resGUI
					.getString("BusExportDialog.MappingFile"));
			mappingFileLabel.setName("mappingFileLabel");
		}
		return mappingFileLabel;
	}

	/**
	 * Gibt mappingFileTextField zurück.
	 * 
	 * 
	 * @return mappingFileTextField
	 */
	protected JTextField getMappingFileTextField() {
		if (mappingFileTextField == null) {
			mappingFileTextField = new JTextField();
			mappingFileTextField.setEditable(false);
			mappingFileTextField.setName("mappingFileTextField");
			mappingFileTextField.setToolTipText(resGUI
					.getString("BusExportDialog.MappingFileToolTip"));
		}
		return mappingFileTextField;
	}

	/**
	 * Gibt coverFileLabel zurück.
	 * 
	 * 
	 * @return coverFileLabel
	 */
	protected JLabel getCoverFileLabel() {
		if (coverFileLabel == null) {
			coverFileLabel = new JLabel();
			coverFileLabel
					.setText(resGUI.getString("BusExportDialog.CoverFile"));
			coverFileLabel.setName("coverFileLabel");
		}
		return coverFileLabel;
	}

	/**
	 * Gibt coverFileTextField zurück.
	 * 
	 * 
	 * @return coverFileTextField
	 */
	protected JTextField getCoverFileTextField() {
		if (coverFileTextField == null) {
			coverFileTextField = new JTextField();
			coverFileTextField.setEditable(false);
			coverFileTextField.setName("coverFileTextField");
		}
		return coverFileTextField;
	}

	/**
	 * Gibt coverFileButton zurück.
	 * 
	 * 
	 * @return coverFileButton
	 */
	protected JButton getCoverFileButton() {
		if (coverFileButton == null) {
			coverFileButton = new JButton();
			coverFileButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent pEvent) {
					selectCoverFile();
				}
			});
			coverFileButton.setText(THREE_POINTS);
			coverFileButton.setName("coverFileButton");
		}
		return coverFileButton;
	}

	/**
	 * 
	 * Shows a FileDialog to select a coverfile.
	 * 
	 */
	protected void selectCoverFile() {
		final SecureFileChooser fileDialog = new SecureFileChooser();
		fileDialog.setName("fileDialog");
		// Only cover mapping files are offered, starting in the remembered cover sheet directory.
		fileDialog.setFileFilter(new DBDMappingFilter());
		fileDialog.setCurrentDirectory(new File(EEDBProperties.getDirectory(
				ExportRunResult.FILE_TYPE.MATRIX_COVER_SHEET, factory
						.getUser(), factory.getConfiguration())));
		// When a bus is chosen, its name is proposed as the file name.
		if (bus != null) {
			fileDialog.setSelectedFile(new File(fileDialog.getCurrentDirectory(),
					bus.getName()));
		}

		final int result = fileDialog
				.showOpenDialog(MainController.getDefaultParentStaticFrame());

		if (result != JFileChooser.APPROVE_OPTION) {
			return; // User cancelled the dialog box
		}

		File currentDirectory = fileDialog.getCurrentDirectory();
		// The directory is remembered for the next cover sheet selection.
		EEDBProperties.setDirectory(
				ExportRunResult.FILE_TYPE.MATRIX_COVER_SHEET, currentDirectory
						.getPath(), factory.getConfiguration(), factory);
		// The chosen name is passed through FileUtils.completeExtension with ".dbd" before it is
		// stored.
		File cover = FileUtils.completeExtension(fileDialog.getSelectedFile(),
				".dbd");

		setCoverFile(cover);

	}

	/**
	 * Check that kmatrix is exported only when cover sheet file is set
	 * 
	 */
	private boolean checkCoverFile() {
		// Runs only when a K-Matrix export is selected (which needs a base file) and the cover
		// sheet option is on; otherwise it passes at once.
		if (isKMatrixSelected() && checkBoxVAG.isSelected()) {
			if (getCoverFile() == null) {
				EEDBOptionPane.showMessageDialog(getParent(),"NO_COVER_FILE_SELECTED");
				return false;
			}
			if (!getCoverFile().exists()) {
				EEDBOptionPane.showMessageDialog(getParent(),"NONEXISTING_COVER_FILE");
				return false;
			}
			// The file is read as UTF-8 properties; read errors are only printed, so loading goes
			// on with whatever was read and the key check below then decides.
			Properties prop = new Properties();
			FileInputStream fis = null;
			InputStreamReader inStream = null;
			try {
				fis = new FileInputStream(getCoverFile());
				inStream = new InputStreamReader(fis, "UTF8");
				prop.load(inStream);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				FileUtils.closeSilent(inStream, fis);
			}
			// Each key in CoverMapping.ALL_KEYS must be present; the first missing key is logged
			// and stops the check.
			for (String string : CoverMapping.ALL_KEYS) {
				if (!prop.containsKey(string)) {
					LOG.logger().info(string + " is missing");
					EEDBOptionPane.showMessageDialog(getParent(),"INCOMPLETE_COVER_FILE");
					return false;
				}
			}
			// The "markenbild" entry must pass CoverMapping.checkImagePath and its upper-cased
			// text must contain PNG, JPG or JPEG; for example "logo.png" becomes "LOGO.PNG" and
			// passes the type test. This is a substring test, so the text may appear anywhere in
			// the name.
			String photoName = prop.getProperty("markenbild");
			if (!CoverMapping.checkImagePath(photoName)
					|| (!photoName.toUpperCase().contains("PNG")
							&& !photoName.toUpperCase().contains("JPG") && !photoName
							.toUpperCase().contains("JPEG"))) {
				EEDBOptionPane.showMessageDialog(getParent(),"INCOMPLETE_COVER_FILE");
				return false;
			}
		}
		return true;
	}

	/**
	 * Gibt separator zurück.
	 * 
	 * 
	 * @return separator
	 */
	protected JComponent getSeparator() {
		if (separator == null) {
			// Labelled separator created once; nothing in this class adds it to a panel.
			separator = DefaultComponentFactory.getInstance().createSeparator(
					"Exporte");
			separator.setName("separator");
		}
		return separator;
	}

	/**
	 * 
	 * Checks if the files given in the textfields can be written. Opens a
	 * warning dialog if not and returns false then.
	 * 
	 * 
	 * @return True if all files can be written, false if not.
	 */
	private boolean checkFiles() {
		// A missing base file fails first. Each selected entry (the enabled flag is not checked
		// here) then derives its file, and the first failure ends the check.
		if (exportFileBase == null) {
			EEDBOptionPane.showMessageDialog(getParent(),"NO_FILE_SELECTED");
			return false;
		}
		for (ExportData exp : exportData) {
			if (exp.isSelected()) {
				File file = exp.getFilename(exportFileBase);
				// Outside the MOST editor the replace prompt is skipped and only writability is
				// checked.
				if (!ApplicationContext.isMOSTEditor() || checkFileExists(file)) {
					if (checkFileIsWritable(file)) {
						continue;
					}
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks if the file already exists and shows dialog if necessary
	 * 
	 * @param file
	 *            The file to be checked
	 * @return true if the file does not exist or may be replaced
	 */
	private boolean checkFileExists(File file) {
		// Answer index 0 of the replace dialog counts as consent; a file that does not exist needs
		// no prompt.
		return !file.exists()
				|| EEDBOptionPane.showConfirmReplaceFileDialog(getParent(), file
						.getName()) == 0;
	}

	/**
	 * 
	 * Checks if the given file is writable. Opens a warning dialog if not and
	 * returns false then.
	 * 
	 * 
	 * @param expfile
	 *            The file to be checked
	 * @return True if the file is writable, false if not.
	 */
	private boolean checkFileIsWritable(File expfile) {
		// If the file exists, check if you can write to it.
		// If it not exists, check whether you can create it by
		// creating and deleting it:
		if (expfile.exists() && expfile.canWrite()) {
			// An existing file must be writable. A missing file is probed by creating and deleting
			// it; a probe that returns false or throws falls through to the error.
			return true;
		} else if (!expfile.exists()) {
			try {
				if (expfile.createNewFile()) {
					expfile.delete();
					return true;
				}
			} catch (IOException e) {
				// ignore exception here
			}
		}
		// The error shows the absolute path of the file that failed.
		EEDBOptionPane.showMessageDialog("FILE_IS_NOT_WRITABLE",
				new Object[] { expfile.getAbsolutePath() },
				JOptionPane.ERROR_MESSAGE);

		return false;
	}

	/**
	 * Checks whether a bus or cluster is selected for export and whether the
	 * bus has modules or the cluster has channels.
	 * 
	 * @return True if all is okay and false if not (an error message is shown
	 *         then).
	 */
	private boolean checkBusOrCluster() {
		// In cluster mode a cluster with at least one FlexRay channel is needed; otherwise a bus
		// with at least one module in the current configuration. The first matching message key is
		// shown.
		String errorMessage = null;
		if (useCluster()) {
			if (cluster == null) {
				errorMessage = "NO_CLUSTER_SELECTED";
			} else if (cluster.getFlexRayChannels().isEmpty()) {
				errorMessage = "NO_VALID_CLUSTER_SELECTED";
			}
		} else {
			if (bus == null) {
				errorMessage = "NO_BUS_SELECTED";
			} else if (bus.getModules(getFactory().getConfiguration()).isEmpty()) {
				errorMessage = "NO_PROCESSING_MODULES_FOR_BUS_EXPORT";
			}
		}

		if (errorMessage != null) {
			EEDBOptionPane.showMessageDialog(getParent(),errorMessage);
			return false;
		}

		return true;
	}

	/**
	 * Checks if at least one export is selected.
	 * 
	 * @return True if at least one export is selected, false if not (and show a
	 *         message dialog).
	 */
	private boolean checkExports() {
		// Unlike getSelectedExports, this ignores the base file, so a missing file is reported by
		// checkFiles instead.
		for (ExportData exp : exportData) {
			if (exp.isEnabled() && exp.isSelected()) {
				return true;
			}
		}
		EEDBOptionPane.showMessageDialog(getParent(),"NO_EXPORT_SELECTED");
		return false;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * Overwritten to decide whether to accept or not.
	 */
	@Override
	public void doAccept() {
		// The checks short-circuit in this order, so the user sees only the first failing message;
		// the cover sheet is read only after the files have been checked.
		if (checkBusOrCluster() && checkExports() && checkFiles()
				&& checkCoverFile()) {
			super.doAccept();
		}
	}

	/**
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected void resizeHook(JComponent component) {
		// Components are resized with the JGoodies default resizer.
		Resizer.DEFAULT.resize(component);
	}

	public Dimension getPreferredSize() {
		// Fixed preferred size of 800 by 630 pixels, whatever the content.
		return new Dimension(800, 630);
	}

	private JTextField getTextFieldKMatrix() {
		if (textFieldKMatrix == null) {
			textFieldKMatrix = createTextField("textFieldKMatrix", false);
		}
		return textFieldKMatrix;
	}

	private JTextField getTextFieldKMatrixModule() {
		if (textFieldKMatrixModule == null) {
			textFieldKMatrixModule = createTextField("textFieldKMatrixModule",
					false);
		}
		return textFieldKMatrixModule;
	}

	private JTextField getTextFieldKMatrixTief() {
		if (textFieldKMatrixTief == null) {
			textFieldKMatrixTief = createTextField("textFieldKMatrixTief", false);
		}
		return textFieldKMatrixTief;
	}

	/**
	 * Built inline, but ends up with the same name and read-only state as createTextField would
	 * give.
	 */
	private JTextField getTextFieldKMatrixTiefModule() {
		if (textFieldKMatrixTiefModule == null) {
			textFieldKMatrixTiefModule = new JTextField();
			textFieldKMatrixTiefModule.setName("textFieldKMatrixTiefModule");
			textFieldKMatrixTiefModule.setEditable(false);
		}
		return textFieldKMatrixTiefModule;
	}

	/**
	 * A disabled box is always unchecked, whatever selected says; for example ("x", true, false)
	 * yields an unchecked, disabled box.
	 */
	private JCheckBox createCheckBox(String name, boolean selected,
			boolean enabled) {
		JCheckBox box = new JCheckBox();
		box.setName(name);
		box.setSelected(selected);
		if (!enabled) {
			box.setSelected(false);
			box.setEnabled(enabled);
		}
		return box;
	}

	private JLabel createLabel(String name, String text, Icon icon) {
		JLabel label = new JLabel(text);
		label.setName(name);
		label.setIcon(icon);
		return label;
	}

	private JTextField createTextField(String name, boolean editable) {
		JTextField text = new JTextField();
		text.setName(name);
		text.setEditable(editable);
		return text;
	}

	private JCheckBox getCheckBoxDBC() {
		if (checkBoxDBC == null) {
			// DBC export starts checked.
			checkBoxDBC = createCheckBox("checkBoxDBC", true, true);
		}
		return checkBoxDBC;
	}

	private JLabel getLabelDBC() {
		if (labelDBC == null) {
			labelDBC = createLabel("labelDBC", resGUI
					.getString("BusExportDialog.DBC"), DBC_ICON);
		}
		return labelDBC;
	}

	private JTextField getTextFieldDBC() {
		if (textFieldDBC == null) {
			textFieldDBC = createTextField("textFieldDBC", false);
		}
		return textFieldDBC;
	}

	private JCheckBox getCheckBoxLDF() {
		if (checkBoxLDF == null) {
			checkBoxLDF = createCheckBox("checkBoxLDF", true, true);
			// Toggling LDF refreshes the multi-master note in the LDF label.
			checkBoxLDF.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateLDFText();
				}

			});
		}
		return checkBoxLDF;
	}

	private JLabel getLabelLDF() {
		if (labelLDF == null) {
			labelLDF = createLabel("labelLDF", resGUI
					.getString("BusExportDialog.LDF"), LIN_ICON);
		}
		return labelLDF;
	}

	private JTextField getTextFieldLDF() {
		if (textFieldLDF == null) {
			textFieldLDF = createTextField("textFieldLDF", false);
		}
		return textFieldLDF;
	}

	private JCheckBox getCheckBoxVSDE() {
		if (checkBoxVSDE == null) {
			// VSDE export starts unchecked.
			checkBoxVSDE = createCheckBox("checkBoxVSDE", false, true);
		}
		return checkBoxVSDE;
	}

	private JLabel getLabelVSDE() {
		if (labelVSDE == null) {
			labelVSDE = createLabel("labelVSDE", resGUI
					.getString("BusExportDialog.VSDE"), XML_ICON);
		}
		return labelVSDE;
	}

	private JTextField getTextFieldVSDE() {
		if (textFieldVSDE == null) {
			textFieldVSDE = createTextField("textFieldVSDE", false);
		}
		return textFieldVSDE;
	}

	private BusExportKMatrixPanel getPanelKMatrix() {
		if (panelKMatrix == null) {
			// The plain K-Matrix starts checked; the deep and module variants start unchecked.
			panelKMatrix = new BusExportKMatrixPanel("panelKMatrix",
					resGUI.getString("BusExportDialog.KMatrix"), false);
			panelKMatrix.getCheckBoxExport().setSelected(true);
			panelKMatrix.setName("panelKMatrix");
		}
		return panelKMatrix;
	}

	private BusExportKMatrixPanel getPanelKMatrixModule() {
		if (panelKMatrixModule == null) {
			panelKMatrixModule = new BusExportKMatrixPanel(
					"panelKMatrixModule", resGUI
							.getString("BusExportDialog.KMatrixModule"), true);
			panelKMatrixModule.setName("panelKMatrixModule");
			// Checking the module K-Matrix shows the F-block and T-module trees, and unchecking
			// hides them again.
			panelKMatrixModule.getCheckBoxExport().addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							exportFBlockColumnsChanged(panelKMatrixModule
									.getCheckBoxExport().isSelected());
						}
					});
		}
		return panelKMatrixModule;
	}

	private BusExportKMatrixPanel getPanelKMatrixTief() {
		if (panelKMatrixTief == null) {
			panelKMatrixTief = new BusExportKMatrixPanel(
					"panelKMatrixTief", resGUI
							.getString("BusExportDialog.KMatrixTief"), false);
			panelKMatrixTief.setName("panelKMatrixTief");
		}
		return panelKMatrixTief;
	}

	private BusExportKMatrixPanel getPanelKMatrixTiefModule() {
		if (panelKMatrixTiefModule == null) {
			panelKMatrixTiefModule = new BusExportKMatrixPanel(
					"panelKMatrixTiefModule", resGUI
							.getString("BusExportDialog.KMatrixTiefModule"),
					true);
			panelKMatrixTiefModule.setName("panelKMatrixTiefModule");
			// Same tree toggle as the plain module variant; both checkboxes drive the same trees,
			// and the last one changed wins.
			panelKMatrixTiefModule.getCheckBoxExport().addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							exportFBlockColumnsChanged(panelKMatrixTiefModule
									.getCheckBoxExport().isSelected());
						}
					});
		}
		return panelKMatrixTiefModule;
	}

	private JPanel getPanelDBC() {
		if (panelDBC == null) {
			panelDBC = new JPanel();
			panelDBC.setName("panelDBC");
			// Layout shared with the LDF and VSDE panels: a 9dlu indent, the checkbox in column 3
			// and the icon label in column 5.
			panelDBC.setLayout(new FormLayout(new ColumnSpec[] {
					ColumnSpec.decode("9dlu"),
					FormFactory.RELATED_GAP_COLSPEC,
					ColumnSpec.decode("left:default"),
					FormFactory.RELATED_GAP_COLSPEC,
					ColumnSpec.decode("default:grow(1.0)"), },
					new RowSpec[] { FormFactory.DEFAULT_ROWSPEC }));
			panelDBC.add(getCheckBoxDBC(), new CellConstraints(3, 1));
			panelDBC.add(getLabelDBC(), new CellConstraints(5, 1));
		}
		return panelDBC;
	}

	private JPanel getPanelLDF() {
		if (panelLDF == null) {
			panelLDF = new JPanel();
			panelLDF.setName("panelLDF");
			panelLDF.setLayout(new FormLayout(new ColumnSpec[] {
					ColumnSpec.decode("9dlu"),
					FormFactory.RELATED_GAP_COLSPEC,
					ColumnSpec.decode("left:default"),
					FormFactory.RELATED_GAP_COLSPEC,
					ColumnSpec.decode("default:grow(1.0)"), },
					new RowSpec[] { FormFactory.DEFAULT_ROWSPEC }));
			panelLDF.add(getCheckBoxLDF(), new CellConstraints(3, 1));
			panelLDF.add(getLabelLDF(), new CellConstraints(5, 1));
		}
		return panelLDF;
	}

	private JPanel getPanelVSDE() {
		if (panelVSDE == null) {
			panelVSDE = new JPanel();
			panelVSDE.setName("panelVSDE");
			panelVSDE.setLayout(new FormLayout(new ColumnSpec[] {
					ColumnSpec.decode("9dlu"),
					FormFactory.RELATED_GAP_COLSPEC,
					ColumnSpec.decode("left:default"),
					FormFactory.RELATED_GAP_COLSPEC,
					ColumnSpec.decode("default:grow(1.0)"), },
					new RowSpec[] { FormFactory.DEFAULT_ROWSPEC }));
			panelVSDE.add(getCheckBoxVSDE(), new CellConstraints(3, 1));
			panelVSDE.add(getLabelVSDE(), new CellConstraints(5, 1));
		}
		return panelVSDE;
	}

	public Collection<Bus> getBusses() {
		// Always a single-element set; in cluster mode getBus() is null, so the set holds null.
		return Collections.singleton(getBus());
	}

	protected final JCheckBox getCheckBoxVAG() {
		if (checkBoxVAG == null) {
			checkBoxVAG = createCheckBox("checkBoxVAG", true, true);
			checkBoxVAG.addActionListener(new ActionListener() {
				// The cover button follows the box; unchecking also drops coverFile, while the
				// cover text field keeps its text.
				public void actionPerformed(ActionEvent e) {
					getCoverFileButton().setEnabled(checkBoxVAG.isSelected());
					if (!checkBoxVAG.isSelected()) {
						coverFile = null;
					}
				}

			});
		}
		return checkBoxVAG;
	}

	protected final JCheckBox getCheckBoxHistory() {
		if (checkBoxHistory == null) {
			// Ethernet buses get no history sheet: unchecked and disabled.
			checkBoxHistory = createCheckBox("checkBoxHistory", !isEthernet(),
					!isEthernet());
		}
		return checkBoxHistory;
	}

	protected final JCheckBox getCheckBoxContent() {
		if (checkBoxContent == null) {
			// Checked by default unless an LDF export is enabled, and disabled for Ethernet;
			// hasLINExport reads exportData, so this must first be called after the constructor
			// has built that array.
			checkBoxContent = createCheckBox("checkBoxContent",
					!hasLINExport(), !isEthernet());
		}
		return checkBoxContent;
	}

	protected final JCheckBox getCheckBoxContentEID() {
		if (checkBoxContentEID == null) {
			// Checked only when there is neither an LDF export nor an Ethernet bus; disabled for
			// Ethernet.
			checkBoxContentEID = createCheckBox("checkBoxContentEID",
					!hasLINExport() && !isEthernet(), !isEthernet());
		}
		return checkBoxContentEID;
	}

	protected final JCheckBox getCheckBoxMappingFile() {
		if (checkBoxMappingFile == null) {
			// Mapping file output is on by default except for Ethernet, where it is off and
			// locked.
			checkBoxMappingFile = createCheckBox("mappingFile", !isEthernet(),
					!isEthernet());
		}
		return checkBoxMappingFile;
	}

	protected final JCheckBox getCheckBoxInternalSignal() {
		if (checkBoxInternalSignals == null) {
			checkBoxInternalSignals = createCheckBox("checkBoxInternalSignals",
					true, true);
		}
		return checkBoxInternalSignals;
	}

	protected boolean isEthernet() {
		return clazz == EthernetBus.class;
	}

	protected boolean hasLINExport() {
		// Looks at whether the LDF entry is enabled, not whether it is checked.
		for (ExportData exp : exportData) {
			if (exp.getType() == ExportType.LDF && exp.isEnabled()) {
				return true;
			}
		}
		return false;
	}

	protected boolean isKMatrixSelected() {
		// Goes through getSelectedExports, so it is false while no base file is set, and then
		// checkCoverFile skips its checks.
		for (ExportData exp : getSelectedExports()) {
			if (exp.getType().isKMatrix()) {
				return true;
			}
		}
		return false;
	}

	public ExcelExportOptions getExportOption(ExportData data) {
		ExcelType excelType;
		// Module variants pick the "separate" Excel type when their additional-columns box is on;
		// the deep K-Matrix maps to INNER_CONFIG, and every other type, including DBC, LDF and
		// VSDE, falls to CONFIG. For example, K_MATRIX_TIEF_MODULE with additional columns gives
		// INNER_CONFIG_MODULES_SEPARATE.
		switch (data.getType()) {
		case K_MATRIX_MODULE:
			excelType = data.isAdditionalSelected() ? ExcelType.CONFIG_MODULES_SEPARATE
					: ExcelType.CONFIG_MODULES;
			break;
		case K_MATRIX_TIEF:
			excelType = ExcelType.INNER_CONFIG;
			break;
		case K_MATRIX_TIEF_MODULE:
			excelType = data.isAdditionalSelected() ? ExcelType.INNER_CONFIG_MODULES_SEPARATE
					: ExcelType.INNER_CONFIG_MODULES;
			break;
		case K_MATRIX:
		default:
			excelType = ExcelType.CONFIG;
			break;
		}
		// The sheet flags come from the shared checkboxes, so every K-Matrix entry is exported
		// with the same sheet options.
		return new ExcelExportOptions(excelType, getCheckBoxVAG()
				.isSelected(), getCheckBoxHistory().isSelected(),
				getCheckBoxContent().isSelected(), getCheckBoxContentEID()
						.isSelected(), getCheckBoxInternalSignal()
						.isSelected());
	}

	private JPanel getRenamingPanel() {
		if (renamingPanel == null) {
			renamingPanel = new JPanel();
			renamingPanel.setName("RenamingPanel");
			// Label, checkbox, label, checkbox, with wider gaps between the two pairs.
			renamingPanel.setLayout(new FormLayout(new ColumnSpec[] {
					ColumnSpec.decode("right:default"),
					FormFactory.UNRELATED_GAP_COLSPEC,
					FormFactory.DEFAULT_COLSPEC,
					FormFactory.UNRELATED_GAP_COLSPEC,
					FormFactory.DEFAULT_COLSPEC,
					FormFactory.RELATED_GAP_COLSPEC,
					FormFactory.DEFAULT_COLSPEC, }, new RowSpec[] {
					FormFactory.DEFAULT_ROWSPEC, }));
			renamingPanel.add(getRemamingKMatrixLabel(), new CellConstraints(1,
					1));
			renamingPanel.add(getRenamingKMatrixCheckBox(), new CellConstraints(
					3, 1));
			renamingPanel.add(getRenamingLDFLabel(), new CellConstraints(5, 1));
			renamingPanel.add(getRenamingLDFCheckBox(), new CellConstraints(7,
					1));
		}
		return renamingPanel;
	}
	
	protected JLabel getRenamingLabel() {
		if (renamingLabel == null) {
			renamingLabel = new JLabel();
			renamingLabel
					.setText(resGUI
							.getString("LINBus.Label.SignalRenamingLabel"));
			renamingLabel.setName("RenamingLabel");
		}
		return renamingLabel;
	}
	
	protected JLabel getRemamingKMatrixLabel() {
		if (renamingKMatrixLabel == null) {
			renamingKMatrixLabel = new JLabel();
			renamingKMatrixLabel.setText(resGUI
					.getString("LINBus.Label.KMatrixLabel"));
			renamingKMatrixLabel.setName("KMatrixLabel");
		}
		return renamingKMatrixLabel;
	}

	protected JCheckBox getRenamingKMatrixCheckBox() {
		if (renamingKMatrixCheckBox == null) {
			renamingKMatrixCheckBox = new JCheckBox();
			// Disabled while no bus is selected; selectBusOrCluster enables it for LIN buses.
			if (getBus() == null) {
				renamingKMatrixCheckBox.setEnabled(false);
			}
			renamingKMatrixCheckBox.setText("");
			renamingKMatrixCheckBox.setName("KMatrixCheckBox");
		}
		return renamingKMatrixCheckBox;
	}

	protected JLabel getRenamingLDFLabel() {
		if (renamingLdfLabel == null) {
			renamingLdfLabel = new JLabel();
			renamingLdfLabel.setText(resGUI
					.getString("LINBus.Label.LDFLabel"));
			renamingLdfLabel.setName("LDFLabel");
		}
		return renamingLdfLabel;
	}
	
	protected JCheckBox getRenamingLDFCheckBox() {
		if (renamingLdfCheckBox == null) {
			renamingLdfCheckBox = new JCheckBox();
			if (getBus() == null) {
				renamingLdfCheckBox.setEnabled(false);
			}
			renamingLdfCheckBox.setText("");
			renamingLdfCheckBox.setName("LDFCheckBox");
		}
		return renamingLdfCheckBox;
	}

	public boolean isRenamingLDFActive() {
		// Reads only the checkbox state; the caller passes it to getExportFile as the renaming
		// flag.
		return getRenamingLDFCheckBox().isSelected();
	}

	public boolean isRenamingKMatrixActive() {
		return getRenamingKMatrixCheckBox().isSelected();
	}

	private JPanel getTabbedPanel() {
		if (tabbedPanel == null) {
			tabbedPanel = new JPanel();
			tabbedPanel.setName("tabbedPanel");
			// A single growing cell, so the tabs take all remaining space of the form.
			tabbedPanel.setLayout(new FormLayout(
					new ColumnSpec[] { ColumnSpec
							.decode("default:grow(1.0)"), },
					new RowSpec[] { RowSpec.decode("default:grow(1.0)"), }));
			tabbedPanel.add(getTabbedPane(), new CellConstraints(1, 1));
		}
		return tabbedPanel;
	}

	private JTabbedPane getTabbedPane() {
		if (tabbedPane == null) {
			tabbedPane = new JTabbedPane();
			tabbedPane.setName("KMatrixFilterPane");
			tabbedPane.setTabPlacement(JTabbedPane.TOP);
			tabbedPane.setBorder(null);
			// Tabs sit at fixed indices 0 (exports), 1 (F-blocks) and 2 (T-modules).
			tabbedPane.insertTab("Exporte", XLS_ICON, getExportPanel(),
					"Legen Sie hier die Exporte fest", 0);
			tabbedPane.insertTab("F-Blöcke", ElementResources
					.getIcon(ProcessingModule.class), getFBlocksPanel(),
					"Wählen Sie hier die F-Block-Spalten der KMatrix aus", 1);
			tabbedPane.insertTab("T-Module", ElementResources
					.getIcon(TransformationModule.class), getTModulesPanel(),
					"Wählen Sie hier die T-Modul-Spalten der KMatrix aus", 2);
		}
		return tabbedPane;
	}

	private JPanel getFBlocksPanel() {
		if (fBlocksPanel == null) {
			fBlocksPanel = new JPanel();
			fBlocksPanel.setName("fBlocksPanel");
			fBlocksPanel.setLayout(new GridBagLayout());

			// Select and deselect share cell (0,0) and are kept apart only by their left insets
			// (10 and 105); the info label also sits in (0,0). exportFBlockColumnsChanged shows
			// either the label or the buttons and tree, so they are never visible together.
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.anchor = GridBagConstraints.WEST;
			constraints.insets = new Insets(10, 10, 4, 4);
			fBlocksPanel.add(getFBlockSelectButton(), constraints);

			constraints = new GridBagConstraints();
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.anchor = GridBagConstraints.WEST;
			constraints.insets = new Insets(10, 105, 4, 4);
			fBlocksPanel.add(getFBlockDeselectButton(), constraints);

			constraints = new GridBagConstraints();
			constraints.gridx = 0;
			constraints.gridy = 1;
			constraints.fill = GridBagConstraints.BOTH;
			constraints.weightx = 1.0;
			constraints.weighty = 1.0;
			constraints.insets = new Insets(4, 10, 10, 10);
			fBlocksPanel.add(getFBlockScrollPane(), constraints);

			constraints = new GridBagConstraints();
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.gridheight = 1;
			constraints.anchor = GridBagConstraints.NORTH;
			constraints.fill = GridBagConstraints.BOTH;
			constraints.weightx = 1.0;
			constraints.weighty = 1.0;
			constraints.insets = new Insets(0, 50, 10, 10);
			fBlocksPanel.add(getFBlockInfoLabel(), constraints);
		}
		return fBlocksPanel;
	}

	private JButton getFBlockSelectButton() {
		if (selectButton == null) {
			selectButton = new JButton(resGUI
					.getString("ExportGatewayDialog.Button.SelectAll"));
			selectButton.setName("selectButton");
			// Hidden until a module K-Matrix export is checked.
			selectButton.setVisible(false);
			selectButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent pActionEvent) {
					getFBlockTree().setAllChecked(true);
				}
			});
		}
		return selectButton;
	}

	private JButton getFBlockDeselectButton() {
		if (deselectButton == null) {
			deselectButton = new JButton(resGUI
					.getString("ExportGatewayDialog.Button.DeselectAll"));
			deselectButton.setName("deselectButton");
			deselectButton.setVisible(false);
			deselectButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent pActionEvent) {
					getFBlockTree().setAllChecked(false);
				}
			});
		}
		return deselectButton;
	}

	private JLabel getFBlockInfoLabel() {
		if (fBlockInfoLabel == null) {
			fBlockInfoLabel = new JLabel(
					"<html><i>Bitte wählen Sie zunächst eine K-Matrix mit F-Blöcken um "
							+ "einzelne FBlock-Spalten zu konfigurieren.</i></html>");
			fBlockInfoLabel.setName("fBlockInfoLabel");
		}
		return fBlockInfoLabel;
	}

	private JScrollPane getFBlockScrollPane() {
		if (fBlockScrollPane == null) {
			// The vertical scroll bar is always shown and the horizontal one never; the pane stays
			// hidden until module columns are requested.
			fBlockScrollPane = new JScrollPane(getFBlockTree(),
					JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
					JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			fBlockScrollPane.setName("fBlockScrollPane");
			fBlockScrollPane.setVisible(false);
		}
		return fBlockScrollPane;
	}

	private ECUFBlockTree getFBlockTree() {
		if (fBlockTree == null) {
			fBlockTree = new ECUFBlockTree(this);
			fBlockTree.setName("fBlockTree");
			fBlockTree.setCellRenderer(new CheckedElementTreeCellRenderer());
			fBlockTree.setCellEditor(new CheckedElementTreeCellEditor(
					fBlockTree, false));
			// The model ignores the factory argument of createNode and builds F-block nodes with
			// the dialog's factory.
			fBlockTree.setModel(new ElementTreeModel2(false,
					ElementDetailsUI.TreeDirection.TREE_DOWN) {
				@Override
				protected ElementTreeNode createNode(Factory fct, Object o,
						ElementDetailsUI.TreeDirection dir) {
					return new ECUFBlockTreeNode(BusExportDialog.this.factory, o,
							dir, true);
				}

				@Override
				public void checkStateChanged(ElementTreeNode node,
						IVisibilityFlag flag, boolean value) {
					// Checking or unchecking an ECU node copies the value to its direct children
					// only; changes on module nodes cause nothing here.
					if (node != null && node.isContainer()) {
						Enumeration<?> children = node.children();
						while (children.hasMoreElements()) {
							ElementTreeNode childNode = (ElementTreeNode) children
									.nextElement();
							fBlockTree.setCheck(childNode,
									(IVisibilityFlag) childNode
											.getPartialObject(), value);
						}
						// The repaint is queued so it runs after the current check event has
						// finished.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								fBlockTree.updateUI();
							}
						});
					}
				}
			});
			fBlockTree.setFactory(factory);
			fBlockTree.setEditable(true);
		}
		return fBlockTree;
	}

	private void initFBlockTree(final Element clusterOrBus, boolean invokeLater) {
		// The busy state starts at once and is cleared only at the end of the actual fill, so with
		// invokeLater it lasts until the queued task has run.
		UIController.startWaiting(getContentPanel());
		if (invokeLater) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					initFBlockTree(clusterOrBus);
				}
			});
		} else {
			initFBlockTree(clusterOrBus);
		}
	}

	private void initFBlockTree(Element clusterOrBus) {
		// Elements that are neither a bus nor a cluster leave the tree empty.
		Collection<ECU> ecus = Collections.emptyList();
		if (clusterOrBus instanceof Bus) {
			ecus = ((Bus) clusterOrBus).getECUs(factory.getConfiguration());
		} else if (clusterOrBus instanceof FlexRayCluster) {
			ecus = ((FlexRayCluster) clusterOrBus).getECUs(factory.getConfiguration());
		}
		// Only ECUs with at least one valid F-block are shown, and every F-block starts checked so
		// all columns are exported by default.
		fBlockTree.showObjects(filterAndSort(ecus, true));
		fBlockTree.expandAll();
		getFBlockTree().setAllChecked(true);
		UIController.stopWaiting(getContentPanel());
	}

	private JPanel getTModulesPanel() {
		if (tModulesPanel == null) {
			tModulesPanel = new JPanel();
			tModulesPanel.setName("tModulesPanel");
			tModulesPanel.setLayout(new GridBagLayout());

			GridBagConstraints constraints = new GridBagConstraints();
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.anchor = GridBagConstraints.WEST;
			constraints.insets = new Insets(10, 10, 4, 4);
			tModulesPanel.add(getTModulesSelectButton(), constraints);

			constraints = new GridBagConstraints();
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.anchor = GridBagConstraints.WEST;
			constraints.insets = new Insets(10, 105, 4, 4);
			tModulesPanel.add(getTModulesDeselectButton(), constraints);

			constraints = new GridBagConstraints();
			constraints.gridx = 0;
			constraints.gridy = 1;
			constraints.fill = GridBagConstraints.BOTH;
			constraints.weightx = 1.0;
			constraints.weighty = 1.0;
			constraints.insets = new Insets(4, 10, 10, 10);
			tModulesPanel.add(getTModulesScrollPane(), constraints);

			constraints = new GridBagConstraints();
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.gridheight = 1;
			constraints.anchor = GridBagConstraints.NORTH;
			constraints.fill = GridBagConstraints.BOTH;
			constraints.weightx = 1.0;
			constraints.weighty = 1.0;
			constraints.insets = new Insets(0, 50, 10, 10);
			tModulesPanel.add(getTModulesInfoLabel(), constraints);
		}
		return tModulesPanel;
	}

	private JButton getTModulesSelectButton() {
		if (tModulesSelectButton == null) {
			tModulesSelectButton = new JButton(resGUI
					.getString("ExportGatewayDialog.Button.SelectAll"));
			tModulesSelectButton.setName("tModulesSelectButton");
			tModulesSelectButton.setVisible(false);
			tModulesSelectButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent pActionEvent) {
					getTModulesTree().setAllChecked(true);
				}
			});
		}
		return tModulesSelectButton;
	}

	private JButton getTModulesDeselectButton() {
		if (tModulesDeselectButton == null) {
			tModulesDeselectButton = new JButton(resGUI
					.getString("ExportGatewayDialog.Button.DeselectAll"));
			tModulesDeselectButton.setName("tModulesDeselectButton");
			tModulesDeselectButton.setVisible(false);
			tModulesDeselectButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent pActionEvent) {
					getTModulesTree().setAllChecked(false);
				}
			});
		}
		return tModulesDeselectButton;
	}

	private JLabel getTModulesInfoLabel() {
		if (tModulesInfoLabel == null) {
			tModulesInfoLabel = new JLabel(
					"<html><i>Bitte wählen Sie zunächst eine K-Matrix mit TModulen um "
							+ "einzelne TModul-Spalten zu konfigurieren.</i></html>");
			tModulesInfoLabel.setName("tModulesInfoLabel");
		}
		return tModulesInfoLabel;
	}

	private JScrollPane getTModulesScrollPane() {
		if (tModulesScrollPane == null) {
			tModulesScrollPane = new JScrollPane(getTModulesTree(),
					JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
					JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			tModulesScrollPane.setName("tModulesScrollPane");
			tModulesScrollPane.setVisible(false);
		}
		return tModulesScrollPane;
	}

	private ECUFBlockTree getTModulesTree() {
		if (tModulesTree == null) {
			tModulesTree = new ECUFBlockTree(this);
			tModulesTree.setName("tModulesTree");
			tModulesTree.setCellRenderer(new CheckedElementTreeCellRenderer());
			tModulesTree.setCellEditor(new CheckedElementTreeCellEditor(
					tModulesTree, false));
			tModulesTree.setModel(new ElementTreeModel2(false,
					ElementDetailsUI.TreeDirection.TREE_DOWN) {
				@Override
				protected ElementTreeNode createNode(Factory fct, Object o,
						ElementDetailsUI.TreeDirection dir) {
					return new ECUFBlockTreeNode(BusExportDialog.this.factory, o,
							dir, false);
				}

				@Override
				public void checkStateChanged(ElementTreeNode node,
						IVisibilityFlag flag, boolean value) {
					if (node != null && node.isContainer()) {
						Enumeration<?> children = node.children();
						while (children.hasMoreElements()) {
							ElementTreeNode childNode = (ElementTreeNode) children
									.nextElement();
							tModulesTree
									.setCheck(
											childNode,
											(IVisibilityFlag) childNode
													.getPartialObject(), value);
						}
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								tModulesTree.updateUI();
							}
						});
					}
				}
			});
			tModulesTree.setFactory(factory);
			tModulesTree.setEditable(true);
		}
		return tModulesTree;
	}

	private void initTModulesTree(final Element clusterOrBus, boolean invokeLater) {
		UIController.startWaiting(getContentPanel());
		if (invokeLater) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					initTModulesTree(clusterOrBus);
				}
			});
		} else {
			initTModulesTree(clusterOrBus);
		}
	}

	private void initTModulesTree(Element clusterOrBus) {
		// Same ECU lookup as for the F-block tree.
		Collection<ECU> ecus = Collections.emptyList();
		if (clusterOrBus instanceof Bus) {
			ecus = ((Bus) clusterOrBus).getECUs(factory.getConfiguration());
		} else if (clusterOrBus instanceof FlexRayCluster) {
			ecus = ((FlexRayCluster) clusterOrBus)
					.getECUs(factory.getConfiguration());
		}
		getTModulesTree().showObjects(filterAndSort(ecus, false));
		getTModulesTree().expandAll();
		// Unlike the F-block tree, every T-module starts unchecked.
		getTModulesTree().setAllChecked(false);
		UIController.stopWaiting(getContentPanel());
	}

	private Collection<ECU> filterAndSort(Collection<ECU> ecus, boolean fBlocks) {
		Configuration cfg = factory.getConfiguration();
		// The set drops ECUs returned twice; each ECU is added once, at its first valid module,
		// and the result is sorted by CollectionsOps.asSortedList.
		Collection<ECU> coll = new HashSet<ECU>();
		for (ECU ecu : ecus) {
			if (fBlocks) {
				for (ProcessingModule pm : ecu.getProcessingModules(cfg)) {
					if (isValidFBlock(ecu, pm)) {
						coll.add(ecu);
						break;
					}
				}
			} else {
				for (TransformationModule tm : ecu.getTransformationModules(cfg)) {
					if (isValidTModule(ecu, tm)) {
						coll.add(ecu);
						break;
					}

				}
			}
		}
		return CollectionsOps.asSortedList(coll);
	}

	private boolean isValidFBlock(ECU ecu, ProcessingModule fBlock) {
		// An F-block counts only if it is not marked as deleted and has an instance on this ECU
		// within the selected bus or cluster.
		return !fBlock.isMarkedAsDeleted()
				&& findModuleInstance(ecu, fBlock) != null;
	}

	private boolean isValidTModule(ECU ecu, TransformationModule tModule) {
		// T-modules have no deleted check; an instance on this ECU within the selected bus or
		// cluster is enough.
		return findModuleInstance(ecu, tModule) != null;
	}

	private ModuleInstance findModuleInstance(ECU ecu, Module m) {
		// Instances come from the cluster when one is set, else from the bus, and are fetched
		// again on every call; owner and module are compared by identity.
		Collection<ModuleInstance> coll = cluster == null ? bus
				.getModuleInstances(factory.getConfiguration()) : cluster
				.getModuleInstances(factory.getConfiguration());
		for (ModuleInstance mI : coll) {
			if ((mI.getOwner() == ecu) && (mI.getModule() == m)) {
				return mI;
			}
		}
		return null;
	}

	public Collection<ModuleInstance> getDeselectedModuleInstances() {
		// Both sets remove duplicates. Each deselected node must be a module node under an ECU
		// node, since its parent is cast to ECU and its own object to Module; nodes without an
		// instance are skipped.
		Collection<ModuleInstance> coll = new HashSet<ModuleInstance>();
		Collection<ElementTreeNode> deselectedNodes = new HashSet<ElementTreeNode>();
		deselectedNodes.addAll(getFBlockTree().getDeselectedNodes());
		deselectedNodes.addAll(getTModulesTree().getDeselectedNodes());
		for (ElementTreeNode node : deselectedNodes) {
			ModuleInstance inst = findModuleInstance((ECU) ((ElementTreeNode) node
					.getParent()).getPartialObject(), (Module) node
					.getPartialObject());
			if (inst != null) {
				coll.add(inst);
			}
		}
		return coll;
	}

	protected void exportFBlockColumnsChanged(boolean exportFBlockColumns) {
		// Both tabs switch together: the info labels show when module columns are off, and the
		// trees and their buttons show when they are on.
		getFBlockInfoLabel().setVisible(!exportFBlockColumns);
		getFBlockScrollPane().setVisible(exportFBlockColumns);
		getFBlockDeselectButton().setVisible(exportFBlockColumns);
		getFBlockSelectButton().setVisible(exportFBlockColumns);
		getTModulesInfoLabel().setVisible(!exportFBlockColumns);
		getTModulesScrollPane().setVisible(exportFBlockColumns);
		getTModulesDeselectButton().setVisible(exportFBlockColumns);
		getTModulesSelectButton().setVisible(exportFBlockColumns);
	}

	private DBObject getBusOrCluster(AbstractBusExportFilter f) {
		// A cluster is used only for a K-Matrix filter in cluster mode; every other case reads the
		// filter's bus.
		boolean isCluster = f instanceof ExportFilterKMatrix && useCluster();
		return isCluster ? ((ExportFilterKMatrix) f).cluster
				: f.bus;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean prepareData(Factory fct, AbstractExportFilter filter) {
		// Only bus export filters can fill this dialog; anything else returns false and changes
		// nothing.
		if (!(filter instanceof AbstractBusExportFilter)) {
			return false;
		}
		AbstractBusExportFilter f = (AbstractBusExportFilter) filter;
		// The filter's factory is installed before selecting, so trees and file names use it.
		// invokeLater is false so the trees are filled before deselectNodes runs below.
		factory = fct;
		selectBusOrCluster(getBusOrCluster(f), false);
		// The export set is fixed by the filter, so every export checkbox is locked and the
		// renaming row is hidden.
		getPanelKMatrix().getCheckBoxExport().setEnabled(false);
		getPanelKMatrixModule().getCheckBoxExport().setEnabled(false);
		getPanelKMatrixTief().getCheckBoxExport().setEnabled(false);
		getPanelKMatrixTiefModule().getCheckBoxExport().setEnabled(false);
		getCheckBoxDBC().setEnabled(false);
		getCheckBoxLDF().setEnabled(false);
		getCheckBoxVSDE().setEnabled(false);
		getRenamingLDFCheckBox().setVisible(false);
		getRenamingKMatrixCheckBox().setVisible(false);
		getRenamingLabel().setVisible(false);
		getRemamingKMatrixLabel().setVisible(false);
		getRenamingLDFLabel().setVisible(false);
		// A filter mapping turns the mapping option on; without one the checkbox keeps its
		// default.
		if (f.mapping != null) {
			getCheckBoxMappingFile().setSelected(true);
		}
		for (ExportData e : exportData) {
			// Each entry is checked exactly when it is enabled, making the constructor's export
			// types the selection.
			e.getCheckBox().setSelected(e.isEnabled());
		}
		if (f instanceof ExportFilterKMatrix) {
			ExportFilterKMatrix fk = (ExportFilterKMatrix) f;
			getCheckBoxVAG().setSelected(fk.options.useCoverSheet);
			getCheckBoxContent().setSelected(fk.options.useContentSheet);
			getCheckBoxContentEID().setSelected(fk.options.useContentEIDSheet);
			getCheckBoxHistory().setSelected(fk.options.useHistorySheet);
			getCheckBoxInternalSignal()
					.setSelected(fk.options.useInternalSignals);
			// Separate module columns turn on the additional-columns box of both module panels.
			if (fk.options.isModuleSeparate()) {
				getPanelKMatrixModule().getCheckBoxAdditionalColumns()
						.setSelected(true);
				getPanelKMatrixTiefModule().getCheckBoxAdditionalColumns()
						.setSelected(true);
			}
			exportFBlockColumnsChanged(fk.options.isModule());
			getAdditionalColumnPanel().setVisible(fk.options.isModule());
			// The F-block tree is all checked after filling, so only the filter's deselected
			// instances are removed; the T-module tree starts unchecked and is therefore checked
			// in full before the same deselection.
			getFBlockTree().deselectNodes(fk.getDeselectedModuleInstances());
			getTModulesTree().setAllChecked(true);
			getTModulesTree().deselectNodes(fk.getDeselectedModuleInstances());
		} else {
			// Filters other than K-Matrix have no sheet options, so those boxes are locked and the
			// additional-column note is hidden.
			getCheckBoxVAG().setEnabled(false);
			getCheckBoxContent().setEnabled(false);
			getCheckBoxContentEID().setEnabled(false);
			getCheckBoxHistory().setEnabled(false);
			getCheckBoxInternalSignal().setEnabled(false);
			getAdditionalColumnPanel().setVisible(false);
		}
		return true;
	}

}
