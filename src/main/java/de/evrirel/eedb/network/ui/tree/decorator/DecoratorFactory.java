/*
 * Maps business-object classes to the decorator classes that present them in a tree, and builds
 * decorator instances on demand. A static table is filled once when the class loads and pairs each
 * exact runtime class with a decorator class. getNewDecorator looks up an object's class in that
 * table, creates the decorator by reflection and binds the object to it as its user object. The
 * partial-decorator variants and the detail-panel query all build on getNewDecorator, while
 * container decorators skip the table. The table is static state shared by every caller, and
 * getDecoratorClasses exposes its values.
 */
package de.evrirel.eedb.network.ui.tree.decorator;

import de.evrirel.eedb.network.accessmanagement.User;
import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.CopyList;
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
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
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
import de.evrirel.eedb.network.businessobjects.most.BAPOptype;
import de.evrirel.eedb.network.businessobjects.most.BAPParameter;
import de.evrirel.eedb.network.businessobjects.most.FunctionCatalogAttributes;
import de.evrirel.eedb.network.businessobjects.most.MOSTFBlock;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunction;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunctionGroup;
import de.evrirel.eedb.network.businessobjects.most.MOSTFunctionInstance;
import de.evrirel.eedb.network.businessobjects.most.MOSTOptype;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.businessobjects.most.MOSTProcessingModule;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.businessobjects.most.OptypeCall;
import de.evrirel.eedb.network.businessobjects.most.OptypeCallPosition;
import de.evrirel.eedb.network.businessobjects.most.RecordFieldPosition;
import de.evrirel.eedb.network.businessobjects.most.RecordFieldTypePosition;
import de.evrirel.eedb.network.businessobjects.most.StreamFieldPosition;
import de.evrirel.eedb.network.businessobjects.review.Bussystem;
import de.evrirel.eedb.network.businessobjects.review.EcuType;
import de.evrirel.eedb.network.businessobjects.review.Interface;
import de.evrirel.eedb.network.businessobjects.review.InterfaceMapping;
import de.evrirel.eedb.network.businessobjects.review.Requirement;
import de.evrirel.eedb.network.businessobjects.review.RequirementCategory;
import de.evrirel.eedb.network.businessobjects.review.RequirementModule;
import de.evrirel.eedb.network.businessobjects.review.Review;
import de.evrirel.eedb.network.businessobjects.review.ReviewItem;
import de.evrirel.eedb.network.businessobjects.review.ReviewMappingTable;
import de.evrirel.eedb.network.businessobjects.review.ReviewSubtitle;
import de.evrirel.eedb.network.businessobjects.review.ReviewVersion;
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
import de.evrirel.eedb.network.businessobjects.services.datatypes.AbstractDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.ArrayDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.EditableScalableDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.EditableStringDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.EnumDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.FixedCommonDataType;
import de.evrirel.eedb.network.businessobjects.services.datatypes.SimpleDataType;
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
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.tree.decorator.can.CANBusDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.can.CANBusParameterDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.can.CANMessageDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.can.CANNMParameterDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.can.CANSignalPositionDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.can.CANTPChannelParameterDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.can.CANTPNodeParameterDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.can.MOSTBusDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.can.MessageStructureDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.can.PDUDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.can.ProcessingModuleDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.can.SignalDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.can.SignalEncodingDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.ethernet.ECUPortParameterDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.ethernet.EthernetBusDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.ethernet.EthernetClusterDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.ethernet.EthernetFrameDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.ethernet.EthernetModuleDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.ethernet.EthernetPDUDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.ethernet.SwitchPortParameterDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.flexray.FlexRayChannelDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.flexray.FlexRayClusterDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.flexray.FlexRayClusterParameterDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.flexray.FlexRayControllerParameterDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.flexray.FlexRayFrameDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.flexray.FlexRayTPChannelParameterDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.flexray.FlexRayTPNodeParameterDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.gateway.TransformationModuleDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.global.ConfigurationDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.global.CopyListDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.global.ECUDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.global.ExportScheduleDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.global.FunctionDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.global.IDRangeTableDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.global.PDUConstantDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.global.ReferenceExportDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.global.UserDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.lin.LINBusDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.lin.LINBusParameterDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.lin.LINComposedFrameDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.lin.LINDiagnosticFrameDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.lin.LINFrameDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.lin.LINScheduleDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.lin.LINSlaveParameterDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.lin.LINTPChannelParameterDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.lin.LINTPNodeParameterDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.most.BAPALsgDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.most.BAPFBlockDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.most.BAPFLsgDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.most.BAPFunctionDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.most.BAPOptypeDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.most.BAPParameterDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.most.FieldPositionDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.most.FunctionCatalogAttributesDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.most.MOSTFBlockDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.most.MOSTFunctionDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.most.MOSTFunctionGroupDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.most.MOSTFunctionInstanceDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.most.MOSTOptypeDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.most.MOSTParameterDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.most.MOSTProcessingModuleDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.most.MOSTUnitDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.most.OpTypeCallPositionDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.most.OptypeCallDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.review.BussystemDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.review.EcuTypeDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.review.EcuTypeForVehicle;
import de.evrirel.eedb.network.ui.tree.decorator.review.EcuTypeForVehicleDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.review.InterfaceDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.review.InterfaceMappingDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.review.RequirementCategoryDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.review.RequirementDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.review.RequirementModuleDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.review.ReviewDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.review.ReviewItemDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.review.ReviewMappingTableDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.review.ReviewSubtitleDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.review.ReviewVersionDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.review.VehicleDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.sbt.CommunicationPortRequirementDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.sbt.ProtectionPortRequirementDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.sbt.SecurityPortRequirementDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.sbt.SignalDeleteRequirementDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.sbt.SignalImportRequirementDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.services.DataTypeDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.services.EventDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.services.EventGroupDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.services.PropertyDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.services.RemoteProcedureCallDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.services.ServiceDecorator;
import de.evrirel.eedb.network.ui.tree.decorator.wus.WUSFunctionClusterDecorator;

