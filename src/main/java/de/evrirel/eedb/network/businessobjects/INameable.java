/*
 * Serializable contract for anything that exposes a name.
 */
package de.evrirel.eedb.network.businessobjects;

import java.io.Serializable;

public interface INameable extends Serializable {
    String getName();
}
