/*
 * Maps each user role to the business object classes it covers and answers access questions from
 * those lists. Nine role constants are anonymous subclasses whose getResponsibleClasses returns
 * one of nine static lists filled in a static block. hasRightFor, isResponsibleFor and getRolesFor
 * test a class against the lists with contains, so only the exact class matches, not its
 * subclasses. hasRightFor adds grants outside the lists, and isAllowedToView combines it with a
 * separate set of always visible classes. The role methods read the static fields when called, so
 * the lists are complete only once class initialization has finished.
 */
package de.evrirel.eedb.network.accessmanagement;

import de.evrirel.eedb.network.businessobjects.CopyList;
import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.IDRangeTable;
import de.evrirel.eedb.network.businessobjects.can.CANFrame;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.LINComposedFrame;
import de.evrirel.eedb.network.businessobjects.can.LINDiagnosticFrame;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.PDUConstant;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalEncoding;
import de.evrirel.eedb.network.businessobjects.ethernet.ECUPortParameter;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetCluster;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetFrame;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetModule;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetPDU;
import de.evrirel.eedb.network.businessobjects.ethernet.SwitchPortParameter;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.CANBusParameter;
import de.evrirel.eedb.network.businessobjects.global.CANNMParameter;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.businessobjects.global.FlexRayClusterParameter;
import de.evrirel.eedb.network.businessobjects.global.FlexRayControllerParameter;
import de.evrirel.eedb.network.businessobjects.global.FlexRayFrame;
import de.evrirel.eedb.network.businessobjects.global.Function;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.LINBusParameter;
import de.evrirel.eedb.network.businessobjects.global.LINSchedule;
import de.evrirel.eedb.network.businessobjects.global.LINSlaveParameter;
import de.evrirel.eedb.network.businessobjects.global.MOSTBus;
import de.evrirel.eedb.network.businessobjects.most.BAPALsg;
import de.evrirel.eedb.network.businessobjects.most.BAPFBlock;
import de.evrirel.eedb.network.businessobjects.most.BAPFLsg;
import de.evrirel.eedb.network.businessobjects.most.BAPFunction;
import de.evrirel.eedb.network.businessobjects.most.BAPParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunctionGroup;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTProcessingModule;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.businessobjects.review.Bussystem;
import de.evrirel.eedb.network.businessobjects.review.EcuType;
import de.evrirel.eedb.network.businessobjects.review.Requirement;
import de.evrirel.eedb.network.businessobjects.review.RequirementCategory;
import de.evrirel.eedb.network.businessobjects.review.RequirementModule;
import de.evrirel.eedb.network.businessobjects.review.Review;
import de.evrirel.eedb.network.businessobjects.review.ReviewMappingTable;
import de.evrirel.eedb.network.businessobjects.review.Vehicle;
import de.evrirel.eedb.network.businessobjects.s3.ExportSchedule;
import de.evrirel.eedb.network.businessobjects.s3.ReferenceExport;
import de.evrirel.eedb.network.businessobjects.sbt.CommunicationPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.ProtectionPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.SecurityPortRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.SignalDeleteRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.SignalImportRequirement;
import de.evrirel.eedb.network.businessobjects.services.Event;
import de.evrirel.eedb.network.businessobjects.services.EventGroup;
import de.evrirel.eedb.network.businessobjects.services.Property;
import de.evrirel.eedb.network.businessobjects.services.RemoteProcedureCall;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.businessobjects.services.datatypes.ArrayDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.EditableScalableDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.EditableStringDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.EnumDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.FixedCommonDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.StructureDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.UnionDataType;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelType;
import de.evrirel.eedb.network.businessobjects.tp.TPConnection;
import de.evrirel.eedb.network.businessobjects.tp.can.TPCANChannelParameter;
import de.evrirel.eedb.network.businessobjects.tp.can.TPCANNodeParameter;
import de.evrirel.eedb.network.businessobjects.tp.fr.TPFRChannelParameter;
import de.evrirel.eedb.network.businessobjects.tp.fr.TPFRNodeParameter;
import de.evrirel.eedb.network.businessobjects.tp.lin.TPLINChannelParameter;
import de.evrirel.eedb.network.businessobjects.tp.lin.TPLINNodeParameter;
import de.evrirel.eedb.network.businessobjects.wus.WUSFunctionCluster;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Defines who is responsible for a class of objects.
 * Each role (CAN, FLEXRAY, ...) is a separate instance listing its responsible classes.
 */
