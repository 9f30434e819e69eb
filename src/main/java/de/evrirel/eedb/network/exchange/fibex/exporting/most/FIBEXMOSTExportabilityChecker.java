/*
 * Collects export problems for MOST function blocks, functions, parameters and signals into a list
 * of LocalizedException entries instead of throwing them. checkExportability runs the block checks
 * first. The function checks then also gather every parameter of the exported functions into a
 * shared set, which the parameter checks and the signal lookup read afterwards, so that order must
 * be kept. Only in MOST editor mode, and only when no errors were found, a full trial export runs
 * and the validator's findings are appended. The static foundByteOrder flag is reset at the start
 * of each parameter pass, so the byte order warning appears at most once per pass.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.most;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.Modification;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.most.AbstractFunction;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.ParameterBitFieldProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterBooleanProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterCasedProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterEnumerationCase;
import de.evrirel.eedb.network.businessobjects.most.ParameterEnumerationProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterLCStringProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterNumberProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterPropertyCase;
import de.evrirel.eedb.network.businessobjects.most.ParameterRecordProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamCase;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamProperty;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.ExchangeFileFactory;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.exceptions.BitEncodedStreamParameterWithoutDiscriminatorParamFIBEXMOSTExportException;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.exceptions.ByteOrderNotSupportedFIBEXMOSTExportException;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.exceptions.DiscriminatorParameterExpectedInStreamParameterWithManyCasesFIBEXMOSTExportException;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.exceptions.FBlockChangesNotExportableFIBEXMOSTExportException;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.exceptions.FBlockWithFunctionsHavingTheSameIdFIBEXMOSTExportException;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.exceptions.FBlockWithFunctionsHavingTheSameNameFIBEXMOSTExportException;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.exceptions.FBlocksHavingTheSameIdFIBEXMOSTExportException;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.exceptions.FBlocksHavingTheSameNameFIBEXMOSTExportException;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.exceptions.FIBEXMOSTExportException;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.exceptions.FunctionChangesNotExportableFIBEXMOSTExportException;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.exceptions.InvalidFBlockIdFIBEXMOSTExportException;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.exceptions.InvalidFunctionIdFIBEXMOSTExportException;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.exceptions.NoLengthValueInSignalFIBEXMOSTExportException;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.exceptions.ParameterWithIncorrectValueRangeFIBEXMOSTExportException;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.exceptions.ParameterWithOverlappingRangesFIBEXMOSTExportException;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.exceptions.RecordFunctionAccessByCompWithRecordParamWithLessThanTwoFieldsFIBEXMOSTExportException;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.exceptions.RecordFunctionAccessByCompWithoutPosParameterFIBEXMOSTExportException;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.exceptions.RecordParameterWithoutRecordFieldsFIBEXMOSTExportException;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.exceptions.RedundantCodeValueInStreamParameterWithOneCaseFIBEXMOSTExportException;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.exceptions.StreamParameterWithOneCaseDescriptionNotExportableFIBEXMOSTExportException;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.exceptions.TypeNotSupportedExportException;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.util.IntegerRange;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * <h1>FIBEXMOSTExportabilityChecker</h1><br />
 * This is a static class. It checks blocks, functions, parameters and signals
 * for exceptional behavior on export to FIBEX.
 * 
 */
public final class FIBEXMOSTExportabilityChecker {

  /**
   * Function protocol ids are accepted in the inclusive range 0..4095; for example 4096, -1 or a
   * null id each produce an InvalidFunctionId entry.
   */
  private static final int MIN_FUNCTION_ID = 0;
  private static final int MAX_FUNCTION_ID = 4095;

  /**
   * Block protocol ids are accepted in the inclusive range 0..255.
   */
  private static final int MIN_BLOCK_ID = 0;
  private static final int MAX_BLOCK_ID = 255;
  
  /**
   * Set by checkStreamParametersOnByteOrder once any stream case uses stream signal field
   * positions. Later calls in the same pass then skip their work.
   */
  private static boolean foundByteOrder;

