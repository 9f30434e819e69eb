/*
 * Controls how a processing module appears in the element tree: icon, detail panels, container
 * status, text colour and label. Outside a function node, the colour is taken from the
 * configuration's marked-as-deleted colour for the module. In a tree whose root prints as
 * "Signal", at path depth four, the label gets a prefix showing how this module transfers that
 * signal in the structure above it. The prefix is "(S)-" for an active send, "(E)-" for an active
 * receive and "(A)-" for an inactive one of either.
 */
package de.evrirel.eedb.network.ui.tree.decorator.can;

import de.evrirel.eedb.network.businessobjects.can.AbstractTransfer;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.communication.MessageSubInfo;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.can.panels.CANProcessingModuleUIDetails;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.gateway.panels.ModuleUIPorts;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;
import de.evrirel.eedb.network.ui.general.panels.ElementUIReferences;
import de.evrirel.eedb.network.ui.general.panels.ModuleUIBusses;
import de.evrirel.eedb.network.ui.general.renderer.ElementInConfigurationListCellRenderer;
import de.evrirel.eedb.network.ui.global.panels.FBlockVersionUIIdent;
import de.evrirel.eedb.network.ui.tree.ElementTreeNode;
import de.evrirel.eedb.network.ui.tree.decorator.global.FunctionDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.global.ModuleDecorator;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.tree.TreeNode;

public class ProcessingModuleDecorator extends ModuleDecorator {

    /**
     * The FBlock version identity panel comes first here, in place of the element version panel
     * used by the other decorators, and it is followed by the module busses and ports panels.
     */
    private static Class[] detailPanels = new Class[] {
        FBlockVersionUIIdent.class,
        CANProcessingModuleUIDetails.class,
        ModuleUIBusses.class,
        ModuleUIPorts.class,
        ElementUIReferences.class,
        ConsistencyChecksDetailsUI.class,
        DocumentLinkUI.class,
        AuthorizationUI.class
    };
    
    public Class[] getDetailPanels() { return detailPanels; }
    
    public Icon getIcon(){
        return ElementResources.getIcon(ProcessingModule.class);
    }

    public boolean isContainer(){
        return true;
    }

    /** Return the partial object.  Note that this method overrides the
     * implementation in the superclass only in order to change the
     * return value type, which is a subclass of the return type type
     * of the superclass.
     * 
     * @return the ProcessingModule object
     */
    public ProcessingModule getPartialObject() {
        return (ProcessingModule)super.getPartialObject();
    }

    public Color getForeground() {
        // Special treatment unless the ProcessingModule is shown below a function:
        if ((getPartialObject() != null) &&
            !(getParentDecorator() instanceof FunctionDecorator)) {
            return ElementInConfigurationListCellRenderer.
                getMarkedAsDeletedColor(getFactory().getConfiguration(), getPartialObject() );
        }
        return super.getForeground();
    }
    
    public String getText() {
        // The context is cast to ElementTreeNode; with no context node the inherited label is
        // used.
        ElementTreeNode node = (ElementTreeNode)getContext();
        if (node == null) {
            return super.getText(); // default implementation
        }
        TreeNode[] path = node.getPath();
        // Only a tree whose root prints as "Signal" qualifies, and only with a four-node path:
        // path[0] is the root and path[3] is this node. path[1] is expected to decorate the Signal
        // and path[2] its MessageStructure; if either is not, the inherited label is used.
        if (node.getRoot().toString().equals("Signal") && (path.length == 4)) {
            Object sigCand =
                ((ElementTreeNode)path[1]).getDecorator().getPartialObject();
            Object strCand =
                ((ElementTreeNode)path[2]).getDecorator().getPartialObject();
            if ((sigCand instanceof Signal) &&
                (strCand instanceof MessageStructure)) {
                Signal sig = (Signal)sigCand;
                MessageStructure str = (MessageStructure)strCand;
                // Positions of other signals are skipped; the comparison is by reference identity,
                // not equals.
                for (SignalPosition sigPos : str.getSignalPositions()) {
                    if (sigPos.getSignal() != sig ) {
                        continue;
                    }
                    for (MessageSubInfo subInfo : sigPos.getSubInfos()) {
                        // A sub-info counts only if it has an owner and its owning module is this
                        // very module, again by identity. The owner is then cast to
                        // AbstractTransfer, which throws if it is some other type.
                        if ((subInfo.getOwner() != null) &&
                            (subInfo.getOwningModule()==getPartialObject())) {
                            AbstractTransfer absTrans =
                                (AbstractTransfer)subInfo.getOwner();
                            // The transfer must belong to the same structure instance, and the
                            // first matching transfer decides the label. For example, an inactive
                            // send transfer gives "(A)-" followed by the inherited text.
                            if (absTrans.getStructure() == str) {
                                // Send is checked before receive. A transfer that is neither adds
                                // no prefix here, and the search goes on to the next sub-info.
                                if (absTrans.isDirectionSend()) {
                                    if (absTrans.
                                        isActive(getFactory().
                                                 getConfiguration())){
                                        return "(S)-" + super.getText();
                                    } else {
                                        return "(A)-" + super.getText();
                                    }
                                } else if (absTrans.isDirectionReceive()) {
                                    if (absTrans.isActive(getFactory().
                                                          getConfiguration())){
                                        return "(E)-" + super.getText();
                                    } else {
                                        return "(A)-" + super.getText();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when no matching transfer exists, or when the node does not sit at depth four in
        // a "Signal" tree.
        return super.getText();
    }
}
