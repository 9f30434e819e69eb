/*
 * Swing form that shows and edits one Service: a read-only signal name with a chooser button, a
 * hex identifier field, and four lists for properties, remote procedure calls, event groups and
 * events, arranged in a two-by-two grid. setModel casts the model to Service, stores it in the
 * shared service field, and fills the fields and lists from it. Every listener reads that field
 * and returns without acting while it is null. Each component is built once by its lazy getter,
 * and initialize calls those getters to assemble the layout. In development mode the add and
 * remove buttons change the service's collections and then reload all four lists through
 * initializeLists; otherwise the button panels are hidden.
 */
package de.evrirel.eedb.network.ui.services.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.swing.util.UIFactory;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.services.Event;
import de.evrirel.eedb.network.businessobjects.services.EventGroup;
import de.evrirel.eedb.network.businessobjects.services.Property;
import de.evrirel.eedb.network.businessobjects.services.RemoteProcedureCall;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.general.renderer.ConfigurableListCellRenderer;
import de.tellevo.swing.text.JIntegerHexField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * UserInterface für die Details eines Service
 * 
 *
 */
public class ServiceUIDetails extends AbstractServicePanel
{
	private JPanel listsPanel;
	private PanelAddRemove panelProperties;
	private PanelAddRemove panelRPCs;
	private PanelAddRemove panelEventGroups;
	private PanelAddRemove panelEvents;
	private JList<Property> propertiesList;
	private JList<RemoteProcedureCall> rpcList;
	private JList<EventGroup> eventGroupsList;
	private JList<Event> eventsList;
	private JComponent propertiesSeparator;
	private JComponent rpcsSeparator;
	private JComponent eventGroupsSeparator;
	private JComponent eventsSeparator;
	private JLabel identifierLabel;
	private JIntegerHexField identifierField;
	private JLabel signalLabel;
	private JTextField signalField;
	private JButton signalChooseButton;
	/**
	 * The Service being shown. It is null until setModel is called and is shared by all listeners,
	 * which do nothing while it is null.
	 */
	private Service service;

	public ServiceUIDetails()
	{
		// Builds every component up front, but no service is shown until setModel is called.
		initialize();
		setName("ServiceUIDetails");
	}

	private void initialize()
	{
		setCaption("Details");
		setPanelClassification(DETAILS);
		setBorder(Borders.DIALOG_BORDER);
		// Seven columns (label, gap, growing field, wider gap, right-aligned column, gap, button)
		// and five rows, where only the last row, holding the lists, grows vertically.
		FormLayout layout = new FormLayout(
				new ColumnSpec[] { ColumnSpec.decode("right:pref"), FormFactory.RELATED_GAP_COLSPEC,
						ColumnSpec.decode("pref:grow(1.0)"), FormFactory.UNRELATED_GAP_COLSPEC,
						ColumnSpec.decode("right:pref"), FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
						FormFactory.PREF_COLSPEC },
				new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("fill:pref:grow(1.0)") });
		setLayout(layout);
		add(getSignalLabel(), new CellConstraints(1, 1));
		// Spans columns 3 to 5, so the chooser button stands alone in column 7 at the right edge.
		add(getSignalField(), new CellConstraints(3, 1, 3, 1));
		add(getSignalChooseButton(), new CellConstraints(7, 1));
		add(getIdentifierLabel(), new CellConstraints(1, 3));
		add(getIdentifierField(), new CellConstraints(3, 3, 3, 1));
		// Spans columns 1 to 6 on the growing row 5, so the lists take up any extra height of the
		// form.
		add(getListsPanel(), new CellConstraints(1, 5, 6, 1));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setModel(Object object)
	{
		// Any argument that is not a Service makes this cast throw ClassCastException; null passes
		// the cast.
		setService((Service) object);
	}

