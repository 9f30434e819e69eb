package de.evrirel.eedb.network.exchange.fibex.importing.most;

/**
 * Carries a number that does not fit its base type, both kept as text.
 */
public class NumberLimitOutOfRangeFIBEXMOSTImportException  extends FIBEXMOSTImportException {
    private String baseType;
    private String number;
    
    /**
     * Erzeugt eine neue NumberLimitOutOfRangeFIBEXMOSTImportException.
     * 
     * @param pBaseType
     *          Der Basis Type.
     * @param pNumber
     *          Die Zahl, die nicht zum Basis Type passt.
     */
    public NumberLimitOutOfRangeFIBEXMOSTImportException( final String pBaseType, String pNumber) {
        
        setBaseType( pBaseType );
        setNumber( pNumber );
    }
    
    @Override
    public Object[] getMessageArgs() {
        // Argument order is base type first, then the number; reordering changes which placeholder
        // each fills.
        return new Object[] {getBaseType(), getNumber() };
    }

    /**
     * Liefert den Basis Type.
     * 
     * @return String
     *          Der Basis Type.
     */
    public String getBaseType() {
        return baseType;
    }

    /**
     * Setzt den Basis Type.
     * 
     * @param baseType
     *          Der Basis Type.
     */
    public void setBaseType( final String baseType ) {
        this.baseType = baseType;
    }

    /**
     * Liefert die Zahl, die nicht zum Basis Type passt.
     * 
     * @return String
     *          Die Zahl, die nicht zum Basis Type passt.
     */
    public String getNumber() {
        return number;
    }

    /**
     * Setzt die Zahl, die nicht zum Basis Type passt.
     * 
     * @param pNumber
     *          Die Zahl, die nicht zum Basis Type passt.
     */
    public void setNumber( final String pNumber ) {
        this.number = pNumber;
    }
}
