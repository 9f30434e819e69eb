/*
 * Builds the AUTOSAR 4.x export dialog on top of the shared base: option checkboxes, a 4.2.1 or
 * 4.3.0 schema choice, and a tabbed pane of ECU extracts and CPU-port extracts. Each component is
 * created on its getter's first call and cached in a field, so later calls return the same
 * instance. prepareData copies an ExportFilterAUTOSAR41's settings into these components, and
 * prepareEcuExtractPanel decides which extract tab stays editable. The selected radio button
 * drives getASRType, and clicking either radio button calls updateExportFile.
 */
package de.evrirel.eedb.network.ui.dialog.export.autosar;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.swing.panels.HeaderPanel;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.exchange.filter.AbstractExportFilter;
import de.evrirel.eedb.network.exchange.filter.AbstractExportFilterAUTOSAR;
import de.evrirel.eedb.network.exchange.filter.ExportFilterAUTOSAR41;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.ElementResources;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;

/**
 * This Dialog holds the export options for AUTOSAR4.1
 *
 */
public class AUTOSAR41ExportDialog extends AbstractAUTOSARExportDialog {


	/**
	 * Cached by getSchemaPanel and getOptionPanel; null until those run.
	 */
	private JPanel schemaPanel;
	private JPanel optionPanel;

	private JRadioButton buttonSchema430;
	private ButtonGroup schemaGroup;
	private JRadioButton buttonSchema421;
	private JCheckBox boxCreateUUIDs;
	private JCheckBox boxExportFunctions;
	private JCheckBox boxExportTP;
	private JCheckBox boxExportErrors;

	/**
	 * Holds the ECU tab and the CPU-port tab; built by getExtractsPane.
	 */
	private JTabbedPane extractsPane;
	private AutosarExportCpuPortExtractPanel cpuPortExtractsPanel;

	public AUTOSAR41ExportDialog(Frame defaultParentFrame, Factory factory) {
		super(defaultParentFrame, factory, ExportRunResult.FILE_TYPE.AUTOSAR41);
	}
	
	@Override
	protected com.jgoodies.swing.panels.HeaderPanel getHeaderPanel() {
		// Built once; later calls reuse the same header with the 4.1 title, description and icon
		// from the resources.
		if (headerPanel == null) {
			headerPanel = new HeaderPanel();
			headerPanel.setTitle(ResourceUtils.getString("dialog.autosar41.title"));
			headerPanel.setDescription(ResourceUtils.getString("dialog.autosar41.description"));
			headerPanel.setIcon(ResourceUtils.getIcon("dialog.autosar41.icon"));
			headerPanel.setName("headerPanel");
		}
		return headerPanel;
	}
	
	@Override
	protected boolean isAutosar41() {
		return true;
	}
	
	@Override
	protected JPanel getOptionPanel() {
		if (optionPanel == null) {

			//Create the panel for the options in this dialog
			optionPanel = new JPanel();
			optionPanel.setName("optionPanel");

			// Four columns (two growing columns, each followed by a 2dlu gap) and three rows.
			// UUIDs, TP and errors fill column 1, rows 1 to 3. Functions and full config fill
			// column 3, rows 1 and 2.
			optionPanel.setLayout(new FormLayout(new ColumnSpec[] {
					ColumnSpec.decode("pref:grow"),
			        ColumnSpec.decode("2dlu"),
			        ColumnSpec.decode("pref:grow"),
			        ColumnSpec.decode("2dlu")},
			        new RowSpec[] {
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC}));

			optionPanel.add(getCheckBoxCreateUUIDs(), "1, 1");
			optionPanel.add(getCheckBoxExportTP(), "1, 2");
			optionPanel.add(getCheckBoxExportFunctions(), "3, 1");
			optionPanel.add(getCheckBoxFullConfig(), "3, 2");
			optionPanel.add(getCheckBoxExportErrors(), "1, 3");
		}
		return optionPanel;
	}

	@Override
	protected JPanel getSchemaPanel() {
		if (schemaPanel == null) {
			schemaPanel = new JPanel();
			schemaPanel.setName("schemaPanel");

			schemaPanel.setLayout(new FormLayout(new ColumnSpec[] {
					FormFactory.DEFAULT_COLSPEC,
			        FormFactory.RELATED_GAP_COLSPEC,
			        FormFactory.DEFAULT_COLSPEC,
			        FormFactory.RELATED_GAP_COLSPEC,
			        FormFactory.DEFAULT_COLSPEC},
			        new RowSpec[] {
					FormFactory.DEFAULT_ROWSPEC
					}));

			JLabel labelSchema = new JLabel("Version:");
			labelSchema.setName("labelSchema");

			schemaPanel.add(labelSchema, new CellConstraints(1,1));
			schemaPanel.add(getSchema421Button(), new CellConstraints(3,1));
			schemaPanel.add(getSchema430Button(), new CellConstraints(5,1));

			// The group is created together with the panel, so the two version buttons exclude
			// each other only once getSchemaPanel has run.
			schemaGroup = new ButtonGroup();
			schemaGroup.add(getSchema421Button());
			schemaGroup.add(getSchema430Button());
		}
		return schemaPanel;
	}
	
