/*
 * Writes the Node_attributes section of the LDF, with one block per non-master ECU on the exported
 * bus. The ECU set is read from the LDFExporter's bus in the constructor, so this object must be
 * created after the bus is set. Every slave block lists the protocol and configured NAD. Only
 * nodes whose protocol code marks LIN 2.0 also get product id, response error, P2_min, ST_min and
 * a configurable_frames list.
 */
package de.evrirel.eedb.network.exchange.lin.exporting;

import de.evrirel.eedb.network.businessobjects.global.ConfigurableFrameItem;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.tellevo.util.FileUtils;
import de.tellevo.util.NumberOps;

import java.util.TreeSet;

public class NodeAttributesDefExporter implements ILDFExporter {

	/**
	 * Sorted by ECU natural order, which fixes the order of blocks in the output and drops ECUs
	 * that compare equal.
	 */
	private final TreeSet<ECU> nodes;
	private final LDFExporter exporter;

	public NodeAttributesDefExporter(final LDFExporter exporter) {
		this.exporter = exporter;
		nodes = new TreeSet<ECU>(this.getExporter().getLinBus().getECUs(
				this.getExporter().getConfiguration()));
	}

	@Override
	public String export() {
		StringBuffer exportBuffer = new StringBuffer();
		exportBuffer.append("Node_attributes {").append(FileUtils.LINE_SEPARATOR);

		for (ECU node : nodes) {
			// Master nodes are skipped; if the bus has no slaves, the section is only its opening
			// and closing brace lines.
			if (!node.isLinMaster()) {
				// Each isLIN20 test guards one piece of the LIN 2.0 extras, so a block for any
				// other protocol ends right after configured_NAD.
				exportBuffer
						.append("\t" + LDFExporter.convertName(node.getName()) + " {")
						.append(FileUtils.LINE_SEPARATOR)
						.append(
								"\t\tLIN_protocol = "
										+ this.getProtocolVersionAsString(node)
										+ ";").append(FileUtils.LINE_SEPARATOR).append(
								"\t\tconfigured_NAD="
										+ NumberOps.convertToHexString(
												this.getDiagAddress(node), 2)
										+ ";").append(FileUtils.LINE_SEPARATOR).append(
								this.isLIN20(node) ? "\t\tproduct_id="
										+ NumberOps.convertToHexString(this
												.getSupplierId(node), 4)
										+ ", "
										+ NumberOps.convertToHexString(this
												.getFunctionId(node), 4)
										+ ", "
										+ NumberOps.convertToHexString(this
												.getVariant(node), 2) + ";"
										+ FileUtils.LINE_SEPARATOR : "")
						.append(this.isLIN20(node) ? this
								.getResponseError(node) : "").append(
								this.isLIN20(node) ? this.getP2Min(node) : "")
						.append(
								this.isLIN20(node) ? this.getSTMin(node) : "")
						.append(
								this.isLIN20(node) ? "\t\tconfigurable_frames {"
										+ FileUtils.LINE_SEPARATOR: "").append(
								this.isLIN20(node) ? this
										.getConfigurableFrames(node) : "")
						.append(this.isLIN20(node) ? "\t\t}" + FileUtils.LINE_SEPARATOR
								: "").append("\t}").append(FileUtils.LINE_SEPARATOR);
			}
		}

		exportBuffer.append("}").append(FileUtils.LINE_SEPARATOR);

		return exportBuffer.toString();
	}

	/**
	 * Lists the node's configurable frames in their natural order, one line each as the frame name
	 * followed by its identifier as four-digit hex. An empty list leaves nothing between the
	 * braces.
	 */
	private String getConfigurableFrames(final ECU node) {
		final StringBuffer exportBuffer = new StringBuffer();

		for (ConfigurableFrameItem item : new TreeSet<ConfigurableFrameItem>(
				node.getLinConfigurableFrameItems(this.exporter
						.getConfiguration()))) {

			Integer messageId = item.getIdentifier();

			exportBuffer.append("\t\t\t").append(item.getFrame().getName())
					.append(" = ").append(
							NumberOps.convertToHexString(messageId, 4))
					.append(";").append(FileUtils.LINE_SEPARATOR);

		}
		return exportBuffer.toString();
	}

	private String getSTMin(final ECU node) {
		return "\t\tST_min = " + node.getLinSTMin(this.exporter
				.getConfiguration()) + " ms;" + FileUtils.LINE_SEPARATOR;
	}

	private String getP2Min(final ECU node) {
		return "\t\tP2_min = " + node.getLinP2Min(this.exporter
				.getConfiguration()) + " ms;" + FileUtils.LINE_SEPARATOR;
	}

	/**
	 * Leaves the line out entirely when no response error is set.
	 */
	private String getResponseError(final ECU node) {
		return node.getLinResponseError() == null ? "" : "\t\tresponse_error ="
				+ node.getLinResponseError().getName() + ";" + FileUtils.LINE_SEPARATOR;
	}

	/**
	 * Null becomes 0 so the product_id line always has three numbers; getFunctionId and
	 * getSupplierId use the same fallback.
	 */
	private Integer getVariant(final ECU node) {
		Integer variant = node.getLinVariant(this.exporter.getConfiguration());
		if (variant == null || variant.toString().isEmpty()) {
			variant = 0;
		}
		return variant;
	}

	private Integer getFunctionId(final ECU node) {
		Integer funcID = node.getLinFunctionId(this.exporter
				.getConfiguration());
		if (funcID == null || funcID.toString().isEmpty()) {
			funcID = 0;
		}
		return funcID;
	}

	private Integer getSupplierId(final ECU node) {
		Integer suplID = node
				.getLinSupplierId(this.exporter.getConfiguration());
		if (suplID == null || suplID.toString().isEmpty()) {
			suplID = 0;
		}
		return suplID;
	}

	private Integer getDiagAddress(final ECU node) {
		return node.getLinConfiguredNAD();
	}

	private String getProtocolVersionAsString(final ECU node) {
		return node.getLinProtocolVersionAsString();
	}

	private boolean isLIN20(final ECU node) {
		// protocol version code 3 stands for LIN 2.0
		return 3 == node.getLinProtocolVersion();
	}

	private LDFExporter getExporter() {
		return this.exporter;
	}
}
