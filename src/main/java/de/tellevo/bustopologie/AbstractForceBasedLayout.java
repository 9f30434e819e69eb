/*
 * Spreads ECUs apart with a damped force simulation over node wrappers and writes the settled
 * positions back to a BusTopology. TEcu copies an ECU's rectangle center when built, layout moves
 * only these copied centers, and placeNodes must follow to shift each ECU on the topology. Only
 * pairs of TEcu nodes push on each other; computeForce gives zero for any other pair. main is a
 * Swing demo that lays out a sample topology and reruns layouts on double-click.
 */
package de.tellevo.bustopologie;

import de.tellevo.util.LOG;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.List;

import javax.swing.JFrame;

public abstract class AbstractForceBasedLayout
{
    /**
     * Mutable 2D vector; add, sub and minus change this instance and return it for chaining, so
     * callers pass fresh Pairs when the original must stay intact.
     */
    static class Pair
    {
        public double x = 0;

        public double y = 0;

        public Pair()
        {
        };

        public Pair(final double px, final double py)
        {
            this.x = px;
            this.y = py;
        }

        Pair add(final Pair... p)
        {
            for (final Pair each : p)
            {
                this.x += each.x;
                this.y += each.y;
            }
            return this;
        }

        Pair sub(final Pair... p)
        {
            for (final Pair each : p)
            {
                this.x -= each.x;
                this.y -= each.y;
            }
            return this;
        }

        Pair minus()
        {
            this.x = -this.x;
            this.y = -this.y;
            return this;
        }

        @Override
        public String toString()
        {
            return String.format("(%f, %f)", this.x, this.y);
        }
    };

    /**
     * velocity carries over between steps, while force is summed during one step and zeroed by
     * layout after the move.
     */
    abstract static class TNode
    {
        final Pair velocity = new Pair();

        final Pair force = new Pair();

        abstract void move(AbstractForceBasedLayout.Pair d);

        abstract void setLocation(BusTopology top);
    };

    static class TEcu extends TNode
    {
        final Pair center = new Pair();

        final Object ecu;

        TEcu(final BusTopology top, final Object ecu)
        {
            this.ecu = ecu;
            final Rectangle pos = top.getEcuLocation(ecu);
            // Integer division here: a width of 5 adds 2, not 2.5.
            this.center.x = pos.x + (pos.width / 2);
            this.center.y = pos.y + (pos.height / 2);
        }

        @Override
        void move(final AbstractForceBasedLayout.Pair d)
        {
            this.center.add(d);
        }

        @Override
        void setLocation(final BusTopology top)
        {
            // Sends the offset between the simulated center and the current rectangle center,
            // rounded to whole pixels: x 10, width 40 and center.x 35.4 give 35.4 - 10 - 20 = 5.4,
            // so 5.
            final Rectangle pos = top.getEcuLocation(this.ecu);
            top.move(this.ecu, (int) Math.round(this.center.x - pos.x - (pos.width / 2.0)), (int) Math.round(this.center.y - pos.y
                - (pos.height / 2.0)));
        }

        @Override
        public String toString()
        {
            return this.ecu.toString();
        }
    }

    private static double minimumDistance(final double d)
    {
        return d == 0 ? (Math.random() < 0.5 ? 1 : 1) : d;
    }

    static Pair repulsion(final Pair p, final Pair q, final double strength)
    {
        return repulsion(p.x - q.x, p.y - q.y, strength);
    }

    static Pair repulsion(double dx, double dy, final double strength)
    {
        // Each zero component becomes 1 on its own, so (0, 10) is treated as (1, 10) and still
        // pushes sideways.
        dx = minimumDistance(dx);
        dy = minimumDistance(dy);
        // Scaling by strength / l cubed gives a push of size strength / l squared along the
        // offset; dx 3, dy 4 and strength 1000 give l 5, factor 8 and (24, 32), size 40. Clamping
        // l at 5 caps the push between close nodes.
        final double l = Math.max(5.0, Math.sqrt((dx * dx) + (dy * dy)));
        final double ll = strength / (l * l * l);
        return new Pair(ll * dx, ll * dy);
    }

    static Pair repulsionBetweenEcus(final TEcu ecu1, final TEcu ecu2)
    {
        return repulsion(ecu1.center, ecu2.center, 1000);
    }

    Pair computeForce(final TNode n1, final TNode n2)
    {
        if ((n1 instanceof TEcu) && (n2 instanceof TEcu))
        {
            return repulsionBetweenEcus((TEcu) n1, (TEcu) n2);
        }
        return new Pair(0, 0);
    };

