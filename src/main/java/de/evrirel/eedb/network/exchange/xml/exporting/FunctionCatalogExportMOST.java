/*
 * Checks whether MOST function blocks can be written to an XML function catalog, and supplies the
 * MOST-specific parts of that export. checkExportability gathers problems from unit checks,
 * general functional checks, and format-specific checks for Schema 3.1 or for DTD and Schema
 * 0.6.5. It then ends with a trial export that is validated silently. createInstance picks the
 * concrete subclass from the file format. writeResult either hands over to the parent class or
 * turns the temporary XML file into HTML with an XSLT stylesheet. The checks only collect
 * LocalizedException entries and return them; they never stop the export themselves.
 */
package de.evrirel.eedb.network.exchange.xml.exporting;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.most.AbstractFBlock;
import de.evrirel.eedb.network.businessobjects.most.AbstractFunction;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunctionClassification;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunctionGroup;
import de.evrirel.eedb.network.businessobjects.most.MOSTSpecificationException;
import de.evrirel.eedb.network.businessobjects.most.constraints.ConstraintCheckResult;
import de.evrirel.eedb.network.businessobjects.most.constraints.FunctionXMLConstraintMOST;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.ExportType;
import de.evrirel.eedb.network.exchange.UnspecifiedValidationException;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.exchange.xml.exporting.fblock.DefinitionExport;
import de.evrirel.eedb.network.exchange.xml.exporting.fblock.DefinitionExportMOST;
import de.evrirel.eedb.network.exchange.xml.exporting.fblock.FBlockExport;
import de.evrirel.eedb.network.exchange.xml.exporting.fblock.FBlockWithFunctionsHavingTheSameNameXMLExportException;
import de.evrirel.eedb.network.exchange.xml.exporting.fblock.FBlocksHavingTheSameNameXMLExportException;
import de.evrirel.eedb.network.exchange.xml.exporting.fblock.FunctionWithInvalidConstraintsXMLExportException;
import de.evrirel.eedb.network.exchange.xml.exporting.fblock.NoBlocksSelectedForExportException;
import de.evrirel.eedb.network.exchange.xml.fcat.exporting.FBlockExportMOST;
import de.evrirel.eedb.network.exchange.xml.fcat.exporting.FunctionCatalogExportMOSTXSD065;
import de.evrirel.eedb.network.exchange.xml.fcat3.exporting.FunctionCatalogExportMOSTXSD31;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.XMLFactory;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.xalan.processor.TransformerFactoryImpl;
import org.jdom.JDOMException;

/**
 * Declares all necessary functions for the export into a (Most) XML function catlog
 */
public abstract class FunctionCatalogExportMOST extends FunctionCatalogExport {

    /**
     * Resource sub-directory, prefixed to reference IDs here and to the DTD path in
     * FunctionCatalogExportMOSTWithDTD.
     */
    protected static final String MOST_DIR = "most/";

    /**
     * The parent class is set up with the factory first; only then is the export type marked as
     * MOST.
     */
    public FunctionCatalogExportMOST(Factory fct) {
        super(fct);
        setExportType("MOST");
    }

    /**
     * Returns every problem found, with errors and warnings mixed; an empty collection means
     * nothing was found. Order matters for the last step. Silent validation runs only in the MOST
     * editor, only for a plain XML export, and only if none of the earlier checks reported an
     * error. So the trial export is attempted only on data that passed the rule checks.
     */
    public static Collection<LocalizedException> checkExportability(Factory fct, ExportContext context, Collection<AbstractFBlock> blocks) {
        Collection<LocalizedException> notExportableExceptions = new ArrayList<LocalizedException>();

        // Unit checks run first and take only the context, not the selected blocks.
        notExportableExceptions.addAll(checkUnitExportability(context));

        notExportableExceptions.addAll(checkFunctionalExportability(context, blocks));

        // Schema 3.1 adds its own block, function, parameter and signal checks.
        if (context.isXSD31()) {
            notExportableExceptions.addAll(checkFunctionalExportabilityXSD31(context, blocks));
        }

        // DTD and Schema 0.6.5 share the DTD rule set.
        if (context.isDtd() || context.isXsd65()) {
            notExportableExceptions.addAll(checkDTD(context, blocks));
        }

        if (ApplicationContext.isMOSTEditor() && !LocalizedException.hasErrors(notExportableExceptions)
                && context.getExportType() == ExportType.XML_EXPORT) {
            notExportableExceptions.addAll(checkExportabilityBySilentValidation(fct, context));
        }

        return notExportableExceptions;
    }


