/*
 * Builds a MOSTFunction model object from a FIBEX function element, using lookup maps that the
 * caller prepares beforehand for parameters, PDUs, signal types and PDU channels. Each referenced
 * PDU is read as an optype: its signal instances become numbered arguments, or the optype is added
 * bare when it has none, and its call then gets the PDU's channel. The revision data supply the
 * function's number, date, company, author and modification entries. Problems that do not stop the
 * import are recorded on the shared import context rather than thrown, so one call can report
 * several of them. The static table and getMOSTFunctionClassification turn a FIBEX function class
 * and kind into a display name.
 */
package de.evrirel.eedb.network.exchange.fibex.importing.most;

import de.evrirel.eedb.network.businessobjects.ModelViolation;
import de.evrirel.eedb.network.businessobjects.Modification;
import de.evrirel.eedb.network.businessobjects.most.AbstractFunctionClassificationException;
import de.evrirel.eedb.network.businessobjects.most.IllegalOptypeCallTransformation;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTOptype;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.OptypeCall;
import de.evrirel.eedb.network.businessobjects.most.OptypeException;
import de.evrirel.eedb.network.factory.Factory;

import fibex3.net.asam.xml.COMPANIESDATADocument;
import fibex3.net.asam.xml.COMPANYDATA;
import fibex3.net.asam.xml.COMPANYDATAREFDocument;
import fibex3.net.asam.xml.DESCDocument;
import fibex3.net.asam.xml.LONGNAMEDocument;
import fibex3.net.asam.xml.MODIFICATION;
import fibex3.net.asam.xml.REVISIONTYPE;
import fibex3.net.asam.xml.TEAMMEMBER;
import fibex3.net.asam.xml.fbx.FUNCTIONTYPE;
import fibex3.net.asam.xml.fbx.PDUREFDocument;
import fibex3.net.asam.xml.fbx.PDUTYPE;
import fibex3.net.asam.xml.fbx.PROJECTTYPE;
import fibex3.net.asam.xml.fbx.REVISEDELEMENTTYPE;
import fibex3.net.asam.xml.fbx.SIGNALINSTANCES;
import fibex3.net.asam.xml.fbx.SIGNALINSTANCETYPE;
import fibex3.net.asam.xml.fbx.SIGNALREF;
import fibex3.net.asam.xml.fbx.SIGNALTYPE;
import fibex3.net.asam.xml.fbx.most.ACCESSRESTRICTIONSIGNALTYPE;
import fibex3.net.asam.xml.fbx.most.FUNCTIONCLASS;
import fibex3.net.asam.xml.fbx.most.OPTYPETYPE;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Uses the factory and import context held by its base class and keeps no state of its own between
 * calls.
 */
public class FibexMOSTFunctionImporter extends FibexMOSTImporter {

	public FibexMOSTFunctionImporter(Factory pFactory, FibexImportContext pImportContext) {
		super(pFactory, pImportContext);
	}

