package de.evrirel.eedb.network.exchange.autosar41.model.services;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;

import org.autosar.schema.r40.SDCLIENTCONFIG;

/**
 * Writes the service discovery client settings of a consumed service instance. It writes versions
 * taken from the service number when present, the initial find behaviour and request-response
 * delay produced by the base class, and a fixed TTL. Passing false to the base selects the client
 * delay values: 0.01 for both initial delay bounds and 0.2 for the repetition base delay.
 */
public class ASRSdClientConfig extends AbstractASRSdConfig<SDCLIENTCONFIG>  {

	
	
	public ASRSdClientConfig(AutosarExportModel41 model, ASRConsumedServiceInstance parent, Signal signal,
			Service service) {
		super(model, parent, signal, service, false);
	}

	
	@Override
	protected void exportInternal(AutosarExportContext41 context, SDCLIENTCONFIG clientElement) {
		
		// Both versions stay null unless the service number yields at least two dotted parts, so
		// either both elements are written or neither.
		if (majorVersion != null) {
			clientElement.addNewCLIENTSERVICEMAJORVERSION().setStringValue(majorVersion.toString());
		}
		if (minorVersion != null) {
			clientElement.addNewCLIENTSERVICEMINORVERSION().setStringValue(minorVersion.toString());
		}
		generateInitialSdDelayConfig(clientElement.addNewINITIALFINDBEHAVIOR());
		generateRequestResponseDelay(clientElement.addNewREQUESTRESPONSEDELAY());
		// The TTL is always the string "3" and follows the two delay blocks.
		clientElement.addNewTTL().setStringValue("3");
	}
	
}
