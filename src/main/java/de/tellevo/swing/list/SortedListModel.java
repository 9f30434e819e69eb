package de.tellevo.swing.list;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.AbstractListModel;

/**
 * List model kept sorted by its comparator. Indices shift after each insert, so callers must not
 * hold on to positions.
 */
public class SortedListModel<E>
    extends AbstractListModel<E>
{
    // Nodes are stored in Vector in sorted order.
    protected Vector<E> elements;
    protected Comparator<E> comparator;

	public SortedListModel(Collection<E> elements, Comparator<E> comparator)
	{
        this( comparator );
        // bulk add
		addAllElements( elements );
	}

    public SortedListModel(Comparator<E> comparator)
    {
        this.elements = new Vector<E>();
        setComparator( comparator );
    }

    /**
     * Returns the length of the list.
     */
    public int getSize() {
        return elements.size();
    }

    /**
     * Returns the value at the specified index.
     */
    public E getElementAt(int index) {
        return elements.elementAt( index );
    }

    /**
     * Removes an element from the list.
     */
    public void removeElement(E element)
    {
        // Removes the first equal element and tells the views which row went.
        int nPosition = elements.indexOf( element );
        if( nPosition >= 0 )
        {
            elements.remove( nPosition );
            fireIntervalRemoved( this, nPosition, nPosition );
        }
    }

    /**
     * Adds an element, then re-sort.
     */
    public void addElement( E element )
    {
        elements.add( element );
        sort();
        // With duplicates, indexOf returns the first equal element, which may not be the one just
        // added.
        int nPosition = elements.indexOf( element );
        fireIntervalAdded( this, nPosition, nPosition );
    }

    /**
     * Adds a collection of elements, then re-sort.
     */
    public void addAllElements( Collection<E> elements )
    {
        this.elements.addAll( elements );
		// Events are fired after sorting, so each reported index is the final sorted position.
		sort();

        // nothing to fire for an empty list; fire one event if the list was
        // empty before, otherwise one event per added element
		if( this.elements.size() == 0 )
		    return;
        // If the sizes match, the list was empty before, so one interval covers everything.
        // Otherwise each added element gets its own single-index event.
        if( this.elements.size() == elements.size() )
        {
            fireIntervalAdded( this, 0, this.elements.size() - 1 );
        }
        else
        {
			for( E o : elements )
			{
                int nPosition = this.elements.indexOf( o );
                fireIntervalAdded( this, nPosition, nPosition );
            }
        }
    }

	/*
	 * A null comparator sorts the elements by their String representation
	 */
    public void setComparator( Comparator<E> comparator )
    {
        // Null orders first; everything else is compared by toString, so equal strings count as
        // equal elements.
        if( comparator == null ) {
            this.comparator = new Comparator<E>() {
                public int compare( E o1, E o2 )
                {
                    if( o1 == null && o2 == null ) {
                        return 0;
                    }
                    else if( o1 == null ) {
                        return -1;
                    }
                    else if( o2 == null ) {
                        return 1;
                    }
                    else {
                        return o1.toString().compareTo( o2.toString() );
                    }
                }
			};
        }
        else {
            this.comparator = comparator;
        }
        // Re-sorts the existing elements for the new comparator but fires no change event.
        sort();
    }
    
    public
        void
        clear()
    {
        int nSize = elements.size();
        elements.clear();
        if( nSize > 0 )
            fireIntervalRemoved( this, 0, nSize - 1 );
    }
    
    // ======================================= internal support

    /**
     * Uses our {@link #comparator comparator} to sort the wrapped Collection.
     */
    private void sort()
    {
        Collections.sort( elements, comparator );
	}

}
