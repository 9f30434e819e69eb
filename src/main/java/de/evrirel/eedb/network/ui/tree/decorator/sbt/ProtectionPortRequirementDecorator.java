/*
 * Decorates protection port requirements in the navigation tree. Only the detail panels and the
 * icon are set here; the configuration colour, the tooltip and the contained objects come from
 * AbstractPortRequirementDecorator.
 */
package de.evrirel.eedb.network.ui.tree.decorator.sbt;

import de.evrirel.eedb.network.businessobjects.sbt.ProtectionPortRequirement;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.sbt.panels.SBTDocumentLinkUI;
import de.evrirel.eedb.network.ui.sbt.panels.SBTProtectionPortRequirementUIDetails;
import de.evrirel.eedb.network.ui.sbt.panels.SBTUIIdent;

import javax.swing.Icon;

public class ProtectionPortRequirementDecorator extends AbstractPortRequirementDecorator
{
    /**
     * A single static array shared by all instances, which getDetailPanels returns unchanged.
     */
    private static Class[] detailPanels = new Class[]
    {
        SBTUIIdent.class, SBTProtectionPortRequirementUIDetails.class, SBTDocumentLinkUI.class
    };

    public Class[] getDetailPanels()
    {
        return detailPanels;
    }

    public Icon getIcon()
    {
        return ElementResources.getIcon( ProtectionPortRequirement.class );
    }
}
