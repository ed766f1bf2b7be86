/*
 * Error reply with a status code, a message and an errors map from each key to its list of
 * messages; the map starts empty rather than null.
 */
package com.galdador.score.POJO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ErrorGeneric {

	public Map<String, ArrayList<String>> errors = new HashMap<String, ArrayList<String>>();
	public String status_code;
	public String message;

	public ErrorGeneric() {
	}

}