import java.util.Collection;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Static-only registry: the private constructor blocks instances, and every member works on the
 * single static MAPPING table.
 */
public final class DecoratorFactory {
	/**
	 * Shared logger that reports lookup and instantiation failures from getNewDecorator instead of
	 * throwing them to the caller.
	 */
	private static Logger logger = Logger.getLogger(DecoratorFactory.class);

	/**
	 * Key is a business-object class and value is the decorator class to instantiate for it. Keys
	 * are compared as exact classes, because getNewDecorator looks up getClass() directly. A
	 * subclass therefore never inherits its parent's entry. A second put for the same key would
	 * silently replace the first decorator, so each key appears once below. Several keys may share
	 * one decorator class.
	 */
	private static final HashMap<Class, Class> MAPPING = new HashMap<Class, Class>();

	static {
		// Entries are grouped by domain (MOST/BAP, CAN/LIN/FlexRay, global objects, review,
		// transport protocol, requirements, Ethernet, services). The order of the puts has no
		// effect on lookup, because keys are distinct.
		MAPPING.put(FunctionCatalogAttributes.class,
				FunctionCatalogAttributesDecorator.class);

		// Plain strings placed in the tree, such as headings, get a TitleDecorator. So
		// getNewDecorator("abc") returns a TitleDecorator whose user object is that string, not
		// null.
		MAPPING.put(String.class, TitleDecorator.class);

		// MOST and BAP objects. Each class gets its own decorator, except the field-position
		// classes below.
		MAPPING.put(MOSTBus.class, MOSTBusDecorator.class);
		MAPPING.put(MOSTProcessingModule.class,
				MOSTProcessingModuleDecorator.class);
		MAPPING.put(MOSTFBlock.class, MOSTFBlockDecorator.class);
		MAPPING.put(MOSTFunctionGroup.class, MOSTFunctionGroupDecorator.class);
		MAPPING.put(MOSTFunction.class, MOSTFunctionDecorator.class);
		MAPPING.put(MOSTFunctionInstance.class,
				MOSTFunctionInstanceDecorator.class);
		MAPPING.put(MOSTParameter.class, MOSTParameterDecorator.class);
		MAPPING.put(MOSTOptype.class, MOSTOptypeDecorator.class);
		MAPPING.put(OptypeCall.class, OptypeCallDecorator.class);
		MAPPING.put(OptypeCallPosition.class,
				OpTypeCallPositionDecorator.class);
		// The three field-position classes share FieldPositionDecorator. Because lookup is by
		// exact class, each one still needs its own entry for the decorator to be found.
		MAPPING.put(RecordFieldPosition.class, FieldPositionDecorator.class);
		MAPPING.put(RecordFieldTypePosition.class, FieldPositionDecorator.class);
		MAPPING.put(StreamFieldPosition.class, FieldPositionDecorator.class);
		MAPPING.put(MOSTUnit.class, MOSTUnitDecorator.class);
		MAPPING.put(BAPFBlock.class, BAPFBlockDecorator.class);
		MAPPING.put(BAPFunction.class, BAPFunctionDecorator.class);
		MAPPING.put(BAPParameter.class, BAPParameterDecorator.class);
		MAPPING.put(BAPALsg.class, BAPALsgDecorator.class);
		MAPPING.put(BAPFLsg.class, BAPFLsgDecorator.class);
		MAPPING.put(BAPOptype.class, BAPOptypeDecorator.class);

		// Signals, frames, PDUs, buses and their parameter objects for CAN, LIN and FlexRay,
		// followed by ECU, Function, SignalEncoding and User.
		MAPPING.put(Signal.class, SignalDecorator.class);
		MAPPING.put(LINComposedFrame.class, LINComposedFrameDecorator.class);
		MAPPING.put(CANMessage.class, CANMessageDecorator.class);
		MAPPING.put(CANFrame.class, CANFrameDecorator.class);
		MAPPING.put(LINFrame.class, LINFrameDecorator.class);
		MAPPING.put(LINDiagnosticFrame.class, LINDiagnosticFrameDecorator.class);
		MAPPING.put(FlexRayCluster.class, FlexRayClusterDecorator.class);
		MAPPING.put(FlexRayClusterParameter.class,
				FlexRayClusterParameterDecorator.class);
		MAPPING.put(FlexRayControllerParameter.class,
				FlexRayControllerParameterDecorator.class);
		MAPPING.put(FlexRayChannel.class, FlexRayChannelDecorator.class);
		MAPPING.put(FlexRayFrame.class, FlexRayFrameDecorator.class);
		MAPPING.put(PDU.class, PDUDecorator.class);
		MAPPING.put(MessageStructure.class, MessageStructureDecorator.class);
		MAPPING.put(TransformationModule.class,
				TransformationModuleDecorator.class);
		MAPPING.put(ProcessingModule.class, ProcessingModuleDecorator.class);
		// SignalPosition instances are shown through the CAN-specific position decorator.
		MAPPING.put(SignalPosition.class, CANSignalPositionDecorator.class);
		MAPPING.put(CANBus.class, CANBusDecorator.class);
		MAPPING.put(CANBusParameter.class, CANBusParameterDecorator.class);
		MAPPING.put(CANNMParameter.class, CANNMParameterDecorator.class);
		MAPPING.put(LINBus.class, LINBusDecorator.class);
		MAPPING.put(LINSchedule.class, LINScheduleDecorator.class);
		MAPPING.put(LINBusParameter.class, LINBusParameterDecorator.class);
		MAPPING.put(LINSlaveParameter.class, LINSlaveParameterDecorator.class);
		MAPPING.put(ECU.class, ECUDecorator.class);
		MAPPING.put(Function.class, FunctionDecorator.class);
		MAPPING.put(SignalEncoding.class, SignalEncodingDecorator.class);
		MAPPING.put(User.class, UserDecorator.class);

		// Global list and table objects, export objects and the session Configuration. These are
		// decorated like any business object, so the same lookup covers them.
		MAPPING.put(CopyList.class, CopyListDecorator.class);
		MAPPING.put(ReviewMappingTable.class, ReviewMappingTableDecorator.class);
		
		MAPPING.put(IDRangeTable.class, IDRangeTableDecorator.class);
		MAPPING.put(ExportSchedule.class, ExportScheduleDecorator.class);
		MAPPING.put(ReferenceExport.class, ReferenceExportDecorator.class);
		MAPPING.put(Configuration.class, ConfigurationDecorator.class);

		// Review domain objects. This includes EcuTypeForVehicle, which lives in the decorator
		// package itself but is keyed here like a business class.
		MAPPING.put(Vehicle.class, VehicleDecorator.class);
		MAPPING.put(EcuType.class, EcuTypeDecorator.class);
		MAPPING.put(Requirement.class, RequirementDecorator.class);
		MAPPING.put(RequirementModule.class, RequirementModuleDecorator.class);
		MAPPING.put(Bussystem.class, BussystemDecorator.class);
		MAPPING.put(Review.class, ReviewDecorator.class);
		MAPPING.put(ReviewVersion.class, ReviewVersionDecorator.class);
		MAPPING.put(ReviewItem.class, ReviewItemDecorator.class);
		MAPPING.put(ReviewSubtitle.class, ReviewSubtitleDecorator.class);
		MAPPING.put(RequirementCategory.class, RequirementCategoryDecorator.class);
		MAPPING.put(Interface.class, InterfaceDecorator.class);
		MAPPING.put(InterfaceMapping.class, InterfaceMappingDecorator.class);
		MAPPING.put(EcuTypeForVehicle.class, EcuTypeForVehicleDecorator.class);
		
		// Transport-protocol parameter classes, one channel and one node parameter class per bus
		// type. Each has its own decorator class.
		MAPPING.put(TPFRChannelParameter.class,
				FlexRayTPChannelParameterDecorator.class);
		MAPPING.put(TPFRNodeParameter.class,
				FlexRayTPNodeParameterDecorator.class);

		MAPPING.put(TPCANChannelParameter.class,
				CANTPChannelParameterDecorator.class);
		MAPPING.put(TPCANNodeParameter.class, CANTPNodeParameterDecorator.class);

		MAPPING.put(TPLINChannelParameter.class,
				LINTPChannelParameterDecorator.class);
		MAPPING.put(TPLINNodeParameter.class, LINTPNodeParameterDecorator.class);

		// Transport-protocol connection and channel-type objects.
		MAPPING.put(TPConnection.class, TPConnectionDecorator.class);
		MAPPING.put(TPChannelType.class, TPChannelTypeDecorator.class);

		// Requirement objects. Each kind maps to its own decorator.
		MAPPING.put(SignalDeleteRequirement.class,
				SignalDeleteRequirementDecorator.class);
		MAPPING.put(SignalImportRequirement.class,
				SignalImportRequirementDecorator.class);
		MAPPING.put(CommunicationPortRequirement.class,
				CommunicationPortRequirementDecorator.class);
		MAPPING.put(ProtectionPortRequirement.class,
				ProtectionPortRequirementDecorator.class);
		MAPPING.put(SecurityPortRequirement.class,
				SecurityPortRequirementDecorator.class);

		// Single entries for WUS function clusters and PDU constants.
		MAPPING.put(WUSFunctionCluster.class, WUSFunctionClusterDecorator.class);

		MAPPING.put(PDUConstant.class, PDUConstantDecorator.class);

		// Ethernet clusters, buses, modules, frames, PDUs and port parameters.
		MAPPING.put(EthernetCluster.class, EthernetClusterDecorator.class);
		MAPPING.put(EthernetBus.class, EthernetBusDecorator.class);
		MAPPING.put(EthernetModule.class, EthernetModuleDecorator.class);
		MAPPING.put(EthernetFrame.class, EthernetFrameDecorator.class);
		MAPPING.put(EthernetPDU.class, EthernetPDUDecorator.class);
		MAPPING.put(SwitchPortParameter.class, SwitchPortParameterDecorator.class);
		MAPPING.put(ECUPortParameter.class, ECUPortParameterDecorator.class);
		
		
		// Service-oriented objects. Each service element has its own decorator.
		MAPPING.put(Service.class, ServiceDecorator.class);
		MAPPING.put(Property.class, PropertyDecorator.class);
		MAPPING.put(RemoteProcedureCall.class, RemoteProcedureCallDecorator.class);
		MAPPING.put(Event.class, EventDecorator.class);
		MAPPING.put(EventGroup.class, EventGroupDecorator.class);
		// AbstractDataType and its concrete data type classes all share DataTypeDecorator. Each
		// concrete class is listed separately because getNewDecorator matches getClass() exactly.
		// A data type class without its own entry here would get no decorator.
		MAPPING.put(AbstractDataType.class, DataTypeDecorator.class);
		MAPPING.put(ArrayDataType.class, DataTypeDecorator.class);
		MAPPING.put(EditableScalableDataType.class, DataTypeDecorator.class);
		MAPPING.put(EditableStringDataType.class, DataTypeDecorator.class);
		MAPPING.put(EnumDataType.class, DataTypeDecorator.class);
		MAPPING.put(FixedCommonDataType.class, DataTypeDecorator.class);
		MAPPING.put(SimpleDataType.class, DataTypeDecorator.class);
		MAPPING.put(StructureDataType.class, DataTypeDecorator.class);
		MAPPING.put(UnionDataType.class, DataTypeDecorator.class);
		}

