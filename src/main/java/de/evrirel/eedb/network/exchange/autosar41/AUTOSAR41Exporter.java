/*
 * Exports a configuration as an AUTOSAR XML document, as selected by an ExportFilterAUTOSAR41, and
 * reports the outcome in an ExportRunResult. export takes a cached model, calculates it and writes
 * it into a new AUTOSARDocument through a per-run export context. It then runs global checks and
 * writes their findings, together with UUID warnings and per-element validation exceptions, to the
 * result's functional log file. When the filter enables error export, element exceptions are also
 * attached as admin data to the matching XML element. Two flags read from the filter at the start
 * of export drive this error filtering and the schema location reported later.
 */
package de.evrirel.eedb.network.exchange.autosar41;

import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.LINComposedFrame;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalEncoding;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.CANBusParameter;
import de.evrirel.eedb.network.businessobjects.global.CANNMParameter;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.businessobjects.global.FlexRayClusterParameter;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.LINBusParameter;
import de.evrirel.eedb.network.businessobjects.global.LINSchedule;
import de.evrirel.eedb.network.businessobjects.global.LINSlaveParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelParameter;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tp.TPNodeParameter;
import de.evrirel.eedb.network.businessobjects.wus.WUSFunctionCluster;
import de.evrirel.eedb.network.checks.AbstractCheck;
import de.evrirel.eedb.network.checks.CheckMonitor;
import de.evrirel.eedb.network.checks.CheckRegistry;
import de.evrirel.eedb.network.checks.CheckResult;
import de.evrirel.eedb.network.checks.GlobalChecks;
import de.evrirel.eedb.network.exchange.AbstractXMLExport;
import de.evrirel.eedb.network.exchange.autosar32.model.AutosarCheckException;
import de.evrirel.eedb.network.exchange.autosar41.uuid.Uuid41Data;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarElement;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModelCache;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;
import de.evrirel.eedb.network.exchange.autosarcommons.uuid.IdentifiableSource;
import de.evrirel.eedb.network.exchange.autosarcommons.uuid.UuidData;
import de.evrirel.eedb.network.exchange.filter.ExportFilterAUTOSAR41;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.exchange.filter.IFilterCalledExport;
import de.evrirel.eedb.network.factory.Factory;
import de.tellevo.util.CompareTo;
import de.tellevo.util.FileUtils;
import de.tellevo.util.Stopwatch;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.xmlbeans.XmlObject;
import org.autosar.schema.r40.AUTOSAR;
import org.autosar.schema.r40.AUTOSARDocument;

