/*
 * Maps one service interface element of the imported XML onto a Service business object and keeps
 * that object in step with the XML. initXML reads the name, package reference, version, revision
 * history and numeric identifier, and builds one child wrapper per method, event, event group and
 * field; data types are registered from outside through addDataType. calculateElement decides
 * whether an existing service of the same short name is reused, saveInElement copies the collected
 * values and new children into the Service, setChildrenElements resolves every child wrapper, and
 * deleteObsoletChildrenElements removes children that the service holds but the XML no longer
 * contains.
 */
package de.evrirel.eedb.network.exchange.service.importing.fibex;

import de.evrirel.eedb.network.businessobjects.Modification4Version;
import de.evrirel.eedb.network.businessobjects.services.Event;
import de.evrirel.eedb.network.businessobjects.services.EventGroup;
import de.evrirel.eedb.network.businessobjects.services.Property;
import de.evrirel.eedb.network.businessobjects.services.RemoteProcedureCall;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.businessobjects.services.datatypes.AbstractDataType;
import de.evrirel.eedb.network.errorhandling.LocalizedExceptionWrapper;
import de.evrirel.eedb.network.exchange.service.importing.ServiceImportModel;

import fibex4.net.asam.xml.MODIFICATION;
import fibex4.net.asam.xml.REVISIONTYPE;
import fibex4.net.asam.xml.fbx.services.EVENTGROUPTYPE;
import fibex4.net.asam.xml.fbx.services.FIELDTYPE;
import fibex4.net.asam.xml.fbx.services.METHODTYPE;
import fibex4.net.asam.xml.fbx.services.SERVICEINTERFACETYPE;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

public class XMLServiceInterface extends AbstractXMLElement<SERVICEINTERFACETYPE, Service> {

  /**
   * Message keys for the localized warnings that calculateElement attaches when an existing
   * service is kept.
   */
  protected static String NO_VERSION_FOUND = "service.importing.NoVersionNumberFound";
  protected static String NOT_UP_TO_DATE = "service.importing.ImportingServiceNotUpToDate";

  /**
   * One modification of one element revision; the revision's date is copied into each of its
   * modifications.
   */
  private class RevisionWrapper {
    public Date date;
    public String reason;
    public String change;

    public RevisionWrapper(Date date, String reason, String change) {
      this.date = date;
      this.reason = reason;
      this.change = change;
    }
  }

  private Integer identifier;
  private Collection<RevisionWrapper> revisions;
  private Collection<XMLRemoteProcedureCall> remoteProcedureCalls;
  private Collection<XMLEvent> events;
  private Collection<XMLEventGroup> eventGroups;
  private Collection<XMLResource> resources;
  /**
   * Unlike the other child collections, this one is filled through addDataType rather than in
   * initXML.
   */
  private Collection<XMLDataType<?, ?>> dataTypes = new HashSet<XMLDataType<?, ?>>();
  private String packageRef;

  public XMLServiceInterface(final ServiceImportModel model, final SERVICEINTERFACETYPE serviceInterface) {
    super(model, serviceInterface, null);
  }

