/*
 * Signs a representative in. onCreate fills the labels from the application's translation table
 * and wires text watchers that set two validity flags. validateForm reads those flags and enables
 * the continue button only when both hold. Pressing continue runs handleLoginRequest, which stores
 * the credentials in AvonSmcSettings and sends them to the login endpoint through
 * checkForInternetOrRun. A returned token leads to handleVerifyRepRequest, which either saves the
 * rep's public key and opens the web view once push settings are updated, or sends the user to
 * account creation. Failures show a dialog and hide the loading animation.
 */
package com.jalvinix.avonsmc.presentation.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvinix.avonsmc.AvonSmcSettings;
import com.jalvinix.avonsmc.Constants;
import com.jalvinix.avonsmc.R;
import com.jalvinix.avonsmc.network.InternalApi;
import com.jalvinix.avonsmc.network.model.LoginResponseItems;
import com.jalvinix.avonsmc.network.model.VerifyRepItems;
import com.crashlytics.android.Crashlytics;
import com.maksim88.passwordedittext.PasswordEditText;

import java.util.ArrayList;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SignInActivity extends LoadingActivity {

    // ------------------------------------------------
	// Attributes ...
	// ------------------------------------------------
    // Debugging ...
    private static final String CLASSTAG = SignInActivity.class.getSimpleName();
	
    /**
     * Default shared preferences, assigned in onCreate. handleLoginRequest and the login callback
     * use them to persist AvonSmcSettings, so they are set before the continue button can be
     * tapped.
     */
    private SharedPreferences mPreferences;
    
    private TextInputLayout mRepInputLayout;
    private TextInputLayout mPasswordInputLayout;

    private EditText mRepresentative;
    private PasswordEditText mPassword;
    
    private ImageView forgotRepIdButton;
    private Button continueButton;

    /**
     * Translated hint texts. They may be null, in which case updateLayoutHintStyling changes only
     * the typeface and leaves the layout's own hint.
     */
    private String usernamePromptTranslationsText;
    private String passwordPromptTranslationsText;

    /**
     * Written by the two text watchers and read by validateForm. Both start false, so the button
     * stays disabled until each field has been edited into a valid state.
     */
    private boolean mRepresentativeValid;
    private boolean mPasswordValid;
    
    // Token returned in the login response, null if the login did not succeed
    private String loginToken;
    
    // ------------------------------------------------
	// Methods ...
	// ------------------------------------------------
    // Life Cycle Methods ...
    @Override
	protected void onCreate(Bundle savedInstanceState) {    
    	Log.d("SignInActivity", " ** ON CREATE ** ");
       super.onCreate(savedInstanceState);

       Log.d("AVON_SMC", " " + CLASSTAG + " onCreate - Enter");
         
       // Set the view's content.
	   setContentView(R.layout.activity_sign_in);
        
	// Add loading image
	  loadLoadingImage();
	   
       // Set up the action toolbar
       Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
       setSupportActionBar(toolbar);
       // Get a support ActionBar corresponding to this toolbar
       ActionBar ab = getSupportActionBar();
       // The toolbar shows a custom view instead of the default title.
       ab.setDisplayShowCustomEnabled(true);
       ab.setDisplayShowTitleEnabled(false);

       // Every flavor except the United States one shows the Up arrow. onOptionsItemSelected
       // handles android.R.id.home for it.
       if (!"flavorUnitedStates".equals(Constants.flavor())) {
    	   // Enable the Up button
           ab.setDisplayHomeAsUpEnabled(true);
       }
       
       // Find the top level views ...
       mAppBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
       
       // Set up the translations ...
       
       // Sign-in title ...
       TextView mSignInTitle = (TextView) findViewById(R.id.sign_in_title_id);    
       // Each translation lookup can return null. The view then keeps the text from the layout, so
       // every setText is guarded.
       String signInTitleTranslationsText = mApplication.getTranslationsEntryValue(Constants.TR_ID_login_title);
       if (signInTitleTranslationsText != null) {
        	mSignInTitle.setText(signInTitleTranslationsText);
       }
               
       // Sign-in prompt ...
       TextView mSignInPrompt = (TextView) findViewById(R.id.sign_in_prompt_id);    
       String signInPromptTranslationsText = mApplication.getTranslationsEntryValue(Constants.TR_ID_login_description);
       if (signInPromptTranslationsText != null) {
        	mSignInPrompt.setText(signInPromptTranslationsText);
       }
               
       // Forgot password prompt ...
       TextView mForgotPasswordPrompt = (TextView) findViewById(R.id.forget_password_id);    
       String forgotPasswordTranslationsText = mApplication.getTranslationsEntryValue(Constants.TR_ID_login_password_forgot);
       if (forgotPasswordTranslationsText != null) {
        	mForgotPasswordPrompt.setText(forgotPasswordTranslationsText.trim());
       }
               
       // Privacy statement prompt ...
       TextView mPrivacyStatementPrompt = (TextView) findViewById(R.id.privacy_statement_id);    
       String privacyStatementPromptTranslationsText = mApplication.getTranslationsEntryValue(Constants.TR_ID_login_privacy_statement);
       if (privacyStatementPromptTranslationsText != null) {
        	mPrivacyStatementPrompt.setText(privacyStatementPromptTranslationsText.trim());
       }
               
       // Representative edit text ...
       mRepresentative = (EditText) findViewById(R.id.enter_representative_id);
       mRepInputLayout = (TextInputLayout) findViewById(R.id.input_layout_rep_id);
       usernamePromptTranslationsText = mApplication.getTranslationsEntryValue(Constants.TR_ID_login_label_user);
       
       // On every focus gain or loss the hint is restyled: italic while empty and unfocused, upper
       // case otherwise.
       mRepresentative.setOnFocusChangeListener(new View.OnFocusChangeListener() {    	   
    	   @Override
   	   	   public void onFocusChange(View v, boolean hasFocus) {
    		   updateLayoutHintStyling(mRepInputLayout);
    	   }    	   
       });  
       
       // Initially, both fields are invalid ...
       mRepresentativeValid = false;
       mPasswordValid = false;
       
       mRepresentative.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// No-op
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The rep number is valid at 1 to 8 characters of any kind. For example "12345678"
				// passes and "123456789" fails.
				if ((s == null) ||
					(s.length() == 0) ||
					(s.length() > 8)) {
						
					mRepresentativeValid = false;
				} else {	
					mRepresentativeValid = true;	
				}
				
				// Recomputing after every edit keeps the button's enabled state in step with both
				// fields.
				validateForm();
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// No-op				
			}
		});  
       
       // The initial styling runs only when a translation exists. Later focus changes restyle
       // regardless.
       if (usernamePromptTranslationsText != null) {
    	   updateLayoutHintStyling(mRepInputLayout);
       }
                      
       // Password edit text ...
       mPassword = (PasswordEditText) findViewById(R.id.enter_password_id);
       mPasswordInputLayout = (TextInputLayout) findViewById(R.id.input_layout_password);
       passwordPromptTranslationsText = mApplication.getTranslationsEntryValue(Constants.TR_ID_login_label_password);
       
       mPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {    	   
    	   @Override
   	   	   public void onFocusChange(View v, boolean hasFocus) {
    		   updateLayoutHintStyling(mPasswordInputLayout);
    	   }    	   
       });
       
       mPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// No-op
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {	
				// Validate the password ...
				Pattern p = Pattern.compile("[^a-zA-Z0-9!@#$^&*()-_=+;:,.<>/?`~\\\\|\\[\\]\\{\\}]");
				// The password is valid at 6 to 16 characters with nothing matched by p. For
				// example "abc12" fails on length and "abc123" passes.
				if ((s == null) ||
					(s.length() < 6) ||
					(s.length() > 16) ||
					(p.matcher(s).find())) {
						mPasswordValid = false;
				} else {		
					mPasswordValid = true;
				}
				
				validateForm();
			}

			@Override
			public void afterTextChanged(Editable s) {
				// No-op				
			}
		});
        	
       if (passwordPromptTranslationsText != null) {
    	   updateLayoutHintStyling(mPasswordInputLayout);
       }
               
       // Save off the preference for the application, we will need it later in this activity ...
       mPreferences = PreferenceManager.getDefaultSharedPreferences(getApplication().getApplicationContext());

       // Forgot rep id button ...
       forgotRepIdButton = (ImageView) findViewById(R.id.forgot_rep_id_button);
       // Opens the positioned help dialog built in showForgotRepIdDialog.
       forgotRepIdButton.setOnClickListener(mForgotRepIdButtonListener);

       // continue button ...
       continueButton = (Button) findViewById(R.id.signin_continue_button_id);
       continueButton.setOnClickListener(mContinueButtonListener);
       
       String buttonTranslationsText = mApplication.getTranslationsEntryValue(Constants.TR_ID_login_button_submit);
       if (buttonTranslationsText != null) {
       	continueButton.setText(buttonTranslationsText);
       }
       
       // on-screen form validation check, on startup, disable the sign-in button until the user has entered valid credentials ...
       continueButton.setEnabled(false);
       
       // Handle tapping on the forgot password prompt ...
       TextView forgotpasswordTV = (TextView) findViewById(R.id.forget_password_id);
       forgotpasswordTV.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View arg0) {
                    // Get the URI from Translations ...
               	String urlLink = mApplication.getTranslationsEntryValue(Constants.TR_ID_login_password_forgot_url);
               	// If the translation table has no URL entry, a fixed default site is opened
               	// instead.
               	if (urlLink == null) {
               		urlLink = "http://www.cosmetics-brand.example";
               	}
                  // ACTION_VIEW hands the URI to whatever app handles it, normally a browser.
                  Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlLink));     
                  startActivity(intent);
               }
   		});
   		
       // Handle tapping on the privacy statement prompt ...
       TextView privacyStatementTV = (TextView) findViewById(R.id.privacy_statement_id);
       privacyStatementTV.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View arg0) {
                    // Get the URI from Translations ...
               	String urlLink = mApplication.getTranslationsEntryValue(Constants.TR_ID_login_privacy_statement_url);
               	// The same fallback rule as the forgot-password link applies, using the privacy
               	// statement URL entry.
               	if (urlLink == null) {
               		urlLink = "http://www.cosmetics-brand.example";
               	}
                  Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlLink));     
                  startActivity(intent);
               }
   		});
   		
   		// The loading animation is hidden once the whole screen is wired.
   		hideLoadingAnimation();

    }
    
    @Override
    void handleLiveMarkets(ArrayList<String> sitesFromBackend) {

    }

    /**
     * Picks the field by comparing layout with mRepInputLayout. Any other layout is treated as the
     * password layout. An empty, unfocused field gets an italic serif hint with the translation as
     * given. Otherwise the hint uses the default typeface and the translation in upper case, so
     * "Password" becomes "PASSWORD" while focused or filled.
     */
    private void updateLayoutHintStyling(TextInputLayout layout) {
    	
    	EditText editText;
    	String translation;
    	if (layout.equals(mRepInputLayout)) {
    		// Rep edit text
    		editText = mRepresentative;
    		translation = usernamePromptTranslationsText;
    	} else {
    		// Password edit text
    		editText = mPassword;
    		translation = passwordPromptTranslationsText;
    	}
    	
        // A field with text keeps the upper-case style even after losing focus, so the label does
        // not revert while content is present.
        if (!editText.hasFocus()  && editText.getText().length() <= 0) {
        	
	        layout.setTypeface(Typeface.create(Typeface.SERIF,Typeface.ITALIC));
	        if (translation != null) {
	        	layout.setHint(translation);
	        }
        } else {
            layout.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            if (translation != null) {
            	translation = translation.toUpperCase();
            	layout.setHint(translation);
            }
        }
    }
    
    @Override
    protected void onResume() {
    	
       super.onResume();
    }

    @Override
    protected void onPause() {
    	
    	// The animation is hidden before pausing so it is not left showing when the user comes
    	// back.
    	hideLoadingAnimation();
       super.onPause();
        
    }
    
    private void validateForm() {
    	
    	// The button is enabled only when both fields are valid.
    	if (mRepresentativeValid && mPasswordValid)
    	{
    		// Form is valid ...
    		continueButton.setEnabled(true);
    	} else {
    		// ... not so much, disable the sign-in login button
    		continueButton.setEnabled(false);
    	}	
    }
    
    private void handleLoginRequest() {

        // Clear focus from the input fields and dismiss the keyboard
        mRepresentative.clearFocus();
        mPassword.clearFocus();
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mPassword.getWindowToken(), 0);
        
        // update the instance model ...
        AvonSmcSettings.representative = mRepresentative.getText().toString();
        AvonSmcSettings.password = mPassword.getText().toString();  
        AvonSmcSettings.saveSettings(mPreferences);
        
    	// The request is wrapped in a Runnable so checkForInternetOrRun decides whether to run it.
    	// The animation is shown only when it actually runs.
    	Runnable action = new Runnable() {
    		@Override
    		public void run() {
    			
    			showLoadingAnimation();
    			// Make the call to the backend to validate the credentials and get the authorization token ...
    	    	Log.d("AVON_SMC", " " + CLASSTAG + " handleloginRequest - RestAdapter *****");
    	    	
    	    	// A fresh adapter is built for each login attempt against the flavor's login
    	    	// endpoint.
    	    	RestAdapter restAdapter = new RestAdapter.Builder()
    				.setEndpoint(Constants.loginEndpoint())
    				.build();
    	    			
    	    	// The request carries the password, so it must not be logged
    	    	restAdapter.setLogLevel(RestAdapter.LogLevel.NONE);
    	    	
    	    	InternalApi restInterface = restAdapter.create(InternalApi.class);
    	    	
    	    	int marketId = AvonSmcSettings.getMarketId();
    	    	
    	    	// The Retrofit 1 Callback form makes the call asynchronous. The result arrives in
    	    	// success or failure.
    	    	restInterface.loginUser(marketId, AvonSmcSettings.representative, AvonSmcSettings.password, new Callback<LoginResponseItems> ()
    	    	{
    	    		@Override
    	    		public void success(LoginResponseItems loginResponse,Response response)
    	    		{
    	    			Log.d("AVON_SMC", " " + CLASSTAG + " RestInterface loginUser - SUCCESS *****");
    	    			
    	    			// loginToken is reset first so a token from an earlier attempt cannot
    	    			// carry over. If loginResponse, data or auth is null, the
    	    			// NullPointerException is swallowed and the response is treated as having
    	    			// no token.
    	    			loginToken = null;
    	    			try {
    	    				loginToken = loginResponse.data.auth.token;
    	    			} catch (NullPointerException npe) {
    	    			}
    	    			
    	    			if (loginToken != null) {
    	    				
    	    				// Reset the rep number to the account number returned by the backend.
    	    				if (loginResponse.data.auth.acctNr != 0) {
    	    					AvonSmcSettings.representative = String.valueOf(loginResponse.data.auth.acctNr);
    	    					AvonSmcSettings.saveSettings(mPreferences);
    	    				}
    	    				
    	    				// Now find out if the rep already has an account ...
    	    				handleVerifyRepRequest();
    	    				
    	    			} else {    	    		
    		    	   	    // Got some response, but it wasn't the token ...
    		                String errorMessage = mApplication.getTranslationsEntryValue(Constants.TR_ID_login_password_error);
    		                if (errorMessage == null) {
    		                	// If no translation exists, the translation key itself is shown as
    		                	// the message.
    		                	errorMessage = Constants.TR_ID_login_password_error;
    		                }
    		                
    	    		    	showConfirmDialog(null, null, errorMessage);
    	    		    	hideLoadingAnimation();
    	    			}	
    	    		}
    	    		
    	    		@Override
    	    		public void failure(RetrofitError retrofitError)
    	    		{
    	    			Log.d("AVON_SMC", " " + CLASSTAG + " RestInterface loginUser - FAIL *****");
    	    			
    	    			// Call failed ...
    	                String errorMessage = mApplication.getTranslationsEntryValue(Constants.TR_ID_login_password_error);
    	                if (errorMessage == null) {
    	                	errorMessage = Constants.TR_ID_login_password_error;
    	                }
    	    	    	
    	    	    	showConfirmDialog(null, null, errorMessage);
    	    	    	hideLoadingAnimation();

    	    		}
    	    	});

    		}
    	};
    	
    	checkForInternetOrRun(action);
   	
       
    }
    
    /**
     * Runs only after a login returned a token. It asks whether the representative identified by
     * AvonSmcSettings.getRepresentative already has an account, using the stored market id.
     */
    private void handleVerifyRepRequest() {
    	
    	// Ask the backend whether the rep already has an account ...
    	Log.d("AVON_SMC", " " + CLASSTAG + " handleVerifyRepRequest - RestAdapter *****");

    	RestAdapter restAdapter = new RestAdapter.Builder()
			.setEndpoint(Constants.loginEndpoint())
			.build();
    	
    	InternalApi restInterface = restAdapter.create(InternalApi.class);
    	  	
    	Log.d("AVON_SMC", " " + CLASSTAG + " handleVerifyRepRequest - market_id = " + AvonSmcSettings.marketId);
    	Log.d("AVON_SMC", " " + CLASSTAG + " handleVerifyRepRequest - user_id = " + AvonSmcSettings.representative);
    	
    	restInterface.getVerifyRepItems(AvonSmcSettings.getMarketId(), AvonSmcSettings.getRepresentative(this), new Callback<VerifyRepItems> ()
    	{
    		@Override
    		public void success(VerifyRepItems verifyRepItemsResponse,Response response)
    		{
    			Log.d("AVON_SMC", " " + CLASSTAG + " RestInterface getVerifyRepItems - SUCCESS *****");

    			// A public key counts only when it is non-null and non-empty. A null response or
    			// rep object is caught and treated the same as no key.
    			String pubkey = null;
    			try {
    				if ((verifyRepItemsResponse.rep.pubkey != null) && (verifyRepItemsResponse.rep.pubkey.length() > 0)) {
    					pubkey = verifyRepItemsResponse.rep.pubkey;
    				} else {
    					pubkey = null;
    				}
    			} catch (NullPointerException npe) {
    				pubkey = null;
    			}
    			
    			if (pubkey != null) {
    				
    				// They've already got an account, save the public key ...

       			 	AvonSmcSettings.pubkey = verifyRepItemsResponse.rep.pubkey;
       			 	
       			 	// Save settings ...
       			 	AvonSmcSettings.saveSettings(AvonSmcSettings.getSharedPreferences());

       			 	// The web view is opened and Crashlytics is tagged only when the push-settings
       			 	// update calls back into this Runnable, so the user is identified after the
       			 	// key is stored.
       			 	updatePushSettingsFromStorePostLogin(new Runnable(){	
       					@Override
       					public void run()
       					{
       						startWebViewActivity();
       						
       						// Tag Crashlytics with some user info ...
       						Crashlytics.setUserIdentifier(AvonSmcSettings.pubkey);
       						Crashlytics.setUserName(AvonSmcSettings.firstName + " " + AvonSmcSettings.lastName);
       					}
       				});

       			 	Log.d("AVON_SMC", " " + CLASSTAG + " RestInterface getVerifyRepItems - pubkey = " + verifyRepItemsResponse.rep.pubkey);

    			} else {
    				//show the setup account activity if no public key is returned
    				createUserAccount();   		
    				hideLoadingAnimation();
    			}						
    		}
    		
    		@Override
    		public void failure(RetrofitError retrofitError)
    		{
    			Log.d("AVON_SMC", " " + CLASSTAG + " RestInterface getVerifyRepItems - FAIL *****");
    			// A failed verify hides the animation first and then shows a generic error dialog.
    			hideLoadingAnimation();
    	    	showConfirmErrorDialog(null);
    		}
    	});
    }	
    
    private void createUserAccount(){

    	// The fade transition is applied, and finish removes the sign-in screen so Back does not
    	// return to it.
    	Intent myIntent = new Intent(SignInActivity.this, CreateRepAccountActivity.class);
		
        startActivity(myIntent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    private void showForgotRepIdDialog() {

        // The dialog uses a transparent style and a custom layout with a close button and a text
        // prompt.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SMCTransparentDialog);
        // Get the layout inflater
        LayoutInflater inflater = getLayoutInflater();

        // Pass null as the parent view because its going in the dialog layout
        View dialogView = inflater.inflate(R.layout.alert_dialog_forgot_rep_id, null);
        final ImageView b = (ImageView) dialogView.findViewById(R.id.forgot_rep_retry_button_id);

        TextView tv = (TextView) dialogView.findViewById(R.id.forgot_rep_retry_prompt_id);
        
        // Get the translation
        String translation = mApplication.getTranslationsEntryValue(Constants.TR_ID_login_help_modal);
        
        // Auto link phone numbers ...
        tv.setAutoLinkMask(Linkify.PHONE_NUMBERS);
        tv.setLinksClickable(true);
        // Set the Link color
        tv.setLinkTextColor(getResources().getColor(R.color.colorAvonPink));

        // A fixed text is shown when the help translation is missing.
        if (translation == null) {
        	translation = "Test Translation with phone number 1-800-555-0100 just for testing";
        }
        
        tv.setText(translation);
        
        final AlertDialog dialog = builder.setView(dialogView)
                .setCancelable(true)
                .create();

        if (b != null) {
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabling the close button ignores repeat taps while the dialog dismisses.
                    b.setEnabled(false);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

        }
        
        // The window is pinned top-left and then offset from the help button. For example, at a
        // density of 2.0, 270dp is 540px, so x becomes the button's x minus 415 (540/1.3
        // truncated) minus 10. y becomes the button's y minus half the close button's height minus
        // 10.
        if (forgotRepIdButton!= null) {
            // Position the dialog next to the forgot rep id button
            WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
            wmlp.gravity = Gravity.TOP|Gravity.LEFT;
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,270,getResources().getDisplayMetrics());
            wmlp.x = (int) forgotRepIdButton.getX() - (int) (px/1.3f) - 10;
            wmlp.y = (int) forgotRepIdButton.getY() - (int)(b.getHeight()/2f) - 10;
        }

        dialog.show();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
    	switch (item.getItemId()) {
			case android.R.id.home:
		        // Up starts the parent activity declared for this one, fades, and finishes this
		        // screen instead of relying on the default Up behaviour.
		        Intent upIntent = NavUtils.getParentActivityIntent(this);
		        startActivity(upIntent);
		        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		        finish();
		        
		        return true;
		        
		    default:
		        return super.onOptionsItemSelected(item);
    	}
    	
    }
    
    // ------------------------------------------------
	// Listeners ...
	// ------------------------------------------------
    View.OnClickListener mContinueButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleLoginRequest();
        }
    };

    View.OnClickListener mForgotRepIdButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showForgotRepIdDialog();
        }
    };
        
}
