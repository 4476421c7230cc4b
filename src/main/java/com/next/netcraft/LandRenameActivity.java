/*
 * Edits a single name in its own activity and returns it to the caller. initInput seeds the field
 * from the caller's extras and opens the keyboard. A global-layout listener measures how much of
 * the screen the keyboard covers. The done button, the IME Done action and a keyboard close seen
 * by that listener all call finishWithText. finishWithText returns the text and the measured
 * height with RESULT_OK, hides the keyboard and finishes.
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

public class LandRenameActivity extends Activity {

	private TextView doneButton;
	private EditText inputEdit;
	private LinearLayout inputContainer;
	private View decorView;
	private final int modeText = 1;
	private final int modeEmoji = 2;
	/**
	 * Of the three mode constants, only this one is compared, against the editType extra.
	 */
	private final int modeNumber = 3;
	
	/**
	 * Static, so its value carries over between instances of this activity until the next
	 * initInput clears it.
	 */
	public static boolean sFinishing=false;
	public  int softKeyboardHeight=0;
	public  boolean keyboardShown=false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.land_rename_activity);
		initView();
	}
	
	
	private void initView(){
		doneButton=(TextView)findViewById(R.id.m_land_done);
		inputEdit=(EditText)findViewById(R.id.m_land_edit);
		initInput();
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithText(inputEdit.getText().toString());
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
		        // The screen height not covered by the visible window frame, stored on every
		        // layout pass. An 1080 px root with a 600 px frame stores 480.
		        int heightDifference = screenHeight - (r.bottom - r.top);
		        softKeyboardHeight=heightDifference;
		        //超过屏幕高度的1/3时视为键盘已弹出
		        if(softKeyboardHeight>screenHeight/3){
		        	keyboardShown =true;
		        }
		        // The text is returned only after the keyboard has been seen, and only when the
		        // covered height is exactly 0 again.
		        if(keyboardShown&&softKeyboardHeight==0){//键盘消失时为0
		    		finishWithText(inputEdit.getText().toString());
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
			// Puts the cursor after the seeded text, so typing appends to it.
			inputEdit.setSelection(current.length());
			if(editType == modeNumber){
				inputEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			else{
				inputEdit.setInputType(InputType.TYPE_CLASS_TEXT);
			}
		}
		sFinishing=false;
		int imeOptions= inputEdit.getImeOptions();
		inputEdit.setImeOptions(imeOptions|EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_DONE){
					finishWithText(inputEdit.getText().toString());
				}
				// Returning false means the IME action is not marked as handled.
				return false;
			}
		});
		showKeyboard();
	}
	
	
	public void showKeyboard(){
		// Skipped once finishWithText has set the flag. Otherwise it toggles the keyboard and
		// moves the cursor to the end again.
		if(!sFinishing){
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			inputEdit.setSelection(inputEdit.getText().length());
		}
	}
	
    public void finishWithText(String text){
    	Intent data= new Intent();
		data.putExtra("text", text);
		// The result always carries RESULT_OK. The caller can read the keyboard height along with
		// the text.
		data.putExtra("softKeyboardHeight", softKeyboardHeight);
		setResult(RESULT_OK, data);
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
