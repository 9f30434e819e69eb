/*
 * Runs one file import in fixed phases over shared state: parseAndValidateDocument fills
 * parsedFile and collects parse and schema problems, importDocument turns parsedFile into model
 * elements and applies the service filter, and save registers, prunes and stores those elements
 * through the model. commit or revert then ends the work on the factory held by the model.
 * importDocument reads the parsedFile left by parseAndValidateDocument, so it must run after it;
 * otherwise the subclass receives null. Each phase returns its own list of problems.
 */
package de.evrirel.eedb.network.exchange.service.importing;

import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.factory.Factory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractServiceImporter<T> {

	/**
	 * Message key; the FIBEX subclass wraps it in a LocalizedExceptionWrapper when parsing yields
	 * no document.
	 */
	protected static String PARSE_ERROR = "service.importing.UncatchedParseError";

	protected static String NO_VERSION_FOUND = "service.importing.NoVersionNumberFound";

	protected static String NOT_UP_TO_DATE = "service.importing.ImportingServiceNotUpToDate";

	protected File file;

	protected T parsedFile;

	protected ServiceImportModel model;

	/**
	 * Filled only by parseFile and validate; importDocument and save report element errors from
	 * the model instead.
	 */
	protected List<LocalizedException> parseAndValidationExceptions;

	/**
	 * A null filter keeps every element, because filterAllObjects returns early on null.
	 */
	protected Service serviceFilter;

	public AbstractServiceImporter(Factory fct, File file, String version, Service serviceFilter) {
		this.file = file;
		model = new ServiceImportModel(fct, version);
		parseAndValidationExceptions = new ArrayList<LocalizedException>();
		this.serviceFilter = serviceFilter;
	}

	public List<LocalizedException> importDocument() {
		readDocument(parsedFile, model);
		setElements();
		model.filterAllObjects(serviceFilter);
		return model.getElementExceptions();
	}

	public List<LocalizedException> parseAndValidateDocument() {
		parsedFile = parseFile();
		validate(parsedFile);
		return parseAndValidationExceptions;
	}

	public List<LocalizedException> save() {
		model.registerAllObjects();
		model.deleteObsoletObjects();
		model.saveAllObjects();
		return model.getElementExceptions();
	}

	public List<LocalizedException> getWarnings() {
		return model.getWarnings();
	}

	public void revert() {
		model.getFactory().revertAndResume(true);
	}

	public void commit() {
		model.getFactory().commitAndResume(true);
	}

	protected abstract void readDocument(T parsedFile, ServiceImportModel model);

	protected abstract void setElements();

	protected abstract T parseFile();

	protected abstract void validate(T parsedFile);

	protected abstract void filterElementsByService(Service filterService);

}
