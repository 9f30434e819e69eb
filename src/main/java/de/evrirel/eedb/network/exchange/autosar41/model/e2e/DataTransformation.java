/*
 * Builds the DATA-TRANSFORMATION entry for one message in the data transformation set. The
 * constructor derives bus, ECU and CPU-port filters for the message from the model, and fixes the
 * element's short name and the message short name. At export it looks up transformation
 * technologies already registered in the model and writes references only to those it finds as the
 * transformer chain, then adds the transformation kind for the 4.3 schema.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.e2e;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarMessageName;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import org.autosar.schema.r40.DATATRANSFORMATION;
import org.autosar.schema.r40.DATATRANSFORMATIONKINDENUM;
import org.autosar.schema.r40.DATATRANSFORMATIONSET;
import org.autosar.schema.r40.TRANSFORMATIONTECHNOLOGYSUBTYPESENUM;

public class DataTransformation extends AbstractModelElement<DATATRANSFORMATIONSET.DATATRANSFORMATIONS> implements IAutosarMessageName {

    private static final String DATA_TRAFO = "E2E_Profile4_DataTransformation_XIX_";

    /**
     * Short name of the message. It serves as the lookup key for the message-specific
     * transformation technology and as the name used by getMessageName and matches.
     */
    private final String msgName;

    public DataTransformation(AutosarExportModel41 model, DataTransformationSet parent, Message msg, Set<Bus> busses) {
        super(model, parent, FilterFactory.createBusFilter(model.getBussesByMsg(msg)), FilterFactory.createEcuFilter(model.getEcusBySecureMsg(msg)), FilterFactory.createCPUPortFilter(model, msg));
        setShortNameFromElement(DATA_TRAFO, null, msg);
        this.msgName = getShortNameFromElement(msg);
    }

    /**
     * Collects the chain in a fixed order: the shared E2E_Profile4_Transformer first, then the
     * technology named after this message. Any technology the model does not hold is skipped, so
     * the result has zero, one or two entries.
     */
    private Collection<TransformationTechnology> findTrafoChainReferences() {
        Collection<TransformationTechnology> result = new ArrayList<>();
        TransformationTechnology trafo1 = getModel().findElementWithMessageName(TransformationTechnology.class, "E2E_Profile4_Transformer");
        if (trafo1 != null) {
            result.add(trafo1);
        }
        TransformationTechnology trafo2 = getModel().findElementWithMessageName(TransformationTechnology.class, msgName);
        if (trafo2 != null) {
            result.add(trafo2);
        }
        return result;
    }

    @Override
    public String getMessageName() {
        return msgName;
    }

    @Override
    public boolean matches(String msg) {
        return StringUtilities.equalsIgnoreCase(msgName, msg);
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, DATATRANSFORMATIONSET.DATATRANSFORMATIONS trafos) {
        DATATRANSFORMATION trafo = registerForUUID(context, trafos.addNewDATATRANSFORMATION());
        trafo.addNewSHORTNAME().setStringValue(getShortName());
        trafo.addNewEXECUTEDESPITEDATAUNAVAILABILITY().setStringValue(String.valueOf(TRUE));
        Collection<TransformationTechnology> references = findTrafoChainReferences();
        // The TRANSFORMER-CHAIN-REFS element is written only when at least one technology was
        // found, so an empty wrapper never appears in the output.
        if (!references.isEmpty()) {
            DATATRANSFORMATION.TRANSFORMERCHAINREFS chainRefs = trafo.addNewTRANSFORMERCHAINREFS();
            for (TransformationTechnology reference : references) {
                DATATRANSFORMATION.TRANSFORMERCHAINREFS.TRANSFORMERCHAINREF chainRef = chainRefs.addNewTRANSFORMERCHAINREF();
                chainRef.setDEST(TRANSFORMATIONTECHNOLOGYSUBTYPESENUM.TRANSFORMATION_TECHNOLOGY);
                setText(chainRef, reference.getPath());
            }
        }
        // DATA-TRANSFORMATION-KIND is written only for the schema 4.3 target; exports for other
        // schemas get the transformation without it.
        if (context.isSchema43()) {
            trafo.addNewDATATRANSFORMATIONKIND().set(DATATRANSFORMATIONKINDENUM.SYMMETRIC);
        }
    }
}
