/*
 * Decorates signal delete requirements in the tree with their own detail panels and icon.
 * AbstractSignalRequirementDecorator finds the contained signals, encodings and units and the
 * containing port requirements.
 */
package de.evrirel.eedb.network.ui.tree.decorator.sbt;

import de.evrirel.eedb.network.businessobjects.sbt.SignalDeleteRequirement;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.sbt.panels.SBTDeleteUIDetails;
import de.evrirel.eedb.network.ui.sbt.panels.SBTDocumentLinkUI;
import de.evrirel.eedb.network.ui.sbt.panels.SBTUIIdent;

import javax.swing.Icon;

public class SignalDeleteRequirementDecorator extends AbstractSignalRequirementDecorator
{
    /**
     * A single static array shared by all instances, which getDetailPanels returns unchanged.
     */
    private static Class[] detailPanels = new Class[]
    {
        SBTUIIdent.class, SBTDeleteUIDetails.class, SBTDocumentLinkUI.class
    };

    public Class[] getDetailPanels()
    {
        return detailPanels;
    }

    public Icon getIcon()
    {
        return ElementResources.getIcon( SignalDeleteRequirement.class );
    }
}
