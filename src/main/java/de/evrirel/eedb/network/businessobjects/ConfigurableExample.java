/*
 * Builds a fixed sample network model and records everything it creates so callers can pick it up.
 * The constructor first makes a tree of five configurations, then creates bus, ECU, module,
 * message, structure and signal elements by reflection, each selected in one configuration.
 * initialize then layers per-configuration selection overrides on top and sets signal lengths and
 * positions, message ids and structures, a cycle-time triggering, signal transfers and
 * transformations, and finally puts the modules into the ECU. All of this happens inside the
 * constructor; the two getters only expose the lists that were filled along the way.
 */
package de.evrirel.eedb.network.businessobjects;

import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.CANMessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.ReferringTriggeringsException;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.can.SignalTransfer;
import de.evrirel.eedb.network.businessobjects.communication.MessageSubInfo;
import de.evrirel.eedb.network.businessobjects.communication.StructureInfo;
import de.evrirel.eedb.network.businessobjects.gateway.Auf1SubTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.Auf1Transformation;
import de.evrirel.eedb.network.businessobjects.gateway.AusNSubTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.AusNTransformation;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.gateway.Zu1Transformation;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.evrirel.eedb.network.sessionmanagement.VersionHasParentsException;
import de.tellevo.inheritable.InheritableBoolean;
import de.tellevo.inheritable.InheritablePositiveBigDecimal;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class ConfigurableExample {

    /**
     * Every configuration made through createConfiguration, in creation order;
     * getNewConfigurations hands out this same list.
     */
    private final Collection<Configuration> newConfigurations = new ArrayList<Configuration>();
    /**
     * Every element successfully built by createElement, in creation order; a failed reflective
     * construction adds nothing here.
     */
    private final Collection<Element> newElements = new ArrayList<Element>();

    /**
     * The five configurations form a tree: Aktuell is the root, MLB and MQB derive from it, and B8
     * and D4 derive from MLB.
     */
    private final Configuration configurationAktuell;
    private final Configuration configurationMLB;
    private final Configuration configurationB8;
    private final Configuration configurationD4;
    private final Configuration configurationMQB;
    /**
     * Model elements created once in the constructor and wired together in initialize; all fields
     * are final, so they are set exactly once before initialize reads them.
     */
    private final CANBus canExtended;
    private final ECU ecu61;
    private final TransformationModule rlsTModul;
    private final ProcessingModule rlsVModul;
    private final ProcessingModule vm61;
    private final ProcessingModule vm64;
    private final CANMessage bvLinie01;
    private final CANMessage esp2;
    private final CANMessage rls01;
    private final MessageStructure bvLinieStruct;
    private final MessageStructure esp02Struct;
    private final MessageStructure mfg01Struct;
    private final MessageStructure rls01Struct;
    private final Signal esp02CHK;
    private final Signal esp02CRC;
    private final Signal lsAutobahnfahrlicht;
    private final Signal mfgKDFehler;
    private final Signal rsRegenfahrlicht;

    public ConfigurableExample() {
        // Parents are created before their children because each child is linked to an existing
        // super configuration at creation time.
        configurationAktuell = createConfiguration("Aktuell");
        configurationMLB = createConfiguration("MLB", configurationAktuell);
        configurationB8 = createConfiguration("B8", configurationMLB);
        configurationD4 = createConfiguration("D4", configurationMLB);
        configurationMQB = createConfiguration("MQB", configurationAktuell);
        // Each element is constructed from its name and marked selected in one configuration,
        // mostly MLB; ESP_02_Struct and the two ESP_02 signals are selected in the root Aktuell
        // instead.
        canExtended = createElement(CANBus.class, "CAN_Extended",
                configurationMLB);
        ecu61 = createElement(ECU.class, "SG_6_1", configurationMLB);
        rlsTModul = createElement(TransformationModule.class, "RLS_TModul",
                configurationMLB);
        rlsVModul = createElement(ProcessingModule.class, "RLS_VModul",
                configurationMLB);
        vm61 = createElement(ProcessingModule.class, "VM6_1", configurationMLB);
        vm64 = createElement(ProcessingModule.class, "VM6_4", configurationMLB);
        bvLinie01 = createElement(CANMessage.class, "BV_Linie_01",
                configurationMLB);
        esp2 = createElement(CANMessage.class, "ESP_02", configurationMLB);
        rls01 = createElement(CANMessage.class, "RLS_01", configurationMLB);
        bvLinieStruct = createElement(MessageStructure.class, "BV_Linie_Struct",
                configurationMLB);
        esp02Struct = createElement(MessageStructure.class, "ESP_02_Struct",
                configurationAktuell);
        mfg01Struct = createElement(MessageStructure.class, "MFG_01_Struct",
                configurationMLB);
        rls01Struct = createElement(MessageStructure.class, "RLS_01_Struct",
                configurationMLB);
        esp02CHK = createElement(Signal.class, "ESP_02_CHK",
                configurationAktuell);
        esp02CRC = createElement(Signal.class, "ESP_02_CRC",
                configurationAktuell);
        lsAutobahnfahrlicht = createElement(Signal.class,
                "LS_Autobahnfahrlicht", configurationMLB);
        mfgKDFehler = createElement(Signal.class, "MFG_KD_Fehler",
                configurationMLB);
        rsRegenfahrlicht = createElement(Signal.class, "RS_Regenfahrlicht",
                configurationMLB);
        // initialize must run after every field above is assigned, since it reads all of them.
        try {
            initialize();
        } catch (Exception e) {
            // Unchecked exceptions pass through as they are; checked ones such as
            // ReferringTriggeringsException are wrapped, so the constructor declares no checked
            // exception.
            throw (e instanceof RuntimeException) ? (RuntimeException)e : new RuntimeException(e);
        }
    }

    /**
     * Wires the elements in a fixed sequence: selection overrides and signal lengths, structure
     * layouts, message ids and structures, triggering, signal transfers, transformations, and last
     * the placement of modules in the ECU.
     */
    private void initialize() throws ReferringTriggeringsException {
        // Each signal gets a length plus explicit per-configuration overrides on top of its
        // creation-time selection; for example ESP_02_CHK is on in Aktuell but off in MQB, and
        // ESP_02_CRC is off in MLB.
        setUnselected(esp02CHK, configurationMQB);
        esp02CHK.setLength(1);
        setUnselected(esp02CRC, configurationMLB);
        esp02CRC.setLength(1);
        lsAutobahnfahrlicht.setLength(1);
        // LS_Autobahnfahrlicht was switched on in MLB at creation; here it is switched off in
        // Aktuell, B8 and MQB, so MLB holds the only explicit true and D4 has no explicit value of
        // its own.
        setUnselected(lsAutobahnfahrlicht, configurationAktuell);
        setUnselected(lsAutobahnfahrlicht, configurationB8);
        setUnselected(lsAutobahnfahrlicht, configurationMQB);
        mfgKDFehler.setLength(3);
        // MFG_KD_Fehler is off in Aktuell here and switched back on in MQB further below, on top
        // of its creation-time selection in MLB.
        setUnselected(mfgKDFehler, configurationAktuell);
        rsRegenfahrlicht.setLength(2);
        setUnselected(rsRegenfahrlicht, configurationAktuell);
        setUnselected(rsRegenfahrlicht, configurationB8);
        setUnselected(rsRegenfahrlicht, configurationMQB);

        // MQB overrides: the structures, messages, bus and modules that were selected in MLB are
        // switched off here, while ECU SG_6_1, VM6_1, ESP_02, MFG_01_Struct and MFG_KD_Fehler are
        // switched on.
        setUnselected(bvLinieStruct, configurationMQB);
        setUnselected(rls01Struct, configurationMQB);
        setUnselected(bvLinie01, configurationMQB);
        setUnselected(rls01, configurationMQB);
        setUnselected(canExtended, configurationMQB);
        setUnselected(rlsVModul, configurationMQB);
        setUnselected(vm64, configurationMQB);
        setSelected(ecu61, configurationMQB);
        setSelected(vm61, configurationMQB);
        setSelected(esp2, configurationMQB);
        setSelected(mfg01Struct, configurationMQB);
        setSelected(mfgKDFehler, configurationMQB);

        // Each structure gets a declared length, then one SignalPosition per added signal with a
        // start byte and a start bit; most returned positions are kept because the transfers and
        // sub-transformations below refer to them.
        bvLinieStruct.setDeclaredLength(2);
        SignalPosition bv_Linie_Struct_esp_02_CHK_SigPos = bvLinieStruct.addSignal(esp02CHK);
        bv_Linie_Struct_esp_02_CHK_SigPos.setStartBit(0);
        bv_Linie_Struct_esp_02_CHK_SigPos.setStartByte(1);
        SignalPosition bv_Linie_Struct_rs_Regenfahrlicht_SigPos = bvLinieStruct.addSignal(rsRegenfahrlicht);
        bv_Linie_Struct_rs_Regenfahrlicht_SigPos.setStartBit(1);
        bv_Linie_Struct_rs_Regenfahrlicht_SigPos.setStartByte(1);
        esp02Struct.setDeclaredLength(2);
        // ESP_02_CHK is added to both BV_Linie_Struct and ESP_02_Struct, so one signal has a
        // separate position object in each structure, with its own start bit.
        SignalPosition esp_02_Struct_esp_02_CHK_SigPos = esp02Struct.addSignal(esp02CHK);
        esp_02_Struct_esp_02_CHK_SigPos.setStartBit(1);
        esp_02_Struct_esp_02_CHK_SigPos.setStartByte(1);
        SignalPosition esp_02_Struct_esp_02_CRC_SigPos = esp02Struct.addSignal(esp02CRC);
        esp_02_Struct_esp_02_CRC_SigPos.setStartBit(1);
        esp_02_Struct_esp_02_CRC_SigPos.setStartByte(1);
        mfg01Struct.setDeclaredLength(2);
        SignalPosition mfg_01_Struct_mfg_KD_Fehler_SigPos = mfg01Struct.addSignal(mfgKDFehler);
        mfg_01_Struct_mfg_KD_Fehler_SigPos.setStartBit(0);
        mfg_01_Struct_mfg_KD_Fehler_SigPos.setStartByte(1);
        // This position is switched off in MQB even though both MFG_KD_Fehler and MFG_01_Struct
        // are switched on there, so selection is set per position as well as per element.
        mfg_01_Struct_mfg_KD_Fehler_SigPos.setSelected(configurationMQB,
                new InheritableBoolean(false));
        rls01Struct.setDeclaredLength(2);
        SignalPosition rls_01_Struct_ls_Autobahnfahrlicht_SigPos = rls01Struct.addSignal(lsAutobahnfahrlicht);
        rls_01_Struct_ls_Autobahnfahrlicht_SigPos.setStartBit(0);
        rls_01_Struct_ls_Autobahnfahrlicht_SigPos.setStartByte(1);
        SignalPosition rls_01_Struct_rs_Regenfahrlicht_SigPos = rls01Struct.addSignal(rsRegenfahrlicht);
        rls_01_Struct_rs_Regenfahrlicht_SigPos.setStartBit(1);
        rls_01_Struct_rs_Regenfahrlicht_SigPos.setStartByte(1);
        
        // The hex ids are 0x12 = 18, 0x1 = 1 and 0x22 = 34; each message is then linked to the
        // structure laid out above.
        bvLinie01.setProtocolId(0x12);
        esp2.setProtocolId(0x1);
        rls01.setProtocolId(0x22);
        bvLinie01.setMessageStructure(bvLinieStruct);
        esp2.setMessageStructure(esp02Struct);
        rls01.setMessageStructure(rls01Struct);
        
        // The triggering carries its cycle time per configuration: 80 is set in Aktuell and 40 in
        // D4, while MLB, B8 and MQB get no value of their own.
        CANMessageTriggering canMessageTriggering1 = new CANMessageTriggering();
        canMessageTriggering1.setMessage(bvLinie01);
        canMessageTriggering1.setCycleTime1Prim(configurationAktuell, new InheritablePositiveBigDecimal(new BigDecimal("80")));
        canMessageTriggering1.setCycleTime1Prim(configurationD4, new InheritablePositiveBigDecimal(new BigDecimal("40")));
        canExtended.addMessageTriggering(canMessageTriggering1);

        // Each transfer links a module to one signal position inside a message, with a direction
        // string, and passes null as the third argument. RLS_VModul sends the ESP_02 check signal
        // and receives both RLS_01 signals, VM6_1 sends both ESP_02 signals, and VM6_4 sends both
        // BV_Linie_01 signals.
        SignalTransfer rls_VModul_SigTrafo1 = rlsVModul.addSignalTransfer(esp2, esp_02_Struct_esp_02_CHK_SigPos, null);
        rls_VModul_SigTrafo1.setDirection("SEND");
        SignalTransfer rls_VModul_SigTrafo2 = rlsVModul.addSignalTransfer(rls01, rls_01_Struct_ls_Autobahnfahrlicht_SigPos, null);
        rls_VModul_SigTrafo2.setDirection("RECV");
        SignalTransfer rls_VModul_SigTrafo3 = rlsVModul.addSignalTransfer(rls01, rls_01_Struct_rs_Regenfahrlicht_SigPos, null);
        rls_VModul_SigTrafo3.setDirection("RECV");
        SignalTransfer vm_6_1_SigTrafo1 = vm61.addSignalTransfer(esp2, esp_02_Struct_esp_02_CHK_SigPos, null);
        vm_6_1_SigTrafo1.setDirection("SEND");
        SignalTransfer vm_6_1_SigTrafo2 = vm61.addSignalTransfer(esp2, esp_02_Struct_esp_02_CRC_SigPos, null);
        vm_6_1_SigTrafo2.setDirection("SEND");
        SignalTransfer vm_6_4_SigTrafo1 = vm64.addSignalTransfer(bvLinie01, bv_Linie_Struct_esp_02_CHK_SigPos, null);
        vm_6_4_SigTrafo1.setDirection("SEND");
        SignalTransfer vm_6_4_SigTrafo2 = vm64.addSignalTransfer(bvLinie01, bv_Linie_Struct_rs_Regenfahrlicht_SigPos, null);
        vm_6_4_SigTrafo2.setDirection("SEND");

        // The transformation module gets one port, named "1", which is used as both source and
        // destination by every transformation below.
        Port port1 = rlsTModul.addPort();
        port1.setName("1");
        // The Zu1 and Auf1 transformations both map ESP_02_Struct onto itself; only the Auf1 one
        // adds a sub-transformation, from the CHK position to the CRC position.
        Zu1Transformation zu1Transformation = rlsTModul.addZu1Transformation();
        zu1Transformation.setSourcePort(port1);
        zu1Transformation.setDestinationPorts(Collections.singleton(port1));
        zu1Transformation.setSourceInfo(new StructureInfo(esp02Struct));
        zu1Transformation.setDestinationInfo(new StructureInfo(esp02Struct));
        
        Auf1Transformation auf1Transformation = rlsTModul.addAuf1Transformation();
        auf1Transformation.setSourcePort(port1);
        auf1Transformation.setDestinationPorts(Collections.singleton(port1));
        auf1Transformation.setSourceInfo(new StructureInfo(esp02Struct));
        auf1Transformation.setDestinationInfo(new StructureInfo(esp02Struct));
        Auf1SubTransformation auf1SubTransformation = auf1Transformation.addSubTransformation();
        auf1SubTransformation.setSourceSubInfo(new MessageSubInfo(esp_02_Struct_esp_02_CHK_SigPos));
        auf1SubTransformation.setDestinationSubInfo(new MessageSubInfo(esp_02_Struct_esp_02_CRC_SigPos));
        
        // The two AusN transformations both target RLS_01_Struct and set their source port and
        // info per sub-transformation; they mirror each other, the first mapping Regenfahrlicht to
        // Autobahnfahrlicht and the second the reverse.
        AusNTransformation ausNTransformation1 = rlsTModul.addAusNTransformation();
        ausNTransformation1.setDestinationPorts(Collections.singleton(port1));
        ausNTransformation1.setDestinationInfo(new StructureInfo(rls01Struct));
        AusNSubTransformation ausNSubTransformation1 = ausNTransformation1.addSubTransformation();
        ausNSubTransformation1.setSourcePort(port1);
        ausNSubTransformation1.setSourceInfo(new StructureInfo(rls01Struct));
        ausNSubTransformation1.setSourceSubInfo(new MessageSubInfo(rls_01_Struct_rs_Regenfahrlicht_SigPos));
        ausNSubTransformation1.setDestinationSubInfo(new MessageSubInfo(rls_01_Struct_ls_Autobahnfahrlicht_SigPos));

        AusNTransformation ausNTransformation2 = rlsTModul.addAusNTransformation();
        ausNTransformation2.setDestinationPorts(Collections.singleton(port1));
        ausNTransformation2.setDestinationInfo(new StructureInfo(rls01Struct));
        AusNSubTransformation ausNSubTransformation2 = ausNTransformation2.addSubTransformation();
        ausNSubTransformation2.setSourcePort(port1);
        ausNSubTransformation2.setSourceInfo(new StructureInfo(rls01Struct));
        ausNSubTransformation2.setDestinationSubInfo(new MessageSubInfo(rls_01_Struct_rs_Regenfahrlicht_SigPos));
        ausNSubTransformation2.setSourceSubInfo(new MessageSubInfo(rls_01_Struct_ls_Autobahnfahrlicht_SigPos));

        // All four modules, the three processing modules and the transformation module, are added
        // to ECU SG_6_1 after their transfers and transformations are in place.
        ecu61.addModule(rlsVModul);
        ecu61.addModule(vm61);
        ecu61.addModule(vm64);
        ecu61.addModule(rlsTModul);
    }

    /**
     * Creates and records the configuration, then links it to its parent, so the parent must
     * already exist.
     */
    private Configuration createConfiguration(String configurationName,
            Configuration superConfiguration) {
        Configuration configuration = createConfiguration(configurationName);
        configuration.setSuperConfiguration(superConfiguration);
        return configuration;
    }

    /**
     * Makes a configuration with no super configuration set here and records it in
     * newConfigurations.
     */
    private Configuration createConfiguration(String name) {
        Configuration configuration = new Configuration(name);
        addConfiguration(configuration);
        return configuration;
    }

    private void setSelected(Element element, Configuration configuration) {
        setSelected(element, configuration, true);
    }

    private void setUnselected(Element element, Configuration configuration) {
        setSelected(element, configuration, false);
    }

    /**
     * Wraps the flag in an InheritableBoolean; a VersionHasParentsException is only printed, and
     * the caller carries on.
     */
    private void setSelected(Element element, Configuration configuration,
            boolean selected) {
        try {
            element.setSelected(configuration, new InheritableBoolean(selected));
        } catch (VersionHasParentsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the element by reflection, then selects it in the given configuration.
     */
    private <T extends Element> T createElement(Class<T> pClass, String name,
            Configuration configuration) {
        T t = createElement(pClass, name);
        setSelected(t, configuration);
        return t;
    }

    /**
     * pClass needs a public constructor that takes the name as its only String argument; on any
     * reflective failure the stack trace is printed, nothing is recorded and null is returned.
     */
    private <T extends Element> T createElement(Class<T> pClass, String name) {
        try {
            Constructor<T> constructor = pClass.getConstructor(String.class);
            T t = constructor.newInstance(name);
            newElements.add(t);
            return t;
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void addConfiguration(Configuration configuration) {
        newConfigurations.add(configuration);
    }

    /**
     * Returns the internal list itself, not a copy, so changes made by callers show up here.
     */
    public Collection<Configuration> getNewConfigurations() {
        return newConfigurations;
    }

    /**
     * Like getNewConfigurations, this hands out the internal element list directly.
     */
    public Collection<Element> getNewElements() {
        return newElements;
    }
}
