package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * ALSG is used as a name for ASG and for LSG
 * 
 * A BAP ALSG contains BAP functions. 
 */
@Entity
@Table(name="M_LSG")
@DiscriminatorValue("BAPALsg")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class BAPALsg extends AbstractBAPLsg {
  private final static Class[] PARENT_VERSION_CLASSES = {};
  /**
   * These classes are versioned as children of an ALSG. The empty parent list means nothing above
   * it is versioned.
   */
  private final static Class[] CHILDREN_VERSION_CLASSES = {CANMessage.class, BAPFunction.class, BAPFBlock.class};

  /**
   * Possible SG types of an ALSG
   */
  public static final String[] BAP_SGTYPES = {"ASG", "ASG-LargeFSG"};

  /** Empty constructor needed for persistence */  
  public BAPALsg() {
    super();
  }
  
  public BAPALsg(String pAlsgName) {
    super(pAlsgName);
  }

  /**
   * @see de.evrirel.eedb.network.businessobjects.most.AbstractBAPLsg#getNewLsgConfig()
   */
  @Override
  public AbstractBAPLsgConfig getNewLsgConfig() {
    return new BAPALsgConfig();
  }

  /**
   * @see de.evrirel.eedb.network.businessobjects.most.AbstractBAPLsg#isFunctionLSG()
   */
  public boolean isFunctionLSG() {
    return false;
  }

  public static Class[] getChildrenVersionClasses() {
    return CHILDREN_VERSION_CLASSES;
  }

  public static Class[] getParentVersionClasses() {
    return PARENT_VERSION_CLASSES;
  }  

  @Override
  public String[] getBAPSgTypes() {
    return BAP_SGTYPES;
  }
}
