/*
 * Contact-card message, type 6, whose content is vCard text: parsing keeps the first contact
 * VcardImporter returns, and building composes a vCard string from that contact.
 */
package com.message.data;

import com.message.util.tools.ABContact;
import com.message.vcard.VCardComposer;
import com.message.vcard.VcardImporter;

import java.util.List;

public class ContactMessage extends BaseMessage {

	public ABContact contact;

	public ContactMessage() {
		type = 6;
	}

	@Override
	public void parseContent(String content) {
		VcardImporter inputer = new VcardImporter();
		List<ABContact> personList = inputer.parse(content);
		// An empty result leaves contact unchanged.
		if (personList.size() >= 1) {
			contact = personList.get(0);
		}
	}

	@Override
	public String buildContent() {
		VCardComposer composer = new VCardComposer();
		return composer.generateVCardStringWithContact(contact);
	}
}
