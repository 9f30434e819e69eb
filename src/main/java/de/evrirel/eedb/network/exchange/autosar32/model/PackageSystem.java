/*
 * Produces the system package: one SYSTEM element carrying the PNC vector settings, version
 * strings, references to exported model elements and a mapping with PNC mappings. The constructor
 * takes the configuration name as short name, stores its number as version and creates one
 * PNCMapping per WUS function cluster. export322 walks the SubTypes constants in declaration
 * order, asks the model for the elements of each class and writes a FIBEX reference for each
 * element that lies in the ECU extract, so the reference list is grouped by subtype in that order.
 */
package de.evrirel.eedb.network.exchange.autosar32.model;

import de.evrirel.eedb.network.businessobjects.wus.WUSFunctionCluster;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.cluster.ASRFlexRayCluster;
import de.evrirel.eedb.network.exchange.autosar32.model.cluster.CANCluster;
import de.evrirel.eedb.network.exchange.autosar32.model.cluster.LINCluster;
import de.evrirel.eedb.network.exchange.autosar32.model.ecu.EcuInstance;
import de.evrirel.eedb.network.exchange.autosar32.model.frame.Frame;
import de.evrirel.eedb.network.exchange.autosar32.model.gateway.ASRGateway;
import de.evrirel.eedb.network.exchange.autosar32.model.isignal.AbstractASRISignal;
import de.evrirel.eedb.network.exchange.autosar32.model.pdu.DcmPDU;
import de.evrirel.eedb.network.exchange.autosar32.model.pdu.MultiplexedIPDU;
import de.evrirel.eedb.network.exchange.autosar32.model.pdu.NPDU;
import de.evrirel.eedb.network.exchange.autosar32.model.pdu.NmPDU;
import de.evrirel.eedb.network.exchange.autosar32.model.pdu.SignalIPDU;
import de.evrirel.eedb.network.exchange.autosar32.model.pdu.UserDefinedIPDU;
import de.evrirel.eedb.network.exchange.autosar32.model.pdu.UserDefinedPDU;
import de.evrirel.eedb.network.exchange.autosar32.model.pdugroup.PDUGroup;
import de.evrirel.eedb.network.exchange.autosar32.model.pnc.PNCMapping;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.AUTOSAR;
import org.autosar.x322.FIBEXELEMENTSUBTYPESENUM;
import org.autosar.x322.SYSTEM;
import org.autosar.x322.SYSTEMMAPPING;

public class PackageSystem extends AbstractPackage
{

	/**
	 * Constants
	 */
	private static final String MAPPING = "Mapping";

	/**
	 * Separator between the configuration version and each ECU name in the extract version;
	 * version "A" with ECUs X and Y gives "A__X__Y".
	 */
	private static final String UNDERSCORES = "__";

	private static final String SYSTEM_NAME = "System";

	/**
	 * FIBEX element subtypes and the model element classes that are referenced with them by the system.
	 */
	private static enum SubTypes
	{
		/**
		 * Each constant pairs the DEST value written into a reference with the model class whose
		 * instances are looked up; the declaration order is the order of the reference groups in
		 * the output.
		 */
		CAN_CLUSTER( FIBEXELEMENTSUBTYPESENUM.CAN_CLUSTER, CANCluster.class ), //
		ECU_INSTANCE( FIBEXELEMENTSUBTYPESENUM.ECU_INSTANCE, EcuInstance.class ), //
		FRAME( FIBEXELEMENTSUBTYPESENUM.FRAME, Frame.class ), //
		I_PDU_GROUP( FIBEXELEMENTSUBTYPESENUM.I_PDU_GROUP, PDUGroup.class ), //
		LIN_CLUSTER( FIBEXELEMENTSUBTYPESENUM.LIN_CLUSTER, LINCluster.class ), //
		MULTIPLEXED_I_PDU( FIBEXELEMENTSUBTYPESENUM.MULTIPLEXED_I_PDU, MultiplexedIPDU.class ), //
		SIGNAL_I_PDU( FIBEXELEMENTSUBTYPESENUM.SIGNAL_I_PDU, SignalIPDU.class ), //
		USER_DEFINED_PDU( FIBEXELEMENTSUBTYPESENUM.USER_DEFINED_PDU, UserDefinedPDU.class ), //
		USER_DEFINED_I_PDU( FIBEXELEMENTSUBTYPESENUM.USER_DEFINED_I_PDU, UserDefinedIPDU.class ), //
		NM_PDU( FIBEXELEMENTSUBTYPESENUM.NM_PDU, NmPDU.class ), //
		N_PDU( FIBEXELEMENTSUBTYPESENUM.N_PDU, NPDU.class ), //
		DCM_I_PDU( FIBEXELEMENTSUBTYPESENUM.DCM_I_PDU, DcmPDU.class ), //
		I_SIGNAL( FIBEXELEMENTSUBTYPESENUM.I_SIGNAL, AbstractASRISignal.class ), //
		FLEXRAY_CLUSTER( FIBEXELEMENTSUBTYPESENUM.FLEXRAY_CLUSTER, ASRFlexRayCluster.class ), //
		GATEWAY( FIBEXELEMENTSUBTYPESENUM.GATEWAY, ASRGateway.class ),//
		;

