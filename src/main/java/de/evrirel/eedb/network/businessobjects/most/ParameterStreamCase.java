/*
 * Models one case of a stream parameter property as a JPA entity holding two separately numbered
 * lists: field positions backed by parameters and field positions backed by signals. Adding a
 * field creates a position that points back at this case, puts it in the matching list, and
 * usually registers the parameter or signal with the owning parameter through
 * addConfigurationHierarchically. Removing fields releases positions and renumbers the rest from
 * 1. Bit offsets of signal fields follow from the lengths of the signals before them. Byte order
 * lives in a transient field that is persisted through property accessors, cleared when parameter
 * fields change, and derived from signal signedness by setByteOrder().
 */
package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.ModelViolation;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.FlexibleUserOfSignal;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.communication.SignalStreamSubInfo;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.errorhandling.IllegalAssociationException;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.util.IntegerRange;
import de.tellevo.collection.OrderedList;
import de.tellevo.collection.OrderedList1;
import de.tellevo.util.Assert;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "M_PROP_CASE")
@DiscriminatorValue("Stream")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public class ParameterStreamCase extends ParameterPropertyCase implements FlexibleUserOfSignal, FlexibleUserOfParameter {
	
	/**
	 * The byte order is derived from the field items (or more precise signals) of this case.
	 */
	public enum ByteOrder {
		LittleEndian,
		BigEndian;
	}
	

	/**
	 * Not mapped directly; it is stored through getTLByteOrder and setTLByteOrder, so null means
	 * not determined and is persisted as SQL null.
	 */
	@Transient
	private ByteOrder byteOrder;
	
	/**
	 * Property names of this case: the two lists and the description plus getByteOrderAsString,
	 * which yields an empty string instead of null.
	 */
	public static final String[] DIFF_COMPONENTS = new String[] { "fieldPositions",	"streamSignalFieldPositions",};
	public static final String[] DIFF_ATTRIBUTES = new String[] { "description", "byteOrderAsString", };


	/**
	 * Parameter-backed positions; backStreamCase on the position owns the relation, all operations
	 * cascade and a position dropped from the list is deleted as an orphan.
	 */
	@OneToMany(targetEntity=StreamFieldPosition.class, mappedBy="backStreamCase", cascade=CascadeType.ALL, orphanRemoval=true)
	protected OrderedList1<StreamFieldPosition> fieldPositions;
	
	/**
	 * Signal-backed positions, kept and numbered independently of the parameter positions, with
	 * the same cascade and orphan rules.
	 */
	@OneToMany(targetEntity=StreamSignalFieldPosition.class, mappedBy="backStreamCase", cascade=CascadeType.ALL, orphanRemoval=true)
	protected OrderedList1<StreamSignalFieldPosition> streamSignalFieldPositions;
	
	@Column(name = "DESCRIPTION")
	private String description = "";

	@Column(name = "BIT_TRUEDESC")
	private String streamValueStart;

	@Column(name = "BIT_FALSEDESC")
	private String streamValueEnd;
	
	/**
	 * Not persisted; when false, hasInvalidEnumValue checks only the lowest value of the range.
	 */
	@Transient
	private boolean rangeEditable;

	/**
	 * Inserts a parameter field at a given position. If the list rejects that position with
	 * IllegalArgumentException, the field is still added at the position from getNextFreePosition
	 * and ModelViolation is thrown afterwards, so the caller gets an exception although the list
	 * already holds the new field.
	 */
	public void addField(int position, boolean cyclic, AbstractParameter parameter) throws ModelViolation {
		StreamFieldPosition fieldPosition = new StreamFieldPosition(this);
		fieldPosition.setField(parameter);
		fieldPosition.setCyclic(cyclic);
		try{
			this.getFieldPositions().add(position, fieldPosition);
		}catch(IllegalArgumentException iae){
			//Falls das nicht funktioniert, einen freien positionswert bestimmen
			this.getFieldPositions().add(this.getFieldPositions().getNextFreePosition(position), fieldPosition);
			throw new ModelViolation("ParameterStreamCase.MultipleArgumentPositionUsage", iae);
		}
		// A change to the parameter fields discards any byte order derived earlier.
		this.setByteOrder(null);
		// Registration needs both a property and a parameter; a case not yet attached only records
		// the position.
		if(this.getProperty() != null && this.getParameter() != null){
			this.getParameter().addConfigurationHierarchically(parameter);
		}
	}

	/**
	 * Appends a parameter field at the end of the list. checkAgainstUsageAsSignalStream runs first
	 * and may throw IllegalOptypeCallTransformation, in which case nothing is added; this overload
	 * needs getParameter() to be non-null.
	 */
	public void addField(boolean cyclic, AbstractParameter parameter) throws IllegalOptypeCallTransformation {
		
		this.getParameter().checkAgainstUsageAsSignalStream();

		StreamFieldPosition fieldPosition = new StreamFieldPosition(this);
		fieldPosition.setField(parameter);
		fieldPosition.setCyclic(cyclic);
		this.getFieldPositions().add(fieldPosition);
		this.setByteOrder(null);
		if(this.getProperty() != null && this.getParameter() != null){
			this.getParameter().addConfigurationHierarchically(parameter);
		}
	}

	@Override
	public IntegerRange getIndicator(){
		return this.indicator;
	}

	/**
	 * Same as addField(boolean, AbstractParameter) but rethrows the checked exception wrapped in a
	 * RuntimeException, for callers that cannot declare it.
	 */
	public void addFieldNoException(boolean cyclic, AbstractParameter parameter) {
		try {
			addField(cyclic, parameter);
		} catch (IllegalOptypeCallTransformation e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Appends a signal field; unlike the parameter overloads, adding a signal leaves the byte
	 * order as it is.
	 */
	public void addField(boolean cyclic, Signal signal) {
		StreamSignalFieldPosition fieldPosition = new StreamSignalFieldPosition(this);
		fieldPosition.setSignal(signal);
		fieldPosition.setCyclic(cyclic);
		// Die neue Position wird an das Ende der Liste angefuegt
		this.getStreamSignalFieldPositions().add(fieldPosition);
		
		if(this.getProperty() != null && this.getParameter() != null){
			this.getParameter().addConfigurationHierarchically(signal);
		}
	}

	/**
	 * Appends a cyclic parameter field and returns the new position; getProperty().getParameter()
	 * is used without checks, so the case must already belong to a property with a parameter.
	 */
	public StreamFieldPosition addField(AbstractParameter parameter){
		StreamFieldPosition fieldPosition = new StreamFieldPosition(this);
		fieldPosition.setField(parameter);
		fieldPosition.setCyclic(true);
		getFieldPositions().add(fieldPosition);
		this.getProperty().getParameter().addConfigurationHierarchically(parameter);
		this.setByteOrder(null);
		return fieldPosition;
	}

	/**
	 * Kopiert diesen Case inklusive Feldpositionen.
	 */
	@Override
	public Object copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
		// super.copy copies the case itself; both position lists are copied here, and each copy is
		// re-pointed at the new case before being added so its backStreamCase refers to the copy,
		// not to this case.
		ParameterStreamCase copy = (ParameterStreamCase)super.copy(reg, copyMap);
		// Die Feldpositionen muessen explizit kopiert werden!!!
		for (StreamFieldPosition oldFieldPos : this.getFieldPositions() ){
			StreamFieldPosition newFieldPos = (StreamFieldPosition) oldFieldPos.copy(reg, copyMap);
			newFieldPos.setStreamCase(copy);
			copy.getFieldPositions().add(newFieldPos);
		}
		// ebenso muessen die StreamSignalFieldPositions explizit kopiert werden!!!
		for (Object oldStreamSignalFieldPositionObj : this.getStreamSignalFieldPositions() ){
			StreamSignalFieldPosition oldStreamSignalFieldPosition = (StreamSignalFieldPosition)oldStreamSignalFieldPositionObj;
			StreamSignalFieldPosition newStreamSignalFieldPosition = 
								(StreamSignalFieldPosition) oldStreamSignalFieldPosition.copy(reg, copyMap);
			newStreamSignalFieldPosition.setStreamCase(copy);
			copy.getStreamSignalFieldPositions().add(newStreamSignalFieldPosition);
		}
		return copy;
	}

	@Override
	protected ParameterStreamCase deepCopy(ObjectRegistry reg,
			HashMap<DBObject, DBObject> copyMap) {
		// Same pattern as copy, with the shared copyMap passed to every position so objects
		// reached twice map to one copy.
		ParameterStreamCase deepCopy = (ParameterStreamCase)super.deepCopy(reg, copyMap);
		// Die Feldpositionen muessen explizit kopiert werden!!!
		for (StreamFieldPosition fieldPos : this.getFieldPositions() ){
			StreamFieldPosition newFieldPos = (StreamFieldPosition) fieldPos.deepCopy(reg, copyMap);
			newFieldPos.setStreamCase(deepCopy);
			deepCopy.getFieldPositions().add(newFieldPos);
		}
		// Die SignalStreamFieldPositions muessen explizit kopiert werden!!!
		for (StreamSignalFieldPosition streamPos : this.getStreamSignalFieldPositions() ){
			StreamSignalFieldPosition newStreamPos = streamPos.deepCopy(reg, copyMap);
			newStreamPos.setStreamCase(deepCopy);
			deepCopy.getStreamSignalFieldPositions().add(newStreamPos);
		}
		return deepCopy;
	}

	public Collection<AbstractFieldPosition> getCyclicFields() {
		// A HashSet, so the result has no order even though both lists are ordered.
		Collection<AbstractFieldPosition> answer = new HashSet<AbstractFieldPosition>();
		for(StreamFieldPosition fieldPosition : this.getFieldPositions()) {
			if(fieldPosition.isCyclic()) {
				answer.add(fieldPosition);
			}
		}
		for(Object streamSignalFieldPositionObj : this.getStreamSignalFieldPositions()){
			StreamSignalFieldPosition streamSignalFieldPosition = (StreamSignalFieldPosition)streamSignalFieldPositionObj;
			if(streamSignalFieldPosition.isCyclic()) {
				answer.add(streamSignalFieldPosition);
			}
		}
		return answer;
	}

	public OrderedList<StreamFieldPosition> getFieldPositions() {
		return this.fieldPositions;
	}

	/**
	 * Returns an unmodifiable set of the parameters behind the parameter positions; a parameter
	 * used at two positions appears once.
	 */
	public Collection<AbstractParameter> getFields() {
		return this.getFieldsFrom(this.getFieldPositions());
	}

	/**
	 * Liefert alle Streamfields dieses Case.
	 * @return die Streamfelder
	 */
	public Collection<AbstractFieldPosition> getAllFields(){
		// Parameter positions come first, then signal positions, each in list order.
		Collection<AbstractFieldPosition> coll = new ArrayList<AbstractFieldPosition>();
		coll.addAll(this.getFieldPositions());
		coll.addAll(this.getStreamSignalFieldPositions());
		return coll;
	}
	
	/*
	 * a helper method to get the contained fields fram a given type of fieldPositions
	 * */
	private Collection<AbstractParameter> getFieldsFrom(Collection<StreamFieldPosition> fieldPositions){
		Collection<AbstractParameter> fields = new HashSet<AbstractParameter>();
		for(StreamFieldPosition streamFieldPos : fieldPositions) {
			fields.add(streamFieldPos.getField());
		}
		return Collections.unmodifiableCollection(fields);
	}

	@Override
	public void initializeAssociations() {
		// Both lists are replaced with new empty ones, so positions held before are no longer in
		// this case's lists.
		super.initializeAssociations();
		this.fieldPositions = new OrderedList1<StreamFieldPosition>();
		this.streamSignalFieldPositions = new OrderedList1<StreamSignalFieldPosition>();
	}

	/**
	 * Compares description and byte order (both null-aware), then the sizes of both lists, then
	 * each position pairwise in list order, so equal contents in a different order compare
	 * unequal. The size checks keep the second iterator from running out while it is advanced in
	 * step.
	 */
	private boolean isEqualTo(ParameterStreamCase streamCase,
			AbstractComparisonContext pComparisonContext) {
		if (!super.isEqualTo(streamCase, pComparisonContext))
			return false;
		if (this.getDescription() == null) {
			if (streamCase.getDescription() != null)
				return false;
		} else if (!this.getDescription().equals(streamCase.getDescription()))
			return false;
		if (this.getByteOrder() == null) {
			if (streamCase.getByteOrder() != null)
				return false;
		} else if (!this.getByteOrder().equals(streamCase.getByteOrder()))
			return false;
		
		if(getFieldPositions().size() != streamCase.getFieldPositions().size()){
			return false;
		}
		
		if(getStreamSignalFieldPositions().size() != streamCase.getStreamSignalFieldPositions().size()){
			return false;
		}
		
		Iterator<StreamFieldPosition> it1 = getFieldPositions().iterator();
		Iterator<StreamFieldPosition> it2 = streamCase.getFieldPositions().iterator();
		while(it1.hasNext()){
			StreamFieldPosition position1 = it1.next();
			StreamFieldPosition position2 = it2.next();
			if(!position1.isEqualTo(position2, pComparisonContext)) {
				return false;
			}
				
		}
		
		Iterator<StreamSignalFieldPosition> it11 = getStreamSignalFieldPositions().iterator();
		Iterator<StreamSignalFieldPosition> it21 = streamCase.getStreamSignalFieldPositions().iterator();
		while(it11.hasNext()){
			StreamSignalFieldPosition position1 = it11.next();
			StreamSignalFieldPosition position2 = it21.next();
			if(!position1.isEqualTo(position2, pComparisonContext)) {
				return false;
			}
		}

		
		return true;
	}

	@Override
	public boolean isEqualTo(Object obj, AbstractComparisonContext pComparisonContext) {
		if (this == obj){
			return true;
		}
		if (obj == null){
			return false;
		}
		if (obj instanceof ParameterStreamCase) {
			return isEqualTo((ParameterStreamCase) obj, pComparisonContext);
		}
		// Nicht vom gleichen Typ
		return false;
	}

	/**
	 * Reordering is delegated to the matching OrderedList; the overloads pick the parameter or the
	 * signal list by argument type.
	 */
	public void movePositionDown(StreamFieldPosition fieldPos) {
		this.getFieldPositions().movePositionDown(fieldPos);
	}

	public void movePositionDown(StreamSignalFieldPosition fieldPos) {
		this.getStreamSignalFieldPositions().movePositionDown(fieldPos);
	}

	public void movePositionUp(StreamFieldPosition fieldPos) {
		this.getFieldPositions().movePositionUp(fieldPos);
	}
	
	public void movePositionUp(StreamSignalFieldPosition fieldPos) {
		this.getStreamSignalFieldPositions().movePositionUp(fieldPos);
	}
	
	
	@SuppressWarnings("unchecked")
	protected void release() throws IllegalRemoveStreamSignalFieldPositionException{
		//StreamFieldPositions aufloesen
		for(StreamFieldPosition fieldPos : this.getFieldPositions()){
			fieldPos.release();
		}
		//SignalStreamFieldPositions auch
		for(StreamSignalFieldPosition fieldPos : this.getStreamSignalFieldPositions() ){
			fieldPos.release();
		}
	}
	
	/**
	 * Releases the position before removing it, then renumbers the remaining parameter positions
	 * from 1; no logger is passed, so renumbering is not logged.
	 */
	public void removeField(StreamFieldPosition fieldPos){
		fieldPos.release();
		this.getFieldPositions().remove(fieldPos);
		checkAndCorrectPositions(this.getFieldPositions(), null);
	}
	
	/**
	 * The type of the first element decides which list all elements are removed from, so a mixed
	 * collection is removed from one list only. Removal and renumbering come first, then each
	 * element is released by its concrete type. An empty collection does nothing.
	 */
	public void removeFields(Collection<? extends AbstractFieldPosition> pFieldPositions) throws IllegalRemoveStreamSignalFieldPositionException{
		if(!pFieldPositions.isEmpty()){
			Object streamPosObj = pFieldPositions.iterator().next();
			if(streamPosObj instanceof StreamFieldPosition){
				this.getFieldPositions().removeAll(pFieldPositions);
				checkAndCorrectPositions(this.getFieldPositions(), null);
			}else{
				this.getStreamSignalFieldPositions().removeAll(pFieldPositions);
				checkAndCorrectPositions(this.getStreamSignalFieldPositions(), null);
			}
		}
		for(Object fieldPosObj : pFieldPositions){
			if(fieldPosObj instanceof StreamFieldPosition){
				StreamFieldPosition fieldPos = (StreamFieldPosition)fieldPosObj;
				fieldPos.release();
			}else if (fieldPosObj instanceof StreamSignalFieldPosition){
				StreamSignalFieldPosition fieldPos = (StreamSignalFieldPosition)fieldPosObj;
				fieldPos.release();
			}
		}
	}

	@Override
	public String toString() {
		// Shows the indicator in hex and the parameter positions; signal positions are not listed,
		// and the indicator must be non-null.
		return "(" + this.getIndicator().toHexString() + ", "
				+ this.getFieldPositions() + ")";
	}

	/**
	 * Fuegt ein zyklisches Signalfeld am Ende der Liste hinzu.
	 */
	public StreamSignalFieldPosition addField(Signal signal){
		// Unlike addField(boolean, Signal), the property and its parameter are used without null
		// checks, so the case must be attached.
		StreamSignalFieldPosition signalFieldPosition = new StreamSignalFieldPosition(this);
		signalFieldPosition.setSignal(signal);
		signalFieldPosition.setCyclic(true);
		// Die neue Position wird einfach an das Ende der Liste angefuegt
		getStreamSignalFieldPositions().add(signalFieldPosition);
		// Setze dadurch das Signal im Parameter
		this.getProperty().getParameter().addConfigurationHierarchically(signal);
		return signalFieldPosition;
	}

	/**
	 * Inserts a signal field at a given position. If the position is rejected, the field is
	 * appended to the end instead and ModelViolation is thrown afterwards, so the list already
	 * holds it.
	 */
	public void addField(int position, boolean cyclic, Signal signal) throws ModelViolation {
		StreamSignalFieldPosition fieldPosition = new StreamSignalFieldPosition(this);
		fieldPosition.setSignal(signal);
		fieldPosition.setCyclic(cyclic);
		try{
			this.getStreamSignalFieldPositions().add(position, fieldPosition);
		}catch(IllegalArgumentException iae){
			//hat nicht funktioniert -> also als letztes
			this.getStreamSignalFieldPositions().add(fieldPosition);
			throw new ModelViolation("ParameterStreamCase.MultipleArgumentPositionUsage", iae);
		}
		if(this.getProperty() != null && this.getParameter() != null){
			this.getParameter().addConfigurationHierarchically(signal);
		}
	}

	public OrderedList<StreamSignalFieldPosition> getStreamSignalFieldPositions() {
		return this.streamSignalFieldPositions;
	}
	
	
	public Set<Signal> getSignals(){
	    // Signals of all signal positions; a signal used twice appears once.
	    Set<Signal> allSignals = new HashSet<Signal>();
	    for (StreamSignalFieldPosition streamSignalFieldPosition : streamSignalFieldPositions) {
	        allSignals.add(streamSignalFieldPosition.getSignal());
	    }
	    return allSignals;
	}
	
	/**
	 * Ein Stream-Parameter besitzt entwerder Signal- oder Parameter-Stream Positionen 
	 * oder aber keine von beiden.
	 */
	public boolean isSignalStreamCase(){
		// An empty case counts as both a signal and a parameter stream case; a case with only
		// parameter positions returns false here.
		return (getStreamSignalFieldPositions().isEmpty() && getFieldPositions().isEmpty()) ||
		 		(!getStreamSignalFieldPositions().isEmpty());
	}
	
	/**
	 * Beachte, dass die Offset-Information von allen Feldern abhaengig ist, die
	 * sich vor diesem Feld befinden.
	 * Example:
	 * p1 length=5
	 * p2 length=5
	 * -> fuer p2 liefern wir 5 zurueck -> innerhalb dieses Case befindet sich p2 5 Bits vom Anfang des Case entfernt.
	 * @param pos
	 * @pre pos liegt in diesem Case!!
	 * @return der Offset der gewuenschten Position oder null, falls keine Information vorliegt
	 */
	public Integer getOffsetWithinSignalStreamCase(StreamSignalFieldPosition pos){ 
		// Sums the lengths of the signal positions before pos, e.g. lengths 5 and 3 before a third
		// position give 8. Returns null if this is not a signal stream case or any earlier
		// position has no length. If pos is not in the list, the loop ends and
		// Assert.isTrue(false) is reached.
		if(!isSignalStreamCase()) return null;
		int res = 0;
		for(StreamSignalFieldPosition p : this.getStreamSignalFieldPositions()){
			if(p == pos) return res;
			if(p.getLength() != null){
				res += p.getLength().intValue();
			}else{
				return null;
			}
		}
		Assert.isTrue(false);
		return null;
	}
	
	/**
	 * StartByte der gesuchten Position. Siehe getOffsetWithinSignalStreamCase fuer Details
	 */
	public Integer getStartByteWithinSignalStreamCase(StreamSignalFieldPosition pos){
		Integer offset = getOffsetWithinSignalStreamCase(pos);
		// Bytes are counted from 1: offset 13 gives 1 + 13 / 8 = byte 2.
		return offset == null ? null : Integer.valueOf(1 + offset.intValue()/8);
	}

	/**
	 * StartBit der gesuchten Position. Siehe getOffsetWithinSignalStreamCase fuer Details
	 */
	public Integer getStartBitWithinSignalStreamCase(StreamSignalFieldPosition pos){
		Integer offset = getOffsetWithinSignalStreamCase(pos);
		// Bit within that byte, counted from 0: offset 13 gives 13 % 8 = 5.
		return offset == null ? null : Integer.valueOf(offset.intValue() % 8);
	}
	
	/**
	 * Ein Stream-Parameter besitzt entwerder Signal- oder Parameter-Stream Positionen oder auch keine von beiden.
	 */
	public boolean isParameterStreamCase(){
		// A case with only signal positions returns false here; an empty one returns true.
		return (getStreamSignalFieldPositions().isEmpty() && getFieldPositions().isEmpty()) ||
		(!getFieldPositions().isEmpty());
	}
	
	@SuppressWarnings("unchecked")
	public void removeField(StreamSignalFieldPosition fieldPos) throws IllegalRemoveStreamSignalFieldPositionException{
		// A signal position still used by sub infos cannot be removed; the exception names the
		// module that owns the first sub info, reached through its owner and info owner.
		if ( !fieldPos.getSubInfos().isEmpty() ) {
			Module mod = fieldPos.getSubInfos().iterator().next().getOwner().getInfoOwner().getOwningModule();
			throw new IllegalRemoveStreamSignalFieldPositionException(fieldPos, mod);
		}
		// Released before removal, then the remaining signal positions are renumbered from 1.
		fieldPos.release();
		this.getStreamSignalFieldPositions().remove(fieldPos);
		checkAndCorrectPositions(this.getStreamSignalFieldPositions(), null);
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String pDescription) {
		this.description = pDescription;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Collection<AbstractParameter> getAllSubparametersWithRecursionCheck(Collection<AbstractParameter> pVisitedParameters) {
		// Collects into the caller's pVisitedParameters and returns that same collection; each
		// field parameter recurses with it, and the recursion check relies on that shared
		// collection.
		super.getAllSubparametersWithRecursionCheck(pVisitedParameters);
		for(Object streamFieldPositionObj : this.getFieldPositions() ){
			StreamFieldPosition streamFieldPosition = (StreamFieldPosition) streamFieldPositionObj;
			AbstractParameter field = streamFieldPosition.getField();
			field.getAllSubparametersWithRecursionCheck(pVisitedParameters);
		}
		return pVisitedParameters;
	}

	public ByteOrder getByteOrder() {
		return this.byteOrder;
	}

	public void setByteOrder(ByteOrder pByteOrder) {
		this.byteOrder = pByteOrder;
	}
	
	/**
	 * Empty string instead of null, so diffs and displays need no null handling.
	 */
	public String getByteOrderAsString() {
		return this.byteOrder == null ? "" : byteOrder.name();
	}

	
	/**
	 * BigEndian, wenn es ein Unsigned-Signal gibt, sonst LittleEndian.
	 */
	public void setByteOrder() {
		// The first unsigned signal decides: BigEndian as soon as one is found, LittleEndian if
		// all signals are signed or there are none.
		for (StreamSignalFieldPosition streamSignalFieldPosition : this.getStreamSignalFieldPositions()) {
			if (!streamSignalFieldPosition.getSignal().isSigned()) {
				this.setByteOrder(ByteOrder.BigEndian);
				return;
			}
		}
		this.setByteOrder(ByteOrder.LittleEndian);
	}
	
	public boolean isHighLowByteOrder(){
		// Only BigEndian counts as high-low; null and LittleEndian both give false.
		return this.getByteOrder() == ByteOrder.BigEndian;
	}
	
	public IllegalAssociationException isReleasable(){
		// null means releasable; only signal positions are consulted, and the first blocking
		// reason found is returned.
		return canReleaseStreamSignalFieldPositions();
	}

	public IllegalAssociationException canReleaseStreamSignalFieldPositions(){
		for(StreamSignalFieldPosition o : this.getStreamSignalFieldPositions()){
			IllegalAssociationException ex = o.isReleasable();
			if(ex != null){
				return ex;
			}
		}
		return null;
	}


	/**
	 * Because the field is transient, JPA reads BYTE_ORDER through this getter; the enum name is
	 * stored and null stays null.
	 */
	@Column(name = "BYTE_ORDER")
	@Access(AccessType.PROPERTY)
	protected String getTLByteOrder(){
		return byteOrder != null ? byteOrder.toString() : null;
	}
	
	
	protected void setTLByteOrder(String pByteOrder){
		if(pByteOrder != null){
			// valueOf needs the stored text to match a constant name exactly, otherwise it throws
			// IllegalArgumentException.
			this.byteOrder = ByteOrder.valueOf(pByteOrder);
		}else{
			this.byteOrder = null;
		}
	}
	
	
	/**
	 * Nummeriert die Feldpositionen fortlaufend ab 1 neu, falls sie nicht geordnet sind.
	 * Ist ein Logger angegeben, werden die neuen Positionen protokolliert.
	 */
	public void checkAndCorrectPositions(OrderedList<? extends AbstractFieldPosition> positions, Logger log){
	    // Renumbers only if some position is off, e.g. positions 1, 3, 4 become 1, 2, 3 in the
	    // list's iteration order.
	    if( !hasDisorderedPositions(positions) )
	        return;
	    
		StringBuffer sb = new StringBuffer();
		// The ArrayList gives index access; setPosition changes the position objects themselves,
		// which are shared with the list.
		List<AbstractFieldPosition> list = new ArrayList<AbstractFieldPosition>(positions);
		for(int i = 0; i< list.size(); i++){
			int newPos = i+1;
			if(log!=null){
				// Building the log text needs getParameter() to be non-null, but only when a
				// logger is given.
				sb.append("\nStream-Parameter:").append(getParameter().getNameAndNumber()).append(list.get(i).toString()).append(" -> new pos: ").append(newPos);
			}
			list.get(i).setPosition(newPos);
		}
		
		if(log != null){
			log.info(sb.toString());;
		}
	}
	
	/**
	 * The element at index i must have position i + 1; positions 1, 2, 4 give true at the third
	 * element, and an empty list is never disordered.
	 */
	public boolean hasDisorderedPositions(OrderedList<? extends AbstractFieldPosition> positions){
		List<AbstractFieldPosition> list = new ArrayList<AbstractFieldPosition>(positions);
		for(int i = 0; i< list.size(); i++){
			int pos = list.get(i).getPosition();
			if(pos != (i+1) ){
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void exchangeSignal(Signal oldSignal, Signal newSignal) {
		// Each signal position decides for itself whether it uses oldSignal; parameter positions
		// are not touched.
		for(StreamSignalFieldPosition pos : this.getStreamSignalFieldPositions()) {
			pos.exchangeSignal(oldSignal, newSignal);
		}
	}

	@Override
	public void exchangeParameter(AbstractParameter oldPar,
			AbstractParameter newPar) {
		// Counterpart of exchangeSignal for parameter positions; signal positions are not touched.
		for(StreamFieldPosition pos : this.getFieldPositions()) {
			pos.exchangeParameter(oldPar, newPar);
		}
	}
	
	@Override
	public ParameterStreamProperty getProperty(){
		// Narrows the inherited property; a property of another type fails here with
		// ClassCastException.
		return (ParameterStreamProperty) super.getProperty();
	}

	/**
	 * Free-text start and end values; hasInvalidShortStreamValue checks their length.
	 */
	public final String getStreamValueStart() {
		return this.streamValueStart;
	}

	public final void setStreamValueStart(String streamValueStart) {
		this.streamValueStart = streamValueStart;
	}

	public final String getStreamValueEnd() {
		return this.streamValueEnd;
	}

	public final void setStreamValueEnd(String streamValueEnd) {
		this.streamValueEnd = streamValueEnd;
	}

	public boolean hasDiscriminator(Class<? extends ParameterProperty> type){
		// isAssignableFrom lets subclasses of type match; false when the property has no
		// discriminator property, and a property must be present.
		return getProperty().getDiscriminatorProperty() != null &&
			type.isAssignableFrom(getProperty().getDiscriminatorProperty().getClass());
	}
	
	public boolean isInvalidShortStreamValue(String value){
		// Only with a short-stream discriminator: a 256-character value is invalid, 255 characters
		// is fine, and null never is.
		return hasDiscriminator(ParameterShortStreamProperty.class) && value != null &&
			value.length() > 255;
	}
	
	public boolean hasInvalidShortStreamValue(){
		return isInvalidShortStreamValue(getStreamValueStart()) ||
			isInvalidShortStreamValue(getStreamValueEnd()); 
	}
	
	public boolean hasInvalidNumberValue(){
		// The lowest and highest values of the case are checked against the number discriminator's
		// range; without such a discriminator the result is false.
		return hasInvalidNumberValue(getLowestValue()) ||
		hasInvalidNumberValue(getHighestValue()); 
	}
	
	public boolean hasInvalidNumberValue(BigInteger value){
		if(!hasDiscriminator(ParameterNumberProperty.class)){
			return false;
		}

		return ((ParameterNumberProperty)getProperty().getDiscriminatorProperty()).isOutsideRange(value);
	}
	
	public boolean hasInvalidEnumValue(){
		// && binds tighter than ||, so the highest value is checked only when the range is
		// editable.
		return hasInvalidEnumValue(getLowestValue()) ||
			   isRangeEditable() && hasInvalidEnumValue(getHighestValue()); 
	}
	
	public boolean hasInvalidEnumValue(BigInteger value){
		if(!hasDiscriminator(ParameterEnumerationProperty.class)){
			return false;
		}

		return ((ParameterEnumerationProperty)getProperty().getDiscriminatorProperty()).isOutsideRange(value);
	}
	
	public void setValue(String value, boolean isLowest) {
		// The lowest value goes through setLowestValue, the highest through
		// setHighestValueIgnoringLowest on the same indicator.
		if (isLowest) {
			getIndicator().setLowestValue(value);
		} else {
			getIndicator().setHighestValueIgnoringLowest(value);
		}
	}
	
	/**
	 * Transient UI state that also decides whether hasInvalidEnumValue looks at the highest value.
	 */
	public final boolean isRangeEditable() {
		return rangeEditable;
	}

	public final void setRangeEditable(boolean rangeEditable) {
		this.rangeEditable = rangeEditable;
	}
}
