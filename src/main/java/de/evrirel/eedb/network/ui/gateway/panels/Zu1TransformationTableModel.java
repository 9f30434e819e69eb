/*
 * Table model showing the Zu1 transformations of one module with columns for source and
 * destination port and info, timeout cycle and two flags. Transformations sharing a frame group
 * collapse into one row, the first of the group. Editing that row's source or destination info
 * keeps the group's sibling transformations, one per further PDU position of the frame, created,
 * retargeted or removed in the module. Deleting a row removes its siblings too. Editor helpers
 * restrict offered frames and message structures to those matching the opposite side.
 */
package de.evrirel.eedb.network.ui.gateway.panels;

import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.StructureInfo;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.gateway.Zu1Transformation;
import de.evrirel.eedb.network.businessobjects.global.Frame;
import de.evrirel.eedb.network.businessobjects.global.PDUPosition;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.businessobjects.most.OptypeCall;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.infotree.InfoTreeModel;
import de.evrirel.eedb.network.ui.tree.ElementCache;
import de.tellevo.util.Assert;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class Zu1TransformationTableModel extends TransformationTableModel<Zu1Transformation>
{
	/**
	 * Column indexes; their order must match COLUMN_NAMES and COLUMN_CLASSES.
	 */
	public static final int COL_SRC_PORT = 0;
	public static final int COL_SRC_INFO = 1;
	public static final int COL_DST_PORT = 2;
	public static final int COL_DST_INFO = 3;

	public static final int COL_TIMEOUT_CYCLE = 4;
	public static final int COL_BAES = 5;
	public static final int COL_BAF = 6;

	private static final Class<?>[] COLUMN_CLASSES = { Port.class, String.class, String.class, String.class,
			BigDecimal.class, Boolean.class, Boolean.class };

	private static final String[] COLUMN_NAMES = { COL_SRC_PORT_NAME, COL_SRC_INFO_NAME, COL_DST_PORT_NAME,
			COL_DST_INFO_NAME,

			COL_TIMEOUT_CYCLE_NAME, COL_BAES_NAME, COL_BAF_NAME };

	/**
	 * One entry per column, in column order, each beginning with that column; for example the
	 * timeout cycle entry continues with source port and then source info.
	 */
	private static final int[][] SORTING_COLUMNS = new int[][] { { COL_SRC_PORT, COL_SRC_INFO },
			{ COL_SRC_INFO, COL_SRC_PORT },
			{ COL_DST_PORT, COL_DST_INFO },
			{ COL_DST_INFO, COL_DST_PORT },
			{ COL_TIMEOUT_CYCLE, COL_SRC_PORT, COL_SRC_INFO },
			{ COL_BAES, COL_BAF },
			{ COL_BAF, COL_BAES }
	};

	public Zu1TransformationTableModel()
	{
		super(COLUMN_NAMES, COLUMN_CLASSES, SORTING_COLUMNS);
	}

	@Override
	public void setTransformationModule(TransformationModule module)
	{
		super.setTransformationModule(module);
		// Rows are rebuilt from the module each time it is set; the module must not be null, since
		// the row builder reads its transformations.
		setRowObjects(getTransformation(module));
	}

	/**
	 * Keeps every transformation without a frame group and only the first one of each group in
	 * module order; groups 7, 7, null, 9, 7 yield rows for the first 7, the null one and 9.
	 */
	private List<Zu1Transformation> getTransformation(TransformationModule module)
	{
		List<Zu1Transformation> trafos = new ArrayList<Zu1Transformation>();
		HashSet<Long> frameGroups = new HashSet<Long>();
		for (Zu1Transformation t : module.getZu1Transformations())
		{
			if (t.getFrameGroup() == null)
			{
				trafos.add(t);
			} else
			{
				if (!frameGroups.contains(t.getFrameGroup()))
				{
					trafos.add(t);
					frameGroups.add(t.getFrameGroup());
				}
			}
		}
		return trafos;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		Zu1Transformation tr = getRowObject(rowIndex);

		switch (columnIndex)
		{
			case COL_SRC_PORT:
				return tr.getSourcePort();
			case COL_DST_PORT:
				return tr.getDestinationPortsAsString();
			case COL_SRC_INFO:
				return getObfuscatedName(tr.getSourceInfo());
			case COL_DST_INFO:
				return getObfuscatedName(tr.getDestinationInfo());
			case COL_TIMEOUT_CYCLE:
				return tr.getTimeOutCycle();
			case COL_BAES:
				return tr.isBaes();
			case COL_BAF:
				return tr.isBaf();
		}

		// Unknown column indexes yield null.
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setValueAt(Object obj, int rowIndex, int columnIndex)
	{
		Zu1Transformation tr = getRowObject(rowIndex);

		switch (columnIndex)
		{
			case COL_SRC_PORT:
				tr.setSourcePort((Port) obj);
				break;
			case COL_SRC_INFO:
				AbstractInfo oldSrcInfo = tr.getSourceInfo();
				// The new info is set before the siblings are updated because updateFrameTrafos
				// asks the transformation whether it is now a complete-frame transformation; only
				// source edits run inside startWaiting and stopWaiting.
				tr.setSourceInfo((AbstractInfo) obj);
				UIController.startWaiting();
				updateFrameTrafos(tr, (AbstractInfo) obj, oldSrcInfo, true);
				UIController.stopWaiting();
				break;
			case COL_DST_INFO:
				AbstractInfo oldDstInfo = tr.getDestinationInfo();
				tr.setDestinationInfo((AbstractInfo) obj);
				updateFrameTrafos(tr, (AbstractInfo) obj, oldDstInfo, false);
				break;
			case COL_DST_PORT:
				// A null editor value becomes an empty port list.
				tr.setDestinationPorts(obj == null ? new ArrayList<Port>() : (Collection<Port>) obj);
				break;
			case COL_TIMEOUT_CYCLE:
				tr.setTimeOutCycle((BigDecimal) obj);
				break;
			case COL_BAES:
				tr.setBaes((Boolean) obj);
				break;
			case COL_BAF:
				tr.setBaf((Boolean) obj);
				break;
		}

		// Only the edited cell is announced, even when siblings were added to or removed from the
		// module.
		fireTableCellUpdated(rowIndex, columnIndex);
	}

	/**
	 * Complete-frame transformation with a new non-null info replacing a complete-frame
	 * StructureInfo: siblings are removed and rebuilt. Other complete-frame cases: siblings are
	 * created if no group exists yet, else retargeted. Not complete but grouped: siblings are
	 * removed and the group is cleared.
	 */
	private void updateFrameTrafos(Zu1Transformation t, AbstractInfo i, AbstractInfo oldInfo, boolean isSrc)
	{
		if (t.isCompleteFrameTrafo())
		{
			if (i != null && oldInfo instanceof StructureInfo && oldInfo.isCompleteFrameInfo())
			{
				removeFrameTrafos(t);
				createOrUpdateFrameTrafos(t, (StructureInfo) i, isSrc, oldInfo, true);
			} else
			{
				// Here i must be a StructureInfo or null, otherwise the cast throws
				// ClassCastException.
				createOrUpdateFrameTrafos(t, (StructureInfo) i, isSrc, oldInfo, t.getFrameGroup() == null);
			}
		} else if (t.getFrameGroup() != null)
		{
			removeFrameTrafos(t);
			t.setFrameGroup(null);
		}
	}

	private void createOrUpdateFrameTrafos(Zu1Transformation t, StructureInfo i, boolean isSrc, AbstractInfo oldInfo,
			boolean create)
	{
		Zu1Transformation trafo;
		// Creating without an info does nothing, while updating with null clears the edited side
		// of every sibling.
		if (create && i == null)
			return;
		// The edited transformation adopts the info's frame group, which each new sibling then
		// copies.
		if (create)
			t.setFrameGroup(i.getFrameGroup());

		for (PDUPosition pos : t.getFrame().getPDUPositions())
		{
			// The position covered by the edited transformation is skipped; a frame with positions
			// A, B and C and an info at B yields siblings for A and C.
			if (i != null && pos.equals(i.getPduPosition()))
				continue;

			if (create)
			{
				trafo = module.addZu1Transformation();
				trafo.setSourcePort(t.getSourcePort());
				for (Port p : t.getDestinationPorts())
				{
					trafo.addDestinationPort(p);
				}
				trafo.setFrameGroup(t.getFrameGroup());
			} else
			{
				trafo = findTrafo(t.getFrameGroup(), pos);
				// Update mode expects a sibling for every other position; a missing one fails this
				// assertion.
				Assert.isNotNull(trafo);
			}

			// Each sibling gets a fresh StructureInfo for its own position, tagged with the group.
			StructureInfo info = i != null ? new StructureInfo(pos) : null;
			if (info != null)
				info.setFrameGroup(t.getFrameGroup());

			if (isSrc)
				trafo.setSourceInfo(info);
			else
				trafo.setDestinationInfo(info);
		}
	}

	/**
	 * Checks complete-frame transformations of the group and compares the PDU position of their
	 * source info, or of the destination info when the source is null, via isSame; the first match
	 * is returned, null if none.
	 */
	private Zu1Transformation findTrafo(Long frameGroup, PDUPosition pos)
	{
		for (Zu1Transformation t : module.getZu1Transformations())
		{
			if (t.isCompleteFrameTrafo() && t.getFrameGroup().equals(frameGroup))
			{
				StructureInfo info = (StructureInfo) (t.getSourceInfo() != null ? t.getSourceInfo()
						: t.getDestinationInfo());
				if (info == null)
					continue;

				if (pos.isSame(info.getPduPosition()) && t.getFrameGroup().equals(frameGroup))
					return t;
			}
		}
		return null;
	}

	/**
	 * Deletes every other transformation of the edited one's frame group from the module and keeps
	 * the edited one; without a group nothing happens.
	 */
	private void removeFrameTrafos(Zu1Transformation t)
	{
		if (t.getFrameGroup() == null)
			return;

		for (Zu1Transformation trafo : module.getZu1Transformations(t.getFrameGroup()))
		{
			if (trafo.equals(t))
				continue;

			module.removeZu1Transformation(trafo);
		}
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		return true;
	}

	@Override
	public boolean addRow(Integer position)
	{
		// The position argument is ignored; the new module transformation always goes to the top.
		this.addRowObjectAtBeginning(module.addZu1Transformation());
		return true;
	}

	@Override
	public void removeRows(int[] rowIndexes)
	{
		// Module entries are removed using the current indexes first, siblings of complete-frame
		// rows included, and only then does super.removeRows drop the table rows.
		for (int row : rowIndexes)
		{
			Zu1Transformation trafo = getRowObject(row);

			if (trafo.isCompleteFrameTrafo())
				removeFrameTrafos(trafo);

			module.removeZu1Transformation(trafo);
		}

		super.removeRows(rowIndexes);
	}

	@Override
	public Zu1Transformation getTransformation(int row)
	{
		return getRowObject(row);
	}

	@Override
	public AbstractInfo getSourceInfo(int row)
	{
		return getRowObject(row).getSourceInfo();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Collection<MessageStructure> getMessageStructuresForCellEditor(TransformationTableModel.Target trg, int row)
	{
		// A complete frame info on the opposite side allows no structure, a partial frame info or
		// any info with a structure allows only that structure, and no opposite info falls back to
		// all cached structures.
		AbstractInfo info = getOppositeInfo(trg, row);

		if (info != null && info.isFrameInfo())
		{
			if (info.isCompleteFrameInfo())
				return Collections.EMPTY_LIST;

			return Collections.singleton(ElementCache.getPartialElement(info.getStructure(), fct));
		} else if (info != null && info.getStructure() != null)
		{
			return Collections.singleton(ElementCache.getPartialElement(info.getStructure(), fct));
		}
		return super.getMessageStructuresForCellEditor(trg, row);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Collection<Frame> getFramesForCellEditor(TransformationTableModel.Target trg, int row)
	{
		// No opposite info offers all frames, a complete frame info only its frame, a partial
		// frame info all frames carrying its PDU, a StructureInfo the frames of its structure, and
		// anything else none.
		AbstractInfo info = getOppositeInfo(trg, row);

		if (info == null)
			return super.getFramesForCellEditor(trg, row);
		else if (info.isFrameInfo())
		{
			if (info.isCompleteFrameInfo())
				return Collections.singleton(ElementCache.getPartialElement(info.getFrame(), fct));
			else
			{
				Collection<Frame> frames = new HashSet<Frame>();

				for (Frame f : info.getPduPosition().getPdu().getFrames())
				{
					frames.add(ElementCache.getPartialElement(f, fct));
				}

				return frames;
			}
		} else if (info instanceof StructureInfo)
		{
			Collection<Frame> frames = new HashSet<Frame>();
			for (Frame f : ((StructureInfo) info).getStructure().getFrames(null))
			{
				frames.add(ElementCache.getPartialElement(f, fct));
			}
			return frames;
		}
		return Collections.emptyList();
	}

	@Override
	protected InfoTreeModel.OptypeFilter restrictedOptypeFilter(TransformationTableModel.Target trg, int row)
	{
		// Accepts only optype calls that have exactly one position.
		return new InfoTreeModel.OptypeFilter(true)
		{
			@Override
			public boolean acceptsOptypecall(OptypeCall call)
			{
				return call.getOptypeCallPositions().size() == 1;
			}
		};
	}

}
