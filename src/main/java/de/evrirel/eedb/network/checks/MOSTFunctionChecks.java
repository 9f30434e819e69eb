/*
 * Groups the checks for the MOST function catalog. Each is a nested AbstractCheck subclass that
 * passes the base a numeric id, the object class it targets, and a localized name and description
 * read through getString. Every perform follows the same path: it creates a fresh
 * ConstraintCheckResult, lets a static FunctionXMLConstraintMOST method or the object itself fill
 * it, then hands it to sendError and, in some checks, also to sendWarning.
 * FUNCTION_XSD31_CONSTRAINTS and FUNCTION_EXPORT_CONSTRAINTS pick their own candidates and accept
 * four object kinds. The export check reuses the XSD31 and DTD checks by creating instances and
 * calling their perform directly.
 */
package de.evrirel.eedb.network.checks;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.most.AbstractFunction;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunctionClassification;
import de.evrirel.eedb.network.businessobjects.most.constraints.ConstraintCheckResult;
import de.evrirel.eedb.network.businessobjects.most.constraints.FunctionXMLConstraintMOST;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.exchange.ExchangeResources;
import de.evrirel.eedb.network.exchange.ExportType;
import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;
import de.evrirel.eedb.network.exchange.xml.exporting.FunctionCatalogExportMOST;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.XMLFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Contains different checks for instances of 
 * {@link de.evrirel.eedb.network.businessobjects.most.MOSTFunction}.
 */
public final class MOSTFunctionChecks {
    
    /**
     * Private, so the class is never instantiated and only holds the nested check classes and the
     * getString helper.
     */
    private MOSTFunctionChecks() {
        // IGNORE
    }
    
    /**
     * Checks the discriminator parameters of a MOST function.
     */
    public static class FUNCTION_DISCRIMINATOR_PARAMETER extends AbstractCheck {
        
        /** ctor 
         */
        public FUNCTION_DISCRIMINATOR_PARAMETER() {
            // Id 13 goes to AbstractCheck; the ids used in this class (13, 14, 15, 93, 96, 98) are
            // all distinct.
            super(13,
                    MOSTFunction.class, getString("Checks.MOSTFunctionChecks.FUNCTION_DISCRIMINATOR_PARAMETER.Name"), 
                    getString("Checks.MOSTFunctionChecks.FUNCTION_DISCRIMINATOR_PARAMETER.Description"));
        }

