/*
 * Shows a text box in its own activity and returns the typed text to the caller through setResult.
 * initInput fills the box from the caller's extras and raises the soft keyboard. The send and
 * emoji buttons, the IME Done action and the keyboard closing after it was seen all end in
 * finishWithResult, which returns the text, an action tag and the last keyboard height.
 */
package com.next.netcraft;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mcbox.zaltalix.netcraft_launcher.R;

public class EmojiActivity extends Activity {

	private TextView sendButton;
	private TextView emojiButton;
	private EditText inputEdit;
	private LinearLayout inputContainer;
	private View decorView;
	private final int modeText = 1;
	private final int modeEmoji = 2;
	private final int modeNumber = 3;
	
	/**
	 * Static, so every instance of this class shares one flag. initInput clears it,
	 * finishWithResult sets it, and showKeyboard checks it so the keyboard is not raised once
	 * finishing has begun.
	 */
	public static boolean sFinishing=false;
	public  int softKeyboardHeight=0;
	/**
	 * Latched true once the keyboard has been seen, so the layout listener finishes only on a real
	 * close and not on the layouts before the keyboard appears.
	 */
	public  boolean keyboardShown=false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emoji_activity);
		initView();
	}
	
	private void initView(){
		sendButton=(TextView)findViewById(R.id.m_send);
		emojiButton=(TextView)findViewById(R.id.m_emoji);
		inputEdit=(EditText)findViewById(R.id.m_emoji_edit);
		initInput();
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult(inputEdit.getText().toString(), "send");
			}
		});
		emojiButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns the same result as send, but tagged switch_emoji so the caller can tell
				// the two buttons apart.
				finishWithResult(inputEdit.getText().toString(), "switch_emoji");
			}
		});
		inputContainer=(LinearLayout)findViewById(R.id.input_layout_container);
		decorView = getWindow().getDecorView();
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
		        Rect r = new Rect();
		        decorView.getWindowVisibleDisplayFrame(r);
		        int screenHeight = decorView.getRootView().getHeight();
		        // Root view height minus visible frame height. With a 1920 px root and a 1000 px
		        // visible frame this is 920, which is above 1920/3 = 640, so the keyboard counts
		        // as shown.
		        int heightDifference = screenHeight - (r.bottom - r.top);
		        softKeyboardHeight=heightDifference;
		        //超过屏幕高度的1/3时视为键盘已弹出
		        if(softKeyboardHeight>screenHeight/3){
		        	keyboardShown =true;
		        }
		        // Sends only when the difference drops back to exactly 0 after the keyboard was
		        // seen.
		        if(keyboardShown&&softKeyboardHeight==0){//未显示虚拟键盘的状态下为0
		    		finishWithResult(inputEdit.getText().toString(), "send");
		        }
			}
		});
		
		 
	}
	private void initInput(){
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			String hint = bundle.getString("hint");
			String current = bundle.getString("current");
			int editType = bundle.getInt("editType");
			inputEdit.setHint(hint);
			inputEdit.setText(current);
			inputEdit.setSelection(current.length());
			// An editType of 3 gets a password-variation text field. Any other value gets plain
			// text, including a missing key, which getInt reads as 0.
			if(editType == modeNumber){
				inputEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			else{
				inputEdit.setInputType(InputType.TYPE_CLASS_TEXT);
			}
		}
		sFinishing=false;
		int imeOptions= inputEdit.getImeOptions();
		// Stops the IME from opening its full-screen extract editor, so this activity's own box
		// stays in view.
		inputEdit.setImeOptions(imeOptions|EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_DONE){
					finishWithResult(inputEdit.getText().toString(), "send");
				}
				return false;
			}
		});
		showKeyboard();
	}
	
	
	public void showKeyboard(){
		if(!sFinishing){
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			inputEdit.setSelection(inputEdit.getText().length());
		}
	}
	
    public void finishWithResult(String text,String action){
    	Intent data= new Intent();
		data.putExtra("text", text);
		data.putExtra("action", action);
		data.putExtra("softKeyboardHeight", softKeyboardHeight);
		setResult(RESULT_OK, data);
		// The keyboard is hidden before sFinishing is set and the activity finishes. hideKeyboard
		// needs a focused view with a window token and does nothing without one.
		hideKeyboard();
		sFinishing=true;
		finish();
    }
    
    private void hideKeyboard(){
    	 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
		 if (imm.isActive() && getCurrentFocus() != null &&getCurrentFocus().getWindowToken() != null) {   
	          imm.hideSoftInputFromWindow(getCurrentFocus(). getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);  
	     } 
    }
}
