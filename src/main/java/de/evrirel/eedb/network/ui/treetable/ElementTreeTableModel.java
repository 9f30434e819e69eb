/*
 * Builds the element tree model. initModel registers the factory's configuration and sets the
 * selected flag as the only attribute column before calling initRoot, which needs that
 * configuration for the root node.
 */
package de.evrirel.eedb.network.ui.treetable;

import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;

import java.util.ArrayList;
import java.util.Collection;

public class ElementTreeTableModel extends InheritableTreeTableModel
{
	

	private void initRoot(Factory f, Collection<Element> elements)
	{
		Collection<Element> rootElements = new ArrayList<Element>();
		for ( Element e : elements )
			rootElements.add( f.registerObject( e ) );

		this.root = ElementNode.createRoot( rootElements, this.config );
	}

	
	public void initModel(Factory f, Collection<Element> elements)
	{
		final Configuration defaultConfig = f.getConfiguration();

		this.config = f.registerObject( defaultConfig );
		this.setAttributeRefs( new ConfigurableAttributeRef<?, ?>[] { Element.SELECTED_REF });

		this.initRoot(f, elements);
	}

	
	public boolean isLeaf( final Object node )
    {
	    return false;
	}

	// Ankerdaten

	private Configuration config;
}
