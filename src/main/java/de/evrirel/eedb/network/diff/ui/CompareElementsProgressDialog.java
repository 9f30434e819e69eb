/*
 * Compares two Differentiable objects inside a progress dialog and keeps the result as two change
 * trees. perform always computes the internal view first. Only when that tree exists and is not
 * empty does it compute the diff a second time and pass it through DiffCanoeTransformer to form
 * the external view. Callers read hasAnyDiffs and the getters after perform has run. Until then
 * both views are null, and the external view also stays null when the internal one is null or
 * empty.
 */
package de.evrirel.eedb.network.diff.ui;

import de.evrirel.eedb.network.businessobjects.Differentiable;
import de.evrirel.eedb.network.diff.ChangeNode;
import de.evrirel.eedb.network.diff.DiffCalculator;
import de.evrirel.eedb.network.diff.DiffCanoeTransformer;
import de.evrirel.eedb.network.errorhandling.LocalizedException;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.dialog.NewProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class CompareElementsProgressDialog extends NewProgressDialog
{
    /**
     * The internal view is the untransformed diff; the external view is a separately computed diff
     * that went through the transformer.
     */
    private ChangeNode changeNodeInternalView, changeNodeExternalView;

    private Factory    fct;

    private Differentiable element1;

    private Differentiable element2;

    /**
     * A Dialog which informs the user about progress being made while
     * comparing two elements.
     * 
     * @param pFct
     * @param pElement1
     * @param pElement2
     */
    public CompareElementsProgressDialog(final Factory pFct, Differentiable pElement1, Differentiable pElement2)
    {
        super(resGUI.getString("MainController.compareElements.compareElements"), resGUI
                .getString("MainController.compareElements.elementsAreBeingCompared"));
        this.fct = pFct;
        this.element1 = pElement1;
        this.element2 = pElement2;
    }

    @Override
    protected List<LocalizedException> perform() throws Exception
    {
        // Nothing is ever added to this list; any exception from the diff leaves perform as a
        // thrown exception.
        List<LocalizedException> exceptionList = new ArrayList<LocalizedException>();
        changeNodeInternalView  = getDiff(element1, element2);
        if (changeNodeInternalView != null && !changeNodeInternalView.isEmpty())
        {
            // A fresh diff is computed instead of reusing the internal view. In the Configuration
            // branch getDiff builds a new ChangeNode on each call, so transforming it leaves the
            // internal tree as computed.
            changeNodeExternalView = getDiff(element1, element2);

            DiffCanoeTransformer.getInstance().transform(changeNodeExternalView);
        }
        return exceptionList;
    }

    private ChangeNode getDiff(Differentiable pDifferentiable1, Differentiable pDifferentiable2)
    {
        // The counter is reset before each diff, so both trees are built from the same reset
        // state.
        ChangeNode.clearMaxId();
        final ChangeNode changeNode;
        // Both objects must be configurations for this branch. A configuration paired with any
        // other type falls through to that object's own getDiff.
        if (pDifferentiable1 instanceof Configuration && pDifferentiable2 instanceof Configuration)
        {
            final Configuration config1 = (Configuration) pDifferentiable1;
            final Configuration config2 = (Configuration) pDifferentiable2;
            changeNode = new ChangeNode(pDifferentiable1, pDifferentiable2);
            // The root node gets the attribute differences of the two configurations themselves,
            // then diffSubnodes attaches the differences between their root elements below it.
            changeNode.addDiffAttributes(pDifferentiable1.getDiffAttributes(pDifferentiable2));
            DiffCalculator.diffSubnodes(config1.getRootElements(this.fct), config2.getRootElements(this.fct), changeNode);
        }
        else
        {
            changeNode = pDifferentiable1.getDiff(pDifferentiable2);
        }
        return changeNode;
    }

    /**
     * Does this dialog have any diffs?!
     * @return true, if all is fine, i.e. there are some changes to display
     */
    public boolean hasAnyDiffs()
    {
        // Same test that perform uses to decide whether to build the external view.
        return changeNodeInternalView != null && !changeNodeInternalView.isEmpty();           
    }
    
    public ChangeNode getChangeNodeInternalView()
    {
        return changeNodeInternalView;
    }

    public ChangeNode getChangeNodeExternalView()
    {
        return changeNodeExternalView;
    }
}
