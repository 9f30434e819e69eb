package de.evrirel.eedb.network.exchange.architecturedata;

/**
 * Pojo for an architecturedata description text.
 *
 */
public class ArDescription
{

    /**
     * Stays null until setValue is called; no default text is set.
     */
    private String value;

    public String getValue()
    {
        return this.value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

}
