/*
 * Builds a Swing tree model over database objects: message structures, signals, frames and MOST
 * function blocks, with functions, function groups and optype calls below the blocks. The root
 * keeps every top-level node in a fixed order in allChildren and a filtered, visible subset in
 * children. Each filter pass runs isVisible over allChildren, checking tree structure mode, name
 * filter, user visibility and configuration mode. Nodes below the root build their child lists on
 * the first getChildren call, and all except SignalNode cache them. Selectable nodes turn into
 * AbstractInfo objects through createInfo. Each node reaches the shared Factory by walking its
 * parent chain to the root.
 */
package de.evrirel.eedb.network.ui.infotree;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.IConfigurable;
import de.evrirel.eedb.network.businessobjects.IVisibility;
import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.GeneralOptypeInfo;
import de.evrirel.eedb.network.businessobjects.communication.InternalSignalInfo;
import de.evrirel.eedb.network.businessobjects.communication.SignalStreamInfo;
import de.evrirel.eedb.network.businessobjects.communication.StructureInfo;
import de.evrirel.eedb.network.businessobjects.global.Frame;
import de.evrirel.eedb.network.businessobjects.global.PDUPosition;
import de.evrirel.eedb.network.businessobjects.most.AbstractFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunctionGroup;
import de.evrirel.eedb.network.businessobjects.most.MOSTOptype;
import de.evrirel.eedb.network.businessobjects.most.OptypeCall;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.common.StructureFilterPanel;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.tree.ElementCache;
import de.evrirel.eedb.network.ui.tree.decorator.DecoratorFactory;
import de.evrirel.eedb.network.ui.tree.decorator.DecoratorInterface;
import de.tellevo.util.StringUtilities;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

import javax.swing.Icon;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Tree model for information tree
 */
public class InfoTreeModel implements TreeModel {
	/**
	 * Filter class for Optypes
	 */
	public static class OptypeFilter {
		/**
		 * Every accepts method returns this flag and ignores its argument, so it switches the
		 * whole MOST branch on or off as one unit.
		 */
		final private boolean loadAll;

		/**
		 * Constructor
		 * @param loadAll true for no filtering
		 */
		public OptypeFilter(boolean loadAll) {
			this.loadAll = loadAll;

		}

		/**
		 * Accept method for fblocks
		 * @param fblock
		 * @return true-accept, false-not accept
		 */
		public boolean acceptsFBlock(MOSTFBlock fblock) {
			return loadAll;
		}

		/**
		 * Accept method for function group
		 * @param fgroup
		 * @return true-accept, false-not accept
		 */
		public boolean acceptsFunctionGroup(MOSTFunctionGroup fgroup) {
			return loadAll;
		}

		/**
		 * Accept method for function
		 * @param fct
		 * @return true-accept, false-not accept
		 */
		public boolean acceptsFunction(MOSTFunction fct) {
			return loadAll;
		}

		/**
		 * Accept method for optypecall
		 * @param call
		 * @return true-accept, false-not accept
		 */
		public boolean acceptsOptypecall(OptypeCall call) {
			return loadAll;
		}
	}

	/**
	 * Frame filter class
	 */
	public static class FrameFilter {
		/**
		 * Together with info, this decides whether frames are selectable and whether a frame's
		 * children are limited to the structure of info.
		 */
		final private boolean is1Zu1;
		final private AbstractInfo info;
		/**
		 * Read by FrameNode.getChildren: when true, a frame gets one child per distinct message
		 * structure and is not matched against info.
		 */
		private boolean useAllFrames4FBlockDialog = false;

		/**
		 * Constructor
		 * @param is1zu1 is 1:1 call
		 * @param info info segment
		 */
		public FrameFilter(boolean is1zu1, AbstractInfo info) {
			is1Zu1 = is1zu1;
			this.info = info;
		}

		/**
		 * Frame filter for information dialogue from fblock 
		 * @param useAllFrames4FBlockDialog
		 */
		public FrameFilter(boolean useAllFrames4FBlockDialog) {
			// This constructor leaves is1Zu1 false and info null, so FrameNode.isSelectable
			// returns false and FrameNode.createChildren returns true.
			this.useAllFrames4FBlockDialog = useAllFrames4FBlockDialog;
			is1Zu1 = false;
			info = null;
		}

