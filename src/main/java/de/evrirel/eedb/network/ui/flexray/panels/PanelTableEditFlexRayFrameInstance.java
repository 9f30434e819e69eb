/*
 * Shows FlexRay frame instances in the inherited sorting table and places a timing panel for the
 * selected instance below it in a vertical split pane. Selecting a row hands that instance to the
 * timing panel, and a configuration change pushes the registered configuration into the panel and
 * then resets the table's UI. Editing opens a PDU triggering dialog whose disabled columns depend
 * on how many rows are edited.
 */
package de.evrirel.eedb.network.ui.flexray.panels;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.businessobjects.global.FlexRayFrameInstance;
import de.evrirel.eedb.network.businessobjects.global.Frame;
import de.evrirel.eedb.network.businessobjects.global.FrameInstance;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.element.PDUTriggeringDialog;
import de.evrirel.eedb.network.ui.ethernet.panels.PanelTableEditFrameInstance;
import de.evrirel.eedb.network.ui.global.panels.subpanels.AbsolutelyScheduledTimingPanel;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;

import java.util.Collection;

import javax.swing.JSplitPane;

public class PanelTableEditFlexRayFrameInstance extends PanelTableEditFrameInstance {

    private JSplitPane splitPane;
    private AbsolutelyScheduledTimingPanel timingsPanel;

    public PanelTableEditFlexRayFrameInstance(final Class<? extends Frame> pContainerClass,
            ConfigurableAttributeRef<?, ?>[] pAttributeRefs) {
        super(pContainerClass, pAttributeRefs);
    }

    public void contextConfigChanged() {
        // The timing panel receives the configuration currently registered with UIController, then
        // the table's UI is reset so its rows redraw.
        getTimingsPanel().setConfiguration(UIController.getConfigurationRegistered());
        getSortingTable().updateUI();


    }

    /**
     * This method initializes splitPane
     * 
     * @return javax.swing.JSplitPane
     */
    protected JSplitPane getSplitPane() {
        if (splitPane == null) {
            splitPane = new JSplitPane();
            splitPane.setName("splitPane");
            splitPane.setDividerLocation(0.7);
            // With a vertical orientation the left component is the top one, so the table scroll
            // pane sits above the timing panel; a resize weight of 0.8 gives the table 80 of every
            // 100 extra pixels of height and the timing panel 20.
            splitPane.setResizeWeight(0.8);
            splitPane.setBorder(null);
            splitPane.setDividerSize(10);
            splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
            splitPane.setLeftComponent(getScrollPane());
            splitPane.setRightComponent(getTimingsPanel());
            splitPane.setOneTouchExpandable(true);
        }
        return splitPane;
    }

    /**
     * This method initializes timingsPanel
     * 
     * @return the timing panel
     */
    private AbsolutelyScheduledTimingPanel getTimingsPanel() {
        if (timingsPanel == null) {
            timingsPanel = new AbsolutelyScheduledTimingPanel();
            timingsPanel.setName("timingsPanel");
            // The columns are removed only when the panel is first created, so every later call
            // returns the same reduced table.
            timingsPanel.getTimingSortingTable().removeColumns(2, 4);
        }
        return timingsPanel;
    }

    protected void initialize() {
        // One growing column; row 1 fills and takes all extra height for the split pane, and row 3
        // holds the button panel at its default height below a related gap.
        FormLayout formLayout1 = new FormLayout(
                new ColumnSpec[] { ColumnSpec.decode("default:grow(1.0)") },
                new RowSpec[] { RowSpec.decode("fill:default:grow(1.0)"), FormFactory.RELATED_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC });
        this.setLayout(formLayout1);
        this.add(getSplitPane(), new CellConstraints(1, 1));
        this.add(getButtonPanel(), new CellConstraints(1, 3));
    }

    protected void viewSelectionChanged(int pSelectedRowNum) {
        super.viewSelectionChanged(pSelectedRowNum);
        // The selection is cast to FlexRayFrameInstance, so every row object must be of that type;
        // a null selection passes the cast unchanged.
        getTimingsPanel().setElement((FlexRayFrameInstance) getSelection());
    }



    public PDUTriggeringDialog createDialog(Collection<Configurable> pRowObjects, boolean pIsEditing) {
        // The first object of the collection stands for all rows when the attribute refs are
        // chosen; an empty collection makes next() throw NoSuchElementException.
        FlexRayFrameInstance rowObject = (FlexRayFrameInstance) pRowObjects.iterator().next();

        boolean multiSelect = pRowObjects.size() > 1;
        PDUTriggeringDialog dialog = new PDUTriggeringDialog(pRowObjects, rowObject,
                getAttributeRefs(rowObject), pIsEditing, multiSelect);
        // INHERIT_AST_REF is disabled in every case and INHERITED_FRAME_PRIM_REF only when more
        // than one row is edited, so one row disables one column and two rows disable both.
        dialog.disableColumn(FlexRayFrameInstance.INHERIT_AST_REF);

        if (multiSelect)
            dialog.disableColumn(FrameInstance.INHERITED_FRAME_PRIM_REF);

        return dialog;
    }


}
