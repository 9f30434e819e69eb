/*
 * Document-links panel for adaptive AUTOSAR that keeps only links whose path contains
 * "systemManifest", leaving the rest to the classic panel.
 */
package de.evrirel.eedb.network.ui.services.panels;

import de.evrirel.eedb.network.businessobjects.DocumentLink;

import java.util.ArrayList;
import java.util.Collection;

public class ServiceUIAutosarLinksAdaptive extends AbstractServiceUIDocumentLinks {

	@Override
	protected String getCaptionString() {
		return "ADAPTIVE AUTOSAR";
	}

	@Override
	protected Collection<DocumentLink> filterDocumentLinks(Collection<? extends DocumentLink> documentLinks) {
		Collection<DocumentLink> coll = new ArrayList<>();
		for(DocumentLink link : documentLinks) {
			// Links with a null path are dropped. The match is a case-sensitive substring anywhere
			// in the path, so "out/systemManifest.json" is kept.
			if(null != link.getPath()) {
				if(link.getPath().indexOf("systemManifest") != -1) {
					coll.add(link);
				}
			}
		}
		return coll;
	}
}
