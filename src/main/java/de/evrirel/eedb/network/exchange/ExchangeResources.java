package de.evrirel.eedb.network.exchange;

import de.tellevo.util.LOG;

import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

public final class ExchangeResources {

    public static final String AUDI_GROSS_ICON_ID = "audi_gross.icon";
    public static final String AUDI_ICON_ID = "audi.icon";
    public static final String VW_GROSS_ICON_ID = "vw_gross.icon";
    public static final String VW_ICON_ID = "vw.icon";
    public static final String COVER_IMAGE_PREFIX = "coversheet.image";

    private static final String BUNDLE_NAME = "busnetExchange"; //$NON-NLS-1$

    public enum LANG {
	EN, DE
    };

    /**
     * Bundles load when the class initializes; a missing bundle makes the class unusable.
     */
    private static final ResourceBundle RESOURCE_BUNDLE_EN = ResourceBundle.getBundle(BUNDLE_NAME, new Locale("en"));
    private static final ResourceBundle RESOURCE_BUNDLE_DE = ResourceBundle.getBundle(BUNDLE_NAME, new Locale("de"));

    /**
     * Uses the JVM default locale, falling back to the base bundle.
     */
    private static final ResourceBundle NATIVE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME); // native
												// by
												// local
												// settings

    private ExchangeResources() {
    }

    /**
     * Translate a string from the resource bundle. The translation is through the resource bundle, available in English and
     * German.
     * @param _key is the symbolic name of the resource bundle entry e.g. msgfab.foo.bar.
     * @param l is valid for {@link LANG} DE or EN
     * @return the translated string.
     */
    public static String getString(String _key, LANG l) {
	// ResourceBundle.getString throws MissingResourceException for an unknown key rather than
	// returning null.
	final ResourceBundle bundle = getBundle(l);
	return bundle.getString(_key);
    }

    /**
     * Get resource bundle.
     * @param l is valid for {@link LANG} DE or EN
     * @return the requested resource bundle
     */
    public static ResourceBundle getBundle(LANG l) {
	// A null language falls through to the locale-dependent bundle.
	if (l == LANG.EN) {
	    return RESOURCE_BUNDLE_EN;
	} else if (l == LANG.DE) {
	    return RESOURCE_BUNDLE_DE;
	}
	return NATIVE_BUNDLE;
    }

    /**
     * Translate a string with the bundle of the local settings.
     * @param _key is the symbolic name of the resource bundle entry
     * @return the translated string.
     */
    public static String getString(String _key) {
	return NATIVE_BUNDLE.getString(_key);
    }

    /**
     * Ermittelt die URL eines über den Ressourcennamen angegebenen Elementes
     * 
     * @param pKey Schlüssel im Ressourcenbündel, der den Pfad des Elementes liefert
     * 
     * @return Die Url des Elementes
     */
    public static URL getURLFromKey(String pKey) {
	return getURL(getString(pKey));
    }

    /**
     * Ermittelt die URL eines über den Ressourcennamen angegebenen Elementes
     * 
     * @param path Name des Elementes
     * 
     * @return Die Url des Elementes
     */
    public static URL getURL(String path) {
	// Class loader lookup takes paths without a leading slash, unlike the Class.getResource calls
	// in CoverMapping.
	final URL url = ExchangeResources.class.getClassLoader().getResource(path);
	if (null == url) {
	    // A missing resource is only logged; callers receive null.
	    LOG.logger().info(path + " not found.");
	}
	return url;
    }

    /**
     * Liest Icon aus der Projektressource
     * 
     * @param path Pfad des Icons
     * 
     * @return ImageIcon oder null, wenn der Pfad nicht gefunden wird
     */
    public static ImageIcon readImageIcon(final String path) {
	final URL url = ExchangeResources.getURL(path);
	return null == url ? null: new ImageIcon(url);
    }
}