        /* (non-Javadoc)
         * @see de.evrirel.eedb.network.checks.AbstractCheck#perform(de.evrirel.eedb.network.checks.CheckMonitor, de.evrirel.eedb.network.factory.Factory, de.evrirel.eedb.network.businessobjects.DBObject)
         */
        @Override
        protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
            ConstraintCheckResult result = new ConstraintCheckResult();
            // The cast relies on o being a MOSTFunction, the target class passed to the
            // constructor; the helper appends its findings to result.
            FunctionXMLConstraintMOST.getErrorListFunctionDiscriminatorParameter((MOSTFunction) o, result);
            // Only errors are sent here; any warnings collected in result are not reported.
            sendError(monitor, fct, o, getName(), result);
        }
    }

    /**
     * Checks that the MOST DTD constraints are kept within a MOSTFunction.
     */
    public static class FUNCTION_DTD_CONSTRAINTS extends AbstractCheck {
        
        /**
         * ctor
         */
        public FUNCTION_DTD_CONSTRAINTS() {
            super(14, 
                    MOSTFunction.class, getString("Checks.MOSTFunctionChecks.FUNCTION_DTD_CONSTRAINTS.Name"), 
                    getString("Checks.MOSTFunctionChecks.FUNCTION_DTD_CONSTRAINTS.Description"));
        }
        
        /* (non-Javadoc)
         * @see de.evrirel.eedb.network.checks.AbstractCheck#perform(de.evrirel.eedb.network.checks.CheckMonitor, de.evrirel.eedb.network.factory.Factory, de.evrirel.eedb.network.businessobjects.DBObject)
         */
        @Override
        protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
            ConstraintCheckResult result = new ConstraintCheckResult();
            MOSTFunction mostFunction = (MOSTFunction) o;
            // The error-ack classification test runs first and passes the function's name and
            // number as the message argument.
            if (MOSTFunctionClassification.containsUnsupportedErrorAckClassification(mostFunction)) {
                Object[] args = new Object[]{mostFunction.getNameAndNumber()};
                result.addError("FunctionXMLConstraintMOST.unsupportedErrorAck", args);
            }
            
            // We have to check the constraint problems
            FunctionXMLConstraintMOST.checkFunctionDTDConstraints(mostFunction, result);
            
            // The literal is the receiver of equals, so a function without a classification name
            // simply skips this extra error.
            if ("Collection".equals(mostFunction.getFunctionClassificationName())) {
                result.addError("FunctionXMLConstraintMOST.constraint.UnsupportedCollectionClass", 
                        new Object[] { mostFunction.getNameAndNumber() } );
            }
            
            // Check the parameter constraints for all parameters.
            for (AbstractParameter param : ((AbstractFunction) o).getAllParametersOrderByName()) {
                // Each parameter is checked in the context of its owning function, and all
                // findings go into the same result.
                FunctionXMLConstraintMOST.checkParameterDTDConstraint( (AbstractFunction)o, param, result);
            }
            // Errors and warnings from one shared result are both sent, and both are attributed to
            // the function rather than to its parameters.
            sendError(monitor, fct, o, getName(), result);
            sendWarning(monitor, fct, o, getName(), result);

        }
    }

    /**
     * Check that checks the validity of MOST 31 XSD conditions 
     */
    public static class FUNCTION_XSD31_CONSTRAINTS extends AbstractCheck {
        
        /**
         * ctor
         */
        public FUNCTION_XSD31_CONSTRAINTS() {
            // MOSTFBlock is the declared target, but isAppropriate and getCheckCandidates widen
            // the check to functions, parameters and signals.
            super(93, MOSTFBlock.class, 
                    getString("Checks.MOSTFunctionChecks.FUNCTION_XSD31_CONSTRAINTS.Name"), 
                    getString("Checks.MOSTFunctionChecks.FUNCTION_XSD31_CONSTRAINTS.Description"));
        }
        
        /* (non-Javadoc)
         * @see de.evrirel.eedb.network.checks.AbstractCheck#perform(de.evrirel.eedb.network.checks.CheckMonitor, de.evrirel.eedb.network.factory.Factory, de.evrirel.eedb.network.businessobjects.DBObject)
         */
        @Override
        protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
            ConstraintCheckResult result = new ConstraintCheckResult();
            // Keeps the first result object, because result is reassigned for every function and
            // parameter below; without this reference the block's warnings would be lost.
            final ConstraintCheckResult ownResult = result;
            Collection<AbstractFunction> functions = new HashSet<AbstractFunction>();
            if (o instanceof MOSTFBlock) {
                final MOSTFBlock block = (MOSTFBlock) o;
                // For a block, the loop below walks all of its functions; for parameters and
                // signals, functions stays the empty set.
                functions = block.getFunctions();
                FunctionXMLConstraintMOST.checkFBlockXSDConstraints(block, result);
                // Only the block's errors are sent at this point; its warnings are sent at the
                // very end, after all function and parameter findings.
                sendError(monitor, fct, block, getName(), result);
            } else if (o instanceof MOSTFunction) {
                // A standalone function goes through the same loop as a block's functions, wrapped
                // in a one-element list.
                functions = Collections.singletonList((AbstractFunction) o);
            } else if (o instanceof AbstractParameter) {
                result = new ConstraintCheckResult();
                // Null is passed as the function because a parameter picked as a candidate on its
                // own has no owning function here.
                FunctionXMLConstraintMOST.checkParameterXSDConstraints(null, (AbstractParameter) o, result);
                sendError(monitor, fct, o, getName(), result);
                sendWarning(monitor, fct, o, getName(), result);
            } else if (o instanceof Signal) {
                result = new ConstraintCheckResult();
                FunctionXMLConstraintMOST.checkSignalXSDConstraints((Signal) o, result);
                sendError(monitor, fct, o, getName(), result);
                sendWarning(monitor, fct, o, getName(), result);
            }
            // Each function is checked in three rounds, each with a fresh result: DTD plus XSD
            // constraints on the function, XSD constraints for each parameter, then XSD warnings.
            // Every round's errors and warnings are attributed to the object it checked, so a
            // function with two parameters produces four result batches.
            for (AbstractFunction function : functions) {
                result = new ConstraintCheckResult();
                FunctionXMLConstraintMOST.checkFunctionDTDConstraints(function, result);
                FunctionXMLConstraintMOST.checkFunctionXSDConstraints(function, result);
                sendError(monitor, fct, function, getName(), result);
                sendWarning(monitor, fct, function, getName(), result);
                for (AbstractParameter param : function.getAllParametersOrderByName()) {
                    result = new ConstraintCheckResult();
                    FunctionXMLConstraintMOST.checkParameterXSDConstraints(function, param, result);
                    sendError(monitor, fct, param, getName(), result);
                    sendWarning(monitor, fct, param, getName(), result);
                }
                result = new ConstraintCheckResult();
                FunctionXMLConstraintMOST.checkFunctionXSDWarnings(function, result);
                sendError(monitor, fct, function, getName(), result);
                sendWarning(monitor, fct, function, getName(), result);
            }
            // ownResult holds only the block's own findings, so its warnings are reported against o.
            sendWarning(monitor, fct, o, getName(), ownResult);
        }

        /* (non-Javadoc)
         * @see de.evrirel.eedb.network.checks.AbstractCheck#isAppropriate(de.evrirel.eedb.network.businessobjects.DBObject)
         */
        @Override
        public boolean isAppropriate(DBObject o) {
            // Accepts exactly the four object kinds that perform branches on.
            return o instanceof MOSTFBlock || o instanceof MOSTFunction || o instanceof AbstractParameter || o instanceof Signal;
        }
        
        /* (non-Javadoc)
         * @see de.evrirel.eedb.network.checks.AbstractCheck#getCheckCandidates(de.evrirel.eedb.network.factory.Factory)
         */
        @Override
        protected Collection<? extends DBObject> getCheckCandidates(Factory fct) {
            // A set is used, so an object returned by more than one read is added only once.
            Collection<DBObject> coll = new HashSet<DBObject>();
            Collection<MOSTFBlock> blocks = fct.readAllObjectsFromConfiguration(MOSTFBlock.class);
            coll.addAll(blocks);
            Collection<MOSTFunction> functions = fct.readAllObjectsFromConfiguration(MOSTFunction.class);
            // Add only functions without an FBlock. The others are checked together with their FBlock
            for (MOSTFunction f : functions) {
                // Functions that belong to at least one FBlock are left out here.
                if (f.getFBlocks().isEmpty()) {
                    coll.add(f);
                }
            }
            // If there are no f blocks where to anchor the parameters, check them
            if (blocks.isEmpty()) {
                // When blocks exist, parameters are not candidates of their own and are reached
                // only through their functions in perform.
                coll.addAll(fct.readAllObjectsFromConfiguration(AbstractParameter.class));
            }
            // Signals are always candidates, and they are read with readAllObjects instead of
            // readAllObjectsFromConfiguration.
            coll.addAll(fct.readAllObjects(Signal.class));
            return coll;
        }
    }
    
    /**
     * Check that checks the exportability of the MOST function catalog in the XML file formats.
     */
    public static class FUNCTION_EXPORT_CONSTRAINTS extends AbstractCheck {
        
        /**
         * ctor
         */
        public FUNCTION_EXPORT_CONSTRAINTS() {
            // The declared target is MOSTFBlock, but perform uses o only as the object its own
            // findings are attached to and scans the whole configuration itself.
            super(96, MOSTFBlock.class, 
                    getString("Checks.MOSTFunctionChecks.FUNCTION_EXPORT_CONSTRAINTS.Name"), 
                    getString("Checks.MOSTFunctionChecks.FUNCTION_EXPORT_CONSTRAINTS.Description"));
        }
        
        /* (non-Javadoc)
         * @see de.evrirel.eedb.network.checks.AbstractCheck#perform(de.evrirel.eedb.network.checks.CheckMonitor, de.evrirel.eedb.network.factory.Factory, de.evrirel.eedb.network.businessobjects.DBObject)
         */
        @Override
        protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
            // Fresh instances reuse the perform logic of the other two checks; their findings
            // carry the getName() of those instances.
            final FUNCTION_XSD31_CONSTRAINTS xsd31 = new FUNCTION_XSD31_CONSTRAINTS();
            final FUNCTION_DTD_CONSTRAINTS dtd = new FUNCTION_DTD_CONSTRAINTS();
            final Collection<MOSTFBlock> blocks = fct.readAllObjectsFromConfiguration(MOSTFBlock.class);
            for (MOSTFBlock mostfBlock : blocks) {
                // XSD31 covers the block, its functions and their parameters; the DTD check then
                // adds the error-ack, Collection and parameter DTD checks for each function.
                xsd31.perform(monitor, fct, mostfBlock);
                for (AbstractFunction function: mostfBlock.getFunctions()) {
                    dtd.perform(monitor, fct, function);
                }
            }

            // If there are no f blocks where to anchor the functions, check them
            if (blocks.isEmpty()) {
                // With no blocks at all, every function of the configuration is checked by XSD31
                // only.
                final Collection<MOSTFunction> functions = fct.readAllObjectsFromConfiguration(MOSTFunction.class);
                for (MOSTFunction function : functions) {
                    xsd31.perform(monitor, fct, function);
                }
            }

            // The context describes a plain XML export: no HTML, no separate files, no stylesheet,
            // no visibility filter, and only the blocks read above.
            final ExportContext exportContext = new ExportContext(fct);
            exportContext.setExportType(ExportType.XML_EXPORT);
            exportContext.setExportHTML(false);
            exportContext.setStylesheet(null);
            exportContext.setExportHTMLIntoSeparateFiles(false);
            exportContext.setChosenAccessVisibilities(null);
            exportContext.setFBlocks(blocks);
            
            // The same context is validated once per format, and setFileFormat is switched before
            // each run.
            XMLFactory.FileFormat[] formatsToCheck = new XMLFactory.FileFormat[] {XMLFactory.FileFormat.MOSTDTD, XMLFactory.FileFormat.MOSTXSD065, XMLFactory.FileFormat.MOSTXSD31};
            for (XMLFactory.FileFormat format : formatsToCheck) {
                exportContext.setFileFormat(format);
                Collection<LocalizedException> exceptions = FunctionCatalogExportMOST.checkExportabilityBySilentValidation(fct, exportContext);
                for (LocalizedException exception : exceptions) {
                    // Each validation exception becomes one error on o, prefixed with the format's
                    // string form and a colon.
                    sendError(monitor, fct, o, getName(), format.toString() + ": " + exception.getLocalizedMessage());
                }
            }
            
            for (MOSTFBlock block : blocks) {
                final ConstraintCheckResult result = new ConstraintCheckResult();
                // Functional exportability is judged per block, but the findings are attached to o
                // rather than to the block.
                FunctionXMLConstraintMOST.checkFunctionalExportability(block, result);
                sendError(monitor, fct, o, getName(), result);
            }
        }
        
        /* (non-Javadoc)
         * @see de.evrirel.eedb.network.checks.AbstractCheck#isAppropriate(de.evrirel.eedb.network.businessobjects.DBObject)
         */
        @Override
        public boolean isAppropriate(DBObject o) {
            // Same object kinds as FUNCTION_XSD31_CONSTRAINTS.
            return o instanceof MOSTFBlock || o instanceof MOSTFunction || o instanceof AbstractParameter || o instanceof Signal;
        }
        
        /* (non-Javadoc)
         * @see de.evrirel.eedb.network.checks.AbstractCheck#getCheckCandidates(de.evrirel.eedb.network.factory.Factory)
         */
        @Override
        protected Collection<? extends DBObject> getCheckCandidates(Factory fct) {
            // A list keeps the read order, so the single candidate is the first block if there is
            // one, otherwise the first function, then the first parameter, then the first signal.
            List<DBObject> coll = new ArrayList<DBObject>();
            coll.addAll(fct.readAllObjectsFromConfiguration(MOSTFBlock.class));
            coll.addAll(fct.readAllObjectsFromConfiguration(MOSTFunction.class));
            coll.addAll(fct.readAllObjectsFromConfiguration(AbstractParameter.class));
            coll.addAll(fct.readAllObjectsFromConfiguration(Signal.class));
            // the whole catalog is checked at once, so a single candidate is enough
            return coll.isEmpty() ? Collections.EMPTY_SET : Collections.singleton(coll.iterator().next());
        }
    }
    
    /**
     * This check finds Function IDs within an FBlock that are used more than once.
     */
    public static class FUNCTION_DUPLICATE_IDS extends AbstractCheck {
        /**
         * constructor
         */
        public FUNCTION_DUPLICATE_IDS() {
            super(98, MOSTFBlock.class, getString("Checks.MOSTFunctionChecks.FBLOCK_DUPLICATE_IDS.Name"), 
            		getString("Checks.MOSTFunctionChecks.FBLOCK_DUPLICATE_IDS.Description"));
        }
        
        /* (non-Javadoc)
         * @see de.evrirel.eedb.network.checks.AbstractCheck#perform(de.evrirel.eedb.network.checks.CheckMonitor, de.evrirel.eedb.network.factory.Factory, de.evrirel.eedb.network.businessobjects.DBObject)
         */
        @Override
        protected void perform(CheckMonitor monitor, Factory fct,
                DBObject o) throws Exception {
            ConstraintCheckResult result = new ConstraintCheckResult();
            // The cast relies on o being a MOSTFBlock; only errors are sent.
            FunctionXMLConstraintMOST.checkDuplicateIDs((MOSTFBlock) o, result);
            sendError(monitor, fct, o, getName(), result);
        }
    }
    
    /**
     * Checks the general constraints of a MOST function.
     */
    public static class FUNCTION_CONSTRAINTS extends AbstractCheck {
        
        /**
         * ctor
         */
        public FUNCTION_CONSTRAINTS(){
            super(15, 
                    MOSTFunction.class, getString("Checks.MOSTFunctionChecks.FUNCTION_CONSTRAINTS.Name"),
                    getString("Checks.MOSTFunctionChecks.FUNCTION_CONSTRAINTS.Description"));
        }

        /* (non-Javadoc)
         * @see de.evrirel.eedb.network.checks.AbstractCheck#perform(de.evrirel.eedb.network.checks.CheckMonitor, de.evrirel.eedb.network.factory.Factory, de.evrirel.eedb.network.businessobjects.DBObject)
         */
        @Override
        protected void perform(CheckMonitor monitor, Factory fct, DBObject o) throws Exception {
            ConstraintCheckResult result = new ConstraintCheckResult();
            MOSTFunction function = (MOSTFunction)o;
            // Here the function fills the result itself instead of a FunctionXMLConstraintMOST
            // helper doing it; only errors are sent.
            function.getConstraintsResult(result);
            sendError(monitor, fct, o, getName(), result);
        }
    }
    /**
     * Short form of the ExchangeResources lookup that the constructors use for names and
     * descriptions.
     */
    private static String getString(String string) {
        return ExchangeResources.getString(string);
    }

}
