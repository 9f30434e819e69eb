package de.evrirel.eedb.network.exchange.dbc.exporting;

import java.io.PrintWriter;
import java.util.Locale;

/**
 * Float type with inclusive bounds; nothing checks that min is not greater than max.
 */
public class DBCTypeFloat extends DBCType {

    public static final String FLOAT = "FLOAT";

    //-------------------------------------------------------------------------------------------------
    //-------------------------------------- EIGENSCHAFTEN ---------------------------------------
    //-------------------------------------------------------------------------------------------------

    /**
     * Kleinster Attributwert: Einschliesslich!
     */
    private float minValue;

    /**
     * Grösster Attributwert: Einschliesslich!
     */
    private float maxValue;

    //-------------------------------------------------------------------------------------------------
    //-------------------------------------------- KONSTRUKTOREN ------------------------------------------
    //-------------------------------------------------------------------------------------------------

    /**
     * Erzeugt ein neues Objekt.
     */
    private DBCTypeFloat() {
        super(FLOAT);
    }

    /**
     * Erzeugt ein neues Objekt.
     *
     * @param pMinValue
     *              kleinster Wert
     * @param pMaxValue
     *              grösster Wert
     */
    public DBCTypeFloat(float pMinValue, float pMaxValue) {
        this();

        setMinValue(pMinValue);
        setMaxValue(pMaxValue);
    }

    //-------------------------------------------------------------------------------------------------
    //-------------------------------------------- METHODEN -------------------------------------------
    //-------------------------------------------------------------------------------------------------

    /**
     * Für Gleitkommatypen wird kein Ersatzwert für null geliefert.
     *
     * @return null
     */
    @Override
    public Object convertNullValue() {
        // No replacement value, so a null float stays null.
        return null;
    }

    /**
     * Siehe Spezifikation von {@link DBCType}
     *
     * @return den Wert zurück, der entsprechen setzen ist, wenn ein Attribut nicht explizit gesetzt wird.
     */
    @Override
    public Object getDefaultValue() {
        
        // Default 0.0, which lies outside ranges starting at 50 such as the sample point types.
        return Float.valueOf(0);
    }

    /**
     * Gibt den Wert der Eigenschaft <code>maxValue</code> zurück.
     *
     * @return den Wert der Eigenschaft <code>maxValue</code>.
     */
    public final float getMaxValue() {
        
        return maxValue;
    }

    /**
     * Gibt den Wert der Eigenschaft <code>minValue</code> zurück.
     *
     * @return den Wert der Eigenschaft <code>minValue</code>.
     */
    public final float getMinValue() {
        
        return minValue;
    }

    /**
     * Schreibt den Typ der DBC-FLOAT Typ auf einen Stream.
     *
     * @param pOut
     *          {@link PrintWriter} 
     */
    @Override
    public void print(PrintWriter pOut) {
        
        //////////////////////////////////////
        // Sieht etwa so aus:
        // FLOAT 0.0 50.0
        //////////////////////////////////////
        
        pOut.print(getName() + " " +
                format(getMinValue()) + " " + 
                format(getMaxValue()));
    }

    private String format(float pValue) {
        // Locale.ROOT forces a dot as decimal separator; one decimal rounds, e.g. 99.9f prints as
        // 99.9 and 50 as 50.0.
        return String.format(Locale.ROOT, "%.1f", pValue);
    }

    /**
     * Setzt den Wert der Eigenschaft maxValue
     *
     * @param pMaxValue Wert der Eigenschaft maxValue
     */
    public final void setMaxValue(float pMaxValue) {
        
        maxValue = pMaxValue;
    }

    /**
     * Setzt den Wert der Eigenschaft minValue
     *
     * @param pMinValue Wert der Eigenschaft minValue
     */
    public final void setMinValue(float pMinValue) {
        
        minValue = pMinValue;
    }
}
