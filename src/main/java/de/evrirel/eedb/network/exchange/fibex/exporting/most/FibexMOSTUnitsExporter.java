/*
 * Writes every MOST unit from the configuration into a UNITSPEC block of the FIBEX processing
 * information, in sorted order. Each unit becomes one UNIT entry. A unit with a non-empty group
 * name also adds a reference inside a UNITGROUP for that name. Groups are created on first use and
 * then reused through a map keyed by group name.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.most;

import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.factory.Factory;

import fibex3.net.asam.xml.DESCDocument;
import fibex3.net.asam.xml.UNIT;
import fibex3.net.asam.xml.UNITGROUP;
import fibex3.net.asam.xml.UNITREFDocument;
import fibex3.net.asam.xml.UNITSPECDocument;
import fibex3.net.asam.xml.fbx.PROCESSINGINFORMATION;

import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class FibexMOSTUnitsExporter {
	public void export(PROCESSINGINFORMATION pProcessingInformation, Factory pProxiedFactory) {
		// The TreeSet orders units by their natural ordering, so MOSTUnit must be Comparable, and
		// units that compare as equal keep only one entry.
		SortedSet<? extends MOSTUnit> mostUnits = new TreeSet<MOSTUnit>(pProxiedFactory.readAllObjectsFromConfiguration(MOSTUnit.class));
		// With no units, no UNITSPEC element is added at all.
		if ( mostUnits.isEmpty() ) return;

		// Group name to element, so two units in group "Speed" share one UNITGROUP, each adding
		// its own UNITREF.
		Map<String, UNITGROUP> unitGroupId2UnitGroupMap = new TreeMap<String, UNITGROUP>();
		UNITSPECDocument.UNITSPEC unitSPEC = pProcessingInformation.addNewUNITSPEC();
		UNITSPECDocument.UNITSPEC.UNITS units = unitSPEC.addNewUNITS();
		UNITSPECDocument.UNITSPEC.UNITGROUPS unitGroups = unitSPEC.addNewUNITGROUPS();
		for ( MOSTUnit mostUnit : mostUnits ) {
			// Units with a null or empty group are still exported as UNIT below; they are just not
			// listed in any group.
			if ( mostUnit.getGroup() != null && mostUnit.getGroup().length() != 0 ) {
				UNITGROUP unitGroup = unitGroupId2UnitGroupMap.get( mostUnit.getGroup() );
				if ( unitGroup == null ) {
					unitGroup = unitGroups.addNewUNITGROUP();
					DESCDocument.DESC desc = unitGroup.addNewDESC();
					desc.setStringValue( mostUnit.getGroup() );
					unitGroup.setCATEGORY( UNITGROUP.CATEGORY.EQUIV_UNITS );

					String mostUnitGroup = mostUnit.getGroup();
					unitGroup.setSHORTNAME( FibexMOSTIdManager.convertShortName( mostUnitGroup ) );
					if ( mostUnitGroup.length() > 0 ) {
						unitGroup.addNewLONGNAME().setStringValue( mostUnitGroup );
					}
					unitGroupId2UnitGroupMap.put( mostUnit.getGroup(), unitGroup );
				}

				UNITGROUP.UNITREFS unitRefs = unitGroup.getUNITREFS();
				// The first unit of a group creates the UNITREFS container, and later units append
				// to it.
				if ( unitRefs == null ) {
					unitRefs = unitGroup.addNewUNITREFS();
				}	
				UNITREFDocument.UNITREF unitRef = unitRefs.addNewUNITREF();
				unitRef.setIDREF( FibexMOSTIdManager.getMOSTUnitId( mostUnit ) );
			}

			UNIT unit = units.addNewUNIT();
			exportUnit( unit, mostUnit );
		}

	}



	/**
	 * The short name is the converted unit id, the long name is the raw id when non-empty, the ID
	 * attribute is the raw id, and the unit's code goes into the DESC TYPE attribute.
	 */
	private void exportUnit( UNIT pUnit, MOSTUnit pMostUnit ) {
		String mostUnitId = pMostUnit.getUnitId();
		pUnit.setSHORTNAME( FibexMOSTIdManager.convertShortName( mostUnitId ) );
		if ( mostUnitId.length() > 0 ) {
			pUnit.addNewLONGNAME().setStringValue( mostUnitId );
		}
		pUnit.setDISPLAYNAME( pMostUnit.getName() );
		pUnit.setID( pMostUnit.getUnitId() );
		DESCDocument.DESC desc = pUnit.addNewDESC();
		desc.setTYPE( pMostUnit.getCode() );
	}

}
