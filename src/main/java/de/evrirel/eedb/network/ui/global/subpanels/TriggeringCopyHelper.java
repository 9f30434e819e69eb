/*
 * Copies message and signal triggering settings from one bus and configuration onto a newly
 * created triggering on another bus. copyCompleteNewTriggeringFromExisting drives the copy. It
 * first checks through busMatchesMessage that the bus kind fits the message kind, then adds the
 * message to the bus. It copies the message-level values with copyMessageTriggeringValues, pairs
 * signal triggerings by name with matchSignalTriggerings and copies each pair with
 * copySignalTriggeringValues. Values are read with the source configuration and written with the
 * target configuration, and a value is copied only when both its holder and its inner value are
 * non-null, so unset source values leave the target's own values untouched.
 */
package de.evrirel.eedb.network.ui.global.subpanels;

import de.evrirel.eedb.network.businessobjects.can.AbsolutelyScheduledTiming;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.CANMessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.can.InheritableCANMessageSendType;
import de.evrirel.eedb.network.businessobjects.can.InheritableCANSignalSendType;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.PDU;
import de.evrirel.eedb.network.businessobjects.can.PDUTriggering;
import de.evrirel.eedb.network.businessobjects.can.TriggeredMessage;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.tellevo.inheritable.InheritableBoolean;
import de.tellevo.inheritable.InheritableCollection;
import de.tellevo.inheritable.InheritablePositiveBigDecimal;
import de.tellevo.inheritable.InheritablePositiveInteger;
import de.tellevo.inheritable.InheritableString;
import de.tellevo.inheritable.InheritedValue;
import de.tellevo.util.StringUtilities;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class TriggeringCopyHelper {
	
	/**
	 * Sets the values of the primitive fields of the _source triggering to the _targetTriggering fields.
	 */
	@SuppressWarnings("deprecation")
	public static void copyMessageTriggeringValues(MessageTriggering _source, Configuration _sourceCfg, MessageTriggering _targetTriggering, Configuration _targetCfg) {
		// Each getter is called again for the holder check, the value check and the copy, and the
		// value goes into a new InheritableBoolean, so the target gets its own wrapper rather than
		// the source's InheritedValue.
		if (_source.getSelected(_sourceCfg) != null){
			if (_source.getSelected(_sourceCfg).getValue() != null){
				_targetTriggering.setSelected(_targetCfg, new InheritableBoolean(_source.getSelected(_sourceCfg).getValue().booleanValue()));
			}
		}
				
		if (_source.getDBCGenMsgSendTypePrim(_sourceCfg) != null){
			if (_source.getDBCGenMsgSendTypePrim(_sourceCfg).getValue() != null){
				_targetTriggering.setDBCGenMsgSendTypePrim(_targetCfg, new InheritableCANMessageSendType(_source.getDBCGenMsgSendTypePrim(_sourceCfg).getValue()));
			}
		}
		
		// Cycle time 1, and further down the start delay time, are skipped when the source is a
		// PDU triggering; a PDU-to-PDU copy takes the MUX cycle time and MUX start delay instead
		// near the end.
		if(!(_source instanceof PDUTriggering)){
			if (_source.getCycleTime1Prim(_sourceCfg) != null){
				if (_source.getCycleTime1Prim(_sourceCfg).getValue() != null){
					_targetTriggering.setCycleTime1Prim(_targetCfg, new InheritablePositiveBigDecimal(_source.getCycleTime1Prim(_sourceCfg).getValue()));
				}
			}
		}
		
		if (_source.getCycleTime2Prim(_sourceCfg) != null){
			if (_source.getCycleTime2Prim(_sourceCfg).getValue() != null){
				_targetTriggering.setCycleTime2Prim(_targetCfg, new InheritablePositiveBigDecimal(_source.getCycleTime2Prim(_sourceCfg).getValue()));
			}
		}

		if (_source.getDBCGenMsgDelayTimePrim(_sourceCfg) != null){
			if (_source.getDBCGenMsgDelayTimePrim(_sourceCfg).getValue() != null){
				_targetTriggering.setDBCGenMsgDelayTimePrim(_targetCfg, new InheritablePositiveBigDecimal(_source.getDBCGenMsgDelayTimePrim(_sourceCfg).getValue()));
			}
		}

		if (_source.getDBCGenMsgNrOfRepetitionPrim(_sourceCfg) != null){
			if (_source.getDBCGenMsgNrOfRepetitionPrim(_sourceCfg).getValue() != null){
				_targetTriggering.setDBCGenMsgNrOfRepetitionPrim(_targetCfg, new InheritablePositiveInteger(_source.getDBCGenMsgNrOfRepetitionPrim(_sourceCfg).getValue()));
			}
		}
		
		if(!(_source instanceof PDUTriggering)){
			if (_source.getDBCGenMsgStartDelayTimePrim(_sourceCfg) != null){
				if (_source.getDBCGenMsgStartDelayTimePrim(_sourceCfg).getValue() != null){
					_targetTriggering.setDBCGenMsgStartDelayTimePrim(_targetCfg, new InheritablePositiveInteger(_source.getDBCGenMsgStartDelayTimePrim(_sourceCfg).getValue()));
				}
			}	
		}
		// IL support is copied only between two CAN triggerings; a non-CAN source with a CAN
		// target forces it to true, and a CAN source with a non-CAN target sets neither.
		if(_source instanceof CANMessageTriggering && _targetTriggering instanceof CANMessageTriggering){
			InheritedValue<Boolean> ilSupport = ((CANMessageTriggering)_source).getDBCGenMsgILSupportPrim(_sourceCfg);
			if (ilSupport != null){
				if (ilSupport.getValue() != null){
					((CANMessageTriggering)_targetTriggering).setDBCGenMsgILSupportPrim(_targetCfg, new InheritableBoolean(ilSupport.getValue().booleanValue()));
				}
			}	
			// initDefaultProtocolType gets the target configuration as registered in the UI
			// controller's factory rather than the one passed in, so it works on that factory's
			// instance.
			Configuration targetCfg = UIController.getUIController().getFactory().registerObject(_targetCfg);
			((CANMessageTriggering)_targetTriggering).initDefaultProtocolType(targetCfg);
		}
		else if (_targetTriggering instanceof CANMessageTriggering){
			((CANMessageTriggering)_targetTriggering).setDBCGenMsgILSupportPrim(_targetCfg, new InheritableBoolean(true));
		}
		
		if(_source instanceof PDUTriggering && _targetTriggering instanceof PDUTriggering){
			PDUTriggering sourcePDUTrig = ((PDUTriggering)_source); 
			// The null checks and the copied value both read the source with the source
			// configuration.
			if(sourcePDUTrig.getMUXCycleTime1Prim(_sourceCfg)!=null){
				if(sourcePDUTrig.getMUXCycleTime1Prim(_sourceCfg).getValue()!=null){
					((PDUTriggering)_targetTriggering).setMUXCycleTime1Prim(_targetCfg, new InheritableString(sourcePDUTrig.getMUXCycleTime1Prim(_sourceCfg).getValue()));
				}
			}
			
			if(sourcePDUTrig.getMUXStartDelayTimePrim(_sourceCfg)!=null){
				if(sourcePDUTrig.getMUXStartDelayTimePrim(_sourceCfg).getValue()!=null){
					((PDUTriggering)_targetTriggering).setMUXStartDelayTimePrim(_targetCfg, new InheritableString(sourcePDUTrig.getMUXStartDelayTimePrim(_sourceCfg).getValue()));
				}
			}
			
			// Each timing is duplicated with its copy constructor into a new set, so source and
			// target share no timing objects; a null or empty source collection is not copied and
			// the target keeps its timings.
			InheritedValue<Collection<AbsolutelyScheduledTiming>> asTiming = ((PDUTriggering)_source).getAbsolutelyScheduledTimingsPrim(_sourceCfg);
			if(asTiming!=null){
				if(asTiming.getValue()!=null && asTiming.getValue().size()>0){
					Collection<AbsolutelyScheduledTiming> clones = new HashSet<AbsolutelyScheduledTiming>();
					for(AbsolutelyScheduledTiming ast: asTiming.getValue()){
						clones.add(new AbsolutelyScheduledTiming(ast));
					}
					((PDUTriggering)_targetTriggering).setAbsolutelyScheduledTimingsPrim(_targetCfg, new InheritableCollection<AbsolutelyScheduledTiming>(clones));
				}
			}
			
		}
	}

	/**
	 * Copies selection, send type, active repetitions and inactive value under the same rule as
	 * the message values: only when the source holder and its value are both non-null.
	 */
	public static void copySignalTriggeringValues(CANSignalTriggering _sourceTriggering, Configuration _sourceCfg, CANSignalTriggering _targetTriggering, Configuration _targetCfg) {
		if (_sourceTriggering.getSelected(_sourceCfg) != null){
			if (_sourceTriggering.getSelected(_sourceCfg).getValue() != null){
				_targetTriggering.setSelected(_targetCfg, new InheritableBoolean(_sourceTriggering.getSelected(_sourceCfg).getValue().booleanValue()));
			}
		}
		
		if (_sourceTriggering.getDBCGenSigSendTypePrim(_sourceCfg) != null){
			if (_sourceTriggering.getDBCGenSigSendTypePrim(_sourceCfg).getValue() != null){
				_targetTriggering.setDBCGenSigSendTypePrim(_targetCfg, new InheritableCANSignalSendType(_sourceTriggering.getDBCGenSigSendTypePrim(_sourceCfg).getValue()));
			}
		}
		
		if (_sourceTriggering.getDBCGenSigActiveRepetitionsPrim(_sourceCfg) != null){
			if (_sourceTriggering.getDBCGenSigActiveRepetitionsPrim(_sourceCfg).getValue() != null){
				_targetTriggering.setDBCGenSigActiveRepetitionsPrim(_targetCfg, new InheritablePositiveInteger(_sourceTriggering.getDBCGenSigActiveRepetitionsPrim(_sourceCfg).getValue()));
			}
		}
		
		if (_sourceTriggering.getDBCGenSigInactiveValuePrim(_sourceCfg) != null){
			if (_sourceTriggering.getDBCGenSigInactiveValuePrim(_sourceCfg).getValue() != null){
				_targetTriggering.setDBCGenSigInactiveValuePrim(_targetCfg, new InheritablePositiveInteger(_sourceTriggering.getDBCGenSigInactiveValuePrim(_sourceCfg).getValue()));
			}
		}
		
	}

	/**
	 * Tries to find signal triggerings with the same name.
	 */
	public static HashMap<CANSignalTriggering, CANSignalTriggering> matchSignalTriggerings(Collection<CANSignalTriggering> _sourceTriggerings, Collection<CANSignalTriggering> _targetTriggerings) {
		// Keys are source triggerings, values targets. Each target takes the first source whose
		// name matches; if two targets match one source, the later put replaces the earlier pair,
		// so that source feeds only one target. Unmatched targets are left out and keep their
		// values.
		HashMap<CANSignalTriggering, CANSignalTriggering> matchingMap = new HashMap<CANSignalTriggering, CANSignalTriggering>();
		
		for (CANSignalTriggering targetTrig : _targetTriggerings){
			for (CANSignalTriggering sourceTrig : _sourceTriggerings){
				if (StringUtilities.equals(sourceTrig.getName(), targetTrig.getName())){
					matchingMap.put(sourceTrig, targetTrig);
					break;
				}
			}
		}
		
		return matchingMap;
	}

	/**
	 * Copies a MessageTriggering with all its values from the source to the target.
	 * 
	 * @param _message message to use for the MessageTriggering on the specified bus.
	 * @param bus bus to put in the copied MessageTriggering.
	 * @param _existingTriggering MessageTriggering to get the values from.
	 * @param _sourceCfg the configuration the source MessageTriggering is valid for.
	 * @param _targetCfg the configuration the target MessageTriggering is valid for.
	 */
	public static MessageTriggering copyCompleteNewTriggeringFromExisting(Factory fct, TriggeredMessage _message, BusWithMessageTriggerings bus, MessageTriggering _existingTriggering, Configuration _sourceCfg, Configuration _targetCfg) {
		// Null comes back before the factory is touched when the bus kind does not fit, for
		// example a CAN message on a FlexRay channel.
		if (!busMatchesMessage(bus, _message)){
			return null;
		}

		// The target configuration and the message are both swapped for this factory's instances,
		// so the bus, the duplicate check and the copy use the same references.
		_targetCfg = fct.registerObject(_targetCfg);
		
		TriggeredMessage m = fct.registerObject(_message); // Get reference for this Factory instance
			
		// Null is also returned, with nothing added to the bus, when the bus already holds the
		// message or there is no triggering to copy from.
		if (!bus.getMessages().contains(m) && _existingTriggering != null){
			MessageTriggering newTriggering = bus.addMessage(m);
			// Message values are copied first; the new triggering's signal triggerings come from
			// bus.addMessage, and only those whose names match a source signal triggering receive
			// copied values.
			copyMessageTriggeringValues(_existingTriggering, _sourceCfg, newTriggering, _targetCfg);
			// Apply TriggeredSignals
			HashMap<CANSignalTriggering, CANSignalTriggering> matchSignalTriggerings = matchSignalTriggerings(_existingTriggering.getSignalTriggerings(), newTriggering.getSignalTriggerings());
			Iterator<Map.Entry<CANSignalTriggering, CANSignalTriggering>> it = matchSignalTriggerings.entrySet().iterator();
			while (it.hasNext()){
				Map.Entry<CANSignalTriggering, CANSignalTriggering> matchingTriggerings = it.next();
				CANSignalTriggering sourceTriggering = matchingTriggerings.getKey();
				CANSignalTriggering targetTriggering = matchingTriggerings.getValue();
				
				copySignalTriggeringValues(sourceTriggering, _sourceCfg, targetTriggering, _targetCfg);
			}
			return newTriggering;
		}
		
		return null;
	}

	/**
	 * Returns the message itself when it fits the bus; otherwise, for a CAN bus only, looks for a
	 * substitute in the message's structure.
	 */
	public static TriggeredMessage findMessageForBus(BusWithMessageTriggerings bus, TriggeredMessage _message, Configuration _sourceCfg) {
		if(busMatchesMessage(bus, _message)){
			return _message;
		}
		
		if (bus instanceof CANBus && _message.getMessageStructure() != null){
			// CAN, but no parent directly assigned. Try to find one in MessageStructure
			for (Message newMsg : _message.getMessageStructure().getMessages()){
				// Activity is judged in the source configuration; the first active CAN message in
				// the structure's order is returned, and null if none qualifies.
				if (newMsg.isActive(_sourceCfg)){
					// Take first found message
					if (newMsg instanceof CANMessage){
						return (TriggeredMessage) newMsg;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Only a CAN bus with a CAN message or a FlexRay channel with a PDU match; any other pairing,
	 * including a null argument, gives false.
	 */
	public static boolean busMatchesMessage(BusWithMessageTriggerings bus, Message _message) {
		return ((bus instanceof CANBus && _message instanceof CANMessage) || (bus instanceof FlexRayChannel && _message instanceof PDU));
	}

	/**
	 * Adds the message without copying any values; returns null when the bus already holds this
	 * factory's instance of the message.
	 */
	public static MessageTriggering registerTriggeringWithStandardValues(Factory fct, TriggeredMessage _message, BusWithMessageTriggerings  bus){
		TriggeredMessage m = fct.registerObject(_message); // Get reference for this Factory instance
		
		if (bus.getMessages().contains(m)){
			return null;
		}

		return bus.addMessage(m);
	}
}
