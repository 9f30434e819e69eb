package de.evrirel.eedb.network.ui.sbt.svapilot.states.performactivation.routing;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.dialog.element.ElementListPanel;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAMessageType;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAEndState;
import de.tellevo.util.Assert;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 
 * Zustand fuer die Transformationsmodulauswahl.
 */
public class SVASelectTModulesState
    extends SVAState
{

    private Bus sourceBus;

    private ECU currentRoutingECU;

    private DBObject sourceMsgTriggerOrLinSchedTableEntry;

    private JButton noRoutingButton = null;

    /**
     * Created in process; its enabled state follows the list selection, and processAuto clicks it.
     */
    private JButton okButton = null;

    /**
     * Read by the OK listener to set the routing type on the next state.
     */
    private JRadioButton syncButton = null;

    /**
     * 
     * Konstruktor des {@link SVASelectTModulesState}.
     * 
     * @param context
     *            {@link SVAContext}
     * @param sourceMsgTriggerOrLinSchedTableEntry - Trigger oder lin schedule table entry auf dem Quellbus
     * @param sourceBus der Quellbus
     * @param currentRoutingECU das aktuelle Routing-Steuergerät
     * 
     */
    public SVASelectTModulesState(SVAContext context, DBObject sourceMsgTriggerOrLinSchedTableEntry, Bus sourceBus, ECU currentRoutingECU)
    {
        super(context);
        this.sourceMsgTriggerOrLinSchedTableEntry = sourceMsgTriggerOrLinSchedTableEntry;
        this.sourceBus = sourceBus;
        this.currentRoutingECU = currentRoutingECU;
    }

    @Override
    protected SVAResult process()
    {
        Assert.isTrue(this.currentRoutingECU != null);

        Assert.isTrue(sourceBus != null);

        Assert.isTrue(sourceMsgTriggerOrLinSchedTableEntry != null);

        // The next state is created before the dialog so that the final reference can be captured
        // by the OK listener and filled when the user confirms.
        final SVATModuleHandlerState nextState = new SVATModuleHandlerState(context, sourceMsgTriggerOrLinSchedTableEntry, sourceBus, currentRoutingECU);

        Collection<TransformationModule> tModules = computeTModules();

        JPanel mainPanel = new JPanel();

        mainPanel.setName("MainPanel");

        // Row 1 holds the module list and grows; row 3 holds the radio buttons; rows 2 and 4 are
        // fixed 10dlu gaps.
        mainPanel.setLayout(new FormLayout("default:grow(1.0)", "fill:pref:grow, 10dlu, pref, 10dlu"));

        final ElementListDialog d = selectElements(this.getPartialElements(tModules, this.getFct()), false, null);

        final ElementListPanel elementListPanel = d.buildMainPanel();
        elementListPanel.setName("tModulesListPanel");

        // Keeps OK enabled only while a list entry is selected.
        elementListPanel.getElementList().getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public void valueChanged(ListSelectionEvent pEvent)
            {
                SVASelectTModulesState.this.okButton.setEnabled(elementListPanel.getSelectedObject() != null);
            }

        });

        this.okButton = new JButton("OK");

        // Sets the initial state from the current selection, since the listener fires only on
        // later changes.
        this.okButton.setEnabled(elementListPanel.getSelectedObject() != null);

        this.okButton.setName("selectButton");

        this.okButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                // With nothing selected, a warning is shown whose callback returns to this same
                // state, so the selection step is shown again.
                if (d.getSelectedObjects().isEmpty())
                {
                    setHeader("Element Auswahl", SVAMessageType.WARNING.toString());
                    setInfoCallback(SVAMessageType.WARNING, RES_GUI.getString("SVASelectElementsState.dialog.msg.noElementSelected"), "OK",
                            SVASelectTModulesState.this);
                }
                else
                {
                    nextState.setSelectedElements(d.getSelectedObjects());
                    // The routing type is read when OK is pressed, not when the dialog is built.
                    nextState.setRoutingTypeSynchronous(syncButton.isSelected());
                    context.setNextState(nextState);
                }
            }
        });

        this.noRoutingButton = new JButton("Routing nicht pflegen");

        this.noRoutingButton.setName("noRouting");

        this.noRoutingButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                String warnung = "TODO: Routing pflegen";

                // Loggen
                Object[] args = {context.getCurrentElement(MessageStructure.class).getName()};
                String logEntry = MessageFormat.format(GUIResources.getString("SVAEvaluateRoutingSgState.dialog.msg.cancel.logentry"), args);
                addTodoLogEntry(logEntry);
                // The callback ends the flow with an SVAEndState built with different flags from a
                // cancel.
                setInfoCallback(SVAMessageType.WARNING, warnung, "OK", new SVAEndState(context, false, true, true, false));
                // The current processing module is registered before use; when registration yields
                // null, no log target busses are added.
                ProcessingModule pModule = getFct().registerObject(context.getCurrentElement(ProcessingModule.class));
                if (pModule != null)
                {
                    context.addLogTo(pModule.getConnectedBusses(getConfigurationRegistered()));
                }
            }
        });

        ButtonGroup bGroup = new ButtonGroup();

        this.syncButton = new JRadioButton("Synchron");

        this.syncButton.setName("SyncButton");

        // Synchronous is preselected, so the routing type defaults to synchronous unless the user
        // changes it.
        this.syncButton.setSelected(true);

        JRadioButton asyncButton = new JRadioButton("Asynchron");

        asyncButton.setName("AsyncButton");

        // The ButtonGroup makes the two radio buttons mutually exclusive.
        bGroup.add(this.syncButton);

        bGroup.add(asyncButton);

        // Column 2 holds "Synchron" and column 4 holds "Asynchron", with a 4dlu indent before them
        // and a 10dlu gap between them.
        JPanel bGroupPanel = new JPanel(new FormLayout("4dlu, pref, 10dlu, pref", "pref"));

        bGroupPanel.setName("Radiobuttongrouppanel");

        bGroupPanel.add(this.syncButton, new CellConstraints(2, 1));

        bGroupPanel.add(asyncButton, new CellConstraints(4, 1));

        CellConstraints cc = new CellConstraints();

        mainPanel.add(elementListPanel, cc.xy(1, 1));

        mainPanel.add(bGroupPanel, cc.xy(1, 3));

        String headerTitle = "Auswahl: TModul (Aktuelles Steuergerät " + this.currentRoutingECU.getName() + ") ";

        setHeader(headerTitle, "Bitte wählen Sie ein Element aus.");

        setContentPanel(mainPanel);

        setButtons(new JButton[] {this.okButton, this.noRoutingButton});

        if (canProcessTodoSelections(tModules, false))
        {
            return OK;
        }

        // A single candidate module needs no user decision; with zero or several candidates, user
        // interaction is requested.
        return tModules.size() == 1 ? OK : userInteractionNeeded("Auswahl TModule erforderlich", tModules);
    }

    /**
     * Berechnet eine Collection von Tranformationsmodulen, die für die aktuelle Transformation in Frage kommen.
     * 
     * @return Menge von Tranformationsmodulen
     */
    private Collection<TransformationModule> computeTModules()
    {
        // Keeps the modules of the current ECU whose connected busses include both the source bus
        // and the current bus. Example: with source bus S and current bus C, a module on {S, C, X}
        // is kept and a module on {S} is dropped.
        Collection<TransformationModule> tModules = new HashSet<TransformationModule>();

        Collection<Bus> busses = new HashSet<Bus>();

        busses.add(sourceBus);

        busses.add(context.getCurrentBusRegistered());

        for (TransformationModule tm : currentRoutingECU.getTransformationModules(this.getConfigurationRegistered()))
        {
            TransformationModule module = getFct().registerObject(tm);
            // The connected busses are read from the registered module; the module that is added
            // is the one from the ECU's list.
            if (module.getConnectedBusses(getConfigurationRegistered()).containsAll(busses))
            {
                tModules.add(tm);
            }
        }
        return tModules;
    }

    @Override
    protected SVAResult processAuto()
    {
        // Builds the dialog through process; only on OK is the confirmation simulated.
        SVAResult result = process();
        if ((result == OK) && (okButton != null))
        {
            if (!okButton.isEnabled())
            {
                // The button is enabled first, because doClick has no effect on a disabled button.
                // The listener then still falls into the warning branch if nothing is selected.
                okButton.setEnabled(true);
            }
            okButton.doClick();
        }

        return result;
    }

    @Override
    public void cancelAction()
    {
        // Loggen
        Object[] args = {context.getCurrentElement(MessageStructure.class).getName()};
        String logEntry = MessageFormat.format(GUIResources.getString("SVAEvaluateRoutingSgState.dialog.msg.cancel.logentry"), args);
        addTodoLogEntry(logEntry);
        SVAEndState endState = new SVAEndState(context, true, false, false, true);
        context.setNextState(endState);
    }
}