	@Override
	protected JComponent getExtractPanel() {
		return getExtractsPane();
	}

	private JTabbedPane getExtractsPane() {
		if (this.extractsPane == null) {
			this.extractsPane = new JTabbedPane();
			this.extractsPane.setName("ExtractFilterPane");
			
			this.extractsPane.setTabPlacement(JTabbedPane.TOP);

			// ECU extracts go to index 0 and CPU-port extracts to index 1; the second insert
			// relies on index 0 already being present.
			this.extractsPane.insertTab(resGUI.getString("AUTOSAR41ExportDialog.Table.ColumnHeader.ECU-Extracts"),
					ElementResources.getIcon(ECU.class),
					getAutosarExportEcuExtractPanel(),
					resGUI.getString("AUTOSAR41ExportDialog.Table.ColumnHeader.ECU-MappingTip"), 0);
			
			this.extractsPane.insertTab(resGUI.getString("AUTOSAR41ExportDialog.Table.ColumnHeader.CPUPort-Extracts"),
					ResourceUtils.getIcon("Port.icon"),
					getAutosarExportCPUPortExtractPanel(),
					resGUI.getString("AUTOSAR41ExportDialog.Table.ColumnHeader.CPUPort-MappingTip"), 1);
		}

		return this.extractsPane;
	}

	@Override
	protected AutosarExportEcuExtractPanel getAutosarExportEcuExtractPanel() {
		if (this.panelExtracts == null) {
			// This replaces the inherited panelExtracts field on first use, and selectedConfig is
			// handed over only at that moment.
			this.panelExtracts = new AutosarExportEcuExtractPanel(factory, false);
			this.panelExtracts.setName("panelExtracts");
			this.panelExtracts.setConfiguration(selectedConfig);
		}

		return this.panelExtracts;
	}

	private AutosarExportCpuPortExtractPanel getAutosarExportCPUPortExtractPanel() {
		if (this.cpuPortExtractsPanel == null) {
			// As with the ECU panel, selectedConfig is passed only when this panel is first
			// created.
			this.cpuPortExtractsPanel = new AutosarExportCpuPortExtractPanel(factory);
			this.cpuPortExtractsPanel.setName("cpuPortExtractsPanel");
			this.cpuPortExtractsPanel.setConfiguration(selectedConfig);
		}

		return this.cpuPortExtractsPanel;
	}

	
	private JCheckBox getCheckBoxCreateUUIDs() {
		if (boxCreateUUIDs == null) {
			boxCreateUUIDs = new JCheckBox("UUID exportieren");
			boxCreateUUIDs.setName("boxCreateUUIDs");
			// Defaults: UUIDs, functions and TP start checked, and the error log starts unchecked.
			boxCreateUUIDs.setSelected(true);
		}
		return boxCreateUUIDs;
	}

	private JCheckBox getCheckBoxExportFunctions() {
		if (boxExportFunctions == null) {
			boxExportFunctions = new JCheckBox("Funktionen exportieren");
			boxExportFunctions.setName("boxExportFiona");
			boxExportFunctions.setSelected(true);
		}
		return boxExportFunctions;
	}

	private JCheckBox getCheckBoxExportTP() {
		if (boxExportTP == null) {
			boxExportTP = new JCheckBox("TP-Export");
			boxExportTP.setName("boxExportTP");
			boxExportTP.setSelected(true);
		}
		return boxExportTP;
	}

	private JCheckBox getCheckBoxExportErrors() {
		if (boxExportErrors == null) {
			boxExportErrors = new JCheckBox("Fehler-Log exportieren");
			boxExportErrors.setName("boxExportErrors");
			boxExportErrors.setSelected(false);
		}
		return boxExportErrors;
	}


	/**
	 * Returns whether the "create UUIDs" option is selected
	 */
	public final boolean getCreateUUIDs() {
		// Unlike the other getters, this reads the field directly, so the option panel must have
		// been built first or boxCreateUUIDs is null.
		return boxCreateUUIDs.isSelected();
	}

	/**
	 * Returns whether the "export functions" option is selected
	 */
	public final boolean getExportFunctions() {
		return getCheckBoxExportFunctions().isSelected();
	}

	/**
	 * Returns whether the "export TP" option is selected
	 */
	public final boolean getExportTP() {
		return getCheckBoxExportTP().isSelected();
	}

