package de.evrirel.eedb.network.exchange.autosar32.model;

import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.LINDiagnosticFrame;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.tpmodel.can.TPCANMConnection;
import de.evrirel.eedb.network.businessobjects.tpmodel.fr.TPFRMConnection;
import de.evrirel.eedb.network.checks.GlobalChecks;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.pdu.AbstractPDU;
import de.evrirel.eedb.network.exchange.autosar32.model.pdu.DcmPDU;
import de.evrirel.eedb.network.exchange.autosar32.model.pdu.MultiplexedIPDU;
import de.evrirel.eedb.network.exchange.autosar32.model.pdu.NPDU;
import de.evrirel.eedb.network.exchange.autosar32.model.pdu.NmPDU;
import de.evrirel.eedb.network.exchange.autosar32.model.pdu.SignalIPDU;
import de.evrirel.eedb.network.exchange.autosar32.model.pdu.UserDefinedIPDU;
import de.evrirel.eedb.network.exchange.autosar32.model.pdu.UserDefinedPDU;
import de.evrirel.eedb.network.exchange.autosarcommons.AutosarExportHelper;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;
import de.evrirel.eedb.network.exchange.autosarcommons.interfaces.IAutosarTPConnection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.AUTOSAR;

/**
 * Builds the PDUs of every supported bus in the constructor; export322 later writes only those in
 * the ECU extract.
 */
public class PackagePDU extends AbstractPackage
{

	/**
	 * Constants
	 */
	private static final Integer LENGTH = Integer.valueOf( 4096 );

	private static final String RS = "_Rs";

	private static final String RQ = "_Rq";

	private static final String PDU = "PDU";

	/**
	 * Members
	 */
	List<AbstractPDU> pdus;

