/*
 * Models a persisted transformation whose work is split into a set of sub-transformations, each
 * with its own source port, source info, destination sub-info and activity per configuration.
 * initializeAssociations creates the shared sub-transformation set. addSubTransformation and
 * removeSubTransformation keep that set in step with each child's back reference. Copy, release
 * and child-version collection each call the superclass first and then walk every
 * sub-transformation. Queries for a configuration first keep only the active sub-transformations,
 * then gather their source infos, signal positions or destination sub-infos; the transformation
 * itself reports no single source info or port.
 */
package de.evrirel.eedb.network.businessobjects.gateway;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.VersionPart;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.CommNode;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.factory.ObjectRegistry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "G_TRAFO")
@DiscriminatorValue(value = "AusNTransformation")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class AusNTransformation extends Transformation implements DetailedTransformation {

	public static final String[] DIFF_COMPONENTS = {"subTransformations"};

	@Override
	public void initializeAssociations()
	{
		super.initializeAssociations();
		// Must run before any add, since addSubTransformation writes straight into this set; being
		// a HashSet, adding an equal sub-transformation twice keeps one entry.
		this.subTransformations = new HashSet<>();
	}

	/**
	 * copy method
	 */
	@Override
	public AusNTransformation copy(ObjectRegistry reg, Map<VersionPart,VersionPart> copyMap) 
	{
		// The superclass copy is cast back to this type; each child is then copied with the same
		// registry and copy map and attached through addSubTransformation, so its back reference
		// points at the new copy, not the original.
		AusNTransformation copy = (AusNTransformation)super.copy(reg,copyMap);

		for (AusNSubTransformation subTransformation : getSubTransformations()) {
			AusNSubTransformation stCopy = subTransformation.copy(reg,copyMap);
			copy.addSubTransformation(stCopy);
		}

		return copy;
	}

	@Override
	public void release() {
		super.release();

		// Runs after the superclass release, so the parent is released before its children.
		for (AusNSubTransformation subTransformation : getSubTransformations()) {
			subTransformation.release();
		}
	}

	@Override
	public void setDestinationInfo(AbstractInfo info) {
		// Destination sub-infos belong to the old destination info, so each is cleared before the
		// destination changes; otherwise getSubInfos could return sub-infos of an info that is no
		// longer the destination.
		for (SubTransformation subTrafo : getSubTransformations()) {
			subTrafo.setDestinationSubInfo(null);
		}
		super.setDestinationInfo(info);
	}



	/**
	 * returns the AusNSubTransformations of the transformation that are active in the given configuration
	 */
	@Override
	public List<AusNSubTransformation> getSubTransformations(Configuration cfg) {
		// Returns a new list, empty when no sub-transformation is active, so callers may modify it
		// without touching the stored set.
		List<AusNSubTransformation> subTransformations = new ArrayList<AusNSubTransformation>();
		for (AusNSubTransformation ausNSubTransformation : getSubTransformations()) {
			if(ausNSubTransformation.isActive(cfg))
			{
				subTransformations.add(ausNSubTransformation);
			}
		}

		return subTransformations;
	}

	@Override
	public Collection<AusNSubTransformation> getSubTransformations() {
		return (Collection)subTransformations;
	}

	@Override
	public Collection<AbstractSubInfo> getSubInfos(Configuration cfg, AbstractInfo info) {
		Collection<AbstractSubInfo> res = new ArrayList<AbstractSubInfo>();
		// Compares by identity: any info other than the current destination yields an empty
		// collection.
		if (info == getDestinationInfo()) {
			for (SubTransformation tr : getSubTransformations()) {
				if (tr.getDestinationSubInfo() != null) {
					res.add(tr.getDestinationSubInfo());
				}
			}
		}
		return res;
	}

	@Override
	public AusNSubTransformation addSubTransformation() {
		AusNSubTransformation subTransformation = new AusNSubTransformation();
		addSubTransformation(subTransformation);

		return subTransformation;
	}

	public void addSubTransformation(AusNSubTransformation subTransformation) {
		subTransformations.add(subTransformation);
		subTransformation.primSetTransformation(this);
	}

	public void removeSubTransformation(AusNSubTransformation subTransformation) {
		// Releases the child first, then drops it from the set and clears its back reference.
		subTransformation.release();
		subTransformations.remove(subTransformation);
		subTransformation.primSetTransformation(null);
	}

	@Override
	public Collection<Element> getChildrenVersions()
	{
		// Sub-transformation versions are appended to the collection returned by the superclass.
		Collection<Element> children = super.getChildrenVersions();
		for (SubTransformation subTr : getSubTransformations()) {
			children.addAll(subTr.getChildrenVersions());
		}
		return children;
	}

	@Override
	public Collection<Port> getSourcePorts() {
		// A set, so two sub-transformations reading from the same port give one entry.
		Collection<Port> res = new HashSet<Port>();
		for (AusNSubTransformation subTramsformation : getSubTransformations()) {
			if(subTramsformation.getSourcePort()!=null){
				res.add(subTramsformation.getSourcePort());
			}
		}
		return res;
	}

	@Override
	public String getKind() {
		return "1ausN";
	}

	@Override
	public void addCommunicatedInfos(Configuration cfg, Port p, CommNode.Direction dir,	Collection<AbstractInfo> res) {
		super.addCommunicatedInfos(cfg, p, dir, res);

		// Only the inbound side, or no direction filter, contributes; ports are matched by
		// identity and sub-transformations without a source info are skipped.
		if (dir == null || dir == CommNode.Direction.IN) {
			for (SubTransformation st : getSubTransformations(cfg)) {
				if (st.getSourcePort() == p && st.getSourceInfo() != null && (cfg == null || st.isActive(cfg))) {
					res.add(st.getSourceInfo());
				}
			}
		}
	}

	@Override
	public AbstractInfo getSourceInfo() {
		// Sources are held per sub-transformation, so the transformation as a whole has no single
		// source info.
		return null;
	}

	@Override
	public List<SignalPosition> getActiveSignalPositions(Configuration cfg, boolean isSourceSide) {
		List<SignalPosition> list = new ArrayList<SignalPosition>();
		// Yields at most one position per active sub-transformation, on the side chosen by
		// isSourceSide; sub-transformations with none add nothing.
		for (SubTransformation subTrafo : getSubTransformations(cfg)) {
			SignalPosition activeSignalPosition = subTrafo.getActiveSignalPosition(cfg, isSourceSide);
			if (activeSignalPosition != null) {
				list.add(activeSignalPosition);
			}
		}
		return list;
	}

	@Override
	public Port getSourcePort() {
		// As with getSourceInfo, ports live on the sub-transformations; getSourcePorts gathers
		// them.
		return null;
	}
}
