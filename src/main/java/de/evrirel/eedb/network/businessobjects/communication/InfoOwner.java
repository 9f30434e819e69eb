/*
 * Contract for an activatable owner of infos, which exposes its owning module, its transformation
 * and the sub-infos it holds for a configuration and a given master info.
 */
package de.evrirel.eedb.network.businessobjects.communication;

import de.evrirel.eedb.network.businessobjects.Activatable;
import de.evrirel.eedb.network.businessobjects.IOwner;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Collection;

public interface InfoOwner extends IOwner, Activatable {

	public Module getOwningModule();
	
	/**
	 * The sub-infos are returned in relation to the given master info and depend on the
	 * configuration.
	 */
	public Collection<? extends AbstractSubInfo> getSubInfos(Configuration cfg, AbstractInfo master);
	
	public Transformation getTransformation();

}
