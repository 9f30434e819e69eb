package de.evrirel.eedb.network.ui.sbt.svapilot;

import com.jgoodies.forms.factories.ButtonBarFactory;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.sbt.SVATodoSelections;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.general.renderer.ElementListCellRenderer;
import de.evrirel.eedb.network.ui.sbt.svapilot.states.SVAEndState;
import de.evrirel.eedb.network.ui.tree.ElementCache;
import de.evrirel.eedb.network.util.AuthorizationHelper;
import de.evrirel.eedb.network.util.ElementHelper;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.Assert;
import de.tellevo.util.StringUtilities;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * Defines the behaviour of a concrete state within the state machine.
 *
 */

public abstract class SVAState
{


    /**
     * Resources bundle for country specific information.
     */
    protected static final ResourceBundle RES_GUI = GUIResources.getBundle();

    /*
     * convenience constants
     */
    protected static final SVAResult OK = SVAResult.OK;
    protected static final SVAResult NO_PERMISSION = SVAResult.NO_PERMISSION;
    protected static final SVAResult ERROR = SVAResult.ERROR;
    protected static final SVAResult USER_INTERACTION_NEEDED = SVAResult.USER_INTERACTION_NEEDED;

    // icon resources for the message panels
    private final static String ICON_INFO_PATH = "/Icons/info.png";
    private final static String ICON_ERROR_PATH = "/Icons/error.gif";
    private final static String ICON_WARNING_PATH = "/Icons/exclamation.png";
    private final static String ICON_QUESTION_PATH = "/Icons/question.png";

    protected SVAContext context;


    public SVAState(final SVAContext context)
    {
        this.context = context;
    }



    /**
     * State specific behaviour for interactive (dialog) mode.
     *
     * @return the object holding the result of the respective state
     */
    abstract protected SVAResult process();

    /**
     * State specific behaviour for autonomous (semiauto or auto) mode.
     *
     * @return the object holding the result of the respective state
     */
    protected SVAResult processAuto()
    {
        // By default the autonomous modes behave like dialog mode; states override this when they
        // need different behaviour without user input.
        return process();
    }


    // CONVENIENCE METHODS

    /**
     * Return a reference to the SVA dialog.
     *
     * @return dialog
     */
    protected SVADialog getDialog()
    {
        return context.getDialog();
    }


    /**
     * Returns a reference to the current <code>Factory</code>.
     *
     * @return factory
     */
    protected Factory getFct()
    {
        return context.getFactory();
    }


    /**
     * Returns a useful utils instance.
     * @return utils of the context
     */
    protected SVAUtils getUtils()
    {
        return context.getUtils();
    }

    /**
     * Returns the current configuration.
     * The object is not registered, use getConfigurationRegistered
     * for a registered configuration.
     *
     * @return configuration
     */
    protected Configuration getConfiguration()
    {
        return context.getConfiguration();
    }

    protected Configuration getConfigurationRegistered()
    {
        // The registered copy of the configuration is requested anew on every call; changes such
        // as addElement must go through this copy, not through getConfiguration.
        return getFct().registerObject(getConfiguration());
    }

    /**
     * Returns the current ECU.
     *
     * @return ecu
     */ 
    protected ECU getEcu()
    {
        return context.getEcu();
    }


    /**
     * @return current selected Signal.
     */
    public Signal getSignal()
    {
        return context.getSignal();
    }

    /**
     * Simple helper for setting the middle panel of the dialog.
     * Assigns the prefererred size to the dialog.
     *
     * @param comp
     */

    protected void setContentPanel(final JPanel comp)
    {
        // The dialog is resized to the preferred size before every content change, so any size the
        // user set by hand is reset whenever the panel is replaced.
        getDialog().setSize(getPreferredSize());
        getDialog().setContentPanel(comp);
    }

    /**
     * Simple helper for setting the lower buttons panel of the dialog.
     *
     * @param comp
     */
    protected void setButtonPanel(final JPanel comp)
    {
        getDialog().setButtonPanel(comp);
    }

    /**
     * Create a dialog for selecting elements of the given types.
     *
     * The provided list of elements is rendered and displayed. It will be
     * shown in the context specified via {@link SVAContext}, which typically
     * results in a dialog in manual mode.
     *
     * The behaviour of the selection dialog may be overriden by a valid
     * selection is present in mode automatic.
     *
     * @param objects list of elements to select from
     * @param multiSelect should selection of multiple elements be allowed?
     * @return instance of {@code ElementListDialog}
     */
    protected ElementListDialog selectElements(final Collection<? extends Version> objects,
            final boolean multiSelect)
    {
        return selectElements(objects, multiSelect, null);
    }

