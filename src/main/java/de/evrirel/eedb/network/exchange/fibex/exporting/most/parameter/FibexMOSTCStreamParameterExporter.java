/*
 * Writes a MOST classified-stream parameter into a FIBEX document. After the base exporter's
 * steps, it adds a "ClassifiedStream" coding that the signal type references by ID. It also adds a
 * variable-length coded type whose maximum comes from the property when one is set. The signal
 * type may be retyped to a stream signal type twice: once to attach a media type, and once to set
 * the MOST data type. The variable currentSignalType carries the latest retyped object between the
 * two steps.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.most.parameter;

import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.ParameterCStreamProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterProperty;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.FibexMOSTExportContext;
import de.evrirel.eedb.network.exchange.fibex.exporting.most.FibexMOSTIdManager;

import fibex3.net.asam.xml.BASEDATATYPEAttribute;
import fibex3.net.asam.xml.CATEGORY;
import fibex3.net.asam.xml.CODEDTYPEDocument;
import fibex3.net.asam.xml.fbx.CODINGS;
import fibex3.net.asam.xml.fbx.CODINGTYPE;
import fibex3.net.asam.xml.fbx.ELEMENTS;
import fibex3.net.asam.xml.fbx.PROCESSINGINFORMATION;
import fibex3.net.asam.xml.fbx.SIGNALTYPE;
import fibex3.net.asam.xml.fbx.most.CSTREAMSIGNALTYPE;

import java.util.Map;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

public class FibexMOSTCStreamParameterExporter extends AbstractFibexMOSTParameterExporter {

    private static final FibexMOSTCStreamParameterExporter instance = new FibexMOSTCStreamParameterExporter();

    public static FibexMOSTCStreamParameterExporter getInstance() {
        return instance;
    }

    @Override
    public void export(final PROCESSINGINFORMATION pProcessingInformation, final ELEMENTS.SIGNALS pSignals, final CODINGS pCodings, final SIGNALTYPE pSignalType, final MOSTParameter pParameter, final int pParameterNum, final Map<AbstractParameter, Integer> pParameterIdMap, final FibexMOSTExportContext pContext) {
        super.export(pProcessingInformation, pSignals, pCodings, pSignalType, pParameter, pParameterNum, pParameterIdMap, pContext);

        //create coding section for property
        CODINGTYPE codingType = pCodings.addNewCODING();
        // The ID is built from the same parameter and number as the CODINGREF below, which links
        // the signal type to this coding.
        codingType.setID(FibexMOSTIdManager.getMOSTParameterCodingId(pParameter, Integer.valueOf(pParameterNum)));
        codingType.setSHORTNAME("ClassifiedStream");

        //add reference to coding into signal tree
        SIGNALTYPE.CODINGREF codingRef = pSignalType.addNewCODINGREF();
        String idRef = FibexMOSTIdManager.getMOSTParameterCodingId(pParameter, Integer.valueOf(pParameterNum));
        codingRef.setIDREF(idRef);

        //get property
        ParameterProperty parameterProperty = pParameter.getProperty();
        // A property of another kind throws ClassCastException here.
        ParameterCStreamProperty parameterCStreamProperty = (ParameterCStreamProperty) parameterProperty;
        // The signal type is converted to a CSTREAMSIGNALTYPE only when media types are added to
        // it; the converted object then replaces it for the changeType below.
        SIGNALTYPE currentSignalType = pSignalType;

        // A stream has no fixed bit length, so the coded type uses the min/max-length category
        // with base type OTHER and a minimum length of 0.
        CODEDTYPEDocument.CODEDTYPE codedType = codingType.addNewCODEDTYPE();
        codedType.setCATEGORY(CATEGORY.MIN_MAX_LENGTH_TYPE);
        codedType.setBASEDATATYPE(BASEDATATYPEAttribute.BASEDATATYPE.OTHER);
        codedType.setMINLENGTH(0L);

        // MAXLENGTH is written only when the property defines a maximum; otherwise the coded type
        // states only the minimum.
        if (null != parameterCStreamProperty.getMaxLength()) {
            codedType.setMAXLENGTH(parameterCStreamProperty.getMaxLength().longValue());
        }

        // addNewMEDIATYPES is a method of CSTREAMSIGNALTYPE, so a media type forces the retyping
        // here. Without one, the signal type stays as passed in.
        if (null != parameterCStreamProperty.getMediaType()) {
            CSTREAMSIGNALTYPE cstreamSIGNALTYPE = (CSTREAMSIGNALTYPE) currentSignalType.changeType(CSTREAMSIGNALTYPE.type);
            currentSignalType = cstreamSIGNALTYPE;
            CSTREAMSIGNALTYPE.MEDIATYPES mediaTypes = cstreamSIGNALTYPE.addNewMEDIATYPES();
            XmlObject mediaType = mediaTypes.addNewMEDIATYPE();

            // The MEDIATYPE element is created empty. A cursor moves to its first content
            // position, inserts the media type string as its text, and is then disposed.
            XmlCursor xcursor = mediaType.newCursor();
            xcursor.toFirstContentToken();
            xcursor.insertChars(parameterCStreamProperty.getMediaType());
            xcursor.dispose();
        }

        // For the type name "CStream", the signal is retyped from currentSignalType, which is
        // already the stream type if a media type was written, and marked as a classified stream.
        // Other names leave MOSTDATATYPE unset.
        if ("CStream".equals(pParameter.getPropertyTypeName())) {
            CSTREAMSIGNALTYPE cStreamSignalType = (CSTREAMSIGNALTYPE) currentSignalType.changeType(CSTREAMSIGNALTYPE.type);
            cStreamSignalType.setMOSTDATATYPE(CSTREAMSIGNALTYPE.MOSTDATATYPE.CLASSIFIED_STREAM);
        }
    }
}
