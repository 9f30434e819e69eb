package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.accessmanagement.AccessControlled;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.AbstractComparisonContext;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.INotRemovableByUser;
import de.evrirel.eedb.network.businessobjects.ModelViolation;
import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.businessobjects.ReleaseException;
import de.evrirel.eedb.network.businessobjects.ReleaseWarning;
import de.evrirel.eedb.network.businessobjects.UnmodifiableReason;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.communication.AbstractOptypeInfo;
import de.evrirel.eedb.network.businessobjects.communication.SignalStreamInfo;
import de.evrirel.eedb.network.businessobjects.global.MOSTBus;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.errorhandling.IllegalAssociationException;
import de.evrirel.eedb.network.factory.Factorable;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.OrderedList;
import de.tellevo.util.CompareTo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * defines an FBlock|Inst|FktID and a list of optype argument IDs
 * 
 */

@Entity
@Table(name = "M_OPTCALL")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
@Access(AccessType.FIELD)
public class OptypeCall extends VersionPart
		implements INotRemovableByUser, Nameable, Factorable, AccessControlled,
		FlexibleUserOfParameter,
		Comparable<OptypeCall> {

	public static final String[] DIFF_KEY_ATTRIBUTES = { "name" };
	public static final String[] DIFF_COMPONENTS = { "optypeCallPositions" };
	public static final String[] DIFF_ATTRIBUTES = { "name", "channel" };

	/**
	 * Possible values for the channel to which the optype belongs
	 */
	public static enum Channel {
		CONTROL("Control"), MOST_HIGH("MOST-High"), ETHERNET("Ethernet"), OTHER("Other");
		
		private String name;
		
		private Channel(String pName) {
			setName(pName);
		}

		public String getName() {
			return name;
		}

		public void setName(String pName) {
			name = pName;
		}
		
		/**
		 * Matches the display name, not the enum constant name, and returns null if nothing
		 * matches. Use valueOf for persisted values instead.
		 */
		public static Channel lookup(String pName) {
			for (Channel channel : values()) {
				if (channel.getName().equals(pName)) {
					return channel;
				}
			}
			return null;
		}

		@Override
		public String toString() {
			return getName();
		}
		
	}
	private static final String MOST_PREFIX = "MOST";
	private static final String BAP_PREFIX = "BAP_";

	/**
	 * Associated optype
	 */
	@Transient
	private AbstractOptype optype;

	/**
	 * Positions of the optype call, ordered by position
	 */
	@OneToMany(targetEntity = OptypeCallPosition.class, mappedBy = "optypeCall", cascade = { CascadeType.ALL }, orphanRemoval = true)
	private OrderedList<OptypeCallPosition> optypeCallPositions = new OrderedList<OptypeCallPosition>();

	/**
	 * Back reference to the associating function
	 */
	@ManyToOne
	@JoinColumn(name = "M_FUNCT_ID")
	private AbstractFunction backFunction;

	/** Target channel for the optype call */
	@Transient
	private Channel channel;

	/**
	 * Back reference to the infos in which this call is used
	 */
	@OneToMany(targetEntity = AbstractOptypeInfo.class, mappedBy = "call")
	private Set<AbstractOptypeInfo> backInfos;

	/** Back reference to the function ID triggerings in which this call is used */
	@OneToMany(targetEntity = FunctionIDTriggering.class, mappedBy = "optypeCall")
	private Set<FunctionIDTriggering> backTriggerings;

	/**
	 * Add an argument at the given position in the list of arguments
	 * 
	 * @param position
	 *            Position of the argument in the list of arguments
	 * @param argument
	 *            Argument to add
	 * @throws ModelViolation
	 *             if a model violation occurs, e.g. a non-unique position or
	 *             invalid position.
	 */
	void addArgument(final int position, final AbstractParameter argument)
			throws ModelViolation, IllegalOptypeCallTransformation {
		// check if optypecall is used by Broadcast control as signal stream
		checkAgainstUsageAsSignalStream();
		
		OptypeCallPosition optypeCallPos = newOptypeCallPosition();
		// The back reference is set before insertion, so the position never sits in the list
		// without its owner.
		optypeCallPos.primSetOptypeCall(this);
		optypeCallPos.setArgument(argument);
		try {
			// The position list rejects a position that is already in use by throwing
			// IllegalArgumentException.
			this.getOptypeCallPositions().add(position, optypeCallPos);
		} catch (IllegalArgumentException iae) {
			// position already taken: keep the argument at the next free
			// position, but report the violation
			getOptypeCallPositions().add(
					getOptypeCallPositions().getNextFreePosition(position),
					optypeCallPos);
			// The position has already been stored at the next free slot, so the call stays
			// changed even though this exception is thrown. Callers must not assume the add was
			// rolled back.
			throw new ModelViolation("OptypeCall.MultipleArgumentPositionUsage",
					iae);
		}
	}

	/**
	 * Add the given argument as the last argument in the list of arguments
	 * 
	 * @param argument
	 *            Argument to add
	 * @return the created {@code OptypeCallPosition}
	 */
	OptypeCallPosition addArgument(final AbstractParameter argument)
			throws IllegalOptypeCallTransformation {
		// check if optypecall is used by Broadcast control as signal stream
		checkAgainstUsageAsSignalStream();
		
		OptypeCallPosition optypeCallPos = newOptypeCallPosition();
		optypeCallPos.primSetOptypeCall(this);
		optypeCallPos.setArgument(argument);
		this.getOptypeCallPositions().add(optypeCallPos);
		return optypeCallPos;
	}

	/**
	 * Creates a {@link OptypeCallPosition}; subclasses may override this to
	 * create a specialised position instead
	 * 
	 * @return a new {@link OptypeCallPosition}
	 */
	protected OptypeCallPosition newOptypeCallPosition() {
		return new OptypeCallPosition();
	}

	@Override
	public Object copy(final ObjectRegistry reg,
			final Map<VersionPart, VersionPart> copyMap) {
		OptypeCall copy = (OptypeCall) super.copy(reg, copyMap);
		// The super copy is expected to give the copy its own list. Each position is then copied
		// and re-pointed at the copy so that the two calls share no positions.
		for (OptypeCallPosition oldPosition : getOptypeCallPositions()) {
			OptypeCallPosition newPosition = (OptypeCallPosition) oldPosition
					.copy(reg, copyMap);
			newPosition.primSetOptypeCall(copy);
			// The original position numbers are kept so that gaps and order match the source call.
			// Adding without them would renumber the positions.
			copy.getOptypeCallPositions().add(oldPosition.getPosition(),
					newPosition);
		}
		return copy;
	}

	@Override
	protected OptypeCall deepCopy(ObjectRegistry reg,
			HashMap<DBObject, DBObject> copyMap) {
		OptypeCall deepCopy = (OptypeCall) super.deepCopy(reg, copyMap);
		// Same rule as in copy: keep each position index and re-point every copied position at the
		// new call.
		for (OptypeCallPosition oldPosition : getOptypeCallPositions()) {
			OptypeCallPosition newPosition = oldPosition
					.deepCopy(reg, copyMap);
			newPosition.primSetOptypeCall(deepCopy);
			deepCopy.getOptypeCallPositions().add(oldPosition.getPosition(),
					newPosition);
		}
		return deepCopy;
	}

	/**
	 * Get the argument list as unmodifiable array, ordered by position
	 * 
	 * @return Argument list as unmodifiable array, ordered by position
	 */
	public Collection<AbstractParameter> getArgumentsOrderByPosition() {
		Collection<AbstractParameter> argumentArray = new ArrayList<AbstractParameter>();
		for (OptypeCallPosition optypeCallPosition : optypeCallPositions) {
			argumentArray.add(optypeCallPosition.getArgument());
		}
		return Collections.unmodifiableCollection(argumentArray);
	}

	/**
	 * Get the complete argument list, ordered by position.
	 * 
	 * @return the complete argument list, ordered by position.
	 */
	public List<AbstractParameter> getAllArgumentsOrderByPosition() {
		List<AbstractParameter> argumentArray = new ArrayList<AbstractParameter>();
		for (OptypeCallPosition optypeCallPosition : optypeCallPositions) {
			// Unlike getArgumentsOrderByPosition, this flattens every argument into its
			// subparameters, still in position order, and returns a modifiable list.
			optypeCallPosition.getArgument().getAllSubparametersWithRecursionCheck(argumentArray);
		}
		return argumentArray;
	}

	/**
	 * Get the associated AbstractFunction
	 * 
	 * @return the associated AbstractFunction
	 */
	public AbstractFunction getFunction() {
		return backFunction;
	}

	/* (non-Javadoc)
	 * @see de.evrirel.eedb.network.businessobjects.Nameable#getName()
	 */
	@Override
	public String getName() {
		// Throws NullPointerException while no optype is set, for example before setTLOptypeName
		// has run.
		return optype.getName();
	}
	
	/**
	 * Get the associated optype
	 * 
	 * @return the associated optype
	 */
	public AbstractOptype getOptype() {
		return optype;
	}

	/**
	 * Get the orderd list of the {@link OptypeCallPosition OptypeCallPositions}
	 * 
	 * @return the orderd list of the {@link OptypeCallPosition
	 *         OptypeCallPositions}
	 */
	public OrderedList<OptypeCallPosition> getOptypeCallPositions() {
		return optypeCallPositions;
	}

	/**
	 * Get the name of the optype, prefixed by its kind, for persistence
	 * 
	 * @return the name of the optype
	 */
	@Access(AccessType.PROPERTY)
	@Column(name = "OPTYPE")
	protected String getTLOptypeName() {
		String name;

		if (optype != null) {
			if (optype instanceof MOSTOptype) {
				// The prefix records the optype kind in the column so that setTLOptypeName can
				// pick MOSTOptype or BAPOptype when reading back. For example, a MOST optype named
				// "Set" is stored as "MOSTSet".
				name = MOST_PREFIX + optype.getName();
			} else if (optype instanceof BAPOptype) {
				name = BAP_PREFIX + optype.getName();
			} else {
				// Only MOST and BAP optypes can be persisted; any other subclass fails here
				// instead of being written without a prefix.
				throw new IllegalStateException();
			}
		} else {
			name = null;
		}

		return name;
	}
	
	/**
	 * Set the optype from its persisted, prefixed name
	 * 
	 * @param pOptype
	 *            the optype
	 */
	protected void setTLOptypeName(String pOptype) throws OptypeException {
		// Throws NullPointerException on a null column value. The MOST prefix is tested first, so
		// a stored name that also begins with "BAP_" never reaches the BAP branch unless it lacks
		// "MOST".
		if (pOptype.startsWith(MOST_PREFIX)) {
			optype = MOSTOptype.named(pOptype
					.substring(MOST_PREFIX.length()));
		} else if (pOptype.startsWith(BAP_PREFIX)) {
			optype = BAPOptype.named(pOptype
					.substring(BAP_PREFIX.length()));
		} else {
			throw new OptypeException();
		}
	}

	@Override
	public void initializeAssociations() {
		super.initializeAssociations();
		this.backFunction = null;
		this.backInfos = new HashSet<AbstractOptypeInfo>();
		this.backTriggerings = new HashSet<FunctionIDTriggering>();
		// Resets every association to an empty state. The backFunction stays null until
		// primSetFunction is called, and callers of getFunction must expect that.
		this.optypeCallPositions = new OrderedList<OptypeCallPosition>();
	}

	@Override
	public boolean isAllowedToDelete(final UserAsRole user) {
		// Access rights are delegated to the owning function, so a call with no function throws
		// NullPointerException here.
		return getFunction().isAllowedToDelete(user);
	}

	@Override
	public boolean isAllowedToModify(final UserAsRole user) {
		return getFunction().isAllowedToModify(user);
	}
	
	private boolean isDeepEqualTo(OptypeCall optCall, AbstractComparisonContext pComparisonContext) {
		// Positions are compared pairwise in list order. Equal sizes let the second iterator
		// advance in step with the first without running out.
		if (this.getOptypeCallPositions().size() != optCall
				.getOptypeCallPositions().size()) {
			return false;
		}
		Iterator<OptypeCallPosition> iterator = this
				.getOptypeCallPositions().iterator();
		Iterator<OptypeCallPosition> otherIterator = optCall
				.getOptypeCallPositions().iterator();
		while (iterator.hasNext()) {
			OptypeCallPosition cp = iterator.next();
			OptypeCallPosition otherCp = otherIterator.next();
			if (!cp.isEqualTo(otherCp, pComparisonContext)) {
				return false;
			}
		}
		return true;
	}

	private boolean isEqualTo(OptypeCall optCall, AbstractComparisonContext pComparisonContext) {
		if (!isShallowEqualTo(optCall, pComparisonContext)) {
			return false;
		}
		return isDeepEqualTo(optCall, pComparisonContext);
	}

	public boolean isEqualTo(Object obj, AbstractComparisonContext pComparisonContext) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (obj instanceof OptypeCall) {
			return isEqualTo((OptypeCall) obj, pComparisonContext);
		} else {
			return false;
		}
	}
	
	private boolean isShallowEqualTo(OptypeCall optCall, AbstractComparisonContext pComparisonContext) {

		// Two calls with no optype are shallow-equal. Otherwise equality depends on the optype
		// comparison within the given context.
		if (this.getOptype() == null) {
			if (optCall.getOptype() != null)
				return false;
		} else if (!this.getOptype().isEqualTo(optCall.getOptype(), pComparisonContext))
			return false;

		return true;
	}

	/**
	 * Move the given position down by one
	 * 
	 * @param optCallPos
	 *            the position
	 */
	public void movePositionDown(OptypeCallPosition optCallPos) {
		getOptypeCallPositions().movePositionDown(optCallPos);
	}

	/**
	 * Move the given position up by one
	 * 
	 * @param optCallPos
	 *            the position
	 */
	public void movePositionUp(OptypeCallPosition optCallPos) {
		getOptypeCallPositions().movePositionUp(optCallPos);
	}

	/**
	 * used internally
	 * 
	 * @param newFunction
	 *            New associated AbstractFunction
	 */
	public void primSetFunction(AbstractFunction newFunction) {
		backFunction = newFunction;
	}

	/**
	 * Releases the positions and detaches this call from its function
	 * 
	 * @throws IllegalAssociationException
	 *             if the call is still used by an info or a triggering
	 */
	protected void release() throws IllegalAssociationException {
		// Only the first blocking info or triggering is named in the exception, even when several
		// exist.
		if (!getInfos().isEmpty()) {
			Module mod = getInfos().iterator().next().getOwningModule();
			throw new IllegalRemoveOptypeCallDueToModuleException(this, mod);
		}
		if (!backTriggerings.isEmpty()) {
			MOSTBus bus = backTriggerings.iterator().next().getOwner();
			throw new IllegalRemoveOptypeCallDueToBusException(this, bus);
		}
		// Positions are released before the call detaches from its function. The two checks above
		// run first, so a blocked release changes nothing.
		for (Object element : getOptypeCallPositions()) {
			((OptypeCallPosition) element).release();
		}
		getFunction().primRemoveOptype(this);
	}

	@Override
	public void release(Factory reg) {
		try {
			release();
		} catch (IllegalAssociationException e) {
			// Turns the checked association error into an unchecked one, because this overload
			// cannot throw it.
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public void releaseCheck(UserAsRole user, Factory reg)
			throws ReleaseException {
		getFunction().releaseCheck(user, reg);
	}

	@Override
	public List<ReleaseWarning> releaseWarn() {
		return Collections.emptyList();
	}

	/**
	 * Remove the argument at the given position in the list of arguments
	 * 
	 * @param position
	 *            Position of the argument in the list of arguments
	 * @throws IllegalRemoveOptypeCallPositionException
	 *             if an exception occurrs.
	 */
	public void removeArgument(int position) throws IllegalRemoveOptypeCallPositionException, IllegalOptypeCallTransformation {
		// check if optypecall is used by Broadcast control as signal stream
		checkAgainstUsageAsSignalStream();
		
		// The position is released before it is removed from the list, and the owner is marked
		// dirty so the change gets saved.
		OptypeCallPosition optCallPos = getOptypeCallPositions().getAt(position);
		optCallPos.release();
		getOptypeCallPositions().remove(position);
		getOwner().markAsDirty();
	}

	@Override
	public void setName(String name) {
		// The name always comes from the optype, so it cannot be set directly.
		throw new UnsupportedOperationException();
	}

	/**
	 * used internally
	 * 
	 * @param newOptype
	 *            New associated optype
	 */
	void setOptype(AbstractOptype newOptype) {
		optype = newOptype;
	}

	@Override
	public String toString() {
		return getOptype().getName() + " = " + optypeCallPositions.toString();
	}

	/**
	 * Returns the list of all params references by this optype call
	 * 
	 * @return the list
	 */
	public Set<AbstractParameter> getAllParameters() {
		Set<AbstractParameter> allParameters = new HashSet<AbstractParameter>();
		for (AbstractParameter parameter : getArgumentsOrderByPosition()) {
			for (Element e : parameter.getAllChildrenVersions()) {
				if (e instanceof AbstractParameter) {
					allParameters.add((AbstractParameter) e);
				}
			}
		}
		return allParameters;
	}

	@Override
	public String getDiffName() {
		return "{0} " + this.getOptype().getName();
	}

	@Override
	public List<UnmodifiableReason> getUnmodifiableReasons(UserAsRole pUser,
			ObjectRegistry pReg) {
		return Collections.emptyList();
	}
	
	/**
	 * Get the channel to which the optypecall belongs
	 * @return the channel
	 */
	public Channel getChannel() {
		return channel;
	}

	/**
	 * Set the channel to which the optype call belongs
	 * @param pChannel The channel to set.
	 */
	public void setChannel(Channel pChannel) {
		channel = pChannel;
	}

	@Override
	public final AbstractFunction getOwner() {
		return getFunction();
	}
	
    @Access(AccessType.PROPERTY)
    @Column(name = "CHANNEL")
	protected String getTLChannel() {
		// The enum constant name (for example "MOST_HIGH") is persisted, not the display name
		// "MOST-High". Renaming a constant therefore breaks reading of stored rows, because
		// valueOf in setTLChannel throws IllegalArgumentException for unknown text.
		return (channel != null ? channel.name() : null);
	}

    protected void setTLChannel(String pChannel) {
		channel = (pChannel != null ? Channel.valueOf(pChannel) : null);
	}

	/**
	 * used internally
	 */
	public void primAddInfo(AbstractOptypeInfo info) {
		backInfos.add(info);
	}

	/**
	 * used internally
	 */
	public void primRemoveInfo(AbstractOptypeInfo info) {
		backInfos.remove(info);
	}
	
	public Collection<AbstractOptypeInfo> getInfos() {
		return backInfos;
	}
	
	public SignalStreamInfo isUsedSignalStream() {
		// an OptypeCall may only be used exclusively, either as a simple Broadcast-Control Signal Stream, or simple 
		// Broadcast Control
		// only in this case, a signalStream-Info may exist
		// otherwise, the operation is prohibitted !
	
		Iterator<AbstractOptypeInfo> optypeCalls = getInfos().iterator();
		// only the first info is examined
		if(optypeCalls.hasNext()) {
			AbstractOptypeInfo optypeCall = optypeCalls.next();
			if (optypeCall instanceof SignalStreamInfo) {
				return (SignalStreamInfo) optypeCall;
			}
		}
		return null;
	}
	
	/**
	 * Checks if the optype call is used by Broadcast Control as signal stream and
	 * throws a corresponding exception in this case.
	 * 
	 * @throws  IllegalOptypeCallTransformation
	 *             if the optyoe call is used by Broadcast <br>
	 *             Control as signal stream
	 */
	public void checkAgainstUsageAsSignalStream() throws IllegalOptypeCallTransformation {
		SignalStreamInfo info = isUsedSignalStream();
		if (info != null) {
			throw new IllegalOptypeCallTransformation(info);
		}
	}
	
	/**
	 * Returns the specific parameter stream case this optype call calls if it is a signal stream otherwise null is returned
	 * @return see above
	 */
	public ParameterStreamCase isSignalStream() {
		// A signal stream call has exactly one position, holding a MOST parameter with a simple
		// stream property. The first case of that property is taken as the stream case.
		if (getOptypeCallPositions().size() != 1) {
			return null;
		}
		OptypeCallPosition callPos = getOptypeCallPositions().iterator().next();
		if (!(callPos.getArgument() instanceof MOSTParameter)) {
			return null;
		}
		MOSTParameter parameter = (MOSTParameter) callPos.getArgument();
		if (!(parameter.getProperty() instanceof ParameterStreamProperty)) {
			return null;
		}
		ParameterStreamProperty prop = (ParameterStreamProperty) parameter.getProperty();
		if (!prop.isSimpleStream()) {
			return null;
		}
		ParameterStreamCase psc = (ParameterStreamCase) prop.getCases().iterator().next();
		return psc.isSignalStreamCase() ? psc : null;
	}
	
	/**
	 * Returns the length in bits of the whole
	 * optypecall or null if not all alternative of one
	 * choice-parameter are the same length
	 * @return (see above)
	 */
	public Integer getLength() {
		// Example: positions of 8, 16 and 8 bits give 32. A single position of unknown length,
		// such as a choice with alternatives of different lengths, makes the whole result null.
		int res = 0;
		for (OptypeCallPosition p : getOptypeCallPositions()) {
			Integer pl = p.getLength();
			if (pl == null) {
				return null;
			}
			res += pl;
		}
		return res;
	}
	
	/**
	 * Computes the offset (i.e. bit shift) of the given OptypeCallPosition
	 * in a OptypeCallTransferBuffer (regarding choice parameter)
	 * If the length of the optype call is choice parameter dependent
	 * (see {@link #getLength()}), the offset cannot be computed.
	 * 
	 * @param pos
	 *            optype call position in optype call
	 * @return offset in bits or null if the length is choice parameter dependent
	 */
	public Integer getOffset(OptypeCallPosition pos) {
		// The offset is the sum of the lengths of the positions before the given one. For lengths
		// 8, 16 and 8, the third position starts at 24. The lookup uses identity, so an equal but
		// distinct position object is not found.
		int res = 0;
		for (OptypeCallPosition p : getOptypeCallPositions()) {
			if (pos == p) {
				return res;
			}
			Integer pl = p.getLength();
			if (pl == null) {
				// Only lengths before the given position matter. An unknown length after it does
				// not prevent the result.
				return null;
			}
			res += pl;
		}
		throw new IllegalArgumentException("given call position does not belong to optype call");
	}
	
	/**
	 * add a FunctionIDTriggering to this optypeCall
	 */
	public void primAddTriggering(FunctionIDTriggering trg) {
		backTriggerings.add(trg);
	}
	
	public void primRemoveTriggering(FunctionIDTriggering trg) {
		backTriggerings.remove(trg);
	}
	
	public Collection<FunctionIDTriggering> getFunctionIDTriggerings() {
		return Collections.unmodifiableCollection(backTriggerings);
	}
	
	public Collection<MOSTBus> getBusses(Configuration cfg) {
		Collection<MOSTBus> res = new HashSet<MOSTBus>();
		for (FunctionIDTriggering trg : backTriggerings) {
			// A null configuration means that every triggering counts, whether active or not. The
			// set removes duplicate buses.
			if (cfg == null || trg.isActive(cfg)) {
				res.add(trg.getOwner());
			}
		}
		return res;
	}
	
	public Collection<MOSTBus> getBusses() {
		return getBusses(null);
	}
	
	@Override
	public void exchangeParameter(AbstractParameter oldPar, AbstractParameter newPar) {
		for (OptypeCallPosition call : getOptypeCallPositions()) {
			call.exchangeParameter(oldPar, newPar);
		}
	}

	@Override
	public int compareTo(OptypeCall o) {
		// The ordering depends only on the optype, so two calls to the same optype compare as 0
		// even when their arguments differ.
		return CompareTo.compareTo(this.getOptype(), o.getOptype());
	}
}
