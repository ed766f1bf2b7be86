/*
 * Serial-number upload kept in local storage through SugarRecord: partner, serial, invoice
 * details, image references, a status code, and saved, sent and synced times. SNComparatorStatus
 * and SNComparatorDate sort these records.
 */
package com.galdador.score.POJO;

import com.orm.SugarRecord;
import com.yk.common.TimeUtils;

@SuppressWarnings("serial")
public class UploadSN extends SugarRecord<UploadSN> {
	
	public static final String STATUS_LOCAL = "0";
	public static final String STATUS_SENT = "1";
	public static final String STATUS_PROCESSED = "2"; 
	/**
	 * Code 3 adds a failed server result to the 0–2 scale described below.
	 */
	public static final String STATUS_PROCESSED_FAILED = "3";
	
	public String partnerId;
	public String notes;
	public String serialNumber;
	public String productImage;
	public String snImage;
	public String invoiceNumber;
	public Long invoiceDate;
	public String inputType;
	/* 0 : Not Sent Yet/Still on queue, 1 : Successfully Sent to Server,  2 : Processed in the Server*/
	public String status;
	public Long saved_at;
	public Long sent_at;
	public Long synced_at;
    

	public UploadSN() {
	}
	
	/**
	 * Joins the invoice date run through TimeUtils.timeStampToYYYYMMDD, the serial and the partner
	 * id with underscores; serial SN1 and partner P7 give <date>_SN1_P7_photo_product.jpg.
	 */
	public String getPhotoProductName() {
         return TimeUtils.timeStampToYYYYMMDD(this.invoiceDate + "") + 
        		 "_" + this.serialNumber + "_" + this.partnerId + "_photo_product.jpg";
    }
	
	/**
	 * Same pattern, ending in _photo_barcode.jpg.
	 */
	public String getPhotoBarcodeName() {
		return TimeUtils.timeStampToYYYYMMDD(this.invoiceDate + "") + 
       		 "_" + this.serialNumber + "_" + this.partnerId + "_photo_barcode.jpg";	
	}
	
}
