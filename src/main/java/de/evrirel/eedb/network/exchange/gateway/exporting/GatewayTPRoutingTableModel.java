/*
 * Builds a read-only Swing table of the transport-protocol routings that one gateway ECU exports
 * for a single TP type, with the receive side in columns 1–8, a parameter column between two blank
 * separator columns, and the transmit side in columns 12–19. init first collects the valid
 * routings of the gateway's exported transformation modules. It then builds one TPGUIMatrix per
 * source and target connection of each routing and turns every accepted source/target bus pair
 * into rows by pairing request and response matrix entries. Rows are flipped so each side lands in
 * the proper column half, and multicast rows that repeat an existing row are folded into it as
 * alternative transmit ECU names. getValueAt renders each cell through the protected helpers,
 * falling back to the gateway matrix model for ECU names the TP matrix cannot resolve, so init
 * must have run before the model is read.
 */
package de.evrirel.eedb.network.exchange.gateway.exporting;

import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.LINDiagnosticFrame;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.gateway.TPRouting;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.ECU.TPType;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance.Side;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tp.TPNodeInstance;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPGUIMatrix;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPModel;
import de.evrirel.eedb.network.checks.CheckResult;
import de.evrirel.eedb.network.exchange.AbstractGatewayMatrixEntry;
import de.evrirel.eedb.network.exchange.GatewayMatrixSignalTransferEntry;
import de.evrirel.eedb.network.exchange.GatewayMatrixTransformationEntry;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.swing.table.SortableOverColumnsTableModel;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static de.tellevo.util.CompareTo.lexCompareTo;
import static de.tellevo.util.ObjectUtilities.areObjectsEqual;
import static de.tellevo.util.StringUtilities.toHexString;

/**
 * Tabellen Model fuer die TP-Routings eines Gateways
 */
public class GatewayTPRoutingTableModel extends SortableOverColumnsTableModel<GatewayTPRoutingTableModel.GatewayTPRoutingTableEntry>
{
    //                                                                     |<---------------------------Rx Side-------------------------------->||                               |<--------------------------Tx Side-------------------------------->|
    private static final String[] COL_NAMES   = { "Pos. Nr.", "Rx Steuergerät", "Rx Bus", "Rx Channel", "Rx Connection", "Rx Identifier",
                                                  "Rx PDU", "Rx Source Adress", "Rx Target Adress", "", "Parameter", "",
                                                  "Tx Steuergerät", "Tx Bus", "Tx Channel", "Tx Connection" , "Tx Identifier", "Tx PDU",
                                                  "Tx Source Adress", "Tx Target Adress" };

    /**
     * Same length as COL_NAMES; the static block below fills it, since the column classes depend
     * on the index.
     */
    private static final Class<?>[] COL_CLASSES = new Class[COL_NAMES.length];

    /**
     * Each index must match the position of its header in COL_NAMES. Everything below COL_PARAM
     * (10) belongs to the rx side and everything above it to the tx side; isEmptyColumn and
     * getTpType rely on this split.
     */
    private static final int        COL_POS          = 0;
    private static final int        COL_RX_ECU       = 1;
    private static final int        COL_RX_BUS       = 2;
    private static final int        COL_RX_CHANNEL   = 3;
    private static final int        COL_RX_CONN      = 4;
    private static final int        COL_RX_IDENTIFIER = 5;
    private static final int        COL_RX_PDU       = 6;
    private static final int        COL_RX_SOURCE_ADR = 7;
    private static final int        COL_RX_TARGET_ADR = 8;
    private static final int        COL_BLACK_1      = 9;
    private static final int        COL_PARAM        = 10;
    private static final int        COL_BLACK_2      = 11;
    private static final int        COL_TX_ECU       = 12;
    private static final int        COL_TX_BUS       = 13;
    private static final int        COL_TX_CHANNEL   = 14;
    private static final int        COL_TX_CONN      = 15;
    private static final int        COL_TX_IDENTIFIER = 16;
    private static final int        COL_TX_PDU       = 17;
    private static final int        COL_TX_SOURCE_ADR = 18;
    private static final int        COL_TX_TARGET_ADR = 19;

    static
    {
        for (int i = 0; i < COL_NAMES.length; i++)
        {
            // Only the position column is numeric, because getRowNr returns an int; every other
            // cell is rendered as a String or null.
            COL_CLASSES[i] = (i == COL_POS) ? Integer.class : String.class;
        }
    }

    /**
     * Wrapper für TPRouting
     */
    protected class GatewayTPRoutingTableEntry
    {
        TPRouting routing;

        /**
         * Built from the routing's source and target TP connection respectively, but flipped()
         * swaps them, so rxMatrix can hold the target connection's matrix.
         */
        TPGUIMatrix rxMatrix;
        TPGUIMatrix txMatrix;

        /** The rx-side bus that applies to this routing (can be different from the bus from routing source TPConnection) */
        Bus rxBus;
        /** The tx-side bus that applies to this routing (can be different from the bus from routing target TPConnection) */
        Bus txBus;

