/*
 * Singleton source of AUTOSAR 4.1 export models. getUncachedModel builds a new model from the
 * factory, UUID data and filter, and calculates it before returning it, so callers get a ready
 * model. Reuse of models is handled by the generic base cache.
 */
package de.evrirel.eedb.network.exchange.autosar41;

import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModelCache;
import de.evrirel.eedb.network.exchange.autosarcommons.uuid.UuidData;
import de.evrirel.eedb.network.exchange.filter.AbstractExportFilterAUTOSAR;
import de.evrirel.eedb.network.factory.IFactory;

public class AutosarModelCache41 extends CommonAutosarModelCache<AutosarExportModel41> {
	private final static AutosarModelCache41 INSTANCE = new AutosarModelCache41();

	@Override
	public AutosarExportModel41 getUncachedModel(AbstractExportFilterAUTOSAR filter, UuidData uuidData, IFactory fct) {
		final AutosarExportModel41 model = new AutosarExportModel41(fct, uuidData, filter);
		model.calculateModelIfNeccessary();
		return model;
	}

	public static AutosarModelCache41 getInstance() {
		return INSTANCE;
	}

}
