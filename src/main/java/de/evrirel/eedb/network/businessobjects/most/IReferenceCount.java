package de.evrirel.eedb.network.businessobjects.most;

/**
 * Counts how often a shared object is referenced.
 */
public interface IReferenceCount
{
	/**
	 * Access the reference count of this shared ,or wiered object.
	 * 
	 * @return <b>referenceCount</b>
	 */
	public int getReferenceCount();

	/**
	 * Access the combination of name and reference count.
	 * 
	 * @return <b>Name (refCount)</b>
	 */
	public String getNameAndReferenceCount();
}
