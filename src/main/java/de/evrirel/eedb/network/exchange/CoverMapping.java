package de.evrirel.eedb.network.exchange;

import de.tellevo.util.LOG;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * CoverMapping.java Purpose:
 * <p>
 * Access to the cover sheet settings held in a set of properties
 * <p>
 */
public class CoverMapping {

    // Namen für neue Deckblateinstellungen
    public static final String KEY_IMAGE = "markenbild";
    /**
     * Keys are the German property names found in the cover sheet properties file; they must stay
     * in sync with ALL_KEYS.
     */
    public static final String KEY_CFGCMTHEIGHT = "konfigkommentar.hoehe";

    public static final String KEY_AUTHORNAME = "autor.name";
    public static final String KEY_AUTHORSTREET = "autor.strasse";
    public static final String KEY_AUTHORCITY = "autor.ort";
    public static final String KEY_AUTHORPHONE = "autor.telefon";
    public static final String KEY_AUTHORMAIL = "autor.mail";
    public static final String KEY_AUTHORSIGNATURE = "autor.unterschrift";
    public static final String KEY_REVIEWERSIGNATURE = "reviewer.unterschrift";
    public static final String KEY_MANAGER1SIGNATURE = "leiter1.unterschrift";
    public static final String KEY_MANAGER2SIGNATURE = "leiter2.unterschrift";

    public static final String KEY_CAPTIONTEXT = "legende.text";
    public static final String KEY_CAPTIONHEIGHT = "legende.hoehe";

    public static final String KEY_HINTTEXT = "hinweis.text";
    public static final String KEY_HINTHEIGHT = "hinweis.hoehe";

    public static final String KEY_CHANGECOMMENT = "aenderungskommentar";

    
    /**
     * Whitelist: getProperty and getPropertyAsShort reject any key not listed here.
     */
    public static final List<String> ALL_KEYS=Arrays.asList(
    	KEY_IMAGE,
    	KEY_CFGCMTHEIGHT,
    	KEY_AUTHORNAME,
    	KEY_AUTHORSTREET,
    	KEY_AUTHORCITY,
    	KEY_AUTHORPHONE,
    	KEY_AUTHORMAIL,
    	KEY_AUTHORSIGNATURE,
    	KEY_REVIEWERSIGNATURE,
    	KEY_MANAGER1SIGNATURE,
    	KEY_MANAGER2SIGNATURE,
    	KEY_CAPTIONTEXT,
    	KEY_CAPTIONHEIGHT,
    	KEY_HINTTEXT,
    	KEY_HINTHEIGHT,
    	KEY_CHANGECOMMENT
    );
    
    
    Properties properties;

    public CoverMapping(Properties properties) {
	this.properties = properties;
    }

    /**
     * @param photoName Name des Bildes unterhalb von /cover/
     * @return true, wenn das Bild als Ressource vorhanden ist
     */
    public static boolean checkImagePath(String photoName) {
	// Leading slash makes the lookup absolute on the classpath, independent of this class's
	// package.
	return CoverMapping.class.getResource("/cover/" + photoName) !=null;
    }

    public String getImagePath() {
	// A missing image key yields just "/cover/", a directory path rather than an image.
	return "/cover/" + properties.getProperty(KEY_IMAGE, "");
    }

    /**
     * @param propName z.B. KEY_CFGCMTHEIGHT
     * @return Mapping-Property als String. Ist der Key nicht gefunden wird ein String mit der
     * Fehlermeldungn zurückgegeben.
     */
    public String getProperty(String propName) {
	
	// A listed but unset key returns the key name itself, while an unknown key or null properties
	// returns a marker text. Callers therefore always get non-null text.
	if (ALL_KEYS.contains(propName) && (properties != null)) {
	    return properties.getProperty(propName, propName);
	} else {
	    return "!Property \"" + propName + "\" not found!";
	}
    }

    /**
     * @param propName z.B. KEY_CFGCMTHEIGHT
     * @return Mapping-Property als short. Ist der Key nicht gefunden wird -1 zurückgegeben.
     */
    public short getPropertyAsShort(String propName) {

	// -1 is returned for an unknown key, a missing value, null properties or text that does not
	// parse, e.g. "12a" or "40000".
	short s = -1;// default bei schweren Fehlern
	if ( (ALL_KEYS.contains(propName)) && (properties != null)) {
	    try {
		s = Short.parseShort(properties.getProperty(propName, "-1").trim());
	    }
	    catch (Exception e) {
		LOG.logger().info(e,e);
	    }
	}

	return s;
    }
}
