/*
 * Places one signal into a CAN message structure as one step of the pilot's state sequence.
 * process resolves the structure and checks that it may be modified. If the current bus keeps
 * message triggerings but has none for the structure, it hands over to a triggering flow instead
 * of placing anything. Otherwise computeGap adds the signal, taking its first bit from a fixed
 * rule or from getSmallestGapFirstBit, and the panel shows the result. Toggling the FuSi check box
 * removes the placed position and runs computeGap again; the OK button logs the change and moves
 * on to the state given at construction.
 */
package de.evrirel.eedb.network.ui.sbt.svapilot.states;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.can.IllegalRemoveSignalPositionException;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.can.panels.CANMessageStructureUIDetails;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAScenario;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;
import de.tellevo.util.Assert;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class SVAPlaceSignalState extends SVAReceiveElementsState {
    /**
     * Fixed dialog size returned by getPreferredSize.
     */
    private Dimension svaDialogSize = new Dimension(1000, 810);

    private JPanel mainPanel;
    private CANMessageStructureUIDetails strDetailsPanel;
    private JCheckBox fusiCheckBox;
    private JButton okButton;

    private MessageStructure structure;
    /**
     * Position added by the latest computeGap run; the FuSi check box removes and deletes it
     * before placing again, and the details panel marks it as selected.
     */
    private SignalPosition signalPosition;
    private JTextField computedGapTextField;
    private JLabel computedGapLabel;
    private JLabel fusiLabel;

    /**
     * First bit chosen by the latest computeGap run that had a signal length; a run for a signal
     * without length leaves it unchanged.
     */
    private Integer firstBitPos;

    private SVAState nextState;

    /**
     * Set when process routed to the triggering flow, so processAuto does not press OK, whose
     * listener would overwrite the next state chosen there.
     */
    private boolean triggeringRouted;

    public SVAPlaceSignalState(SVAContext context, SVAState nextState) {
        super(context);
        this.nextState = nextState;
    }

    @Override
    protected SVAResult process() {
        // Reset on every run so that a route taken in an earlier run does not suppress the
        // automatic OK.
        triggeringRouted = false;
        MessageStructure msgStr = null;
        if (getSelectedElement() instanceof MessageStructure) {
            msgStr = (MessageStructure) getSelectedElement();
        }
        // Falls back to the context's current structure when the received element is missing or is
        // not a structure; that context element must then exist.
        if (msgStr == null) {
            Assert.isTrue(context.getCurrentElement(MessageStructure.class) != null);
            msgStr = context.getCurrentElement(MessageStructure.class);
        }
        structure = getFct().registerObject(msgStr);
        // Stops before anything is registered for the bus or placed when the structure may not be
        // changed.
        if (!context.getUtils().checkModification(structure)) return NO_PERMISSION;

        getFct().registerAllObjects(msgStr.getMessages());

        Bus bus = getFct().registerObject(context.getCurrentElement(Bus.class));
        // Only buses that keep message triggerings are checked; with no triggering for the
        // registered configuration and structure, placing is skipped and OK is returned after
        // prepareAndCallSetTriggering has set the next state.
        if (bus instanceof BusWithMessageTriggerings) {
            MessageTriggering t = ((BusWithMessageTriggerings) bus).findTriggeringFor(getConfigurationRegistered(), structure);
            if (t == null) {
                prepareAndCallSetTriggering();
                triggeringRouted = true;
                return OK;
            }
        }
        // computeGap runs before the panel is built so that signalPosition is already set when the
        // details panel marks it; false means the signal has no length and was added without a
        // first bit.
        boolean signalLengthNull = !computeGap();

        String headerTitle = "Signalverortung: " + getSignal().getName() + " in Struktur \n" + structure.getName();
        setHeader(headerTitle, "Bitte Struktur prüfen ggf. ändern");
        setContentPanel(getMainPanel());
        setButtons(new JButton[] {getOkButton()});

        // The signal has still been added, only without a position; the user is told to enter its
        // length, and the pilot waits for input instead of continuing.
        if (signalLengthNull) {
            Object[] args = {getSignal().getName()};
            EEDBOptionPane.showDialog(1,
                    MessageFormat.format(RES_GUI.getString("SVACheckSignalStructuresState.dialog.msg.signalWithoutLength"), args));
            return userInteractionNeeded("Eingabe Signallänge erforderlich");
        }
        return OK;
    }

    @Override
    protected SVAResult processAuto() {
        // In automatic mode an OK result for a placed signal is confirmed at once by clicking OK,
        // which records the modification and moves to the next state.
        SVAResult result = process();
        // A routed triggering has already set the next state, which the OK listener would replace
        // with nextState; any result other than OK, such as the missing-length case, also leaves
        // OK unpressed.
        if (result == OK && !triggeringRouted) {
            getOkButton().doClick();
        }
        return result;
    }

    private JPanel getMainPanel() {
        if (mainPanel == null) {
            mainPanel = new JPanel();
            mainPanel.setName("mainPanel");
            // Three columns (right-aligned labels, a gap, a growing field column) and rows for the
            // FuSi line, the position line and a 370 dlu details area; the panel is built once and
            // reused on later runs.
            mainPanel.setLayout(new FormLayout(
                    new ColumnSpec[] {
                            ColumnSpec.decode("right:default"),
                            FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                            ColumnSpec.decode("default:grow(1.0)"),
                    },
                    new RowSpec[] {
                            FormFactory.DEFAULT_ROWSPEC,
                            FormFactory.RELATED_GAP_ROWSPEC,
                            FormFactory.DEFAULT_ROWSPEC,
                            FormFactory.RELATED_GAP_ROWSPEC,
                            RowSpec.decode("fill:370dlu"),
                    }));

            mainPanel.add(getFusiLabel(),                           new CellConstraints(1, 1));
            mainPanel.add(getFusiCheckBox(),                        new CellConstraints(3, 1));
            mainPanel.add(getComputedGapLabel(),                    new CellConstraints(1, 3));
            mainPanel.add(getComputedGapTextField(),                new CellConstraints(3, 3));
            JScrollPane scrollPane = new JScrollPane(getStrDetailsPanel());
            scrollPane.setName("StrDetailsScrollPane");
            scrollPane.setBorder(null);
            // The details scroll pane spans all three columns of the last row.
            mainPanel.add(scrollPane,   new CellConstraints(1, 5, 3, 1));
        }
        return mainPanel;
    }

    private CANMessageStructureUIDetails getStrDetailsPanel() {
        if (strDetailsPanel == null) {
            strDetailsPanel = new CANMessageStructureUIDetails();
            strDetailsPanel.setName("MsgStructureDetails");
            strDetailsPanel.setFactory(getFct());
            strDetailsPanel.setModel(structure);
            strDetailsPanel.setBorder(null);
        }
        // Runs on every call, not only at creation, so the panel always marks the position from
        // the latest placement.
        strDetailsPanel.setSelectedSignalPosition(signalPosition);
        return strDetailsPanel;
    }

    private JLabel getComputedGapLabel() {
        if (computedGapLabel == null) {
            computedGapLabel = new JLabel("Signalposition");
            computedGapLabel.setName("computedGapLabel");
        }
        return computedGapLabel;
    }

    private JCheckBox getFusiCheckBox() {
        if (fusiCheckBox == null) {
            fusiCheckBox = new JCheckBox();
            fusiCheckBox.setName("fusiCheckBox");
            // The initial state comes from the context's FuSi setting.
            fusiCheckBox.setSelected(context.isFuSi());

            // A missing signal length is checked as length 0.
            int signalSize = context.getSignalLength() == null?0:context.getSignalLength();
            // When the context has no FuSi setting, the box is disabled if the structure's check
            // for free positions of that length fails.
            if (!context.isFuSi() && !structure.checkFreePositions4Length(
                    signalSize,
                    getSignal().isWordTypeIntel(), true, getConfigurationRegistered())) {
                fusiCheckBox.setEnabled(false);
            }

            fusiCheckBox.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(ActionEvent arg0)
                {
                    // Each toggle takes the placed position out of the structure and the factory
                    // before computeGap places the signal again, so the earlier placement is not
                    // left behind; the new box state changes which bits the gap search may use.
                    if (signalPosition != null) {
                        try {
                            structure.removeSignalPosition(signalPosition);
                            getFct().delete(signalPosition);
                        } catch (IllegalRemoveSignalPositionException e) {
                            // A refused removal is treated as an assertion failure.
                            Assert.isTrue(false);
                        }
                    }
                    computeGap();
                }
            });
        }
        return fusiCheckBox;
    }

    private JTextField getComputedGapTextField() {
        if (computedGapTextField == null) {
            computedGapTextField = new JTextField();
            computedGapTextField.setEditable(false);
            computedGapTextField.setName("computedGapTextField");
        }
        return computedGapTextField;
    }

    private JButton getOkButton() {
        if (okButton == null) {
            okButton = new JButton("OK");
            okButton.setName("OKButton");
            okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Records the change on the structure with the signal's name and number, then
                    // hands control to the state passed to the constructor.
                    addModification(structure, "Signal " + getSignal().getNameAndNumber() + " wurde hinzugefügt durch automatische Pflege.");
                    context.setNextState(nextState);
                }
            });
        }
        return okButton;
    }

    private JLabel getFusiLabel() {
        if (fusiLabel == null) {
            fusiLabel = new JLabel("FuSi Vorhalt");
            fusiLabel.setName("fusiLabel");
        }
        return fusiLabel;
    }

    private boolean computeGap() {
        SortedSet<SignalPosition> sigPositions = structure.getSignalPositionsOrderByPos(getConfigurationRegistered());
        Integer signalLength = getSignal().getLength();

        //for signal ohne Signallänge:
        if (signalLength == null || signalLength == 0) {
            // add the signal without a first bit position
            signalPosition = structure.addSignal(getFct().registerObject(getSignal()));
            // Same add, register and activate steps as the placing path below, but no first bit is
            // set and the details panel model is not refreshed.
            signalPosition = getFct().registerNewObject(signalPosition);
            if (signalPosition != null) {
                context.getUtils().activateForConfigAndItsSubConfigsAndDeactivateGlobally(signalPosition, getConfigurationRegistered());
            }

            getComputedGapTextField().setText("");
            return false;
        }

        if (sigPositions.isEmpty()) { //for first signal in the structure
            // In an empty structure, CRC and message counter signals get the fixed bits 0 and 8
            // only when they are Intel; a first non-Intel signal always uses the formula below.
            if (getSignal().isWordTypeIntel()) {
                if (getSignal().isCRC()) {
                    firstBitPos = 0;
                } else if (getSignal().isMessageCounter()) {
                    firstBitPos = 8;
                } else {
                    // An Intel signal shorter than the structure goes to its top end: 8 declared
                    // bytes give 64 bits, so a 12-bit signal starts at bit 52 and fills bits 52 to
                    // 63. A signal at least as long as the structure uses the gap search.
                    Integer structureLength = structure.getDeclaredLength() * 8;
                    //if has enough space for the signal:
                    if (structureLength.intValue() > signalLength.intValue()) {
                        firstBitPos = (structure.getDeclaredLength() * 8) - signalLength.intValue();
                    } else {
                        firstBitPos = getSmallestGapFirstBit();
                    }
                }
            } else {
                // byteCorrection is one less than the number of bytes the length spans, and
                // bitCorrection is the bits in its partial byte, or 8 for a multiple of 8.
                // Example: 8 declared bytes and a 12-bit signal give 1 and 4, so firstBitPos = (8
                // - 1) * 8 - 1 - 4 = 51; a 16-bit signal gives 1 and 8, so 55.
                int byteCorrection = signalLength % 8 == 0?(signalLength / 8) - 1:signalLength / 8;
                int bitCorrection = signalLength % 8 == 0?8:signalLength % 8;
                firstBitPos = (structure.getDeclaredLength() - byteCorrection)* 8 - 1 - (8 - bitCorrection);
            }
        } else {
            // Once the structure holds signals, CRC and message counter signals take bits 0 and 8
            // whatever their byte order, and all others go to the smallest fitting gap.
            if (getSignal().isCRC()) {
                firstBitPos = 0;
            } else if (getSignal().isMessageCounter()) {
                firstBitPos = 8;
            } else {
                // place it on the smallest gap
                firstBitPos = getSmallestGapFirstBit();
            }
        }

        getComputedGapTextField().setText("First bit position: " + firstBitPos);

        //place signal:
        signalPosition = structure.addSignal(getFct().registerObject(getSignal()));
        // The position returned by addSignal is replaced by its registered object, which is
        // activated for the registered configuration and given the first bit; a null registration
        // skips both steps.
        signalPosition = getFct().registerNewObject(signalPosition);
        if (signalPosition != null) {
            context.getUtils().activateForConfigAndItsSubConfigsAndDeactivateGlobally(signalPosition, getConfigurationRegistered());
            signalPosition.setFirstBitPosition(firstBitPos);
        }
        // Setting the model again lets the details panel show the newly added position.
        getStrDetailsPanel().setModel(structure);
        return true;
    }

    /**
     * Searches for the shortest run of free bits that can hold the signal and returns the largest
     * start bit among runs of that length, or 0 if none fits. In this class it is only called
     * after computeGap has ruled out a missing or zero length.
     */
    public int getSmallestGapFirstBit() {
        Signal signal = this.getSignal();
        int signalLength = signal.getLength();
        SortedSet<SignalPosition> sortedSignalPositions = structure.getSignalPositionsOrderByPos(getConfigurationRegistered());
        // An empty set at [bit][byte] marks a bit that this search treats as free.
        Set<SignalPosition>[][] muxGroupSignalPositionsBitMatrix = structure.getMUXGroupSignalPositions(sortedSignalPositions);

        Map<Integer, Integer> gaps = new TreeMap<Integer, Integer>();
        // With the FuSi box ticked, free bits numbered below 12 are left out of the search.
        boolean isFuSiAllowed = !this.getFusiCheckBox().isSelected();

        // length counts length of actual gap, firstbit is gap start
        int length = 0;
        int firstBit = 0;

        // Bytes are scanned in ascending order, bits 0 to 7 for Intel signals and 7 down to 0
        // otherwise; each gap is keyed by the absolute bit number (byte * 8 + bit) at which the
        // scan entered it.
        if (signal.isWordTypeIntel()) {
            // outer loop: from byte 0 to ...
            for (int byteNum = 0; byteNum < structure.getDeclaredLength(); byteNum++) {
                // inner loop: start from first bit upwards -> search through byte
                for (int bitNum = 0; bitNum < 8; bitNum++) {
                    // A free bit excluded by the FuSi rule neither extends nor ends the current
                    // gap; only an occupied bit ends it.
                    if (muxGroupSignalPositionsBitMatrix[bitNum][byteNum].isEmpty()) {
                        // bits below 12 are only used if the FuSi reserve is not selected
                        if (byteNum * 8 + bitNum >= 12 || isFuSiAllowed) {
                            if (length == 0) {
                                // start of new gap
                                firstBit = byteNum * 8 + bitNum;
                            }
                            length++;
                        }
                    } else {
                        // Only gaps at least as long as the signal are kept; shorter ones are
                        // dropped, and counting restarts at the next free bit.
                        if (length != 0) {
                            // gap is now over
                            if (length >= signalLength) {
                                // fits
                                gaps.put(firstBit, length);
                            }
                            length = 0;
                        }
                    }
                }
            }
        } else {
            // outer loop: from byte 0 to ...
            for (int byteNum = 0; byteNum < structure.getDeclaredLength(); byteNum++) {
                // inner loop: start from last bit downwards -> search through byte
                for (int bitNum = 7; bitNum >= 0; bitNum--) {
                    // In non-Intel order, byte 1 is scanned from bit 15 down to bit 8, so a gap
                    // entered there is keyed 15; with the FuSi box ticked, bits 11 to 8 are
                    // skipped.
                    if (muxGroupSignalPositionsBitMatrix[bitNum][byteNum].isEmpty()) {
                        // bits below 12 are only used if the FuSi reserve is not selected
                        if (byteNum * 8 + bitNum >= 12 || isFuSiAllowed) {
                            if (length == 0) {
                                // start of new gap
                                firstBit = byteNum * 8 + bitNum;
                            }
                            length++;
                        }
                    } else {
                        if (length != 0) {
                            // gap is now over
                            if (length >= signalLength) {
                                // fits
                                gaps.put(firstBit, length);
                            }
                            length = 0;
                        }
                    }
                }
            }
        }
        // checking last gap
        if (length != 0 && length >= signalLength) {
            // A gap still open at the end of the structure is checked the same way.
            gaps.put(firstBit, length);
        }

        // get smallest gap, 0 if none found
        SortedSet<Map.Entry<Integer, Integer>> sortedGapsMap = entriesSortedByValues(gaps);
        // With no fitting gap the method returns 0, and computeGap uses that as the first bit.
        if (sortedGapsMap.isEmpty()) {
            return 0;
        }

        // Entries are ordered by gap length, so the first one has the smallest; the loop then
        // picks the largest start bit among gaps of that length. Example: gaps {12=20, 40=8, 56=8}
        // for an 8-bit signal give length 8 and return 56.
        int smallestGapLength = sortedGapsMap.first().getValue();
        int maxFirstBit = sortedGapsMap.first().getKey();
        for (Map.Entry<Integer, Integer> entry : sortedGapsMap) {
            if (entry.getValue() == smallestGapLength && maxFirstBit < entry.getKey()) {
                maxFirstBit = entry.getKey();
            }
        }

        return maxFirstBit;
    }

    /**
     * Sort a map by its values. Values need to be comparable. If the values are equal, then
     * entries are sorted by keys. Null values are not allowed.
     * @param map map to be sorted
     * @return a set of sorted entries of the map
     */
    private <K, V extends Comparable<? super V>> SortedSet<Map.Entry<K, V>> entriesSortedByValues(Map<K, V> map) {
        SortedSet<Map.Entry<K, V>> sortedEntries = new TreeSet<Map.Entry<K, V>>(
                new Comparator<Map.Entry<K, V>>() {
                    public int compare(Map.Entry<K, V> e1, Map.Entry<K, V> e2) {
                        int res = e1.getValue().compareTo(e2.getValue());
                        // The comparator never returns 0, so gaps of equal length are all kept
                        // instead of being merged as duplicates. A tie puts the new entry after
                        // the existing one, so tied entries keep the map's ascending key order.
                        return res != 0?res:1;
                    }
                }
                );
        sortedEntries.addAll(map.entrySet());
        return sortedEntries;
    }

    @Override
    public void cancelAction() {
        // Cancelling logs a to-do to check the structure and set its triggering, then ends the
        // pilot.
        addTodoLogEntry(structure.getNameAndNumber() + " prüfen und Signaltriggering setzen.");
        // Only the first SVAEndState flag differs: it is false when no state is queued after the
        // sequence and the scenario is not ADD_SIGNAL_TO_STRUCTURE, and true otherwise.
        if (context.getNextStateAfterSeq() == null && context.getScenario() != SVAScenario.ADD_SIGNAL_TO_STRUCTURE) {
            context.setNextState(new SVAEndState(context, false,
                    true,
                    true,
                    true));
        } else {
            context.setNextState(new SVAEndState(context, true,
                    true,
                    true,
                    true));
        }

    }

    /**
     * Chooses the path into the triggering state from the structure's messages on the current bus:
     * a new message is created when there are none, the user picks one when there are several, and
     * a single message goes straight in.
     */
    private void prepareAndCallSetTriggering() {
        // The triggering state is obtained with this state passed in, and it ends each of the
        // three paths below.
        SVASetTriggeringState setTriggeringState = context.getUtils().getTriggeringState(context.getCurrentBusRegistered(), this);

        Collection<Message> messages = new HashSet<Message>();
        Bus bus = context.getCurrentBus();
        // Messages in the registered configuration are preferred; only if none are left after the
        // bus filter are all of the structure's messages tried. The HashSet drops duplicates.
        messages.addAll(context.getUtils().filterMessages(context.getFactory().registerObject(structure).getMessagesInConfiguration(getConfigurationRegistered()), bus));
        if (messages.isEmpty()) {
            messages.addAll(context.getUtils().filterMessages(context.getFactory().registerObject(structure).getMessages(), bus));
        }

        if (messages.isEmpty()) {
            SVASetStructureInMessageState state = new SVASetStructureInMessageState(context, structure, setTriggeringState);
            // remove _Struct, _Struct2 from pdu name
            int index = structure.getName().indexOf("_Struct"); //$NON-NLS-1$
            // Example: a structure named ABC_Struct2 suggests the message name ABC; a name without
            // _Struct is used whole.
            String predefinedName = structure.getName();
            if (index != -1)
                predefinedName = predefinedName.substring(0, index);
            // After the new message is created, the structure is set into it, and then the
            // triggering state runs.
            context.setNextState(new SVACreateElementState(context, context.getUtils().getMessageClass(), state, predefinedName));
        } else if (messages.size() > 1) {
            context.setNextState(new SVASelectElementsState(context, getPartialElements(messages, getFct()), setTriggeringState, false, ConfigMode.ALL, true));
        } else {
            setTriggeringState.setSelectedElements(messages);
            context.setNextState(setTriggeringState);
        }
    }

    @Override
    protected Dimension getPreferredSize() {
        return svaDialogSize;
    }
}
