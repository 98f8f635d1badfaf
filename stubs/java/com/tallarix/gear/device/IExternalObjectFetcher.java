/*
 * Stand-in for the host program's external-object fetcher interface (the host is not part of
 * this project).
 */
package com.tallarix.gear.device;

import com.tallarix.gear.param.ObjectID;

public interface IExternalObjectFetcher {

	ExternalObject getExternalObject(ObjectID oid, boolean storeInCache, boolean forceRefresh) throws ExternalObjectException;
}
