/*
 * Builds a signal matrix for one bus. calculate walks every module of the bus, sets currModule and
 * lets the module push communication nodes back through addNode. Each node that passes accept (on
 * the local bus, then every NodeFilter) is merged into a SignalMatrixEntry in the entries map,
 * which records its ECU, module instance, direction, processing flag and served flag. The query
 * methods then scan or look up those entries to report messages, signals, senders and receivers.
 * getKlemme15aus starts from a signal's configured clamp-15-off value and returns
 * NICHT_BEREITGESTELLT if a sender path found by the CommunicationAnalyzer is not active at clamp
 * 15 off.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.IBNObject;
import de.evrirel.eedb.network.businessobjects.can.AbstractTransfer;
import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.can.TriggeredMessage;
import de.evrirel.eedb.network.businessobjects.communication.AbstractCommCollector;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.CommCollector;
import de.evrirel.eedb.network.businessobjects.communication.CommNode;
import de.evrirel.eedb.network.businessobjects.communication.CommunicationAnalyzer;
import de.evrirel.eedb.network.businessobjects.communication.MessageSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.StructureInfo;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Collector whose addNode is driven by the modules during calculate and whose getters read the
 * collected entries afterwards.
 */
public class SignalMatrix extends AbstractCommCollector implements CommCollector
{

    /**
     * Predicate that accept calls for each node, together with the module being collected;
     * returning false drops the node.
     */
    public static interface NodeFilter
    {
        boolean accept(final Module mod, final CommNode node);
    }

    /**
     * Base filter that accepts every module/node pair; subclasses narrow it and chain to
     * super.accept.
     */
    public static class VisibilityNodeFilter implements NodeFilter
    {
        final Factory fct;

        public VisibilityNodeFilter(final Factory fct)
        {
            this.fct = fct;
        }

        public boolean accept(final Module mod, final CommNode node)
        {
            return true;
        }

    }

    public static class MessageFilter extends VisibilityNodeFilter
    {
        /**
         * Class that the node's message must be an instance of for the node to pass.
         */
        Class<? extends Message> cl;

        public MessageFilter(final Factory fct, final Class< ? extends Message> cl)
        {
            super(fct);
            this.cl = cl;
        }

        @Override
        public boolean accept(final Module mod, final CommNode node)
        {
            // Class.isInstance returns false for null, so nodes without a message are rejected
            // before the parent filter is consulted.
            return cl.isInstance(node.getMessage()) && super.accept(mod, node);
        }

    }

    /**
     * Applied in insertion order by accept; the constructor always adds the first filter.
     */
    private final List<NodeFilter> nodeFilters = new ArrayList<NodeFilter>();
    private final Bus bus;
    /**
     * Maps each entry to itself so that getOrCreateEntry can fetch the stored instance equal to a
     * freshly built key; the key set is the list of entries.
     */
    private final HashMap<SignalMatrixEntry, SignalMatrixEntry> entries = new HashMap<SignalMatrixEntry, SignalMatrixEntry>();
    /**
     * Module whose nodes are being collected; calculate sets it before each addToCommCollector
     * call, and addNode passes it to the filters.
     */
    private Module currModule;
    /**
     * Built on the unwrapped configuration; getKlemme15aus uses its graph to find the senders of a
     * signal.
     */
    private final CommunicationAnalyzer analyzer;

    public SignalMatrix(final Factory fct, final Configuration pConfig, final Bus pBus)
    {
        // The default filter accepts everything, so only the local-bus check in accept restricts
        // nodes.
        this(fct, new VisibilityNodeFilter(fct), pConfig, pBus);
    }

    public SignalMatrix(final Factory fct, final NodeFilter infoFilter, final Configuration pConfig, final Bus pBus)
    {
        super(pConfig);
        bus = pBus;
        addFilter(infoFilter);
        analyzer = new CommunicationAnalyzer((Configuration)DBObject.getOriginal(pConfig));
    }

