/*
 * Owner that exposes the collection of document links attached to it.
 */
package de.evrirel.eedb.network.businessobjects;

import java.util.Collection;

public interface IDocumented extends IOwner {

    Collection<? extends IDocumentLink> getDocumentLinks();
}
