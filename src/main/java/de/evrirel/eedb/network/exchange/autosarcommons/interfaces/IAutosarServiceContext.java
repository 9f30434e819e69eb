package de.evrirel.eedb.network.exchange.autosarcommons.interfaces;

import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;

/** Interface used for containers with method to identify specific container as part of the AUTOSAR service context,
 *  and if they in there serve as so called "redundant containers". 
 */
public interface IAutosarServiceContext {
	
	/**
	 * Membership depends on the export context passed in, so the result can differ between
	 * exports.
	 */
	boolean isInAutosarServiceContext(AutosarExportContext41 exportContext);
	/**
	 * Marks containers that act as redundant containers within the service context.
	 */
	boolean isRedundantContainerForServices();

}
