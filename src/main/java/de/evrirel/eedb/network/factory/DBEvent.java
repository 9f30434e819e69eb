/*
 * An event carrying a source plus an optional database object, which is transient and so not
 * serialized.
 */
package de.evrirel.eedb.network.factory;

import java.util.EventObject;

public class DBEvent extends EventObject { 

    protected transient Object DBObject;
    
    public DBEvent(Object source) {
        super(source);
    }

    public DBEvent(Object source, Object dbObject) {
        this(source);
        DBObject = dbObject;
    }

    public Object getDBObject() {
        return DBObject;
    }
}
