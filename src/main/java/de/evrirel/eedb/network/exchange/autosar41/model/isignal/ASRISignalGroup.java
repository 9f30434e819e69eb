/*
 * Builds one AUTOSAR 4 I-signal group for a message on a bus and writes it as an ISIGNALGROUP
 * element. The constructor gathers the short names of the message structure's valid signals in
 * position order, a description taken from the PDU constant type, and end-to-end signal props when
 * the structure is secure profile 4. exportInternal later resolves each collected name to an
 * ASRISignal in the same model and writes its reference. It then points to the system signal group
 * named "SG_" plus the message name, and adds transformation data only when the group and at least
 * one member signal are secure. All looked-up elements must already be registered in the model
 * when export runs.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.isignal;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.PDUConstantType;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.AbstractModelElement;
import de.evrirel.eedb.network.exchange.autosar41.model.e2e.DataTransformation;
import de.evrirel.eedb.network.exchange.autosar41.model.e2e.EndToEndTransformationISignalProps;
import de.evrirel.eedb.network.exchange.autosar41.model.filter.FilterFactory;
import de.evrirel.eedb.network.exchange.autosar41.model.signal.ASRSignalGroup;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarSecureProfile4;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.DATATRANSFORMATIONREFCONDITIONAL;
import org.autosar.schema.r40.DATATRANSFORMATIONSUBTYPESENUM;
import org.autosar.schema.r40.ISIGNALGROUP;
import org.autosar.schema.r40.ISIGNALSUBTYPESENUM;
import org.autosar.schema.r40.SYSTEMSIGNALGROUPSUBTYPESENUM;

public class ASRISignalGroup extends AbstractASRISignal implements IAutosarSecureProfile4 {
	private static final String EMPTY = "";
	private static final String COMMA = ", ";

	private static final String PDU_SIGNAL_GROUP = "Pdu signal group";
	private SYSTEMSIGNALGROUPSUBTYPESENUM.Enum type;
	/**
	 * Short names of member signals in sorted position order, filled once by the constructor and
	 * read by exportInternal to look up each ASRISignal.
	 */
	private List<String> signalNames = new ArrayList<String>();
	/**
	 * "SG_" plus the message name; getRef uses it as the short name of the ASRSignalGroup to
	 * reference.
	 */
	private String groupName;
	// E2E
	private boolean isSecureP4;
	private EndToEndTransformationISignalProps signalProps;

	private static final String KENNUNGSFOLGE = "Kennungsfolge: ";
	private static final String SG = "SG_";

	public ASRISignalGroup( AutosarExportModel41 model, AbstractModelElement parent, Bus bus, Message msg ) {
		super( model, parent,
			getShortNameFromElement( bus ),
			getShortNameFromElement( msg ),
			FilterFactory.createBusFilter( bus ),
			FilterFactory.createEcuFilter( model.getActiveEcusBySecureMsg( msg, bus ) ),
			FilterFactory.createCPUPortFilter( model, bus, msg.getMessageStructure() ), msg, bus );
		// The short name gets the same "SG_" prefix and is built from the message and bus, so
		// getShortName is ready for the UUID discriminator below.
		setShortNameFromElement( SG, (String) null, msg, bus );

		MessageStructure struct = msg.getMessageStructure();
		if ( struct != null ) {
			// Secure
			this.isSecureP4 = model.isSecureP4( struct );
			if ( isSecureP4 ) {
				// signalProps is created exactly when isSecureP4 is true, which is what
				// exportInternal relies on for the props block.
				this.signalProps = new EndToEndTransformationISignalProps( model, this, bus, msg );
			}

			// Signals
			Collection<SignalPosition> signalPositions = struct.getSignalPositionsOrderByPos( model.getCfg() );
			// Positions are sorted again, and only signals the model accepts for this bus and
			// structure are kept, so each name later resolves to an exported I-signal.
			for ( SignalPosition p : CommonAutosarModel.sort( signalPositions ) ) {
				if ( model.isValidSignal( bus, struct, p.getSignal() ) ) {
					signalNames.add( getShortNameFromElement( p.getSignal() ) );
				}
			}

			// The description depends on the constant type: STATIC or DYNAMIC with a non-null
			// constant gives "Kennungsfolge: " plus that constant (constant A5 gives
			// "Kennungsfolge: A5"), and ZERO gives "Nullfolge". Any other case leaves description
			// untouched.
			if ( struct.getDbcGenMsgPDUConstantsType( model.getCfg() ).equals( PDUConstantType.STATIC ) &&
				 struct.getStaticPDUConstant() != null ) {
				description = KENNUNGSFOLGE + struct.getStaticPDUConstant();
			} else if ( struct.getDbcGenMsgPDUConstantsType( model.getCfg() ).equals( PDUConstantType.DYNAMIC ) &&
						struct.getDynamicPDUConstant() != null ) {
				description = KENNUNGSFOLGE + struct.getDynamicPDUConstant();
			} else if ( struct.getDbcGenMsgPDUConstantsType( model.getCfg() ).equals( PDUConstantType.ZERO ) ) {
				description = "Nullfolge";
			}
		}
		// The discriminator is the description, or "Pdu signal group" when it is null, followed by
		// the short name, so groups with equal names but different constants get distinct UUIDs.
		setUuidDiscriminator( ( description != null ? description : PDU_SIGNAL_GROUP ) + getShortName() );

		this.type = SYSTEMSIGNALGROUPSUBTYPESENUM.SYSTEM_SIGNAL_GROUP;
		this.groupName = ( SG + msgName ).intern();
	}

	@Override
	public boolean isSecureProfile4() {
		return isSecureP4;
	}

	@Override
	protected String getRef() {
		// The system signal group must already be in the model under groupName, because its path
		// is read directly.
		ASRSignalGroup signalGroup = ( getModel() ).findElementWithShortname( ASRSignalGroup.class, groupName );
		return signalGroup.getPath();
	}

	@Override
	protected void exportInternal( AutosarExportContext41 context, ARPACKAGE.ELEMENTS il ) {
		ISIGNALGROUP iSignalGroup = registerForUUID( context, il.addNewISIGNALGROUP() );
		iSignalGroup.addNewSHORTNAME().setStringValue( getShortName() );
		if ( description != null ) {
			setDescription( iSignalGroup.addNewDESC() );
		}

		// Collects each secure member signal once; only whether it is empty matters below.
		Collection<ASRISignal> secureP4List = new ArrayList<ASRISignal>();
		if ( !signalNames.isEmpty() ) {
			ISIGNALGROUP.ISIGNALREFS sigRefs = iSignalGroup.addNewISIGNALREFS();
			for ( String signalName : signalNames ) {
				// The lookup key combines the bus, message and signal names in the model's own
				// format.
				ASRISignal iSignal = ( getModel() ).findElementWithBusMsgSignalName( ASRISignal.class, getModel().getBusMsgSigName( busName, msgName, signalName ) );
				if ( iSignal.isSecureProfile4() && !secureP4List.contains( iSignal ) ) {
					secureP4List.add( iSignal );
				}
				ISIGNALGROUP.ISIGNALREFS.ISIGNALREF signalRefElem = sigRefs.addNewISIGNALREF();
				signalRefElem.setDEST( ISIGNALSUBTYPESENUM.I_SIGNAL );
				setText( signalRefElem, iSignal.getPath() );
			}
		}

		// The system signal group reference is written even when the group has no signal
		// references.
		ISIGNALGROUP.SYSTEMSIGNALGROUPREF sysSigGroupRef = iSignalGroup.addNewSYSTEMSIGNALGROUPREF();
		sysSigGroupRef.setDEST( type );
		setText( sysSigGroupRef, getRef() );

		// Transformation elements are written only if this group is secure and at least one of its
		// member signals is as well.
		if ( isSecureProfile4() && ( !secureP4List.isEmpty() ) ) {
			DataTransformation dataTrafo = ( getModel() ).findElementWithMessageName( DataTransformation.class, msgName );
			// The data transformation is found by message name; without one the transformation
			// reference is omitted but the props block still follows.
			if ( dataTrafo != null ) {
				ISIGNALGROUP.COMBASEDSIGNALGROUPTRANSFORMATIONS comBasedTrafos = iSignalGroup.addNewCOMBASEDSIGNALGROUPTRANSFORMATIONS();
				DATATRANSFORMATIONREFCONDITIONAL.DATATRANSFORMATIONREF dataTransformationRef = comBasedTrafos.addNewDATATRANSFORMATIONREFCONDITIONAL().addNewDATATRANSFORMATIONREF();
				dataTransformationRef.setDEST( DATATRANSFORMATIONSUBTYPESENUM.DATA_TRANSFORMATION );
				setText( dataTransformationRef, dataTrafo.getPath() );
			}

			ISIGNALGROUP.TRANSFORMATIONISIGNALPROPSS trafoSignalPropss = iSignalGroup.addNewTRANSFORMATIONISIGNALPROPSS();
			// signalProps is non-null whenever isSecureProfile4 is true, since the constructor
			// creates both together.
			if ( signalProps != null ) {
				signalProps.export( context, trafoSignalPropss.addNewENDTOENDTRANSFORMATIONISIGNALPROPS() );
			}
		}
	}
}
