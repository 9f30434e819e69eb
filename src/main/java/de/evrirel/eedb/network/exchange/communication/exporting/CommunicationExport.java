/*
 * Builds a table of send and receive relations for the filter's configurations and writes it as a
 * communication workbook. For each configuration, a CommunicationAnalyzer restricted to the
 * filter's signals produces a graph, and the graph's paths become table rows. With innerConfig
 * set, all sub-configurations of the chosen configurations are analysed instead, in sorted order.
 * Afterwards the rows are merged.
 */
package de.evrirel.eedb.network.exchange.communication.exporting;

import de.evrirel.eedb.network.businessobjects.communication.CommunicationAnalyzer;
import de.evrirel.eedb.network.exchange.factory.FilteredDatabaseExport;
import de.evrirel.eedb.network.exchange.filter.ExportFilterCommunication;
import de.evrirel.eedb.network.exchange.filter.ExportRunResult;
import de.evrirel.eedb.network.exchange.filter.IFilterCalledExport;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Export of the project's communication matrix. It generates a workbook with sheets.
 */
public class CommunicationExport extends FilteredDatabaseExport implements
		IFilterCalledExport<ExportFilterCommunication> {

	public CommunicationExport(Factory pProxiedFactory) {
		super(pProxiedFactory);
	}

	public ExportRunResult export(ExportFilterCommunication filter) {
		ExportRunResult result = new ExportRunResult();
		result.fileType = ExportRunResult.FILE_TYPE.COMMUNICATION;
		
		CommunicationTableModel commModel = new CommunicationTableModel();
		if (!filter.innerConfig) {
			for (Configuration cfg : filter.configs) {
				CommunicationAnalyzer analyzer = new CommunicationAnalyzer(cfg, filter.signals);	
				commModel.enterGraph(cfg, analyzer.getGraph());
			}	
		} else {
			// in this case the inner configurations themselves are considered
			List<Configuration> configs = new ArrayList<Configuration>();
			for (Configuration cfg : filter.configs) 
				for (Configuration c : cfg.getAllSubConfigurations(true)) 
					configs.add(c);
			// Uses the natural ordering of Configuration, so rows are entered configuration by
			// configuration in that order.
			Collections.sort(configs);
			for (Configuration cfg : configs) {
				CommunicationAnalyzer analyzer = new CommunicationAnalyzer(cfg, filter.signals);	
				commModel.enterGraph(cfg, analyzer.getGraph());
			}	
			// Merging runs only here, after every sub-configuration's graph is in, so matching
			// rows from different sub-configurations can be combined.
			commModel.mergeEntries();
		}
		
		
		CommunicationWorkbook wb = new CommunicationWorkbook(getFactory(), commModel);
		wb.write(result);
		return result;
	}
}
