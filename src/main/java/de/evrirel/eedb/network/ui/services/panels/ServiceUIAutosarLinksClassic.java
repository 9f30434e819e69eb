/*
 * Document-links panel for classic AUTOSAR that keeps links whose path has no "systemManifest" and
 * ends in one of three extensions, the reverse of the adaptive panel's test.
 */
package de.evrirel.eedb.network.ui.services.panels;

import de.evrirel.eedb.network.businessobjects.DocumentLink;

import java.util.ArrayList;
import java.util.Collection;

public class ServiceUIAutosarLinksClassic extends AbstractServiceUIDocumentLinks {

	@Override
	protected String getCaptionString() {
		return "Classic AUTOSAR";
	}

	@Override
	protected Collection<DocumentLink> filterDocumentLinks(final Collection<? extends DocumentLink> documentLinks) {
		// endsWith is case-sensitive, so "a.ARXML" is rejected. "a.arxml" matches only ".arxml",
		// because the character before "xml" is 'r'.
		final String[] extensions = new String[] {".arxml",".xml",".json"};
		Collection<DocumentLink> coll = new ArrayList<DocumentLink>();
		for(DocumentLink link : documentLinks) {
			if(null != link.getPath()) {
				if(link.getPath().indexOf("systemManifest") == - 1) {
					for(final String ext : extensions) {
						if(link.getPath().endsWith(ext)) {
							coll.add(link);
							// Leaving the loop after the first matching extension means a link is
							// never added twice.
							break;
						}
					}
				}
			}
		}
		return coll;
	}
}