    public void layout(final List<TNode> nodes)
    {
        final long startTime = System.currentTimeMillis();
        final double timestep = 3.0;
        final double damping = 0.6;

        // repulsion between all vertices
        while (true)
        {
            for (final TNode n1 : nodes)
            {
                for (final TNode n2 : nodes)
                {
                    // Breaking at n1 itself visits only nodes earlier in the list, so each
                    // unordered pair is handled once, and the opposite sign on n2 keeps the two
                    // forces equal and opposite.
                    if (n1 == n2)
                    {
                        break;
                    }
                    final Pair force = computeForce(n1, n2);
                    n1.force.add(force);
                    n2.force.sub(force);
                }
            }
            double e_max = 0;
            double f_max = 0;
            for (final TNode n : nodes)
            {
                final Pair force = n.force;
                final Pair velocity = n.velocity;

                // New velocity is damped old velocity plus timestep times force, and the move is
                // timestep times the new velocity; force is then zeroed for the next round.
                final double vx = (damping * velocity.x) + (timestep * force.x);
                final double vy = (damping * velocity.y) + (timestep * force.y);
                final Pair d = new Pair(timestep * vx, timestep * vy);
                // el is the squared speed and fl the force magnitude; their maxima drive the stop
                // test.
                final double el = (vx * vx) + (vy * vy);
                final double fl = Math.sqrt((force.x * force.x) + (force.y * force.y));
                n.move(d);
                velocity.x = vx;
                velocity.y = vy;
                force.x = 0;
                force.y = 0;
                if (e_max < el)
                {
                    e_max = el;
                }
                if (f_max < fl)
                {
                    f_max = fl;
                }
            }
            // Stops when every node is nearly still and nearly unforced, or after one second of
            // wall time whatever the state; an empty list returns after one pass.
            if (((e_max <= 0.1) && (f_max <= 0.1)) || (System.currentTimeMillis() - startTime >= 1000))
            {
                return;
            }
        }
    }

    /**
     * layout leaves the topology untouched, so this call is what moves the ECUs.
     */
    public static void placeNodes(final BusTopology topos, final List<TNode> nodes)
    {
        for (final TNode n : nodes)
        {
            n.setLocation(topos);
        }
    }

    public static void main(final String[] args)
    {
        final BusTopology topology = new BusTopology();
        topology.setLayoutHelper(new LayoutHelper(50, 20, 100, 20, 10));
        topology.setGrid(10);
        final HorizontalLayout hl = new HorizontalLayout(100);
        final ForcedBasedClusterLayout fl = new ForcedBasedClusterLayout();
        Audi_D4.add(topology);
        hl.layout(topology);
        // Components are computed once here and reused by both click handlers, so they reflect the
        // connections present at startup.
        final Collection<LayoutHelper.CC> ccs = LayoutHelper.computeConnectedComponents(topology);
        final LayoutHelper lh = topology.getLayoutHelper();
        for (final LayoutHelper.CC cc : ccs)
        {
            for (final LayoutHelper.CL cl : cc.clusters)
            {
                lh.layoutCluster(topology, cl.bus, cl.ecus, LayoutHelper.Distribution.MIDDLE);
            }
        }
        LayoutHelper.center(topology);

        topology.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(final MouseEvent event)
            {
                // Button 1 double-click: with Shift it reruns the horizontal and per-cluster
                // layouts, otherwise it runs the force-based cluster layout on the saved
                // components.
                if ((event.getButton() == 1) && (event.getClickCount() == 2))
                {
                    if ((event.getModifiers() & InputEvent.SHIFT_MASK) != 0)
                    {
                        hl.layout(topology);
                        for (final LayoutHelper.CC cc : ccs)
                        {
                            for (final LayoutHelper.CL cl : cc.clusters)
                            {
                                lh.layoutCluster(topology, cl.bus, cl.ecus, LayoutHelper.Distribution.MIDDLE);
                            }
                        }
                    }
                    else
                    {
                        fl.layout(topology, ccs);
                    }
                }
            }
        });
        final JFrame frame = new JFrame();
        frame.add(topology);
        frame.setSize(600, 400);
        frame.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(final WindowEvent e)
            {
                LOG.logger().info("Exiting from " + getClass());
                System.exit(0);
            }
        });
        frame.setVisible(true);
    }
}
