/*
 * Shows partial objects held in its list model and resolves them into complete objects through an
 * assigned Factory. The selection getters return these complete objects, and tooltips are built
 * from them. setFactory must therefore be called before any selected value or tooltip is
 * requested.
 */
package de.evrirel.eedb.network.ui.dialog;

import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.general.renderer.ElementInConfigurationListCellRenderer;
import de.evrirel.eedb.network.ui.general.renderer.ElementListCellRenderer;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

/**
 * List whose entries are partial objects read completely from the factory.
 */
public class JFactoryList extends JList
{
    public JFactoryList()
    {
        super();
        this.setCellRenderer(new ElementInConfigurationListCellRenderer(UIController.getConfiguration()));
    }

    public JFactoryList(boolean pSelectable)
    {
        super();
        this.setCellRenderer(new ElementInConfigurationListCellRenderer(UIController.getConfiguration()));
    }

    /**
     * @return Returns the factory.
     */
    public Factory getFactory()
    {
        return this.factory;
    }

    /**
     * @return Returns the selectedValue.
     */
    @Override
    public Object getSelectedValue()
    {
        Object partialObject = super.getSelectedValue();
        if(partialObject != null)
        {
            // Each call reads the object again from the factory; nothing is cached here.
            return this.getFactory().readObject(partialObject);
        }
        else
        {
            return null;
        }
    }

    /**
     * @return Returns the selectedValues.
     */
    @Override
    public Object[] getSelectedValues()
    {
        Object[] partialObjects = super.getSelectedValues();
        // The result keeps the order of the super selection, and an empty selection gives an empty
        // array.
        Object[] objects = new Object[partialObjects.length];
        for(int i = 0; i < partialObjects.length; i++)
        {
            objects[i] = this.getFactory().readObject(partialObjects[i]);
        }

        return objects;
    }

    /**
     * @param newFactory The factory to set.
     */
    public void setFactory(Factory newFactory)
    {
        this.factory = newFactory;
    }

    @Override
    public String getToolTipText(MouseEvent event)
    {
        if(event != null)
        {
            Point p = event.getPoint();
            int index = this.locationToIndex(p);
            ListCellRenderer r = this.getCellRenderer();
            Rectangle cellBounds;

            // locationToIndex returns the nearest cell even when the mouse is below the last one,
            // so the cell-bounds check makes sure the pointer is really over that cell.
            if(index != -1 && r != null && (cellBounds = this.getCellBounds(index, index)) != null && cellBounds.contains(p.x, p.y))
            {
                ListSelectionModel lsm = this.getSelectionModel();
                // The renderer component is fetched only to check that it is a JComponent; the tip
                // text itself comes from the renderer.
                Component rComponent = r.getListCellRendererComponent(this, this
                        .getModel().getElementAt(index), index, lsm
                        .isSelectedIndex(index), (this.hasFocus()) && (lsm
                        .getLeadSelectionIndex() == index));
                if(rComponent instanceof JComponent)
                {
                    Object completeObject = this.getFactory().readObject(getModel().getElementAt(index));
                    // The cast requires the installed renderer to be an ElementListCellRenderer,
                    // and the tip is computed from the fully read object rather than the partial
                    // one.
                    String tip = ((ElementListCellRenderer)this.getCellRenderer()).getToolTipText(completeObject);
                    if(tip != null)
                        return tip;
                }
            }
        }

        // If no cell tip applies, it falls back to the list's own tooltip text, without regard to
        // the mouse event.
        return super.getToolTipText();
    }

    /**
     * Factory to be used.
     */
    private Factory factory;
}