        /**
         * Either entry may be null: for routings with the same source and target, addEntries pairs
         * each source entry with a null target entry, and a flip then moves that null to the rx
         * side. The null half is blanked by isEmptyColumn.
         */
        TPGUIMatrix.Entry rxEntry;
        TPGUIMatrix.Entry txEntry;
        
        /**
         * Stays empty unless checkMulticastRedundantEntry folds a duplicate multicast row into
         * this one; while it holds names, getTxECU shows them instead of the resolved tx ECU.
         */
        Set<String> alternativeTxEcus = new HashSet<String>();

        /**
         * Stores the given references directly. Callers pass source values for rx and target
         * values for tx, and flipped() reuses this constructor with the arguments swapped.
         */
        public GatewayTPRoutingTableEntry(TPRouting r, TPGUIMatrix srcMatrix, TPGUIMatrix dstMatrix, TPGUIMatrix.Entry srcEntry, TPGUIMatrix.Entry trgEntry,
                Bus rxBus, Bus trgBus)
        {
            routing = r;
            this.rxMatrix = srcMatrix;
            this.txMatrix = dstMatrix;

            this.rxBus = rxBus;
            this.txBus = trgBus;

            this.rxEntry = srcEntry;
            this.txEntry = trgEntry;
        }

        /**
         * Creates a new entry with the matrices, entries and buses of both sides exchanged; the
         * routing is kept and the alternative ECU set of the new entry starts empty. addEntries
         * calls this before the row is stored, so no names are lost.
         */
        private GatewayTPRoutingTableEntry flipped()
        {
            // Flip SWAP
            return new GatewayTPRoutingTableEntry(routing, txMatrix, rxMatrix, txEntry, rxEntry, txBus, rxBus);
        }

        protected TPGUIMatrix.Entry getEntry(boolean isTx)
        {
            return (isTx ? txEntry : rxEntry);
        }

        protected TPGUIMatrix getMatrix(boolean isTx)
        {
            return (isTx ? txMatrix : rxMatrix);
        }

        /**
         * Return the associated connection at the tx- or rx-side
         * @param isTx true iff the connection for the tx side should be returned.
         * @return the associated connection or null if not available
         */
        protected TPConnection getConnection(boolean isTx)
        {
            // Dereferences the matrix without a null check, so both matrices must be set; the
            // connection itself may still be null.
            return (isTx ? txMatrix.getTPConnection() : rxMatrix.getTPConnection());
        }

        /**
         * Return the associated message at the tx- or rx-side
         * @param isTx true iff the message for the tx side should be returned.
         * @return the associated message or null if not available
         */
        protected Message getMsg(boolean isTx)
        {
            TPGUIMatrix.Entry e = getEntry(isTx);
            return e != null ? e.getMessage() : null;
        }

        /**
         * Return the associated bus of the tx- or rx-side
         * @param isTx true iff the bus for the tx side should be returned.
         * @return the associated bus or null if not available
         */
        protected Bus getBus(boolean isTx)
        {
            return (isTx ? txBus : rxBus);
        }

        protected String getTpEcuName(boolean isTx, boolean isSameSourceAndTarget)
        {
            // Resolves the ECU with the request/response side rule of getECU(boolean, boolean) and
            // returns its TP name, or null when no ECU is found.
            return getTpEcuName(getECU(isTx, isSameSourceAndTarget));
        }

        protected String getTpEcuName(ECU ecu)
        {
            return ecu == null ? null : ecu.getTpName();
        }

        protected ECU getECU(boolean isTx, boolean isSameSourceAndTarget)
        {
            // Requests use SRC on the rx side and TRG on the tx side; response rows and
            // same-source-and-target routings use the inverse. For example, the rx side of a
            // response row looks up the ECU at the TRG side of the rx entry on the rx bus.
            TPChannelInstance.Side side = isTx ? TPChannelInstance.Side.TRG : TPChannelInstance.Side.SRC;
            if (!isRequest() || isSameSourceAndTarget)
            {
                side = side.inverse();
            }
            TPGUIMatrix.Entry e = getEntry(isTx);
            return e != null ? e.getECU(side, getBus(isTx)) : null;
        }

        protected ECU getECU(boolean isTx, TPChannelInstance.Side side)
        {
            // Uses the given side as is, without the request/response inversion of the other
            // overload; getAdress and getChannelName depend on that.
            TPGUIMatrix.Entry e = getEntry(isTx);
            return e != null ? e.getECU(side, getBus(isTx)) : null;
        }

        /** check whether this entry has a request - if neither seems to be a request then response */
        private boolean isRequest()
        {
            // A row with both entries null, or with neither entry flagged as a request, counts as
            // a response.
            return ((rxEntry != null && rxEntry.isRequest()) || (txEntry != null && txEntry.isRequest()));
        }

