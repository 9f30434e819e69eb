/*
 * Access-controlled marker with no methods of its own; dependent elements return an object of this
 * type from getIndependent.
 */
package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.accessmanagement.AccessControlled;

public interface Independent extends AccessControlled {

}
