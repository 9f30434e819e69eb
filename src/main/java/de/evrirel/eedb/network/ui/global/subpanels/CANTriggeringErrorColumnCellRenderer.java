package de.evrirel.eedb.network.ui.global.subpanels;

import com.jgoodies.uif_lite.application.ResourceUtils;

import de.tellevo.swing.table.DefaultTableWithUnchangeableColumnsCellRenderer;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * Diese Klasse stellt sicher, dass das Icon bei Sender und Empfaenger Fehlern angezeigt wird
 */
public class CANTriggeringErrorColumnCellRenderer extends DefaultTableWithUnchangeableColumnsCellRenderer
{
	/* Fehlermeldungen */
	public final static String NO_SENDER = "NO_SENDER"; //$NON-NLS-1$
	/**
	 * The renderer compares the cell value to these constants by reference, so the error column
	 * must return these exact instances, not equal strings.
	 */
	public final static String NO_RECEIVER = "NO_RECEIVER"; //$NON-NLS-1$

	/* Icons die in der Tabelle fuer die Fehlerspalte verwendet werden */
	private static final Icon IN = ResourceUtils.getIcon( "quality.level.error.icon" ); //$NON-NLS-1$
	private static final Icon OUT = ResourceUtils.getIcon( "quality.level.warning.icon" ); //$NON-NLS-1$

	/**
	 * One label is shared by every cell this renderer paints; it is reset on each call, so it must
	 * not be kept between cells.
	 */
	private static JLabel icon1 = new JLabel();
	/* Singleton */
	private static final CANTriggeringErrorColumnCellRenderer RENDERER =
		new CANTriggeringErrorColumnCellRenderer();
	protected CANTriggeringErrorColumnCellRenderer() { }

	/**
	 * liefert den Renderer fuer die Fehlerspalte
	 */
	public static CANTriggeringErrorColumnCellRenderer getInstance()
	{
		return RENDERER;
	}

	/**
	 * liefert das "NO_SENDER"-Icon
	 */
	public static Icon getInSignalIcon()
	{
		return IN;
	}

	/**
	 * liefert das "NO_RECEIVER"-Icon
	 */
	public static Icon getOutSignalIcon()
	{
		return OUT;
	}

	protected JLabel getIcon1Label()
	{
		return icon1;
	}

	@Override
	public Component getTableCellRendererComponent(
		final JTable table,
		final Object value,
		final boolean isSelected,
		final boolean hasFocus,
		final int row,
		final int column )
	{
		// A fresh panel is built for each cell, which leaves no state from the previous cell on
		// the panel.
		final JPanel fehlerPanel = new JPanel();
		fehlerPanel.setName( "ErrorPanel" ); //$NON-NLS-1$
		fehlerPanel.setLayout( new BoxLayout( fehlerPanel, BoxLayout.X_AXIS ) );
		/*
		 * Je nach Fehler, der von der Mappingtabelle geliefert wird, wird ein Icon angezeigt
		 */
		Icon icon = null;
		// Reference comparison is deliberate: only the constants above match, and any other value,
		// including null, yields no icon.
		if( value == NO_SENDER )
		{
			icon = getInSignalIcon();
		}
		else if( value == NO_RECEIVER )
		{
			icon = getOutSignalIcon();
		}
		icon1.setIcon( icon );
		fehlerPanel.add( icon1 );

		if( icon != null )
		{
			// A 5 pixel gap follows the icon only when one is shown, so cells without errors stay
			// empty.
			fehlerPanel.add( Box.createRigidArea( new Dimension( 5, 0 ) ) );
		}
		return fehlerPanel;
	}
}
