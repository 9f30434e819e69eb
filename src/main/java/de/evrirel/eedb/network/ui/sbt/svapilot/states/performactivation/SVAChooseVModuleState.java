package de.evrirel.eedb.network.ui.sbt.svapilot.states.performactivation;

import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAMessageType;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;
import de.evrirel.eedb.network.ui.sbt.svapilot.VModuleListCellRenderer;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAEndState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAReceiveElementsState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVASelectElementsState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVASetSelectPortsState;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;

/**
 * Dieser Status ermöglicht die Auswahl eines Prozessmoduls
 * 
 */
public class SVAChooseVModuleState extends SVAState {

    /**
     * wenn true wird das gesetzte Prozessmodul gelöscht
     */
    private final boolean   clearPM;

    /**
     * soll geprüft werden, ob andere F-Blöcke ohne Rechte Signaltransfers besitzen?
     */
    private boolean         checkOtherPMWithoutRights = true;

    private JButton         select_;

    /**
     * speichert das Ergebnis des ausgelösten Buttons
     */
    private SVAResult       doClickResult             = OK;

    /**
     * Ein Status zum Auswählen des Prozessmoduls
     * 
     * @param c der Kontext
     * @param clearPM wenn true wird das gesetzte Prozessmodul gelöscht
     */
    public SVAChooseVModuleState(SVAContext c, boolean clearPM) {
        super(c);
        this.clearPM = clearPM;
    }

    /**
     * Konstruktor
     * 
     * @param c der Kontext
     * @param clearPM wenn true wird das gesetzte Prozessmodul gelöscht
     * @param useOnlyModulesWithBusesAndRights wenn true wird geprüft, ob andere Module ohne Rechte
     *            Signaltransfers an Bussen besitzen
     */
    private SVAChooseVModuleState(SVAContext c, boolean clearPM, boolean useOnlyModulesWithBusesAndRights) {
        this(c, clearPM);
        this.checkOtherPMWithoutRights = useOnlyModulesWithBusesAndRights;
    }

