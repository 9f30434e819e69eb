package de.evrirel.eedb.network.businessobjects;

/**
 * Deep comparison of object graphs, with a shared context recording pairs already known to match
 * so cycles end.
 */
public interface DeepComparable {

	/**
	 * Core method of the deep-compare algorithm. The method should 
	 * return false if one of the following is true:
	 * <ul>
     *    <li>pOtherObject is not of the same type as 'this'</li>
     *    <li>'this' and pOtherObject are not identical and the difference
     *        between this objects is NOT covered by the comparison - context
     *    </li>
     * </ul> 
     * @param pOtherObject the other object to compare with
     * @param pContext the comparison context in which any object pairs are registered which are congruent yet.
     * @return true if the compared objects are indeed identical. False if differences detected.
     */
    public boolean isEqualTo(Object pOtherObject, AbstractComparisonContext pContext);

}
