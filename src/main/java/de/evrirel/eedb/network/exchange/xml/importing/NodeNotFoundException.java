/*
 * Unchecked exception that carries an optional message.
 */
package de.evrirel.eedb.network.exchange.xml.importing;

class NodeNotFoundException extends RuntimeException {
	
	public NodeNotFoundException() {
		super();
	}
	
	public NodeNotFoundException(String s) {
		super(s);
	}

}