	/**
	 * Private so the class is used only through its static methods.
	 */
	private DecoratorFactory() {
	}

	/**
	 * Returns the detail-panel classes declared by a freshly built decorator for the given object.
	 * The decorator is created only to ask this question and is then discarded. If the decorator's
	 * getDetailPanels throws UnsupportedOperationException, the result is a zero-length array, so
	 * callers can loop over it without a null check. Any other runtime exception from the lookup
	 * or the call is passed on.
	 */
	public static Class<CaptionPanel>[] getDetailsPanelsFor(
			final Object pBusinessObject) {
		// The decorator itself signals that it has no detail panels by throwing
		// UnsupportedOperationException. That is why only this exception is caught.
		try {
			return getNewDecorator(pBusinessObject).getDetailPanels();
		} catch (UnsupportedOperationException uoe) {
			// this type has no detail panels
		}
		// The raw zero-length array fills the generic Class<CaptionPanel>[] return type without
		// any element needing a cast.
		return new Class[0];
	}

	/**
	 * Builds a container decorator whose user object is a Class rather than a business object. It
	 * does not consult MAPPING, so any class can be passed, registered or not.
	 */
	public static DecoratorInterface getNewContainerDecorator(Class<?> pClass) {
		// A new ContainerDecorator is created on every call, so callers never share an instance.
		DecoratorInterface decorator = new ContainerDecorator();
		decorator.setUserObject(pClass);
		return decorator;
	}