	/**
	 * Every PDU-REF id must resolve in pPduIdMap. Signal and parameter ids that do not resolve are
	 * tolerated: an unknown parameter is recorded, not thrown. A new MOSTFunction is created on
	 * each call.
	 */
	public MOSTFunction importFunction(PROJECTTYPE pProjectType, FUNCTIONTYPE pFunctionType,
			Map<String, MOSTParameter> pParameterIdMap, Map<String, PDUTYPE> pPduIdMap,
			Map<String, SIGNALTYPE> pId2SignalTypeMap, Map<String, OptypeCall.Channel> pPduId2ChannelMap) {
		// The generic function element is viewed through its MOST-specific schema type so that the
		// MOST fields (function id, class, kind and PDU refs) can be read.
		fibex3.net.asam.xml.fbx.most.FUNCTIONTYPE functionTypeMOST = (fibex3.net.asam.xml.fbx.most.FUNCTIONTYPE) pFunctionType
				.changeType(fibex3.net.asam.xml.fbx.most.FUNCTIONTYPE.type);
		String functionName;
		// The first LONG-NAME wins, and the SHORT-NAME is used only when there is no LONG-NAME.
		Iterator<LONGNAMEDocument.LONGNAME> longNameIterator = pFunctionType.getLONGNAMEList().iterator();
		if (longNameIterator.hasNext()) {
			functionName = longNameIterator.next().getStringValue();
		} else {
			functionName = pFunctionType.getSHORTNAME();
		}
		final MOSTFunction function = new MOSTFunction(functionName);

		// All DESC texts are joined with no separator, so "Foo" and "Bar" give "FooBar". With no
		// DESC the description is the empty string.
		final StringBuffer description = new StringBuffer();
		for (DESCDocument.DESC desc : functionTypeMOST.getDESCList()) {
			description.append(desc.getStringValue());
		}
		function.setDescription(description.toString());

		function.setProtocolId(functionTypeMOST.getFUNCTIONID());
		// Each optional flag is copied only when it is present in the XML, so an absent flag
		// leaves the value in MOSTFunction as it was.
		if (functionTypeMOST.isSetWELLKNOWN()) {
			function.setWellKnown(functionTypeMOST.getWELLKNOWN());
		}
		if (functionTypeMOST.isSetNOTIFICATION()) {
			function.setPropertyNotification(functionTypeMOST.getNOTIFICATION());
		}
		if (functionTypeMOST.isSetVIRTUAL()) {
			function.setVirtual(functionTypeMOST.getVIRTUAL());
		}
		if (functionTypeMOST.isSetOCCURRENCE()) {
			// The occurrence is looked up by its XML string form.
			MOSTFunction.Occurrence occurrence = MOSTFunction.Occurrence.lookup(functionTypeMOST.getOCCURRENCE().toString());
			function.setOccurrence(occurrence);
		}

		// When setting the classification fails, the failure is recorded, the function keeps no
		// classification name and the import goes on.
		try {
			function.setFunctionClassificationName(getMOSTFunctionClassification(functionTypeMOST.getFUNCTIONCLASS(),
					functionTypeMOST.getFUNCTIONKIND()));
		} catch (AbstractFunctionClassificationException e) {
			getImportContext().addImportException(new UnknownFunctionClassificationFIBEXMOSTImportException(e));
		}

		fibex3.net.asam.xml.fbx.most.FUNCTIONTYPE.PDUREFS pduRefs = functionTypeMOST.getPDUREFS();
		if (pduRefs != null) {
			// import PDUs and interpret them as optypes
			for (PDUREFDocument.PDUREF pduRef : pduRefs.getPDUREFList()) {
				final String idRef = pduRef.getIDREF();
				// The PDU's SHORT-NAME names the optype, and its MOST view carries the signal
				// instances.
				PDUTYPE pduType = pPduIdMap.get(idRef);
				String optypeShortName = pduType.getSHORTNAME();
				OPTYPETYPE optypeType = (OPTYPETYPE) pduType.changeType(OPTYPETYPE.type);
				optypeType.getOPTYPEID();
				optypeType.getOPERATIONKIND();

				MOSTOptype mostOptype;
				// An OptypeException from anywhere in this block is recorded, and the loop moves
				// on to the next PDU.
				try {
					mostOptype = MOSTOptype.named(optypeShortName);
					SIGNALINSTANCES signalInstances = optypeType.getSIGNALINSTANCES();
					if (signalInstances != null) {
						// An explicit SEQUENCE-NUMBER resets the counter, and an unnumbered
						// instance continues from the last value, starting at 0. For example,
						// instances numbered none, 5 and none get 0, 5 and 6.
						int sequenceNumber = -1;
						for (SIGNALINSTANCETYPE signalInstanceType : signalInstances.getSIGNALINSTANCEList()) {
							SIGNALREF signalRef = signalInstanceType.getSIGNALREF();
							if (signalInstanceType.isSetSEQUENCENUMBER()) {
								sequenceNumber = signalInstanceType.getSEQUENCENUMBER();
							} else {
								++sequenceNumber;
							}
                            // For an access-restriction signal, the function's access by column,
                            // row and component is taken from that signal, and the parameter is
                            // found through the signal it wraps rather than through its own id. A
                            // missing signal type gives null, which fails the instanceof test and
                            // keeps the original id.
                            String parameterId = signalRef.getIDREF();
                            SIGNALTYPE signalType = pId2SignalTypeMap.get(parameterId);
                            if (signalType instanceof ACCESSRESTRICTIONSIGNALTYPE) {
                                ACCESSRESTRICTIONSIGNALTYPE ar1SignalType = (ACCESSRESTRICTIONSIGNALTYPE) signalType;
                                ACCESSRESTRICTIONSIGNALTYPE.ACCESS access = ar1SignalType.getACCESS();
                                function.setAccessByColumn(access.getCOLUMN());
                                function.setAccessByRow(access.getROW());
                                function.setAccessByComponent(access.getELEMENT());
                                parameterId = ar1SignalType.getSIGNALREF().getIDREF();
                            }
                            MOSTParameter parameter = pParameterIdMap.get(parameterId);
							if (parameter != null) {
								// A ModelViolation is recorded with the offending signal instance
								// and the next instance is handled. An
								// IllegalOptypeCallTransformation instead aborts the whole
								// function import as an unchecked exception.
								try {
									function.addArgument(mostOptype, sequenceNumber, parameter);
								} catch (ModelViolation e) {
									getImportContext().addImportException(
											new ModelViolationFIBEXMOSTImportException(e, signalInstanceType));
								} catch (IllegalOptypeCallTransformation ex) {
									throw new RuntimeException(ex);
								}
							} else {
								getImportContext().addImportException(
										new NoParameterWithIdFIBEXMOSTImportException(parameterId));
							}
						}
					} else {
						// Without signal instances, the optype is registered with no arguments.
						try {
							function.addOptype(mostOptype);
						} catch (ModelViolation e) {
							getImportContext().addImportException(
									new ModelViolationFIBEXMOSTImportException(e, signalInstances));
						}
					}

					// retrieve OptypeCall to set the channel
					OptypeCall optypeCall = function.getOptypeCall(mostOptype);
					// The call exists only after an argument or the bare optype has been added.
					// The channel is keyed by the PDU id and is null when that PDU has no entry.
					if (optypeCall != null) {
						optypeCall.setChannel(pPduId2ChannelMap.get(idRef));
					}

				} catch (OptypeException ex) {
					getImportContext().addImportException(new UnknownOptypeFIBEXMOSTImportException(ex));
				}
			}
		}

		fibex3.net.asam.xml.fbx.REVISEDELEMENTTYPE.ELEMENTREVISIONS elementRevisions = pFunctionType
				.getELEMENTREVISIONS();
		// Only the first revision supplies the number (its label) and the date. A first revision
		// without a DATE leaves the date unset.
		if (elementRevisions != null) {
			List<REVISIONTYPE> revisionTypes = elementRevisions.getELEMENTREVISIONList();
			if (!revisionTypes.isEmpty()) {
				REVISIONTYPE firstRevisionType = revisionTypes.iterator().next();
				function.setNumber(firstRevisionType.getREVISIONLABEL());
				Calendar firstRevisionDate = firstRevisionType.getDATE();
				if (firstRevisionDate != null) {
					function.setDate(firstRevisionDate.getTime());
				}
			}

			// Every revision is visited, so a later revision whose company and team member resolve
			// overwrites the company and author set by an earlier one.
			for (REVISIONTYPE revisionType : elementRevisions.getELEMENTREVISIONList()) {
				REVISIONTYPE.TEAMMEMBERREF teamMemberRef = revisionType.getTEAMMEMBERREF();
				if (revisionType.getCOMPANYREVISIONINFOS() != null) {
					REVISIONTYPE.COMPANYREVISIONINFOS companyRevisionInfos = revisionType
							.getCOMPANYREVISIONINFOS();
					// Only the first company revision info of each revision is considered.
					if (!companyRevisionInfos.getCOMPANYREVISIONINFOList().isEmpty()) {
						REVISIONTYPE.COMPANYREVISIONINFOS.COMPANYREVISIONINFO companyRevisionInfo = companyRevisionInfos
								.getCOMPANYREVISIONINFOList().iterator().next();
						COMPANYDATAREFDocument.COMPANYDATAREF companyDataRef = companyRevisionInfo.getCOMPANYDATAREF();

						// Without a project there is no company table to resolve the reference
						// against, so company and author are skipped.
						if (pProjectType != null) {
							COMPANIESDATADocument.COMPANIESDATA companiesData = pProjectType.getCOMPANIESDATA();

							for (Iterator companyDataIterator = companiesData.getCOMPANYDATAList().iterator(); companyDataIterator
									.hasNext();) {
								final COMPANYDATA companyData = (COMPANYDATA) companyDataIterator.next();

								// The first company whose ID matches the reference is used. The
								// break below ends the search after that company even when no team
								// member matched.
								if (companyData.getID().equals(companyDataRef.getIDREF())) {
									List<LONGNAMEDocument.LONGNAME> longNameList = companyData.getLONGNAMEList();
									if (!longNameList.isEmpty()) {
										LONGNAMEDocument.LONGNAME companyLongName = longNameList.iterator().next();
										function.setCompany(companyLongName.getStringValue());
									}

									List<TEAMMEMBER> teamMemberList = companyData.getTEAMMEMBERS().getTEAMMEMBERList();
									for (Iterator teamMemberIterator = teamMemberList.iterator(); teamMemberIterator
											.hasNext();) {
										TEAMMEMBER teamMember = (TEAMMEMBER) teamMemberIterator.next();
										// Team members are matched by ID only when the revision
										// names one, and the author is the first LONG-NAME of the
										// matching member.
										if (teamMemberRef != null) {
											if (teamMember.getID().equals(teamMemberRef.getIDREF())) {
												List<LONGNAMEDocument.LONGNAME> teamMemberLongNameList = teamMember
														.getLONGNAMEList();
												if (!teamMemberLongNameList.isEmpty()) {
													LONGNAMEDocument.LONGNAME teamMemberLongName = teamMemberLongNameList
															.iterator().next();
													function.setAuthor(teamMemberLongName.getStringValue());
												}
												break;
											}
										}
									}
									break;
								}
							}
						}
					}
				}
				// Each MODIFICATION becomes a new Modification on the function that carries its
				// change and reason, with a date taken from the import context.
				if (revisionType.getMODIFICATIONS() != null) {
					final Date date = getImportContext().getNewElementDateTime();
					for (MODIFICATION modification : revisionType.getMODIFICATIONS().getMODIFICATIONList()) {
						Modification functionModification = function.addModification(null);
						functionModification.setDate(getImportContext().getNewElementDateTime());
						functionModification.setChange(modification.getCHANGE());
						functionModification.setReason(modification.getREASON());

						// advance the date by one second for each modification
						date.setTime(date.getTime() + 1000L);
					}
				}
			}
		}

		return function;
	}

