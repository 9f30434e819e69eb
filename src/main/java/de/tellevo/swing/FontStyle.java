package de.tellevo.swing;

import java.awt.Font;

import javax.swing.UIManager;

public final class FontStyle {

    private FontStyle() {
        // Not for instantiation
    }

    /**
     * Method addFontStyle.
     * 
     * @param font Font
     * @param fontStyle int
     * @return Font
     */
    public static Font addFontStyle(Font font, int fontStyle) {
        // Easy way if we already have bold or italic styles
        if (font.isBold() && font.isItalic()) {
            // The existing bold and italic bits are kept; fontStyle can only add bits, never
            // remove them.
            return font.deriveFont(Font.BOLD | Font.ITALIC | fontStyle);
        }

        if (font.isBold()) {
            return font.deriveFont(Font.BOLD | fontStyle);
        }

        if (font.isItalic()) {
            return font.deriveFont(Font.ITALIC | fontStyle);
        }

        // Otherwise we'll just derive a new font
        return font.deriveFont(fontStyle);
    }

    /**
     * Method addFontStyle. Returns the UIManager font for the given key with the given style added.
     * 
     * @param key Object
     * @param fontStyle int
     * @return Font
     */
    public static Font addFontStyle(Object key, int fontStyle) {
        // UIManager returns null for an unknown key, and addFontStyle would then throw.
        return addFontStyle(UIManager.getFont(key), fontStyle);
    }

}
