/*
 * Swing panel that draws ECU nodes, bus nodes and the edges between them, each keyed by a
 * caller-supplied object through obj2node, and lets the user select, move, reshape, zoom and pan
 * them. Mouse presses start a gesture whose kind is kept in dragState; drag shows translucent
 * shadow copies, and release applies the change or drops the undo snapshot taken at press. Model
 * coordinates map to view pixels as model times factor minus dx/dy, and every hit test converts
 * view to model first. Up to 50 snapshots back Ctrl+Z undo, and the whole model can be rendered
 * into an image file.
 */
package de.tellevo.bustopologie;

import de.evrirel.eedb.network.ui.filesystem.SecureFileChooser;
import de.tellevo.util.StringUtilities;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

@SuppressWarnings("nls")
public class BusTopology extends JPanel
{
	private static final long serialVersionUID = -2717066852747208144L;

	static class Pair<T>
	{
		public T t1;
		public T t2;

		public Pair( T t1, T t2 )
		{
			this.t1 = t1;
			this.t2 = t2;
		}
	}

	////// Settings

	ToolTipProvider toolTipProvider = new DefaultToolTipProvider( this );

	JPopupMenu menu = new JPopupMenu();
	transient Action saveAction;
	transient Action fitAction;
	transient Action z1Action;
	JCheckBoxMenuItem gridBox = new JCheckBoxMenuItem( "Raster", false );

	JCheckBoxMenuItem coordsBox = new JCheckBoxMenuItem( "Achsen", false );

	JCheckBoxMenuItem markBusses = new JCheckBoxMenuItem( "Busse beschriften", false );

	LayoutHelper layoutHelper = null;

	///////////////////////////////

	JLabel ecuRenderer;
	Font ecuFont;

	int pointWidth = 3;
	Color selectionColor = Color.CYAN;
	/**
	 * Dashed outline: 4 units drawn, 2 skipped.
	 */
	transient Stroke selectionStroke = new BasicStroke( 1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, //
			new float[] { 4, 2 }, 0 //
	);
	/**
	 * Shared lookup from the caller's object to its node; getEcu and getBus cast its values to the
	 * expected node type.
	 */
	final transient Map<Object, MovableNode> obj2node = new HashMap<>();
	transient List<BusNode> busses = new ArrayList<>();
	transient List<EcuNode> ecus = new ArrayList<>();
	transient List<Edge> conns = new ArrayList<>();
	/**
	 * Undo snapshots, newest last, capped at 50 by storeState.
	 */
	transient List<State> history = new ArrayList<>();
	transient Collection<GraphObject> selection = new HashSet<>();
	/**
	 * Preview copies drawn translucently on top during a move; rebuilt on every drag step and
	 * cleared when the move ends.
	 */
	transient List<GraphObject> shadowElements = new ArrayList<>();
	SelectionFrame selectionFrame = new SelectionFrame( this );
	/**
	 * Model-space box around all nodes, rebuilt by computeBounds after any change of node
	 * geometry.
	 */
	Rectangle bounds = new Rectangle( 0, 0, 0, 0 );
	double factor = 1.0;
	/**
	 * View-pixel offset of the scaled model: view x = model x * factor - dx.
	 */
	int dx = 0;
	int dy = 0;
	/**
	 * Grid spacing in model units; snapping only applies when it exceeds 1 and the grid box is
	 * ticked.
	 */
	int grid = 0;

	enum DragState
	{
		SELECTING, MODIFYING, MOVING_SELECTION, MOVING_VIEWPORT
	};

	/**
	 * Gesture state kept from press to release: the object under the press, the gesture kind,
	 * whether the press added the object to the selection, whether anything actually changed, and
	 * the press point in model coordinates.
	 */
	GraphObject hit = null;

	DragState dragState = null;
	boolean added = false;
	boolean draged = false;
	int lastX;
	int lastY;

