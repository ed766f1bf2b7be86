/*
 * Reply whose data nests a sales entry with its own status and sales_user_id, beside an outer
 * status.
 */
package com.galdador.score.POJO;

public class ResetStatus {
	class Sales {
		public String status;
		public String sales_user_id;
	}

	public class Reset {
		public Sales sales;

		Reset() {
		}
	}

	public Reset data;
	public String status;
}
