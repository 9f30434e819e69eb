package de.evrirel.eedb.network.exchange.sbt.importing;

import de.evrirel.eedb.network.businessobjects.sbt.AbstractRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.CommunicationPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.ProtectionPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.SecurityPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.SignalImportRequirement;
import de.evrirel.eedb.network.exchange.ExchangeResources;

import java.text.MessageFormat;

/**
 * Counters for one import run; the parameter order in both summary methods must match the resource
 * text and labels.
 */
public class SBTImportSummary {

	int importedDeleteSAs = 0;
	int importedSAs = 0;
	int importedSVAs = 0;
	int importedSARs = 0;
	int importedSSRs = 0;
	int failed = 0;
	int ignored = 0;

	/**
	 * Counts an imported requirement by assigned type.
	 * 
	 * @param r The imported requirement or null, in case the import of the file was not necessary.
	 */
	public void count(AbstractRequirement r) {
		if (r == null) {
			// null means the file was skipped because of an earlier error marker, not that it
			// failed.
			ignored++;
		} else if (CommunicationPortRequirement.class.isAssignableFrom(r.getClass())) {
			importedSVAs++;
		} else if (ProtectionPortRequirement.class.isAssignableFrom(r.getClass())) {
			importedSARs++;
		} else if (SecurityPortRequirement.class.isAssignableFrom(r.getClass())) {
			importedSSRs++;
		} else if (SignalImportRequirement.class.isAssignableFrom(r.getClass())) {
			importedSAs++;
		} else {
			importedDeleteSAs++;
		}
	}

	/**
	 * Counts a failed import. 
	 */
	public void countFailed() {
		failed++;
	}
	
	/**
	 * Returns, if there were no imports or ignoring at the SBT-Import.
	 * @return Flag, if there were no imports or ignoring at the SBT-Import.
	 */
	public boolean noImportsOrErrors() {
		// True only if nothing at all was counted, neither failures nor ignored files.
		return (ignored == 0
				&& failed == 0
				&& importedDeleteSAs == 0
				&& importedSAs == 0
				&& importedSVAs == 0
				&& importedSARs == 0
				&& importedSSRs == 0);
	}

	public boolean hasErrors(){
		return failed != 0;
	}

	/**
	 * Builds a summary for counted imports.
	 * 
	 * @return the result presented as a String.
	 */
	public String getSummary() {
		Object[] params = { importedSAs, 	importedDeleteSAs, 	importedSVAs, 	importedSARs, 			importedSSRs, 			failed, 			ignored };
		return MessageFormat.format(ExchangeResources.getString("SBTImportSummary"), params);
	}

	/**
	 * Builds a summary for counted imports, used at server application.
	 * 
	 * @return the result presented as a String.
	 */
	public String getSummaryServer() {
		// Entries that are zero are left out; for example SAs=2 and failed=1 gives "2
		// Signalantraege, 1 fehlerhafte Dateien (siehe Logfile)".
		int[] params = 	   { importedSAs, 	importedDeleteSAs, 	importedSVAs, 	importedSARs, 			importedSSRs, 			failed, 			ignored };
		String[] labels = { "Signalantraege","Signal-Loeschantraege", "Signalverwendungen", "Signalabsicherungsantraege", "Securityantraege", "fehlerhafte Dateien (siehe Logfile)", "fehlerhafte Dateien aus vorherigem Import"};
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < params.length; i++) {
			if (params[i] > 0){
				sb.append(sb.length()==0?"":", ").append(params[i]).append(" ").append(labels[i]);				
			}
		}
		return sb.length()==0?"Keine neuen Dateien vorhanden":sb.toString();
	}

}
