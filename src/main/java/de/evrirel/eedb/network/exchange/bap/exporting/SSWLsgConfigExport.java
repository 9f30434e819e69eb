/*
 * Exports one LSG config as an "LsgConfig" element with config attributes, one "BapConfig" child
 * per BAP config, one "FunctionListItem" per distinct function, then a comment and a "Fct" element
 * for each function, built by a child export chosen from the function's classification. The set of
 * functions and each function's transfer functions come from a map built on first use and kept in
 * functionMap, shared by getChildElements, addFunctionListNodes and the child exports through
 * getTransferFunctions. Because the map is kept, later changes to the config's BAP configs are not
 * seen by this export.
 */
package de.evrirel.eedb.network.exchange.bap.exporting;

import de.evrirel.eedb.network.businessobjects.INameable;
import de.evrirel.eedb.network.businessobjects.most.AbstractBAPLsgConfig;
import de.evrirel.eedb.network.businessobjects.most.AbstractBAPTransferFunction;
import de.evrirel.eedb.network.businessobjects.most.BAPALsgConfig;
import de.evrirel.eedb.network.businessobjects.most.BAPConfig;
import de.evrirel.eedb.network.businessobjects.most.BAPFLsgConfig;
import de.evrirel.eedb.network.businessobjects.most.BAPFunction;
import de.evrirel.eedb.network.businessobjects.most.BAPFunctionClassification;
import de.evrirel.eedb.network.businessobjects.most.IApplicationProtocolable;
import de.evrirel.eedb.network.exchange.xml.exporting.AbstractExport;
import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.jdom.Comment;
import org.jdom.Element;

/** Class used for exporting a BAP SSW configuration.
 * 
 * 
 */
class SSWLsgConfigExport extends SSWExport {

    /** A HashMap that Maps a BAPFunction to a collection of AbstractBAPTransferFunctions. */
    private HashMap functionMap = null;
    
    /** {@inheritDoc} */
    @Override
    protected Element createLocalXml(final ExportContext aCtx) {
        Element lsgConfNode = new Element("LsgConfig");
        // Function configs write heartbeatTime from BAPFLsgConfig, others write heartbeatFactor
        // from BAPALsgConfig; a null value is written as "0".
        if (getLsgConfig().isFunctionLsgConfig()) {
            lsgConfNode.setAttribute("heartbeatTime", valueOrZero(((BAPFLsgConfig) getLsgConfig()).getHeartbeatTime()));
        } else {
            lsgConfNode.setAttribute("heartbeatFactor", valueOrZero(((BAPALsgConfig) getLsgConfig()).getHeartbeatFactor()));
        }
        lsgConfNode.setAttribute("useVarDLC", Boolean.toString(getLsgConfig().isUseVarDLC()));
        return lsgConfNode;
    }
    
    /** {@inheritDoc} */
    @Override
	protected Collection getChildElements(final ExportContext aCtx) {
    	// The map keys are copied and sorted with the same comparator as in addFunctionListNodes,
    	// so the Fct children follow the same order as the FunctionListItem entries.
    	List<BAPFunction> bapFunctions = new ArrayList<BAPFunction>(getUniqueFunctions());
        Collections.sort(bapFunctions, IApplicationProtocolable.PROTOCOLABLE_COMPARATOR);
    	return bapFunctions;    	
	}

    /**
     * Gets the LSG config that is exported.
     * 
     */
    protected AbstractBAPLsgConfig getLsgConfig() {
        return (AbstractBAPLsgConfig) getElement(); // the abstractLsgConfig
    }

    /**
     * Keeps only transfer functions that pass areBAPOptypesSSWCorrect and have a non-null
     * function, so a function with no such transfer function is absent from the map and is never
     * exported. For example, two BAP configs each holding a valid transfer function for the same
     * function X give one key X mapped to a set of two.
     */
    private HashMap getFunctionMap() {
        if (functionMap == null) {
            functionMap = new HashMap();
            for (Iterator iterator = getLsgConfig().getBapConfigs().iterator(); iterator.hasNext();) {
                BAPConfig config = (BAPConfig) iterator.next();
                Collection transferFunctions = config.getTransferFunctions();
                for (Iterator iterator1 = transferFunctions.iterator(); iterator1.hasNext();) {
                    AbstractBAPTransferFunction func = (AbstractBAPTransferFunction) iterator1.next();
                    if (func.areBAPOptypesSSWCorrect()) {
                        BAPFunction bapFunc = func.getFunction();
                        if (bapFunc != null) {
                            // A set is created the first time a function is seen, so every value
                            // in the map holds at least one transfer function.
                            Collection funcList = (Collection) functionMap.get(bapFunc);
                            if (funcList == null) {
                                funcList = new HashSet();
                                functionMap.put(bapFunc, funcList);
                            }
                            funcList.add(func);
                        }
                    }
                }
            }
        }
        return functionMap;
    }

