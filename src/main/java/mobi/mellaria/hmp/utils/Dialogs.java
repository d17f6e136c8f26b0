/*
 * Builds and shows the app's dialogs in three forms: plain Dialog windows wired up by hand,
 * DialogFragments handed to a FragmentManager, and a few AlertDialog helpers. Most buttons do not
 * do the work themselves. They post an event on the default EventBus and dismiss their dialog,
 * leaving the rest to subscribers. The let-them-know flow has two steps: showLetThemKnowDialog
 * builds a message from string resources or the custom field, then calls
 * showLetThemKnowChooserDialog with a ShareTypes value and closes itself. A static field carries
 * the custom-message draft between taps inside that first dialog.
 */
package mobi.mellaria.hmp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.List;

import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.model.contact.Contact;
import mobi.mellaria.hmp.model.contact.ContactPhone;
import mobi.mellaria.hmp.views.MessagingActivity_;
import mobi.mellaria.hmp.views.TutorialActivity_;
import mobi.mellaria.hmp.views.contacts.events.ContactsRefreshEvent;
import mobi.mellaria.hmp.views.dialogs.LetThemKnowChooserDialog;
import mobi.mellaria.hmp.views.dialogs.LetThemKnowChooserDialog.ShareTypes;
import mobi.mellaria.hmp.views.dialogs.ShareChooserDialog;
import mobi.mellaria.hmp.views.dialogs.adapters.DialogConnectNumberChooserAdapter;
import mobi.mellaria.hmp.views.events.ReplaceActivityEvent;
import mobi.mellaria.hmp.views.events.SendForgotPasswordEvent;
import mobi.mellaria.hmp.views.events.ShowContactsPanelEvent;
import mobi.mellaria.hmp.views.hotel.events.TopbarRefreshNotifications;

/**
 * Holds only static methods and static fields, so every let-them-know dialog shown by any caller
 * shares the one saved draft below.
 */
public class Dialogs {

	/**
	 * Prefix passed to Logs in the log calls of this class.
	 */
	private static final String TAG = "[Dialogs]";
	
	/**
	 * Draft of the custom message, saved when the user cancels custom mode and restored the next
	 * time the edit field is tapped. Because it is static it outlives any single dialog, which is
	 * why showLetThemKnowDialog clears it on entry.
	 */
	private static String letThemKnowSavedCustomMessage;
	
	/*
	 * Hotel
	 */
	
	public static void showShareChooserDialog(String chooserTitle, 
			                                  String chooserMessage,
			                                  ShareTypes shareChooserDialogShareType,
			                                  FragmentManager fragManager) 
	{
		Logs.debug(TAG, "[showShareChooserDialog]");
		
		// newInstance packs title, message and share type into the fragment. show() then adds it
		// under the tag "showShareChooserDialog", which a caller can pass to findFragmentByTag.
		ShareChooserDialog newDialog = ShareChooserDialog.newInstance(chooserTitle, chooserMessage, 
				shareChooserDialogShareType);
		newDialog.show(fragManager, "showShareChooserDialog");
	}
    
    public static void showLetThemKnowChooserDialog(String chooserMessage,
    		                                        ShareTypes letThemKnowChooserDialogShareType, 
    		                                        FragmentManager fragManager,
    		                                        Fragment targetFragment) 
    {
    	Logs.debug(TAG, "[showLetThemKnowChooserDialog]");
    	
    	LetThemKnowChooserDialog dialog = LetThemKnowChooserDialog.newInstance(chooserMessage, letThemKnowChooserDialogShareType);
    	// Records targetFragment as the chooser's target with request code 0 before show(). This
    	// is the standard DialogFragment hook through which the chooser can reach the fragment
    	// that started the flow.
    	dialog.setTargetFragment(targetFragment, 0);
    	dialog.show(fragManager, "letThemKnowChooserDialog");
    }
    
