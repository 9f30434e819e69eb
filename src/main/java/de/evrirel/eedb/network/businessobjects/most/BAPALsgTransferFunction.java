package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.most.constraints.ConstraintCheckResult;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Convert;

/**
 * BAP LSG TransferFunction (is a relationship object between a BAP function and 
 * a BAP LSG Configuration since the relation is not a reference using the IDs of the objects, 
 * but holds additional information depending on the version of the involved 
 * objects like the destination address of the function in this config)
 */
@Entity
@Table(name="M_TF")
@DiscriminatorValue("BAPALsgTransferFunction")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class BAPALsgTransferFunction  extends AbstractBAPTransferFunction{
  public static final String[] DIFF_ATTRIBUTES = {"maxRetryCounter", "maxRetryTimer", 
      "cacheAvailable"};
  
  @Column(name="MAX_RETRY_COUNTER")
  private Number maxRetryCounter;
  @Column(name="MAX_RETRY_TIMER")
  private Number maxRetryTimer;
  @Column(name="CACHE_AVAILABLE")
  @Convert("BooleanConverter") 
  private boolean cacheAvailable;
  
 
  public Number getMaxRetryCounter() {
    return maxRetryCounter;
  }

  public void setMaxRetryCounter(Number pMaxRetryCounter) {
    maxRetryCounter = pMaxRetryCounter;
  }

  public Number getMaxRetryTimer() {
    return maxRetryTimer;
  }

  public void setMaxRetryTimer(Number pMaxRetryTimer) {
    this.maxRetryTimer = pMaxRetryTimer;
  }

  public boolean isCacheAvailable() {
    return cacheAvailable;
  }

  public void setCacheAvailable(boolean pCacheAvailable) {
    this.cacheAvailable = pCacheAvailable;
  }
  
  /**
   * Check basic BAP Function constraints for
   * L_TF_CACHE_NOC_RX_1,L_TF_RTRYCNT_DEFP_1,L_TF_RTRYTMR_DEFP_1
   * and the need of at least one message.
   * 
   * @param pResult result
   */
  @Override
  public void checkConstraints(ConstraintCheckResult pResult) {
    // Get functionclassification, relevant for constraint check. 
    BAPFunctionClassification classificationType = (BAPFunctionClassification) getFunction()
      .getFunctionClassification();
    // L_TF_CACHE_NOC_RX_1: m001, LSG ,LSG-Konfiguration ,Funktion
    String msgKey = "BAPALsgTransferFunction.constraint.CacheRX";
    Object[] args = { getBAPConfig().getLsgConfig().getLsg().getName(),
      getBAPConfig().getLsgConfig().getName(), getFunctionName() };
    // A cache classification requires that the function is sending or uses a CAN segmentation
    // interface.
    if ((classificationType != null) && classificationType.isCache()){
      if (!isSending() && !isCanSegInterface()) {
        pResult.addError(msgKey, args);
      }               
    }
    //check attributes
    if (getMaxRetryCounter() != null) {
      if (getMaxRetryCounter().intValue()<0 || getMaxRetryCounter().intValue()>63) {
        // L_TF_RTRYCNT_DEFP_1: m001, LSG ,LSG-Konfiguration ,Funktion
        msgKey = "BAPALsgTransferFunction.constraint.MaxRetryCounter";
        pResult.addError(msgKey, args);
      }
    }
    if (getMaxRetryTimer() != null) {
      // A null timer is accepted. Otherwise 0..65535 is allowed, which is the unsigned 16-bit
      // range.
      if (getMaxRetryTimer().intValue()<0 || getMaxRetryTimer().intValue()>65535) {
        // L_TF_RTRYTMR_DEFP_1: m001, LSG ,LSG-Konfiguration ,Funktion
        msgKey = "BAPALsgTransferFunction.constraint.MaxRetryTimer";
        pResult.addError(msgKey, args);
      }
    }
    
    // a transfer function needs at least one message
    if (getMessages().isEmpty()) {
      msgKey = "BAPALsgTransferFunction.constraint.MessageNeeded";
      pResult.addError(msgKey, args);
      return;
    }
  }

  /* (non-Javadoc)
   * @see de.evrirel.eedb.network.businessobjects.most.AbstractBAPTransferFunction#areBAPOptypesSSWCorrect()
   */
  public boolean areBAPOptypesSSWCorrect() {
    if (this.getType() == null) {
      return true; 
    } else {
      // special ALSG function constraints
      BAPFunction.BAPSSWFunctionConstraint bapALsgFctBAPSSWFunctionConstraint =
        BAPFunction.getALsgFctBAPSSWFunctionConstraint(
          this.getFunction().getFunctionClassificationType(), this.getType());
      // OPtypes constraints
      String[][] optypeConstraintsALsgFct = bapALsgFctBAPSSWFunctionConstraint.getAllowedOpcodes();
      if (!areBAPOptypesSSWCorrect(this.getFunction(), optypeConstraintsALsgFct)) {
        return false;
      }
    }
    
    return true;
  }
}
