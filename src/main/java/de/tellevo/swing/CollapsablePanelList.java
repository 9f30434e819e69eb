/*
 * Stacks CollapsablePanels vertically in a chain of nested vertical split panes, where each new
 * panel becomes the lower half of a new split. That split replaces the previous lower component.
 * The list keeps the last added panel and the innermost split, and gives every panel except the
 * newest the split pane whose divider it moves.
 */
package de.tellevo.swing;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class CollapsablePanelList extends JPanel {

    private JSplitPane      actualSplitPane;
    private CollapsablePanel lastPanel;

    public CollapsablePanelList() {
        super(new FormLayout(new ColumnSpec[] { ColumnSpec.decode("fill:default:grow(1.0)") }, new RowSpec[] { RowSpec.decode("fill:default:grow(1.0)") })); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public void addCollapsablePanel(CollapsablePanel panel) {
        if(panel ==null) {
            return;
        }

        // A minimum height of 0 lets split pane dividers squeeze the panel to zero height.
        panel.setMinimumSize(new Dimension(panel.getWidth(), 0));
        if (lastPanel == null) {
            lastPanel = panel;
            add(panel, new CellConstraints(1, 1));
        } else if (actualSplitPane == null) {
            actualSplitPane = getNewSplitPane();
            actualSplitPane.setLeftComponent(lastPanel);
            actualSplitPane.setRightComponent(panel);
            lastPanel.setSplitPaneForRezize(actualSplitPane);
            lastPanel = panel;
            add(actualSplitPane, new CellConstraints(1, 1));
        } else {
            // Third and later panels: for A, B, C the tree becomes split(A, split(B, C)). The new
            // split replaces B as the lower side of the current innermost split and becomes the
            // innermost split.
            JSplitPane nextSplitPane = getNewSplitPane();
            nextSplitPane.setLeftComponent(lastPanel);
            nextSplitPane.setRightComponent(panel);
            actualSplitPane.setRightComponent(nextSplitPane);
            lastPanel.setSplitPaneForRezize(nextSplitPane);
            actualSplitPane = nextSplitPane;
            lastPanel = panel;
        }

    }

    private JSplitPane getNewSplitPane() {
        JSplitPane newSplitPane = new JSplitPane();
        newSplitPane.setBorder(null);
        newSplitPane.setDividerSize(15);
        newSplitPane.setOneTouchExpandable(false);
        newSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);

        return newSplitPane;
    }
}
