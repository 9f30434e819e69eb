/*
 * Provides a save dialog for exporting MOST data as XML or HTML, with an accessory panel under the
 * file list. The panel holds an access-visibility selector, an element filter panel and, where
 * applicable, HTML options. Components are created lazily by their getters and kept in fields, so
 * prepareData can preset them before the dialog is shown. Listeners on the fileFilterChanged
 * property let the selected file filter decide which panels and HTML controls are shown and
 * enabled. A caller runs open, or prepareData and showSaveDialog, and after approval calls
 * getExportContext to collect format, HTML options, visibilities, bus and any filtered FBlocks and
 * functions.
 */
package de.evrirel.eedb.network.ui.filesystem;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.global.MOSTBus;
import de.evrirel.eedb.network.businessobjects.most.AbstractFBlock;
import de.evrirel.eedb.network.businessobjects.most.AbstractFunction;
import de.evrirel.eedb.network.businessobjects.most.AccessVisibility;
import de.evrirel.eedb.network.exchange.ExportType;
import de.evrirel.eedb.network.exchange.filter.AbstractExportFilter;
import de.evrirel.eedb.network.exchange.filter.ExportFilterMOST;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;
import de.evrirel.eedb.network.exchange.xml.exporting.HTMLTransformation;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.XMLFactory;
import de.evrirel.eedb.network.tool.ExportFileHelper;
import de.evrirel.eedb.network.ui.EEDBProperties;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.IEditableExportDialog;
import de.evrirel.eedb.network.ui.dialog.element.AccessVisibilityPanel;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.tellevo.util.FileUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Collection;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

/**
 * This is the default JFileChooser for XML dialogs.
 */
public class XMLFileChooser extends SecureFileChooser implements IEditableExportDialog {
	
	/**
	 * Localized labels and dialog titles, looked up by keys such as XMLFileChooser.CreateHTML.
	 */
	private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");

	/**
	 * True only while the MOST database filter is selected; updateVisibility then hides the filter
	 * and visibility panels.
	 */
	private boolean hideFilterPanel = false;
	private AccessVisibilityPanel accessVisibilityPanel = null; //  @jve:decl-index=0:visual-constraint="474,22"
	private JPanel xmlFileChooserPanel = null;
	private XMLFileChooserFilterPanel filterPanel = null;  //  @jve:decl-index=0:visual-constraint="91,289"
	/**
	 * Bus for the export, set by prepareData or the bus selection dialog; once it is non-null,
	 * showSaveDialog does not ask for a bus again.
	 */
	private MOSTBus mostBus = null;  //  @jve:decl-index=0:
	
	// HTML specific stuff
	private JCheckBox createHTMLCheckbox;
	private JCheckBox separateHTMLCheckbox;
	private JPanel htmlPanel;
	/**
	 * Chooses between XML and HTML handling in initFileFilters, in the accessory layout and in
	 * getExportContext.
	 */
	private final ExportType exportType;
	private JComboBox htmlStylesheetsCombo;
	
	/**
	 * Factory handed to every ExportContext built by getExportContext, independent of the factory
	 * later passed to showSaveDialog.
	 */
	private Factory fct;

	public XMLFileChooser(Factory fct, String currentDirectory, ExportType pExportType) {
		super(currentDirectory);
		this.fct = fct;
		exportType = pExportType;
		// Registers the fileFilterChanged listener before any filter is added, so filters added
		// later by the other constructor or by initFileFilters already update panel visibility.
		initialize();
	}

	public XMLFileChooser(Factory fct) {
		// Starts in the directory stored for the MOST database file type and the factory's user
		// and configuration, as an XML export.
		this(fct, EEDBProperties.getDirectory(ExportRunResult.FILE_TYPE.MOST_DB, fct.getUser(), fct.getConfiguration()),
				ExportType.XML_EXPORT);
		setAcceptAllFileFilterUsed(false);
		setName("exportMostDBWithDialog");
		
		// The database filter is offered only in the MOST editor with an XMLFactory. It is
		// selected only when the factory already has an export format, and through the listener
		// from initialize that selection hides the filter panels.
		if (ApplicationContext.isMOSTEditor() && fct instanceof XMLFactory) {
			XMLFactory xf = (XMLFactory) fct;
			addChoosableFileFilter(XMLFilter.MOST_DATABASE_FILTER);
			if (xf.getExportFormat() != null) {
				setFileFilter(XMLFilter.MOST_DATABASE_FILTER);
			}
		}
	}