	/**
	 * Constructor
	 * 
	 * @param model
	 * @param parent
	 */
	public PackagePDU( AutosarExportModel32 model, AbstractModelElement parent )
	{
		super( model, parent );
		setShortNameFromConstant( PDU );
		pdus = new ArrayList<>();
		// remember messages that were handled for the checks that are performed at the end of the constructor
		Set<Message> handledCheckMessages = new HashSet<>();

		// iterate over all busses that are supported by the export model
		for ( Bus bus : model.getSupportedBusses() )
		{
			if ( bus instanceof BusWithMessageTriggerings )
			{
				for ( Message frame : CommonAutosarModel.sort( ( (BusWithMessageTriggerings)bus ).getMessages( model.getCfg() ) ) )
				{
					// only add msgs whose structure is valid on this bus
					if ( model.isValidStructureOnBus( frame.getMessageStructure(), bus ) )
					{
						// message is handled for the checks performed at the end of the constructor
						handledCheckMessages.add( frame );
						// Sorted input keeps the PDU order, and so the exported file, stable
						// between runs.
						createPDUs( bus, frame );
					}
				}

				if ( bus instanceof FlexRayChannel )
				{
					for ( TPFRMConnection tpConn : model.getAsrTpModel( (FlexRayChannel)bus ).getConnections() )
					{
						// Each FlexRay TP connection gets a request and a response DcmPDU, named
						// by the "_Rq" and "_Rs" suffixes.
						pdus.add( new DcmPDU( model, this, bus, tpConn.getName(), RQ, null ) );
						pdus.add( new DcmPDU( model, this, bus, tpConn.getName(), RS, null ) );
					}
				}
				else if ( bus instanceof CANBus )
				{
					// iterate over relevant TP connections to create PDUs
					List<TPCANMConnection> mConnections = CommonAutosarModel.sortName( model.getAsrTpModel( (CANBus)bus ).getConnections() );
					for ( TPCANMConnection tpConn : mConnections )
					{
						// only unique connections need to be handled
						if ( !AutosarExportHelper.isInvalidTPConnection( model.getCfg(), tpConn, false ) && !isExistingTpPdu( tpConn, (CANBus)bus ) )
						{
							/*- 
							 * Unique connections need different handling:
							 * - multicast: one request PDU for the source ECU and all target ECUs of the multicast connection
							 * - non-multicast: request and response PDU for source and target ECU
							 */
							List<ECU> ecus = new ArrayList<>();
							// A multicast connection gets only a request PDU shared by the source
							// and all multicast targets; there is no response direction.
							if ( tpConn.isMulticast() )
							{
								ecus.addAll( AutosarExportHelper.getTrgEcusForMulticastConnection( model.getCfg(), mConnections, tpConn, false ) );
								ecus.add( tpConn.getChannel().getSrcEcu() );
								// only request here
								addPdu( tpConn, (CANBus)bus, ecus, (Message)tpConn.getRequests().iterator().next(), false );
							}
							else
							{
								ecus.add( tpConn.getChannel().getSrcEcu() );
								ecus.add( tpConn.getChannel().getTrgEcu() );
								addPdu( tpConn, (CANBus)bus, ecus, (Message)tpConn.getRequests().iterator().next(), false );
								// The response PDU is flagged as the flow-control direction so it
								// can be matched with SA and TA swapped.
								addPdu( tpConn, (CANBus)bus, ecus, (Message)tpConn.getResponses().iterator().next(), true );
							}
						}
					}
				}

				// Runs once per bus with message triggerings, after its PDUs are built.
				performCheck( GlobalChecks.CONTRADICTORY_SNI.class, bus );
			}
			else if ( bus instanceof LINBus )
			{
				for ( LINFrame linFrame : CommonAutosarModel.sort( ( (LINBus)bus ).getLINFrames( model.getCfg() ) ) )
				{
					// only add msgs whose structure is valid on this bus
					if ( model.isValidStructureOnBus( linFrame.getMessageStructure(), bus ) )
					{
						// linFrame is handled for the checks performed at the end of the constructor
						handledCheckMessages.add( linFrame );
						createPDUs( bus, linFrame );
					}
				}

				for ( LINDiagnosticFrame linDiagFrame : CommonAutosarModel.sortDiagnosticFrame( ( (LINBus)bus ).getLINDiagnosticFrames( model.getCfg() ) ) )
				{
					// Each LIN diagnostic frame yields an NPDU and a DcmPDU, both with length 8.
					pdus.add( new NPDU( model, this, bus, linDiagFrame.getName(), null, Integer.valueOf( 8 ) ) );
					pdus.add( new DcmPDU( model, this, bus, linDiagFrame.getName(), "", Integer.valueOf( 8 ) ) );
				}
			}
		}

		// perform checks
		for ( Message message : handledCheckMessages )
		{
			if ( message instanceof CANMessage )
			{
				performCheck( GlobalChecks.CONFIG_CAN_MESSAGE_ID_EQUAL_LENGTH_ATTRIBUTE.class, message );
				performCheck( GlobalChecks.CONFIG_MESSAGE_LENGTH_CAN_LIN.class, message );
			}
			else if ( message instanceof LINFrame )
			{
				performCheck( GlobalChecks.CONFIG_MESSAGE_LENGTH_CAN_LIN.class, message );
			}

			MessageStructure structure = message.getMessageStructure();
			performCheck( GlobalChecks.E2E_WITHOUT_PDUCONSTANT.class, structure );
			performCheck( GlobalChecks.STRUCTURE_MULTIPLE_SIGNAL_ENTRIES.class, structure );
			performCheck( GlobalChecks.E2E_PROFILE4_WITHOUT_DATAID.class, structure );
		}

		// Set last, after all PDUs exist, using the package short name.
		setUuidDiscriminator( getShortName() );
	}
	
	/**
	 * Add a PDU to the PDU list
	 * @param tpConn
	 * @param bus
	 * @param ecus
	 * @param reqMsg
	 * @param isFlowControlDirection
	 */
	private void addPdu( TPCANMConnection tpConn, CANBus bus, List<ECU> ecus, Message reqMsg, boolean isFlowControlDirection )
	{
		// Diagnostic TP channels give DcmPDUs; all other TP channel types give UserDefinedIPDUs,
		// both with length 4096.
		if ( AutosarExportHelper.isTPDiagnose( tpConn.getChannel().getTPChannelType() ) )
		{
			pdus.add( new DcmPDU( getModel(), this, bus, tpConn, ecus, reqMsg, isFlowControlDirection, LENGTH ) );
		}
		else
		{
			pdus.add( new UserDefinedIPDU( getModel(), this, bus, tpConn, reqMsg, ecus, isFlowControlDirection, LENGTH ) );
		}
	}

