package de.evrirel.eedb.network.accessmanagement;

import java.util.Set;
import java.util.SortedSet;

/**
 * Interface für alle EEDB-Objekte, <ul> <li>die Manager haben, welche direkt
 * auf alle Elemente zugreifen und anderen Usern Zugriffsrechte erteilen und
 * entziehen können. ('rekursive Vergabe')</li> <li>die explizite Member haben,
 * welche gezielt auf die(s) Objekt(e) zugreifen können.</li></ul>
 */
public interface Authorized {
    /** Kann der User dem Zieluser im gegebenen Objekt Rechte erteilen? */
    public abstract boolean isAllowedToTransferRight(UserAsRole pUser, User pTargetUser);

    /** Vergibt die in adminRight enthaltenen Rechte an User */
    public void transferRight(User pAdminRight, User pUser, boolean pWithRxreview);

    /** Liste der Member */
    public abstract Set<User> getMembers();

    /** MemberListe aufsteigend sortiert */
    public abstract SortedSet<User> getMembersOrderByName();

    /**
     * Fügt einen User als Member hinzu
     *
     * @param pUser
     *            Der neue Member
     * @return Das zugeh. UserRight-Objekt, oder null wenn schon ein UserRight
     *         existierte
     * @see #removeMember(de.evrirel.eedb.network.accessmanagement.UserAsRole)
     */
    public abstract UserRight addMember(UserAsRole pUser);

    /**
     * Entfernt den gegebenen User aus der Memberliste. Das zu entfernende
     * UserRight muss in der Liste vorhanden sein
     *
     * @param pUser
     *            Der zu entfernende Member
     * @see #addMember(de.evrirel.eedb.network.accessmanagement.UserAsRole)
     */
    public abstract void removeMember(UserAsRole pUser);

    /**
     * Beantwortet die Frage, ob ein User Member auf diesem Objekt ist.
     *
     * @param pUser
     *            Der zu prüfende User
     * @return <code>true</code>, wenn der gegebene User Member auf dem Objekt
     *         ist, anderenfalls <code>false</code>
     */
    public abstract boolean isMember(UserAsRole pUser);

    /**
     * Darf der gegebene User in den Memberlisten auf diesem Objekt schreibende
     * Operationen durchführen?
     */
    public abstract boolean isAllowedToModifyMembers(UserAsRole pUser);

    // Manager-spezifischer Zugriff --------------------------------------------------
    /** Liste der Manager */
    public abstract Set<UserAsRole> getManagers();

    /**
     * Fügt einen User als Manager hinzu
     *
     * @param pUser
     *            Der neue Manager
     * @return Das zugeh. UserRight-Objekt, oder null wenn schon ein UserRight
     *         existierte
     * @see #removeManager(de.evrirel.eedb.network.accessmanagement.UserAsRole)
     */
    public abstract UserRight addManager(UserAsRole pUser);

    /**
     * Entfernt den gegebenen User aus der Managerliste. Das zu entfernende
     * UserRight muss in der Liste vorhanden sein
     *
     * @param pUser
     *            Der zu entfernende Manager
     * @see #addManager(de.evrirel.eedb.network.accessmanagement.UserAsRole)
     */
    public abstract void removeManager(UserAsRole pUser);

    /**
     * Beantwortet die Frage, ob ein User Manager auf diesem Objekt ist.
     *
     * @param pUser
     *            Der zu prüfende User
     * @return <code>true</code>, wenn der gegebene User Manager auf dem Objekt
     *         ist, anderenfalls <code>false</code>
     */
    public abstract boolean isManager(UserAsRole pUser);

    /**
     * Darf der gegebene User in den Managerlisten auf diesem Objekt schreibende
     * Operationen durchführen?
     */
    public abstract boolean isAllowedToModifyManager(UserAsRole pUser);
}