    /**
     * Applies the DTD rules to each function of each block. Functions with an unsupported
     * error-acknowledgement classification, or with the Collection classification, are reported as
     * errors. Function and per-parameter DTD constraints are then added to the same result.
     */
    private static Collection<? extends LocalizedException> checkDTD(ExportContext context,
            Collection<AbstractFBlock> blocks) {
        Collection<LocalizedException> exportExceptions = new ArrayList<LocalizedException>();
        // One result collects findings across all blocks, so they are turned into exceptions once,
        // at the end.
        ConstraintCheckResult result = new ConstraintCheckResult();
        for (AbstractFBlock b : blocks) {
            for (AbstractFunction f : b.getFunctions(context.getFactory().getConfiguration())) {
                if (MOSTFunctionClassification.containsUnsupportedErrorAckClassification(f)) {
                    Object[] args = { f.getNameAndNumber() };
                    result.addError("FunctionXMLConstraintMOST.unsupportedErrorAck", args);
                }
                FunctionXMLConstraintMOST.checkFunctionDTDConstraints(f, result);
                // Compared by exact name, so a null classification name never matches.
                if ("Collection".equals(f.getFunctionClassificationName())) {
                    result.addError("FunctionXMLConstraintMOST.constraint.UnsupportedCollectionClass",
                            new Object[] { f.getNameAndNumber() });
                }
                for (AbstractParameter param : f.getAllParametersOrderByName()) {
                    FunctionXMLConstraintMOST.checkParameterDTDConstraint(f, param, result);
                }
            }
        }
        // Errors are copied into the list before warnings.
        LocalizedException.addErrors(result, exportExceptions);
        LocalizedException.addWarnings(result, exportExceptions);

        return exportExceptions;
    }

    /**
     * Runs a full export into the temporary file and validates it, reporting only a validation
     * failure. It changes the context along the way: units, DTD name and temp file are set. A JDOM
     * failure is stored in the validation info even when it is not reported. The steps must keep
     * this order, because validation reads the temp file written by writeOutputTempFile and the
     * DTD placed for it just before. Any other Throwable is swallowed, so a crash in the trial
     * export leaves the list empty.
     */
    public static Collection<LocalizedException> checkExportabilityBySilentValidation(Factory fct, ExportContext pContext) {

        Collection<LocalizedException> exceptions = new ArrayList<LocalizedException>();

        try {
            FunctionCatalogExportMOST export = createInstance(fct, pContext.getFileFormat());
            export.setFBlocks(pContext);
            pContext.setUnits(pContext.loadAllMOSTUnits());
            pContext.setDtdName(export.getDtdName());
            export.createAllExports(pContext);
            export.writeOutputTempFile(pContext);
            export.writeDtdToExportDirectoryWhereNecessary(pContext.getTempFile());
            export.validate(pContext.getTempFile());
        } catch (JDOMException e) {
            pContext.getValidationInfo().validationError = e;
            if (isValidationException(e)) {
                exceptions.add(new UnspecifiedValidationException(e));
            }
        } catch (Throwable e) {
            // ignore all other exceptions
        }
        return exceptions;
    }

    /**
     * Decides whether a JDOM failure counts as a validation error. In the MOST editor, a message
     * that contains the phrase about an identity-constraint key not being found is excluded; the
     * match ignores case. Outside that editor, every JDOM failure counts.
     */
    private static boolean isValidationException(JDOMException e) {
        if (ApplicationContext.isMOSTEditor())
            return e.getLocalizedMessage().toLowerCase().indexOf("not found for identity constraint of element") == -1;
        return true;
    }

    /**
     * MOSTXSD065 and MOSTXSD31 get their schema-specific exporters; every other format, MOSTDTD
     * included, falls back to the DTD exporter.
     */
    public static FunctionCatalogExportMOST createInstance(Factory fct, XMLFactory.FileFormat pExportFormat) {
        switch (pExportFormat) {
        case MOSTXSD065:
            return new FunctionCatalogExportMOSTXSD065(fct);
        case MOSTXSD31:
            return new FunctionCatalogExportMOSTXSD31(fct);
        default:
            return new FunctionCatalogExportMOSTWithDTD(fct);
        }
    }

