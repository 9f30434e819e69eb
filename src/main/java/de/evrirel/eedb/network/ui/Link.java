/*
 * Describes a UI entry (display name, tooltip, icon) in one of three forms: a Nameable element
 * class shown in the element-detail panel, a MainPage panel type, or a configuration name. create
 * turns a stored string back into a Link by trying a class name, then a panel-type name, then
 * falling back to a configuration name. findLink matches a requested target against a list, and
 * computeObsoleteLinks filters out links the factory and current user no longer support. getName,
 * getIcon, hashCode and toString all check the same fields in the same order: element class, then
 * panel type, then configuration name.
 */
package de.evrirel.eedb.network.ui;

import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.businessobjects.CopyList;
import de.evrirel.eedb.network.businessobjects.IDRangeTable;
import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.businessobjects.can.CANFrame;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.LINComposedFrame;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.PDUConstant;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalEncoding;
import de.evrirel.eedb.network.businessobjects.ethernet.ECUPortParameter;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetCluster;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrame;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetModule;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.evrirel.eedb.network.businessobjects.ethernet.SwitchPortParameter;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.CANBusParameter;
import de.evrirel.eedb.network.businessobjects.global.CANNMParameter;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.businessobjects.global.FlexRayClusterParameter;
import de.evrirel.eedb.network.businessobjects.global.FlexRayControllerParameter;
import de.evrirel.eedb.network.businessobjects.global.Function;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.LINBusParameter;
import de.evrirel.eedb.network.businessobjects.global.LINSchedule;
import de.evrirel.eedb.network.businessobjects.global.LINSlaveParameter;
import de.evrirel.eedb.network.businessobjects.global.MOSTBus;
import de.evrirel.eedb.network.businessobjects.most.BAPALsg;
import de.evrirel.eedb.network.businessobjects.most.BAPFBlock;
import de.evrirel.eedb.network.businessobjects.most.BAPFLsg;
import de.evrirel.eedb.network.businessobjects.most.BAPFunction;
import de.evrirel.eedb.network.businessobjects.most.BAPParameter;
import de.evrirel.eedb.network.businessobjects.most.FunctionCatalogAttributes;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunctionGroup;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTProcessingModule;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.businessobjects.review.Bussystem;
import de.evrirel.eedb.network.businessobjects.review.EcuType;
import de.evrirel.eedb.network.businessobjects.review.Requirement;
import de.evrirel.eedb.network.businessobjects.review.RequirementCategory;
import de.evrirel.eedb.network.businessobjects.review.RequirementModule;
import de.evrirel.eedb.network.businessobjects.review.Review;
import de.evrirel.eedb.network.businessobjects.review.ReviewMappingTable;
import de.evrirel.eedb.network.businessobjects.review.Vehicle;
import de.evrirel.eedb.network.businessobjects.s3.ExportSchedule;
import de.evrirel.eedb.network.businessobjects.s3.ReferenceExport;
import de.evrirel.eedb.network.businessobjects.sbt.CommunicationPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.ProtectionPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.SecurityPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.SignalDeleteRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.SignalImportRequirement;
import de.evrirel.eedb.network.businessobjects.services.Event;
import de.evrirel.eedb.network.businessobjects.services.EventGroup;
import de.evrirel.eedb.network.businessobjects.services.Property;
import de.evrirel.eedb.network.businessobjects.services.RemoteProcedureCall;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.businessobjects.services.datatypes.AbstractDataType;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelType;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tp.can.TPCANChannelParameter;
import de.evrirel.eedb.network.businessobjects.tp.can.TPCANNodeParameter;
import de.evrirel.eedb.network.businessobjects.tp.fr.TPFRChannelParameter;
import de.evrirel.eedb.network.businessobjects.tp.fr.TPFRNodeParameter;
import de.evrirel.eedb.network.businessobjects.tp.lin.TPLINChannelParameter;
import de.evrirel.eedb.network.businessobjects.tp.lin.TPLINNodeParameter;
import de.evrirel.eedb.network.businessobjects.wus.WUSFunctionCluster;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.MainPage.PanelType;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.Icon;

