/*
 * Describes one sheet to compare: its name, its type, the columns that identify a row and the
 * columns to skip. isKeyCol and isIgnoreCol test membership by exact, case-sensitive string
 * equality.
 */
package de.evrirel.eedb.network.exchange.diff;

public class SheetInfo
{
    public String sheetName;
    public SheetType type;
    public String[] keyColumns;
    public String[] ignoreColumns;

    public SheetInfo(String name, SheetType type, String[] keyCols)
    {
        this.sheetName = name;
        this.type = type;
        this.keyColumns = keyCols;
        // Starts empty, so isIgnoreCol returns false until the public field is replaced.
        this.ignoreColumns = new String[] {};
    }
    
    public boolean isKeyCol(String col)
    {
        return containsColumn(keyColumns, col);
    }
    
    public boolean isIgnoreCol(String col)
    {
        return containsColumn(ignoreColumns, col);
    }
    
    /**
     * Linear scan; a null array makes the loop throw NullPointerException.
     */
    private boolean containsColumn(String[] cols, String value)
    {
        for (String i : cols)
            if (i.equals(value)) return true;
            
        return false;
    }
}
