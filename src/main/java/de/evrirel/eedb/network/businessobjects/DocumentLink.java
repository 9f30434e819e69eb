/*
 * Persisted link with a name and a path (stored in the URL column), attached to a Documented owner
 * that subclasses supply. Getters turn null into empty strings, and the diff name built from the
 * name drives both the diff report and ordering.
 */
package de.evrirel.eedb.network.businessobjects;

import de.tellevo.util.StringUtilities;

import java.util.Map;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public 
abstract class DocumentLink
extends VersionPart
implements IDocumentLink
{
	@Column(name="NAME")
	private String name;
	@Column(name="URL")
	private String path;
	
	
    public static final String[] DIFF_ATTRIBUTES          = {"name", "path"};
    public static final String[] DIFF_KEY_ATTRIBUTES      = {"name"};
    private static final String[] SORT_ATTRIBUTES         = {"name"};
      
    
	public DocumentLink(){
	}
    
	public DocumentLink(String pName, String pPath){
    	name = pName;
    	path = pPath;
    }
	
	@Override
	public final String getName() {
		// Never null, so getDiffName and toString never print "null" for an unset name.
		return name == null ? "" : name;
	}

	@Override
	public final String getPath() {
		return path == null ? "" : path;
	}

	public final void setName(String pName) {
		name = pName;
	}

	public final void setPath(String pPath) {
		path = pPath;
	}
	
    @Override
	public String toString()
    {
        return "DocumentLink (" + getName() + ", " + getPath() + ")";
    }
    
    @Override
	public Map<String,Object> getAllDiffArguments()
    {
        Map<String,Object> arguments = super.getAllDiffArguments();
        arguments.put("name", getName());
        return arguments;
    }
    
    @Override
	public String getDiffName()
    {
        // The {0} placeholder is left for the diff report to fill; e.g. the name "spec" gives "{0}
        // 'spec'".
        return "{0} '" + getName() + "'";
    }

	@Override
	public final Documented getOwner() {
		return getDocumented();
	}
	
	@Override
	public abstract Documented getDocumented();

	@Override
	public int compareTo(Object o) {
		// Links order by their diff names; against any other object a link returns -1, so it sorts
		// first.
		if(o instanceof DocumentLink){
			return StringUtilities.compare(getDiffName(), ((DocumentLink) o).getDiffName());
		} else {
			return -1;
		}
	}

    /**
     * Für Sortierung benötigte Attribute.
     * 
     * @return die Sortierattribute
     */
    public static String[] sortBy(){
    	return SORT_ATTRIBUTES;
    }
}
