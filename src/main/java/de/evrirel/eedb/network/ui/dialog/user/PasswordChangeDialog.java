package de.evrirel.eedb.network.ui.dialog.user;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import de.evrirel.eedb.network.ui.GUIResources;

import java.awt.Frame;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

/**
 * Asks the user for the old password and twice for the new one; the passwords are not checked
 * here.
 */
public final class PasswordChangeDialog {

    /**
     * No instances; the dialog is used only through the static method.
     */
    private PasswordChangeDialog() {
    }

    /**
     * Shows the dialog over the owner and returns the answer; returnValue is
     * JOptionPane.YES_OPTION only when the user confirms with OK.
     */
    public static PasswordChangeResult showConfirmDialog(Frame owner) {
        final JPasswordField oldField = new JPasswordField(20);
        oldField.setName("oldPasswordField");
        final JPasswordField newField1 = new JPasswordField(20);
        newField1.setName("newPasswordField1");
        final JPasswordField newField2 = new JPasswordField(20);
        newField2.setName("newPasswordField2");

        // Labels go in the right-aligned first column, then a 3dlu gap, and the field column takes
        // any extra width.
        final DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("right:pref, 3dlu, pref:grow"));
        builder.append(GUIResources.getString("Password.Label.oldPassword"), oldField);
        builder.append(GUIResources.getString("Password.Label.newPassword"), newField1);
        builder.append(GUIResources.getString("Password.Label.repeatPassword"), newField2);

        final PasswordChangeResult result = new PasswordChangeResult();
        // showConfirmDialog blocks until the dialog is closed, so the fields below are read only
        // after the user's answer.
        result.returnValue = JOptionPane.showConfirmDialog(owner, builder.getPanel(),
                GUIResources.getString("Password.Label.title"), JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE);
        // The passwords are read whatever the option, also after Cancel or closing, so callers
        // must check returnValue first. An empty field gives an empty string.
        result.oldPassword = new String(oldField.getPassword());
        result.newPassword1 = new String(newField1.getPassword());
        result.newPassword2 = new String(newField2.getPassword());
        return result;
    }
}
