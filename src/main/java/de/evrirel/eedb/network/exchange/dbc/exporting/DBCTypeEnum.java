package de.evrirel.eedb.network.exchange.dbc.exporting;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * Enum type whose entries are the toString forms of the given values, kept in their given order.
 */
public class DBCTypeEnum extends DBCType {

    
    /**
     * Liste der Einträge im ENUM
     */
    private Collection<String> values = new ArrayList<String>();
    
    //-------------------------------------------------------------------------------------------------
    //-------------------------------------- KONSTANTEN ---------------------------------------
    //-------------------------------------------------------------------------------------------------
    
    public static final String ENUM = "ENUM";
    
    //-------------------------------------------------------------------------------------------------
    //-------------------------------------------- KONSTRUKTOREN ------------------------------------------
    //-------------------------------------------------------------------------------------------------
    
    /**
     * Erzeugt ein neues Objekt.
     */
    private DBCTypeEnum() {
        super(ENUM);
    }
    
    /**
     * Erzeugt ein neues Objekt.
     * 
     * @param pValues
     *          ENUMS-Werte als String[]
     */
    public DBCTypeEnum(String[] pValues) {
        this(Arrays.asList(pValues));
    }

    /**
     * Erzeugt ein neues Objekt.
     * 
     * @param pValues
     *          Enum - Werte.
     */
    public DBCTypeEnum(@SuppressWarnings("rawtypes") Collection pValues) {
        this();
        // Replaces the field's initial list; elements with a null entry fail with
        // NullPointerException.
        values = new ArrayList<String>();
        
        for (Object lObject : pValues) {
            values.add(lObject.toString());
        }
    }
    
    //-------------------------------------------------------------------------------------------------
    //-------------------------------------------- METHODEN -------------------------------------------
    //-------------------------------------------------------------------------------------------------

    /**
     * Methode liefert einen DBC-konformen Standardwert für ein anderes Objekt, wenn dieses null ist
     *   - <br> == 0.0 für numerische Typen
     *   - <br> == "" für Werte, die als String geschrieben werden.
     *
     * @return einen Standardwert für ein anderes Objekt, wenn dieses null ist
     */
    @Override
    public Object convertNullValue() {
        // An empty quoted string, the two quote characters themselves, so the output stays a valid
        // string token.
        return "\"\"";
    }

    /**
     * Liefert die ENUM-Zeilennummer, die dem Wert entspricht. 0 bis Anzahl Zeilen - 1.
     *   Liefert -1 wenn nicht vorhanden.
     *
     * @param pValue
     *          ENUM-Wert
     *
     * @return die ENUM-Zeilennummer, die dem Wert entspricht.
     */
    public int find(String pValue) {
        // A null value is never an entry.
        if (pValue == null) {
            return -1;
        }

        int lIndex = 0;

        // The index is the position in insertion order; with duplicate entries the first one wins.
        for (Object lValue : getValues()) {
            if (pValue.equals(lValue)) {
                return lIndex;
            }

            lIndex++;
        }

        return -1;
    }

    /**
     * Siehe Spezifikation von {@link DBCType}
     *
     * @return den Wert zurück, der entsprechen setzen ist, wenn ein Attribut nicht explizit gesetzt wird.
     */
    @Override
    public Object getDefaultValue() {
        // No default for enums, so callers must supply one.
        return null;
    }

    /**
     * <br><b>Achtung:</b> Methode sollte nur für Ausgabe benutzt werden -> daher werden nur Strings zurückgeben.
     *
     * @return nicht veränderbare Sicht auf die ENUM-Werte
     */
    public final Collection getValues() {

        // Read-only view; changing it throws UnsupportedOperationException.
        return Collections.unmodifiableCollection(values);
    }
    
    /**
     * Schreibt den Typ der DBC-ENUM Typ auf einen Stream.
     * 
     * @param pOut
     *          {@link PrintWriter} 
     */
    @Override
    public void print(PrintWriter pOut) {
        
        //////////////////////////////////////
        // Sieht etwa so aus:
        // ENUM "No", "Yes"
        //////////////////////////////////////
        
        pOut.print(getName());
        
        // The comma goes only between entries, so an empty enum prints just ENUM.
        Iterator lIterator = getValues().iterator();

        while (lIterator.hasNext()) {
            String lObject = (String)lIterator.next();
            pOut.print(" \"" + lObject + "\"");

            if (lIterator.hasNext()) {
                pOut.print(",");
            }
        }
    }
}
