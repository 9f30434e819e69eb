/*
 * Builds the SECURED-I-PDU element of an AUTOSAR 4.x export from one bus message. The constructor
 * reads the message once, in initValues, to fill the fields: the authentication length from the
 * SOK signal, whether the PDU is cyclic (from the bus triggering or the LIN schedule), the data
 * id, and the position and length of the message counter signal. exportInternal runs only on a 4.3
 * schema. It writes the short name, the references to the PDU triggering, freshness props and
 * authentication props found in the model, and SECURE-COMMUNICATION-PROPS built from those fields
 * plus fixed constants. freshnessValueId is exported only if setFreshnessValueID was called before
 * export, and sortSecuredIPDUList orders a list with non-cyclic PDUs first.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.pdu;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.ScheduleTableEntry;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.arpackages.PackagePDU;
import de.evrirel.eedb.network.exchange.autosar41.model.cluster.PDUASRTriggering;
import de.evrirel.eedb.network.exchange.autosar41.model.sok.ASRSecureCommAuthenticationProps;
import de.evrirel.eedb.network.exchange.autosar41.model.sok.ASRSecureCommFreshnessProps;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.PDUSUBTYPESENUM;
import org.autosar.schema.r40.PDUTRIGGERINGSUBTYPESENUM;
import org.autosar.schema.r40.SECURECOMMUNICATIONAUTHENTICATIONPROPSSUBTYPESENUM;
import org.autosar.schema.r40.SECURECOMMUNICATIONFRESHNESSPROPSSUBTYPESENUM;
import org.autosar.schema.r40.SECURECOMMUNICATIONPROPS;
import org.autosar.schema.r40.SECUREDIPDU;

/**
 * Implementation of a SecuredIPDU for the autosar ar40 specification.
 */
public class SecuredIPDU extends AbstractPDU<ARPACKAGE.ELEMENTS> {
	/**
	 * Constants written unchanged into every SECURE-COMMUNICATION-PROPS, whatever the message.
	 */
	private final static Integer FRESHNESS_VALUE_LENGTH= 64;
	private final static Integer FRESHNESS_VALUE_TX_LENGTH= 0;
	private final static Integer AUTHENTICATION_BUILD_ATTEMPTS= 1;
	private final static Integer MESSAGE_LINK_LENGTH= 4;
	
	/**
	 * Length of the message's SOK signal. It stays null when there is none, which drops
	 * AUTH-INFO-TX-LENGTH; it is also the key used to look up the authentication props.
	 */
	private Integer sokSignalLength;
	private boolean useAsCryptographicIPDU;
	private Integer dataID;
	/**
	 * Decides AUTHENTICATION-RETRIES (4 when cyclic, 1 otherwise) and the position in
	 * sortSecuredIPDUList.
	 */
	private boolean isCyclic;
	/**
	 * Null until setFreshnessValueID is called; FRESHNESS-VALUE-ID is exported only once it is
	 * set.
	 */
	private Integer freshnessValueId;
	/**
	 * Bit offset of the message counter signal, exported both as MESSAGE-LINK-POSITION and as
	 * AUTH-DATA-FRESHNESS-START-POSITION.
	 */
	private Integer offsetBZSignal;
	/**
	 * Starts at 0, so AUTH-DATA-FRESHNESS-LENGTH is written as 0 when the message has no counter
	 * signal.
	 */
	private Integer bzSignalLength = 0;
	

	public SecuredIPDU(AutosarExportModel41 model, PackagePDU p, Bus bus, Message msg) {
		super(model, p, bus, msg, -1);
		this.setType(PDUSUBTYPESENUM.SECURED_I_PDU);
		// Runs after the super constructor so that getModel() and its configuration are available
		// to the lookups.
		initValues(msg, bus);
	}

