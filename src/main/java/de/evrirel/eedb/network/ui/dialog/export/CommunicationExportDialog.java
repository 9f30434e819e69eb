/*
 * Dialog for choosing the configurations, signals and output .xlsx file of a communication export,
 * with an option for inner configurations. Configurations and signals are held in two sorted sets,
 * and each add or remove handler changes a set and then reloads the matching JList from it. The
 * signal picker offers only signals found in the chosen configurations, so configurations are
 * meant to be picked first. prepareData fills the sets, the checkbox and the file from an
 * ExportFilterCommunication. doAccept closes the dialog only when configurations, signals and a
 * usable file are all present.
 */
package de.evrirel.eedb.network.ui.dialog.export;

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

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.exchange.filter.AbstractExportFilter;
import de.evrirel.eedb.network.exchange.filter.ExportFilterCommunication;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.EEDBProperties;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.filesystem.SecureFileChooser;
import de.evrirel.eedb.network.ui.filesystem.XLSXFilter;
import de.evrirel.eedb.network.ui.general.renderer.ElementListCellRenderer;
import de.evrirel.eedb.network.ui.tree.ElementCache;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.FileUtils;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collection;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

public class CommunicationExportDialog extends AbstractExportDialog {
	/**
	 * Shared by all instances and loaded once when the class is initialised; used here only for
	 * the checkbox label.
	 */
	private static ResourceBundle resGUI = GUIResources.getBundle();

	private JList listSigs;
	private JList listConfigs;
	/**
	 * Button text for the file chooser button; the three constants below are keys looked up
	 * through ResourceUtils, not display text.
	 */
	private static final String THREE_POINTS = "...";
	private static final String ICON =                 "dialog.communication.icon";
	private static final String DIALOG_TITLE =         "dialog.communication.title";
	private static final String DESCRIPTION =          "dialog.communication.description";
	private JPanel buttonPanel;
	private JPanel contentPanel;
	private JButton exportFileButton;
	private JTextField exportFileTextField;
	private JComponent sepConfigs;
	private JPanel panel;
	private HeaderPanel headerPanel;
	private JComponent sepExp;
	private PanelAddRemove panelAddRemoveSigs;
	private JComponent sepSigs;
	private PanelAddRemove panelAddRemoveConfigs;
	/**
	 * TreeSets keep both selections sorted for the lists and ignore an element already present by
	 * comparison, so adding the same configuration or signal twice leaves one entry.
	 */
	private final Set<Configuration> configs = new TreeSet<Configuration>();
	private final Set<Signal> signals = new TreeSet<Signal>();
	private final Factory factory;
	private File exportFile;
	private JCheckBox tiefCheckBox;

	/**
	 * Only a Frame owner is accepted, which is what lets getParent cast to Frame.
	 */
	public CommunicationExportDialog(Frame pOwner, Factory fact) {
		super(pOwner);
		factory = fact;
		setName("CommunicationExportDialog");
	}

	public Factory getFactory() {
		return factory;
	}

	@Override
	public Frame getParent() {
		return (Frame)super.getParent();
	}

	public File getExportFile() {
		return exportFile;
	}

	/**
	 * Keeps the field and the read-only text field in step; a null file clears the text, and
	 * checkFile then refuses to accept.
	 */
	public void setExportFile(final File pExportFile) {
		exportFile = pExportFile;
		getExportFileTextField().setText(exportFile != null ? exportFile.toString() : null);
	}

	/**
	 * Returns the live set, not a copy, so a caller's changes show up in the dialog's state but
	 * not in the list until it is reloaded.
	 */
	public Set<Configuration> getConfigurations() {
		return configs;
	}

	/**
	 * Builds a fresh sorted set, reading each selected signal again through the factory, so
	 * callers get the factory's current objects rather than those held by the picker.
	 */
	public Set<Signal> getSignals() {
		Set<Signal> coll = new TreeSet<Signal>();
		for (Signal s: signals)
			coll.add((Signal) getFactory().readObject(s));
		return coll;
	}

	protected JComponent buildHeader() {
		return getHeaderPanel();
	}

	protected JComponent buildContent() {
		return getContentPanel();
	}

