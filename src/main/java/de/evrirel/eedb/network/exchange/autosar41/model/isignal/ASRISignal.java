/*
 * Builds the AUTOSAR ISIGNAL for one signal position of a message on a bus and writes it into a
 * package's ELEMENTS. The constructor gathers everything up front: the signal name and
 * description, a registered bus-message-signal name, and the init value, which is the multiplex
 * code for a multiplexor position. It also sets the short name, the length, the I-signal type
 * derived from that length, and the network representation props. exportInternal then emits the
 * short name, the optional type, the system signal reference, the init value, the length, the
 * representation props, an optional data transformation reference for secure profile 4, and the
 * data type policy. The signal name also drives matches and the lookup behind the system signal
 * reference.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.isignal;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.datatypes.SwDataDefProps;
import de.evrirel.eedb.network.exchange.autosar41.model.e2e.DataTransformation;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosar41.model.signal.ASRSignal;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarLogicErrorValidationException;
import de.evrirel.eedb.network.exchange.autosarcommons.exceptions.AutosarValidationException;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarBusMessageSignalName;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarSecureProfile4;
import de.tellevo.util.NumberOps;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.ARRAYVALUESPECIFICATION;
import org.autosar.schema.r40.DATATRANSFORMATIONREFCONDITIONAL;
import org.autosar.schema.r40.DATATRANSFORMATIONSUBTYPESENUM;
import org.autosar.schema.r40.DATATYPEPOLICYENUM;
import org.autosar.schema.r40.INTEGER;
import org.autosar.schema.r40.ISIGNAL;
import org.autosar.schema.r40.ISIGNALTYPEENUM;
import org.autosar.schema.r40.NUMERICALVALUESPECIFICATION;
import org.autosar.schema.r40.NUMERICALVALUEVARIATIONPOINT;
import org.autosar.schema.r40.SYSTEMSIGNALSUBTYPESENUM;

public class ASRISignal extends AbstractASRISignal implements IAutosarBusMessageSignalName, IAutosarSecureProfile4 {

    /**
     * Label prefix for init values: signal S in message M on bus B gives Init_S_XIX_M_XIX_B.
     */
    private static final String Init = "Init_";
    private final String signalName;
    private String busMsgSigName;
    private final SwDataDefProps swDataDefProps;
    private SYSTEMSIGNALSUBTYPESENUM.Enum type;
    private final Integer length;
    private static final String I_SIGNAL_LENGTH = "ISIGNAL:LENGTH";
    private static final String COMMON_LENGTH = "common.length";
    private final String TYPE_PRIMITIVE = "PRIMITIVE";
    private final String TYPE_ARRAY = "ARRAY";
    /**
     * Stays null when the length is null, or above 64 and not a multiple of 8; export then warns
     * instead of writing a type.
     */
    private String iSignalType = null;
    private final String invalidSignalLengthKey = "autosar.exception.iSignal.invalidSignalLength";
    private boolean isCabSignal = false;
    /**
     * Number of zero elements in the CAB array init value, copied from the model configuration
     * when the object is built.
     */
    private int pncVectorLength = 0;

    private final boolean isSecureP4;

    public ASRISignal(AutosarExportModel41 model, AbstractModelElement<?> parent, Bus bus, Message msg,
            SignalPosition pos, Integer muxGroup) {
        // The super call receives filters for the bus, for the ECUs the model finds for this
        // position on the bus, and for CPU ports, plus the bus and message short names that later
        // serve as busName and msgName.
        super(model, parent, getShortNameFromElement(bus), getShortNameFromElement(msg),
                FilterFactory.createBusFilter(bus),
                FilterFactory.createEcuFilter(model.getEcusBySignalPosition(pos, bus)),
                FilterFactory.createCPUPortFilter(model, bus, pos), pos, bus, msg);

        Signal signal = pos.getSignal();
        this.signalName = getShortNameFromElement(signal);
        this.description = signal.getDescription();
        this.isSecureP4 = model.isSecureP4(msg.getMessageStructure());

        boolean isMuxStructure = AutosarExportHelper.isMuxStructure(model, msg.getMessageStructure());
        boolean isMuxPosition = AutosarExportHelper.isMuxPosition(model, pos);

        // An explicit mux group overrides the position's own multiplex code; the result feeds both
        // the multiplexor init value and the short-name extension.
        Integer muxCode = (muxGroup == null) ? pos.getMultiplexCode() : muxGroup;
        // Only a multiplexor position inside a multiplexed structure registers with the group and
        // takes the mux code as its init value, so muxCode 3 gives initValue 3; every other signal
        // uses the signal's configured init value.
        if (isMuxStructure && isMuxPosition) {
            this.busMsgSigName = model.registerBusMsgSigName(this, muxGroup);
            this.initValue = NumberOps.asBigInt(muxCode);
        } else {
            this.busMsgSigName = model.registerBusMsgSigName(this);
            this.initValue = signal.getInitValue(model.getCfg());
        }

        // In a multiplexed structure every signal gets the mux extension in its short name,
        // whether or not it is the multiplexor, so the same signal in different groups gets
        // different short names.
        if (isMuxStructure) {
            setShortNameFromElement(signal, msg, AutosarExportHelper.getMUXExtension(muxCode), bus);
        } else {
            setShortNameFromElement(signal, msg, null, bus);
        }

        this.type = SYSTEMSIGNALSUBTYPESENUM.SYSTEM_SIGNAL;

        // The length goes through checkForNullException with ERROR severity and the common.length
        // and ISIGNAL:LENGTH keys; the stored value can still be null, which export checks before
        // writing LENGTH.
        this.length = checkForNullException(AutosarValidationException.TYPE.ERROR, signal, COMMON_LENGTH, I_SIGNAL_LENGTH,
                signal.getLength());

        this.swDataDefProps = new SwDataDefProps(model, this, signal, msgName, busName);
        // This must follow setShortNameFromElement so the UUID discriminator uses the final short
        // name, including any mux extension.
        this.setUuidDiscriminator(getShortName());

        Integer signalLength = signal.getLength();
        if (signalLength != null) {
            // For example, 72 bits gives ARRAY, 64 gives PRIMITIVE, and 70 matches neither branch,
            // leaving the type null.
            if (signalLength > 64 && signalLength % 8 == 0) {
                iSignalType = TYPE_ARRAY;
            } else if (signalLength <= 64) {
                iSignalType = TYPE_PRIMITIVE;
            }
        }

        this.isCabSignal = signal.isCabSignal();
        this.pncVectorLength = model.getCfg().getPncVectorLength();
    }

    @Override
    protected void exportInternal(AutosarExportContext41 context, ARPACKAGE.ELEMENTS iSignals) {
        ISIGNAL iSignal = registerForUUID(context, iSignals.addNewISIGNAL());

        iSignal.addNewSHORTNAME().setStringValue(getShortName());

        // ISIGNALTYPE exists only for the 4.3 schema; for other schemas a missing type raises no
        // warning.
        if (context.isSchema43()) {
            if (iSignalType != null) {
                ISIGNALTYPEENUM type = iSignal.addNewISIGNALTYPE();
                type.setStringValue(iSignalType);
            } else {
                getExceptions()
                        .add(new AutosarLogicErrorValidationException(AutosarValidationException.TYPE.WARNING, this, signalName,
                                invalidSignalLengthKey, null));
            }
        }

        ISIGNAL.SYSTEMSIGNALREF sigRef = iSignal.addNewSYSTEMSIGNALREF();
        sigRef.setDEST(this.type);
        setText(sigRef, getRef());

        // Init value
        if (initValue != null) {
            ISIGNAL.INITVALUE initV = iSignal.addNewINITVALUE();
            NUMERICALVALUESPECIFICATION numValueSpec = initV.addNewNUMERICALVALUESPECIFICATION();
            // The label passes through getValidIdentifier, while the array label in
            // addArrayValueSpecification uses the raw concatenation.
            numValueSpec.addNewSHORTLABEL()
                    .setStringValue(getValidIdentifier(Init + signalName + "_XIX_" + msgName + "_XIX_" + busName));
            NUMERICALVALUEVARIATIONPOINT value = numValueSpec.addNewVALUE();
            setText(value, String.valueOf(initValue));

            // add Array-Value-Specification for CAB under InitValue
            if (isCabSignal) {
                // CAB signals get an array value specification under the same INITVALUE, next to
                // the numerical one.
                addArrayValueSpecification(initV);
            }

        }

        // Signal length
        if (length != null) {
            INTEGER value = iSignal.addNewLENGTH();
            setText(value, String.valueOf(length));
        }

        this.swDataDefProps.export(context, iSignal.addNewNETWORKREPRESENTATIONPROPS());

        if (isSecureProfile4()) {
            // The lookup is by message name; if no DataTransformation exists for this message, no
            // DATATRANSFORMATIONS element is written.
            DataTransformation dataTrafo = (getModel())
                    .findElementWithMessageName(DataTransformation.class, msgName);
            if (dataTrafo != null) {
                // export 'DATATRANSFORMATIONREF'
                DATATRANSFORMATIONREFCONDITIONAL.DATATRANSFORMATIONREF dataTransformationRef = iSignal
                        .addNewDATATRANSFORMATIONS()
                        .addNewDATATRANSFORMATIONREFCONDITIONAL().addNewDATATRANSFORMATIONREF();
                dataTransformationRef.setDEST(DATATRANSFORMATIONSUBTYPESENUM.DATA_TRANSFORMATION);
                setText(dataTransformationRef, dataTrafo.getPath());
            }
        }

        //set the constant override for all ISIgnals
        iSignal.addNewDATATYPEPOLICY().set(DATATYPEPOLICYENUM.OVERRIDE);
    }

    /**
     * Adds pncVectorLength numerical elements, each with value 0: a length of 4 gives four zero
     * elements, and 0 leaves ELEMENTS empty.
     */
    private void addArrayValueSpecification(ISIGNAL.INITVALUE initV) {
        ARRAYVALUESPECIFICATION arrValueSpec = initV.addNewARRAYVALUESPECIFICATION();
        arrValueSpec.addNewSHORTLABEL().setStringValue(
                Init + signalName + "_XIX_" + msgName + "_XIX_" + busName);
        ARRAYVALUESPECIFICATION.ELEMENTS elements = arrValueSpec.addNewELEMENTS();
        for (int i = 0; i < pncVectorLength; i++) {
            NUMERICALVALUESPECIFICATION elementsNumValueSpec = elements.addNewNUMERICALVALUESPECIFICATION();
            NUMERICALVALUEVARIATIONPOINT elementsValue = elementsNumValueSpec.addNewVALUE();
            setText(elementsValue, String.valueOf(0));
        }
    }

    @Override
    public boolean matches(String sig) {
        // The comparison ignores case, so "EngSpeed" matches "engspeed".
        return this.signalName.equalsIgnoreCase(sig);
    }

    @Override
    public String getSignalName() {
        return this.signalName;
    }

    @Override
    protected String getRef() {
        // Resolves the path of the ASRSignal element with the same signal name, so SYSTEMSIGNALREF
        // points at that element.
        return getModel().findElementWithSignalName(ASRSignal.class, getSignalName())
                .getPath();
    }

    @Override
    public String getBusMsgSigName() {
        return this.busMsgSigName;
    }

    @Override
    public boolean isSecureProfile4() {
        return this.isSecureP4;
    }
}
