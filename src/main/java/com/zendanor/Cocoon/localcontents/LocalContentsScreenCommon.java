/*
 * Shared string keys for the object id, server UDN and server name parameters.
 */
package com.zendanor.Cocoon.localcontents;

public interface LocalContentsScreenCommon {

    public static final String PARAM_OBJECT_ID = "object_id";
    public static final String PARAM_SERVER_UDN = "server_udn";
    public static final String PARAM_SERVER_NAME = "server_name";
}
