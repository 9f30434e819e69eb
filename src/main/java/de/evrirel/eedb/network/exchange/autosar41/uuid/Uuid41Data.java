/*
 * Supplies the schema-specific lookup data that the shared UuidData base type works with: a table
 * from XMLBeans schema classes to integer ids, a set of element type simple names, and a namespace
 * prefix string. All three are static and are filled once by the static initializer, so every
 * instance hands out the very same objects through the three overridden getters. Each schema
 * interface in the table gets an id from 1 to 109, and its Impl class from the impl package is
 * entered under that id plus 500, so a lookup by either the interface or the concrete runtime
 * class yields a number. The name set repeats the simple names of the same 107 interfaces, so
 * membership can be tested with a name string alone.
 */
package de.evrirel.eedb.network.exchange.autosar41.uuid;

import de.evrirel.eedb.network.exchange.autosarcommons.uuid.UuidData;

import java.util.HashMap;
import java.util.HashSet;

import org.apache.xmlbeans.XmlObject;
import org.autosar.schema.r40.APPLICATIONENDPOINT;
import org.autosar.schema.r40.APPLICATIONERROR;
import org.autosar.schema.r40.ARPACKAGE;
import org.autosar.schema.r40.ASSEMBLYSWCONNECTOR;
import org.autosar.schema.r40.CANCLUSTER;
import org.autosar.schema.r40.CANCOMMUNICATIONCONNECTOR;
import org.autosar.schema.r40.CANCOMMUNICATIONCONTROLLER;
import org.autosar.schema.r40.CANFRAME;
import org.autosar.schema.r40.CANFRAMETRIGGERING;
import org.autosar.schema.r40.CANNMCLUSTER;
import org.autosar.schema.r40.CANNMNODE;
import org.autosar.schema.r40.CANPHYSICALCHANNEL;
import org.autosar.schema.r40.CANTPADDRESS;
import org.autosar.schema.r40.CANTPCHANNEL;
import org.autosar.schema.r40.CANTPCONFIG;
import org.autosar.schema.r40.CANTPNODE;
import org.autosar.schema.r40.CLIENTSERVERINTERFACE;
import org.autosar.schema.r40.CLIENTSERVEROPERATION;
import org.autosar.schema.r40.COMPOSITIONSWCOMPONENTTYPE;
import org.autosar.schema.r40.COMPUMETHOD;
import org.autosar.schema.r40.CONSUMEDEVENTGROUP;
import org.autosar.schema.r40.CONSUMEDSERVICEINSTANCE;
import org.autosar.schema.r40.COUPLINGELEMENT;
import org.autosar.schema.r40.COUPLINGPORT;
import org.autosar.schema.r40.COUPLINGPORTFIFO;
import org.autosar.schema.r40.COUPLINGPORTSCHEDULER;
import org.autosar.schema.r40.COUPLINGPORTSHAPER;
import org.autosar.schema.r40.DATACONSTR;
import org.autosar.schema.r40.DATATRANSFORMATION;
import org.autosar.schema.r40.DATATRANSFORMATIONSET;
import org.autosar.schema.r40.DCMIPDU;
import org.autosar.schema.r40.DELEGATIONSWCONNECTOR;
import org.autosar.schema.r40.DIAGNOSTICCONNECTION;
import org.autosar.schema.r40.DIAGNOSTICSERVICETABLE;
import org.autosar.schema.r40.DOIPLOGICADDRESS;
import org.autosar.schema.r40.DOIPTPCONFIG;
import org.autosar.schema.r40.ECUINSTANCE;
import org.autosar.schema.r40.ENDTOENDPROTECTION;
import org.autosar.schema.r40.ENDTOENDPROTECTIONSET;
import org.autosar.schema.r40.ETHERNETCLUSTER;
import org.autosar.schema.r40.ETHERNETCOMMUNICATIONCONNECTOR;
import org.autosar.schema.r40.ETHERNETCOMMUNICATIONCONTROLLER;
import org.autosar.schema.r40.ETHERNETPHYSICALCHANNEL;
import org.autosar.schema.r40.FLEXRAYARTPCONFIG;
import org.autosar.schema.r40.FLEXRAYARTPNODE;
import org.autosar.schema.r40.FLEXRAYCLUSTER;
import org.autosar.schema.r40.FLEXRAYCOMMUNICATIONCONNECTOR;
import org.autosar.schema.r40.FLEXRAYCOMMUNICATIONCONTROLLER;
import org.autosar.schema.r40.FLEXRAYFRAME;
import org.autosar.schema.r40.FLEXRAYFRAMETRIGGERING;
import org.autosar.schema.r40.FLEXRAYPHYSICALCHANNEL;
import org.autosar.schema.r40.FRAMEPORT;
import org.autosar.schema.r40.GATEWAY;
import org.autosar.schema.r40.IPDUPORT;
import org.autosar.schema.r40.ISIGNAL;
import org.autosar.schema.r40.ISIGNALGROUP;
import org.autosar.schema.r40.ISIGNALIPDU;
import org.autosar.schema.r40.ISIGNALIPDUGROUP;
import org.autosar.schema.r40.ISIGNALPORT;
import org.autosar.schema.r40.ISIGNALTOIPDUMAPPING;
import org.autosar.schema.r40.ISIGNALTRIGGERING;
import org.autosar.schema.r40.LINCLUSTER;
import org.autosar.schema.r40.LINCOMMUNICATIONCONNECTOR;
import org.autosar.schema.r40.LINEVENTTRIGGEREDFRAME;
import org.autosar.schema.r40.LINFRAMETRIGGERING;
import org.autosar.schema.r40.LINMASTER;
import org.autosar.schema.r40.LINPHYSICALCHANNEL;
import org.autosar.schema.r40.LINSCHEDULETABLE;
import org.autosar.schema.r40.LINSLAVE;
import org.autosar.schema.r40.LINSPORADICFRAME;
import org.autosar.schema.r40.LINTPCONFIG;
import org.autosar.schema.r40.LINTPCONNECTION;
import org.autosar.schema.r40.LINUNCONDITIONALFRAME;
import org.autosar.schema.r40.MACMULTICASTGROUP;
import org.autosar.schema.r40.MULTIPLEXEDIPDU;
import org.autosar.schema.r40.NETWORKENDPOINT;
import org.autosar.schema.r40.NMCONFIG;
import org.autosar.schema.r40.NMECU;
import org.autosar.schema.r40.NMPDU;
import org.autosar.schema.r40.NPDU;
import org.autosar.schema.r40.PDUTOFRAMEMAPPING;
import org.autosar.schema.r40.PDUTRIGGERING;
import org.autosar.schema.r40.PHYSICALDIMENSION;
import org.autosar.schema.r40.PPORTPROTOTYPE;
import org.autosar.schema.r40.PROVIDEDSERVICEINSTANCE;
import org.autosar.schema.r40.ROOTSWCOMPOSITIONPROTOTYPE;
import org.autosar.schema.r40.RPORTPROTOTYPE;
import org.autosar.schema.r40.SECURECOMMUNICATIONAUTHENTICATIONPROPS;
import org.autosar.schema.r40.SECURECOMMUNICATIONFRESHNESSPROPS;
import org.autosar.schema.r40.SECURECOMMUNICATIONPROPSSET;
import org.autosar.schema.r40.SECUREDIPDU;
import org.autosar.schema.r40.SENDERRECEIVERINTERFACE;
import org.autosar.schema.r40.SOCKETADDRESS;
import org.autosar.schema.r40.SWBASETYPE;
import org.autosar.schema.r40.SWCOMPONENTPROTOTYPE;
import org.autosar.schema.r40.SWCTOECUMAPPING;
import org.autosar.schema.r40.SYSTEM;
import org.autosar.schema.r40.SYSTEMMAPPING;
import org.autosar.schema.r40.SYSTEMSIGNAL;
import org.autosar.schema.r40.SYSTEMSIGNALGROUP;
import org.autosar.schema.r40.TPADDRESS;
import org.autosar.schema.r40.TRANSFORMATIONTECHNOLOGY;
import org.autosar.schema.r40.UNIT;
import org.autosar.schema.r40.USERDEFINEDIPDU;
import org.autosar.schema.r40.USERDEFINEDPDU;
import org.autosar.schema.r40.VARIABLEDATAPROTOTYPE;
import org.autosar.schema.r40.VLANCONFIG;
import org.autosar.schema.r40.impl.APPLICATIONENDPOINTImpl;
import org.autosar.schema.r40.impl.APPLICATIONERRORImpl;
import org.autosar.schema.r40.impl.ARPACKAGEImpl;
import org.autosar.schema.r40.impl.ASSEMBLYSWCONNECTORImpl;
import org.autosar.schema.r40.impl.CANCLUSTERImpl;
import org.autosar.schema.r40.impl.CANCOMMUNICATIONCONNECTORImpl;
import org.autosar.schema.r40.impl.CANCOMMUNICATIONCONTROLLERImpl;
import org.autosar.schema.r40.impl.CANFRAMEImpl;
import org.autosar.schema.r40.impl.CANFRAMETRIGGERINGImpl;
import org.autosar.schema.r40.impl.CANNMCLUSTERImpl;
import org.autosar.schema.r40.impl.CANNMNODEImpl;
import org.autosar.schema.r40.impl.CANPHYSICALCHANNELImpl;
import org.autosar.schema.r40.impl.CANTPADDRESSImpl;
import org.autosar.schema.r40.impl.CANTPCHANNELImpl;
import org.autosar.schema.r40.impl.CANTPCONFIGImpl;
import org.autosar.schema.r40.impl.CANTPNODEImpl;
import org.autosar.schema.r40.impl.CLIENTSERVERINTERFACEImpl;
import org.autosar.schema.r40.impl.CLIENTSERVEROPERATIONImpl;
import org.autosar.schema.r40.impl.COMPOSITIONSWCOMPONENTTYPEImpl;
import org.autosar.schema.r40.impl.COMPUMETHODImpl;
import org.autosar.schema.r40.impl.CONSUMEDEVENTGROUPImpl;
import org.autosar.schema.r40.impl.CONSUMEDSERVICEINSTANCEImpl;
import org.autosar.schema.r40.impl.COUPLINGELEMENTImpl;
import org.autosar.schema.r40.impl.COUPLINGPORTFIFOImpl;
import org.autosar.schema.r40.impl.COUPLINGPORTImpl;
import org.autosar.schema.r40.impl.COUPLINGPORTSCHEDULERImpl;
import org.autosar.schema.r40.impl.COUPLINGPORTSHAPERImpl;
import org.autosar.schema.r40.impl.DATACONSTRImpl;
import org.autosar.schema.r40.impl.DATATRANSFORMATIONImpl;
import org.autosar.schema.r40.impl.DATATRANSFORMATIONSETImpl;
import org.autosar.schema.r40.impl.DCMIPDUImpl;
import org.autosar.schema.r40.impl.DELEGATIONSWCONNECTORImpl;
import org.autosar.schema.r40.impl.DIAGNOSTICCONNECTIONImpl;
import org.autosar.schema.r40.impl.DIAGNOSTICSERVICETABLEImpl;
import org.autosar.schema.r40.impl.DOIPLOGICADDRESSImpl;
import org.autosar.schema.r40.impl.DOIPTPCONFIGImpl;
import org.autosar.schema.r40.impl.ECUINSTANCEImpl;
import org.autosar.schema.r40.impl.ENDTOENDPROTECTIONImpl;
import org.autosar.schema.r40.impl.ENDTOENDPROTECTIONSETImpl;
import org.autosar.schema.r40.impl.ETHERNETCLUSTERImpl;
import org.autosar.schema.r40.impl.ETHERNETCOMMUNICATIONCONNECTORImpl;
import org.autosar.schema.r40.impl.ETHERNETCOMMUNICATIONCONTROLLERImpl;
import org.autosar.schema.r40.impl.ETHERNETPHYSICALCHANNELImpl;
import org.autosar.schema.r40.impl.FLEXRAYARTPCONFIGImpl;
import org.autosar.schema.r40.impl.FLEXRAYARTPNODEImpl;
import org.autosar.schema.r40.impl.FLEXRAYCLUSTERImpl;
import org.autosar.schema.r40.impl.FLEXRAYCOMMUNICATIONCONNECTORImpl;
import org.autosar.schema.r40.impl.FLEXRAYCOMMUNICATIONCONTROLLERImpl;
import org.autosar.schema.r40.impl.FLEXRAYFRAMEImpl;
import org.autosar.schema.r40.impl.FLEXRAYFRAMETRIGGERINGImpl;
import org.autosar.schema.r40.impl.FLEXRAYPHYSICALCHANNELImpl;
import org.autosar.schema.r40.impl.FRAMEPORTImpl;
import org.autosar.schema.r40.impl.GATEWAYImpl;
import org.autosar.schema.r40.impl.IPDUPORTImpl;
import org.autosar.schema.r40.impl.ISIGNALGROUPImpl;
import org.autosar.schema.r40.impl.ISIGNALIPDUGROUPImpl;
import org.autosar.schema.r40.impl.ISIGNALIPDUImpl;
import org.autosar.schema.r40.impl.ISIGNALImpl;
import org.autosar.schema.r40.impl.ISIGNALPORTImpl;
import org.autosar.schema.r40.impl.ISIGNALTOIPDUMAPPINGImpl;
import org.autosar.schema.r40.impl.ISIGNALTRIGGERINGImpl;
import org.autosar.schema.r40.impl.LINCLUSTERImpl;
import org.autosar.schema.r40.impl.LINCOMMUNICATIONCONNECTORImpl;
import org.autosar.schema.r40.impl.LINEVENTTRIGGEREDFRAMEImpl;
import org.autosar.schema.r40.impl.LINFRAMETRIGGERINGImpl;
import org.autosar.schema.r40.impl.LINMASTERImpl;
import org.autosar.schema.r40.impl.LINPHYSICALCHANNELImpl;
import org.autosar.schema.r40.impl.LINSCHEDULETABLEImpl;
import org.autosar.schema.r40.impl.LINSLAVEImpl;
import org.autosar.schema.r40.impl.LINSPORADICFRAMEImpl;
import org.autosar.schema.r40.impl.LINTPCONFIGImpl;
import org.autosar.schema.r40.impl.LINTPCONNECTIONImpl;
import org.autosar.schema.r40.impl.LINUNCONDITIONALFRAMEImpl;
import org.autosar.schema.r40.impl.MACMULTICASTGROUPImpl;
import org.autosar.schema.r40.impl.MULTIPLEXEDIPDUImpl;
import org.autosar.schema.r40.impl.NETWORKENDPOINTImpl;
import org.autosar.schema.r40.impl.NMCONFIGImpl;
import org.autosar.schema.r40.impl.NMECUImpl;
import org.autosar.schema.r40.impl.NMPDUImpl;
import org.autosar.schema.r40.impl.NPDUImpl;
import org.autosar.schema.r40.impl.PDUTOFRAMEMAPPINGImpl;
import org.autosar.schema.r40.impl.PDUTRIGGERINGImpl;
import org.autosar.schema.r40.impl.PHYSICALDIMENSIONImpl;
import org.autosar.schema.r40.impl.PPORTPROTOTYPEImpl;
import org.autosar.schema.r40.impl.PROVIDEDSERVICEINSTANCEImpl;
import org.autosar.schema.r40.impl.ROOTSWCOMPOSITIONPROTOTYPEImpl;
import org.autosar.schema.r40.impl.RPORTPROTOTYPEImpl;
import org.autosar.schema.r40.impl.SECURECOMMUNICATIONAUTHENTICATIONPROPSImpl;
import org.autosar.schema.r40.impl.SECURECOMMUNICATIONFRESHNESSPROPSImpl;
import org.autosar.schema.r40.impl.SECURECOMMUNICATIONPROPSSETImpl;
import org.autosar.schema.r40.impl.SECUREDIPDUImpl;
import org.autosar.schema.r40.impl.SENDERRECEIVERINTERFACEImpl;
import org.autosar.schema.r40.impl.SOCKETADDRESSImpl;
import org.autosar.schema.r40.impl.SWBASETYPEImpl;
import org.autosar.schema.r40.impl.SWCOMPONENTPROTOTYPEImpl;
import org.autosar.schema.r40.impl.SWCTOECUMAPPINGImpl;
import org.autosar.schema.r40.impl.SYSTEMImpl;
import org.autosar.schema.r40.impl.SYSTEMMAPPINGImpl;
import org.autosar.schema.r40.impl.SYSTEMSIGNALGROUPImpl;
import org.autosar.schema.r40.impl.SYSTEMSIGNALImpl;
import org.autosar.schema.r40.impl.TPADDRESSImpl;
import org.autosar.schema.r40.impl.TRANSFORMATIONTECHNOLOGYImpl;
import org.autosar.schema.r40.impl.UNITImpl;
import org.autosar.schema.r40.impl.USERDEFINEDIPDUImpl;
import org.autosar.schema.r40.impl.USERDEFINEDPDUImpl;
import org.autosar.schema.r40.impl.VARIABLEDATAPROTOTYPEImpl;
import org.autosar.schema.r40.impl.VLANCONFIGImpl;

