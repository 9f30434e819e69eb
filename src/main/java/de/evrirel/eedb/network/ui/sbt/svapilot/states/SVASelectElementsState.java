package de.evrirel.eedb.network.ui.sbt.svapilot.states;

import de.evrirel.eedb.network.businessobjects.Version;
import de.evrirel.eedb.network.ui.ConfigMode;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.dialog.element.ElementListDialog;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAContext;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAMessageType;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAResult;
import de.evrirel.eedb.network.ui.sbt.svapilot.SVAState;
import de.evrirel.eedb.network.ui.sbt.svapilot.VModuleListCellRenderer;
import de.tellevo.util.Assert;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;

public class SVASelectElementsState extends SVAState{
	
    private Collection<? extends Version> elements = Collections.emptyList();
    
    /**
     * When set, replaces the runtime class of the first element as the class whose name appears in
     * the prompt text.
     */
    Class<? extends Version> elementClass;
    private boolean multiSelect;
    private SVAReceiveElementsState nextState;
    private ConfigMode configMode;
	private boolean changeTitle;
	private boolean setVModuleCellRenderer;
	private JButton extraButton;
	private JButton selectButton;

    /**
     * Wird ein Element ausgewählt, so wird der {@code nextState} mit den
     * ausgewählten Elementen gefüllt.
     */
    public SVASelectElementsState(SVAContext context,
                                  Collection<? extends Version> elements,
                                  SVAReceiveElementsState nextState,
                                  boolean multiSelect) {
    	// Passes no ConfigMode and changeTitle true, so no VModule cell renderer is installed.
    	this(context, elements, nextState, multiSelect, null, true);
    }
    
    /**
     * Sonderkonstruktor der sich nur für VModule nutzen lässt
     * */
    public SVASelectElementsState(SVAContext context,
            Collection<? extends Version> elements,
            SVAReceiveElementsState nextState,
            boolean multiSelect,
            boolean setVModuleCellRenderer) {
    	// Unlike the ConfigMode constructor, this one leaves configMode null, fixes changeTitle to
    	// true and lets the caller enable the VModule renderer.
    	super(context);
    	this.nextState = nextState;
		this.elements = elements;
		this.multiSelect = multiSelect;
		this.configMode = null;
		this.changeTitle = true;
		this.setVModuleCellRenderer = setVModuleCellRenderer;
    }
    
    
    /**
     * Konstruktor mit ConfigMode
     * */
    public SVASelectElementsState(SVAContext context,
            Collection<? extends Version> elements,
            SVAReceiveElementsState nextState,
            boolean multiSelect,
            ConfigMode configMode,
            boolean changeTitle) {
    	super(context);
    	this.nextState = nextState;
    	this.elements = elements;
    	this.multiSelect = multiSelect;
		this.configMode = configMode;
		this.changeTitle = changeTitle;
		this.setVModuleCellRenderer = false;
    }
    

    @Override
    protected SVAResult process() {
    	// The class lookup below calls iterator().next(), so an empty collection must be rejected
    	// here.
    	Assert.isTrue(!elements.isEmpty());
        // Sorting a copy leaves the caller's collection order untouched; the order comes from
        // Version's natural ordering.
        final List<? extends Version> sortedElements = new ArrayList<Version>(elements);
        Collections.sort(sortedElements);
        
        Class<? extends Version> clazz = elementClass != null ? elementClass
                                                              : elements.iterator().next().getClass();
        final ElementListDialog d = selectElements(sortedElements, multiSelect, configMode, changeTitle);
        if(setVModuleCellRenderer) {
        	d.getMainPanel().getElementList().setCellRenderer(new VModuleListCellRenderer(context));
        }
        // A new button is built on every call, and its listener captures this call's dialog d.
        selectButton = new JButton("Auswählen");
        selectButton.setName("SelectButton");
        selectButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// With an empty selection the state stays current: it shows a warning, resets
				// changeTitle and registers itself as the callback target of the info message.
				if (d.getSelectedObjects().isEmpty()) {
					setHeader("Element Auswahl", SVAMessageType.WARNING.toString());
					changeTitle = true;
					setInfoCallback(SVAMessageType.WARNING, RES_GUI.getString("SVASelectElementsState.dialog.msg.noElementSelected"), "OK", SVASelectElementsState.this);
				} else {
					nextState.setSelectedElements(d.getSelectedObjects());
					context.setNextState(nextState);
				}
			}
        });

        // The extra button, if one was added, is placed after the select button.
        if (extraButton == null) {
        	setButtons(new JButton[] {selectButton});
        } else {
        	setButtons(new JButton[] {selectButton, extraButton});
        }
        
        if (canProcessTodoSelections(elements, multiSelect)) {
        	return OK; //Schritt überspringen, wenn die Auswahl aus der Todoliste übernommen werden kann
        }
        
        // One element returns OK without a prompt, while three elements return
        // userInteractionNeeded with the sorted list.
        return elements.size() > 1 ? userInteractionNeeded("Element-Auswahl "+ElementResources.getName(clazz)+" erforderlich",
        		              sortedElements)
                                   : OK;
    }

	@Override
	protected SVAResult processAuto() {
		SVAResult result = process();
		if (result == OK) {
			selectButton.doClick();
		}
		return result;
	}

	/**
	 * Must be called before process, which reads extraButton when it lays out the buttons.
	 */
	public void addButton(JButton extraButton) {
		this.extraButton = extraButton;
		this.extraButton.setName("SearchStrButton");
	}


    @Override
    public void cancelAction() {
        // Cancelling is delegated to the receiving state that would have taken the selection.
        nextState.cancelAction();
    }
    
    public final void setElementClass(Class<? extends Version> elementClass) {
		this.elementClass = elementClass;
	}

}
