package com.tormelia.common.request;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A JSONObject that can be passed where a Serializable is required.
 */
public class DbObject extends JSONObject implements Serializable {
}
