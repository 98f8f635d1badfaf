/*
 * Fills a CatenaDevice from a protobuf Device definition; CatenaDevice calls deserializeDevice
 * while initializing from a Device component. It sets the device's locale info and multi-set flag,
 * then builds the menus, stores the shared constraints, and adds the params and commands. Locale
 * info is set first because menu deserialization reads it back through getLocaleInfo.
 */
package com.tallarix.gear.catena.device;

import catena.core.constraint.Constraint;
import catena.core.device.Device;
import catena.core.menu.MenuGroup;
import catena.core.parameter.Param;

import com.tallarix.gear.catena.device.constraint.ConstraintDeserializer;
import com.tallarix.gear.catena.device.language.LanguagePackDeserializer;
import com.tallarix.gear.catena.device.menu.menugroup.MenuGroupDeserializer;
import com.tallarix.gear.catena.device.param.ParamDeserializer;
import com.tallarix.gear.dashlight.i18n.LanguagePack;
import com.tallarix.gear.dashlight.i18n.LocaleManager;
import com.tallarix.gear.dashlight.i18n.MutableDeviceLocaleInfo;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.ParameterEncodingException;

import java.util.Map;

public class DeviceDeserializer {
    /**
     * Created on the first getInstance call and reused after that; it holds no per-device state.
     */
    private static DeviceDeserializer instance = null;
    public static DeviceDeserializer getInstance() {
        if (instance == null) {
            instance = new DeviceDeserializer();
        }
        return instance;
    }

    private DeviceDeserializer() {
    }

    public void deserializeDevice(CatenaDevice catenaDevice, Device deviceDefinition) throws ParameterEncodingException {
        processLanguagePacks(catenaDevice, deviceDefinition);
        processMultiSetEnabled(catenaDevice, deviceDefinition);

        // Each menu group is passed with its map key and the locale info set by
        // processLanguagePacks, so that call must come first.
        for (Map.Entry<String, MenuGroup> groupEntry : deviceDefinition.getMenuGroupsMap().entrySet()) {
            catenaDevice.setDeviceMenu(MenuGroupDeserializer.deserializeDeviceMenu(groupEntry.getKey(), groupEntry.getValue()
                    , catenaDevice.getLocaleInfo()));
        }

        processSharedConstraints(catenaDevice, deviceDefinition);
        processParameters(catenaDevice, deviceDefinition);
        processCommands(catenaDevice, deviceDefinition);
    }

    private void processSharedConstraints(CatenaDevice catenaDevice, Device deviceDefinition) {
        Map<String, Constraint> sharedConstraintsMap = deviceDefinition.getConstraintsMap();
        for (Map.Entry<String, Constraint> entry : sharedConstraintsMap.entrySet()) {
            // During initialization CatenaDevice has already cleared sharedConstraints, so
            // updateConstraint finds no earlier entry and only stores the new constraint.
            catenaDevice.updateConstraint(OIDUtils.getFrom(entry.getKey()), ConstraintDeserializer.deserializeConstraint(catenaDevice, entry.getValue()));
        }
    }

    private void processParameters(CatenaDevice catenaDevice, Device deviceDefinition) throws ParameterEncodingException {
        Map<String, Param> paramMap = deviceDefinition.getParamsMap();
        for (Map.Entry<String, Param> entry : paramMap.entrySet()) {
            // Map keys are OID strings turned into ObjectIDs, and the device itself owns each
            // param.
            catenaDevice.putParam(ParamDeserializer.deserializeParam(catenaDevice, entry.getValue(), OIDUtils.getFrom(entry.getKey())));
        }
    }

    private void processCommands(CatenaDevice catenaDevice, Device deviceDefinition) throws ParameterEncodingException {
        Map<String, Param> commandMap = deviceDefinition.getCommandsMap();
        for (Map.Entry<String, Param> entry : commandMap.entrySet()) {
            // Unlike params, commands are owned by the device's command table, and they go in
            // through putCommand.
            catenaDevice.putCommand(ParamDeserializer.deserializeParam(catenaDevice.getCommands(), entry.getValue(), OIDUtils.getFrom(entry.getKey())));
        }
    }

    private void processMultiSetEnabled(CatenaDevice catenaDevice, Device deviceDefinition) {
        // Overwrites the device's default of true with the definition's flag.
        catenaDevice.setMultiSetEnabled(deviceDefinition.getMultiSetEnabled());
    }

    private void processLanguagePacks(CatenaDevice catenaDevice, Device deviceDefinition) {
        Map<String, LanguagePack> packs = LanguagePackDeserializer.deserializeLanguagePacks(deviceDefinition.getLanguagePacks());
        // Uses the preferred language from the application-wide default locale, not anything in
        // the device definition.
        String language = LocaleManager.getDefault().getDefaultLocaleInfo().getPreferredLanguage();
        MutableDeviceLocaleInfo localeInfo = new MutableDeviceLocaleInfo(language, packs);
        catenaDevice.setLocaleInfo(localeInfo);
    }
}
