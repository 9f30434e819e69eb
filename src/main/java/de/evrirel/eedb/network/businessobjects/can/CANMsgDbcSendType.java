/*
 * Three DBC send types whose toString gives the spelled text, for example "IfActive" for
 * DBC_IF_ACTIVE.
 */
package de.evrirel.eedb.network.businessobjects.can;

public enum CANMsgDbcSendType {
    DBC_CYCLIC,
    DBC_IF_ACTIVE,
    DBC_NO_MSG_SEND_TYPE;

    private static final String NO_MSG_SEND_TYPE = "NoMsgSendType";
    private static final String IF_ACTIVE = "IfActive";
    private static final String CYCLIC = "Cyclic";

    @Override
    public String toString() {
        switch (this) {
            case DBC_CYCLIC: return CYCLIC;
            case DBC_IF_ACTIVE: return IF_ACTIVE;
            case DBC_NO_MSG_SEND_TYPE: return NO_MSG_SEND_TYPE;
        }
        // Reached only by a constant without a case; every current constant has one.
        return "";
    }
}