public class Link {
   
   /**
    * Fixed display labels, keyed by the exact Class object; getName consults this map before
    * ElementResources. Because the lookup uses the Class object itself, a subclass of a listed
    * class is not found here and gets the ElementResources name. Labels are not unique (CANFrame,
    * LINFrame and EthernetFrame all map to "Frame"), so a label cannot be mapped back to a class.
    */
   private static HashMap<Class<?>, String> classMap = new HashMap<>();
   static {
      classMap.put(User.class, "Benutzer");
      classMap.put(CopyList.class, "Kopierliste");
      classMap.put(IDRangeTable.class, "Adressbereiche");
      classMap.put(CANMessage.class, "Botschaft");
      classMap.put(CANFrame.class, "Frame");
      classMap.put(LINComposedFrame.class, "Kpl. Frame");
      classMap.put(LINFrame.class, "Frame");
      classMap.put(MessageStructure.class, "Struktur");
      classMap.put(PDU.class, "PDU");
      classMap.put(PDUConstant.class, "Kennungsfolge");
      classMap.put(ProcessingModule.class, "F-Block");
      classMap.put(Signal.class, "Signal");
      classMap.put(SignalEncoding.class, "Codierung");
      classMap.put(ECUPortParameter.class, "CPU-Port Parameter");
      classMap.put(EthernetBus.class, "VLAN");
      classMap.put(EthernetCluster.class, "Cluster");
      classMap.put(EthernetFrame.class, "Frame");
      classMap.put(EthernetModule.class, "Modul");
      classMap.put(EthernetPDU.class, "PDU");
      classMap.put(SwitchPortParameter.class, "Switch-Port Parameter");
      classMap.put(TransformationModule.class, "T-Modul");
      classMap.put(CANBus.class, "CAN Bus");
      classMap.put(CANBusParameter.class, "CAN Parametersatz");
      classMap.put(CANNMParameter.class, "CAN NM Parametersatz");
      classMap.put(ECU.class, "Steuergerät");
      classMap.put(FlexRayChannel.class, "Channel");
      classMap.put(FlexRayCluster.class, "Cluster");
      classMap.put(FlexRayClusterParameter.class, "glob. Parameter");
      classMap.put(FlexRayControllerParameter.class, "lok. Parameter");
      classMap.put(Function.class, "Funktion");
      classMap.put(LINBus.class, "LIN Bus");
      classMap.put(LINBusParameter.class, "LIN Parameter");
      classMap.put(LINSchedule.class, "LIN Schedule");
      classMap.put(LINSlaveParameter.class, "LIN Slave Parameter");
      classMap.put(BAPALsg.class, "ASG");
      classMap.put(BAPFBlock.class, "Fct-Cat");
      classMap.put(BAPFLsg.class, "FSG");
      classMap.put(BAPFunction.class, "Funktion");
      classMap.put(BAPParameter.class, "Parameter");
      classMap.put(FunctionCatalogAttributes.class, "Katalog");
      classMap.put(MOSTBus.class, "MOST Bus");
      classMap.put(MOSTFBlock.class, "FBlock");
      classMap.put(MOSTFunction.class, "Funktion");
      classMap.put(MOSTFunctionGroup.class, "FGruppe");
      classMap.put(MOSTParameter.class, "Parameter");
      classMap.put(MOSTProcessingModule.class, "MOST V-Modul");
      classMap.put(MOSTUnit.class, "Einheit");
      classMap.put(Bussystem.class, "Bussystem");
      classMap.put(EcuType.class, "Steuergerät");
      classMap.put(Requirement.class, "Anforderung");
      classMap.put(RequirementCategory.class, "Kategorie");
      classMap.put(RequirementModule.class, "Modul");
      classMap.put(Review.class, "Review");
      classMap.put(ReviewMappingTable.class, "SSRimport-Konfigurator");
      classMap.put(Vehicle.class, "Fahrzeug");
      classMap.put(ExportSchedule.class, "Sammelauftrag");
      classMap.put(ReferenceExport.class, "Referenzexport");
      classMap.put(CommunicationPortRequirement.class, "Signalverwendung ");
      classMap.put(ProtectionPortRequirement.class, "Absicherungsrelevanz ");
      classMap.put(SecurityPortRequirement.class, "Securityrelevanz");
      classMap.put(SignalDeleteRequirement.class, "Signallöschantrag ");
      classMap.put(SignalImportRequirement.class, "Signalantrag ");
      classMap.put(TPChannelType.class, "TP Channel Typ");
      classMap.put(TPConnection.class, "TP Connection");
      classMap.put(TPCANChannelParameter.class, "TP CAN Channel Parameter");
      classMap.put(TPCANNodeParameter.class, "TP CAN Node Parameter");
      classMap.put(TPFRChannelParameter.class, "TP FR Channel Parameter");
      classMap.put(TPFRNodeParameter.class, "TP FR Node Parameter");
      classMap.put(TPLINChannelParameter.class, "TP LIN Channel Parameter");
      classMap.put(TPLINNodeParameter.class, "TP LIN Node Parameter");
      classMap.put(WUSFunctionCluster.class, "Funktionscluster ");
      classMap.put(Configuration.class, "Konfiguration");
      classMap.put(Service.class, "Service");
      classMap.put(Property.class, "Property");
      classMap.put(RemoteProcedureCall.class, "Remote Procedure Call");
      classMap.put(EventGroup.class, "Eventgruppe");
      classMap.put(Event.class, "Event");
      classMap.put(AbstractDataType.class, "Property");
   }
   
