/*
 * Converts one FIBEX composite element into a MOSTFBlock. The name comes from the first long name,
 * or from the short name if there is none. The protocol id, the first description, the referenced
 * functions, and the first revision's label and date are then copied onto the block. Every
 * revision can also set the company and author and add modifications. Functions are resolved
 * through an id-keyed map that the caller must fill beforehand, and modification times come from
 * the shared import context.
 */
package de.evrirel.eedb.network.exchange.fibex.importing.most;

import de.evrirel.eedb.network.businessobjects.Modification;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.factory.Factory;

import fibex3.net.asam.xml.COMPANIESDATADocument;
import fibex3.net.asam.xml.COMPANYDATA;
import fibex3.net.asam.xml.COMPANYDATAREFDocument;
import fibex3.net.asam.xml.DESCDocument;
import fibex3.net.asam.xml.LONGNAMEDocument;
import fibex3.net.asam.xml.MODIFICATION;
import fibex3.net.asam.xml.REVISIONTYPE;
import fibex3.net.asam.xml.TEAMMEMBER;
import fibex3.net.asam.xml.fbx.COMPOSITETYPE;
import fibex3.net.asam.xml.fbx.FUNCTIONREFDocument;
import fibex3.net.asam.xml.fbx.PROJECTTYPE;
import fibex3.net.asam.xml.fbx.REVISEDELEMENTTYPE;
import fibex3.net.asam.xml.fbx.most.FBLOCKTYPE;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FibexMOSTBlockImporter extends FibexMOSTImporter {

	public FibexMOSTBlockImporter(Factory pFactory, FibexImportContext pImportContext) {
		super(pFactory, pImportContext);
	}

	public MOSTFBlock importBlock(PROJECTTYPE pProjectType, COMPOSITETYPE pCompositeType, Map<String, MOSTFunction> pFunctionIdMap) {
		// XMLBeans changeType reinterprets the generic composite as the MOST FBLOCK type so that
		// its MOST-specific children can be read.
		FBLOCKTYPE fblockType = (FBLOCKTYPE) pCompositeType.changeType(FBLOCKTYPE.type);
		String blockName; 
		Iterator<LONGNAMEDocument.LONGNAME> longNameIterator = fblockType.getLONGNAMEList().iterator();
		if(longNameIterator.hasNext()) {
			LONGNAMEDocument.LONGNAME longName = longNameIterator.next();
			blockName = longName.getStringValue();
		}
		else
		{
			blockName = fblockType.getSHORTNAME();
		}
		
		MOSTFBlock block = new MOSTFBlock(blockName);
		if(fblockType.getFBLOCK() != null) {
			block.setProtocolId(fblockType.getFBLOCK().getFBLOCKID());
		}
		
		COMPOSITETYPE.FUNCTIONREFS functionRefs = fblockType.getFUNCTIONREFS();
		List<DESCDocument.DESC> descList = fblockType.getDESCList();
		if(!descList.isEmpty()) {
			DESCDocument.DESC desc = descList.iterator().next();
			block.setDescription(desc.getStringValue());
		}
		if(functionRefs != null) {
			for (FUNCTIONREFDocument.FUNCTIONREF functionRef : functionRefs
					.getFUNCTIONREFList()) {
				String functionRefId = functionRef.getIDREF();
				// An id missing from the map yields null, and that null is still passed to
				// addFunction.
				MOSTFunction function = pFunctionIdMap.get(functionRefId);
				block.addFunction(function);
			}
		}
		REVISEDELEMENTTYPE.ELEMENTREVISIONS elementRevisions = fblockType.getELEMENTREVISIONS();
		REVISIONTYPE firstRevisionType = null;
		if(elementRevisions != null) {
			List<REVISIONTYPE> revisionTypes = elementRevisions.getELEMENTREVISIONList();
			if(!revisionTypes.isEmpty()) {
				firstRevisionType = revisionTypes.iterator().next();
			}
			// Only the first revision sets the block's number and date.
			if(firstRevisionType != null) {
				block.setNumber(firstRevisionType.getREVISIONLABEL());
				Calendar firstRevisionDate = firstRevisionType.getDATE();
				if(firstRevisionDate != null) {
					block.setDate(firstRevisionDate.getTime());
				}
			}

			// Every revision is visited, and company and author are overwritten each time, so the
			// last revision that resolves them wins.
			for (REVISIONTYPE revisionType : elementRevisions.getELEMENTREVISIONList()) {
				REVISIONTYPE.TEAMMEMBERREF teamMemberRef = revisionType.getTEAMMEMBERREF();
				if(revisionType.getCOMPANYREVISIONINFOS() != null) {
					REVISIONTYPE.COMPANYREVISIONINFOS companyRevisionInfos = revisionType.getCOMPANYREVISIONINFOS();
					if(!companyRevisionInfos.getCOMPANYREVISIONINFOList().isEmpty()) {
						// Only the first company revision info of a revision is consulted.
						REVISIONTYPE.COMPANYREVISIONINFOS.COMPANYREVISIONINFO companyRevisionInfo = companyRevisionInfos.getCOMPANYREVISIONINFOList().iterator().next();
						COMPANYDATAREFDocument.COMPANYDATAREF companyDataRef = companyRevisionInfo.getCOMPANYDATAREF();
						
						if(pProjectType != null) {
							// The company is found by matching its ID to the reference's IDREF.
							// The team member is then searched only within that company's team.
							COMPANIESDATADocument.COMPANIESDATA companiesData = pProjectType.getCOMPANIESDATA();
							for (COMPANYDATA companyData : companiesData.getCOMPANYDATAList()) {
								if(companyData.getID().equals(companyDataRef.getIDREF())) {
									List<LONGNAMEDocument.LONGNAME> longNameList = companyData.getLONGNAMEList();
									if(!longNameList.isEmpty()) {
										LONGNAMEDocument.LONGNAME companyLongName = longNameList.iterator().next();
										block.setCompany(companyLongName.getStringValue());
									}
									List<TEAMMEMBER> teamMemberList = companyData.getTEAMMEMBERS().getTEAMMEMBERList();
									for (TEAMMEMBER teamMember : teamMemberList) {
										// Both searches stop at the first match, so with duplicate
										// IDs the earliest entry is used.
										if(teamMember.getID().equals(teamMemberRef.getIDREF())) {
											List<LONGNAMEDocument.LONGNAME> teamMemberLongNameList = teamMember.getLONGNAMEList();
											if(!teamMemberLongNameList.isEmpty()) {
												LONGNAMEDocument.LONGNAME teamMemberLongName = teamMemberLongNameList.iterator().next();
												block.setAuthor(teamMemberLongName.getStringValue());
											}
											break;
										}
									}
									break;
									}
								}
						}
					}
				}
				
				if(revisionType.getMODIFICATIONS() != null) {
					// One timestamp is drawn from the context per revision. The same Date object
					// is moved forward 1000 ms after each modification is filled in.
					Date date = getImportContext().getNewElementDateTime();
					for (MODIFICATION modification : revisionType.getMODIFICATIONS().getMODIFICATIONList()) {
						// addModification returns the new Modification, which is then filled from
						// the FIBEX entry.
						Modification blockModification = block.addModification(null);
						blockModification.setDate(date);
						blockModification.setChange(modification.getCHANGE());
						blockModification.setReason(modification.getREASON());
						date.setTime(date.getTime() + 1000);
					}
				}
			}
		}
		return block;
	}
}
