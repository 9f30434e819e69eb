/*
 * Base for AUTOSAR export filters, which target a whole configuration and an optional set of ECUs.
 * fullSD marks an export of the whole configuration with an empty ECU set. The direct constructors
 * and initECUs set fullSD together with ecus, and the export object string, the job name and the
 * diff type follow from them. finishFilenamePlaceholders fills file name placeholders from the
 * configuration, the user of the export job and the AUTOSAR version of the category.
 */
package de.evrirel.eedb.network.exchange.filter;

import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.s3.ExportJob;
import de.evrirel.eedb.network.busnetFilter.ElementListType;
import de.evrirel.eedb.network.busnetFilter.ElementType;
import de.evrirel.eedb.network.busnetFilter.JobType;
import de.evrirel.eedb.network.exchange.diff.ExportDiff;
import de.evrirel.eedb.network.exchange.diff.ExportDiffAutosar;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.StringUtilities;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Basis für Autosarexport im API
 *
 */
public abstract class AbstractExportFilterAUTOSAR extends AbstractExportFilter {

	protected boolean fullSD;
	
	protected Collection<ECU> ecus;
	
	protected boolean createUUIDs;

	/**
	 * The job-based constructors leave ecus null and fullSD false; only initECUs assigns them on
	 * this path.
	 */
	protected AbstractExportFilterAUTOSAR(Factory fct, JobType job) 
	throws MissingDataException {
		super(fct, job);
	}

	protected AbstractExportFilterAUTOSAR(Factory fct, JobType job, boolean throwMissingDataException) 
	throws MissingDataException {
		super(fct, job, throwMissingDataException);
	}

	public AbstractExportFilterAUTOSAR(Factory f, Configuration c) {
		super(f, c);
		
		this.fullSD = true;
		this.ecus = new HashSet<ECU>();
		this.createUUIDs = true;
	}
	
	/**
	 * The ECUs are copied into a new set. An empty pEcus still sets fullSD to false, although
	 * getExportObjectString then prints "-full-".
	 */
	public AbstractExportFilterAUTOSAR(Factory f, Configuration c, Collection<ECU> pEcus) {
		super(f, c);
		
		this.fullSD = false;
		this.ecus = new HashSet<ECU>(pEcus);
		this.createUUIDs = true;
	}
	
	public String getDocumentType() {
		return "Autosar";
	}
	
	protected void initECUs(ElementListType xmlECUs) throws MissingDataException {
		ecus = new HashSet<ECU>();
		// Only a list that is present and has no "all" marker limits the export to the listed
		// ECUs. A null list, or one with the marker, gives a full export with an empty ECU set.
		if (xmlECUs != null && xmlECUs.getAll() == null) {
			fullSD = false;
			if (xmlECUs.getElementArray() != null) {
				for (ElementType config : xmlECUs.getElementArray()) {
					ECU ecu = resolve(ECU.class, config.getElementID());
					// An ID that does not resolve, which can only happen when missing data is
					// collected, is skipped rather than added as null.
					if (ecu != null) ecus.add(ecu);
				}
			}
		} else {
			fullSD = true;
		}
	}

	
	public boolean isFullSD() {
		return fullSD;
	}
	
	public Collection<ECU> getEcus() {
		return ecus;
	}

	public Collection<String> getEcuNames() {
		List<String> names = new ArrayList<String>();
		for (ECU ecu : ecus) names.add(ecu.getName());
		return names;
	}
	
	public Collection<BigInteger> getEcuIds() {
		List<BigInteger> ids = new ArrayList<BigInteger>();
		for (ECU ecu : ecus) ids.add(ecu.getId());
		return ids;
	}
	
	/**
	 * @return das exportierte Objekt
	 */
	public Nameable getTargetElement() {
		return getCfg();
	}

	@Override
	public String getExportObjectString() {
		// Example: ECUs A and B give their comma-separated list, and no ECUs give "-full-".
		// getJobName always appends this, because the target element is the configuration.
		return (ecus != null && !ecus.isEmpty()) 
			? CollectionsOps.commaSeparatedList(ecus)
			: "-full-";
	}
	
	public abstract boolean exportFiona();
	
	@Override
	public ExportDiff getExportDiff() {
		return new ExportDiffAutosar(this);
	}
	
	@Override
	public String finishFilenamePlaceholders(String filename, ExportJob exportJob) {
		String arvvv = getArVersionFromExportType();
		// Each placeholder is replaced only when its value exists; otherwise it stays in the name.
		if (filename.indexOf("{Konfigurationsname}") != -1 && getCfg() != null) 
			filename = filename.replace("{Konfigurationsname}", getCfg().getName());
		if (filename.indexOf("{Anwender}") != -1 && exportJob != null && exportJob.getUser() != null) 
			filename = filename.replace("{Anwender}", exportJob.getUser().getShortcut());
		if (filename.indexOf("{ARvvv}") != -1 && StringUtilities.notEmpty(arvvv)) 
			filename = filename.replace("{ARvvv}", arvvv);
		// Removes the ECU placeholder together with the underscore after it. Example:
		// "{Konfigurationsname}_{ExportierendeSteuergeräte}_x.arxml" with configuration C1 becomes
		// "C1_x.arxml". The placeholder stays when no underscore follows it.
		if (filename.indexOf("{ExportierendeSteuergeräte}") != -1) {
			StringBuilder sb = new StringBuilder("{ExportierendeSteuergeräte}");
			sb.append("_");
			filename = filename.replace(sb.toString(), "");
		}
		return filename;
	}
	
	
	/**
	 * The export category decides the version, and AUTOSAR41 maps to "AR421". Non-AUTOSAR
	 * categories give "", which leaves {ARvvv} in the file name.
	 */
	protected String getArVersionFromExportType() {
		switch (getExportCategory()) {
		case AUTOSAR32: return "AR322";
		case AUTOSAR41: return "AR421";
		case AUTOSAR43: return "AR430";
		default: return "";
		}
	}

	public final boolean isCreateUUIDs() {
		return createUUIDs;
	}

	public final void setCreateUUIDs(boolean createUUIDs) {
		this.createUUIDs = createUUIDs;
	}

}
