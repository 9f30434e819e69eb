package de.evrirel.eedb.network.factory;

import de.evrirel.eedb.network.accessmanagement.Authorized;
import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.IDRangeTable;
import de.evrirel.eedb.network.businessobjects.IServerIrrelevantModelChange;
import de.evrirel.eedb.network.businessobjects.ITransientData;
import de.evrirel.eedb.network.businessobjects.IndependentElementUserBased;
import de.evrirel.eedb.network.businessobjects.Modification;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.can.AbstractSignalEncodingAttributes;
import de.evrirel.eedb.network.businessobjects.can.CANFrame;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.ConfigurationAssignment4Message;
import de.evrirel.eedb.network.businessobjects.can.ConfigurationAssignment4MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.LINComposedFrame;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.PDUConstant;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalEncoding;
import de.evrirel.eedb.network.businessobjects.can.SignalEncodingPhysicalRange;
import de.evrirel.eedb.network.businessobjects.ethernet.ECUPortParameter;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetCluster;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrame;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetModule;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.evrirel.eedb.network.businessobjects.ethernet.SwitchPortParameter;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.CANBusParameter;
import de.evrirel.eedb.network.businessobjects.global.CANNMParameter;
import de.evrirel.eedb.network.businessobjects.global.ConfigurationAssignment4CANBus;
import de.evrirel.eedb.network.businessobjects.global.ConfigurationAssignment4ECU;
import de.evrirel.eedb.network.businessobjects.global.ConfigurationAssignment4LINBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FBlockInstance;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.businessobjects.global.FlexRayClusterParameter;
import de.evrirel.eedb.network.businessobjects.global.FlexRayControllerParameter;
import de.evrirel.eedb.network.businessobjects.global.FlexRayFrame;
import de.evrirel.eedb.network.businessobjects.global.Function;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.LINBusParameter;
import de.evrirel.eedb.network.businessobjects.global.LINSchedule;
import de.evrirel.eedb.network.businessobjects.global.LINSlaveParameter;
import de.evrirel.eedb.network.businessobjects.global.MOSTBus;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.BAPALsg;
import de.evrirel.eedb.network.businessobjects.most.BAPFBlock;
import de.evrirel.eedb.network.businessobjects.most.BAPFLsg;
import de.evrirel.eedb.network.businessobjects.most.BAPFunction;
import de.evrirel.eedb.network.businessobjects.most.BAPParameter;
import de.evrirel.eedb.network.businessobjects.most.HistoryOfChanges;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunctionGroup;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTProcessingModule;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.businessobjects.most.ParameterNumberProperty;
import de.evrirel.eedb.network.businessobjects.review.Bussystem;
import de.evrirel.eedb.network.businessobjects.review.EcuType;
import de.evrirel.eedb.network.businessobjects.review.Requirement;
import de.evrirel.eedb.network.businessobjects.review.RequirementCategory;
import de.evrirel.eedb.network.businessobjects.review.RequirementModule;
import de.evrirel.eedb.network.businessobjects.review.Review;
import de.evrirel.eedb.network.businessobjects.review.ReviewRequirementExportAttribute;
import de.evrirel.eedb.network.businessobjects.review.Vehicle;
import de.evrirel.eedb.network.businessobjects.s3.ExportJob;
import de.evrirel.eedb.network.businessobjects.s3.ExportSchedule;
import de.evrirel.eedb.network.businessobjects.s3.ExportStatus;
import de.evrirel.eedb.network.businessobjects.s3.ReferenceExport;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.CommunicationPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.PortConfigConnection;
import de.evrirel.eedb.network.businessobjects.sbt.ProtectionPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.SignalDeleteRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.SignalImportRequirement;
import de.evrirel.eedb.network.businessobjects.services.Event;
import de.evrirel.eedb.network.businessobjects.services.EventGroup;
import de.evrirel.eedb.network.businessobjects.services.Property;
import de.evrirel.eedb.network.businessobjects.services.RemoteProcedureCall;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.businessobjects.services.datatypes.AbstractDataType;
import de.evrirel.eedb.network.businessobjects.tp.ConfigurationAssignment4TPConnection;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelType;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tp.can.TPCANChannelParameter;
import de.evrirel.eedb.network.businessobjects.tp.can.TPCANNodeParameter;
import de.evrirel.eedb.network.businessobjects.tp.fr.TPFRChannelParameter;
import de.evrirel.eedb.network.businessobjects.tp.fr.TPFRNodeParameter;
import de.evrirel.eedb.network.businessobjects.tp.lin.TPLINChannelParameter;
import de.evrirel.eedb.network.businessobjects.tp.lin.TPLINNodeParameter;
import de.evrirel.eedb.network.businessobjects.wus.WUSFunctionCluster;
import de.evrirel.eedb.network.errorhandling.EEDBErrorHandler;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.util.Partition;
import de.tellevo.attributeRefs.PrimitiveAttributeRef;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.inheritable.InheritableVersionNumber;
import de.tellevo.util.Assert;
import de.tellevo.util.LOG;
import de.tellevo.util.StringUtilities;