		/**
		 * Accept method for frames
		 * @param frame
		 * @return true ... accept,  false ... not accept
		 */
		public boolean acceptsFrame(Frame frame) {
			// Returns true for any frame; the argument is not examined.
			return true;
		}

		/**
		 * Accept method for pdu position
		 * @param pos
		 * @return true ... accept,  false ... not accept
		 */
		public boolean acceptsPDUPosition(PDUPosition pos) {
			return true;
		}
	}

	/**
	 * base node class for tree
	 */
	abstract class BaseNode {
		/**
		 * Checks if Element is in Configuration
		 *
		 * @param cfg configuration
		 * @return true ... in configuration false ... otherwise
		 */
		abstract boolean isInConfiguration(Configuration cfg);

		/**
		 * Checks if node is leaf
		 *
		 * @return true ... is leaf  false ... is no leaf
		 */
		boolean isLeaf() {
			// By default a node is a leaf exactly when it is selectable, so selectable nodes show
			// no expander. FrameNode overrides this.
			return isSelectable();
		}

		/**
		 * Returns name
		 *
		 * @return name
		 */
		String name() {
			return "anonymous leaf";
		}

		/**
		 * Returns icon
		 *
		 * @return icon
		 */
		Icon icon() {
			return null;
		}

		/**
		 * Returns font
		 *
		 * @return font
		 */
		Font font() {
			return null;
		}

		/**
		 * Get children
		 *
		 * @return children
		 */
		List<BaseNode> getChildren() {
			// Returns the shared immutable empty list, so callers must not add to the result.
			return Collections.emptyList();
		}

		/**
		 * Checks if node is selectable
		 *
		 * @return true ... is selectable  false ... otherwise
		 */
		boolean isSelectable() {
			return false;
		}

		/**
		 * Get factory
		 *
		 * @return factory
		 */
		abstract Factory getFactory();
	}

	/**
	 * object node
	 * @param <T>
	 */
	abstract class ObjectNode<T extends Nameable> extends BaseNode implements IVisibility {
		/**
		 * parent
		 */
		final protected BaseNode parent;

		/**
		 * object
		 */
		final protected T obj;
		/**
		 * Built once per node from the factory and the object; name, icon and font all come from
		 * it, so the label is fixed when the node is created.
		 */
		final DecoratorInterface dec;

		/**
		 * constructor
		 * @param parent
		 * @param userObject
		 */
		ObjectNode(BaseNode parent, T userObject) {
			this.parent = parent;
			this.obj = userObject;
			// Reads the outer field fct, so InfoTreeModel.fct must be assigned before any node is
			// built. The constructor does this before it creates the root.
			this.dec = DecoratorFactory.getNewPartialDecorator(fct, obj);
		}

		@Override
		boolean isInConfiguration(Configuration cfg) {
			// Objects that are not Configurable count as part of every configuration.
			if (obj instanceof Configurable) {
				return ((Configurable) obj).isInConfiguration(cfg);
			}
			return true;
		}

		@Override
		String name() {
			return dec.getText();
		}

		@Override
		Icon icon() {
			return dec.getIcon();
		}

		@Override
		Font font() {
			return dec.getFont();
		}

		/**
		 * Creates info object based on Node
		 * @return info object
		 */
		AbstractInfo createInfo() {
			return null;
		}

		@Override
		Factory getFactory() {
			// Delegates up the parent chain until RootNode, which returns fct.
			return parent.getFactory();
		}

		/**
		 * {@inheritDoc}
		 */
		public boolean isAllowedToView(UserAsRole role) {
			// The node is visible only if the object allows the role, or does not implement
			// IVisibility, and isVisibleToConfig also holds.
			return ((!(obj instanceof IVisibility)) || ((IVisibility) obj).isAllowedToView(role)) && isVisibleToConfig();
		}

		/**
		 * Is visible to config
		 * @return true ... is visible false ... otherwise
		 */
		public boolean isVisibleToConfig() {
			return true;
		}
	}

