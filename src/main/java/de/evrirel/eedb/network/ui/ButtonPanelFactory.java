package de.evrirel.eedb.network.ui;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.uif_lite.application.ResourceUtils;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Factory for creating different kinds of ButtonPanel. The icons are looked up
 * by their ids via <code>ResourceUtils</code>.
 */
public final class ButtonPanelFactory {
	/**
	 * Private empty constructor for final class.
	 */
	private ButtonPanelFactory() {
	}

	/**
	 * Method for creating a vertical empty button panel.
	 *
	 * @param pButton1
	 *            this JButton will be placed at the top.
	 * @param pButton2
	 *            this JButton will be placed at the bottom.
	 * @return the created JPanel with the two JButtons
	 */
	public static JPanel getPanelVertical(final JButton pButton1,
			final JButton pButton2) {
		final JPanel lPanel = new javax.swing.JPanel();
		// Rows 1 and 5 are empty growing spacers around the buttons, and row 3 is a half-weight
		// gap between them, so the pair stays centred as the panel grows taller.
		lPanel.setLayout(new FormLayout(new ColumnSpec[] { FormFactory
				.DEFAULT_COLSPEC }, new RowSpec[] {
				RowSpec.decode("default:grow(1.0)"),
				RowSpec.decode("default:grow(1.0)"),
				RowSpec.decode("default:grow(0.5)"),
				RowSpec.decode("default:grow(1.0)"),
				RowSpec.decode("default:grow(1.0)") }));
		// FormLayout cells are 1-based as (column, row), so the buttons go into rows 2 and 4,
		// between the spacer rows.
		lPanel.add(pButton1, new CellConstraints(1, 2));
		lPanel.add(pButton2, new CellConstraints(1, 4));
		return lPanel;
	}

	/**
	 * Method for creating a horizontal empty button panel with two JButtons.
	 *
	 * @param pButton1
	 *            this JButton will be placed at the left.
	 * @param pButton2
	 *            this JButton will be placed at the right.
	 * @return the created JPanel with the two JButtons
	 */
	public static JPanel getPanelHorizontal(final JButton pButton1,
			final JButton pButton2) {
		final JPanel lPanel = new javax.swing.JPanel();
		// Columns 1 and 5 are growing spacers and column 3 is a half-weight gap, which keeps the
		// two buttons centred horizontally.
		lPanel.setLayout(new FormLayout(new ColumnSpec[] {
				ColumnSpec.decode("default:grow(1.0)"),
				ColumnSpec.decode("default:grow(1.0)"),
				ColumnSpec.decode("default:grow(0.5)"),
				ColumnSpec.decode("default:grow(1.0)"),
				ColumnSpec.decode("default:grow(1.0)") }, new RowSpec[] { FormFactory
				.DEFAULT_ROWSPEC }));
		// The buttons take columns 2 and 4; the odd-numbered columns are spacers only.
		lPanel.add(pButton1, new CellConstraints(2, 1));
		lPanel.add(pButton2, new CellConstraints(4, 1));
		// Only this variant sets a component name on the panel.
		lPanel.setName("ButtonPanel_lPanel");
		return lPanel;
	}

	/**
	 * Method for creating a horizontal empty button panel with three JButtons.
	 *
	 * @param pButton1
	 *            this JButton will be placed at the left.
	 * @param pButton2
	 *            this JButton will be placed in the middle.
	 * @param pButton3
	 *            this JButton will be placed at the right.
	 * @return the created JPanel with the three JButtons
	 */
	public static JPanel getPanelHorizontal(final JButton pButton1,
			final JButton pButton2, final JButton pButton3) {
		final JPanel lPanel = new javax.swing.JPanel();
		// Seven columns: outer spacers at 1 and 7, half-weight gaps at 3 and 5, and the buttons in
		// columns 2, 4 and 6.
		lPanel.setLayout(new FormLayout(new ColumnSpec[] {
				ColumnSpec.decode("default:grow(1.0)"),
				ColumnSpec.decode("default:grow(1.0)"),
				ColumnSpec.decode("default:grow(0.5)"),
				ColumnSpec.decode("default:grow(1.0)"),
				ColumnSpec.decode("default:grow(0.5)"),
				ColumnSpec.decode("default:grow(1.0)"),
				ColumnSpec.decode("default:grow(1.0)") }, new RowSpec[] { FormFactory
				.DEFAULT_ROWSPEC }));
		lPanel.add(pButton1, new CellConstraints(2, 1));
		lPanel.add(pButton2, new CellConstraints(4, 1));
		lPanel.add(pButton3, new CellConstraints(6, 1));
		return lPanel;
	}

	/**
	 * Icon for the add button.
	 *
	 * @return add Icon
	 */
	public static Icon getAddIcon() {
		// Each icon is looked up by its resource id at call time; the ids are the constants at the
		// end of this class.
		return ResourceUtils.getIcon(ICON_ADD);

	}

	/**
	 * Icon for the remove button.
	 *
	 * @return remove Icon
	 */
	public static Icon getRemoveIcon() {
		return ResourceUtils.getIcon(ICON_REMOVE);
	}

	/**
	 * Icon for the "up" button.
	 *
	 * @return up Icon
	 */
	public static Icon getUpIcon() {
		return ResourceUtils.getIcon(ICON_UP);
	}

	/**
	 * Icon for the "down" button.
	 *
	 * @return down Icon
	 */
	public static Icon getDownIcon() {
		return ResourceUtils.getIcon(ICON_DOWN);
	}

	// various declarations and initializations to standardize:
	/** Declaration of the <code>Id</code> for add Icon. */
	private static final String ICON_ADD = "dialog.buttonAdd.icon";
	/** Declaration of the <code>Id</code> for remove Icon. */
	private static final String ICON_REMOVE = "dialog.buttonRemove.icon";
	/** Declaration of the <code>Id</code> for up Icon. */
	private static final String ICON_UP = "dialog.buttonUp.icon";
	/** Declaration of the <code>Id</code> for down Icon. */
	private static final String ICON_DOWN = "dialog.buttonDown.icon";
}
