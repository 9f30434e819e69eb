package de.evrirel.eedb.network.beansUI;

import com.jgoodies.forms.factories.DefaultComponentFactory;

import de.evrirel.eedb.network.businessobjects.Nameable;
import de.tellevo.swing.table.JTableWithGroupableHeader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.LayoutManager;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import net.coderazzi.filters.gui.TableFilterHeader;

import org.jdesktop.swingx.JXDatePicker;

/** Top-Level UI-Element, das ein Model kennt ( Basis Klasse fuer alle Top-Level Panels )
 */
public abstract class ModelPanel extends JPanel {

	/** Blue color for most separators */
	public static final Color BLUE_SEPARATOR_COLOR = new Color(150, 150, 255);

	/** Erzeugt ein leeres ModelPanel */
	public ModelPanel() {
		super();
		setName("ModelPanel");
	}

	/** Init (ohne Help) */
	public ModelPanel(LayoutManager layout) {
		super(layout);
		setName("ModelPanel");
	}

	/** Init (ohne Help) */
	public ModelPanel(LayoutManager layout, boolean isDoubleBuffered) {
		super(layout, isDoubleBuffered);
		setName("ModelPanel");
	}

	/** Init (ohne Help) */
	public ModelPanel(boolean isDoubleBuffered) {
		super(isDoubleBuffered);
		setName("ModelPanel");
	}

	/** Disable all input elements */
	public void disableInput(){

		enableInput(this, false);
	}

	/** Enable all input elements */
	public void enableInput(){

		enableInput(this, true);
	}

	/** Method for disabling or enabling all input elements */
	public static void enableInput(Container cont, boolean enable){

		Component []conts = cont.getComponents();

		for (int i = 0; i < cont.getComponentCount(); i++){

			// Filter headers are skipped, including their children, so table filtering stays
			// usable while input is disabled.
			if(conts[i] instanceof TableFilterHeader) continue;

			// Every component is a Container, so the recursion reaches all descendants before the
			// type checks below run.
			if(conts[i] instanceof Container){

				enableInput((Container) conts[i], enable);
			}

			if(conts[i] instanceof JTableWithGroupableHeader) {

				JTableWithGroupableHeader table = (JTableWithGroupableHeader)conts[i];
				// The table's own editable flag is used, which leaves selection and scrolling
				// enabled.
				table.setEditable(enable);
			}

			if (conts[i] instanceof JTextComponent) {

				JTextComponent textComp = (JTextComponent)conts[i];

				// Text components become read-only rather than disabled, so their text can still
				// be selected and copied.
				textComp.setEditable(enable);
			}
			else if (conts[i] instanceof JComboBox) {

				JComboBox combo = (JComboBox)conts[i];

				combo.setEnabled(enable);
			}
			else if (conts[i] instanceof AbstractButton) {

				((AbstractButton) conts[i]).setEnabled(enable);
			}
			else if (conts[i] instanceof JXDatePicker) {

				((JXDatePicker) conts[i]).setEnabled(enable);
			}
		}
	}

	/** Method for setting a label to alert */
	public static void setAlertText(JLabel label, String text){

		// 3 .. bold italic
		Font stdFont = UIManager.getFont("TextField.font");
		// The font is derived from the look and feel's text field font; a look and feel without
		// that key would return null here.
		label.setFont(stdFont.deriveFont(Font.BOLD | Font.ITALIC));

		label.setText(text);

		label.setForeground(Color.red);
	}

	/**
	 * Method for updating the model (needed, because some constructors must provide all panels at first)
	 */
	public abstract void setModel(Object model);

	/**
	 * Method for setting a label to the Name of the given Nameable or to
	 * the alternative text, if the Nameable is null
	 * the text is emphasized and colored if the alternative text is used
	 */
	public static void setNameOrAlternativeText(JLabel label, Nameable object, String alternativeText){

		// 3 .. bold italic
		Font stdFont = UIManager.getFont("TextField.font");

		// Also get the default color from the UimanagerKey "TextField.foreground"
		Color stdColor = UIManager.getColor("TextField.foreground");

		// A null object shows the alternative text in bold italic red so the user can tell it is
		// not a value from the model.
		if(object!=null) {

			// it is plain
			label.setFont(stdFont.deriveFont(Font.PLAIN));
			label.setText(object.getName());
			label.setForeground(stdColor);
		}
		else {

			// it is BOLD ITALIC
			label.setFont(stdFont.deriveFont(Font.BOLD | Font.ITALIC));
			label.setText(alternativeText);
			// some color to inform the user that this text does not come from the model
			label.setForeground(Color.red);
		}
	}

	/** Method for creating a separator with a colored text */
	public static JComponent createColoredSeparator(String title, Color color){

		// JGoodies Form Layout style
		JComponent separator = DefaultComponentFactory.getInstance().createSeparator(title);
		separator.setName(title);

		separator.getComponents();

		// The children of the separator, such as its title label and line, are recolored; for
		// example BLUE_SEPARATOR_COLOR gives RGB 150,150,255.
		for (Component c : separator.getComponents()) {

			c.setForeground(color);
		}

		return separator;
	}

	/** Erzeugt einen Separator mit blauem Text. */
	public static JComponent createBlueSeparator(String pText) {

		return createColoredSeparator(pText, BLUE_SEPARATOR_COLOR);
	}
}
