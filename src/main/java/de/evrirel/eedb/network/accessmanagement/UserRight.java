/*
 * Abstract mapped base for a right that a user holds: it stores the user and a Role, defaulting to
 * Editor. Being a MappedSuperclass, it has no table of its own. Each subclass supplies the table
 * and binds the right to its privileged object through setPrivilegedObject.
 */
package de.evrirel.eedb.network.accessmanagement;

import java.io.Serializable;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import org.eclipse.persistence.annotations.ConversionValue;
import org.eclipse.persistence.annotations.Convert;
import org.eclipse.persistence.annotations.ObjectTypeConverter;
import org.eclipse.persistence.annotations.ObjectTypeConverters;

/**
 * Maps each Role constant to the identical string in the ROLE column, so rows hold "Manager" or
 * "Editor". A new Role constant needs its own ConversionValue here.
 */
@ObjectTypeConverters({
        @ObjectTypeConverter(
                name = "RoleConverter", objectType = UserRight.Role.class, dataType = String.class, conversionValues = {
                @ConversionValue(
                        objectValue = "Manager", dataValue = "Manager"),
                @ConversionValue(
                        objectValue = "Editor", dataValue = "Editor")
        })
                                })
@MappedSuperclass
@Access(AccessType.FIELD)
public abstract class UserRight implements Serializable {
    public enum Role {
        Manager,
        Editor
    }
    
    
	// The owning user serves as the id field, joined through EEUSER_ID.
	@Id
	@ManyToOne
	@JoinColumn(name = "EEUSER_ID")
	private User user;
    
    @Column(name = "ROLE")
    @Convert("RoleConverter")
    private Role role = Role.Editor;
    
    
	public final Role getRole() {
		return role;
	}

	public final void setRole(Role role) {
		this.role = role;
	}

	public final User getUser() {
		return user;
	}

	public final void setUser(final User user) {
		this.user = user;
	}


	
	// Each subclass decides which kind of Authorized object it accepts and how it stores the link.
	public abstract void setPrivilegedObject(Authorized privilegedObject);


}
