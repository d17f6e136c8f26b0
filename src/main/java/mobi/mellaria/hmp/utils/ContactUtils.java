/*
 * Keeps the contact-related state the app stores in SharedPrefs: the JSON list of contact ids that
 * were sent a connect invitation, and the five "top friend" slots with their count. sendConnectSms
 * sends the invitation text, and addConnectId and removeConnectId rewrite the stored id list by
 * reading, changing and saving it whole. Both ranking methods add SMS counts and call counts per
 * contact id, then order the ids by sortByComparator. recalculateTop5CommunicatedNetworkContacts
 * stores the result and posts ContactsTop5RefreshEvent, while getTopCommunicatedContacts only
 * returns it.
 */
package mobi.mellaria.hmp.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.model.calllog.repositories.CallLogRepository;
import mobi.mellaria.hmp.model.calllog.repositories.CallLogRepositoryDB;
import mobi.mellaria.hmp.model.contact.Contact;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepository;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepositoryDB;
import mobi.mellaria.hmp.model.sms.Sms;
import mobi.mellaria.hmp.model.sms.repositories.SmsRepository;
import mobi.mellaria.hmp.model.sms.repositories.SmsRepositoryDB;
import mobi.mellaria.hmp.views.hotel.events.ContactsTop5RefreshEvent;

public class ContactUtils {
    private static final String TAG = "[ContactUtils]";

    /**
     * Builds an Sms carrying the connect text from resources and hands it to
     * SmsUtils.sendSmsViaDevice; a null or empty number only logs a warning, so no Sms is built
     * and no dialog is shown.
     */
    public static void sendConnectSms (Context context, String phoneNumber, String contactId) {
        if (StringUtils.isNullOrEmpty(phoneNumber)) {
            Logs.warn(TAG, "[sendConnectSms] Can't send SMS, phone number is null or empty.");
        } else {
            Sms sms = new Sms();
            sms.phoneNumber = phoneNumber;
            sms.contactId = contactId;
            sms.text = context.getString(R.string.connect_sms_text);
            // The status is set to SENT before the send call, so the object already reads as sent
            // while SmsUtils handles it.
            sms.status = Sms.Status.SENT;

            SmsUtils.sendSmsViaDevice(context, sms);

            // Show confirmation dialog
            boolean dontShowInviteSentDialog = SharedPrefs.getBoolean(context, "contacts_hmp_invitation_dont_show_dialog");
            // The confirmation dialog shows unless the "don't show" preference is set, which makes
            // it opt-out.
            if (! dontShowInviteSentDialog) {
                Dialogs.showInviteSentDialog(context);
            }
        }
    }

    /**
     * Reads the stored id list, adds contact.id and writes the whole list back as JSON; a missing
     * or empty preference starts from an empty list.
     */
    public static void addConnectId (Context context, Contact contact) {
        if (contact == null)
            Logs.warn(TAG, "[addConnectId] contactId is null");
        else {
            Logs.debug(TAG, "[addConnectId] " + contact.id);
            Gson gson = new Gson();

            String json = SharedPrefs.getString(context, "contacts_hmp_invitation_sent_ids");
            List<String> ids;
            if (StringUtils.isNullOrEmpty(json)) {
                ids = new ArrayList<String>();
            } else {
                // Gson needs a TypeToken here because the element type of List<String> is erased
                // at runtime.
                Type type = new TypeToken<List<String>>() {}.getType();
                ids = (List<String>) gson.fromJson(json, type);
            }

            // An id already present is not stored again.
            if (!ids.contains(contact.id)) ids.add(contact.id);
            // The list is written back even when the id was already present, so the stored JSON is
            // rewritten on every call.
            json = gson.toJson(ids);
            SharedPrefs.editString(context, "contacts_hmp_invitation_sent_ids", json);
        }
    }

