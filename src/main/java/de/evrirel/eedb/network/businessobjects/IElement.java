/*
 * Versioned, configurable element that also navigates its version tree. It exposes parent
 * versions, direct children versions and all children versions, and tells whether it is the root
 * version within a given configuration.
 */
package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Collection;
import java.util.Map;

public interface IElement extends IVersion, IConfigurable {

    public abstract Map<String, Object> getAllDiffArguments();

    public abstract boolean isRootVersion(Configuration pConfig);

    public abstract Collection<? extends IElement> getAllChildrenVersions();

    public abstract Collection<? extends IElement> getChildrenVersions();

    public abstract Collection<? extends IElement> getParentVersions();

}
