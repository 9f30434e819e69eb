package de.evrirel.eedb.network.exchange.dbc.exporting;

import java.io.PrintWriter;

/**
 * Base of all DBC attribute value types; subclasses decide the null replacement, default and
 * printed definition.
 */
public abstract class DBCType {

    
    /**
     * Technischer Name des Typs
     */
    private String name;
    
    //-------------------------------------------------------------------------------------------------
    //-------------------------------------- KONSTANTEN ---------------------------------------
    //-------------------------------------------------------------------------------------------------
    
    public static final Integer ZERO = 0;
    
    /**
     * Erzeugt ein neues Objekt.
     */
    public DBCType(String pName) {
        setName(pName);
    }
    
    /**
     * Gibt den Wert zurück, der entsprechen setzen ist, wenn ein Attribut nicht explizit gesetzt wird.
     *
     * @return den Wert zurück, der entsprechen setzen ist, wenn ein Attribut nicht explizit gesetzt wird.
     */
    public abstract Object getDefaultValue();
    
    /**
     * Beschreibt, was bei einem Null-Objekt ausgegeben wird.
     */
    public abstract Object convertNullValue();
    
    /**
     * Liefert den technischen Typnamen.
     *
     * @return Technischer Typname
     */
    public final String getName() {
        return name;
    }
    
    /**
     * Schreibt den Typ der DBC-Physical-Value Typ auf einen Stream.
     * 
     * @param pOut
     *          {@link PrintWriter} 
     */
    public abstract void print(PrintWriter pOut);
    
    /**
     * Setzt den technischen Namen des Typs
     *
     * @param pName Name des Typs
     */
    protected final void setName(String pName) {
        name = pName;
    }
}