	private void initValues(Message msg, Bus bus) {
		if (msg.getMessageStructure().getSOKSignal(this.getModel().getCfg()) != null)
			this.sokSignalLength = msg.getMessageStructure().getSOKSignal(this.getModel().getCfg()).getLength();
		
		// USE-AS-CRYPTOGRAPHIC-I-PDU becomes true when the SOK signal is not in the message
		// structure's signal list.
		this.useAsCryptographicIPDU = !msg.getMessageStructure().getSignals(getModel().getCfg()).contains(msg.getMessageStructure().getSOKSignal(this.getModel().getCfg()));
		MessageStructure struct = msg.getMessageStructure();
		// Buses with message triggerings take the cyclic flag from the triggering of this
		// structure, but only when that triggering belongs to this very message. Every other bus
		// is treated as a LIN bus and its schedule table is used.
		if(bus instanceof BusWithMessageTriggerings) {
			MessageTriggering triggering;
	    	triggering = ((BusWithMessageTriggerings) bus).findTriggeringFor(getModel().getCfg(), struct);
	    	if(triggering.getMessage().equals(msg))
	    		this.isCyclic = triggering.isSendTypeCyclic(getModel().getCfg());
		} else {
			Collection<ScheduleTableEntry> tableEntrys = ((LINBus) bus).getScheduleEntriesForStruct(struct, getModel().getCfg());
			// With no schedule entry isCyclic stays false; otherwise only the first entry counts,
			// and it is cyclic when it has a cycle time.
			if(tableEntrys.size() != 0)
				this.isCyclic = tableEntrys.iterator().next().getCycleTime() != null;
		}
		this.dataID = msg.getMessageStructure().getDataId();
		
		// Scans all signal positions for a signal with either counter flag; if several match, the
		// last one in iteration order wins.
		for(SignalPosition signalPosition : msg.getMessageStructure().getSignalPositions(getModel().getCfg())) {
			if(signalPosition.getSignal().isMessageCounter() || signalPosition.getSignal().isMsgCounter16()) {
				// Intel (little-endian) signals use their first bit position as the offset, all
				// others their last bit position.
				if(signalPosition.getSignal().isWordTypeIntel()) {
					this.offsetBZSignal = signalPosition.getFirstBitPosition();
				} else {
					this.offsetBZSignal = signalPosition.getLastBitPosition();
				}
				this.bzSignalLength = signalPosition.getSignal().getLength();
			}
		}
		
	}
	
	@Override
	public boolean isExportable(AutosarExportContext41 context) {
		// Export needs both the parent's checks and a 4.3 schema.
		return super.isExportable(context) && context.isSchema43();
	}

	@Override
	protected void exportInternal(AutosarExportContext41 context,
			ARPACKAGE.ELEMENTS elements) {
		// Repeats the schema check so that a direct call on another schema writes nothing.
		if (!context.isSchema43())
			return;	

		SECUREDIPDU securedIPDU = registerForUUID(context, elements.addNewSECUREDIPDU());
		securedIPDU.addNewSHORTNAME().setStringValue(this.getShortName());
		
		// The payload reference points at the PDU triggering with the same bus and message name;
		// it is left out when the model has none.
		String payloadRefValue=getPayloadRef();
		if(payloadRefValue != null) {
			SECUREDIPDU.PAYLOADREF payloadRef=securedIPDU.addNewPAYLOADREF();
			payloadRef.setStringValue(payloadRefValue);
			payloadRef.setDEST(PDUTRIGGERINGSUBTYPESENUM.PDU_TRIGGERING);
		}
		
		this.exportSecureCommunicationProps(securedIPDU);
		
		securedIPDU.addNewUSEASCRYPTOGRAPHICIPDU().setStringValue(String.valueOf(this.useAsCryptographicIPDU));
	
		// The first freshness props element in the model is referenced by every secured PDU.
		String freshnessPropsRefValue = this.getFreshnessPropsRef();
		if (freshnessPropsRefValue != null) {
			SECUREDIPDU.FRESHNESSPROPSREF freshnessPropsRef = securedIPDU.addNewFRESHNESSPROPSREF();
			freshnessPropsRef.setStringValue(freshnessPropsRefValue);
			freshnessPropsRef.setDEST(SECURECOMMUNICATIONFRESHNESSPROPSSUBTYPESENUM.SECURE_COMMUNICATION_FRESHNESS_PROPS);
		}
		
		// Authentication props are matched by the SOK signal length; if nothing matches, the
		// reference is left out.
		String authenticationPropsRefValue = this.getAuthenticationPropsRef();
		if(authenticationPropsRefValue != null) {
			SECUREDIPDU.AUTHENTICATIONPROPSREF authenticationPropsRef = securedIPDU.addNewAUTHENTICATIONPROPSREF();
			authenticationPropsRef.setStringValue(authenticationPropsRefValue);
			authenticationPropsRef.setDEST(SECURECOMMUNICATIONAUTHENTICATIONPROPSSUBTYPESENUM.SECURE_COMMUNICATION_AUTHENTICATION_PROPS);
		}
		
	}
	