	public void initFileFilters(Factory factory) {
		
		setAcceptAllFileFilterUsed(false);
		
		// For XML exports, the MOST editor with an XMLFactory gets four format filters and other
		// applications only the DTD filter; any other export type selects the HTML filter.
		if (ExportType.XML_EXPORT.equals(exportType)) {
			setDialogTitle(resGUI.getString("MainController.exportXML.dialogTitle"));
			if (ApplicationContext.isMOSTEditor()) {
				if (factory instanceof XMLFactory) {
					XMLFactory xml = (XMLFactory) factory;
					addChoosableFileFilter(XMLFilter.MOST_FIBEX_FILTER);
					addChoosableFileFilter(XMLFilter.MOST_FCATDTD_FILTER);
					addChoosableFileFilter(XMLFilter.MOST_FCATXSD065_FILTER);
					addChoosableFileFilter(XMLFilter.MOST_FCATXSD31_FILTER);

					// XSD31 is the default; the switch below replaces it with the filter matching
					// the factory's format, e.g. MOSTDTD selects the FCATDTD filter, and a format
					// not listed keeps the default.
					setFileFilter(XMLFilter.MOST_FCATXSD31_FILTER);
					if (xml.getExportFormat() != null) {
						switch (xml.getExportFormat()) {
						case FIBEX4MOST:
							setFileFilter(XMLFilter.MOST_FIBEX_FILTER);
							break;
						case MOSTDTD:
							setFileFilter(XMLFilter.MOST_FCATDTD_FILTER);
							break;
						case MOSTXSD065:
							setFileFilter(XMLFilter.MOST_FCATXSD065_FILTER);
							break;
						case MOSTXSD31:
							setFileFilter(XMLFilter.MOST_FCATXSD31_FILTER);
							break;
						}
					}
				}
			}
			else {
				addChoosableFileFilter(XMLFilter.MOST_FCATDTD_FILTER);
			}
		}
		else { // exportType != ExportType.XML_EXPORT
			// Title and default stylesheet are set only for an XMLFactory; other factories keep
			// the combo's initial DTD stylesheet.
			setFileFilter(HTMLFilter.HTML_FILTER);
			if (factory instanceof XMLFactory) {
				setDialogTitle(resGUI.getString("MainController.exportHTML.dialogTitle"));
				XMLFactory xml = (XMLFactory) factory;
				initDefaultStyleSheet(xml);
			}
		}
		
		// Comes in addition to the listener from initialize, so each filter change runs
		// updateEnablement here and again through updateVisibility.
		addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if("fileFilterChanged".equals(evt.getPropertyName())) {
					updateEnablement();
				}
			}
		});
		// Brings the controls in line with the filter chosen above, even if no change event fired
		// for it.
		updateEnablement();
	}

	private void initDefaultStyleSheet(XMLFactory factory) {
		// A null format also falls into the XSD branch.
		if (factory.getExportFormat() == XMLFactory.FileFormat.MOSTDTD) {
			getHTMLStylesheetsCombo().setSelectedItem(HTMLTransformation.ConvertToHTML_DTD);
		}
		else {
			// use XSD as default for all other combinations
			getHTMLStylesheetsCombo().setSelectedItem(HTMLTransformation.ConvertToHTML_XSD);
		}	
	}
	
	/**
	 * Example: with the FIBEX filter and Create HTML ticked, both boxes get unticked, and Create
	 * HTML is disabled because FIBEX is not a catalogue filter. Separate HTML is disabled because
	 * the filter is not HTML and Create HTML is now clear. With the HTML filter, the combo shows
	 * in the MOST editor, Create HTML is hidden, and Separate HTML is shown and enabled.
	 */
	protected void updateEnablement() {
		boolean isHTML = getFileFilter() == HTMLFilter.HTML_FILTER;
		
		getHTMLStylesheetsCombo().setVisible(ApplicationContext.isMOSTEditor() && isHTML);
		
		getCreateHTMLCheckbox().setVisible(ApplicationContext.isMOSTEditor() && isXMLFilterSelected());
		getCreateHTMLCheckbox().setEnabled(isXMLFilterSelected());
		
		// Separate files are offered only when HTML output is possible, either directly or through
		// Create HTML.
		getSeparateHTMLCheckbox().setVisible(getCreateHTMLCheckbox().isVisible() || isHTML);
		
		if (getFileFilter() == XMLFilter.MOST_FIBEX_FILTER && getCreateHTMLCheckbox().isSelected()) {
			getCreateHTMLCheckbox().setSelected(false);
			getSeparateHTMLCheckbox().setSelected(false);
		}
		// Evaluated after the reset above, so it sees the cleared Create HTML state.
		getSeparateHTMLCheckbox().setEnabled(isHTML || getCreateHTMLCheckbox().isSelected());
	}
	
	/**
	 * True only for the FCATDTD, FCATXSD065 and FCATXSD31 filters; FIBEX, the database filter and
	 * HTML give false.
	 */
	private boolean isXMLFilterSelected() {
		return getFileFilter() == XMLFilter.MOST_FCATDTD_FILTER ||
				getFileFilter() == XMLFilter.MOST_FCATXSD065_FILTER || 
				getFileFilter() == XMLFilter.MOST_FCATXSD31_FILTER;
	}

	/**
	 * This method initializes accessVisibilityPanel
	 *
	 * @return de.evrirel.eedb.network.ui.dialog.element.AccessVisibilityPanel
	 */
	public AccessVisibilityPanel getAccessVisibilityPanel() {
		// Created once and reused, so visibilities preset by prepareData stay until the dialog
		// shows the panel.
		if(accessVisibilityPanel == null) {
			accessVisibilityPanel = new AccessVisibilityPanel();
			accessVisibilityPanel.setName("AccessVisibilityPanel");
		}
		return accessVisibilityPanel;
	}

	/**
	 * Delegates to the panel, creating it first if no getter has run yet.
	 */
	public Set<AccessVisibility> getChosenAccessVisibilities() {
		return getAccessVisibilityPanel().getChosenAccessVisibilities();
	}
	
	public HTMLTransformation getHTMLStylesheet() {
		// Returns the combo's selection even when no HTML is requested; getExportContext uses it
		// to pick the format of non-XML exports.
		return (HTMLTransformation) getHTMLStylesheetsCombo().getSelectedItem();
	}

	/**
	 * Meaningful only when isFiltered is true; getExportContext reads these two collections only
	 * in that case.
	 */
	public Collection<? extends AbstractFBlock> getFilteredFBlocks() {
		return getFilterPanel().getFilteredFBlocks();
	}
	
	public Collection<? extends AbstractFunction> getFilteredFunctions() {
		return getFilterPanel().getFilteredFunctions();
	}
	
	/**
	 * This method initializes filterPanel and the structure in it
	 *
	 * @return de.evrirel.eedb.network.ui.filesystem.XMLFileChooserFilterPanel
	 */
	private XMLFileChooserFilterPanel getFilterPanel() {
		if(filterPanel == null) {
			filterPanel = new XMLFileChooserFilterPanel();
			filterPanel.setName("FilterPanel");
		}
		return filterPanel;
	}

	/**
	 * This method initializes XMLFileChooserPanel
	 *
	 * @return javax.swing.JPanel
	 */
	protected JPanel getXMLFileChooserPanel() {
		// The nested getXMLFileChooserPanel calls below return the field just assigned, so they do
		// not recurse further.
		if(xmlFileChooserPanel == null) {
			xmlFileChooserPanel = new JPanel();
			xmlFileChooserPanel.setName("XMLFileChooserPanel");
			xmlFileChooserPanel.setPreferredSize(new Dimension(320,311));
			xmlFileChooserPanel.setLayout(new GridBagLayout());
			xmlFileChooserPanel.setMinimumSize(new Dimension(320,222));
			// Row 0 holds the visibility panel and row 1 the filter panel, the only row taking
			// extra vertical space through weighty; row 2 takes the HTML options.
			GridBagConstraints constraintsAccessVisibilityPanel = new GridBagConstraints();
			constraintsAccessVisibilityPanel.gridx = 0;
			constraintsAccessVisibilityPanel.gridy = 0;
			constraintsAccessVisibilityPanel.fill = GridBagConstraints.HORIZONTAL;
			constraintsAccessVisibilityPanel.weightx = 1.0D;
			constraintsAccessVisibilityPanel.insets = new Insets(4, 4, 4, 4);
			getXMLFileChooserPanel().add(getAccessVisibilityPanel(), constraintsAccessVisibilityPanel);
			GridBagConstraints constraintsFilterPanel = new GridBagConstraints();
			constraintsFilterPanel.gridx = 0;
			constraintsFilterPanel.gridy = 1;
			constraintsFilterPanel.fill = GridBagConstraints.BOTH;
			constraintsFilterPanel.weightx = 1.0;
			constraintsFilterPanel.weighty = 1.0D;
			constraintsFilterPanel.insets = new Insets(4, 4, 4, 4);
			getXMLFileChooserPanel().add(getFilterPanel(), constraintsFilterPanel);
			// Outside the MOST editor the HTML row appears only for HTML exports.
			if (ApplicationContext.isMOSTEditor() || ExportType.HTML_EXPORT.equals(exportType)) {
				GridBagConstraints constraintsHTML = new GridBagConstraints();
				constraintsHTML.gridx = 0;
				constraintsHTML.gridy = 2;
				constraintsHTML.anchor = GridBagConstraints.WEST;
				constraintsHTML.fill = GridBagConstraints.HORIZONTAL;
				constraintsHTML.weightx = 1.0D;
				constraintsHTML.insets = new Insets(4, 4, 4, 4);
				getXMLFileChooserPanel().add(getHTMLPanel(), constraintsHTML);
			}
		}
		return xmlFileChooserPanel;
	}

	/**
	 * This method initializes htmlPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getHTMLPanel() {
		if (htmlPanel == null) {
			htmlPanel = new JPanel();
			htmlPanel.setName("htmlPanel");
			htmlPanel.setLayout(new GridBagLayout());
			htmlPanel.setSize(420, 40);

			GridBagConstraints constraintsCreateHTML = new GridBagConstraints();
			constraintsCreateHTML.gridx = 0;
			constraintsCreateHTML.gridy = 0;
			constraintsCreateHTML.anchor = GridBagConstraints.WEST;
			constraintsCreateHTML.weightx = 1.0D;
			constraintsCreateHTML.fill = GridBagConstraints.HORIZONTAL;
			constraintsCreateHTML.insets = new Insets(2, 4, 2, 2);
			// Create HTML and the stylesheet combo exist only in the MOST editor; without them the
			// separate-files checkbox moves up to row 0.
			if (ApplicationContext.isMOSTEditor()) {
				htmlPanel.add(getCreateHTMLCheckbox(), constraintsCreateHTML);
				htmlPanel.add(getHTMLStylesheetsCombo(), constraintsCreateHTML);
			}

			GridBagConstraints constraintsSeparateHTML = new GridBagConstraints();
			constraintsSeparateHTML.gridx = 0;
			constraintsSeparateHTML.gridy = ApplicationContext.isMOSTEditor() ? 1 : 0;
			constraintsSeparateHTML.anchor = GridBagConstraints.WEST;
			constraintsSeparateHTML.fill = GridBagConstraints.HORIZONTAL;
			constraintsSeparateHTML.weightx = 1.0D;
			constraintsSeparateHTML.insets = new Insets(2, 4, 2, 2);
			htmlPanel.add(getSeparateHTMLCheckbox(), constraintsSeparateHTML);
		}
		return htmlPanel;
	}

	private JComboBox getHTMLStylesheetsCombo() {
		if (htmlStylesheetsCombo == null) {
			// Lists every HTMLTransformation constant; the DTD stylesheet stays the choice until
			// initDefaultStyleSheet changes it.
			htmlStylesheetsCombo = new JComboBox(HTMLTransformation.values());
			htmlStylesheetsCombo.setName("htmlStylesheetsCombo");
			htmlStylesheetsCombo.setSelectedItem(HTMLTransformation.ConvertToHTML_DTD);
			htmlStylesheetsCombo.setVisible(ApplicationContext.isMOSTEditor());
		}
		return htmlStylesheetsCombo;
	}
	
	/**
	 * This method initializes createHTMLCheckbox
	 *
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCreateHTMLCheckbox() {
		if (createHTMLCheckbox == null) {
			createHTMLCheckbox = new JCheckBox(resGUI.getString("XMLFileChooser.CreateHTML"));
			createHTMLCheckbox.setName("createHTMLCheckbox");
			createHTMLCheckbox.setVisible(ApplicationContext.isMOSTEditor());
			// Ticking Create HTML changes whether Separate HTML is enabled, so each click
			// recomputes enablement.
			createHTMLCheckbox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateEnablement();
				}
			});
		}
		return createHTMLCheckbox;
	}
	
	/**
	 * This method initializes separateHTMLCheckbox
	 *
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getSeparateHTMLCheckbox() {
		if (separateHTMLCheckbox == null) {
			separateHTMLCheckbox = new JCheckBox(resGUI.getString("XMLFileChooser.SeparateHTML"));
			separateHTMLCheckbox.setName("separateHTMLCheckbox");
		}
		return separateHTMLCheckbox;
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		setName("XMLFileChooser");
		setPreferredSize(new Dimension(600,550));
		setSize(555, 552);
		setMinimumSize(new Dimension(500,450));
		// Reacts only to filter changes; the flag is set before updateVisibility reads it.
		addPropertyChangeListener("fileFilterChanged", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// the filter and visibility panels are hidden for the MOST database format
				hideFilterPanel = getFileFilter() != null && getFileFilter() == XMLFilter.MOST_DATABASE_FILTER;
				updateVisibility();
			}
		});
	}
	
	protected void updateVisibility() {
		// Panels not yet created by their getters are skipped; showSaveDialog attaches them as the
		// accessory and, in the MOST editor, calls this method again.
		if (filterPanel != null) {
			filterPanel.setVisible(!hideFilterPanel);
		}
		if (accessVisibilityPanel != null) {
			accessVisibilityPanel.setVisible(!hideFilterPanel);
		}
		updateEnablement();
	}

	/**
	 * Returns whether the filter panel restricts the exported elements.
	 *
	 * @return boolean the filter state of the filter panel
	 */
	public boolean isFiltered() {
		return getFilterPanel().isFiltered();
	}

	/**
	 * This method shows the FileChooser in SAVE mode with the view
	 * depending on the format.
	 *
	 * @param _parent
	 * @param factory
	 * @return int value depending on FileChooser.APPROVE_OPTION
	 */
	public int showSaveDialog(java.awt.Component _parent, Factory factory) {
		// Hands the factory to the filter panel before the accessory, built lazily on first use,
		// is attached.
		getFilterPanel().setFactory(factory);
		setDialogType(JFileChooser.SAVE_DIALOG);
		setAccessory(getXMLFileChooserPanel());
		// In the MOST editor the factory must be an XMLFactory because of the casts below. Its
		// current file is renamed to the extension of the selected filter, which must be a
		// GeneralFileFilter.
		if (ApplicationContext.isMOSTEditor()) {
			updateVisibility();
			if (((XMLFactory) factory).getFile() != null) {
				File currentFile = ((XMLFactory) factory).getFile();
				currentFile = FileUtils.replaceExtension(currentFile, ((GeneralFileFilter) getFileFilter()).getExtension());
				setSelectedFile(currentFile);
			}
			// With null approve text the chooser keeps the button label of the SAVE dialog type
			// set above.
			return showDialog(_parent, null);
		}
		else {
			// Outside the MOST editor a bus is required. The selection dialog runs only if no bus
			// was set before, and cancelling it returns CANCEL_OPTION without showing the chooser.
			if (mostBus == null) {
				mostBus = showBusDialog(_parent, factory);
			}

			if (mostBus != null) {
				// A file preset by prepareData or by an earlier call is kept; otherwise a name is
				// computed from the factory, current directory and bus.
				if (getSelectedFile() == null) {
					setSelectedFile(ExportFileHelper.computeFilename(factory, getCurrentDirectory(), mostBus, null));
				}
				return showDialog(_parent, null);
			}
			else {
				return JFileChooser.CANCEL_OPTION;
			}
		}
	}

	private MOSTBus showBusDialog(Component _parent, Factory factory) {
		ElementListDialog eld = new ElementListDialog(MainController.getDefaultParentStaticFrame(), factory, MOSTBus.class,
				0, false);
		eld.open();
		// A cancelled list dialog yields null, which showSaveDialog treats as a cancel.
		return (MOSTBus) (eld.hasBeenCanceled() ? null : eld.getSelectedObject());
	}

	public MOSTBus getMostBus() {
		return mostBus;
	}

	public boolean exportHTML() {
		return getCreateHTMLCheckbox().isSelected();
	}

	public boolean exportHTMLIntoSeparateFiles() {
		return getSeparateHTMLCheckbox().isSelected();
	}

	public ExportContext getExportContext() {
		FileFilter fileFilter = getFileFilter();
		// The format comes from the selected XML filter only for XML exports. Otherwise, e.g. for
		// an HTML export with the DTD stylesheet, it is the format that the stylesheet reports
		// through getXMLFormat.
		boolean isXML = (exportType == ExportType.XML_EXPORT && fileFilter instanceof XMLFilter);
		XMLFactory.FileFormat exportFormat = (isXML) ? ((XMLFilter) fileFilter).getExportFormat() : getHTMLStylesheet().getXMLFormat();
		ExportContext exportContext = new ExportContext(this.fct);
		exportContext.setExportType(exportType);
		exportContext.setFileFormat(exportFormat);
		exportContext.setExportHTML(exportHTML());
		// The stylesheet is passed even when no HTML is requested.
		exportContext.setStylesheet(getHTMLStylesheet());
		exportContext.setExportHTMLIntoSeparateFiles(exportHTMLIntoSeparateFiles());
		exportContext.setChosenAccessVisibilities(getChosenAccessVisibilities());
		exportContext.setMostBus(getMostBus());
		// Without an active filter the context gets no FBlock or function lists.
		if (isFiltered()) {
			exportContext.setFBlocks(getFilteredFBlocks());
			exportContext.setFunctions(getFilteredFunctions());
		}
		return exportContext;
	}

	public boolean open(Factory fct, AbstractExportFilter filter) {
		// Returns false without showing anything when the filter cannot be applied; otherwise it
		// returns true only when the user approves.
		if (!prepareData(fct, filter)) {
			return false;
		}
		return showSaveDialog(MainController.getDefaultParentStaticFrame(), fct) == APPROVE_OPTION;
	}

	public boolean prepareData(Factory fct, AbstractExportFilter filter) {
		// Only ExportFilterMOST settings can be applied here.
		if (!(filter instanceof ExportFilterMOST)) {
			return false;
		}
		ExportFilterMOST f = (ExportFilterMOST) filter;
		// A bus of another type leaves any earlier mostBus in place.
		if (f.bus instanceof MOSTBus) {
			mostBus = (MOSTBus) f.bus;
		}
		// Presetting the file, and the bus above, lets showSaveDialog skip the bus dialog and the
		// filename computation outside the MOST editor.
		setSelectedFile(new File(f.filePath));
		getFilterPanel().setFBlocks(f.fBlocks);
		getFilterPanel().setFunctions(f.functions);
		getAccessVisibilityPanel().presetVisibilities(f.visibilities);
		// HTML requests select the HTML filter; otherwise the DTD filter is only added to the
		// choices, not selected.
		if (f.createHTML) {
			setFileFilter(HTMLFilter.HTML_FILTER);
		}
		else {
			addChoosableFileFilter(XMLFilter.MOST_FCATDTD_FILTER);
		}
		return true;
	}
}
