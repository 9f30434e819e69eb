/*
 * Holds one persisted BAP configuration inside an LSG config: version numbers, a lazily loaded
 * link to its owning LSG config, a lazily loaded link to a function block, and the transfer
 * functions that tie the config to BAP functions and CAN messages. The name is not stored but read
 * from the function block. The function block link is kept on both sides by pairing this class's
 * holder updates with the block's package-private add and remove calls. Validation starts at
 * checkBAPConstraints, which runs the protocol id check before the function count and TX/RX checks
 * and adds each failure to the given result. initializeAssociations must have run before any
 * association accessor is used.
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.accessmanagement.AccessControlled;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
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
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

@Entity
@Table(name = "M_CFG")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class BAPConfig extends VersionPart implements AccessControlled{
	/**
	 * Property names used for diffing; each has a getter here, and "name" comes from the function
	 * block rather than a column.
	 */
	public static final String[] DIFF_ATTRIBUTES = {"name", "pvMajor", "pvMinor", "sgClass", "sgSub", "dfMajor", "dfMinor"};
	public static final String[] DIFF_KEY_ATTRIBUTES = {"name"};
	/**
	 * Component property names; they match getTransferFunctions and getBAPFBlock.
	 */
	public static final String[] DIFF_COMPONENTS = {"transferFunctions", "BAPFBlock"};

	/**
	 * EclipseLink indirection holder, so the owning LSG config is loaded only when getValue is
	 * called.
	 */
	@ManyToOne(targetEntity = AbstractBAPLsgConfig.class)
	@JoinColumn(name = "M_LSGCFG_ID")
	private ValueHolderInterface backLsgConfig;
		
	@Column(name = "PV_MAJOR")
	private Integer pvMajor;
	
	@Column(name = "PV_MINOR")
	private Integer pvMinor;
	
	@Column(name = "SG_CLASS")
	private Integer sgClass;
	
	@Column(name = "SG_SUB")
	private Integer sgSub;
	
	@Column(name = "DF_MAJOR")
	private Integer dfMajor;
	
	@Column(name = "DF_MINOR")
	private Integer dfMinor;

	/**
	 * The transfer function's backBAPConfig side owns this relation, so adding to this set alone
	 * does not link a transfer function; addTransferFunction also calls setBAPConfig for that
	 * reason.
	 */
	@OneToMany(targetEntity = AbstractBAPTransferFunction.class, mappedBy = "backBAPConfig")
	private Set<AbstractBAPTransferFunction> transferFunctions;
	
	/**
	 * This side owns the M_FBLOCK_ID column; BAPFBlock.backBAPConfigs maps onto this holder as its
	 * inverse.
	 */
	@ManyToOne(targetEntity = BAPFBlock.class)
	@JoinColumn(name = "M_FBLOCK_ID")
	private ValueHolderInterface bapFBlockValueHolder;

	public BAPConfig() {
	}
	
	/**
	 * set DAC dfMinor
	 * @param pDfMinor
	 */
	public void setDfMinor(Integer pDfMinor){
		dfMinor = pDfMinor;
	}	
	
	/**
	 * get DAC dfMinor
	 * @return Integer
	 */
	public Integer getDfMinor(){
		return(dfMinor);
	}
	
	public void setPvMajor(Integer pPvMajor){
		pvMajor= pPvMajor;
	}
	
	public Integer getPvMajor(){
		return pvMajor;
	}
	
	public void setPvMinor(Integer pPvMinor){
		pvMinor= pPvMinor;		
	}
	
	public Integer getPvMinor(){
		return pvMinor;
	}	

	public void setSgClass(Integer pSgClass){
		sgClass= pSgClass;		
	}
	
	public Integer getSgClass(){
		return sgClass;
	}

	public void setSgSub(Integer pSgSub){
		sgSub= pSgSub;		
	}
	
	public Integer getSgSub(){
		return sgSub;
	}
	
	/**
	 * Returns null when no function block is set, so diff output and constraint messages show null
	 * in that case.
	 */
	public String getName() {
		return getBAPFBlock() != null ? getBAPFBlock().getName() : null;
	}
	
	/**
	 * set DAC dfMajor
	 * @param pDfMajor
	 */
	public void setDfMajor(Integer pDfMajor){
		dfMajor = pDfMajor;
	}	
	
	/**
	 * get DAC dfMajor
	 * @return Integer
	 */
	public Integer getDfMajor(){
		return dfMajor;
	}
	
	public AbstractBAPLsgConfig getLsgConfig(){
		// Unwrapping the holder triggers the lazy load; it relies on initializeAssociations or the
		// persistence layer having set the holder.
		return (AbstractBAPLsgConfig) backLsgConfig.getValue();
	}
	
	public void setLsgConfig(AbstractBAPLsgConfig backLsgConfig){
		this.backLsgConfig.setValue(backLsgConfig);
	}
	
	public BAPFBlock getBAPFBlock() { 
		return (BAPFBlock)getBapFBlockValueHolder().getValue();
	}
	
	/**
	 * Removes the old function block reference and sets the new one, registering
	 * this config at the new block.
	 * 
	 * @param bapFBlock
	 */
	public void resetBAPFBlock(BAPFBlock bapFBlock) {
		unsetBAPFBlock();
		primSetBAPFBlock(bapFBlock);
		getBAPFBlock().primAddBAPConfig(this);
	}
	
	/**
	 * Removes the function block reference, if any, on both sides.
	 */
	public void unsetBAPFBlock() {
		// With no block set this does nothing, so it may be called any number of times.
		if (getBAPFBlock() != null) {
			getBAPFBlock().primRemoveBAPConfig(this);
			this.primSetBAPFBlock(null);
		}
	}
	
	/**
	 * Sets the function block without touching the block's back reference.
	 * 
	 * @param bapFBlock
	 */
	private void primSetBAPFBlock(BAPFBlock bapFBlock) {
		getBapFBlockValueHolder().setValue(bapFBlock);
	}
	
	/**
	 * This function removes the association on the referenced object. This method is
	 * used by other reference setter functions of obejcts, that are about to be deleted.
	 */
	public void resetBAPFBlock() {
		getBAPFBlock().primRemoveBAPConfig(this);
		primSetBAPFBlock(null);
	}


	/**
	 * Orders case-insensitively by name, with a null name ranked before a non-null one. Equal
	 * names give 0 only for the same object and -1 otherwise, so two configs named "Audio" never
	 * compare as equal. When this name is set and the other is null, the result stays 0 and so
	 * becomes -1. A null argument gives -1.
	 */
	public int compareTo(BAPConfig elem) {
		if (elem == null) {
			return -1;
		}

		int compareResult = 0;

		if (getName() == null) {
			if (elem.getName() != null) {
				compareResult = -1;
			}
		} else {
			if (elem.getName() != null) {
				compareResult = getName().compareToIgnoreCase(elem.getName());
			}
		}
		if (compareResult == 0) {
			return this == elem ? 0 : -1;
		}

		return compareResult;
	}
	
	public int compareTo(Object obj){
		return compareTo((BAPConfig) obj);
	}

	public String getDiffName() {
		// Leaves a {0} placeholder in front of the quoted name, e.g. name "Audio" gives "{0}
		// 'Audio'" and no block gives "{0} 'null'".
		return "{0} '" + getName() + "'";
	}

	/**
	 * Replaces the holders and the transfer function set with empty ones. Any links held before
	 * the call are lost.
	 */
	public void initializeAssociations(){
		super.initializeAssociations();
	    backLsgConfig = new ValueHolder();
		transferFunctions = new HashSet<AbstractBAPTransferFunction>();
		bapFBlockValueHolder = new ValueHolder();
	}

	@SuppressWarnings({ "javadoc", "unchecked" })
	public Collection<AbstractBAPTransferFunction> getTransferFunctions() {
		return transferFunctions;
	}
	
	/**
	 * Null is ignored. After removal the transfer function's own reset is called.
	 */
	public void removeTransferFunction(AbstractBAPTransferFunction transferFunction){
		if (transferFunction != null)
		{
			transferFunctions.remove(transferFunction);
			transferFunction.reset(); 
		}
	}
	
	
	@SuppressWarnings({ "unchecked" })
	public Collection<BAPFunction> getFunctions() {
		// Collected into a set, so a function used by both a TX and an RX transfer function
		// appears once.
		Collection<BAPFunction> functions = new HashSet<BAPFunction>();
		Iterator transferFunctionIter = this.getTransferFunctions().iterator();
		while (transferFunctionIter.hasNext()) {
			AbstractBAPTransferFunction nextTransfer = (AbstractBAPTransferFunction) transferFunctionIter.next();
			functions.add(nextTransfer.getFunction());
		}
		return functions;
	}
	
	@SuppressWarnings({ "unchecked" })
	public Collection<CANMessage> getMessages() {
		// Union of the messages of every transfer function, with duplicates merged by the set.
		Collection<CANMessage> messages = new HashSet<CANMessage>();
		Iterator<AbstractBAPTransferFunction> transferIter = this.getTransferFunctions().iterator();
		while (transferIter.hasNext()) {
			AbstractBAPTransferFunction nextTransfer = transferIter.next();
			messages.addAll(nextTransfer.getMessages());
		}
		return messages;
	}
	
	@SuppressWarnings("unchecked")
	public void checkFunctionConstraints(ConstraintCheckResult result){
		// Min 2 functions
		if (this.getTransferFunctions().size() < 2) {
			Object[] args = new Object[] { getLsgConfig().getLsg().getName(), getLsgConfig().getName(),getName() };
			result.addError("BAPConfig.constraint.FunctionMinNumber", args);
		}
		//Max 63 Functions
		if (this.getTransferFunctions().size() > 63) {
			Object[] args = new Object[] { getLsgConfig().getLsg().getName(), getLsgConfig().getName(),getName() };
			result.addError("BAPConfig.constraint.FunctionMaxNumber", args);
		}
		// Each distinct function is checked once for more than one TX or more than one RX transfer
		// function.
		Iterator transferFunctions4FunctionIter = this.getFunctions().iterator();
		while (transferFunctions4FunctionIter.hasNext()) {
			BAPFunction nextFunction = (BAPFunction) transferFunctions4FunctionIter.next();
			if (!hasValidTransferFunctions4Function(nextFunction)) {
				Object[] args = new Object[] { getLsgConfig().getLsg().getName(), getLsgConfig().getName(),getName(),  nextFunction.getName() };
				result.addError("BAPConfig.constraint.TXRXNumber", args);
			}		
		}
		
		// check transfer functions
		Iterator transferFunctionIter = this.getTransferFunctions().iterator();
		while (transferFunctionIter.hasNext()) {
			AbstractBAPTransferFunction nextTransfer = (AbstractBAPTransferFunction) transferFunctionIter.next();
			nextTransfer.checkConstraints(result);
		}
	}
	
	/**
	 * Runs once per distinct function, so a function shared by several transfer functions reports
	 * at most one error. For example, ids 0, 64 or null are rejected, and 1 or 63 pass.
	 */
	protected void checkCommonConstraints(ConstraintCheckResult result){
		// protocol id must be set and within 1..63
		Iterator functionIter = this.getFunctions().iterator();
		while (functionIter.hasNext()) {
			BAPFunction nextFunction = (BAPFunction) functionIter.next();
			if (nextFunction.getProtocolId() == null || nextFunction.getProtocolId().intValue() < 1 || nextFunction.getProtocolId().intValue() > 63) {
				Object[] args = new Object[] { getLsgConfig().getLsg().getName(), getLsgConfig().getName(), getName(), nextFunction.getName()};
				result.addError("BAPConfig.constraint.FunctionId", args);
			}
		}
	}
	
	
	
	/**
	 * This returns the set of all TransferFunctions related to the <code>function</code>.
	 * 
	 * @param function
	 * @return set of AbstractBAPTransferFunctions
	 */
	
	@SuppressWarnings({ "unchecked" })
	public Collection getTransferFunctions4Function(BAPFunction function) {
		HashSet relatedTransfers = new HashSet();
		Iterator it = this.getTransferFunctions().iterator();
		while (it.hasNext()) {
			AbstractBAPTransferFunction nextTransfer = (AbstractBAPTransferFunction) it.next();
			// Matches by identity, not equals, so an equal but different function instance is not
			// treated as related.
			if (nextTransfer.getFunction() == function) {
				relatedTransfers.add(nextTransfer);
			}
		}
		return relatedTransfers;
	}

	/**
	 * This returns the messages of all receiving TransferFunctions.
	 * 
	 * @return set of messages
	 */
	
	@SuppressWarnings({ "unchecked" })
	public Collection getRxMessages() {
		HashSet rxMessages = new HashSet();
		Iterator it = this.getTransferFunctions().iterator();
		while (it.hasNext()) {
			AbstractBAPTransferFunction nextTransfer = (AbstractBAPTransferFunction) it.next();
			// Transfer functions that are not sending count as receiving.
			if (! nextTransfer.isSending()) {
				rxMessages.addAll(nextTransfer.getMessages());
			}
		}
		return rxMessages;
	}

	/**
	 * This returns the messages of all sending TransferFunctions.
	 * 
	 * @return set of messages
	 */
	
	@SuppressWarnings({ "unchecked" })
	public Collection getTxMessages() {
		HashSet txMessages = new HashSet();
		Iterator it = this.getTransferFunctions().iterator();
		while (it.hasNext()) {
			AbstractBAPTransferFunction nextTransfer = (AbstractBAPTransferFunction) it.next();
			if (nextTransfer.isSending()) {
				txMessages.addAll(nextTransfer.getMessages());
			}
		}
		return txMessages;
	}
	
	@SuppressWarnings({ "unchecked" })
	private AbstractBAPTransferFunction addTransferFunction(AbstractBAPTransferFunction newTransferFunction) {
		getTransferFunctions().add(newTransferFunction);
		newTransferFunction.setBAPConfig(this);
		return newTransferFunction;
	}

	public AbstractBAPTransferFunction addTransferFunction() {
		// The LSG config decides the concrete transfer function type, so the LSG config must be
		// set first.
		AbstractBAPTransferFunction newTransferFunction = getLsgConfig().getNewTransferFunction();
		return addTransferFunction(newTransferFunction);
	}

	@SuppressWarnings({ "unchecked" })
	public Object copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
		// Each transfer function is copied through its own copy method and attached to the new
		// config. The copy then points at the same function block as the source, and that block
		// lists both configs.
		BAPConfig copy = (BAPConfig) super.copy(reg, copyMap);
		for (Object element : getTransferFunctions()) {
			AbstractBAPTransferFunction bapTransferFunction = (AbstractBAPTransferFunction) element;
			copy.addTransferFunction((AbstractBAPTransferFunction) bapTransferFunction.copy(reg, copyMap));
		}
		if (getBAPFBlock() != null) {
			copy.resetBAPFBlock(getBAPFBlock());
		}
		return copy;
	}

	/**
	 * Detaches this config from its function block and removes all of its transfer functions.
	 */
	@SuppressWarnings({ "unchecked" })
	public void release() {
		unsetBAPFBlock();
		// Iterates over a snapshot, because removeTransferFunction changes the live set, and
		// changing a HashSet while iterating it directly would throw
		// ConcurrentModificationException.
		for (Object bapTransferFunctionObj : new HashSet(getTransferFunctions())) {
			AbstractBAPTransferFunction bapTransferFunction = (AbstractBAPTransferFunction) bapTransferFunctionObj;
			this.removeTransferFunction(bapTransferFunction);
		}
	}


	/**
	 *  check the transferfunction for a given function.
	 *  A function may have at most one TX transfer function and at most one RX transfer function assigned.
	 */
	@SuppressWarnings({ "unchecked" })
	public boolean hasValidTransferFunctions4Function (BAPFunction function) {
		Collection transfers = getTransferFunctions4Function(function);
		// Zero or one related transfer function always passes. Example: three transfer functions
		// with two sending and one receiving give sendingTransfers size 2, so the result is false.
		if (transfers.size() <= 1) {
			return true;
		}
		Collection sendingTransfers = new HashSet();
		Collection receivingTransfers = new HashSet();
		Iterator it = transfers.iterator();
		while (it.hasNext()) {
			AbstractBAPTransferFunction transfer = (AbstractBAPTransferFunction) it.next();
			if (transfer.isSending()) {
				sendingTransfers.add(transfer);
			}
			else {
				receivingTransfers.add(transfer);
			}
		}
		return (sendingTransfers.size() <= 1) && (receivingTransfers.size() <= 1);
	}


	/**
	 * @param result
	 */
	public void checkBAPConstraints(ConstraintCheckResult result) {
		// Protocol id errors are added before count and TX/RX errors, so the result lists them in
		// that order.
		checkCommonConstraints(result);
		checkFunctionConstraints(result);
	}

	public ValueHolderInterface getBapFBlockValueHolder() {
		return bapFBlockValueHolder;
	}

	public void setBapFBlockValueHolder(ValueHolderInterface bapFBlockValueHolder) {
		this.bapFBlockValueHolder = bapFBlockValueHolder;
	}

	@Override
	public boolean isAllowedToDelete(UserAsRole pUserAsRole) {
		return false;
	}

	@Override
	public boolean isAllowedToModify(UserAsRole pUserAsRole) {
		return false;
	}

	@Override
	public final AbstractBAPLsgConfig getOwner() {
		return getLsgConfig();
	}
}
