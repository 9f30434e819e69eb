/*
 * Snapshot of every bus point list and ECU rectangle, copied point by point so later moves do not
 * alter it. inject writes the saved locations back, skipping nodes no longer in the topology, and
 * expects no drag to be in progress.
 */
package de.tellevo.bustopologie;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class State {
	private final BusTopology busTopology;
	Map<BusNode, List<Point>> busLocations = new HashMap<BusNode, List<Point>>();
	Map<EcuNode, Rectangle> ecuLocations = new HashMap<EcuNode, Rectangle>();

	public State(BusTopology busTopology) {
		this.busTopology = busTopology;
		for (BusNode bus : this.busTopology.busses) {
			List<Point> copy = new ArrayList<Point>(bus.pos.size());
			for (Point p : bus.pos)
				copy.add(new Point(p));
			busLocations.put(bus, copy);
		}
		for (EcuNode ecu : this.busTopology.ecus)
			ecuLocations.put(ecu, new Rectangle(ecu.pos));
	}

	public void inject() {
		assert busTopology.dragState == null;
		for (Map.Entry<BusNode, List<Point>> e : busLocations.entrySet())
			if (busTopology.busses.contains(e.getKey())) {
				e.getKey().setLocation(e.getValue().toArray(new Point[0]));
			}
		for (Map.Entry<EcuNode, Rectangle> e : ecuLocations.entrySet())
			if (busTopology.ecus.contains(e.getKey())) {
				e.getKey().setLocation(e.getValue());
			}
	}
}
