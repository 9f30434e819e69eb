package de.evrirel.eedb.network.exchange.xml.fcat.exporting;

import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.exchange.bap.exporting.FunctionExportBAP;
import de.evrirel.eedb.network.exchange.xml.exporting.fblock.FBlockExport;
import de.evrirel.eedb.network.exchange.xml.exporting.fblock.FunctionExport;

import org.jdom.Element;

/**
 * Exports a function block into a MOST catalog.
 */
public class FBlockExportMOST extends FBlockExport {

	/**
	 * The export type string is what the base export uses to mark this block export as MOST.
	 */
	public FBlockExportMOST() {
		// Set in the constructor, so the type is already in place before any export method runs.
		setExportType("MOST");
	}

	/**
	 * The kind of the block, derived from its ID (e.g. "Audio" for 0x20 to 0x2F), follows the ID;
	 * a block without a kind gets no FBlockKind.
	 */
	@Override
	protected void addTextedChildNodeDetails(Element fBlockNode) {
		// Blocks that are not a MOSTFBlock get no FBlockKind node, and the cast below runs only
		// after the instanceof check.
		if (getFBlock() instanceof MOSTFBlock && ((MOSTFBlock) getFBlock()).getFBlockKindName() != null) {
			addTextedChildNode(fBlockNode, "FBlockKind", ((MOSTFBlock) getFBlock()).getFBlockKindName());
		}
	}

	/**
	 * MOST blocks export the functions of their function groups as well.
	 */
	@Override
	protected boolean includeFunctionGroups() {
		return true;
	}

	/**
	 * The function layout is shared with BAP; it writes the MOST specifics when the export type is
	 * MOST.
	 */
	@Override
	protected FunctionExport newFunctionExport() {
		// Returns a new instance on each call; no function export is shared.
		return new FunctionExportBAP();
	}
}
