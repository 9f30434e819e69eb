/*
 * Builds the fixed Diagnostic_frames block of the LDF text, with a MasterReq frame of id 60
 * followed by a SlaveResp frame of id 61. Each frame lists eight one-byte signals at bit offsets
 * 0, 8, …, 56. export wraps the concatenation from exportDiagnosticFrames in the block header and
 * closing brace. The output uses nothing from the stored exporter.
 */
package de.evrirel.eedb.network.exchange.lin.exporting;

import de.tellevo.util.FileUtils;

/**
 * Export diagnostic frames
 */
public class DiagnosticFrameDefExporter implements ILDFExporter {

	/**
	 * Stored through the constructor and setter; the export methods here never read it.
	 */
	private LDFExporter exporter;

	/**
	 * Constructor
	 * 
	 * @param pExporter, the LDFExporter must be initialized
	 */
	public DiagnosticFrameDefExporter(LDFExporter pExporter) {
		setExporter(pExporter);
	}

	/**
	 * Export Diagnostic_frames
	 */
	@Override
	public String export() {
		StringBuffer exportBuffer = new StringBuffer();
		exportBuffer.append("Diagnostic_frames {").append(FileUtils.LINE_SEPARATOR)
				.append(exportDiagnosticFrames()).append("}").append(FileUtils.LINE_SEPARATOR);
		return exportBuffer.toString();
	}

	/**
	 * Export Frame Definition
	 */
	private String exportDiagnosticFrames() {
		StringBuffer exportBuffer = new StringBuffer();
		// Master request comes before slave response, so the block always lists MasterReq first.
		exportBuffer.append(exportDiagnosticMasterReqFrames()).append(exportDiagnosticSlaveRespFrames());
		return exportBuffer.toString();
	}

	/**
	 * Export MasterReq frames
	 */
	private String exportDiagnosticMasterReqFrames() {
		StringBuffer exportBuffer = new StringBuffer();
		exportBuffer.append("\tMasterReq: 60 {").append(FileUtils.LINE_SEPARATOR);
		// Eight bytes per diagnostic frame; i=3 writes "MasterReqB3, 24;", the signal name and its
		// start bit i*8.
		for (int i = 0; i < 8; i++) {
			exportBuffer.append("\t\tMasterReqB").append(i).append(", ").append(i * 8).append(";")
					.append(FileUtils.LINE_SEPARATOR);
		}
		exportBuffer.append("\t}").append(FileUtils.LINE_SEPARATOR);
		return exportBuffer.toString();
	}

	/**
	 * Export SlaveResp frames
	 */
	private String exportDiagnosticSlaveRespFrames() {
		StringBuffer exportBuffer = new StringBuffer();
		exportBuffer.append("\tSlaveResp: 61\t{").append(FileUtils.LINE_SEPARATOR);
		// Same layout as the master request loop, so i=7 writes "SlaveRespB7, 56;".
		for (int i = 0; i < 8; i++) {
			exportBuffer.append("\t\tSlaveRespB").append(i).append(", ").append(i * 8).append(";")
					.append(FileUtils.LINE_SEPARATOR);
		}
		exportBuffer.append("\t}").append(FileUtils.LINE_SEPARATOR);
		return exportBuffer.toString();
	}

	public LDFExporter getExporter() {
		return exporter;
	}

	public void setExporter(LDFExporter pExporter) {
		exporter = pExporter;
	}
}
