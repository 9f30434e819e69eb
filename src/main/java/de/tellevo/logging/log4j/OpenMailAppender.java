/*
 * Log4j appender that hands each event at ERROR or above, with a freshly built mail config, to
 * AsynchronousLogEventHandler, which reports it later on the Swing event thread. Lower levels are
 * ignored. No layout is needed because the handler builds the report text itself.
 */
package de.tellevo.logging.log4j;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.factory.INISettings;
import de.evrirel.eedb.network.ui.GUIResources;
import de.tellevo.util.LOG;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

public class OpenMailAppender extends AppenderSkeleton {

    @Override
    public void close() {
        LOG.logger().info("close");
    }

    @Override
    public boolean requiresLayout() {
        LOG.logger().info("requiresLayout");
        return false;
    }

    @Override
    protected void append(LoggingEvent event) {
        // read thread name and NDC now, before the event is handled later on the event dispatch thread
        event.getThreadName();
        event.getNDC();
        if (isTriggeringEvent(event)) {
            AsynchronousLogEventHandler.handleLogEvent(event, getConfig());
        }
    }

    /**
     * ERROR and FATAL trigger a report; WARN and lower levels do not.
     */
    boolean isTriggeringEvent(LoggingEvent event) {
        return event.getLevel().isGreaterOrEqual(Level.ERROR);
    }

    /**
     * Rebuilt for each event, so the recipient follows the current mode: the vendor mail in MOST
     * editor mode, otherwise the MailAddress INI parameter.
     */
    private LoggingMailConfig getConfig() {
        LoggingMailConfig cfg = new LoggingMailConfig();
        cfg.to = ApplicationContext.isMOSTEditor() ? ApplicationContext.getGlobals().getVendorMail() : INISettings.getParameter("MailAddress");
        cfg.subject = GUIResources.getBundle().getString("OpenMailAppender.subject") + " " + ApplicationContext.getGlobals().getProductName();
        cfg.cc = "";
        cfg.bcc = "";
        return cfg;
    }
}