    @Override
    protected SVAResult process() {
        // Clearing both the module and the bus forces a fresh choice; otherwise the check below
        // would skip straight to bus evaluation with the old module.
        if (clearPM) {
            context.setCurrentElement(de.evrirel.eedb.network.businessobjects.can.ProcessingModule.class, null);
            context.setCurrentElement(de.evrirel.eedb.network.businessobjects.global.Bus.class, null);
        }

        // A module already set in the context means the choice is made, so only the bus handling
        // remains to be done.
        if (context.getCurrentElement(de.evrirel.eedb.network.businessobjects.can.ProcessingModule.class) != null) {
            return checkVModulesOnManyBusses();
        }

        Collection<ProcessingModule> processingModules = getEcu().getProcessingModules(getConfiguration());
        // Only manually created modules are offered; all further filtering works on this reduced
        // set.
        processingModules = context.getUtils().getManuallyCreatedPModules(processingModules);

        Collection<ProcessingModule> modulesWithBusConnections = context.getUtils().getOnlyPModulesWithBuses(processingModules);
        // Without any module on a bus there is nothing to choose, so the flow ends with an error
        // dialog leading to the end state.
        if (modulesWithBusConnections.isEmpty()) {
            setHeader("Auswahl F-Block", SVAMessageType.ERROR.toString());

            Object[] args = { getEcu().getNameAndNumber(getConfiguration()) };
            final String msg = MessageFormat.format(RES_GUI.getString("SVAStartState.dialog.msg.noVModulesWithBussesFound"), args);
            setInfoCallback(SVAMessageType.ERROR, msg, "OK", new SVAEndState(context, false, false), false);
            return userInteractionNeeded(msg);
        }

        Collection<ProcessingModule> modulesWithBusesAndRights = context.getUtils().filterModulesWithRights(modulesWithBusConnections);

        // This check runs only on the first pass; both answers to the question below create the
        // state with the check disabled, so the question is never asked twice in a row.
        if (checkOtherPMWithoutRights) {

            ProcessingModule pmWithBusConnectionAndNoRights = null;

            for (ProcessingModule processingModule : modulesWithBusConnections) {

                // A module counts as without rights when it has bus connections but was dropped by
                // the rights filter.
                if (!modulesWithBusesAndRights.contains(processingModule)) {

                    // das Modul ist nicht mit Rechten vorhanden - jetzt wird geschaut ob
                    // Signaltransfers mit Bussen vorhanden sind
                    if (context.getUtils().hasPModuleSignalTranfer(processingModule,
                            processingModule.getConnectedBusses(context.getConfiguration(), context.getEcu()))) {

                        // Only the first such module is reported; the rest are not examined.
                        pmWithBusConnectionAndNoRights = processingModule;
                        break;
                    }
                }
            }

            if (pmWithBusConnectionAndNoRights != null) {

                setHeader("Auswahl F-Block", SVAMessageType.QUESTION.toString());

                Object[] args = { pmWithBusConnectionAndNoRights.getName() };
                // The module is set as current before asking: "Nein" keeps it and goes on with it,
                // "Ja" creates a state that clears it again.
                context.setCurrentElement(ProcessingModule.class, pmWithBusConnectionAndNoRights);

                setInfoCallback(
                        SVAMessageType.QUESTION,
                        MessageFormat.format(
                                RES_GUI.getString("SVAChooseVModuleState.dialog.msg.noRightsForPModulesWithSignals"), args),
                        "Ja", "Nein", new SVAChooseVModuleState(context, true, false),
                        new SVAChooseVModuleState(context, false, false));

                return userInteractionNeeded("Best\u00e4tigung Pflege in anderem F-Block erforderlich");
            }
        }

        // Reached when modules have buses but none grants rights, or when the user declined work
        // in the module without rights.
        if (modulesWithBusesAndRights.isEmpty()) {
            setHeader("Auswahl F-Block", SVAMessageType.ERROR.toString());


            // Unlike the first error message, the name here is read without passing the
            // configuration.
            Object[] args = { getEcu().getNameAndNumber() };
            final String msg = MessageFormat.format(RES_GUI.getString("SVAStartState.dialog.msg.noRightsForPModules"), args);

            setInfoCallback(SVAMessageType.ERROR, msg, "OK", new SVAEndState(context, false, false), false);
            return userInteractionNeeded(msg);
        }

        final ElementListDialog d = selectElements(modulesWithBusesAndRights, true);
        d.getMainPanel().getElementList().setCellRenderer(new VModuleListCellRenderer(context));

        select_ = new JButton("Ausw\u00e4hlen");
        select_.setName("selectButton");
        // The selection handler stores its result in a field so that automatic runs can read it
        // after a programmatic click.
        select_.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                Collection<ProcessingModule> selectedModules = new HashSet<ProcessingModule>(d.getSelectedObjects());
                // The selection is copied into a new set because processModules removes the first
                // module from it.
                doClickResult = processModules(selectedModules, modulesWithBusesAndRights);
            }
        });

        JButton stepOverButton = new JButton("\u00dcberspringen");
        stepOverButton.setName("stepOverButton");
        // Skipping records that the module choice is delayed and then goes on with the bus
        // handling exactly as after a selection.
        stepOverButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                context.setIsChoiceOfVModulesDelayed(true);

                // die nächsten Aktionen sind dieselben wie bei der Auswahl eines F-Blocks
                checkVModulesOnManyBusses();
            }
        });

        setButtons(new JButton[] { select_, stepOverButton });

        // Übernahme einer vorgegebenen Auswahl
        if (canProcessTodoSelections(modulesWithBusesAndRights, true)) {
            return OK;
        }

        // Auswahl des Moduls bei nur einem F-Block
        if (modulesWithBusesAndRights.size() == 1) {

            // jetzt wird geschaut, ob der F-Block in einer Unterkonfiguration ausgeschlossen ist
            Map<ProcessingModule, List<Configuration>> pmSubConfigMap = getPmSubConfigMap(modulesWithBusesAndRights);

            // der F-Block ist in keiner der Unterkonfigurationen ausgeschlossen
            // der Anwender kann somit fortfahren
            if (pmSubConfigMap.isEmpty()) {
                return OK;
            }
        }

        // Auswahldialog anzeigen, da der Anwender auswählen muss
        return userInteractionNeeded("Auswahl F-Bl\u00f6cke erforderlich", modulesWithBusesAndRights);
    }

    /**
     * verarbeitet die Auswahl des Prozessmoduls und zeigt bei Bedarf ggf. die Nachfrage oder eine
     * Fehlermeldung an
     * 
     * @param selectedModules die ausgewählten Module
     * @param modulesWithBusesAndRights die Module mit Bussen und Rechten
     * @return das Ergebnis der Verarbeitung
     */
    private SVAResult processModules(Collection<ProcessingModule> selectedModules,
            Collection<ProcessingModule> modulesWithBusesAndRights) {

        // An empty selection shows a warning and returns to this same state so the user can choose
        // again.
        if (selectedModules.isEmpty()) {
            setHeader("Element Auswahl", SVAMessageType.WARNING.toString());
            setInfoCallback(SVAMessageType.WARNING,
                    RES_GUI.getString("SVASelectElementsState.dialog.msg.noElementSelected"), "OK", this);

            return userInteractionNeeded("Auswahl F-Bl\u00f6cke erforderlich",
                    modulesWithBusesAndRights);
        }

        // jetzt wird geschaut, ob der F-Block in einer Unterkonfiguration ausgeschlossen ist
        Map<ProcessingModule, List<Configuration>> pmSubConfigMap = getPmSubConfigMap(selectedModules);

        // In autorun any exclusion in a sub configuration cancels the run; interactively the user
        // may confirm and continue, while declining returns to the selection.
        if (!pmSubConfigMap.isEmpty() && (isAutorun() || !showMessageToUser(true, getDialogText(pmSubConfigMap), 2))) {
            if (isAutorun()) {
                setEndState(false, false, true); // abbrechen
                return userInteractionNeeded("Abbruch da F-Block in Unterkonfigurationen ausgeschlo\u00dfen (Auswahl F-Bl\u00f6cke)",
                        modulesWithBusesAndRights);
            }
            context.setNextState(this);

            return userInteractionNeeded("Auswahl F-Bl\u00f6cke erforderlich",
                    modulesWithBusesAndRights);
        }

        // das erste Modul wird als aktuelles Element gesetzt, die übrigen werden später bearbeitet
        ProcessingModule pMod = selectedModules.iterator().next();
        selectedModules.remove(pMod);
        // The remaining modules are stored only when some are left, so a single selection leaves
        // the list of elements to process untouched.
        if (!selectedModules.isEmpty()) {
            context.setElementsToProcess(ProcessingModule.class, selectedModules);
        }
        context.setCurrentElement(ProcessingModule.class, pMod);

        return checkVModulesOnManyBusses();
    }

    @Override
    protected SVAResult processAuto() {

        SVAResult result = process();
        // Without a select button (error or question paths) the result of process is returned as
        // is; otherwise the selection is simulated by a click.
        if (result == OK && select_ != null) {
            // der ButtonClick wird verarbeitet
            select_.doClick();
            return doClickResult;
        }

        return result;
    }

    /**
     * Prüft ob das Prozessmodul an mehreren Bussen angebunden ist. Falls dies der Fall ist, erfolgt
     * eine Auswahl eines gesuchten Busses für die nachfolgenden Schritte. Ansonsten wird der
     * aktuelle Bus genutzt.
     * 
     * @return den gesetzten Status
     */
    private SVAResult checkVModulesOnManyBusses() {
        Collection<Bus> busses;
        SVAReceiveElementsState nextState = null;

        ProcessingModule pMod = context.getCurrentElement(ProcessingModule.class);
        if (pMod == null) {
            busses = getEcu().getBusses(getConfiguration());
        } else {
            busses = pMod.getConnectedBusses(getConfiguration(), getEcu());

            // The repeated null check is always true in this branch.
            if (pMod != null && pMod.isAllowedToModify(context.getFactory().getUser())) {
                startWaiting();
                Collection<SignalTransfer> signalTransfers = pMod.getSignalTransfers(getConfiguration(), busses, null,
                        "SEND");
                stopWaiting();

                // der Signaltransfer muss gekapselt sein
                for (SignalTransfer signalTransfer : signalTransfers) {
                    // A module that already sends the current signal on one of its buses needs an
                    // explicit bus choice.
                    if (signalTransfer.getSignal().isSame(getSignal())) {
                        nextState = new SVASetCurrentBusState(context);
                        break;
                    }
                }
            } else {
                // wenn der Benutzer nicht berechtigt ist, muss er auf jeden Fall von
                // Hand entscheiden, welcher Bus es sein soll
                nextState = new SVASetCurrentBusState(context);
            }
        }

        if (nextState == null) {
            nextState = new SVAEvaluatePMOrEcuState(context);
        }

        if (pMod == null) {

            // An ECU without buses ends the flow; OK is returned because the next step is set
            // through the error dialog.
            if (busses.isEmpty()) {
                setHeader("Element Auswahl", SVAMessageType.ERROR.toString());
                setInfoCallback(SVAMessageType.ERROR, RES_GUI.getString("SVAChooseVModuleState.dialog.msg.noBusses"),
                        "OK", new SVAEndState(context, false, false), false);

                return OK;
            } else if (busses.size() > 1) {

                Object[] args = {};
                // A previously chosen bus is cleared so that it cannot predefine the new
                // selection.
                if (context.getCurrentBus() != null) {
                    context.setCurrentElement(Bus.class, null);
                }
                setHeader("Auswahl: "
                        + ElementResources.getName(busses.iterator().next().getClass()),
                        "Bitte w\u00e4hlen Sie ein Element aus. "
                        + MessageFormat.format(RES_GUI.getString("SVASelectElementsState.dialog.msg.manyBussesSameType"), args));

                context.setNextState(new SVASelectElementsState(context, busses, nextState, true, null, false));
            } else {
                nextState.setSelectedElements(busses);
                context.setNextState(nextState);
            }
            return OK;
        } else {
            Collection<Port> connectedPorts = pMod.getPortsWithBusConnection(getConfiguration(), getEcu());

            if (!busses.isEmpty() && !connectedPorts.isEmpty()) {

                // Ports are chosen only when both ports and buses are more than one; otherwise all
                // connected ports are registered and all buses are passed on.
                if (connectedPorts.size() > 1 && busses.size() > 1) {

                    Object[] args = {};
                    if (context.getCurrentBus() != null) {
                        context.setCurrentElement(Bus.class, null);
                    }
                    setHeader("Auswahl: " + ElementResources.getName(Port.class),
                            "Bitte w\u00e4hlen Sie ein Element aus. "
                                    + MessageFormat.format(RES_GUI.getString("SVASelectElementsState.dialog.msg.manyBussesSameType"),
                                            args));

                    context.setNextState(new SVASetSelectPortsState(context, pMod, getEcu(), nextState));
                } else {

                    for (Port connectedPort : connectedPorts) {
                        context.addToPorts(getFct().registerObject(connectedPort));
                    }

                    nextState.setSelectedElements(busses);
                    context.setNextState(nextState);
                }

                return OK;
            } else {
                setHeader("Element Auswahl", SVAMessageType.ERROR.toString());
                setInfoCallback(SVAMessageType.ERROR, RES_GUI.getString("SVAChooseVModuleState.dialog.msg.noBusses"),
                        "OK", new SVAEndState(context, false, false), false);

                return OK;
            }
        }
    }

    /**
     * Diese Methode gibt eine Map von Prozessmodulen zu den Unterkonfigurationen zurück, in denen
     * das jeweilige Prozessmodul nicht enthalten ist.
     * 
     * @param modules die Module, die geprüft werden sollen
     * @return eine Map von Prozessmodulen zu den Unterkonfigurationen
     */
    private Map<ProcessingModule, List<Configuration>> getPmSubConfigMap(Collection<ProcessingModule> modules) {

        Map<ProcessingModule, List<Configuration>> result = new HashMap<ProcessingModule, List<Configuration>>();

        for (ProcessingModule pm : modules) {

            // The sub configurations are fetched again for each module; the list is the same on
            // every pass.
            List<Configuration> allSubConfigurations = getConfigurationRegistered().getAllSubConfigurations(false);
            for (Configuration subConfig : allSubConfigurations) {
                
                // The module is checked in its registered form, so the membership test uses the
                // registered object rather than the given instance.
                if(!getFct().registerObject(pm).isInConfiguration(subConfig)) {
                    
                    // Only modules missing from at least one sub configuration get an entry, so an
                    // empty map means none is excluded.
                    if (result.containsKey(pm)) {
                        result.get(pm).add(subConfig);
                    } else {
                        List<Configuration> confList = new ArrayList<Configuration>();
                        confList.add(subConfig);
                        result.put(pm, confList);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Diese Methode gibt eine String zurück, der in einem Dialog dem Anwender anzeigt, welche
     * Prozessmodule in welchen Unterkonfigurationen ausgeschlossen sind und diese auf dem Zielsystem
     * umkonfiguriert werden müssen, falls das Prozessmodul auch in der aktuellen Unterkonfiguration
     * getestet werden soll.
     * 
     * @param pmSubConfigMap Eine Map von Prozessmodulen, welche in Unterkonfigurationen
     *            ausgeschlossen sind, mit einer Liste von Unterkonfigurationen.
     * @return String für den Dialog indem die Informationen angezeigt werden
     */
    private String getDialogText(Map<ProcessingModule, List<Configuration>> pmSubConfigMap) {

        StringBuilder sb = new StringBuilder();

        // A null or empty map gives an empty string, and the closing hint is then left out as
        // well.
        if (pmSubConfigMap != null && !pmSubConfigMap.isEmpty()) {

            Set<ProcessingModule> keySet = pmSubConfigMap.keySet();

            for (ProcessingModule pm : keySet) {
                List<Configuration> list = pmSubConfigMap.get(pm);

                StringBuilder configsText = new StringBuilder();

                if (list != null && !list.isEmpty()) {
                    for (int i = 0; i < list.size(); i++) {
                        configsText.append(list.get(i).getNameAndNumber());

                        // Configurations are separated by a comma without a space, e.g. three
                        // entries give "A,B,C".
                        if (i < (list.size() - 1)) {
                            configsText.append(',');
                        }
                    }

                    Object[] args = { pm.getNameAndNumber(), configsText.toString() };
                    sb.append(MessageFormat.format(RES_GUI.getString("SVAChooseVModuleState.dialog.msg.pmNotActiveInSubconfig"), args));
                    sb.append('\n');
                }
            }

            sb.append(RES_GUI.getString("SVAChooseVModuleState.dialog.msg.executeSignalActivationOnPm"));
        }

        return sb.toString();
    }
}