        protected String getChannelName(boolean isTx)
        {
            Bus bus = getBus(isTx);
            TPConnection conn = getConnection(isTx);

            // Both ECUs are taken from the tx entry and bus for request rows and from the rx entry
            // and bus for response rows, whatever isTx is; only the bus and connection below
            // follow isTx.
            ECU srcEcu = getECU(isRequest(), TPChannelInstance.Side.SRC);
            ECU trgEcu = getECU(isRequest(), TPChannelInstance.Side.TRG);

            // The bus must be non-null here. FlexRay names join every non-null part with "_" in a
            // fixed order: connection, channel type, source ECU TP name, channel type again, the
            // routing's target port, and target ECU TP name.
            if (bus.isFlexRayBus())
            {
                List<Object> coll = new ArrayList<>();
                addIfNotNull(coll, conn);
                if (conn != null)
                {
                    addIfNotNull(coll, conn.getTPChannelType());
                }
                addIfNotNull(coll, getTpEcuName(srcEcu));
                if (conn != null)
                {
                    addIfNotNull(coll, conn.getTPChannelType());
                }
                addIfNotNull(coll, routing.getTargetPort());
                addIfNotNull(coll, getTpEcuName(trgEcu));
                return CollectionsOps.insertSeparator(coll, "_");
            }
            else
            {
                String tpEcuName = getTpEcuName(trgEcu);
                // Other bus types need a non-null connection. The name is the channel type name
                // plus "_" and the target ECU's TP name when that name is not empty; for example,
                // type "T" with ECU TP name "E" gives "T_E", and with no ECU it gives just "T".
                return conn.getTPChannelType().getName() + (StringUtilities.notEmpty(tpEcuName) ? "_" + tpEcuName : "");
            }
        }

        private void addIfNotNull(Collection<Object> coll, Object o)
        {
            if (o != null)
            {
                coll.add(o);
            }
        }

        private void addAlternativeTxEcu(String ecu)
        {
            // Null is ignored. A comma-separated value is split, and every non-word character
            // (spaces included) is stripped from each part, so "A, B" adds "A" and "B". A single
            // name without a comma is added unchanged, and the set drops duplicates.
            if (ecu != null)
            {
                if (ecu.contains(","))
                {
                    List<String> ecus = Arrays.asList(ecu.split(","));
                    for (String e : ecus) 
                    {
                        String aux = e.replaceAll("\\W", "");
                        alternativeTxEcus.add(aux);
                    }
                }
                else
                {
                    alternativeTxEcus.add(ecu);
                }
            }
        }

        protected Set<String> getAlternativeTxEcus()
        {
            return alternativeTxEcus;
        }

        protected TPRouting getTPRouting()
        {
            return routing;
        }

        protected boolean isSame(GatewayTPRoutingTableEntry e)
        {
            // Two rows count as the same when their rx buses, tx buses and rx and tx PDU names
            // (merged name or message name) all match; ECUs and routings are not compared.
            return areObjectsEqual(getBus(false), e.getBus(false)) && areObjectsEqual(getBus(true), e.getBus(true))
                    && areObjectsEqual(privGetPDU(this, false), privGetPDU(e, false)) && areObjectsEqual(privGetPDU(this, true), privGetPDU(e, true));
        }
    }

    private List<CheckResult>      errors  = new ArrayList<>();
    /**
     * Rows in the order they were added, holding the same objects passed to addRowObject.
     * checkMulticastRedundantEntry scans it for duplicates, and getTpType indexes it by row.
     */
    private List<GatewayTPRoutingTableEntry> entries = new ArrayList<>();

    private Factory                fct;
    private ECU                    gw;
    private List<TPRouting>        routings;
    protected Configuration        cfg;

    /**
     * The TP type being exported. It filters routings and target buses, selects the address lookup
     * for tx request cells, and decides whether the channel column is filled.
     */
    private TPType           type;
    private AbstractGatewayMatrixTableModel gwMatrixModel;

    public GatewayTPRoutingTableModel(Factory ff, Configuration c, ECU pGw, TPType type, AbstractGatewayMatrixTableModel gwMatrixModel)
    {
        // The full column layout of this class is used, and init runs immediately, so all routing
        // collection happens during construction.
        super(COL_NAMES, COL_CLASSES);

        init(ff, c, pGw, type, gwMatrixModel);
    }

    /**
     * Use this if init() is called later.
     */
    public GatewayTPRoutingTableModel(String[] colNames, Class<?>[] colClasses)
    {
        // Leaves every field unset; init must be called before the model is read, because the data
        // helpers dereference gw, cfg and gwMatrixModel.
        super(colNames, colClasses);
    }

    /**
     * Use this if model is not directly initialized in super constructor.
     */
    protected void init(Factory ff, Configuration c, ECU pGw, TPType t, AbstractGatewayMatrixTableModel gwMatrixModel)
    {
        this.fct = ff;
        this.gw = pGw;
        this.cfg = c;
        this.type = t;
        this.gwMatrixModel = gwMatrixModel;

        // The order matters: createEntries iterates the routings list that initTpRoutings builds,
        // and listeners are notified only after all rows have been added.
        initTpRoutings(t);
        createEntries();

        fireTableDataChanged();
    }

    private void initTpRoutings(TPType t)
    {
        // Module instances and their routings are both sorted by ID, which fixes the row order of
        // the table. Module selection uses the factory's configuration, while routing validity
        // uses cfg.
        routings = new ArrayList<>();
        for (ModuleInstance i : CollectionsOps.asSortedListSortID(gw.getModuleInstances(cfg)))
        {
            if (i.getModule() instanceof TransformationModule && i.isExportTModule(fct.getConfiguration()))
            {
                for (TPRouting tpRouting : CollectionsOps.asSortedListSortID(((TransformationModule) i.getModule()).getTpRoutings()))
                {
                    if (isValidRouting(tpRouting, t))
                    {
                        routings.add(tpRouting);
                    }
                }
            }
        }
    }