    /**
     * Modules call back into addNode during addToCommCollector, so currModule must be assigned
     * before each call or the filters would see the previous module.
     */
    public void calculate(final Configuration pConfiguration)
    {
        for (final Module module : getBus().getModules(pConfiguration)) {
            currModule = module;
            module.addToCommCollector(this, pConfiguration);
        }
        // The inherited cleanup runs once, after all modules have contributed their nodes.
        cleanup();
    }

    /**
     * Unwraps both arguments to their originals, wraps the message structure and the position as
     * info and sub-info, and sends them through adaptModel so they match the form addNode used
     * when it stored entries.
     */
    public SignalMatrixEntry findEntry(final Message pMessage, final SignalPosition pPosition)
    {
        final Message msg = (Message)DBObject.getOriginal(pMessage);
        final SignalPosition pos = (SignalPosition)DBObject.getOriginal(pPosition);
        final AbstractInfo info = adaptModel(new StructureInfo(msg.getMessageStructure()));
        final AbstractSubInfo subInfo = adaptModel(new MessageSubInfo(pos));

        return findEntry(info, subInfo);
    }

    public SignalMatrixEntry findEntry(final AbstractInfo info, final AbstractSubInfo subInfo)
    {
        // The lookup key has a null triggering and a null message; a hit needs a stored entry that
        // equals this key.
        final SignalMatrixEntry key = new SignalMatrixEntry(null, null, info, subInfo, getConfiguration());

        return entries.get(key);
    }

    public Bus getBus()
    {
        return bus;
    }

    public Collection<SignalMatrixEntry> getEntries()
    {
        // Read-only view of the keys; it still reflects entries added later.
        return Collections.unmodifiableCollection(entries.keySet());
    }

    public Collection<SignalMatrixEntry> getEntries(final Message message)
    {
        final Collection<SignalMatrixEntry> msgEntries = new ArrayList<SignalMatrixEntry>();

        for (final SignalMatrixEntry entry : getEntries()) {
            // Compared by identity, so a message object that is equal to, but not the same
            // instance as, the stored one does not match.
            if (entry.getMessage() == message) {
                msgEntries.add(entry);
            }
        }

        return msgEntries;
    }

    public Collection<SignalMatrixEntry> getEntries(final Signal signal)
    {
        final Collection<SignalMatrixEntry> sigEntries = new ArrayList<SignalMatrixEntry>();

        for (final SignalMatrixEntry entry : getEntries()) {
            // Entries whose position has no signal are skipped.
            if (entry.getSignalPosition().getSignal() != null
                && entry.getSignalPosition().getSignal().equals(signal)) {
                sigEntries.add(entry);
            }
        }
        return sigEntries;
    }

    public Collection<SignalMatrixEntry> getEntries(final AbstractInfo info)
    {
        final Collection<SignalMatrixEntry> res = new ArrayList<SignalMatrixEntry>();

        for (final SignalMatrixEntry entry : getEntries()) {
            // Matched with isEqual, not equals.
            if (entry.getInfo().isEqual(info)) {
                res.add(entry);
            }
        }

        return res;
    }

    /**
     * True only when an entry exists for the message and position and the module is among that
     * entry's receivers for the given ECU.
     */
    public boolean isReceiver(final ECU member, final Module mod, final Message message,
        final SignalPosition position)
    {
        final SignalMatrixEntry entry = findEntry(message, position);

        if (entry != null) {
            return entry.getReceiversOfEcu(member).contains(mod);
        }
        return false;
    }

    public boolean isSender(final ECU member, final Module mod, final Message message,
        final SignalPosition position)
    {
        final SignalMatrixEntry entry = findEntry(message, position);

        if (entry != null) {
            // A module counts as sender whether its sending is served or not.
            return entry.getSendersServedOfEcu(member).contains(mod)
                || entry.getSendersNotServedOfEcu(member).contains(mod);
        }
        return false;
    }

    public Set<Message> getMessages()
    {
        final Set<Message> messages = new HashSet<Message>();

        for (final SignalMatrixEntry entry : getEntries()) {
            // Entries without a message are left out.
            if (entry.getMessage() != null) {
                messages.add(entry.getMessage());
            }
        }
        return messages;
    }