/**
 * Holds no per-instance state; every instance answers from the same static tables, so instances
 * are interchangeable and creating several adds nothing beyond the objects themselves. Only
 * getIdentifiableClasses may be overridden further, because the other two getters are final. All
 * types come from the r40 schema package and its impl subpackage.
 */
public class Uuid41Data extends UuidData {
	
	/**
	 * Keys are Class objects, and HashMap matches them by equality with no subtype matching. An
	 * ARPACKAGEImpl instance is found only under ARPACKAGEImpl.class (501), never under
	 * ARPACKAGE.class (1), which is why both are entered. Values are unique across the table:
	 * interface ids occupy 1 to 24 and 27 to 109, and Impl ids occupy 501 to 524 and 527 to 609.
	 * The two ranges cannot meet while interface ids stay below 501. The map holds 214 entries
	 * after class initialization.
	 */
	private static final HashMap<Class<? extends XmlObject>, Integer> identifiableClasses = new HashMap<Class<? extends XmlObject>, Integer>();
	/**
	 * Holds simple, unqualified type names, 107 entries, matching the interface keys of
	 * identifiableClasses one for one. HashSet compares strings with equals, so case matters:
	 * "ARPACKAGE" is present but "ArPackage" is not. The set holds no Impl names, so
	 * getSimpleName() of a runtime ARPACKAGEImpl object is not a member unless the suffix is
	 * removed first.
	 */
	private static final HashSet<String> classNamesToCheck = new HashSet<String>();
	/**
	 * Constant namespace prefix handed out by getSchemaUrl. Because it is a static final String,
	 * every caller gets the same instance and it cannot be reassigned.
	 */
	private static final String schemaUrl = "http://autosar.org/schema/";
	
