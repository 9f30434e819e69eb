package de.evrirel.eedb.network.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.MenuItem;
import java.awt.Point;
import java.net.URL;
import java.util.Locale;

import javax.help.BadIDException;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.InvalidHelpSetContextException;
import javax.help.Map;

/**
 * Ist nur die Hilfsklasse, um einen HelpBroker zu implementieren, wenn keine 
 * Hilfe zu dem Projekt vorhanden ist. Alle Methoden tun nichts.
 */
public class EmptyHelpBroker implements HelpBroker {

    /**
     * @see HelpBroker#setHelpSet(HelpSet)
     */
    public void setHelpSet(HelpSet hs) {        
    }

    /**
     * @see HelpBroker#getHelpSet()
     */
    public HelpSet getHelpSet() {       
        // Callers that use the returned help set must handle null, because this broker never holds
        // one.
        return null;
    }

    /**
     * @see HelpBroker#setHelpSetPresentation(javax.help.HelpSet.Presentation)
     */
    public void setHelpSetPresentation(HelpSet.Presentation hsPres) {       
    }

    /**
     * @see HelpBroker#getLocale()
     */
    public Locale getLocale() {      
        // This returns null, not the default locale, even after setLocale has been called, because
        // the setter stores nothing.
        return null;
    }

    /**
     * @see HelpBroker#setLocale(Locale)
     */
    public void setLocale(Locale l) {       
    }

    /**
     * @see HelpBroker#getFont()
     */
    @Override
    public Font getFont() {
        // Unlike the other getters, this one returns a real value. A new Font is decoded on every
        // call, and fonts passed to setFont are ignored.
        return Font.decode("Arial");
    }
    
    /**
     * @see HelpBroker#setFont(Font)
     */
    @Override
    public void setFont(Font f) {
    }

    /**
     * @see HelpBroker#setCurrentView(String)
     */
    public void setCurrentView(String name) {
    }

    /**
     * @see HelpBroker#getCurrentView()
     */
    public String getCurrentView() {
        // No view is ever current, because setCurrentView stores nothing.
        return null;
    }

    /**
     * @see HelpBroker#initPresentation()
     */
    public void initPresentation() {        
    }

    /**
     * @see HelpBroker#setDisplayed(boolean)
     */
    public void setDisplayed(boolean displayed) throws javax.help.UnsupportedOperationException {
    }

    /**
     * @see HelpBroker#isDisplayed()
     */
    public boolean isDisplayed() {
        // This always returns false, so callers cannot tell whether setDisplayed(true) was
        // requested.
        return false;
    }

    /**
     * @see HelpBroker#setLocation(Point)
     */
    public void setLocation(Point p) throws javax.help.UnsupportedOperationException {
    }

    /**
     * @see HelpBroker#getLocation()
     */
    public Point getLocation() throws javax.help.UnsupportedOperationException {
        // Location, size and screen are never tracked. The getters return null, null and 0 no
        // matter what was set.
        return null;
    }

    /**
     * @see HelpBroker#setSize(Dimension)
     */
    public void setSize(Dimension d) throws javax.help.UnsupportedOperationException {
    }

    /**
     * @see HelpBroker#getSize()
     */
    public Dimension getSize() throws javax.help.UnsupportedOperationException {
        return null;
    }

    /**
     * @see HelpBroker#setScreen(int)
     */
    public void setScreen(int screen) throws javax.help.UnsupportedOperationException {
    }

    /**
     * @see HelpBroker#getScreen()
     */
    public int getScreen() throws javax.help.UnsupportedOperationException {
        // 0 is returned as a fixed value, independent of setScreen.
        return 0;
    }

    /**
     * @see HelpBroker#setViewDisplayed(boolean)
     */
    public void setViewDisplayed(boolean displayed) {
    }

    /**
     * @see HelpBroker#isViewDisplayed()
     */
    public boolean isViewDisplayed() {
        // This is always false, whatever was passed to setViewDisplayed.
        return false;
    }

    /**
     * @see HelpBroker#showID(Map.ID, String, String)
     */
    public void showID(Map.ID id, String presentation, String presentationName)
        throws InvalidHelpSetContextException {
    }

    /**
     * @see HelpBroker#showID(String, String, String)
     */
    public void showID(String id, String presentation, String presentationName)
        throws BadIDException {
    }

    /**
     * @see HelpBroker#setCurrentID(Map.ID)
     */
    public void setCurrentID(Map.ID id) throws InvalidHelpSetContextException {
    }

    /**
     * @see HelpBroker#setCurrentID(String)
     */
    public void setCurrentID(String id) throws BadIDException {
    }

    /**
     * @see HelpBroker#getCurrentID()
     */
    public Map.ID getCurrentID() {
        // There is never a current help ID, because the showID and setCurrentID methods ignore
        // their arguments.
        return null;
    }

    /**
     * @see HelpBroker#setCurrentURL(URL)
     */
    public void setCurrentURL(URL url) {
    }

    /**
     * @see HelpBroker#getCurrentURL()
     */
    public URL getCurrentURL() {
        // This is always null, because setCurrentURL stores nothing.
        return null;
    }

    /**
     * @see HelpBroker#enableHelpKey(Component, String, javax.help.HelpSet)
     */
    @Override
    public void enableHelpKey(Component comp, String id, HelpSet hs) {
    }

    /**
     * @see HelpBroker#enableHelpKey(Component, String, javax.help.HelpSet, String, String)
     */
    public void enableHelpKey(Component comp, String id, HelpSet hs, String presentation, String presentationName) {
    }

    /**
     * @see HelpBroker#enableHelp(Component, String, javax.help.HelpSet)
     */
    public void enableHelp(Component comp, String id, HelpSet hs) {
    }

    /**
     * @see HelpBroker#enableHelp(MenuItem, String, javax.help.HelpSet)
     */
    public void enableHelp(MenuItem comp, String id, HelpSet hs) {
    }

    /**
     * @see HelpBroker#enableHelpOnButton(Component, String, javax.help.HelpSet)
     */
    public void enableHelpOnButton(Component comp, String id, HelpSet hs) throws IllegalArgumentException {
    }

    /**
     * @see HelpBroker#enableHelpOnButton(MenuItem, String, javax.help.HelpSet)
     */
    public void enableHelpOnButton(MenuItem comp, String id, HelpSet hs) {
    }

    /**
     * @see HelpBroker#enableHelpOnButton(Object, String, javax.help.HelpSet, String, String)
     */
    public void enableHelpOnButton(Object obj, String id, HelpSet hs, String viewType, String viewName)
        throws IllegalArgumentException {
    }
}