  /**
   * no instances of this class
   */
  private FIBEXMOSTExportabilityChecker() {
    // will never be called
  }

  /**
   * Checks the exported elements of the given context and puts the
   * exportability problems into the returned collection of Exceptions.
   * 
   * @param pExportContext
   *          The context holding the blocks and functions to export.
   * @param pProxiedFactory
   *          The factory used to resolve the exported blocks.
   * @return A list of warnings, can be empty, but not null.
   */
  public static Collection<LocalizedException> checkExportability(FibexMOSTExportContext pExportContext, Factory pProxiedFactory) {
    // Problems are only accumulated here and never thrown, so one run reports every problem found.
    Collection<LocalizedException> exportExceptions = new ArrayList<>();
    // Filled by checkFunctionExportability and read by the parameter and signal checks. A
    // parameter shared by several functions is held once, so it is reported once.
    Set<AbstractParameter> allParameters = new HashSet<>();
    
    checkBlockExportability(pExportContext, pProxiedFactory, exportExceptions);
    checkFunctionExportability(pExportContext, pProxiedFactory, exportExceptions, allParameters);
    checkParameterExportability(exportExceptions, allParameters);
    checkSignalExportability(exportExceptions, getSignals(allParameters));
    
    // The costly trial export is skipped outside MOST editor mode and whenever the earlier checks
    // already reported errors.
    if(ApplicationContext.isMOSTEditor() && !LocalizedException.hasErrors(exportExceptions))
      checkExportabilityBySilentValidation(exportExceptions, pExportContext, pProxiedFactory); 
    
    return exportExceptions;
  }

  /**
   * Checks that the export will be valid by starting a silent validation. This
   * does a complete export to a temporary file.
   */
  private static void checkExportabilityBySilentValidation(Collection<LocalizedException> exportExceptions,
      FibexMOSTExportContext pContext, Factory pProxiedFactory) {
    FibexMOSTDocumentExporter exporter = new FibexMOSTDocumentExporter(pProxiedFactory);
    // The export is prepared against a throwaway temporary file so the real target is not touched;
    // validate then returns the problems that export would raise.
    exporter.prepareExport(pContext, ExchangeFileFactory.createTemporaryFile("test"));
    exportExceptions.addAll(exporter.validate());
  }

  /**
   * Gathers the signals of every case of every stream-typed parameter. The HashSet makes a signal
   * shared by several cases or parameters appear only once.
   */
  private static Set<Signal> getSignals(Set<AbstractParameter> allParameters) {
    Set<Signal> allSignals = new HashSet<>();
    for(AbstractParameter parameter : allParameters) {
      if (parameter.getProperty() instanceof ParameterStreamProperty) {
        ParameterStreamProperty streamProperty = (ParameterStreamProperty) parameter.getProperty();
        for(Object streamCaseObj : streamProperty.getCases()) {
          ParameterStreamCase streamCase = (ParameterStreamCase)streamCaseObj;
          allSignals.addAll(streamCase.getSignals());
        }
      }
    }
    return allSignals;
  }

  /**
   * Each signal without a length value yields exactly one entry.
   */
  private static void checkSignalExportability(Collection<LocalizedException> exportExceptions, Set<Signal> allSignals) {
    for(Signal signal : allSignals) {
      if(signal.getLength() == null)
        exportExceptions.add(new NoLengthValueInSignalFIBEXMOSTExportException(signal));
    }
  }

