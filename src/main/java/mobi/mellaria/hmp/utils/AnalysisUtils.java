/*
 * Developer helpers for testing at volume and timing code. createBogusContacts asks for a count in
 * a numeric dialog and, on Ok, inserts that many generated contacts, each with one phone number,
 * through a database-backed contact repository. executionTimeEnd pairs with a start value taken
 * earlier from System.nanoTime and logs the elapsed milliseconds.
 */
package mobi.mellaria.hmp.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import java.util.UUID;

import mobi.mellaria.hmp.model.contact.Contact;
import mobi.mellaria.hmp.model.contact.ContactPhone;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepository;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepositoryDB;

public class AnalysisUtils {
	private final static String TAG = "[AnalysisUtils]";

	public static void createBogusContacts(final Context context) {
		Logs.error(TAG, "[createBogusContacts]");
	    // Set an EditText view to get user input 
	    final EditText input = new EditText(context);
	    // Shows a numeric keypad, although the text is still parsed and validated below.
	    input.setInputType(InputType.TYPE_CLASS_NUMBER);

	    new AlertDialog.Builder(context)
	    .setTitle("Create Bogus Contacts")
	    .setMessage("How many contacts do you want to create?")
	    .setView(input)
	    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int whichButton) {
		    	// Extract the input.
		    	int numberOfContacts;
		    	try {
		    		// Empty text or a number too large for an int throws here, so the dialog
		    		// closes silently without creating anything.
		    		numberOfContacts = Integer.valueOf(input.getText().toString());
		    	} catch (NumberFormatException e) {
		    		return;
		    	}
		    	
		    	// Create a contact repository.
				ContactRepository contactRepository = new ContactRepositoryDB(context);
		    	
		    	// Zero or a negative count creates nothing.
		    	if (numberOfContacts >= 1) {
		    		// Create X number of bogus contacts.
		    		for (int i = 0; i < numberOfContacts; i++) {
			    		Contact contact = new Contact();
			    		// Each contact and phone gets a fresh random id, and the phone is tied
			    		// back to its contact through contactId.
			    		contact.id = UUID.randomUUID().toString();
			    		// The loop index makes each name distinct, for example "zFake Contact 0"
			    		// up to "zFake Contact 9" for a count of 10.
			    		contact.fullName = "zFake Contact " + String.valueOf(i);
			    		contact.nativeId = "";
			    		contact.nativeLookupKey = "";
			    		contact.isStarred = false;
			    		contact.version = 0L;
			    		
			    		ContactPhone phone = new ContactPhone();
			    		phone.id = UUID.randomUUID().toString();
			    		phone.contactId = contact.id;
			    		phone.phoneNumber = "15145555555";
			    		phone.strictPhoneNumber = PhoneUtils.strictify(phone.phoneNumber);
			    		phone.title = "cell";
			    		contact.phones.add(phone);
			    		
			    		// Add the contact to the database.
						contactRepository.insert(contact);
		    		}
		    		
					Logs.error(TAG, "[createBogusContacts] Creating " + numberOfContacts + " new bogus contacts");
		    	}
	    }
	    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int whichButton) {
	    // Canceled.
	    }
	    }).show();
	}

	// call this method to check the elapsed method call time
	public static void executionTimeEnd(String fctTag, long startTime) {
		long stopTime = System.nanoTime();
		// Integer division truncates toward zero, so 2,500,000 ns is logged as 2 ms. startTime
		// must come from System.nanoTime for the difference to be meaningful.
		long elapsedTime = (stopTime - startTime) / 1000000l;
		Logs.error(TAG, fctTag + " Execution Time: " + String.valueOf(elapsedTime) + " ms");
	}
}
