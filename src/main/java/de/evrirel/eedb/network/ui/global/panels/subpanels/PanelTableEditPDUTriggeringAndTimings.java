/*
 * Wraps the PDU triggering table in a vertical split pane, with the table's scroll pane on top and
 * an AbsolutelyScheduledTimingPanel below, placed under a header and above the button panel.
 * Selecting a row pushes the selected PDUTriggering into the timings panel. updateContent and
 * contextConfigChanged hand the configuration registered with UIController to the timings panel
 * and redraw the table. Editing opens a PDUTriggeringDialog with some columns locked, but only
 * when none of the chosen triggerings has a frame instance; otherwise the parent's dialog is used.
 * The split pane and timings panel are built lazily by their getters, which initialize relies on.
 */
package de.evrirel.eedb.network.ui.global.panels.subpanels;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.businessobjects.ConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.PDUTriggering;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.element.ConfigurableRelationDialog;
import de.evrirel.eedb.network.ui.dialog.element.PDUTriggeringDialog;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;

import java.util.Collection;

import javax.swing.JSplitPane;

public class PanelTableEditPDUTriggeringAndTimings extends PanelTableEditPDUTriggering
{
	/**
	 * Column set that combines selection, AST inheritance, inherited triggering, send type, both
	 * cycle times, delay, repetition count, mux start delay and the mux flag from PDU and message
	 * triggerings.
	 */
	public static final ConfigurableAttributeRef<?, ?>[] TRIGGERING_WITH_AST_REFS =
        new ConfigurableAttributeRef<?, ?>[] {ConfigurableVersionPart.SELECTED_REF,
                                              PDUTriggering.INHERIT_AST_REF,
                                              MessageTriggering.INHERITED_TRIGGERING_PRIM_REF,
                                              MessageTriggering.SEND_TYPE_REF,
                                              PDUTriggering.MUX_CYCLE_TIME1_REF,
                                              MessageTriggering.CYCLE_TIME_2_REF,
                                              MessageTriggering.DELAY_TIME_REF,
                                              MessageTriggering.NR_OF_REPETITION_REF,
                                              PDUTriggering.MUX_START_DELAY_TIME_REF,
                                              PDUTriggering.IS_MUX_REF, };
	
	
	/**
	 * Both components are null until their getter first runs; access them only through the
	 * getters.
	 */
	private JSplitPane splitPane;
    private AbsolutelyScheduledTimingPanel timingsPanel;

    public PanelTableEditPDUTriggeringAndTimings(Class<?> type, ConfigurableAttributeRef<?, ?>[] refs, boolean useCopyButton) {
		super(type, refs, useCopyButton);
	}
	
	/**
	 * Built once, on first call. A resize weight of 0.8 gives the table 80% of any extra height
	 * and the timings panel 20%. One-touch expand lets the user collapse either side.
	 */
	protected JSplitPane getSplitPane()
    {
        if (splitPane == null)
        {
            splitPane = new JSplitPane();
            splitPane.setName("splitPane");
            splitPane.setDividerLocation(0.7D);
            splitPane.setResizeWeight(0.8D);
            splitPane.setBorder(null);
            splitPane.setDividerSize(10);
            splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
            // In a vertical split the "left" component is the top one, so the table sits above the
            // timings.
            splitPane.setLeftComponent(getScrollPane());
            splitPane.setRightComponent(getTimingsPanel());
            splitPane.setOneTouchExpandable(true);
        }

        return splitPane;
    }
	
	private AbsolutelyScheduledTimingPanel getTimingsPanel()
    {
        if (timingsPanel == null)
        {
            timingsPanel = new AbsolutelyScheduledTimingPanel();
            timingsPanel.setName("timingsPanel");
        }

        return timingsPanel;
    }
	
	@Override
	protected void initialize() {
		// One growing column; row 3 fills and grows, and rows 1, 5 and 7 are default height with
		// related gaps between. Row 7 stays empty.
		setLayout(new FormLayout(new ColumnSpec[] {ColumnSpec.decode("default:grow(1.0)")}, new RowSpec[] {
				FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
				RowSpec.decode("fill:default:grow(1.0)"), FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC }));
		// The header goes in row 1, the split pane in the growing row 3 so it takes all spare
		// height, and the buttons in row 5.
		add(getHeaderPanel(), new CellConstraints(1, 1));
		add(getSplitPane(), new CellConstraints(1, 3));
		add(getButtonPanel(), new CellConstraints(1, 5));
	}
	
	@Override
	protected void viewSelectionChanged(int pSelectedRowNum) {
		super.viewSelectionChanged(pSelectedRowNum);
		// Runs after the parent's selection handling, so the timings panel follows the newly
		// selected row. The cast requires every row object to be a PDUTriggering.
		getTimingsPanel().setElement((PDUTriggering)getSelection());
	}
	
	/**
	 * Called again from updateContent. updateUI re-renders the table cells, whose values can
	 * depend on the current configuration.
	 */
	public void contextConfigChanged() {
        getTimingsPanel().setConfiguration(UIController.getConfigurationRegistered());
        getSortingTable().updateUI();
    }
	
	/**
	 * Changes only the timings panel. The table is not redrawn here, unlike contextConfigChanged.
	 */
	public void setConfiguration(Configuration cfg)
    {
        getTimingsPanel().setConfiguration(cfg);
    }
	
	@Override
    protected void updateContent()
    {
        super.updateContent();

        // After the parent reloads the rows, the timings panel and table are re-synced with the
        // registered configuration.
        contextConfigChanged();
    }
	
	@Override
	protected ConfigurableRelationDialog createDialog(Collection<Configurable> rowObjects, boolean editable) {
        // One triggering with a frame instance is enough to fall back to the parent's dialog. An
        // empty collection passes this check, so callers must supply at least one row.
        if (!canEditTimings(rowObjects))
            return super.createDialog(rowObjects, editable);
        return createTimingDialog(rowObjects, editable);
    }

    private PDUTriggeringDialog createTimingDialog(Collection<Configurable> rowObjects, boolean editable) {
        // The first row object is the template for the dialog and its attribute refs, even when
        // several rows are edited together.
        PDUTriggering rowObject = (PDUTriggering)rowObjects.iterator().next();
        boolean multiSelect = rowObjects.size() > 1;
        PDUTriggeringDialog dialog = new PDUTriggeringDialog(rowObjects, rowObject, getAttributeRefs(rowObject), editable, multiSelect);
        // The AST-inheritance and mux columns are always locked here. The inherited-triggering
        // column is also locked once more than one row is edited.
        dialog.disableColumn(PDUTriggering.INHERIT_AST_REF);
        dialog.disableColumn(PDUTriggering.IS_MUX_REF);
        
        if(multiSelect)
        {
        	dialog.disableColumn(MessageTriggering.INHERITED_TRIGGERING_PRIM_REF);
        }
        
        return dialog;
    }

    /**
     * Returns false as soon as any triggering has a frame instance, and true for an empty
     * collection. Each element must be a PDUTriggering.
     */
    private boolean canEditTimings(Collection<Configurable> rowObjects) {
        for (Configurable c : rowObjects)
        {
            if (((PDUTriggering)c).getFrameInstance() != null)
                return false;
        }
        return true;
    }

}