  private static void checkParameterExportability(Collection<LocalizedException> exportExceptions,
      Set<AbstractParameter> allParameters) {
    // Must be reset here, or a flag left set by an earlier run would suppress the byte order
    // warning for this run.
    foundByteOrder = false;
    for (AbstractParameter parameter : allParameters) {
      ParameterProperty property = parameter.getProperty();

      // The byte order check runs for every MOSTParameter, independently of the type-specific
      // branches below.
      if (parameter instanceof MOSTParameter)
        exportExceptions.addAll(checkStreamParametersOnByteOrder((MOSTParameter) parameter));

      // A parameter enters at most one branch of this chain, tried in order: record, length-coded
      // string, number, enumeration, stream, then any other cased property. The boolean check
      // after the chain runs separately.
      if (parameter.getProperty() instanceof ParameterRecordProperty) {
        ParameterRecordProperty recordProperty = (ParameterRecordProperty) parameter.getProperty();

        if (recordProperty.getFieldPositions().isEmpty())
          exportExceptions.add(new RecordParameterWithoutRecordFieldsFIBEXMOSTExportException(parameter));
      }
      else if (parameter.getProperty() instanceof ParameterLCStringProperty) {
        exportExceptions.add(new TypeNotSupportedExportException(parameter, "Length-Coded String"));
      }
      else if (parameter.getProperty() instanceof ParameterNumberProperty) {
        ParameterNumberProperty numberProperty = (ParameterNumberProperty) parameter.getProperty();
        // Enum valueOf throws IllegalArgumentException when the base type string names no
        // NumberBaseType constant, which would end the whole check.
        ParameterNumberProperty.NumberBaseType baseType = ParameterNumberProperty.NumberBaseType.valueOf(numberProperty.getBaseTypeString());

        if (baseType.isOnly31Exportable()) {
          exportExceptions.add(new TypeNotSupportedExportException(parameter, baseType.getName()));
        }
      }
      else if (parameter.getProperty() instanceof ParameterEnumerationProperty) {
        // One entry is added per reserved case, so an enumeration with two reserved cases produces
        // two entries.
        for (ParameterPropertyCase caseProp : ((ParameterEnumerationProperty) parameter.getProperty()).getCases()) {
          if (((ParameterEnumerationCase) caseProp).isReserved())
            exportExceptions.add(new TypeNotSupportedExportException(parameter, "Reserved Enum Entries"));
        }
      }
      else if (parameter.getProperty() instanceof ParameterStreamProperty) {
        ParameterStreamProperty streamProperty = (ParameterStreamProperty) parameter.getProperty();
        // Stream Properties with only one Case are a special case:
        if (streamProperty.getCases().size() == 1) {
          ParameterStreamCase parameterPropertyCase = (ParameterStreamCase) streamProperty.getCases().iterator().next();
          if (!streamProperty.isBitEncoded() && parameterPropertyCase.getIndicator() != null && (parameterPropertyCase.getIndicator().getHighestValueAsInteger() != null 
              || parameterPropertyCase.getIndicator().getLowestValueAsInteger() != null))
            exportExceptions.add(new RedundantCodeValueInStreamParameterWithOneCaseFIBEXMOSTExportException(parameter));
          if (streamProperty.isBitEncoded() && streamProperty.getDiscriminatorParameter() == null)
            exportExceptions.add(new BitEncodedStreamParameterWithoutDiscriminatorParamFIBEXMOSTExportException(parameter));
          if(parameterPropertyCase.getDescription() != null && !parameterPropertyCase.getDescription().isEmpty())
            exportExceptions.add(new StreamParameterWithOneCaseDescriptionNotExportableFIBEXMOSTExportException(parameter));
        } 
        else if(streamProperty.getCases().size() > 1 && streamProperty.getDiscriminatorParameter() == null)
          exportExceptions.add(new DiscriminatorParameterExpectedInStreamParameterWithManyCasesFIBEXMOSTExportException(parameter));
        
        // The loop stops at the first case that has neither field positions nor stream signal
        // field positions, so a parameter gets at most one such entry.
        for(Object streamCaseObj : streamProperty.getCases()) {
          ParameterStreamCase parameterStreamCase = (ParameterStreamCase) streamCaseObj;
          if(parameterStreamCase.getFieldPositions().isEmpty() && parameterStreamCase.getStreamSignalFieldPositions().isEmpty()) {
            exportExceptions.add(new StreamCaseWithoutParametersAndSignals(parameter));
            break;
          }
        }
      }
      else if (property instanceof ParameterCasedProperty) {
        ParameterCasedProperty parameterCasedProperty = (ParameterCasedProperty) property;
        Collection<? extends ParameterPropertyCase> propertyCases = parameterCasedProperty.getCases();
        Set<IntegerRange> ranges = new HashSet<>();

        // Each case's indicator range is compared with the ranges of the cases before it. For
        // example, cases 0..3 and 2..5 overlap, so one entry is added and the loop stops.
        for (ParameterPropertyCase propertyCase : propertyCases) {
          IntegerRange range = propertyCase.getIndicator();

          if (range.overlapsWith(ranges)) {
            exportExceptions.add(new ParameterWithOverlappingRangesFIBEXMOSTExportException(parameter));
            // only one exception per parameter
            break;
          }

          ranges.add(range);
        }
      }
      // Runs after the chain for any boolean property. Instances of ParameterBitFieldProperty are
      // excluded even when they are also boolean properties.
      if (property instanceof ParameterBooleanProperty && !(property instanceof ParameterBitFieldProperty)) {
        ParameterBooleanProperty parameterBooleanProperty = (ParameterBooleanProperty) property;

        if (!parameterBooleanProperty.isCorrectValueRangeForGivenBaseType()) {
          exportExceptions.add(new ParameterWithIncorrectValueRangeFIBEXMOSTExportException(parameter));
        }
      }
    }
  }