	private void exportSecureCommunicationProps(SECUREDIPDU securedIPDU) {
		SECURECOMMUNICATIONPROPS secureCommProps = securedIPDU.addNewSECURECOMMUNICATIONPROPS();
		
		if (this.sokSignalLength != null)
			secureCommProps.addNewAUTHINFOTXLENGTH().setStringValue(this.sokSignalLength.toString());
		
		// Example: a cyclic PDU exports AUTHENTICATION-RETRIES 4, an event-driven one exports 1.
		secureCommProps.addNewAUTHENTICATIONRETRIES().setStringValue(String.valueOf(this.isCyclic ? 4 : 1));
		if (this.dataID != null)
			secureCommProps.addNewDATAID().setStringValue(this.dataID.toString());

		if(this.freshnessValueId != null)
			secureCommProps.addNewFRESHNESSVALUEID().setStringValue(this.freshnessValueId.toString());
		secureCommProps.addNewFRESHNESSVALUELENGTH().setStringValue(FRESHNESS_VALUE_LENGTH.toString());
		secureCommProps.addNewFRESHNESSVALUETXLENGTH().setStringValue(FRESHNESS_VALUE_TX_LENGTH.toString());
		
		secureCommProps.addNewMESSAGELINKLENGTH().setStringValue(MESSAGE_LINK_LENGTH.toString());
		// Without a counter signal, the link position and the freshness start position are both
		// omitted, while MESSAGE-LINK-LENGTH above is still written.
		if(this.offsetBZSignal != null) {
			secureCommProps.addNewMESSAGELINKPOSITION().setStringValue(this.offsetBZSignal.toString());
			secureCommProps.addNewAUTHDATAFRESHNESSSTARTPOSITION().setStringValue(this.offsetBZSignal.toString());
		}
		secureCommProps.addNewAUTHENTICATIONBUILDATTEMPTS().setStringValue(AUTHENTICATION_BUILD_ATTEMPTS.toString());
		if(this.bzSignalLength != null)
			secureCommProps.addNewAUTHDATAFRESHNESSLENGTH().setStringValue(this.bzSignalLength.toString());
		
	}

	private String getPayloadRef() {
		PDUASRTriggering<?> triggering = (getModel())
				.findElementWithBusMsgName(PDUASRTriggering.class, getBusName(), getMsgName());
		if (triggering != null)
			return triggering.getPath();
		else 
			return null;
	}
	
	private String getFreshnessPropsRef() {
		Collection<ASRSecureCommFreshnessProps> secureCommFreshnessProps = this.getModel().filterElementsByClass(ASRSecureCommFreshnessProps.class);
		if (!secureCommFreshnessProps.isEmpty())
			return secureCommFreshnessProps.iterator().next().getPath();
		return null;
	}
	
	private String getAuthenticationPropsRef() {
		// Looks up by sokSignalLength, which is null when the message has no SOK signal.
		ASRSecureCommAuthenticationProps authProps = this.getModel().filterElementByNumber(ASRSecureCommAuthenticationProps.class, this.sokSignalLength);
		return (authProps == null)?null:authProps.getPath();
	}

	public boolean isCyclic() {
		return isCyclic;
	}

	public void setFreshnessValueID(int value) {
		this.freshnessValueId = value;
	}

	/**
	 * Sortiert die secured IPDU's so, dass die nicht zyklischen vor den zyklischen stehen.
	 */
	public static void sortSecuredIPDUList(List<SecuredIPDU> securedIPDUs) {
		// Only the cyclic flag is compared, and Collections.sort is stable, so the input order is
		// kept within each group. Example: [A cyclic, B non-cyclic, C cyclic] becomes [B, A, C].
		Comparator<SecuredIPDU> c = new Comparator<SecuredIPDU>() {
			
			@Override
			public int compare(SecuredIPDU o1, SecuredIPDU o2) {
				if (o1.isCyclic() && !o2.isCyclic())
					return 1;
				if (!o1.isCyclic() && o2.isCyclic())
					return -1;
				return 0;
			}
		};
		Collections.sort(securedIPDUs, c);
	}
}
