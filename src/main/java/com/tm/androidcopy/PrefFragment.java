/*
 * Builds the app's settings screen from a preference XML, drops entries not offered here, and
 * wires each remaining entry to its behaviour: a support e-mail, a log upload, call-recording
 * consent and call type, dual SIM and contacts access. The recording switch, call-type list and
 * auto-speaker switch share state: the list is enabled only while recording is on, and auto
 * speaker only while the list is enabled and its value is "2". Log uploads report back through the
 * ISendLogCallback methods. EventBus events resync the dual SIM and contacts switches when they
 * change elsewhere; the fragment registers for them at the end of onCreate and unregisters in
 * onDestroy.
 */
package com.tm.androidcopy;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.microsoft.intune.mam.client.app.MAMAlertDialogBuilder;
import com.tm.androidcopy.utils.FlavorConfig;
import com.tm.androidcopysdk.AndroidCopySDK;
import com.tm.androidcopysdk.CommonUtils;
import com.tm.androidcopysdk.HandleResponseListener;
import com.tm.androidcopysdk.ISendLogCallback;
import com.tm.androidcopysdk.events.EventAbsObj;
import com.tm.androidcopysdk.utils.ContactsUtils;
import com.tm.androidcopysdk.utils.DualSimUtils;
import com.tm.androidcopysdk.utils.PrefManager;
import com.tm.androidcopysdk.utils.TMCredentialsStore;
import com.tm.logger.Log;
import com.tm.utils.DualSimRefreshEvent;
import com.tm.utils.Util;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PrefFragment extends PreferenceFragment  implements ISendLogCallback
{
	private static final String TAG = "PrefFragment";
	private Handler mHandler = new Handler();

	HandleResponseListener handleResponseListener = new HandleResponseListener() {
		@Override
		public void reportOnSuccess() {

		}

		@Override
		public void reportOnFailure() {

		}

		@Override
		public void backoffRetryOnFailedMessages() {

		}
	};



	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The keys looked up below must exist in this XML, because findPreference returns null for
		// a missing key and the calls made on its result would then throw.
		addPreferencesFromResource(R.xml.settings);

		final Preference wifi3g = this.findPreference("wifi3g");
		PreferenceScreen prefscr = this.getPreferenceScreen();
		// These entries are removed from the screen before anything else is done with them, so
		// they never appear.
		prefscr.removePreference(wifi3g);
		prefscr.removePreference(this.findPreference("type"));
		prefscr.removePreference(this.findPreference("range"));


		Preference historicPref = this.findPreference(getString(R.string.pref_historic_archiving_key));

		historicPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference arg0)
			{
				Intent i =  new Intent(getActivity(), HistoryPrefActivity.class);
				startActivity(i);
				return false;
			}
		});

		prefscr.removePreference(historicPref);

		// The version string is read into a local because it is reused in the body of the support
		// e-mail below.
		String versionName = BuildConfig.VERSION_NAME;
		Preference version = this.findPreference("version");
		version.setSummary(versionName);

		Preference support = this.findPreference("support");

		support.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference arg0)
			{
				// ACTION_SEND with the message/rfc822 type offers apps that handle e-mail in the
				// chooser; the catch shows a toast instead when no activity can be started.
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { FlavorConfig.instance().getEmailSupport() });
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Need support with " + FlavorConfig.instance().getAppName());
				// The account comes from the "phonenumber" preference and falls back to the user
				// name in the credentials store when that preference is unset.
				String userName = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("phonenumber",
						TMCredentialsStore.getInstance(getActivity()).userName(getActivity()));
				// Plain phone numbers get a leading "+"; e-mail style accounts are left as they are
				if (!userName.contains("+") && !userName.contains("@"))
				{
					userName = "+" + userName;
				}
				emailIntent.setType("message/rfc822");
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,"My account is: "+userName+"\nVersion number: " + versionName);
				try
				{
					startActivity(Intent.createChooser(emailIntent, "Send email using..."));
				} catch (android.content.ActivityNotFoundException ex)
				{
					Toast.makeText(getActivity(), "No email clients installed.", Toast.LENGTH_SHORT).show();
				}

				return true;
			}
		});


		// Recorded calls
		Preference recordedCalls = this.findPreference("recordedCalls");
		// The entry opens the recorded-calls list only when the flavor supports it, the device
		// runs Android P or later, and recording is on when the screen is built. Otherwise it
		// stays visible but disabled, with " (Disable)" appended to its title. This is checked
		// once in onCreate, so turning recording on later does not enable the entry until the
		// fragment is created again.
		if(FlavorConfig.instance().supportGetAppSettings() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("recording", false)) {
			recordedCalls.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference arg0) {
					Intent recordedCallsIntent = new Intent(getActivity(), RecordedCallsActivity.class);
					startActivity(recordedCallsIntent);
					return true;
				}
			});
		}else{
			recordedCalls.setTitle(getActivity().getString(R.string.recorded_activity_settings_title) + " (Disable)");
			recordedCalls.setEnabled(false);
		}

		Preference logs = this.findPreference("logs");
		logs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference arg0) {
				StringBuilder out = new StringBuilder(
						Log.getLogFileAsString());
				AlertDialog.Builder builder = new MAMAlertDialogBuilder(getActivity());
				builder.setTitle(R.string.issue_report_list_title);
				builder.setPositiveButton(R.string.send,
						new AlertDialog.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								// The upload runs on a new thread, which keeps the network work
								// off the UI thread. Passing PrefFragment.this makes the SDK
								// report the outcome through sendLogSucceed or sendLogFailure
								// below.
								Thread email = new Thread(new Runnable() {
									public void run() {
										String userName = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("phonenumber",
														TMCredentialsStore.getInstance(getActivity()).userName(getActivity()));

										// The arguments are the account from preferences, a
										// subject stamped with the current time, and the
										// credential user name. They are followed by the first
										// name, last name and e-mail from the app's own
										// preferences, each of which is "" when unset.
										AndroidCopySDK.getInstance(getContext()).sentLogs(getActivity(),PrefFragment.this,userName,"Archiver logs - " + Calendar.getInstance().getTime(),
												TMCredentialsStore.getInstance(getActivity()).userName(getActivity()), "",
												PrefManager.getStringPref(getActivity().getApplicationContext(), "pref_my_first_name", ""),
												PrefManager.getStringPref(getActivity().getApplicationContext(), "pref_my_last_name", ""),
												PrefManager.getStringPref(getActivity().getApplicationContext(), "pref_my_email", ""), "logfile", "LOG_UPLOAD_KEY_PLACEHOLDER");

									}
								});
								email.start();
							}
						});
				builder.setNegativeButton(R.string.no, null);
				AlertDialog alert = builder.create();
				alert.show();

				return false;
			}
		});

		final SwitchPreference autoSpeaker = (SwitchPreference) this.findPreference(getString(R.string.auto_speaker_key));
		final ListPreference mListPreference = (ListPreference) findPreference(getString(R.string.call_type_key));

		// Returning true lets the list store the new value. Before that, the title is changed to
		// show the chosen entry's label, and auto speaker is checked again against the new value.
		mListPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				String newValueStr = (String) newValue;
				preference.setTitle(getString(R.string.call_type) + " " + getEntry(newValueStr));
				enableAutoSpeaker(newValueStr);
				return true;
			}
			public String getEntry(String value) {
				// Maps a stored value to its display label using its index in the entry-value
				// array, which lines up with the entries array.
				int index = mListPreference.findIndexOfValue(value);
				String entry = mListPreference.getEntries()[index].toString();
				return entry;
			}
			// For the call-type list, auto speaker is enabled only when the chosen value is "2"
			// and the list is enabled, as in the recording dialog. Any other value disables it.
			public void enableAutoSpeaker(String value){
				if(value.equals("2")&& mListPreference.isEnabled()){
					autoSpeaker.setEnabled(true);
				}
				else{
					autoSpeaker.setEnabled(false);
				}
			}
		});
		// Where Util.supportSettings is false, the call-type list is removed here and auto speaker
		// further down, though their listeners are still attached first.
		if (!Util.supportSettings(getActivity().getApplication())) {
			prefscr.removePreference(mListPreference);
		}




		// The recording listener returns false, so the framework never flips the switch itself;
		// the dialog buttons or the off branch set it with setChecked. Turning recording on needs
		// a confirmed dialog whose Enable button stays disabled until both the legal box and the
		// terms box are ticked.
		final SwitchPreference recording = (SwitchPreference) findPreference("recording");
		recording.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			public boolean onPreferenceChange(Preference pref, Object newValue)
			{
				// A new layout and dialog are built on each change attempt, so the checkbox fields
				// always point at the latest dialog.
				final View dialog = View.inflate(getActivity(), R.layout.dialog_recorder, null);

				final AlertDialog popup = new MAMAlertDialogBuilder(getActivity()).setTitle(getString(R.string.recording))
						.setMessage(getString(R.string.popup_recording_message)).setView(dialog)
						.setPositiveButton(getString(R.string.enabled), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface i, int which)
							{
								// Confirming logs a StartRecord event, turns recording on and
								// enables the call-type list. It then recomputes auto speaker from
								// the stored call type, which is "7" when none is stored.
								CommonUtils.addEvent(getActivity(),EventAbsObj.EventType.StartRecord);
								recording.setChecked(true);
								mListPreference.setEnabled(true);
								String newValueStr = PreferenceManager.getDefaultSharedPreferences(getActivity())
										.getString(getActivity().getString(R.string.call_type_key), "7");
								enableAutoSpeaker(newValueStr);

							}
						}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								// Cancel turns recording off and disables the call-type list when
								// the switch is currently on.
								dialog.cancel();
								if (recording.isChecked())
								{
									mListPreference.setEnabled(!recording.isChecked());
									recording.setChecked(!recording.isChecked());
									if(mListPreference.isEnabled()) {
										String newValueStr = PreferenceManager.getDefaultSharedPreferences(getActivity())
												.getString(getActivity().getString(R.string.call_type_key), "7");
										enableAutoSpeaker(newValueStr);
									}
								}
							}
						}).create();

				// legal and terms are fields rather than locals because each checkbox listener
				// reads both boxes. By the time either listener fires, the dialog is shown and
				// both fields have been assigned.
				legal = dialog.findViewById(R.id.legal);
				legal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean checked)
					{

						if (legal.isChecked() && terms.isChecked())
						{
							popup.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
						}
						else
						{
							popup.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
						}
					}
				});

				terms = dialog.findViewById(R.id.terms);
				termsText = dialog.findViewById(R.id.terms_text);
				terms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean checked)
					{

						if (legal.isChecked() && terms.isChecked())
						{
							popup.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
						}
						else
						{
							popup.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
						}
					}
				});
				// The terms text is rendered from HTML with clickable links in the link colour.
				// stripUnderlines then swaps each link span for one drawn without an underline.
				termsText.setText(Html.fromHtml(getString(R.string.terms)));
				termsText.setLinkTextColor(getResources().getColorStateList(R.color.link_color));
				termsText.setMovementMethod(LinkMovementMethod.getInstance());
				stripUnderlines(termsText);

				// The positive button can only be fetched after show(), so it is disabled right
				// after showing; the checkbox listeners enable it again once both boxes are
				// ticked.
				if ((Boolean) newValue == true)
				{
					popup.show();
					popup.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
				}
				else
				{
					// A StopRecord event is logged only if recording was actually on, so switching
					// off a preference that is already off records nothing. The call-type list and
					// auto speaker are disabled along with it.
					if (recording.isChecked())
					{
						CommonUtils.addEvent(getActivity(),EventAbsObj.EventType.StopRecord);
					}
					recording.setChecked(false);
					mListPreference.setEnabled(false);
					autoSpeaker.setEnabled(false);
				}
				return false;
			}
			public void enableAutoSpeaker(String value){
				if(value.equals("2")&& mListPreference.isEnabled()) {
					autoSpeaker.setEnabled(true);
				}
				else{
					autoSpeaker.setEnabled(false);
				}
			}
		});
		prefscr.removePreference(recording);
		// The initial auto-speaker state follows the rule the listeners keep. For example, call
		// type "2" with recording stored as true enables it, while call type "2" with recording
		// false, or any other call type, leaves it disabled.
		autoSpeaker.setEnabled(mListPreference.getValue().equals("2")&& PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getBoolean("recording", false));
		if (!Util.supportSettings(getActivity().getApplication())) {
			prefscr.removePreference(autoSpeaker);
		}

		// The call-type list starts enabled only if recording is stored as on, and its title shows
		// the label of the selected entry.
		mListPreference.setEnabled(PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getBoolean("recording", false));
		mListPreference.setTitle(getString(R.string.call_type) + " " + mListPreference.getEntry());


		final SwitchPreference simPref = (SwitchPreference) this.findPreference(getString(R.string.dual_sim_key));

		// On dual-SIM devices the switch shows the current dual-SIM state, with a summary from
		// DualSimUtils when it is on. Turning it on shows the selection dialog, turning it off
		// calls turnOff, and returning true stores the new value. On other devices the entry is
		// removed.
		if (DualSimUtils.checkForDualSimDevice(getContext()))
		{
			simPref.setEnabled(true);

			final DualSimUtils dualSimUtils = new DualSimUtils(getActivity());
			if (DualSimUtils.dualSimIsOn(getContext()))
			{
				simPref.setChecked(true);
				simPref.setSummary(dualSimUtils.getSummary());
			}
			else
			{
				simPref.setChecked(false);
				simPref.setSummaryOff(R.string.dual_sim_summary);
			}
			simPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
			{
				public boolean onPreferenceChange(Preference pref, Object newValue)
				{
					if ((Boolean) newValue)
						dualSimUtils.showDualSimDialog();
					else
						dualSimUtils.turnOff();
					return true;
				}
			});
		}
		else if (simPref != null && prefscr != null)
		{
			prefscr.removePreference(simPref);
		}


		final SwitchPreference contactsPref = (SwitchPreference) this.findPreference("contacts");
		// The contacts switch is seeded from the value ContactsUtils stores, both as its default
		// and as its current state.
		contactsPref.setDefaultValue(ContactsUtils.getPrefValue(getActivity()));
		contactsPref.setChecked(ContactsUtils.getPrefValue(getActivity()));
		contactsPref.setEnabled(true);

		contactsPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			public boolean onPreferenceChange(Preference pref, Object newValue)
			{
				// When contacts is turned on and READ_CONTACTS is already granted, true is stored
				// at once; otherwise an explanation dialog is shown. Returning true lets the
				// switch show as on immediately. The dialog's second button undoes that by storing
				// false, unchecking the switch and opening the app's settings.
				if ((Boolean) newValue) {
					if(CommonUtils.checkPermission(getActivity(),Manifest.permission.READ_CONTACTS)){
						ContactsUtils.setPref(getActivity(), true);
					}else{
						ContactsUtils.showDialog(getActivity(),
								new DialogInterface.OnClickListener() {
													 @Override
													 public void onClick(DialogInterface dialog, int which) {
														 // When the system will no longer show the
														 // permission prompt, the user is sent to the
														 // app's settings screen instead.
														 if(ContactsUtils.canAskPermissions(getActivity()))
														 ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS}, MainActivity.MY_PERMISSIONS_CONTACTS_REQUEST);
														 else{
															 openAppSettings(true);
														 }
													 }
												 },
								new DialogInterface.OnClickListener()  {
													 @Override
													 public void onClick(DialogInterface dialogInterface, int i) {
														 ContactsUtils.setPref(getActivity(), false);

														 contactsPref.setChecked(false);
														 openAppSettings(true);
													 }
												 });
					}
				}
				else {
					ContactsUtils.setPref(getActivity(), false);
				}
				return true;
			}
		});
		// Registration comes last in onCreate, after the preferences that both onEvent handlers
		// look up have been set up, and is paired with unregister in onDestroy.
		EventBus.getDefault().register(this);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Views from the latest recording dialog, kept as fields so that each checkbox listener can
	 * see the other box's state.
	 */
	CheckBox legal;
	CheckBox terms;
	TextView termsText;

	/**
	 * A link span that keeps URLSpan's drawing from the superclass and then turns the underline
	 * off.
	 */
	protected class URLSpanNoUnderline extends URLSpan
	{
		public URLSpanNoUnderline(String url)
		{
			super(url);
		}

		@Override
		public void updateDrawState(TextPaint tp)
		{
			super.updateDrawState(tp);
			tp.setUnderlineText(false);
		}
	}

	protected void stripUnderlines(TextView textView)
	{
		// The text is copied into a new SpannableString. Each URLSpan is replaced over the same
		// start and end with a no-underline span for the same URL, and the result is set back on
		// the view.
		Spannable s = new SpannableString(textView.getText());
		URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
		for (URLSpan span : spans)
		{
			int start = s.getSpanStart(span);
			int end = s.getSpanEnd(span);
			s.removeSpan(span);
			span = new URLSpanNoUnderline(span.getURL());
			s.setSpan(span, start, end, 0);
		}
		textView.setText(s);
	}

	@Override
	public void sendLogSucceed() {

		// Both callbacks show their toast only on Android M or later, the API level at which the
		// framework fragment's getContext() exists.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Toast.makeText(getContext(), getContext().getString(R.string.log_report_sent), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void sendLogFailure() {
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Toast.makeText(getContext(), getContext().getString(R.string.log_report_no_network), Toast.LENGTH_SHORT).show();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(DualSimRefreshEvent event) {
		final SwitchPreference simPref = (SwitchPreference) this.findPreference(getString(R.string.dual_sim_key));

		if (DualSimUtils.checkForDualSimDevice(getContext())) {
			final DualSimUtils dualSimUtils = new DualSimUtils(getActivity());
			if (DualSimUtils.dualSimIsOn(getContext())) {
				simPref.setChecked(true);
				simPref.setSummary(dualSimUtils.getSummary());
			} else {
				simPref.setChecked(false);
				simPref.setSummaryOff(R.string.dual_sim_summary);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ContactsEvent event) {
		final SwitchPreference contactsPref = (SwitchPreference) this.findPreference("contacts");
		contactsPref.setChecked(ContactsUtils.getPrefValue(getActivity()));
	}


	/**
	 * Opens the system details screen for this app with request code 2; passing false does
	 * nothing.
	 */
	private void openAppSettings(boolean openApplicationSettings) {
		if (openApplicationSettings) {
			Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			i.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
			startActivityForResult(i, 2);
		}
	}

}
