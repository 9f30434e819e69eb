package de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx;

import de.evrirel.eedb.network.businessobjects.tpmodel.fr.TPFRModel;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx.tp.TPIdManager;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.ho.VersionExportHelper;

import fibex3.net.asam.xml.fbx.PROTOCOLS;
import fibex3.net.asam.xml.fbx.TPCONFIGTYPE;

public abstract class AbstractTPCONFIGTYPEExporter
{
	private final TPADDRESSTYPEExporter tpAddressExporter;

	public AbstractTPCONFIGTYPEExporter()
	{
		super();
		tpAddressExporter = new TPADDRESSTYPEExporter();
	}

	// ------------------------------------------------------------
	// export
	// ------------------------------------------------------------

	public TPCONFIGTYPE export(final PROTOCOLS xoP, final TPFRModel tpConfig, final TPIdManager idManager)
	{
		// TPCONFIGS is created on the first call and reused afterwards, so several configurations
		// share one container.
		final PROTOCOLS.TPCONFIGS xoConfigs = xoTPConfigs(xoP);
		TPCONFIGTYPE xo = xoConfigs.addNewTPCONFIG();
		// The first configuration gets the ID from id(); each later one gets its position added,
		// e.g. "tpc_2", to keep IDs distinct.
		final int position = xoConfigs.sizeOfTPCONFIGArray();
		xo.setID(position == 1 ? id() : id() + "_" + position);
		VersionExportHelper.fillName(tpConfig, xo);
		tpAddressExporter.export(xo, tpConfig.getAddressValues());

		return xo;
	}

	// ------------------------------------------------------------
	// field: TPCONFIGS
	// ------------------------------------------------------------

	/**
	 * Retrieves field {@link PROTOCOLS.TPCONFIGS} from specified XML object <code>xo</code>,
	 * creating it if it is not yet set.
	 * 
	 * @param xo
	 *            XML object of type {@link PROTOCOLS} with field {@link PROTOCOLS.TPCONFIGS}.
	 */
	protected PROTOCOLS.TPCONFIGS xoTPConfigs(PROTOCOLS xo)
	{
		if (xo.isSetTPCONFIGS())
		{
			return xo.getTPCONFIGS();
		}
		return xo.addNewTPCONFIGS();
	}

	// ------------------------------------------------------------
	// id
	// ------------------------------------------------------------

	public String id()
	{
		return "tpc";
	}
}
