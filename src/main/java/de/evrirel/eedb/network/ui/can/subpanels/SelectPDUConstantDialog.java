/*
 * Shows a selection dialog over a given collection of PDUConstant objects. The list model is
 * replaced so that the search text is matched against each element's "getValue" attribute under
 * the current configuration, and objects the user may not see are then removed. A custom renderer
 * labels each entry as its name followed by its value in parentheses, such as "name (value)".
 */
package de.evrirel.eedb.network.ui.can.subpanels;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.can.PDUConstant;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.CollectionSubstringListModel;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.dialog.element.ElementListPanel;
import de.evrirel.eedb.network.ui.general.renderer.ElementListCellRenderer;
import de.evrirel.eedb.network.ui.tree.ElementCache;
import de.tellevo.util.LOG;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JList;

public class SelectPDUConstantDialog extends ElementListDialog {

	public SelectPDUConstantDialog ( final Factory _factory, final Collection<PDUConstant> _pduConstants) {

		super ( _pduConstants, "Kennungsfolge zuweisen", _factory.getUser(), false );
		// Fixed preferred size of 550 by 700 pixels.
		setPreferredSize( new Dimension( 550, 700 ) );
	}

	@Override
	protected ElementListPanel createElementPanel() {

		return new ElementListPanel( getAllObjects(), getObjectFilter(), user, null, false ) {

			@Override
			protected CollectionSubstringListModel getCollectionSubstringListModel() {

				// The model is created lazily on the first call and kept in the inherited field,
				// so later calls reuse the same filtering model.
				if ( this.collectionSubstringListModel == null )
					this.collectionSubstringListModel = new CollectionSubstringListModel( false ) {

						@Override
						public Collection<?> setListData( @SuppressWarnings( "rawtypes" ) Collection _allObjects, String _infix, ConfigMode _configMode, UserAsRole _user ) {

							Collection<?> allObjects1 = null;
							try {
								// The attribute is named as the method string "getValue", which
								// ElementCache matches against the typed infix.
								allObjects1 = ElementCache.filterElementsByAttribute(UIController.getConfiguration(), _allObjects, "getValue", _infix, _configMode);
								// Invisible objects are removed from the filtered collection in
								// place before it becomes the list content.
								DBObject.removeInvisibleObjects(_user, allObjects1);
								setObjects(allObjects1);
							} catch (Exception e) {
								// If filtering throws, the error is logged and null is returned.
								// If a later step throws, the filtered collection is returned
								// without being set as the list data.
								LOG.logger().error(e, e);
							}
							return allObjects1;

						}
                    };

				return this.collectionSubstringListModel;
			}
		};
	}

	@Override
	public ElementListPanel buildMainPanel() {
		final ElementListPanel mp = super.buildMainPanel();
		mp.getElementList().setCellRenderer( new ElementListCellRenderer(){
			@Override
			public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus ) {
				final JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// Every list element is cast to PDUConstant, so the list must hold only that type.
				label.setText(((PDUConstant)value).getName()+" ("+((PDUConstant)value).getValue()+")");
				return label;
			}
		});
		return mp;
	}
}