    private boolean isValidRouting(TPRouting r, TPType t)
    {
        // A routing is kept when it is valid in cfg and at least one of its target buses has type
        // t; a routing with no target buses is dropped.
        if (!r.isValid(cfg))
        {
            return false;
        }

        for (Bus bus : r.getTargetBusses(cfg))
        {
            if (bus.getTpType() == t)
            {
                return true;
            }
        }

        return false;
    }

    private void createEntries()
    {
        for (TPRouting r : routings)
        {
            // The two matrices are built once per routing and shared by every bus pair, so entry
            // changes made by getMergedMatrixEntries carry over between pairs.
            TPGUIMatrix srcMatrix = new TPGUIMatrix(cfg, r.getSourceTPConnection());
            TPGUIMatrix trgMatrix = new TPGUIMatrix(cfg, r.getTargetTPConnection());

            // Every source bus is combined with every target bus, both sorted by ID, and each pair
            // is checked independently.
            for (Bus srcBus : CollectionsOps.asSortedListSortID(r.getSourceBusses(cfg)))
            {
                for (Bus trgBus : CollectionsOps.asSortedListSortID(r.getTargetBusses(cfg)))
                {
                    if (isValidModel(srcMatrix, trgMatrix, srcBus, trgBus))
                    {
                        addEntries(r, srcMatrix, trgMatrix, srcBus, trgBus);
                    }
                }
            }
        }
    }

    /**
     * Check if the used src and target model (and the busses that should be stroed for thems) are valid.
     * @param srcMatrix
     * @param trgMatrix
     * @param srcBus
     * @param trgBus
     * @return true iff config should really be written.
     */
    protected boolean isValidModel(TPGUIMatrix srcMatrix, TPGUIMatrix trgMatrix, Bus srcBus, Bus trgBus)
    {
        // Stays false unless each bus's TP type equals the TP type of its matrix's connection.
        boolean result = false;

        // check if the target bus type is the currently exported type
        if (trgBus.getTpType() != this.type)
        {
            // Target buses of any other TP type are skipped, even if the routing also reaches
            // buses of the exported type.
            return false;
        }

        // check if bus types corresponds to back-bone
        // OR if source and target is same bus 
        if ((trgBus.getTpType() == trgMatrix.getTPConnection().getTPType(cfg)) && (srcBus.getTpType() == srcMatrix.getTPConnection().getTPType(cfg)))
        {
            // the source and target bus is same --> directly accept as valid
            if (srcBus.isSame(trgBus) && srcMatrix.getTPConnection().isSame(trgMatrix.getTPConnection()))
            {
                // Identical bus and identical connection on both sides is accepted without
                // consulting the matrices.
                result = true;
            }
            // the source bus type is same as target bus type
            else if (srcBus.getTpType() == trgBus.getTpType())
            {
                // since direct connections are not currently existing
                // it is needed to check if bus can read signals of back-bone
                result = (srcMatrix.getBusses(TPChannelInstance.Side.SRC).contains(srcBus) || trgMatrix.getBusses(TPChannelInstance.Side.TRG).contains(trgBus));
            }
            // check if source and target bus are correctly routed to/from back-bone
            else if ((srcBus.getTpType() != TPType.CAN && trgBus.getTpType() != TPType.CAN))
            {
                // Reached for two different non-CAN types, such as FlexRay to LIN. Both buses must
                // then appear among the intersecting buses of their own matrix.
                result = srcMatrix.getIntersectingBusses().contains(srcBus) && trgMatrix.getIntersectingBusses().contains(trgBus);
            }
            else
            {
                // src must be target or src whereas trg must be src or target
                boolean srcCheck = (srcMatrix.getBusses(TPChannelInstance.Side.SRC).contains(srcBus)
                                    || (srcMatrix.getBusses(TPChannelInstance.Side.TRG).contains(srcBus)));

                // At least one side is CAN here. A bus that sits on neither side of its matrix can
                // still pass if the gateway matrix shows both a request and a response for that
                // matrix on that bus.
                if (!srcCheck)
                {
                    // The source side is checked with isTx true, so isRoutingCorrect reads the tx
                    // columns of the gateway matrix for the source bus, and the target side below
                    // uses the rx columns.
                    srcCheck = isRoutingCorrect(srcMatrix, srcBus, true);
                }

                boolean trgCheck = (trgMatrix.getBusses(TPChannelInstance.Side.SRC).contains(trgBus)
                                    || (trgMatrix.getBusses(TPChannelInstance.Side.TRG).contains(trgBus)));
                if (!trgCheck)
                {
                    trgCheck = isRoutingCorrect(trgMatrix, trgBus, false);
                }

                // Both sides must pass; one unconfirmed bus rejects the pair.
                result = (srcCheck && trgCheck);
            }
        }

        return result;
    }