    /**
     * Returns the associated transfer functions.
     * 
     * @param aFctNode
     *            the function to look for.
     */
    public Collection getTransferFunctions(final BAPFunction aFctNode) {
        // Returns null for a function that is not a key of the map.
        return ((Collection) getFunctionMap().get(aFctNode));
    }
    
    private Collection getUniqueFunctions() {
        return getFunctionMap().keySet();
    }

    /**
     * Each of the six attributes is written as "0" when its value is null.
     */
    private void addBapConfigNode(final Element aParentNode, final BAPConfig aBapConfig) {
        Element bapConfNode = addChildNode(aParentNode, "BapConfig");
        bapConfNode.setAttribute("PVMajor", valueOrZero(aBapConfig.getPvMajor()));
        bapConfNode.setAttribute("PVMinor", valueOrZero(aBapConfig.getPvMinor()));
        bapConfNode.setAttribute("SGClass", valueOrZero(aBapConfig.getSgClass()));
        bapConfNode.setAttribute("SGSub", valueOrZero(aBapConfig.getSgSub()));
        bapConfNode.setAttribute("DFMajor", valueOrZero(aBapConfig.getDfMajor()));
        bapConfNode.setAttribute("DFMinor", valueOrZero(aBapConfig.getDfMinor()));
    }

    private void addFunctionListNodes(final Element aParentNode) {
        List<BAPFunction> bapFunctions = new ArrayList<BAPFunction>(getUniqueFunctions());
        Collections.sort(bapFunctions, IApplicationProtocolable.PROTOCOLABLE_COMPARATOR);
        for (BAPFunction bapFunction : bapFunctions) {
            // An item whose function has no protocol id is still added, just without a fctId
            // attribute.
            Element funcListNode = new Element("FunctionListItem");
            if (bapFunction.getProtocolId() != null) {
              funcListNode.setAttribute("fctId", String.valueOf(bapFunction.getProtocolId().intValue()));
            }
            aParentNode.addContent(funcListNode);
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public Element createXml(final ExportContext aCtx) {
        // Children appear in a fixed order: all BapConfig nodes, then all FunctionListItem nodes,
        // then a comment and Fct pair for each function.
        Element vptnNode = createLocalXml(aCtx);
        for (Iterator iterator = getLsgConfig().getBapConfigs().iterator(); iterator.hasNext();) {
            BAPConfig config = (BAPConfig) iterator.next();
            addBapConfigNode(vptnNode, config);
        }
        addFunctionListNodes(vptnNode);
        {
            Collection<AbstractExport> exports = newChildExports(vptnNode, aCtx);
            for (Iterator iterator = exports.iterator(); iterator.hasNext();) {
                SSWExport export = (SSWExport) iterator.next();
                // The comment text is "Fct: " followed by the element's name, or just "Fct: " when
                // the name is null.
                INameable obj = (INameable) export.getElement();
                // add comment
                if (obj.getName() != null) {
                    vptnNode.addContent(new Comment("Fct: " + obj.getName()));
                } else {
                    vptnNode.addContent(new Comment("Fct: "));
                }
                // add element itself
                {
                    Element childElementExportNode = export.createXml(aCtx);
                    vptnNode.addContent(childElementExportNode);
                }
            }
        }
        return vptnNode;
    }

    /** {@inheritDoc} */
    @Override
    protected AbstractExport newChildExport(final Element aChildElementNode, final Object aChildElement) {
        // The classification chooses the subclass; element and parent are set here so that the
        // function export can reach getLsgConfig and getTransferFunctions.
        SSWFunctionExport sswFctExport = newFunctionExport((BAPFunction) aChildElement);
        sswFctExport.setElement(aChildElement);
        sswFctExport.setParent(this);
        return sswFctExport;
    }

    /**
     * Returns a new function export node.
     * 
     * @param aFunction
     *            the function element to associate with.
     * @return the new AbstractExport.
     */
    protected SSWFunctionExport newFunctionExport(final BAPFunction aFunction) {
        // The tests run in this order, so a function that is both array and cache gets an array
        // export; a classification that matches none of them throws IllegalStateException.
        BAPFunctionClassification fct = (BAPFunctionClassification) aFunction.getFunctionClassification();

        if (fct.isArray()) {
            return new SSWFunctionArrayExport();
        } else if (fct.isCache()) {
            return new SSWFunctionCacheExport();
        } else if (fct.isUnclassifiedMethod()) {
            return new SSWFunctionMethodExport();
        } else if (fct.isUnclassifiedProperty()) {
            return new SSWFunctionPropertyExport();
        } else {
            throw new IllegalStateException("Unknown function classification type");
        }
    }
}
