package de.evrirel.eedb.network.util;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.accessmanagement.Authorized;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.IVisibilityFlag;
import de.evrirel.eedb.network.factory.Factory;

public class AuthorizationHelper {
    
    /**
     * Es wird für das übergebene <code>Element</code> das Berechtigungsobjekt
     * für den aktuellen User angelegt
     * 
     * @param _fct
     * @param _element
     */
    public static void setAuthorizationForElement( Factory _fct, Authorized _element) {
        // The user is registered with the factory first, and the object registerObject returns,
        // not the raw user, is added as manager.
        UserAsRole usr = _fct.registerObject( _fct.getUser());
        _element.addManager( usr);
    }
    
    /**
     * Es wird für das übergebene Objekt die Sichtbarkeit gesetzt
     * 
     * @param _fct
     * @param newObjectClone
     * @param _visibility legt fest, ob das Objekt für alle sichtbar sein soll.<br>
     * In dem Fall muss der MOSTEditor Modus deaktiviert und kein externer Benutzer aktiv sein
     */
    public static void setVisibilityForElement( Factory _fct, IVisibilityFlag newObjectClone, boolean _visibility) {
        IVisibilityFlag vis = newObjectClone;
        // The requested visibility is applied only outside MOST editor mode and only for an
        // internal user; in every other case the flag is set up from the user instead.
        if( ApplicationContext.isMOSTEditor() == false && _fct.getUser().isInternalUser()) {
            vis.setVisibility( _visibility);
        }
        else {
            vis.initializeVisibility( _fct.getUser());
        }
    }
}