  /**
   * For each exported function this checks the id range, adds its parameters to the shared set,
   * applies the record access-by-component rules and checks its modifications.
   */
  private static void checkFunctionExportability(FibexMOSTExportContext pExportContext, Factory pProxiedFactory, Collection<LocalizedException> exportExceptions,
      Set<AbstractParameter> allParameters) {
    Set<AbstractFunction> functions = pExportContext.getAllExportedFunctions();
    for (AbstractFunction function : functions) {
      if (function.getProtocolId() == null || function.getProtocolId() < MIN_FUNCTION_ID || function.getProtocolId() > MAX_FUNCTION_ID) {
        exportExceptions.add(new InvalidFunctionIdFIBEXMOSTExportException(function));
      }
      // This must happen for every function, including ones with an invalid id, or their
      // parameters would escape the later parameter and signal checks.
      allParameters.addAll(function.getAllParameters());
      
      // Record functions accessed by component need record parameters with at least two fields and
      // a position parameter.
      if (function.getFunctionClassificationName().equals("Record") && function.isAccessByComponent()) {
        for(AbstractParameter parameter : function.getAllParameters()) {
          if (parameter.getProperty() instanceof ParameterRecordProperty) {
            ParameterRecordProperty parameterRecordProperty = (ParameterRecordProperty) parameter.getProperty();
            // Each record parameter with fewer than two fields gets its own entry, so two such
            // parameters give two entries.
            if (parameterRecordProperty.getFields().size() < 2) {
              exportExceptions.add(new RecordFunctionAccessByCompWithRecordParamWithLessThanTwoFieldsFIBEXMOSTExportException(function, parameter));
            }
          }
        }
        // Any number-typed parameter with a non-null name counts as the position parameter. The
        // search stops at the first one found.
        boolean posParameterFound = false;
        for(AbstractParameter parameter : function.getAllParameters()) {
          if (parameter.getProperty() instanceof ParameterNumberProperty && parameter.getName() != null) {
            posParameterFound = true;
            break;
          }
        }
        if (!posParameterFound) {
          exportExceptions.add(new RecordFunctionAccessByCompWithoutPosParameterFIBEXMOSTExportException(function));
        }
      }

      // Functions with no modifications pass. Otherwise a single modification lacking change text
      // or a reason flags the whole function.
      if (!function.getModifications().isEmpty() && !allModificationsAreExportable(function.getModifications())) {
        exportExceptions.add(new FunctionChangesNotExportableFIBEXMOSTExportException(function));
      }
    }
  }

