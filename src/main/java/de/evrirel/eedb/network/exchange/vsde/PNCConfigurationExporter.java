/*
 * Adds one PNC configuration element to the main extract element, copies the PNC vector length and
 * offset from the configuration, and lets PNCClusterExporter add clusters for each bus into one
 * shared clusters element.
 */
package de.evrirel.eedb.network.exchange.vsde;

import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.vectorInformatik.extractExtension.EXTRACTEXTENSIONDocument;
import de.vectorInformatik.extractExtension.PNCCONFIGURATIONDocument;

import java.math.BigInteger;
import java.util.Collection;

public class PNCConfigurationExporter
{

	private PNCClusterExporter clusterExporter;

	public PNCConfigurationExporter(final Factory _factory)
	{
		clusterExporter = new PNCClusterExporter(_factory);
	}

	public void exportConfigurationToElement(SignalPathCalculation calc, final Configuration _configuration,
	        final Collection<? extends BusWithMessageTriggerings> _busses,
	        final EXTRACTEXTENSIONDocument.EXTRACTEXTENSION mainElement)
	{
		PNCCONFIGURATIONDocument.PNCCONFIGURATION pncConfig = mainElement.addNewPNCCONFIGURATION();
		// BigInteger.valueOf wraps the configuration's numbers, as the XML setters take
		// BigInteger.
		pncConfig.setPNCVECTORLENGTH(BigInteger.valueOf(_configuration.getPncVectorLength()));
		pncConfig.setPNCVECTOROFFSET(BigInteger.valueOf(_configuration.getPncVectorOffset()));

		// The clusters element is created even when _busses is empty or holds no CAN or FlexRay
		// bus, and stays without children then.
		PNCCONFIGURATIONDocument.PNCCONFIGURATION.PNCCLUSTERS clusters = pncConfig.addNewPNCCLUSTERS();
		for (BusWithMessageTriggerings bus : _busses)
		{
			clusterExporter.exportBusToClusters(_configuration, bus, calc, clusters);
		}
	}
}
