/*
 * Lets the user set the account password. As the user types into two fields, the save button fades
 * in or out, and saving enqueues a setup intent on a background job service. The result arrives as
 * a broadcast with the same action, handled by handleSetupStatus. If the activity starts while a
 * setup is still recorded on the account, a one-second polling loop on pollHandler reads the
 * account's start time and success flag instead. On success the credentials may be offered to a
 * Google Play services credentials client connected in onCreate, and then openProfile marks setup
 * done and, for accounts without a profile, opens a profile screen. The setupRunning flag and the
 * button layout's alpha together block repeated submissions.
 */
package com.evernote.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.EvernoteService;
import com.evernote.util.ChinaNetworkUtil;
import com.evernote.util.Global2;
import com.evernote.util.SmartLockHelper;
import com.evernote.util.ToastUtils;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.ConnectionResult;
import com.obnevio.discoveryinxiang.util.DiscoveryUtils;
import com.obnevio.oldEverTask.R;

import component.ComponentLocator;
import com.google.android.gms.auth.api.credentials.CredentialsOptions;
import com.google.android.gms.auth.api.Auth;
import logging.Logger2;
import config.ConfigurationManager;
import com.evernote.util.EditTextUtil;

import java.util.Date;
import java.util.regex.Pattern;

public class UserSetupActivity extends EvernoteActivity implements com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener
{
	protected static final Logger2 LOG = new Logger2("UserSetupActivity", null);
	protected com.google.android.gms.common.api.GoogleApiClient smartLockClient;
	private String trackerCategory;
	/**
	 * Handles message 1, the polling tick. onCreate first posts it, each tick re-posts it, and
	 * onSetupStateChanged, handleSetupStatus and onDestroy all clear it.
	 */
	protected Handler pollHandler;
	protected View passwordVerifyFail;
	private BroadcastReceiver setupReceiver;
	private TextView saveButton;
	private LinearLayout buttonLayout;
	private EditText verifyPasswordField;
	private EditText passwordField;
	/**
	 * True while a submission is in flight. startSetup returns early while it is set, and it is
	 * saved across recreation under SI_SETUP_RUNNING.
	 */
	private boolean setupRunning;
	protected boolean sendDesktopEmail;
	private PluralFormatter pluralFormatter;
	/**
	 * Both password fields share this watcher. Any edit hides the mismatch hint and re-evaluates
	 * the save button with animation.
	 */
	private TextWatcher passwordWatcher = new TextWatcher()
	{
		public void afterTextChanged(Editable editable)
		{
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			UserSetupActivity.this.animateAlpha(passwordVerifyFail, 0.0f);
			updateSaveButton(true);
		}
	};