    public Set<Signal> getAllReceivedSignals()
    {
        final Set<Signal> allReceivedSignals = new HashSet<Signal>();

        for (final SignalMatrixEntry entry : getEntries()) {
            if (entry.hasReceivers()) {
                allReceivedSignals.add(entry.getSignalPosition().getSignal());
            }
        }
        return allReceivedSignals;
    }

    public Set<Signal> getAllSentSignals()
    {
        final Set<Signal> allSentSignals = new HashSet<Signal>();

        for (final SignalMatrixEntry entry : getEntries()) {
            if (entry.hasSenders()) {
                allSentSignals.add(entry.getSignalPosition().getSignal());
            }
        }
        return allSentSignals;
    }

    public Set<ECU> getReceivers(final Message pMessage)
    {
        final Set<ECU> ecus = new HashSet<ECU>();

        for (final SignalMatrixEntry entry : getEntries(pMessage)) {
            if (entry.getMessage() == pMessage) {
                // getReceivers fills the passed set, so the result is the union of the receivers
                // of all matching entries.
                entry.getReceivers(ecus);
            }
        }

        return ecus;
    }

    public Set<ECU> getReceivers(final Signal pSignal)
    {
        final Set<ECU> ecus = new HashSet<ECU>();

        for (final SignalMatrixEntry entry : getEntries(pSignal)) {
            entry.getReceivers(ecus);
        }
        return ecus;
    }

    public Set<ECU> getReceivers(final Message pMessage, final SignalPosition pSignalPosition)
    {
        final SignalMatrixEntry entry = findEntry(pMessage, pSignalPosition);

        if (entry != null) {
            // LinkedHashSet keeps the order in which the entry supplies its receivers.
            final Set<ECU> result = new LinkedHashSet<ECU>();

            entry.getReceivers(result);
            return result;
        }
        // The empty set is immutable; callers must not add to a result obtained for an unknown
        // message and position.
        return Collections.emptySet();
    }

    public Set<ECU> getReceivers(final AbstractInfo info)
    {
        final Set<ECU> ecus = new HashSet<ECU>();

        for (final SignalMatrixEntry entry : getEntries(info)) {
            entry.getReceivers(ecus);
        }
        return ecus;
    }

    public Set<ECU> getReceivers(final AbstractInfo info, final AbstractSubInfo subInfo)
    {
        final SignalMatrixEntry entry = findEntry(info, subInfo);

        if (entry != null) {
            final Set<ECU> result = new LinkedHashSet<ECU>();

            entry.getReceivers(result);
            return result;
        }
        return Collections.emptySet();
    }

    public Set<ECU> getSenders(final Message pMessage)
    {
        final Set<ECU> ecus = new HashSet<ECU>();

        for (final SignalMatrixEntry entry : getEntries(pMessage)) {
            // Collects both served and not-served senders into the shared set.
            entry.getSendersServedAndNotServed(ecus);
        }
        return ecus;
    }

    public Set<ECU> getSenders(final Signal pSignal)
    {
        final Set<ECU> ecus = new HashSet<ECU>();

        for (final SignalMatrixEntry entry : getEntries(pSignal)) {
            entry.getSendersServedAndNotServed(ecus);
        }
        return ecus;
    }

    public Set<ECU> getSenders(final Message message, final SignalPosition signalPosition)
    {
        final SignalMatrixEntry entry = findEntry(message, signalPosition);

        if (entry != null) {
            final Set<ECU> result = new LinkedHashSet<ECU>();

            entry.getSendersServedAndNotServed(result);
            return result;
        }
        return Collections.emptySet();
    }

    public Set<ECU> getSenders(final AbstractInfo info)
    {
        final Set<ECU> ecus = new HashSet<ECU>();

        for (final SignalMatrixEntry entry : getEntries(info)) {
            entry.getSendersServedAndNotServed(ecus);
        }
        return ecus;
    }

    public Set<ECU> getSenders(final AbstractInfo info, final AbstractSubInfo subInfo)
    {
        final SignalMatrixEntry entry = findEntry(info, subInfo);

        if (entry != null) {
            final Set<ECU> result = new LinkedHashSet<ECU>();

            entry.getSendersServedAndNotServed(result);
            return result;
        }
        return Collections.emptySet();
    }

