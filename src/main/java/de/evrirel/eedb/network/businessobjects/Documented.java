package de.evrirel.eedb.network.businessobjects;

import java.util.Collection;

/**
 * Objects that own DocumentLinks and can add or remove them.
 */
public interface Documented extends IDocumented{

	/**
	 * fügt einen neuen documentlink hinzu.
	 *
	 * @param pDocumentName der name 
	 * @param pPath die dateinamen und der pfad auf die datei
	 */
	public abstract void addDocumentLink(String pDocumentName, String pPath);
	
	@Override
	public abstract Collection<? extends DocumentLink> getDocumentLinks();

	/**
	 * loesche einen link
	 *
	 * @param pDocumentLink ein <code>DocumentLink</code> value
	 */
	public abstract void removeDocumentLink(DocumentLink pDocumentLink);

	/**
	 *
	 * @param pElementDocumentLink ein <code>ElementDocumentLink</code> value
	 */
	public abstract void addDocumentLink(ElementDocumentLink pElementDocumentLink);
}
