/*
 * Keeps the client-side table of supported EAP methods, mapping each EAPType to the class name of
 * its handler, together with the subset currently enabled and the type last chosen. The
 * constructor registers the built-in handlers and enables all of them, and removeEnabledEAPType
 * and setEnabledEAPTypes narrow that set, always filtered against the table. createClient later
 * looks up the class name and builds the handler by reflection, passing the RADIUSClient as its
 * sole argument and recording the type as current. The table is a synchronized LinkedHashMap, so
 * lists keep registration order and whole-map iterations lock it.
 */
package com.brilafen.radclient4.auth.eap;

import com.brilafen.radclient4.RADIUSClient;
import com.brilafen.radclient4.auth.eap.gtc.client.EAPGTCClient;
import com.brilafen.radclient4.auth.eap.leap.client.LEAPClient;
import com.brilafen.radclient4.auth.eap.md5.client.EAPMD5Client;
import com.brilafen.radclient4.auth.eap.mschapv2.client.EAPMSCHAPV2Client;
import com.brilafen.radclient4.auth.eap.tls.client.EapTlsClient;
import com.brilafen.radclient4.auth.eap.tls.peap.client.PEAPClient;
import com.brilafen.radclient4.auth.eap.tls.ttls.client.TTLSClient;
import com.brilafen.radclient4.auth.eap.tls.ttls.client.EAPTypeHandler;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class EAPTypeClientParameters implements EAPParameters {
    /**
     * Insertion order here is the order getSupportedEAPTypes returns: TTLS, TLS, PEAP, MSCHAPV2,
     * GTC, MD5, LEAP.
     */
    private Map<EAPType, String> classNames = Collections.synchronizedMap(new LinkedHashMap<EAPType, String>());
    private EAPType[] enabledTypes;
    private EAPType currentEAPType;

    public EAPTypeClientParameters() throws EAPException {
        // Register the client class name of each supported EAP type; the class is
        // later instantiated by reflection in createClient.

        String eapTypeClass = new TTLSClient().getClass().getName();
        addSupportedType(TTLSClient.getEAPType(), eapTypeClass);

        // EapTlsClient is asked for its type through an instance, while the other handlers expose
        // a static getEAPType.
        EapTlsClient tlsClient = new EapTlsClient();
        eapTypeClass = tlsClient.getClass().getName();
        addSupportedType(tlsClient.getEAPType(), eapTypeClass);

        eapTypeClass = new PEAPClient().getClass().getName();
        addSupportedType(PEAPClient.getEAPType(), eapTypeClass);

        eapTypeClass = new EAPMSCHAPV2Client().getClass().getName();
        addSupportedType(EAPMSCHAPV2Client.getEAPType(), eapTypeClass);

        eapTypeClass = new EAPGTCClient().getClass().getName();
        addSupportedType(EAPGTCClient.getEAPType(), eapTypeClass);

        eapTypeClass = new EAPMD5Client().getClass().getName();
        addSupportedType(EAPMD5Client.getEAPType(), eapTypeClass);

        eapTypeClass = new LEAPClient().getClass().getName();
        addSupportedType(LEAPClient.getEAPType(), eapTypeClass);

        // Holds the map's lock while copying its keys, so the snapshot reflects a single state of
        // the table.
        synchronized (classNames) {
            List<EAPType> supportedEAPTypes = new ArrayList<EAPType>(classNames.keySet());
            setEnabledEAPTypes(supportedEAPTypes.toArray(new EAPType[0]));
        }
    }

    /**
     * IETF types below 4 (UNDEFINED, IDENTITY, NOTIFICATION, NAK) are never registered, so a
     * handler reporting one of them is silently ignored.
     */
    private void addSupportedType(EAPType eapType, String eapTypeClass) {
        if (eapType.getVendorId() == 0) {
            // IETF type
            if (eapType.getType() < 4) {
                // Control types, skip
                return;
            }
        }
        classNames.put(eapType, eapTypeClass);
    }

    /**
     * Drops the type from the supported table itself, not only from the enabled list, then
     * re-enables every remaining supported type, which discards any narrower selection made
     * earlier. Control types are ignored. If the table ends up empty, the exception is thrown
     * after the removal, leaving the map empty and enabledTypes as it was.
     */
    public final void removeEnabledEAPType(EAPType eapType) throws EAPException {
        if (eapType.getVendorId() == 0) {
            if (eapType.getType() < 4) {
                // Control types, skip
                return;
            }
        }
        classNames.remove(eapType);
        if (classNames.size() == 0) {
            throw new EAPException("No EAP types remain active.");
        }
        synchronized (classNames) {
            List<EAPType> supportedEAPTypes = new ArrayList<EAPType>(classNames.keySet());
            this.setEnabledEAPTypes(supportedEAPTypes.toArray(new EAPType[0]));
        }
    }

    @Override
    public final void setEAPType(EAPType eapType) {
        currentEAPType = eapType;
    }

    @Override
    public final Entity getEntity() {
        return Entity.Client;
    }

    @Override
    public final EAPType getEAPType() {
        return currentEAPType;
    }

    public final EAPType[] getSupportedEAPTypes() {
        List<EAPType> types = new ArrayList<EAPType>();
        types.addAll(classNames.keySet());
        return types.toArray(new EAPType[0]);
    }

    public final String[] getSupportedEAPTypeNames() {
        EAPType[] types = getSupportedEAPTypes();
        String[] names = new String[types.length];
        for (int index = 0; index < types.length; index++) {
            names[index] = types[index].toString();
        }
        return names;
    }

    public final boolean contains(int type) {
        return contains(0, type);
    }

    public final boolean contains(int vendor, int type) {
        return contains(new EAPType(vendor, type));
    }

    public final boolean contains(EAPType eapType) {
        return classNames.containsKey(eapType);
    }

    /**
     * Keeps only types present in the table, in the caller's order. For example, [MD5, IDENTITY,
     * MD5] yields [MD5, MD5], since IDENTITY is never registered and duplicates are not removed.
     */
    public final void setEnabledEAPTypes(EAPType[] eapTypes) {
        List<EAPType> list = new ArrayList<EAPType>();
        for (int index = 0; index < eapTypes.length; index++) {
            if (contains(eapTypes[index])) {
                list.add(eapTypes[index]);
            }
        }
        enabledTypes = list.toArray(new EAPType[0]);
    }

    /**
     * Returns the stored array itself, so a caller's changes to its elements show up here.
     */
    public final EAPType[] getEnabledEAPTypes() {
        if (enabledTypes == null) {
            // By default, everything is enabled
            enabledTypes = getSupportedEAPTypes();
        }
        return enabledTypes;
    }

    /**
     * The handler class needs a public constructor whose one parameter type is exactly the runtime
     * class of radiusClient, because getConstructor matches types exactly. The current type is set
     * before construction, so it changes even if creation fails. Any reflective failure is
     * rethrown as EAPException, keeping only the message.
     */
    protected final EAPTypeHandler createClient(EAPType eapType, RADIUSClient radiusClient) throws Exception {
        if (!contains(eapType)) {
            throw new EAPException("EAP type " + eapType + " is not defined.");
        }
        String className = classNames.get(eapType);
        currentEAPType = eapType;
        EAPTypeHandler auth = null;
        try {
            Class<?> clazz = Class.forName(className);
            Class<?>[] parameterTypes = new Class<?>[1];
            parameterTypes[0] = radiusClient.getClass();
            Object[] parms = new Object[1];
            parms[0] = radiusClient;

            @SuppressWarnings("unchecked")
            Constructor<? extends EAPTypeHandler> constructor = (Constructor<? extends EAPTypeHandler>) clazz.getConstructor(parameterTypes);
            auth = constructor.newInstance(parms);
        }
        catch (Exception e) {
            throw new EAPException("EAP type " + eapType + " " + e.getMessage());
        }
        return auth;
    }

    public final EAPType getType() {
        return currentEAPType;
    }

    @Override
    public final String toString() {
        // Iterating a synchronized map's key set needs an explicit lock on the map, as done below.
        String result = "EAPClientParameters:\nCurrent EAP type: " + currentEAPType + "\nSupported:\n";

        synchronized (classNames) {
            for (EAPType supported : classNames.keySet()) {
                result += "  " + supported + " Class: " + classNames.get(supported) + "\n";
            }
        }
        result += "Enabled: ";
        EAPType[] types = getEnabledEAPTypes();
        for (int index = 0; index < types.length; index++) {
            result += " " + types[index];
        }
        result += "\n";
        return result;
    }
}
