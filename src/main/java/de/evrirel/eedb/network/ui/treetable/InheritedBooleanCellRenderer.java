/*
 * Shows boolean cells as icons with no text, for refs whose type is Boolean. The two inherit-AST
 * refs show the disinherit icon when true and no icon when false. Every other ref shows a green
 * hook or red cross when set locally, and a gray hook or gray cross when the value is inherited.
 */
package de.evrirel.eedb.network.ui.treetable;

import com.swtdesigner.SwingResourceManager;

import de.evrirel.eedb.network.businessobjects.can.PDUTriggering;
import de.evrirel.eedb.network.businessobjects.global.FlexRayFrameInstance;
import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.evrirel.eedb.network.ui.dialog.element.PDUTriggeringDialog;
import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritableBoolean;
import de.tellevo.inheritable.InheritedValue;

import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Dieser Renderer zeigt Boolesche Werte als Icon an: einen Haken für TRUE,
 * ein Kreuz für FALSE, jeweils grau, wenn der Wert geerbt ist.
 * Für die AST-Vererbungs-Refs wird bei TRUE das Disinherit-Icon angezeigt.
 * 
 */
public class InheritedBooleanCellRenderer
    extends InheritedCellRenderer
{

    /**
     * Icon Code
     */
    public static final ImageIcon REDCROSS = SwingResourceManager.getIcon( PanelAddRemove.class, "/Icons/rotesKreuz.png" ); //$NON-NLS-1$

    /**
     * Icon Code
     */
    public static final ImageIcon GRAYCROSS = SwingResourceManager.getIcon( PanelAddRemove.class, "/Icons/grauesKreuz.png" ); //$NON-NLS-1$

    /**
     * Icon Code
     */
    public static final ImageIcon GREENHOOK = SwingResourceManager.getIcon( PanelAddRemove.class, "/Icons/gruenerHaken.png" ); //$NON-NLS-1$

    /**
     * Icon Code
     */
    public static final ImageIcon GRAYHOOK = SwingResourceManager.getIcon( PanelAddRemove.class, "/Icons/grauerHaken.png" ); //$NON-NLS-1$

    /**
     * A ref in this list gets the disinherit icon instead of the hook and cross icons.
     */
    private static final List<ConfigurableAttributeRef<Boolean, InheritableBoolean>> AST_REFS = Arrays
            .asList( new ConfigurableAttributeRef[]
                          {
                              PDUTriggering.INHERIT_AST_REF,
                              FlexRayFrameInstance.INHERIT_AST_REF } );

    @Override
    protected Icon getIcon( final ConfigurableAttributeRef<?, ?> aRef, final InheritedValue<?> iValue, final int row,
            final int col )
    {
        // The value must not be null, because each branch below unboxes it in its condition.
        final InheritedValue<Boolean> boolValue = (InheritedValue<Boolean>) iValue;

        // This check comes before the inherited check, so an inherited AST value still shows the
        // disinherit icon rather than a gray one.
        if( AST_REFS.contains( aRef ) )
            return boolValue.getValue() ? PDUTriggeringDialog.ICON_DISINHERIT : null;

        if( iValue.isInherited() )
            return boolValue.getValue() ? GRAYHOOK : GRAYCROSS;
        return boolValue.getValue() ? GREENHOOK : REDCROSS;
    }

    @Override
    protected String getText( final ConfigurableAttributeRef<?, ?> aRef, final InheritedValue<?> iValue, final int row,
            final int col )
    {
        // Returning null leaves the cell without text, so only the icon from getIcon is visible.
        return null;
    }

}
