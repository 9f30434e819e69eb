package de.evrirel.eedb.network.exchange.autosar41.model.services;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportContext41;
import de.evrirel.eedb.network.exchange.autosar41.AutosarExportModel41;

import java.math.BigDecimal;

import org.autosar.schema.r40.SDSERVERCONFIG;

/**
 * Writes the service discovery server settings of a provided service instance. Passing true to the
 * base selects the server delays: 0.0 for both initial delay bounds and 0.1 for the repetition
 * base delay. The element order here differs from the client: offer behaviour, cyclic offer delay,
 * request-response delay, versions, then TTL.
 */
public class ASRSdServerConfig extends AbstractASRSdConfig<SDSERVERCONFIG> {


	/**
	 * Set to 1.0 by the constructor and not changed anywhere in this class.
	 */
	private BigDecimal offerCyclicDelay;
	
	public ASRSdServerConfig(AutosarExportModel41 model, ASRProvidedServiceInstance parent, Signal signal,
			Service service) {
		super(model, parent, signal, service, true);
		
		this.offerCyclicDelay = new BigDecimal("1.0");

	}


	@Override
	protected void exportInternal(AutosarExportContext41 context, SDSERVERCONFIG serverElement) {
		
		generateInitialSdDelayConfig(serverElement.addNewINITIALOFFERBEHAVIOR());
		
		// Written as a double through doubleValue, so 1.0 is emitted as the double 1.0.
		serverElement.addNewOFFERCYCLICDELAY().setDoubleValue(offerCyclicDelay.doubleValue());
		
		generateRequestResponseDelay(serverElement.addNewREQUESTRESPONSEDELAY());
		
		if (majorVersion != null) {
			serverElement.addNewSERVERSERVICEMAJORVERSION().setStringValue(majorVersion.toString());
		}
		if (minorVersion != null) {
			serverElement.addNewSERVERSERVICEMINORVERSION().setStringValue(minorVersion.toString());
		}
		// The TTL is always the string "3", the same as on the client side.
		serverElement.addNewTTL().setStringValue("3");
		
	}


}