	public BusTopology()
	{
		ecuRenderer = new JLabel();
		ecuRenderer.setHorizontalAlignment( SwingConstants.CENTER );
		ecuRenderer.setOpaque( false );
		ecuRenderer.setBorder( null );
		// Bold variant of the label's default font.
		ecuFont = ecuRenderer.getFont().deriveFont( Font.BOLD );

		setBackground( Color.WHITE );
		setOpaque( true );
		// A non-null tooltip text registers the panel with Swing's tooltip manager, so
		// getToolTipText(MouseEvent) below is consulted; the text itself is replaced by that
		// method.
		setToolTipText( "aber hallo" );

		gridBox.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				repaint();
			}
		} );
		// Stays disabled until setGrid sets a spacing above 1.
		gridBox.setEnabled( false );

		coordsBox.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				repaint();
			}
		} );
		markBusses.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				repaint();
			}
		} );

		saveAction = new AbstractAction( "Bild speichern", null ) //
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				save();
			}
		};
		z1Action = new AbstractAction( "Originalgröße" )
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				setFactor( 1.0 );
			}
		};
		fitAction = new AbstractAction( "Ganzes Bild" )
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				fitToPage();
			}
		};

		addMouseListener( new MouseAdapter()
		{
			@Override
			public void mousePressed( MouseEvent e )
			{
				// The Ctrl+A and Ctrl+Z bindings below sit in the focused input map, so they only
				// fire once the panel has focus.
				if (!hasFocus()) requestFocusInWindow();
				if (e.getButton() == MouseEvent.BUTTON1)
				{
					press( e.getX(), e.getY(), e );
				} else if (e.getButton() == MouseEvent.BUTTON3)
				{
					menu( e.getX(), e.getY() );
				}
			}

			@Override
			public void mouseReleased( MouseEvent e )
			{
				if (e.getButton() == MouseEvent.BUTTON1)
				{
					// Releases with no gesture in progress, such as after a press that hit empty
					// space with no selection frame accepted, are ignored.
					if (dragState != null) release( e.getX(), e.getY(), e.isControlDown() );
				}

			}
		} );

		addMouseWheelListener( new MouseWheelListener()
		{
			@Override
			public void mouseWheelMoved( MouseWheelEvent e )
			{
				// With Shift alone held the wheel does nothing here; otherwise each notch
				// multiplies the zoom by 1.25 or 0.8 (exp(r*ln 1.25) = 1.25^r), anchored at the
				// cursor.
				if (e.getModifiers() != InputEvent.SHIFT_MASK)
				{
					setFactor( factor * Math.exp( e.getWheelRotation() * Math.log( 1.25 ) ), e.getX(), e.getY() );
				}
			}
		} );

		addMouseMotionListener( new MouseMotionAdapter()
		{
			@Override
			public void mouseDragged( MouseEvent e )
			{
				if (dragState != null) drag( e.getX(), e.getY(), e.isControlDown() );
			}
		} );

		getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK ), "selectAll" );
		getActionMap().put( "selectAll", new AbstractAction()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				selectAll();
			}
		} );
		getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK ), "undo" );
		getActionMap().put( "undo", new AbstractAction()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				readState();
			}
		} );
	}

	private EcuNode getEcu( Object o )
	{
		return (EcuNode) obj2node.get( o );
	}

	private BusNode getBus( Object o )
	{
		return (BusNode) obj2node.get( o );
	}

	/**
	 * Finds the model point under the given view point at the old zoom, then sets dx/dy so that
	 * same point stays under it at the new zoom; e.g. viewX 50 over model 100 at factor 2 gives dx
	 * = 200 - 50 = 150.
	 */
	public void setFactor( double f, int viewX, int viewY )
	{
		int x = viewToModelX( viewX );
		int y = viewToModelY( viewY );
		factor = f;
		moveViewport( x, y, viewX, viewY );
		repaint();
	}

	public void setFactor( double f )
	{
		setFactor( f, getWidth() / 2, getHeight() / 2 );
	}

	/**
	 * Scales so the whole model box fits the panel, never above 1:1, then centres it; a 1600x900
	 * box in an 800x600 panel gives min(0.5, 0.667) = 0.5.
	 */
	public void fitToPage()
	{
		factor = Math.min( getWidth() / (double) bounds.width, getHeight() / (double) bounds.height );
		factor = Math.min( 1.0, factor );
		moveViewport( bounds.x + bounds.width / 2, bounds.y + bounds.height / 2, getWidth() / 2, getHeight() / 2 );
		repaint();
	}

	private void computeBounds()
	{
		// A negative size marks the rectangle as empty, so union yields the first node's border
		// unchanged instead of stretching the box to the origin; with no nodes it stays empty.
		bounds = new Rectangle( 0, 0, -1, -1 );
		for (EcuNode ecu : ecus)
		{
			bounds = bounds.union( ecu.getBorder() );
		}
		for (BusNode bus : busses)
		{
			bounds = bounds.union( bus.getBorder() );
		}
	}

	@Override
	public void paintComponent( Graphics g )
	{
		super.paintComponent( g );
		Graphics2D g2d = (Graphics2D) g;
		g2d.setBackground( Color.WHITE );
		// Clears in view coordinates before the model transform is applied.
		g2d.clearRect( 0, 0, getWidth(), getHeight() );
		AffineTransform at = g2d.getTransform();
		try
		{
			g2d.translate( -dx, -dy );
			g2d.scale( factor, factor );
			paintComponentWithoutChangingTransformation( g2d );
		} finally
		{
			// Restores the transform even if painting throws, since Swing reuses this Graphics for
			// other components.
			g2d.setTransform( at );
		}
	}

	public void paintComponentWithoutChangingTransformation( Graphics2D g2d )
	{
		g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
		drawGrid( g2d );
		// Drawing order sets stacking: edges under busses, busses under ECUs, the selection frame
		// above them and shadows on top of all.
		Collection<GraphObject> elements = new ArrayList<>( conns );
		elements.addAll( busses );
		elements.addAll( ecus );
		elements.add( selectionFrame );
		for (GraphObject e : elements)
		{
			e.draw( g2d, selection.contains( e ) ? GraphObject.State.SELECTED : GraphObject.State.NORMAL );
		}
		for (GraphObject e : shadowElements)
		{
			e.draw( g2d, GraphObject.State.SHADOW );
		}
	}

	/**
	 * Shadow state gives the same colour at half opacity (alpha 128).
	 */
	Color getColor( Color c, GraphObject.State state )
	{
		if (state == GraphObject.State.SHADOW)
			return new Color( c.getRed(), c.getGreen(), c.getBlue(), 128 );
		else
			return c;
	}

	private final boolean gridEnabled()
	{
		return gridBox.isSelected() && grid > 1;
	}

	/**
	 * Rounds to the nearest grid multiple; with grid 10, 14 becomes 10 and 15 becomes 20. Ceil and
	 * floor variants below give 11 to 20 and 19 to 10.
	 */
	final int normToGrid( int x )
	{
		if (gridEnabled())
			return (int) Math.round( x / (double) grid ) * grid;
		else
			return x;
	}

	final int ceilToGrid( int x )
	{
		if (gridEnabled())
			return (int) Math.ceil( x / (double) grid ) * grid;
		else
			return x;
	}

	final int floorToGrid( int x )
	{
		if (gridEnabled())
			return (int) Math.floor( x / (double) grid ) * grid;
		else
			return x;
	}

	public final int modelToViewScaleX( int x )
	{
		return (int) Math.round( x * factor );
	}

	public final int modelToViewScaleY( int y )
	{
		return (int) Math.round( y * factor );
	}

	public final int viewToModelScaleX( int x )
	{
		// Integer rounding means a view-to-model-to-view round trip can be off by one pixel at
		// factors other than 1.
		return (int) Math.round( x / factor );
	}

	public final int viewToModelScaleY( int y )
	{
		return (int) Math.round( y / factor );
	}

	public final int viewToModelX( int x )
	{
		return viewToModelScaleX( x + dx );
	}

	public final int viewToModelY( int y )
	{
		return viewToModelScaleY( y + dy );
	}

	/**
	 * Tests ECUs first, then busses, then edges, so the topmost drawn kind wins where they
	 * overlap; returns null when nothing contains the point.
	 */
	private GraphObject getGraphObjectAt( int xView, int yView )
	{
		Collection<GraphObject> elements = new ArrayList<>( ecus );
		elements.addAll( busses );
		elements.addAll( conns );
		int x = viewToModelX( xView );
		int y = viewToModelY( yView );
		for (GraphObject e : elements)
		{
			if (e.contains( x, y ))
			{
				return e;
			}
		}
		return null;
	}

	void addToSelection( GraphObject e )
	{
		selection.add( e );
	}

	private void clearSelection()
	{
		selection.clear();
	}

	private void selectAll()
	{
		selection.addAll( conns );
		selection.addAll( ecus );
		selection.addAll( busses );
		repaint();
	}

	private void removeFromSelection( GraphObject e )
	{
		selection.remove( e );
	}

	private void removeFromSelectionAllBut( GraphObject e )
	{
		selection.clear();
		selection.add( e );
	}

	private void drawGrid( Graphics2D g )
	{
		g.setPaint( Color.DARK_GRAY );
		g.setStroke( new BasicStroke() );
		// Visible model range, so only dots and axis segments inside the panel are drawn.
		int x0 = viewToModelX( 0 );
		int x1 = viewToModelX( getWidth() );
		int y0 = viewToModelY( 0 );
		int y1 = viewToModelY( getHeight() );

		if (gridBox.isSelected() && grid > 0)
		{
			// Integer division truncates toward zero, so the first dot lands on a grid multiple at
			// or just outside the left and top edges.
			for (int x = (x0 / grid) * grid; x <= x1; x += grid)
			{
				for (int y = (y0 / grid) * grid; y <= y1; y += grid)
				{
					g.fill( new Rectangle2D.Double( x - 0.5, y - 0.5, 1, 1 ) );
				}
			}
		}

		if (coordsBox.isSelected())
		{
			// Axes are the model lines y = 0 and x = 0 across the visible range.
			g.drawLine( x0, 0, x1, 0 );
			g.drawLine( 0, y0, 0, y1 );
		}
	}

	/**
	 * Recomputes every edge touching the given node and reports whether any edge said it changed.
	 */
	boolean updateConnections( GraphObject e )
	{
		boolean res = false;
		for (Edge conn : conns)
		{
			if ((conn.bus != e) && (conn.ecu != e))
			{
				continue;
			}
			if (conn.update())
			{
				res = true;
			}
		}
		return res;
	}

	/**
	 * Shadow edges are inserted at the front so they are drawn beneath the shadow node they attach
	 * to.
	 */
	void addShadowConnection( GraphObject org, GraphObject shadow )
	{
		for (Edge conn : conns)
		{
			if (conn.bus == org)
			{
				shadowElements.add( 0, new Edge( this, conn.ecu, (BusNode) shadow, conn.width, conn.arrow1,
						conn.arrow2, conn.border, conn.inner ) );
			} else if (conn.ecu == org)
			{
				shadowElements.add( 0, new Edge( this, (EcuNode) shadow, conn.bus, conn.width, conn.arrow1, conn.arrow2,
						conn.border, conn.inner ) );
			}
		}
	}

	void storeState()
	{
		history.add( new State( this ) );
		if (history.size() > 50)
		{
			history.remove( 0 );
		}
	}

	/**
	 * Undo: removes the newest snapshot, writes it back into the model and recomputes the bounds;
	 * does nothing when the history is empty.
	 */
	private void readState()
	{
		if (!history.isEmpty())
		{
			State s = history.get( history.size() - 1 );
			history.remove( history.size() - 1 );
			s.inject();
			computeBounds();
			repaint();
		}
	}

	/**
	 * Drops the newest snapshot without restoring it, used when a gesture that stored one at press
	 * changed nothing.
	 */
	private void popState()
	{
		if (!history.isEmpty())
		{
			history.remove( history.size() - 1 );
		}

	}

	/**
	 * Treats each point's x and y as the two ends of an interval. If a lies wholly before b,
	 * returns a's end and b's start, e.g. a=(0,10), b=(20,30) gives (10,20); if they overlap,
	 * returns a's midpoint clamped into b twice, e.g. a=(0,10), b=(3,8) gives (5,5); if a lies
	 * after b, returns a's start and b's end.
	 */
	static Point bestSpot( Point a, Point b )
	{
		Point res = new Point();
		int pm = (a.x + a.y) / 2;
		if (a.y < b.x)
		{
			res.x = a.y;
			res.y = b.x;
		} else if (pm <= b.x)
		{
			res.y = b.x;
			res.x = b.x;
		} else if (pm <= b.y)
		{
			res.y = pm;
			res.x = pm;
		} else if (a.x <= b.y)
		{
			res.y = b.y;
			res.x = b.y;
		} else
		{
			res.x = a.x;
			res.y = b.y;
		}
		return res;
	}

	private void press( int xView, int yView, MouseEvent e )
	{
		boolean multiselection = e.isControlDown();
		// Ctrl takes precedence: Shift pans the viewport only when Ctrl is not also held.
		boolean drag = !multiselection && e.isShiftDown();
		hit = null;
		dragState = null;
		added = false;
		draged = false;
		// Press point in model coordinates; moves and pans are measured from it, not from the
		// previous drag step.
		lastX = viewToModelX( xView );
		lastY = viewToModelY( yView );
		if (drag)
		{
			dragState = DragState.MOVING_VIEWPORT;
			setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
		} else
		{
			hit = getGraphObjectAt( xView, yView );
			if (hit == null)
			{
				if (!multiselection)
				{
					clearSelection();
				}
				// On empty space a rubber-band selection starts only if the frame accepts it;
				// otherwise dragState stays null and the release is ignored.
				if (selectionFrame.acceptModification( lastX, lastY, multiselection ))
				{
					dragState = DragState.SELECTING;
					setCursor( Cursor.getPredefinedCursor( Cursor.CROSSHAIR_CURSOR ) );
				}
			} else
			{
				if (!selection.contains( hit ))
				{
					if (!multiselection)
					{
						clearSelection();
					}
					addToSelection( hit );
					added = true;
				}

				// The object decides whether the press point starts a reshape, such as on one of
				// its handles; otherwise the whole selection is moved.
				if (hit.acceptModification( lastX, lastY, multiselection ))
				{
					dragState = DragState.MODIFYING;
				} else
				{
					dragState = DragState.MOVING_SELECTION;
					setCursor( Cursor.getPredefinedCursor( Cursor.MOVE_CURSOR ) );
				}
				// Snapshot taken before any change so undo can return here; release removes it
				// again if the gesture changed nothing.
				storeState();
			}
			repaint();
		}
	}

	protected void drag( int xView, int yView, boolean multiselection )
	{
		assert dragState != null;
		int x = viewToModelX( xView );
		int y = viewToModelY( yView );
		switch (dragState)
		{
		case MODIFYING:
			if (hit.modify( x, y, multiselection ))
			{
				draged = true;
			}
			break;
		case SELECTING:
			selectionFrame.modify( x, y, multiselection );
			break;
		case MOVING_SELECTION:
			if (moveSelection( x, y ))
			{
				draged = true;
			}
			break;
		case MOVING_VIEWPORT:
			// Keeps the model point grabbed at press under the cursor, which pans the view.
			moveViewport( lastX, lastY, xView, yView );
			break;
		default:
			break;
		}
		repaint();
	}

	protected void release( int xView, int yView, boolean multiselection )
	{
		assert dragState != null;
		int x = viewToModelX( xView );
		int y = viewToModelY( yView );
		switch (dragState)
		{
		case MODIFYING:
			if (hit.finishModification( x, y, multiselection ))
			{
				computeBounds();
				draged = true;
			} else
			{
				popState();
			}
			break;
		case SELECTING:
			selectionFrame.finishModification( x, y, multiselection );
			// Marks the gesture as a drag so the click handling below does not change the
			// selection.
			draged = true;
			break;
		case MOVING_SELECTION:
			if (finishMoveSelection( x, y ))
			{
				computeBounds();
				draged = true;
			} else
			{
				popState();
			}
			break;
		default:
			break;
		}
		// A press and release on an object without change counts as a click: with Ctrl it
		// deselects an object that was already selected before the press, without Ctrl it makes
		// that object the only selection.
		if ((hit != null) && !draged)
		{
			if (multiselection)
			{
				if (!added)
				{
					removeFromSelection( hit );
				}
			} else
			{
				removeFromSelectionAllBut( hit );
			}
		}

		hit = null;
		dragState = null;
		draged = false;
		added = false;
		setCursor( null );
		repaint();
	}

	/**
	 * Moves nothing real: clones each selected bus and ECU offset by the total delta from the
	 * press point and copies every edge with a selected end onto the clones. Returns true if any
	 * clone reported that it moved.
	 */
	protected boolean moveSelection( int x, int y )
	{
		shadowElements.clear();
		int locDX = x - lastX;
		int locDY = y - lastY;
		if ((locDX == 0) && (locDY == 0))
		{
			return false;
		}
		Map<MovableNode, MovableNode> org2shadow = new HashMap<>();
		List<MovableNode> shadowCandidates = new ArrayList<>( busses );
		shadowCandidates.addAll( ecus );
		boolean res = false;
		for (MovableNode m : shadowCandidates)
		{
			if (!selection.contains( m ))
			{
				continue;
			}
			MovableNode copy = m.clone();
			if (copy.move( locDX, locDY ))
			{
				res = true;
			}
			org2shadow.put( m, copy );
			shadowElements.add( copy );
		}

		for (Edge conn : conns)
		{
			BusNode bus = (BusNode) org2shadow.get( conn.bus );
			EcuNode ecu = (EcuNode) org2shadow.get( conn.ecu );
			if ((bus == null) && (ecu == null))
			{
				continue;
			}
			Edge copy = new Edge( this, (ecu == null) ? conn.ecu : ecu, (bus == null) ? conn.bus : bus, conn.width,
					conn.arrow1, conn.arrow2, conn.border, conn.inner );
			shadowElements.add( 0, copy );
		}

		return res;

	}

	/**
	 * Applies the total delta from the press to the real selected nodes; edges in the selection
	 * are skipped as they are not MovableNodes. Returns false for a zero delta so release pops the
	 * snapshot.
	 */
	protected boolean finishMoveSelection( int x, int y )
	{
		shadowElements.clear();
		int locDX = x - lastX;
		int locDY = y - lastY;
		if ((locDX == 0) && (locDY == 0))
		{
			return false;
		}
		boolean res = false;
		for (GraphObject e : selection)
		{
			if (e instanceof MovableNode)
			{
				if (((MovableNode) e).move( locDX, locDY ))
				{
					res = true;
				}
			}
		}
		return res;
	}

	protected void moveViewport( int xModel, int yModel, int xView, int yView )
	{
		int x = modelToViewScaleX( xModel );
		int y = modelToViewScaleY( yModel );
		dx = x - xView;
		dy = y - yView;
	}

	/**
	 * Square hit zone of plus or minus pointWidth; with width 3, (13,7) hits a point at (10,10)
	 * and (14,10) does not.
	 */
	protected boolean hitPoint( Point p, int x, int y )
	{
		return (Math.abs( p.x - x ) <= pointWidth) && (Math.abs( p.y - y ) <= pointWidth);
	}

	protected void drawSelectionPoint( Graphics2D g, Point p )
	{
		g.setStroke( new BasicStroke() );
		g.setPaint( selectionColor );
		// Fills a 2*pointWidth square, 6 by 6 with the default, starting pointWidth above and left
		// of the point.
		g.fillRect( p.x - pointWidth, p.y - pointWidth, 2 * pointWidth, 2 * pointWidth );
	}

	protected void menu( int xView, int yView )
	{
		// Rebuilt on each right-click so the object-specific entries match the object under the
		// cursor.
		menu.removeAll();
		menu.add( saveAction );
		menu.addSeparator();
		menu.add( gridBox );
		menu.add( coordsBox );
		menu.addSeparator();
		menu.add( markBusses );
		menu.addSeparator();
		menu.add( fitAction );
		menu.add( z1Action );

		GraphObject obj = getGraphObjectAt( xView, yView );
		if (obj != null)
		{
			int x = viewToModelX( xView );
			int y = viewToModelY( yView );
			// Items are asked for with model coordinates while the menu itself is placed at view
			// coordinates.
			List<JMenuItem> items = obj.popupMenuItems( x, y );
			if (!items.isEmpty())
			{
				menu.addSeparator();
				for (JMenuItem item : items)
				{
					menu.add( item );
				}
			}

		}
		menu.show( this, xView, yView );
	}

	public void clear()
	{
		obj2node.clear();
		busses.clear();
		ecus.clear();
		conns.clear();
		shadowElements.clear();
	}

	////// -----------------------------------------------------------------------
	////// Zentrale Schnittstelle

	public void addEcu( Object ecu, String name )
	{
		// The node is stored under the caller's object, which all later calls use to find it.
		EcuNode node = new EcuNode( this, ecu, name );
		obj2node.put( ecu, node );
		ecus.add( node );
		computeBounds();
		repaint();
	}

	public List<Object> getEcus()
	{
		List<Object> res = new ArrayList<>();
		for (EcuNode node : ecus)
		{
			res.add( node.obj );
		}
		return res;
	}

	public List<Object> getBusses()
	{
		List<Object> res = new ArrayList<>();
		for (BusNode node : busses)
		{
			res.add( node.obj );
		}
		return res;
	}

	/**
	 * Liefert den Rahmen des ECUs oder Busses.
	 */
	public Rectangle getBorder( Object ecuOrBus )
	{
		// Throws a NullPointerException for an object that was never added, since the map returns
		// null; the same holds for the other lookups by object below.
		return obj2node.get( ecuOrBus ).getBorder();
	}

	public String getName( Object ecuOrBus )
	{
		return obj2node.get( ecuOrBus ).name;
	}

	public Color getBg( Object ecuOrBus )
	{
		return obj2node.get( ecuOrBus ).bg;
	}

	public void setBg( Object ecuOrBus, Color bg )
	{
		obj2node.get( ecuOrBus ).bg = bg;
		repaint();
	}

	public Rectangle getEcuLocation( Object ecu )
	{
		return obj2node.get( ecu ).getBorder();
	}

	public void setEcuLocation( Object ecu, Rectangle r )
	{
		EcuNode node = getEcu( ecu );
		node.setLocation( r );
		updateConnections( node );
		computeBounds();
		repaint();
	}

	public void setEcuLocation( Object ecu, Point p )
	{
		EcuNode node = getEcu( ecu );
		node.setLocation( p );
		updateConnections( node );
		computeBounds();
		repaint();
	}

	public void addBus( Object bus, String name )
	{
		addBus( bus, name, Color.GRAY, 3 );
	}

	public void addBus( Object bus, String name, Color c, int width, Point... ps )
	{
		BusNode node = new BusNode( this, bus, name, c, width );
		obj2node.put( bus, node );
		busses.add( node );
		// Points are only applied when given, so the plain addBus leaves the node's default
		// location.
		if (ps.length > 0) node.setLocation( ps );
		computeBounds();
		repaint();
	}

	public List<Point> getBusLocation( Object bus )
	{
		// Read-only view of the node's point list; later changes to the bus show through it.
		return Collections.unmodifiableList( getBus( bus ).pos );
	}

	public void setBusLocation( Object bus, Point... ps )
	{
		BusNode node = getBus( bus );
		node.setLocation( ps );
		updateConnections( node );
		computeBounds();
		repaint();
	}

	public int getBusWidth( Object bus )
	{
		return getBus( bus ).width;
	}

	public void addConnection( Object ecu, Object bus )
	{
		EcuNode ecuNode = getEcu( ecu );
		BusNode busNode = getBus( bus );
		// Both objects must have been added before, since the nodes are looked up by them.
		Edge edge = new Edge( this, ecuNode, busNode );
		conns.add( edge );
		repaint();
	}

	public void addConnection( Object ecu, Object bus, int width, boolean arrow1, boolean arrow2, Color border,
			Color inner )
	{
		EcuNode ecuNode = getEcu( ecu );
		BusNode busNode = getBus( bus );
		Edge edge = new Edge( this, ecuNode, busNode, width, arrow1, arrow2, border, inner );
		conns.add( edge );
		repaint();
	}

	public List<Object> getConnectedEcus( Object bus )
	{
		List<Object> res = new ArrayList<>();
		for (Edge edge : conns)
		{
			// Matches by identity (==), not equals, unlike the HashMap lookup.
			if (edge.bus.obj == bus)
			{
				res.add( edge.ecu.obj );
			}
		}
		return res;
	}

	public List<Object> getConnectedBusses( Object ecu )
	{
		List<Object> res = new ArrayList<>();
		for (Edge edge : conns)
		{
			if (edge.ecu.obj == ecu)
			{
				res.add( edge.bus.obj );
			}
		}
		return res;
	}

	public List<Object[]> getConnections()
	{
		List<Object[]> res = new ArrayList<>();
		for (Edge edge : conns)
		{
			res.add( new Object[] { edge.ecu.obj, edge.bus.obj } );
		}
		return res;
	}

	public void move( Object ecuOrBus, int dx, int dy )
	{
		obj2node.get( ecuOrBus ).move( dx, dy );
		computeBounds();
		repaint();
	}

	@Override
	public String getToolTipText( MouseEvent event )
	{
		// Checks ECUs, then edges, then busses; returning null shows no tooltip.
		if (toolTipProvider != null)
		{
			int x = viewToModelX( event.getX() );
			int y = viewToModelY( event.getY() );
			for (EcuNode ecu : ecus)
			{
				if (ecu.contains( x, y ))
				{
					return toolTipProvider.getToolTipTextForEcu( ecu.obj );
				}
			}
			for (Edge conn : conns)
			{
				if (conn.contains( x, y ))
				{
					return toolTipProvider.getToolTipTextForConnection( conn.ecu.obj, conn.bus.obj );
				}
			}
			for (BusNode bus : busses)
			{
				if (bus.contains( x, y ))
				{
					return toolTipProvider.getToolTipTextForBus( bus.obj );
				}
			}

		}
		return null;
	}

	private void save()
	{
		SecureFileChooser dialog = new SecureFileChooser();
		String[] fmts = { "png", "jpg", "gif" };
		String cmt = "Bildformate (" + StringUtilities.commaSeparated( (Object[]) fmts ) + ")";
		dialog.setFileFilter( new FileNameExtensionFilter( cmt, ImageIO.getWriterFileSuffixes() ) );
		if (dialog.showSaveDialog( this ) == JFileChooser.APPROVE_OPTION && dialog.getSelectedFile() != null)
		{
			File file = dialog.getSelectedFile();
			int idx = file.getName().lastIndexOf( '.' );
			String fmt = "";
			if (idx >= 0)
			{
				fmt = file.getName().substring( idx + 1 );
			}
			// Unknown or missing extensions, compared case-sensitively, get ".png" appended: "net"
			// becomes "net.png" and "net.PNG" becomes "net.PNG.png".
			if (!Arrays.asList( fmts ).contains( fmt ))
			{
				file = new File( file.getParent(), file.getName() + ".png" );
				fmt = "png";
			}
			try
			{
				save( file, fmt );
			} catch (IOException e)
			{
				throw new IllegalArgumentException( e );
			}
		}
	}

	public void save( File file, String fmt ) throws IOException
	{
		final int frame = 10;
		int w = bounds.width + 2 * frame;
		int h = bounds.height + 2 * frame;
		// Scales so the image diagonal is about 4260 pixels but never shrinks; a 400x300 model
		// gives w=420, h=320, diagonal about 528, f about 8.07 and an image of about 3389x2582.
		double f = Math.max( 1, 4260 / Math.sqrt( w * w + h * h ) );
		BufferedImage img = (BufferedImage) createImage( (int) Math.ceil( w * f ), (int) Math.ceil( h * f ) );
		Graphics2D g2d = img.createGraphics();
		g2d.setBackground( Color.WHITE );
		g2d.scale( f, f );
		// Maps the model box's top-left minus the 10-unit margin to the image origin.
		g2d.translate( frame - bounds.x, frame - bounds.y );
		g2d.clearRect( bounds.x - frame, bounds.y - frame, w, h );
		boolean locGrid = gridBox.isSelected();
		boolean coords = coordsBox.isSelected();
		// Grid and axes are hidden for the export and restored in finally even if painting fails.
		gridBox.setSelected( false );
		coordsBox.setSelected( false );
		try
		{
			paintComponentWithoutChangingTransformation( g2d );
		} finally
		{
			gridBox.setSelected( locGrid );
			coordsBox.setSelected( coords );
		}
		// ImageIO.write returns false when no writer exists for the format.
		if (!ImageIO.write( img, fmt, file )) throw new IOException( String.format( "invalid format %s", fmt ) );
	}

	/**
	 * Returns the model-space bounding box of the nodes rather than the panel's position and size.
	 */
	@Override
	public Rectangle getBounds()
	{
		return bounds;
	}

	public ToolTipProvider getToolTipProvider()
	{
		return toolTipProvider;
	}

	public void setToolTipProvider( ToolTipProvider toolTipProvider )
	{
		this.toolTipProvider = toolTipProvider;
	}

	public void setGrid( int x )
	{
		grid = x;
		// Ticking the grid is only offered for spacings that normToGrid would actually snap to.
		gridBox.setEnabled( x > 1 );
	}

	public LayoutHelper getLayoutHelper()
	{
		return layoutHelper;
	}

	public void setLayoutHelper( LayoutHelper lh )
	{
		this.layoutHelper = lh;
	}

}