    /**
     * Identity hook that findEntry and addNode both call on every model object, so any mapping a
     * subclass adds applies equally to stored and looked-up keys.
     */
    protected <T extends IBNObject> T adaptModel(final T t)
    {
        return t;
    }

    final protected boolean onLocalBus(final CommNode node)
    {
        // Compares the original of this matrix's bus with the node's bus by identity.
        return DBObject.getOriginal(bus) == node.getBus();
    }

    /**
     * Nodes with equal keys merge into one entry; for example, a second node with the same info
     * and sub-info but another ECU gets back the first entry, which then records both ECUs.
     */
    protected SignalMatrixEntry getOrCreateEntry(final AbstractTriggering trg, final Message msg,
        final AbstractInfo info, final AbstractSubInfo subInfo)
    {
        final SignalMatrixEntry key = createNewEntry(trg, msg, info, subInfo);

        final SignalMatrixEntry res = entries.get(key);

        if (res != null) {
            return res;
        }
        entries.put(key, key);
        return key;
    }

    /**
     * Creation hook so that subclasses can supply their own entry type; getOrCreateEntry discards
     * the new instance when an equal one is already stored.
     */
    protected SignalMatrixEntry createNewEntry(final AbstractTriggering trg, final Message msg,
        final AbstractInfo info, final AbstractSubInfo subInfo) {
        return new SignalMatrixEntry(trg, msg, info, subInfo, getConfiguration());
    }

    /**
     * Returns null when the node is rejected, otherwise the same node after recording it in its
     * entry.
     */
    public CommNode addNode(final CommNode pNode)
    {

        // The filters see the original of currModule, so this relies on calculate having set it.
        if (!accept((Module)DBObject.getOriginal(currModule), pNode)) {
            return null;
        }
        final ECU ecu = adaptModel(pNode.getECU());
        final ModuleInstance modInstance = adaptModel(pNode.getModuleInstance());
        final AbstractInfo info = adaptModel(pNode.getInfo());
        final AbstractSubInfo subInfo = adaptModel(pNode.getSubInfo());
        final AbstractTriggering trg = adaptModel(pNode.getTriggering());
        final Message msg = adaptModel(pNode.getMessage());
        final SignalMatrixEntry entry = getOrCreateEntry(trg, msg, info, subInfo);

        entry.addNode(ecu, modInstance, pNode.getDir(), info, subInfo, pNode.isProcessing(),
            pNode.isServed());
        return pNode;
    }

    /**
     * The output node is marked served before it is added, because addNode reads isServed when it
     * records the node; swapping the two steps would record it as not served.
     */
    public void addTransformation(final CommNode pIn, final CommNode pOut)
    {
        addNode(pIn);
        pOut.setServed();
        addNode(pOut);
    }

    @SuppressWarnings("unchecked")
    public Set<? extends MessageTriggering> getMessageTriggerings()
    {
        // The TreeSet sorts by natural ordering and drops triggerings that compare as equal.
        final Set<MessageTriggering> triggerings = new TreeSet<MessageTriggering>();

        // Buses without message triggerings give an empty set.
        if (getBus() instanceof BusWithMessageTriggerings) {
            final BusWithMessageTriggerings lbus = (BusWithMessageTriggerings)getBus();

            for (final Message msg : getMessages()) {
                // Only triggered messages can have a triggering looked up on the bus.
                if (msg instanceof TriggeredMessage) {
                    final MessageTriggering trig = lbus.findTriggeringFor(msg);

                    if (trig != null) {
                        triggerings.add(trig);
                    }
                }
            }
        }

        return triggerings;
    }

    public Set<CANSignalTriggering> getCANSignalTriggerings()
    {
        final Set<CANSignalTriggering> triggerings = new TreeSet<CANSignalTriggering>();

        // Union of the signal triggerings of every message triggering found above.
        for (final MessageTriggering t : getMessageTriggerings()) {
            triggerings.addAll(t.getSignalTriggerings());
        }
        return triggerings;
    }