public abstract class UserRole {

    /**
     * Each role is an anonymous subclass with no equals or hashCode override, so roles compare by
     * identity, which keeps the nine constants distinct in the HashSet built by getRolesFor. The
     * list field is read on each call rather than captured here, because at this point in static
     * initialization the lists are still null.
     */
    public static final UserRole CAN = new UserRole() {

        @Override
        public Collection<Class<? extends DBObject>> getResponsibleClasses() {
            // Hands out the shared static list itself, not a copy; a caller that added to it would
            // change the result of every later permission check for this role.
            return CAN_CLASSES;
        }
    };
    public static final UserRole FLEXRAY = new UserRole() {

        @Override
        public Collection<Class<? extends DBObject>> getResponsibleClasses() {
            return FLEXRAY_CLASSES;
        }
    };
    public static final UserRole ETHERNET = new UserRole() {

        @Override
        public Collection<Class<? extends DBObject>> getResponsibleClasses() {
            return ETHERNET_CLASSES;
        }
    };
    public static final UserRole LIN = new UserRole() {

        @Override
        public Collection<Class<? extends DBObject>> getResponsibleClasses() {
            return LIN_CLASSES;
        }
    };
    /**
     * MOST shares ECU, TransformationModule, MOSTUnit and WUSFunctionCluster with other roles; its
     * bus, processing module, F-block, function group, function and parameter classes appear in no
     * other list.
     */
    public static final UserRole MOST = new UserRole() {

        @Override
        public Collection<Class<? extends DBObject>> getResponsibleClasses() {
            return MOST_CLASSES;
        }
    };
    /**
     * BAP reports the BAP business object classes listed in BAP_CLASSES.
     */
    public static final UserRole BAP = new UserRole() {

        // this role is responsible for the BAP business object classes
        @Override
        public Collection<Class<? extends DBObject>> getResponsibleClasses() {
            return BAP_CLASSES;
        }
    };
    /**
     * ReviewMappingTable is not in this role's list; hasRightFor decides it separately through the
     * review importer flag.
     */
    public static final UserRole REVIEW = new UserRole() {

        @Override
        public Collection<Class<? extends DBObject>> getResponsibleClasses() {
            return REVIEW_CLASSES;
        }
    };
    /**
     * Besides its requirement classes, this role's list also names Signal, MOSTUnit and
     * SignalEncoding, so holders of an SBT role also match those shared classes.
     */
    public static final UserRole SBT = new UserRole() {

        @Override
        public Collection<Class<? extends DBObject>> getResponsibleClasses() {
            return SBT_CLASSES;
        }
    };
    
    /**
     * Its list covers the service elements and seven data type classes, none of which appear in
     * any other role's list.
     */
    public static final UserRole SERVICE = new UserRole() {

        @Override
        public Collection<Class<? extends DBObject>> getResponsibleClasses() {
            return SERVICE_CLASSES;
        }
    };
   

    /**
     * Constructor arguments here and below are starting capacities, not limits; this list grows to
     * 19 entries once the static block has run. Unlike the other lists, it is created at its
     * declaration rather than in the static block.
     */
    private static final Collection<Class<? extends DBObject>> CAN_CLASSES = new ArrayList<Class<? extends DBObject>>(9);
    /**
     * Blank finals: each is assigned exactly once in the static block below, which the compiler
     * enforces.
     */
    private static final Collection<Class<? extends DBObject>> LIN_CLASSES;
    private static final Collection<Class<? extends DBObject>> MOST_CLASSES;
    private static final Collection<Class<? extends DBObject>> FLEXRAY_CLASSES;
    private static final Collection<Class<? extends DBObject>> ETHERNET_CLASSES;
    