    private void addEntries(TPRouting r, TPGUIMatrix srcMatrix, TPGUIMatrix trgMatrix, Bus srcBus, Bus trgBus)
    {
        // With the same source and target, the target entries are replaced by a single null below.
        // Each source entry then yields exactly one row without a tx entry, and fits is skipped,
        // since it would dereference the null.
        boolean sameSourceAndTarget = r.isSameSourceAndTarget();
        TPType srcType = srcBus.getTpType();
        TPType trgType = trgBus.getTpType();

        //read matrix entries according to the bus type
        Collection<TPGUIMatrix.Entry> srcEntries = getMergedMatrixEntries(srcMatrix, srcType, true);
        // Source entries end with multicast entries and target entries start with them, as set by
        // the comparator in getMergedMatrixEntries.
        Collection<TPGUIMatrix.Entry> trgEntries = getMergedMatrixEntries(trgMatrix, trgType, false);

        if (sameSourceAndTarget)
        {
            trgEntries = Collections.singleton(null);
        }

        for (TPGUIMatrix.Entry srcEntry : srcEntries)
        {
            for (TPGUIMatrix.Entry trgEntry : trgEntries)
            {
                if (!sameSourceAndTarget && (!fits(srcEntry, trgEntry, srcType, trgType)))
                {
                    continue;
                }

                GatewayTPRoutingTableEntry request = new GatewayTPRoutingTableEntry(r, srcMatrix, trgMatrix, srcEntry, trgEntry, srcBus, trgBus);
                // Rows are flipped for requests when source and target are the same, and for
                // responses otherwise. For example, a response entry on a distinct routing ends
                // with the target matrix, entry and bus on the rx side and the source ones on the
                // tx side.
                if (sameSourceAndTarget && srcEntry.isRequest())
                {
                    // Flip SWAP
                    request = request.flipped();
                }
                else if (!sameSourceAndTarget && srcEntry.isResponse())
                {
                    // Flip SWAP
                    request = request.flipped();
                }

                addEntry(request);
            }
        }
    }

    private boolean fits(TPGUIMatrix.Entry srcEntry, TPGUIMatrix.Entry trgEntry, TPType srcType, TPType trgType)
    {
        // Both entries must share direction and address type, where an entry flagged as both
        // matches any type. The source type then adds one rule: CAN and Ethernet reject a
        // multicast source into a LIN target, FlexRay rejects a FlexRay target, LIN rejects a LIN
        // target, and any other source type never fits. For example, FlexRay into LIN with
        // matching direction and type fits.
        boolean hasSameDirection = srcEntry.sameDirection(trgEntry);
        boolean hasSameAddressType = srcEntry.sameType(trgEntry) || srcEntry.isBoth() || trgEntry.isBoth();
        boolean multicastSourceAndTargetLIN = srcEntry.isMulticast() && trgType == TPType.LIN;

        switch (srcType)
        {
            case CAN:
                return !multicastSourceAndTargetLIN && hasSameDirection && hasSameAddressType;
            case FR:
                return trgType != TPType.FR && hasSameDirection && hasSameAddressType;
            case LIN:
                return trgType != TPType.LIN && hasSameDirection && hasSameAddressType;
            case ETHERNET:
                return !multicastSourceAndTargetLIN && hasSameDirection && hasSameAddressType;
            default:
                return false;
        }
    }

    private Collection<TPGUIMatrix.Entry> getFilteredEntries(TPGUIMatrix matrix, TPType busType)
    {
        List<TPGUIMatrix.Entry> coll = new ArrayList<>();

        for (TPGUIMatrix.Entry e : matrix.getEntries())
        {
            // Entries without a message, with a message of another TP type, or that are neither
            // request nor response are dropped. The non-short-circuit | calls both checks, which
            // makes no difference to the result.
            if (e.getMessage() != null && e.getMessage().getTPType() == busType && (e.isResponse() | e.isRequest()))
            {
                coll.add(e);
            }
        }
        return coll;
    }

    private List<TPGUIMatrix.Entry> getMergedMatrixEntries(TPGUIMatrix matrix, TPType busType, final boolean isSrc)
    {
        List<TPGUIMatrix.Entry> coll = new ArrayList<>();
        Collection<TPGUIMatrix.Entry> filteredEntries = getFilteredEntries(matrix, busType);

        //collect necessary data according to bus type
        if (busType != TPType.FR)
        {
            coll.addAll(filteredEntries);
        }
        else
        {
            Map<String, TPGUIMatrix.Entry> mergedMap = new HashMap<>();
            for (TPGUIMatrix.Entry e : filteredEntries)
            {
                if (e.isResponse())
                {
                    coll.add(e);
                }
                else
                {
                    // 1 requests per merged name
                    String mergedName = e.getMessage().getName().replaceAll("[0-9]", "x");
                    if (mergedMap.get(mergedName) != null)
                    {
                        mergedMap.get(mergedName).setMergedName(mergedName);
                    }
                    else
                    {
                        mergedMap.put(mergedName, e);
                    }
                }
            }

            // Responses are kept one by one; the merged requests follow in HashMap iteration
            // order.
            coll.addAll(mergedMap.values());
        }

        //order the entries according to config description
        Collections.sort(coll, new Comparator<TPGUIMatrix.Entry>()
        {
            @Override
            public int compare(TPGUIMatrix.Entry o1, TPGUIMatrix.Entry o2)
            {
                // Ranks on the source side are request -1, response 1, multicast 2; on the target
                // side multicast -2, request -1, response 1. For example, a source list [response,
                // multicast, request] becomes [request, response, multicast]. Collections.sort is
                // stable, so entries of equal rank keep their prior order.
                int i1 = (o1.isMulticast() ? (isSrc ? 2 : -2) : (o1.isRequest() ? (-1) : 1));
                int i2 = (o2.isMulticast() ? (isSrc ? 2 : -2) : (o2.isRequest() ? (-1) : 1));
                return Integer.compare(i1, i2);
            }
        });

        return coll;
    }

