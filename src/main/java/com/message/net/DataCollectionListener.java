/*
 * Callbacks for data-collection replies to a receiving kid: a result with a note, classification
 * content, and data content.
 */
package com.message.net;

public interface DataCollectionListener {
	public boolean DataCollectionResultCome(String recvKid, int result, String note);

	public boolean DataCollectionClassificationCome(String recvKid, int result, String content);

	public boolean DataCollectionDataCome(String recvKid, int result, String content);
}
