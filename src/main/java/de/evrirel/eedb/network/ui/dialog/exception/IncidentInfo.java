package de.evrirel.eedb.network.ui.dialog.exception;

/**
 * The texts of an incident shown in the incident dialog.
 */
public class IncidentInfo {

    /**
     * All three texts are set once in the constructor and never change. None is checked, so any
     * may be null.
     */
    private final String header;
    private final String basicErrorMessage;
    private final String detailedErrorMessage;

    /**
     * @param header short title of the incident
     * @param basicErrorMessage the error message
     * @param detailedErrorMessage the full report, for example with the stack trace
     */
    public IncidentInfo(String header, String basicErrorMessage, String detailedErrorMessage) {
        this.header = header;
        this.basicErrorMessage = basicErrorMessage;
        this.detailedErrorMessage = detailedErrorMessage;
    }

    public String getHeader() {
        return header;
    }

    public String getBasicErrorMessage() {
        return basicErrorMessage;
    }

    public String getDetailedErrorMessage() {
        return detailedErrorMessage;
    }
}
