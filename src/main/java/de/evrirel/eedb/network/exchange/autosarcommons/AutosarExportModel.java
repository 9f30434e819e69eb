package de.evrirel.eedb.network.exchange.autosarcommons;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.IFactory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.sql.Timestamp;

/**
 * Base for export models; subclasses decide when the model is recalculated and whether a message
 * structure counts as abgesichert.
 */
public abstract class AutosarExportModel {

	/** The fct. */
	public Factory fct;
	/** The cfg. */
	protected Configuration cfg;
	public Timestamp timeOfCalculation;

	public abstract void calculateModelIfNeccessary();

	public Configuration getCfg() {
		return cfg;
	}

	/**
	 * Sets the factory for the export. The configuration is taken from the factory.
	 * 
	 * @param _fct
	 *            - The factory for data access
	 */
	public AutosarExportModel(IFactory<?> _fct, Configuration _cfg, Timestamp _timeOfCalculation) {
		fct = (Factory) _fct;
		// The _cfg parameter is ignored; cfg always comes from the factory, and the factory must
		// be a Factory or the cast throws.
		cfg = fct.getConfiguration();
		timeOfCalculation = _timeOfCalculation;
	}

	public abstract boolean isAbgesichert(MessageStructure messageStructure);

}
