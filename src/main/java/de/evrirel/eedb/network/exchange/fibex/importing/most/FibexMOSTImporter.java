/*
 * Holds the factory and import context that the MOST importer subclasses share. Both are fixed in
 * the constructor through private setters, so subclasses can read them but cannot replace them.
 */
package de.evrirel.eedb.network.exchange.fibex.importing.most;

import de.evrirel.eedb.network.factory.Factory;

/**
 * Base class for FIBEX MOST importers.
 */
public class FibexMOSTImporter {

	private Factory factory;

	private FibexImportContext importContext;

	public FibexMOSTImporter(Factory pFactory, FibexImportContext pImportContext) {
		setFactory(pFactory);
		setImportContext(pImportContext);
	}

	public Factory getFactory() {
		return factory;
	}

	private void setFactory(Factory pFactory) {
		factory = pFactory;
	}

	public FibexImportContext getImportContext() {
		return importContext;
	}

	private void setImportContext(FibexImportContext pImportContext) {
		importContext = pImportContext;
	}
}