	/**
	 * Maps FIBEX function classes to display names. Unclassified and Sequence are absent because
	 * getMOSTFunctionClassification decides those two by kind.
	 */
	private static final Map<FUNCTIONCLASS.Enum, String> FUNCTION_CLASS_MAP = new HashMap<FUNCTIONCLASS.Enum, String>();

	static {
		// Runs once when the class loads, so the table is filled before any classification lookup.
		init();
	}

	private static void init() {
		initFunctionClassMap();
	}

	private static void initFunctionClassMap() {
		FUNCTION_CLASS_MAP.put(FUNCTIONCLASS.ARRAY, "Array");
		FUNCTION_CLASS_MAP.put(FUNCTIONCLASS.BIT_SET, "Bitset");
		FUNCTION_CLASS_MAP.put(FUNCTIONCLASS.BOOL_FIELD, "Boolfield");
		FUNCTION_CLASS_MAP.put(FUNCTIONCLASS.CONTAINER, "Container");
		FUNCTION_CLASS_MAP.put(FUNCTIONCLASS.DYNAMIC_ARRAY, "Dynamic Array");
		FUNCTION_CLASS_MAP.put(FUNCTIONCLASS.ENUMERATION, "Enumeration");
		FUNCTION_CLASS_MAP.put(FUNCTIONCLASS.LONG_ARRAY, "Long Array");
		FUNCTION_CLASS_MAP.put(FUNCTIONCLASS.MAP, "Map");
		FUNCTION_CLASS_MAP.put(FUNCTIONCLASS.NUMBER, "Number");
		FUNCTION_CLASS_MAP.put(FUNCTIONCLASS.RECORD, "Record");
		FUNCTION_CLASS_MAP.put(FUNCTIONCLASS.SWITCH, "Switch");
		FUNCTION_CLASS_MAP.put(FUNCTIONCLASS.TEXT, "Text");
		FUNCTION_CLASS_MAP.put(FUNCTIONCLASS.TRIGGER, "Trigger");
	}

