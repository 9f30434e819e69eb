package de.evrirel.eedb.network.exchange.fibex.exporting.fibex31.fbx;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.exchange.fibex.exporting.FIBEXExportHelper;
import de.tellevo.util.FileUtils;

import fibex3.net.asam.xml.COMPANYDATA;
import fibex3.net.asam.xml.DESCDocument;
import fibex3.net.asam.xml.fbx.FIBEXDocument;
import fibex3.net.asam.xml.fbx.PROJECTTYPE;

import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

/**
 * The project type is the overall project definition. For each vehicle project
 * there should be only one unique FIBEX project exported.
 *
 * <h1>XSD</h1>
 * <pre>
 *   &lt;xsd:complexType name="PROJECTTYPE"&gt;
 *     &lt;xsd:complexContent>
 *       &lt;xsd:extension base="fx:IDENTIFIABLE"&gt;
 *         &lt;xsd:sequence&gt;
 *           &lt;xsd:group ref="fx:IDENTIFIABLE" minOccurs="0" maxOccurs="1"/&gt;
 *           &lt;xsd:element name="COMPANIES-DATA" type="fx:COMPANIESDATATYPE"/&gt;
 *           &lt;xsd:element name="ECU-GROUPS" type="fx:ECUGROUPSTYPE" minOccurs="0"/&gt;
 *           &lt;xsd:element name="NETWORKS" type="fx:NETWORKSTYPE" minOccurs="0"/&gt;
 *           &lt;xsd:element name="PROTOCOLS" type="fx:PROTOCOLSTYPE" minOccurs="0"/&gt;
 *           &lt;xsd:element name="FUNCTION-GROUPS" type="fx:FUNCTIONGROUPSTYPE" minOccurs="0"/&gt;
 *         &lt;/xsd:sequence&gt;
 *       &lt;/xsd:extension&gt;
 *     &lt;/xsd:complexContent&gt;
 *   &lt;/xsd:complexType&gt;
 * </pre>
 * <h1>XML Example 1</h1>
 * <pre>
 *   &lt;PROJECT ID="Project.Dummy"&gt;
 *     &lt;SHORT-NAME&gt;Dummy&lt;/SHORT-NAME&gt;
 *     &lt;LONG-NAME&gt;Dummy Project&lt;/LONG-NAME&gt;
 *     &lt;DESC&gt;Project containing only the E-Box&lt;/DESC&gt;
 *     &lt;COMPANIES-DATA&gt;
 *       &lt;COMPANY-DATA&gt; ... &lt;/COMPANY-DATA&gt;
 *     &lt;/COMPANIES-DATA&gt;
 *     &lt;NETWORKS&gt;
 *       &lt;NETWORK&gt; ... &lt;/NETWORK&gt;
 *     &lt;/NETWORKS&gt;
 *   &lt;/PROJECT&gt;
 * </pre>
 */
public class PROJECTTYPEExporter {

    public PROJECTTYPEExporter() {
    }
	/**
    *
    * S.a. PROJECTTYPE only one project allowed
    */
  public PROJECTTYPE export(
      FIBEX31ExportContext	  _context,
      FIBEXDocument.FIBEX fibex,
      Collection<? extends FlexRayCluster> pClusters) {

      PROJECTTYPE projectType = fibex.addNewPROJECT();
      projectType.setID(_context.getProjectId(_context.config));
      projectType.setSHORTNAME(FIBEXExportHelper.convertShortName(_context.config.getName())); // Kill stupid chars

      // The long name is only written when the name and number are non-empty.
      if (_context.config.getNameAndNumber().length() > 0)
  	    projectType.addNewLONGNAME().setStringValue(_context.config.getNameAndNumber());

      DESCDocument.DESC desc = projectType.addNewDESC();
      StringBuffer clusterNames = new StringBuffer();
      // Names are joined with ", " and no trailing separator.
      for (Iterator<? extends FlexRayCluster> clusterIter = pClusters.iterator(); clusterIter.hasNext();) {
          FlexRayCluster cluster = clusterIter.next();
          clusterNames.append(cluster.getNameAndNumber(_context.config));
          if (clusterIter.hasNext())
              clusterNames.append(", ");
      }

      Date date = new Date();
      // The date uses the default locale and time zone, so the description text varies between
      // machines and runs.
      DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
      desc.setStringValue(
              "Configuration: " + _context.config.getNameAndNumber() + FileUtils.LINE_SEPARATOR +
              "Clusters: " + clusterNames.toString() + FileUtils.LINE_SEPARATOR +
              "Date: " + df.format(date) + FileUtils.LINE_SEPARATOR  +
              ApplicationContext.getGlobals().getGeneratedBy());

      // COMPANY

      addCompanyData(projectType);

      return projectType;
  }

private void addCompanyData(PROJECTTYPE projectType) {
    COMPANYDATA cdata = projectType.addNewCOMPANIESDATA().addNewCOMPANYDATA();
    cdata.setID("company_1");
    cdata.setROLE(COMPANYDATA.ROLE.MANUFACTURER);
    cdata.setSHORTNAME("ACME");
    cdata.addNewLONGNAME().setStringValue("ACME 0.0.1");
}

}
