package de.evrirel.eedb.network.businessobjects.most;

/**
 * Implemented by objects that can swap a function reference.
 */
public interface FlexibleUserOfFunction {
	/**
	 * Ersetzt in diesem Objekt eine Referenz auf oldFunction durch newFunction.
	 * 
	 * @param oldFunction Referenz auf alte Funktion
	 * @param newFunction Referenz auf ersetzende Funktion
	 */
	void exchangeFunction(AbstractFunction oldFunction, AbstractFunction newFunction);
}
