/*
 * Persists where one signal sits inside a CAN message structure: start byte, start bit and
 * multiplex settings, with the length taken from the linked signal. The setters check ranges and
 * then mark the owning message structure dirty, so most changes need a structure to be set first.
 * The bit-position helpers turn the byte/bit pair into absolute bit numbers, with different rules
 * for Intel and Motorola byte order, and the overlap checks use those numbers. The back-reference
 * sets for sub-infos, signal triggerings and configuration assignments are kept in step by prim
 * methods that the linked objects call. The module and bus queries read through those sets.
 */
package de.evrirel.eedb.network.businessobjects.can;

import de.evrirel.eedb.network.businessobjects.ConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment4SignalPosition;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.IConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.MessageSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.SubInfoOwner;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.Assert;
import de.tellevo.util.CompareTo;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.BatchFetch;
import org.eclipse.persistence.annotations.BatchFetchType;
import org.eclipse.persistence.annotations.Convert;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Entity for one signal placement; its owner is always the message structure held in
 * backMessageStructure, and the signal link is kept two-way through setSignal and unsetSignal.
 */
@Entity
@Table(name = "C_SIGPOS")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class SignalPosition extends ConfigurableVersionPart implements
		FlexibleUserOfSignal
{

	public static final String[] DIFF_KEY_ATTRIBUTES = { "startByte", "startBit" };

	public static final String[] DIFF_COMPONENTS = { "signal" };

	public static final String[] DIFF_ATTRIBUTES = { "multiplexFlag", "multiplexCode" };

	private static final String[] SORT_ATTRIBUTES = { "signalId" };

	@ManyToOne(targetEntity = Signal.class)
	@JoinColumn(name = "C_SIGNAL_ID")
	private Signal signal;

	/**
	 * Read-only copy of the same join column used by signal; insertable and updatable are false,
	 * so JPA writes the column only through the signal relation.
	 */
	@Column(name = "C_SIGNAL_ID", insertable = false, updatable = false)
	private BigInteger signalId = null;

	@Column(name = "MUX_FLAG")
	@Convert("BooleanConverter")
	private boolean multiplexFlag = false;

	@Column(name = "MUX_CODE")
	private Integer multiplexCode = null;

	@ManyToOne(targetEntity = MessageStructure.class)
	@JoinColumn(name = "C_MESSSTRUCT_ID")
	private ValueHolderInterface backMessageStructure;

	@OneToMany(targetEntity = MessageSubInfo.class, mappedBy = "pos")
	private Set<MessageSubInfo> backSubInfos;

	@Column(name = "START_BIT")
	private Integer startBit;

	@Column(name = "START_BYTE")
	private Integer startByte;

	@OneToMany(targetEntity = CANSignalTriggering.class, mappedBy = "signalPosition")
	private Set<CANSignalTriggering> backCANSignalTriggerings;

	/**
	 * Cascade ALL with orphanRemoval means an assignment removed from this set is also deleted
	 * from the database.
	 */
	@OneToMany(targetEntity = ConfigurationAssignment4SignalPosition.class, mappedBy = "owner", cascade =
	{ CascadeType.ALL }, orphanRemoval = true)
	@BatchFetch(BatchFetchType.JOIN)
	private Set<ConfigurationAssignment4SignalPosition> configAssignments;

	/**
	 * Length is not stored here but taken from the signal, so with no signal every length-based
	 * result below (bit ranges, first and last bit) is null or "???".
	 */
	public final Integer getLength()
	{
		if (this.getSignal() != null)
		{
			return this.getSignal().getLength();
		}
		else
			return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int compareTo(DBObject o)
	{
		if (o instanceof SignalPosition)
		{
			final SignalPosition signalPosition = (SignalPosition) o;
			// Compares the superclass result first, then message structure, start byte, start bit,
			// multiplex code and signal, passed in that order to the tie-breaking helper.
			return CompareTo.lexCompareToWithFallBack(
					super.compareTo((IConfigurableVersionPart) signalPosition),
					this.getMessageStructure(),
					signalPosition.getMessageStructure(),
					this.getStartByte(),
					signalPosition.getStartByte(),
					this.getStartBit(),
					signalPosition.getStartBit(),
					this.getMultiplexCode(),
					signalPosition.getMultiplexCode(),
					this.getSignal(),
					signalPosition.getSignal());
		}
		else
		{
			return super.compareTo(o);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int compareTo(IConfigurableVersionPart obj)
	{
		if (obj instanceof SignalPosition)
		{
			// Sends SignalPosition arguments to the DBObject overload, so both entry points give
			// the same ordering.
			return compareTo((DBObject) obj);
		}
		return super.compareTo(obj);
	}

	@Override
	public void initializeAssociations()
	{
		super.initializeAssociations();
		// Resets every association to an empty holder or set, leaving the position with no signal
		// and no owner until they are set.
		this.backMessageStructure = new ValueHolder();
		this.backSubInfos = new HashSet<MessageSubInfo>();
		this.backCANSignalTriggerings = new HashSet<CANSignalTriggering>();
		this.signal = null;
		this.configAssignments = new HashSet<ConfigurationAssignment4SignalPosition>();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SignalPosition copy(final ObjectRegistry reg,
			final Map<VersionPart, VersionPart> copyMap)
	{
		// The copy is linked to the same signal instance, not a copy of it; setSignal also
		// registers the copy with that signal.
		final SignalPosition copy = (SignalPosition) super.copy(reg, copyMap);

		if (this.getSignal() != null)
		{
			copy.setSignal(this.getSignal());
		}

		return copy;
	}

	@Override
	public void release()
	{
		super.release();

		// Loops over a snapshot of the set, so changes that the removal calls make to the
		// triggering set do not disturb the loop.
		for (final CANSignalTriggering strg : new ArrayList<CANSignalTriggering>(this
				.getCANSignalTriggerings()))
		{
			strg.getMessageTriggering().removeSignalTriggering(strg);
		}

		// Removes this position from the signal's list of positions and clears the link.
		unsetSignal();
	}

	@Override
	protected ConfigurationAssignment4SignalPosition createNewConfigurationAssignment()
	{
		return new ConfigurationAssignment4SignalPosition();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Collection<ConfigurationAssignment4SignalPosition> getConfigurationAssignments()
	{
		// Read-only view; add assignments through addConfigurationAssignment so that the owner
		// back-link is set as well.
		return Collections.unmodifiableCollection(this.configAssignments);
	}

	@Override
	protected void addConfigurationAssignment(ConfigurationAssignment ca)
	{
		final ConfigurationAssignment4SignalPosition tca = (ConfigurationAssignment4SignalPosition) ca;
		this.configAssignments.add(tca);
		// Sets the assignment's back-reference to this position so both sides of the mapping
		// agree.
		tca.primSetOwner(this);
	}

	@Override
	public void removeConfigurationAssignment(ConfigurationAssignment cfgAss)
	{
		// Releases the assignment before dropping it; with orphanRemoval, dropping it from the set
		// deletes it.
		cfgAss.release();
		this.configAssignments.remove(cfgAss);
	}

	public Integer getLengthMux()
	{
		// Needs a message structure; the value comes from it and not from this position.
		return this.getMessageStructure().getLengthMux();
	}

	public Integer getMultiplexCode()
	{
		return this.multiplexCode;
	}

	public String getName()
	{
		// Calls getName on the signal directly, so this throws when no signal is set; the "???"
		// fallback covers only a null signal name.
		return SignalPosition.getName(this.getByteAndBitRangeAsString(), this
				.getSignal().getName());
	}

	/**
	 * {@inheritDoc}
	 */
	public final Signal getSignal()
	{
		return this.signal;
	}

	public Integer getStartBitMux()
	{
		return this.getMessageStructure().getStartBitMux();
	}

	public Integer getStartByteMux()
	{
		return this.getMessageStructure().getStartByteMux();
	}

	public boolean isMultiplexFlag()
	{
		return this.multiplexFlag;
	}

	public boolean isBigSignalsAlignmentIncorrect()
	{
		// True only when the signal is longer than 32 bits and does not start at bit 0, for
		// example length 40 with start bit 3.
		return ((this.getLength() != null) && (this.getLength() > 32) && (this
				.getStartBit() != null) && (this.getStartBit() != 0));
	}

	void primSetMultiplexCode(Integer multiplexCode)
	{
		this.multiplexCode = multiplexCode;

		// Marks the owning structure dirty, so a message structure must be set before the code can
		// change.
		this.getOwner().markAsDirty();
	}

	/**
	 * {@inheritDoc}
	 */
	public void primSetSignal(Signal newSignal)
	{
		this.signal = newSignal;
	}

	/**
	 * {@inheritDoc}
	 */
	public void resetSignal(Signal signal)
	{
		resetSignalLocal(signal);
	}

	protected void resetSignalLocal(Signal signal)
	{
		this.unsetSignal();
		this.setSignal(signal);
	}

	public void setMultiplexCode(Integer multiplexCode)
	{
		// The position that carries the multiplex flag may not also carry a multiplex code.
		if (this.isMultiplexFlag())
		{
			throw new IllegalArgumentException(
					"Setting of Multiplex Code is only allowed when Multiplex Flag is not set.");
		}

		this.primSetMultiplexCode(multiplexCode);
	}

	public void setMultiplexFlag(boolean multiplexFlag)
	{
		if (multiplexFlag)
		{
			// Turning the flag on clears it on every other position of the same structure, so at
			// most one position per structure holds it. Turning it off leaves the others as they
			// are.
			for (final SignalPosition sigPos : this.getOtherSignalPositions())
			{
				sigPos.setMultiplexFlag(false);
			}

			// The position holding the flag cannot keep a code, in line with the check in
			// setMultiplexCode.
			this.primSetMultiplexCode(null);
		}

		this.multiplexFlag = multiplexFlag;

		this.getOwner().markAsDirty();
	}

	public void setName(String name)
	{
		// The name is always derived from the byte/bit range and the signal name, so it cannot be
		// set.
		throw new UnsupportedOperationException();
	}

	void setSignal(Signal signal)
	{
		this.primSetSignal(signal);
		// Updates both sides of the link; signal must not be null here, since
		// primAddSignalPosition is called on it.
		signal.primAddSignalPosition(this);
	}

	@Override
	public String toString()
	{
		return "("
				+ getStartByteAsString()
				+ "["
				+ getBitRangeAsString()
				+ "]"
				+ ": "
				+ getSignal() + ")";
	}

	public void unsetSignal()
	{
		if (this.getSignal() != null)
		{
			// Removes the back-reference on the signal before clearing the field, so the signal no
			// longer lists this position.
			this.getSignal().primRemoveSignalPosition(this);
			this.primSetSignal(null);
		}
	}

	@Override
	public Map<String, Object> getAllDiffArguments()
	{
		Map<String, Object> arguments = super.getAllDiffArguments();

		// Adds the two key attributes as strings under the same names as DIFF_KEY_ATTRIBUTES.
		arguments.put("startByte", getStartByteAsString());
		arguments.put("startBit", getStartBitAsString());

		return arguments;

	}

	@Override
	public String getDiffName()
	{
		// Leaves the {0} placeholder unfilled and calls the signal directly, so a signal must be
		// set.
		return "{0} '" + getSignal().getName() + "' " + getStartByteAsString()
				+ " " + getStartBitAsString();
	}

	public boolean hasIncorrectDBCAttributes()
	{
		// Null whenever start byte, start bit or length (that is, the signal) is missing.
		return (this.getFirstBitPosition() == null);
	}

	public static String getName(String byteAndBitRangeAsString,
			String signalName)
	{
		return String.format(
				"(%s) %s",
				byteAndBitRangeAsString,
				((signalName != null) ? signalName : "???"));
	}

	public final String getBitRangeAsString()
	{
		if ((this.getStartBit() == null) || (this.getLength() == null))
		{
			return "???";
		}
		else
		{
			int signalLength = this.getLength();
			// The end bit is not wrapped at the byte boundary: start bit 3 with length 6 gives
			// "3..8". A length of 1 gives just "3".
			int endBit = this.getStartBit() + signalLength - 1;

			return (getStartBitAsString() + ((signalLength == 1) ? "" : ".." + Integer
					.toString(endBit)));
		}
	}

	public final String getBitRangeMod8AsString()
	{
		if ((this.getStartBit() == null) || (this.getLength() == null))
		{
			return "???";
		}
		else
		{
			int signalLength = this.getLength();
			// Same as getBitRangeAsString but with the end bit taken modulo 8: start bit 3, length
			// 6 gives (3+6-1)%8 = 0, so "3..0".
			int endBitMod8 = ((this.getStartBit() + signalLength) - 1) % 8;

			return (getStartBitAsString() + ((signalLength == 1) ? "" : ".." + Integer
					.toString(endBitMod8)));
		}
	}

	public final String getByteAndBitRangeAsString()
	{
		if (this.getStartByte() == null)
		{
			return "???";
		}
		else
		{
			// For example start byte 2, start bit 3, length 6 gives "2:3..8".
			return (getStartByteAsString() + ":" + getBitRangeAsString());
		}
	}

	public final String getByteAndBitRangeMod8AsString()
	{
		if (this.getStartByte() == null)
		{
			return "???";
		}
		else
		{
			return (getStartByteAsString() + ":" + getBitRangeMod8AsString());
		}
	}

	public final Integer getFirstBitPosition()
	{
		if ((this.getStartByte() != null) && (this.getStartBit() != null)
				&& (this.getLength() != null))
		{
			return getFirstBitPosition(
					this.getStartByte(),
					this.getStartBit(),
					this.getLength());
		}
		else
		{
			return null;
		}
	}

	/**
	 * Returns the absolute number of the least significant bit, with bytes numbered from 1 and
	 * bits from 0. Intel: the start bit is the LSB, so byte 2, bit 3 gives 11. Motorola: the start
	 * bit is the MSB and the LSB lies in a later byte.
	 */
	final int getFirstBitPosition(int sByte, int sBit, int length)
	{
		int lsb = 0;
		if (getSignal().isWordTypeIntel())
		{
			lsb = ((sByte - 1) * 8) + sBit;
		}
		else
		{
			// Absolute number of the Motorola MSB; if the signal fits in the bits left in this
			// byte, the LSB is in the same byte.
			int msb = ((sByte - 1) * 8) + sBit;
			if (((msb + 1) % 8) == 0)
			{
				if (length <= 8)
				{
					lsb = msb - (length - 1);
				}
				else
				{
					int lsbInc = 0;
					if (((length - 8) % 8) == 0)
					{
						lsbInc = 16;
					}
					else
						lsbInc = ((length - 8) % 8);

					// MSB at bit 7 of its byte. Example: byte 1, bit 7, length 12 gives lsbInc
					// (12-8)%8 = 4 and lsb = 8*(1+0+1)-4 = 12, so bits 12..15 of byte 2 plus bits
					// 0..7 of byte 1.
					lsb = (8 * (sByte + ((length - 8) / 8 + 1))) - lsbInc;
				}
			}
			else
			{
				// Number of bits from the MSB down to bit 0 of its byte; for byte 1, bit 3 this is
				// 4.
				int modulo = ((msb + 1) % 8);

				if (modulo >= length)
				{
					lsb = msb - (length - 1);
				}
				else
				{

					int lsbInc = 0;
					if (((length - (modulo)) % 8) == 0)
					{
						lsbInc = 16;
					}
					else
						lsbInc = ((length - (modulo)) % 8);

					// Example: byte 1, bit 3, length 6 gives modulo 4, lsbInc (6-4)%8 = 2 and lsb
					// = 8*(1+0+1)-2 = 14, so bits 0..3 of byte 1 and bits 14..15 of byte 2.
					lsb = (8 * (sByte + ((length - (modulo)) / 8 + 1)))
							- lsbInc;
				}
			}
		}
		return lsb;
	}

	public final Integer getLastBitPosition()
	{
		if ((this.getStartByte() != null) && (this.getStartBit() != null)
				&& (this.getLength() != null))
		{
			return getLastBitPosition(
					this.getStartByte(),
					this.getStartBit(),
					this.getLength());
		}
		else
		{
			return null;
		}
	}

	final int getLastBitPosition(int sByte, int sBit, int length)
	{
		int msb = 0;
		if (getSignal().isWordTypeIntel())
		{
			// Intel: the MSB lies length-1 bits above the LSB; byte 2, bit 3, length 6 gives 11+5
			// = 16.
			msb = getFirstBitPosition(sByte, sBit, length) + (length - 1);
		}
		else
		{
			// Motorola: the start byte and bit already name the MSB, so length does not change the
			// result.
			msb = ((sByte - 1) * 8) + sBit;
		}
		return msb;
	}

	public final Integer getFirstBitPosition4NoKMatrixExp()
	{
		if ((this.getStartByte() != null) && (this.getStartBit() != null))
		{
			return getFirstBitPosition4NoKMatrixExp(
					this.getStartByte(),
					this.getStartBit());
		}
		else
		{
			return null;
		}
	}

	final int getFirstBitPosition4NoKMatrixExp(int sByte, int sBit)
	{
		int lsb = 0;
		// Linear numbering that ignores byte order: byte 2, bit 3 gives 11 for both layouts.
		lsb = ((sByte - 1) * 8) + sBit;
		return lsb;
	}

	public final Integer getLastBitPosition4NoKMatrixExp()
	{
		if ((this.getStartByte() != null) && (this.getStartBit() != null)
				&& (this.getLength() != null))
		{
			return getLastBitPosition4NoKMatrixExp(
					this.getStartByte(),
					this.getStartBit(),
					this.getLength());
		}
		else
		{
			return null;
		}
	}

	final int getLastBitPosition4NoKMatrixExp(int sByte, int sBit, int length)
	{
		int msb = 0;
		// Always the first linear bit plus length-1, whatever the byte order.
		msb = getFirstBitPosition4NoKMatrixExp(sByte, sBit) + (length - 1);
		return msb;
	}

	/**
	 * {@inheritDoc}
	 */
	public final MessageStructure getMessageStructure()
	{
		return (MessageStructure) this.backMessageStructure.getValue();
	}

	final Collection<Module> getModules()
	{
		return getModules(null);
	}

	final Collection<Module> getModules(Configuration cfg)
	{
		Collection<Module> modules = new HashSet<Module>();
		// A null cfg applies no configuration filter; sub-infos without an owner, info owner or
		// owning module are skipped.
		for (MessageSubInfo subInfo : this.backSubInfos)
		{

			if ((subInfo.getOwner() != null)
					&& (subInfo.getOwner().getInfoOwner() != null)
					&& (subInfo.getOwner().getInfoOwner().getOwningModule() != null)
					&& ((cfg == null) || subInfo.getOwner().isActive(cfg)))
			{
				modules.add(subInfo.getOwner().getInfoOwner()
						.getOwningModule());
			}
		}
		return modules;
	}

	final Collection<ProcessingModule> getProcessingModules()
	{
		Collection<ProcessingModule> modules = new HashSet<ProcessingModule>();
		for (MessageSubInfo subInfo : this.backSubInfos)
		{
			final Module mod = subInfo.getOwningModule();
			if (mod instanceof ProcessingModule)
				modules.add((ProcessingModule) mod);
		}
		return modules;
	}

	protected Collection<SignalPosition> getOtherSignalPositions()
	{
		final Collection<SignalPosition> sigPositions = new ArrayList<SignalPosition>();

		// Copies the structure's positions so that removing this position leaves the structure's
		// own collection unchanged.
		sigPositions.addAll(this.getMessageStructure().getSignalPositions());
		sigPositions.remove(this);

		return sigPositions;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final MessageStructure getOwner()
	{
		return getMessageStructure();
	}

	final Collection<Module> getParentObjectsWithoutMessageStructure()
	{
		return getModules();
	}

	final Collection<Module> getParentsWithoutStructureIgnoringRangesAndZu1Trafos(
			Factory fct)
	{
		Collection<Module> modules = new HashSet<Module>();
		for (MessageSubInfo subInfo : this.getSubInfos())
		{
			SubInfoOwner owner = subInfo.getOwner();

			// Adds the owning module only when the owner is not null and either is outside a range
			// or belongs to a module that the factory's user may not modify.
			if (!(((owner != null) && owner.belongsToRange() && owner
					.getOwningModule().isAllowedToModify(fct.getUser())) || (owner == null)))
				modules.add(owner.getOwningModule());
		}
		// When the loaded sub-infos give nothing and the position is persisted, sub-infos are read
		// by posId through the factory and their owning modules are added.
		if (modules.isEmpty() && (this.getId() != null))
		{
			for (Object subInfo : fct.readAllObjectsWithAttribute(
					MessageSubInfo.class, "posId", this.getId()))
			{
				if ((subInfo instanceof MessageSubInfo)
						&& (((AbstractSubInfo) subInfo).getOwningModule() != null))
				{
					modules.add(((AbstractSubInfo) subInfo).getOwningModule());
				}
			}
		}
		return modules;
	}

	public final Integer getStartBit()
	{
		return this.startBit;
	}

	public final String getStartBitAsString()
	{
		if (this.startBit != null)
		{
			return this.startBit.toString();
		}
		else
		{
			return null;
		}
	}

	public final Integer getStartByte()
	{
		return this.startByte;
	}

	public final String getStartByteAsString()
	{
		if (this.startByte != null)
		{
			return this.startByte.toString();
		}
		else
		{
			return null;
		}
	}

	public Collection<MessageSubInfo> getSubInfos()
	{
		return Collections.unmodifiableSet(this.backSubInfos);
	}

	boolean hasParentObjectsWithoutMessageStructure()
	{
		return (!getParentObjectsWithoutMessageStructure().isEmpty());
	}

	public void primAddSubInfo(MessageSubInfo subInfo)
	{
		this.backSubInfos.add(subInfo);
	}

	public void primRemoveSubInfo(MessageSubInfo subInfo)
	{
		this.backSubInfos.remove(subInfo);
	}

	/**
	 * {@inheritDoc}
	 */
	public final void primSetMessageStructure(MessageStructure pMessageStructure)
	{
		this.backMessageStructure.setValue(pMessageStructure);
	}

	public final void setFirstBitPosition(Integer bitPosition)
	{
		if (bitPosition != null)
		{
			// Inverse of the Intel numbering: 13 gives byte 13/8+1 = 2 and bit 13-8 = 5. The byte
			// is set first, so its range check still sees the old start bit.
			int sByte = (bitPosition / 8) + 1;
			setStartByte(sByte);
			int sBit = (bitPosition.intValue()) - ((sByte - 1) * 8);
			setStartBit(sBit);
		}
		else
		{
			setStartByte(null);
			setStartBit(null);
		}

	}

	public final void setStartBit(Integer newStartBit)
	{
		// Bit must be 0..7 or null; null skips both checks and clears the value.
		if ((newStartBit != null)
				&& ((newStartBit > 7) || (newStartBit < 0)))
		{
			throw new IllegalArgumentException(
					"SignalPosition: StartBit must be in the range 0<= bit <=7");
		}

		// Checks the end of the signal with the new start bit against the frame's bit limit; for
		// Motorola this end is the MSB position and not the one further on.
		if ((this.getStartByte() != null) && (newStartBit != null)
				&& (this.getLength() != null)
				&& ((this.getLastBitPosition(
						this.getStartByte(),
						newStartBit,
						this.getLength()) >= MessageStructure.MAX_FRAME_LENGTH_BIT)))
		{
			throw new IllegalArgumentException(
					"SignalPosition: Range must not exceed 512 Bits");
		}

		this.startBit = newStartBit;

		this.getOwner().markAsDirty();
	}

	public final void setStartBitAsString(final String startBit)
	{
		// Trims the text first; Integer.decode also accepts hex such as "0x3" and a leading 0 as
		// octal, and throws on text that is not a number.
		setStartBit(Integer.decode(startBit.trim()));
	}

	public final void setStartByte(Integer newStartByte)
	{
		// Bytes are numbered from 1 up to the frame's byte limit; 0 or a negative value is
		// rejected.
		if ((newStartByte != null)
				&& ((newStartByte > MessageStructure.MAX_FRAME_LENGTH_BYTE) || (newStartByte < 1)))
		{
			throw new IllegalArgumentException(
					"SignalPosition: StartByte must be between 1<= byte <=64");
		}

		if ((newStartByte != null) && (this.getStartBit() != null)
				&& (this.getLength() != null)
				&& ((this.getLastBitPosition(
						newStartByte,
						this.getStartBit(),
						this.getLength()) >= MessageStructure.MAX_FRAME_LENGTH_BIT)))
		{
			throw new IllegalArgumentException(
					"SignalPosition: Range must not exceed 512 Bits");
		}

		this.startByte = newStartByte;

		this.getOwner().markAsDirty();
	}

	public final void setStartByteAsString(final String startByte)
	{
		// Same decoding rules as setStartBitAsString, for example " 0x10 " gives byte 16.
		setStartByte(Integer.decode(startByte.trim()));
	}

	@Override
	public boolean isActive(Configuration cfg)
	{
		// Calls the message structure and the signal directly, so both must be set.
		return (super.isActive(cfg)
				&& getMessageStructure().isInConfiguration(cfg) && this
				.getSignal().isInConfiguration(cfg));
	}

	public void primRemoveCANSignalTriggering(
			final CANSignalTriggering canSignalTriggering)
	{
		Assert.isNotNull(canSignalTriggering);
		this.backCANSignalTriggerings.remove(canSignalTriggering);
	}

	public void primAddCANSignalTriggering(
			final CANSignalTriggering canSignalTriggering)
	{
		Assert.isNotNull(canSignalTriggering);
		this.backCANSignalTriggerings.add(canSignalTriggering);
	}

	public Collection<CANSignalTriggering> getCANSignalTriggerings()
	{
		return Collections
				.unmodifiableCollection((this.backCANSignalTriggerings));
	}

	public Collection<CANSignalTriggering> getCANSignalTriggerings(
			Configuration cfg)
	{
		// Filters a copy, because the getter returns a read-only view of the backing set.
		Collection<CANSignalTriggering> res = new ArrayList<CANSignalTriggering>(
				getCANSignalTriggerings());
		ConfigurationAssignment.filterActive(cfg, res);
		return res;
	}

	public Collection<BusWithMessageTriggerings> getBusses()
	{
		return getBusses(null);
	}

	public Collection<BusWithMessageTriggerings> getBusses(
			Configuration cfg)
	{
		Collection<BusWithMessageTriggerings> res = new HashSet<BusWithMessageTriggerings>();
		for (CANSignalTriggering strg : getCANSignalTriggerings(cfg))
		{
			// Collects the owner of each triggering's message triggering into a set, so a bus used
			// by several triggerings appears once.
			res.add(strg.getMessageTriggering().getOwner());
		}
		return res;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void exchangeSignal(final Signal oldSignal, final Signal newSignal)
	{
		// Compares by identity; the signal is exchanged only when this position points to that
		// exact instance.
		if (this.getSignal() == oldSignal)
		{
			this.resetSignalLocal(newSignal);
		}
	}

	public boolean intersectsWith(SignalPosition pos)
	{
		// Both sides use the byte-order-aware first and last bits; if either is null, no bits are
		// occupied and the result is false.
		return intersectsWith(pos.getFirstBitPosition(),
				pos.getLastBitPosition());
	}

	public boolean intersectsWith(final Integer startPos, final Integer endPos)
	{
		final Collection<Integer> occupiedBitsSigPos1 = getOccupiedBits(this);
		final Collection<Integer> occupiedBitsSigPos2 = getOccupiedBits(
				startPos,
				endPos);

		// Checks each bit of this position against the other bit list, so cost grows with the
		// product of both lengths.
		for (Integer integer : occupiedBitsSigPos1)
		{
			if (occupiedBitsSigPos2.contains(integer))
			{
				return true;
			}
		}

		return false;
	}

	private Collection<Integer> getOccupiedBits(SignalPosition sigPos)
	{

		return getOccupiedBits(
				sigPos.getFirstBitPosition(),
				sigPos.getLastBitPosition());
	}

	private Collection<Integer> getOccupiedBits(final Integer startPos,
			final Integer endPos)
	{

		Collection<Integer> result = new ArrayList<Integer>();
		if ((startPos != null) && (endPos != null))
		{

			int lsb = startPos;
			int msb = endPos;
			// First greater than last happens only for Motorola signals that span bytes, because
			// the LSB then sits in a higher-numbered byte.
			if (lsb > msb)
			{
				// Motorola layout: bits run from the LSB byte down to the MSB byte
				int index = lsb;
				// Adds the LSB's byte from the LSB upward; for lsb 12 this gives 12..15.
				while ((index / 8) == (lsb / 8))
				{
					result.add(index);
					index = index + 1;
				}

				int decrement = 1;
				index = (lsb / 8 - decrement) * 8;
				// Goes back one byte per pass. A byte above the MSB's byte is taken whole, the
				// MSB's byte only up to the MSB, and the loop stops below byte 0. For lsb 12, msb
				// 7 this adds 0..7 and then stops at index -8.
				while ((((msb / 8 == index / 8) && (index <= msb))
						|| (msb / 8 < index / 8)) && (index >= 0))
				{
					while (((index / 8) == (lsb / 8 - decrement) && (index <= msb) && (msb / 8 == index / 8))
							|| ((index / 8) == (lsb / 8 - decrement) && ((msb / 8) < (index / 8))))
					{
						result.add(index);
						index = index + 1;
					}
					decrement = decrement + 1;
					index = (lsb / 8 - decrement) * 8;

				}
			}
			else
			{
				// Ascending range, inclusive at both ends: 11..16 gives six bits.
				for (int i = startPos; i < (endPos + 1); i++)
				{
					result.add(i);
				}
			}
		}
		return result;
	}

	public final BigInteger getSignalId()
	{
		return this.signalId;
	}

	public static String[] sortBy()
	{
		return SORT_ATTRIBUTES;
	}

	@Override
	public void resetTransientData()
	{
		super.resetTransientData();
		// Also resets the owning structure's transient data, so a message structure must be set.
		this.getMessageStructure().resetTransientData();
	}
}
