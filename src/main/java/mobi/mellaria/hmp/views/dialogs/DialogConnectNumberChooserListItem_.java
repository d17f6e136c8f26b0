/*
 * Subclass of the number-chooser row that adds a one-time layout inflation and a view-changed
 * notification after construction. Each build method calls a constructor and then onFinishInflate
 * itself, because a row made in code gets no such call from XML inflation. The alreadyInflated_
 * flag keeps a later call from running the inflation block again.
 */
package mobi.mellaria.hmp.views.dialogs;

import android.content.Context;
import android.util.AttributeSet;

import mobi.mellaria.hmp.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DialogConnectNumberChooserListItem_
    extends DialogConnectNumberChooserListItem
    implements HasViews
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public DialogConnectNumberChooserListItem_(Context context) {
        super(context);
        init_();
    }

    public DialogConnectNumberChooserListItem_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public DialogConnectNumberChooserListItem_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    /**
     * Returns the base type, holding a row that has already been through onFinishInflate.
     */
    public static DialogConnectNumberChooserListItem build(Context context) {
        DialogConnectNumberChooserListItem_ instance = new DialogConnectNumberChooserListItem_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            // The flag is set before inflating, so the guarded block runs at most once per
            // instance.
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.itm_lst_dlg_connect_number_chooser, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The instance notifier is swapped in and then straight back out, and nothing is
        // registered in between, so this class adds no listeners to it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static DialogConnectNumberChooserListItem build(Context context, AttributeSet attrs) {
        DialogConnectNumberChooserListItem_ instance = new DialogConnectNumberChooserListItem_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static DialogConnectNumberChooserListItem build(Context context, AttributeSet attrs, int defStyle) {
        DialogConnectNumberChooserListItem_ instance = new DialogConnectNumberChooserListItem_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

}