	/**
	 * message structure node
	 */
	class MsgStructureNode extends ObjectNode<MessageStructure> {
		/**
		 * Set only by the PDUPosition constructor and null otherwise; createInfo attaches it to
		 * the StructureInfo when present.
		 */
		PDUPosition pos;

		MsgStructureNode(BaseNode parent, MessageStructure userObject) {
			super(parent, userObject);
		}

		MsgStructureNode(BaseNode parent, PDUPosition pos) {
			// The node's object is the message structure of the position's PDU, so the decorator
			// is built for the structure and not for the position.
			this(parent, pos.getPdu().getMessageStructure());
			this.pos = pos;
		}

		MsgStructureNode(BaseNode parent, SignalPosition pos) {
			this(parent, pos.getMessageStructure());
			this.pos = null;
		}

		@Override
		boolean isSelectable() {
			return true;
		}

		@Override
		AbstractInfo createInfo() {
			// Reads obj through the factory before wrapping it, rather than passing the node's own
			// instance.
			StructureInfo info = new StructureInfo((MessageStructure) getFactory().readObject(obj));
			if (pos != null) {
				info.setPDUPosition(getFactory().readObject(pos));
			}
			return info;
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean isVisibleToConfig() {
			// ALL shows every structure. CONTEXT shows only IConfigurable structures that are in
			// the factory's configuration. Any other mode hides the node. Example: in CONTEXT, a
			// structure that is not IConfigurable gives false.
			return configMode == ConfigMode.ALL || 
			(configMode == ConfigMode.CONTEXT && obj instanceof IConfigurable &&
				((IConfigurable) obj).isInConfiguration(getFactory().getConfiguration()));
		}
	}

	/**
	 * signal node
	 */
	class SignalNode extends ObjectNode<Signal> {
		List<BaseNode> children = null;

		SignalNode(BaseNode parent, Signal userObject) {
			super(parent, userObject);
		}

		@Override
		List<BaseNode> getChildren() {
		    // A fresh list is built on every call, so removing invisible nodes never shrinks the
		    // cached children, and visibility is checked again for the current user each time.
		    List<BaseNode> visibleChildren = new ArrayList<BaseNode>();
			if (children == null) {
				children = new ArrayList<BaseNode>();
				Signal o = getFactory().readObject(obj);
				for (SignalPosition pos : o.getSignalPositions()) {
					// One node per signal position. The SignalPosition constructor leaves pos
					// null, so createInfo on these children gives a StructureInfo without a PDU
					// position.
					children.add(new MsgStructureNode(this, pos));
				}
			}
			visibleChildren.addAll(children);
            DBObject.removeInvisibleObjects(fct.getUser(), visibleChildren);

			return visibleChildren;
		}
	}


	/**
	 * internal signal node
	 */
	class InternalSignalNode extends ObjectNode<Signal> {
		List<BaseNode> children = null;

		InternalSignalNode(BaseNode parent, Signal userObject) {
			super(parent, userObject);
		}

		@Override
		boolean isSelectable() {
			// Selectable, so the inherited isLeaf returns true and the default empty child list
			// applies.
			return true;
		}

		@Override
		AbstractInfo createInfo() {
			return new InternalSignalInfo(getFactory().readObject(obj));
		}
	}

	/**
	 * frame node
	 */
	class FrameNode extends ObjectNode<Frame> {
		List<BaseNode> children = null;

		FrameNode(BaseNode parent, Frame userObject) {
			super(parent, userObject);
		}

		@Override
		List<BaseNode> getChildren() {
			// When a 1:1 filter carries complete-frame info, the frame shows no children, even
			// though isLeaf reports false.
			if (!createChildren()) return super.getChildren();
			if (children == null) {
                children = new ArrayList<BaseNode>();
                // In the function-block dialog, children are the distinct structures. In all other
                // cases they are matched against the opposite structure.
                if (frameFilter != null && frameFilter.useAllFrames4FBlockDialog) {
                	computeChildrenFBlock();
                } else {
                	computeChildrenTModule();
                }
                // Runs once on the cached list, so the visibility result stays fixed for the
                // node's lifetime.
                DBObject.removeInvisibleObjects(fct.getUser(), children);
            }
            return children;
		}
		
