/*
 * Stand-in for com.jgoodies.uif_lite.application.ActionManager (JGoodies UIF lite), which no
 * registry serves. Written from the project's calls only.
 *
 * Holds one shared action per id. de.evrirel.eedb.network.tool.Actions registers every action
 * with the command it runs on the MainController; register() then fills in the action's texts,
 * icon and key from the Action bundle, whose path the program sets at start-up
 * (Network.initBundles: "de/evrirel/eedb/network/Action", that is Action.properties in that
 * package). Menus, tool bars, the welcome panel and key bindings fetch the actions by id with
 * get().
 *
 * Action bundle format (every key optional; a missing key leaves that property unset):
 *   <id>.Name=<text>                menu and button text            (Action.NAME)
 *   <id>.Mnemonic=<one character>   mnemonic, e.g. D                (Action.MNEMONIC_KEY)
 *   <id>.Accelerator=<key stroke>   in KeyStroke.getKeyStroke form,
 *                                   e.g. "ctrl S", "DELETE"         (Action.ACCELERATOR_KEY)
 *   <id>.Icon=<class path>          image, e.g. "Icons/open16.gif"  (Action.SMALL_ICON)
 *   <id>.ToolTip=<text>             tool tip                        (Action.SHORT_DESCRIPTION)
 *   <id>.Description=<text>         long text, shown as the link
 *                                   text on the welcome panel       (Action.LONG_DESCRIPTION)
 * The action command (Action.ACTION_COMMAND_KEY) is the id itself.
 *
 * Context menus of the element tree (getActionsForObjects):
 *   popup.<SimpleClassName>=<id>,<id>,-,<id>
 *   popup.<SimpleClassName>.<pathCount>=...    (takes precedence at that tree depth)
 * lists the ids offered for a selected object of that class, in menu order; "-" is a separator.
 * The entry of the class itself is used if present, else that of its nearest superclass, else
 * that of one of its interfaces. With several objects selected, only the actions offered for
 * every one of them are shown.
 */
package com.jgoodies.uif_lite.application;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.KeyStroke;

public final class ActionManager {

    private static final String SEPARATOR = "-";

    private static final Map<String, Action> ACTIONS = new HashMap<String, Action>();

    private static String bundlePath;

    private static ResourceBundle bundle;

    private ActionManager() {
    }

    /**
     * Sets the path of the Action bundle, in slash or dot form, e.g.
     * "de/evrirel/eedb/network/Action". The bundle is loaded on the next look-up.
     */
    public static synchronized void setBundlePath(String pPath) {
        bundlePath = pPath;
        bundle = null;
    }

    private static synchronized String getString(String pKey) {
        if (bundle == null) {
            if (bundlePath == null) {
                throw new IllegalStateException("ActionManager: no bundle path set");
            }
            bundle = ResourceBundle.getBundle(bundlePath.replace('/', '.'));
        }
        try {
            return bundle.getString(pKey);
        } catch (MissingResourceException e) {
            return null;
        }
    }

    /**
     * Registers the action under the id, replacing any action registered before under it, and
     * sets its properties from the Action bundle.
     *
     * @return the action
     */
    public static Action register(String pId, Action pAction) {
        pAction.putValue(Action.ACTION_COMMAND_KEY, pId);
        String name = getString(pId + ".Name");
        if (name != null) {
            pAction.putValue(Action.NAME, name);
        }
        String mnemonic = getString(pId + ".Mnemonic");
        if (mnemonic != null && mnemonic.trim().length() > 0) {
            pAction.putValue(Action.MNEMONIC_KEY,
                Integer.valueOf(KeyEvent.getExtendedKeyCodeForChar(mnemonic.trim().charAt(0))));
        }
        String accelerator = getString(pId + ".Accelerator");
        if (accelerator != null) {
            KeyStroke keyStroke = KeyStroke.getKeyStroke(accelerator.trim());
            if (keyStroke == null) {
                throw new IllegalArgumentException("Bad key stroke for " + pId + ": " + accelerator);
            }
            pAction.putValue(Action.ACCELERATOR_KEY, keyStroke);
        }
        String icon = getString(pId + ".Icon");
        if (icon != null) {
            pAction.putValue(Action.SMALL_ICON, ResourceUtils.readImageIcon(icon.trim()));
        }
        String toolTip = getString(pId + ".ToolTip");
        if (toolTip != null) {
            pAction.putValue(Action.SHORT_DESCRIPTION, toolTip);
        }
        String description = getString(pId + ".Description");
        if (description != null) {
            pAction.putValue(Action.LONG_DESCRIPTION, description);
        }
        synchronized (ACTIONS) {
            ACTIONS.put(pId, pAction);
        }
        return pAction;
    }