    private static final Collection<Class<? extends DBObject>> BAP_CLASSES;
    private static final Collection<Class<? extends DBObject>> REVIEW_CLASSES;
    private static final Collection<Class<? extends DBObject>> SBT_CLASSES;
    private static final Collection<Class<? extends DBObject>> SERVICE_CLASSES;
    
    static {
        // Order within a list has no effect, since the checks only use contains; a class may
        // appear in several lists, e.g. Function, ECU, ProcessingModule and TransformationModule
        // are shared with LIN, FLEXRAY and ETHERNET.
        CAN_CLASSES.add(Function.class);
        CAN_CLASSES.add(ECU.class);
        CAN_CLASSES.add(CANBus.class);
        CAN_CLASSES.add(CANBusParameter.class);
        CAN_CLASSES.add(CANNMParameter.class);
        CAN_CLASSES.add(ProcessingModule.class);
        CAN_CLASSES.add(TransformationModule.class);
        CAN_CLASSES.add(CANFrame.class);
        CAN_CLASSES.add(CANMessage.class);
        CAN_CLASSES.add(MessageStructure.class);
        CAN_CLASSES.add(Signal.class);
        // MOSTUnit is listed in seven roles (CAN, LIN, MOST, FLEXRAY, ETHERNET, BAP, SBT), so any
        // of those roles grants access to it.
        CAN_CLASSES.add(MOSTUnit.class);
        CAN_CLASSES.add(SignalEncoding.class);
        CAN_CLASSES.add(TPChannelType.class);
        CAN_CLASSES.add(TPCANChannelParameter.class);
        CAN_CLASSES.add(TPCANNodeParameter.class);
        CAN_CLASSES.add(TPConnection.class);
        // Among the role lists only CAN holds IDRangeTable; it is also in ALWAYS_VISIBLE_CLASSES,
        // so anyone may view it while rights on it come from the CAN role.
        CAN_CLASSES.add(IDRangeTable.class);
        CAN_CLASSES.add(WUSFunctionCluster.class);
    
        // Holds 20 classes, the most of any role; unlike CAN it has no IDRangeTable.
        LIN_CLASSES = new ArrayList<Class<? extends DBObject>>(10);
        LIN_CLASSES.add(Function.class);
        LIN_CLASSES.add(ECU.class);
        LIN_CLASSES.add(LINBus.class);
        LIN_CLASSES.add(LINBusParameter.class);
        LIN_CLASSES.add(LINSlaveParameter.class);
        LIN_CLASSES.add(LINSchedule.class);
        LIN_CLASSES.add(ProcessingModule.class);
        LIN_CLASSES.add(TransformationModule.class);
        LIN_CLASSES.add(LINComposedFrame.class);
        LIN_CLASSES.add(LINFrame.class);
        LIN_CLASSES.add(LINDiagnosticFrame.class);
        LIN_CLASSES.add(MessageStructure.class);
        LIN_CLASSES.add(Signal.class);
        LIN_CLASSES.add(MOSTUnit.class);
        LIN_CLASSES.add(SignalEncoding.class);
        LIN_CLASSES.add(TPChannelType.class);
        LIN_CLASSES.add(TPLINChannelParameter.class);
        LIN_CLASSES.add(TPLINNodeParameter.class);
        LIN_CLASSES.add(TPConnection.class);
        LIN_CLASSES.add(WUSFunctionCluster.class);


        // The MOST list holds ECU but not Function; it lists MOSTProcessingModule and no
        // ProcessingModule or transport protocol classes.
        MOST_CLASSES = new ArrayList<Class<? extends DBObject>>(6);
        MOST_CLASSES.add(ECU.class);
        MOST_CLASSES.add(MOSTBus.class);
        MOST_CLASSES.add(MOSTProcessingModule.class);
        MOST_CLASSES.add(TransformationModule.class);
        MOST_CLASSES.add(MOSTFBlock.class);
        MOST_CLASSES.add(MOSTFunctionGroup.class);
        MOST_CLASSES.add(MOSTFunction.class);
        MOST_CLASSES.add(MOSTParameter.class);
        MOST_CLASSES.add(MOSTUnit.class);
        MOST_CLASSES.add(WUSFunctionCluster.class);

        
        // FLEXRAY is the only role whose list contains PDU.
        FLEXRAY_CLASSES = new ArrayList<Class<? extends DBObject>>(14);
        FLEXRAY_CLASSES.add(Function.class);
        FLEXRAY_CLASSES.add(ECU.class);
        FLEXRAY_CLASSES.add(FlexRayControllerParameter.class);
        FLEXRAY_CLASSES.add(ProcessingModule.class);
        FLEXRAY_CLASSES.add(TransformationModule.class);
        FLEXRAY_CLASSES.add(FlexRayCluster.class);
        FLEXRAY_CLASSES.add(FlexRayClusterParameter.class);
        FLEXRAY_CLASSES.add(FlexRayChannel.class);
        FLEXRAY_CLASSES.add(FlexRayFrame.class);
        FLEXRAY_CLASSES.add(PDU.class);
        FLEXRAY_CLASSES.add(MessageStructure.class);
        FLEXRAY_CLASSES.add(Signal.class);
        FLEXRAY_CLASSES.add(MOSTUnit.class);
        FLEXRAY_CLASSES.add(SignalEncoding.class);
        FLEXRAY_CLASSES.add(TPChannelType.class);
        FLEXRAY_CLASSES.add(TPFRChannelParameter.class);
        FLEXRAY_CLASSES.add(TPFRNodeParameter.class);
        FLEXRAY_CLASSES.add(TPConnection.class);
        FLEXRAY_CLASSES.add(WUSFunctionCluster.class);
        
        
        // Unlike CAN, LIN and FLEXRAY, the Ethernet list has no bus-specific transport protocol
        // parameter classes, only TPChannelType and TPConnection.
        ETHERNET_CLASSES = new ArrayList<Class<? extends DBObject>>();
        ETHERNET_CLASSES.add(Function.class);
        ETHERNET_CLASSES.add(ECU.class);
        ETHERNET_CLASSES.add(EthernetCluster.class);
        ETHERNET_CLASSES.add(EthernetBus.class);
        ETHERNET_CLASSES.add(EthernetModule.class);
        ETHERNET_CLASSES.add(EthernetFrame.class);
        ETHERNET_CLASSES.add(EthernetPDU.class);
        ETHERNET_CLASSES.add(SwitchPortParameter.class);        
        ETHERNET_CLASSES.add(ECUPortParameter.class);        

        ETHERNET_CLASSES.add(ProcessingModule.class);
        ETHERNET_CLASSES.add(TransformationModule.class);
        ETHERNET_CLASSES.add(MessageStructure.class);
        ETHERNET_CLASSES.add(Signal.class);
        ETHERNET_CLASSES.add(MOSTUnit.class);
        ETHERNET_CLASSES.add(SignalEncoding.class);
        ETHERNET_CLASSES.add(TPChannelType.class);
        ETHERNET_CLASSES.add(TPConnection.class);
        // WUSFunctionCluster ends the CAN, LIN, MOST, FLEXRAY and ETHERNET lists, so each of those
        // five roles grants it.
        ETHERNET_CLASSES.add(WUSFunctionCluster.class);
        
        
        // The BAP role's getResponsibleClasses returns this list.
        BAP_CLASSES = new ArrayList<Class<? extends DBObject>>(6);
        // Apart from MOSTUnit, the BAP classes appear in no other role's list.
        BAP_CLASSES.add(BAPALsg.class);
        BAP_CLASSES.add(BAPFLsg.class);
        BAP_CLASSES.add(BAPFBlock.class);
        BAP_CLASSES.add(BAPFunction.class);
        BAP_CLASSES.add(BAPParameter.class);
        BAP_CLASSES.add(MOSTUnit.class);

        
        // REVIEW shares no class with any other role, so getRolesFor returns only REVIEW for these
        // seven.
        REVIEW_CLASSES = new ArrayList<Class<? extends DBObject>>(7);
        REVIEW_CLASSES.add(Vehicle.class);
        REVIEW_CLASSES.add(EcuType.class);
        REVIEW_CLASSES.add(Bussystem.class);
        REVIEW_CLASSES.add(RequirementModule.class);
        REVIEW_CLASSES.add(RequirementCategory.class);
        REVIEW_CLASSES.add(Requirement.class);
        REVIEW_CLASSES.add(Review.class);
        
        
        SBT_CLASSES = new ArrayList<Class<? extends DBObject>>(6);
        SBT_CLASSES.add(SignalImportRequirement.class);
        SBT_CLASSES.add(SignalDeleteRequirement.class);
        SBT_CLASSES.add(CommunicationPortRequirement.class);
        SBT_CLASSES.add(ProtectionPortRequirement.class);
        SBT_CLASSES.add(SecurityPortRequirement.class);
        SBT_CLASSES.add(Signal.class);
        SBT_CLASSES.add(MOSTUnit.class);
        SBT_CLASSES.add(SignalEncoding.class);

        
        SERVICE_CLASSES = new ArrayList<Class<? extends DBObject>>(2);
        SERVICE_CLASSES.add(Service.class);
        SERVICE_CLASSES.add(Property.class);
        SERVICE_CLASSES.add(EventGroup.class);
        SERVICE_CLASSES.add(Event.class);
        SERVICE_CLASSES.add(RemoteProcedureCall.class);

        SERVICE_CLASSES.add(ArrayDataType.class);
        SERVICE_CLASSES.add(EditableScalableDataType.class);
        SERVICE_CLASSES.add(EditableStringDataType.class);
        SERVICE_CLASSES.add(EnumDataType.class);
        SERVICE_CLASSES.add(FixedCommonDataType.class);
        SERVICE_CLASSES.add(StructureDataType.class);
        SERVICE_CLASSES.add(UnionDataType.class);
    }

