package de.evrirel.eedb.network.exchange.xml.importing;

import de.tellevo.util.LOG;

import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;

/**
 * Container zum Verwalten von Informationen über Import und deren Tags <br>
 * <b>Title:</b> TagMap.java<br>
 */
abstract class TagMap {
    /** Map mit den verfügbaren Nodes */
    protected Map<String, TagInformation> map;


    /**
     * Konstruktor der Klasse TagMap
     */
    public TagMap() {
        super();
        // This dispatches to the subclass override before the subclass constructor body runs.
        // getImportType must therefore return a constant and must not read subclass fields.
        this.initialize();
    }


    /**
     * Tag-Information holen
     * 
     * @param tag Tag
     * @return Information
     */
    public TagInformation get(String tag) {
        // An unregistered tag falls back to unknown(). A null tag finds a registered null entry,
        // since HashMap accepts null keys.
        if (this.map.containsKey(tag)) {
            return this.map.get(tag);
        }
        return TagInformation.unknown();
    }
    

    /**
     * Neue Instanz der Klasse mit Tag <tt>node</tt> liefern
     * @param node Dokument-Element
     * 
     * @return der Typ zu dieser Information
     */
    Import newNode(Element node) {
        TagInformation tagInformation = this.get(node.getName());
        Import importNode = tagInformation.newNode();
        // The node gets its element and the entry's property here. Through the property, one class
        // such as OptypeImport serves many tags.
        importNode.setDocumentNode(node);
        importNode.setProperty(tagInformation.getImportProperty());
        return importNode;
    }


    /**
     * Tag-Information setzen
     *
     * @param tagInfo Information
     */
    protected void put(TagInformation tagInfo) {
        // A duplicate tag is only logged, and the later entry replaces the earlier one.
        if (this.map.containsKey(tagInfo.getTag()))
            LOG.logger().info("Initialisierungsfehler in " + tagInfo.getTag());
        this.map.put(tagInfo.getTag(), tagInfo);
    }
    
    
    /**
     * Tag-Information des Tags <code>tag</code> setzen
     *
     * @param tag Tag-Name
     * @param businessClass Klasse zu diesem Tag
     * @param importProperty ImportProperty des Tags
     */
    protected void putNewTagInformation(String tag, Class<?> businessClass, Object importProperty) {
        TagInformation tagInfo = new TagInformation(tag, businessClass, importProperty, this.getImportType());
        this.put(tagInfo);
    }


    /**
     * ImportType liefern
     * @return ImportType
     */
    protected abstract String getImportType();


	/**
     * Map mit den verfügbaren Nodes füllen
     */
    protected void initialize() {
        // Overrides must call this first. It also drops entries from an earlier run, so a repeated
        // initialize rebuilds the map from scratch instead of logging duplicates.
        this.map = new HashMap<String, TagInformation>();
    }
}