    /**
     * @return the action registered under the id, or null if there is none.
     */
    public static Action get(String pId) {
        synchronized (ACTIONS) {
            return ACTIONS.get(pId);
        }
    }

    /**
     * Builds the context menu entries for the selected objects of a tree.
     *
     * @param pObjects the selected objects
     * @param pPathCount the length of the tree path of the clicked node
     * @return the actions in menu order, a null entry standing for a separator; empty if no action
     *         applies to all objects
     */
    public static List<Action> getActionsForObjects(Collection<?> pObjects, int pPathCount) {
        List<String> ids = null;
        for (Object object : pObjects) {
            List<String> objectIds = object == null ? new ArrayList<String>() : getPopupIds(object.getClass(), pPathCount);
            if (ids == null) {
                ids = new ArrayList<String>(objectIds);
            } else {
                // Separators are kept here and tidied up below.
                List<String> common = new ArrayList<String>();
                for (String id : ids) {
                    if (SEPARATOR.equals(id) || objectIds.contains(id)) {
                        common.add(id);
                    }
                }
                ids = common;
            }
        }
        List<Action> result = new ArrayList<Action>();
        if (ids == null) {
            return result;
        }
        for (String id : ids) {
            if (SEPARATOR.equals(id)) {
                // no separator at the top or twice in a row
                if (!result.isEmpty() && result.get(result.size() - 1) != null) {
                    result.add(null);
                }
            } else {
                Action action = get(id);
                if (action != null) {
                    result.add(action);
                }
            }
        }
        // no separator at the bottom
        while (!result.isEmpty() && result.get(result.size() - 1) == null) {
            result.remove(result.size() - 1);
        }
        return result;
    }

    /**
     * Finds the popup entry of the class, else of its nearest superclass, else of one of its
     * interfaces (searched breadth first).
     */
    private static List<String> getPopupIds(Class<?> pClass, int pPathCount) {
        List<Class<?>> interfaces = new ArrayList<Class<?>>();
        for (Class<?> c = pClass; c != null; c = c.getSuperclass()) {
            String value = getPopupEntry(c, pPathCount);
            if (value != null) {
                return split(value);
            }
            for (Class<?> i : c.getInterfaces()) {
                interfaces.add(i);
            }
        }
        LinkedList<Class<?>> queue = new LinkedList<Class<?>>(interfaces);
        while (!queue.isEmpty()) {
            Class<?> i = queue.removeFirst();
            String value = getPopupEntry(i, pPathCount);
            if (value != null) {
                return split(value);
            }
            for (Class<?> superInterface : i.getInterfaces()) {
                queue.add(superInterface);
            }
        }
        return new ArrayList<String>();
    }

    private static String getPopupEntry(Class<?> pClass, int pPathCount) {
        String key = "popup." + pClass.getSimpleName();
        String value = getString(key + "." + pPathCount);
        return value != null ? value : getString(key);
    }

    private static List<String> split(String pValue) {
        List<String> ids = new ArrayList<String>();
        for (String id : pValue.split(",")) {
            if (id.trim().length() > 0) {
                ids.add(id.trim());
            }
        }
        return ids;
    }
}
