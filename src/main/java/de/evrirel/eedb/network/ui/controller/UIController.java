package de.evrirel.eedb.network.ui.controller;

import com.jgoodies.uif_lite.application.ActionManager;

import de.evrirel.eedb.network.accessmanagement.UserAsRole;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.IVisibility;
import de.evrirel.eedb.network.businessobjects.IndependentElement;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.s3.AbstractSchedule;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractRequirement;
import de.evrirel.eedb.network.businessobjects.services.datatypes.AbstractDataType;
import de.evrirel.eedb.network.factory.DBFactoryControl;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.tool.MainModel;
import de.evrirel.eedb.network.ui.MainPage;
import de.evrirel.eedb.network.ui.MainToolBarBuilder;
import de.evrirel.eedb.network.ui.tree.decorator.DecoratorFactory;
import de.evrirel.eedb.network.ui.tree.decorator.DecoratorInterface;
import de.evrirel.eedb.network.ui.util.CursorToolkit;
import de.torvono.tools.gui.historybutton.HistoryModel;
import de.torvono.tools.gui.historybutton.HistoryModelListener;
import de.torvono.tools.gui.historybutton.JHistoryButton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

/**
 * Controller responsible for actions on the UI level.
 */
public final class UIController implements HistoryModelListener
{
  //~ Static fields/initializers ---------------------------------------------
  /** singleton. */
  private static UIController uiController = null;
  //~ Instance fields --------------------------------------------------------
  /** history model of the history buttons. */
  private HistoryModel historyModel = null;
  /** main page of the application. */
  private MainPage mainPage = null;
  /** defines that the end user is in the history mode. */
  private boolean isHistoryMode = false;
  /** true while this controller modifies the history model. */
  private boolean isBeingAddedToHistory = false;
  //~ Constructors -----------------------------------------------------------
  /**
   * Hide Constructor.
   */
  private UIController()
  {
    //Intentionally blank
  }
  //~ Methods ----------------------------------------------------------------
  /**
   * Returns the only UIController of the application.
   *
   * @return  UIController instance
   */
  public static UIController getUIController()
  {
    // Lazily created with no synchronisation, so the first call is meant to come from the Swing
    // event thread.
    if (uiController == null)
    {
      uiController = new UIController();
    }
    return uiController;
  }
  /**
   * Returns the DB factory control of the main model.
   *
   * @return  DBFactoryControl
   */
  public static DBFactoryControl getDbFactoryControl()
  {
    return getUIController().getMainModel().getDbFactoryControl();
  }
  /**
   * Returns the model for this controller.
   * 
   * @return the mainModel
   */
  private MainModel getMainModel()
  {
    return MainController.getInstance().getMainModel();
  }
  /**
   * Returns the registered current configuration.
   *
   * @return  registered current configuration
   */
  public static Configuration getConfigurationRegistered()
  {
    // Returns null when no main page factory is present yet; otherwise a registered copy of the
    // current configuration.
    return (getUIController().getFactory() != null) ? getUIController().getFactory()
      .registerObject(
          getConfiguration()) : null;
  }
  /**
   * Returns the current configuration.
   *
   * @return  current configuration
   */
  public static Configuration getConfiguration()
  {
    return (getUIController().getFactory() != null) ? getUIController().getFactory().getConfiguration() : null;
  }
  /**
   * Returns the global configuration.
   *
   * @return  global configuration
   */
  public static Configuration getGlobalConfiguration()
  {
    if (getUIController().getFactory() != null)
    {
      Collection<Configuration> coll = getUIController().getFactory()
        .readAllObjectsWithName(Configuration.class, "GLOBAL");
      // The global configuration is found by the name "GLOBAL"; if none or more than one match,
      // null is returned.
      return (coll.size() == 1) ? coll.iterator().next() : null;
    }
    return null;
  }
  /**
   * Registers a key stroke action in the given component.
   *
   * @param  pComponent   component receiving the key stroke
   * @param  pKeyStroke   key stroke description
   * @param  pActionName  name of the action to be triggered
   */
  public void registerKeyStrokeAction(
    final JComponent pComponent,
    final String pKeyStroke,
    final String pActionName)
  {
    registerKeyStrokeAction(pComponent, pKeyStroke, pActionName, JComponent.WHEN_FOCUSED);
  }
  /**
   * Registers a key stroke action in the given component.
   *
   * @param  pComponent   component receiving the key stroke
   * @param  pKeyStroke   key stroke description
   * @param  pActionName  name of the action to be triggered
   * @param  pCondition   input map condition
   */
  public void registerKeyStrokeAction(
    final JComponent pComponent,
    final String pKeyStroke,
    final String pActionName,
    final int pCondition)
  {
    // The input map entry and the action map entry share pActionName, which links the key stroke
    // to the action found by that name.
    pComponent.getInputMap(pCondition).put(KeyStroke.getKeyStroke(pKeyStroke), pActionName);
    pComponent.getActionMap().put(pActionName, ActionManager.get(pActionName));
  }
  /**
   * Forces the tree to expand to the selected object.
   *
   * @param  source  Source of the action
   */
  public void expandSelectedObjectInTree(Object source)
  {
    getMainModel().firePropertyChange("forceTreeExpand", null, null, source);
  }
  /**
   * Repaints the entire tree.
   *
   * @param  source  Source of the action
   */
  public void repaintTree(Object source)
  {
    getMainModel().firePropertyChange("repaintTree", null, null, source);
  }
  /**
   * Sets the class in the navigator.
   *
   * @param  pClass  Class to be shown
   */
  public void setNavigatorClass(Class<?> pClass)
  {
    // Every data type class is mapped to the shared data type root, so the navigator shows them
    // all in one place.
    if (AbstractDataType.class.isAssignableFrom(pClass))
    {
      // AbstractDataTypes are shown all root elements below one common AbstractDataType Element
      getMainModel().setSelectionType(AbstractDataType.class);
    }
    else
    {
      // All other other objects are selected directly in the navigator
      // e.g. the root element of the class itself
      getMainModel().setSelectionType(pClass);
    }
  }
  /**
   * Returns the selected object.
   *
   * @return  selected object
   */
  private Object getSelectedObject()
  {
    return getMainModel().getSelection();
  }
  /**
   * Selects a given object.
   *
   * @param  pSelectedObject  object to be selected
   * @param  source           Start of the selection
   */
  public void setSelectedObject(Object pSelectedObject, Object source)
  {
    // Always work with an original version
    Object lSelectedObject = getFactory().getOriginalVersionOfObject(pSelectedObject);
    // The history check uses the original version and runs before setSelection, because
    // shouldAddToHistory compares against the selection that is still current.
    if (shouldAddToHistory(lSelectedObject))
    {
      addToHistory(lSelectedObject);
    }
    // Any direct selection ends history mode, so the next normal selection is recorded again.
    isHistoryMode = false;
    getMainModel().setSelection(lSelectedObject, source);
  }
  /**
   * Selects the given objects while showing the wait cursor.
   *
   * @param  pSelectedObjects  objects to be selected
   * @param  source            Start of the selection
   */
  public void setSelectedObjects(Collection<Object> pSelectedObjects, Object source)
  {
    startWaiting();
    try
    {
      getMainModel().setSelections(pSelectedObjects, source);
    }
    finally
    {
      stopWaiting();
    }
  }
  /**
   * Returns true if the object should be added to the history.
   *
   * @param   newSelectedObject  new selection
   *
   * @return  <code>true</code> if object should be added, otherwise <code>false</code>
   */
  private boolean shouldAddToHistory(final Object newSelectedObject)
  {
    // Identity comparison: a different reference to the same object still counts as a new
    // selection here; addToHistory then filters with equals.
    return (!isHistoryMode && (newSelectedObject != null) && (getSelectedObject() != newSelectedObject)
        && (newSelectedObject instanceof DBObject));
  }
  /**
   * Returns the history model - lazy loading.
   *
   * @return  the history model
   */
  private HistoryModel getHistoryModel()
  {
    if (historyModel == null)
    {
      // The model comes from the tool bar builder; registering as listener on first use makes back
      // and forward call this controller.
      historyModel = MainToolBarBuilder.getHistoryModel();
      historyModel.addHistoryModelListener(this);
    }
    return historyModel;
  }
  /**
   * backStatusChanged.
   *
   * @see  de.torvono.tools.gui.historybutton.HistoryModelListener#backStatusChanged()
   */
  @Override
  public void backStatusChanged()
  {
    // Ignores the events fired while this controller itself changes the history, so adding or
    // removing entries does not jump to another object.
    if (!isBeingAddedToHistory)
    {
      isHistoryMode = true;
      startWaiting();
      try
      {
        showHistoryObject();
      }
      finally
      {
        stopWaiting();
      }
      isHistoryMode = false;
    }
  }
  /**
   * forwardStatusChanged.
   *
   * @see  de.torvono.tools.gui.historybutton.HistoryModelListener#forwardStatusChanged()
   */
  @Override
  public void forwardStatusChanged()
  {
    // Unlike the back path, startWaiting is not called here, but stopWaiting still runs in the
    // finally block.
    if (!isBeingAddedToHistory)
    {
      isHistoryMode = true;
      try
      {
        showHistoryObject();
      }
      finally
      {
        stopWaiting();
      }
      isHistoryMode = false;
    }
  }
  /** Currently not in use. */
  @Override
  public void historyChanged()
  {
    //Intentionally blank
  }
  /** Clears the history of the history model. */
  public void clearHistory()
  {
    if (getHistoryModel() != null)
    {
      getHistoryModel().clearHistory();
    }
  }
  /**
   * Adds a new object to the history.
   *
   * @param  pObject  object to be added
   */
  private void addToHistory(final Object pObject)
  {
    // Only Element and IndependentElement are recorded; other DBObjects pass shouldAddToHistory
    // but are dropped here.
    if ((pObject instanceof Element) || (pObject instanceof IndependentElement))
    {
      final HistoryObject lHistoryObject = (HistoryObject)getHistoryModel().getCurrentElement();
      Object currentObjectInHistory = null;
      if (lHistoryObject != null)
      {
        currentObjectInHistory = lHistoryObject.dBObject;
      }
      // Is the selected object already contained in the history as last value?
      // (Even in the perspective of a differently saved object reference)
      if (!pObject.equals(currentObjectInHistory))
      {
        // The flag stops the listener methods from reacting to this addition; if addToHistory
        // throws, the flag stays true.
        isBeingAddedToHistory = true;
        // no -> add it to the history
        getHistoryModel().addToHistory(new HistoryObject((DBObject)pObject));
        isBeingAddedToHistory = false;
      }
    }
  }
  /**
   * Removes all history entries of the given object or its original version.
   *
   * @param  pDBObject  object to be removed
   */
  public void removeFromHistory(final Object pDBObject)
  {
    if (pDBObject instanceof DBObject)
    {
      Object originalOfPartial = getFactory().getOriginalVersionOfObject(pDBObject);
      // The back and forward lists are copied first, because entries are removed from the model
      // while looping.
      List<HistoryObject> backs = new ArrayList<HistoryObject>(getHistoryModel().getBackPossibilities());
      isBeingAddedToHistory = true;
      for (HistoryObject lHistoryObject : backs)
      {
        if (lHistoryObject != null)
        {
          DBObject lHistoryDBObject = lHistoryObject.dBObject;
          // Entries match by identity either the passed object or its original version, since the
          // history stores original versions.
          if ((lHistoryDBObject == pDBObject) || (lHistoryDBObject == originalOfPartial))
          {
            getHistoryModel().removeFromHistory(lHistoryObject);
          }
        }
      }
      List<HistoryObject> forwards = new ArrayList<HistoryObject>(getHistoryModel().getForwardPossibilities());
      for (HistoryObject lHistoryObject : forwards)
      {
        if (lHistoryObject != null)
        {
          DBObject lHistoryDBObject = lHistoryObject.dBObject;
          if ((lHistoryDBObject == pDBObject) || (lHistoryDBObject == originalOfPartial))
          {
            getHistoryModel().removeFromHistory(lHistoryObject);
          }
        }
      }
      // The current entry is not in the back or forward lists, so it is checked on its own.
      HistoryObject lHistoryObject = (HistoryObject)getHistoryModel().getCurrentElement();
      if (lHistoryObject != null)
      {
        if ((lHistoryObject.dBObject == pDBObject) || (lHistoryObject.dBObject == originalOfPartial))
        {
          getHistoryModel().removeFromHistory(lHistoryObject);
        }
      }
      // Reset only at the end, so none of the removals above makes the listener show another
      // object.
      isBeingAddedToHistory = false;
    }
  }
  /**
   * Checks if the current user may view the given object.
   *
   * @param   o  object to be checked
   *
   * @return  true if the object may be shown
   */
  private boolean mayShow(DBObject o)
  {
    getFactory().getConfiguration();
    UserAsRole user = getFactory().getUser();
    // Objects without a visibility are always shown.
    if ((o instanceof IVisibility))
    {
      if (!((IVisibility)o).isAllowedToView(user))
      {
        return false;
      }
    }
    return true;
  }
  /** shows the current object in history. */
  private void showHistoryObject()
  {
    final HistoryObject lCurrentHistoryObject = (HistoryObject)getHistoryModel().getCurrentElement();
    // An entry the user may no longer view is not selected; the previous selection stays.
    if ((lCurrentHistoryObject != null) && (mayShow(lCurrentHistoryObject.dBObject)))
    {
      // Activate history mode
      isHistoryMode = true;
      // Passing the history entry as source; with history mode set, this selection is not added to
      // the history again.
      setSelectedObject(lCurrentHistoryObject.dBObject, lCurrentHistoryObject);
      // Deactivate history mode
      isHistoryMode = false;
    }
  }
  /**
   * setMainPage.
   *
   * @param  pMainPage  main page of the application
   */
  public void setMainPage(MainPage pMainPage)
  {
    mainPage = pMainPage;
    mainPage.setName("mainPage");
  }
  /**
   * setToolBar.
   *
   * @param  pToolBar  tool bar (ignored)
   */
  public void setToolBar(JToolBar pToolBar)
  {
    //Intentionally blank
  }
  /**
   * Shows the waiter in the main frame.
   */
  public static void startWaiting()
  {
    // Uses the static singleton field directly, so this fails if getUIController has never been
    // called.
    startWaiting(uiController.mainPage);
  }
  /**
   * Stops the waiter in the main frame.
   */
  public static void stopWaiting()
  {
    stopWaiting(uiController.mainPage);
  }
  /**
   * Shows the wait cursor on the given component.
   *
   * @param  c  component
   */
  public static void startWaiting(JComponent c)
  {
    CursorToolkit.startWaitCursor(c);
  }
  /**
   * Stops the wait cursor on the given component.
   *
   * @param  c  component
   */
  public static void stopWaiting(JComponent c)
  {
    CursorToolkit.stopWaitCursor(c);
  }
  /**
   * Returns the factory of the current session.
   *
   * @return  factory of the main page
   */
  public Factory getFactory()
  {
    // Before setMainPage has been called this throws a NullPointerException instead of returning
    // null.
    return mainPage.getFactory();
  }
  /**
   * View is switched and the passed object is displayed.
   *
   * @param  pObject              Object which should be displayed
   * @param  source               Start of the action
   */
  public void switchViewAndShowObject(Object pObject, Object source)
  {
    // The detail view is opened before selecting, so the view can show the new selection.
    mainPage.openView(MainPage.PanelType.ElementDetail);
    setSelectedObject(pObject, source);
  }
  /**
   * Switches the view.
   *
   * @param  pPanelType  New panel type
   */
  public void switchView(final MainPage.PanelType pPanelType)
  {
    mainPage.openView(pPanelType);
  }
  /** clears all objects. */
  public void initialize()
  {
    clearAll();
  }
  /** clears all. */
  public void clearAll()
  {
    // The history is cleared before the main page is cleared.
    clearHistory();
    mainPage.clearAll();
  }
  //~ Inner Classes ----------------------------------------------------------
  public static class HistoryObject implements JHistoryButton.HasIcon
  {
    //~ Instance fields ------------------------------------------------------
    DBObject dBObject;
    //~ Constructors ---------------------------------------------------------
    /**
     * Creates a new instance of HistoryObject.
     *
     * @param  pDBObject  object stored in the history
     */
    HistoryObject(final DBObject pDBObject)
    {
      dBObject = pDBObject;
    }
    //~ Methods --------------------------------------------------------------
    /**
     * Returns the name text of the object. This is required to be shown in
     * the history drop-down box.
     *
     * @return  Name of the object
     */
    @Override
    public String toString()
    {
      // An entry with no object shows as an empty name in the drop-down.
      String result = "";
      if (dBObject != null)
      {
        final DecoratorInterface lDecorator = DecoratorFactory.getNewDecorator(dBObject);
        result = lDecorator.getText();
      }
      return result;
    }
    /**
     * getIcon.
     *
     * @see  de.torvono.tools.gui.historybutton.JHistoryButton.HasIcon#getIcon()
     */
    @Override
    public Icon getIcon()
    {
      Icon result = null;
      if (dBObject != null)
      {
        final DecoratorInterface lDecorator = DecoratorFactory.getNewDecorator(dBObject);
        result = lDecorator.getIcon();
      }
      return result;
    }
  }
  /**
   * Jumps to the passed element by changing the navigator and showing the passed
   * element.
   * @param element element to be shown
   * @param source  Start of the action
   */
  public void jumpToElement(Object element, Object source)
  {
    // A null element or one the user may not navigate to is ignored, with no message.
    if ((element != null) && mayNavigateTo(element))
    {
      // Change the position in the navigator:
      setNavigatorClass(element.getClass());
      // Select the object and show it in the form as well
      setSelectedObject(element, source);
    }
  }
  /**
   * Checks if the navigator can be changed to the passed object type.
   * Some element types are restricted from navigating. 
   * 
   * @param o = object to be checked
   * @return true, if navigating to this class is allowed.
   */
  private boolean mayNavigateTo(Object o)
  {
    if (!(o instanceof Version))
    {
      // Non-versions may be navigated to only when they are requirements or schedules, with no
      // view right check.
      return AbstractRequirement.class.isAssignableFrom(o.getClass()) || AbstractSchedule.class.isAssignableFrom(o.getClass());
    }
    else
    {
      // Versions are checked against the current user's view right.
      return ((Version)o).isAllowedToView(getFactory().getUser());
    }
  }
}
