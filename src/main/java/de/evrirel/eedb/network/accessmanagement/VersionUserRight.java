/*
 * Persists a user right attached to a Version in the ELEMENT_EEUSER table, with the DBObject
 * customizer applied; the version, joined on ELEMENT_ID, is part of the entity's identity.
 */
package de.evrirel.eedb.network.accessmanagement;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Version;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Customizer;

/**
 * Represents rights on a specific {@link Version}.
 */
@Entity
@Table(name = "ELEMENT_EEUSER")
@Customizer(DBObject.Customizer.class)
public class VersionUserRight extends UserRight {

    @Id
    @ManyToOne(targetEntity=Version.class)
    @JoinColumn(name = "ELEMENT_ID")
    protected Version privilegedObject;
    
    @Override
    public void setPrivilegedObject(Authorized privilegedObject) {
        // The cast throws ClassCastException for any Authorized that is not a Version.
        this.privilegedObject = (Version) privilegedObject;
    }
}
