/*
 * Collects one line of text in a separate activity and returns it to the caller, with no action
 * tag. The field is seeded from the hint, current and editType extras before the keyboard is
 * raised. The done button, the IME Done action and the keyboard disappearing after it was detected
 * each call finishWithText. That call puts the text and the last measured keyboard height into the
 * result and closes the activity.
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
import android.widget.TextView;

import com.duowan.mcbox.zaltalix.netcraft_launcher.R;

public class ImeActivity extends Activity {

	private TextView doneButton;
	private EditText inputEdit;
	private View decorView;
	private final int modeNumber = 3;
	
	/**
	 * Shared across all instances of ImeActivity. It is reset on each initInput and set by
	 * finishWithText, and showKeyboard skips its work while it is true.
	 */
	public static boolean sFinishing=false;
	public  int softKeyboardHeight=0;
	public  boolean keyboardShown=false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ime_activity);
		initView();
	}
	
	private void initView(){
		doneButton=(TextView)findViewById(R.id.m_ime_done);
		inputEdit=(EditText)findViewById(R.id.m_ime_edit);
		// initInput runs before the layout listener is attached, so keyboardShown starts false and
		// the early layouts cannot finish the activity.
		initInput();
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithText(inputEdit.getText().toString());
			}
		});
		decorView = getWindow().getDecorView();
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
		        Rect r = new Rect();
		        decorView.getWindowVisibleDisplayFrame(r);
		        int screenHeight = decorView.getRootView().getHeight();
		        // For example, a 1280 px root with a 1280 px visible frame gives 0 (no keyboard),
		        // while a 700 px frame gives 580.
		        int heightDifference = screenHeight - (r.bottom - r.top);
		        softKeyboardHeight=heightDifference;
		        //超过屏幕高度的1/3时视为键盘已弹出
		        if(softKeyboardHeight>screenHeight/3){
		        	keyboardShown =true;
		        }
		        if(keyboardShown&&softKeyboardHeight==0){//未显示虚拟键盘的状态下为0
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
		// Keeps the input method from taking over the screen with its extract view when space is
		// short.
		inputEdit.setImeOptions(imeOptions|EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_DONE){
					finishWithText(inputEdit.getText().toString());
				}
				return false;
			}
		});
		showKeyboard();
	}
	
	
	public void showKeyboard(){
		if(!sFinishing){
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			// toggleSoftInput switches the keyboard's current state rather than forcing it open.
			// It runs once here, from initInput.
			imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			inputEdit.setSelection(inputEdit.getText().length());
		}
	}
	
    public void finishWithText(String text){
    	Intent data= new Intent();
		data.putExtra("text", text);
		// softKeyboardHeight is whatever the last layout pass measured, which is 0 if the keyboard
		// had already closed.
		data.putExtra("softKeyboardHeight", softKeyboardHeight);
		setResult(RESULT_OK, data);
		hideKeyboard();
		sFinishing=true;
		finish();
    }
    
    private void hideKeyboard(){
    	 InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
		 // Each check guards the next. Without a focused view there is no window token to pass to
		 // hideSoftInputFromWindow.
		 if (imm.isActive() && getCurrentFocus() != null &&getCurrentFocus().getWindowToken() != null) {   
	          imm.hideSoftInputFromWindow(getCurrentFocus(). getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);  
	     } 
    }
}