	private final void setService(Service service)
	{
		// Passing the same instance again skips the refresh entirely. Passing null clears the
		// reference but leaves the previous values on screen.
		if (this.service != service)
		{
			// The field is assigned before the widgets are filled, so any change event raised by
			// setNumber reaches the new service and not the one shown before.
			this.service = service;
			if (service != null)
			{
				getIdentifierField().setNumber(service.getServiceIdentifier());
				// A service without a signal shows an empty field.
				getSignalField().setText(service.getSignal() != null ? service.getSignal().getName() : null);
				initializeLists();
			}
		}
	}

	private JLabel getIdentifierLabel()
	{
		if (identifierLabel == null)
		{
			identifierLabel = new JLabel();
			identifierLabel.setText("Identifier");
			identifierLabel.setName("identifierLabel");
		}
		return identifierLabel;
	}

	private final JIntegerHexField getIdentifierField()
	{
		if (identifierField == null)
		{
			identifierField = new JIntegerHexField();
			identifierField.setName("identifierField");
			// Writes each edited identifier back into the current service. Events for other
			// properties, and edits made while no service is set, are ignored.
			identifierField.addPropertyChangeListener(new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent e)
				{
					if (e.getPropertyName().equals("number") && (service != null))
					{
						service.setServiceIdentifier(getIdentifierField().getNumber());
					}
				}
			});
		}
		return identifierField;
	}

	private JList<Property> getPropertiesList()
	{
		if (propertiesList == null)
		{
			propertiesList = new JList<Property>();
			propertiesList.setCellRenderer(ConfigurableListCellRenderer.getInstance());
			propertiesList.setName("propertiesList");
		}
		return propertiesList;
	}

	private JList<RemoteProcedureCall> getRPCList()
	{
		if (rpcList == null)
		{
			rpcList = new JList<RemoteProcedureCall>();
			rpcList.setCellRenderer(ConfigurableListCellRenderer.getInstance());
			rpcList.setName("rpcList");
		}
		return rpcList;
	}

	private JList<Event> getEventsList()
	{
		if (eventsList == null)
		{
			eventsList = new JList<Event>();
			eventsList.setCellRenderer(ConfigurableListCellRenderer.getInstance());
			eventsList.setName("eventsList");
		}
		return eventsList;
	}

	private JList<EventGroup> getEventGroupsList()
	{
		if (eventGroupsList == null)
		{
			eventGroupsList = new JList<EventGroup>();
			eventGroupsList.setCellRenderer(ConfigurableListCellRenderer.getInstance());
			eventGroupsList.setName("eventGroupsList");
		}
		return eventGroupsList;
	}

	/**
	 * Requires a non-null service, which every caller checks first. Each list gets an array built
	 * from the service's collection at this moment, so later changes show only after this runs
	 * again, as the add and remove handlers do.
	 */
	private void initializeLists()
	{
		getPropertiesList().setListData(service.getProperties().toArray(new Property[0]));
		getRPCList().setListData(service.getRemoteProcedureCalls().toArray(new RemoteProcedureCall[0]));
		getEventsList().setListData(service.getEvents().toArray(new Event[0]));
		getEventGroupsList().setListData(service.getEventGroups().toArray(new EventGroup[0]));
	}

	private JComponent getPropertiesSeparator()
	{
		if (propertiesSeparator == null)
		{
			propertiesSeparator = DefaultComponentFactory.getInstance().createSeparator("Ressources");
			propertiesSeparator.setName("propertiesSeparator");
		}
		return propertiesSeparator;
	}

	private JComponent getRPCSeparator()
	{
		if (rpcsSeparator == null)
		{
			rpcsSeparator = DefaultComponentFactory.getInstance().createSeparator("Remote Procedure Calls");
			rpcsSeparator.setName("rpcsSeparator");
		}
		return rpcsSeparator;
	}

	private JComponent getEventGroupsSeparator()
	{
		if (eventGroupsSeparator == null)
		{
			eventGroupsSeparator = DefaultComponentFactory.getInstance().createSeparator("Eventgruppen");
			eventGroupsSeparator.setName("eventGroupsSeparator");
		}
		return eventGroupsSeparator;
	}

	private JComponent getEventsSeparator()
	{
		if (eventsSeparator == null)
		{
			eventsSeparator = DefaultComponentFactory.getInstance().createSeparator("Events");
			eventsSeparator.setName("eventsSeparator");
		}
		return eventsSeparator;
	}

	protected PanelAddRemove getPanelProperties()
	{
		if (panelProperties == null)
		{
			panelProperties = new PanelAddRemove(this);
			panelProperties.getScrollPane().setViewportView(getPropertiesList());
			panelProperties.setName("panelProperties");
			// The mode key 0 must agree with Property.class and with this list's element type,
			// because the add and remove handlers cast each element according to the mode.
			enableForDevelopment(panelProperties, Property.class, getPropertiesList(), 0);
		}
		return panelProperties;
	}

	private PanelAddRemove getPanelRPCs()
	{
		if (panelRPCs == null)
		{
			panelRPCs = new PanelAddRemove(this);
			panelRPCs.getScrollPane().setViewportView(getRPCList());
			panelRPCs.setName("panelRPCs");
			enableForDevelopment(panelRPCs, RemoteProcedureCall.class, getRPCList(), 1);
		}
		return panelRPCs;
	}

	private PanelAddRemove getPanelEventGroups()
	{
		if (panelEventGroups == null)
		{
			panelEventGroups = new PanelAddRemove(this);
			panelEventGroups.getScrollPane().setViewportView(getEventGroupsList());
			panelEventGroups.setName("panelEventGroups");
			enableForDevelopment(panelEventGroups, EventGroup.class, getEventGroupsList(), 2);
		}
		return panelEventGroups;
	}

	private PanelAddRemove getPanelEvents()
	{
		if (panelEvents == null)
		{
			panelEvents = new PanelAddRemove(this);
			panelEvents.getScrollPane().setViewportView(getEventsList());
			panelEvents.setName("panelEvents");
			enableForDevelopment(panelEvents, Event.class, getEventsList(), 3);
		}
		return panelEvents;
	}

	/**
	 * Wenn die Anwendung im Entwicklungsmodus läuft, sind hinzufügen und löschen von Events,
	 * Property, Eventgroup, RPC's möglich, ansonsten ist der zugehörige Button auf nicht sichtbar
	 * gesetzt
	 * 
	 * @param p
	 *            {@linkplain PanelAddRemove}
	 * @param cls
	 *            Class Informationen für die Auswahl, siehe {@linkplain ElementListDialog}.
	 * @param list
	 *            {@linkplain JList}
	 * @param mode
	 *            Schlüssel für den Objekttyp, also 0=Property, 1=RemoteProcedureCall,
	 *            2=EventGroup und 3=Event
	 */
	private void enableForDevelopment(PanelAddRemove p, final Class<?> cls, final JList<?> list, final int mode)
	{
		// The flag is read only once, when the panel is first built, so the buttons stay wired or
		// hidden for the panel's lifetime.
		if (ApplicationContext.isDevelopment())
		{
			p.getAddButton().addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (service == null)
					{
						return;
					}
					// Cancelling leaves the service unchanged. Otherwise each selected element
					// goes through the factory's registerObject, and the returned object, not the
					// selected one, is added.
					ElementListDialog dialog = new ElementListDialog(getFactory(), cls, 2, false);
					dialog.open();
					if (dialog.hasBeenCanceled())
					{
						return;
					}
					for (Object element : dialog.getSelectedObjects())
					{
						Object o = getFactory().registerObject(element);
						// The mode picks the matching add method. A value outside 0 to 3 adds
						// nothing, and a mode that disagrees with cls fails with
						// ClassCastException at the cast.
						switch (mode)
						{
							case 0:
								service.addProperty((Property) o);
								break;
							case 1:
								service.addRemoteProcedureCall((RemoteProcedureCall) o);
								break;
							case 2:
								service.addEventGroup((EventGroup) o);
								break;
							case 3:
								service.addEvent((Event) o);
								break;
						}
					}
					// Reloads all four lists, not just this one, since initializeLists refreshes
					// them together.
					initializeLists();
				}
			});
			p.getRemoveButton().addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (service == null)
					{
						return;
					}
					// Removes every selected entry. With nothing selected the loop is skipped and
					// the lists are simply reloaded.
					for (Object o : list.getSelectedValuesList())
					{
						switch (mode)
						{
							case 0:
								service.removeProperty((Property) o);
								break;
							case 1:
								service.removeRemoteProcedureCall((RemoteProcedureCall) o);
								break;
							case 2:
								service.removeEventGroup((EventGroup) o);
								break;
							case 3:
								service.removeEvent((Event) o);
								break;
						}
					}
					initializeLists();
				}
			});
		} else
		{
			// Outside development mode the lists can be viewed but not changed from here.
			p.getButtonPanel().setVisible(false);
		}
	}

	private JButton getSignalChooseButton()
	{
		if (signalChooseButton == null)
		{
			signalChooseButton = new JButton();
			signalChooseButton.setText("...");
			signalChooseButton.setName("signalChooseButton");
			signalChooseButton.setToolTipText("Signal auswählen");
			signalChooseButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent pEvent)
				{
					// The dialog opens even when no service is set, but its result is applied only
					// when a service exists and the dialog was not cancelled.
					ElementListDialog d = new ElementListDialog(getFactory(), Signal.class, false);
					d.setConfigMode(ConfigMode.CONTEXT);
					d.open();
					if (service != null && !d.hasBeenCanceled())
					{
						// The registered signal is stored in the service and shown by name; if the
						// result is null, the field is emptied.
						Signal signal = (Signal) getFactory().registerObject(d.getSelectedObject());
						service.setSignal(signal);
						getSignalField().setText(signal == null ? "" : signal.getName());
					}
				}
			});
		}
		return signalChooseButton;
	}

	private JTextField getSignalField()
	{
		if (signalField == null)
		{
			// Read-only, so the signal can change only through the chooser button.
			signalField = UIFactory.createReadOnlyTextField();
			signalField.setName("signalField");
		}
		return signalField;
	}

	private JLabel getSignalLabel()
	{
		if (signalLabel == null)
		{
			signalLabel = new JLabel();
			signalLabel.setText("Signalreferenz");
			signalLabel.setName("signalLabel");
		}
		return signalLabel;
	}

	private JPanel getListsPanel()
	{
		if (listsPanel == null)
		{
			listsPanel = new JPanel();
			listsPanel.setName("listsPanel");
			// Two equally growing columns with separators in rows 1 and 5 and list panels in rows
			// 3 and 7. The two list rows split the spare height equally.
			FormLayout layout = new FormLayout(new ColumnSpec[] { ColumnSpec.decode("default:grow(0.5)"),
					FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("default:grow(0.5)"), }, new RowSpec[] {
					FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, RowSpec.decode("fill:pref:grow(0.5)"),
					FormFactory.UNRELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
					RowSpec.decode("fill:pref:grow(0.5)"), });
			listsPanel.setLayout(layout);
			// Properties and remote procedure calls form the top row; event groups and events form
			// the bottom row.
			listsPanel.add(getPropertiesSeparator(), new CellConstraints(1, 1));
			listsPanel.add(getPanelProperties(), new CellConstraints(1, 3));
			listsPanel.add(getRPCSeparator(), new CellConstraints(3, 1));
			listsPanel.add(getPanelRPCs(), new CellConstraints(3, 3));
			listsPanel.add(getEventGroupsSeparator(), new CellConstraints(1, 5));
			listsPanel.add(getPanelEventGroups(), new CellConstraints(1, 7));
			listsPanel.add(getEventsSeparator(), new CellConstraints(3, 5));
			listsPanel.add(getPanelEvents(), new CellConstraints(3, 7));
		}
		return listsPanel;
	}

	@Override
	public void disableInput()
	{
		super.disableInput();
		// Runs after the superclass, so the chooser button ends up enabled exactly when the
		// inherited editable flag is set.
		getSignalChooseButton().setEnabled(editable);
	}
}
