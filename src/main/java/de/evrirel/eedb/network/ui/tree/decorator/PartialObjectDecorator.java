/*
 * Shows one business object in the element tree. It keeps the object it was handed (the partial
 * object), re-reads the full object through the factory when asked, and builds an HTML tooltip and
 * a foreground color from it. The tree node passed to setContext lets subclasses walk up the tree
 * to other decorators. The factory must be set before getConfiguration or readPartialObject is
 * called. getForeground also needs it once a node is set and the partial object is an Element.
 * getUserObject returns null instead of failing when the factory or partial object is missing.
 */
package de.evrirel.eedb.network.ui.tree.decorator;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.businessobjects.ApplicationProtocolable;
import de.evrirel.eedb.network.businessobjects.Descriptive;
import de.evrirel.eedb.network.businessobjects.Element;
import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.businessobjects.can.LINComposedFrame;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.general.renderer.ElementInConfigurationListCellRenderer;
import de.evrirel.eedb.network.ui.tree.ElementDeletedException;
import de.evrirel.eedb.network.ui.tree.ElementTreeNode;
import de.tellevo.collection.CollectionsOps;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class PartialObjectDecorator extends ObjectDecorator {
    /**
     * HTML fragments that frame the label cell and the value cell of one tooltip table row. They
     * match the markup getToolTipText writes inline.
     */
    public static final String CELL_KEY_START = "<td align=\"right\" valign=\"top\"><font size=\"-2\"><b>";
    public static final String CELL_KEY_END = "</b><font></td>";
    public static final String CELL_VALUE_START = "<td><font size=\"-2\">";
    public static final String CELL_VALUE_END = "<font></td>";
    /**
     * Appended to description lines cut at COMMENT_COLS. Its four characters count toward that
     * limit.
     */
    public static final String DOTS = " ...";
    /**
     * Limits for the description row: at most 60 characters per line and 5 lines, where the fifth
     * slot becomes "..." if more lines exist.
     */
    private static final int COMMENT_COLS = 60;
    private static final int COMMENT_LINES = 5;

    private Factory factory;

    private ElementTreeNode treeNode;

    /**
     * The object as passed to setUserObject. readPartialObject replaces it with the object the
     * factory reads.
     */
    private Object partialObject;

    protected Factory getFactory() {
        return factory;
    }

    protected Configuration getConfiguration() {
        return factory.getConfiguration();
    }

    @Override
    public Object getPartialObject() {
        return partialObject;
    }

    /**
     * Returns the partial object of the deepest decorator on the node's user-object path whose
     * class is clazz or a subclass. Returns null if there is no node, no path or no match.
     */
    protected Version findParentObject(final Class<? extends Version> clazz) {
        if (treeNode != null && treeNode.getPath() != null) {
            List<Object> objects = Arrays.asList(treeNode.getUserObjectPath());
            // Reversing puts the deepest entry first, so the nearest match wins. Arrays.asList
            // allows this because reverse only swaps elements.
            Collections.reverse(objects);
            for (Object o : objects) {
                if (o instanceof PartialObjectDecorator) {
                    if (clazz.isAssignableFrom(((PartialObjectDecorator) o).getPartialObject().getClass())) {
                        return (Version) ((PartialObjectDecorator) o).getPartialObject();
                    }
                }
            }
        }
        return null;

    }

    /**
     * Looks at the direct parent node only. Returns null if there is no node, the parent is not an
     * ElementTreeNode, or its user object is not a decorator.
     */
    protected PartialObjectDecorator getParentDecorator() {
        if (treeNode != null) {
            if (treeNode.getParent() instanceof ElementTreeNode) {
                final Object userObject = ((ElementTreeNode) treeNode.getParent()).getUserObject();
                return userObject instanceof PartialObjectDecorator ? (PartialObjectDecorator) userObject : null;
            }
        }
        return null;
    }

    @Override
    public Object getUserObject() {
        try {
            // An IllegalStateException from the factory read is treated like a missing factory or
            // object: the result is null.
            return (getFactory() != null && partialObject != null) ? getFactory().readObject(partialObject) : null;
        } catch (IllegalStateException e) {
            return null;
        }
    }

    public void readPartialObject() throws ElementDeletedException {
        // The stored object is overwritten before the null check. After the exception, the
        // decorator holds null and later reads also return null.
        partialObject = getUserObject();
        if (partialObject == null) {
            throw new ElementDeletedException();
        }
    }

    void setFactory(final Factory pFactory) {
        factory = pFactory;
    }

    public Object getContext() {
        return treeNode;
    }

    public void setContext(final Object context) {
        // Casts, so any context that is not an ElementTreeNode throws ClassCastException; null
        // clears the node.
        treeNode = (ElementTreeNode) context;
    }

    @Override
    public void setUserObject(final Object pUserObject) {
        partialObject = pUserObject;
    }

    @Override
    public String getToolTipText() {
        try {
            // Uses a freshly read object. A failed read gives null and so an empty tooltip. The
            // catch handles IllegalStateException thrown while the text is built.
            return getToolTipText(getUserObject());

        } catch (IllegalStateException ex) {
            return "Objekt kann nicht geladen werden!";
        }
    }

    /**
     * Builds an HTML table: a dark header row with the class's resource name, then a Name row.
     * Rows for version, identifier, user details, description and, in MOST editor mode, references
     * follow when the object's type fits. content goes after the table. A null object gives an
     * empty string.
     */
    public static String getToolTipText(final Object pObj, final String content) {
        if (pObj == null) {
            return "";
        }
        final StringBuffer buf = new StringBuffer();
        buf.append("<html>");
        buf.append("<table cellpadding=\"1\">");
        buf.append("<tr bgcolor=\"#333333\">");
        buf.append("<td colspan=\"2\">");
        buf.append("<font size=\"-2\">");
        buf.append("<b>");
        buf.append("<font color=\"white\">");
        buf.append(ElementResources.getName(pObj.getClass()));
        buf.append("</font>");
        buf.append("</b>");
        buf.append("<font>");
        buf.append("</td>");
        buf.append("<tr>");
        buf.append("<td align=\"right\" valign=\"top\"><font size=\"-2\"><b>Name </b><font></td>");
        buf.append("<td>");
        buf.append("<font size=\"-2\">");
        // The MOST and LIN types add an italic detail after the name. They are tested before
        // Nameable so that their format wins; other objects fall back to the plain name, then to
        // toString.
        if (pObj instanceof MOSTFBlock) {
            final MOSTFBlock block = (MOSTFBlock) pObj;
            buf.append(block.getName() + ": <i>" + block.getFBlockKindName() + "</i>");

        } else if (pObj instanceof MOSTFunction) {
            final MOSTFunction fun = (MOSTFunction) pObj;
            buf.append(fun.getName() + ": <i>" + fun.getFunctionClassificationName() + "</i>");
        } else if (pObj instanceof MOSTParameter) {
            final MOSTParameter param = (MOSTParameter) pObj;
            buf.append(param.getName() + ": <i>" + param.getPropertyTypeDisplayString() + "</i>");
        } else if (pObj instanceof LINComposedFrame) {
            final LINComposedFrame cFrame = (LINComposedFrame) pObj;
            buf.append(cFrame.getName() + ": <i>" + (cFrame.isTypeEventTriggeredFrame() ? "Event Triggered Frame" : "Sporadic Frame") + "</i>");
        } else if (pObj instanceof Nameable) {
            buf.append(((Nameable) pObj).getName());
        } else {
            buf.append(pObj.toString());
        }
        buf.append("<font>");
        buf.append("</td>");
        buf.append("</tr>");
        if (pObj instanceof Version) {
            final Version version = (Version) pObj;
            buf.append("<tr>");
            buf.append("<td align=\"right\" valign=\"top\"><font size=\"-2\"><b>Version </b><font></td>");
            buf.append("<td>");
            buf.append("<font size=\"-2\">");
            // The static method has no factory, so the version number is resolved against the UI
            // controller's configuration.
            buf.append(version.getNumber(UIController.getConfiguration()));
            buf.append("<font>");
            buf.append("</td>");
            buf.append("</tr>");
        }
        if (pObj instanceof ApplicationProtocolable) {
            final ApplicationProtocolable ident = (ApplicationProtocolable) pObj;
            buf.append("<tr>");
            buf.append("<td align=\"right\" valign=\"top\"><font size=\"-2\"><b>Identifier </b><font></td>");
            buf.append("<td>");
            buf.append("<font size=\"-2\">");
            buf.append(ident.getProtocolIdAsHexString());
            buf.append("<font>");
            buf.append("</td>");
            buf.append("</tr>");
        }
        if (pObj instanceof User) {
            final User user = (User) pObj;
            buf.append("<tr>");
            buf.append("<td align=\"right\" valign=\"top\"><font size=\"-2\"><b>Vorname </b><font></td>");
            buf.append("<td>");
            buf.append("<font size=\"-2\">");
            buf.append(user.getFirstName());
            buf.append("<font>");
            buf.append("</td>");
            buf.append("</tr>");

            buf.append("<tr>");
            buf.append("<td align=\"right\" valign=\"top\"><font size=\"-2\"><b>Abteilung </b><font></td>");
            buf.append("<td>");
            buf.append("<font size=\"-2\">");
            buf.append(user.getDepartment());
            buf.append("<font>");
            buf.append("</td>");
            buf.append("</tr>");
        }
        if (pObj instanceof Descriptive) {
            final Descriptive desc = (Descriptive) pObj;
            // An empty description adds no row.
            if (desc.getDescription().length() > 0) {
                final StringBuffer firstLines = new StringBuffer();

                final String[] lines = desc.getDescription().split("\n");

                for (int i = 0; i < lines.length && i < COMMENT_LINES; ++i) {
                    if (i == COMMENT_LINES - 1 && lines.length > COMMENT_LINES) {
                        firstLines.append("...");
                        break;
                    }

                    if (lines[i].length() > COMMENT_COLS) {
                        // Spaces become &nbsp; so the HTML renderer keeps the spacing and does not
                        // wrap the line.
                        firstLines.append((lines[i].substring(0, COMMENT_COLS - DOTS.length()) + DOTS + "<br>").replaceAll(" ", "&nbsp;"));
                    } else {
                        firstLines.append(lines[i].replaceAll(" ", "&nbsp;") + "<br>");
                    }
                }
                buf.append("<tr>");
                buf.append("<td align=\"right\" valign=\"top\"><font size=\"-2\"><b>Desc. </b><font></td>");
                buf.append("<td>");
                buf.append("<font size=\"-2\">");
                buf.append(firstLines.toString());
                buf.append("<font>");
                buf.append("</td>");
                buf.append("</tr>");
            }
        }
        // The references row appears only in MOST editor mode.
        if (ApplicationContext.getApplicationMode() == ApplicationContext.Mode.MOST_EDITOR) {
            if (pObj instanceof Element) {
                final Element nv = (Element) pObj;
                buf.append("<tr>");
                buf.append("<td align=\"right\" valign=\"top\"><font size=\"-2\"><b>Refs. </b><font></td>");
                buf.append("<td>");
                buf.append("<font size=\"-2\">");
                int nvCounter = 0;
                final Collection<String> parents = new ArrayList<String>();
                // Lists at most two parent versions. After the second, the loop stops and adds
                // "..." only if there are more than two. For example, three parents give two names
                // and "...".
                for (Element nvParent : nv.getParentVersions()) {
                    parents.add(nvParent.getNameAndNumber(UIController.getConfiguration()));
                    if (++nvCounter > 1) {
                        if (nv.getParentVersions().size() > 2) {
                            parents.add("...");
                        }
                        break;
                    }
                }
                buf.append(CollectionsOps.commaSeparatedList(parents));
                buf.append("<font>");
                buf.append("</td>");
                buf.append("</tr>");
            }
        }
        buf.append("</table>");
        buf.append(content);
        buf.append("<font>");
        buf.append("</html>");
        return buf.toString();
    }

    public static String getToolTipText(final Object pObj) {
        return getToolTipText(pObj, "");
    }

    @Override
    public Color getForeground() {
        if (treeNode != null) {
            // Checks the stored partial object without a new read. The not-in-configuration color
            // is used only for a node-backed Element missing from the factory's configuration. All
            // other cases get the in-configuration color.
            if (getPartialObject() instanceof Element) {
                if (!((Element) getPartialObject()).isInConfiguration(factory.getConfiguration())) {
                    return ElementInConfigurationListCellRenderer.COLOR_NOT_IN_CONFIGURATION;
                }
            }
        }
        return ElementInConfigurationListCellRenderer.COLOR_IN_CONFIGURATION;
    }

    protected final ElementTreeNode getTreeNode() {
        return treeNode;
    }

}