    /**
     * Gets the classes the user role is responsible for.
     */
    public abstract Collection<Class<? extends DBObject>> getResponsibleClasses();


    /**
     * Checks if the user holds the given right for objects of a certain class.
     */
    static boolean hasRightFor(User pUser, Class<?> pClass, User.Right right) {
        // Roles are tested one at a time and the first match returns true; the user's stored value
        // for a role must be the requested right (==), so a role set to READ does not answer a
        // WRITE request. Example: LIN role WRITE, pClass Signal, right WRITE: if the CAN role
        // differs from WRITE that test is skipped, then the LIN role equals WRITE and LIN_CLASSES
        // contains Signal, so the result is true.
        if (pUser.getCanRole() == right) {
            if (CAN.getResponsibleClasses().contains(pClass)) {
                return true;
            }
        }
        if (pUser.getLinRole() == right) {
            if (LIN.getResponsibleClasses().contains(pClass)) {
                return true;
            }
        }
        if (pUser.getMostRole() == right) {
            if (MOST.getResponsibleClasses().contains(pClass)) {
                return true;
            }
        }
        if (pUser.getBapRole() == right) {
            if (BAP.getResponsibleClasses().contains(pClass)) {
                return true;
            }
        }
        if (pUser.getReviewRole() == right) {
            if (REVIEW.getResponsibleClasses().contains(pClass)) {
                return true;
            }
        }
        // Grants every user any right when pClass is Configuration or one of its supertypes,
        // because isAssignableFrom is called on pClass with Configuration as argument; its place
        // in the sequence does not matter, since every check before it can only return true.
        if (pClass.isAssignableFrom(Configuration.class)) {
            return true;
        }
        if (pUser.getFlexrayRole() == right) {
            if (FLEXRAY.getResponsibleClasses().contains(pClass)) {
                return true;
            }
        }
        if (pUser.getEthernetRole() == right) {
            if (ETHERNET.getResponsibleClasses().contains(pClass)) {
                return true;
            }
        }
        if (pUser.getSbtRole() == right) {
            if (SBT.getResponsibleClasses().contains(pClass)) {
                return true;
            }
        }
        // SERVICE is tested after SBT here but before SBT in getRolesFor; the order has no effect,
        // since either grant returns true and getRolesFor gathers all matches.
        if (pUser.getServiceRole() == right) {
            if (SERVICE.getResponsibleClasses().contains(pClass)) {
                return true;
            }
        } 
        // User objects need the user manager flag and are granted only for WRITE; because
        // isAssignableFrom is used, supertypes of User pass too. isAllowedToView lets every user
        // view User through ALWAYS_VISIBLE_CLASSES.
        if (pUser.isUserManagerRole() && right == User.Right.WRITE && pClass.isAssignableFrom(User.class)) {
            return true;
        }
        // These four classes are granted for every user and every right; they are compared with
        // ==, so subclasses do not match.
        if (pClass == CopyList.class) {
            return true;
        }
        if (pClass == PDUConstant.class) {
            return true;
        }
        
        if (pClass == ExportSchedule.class) {
            return true;
        }
        
        if (pClass == ReferenceExport.class) {
            return true;
        }
        
        // No role list contains ReviewMappingTable, so the role checks above never grant it; the
        // review importer flag then decides for READ and WRITE alike, and returning here ends the
        // method.
        if (pClass == ReviewMappingTable.class) {
            return pUser.isReviewImporterRole();
        }
        
        // Any class not matched above, including role classes whose role value differs from the
        // requested right, ends here with false.
        return false;
    }

