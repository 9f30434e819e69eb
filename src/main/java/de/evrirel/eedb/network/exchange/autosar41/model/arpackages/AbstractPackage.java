/*
 * Common base for the package elements: it fixes the XML parent type to AUTOSAR.ARPACKAGES and
 * forwards the model and parent, with three noFilter filters, to AbstractModelElement.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.arpackages;

import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;

import org.autosar.schema.r40.AUTOSAR;

public abstract class AbstractPackage extends AbstractModelElement<AUTOSAR.ARPACKAGES> {

	public AbstractPackage(final AutosarExportModel41 model, final AbstractModelElement<?> parent) {
		super(model, parent, FilterFactory.noFilter(), FilterFactory.noFilter(), FilterFactory.noFilter());
	}

}