    /**
     * Runs the checks shared by all MOST formats: empty selection, duplicate block IDs, duplicate
     * block names, duplicate function IDs and names inside a block, and the classification
     * constraints of every reachable function. Only MOSTFBlock instances take part in the
     * block-level checks.
     */
    private static Collection<LocalizedException> checkFunctionalExportability(ExportContext context, Collection<AbstractFBlock> blocks) {
        Collection<LocalizedException> notExportableExceptions = new ArrayList<LocalizedException>();
        List<MOSTFBlock> listOfBlocks = new ArrayList<MOSTFBlock>();
        for (AbstractFBlock fBlock : blocks) {
            if (fBlock instanceof MOSTFBlock) {
                listOfBlocks.add((MOSTFBlock) fBlock);
            }
        }

        // An empty selection is allowed for Schema 3.1 only. The test uses the unfiltered
        // collection, not the MOST-only list.
        if (!context.isXSD31() && blocks.isEmpty()) {
            notExportableExceptions.add(new NoBlocksSelectedForExportException());
        }


        ConstraintCheckResult duplicateFBlockIDsResult = new ConstraintCheckResult();
        // Duplicate block IDs are checked across all MOST blocks at once, before the per-block
        // loop.
        FunctionXMLConstraintMOST.checkDuplicateFBlockIDs(listOfBlocks, duplicateFBlockIDsResult);
        LocalizedException.addErrors(duplicateFBlockIDsResult, notExportableExceptions);

        // A set, so a function reached both directly and through a function group, or again via
        // the context, is checked once when it compares equal.
        Set<AbstractFunction> functions = new HashSet<AbstractFunction>();
        for (int i = 0; i < listOfBlocks.size(); i++) {
            MOSTFBlock block = listOfBlocks.get(i);
            functions.addAll(block.getFunctions(context.getFactory().getConfiguration()));

            // Pairs are visited with j > i, so each pair of same-named blocks is reported once.
            // For example, three blocks named A yield exceptions for (0,1), (0,2) and (1,2).
            // Blocks with a null name are never compared.
            for (int j = i + 1; j < listOfBlocks.size(); j++) {
                MOSTFBlock block2 = listOfBlocks.get(j);
                if (block != block2 && block.getName() != null && block2.getName() != null) {
                    if (block.getName().equals(block2.getName())) {
                        notExportableExceptions.add(new FBlocksHavingTheSameNameXMLExportException(block, block2));
                    }
                }
            }

            // Check uniqueness of IDs in a block
            ConstraintCheckResult duplicateFunctionIDsResult = new ConstraintCheckResult();
            FunctionXMLConstraintMOST.checkDuplicateIDs(block, duplicateFunctionIDsResult);
            LocalizedException.addErrors(duplicateFunctionIDsResult, notExportableExceptions);

            if (block.hasFunctionsWithTheSameName()) {
                notExportableExceptions.add(new FBlockWithFunctionsHavingTheSameNameXMLExportException(block));
            }

            for (Object funcGroupObj : block.getFunctionGroups()) {
                MOSTFunctionGroup funcGroup = (MOSTFunctionGroup) funcGroupObj;
                functions.addAll(funcGroup.getFunctions(context.getFactory().getConfiguration()));
            }
        }

        // Functions selected on the context are checked too, even if no chosen block holds them.
        if (context.getFunctions() != null) {
            functions.addAll(context.getFunctions());
        }

        for (AbstractFunction iAbstractFunction : functions) {
            // Every collected function is cast to MOSTFunction, so the set must hold only MOST
            // functions.
            MOSTFunction function = (MOSTFunction) iAbstractFunction;
            try {

                MOSTFunctionClassification functionClassification =
                        MOSTFunctionClassification.named(function.getFunctionClassificationName());

                // The classification named by the function checks its parameters. A
                // MOSTSpecificationException surfaces as an unchecked RuntimeException and aborts
                // the whole check.
                ConstraintCheckResult parameterConstraints = new ConstraintCheckResult(context.isXSD31());
                functionClassification.checkConstraints(function, parameterConstraints);
                // For Schema 3.1, warnings block the function just as errors do; for the other
                // formats, only errors do.
                if (parameterConstraints.hasErrors() || (context.isXSD31() && parameterConstraints.hasWarnings())) {
                    notExportableExceptions.add(new FunctionWithInvalidConstraintsXMLExportException(function,
                            parameterConstraints));
                }
            } catch (MOSTSpecificationException ex) {
                throw new RuntimeException(ex);
            }
        }

        return notExportableExceptions;
    }