   /**
    * Rebuilds a Link from one string, trying interpretations in a fixed order. A fully qualified
    * name of a Nameable class wins; a class that exists but is not Nameable falls through instead
    * of failing. Next the string is tried as a PanelType constant name. Anything left becomes a
    * configuration link, so this method never returns null. Example: ECU's class name yields an
    * element link with panel ElementDetail, while an arbitrary configuration name reaches the last
    * branch.
    */
   public static Link create(final String classNameOrWhatever) {
      try {
         final Class<?> clazz = Class.forName(classNameOrWhatever);
         if (Nameable.class.isAssignableFrom(clazz)) {
            // The unchecked cast is backed by the isAssignableFrom test just above.
            return new Link((Class<? extends Nameable>)clazz);
         }
      }
      catch (ClassNotFoundException e) { /* this is ok */ }
      
      try {
         // PanelType.valueOf throws IllegalArgumentException for a name that is not a constant;
         // that exception is swallowed so the string can still become a configuration link.
         final PanelType pType = PanelType.valueOf(classNameOrWhatever);
         return new Link(pType);
      }
      catch (final Exception e) { /*this is ok */ }
      
      // Fallback for any string not matched above, including one that names an existing
      // non-Nameable class.
      return new Link(classNameOrWhatever);
   }
   
   /**
    * Returns the first link in list order that matches, or null. For each link, a
    * configuration-name match is tested first, then identity of the element class. A panel type is
    * compared only when no class is requested and the link itself has no class, because element
    * links also carry a panel type (ElementDetail). Example: searching with clazz null and p
    * ElementDetail skips every element link and finds only a pure panel link of that type.
    */
   public static Link findLink(final List<Link> links, 
                               final Class<? extends Nameable> clazz, 
                               final PanelType p, 
                               final String config) {
      for (final Link link : links) {
         // Only links that carry a configuration name take part in this test, so class and panel
         // links are never matched here.
         if ((link.configName != null) && (StringUtilities.equals(link.configName, config))) {
            return link;
         }
         else if ((clazz != null) && (link.elementClass == clazz)) {
            return link;
         }
         else if ( (clazz == null) && 
                   (link.elementClass == null) &&
                   (p != null) &&
                   (p == link.panelType)) {
            return link;
         }
      }
      return null;
   }
   
   /**
    * Returns a new list holding the obsolete links in their original order; the input list is not
    * changed. Each link queries the factory on its own, so n configuration links cause n name
    * lookups.
    */
   public static List<Link> computeObsoleteLinks(final Factory fct, final List<Link> links) {
      final List<Link> obsoleteLinks = new ArrayList<>();
      for (final Link link : links) {
         if (link.isObsolete(fct)) {
            obsoleteLinks.add(link);
         }
      }
      return obsoleteLinks;
   }
   