import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.eclipse.persistence.exceptions.DatabaseException;
import org.eclipse.persistence.exceptions.EclipseLinkException;
import org.eclipse.persistence.exceptions.OptimisticLockException;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.internal.helper.DatabaseField;
import org.eclipse.persistence.internal.sessions.AbstractSession;
import org.eclipse.persistence.queries.DataReadQuery;
import org.eclipse.persistence.queries.DirectReadQuery;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.queries.ReadObjectQuery;
import org.eclipse.persistence.queries.ReadQuery;
import org.eclipse.persistence.queries.ReportQueryResult;
import org.eclipse.persistence.sessions.DatabaseRecord;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Kapselt sämtliche Queries für eine Datenbank
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public abstract class DBFactory extends AbstractFactory {

	/**
	 * SQL Template: Pattern um die letzte Zeitaktualisierung auf Server-Level lesen zu können
	 * Parameter: 
	 * <br/>
	 * 0 - String: Der Datenbankuser
	 */
	public static final String SELECT_SERVER_QUEUE_TIME = "SELECT QUEUE_DATE FROM %s.S3_SERVER where ROWNUM = 1"; 
	
	/** Threshold for the number of elements in an IN(..values) criteria */
	private static final int IN_LIMIT = 1000;

	private static final String KEY = "<ENCRYPTION_KEY>";
	/** Bezieht sich nicht auf die mit dem Server verfügbaren Klassen, sondern auf den Persistenzdienst */
	public static final Collection<Class<? extends DBObject>> PERSISTENT_CLASSES = new ArrayList<Class<? extends DBObject>>();
	/** A list containing all Classes that haven't been added to the Version-Feature yet */
	public static final Collection<Class<? extends DBObject>> BASELINE_UNSUPPORTED_CLASSES;
	public static final Set<Class<? extends Authorized>> MOST_AUTHORIZABLE_CLASSES;
	
	public static final HashMap<Class<? extends Element>, Class<? extends ConfigurationAssignment>> ELEMENT_CONFIG_ASS_MAP;
	public static final List<Class<?>> BASELINE_TAG_EDITABLES_CLASSES;

	static {
		PERSISTENT_CLASSES.add(Configuration.class);
		PERSISTENT_CLASSES.add(ECU.class);
		PERSISTENT_CLASSES.add(FlexRayControllerParameter.class);
		PERSISTENT_CLASSES.add(CANBus.class);
		PERSISTENT_CLASSES.add(CANBusParameter.class);
		PERSISTENT_CLASSES.add(CANNMParameter.class);
		PERSISTENT_CLASSES.add(LINBus.class);
		PERSISTENT_CLASSES.add(LINBusParameter.class);
		PERSISTENT_CLASSES.add(LINSlaveParameter.class);
		PERSISTENT_CLASSES.add(LINSchedule.class);
		PERSISTENT_CLASSES.add(TransformationModule.class);
		PERSISTENT_CLASSES.add(ProcessingModule.class);
		PERSISTENT_CLASSES.add(LINComposedFrame.class);
		PERSISTENT_CLASSES.add(CANMessage.class);
		PERSISTENT_CLASSES.add(LINFrame.class);
		PERSISTENT_CLASSES.add(FlexRayCluster.class);
		PERSISTENT_CLASSES.add(FlexRayClusterParameter.class);
		PERSISTENT_CLASSES.add(FlexRayChannel.class);
		PERSISTENT_CLASSES.add(PDU.class);
		PERSISTENT_CLASSES.add(MessageStructure.class);
		PERSISTENT_CLASSES.add(Signal.class);
		PERSISTENT_CLASSES.add(MOSTBus.class);
		PERSISTENT_CLASSES.add(MOSTFBlock.class);
		PERSISTENT_CLASSES.add(MOSTFunctionGroup.class);
		PERSISTENT_CLASSES.add(MOSTFunction.class);
		PERSISTENT_CLASSES.add(MOSTParameter.class);
		PERSISTENT_CLASSES.add(MOSTProcessingModule.class);
		PERSISTENT_CLASSES.add(MOSTUnit.class);
		PERSISTENT_CLASSES.add(BAPFBlock.class);
		PERSISTENT_CLASSES.add(BAPFunction.class);
		PERSISTENT_CLASSES.add(BAPParameter.class);
		PERSISTENT_CLASSES.add(BAPALsg.class);
		PERSISTENT_CLASSES.add(BAPFLsg.class);
		
		PERSISTENT_CLASSES.add(SignalEncoding.class);
		PERSISTENT_CLASSES.add(User.class);
		
		PERSISTENT_CLASSES.add(Vehicle.class);
		PERSISTENT_CLASSES.add(EcuType.class);
		PERSISTENT_CLASSES.add(Review.class);
		PERSISTENT_CLASSES.add(Bussystem.class);
		PERSISTENT_CLASSES.add(Requirement.class);
		PERSISTENT_CLASSES.add(RequirementModule.class);
		PERSISTENT_CLASSES.add(RequirementCategory.class);
		PERSISTENT_CLASSES.add(TPChannelType.class);
		PERSISTENT_CLASSES.add(TPFRChannelParameter.class);
		PERSISTENT_CLASSES.add(TPFRNodeParameter.class);
		PERSISTENT_CLASSES.add(TPConnection.class);
		PERSISTENT_CLASSES.add(TPCANChannelParameter.class);
		PERSISTENT_CLASSES.add(TPCANNodeParameter.class);		
		PERSISTENT_CLASSES.add(TPLINChannelParameter.class);
		PERSISTENT_CLASSES.add(TPLINNodeParameter.class);
		//sbt		
		PERSISTENT_CLASSES.add(SignalDeleteRequirement.class);
		PERSISTENT_CLASSES.add(SignalImportRequirement.class);
		PERSISTENT_CLASSES.add(CommunicationPortRequirement.class);
		PERSISTENT_CLASSES.add(ProtectionPortRequirement.class);
		PERSISTENT_CLASSES.add(WUSFunctionCluster.class);
		
		PERSISTENT_CLASSES.add(PDUConstant.class);
		
		PERSISTENT_CLASSES.add(ExportSchedule.class);
		PERSISTENT_CLASSES.add(ReferenceExport.class);
		PERSISTENT_CLASSES.add(EthernetBus.class);
		PERSISTENT_CLASSES.add(EthernetCluster.class);
		PERSISTENT_CLASSES.add(EthernetFrame.class);
		PERSISTENT_CLASSES.add(EthernetModule.class);
		PERSISTENT_CLASSES.add(EthernetPDU.class);
		
		PERSISTENT_CLASSES.add(SwitchPortParameter.class);
		PERSISTENT_CLASSES.add(ECUPortParameter.class);
		
		PERSISTENT_CLASSES.add(Function.class);
		PERSISTENT_CLASSES.add(IDRangeTable.class);
		
		PERSISTENT_CLASSES.add(CANFrame.class);
		PERSISTENT_CLASSES.add(FlexRayFrame.class);
		
		PERSISTENT_CLASSES.add(Service.class);
		PERSISTENT_CLASSES.add(Property.class);
		PERSISTENT_CLASSES.add(RemoteProcedureCall.class);
		PERSISTENT_CLASSES.add(EventGroup.class);
		PERSISTENT_CLASSES.add(Event.class);
		PERSISTENT_CLASSES.add(AbstractDataType.class);
			
		
		BASELINE_UNSUPPORTED_CLASSES = new ArrayList<Class<? extends DBObject>>();
		
		BASELINE_UNSUPPORTED_CLASSES.add(Vehicle.class);
		BASELINE_UNSUPPORTED_CLASSES.add(EcuType.class);
		BASELINE_UNSUPPORTED_CLASSES.add(Review.class);
		BASELINE_UNSUPPORTED_CLASSES.add(Bussystem.class);
		BASELINE_UNSUPPORTED_CLASSES.add(Requirement.class);
		BASELINE_UNSUPPORTED_CLASSES.add(RequirementModule.class);
		BASELINE_UNSUPPORTED_CLASSES.add(RequirementCategory.class);
		
		// The initial capacity is only a sizing hint for the hash set.
		MOST_AUTHORIZABLE_CLASSES = new HashSet<Class<? extends Authorized>>(50);
		MOST_AUTHORIZABLE_CLASSES.add(MOSTBus.class);
		MOST_AUTHORIZABLE_CLASSES.add(MOSTFBlock.class);
		MOST_AUTHORIZABLE_CLASSES.add(MOSTFunction.class);
		MOST_AUTHORIZABLE_CLASSES.add(MOSTFunctionGroup.class);
		MOST_AUTHORIZABLE_CLASSES.add(MOSTParameter.class);
		MOST_AUTHORIZABLE_CLASSES.add(MOSTProcessingModule.class);
		
		// Each element class is mapped to the assignment class that holds its configuration
		// membership.
		ELEMENT_CONFIG_ASS_MAP = new HashMap<Class<? extends Element>, Class<? extends ConfigurationAssignment>>();
		ELEMENT_CONFIG_ASS_MAP.put(CANBus.class, ConfigurationAssignment4CANBus.class);
		ELEMENT_CONFIG_ASS_MAP.put(ECU.class, ConfigurationAssignment4ECU.class);
		ELEMENT_CONFIG_ASS_MAP.put(LINBus.class, ConfigurationAssignment4LINBus.class);
		ELEMENT_CONFIG_ASS_MAP.put(MessageStructure.class, ConfigurationAssignment4MessageStructure.class);
		ELEMENT_CONFIG_ASS_MAP.put(Message.class, ConfigurationAssignment4Message.class);
		ELEMENT_CONFIG_ASS_MAP.put(TPConnection.class, ConfigurationAssignment4TPConnection.class);
		
		BASELINE_TAG_EDITABLES_CLASSES = new ArrayList<Class<?>>();
		BASELINE_TAG_EDITABLES_CLASSES.add(ReferenceExport.class);
	}

	/** 
	 * Liest zu einer partiellen Element-Liste die entsprechenden nötigen Konfigurationszuordnungen nach 
	 *
	 */
	private void readConfigAssignmentsOfPartialObjects(Class<? extends Element> cl, Collection<? extends Element> col) {
		if (!Element.class.isAssignableFrom(cl)) {
			return;
		}
		
		// evtl. Konfigurationszuordnungen der Elemente lesen
		if (!col.isEmpty()) {
			// Klasse jeweils direkt heraussuchen.
			// Das muss extra gemacht werden, weil z.B. Partielle Messageobjekte
			// mit Messages vermischt sein können. Dann würde - wenn man auf cl verlässt -
			// für den Assignment sicherlich das falsche Objekt gefunden
			Set<Class<? extends Element>> concreteClasses = new HashSet();
			Set<Class<? extends ConfigurationAssignment>> assignmentClasses = new HashSet();
			// The concrete classes are collected from the objects themselves rather than from cl,
			// because one collection can mix partial objects of several subclasses. Each new class
			// contributes the class of the assignment it creates, so the query covers every
			// matching assignment table once.
			for (Element e : col) {
				if (concreteClasses.add(e.getClass())) {
					// A throwaway assignment is created only to learn its runtime class. This
					// happens once per distinct element class, because add() returns false for a
					// class already seen.
					assignmentClasses.add(e.createNewConfigurationAssignment().getClass());
				}
			}
			
			// If the query fails, the handler is called and the loop below runs over an empty
			// result, so no assignments are added.
			Collection<DatabaseRecord> resultCollection = Collections.emptyList();
			try {
				resultCollection = (Collection) session.executeQuery(DBFactoryQueryBuilder.readConfigAssignmentOfPartialObjects(getDBApplicationUser(), concreteClasses, assignmentClasses));
			} catch (DatabaseException e) {
				handleDatabaseException(e);
			}
			
			Map<Long, Element> elements = new HashMap();
			for (Element e : col) {
				elements.put(e.getId().longValue(), e);
			}

			Map<Long, Configuration> configs = new HashMap();
			// All configurations are loaded once into a map by id, so each row can resolve both
			// its configuration id and its version-number configuration id without issuing a
			// further query.
			for (Configuration cfg : readAllObjects(Configuration.class)) {
				configs.put(cfg.getId().longValue(), cfg);
			}
			
			for (DatabaseRecord row : resultCollection) {
				// Every row is read by position: element id, configuration id, the selected flag,
				// the version number, the inherit flag, and the configuration id used as the
				// version-number source. The query builder must keep this column order.
				Number eid = (Number) row.getValues().get(0);
				Number cid = (Number) row.getValues().get(1);
				String s = (String) row.getValues().get(2);
				String versionNumber = (String) row.getValues().get(3);
				String versionNumberInherit = (String) row.getValues().get(4);
				Number versionNumberConfig = (Number) row.getValues().get(5);

				Element e = elements.get(eid.longValue());
				// A row may refer to an element that is not in col, for example when the query
				// matches by class across more objects than were loaded. Such a row is skipped.
				if (e == null) {
					continue;
				}
				Configuration c = configs.get(cid.longValue());

				// Assoziation neu anlegen
				ConfigurationAssignment ca = e.addConfigurationAssignment(c);
				if (s != null) {
					// The selected flag is stored as the text "JA" or "NEIN". Any other non-null
					// value fails the assertion, and null means the flag is inherited.
					Assert.isTrue("JA".equals(s) || "NEIN".equals(s));
					ca.getSelected().setValue("JA".equals(s));
				} else {
					ca.getSelected().setInherit();
				}	
				
				// The version number is chosen by precedence. An explicit number wins; otherwise a
				// referenced configuration supplies it; otherwise "NEIN" in the inherit column
				// means it is not inherited. If none of these applies, the assignment keeps its
				// default.
				if (StringUtilities.notEmpty(versionNumber)) {
					ca.setVersionNumber(new InheritableVersionNumber(versionNumber));
				} else if (versionNumberConfig != null) {
					ca.setVersionNumber(new InheritableVersionNumber(configs.get(versionNumberConfig.longValue())));
				} else if (StringUtilities.equals("NEIN", versionNumberInherit)) {
					ca.setVersionNumber(new InheritableVersionNumber(false));
				}
			}
		}
	}
	
	/**
	 * Reads all Port-Configurations
	 * @param col the port requirements to update
	 */
	private void readConfigAssignmentsOfPortRequirement(Class<AbstractPortRequirement> cl, Collection<AbstractPortRequirement> col) {
		if(col.isEmpty()) {
			return;
		}
		
		//Caching
		Map<Long, Collection<PortConfigConnection>> pcMap = new HashMap<Long, Collection<PortConfigConnection>>();  //portID:PortConfigConnection
		Collection<PortConfigConnection> portConfigs = readAllPartialObjects(PortConfigConnection.class);
		for (PortConfigConnection pcc : portConfigs) { 
			BigInteger portID = pcc.getPortId();
			// Connections are grouped by port id, so that each requirement can pick up all of its
			// connections with a single map lookup instead of scanning portConfigs each time.
			if(pcMap.get(portID.longValue()) == null) { //portID not yet in hashMap
				pcMap.put(portID.longValue(), new HashSet<>());
			}
			pcMap.get(portID.longValue()).add(pcc);
		}
	
		for(AbstractPortRequirement req : col) { 
			// A requirement's id is used as the key here, so it must match the port id stored on
			// its PortConfigConnection rows. A requirement without any matching connections is
			// left unchanged.
			Collection<PortConfigConnection> coll = pcMap.get(req.getId().longValue());
			if(coll != null) { //mapping found
				for(PortConfigConnection cfg: coll) { //for each connection with same ID add it to the requirement
					req.addConfigConnection(cfg);
				}
			}
		}
	}
	
	/** 
	 * Reads all fblockInstances for the function-list
	 *
	 */
	@SuppressWarnings("unused")
	private void readFBlockInstancesOfFunction(Class<Function> cl, Collection<Function> col) {
		if(col.isEmpty()) {
			return;
		}
		
		Map<Long, Collection<FBlockInstance>> fBlockInstances = new HashMap<Long, Collection<FBlockInstance>>();
		for(FBlockInstance instance : readAllObjects(FBlockInstance.class)) {
			// Instances are grouped by the id of their owner, and each function then takes the
			// instances whose owner id equals its own id.
			BigInteger id = instance.getOwner().getId();
			if(fBlockInstances.get(id.longValue()) == null) {
				fBlockInstances.put(id.longValue(), new HashSet<>());
			}
			fBlockInstances.get(id.longValue()).add(instance);
		}
		
		for(Function function : col) {
			Collection<FBlockInstance> coll = fBlockInstances.get(function.getId().longValue());
			if(coll != null) { // fBlockfound
				for(FBlockInstance instance : coll) { //for each instance add it to function
					function.addFBlockInstance(instance);
				}
			}
		}
	}
	
	protected abstract void handleDatabaseException(DatabaseException de);
	
	protected <T> Collection<T> executeQuery(Class<T> objectClass, ReadQuery query){
		Collection<T> resultCollection = Collections.emptyList();
		try {
			resultCollection = (Collection<T>)session.executeQuery(query);
		} catch (DatabaseException e) {
			handleDatabaseException(e);
		}
		return resultCollection;
	}
	
	protected <T extends IDBObject> T executeObjectQuery(Class<T> objectClass, ReadQuery query){
		T resultCollection = null;
		try {
			resultCollection = (T) session.executeQuery(query);
		} catch (DatabaseException e) {
			handleDatabaseException(e);
		}
		return resultCollection;
	}

	/** 
	 * Liefert den Applikationsnutzer der Datenbankverbindung (getrimmt, leer statt null).
	 * Tabellen werden mit "applicationUser"."tablename" angesprochen
	 */
	public String getDBApplicationUser() {
		// A null application user becomes "", and any other value is trimmed, so callers that
		// prefix table names never see null or surrounding blanks.
		return dbApplicationUser!=null? dbApplicationUser.trim() : "";
	}
	
	/** 
	 * Liefert alle Verbindungsparameter zur Datenbank
	 */
	public static String getDBProductionConnectionString() {
		return INISettings.getParameter("ConnectionString");
	}
	
	/**
	 * Returns the role of the DB Developer, which received the DATA security rights through PUBLIC
	 */
	protected static String getBusnetDeveloperRole() {
		return INISettings.getParameter("BusnetDeveloperRole");
	}
	
	/**
	 * Returns the stored encrypted password of the DB developer, which received the DATA security rights through PUBLIC
	 */
	protected static String getEncryptedBusnetDeveloperPassword() {
		return INISettings.getParameter("BusnetDeveloperPassword");
	}

	/** 
	 * Liefert den Schlüssel, mit dem die Passwörter verschlüsselt werden
	 */
	public static String getKey(){
		return KEY;
	}
	
	private final String dbApplicationUser;
	
	/** Error Handler for database exceptions */
	protected EEDBErrorHandler errorHandler; 
	
	protected AbstractSession session;
	protected UnitOfWork unitOfWork;
	
	public static final int MAX_SQL_LOG_LINE_NUMBER = 100;
	private final String[] sqlLogLines = new String[MAX_SQL_LOG_LINE_NUMBER];
	private int lastSqlLogLineNumber = 0;
	
	private UserAsRole user;
	
	public DBFactory(EEDBErrorHandler errorHandler, IFactoryController controller, String applicationUser) {
		super(controller);
		this.errorHandler = errorHandler;
		this.dbApplicationUser = applicationUser;
		}

	/** 
	 * Liefert die Liste aller persistenten Klassen, das die Datenbank unterstützt 
	 */
	@Override
	public Collection<Class<? extends DBObject>> getPersistentClasses() {
		return PERSISTENT_CLASSES;
	}
	
	public abstract void handleSevereException(Throwable e);

	public abstract void handleOptimisticLockException(OptimisticLockException oe);
	
	public abstract void handleInconsistentDataException(InconsistentDataException de);

	/** 
	 * Liefert ein Objekt, das auf obj verweist, oder null, wenn es keines gibt.
	 * Unterstützt werden Benutzer (User) und Konfigurationen.
	 * @return das referenzierende Objekt oder null
	 */
	@Override
	public Object hasAnyReferenceTo(Object obj) {
		Collection<Class<?>> objectClasses = new ArrayList<Class<?>>();
		// Only users and configurations can be checked. For any other object the list stays empty,
		// an error is logged and null is returned.
		if(obj instanceof User)
		{
			objectClasses.add(Version.class);
			objectClasses.add(Requirement.class);
			objectClasses.add(RequirementModule.class);
			objectClasses.add(Review.class);
		}
		if(obj instanceof Configuration)
		{
			objectClasses.add(Element.class);			
		}
		// One reference expression is built from obj and reused for every candidate class.
		Expression exp = DBFactoryQueryBuilder.getReferenceExpression(obj);

		
		if(objectClasses.isEmpty()) {
			LOG.logger().error("Für die Objektklasse " + obj.getClass() + " können keine Referenzen ermittelt werden.");
			return null;
		} else {
			// The classes are checked in order, and the first class that has a referencing row
			// decides the result.
			for(Class<?> objectClass : objectClasses) {
				Object anyRef = session.executeQuery(DBFactoryQueryBuilder.hasAnyReferenceTo(objectClass, exp));
				if(anyRef != null) {
					// A physical range or a number property is not returned itself. Its owning
					// encoding attributes or parameter is returned instead, as the object that
					// refers to obj.
					if(anyRef instanceof SignalEncodingPhysicalRange) {
							return ((SignalEncodingPhysicalRange)session.readObject(anyRef)).getSignalEncodingAttributes();
					}
					else if(anyRef instanceof ParameterNumberProperty) {
								return ((ParameterNumberProperty)session.readObject(anyRef)).getParameter();
						}
					else {
							return session.readObject(anyRef);
						} 
				}
			}
		}
		return null;
	}
	
	/** 
	 * Liefert alle Rechte eines Benutzers
	 */
	@Override
	public Collection<Version> getUsersRights(User user) {
		return executeQuery(Version.class, DBFactoryQueryBuilder.getUsersRights(getDBApplicationUser(), user));
	}
	
	@Override
	public Collection<IndependentElementUserBased> getReviewUsersRights(User user) {
		Collection<IndependentElementUserBased> returnList = new ArrayList<>();		
		
		// Each review-related class is mapped to its table, its user link table and its id column.
		// These three names are passed by position to the query builder.
		HashMap<Class, String[]> classesToTableColumns = new HashMap<>();
		String[] requirement = {"S_REQ", "S_REQ_X_EEUSER", "REQ_ID"};
		classesToTableColumns.put(Requirement.class, requirement);
		String[] requirementModule = {"S_REQ_MODULE", "S_REQ_MODULE_X_EEUSER", "REQ_MODULE_ID"};
		classesToTableColumns.put(RequirementModule.class, requirementModule);
		String[] review = {"S_REVIEW", "S_REVIEW_X_EEUSER", "REVIEW_ID"};
		classesToTableColumns.put(Review.class, review);
		
		for(Map.Entry<Class, String[]> entry: classesToTableColumns.entrySet())
		{
		returnList.addAll(executeQuery(entry.getKey(), DBFactoryQueryBuilder.getReviewUsersRights(getDBApplicationUser(), user, entry.getKey(), entry.getValue())));
		}
		
		return returnList;
	}

	/**
	 * Liefert die Collection aller Modifications der übergebenen User.
	 */
	@Override
	public Collection<Modification<? extends HistoryOfChanges>> getModifications(User user) 
	{
		Collection<Modification<? extends HistoryOfChanges>> returnList = new ArrayList<>();
		for(Modification<? extends HistoryOfChanges> modification : executeQuery(Modification.class, DBFactoryQueryBuilder.getModifications(user))) {
			returnList.add(modification);
		}
		return returnList;
	}	
	
	
	/** 
	 Liefert, ob die Datenbank aktuell geöffnet ist
	 */
	public boolean isConnected(){
		if (session == null) {
			return false;
		}
		return session.isConnected();
	}
	
	/**
	 * @return true if this database does file based operations in a simulated DB
	 */
	@Override
	public boolean isFileBased() {
		return false;
	}
	
	/** 
	 * loggt protokolle?
	 */
	public void logMessages(boolean log){
		if (log) {
			// Level 5 is the log level that this session receives when logging is turned on.
			session.setLogLevel(5);
		} else {
			session.dontLogMessages();
		}
	}
	
	/** 
	 *Liefert eine neue Instanz von elementClass 
	 */
	@Override
	public Object newInstance(Class elementClass) {
		Object element=null;
		try{
			// newInstance() requires a public no-argument constructor. If it fails, the error is
			// logged and null is returned.
			element = elementClass.newInstance();
			
			// Getter aufrufen, damit die zugehörigen Werte angelegt werden
			if (elementClass == MOSTParameter.class || elementClass == BAPParameter.class){
				((AbstractParameter)element).getProperty();
			}

			if(elementClass == CANMessage.class) {
				((CANMessage)element).getMessageType();
			}
			// Creating any object that is not marked as server-irrelevant also updates the change
			// information.
			if (!(element instanceof IServerIrrelevantModelChange)) {
				updateLastChanged();
			}
			
		} catch (InstantiationException ie) {
			logError("Could not instantiate a new object", ie);
		} catch (IllegalAccessException iae) {
			logError("Illegal Access Exception", iae);
		}
		return element;

	}

	/**
	 * Liest alle Elemente der entsprechenden Klasse
	 * @param objectClass Klasse der Objekte, die zu lesen sind
	 * @return Collection Liste der Element
	 */
	@Override
	public <TB extends DBObject> Collection<TB> readAllObjects(Class<TB> objectClass) {
		return executeQuery(objectClass, DBFactoryQueryBuilder.readAllObjects(objectClass));
	}
	
	/**
	 * Liest alle Elemente der entsprechenden Klasse
	 * @param objectClass Klasse der Objekte, die zu lesen sind
	 * @return Collection Liste der Element
	 */
	@Override
	public <TB extends DBObject> Collection<TB> readAllObjectsMaintainOriginalOrder(Class<TB> objectClass) {
		// This database keeps no separate order, so this is the same read as readAllObjects.
		return readAllObjects(objectClass);
	}

	
	
	/**
	 * Liest alle Elemente der angegebenen Klasse, die der Konfiguration zugeordnet sind.
	 * @param config Konfiguration
	 * @param objectClass Klasse der zu lesenden Objekte
	 */
	@Override
	public <TB extends DBObject> Collection<TB> readAllObjectsFromConfiguration(Configuration config, Class<TB> objectClass){
		if (Element.class.isAssignableFrom(objectClass) && config != null) {
			// For abstract classes, the ids are first determined from partial objects in memory
			// and then read in chunks. Concrete classes use a single query built for this purpose.
			if (Modifier.isAbstract(objectClass.getModifiers())) {
				// EVIL PERFORMANCE !!!!!!!!!!!!!!
				return readAllObjectsFromConfigurationOld(config, objectClass);
			} else {
				return (Collection<TB> ) session.executeQuery(DBFactoryQueryBuilder.readAllObjectsFromConfiguration(getDBApplicationUser(), config, (Class) objectClass));
			}
		} else {
			return readAllObjects(objectClass);
		}
	}
	
	/**
	 * Liest alle Elemente der angegebenen Klasse, die der Konfiguration zugeordnet sind.
	 * @param config Konfiguration
	 * @param objectClass Klasse der zu lesenden Objekte
	 * @return Collection Liste der Element
	 */
	public <TB extends DBObject> Collection<TB> readAllObjectsFromConfigurationOld(Configuration config, Class<TB> objectClass){
		if (Element.class.isAssignableFrom(objectClass) && config != null) {
			List<Long> ids = readPartialObjectIDsFromConfiguration(config, objectClass);
			// An empty id list returns early, because getIdsInExpression would produce no criteria
			// at all and the query would then read every object of the class.
			if(ids.isEmpty()) {
				return Collections.EMPTY_LIST;
			} else {
				ReadAllQuery query = DBFactoryQueryBuilder.readAllObjects(objectClass);
				query.setSelectionCriteria(getIdsInExpression(ids));
				return executeQuery(objectClass, query);
			}
		} else {
			return readAllObjects(objectClass);
		}
	}

	private Expression getIdsInExpression(List<Long> ids) {
		ExpressionBuilder eb = new ExpressionBuilder();
		Expression exp = null;
		
		// The id list is split into chunks of at most IN_LIMIT values, which are OR-ed together,
		// because a single IN list is capped at 1000 elements. For example, 2500 ids give IN(1000)
		// OR IN(1000) OR IN(500). An empty list leaves exp null.
		List<List<Long>> partitions = Partition.partition(ids, IN_LIMIT);
		for (int i = 0; i < partitions.size(); i++) {
			if(exp == null)
				exp = eb.get("mId").in(partitions.get(i).toArray());
			else
				exp = exp.or(eb.get("mId").in(partitions.get(i).toArray()));
		}
		return exp;
	}

	private List<Long> readPartialObjectIDsFromConfiguration(Configuration config, Class<?> objectClass) {
		// The ids go through a HashSet, so duplicate ids in the partial result are collapsed
		// before the IN lists are built.
		Collection<Long> ids = new HashSet<Long>();
		Collection<?> col = readAllPartialObjects(objectClass);
		for (Iterator<?> iter = col.iterator(); iter.hasNext();) {
			Element element = (Element)iter.next();
			// Membership is tested against the original version of the configuration, not the
			// working clone that was passed in.
			if (element.isInConfiguration(getOriginalVersionOfObject(config))) {
				ids.add(element.getId().longValue());
			}
		}
		
		return new ArrayList<Long>(ids);
	}

	/**
	 * Liest alle Elemente der angegebenen Klasse, die der aktuellen Konfiguration zugeordnet sind.
	 * @param objectClass Klasse, die zu lesen sind
	 * @return Collection Liste der Element
	 */
	@Override
	public Collection readAllObjectsFromConfiguration(Class objectClass){
		return readAllObjectsFromConfigurationOld(getConfiguration(), objectClass);
	}

	/**
	 * Liest alle Elemente der entsprechenden Klasse, die denselben Namen haben
	 * @param objectClass  Klasse, die das Objekt referenzieren
	 * @param name String zu suchender Name
	 * @return Collection Liste der Element
	 */
	@Override
	public Collection readAllObjectsWithName(Class objectClass, String name) {
		ReadAllQuery query = DBFactoryQueryBuilder.readAllObjects(objectClass);
		Expression exp = new ExpressionBuilder();
		Expression prefixExp;
		
		//Leerer Name -> Null
		if (name.length() == 0){
			prefixExp = exp.get("name").isNull();
		} else {
			prefixExp = exp.get("name").equal(name);
		}
	    query.setSelectionCriteria(prefixExp);
		return executeQuery(objectClass, query);
	}
	
	/**
	 * Liest alle partiellen Elemente der angegebenen Klasse, die denselben Namen haben
	 * @param objectClass  Klasse, die das Objekt referenzieren
	 * @param name String zu suchender Name
	 * @return Collection Liste der Element
	 */
	@Override
	public Collection readAllPartialObjectsWithName(Class objectClass, String name) {
		ReadAllQuery query = DBFactoryQueryBuilder.readAllObjects(objectClass);
		DBFactoryQueryBuilder.addPartialAttributes(query, objectClass);
		Expression exp = new ExpressionBuilder();
		Expression prefixExp;
		
		//Leerer Name -> Null
		if (name.length() == 0){
			prefixExp = exp.get("name").isNull();
		} else {
			prefixExp = exp.get("name").equal(name);
		}
	    query.setSelectionCriteria(prefixExp);
		return executeQuery(objectClass, query);
	}
	
	/**
	 * Liest alle Elemente der entsprechenden Klasse, die ein Attribut attributeName dem Wert name haben
	 * @param clazz  Klasse, die das Objekt referenzieren
	 * @param attributeName Name des zu suchenden Attributs
	 * @param name String zu suchender Name
	 * @return Collection Liste der Element
	 */
	@Override
	public Collection readAllObjectsWithAttribute(Class clazz, PrimitiveAttributeRef attributeName, String name) {
		return readAllObjectsWithAttribute(clazz, attributeName.getName(),name);
	}

	/** 
	* Liest alle Element der entsprechenden Klasse, deren ID hier enthalten ist
	*
	*/
	@Override
	public <T extends DBObject> Collection<T> readAllObjectsWithIDs(Class<T> elementClass, Collection<BigInteger> ids){
		ReadAllQuery query = DBFactoryQueryBuilder.readAllObjects(elementClass);
		Expression exp = new ExpressionBuilder();
		Expression prefixExp = exp.get("mId").in(ids);
	    query.setSelectionCriteria(prefixExp);
		return executeQuery(elementClass, query);
}

	/** 
	* Liest das Element mit der ID
	*/
	@Override
	public <T extends IDBObject> T readObjectWithID(Class<T> elementClass, BigInteger id){
		// A null id returns null without running a query.
		if (id == null) {
			return null;
		}
		ReadObjectQuery query = new ReadObjectQuery(elementClass);
		Expression exp = new ExpressionBuilder();
		Expression prefixExp = exp.get("mId").equal(id);
	    query.setSelectionCriteria(prefixExp);
		return executeObjectQuery(elementClass, query);
	}

	/**
	 * Liest alles Elemente der entsprechenden Klasse, die ein Attribut attributeName den Wert value haben
	 * Ist value null oder leer, wird nach NULL Werten im Attribut attributeName verglichen
	 * @param clazz  Klasse, die das Objekt referenzieren
	 * @param attributeName Name des zu suchenden Attributs
	 * @param value zu suchender Wert
	 * @return Collection Liste der Element
	 */
	@Override
	public <TB extends DBObject> Collection<TB> readAllObjectsWithAttribute(Class<TB> clazz, String attributeName, Object value) {
		ReadAllQuery query = DBFactoryQueryBuilder.readAllObjects(clazz);
		Expression exp = new ExpressionBuilder();
		
		Expression prefixExp;
		
		// A null value or an empty string both match NULL in the column. A Collection becomes an
		// IN clause, and any other value becomes an equality test.
		if (value == null || value instanceof String && ((String)value).length() == 0) {
			prefixExp = exp.get(attributeName).isNull();
		} else if (value instanceof Collection) {
			prefixExp = DBFactoryQueryBuilder.buildInClause(attributeName, (Collection)value);
			// IN queries can return many rows, so the JDBC fetch size is raised to fetch them in
			// larger batches.
			query.setFetchSize(2000);
		} else {
			prefixExp = exp.get(attributeName).equal(value);
		}
		query.setSelectionCriteria(prefixExp);
		
		return executeQuery(clazz, query);
	}
	
	/**
	 * Liest alles Elemente der entsprechenden Klasse, die ein Attribut
	 * $table.$column den Wert $value haben.
	 * 
	 * @param clazz Klasse, die das Objekt referenzieren
	 * @param table Datenbanktabelle
	 * @param column Datenbankspalte
	 * @param value zu suchender Wert
	 * @return Collection Liste der Element
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Collection readAllObjectsWithAttribute(Class clazz, String table, String column, Object value) {
		// Table, column and value must all be given. The criteria compares the raw database field
		// and does not go through a mapped attribute.
		Assert.isTrue(StringUtilities.notEmpty(table), "Database table expected !");
		Assert.isTrue(StringUtilities.notEmpty(column), "Database column expected !");
		Assert.isNotNull(value, "Non-null value expected !");
		
		ReadAllQuery query = DBFactoryQueryBuilder.readAllObjects(clazz);
		Expression exp = new ExpressionBuilder();
		query.setSelectionCriteria(exp.getField(new DatabaseField(column, table)).equal(value));
		
		return executeQuery(clazz, query);
	}
	
	/**
	 * Liest alles Elemente der entsprechenden Klasse, die denselben Namen haben
	 * und der aktuellen Konfiguration enthalten sind
	 * @param objectClass  Klasse, die das Objekt referenzieren
	 * @param name String zu suchender Name
	 * @return Collection Liste der Element, die in der Konfiguration enthalten sind
	 */
	@Override
	public Collection readAllObjectsWithNameFromConfiguration(Class objectClass, String name) {
		Collection col = readAllObjectsWithName(objectClass, name);
		if (Element.class.isAssignableFrom(objectClass)) {
			// Filtering happens in memory after the name query, removing through the iterator
			// every element that the current configuration does not contain.
			for (Iterator i= col.iterator(); i.hasNext();) {
				Element e = (Element)i.next();
				if (!getConfiguration().contains(e)) {
					i.remove();
				}
			}
		}
		return col;
	}
	
	/** 
	 * Liest alle partiellen Objekte der Klasse objectClass ein 
	 */
	@Override
	public Collection readAllPartialObjects(Class objectClass) {
		return readAllPartialObjectsWithIDs(objectClass, null);
	}
	
	@Override
	public Collection readAllPartialObjectsWithIDs(Class objectClass, Collection<BigInteger> ids) {
		ReadAllQuery query = DBFactoryQueryBuilder.readAllObjects(objectClass);
		// Signals are read with a larger fetch size than the other classes, 2000 rows per round
		// trip instead of 500.
		query.setFetchSize(objectClass == Signal.class ? 2000 : 500);
		DBFactoryQueryBuilder.addPartialAttributes(query, objectClass);	
		// A null or empty id collection means no restriction, so all partial objects of the class
		// are read.
		if(!CollectionsOps.isEmpty(ids)){
			Expression exp = new ExpressionBuilder();
			Expression prefixExp = exp.get("mId").in(ids);
		    query.setSelectionCriteria(prefixExp);
		}
		Collection res = executeQuery(objectClass, query);

		// The partial objects are completed with their configuration assignments, and, depending
		// on type, with port connections or FBlock instances. This is done after the read, because
		// those attributes are not part of the partial query.
		readConfigAssignmentsOfPartialObjects(objectClass, res);
		if(AbstractPortRequirement.class.isAssignableFrom(objectClass)) {
			readConfigAssignmentsOfPortRequirement(objectClass, res);
		}else if(Function.class.isAssignableFrom(objectClass)) {
			readFBlockInstancesOfFunction(objectClass, res);
		}

		return res;
	}
	
	/**
	 * Liest all ConfigurationAssignments für eine bestimmte Baseline ein
	 * @return Collection<ConfigurationAssignment> die eingelesenen Zuordnungen
	 */
	@Override
	public Collection<ConfigurationAssignment> readAllConfigurationAssignmentsFor(Configuration cfg) {
		ReadAllQuery query = new ReadAllQuery();
		query.setReferenceClass(ConfigurationAssignment.class);
		ExpressionBuilder eb = new ExpressionBuilder();
		query.setSelectionCriteria(eb.get("configuration").equal(cfg));
		
		return executeQuery(ConfigurationAssignment.class,query);
	}
	
	/**
	 * Liest das Objekt aus der Datenbank; ist es dort nicht vorhanden, wird eine IllegalStateException geworfen
	 */
	@Override
	public <T> T readObject(Object o) {
		// With no session, the result is null. An object that cannot be found in the database
		// throws an exception instead of returning null.
		if (session == null) {
			return null;
		}
		Object result = session.readObject(o);
		if (result != null) {
			return (T) result;
		}
		throw new IllegalStateException("Object not found in database: " + o);
	}

	/**
	 * Liest die aktuelle Zeit aus der Datenbank
	 */
	@Override
	public Timestamp getDatabaseTime(){
		Collection<?> result = (Collection) session.executeQuery(new DirectReadQuery("SELECT sysdate from dual"));
		// An empty result yields null; otherwise the first row's single column is returned as the
		// timestamp.
		return (result.isEmpty()? null : (Timestamp)result.iterator().next()); 
	}
	
	/**
	 * Liest die Zeit, zu der auf Server-Level zuletzt eine Aktualisierung im Datenbestand statt fand, aus der Datenbank
	 */
	@Override
	public Timestamp getServerTime(){
		// The schema name is inserted into the %s of the template, so the table is read from the
		// application user's schema.
		Collection<?> result = (Collection) session.executeQuery(new DirectReadQuery(String.format(SELECT_SERVER_QUEUE_TIME, getDBApplicationUser())));
		return (result.isEmpty()? null : (Timestamp)result.iterator().next()); 
	}

	/**
	 * Liest alle Reviews mit dem ReminderDate bis heute und gibt diese als Liste zurueck
	 */
	@Override
	public List<Review> readAllReviewsWithReminderDateUntilToday() {
		// The query returns a List here, which is cast directly.
		return (List<Review>)session.executeQuery(DBFactoryQueryBuilder.readAllReviewsWithReminderDateUntilToday(getDBApplicationUser()));
	}

	/**
	 * Liest alle aktiven ExportJobs in Abhängigkeit des Users und des Finishdate.
	 * @return List<ExportJob> die aktiven ExportJobs
	 */
	@Override
	public List<ExportJob> readAllActiveExportJobs(User user, Timestamp finishDate) {
		// The result is copied into a new ArrayList, so callers can change it without affecting
		// the query result.
		return new ArrayList<ExportJob>((Collection<ExportJob>) session.executeQuery(DBFactoryQueryBuilder.readAllActiveExportJobs(getDBApplicationUser(), user, finishDate)));
	}

	/**
	 * Liest alle ExportJobs mit dem übergebenen ExportStatus.
	 * @return List<ExportJob> die gefundenen ExportJobs
	 */
	@Override
	public List<ExportJob> readAllExportJobsWithStatus(ExportStatus status) {
		return new ArrayList<ExportJob>((Collection<ExportJob>) session.executeQuery(DBFactoryQueryBuilder.readAllExportJobsWithStatus(getDBApplicationUser(), status)));
	}

	@Override
	public PDUConstant readNextFreePDUConstant(boolean useStatic, int length) {
		Collection<PDUConstant> pduConstants = (Collection<PDUConstant>) session.executeQuery(DBFactoryQueryBuilder.readNextFreePDUConstant(getDBApplicationUser(), useStatic, length));
		// Only the first row is taken, so the order in which the query returns candidates decides
		// which constant counts as the next free one. No row gives null.
		return pduConstants.isEmpty() ? null : pduConstants.iterator().next();
	}	
	
	@Override
	public <T> Collection<T> readAllQuery(String sqlSelect, Class<T> refClass) {
		// Mapped classes are read as objects from the raw SQL. Any other target type is read as
		// plain rows that must contain exactly one column each.
		if (DBObject.class.isAssignableFrom(refClass)) {
			ReadAllQuery query = new ReadAllQuery();
			query.setSQLString(sqlSelect);
			query.setReferenceClass(refClass);
			return (Collection<T>) session.executeQuery(query);
		} else {
			Collection<DatabaseRecord> rows = (Collection<DatabaseRecord>) session.executeQuery(new DataReadQuery(sqlSelect));
			final Collection<T> result = new ArrayList<T>();
			for (DatabaseRecord row : rows) {
				if (row.getValues().size() != 1) {
					throw new UnsupportedOperationException("Please provide exactly 1 column in your query");
				}
				// Numeric values may arrive as BigDecimal; convert them when BigInteger is requested
				if (row.getValues().get(0) instanceof BigDecimal && (refClass == BigInteger.class)) {
					// Numeric columns arrive as BigDecimal. When BigInteger is requested, they are
					// converted with toBigInteger(), which drops any fraction, so 12.7 becomes 12.
					result.add((T) ((BigDecimal) row.getValues().get(0)).toBigInteger());
				} else {
					result.add((T) row.getValues().get(0));
				}
			}
			return result;
		}
	}

	@Override
	public String wrapTable(String table) {
		// The table name is prefixed with the application user as the schema, for example
		// "S_REVIEW" becomes "<user>.S_REVIEW".
		return getDBApplicationUser() + "." + table; 
	}
	
	/**
	 * Liest alle Reviews mit dem ReminderDate bis heute und gibt einen Bool Wert zurueck, ob der Datensatz gefuellt ist.
	 */
	@Override
	public boolean hasReviewsWithReminderDateUntilToday() {		
		// The query returns null when no review matches, so a non-null result means at least one
		// review is due.
		return session.executeQuery(DBFactoryQueryBuilder.hasReviewsWithReminderDateUntilToday(getDBApplicationUser())) != null ;
	}


	@Override
	public boolean isManagedClass(Class<?> cl) {
		return session.getDescriptor(cl) != null;
	}
	
	@Override
	public <T> T lookupObject(T obj) {
		if (session != null && obj instanceof DBObject) {
			// Only the identity map is looked up, without a database read. Objects that are not
			// DBObjects, or a missing session, give null.
			return (T) session.getIdentityMapAccessor().getFromIdentityMap(((DBObject) obj).getId(),obj.getClass()); 
		} else {
			return null;
		}
	}	
	
	@Override
	public List<String> getAllTPChannelTypes() {
		String rowName = "NAME";
		Collection<DatabaseRecord> qRes = (Collection<DatabaseRecord>) session.executeQuery(
				DBFactoryQueryBuilder.getAllTPChannelTypes(getDBApplicationUser(), rowName));
		List<String> res = new ArrayList<String>();
		for(DatabaseRecord row : qRes) {
			res.add((String)row.get(rowName));
		}
		return res;
	}

	/**
	 *  helper method to decide whether an lastChanged needs to be set, or not.
	 *  Should be implemented in a way such a lastChanged is necessary if any elements have changes to be commited.
	 * @return  true if lastChanged can be updated
	 */
	protected abstract boolean hasChangesForLastChanged();
	
	/** Helper-Methode, um an der Datenbank die Änderungsinformationen zu setzen */
	@Override
	public abstract void updateLastChanged();
	
	public void appendSqlLogBuffer(char[] cbuf, int off, int len) {
		appendSqlLogBuffer(String.valueOf(cbuf, off, len));		
	}
	
	// The SQL log is a ring buffer of MAX_SQL_LOG_LINE_NUMBER slots. lastSqlLogLineNumber always
	// points at the slot the next line goes into, so after 100 appends it wraps back to 0 and the
	// oldest line is overwritten first.
	public void appendSqlLogBuffer(String sqlLogLine) {
		sqlLogLines[lastSqlLogLineNumber] = sqlLogLine;
		lastSqlLogLineNumber++;
		if (lastSqlLogLineNumber >= MAX_SQL_LOG_LINE_NUMBER) {
			lastSqlLogLineNumber = 0;
		}
	}
	
	@Override
	public UserAsRole getUser() {
		return user;
	}

	protected void setUser(String userName) {
		// The administrator is matched by name and never read from the database. Every other name
		// is looked up by its database user name.
		if (isAdministrator(userName)) {
			user = User.ADMINISTRATOR;
		} else {
			user = getUserLogin(userName);
		}
	}

	/**
	 * Since even the Admin isn't contained in the DB, a setting is needed to decide wether this is the admin.
	 * Used for avoidance of expensive and unnecessary DB queries.
	 * @param userName
	 * @return true if userName is the administrator's name (ignoring case)
	 */
	public static boolean isAdministrator(String userName) {
		// The comparison ignores case, so any spelling of the administrator's complete name
		// counts. A null userName throws a NullPointerException.
		return userName.equalsIgnoreCase(User.ADMINISTRATOR.getCompleteName());
	}

	/** Since an administrator is not part of the DB, we need to specify
	 * the DB account name here!
	 * @param userName
	 * @return the DB application user for the administrator, else userName
	 */
	public String getRealDBUserName(String userName) {
		// The administrator has no database account of its own, so the application user is used in
		// its place.
		return isAdministrator(userName)? getDBApplicationUser(): userName;
	}
	
	/** 
	 * Liefert den User mit dem übergebenen Datenbank-Benutzernamen (ohne Beachtung
	 * der Groß-/Kleinschreibung) oder null.
	 */
	protected UserAsRole getUserLogin(String userName) {
		ReadObjectQuery query = new ReadObjectQuery();
		query.setReferenceClass(User.class);
		// The user name is matched without regard to case. No match gives a null user.
		Expression exp = new ExpressionBuilder().get("dbUserName").equalsIgnoreCase(userName);
		query.setSelectionCriteria(exp);
		Object obj = session.executeQuery(query);
		UserAsRole currentUsr;
		if (obj != null) {
			currentUsr = (UserAsRole)obj;
		} else {
			currentUsr = null;
		}
		return currentUsr;
	}
	
	protected String getSqlLog(){
		StringBuffer sqlLogBuffer = new StringBuffer();
		// If the slot about to be written is still null, the buffer has not wrapped yet, and the
		// lines in 0..lastSqlLogLineNumber-1 are all there is. Otherwise the oldest line sits at
		// lastSqlLogLineNumber, so output runs from there to the end and then from 0. For example,
		// after 103 appends the index is 3, and the order is slots 3..99 followed by 0..2.
		if (sqlLogLines[lastSqlLogLineNumber] == null) {
			for (int index = 0; index < lastSqlLogLineNumber; index++) {
				sqlLogBuffer.append(sqlLogLines[index]);
			}
		} else {
			for (int index = lastSqlLogLineNumber; index < MAX_SQL_LOG_LINE_NUMBER; index++) {
				sqlLogBuffer.append(sqlLogLines[index]);
			}
			for (int index = 0; index < lastSqlLogLineNumber; index++) {
				sqlLogBuffer.append(sqlLogLines[index]);
			}
		}
		return sqlLogBuffer.toString();
	}

	/** 
	 * Liefert alle Paare aus Attributname und Review-Item-Name der Export-Attribute für Reviews.
	 */
	@Override
	public Collection<ReviewRequirementExportAttribute> computeNetworkDataTableElements(){
		Collection<ReviewRequirementExportAttribute> result = new ArrayList<ReviewRequirementExportAttribute>();
		Collection pairs = (Collection) session.executeQuery(DBFactoryQueryBuilder.computeNetworkDataTableElements());
		// Each report row holds the attribute name at index 0 and the review item name at index 1.
		for (Iterator it = pairs.iterator();it.hasNext(); ){
			Object obj = it.next();
			ReviewRequirementExportAttribute revItem = new ReviewRequirementExportAttribute();
			revItem.setAttributeName(
					(String) ((ReportQueryResult) obj).getByIndex(0)
					);
			revItem.setReviewItemName(
					(String) ((ReportQueryResult) obj).getByIndex(1)
					);
			result.add(revItem);
		}
		return result;
	}

	protected AbstractSession getSession() {
		return session;
	}
		
	/**
	 * Liefert fuer das uebergebene Item und das uebergebene Attribute zurueck, ob das Attribute exportiert wird.
	 */
	public boolean isExportable(String revItemName, String attrName) {
		Object obj = session.executeQuery(DBFactoryQueryBuilder.isExportable(revItemName, attrName));
		// Any result that is not an export attribute, including null, means the attribute is not
		// exported.
		if (obj instanceof ReviewRequirementExportAttribute) {
			return ((ReviewRequirementExportAttribute) obj).getExport();
		}
		return false;
	}
	
	

	/** 
	 Liefert die aktuelle Versionsnummer der Datenbank
	 */
	public String getVersion() {
		DirectReadQuery query = new DirectReadQuery();
		String queryString = "SELECT version FROM " + getDBApplicationUser() + ".VERSIONNUMBER";
		query.setSQLString(queryString);
		Object obj = session.executeQuery(query);
		List<?> vector = (List<?>)obj;
		// Exactly one row is expected. Zero rows or several rows give null rather than picking one
		// of them.
		if (vector.size() != 1) {
			return null;
		}
		return (String)vector.get(0);
	}

	@Override
	public void newUnitOfWork() {
		// Any pending unit of work is committed before it is replaced, so opening a new one never
		// silently discards buffered changes.
		if (unitOfWork != null) {
			commit();
		}
		unitOfWork = session.acquireUnitOfWork();
	}
	
	protected UnitOfWork getUnitOfWork() {
		// The unit of work is created lazily, so callers of getUnitOfWork() never receive null
		// while a session exists.
		if (unitOfWork == null) {
			newUnitOfWork();
		}
		return unitOfWork;
	}
	
	/** 
	 * Versucht die gepufferten Änderungen anzuwenden.
	 * @return boolean ob die Änderungen geglückt sind oder nicht
	 */
	protected boolean commit(){
		if(unitOfWork != null) {
			try {
				// The consistency check runs before anything is written. An
				// InconsistentDataException therefore aborts before updateLastChanged() can add
				// its own change to the unit of work.
				checkDataConsistency();
				// The last-changed stamp is only written when the subclass reports relevant
				// changes, so a commit with no changes does not touch the change information.
				if(hasChangesForLastChanged()) {
					updateLastChanged();
				}
				getUnitOfWork().commit();
				return true;
			} catch (OptimisticLockException ole) {
				handleOptimisticLockException(ole);
			} catch (DatabaseException dbe) {
				handleDatabaseException(dbe);
				return false;
			} catch (EclipseLinkException tle) {
				handleSevereException(tle);
				return false;
			} catch (InconsistentDataException tle) {
				handleInconsistentDataException(tle);
				return false;
			}
			finally{
				// The unit of work is dropped on every path, success or failure. The next
				// getUnitOfWork() call then acquires a new one, and a failed unit is never reused.
				unitOfWork = null;
			}
		}
		return false;
	}

	protected abstract void checkDataConsistency() throws InconsistentDataException;

	/**	
	 * Schreibt die Änderungen fest und beginnt ein neues UnitOfWork.
	 * 
	 * @param notify ob listener benachrichtigt werden sollen
	 */	
	@Override
	public boolean commitAndNew(boolean notify) {
		// Listener nur bei echten Änderungen benachrichtigen
		boolean hasChanges = unitOfWork != null && unitOfWork.getCurrentChanges().hasChanges();
		// hasChanges is read before commit() because commit() clears unitOfWork in its finally
		// block. After that, the changes can no longer be queried.
		boolean result = commit();
		// A fresh unit of work is opened whether or not the commit succeeded, so later edits
		// always have a unit of work to go into.
		newUnitOfWork();
		if (notify && hasChanges) {
			notifyCommit();
		}
		clearTransientData();
		return result;
	}
	
	@Override
	public boolean commitAndResume(){
		return commitAndResume(true);
	}
	
	/**
	 * Commit mit oder ohne Listenerbenachrichtigung
	 */
	@Override
	public boolean commitAndResume(boolean notify){
		if (unitOfWork != null) {
			try {
				checkDataConsistency();
				if (hasChangesForLastChanged()) {
					updateLastChanged();
				}
				// commitAndResume keeps the same unit of work and its clones alive, unlike
				// commit(), which discards it. Transient data is cleared only after the write has
				// succeeded.
				unitOfWork.commitAndResume();
				clearTransientData();
				if (notify) {
					notifyCommit();
				}
				return true;
			} catch (OptimisticLockException ole) {
				handleOptimisticLockException(ole);
				return false;
			}  catch (DatabaseException dbe) {
				handleDatabaseException(dbe);
				return false;
			}catch (EclipseLinkException tle) {
				handleSevereException(tle);
				return false;
			}  catch (InconsistentDataException tle) {
				handleInconsistentDataException(tle);
				return false;
			}
		}
		return false;
	}
	
	// Transient caches are reset on every cached instance of every mapped class that implements
	// ITransientData, so values derived before the commit are recomputed from the committed state.
	private void clearTransientData() {
		if (session != null) {
			for (Class<?> clazz : session.getDescriptors().keySet()) {
				if (ITransientData.class.isAssignableFrom(clazz)) {
					// A null selection criteria returns every instance of the class currently held
					// in the identity map. Nothing is read from the database here.
					Vector<?> elements = session.getIdentityMapAccessorInstance().getAllFromIdentityMap(null, clazz, null);
					for (Iterator<?> iter = elements.iterator(); iter.hasNext();) {
						Object e = iter.next();
						((ITransientData)e).resetTransientData();
					}
				}
			}
		}
	}
	/** 
	Aktualisiert das übergebene Objekt aus der Datenbank
	 */
	@Override
	public <T> T refreshObject(T object) {
		if (getUnitOfWork() != null && object != null) {
			// The refresh rereads the object through the unit of work. The lock mode 0 passed here
			// is the value that this call takes as its lock argument.
			return (T) getUnitOfWork().refreshAndLockObject(object, (short) 0);
		} else {
			return object;
		}
	}
	
	/** 
	Fordert im UnitOfWork die korrespondierende Originalversion zum übergebenen Working Clone an.
	 */
	@Override
	public <T> T getOriginalVersionOfObject(T workingClone) {
		if (getUnitOfWork() != null && workingClone instanceof DBObject) {
			// The original must be of exactly the same class as the working clone. A mismatch
			// fails the assertion rather than returning an object of a different type.
			T res = (T) getUnitOfWork().getOriginalVersionOfObject(workingClone);
			Assert.isEqual(workingClone.getClass(), res.getClass());
			return res;
		} else {
			return workingClone;
		}
	}
	
	/** 
	 * Verwirft die aktuellen Änderungen
	 * @param notify boolean gibt an, ob andere Module über das revertAndResume benachrichtigt werden sollen
	 */
	@Override
	public void revertAndResume(boolean notify){
		if (getUnitOfWork() != null) {
			getUnitOfWork().revertAndResume();
			if (notify) {
				getMainController().notifyRollback();
			}
		}
	}
	

	/**
	 * Vergleicht zwei partielle Objekte
	 */
	@Override
	public boolean comparePartialObjects(Object o1, Object o2){
		// Partial objects count as equal only if they have the same concrete class and the same
		// non-null id. Two unsaved objects with null ids are never equal.
		if ((o1 instanceof DBObject) && (o2 instanceof DBObject) && (o1.getClass() == o2.getClass())){
			DBObject i1 = (DBObject)o1;
			DBObject i2 = (DBObject)o2;
			if (i1.getId() != null && i2.getId() != null && i1.getId().equals(i2.getId())) {
				return true;
			}
		} 
		return false;
	}
	
	protected void logInfo(String s) {
			LOG.logger().info(s);
	}
	
	protected void logError(String s, Throwable t) {
			LOG.logger().error(s, t);
	}
}
