/*
 * Status reply whose data holds an app version and a cut_of_date string.
 */
package com.galdador.score.POJO;

public class General {

  public class Data {
    public String app_version;
    public String cut_of_date;
  }
  public Data data;
  public String status;
}