		private void computeChildrenTModule() {
			Frame o = getFactory().readObject(obj);
			// Prefers the structure of the info's PDU position and falls back to the info's own
			// structure. A null result means no restriction.
			MessageStructure oppositeStruct = getOppositePos() != null ? getOppositePos().getPdu().getMessageStructure() : getOppositeStructure();
			for (PDUPosition pos : o.getPDUPositions()) {
				// Positions whose PDU has no message structure are skipped.
				if (pos.getPdu().getMessageStructure() == null) continue;
				// With no opposite structure, every position is kept; otherwise only those whose
				// structure isSame as it.
				if (oppositeStruct == null || oppositeStruct.isSame(pos.getPdu().getMessageStructure())) { 
					children.add(new MsgStructureNode(this, pos));
				}
			}
		}
		
		private void computeChildrenFBlock() {
			Frame o = getFactory().readObject(obj);
			HashSet<MessageStructure> structures = new HashSet<MessageStructure>();
			for (PDUPosition pos : o.getPDUPositions()) {
				MessageStructure str = pos.getPdu().getMessageStructure();
				// Dedupes through the HashSet, so the first position for each structure wins.
				// Example: positions with structures A, A, B give two nodes, A (first position)
				// and B.
				if (str != null && !structures.contains(str)) {
					children.add(new MsgStructureNode(this, pos));
					structures.add(str);
				}
			}
		}

		@Override
		boolean isSelectable() {
			// Selectable only for a 1:1 filter whose info is null or is complete-frame info.
			return frameFilter != null && frameFilter.is1Zu1 && (frameFilter.info == null || frameFilter.info.isCompleteFrameInfo());
		}

		@Override
		boolean isLeaf() {
			// Always false, so the tree shows an expander even when getChildren returns an empty
			// list.
			return false;
		}

		private PDUPosition getOppositePos() {
			// Non-null only for a 1:1 filter whose info carries a PDU position.
			if (frameFilter == null || !frameFilter.is1Zu1 || frameFilter.info == null || frameFilter.info.getPduPosition() == null) {
				return null;
			}
			return frameFilter.info.getPduPosition();
		}
		
		private MessageStructure getOppositeStructure() {
			// Non-null only for a 1:1 filter whose info is a StructureInfo that is not frame info.
			if (frameFilter == null || !frameFilter.is1Zu1 || !(frameFilter.info instanceof StructureInfo) ||
				((StructureInfo) frameFilter.info).isFrameInfo()) {
				return null;
			}
			return ((StructureInfo) frameFilter.info).getStructure();
		}
		
		boolean createChildren() {
			// False only for a 1:1 filter with non-null info that is complete-frame info;
			// getChildren returns no children in that case.
			return frameFilter == null || !frameFilter.is1Zu1 || frameFilter.info == null || !frameFilter.info.isCompleteFrameInfo();
		}

		@Override
		AbstractInfo createInfo() {
			Frame frame = getFactory().readObject(obj);
			// Returns null for a frame without positions, or when its first position's PDU has no
			// structure.
			if (frame.getPDUPositions().isEmpty()) {
				return null;
			}
			// Takes the first position in the collection's iteration order.
			PDUPosition pos = frame.getPDUPositions().iterator().next();
			MessageStructure str = pos.getPdu().getMessageStructure();
			if (str == null) {
				return null;
			}
			StructureInfo info = new StructureInfo(str);
			info.setPDUPosition(pos);
			// The frame group is the current time in milliseconds, taken at the moment createInfo
			// runs.
			info.setFrameGroup(System.currentTimeMillis());
			return info;
		}
	}

	/**
	 * block node
	 */
	class BlockNode extends ObjectNode<MOSTFBlock> {
		List<BaseNode> children = null;

		BlockNode(BaseNode parent, MOSTFBlock userObject) {
			super(parent, userObject);
		}

