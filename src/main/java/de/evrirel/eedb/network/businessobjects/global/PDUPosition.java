/*
 * A PDU placed at an offset inside a frame, persisted with its own per-configuration assignments
 * and ordered by a number nr that also serves as its list position. The frame back-reference is
 * set with primSetFrame. The PDU link is kept two-sided: setPdu registers this position with the
 * PDU and unsetPDU removes it. StructureInfo back-references gathered in backInfos drive the
 * lookups of modules, parent elements and frame-wide Zu1 transformations. release tears down frame
 * triggerings and transformations while the PDU is still set, and only then drops the PDU.
 */
package de.evrirel.eedb.network.businessobjects.global;

import de.evrirel.eedb.network.businessobjects.ConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.ConfigurationAssignment;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.IConfigurableVersionPart;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.TriggeredMessage;
import de.evrirel.eedb.network.businessobjects.communication.StructureInfo;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrame;
import de.evrirel.eedb.network.businessobjects.gateway.Zu1Transformation;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.Positionable;
import de.tellevo.util.CompareTo;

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
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

@Entity
@Table(name = "E_PDUPOS")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class PDUPosition extends ConfigurableVersionPart implements Positionable {

	/**
	 * The "offset" names here match the key that getAllDiffArguments fills.
	 */
	public final static String[] DIFF_KEY_ATTRIBUTES = { "offset" };
	public final static String[] DIFF_COMPONENTS = { "pdu" };
	public final static String[] DIFF_ATTRIBUTES = { "offset" };
	
	/**
	 * A length stored on the message structure wins over the calculated one, and the result is 0
	 * when there is no structure. getStructure needs a non-null PDU, or this throws
	 * NullPointerException.
	 */
	public final Integer getDataLength() {
		if (getStructure() != null) {
			return getStructure().getLength() != null ? getStructure()
					.getLength() : getStructure().getCalculatedLength();
		} else
			return 0;
	}

	/**
	 * The result is 0 when either the structure or its declared length is null.
	 */
	public final Integer getDeclaredLength() {
		return getStructure() != null
				&& getStructure().getDeclaredLength() != null ? getStructure()
				.getDeclaredLength().intValue() : 0;
	}

	protected MessageStructure getStructure() {
		return getPdu().getMessageStructure();
	}

	/**
	 * Ethernet frames are decided here, giving 8 for a Dynamic layout and 0 for any other layout.
	 * All other frames report their own header length.
	 */
	public final Integer getHeaderLength() {
		if (getFrame() instanceof EthernetFrame) {
			return getFrame().getFrameLayout() == Frame.FrameLayout.Dynamic ? 8
					: 0;
		}
		return getFrame().getHeaderLength();
	}

	/**
	 * Ordnet nach Frame, Offset und PDU.
	 */
	@Override
	public int compareTo(DBObject o) {
		// The superclass comparison is passed first, ahead of the frame, offset and PDU pairs.
		// Objects that are not PDU positions fall back to the superclass order.
		if (o instanceof PDUPosition) {
			PDUPosition pduPosition = (PDUPosition) o;
			return CompareTo.lexCompareToWithFallBack(
					super.compareTo((IConfigurableVersionPart) pduPosition),
					getFrame(), pduPosition.getFrame(), getOffset(),
					pduPosition.getOffset(), getPdu(), pduPosition.getPdu());
		} else {
			return super.compareTo(o);
		}
	}

	/**
	 * Sends PDU positions to the DBObject overload, so both compareTo entry points give the same
	 * order.
	 */
	@Override
	public int compareTo(IConfigurableVersionPart obj) {
		if (obj instanceof PDUPosition) {
			return compareTo((DBObject) obj);
		}
		return super.compareTo(obj);
	}

	/**
	 * Unlike the frame, the PDU is a plain field and not a value holder, so it is reset to null
	 * directly.
	 */
	@ManyToOne(targetEntity = TriggeredMessage.class)
	@JoinColumn(name = "C_MSG_ID")
	private TriggeredMessage pdu;
	@ManyToOne(targetEntity = Frame.class)
	@JoinColumn(name = "E_FRAME_ID")
	private ValueHolderInterface backFrame;
	@OneToMany(targetEntity = StructureInfo.class, mappedBy = "pduPosition")
	private Set<StructureInfo> backInfos;
	@Column(name = "OFFSET")
	private Integer offset;
	@Column(name = "NR")
	private Integer nr;

    @OneToMany(targetEntity = ConfigurationAssignment4PDUPosition.class, mappedBy = "owner", cascade = { CascadeType.ALL }, orphanRemoval = true)
    @BatchFetch(BatchFetchType.JOIN)
	private Set<ConfigurationAssignment4PDUPosition> configAssignments;

	@Override
	public void initializeAssociations() {
		super.initializeAssociations();
		backFrame = new ValueHolder();
		backInfos = new HashSet<>();
		pdu = null;
		configAssignments = new HashSet<>();
	}

    /**
     * The PDU goes through setPdu, so the PDU also lists the copy.
     */
    @Override
    public PDUPosition copy(ObjectRegistry reg, Map<VersionPart, VersionPart> copyMap) {
        PDUPosition copy = (PDUPosition)super.copy(reg, copyMap);
        if (getPdu() != null)
            copy.setPdu(getPdu());
        return copy;
    }

	/**
	 * The PDU is unset last because the triggering lookup reads getPdu(). The Zu1 loop iterates a
	 * freshly built set, so removing transformations cannot disturb it.
	 */
	@Override
	public void release() {
		super.release();
		// Iterates over a copy because removeTriggering may change the collection being read.
		for (final MessageTriggering trig : new ArrayList<>(
				getFrame().getFrameTriggerings(getPdu()))) {
			trig.getFrameInstance().removeTriggering(trig);
		}

		for (final Zu1Transformation trafo : getFrameZu1Transformations()) {
			trafo.getOwningModule().removeZu1Transformation(trafo);
		}

		unsetPDU();
	}

	@Override
	protected ConfigurationAssignment4PDUPosition createNewConfigurationAssignment() {
		return new ConfigurationAssignment4PDUPosition();
	}

	@Override
	public Collection<ConfigurationAssignment4PDUPosition> getConfigurationAssignments() {
		return Collections.unmodifiableCollection(configAssignments);
	}

	@Override
	protected void addConfigurationAssignment(ConfigurationAssignment ca) {
		ConfigurationAssignment4PDUPosition tca = (ConfigurationAssignment4PDUPosition) ca;
		configAssignments.add(tca);
		tca.primSetOwner(this);
	}

	/**
	 * The assignment is released before it leaves the set. orphanRemoval then deletes it from the
	 * database.
	 */
	@Override
	public void removeConfigurationAssignment(ConfigurationAssignment cfgAss) {
		cfgAss.release();
		configAssignments.remove(cfgAss);
	}

	/** {@inheritDoc} */
	@Override
	public String getName() {
		return String.format("%s: %s", getOffsetAsString(), getPdu().getName());
	}

	public final TriggeredMessage getPdu() {
		return pdu;
	}

	public void primSetPDU(final TriggeredMessage newPDU) {
		pdu = newPDU;
	}

	public final void primSetFrame(final Frame pFrame) {
		backFrame.setValue(pFrame);
	}

	public void resetPDU(final TriggeredMessage pPDU) {
		resetPDULocal(pPDU);
	}

	/**
	 * Unsets first so that the old PDU no longer lists this position before the new one is linked.
	 */
	protected void resetPDULocal(final TriggeredMessage pPDU) {
		unsetPDU();
		setPdu(pPDU);
	}

	public void setName(String name) {
		throw new UnsupportedOperationException();
	}

	/**
	 * setPdu does not detach a previous PDU, and a null argument throws at primAddPDUPosition; use
	 * resetPDU to switch PDUs.
	 */
	void setPdu(final TriggeredMessage pPDU) {
		primSetPDU(pPDU);
		pPDU.primAddPDUPosition(this);
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Does nothing when no PDU is set, so calling it twice is harmless.
	 */
	public void unsetPDU() {
		if (getPdu() != null) {
			getPdu().primRemovePDUPosition(this);
			primSetPDU(null);
		}
	}

	@Override
	public Map<String, Object> getAllDiffArguments() {
		final Map<String, Object> arguments = super.getAllDiffArguments();
		arguments.put(
				"offset",
				getOffsetAsString());
		return arguments;
	}

	@Override
	public String getDiffName() {
		return "{0} '" + getPdu().getName() + "' " + getOffsetAsString();
	}

	public final Frame getFrame() {
		return (Frame) backFrame.getValue();
	}

	/**
	 * Works on a copy of the frame's positions, so removing this one does not change the frame.
	 */
	protected Collection<PDUPosition> getOtherPDUPositions() {
		final Collection<PDUPosition> pduPositions = new ArrayList<>();
		pduPositions.addAll(getFrame().getPDUPositions());
		pduPositions.remove(this);
		return pduPositions;
	}

	@Override
	public final Frame getOwner() {
		return getFrame();
	}

	public final String getOffsetAsString() {
		return offset != null ? offset.toString() : "0";
	}

	/**
	 * All three checks must pass, and they stop at the first false one.
	 */
	@Override
	public boolean isActive(final Configuration cfg) {
		return super.isActive(cfg) && getFrame().isInConfiguration(cfg)
				&& getPdu().isInConfiguration(cfg);
	}

	public Collection<BusWithMessageTriggerings> getBusses() {
		return getBusses(null);
	}

	/**
	 * Returns a new empty mutable set whatever the configuration.
	 */
	public Collection<BusWithMessageTriggerings> getBusses(final Configuration cfg) {
		return new HashSet<>();
	}

	public final Integer getOffset() {
		return offset;
	}

	public final void setOffset(final Integer offset) {
		this.offset = offset;
	}

	public final Integer getNr() {
		return nr;
	}

	public final void setNr(final Integer nr) {
		this.nr = nr;
	}

	@Override
	public Integer getPosition() {
		return getNr();
	}

	@Override
	public void setPosition(final int pos) {
		setNr(pos);
	}

	public Collection<StructureInfo> getInfos() {
		return Collections.unmodifiableCollection(backInfos);
	}

	public void primAddInfo(final StructureInfo info) {
		backInfos.add(info);
	}

	public void primRemoveInfo(final StructureInfo info) {
		backInfos.remove(info);
	}

	/**
	 * The HashSet merges duplicates, so a module reached through several infos appears once. Infos
	 * that cover the complete frame are skipped, and these are the ones getFrameZu1Transformations
	 * collects.
	 */
	protected final Collection<? extends Element> getParentsIgnoringOwnerAnd1zu1TModules() {
		Collection<Element> parents = new HashSet<>();
		parents.addAll(getPdu().getInheritedBusses());

		for (StructureInfo info : backInfos) {
			if (info.getOwner() != null && !info.isCompleteFrameInfo())
				parents.add(info.getOwner().getOwningModule());
		}

		return parents;
	}

	/**
	 * A null configuration counts every info that has an owner.
	 */
	public Collection<Module> getModules(final Configuration cfg) {
		final Collection<Module> modules = new HashSet<>();
		for (final StructureInfo info : backInfos) {
			if (info.getOwner() != null
					&& (cfg == null || info.isActive(cfg))) {
				modules.add(info.getOwner().getOwningModule());
			}
		}
		return modules;
	}

	public Collection<Zu1Transformation> getFrameZu1Transformations(
			final Configuration cfg) {
		// The filter works on this fresh copy, so nothing outside this method is changed.
		final HashSet<Zu1Transformation> res = new HashSet<>(
				getFrameZu1Transformations());
		// Filtern nach cfg
		ConfigurationAssignment.filterActive(cfg, res);
		return res;
	}

	/**
	 * Only infos that cover the complete frame and are owned by a Zu1Transformation count.
	 */
	public Collection<Zu1Transformation> getFrameZu1Transformations() {
		final Collection<Zu1Transformation> trafos = new HashSet<>();
		for (final StructureInfo info : backInfos) {
			if (info.getOwner() instanceof Zu1Transformation
					&& info.isCompleteFrameInfo()) {
				trafos.add((Zu1Transformation) info.getOwner());
			}
		}
		return trafos;
	}

	/**
	 * Returns the first triggering of the PDU whose frame instance has the frame's id and whose
	 * owner is the given bus. The configuration then filters as the inline comments say, and the
	 * result is null when nothing matches.
	 */
	public MessageTriggering findTriggeringFor(final Configuration cfg,
			final BusWithMessageTriggerings bus) {
		for (final MessageTriggering t : getPdu().getMessageTriggerings()) {
			final FrameInstance fi = t.getFrameInstance();
			if (fi != null
					&& getFrame().hasSameId(fi.getFrameId())
					&& t.getOwner().isSame(bus)
					&& (// without configuration any matching triggering is returned
					(cfg == null) ||
					// otherwise check against the configuration
							(t.isActiveIgnoringFrameInstance(cfg)
							&& fi.isActive(cfg) && isActive(cfg)))) {
				return t;
			}
		}

		return null;
	}

}
