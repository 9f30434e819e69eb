package de.evrirel.eedb.network.exchange.autosar41.model.timing;

import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.IBusFilter;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.ICPUPortFilter;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.IEcuFilter;

import org.apache.xmlbeans.XmlObject;

/**
 * Base class of the timing requirement elements.
 * 
 * @param <T> the extracted type of timing element
 */
public abstract class AbstractTimingRequirement<T extends XmlObject> extends AbstractModelElement<T>
{
	/**
	 * The simple constructor.
	 * 
	 * @param model model to export
	 * @param parent the parent to attach
	 * @param busFilter bus filter
	 * @param ecuFilter ecu filter
	 * @param cpuPortFilter cpu/port filter
	 * @param uuidRelevants relevant information for uuid creation
	 */
	public AbstractTimingRequirement(AutosarExportModel41 model, AbstractModelElement<?> parent, IBusFilter busFilter, IEcuFilter ecuFilter, ICPUPortFilter cpuPortFilter, IDBObject...uuidRelevants)
	{
		// The extra objects are handed on only as input for building the element's UUID; the three
		// filters are passed through unchanged.
		super(model, parent, busFilter, ecuFilter, cpuPortFilter, uuidRelevants);
	}
}