		@Override
		List<BaseNode> getChildren() {
			if (children == null) {
				children = new ArrayList<BaseNode>();
				MOSTFBlock o = getFactory().readObject(obj);

                // The TreeSet sorts functions by their natural ordering and drops any that compare
                // equal. Only MOSTFunction instances that the filter accepts are added.
                for (AbstractFunction currentFunction : new TreeSet<AbstractFunction>(o.getFunctions())) {
                    if (currentFunction instanceof MOSTFunction && optypeFilter.acceptsFunction((MOSTFunction) currentFunction)) {
                        children.add(new FctNode(this, (MOSTFunction) currentFunction));
                    }
                }

                // Function groups are sorted the same way and come after all plain functions.
                for (MOSTFunctionGroup grp :new TreeSet<MOSTFunctionGroup>(o.getFunctionGroups())) {
                    if (optypeFilter.acceptsFunctionGroup(grp)) {
                        children.add(new FctGrpNode(this, grp));
                    }
                }

                DBObject.removeInvisibleObjects(fct.getUser(), children);
            }
			return children;
		}

		@Override
		AbstractInfo createInfo() {
			return null;
		}
	}

	/**
	 * function node
	 */
	class FctNode extends ObjectNode<MOSTFunction> {
		List<BaseNode> children = null;

		FctNode(BaseNode parent, MOSTFunction userObject) {
			super(parent, userObject);
		}

		@Override
		List<BaseNode> getChildren() {
			if (children == null) {
				children = new ArrayList<BaseNode>();
				// Children follow the order of getOptypeCallsOrderByOptype; each accepted call
				// becomes one OptypeNode.
				for (OptypeCall call : obj.getOptypeCallsOrderByOptype()) {
					if (optypeFilter.acceptsOptypecall(call)) {
						children.add(new OptypeNode(this, call));
					}
				}
                DBObject.removeInvisibleObjects(fct.getUser(), children);
            }
			return children;
		}
	}

	/**
	 * function group node
	 */
	class FctGrpNode extends ObjectNode<MOSTFunctionGroup> {
		List<BaseNode> children = null;

		FctGrpNode(BaseNode parent, MOSTFunctionGroup userObject) {
			super(parent, userObject);
		}

		@Override
		List<BaseNode> getChildren() {
			if (children == null) {
				children = new ArrayList<BaseNode>();
				// Elements are read as Object, and any that are not MOSTFunction are ignored.
				for (Object o : obj.getFunctions()) {
					if (o instanceof MOSTFunction && optypeFilter.acceptsFunction((MOSTFunction) o)) {
						children.add(new FctNode(this, (MOSTFunction) o));
					}
				}
                DBObject.removeInvisibleObjects(fct.getUser(), children);
            }
			return children;
		}
	}

	/**
	 * optype node
	 */
	class OptypeNode extends ObjectNode<MOSTOptype> {
		final OptypeCall call;

		OptypeNode(BaseNode parent, OptypeCall call) {
			// The node's object is the call's optype, cast to MOSTOptype. The call itself is kept
			// for createInfo.
			super(parent, (MOSTOptype) call.getOptype());
			this.call = call;
		}

		@Override
		boolean isSelectable() {
			return true;
		}

		@Override
		AbstractInfo createInfo() {
			BaseNode p = parent;
			// Walks up to the enclosing BlockNode. OptypeNodes are created only under FctNode, and
			// FctNode only under BlockNode or under FctGrpNode, which sits under BlockNode, so the
			// loop stops there.
			while (!(p instanceof BlockNode)) {
				p = ((ObjectNode) p).parent;
			}
			// A non-null result from isSignalStream selects SignalStreamInfo; otherwise
			// GeneralOptypeInfo is built.
			if (call.isSignalStream() != null) {
				return new SignalStreamInfo(((BlockNode) p).obj, call);
			}
			return new GeneralOptypeInfo(((BlockNode) p).obj, call);
		}
	}

	/**
	 * root node
	 */
	class RootNode extends BaseNode {
		/**
		 * Holds every candidate in a fixed order: structures, signals, internal signals, frames,
		 * blocks. children is always rebuilt as a subsequence in the same order.
		 */
		final List<BaseNode> allChildren = new ArrayList<BaseNode>();
		final List<BaseNode> children = new ArrayList<BaseNode>();
		/**
		 * Stored in upper case; the initial value is the empty string.
		 */
		String filter = "";

