/*
 * Supplies the fixed tree presentation of a transport-protocol LIN node parameter. It returns six
 * panel classes, a false container flag and the icon keyed by TPLINNodeParameter. The panel list
 * and the container flag are final. The icon stays overridable, as in the channel parameter
 * decorator.
 */
package de.evrirel.eedb.network.ui.tree.decorator.lin;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.tp.lin.TPLINNodeParameter;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ElementVersionUIIdent;
import de.evrirel.eedb.network.ui.lin.panels.LINTPNodeParameterUIDetails;
import de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator;

import javax.swing.Icon;

/**
 * Decorator for TPLIN node parameter.
 */
public class LINTPNodeParameterDecorator extends PartialElementDecorator
{
	/**
	 * see PartialElementDecorator
	 */
    @SuppressWarnings("unchecked")
    private static Class detailPanels[] =
	{
		ElementVersionUIIdent.class,
		LINTPNodeParameterUIDetails.class,
		ElementUIReferences.class,
		ConsistencyChecksDetailsUI.class,
		DocumentLinkUI.class,
		AuthorizationUI.class
	};
    
    /* (non-Javadoc)
     * @see de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator#getDetailPanels()
     */
    @SuppressWarnings({ "unchecked", "unchecked" })
    @Override
    public final Class<CaptionPanel>[] getDetailPanels()
    {
	// Final, and returns the shared static array through an unchecked conversion to
	// Class<CaptionPanel>[]. Any change a caller makes to the result is seen by every node
	// parameter node.
	return detailPanels;
    }

    /* (non-Javadoc)
     * @see de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator#isContainer()
     */
    @Override
    public final boolean isContainer()
    {
	// Constant false, and final, so no subclass can report itself as a container.
	return false;
    }
    
    /* (non-Javadoc)
     * @see de.evrirel.eedb.network.ui.tree.decorator.PartialElementDecorator#getIcon()
     */
    @Override
    public Icon getIcon()
    {
	// Left non-final, so a subclass can change only the icon. The lookup key is
	// TPLINNodeParameter.
	return ElementResources.getIcon(TPLINNodeParameter.class);
    }
}
