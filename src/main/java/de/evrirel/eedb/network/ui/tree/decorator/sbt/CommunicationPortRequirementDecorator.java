/*
 * Decorates communication port requirements in the navigation tree with three detail panels, the
 * matching icon and type-narrowed partial and user objects. Colour, tooltip and the contained
 * ECUs, FBlocks, signals and signal requirements come from AbstractPortRequirementDecorator.
 */
package de.evrirel.eedb.network.ui.tree.decorator.sbt;

import de.evrirel.eedb.network.businessobjects.sbt.CommunicationPortRequirement;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.sbt.panels.SBTCommunicationPortRequirementUIDetails;
import de.evrirel.eedb.network.ui.sbt.panels.SBTDocumentLinkUI;
import de.evrirel.eedb.network.ui.sbt.panels.SBTUIIdent;

import javax.swing.Icon;

public class CommunicationPortRequirementDecorator extends AbstractPortRequirementDecorator
{
    /**
     * One static array serves every instance, and getDetailPanels returns it as is, so all callers
     * share the same array.
     */
    private static Class[] detailPanels = new Class[]
    {
        SBTUIIdent.class, SBTCommunicationPortRequirementUIDetails.class, SBTDocumentLinkUI.class
    };

    public Class[] getDetailPanels()
    {
        return detailPanels;
    }

    public Icon getIcon()
    {
        return ElementResources.getIcon( CommunicationPortRequirement.class );
    }

    public CommunicationPortRequirement getPartialObject()
    {
        return (CommunicationPortRequirement)super.getPartialObject();
    }

    public CommunicationPortRequirement getUserObject()
    {
        return (CommunicationPortRequirement)super.getUserObject();
    }

    /**
     * @return den erweiterten Namen, falls das Partial-Objekt vorhanden ist, sonst den Standardtext
     */
    public String getText()
    {
        // If no partial object is loaded, the label falls back to the inherited text instead of
        // the extended name.
        return getPartialObject() != null ? getPartialObject().getExtendedName() : super.getText();
    }
}