		RootNode(Collection<MessageStructure> mStructs, Collection<Frame> frames) {
		    for (MessageStructure mStruct: mStructs) {
		        allChildren.add(new MsgStructureNode(this, mStruct));
		    }
		    // Signal nodes are created only when signalFilter is set; the first constructor passes
		    // loadMessages for it.
		    if (signalFilter) {
		        // loadInternalSignals returns the signals without positions, and only those are
		        // added below as InternalSignalNode. Signals that have positions appear as
		        // SignalNode, and isVisible picks which kind is shown in each mode.
		        List<Signal> allSignals = new ArrayList<Signal> (InfoTreeModel.<Signal>load(fct, true, Signal.class));
		        // Starts as a full copy; loadInternalSignals removes the internal ones from it.
		        List<Signal> nonInternalSignals = new ArrayList<Signal> (allSignals);
		        Collection<Signal> internalSignals = loadInternalSignals(fct, allSignals, nonInternalSignals);
		        for (Signal signal : nonInternalSignals) {
                    allChildren.add(new SignalNode(this, signal));
                }
		        for (Signal signal : internalSignals) {
                    allChildren.add(new InternalSignalNode(this, signal));
                }
		    }
		    for (Frame frame: frames) {
		        allChildren.add(new FrameNode(this, frame));
		    }
		    for (MOSTFBlock block : InfoTreeModel.<MOSTFBlock>load(fct, true, MOSTFBlock.class)) {
		        if (optypeFilter.acceptsFBlock(block)) {
		            allChildren.add(new BlockNode(this, block));
		        }
		    }

            UIController.startWaiting();
            try {
                // Copies every candidate first; the constructor's updateChildren call then reduces
                // the list to the visible ones.
                children.addAll(allChildren);
            } finally {
                UIController.stopWaiting();
            }	
		}

		@Override
		List<BaseNode> getChildren() {
			return children;
		}

		@Override
		Factory getFactory() {
			return fct;
		}

		void setFilter(InfoTreeModel model, String pFilter) {
			// Null is treated as an empty filter.
			pFilter = (pFilter == null ? "" : pFilter);
			if (!pFilter.equals(filter)) {
				// The filter is kept upper case, so entering "abc" stores "ABC" before the
				// children are recomputed.
				filter = pFilter.toUpperCase();
				updateChildren(model);
			}
		}

		void updateChildren(InfoTreeModel model) {
			// The path holds only the root, so listeners are told that everything under the root
			// changed.
			TreePath path = new TreePath(this); 
			// Rebuilt from scratch out of allChildren, which keeps the original order.
			children.clear();
			for (int i = 0; i < allChildren.size(); i++) {
				BaseNode node = allChildren.get(i);		
				if (!isVisible(node, filter)) {
					children.remove(node);
				} else {
					children.add(node);
				}
			}
			for (TreeModelListener l : listenerList.getListeners(TreeModelListener.class)) {
				l.treeStructureChanged(new TreeModelEvent(model, path));
			}			
		}

		/**
		 * Updates the list in place: it removes the nodes that are now invisible and fires a
		 * removal event for them, then inserts the newly visible ones and fires an insertion
		 * event.
		 */
		void computeChildren(InfoTreeModel model) {
			TreePath path = new TreePath(this);
			List<BaseNode> objs = new ArrayList<BaseNode>();
			List<Integer> idxs = new ArrayList<Integer>();
			for (int i = 0; i < children.size(); i++) {
				BaseNode node = children.get(i);		
				if (!isVisible(node, filter)) {
					objs.add(node);
					idxs.add(i);
				}
			}
			children.removeAll(objs);
			// The indices are positions taken before the removal, the form Swing expects for
			// removal events.
			model.fireTreeNodesRemoved(new TreeModelEvent(model, path, toArray(idxs), objs.toArray()));
			objs.clear();
			idxs.clear();
			int idx = 0;
			for (BaseNode node : allChildren) {
				// children is a subsequence of allChildren, so a cursor idx merges them. Example:
				// allChildren [A,B,C], children [A,C], B now visible. A matches and idx becomes 1;
				// B differs from C and is inserted at 1; C then matches.
				if (idx < children.size() && children.get(idx) == node) {
					idx++;
					continue;
				}
				if (isVisible(node, filter)) {
					children.add(idx, node);
					objs.add(node);
					idxs.add(idx);
					idx++;
				}
			}
			DBObject.removeInvisibleObjects(fct.getUser(), children);
			model.fireTreeNodesInserted(new TreeModelEvent(model, path, toArray(idxs), objs.toArray()));			
		}
		

