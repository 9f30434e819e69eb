package de.evrirel.eedb.network.businessobjects.most;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Differentiable;
import de.evrirel.eedb.network.diff.ChangeNode;
import de.evrirel.eedb.network.diff.DiffCalculator;
import de.tellevo.util.StringUtilities;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * This is the class representing a BAP function.
 * 
 */
@Entity
@Table(name = "M_FUNCT")
@DiscriminatorValue("BAPFunction")
@org.eclipse.persistence.annotations.Customizer(DBObject.Customizer.class)
public class BAPFunction extends AbstractFunction {

    /**
     * Classes whose versions count as parents of a function.
     */
    private static final Class[] PARENT_VERSION_CLASSES = new Class[] {
            BAPFBlock.class,
            BAPALsg.class,
            BAPFLsg.class,
    };

    private static final Class[] CHILDREN_VERSION_CLASSES = new Class[] {
            BAPParameter.class,
    };

    /**
     * Inverse side of the transfer function association; it is not owned here and starts as an
     * empty set in initializeAssociations.
     */
    @OneToMany(targetEntity = AbstractBAPTransferFunction.class, mappedBy = "function")
    private Set backTransferFunctions;

    private static Collection<BAPSSWFunctionConstraint> bapALsgFctSSWFunctionConstraints;
    private static Collection<BAPSSWFunctionConstraint> bapFLsgFctSSWFunctionConstraints;

    /**
     * Class initializer.
     */
    static {
        initALsgFctBAPSSWFunctionConstraints();
        initFLsgFctBAPSSWFunctionConstraints();
    }

    /**
     * BAPFunction default constructor.
     */
    public BAPFunction() {
    }

    /**
     * BAPFunction additional constructor.
     * 
     * @param name
     */
    public BAPFunction(String name) {
        super(name);
    }

    /**
     * Returns the classes of versioning children of this class.
     * 
     * @return class[] the classes of versioning children of this class
     */
    public static Class[] getChildrenVersionClasses() {
        return CHILDREN_VERSION_CLASSES;
    }

    /**
     * @see AbstractFunctionClassification#getAllFunctionClassifications()
     */
    public static List getAllFunctionClassifications() {
        return BAPFunctionClassification.getAllInstances();
    }

    /**
     * @see AbstractFunctionSection#getAllFunctionSections()
     */
    public static List getAllFunctionSections() {
        return BAPFunctionSection.getAllNames();
    }

    /**
     * Returns the classes of versioning parents of this class.
     * 
     * @return the classes of versioning parents of this class.
     */
    public static Class[] getParentVersionClasses() {
        return PARENT_VERSION_CLASSES;
    }

    /**
     * @see AbstractFunction#getDefaultClassification()
     */
    public AbstractFunctionClassification getDefaultClassification() {
        return BAPFunctionClassification.getDefault();
    }

    /**
     * @see AbstractFunction#getDefaultSection()
     */
    public AbstractFunctionSection getDefaultSection() {
        return BAPFunctionSection.getDefault();
    }

    /**
     * Returns a hyphen-connected list of opcode names valid for this function.
     * The format is e.g. "Get-Set"
     * 
     * @return a hyphen-connected list of opcode names valid for this function
     */
    public String getOpTypesString() {
        // Sorting by name gives a stable text, for example Set and Get always give "Get-Set"
        // whatever order the set returns.
        Comparator<AbstractOptype> optypeComparator = new Comparator<AbstractOptype>() {

            public int compare(AbstractOptype optype1, AbstractOptype optype2) {
                return optype1.getName().compareTo(optype2.getName());
            }
        };
        Set<AbstractOptype> sortedOptypes = new TreeSet<AbstractOptype>(optypeComparator);
        sortedOptypes.addAll(getOptypes());
        return StringUtilities.concatenate(sortedOptypes, "-", false);
    }

    /**
     * @return Returns a collection of all BAPALSGs that contain this function.
     */
    public Collection getALSGs() {
        return getLSGsFromType(BAPALsg.class);
    }

