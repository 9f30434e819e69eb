/*
 * Builds the XML for one BAP function inside an LSG config export: createLocalXml makes the "Fct"
 * element, and createTailXml adds a child named by the subclass's getType, then optional TX and RX
 * children. Transfer functions are not held here but fetched from the parent, which must be an
 * SSWLsgConfigExport, keyed by this export's element, so setElement and setParent must be called
 * before any XML is built. Subclasses extend createTypeNode with attributes that depend on whether
 * the parent's config is a function LSG config.
 */
package de.evrirel.eedb.network.exchange.bap.exporting;

import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.most.AbstractBAPLsgConfig;
import de.evrirel.eedb.network.businessobjects.most.AbstractBAPTransferFunction;
import de.evrirel.eedb.network.businessobjects.most.BAPALsgTransferFunction;
import de.evrirel.eedb.network.businessobjects.most.BAPFunction;
import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;

import java.util.Collection;
import java.util.Iterator;

import org.jdom.Element;

/**
 * Base class for export classes of BAPFunctions.
 * 
 * 
 */
abstract class SSWFunctionExport extends SSWExport {

    /** {@inheritDoc} */
    @Override
    protected Element createLocalXml(final ExportContext aCtx) {
        // The id attribute is written only when the protocol id is non-null, as its int value, so
        // an id of 12 gives id="12"; without one the element has no id at all.
        Element fctNode = new Element("Fct");
        if (getFunction().getProtocolId() != null) {
            fctNode.setAttribute("id", String.valueOf(getFunction().getProtocolId().intValue()));
        }
        return fctNode;
    }

    /**
     * Creates a type node from the given parent node (which should be a Fct-node).
     * 
     * return the new type node.
     */
    protected Element createTypeNode(final Element aParentNode, final ExportContext aCtx) {
        // The element name comes from getType, such as "Property". For configs that are not
        // function LSG configs, the first transfer function is cast to BAPALsgTransferFunction and
        // its retry counter and timer are written, with null values written as "0".
        Element typeNode = addChildNode(aParentNode, getType());
        if (!getLsgConfig().isFunctionLsgConfig()) {
            BAPALsgTransferFunction tf = (BAPALsgTransferFunction) getTransferFunction();
            typeNode.setAttribute("maxRetryCounter", valueOrZero(tf.getMaxRetryCounter()));
            typeNode.setAttribute("maxRetryTimer", valueOrZero(tf.getMaxRetryTimer()));
        }
        return typeNode;
    }

    /** {@inheritDoc} */
    @Override
    protected Element createTailXml(final Element aParentNode, final ExportContext aCtx) {
        Element typeNode = createTypeNode(aParentNode, aCtx);
        // TX is added before RX, so a TX child always precedes an RX child; either one is left out
        // when no matching transfer function exists.
        addTxRxNode(typeNode, "TX", getTxTransferFunction());
        addTxRxNode(typeNode, "RX", getRxTransferFunction());
        return typeNode;
    }

    /** Adds a Tx or Rx node to the given type node. */
    protected Element addTxRxNode(final Element aTypeNode, final String aTxRxType, final AbstractBAPTransferFunction aFunction) {
        // A null transfer function leaves the type node unchanged.
        if (aFunction != null) {
            Element txRxNode = addChildNode(aTypeNode, aTxRxType);
            txRxNode.setAttribute("dataType", valueOrNullString(aFunction.getDataType()));
            // opCode comes from the BAPFunction, not the transfer function, so TX and RX carry the
            // same opCode string.
            txRxNode.setAttribute("opCode", getFunction().getOpTypesString());
            txRxNode.setAttribute("length", valueOrZero(aFunction.getLength()));
            // Each CAN message of the transfer function gets one child, named "CanSegInterface"
            // for segmented interfaces and "CanNoneSegInterface" otherwise.
            for (Iterator iterator = aFunction.getMessages().iterator(); iterator.hasNext();) {
                CANMessage canMessage = (CANMessage) iterator.next();
                String canElementName = aFunction.isCanSegInterface() ? "CanSegInterface" : "CanNoneSegInterface";
                Element canElement = addChildNode(txRxNode, canElementName);
                canElement.setAttribute("canMessage", canMessage.getName());
                // Segmented interfaces get channel "dynamic", and only receiving ones also get
                // interTelegramTime, which is always "0" because valueOrZero is given null.
                if (aFunction.isCanSegInterface()) {
                    canElement.setAttribute("channel", "dynamic");
                    if (!aFunction.isSending()) {
                        canElement.setAttribute("interTelegramTime", valueOrZero(null));
                    }
                }
            }
        }
        return aTypeNode;
    }

    /**
     * Gets the type string of this BAPFunction.
     *
     */
    protected abstract String getType();

    /** Returns the BAPFunction. */
    protected BAPFunction getFunction() {
        // A ClassCastException follows if the element is not a BAPFunction.
        return (BAPFunction) getElement();
    }

    /** Returns the LSG config of the parent export. */
    protected AbstractBAPLsgConfig getLsgConfig() {
        return ((SSWLsgConfigExport) getParent()).getLsgConfig();
    }
    
    /** Returns the associated transfer functions. */
    protected Collection getTransferFunctions() {
        // The parent creates function exports only for keys of its function map, so for those
        // exports this lookup finds a collection rather than null.
        return ((SSWLsgConfigExport) getParent()).getTransferFunctions(getFunction());
    }

    /** Returns the first transfer function. */
    protected AbstractBAPTransferFunction getTransferFunction() {
        // toArray()[0] throws ArrayIndexOutOfBoundsException on an empty collection; the parent's
        // map never holds one, because a set is created only when a transfer function is about to
        // be added. Which element counts as first follows the collection's iteration order.
        return (AbstractBAPTransferFunction) getTransferFunctions().toArray()[0]; // just return
                                                                                  // first
                                                                                  // transfer
                                                                                  // func.
    }

    /** Returns the transfer function for Tx. */
    protected AbstractBAPTransferFunction getTxTransferFunction() {
        // Returns the first sending transfer function in iteration order, or null if none sends.
        for (Iterator iterator = getTransferFunctions().iterator(); iterator.hasNext();) {
            AbstractBAPTransferFunction function = (AbstractBAPTransferFunction) iterator.next();
            if (function.isSending()) {
                return function;
            }
        }
        return null;
    }

    /** Returns the transfer function for Rx. */
    protected AbstractBAPTransferFunction getRxTransferFunction() {
        // Returns the first non-sending transfer function in iteration order, or null if all send.
        for (Iterator iterator = getTransferFunctions().iterator(); iterator.hasNext();) {
            AbstractBAPTransferFunction function = (AbstractBAPTransferFunction) iterator.next();
            if (!function.isSending()) {
                return function;
            }
        }
        return null;
    }
}
