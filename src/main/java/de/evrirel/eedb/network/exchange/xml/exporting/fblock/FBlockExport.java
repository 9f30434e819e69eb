/*
 * Builds the XML node for one function block and chooses which of its functions become child
 * exports. createLocalXml writes the ID, subclass details, name, description and a version node
 * with sorted modifications. getChildElements collects the block's functions, optionally adds
 * function-group members, and narrows them by the context's block and function selection and by
 * access visibility. It returns them in case-sensitive sorted order. newChildExport then wraps
 * each selected function in the FunctionExport that a subclass supplies.
 */
package de.evrirel.eedb.network.exchange.xml.exporting.fblock;

import de.evrirel.eedb.network.businessobjects.Modification;
import de.evrirel.eedb.network.businessobjects.most.AbstractFBlock;
import de.evrirel.eedb.network.businessobjects.most.AbstractFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunctionGroup;
import de.evrirel.eedb.network.exchange.xml.exporting.AbstractExport;
import de.evrirel.eedb.network.exchange.xml.exporting.Export;
import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jdom.Element;

public abstract class FBlockExport extends Export {

	protected Element createLocalXml(ExportContext context) {

		final Element fBlockNode = new Element( "FBlock" );

		// A hex-flagged ID uses the hex string form. Otherwise a non-null ID uses toString(), and
		// with no ID FBlockID falls back to the empty string.
		String fblockId = "";
		if ( getFBlock().isProtocolIdHexValue() ) {
			fblockId = getFBlock().getProtocolIdAsHexString();
		} else if ( getFBlock().getProtocolId() != null ) {
			fblockId = getFBlock().getProtocolId().toString();
		}
		addTextedChildNode( fBlockNode, "FBlockID", fblockId );

		// Subclass details are placed between FBlockID and FBlockName, so their position in the
		// output is fixed by this call order.
		addTextedChildNodeDetails( fBlockNode );

		addTextedChildNode( fBlockNode, "FBlockName", getFBlock().getName() ); //$NON-NLS-1$

		addTextedChildNode( fBlockNode, "FBlockDescription", getFBlock().getDescription() ); //$NON-NLS-1$

		final Element fBlockVersionNode = new Element( "FBlockVersion" );
		fBlockVersionNode.setAttribute( "Access", getFBlock().getAccessVisibilityAsString() ); //$NON-NLS-1$
		addTextedChildNode( fBlockVersionNode, "Release", getFBlock().getNumber() ); //$NON-NLS-1$
		addTextedChildNode( fBlockVersionNode, "Date", getFBlock().getDateAsString() ); //$NON-NLS-1$
		if ( getFBlock().getAuthor() != null ) {
			addTextedChildNode( fBlockVersionNode, "Author", getFBlock().getAuthor() ); //$NON-NLS-1$
		}
		if ( getFBlock().getCompany() != null ) {
			addTextedChildNode( fBlockVersionNode, "Company", getFBlock().getCompany() ); //$NON-NLS-1$
		}

		// Each modification gets Change and Reason children, in the order returned by
		// sortedModifications, inside FBlockVersion.
		for ( Modification<?> modification : sortedModifications( getFBlock().getModifications() ) ) {
			Element modificationNode = addChildNode( fBlockVersionNode, "Modification" ); //$NON-NLS-1$
			addTextedChildNode( modificationNode, "Change", modification.getChange() ); //$NON-NLS-1$
			addTextedChildNode( modificationNode, "Reason", modification.getReason() ); //$NON-NLS-1$
			// Only non-MOST exports add an extra empty Version child to each modification.
			if ( !isMOST() ) {
				addTextedChildNode( modificationNode, "Version", "" ); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		// The version node is attached after all its children are built, so it is always the last
		// child this method adds to FBlock.
		fBlockNode.addContent( fBlockVersionNode );

		return fBlockNode;
	}

	protected abstract void addTextedChildNodeDetails(Element fBlockNode);

	/**
	 * Include function groups of this function block in the export.
	 */
	protected abstract boolean includeFunctionGroups();

	/**
	 * A null selection accepts every function. Otherwise the match uses reference identity (==),
	 * not equals, so only the very same function objects are kept.
	 */
	private boolean functionFilter( AbstractFunction f, Collection<? extends AbstractFunction> functions ) {
		if ( functions == null ) {
			return true;
		}
		for ( AbstractFunction f1 : functions ) {
			if ( f == f1 ) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings({ "unchecked" })
	protected Collection<AbstractFunction> getChildElements(ExportContext context) {
		Collection<AbstractFunction> functions;
		final List<AbstractFunction> allFunctions = new ArrayList<AbstractFunction>();

		// In separate-HTML-file mode with exactly one selected function, only that function is
		// used as the base list. In every other case the block's own functions for the current
		// configuration are used.
		if ( context.isExportHTMLIntoSeparateFiles() && context.getFunctions() != null && context.getFunctions().size() == 1 ) {
			// Exporting into separate files: take the single function from the context.
			allFunctions.addAll( context.getFunctions() );
		} else {
			allFunctions.addAll( getFBlock().getFunctions( context.getFactory().getConfiguration() ) );
		}

		// The cast needs getFBlock() to be a MOSTFBlock whenever a subclass returns true.
		// Otherwise a ClassCastException is thrown.
		if ( includeFunctionGroups() ) {
			for ( MOSTFunctionGroup group : ((MOSTFBlock)getFBlock()).getFunctionGroups() ) {
				allFunctions.addAll( group.getFunctions( context.getFactory().getConfiguration() ) );
			}
		}

		// All collected functions are kept when nothing at all is selected, or when this block is
		// one of the selected blocks.
		if ( context.getFBlocks().isEmpty() && ( context.getFunctions() == null || context.getFunctions().isEmpty() ) ) {
			functions = allFunctions;
		} else if ( context.getFBlocks().contains( getFBlock() ) ) {
			functions = allFunctions;
		} else {
			// Otherwise only functions identical to selected ones survive. If getFunctions() is
			// null at this point, functionFilter still accepts every function.
			functions = new ArrayList<AbstractFunction>();
			for ( AbstractFunction function : allFunctions ) {
				if ( functionFilter( function, context.getFunctions() ) ) {
					functions.add( function );
				}
			}
		}

		final List<AbstractFunction> functionsWithAccessVisibility = new ArrayList<AbstractFunction>();
		for ( AbstractFunction function : functions ) {
			if ( context.hasAccessVisibility( function.getAccessVisibility() ) ) {
				functionsWithAccessVisibility.add( function );
			}
		}

		// Visibility filtering happens before sorting, so the child exports run in
		// COMPARATOR_CASE_SENSITIVE order over the visible functions only.
		Collections.sort( functionsWithAccessVisibility, AbstractFunction.COMPARATOR_CASE_SENSITIVE );
		return functionsWithAccessVisibility;
	}

	protected AbstractFBlock getFBlock() {
		return (AbstractFBlock)getElement();
	}

	/**
	 * parentXmlElement is not used. The child takes this export as its parent and inherits its
	 * export type, so one export type applies down the tree.
	 */
	protected AbstractExport newChildExport( final Element parentXmlElement, final Object childElement ) {
		final Export childExport = newFunctionExport();
		childExport.setElement( childElement );
		childExport.setParent( this );
		childExport.setExportType( getExportType() );
		return childExport;
	}

	protected abstract FunctionExport newFunctionExport();
}
