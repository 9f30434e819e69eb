/*
 * Models a persistent BAP transfer function that ties one BAP function to a set of CAN messages
 * inside a BAP configuration, and carries its direction (TX/RX), data type, length and
 * segmentation. The function and message links are kept two-way: setFunction, setMessages,
 * addMessage and removeMessage also call addTransferFunction/removeTransferFunction on the other
 * side. initializeAssociations must run before the function holder or the message set is used,
 * since both start unset. messagesString is a lazily built, comma-joined cache of message names
 * that setMessages rebuilds, and checkConstraints and the optype helpers validate the object
 * against its function.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.most.constraints.ConstraintCheckResult;
import de.evrirel.eedb.network.factory.ObjectRegistry;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Joined inheritance: each subclass has its own table joined to M_TF, and the concrete class is
 * recorded as a string in TF_TYPE.
 */
@Entity
@Table(name = "M_TF")
@Inheritance(strategy = InheritanceType.JOINED)
@DiscriminatorColumn(name = "TF_TYPE", discriminatorType = DiscriminatorType.STRING)
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
abstract public class AbstractBAPTransferFunction extends VersionPart implements
    FlexibleUserOfFunction {

  public AbstractBAPTransferFunction() {
    super();
  }

  /**
   * Diff meta-data
   */
  public static final String[] DIFF_ATTRIBUTES = {"messagesString", "type", "dataType",
      "length", "segment"};
  public static final String[] DIFF_COMPONENTS = {"function", "messages"};
  public static final String[] DIFF_KEY_ATTRIBUTES = {"functionName"};

  /**
   * Sender Types
   */
  public static final String[] SENDER_TYPES = {"TX", "RX"};

  /**
   * Segment Types
   */
  public static final String[] SEGMENT_TYPES = {"Segmentiert", "Unsegmentiert"};

  /**
   * Array Data Types
   */
  public static final String[] ARRAY_DATATYPES = {"byteSequence"};

  /**
   * Exteded Data Types
   */
  public static final String[] EXT_DATATYPES =
      {"byteSequence", "fixedByteSequence",
          "uint32", "uint16", "uint8",
          "void"};

  /**
   * Void Data Types
   */
  public static final String[] VOID_DATATYPES = {"void"};

  /**
   * All Data Types
   */
  public static final String[] ALL_DATATYPES = {"void",
      "byteSequence", "fixedByteSequence",
      "uint32", "uint16", "uint8",
      "void"};

  /**
   * Attributes & Associations
   */
  @ManyToOne(
      targetEntity = BAPConfig.class)
  @JoinColumn(
      name = "M_CFG_ID")
  protected BAPConfig backBAPConfig;

  /**
   * The function is held behind an EclipseLink value holder, so reads go through getValue();
   * initializeAssociations creates the holder and resetFunction replaces it.
   */
  @ManyToOne(
      targetEntity = BAPFunction.class)
  @JoinColumn(
      name = "M_FUNCT_ID")
  protected ValueHolderInterface function;

  @ManyToMany(
      targetEntity = CANMessage.class)
  @JoinTable(
      name = "C_MSG_M_TF",
      joinColumns = @JoinColumn(
          name = "M_TF_ID"),
      inverseJoinColumns = @JoinColumn(
          name = "C_MSG_ID"))
  protected Set<CANMessage> messages;

  /**
   * Not persisted; null means the cache has not been built yet, so getMessagesString builds it on
   * first use.
   */
  @Transient
  protected String messagesString;

  /**
   * A new transfer function defaults to sending, so isSending() is true until setType changes it.
   */
  @Column(
      name = "TYPE")
  protected String type = "TX";

  @Column(
      name = "DATATYPE")
  protected String dataType;

  @Column(
      name = "LENGTH")
  protected Number length;

  /**
   * Defaults to unsegmented, so isCanSegInterface() is false until the segment is changed.
   */
  @Column(
      name = "SEGMENT")
  protected String segment = "Unsegmentiert";

  public boolean isSending() {
    return "TX".equals(type);
  }

  public boolean isCanSegInterface() {
    // A null segment counts as unsegmented.
    return getSegment() != null && getSegment().equals("Segmentiert");
  }

  public String getDataType() {
    return dataType;
  }

  public void setDataType(String dataType) {
    this.dataType = dataType;
  }

  public BAPFunction getFunction() {
    return (BAPFunction) function.getValue();
  }

  public void setFunction(BAPFunction newFunction) {
    swapFunctions(newFunction);
  }

  /**
   * Detaches from the old function first so it no longer lists this transfer function, then links
   * both sides to the new one; passing null only detaches.
   */
  private void swapFunctions(BAPFunction newFunction) {
    resetFunction();
    if (newFunction != null) {
      function.setValue(newFunction);
      newFunction.addTransferFunction(this);
    }
  }

  private void resetFunction() {
    if (getFunction() != null) {
      getFunction().removeTransferFunction(this);
      // A fresh empty holder makes getFunction() return null, which also stops resetFunction from
      // running twice.
      function = new ValueHolder();
    }
  }

  /**
   * Clears all three links: function, messages (both sides) and the owning BAP config.
   */
  public void reset() {
    resetFunction();
    resetMessages();
    setBAPConfig(null);
  }

  public Number getLength() {
    return length;
  }

  public void setLength(Number length) {
    this.length = length;
  }

  public Collection<CANMessage> getMessages() {
    return messages;
  }

  public String getMessagesString() {
    if (messagesString == null) {
      computeMessagesString();
    }
    return messagesString;
  }

  /**
   * Joins message names in the set's iteration order, e.g. messages A and B give "A, B"; an empty
   * set gives "".
   */
  private void computeMessagesString() {
    messagesString = "";
    Iterator iterator = getMessages().iterator();
    while (iterator.hasNext()) {
      CANMessage message = (CANMessage) iterator.next();
      messagesString += message.getName();
      if (iterator.hasNext()) {
        messagesString += ", ";
      }
    }
  }

  public void addMessage(CANMessage message) {
    // Duplicate adds are ignored, so the reverse link on the message is only added once.
    if (!getMessages().contains(message)) {
      messages.add(message);
      message.addTransferFunction(this);
    }
  }

  public void removeMessage(CANMessage message) {
    messages.remove(message);
    message.removeTransferFunction(this);
  }

  /**
   * remove all messages that belong to this tranfer function
   */
  private void resetMessages() {
    // Iterates over a copy because the loop removes entries from the live message set.
    Collection<CANMessage> oldMessages = new HashSet<CANMessage>(getMessages());
    for (CANMessage message : oldMessages) {
      message.removeTransferFunction(this);
      getMessages().remove(message);
    }
  }

  public void setMessages(Collection<CANMessage> newMessages) {
    // Old links are dropped on both sides before the new messages are added one by one.
    resetMessages();
    for (CANMessage msg : newMessages) {
      addMessage(msg);
    }
    // Rebuilds the cached name string so getMessagesString matches the new set.
    computeMessagesString();
  }

  /**
   * @return - the segment value. "Segmentiert", "Unsegmentiert"
   */
  public String getSegment() {
    return segment;
  }

  /**
   * @param segment
   *          - the segment value. "Segmentiert", "Unsegmentiert"
   */
  public void setSegment(String segment) {
    this.segment = segment;
  }

  /**
   * @return - the type value. "TX", "RX"
   */
  public String getType() {
    return type;
  }

  /**
   * @param type
   *          - the type value. "TX", "RX"
   */
  public void setType(String type) {
    this.type = type;
    // Changing the direction clears the data type, so it must be chosen again; checkConstraints
    // reports an error until it is.
    dataType = null;
  }

  public BAPConfig getBAPConfig() {
    return backBAPConfig;
  }

  public void setBAPConfig(BAPConfig bapConfig) {
    backBAPConfig = bapConfig;
  }

  public void checkConstraints(ConstraintCheckResult result)
  {
    // Needs a function with a classification and a BAP config whose LSG config and LSG are set.
    // Each check below adds its own error independently, and all three share the same message
    // arguments: LSG name, config name, function name.
    BAPFunctionClassification currentType = (BAPFunctionClassification) getFunction().getFunctionClassification();
    Object[] args = { this.getBAPConfig().getLsgConfig().getLsg().getName(), this.getBAPConfig().getLsgConfig().getName() , this.getFunctionName() };    
    if(this.getDataType() == null)
    {
      result.addError("AbstractBAPTransferFunction.constraint.Datatype", args);    
    }
    // Array-classified functions are only allowed on a segmented interface.
    if (currentType.isArray() && !isCanSegInterface()){
      result.addError("AbstractBAPTransferFunction.constraint.Array", args);    
    }  
    if(this.length != null)
    {
      // A null length is not checked; otherwise the allowed range is 0 to 4094 inclusive, e.g.
      // 4095 or -1 add a Length error.
      if( (this.length.intValue() < 0) || (this.length.intValue() > 4094) )
      {
        result.addError("AbstractBAPTransferFunction.constraint.Length", args);                
      }
    }
  }
   
  public abstract boolean areBAPOptypesSSWCorrect();
  
  /**
   * Joins each constraint row with "-" and compares it exactly to the function's optype string.
   * For example, the row {"Get","Status"} matches "Get-Status". Returns true at the first match,
   * and false when nothing matches or the constraint array is empty.
   */
  protected boolean areBAPOptypesSSWCorrect(BAPFunction function, String[][] pOptypeConstraints)
  {
    boolean result = false;    
    String optypesString = function.getOpTypesString();
    for (String[] optypeConstraint : pOptypeConstraints) {
      String optypeConstraintAsString = getOptypeConstraintAsString(optypeConstraint);
      if(optypesString.equals(optypeConstraintAsString))
      {
        result = true;
        break;
      }
    }
    return result;
  }
  
  /**
   * Joins all rows for display, e.g. {{"A","B"},{"C"}} gives "A-B, C".
   */
  public static String getOptypeConstraintsAsString(String[][] pOptypeConstraints)
  {
    StringBuffer optypeConstraintsAsString = new StringBuffer();
    for (int i = 0;i < pOptypeConstraints.length;i++) {
      String[] optypeConstraint = pOptypeConstraints[i];
      String optypeConstraintAsString = AbstractBAPTransferFunction.getOptypeConstraintAsString(optypeConstraint);        
      if(i > 0){
        optypeConstraintsAsString.append(", ");
      }        
      optypeConstraintsAsString.append(optypeConstraintAsString);
    }
    return optypeConstraintsAsString.toString();
  }
  
  /**
   * Puts "-" only between elements, e.g. {"A","B"} gives "A-B" and an empty array gives "".
   */
  public static String getOptypeConstraintAsString(String[] pOptypeConstraint)
  {
    StringBuffer optypeConstraintStringBuffer = new StringBuffer();
    for (int i = 0;i < pOptypeConstraint.length;i++) {
      String optype = pOptypeConstraint[i];
      optypeConstraintStringBuffer.append(optype);        
      if((i+1) < pOptypeConstraint.length){
        optypeConstraintStringBuffer.append("-");
      }
    }
    return optypeConstraintStringBuffer.toString();
  }

  public String getDiffName() {
    // The literal {0} prefix stays in the result, e.g. function "X" gives {0}'X'.
    return "{0}'" + getFunctionName() + "'";
  }

  public String getFunctionName() {
    return getFunction().getName();
  }

  
  @Override
  public void initializeAssociations() {
    super.initializeAssociations();
    
    // Starts with an empty function holder and an empty message set, which every other method here
    // relies on.
    function = new ValueHolder();
    messages = new HashSet<CANMessage>();    
  }
  
  @SuppressWarnings("unchecked")
  
  public Object copy(ObjectRegistry reg, Map<VersionPart,VersionPart> copyMap) {
    AbstractBAPTransferFunction copy = (AbstractBAPTransferFunction) super.copy(reg,copyMap);
    
    // The copy links to the same function rather than a copy of it, and registers itself with that
    // function.
    copy.setFunction(getFunction());

    Iterator i = getMessages().iterator();
    while (i.hasNext()) {
      // Each message is passed through the registry before linking, and addMessage also adds the
      // reverse link on that message.
      CANMessage message = (CANMessage) reg.registerObject(i.next());
      copy.addMessage(message);
    }

    return copy;
  }  
  
  @Override
  public final BAPConfig getOwner() {
    // The owner is the BAP configuration, which may be null after reset().
    return getBAPConfig();
  }

  @Override
  public void exchangeFunction(AbstractFunction oldFct, AbstractFunction newFct) {
    // Compares by identity and only swaps when this transfer function currently uses oldFct.
    if (getFunction() == oldFct)
      swapFunctions((BAPFunction) newFct);
  }
}