  @Override
  protected void initXML(final SERVICEINTERFACETYPE serviceInterface) {
    remoteProcedureCalls = new HashSet<XMLRemoteProcedureCall>();
    events = new HashSet<XMLEvent>();
    eventGroups = new HashSet<XMLEventGroup>();
    resources = new HashSet<XMLResource>();
    revisions = new HashSet<RevisionWrapper>();

    setShortName(serviceInterface.getSHORTNAME());
    setDescription(serviceInterface.getDESCArray());
    setID(serviceInterface.getID());

    if (serviceInterface.getPACKAGEREF() != null) {
      packageRef = serviceInterface.getPACKAGEREF().getIDREF();
    }
    
    // get Version Number from Configuration
    if (getModel().getVersion() != null) {
      setVersion(getModel().getVersion());
      // if there is no version, get it from the xml
    } else if (serviceInterface.getAPIVERSION() != null) {
      final long major = serviceInterface.getAPIVERSION().getMAJOR();
      final long minor = serviceInterface.getAPIVERSION().getMINOR();
      // For example MAJOR 2 and MINOR 1 give "V2.1".
      setVersion("V" + major + "." + minor);
    } // else: no version found
    if (serviceInterface.getELEMENTREVISIONS() != null) {
      for (final REVISIONTYPE revision : serviceInterface.getELEMENTREVISIONS().getELEMENTREVISIONArray()) {
        if (revision.getMODIFICATIONS() != null) {
          for (final MODIFICATION mod : revision.getMODIFICATIONS().getMODIFICATIONArray()) {
            // The date may be missing; such wrappers are still kept here but are skipped in
            // saveInElement.
            final Calendar calender = revision.getDATE();
            final Date date = calender != null ? calender.getTime() : null;
            revisions.add(new RevisionWrapper(date, mod.getREASON(), mod.getCHANGE()));
          }
        }
      }
    }

    if (serviceInterface.getMETHODS() != null) {
      // Each child wrapper gets this interface as its owner, which links it back to the service it
      // belongs to.
      for (final METHODTYPE remoteProcedureCall : serviceInterface.getMETHODS().getMETHODArray()) {
        remoteProcedureCalls.add(new XMLRemoteProcedureCall(getModel(), remoteProcedureCall, this));
      }
    }

    if (serviceInterface.getEVENTS() != null) {
      for (final METHODTYPE event : serviceInterface.getEVENTS().getEVENTArray()) {
        events.add(new XMLEvent(getModel(), event, this));
      }
    }

    if (serviceInterface.getEVENTGROUPS() != null) {
      for (final EVENTGROUPTYPE eventGroup : serviceInterface.getEVENTGROUPS().getEVENTGROUPArray()) {
        eventGroups.add(new XMLEventGroup(getModel(), eventGroup, this));
      }
    }

    if (serviceInterface.getFIELDS() != null) {
      for (final FIELDTYPE resource : serviceInterface.getFIELDS().getFIELDArray()) {
        resources.add(new XMLResource(getModel(), resource, this));
      }
    }
    
    // A missing or non-numeric identifier makes parseInt throw, so identifier stays null and
    // saveInElement leaves the service's identifier untouched.
    try {
      // set the identifier
      identifier = Integer.parseInt(serviceInterface.getSERVICEIDENTIFIER());
    } catch (final NumberFormatException e) {
      // no valid identifier in xml, do nothing
    }
  }

  /**
   * Registers a data type wrapper so that setChildrenElements resolves it and getObsoletDataTypes
   * treats its data type as still present.
   */
  public void addDataType(final XMLDataType<?, ?> dataType) {
    dataTypes.add(dataType);
  }

  @Override
  protected void saveInElement(final Service service) {
    super.saveInElement(service);
    service.setPackageRef(packageRef);
    // A modification entry is created only when date, change and reason are all present; any
    // partial revision is dropped silently.
    for (final RevisionWrapper revision : revisions) {
      if (revision.date != null && revision.change != null && revision.reason != null) {
        final Modification4Version mod4Version = service.addModification(getModel().getUser());
        mod4Version.setDate(revision.date);
        mod4Version.setChange(revision.change);
        mod4Version.setReason(revision.reason);
      }
    }

    // Set the identifier
    if (identifier != null) {
      service.setServiceIdentifier(identifier);
    }

    // Save children
    for (final XMLRemoteProcedureCall remoteProcedureCall : remoteProcedureCalls) {
      // Only children that produced a new business object are added; a reused object is assumed to
      // be linked to the service already.
      if (remoteProcedureCall.isNewElement()) {
        service.addRemoteProcedureCall(remoteProcedureCall.getElement());
      }
    }

    for (final XMLEventGroup xmlEventGroup : eventGroups) {
      if (xmlEventGroup.isNewElement()) {
        service.addEventGroup(xmlEventGroup.getElement());
      }
    }

    for (final XMLEvent xmlEvent : events) {
      if (xmlEvent.isNewElement()) {
        service.addEvent(xmlEvent.getElement());
      }
    }

    for (final XMLResource xmlResource : resources) {
      if (xmlResource.isNewElement()) {
        service.addProperty(xmlResource.getElement());
      }
    }
  }

