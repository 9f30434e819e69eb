package de.evrirel.eedb.network.exchange.autosar32;

import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModelCache;
import de.evrirel.eedb.network.exchange.autosarcommons.uuid.UuidData;
import de.evrirel.eedb.network.exchange.filter.AbstractExportFilterAUTOSAR;
import de.evrirel.eedb.network.factory.IFactory;

/**
 * Cache instance of {@link AutosarExportModel32}. Check for each unique {@link AbstractExportFilterAUTOSAR} instance given as key if this
 * was already be initialized.
 * 
 */
public class AutosarModelCache32 extends CommonAutosarModelCache<AutosarExportModel32> {
	/**
	 * Get cache singleton
	 * 
	 * @return instance of this cache
	 */
	public static AutosarModelCache32 getInstance() {
		// The single shared instance is created during class initialisation, so every caller gets
		// the same cache.
		return INSTANCE;
	}

	/**
	 * singleton holder ({@link #getInstance()} will always return the same instance)
	 */
	private static final AutosarModelCache32 INSTANCE = new AutosarModelCache32();

	/**
	 * Create a new {@link AutosarExportModel32}. Overwrite this method to instantiate a newly model instance if you need some specific
	 * settings. {@link AutosarExportModel32#calculateModelIfNeccessary()} is called after model is created.
	 * 
	 * @param filter Export filter (previously configured)
	 * @param uuidData Special UUID data for following UUIDs
	 * @param fct A factory instance
	 * @return a new model on which {@link AutosarExportModel32#calculateModelIfNeccessary()} has already been called.
	 */
	@Override
	public AutosarExportModel32 getUncachedModel(AbstractExportFilterAUTOSAR filter, UuidData uuidData, IFactory fct) {
		// A fresh model is built on every call; this method itself does not store it in the cache.
		AutosarExportModel32 model = new AutosarExportModel32(fct, uuidData, filter);
		// Ensures the top level element exists before the model is handed out, so export322 can be
		// called straight away.
		model.calculateModelIfNeccessary();
		return model;
	}
}
