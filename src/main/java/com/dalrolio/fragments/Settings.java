/*
 * Edits two preferences in "user_settings": a font size index under "font_size" and a flag under
 * "high_contrast_mode". When the view is created, it starts two rotation animations and restores
 * the seek bar and switch from the stored values. It also applies both settings to the sample text
 * txt5. The listeners write each change at once with commit and update txt5 to match. Home reads
 * the same high_contrast_mode key when it loads items and on message 100.
 */
package com.dalrolio.fragments;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.dalrolio.server.sk.MainActivity;
import com.dalrolio.server.sk.R;
import com.dalrolio.server.sk.WsdApp;

public class Settings extends SherlockFragment implements Handler.Callback{

	private MainActivity content = WsdApp.mainActivity;
	private String tag = "Settings";
	private Resources resources;
	private SharedPreferences shPrefs;
	private View view;
	private ImageView img2;
	private ImageView img3;
	private SeekBar seekBar1;
	private TextView txt5;
	Animation anim1;
	Animation anim2;
	private Switch sw1;
	
	/**
	 * Dimension resources indexed by the stored font_size, from 0 (tiny) to 4 (xl); any stored or
	 * seek bar value must stay in 0..4.
	 */
	static Integer[] intDimens = {
		R.dimen.text_s_tiny,
		R.dimen.text_s_small,
		R.dimen.text_s_medium,
		R.dimen.text_s_large,
		R.dimen.text_s_xl
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
    	Log.d(tag, "onCreate() called");	
    	resources = getActivity().getResources();
    	shPrefs = getActivity().getSharedPreferences("user_settings", android.content.Context.MODE_PRIVATE);
    	anim1 = AnimationUtils.loadAnimation(content, R.anim.rotate_roller1);  
    	// Both animations are loaded once here and restarted each time attachViewSources runs.
    	anim1.reset();
    	anim2 = AnimationUtils.loadAnimation(content, R.anim.rotate_roller2);
    	anim2.reset();
	}
	
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 	super.onCreateView(inflater, container, savedInstanceState);      
			if (view != null) {
		        ViewGroup parent = (ViewGroup) view.getParent();
		        if (parent != null){
		        	parent.removeView(view);	
		        	Log.d(tag, "parent removed");
		        	}
		        }
			view = inflater.inflate(R.layout.settings, container, false);
			attachViewSources();
	    	setListeners();
			return view;
	 }
	 
	 private void attachViewSources(){
		 img2 = (ImageView) view.findViewById(R.id.img2);
		 img3 = (ImageView) view.findViewById(R.id.img3);
		 txt5 = (TextView) view.findViewById(R.id.txt5);
		 img2.startAnimation(anim1);
		 img3.startAnimation(anim2);
		 
		 seekBar1 =(SeekBar) view.findViewById(R.id.seekBar1);	
		 // With nothing stored, the index defaults to 2, which selects text_s_medium.
		 seekBar1.setProgress(shPrefs.getInt("font_size", 2));
		 // getDimensionPixelSize returns pixels, so the size is set with COMPLEX_UNIT_PX and is
		 // not scaled a second time.
		 txt5.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(intDimens[shPrefs.getInt("font_size", 2)]));	 
		 
		 sw1 = (Switch) view.findViewById(R.id.sw1);
		 sw1.setChecked(shPrefs.getBoolean("high_contrast_mode", false));
		 txt5.setSelected(shPrefs.getBoolean("high_contrast_mode", false));
	 }
	 
	 private void setListeners(){
		 seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {
			
			}
			
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only drags by the user are saved; changes made in code do not write to
				// preferences.
				if(fromUser){
					// commit writes synchronously, so the stored index is updated before the text
					// is resized.
					shPrefs.edit().putInt("font_size", progress).commit();
					txt5.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(intDimens[progress]));					
				}			
			}
		});
		 
		 sw1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Each toggle is saved right away; Home applies it on its next loadItems or
				// message 100.
				shPrefs.edit().putBoolean("high_contrast_mode", isChecked).commit(); 
				txt5.setSelected(isChecked);		
			}
		});		 
	 }

	/**
	 * Returns false, so the Handler's own handling still runs for any message.
	 */
	public boolean handleMessage(Message msg) {
		
		return false;
	}
}
