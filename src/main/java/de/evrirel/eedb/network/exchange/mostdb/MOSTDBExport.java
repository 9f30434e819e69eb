package de.evrirel.eedb.network.exchange.mostdb;

import de.evrirel.eedb.network.exchange.factory.FilteredDatabaseExport;
import de.evrirel.eedb.network.exchange.filter.ExportFilterMOSTDB;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.exchange.filter.IFilterCalledExport;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.XMLFactory;

import java.io.File;

public class MOSTDBExport extends FilteredDatabaseExport implements IFilterCalledExport<ExportFilterMOSTDB>
{
	public MOSTDBExport(Factory pProxiedFactory)
	{
		super(pProxiedFactory);
	}

	/**
	 * 
	 * Writes the filter's factory as zipped MOST DB XML to the filter's file path.
	 * 
	 * @return the run result; technical errors are added to it instead of being thrown
	 */
	@Override
	public ExportRunResult export(ExportFilterMOSTDB filter)
	{
		ExportRunResult result = new ExportRunResult();
		result.fileType = ExportRunResult.FILE_TYPE.MOST_DB;
		
		// Every exception, including a failed cast or write, is collected in the result, so
		// callers must inspect it rather than expect a throw.
		try
		{
			File file = new File(filter.filePath);
			// The cast requires the filter's factory to be an XMLFactory; any other factory ends
			// in the catch and is reported as a technical error.
			XMLFactory xmlFactory = (XMLFactory)filter.getFactory();
			xmlFactory.setFile(file);
			// File and format are set on the factory before writing so the serializer sees the
			// MOST DB target.
			xmlFactory.setExportFormat(XMLFactory.FileFormat.MOSTDB);
			
			MOSTXMLSerializer serializer = new MOSTXMLSerializer();
	        serializer.writeZipped(xmlFactory, file);
			
			return result;
			
		}
		catch (Exception ex)
		{
			result.addTechnicalError(ex);
			
			return result;
		}
	}
}
