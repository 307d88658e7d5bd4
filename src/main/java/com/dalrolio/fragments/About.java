/*
 * Shows an about screen as a fragment. onCreate loads a rotation animation from resources, and
 * each view creation inflates the layout, finds two images and a layout, and starts the animation
 * on one image. The other image and the layout each open a web page in a browser through an
 * ACTION_VIEW intent. The constructor reads the activity from a static field on the application
 * class, and onCreate uses it as the context for loading the animation.
 */
package com.dalrolio.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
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

public class About extends SherlockFragment implements Handler.Callback {
	
	private MainActivity content;
	
	private String tag;
	
	private Resources resources;
	
	private View view;
	
	private ImageView img2;
	private ImageView img4;
	
	private LinearLayout ll1;
	
	Animation animInfo;
	
	public About() {
		
		this.tag = "About";
		this.content = WsdApp.mainActivity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d(this.tag, "onCreate() called");
		
		this.resources = getActivity().getResources();
		
		animInfo = AnimationUtils.loadAnimation(this.content, R.anim.rotate);
		// Fill-after keeps the image at its final rotation when the animation ends, and reset
		// returns it to the start so startAnimation in attachViewSources plays it from the
		// beginning.
		animInfo.setFillAfter(true);
		animInfo.reset();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Detach a previously created view from its old parent
		if (view != null) {
		      ViewGroup parent = (ViewGroup) view.getParent();
	
		      if (parent != null) {
		        parent.removeView(view);
		        
		        Log.d(this.tag, "parent removed");
		      }
		    }
	
		    // Passing false with the container gives layout params without adding the view,
		    // because the fragment manager attaches the returned view itself.
		    this.view = inflater.inflate(R.layout.about,container,false);
		    
		    // attachViewSources must run first, since setListeners uses img4 and ll1, which it
		    // assigns.
		    attachViewSources();
		    setListeners();
		    
		    return view;
	}
	
	
	
	private void attachViewSources() {
		
		this.img2 = (ImageView) this.view.findViewById(R.id.img2);
		this.img2.startAnimation(animInfo);
		
		this.img4 = (ImageView) this.view.findViewById(R.id.img4);
		
		this.ll1 = (LinearLayout) this.view.findViewById(R.id.ll1);
	}
	
	private void setListeners() {
		
		this.img4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				goOnWebsite("http://www.sample-apps.example");
			}
		});
		
		this.ll1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				goOnWebsite("https://play.google.com/store/apps/developer?id=Sample+Apps");
				
			}
		});
	}
	
	private void goOnWebsite(String url) {
		
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returning false tells a Handler the message was not consumed, so it falls back to its
		// own handleMessage.
		return false;
	}
}
