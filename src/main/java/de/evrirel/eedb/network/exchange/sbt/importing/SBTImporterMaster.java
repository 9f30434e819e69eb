package de.evrirel.eedb.network.exchange.sbt.importing;

import de.evrirel.eedb.network.businessobjects.sbt.AbstractPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.PortConfigConnection;
import de.evrirel.eedb.network.errorhandling.SBTImportFailedInvalidDocumentException;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.io.File;
import java.util.List;

import org.autosar.x322.AUTOSARDocument;

/**
 * Importer for the master directory: imported files are removed and port requirements get their
 * SVA-Pilot flag from the linked configurations.
 */
public class SBTImporterMaster extends AbstractSBTImporter {

	public SBTImporterMaster(Factory pFactory) {
		super(pFactory);
	}

	/**
	 * Inspects import directory for files to be imported.
	 * @param _importDir The import directory.
	 * @return Flag, if files are availible in the given directory.
	 */
	public boolean hasNewSBTImportFiles(String _importDir) {
		List<File> filesInImportDir = getArxmlFilesInImportDir(_importDir);
		// Returns true at the first file that is neither locked nor marked with errors.
		if (filesInImportDir != null && !filesInImportDir.isEmpty()) {
			for (File file : filesInImportDir) {
				if (isImportFileFreeOfLocksAndErrors(file)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected boolean prepareImport(String importPath, SBTImportSummary importSummary) {
		return true;
	}

	@Override
	protected AbstractRequirement importDocument(AUTOSARDocument autosarDoc) throws SBTImportFailedInvalidDocumentException {
		// The base class has already registered the requirement once, and it is registered again
		// here; the returned instance is the one used afterwards.
		AbstractRequirement newRequirement = super.importDocument(autosarDoc);

		// register the new requirement
		newRequirement = factory.registerNewObject(newRequirement);

		// if the requirement is a AbstractPortRequirement, then check if the SVA-Pilot may not be activated
		if (newRequirement instanceof AbstractPortRequirement){
			((AbstractPortRequirement) newRequirement).setUseSVAPilot(activateSVAPilot((AbstractPortRequirement) newRequirement));
		}
		
		return newRequirement;
	}

	/**
	 * Decides if the SVA-Pilot is to be activated.
	 * 
	 * @param req The port requirement whose configurations are checked.
	 * @return Flag, if the SVA-Pilot is active.
	 */
	private boolean activateSVAPilot(AbstractPortRequirement req) {
		// configurations
		for (PortConfigConnection pcc : req.getConfigConnections()) {
			// Configurations are looked up by name, so every configuration with that name is
			// checked.
			for (Configuration cfg : factory.readAllObjectsWithName(Configuration.class, pcc.getConfigNameRef())) {
				if (cfg.isUseSVAPilot()) {
					// set activaton, when a attached configuration is active during the SBT-Import 
					return true;
				}
			}
		}

		return false;
	}
	
}
