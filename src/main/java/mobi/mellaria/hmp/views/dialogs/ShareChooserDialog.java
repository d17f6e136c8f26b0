/*
 * Dialog fragment that shares a preset message on Twitter. newInstance packs the title, custom
 * message and share type into the arguments. After the views are injected, bind reads the title
 * and type back and picks the message string for that type. The Twitter button posts the title and
 * message with the share link and then dismisses, while the close button only dismisses.
 */
package mobi.mellaria.hmp.views.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.injects.base.BaseDialogFragment;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.ShareUtils;
import mobi.mellaria.hmp.utils.StringUtils;
import mobi.mellaria.hmp.utils.Toasts;
import mobi.mellaria.hmp.views.dialogs.LetThemKnowChooserDialog.ShareTypes;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.dlg_share_chooser)
public class ShareChooserDialog extends BaseDialogFragment {

	private static final String TAG = "[ShareChooserDialog]";

	private static final String BUNDLE_SHARE_TITLE = "title";
	private static final String BUNDLE_CUSTOM_MESSAGE = "custom_message";
	private static final String BUNDLE_SHARE_TYPE = "type";

	public static ShareChooserDialog newInstance(final String title,
			final String customMessage, final ShareTypes shareType) {
		ShareChooserDialog dialog = new ShareChooserDialog_();

		Bundle args = new Bundle();
		args.putString(BUNDLE_SHARE_TITLE, title);
		args.putString(BUNDLE_CUSTOM_MESSAGE, customMessage);
		// The type travels as a string and is turned back into the enum with valueOf in bind.
		args.putString(BUNDLE_SHARE_TYPE, shareType.toString());
		dialog.setArguments(args);

		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// requestFeature must come before the dialog receives content, so it follows directly
		// after the base class builds the dialog.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// request a window without the title
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@AfterViews
	public void bind() {
		Logs.debug(TAG, "[bind]");

		// arguments
		Bundle bundle = getArguments();
		String title = bundle.getString(BUNDLE_SHARE_TITLE);

		// Returning early keeps title and message as empty strings, so a later Twitter tap shows
		// the missing-message toast instead of sharing.
		if (StringUtils.isNullOrEmpty(title)) {
			Logs.warn(TAG, "[bind] title null or empty. Aborting.");
			return;
		}

		this.title = title;

		String shareTypeStr = bundle.getString(BUNDLE_SHARE_TYPE);

		// Returning here leaves message empty, which has the same effect on the Twitter button.
		if (StringUtils.isNullOrEmpty(shareTypeStr)) {
			Logs.warn(TAG, "[bind] shareTypeStr null or empty. Aborting.");
			return;
		}

		this.shareType = ShareTypes.valueOf(shareTypeStr);

		if (this.shareType == null) {
			Toasts.show(context, "Error loading share type");
			Logs.warn(TAG, "[bind] shareType is null");
			return;
		}

		// prepare message
		switch (shareType) {
		case DEAD_BATTERY:
			this.message = getString(R.string.dialog_let_them_know_share_dead_battery_share_message);
			break;
		case NO_ANSWER:
			this.message = getString(R.string.dialog_let_them_know_share_no_answer_share_message);
			break;
		case NO_PHONE:
			this.message = getString(R.string.dialog_let_them_know_share_no_phone_share_message);
			break;
		case CUSTOM:
			this.message = getString(R.string.dialog_let_them_know_share_custom_share_message);
			break;
		default:
			break;
		}

	}

	@Click(R.id.dlgShareChooser_ibtClose)
	protected void ibtCloseOnClick() {
		dismiss();
	}

	@Click(R.id.dlgShareChooser_btnTwitter)
	protected void btnTwitterOnClick() {
		// Both parts must be non-empty; for example, after bind aborted on a missing title, title
		// is still the empty string and this branch runs.
		if (StringUtils.isNullOrEmpty(title)
				|| StringUtils.isNullOrEmpty(message)) {
			Toasts.show(context, "Problem sharing, missing message.");
			Logs.warn(TAG,
					"[btnTwitterOnClick] title or message null or empty. Aborting.");
			dismiss();
			return;
		}

		String link = getString(R.string.share_link_twitter);
		ShareUtils.shareTwitter(context, title, message + " " + link);
		// The dialog is dismissed in both branches, so it never stays open after a Twitter tap.
		dismiss();
	}

	/**
	 * These start as empty strings rather than null, so the checks in the click handler work even
	 * when bind returned early.
	 */
	private String title = "";
	private String message = "";
	private ShareTypes shareType = null;
}
