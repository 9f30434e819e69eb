/*
 * Represents the transport node of one ECU for one TPConnection on a FlexRay bus, wrapping the
 * ECU's FR node instance. newInst returns null when the ECU has no such instance or the instance
 * lacks a physical address, so every node it creates has an address. Parameters, connection and
 * name are read from the node instance under the parent model's configuration.
 */
package de.evrirel.eedb.network.businessobjects.tpmodel.fr;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tp.TPNodeInstance;
import de.evrirel.eedb.network.businessobjects.tp.fr.TPFRNodeParameter;
import de.evrirel.eedb.network.businessobjects.tpmodel.TPMNode;

public class TPFRMNode extends TPMNode
{

	public static TPFRMNode newInst(TPFRModel parent, Bus bus, ECU ecu, TPConnection beCon)
	{
		// Knoteninstanz ermitteln
		// wenn keine gefunden wurde oder sie keine physikalische Adresse hat, kann dieser Knoten nicht generiert werden
		TPNodeInstance found = ecu.findTPNodeInstance(beCon, parent.getCfg(), ECU.TPType.FR);
		if (found == null)
			return null;
		if (found.getPhysicalAddress(parent.getCfg()) == null)
			return null;
		return new TPFRMNode(parent, bus, found);
	}

	protected TPFRMNode(TPFRModel parent, Bus bus, TPNodeInstance beNode)
	{
		super(parent, bus, beNode);
	}

	@Override
	public FlexRayChannel getBus()
	{
		return (FlexRayChannel) bus;
	}

	@Override
	protected String getNodeName()
	{
		// Functional nodes are named after the node instance's FR connection. Other nodes use "ECU
		// TP name.connection name"; for example, ECU A with connection Diag gives "A.Diag".
		return isFunctional() ? getTPNodeInstance().getTpFrConnection(getParent().getCfg()).getName() : getNodeInstanceName();
	}
	
	private String getNodeInstanceName()
	{
		return String.format("%s.%s", getTPNodeInstance().getECU().getTpName(), getTPNodeInstance().getTPConnection().getName());
	}

	@Override
	public TPFRModel getParent()
	{
		return (TPFRModel) super.getParent();
	}

	@Override
	public TPFRNodeParameter getTParam()
	{
		return getTPNodeInstance().getFrParameter(getParent().getCfg());
	}
	
	@Override
	public TPConnection getTPConnection()
	{
		return getTPNodeInstance().getTpFrConnection(getParent().getCfg());
	}
}