		@Override
		boolean isInConfiguration(Configuration cfg) {
			return true;
		}		
	}

	/**
	 * Shared by all nodes, through RootNode.getFactory, and used directly for the current user and
	 * configuration.
	 */
	final Factory fct;
	private final EventListenerList listenerList = new EventListenerList();
	private final RootNode root;
	private final OptypeFilter optypeFilter;
	private final FrameFilter frameFilter;
	private final boolean signalFilter;
	/**
	 * Starts in CONTEXT, so nodes outside the factory's configuration are hidden until the mode
	 * changes.
	 */
	private ConfigMode configMode = ConfigMode.CONTEXT;
	/**
	 * Starts in STRUCTURE, which hides both kinds of signal node.
	 */
	private StructureFilterPanel.TreeStructureMode treeStructureMode = StructureFilterPanel.TreeStructureMode.STRUCTURE;

	private static int[] toArray(List<Integer> col) {
		// Unboxes the collected indices into the int array that TreeModelEvent takes.
		int[] res = new int[col.size()];
		for (int i = 0; i < col.size(); i++) {
			res[i] = col.get(i);
		}
		return res;
	}

	private static<T extends DBObject> Collection<T> load(Factory fct, boolean load, Class<T> cl) {
		// When load is false an empty list is returned, so each constructor flag can switch a
		// category off.
		if (load) return ElementCache.getElements(cl, fct);
		return Collections.emptyList();
	}

	/**
	 * A signal counts as internal when its id appears in no SignalPosition. Such signals are
	 * returned and removed from nonInternalSignals. Example: positions reference ids 1 and 2 and
	 * the signals have ids 1, 3, so signal 3 is internal. Signals with a null id stay
	 * non-internal.
	 */
	private static Collection<Signal> loadInternalSignals(Factory fct, Collection<Signal> signals, List<Signal> nonInternalSignals) {
	    Collection<Long> nonInternalIDs = new HashSet<Long>();
	    Collection<Signal> internalSignals = new ArrayList<Signal>();
	    Collection<SignalPosition> allSignalPositions = fct.readAllPartialObjects(SignalPosition.class);
	    for (SignalPosition pos : allSignalPositions) {
	        if (pos.getSignalId() != null) {
	            // Both sides are compared as long values, so ids of different numeric types still
	            // match.
	            nonInternalIDs.add(pos.getSignalId().longValue());
	        }
	    }
	    for (Signal signal : signals) {
            if (signal.getId() != null && !nonInternalIDs.contains(signal.getId().longValue())) {
                internalSignals.add(signal);
                nonInternalSignals.remove(signal);
            }
        }
	    return internalSignals;
	}

	/**
	 * Constructor
	 * @param factory
	 * @param loadMessages
	 * @param loadBlocks
	 * @param loadAllFrames4FBlock
	 */
	public InfoTreeModel(Factory factory, boolean loadMessages, boolean loadBlocks, boolean loadAllFrames4FBlock) {
		// loadMessages controls structures and signals, loadBlocks the optype filter, and
		// loadAllFrames4FBlock both the frames and the frame filter, which is null when it is
		// false.
		this(factory,
				load(factory, loadMessages, MessageStructure.class),
				load(factory, loadAllFrames4FBlock, Frame.class),
				new OptypeFilter(loadBlocks),
				loadAllFrames4FBlock ? new FrameFilter(loadAllFrames4FBlock) : null,
						loadMessages);
	}

