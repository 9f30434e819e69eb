package de.evrirel.eedb.network.businessobjects;

import java.io.Serializable;

/**
 * Ein Interface für alle Objekte, welche Elemente innerhalb von anderen Objekten sind und
 * ansonsten kein Interface besitzen.
 */

public interface IInternalElement extends IDefaultDifferentiable, Serializable {
    /**
     * An empty array means no own attributes take part in diffs.
     */
    public static final String[] DIFF_ATTRIBUTES = {};
    
    String[] getDiffAttributes(); 
}
