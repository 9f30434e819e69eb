package de.evrirel.eedb.network.exchange.xml.importing;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * JDOM element that remembers where it stands in the parsed file, so import errors can name the
 * line and column. JDOMFactoryWithPositionedElements creates and stamps them.
 */
public class ElementWithPosition extends Element {

	private static final long serialVersionUID = 1L;

	/**
	 * Zero unless the factory stamped a position on this element.
	 */
	private int lineNumber;

	private int columnNumber;

	public ElementWithPosition(String name) {
		super(name);
	}

	public ElementWithPosition(String name, String uri) {
		super(name, uri);
	}

	public ElementWithPosition(String name, String prefix, String uri) {
		super(name, prefix, uri);
	}

	public ElementWithPosition(String name, Namespace namespace) {
		super(name, namespace);
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	public int getColumnNumber() {
		return columnNumber;
	}

	public void setColumnNumber(int columnNumber) {
		this.columnNumber = columnNumber;
	}
}