    /**
     * Schema 3.1 checks. Each selected block needs a protocol ID. Every MOSTFunction in the
     * configuration, not just those in the selected blocks, gets function, warning and parameter
     * checks. Every Signal in the factory gets signal checks. With no blocks selected, each
     * parameter in the factory is also checked without a function. The duplicate-parameter flag
     * found along the way is copied to the context's validation info.
     */
    private static Collection<LocalizedException> checkFunctionalExportabilityXSD31(ExportContext context, Collection<AbstractFBlock> blocks) {

        Collection<LocalizedException> notExportableExceptions = new ArrayList<LocalizedException>();
        ConstraintCheckResult result = new ConstraintCheckResult();
        Factory fct = context.getFactory();

        for (AbstractFBlock b : blocks) {
            if (b.getProtocolId() == null) {
                result.addError("FunctionXMLConstraintMOST.constraint.xsd30.FblockIdMissing", new Object[] { b.getName() });
            }
        }
        for (AbstractFunction f : fct.readAllObjectsFromConfiguration(fct.getConfiguration(), MOSTFunction.class)) {
            FunctionXMLConstraintMOST.checkFunctionXSDConstraints(f, result);
            FunctionXMLConstraintMOST.checkFunctionXSDWarnings(f, result);
            for (AbstractParameter param : f.getAllParametersOrderByName()) {
                FunctionXMLConstraintMOST.checkParameterXSDConstraints(f, param, result);
            }

        }
        if (blocks.isEmpty()) {
            Collection<AbstractParameter> allParameters = fct.readAllObjects(AbstractParameter.class);
            for (AbstractParameter param : allParameters) {
                FunctionXMLConstraintMOST.checkParameterXSDConstraints(null, param, result);
            }
        }

        Collection<Signal> allSignals = fct.readAllObjects(Signal.class);
        for (Signal signal : allSignals) {
            FunctionXMLConstraintMOST.checkSignalXSDConstraints(signal, result);
        }

        LocalizedException.addErrors(result, notExportableExceptions);
        LocalizedException.addWarnings(result, notExportableExceptions);
        context.getValidationInfo().hasDuplicateParameters = result.hasDuplicateParameters;
        return notExportableExceptions;
    }

    @Override
    protected Class<? extends MOSTFBlock> getFBlockClass() {
        return MOSTFBlock.class;
    }

    @Override
    protected FBlockExport newFBlockExport() {
        return new FBlockExportMOST();
    }

    @Override
    protected DefinitionExport newDefinitionExport() {
        return new DefinitionExportMOST();
    }

    /**
     * HTML output is produced by transformation; every other output goes through the parent
     * writer.
     */
    @Override
    public void writeResult(ExportRunResult result, ExportContext pContext) throws IOException, TransformerException {
        if (pContext.isHTML()) {
            writeHTMLResult(result, pContext);
        } else {
            super.writeResult(result, pContext);
        }
    }

    /**
     * Transforms the temporary XML file on the context into HTML with Xalan. The stylesheet is
     * loaded from the class path at the path that the context's stylesheet gives. The temp file
     * must already be written. The export file is closed in the finally block whether the
     * transformation succeeds or throws.
     */
    public void writeHTMLResult(ExportRunResult result, ExportContext exportContext) throws TransformerException,
            IOException {
        // create transformation engine
        TransformerFactory tFactory =
                TransformerFactory.newInstance(TransformerFactoryImpl.class.getName(), FunctionCatalogExportMOST.class.getClassLoader());

        // create transformer
        Transformer transformer = null;

        URL xslUrl = FunctionCatalogExportMOST.class.getClassLoader().getResource(exportContext.getStylesheet().getPath());
        transformer = tFactory.newTransformer(new StreamSource(xslUrl.toString()));

        // perform transformation
        try {
            transformer.transform(new StreamSource(exportContext.getTempFile()),
                    new StreamResult(result.exportFile));

        } finally {
            if (result.exportFile != null) {
                result.exportFile.close();
            }
        }
    }

    /**
     * Reference IDs gain the most/ prefix; for example, a parent ID x becomes most/x.
     */
    @Override
    protected String referenceID() {
        return MOST_DIR + super.referenceID();
    }

}
