/*
 * Maps MOST export formats to the XSLT stylesheet that renders them as HTML, maps each stylesheet
 * back to one format, and gives each a display label.
 */
package de.evrirel.eedb.network.exchange.xml.exporting;

import de.evrirel.eedb.network.factory.XMLFactory;

/**
 * Enumeration of possible html transformations
 */
public enum HTMLTransformation {
    ConvertToHTML_DTD,
    ConvertToHTML_XSD;

    /**
     * DTD and Schema 0.6.5 share the older stylesheet; any other format, such as FIBEX4MOST, gives
     * null.
     */
    public static HTMLTransformation fromFormat(XMLFactory.FileFormat format) {
        switch (format) {
        case MOSTDTD:
        case MOSTXSD065:
            return ConvertToHTML_DTD;

        case MOSTXSD31:
            return ConvertToHTML_XSD;
        default:
            return null;
        }
    }

    public String getPath() {
        switch (this) {
        case ConvertToHTML_DTD:
            return "most/ConvertToHTML_20110518.xslt";
        case ConvertToHTML_XSD:
            return "most/ConvertToHTML_Schema_3V1_20161205.xslt";
        }
        return null;
    }

    /**
     * Both DTD-style formats map back to MOSTDTD, so fromFormat(MOSTXSD065).getXMLFormat() is
     * MOSTDTD, not MOSTXSD065.
     */
    public XMLFactory.FileFormat getXMLFormat() {
        switch (this) {
        case ConvertToHTML_DTD:
            return XMLFactory.FileFormat.MOSTDTD;
        case ConvertToHTML_XSD:
            return XMLFactory.FileFormat.MOSTXSD31;
        }
        return null;
    }

    @Override
    public String toString() {
        switch (this) {
        case ConvertToHTML_DTD:
            return "DTD/Schema 0.6.05.3";
        case ConvertToHTML_XSD:
            return "Schema 3.1";
        }
        return "";
    }

}