    /**
     *
     * @param objects
     * @param multiSelect
     * @param configMode
     * @return ElementListDialog
     */
    protected ElementListDialog selectElements(final Collection<? extends Version> objects,
            final boolean multiSelect, ConfigMode configMode)
    {
        return selectElements(objects, multiSelect, configMode, true);
    }

    protected ElementListDialog selectElements(final Collection<? extends Version> objects,
            final boolean multiSelect, ConfigMode configMode, boolean changeTitle)
    {
        Assert.isTrue(!objects.isEmpty());

        // The element type for the header text is taken from the first element only. For example,
        // a mixed collection whose first entry is a Signal is titled as a Signal selection. The
        // Assert above guarantees that a first element exists.
        @SuppressWarnings("unchecked")
        Class<? extends Version> elementClass = (Class<? extends Version>) objects.iterator().next().getClass();
        List<? extends Version> sortedElements = new ArrayList<Version>(objects);
        Collections.sort(sortedElements);
        // selection mode: 2 = multiple, 0 = single
        ElementListDialog d = new ElementListDialog(getDialog(), sortedElements, "",
            (multiSelect) ? 2 : 0,
                getFct().getUser(), false);

        if( configMode == null || configMode == ConfigMode.ALL )
        {
            /*
             * Element Finder in dialog is in ConfigMode "ALL" and should give a very clear context for the context, because naming may be equal across element types.
             * This is only interesting when element type is allowed to be changed.
             */
            d.setHideConfigFilter(true);
            // A null mode shows the dialog in CONTEXT mode, while an explicit ALL keeps ALL. In
            // both cases the config filter is hidden and the element type is rendered with each
            // entry, because names may be equal across element types.
            d.setConfigMode( configMode == null ? ConfigMode.CONTEXT: ConfigMode.ALL);
            d.getMainPanel().getElementList().setCellRenderer(new ElementListCellRenderer());
        }

        if( !processTodoSelections(d.getMainPanel().getElementList(), sortedElements, multiSelect) && objects.size() == 1 )
            d.getMainPanel().getElementList().setSelectedValue(objects.iterator().next(), /*scroll to item*/false);

        if (changeTitle)
        {
            if (multiSelect)
                setHeader("Auswahl: " + ElementResources.getName(elementClass), "Bitte wählen Sie ein oder mehrere Elemente aus.");
            else
                setHeader("Auswahl: " + ElementResources.getName(elementClass), "Bitte wählen Sie ein Element aus.");
        }

        setContentPanel(d.buildMainPanel());

        return d;
    }

    protected ElementListDialog selectElements(final Class<? extends Version> elementClass)
    {
        Assert.isTrue(elementClass != null);
        ElementListDialog d = new ElementListDialog(getDialog(),
                ElementCache.getElements(elementClass, getFct()), "", 0,
                getFct().getUser(), false);
        setContentPanel(d.buildMainPanel());

        return d;
    }

    /**
     * Set the given JButtons and a CancelButton in the buttonPanel
     * of the Dialog.
     * @param buttons
     */
    protected void setButtons(JButton... buttons)
    {
        setButtons(true, buttons);
    }
    /**
     * Set the given JButtons and optionally a CancelButton in the buttonPanel
     * of the Dialog.
     * @param includeCancel
     * @param buttons
     */
    protected void setButtons(boolean includeCancel, JButton... buttons)
    {
        List<JButton> allButtons = new ArrayList<JButton>(Arrays.asList(buttons));
        if(includeCancel)
        {
            allButtons.add(createCancelButton());
        }
        // The cancel button, when included, always comes last, after the given buttons, in the
        // right-aligned bar.
        setButtonPanel( ButtonBarFactory.buildRightAlignedBar(allButtons.toArray(new JButton[0])) );
    }

    /**
     * @return an JButton (not added to buttonPanel)
     */
    protected JButton createCancelButton()
    {
        final JButton cancelButton = new JButton("Abbrechen");
        cancelButton.setName("cancelButton");
        cancelButton.addActionListener(new ActionListener()
                {

                    public void actionPerformed(final ActionEvent event)
                    {
                        // Cancel is delegated to whichever state is current when the button is
                        // clicked, not necessarily the state that built the button, so an override
                        // of cancelAction in that state takes effect.
                        context.getCurrentState().cancelAction();
                    }

                });
        return cancelButton;
    }

