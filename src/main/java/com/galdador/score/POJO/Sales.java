/*
 * Sales account record: account name and number, bank name and entry date, all as text.
 */
package com.galdador.score.POJO;

public class Sales {	
  public String account_name;
  public String entry_date;
  public String bank_name;
  public String account_no;
  
	public Sales() {
		
	}
}