    /**
     * @return Returns a collection of all BAPFLSGs that contain this function.
     */
    public Collection getFLSGs() {
        return getLSGsFromType(BAPFLsg.class);
    }

    /**
     * @param lsgClass
     * @return Returns a collection of all BAPxLSGs (instance of lsgClass) that contain this function.
     */
    private Collection getLSGsFromType(Class lsgClass) {
        Collection lsgs = new HashSet();
        Iterator i = getBackTransferFunctions().iterator();
        while (i.hasNext()) {
            AbstractBAPTransferFunction transfer = (AbstractBAPTransferFunction) i.next();
            AbstractBAPLsg lsg = transfer.getBAPConfig().getLsgConfig().getLsg();
            if (lsg.getClass() == lsgClass) {
                lsgs.add(lsg);
            }
        }
        return lsgs;
    }

    /**
     * Sets the function classification by a name.
     * 
     * @param newFunctionClassification the new function classification
     * @throws AbstractFunctionClassificationException If the
     *             newFunctionClassification is not fetchable as
     *             AbstractFunctionClassification object.
     */
    public void setFunctionClassificationName(String newFunctionClassification)
            throws AbstractFunctionClassificationException {
        setFunctionClassification(BAPFunctionClassification.named(newFunctionClassification));
    }

    /**
     * {@inheritDoc}
     */
    public void diffSubnodes(Differentiable differentiable, ChangeNode diffNode) {
        // diff function positions ...
        super.diffSubnodes(differentiable, diffNode);
        // ... plus opcode call positions
        if (differentiable instanceof AbstractFunction) {
            AbstractFunction function = (AbstractFunction) differentiable;
            // Each known opcode type is compared: present on both sides gives a full diff, only
            // here counts as added, only on the other side counts as removed, and absent on both
            // adds nothing.
            Iterator iter = BAPOptype.getAllInstances().iterator();
            while (iter.hasNext()) {
                BAPOptype optype = (BAPOptype) iter.next();
                if ((getOptypeCall(optype) != null) && (function.getOptypeCall(optype) != null)) {
                    DiffCalculator.diffSubnodes(getOptypeCall(optype).getOptypeCallPositions(), function
                            .getOptypeCall(optype).getOptypeCallPositions(), diffNode);
                } else {
                    if (getOptypeCall(optype) != null) {
                        for (Object element : getOptypeCall(optype).getOptypeCallPositions()) {
                            Differentiable diffable = (Differentiable) element;
                            diffNode.addAddNode(diffable);
                        }
                    } else {
                        if (function.getOptypeCall(optype) != null) {
                            for (Object element : function.getOptypeCall(optype).getOptypeCallPositions()) {
                                Differentiable diffable = (Differentiable) element;
                                diffNode.addRemoveNode(diffable);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean isMOST() {
        return false;
    }

    /**
     * @return collection of transfer functions that use this <code>AbstractFunction</code>.
     */
    private Collection getBackTransferFunctions() {
        return backTransferFunctions;
    }

    public void addTransferFunction(AbstractBAPTransferFunction transfer) {
        // The contains check keeps the set free of duplicates even if the collection type allows
        // them.
        if (!getBackTransferFunctions().contains(transfer)) {
            getBackTransferFunctions().add(transfer);
        }
    }

    public void removeTransferFunction(AbstractBAPTransferFunction transfer) {
        if (getBackTransferFunctions().contains(transfer)) {
            getBackTransferFunctions().remove(transfer);
        }
    }

    /**
     * @see DBObject#getParentVersions()
     */
    public Collection getParentVersions() {
        // Adds every ALSG and FLSG that uses this function through a transfer function to the
        // inherited parent versions.
        Collection parents = super.getParentVersions();
        parents.addAll(getALSGs());
        parents.addAll(getFLSGs());
        return parents;
    }

    public void initializeAssociations() {
        super.initializeAssociations();
        // Must run before any add or remove of transfer functions, because those read this set
        // without a null check.
        backTransferFunctions = new HashSet();
    }

    /**
     * The transfer direction: sending (TX) or receiving (RX).
     */
    public static enum TXRX {
        TX, RX
    }

    /**
     * This is an atomic class for defining opcode constraints for a certain function type.
     */
    public static class BAPSSWFunctionConstraint {
        private String functionType;

        private TXRX txOrRx;

        private String[][] allowedOpcodes;

        /**
         * BAPSSWFunctionConstraint constructor.
         * 
         * @param functionType the function type
         * @param txOrRx whether tx or rx
         * @param allowedOpcodes
         */
        public BAPSSWFunctionConstraint(String functionType, TXRX txOrRx, String[][] allowedOpcodes) {
            setFunctionType(functionType);
            setTxOrRx(txOrRx);
            setAllowedOpcodes(allowedOpcodes);
        }

        /**
         * Returns an array of allowed opcode-combinations for this function-type.
         * 
         * @return an array of allowed opcode-combinations for this function-type
         */
        public String[][] getAllowedOpcodes() {
            return allowedOpcodes;
        }

        /**
         * @param allowedOpcodes The allowedOpcodes to set.
         */
        public void setAllowedOpcodes(String[][] allowedOpcodes) {
            this.allowedOpcodes = allowedOpcodes;
        }

        /**
         * Returns the functionType.
         * 
         * @return functionType
         */
        public String getFunctionType() {
            return functionType;
        }

        /**
         * @param functionType The functionType to set.
         */
        public void setFunctionType(String functionType) {
            this.functionType = functionType;
        }

        /**
         * Returns the txOrRx.
         * 
         * @return txOrRx
         */
        public TXRX getTxOrRx() {
            return txOrRx;
        }

        /**
         * Sets the txOrRx.
         * 
         * @param txOrRx The txOrRx to set.
         */
        public void setTxOrRx(TXRX txOrRx) {
            this.txOrRx = txOrRx;
        }

        /**
         * Returns a human readable string representation of this objects allowedOpcodes.
         * 
         * @return the a human readable string representation of this objects allowedOpcodes
         */
        public String getAllowedOpcodesDescription() {
            // Each combination is joined with "-" and combinations are separated by ", ", for
            // example {Get, Get-Set}.
            StringBuffer allowedOpcodesDescription = new StringBuffer();
            allowedOpcodesDescription.append("{");
            for (int i = 0; i < getAllowedOpcodes().length; i++) {
                String[] opcodeConstraint = getAllowedOpcodes()[i];

                for (int j = 0; j < opcodeConstraint.length; j++) {
                    String opcode = opcodeConstraint[j];
                    allowedOpcodesDescription.append(opcode);
                    if (j + 1 < opcodeConstraint.length) {
                        allowedOpcodesDescription.append("-");
                    }
                }
                if (i + 1 < getAllowedOpcodes().length) {
                    allowedOpcodesDescription.append(", ");
                }
            }
            allowedOpcodesDescription.append("}");
            return allowedOpcodesDescription.toString();
        }
    }

    /**
     * Initializes all static instances of BAPSSWFunctionConstraint for ALsg functions.
     */
    private static void initALsgFctBAPSSWFunctionConstraints() {
        // Each table holds exactly one entry per function type and direction; the lookups return
        // the first match, so a second entry for the same pair would never be found.
        bapALsgFctSSWFunctionConstraints = new HashSet<BAPSSWFunctionConstraint>();
        bapALsgFctSSWFunctionConstraints.add(new BAPSSWFunctionConstraint("Array", TXRX.TX, new String[][] {
                new String[] { "Get" },
                new String[] { "Get", "Set" },
                new String[] { "Get", "SetGet" },
                new String[] { "Get", "Set", "SetGet" },
                new String[] { "Set" },
                new String[] { "SetGet" },
                new String[] { "Set", "SetGet" }
        }));
        bapALsgFctSSWFunctionConstraints.add(new BAPSSWFunctionConstraint("Array", TXRX.RX, new String[][] {
                new String[] { "Changed" },
                new String[] { "Changed", "Error" },
                new String[] { "Changed", "Error", "Status" },
                new String[] { "Changed", "Status" },
                new String[] { "Error" },
                new String[] { "Error", "Status" },
                new String[] { "Status" }
        }));
        bapALsgFctSSWFunctionConstraints.add(new BAPSSWFunctionConstraint("Method", TXRX.TX, new String[][] {
                new String[] { "AbortResult" },
                new String[] { "AbortResult", "Start" },
                new String[] { "AbortResult", "Start", "StartResult" },
                new String[] { "AbortResult", "StartResult" },
                new String[] { "Start" },
                new String[] { "Start", "StartResult" },
                new String[] { "StartResult" }
        }));
        bapALsgFctSSWFunctionConstraints.add(new BAPSSWFunctionConstraint("Method", TXRX.RX, new String[][] {
                new String[] { "Error" },
                new String[] { "Error", "Processing" },
                new String[] { "Error", "Processing", "Result" },
                new String[] { "Error", "Result" },
                new String[] { "Processing" },
                new String[] { "Processing", "Result" },
                new String[] { "Result" }
        }));
        bapALsgFctSSWFunctionConstraints.add(new BAPSSWFunctionConstraint("Cache", TXRX.TX, new String[][] {
                new String[] { "GetAll" },
                new String[] { "GetAll", "SetAll" },
                new String[] { "GetAll", "SetAll", "SetGetAll" },
                new String[] { "GetAll", "SetGetAll" },
                new String[] { "SetAll" },
                new String[] { "SetAll", "SetGetAll" },
                new String[] { "SetGetAll" }
        }));
        bapALsgFctSSWFunctionConstraints.add(new BAPSSWFunctionConstraint("Cache", TXRX.RX, new String[][] {
                new String[] { "Error" },
                new String[] { "Error", "StatusAll" },
                new String[] { "StatusAll" }
        }));
        bapALsgFctSSWFunctionConstraints.add(new BAPSSWFunctionConstraint("Property", TXRX.TX, new String[][] {
                new String[] { "Get" },
                new String[] { "Get", "Set" },
                new String[] { "Get", "Set", "SetGet" },
                new String[] { "Get", "SetGet" },
                new String[] { "Set" },
                new String[] { "Set", "SetGet" },
                new String[] { "SetGet" }
        }));
        bapALsgFctSSWFunctionConstraints.add(new BAPSSWFunctionConstraint("Property", TXRX.RX, new String[][] {
                new String[] { "Error" },
                new String[] { "Error", "Reset" },
                new String[] { "Error", "Reset", "Status" },
                new String[] { "Error", "Status" },
                new String[] { "Reset" },
                new String[] { "Reset", "Status" },
                new String[] { "Status" }
        }));
    }

    /**
     * Initializes all static instances of BAPSSWFunctionConstraint for FLsg functions.
     */
    private static void initFLsgFctBAPSSWFunctionConstraints() {
        // The FLSG table mirrors the ALSG table with TX and RX swapped, for example the ALSG Array
        // TX opcodes are the FLSG Array RX opcodes.
        bapFLsgFctSSWFunctionConstraints = new HashSet<BAPSSWFunctionConstraint>();
        bapFLsgFctSSWFunctionConstraints.add(new BAPSSWFunctionConstraint("Array", TXRX.RX, new String[][] {
                new String[] { "Get" },
                new String[] { "Get", "Set" },
                new String[] { "Get", "Set", "SetGet" },
                new String[] { "Get", "SetGet" },
                new String[] { "Set" },
                new String[] { "SetGet" },
                new String[] { "Set", "SetGet" }
        }));
        bapFLsgFctSSWFunctionConstraints.add(new BAPSSWFunctionConstraint("Array", TXRX.TX, new String[][] {
                new String[] { "Changed" },
                new String[] { "Changed", "Error" },
                new String[] { "Changed", "Error", "Status" },
                new String[] { "Changed", "Status" },
                new String[] { "Error" },
                new String[] { "Error", "Status" },
                new String[] { "Status" }
        }));
        bapFLsgFctSSWFunctionConstraints.add(new BAPSSWFunctionConstraint("Method", TXRX.RX, new String[][] {
                new String[] { "AbortResult" },
                new String[] { "AbortResult", "Start" },
                new String[] { "AbortResult", "Start", "StartResult" },
                new String[] { "AbortResult", "StartResult" },
                new String[] { "Start" },
                new String[] { "Start", "StartResult" },
                new String[] { "StartResult" }
        }));
        bapFLsgFctSSWFunctionConstraints.add(new BAPSSWFunctionConstraint("Method", TXRX.TX, new String[][] {
                new String[] { "Error" },
                new String[] { "Error", "Processing" },
                new String[] { "Error", "Processing", "Result" },
                new String[] { "Error", "Result" },
                new String[] { "Processing" },
                new String[] { "Processing", "Result" },
                new String[] { "Result" }
        }));
        bapFLsgFctSSWFunctionConstraints.add(new BAPSSWFunctionConstraint("Cache", TXRX.RX, new String[][] {
                new String[] { "GetAll" },
                new String[] { "GetAll", "SetAll" },
                new String[] { "GetAll", "SetGetAll" },
                new String[] { "GetAll", "SetAll", "SetGetAll" },
                new String[] { "SetAll" },
                new String[] { "SetGetAll" },
                new String[] { "SetAll", "SetGetAll" }
        }));
        bapFLsgFctSSWFunctionConstraints.add(new BAPSSWFunctionConstraint("Cache", TXRX.TX, new String[][] {
                new String[] { "Error" },
                new String[] { "Error", "StatusAll" },
                new String[] { "StatusAll" }
        }));
        bapFLsgFctSSWFunctionConstraints.add(new BAPSSWFunctionConstraint("Property", TXRX.RX, new String[][] {
                new String[] { "Get" },
                new String[] { "Get", "Set" },
                new String[] { "Get", "SetGet" },
                new String[] { "Get", "Set", "SetGet" },
                new String[] { "Set" },
                new String[] { "Set", "SetGet" },
                new String[] { "SetGet" }
        }));
        bapFLsgFctSSWFunctionConstraints.add(new BAPSSWFunctionConstraint("Property", TXRX.TX, new String[][] {
                new String[] { "Error" },
                new String[] { "Error", "Reset" },
                new String[] { "Error", "Reset", "Status" },
                new String[] { "Error", "Status" },
                new String[] { "Reset" },
                new String[] { "Reset", "Status" },
                new String[] { "Status" }
        }));
    }

    /**
     * Factory-method for getting an FLsg function constraint. If such a constraint doesn't exist in the
     * list, an exception is thrown.
     * 
     * @param functionType the constraint-function-type
     * @param txRx either "TX" or "RX"
     * @return the constraint {@link BAPFunction.BAPSSWFunctionConstraint}.
     */
    public static BAPSSWFunctionConstraint getFLsgFctBAPSSWFunctionConstraints(String functionType, String txRx) {
        // TXRX.valueOf throws IllegalArgumentException for any text other than "TX" or "RX", and a
        // NullPointerException for null.
        return getFLsgFctBAPSSWFunctionConstraint(functionType, TXRX.valueOf(txRx));

    }

    /**
     * @return Returns the type of the function classification.
     */
    public String getFunctionClassificationType() {
        // The checks run in a fixed order, so a classification that reports more than one kind
        // maps to the first one that matches, Array before Cache before Method before Property.
        BAPFunctionClassification bapFunctionClassification = (BAPFunctionClassification) getFunctionClassification();

        if (bapFunctionClassification.isArray()) {
            return "Array";
        } else if (bapFunctionClassification.isCache()) {
            return "Cache";
        } else if (bapFunctionClassification.isMethod()) {
            return "Method";
        } else if (bapFunctionClassification.isProperty()) {
            return "Property";
        }

        // A classification that is none of the four kinds has no constraint table, so the caller
        // gets an exception instead of a type.
        throw new IllegalStateException("A FunctionClassificationType could not be determined");
    }

    /**
     * Factory-method for getting an ALsg function constraint. If such a constraint doesn't exist in the
     * list, an exception is thrown.
     * 
     * @param functionType the constraint-function-type
     * @param txRx either "TX" or "RX"
     * @return the constraint {@link BAPFunction.BAPSSWFunctionConstraint}.
     */
    public static BAPSSWFunctionConstraint getALsgFctBAPSSWFunctionConstraint(String functionType, String txRx) {
        return getALsgFctBAPSSWFunctionConstraint(functionType, TXRX.valueOf(txRx));
    }

    /**
     * Factory-method for getting an FLsg function constraint. If such a constraint doesn't exist in the
     * list, an exception is thrown.
     * 
     * @param functionType the constraint-function-type
     * @param txRx the TXRX-Constraint
     * @return the constraint {@link BAPFunction.BAPSSWFunctionConstraint}.
     */
    public static BAPSSWFunctionConstraint getFLsgFctBAPSSWFunctionConstraint(String functionType, TXRX txRx) {
        // Linear search over the small table; equals on the function type means a null type never
        // matches and ends in the exception below.
        Iterator bapSSWFunctionConstraintsIt = bapFLsgFctSSWFunctionConstraints.iterator();
        while (bapSSWFunctionConstraintsIt.hasNext()) {
            BAPSSWFunctionConstraint bapSSWFunctionConstraint = (BAPSSWFunctionConstraint) bapSSWFunctionConstraintsIt
                    .next();
            if (bapSSWFunctionConstraint.getFunctionType().equals(functionType)
                    && bapSSWFunctionConstraint.getTxOrRx() == txRx) {
                return bapSSWFunctionConstraint;
            }
        }

        // when here, a constraint for the incoming parameters doesn't exist.
        throw new IllegalStateException("No BAPSSW-Constraint for FLsg-function type " + functionType + " and "
                + txRx.toString() + " was found");
    }

    /**
     * Factory-method for getting an ALsg function constraint. If such a constraint doesn't exist in the
     * list, an exception is thrown.
     * 
     * @param functionType the constraint-function-type
     * @param txRx the TXRX-Constraint
     * @return the constraint {@link BAPFunction.BAPSSWFunctionConstraint}.
     */
    public static BAPSSWFunctionConstraint getALsgFctBAPSSWFunctionConstraint(String functionType, TXRX txRx) {
        Iterator bapSSWFunctionConstraintsIt = bapALsgFctSSWFunctionConstraints.iterator();
        while (bapSSWFunctionConstraintsIt.hasNext()) {
            BAPSSWFunctionConstraint bapSSWFunctionConstraint = (BAPSSWFunctionConstraint) bapSSWFunctionConstraintsIt
                    .next();
            if (bapSSWFunctionConstraint.getFunctionType().equals(functionType)
                    && bapSSWFunctionConstraint.getTxOrRx() == txRx) {
                return bapSSWFunctionConstraint;
            }
        }

        // when here, a constraint for the incoming parameters doesn't exist.
        throw new IllegalStateException("No BAPSSW-Constraint for ALsg-function type " + functionType + " and "
                + txRx.toString() + " was found");
    }

    /**
     * Sets the function classification. Unless the new classification is "Unclassified Property",
     * the length is set to null.
     */
    public void setFunctionClassification(AbstractFunctionClassification newFunctionClassification) {
        // Any classification other than "Unclassified Property" clears the length, so switching
        // away from that classification loses the stored length. A null classification throws at
        // the getName call after the superclass has already stored it.
        super.setFunctionClassification(newFunctionClassification);
        if (!"Unclassified Property".equals(newFunctionClassification.getName())) {
            setLength(null);
        }
    }

}