		private final FIBEXELEMENTSUBTYPESENUM.Enum subType;

		/**
		 * Kept as a raw Class so getClazz can be passed straight to filterElementsByClass.
		 */
		private final Class clazz;

		private SubTypes( FIBEXELEMENTSUBTYPESENUM.Enum subType, Class<?> clazz )
		{
			this.clazz = clazz;
			this.subType = subType;
		}

		public FIBEXELEMENTSUBTYPESENUM.Enum getSubType()
		{
			return subType;
		}

		public Class getClazz()
		{
			return clazz;
		}
	}

	/**
	 * Members
	 */
	private int pncVectorLength;
	private int pncVectorOffset;
	List<PNCMapping> pncMappings;
	private final String configVersion;
	/**
	 * Constructor
	 * 
	 * @param model
	 * @param parent
	 */
	public PackageSystem( AutosarExportModel32 model, AbstractModelElement parent )
	{
		super( model, parent );
		// The short name comes from the configuration name and is used right away as UUID
		// discriminator.
		setShortNameFromConstant( model.getCfg().getName() );
		setUuidDiscriminator( getShortName() );
		initPNCMapping( model );
		// Stored once and used both as SYSTEM-VERSION and as prefix of the ECU extract version.
		configVersion = model.getCfg().getNumber();
	}

	/**
	 * Read the PNC vector settings and create a mapping for every WUS function cluster
	 */
	private void initPNCMapping( AutosarExportModel32 model )
	{
		// Copied as ints here and converted to BigInteger only when written.
		pncVectorLength = model.getCfg().getPncVectorLength();
		pncVectorOffset = model.getCfg().getPncVectorOffset();

		pncMappings = new ArrayList<>();
		// No extract filtering here; every cluster gets a mapping and the filter is applied at
		// export.
		for ( WUSFunctionCluster wusFunctionCluster : model.getAllObjects( WUSFunctionCluster.class ) )
		{
			pncMappings.add( new PNCMapping( model, this, wusFunctionCluster ) );
		}
	}

	/**
	 * Export the package
	 */
	@Override
	public void export322( AutosarExportContext32 _context, AUTOSAR.TOPLEVELPACKAGES tlp )
	{
		ARPACKAGE systemPackage = registerForUUID( _context, tlp.addNewARPACKAGE() );
		systemPackage.setSHORTNAME( getShortName() );
		
		SYSTEM sys = registerForUUID( _context, systemPackage.addNewELEMENTS().addNewSYSTEM() );
		sys.setSHORTNAME( SYSTEM_NAME );
		sys.setPNCVECTORLENGTH( BigInteger.valueOf( pncVectorLength ) );
		sys.setPNCVECTOROFFSET( BigInteger.valueOf( pncVectorOffset ) );
		// The extract version is written only for a filtered export; an unfiltered one carries
		// just SYSTEM-VERSION.
		if ( _context.isFiltered() )
		{
			// version of reduced file also includes list of ECU short names
			StringBuilder ecuVersion = new StringBuilder( configVersion );
			// ECU names are appended in the order the context returns them.
			for ( String ecuName : _context.getEcuNames() )
			{
				ecuVersion.append( UNDERSCORES ).append( ecuName );
			}
			sys.setECUEXTRACTVERSION( ecuVersion.toString() );
		}
		sys.setSYSTEMVERSION( configVersion );

		SYSTEM.FIBEXELEMENTREFS elemRefs = sys.addNewFIBEXELEMENTREFS();

		for ( PackageSystem.SubTypes refKey : PackageSystem.SubTypes.values() )
		{
			List<? extends AbstractModelElement> elements = ( getModel() ).filterElementsByClass( refKey.getClazz() );
			// Reset per subtype, so duplicate paths are suppressed only within one subtype; two
			// Frame elements with the same path yield one reference, but the same path under two
			// subtypes would be referenced twice.
			Set<String> filledPaths = new HashSet<>();
			for ( AbstractModelElement elem : elements )
			{
				if ( ( elem.isInEcuExtract( _context ) ) && !filledPaths.contains( elem.getPath() ) )
				{
					filledPaths.add( elem.getPath() );
					SYSTEM.FIBEXELEMENTREFS.FIBEXELEMENTREF elemRef = elemRefs.addNewFIBEXELEMENTREF();
					// The DEST attribute takes the subtype of the enum constant, and the element
					// path becomes the reference text.
					elemRef.setDEST( refKey.subType );
					setText( elemRef, elem.getPath() );
				}
			}
		}

		
		// create mappings
		SYSTEMMAPPING mapping = registerForUUID( _context, sys.addNewMAPPING() );
		mapping.setSHORTNAME( MAPPING );

		// The PNCMAPPINGS container is added even when no mapping ends up in the extract.
		SYSTEMMAPPING.PNCMAPPINGS mappingPNC = mapping.addNewPNCMAPPINGS();

		for ( PNCMapping pncMapping : pncMappings )
		{
			// Only PNC mappings inside the current ECU extract are written.
			if ( pncMapping.isInEcuExtract( _context ) )
			{
				pncMapping.export322( _context, mappingPNC );
			}
		}

	}
}
