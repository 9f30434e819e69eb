package de.evrirel.eedb.network.ui.sbt.svapilot;

import de.evrirel.eedb.network.businessobjects.ConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.DocumentLink;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.can.AbstractTransfer;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.communication.CommGraph;
import de.evrirel.eedb.network.businessobjects.communication.CommNode;
import de.evrirel.eedb.network.businessobjects.communication.CommunicationAnalyzer;
import de.evrirel.eedb.network.businessobjects.communication.MessageSubInfo;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.CommunicationPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.PortConfigConnection;
import de.evrirel.eedb.network.businessobjects.sbt.SignalImportRequirement;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.INISettings;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAEndState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVASetTriggeringEthState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVASetTriggeringState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.performactivation.SVACheckSignalStructuresState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.performactivation.service.SVAServiceCheckSignalStructuresState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.performactivation.service.SVAServiceSetTriggeringState;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.inheritable.InheritableBoolean;
import de.tellevo.inheritable.InheritableKlemme15AusType;
import de.tellevo.inheritable.InheritablePositiveBigInteger;
import de.tellevo.util.Assert;
import de.tellevo.util.FileUtils;
import de.tellevo.util.StringUtilities;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.log4j.Logger;

public class SVAUtils {

    private final SVAContext context;
    protected static final Logger logger = Logger.getLogger(SVAState.class);
    public static final ResourceBundle RES_GUI = GUIResources.getBundle();

    public SVAUtils(SVAContext ctx) {
        context = ctx;
    }

