package de.evrirel.eedb.network.ui.dialog.element;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;

import de.evrirel.eedb.network.businessobjects.Configurable;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.AbstractDialogWithHeader;
import de.evrirel.eedb.network.ui.treetable.ConfigTreeTable;
import de.evrirel.eedb.network.ui.treetable.InheritableTreeTableModel;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;

import java.awt.Dimension;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * This dialog shows the referenced attributes of configurables in a
 * configuration tree table.
 */
public class ConfigurableRelationDialog extends AbstractDialogWithHeader {
	private static final String ICON = "dialog.configurableRelation.icon"; //$NON-NLS-1$
	private static final String DIALOG_TITLE = "dialog.configurableRelation.title"; //$NON-NLS-1$
	private static final String DESCRIPTION = "dialog.configurableRelation.description"; //$NON-NLS-1$

	/** The selected configuration */
	private Configuration configuration;

	/** The relevant configurables */
	protected final Collection<Configurable> configurables;

	/** The configurable */
	protected final Configurable configurable;

	/** The referenced attributes */
	protected ConfigurableAttributeRef<?, ?>[] refs;

	/** Flag if the table is editable */
	protected boolean editable = true;

	private ConfigTreeTable configTree;

	private JScrollPane scrollPane;

	/**
	 * Constructor for configurable relation dialog.
	 *
	 * @param pSelectedObject
	 *            the selected configurable
	 * @param pRefs
	 *            the reference of the configurable that should be shown
	 */
	public ConfigurableRelationDialog(final Configurable pSelectedObject,
			final ConfigurableAttributeRef<?, ?>[] pRefs) {
		// Editability comes from the factory behind the UI controller.
		this(Collections.singletonList(pSelectedObject), pSelectedObject,
				pRefs, UIController.getUIController().getFactory()
						.isEditable());
	}

	/**
	 * Constructor for configurable relation dialog.
	 *
	 * @param pSelectedObjects
	 *            the relevant configurables
	 * @param pSelectedObject
	 *            the selected configurable
	 * @param pRefs
	 *            the reference of the configurable that should be shown
	 * @param pEditable
	 *            is the dialog editable?
	 */
	public ConfigurableRelationDialog(
			final Collection<Configurable> pSelectedObjects,
			final Configurable pSelectedObject,
			final ConfigurableAttributeRef<?, ?>[] pRefs,
			final boolean pEditable) {
		this(UIController.getUIController().getFactory(), pSelectedObjects,
				pSelectedObject, pRefs);
		// Overrides the value set by the delegated constructor; editable only if both the factory
		// and the caller allow it.
		editable = UIController.getUIController().getFactory().isEditable()
				&& pEditable;
	}

	public ConfigurableRelationDialog(final Factory pFactory,
			final Collection<Configurable> pSelectedObjects,
			final Configurable pSelectedObject,
			final ConfigurableAttributeRef<?, ?>[] pRefs) {
		// Uses the registered configuration of the UI controller.
		this(pFactory, UIController.getConfigurationRegistered(),
				pSelectedObjects, pSelectedObject, pRefs, pFactory.isEditable());
	}

	/**
	 * Full constructor
	 *
	 * @param pSelectedObjects
	 *            the relevant configurables
	 * @param pSelectedObject
	 *            the selected configurable
	 * @param pRefs
	 *            the reference of the configurable that should be shown
	 * @param pEditable
	 *            is the dialog editable?
	 */
	public ConfigurableRelationDialog(final Factory pFactory,
			final Configuration cfg,
			final Collection<Configurable> pSelectedObjects,
			final Configurable pSelectedObject,
			final ConfigurableAttributeRef<?, ?>[] pRefs, final boolean pEditable) {
		super(pFactory, MainController.getDefaultParentStaticFrame(),
				(DBObject) pSelectedObject);
		editable = pEditable;
		configurables = pSelectedObjects;
		configurable = pSelectedObject;
		configuration = cfg;
		refs = pRefs;
		setName("EditConfigurableDialog"); //$NON-NLS-1$
		// Width fits the reference columns plus 70 pixels; height is 95% of the main frame, for
		// example 760 for an 800-pixel frame.
		setPreferredSize(new Dimension(
				InheritableTreeTableModel.computeWidth(refs) + 70,
				(int) (MainController.getDefaultParentStaticFrame().getHeight() * .95f)));
		// Needs configurable already assigned, since the description is formatted with its string
		// form.
		initDescription();
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	/**
	 * Creates a new treetable.
	 *
	 * @return a new or the existing {@link ConfigTreeTable}
	 */
	public ConfigTreeTable getConfigTree() {
		if (configTree == null) {
			configTree = new ConfigTreeTable(this);
			configTree.setName("configTreeTable"); //$NON-NLS-1$
			// Built once on first access; the edit flag must be set before this getter is first
			// called to take effect.
			configTree.initModel(getFactory(), configurables, configurable,
					refs, true);
			configTree.getTreeTableModel().setAllowEdit(editable);
			configTree.setSelectedConfiguration(configuration);
			configTree.addTreeSelectionListener(new TreeSelectionListener() {

				public void valueChanged(TreeSelectionEvent pE) {
					treeSelectionChanged();
				}
			});
		}

		return configTree;
	}

	/**
	 * Can be overridden to react on tree selection changes.
	 */
	protected void treeSelectionChanged() {
	}

	protected JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane();
			scrollPane.setViewportView(getConfigTree());
			scrollPane.setName("scrollPane"); //$NON-NLS-1$
		}

		return scrollPane;
	}

	@Override
	protected String getDialogDescription() {
		return DESCRIPTION;
	}

	@Override
	protected String getDialogIcon() {
		return ICON;
	}

	@Override
	protected String getDialogTitle() {
		return DIALOG_TITLE;
	}

	@Override
	public JComponent getPanelContent() {
		return getScrollPane();
	}

	@Override
	protected JPanel getButtonPanel() {
		if (buttonPanel == null) {
			buttonPanel = ButtonBarFactory.buildRightAlignedBar(createOKButton(true));
			buttonPanel.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
			buttonPanel.setName("buttonPanel"); //$NON-NLS-1$
		}
		return buttonPanel;
	}

	private void initDescription() {
		getHeaderPanel().setDescription(
				MessageFormat.format(super.buildDescription(), getConfigurable().toString()));
	}

	protected Configurable getConfigurable() {
		return configurable;
	}

	@Override
	public void build() {
		super.build();
		// Scrolling is done after the base build so the table is laid out.
		getConfigTree().scrollRowToVisible(getConfigTree().getSelectedRow());
	}

	/**
	 * Maps a reference to its table column, one past its array index because column 0 is not a
	 * reference; matched by identity, -1 if absent.
	 */
	private int getColumn(final ConfigurableAttributeRef<?, ?> ref) {
		for (int i = 0; i < refs.length; i++) {
			if (refs[i] == ref) {
				return i + 1;
			}
		}
		return -1;
	}

	/**
	 * This function disables a column
	 *
	 * @param ref
	 *            referenced configurableattribute
	 */
	public void disableColumn(final ConfigurableAttributeRef<?, ?> ref) {
		// References not shown in this dialog are ignored.
		final int column = getColumn(ref);
		if (column != -1) {
			getConfigTree().getTreeTableModel().setUnmodifiable(column);
		}
	}

}
