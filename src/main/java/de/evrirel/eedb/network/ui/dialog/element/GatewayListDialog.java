/*
 * Element list dialog whose list model, when in CONTEXT configuration mode, keeps only ECUs that
 * the factory's configuration reports as gateways. Each setListData call copies the given objects
 * and, in that mode, drops each non-gateway ECU. It then applies the element cache's infix and
 * mode filtering, removes objects invisible to the user, and stores and returns the result.
 */
package de.evrirel.eedb.network.ui.dialog.element;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.dialog.CollectionSubstringListModel;
import de.evrirel.eedb.network.ui.tree.ElementCache;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class GatewayListDialog extends ElementListDialog
{

	/**
	 * Supplies the configuration used for the gateway test in the list model.
	 */
	private Factory fct = null;

	public GatewayListDialog(Factory pFactory, Frame owner, Collection allObjects, Class elementClass, int selectionMode, UserAsRole role, boolean showOnlyEditableObjects) {
		super(owner, allObjects, elementClass, selectionMode, role, showOnlyEditableObjects);
		fct = pFactory;
	}

	@Override
	protected ElementListPanel createElementPanel() {
		return new ElementListPanel(getAllObjects(), getObjectFilter(), user, null, false) {

			@Override
			protected CollectionSubstringListModel getCollectionSubstringListModel() {
				// Built on first request and then reused, so later calls return the same
				// gateway-filtering model.
				if (collectionSubstringListModel == null) {
					collectionSubstringListModel = new CollectionSubstringListModel(false) {
						@Override
						public Collection<?> setListData(Collection allObjects, String infix, ConfigMode configMode, UserAsRole user)
						{
							// Works on a copy, so removing non-gateways leaves the caller's
							// collection unchanged.
							final Collection filteredObjects = new ArrayList(allObjects);
							if (configMode == ConfigMode.CONTEXT)
							{
								final Iterator<?> iterator = filteredObjects.iterator();
								while (iterator.hasNext())
								{
									// In CONTEXT mode, every element must be an ECU, or this cast
									// throws ClassCastException.
									final ECU ecu = (ECU) iterator.next();
									if (!ecu.isGateway(fct.getConfiguration()))
									{
										iterator.remove();
									}
								}
							}
							
							// The infix and mode filter runs after the gateway removal, so it only
							// sees gateways when in CONTEXT mode.
							final Collection<?> objects = ElementCache.filterElements(UIController.getConfiguration(), filteredObjects, infix, configMode);
							DBObject.removeInvisibleObjects(user, objects);
							setObjects(objects);
							return objects;
						}
					};
				}

				return collectionSubstringListModel;
			}
		};
	}
}
