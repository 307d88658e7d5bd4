/*
 * Shows a locked-content screen with a looping frame animation on a lock image. Tapping the ll1
 * layout asks MainActivity to open its purchase flow. The Handler.Callback method ignores every
 * message and returns false.
 */
package com.dalrolio.fragments;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.dalrolio.server.sk.MainActivity;
import com.dalrolio.server.sk.R;
import com.dalrolio.server.sk.WsdApp;

public class PaidContent extends SherlockFragment implements Handler.Callback{

	private View view;
	private LinearLayout ll1;
	private String tag = "PaidContent";
	private MainActivity content = WsdApp.mainActivity;
	private Resources resources;	
	Animation animationFadeOut;
	private ImageView img2;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
        super.onCreate(savedInstanceState);	
    	Log.d(tag, "onCreate() called");   	
    	resources = getActivity().getResources();
    	animationFadeOut = AnimationUtils.loadAnimation(content, R.anim.anim_fade_out);  	
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Detaches a root view kept from an earlier call before a new one is inflated.
		if (view != null){
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null){
				parent.removeView(view);	
				Log.d(tag, "parent removed");
			}
		}
		view = inflater.inflate(R.layout.paid_content, container, false);
    	attachViewSources();
    	setListeners();
		return view;
		
	}
	
	private void attachViewSources(){
		ll1 = (LinearLayout) view.findViewById(R.id.ll1); 
		img2 = (ImageView) view.findViewById(R.id.img2); 
		// The background must be set before getBackground can be cast to AnimationDrawable;
		// setOneShot(false) makes the frames loop until the view is discarded.
		img2.setBackgroundResource(R.drawable.lock_animation);
		AnimationDrawable animDraw = (AnimationDrawable) img2.getBackground();
		animDraw.setOneShot(false);
		animDraw.start();
	}
	
	private void setListeners(){	
		ll1.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// content is the MainActivity taken from WsdApp when the fragment was constructed.
				content.toPurchaseAppActivityForResult();
				
			}
		});
		
	}

	public boolean handleMessage(Message msg) {
		return false;
	}
	

}
