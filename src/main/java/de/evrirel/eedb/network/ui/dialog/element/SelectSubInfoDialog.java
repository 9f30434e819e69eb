/*
 * Dialog for choosing sub-infos of a processing module and appending them to a
 * CANProcessingModuleTableModel. The selector panel is built from the factory, the forMost flag
 * and the module; forMost also chooses between fixed header texts and texts from the GUI bundle.
 * On Apply, each selected unserved entry is copied, registered with the factory and added as a row
 * that also carries the chosen direction, port, configuration and bus. open builds the dialog and
 * focuses the panel's search field before making it visible.
 */
package de.evrirel.eedb.network.ui.dialog.element;

import com.jgoodies.swing.AbstractDialog;
import com.jgoodies.swing.panels.HeaderPanel;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.businessobjects.can.AbstractProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.AbstractTransfer;
import de.evrirel.eedb.network.businessobjects.can.UnservedSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.can.subpanels.CANProcessingModuleTableModel;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.tellevo.swing.table.JNewSortingTable;
import de.tellevo.swing.table.SortableOverColumnsTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class SelectSubInfoDialog extends AbstractDialog {

	private static final ResourceBundle resGUI = GUIResources.getBundle();

    private final Factory fct;
	private final boolean forMost;
	/**
	 * Rows are appended here on each Apply; the dialog keeps no list of its own of what it added.
	 */
	private final CANProcessingModuleTableModel tableModel;
	private final AbstractProcessingModule abstractProcessingModule;

	private HeaderPanel headerPanel;
    private JPanel buttonPanel;
    private JPanel contentPanel;
    private SubInfoSelectorPanel selectorPanel;

	public SelectSubInfoDialog(Factory fct,  CANProcessingModuleTableModel model, boolean forMost, AbstractProcessingModule<? extends AbstractTransfer> abstractProcessingModule)
    {
        super(MainController.getDefaultParentStaticFrame());
		this.fct = fct;
		tableModel = model;
		this.forMost = forMost;
		this.abstractProcessingModule = abstractProcessingModule;
    }

    @Override
    protected JComponent buildContent() {
        if (contentPanel == null) {
            contentPanel = new JPanel();
            contentPanel.setName("contentPanel");
            contentPanel.setLayout(new BorderLayout());
			contentPanel.setPreferredSize(new Dimension(780,650));
			contentPanel.add(getSubInfoSelectorPanel());
			contentPanel.add(getButtonPanel(), BorderLayout.SOUTH);

        }
        return contentPanel;
	}

	@Override
	protected JComponent buildHeader() {
        return getHeaderPanel();
    }

    @Override
    protected HeaderPanel getHeaderPanel() {
		if (headerPanel == null) {
            headerPanel = new HeaderPanel();
			
			String title = forMost 
					? "Optypes mit Parametern / Signalen wählen"
					: resGUI.getString("SelectSignalPositionsDialog.Title.Text");
			String msg = forMost 
					? "Wählen Sie ein oder mehrere Optypes und ein oder mehrere Parameter / Signale dazu aus."
					: resGUI.getString("SelectSignalPositionsDialog.Text.Message");
			
            headerPanel.setTitle(title);
            headerPanel.setDescription(msg);
            headerPanel.setIcon(ResourceUtils.getIcon("dialog.element.icon"));
            headerPanel.setName("headerPanel");
        }
        return headerPanel;
    }

    protected JPanel getButtonPanel() {
        if (buttonPanel == null) {
			// Apply runs doApply, which adds rows to the table model without closing anything
			// itself.
			buttonPanel = buildButtonBarWithOKCancelApply();
            buttonPanel.setName("buttonPanel");
        }
        return buttonPanel;
    }

	protected SubInfoSelectorPanel getSubInfoSelectorPanel() {
		if (selectorPanel == null) {
			selectorPanel = new SubInfoSelectorPanel(fct, forMost, abstractProcessingModule);
			selectorPanel.setName("subInfoselectorPanel");
        }
		return selectorPanel;
    }

	@Override
	public void doApply() {
		// selectorPanel is read directly, so the content must already be built, as open ensures by
		// calling build.
		for (UnservedSubInfo unserved : selectorPanel.getSelectedSubInfos()) 
		{
			// Copies go into the table rather than the selected objects, and each copy is
			// registered with fct before its row is added.
			AbstractInfo info = unserved.getInfo().copy();
			info.registerSlaves(fct);
			AbstractSubInfo subInfo = unserved.getSubInfo().copy();
			subInfo.registerSlaves(fct);

			// The direction flag becomes the string SEND or RECV, and internal infos get a null
			// port. Every row from one Apply shares the same configuration and the currently
			// selected bus.
			tableModel.addRow(
					info, 
					subInfo, 
					selectorPanel.isSenderDirection() ? "SEND" : "RECV",
					info.isInternal() ? null : selectorPanel.getPort(),
				    fct.getConfiguration(),    		// modulSet
				    getSelectedBus());  // triggering
		}
		super.doApply();
	}

	private Bus getSelectedBus() {
		JNewSortingTable bussesTable = selectorPanel.getAvailableTriggeringCheckTable();
		int rowIdx = bussesTable.getSelectedSortedRow();
		// The cast relies on the bus table's model being a SortableOverColumnsTableModel of Bus
		// rows.
		SortableOverColumnsTableModel<Bus> busTableModel =  (SortableOverColumnsTableModel)bussesTable.getModel();
		return busTableModel.getRowObject(rowIdx);
	}

    // Overrides ****************************************************************
	@Override
	public void open() {
		build();
		// Reset on each open so that a dialog cancelled earlier does not still report cancelled
		// when reopened.
		canceled = false;
		// Focus is requested before setVisible, which may block while the dialog is open.
		getSubInfoSelectorPanel().setFocusToSearchField();
        setVisible(true);
	}
}