    /**
     * Checks if a user has her/his responsibilities set
     * to grant access to objects of a certain class.
     * @param  pUser  The user to check.
     * @param  pClass The class of the object.
     * @return true if the user has the right, false otherwise.
     */
    static boolean isResponsibleFor(User pUser, Class<?> pClass) {
        // Unlike hasRightFor, only whether a role is set matters, not which right it holds; the
        // same first-match order is used. Example: a user with only an SBT role and pClass Signal
        // passes the SBT test and gets true.
        if (pUser.hasCanRole()) {
            if (CAN.getResponsibleClasses().contains(pClass)) {
                return true;
            }
        }
        if (pUser.hasLinRole()) {
            if (LIN.getResponsibleClasses().contains(pClass)) {
                return true;
            }
        }
        if (pUser.hasMostRole()) {
            if (MOST.getResponsibleClasses().contains(pClass)) {
                return true;
            }
        }
        if (pUser.hasBapRole()) {
            if (BAP.getResponsibleClasses().contains(pClass)) {
                return true;
            }
        }
        if (pUser.hasReviewRole()) {
            if (REVIEW.getResponsibleClasses().contains(pClass)) {
                return true;
            }
        }
        // As in hasRightFor, Configuration and its supertypes are granted whatever roles the user
        // holds.
        if (pClass.isAssignableFrom(Configuration.class)) {
            return true;
        }
        if (pUser.hasFlexRayRole()) {
            if (FLEXRAY.getResponsibleClasses().contains(pClass)) {
                return true;
            }
        }
        if (pUser.hasEthernetAccess()) {
            if (ETHERNET.getResponsibleClasses().contains(pClass)) {
                return true;
            }
        }
        if (pUser.hasSbtRole()) {
            if (SBT.getResponsibleClasses().contains(pClass)) {
                return true;
            }
        }
        if (pUser.hasServiceRole()) {
            if (SERVICE.getResponsibleClasses().contains(pClass)) {
                return true;
            }
        }
        
        // Only the CAN, LIN, MOST, BAP, Review, Configuration, FlexRay, Ethernet, SBT and Service
        // checks above can make this method return true.
        return false;
    }

