package de.evrirel.eedb.network.exchange.xml.importing;

import de.evrirel.eedb.network.exchange.xml.importing.fblock.DefaultImport;

/**
 * Container mit Informationen über Import Tags <br>
 * <b>Title:</b> TagInformation.java<br>
 */
class TagInformation {
    /**
     * One entry of a TagMap. All four fields are set only in the constructor through private
     * setters, so an entry never changes after a map stores it.
     */
    private String   tag;
    private Class<?> nodeClass;
    private Object   importProperty;
    private String   importType;


    /**
     * Konstruktor der Klasse TagInformation
     * 
     * @param tagName Tag-Name
     * @param className Klasse zu diesem Tag
     * @param importProperty ImportProperty des Tags
     * @param importType Importtype
     */
    public TagInformation(String tagName, Class<?> className, Object importProperty, String importType) {
        this.setTag(tagName);
        this.setNodeClass(className);
        this.setImportProperty(importProperty);
        this.setImportType(importType);
    }


    /**
     * Die ImportProperty des Tag wiedergeben
     * @return ImportProperty
     */
    Object getImportProperty() {
        return this.importProperty;
    }
    
    /**
     * Konkrete Klasse zu diesem Tag wiedergeben
     * 
     * @return Klasse
     */
    public Class<?> getNodeClass() {
        return this.nodeClass;
    }


    /**
     * Tag-Name dieser Klasse wiedergeben
     * 
     * @return Tag-Name
     */
    public String getTag() {
        return this.tag;
    }


    /**
     * Neue Instanz der Klasse liefern
     * 
     * @return der Typ zu dieser Information
     */
    public Import newNode() {
        // Fallback result. If creating the instance or the cast to Import fails, this
        // DefaultImport is returned without an import type set.
        Import newNode = new DefaultImport();
        try {
            // Needs an Import class with an accessible no-argument constructor. Each call creates
            // a new instance, so nodes are never shared between elements.
            newNode = (Import) this.getNodeClass().newInstance();
            newNode.setImportType(this.getImportType());
        } catch (Exception e) {
            // Every Exception is only printed here, so callers never receive one from newNode.
            e.printStackTrace();
        }
        return newNode;
    }


    /**
     * Die ImportProperty des Tags setzen
     * @param newImportProperty ImportProperty
     */
    private void setImportProperty(Object newImportProperty) {
        this.importProperty = newImportProperty;
    }

    /**
     * Klasse dieses Tag setzen
     * 
     * @param newNodeClass Klasse
     */
    private void setNodeClass(Class<?> newNodeClass) {
        this.nodeClass = newNodeClass;
    }


    /**
     * Tag-Namen setzen
     * 
     * @param newTag Tag-Name
     */
    private void setTag(String newTag) {
        this.tag = newTag;
    }


    /**
     * Spezial-Tag, für nicht unterstützte Tags
     * 
     * @return TagInformation
     */
    public static TagInformation unknown() {
        // Tag, property and import type stay null, so nodes built from this entry carry no import
        // type. Each call creates a new entry.
        return new TagInformation(null, de.evrirel.eedb.network.exchange.xml.importing.fblock.DefaultImport.class, null, null);
    }
    
    /**
     * Importtype wiedergeben
     * @return the importType
     */
    private String getImportType() {
        return this.importType;
    }
    /**
     * Importtype setzen
     * @param importType the importType to set
     */
    private void setImportType(String importType) {
        this.importType = importType;
    }
}
