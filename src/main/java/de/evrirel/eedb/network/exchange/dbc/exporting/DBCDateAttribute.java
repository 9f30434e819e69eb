package de.evrirel.eedb.network.exchange.dbc.exporting;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class represents a specialized typed {@link DBCDatabaseAttribute} for date values.
 *
 */
public abstract class DBCDateAttribute extends DBCDatabaseAttribute {
    private final SimpleDateFormat dateFormat;

    /**
     * Creates a new {@link DBCDateAttribute}
     *
     * @param _name
     *            the attribute name
     * @param _lower
     *            the lower bound for the value
     * @param _upper
     *            the upper bound for the value
     * @param _dateFmt
     *            the dateformat for this attribute
     */
    public DBCDateAttribute(final String _name, final int _lower, final int _upper, final String _dateFmt) {
        super(_name, new DBCTypeInt(_lower, _upper));
        this.dateFormat = new SimpleDateFormat(_dateFmt);
    }

    /**
     * Returns the current date, formatted with this attribute's date format, as an {@link Integer}
     */
    @Override
    public Object getValue(@SuppressWarnings("unused") final DBCExportContext _context) {
        // The context is never read, which is why getDefaultValue can pass null. The formatted
        // text must be purely numeric, or Integer.valueOf throws. The value is taken at call time,
        // so the definition and value lines each read the clock separately.
        return Integer.valueOf(this.dateFormat.format(new Date(System.currentTimeMillis())));
    }

    @Override
    public Object getDefaultValue() {
        // The default is the same as the current value. A null context is safe here because
        // getValue ignores it.
        return getValue(null);
    }

    static final class VersionDay extends DBCDateAttribute {

        public VersionDay() {
            super("VersionDay", 1, 31, "d");
        }
    }

    static final class VersionYear extends DBCDateAttribute {

        public VersionYear() {
            // The "yy" pattern gives two digits, so a year ending in 07 is exported as 7. This
            // keeps it inside the range 0 to 99.
            super("VersionYear", 0, 99, "yy");
        }
    }

    static final class VersionMonth extends DBCDateAttribute {

        public VersionMonth() {
            super("VersionMonth", 1, 12, "M");
        }
    }

    static final class VersionWeek extends DBCDateAttribute {

        public VersionWeek() {
            // The "w" pattern gives the week of the year according to the default locale's
            // calendar rules.
            super("VersionWeek", 1, 53, "w");
        }
    }

}