    /**
     * Collects every role whose list contains exactly pClass; a class shared by several roles
     * yields several entries. The returned set is a new mutable HashSet, empty when no role lists
     * the class. ETHERNET is among the roles tested here.
     */
    static Set<UserRole> getRolesFor(Class<?> pClass) {
        // Tests all nine roles with no early return. Example: MOSTUnit yields seven roles (all but
        // REVIEW and SERVICE), Signal yields CAN, LIN, FLEXRAY, ETHERNET and SBT, and
        // Configuration or User yields an empty set because they are granted outside the lists.
        Set<UserRole> roles = new HashSet<UserRole>();
        
        if (CAN.getResponsibleClasses().contains(pClass)) {
            roles.add(CAN);
        }
        if (LIN.getResponsibleClasses().contains(pClass)) {
            roles.add(LIN);
        }
        if (MOST.getResponsibleClasses().contains(pClass)) {
            roles.add(MOST);
        }
        if (BAP.getResponsibleClasses().contains(pClass)) {
            roles.add(BAP);
        }
        if (REVIEW.getResponsibleClasses().contains(pClass)) {
            roles.add(REVIEW);
        }
        if (FLEXRAY.getResponsibleClasses().contains(pClass)) {
            roles.add(FLEXRAY);
        }
        if (ETHERNET.getResponsibleClasses().contains(pClass)) {
            roles.add(ETHERNET);
        }
        if (SERVICE.getResponsibleClasses().contains(pClass)) {
            roles.add(SERVICE);
        }
        if (SBT.getResponsibleClasses().contains(pClass)) {
            roles.add(SBT);
        }
        
        return roles;
    }
    