	/**
	 * Creates a new decorator for the object and binds the object to it, or returns null when none
	 * can be made. The argument must not be null, because getClass is called on it first. Example:
	 * a RecordFieldTypePosition yields FieldPositionDecorator.class, a new FieldPositionDecorator,
	 * and setUserObject(that position). An Integer has no entry, so an error is logged and null is
	 * returned.
	 */
	public static DecoratorInterface getNewDecorator(
			final Object pBusinessObject) {

		// The lookup uses the exact runtime class, with no walk up the superclass chain or
		// interfaces, so only classes registered above are found.
		final Class<?> decoratorClass = MAPPING.get(pBusinessObject.getClass());

		DecoratorInterface decorator = null;
		try {
			// An unregistered class is logged as an error rather than thrown, and the method falls
			// through to return null. Callers must expect a null result.
			if (decoratorClass == null) {
				logger.error("No Decorator found for class: "
						+ pBusinessObject.getClass());
			} else {
				// Reflective creation needs an accessible no-argument constructor on the decorator
				// class. Every registered decorator must also implement DecoratorInterface, or
				// this cast throws ClassCastException, which is not caught here.
				decorator = (DecoratorInterface) decoratorClass.newInstance();
				// The decorator is built empty and bound to its object only here. It has no user
				// object until this call.
				decorator.setUserObject(pBusinessObject);
			}
		} catch (InstantiationException ie) {
			logger.error("Could not instantiate a decorator object", ie);
		} catch (IllegalAccessException iae) {
			logger.error("Illegal Access Exception", iae);
		}
		// This is either the bound decorator or null, for an unregistered class or a failed
		// instantiation.
		return decorator;
	}

