package de.evrirel.eedb.network.ui.dialog;

import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.general.renderer.ElementInConfigurationListCellRenderer;
import de.evrirel.eedb.network.ui.general.renderer.ElementListCellRenderer;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JList;

/**
 * List of elements that shows the tooltip of the element under the mouse.
 */
public class JToolTipList extends JList
{
    public JToolTipList()
    {
        this(true);
    }

    /**
     * @param pSelectable false makes the entries unselectable
     */
    public JToolTipList(boolean pSelectable)
    {
        super();
        // The configuration is read from UIController once, when the list is built.
        this.setCellRenderer(new ElementInConfigurationListCellRenderer(UIController.getConfiguration()));
        if(!pSelectable)
        {
            // Selectable lists keep the default selection model.
            this.setSelectionModel(new UnselectableListSelectionModel());
        }
    }

    /**
     * The tooltip comes from an ElementListCellRenderer for the entry under the mouse; other
     * renderers and empty space give the list's own tooltip.
     */
    @Override
    public String getToolTipText(MouseEvent event)
    {
        // The instanceof test also guards the cast below when another renderer was set later.
        if(event != null && this.getCellRenderer() instanceof ElementListCellRenderer)
        {
            Point p = event.getPoint();
            int index = this.locationToIndex(p);
            Rectangle cellBounds;
            // locationToIndex returns the nearest cell, even for points below the last entry, and
            // -1 for an empty list. The bounds must therefore contain the point before that entry
            // is asked.
            if(index != -1 && (cellBounds = this.getCellBounds(index, index)) != null && cellBounds.contains(p.x, p.y))
            {
                String tip = ((ElementListCellRenderer)this.getCellRenderer()).getToolTipText(this.getModel().getElementAt(index));
                if(tip != null)
                    return tip;
            }
        }
        // The no-argument form gives the list's own tooltip, not one for the mouse position.
        return super.getToolTipText();
    }
}