    /**
     * Mirrors addConnectId: loads the JSON list, removes the id and saves the list again; removing
     * an id that is not present leaves the list unchanged.
     */
    public static void removeConnectId (Context context, Contact contact) {
        if (contact == null) {
            Logs.warn(TAG, "[removeConnectId] contactId is null");
        } else {
            Logs.debug(TAG, "[removeConnectId] " + contact.id);
            Gson gson = new Gson();
            String json = SharedPrefs.getString(context, "contacts_hmp_invitation_sent_ids");
            List<String> ids;

            if (StringUtils.isNullOrEmpty(json)) {
                ids = new ArrayList<String>();
            } else {
                Type type = new TypeToken<List<String>>() {}.getType();
                ids = (List<String>) gson.fromJson(json, type);
            }

            // List.remove(Object) drops only the first matching entry; addConnectId never stores
            // an id twice, so one call is enough.
            ids.remove(contact.id);
            json = gson.toJson(ids);
            SharedPrefs.editString(context, "contacts_hmp_invitation_sent_ids", json);
        }
    }

    /**
     * Answers from the raw stored JSON text without parsing it; with nothing stored, the search
     * runs over empty text.
     */
    public static boolean isContactConnectInviteSent (Context context, String contactId) {
        String json = SharedPrefs.getString(context, "contacts_hmp_invitation_sent_ids");

        if (StringUtils.isNullOrEmpty(json))
            json = "";

        // This is a substring test on the serialized list, not a lookup of whole list elements.
        return json.contains(contactId);
    }

    /**
     * Ranks every contact from getAllMellaRiaNoDetails by its SMS count plus its call count and
     * stores the first five ids in five fixed preference slots, plus the number filled. For
     * example, 3 contacts fill slots 1 to 3, set slots 4 and 5 to "", and store a count of 3.
     */
    public static void recalculateTop5CommunicatedNetworkContacts(Context context) {
        Logs.debug(TAG, "[recalculateTop5CommunicatedNetworkContacts]");
        List<String> contactIds = new ArrayList<String>();
        SmsRepository smsRepository = new SmsRepositoryDB(context);
        LinkedHashMap<String, Integer> smsCountMap = smsRepository.getMessageCountPerContact();

        CallLogRepository callLogRepository = new CallLogRepositoryDB(context);
        LinkedHashMap<String, Integer> callCountMap = callLogRepository.getCallCountPerContact();

        LinkedHashMap<String, Integer> topPplContactMap = new LinkedHashMap<>();

        ContactRepository contactRepository = new ContactRepositoryDB(context);
        List<Contact> pplContacts = contactRepository.getAllMellaRiaNoDetails();

        // Every listed contact gets an entry, even one with a count of 0, so contacts that never
        // communicated can still fill the lower slots.
        for(Contact contact : pplContacts) {
            int communicationCount = 0;
            if (smsCountMap.containsKey(contact.id)) {
                communicationCount += smsCountMap.get(contact.id);
            }
            if (callCountMap.containsKey(contact.id)) {
                communicationCount += callCountMap.get(contact.id);
            }

            topPplContactMap.put(contact.id, communicationCount);
        }

        // The ids come back in descending order of total count; ties keep the order in which
        // contacts were put into the map.
        List<String> topContacts = sortByComparator(topPplContactMap);

        // Each slot is written in every call, and an empty string clears it, so a shorter ranking
        // never leaves old ids in the higher slots.
        if (topContacts.size() > 0) {
            SharedPrefs.editString(context, "hmp_contacts_top5_friend_1", topContacts.get(0));
        } else {
            SharedPrefs.editString(context, "hmp_contacts_top5_friend_1", "");
        }
        if (topContacts.size() > 1) {
            SharedPrefs.editString(context, "hmp_contacts_top5_friend_2", topContacts.get(1));
        } else {
            SharedPrefs.editString(context, "hmp_contacts_top5_friend_2", "");
        }
        if (topContacts.size() > 2) {
            SharedPrefs.editString(context, "hmp_contacts_top5_friend_3", topContacts.get(2));
        } else {
            SharedPrefs.editString(context, "hmp_contacts_top5_friend_3", "");
        }
        if (topContacts.size() > 3) {
            SharedPrefs.editString(context, "hmp_contacts_top5_friend_4", topContacts.get(3));
        } else {
            SharedPrefs.editString(context, "hmp_contacts_top5_friend_4", "");
        }
        if (topContacts.size() > 4) {
            SharedPrefs.editString(context, "hmp_contacts_top5_friend_5", topContacts.get(4));
        } else {
            SharedPrefs.editString(context, "hmp_contacts_top5_friend_5", "");
        }

        // The count is capped at 5 because only five slots exist.
        int top5Count = topContacts.size();
        if (top5Count > 5)
            top5Count = 5;

        SharedPrefs.editInt(context, "hmp_contacts_top5_friend_count", top5Count);
        Logs.debug(TAG, "[recalculateTop5CommunicatedNetworkContacts] top5Count: " + top5Count);
        // The event is posted only after all preferences are written, so subscribers that read the
        // slots get the new values.
        EventBus.getDefault().post(new ContactsTop5RefreshEvent());
    }

