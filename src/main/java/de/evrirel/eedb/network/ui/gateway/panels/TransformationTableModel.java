/*
 * Abstract Swing table model base for gateway transformation rows; the shared module and factory
 * fields are set from outside and read by subclasses. The current user comes from the factory, and
 * info names that user may not view are shown masked. Cell editors get candidate frames, message
 * structures and frame/optype filters from here. Target picks a side of a row, and the filter
 * helpers read the opposite side of the same row, so a choice already made on one side narrows the
 * choices for the other.
 */
package de.evrirel.eedb.network.ui.gateway.panels;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.gateway.Transformation;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.global.Frame;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.infotree.InfoTreeModel;
import de.evrirel.eedb.network.ui.tree.ElementCache;
import de.tellevo.swing.table.SortableOverColumnsTableModel;
import de.tellevo.swing.table.TableActions;
import de.tellevo.util.ObfuscatedObject;

import java.util.Collection;

public abstract class TransformationTableModel<T> extends SortableOverColumnsTableModel<T>
    implements TableActions, ITransformationTableModel
{
	public static final String COL_SRC_PORT_NAME = "Port";
	public static final String COL_SRC_INFO_NAME = "Frame/Struktur/Optype";
	public static final String COL_SRC_SUBINFO_NAME = "Signal / Parameter";

	public static final String COL_DST_PORT_NAME = "Ports";
	public static final String COL_DST_INFO_NAME = "Frame/Struktur/Optype";
	public static final String COL_DST_SUBINFO_NAME = "Signal / Parameter";

	public static final String COL_TIMEOUT_CYCLE_NAME = "<html><center>TO<br>Zyklus</center></html>";
	public static final String COL_BAES_NAME = "BÄS";
	public static final String COL_BAF_NAME = "BAF";

	public static final String COL_RX_LENGTH_NAME = "<html><center>Rx<br>Länge</center></html>";

	public static final String COL_TYPE_NAME = "Typ";

	/**
	 * Side of a transformation that a cell editor works on; the helpers below return the info of
	 * that side or of the other one.
	 */
	public enum Target
	{
		SRC, DST
	}

	protected TransformationModule module;
	protected Factory fct;

	protected TransformationTableModel(String[] names, Class<?>[] classes, int[][] order)
	{
		super(names, classes, order);
	}

	public abstract Transformation getTransformation(int row);

	@Override
	public TransformationModule getTransformationModule()
	{
		return module;
	}

	public Factory getFactory()
	{
		return fct;
	}

	public void setFactory(Factory factory)
	{
		fct = factory;
	}

	public void setTransformationModule(TransformationModule module)
	{
		this.module = module;
	}

	@Override
	public UserAsRole getUser()
	{
		return fct != null ? fct.getUser() : null;
	}

	public AbstractInfo getDestinationInfo(int row)
	{
		return getTransformation(row).getDestinationInfo();
	}

	public abstract AbstractInfo getSourceInfo(int row);

	protected String getObfuscatedName(AbstractInfo info)
	{
		if (info == null)
			return null;

		if (info.isAllowedToView(getUser()))
			return info.getName();
		else
		{
			return ObfuscatedObject.obfuscate(info.getName());
		}
	}

	public final AbstractInfo geInfo(Target trg, int row)
	{
		return trg == Target.DST ? getDestinationInfo(row) : getSourceInfo(row);
	}

	/**
	 * Example: for Target.SRC the row's destination info is returned, so a source editor can be
	 * narrowed by what the destination already holds.
	 */
	public final AbstractInfo getOppositeInfo(Target trg, int row)
	{
		return trg == Target.SRC ? getDestinationInfo(row) : getSourceInfo(row);
	}

	/**
	 * The default ignores trg and row and offers every cached MessageStructure of the factory;
	 * subclasses may narrow this.
	 */
	public Collection<MessageStructure> getMessageStructuresForCellEditor(Target trg, int row)
	{
		return ElementCache.getElements(MessageStructure.class, getFactory());
	}

	public Collection<Frame> getFramesForCellEditor(Target trg, int row)
	{
		return ElementCache.getElements(Frame.class, getFactory());
	}

	/**
	 * The filter receives whether this model is a Zu1TransformationTableModel, plus the opposite
	 * side's info, which may be null.
	 */
	public final InfoTreeModel.FrameFilter getFrameFilter(Target trg, int row)
	{
		AbstractInfo info = getOppositeInfo(trg, row);
		return new InfoTreeModel.FrameFilter(
			this instanceof Zu1TransformationTableModel, info);
	}

	public final InfoTreeModel.OptypeFilter getOptypeFilter(Target trg, int row)
	{
		AbstractInfo opp = getOppositeInfo(trg, row);

		// A MOST or frame info on the opposite side gives a filter built with false; in every
		// other case, including a null opposite info, the subclass hook decides.
		if (opp != null && (opp.isMOST() || opp.isFrameInfo()))
			return new InfoTreeModel.OptypeFilter(false);

		return restrictedOptypeFilter(trg, row);
	}

	/**
	 * Hook for subclasses; the base builds the filter with true.
	 */
	protected InfoTreeModel.OptypeFilter restrictedOptypeFilter(Target trg, int row)
	{
		return new InfoTreeModel.OptypeFilter(true);
	}
}
