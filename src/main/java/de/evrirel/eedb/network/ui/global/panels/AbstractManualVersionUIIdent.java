/*
 * Version identity panel that also shows, read-only, whether the element was created manually and
 * whether it is marked as deleted. setElement hands the version to the superclass, then reads both
 * flags from it as an IManualFunction into two disabled check boxes. Subclasses place the check
 * boxes and their German labels.
 */
package de.evrirel.eedb.network.ui.global.panels;

import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.global.IManualFunction;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

public abstract class AbstractManualVersionUIIdent extends ElementVersionUIIdent
{
    /**
     * Last non-null element set, viewed as IManualFunction; null until one is set.
     */
    protected IManualFunction function;
    private JCheckBox manualCheckBox;
    private JLabel manualLabel;
    private JLabel markedLabel;
    private JCheckBox markedCheckBox;

    @Override
    public void setElement(Version v)
    {
        super.setElement(v);
        init(v);
    }

    private void init(Version v)
    {
        // A null version leaves function unchanged, so the boxes then show the previous element's
        // flags; a version that is not an IManualFunction throws ClassCastException.
        if (v != null)
        {
            this.function = (IManualFunction) v;
        }
        getManualCheckBox().setSelected(isManuallyCreated());
        getMarkedCheckBox().setSelected(isMarkedAsDeleted());
    }

    protected JCheckBox getManualCheckBox()
    {
        if (manualCheckBox == null)
        {
            manualCheckBox = new JCheckBox();
            manualCheckBox.setName("manualCheckBox");
            // Disabled, so the box only displays the flag and the user cannot change it.
            manualCheckBox.setEnabled(false);
        }
        return manualCheckBox;
    }

    protected JLabel getManualLabel()
    {
        if (manualLabel == null)
        {
            manualLabel = new JLabel();
            manualLabel.setText("Manuell angelegt");
            manualLabel.setName("manualLabel");
        }
        return manualLabel;
    }

    protected JCheckBox getMarkedCheckBox()
    {
        if (markedCheckBox == null)
        {
            markedCheckBox = new JCheckBox();
            markedCheckBox.setName("markedCheckBox");
            markedCheckBox.setEnabled(false);
        }
        return markedCheckBox;
    }

    protected JLabel getMarkedLabel()
    {
        if (markedLabel == null)
        {
            markedLabel = new JLabel();
            markedLabel.setText("Als gelöscht markiert");
            markedLabel.setName("markedLabel");
        }
        return markedLabel;
    }

    protected boolean isManuallyCreated()
    {
        // With no function set yet, reports manually created as true and marked as deleted as
        // false.
        return function != null ? function.isManuallyCreated() : true;
    }

    protected boolean isMarkedAsDeleted()
    {
        return function != null ? function.isMarkedAsDeleted() : false;
    }
}
