/*
 * Decorates signal import requirements in the tree with their own detail panels and icon. The
 * contained signals, encodings and units and the containing port requirements come from
 * AbstractSignalRequirementDecorator.
 */
package de.evrirel.eedb.network.ui.tree.decorator.sbt;

import de.evrirel.eedb.network.businessobjects.sbt.SignalImportRequirement;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.sbt.panels.SBTDocumentLinkUI;
import de.evrirel.eedb.network.ui.sbt.panels.SBTImportUIDetails;
import de.evrirel.eedb.network.ui.sbt.panels.SBTUIIdent;

import javax.swing.Icon;

public class SignalImportRequirementDecorator extends AbstractSignalRequirementDecorator
{
    /**
     * A single static array shared by all instances, which getDetailPanels returns unchanged.
     */
    private static Class[] detailPanels = new Class[]
    {
        SBTUIIdent.class, SBTImportUIDetails.class, SBTDocumentLinkUI.class
    };

    public Class[] getDetailPanels()
    {
        return detailPanels;
    }

    public Icon getIcon()
    {
        return ElementResources.getIcon( SignalImportRequirement.class );
    }
}