    /**
     * Prüft, ob zum Signalnamen des aktuellen Antrags ein Signal existiert, das in der Kontext-Konfiguration aktiv ist.
     */
    public boolean isActiveSignalAvailable() {
        Collection<Signal> signals = context.getFactory().readAllObjectsWithName(Signal.class, context.getRequirement().getSigNameRef());
        // The sort only affects which active signal is found first. The result is true or false in
        // either case. This cast requires the factory to return a List.
        Collections.sort((List) signals);
        for (Signal signal : signals) {
            if (signal.isActive(context.getConfiguration())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sucht alle nicht abgeschlossenen Signalanträge mit dem Signalnamen des aktuellen Antrags.
     */
    public Collection<SignalImportRequirement> findSignalRequests() {
        Collection<SignalImportRequirement> foundRequests = new HashSet<SignalImportRequirement>();

        Collection<SignalImportRequirement> allRequests = context.getFactory().readAllPartialObjects(SignalImportRequirement.class);
        for (Iterator<SignalImportRequirement> iter = allRequests.iterator(); iter.hasNext(); ) {
            SignalImportRequirement r = iter.next();
            if (StringUtilities.equals(r.getSigNameRef(), context.getRequirement().getSigNameRef())) {
                // Every status except FINISHED counts as open.
                if (r.getTaskStatus() != AbstractRequirement.TaskStatus.FINISHED) {
                    foundRequests.add(r);
                }
            }
        }

        return foundRequests;
    }

    /**
     * Sucht alle abgeschlossenen {@link SignalImportRequirement}s mit dem Signalnamen des übergebenen Antrags.
     * Die Anträge werden dabei neu geladen; nicht mehr vorhandene Anträge werden übergangen.
     */
    public Collection<SignalImportRequirement> findFinishedSignalRequests(AbstractPortRequirement req) {
        Collection<SignalImportRequirement> finishedRequests = new HashSet<SignalImportRequirement>();

        Collection<SignalImportRequirement> allRequests = context.getFactory().readAllPartialObjects(SignalImportRequirement.class);
        for (Iterator<SignalImportRequirement> iter = allRequests.iterator(); iter.hasNext(); ) {
            SignalImportRequirement r = iter.next();
            // Each request is reloaded so the status is current. A null result means the request
            // no longer exists.
            SignalImportRequirement sigReq = context.getFactory().refreshObject(r);
            if (sigReq != null) {
                if (StringUtilities.equals(sigReq.getSigNameRef(), req.getSigNameRef())) {
                    if (sigReq.getTaskStatus() == AbstractRequirement.TaskStatus.FINISHED) {
                        finishedRequests.add(sigReq);
                    }
                }
            }
        }

        return finishedRequests;
    }

    /**
     * Liefert die Botschaftsklasse, die zum Typ des aktuellen Busses passt.
     */
    public Class<? extends Message> getMessageClass() {
        Assert.isTrue(context.getCurrentElement(Bus.class) != null);
        if (context.getCurrentElement(Bus.class) instanceof CANBus) {
            return CANMessage.class;
        } else if (context.getCurrentElement(Bus.class) instanceof FlexRayChannel) {
            return PDU.class;
        } else if (context.getCurrentElement(Bus.class) instanceof EthernetBus) {
            return EthernetPDU.class;
        } else {
            // Any bus that is not CAN, FlexRay or Ethernet is treated as LIN.
            return LINFrame.class;
        }
    }

    /**
     * Liefert einen Prefix, der angibt, ob ein Modul das Signal sendet oder empfängt
     *
     * @return (S) = Modul sendet das Signal, (E) = Das Modul empfängt das Signal, sonst ein leerer String
     */
    public String getSenderReceiverPrefix(ProcessingModule pMod, boolean checkIsActive) {
        if (context.getSignal() == null) {
            return "";
        }
        Signal s = context.getFactory().getOriginalVersionOfObject(context.getSignal());
        // Sammle die SubInfos des Signals bzw. seiner Signalpositionen
        Collection<MessageSubInfo> subInfos = new HashSet<MessageSubInfo>();
        if (context.isInternalSignal()) {
            subInfos.addAll(s.getSubInfos());
        } else {
            for (SignalPosition sigPos : s.getSignalPositions()) {
                subInfos.addAll(sigPos.getSubInfos());
            }
        }
        // The first subInfo owned by pMod with a matching transfer decides the prefix. The set has
        // no order, so if a module both sends and receives, either prefix may be returned.
        for (MessageSubInfo subInfo : subInfos) {
            if (subInfo.getOwningModule() != null) {
                if (subInfo.getOwningModule().isSame(pMod)) {
                    // SubInfos are registered first, so their owner is read from the registered
                    // working copy.
                    AbstractTransfer transfer = (AbstractTransfer) context.getFactory().registerObject(subInfo).getOwner();
                    if (transfer != null) {
                        // The check for checkIsActive inside the OR is redundant. It does not
                        // change the result, since "!checkIsActive ||" already covers the other
                        // case.
                        if (!checkIsActive || (checkIsActive && (transfer.isActive(context.getCurrentState().getConfigurationRegistered())))) { //NOPMD
                            if (transfer.isDirectionSend()) {
                                return "(S)-";
                            } else {
                                return "(E)-";
                            }
                        }
                    }
                }
            }
        }

        return "";
    }

    /**
     * Findet eine aktive ECU mit dem übergebenen Namen in der übergebenen {@link Configuration}. Bevorzugt wird eine ECU, die in der Konfiguration Module besitzt
     *
     * @param req Ein Antrag; ist er null, wird null geliefert
     */
    public static ECU findActiveECU(Factory fct, AbstractPortRequirement req, Configuration cfg, String ecuName) {
        if (req != null) {
            // finde ecu mit dem gleichen namen
            Collection coll = fct.readAllObjectsWithName(ECU.class, ecuName);
            Collection<ECU> activeECUs = new HashSet<ECU>();
            for (Iterator iter = coll.iterator(); iter.hasNext(); ) {
                ECU ecu = (ECU) iter.next();
                if (ecu.isActive(cfg)) {
                    activeECUs.add(ecu);
                }
            }
            // finde ecu mit Modulen in der Konfiguration, sonst irgendeine aktive ECU
            for (ECU ecu : activeECUs) {
                if (!ecu.getProcessingModules(cfg).isEmpty()) {
                    return ecu;
                }
            }
            // If no active ECU has modules in cfg, any active ECU is returned. The choice is
            // arbitrary because HashSet has no order.
            return activeECUs.isEmpty() ? null : activeECUs.iterator().next();
        }
        return null;
    }

    /**
     * Ermittelt alle Module die für eine Schnittstelle am Sender oder Empfänger stehen und auf dem übergebenen Steuergerät (ECU) liegen
     */
    public Collection<ProcessingModule> getModulesWithSEOnEcu(final ECU ecu, final boolean active) {
        Collection<ProcessingModule> modules = new HashSet<ProcessingModule>();
        for (ProcessingModule m : ecu.getProcessingModules(context.getConfiguration())) {
            // The match relies on the prefixes "(S)-" and "(E)-" produced by
            // getSenderReceiverPrefix. An empty prefix matches neither.
            if (context.getPortConn().isSender() && getSenderReceiverPrefix(m, active).contains("S")) {
                modules.add(m);
            } else if (!context.getPortConn().isSender() && getSenderReceiverPrefix(m, active).contains("E")) {
                modules.add(m);
            }
        }
        return modules;
    }

    /**
     * Prüft, ob der Benutzer das Element ändern darf. Falls nicht, wird eine Fehlermeldung angezeigt und die Signalpflege beendet
     */
    public boolean checkModification(Version element) {
        if (element.isAllowedToModify(context.getFactory().getUser())) {
            return true;
        }
        // This header is immediately replaced by the next setHeader call.
        context.getCurrentState().setHeader(ElementResources.getName(element.getClass()) + " ändern", SVAMessageType.ERROR.toString()); //NOPMD
        context.getCurrentState().setHeader("Rechte Prüfung", SVAMessageType.ERROR.toString()); //NOPMD
        // Clearing the follow-up state ensures the process ends in SVAEndState.
        if (context.getNextStateAfterSeq() != null) {
            context.setNextStateAfterSeq(null);
        }
        context.getCurrentState().setInfoCallback(SVAMessageType.ERROR, "Sie besitzen am Element " + (element.getNameAndNumber(context.getConfiguration())) + //NOPMD
                " keine ausreichenden Rechte. Die automatische Signalpflege wird abgebrochen.",
                "OK", new SVAEndState(context, false, false), false);
        return false;

    }


    /**
     * Schließt Module aus, die in der {@link Configuration} an der aktuellen ECU keinen Bus angeschlossen haben
     */
    public Collection<ProcessingModule> getOnlyPModulesWithBuses(Collection<ProcessingModule> processingModules) {
        Collection<ProcessingModule> modulesWithBusConnections = new HashSet<ProcessingModule>();
        for (ProcessingModule pMod : processingModules) {
            // Only buses attached at the context ECU count. Modules connected only through other
            // ECUs are dropped.
            if (!pMod.getConnectedBusses(context.getConfiguration(), context.getEcu()).isEmpty()) {
                modulesWithBusConnections.add(pMod);
            }
        }
        return modulesWithBusConnections;
    }

    /**
     * Ermittelt die sendenden bzw. empfangenden Module auf der ECU, die noch nicht bearbeitet wurden
     */
    public Collection<ProcessingModule> getUnprocessedModulesWithSEOnEcu(final ECU ecu, final boolean active) {
        Collection<ProcessingModule> processedModules = context.getProcessedModules();
        Collection<ProcessingModule> result = new HashSet<ProcessingModule>();
        for (ProcessingModule pMod : getModulesWithSEOnEcu(ecu, active)) {
            boolean processed = false;
            for (ProcessingModule processedModule : processedModules) {
                // Processed modules are matched with isSame, not with equals.
                if (pMod.isSame(processedModule)) {
                    processed = true;
                    break;
                }
            }
            if (!processed) {
                result.add(pMod);
            }
        }
        return result;
    }

    /**
     * Findet für eine Sammlung von Modulen diejenigen, die vom aktuellen Benutzer bearbeitet werden dürfen
     */
    public Collection<ProcessingModule> filterModulesWithRights(Collection<ProcessingModule> processingModules) {
        Collection<ProcessingModule> modulesWithRights = new HashSet<ProcessingModule>();
        for (ProcessingModule pMod : processingModules) {
            if (pMod.isAllowedToModify(context.getFactory().getUser())) {
                modulesWithRights.add(pMod);
            }
        }
        return modulesWithRights;
    }

    /**
     * Gibt die Konfiguration zurück, die den Namen "GLOBAL" hat.
     */
    public Configuration getGlobalConfig() {
        Collection<Configuration> config = context.getFactory().readAllObjectsWithName(Configuration.class, "GLOBAL");
        if (!config.isEmpty()) {
            // If several configurations are named "GLOBAL", any one of them is returned.
            return context.getFactory().registerObject(config.iterator().next());
        } else {
            throw new UnsupportedOperationException("Missing GLOBAL Konfig !");
        }
    }

    /**
     * Liefert alle Konfigurationen als registrierte Objekte.
     */
    private Collection<Configuration> getAllConfigs() {
        Collection<Configuration> configs = context.getFactory().readAllObjects(Configuration.class);
        Collection<Configuration> registeredConfigs = null;
        registeredConfigs = context.getFactory().registerAllObjects(configs);
        if (!registeredConfigs.isEmpty()) {
            return registeredConfigs;
        } else {
            throw new UnsupportedOperationException("Missing Configs !");
        }
    }

    /**
     * Liefert alle Konfigurationen ohne übergeordnete Konfiguration.
     */
    private Collection<Configuration> getAllRootConfigs() {
        Collection<Configuration> configs = getAllConfigs();
        Collection<Configuration> rootConfigurations = new ArrayList<Configuration>();
        for (Configuration configuration : configs) {
            if (configuration.getSuperConfiguration() == null) {
                rootConfigurations.add(configuration);
            }
        }
        if (!rootConfigurations.isEmpty()) {
            return rootConfigurations;
        } else {
            throw new UnsupportedOperationException("Missing Root Configs !");
        }
    }

    /**
     * Setzt das ConfigurableVersionPart auf {@code true} für die Config und auf {@code false} für alle anderen Root-Konfigurationen
     */
    public void activateForConfigAndItsSubConfigsAndDeactivateGlobally(ConfigurableVersionPart p, Configuration cfg) {
        // The root configurations are read before anything is changed. If none exist, an exception
        // is thrown before p is modified.
        Collection<Configuration> allRootConfigs = getAllRootConfigs();
        activate(p, cfg);
        for (Configuration rootConfig : allRootConfigs) {
            // The target configuration itself is skipped so that the true just set is not
            // overwritten.
            if (!rootConfig.isSame(cfg)) {
                p.setSelected(rootConfig, new InheritableBoolean(false));
            }
        }
    }

    /**
     * Setzt das ConfigurableVersionPart auf {@code true} für die Config
     */
    public void activate(ConfigurableVersionPart p, Configuration cfg) {
        setSelected(p, cfg, true);
    }

    /**
     * Setzt das ConfigurableVersionPart auf {@code true} für die Config und auf {@code false} für die GLOBAL-Konfiguration
     */
    public void activateOnlyForConfig(ConfigurableVersionPart p, Configuration cfg) {
        setSelected(p, cfg, true);
        // getGlobalConfig throws if no "GLOBAL" configuration exists. In that case p is already
        // selected for cfg.
        setSelected(p, getGlobalConfig(), false);
    }

    /**
     * Setzt value für cfg
     */
    public void setSelected(ConfigurableVersionPart p, Configuration cfg, boolean value) {
        p.setSelected(cfg, new InheritableBoolean(value));
    }

    /**
     * Ob schon eine Signalverwendung des aktuellen Signals in der Richtung des Antrags an diesem Modul existiert
     */
    public boolean hasPModuleSignalTranfer(ProcessingModule processingModule) {
        return hasPModuleSignalTranfer(processingModule, null);
    }

    /**
     * Ob schon eine Signalverwendung des aktuellen Signals in der Richtung des Antrags an diesem Modul existiert
     *
     * @param processingModule
     * @param busses           {@link Bus}se, an denen die gefundene Signalverwendung hängen muss (optional / darf null sein)
     */
    public boolean hasPModuleSignalTranfer(ProcessingModule processingModule, Collection<Bus> busses) {
        String direction = context.getPortConn().isSender() ? "SEND" : "RECV";
        for (SignalTransfer st : context.getSignal().getSignalTransfers(context.getConfiguration(), direction, processingModule)) {
            // sind Busse vorgegeben, muss der Transfer an mindestens einem davon hängen
            if (busses == null || !Collections.disjoint(st.getBusses(context.getConfiguration()), busses)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Filtert die mitgegebene Collection nach Botschaften, deren Busklasse der Klasse des Busses entspricht
     */
    public Collection<Message> filterMessages(Collection<Message> messages, Bus bus) {
        Collection<Message> filtered = new HashSet<Message>();
        for (Message msg : messages) {
            // Only exact class equality counts, so subclasses of the bus class do not match.
            if (msg != null && msg.getBusClass() == bus.getClass()) {
                filtered.add(msg);
            }
        }
        return filtered;
    }

    /**
     * Sucht aus allen {@link ECU}s, die am {@link Bus} hängen, diejenigen, die ein Gateway darstellen
     */
    public Set<ECU> getAllGatewaysForBusAndConfiguration(Bus bus, Configuration cfg) {
        Set<ECU> result = new HashSet<ECU>();
        for (ECU ecuOnBus : bus.getECUs(cfg)) {
            // The registered copy is used both for the gateway check and for the result.
            ecuOnBus = context.getFactory().registerObject(ecuOnBus);
            if (ecuOnBus.isGateway(cfg)) {
                result.add(ecuOnBus);
            }
        }
        return result;
    }

    /**
     * Errechnet die minimale gültige Strukturlänge in Byte anhand des aktuellen Signals. Dabei wird auf Fusi oder Non-Fusi geprüft
     */
    public int calculateMinimalValidStructLength() {
        return calculateMinimalValidStructLength(context.getSignal(), context.isFuSi());
    }

    /**
     * Errechnet die minimale gültige Strukturlänge in Byte anhand der Signallänge. Dabei wird auf Fusi oder Non-Fusi geprüft
     */
    public static int calculateMinimalValidStructLength(final Signal signal, final boolean fusi) {
        int minimalByteLength = 0;
        // A missing signal or a signal with no length gives 0 and is not treated as an error.
        if (signal == null || signal.getLength() == null) {
            return 0;
        }
        Integer signalLengthInBits = signal.getLength();
        if (fusi) {
            if (signal.isWordTypeIntel()) {
                // Intel byte order: the first 4 bits share the leading bytes, so 2 bytes plus the
                // rest rounded up. Example: 12 bits gives 2 + 8/8 = 3, with no remainder, so 3
                // bytes.
                minimalByteLength = 2 + ((signalLengthInBits - 4) / 8);
                if ((signalLengthInBits - 4) % 8 != 0) {
                    minimalByteLength += 1;
                }
            } else {
                // Other byte order: up to 4 bits still needs the 2 leading bytes. Above that, 2
                // bytes plus the full length rounded up. Example: 12 bits gives 2 + 1 + 1 = 4
                // bytes.
                if (signalLengthInBits <= 4) {
                    minimalByteLength = 2;
                } else {
                    minimalByteLength = 2 + (signalLengthInBits) / 8;
                    if (signalLengthInBits % 8 != 0) {
                        minimalByteLength += 1;
                    }
                }
            }
        } else {
            // Without FuSi the length is just the bits rounded up to whole bytes. Example: 9 bits
            // gives 2 bytes.
            minimalByteLength = (signalLengthInBits) / 8;
            if (signalLengthInBits % 8 != 0) {
                minimalByteLength += 1;
            }
        }
        return minimalByteLength;

    }

    /**
     * Pfad zum Speicherort von Logfiles für die Signalpflege
     */
    public String getSVAPilotLogPath() {
        return INISettings.getParameter("SVAPilotLogPath");
    }

    /**
     * Name des LogFiles für die Signalpflege
     */
    public String getSVAPilotLogFileName() {
        return context.getPortConn().getLogFileName();
    }

    /**
     * Findet den in der Konfiguration aktiven Port des Moduls, der an der ECU mit dem Bus verbunden ist
     */
    public Port findPort(Configuration configuration, Bus bus, ECU ecu, TransformationModule tModule) {
        // The first active port connected to the bus at this ECU is returned. The result is null
        // if there is none.
        for (Port port : tModule.getPorts()) {
            if (port.isActive(configuration)) {
                for (Bus portBus : port.getBusses(configuration, ecu)) {
                    if (bus.isSame(portBus)) {
                        return port;
                    }

                }
            }
        }
        return null;
    }

    /**
     * Errechnet den vollständigen Pfad für den lokalen SVA-Pilot Log
     */
    public String getFullLogPath() {
        return getSVAPilotLogPath() + FileUtils.PATH_DELIMITER + getSVAPilotLogFileName();
    }

    /**
     * Errechnet den vollständigen Pfad für den lokalen SVA-Pilot Log der übergebenen Verbindung
     */
    public String getFullLogPath(PortConfigConnection portConn) {
        return getSVAPilotLogPath() + FileUtils.PATH_DELIMITER + portConn.getLogFileName();
    }

    /**
     * Erlaubt es von überall aus den SVA-Pilot log zu schreiben
     *
     * @param logText Der eigentliche Logtext
     * @return Ob das Schreiben funktioniert hat
     * @throws IOException
     */
    public boolean writeFileToSVALog(String logText, PortConfigConnection portConn) throws IOException {
        boolean written = false;
        // If portConn is null, the log of the connection in the context is used.
        File logFile = new File(portConn == null ? getFullLogPath() : getFullLogPath(portConn));
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(logFile, false);
            // The file is opened with append set to false, so each call replaces the previous log
            // contents.
            String entryDate = "<" + new SimpleDateFormat("yy.MM.dd HH:mm:ss").format(new Date()) + "> ";
            fileWriter.write(entryDate + logText);
            fileWriter.flush();
            fileWriter.close();
            written = true;
        } catch (Exception e) {
            return false;
        } finally {
            // close was already called on success. closeSilent covers the failure paths.
            FileUtils.closeSilent(fileWriter);
        }
        return written;
    }


    /**
     * Filtert aus der übergebenen Liste die manuell erstellten Module
     */
    public Collection<ProcessingModule> getManuallyCreatedPModules(Collection<ProcessingModule> pModules) {
        Collection<ProcessingModule> manuallyCreatedPModules = new ArrayList<ProcessingModule>();
        for (ProcessingModule processingModule : pModules) {
            if (processingModule.isManuallyCreated()) {
                manuallyCreatedPModules.add(processingModule);
            }
        }
        return manuallyCreatedPModules;
    }

    /**
     * Schreibt den aktuellen kompletten Log
     */
    public void writeLog() { //NOPMD
        // Log-Einträge in den Log schreiben.
        if (context.isWriteLog()) { //NOPMD
            Collection<String> logEntries = context.getAllLogEntries();
            if (!logEntries.isEmpty()) {
                String logText = CollectionsOps.insertSeparator(logEntries, System.getProperty("line.separator"));

                PortConfigConnection portConn = context.getFactory().registerObject(context.getPortConn());
                portConn.setLogData(logText);

                if (context.getTodoSelection() != null) {
                    portConn.addTodoSelection(context.getTodoSelection());
                }

                // Logfile als Dokumentlink an den betroffenen Bussen anhängen
                boolean logWritten = false;
                try {
                    // The main log is written only to the context connection's file. Document
                    // links are added to buses only if that write succeeded.
                    logWritten = context.getUtils().writeFileToSVALog(logText, null);
                } catch (IOException ex) {
                    String warning = "Beim Export der SVA-Log-Einträge zum Pfad " + context.getUtils().getFullLogPath() + " ist eine Ausnahme aufgetreten.";
                    logger.warn(warning, ex);
                    if (!context.isAutorun()) {
                        EEDBOptionPane.showDialog(2, warning);
                    }
                }
                if (logWritten) {
                    for (Bus bus : context.getBusesToAddTheLogAt()) {
                        boolean busLinkAlreadyAvailableFound = false;
                        String logFileName = context.getUtils().getSVAPilotLogFileName();
                        String svaFullLogPath = context.getUtils().getFullLogPath();
                        for (DocumentLink busDocLink : bus.getDocumentLinks()) {
                            // Name and path are compared ignoring case, so a bus never gets a
                            // second link to the same log.
                            if (logFileName.equalsIgnoreCase(busDocLink.getName()) && svaFullLogPath.equalsIgnoreCase(busDocLink.getPath())) {
                                busLinkAlreadyAvailableFound = true;
                                break;
                            }
                        }
                        if (!busLinkAlreadyAvailableFound) {
                            bus.addDocumentLink(logFileName, context.getUtils().getFullLogPath());
                            context.getFactory().registerObject(bus);
                        }
                    }
                }
            }
            for (PortConfigConnection portConn : context.getHandledMatchingSVARequests()) {
                Collection<String> entries = new ArrayList<String>(logEntries);
                if (context.isThereTodoMatchSVAsLogEntries(portConn.getPortId())) {
                    entries.addAll((Collection) context.getTodoMatchSVAsLogEntries().get(portConn.getPortId()));
                }
                if (!entries.isEmpty()) {
                    String logSvaText = CollectionsOps.insertSeparator(entries, System.getProperty("line.separator"));
                    portConn = context.getFactory().registerObject(portConn);
                    portConn.setLogData(logSvaText);

                    writeLog(logSvaText, portConn);
                }
            }

            // Protection and security logs are written only when entries exist. All handled
            // connections of that kind receive the same text.
            if (!context.getTodoProtectionLogEntries().isEmpty()) {
                String logProtecText = CollectionsOps.insertSeparator(context.getTodoProtectionLogEntries(), System.getProperty("line.separator"));
                for (PortConfigConnection portConn : context.getHandledMatchingProtectionRequests()) {
                    portConn = context.getFactory().registerObject(portConn);
                    portConn.setLogData(logProtecText);

                    writeLog(logProtecText, portConn);
                }
            }
            if (!context.getTodoSecurityLogEntries().isEmpty()) {
                String logSecText = CollectionsOps.insertSeparator(context.getTodoSecurityLogEntries(), System.getProperty("line.separator"));
                for (PortConfigConnection portConn : context.getHandledMatchingSecurityRequests()) {
                    portConn = context.getFactory().registerObject(portConn);
                    portConn.setLogData(logSecText);

                    writeLog(logSecText, portConn);
                }
            }
        }

    }


    /**
     * Schreibt den Logtext in die Logdatei der übergebenen Verbindung
     *
     * @param text
     * @param portConn
     */
    public void writeLog(String text, PortConfigConnection portConn) {
        try {
            context.getUtils().writeFileToSVALog(text, portConn);
        } catch (IOException ex) {
            String warning = "Beim Export der SVA-Log-Einträge zum Pfad " + context.getUtils().getFullLogPath(portConn) + " ist eine Ausnahme aufgetreten.";
            logger.warn(warning, ex);
            if (!context.isAutorun()) {
                EEDBOptionPane.showDialog(2, warning);
            }
        }
    }

    /**
     * Liefert alle Busse, auf denen das Signal laut Kommunikationsgraph gesendet wird; Gateways optional
     */
    public Collection<Bus> getSendingBusses(Configuration cfg, Signal signal, boolean includeGateways) {
        HashSet<Bus> sendingBusses = new HashSet<Bus>();
        CommunicationAnalyzer ca = new CommunicationAnalyzer(cfg, Collections.singleton(signal));
        CommGraph graph = ca.getGraph();
        for (CommNode node : graph.getNodes()) {
            // Transforming nodes, that is gateways, are skipped unless includeGateways is set. The
            // set removes duplicate buses.
            if (node.isSender() && (includeGateways || !node.isTransforming())) {
                sendingBusses.add(node.getBus());
            }
        }

        return sendingBusses;
    }

    /**
     * Legt die Signalverwendungen an den Ports an bzw. aktiviert sie und setzt optional FuSi, SOK, Klemme 15 aus und Initwert
     *
     * @return false, wenn eine Signalverwendung neu angelegt wurde
     */
    public boolean activateSignal(ProcessingModule mod, Collection<Port> ports, MessageStructure structure, String direction, boolean activateFuSi, boolean activateSOK, boolean setKL15Aus, boolean setInitValue) {
        boolean activate = true;
        Configuration cfg = context.getConfigurationRegistered();
        SignalPosition sigPos = structure.getSignalPosition(cfg, context.getSignalRegistered());
        // The structure must already contain a position for the signal. A transfer cannot be added
        // without it.
        Assert.isNotNull(sigPos);
        for (Port port : ports) {
            SignalTransfer t = mod.findTransfer(structure, context.getSignalRegistered(), direction, port);
            StringBuilder sigVerwIdent = new StringBuilder();
            sigVerwIdent.append(structure.getName()).append('.').append(context.getSignal().getName()).append('.').append(port.getName()).append('.').append(direction);
            // A new transfer is active only in cfg and its subconfigurations and is deselected in
            // all other root configurations. The method then returns false.
            if (t == null) {
                // Signal ist nicht im Modul vorhanden
                t = mod.addSignalTransfer(sigPos, direction, port);
                activateForConfigAndItsSubConfigsAndDeactivateGlobally(t, cfg);
                activate = false;
                context.addModification(mod, "Signalverwendung " + sigVerwIdent.toString() + " in Konfiguration " + cfg.getNameAndNumber() + " hinzugefügt durch automatische Pflege");
            } else if (!t.isActive(cfg)) {
                // Signal existiert im Modul, aber noch nicht in der aktuellen Konfig aktiv
                context.getUtils().activate(t, cfg);
                context.addModification(mod, "Signalverwendung " + sigVerwIdent.toString() + " Einschluss in Konfiguration "
                        + cfg.getNameAndNumber() + " hinzugefügt durch automatische Pflege");
            } else {
                // Signal bereits aktiviert
                context.addModification(mod, "Der Antrag  wurde erfolgreich umgesetzt. Es wurden keine Veränderungen am Objekt gemacht");
            }
            // FuSi and SOK are only ever switched on here and never reset to false.
            if (!t.getFusi(cfg).getValue() && activateFuSi) {
                t.setFusi(cfg, new InheritableBoolean(true));
            }
            if (!t.isSok(cfg) && activateSOK) {
                t.setSok(cfg, new InheritableBoolean(true));
            }
            // Klemme 15 and the init value are set only for communication port requests. The flags
            // are ignored for other request types.
            if (context.getRequirement() instanceof CommunicationPortRequirement) {
                CommunicationPortRequirement commRequirement = (CommunicationPortRequirement) context.getRequirement();
                if (setKL15Aus) {
                    t.setKl15Aus(cfg, new InheritableKlemme15AusType(commRequirement.getKlemme15Aus()));
                }
                if (setInitValue) {
                    t.setInitValue(cfg, new InheritablePositiveBigInteger(commRequirement.getInitValue()));
                }
            }
        }
        return activate;
    }


    /**
     * Vermeidet doppelten Code für {@link SVASetTriggeringEthState} und {@link SVASetTriggeringState}
     *
     * @param bus
     * @param nextState
     */
    public SVASetTriggeringState getTriggeringState(final Bus bus, SVAState nextState) {
        // Service requests get their own triggering state only on Ethernet. On other buses they
        // use the normal one.
        if (bus instanceof EthernetBus) {
            if (context.isServiceRequest()) {
                return new SVAServiceSetTriggeringState(context, nextState);
            } else {
                return new SVASetTriggeringEthState(context, nextState);
            }
        } else {
            return new SVASetTriggeringState(context, nextState);
        }
    }

    /**
     * Liefert die Anträge aller behandelten passenden SVA-, Protection- und Security-Verbindungen, ohne den aktuellen Antrag und ohne Duplikate
     */
    public Collection<AbstractPortRequirement> getRequirementsOfHandledMatchingRequests() {
        // addAll works on the collection returned by the context, so the context's SVA request
        // list may end up holding protection and security requests as well. Callers of
        // getHandledMatchingSVARequests afterwards may see them.
        Collection<PortConfigConnection> handledMatchingRequests = context.getHandledMatchingSVARequests();
        handledMatchingRequests.addAll(context.getHandledMatchingProtectionRequests());
        handledMatchingRequests.addAll(context.getHandledMatchingSecurityRequests());
        Collection<AbstractPortRequirement> requirements = new HashSet<AbstractPortRequirement>();
        for (PortConfigConnection portConfigConnection : handledMatchingRequests) {
            boolean requirementInList = false;
            // The current requirement is always left out, even if it appears in several
            // connections.
            if (context.getRequirement().isSame(portConfigConnection.getPortRequirement())) {
                continue;
            }
            // Duplicates are checked with isSame rather than equals, so the HashSet alone would
            // not catch two different objects for the same requirement.
            for (AbstractPortRequirement requirement : requirements) {
                if (requirement.isSame(portConfigConnection.getPortRequirement())) {
                    requirementInList = true;
                    break;
                }
            }
            if (!requirementInList) {
                requirements.add(portConfigConnection.getPortRequirement());
            }
        }
        return requirements;
    }

    /**
     * Erzeugt je nach Antragsart den passenden Zustand zur Prüfung der Signalstrukturen
     */
    public SVAState createCheckSignalStructuresState(SVAContext ctx, Collection<PortConfigConnection> matchingRequests) {
        if (ctx.isServiceRequest()) {
            return new SVAServiceCheckSignalStructuresState(ctx, matchingRequests);
        } else {
            return new SVACheckSignalStructuresState(ctx, matchingRequests);
        }
    }


}
