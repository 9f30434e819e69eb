/*
 * Dialog for picking infos from a tree built by an InfoTreeModel over the given factory. Each
 * constructor stores the model and the selection mode, then at once creates the InfoSelectorPanel,
 * whose lazy getter reads both fields, and hides part of its structure filter panel. buildContent
 * and buildHeader supply what AbstractDialog lays out. A double-click in the tree accepts the
 * dialog, and the caller reads the choice afterwards with getSelectedInfos.
 */
package de.evrirel.eedb.network.ui.dialog.element;

import com.jgoodies.layout.Resizer;
import com.jgoodies.swing.AbstractDialog;
import com.jgoodies.swing.panels.HeaderPanel;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.global.Frame;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.infotree.InfoTreeModel;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class SelectInfoDialog extends AbstractDialog {

    /**
     * Fixed at construction and installed on the tree when the selector panel is first built.
     */
    private final InfoTreeModel infoTreeModel;
	/**
	 * A tree selection mode constant, applied to the tree's selection model.
	 */
	private final int selectionMode;
	private HeaderPanel headerPanel;
    private JPanel buttonPanel;
    private JPanel contentPanel;
	private InfoSelectorPanel selectorPanel;

	public SelectInfoDialog(final Factory fct,
    		final boolean withMessages,
    		final boolean withBlocks,
    		int selectionModel) {
        super(MainController.getDefaultParentStaticFrame());
        this.infoTreeModel = new InfoTreeModel(fct, withMessages, withBlocks, false);
		this.selectionMode = selectionModel;
		// Must come after both fields are set, because this first call builds the panel and
		// installs infoTreeModel and selectionMode on its tree.
		getInfoSelectorPanel().getStructureFilterPanel().setVisible(false);
    }

	public SelectInfoDialog(final Factory fct,
			final Collection<MessageStructure> structureFilter,
			final Collection<Frame> frameFilter,
			InfoTreeModel.OptypeFilter opFilter,
			InfoTreeModel.FrameFilter ffilter,
			int selectionMode) {
        super(MainController.getDefaultParentStaticFrame());
        this.infoTreeModel = new InfoTreeModel(fct, structureFilter, frameFilter, opFilter, ffilter, true);
        this.selectionMode = selectionMode;
		// This variant keeps the structure filter panel visible but hides its internal-signal
		// button.
		getInfoSelectorPanel().getStructureFilterPanel().getInternalSignalButton().setVisible(false);
    }

    @Override
    protected JComponent buildContent() {
        if (contentPanel == null) {
            contentPanel = new JPanel();
            contentPanel.setName("contentPanel");
            contentPanel.setLayout(new BorderLayout());
            contentPanel.add(getInfoSelectorPanel());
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
			headerPanel.setName("headerPanel");
            headerPanel.setTitle("Frame/Struktur/Optype Auswahl");
            headerPanel.setDescription("Wählen Sie Frame, Struktur oder Optype aus.");
            headerPanel.setIcon(ResourceUtils.getIcon("dialog.element.icon"));
        }
        return headerPanel;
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

	protected InfoSelectorPanel getInfoSelectorPanel() {
		if (selectorPanel == null) {
			selectorPanel = new InfoSelectorPanel();
			selectorPanel.setName("infoSelectorPanel");
	        selectorPanel.getInfoTree().setModel(infoTreeModel);
			selectorPanel.getInfoTree().getSelectionModel().setSelectionMode(selectionMode);
			// A double-click calls doAccept, the same as confirming the dialog; single clicks only
			// change the selection.
			selectorPanel.getInfoTree().addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(final MouseEvent e){
					if(e.getClickCount() == 2) {
						doAccept();
					}
				};
			});
		}
		return selectorPanel;
	}

	public List<AbstractInfo> getSelectedInfos() {
		// Reads the selector panel's tree directly. Both constructors create the panel, so this
		// works even before the dialog is shown.
		return selectorPanel.getInfoTree().getSelectedInfos();
	}

    @Override
    protected void resizeHook(final JComponent parent) {
        new Resizer(0.5f).resize(parent);
    }
}
