package de.evrirel.eedb.network.exchange.xml.importing;

import org.jdom.JDOMFactory;
import org.jdom.input.SAXBuilder;
import org.jdom.input.SAXHandler;

public class SAXBuilderWithPositionedElements extends SAXBuilder {

	/** Factory used for constructing objects */
	private JDOMFactory factory = new JDOMFactoryWithPositionedElements();

	public SAXBuilderWithPositionedElements() {
		super();
	}

	public SAXBuilderWithPositionedElements(String saxDriverClass) {
		super(saxDriverClass);
	}

	public SAXBuilderWithPositionedElements(boolean validate) {
		super(validate);
	}

	public SAXBuilderWithPositionedElements(String saxDriverClass,
			boolean validate) {
		super(saxDriverClass, validate);
	}

	/**
	 * Create the internal SAXHandler.
	 * 
	 * @return a content handler for use with SAX SAXParsers
	 */
	protected SAXHandler createContentHandler() {
		// The handler is built on this factory and then registered with it, so element creation
		// can read the locator.
		SAXHandler contentHandler = new SAXHandler(getFactory());
		((JDOMFactoryWithPositionedElements) getFactory())
				.setSaxHandler(contentHandler);
		return contentHandler;
	}

	/**
	 * This returns the factory this <code>SAXBuilder</code> will use to
	 * construct XML components.
	 * 
	 * @return current JDOMFactory in use
	 */
	public JDOMFactory getFactory() {
		return factory;
	}

	/**
	 * This sets the factory this <code>SAXBuilder</code> will use to
	 * construct XML components.
	 * 
	 * @param factory
	 *            factory for use by this builder
	 */
	public void setFactory(JDOMFactory factory) {
		// A factory other than JDOMFactoryWithPositionedElements makes createContentHandler throw
		// a ClassCastException.
		this.factory = factory;
	}
}