	static {	
		// Runs once when the class is initialized, before any instance or getter can observe the
		// collections. Class initialization makes the filled collections visible to every thread,
		// and the shown code writes to them nowhere else. Insertion order has no effect on a
		// HashMap or HashSet, so the grouping (interfaces, then Impl classes, then names) is only
		// for reading. Each class is put exactly once; a repeated put for the same class would
		// replace its earlier id without error.
		identifiableClasses.put(ARPACKAGE.class, 1);
		identifiableClasses.put(CANCLUSTER.class, 2);
		identifiableClasses.put(CANCOMMUNICATIONCONNECTOR.class, 3);
		identifiableClasses.put(CANCOMMUNICATIONCONTROLLER.class, 4);
		identifiableClasses.put(CANFRAME.class, 5);
		identifiableClasses.put(CANFRAMETRIGGERING.class, 6);
		identifiableClasses.put(CANNMCLUSTER.class, 7);
		identifiableClasses.put(CANNMNODE.class, 8);
		identifiableClasses.put(CANPHYSICALCHANNEL.class, 9);
		identifiableClasses.put(CANTPADDRESS.class, 10);
		identifiableClasses.put(CANTPCHANNEL.class, 11);
		identifiableClasses.put(CANTPCONFIG.class, 12);
		identifiableClasses.put(CANTPNODE.class, 13);
		identifiableClasses.put(COMPUMETHOD.class, 14);
		identifiableClasses.put(COUPLINGELEMENT.class, 15);
		identifiableClasses.put(COUPLINGPORT.class, 16);
		identifiableClasses.put(DATACONSTR.class, 17);
		identifiableClasses.put(DCMIPDU.class, 18);
		identifiableClasses.put(ECUINSTANCE.class, 19);
		identifiableClasses.put(ENDTOENDPROTECTION.class, 20);
		identifiableClasses.put(ENDTOENDPROTECTIONSET.class, 21);
		identifiableClasses.put(ETHERNETCLUSTER.class, 22);
		identifiableClasses.put(ETHERNETCOMMUNICATIONCONNECTOR.class, 23);
		identifiableClasses.put(ETHERNETCOMMUNICATIONCONTROLLER.class, 24);
		// Within this table, ids 25 and 26 are unassigned: ETHERNETCOMMUNICATIONCONTROLLER has 24
		// and this entry jumps to 27. The Impl block leaves the matching pair 525 and 526 free as
		// well, so the plus-500 pairing still holds for every entry.
		identifiableClasses.put(ETHERNETPHYSICALCHANNEL.class, 27);
		identifiableClasses.put(FRAMEPORT.class, 28);
		identifiableClasses.put(GATEWAY.class, 29);
		identifiableClasses.put(IPDUPORT.class, 30);
		identifiableClasses.put(ISIGNAL.class, 31);
		identifiableClasses.put(ISIGNALGROUP.class, 32);
		// ISIGNAL, ISIGNALGROUP, ISIGNALIPDU and ISIGNALIPDUGROUP are separate keys with
		// consecutive ids 31 to 34. Class keys never match by subtype or shared name prefix, so
		// each type must be listed individually for its elements to receive an id.
		identifiableClasses.put(ISIGNALIPDU.class, 33);
		identifiableClasses.put(ISIGNALIPDUGROUP.class, 34);
		identifiableClasses.put(ISIGNALPORT.class, 35);
		identifiableClasses.put(ISIGNALTOIPDUMAPPING.class, 36);
		identifiableClasses.put(ISIGNALTRIGGERING.class, 37);
		identifiableClasses.put(LINCLUSTER.class, 38);
		identifiableClasses.put(LINCOMMUNICATIONCONNECTOR.class, 39);
		identifiableClasses.put(LINEVENTTRIGGEREDFRAME.class, 40);
		identifiableClasses.put(LINFRAMETRIGGERING.class, 41);
		identifiableClasses.put(LINMASTER.class, 42);
		identifiableClasses.put(LINPHYSICALCHANNEL.class, 43);
		identifiableClasses.put(LINSCHEDULETABLE.class, 44);
		identifiableClasses.put(LINSLAVE.class, 45);
		identifiableClasses.put(LINSPORADICFRAME.class, 46);
		identifiableClasses.put(LINUNCONDITIONALFRAME.class, 47);
		identifiableClasses.put(MULTIPLEXEDIPDU.class, 48);
		identifiableClasses.put(NMCONFIG.class, 49);
		identifiableClasses.put(NMECU.class, 50);
		identifiableClasses.put(NMPDU.class, 51);
		identifiableClasses.put(NPDU.class, 52);
		identifiableClasses.put(PDUTOFRAMEMAPPING.class, 53);
		identifiableClasses.put(PDUTRIGGERING.class, 54);
		identifiableClasses.put(PHYSICALDIMENSION.class, 55);
		identifiableClasses.put(SOCKETADDRESS.class, 56);
		identifiableClasses.put(SWBASETYPE.class, 57);
		identifiableClasses.put(SYSTEM.class, 58);
		identifiableClasses.put(SYSTEMSIGNAL.class, 59);
		identifiableClasses.put(SYSTEMSIGNALGROUP.class, 60);
		identifiableClasses.put(UNIT.class, 61);
		identifiableClasses.put(USERDEFINEDIPDU.class, 62);
		identifiableClasses.put(USERDEFINEDPDU.class, 63);
		identifiableClasses.put(VLANCONFIG.class, 64);
		// From here on the ids no longer follow alphabetical order. SYSTEMMAPPING gets 65 although
		// its name sorts before UNIT (61), so ids are tied to entries and not derived from names.
		// Renumbering an entry changes the value returned for that class, and its Impl entry must
		// move in step to keep the offset of 500.
		identifiableClasses.put(SYSTEMMAPPING.class, 65);
		identifiableClasses.put(APPLICATIONENDPOINT.class, 66);
		identifiableClasses.put(COUPLINGPORTFIFO.class, 67);
		identifiableClasses.put(COUPLINGPORTSCHEDULER.class, 68);
		identifiableClasses.put(COUPLINGPORTSHAPER.class, 69);
		identifiableClasses.put(NETWORKENDPOINT.class, 70);
		identifiableClasses.put(FLEXRAYCLUSTER.class, 71);
		identifiableClasses.put(FLEXRAYPHYSICALCHANNEL.class, 72);
		identifiableClasses.put(FLEXRAYFRAME.class, 73);
		identifiableClasses.put(FLEXRAYCOMMUNICATIONCONNECTOR.class, 74);
		identifiableClasses.put(FLEXRAYCOMMUNICATIONCONTROLLER.class, 75);
		identifiableClasses.put(MACMULTICASTGROUP.class, 76);
		identifiableClasses.put(FLEXRAYFRAMETRIGGERING.class, 77);
		identifiableClasses.put(SENDERRECEIVERINTERFACE.class, 78);
		identifiableClasses.put(SWCTOECUMAPPING.class, 79);
		identifiableClasses.put(DELEGATIONSWCONNECTOR.class, 80);
		identifiableClasses.put(ASSEMBLYSWCONNECTOR.class, 81);
		identifiableClasses.put(ROOTSWCOMPOSITIONPROTOTYPE.class, 82);
		identifiableClasses.put(VARIABLEDATAPROTOTYPE.class, 83);
		identifiableClasses.put(SWCOMPONENTPROTOTYPE.class, 84);
		identifiableClasses.put(PPORTPROTOTYPE.class, 85);
		identifiableClasses.put(RPORTPROTOTYPE.class, 86);
		identifiableClasses.put(COMPOSITIONSWCOMPONENTTYPE.class, 87);
		identifiableClasses.put(FLEXRAYARTPCONFIG.class, 88);
		identifiableClasses.put(FLEXRAYARTPNODE.class, 89);
		identifiableClasses.put(TPADDRESS.class, 90);
		identifiableClasses.put(DOIPTPCONFIG.class, 91);
		identifiableClasses.put(DOIPLOGICADDRESS.class, 92);
		identifiableClasses.put(DIAGNOSTICSERVICETABLE.class, 93);
		identifiableClasses.put(DIAGNOSTICCONNECTION.class, 94);
		// The four secured-communication types take the contiguous run 95 to 98, and their Impl
		// counterparts take 595 to 598 in the second block.
		identifiableClasses.put(SECUREDIPDU.class, 95);
		identifiableClasses.put(SECURECOMMUNICATIONPROPSSET.class, 96);
		identifiableClasses.put(SECURECOMMUNICATIONAUTHENTICATIONPROPS.class, 97);
		identifiableClasses.put(SECURECOMMUNICATIONFRESHNESSPROPS.class, 98);
		identifiableClasses.put(LINTPCONFIG.class, 99);
		identifiableClasses.put(LINTPCONNECTION.class, 100);
		// Interface ids pass 100 here but stay far below 501, so adding 500 can never produce a
		// value already used by an interface. For example, DATATRANSFORMATIONSET is 101 and
		// DATATRANSFORMATIONSETImpl is 601.
		identifiableClasses.put(DATATRANSFORMATIONSET.class, 101);
		identifiableClasses.put(DATATRANSFORMATION.class, 102);
		identifiableClasses.put(TRANSFORMATIONTECHNOLOGY.class, 103);
		identifiableClasses.put(CLIENTSERVERINTERFACE.class, 104);
		identifiableClasses.put(CLIENTSERVEROPERATION.class, 105);
		identifiableClasses.put(APPLICATIONERROR.class, 106);
		identifiableClasses.put(PROVIDEDSERVICEINSTANCE.class, 107);
		identifiableClasses.put(CONSUMEDSERVICEINSTANCE.class, 108);
		// 109 is the highest interface id. The next free value is 110, and any id up to 500 keeps
		// the interface range below the Impl range, which starts at 501.
		identifiableClasses.put(CONSUMEDEVENTGROUP.class, 109);

		// Implementation classes use the interface id plus 500
		identifiableClasses.put(ARPACKAGEImpl.class, 501);
		// Worked example of the offset: CANCLUSTER is 2 in the interface block, so CANCLUSTERImpl
		// is 2 + 500 = 502, and VLANCONFIG's 64 likewise gives 564. Elements that XMLBeans parses
		// are instances of these Impl types, so a lookup keyed by an object's getClass() lands in
		// this range rather than in 1 to 109.
		identifiableClasses.put(CANCLUSTERImpl.class, 502);
		identifiableClasses.put(CANCOMMUNICATIONCONNECTORImpl.class, 503);
		identifiableClasses.put(CANCOMMUNICATIONCONTROLLERImpl.class, 504);
		identifiableClasses.put(CANFRAMEImpl.class, 505);
		identifiableClasses.put(CANFRAMETRIGGERINGImpl.class, 506);
		identifiableClasses.put(CANNMCLUSTERImpl.class, 507);
		identifiableClasses.put(CANNMNODEImpl.class, 508);
		identifiableClasses.put(CANPHYSICALCHANNELImpl.class, 509);
		identifiableClasses.put(CANTPADDRESSImpl.class, 510);
		identifiableClasses.put(CANTPCHANNELImpl.class, 511);
		identifiableClasses.put(CANTPCONFIGImpl.class, 512);
		identifiableClasses.put(CANTPNODEImpl.class, 513);
		identifiableClasses.put(COMPUMETHODImpl.class, 514);
		identifiableClasses.put(COUPLINGELEMENTImpl.class, 515);
		identifiableClasses.put(COUPLINGPORTImpl.class, 516);
		identifiableClasses.put(DATACONSTRImpl.class, 517);
		identifiableClasses.put(DCMIPDUImpl.class, 518);
		identifiableClasses.put(ECUINSTANCEImpl.class, 519);
		identifiableClasses.put(ENDTOENDPROTECTIONImpl.class, 520);
		identifiableClasses.put(ENDTOENDPROTECTIONSETImpl.class, 521);
		identifiableClasses.put(ETHERNETCLUSTERImpl.class, 522);
		identifiableClasses.put(ETHERNETCOMMUNICATIONCONNECTORImpl.class, 523);
		identifiableClasses.put(ETHERNETCOMMUNICATIONCONTROLLERImpl.class, 524);
		// 527 mirrors ETHERNETPHYSICALCHANNEL's 27, and 525 and 526 stay unused, just as 25 and 26
		// do above.
		identifiableClasses.put(ETHERNETPHYSICALCHANNELImpl.class, 527);
		identifiableClasses.put(FRAMEPORTImpl.class, 528);
		identifiableClasses.put(GATEWAYImpl.class, 529);
		identifiableClasses.put(IPDUPORTImpl.class, 530);
		identifiableClasses.put(ISIGNALImpl.class, 531);
		identifiableClasses.put(ISIGNALGROUPImpl.class, 532);
		identifiableClasses.put(ISIGNALIPDUImpl.class, 533);
		identifiableClasses.put(ISIGNALIPDUGROUPImpl.class, 534);
		identifiableClasses.put(ISIGNALPORTImpl.class, 535);
		identifiableClasses.put(ISIGNALTOIPDUMAPPINGImpl.class, 536);
		identifiableClasses.put(ISIGNALTRIGGERINGImpl.class, 537);
		identifiableClasses.put(LINCLUSTERImpl.class, 538);
		identifiableClasses.put(LINCOMMUNICATIONCONNECTORImpl.class, 539);
		identifiableClasses.put(LINEVENTTRIGGEREDFRAMEImpl.class, 540);
		identifiableClasses.put(LINFRAMETRIGGERINGImpl.class, 541);
		identifiableClasses.put(LINMASTERImpl.class, 542);
		identifiableClasses.put(LINPHYSICALCHANNELImpl.class, 543);
		identifiableClasses.put(LINSCHEDULETABLEImpl.class, 544);
		identifiableClasses.put(LINSLAVEImpl.class, 545);
		identifiableClasses.put(LINSPORADICFRAMEImpl.class, 546);
		identifiableClasses.put(LINUNCONDITIONALFRAMEImpl.class, 547);
		identifiableClasses.put(MULTIPLEXEDIPDUImpl.class, 548);
		identifiableClasses.put(NMCONFIGImpl.class, 549);
		identifiableClasses.put(NMECUImpl.class, 550);
		identifiableClasses.put(NMPDUImpl.class, 551);
		identifiableClasses.put(NPDUImpl.class, 552);
		identifiableClasses.put(PDUTOFRAMEMAPPINGImpl.class, 553);
		identifiableClasses.put(PDUTRIGGERINGImpl.class, 554);
		identifiableClasses.put(PHYSICALDIMENSIONImpl.class, 555);
		identifiableClasses.put(SOCKETADDRESSImpl.class, 556);
		identifiableClasses.put(SWBASETYPEImpl.class, 557);
		identifiableClasses.put(SYSTEMImpl.class, 558);
		identifiableClasses.put(SYSTEMSIGNALImpl.class, 559);
		identifiableClasses.put(SYSTEMSIGNALGROUPImpl.class, 560);
		identifiableClasses.put(UNITImpl.class, 561);
		identifiableClasses.put(USERDEFINEDIPDUImpl.class, 562);
		identifiableClasses.put(USERDEFINEDPDUImpl.class, 563);
		identifiableClasses.put(VLANCONFIGImpl.class, 564);
		// SYSTEMMAPPINGImpl gets 565 because its interface has 65. The Impl block copies the
		// interface numbering entry by entry and does not count upward by position or name.
		identifiableClasses.put(SYSTEMMAPPINGImpl.class, 565);
		identifiableClasses.put(APPLICATIONENDPOINTImpl.class, 566);
		identifiableClasses.put(COUPLINGPORTFIFOImpl.class, 567);
		identifiableClasses.put(COUPLINGPORTSCHEDULERImpl.class, 568);
		identifiableClasses.put(COUPLINGPORTSHAPERImpl.class, 569);
		identifiableClasses.put(NETWORKENDPOINTImpl.class, 570);
		identifiableClasses.put(FLEXRAYCLUSTERImpl.class, 571);
		identifiableClasses.put(FLEXRAYPHYSICALCHANNELImpl.class, 572);
		identifiableClasses.put(FLEXRAYFRAMEImpl.class, 573);
		identifiableClasses.put(FLEXRAYCOMMUNICATIONCONNECTORImpl.class, 574);
		identifiableClasses.put(FLEXRAYCOMMUNICATIONCONTROLLERImpl.class, 575);
		identifiableClasses.put(MACMULTICASTGROUPImpl.class, 576);
		identifiableClasses.put(FLEXRAYFRAMETRIGGERINGImpl.class, 577);
		identifiableClasses.put(SENDERRECEIVERINTERFACEImpl.class, 578);
		identifiableClasses.put(SWCTOECUMAPPINGImpl.class, 579);
		identifiableClasses.put(DELEGATIONSWCONNECTORImpl.class, 580);
		identifiableClasses.put(ASSEMBLYSWCONNECTORImpl.class, 581);
		identifiableClasses.put(ROOTSWCOMPOSITIONPROTOTYPEImpl.class, 582);
		identifiableClasses.put(VARIABLEDATAPROTOTYPEImpl.class, 583);
		identifiableClasses.put(SWCOMPONENTPROTOTYPEImpl.class, 584);
		identifiableClasses.put(PPORTPROTOTYPEImpl.class, 585);
		identifiableClasses.put(RPORTPROTOTYPEImpl.class, 586);
		identifiableClasses.put(COMPOSITIONSWCOMPONENTTYPEImpl.class, 587);
		identifiableClasses.put(FLEXRAYARTPCONFIGImpl.class, 588);
		identifiableClasses.put(FLEXRAYARTPNODEImpl.class, 589);
		identifiableClasses.put(TPADDRESSImpl.class, 590);
		identifiableClasses.put(DOIPTPCONFIGImpl.class, 591);
		identifiableClasses.put(DOIPLOGICADDRESSImpl.class, 592);
		identifiableClasses.put(DIAGNOSTICSERVICETABLEImpl.class, 593);
		identifiableClasses.put(DIAGNOSTICCONNECTIONImpl.class, 594);
		identifiableClasses.put(SECUREDIPDUImpl.class, 595);
		identifiableClasses.put(SECURECOMMUNICATIONPROPSSETImpl.class, 596);
		identifiableClasses.put(SECURECOMMUNICATIONAUTHENTICATIONPROPSImpl.class, 597);
		identifiableClasses.put(SECURECOMMUNICATIONFRESHNESSPROPSImpl.class, 598);
		identifiableClasses.put(LINTPCONFIGImpl.class, 599);
		identifiableClasses.put(LINTPCONNECTIONImpl.class, 600);
		identifiableClasses.put(DATATRANSFORMATIONSETImpl.class, 601);
		identifiableClasses.put(DATATRANSFORMATIONImpl.class, 602);
		identifiableClasses.put(TRANSFORMATIONTECHNOLOGYImpl.class, 603);
		identifiableClasses.put(CLIENTSERVERINTERFACEImpl.class, 604);
		identifiableClasses.put(CLIENTSERVEROPERATIONImpl.class, 605);
		identifiableClasses.put(APPLICATIONERRORImpl.class, 606);
		identifiableClasses.put(PROVIDEDSERVICEINSTANCEImpl.class, 607);
		identifiableClasses.put(CONSUMEDSERVICEINSTANCEImpl.class, 608);
		// 609 is the highest id in the table: CONSUMEDEVENTGROUP's 109 plus 500. After this line
		// the map holds 214 entries, two for each of the 107 types.
		identifiableClasses.put(CONSUMEDEVENTGROUPImpl.class, 609);

		// The name set lists the same types in the same sequence as the interface block, but
		// without ids. Because it is a separate collection, adding a class to identifiableClasses
		// does not add its name here; both places have to be edited together to stay aligned.
		classNamesToCheck.add("ARPACKAGE");
		classNamesToCheck.add("CANCLUSTER");
		classNamesToCheck.add("CANCOMMUNICATIONCONNECTOR");
		classNamesToCheck.add("CANCOMMUNICATIONCONTROLLER");
		classNamesToCheck.add("CANFRAME");
		classNamesToCheck.add("CANFRAMETRIGGERING");
		classNamesToCheck.add("CANNMCLUSTER");
		classNamesToCheck.add("CANNMNODE");
		classNamesToCheck.add("CANPHYSICALCHANNEL");
		classNamesToCheck.add("CANTPADDRESS");
		classNamesToCheck.add("CANTPCHANNEL");
		classNamesToCheck.add("CANTPCONFIG");
		classNamesToCheck.add("CANTPNODE");
		classNamesToCheck.add("COMPUMETHOD");
		classNamesToCheck.add("COUPLINGELEMENT");
		classNamesToCheck.add("COUPLINGPORT");
		classNamesToCheck.add("DATACONSTR");
		classNamesToCheck.add("DCMIPDU");
		classNamesToCheck.add("ECUINSTANCE");
		classNamesToCheck.add("ENDTOENDPROTECTION");
		classNamesToCheck.add("ENDTOENDPROTECTIONSET");
		classNamesToCheck.add("ETHERNETCLUSTER");
		classNamesToCheck.add("ETHERNETCOMMUNICATIONCONNECTOR");
		classNamesToCheck.add("ETHERNETCOMMUNICATIONCONTROLLER");
		classNamesToCheck.add("ETHERNETPHYSICALCHANNEL");
		classNamesToCheck.add("FRAMEPORT");
		classNamesToCheck.add("GATEWAY");
		classNamesToCheck.add("IPDUPORT");
		classNamesToCheck.add("ISIGNAL");
		classNamesToCheck.add("ISIGNALGROUP");
		classNamesToCheck.add("ISIGNALIPDU");
		classNamesToCheck.add("ISIGNALIPDUGROUP");
		classNamesToCheck.add("ISIGNALPORT");
		classNamesToCheck.add("ISIGNALTOIPDUMAPPING");
		classNamesToCheck.add("ISIGNALTRIGGERING");
		classNamesToCheck.add("LINCLUSTER");
		classNamesToCheck.add("LINCOMMUNICATIONCONNECTOR");
		classNamesToCheck.add("LINEVENTTRIGGEREDFRAME");
		classNamesToCheck.add("LINFRAMETRIGGERING");
		classNamesToCheck.add("LINMASTER");
		classNamesToCheck.add("LINPHYSICALCHANNEL");
		classNamesToCheck.add("LINSCHEDULETABLE");
		classNamesToCheck.add("LINSLAVE");
		classNamesToCheck.add("LINSPORADICFRAME");
		classNamesToCheck.add("LINUNCONDITIONALFRAME");
		classNamesToCheck.add("MULTIPLEXEDIPDU");
		classNamesToCheck.add("NMCONFIG");
		classNamesToCheck.add("NMECU");
		classNamesToCheck.add("NMPDU");
		classNamesToCheck.add("NPDU");
		classNamesToCheck.add("PDUTOFRAMEMAPPING");
		classNamesToCheck.add("PDUTRIGGERING");
		classNamesToCheck.add("PHYSICALDIMENSION");
		classNamesToCheck.add("SOCKETADDRESS");
		classNamesToCheck.add("SWBASETYPE");
		// SYSTEM is matched as a whole string, because HashSet.contains compares exact strings.
		// "SYSTEM" therefore does not cover "SYSTEMSIGNAL", "SYSTEMSIGNALGROUP" or
		// "SYSTEMMAPPING", and each of these is listed separately.
		classNamesToCheck.add("SYSTEM");
		classNamesToCheck.add("SYSTEMSIGNAL");
		classNamesToCheck.add("SYSTEMSIGNALGROUP");
		classNamesToCheck.add("UNIT");
		classNamesToCheck.add("USERDEFINEDIPDU");
		classNamesToCheck.add("USERDEFINEDPDU");
		classNamesToCheck.add("VLANCONFIG");
		classNamesToCheck.add("SYSTEMMAPPING");
		classNamesToCheck.add("APPLICATIONENDPOINT");
		classNamesToCheck.add("COUPLINGPORTFIFO");
		classNamesToCheck.add("COUPLINGPORTSCHEDULER");
		classNamesToCheck.add("COUPLINGPORTSHAPER");
		classNamesToCheck.add("NETWORKENDPOINT");
		classNamesToCheck.add("FLEXRAYCLUSTER");
		classNamesToCheck.add("FLEXRAYPHYSICALCHANNEL");
		classNamesToCheck.add("FLEXRAYFRAME");
		classNamesToCheck.add("FLEXRAYCOMMUNICATIONCONNECTOR");
		classNamesToCheck.add("FLEXRAYCOMMUNICATIONCONTROLLER");
		classNamesToCheck.add("MACMULTICASTGROUP");
		classNamesToCheck.add("FLEXRAYFRAMETRIGGERING");
		classNamesToCheck.add("SENDERRECEIVERINTERFACE");
		classNamesToCheck.add("SWCTOECUMAPPING");
		classNamesToCheck.add("DELEGATIONSWCONNECTOR");
		classNamesToCheck.add("ASSEMBLYSWCONNECTOR");
		classNamesToCheck.add("ROOTSWCOMPOSITIONPROTOTYPE");
		classNamesToCheck.add("VARIABLEDATAPROTOTYPE");
		classNamesToCheck.add("SWCOMPONENTPROTOTYPE");
		classNamesToCheck.add("PPORTPROTOTYPE");
		classNamesToCheck.add("RPORTPROTOTYPE");
		classNamesToCheck.add("COMPOSITIONSWCOMPONENTTYPE");
		classNamesToCheck.add("FLEXRAYARTPCONFIG");
		classNamesToCheck.add("FLEXRAYARTPNODE");
		classNamesToCheck.add("TPADDRESS");
		classNamesToCheck.add("DOIPTPCONFIG");
		classNamesToCheck.add("DOIPLOGICADDRESS");
		classNamesToCheck.add("DIAGNOSTICSERVICETABLE");
		// The diagnostic, DoIP and TP names continue the same interface order, so the position of
		// a name here points to the matching interface entry and its id. For example,
		// DIAGNOSTICCONNECTION sits where the interface block has id 94.
		classNamesToCheck.add("DIAGNOSTICCONNECTION");
		classNamesToCheck.add("SECUREDIPDU");
		classNamesToCheck.add("SECURECOMMUNICATIONPROPSSET");
		classNamesToCheck.add("SECURECOMMUNICATIONAUTHENTICATIONPROPS");
		classNamesToCheck.add("SECURECOMMUNICATIONFRESHNESSPROPS");
		classNamesToCheck.add("LINTPCONFIG");
		classNamesToCheck.add("LINTPCONNECTION");
		classNamesToCheck.add("DATATRANSFORMATIONSET");
		classNamesToCheck.add("DATATRANSFORMATION");
		classNamesToCheck.add("TRANSFORMATIONTECHNOLOGY");
		classNamesToCheck.add("CLIENTSERVERINTERFACE");
		classNamesToCheck.add("CLIENTSERVEROPERATION");
		classNamesToCheck.add("APPLICATIONERROR");
		classNamesToCheck.add("PROVIDEDSERVICEINSTANCE");
		classNamesToCheck.add("CONSUMEDSERVICEINSTANCE");
		// This is the last of the 107 names, and it pairs with id 109. No name in the set carries
		// the Impl suffix.
		classNamesToCheck.add("CONSUMEDEVENTGROUP");
	}

	/**
	 * Returns the shared static set itself and not a copy. Every instance and caller therefore
	 * gets the same object, and a change made through the returned reference is seen by all of
	 * them. Because the method is final, subclasses cannot substitute another set.
	 */
	@Override
	public final HashSet<String> getClassNamesToCheck() {
		return classNamesToCheck;
	}
	
	/**
	 * Returns the constant prefix. Like getClassNamesToCheck, it is final, so the value is fixed
	 * for this type and for every subclass.
	 */
	@Override
	public final String getSchemaUrl() {
		return schemaUrl;
	}
	
	/**
	 * Returns the live static map with its 214 class-to-id entries, shared by all instances like
	 * the name set. Unlike the other two getters it is not final, so a subclass may return a
	 * different table. HashMap.get with a class that is not a key, such as a schema type missing
	 * from both blocks, returns null rather than an id.
	 */
	@Override
	public HashMap<Class<? extends XmlObject>, Integer> getIdentifiableClasses(){
		return identifiableClasses;
	}
}
