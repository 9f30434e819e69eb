/*
 * Computes layouts for a bus topology. computeConnectedComponents groups each bus with the ECUs
 * attached to it alone, and joins such clusters through ECUs that sit on several buses.
 * layoutCluster draws one bus as a vertical line with its ECUs as equal rectangles in one or two
 * columns. The size arithmetic draws on the five spacing fields, and center shifts the finished
 * drawing so its bounds are centered on the origin.
 */
package de.tellevo.bustopologie;

import de.tellevo.util.PartitionMap;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LayoutHelper {
	/**
	 * LEFT puts the bus before a single ECU column, RIGHT puts it after that column, and MIDDLE
	 * splits the ECUs into two columns around the bus.
	 */
	public static enum Distribution {
		RIGHT, MIDDLE, LEFT
	}

	public int minBusLength;
	public int ecuHeight;
	public int ecuWidth;
	public int distToBus;
	public int distToECU;

	/**
	 * Ein Cluster besteht aus einem Bus und allen Steuergeraeten, die NUR
	 * ueber diesen Bus kommunizieren.
	 *
	 */
	public static class CL {
		public Object bus;
		public List<Object> ecus;
	}

	/**
	 * Ein Gateway ist ein Steuergeraet, das an mehreren Bussen haengt.
	 *
	 */
	public static class GW {
		public Object ecu;
		public Set<CL> clusters;
	}

	/**
	 * Informationen ueber ein Buscluster, das logisch zu-/verbunden sein kann.
	 *
	 */
	public static class CC {
		public Set<GW> gateways;
		public Set<CL> clusters;
	}

	static private class EcuCmp implements Comparator<Object> {
		final BusTopology topos;

		public EcuCmp(BusTopology top) {
			topos = top;
		}

		public int compare(Object o1, Object o2) {
			return topos.getName(o1).compareTo(topos.getName(o2));
		}
	}

	public LayoutHelper(int minBusLength, int ecuHeight, int ecuWidth,
			int distToBus, int distToECU) {
		this.minBusLength = minBusLength;
		this.ecuHeight = ecuHeight;
		this.ecuWidth = ecuWidth;
		this.distToBus = distToBus;
		this.distToECU = distToECU;
	}

	/**
	 * For bounds x=10 and width=100 the horizontal shift is -10-50 = -60; empty bounds leave
	 * everything untouched.
	 */
	public static void center(BusTopology topos) {
		Rectangle r = topos.getBounds();
		if (!r.isEmpty()) {
			int dx = -r.x - r.width/2;
			int dy = -r.y - r.height/2;
			if (dx != 0 || dy != 0) {
				for (Object bus : topos.getBusses())
					topos.move(bus, dx, dy);
				for (Object ecu : topos.getEcus())
					topos.move(ecu, dx, dy);
			}
		}
	}

	/**
	 * @return
	 * 		<code>true</code>, wenn die Steuergeraete eines Clusters
	 * 		zweispaltig angeordnet werden sollen. Andernfalls
	 * 		<code>false</code>.
	 */
	private boolean splitCluster(int bw, int ecuCnt) {
		// Split when one column would outgrow minBusLength: with ecuHeight 20, distToECU 10, bw 2
		// and three ECUs, the column needs 2*30+4 = 64, which is more than a minBusLength of 50.
		return ecuCnt > 1 &&
				minBusLength <
					(ecuCnt-1)*(ecuHeight+distToECU) + 2*bw;
	}

	private static int rows(boolean split, int ecuCnt) {
		return split
			? (int) Math.ceil(ecuCnt/2.0)
			: ecuCnt;
	}

	private int ecusHeight(int rows) {
		return rows*(ecuHeight+distToECU)-distToECU;
	}

	private int clusterWidth(int bw, int ecuCnt,
			Distribution d) {
		// MIDDLE with two or more ECUs holds two columns around the bus; fewer ECUs, or LEFT or
		// RIGHT, hold one column.
		if (ecuCnt == 0) {
			return bw;
		} else if (ecuCnt == 1 || d != Distribution.MIDDLE) {
			return 2*bw+ecuWidth+distToBus;
		} else {
			return 2*(bw+ecuWidth+distToBus);
		}
	}

	/**
	 * Clusters keep only ECUs that are on no other bus, and ECUs on several buses become gateways.
	 * Each gateway starts a component that absorbs any component already owning one of its
	 * clusters. For example, G1 on A and B, then G2 on B and C, gives one component with A, B, C,
	 * G1 and G2, and G1's earlier component is removed. Clusters that no gateway reaches each form
	 * a component without gateways.
	 */
	public static Collection<CC> computeConnectedComponents(BusTopology topos) {
		// Alle Cluster bestimmen
		Map<Object, CL> clusters = new HashMap<Object, CL>();
		// Alle Gateways
		Collection<GW> gws = new ArrayList<GW>();
		PartitionMap<Object, Object> ecu2busses =
			new PartitionMap<Object, Object>();
		PartitionMap<Object, Object> bus2ecus =
			new PartitionMap<Object, Object>();
		for(Object[] c : topos.getConnections()) {
			ecu2busses.putPartitionElement(c[0], c[1]);
			bus2ecus.putPartitionElement(c[1], c[0]);
		}
		// Cluster bestimmen
		for (Object bus : topos.getBusses()) {
			Collection<Object> ecus = bus2ecus.getPartition(bus);
			Iterator<Object> i = ecus.iterator();
			while(i.hasNext())
				if (ecu2busses.getPartition(i.next()).size() > 1)
					i.remove();
			CL c = new CL();
			c.bus = bus;
			c.ecus = new ArrayList<Object>(ecus);
			clusters.put(bus, c);
		}
		// Gateways bestimmen
		for(Object ecu : topos.getEcus()) {
			Collection<Object> busses = ecu2busses.getPartition(ecu);
			if (busses.size() == 1)
				continue;
			GW gw = new GW();
			gw.ecu = ecu;
			gw.clusters = new HashSet<CL>();
			for (Object bus : busses)
				gw.clusters.add(clusters.get(bus));
			gws.add(gw);
		}
		Set<CC> res = new HashSet<CC>();
		Map<CL, CC> cl2cc = new HashMap<CL, CC>();
		for(GW gw: gws) {
			CC cc = new CC();
			cc.gateways = new HashSet<GW>();
			cc.clusters = new HashSet<CL>();
			cc.gateways.add(gw);
			for(CL cl: gw.clusters) {
				CC cc1 = cl2cc.get(cl);
				if (cc1 == null || cc1 == cc) {
					cl2cc.put(cl, cc);
					cc.clusters.add(cl);
				} else {
					cc.gateways.addAll(cc1.gateways);
					for(CL cl1: cc1.clusters) {
						cl2cc.put(cl1, cc);
						cc.clusters.add(cl1);
					}
					res.remove(cc1);
				}
			}
			res.add(cc);
		}
		// nicht-verbundene Cluster
		for(CL cl: clusters.values())
			if (cl2cc.get(cl) == null) {
				CC cc = new CC();
				cc.gateways = new HashSet<GW>();
				cc.clusters = new HashSet<CL>();
				cc.clusters.add(cl);
				res.add(cc);
			}
		return res;
	}

	/**
	 * Height is the stacked ECU height, but never below minBusLength.
	 */
	public Dimension clusterSize(int bw, int ecuCnt) {
		Dimension res = new Dimension();
		final boolean split = splitCluster(bw, ecuCnt);
		final int rows = rows(split, ecuCnt);
		if (splitCluster(bw, ecuCnt))
			res.width = 2*(ecuWidth+distToBus) + 2*bw;
		else
			res.width = ecuWidth+distToBus+2*bw;
		res.height = ecusHeight(rows);
		if (res.height < minBusLength)
			res.height = minBusLength;
		return res;
	}

	public void layoutCluster(BusTopology topos, Object bus, List<?> ecus,
			Distribution d) {
		// Centers on the union of the current borders, so the cluster is rearranged where it
		// already is.
		Rectangle r = topos.getBorder(bus);
		for(Object ecu: ecus)
			r = r.union(topos.getBorder(ecu));
		Point p = new Point(r.x+r.width/2, r.y+r.height/2);
		layoutCluster(topos, bus, ecus, d, p);
	}

	public void layoutCluster(BusTopology topos, Object bus, List<?> ecus,
			Distribution d, Point p) {
		// Sorts the caller's list in place, so the list must be modifiable.
		Collections.sort(ecus, new EcuCmp(topos));
		final int bw = topos.getBusWidth(bus);
		final int rows = rows(d == Distribution.MIDDLE, ecus.size());
		// Hoehe des Clusters
		final int eh = ecusHeight(rows);
		// With 3 rows, ecuHeight 20, distToECU 10 and bw 2, eh is 80 and the bus is 80-20+4+2 =
		// 66, raised to minBusLength if that is larger.
		int bl = eh-ecuHeight+2*bw+2;
		if (bl < minBusLength)
			bl = minBusLength;
		final int ey = p.y - eh/2;
		final int by = p.y - bl/2;
		final int w = clusterWidth(bw, ecus.size(), d);
		// Left edge of the cluster, found by centering its width on p.x.
		int x = p.x - w/2;
		int ex = x;
		int bx = x + bw;
		if (ecus.isEmpty() || d == Distribution.LEFT) {
			// Bus links oder leeres Cluster
			ex += 2*bw+distToBus;
		} else {
			// Bus rechts oder zwischen den Steuergeraeten
			bx += ecuWidth+distToBus;
		}
		topos.setBusLocation(bus, new Point(bx,by),
				new Point(bx, by+bl));
		// With LEFT or RIGHT, rows equals the ECU count, so the second loop adds nothing.
		for(int i=0; i<rows; i++)
			topos.setEcuLocation(ecus.get(i),
					new Rectangle(ex, ey+i*(ecuHeight+distToECU),
							ecuWidth, ecuHeight));
		// The second column starts one gap and one bus width to the right of the bus line.
		ex += ecuWidth + 2*(distToBus + bw);
		for(int i=rows; i<ecus.size(); i++)
			topos.setEcuLocation(ecus.get(i),
					new Rectangle(ex, ey+(i-rows)*(ecuHeight+distToECU),
							ecuWidth, ecuHeight));
	}
}
