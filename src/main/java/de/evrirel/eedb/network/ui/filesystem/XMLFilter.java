/*
 * Defines file filters for a file chooser, each one pairing an extension and a description with
 * the XMLFactory.FileFormat that getExportFormat() reports. The nested subclasses fix those
 * values, and one shared instance of each is published as a constant. The one-argument constructor
 * keeps the ".xml" extension and takes only a description, which comes from GUIResources for the
 * localized filters. BAP, FIBEX and SSW return null from getExportFormat(), so callers must handle
 * a filter with no format. The two MOST FIBEX filters both return FIBEX4MOST.
 */
package de.evrirel.eedb.network.ui.filesystem;

import de.evrirel.eedb.network.factory.XMLFactory;
import de.evrirel.eedb.network.factory.XMLFactory.FileFormat;
import de.evrirel.eedb.network.ui.GUIResources;

public abstract class XMLFilter
	extends GeneralFileFilter
{

	static class ARXMLFilter
			extends XMLFilter
	{

		public ARXMLFilter()
		{
			// The extension is ".arxml", and the description is a fixed German string rather than
			// a resource lookup.
			super(".arxml", "ARXML Datei (*.arxml)");
		}

		@Override
		public FileFormat getExportFormat()
		{
			return FileFormat.ARXML;
		}
	}

	static class BAPFilter
			extends XMLFilter
	{

		public BAPFilter()
		{
			// With the one-argument constructor the extension stays ".xml", so only the
			// description differs from the generic filter.
			super(GUIResources.getString("BAPFilter.xmlFiles.text"));
		}

		@Override
		public FileFormat getExportFormat()
		{
			// No FileFormat belongs to this filter, so a caller has to check for null before using
			// the result.
			return null;
		}
	}

	static class BusnetDatabaseFilter
			extends XMLFilter
	{

		public BusnetDatabaseFilter()
		{
			// Like ARXML, both extension and description are literals here rather than resource
			// entries.
			super(".bnetdb", "BUSNET-Datenbank (*.bnetdb)");
		}

		@Override
		public FileFormat getExportFormat()
		{
			return FileFormat.BUSNETDB;
		}
	}

	public static class FIBEXFilter
			extends XMLFilter
	{

		public FIBEXFilter()
		{
			super(GUIResources.getString("FIBEXFilter.xmlFiles.text"));
		}

		@Override
		public FileFormat getExportFormat()
		{
			return null;
		}
	}

	static class GenericXMLFilter
			extends XMLFilter
	{

		public GenericXMLFilter()
		{
			super(".xml", "XML Datei (*.xml)");
		}

		@Override
		public FileFormat getExportFormat()
		{
			return FileFormat.GENERIC_XML;
		}
	}

	static class MOSTDatabaseFilter
			extends XMLFilter
	{

		public MOSTDatabaseFilter()
		{
			// This filter has its own ".medb" extension, but its description comes from resources.
			super(".medb", GUIResources.getString("MOSTDatabaseFilter.xmlFiles.text"));
		}

		@Override
		public FileFormat getExportFormat()
		{
			return FileFormat.MOSTDB;
		}
	}

	static class MOSTFCatDTDFilter
			extends XMLFilter
	{

		public MOSTFCatDTDFilter()
		{
			super(GUIResources.getString("MOSTFCatDTDFilter.xmlFiles.text"));
		}

		@Override
		public FileFormat getExportFormat()
		{
			return FileFormat.MOSTDTD;
		}
	}

	static class MOSTFCatXSD065Filter
			extends XMLFilter
	{

		public MOSTFCatXSD065Filter()
		{
			super(GUIResources.getString("MOSTFCatXSD065Filter.xmlFiles.text"));
		}

		@Override
		public FileFormat getExportFormat()
		{
			return XMLFactory.FileFormat.MOSTXSD065;
		}
	}

	static class MOSTFCatXSD31Filter
			extends XMLFilter
	{

		public MOSTFCatXSD31Filter()
		{
			super(GUIResources.getString("MOSTFCatXSD31Filter.xmlFiles.text"));
		}

		@Override
		public FileFormat getExportFormat()
		{
			return FileFormat.MOSTXSD31;
		}
	}

	static class MOSTFIBEXFCatFilter
			extends XMLFilter
	{

		public MOSTFIBEXFCatFilter()
		{
			super(GUIResources.getString("MOSTFIBEXFCatFilter.xmlFiles.text"));
		}

		@Override
		public FileFormat getExportFormat()
		{
			// It returns the same format as MOSTFIBEXFilter, so the format alone cannot tell the
			// two filters apart.
			return FileFormat.FIBEX4MOST;
		}
	}

	static class MOSTFIBEXFilter
			extends XMLFilter
	{

		public MOSTFIBEXFilter()
		{
			super(GUIResources.getString("MOSTFIBEXFilter.xmlFiles.text"));
		}

		@Override
		public FileFormat getExportFormat()
		{
			return FileFormat.FIBEX4MOST;
		}
	}

	static class SSWFilter
			extends XMLFilter
	{

		public SSWFilter()
		{
			super(GUIResources.getString("SSWFilter.xmlFiles.text"));
		}

		@Override
		public FileFormat getExportFormat()
		{
			return null;
		}
	}

	/**
	 * The constants are built when the class initializes, so each GUIResources lookup in the
	 * constructors runs at that moment.
	 */
	public static final FIBEXFilter FIBEX_FILTER = new FIBEXFilter();

	public static final BAPFilter BAP_FILTER = new BAPFilter();

	public static final SSWFilter SSW_FILTER = new SSWFilter();

	public static final MOSTFCatDTDFilter MOST_FCATDTD_FILTER = new MOSTFCatDTDFilter();

	public static final MOSTFCatXSD065Filter MOST_FCATXSD065_FILTER = new MOSTFCatXSD065Filter();

	public static final MOSTFCatXSD31Filter MOST_FCATXSD31_FILTER = new MOSTFCatXSD31Filter();

	public static final MOSTDatabaseFilter MOST_DATABASE_FILTER = new MOSTDatabaseFilter();

	public static final BusnetDatabaseFilter BUSNET_DATABASE_FILTER = new BusnetDatabaseFilter();

	public static final MOSTFIBEXFCatFilter MOST_FIBEXFCAT_FILTER = new MOSTFIBEXFCatFilter();

	public static final MOSTFIBEXFilter MOST_FIBEX_FILTER = new MOSTFIBEXFilter();

	public static final GenericXMLFilter GENERIC_XML_FILTER = new GenericXMLFilter();

	public static final ARXMLFilter ARXML_FILTER = new ARXMLFilter();

	/**
	 * The default filter is ".xml" with the fixed English description "XML File".
	 */
	public XMLFilter()
	{
		super(".xml", "XML File");
	}

	public XMLFilter(String description)
	{
		super(".xml", description);
	}

	public XMLFilter(String extension, String description)
	{
		super(extension, description);
	}

	/**
	 * Each subclass picks its format here, and null is an allowed return.
	 */
	public abstract FileFormat getExportFormat();

}