	/**
	 * Constructor
	 * @param factory
	 * @param mStructs
	 * @param frames
	 * @param opFilter
	 * @param frameFilter
	 * @param signalFilter
	 */
	public InfoTreeModel(Factory factory, 
			Collection<MessageStructure> mStructs,
			Collection<Frame> frames,
			OptypeFilter opFilter, FrameFilter frameFilter, boolean signalFilter) {
		// All fields must be assigned before RootNode is built, because its constructor reads fct,
		// signalFilter and optypeFilter.
		this.fct = factory;
		optypeFilter = opFilter;
		this.frameFilter = frameFilter;
		this.signalFilter = signalFilter;
		root = new RootNode(mStructs, frames);
		// Applies the initial filters, since the RootNode constructor fills children with every
		// candidate.
		root.updateChildren(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addTreeModelListener(TreeModelListener l) {
		listenerList.add(TreeModelListener.class, l);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeTreeModelListener(TreeModelListener l) {
		listenerList.remove(TreeModelListener.class, l);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getChild(Object parent, int index) {
		BaseNode node = (BaseNode) parent;
		// May build and cache the node's children on the first call. SignalNode returns a new list
		// on each call, built the same way every time.
		return node.getChildren().get(index);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getChildCount(Object parent) {
		BaseNode node = (BaseNode) parent;
		return node.getChildren().size();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getIndexOfChild(Object parent, Object child) {
		BaseNode node = (BaseNode) parent;
		// Returns -1 when the child is not in the list.
		return node.getChildren().indexOf(child);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public RootNode getRoot() {
		return root;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isLeaf(Object node) {
		BaseNode n = (BaseNode) node;
		return n.isLeaf();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
		// ignore
	}

	/**
	 * Fire tree nodes inserted
	 * @param e
	 */
	public void fireTreeNodesInserted(TreeModelEvent e) {
		for (TreeModelListener l : listenerList.getListeners(TreeModelListener.class)) {
			l.treeNodesInserted(e);
		}
	}

	/**
	 * Fire tree nodes removed
	 * @param e
	 */
	public void fireTreeNodesRemoved(TreeModelEvent e) {
		for (TreeModelListener l : listenerList.getListeners(TreeModelListener.class)) {
			l.treeNodesRemoved(e);
		}
	}

	/**
	 * Filter method
	 * @param filter
	 */
	public void setFilter(String filter) {
		root.setFilter(this, filter);
	}

	public void configModeChanged(ConfigMode mode) {
		// The mode is read both by isVisible and by MsgStructureNode.isVisibleToConfig, so the
		// root is filtered again right away.
		configMode = mode;
		root.updateChildren(this);
	}
	
	private boolean isVisible(BaseNode node, String filter) {
        // SIGNAL shows only SignalNode, STRUCTURE everything except the two signal kinds, and
        // INTERNAL only InternalSignalNode. Other modes pass this check.
        if ((treeStructureMode == StructureFilterPanel.TreeStructureMode.SIGNAL && !(node instanceof SignalNode)) || 
            (treeStructureMode == StructureFilterPanel.TreeStructureMode.STRUCTURE && (node instanceof SignalNode || node instanceof InternalSignalNode)) ||
            (treeStructureMode == StructureFilterPanel.TreeStructureMode.INTERNAL && !(node instanceof InternalSignalNode)) ) {
            return false;
        } 
        // Matches the decorator text against the stored upper-case filter.
        if (!StringUtilities.matches(node.name(), filter)) {
            return false;
        }
        // Every ObjectNode implements IVisibility and is checked against the factory's current
        // user.
        if (node instanceof IVisibility && !((IVisibility) node).isAllowedToView(fct.getUser())) {
			return false;
		}
        // Only CONTEXT mode checks membership in the factory's configuration.
        if (configMode == ConfigMode.CONTEXT && !node.isInConfiguration(fct.getConfiguration())) {
            return false;
        }
        return true;
	}
	
	public void treeStructureModeChanged(StructureFilterPanel.TreeStructureMode mode) {
	    // Changing the mode refilters the root at once and fires a structure-changed event.
	    treeStructureMode = mode;
	    root.updateChildren(this);
	}
	
}
