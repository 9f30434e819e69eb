/*
 * Adds an element to a configuration, either the factory's current one or the top of its
 * super-configuration chain. addElementToConfiguration does the work: it falls back to the
 * factory's configuration when given null, checks whether the element's class may belong to a
 * configuration, and then adds the element to the configuration object that registerObject
 * returns.
 */
package de.evrirel.eedb.network.util;

import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

public final class ConfigurationHelper {
    private ConfigurationHelper() {}
    
    /**
     * Follows getSuperConfiguration until a configuration has none. A null input returns null, and
     * a configuration without a super-configuration is returned unchanged.
     */
    public static Configuration getVisibleRootConfig(Configuration _cfg) {
        Configuration config = _cfg;
        while ((config != null) && (config.getSuperConfiguration() != null)) {
            config = config.getSuperConfiguration();
        }
        return config;
    }
    
    public static void addElementToCurrentConfiguration(Factory _fct, Element _element) {
        addElementToConfiguration( _fct.getConfiguration(), _fct, _element );
    }
    
    public static void addElementToRootConfiguration(Factory _fct, Element _element) {
        addElementToConfiguration( getVisibleRootConfig( _fct.getConfiguration() ), _fct, _element );
    }
    
    public static void addElementToConfiguration(Configuration _config, Factory _fct, Element _element) {
        Configuration cfg = _config == null? _fct.getConfiguration() : _config;
        if( Configuration.canBePartOfAConfiguration( _element.getClass())) {
            
            Configuration configClone = _fct.registerObject( cfg );
            configClone.addElement( _element );
        }
    }
}
