/*
 * Builds a BAP function catalog by specialising the generic FunctionCatalogExport through its
 * hooks: the DTD name and doctype, the block class, the block and definition exporters, and a
 * reference id under the BAP directory. The constructor points the validator's entity resolver at
 * the DTD inside that directory, so validation reads the BAP DTD. The static checkExportability is
 * a separate pre-check. It gathers unit problems and function constraint errors into one
 * collection, which BAPExport inspects before calling export.
 */
package de.evrirel.eedb.network.exchange.bap.exporting;

import de.evrirel.eedb.network.businessobjects.most.AbstractFBlock;
import de.evrirel.eedb.network.businessobjects.most.AbstractFunction;
import de.evrirel.eedb.network.businessobjects.most.BAPFBlock;
import de.evrirel.eedb.network.businessobjects.most.BAPFunctionClassification;
import de.evrirel.eedb.network.businessobjects.most.MOSTSpecificationException;
import de.evrirel.eedb.network.businessobjects.most.constraints.ConstraintCheckResult;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.xml.DTDFileResolver;
import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;
import de.evrirel.eedb.network.exchange.xml.exporting.FunctionCatalogExport;
import de.evrirel.eedb.network.exchange.xml.exporting.fblock.DefinitionExport;
import de.evrirel.eedb.network.exchange.xml.exporting.fblock.FBlockExport;
import de.evrirel.eedb.network.exchange.xml.exporting.fblock.FunctionWithInvalidConstraintsXMLExportException;
import de.evrirel.eedb.network.exchange.xml.exporting.fblock.NoBlocksSelectedForExportException;
import de.evrirel.eedb.network.factory.Factory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jdom.DocType;
import org.jdom.Document;

/**
 * Exports an {@link Collection} of {@link AbstractFBlock}s standardized by DTD file into BAP-XML format.
 */
public class FunctionCatalogExportBAP extends FunctionCatalogExport {
     /**
      * Shared prefix for the DTD path in the constructor and for referenceID, so both point into
      * the same directory.
      */
     private static final String BAP_DIR = "bap/";
      
     public FunctionCatalogExportBAP(Factory fct) {
            super(fct);
            // The getDtdName() call that follows is the override below and returns a constant, so
            // it already yields the BAP DTD name during construction.
            setExportType("BAP");
            
            // Set Entity Resolver to BAP folder
      getValidator().setEntityResolver(new DTDFileResolver(BAP_DIR + getDtdName()));
     }
     
    /**
    * Checks if units and blocks are exportable.
    * Creates an exception for every function whose constraints are not valid.
    * 
    * @return an exception collection containing errors such as missing unit names etc.
    */
    public static Collection<LocalizedException> checkExportability(ExportContext context, Collection blocks) {
     // Unit problems are appended before function problems. The ArrayList keeps that order and
     // keeps entries from both checks even if they are equal.
     Collection<LocalizedException> notExportableExceptions = new ArrayList<LocalizedException>();
     notExportableExceptions.addAll(checkUnitExportability(context));
     notExportableExceptions.addAll(checkFunctionalExportability(context, blocks));
     return notExportableExceptions;
    }

    private static Collection checkFunctionalExportability(ExportContext context, Collection blocks) {
            context.getFactory();
     Collection notExportableExceptions = new ArrayList();
     
     // Check if blocks not empty ...
     if (blocks.isEmpty()) {
            // An empty selection is recorded as an exception but does not end the check, so
            // functions supplied through the context are still examined.
            notExportableExceptions.add(new NoBlocksSelectedForExportException());
     }
     
     // A HashSet unions block functions with context functions, so a function reachable both ways
     // is checked and reported once, as far as equals treats the two as the same.
     Set functions = new HashSet();
     
     Iterator itBlock = blocks.iterator();
     while (itBlock.hasNext()) {
            AbstractFBlock block = (AbstractFBlock) itBlock.next();
            // Each block's functions are fetched for the factory's configuration rather than read
            // from the block alone.
            functions.addAll(block.getFunctions(context.getFactory().getConfiguration()));
     }
     
     if (context.getFunctions() != null) {
                functions.addAll(context.getFunctions());
     }


     Iterator itFunc = functions.iterator();
     while (itFunc.hasNext()) {
                AbstractFunction function = (AbstractFunction) itFunc.next();
        try {
            // The classification is looked up by the function's classification name and then
            // checks the function. Only errors, not warnings, add a
            // FunctionWithInvalidConstraintsXMLExportException.
            BAPFunctionClassification functionClassification =
              BAPFunctionClassification.named(function.getFunctionClassificationName());
            ConstraintCheckResult parameterConstraints = new ConstraintCheckResult();
            functionClassification.checkConstraints(function, parameterConstraints);
            if (parameterConstraints.hasErrors()) {
                    notExportableExceptions.add(new FunctionWithInvalidConstraintsXMLExportException(function, parameterConstraints));
            }
        }
        catch (MOSTSpecificationException ex) {
             // A failed classification lookup is rethrown unchecked, which aborts the whole check
             // instead of adding an entry to the result.
             throw new RuntimeException(ex);
        }
     }

     return notExportableExceptions;
    }
    


     @Override
     protected String getDtdName() {
           return "fcat_v0.32.dtd";
     }
     
    /**
     * Returns BAP implementation.
     *
     * @return {@link BAPFBlock}  always.
     *
     */
    @Override
    protected Class<? extends BAPFBlock> getFBlockClass() {
          return BAPFBlock.class;
    }
    
    @Override
    protected FBlockExport newFBlockExport() {
          return new FBlockExportBAP();
    }
    
    @Override
     protected DefinitionExport newDefinitionExport() {
          return new DefinitionExportBAP();
     }
     
     @Override
     protected String referenceID() {
         // Prefixes the inherited id with the BAP directory; an inherited id x becomes bap/x.
         return BAP_DIR + super.referenceID();
     }

    @Override
    protected void initDocType(Document document, String filePath) {
        // The doctype names FunctionCatalog as the root element and uses the given file path as
        // its system id.
        document.setDocType(new DocType("FunctionCatalog", filePath));       // NOI18N
    }

}