    /**
     * Unlike the method above, this ranks every id found in the SMS or call counts, not just the
     * contacts in the repository. For example, SMS {a:3, b:1} and calls {b:4, c:2} merge to {a:3,
     * b:5, c:2}, sort to [b, a, c], and with size 2 return [b, a].
     */
    public static List<String> getTopCommunicatedContacts(Context context, int size) {
        Logs.debug(TAG, "[getTopCommunicatedContacts]");
        List<String> contactIds = new ArrayList<String>();
        SmsRepository smsRepository = new SmsRepositoryDB(context);
        LinkedHashMap<String, Integer> smsCountMap = smsRepository.getMessageCountPerContact();

        CallLogRepository callLogRepository = new CallLogRepositoryDB(context);
        LinkedHashMap<String, Integer> callCountMap = callLogRepository.getCallCountPerContact();

        // Call counts are merged into the SMS map itself, adding them for ids that have both and
        // inserting ids that only have calls.
        Iterator<Map.Entry<String, Integer>> itCombine = callCountMap.entrySet().iterator();
        while (itCombine.hasNext()) {
            Map.Entry pairs = (Map.Entry) itCombine.next();
            if (smsCountMap.containsKey(pairs.getKey())) {
                int smsCount = smsCountMap.get(pairs.getKey());
                smsCountMap.put((String)pairs.getKey(), smsCount + (int)pairs.getValue());
            } else {
                smsCountMap.put((String)pairs.getKey(), (int)pairs.getValue());
            }
        }

        List<String> topContacts = sortByComparator(smsCountMap);

        // subList returns a view of the sorted list, not a separate copy; a size at or above the
        // number of ids returns the full list.
        if (topContacts.size() > size) {
            topContacts = topContacts.subList(0, size);
        }

        return topContacts;
    }

    private static void printMap(LinkedHashMap<String, Integer> map) {
        Iterator<Map.Entry<String, Integer>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            Logs.debug(TAG, (String) pairs.getKey() + " = " + String.valueOf(pairs.getValue()));
        }
    }

    /**
     * Copies the entries into a list and sorts it by value in descending order, then returns only
     * the keys. Collections.sort is stable, so entries with equal values keep the map's iteration
     * order.
     */
    private static List<String> sortByComparator(Map<String, Integer> unsortMap)
    {
        // Convert Map to List
        List<Map.Entry<String, Integer>> list =
                new LinkedList<Map.Entry<String, Integer>>(unsortMap.entrySet());

        // Sort list with comparator, to compare the Map values
        Collections.sort(list, new Comparator<Map.Entry<String, Integer>>()
        {
            public int compare(Map.Entry<String, Integer> o1,
                               Map.Entry<String, Integer> o2)
            {
                // Swapping o2 and o1 reverses the natural order of Integer, which puts the highest
                // counts first.
                return (o2.getValue()).compareTo(o1.getValue());
            }
        });

        // Convert sorted map back to a Map
        Map<String, Integer> sortedMap = new LinkedHashMap<String, Integer>();
        List<String> returnList = new ArrayList<String>();
        for (Iterator<Map.Entry<String, Integer>> it = list.iterator(); it.hasNext();)
        {
            Map.Entry<String, Integer> entry = it.next();
            sortedMap.put(entry.getKey(), entry.getValue());
            returnList.add(entry.getKey());
        }

        return returnList;
    }

}
