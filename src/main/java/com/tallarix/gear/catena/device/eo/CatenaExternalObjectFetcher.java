/*
 * Fetches external objects for the device it is built with, either straight from that device's
 * client or through the external-object table of the device's parameter table.
 * requestExternalObject does the transfer: it streams payload chunks for one OID, joins their
 * bytes in arrival order and builds an ExternalObject. The getExternalObject overloads sit on top
 * and decide whether to read the table, refresh it or bypass it. The int overloads only convert
 * with OIDUtils.getFrom and forward.
 */
package com.tallarix.gear.catena.device.eo;

import catena.core.externalobject.ExternalObjectPayload;
import catena.core.parameter.DataPayload;

import com.tallarix.gear.catena.device.CatenaDevice;
import com.tallarix.gear.device.ExternalObject;
import com.tallarix.gear.device.ExternalObjectException;
import com.tallarix.gear.device.ExternalObjectTable;
import com.tallarix.gear.device.IExternalObjectFetcher;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.ParamTable;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.Map;

@SuppressWarnings("unused")
public class CatenaExternalObjectFetcher implements IExternalObjectFetcher {

	private CatenaDevice ownerDevice;
	
	public CatenaExternalObjectFetcher(CatenaDevice device) {
		this.ownerDevice = device;
	}
	
	protected ExternalObject requestExternalObject(ObjectID oid) throws ExternalObjectException {
		String oidStr = oid.toString();
		// The client path must start with the device's struct path separator, so it is prefixed
		// only when missing and never doubled.
		if (!oidStr.startsWith(ownerDevice.getStructPathSeparator()))
			oidStr = ownerDevice.getStructPathSeparator() + oid;
		Iterator<ExternalObjectPayload> it = ownerDevice.getClient().requestExternalObject(ownerDevice.getSlot(), oidStr);
		// A null iterator from the client means no object, which is reported as null rather than
		// as an exception.
		if (it == null)
			return null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Map<String, String> metadata = null;
			while (it.hasNext()) {
				ExternalObjectPayload payload = it.next();
				DataPayload data = payload.getPayload();
				// Metadata is overwritten on each chunk, so only the last chunk's "eo-type"
				// counts; with zero chunks it stays null and the type stays at 5.
				metadata = data.getMetadataMap();
				baos.write(data.getPayload().toByteArray());
			}
			baos.close();
			
			// default, just in case
			Integer type = 5;
			// A non-numeric "eo-type" makes parseInt throw, and the catch below wraps that in an
			// ExternalObjectException.
			String legacyType = metadata != null ? metadata.get("eo-type") : null;
			if (legacyType != null)
				type = Integer.parseInt(legacyType);

			
			ExternalObject o = new ExternalObject(oid, type);
			o.setBytes(baos.toByteArray(), 0);
			return o;
		} catch (Exception e) {
			throw new ExternalObjectException(e);
		}
	}
	
	/**
	 * With storeInCache false the table is neither read nor written. A null parameter table yields
	 * null. An existing entry is returned only if it is valid and forceRefresh is false; otherwise
	 * it is invalidated and refetched.
	 */
	public ExternalObject getExternalObject(ObjectID oid, boolean storeInCache, boolean forceRefresh)
			throws ExternalObjectException {
		try {
			if (!storeInCache) {
				return requestExternalObject(oid);
			}
			
			ParamTable pt = ownerDevice.getParams();
			if (pt == null) 
				return null;
			
			ExternalObjectTable eot = pt.getExternalObjectTable();
			if (eot != null) {
				ExternalObject eo = eot.get(oid);
				if (eo == null || (eo.isValid() && !forceRefresh)) {
					if (eo != null)
						return eo;
				} else {
					eo.invalidate();
				}
				
				// refresh the cache
				eo = requestExternalObject(oid);
				// storeInCache is always true here; a null fetch leaves any invalidated entry in
				// the table and returns null.
				if (storeInCache && eo != null) {
					eot.put(eo);
				}
				
				// do return eo, even if it's null from the client
				return eo;
				
			} else {
				// if our params do not have an external object table backing the EOs, go to the client
				return requestExternalObject(oid);
			}
			
		} catch (Exception e) {
			// Every failure, including one already wrapped by requestExternalObject, is rethrown
			// with the OID and only the message text.
			throw new ExternalObjectException(oid, e.getMessage());
		}
	}
	
	/**
	 * Forwards with storeInCache true, which then forwards with forceRefresh true, so this
	 * overload always refetches.
	 */
	public ExternalObject getExternalObject(ObjectID oid) throws ExternalObjectException {
		return getExternalObject(oid, true);
	}

	public ExternalObject getExternalObject(ObjectID oid, boolean storeInCache) throws ExternalObjectException {
		return getExternalObject(oid, storeInCache, true);
	}

	/**
	 * Reports no cached entries, whatever the parameter table's external-object table holds.
	 */
	public boolean containsInCache(int oid) {
		return false;
	}

	public boolean isCacheEmpty() {
		return true;
	}

	
	/* int forwarders */
	
	public ExternalObject getExternalObject(int oid, boolean storeInCache, boolean forceRefresh)
			throws ExternalObjectException {
		return getExternalObject(OIDUtils.getFrom(oid), storeInCache, forceRefresh);
	}

	public ExternalObject getExternalObject(int oid) throws ExternalObjectException {
		return getExternalObject(OIDUtils.getFrom(oid));
	}

	public ExternalObject getExternalObject(int oid, boolean storeInCache) throws ExternalObjectException {
		return getExternalObject(OIDUtils.getFrom(oid), storeInCache);
	}
	
}
