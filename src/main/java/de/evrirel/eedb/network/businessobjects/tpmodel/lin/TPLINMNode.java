/*
 * Creates LIN nodes of the TP model and exposes their bus, parameters, name and TP connection
 * through the backing TPNodeInstance. newInst resolves the ECU's LIN node instance for the TP
 * connection. It returns null when no instance exists, when the instance's physical address is
 * null, or when the node is a target on a LIN slave whose configured NAD is missing or differs
 * from that physical address.
 */
package de.evrirel.eedb.network.businessobjects.tpmodel.lin;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelInstance;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tp.TPNodeInstance;
import de.evrirel.eedb.network.businessobjects.tp.lin.TPLINNodeParameter;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMNode;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPModel;
import de.tellevo.util.ObjectUtilities;

public class TPLINMNode extends TPMNode
{

	public static TPLINMNode newInst(TPModel parent, Bus bus, ECU ecu, TPConnection beCon, TPChannelInstance.Side side)
	{
		// approach to find NodeInstance in LIN:
		// resolve Abstraction by TPConnection
		TPNodeInstance found = ecu.findTPNodeInstance(beCon, parent.getCfg(), ECU.TPType.LIN);
		if (found == null)
		{
			return null;
		}

		// check if NAD is set and matches the physical address
		boolean noAddressForSlave = (side == TPChannelInstance.Side.TRG) && ecu.isLinSlave()
				&& ((ecu.getLinSlaveParameter() == null) || (ecu.getLinSlaveParameter().getConfiguredNAD() == null)
						|| !ObjectUtilities.areObjectsEqual(found.getPhysicalAddress(parent.getCfg()),
								ecu.getLinSlaveParameter().getConfiguredNAD()));

		if (!noAddressForSlave && (found.getPhysicalAddress(parent.getCfg()) != null))
		{
			return new TPLINMNode((TPLINModel) parent, (LINBus) bus, found);
		}
		else
		{
			return null;
		}
	}

	protected TPLINMNode(TPLINModel parent, LINBus bus, TPNodeInstance beNode)
	{
		super(parent, bus, beNode);
	}

	@Override
	public LINBus getBus()
	{
		return (LINBus) this.bus;
	}

	@Override
	public TPLINModel getParent()
	{
		return (TPLINModel) super.getParent();
	}

	@Override
	protected String getNodeName()
	{
		// The node name is taken directly from the backing node instance.
		return this.getTPNodeInstance().getName();
	}

	@Override
	public TPLINNodeParameter getTParam()
	{
		return this.getTPNodeInstance().getLinParameter(this.getParent().getCfg());
	}

	@Override
	public TPConnection getTPConnection()
	{
		return this.getTPNodeInstance().getTpLinConnection(this.getParent().getCfg());
	}

}