  private static void checkBlockExportability(FibexMOSTExportContext pExportContext, Factory pProxiedFactory, Collection<LocalizedException> exportExceptions) {
    // Copied into a list so that the pairwise duplicate check below can index it.
    List<MOSTFBlock> blocks = new ArrayList<>(pExportContext.getAllExportedBlocks(pProxiedFactory));
    for (int i = 0; i < blocks.size(); i++) {
      MOSTFBlock block = blocks.get(i);
      if (block.getProtocolId() == null || block.getProtocolId() < MIN_BLOCK_ID || block.getProtocolId() > MAX_BLOCK_ID) {
        exportExceptions.add(new InvalidFBlockIdFIBEXMOSTExportException(block));
      }
      if (!block.getModifications().isEmpty() && !allModificationsAreExportable(block.getModifications())) {
        exportExceptions.add(new FBlockChangesNotExportableFIBEXMOSTExportException(block));
      }
      if (block.hasFunctionsWithTheSameProtocolId()) {
        exportExceptions.add(new FBlockWithFunctionsHavingTheSameIdFIBEXMOSTExportException(block));
      }
      if (block.hasFunctionsWithTheSameName()) {
        exportExceptions.add(new FBlockWithFunctionsHavingTheSameNameFIBEXMOSTExportException(block));
      }
      MOSTFBlock block2;
      // Starting at j = i + 1 compares each unordered pair once. For example, three blocks sharing
      // an id give the pairs (0,1), (0,2) and (1,2), so three entries.
      for (int j = i + 1; j < blocks.size(); j++) {
        block2 = blocks.get(j);
        // The identity test skips a pair when the same block object appears twice in the list.
        if (block != block2) {
          // A null id or a null name never counts as a duplicate.
          if (block.getProtocolId() != null && block2.getProtocolId() != null && block.getProtocolId().equals(block2.getProtocolId())) {
            exportExceptions.add(new FBlocksHavingTheSameIdFIBEXMOSTExportException(block, block2));
          }
          if (block.getName() != null && block2.getName() != null && block.getName().equals(block2.getName())) {
            exportExceptions.add(new FBlocksHavingTheSameNameFIBEXMOSTExportException(block, block2));
          }
        }
      }
    }
  }

  /**
   * Returns true for an empty collection and false at the first modification that is not
   * exportable.
   */
  private static boolean allModificationsAreExportable(Collection<? extends Modification> pModifications) {
    for (Modification modification : pModifications)
      if (!isExportable(modification))
        return false;
    return true;
  }

  private static boolean isExportable(Modification pModification) {
    // A modification is exportable only when both its change text and its reason are non-null and
    // non-empty.
    return (pModification.getChange() != null && !pModification.getChange().isEmpty()) && (pModification.getReason() != null && !pModification.getReason().isEmpty());
  }

  /**
   * Returns either an empty list or a list holding a single ByteOrderNotSupported warning.
   */
  private static Collection<FIBEXMOSTExportException> checkStreamParametersOnByteOrder(MOSTParameter pParameter) {
    Collection<FIBEXMOSTExportException> warnings = new ArrayList<>();

    ParameterProperty property = pParameter.getProperty();
    if (!foundByteOrder && property instanceof ParameterStreamProperty) {
      ParameterStreamProperty streamProperty = (ParameterStreamProperty)property;
      // A stream property without cases leaves the flag unchanged and returns an empty list.
      if(streamProperty.getCases().size() > 0) {
        for(Object propertyCaseObj : streamProperty.getCases()) {
          ParameterStreamCase streamCase = (ParameterStreamCase) propertyCaseObj;
          if(streamCase.getStreamSignalFieldPositions().size() > 0) {
            foundByteOrder = true;
            break;
          }
        }
        
        // Because of the !foundByteOrder guard above, only the call that first sets the flag adds
        // the warning.
        if(foundByteOrder)
          warnings.add(new ByteOrderNotSupportedFIBEXMOSTExportException());
        
        return warnings;
      }
    }

    return warnings;
  }
}