	public final boolean getExportErrors() {
		return getCheckBoxExportErrors().isSelected();
	}

	private JRadioButton getSchema430Button() {
		if (buttonSchema430 == null) {
			// 4.2.1 starts selected and 4.3.0 does not, so getASRType yields "AR421" until the
			// user switches.
			buttonSchema430 = new JRadioButton("4.3.0", false);
			buttonSchema430.setName("buttonSchema430");
			buttonSchema430.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Both version buttons refresh the export file on click, keeping it in step
					// with the chosen version.
					updateExportFile();
				}
			});
		}
		return buttonSchema430;
	}

	private JRadioButton getSchema421Button() {
		if (buttonSchema421 == null) {
			buttonSchema421 = new JRadioButton("4.2.1", true);
			buttonSchema421.setName("buttonSchema421");
			buttonSchema421.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					updateExportFile();
				}
			});
		}
		return buttonSchema421;
	}

	@Override
	public boolean getUseSchema43() {
		return getSchema430Button().isSelected();
	}

	@Override
	protected String getASRType(){
		// Example: with 4.3.0 selected this returns "AR430"; otherwise it returns "AR421".
		return this.getUseSchema43() ? "AR430" : "AR421";
	}
	
	/**
	 * @return the selected CPU port extracts that should be exported
	 */
	public Collection<EcuExtractTableItem> getSelectedCPUPortExtracts() {
		// Creates the CPU-port tab if needed, then delegates to it.
		return getAutosarExportCPUPortExtractPanel().getSelectedCPUPortExtracts();
	}
	
	@Override
	protected void prepareEcuExtractPanel(AbstractExportFilterAUTOSAR f) {
		// Filters other than ExportFilterAUTOSAR41, and filters with no ECUs, leave both extract
		// tabs untouched.
		if (!(f instanceof ExportFilterAUTOSAR41)){
			return;
		}
		
		ExportFilterAUTOSAR41 filter = (ExportFilterAUTOSAR41) f;
		
		if (filter.getEcus().isEmpty()){
			return;
		}
		
		// Exactly one ECU plus a CPU port means a CPU-port extract: that tab receives the item and
		// the ECU tab's buttons are locked. Any other case fills the ECU list and locks the
		// CPU-port tab instead. For example, two ECUs with a port, or one ECU without a port, take
		// the else branch.
		if (filter.getEcus().size() == 1 && filter.getCpuPort() != null){
			getAutosarExportCPUPortExtractPanel().prepareItem(filter.getEcus(), filter.getCpuPort(), filter.isBasisPort());
			
			getAutosarExportEcuExtractPanel().getAddButton().setEnabled(false);
			getAutosarExportEcuExtractPanel().getAddSingleButton().setEnabled(false);
			getAutosarExportEcuExtractPanel().getRemoveButton().setEnabled(false);
		}
		else{
			getAutosarExportEcuExtractPanel().initEcusList(filter.getEcus());
			
			getAutosarExportCPUPortExtractPanel().getAddButton().setEnabled(false);
			getAutosarExportCPUPortExtractPanel().getAddSingleButton().setEnabled(false);
			getAutosarExportCPUPortExtractPanel().getRemoveButton().setEnabled(false);
		}
	}

	@Override
	public boolean prepareData(Factory fct, AbstractExportFilter filter) {
		// The superclass always runs first. Its result is ignored, and a filter that is not
		// ExportFilterAUTOSAR41 then yields false.
		super.prepareData(fct, filter);
		
		if (!(filter instanceof ExportFilterAUTOSAR41)){
			return false;
		}

		ExportFilterAUTOSAR41 f = (ExportFilterAUTOSAR41) filter;
		getCheckBoxCreateUUIDs().setSelected(f.isCreateUUIDs());
		getCheckBoxExportErrors().setSelected(f.exportErrors());
		getCheckBoxExportFunctions().setSelected(f.exportFiona());
		getCheckBoxExportTP().setSelected(f.isExportingTP());

		// Uses the field directly, so getSchemaPanel or getSchema430Button must have run before
		// this, or buttonSchema430 is null.
		buttonSchema430.setSelected(f.isUseSchema43());

		// The filter's busses are added to the inherited non-exported list, and refreshList then
		// updates its display.
		nonExportedBussesList.addAll(f.getBusses());
		refreshList();

		// The CPU-port extract buttons are locked here for every 4.1 filter, whichever branch
		// prepareEcuExtractPanel took.
		getAutosarExportCPUPortExtractPanel().getAddButton().setEnabled(false);
		getAutosarExportCPUPortExtractPanel().getAddSingleButton().setEnabled(false);
		getAutosarExportCPUPortExtractPanel().getRemoveButton().setEnabled(false);
		
		return true;
	}
}
