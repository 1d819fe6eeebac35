/*
 * Copies one contact between the Android contacts provider and an ABContact object, in both
 * directions. Reading starts at getContactInfo, which takes the contact's id and passes it to
 * readContactData. That method walks every Data row of the contact and sends each row, by MIME
 * type, to a reader that stores fields into numbered ABContact properties. Saving goes through
 * saveContact, which builds one operation list: a raw-contact insert first, then data-row inserts
 * that back-reference it, all applied in one applyBatch call. Static label tables, filled once at
 * class load, translate between the provider's integer TYPE and PROTOCOL columns and the text
 * labels ABContact keeps; type 0 or protocol -1 means a custom label carried as text.
 */
package com.message.util.tools;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class AndroidContactHelper {
	/**
	 * Tag for the log lines written when a birthday fails to parse or the save batch throws.
	 */
	static final String logTag = AndroidContactHelper.class.getSimpleName();

	/**
	 * Maps label text to the integer written to and read from Phone.TYPE. Keys are upper case but
	 * lookups ignore case, and each value appears once, so the reverse lookup finds at most one
	 * label.
	 */
	private static HashMap<String, Integer> phoneTypes;

	/**
	 * Called only from the static block, so the table exists before any lookup runs.
	 */
	private static void initPhoneTypes() {
		phoneTypes = new HashMap<String, Integer>();
		phoneTypes.put("HOME", 1);		//HOME
		phoneTypes.put("WORK", 3);		//WORK
		phoneTypes.put("MOBILE", 2);		//MOBILE
		phoneTypes.put("HOME_FAX", 5);	//fax home
		phoneTypes.put("WORK_FAX", 4);	//fax work
		phoneTypes.put("OTHER_FAX", 13); //fax other
		phoneTypes.put("MAIN", 12);		//main
		phoneTypes.put("PAGER", 6);		//pager 
		phoneTypes.put("OTHER", 7);		//other
	}

	/**
	 * Label table for Email.TYPE, with the same lookup rules as phoneTypes.
	 */
	private static HashMap<String, Integer> emailTypes;

	private static void initEmailTypes() {
		emailTypes = new HashMap<String, Integer>();
		emailTypes.put("HOME", 1);
		emailTypes.put("WORK", 2);
		emailTypes.put("OTHER", 3);
	}

	/**
	 * Label table for StructuredPostal.TYPE.
	 */
	private static HashMap<String, Integer> addressTypes;

	private static void initAddressTypes() {
		addressTypes = new HashMap<String, Integer>();
		addressTypes.put("HOME", 1);
		addressTypes.put("WORK", 2);
		addressTypes.put("OTHER", 3);
	}

	/**
	 * Uses different integers from the other tables for the same keys, so each table must only be
	 * paired with its own column.
	 */
	private static HashMap<String, Integer> urlTypes;

	private static void initUrlTypes() {
		urlTypes = new HashMap<String, Integer>();
		urlTypes.put("HOME", 4);
		urlTypes.put("WORK", 5);
		urlTypes.put("OTHER", 7);
	}

	/**
	 * Label table for Im.TYPE, kept apart from imProtocols, which fills a different column.
	 */
	private static HashMap<String, Integer> imTypes;
	private static void initImTypes() {
		imTypes = new HashMap<String, Integer>();
		imTypes.put("HOME", 1);
		imTypes.put("WORK", 2);
		imTypes.put("OTHER", 3);
	}

	/**
	 * Maps service names to Im.PROTOCOL values. A name not listed becomes -1 in protocolOf and is
	 * stored as custom protocol text.
	 */
	private static HashMap<String, Integer> imProtocols;
	private static void initImProtocols() {
		imProtocols = new HashMap<String, Integer>();
		imProtocols.put("AIM", 0);
		imProtocols.put("GoogleTalk", 5);
		imProtocols.put("ICQ", 6);
		imProtocols.put("Jabber", 7);
		imProtocols.put("MSN", 1);
		imProtocols.put("Netmeeting", 8);
		imProtocols.put("QQ", 4);
		imProtocols.put("Skype", 3);
	}

	static {
		// Runs once at class load; every lookup helper below assumes these maps are already
		// filled.
		initPhoneTypes();
		initEmailTypes();
		initAddressTypes();
		initUrlTypes();
		initImTypes();
		initImProtocols();
	}

	// Case-insensitive key lookup; null when no key matches
	private static Integer findValueIgnoreCase(HashMap<String, Integer> mapTable, String foundKey) {
		// Linear scan comparing with equalsIgnoreCase, so "mobile" and "Mobile" both match the key
		// "MOBILE"; findValueIgnoreCase(phoneTypes, "mobile") returns 2.
		for (String key : mapTable.keySet()) {
			if (foundKey.equalsIgnoreCase(key)) {
				return mapTable.get(key);
			}
		}
		return null;
	}

	/**
	 * Reverse lookup: returns the key whose value equals foundValue, e.g.
	 * findLabelByValue(phoneTypes, 13) gives "OTHER_FAX", or null when no value matches.
	 */
	private static String findLabelByValue(HashMap<String, Integer> mapTable, int foundValue) {
		String label;
		for (Iterator<String> it = mapTable.keySet().iterator(); it.hasNext(); ) {
			label = it.next();
			if (foundValue == mapTable.get(label)) {
				return label;
			}
		}
		return null;
	}

	/**
	 * A known label gives its table value; any other label gives 0, which addPhoneOp pairs with
	 * the label text as a custom label. "Car" gives 0.
	 */
	private static int phoneTypeOf(String label) {
		Integer type = findValueIgnoreCase(phoneTypes, label);
		return type == null ? 0 : type;
	}

	/**
	 * Three cases: type 0 takes the custom text from the row's Phone.LABEL column, a value in the
	 * table gives its key, and any other value falls back to "OTHER". For example, 2 gives
	 * "MOBILE" and 9 gives "OTHER".
	 */
	private static String phoneLabelOf(int type, Cursor cursor) {
		return (type == 0)? getColumnString(cursor, Phone.LABEL) : findLabelByValue(phoneTypes, type) != null? findLabelByValue(phoneTypes, type) : "OTHER";
	}

	/**
	 * Same rule as phoneTypeOf: "work" gives 2, an unlisted label gives 0.
	 */
	private static int emailTypeOf(String label) {
		Integer type = findValueIgnoreCase(emailTypes, label);
		return type == null ? 0 : type;
	}

	/**
	 * Type 0 reads Email.LABEL from the current row; 3 gives "OTHER".
	 */
	private static String emailLabelOf(int type, Cursor cursor) {
		return (type == 0)? getColumnString(cursor, Email.LABEL) : findLabelByValue(emailTypes, type) != null? findLabelByValue(emailTypes, type) : "OTHER";
	}

	/**
	 * An unlisted label gives 0, so addAddressOp keeps it as custom text.
	 */
	private static int addressTypeOf(String label) {
		Integer type = findValueIgnoreCase(addressTypes, label);
		return type == null ? 0 : type;
	}

	/**
	 * Type 0 reads StructuredPostal.LABEL; a value outside 1 to 3 gives "OTHER".
	 */
	private static String addressLabelOf(int type, Cursor cursor) {
		return (type == 0)? getColumnString(cursor, StructuredPostal.LABEL) : findLabelByValue(addressTypes, type) != null? findLabelByValue(addressTypes, type) : "OTHER";

	}

	/**
	 * Looks up urlTypes, so "home" gives 4 here rather than 1.
	 */
	private static int urlTypeOf(String label) {
		Integer type = findValueIgnoreCase(urlTypes, label);
		return type == null ? 0 : type;
	}

	/**
	 * 5 gives "WORK", while 1, which is absent from urlTypes, gives "OTHER".
	 */
	private static String urlLabelOf(int type, Cursor cursor) {
		return (type == 0)? getColumnString(cursor, Website.LABEL) : findLabelByValue(urlTypes, type) != null? findLabelByValue(urlTypes, type) : "OTHER";
	}

	/**
	 * An unlisted label gives 0, stored by addImOp as custom Im.LABEL text.
	 */
	private static int imTypeOf(String label) {
		Integer type = findValueIgnoreCase(imTypes, label);
		return type == null ? 0 : type;
	}

	/**
	 * Type 0 reads Im.LABEL; 2 gives "WORK".
	 */
	private static String imLabelOf(int type, Cursor cursor) {
		return (type == 0)? getColumnString(cursor, Im.LABEL) : findLabelByValue(imTypes, type) != null? findLabelByValue(imTypes, type) : "OTHER";
	}

	/**
	 * Unknown services give -1, not 0, because 0 is the table value for "AIM". For example,
	 * "skype" gives 3 and "Foo" gives -1.
	 */
	private static int protocolOf(String service) {
		Integer protocol = findValueIgnoreCase(imProtocols, service);
		return protocol == null ? -1 : protocol;
	}

	/**
	 * -1 reads Im.CUSTOM_PROTOCOL from the row, a listed value gives its name, and a value such as
	 * 2, which is not in the table, gives "Unknown".
	 */
	private static String protocolNameOf(int protocol, Cursor cursor) {
		return (protocol == -1)? getColumnString(cursor, Im.CUSTOM_PROTOCOL) : findLabelByValue(imProtocols, protocol) != null? findLabelByValue(imProtocols, protocol) : "Unknown";
	}

	/**
	 * Reads Contacts._ID from the first row of the given URI and loads all data rows for that id
	 * into a new ABContact. Returns null when the query yields no row.
	 */
	public static ABContact getContactInfo(Context context, Uri contactUri) {
		ABContact contact = null;
		Cursor cursor = context.getContentResolver().query(contactUri, null, null, null, null);
		if (cursor.moveToFirst()) {
			// Kept as a string because readContactData concatenates it into its selection.
			String contactId = getColumnString(cursor, Contacts._ID);
			contact = new ABContact();

			readContactData(context, contactId, contact);
			if (!cursor.isClosed()) {
				cursor.close();
			}

		}
		return contact;
	}

	/**
	 * Resolves the column index by name on each call, so these helpers work with any projection;
	 * the queries here pass a null projection, which returns all columns.
	 */
	private static String getColumnString(Cursor cursor, String columnName) {
		return cursor.getString(cursor.getColumnIndex(columnName));
	}

	private static int getColumnInt(Cursor cursor, String columnName) {
		return cursor.getInt(cursor.getColumnIndex(columnName));
	}

	private static byte[] getColumnBlob(Cursor cursor, String columnName) {
		return cursor.getBlob(cursor.getColumnIndex(columnName));
	}

	//read contact full data
	private static void readContactData(Context context, String contactId, ABContact contact) {
		// Selects every Data row whose CONTACT_ID matches, which covers the rows of all raw
		// contacts joined into that contact.
		Cursor cursor = context.getContentResolver().query(Data.CONTENT_URI, 
				null, 
				Data.CONTACT_ID + " = " + contactId, 
				null, 
				null);
		if (cursor.moveToFirst()) {
			//fetch data
			do {
				// Each row holds one kind of data named by its MIMETYPE; rows of kinds not listed
				// below are skipped, and the multi-value readers append in cursor order.
				String mimetype = getColumnString(cursor, Data.MIMETYPE);
				if (mimetype.equals(StructuredName.CONTENT_ITEM_TYPE)) {
					readNameFields(contact, cursor);
				} else if (mimetype.equals(Nickname.CONTENT_ITEM_TYPE)) {
					readNickname(contact, cursor);
				} else if (mimetype.equals(Phone.CONTENT_ITEM_TYPE)) {
					readPhone(contact, cursor);
				} else if (mimetype.equals(Organization.CONTENT_ITEM_TYPE)) {
					readOrganization(contact, cursor);
				} else if (mimetype.equals(Email.CONTENT_ITEM_TYPE)) {
					readEmail(contact, cursor);
				} else if (mimetype.equals(StructuredPostal.CONTENT_ITEM_TYPE)) {
					readAddress(contact, cursor);
				} else if (mimetype.equals(Im.CONTENT_ITEM_TYPE)) {
					readIm(contact, cursor);
				} else if (mimetype.equals(Website.CONTENT_ITEM_TYPE)) {
					readUrl(contact, cursor);
				} else if (mimetype.equals(Event.CONTENT_ITEM_TYPE)) {
					readBirthday(contact, cursor);
				} else if (mimetype.equals(Photo.CONTENT_ITEM_TYPE)) {
					readPhoto(contact, cursor);
				}
			} while (cursor.moveToNext());

			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * Property numbers here must match addNameOps, e.g. 21 with DISPLAY_NAME and 0 with
	 * GIVEN_NAME, so that a contact read and then saved keeps its name parts.
	 */
	private static void readNameFields(ABContact contact, Cursor cursor) {
		String displayName = getColumnString(cursor, StructuredName.DISPLAY_NAME);
		contact.setStringValueIfNotEmpty(21, displayName);

		String familyName = getColumnString(cursor, StructuredName.FAMILY_NAME);
		contact.setStringValueIfNotEmpty(1, familyName);

		String givenName = getColumnString(cursor, StructuredName.GIVEN_NAME);
		contact.setStringValueIfNotEmpty(0, givenName);

		String middleName = getColumnString(cursor, StructuredName.MIDDLE_NAME);
		contact.setStringValueIfNotEmpty(2, middleName);

		String prefix = getColumnString(cursor, StructuredName.PREFIX);
		contact.setStringValueIfNotEmpty(3, prefix);

		String suffix = getColumnString(cursor, StructuredName.SUFFIX);
		contact.setStringValueIfNotEmpty(4, suffix);

		String phoneticFamilyName = getColumnString(cursor, StructuredName.PHONETIC_FAMILY_NAME);
		contact.setStringValueIfNotEmpty(7, phoneticFamilyName);

		String phoneticGivenName = getColumnString(cursor, StructuredName.PHONETIC_GIVEN_NAME);
		contact.setStringValueIfNotEmpty(6, phoneticGivenName);

		String phoneticMiddleName = getColumnString(cursor, StructuredName.PHONETIC_MIDDLE_NAME);
		contact.setStringValueIfNotEmpty(8, phoneticMiddleName);
	}

	private static void readNickname(ABContact contact, Cursor cursor) {
		// Property 5 is the same one addNicknameOp reads when saving.
		String nickname = getColumnString(cursor, Nickname.NAME);
		contact.setStringValueIfNotEmpty(5, nickname);
	}

	/**
	 * Each phone row is appended to multi-value property 18 with its label from phoneLabelOf;
	 * addPhoneOps reads the same property back.
	 */
	private static void readPhone(ABContact contact, Cursor cursor) {
		String phoneNum = getColumnString(cursor, Phone.NUMBER);
		int phoneType = getColumnInt(cursor, Phone.TYPE);
		String label = phoneLabelOf(phoneType, cursor);
		contact.addMultiStringValue(18, phoneNum, label);
	}

	/**
	 * Only TYPE_WORK rows are read and other organization rows are ignored; addOrganizationOps
	 * writes TYPE_WORK, so saved values are read back.
	 */
	private static void readOrganization(ABContact contact, Cursor cursor) {
		int type = getColumnInt(cursor, Organization.TYPE);
		if (type != Organization.TYPE_WORK) {
			return;
		}
		
		String company = getColumnString(cursor, Organization.COMPANY);
		contact.setStringValueIfNotEmpty(9, company);

		String department = getColumnString(cursor, Organization.DEPARTMENT);
		contact.setStringValueIfNotEmpty(11, department);

		String title = getColumnString(cursor, Organization.TITLE);
		contact.setStringValueIfNotEmpty(10, title);
	}

	private static void readEmail(ABContact contact, Cursor cursor) {
		// Each email row is appended to property 12, the list addEmailOps walks.
		String emailAddress = getColumnString(cursor, Email.ADDRESS);
		int emailType = getColumnInt(cursor, Email.TYPE);
		String label = emailLabelOf(emailType, cursor);
		contact.addMultiStringValue(12, emailAddress, label);
	}

	private static void readAddress(ABContact contact, Cursor cursor) {
		// Keys here must match what addAddressOp reads; the city is kept under the key "ADDRESS".
		// A value may be null when its column is empty.
		HashMap<String, String> addressDictionary = new HashMap<String, String>();
		String street = getColumnString(cursor, StructuredPostal.STREET);
		addressDictionary.put("STREET", street);
		String city = getColumnString(cursor, StructuredPostal.CITY);
		addressDictionary.put("ADDRESS", city);
		String state = getColumnString(cursor, StructuredPostal.REGION);
		addressDictionary.put("STATE", state);
		String zipCode = getColumnString(cursor, StructuredPostal.POSTCODE);
		addressDictionary.put("ZIP", zipCode);
		String country = getColumnString(cursor, StructuredPostal.COUNTRY);
		addressDictionary.put("COUNTRY", country);
		// Type 0 makes addressLabelOf take the custom text from StructuredPostal.LABEL.
		int addrType = getColumnInt(cursor, StructuredPostal.TYPE);
		String label = addressLabelOf(addrType, cursor);
		contact.addMultiDictionaryValue(17, addressDictionary, label);
	}

	private static void readBirthday(ABContact contact, Cursor cursor) {
		//only birthday, ignore anniversary and other
		if (getColumnInt(cursor, Event.TYPE) != Event.TYPE_BIRTHDAY) {
			return;
		}

		// Expects a "yyyy-MM-dd" start date such as "1990-05-17". Text that does not parse throws
		// ParseException, which is logged, and the birthday is left unset.
		String bday = getColumnString(cursor, Event.START_DATE);
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date = formater.parse(bday);
			contact.setDateValue(13, date);
		} catch (ParseException e) {
			Log.e(logTag, e.toString());
		}

	}

	private static void readUrl(ABContact contact, Cursor cursor) {
		// Each website row is appended to property 20 with its label from urlLabelOf.
		String url = getColumnString(cursor, Website.URL);
		int urlType = getColumnInt(cursor, Website.TYPE);
		String label = urlLabelOf(urlType, cursor);
		contact.addMultiStringValue(20, url, label);
	}

	private static void readIm(ABContact contact, Cursor cursor) {
		// Builds a dictionary with the keys "SERVICE" and "USERNAME" that addImOp reads back. The
		// service name comes from protocolNameOf and may be custom text.
		HashMap<String, String> imDictionary = new HashMap<String, String>();
		int protocol = getColumnInt(cursor, Im.PROTOCOL);
		String service = protocolNameOf(protocol, cursor);
		imDictionary.put("SERVICE", service);
		String username = getColumnString(cursor, Im.DATA);
		imDictionary.put("USERNAME", username);
		int imType = getColumnInt(cursor, Im.TYPE);
		String label = imLabelOf(imType, cursor);
		contact.addMultiDictionaryValue(19, imDictionary, label);
	}

	private static void readPhoto(ABContact contact, Cursor cursor) {
		// A null or zero-length blob is ignored, leaving property 22 untouched.
		byte[] photo = getColumnBlob(cursor, Photo.PHOTO);
		if (photo == null || photo.length == 0) {
			return;
		}
		contact.setByteDataValue(22, photo);
	}

	/**
	 * Always inserts a new raw contact and never updates an existing one. Returns false, after
	 * logging, when applyBatch throws.
	 */
	public static boolean saveContact(Context context, ABContact contact) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		// This must stay at index 0: every data insert takes its RAW_CONTACT_ID from result 0
		// through withValueBackReference. Null account fields give a raw contact with no account,
		// and disabled aggregation keeps the provider from joining it to existing contacts.
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null)
				.withValue(RawContacts.AGGREGATION_MODE, RawContacts.AGGREGATION_MODE_DISABLED)
				.build());

		// These calls only set the order in which rows are inserted; each appended operation
		// depends only on index 0.
		addNameOps(ops, contact);
		addNicknameOp(ops, contact);
		addPhoneOps(ops, contact);
		addOrganizationOps(ops, contact);
		addEmailOps(ops, contact);
		addAddressOps(ops, contact);
		addImOps(ops, contact);
		addUrlOps(ops, contact);
		addBirthdayOp(ops, contact);
		addPhotoOp(ops, contact);

		try {
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			Log.e(logTag, e.toString());
			return false;
		}
		return true;
	}

	private static void addNameOps(ArrayList<ContentProviderOperation> ops, ABContact contact) {
		// Builds a single StructuredName row holding every name part present.
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		boolean hasValue = false;
		// |= evaluates every putStringValue, unlike ||, so each present part is added even after
		// the first hit. The row is added only if at least one part was set.
		hasValue |= putStringValue(builder, contact, 21, StructuredName.DISPLAY_NAME);
		hasValue |= putStringValue(builder, contact, 0, StructuredName.GIVEN_NAME);
		hasValue |= putStringValue(builder, contact, 1, StructuredName.FAMILY_NAME);
		hasValue |= putStringValue(builder, contact, 2, StructuredName.MIDDLE_NAME);
		hasValue |= putStringValue(builder, contact, 6, StructuredName.PHONETIC_GIVEN_NAME);
		hasValue |= putStringValue(builder, contact, 7, StructuredName.PHONETIC_FAMILY_NAME);
		hasValue |= putStringValue(builder, contact, 8, StructuredName.PHONETIC_MIDDLE_NAME);
		hasValue |= putStringValue(builder, contact, 3, StructuredName.PREFIX);
		hasValue |= putStringValue(builder, contact, 4, StructuredName.SUFFIX);
		if (hasValue) {
			ops.add(builder.build());
		}
	}

	/**
	 * Returns whether the column was added; a null or empty value leaves the builder unchanged.
	 */
	private static boolean putStringValue(ContentProviderOperation.Builder builder, ABContact contact, int property, String column) {
		String value = contact.getStringValue(property);
		if (AppUtils.isNullOrEmpty(value)) {
			return false;
		}
		builder.withValue(column, value);
		return true;
	}

	/**
	 * Inserts a separate StructuredName row with only one column, through addStringField.
	 */
	private static void addNameField(ArrayList<ContentProviderOperation> ops, ABContact contact, int property, String column) {
		addStringField(ops, contact, property, StructuredName.CONTENT_ITEM_TYPE, column);
	}

	private static void addNicknameOp(ArrayList<ContentProviderOperation> ops, ABContact contact) {
		// Writes one Nickname row only when property 5 is non-empty.
		addStringField(ops, contact, 5, Nickname.CONTENT_ITEM_TYPE, Nickname.NAME);
	}

	private static void addPhoneOps(ArrayList<ContentProviderOperation> ops, ABContact contact) {
		// A null list means no phones; each entry becomes its own row.
		ArrayList<LabelStringValue> allPhones = contact.getMultiStringValue(18);
		if (allPhones == null) {
			return;
		}

		for (LabelStringValue phone : allPhones) {
			addPhoneOp(ops, phone.label, phone.value);
		}
	}

	private static void addPhoneOp(ArrayList<ContentProviderOperation> ops, String phoneLabel, String phoneNumber) {
		// A known label fills TYPE and leaves LABEL null; otherwise TYPE is 0 and LABEL carries
		// the text. "Mobile" gives TYPE 2 and LABEL null, while "Car" gives TYPE 0 and LABEL
		// "Car".
		int phoneType = phoneTypeOf(phoneLabel);
		String label = phoneType == 0? phoneLabel : null;
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
				.withValue(Phone.NUMBER, phoneNumber)
				.withValue(Phone.TYPE, phoneType)
				.withValue(Phone.LABEL, label)
				.build());
	}

	private static void addOrganizationOps(ArrayList<ContentProviderOperation> ops, ABContact contact) {
		// One TYPE_WORK Organization row carries company, department and title together, matching
		// what readOrganization accepts.
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
				.withValue(Organization.TYPE, Organization.TYPE_WORK);
		boolean hasValue = false;
		hasValue |= putStringValue(builder, contact, 9, Organization.COMPANY);
		hasValue |= putStringValue(builder, contact, 11, Organization.DEPARTMENT);
		hasValue |= putStringValue(builder, contact, 10, Organization.TITLE);
		// When all three values are empty, no organization row is written.
		if (hasValue) {
			ops.add(builder.build());
		}
	}

	/**
	 * Writes a separate Organization row for a single column, skipping empty values.
	 */
	private static void addOrganizationField(ArrayList<ContentProviderOperation> ops, ABContact contact, int property, String column) {
		String name = contact.getStringValue(property);
		if (AppUtils.isNullOrEmpty(name)) {
			return;
		}

		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
				.withValue(column, name)
				.withValue(Organization.TYPE, Organization.TYPE_WORK)
				.build());
	}

	private static void addEmailOps(ArrayList<ContentProviderOperation> ops, ABContact contact) {
		ArrayList<LabelStringValue> allEmails = contact.getMultiStringValue(12);
		if (allEmails == null) {
			return;
		}

		for (LabelStringValue email : allEmails) {
			addEmailOp(ops, email.label, email.value);
		}
	}

	private static void addEmailOp(ArrayList<ContentProviderOperation> ops, String emailLabel, String email) {
		// Same label rule as addPhoneOp; entries with an empty address write nothing.
		int emailType = emailTypeOf(emailLabel);
		String label = emailType == 0? emailLabel : null;
		if (AppUtils.isNullOrEmpty(email)) {
			return;
		}

		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
				.withValue(Email.ADDRESS, email)
				.withValue(Email.TYPE, emailType)
				.withValue(Email.LABEL, label)
				.build());
	}

	private static void addAddressOps(ArrayList<ContentProviderOperation> ops, ABContact contact) {
		// Property 17 holds the dictionaries built by readAddress or an equivalent caller.
		ArrayList<LabelDictionaryValue> allAddresses = contact.getMultiDictionaryValue(17);
		if (allAddresses == null) {
			return;
		}

		for (LabelDictionaryValue address : allAddresses) {
			addAddressOp(ops, address.label, address.value);
		}
	}

	private static void addAddressOp(ArrayList<ContentProviderOperation> ops, String addressLabel, HashMap<String, String> address) {
		// Reads the same keys readAddress writes, with the city under "ADDRESS"; any of them may
		// be null.
		String street = address.get("STREET");
		String city = address.get("ADDRESS");
		String state = address.get("STATE");
		String zipCode = address.get("ZIP");
		String country = address.get("COUNTRY");

		int addressType = addressTypeOf(addressLabel);
		String label = addressType == 0? addressLabel : null;
		// An entry without a street writes no row, even when the city or other parts are set.
		if (AppUtils.isNullOrEmpty(street)) {
			return;
		}

		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
				.withValue(StructuredPostal.STREET, street)
				.withValue(StructuredPostal.CITY, city)
				.withValue(StructuredPostal.REGION, state)
				.withValue(StructuredPostal.POSTCODE, zipCode)
				.withValue(StructuredPostal.COUNTRY, country)
				.withValue(StructuredPostal.TYPE, addressType)
				.withValue(StructuredPostal.LABEL, label)
				.build());
	}

	private static void addUrlOps(ArrayList<ContentProviderOperation> ops, ABContact contact) {
		// Each URL entry goes through addUrlOp, which drops empty values.
		ArrayList<LabelStringValue> allUrls = contact.getMultiStringValue(20);
		if (allUrls == null) {
			return;
		}

		for (LabelStringValue url : allUrls) {
			addUrlOp(ops, url.label, url.value);
		}
	}

	private static void addUrlOp(ArrayList<ContentProviderOperation> ops, String urlLabel, String url) {
		int urlType = urlTypeOf(urlLabel);
		// Unknown labels give type 0 and are kept as custom Website.LABEL text.
		String label = urlType == 0? urlLabel : null;
		if (AppUtils.isNullOrEmpty(url)) {
			return;
		}

		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE)
				.withValue(Website.URL, url)
				.withValue(Website.TYPE, urlType)
				.withValue(Website.LABEL, label)
				.build());
	}

	private static void addImOps(ArrayList<ContentProviderOperation> ops, ABContact contact) {
		// Each entry's dictionary comes from readIm's layout, with "SERVICE" and "USERNAME".
		ArrayList<LabelDictionaryValue> allIms = contact.getMultiDictionaryValue(19);
		if (allIms == null) {
			return;
		}

		for (LabelDictionaryValue im : allIms) {
			addImOp(ops, im.label, im.value);
		}
	}

	private static void addImOp(ArrayList<ContentProviderOperation> ops, String addressLabel, HashMap<String, String> address) {
		String service = address.get("SERVICE");
		String username = address.get("USERNAME");

		// "Skype" gives protocol 3 with no custom text, while "Foo" gives -1 with custom protocol
		// "Foo". Entries without a username are skipped.
		int protocol = protocolOf(service);
		String customProtocol = protocol == -1? service : null;
		int imType = imTypeOf(addressLabel);
		String label = imType == 0? addressLabel : null;
		if (AppUtils.isNullOrEmpty(username)) {
			return;
		}

		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE)
				.withValue(Im.DATA, username)
				.withValue(Im.PROTOCOL, String.valueOf(protocol))
				.withValue(Im.CUSTOM_PROTOCOL, customProtocol)
				.withValue(Im.TYPE, imType)
				.withValue(Im.LABEL, label)
				.build());
	}

	private static void addBirthdayOp(ArrayList<ContentProviderOperation> ops, ABContact contact) {
		// No date means no Event row; otherwise the date is turned into text by
		// AppUtils.getStringByDate and stored as a TYPE_BIRTHDAY start date.
		Date date = contact.getDateValue(13);
		if (date == null) {
			return;
		}

		String strDate = AppUtils.getStringByDate(date);
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE)
				.withValue(Event.START_DATE, strDate)
				.withValue(Event.TYPE, Event.TYPE_BIRTHDAY)
				.build());
	}

	private static void addPhotoOp(ArrayList<ContentProviderOperation> ops, ABContact contact) {
		// Only a null array is skipped here; the bytes are stored as-is in Photo.PHOTO.
		byte[] photo = contact.getByteDataValue(22);
		if (photo == null) {
			return;
		}

		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE)
				.withValue(Photo.PHOTO, photo)
				.build());
	}

	/**
	 * Inserts one row of the given MIME type with a single column, skipping null or empty values.
	 */
	private static void addStringField(ArrayList<ContentProviderOperation> ops, ABContact contact, int property, String mimeType, String column) {
		String name = contact.getStringValue(property);
		if (AppUtils.isNullOrEmpty(name)) {
			return;
		}

		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, mimeType)
				.withValue(column, name)
				.build());

	}
}
