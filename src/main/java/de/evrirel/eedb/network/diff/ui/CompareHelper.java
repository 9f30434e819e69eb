package de.evrirel.eedb.network.diff.ui;

import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.Network;
import de.evrirel.eedb.network.businessobjects.Differentiable;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractRequirement;
import de.evrirel.eedb.network.diff.ChangeNode;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.NetworkController;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.dialog.EEDBOptionPane;
import de.evrirel.eedb.network.ui.sbt.dialog.SBTCompareDialog;
import de.tellevo.util.FileUtils;

import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.ProcessingInstruction;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public final class CompareHelper {
	
	private CompareHelper() {}
	
	/**
	 * Vergleicht zwei differenzierbare Objekte.
	 * 
	 * @param fct Die Factory, über die die Objekte erzeugt wurden.
	 * @param element1 Das erste Objekt.
	 * @param element2 Das zweite Objekt.
	 */
	public static void compareElements(Factory fct, Differentiable element1, Differentiable element2) {
		// Erzeuge den Fortschrittsdialog.
		CompareElementsProgressDialog pDialog = new CompareElementsProgressDialog(fct, element1, element2);
		// Zeige ihn an.
		pDialog.open();
		// The comparison dialog opens only when the progress dialog found differences; otherwise
		// the user just gets a notice that the objects are equal.
		if (pDialog.hasAnyDiffs()) {
			// Erzeuge den Vergleichsdialog.
			CompareDialog dialog2 = new CompareDialog(MainController.getDefaultParentStaticFrame(),
					pDialog.getChangeNodeInternalView(),
					pDialog.getChangeNodeExternalView(),
					!ApplicationContext.isMOSTEditor(), fct);
			// The fourth argument is true except in the MOST editor.
			dialog2.open();
		} else {
			JOptionPane.showMessageDialog(MainController.getDefaultParentStaticFrame(),
					ResourceUtils.getString("dialog.compare.equalObjects.label"));
		}
	}
	
	/**
	 * Vergleicht die in der Busnet zur SBT gespeicherten Daten für ein Signal mit denen des übergebenen SBT-Signals.
	 * 
	 * @param fct Die Factory, über die die Objekte erzeugt wurden.
	 * @param signalSBT Das Signal in der SBT.
	 * @param signalBusnet Das Signal in der Busnet.
	 * @return Den Vergleichsdialog.
	 */
	public static SBTCompareDialog createSBTCompareDialog(Factory fct,
			Signal signalSBT, Signal signalBusnet) {
		// Erzeuge den Fortschrittsdialog.
		CompareElementsProgressDialog pDialog = new CompareElementsProgressDialog(fct, signalSBT, signalBusnet);
		// Zeige ihn an.
		pDialog.open();
		// Erzeuge den Vergleichsdialog.
		return new SBTCompareDialog(MainController.getDefaultParentStaticFrame(), 
					pDialog.getChangeNodeExternalView(), pDialog.getChangeNodeInternalView(), false, fct);
	}
	
	/**
	 * Writes the change tree as a pretty-printed ISO-8859-1 XML file with an xml-stylesheet
	 * instruction, and copies diff2html.xsl into the same directory so the file can be rendered as
	 * HTML.
	 */
	public static void saveDiffToFile(ChangeNode pChangeNode, File pChangeXMLFile) {
		// save the change as XML and copy the XSL stylesheet next to it
		XMLOutputter xmlOutputter = new XMLOutputter();
		Format xmlFormat = Format.getPrettyFormat();
		// TRIM_FULL_WHITE drops text nodes that hold only whitespace, so pretty printing does not
		// stack up blank lines.
		xmlFormat.setTextMode(Format.TextMode.TRIM_FULL_WHITE);
		xmlFormat.setEncoding("ISO-8859-1");
		xmlOutputter.setFormat(xmlFormat);
		Writer changeXMLFileWriter = null;
			try {
				changeXMLFileWriter = new OutputStreamWriter(new FileOutputStream(pChangeXMLFile), "ISO-8859-1");
				Element xmlChangeNode = NetworkController.toXML(pChangeNode);
				
				// The processing instruction is added before the root element so it comes first in
				// the written document.
				Document doc = new Document();
				Map<String, String> procMap = new HashMap<String, String>();
				procMap.put("type", "text/xsl");
				procMap.put("href", "diff2html.xsl");
				ProcessingInstruction pi = new ProcessingInstruction("xml-stylesheet", procMap);
				doc.addContent(pi);
				
				doc.setRootElement(xmlChangeNode);
				
				xmlOutputter.output(doc, changeXMLFileWriter);
				// The stylesheet copy runs only after the XML was written; if either step throws,
				// the exception is printed and not passed on.
				FileUtils
						.copyResourceToDirectory(pChangeXMLFile
								.getParentFile(), Network.class.getClassLoader()
								.getResource("diff2html.xsl"));
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (changeXMLFileWriter != null) {
						changeXMLFileWriter.close();
					}
				} catch (IOException e1) {
					// Only a failure while closing the writer reaches the caller, as an unchecked
					// exception.
					throw new RuntimeException(e1);
				}
			}
	}
	
	/**
	 * Returns true only if every argument is non-null and is either a business Element or an
	 * AbstractRequirement; at the first argument that fails, a message is shown and false is
	 * returned. With no arguments it returns true.
	 */
	public static boolean checkForComparison(Frame _parentFrame, Object ...args){

		for (Object o :args) {
			if(o == null || !(o instanceof de.evrirel.eedb.network.businessobjects.Element || AbstractRequirement.class.isAssignableFrom(o.getClass()))) {
				EEDBOptionPane.showMessageDialog(_parentFrame, "ELEMENT_IS_NOT_COMPARABLE");
				return false;
			}
		}
		return true;
	}
	
}