    private void addEntry(GatewayTPRoutingTableEntry e)
    {
        // The row goes into both entries and the table rows unless it is absorbed as a redundant
        // multicast row.
        if (!checkMulticastRedundantEntry(e))
        {
            entries.add(e);
            addRowObject(e);
        }
    }

    private boolean checkMulticastRedundantEntry(GatewayTPRoutingTableEntry e)
    {
        // Only rows with a multicast entry on either side are compared. The first existing row
        // with the same buses and PDUs receives its own tx ECU name and the new row's tx ECU name
        // as alternatives, and the new row is dropped. Repeated additions are absorbed by the set,
        // and comma-separated names from the gateway matrix are split there.
        if ((e.getEntry(false) != null && e.getEntry(false).isMulticast()) || (e.getEntry(true) != null && e.getEntry(true).isMulticast()))
        {
            for (GatewayTPRoutingTableEntry entry : entries)
            {
                if (e.isSame(entry))
                {
                    entry.addAlternativeTxEcu(getECU(entry, true));
                    entry.addAlternativeTxEcu(getECU(e, true));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * This function can be overridden to check whether all elements of a row/column combination should be empty.
     * @param col The column to check.
     * @param r the entry to check.
     * @return true iff for this row and column all elements are empty in the GUI.
     */
    protected boolean isEmptyColumn(int col, GatewayTPRoutingTableEntry r)
    {
        // Columns right of the parameter column need a tx entry and columns left of it need an rx
        // entry; the parameter column itself is never blanked. Column 0 lies on the left, which is
        // why getValueAt exempts it.
        return (col > getParameterColumn() && r.getEntry(true) == null) || (col < getParameterColumn() && r.getEntry(false) == null);
    }
    
    @Override
    public Object getValueAt(int row, int col)
    {
        // The row object comes from the superclass, so the position shown is the row index plus
        // one.
        GatewayTPRoutingTableEntry r = getRowObject(row);

        // Some columns might be empty in one row!
        if (col != COL_POS && isEmptyColumn(col, r))
        {
            return null;
        }

        switch (col)
        {
            case COL_POS:
                return getRowNr(row);
            case COL_RX_ECU:
                return getECU(r, false);
            case COL_RX_BUS:
                return getBus(r, false);
            case COL_RX_CHANNEL:
                return getChannel(r, false);
            case COL_RX_CONN:
                return getConnection(r, false);
            case COL_RX_IDENTIFIER:
                return getIdentifier(r, false);
            case COL_RX_PDU:
                return getPDU(r, false);
            case COL_RX_SOURCE_ADR:

                // getSide4Adress keeps SRC for request rows and uses TRG for response rows, so the
                // address columns follow the request direction.
                return getAdress(r, false, getSide4Adress(Side.SRC, r));
            case COL_RX_TARGET_ADR:
                return getAdress(r, false, getSide4Adress(Side.TRG, r));

            case COL_BLACK_1:
                return null;
            case COL_PARAM:
                return getRoutingComment(r);
            case COL_BLACK_2:
                return null;
            case COL_TX_ECU:
                // Shows the folded multicast ECU names when there are any, otherwise the resolved
                // tx ECU.
                return getTxECU(r);

            case COL_TX_BUS:
                return getBus(r, true);
            case COL_TX_CHANNEL:
                return getChannel(r, true);
            case COL_TX_CONN:
                return getConnection(r, true);
            case COL_TX_IDENTIFIER:
                return getIdentifier(r, true);
            case COL_TX_PDU:
                return getPDU(r, true);
            case COL_TX_SOURCE_ADR:

                return getAdress(r, true, getSide4Adress(Side.SRC, r));
            case COL_TX_TARGET_ADR:
                return getAdress(r, true, getSide4Adress(Side.TRG, r));
        }

        return null;
    }

    /**
     * This method returns the source/target side which should be used to determine the address of an internal ECU
     * @param side the side enum of channel instance here src or trg
     * @param r the entry under consideration.
     * @return the Side enum to use. For responses src will be mapped onto {@link Side}.TRG and vice versa
     */
    protected Side getSide4Adress(Side side, GatewayTPRoutingTableEntry r)
    {
        return (r.isRequest() ? side : side.inverse());
    }

    protected String getIdentifier(GatewayTPRoutingTableEntry r, boolean isTx)
    {
        Message msg = r.getMsg(isTx);
        if (msg instanceof CANMessage)
        {
            // CAN messages show their protocol ID in hex. LIN diagnostic frames use the fixed LIN
            // diagnostic identifiers: 0x3c for the master request and 0x3d for the slave response.
            // Any other message type leaves the cell empty.
            return StringUtilities.toHexString(((CANMessage) msg).getProtocolId());
        }
        else if (msg instanceof LINDiagnosticFrame)
        {
            return ((LINDiagnosticFrame) msg).isMaster() ? "0x3c" : "0x3d";
        }

        return null;
    }

    protected String getRoutingComment(GatewayTPRoutingTableEntry r)
    {
        return r.routing.getComment();
    }

    /**
     * Get the ECU name, or the ECUs from the gateway matrix if no ECU is found.
     * @param r the entry.
     * @param isTx true for target side, false for source side.
     * @return the name.
     */
    protected String getECU(GatewayTPRoutingTableEntry r, boolean isTx)
    {
        boolean isSameSourceAndTarget = r.getTPRouting().isSameSourceAndTarget();
        // The row's routing decides whether the side inversion for same-source-and-target routings
        // applies.
        ECU ecu = r.getECU(isTx, isSameSourceAndTarget);

        if (ecu != null)
        {
            return ecu.getName();
        }
        else
        {
            // The gateway matrix fallback returns its ECU string as is, which may list several
            // ECUs.
            return findRoutingECU(r, isTx);
        }
    }

    protected String getTxECU(GatewayTPRoutingTableEntry r)
    {
        if (!r.getAlternativeTxEcus().isEmpty())
        {
            return CollectionsOps.sortedCommaSeparatedList(r.getAlternativeTxEcus());
        }
        return getECU(r, true);
    }

    protected String getPDU(GatewayTPRoutingTableEntry r, boolean isTx)
    {
        // Ethernet sides leave the PDU column empty; getConnection shows the PDU name in the
        // connection column instead.
        if (r.getBus(isTx).isEthernetBus())
        {
            return null;
        }

        return privGetPDU(r, isTx);
    }

    private String privGetPDU(GatewayTPRoutingTableEntry r, boolean isTx)
    {
        TPGUIMatrix.Entry e = r.getEntry(isTx);
        if (e != null)
        {
            // A merged FlexRay request name takes precedence over the message name. The message is
            // assumed non-null, which getFilteredEntries ensures for entries it returns.
            return e.getMergedName() == null ? e.getMessage().getName() : e.getMergedName();
        }

        return null;
    }

    protected String getAdress(GatewayTPRoutingTableEntry r, boolean isTx, Side side)
    {
        ECU ecu = r.getECU(isTx, side);

        // Tx cells of request rows use the exported TP type; all other cells use their own bus's
        // type, so that bus must be set.
        TPType tpType = (r.isRequest() && isTx) ? type : r.getBus(isTx).getTpType();

        // Addresses are looked up only for types other than LIN and CAN, for example FlexRay or
        // Ethernet. The node instance found for the ECU on this side's connection and side
        // provides the physical address, formatted as hex.
        if (ecu != null && tpType != TPType.LIN && tpType != TPType.CAN)
        {
            TPNodeInstance inst = ecu.findTPNodeInstance(r.getConnection(isTx), cfg, tpType, side);
            return inst != null ? toHexString(inst.getPhysicalAddress(cfg)) : null;
        }

        return null;
    }

    protected String getBus(GatewayTPRoutingTableEntry r, boolean isTx)
    {
        Bus bus = (isTx ? r.txBus : r.rxBus);
        return bus != null ? bus.getName() : null;
    }

    protected String getChannel(GatewayTPRoutingTableEntry r, boolean isTx)
    {
        // Only a FlexRay export fills the channel column; for any other exported type it stays
        // empty.
        return type == TPType.FR ? r.getChannelName(isTx) : null;
    }

    protected String getConnection(GatewayTPRoutingTableEntry r, boolean isTx)
    {
        Bus bus = (isTx ? r.txBus : r.rxBus);

        // The bus must be non-null. CAN and Ethernet sides show the PDU name here; other bus types
        // show the name of the side's TP connection.
        if (bus.isCANBus() || bus.isEthernetBus())
        {
            return privGetPDU(r, isTx);
        }

        TPConnection conn = (isTx ? r.txMatrix.getTPConnection() : r.rxMatrix.getTPConnection());
        return conn == null ? null : conn.getName();
    }

    protected int getRowNr(int pRow)
    {
        return pRow + 1;
    }

    public TPType getTpType(int row, int col)
    {
        // Indexes entries directly, while getValueAt goes through getRowObject. Columns before the
        // first separator report the rx bus type, and the separator and every column after it
        // report the tx bus type.
        GatewayTPRoutingTableEntry r = entries.get(row);

        // Some columns might be empty in one row!
        if (isEmptyColumn(col, r))
        {
            return null;
        }

        Bus bus = col < getBlackColumn() ? r.rxBus : r.txBus;
        return bus != null ? bus.getTpType() : null;
    }

    @Override
    public boolean isCellEditable(int pRow, int pCol)
    {
        return false;
    }

    public Collection<? extends CheckResult> getErrors()
    {
        return errors;
    }

    public int getBlackColumn()
    {
        // The first separator column marks where the rx half ends.
        return COL_BLACK_1;
    }

    public boolean isBlackColumn(int column)
    {
        return column == COL_BLACK_1 || column == COL_BLACK_2;
    }

    public boolean isParameterColumn(int column)
    {
        return column == getParameterColumn();
    }

    protected int getParameterColumn()
    {
        return COL_PARAM;
    }

    public boolean isWideColumn(int c)
    {
        return (c == COL_RX_BUS || c == COL_RX_ECU || c == COL_RX_CHANNEL || c == COL_RX_CONN || c == COL_RX_PDU ||
                c == COL_TX_BUS || c == COL_TX_ECU || c == COL_TX_CHANNEL || c == COL_TX_CONN || c == COL_TX_PDU);
    }

    public boolean isExtraWideColumn(int c)
    {
        return false;
    }

    private String findRoutingECU(GatewayTPRoutingTableEntry r, boolean isTx)
    {
        // for routing entries use the gateway transformation tab interconnection
        AbstractGatewayMatrixEntry entry = findEntryFor(r.getEntry(isTx), r.getBus(isTx), isTx, r.getBus(!isTx));
        // Matches the gateway matrix entry on this side's entry and bus and the other side's bus,
        // then returns its tx or rx ECU text; null when nothing matches.
        return entry != null ? isTx ? entry.getTxEcus() : entry.getRxEcus() : null;
    }

    private AbstractGatewayMatrixEntry findEntryFor(TPGUIMatrix.Entry entry, Bus bus, boolean isTx, Bus otherSideBus)
    {
        // Without an entry, its message or both buses there is nothing to match.
        if (entry == null || entry.getMessage() == null || bus == null || otherSideBus == null)
        {
            return null;
        }

        List<AbstractGatewayMatrixEntry> gwMatrixEntries = gwMatrixModel.getEntries();
        //first try to get routing entries
        for (AbstractGatewayMatrixEntry e : gwMatrixEntries)
        {
            if (!(e instanceof GatewayMatrixTransformationEntry))
            {
                continue;
            }

            String msgName = isTx ? e.getTxMsg() : e.getRxMsg();
            String busName = isTx ? e.getTxBus() : e.getRxBus();
            String otherSideBusName = isTx ? e.getRxBus() : e.getTxBus();

            // Transformation entries are tried first and must match this side's bus, the other
            // side's bus and the message name; the first match wins.
            if (lexCompareTo(busName, bus.getName(), otherSideBusName, otherSideBus.getName(), msgName, entry.getMessage().getName()) == 0)
            {
                return (e);
            }
        }

        //then try signal entries if none was found
        for (AbstractGatewayMatrixEntry e : gwMatrixEntries)
        {
            if (!(e instanceof GatewayMatrixSignalTransferEntry))
            {
                continue;
            }

            String msgName = isTx ? e.getTxMsg() : e.getRxMsg();
            String busName = isTx ? e.getTxBus() : e.getRxBus();

            // Signal transfer entries are only a fallback and are matched on this side's bus and
            // message name alone.
            if (lexCompareTo(busName, bus.getName(), msgName, entry.getMessage().getName()) == 0)
            {
                return (e);
            }
        }

        return null;
    }

    private boolean isRoutingCorrect(TPGUIMatrix matrix, Bus bus, boolean isTx)
    {
        // Both flags may be set by different gateway entries; the matrix passes only when both end
        // up true.
        boolean isReq = false;
        boolean isResp = false;

        for (AbstractGatewayMatrixEntry e : gwMatrixModel.getEntries())
        {
            if (!(e instanceof GatewayMatrixTransformationEntry))
            {
                continue;
            }

            // The message name always comes from the isTx column, while the bus column flips
            // between the two loops below.
            String msgName = isTx ? e.getTxMsg() : e.getRxMsg();
            // getting messages from entry
            // check if message is requested source bus and source matrix or target bus and target matrix
            // if so we need routing between another bus with those messages as responses
            // e.g. source daisy chain connection request message X on Head Unit
            // e.g. target back bone request message Y on CGW
            // so we need routing connection request X over back bone
            for (TPGUIMatrix.Entry entry : matrix.getEntries(TPModel.Flow.REQ))
            {
                // Requests are matched against the bus in the same column as the message. For
                // example, with isTx true a request passes when an entry's tx bus equals the bus
                // and its tx message equals the request message's name.
                String busName = isTx ? e.getTxBus() : e.getRxBus();
                if (lexCompareTo(busName, bus.getName(), msgName, entry.getMessage().getName()) == 0)
                {
                    isReq = true;
                }
            }

            for (TPGUIMatrix.Entry entry : matrix.getEntries(TPModel.Flow.RSP))
            {
                // Responses are matched against the bus in the opposite column, so with isTx true
                // the entry's rx bus must equal the bus while its tx message names the response.
                String busName = isTx ? e.getRxBus() : e.getTxBus();
                if (lexCompareTo(busName, bus.getName(), msgName, entry.getMessage().getName()) == 0)
                {
                    isResp = true;
                }
            }
        }

        return isReq && isResp;
    }
}
