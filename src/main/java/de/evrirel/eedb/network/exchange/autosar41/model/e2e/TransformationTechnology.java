/*
 * Describes one AUTOSAR transformation technology and writes it into a data transformation set.
 * The constructor without a message builds the shared E2E profile 4 safety transformer. The
 * message constructor builds a COM-based serializer that is named after one message, filtered to
 * it, and uses the message length as its buffer offset. Both constructors call initAttributes,
 * which fills the fields from the chosen instance constant. exportInternal later emits only the
 * fields that are set, so a field one variant leaves null is absent from its output.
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

import java.util.Set;

import org.autosar.schema.r40.BUFFERPROPERTIES;
import org.autosar.schema.r40.COMPUNOMINATORDENOMINATOR;
import org.autosar.schema.r40.COMPURATIONALCOEFFS;
import org.autosar.schema.r40.DATATRANSFORMATIONSET;
import org.autosar.schema.r40.ENDTOENDTRANSFORMATIONDESCRIPTION;
import org.autosar.schema.r40.NUMERICALVALUEVARIATIONPOINT;
import org.autosar.schema.r40.TRANSFORMATIONTECHNOLOGY;
import org.autosar.schema.r40.TRANSFORMERCLASSENUM;
import org.autosar.schema.r40.TRANSFORMERCLASSENUMSIMPLE;

public class TransformationTechnology extends AbstractModelElement<DATATRANSFORMATIONSET.TRANSFORMATIONTECHNOLOGYS>
		implements IAutosarMessageName {

	public static final String E2E_PROFILE4_TRAFO = "E2E_Profile4_Transformer";
	private static final String E2E_PROTOCOL = "E2E";
	private static final String PROFILE_NAME = "PROFILE_04";

	public static final String COM_BASED_TRAFO = "COMBasedTransformer_XIX_";
	private static final String COM_BASED = "COMBased";

	private static final String VERSION = "1.0.0";
	private static final String ONE = "1";

	/**
	 * Set only by the message constructor; it stays null for the E2E instance.
	 */
	private Integer msgLength;
	private String msgName;
	private Boolean needsOriginalData;
	private String protocol;
	private TRANSFORMERCLASSENUMSIMPLE.Enum transformerClass;
	private Boolean hasInternalState;

	private Integer vOffset;
	private Integer headerLength;
	/**
	 * offset and shift are written as OFFSET and UPPER-HEADER-BITS-TO-SHIFT of the end-to-end
	 * description.
	 */
	private final Integer offset = 0;
	private final Integer shift = 0;

	/**
	 * True only for the E2E instance; it decides whether exportInternal writes an end-to-end
	 * transformation description.
	 */
	private boolean trafoDescRelevant;

	public TransformationTechnology(AutosarExportModel41 model, DataTransformationSet parent) {
		super(model, parent, FilterFactory.noFilter(), FilterFactory.noFilter(), FilterFactory.noFilter());
		setShortNameFromConstant(E2E_PROFILE4_TRAFO);
		// The E2E instance has no message, so matches and getMessageName use the transformer name
		// itself.
		msgName = E2E_PROFILE4_TRAFO;
		initAttributes(E2E_PROFILE4_TRAFO);
	}

	public TransformationTechnology(AutosarExportModel41 model, DataTransformationSet parent, Message msg,
			Set<Bus> busses) {
		super(model, parent, FilterFactory.createBusFilter(model.getBussesByMsg(msg)),
										  FilterFactory.createEcuFilter(model.getEcusBySecureMsg(msg)),
										  FilterFactory.createCPUPortFilter(model, msg));
		setShortNameFromElement(COM_BASED_TRAFO, (String) null, msg);
		// msgLength must be set before initAttributes runs, because the COM-based branch copies it
		// into vOffset.
		msgLength = msg.getLength();
		msgName = getShortNameFromElement(msg);
		initAttributes(COM_BASED_TRAFO);
	}

	/**
	 * Any name other than the two constants leaves every attribute at its default, so only the
	 * unconditional parts of the element are exported.
	 */
	private void initAttributes(String trafoTechnoInstance) {
		if (StringUtilities.equals(trafoTechnoInstance, E2E_PROFILE4_TRAFO)) {
			vOffset = 0;
			headerLength = 0;
			trafoDescRelevant = true;
			needsOriginalData = false;
			protocol = E2E_PROTOCOL;
			transformerClass = TRANSFORMERCLASSENUM.SAFETY;
			hasInternalState = true;
		} else if (StringUtilities.equals(trafoTechnoInstance, COM_BASED_TRAFO)) {
			// The COM-based branch leaves headerLength, needsOriginalData and hasInternalState
			// null, so those elements are omitted for it.
			vOffset = msgLength;
			trafoDescRelevant = false;
			protocol = COM_BASED;
			transformerClass = TRANSFORMERCLASSENUM.SERIALIZER;
		}
	}

	/**
	 * Writes the buffer computation as rational coefficients, with vOffset (when set) followed by
	 * 1 as the numerator and 1 as the denominator. For a COM-based transformer on an 8-byte
	 * message this gives numerator values 8 and 1 over 1. For E2E it gives 0 and 1 over 1, plus
	 * HEADER-LENGTH 0.
	 */
	private void generateBufferProperties(TRANSFORMATIONTECHNOLOGY techno) {
		BUFFERPROPERTIES bufferProps = techno.addNewBUFFERPROPERTIES();

		COMPURATIONALCOEFFS compuCoeffs = bufferProps.addNewBUFFERCOMPUTATION().addNewCOMPURATIONALCOEFFS();

		COMPUNOMINATORDENOMINATOR numerator = compuCoeffs.addNewCOMPUNUMERATOR();
		// Without vOffset the numerator holds only the 1.
		if (vOffset != null) {
			NUMERICALVALUEVARIATIONPOINT vNumerator = numerator.addNewV();
			setText(vNumerator, String.valueOf(vOffset));
		}
		NUMERICALVALUEVARIATIONPOINT vNumerator = numerator.addNewV();
		setText(vNumerator, ONE);

		COMPUNOMINATORDENOMINATOR denominator = compuCoeffs.addNewCOMPUDENOMINATOR();
		NUMERICALVALUEVARIATIONPOINT vDenominator = denominator.addNewV();
		setText(vDenominator, ONE);

		if (headerLength != null) {
			bufferProps.addNewHEADERLENGTH().setStringValue(headerLength.toString());
		}
		bufferProps.addNewINPLACE().setStringValue(String.valueOf(FALSE));
	}

	@Override
	protected void exportInternal(AutosarExportContext41 context,
			DATATRANSFORMATIONSET.TRANSFORMATIONTECHNOLOGYS technos) {
		TRANSFORMATIONTECHNOLOGY techno = registerForUUID(context, technos.addNewTRANSFORMATIONTECHNOLOGY());
		techno.addNewSHORTNAME().setStringValue(getShortName());

		generateBufferProperties(techno);

		if (needsOriginalData != null) {
			techno.addNewNEEDSORIGINALDATA().setStringValue(String.valueOf(needsOriginalData));
		}

		if (protocol != null) {
			techno.addNewPROTOCOL().setStringValue(protocol);
		}

		if (trafoDescRelevant) {
			TRANSFORMATIONTECHNOLOGY.TRANSFORMATIONDESCRIPTIONS trafoDescs = techno.addNewTRANSFORMATIONDESCRIPTIONS();
			ENDTOENDTRANSFORMATIONDESCRIPTION trafoDesc = trafoDescs.addNewENDTOENDTRANSFORMATIONDESCRIPTION();
			if (offset != null) {
				trafoDesc.addNewOFFSET().setStringValue(offset.toString());
			}
			trafoDesc.addNewPROFILENAME().setStringValue(PROFILE_NAME);
			if (shift != null) {
				trafoDesc.addNewUPPERHEADERBITSTOSHIFT().setStringValue(shift.toString());
			}
		}

		if (transformerClass != null) {
			techno.addNewTRANSFORMERCLASS().set(transformerClass);
		}

		techno.addNewVERSION().setStringValue(VERSION);

		// HAS-INTERNAL-STATE is written only for the 4.3 schema, and only the E2E instance sets
		// it.
		if (context.isSchema43() && hasInternalState != null) {
			techno.addNewHASINTERNALSTATE().setStringValue(String.valueOf(hasInternalState));
		}
	}

	@Override
	public String getMessageName() {
		return msgName;
	}

	@Override
	public boolean matches(String msg) {
		return StringUtilities.equalsIgnoreCase(msgName, msg);
	}
}
