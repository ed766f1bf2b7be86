/*
 * Wraps a data object whose inner class declares no fields.
 */
package com.galdador.score.POJO;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

public class User {
	
	public User() {		
	}
	
	public class Data{	
		@JsonIgnoreProperties
		public Data(){		
		}
	}
	
	public Data data;	
}