    public static void showLetThemKnowDialog(final Context context,
    		                                 List<Contact> contactsNetwork,
    		                                 final FragmentManager fragMan,
    		                                 final Fragment callbackFragment) 
    {
		Logs.debug(TAG, "[showLetThemKnowDialog]");
		
		// Starts each new dialog with no draft, so text cancelled in an earlier let-them-know
		// dialog is never restored into this one.
		letThemKnowSavedCustomMessage = "";
		
		// Uses a full-screen style. The window settings below then make it full width and content
		// height, pinned to the top, with a transparent background so only the layout's own drawn
		// area shows.
		final Dialog letThemKnowDialog = new Dialog(context, R.style.full_screen_dialog);
		letThemKnowDialog.setContentView(R.layout.dlg_let_them_know);
		letThemKnowDialog.setCanceledOnTouchOutside(true);
		Window window = letThemKnowDialog.getWindow();
		// wlp is read before setLayout, and the TOP gravity takes effect only when setAttributes
		// hands the params back. The topbar and invite dialogs repeat this same window setup.
		LayoutParams wlp = window.getAttributes();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		wlp.gravity = Gravity.TOP;
		window.setAttributes(wlp);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		// ADJUST_PAN pans the window when the keyboard opens for the custom message field, rather
		// than resizing it.
		window.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		ImageButton ibtClose = (ImageButton) letThemKnowDialog.findViewById(R.id.dlgLetThemKnow_ibtClose);
		ibtClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				letThemKnowDialog.dismiss();
			}
		});
		
		Button btnShareDeadBattery = (Button) letThemKnowDialog.findViewById(R.id.dlgLetThemKnow_btnShareBattery);
		btnShareDeadBattery.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// Each preset button joins a title string and a subtitle string with one space. It
				// passes the result with its ShareTypes value to the chooser through the same
				// FragmentManager, then dismisses this dialog.
				String deadBatteryMessage = context.getString(R.string.dialog_let_them_know_share_dead_battery_title) + " " +
		                                    context.getString(R.string.dialog_let_them_know_share_dead_battery_subtitle);
				Dialogs.showLetThemKnowChooserDialog(deadBatteryMessage, ShareTypes.DEAD_BATTERY, fragMan, callbackFragment);
				letThemKnowDialog.dismiss();
			}
		});
		
		Button btnShareNoPhone = (Button) letThemKnowDialog.findViewById(R.id.dlgLetThemKnow_btnShareNoPhone);
		btnShareNoPhone.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				String noPhoneMessage = context.getString(R.string.dialog_let_them_know_share_no_phone_title) + " " +
	                                    context.getString(R.string.dialog_let_them_know_share_no_phone_subtitle);
				Dialogs.showLetThemKnowChooserDialog(noPhoneMessage, ShareTypes.NO_PHONE, fragMan, callbackFragment); 
				letThemKnowDialog.dismiss();
			}
		});
		
		Button btnShareNoAnswer = (Button) letThemKnowDialog.findViewById(R.id.dlgLetThemKnow_btnShareNoAnswer);
		btnShareNoAnswer.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				String noAnswerMessage = context.getString(R.string.dialog_let_them_know_share_no_answer_title) + " " +
	                                     context.getString(R.string.dialog_let_them_know_share_no_answer_subtitle);
				Dialogs.showLetThemKnowChooserDialog(noAnswerMessage, ShareTypes.NO_ANSWER, fragMan, callbackFragment);
				letThemKnowDialog.dismiss();
			}
		});
		
		// Each preset option is a separate view plus a row layout. Custom mode hides all six, and
		// cancel shows all six again, so both listeners must list the same views.
		final View vwShareBattery = letThemKnowDialog.findViewById(R.id.dlgLetThemKnow_vwShareBattery);
		final RelativeLayout layShareBattery = (RelativeLayout) letThemKnowDialog.findViewById(R.id.dlgLetThemKnow_layShareBattery);
		final View vwShareNoAnswer = letThemKnowDialog.findViewById(R.id.dlgLetThemKnow_vwShareNoAnswer);
		final RelativeLayout layShareNoAnswer = (RelativeLayout) letThemKnowDialog.findViewById(R.id.dlgLetThemKnow_layShareNoAnswer);
		final View vwShareNoPhone = letThemKnowDialog.findViewById(R.id.dlgLetThemKnow_vwShareNoPhone);
		final RelativeLayout layShareNoPhone = (RelativeLayout) letThemKnowDialog.findViewById(R.id.dlgLetThemKnow_layShareNoPhone);
		final EditText edtShareCustom = (EditText) letThemKnowDialog.findViewById(R.id.dlgLetThemKnow_edtShareCustom);
		final Button btnShareCustom = (Button) letThemKnowDialog.findViewById(R.id.dlgLetThemKnow_btnShareCustom);
		final Button btnShareCustomCancel = (Button) letThemKnowDialog.findViewById(R.id.dlgLetThemKnow_btnShareCustomCancel);
		
		// A tap on the edit field switches to custom mode: preset rows hidden, send and cancel
		// buttons shown. Later taps rerun this with no effect on the text, because the draft is
		// cleared after its first restore.
		edtShareCustom.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// hide the other share buttons on let them know dialog
				vwShareBattery.setVisibility(View.GONE);
				layShareBattery.setVisibility(View.GONE);
				vwShareNoAnswer.setVisibility(View.GONE);
				layShareNoAnswer.setVisibility(View.GONE);
				vwShareNoPhone.setVisibility(View.GONE);
				layShareNoPhone.setVisibility(View.GONE);
				
				// show the custom share buttons
				btnShareCustom.setVisibility(View.VISIBLE);
				btnShareCustomCancel.setVisibility(View.VISIBLE);
				
				// restore our temp custom message from before
				if (!StringUtils.isNullOrEmpty(letThemKnowSavedCustomMessage)) {
					edtShareCustom.setText(letThemKnowSavedCustomMessage);
					// Restored once: later taps keep the text being edited.
					letThemKnowSavedCustomMessage = "";
					// Puts the cursor after the restored text so typing continues at its end.
					edtShareCustom.setSelection(edtShareCustom.getText().length());
				}
			}
		});
		
		btnShareCustom.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				String message = edtShareCustom.getText().toString();
				// Empty text shows a toast and returns without dismissing, so the user stays in
				// custom mode to keep typing.
				if (StringUtils.isNullOrEmpty(message)) {
					Toasts.show(context, "Can't share empty message");
					return;
				}
				
				// Non-empty text goes to the chooser as typed, with ShareTypes.CUSTOM.
				Dialogs.showLetThemKnowChooserDialog(message, ShareTypes.CUSTOM, fragMan, callbackFragment);
				letThemKnowDialog.dismiss();
			}
		});
		
		btnShareCustomCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {				
			    // Saves the text before the field is cleared. Swapping these two steps would save
			    // an empty string and lose the draft.
			    letThemKnowSavedCustomMessage = edtShareCustom.getText().toString();
			    
				edtShareCustom.setText("");
				// show back the other share buttons on let them know dialog
				vwShareBattery.setVisibility(View.VISIBLE);
				layShareBattery.setVisibility(View.VISIBLE);
				vwShareNoAnswer.setVisibility(View.VISIBLE);
				layShareNoAnswer.setVisibility(View.VISIBLE);
				vwShareNoPhone.setVisibility(View.VISIBLE);
				layShareNoPhone.setVisibility(View.VISIBLE);
				
				// hide the keyboard and the custom share buttons
				InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(edtShareCustom.getWindowToken(), 0);
				btnShareCustom.setVisibility(View.GONE);
				btnShareCustomCancel.setVisibility(View.GONE);
				// Requests focus for the first preset row, moving it away from the now-cleared
				// edit field.
				layShareBattery.requestFocus();
			}
		});
		
		// All listeners are attached before show(). The dialog is not stored anywhere, so only the
		// listeners that capture it can dismiss it.
		letThemKnowDialog.show();
	}
    
    public static void showTopbarNotificationEmptyDialog(final Context context, 
    		                                             String title, 
    		                                             String subtitle)
    {
		Logs.debug(TAG, "[showTopbarNotificationEmptyDialog]");
		
		// Same full-width, top-anchored, transparent window setup as the let-them-know dialog, but
		// with a different style.
		final Dialog topbarNotifEmptyDialog = new Dialog(context, R.style.FullHeightDialog);
		topbarNotifEmptyDialog.setContentView(R.layout.dlg_topbar_notifications_empty);
		topbarNotifEmptyDialog.setCanceledOnTouchOutside(true);
		Window window = topbarNotifEmptyDialog.getWindow();
		LayoutParams wlp = window.getAttributes();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		wlp.gravity = Gravity.TOP;
		window.setAttributes(wlp);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		
		// A null or empty title or subtitle leaves the layout's own text in place instead of
		// blanking it.
		if (!StringUtils.isNullOrEmpty(title)) {
		    TextView txtTitle = (TextView) topbarNotifEmptyDialog.findViewById(R.id.dlgTopbarNotificationsEmpty_txtTitle);
		    txtTitle.setText(title);		
		}

		if (!StringUtils.isNullOrEmpty(subtitle)) {
		    TextView txtSubtitle = (TextView) topbarNotifEmptyDialog.findViewById(R.id.dlgTopbarNotificationsEmpty_txtSubtitle);
			txtSubtitle.setText(subtitle);
		}

		Button btnAdd = (Button) topbarNotifEmptyDialog.findViewById(R.id.dlgTopbarNotificationsEmpty_btnAdd);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// Only posts ShowContactsPanelEvent and dismisses. This class never opens the
				// panel itself.
				EventBus.getDefault().post(new ShowContactsPanelEvent());
				topbarNotifEmptyDialog.dismiss();
			}
		});

		Button btnTutorial = (Button) topbarNotifEmptyDialog.findViewById(R.id.dlgTopbarNotificationsEmpty_btnTutorial);
		btnTutorial.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// Builds the intent for the tutorial activity but does not start it.
				// ReplaceActivityEvent carries it to whichever subscriber performs the switch.
				Intent intent = new Intent(context, TutorialActivity_.class);
				EventBus.getDefault().post(new ReplaceActivityEvent(intent));
				topbarNotifEmptyDialog.dismiss();
			}
		});

		ImageView imgOk = (ImageView) topbarNotifEmptyDialog.findViewById(R.id.dlgTopbarNotificationsEmpty_imgOk);
		imgOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				topbarNotifEmptyDialog.dismiss();
			}
		});
		
		// Opening the dialog counts as reading the notifications. The "new" flag is cleared and a
		// refresh event is posted before show(), so the top bar is told even if the user closes
		// the dialog at once.
		TopbarNotificationsUtils.setNotificationNew(context, false);
		EventBus.getDefault().post(new TopbarRefreshNotifications());

		topbarNotifEmptyDialog.show();
	}
    
    public static void showTopbarNotificationDialog(final Context context, 
    		                                        String title, 
    		                                        String subtitle,
    		                                        String notifTitle,
    		                                        String notifMessage,
    		                                        final String contactId) 
    {
		Logs.debug(TAG, "[showTopbarNotificationDialog]");
		
		final Dialog topbarNotifDialog = new Dialog(context, R.style.FullHeightDialog);
		topbarNotifDialog.setContentView(R.layout.dlg_topbar_notifications);
		topbarNotifDialog.setCanceledOnTouchOutside(true);
		Window window = topbarNotifDialog.getWindow();
		LayoutParams wlp = window.getAttributes();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		wlp.gravity = Gravity.TOP;
		window.setAttributes(wlp);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		
		if (!StringUtils.isNullOrEmpty(title)) {
		    TextView txtTitle = (TextView) topbarNotifDialog.findViewById(R.id.dlgTopbarNotifications_txtTitle);
			txtTitle.setText(title);	
		}

		if (!StringUtils.isNullOrEmpty(subtitle)) {
		    TextView txtSubtitle = (TextView) topbarNotifDialog.findViewById(R.id.dlgTopbarNotifications_txtSubtitle);
			txtSubtitle.setText(subtitle);
		}
		
		TextView txtNotifTitle = (TextView) topbarNotifDialog.findViewById(R.id.dlgTopbarNotifications_txtNotifTitle);
		// notifTitle and notifMessage are set without the null or empty check used for title and
		// subtitle. A null here simply shows empty text.
		txtNotifTitle.setText(notifTitle);
		TextView txtNotifMessage = (TextView) topbarNotifDialog.findViewById(R.id.dlgTopbarNotifications_txtNotifMessage);		
		txtNotifMessage.setText(notifMessage);		

		Button btnHello = (Button) topbarNotifDialog.findViewById(R.id.dlgTopbarNotifications_btnHello);
		btnHello.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// With a null or empty contactId the button does nothing and the dialog stays
				// open.
				if (!StringUtils.isNullOrEmpty(contactId)) {
					Intent intent = new Intent(context, MessagingActivity_.class);
					// Any reader of this extra must use the same "extra_contact_id" key, since
					// intent extras are looked up by name.
					intent.putExtra("extra_contact_id", contactId);
					Logs.debug(TAG, "[showTopbarNotificationDialog] Launching message thread with contactId: " + contactId);
					EventBus.getDefault().post(new ReplaceActivityEvent(intent));
					topbarNotifDialog.dismiss();			
				}
			}
		});

		RelativeLayout btnShare = (RelativeLayout) topbarNotifDialog.findViewById(R.id.dlgTopbarNotifications_layBtnTwitter);
		btnShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {				
				// The stored star count is halved as a float. A stored 7 gives 3.5 and a stored 8
				// gives 4.0, and String.valueOf keeps that decimal form in the shared text.
				float numStars = SharedPrefs.getInt(context, "user_hmp_network_stars") / 2f;
				// The share text is part 1, the star value and part 2, joined by single spaces.
				// The dialog closes right after handing the text off.
				String shareMessage = context.getString(R.string.dialog_topbar_notifications_share_message_part_1) + " " + 
				                      String.valueOf(numStars) + " " +
				                      context.getString(R.string.dialog_topbar_notifications_share_message_part_2);
				ShareUtils.shareTwitter(context, "Hotel My Phone", shareMessage);
				topbarNotifDialog.dismiss();
			}
		});

		ImageView imgOk = (ImageView) topbarNotifDialog.findViewById(R.id.dlgTopbarNotifications_imgOk);
		imgOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				topbarNotifDialog.dismiss();
			}
		});
		
		// Same mark-as-read step as in the empty notifications dialog, done before show().
		TopbarNotificationsUtils.setNotificationNew(context, false);
		EventBus.getDefault().post(new TopbarRefreshNotifications());

		topbarNotifDialog.show();
	}
    
    public static void showInviteSentDialog(final Context context) {
		Logs.debug(TAG, "[showInviteSentDialog]");
		
		final Dialog inviteSentDialog = new Dialog(context, R.style.FullHeightDialog);
		inviteSentDialog.setContentView(R.layout.dlg_invite_sent);
		inviteSentDialog.setCanceledOnTouchOutside(true);
		Window window = inviteSentDialog.getWindow();
		LayoutParams wlp = window.getAttributes();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		wlp.gravity = Gravity.TOP;
		window.setAttributes(wlp);
		window.setBackgroundDrawableResource(android.R.color.transparent);

		Button btnDontShow = (Button) inviteSentDialog.findViewById(R.id.dlgInviteSent_btnDontShow);
		btnDontShow.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// Persists the opt-out under "contacts_hmp_invitation_dont_show_dialog". This
				// method never reads the flag, so it shows the dialog whatever the stored value
				// is.
				SharedPrefs.editBoolean(context, "contacts_hmp_invitation_dont_show_dialog", true);
				inviteSentDialog.dismiss();
			}
		});

		ImageView imgOk = (ImageView) inviteSentDialog.findViewById(R.id.dlgInviteSent_imgOk);
		imgOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				inviteSentDialog.dismiss();
			}
		});

		inviteSentDialog.show();
	}
    
    public static void showConnectWithDialog(Context context) {
    	Logs.debug(TAG, "[showConnectWithDialog]");
    	
    	// Unlike the dialogs above, this one keeps the style's default window layout and does not
    	// set cancel-on-outside-touch.
    	final Dialog connectDialog = new Dialog(context, R.style.FullHeightDialog);
    	connectDialog.setContentView(R.layout.dlg_connect);

    	Button btnOk = (Button) connectDialog.findViewById(R.id.dlgConnect_btnOk);
    	btnOk.setTypeface(Fonts.getSourceSansProRegular(context));
    	btnOk.setOnClickListener(new View.OnClickListener() {
    		public void onClick(final View v) {
    			connectDialog.dismiss();
    		}
    	});

    	connectDialog.show();           
    }
    
    public static void showConnectNumberChooserDialog(final Context context,
    		                                          final Contact contact) 
    {
    	Logs.debug(TAG, "[showConnectNumberChooserDialog]");
    	
    	// A null contact or a null phone list logs a warning and shows nothing. An empty list
    	// still shows the dialog, just with no rows.
    	if (contact == null || contact.phones == null) {
    		Logs.warn(TAG, "[showConnectNumberChooserDialog] Can't show dialog, contact or contact.phones is null");
    		return;
    	}
    	
    	final Dialog numberChooserDialog = new Dialog(context, R.style.FullHeightDialog);
    	numberChooserDialog.setContentView(R.layout.dlg_connect_number_chooser);
    	numberChooserDialog.setCanceledOnTouchOutside(true);

    	Button btnCancel = (Button) numberChooserDialog.findViewById(R.id.dlgConnectNumberChooser_btnCancel);
    	btnCancel.setTypeface(Fonts.getSourceSansProRegular(context));
    	btnCancel.setOnClickListener(new View.OnClickListener() {
    		public void onClick(final View v) {
    			numberChooserDialog.dismiss();
    		}
    	});

    	ListView lstNumbers = (ListView) numberChooserDialog.findViewById(R.id.dlgConnectNumberChooser_lstNumbers);
    	// The adapter is final so the item listener can read the tapped phone from it.
    	final DialogConnectNumberChooserAdapter lstNumbersAdapter = new DialogConnectNumberChooserAdapter(context, contact.phones);   	
    	lstNumbers.setAdapter(lstNumbersAdapter);

    	lstNumbers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
    			Logs.debug(TAG, "[lstNumbers][onItemClick] position: " + position);

    			// On a tap, the steps run in this order: record the contact's connect id, send the
    			// connect SMS to the chosen number with the contact id, post ContactsRefreshEvent
    			// for subscribers, then dismiss.
    			ContactUtils.addConnectId(context, contact);

    			// getItem returns Object, so this cast relies on the adapter holding ContactPhone
    			// items built from contact.phones.
    			ContactPhone contactPhone = (ContactPhone) lstNumbersAdapter.getItem(position);
    			ContactUtils.sendConnectSms(context, contactPhone.phoneNumber, contact.id);

    			EventBus.getDefault().post(new ContactsRefreshEvent());

    			numberChooserDialog.dismiss();
    		}
    	});

    	numberChooserDialog.show();    	    	
    }
    
	public static void showForgotPasswordDialog(Context context) {
		Logs.debug(TAG, "[showForgotPasswordDialog]");

		final Dialog forgotPwdDialog = new Dialog(context, R.style.FullHeightDialog);
		forgotPwdDialog.setContentView(R.layout.dlg_forgot_password);

		Button btnOk = (Button) forgotPwdDialog.findViewById(R.id.dlgForgotPwd_btnOk);
		btnOk.setTypeface(Fonts.getSourceSansProRegular(context));
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// Confirming only posts SendForgotPasswordEvent. Any request is left to the
				// event's subscribers.
				EventBus.getDefault().post(new SendForgotPasswordEvent());
				forgotPwdDialog.dismiss();
			}
		});

		Button btnCancel = (Button) forgotPwdDialog.findViewById(R.id.dlgForgotPwd_btnCancel);
		btnCancel.setTypeface(Fonts.getSourceSansProRegular(context));
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				forgotPwdDialog.dismiss();
			}
		});

		forgotPwdDialog.show();
	}
	
	/*
	 *  Basic Android UI
	 *  
	 */
    
    public static void notify(final Context context, String title, String text) {
        // A null listener on the positive button still closes the dialog, since AlertDialog
        // dismisses after a button click.
        AlertDialog dialog = new AlertDialog.Builder(context)
        .setPositiveButton(context.getString(R.string.ok), null)
        .setTitle(title)
        .setMessage(text)
        .create();
        dialog.show();
    }
	/**
	 * Shortcut that uses the app's ok and cancel strings as the button labels.
	 */
	public static void ask(final Context context, String title, String text, DialogInterface.OnClickListener onClickListener) {
		ask(context, title, text, context.getString(R.string.ok), context.getString(R.string.cancel), onClickListener);
	}

	public static void ask(final Context context, String title, String text, String ok, String no,
			DialogInterface.OnClickListener onClickListener) {
		// The caller's listener is attached only to the positive button, so it receives which
		// equal to DialogInterface.BUTTON_POSITIVE. The negative button cancels the dialog
		// instead, which fires any cancel listener but never onClickListener.
		AlertDialog dialog = new AlertDialog.Builder(context)
		.setPositiveButton(ok, onClickListener)
		.setNegativeButton(no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		})
		.setTitle(title)
		.setMessage(text)
		.create();
		dialog.show();
	}

	/**
	 * Confirming finishes the given activity. Declining just closes the dialog.
	 */
	public static void askForExit(final Activity context) {
		ask(context, context.getString(R.string.exit), context.getString(R.string.dialog_exit_app_message),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.finish();
					}
				});
	}

	/**
	 * options and drawables are parallel arrays: row i shows options[i] with drawable resource
	 * drawables[i], so drawables must be at least as long as options or getView throws. A tap
	 * passes the row index to onClickListener as which.
	 */
	public static void chooseWithIcons(final Context context, final String[] options, final int[] drawables, 
			String title, DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle(title);

		ListAdapter adapter = new ArrayAdapter<String>(context, 
				android.R.layout.select_dialog_item, android.R.id.text1, options) {
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses the platform select_dialog_item row and only changes its text1 view.
				View v = super.getView(position, convertView, parent);
				TextView tv = (TextView)v.findViewById(android.R.id.text1);

				tv.setText(options[position]);
				Drawable icon = context.getResources().getDrawable(drawables[position]);
				// setCompoundDrawables draws nothing for a drawable without bounds, so a fixed box
				// of 82 by 82 pixels is set. This box is not scaled by screen density.
				Rect bounds = new Rect(0, 0, 82, 82);
				icon.setBounds(bounds);
				tv.setCompoundDrawables(icon, null, null, null);

				// Converts 5dp to pixels, rounded to nearest. Density 2.0 gives 10.5, cast to 10.
				// Density 1.5 gives 8.0, cast to 8.
				int dp5 = (int) (5 * context.getResources().getDisplayMetrics().density + 0.5f);
				tv.setCompoundDrawablePadding(dp5);

				return v;
			}
		};

		// setAdapter makes the list the dialog's body, and tapping a row also dismisses the
		// dialog.
		alert.setAdapter(adapter, onClickListener).show();
	}


}
