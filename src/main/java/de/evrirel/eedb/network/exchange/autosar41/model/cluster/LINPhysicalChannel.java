/*
 * Exports one LIN physical channel of a cluster, always named CHNL, together with everything
 * attached to it. The constructor creates one schedule wrapper for each schedule table of the bus.
 * exportInternal then writes the frame, PDU and signal triggerings, the matching LIN communication
 * connectors and the schedule tables, adding each container only when it has content.
 */
package de.evrirel.eedb.network.exchange.autosar41.model.cluster;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.ScheduleTable;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;
import de.evrirel.eedb.network.exchange.autosar41.model.ecu.LinCommunicationConnector;

import java.util.ArrayList;
import java.util.List;

import org.apache.xmlbeans.XmlObject;
import org.autosar.schema.r40.COMMUNICATIONCONNECTORREFCONDITIONAL;
import org.autosar.schema.r40.COMMUNICATIONCONNECTORSUBTYPESENUM;
import org.autosar.schema.r40.LINCLUSTERCONDITIONAL;
import org.autosar.schema.r40.LINPHYSICALCHANNEL;

public class LINPhysicalChannel extends AbstractPhysicalChannel<LINCLUSTERCONDITIONAL.PHYSICALCHANNELS> {
    private static final String CHNL = "CHNL";

    /**
     * Filled once in the constructor and exported in the order the bus returns its schedule
     * tables.
     */
    private List<ASRLINSchedule> schedules = new ArrayList<>();

	public LINPhysicalChannel(AutosarExportModel41 model, AbstractCluster c, Bus b) {
        super(model,c,b);
    	this.setShortNameFromConstant(CHNL); // we force it to be CHNL
        // The bus must be a LINBus, otherwise this cast throws.
        for (ScheduleTable t :  ((LINBus) b).getScheduleTables(getModel().getCfg())) {
        	schedules.add(new ASRLINSchedule(model,this,b,t));
        }
    }


    @Override
    protected void exportInternal(AutosarExportContext41 context, LINCLUSTERCONDITIONAL.PHYSICALCHANNELS channels) {
    	LINPHYSICALCHANNEL channel = registerForUUID(context, channels.addNewLINPHYSICALCHANNEL());
        channel.addNewSHORTNAME().setStringValue(getShortName());
    	
        // Only triggerings of type LIN are taken, and the cast below assumes that each of them is
        // a LINFrameASRTriggering.
        List<AbstractFrameTriggering<? extends XmlObject>> linTriggering = getTriggerings(AbstractASRTriggering.TYPE.LIN);
        if (!linTriggering.isEmpty()) {
        	LINPHYSICALCHANNEL.FRAMETRIGGERINGS frameTRIGGERINGS = channel.addNewFRAMETRIGGERINGS();
        	for (AbstractFrameTriggering<? extends XmlObject> t : linTriggering) {
        		((LINFrameASRTriggering) t).export(context, frameTRIGGERINGS);
        	}
        }	

        if (!pduTriggerings.isEmpty()) {
        	LINPHYSICALCHANNEL.PDUTRIGGERINGS pduTRIGGERINGS = channel.addNewPDUTRIGGERINGS();
        	for (PDUASRTriggering t : pduTriggerings) {
        		t.export(context, pduTRIGGERINGS);
        	}
        }

        if (!signalTriggerings.isEmpty()) {
            LINPHYSICALCHANNEL.ISIGNALTRIGGERINGS sigTRIGGERINGS = channel.addNewISIGNALTRIGGERINGS();
            for (AbstractSignalTriggering t: signalTriggerings) {
                t.export(context, sigTRIGGERINGS);
            }
        }

        List<LinCommunicationConnector> connectors = findConnector();
        if(!connectors.isEmpty()) {
            // The references come from findFilteredElementRefs; the COMM-CONNECTORS container is
            // written even when that list is empty.
            List<String> refs = getModel().findFilteredElementRefs(context, connectors);
            LINPHYSICALCHANNEL.COMMCONNECTORS commConnectors = channel.addNewCOMMCONNECTORS();
            for (String r:refs) {
                COMMUNICATIONCONNECTORREFCONDITIONAL.COMMUNICATIONCONNECTORREF ref = commConnectors.addNewCOMMUNICATIONCONNECTORREFCONDITIONAL().addNewCOMMUNICATIONCONNECTORREF();
                ref.setDEST(COMMUNICATIONCONNECTORSUBTYPESENUM.LIN_COMMUNICATION_CONNECTOR);
                ref.setStringValue(r);
            }
        }

        if (!schedules.isEmpty()) {
            LINPHYSICALCHANNEL.SCHEDULETABLES scheduleTables = channel.addNewSCHEDULETABLES();
            for (ASRLINSchedule s : schedules) {
                s.export(context, scheduleTables);
            }
        }
    }

    /**
     * Collects the LIN connectors that match this channel's bus name and any of its ECU names. A
     * connector that matches several ECU names is added once for each match.
     */
    private List<LinCommunicationConnector> findConnector() {
        List<LinCommunicationConnector> connectors = new ArrayList<>();
        for(LinCommunicationConnector conn : getModel().filterElementsByClass(LinCommunicationConnector.class)){
            for(String ecuName : ecuNames){
                if(conn.matches(getBusName(), ecuName)){
                    connectors.add(conn);
                }
            }
        }
        return connectors;
    }
}