    public AbstractTransfer.KLEMME15AUS getKlemme15aus(final Message msg, final SignalPosition pos)
    {
        final SignalMatrixEntry e = findEntry(msg, pos);

        // With no entry for the message and position the result is NICHT_BEREITGESTELLT, while the
        // info-based overload returns null for a sub-info without a signal.
        return e == null ? AbstractTransfer.KLEMME15AUS.NICHT_BEREITGESTELLT : getKlemme15aus(e);
    }

    public CommunicationAnalyzer getAnalyzer()
    {
        return analyzer;
    }

    public AbstractTransfer.KLEMME15AUS getKlemme15aus(final SignalMatrixEntry e)
    {
        return getKlemme15aus(e.getInfo(), e.getSubInfo());
    }

    /**
     * A configured value of null or NICHT_BEREITGESTELLT is returned as is. Otherwise an outgoing
     * node without an ECU is built on the original bus, the analyzer chases it, and any sender
     * with a path that fails allPathsAreActiveClamp15Off turns the result into
     * NICHT_BEREITGESTELLT. If no node can be built, the configured value stands.
     */
    public AbstractTransfer.KLEMME15AUS getKlemme15aus(final AbstractInfo info, final AbstractSubInfo subInfo)
    {
        final AbstractInfo oInfo = (AbstractInfo)DBObject.getOriginal(info);
        final AbstractSubInfo oSubInfo = (AbstractSubInfo)DBObject.getOriginal(subInfo);
        final Signal s = oSubInfo.getSignal();

        if (s == null) {
            return null;
        }

        final AbstractTransfer.KLEMME15AUS res = s.getKlemme15aus(getConfiguration());

        if (res == null || AbstractTransfer.KLEMME15AUS.NICHT_BEREITGESTELLT.equals(res)) {
            return res;
        }

        final Bus oBus = (Bus)DBObject.getOriginal(getBus());
        final Configuration cfg = (Configuration)DBObject.getOriginal(getConfiguration());
        final CommNode node = oBus.createCommNode(cfg, (ECU)null, CommNode.Direction.OUT, oInfo, oSubInfo);

        if (node != null) {
            // Chasing fills the analyzer graph that the sender lookup below reads.
            analyzer.chase(node);

            for (final CommNode sender : analyzer.getGraph().getSenders(node)) {
                if (!allPathsAreActiveClamp15Off(sender, new HashSet<CommNode>())) {
                    return AbstractTransfer.KLEMME15AUS.NICHT_BEREITGESTELLT;
                }
            }
        }

        return res;
    }

    /**
     * Depth-first walk over parent nodes. A node whose ECU is not active at clamp 15 off fails the
     * walk; a processing node that is active ends its branch successfully without visiting its
     * parents. Example: sender S, active and not processing, with parent P whose ECU is inactive:
     * P returns false, so S returns false.
     */
    private boolean allPathsAreActiveClamp15Off(final CommNode node, final Set<CommNode> visited)
    {
        // A node already in visited counts as passing, which stops cycles from recursing forever.
        if (visited.add(node)) {
            if (node.getECU().getActiveAtClmap15off(getConfiguration())) {
                if (node.isProcessing()) {
                    return true;
                }
                for (final CommNode child : node.getParents()) {
                    if (!allPathsAreActiveClamp15Off(child, visited)) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * The local-bus check runs first; filters then run in order and the first rejection stops the
     * loop.
     */
    protected boolean accept(final Module module, final CommNode pNode)
    {
        if (!onLocalBus(pNode)) {
            return false;
        }

        for (final NodeFilter filter : nodeFilters) {
            if (!filter.accept(module, pNode)) {
                return false;
            }
        }
        return true;
    }

    public void addFilter(final NodeFilter nodeFilter)
    {
        nodeFilters.add(nodeFilter);
    }

    /**
     * Package-private, unlike addFilter.
     */
    void removeFilter(final NodeFilter nodeFilter)
    {
        nodeFilters.remove(nodeFilter);
    }

}
