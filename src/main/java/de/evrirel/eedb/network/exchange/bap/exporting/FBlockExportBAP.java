/*
 * Adapts the generic function block export to BAP. It tags the export type, adds class and
 * subclass hex values to each block node, leaves out function groups and hands every function to
 * FunctionExportBAP.
 */
package de.evrirel.eedb.network.exchange.bap.exporting;

import de.evrirel.eedb.network.businessobjects.most.BAPFBlock;
import de.evrirel.eedb.network.exchange.xml.exporting.fblock.FBlockExport;
import de.evrirel.eedb.network.exchange.xml.exporting.fblock.FunctionExport;

import org.jdom.Element;

/**
 * Exports a function block into a BAP catalog.
 */
class FBlockExportBAP extends FBlockExport {
     public FBlockExportBAP() {
           setExportType("BAP");
     }
     
     @Override
     protected void addTextedChildNodeDetails(Element fBlockNode) {
           // Both casts assume getFBlock() holds a BAPFBlock; any other block type fails here with
           // a ClassCastException.
           addTextedChildNode(fBlockNode, "FBlockClass", ((BAPFBlock) getFBlock()).getClassIdAsHexString());        
           addTextedChildNode(fBlockNode, "FBlockSubClass", ((BAPFBlock) getFBlock()).getSubClassIdAsHexString());
     }
     
     @Override
     protected boolean includeFunctionGroups() {
           // BAP does not use function groups
           return false;
     }
     
     @Override
     protected FunctionExport newFunctionExport() {
           return new FunctionExportBAP();
     }
}
