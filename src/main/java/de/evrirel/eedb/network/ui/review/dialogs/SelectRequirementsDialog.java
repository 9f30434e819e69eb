/*
 * A Requirement picker built on ElementListDialog. The inherited main panel lists Requirement
 * objects and a category combo box narrows them. The "Hinzufügen" button appends each selected
 * requirement to the RequirementsTableModel the caller passed in. The dialog is its own
 * ObjectFilter, returned by getObjectFilter, so doFiltering reads the combo's current category. A
 * category change calls mainPanel.updateModel to refresh the list. The model's dummy category
 * stands for no filtering.
 */
package de.evrirel.eedb.network.ui.review.dialogs;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.review.Requirement;
import de.evrirel.eedb.network.businessobjects.review.RequirementCategory;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.dialog.ObjectFilter;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.review.models.RequirementCategoryComboBoxModel;
import de.evrirel.eedb.network.ui.review.models.RequirementsTableModel;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SelectRequirementsDialog extends ElementListDialog implements ObjectFilter {

  private RequirementsTableModel mRequirementsTableModel;

  private Factory mFactory;

  private JComboBox mCategoryComboBox;

  public SelectRequirementsDialog(Frame pOwner, Factory pFactory,
      RequirementsTableModel pRequirementsTableModel) {
    super(pOwner, pFactory, Requirement.class, 2, false);
    mRequirementsTableModel = pRequirementsTableModel;
    // The factory is kept so getCategoryComboBox can load the categories into the combo model.
    mFactory = pFactory;
  }

  @Override
  public JPanel buildContent() {
    JPanel content = new JPanel();
    content.setName("content");
    // The rows are a growing row for the list panel across all columns, then the category label
    // and combo, then the button bar spanning both columns.
    content.setLayout(new FormLayout(new ColumnSpec[] { FormFactory.DEFAULT_COLSPEC,
        FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("default:grow(1.0)"), }, new RowSpec[] {
        RowSpec.decode("default:grow(1.0)"), FormFactory.RELATED_GAP_ROWSPEC,
        FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC }));

    content.add(buildMainPanel(), new CellConstraints(1, 1, 3, 1, CellConstraints.FILL,
        CellConstraints.FILL));
    content.add(new JLabel("Kategorie"), new CellConstraints(1, 3));
    content.add(getCategoryComboBox(), new CellConstraints(3, 3));
    content.add(buildButtonBarWithChooseClose(), new CellConstraints(1, 5, 3, 1));

    return content;
  }
  
  protected JComponent buildButtonBarWithChooseClose() {
    // The bar is right-aligned: the add button first, then the inherited close button.
    JPanel bar = ButtonBarFactory.buildRightAlignedBar(new JButton[] { createAddButton(),
        createCloseButton(true) });
    bar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
    return bar;
  }

  protected JButton createAddButton() {
    JButton button = new JButton("Hinzufügen");
    button.setName("button");
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent pActionEvent) {
        // Adding only copies the selection into the table model and leaves the dialog open. This
        // lets the user add requirements from several categories in turn.
        doApply();
      }
    });
    return button;
  }

  private JComboBox getCategoryComboBox() {
    if (mCategoryComboBox == null) {
      mCategoryComboBox = new JComboBox();
      mCategoryComboBox.setName("mCategoryComboBox");
      mCategoryComboBox.setModel(new RequirementCategoryComboBoxModel(mFactory));
      // Preselecting the dummy category means the list starts unfiltered. doFiltering compares
      // against this exact instance with ==.
      mCategoryComboBox.setSelectedItem(RequirementCategoryComboBoxModel.getDummyCategory());
      mCategoryComboBox.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent pActionEvent) {
          // Refreshing the main panel makes the list reapply doFiltering with the newly chosen
          // category.
          mainPanel.updateModel();
        }
      });
    }
    return mCategoryComboBox;
  }

  @Override
  public void doApply() {
    Collection<Requirement> lSelectedRequirements = getSelectedObjects();
    for (Requirement lRequirement : lSelectedRequirements) {
      mRequirementsTableModel.addRequirement(lRequirement);
    }
  }

  @Override
  protected ObjectFilter getObjectFilter() {
    return this;
  }

  /**
   * Null input returns null. With the dummy category the same collection comes back unchanged.
   * Otherwise a new list keeps every non-Requirement object and each Requirement whose category
   * isSame as the selection. Example: with category A selected, [r1(A), r2(B), x] becomes [r1, x].
   */
  public Collection<Object> doFiltering(Collection<Object> pCollection) {
    if (pCollection == null) {
      return null;
    }
    Collection<Object> result = new ArrayList<Object>();
    RequirementCategory lSelectedCategory = (RequirementCategory)mCategoryComboBox.getSelectedItem();
    // Reference equality is used, so only the instance from getDummyCategory disables filtering.
    if (lSelectedCategory == RequirementCategoryComboBoxModel.getDummyCategory()) {
      return pCollection;
    }
    for (Object pObject : pCollection) {
      // Objects that are not Requirements are never filtered out.
      if (pObject instanceof Requirement) {
        Requirement lRequirement = (Requirement)pObject;
        if (!lSelectedCategory.isSame(lRequirement.getRequirementCategory())) {
          continue;
        }
      }
      result.add(pObject);
    }
    return result;
  }

}
