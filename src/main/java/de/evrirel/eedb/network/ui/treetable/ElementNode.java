/*
 * Tree-table nodes that wrap elements under one configuration. A root built by createRoot holds no
 * element and gets its child nodes at once from the given elements. Each other node builds its
 * children from its element's child versions, sorted, and every child carries its parent node and
 * the same configuration.
 */
package de.evrirel.eedb.network.ui.treetable;

import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Knoten von Elementen
 * 
 */
@SuppressWarnings("serial")
public class ElementNode extends ConfigurableNode
{
    /**
     * Default-Konstruktor
     * 
     * @param parent
     *            Elternknoten
     * @param c
     *            Konfiguration
     * @param e
     *            Element
     */
    public ElementNode( final ConfigurableNode parent, final Configuration c, final Element e )
    {
        this.p = parent;
        this.config = c;
        this.element = e;
    }
    
    /**
     * Standard-Konstruktor
     * 
     * @param c
     *            Konfiguration
     */
    public ElementNode( final Configuration c )
    {
        // Root constructor: no parent and no element are set, so such a node only carries the
        // configuration that it hands down to its children.
        this.config = c;
        this.p = null;
    }
    
    public static ElementNode createRoot(final Collection<Element> rootElements, final Configuration c)
    {
        ElementNode rootNode = new ElementNode(c);
        rootNode.initChildren(rootElements);
        return rootNode;
    }

    
    /**
     * @param collection {@link Collection} Elementmengen
     */
    private void initChildren(final Collection<? extends Element> collection)
    {
        this.children = new ArrayList<ConfigurableNode>();
        // The input is copied into a new list so that sorting by the elements' natural order
        // leaves the caller's collection untouched.
        ArrayList<? extends Element> elements = new ArrayList<Element>(collection);
        Collections.sort(elements);
        
        for (Element e : elements)
            this.children.add( new ElementNode(this, this.config, e) );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initChildren()
    {
        // Children come from the wrapped element's child versions, so this applies to nodes that
        // were created with an element.
        initChildren(this.element.getChildrenVersions());
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Version getElement(){
        return this.element;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Configurable getConfigurable(){
        return this.element;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Configuration getConfig(){
        return this.config;
    }

    /** Konfiguration **/
    protected Configuration config = null;
    /** editierbares Element */
    protected Element element = null;
    
}