	public UserSetupActivity()
	{
		// Polls the setup state until it finishes or 20 seconds have passed
		pollHandler = new Handler() {
			public void handleMessage(Message message)
			{
				switch (message.what)
				{
				case 1:
					long l = getAccount().info().getUserSetupStartTime();
					// A start time above zero means a setup is recorded as running. Polling
					// repeats every second until 20000 ms have passed since that start, then
					// reports failure (state 0). For example, a start 5 s ago schedules another
					// check in 1 s, while a start 21 s ago ends the wait.
					if (l > 0L)
					{
						if (((new Date()).getTime() - l) < 20000L)
						{
							pollHandler.sendEmptyMessageDelayed(1, 1000L);
						} else
						{
							onSetupStateChanged(0);
						}
					} else
					if (getAccount().info().isUserSetupSucceeded())
					{
						onSetupStateChanged(1);
					} else
					{
						onSetupStateChanged(0);
					}
					break;
				default:
					super.handleMessage(message);
					break;
				}
			}
		};
		// Receives the result broadcast of the setup job. It is registered in onCreate and
		// unregistered in onDestroy.
		setupReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent)
			{
				if ("com.obnevio.action.SETUP_USER".equals(intent.getAction()))
				{
					handleSetupStatus(intent);
					return;
				}
			}
		};
	}

	/**
	 * Checks length 6..64 and the allowed ASCII character set; when showErrors is true a toast explains
	 * the first rule broken, otherwise it checks silently.
	 */
	private boolean isValidPassword(String password, boolean showErrors)
	{
		if ((TextUtils.isEmpty(password)) || (password.length() < 6))
		{
			if (showErrors)
			{
				int length;
				String fieldText;
				if (TextUtils.isEmpty(password))
				{
					length = 0;
				} else
				{
					length = password.length();
				}
				// If the field's text is non-empty but its length differs from the checked string,
				// the generic invalid-password toast is shown. Otherwise, including an empty
				// field, the too-short toast with the minimum of 6 is shown.
				if (!TextUtils.isEmpty(fieldText = passwordField.getText().toString()) && fieldText.length() != length)
				{
					ToastUtils.showText((new StringBuilder()).append(getString(R.string.invalid_password)).append(" ").append(getString(R.string.please_try_again)).toString(), Toast.LENGTH_SHORT);
				} else
				{
					ToastUtils.showText(pluralFormatter.format(R.string.plural_password_too_short, "N", Integer.toString(6)), Toast.LENGTH_SHORT);
				}
			}
			return false;
		}
		if (password.length() > 64)
		{
			if (showErrors)
			{
				ToastUtils.showText(pluralFormatter.format(R.string.plural_password_too_long, "N", Integer.toString(64)), Toast.LENGTH_SHORT);
				return false;
			} else
			{
				return false;
			}
		}
		// The pattern repeats the 6..64 length bound and allows only ASCII letters, digits and the
		// listed punctuation. A space or any non-ASCII character fails, so "abc def" is rejected
		// even though its length passes.
		if (!Pattern.compile("^[A-Za-z0-9!#$%&'()*+,./:;<=>?@^_`{|}~\\[\\]\\\\-]{6,64}$").matcher(password).matches())
		{
			if (showErrors)
			{
				ToastUtils.showText((new StringBuilder()).append(getString(R.string.invalid_password)).append(" ").append(getString(R.string.please_try_again)).toString(), Toast.LENGTH_SHORT);
				return false;
			} else
			{
				return false;
			}
		} else
		{
			return true;
		}
	}

	/**
	 * An empty confirmation never matches, even when the password is also empty. The password must
	 * not be null. On a mismatch with showErrors set, the hint fade-in is queued on pollHandler
	 * rather than run inline.
	 */
	private boolean passwordsMatch(String password, String confirmation, boolean showErrors)
	{
		if (!TextUtils.isEmpty(confirmation) && password.equals(confirmation))
		{
			return true;
		}
		if (showErrors)
		{
			pollHandler.post(new Runnable() {
				public void run()
				{
					UserSetupActivity.this.animateAlpha(passwordVerifyFail, 1.0f);
				}
			});
		}
		return false;
	}

	/**
	 * Duration scales with the distance between the two alphas: 300 ms for a full 0-to-1 change,
	 * so 0.5 to 1.0 takes 150 ms. Equal alphas return early, so no zero-length animation is
	 * started.
	 */
	protected void animateAlpha(View view, float targetAlpha)
	{
		float currentAlpha;
		float maxAlpha;
		long duration;
		currentAlpha = view.getAlpha();
		if (currentAlpha == targetAlpha)
		{
			return;
		}
		maxAlpha = Math.max(currentAlpha, targetAlpha);
		duration = (long)(300F * (maxAlpha - Math.min(currentAlpha, targetAlpha)));
		view.animate().alpha(targetAlpha).setDuration(duration).setInterpolator(new AccelerateDecelerateInterpolator());
		return;
	}

	/**
	 * Status 1 means success. Any other value, including a missing extra (which defaults to 0), is
	 * treated as failure. The running flag and any pending poll are cleared first, so a queued
	 * tick does not report a second outcome.
	 */
	protected void handleSetupStatus(Intent intent)
	{
		Bundle bundle = intent.getExtras();
		LOG.debug("handleSetupStatus()", null);
		int status = bundle.getInt("status", 0);
		getAccount().info().setUserSetupRunning(false);
		pollHandler.removeMessages(1);
		if (status == 1)
		{
			// Credentials are offered for saving only when the credentials client exists and is
			// connected; otherwise the profile opens straight away.
			com.google.android.gms.common.api.GoogleApiClient client = smartLockClient;
			if (client != null && client.isConnected())
			{
				// Passed to the save helper along with request code 3, the same code
				// onActivityResult checks for the save-dialog result.
				Runnable runnable = new Runnable() {
					public void run()
					{
						openProfile();
					}
				};
				LOG.debug("handleSetupStatus(): SAVE: Try to save the credentials", null);
				Credential credential;
				try
				{
					Credential.Builder builder = new Credential.Builder(getAccount().info().getUsername());
					builder.setPassword(getPassword());
					credential = builder.build();
				}
				catch (Exception exception)
				{
					// If building the credential throws, saving is skipped and the flow still
					// opens the profile.
					LOG.error("handleSetupStatus(): SAVE: exception trying to initialize credentials for saving", exception);
					openProfile();
					return;
				}
				SmartLockHelper.saveCredentialToSmartLock(getAccount(), smartLockClient, this, 3, credential, runnable);
			} else
			{
				openProfile();
			}
		} else
		{
			String errorCodes[] = intent.getStringArrayExtra("errorCodes");
			if (errorCodes != null)
			{
				for (String errorCode : errorCodes)
				{
					// This error code means the account is already set up. The activity shows a
					// notice, clears the needs-setup flag and finishes through
					// UserSetupFinishRunnable without re-enabling the form.
					if ("preactivationCheck".equals(errorCode))
					{
						ToastUtils.showResourceAtGravity(R.string.already_setup, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY);
						getAccount().info().setNeedsUserSetup(false);
						runOnUiThread(new UserSetupFinishRunnable(this));
						return;
					}
				}
			}
			// Any other failure re-enables the form so the user can try again.
			setBusy(false);
			setSmoothProgressBarVisibility(false);
		}
	}

	@Deprecated
	public View getCustomView()
	{
		return buttonLayout;
	}

	public void onActionBarHomeIconClicked()
	{
		// Result code 0 is RESULT_CANCELED.
		setResult(0);
		finish();
	}

	public String getTitleText()
	{
		int titleRes;
		// Accounts that should be prompted for a password get the set-password title; all others
		// get the change-password title.
		if (getAccount().info().shouldPromptForPassword())
		{
			titleRes = R.string.set_password_title;
		} else
		{
			titleRes = R.string.change_password_title;
		}
		return getString(titleRes);
	}

	@NonNull
	private String getPassword()
	{
		return EditTextUtil.getText(passwordField);
	}

	protected void onSaveInstanceState(Bundle bundle)
	{
		// Both typed values and the running flag are saved so onCreate can restore them after
		// recreation.
		bundle.putString("SI_PASSWORD", getPassword());
		bundle.putString("SI_PASSWORD_VERIFY", verifyPasswordField.getText().toString().trim());
		bundle.putBoolean("SI_SETUP_RUNNING", setupRunning);
		super.onSaveInstanceState(bundle);
	}

	/**
	 * When busy, the button layout dims to half opacity and setupRunning is set. When not busy,
	 * full opacity returns and the flag is cleared.
	 */
	private void setBusy(boolean busy)
	{
		float alpha;
		if (busy)
		{
			alpha = 0.5F;
		} else
		{
			alpha = 1.0F;
		}
		animateAlpha(buttonLayout, alpha);
		setupRunning = busy;
	}

	public void onConnected(Bundle bundle)
	{
		LOG.debug("Smart Lock: onConnected", null);
	}

	public void onConnectionSuspended(int cause)
	{
		try
		{
			// Tries to reconnect the credentials client after a suspension; a failure is only
			// logged.
			smartLockClient.reconnect();
			return;
		}
		catch (Exception exception)
		{
			LOG.error("onConnectionSuspended() error reconnecting", exception);
		}
	}

	public void onConnectionFailed(ConnectionResult connectionresult)
	{
		LOG.debug("Connection to Smart Lock service failed.", null);
	}

	protected void onDestroy()
	{
		try
		{
			// Unregistering can throw. The exception is ignored, and the field is nulled only
			// after a successful unregister, so a later call skips it.
			if (setupReceiver != null)
			{
				unregisterReceiver(setupReceiver);
				setupReceiver = null;
			}
		}
		catch (Exception exception) { }
		// Drops any pending poll tick so none runs after destroy.
		pollHandler.removeMessages(1);
		if (smartLockClient != null)
		{
			smartLockClient.disconnect();
		}
		super.onDestroy();
	}

	protected void onCreate(Bundle bundle)
	{
		// The formatter is fetched before super.onCreate. isValidPassword uses it for the
		// too-short and too-long toasts.
		pluralFormatter = ComponentLocator.INSTANCE.find(this, PluralFormatterProvider.class).getFormatter();
		super.onCreate(bundle);
		setContentView(R.layout.setup_user);
		passwordField = (EditText)findViewById(R.id.password);
		verifyPasswordField = (EditText)findViewById(R.id.verify_password);
		passwordVerifyFail = findViewById(R.id.password_verify_fail);
		// The save button sits in a separately inflated layout, not in the content view;
		// getCustomView returns this layout.
		buttonLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.ab_save_button_green, null);
		saveButton = (TextView)buttonLayout.findViewById(R.id.save_button);
		passwordField.addTextChangedListener(passwordWatcher);
		verifyPasswordField.addTextChangedListener(passwordWatcher);
		// Restores the typed values and the running flag. An empty saved string leaves its field
		// untouched.
		if (bundle != null)
		{
			String password = bundle.getString("SI_PASSWORD");
			if (!TextUtils.isEmpty(password))
			{
				passwordField.setText(password);
			}
			String verifyPassword = bundle.getString("SI_PASSWORD_VERIFY");
			if (!TextUtils.isEmpty(verifyPassword))
			{
				verifyPasswordField.setText(verifyPassword);
			}
			setupRunning = bundle.getBoolean("SI_SETUP_RUNNING", false);
		}
		saveButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View view)
			{
				startSetup();
			}
		});
		verifyPasswordField.setOnKeyListener(new android.view.View.OnKeyListener() {
			public boolean onKey(View view, int keyCode, KeyEvent event)
			{
				// Pressing Enter in the confirmation field submits once, on key up.
				if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_UP)
				{
					startSetup();
					return true;
				} else
				{
					return false;
				}
			}
		});
		registerReceiver(setupReceiver, new IntentFilter("com.obnevio.action.SETUP_USER"));
		Intent intent = getIntent();
		if (intent != null)
		{
			trackerCategory = intent.getStringExtra("EXTRA_GA_TRACKER_CATEGORY");
			sendDesktopEmail = intent.getBooleanExtra("SendDesktopEmail", false);
		}
		if (trackerCategory == null)
		{
			trackerCategory = "account";
		}
		// A recorded start time means a setup began earlier, so progress is shown and polling
		// resumes in one second. A recorded success goes straight to onSetupStateChanged(1), which
		// opens the profile.
		if (getAccount().info().getUserSetupStartTime() > 0L)
		{
			setupRunning = true;
			setSmoothProgressBarVisibility(true);
			pollHandler.sendEmptyMessageDelayed(1, 1000L);
		} else
		if (getAccount().info().isUserSetupSucceeded())
		{
			onSetupStateChanged(1);
		} else
		{
			setupRunning = false;
		}
		// Accounts without a profile see the Next label, because openProfile will continue to a
		// profile screen.
		if (!getAccount().info().isProfileSetUp())
		{
			saveButton.setText(R.string.next_button);
		}
		passwordVerifyFail.setAlpha(0.0F);
		// The initial button alpha is set without animation: half while running, otherwise
		// according to the current field validity.
		if (setupRunning)
		{
			buttonLayout.setAlpha(0.5F);
		} else
		{
			updateSaveButton(false);
		}
		(new Thread(new Runnable() {
			public void run()
			{
				LOG.debug("found Google Account, connecting to Smart Lock API", null);
				// The background thread only logs and hands off to the UI thread. There the client
				// is built and connected unless the activity has exited, is finishing, or the
				// network check for the current account fails.
				runOnUiThread(new Runnable() {
					public void run()
					{
						if (mbIsExited || isFinishing() || !ChinaNetworkUtil.isNotBlockedForCurrentAccount())
						{
							return;
						} else
						{
							CredentialsOptions.Builder builder = new CredentialsOptions.Builder();
							builder.forceEnableSaveDialog();
							CredentialsOptions credentialsOptions = builder.build();
							com.google.android.gms.common.api.GoogleApiClient.Builder clientBuilder = new com.google.android.gms.common.api.GoogleApiClient.Builder(UserSetupActivity.this);
							clientBuilder.addConnectionCallbacks(UserSetupActivity.this);
							clientBuilder.addOnConnectionFailedListener(UserSetupActivity.this);
							clientBuilder.addApi(Auth.CREDENTIALS_API, credentialsOptions);
							smartLockClient = clientBuilder.build();
							LOG.debug("mSmartLockClient.connect()", null);
							smartLockClient.connect();
							return;
						}
					}

				});
			}

		})).start();
	}

	protected void startSetup()
	{
		// Busy is set before validation, so a second click or Enter is ignored. Invalid input
		// clears the flag and dims the button, leaving the error toast or mismatch hint showing.
		// Valid input enqueues the setup intent, carrying the account and password, and the result
		// comes back as the SETUP_USER broadcast.
		if (setupRunning)
		{
			return;
		}
		setBusy(true);
		String password = getPassword();
		String verifyPassword = EditTextUtil.getText(verifyPasswordField);
		if (isValidPassword(password, true) && passwordsMatch(password, verifyPassword, true))
		{
			setSmoothProgressBarVisibility(true);
			Intent intent = new Intent("com.obnevio.action.SETUP_USER");
			Global2.accountManager().putAccountInIntent(intent, getAccount());
			intent.putExtra("password", password);
			int i = EvernoteService.DEFAULT_VALUE;
			EvernoteJobIntentService.enqueue(EvernoteService.class, intent);
			return;
		} else
		{
			setupRunning = false;
			animateAlpha(buttonLayout, 0.5F);
			return;
		}
	}

	protected void onSetupStateChanged(int state)
	{
		// The polling loop ends here. State 1 opens the profile; any other state re-enables the
		// form and hides progress.
		getAccount().info().setUserSetupRunning(false);
		pollHandler.removeMessages(1);
		if (state == 1)
		{
			openProfile();
			return;
		} else
		{
			setBusy(false);
			setSmoothProgressBarVisibility(false);
			return;
		}
	}

	protected void openProfile()
	{
		// The needs-setup flag is always cleared and UserSetupFinishRunnable is always queued. A
		// profile screen opens only for accounts without a profile: NewProfileActivity when
		// discovery is enabled and the homepage config flag is true, otherwise ProfileActivity.
		getAccount().info().setNeedsUserSetup(false);
		runOnUiThread(new UserSetupFinishRunnable(this));
		if (!getAccount().info().isProfileSetUp())
		{
			Class profileActivityClass;
			if (DiscoveryUtils.isDiscoveryEnabled() && ConfigurationManager.getInstance().get("discovery_homepage_visible", false))
			{
				profileActivityClass = NewProfileActivity.class;
			} else
			{
				profileActivityClass = ProfileActivity.class;
			}
			Intent intent = new Intent(this, profileActivityClass);
			intent.putExtra("EXTRA_GA_TRACKER_CATEGORY", trackerCategory);
			startActivity(intent);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Result of the Smart Lock save dialog. Either way the flow continues to the profile.
		if (requestCode == 3)
		{
			if (resultCode == RESULT_OK)
			{
				LOG.debug("onActivityResult(): SAVE: OK", null);
				ToastUtils.makeResourceToast(R.string.credentials_saved, Toast.LENGTH_SHORT).show();
			} else
			{
				LOG.debug("onActivityResult(): SAVE: Canceled by user", null);
			}
			openProfile();
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * animate chooses animation versus an immediate alpha set, used on first layout.
	 */
	protected void updateSaveButton(boolean animate)
	{
		String password = getPassword();
		String verifyPassword = EditTextUtil.getText(verifyPasswordField);
		float alpha;
		// Checks run silently here. The button stays at half opacity until the password is valid
		// and the confirmation matches.
		if (isValidPassword(password, false) && passwordsMatch(password, verifyPassword, false))
		{
			alpha = 1.0F;
		} else
		{
			alpha = 0.5F;
		}
		if (animate)
		{
			animateAlpha(buttonLayout, alpha);
		} else
		{
			buttonLayout.setAlpha(alpha);
		}
	}

}
