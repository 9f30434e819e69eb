/*
 * Decorates security port requirements in the navigation tree. It sets only the detail panels and
 * the icon, and inherits the configuration colour, the tooltip and the contained objects from
 * AbstractPortRequirementDecorator.
 */
package de.evrirel.eedb.network.ui.tree.decorator.sbt;

import de.evrirel.eedb.network.businessobjects.sbt.SecurityPortRequirement;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.sbt.panels.SBTDocumentLinkUI;
import de.evrirel.eedb.network.ui.sbt.panels.SBTSecurityPortRequirementUIDetails;
import de.evrirel.eedb.network.ui.sbt.panels.SBTUIIdent;

import javax.swing.Icon;

public class SecurityPortRequirementDecorator extends AbstractPortRequirementDecorator
{
    /**
     * A single static array shared by all instances, which getDetailPanels returns unchanged.
     */
    private static Class[] detailPanels = new Class[]
    {
        SBTUIIdent.class, SBTSecurityPortRequirementUIDetails.class, SBTDocumentLinkUI.class
    };

    public Class[] getDetailPanels()
    {
        return detailPanels;
    }

    public Icon getIcon()
    {
        return ElementResources.getIcon( SecurityPortRequirement.class );
    }
}
