/*
 * Mutable holder for a report's recipient, subject, cc and bcc.
 */
package de.tellevo.logging.log4j;

public class LoggingMailConfig {

    public String to;

    public String subject;
    public String cc;
    public String bcc;

}