	/**
	 * Unclassified and Sequence are split by function kind. Class Sequence with kind Method gives
	 * "Sequence Method", and with any other kind, or null, gives "Sequence Property". Other
	 * classes go through the table, so ARRAY gives "Array", and a class that is missing from the
	 * table, or null, gives null.
	 */
	public static String getMOSTFunctionClassification(FUNCTIONCLASS.Enum pFunctionClass,
			fibex3.net.asam.xml.fbx.most.FUNCTIONTYPE.FUNCTIONKIND.Enum pFunctionKind) {
		// The enum values are compared by identity with the constants that forString returns for
		// these names.
		if (pFunctionClass == FUNCTIONCLASS.Enum.forString("Unclassified")) {
			if (pFunctionKind == fibex3.net.asam.xml.fbx.most.FUNCTIONTYPE.FUNCTIONKIND.Enum
					.forString("Method")) {
				return "Unclassified Method";
			} else {
				return "Unclassified Property";
			}
		} else if (pFunctionClass == FUNCTIONCLASS.Enum.forString("Sequence")) {
			if (pFunctionKind == fibex3.net.asam.xml.fbx.most.FUNCTIONTYPE.FUNCTIONKIND.Enum
					.forString("Method")) {
				return "Sequence Method";
			} else {
				return "Sequence Property";
			}
		} else {
			return FUNCTION_CLASS_MAP.get(pFunctionClass);
		}
	}
}
