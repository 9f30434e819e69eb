/*
 * Writes one ExtractExtension XML document for the busses and configurations chosen in an
 * ExportFilterVSDE. Export collects bus name and number strings for the header, builds one
 * SignalPathCalculation per configuration and hands it to the PNC configuration exporter, which
 * fills the main element. It then runs two global message checks for each configuration against
 * the messages in that configuration's path entries, writing every finding to the functional log
 * and marking the result as a warning. Finally the document is written and validated, and errors
 * about a PNC group without a communication direction are dropped before reporting.
 */
package de.evrirel.eedb.network.exchange.vsde;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.checks.CheckMonitor;
import de.evrirel.eedb.network.checks.CheckResult;
import de.evrirel.eedb.network.checks.GlobalChecks;
import de.evrirel.eedb.network.exchange.AbstractXMLExport;
import de.evrirel.eedb.network.exchange.filter.ExportFilterVSDE;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.exchange.filter.IFilterCalledExport;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.DateUtils;
import de.vectorInformatik.extractExtension.EXTRACTEXTENSIONDocument;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlError;

public class VSDEDocumentExporter extends AbstractXMLExport implements IFilterCalledExport<ExportFilterVSDE> {
    
    private static final String XSI = "xsi";
    private static final String XSI_URL = "http://www.w3.org/2001/XMLSchema-instance";
    private static final String SCHEMA_LOCATION = "schemaLocation";
    private static final String SCHEMA_LOCATION_URL = "http://www.vector-informatik.de/ExtractExtension";
    private static final String SCHEMA_LOCATION_URL_FULL = "http://www.vector-informatik.de/ExtractExtension ExtractExtension.xsd";
    public static final String SCHEMA_DIR = "/vsde/schemas/";
    public static final String SCHEMA_FILE_NAME = "ExtractExtension.xsd";
    
    /**
     * Both header values are computed once when the class loads, so every export in the same run
     * carries the same date.
     */
    private static final String releaseComment = ApplicationContext.getGlobals().getGeneratedBy();
    private static final String actualDate = DateUtils.formatTimestamp(Calendar.getInstance().getTime());
    
    /**
     * Filled by export and read by writeHeader, so it must be complete before
     * writeDocumentToResult runs.
     */
    private final HashSet<String> busNameAndVersion = new HashSet<String>();
    
    private final PNCConfigurationExporter configExporter;
    
