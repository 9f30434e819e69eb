package de.evrirel.eedb.network.exchange;

import java.util.Collection;
import java.util.Iterator;

import org.apache.xmlbeans.XmlError;

/**
 * DummyCollection.java Purpose:
 * <p>
 * Collection-Implementierung, die höchstens ein Element hält.
 * <p>
 */
public class DummyCollection implements Collection<XmlError> {

    XmlError myString = null;

    /*
     * (non-Javadoc)
     * @see java.util.Collection#size()
     */
    public int size() {
	return myString == null ? 0 : 1;
    }

    /*
     * (non-Javadoc)
     * @see java.util.Collection#isEmpty()
     */
    public boolean isEmpty() {
	return myString == null;
    }

    /*
     * (non-Javadoc)
     * @see java.util.Collection#contains(java.lang.Object)
     */
    public boolean contains(Object o) {
        // Null-safe: an empty collection contains nothing.
        return myString == null ? false : myString.equals(o);
    }

    /*
     * (non-Javadoc)
     * @see java.util.Collection#iterator()
     */
    public Iterator<XmlError> iterator() {
	// Yields the single element if present and nothing when empty, consistent with size().
	return new Iterator<XmlError>() {

	    boolean done = false;

	    /*
	     * (non-Javadoc)
	     * @see java.util.Iterator#hasNext()
	     */
	    public boolean hasNext() {
		return !done && myString != null;
	    }

	    /*
	     * (non-Javadoc)
	     * @see java.util.Iterator#next()
	     */
	    public XmlError next() {
		done = true;
		return myString;
	    }

	    /*
	     * (non-Javadoc)
	     * @see java.util.Iterator#remove()
	     */
	    public void remove() {
		// not supported
	    }
	};
    }

    /*
     * (non-Javadoc)
     * @see java.util.Collection#toArray()
     */
    public Object[] toArray() {
	// Always one slot, possibly null, whatever size() says. The passed array is ignored.
	return new XmlError[] {
	    myString
	};
    }

    /*
     * (non-Javadoc)
     * @see java.util.Collection#toArray(T[])
     */
    public <T> T[] toArray(T[] a) {
	return (T[])new XmlError[] {
	    myString
	};
    }

    /*
     * (non-Javadoc)
     * @see java.util.Collection#add(java.lang.Object)
     */
    public boolean add(XmlError e) {
	myString = e;
	return true;
    }

    /*
     * (non-Javadoc)
     * @see java.util.Collection#remove(java.lang.Object)
     */
    public boolean remove(Object o) {
	return false;
    }

    /*
     * (non-Javadoc)
     * @see java.util.Collection#containsAll(java.util.Collection)
     */
    public boolean containsAll(Collection<?> c) {
	return false;
    }

    /*
     * (non-Javadoc)
     * @see java.util.Collection#addAll(java.util.Collection)
     */
    public boolean addAll(Collection<? extends XmlError> c) {
	// Takes only the first element; an empty argument throws NoSuchElementException.
	myString = c.iterator().next();
	return true;
    }

    /*
     * (non-Javadoc)
     * @see java.util.Collection#removeAll(java.util.Collection)
     */
    public boolean removeAll(Collection<?> c) {
	return false;
    }

    /*
     * (non-Javadoc)
     * @see java.util.Collection#retainAll(java.util.Collection)
     */
    public boolean retainAll(Collection<?> c) {
	return false;
    }

    /*
     * (non-Javadoc)
     * @see java.util.Collection#clear()
     */
    public void clear() {
	myString = null;
    }
}
