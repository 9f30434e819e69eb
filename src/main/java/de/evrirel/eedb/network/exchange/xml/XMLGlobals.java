package de.evrirel.eedb.network.exchange.xml;

/**
 * This class holds some common xml constants that are shared throughout that
 * package.
 */
public final class XMLGlobals
{
	/**
	 * private constructor of final sealed class
	 */
	private XMLGlobals()
	{
	}

	/**
	 * .dtd name if doctype does not include a systemID or documentHandler is
	 * created programmaticly.
	 */
	public static final String DTD_NAME_MOST = "fcat.dtd";

	/**
	 * .xsd name if schema does not include a systemID or documentHandler is
	 * created programmaticly.
	 */
	public static final String XSD065_NAME_MOST = "mostfcat_0_6_5.xsd";

	/**
	 * .xsd name if schema does not include a systemID or documentHandler is
	 * created programmaticly.
	 */
	public static final String XSD31_NAME_MOST = "mostfcat_3_1_0.xsd";

	/**
	 * .dtd name if doctype does not include a systemID or documentHandler is
	 * created programmaticly.
	 */
	public static final String DTD_NAME_MOST1 = "FCatDTD_Rev6_05.dtd";

	/**
	 * .dtd name if doctype does not include a systemID or documentHandler is
	 * created programmaticly.
	 */
	public static final String DTD_NAME_BAP = "fcat_v0.32.dtd";

	/**
	 * .xsd name if schema does not include a systemID or documentHandler is
	 * created programmaticly.
	 */
	public static final String XSD_NAME_SSW = "BAPGen_v1.3.xsd";

	/** File type "MOST" **/
	public final static String TYPE_MOST = "MOST";

	/** File type "BAP" **/
	public final static String TYPE_BAP = "BAP";

	/** Default file extension for BusNet model in file */
	public final static String BUSNET_DB_EXTENSION = "bnetdb";

	/** Default file extension for MOST database model in file */
	public final static String MOST_DB_EXTENSION = "medb";

	/** name of the default .css file for MOST networks */
	public static final String MOST_CSS = "most.css";

	/** version number of the current DTD */
	public static final String FCAT_DTD_VERSION = "6.05.3";

	/** version number of the current XSD for FCAT level 0.6 */
	public static final String FCAT_XSD06_VERSION = "V0.6.5.3-11";

	/** version number of the current XSD for FCAT level 3.1.0 */
	public static final String FCAT_XSD31_VERSION = "3.1.0";

	/** Name of a XMLReader property */
	public static final String HTTP_NAMESPACE_SCHEMA_LOCATION = "http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation";

	/** Name of a XMLReader feature */
	public static final String HTTP_VALIDATION_SCHEMA = "http://apache.org/xml/features/validation/schema";

	/** Namespace URI of XML Schema instances */
	public static final String HTTP_SCHEMA_INSTANCE = "http://www.w3.org/2001/XMLSchema-instance";

}