  /**
   * Returns the existing service with the same short name, or null when there is none; an existing
   * service is returned in every branch. A negative comparison returns it silently, a missing
   * version returns it with NO_VERSION_FOUND, and any other result returns it with NOT_UP_TO_DATE
   * carrying the name, the new version and the stored number.
   */
  @Override
  protected Service calculateElement() {
    // Check if we already know this service
    final String serviceName = getShortName();
    final Service oldService = getModel().findExistingServiceWithName(serviceName);
    if (oldService != null) {
      // We already know this service, but is it up to date?
      final String newServiceVersionNumber = getVersion();

      final int result = getModel().compareVersionNumbers(oldService, newServiceVersionNumber);

      // If the version comparison is negative, use the old one:
      if ((newServiceVersionNumber != null && result < 0)) {
        return oldService;
      } else if (newServiceVersionNumber == null) {
        // Cannot merge, because no version number available
        final Collection<String> args = Collections.singleton(serviceName);
        addException(new LocalizedExceptionWrapper(NO_VERSION_FOUND, args));

        // We use the old one
        return oldService;

      } else {
        // The old service is not updated
        final Collection<String> args = new ArrayList<String>();
        args.add(serviceName);
        args.add(newServiceVersionNumber);
        args.add(oldService.getNumber(getModel().getCfg()));
        addException(new LocalizedExceptionWrapper(NOT_UP_TO_DATE, args));

        // We use the old one
        return oldService;
      }
    }
    return null;
  }

  @Override
  protected Service getNewElement() {
    return new Service();
  }

  /**
   * All obsolete sets are collected before anything is deleted, so the comparison runs against the
   * service's children as they were before this step.
   */
  @Override
  public void deleteObsoletChildrenElements() {
    final Service service = getElement();
    final Collection<EventGroup> eventGroups = getObsoletEventGroups(service);
    final Collection<RemoteProcedureCall> rpcs = getObsoletRemoteProcedurecalls(service);
    final Collection<Event> events = getObsoletEvents(service);
    final Collection<Property> properties = getObsoletProperties(service);
    final Collection<AbstractDataType> dataTypes = getObsoletDataTypes(service);

    deleteObsoletObjects(service, events, eventGroups, rpcs, properties, dataTypes);
  }
  
  /**
   * Each object is detached from the service first and then deleted through the model; if the
   * model refuses the deletion, the link is restored, so a failed delete leaves the service as it
   * was. Event groups go first, and events are then also taken out of each remaining group, so no
   * group keeps a reference to a deleted event.
   */
  private void deleteObsoletObjects(final Service service, final Collection<Event> events, final Collection<EventGroup> eventGroups,
                                    final Collection<RemoteProcedureCall> remoteProcedureCalls, final Collection<Property> properties, 
                                    final Collection<AbstractDataType> dataTypes) {
    for (final EventGroup eventGroup : eventGroups) {
      service.removeEventGroup(eventGroup);
      if (!getModel().deleteObject(eventGroup)) {
        // Could not delete
        service.addEventGroup(eventGroup);
      }
    }
    
    // Read after the group deletions, so groups that were re-attached after a failed delete are
    // included here as well.
    final Collection<EventGroup> allEventGroups = service.getEventGroups();
    for (final Event event : events) {
      service.removeEvent(event);
      // Only the remaining groups that contained the event are recorded. On rollback the event is
      // re-added to exactly those groups.
      final Collection<EventGroup> eventGroupsWithEvent = new HashSet<EventGroup>();
      for (final EventGroup eventGroup : allEventGroups) {
        if (eventGroup.getEvents().contains(event)) {
          eventGroupsWithEvent.add(eventGroup);
        }
        eventGroup.removeEvent(event);
      }
      if (!getModel().deleteObject(event)) {
        service.addEvent(event);
        for (final EventGroup eventGroup : eventGroupsWithEvent) {
          eventGroup.addEvent(event);
        }
      }
    }
    
    for (final RemoteProcedureCall rpc : remoteProcedureCalls) {
      service.removeRemoteProcedureCall(rpc);
      if (!getModel().deleteObject(rpc)) {
        // Could not delete
        service.addRemoteProcedureCall(rpc);
      }
    }
    
    for (final Property resource : properties) {
      service.removeProperty(resource);
      if (!getModel().deleteObject(resource)) {
        // Could not delete
        service.addProperty(resource);
      }
    }
    
    // Data types are unlinked by clearing their service reference rather than by a remove call on
    // the service.
    for (final AbstractDataType dataType : dataTypes) {
      dataType.setService(null);
      if (!getModel().deleteObject(dataType)) {
        dataType.setService(service);
      }
    }
  }
  
