package de.evrirel.eedb.network.businessobjects.most;

/**Feuert wenn im MOST-Bereich ein Fehler
 * entdeckt wurde
 *
 */
public class MOSTSpecificationException extends Exception {
    /**
     * Checked exception for errors found in MOST data.
     */
    public MOSTSpecificationException() {
        super();
    }
    public MOSTSpecificationException(String s) {
        super(s);
    }
}
