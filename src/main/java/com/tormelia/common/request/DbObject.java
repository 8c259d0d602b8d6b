package com.tormelia.common.request;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSONObject that can be passed where a Serializable is required. JSONObject itself is not
 * Serializable, so its fields travel as the object's JSON text.
 */
public class DbObject extends JSONObject implements Serializable {
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(toString());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		try {
			JSONObject read = new JSONObject((String) in.readObject());
			for (Iterator<String> keys = read.keys(); keys.hasNext(); ) {
				String key = keys.next();
				put(key, read.get(key));
			}
		} catch (JSONException e) {
			throw new InvalidObjectException(e.getMessage());
		}
	}
}
