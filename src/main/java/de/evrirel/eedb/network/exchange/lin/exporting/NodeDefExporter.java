/*
 * Writes the Nodes section of the LDF: a Master line with the bus master name, time base and
 * jitter, and a Slaves line listing the non-master ECUs of the bus. The slave list is fixed in the
 * constructor, so the exporter's bus must already be set. export also flags a missing time base,
 * jitter or slave list on the exporter's error reporter, which LDFExporter reads once all output
 * is complete.
 */
package de.evrirel.eedb.network.exchange.lin.exporting;

import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.LINBusParameter;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.FileUtils;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

public class NodeDefExporter implements ILDFExporter {

	private final LDFExporter exporter;
	private final Collection<? extends ECU> slaves;

	/**
	 * slaves starts as the bus's ECU collection and then loses each LIN-master ECU; the loop walks
	 * a second getECUs result while it removes them.
	 */
	public NodeDefExporter(final LDFExporter exporter) {
		this.exporter = exporter;
		slaves = this.getExporter().getLinBus().getECUs(
				this.getExporter().getConfiguration());
		for (ECU ecu : this.getExporter().getLinBus().getECUs(
				this.getExporter().getConfiguration())) {
			if (ecu.isLinMaster()) {
				slaves.remove(ecu);
			}
		}
	}

	/**
	 * Prefers the bus master name from the master ECU's entry for this bus, then the master ECU's
	 * own name, and returns null when there is no master ECU.
	 */
	private String getBusMaster() {
		String busMaster = getExporter().getBusMaster();
		if (busMaster != null) {
			return busMaster;
		}
		// If there is no bus master name, fall back to the master ECU's name
		return getExporter().getMaster() != null ? getExporter().getMaster()
				.getName() : null;
	}

	@Override
	public String export() {
		final StringBuffer nodeDef = new StringBuffer();
		final String busMaster = getBusMaster();
		final Configuration cfg = this.getExporter().getConfiguration();

		final LINBusParameter p = this.getExporter().getLinBus()
				.getLINBusParameter(cfg);

		final BigDecimal jitter = (p == null) ? null : p.getJitter();
		final BigDecimal timebase = (p == null) ? null : p.getTimeBase();

		// Without a master name, the whole section and all reporter checks are skipped, and export
		// returns an empty string.
		if (busMaster != null) {
			if (jitter == null) {
				this.getExporter().getLdfErrorReporter().setJitterNull(true);
			}
			if (timebase == null) {
				this.getExporter().getLdfErrorReporter()
						.setTimebaseNull(true);
			}
			if (this.getSlaves() == null || this.getSlaves().isEmpty()) {
				this.getExporter().getLdfErrorReporter().setNoSlaves(true);
			}

			// A null time base or jitter is appended as the text null. For example, a time base of
			// 5 and a jitter of 0.1 give Master: NAME, 5 ms, 0.1 ms;.
			nodeDef.append("Nodes {").append(FileUtils.LINE_SEPARATOR).append("\t")
					.append("Master: ").append(LDFExporter.convertName(busMaster)).append(
							", ").append(timebase).append(" ms, ").append(
							jitter).append(" ms;").append(FileUtils.LINE_SEPARATOR)
					.append("\t").append("Slaves: ");

			// Copies the slaves into a TreeSet so names come out sorted. The comma goes only
			// between names, so an empty slave list gives Slaves: ;.
			final Iterator<ECU> iter = new TreeSet<ECU>(this.getSlaves())
					.iterator();
			while (iter.hasNext()) {
				final ECU slave = iter.next();
				nodeDef.append(LDFExporter.convertName(slave.getName()));
				if (iter.hasNext()) {
					nodeDef.append(", ");
				}
			}
			nodeDef.append(";").append(FileUtils.LINE_SEPARATOR).append("}").append(
					FileUtils.LINE_SEPARATOR);
		}
		return nodeDef.toString();
	}

	private Collection<? extends ECU> getSlaves() {
		return this.slaves;
	}

	private LDFExporter getExporter() {
		return exporter;
	}
}
