package de.evrirel.eedb.network.exchange.fibex.exporting.error;

import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.text.MessageFormat;

/**
 * 
 * This exception used to report the use of an cluster without edited parameter which is used in FIBEX.
 * 
 */
public class ClusterWithoutParameterFIBEXExportException extends AbstractFIBEXExportException {
	/** Object holding important information to define exception */
	private FlexRayCluster cluster;
	private final Configuration configuration;

	/**
	 * Simple constructor to set cluster and its configuration
	 * 
	 * @param cluster
	 *            wrongly parametrized
	 * @param cfg
	 *            cluster from cfg is paramtrized wrongly
	 */
	public ClusterWithoutParameterFIBEXExportException(FlexRayCluster cluster, Configuration cfg) {
		// The cluster may be replaced later through the setter; the configuration is fixed.
		this.setFlexRayCluster(cluster);
		configuration = cfg;
	}

	/**
	 * Create a localized message for this exception to give the user some understandable hint. Uses pre-defined string
	 * from constants and parametrize it.
	 * 
	 * @return created message
	 * @see java.lang.Throwable#getLocalizedMessage()
	 */
	@Override
	public String getLocalizedMessage() {
		// The message pattern is looked up by this class, so its resource text must have a {0}
		// placeholder for the cluster.
		String message = getLocalizedMessage(this.getClass());
		// The cluster name is resolved against the stored configuration at message time, not at
		// construction.
		Object[] args = {getFlexRayCluster().getNameAndNumber(configuration)};
		return MessageFormat.format(message, args);
	}

	/**
	 * Gets the flexRayCluster with no parameter
	 * 
	 * @return the flexRayCluster
	 */
	public FlexRayCluster getFlexRayCluster() {
		return cluster;
	}

	/**
	 * Sets the flexRayCluster with no parameter
	 * 
	 * @param flexRayCluster
	 *            cluster to set
	 */
	public void setFlexRayCluster(FlexRayCluster flexRayCluster) {
		this.cluster = flexRayCluster;
	}
}