    public VSDEDocumentExporter(Factory pProxiedFactory) {
        super(pProxiedFactory);
        configExporter = new PNCConfigurationExporter(pProxiedFactory);
    }
    
    
    @Override
    public ExportRunResult export(ExportFilterVSDE filter) {
        ExportRunResult result = new ExportRunResult();
        result.fileType = ExportRunResult.FILE_TYPE.VSDE;
        
        EXTRACTEXTENSIONDocument vsdeDoc = EXTRACTEXTENSIONDocument.Factory.newInstance();
        EXTRACTEXTENSIONDocument.EXTRACTEXTENSION mainElement = vsdeDoc.addNewEXTRACTEXTENSION();
        
        Collection<BusWithMessageTriggerings> busses = new HashSet<BusWithMessageTriggerings>();
        // Every filtered bus must be a BusWithMessageTriggerings, or the cast fails. A FlexRay
        // channel contributes the names of its clusters in the configuration instead of its own
        // name, and duplicate strings collapse in the set.
        for (Bus bus : filter.busses) {
            busses.add((BusWithMessageTriggerings) bus);
            if (bus instanceof FlexRayChannel) {
                for (FlexRayCluster cluster : ((FlexRayChannel) bus).getClustersInConfiguration(filter.getCfg())) {
                    busNameAndVersion.add(cluster.getNameAndNumber(filter.getCfg()));
                }
            } else {
                busNameAndVersion.add(bus.getNameAndNumber(filter.getCfg()));
            }
        }
        
        // Each configuration's calculation is kept for the checks below.
        SignalPathCalculation calc = null;
        List<SignalPathCalculation> calcs = new ArrayList<SignalPathCalculation>();
        for (Configuration configuration : filter.configs) {
            
            // Each calculation is built, exported and stored in the same order as filter.configs.
            calc = new SignalPathCalculation(getFactory(), configuration);
            calcs.add(calc);
            
            configExporter.exportConfigurationToElement(calc, configuration, busses, mainElement);
        }
        
        // check the exported messages and write any findings to the functional log
        PrintWriter errorStreamWriter = null;
        try {
            // Opened before the checks and closed in the finally block, even when a check throws.
            errorStreamWriter = new PrintWriter(result.functionalLogFile);
            final PrintWriter finalErrorStreamWriter = errorStreamWriter;
            CheckMonitor monitor = new CheckMonitor() {
                
                @Override
                public void receiveResult(CheckResult r) {
                    finalErrorStreamWriter.write(r.getFullString());
                    // Any single finding downgrades the whole run to WARNING.
                    result.setResult(ExportRunResult.RESULT.WARNING);
                }

                @Override
                public void receiveResults(Collection<CheckResult> rs) {
                    for (CheckResult r : rs) {
                        receiveResult(r);
                    }
                }
            };
            // Each configuration is checked against the messages of its own calculation.
            Iterator<SignalPathCalculation> calcIt = calcs.iterator();
            for (Configuration cfg : filter.configs) {
                Collection<Message> canMessages = new HashSet<Message>();
                Collection<Message> linMessages = new HashSet<Message>();
                Collection<Message> allMessages = new HashSet<Message>();
                // Entries whose message is neither a CANMessage nor a LINFrame are left out of
                // both checks.
                for (SignalPathCalculation.PathEntry entry : calcIt.next().getEntries()) {
                    if (entry.getMessage() instanceof CANMessage) {
                        canMessages.add(entry.getMessage());
                    } else if (entry.getMessage() instanceof LINFrame) {
                        linMessages.add(entry.getMessage());
                    }
                }
                allMessages.addAll(canMessages);
                allMessages.addAll(linMessages);
                
                // The ID and length-attribute check is limited to the CAN messages this
                // configuration actually routes.
                GlobalChecks.CONFIG_CAN_MESSAGE_ID_EQUAL_LENGTH_ATTRIBUTE gc = new GlobalChecks.CONFIG_CAN_MESSAGE_ID_EQUAL_LENGTH_ATTRIBUTE();
                gc.setAdditionalFilter(canMessages);
                gc.check(monitor, filter.getFactory(), cfg);
                
                // The length check covers the CAN and LIN messages together.
                GlobalChecks.CONFIG_MESSAGE_LENGTH_CAN_LIN gcCanLin = new GlobalChecks.CONFIG_MESSAGE_LENGTH_CAN_LIN();
                gcCanLin.setAdditionalFilter(allMessages);
                gcCanLin.check(monitor, filter.getFactory(), cfg);
            }
        } finally {
            if (errorStreamWriter != null) {
                errorStreamWriter.close();
            }
            
        }

        // Runs after the log writer is closed, so the functional log is complete before the
        // document is produced.
        writeDocumentToResult(vsdeDoc, mainElement, result);
        validate(vsdeDoc, result);
        return result;
    }

    @Override
    protected String getSchemaLocationURLFull() {
        return SCHEMA_LOCATION_URL_FULL;
    }

    @Override
    protected String getXsi() {
        return XSI;
    }

    @Override
    protected String getSchemaLocation() {
        return SCHEMA_LOCATION;
    }

    @Override
    protected String getXsiURL() {
        return XSI_URL;
    }
    
    @Override
    public void writeHeader(XmlCursor cursor) {
        super.writeHeader(cursor);
        // The generated-by text and date come first, followed by one comment per bus name in
        // sorted order.
        cursor.insertComment(releaseComment + " " + " vom " + actualDate);
        if (busNameAndVersion != null) {
            for (String s : CollectionsOps.asSortedList((busNameAndVersion))) {
                cursor.insertComment(s);
            }
        } else {
            cursor.insertComment("");
        }
    }

    @Override
    protected void printMessageForInvalidXML(ExportRunResult result, List<Object> errorList, boolean stopped) {
        List<Object> filteredErrorList = new ArrayList<Object>();
        for (int i = 0; i < errorList.size(); i++) {
            XmlError error = (XmlError) errorList.get(i);
            // a PNC group without communication direction is tolerated
            String ignoreMessage = "Expected element 'COMMUNICATION-DIRECTION@http://www.vector-informatik.de/ExtractExtension' before the end of the content in element PNC-GROUP@http://www.vector-informatik.de/ExtractExtension";
            // Errors with a null message are always kept, and only those starting with the
            // tolerated text are removed.
            if((error.getMessage() == null) || !(error.getMessage().startsWith(ignoreMessage))) {
                filteredErrorList.add(error);
            }
        }
        // When every error was tolerated, the base method is not called and nothing is reported.
        if(filteredErrorList.isEmpty())
            return;
        
        super.printMessageForInvalidXML(result, filteredErrorList, stopped);
    }

}
