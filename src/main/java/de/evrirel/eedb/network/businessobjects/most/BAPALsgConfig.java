/*
 * Persisted BAP ALSG configuration that adds a nullable heartbeat factor and ALSG-specific
 * constraint checks to the base configuration. checkBAPConstraints runs the superclass checks,
 * then checkCommonConstraints, then its own rules on the number of BAP configs. Each violation is
 * reported by message key to the shared ConstraintCheckResult. getNewTransferFunction supplies the
 * ALSG kind of transfer function to the base class.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.most.constraints.ConstraintCheckResult;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A configuration of L/SG (i.e. LSG, router, etc) with versions and filters.
 */
@Entity
@Table(name="M_LSGCFG")
@DiscriminatorValue("BAPALsgConfig")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class BAPALsgConfig extends AbstractBAPLsgConfig{

  public static final String[] DIFF_ATTRIBUTES =  {"heartbeatFactor"};
  @Column(name="HEARTBEAT_FACTOR")
  private Integer heartbeatFactor;

  public Integer getHeartbeatFactor() {
    return heartbeatFactor;
  }

  public void setHeartbeatFactor(Integer pHeartbeatFactor) {
    heartbeatFactor = pHeartbeatFactor;
  }
  
  @Override
  public boolean isFunctionLsgConfig() { return false; } 

  /**
   * Check basic BAP Lsg Config constraints
   * @param pResult result
   */
  public void checkBAPConstraints(ConstraintCheckResult pResult) {
    super.checkBAPConstraints(pResult);
    checkCommonConstraints(pResult);
    //BAPALsgConfig specific
    String idText = "SG '" + getLsg().getName() + "': LSG-Konfiguration '" + getName() + "' ";
    // An empty BAP config list is an error, and so are more than four entries, so only counts from
    // one to four pass.
    if (getBapConfigs().isEmpty()) {
      // L_SGCFG_WITHOUT_FCTCAT_1: m001, LSG ,LSG-Konfiguration
      String msgKey = "BAPALsgConfig.constraint.LSGConfigWithoutFctCat";
      // Only these two messages get idText as a third argument; the heartbeat message gets two.
      Object[] args = { getLsg().getName(), getName(), idText };
      pResult.addError(msgKey, args);
    }
    if (getBapConfigs().size()>4) {
      // L_SGCFG_NUMBEROF_FCTCAT_2: m001, LSG ,LSG-Konfiguration
      String msgKey = "BAPALsgConfig.constraint.LSGConfigNumberOfFctCat";
      Object[] args = { getLsg().getName(), getName(), idText };
      pResult.addError(msgKey, args);
    }
  }

  /**
   * Check common (ALSG/FktLSG) BAP Lsg Config constraints
   * @param pResult result
   */
  protected void checkCommonConstraints(ConstraintCheckResult pResult) {
    // After the base checks, a null heartbeat factor is skipped. Values below 0, above 255, or
    // exactly 1 are errors, so 0 and 2 pass while 1 and 256 fail.
    super.checkCommonConstraints(pResult);
    //check attributes
    if ((getHeartbeatFactor() != null) 
      && ((getHeartbeatFactor().intValue()<0) || (getHeartbeatFactor().intValue()>255) || (getHeartbeatFactor().intValue()==1))) {
      // L_SGCFG_HEARTBEATFAKTOR_3: m001, LSG ,LSG-Konfiguration
      String msgKey = "BAPALsgConfig.constraint.HeartbeatFaktor";
      Object[] args = {getLsg().getName(), getName()};
      pResult.addError(msgKey, args);
    }
  }

  @Override
  protected AbstractBAPTransferFunction getNewTransferFunction() {
    return new BAPALsgTransferFunction();
  }
}
