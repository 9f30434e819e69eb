/*
 * Builds the FIBEX project element. export adds a PROJECT to the given FIBEX root and fills its ID
 * and names from the context's configuration. It then writes a description naming the
 * configuration, the clusters and the export time, and adds a manufacturer extension carrying a
 * version string. Cluster names appear in the order the collection iterates them.
 */
package de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.elem;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.exchange.fibex.exporting.FIBEXExportHelper;
import de.evrirel.eedb.network.exchange.fibex.exporting.fibexplus.FIBEXPLUSExportContext;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.FileUtils;

import fibexplus.net.asam.xml.DESCDocument;
import fibexplus.net.asam.xml.fbx.FIBEXDocument;
import fibexplus.net.asam.xml.fbx.MANUFACTURERPROJECTEXTENSION;
import fibexplus.net.asam.xml.fbx.PROJECTTYPE;

import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

public class PROJECTTYPEExporter {


  public PROJECTTYPEExporter() {
    super();
  }
  /**
   * @param _context         the export context holding the configuration
   * @param fibex            In this object the project will be inserted
   * @param pClusters        the clusters listed in the project description
   */
  public PROJECTTYPE export(FIBEXPLUSExportContext _context, FIBEXDocument.FIBEX fibex, Collection<? extends FlexRayCluster> pClusters) {
    // The PROJECT element is added to the root before any field is set, so each call appends one
    // more project rather than reusing an existing one.
    PROJECTTYPE project = fibex.addNewPROJECT();

    Configuration cfg = _context.config;
    project.setID(_context.getProjectId(cfg));

    project.setSHORTNAME(FIBEXExportHelper.convertShortName(cfg.getName()));
    // An empty name-and-number leaves LONG-NAME out instead of writing an empty element; the
    // description below still includes that text.
    if (cfg.getNameAndNumber().length() > 0)
      project.addNewLONGNAME().setStringValue(cfg.getNameAndNumber());

    DESCDocument.DESC desc = project.addNewDESC();
    
    StringBuffer clusterNames = new StringBuffer();
    // Joins cluster names with ", " and no trailing separator: clusters A and B give "A, B", and
    // an empty collection gives an empty string.
    for( Iterator<? extends FlexRayCluster> clusterIter = pClusters.iterator(); clusterIter.hasNext(); ) {
      FlexRayCluster cluster =  clusterIter.next();
      clusterNames.append(cluster.getNameAndNumber(_context.config));
      if( clusterIter.hasNext())
        clusterNames.append(", ");
    }
    
    String m_creationDate;
    Date date = new Date();
    // LONG date and time style in the JVM default locale and time zone, so the description text
    // differs between runs and machines.
    DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
    m_creationDate = df.format(date);

    // Four lines joined by FileUtils.LINE_SEPARATOR; the generated-by text is the last line and
    // has no separator after it.
    desc.setStringValue(
           "Configuration: "  +  cfg.getNameAndNumber() + FileUtils.LINE_SEPARATOR
        + "Clusters: "        +  clusterNames.toString() + FileUtils.LINE_SEPARATOR
        + "Date: "            +  m_creationDate + FileUtils.LINE_SEPARATOR
        + ApplicationContext.getGlobals().getGeneratedBy()
            );                                                                       

    MANUFACTURERPROJECTEXTENSION manufacturerProjectExtension = project.addNewMANUFACTUREREXTENSION();
    manufacturerProjectExtension.setFIBEXPLUSVERSION("1.4");    

    return project;
  }


}
