package de.evrirel.eedb.network.exchange.dbc.exporting;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Set;

/**
 * This class represents a general DBC entity attribute, where a value may be associated with DBC entities.
 *
 */
public abstract class DBCAttribute {
    /**
     * The DBC Tag identifying DBC Database Attributes
     */
    public static final String VALUE_TAG = "BA_";
    /**
     * The DBC tag identifying DBC Database Relation Attributes
     */
    public static final String VALUE_TAG_REL = "BA_REL_";

    /**
     * The DBC enum value for "Yes" values
     */
    public static final String DBC_YES = "Yes";
    /**
     * The DBC enum value for "No" values
     */
    public static final String DBC_NO = "No";
    /**
     * FALSE values in DBC format
     */
    public static final String ZERO = "0";
    /**
     * TRUE values in DBC format
     */
    public static final String ONE = "1";
    /**
     * Array with DBC enum values for "Yes" (index 1) or "No" (index 0).
     */
    public static final String[] DBC_YES_NO = new String[] { DBC_NO, DBC_YES };
    /**
     * Array with DBC enum values for "TRUE" (index 1) or "FALSE" (index 0).
     */
    public static final String[] ZERO_ONE = new String[] { ZERO, ONE };

    /**
     * DBC Enum for Yes(1) or No (0) values in DBC format
     */
    public static final DBCTypeEnum YES_NO_ENUM = new DBCTypeEnum(DBC_YES_NO);
    /**
     * DBC Enum for TRUE (1) or FALSE (0) values in DBC format
     */
    public static final DBCTypeEnum ZERO_ONE_ENUM = new DBCTypeEnum(ZERO_ONE);

    /**
     * Constant representing the DBC Enum value for extended / CAN FD frames. The order of the enum values is important!
     */
    public static final String EXTENDED_CAN_FD = "ExtendedCAN_FD";
    /**
     * Constant representing the DBC Enum value for standard / CAN FD frames. The order of the enum values is important!
     */
    public static final String STANDARD_CAN_FD = "StandardCAN_FD";
    /**
     * Constant representing the DBC Enum value for CAN extended frames. The order of the enum values is important!
     */
    public static final String EXTENDED_CAN = "ExtendedCAN";
    /**
     * Constant representing the DBC Enum value for CAN standard frames. The order of the enum values is important!
     */
    public static final String STANDARD_CAN = "StandardCAN";

    /**
     * This array contains the DBC names for the frame formats. The order of these constants is important, the index
     * is the enum value. Values 2 to 13 are reserved.
     *
     * @see #STANDARD_CAN
     * @see #EXTENDED_CAN
     * @see #STANDARD_CAN_FD
     * @see #EXTENDED_CAN_FD
     */
    public static final String[] FRAME_FORMATS = new String[] { STANDARD_CAN, EXTENDED_CAN, "reserved",
                    "reserved", "reserved", "reserved", "reserved",
                    "reserved", "reserved", "reserved", "reserved",
                    "reserved", "reserved", "reserved", STANDARD_CAN_FD,
                    EXTENDED_CAN_FD };

    /**
     * The DBC Enum type for the frame formats
     */
    public static final DBCTypeEnum V_FRAME_FORMAT = new DBCTypeEnum(FRAME_FORMATS);

    /**
     * This attributes tag
     */
    private String tag;

    /**
     * This attributes name
     */
    private String name;

    /**
     * These messages represent detailed informations about errors during export
     */
    private Set<String> logMessages;

    /**
     * Creates a new {@link DBCAttribute}
     *
     * @param _tag
     *            the attributes tag
     * @param _name
     *            the attributes name
     */
    public DBCAttribute(final String _tag, final String _name) {
        // The tag is stored before the name, but neither setter reads the other field, so the
        // order has no effect.
        setTag(_tag);
        setName(_name);
    }

    /**
     * Returns the name
     *
     * @return the name
     */
    public final String getName() {
        return this.name;
    }

    /**
     * Returns the tag
     *
     * @return the tag
     */
    public final String getTag() {
        return this.tag;
    }

    /**
     * Writes the tag, two spaces, then the quoted name, and leaves a trailing space without a line
     * break. Subclasses append the type part of the definition after this.
     */
    public void printDefinition(final PrintWriter out) {
        final StringBuilder b = new StringBuilder();
        b.append(getTag());
        b.append("  ");
        // A null name is written as an empty quoted string rather than failing.
        b.append(quote(getName()));
        b.append(" ");
        out.print(b.toString());
    }

    public void printlnDefinition(final PrintWriter out) {
        printDefinition(out);
        out.println();
    }

    /**
     * Prints the attribute to a given {@link PrintWriter}
     *
     * @param out
     *            the {@link PrintWriter out} must be not null
     * @param _element
     *            the element to export the attribute from, must not be null
     * @param _context
     *            the {@link DBCExportContext} with detailed information about the current environment
     */
    public void printlnValue(final PrintWriter out, final Object _element, final DBCExportContext _context) {
        // This always prints, whatever shouldBeExported returns. Subclasses that need the export
        // check override this method.
        printValue(out, _element, _context);
        out.println();
    }

    /**
     * Prints the attribute to a given {@link PrintWriter}
     *
     * @param out
     *            the {@link PrintWriter out} must be not null
     * @param _element
     *            the element to export the attribute from, must not be null
     * @param _context
     *            the {@link DBCExportContext} with detailed information about the current environment
     */
    public abstract void printValue(PrintWriter out, Object _element, DBCExportContext _context);

    /**
     * Set the name
     *
     * @param _name
     *            the name, may be not null
     */
    public final void setName(final String _name) {
        this.name = _name;
    }

    /**
     * Set the tag
     *
     * @param _tag
     *            the tag, must be not null
     */
    protected final void setTag(final String _tag) {
        this.tag = _tag;
    }

    /**
     * Some attributes should only be exported under specific conditions, e.g. depending on the network management type
     *
     * @return true by default, should be overwritten in those cases.
     */
    public boolean shouldBeExported(@SuppressWarnings("unused") final DBCExportContext _context) {
        // This default makes every attribute exportable. Subclasses override it to tie an
        // attribute to a network management type.
        return true;
    }

    /**
     * Retrieves detailed informations about errors during export
     *
     * @return may be empty, but never <code>null</code>
     */
    public Set<String> getLogMessages() {
        // The set is created on first access, so callers always get the same mutable set back.
        // Because it is a set, repeating the same message adds only one entry.
        if (this.logMessages == null) {
            this.logMessages = new HashSet<>();
        }
        return this.logMessages;
    }

    /**
     * Quotes a given string with regular quotes, e.g. <code>"string"</code>. Null values are represented as
     * <code>""</code>.
     *
     * @param s
     *            the arbitrary string
     * @return the quoted string or the empty string
     */
    public static String quote(final String s) {
        // Null is written as an empty quoted string, so the DBC output always keeps its quoted
        // field.
        if (s == null) {
            return "\"\"";
        }
        // The value is not escaped, so an embedded quote character is written as it stands.
        return "\"" + s + "\"";
    }
}
