/*
 * Adds the single PROJECT element to a FIBEX document and returns it for further use. The element
 * is named from the export file's name and, when a configuration is given, its name and number.
 * Its description records the configuration, the current date and time and the generator text.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.most;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.factory.IFactory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.FileUtils;

import fibex3.net.asam.xml.DESCDocument;
import fibex3.net.asam.xml.LONGNAMEDocument;
import fibex3.net.asam.xml.fbx.FIBEXDocument;
import fibex3.net.asam.xml.fbx.PROJECTTYPE;

import java.io.File;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;

public class PROJECTTYPEExporter {
	public PROJECTTYPE export(IFactory fct, FIBEXDocument.FIBEX pFibex, Collection<MOSTFBlock> pMOSTFBlock, Configuration pConfiguration, File pMostFile) {
		PROJECTTYPE projectType = pFibex.addNewPROJECT();
		// The project ID is a fixed value, so each document gets exactly one project with this id.
		projectType.setID("_PROJECT_1");

		String fileName = pMostFile.getName();

		projectType.setSHORTNAME( FibexMOSTIdManager.convertShortName( fileName ) );
		if ( fileName.length() > 0 ) {
			LONGNAMEDocument.LONGNAME longName = projectType.addNewLONGNAME();
			longName.setStringValue(fileName);
		}

		// With a configuration, a second LONGNAME is added after the file-name one.
		if ( pConfiguration != null ) {
			LONGNAMEDocument.LONGNAME longName = projectType.addNewLONGNAME();
			longName.set(pConfiguration.getNameAndNumber());
		}

		DESCDocument.DESC desc = projectType.addNewDESC();

		Date date = new Date();
		// Uses the default locale with LONG date and time styles, so the description text changes
		// with each run and each locale.
		DateFormat df = DateFormat.getDateTimeInstance( DateFormat.LONG, DateFormat.LONG );
		desc.set(((pConfiguration != null) ? "Configuration: " + pConfiguration.getNameAndNumber() + FileUtils.LINE_SEPARATOR : "")
				+ "Date: " + df.format(date) + FileUtils.LINE_SEPARATOR
				+ ApplicationContext.getGlobals().getGeneratedBy());

		return projectType;
	}

}
