/*
 * Builds the fixed Diagnostic_signals block with sixteen definitions, MasterReqB0..B7 followed by
 * SlaveRespB0..B7. Each signal is 8 bits wide with initial value 0. These are the signal names
 * that DiagnosticFrameDefExporter places into the MasterReq and SlaveResp frames. The stored
 * exporter is never read.
 */
package de.evrirel.eedb.network.exchange.lin.exporting;

import de.tellevo.util.FileUtils;

/**
 * Export diagnostic signals
 */
public class DiagnosticSignalDefExporter implements ILDFExporter {

	private LDFExporter exporter;

	/**
	 * Constructor
	 * 
	 * @param pExporter, the LDFExporter must be initialized
	 */
	public DiagnosticSignalDefExporter(LDFExporter pExporter) {
		setExporter(pExporter);
	}

	/**
	 * Export Diagnostic_signals
	 */
	@Override
	public String export() {
		StringBuffer exportBuffer = new StringBuffer();
		exportBuffer.append("Diagnostic_signals {").append(FileUtils.LINE_SEPARATOR)
				.append(exportDiagnosticSignals()).append("}").append(FileUtils.LINE_SEPARATOR);
		return exportBuffer.toString();
	}

	public LDFExporter getExporter() {
		return exporter;
	}

	public void setExporter(LDFExporter pExporter) {
		exporter = pExporter;
	}

	private String exportDiagnosticSignals() {
		StringBuffer exportBuffer = new StringBuffer();
		// Master signals are written before slave signals, matching the frame order in the
		// Diagnostic_frames block.
		exportBuffer.append(exportDiagnosticMasterReqSignals()).append(exportDiagnosticSlaveRespSignals());
		return exportBuffer.toString();
	}

	private String exportDiagnosticMasterReqSignals() {
		StringBuffer exportBuffer = new StringBuffer();
		for (int i = 0; i < 8; i++) {
			// In "name:size,init" form, i=2 writes "MasterReqB2:8,0;", an 8-bit signal starting at
			// 0.
			exportBuffer.append("\t\tMasterReqB").append(i).append(":8,0;").append(FileUtils.LINE_SEPARATOR);
		}
		return exportBuffer.toString();
	}

	private String exportDiagnosticSlaveRespSignals() {
		StringBuffer exportBuffer = new StringBuffer();
		for (int i = 0; i < 8; i++) {
			exportBuffer.append("\t\tSlaveRespB").append(i).append(":8,0;").append(FileUtils.LINE_SEPARATOR);
		}
		return exportBuffer.toString();
	}
}
