package de.evrirel.eedb.network.ui.sbt.panels;

import de.evrirel.eedb.network.businessobjects.sbt.AbstractPortRequirement;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.controller.MainController;

import java.awt.Component;
import java.awt.LayoutManager;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Abstract UI component for a panel, which encapsulates additional entries for
 * a port requirement. See {@link #getSeparator()} for further details.
 *
 */
public abstract class AbstractAdditionalPortPanel extends JPanel {
	/**
	 * Optional; while null, getFactory() falls back to the main controller's factory.
	 */
	private Factory factory;

	/**
	 * Creates an instance of this panel, giving it a specified layout manager,
	 * which is being used to arrange all the additions (text fields, labels,
	 * etc.) via a dedicated method.
	 * 
	 * @param layout
	 *            the layout manager to use
	 * @see #getSeparator()
	 */
	protected AbstractAdditionalPortPanel(LayoutManager layout) {
		super(layout);
	}

	/**
	 * Gets the {@link JComponent} to be displayed as separator at the very top of this
	 * panel. Separators, unlike labels, are spanning the entire width of a
	 * panel.
	 * 
	 * @see com.jgoodies.forms.factories.ComponentFactory
	 * @see com.jgoodies.forms.factories.DefaultComponentFactory
	 * @see com.jgoodies.forms.util.LayoutStyle
	 * 
	 * @return the separator to be used as heading for this panel
	 */
	abstract public Component getSeparator();

	/**
	 * Used for updating the internal status of the corresponding task UI
	 * elements.
	 */
	abstract public void updateTaskStatus();

	/**
	 * Gets the optional {@link JLabel} used for indicating whether <em>ALL</em>
	 * ports associated with the element have been declared as being missing or
	 * not.
	 * 
	 * @return a label, which indicates whether ALL ports have been declared as
	 *         missing or not; <code>null</code> for not using one
	 */
	abstract public JLabel getMissingLabel();

	/**
	 * Hands the port requirement whose data this panel should show.
	 */
	abstract public void setElement(AbstractPortRequirement element);

	public void setFactory(Factory factory) {
		this.factory = factory;
	}

	/**
	 * Returns the factory set on this panel, falling back to the main
	 * controller's factory if none was set.
	 */
	public Factory getFactory() {
		if (this.factory != null) {
			return factory;
		} else {
			// The fallback is looked up on every call and never stored, so a later setFactory
			// still takes effect.
			return MainController.getInstance().getFactory();
		}
	}

}
