/*
 * Writes the end-to-end transformation properties for one signal group's message on a bus. It
 * reuses the bus, ECU and CPU-port filters of its parent signal group and captures the message's
 * PDU constants and length at construction. At export it fills a single conditional variant with a
 * reference to the shared profile 4 transformer, the data IDs and the data length bounds.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.e2e;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.isignal.ASRISignalGroup;

import java.util.List;

import org.autosar.schema.r40.ENDTOENDTRANSFORMATIONISIGNALPROPS;
import org.autosar.schema.r40.ENDTOENDTRANSFORMATIONISIGNALPROPSCONDITIONAL;
import org.autosar.schema.r40.TRANSFORMATIONTECHNOLOGYSUBTYPESENUM;

public class EndToEndTransformationISignalProps extends AbstractModelElement<ENDTOENDTRANSFORMATIONISIGNALPROPS> {

    private final List<Integer> dataIds;
    private final Integer length;

    public EndToEndTransformationISignalProps(AutosarExportModel41 model, ASRISignalGroup parent, Bus bus, Message msg) {
        super(model, parent, parent.getBusFilter(), parent.getEcuFilter(), parent.getCPUPortFilter(), msg, bus);
        // Null when the message has no structure; export then writes no DATA-IDS element.
        this.dataIds = msg.getMessageStructure() != null ? msg.getMessageStructure().getPDUConstants(getModel().getCfg()) : null;
        this.length = msg.getLength();
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, ENDTOENDTRANSFORMATIONISIGNALPROPS signalProps) {
        ENDTOENDTRANSFORMATIONISIGNALPROPS.ENDTOENDTRANSFORMATIONISIGNALPROPSVARIANTS variants = signalProps.addNewENDTOENDTRANSFORMATIONISIGNALPROPSVARIANTS();
        ENDTOENDTRANSFORMATIONISIGNALPROPSCONDITIONAL conditional = variants.addNewENDTOENDTRANSFORMATIONISIGNALPROPSCONDITIONAL();
        // Only the shared E2E_Profile4_Transformer technology is referenced here, not the
        // message-specific one. If the model lacks it, the TRANSFORMER-REF is omitted.
        TransformationTechnology transformer = getModel().findElementWithMessageName(TransformationTechnology.class, "E2E_Profile4_Transformer");
        if (transformer != null) {
            ENDTOENDTRANSFORMATIONISIGNALPROPSCONDITIONAL.TRANSFORMERREF transformerRef = conditional.addNewTRANSFORMERREF();
            transformerRef.setDEST(TRANSFORMATIONTECHNOLOGYSUBTYPESENUM.TRANSFORMATION_TECHNOLOGY);
            setText(transformerRef, transformer.getPath());
        }
        if (dataIds != null) {
            ENDTOENDTRANSFORMATIONISIGNALPROPSCONDITIONAL.DATAIDS ids = conditional.addNewDATAIDS();
            for (Integer addr : dataIds) {
                // Uses the same formatting as the protection data IDs: 0 gives 0x0, 18 gives 0x12
                // and 255 gives 0xff.
                ids.addNewDATAID().setStringValue(addr == 0x00 ? "0x0" : String.format("0x%02x", addr));
            }
        }
        if (length != null) {
            // Minimum and maximum data length are both the message length times 8, so a length of
            // 4 gives 32 for each and the length is declared as fixed.
            conditional.addNewMAXDATALENGTH().setStringValue(String.valueOf(length * 8));
            conditional.addNewMINDATALENGTH().setStringValue(String.valueOf(length * 8));
        }
    }
}
