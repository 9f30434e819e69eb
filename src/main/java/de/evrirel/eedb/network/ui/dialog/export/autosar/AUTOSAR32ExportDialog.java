/*
 * Configures the shared AUTOSAR export dialog for AUTOSAR 3.2 output. The constructor passes the
 * AUTOSAR32 file type and then hides the non-exported busses panel. The schema panel hook yields
 * null and the ASR type is the fixed string "AR322". The option panel offers only the full-config
 * checkbox. Preparing the extract panel fills the ECU list from the filter and locks the busses
 * add and remove buttons.
 */
package de.evrirel.eedb.network.ui.dialog.export.autosar;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.exchange.filter.AbstractExportFilterAUTOSAR;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.factory.Factory;

import java.awt.Frame;

import javax.swing.JPanel;

/**
 * extends the abstract AUTOSAR Export Dialog
 */
public class AUTOSAR32ExportDialog extends AbstractAUTOSARExportDialog {

	public AUTOSAR32ExportDialog(Frame defaultParentFrame, Factory factory) {
		super(defaultParentFrame, factory,
				ExportRunResult.FILE_TYPE.AUTOSAR32);
		// init runs only after the superclass constructor has finished.
		init();
	}

	/**
	 * the panel of non-exported busses is not used for autosar 3.2 and is hidden
	 */
	private void init(){
		getnonExportedBussesPanel().setVisible(false);
	}

	@Override
	protected boolean isAutosar41() {
		return false;
	}

	/**
	 * (non-Javadoc)
	 * @see de.evrirel.eedb.network.ui.dialog.export.autosar.AbstractAUTOSARExportDialog#getSchemaPanel()
	 */
	@Override
	protected JPanel getSchemaPanel() {
		// Version 3.2 has no schema version choice, so no schema panel is supplied.
		return null;
	}
	
	/**
	 * (non-Javadoc)
	 * @see de.evrirel.eedb.network.ui.dialog.export.autosar.AbstractAUTOSARExportDialog#getASRType()
	 */
	@Override
	protected String getASRType() {
		return "AR322";
	}
	
	/**
	 * (non-Javadoc)
	 * @see de.evrirel.eedb.network.ui.dialog.export.autosar.AbstractAUTOSARExportDialog#getOptionPanel()
	 */
	@Override
	protected JPanel getOptionPanel() {
		//Create the panel for the options in this dialog
		JPanel optionPanel = new JPanel();
		optionPanel.setName("optionPanel");
		
		// Three columns and three rows, with unrelated gaps in column 2 and row 2. Only cell 1,1
		// is filled, so the checkbox sits alone in the top-left corner.
		FormLayout layout = new FormLayout(new ColumnSpec[] {
				FormFactory.DEFAULT_COLSPEC,
		        FormFactory.UNRELATED_GAP_COLSPEC,
		        FormFactory.DEFAULT_COLSPEC},
		        new RowSpec[] {
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.UNRELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC});

		optionPanel.setLayout(layout);
		
		// Nothing here caches the panel, so each call builds a new one.
		optionPanel.add(getCheckBoxFullConfig(), "1, 1");
		
		return optionPanel;
	}
	
	@Override
	protected void prepareEcuExtractPanel(AbstractExportFilterAUTOSAR f) {
		getAutosarExportEcuExtractPanel().initEcusList(f.getEcus());
		
		// The busses list stays read-only for 3.2, in line with its panel being hidden in init.
		getNonExportedBussesAddRemovePanel().getAddButton().setEnabled(false);
		getNonExportedBussesAddRemovePanel().getRemoveButton().setEnabled(false);
	}
}
