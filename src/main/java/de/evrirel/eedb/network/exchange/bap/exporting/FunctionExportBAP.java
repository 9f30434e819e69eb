/*
 * Renders one function as a BAP Function element. It contains an ID child, the name and
 * description, MOST-only attributes, an optional placeholder length, and a FunctionVersion block
 * with release data and date-sorted modifications. All values come from getFunction(), and
 * isMOST() decides whether the placeholder nodes are added.
 */
package de.evrirel.eedb.network.exchange.bap.exporting;

import de.evrirel.eedb.network.businessobjects.Modification;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.exchange.xml.exporting.ExportContext;
import de.evrirel.eedb.network.exchange.xml.exporting.fblock.FunctionExport;
import de.tellevo.util.CompareTo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jdom.Element;

/**
 * Exports a function into a BAP catalog.
 */
public class FunctionExportBAP extends FunctionExport {
  @Override
  protected Element createLocalXml(ExportContext context) {
     Element functionNode = new Element("Function");
     Element functionIDNode = new Element("FunctionID");

     // The ID text falls back in order: the hex form when the function flags its protocol id as
     // hex, else the id's toString, else an empty string. FunctionID is added even when no
     // protocol id exists.
     String functionId = "";
     if (getFunction().isProtocolIdHexValue()) {
          functionId = getFunction().getProtocolIdAsHexString();
     }
     else if (getFunction().getProtocolId() != null) {
          functionId = getFunction().getProtocolId().toString();
     }
     functionIDNode.setText(functionId);
     functionNode.addContent(functionIDNode);

     addTextedChildNode(functionNode, "FunctionName", getFunction().getName());
     addTextedChildNode(functionNode, "FunctionDescription", getFunction().getDescription());
     
     if (getFunction() instanceof MOSTFunction) {
        MOSTFunction mostFunction = (MOSTFunction) getFunction();
        if (mostFunction.isVirtual() != null) {
          // Virtual goes on the Function node, while Wellknown and Occurrence below go on the
          // FunctionID node. Each attribute is written only when its value is non-null.
          functionNode.setAttribute("Virtual", mostFunction.isVirtual().booleanValue() ? "true" : "false");
        }
        if (mostFunction.isWellKnown() != null) {
          functionIDNode.setAttribute("Wellknown", mostFunction.isWellKnown().booleanValue() ? "true" : "false");
        }
        if (mostFunction.getOccurrence() != null) {
          functionIDNode.setAttribute("Occurrence", mostFunction.getOccurrence().getName());
        }
     }
     
     // The placeholder fields, ApplMaxDataLength here and Version for each modification, are
     // emitted only when isMOST() is false.
     if (!isMOST()) {
       addTextedChildNode(functionNode, "ApplMaxDataLength", "0");
     }
     
     Element functionVersionNode = new Element("FunctionVersion");
     functionVersionNode.setAttribute("Access", getFunction().getAccessVisibilityAsString());

     addTextedChildNode(functionVersionNode, "Release", getFunction().getNumber());
     addTextedChildNode(functionVersionNode, "Date", getFunction().getDateAsString());
     // Author and Company are added only when non-null, whereas Release and Date are passed on
     // without that check.
     if (getFunction().getAuthor() != null) {
          addTextedChildNode(functionVersionNode, "Author", getFunction().getAuthor());
     }
     if (getFunction().getCompany() != null) {
          addTextedChildNode(functionVersionNode, "Company", getFunction().getCompany());
     }    
     
     if (!getFunction().getModifications().isEmpty()) {
          // Modifications are copied into a new list before sorting, so the function's own
          // collection keeps its order. The comparator orders them by date through
          // CompareTo.lexCompareTo.
          List<Modification> modificationsList = new ArrayList<Modification>(
          getFunction().getModifications());
          Collections.sort(modificationsList, new Comparator<Modification>() {
            @Override
            public int compare(Modification pO1, Modification pO2) {
              return CompareTo.lexCompareTo(pO1.getDate(), pO2.getDate());
            }
          });
          for (Modification modification : modificationsList) {
            Element modificationNode = addChildNode(functionVersionNode, "Modification");
            addTextedChildNode(modificationNode, "Change", modification.getChange());
            addTextedChildNode(modificationNode, "Reason", modification.getReason());
            if (!isMOST()) {
                addTextedChildNode(modificationNode, "Version", "");
            }
          }
     }

     functionNode.addContent(functionVersionNode);

     return functionNode;
  }
}