	/**
	 * Check if the tpConn is already added to the pdu list
	 * @param tpConn
	 * @param bus
	 * @return check result
	 */
	private boolean isExistingTpPdu( TPCANMConnection tpConn, CANBus bus )
	{
		for ( AbstractPDU pdu : pdus )
		{
			if ( pdu instanceof DcmPDU || pdu instanceof UserDefinedIPDU )
			{
				// Multicast connections match without a target address, since the request goes to
				// several ECUs.
				if ( getModel().isTPConnectionElementMatch( (IAutosarTPConnection)pdu, getShortNameFromElement( bus ),
						getShortNameFromElement( tpConn.getTPChannelType() ), tpConn.getSA(), tpConn.isMulticast() ? null : tpConn.getTA(),
						tpConn.isMulticast(), false )
						// response direction for non-multicast connections is checked between TA and SA
						|| ( ( !tpConn.isMulticast() ) && ( getModel().isTPConnectionElementMatch( (IAutosarTPConnection)pdu, getShortNameFromElement( bus ),
								getShortNameFromElement( tpConn.getTPChannelType() ), tpConn.getTA(), tpConn.getSA(), tpConn.isMulticast(), true ) ) ) )
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Create a pdu from the message, depending on the type of the message
	 * @param bus
	 * @param msg
	 */
	private void createPDUs( Bus bus, Message msg )
	{
		// Type codes come from getPDUType; a code it cannot return falls to default and adds no
		// PDU.
		switch ( getPDUType( getModel(), msg ) )
		{
			case 5:
				pdus.add( new SignalIPDU( getModel(), this, bus, msg ) );
				break;
			case 2:
				MultiplexedIPDU muxPDU = new MultiplexedIPDU( getModel(), this, bus, msg );
				pdus.add( muxPDU );
				// The static and dynamic part PDUs are added next to the multiplexed PDU so they
				// are exported too.
				pdus.addAll( muxPDU.getStaticAndDynamicPDUs() );
				break;
			case 3:
				pdus.add( new NPDU( getModel(), this, bus, getShortNameFromElement( msg ), null, msg ) );
				break;
			case 4:
				pdus.add( new NmPDU( getModel(), this, bus, msg ) );
				break;
			case 7:
				pdus.add( new UserDefinedPDU( getModel(), this, bus, msg ) );
				break;
			default:
				break;
		}
	}

	/**
	 * Get the pdu type based on the message type
	 * @param model
	 * @param msg
	 * @return PDU Type
	 */
	public static int getPDUType( AutosarExportModel32 model, Message msg )
	{
		// Order decides precedence: a CDD frame wins over mux, mux over gateway NM, and NM over
		// TP; anything else is a signal I-PDU.
		if ( msg.isCDDFrame() )
		{
			return 7;
		}
		else if ( AutosarExportHelper.isMuxMsg( model, msg ) )
		{
			return 2;
		}
		else if ( msg.isGatewayNMType() )
		{
			return 4;
		}
		else if ( msg.isTp() )
		{
			return 3;
		}
		else
		{
			return 5;
		}
	}

	/**
	 * Export this package
	 */
	@Override
	public void export322( AutosarExportContext32 _context, AUTOSAR.TOPLEVELPACKAGES tlp )
	{
		// create package
		ARPACKAGE pduPackage = registerForUUID( _context, tlp.addNewARPACKAGE() );
		pduPackage.setSHORTNAME( getShortName() );
		// create ARPackage Elements
		final ARPACKAGE.ELEMENTS elements = pduPackage.addNewELEMENTS();

		for ( AbstractPDU pdu : pdus )
		{
			if ( pdu.isInEcuExtract( _context ) )
			{
				pdu.export322( _context, elements );
			}
		}
	}

}