	/**
	 * Header title, description and icon come from the resource keys above; like the other getters
	 * here it builds its component on the first call only.
	 */
	protected HeaderPanel getHeaderPanel() {
		if (headerPanel == null) {
			headerPanel = new HeaderPanel();
			headerPanel.setTitle(ResourceUtils.getString(DIALOG_TITLE));
			headerPanel.setDescription(ResourceUtils.getString(DESCRIPTION));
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

	public boolean useInnerConfigs() {
		return getTiefCheckBox().isSelected();
	}

	/**
	 * Three columns (growing field, gap, fixed button column) and thirteen rows where odd rows
	 * hold components and even rows are gaps; only rows 3 and 7, the two lists, grow vertically.
	 */
	protected JPanel getPanel() {
		if (panel == null) {
			panel = new JPanel();
			panel.setLayout(new FormLayout(new ColumnSpec []{ColumnSpec.decode("default:grow(1.0)"),FormFactory.LABEL_COMPONENT_GAP_COLSPEC,FormFactory.DEFAULT_COLSPEC},new RowSpec []{FormFactory.DEFAULT_ROWSPEC,FormFactory.RELATED_GAP_ROWSPEC,RowSpec.decode("fill:default:grow(1.0)"),FormFactory.UNRELATED_GAP_ROWSPEC,FormFactory.DEFAULT_ROWSPEC,FormFactory.RELATED_GAP_ROWSPEC,RowSpec.decode("fill:default:grow(1.0)"),FormFactory.UNRELATED_GAP_ROWSPEC,FormFactory.DEFAULT_ROWSPEC,FormFactory.RELATED_GAP_ROWSPEC,FormFactory.DEFAULT_ROWSPEC,FormFactory.RELATED_GAP_ROWSPEC,FormFactory.DEFAULT_ROWSPEC}));
			panel.setBorder(Borders.DIALOG_BORDER);
			panel.add(getSepConfigs(),new CellConstraints(1,1,3,1,CellConstraints.FILL,CellConstraints.DEFAULT));
			panel.add(getPanelAddRemoveConfigs(),new CellConstraints(1,3,3,1));
			panel.add(getSepSigs(),new CellConstraints(1,5,3,1));
			panel.add(getPanelAddRemoveSigs(),new CellConstraints(1,7,3,1,CellConstraints.FILL,CellConstraints.DEFAULT));
			panel.add(getSepExp(),new CellConstraints(1,9,3,1));
			// The file field sits in the growing column 1 and the "..." button in column 3 of the
			// same row.
			panel.add(getExportFileTextField(),new CellConstraints(1,11,CellConstraints.DEFAULT,CellConstraints.FILL));
			panel.add(getExportFileButton(),new CellConstraints(3,11));
			panel.add(getTiefCheckBox(),new CellConstraints(1,13,CellConstraints.DEFAULT,CellConstraints.FILL));
			panel.setName("panel");
		}
		return panel;
	}

	protected JComponent getSepConfigs() {
		if (sepConfigs == null) {
			// The three separator labels are passed as literal text, not resource keys.
			sepConfigs = DefaultComponentFactory.getInstance().createSeparator("Konfigurationen");
			sepConfigs.setName("sepConfigs");
		}
		return sepConfigs;
	}

	/**
	 * Its state is read by useInnerConfigs and set by prepareData from the filter's innerConfig
	 * flag.
	 */
	private JCheckBox getTiefCheckBox() {
		if (tiefCheckBox == null) {
			tiefCheckBox = new JCheckBox();
			tiefCheckBox.setName("tiefCheckBox");
			tiefCheckBox.setText(resGUI.getString("GWMatrixExport.InnerConfigs"));
		}
		return tiefCheckBox;
	}

	private PanelAddRemove getPanelAddRemoveConfigs() {
		if (panelAddRemoveConfigs == null) {
			panelAddRemoveConfigs = new PanelAddRemove();
			panelAddRemoveConfigs.getScrollPane().setViewportView(getListConfigs());
			panelAddRemoveConfigs.getAddButton().addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent pE) {
					// Lets the user pick several configurations from all known ones; the dialog is
					// built from the factory and the Configuration class only.
					ElementListDialog dialog = new ElementListDialog(getFactory(), Configuration.class, ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, false);
					dialog.open();
					if (!dialog.hasBeenCanceled())
						for (Object obj: dialog.getSelectedObjects()) {
							// Each picked object is read again through the factory before it is
							// stored, so the set holds Configuration instances from this factory.
							Configuration cfg = (Configuration) getFactory().readObject(obj);
							configs.add(cfg);
						}
					// Reloads the list even after a cancel, which is harmless because the set is
					// unchanged then.
					getListConfigs().setListData(configs.toArray());
				}
			});
			panelAddRemoveConfigs.getRemoveButton().addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent pE) {
					// Removes by equality against the set, then rebuilds the list from the set, so
					// the list always mirrors configs.
					for (Object obj: getListConfigs().getSelectedValues())
						configs.remove(obj);
					getListConfigs().setListData(configs.toArray());
				}
			});
			panelAddRemoveConfigs.setName("panelAddRemoveConfigs");
		}
		return panelAddRemoveConfigs;
	}

	private JList getListConfigs() {
		if (listConfigs == null) {
			listConfigs = new JList();
			listConfigs.setCellRenderer(new ElementListCellRenderer());
			listConfigs.setName("listConfigs");
		}
		return listConfigs;
	}

	private JComponent getSepSigs() {
		if (sepSigs == null) {
			sepSigs = DefaultComponentFactory.getInstance().createSeparator("Signale");
			sepSigs.setName("sepSigs");
		}
		return sepSigs;
	}

	private PanelAddRemove getPanelAddRemoveSigs() {
		if (panelAddRemoveSigs == null) {
			panelAddRemoveSigs = new PanelAddRemove();
			panelAddRemoveSigs.getScrollPane().setViewportView(getListSigs());
			panelAddRemoveSigs.getAddButton().addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent pE) {
					// offer only signals of the selected configurations that are not chosen yet
					Collection<Signal> col = new TreeSet<Signal>();
					// Candidates are gathered from every cached Signal; a signal belonging to
					// several chosen configurations is kept once by the TreeSet. With no
					// configurations chosen the candidate set is empty.
					Collection<Signal> allSigs = ElementCache.getElements(Signal.class, getFactory());
					// The nested scan over configurations and all signals can take a while, so a
					// wait cursor is shown; the finally block restores the normal cursor even if
					// the scan throws.
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					try {
						for (Configuration cfg: configs)
							for (Signal s: allSigs)
								if (s.isInConfiguration(cfg))
									col.add(s);
						// Drops signals already chosen, so the picker never offers a duplicate.
						col.removeAll(signals);
					} finally {
						setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}

					// Unlike the configuration picker, this one is given the prepared candidate
					// collection and the factory's user.
					ElementListDialog dialog = new ElementListDialog(getParent(), col, Signal.class, ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, getFactory().getUser(), false);
					dialog.open();
					if (!dialog.hasBeenCanceled())
						signals.addAll(dialog.getSelectedObjects());
					getListSigs().setListData(signals.toArray());
				}
			});
			panelAddRemoveSigs.getRemoveButton().addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent pE) {
					// Same removal scheme as for configurations: remove each selected value from
					// the set, then reload the list.
					for (Object obj: getListSigs().getSelectedValues())
						signals.remove(obj);
					getListSigs().setListData(signals.toArray());
				}
			});
			panelAddRemoveSigs.setName("panelAddRemoveSigs");
		}
		return panelAddRemoveSigs;
	}

	private JList getListSigs() {
		if (listSigs == null) {
			listSigs = new JList();
			listSigs.setCellRenderer(new ElementListCellRenderer());
			listSigs.setName("listSigs");
		}
		return listSigs;
	}

	private JComponent getSepExp() {
		if (sepExp == null) {
			sepExp = DefaultComponentFactory.getInstance().createSeparator("Ausgabe");
			sepExp.setName("sepExp");
		}
		return sepExp;
	}

	protected JTextField getExportFileTextField() {
		if (exportFileTextField == null) {
			exportFileTextField = new JTextField();
			// The path can only be changed through the file chooser, so exportFile and the shown
			// text cannot drift apart.
			exportFileTextField.setEditable(false);
			exportFileTextField.setName("exportFileTextField");
		}
		return exportFileTextField;
	}

	protected JButton getExportFileButton() {
		if (exportFileButton == null) {
			exportFileButton = new JButton();
			exportFileButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent pEvent) {
					selectFileForExport();
				}
			});
			exportFileButton.setText(THREE_POINTS);
			exportFileButton.setName("exportFileButton");
		}
		return exportFileButton;
	}

	/**
	 * Opens a save dialog in the directory last stored for communication exports of this user and
	 * configuration, and remembers the directory the user ended in. On cancel or error nothing
	 * changes; otherwise the chosen file is passed through completeExtension with "xlsx" before it
	 * is stored.
	 */
	protected void selectFileForExport() {
		SecureFileChooser fileDialog = new SecureFileChooser();
		fileDialog.setName("fileDialog");
		fileDialog.setCurrentDirectory(new File(EEDBProperties.getDirectory(ExportRunResult.FILE_TYPE.COMMUNICATION, factory.getUser(), factory.getConfiguration())));
		fileDialog.setFileFilter(new XLSXFilter());
		int result = fileDialog.showSaveDialog(MainController.getDefaultParentStaticFrame());
		if (result != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File currentDirectory = fileDialog.getCurrentDirectory();
		EEDBProperties.setDirectory(ExportRunResult.FILE_TYPE.COMMUNICATION, currentDirectory.getPath(), factory.getConfiguration(), factory);
		File file = FileUtils.completeExtension(fileDialog.getSelectedFile(), "xlsx"); //$NON-NLS-1$
		setExportFile(file);
	}

	/**
	 * Fails with a message when no file is set; an existing file passes only if the user answers
	 * YES to the replace prompt, and a file that does not exist passes without asking.
	 */
	private boolean checkFile() {
		if (exportFile == null) {
			EEDBOptionPane.showMessageDialog(getParent(), "NO_FILE_SELECTED");
			return false;
		}
		return (!exportFile.exists() || EEDBOptionPane.showConfirmReplaceFileDialog(getParent(), exportFile.getName()) == JOptionPane.YES_OPTION);
	}

	private boolean checkConfigs() {
		if (configs.isEmpty()) {
			EEDBOptionPane.showMessageDialog(getParent(), "NO_CONFIG_SELECTED");
			return false;
		}
		return true;
	}

	private boolean checkSignals() {
		if (signals.isEmpty()) {
			EEDBOptionPane.showMessageDialog(getParent(), "NO_SIGNAL_SELECTED");
			return false;
		}
		return true;
	}

	/**
	 * Checks run in this order and stop at the first failure, so the user sees one message at a
	 * time and is asked about replacing the file only when configurations and signals are present;
	 * the dialog closes only if all three pass.
	 */
	@Override
	public void doAccept() {
		if (checkConfigs() && checkSignals() && checkFile())
			super.doAccept();
	}

	/* (non-Javadoc)
	 * @see com.jgoodies.swing.AbstractDialog#resizeHook(javax.swing.JComponent)
	 */
	@Override
	protected void resizeHook(final JComponent component) {
		// Called by the base dialog with the component to size; resizing is left to a JGoodies
		// Resizer created with factor 0.5.
		new Resizer(0.5f).resize(component);
	}

	@Override
	public boolean prepareData(final Factory fct, final AbstractExportFilter filter) {
		if (!(filter instanceof ExportFilterCommunication))
			return false;
		ExportFilterCommunication f = (ExportFilterCommunication)filter;

		// Filter values are added to whatever the sets already hold rather than replacing them,
		// and the lists are reloaded only when the filter supplied something.
		if (CollectionsOps.notEmpty(f.configs)) {
			configs.addAll(f.configs);
			getListConfigs().setListData(configs.toArray());
		}

		if (CollectionsOps.notEmpty(f.signals)) {
			signals.addAll(f.signals);
			getListSigs().setListData(signals.toArray());
		}

		getTiefCheckBox().setSelected(f.innerConfig);

		// The file path is taken from the filter as is; unlike the file chooser, no extension is
		// added here.
		setExportFile(new File(f.filePath));
		return true;
	}

}