    /**
     * Classes anyone may view regardless of roles, looked up by exact class. It is declared after
     * the methods, but static initialization completes before any of them can be called from
     * outside the class.
     */
    private static final Collection<Class<? extends DBObject>> ALWAYS_VISIBLE_CLASSES = new HashSet<Class<? extends DBObject>>();
    
    static {
        // This second static block runs after the first, in source order. Most of these classes
        // are also special cases in hasRightFor; IDRangeTable is reachable there only through the
        // CAN role.
        ALWAYS_VISIBLE_CLASSES.add(User.class);
        ALWAYS_VISIBLE_CLASSES.add(PDUConstant.class);
        ALWAYS_VISIBLE_CLASSES.add(Configuration.class);
        ALWAYS_VISIBLE_CLASSES.add(CopyList.class);
        ALWAYS_VISIBLE_CLASSES.add(ExportSchedule.class);
        ALWAYS_VISIBLE_CLASSES.add(ReferenceExport.class);
        ALWAYS_VISIBLE_CLASSES.add(ReviewMappingTable.class);
        ALWAYS_VISIBLE_CLASSES.add(IDRangeTable.class);
    }
    
    /**
     * Returns true if the user is allowed to view a certain class.
     * @param user the user in question
     * @param cls the class in question
     * @return true if the user is allowed to view this class.
     */
    public static boolean isAllowedToView(User user, Class<?> cls) {
        // Evaluated left to right with short-circuit: the set lookup first, then READ, then WRITE,
        // so a role holding WRITE also grants viewing. Example: Signal for a user whose FlexRay
        // role is WRITE and whose other roles are unset: Signal is not always visible, and the
        // WRITE pass matches FLEXRAY_CLASSES, so the result is true.
        return (ALWAYS_VISIBLE_CLASSES.contains(cls)
            || hasRightFor(user, cls, User.Right.READ) || hasRightFor(user, cls, User.Right.WRITE));
    }
    
    /**
     * Returns a set of all classes for which some user role is responsible.
     * @return a set of classes
     */
    public static Set<Class<?>> getAllResponsibleClasses() {
        // Duplicates across roles collapse in the HashSet; for example, Signal appears once
        // although several roles list it. BAP adds its BAP business object classes. A new
        // set is built on every call, so callers may modify it.
        Set<Class<?>> allResponsibleClasses = new HashSet<Class<?>>();
        // Classes granted only outside the role lists, such as User, Configuration or CopyList,
        // are not included; IDRangeTable is, through CAN.
        allResponsibleClasses.addAll(CAN.getResponsibleClasses());
        allResponsibleClasses.addAll(LIN.getResponsibleClasses());
        allResponsibleClasses.addAll(MOST.getResponsibleClasses());
        allResponsibleClasses.addAll(BAP.getResponsibleClasses());
        allResponsibleClasses.addAll(REVIEW.getResponsibleClasses());
        allResponsibleClasses.addAll(FLEXRAY.getResponsibleClasses());
        allResponsibleClasses.addAll(SBT.getResponsibleClasses());
        allResponsibleClasses.addAll(ETHERNET.getResponsibleClasses());
        allResponsibleClasses.addAll(SERVICE.getResponsibleClasses());
        return allResponsibleClasses;
    }
}
