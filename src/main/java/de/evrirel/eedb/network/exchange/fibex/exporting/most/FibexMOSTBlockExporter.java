/*
 * Writes one MOST function block into the FIBEX composites. A new COMPOSITE element is retyped as
 * FBLOCKTYPE and filled with its id, names, description and protocol id, then with references to
 * the functions the context allows, then with its revision history.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.most;

import de.evrirel.eedb.network.businessobjects.IVersion;
import de.evrirel.eedb.network.businessobjects.most.AbstractFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import fibex3.net.asam.xml.fbx.COMPOSITETYPE;
import fibex3.net.asam.xml.fbx.ELEMENTS;
import fibex3.net.asam.xml.fbx.FUNCTIONREFDocument;
import fibex3.net.asam.xml.fbx.most.FBLOCK;
import fibex3.net.asam.xml.fbx.most.FBLOCKTYPE;

public class FibexMOSTBlockExporter {

	public void export(ELEMENTS.COMPOSITES composites, MOSTFBlock block, FibexMOSTExportContext pContext) {
		Configuration cfg = pContext.getFactory().getConfiguration();

		COMPOSITETYPE compositeType = composites.addNewCOMPOSITE();
		// The XMLBeans changeType call retypes the generic composite, so the FBLOCK-specific
		// setters become available on the returned object.
		FBLOCKTYPE fblockType = (FBLOCKTYPE) compositeType.changeType(FBLOCKTYPE.type);

		fblockType.setID(FibexMOSTIdManager.getMOSTFBlockId(block));
		FBLOCK fBlock = fblockType.addNewFBLOCK();
		if (block.getProtocolId() != null)
		  fBlock.setFBLOCKID(block.getProtocolId());

		String blockName = block.getName();
		fblockType.setSHORTNAME(FibexMOSTIdManager.convertShortName(blockName));
		if (blockName.length() > 0)
			fblockType.addNewLONGNAME().setStringValue(blockName);

		if (block.getDescription() != null && block.getDescription().length() > 0)
			fblockType.addNewDESC().setStringValue(block.getDescription());
    // FBLOCKID always ends up set: it is the protocol id, or 0 when the block has none.
    fBlock.setFBLOCKID((block.getProtocolId() != null) ? block.getProtocolId() : 0);

		if (!block.getFunctions(cfg).isEmpty()) {
			COMPOSITETYPE.FUNCTIONREFS functionRefs = fblockType.addNewFUNCTIONREFS();
			// References are written in function-name order. The cast throws ClassCastException
			// for any function that is not a MOSTFunction.
			for (AbstractFunction function : block.getFunctionsOrderByName(cfg))
				exportBlockFunction(functionRefs, fBlock , block, (MOSTFunction) function, pContext);
		}

		exportBlockFunctionGroups(fBlock, block);

		IVersion version = block;
		FibexMOSTDocumentExporter.exportRevisions(fblockType.addNewELEMENTREVISIONS(), version, pContext);
	}

	private void exportBlockFunctionGroups(FBLOCK fblock, MOSTFBlock block) {
		// FBlock function groups are not exported.
	}

	private void exportBlockFunction(COMPOSITETYPE.FUNCTIONREFS functionRefs, FBLOCK fblock, MOSTFBlock mostFBlock, MOSTFunction function, FibexMOSTExportContext pContext) {
		// Functions whose access visibility the context does not allow get no FUNCTIONREF. The
		// FUNCTIONREFS element is still present even when every function is filtered out.
		if (pContext.hasAccessVisibility(function.getAccessVisibility())) {
			FUNCTIONREFDocument.FUNCTIONREF functionRef = functionRefs.addNewFUNCTIONREF();
			functionRef.setIDREF(FibexMOSTIdManager.getMOSTFunctionId(function));
		}
	}

}
