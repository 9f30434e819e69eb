/*
 * Adds an optional NMax attribute to the node that the inherited createLocalXml builds for an
 * array function. The value comes from PosDescriptionArrayExport.getNMax for the current function.
 * It is left out when it is null or empty. In XSD mode it is also left out when it does not pass
 * the pattern check.
 */
package de.evrirel.eedb.network.exchange.xml.exporting.fblock;

import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;
import de.evrirel.eedb.network.exchange.xml.exporting.param.PosDescriptionArrayExport;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Element;

class ArrayFunctionClassificationExport extends FunctionClassificationExport {

	protected org.jdom.Element createLocalXml( ExportContext context ) {

		final Element paramCollectionNode = super.createLocalXml( context );

		String nmax = PosDescriptionArrayExport.getNMax( getFunction() );
		if ( nmax!=null && nmax.length() > 0 ) {
			// Check Regular Expression
			final Pattern pattern = Pattern.compile( "[0-9]+|NMax" );
			final Matcher m = pattern.matcher( nmax );
			// Outside XSD mode any non-empty value is written. In XSD mode matches() needs the
			// whole string to fit, so "12" or "NMax" is written but "12a" is dropped.
			if ( !context.isXSD() || m.matches() ) {
				paramCollectionNode.setAttribute( "NMax", nmax );
			}
		}

		return paramCollectionNode;
	}

}
