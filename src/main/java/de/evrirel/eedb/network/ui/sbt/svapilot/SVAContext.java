/*
 * Holds the shared state of one pilot run: the requirement or port connection, configuration, ECU,
 * signal, current elements and collected log lines. States are driven through setNextState, which
 * stores the state and runs it at once, so a state that sets its successor nests the call. In
 * MANUAL mode each state runs process. In the other modes processAuto runs until the result is not
 * OK or a 100-step limit is passed, and finishAutorun closes the run. Modifications go to
 * registered copies of the elements and get a reason built from the requirement and configuration.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.Modification4Version;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.CommunicationPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.PortConfigConnection;
import de.evrirel.eedb.network.businessobjects.sbt.ProtectionPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.SVATodoSelection;
import de.evrirel.eedb.network.businessobjects.sbt.SecurityPortRequirement;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.tool.sbt.SBTHelper;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.tellevo.util.Assert;
import de.tellevo.util.CompareTo;
import de.tellevo.util.StringUtilities;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.swing.JPanel;

public class SVAContext {
	
	//Fields
	private SVAScenario scenario;
	private SVAUtils decisionUtils;
	private SVAState nextState;
	private SVADialog dialog;
	private PortConfigConnection portConn;
	private AbstractPortRequirement requirement;
	private SVAState nextStatesAfterSeq;
	private Factory fct;
	private ECU ecu;
	private Signal signal;
	/**
	 * Work lists keyed by element class. Callers must read with the same class key they stored
	 * under, because the getter casts without checking.
	 */
	private HashMap<Class<? extends Version>, Collection<? extends Version>> elementsToProcess = new HashMap<Class<? extends Version>, Collection<? extends Version>>();
	/**
	 * One current element per class. For example, setCurrentElement(Bus.class, bus) is what
	 * getCurrentBus returns later.
	 */
	private HashMap<Class<? extends Version>, Version> currentElement = new HashMap<Class<? extends Version>, Version>();
	private HashMap<SignalPosition, MessageStructure> inactiveSignalsMap;
	private Collection<PortConfigConnection> matchingRequests;
	private Collection<PortConfigConnection> handledMatchingSVARequests = new HashSet<PortConfigConnection>();
	private Collection<PortConfigConnection> handledMatchingProtectionRequests = new HashSet<PortConfigConnection>();
	private boolean writeLog;
	private Collection<PortConfigConnection> handledMatchingSecurityRequests = new HashSet<PortConfigConnection>();
	private Collection<String> logEntries = new ArrayList<String>();
	private Collection<String> todoLogEntries = new ArrayList<String>();
	private Collection<String> todoProtectionLogEntries = new ArrayList<String>();
	private Collection<String> todoSecurityLogEntries = new ArrayList<String>();
	private SVATodoSelection todoSelection = null;
	private HashMap<BigInteger, List<String>> todoMatchSVAsLogEntries = new HashMap<BigInteger, List<String>>();
	private Configuration cfg;
	private boolean fuSi;
	private boolean choiceOfVModulesDelayed;
	private boolean createdNewElement;
	private Collection<ProcessingModule> processedModules = new ArrayList<ProcessingModule>();
	private Collection<Port> ports = new HashSet<Port>();
	private int signalLength;
	private Collection<Bus> busesToAddTheLog = new HashSet<Bus>();
	/**
	 * States visited and autorun results, appended only in development so it can be printed in
	 * finishAutorun.
	 */
	private StringBuffer stateCallChain = new StringBuffer();
	
	
	private boolean protectionMode = false;
	
	//autoprocessing
	private RunMode runMode = RunMode.MANUAL;
	/**
	 * Set once the first non-OK autorun result is recorded, or when the loop limit stops the run.
	 */
	private boolean autorunFinished = false;
	private boolean isStartedFromTodoList = false;
	//endless loop detection
	private int autorunCounter = 0;
	
	/**
	 * Starts at OK, so canProcessAuto lets the first automatic step run.
	 */
	private SVAResult autorunResult = SVAResult.OK;
	
	private ProcessingModule fBlock = null;
	
	public enum RunMode {AUTO, SEMI_AUTO, MANUAL}	
	
	//Constructors
	public SVAContext(SVADialog panel, AbstractPortRequirement req, Factory fct, SVAScenario scenario, boolean writeLog, Signal signal) {
		this.dialog = panel;
		this.scenario = scenario;
		this.requirement = req;
		this.fct = fct;
		this.writeLog = writeLog;
		this.signal = signal;
		initialize();
	}
	
	/**
	 * With no scenario given, the scenario is derived from the connection. The requirement then
	 * comes from the connection through getRequirement.
	 */
	public SVAContext(SVADialog panel, PortConfigConnection conn, Factory fct, SVAScenario scenario, boolean writeLog, Signal signal) {
		this.dialog = panel;
		if(scenario == null) {
			this.scenario = SBTHelper.getScenario(conn);
		}
		else {
			this.scenario = scenario;
		}
		portConn = conn;
		this.fct = fct;
		this.writeLog = writeLog;
		this.signal = signal;
		initialize();
	}

	/**
	 * Must run last in each constructor, because it reads the connection, requirement, signal and
	 * scenario already set there.
	 */
	private void initialize() {
		decisionUtils = new SVAUtils(this);
		choiceOfVModulesDelayed = false;
		createdNewElement = false;
		
		// A configuration found for the connection is pushed into the factory. Otherwise the
		// factory's own configuration is used, so cfg only stays null if the factory has none.
		cfg = SBTHelper.findConfiguration(fct, this.getPortConn());
		if(cfg != null) {
			fct.setConfiguration(cfg);
		}
		else {
			cfg = fct.getConfiguration();
		}
		
		// ECU, signal and FBlock are looked up only for a connection or for
		// ADD_SIGNAL_TO_STRUCTURE. A signal passed to the constructor is kept, and the FBlock is
		// only looked up when the requirement has a non-empty FBlock name.
		if(this.portConn != null || this.scenario == SVAScenario.ADD_SIGNAL_TO_STRUCTURE) {
			this.ecu = SVAUtils.findActiveECU(this.getFactory(),this.getRequirement(), cfg, this.getRequirement().getEcuNameRef());
			 if(signal == null) {
				 signal = SBTHelper.findActiveSignal(this.getFactory(), this.getRequirement());
			 }
			 if(StringUtilities.notEmpty(this.getRequirement().getFBlockNameRef())) {
				 this.fBlock = SBTHelper.findFBlock(this.getFactory(), this.getRequirement());
			 }
		}
	}
	
	//Getters
	public SVAScenario getScenario() {
		return scenario;
	}
	
	//Setters
	public void setScenario(SVAScenario scenario) {
		this.scenario = scenario;
	}
	
	public SVAUtils getUtils() {
		return this.decisionUtils;
	}
	
	/** 
	 * Returns true in case of scenario PERFORM_DEACTIVATION, else false.
	 */
	public boolean isDeactivation() {
		return this.getScenario() ==  SVAScenario.PERFORM_DEACTIVATION;
	}
	
	private boolean isDevelopment() {
		// Development means the application flag, or a default parent frame whose title contains
		// the given marker text.
		return ApplicationContext.isDevelopment() || MainController.getDefaultParentStaticFrame() != null && MainController.getDefaultParentStaticFrame().getTitle().indexOf("TestFactory") != -1;
	}

	/**
	 * Storing the state and calling process in the same method means every state change runs the
	 * new state right away. In development the state's class name is also shown in the dialog
	 * title and appended to the call chain.
	 */
	public void setNextState(SVAState currentState) {
		
		this.nextState = currentState;
		if(isDevelopment() && currentState != null) {
			getDialog().setTitle(getDialog().getDefaultTitle() + "   (" + currentState.getClass().getSimpleName() + ")");
			appendCallChainInfo("->" +currentState.getClass().getSimpleName());
		}
		
		process();
	}

	private void appendCallChainInfo(String s) {
		if(isDevelopment()) {
			stateCallChain.append(s);
		}
	}
	
	/**
	 * In MANUAL mode the state runs its interactive process. In AUTO or SEMI_AUTO it runs
	 * processAuto, but only while canProcessAuto allows it.
	 */
	private void process() {
		
		//for manual mode
		if(runMode == RunMode.MANUAL) {
			getCurrentState().process();
			
		}
		//for autorun modes
		else if(canProcessAuto()) { 
			SVAResult result = getCurrentState().processAuto(); 
			appendCallChainInfo(String.format(" %s -> ", result.toString()));
			// Only the first non-OK result is kept, because autorunFinished blocks later ones.
			// SEMI_AUTO then falls back to MANUAL and shows the dialog, so the user continues from
			// this state.
			if(result != SVAResult.OK && !autorunFinished) {
				appendCallChainInfo(this.getTodoLogEntries().toString());
				autorunResult = result;
				autorunFinished = true;
				if(runMode == RunMode.SEMI_AUTO) {
					setRunMode(RunMode.MANUAL);
					dialog.setVisible(true);
				}
			} 
		}
	}

	/**
	 * Each call counts one step. On the 101st call the result becomes ERROR_ENDLESS_LOOP and false
	 * is returned. Below the limit, steps are allowed while the stored result is OK, or while it
	 * is null and the run is not finished.
	 */
	public boolean canProcessAuto() {
		autorunCounter++;
		if(autorunCounter > 100) {
			autorunResult = SVAResult.ERROR_ENDLESS_LOOP;
			autorunFinished = true;
			return false;
		}
		return (!autorunFinished && autorunResult == null) || autorunResult == SVAResult.OK;
	}
	
	/**
	 * Call at the end of an autorun. For any result other than OK, the involved requirements stop
	 * using the pilot, the log is written and the factory commits.
	 */
	public void finishAutorun() {
		dialog.close();
		if(isDevelopment()) {
			System.out.println(getRequirement().toString() + ": " + stateCallChain);
		}
		if(autorunResult != SVAResult.OK) {
			setUseSVAPilotForAutorun();
			this.getUtils().writeLog();
			this.getFactory().commitAndResume(false);
		}
	}

	public void setUseSVAPilotForAutorun() {
		// The current requirement is added to the requirements of the handled matching requests.
		// Each one is registered before the flag is changed.
		Collection<AbstractPortRequirement> requirements = this.getUtils().getRequirementsOfHandledMatchingRequests();
		requirements.add(this.getRequirement());
		for(AbstractPortRequirement req : requirements) {
				AbstractPortRequirement regRequirement = this.getFactory().registerObject(req);
				regRequirement.setUseSVAPilot(false);
		}
	}

	public void setContentPanel(JPanel panel) {
		this.dialog.setContentPanel(panel);
	}
	
	public SVAState getCurrentState() {
		return this.nextState;
	}
	
	public Bus getCurrentBus() {
		return getCurrentElement(Bus.class);
	}
	
	public Bus getCurrentBusRegistered() {
		// The null check avoids registering a null when no bus has been chosen.
		return getCurrentElement(Bus.class) == null ? null : this.getFactory().registerObject(getCurrentElement(Bus.class));
	}

	public Factory getFactory() {
		return this.dialog.fct;
	}
	
	public Configuration getConfiguration() {
		return cfg;
	}

	public Configuration getConfigurationRegistered() {
		return fct.registerObject(getConfiguration());
	}

	public SVADialog getDialog() {
		return this.dialog;
	}

	public ECU getEcu() {
		return ecu;
	}

	public void setElementsToProcess(Class<? extends Version> clazz, Collection<? extends Version> elements) {
		 elementsToProcess.put(clazz, elements);
	}
	
	@SuppressWarnings("unchecked")
	public <TB extends Version> Collection<TB> getElementsToProcess(Class<TB> clazz) {
		return (Collection<TB>) elementsToProcess.get(clazz);
	}

	/**
	 * An explicitly given requirement wins. Otherwise it is taken from the connection, and it is
	 * null when both are missing.
	 */
	public AbstractPortRequirement getRequirement() {
		if(this.requirement != null) {
			return this.requirement;
		}
		return (this.portConn != null ? this.portConn.getPortRequirement() : null);
	}

	public PortConfigConnection getPortConn() {
		return portConn;
	}

	public void setMatchingRequests(Collection<PortConfigConnection> matchingRequests) {
		this.matchingRequests = matchingRequests;				
	}

	public Signal getSignal() {
		return signal;
	}
	
	public Signal getSignalRegistered() {
		return fct.registerObject(signal);
	}

	public String getSignalDirection() {
		// Needs a port connection; the assertion rejects a context built only from a requirement.
		Assert.isTrue(this.portConn != null);
		return this.portConn.getSignalDirection();
	}

	public boolean isSenderDirection() {
		return this.portConn != null && this.portConn.isSender(); 
	}
	
	public boolean isReceiverDirection() {
		return this.portConn != null && this.portConn.isReceiver(); 
	}
					

	public void setCurrentElement(Class<? extends Version> clazz, Version element) {
		currentElement.put(clazz, element);
	}

	@SuppressWarnings("unchecked")
	public <T> T getCurrentElement(Class<T> clazz) {
		return (T) currentElement.get(clazz);
	}

	public <T> T getCurrentElementRegistered(Class<T> clazz) {
		return fct.registerObject(getCurrentElement(clazz));
	}


	public Collection<PortConfigConnection> getMatchingRequests() {
		return matchingRequests;
	}
	
	public void addLogEntry(String s) {
		logEntries.add(s);
	}
	
	public void addTodoLogEntry(String s) {
		s = s.replaceAll("\\<[^>]*>", "");
		todoLogEntries.add("TODO: " + s);
	}
	
	public void addTodoProtectionLogEntry(String s) {
		s = s.replaceAll("\\<[^>]*>", "");
		todoProtectionLogEntries.add("TODO: " + s);
	}
	
	public void addTodoSecurityLogEntry(String s) {
		s = s.replaceAll("\\<[^>]*>", "");
		todoSecurityLogEntries.add("TODO: " + s);
	}
	
	public void addTodoMatchSVAsLogEntries(BigInteger id, String s) {
		if(!todoMatchSVAsLogEntries.containsKey(id)) {
			todoMatchSVAsLogEntries.put(id, new ArrayList<String>());
		}
		todoMatchSVAsLogEntries.get(id).add(s);
	}
	
	public void setNextStateAfterSeq(SVAState nextState) {
		nextStatesAfterSeq = nextState;
	}
	
	public SVAState getNextStateAfterSeq() {
		return this.nextStatesAfterSeq;
	}
	
	public boolean isWriteLog() {
		return writeLog;
	}

	
	public void setSignal(Signal selSignal) {
		this.signal = selSignal;		
	}
	
	public void setEcu(ECU element) {
		ecu = element;		
	}
	
	/**
	 * The reason is "SVA Nr. <export id>;<config name and number>", or just ";<config>" without a
	 * requirement. For example, id 42 and configuration "C 1" give "SVA Nr. 42;C 1". The log entry
	 * is added even when no new modification is created.
	 */
	public void addModification(Version element, String change) {
		String config = getConfiguration() != null ? getConfiguration().getNameAndNumber() : "";
		Version registeredElement = getFactory().registerObject(element);
		String reason = getRequirement() != null ? "SVA Nr. " + this.getRequirement().getExportIdAsString() + ";" + config : ";" + config;
		
		if(!checkIfModificationExists(registeredElement, change, reason)) {
			Modification4Version modification = registeredElement.addModification(getFactory().registerObject(getFactory().getUser()));
			modification.setChange(change);
			modification.setReason(reason);
			modification.setDate(new Date());
		}
		addLogEntry(element.getName() + ": " + change);
	}
	
	/**
	 * A modification counts as existing when change and reason both match and its date is within
	 * 120000 ms, which is two minutes, of now in either direction. Entries without a date never
	 * match.
	 */
	private boolean checkIfModificationExists(Version e, String change, String reason) {
		for(Modification4Version mod : e.getModifications()) {
			if(CompareTo.lexCompareTo(
					mod.getChange(),change,mod.getReason(), reason) == 0
				&& mod.getDate() != null
				&& Math.abs(new Date().getTime() - mod.getDate().getTime()) < 120000) {
				return true;				
			}
		}
		
		return false;
	}

	public HashMap<SignalPosition, MessageStructure> getInactiveSigPosMap() {
		return inactiveSignalsMap;
	}
	public void setInactiveSignalsMap(HashMap<SignalPosition, MessageStructure> inactiveSigPosMap) {
		this.inactiveSignalsMap = inactiveSigPosMap;
	}
	public Collection<String> getLogEntries() {
		return logEntries;
	}
	
	public Collection<String> getTodoProtectionLogEntries() {
		return todoProtectionLogEntries;
	}
	
	public Collection<String> getTodoSecurityLogEntries() {
		return todoSecurityLogEntries;
	}
	
	public Collection<String> getTodoLogEntries() {
		return this.todoLogEntries;
	}
		
	public HashMap<BigInteger, List<String>> getTodoMatchSVAsLogEntries() {
		return todoMatchSVAsLogEntries;
	}
	
	public boolean isThereTodoMatchSVAsLogEntries(BigInteger id) {
		return todoMatchSVAsLogEntries.get(id) != null && !todoMatchSVAsLogEntries.get(id).isEmpty();
	}
	
	public Collection<String> getAllLogEntries() {
		Collection<String> result = new ArrayList<String>(this.logEntries);
		result.addAll(this.todoLogEntries);
		return result;
	}
	
	public boolean isFuSi() {
		return fuSi;
	}

	public void setFuSi(boolean fuSi) {
		this.fuSi = fuSi;
	}

	public boolean isInternalSignal() {
		// True only for a CommunicationPortRequirement that reports an internal signal.
		return getRequirement() instanceof CommunicationPortRequirement && ((CommunicationPortRequirement)getRequirement()).isInternalSignal();
	}
	
	public boolean isProtectionRequirement() {
		return getPortConn() != null && (getPortConn().getPortRequirement() instanceof ProtectionPortRequirement);
	}
	
	public boolean isSecurityRequirement() {
		return getPortConn() != null && (getPortConn().getPortRequirement() instanceof SecurityPortRequirement);
	}

	public boolean isServiceRequest() {
		// A service request is a signal whose name starts with "Service_". It is false when there
		// is no signal.
		return signal != null && signal.getName().startsWith("Service_");
	}
	
	/**
	 * True when the context was built without a port connection, as with the requirement
	 * constructor.
	 */
	public boolean isAlternatriveEntry4StrSearch() {
		return this.portConn == null;
	}

	public void setIsChoiceOfVModulesDelayed(boolean b) {
		this.choiceOfVModulesDelayed  = b;		
	}

	public boolean getIsChoiceOfVModulesDelayed() {
		return this.choiceOfVModulesDelayed;
	}
	
	public boolean isCreatedNewElement() {
		return createdNewElement;
	}

	public void setCreatedNewElement(boolean createdNewElement) {
		this.createdNewElement = createdNewElement;
	}
	
	public Collection<ProcessingModule> getProcessedModules() {
		return processedModules;
	}

	public void addToProcessedModules(ProcessingModule pMod) {
		processedModules.add(pMod);
	}
	
	public void emptyProcesseModules() {
		processedModules = new ArrayList<ProcessingModule>();
	}
	
	public Collection<Port> getPorts() {
		return ports;
	}

	public void addToPorts(Collection<Port> portsToAdd) {
		ports.addAll(portsToAdd);
	}

	public void addToPorts(Port port) {
		ports.add(port);
	}

	public void emptyPorts() {
		// The same field is reset as an ArrayList, so after this call, adding the same port twice
		// keeps both entries.
		ports = new ArrayList<Port>();
	}
	
	public void setSignalLength(int signalLength) {
		this.signalLength = signalLength;
	}
	
	/**
	 * The signal's own length takes precedence. The value from setSignalLength is only returned
	 * while no signal is set.
	 */
	public Integer getSignalLength() {
		if(this.signal != null) {
			return this.signal.getLength();
		}
		else {
			return signalLength;
		}
	}
	
	/** Adds a bus to the buses the log is also written to.
	 */
	public void addLogTo(Bus bus) {
		busesToAddTheLog.add(bus);
	}
	
	public void addLogTo(Collection<Bus> buses) {
		busesToAddTheLog.addAll(buses);
	}
	
	public Collection<Bus> getBusesToAddTheLogAt() {
		return this.busesToAddTheLog;
	}

	public Collection<PortConfigConnection> getHandledMatchingSVARequests() {
		return handledMatchingSVARequests;
	}

	public void addHandledMatchingSVARequest(PortConfigConnection portConfigConnection) {
		handledMatchingSVARequests.add(portConfigConnection);
	}
	
	public Collection<PortConfigConnection> getHandledMatchingProtectionRequests() {
		return handledMatchingProtectionRequests;
	}

	public Collection<PortConfigConnection> getHandledMatchingSecurityRequests() {
		return handledMatchingSecurityRequests;
	}
	
	public void addHandledMatchingProtectionRequests(
			PortConfigConnection protectionPortConfigConnection) {
		handledMatchingProtectionRequests.add(protectionPortConfigConnection);
		
	}
	
	public void addHandledMatchingSecurityRequest(
			PortConfigConnection securityPortConfigConnection) {
		handledMatchingSecurityRequests.add(securityPortConfigConnection);
		
	}

	public boolean isProtectionMode() {
		return protectionMode;
	}


	public void setProtectionMode(boolean protectionMode) {
		this.protectionMode = protectionMode;
	}

	
	/**
	 * Returns the FBlock assigned with current SVASTructure and active PortConfigConnection. 
	 */
	public ProcessingModule getFBlock() {
		return this.fBlock;
	}

	public final void setRunMode(RunMode mode) {
		this.runMode = mode;
		
	}
	
	public final RunMode getRunMode() {
		return runMode;
	}

	public final SVAResult getAutorunResult() {
		return autorunResult;
	}

	public final void setAutorunResult(SVAResult processResult) {
		this.autorunResult = processResult;
	}

	public final boolean isAutorun() {
		return runMode == RunMode.AUTO;
	}
	
	public final boolean isManualMode() {
		return runMode == RunMode.MANUAL && !isStartedFromTodoList;
	}

	/**
	 * Returns whether FBlock has been imported or is manually created. In case there is no FBlock, the method returns false.
	 */
	public final boolean isImportedFBlock() {
		return getFBlock()!= null && ! getFBlock().isManuallyCreated();
	}
	
	public final SVATodoSelection getTodoSelection() {
		return todoSelection;
	}

	public final void setTodoSelection(SVATodoSelection todoSelection) {
		this.todoSelection = todoSelection;
	}

	public void setStartedFromTodoList(boolean startedFromTodoList) {
		this.isStartedFromTodoList  = startedFromTodoList;
	}

	public boolean isStartedFromTodoList() {
		return isStartedFromTodoList;
	}
	
	/**
	 * Simple wrapper method.
	 */
	public Collection<String> getServiceProtocols() {
		// Non-communication requirements, and a missing requirement, give an empty list.
		if(this.getRequirement() instanceof CommunicationPortRequirement) {
			return ((CommunicationPortRequirement)this.getRequirement()).getServiceProtocols();
		}
		else {
			return Collections.emptyList();
		}	
		
	}
	
}