public class AUTOSAR41Exporter extends AbstractXMLExport 
	implements IFilterCalledExport<ExportFilterAUTOSAR41>
{
  /**
   * Keys for admin data: BUS_NET_LOG heads an element's log block, and the other three tag each
   * exception's class, text and source field.
   */
  private static final String BUSNET_QUELLE = "BusNetQuelle";
  private static final String FEHLER_TEXT = "FehlerText";
  private static final String FEHLER_KLASSE = "FehlerKlasse";
  private static final String BUS_NET_LOG = "BusNet:Log";
  private static final String XSI = "xsi";
  private static final String XSI_URL = "http://www.w3.org/2001/XMLSchema-instance";
  private static final String SCHEMA_LOCATION = "schemaLocation";
  public static final String SCHEMA_LOCATION_URL = "http://autosar.org/schema/";
  private static final String SCHEMA_LOCATION_URL_FULL_421 = "http://autosar.org/schema/r4.0 autosar_4-2-1.xsd";
  private static final String SCHEMA_LOCATION_URL_FULL_430 = "http://autosar.org/schema/r4.0 autosar_4-3-0.xsd";
  public static final String SCHEMA_DIR = "/autosar/schemas/";
  /**
   * Set from the filter on each export and chooses the 4.3.0 schema location over 4.2.1, so it
   * reflects the most recent export call.
   */
  private boolean useSchema43 = false;
  /**
   * When false, no validation exception is written into the XML as admin data, though all
   * exceptions still go to the log file.
   */
  private boolean exportErrors;


	
  public AUTOSAR41Exporter (Factory pProxiedFactory)
  {
		super(pProxiedFactory);
  }

  /**
   * Element classes handed to the duplicate element name check in writeChecksAndUuidWarnings; the
   * list is filled once when the class loads.
   */
  public static final Collection<Class<? extends Element>> EXPORTED_CLASSES = 
    new java.util.ArrayList<Class<? extends Element>>();
  static {
    EXPORTED_CLASSES.add(FlexRayCluster.class);
    EXPORTED_CLASSES.add(FlexRayClusterParameter.class);
    EXPORTED_CLASSES.add(CANBus.class);
    EXPORTED_CLASSES.add(CANBusParameter.class);
    EXPORTED_CLASSES.add(CANNMParameter.class);
    EXPORTED_CLASSES.add(LINBus.class);
    EXPORTED_CLASSES.add(LINBusParameter.class);
    EXPORTED_CLASSES.add(LINSlaveParameter.class);
    EXPORTED_CLASSES.add(FlexRayChannel.class);
    EXPORTED_CLASSES.add(LINComposedFrame.class);
    EXPORTED_CLASSES.add(LINSchedule.class);
    EXPORTED_CLASSES.add(CANMessage.class);
    EXPORTED_CLASSES.add(LINFrame.class);
    EXPORTED_CLASSES.add(PDU.class);
    EXPORTED_CLASSES.add(MessageStructure.class);
    EXPORTED_CLASSES.add(Signal.class);
    EXPORTED_CLASSES.add(SignalEncoding.class);
    EXPORTED_CLASSES.add(MOSTUnit.class);
    EXPORTED_CLASSES.add(TPChannelParameter.class);
    EXPORTED_CLASSES.add(TPNodeParameter.class);
    EXPORTED_CLASSES.add(TPConnection.class);
    EXPORTED_CLASSES.add(WUSFunctionCluster.class);
    EXPORTED_CLASSES.add(ECU.class);
  }

	@Override
	public ExportRunResult export (ExportFilterAUTOSAR41 filter)
	{
    // Both flags are instance state read later by filterAutosarCheckExceptions and
    // getSchemaLocationURLFull, so they must be set before any export step runs.
    useSchema43 = filter.isUseSchema43();
    exportErrors = filter.exportErrors();
		ExportRunResult result = new ExportRunResult();
		result.fileType = ExportRunResult.FILE_TYPE.AUTOSAR41;
		final Stopwatch watch = new Stopwatch();
    watch.start();
    UuidData uuidData = new Uuid41Data();
    
    AutosarModelCache41 cache = AutosarModelCache41.getInstance();
    CommonAutosarModel tempModel = cache.getModel(filter, uuidData, getFactory());
    AutosarExportModel41 model = null;
    // The cache returns the common model type; anything other than the 4.1 export model, including
    // null, ends the run with a technical error, using the cache's last error when there is one.
    if (tempModel instanceof AutosarExportModel41) {
      model = (AutosarExportModel41) tempModel;
    }

    if (model == null) {
      result.addTechnicalError(cache.getLastError() != null ? cache.getLastError() : new Throwable("Unknown Autosar model error"));
      return result;
    }
    
		AUTOSARDocument doc = AUTOSARDocument.Factory.newInstance();
		AUTOSAR mainElement = doc.addNewAUTOSAR();
		// The model is calculated first, then its model cache is cleared and a garbage collection
		// is requested so that memory can be reclaimed before the XML is built; the JVM may ignore
		// the request.
		model.calculateModelIfNeccessary();
		watch.stopAndPrintOnDev("ASR creating model took:");
		model.clearModelCache();
		System.gc();
		
		// A new context is created for each run from the same UUID data given to the cache, and it
		// receives what model.export produces for the steps below.
		AutosarExportContext41 context = new AutosarExportContext41(filter, uuidData);
		model.export(context, mainElement);
		
    watch.stopAndPrintOnDev("ASR export took:");
    // addErrorsToFile reads the context's identifiable sources, so clearIdentifiableSources must
    // stay after it.
    writeChecksAndUuidWarnings(result, filter, context, model);
    addErrorsToFile(result, context);
    model.getUuidChecker().check(mainElement, result);
    context.clearIdentifiableSources();
    // With caching disabled, the model and context are released before the document is saved.
    if (CommonAutosarModelCache.disableCaching) {
      model.cleanup();
      context.cleanup();
      model = null;
      context = null;
    }
    // The document is written before it is validated, so validation findings land in the same
    // result; zipping follows the filter's zipExport flag.
    writeDocumentToResult(doc, mainElement, result, filter.zipExport);
    validate(doc, result);
    watch.stopAndPrintOnDev("ASR save took:");
    doc = null;
    mainElement = null;
    return result;
	}

	/**
	 * Each check result passes through the anonymous monitor, which writes it as one log line and
	 * keeps it in a list. A non-empty list then marks the run as WARNING, and any UUID warnings
	 * set INFO and are written as a block framed by blank lines. The writer is closed in finally,
	 * even when a check throws.
	 */
	private void writeChecksAndUuidWarnings(ExportRunResult result, ExportFilterAUTOSAR41 filter,
	                                        AutosarExportContext41 context, AutosarExportModel41 model) {
	  // UUIDs are added only when the filter asks for them; otherwise the warning list is empty
	  // and the UUID block below is skipped.
	  List<String> uuidWarnings = (filter.isCreateUUIDs()) ? context.addUUIDs() : new ArrayList<String>();
	  PrintWriter errorStreamWriter = null;
	  try {
		  errorStreamWriter = new PrintWriter(result.functionalLogFile);
      final PrintWriter finalErrorStreamWriter = errorStreamWriter;
      final List<CheckResult> checkResults = new ArrayList<CheckResult>();
	    // receiveResults routes each item through receiveResult, so batched and single results are
	    // logged and counted the same way.
	    CheckMonitor monitor = new CheckMonitor(){
	      @Override
	      public void receiveResult(CheckResult checkResult) {
	        finalErrorStreamWriter.write(checkResult.getFullString());
	        finalErrorStreamWriter.write(FileUtils.LINE_SEPARATOR);
	        checkResults.add(checkResult);
	      }
	      @Override
	      public void receiveResults(Collection<CheckResult> results) {
	        for (CheckResult checkResult : results) {
	          receiveResult(checkResult);
	        }
	      }
	    };
	    
	    // Without a factory on the filter none of the checks run, and only UUID warnings can reach
	    // the log.
	    Factory tmpFactory = filter.getFactory();
	    if (tmpFactory != null) {
        // The name check covers EXPORTED_CLASSES in the filter's configuration and the Motorola
        // signal check runs once, while the ISO-TP check runs with a fresh instance for each CAN
        // bus read from the exporter's factory.
        final AbstractCheck nameCheck = CheckRegistry.getInstance().createCheckInstance(GlobalChecks.CONFIG_DUPLICATE_ELEMENT_NAMES.class, getFactory());
        ((GlobalChecks.CONFIG_DUPLICATE_ELEMENT_NAMES) nameCheck).checkSingleConfiguration(EXPORTED_CLASSES, monitor, filter.getCfg(), tmpFactory);
	      AbstractCheck motorolaCheck = CheckRegistry.getInstance().createCheckInstance(GlobalChecks.CHECK_MOTOROLA_SIGNALS.class, tmpFactory);
	      motorolaCheck.check(monitor, tmpFactory, filter.getCfg());
	      Collection<CANBus> canBusses = getFactory().readAllObjectsFromConfiguration(CANBus.class);
	      for (CANBus canBus : canBusses) {
	        AbstractCheck isotpLengthCheck = CheckRegistry.getInstance().createCheckInstance(GlobalChecks.BUS_ISO_TP.class, tmpFactory);
	        isotpLengthCheck.check(monitor, tmpFactory, canBus);
	      }
	    }

	    
	    if (!checkResults.isEmpty()) {
	      result.setResult(ExportRunResult.RESULT.WARNING);
	    }
	    if (!uuidWarnings.isEmpty()) {
	      result.setResult(ExportRunResult.RESULT.INFO);
        errorStreamWriter.println();
	      for (String warning : uuidWarnings) {
	        errorStreamWriter.write(warning);
	        errorStreamWriter.println();
	      }
        errorStreamWriter.println();
        errorStreamWriter.println();
	    }
	  }
	  finally {
	    if (errorStreamWriter != null) {
	      errorStreamWriter.close();
	    }
	  }
		
	}

	/**
	 * For each identifiable source, gathers the validation exceptions of its element subtree plus
	 * its UUID exceptions, sorts them and writes all of them to the functional log. When error
	 * export is on, the exceptions that are not AutosarCheckException are also attached as admin
	 * data to the source's XML object.
	 */
	public void addErrorsToFile(ExportRunResult result, AutosarExportContext41 context)
	{
		// Hash codes of all identifiable elements; the subtree walk stops at nested elements found
		// here, because those have their own source and would otherwise be reported twice.
		Set<Integer> allIdentifiableObjects = new HashSet<Integer>();
		for (IdentifiableSource identifiableSource : context.getIdentifiableSources()) {
			allIdentifiableObjects.add(identifiableSource.getElement().hashCode());
		}
		PrintWriter errorStreamWriter = new PrintWriter(result.functionalLogFile);
		for (IdentifiableSource identifiableSource : context.getIdentifiableSources()) {
			CommonAutosarElement autosarElement = identifiableSource.getElement();
			List<AutosarValidationException> exceptions = collectExceptionsFromChildren(autosarElement, context, allIdentifiableObjects);
			exceptions.addAll(identifiableSource.getUuidExceptions());
			// Sort keys in order: AUTOSAR field name, then BusNet field message, then exception
			// type.
			Collections.sort(exceptions, new Comparator<AutosarValidationException>(){
				@Override
				public int compare(AutosarValidationException first, AutosarValidationException second) {
					return CompareTo.lexCompareTo(first.getAutosarFieldName(), second.getAutosarFieldName(),
							first.getBusnetFieldMsg(), second.getBusnetFieldMsg(),
							first.getType(), second.getType());
				}});
      List<AutosarValidationException> filteredExceptions = filterAutosarCheckExceptions(exceptions);
			XmlObject xmlObject = identifiableSource.getXmlObject();
			// Any filtered exception marks the run as WARNING, and the XML object gets one
			// BUS_NET_LOG entry followed by three entries per exception, keyed by its AUTOSAR
			// field name; for example, two exceptions give 1 + 2 × 3 = 7 addAdminData calls.
			if (!filteredExceptions.isEmpty())
			{
				result.setResult(ExportRunResult.RESULT.WARNING);
				AutosarExportHelper.addAdminData(xmlObject, BUS_NET_LOG, (String) null, (String) null);
				for (AutosarValidationException ex : filteredExceptions) {
					String field = ex.getAutosarFieldName();
					AutosarExportHelper.addAdminData(xmlObject, field, FEHLER_KLASSE, String.valueOf(ex.getType()));
					AutosarExportHelper.addAdminData(xmlObject, field, FEHLER_TEXT, ex.getLocalizedMessage());
					AutosarExportHelper.addAdminData(xmlObject, field, BUSNET_QUELLE, ex.getBusnetFieldMsg());
				}
			}
			// The log receives every exception, including AutosarCheckException ones and those
			// left out of the XML because error export is off.
			for (AutosarValidationException exception : exceptions) {
				errorStreamWriter.write(exception.getLocalizedMessage());
				errorStreamWriter.println();
				errorStreamWriter.write(FileUtils.LINE_SEPARATOR);
			}
		}
		errorStreamWriter.close();
	}
	
  /**
   * Returns an empty list when error export is off; otherwise keeps each exception that is not an
   * AutosarCheckException, in the given sorted order.
   */
  private List<AutosarValidationException> filterAutosarCheckExceptions(
      List<AutosarValidationException> exceptions) {
    List<AutosarValidationException> result = new ArrayList<AutosarValidationException>();
    if (exportErrors == false) return result;
    for(AutosarValidationException e: exceptions){
      if(!(e instanceof AutosarCheckException)){
        result.add(e);
      }
    }
    return result;
  }
  private boolean thereIsOnlyAutosarCheckExceptions(
                                                     List<AutosarValidationException> exceptions) {
    for(AutosarValidationException e: exceptions){
      if(!(e instanceof AutosarCheckException)){
        return false;
      }
    }
    return true;
  }
  
  /**
   * Walks depth-first: the element's own exceptions come first, then each child's subtree in child
   * order. The hash-code check applies only to children, so the starting element is processed even
   * though its own hash code is in the set.
   */
  private List<AutosarValidationException> collectExceptionsFromChildren(CommonAutosarElement element,
			AutosarExportContext41 context, Set<Integer> allIdentifiableObjects)
	{
		List<AutosarValidationException> result = new ArrayList<AutosarValidationException>();
		List<? extends CommonAutosarElement> children = element.getChildren(context);
    result.addAll(element.getExceptions(context));
		for (CommonAutosarElement child : children) {
			if (allIdentifiableObjects.contains(child.hashCode())) {
				// identifiable children are collected on their own
			} else {
				result.addAll(collectExceptionsFromChildren(child, context, allIdentifiableObjects));
			}
		}
		return result;
	}

  /**
   * Uses the schema flag from the latest export, so a call before any export returns the 4.2.1
   * location.
   */
  @Override
  protected String getSchemaLocationURLFull() {
    return useSchema43 ? SCHEMA_LOCATION_URL_FULL_430 : SCHEMA_LOCATION_URL_FULL_421;
  }

  @Override
  protected String getXsi() {
    return XSI;
  }

  @Override
  protected String getSchemaLocation() {
    return SCHEMA_LOCATION;
  }

  @Override
  protected String getXsiURL() {
    return XSI_URL;
  }
}
