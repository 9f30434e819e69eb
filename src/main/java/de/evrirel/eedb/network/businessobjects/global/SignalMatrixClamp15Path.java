/*
 * Records, for one PDU on one bus, the clamp-15-off value that a FlexRay signal matrix gives a
 * signal position. computeMap groups these records per signal and skips records that equal one
 * already listed. computeClamp15Values collects the distinct non-null values for a signal, and
 * getClamp15Off reduces them to one result: null when there is none, the common value when all
 * paths agree, and NICHT_BEREITGESTELLT when they differ.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.can.AbstractTransfer;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.tellevo.util.Assert;
import de.tellevo.util.CompareTo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SignalMatrixClamp15Path implements Comparable<SignalMatrixClamp15Path>
{
    private final PDU pdu;
    private final Bus bus;
    private final AbstractTransfer.KLEMME15AUS klemme15Aus;

    public SignalMatrixClamp15Path(final PDU pdu, final Bus bus, final AbstractTransfer.KLEMME15AUS klemme15Aus)
    {
        super();
        // PDU and bus must be non-null; the clamp value may be null.
        Assert.isTrue(pdu != null && bus != null);
        this.pdu = pdu;
        this.bus = bus;
        this.klemme15Aus = klemme15Aus;
    }

    /**
     * Example: paths valued A and A give {A}, so A is returned; paths valued A and B give two
     * values, so NICHT_BEREITGESTELLT is returned.
     */
    public static AbstractTransfer.KLEMME15AUS getClamp15Off(final Signal signal, final Map<Signal, List<SignalMatrixClamp15Path>> map)
    {
        final Set<AbstractTransfer.KLEMME15AUS> values = computeClamp15Values(signal, map);

        if (values.isEmpty()) {
            return null;
        }
        // Recomputes the same set as values, so the size test sees the same result.
        if (computeClamp15Values(signal, map).size() > 1) {
            return AbstractTransfer.KLEMME15AUS.NICHT_BEREITGESTELLT;
        } else {
            return values.iterator().next();

        }
    }

    public static Set<AbstractTransfer.KLEMME15AUS> computeClamp15Values(final Signal signal, final Map<Signal, List<SignalMatrixClamp15Path>> map)
    {
        final List<SignalMatrixClamp15Path> col = map.get(signal);
        final HashSet<AbstractTransfer.KLEMME15AUS> klemme15Values = new HashSet<AbstractTransfer.KLEMME15AUS>();

        if (col == null) {
            return klemme15Values;
        }
        for (final SignalMatrixClamp15Path path : col) {
            // Null values are ignored, so a signal whose paths all carry null yields an empty set
            // and getClamp15Off returns null.
            if (path.getKlemme15Aus() != null) {
                klemme15Values.add(path.getKlemme15Aus());
            }
        }
        return klemme15Values;
    }

    public static void computeMap(final SignalMatrixFlexRay sm, final Map<Signal, List<SignalMatrixClamp15Path>> map)
    {
        for (final PDU pdu : sm.getPDUs()) {
            for (final SignalPosition pos : pdu.getSignalPositions(sm.getConfiguration())) {
                final SignalMatrixClamp15Path clamp15Path = new SignalMatrixClamp15Path(pdu, sm.getBus(),
                    sm.getKlemme15aus(pdu, pos));
                List<SignalMatrixClamp15Path> path = map.get(pos.getSignal());

                if (path == null) {
                    path = new ArrayList<SignalMatrixClamp15Path>();
                    map.put(pos.getSignal(), path);
                }
                // contains uses equals, which compares PDU, bus and value by identity, so repeated
                // positions of the same PDU add only one path per value.
                if (!path.contains(clamp15Path)) {
                    path.add(clamp15Path);
                }

            }
        }

    }

    public int compareTo(final SignalMatrixClamp15Path o)
    {
        // Orders by clamp value only, so two paths with the same value but different PDUs or buses
        // compare as 0.
        return CompareTo.compareTo(getKlemme15Aus(), o.getKlemme15Aus());
    }

    public PDU getPdu()
    {
        return pdu;
    }

    public Bus getBus()
    {
        return bus;
    }

    public AbstractTransfer.KLEMME15AUS getKlemme15Aus()
    {
        return klemme15Aus;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;

        // Uses the same three fields that equalsPath compares.
        result = prime * result + (bus == null ? 0 : bus.hashCode());
        result = prime * result + (klemme15Aus == null ? 0 : klemme15Aus.hashCode());
        result = prime * result + (pdu == null ? 0 : pdu.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object o)
    {
        if (o instanceof SignalMatrixClamp15Path) {
            return equalsPath((SignalMatrixClamp15Path)o);
        }
        // Objects of other types fall back to Object.equals, which is identity.
        return super.equals(o);
    }

    private boolean equalsPath(final SignalMatrixClamp15Path o)
    {
        // All three fields are compared by reference, not with equals.
        return pdu == o.getPdu() && bus == o.getBus() && klemme15Aus == o.getKlemme15Aus();
    }

    public String toString()
    {
        return String.valueOf(klemme15Aus) + " -> " + pdu.getName() + " / " + bus.getName();
    }

}
