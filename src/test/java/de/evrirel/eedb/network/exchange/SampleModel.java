package de.evrirel.eedb.network.exchange;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.CANProcessingModuleExample;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.errorhandling.GUIErrorHandler;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModelCache;
import de.evrirel.eedb.network.exchange.filter.AbstractExportFilter;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.exchange.filter.IFilterCalledExport;
import de.evrirel.eedb.network.factory.DBFactory;
import de.evrirel.eedb.network.factory.DBFactoryClient;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.tool.MainModel;

import oracle.jdbc.DatabaseSetup;

/**
 * The sample model of the test editor (MainModel.loadSampleFactory) for the exporter tests.
 */
public final class SampleModel {

	private SampleModel() {
	}

	/**
	 * Kept for the whole test run; only load sets it, under the class lock.
	 */
	private static Factory sample;

	/**
	 * The sample factory in test editor mode, as TestApp starts it. Loaded once: its examples are
	 * built once and tie their ECUs and modules to the first configuration only.
	 */
	public static synchronized Factory load() {
		// Built only on the first call; later calls get the same factory, with changes made by
		// earlier tests.
		if (sample == null) {
			ApplicationContext.setApplicationMode(ApplicationContext.Mode.TEST_EDITOR, "Busnet TestApp");
			MainModel lModel = new MainModel();
			lModel.loadSampleFactory(null);
			sample = lModel.getFactory();
		}
		return sample;
	}

	/** A new empty factory with one configuration, as the test editor's new file. */
	public static Factory empty() {
		// The mode is set on each call, since database switches it to DB_EDITOR; every call gives
		// a new factory.
		ApplicationContext.setApplicationMode(ApplicationContext.Mode.TEST_EDITOR, "Busnet TestApp");
		MainModel lModel = new MainModel();
		lModel.loadEmptyFactory(null);
		return lModel.getFactory();
	}

	/**
	 * The stand-in database in the given folder, set up as README says (DatabaseSetup), with the
	 * Administrator logged in as the network editor does, on the root configuration GLOBAL; the
	 * caller ends it with {@link #close(DBFactoryClient)}.
	 */
	public static DBFactoryClient database(File pFolder) throws Exception {
		// Set before the setup runs, so the setup and the connection use this folder; close clears
		// it again.
		System.setProperty("eedb.database.dir", pFolder.getPath());
		DatabaseSetup.main(new String[0]);
		ApplicationContext.setApplicationMode(ApplicationContext.Mode.DB_EDITOR, "Busnet");
		DBFactoryClient lFactory = new DBFactoryClient(GUIErrorHandler.getInstance(), null, DatabaseSetup.SCHEMA,
				DBFactory.getDBProductionConnectionString());
		lFactory.loginToDatabase("Administrator", DatabaseSetup.PASSWORD);
		// The session works on the root configuration GLOBAL; named fails if the setup made none.
		lFactory.setConfiguration(named(lFactory, Configuration.class, "GLOBAL"));
		return lFactory;
	}

	/** Drops what is left unsaved, logs out of the database and forgets its folder. */
	public static void close(DBFactoryClient pFactory) {
		try {
			// Reverted first so unsaved changes are dropped, not kept; the finally clears the
			// folder even when logout throws.
			pFactory.revertAndResume(false);
			pFactory.logoutOfDatabase();
		} finally {
			System.clearProperty("eedb.database.dir");
		}
	}

	/**
	 * The first object with that name; with none, iterator().next() throws NoSuchElementException.
	 */
	public static <T extends DBObject> T named(Factory pFactory, Class<T> pClass, String pName) {
		return pClass.cast(pFactory.readAllObjectsWithName(pClass, pName).iterator().next());
	}

	/**
	 * The sample leaves its messages off the bus: puts the message on it. The examples are shared
	 * by all tests, so {@link #clearBus()} takes it off again.
	 */
	public static CANBus canBusWith(Factory pFactory, CANMessage pMessage) {
		CANBus lBus = named(pFactory, CANBus.class, "Extended_CAN_Q5");
		// Only when the bus does not carry the message yet, so calling twice adds no second
		// triggering.
		if (lBus.findTriggeringFor(pMessage) == null) {
			pFactory.registerNewObject(lBus.addMessage(pMessage));
		}
		return lBus;
	}

	/** Takes the messages off the sample CAN bus again. */
	public static void clearBus() throws Exception {
		// Works on the shared example bus directly, not through a factory.
		CANBus lBus = CANProcessingModuleExample.getCanBus_Extended_CAN_Q5();
		// Walks a copy so the removals do not change the list being walked.
		for (Object lTriggering : new ArrayList<Object>(lBus.getMessageTriggerings())) {
			lBus.removeMessageTriggering((MessageTriggering) lTriggering);
		}
	}

	/** Runs the export as the export controller and its result dialog do, and writes its file. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static ExportRunResult export(AbstractExportFilter pFilter, File pFile) throws IOException {
		// A static switch: once set, caching stays off for every later export in the run.
		CommonAutosarModelCache.disableCaching = true;
		IFilterCalledExport lExporter = pFilter.createExporter();
		ExportRunResult lResult = lExporter.export(pFilter);
		lResult.writeExportFile(pFile);
		return lResult;
	}

	/** The schema errors of a parsed document, empty when it is valid. */
	public static List<Object> errors(XmlObject pDocument) {
		List<Object> lErrors = new ArrayList<Object>();
		// Errors go to the list instead of being thrown; the boolean result of validate is not
		// needed, since an empty list means valid.
		pDocument.validate(new XmlOptions().setErrorListener(lErrors));
		return lErrors;
	}
}
