/*
 * Builds the signal package of the AUTOSAR 3.2 export. The constructor wraps every valid signal of
 * the model in an ASRSignal. It also collects, for each valid CAN message whose structure is
 * secured, that message's valid non-CRC signals into one ASRSignalGroup. export322 only reads
 * these two lists, so it relies on the constructor having filled them, and it writes both into one
 * ARPACKAGE, skipping entries outside the current ECU extract.
 */
package de.evrirel.eedb.network.exchange.autosar32.model;

import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportContext32;
import de.evrirel.eedb.network.exchange.autosar32.AutosarExportModel32;
import de.evrirel.eedb.network.exchange.autosar32.model.signal.ASRSignal;
import de.evrirel.eedb.network.exchange.autosar32.model.signal.ASRSignalGroup;
import de.evrirel.eedb.network.exchange.autosarcommons.CommonAutosarModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.autosar.x322.ARPACKAGE;
import org.autosar.x322.AUTOSAR;

public class PackageSignal extends AbstractPackage
{

	/**
	 * Constants
	 */
	private static final String SIGNAL = "Signal";

	/**
	 * Members
	 */
	List<ASRSignal> asrSignals = new ArrayList<>();

	List<ASRSignalGroup> asrSignalGroups = new ArrayList<>();

	/**
	 * Constructor
	 * 
	 * @param model
	 * @param parent
	 */
	public PackageSignal( AutosarExportModel32 model, AbstractModelElement parent )
	{
		super( model, parent );
		setShortNameFromConstant( SIGNAL );
		for ( Signal signal : model.getValidSignals() )
		{
			ASRSignal asrSignal = new ASRSignal( model, this, signal );
			asrSignals.add( asrSignal );
		}

		// Keys are the secured messages and values their collected signals; groups are built later
		// in sorted key order, so the output order does not depend on HashMap iteration.
		Map<Message, List<Signal>> signalMap = new HashMap<>();
		for ( CANMessage msg : model.getAllObjects( CANMessage.class ) )
		{
			// only valid secured messages get a signal group
			if ( model.isValidMessage( msg ) && model.isSecure( msg.getMessageStructure() ) )
			{
				// The entry is created before filtering, so a secured message whose signals are
				// all rejected still yields a group with an empty signal list.
				signalMap.put( msg, new ArrayList<Signal>() );
				for ( SignalPosition position : CommonAutosarModel.sort( msg.getSignalPositions( model.getCfg() ) ) )
				{
					Signal sig = position.getSignal();
					// skip CRC signals
					boolean isCRCSignal = sig.isCrc8Checksum();
					// Signals are checked in sorted position order, so each group keeps that order
					// minus the rejected ones.
					if ( model.isValidSignal( msg.getMessageStructure(), sig ) && !isCRCSignal )
					{
						signalMap.get( msg ).add( sig );
					}
				}
			}
		}

		for ( Message msg : CommonAutosarModel.sort( signalMap.keySet() ) )
		{
			asrSignalGroups.add( new ASRSignalGroup( model, this, msg, signalMap.get( msg ) ) );
		}

		setUuidDiscriminator( getShortName() );
	}

	/**
	 * Export this package
	 */
	@Override
	public void export322( AutosarExportContext32 _context, AUTOSAR.TOPLEVELPACKAGES tlp )
	{
		// create package
		ARPACKAGE signalPackage = registerForUUID( _context, tlp.addNewARPACKAGE() );
		signalPackage.setSHORTNAME( SIGNAL );

		final ARPACKAGE.ELEMENTS elems = signalPackage.addNewELEMENTS();
		for ( ASRSignal asrSignal : asrSignals )
		{
			if ( asrSignal.isInEcuExtract( _context ) )
			{
				asrSignal.export322( _context, elems );
			}
		}
		// Groups go into the same ELEMENTS container as the signals, after all of them.
		for ( ASRSignalGroup asrSignalGroup : asrSignalGroups )
		{
			if ( asrSignalGroup.isInEcuExtract( _context ) )
			{
				asrSignalGroup.export322( _context, elems );
			}
		}
	}
}
