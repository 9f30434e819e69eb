/*
 * Represents an Ethernet PDU message whose behaviour is driven by its PDU type. The type is kept
 * in a transient enum field and persisted as its constant name through a property-accessed column.
 * All of the type predicates derive from that field. The class also finds a message triggering by
 * configuration, bus and frame instance, and sets the type from default values.
 */
package de.evrirel.eedb.network.businessobjects.ethernet;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.TriggeredMessage;
import de.evrirel.eedb.network.businessobjects.defaultvalues.DefaultValuesEntry;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Collection;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "C_MSG")
@DiscriminatorValue("EthernetPDU")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public class EthernetPDU extends TriggeredMessage
{
  /**
   * Constants are stored by name in MSG_TYPE, so renaming one makes valueOf fail for rows that
   * still carry the old name.
   */
  public static enum PDUType
  {
    Application,
    EID,
    NetworkManagement,
    BAP,
    Diagnose,
    KS,
    OBDC
  }

  /**
   * Names the field pduType for attribute comparison.
   */
  public static final String[] DIFF_ATTRIBUTES = new String[] {"pduType"};

  private static final Class<?>[] PARENT_VERSION_CLASSES = new Class[]
      {
          EthernetFrame.class,
          TransformationModule.class,
          ProcessingModule.class,
      };

  private static final Class<?>[] CHILDREN_VERSION_CLASSES = new Class[]
      {
          MessageStructure.class
      };

  /**
   * Excluded from field mapping; persistence goes through getTLPduType/setTLPduType instead. A new
   * PDU starts as Application.
   */
  @Transient
  private PDUType pduType = PDUType.Application;

  public EthernetPDU()
  {
  }

  public EthernetPDU(String name)
  {
    super(name);
  }

  // FOLLOWING METHODS ARE USED BY THE VERSIONING FRAMEWORK. #################
  public static Class<?>[] getChildrenVersionClasses()
  {
    return CHILDREN_VERSION_CLASSES;
  }

  public static Class<?>[] getParentVersionClasses()
  {
    return PARENT_VERSION_CLASSES;
  }

  public final PDUType getPduType()
  {
    return pduType;
  }

  public final void setPduType(PDUType pFrameType)
  {
    pduType = pFrameType;
  }

  /**
   * A null type throws NullPointerException from name().
   */
  public static String getPduTypeName(PDUType pFrameType)
  {
    return pFrameType.name();
  }

  @Column(name = "MSG_TYPE")
  @Access(AccessType.PROPERTY)
  public String getTLPduType()
  {
    // Property access makes the persistence layer read the column value through this getter, for
    // example BAP is stored as "BAP".
    return getPduTypeName(pduType);
  }

  protected void setTLPduType(String pFrameTypeName)
  {
    // valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
    // null.
    pduType = PDUType.valueOf(pFrameTypeName);
  }

  @Override
  public boolean isTypeBAP()
  {
    return PDUType.BAP.equals(getPduType());
  }

  @Override
  public boolean isTypeEID()
  {
    return PDUType.EID.equals(getPduType());
  }

  @Override
  public boolean isTp()
  {
    // Diagnose, OBDC and KS are the types treated as transport protocol PDUs.
    return (getPduType() == PDUType.Diagnose) ||
            (getPduType() == PDUType.OBDC) ||
            (getPduType() == PDUType.KS);
  }

  @Override
  public boolean isApplicationMessage()
  {
    return getPduType() == PDUType.Application;
  }

  @Override
  public boolean isApplicationOrBAPMessage()
  {
    // True for Application, BAP and EID; NetworkManagement and the transport protocol types are
    // excluded.
    return (isApplicationMessage() || isBAPMessage() || isEIDFrame());
  }

  @Override
  public boolean isBAPMessage()
  {
    return getPduType() == PDUType.BAP;
  }

  @Override
  public boolean isEIDFrame()
  {
    return getPduType() == PDUType.EID;
  }

  @Override
  public boolean isCDDFrame()
  {
    // EID and BAP are grouped together here.
    return isEIDFrame() || isBAPMessage();
  }

  @Override
  public boolean isTypeNetworkManagement()
  {
    return getPduType() == PDUType.NetworkManagement;
  }

  @Override
  public boolean isGatewayNMType()
  {
    return isTypeNetworkManagement();
  }

  @Override
  public Collection<EthernetTriggering> getMessageTriggerings()
  {
    // Unchecked cast: it assumes the superclass only holds Ethernet triggerings for this PDU.
    return (Collection<EthernetTriggering>) super.getMessageTriggerings();
  }

  /**
   * Returns the first triggering in collection order that is active in cfg (a null cfg skips this
   * check), owned by bus, and attached to frameTrigg. Returns null if none matches. bus must be
   * non-null, since equals is called on it.
   */
  public EthernetTriggering getMessageTriggering(
    Configuration cfg,
    BusWithMessageTriggerings bus,
    EthernetFrameInstance frameTrigg)
  {
    for (EthernetTriggering t : getMessageTriggerings()) {
      if (cfg != null && !t.isActive(cfg)) {
        continue;
      }
      if (!bus.equals(t.getOwner())) {
        continue;
      }
      if (!t.getFrameInstance().equals(frameTrigg)) {
        continue;
      }
      return t;
    }
    return null;
  }

  @Override
  public void initDefaultValues(Configuration cfg, DefaultValuesEntry entry)
  {
    // getAttributeETH is called twice; when it yields null, the type falls back to Application.
    setPduType(entry.getAttributeETH(cfg) != null ? entry.getAttributeETH(cfg)
        : PDUType.Application);
  }

  @Override
  public Class<? extends Bus> getBusClass()
  {
    return EthernetBus.class;
  }

  @Override
  public ECU.TPType getTPType()
  {
    // Always reports the Ethernet transport protocol type, whatever the PDU type is.
    return ECU.TPType.ETHERNET;
  }
}
