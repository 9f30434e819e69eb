package de.evrirel.eedb.network.businessobjects.sbt;

import de.evrirel.eedb.network.businessobjects.DocumentLink;
import de.evrirel.eedb.network.businessobjects.Documented;

import javax.persistence.Transient;

/**
 * Objekt, welches bei vorhandener Log-/Importdatei auf die Datei verlinkt.
 */
public class RequirementDocumentLink extends DocumentLink{

	/** Dokumentierte Bedarfsdaten. */
	@Transient
	private AbstractRequirement documented;
	

	/**.
	 * Creates an instance
	 * @param pDoc dokumentierte Bedarfsdaten
	 **/
	public RequirementDocumentLink(AbstractRequirement pDoc){
		documented = pDoc;
	
		// The name and path are copied when the link is built and do not follow later changes to
		// the requirement.
		setName(pDoc.getExportIdAsString());
		setPath(pDoc.getImportFile());
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see de.evrirel.eedb.network.businessobjects.DocumentLink#getDocumented()
	 */
	@Override
	public Documented getDocumented() {
		return documented;
	}
}