  /**
   * An event counts as obsolete when versionStillExists finds no matching wrapper among the events
   * read from the XML; the other getObsolet methods apply the same test to their own child kind.
   */
  private Collection<Event> getObsoletEvents(final Service service) {
    final Collection<Event> events = new HashSet<Event>();
    for (final Event event : service.getEvents()) {
      if (!ServiceImportModel.versionStillExists(event, this.events)) {
        events.add(event);
      }
    }
    return events;
  }
  
  private Collection<EventGroup> getObsoletEventGroups(final Service service) {
    final Collection<EventGroup> eventGroups = new HashSet<EventGroup>();
    for (final EventGroup eventGroup : service.getEventGroups()) {
      if (!ServiceImportModel.versionStillExists(eventGroup, this.eventGroups)) {
        eventGroups.add(eventGroup);
      }
    }
    return eventGroups;
  }
  
  private Collection<RemoteProcedureCall> getObsoletRemoteProcedurecalls(final Service service) {
    final Collection<RemoteProcedureCall> remoteProcedureCalls = new HashSet<RemoteProcedureCall>();
    for (final RemoteProcedureCall remoteProcedureCall : service.getRemoteProcedureCalls()) {
      if (!ServiceImportModel.versionStillExists(remoteProcedureCall, this.remoteProcedureCalls)) {
        remoteProcedureCalls.add(remoteProcedureCall);
      }
    }
    return remoteProcedureCalls;
  }
  
  private Collection<Property> getObsoletProperties(final Service service) {
    final Collection<Property> properties = new HashSet<Property>();
    for (final Property property : service.getProperties()) {
      if (!ServiceImportModel.versionStillExists(property, this.resources)) {
        properties.add(property);
      }
    }
    return properties;
  }
  
  private Collection<AbstractDataType> getObsoletDataTypes(final Service service) {
    final Collection<AbstractDataType> abstractDataTypes = new HashSet<AbstractDataType>();
    for (final AbstractDataType abstractDataType : service.getDataTypes()) {
      if (!ServiceImportModel.versionStillExists(abstractDataType, this.dataTypes)) {
        abstractDataTypes.add(abstractDataType);
      }
    }
    return abstractDataTypes;
  }

  /**
   * Resolves the business object of every child wrapper, in the order event groups, methods,
   * events, fields, data types.
   */
  @Override
  protected void setChildrenElements() {
    for (final XMLEventGroup xmlEventGroup : eventGroups) {
      xmlEventGroup.setElement();
    }
    for (final XMLRemoteProcedureCall rpc : remoteProcedureCalls) {
      rpc.setElement();
    }
    for (final XMLEvent xmlEvent : events) {
      xmlEvent.setElement();
    }
    for (final XMLResource xmlResource : resources) {
      xmlResource.setElement();
    }
    for (final XMLDataType<?, ?> xmlDataType : dataTypes) {
      xmlDataType.setElement();
    }
  }

  public Collection<XMLEvent> getXMLEvents() {
    return events;
  }

  public String getPackageRef() {
    return packageRef;
  }

  /**
   * Matches by name only; returns false while no element has been computed or it has no name.
   */
  @Override
  public boolean belongsToService(final Service service) {
    if (getElement() != null && getElement().getName() != null) {
      return getElement().getName().equals(service.getName());
    }
    return false;
  }
}
