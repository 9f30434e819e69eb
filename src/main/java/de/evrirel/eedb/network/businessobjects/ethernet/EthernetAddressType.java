package de.evrirel.eedb.network.businessobjects.ethernet;

/**
 * IP address types for Ethernet frame instances.
 */
public enum EthernetAddressType {

    /** Multi-cast. */
    MULTICAST,
    /** Uni-cast. */
    UNICAST;

    @Override
    public String toString() {
        switch (this) {
        case MULTICAST: return "Multicast";
        case UNICAST: return "Unicast";
        // Both constants return from their own case, so the empty string is returned only if a new
        // constant is added without a case here.
        default: return "";
        }
    }
}
