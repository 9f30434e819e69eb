package de.evrirel.eedb.network.diff;

/**
 * Haelt den Vergleichswert eines Attributs.
 * 
 */
public class DiffAttribute {

    private String name;
    private String value1;
    private String value2;

    public DiffAttribute(String name) {
        setName(name);
    }

    public DiffAttribute(String name, String value1, String value2) {
        this(name);
        setValue1(value1);
        setValue2(value2);
    }

    /**
     * Object values go through DiffAttributeValue, which turns null into "".
     */
    public DiffAttribute(String name, Object value1, Object value2) {
        this(name);
        setValue1(value1);
        setValue2(value2);
    }
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the value1
     */
    public String getValue1() {
        return value1;
    }

    /**
     * @param value1 the value1 to set
     */
    public void setValue1(String value1) {
        this.value1 = value1;
    }

    /**
     * @param value1 the value1 to set
     */
    public void setValue1(Object value1) {
        // Converts through the type-specific overloads before it is stored.
        setValue1(DiffAttributeValue.getAttributeValueAsString(value1));
    }

    /**
     * @return the value2
     */
    public String getValue2() {
        return value2;
    }

    /**
     * @param value2 the value2 to set
     */
    public void setValue2(Object value2) {
        setValue2(DiffAttributeValue.getAttributeValueAsString(value2));
    }
    
    public void setValue2(String value2) {
        this.value2 = value2;
    }
    
}