	/**
	 * Add a Factory to a PartialObjectDecorator.
	 * 
	 * @param pFactory
	 *            the factory to set
	 * @param pPartialObject
	 *            the user object
	 * @return the decorator
	 */
	public static DecoratorInterface getNewPartialDecorator(
			final Factory pFactory, Object pPartialObject) {
		// Any null from getNewDecorator passes straight through, because the instanceof test below
		// is false for null.
		final DecoratorInterface decorator = getNewDecorator(pPartialObject);
		// Only decorators of the PartialObjectDecorator kind receive the factory. Any other
		// decorator is returned as it was built, with the factory ignored.
		if (decorator instanceof PartialObjectDecorator) {
			((PartialObjectDecorator) decorator).setFactory(pFactory);
		}
		return decorator;
	}

	/**
	 * Add a Factory and a context to a PartialObjectDecorator.
	 * 
	 * @param pFactory
	 *            the factory to set
	 * @param pPartialObject
	 *            the user object
	 * @param context
	 *            the context to set
	 * @return the decorator
	 */
	public static DecoratorInterface getNewPartialDecorator(
			final Factory pFactory, Object pPartialObject, Object context) {
		// Same as the two-argument variant, and the same null pass-through applies.
		final DecoratorInterface decorator = getNewDecorator(pPartialObject);
		// The factory is set before the context. A decorator that is not a PartialObjectDecorator
		// gets neither, and the context is dropped.
		if (decorator instanceof PartialObjectDecorator) {
			((PartialObjectDecorator) decorator).setFactory(pFactory);
			((PartialObjectDecorator) decorator).setContext(context);
		}
		return decorator;
	}
	
	/**
	 * Lists the decorator classes registered in the table, one element per entry. Shared
	 * decorators therefore repeat: DataTypeDecorator appears nine times and FieldPositionDecorator
	 * three times.
	 */
	public static Collection<Class> getDecoratorClasses() {
		// HashMap.values() is a live view backed by MAPPING, not a copy. Removing an element
		// through it removes the matching entry from the table for every later lookup, and its
		// iteration order is not the order of the puts.
		return MAPPING.values();
	}

}
