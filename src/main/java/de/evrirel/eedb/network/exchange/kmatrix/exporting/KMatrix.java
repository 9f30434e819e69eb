/*
 * Builds a signal matrix for one bus in which each info added through a node is expanded into
 * entries for all of its possible sub-infos, once per info. Transformations add their input and
 * output nodes only when those lie on the local bus, and the output is marked served when a served
 * sender of the input is found.
 */
package de.evrirel.eedb.network.exchange.kmatrix.exporting;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.AbstractSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.CommNode;
import de.evrirel.eedb.network.businessobjects.communication.CommunicationAnalyzer;
import de.evrirel.eedb.network.businessobjects.global.AbstractTriggering;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrix;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.Assert;

import java.util.HashSet;
import java.util.Set;

/**
 * An implementation of a matrix of can or flexRay messages.
 * The difference to a standard signal matrix is that a K-Matrix
 * contains an entry for each possible sub-info of an added info.
 */
public class KMatrix extends SignalMatrix {

	/**
	 * Infos whose sub-info entries were already created, each wrapped with a null second argument;
	 * a later node carrying the same info adds no new entries.
	 */
	private Set<AbstractInfo.InfoWrap> alreadyAddedInfos = new HashSet<AbstractInfo.InfoWrap>();

	public KMatrix(Factory ff, Configuration pConfig, Bus pBus) {
		super(ff, pConfig, pBus);
	}

	public KMatrix(Factory ff, NodeFilter infoFilter, Configuration pConfig, Bus pBus) {
		super(ff, infoFilter, pConfig, pBus);
	}

	@Override
	public CommNode addNode(CommNode pNode) {
		CommNode res = super.addNode(pNode);
		if (res != null && pNode.getInfo() != null) {
			Message msg = adaptModel(res.getMessage());
			AbstractTriggering trg = adaptModel(res.getTriggering());
			AbstractInfo info = adaptModel(pNode.getInfo());
			// Set.add returns false for an info seen before, so the sub-info loop runs at most
			// once per info.
			if (alreadyAddedInfos.add(new AbstractInfo.InfoWrap(info, null))) {
				for (AbstractSubInfo subInfo : info.createAllPossibleSubInfos(getConfiguration())) {
					getOrCreateEntry(trg, msg, info, subInfo);
				}
			}
		}
		return res;
	}

	@Override
	public void addTransformation(CommNode pIn, CommNode pOut) {
		if (onLocalBus(pIn)) {
			addNode(pIn);
		}
		if (onLocalBus(pOut)) {
			// pIn is passed here, not pOut, and searchForSender asserts it is a receiver; the
			// served flag is set before pOut is added.
			if (searchForSender(pIn)) {
				pOut.setServed();
			}
			addNode(pOut);
		}
	}

	private boolean searchForSender(CommNode node) {
		Assert.isTrue(node.isReceiver());
		// Chasing the flipped-direction copy of the node without its ECU fills the analyzer graph
		// before the node's senders are read from it.
		getAnalyzer().chase(CommunicationAnalyzer.createNodeWithoutEcuAndFlippedDir(node));
		for (CommNode sender : getAnalyzer().getGraph().getSenders(node)) {
			if (sender.isServed()) {
				return true;
			}
		}
		return false;
	}
}
