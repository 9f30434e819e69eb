/*
 * Stores one export path per row of EXPORT_PATHS, together with an export key and the owning User
 * linked through USER_ID. isPathValid checks the stored path against the local file system at call
 * time, so the result can change even though the row does not.
 */
package de.evrirel.eedb.network.accessmanagement;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.IServerIrrelevantModelChange;
import de.evrirel.eedb.network.businessobjects.InternalElement;
import de.tellevo.util.StringUtilities;

import java.io.File;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Entity for the path to export, this class represents the foreign key
 * value set for the user.
 */
@Entity
@Table(name = "EXPORT_PATHS")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class UserExportPath extends InternalElement implements IServerIrrelevantModelChange {

    @Column(name = "PATH")
    private String path;

    @Column(name = "EXPORT_KEY")
    private String exportKey;
    
	/**
	 * Many-to-one, so one user can own several export paths, for example one per export key.
	 */
	@ManyToOne(targetEntity = User.class)
    @JoinColumn(name = "USER_ID")
    private User user;


    public final String getPath() {
        return path;
    }

    public final void setPath(final String path) {
        this.path = path;
    }


	public final String getExportKey() {
		return exportKey;
	}

	public final void setExportKey(String exportKey) {
		this.exportKey = exportKey;
	}


	public final User getUser() {
		return user;
	}

	public final void setUser(final User user) {
		this.user = user;
	}


    /**
     * Returns true only when the path passes StringUtilities.notEmpty and a file or directory
     * exists there. A SecurityException thrown during the check is swallowed, leaving the result
     * false.
     */
    public boolean isPathValid() {
        boolean result = false;

        try {
            // The && short-circuits, so a File is built only for a path that passed the emptiness
            // check.
            result = StringUtilities.notEmpty(getPath()) && new File(getPath()).exists();
        }
        catch (SecurityException ex) {}

        return result;
    }

}