   /**
    * In objects built by create, element links set elementClass and panelType, panel links set
    * only panelType, and configuration links set only configName; the accessors below rely on this
    * split.
    */
   protected Class<? extends Nameable> elementClass;
   protected PanelType panelType;
   protected String configName;
   
   /**
    * Lets a caller pair an element class with any panel type. Passing two nulls gives a link with
    * no field set, which the accessors answer with the fallbacks at their ends.
    */
   public Link(final Class<? extends Nameable> elementClass, final PanelType panelType) {
      this.elementClass = elementClass;
      this.panelType = panelType;
   }

   public Link(final String config) {
      this.configName = config;
   }
   
   /**
    * Element links built by create always open in the element-detail panel.
    */
   private Link(final Class<? extends Nameable> elementClass) {
      this(elementClass, PanelType.ElementDetail);
   }
   
   /**
    * Leaves elementClass null, which isPanelLink and findLink use to tell panel links from element
    * links.
    */
   private Link(final PanelType panelType) {
      this(null, panelType);
   }
   
   @Override
   public int hashCode() {
      // The hash follows the same priority as toString: the first non-null of class, panel type
      // and configuration name decides. So two links for the same class hash alike even when their
      // panel types differ. With no field set, the identity hash is used.
      if (elementClass != null) {
         return elementClass.hashCode();
      }
      if (panelType != null) {
         return panelType.hashCode();
      }
      if (configName != null) {
         return configName.hashCode();
      }
      return super.hashCode();
   }
   
   @Override
   public String toString() {
      // Produces the string forms that create parses back: a binary class name for Class.forName,
      // a constant name for PanelType.valueOf, or the raw configuration name.
      if (elementClass != null) {
         return elementClass.getName();
      }
      if (panelType != null) {
         return panelType.name();
      }
      if (configName != null) {
         return configName;
      }
      return super.toString();
   }
   
   public String getName() {
      if (elementClass != null) {
         // Labels from classMap take precedence over ElementResources; for example Signal.class
         // gives "Signal" from the map, while an unlisted Nameable class is named by
         // ElementResources.
         final String name = classMap.get(elementClass);
         return (name != null) ? name : ElementResources.getName(elementClass);
      }
      if (panelType != null) {
         return panelType.getTitle();
      }
      if (configName != null) {
         return configName;
      }
      return "???";
   }
   
   public String getTooltip() {
      // Panel links use the panel's own tooltip. Element and configuration links reuse the display
      // name, so an element link shows its class label rather than the ElementDetail tooltip.
      return isPanelLink() ? panelType.getTooltip() : getName();
   }
   
   public Icon getIcon() {
      if (elementClass != null) {
         return ElementResources.getIcon(elementClass);
      }
      if (panelType != null) {
         return panelType.getIcon();
      }
      // Every configuration link shares the Configuration class icon, whatever its name.
      if (configName != null) {
         return ElementResources.getIcon(Configuration.class);
      }
      return null;
   }
   
   public boolean isConfigLink() {
      // Goes through StringUtilities.notEmpty, while getName, getIcon, hashCode and toString only
      // test configName for null.
      return StringUtilities.notEmpty(configName);
   }
   
   public boolean isElementLink() {
      return (elementClass != null);
   }
   
   public boolean isPanelLink() {
      // Element links also hold a panel type, so elementClass must be null for a link to count as
      // a panel link.
      return ((elementClass == null) && (panelType != null));
   }
   
   /**
    * A configuration link is obsolete when the factory finds no Configuration with that name. An
    * element link is obsolete when the current user may not view its class. Panel links are never
    * obsolete. The configuration test runs first, in the same order findLink checks its cases.
    */
   private boolean isObsolete(final Factory fct) {
      if (isConfigLink()) {
         return (fct.readAllObjectsWithName(Configuration.class, configName).isEmpty());
      }
      else if (isElementLink()) {
         return !fct.getUser().isAllowedToView(elementClass);
      }
      else {
         return false;
      }
   }

}
