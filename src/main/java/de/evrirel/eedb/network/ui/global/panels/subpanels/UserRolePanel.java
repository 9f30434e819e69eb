/*
 * Edits one user's access level for a single role with three grouped radio buttons: none, read,
 * and change/create/delete. setUser stores the user and selects the matching button. Every
 * selection, whether made by the user or by initRadiosButtons, goes through the button's item
 * listener. That listener writes the level back into the User and then notifies the owning details
 * panel through fireRoleChanged.
 */
package de.evrirel.eedb.network.ui.global.panels.subpanels;

import com.jgoodies.forms.layout.FormLayout;

import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.ui.global.panels.UserUIDetails;
import de.tellevo.util.LOG;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class UserRolePanel extends JPanel {

	/**
	 * Button captions, in order: index 0 for the no-access button, 1 for read and 2 for write.
	 */
	private final String accessRights[] = { "keine", "lesen", "ändern, anlegen, löschen" };

	private final UserUIDetails detailsUI;

	private JLabel label;

	private JRadioButton radioButtonNo;

	private JRadioButton radioButtonRead;

	private JRadioButton radioButtonWrite;

	private final ButtonGroup visibilityGroup;

	private User user = null;

	private final UserAsRole.ROLE role;

	public UserRolePanel(UserAsRole.ROLE _role, UserUIDetails _detailsUI) {
		super();
		// _detailsUI must be non-null, because setName is called on it right away.
		detailsUI = _detailsUI;
		detailsUI.setName("UserUIDetails");
		this.role = _role;

		// Odd columns are gaps. The label sits in column 2 and the none/read/write buttons in
		// columns 4, 6 and 8; column 8 is wider to fit the longer write caption.
		setLayout(new FormLayout("10dlu,right:30dlu,4dlu,left:30dlu,2dlu,left:30dlu,2dlu,left:100dlu,4dlu", "center:18dlu"));
		add(getLabel(), "2,1");
		add(getRadioButtonNo(), "4,1");
		add(getRadioButtonRead(), "6,1");
		add(getRadioButtonWrite(), "8,1");
		// Grouping the buttons makes them mutually exclusive, so selecting one deselects the
		// others and fires a DESELECTED event for them.
		this.visibilityGroup = new ButtonGroup();
		this.visibilityGroup.add(getRadioButtonNo());
		this.visibilityGroup.add(getRadioButtonWrite());
		this.visibilityGroup.add(getRadioButtonRead());
	}

	public final void setUser(User user) {
		// The comparison is by reference, so passing the same user again does not reset the
		// buttons. A null user is stored but leaves the previous selection visible.
		if (this.user != user) {
			this.user = user;
			if (getUser() != null)
				this.initRadiosButtons();
		}
	}

	public final User getUser() {
		return this.user;
	}

	/**
	 * initialisiert die RadioButtons auf der angezeigten Seite
	 * 
   *****/
	public void initRadiosButtons() {
		// The user is already stored when this runs, so the setSelected calls trigger the item
		// listeners. Those listeners write the same level back and fire a role change. A non-NONE
		// level that is neither READ nor WRITE leaves the selection untouched.
		if ((getUser() != null) && (getUser().getRole(this.role) != User.Right.NONE)) {
			if (getUser().getRole(this.role) == User.Right.READ) {
				getRadioButtonRead().setSelected(true);
			} else if (getUser().getRole(this.role) == User.Right.WRITE) {
				getRadioButtonWrite().setSelected(true);
			}

		} else
			getRadioButtonNo().setSelected(true);

	}

	protected JLabel getLabel() {
		if (label == null) {
			label = new JLabel();
			// The caption is the role's enum constant name, padded with two spaces to separate it
			// from the buttons.
			label.setText(this.role.name() + "  ");
		}
		return label;
	}

	protected JRadioButton getRadioButtonNo() {
		if (radioButtonNo == null) {
			radioButtonNo = new JRadioButton();
			radioButtonNo.setName("radioButtonNo");
			radioButtonNo.setText(accessRights[0]);

			radioButtonNo.addItemListener(new java.awt.event.ItemListener() {
				@Override
				public void itemStateChanged(java.awt.event.ItemEvent pE) {

					// The extra check against the group's current selection ensures NONE is
					// written only while this button really is the selected one.
					if (pE.getStateChange() == ItemEvent.SELECTED && (getUser() != null)
							&& visibilityGroup.getSelection() == radioButtonNo.getModel()) {
						getUser().setRole(role, User.Right.NONE);
						fireRoleChanged();
					}
				}
			});
		}
		return radioButtonNo;
	}

	/**
	 * signalisiert dem Detailspanel, dass sich Roles veraendert haben.
   ****/
	protected void fireRoleChanged() {
		if (detailsUI != null) {
			// Passes the role so the details panel knows which role changed.
			detailsUI.fireRoleChanged(role);
		}
	}

	protected JRadioButton getRadioButtonRead() {
		if (radioButtonRead == null) {
			radioButtonRead = new JRadioButton();
			radioButtonRead.setName("radioButtonRead");
			radioButtonRead.setText(accessRights[1]);

			radioButtonRead.addItemListener(new java.awt.event.ItemListener() {
				@Override
				public void itemStateChanged(java.awt.event.ItemEvent pE) {
					// Logs on every state change with no user, including deselection, while
					// ignoring the event.
					if (getUser() == null) {
						LOG.logger().info("null user for " + UserRolePanel.this.role);
					}

					if (pE.getStateChange() == ItemEvent.SELECTED && getUser() != null) {
						getUser().setRole(role, User.Right.READ);
						fireRoleChanged();
					}
				}
			});
		}
		return radioButtonRead;
	}

	protected JRadioButton getRadioButtonWrite() {
		if (radioButtonWrite == null) {
			radioButtonWrite = new JRadioButton();
			radioButtonWrite.setName("radioButtonWrite");
			radioButtonWrite.setText(accessRights[2]);

			radioButtonWrite.addItemListener(new java.awt.event.ItemListener() {
				@Override
				public void itemStateChanged(java.awt.event.ItemEvent pE) {
					if (pE.getStateChange() == ItemEvent.SELECTED && getUser() != null) {
						getUser().setRole(role, User.Right.WRITE);
						fireRoleChanged();
					}
				}
			});
		}
		return radioButtonWrite;
	}

	@Override
	public void setEnabled(boolean enabled) {

		// The panel's own enabled state is not changed, because super.setEnabled is not called;
		// only the label and the three buttons are toggled.
		getLabel().setEnabled(enabled);
		getRadioButtonWrite().setEnabled(enabled);
		getRadioButtonNo().setEnabled(enabled);
		getRadioButtonRead().setEnabled(enabled);
	}

}
