package de.evrirel.eedb.network.ui.dialog.user;

/**
 * Answer of the password change dialog: the chosen option and the three entered passwords.
 */
public class PasswordChangeResult {

    /** JOptionPane.YES_OPTION (OK) or the option that closed the dialog otherwise. */
    public int returnValue;

    /**
     * The password entered as the current one.
     */
    public String oldPassword;

    /**
     * The new password; it is not compared with newPassword2 here.
     */
    public String newPassword1;

    /** The repetition of the new password. */
    public String newPassword2;
}