    /**
     * Set a message to informs the user about an action.
     * @param msgType Definies the Icon shown next to msg.
     * @param msg Description to inform the user.
     * @param info The label of the one existing button.
     * @param state The state activated onClick of the button.
     */

    protected void setInfoCallback(final SVAMessageType msgType, final String msg, final String info, final SVAState state)
    {
        setInfoCallback(msgType, msg, info, state, true);
    }
    protected void setInfoCallback(final SVAMessageType msgType, final String msg, final String info, final SVAState state, boolean showCancel)
    {
        JButton button1 = new JButton(info);
        button1.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                // The subclass hook runs before the state switch, so it still sees the context as
                // it was while this message was shown.
                infoCallback1Clicked();
                context.setNextState(state);
            }
        });


        JPanel infoPanel = new JPanel();
        addMessageIcon(infoPanel, msgType);
        infoPanel.add(new JLabel(msg));

        setContentPanel(infoPanel);
        setButtons(showCancel, button1);

        // In autorun mode the first button is clicked programmatically right after the panel is
        // built. The next state is therefore chosen without user input, and infoCallback1Clicked
        // still runs first.
        if (isAutorun())
        {
            button1.doClick();
        }

    }

    /**
     * Set a message to informs the user about an action.
     * @param msgType Definies the Icon shown next to msg.
     * @param msg Description to inform the user.
     * @param info1 The label of the first button.
     * @param info2 The label of the second button.
     * @param state1 The state activated onClick of the first button.
     * @param state2 The state activated onClick of the second button.
     */
    protected void setInfoCallback(final SVAMessageType msgType, final String msg, final String info1, final String info2,
            final SVAState state1, final SVAState state2)
    {
        setInfoCallback(msgType, msg, info1, info2, state1, state2, true);
    }
    protected void setInfoCallback(final SVAMessageType msgType, final String msg, final String info1, final String info2,
            final SVAState state1, final SVAState state2, boolean includeCancel)
    {
        JButton button1 = new JButton(info1);
        button1.setName("Button1");
        button1.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                infoCallback1Clicked();
                context.setNextState(state1);
            }
        });

        JButton button2 = new JButton(info2);
        button2.setName("Button2");
        button2.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent e)
            {
                context.setNextState(state2);
            }
        });

        JPanel infoPanel = new JPanel();
        infoPanel.setName("infoPanel");
        addMessageIcon(infoPanel, msgType);
        infoPanel.add(new JLabel(msg));

        setContentPanel(infoPanel);
        setButtons(includeCancel, button1, button2);

        // In autorun mode the first button is always chosen, so state1 becomes the next state and
        // state2 is reachable only by a real click. Only the first button triggers
        // infoCallback1Clicked.
        if (isAutorun())
        {
            button1.doClick();
        }

    }

    /**
     * Callback allowing to add additional behaviour when button 1 is clicked.
     */
    protected void infoCallback1Clicked()
    {
        return;
    }

    /**
     * Create icon matching msgType and add it to infoPanel.
     * @param infoPanel
     * @param msgType
     */
    private void addMessageIcon(final JPanel infoPanel, final SVAMessageType msgType)
    {
        BufferedImage wPic = null;
        try
        {
            switch (msgType)
            {
            case INFO:
                wPic = ImageIO.read(getClass().getResource(ICON_INFO_PATH));
                break;
            case ERROR:
                wPic = ImageIO.read(getClass().getResource(ICON_ERROR_PATH));
                break;
            case WARNING:
                wPic = ImageIO.read(getClass().getResource(ICON_WARNING_PATH));
                break;
            case QUESTION:
                wPic = ImageIO.read(getClass().getResource(ICON_QUESTION_PATH));
                break;
            default:
                break;
            }
        }
        catch (IOException e)
        {
            // An unreadable icon is only logged, so a broken image file never stops the message
            // panel from being shown.
            e.printStackTrace();
        }

        // A missing image or an unknown message type leaves the label without an icon instead of
        // failing. The label is added anyway, so the layout stays the same.
        JLabel wIcon = new JLabel(wPic != null ? new ImageIcon(wPic) : null);
        wIcon.setIconTextGap(20);
        infoPanel.add(wIcon);
    }



    /**
     * Callback for a cancelled user action. Sets the end state without commit.
     */
    public void cancelAction()
    {
        // Cancelling ends the run without commit but with the dirty flag set.
        setEndState(false, true);
    }

    public void cancelActionWithErrorInfo(String msg)
    {
        setInfoCallback(SVAMessageType.ERROR, msg,
                "OK",
                new SVAEndState(context, false, true, true));

    }

    protected Collection<MessageStructure> filterConnectedStructures(Collection<MessageStructure> structures)
    {
        // A HashSet is used, so duplicate structures in the input are collapsed and the result has
        // no defined order.
        Collection<MessageStructure> connectedStructures = new HashSet<MessageStructure>();

        // The current bus is resolved once; for each structure, only the bus type decides how the
        // connection is checked.
        Bus bus = context.getCurrentElementRegistered(Bus.class);
        for(MessageStructure str : structures) {
            // On buses with message triggerings, a structure counts as connected only when the
            // configuration has at least one triggering for it. Structures on any other bus type
            // except LIN are never added.
            if(bus instanceof BusWithMessageTriggerings) {
                MessageStructure msgStr = getFct().registerObject(str);
                if( !((BusWithMessageTriggerings)bus).findTriggeringsFor(getConfigurationRegistered(), msgStr).isEmpty() )
                    connectedStructures.add(str);
            } else {
                if(bus instanceof LINBus) {
                     // On a LIN bus, a structure counts as connected when it is a key of that
                     // bus's structure mapping in the configuration.
                     if( ((LINBus)bus).getStructureMapping(getConfigurationRegistered()).keySet().contains(str) )
                         connectedStructures.add(str);
                }
            }
        }
        return connectedStructures;
    }

    /**
     * Use this method instead of direct call of ProcessingModule.getSignalTransfers(),
     * module and bus are registered before the call.
     * @param module
     * @param bus
     * @param direction
     * @return signal transfers of the module on the bus
     */
    protected Collection<SignalTransfer> getSignalTransfers(ProcessingModule module, Bus bus, String direction)
    {
        // Both module and bus are registered before the call, so the lookup runs against the
        // registered configuration.
        return getFct().registerObject(module).
                getSignalTransfers(getConfigurationRegistered(), getFct().registerObject(bus), direction);
    }

    /**
     * Set the end state
     *
     * @param commit
     * @param isDirty
     */
    protected void setEndState(final boolean commit, final boolean isDirty)
    {
        context.setNextState(new SVAEndState(context, commit, isDirty, true));
    }

    /**
     * Set the end state, with info if the process was interrupted by the user
     *
     * @param commit
     * @param isDirty
     * @param wasInterrupted
     */
    protected void setEndState(final boolean commit, final boolean isDirty, final boolean wasInterrupted)
    {
        context.setNextState(new SVAEndState(context, commit, isDirty, true, wasInterrupted));
    }


    /**
     * Adds a modification to the list of framemessages processed by the SBT.
     *
     * @param element
     * @param change
     */
    protected void addModification(final Version element, final String change)
    {
        context.addModification(element, change);
    }

    /**
     * Adds an entry to the log of the SBT.
     *
     * @param s
     */
    public void addLogEntry(final String s)
    {
        context.addLogEntry(s);
    }

    /**
     * Adds an entry to the SBT ToDo-Liste
     *
     * @param s
     */
    public void addTodoLogEntry(final String s)
    {
        context.addTodoLogEntry(s);
    }

    /**
     * Adds an entry to the list of framemessages where no association with Schutzerfordernis(sse)
     *
     * @param s
     */
    public void addTodoProtectionLogEntry(final String s)
    {
        context.addTodoProtectionLogEntry(s);
    }
    
    /**
     * Adds a entry to the list of framemessages where no association with Security
     *
     * @param s
     */
    public void addTodoSecurityLogEntry(final String s)
    {
        context.addTodoSecurityLogEntry(s);
    }

    /**
     * Adds a entry to the list of framemessages, where process stopped in compare phase.
     *
     * @param id
     * @param s
     */
    public void addTodoMatchSVALogEntry(BigInteger id, final String s)
    {
        context.addTodoMatchSVAsLogEntries(id, s);
    }

    /**
     * Sets the title and the description in the header of the SVADialog.
     * Adds information about the current ProcessingModule and Bus
     * to the title.
     *
     * @param title title of the header
     * @param desc description of the header
     */
    public void setHeader(String title, final String desc)
    {
        if (context.getCurrentElement(ProcessingModule.class) != null)
            title += " (Aktueller F-Block: " + context.getCurrentElement(ProcessingModule.class).getName()+ ")";
        if (context.getCurrentElement(Bus.class) != null)
            title += " (Aktueller Bus: " + context.getCurrentElement(Bus.class).getName() + ")";

        getDialog().setHeader(title, desc);
    }

    /**
     * @return the preferredSize of the SVADialog.
     */
    protected Dimension getPreferredSize()
    {
        return SVADialog.PREFERRED_SIZE;
    }

    /**
     * @return true if SBT is running in autorun mode.
     */
    protected boolean isAutorun()
    {
        return context.isAutorun();
    }

    /**
     * @return true if SBT is running in manual mode.
     */
    protected boolean isManualMode()
    {
        return context.isManualMode();
    }

    /**
     * This function prevents dialogs from appearing in autorun mode. It shows a
     * specified message to the user and returns if the user approved or not.
     * In autorun mode no dialog appears and the function returns confirm.
     *
     * @param confirm whether the user is asked for confirmation
     * @param text message to be displayed
     * @return <code>true</code> if the operation may be performed, <code>false</code> otherwise
     */
    protected boolean showMessageToUser(final boolean confirm, final String text)
    {
        return showMessageToUser(confirm, text, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * This function prevents dialogs from appearing in autorun mode. It shows a
     * specified message to the user and returns if the user approved or not.
     * In autorun mode no dialog appears and the function returns confirm.
     *
     * @param confirm whether the user is asked for confirmation
     * @param text message to be displayed
     * @param messageType messagetype to be displayed
     * @return <code>true</code> if the operation may be performed, <code>false</code> otherwise
     */
    protected boolean showMessageToUser(final boolean confirm, final String text, int messageType)
    {
        // In autorun mode no dialog is shown and confirm itself is returned. Confirmation requests
        // are therefore treated as approved and plain messages as declined. In interactive mode a
        // plain message always returns false after it has been shown.
        if (isAutorun())
            return confirm;
        else if (confirm)
            return JOptionPane.showConfirmDialog(getDialog(), text, "", messageType) == JOptionPane.OK_OPTION;
        else
        {
            EEDBOptionPane.showDialog(messageType, text);
            return false;
        }
    }

    /**
     * Returns {@link SVAResult#USER_INTERACTION_NEEDED} including TODO and todo selections, if we are in autorun.
     * @param todoInfo info for to do list
     * @return USER_INTERACTION_NEEDED
     */
    protected SVAResult userInteractionNeeded(final String todoInfo)
    {
        return userInteractionNeeded(todoInfo, null);
    }

    protected SVAResult userInteractionNeeded(final String todoInfo, final Collection<? extends DBObject> choices)
    {
        return userInteractionNeeded(todoInfo, choices, null);
    }

    protected SVAResult userInteractionNeeded(final String todoInfo, final Collection<? extends DBObject> choices, final DBObject dependent)
    {
        if (context.isAutorun())
        {
            // The suffix marks entries that were produced during an unattended run.
            if(!StringUtilities.isEmpty(todoInfo))
                addTodoLogEntry(todoInfo + " (SBT-Multiimport)");

            if(CollectionsOps.notEmpty(choices))
                context.setTodoSelection( SVATodoSelections.createSelection(choices, dependent) );
        }
        return SVAResult.USER_INTERACTION_NEEDED;
    }


    /**
     *
     * @param element
     * @return true if element is modifiable
     */
    public boolean checkModification(final Version element)
    {
        return context.getUtils().checkModification(element);
    }

    /**
     * Returns a collection with partial elements
     *
     * @param elements
     * @param f
     * @return partial elements
     */
    protected <TB extends Version> Collection<TB> getPartialElements(final Collection<TB> elements, final Factory f)
    {
        // The waiting cursor is not reset if getPartialElements throws, because stopWaiting is not
        // in a finally block.
        startWaiting();
        Collection<TB> partialElements = ElementCache.getPartialElements(elements, f);
        stopWaiting();

        return partialElements;
    }

    /**
     * Starts the modus for the hourglass cursor.
     */
    protected void startWaiting()
    {
        // No hourglass is shown in semi-auto mode or when running as a server. stopWaiting uses
        // the same condition, so each start has a matching stop.
        if (context.getRunMode() != SVAContext.RunMode.SEMI_AUTO && !ApplicationContext.isServer())
            UIController.startWaiting(getDialog().getRootPane());
    }

    /**
     * Stops the modus for the hourglass cursor.
     */
    protected void stopWaiting()
    {
        if (context.getRunMode() != SVAContext.RunMode.SEMI_AUTO && !ApplicationContext.isServer())
            UIController.stopWaiting(getDialog().getRootPane());
    }

    /**
     * @param elements
     * @return true if at least one preselected elements (from elements) exists
     */
    public boolean canProcessTodoSelections(final Collection<? extends DBObject> elements, final boolean multiSelect)
    {
        return canProcessTodoSelections(elements, null, multiSelect);
    }

    public boolean canProcessTodoSelections(final Collection<? extends DBObject> elements, final DBObject dependent, final boolean multiSelect)
    {
        // when in manual mode, no preselection is used, nor when no port conn is available
        if(context.getRunMode() == SVAContext.RunMode.MANUAL || context.getPortConn() == null)
            return false;

        final List<? extends DBObject> preSelections = context.getPortConn().getTodoSelections(elements, dependent);
        // In single-select mode exactly one preselection is required; two or more make this return
        // false, so the caller falls back to its own default selection instead of picking one
        // arbitrarily.
        return CollectionsOps.notEmpty(preSelections) && (multiSelect || preSelections.size() == 1);
    }

    /**
     * Uses preselect list from PortConnector and selects matching elements in the given table or list.
     * If no preselections are possible, does nothing. Returns true if selections were made.
     *
     * @param c object to which the selection is made (list jList or JTable)
     * @param elements all available elements
     * @return true if any selection done
     */
    public boolean processTodoSelections(final JComponent c, final Collection<? extends DBObject> elements, boolean multiSelect)
    {
        return processTodoSelections(c, elements, null, multiSelect);
    }

    public boolean processTodoSelections(final JComponent c, final Collection<? extends DBObject> elements, final DBObject dependent, boolean multiSelect)
    {
        if(canProcessTodoSelections(elements, dependent, multiSelect))
            return selectTodoPreselections(c, elements, context.getPortConn().getTodoSelections(elements, dependent), multiSelect);
        return false;
    }

    private boolean selectTodoPreselections(final JComponent c, final Collection<? extends DBObject> objects, final Collection<? extends DBObject> todoSelections, boolean multiSelect)
    {
        // Only JList and JTable can take the index-based selection below, so any other component
        // fails fast before the element list is copied.
        if (!(c instanceof JList) && !(c instanceof JTable))
            throw new UnsupportedOperationException("Needs to be table or list !");

        final List<? extends DBObject> elements = new ArrayList<DBObject>(objects);

            // find indexes of selected objects to be used as multiselect of Selection widgets
            int[] selIndexes = new int[todoSelections.size()];
            int i = 0;
            for(DBObject todoSelection : todoSelections)
                selIndexes[i++] = elements.indexOf( todoSelection );

            // The array length equals the number of preselections, not the number of matches, so a
            // non-empty preselection list always reaches the selection branch even if no entry
            // matched.
            if(selIndexes.length == 0)
                return false;
            else   
                if(c instanceof JList)
                    ((JList)c).setSelectedIndices(selIndexes);
                else if(c instanceof JTable)
                {
                    // Each index is added as its own one-row interval, so a JTable keeps any rows
                    // selected earlier and gains these on top. A JList instead gets its whole
                    // selection replaced by setSelectedIndices.
                    for(int selIndex : selIndexes)
                    ((JTable)c).getSelectionModel().addSelectionInterval(selIndex, selIndex);
                }

        return true;
    }



    /**
     * Creates new Element (ProcessingModule) in System name eg. PM-BCM-XXXXX.
     *
     * @param name name of the new element
     * @param elementClass eg. ProcessingModule.class
     * @return new Element
     *
     */
    protected Element createNewElement(final String name, Class<? extends Version> elementClass)
    {
        Element newElement = (Element)ElementHelper.createElement(getFct(), name, elementClass);
        // The new element is registered in the element cache right after creation, before
        // authorization and before it is added to the configuration.
        ElementCache.registerNewObject(newElement, getFct());

        // set authorization for new element (authorizaton must be set before adding to configuration !!)
        AuthorizationHelper.setAuthorizationForElement(getFct(), newElement);

        getConfigurationRegistered().addElement(newElement);
        addModification(newElement, "Neue " +  ElementResources.getName(elementClass) +", angelegt durch automatische Pflege.");
        // The flag records that this run created at least one element. Nothing here ever resets it
        // to false.
        context.setCreatedNewElement(true);

        return newElement;
    }

}
