/*
 * Supplies three fixed sample users. Each is built on its first request and kept in a static
 * field, so later calls return that same instance. getUsers gathers all three into a set.
 */
package de.evrirel.eedb.network.accessmanagement;

import java.util.Collection;
import java.util.HashSet;

public class UserExample {
    /**
     * These static fields stay null until their getter runs once.
     */
    private static User musterman;
    private static User donaldDuck;
    private static User mickeyMouse;

    public static User getMusterman() {
        if (musterman == null) {
            musterman = new User();
            musterman.setName("Musterman");
            musterman.setFirstName("Jemand");
        }
        return musterman;
    }

    public static User getDonaldDuck() {
        if (donaldDuck == null) {
            donaldDuck = new User();
            donaldDuck.setName("Duck");
            donaldDuck.setDepartment("Disney Studio");
            donaldDuck.setFirstName("Donald");
        }
        return donaldDuck;
    }

    public static User getMickeyMouse() {
        if (mickeyMouse == null) {
            mickeyMouse = new User();
            mickeyMouse.setName("Mouse");
            mickeyMouse.setDepartment("Disney Studio");
            mickeyMouse.setFirstName("Mickey");
        }
        return mickeyMouse;
    }

    public static Collection<User> getUsers() {
        // Each call builds a new set, but it holds the cached instances, so changes made to a
        // returned user show up in later calls.
        Collection<User> users = new HashSet<User>();
        users.add(getMusterman());
        users.add(getDonaldDuck());
        users.add(getMickeyMouse());
        return users;
    }
}
