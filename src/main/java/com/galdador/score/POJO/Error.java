package com.galdador.score.POJO;

// Data/Results class
public class Error {

  /**
   * Capitalised field name is kept as is, so it maps to a "Message" key.
   */
  public String Message;

}
