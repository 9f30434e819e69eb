package de.evrirel.eedb.network.exchange.xml.importing;

import org.jdom.DefaultJDOMFactory;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXHandler;

/**
 * This factory tags each element with the parser's current line and column, so errors can point at
 * a position in the source.
 */
public class JDOMFactoryWithPositionedElements extends DefaultJDOMFactory {

	private SAXHandler saxHandler;

	/**
	 * This creates a new <code>{@link Element}</code> 
	 *   with the given local name and default namespace.
	 *
	 * @param name  <code>String</code> name to give to element.
	 * @return      <code>Element</code> - a new Element.
	 */
	public Element element(String name) {
		ElementWithPosition eedbElement = new ElementWithPosition(name);
		// A SAX handler must be set first, and the locator reports the position where the start
		// tag ends.
		eedbElement.setLineNumber(getSaxHandler().getDocumentLocator().getLineNumber());
		eedbElement.setColumnNumber(getSaxHandler().getDocumentLocator().getColumnNumber());
		return eedbElement; 
	}
	
	/**
	 * This creates a new <code>{@link Element}</code> with the given
	 *   local name and namespace URI.
	 *
	 * @param name   <code>String</code> name to give to element.
	 * @param uri    <code>String</code> URI this Element's namespace.
	 * @return       <code>Element</code> - a new Element.
	 */
	public Element element(String name, String uri) {
		ElementWithPosition eedbElement = new ElementWithPosition(name, uri);
		eedbElement.setLineNumber(getSaxHandler().getDocumentLocator().getLineNumber());
		eedbElement.setColumnNumber(getSaxHandler().getDocumentLocator().getColumnNumber());
		return eedbElement;
	}
	
	/**
	 * This creates a new <code>{@link Element}</code> with the given local name,
	 *   namespace prefix and namespace URI.
	 *
	 * @param name      <code>String</code> local name to give to element.
	 * @param prefix    <code>String</code> prefix the element should be put in.
	 * @param uri       <code>String</code> URI this Element's namespace.
	 * @return  <code>Element</code> - a new Element.
	 */
	public Element element(String name, String prefix, String uri) {
		ElementWithPosition eedbElement = new ElementWithPosition(name, prefix, uri);
		eedbElement.setLineNumber(getSaxHandler().getDocumentLocator().getLineNumber());
		eedbElement.setColumnNumber(getSaxHandler().getDocumentLocator().getColumnNumber());
		return eedbElement;
	}
	
	/**
	 * This stamps the position just like the other overloads, so every element creation path
	 * carries a position.
	 */
	public Element element(String name, Namespace namespace) {
		ElementWithPosition eedbElement = new ElementWithPosition(name, namespace);
		eedbElement.setLineNumber(getSaxHandler().getDocumentLocator().getLineNumber());
		eedbElement.setColumnNumber(getSaxHandler().getDocumentLocator().getColumnNumber());
		return eedbElement;		
	}

	public SAXHandler getSaxHandler() {
		return saxHandler;
	}

	public void setSaxHandler(SAXHandler saxHandler) {
		this.saxHandler = saxHandler;
	}
}
