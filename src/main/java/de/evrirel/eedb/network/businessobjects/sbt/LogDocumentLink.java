package de.evrirel.eedb.network.businessobjects.sbt;

import de.evrirel.eedb.network.businessobjects.DocumentLink;
import de.evrirel.eedb.network.businessobjects.Documented;

import javax.persistence.Transient;

/**
 * Documentlink to the log of a port config connection
 */
public class LogDocumentLink extends DocumentLink {

    /**
     * Not persisted; the link only points back to the connection it came from.
     */
    @Transient
    private PortConfigConnection documented;

    /**
     * Creates a link to the log file of the given connection.
     */
    public LogDocumentLink(PortConfigConnection documented) {
        this.documented = documented;
        // Name and path are copied once, so later changes to the connection's log file are not
        // reflected here.
        setName(documented.getLogFileName());
        setPath(documented.getLogFilePath());
    }

    @Override
    public Documented getDocumented() {
        return documented;
    }
}
