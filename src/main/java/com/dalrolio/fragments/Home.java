/*
 * Shows a scrolling list of magazine items for the server id stored under "last_opened_server",
 * and fades rows in as they first appear. onCreateView binds the list to ItemsAdapter and calls
 * loadItems, which starts a ThreadsPooler with this fragment as its Handler.Callback. Message 42
 * then swaps in the item list from DataStore and refreshes the list. Message 50 switches server
 * and reloads, and message 100 rereads the high-contrast flag. getView queues newly reached rows
 * through tryAnimate, and mHandler drains that queue every 50 ms. Tapping a row opens a Detail
 * fragment for that item.
 */
package com.dalrolio.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.dalrolio.server.datastructures.DataStore;
import com.dalrolio.server.datastructures.ItemMagazine;
import com.dalrolio.server.helpers.UrlGetter;
import com.dalrolio.server.sk.MainActivity;
import com.dalrolio.server.sk.R;
import com.dalrolio.server.sk.WsdApp;
import com.dalrolio.services.ThreadsPooler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Home extends SherlockFragment implements Handler.Callback{


	/**
	 * Server id sent to getMagazineUrl; it is read from preferences (default -1) and replaced by
	 * setServer or by message 50.
	 */
	private int actServer;
	/**
	 * Null until the first message 42, which replaces the whole list; getCount reports 0 while it
	 * is null.
	 */
	private List<ItemMagazine> items; 	// ACTUALLY LOADED ITEMS!!!
	private String tag = "Home";
	private ListView listView1;
	private ItemsAdapter adapter;	// kept for fast refreshing by notifyDataSetChanged();
	/**
	 * Taken from WsdApp.mainActivity when the fragment is constructed, and used as the Context for
	 * animations and preferences and for navigation.
	 */
	private MainActivity content = WsdApp.mainActivity;
	private View view;
	private LayoutInflater inflater;
	private Animation animationFadeOut;
    /**
     * Set in getView when the item count is a multiple of 10, and cleared by message 40.
     */
    private boolean populatingItems = false;
    private boolean blockLoadNewItems;
    private boolean isHighContrast = false;
    /**
     * Queue of row views waiting to fade in; tryAnimate appends to it and mHandler removes from
     * its front.
     */
    private List<View> views;
    /**
     * Highest row position already queued for animation, so scrolling back up does not animate
     * rows again; loadItems resets it to 0.
     */
    private int lastPosition = 0;
    private int posRealAnimated = 0;
    /**
     * True while a 111/112 message chain is pending, so tryAnimate starts at most one chain.
     */
    private boolean animatorInProgress =  false;

    /*
     * Called when the fragment is first created. 
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {		
        super.onCreate(savedInstanceState);	
    	Log.d(tag, "onCreate() called");   	
    	animationFadeOut = AnimationUtils.loadAnimation(content, R.anim.anim_fade_out);  	
    	// The list may survive if the instance is created again; clearing it stops stale rows from
    	// being animated.
    	if(views == null){
    		views = new ArrayList<View>();
    	}
    	views.clear();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
        this.inflater = inflater;
		// Detaches a root view kept from an earlier call before a new one is inflated and stored.
		if (view != null){
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null){
				parent.removeView(view);	
				Log.d(tag, "parent removed");
			}
		}	
		view = inflater.inflate(R.layout.home, container, false);
    	actServer = this.getActivity().getSharedPreferences("user_settings", 
				android.content.Context.MODE_PRIVATE).getInt("last_opened_server", -1);
    	// The adapter and list must exist before loadItems, because message 42 from the loader
    	// uses both.
    	attachViewSources();
    	setListeners();
    	loadItems();
		return view;		
	}
	
	private void attachViewSources(){
		listView1 = (ListView) view.findViewById(R.id.listView1);
		adapter = new ItemsAdapter();
		listView1.setAdapter(adapter);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				Detail detail = new Detail();
				// The click position indexes items directly, the same index getView binds.
				detail.setCategoryId(items.get(position).getIdCategory());
				detail.setItemId(items.get(position).getId());
				detail.setRelativeItemId(position);
				content.fragmentMan.goToFragment(detail);				
			}
		});
	}
	
	private void setListeners(){
	
	}	
	
	public void setServer(int server) {
		actServer = server;
	}

	/**
	 * Rereads high-contrast mode and shows it through the root view's selected state. Resets
	 * lastPosition so the new list animates from the top, then starts the background load.
	 */
	public void loadItems() {		
		isHighContrast = content.getSharedPreferences("user_settings", android.content.Context.MODE_PRIVATE).
				getBoolean("high_contrast_mode", false); 
		view.setSelected(isHighContrast);		
		lastPosition = 0;
		// This fragment is passed as the callback, so results arrive in handleMessage; the same 40
		// is handled there as a message code.
		ThreadsPooler magazineLoader = new ThreadsPooler(40, content, this);
		magazineLoader.startService(new UrlGetter().getMagazineUrl(actServer));	
	}

	/**
	 * Returning false lets the Handler's own handleMessage run after this callback.
	 */
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 40:
			populatingItems = false;
			break;
		case 42: // NEW ITEMS HAS BEEN
			// SUCCESFULLY CREATED
			items = DataStore.getInstance().getActItems();
			Log.d(tag, "CB_RESULT_NEWS_ITEM : size : " + items.size());
			 adapter.notifyDataSetChanged();
			listView1.invalidate();
			listView1.requestLayout();
			if(isHighContrast){
				view.setSelected(true);
			}else{
				view.setSelected(false);
			}		
			break;		
		case 50:
			// arg1 carries the server id to switch to.
			actServer = msg.arg1;
			Log.d(tag, "actServer : " + msg.arg1);
			if(listView1!= null){
				listView1.removeAllViewsInLayout();
			}			
			loadItems();
			break;
		case 100:
			isHighContrast = content.getSharedPreferences("user_settings", android.content.Context.MODE_PRIVATE).
						getBoolean("high_contrast_mode", false); 
			view.setSelected(isHighContrast);		
			// Setting the adapter again makes every row go through getView, so the new
			// isHighContrast is applied to each one.
			listView1.setAdapter(adapter);
			break;
		
		}
		return false;
	}
	
	/**
	 * Queues the row; if no chain is running, it marks one as running and schedules the first tick
	 * in 50 ms.
	 */
	private void tryAnimate(View v, int actPos){
		Log.d(tag, "tryAnimate, animatorInProgress : " + animatorInProgress);
		views.add(v);
		if(animatorInProgress){
			 Log.d(tag, "actPos : " + actPos + " , lastPos : " + lastPosition);
		}else{
			animatorInProgress = true;
			mHandler.sendEmptyMessageDelayed(111, 50);
		}
	}
	
	/**
	 * Created again on each 111 tick and used by startAnimation to take the oldest queued view.
	 */
	public Iterator<View> iter;
	/**
	 * Made with the no-argument Handler constructor, so it runs on the Looper of the thread that
	 * constructs the fragment.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 111:
				// Each tick animates the oldest queued view, 50 ms apart. If more than 10 are
				// still waiting, the next 10 are made visible at once so fast scrolling does not
				// leave rows hidden. The size check guarantees those 10 exist. Message 112 ends
				// the chain unless a row was queued meanwhile.
				iter = views.iterator();				
				if(iter.hasNext()){
					startAnimation(iter);			
					iter.remove();
					Log.d(tag, "mHandler, hasNext()" + iter.hasNext() + ", views size : " + views.size());
					if(views.size() > 10){
						Log.d(tag, "mHandler, user is very quick, set items visible and force remove");
						for (int i = 0; i < 10; i++) {
							iter.next().setVisibility(View.VISIBLE);	
							iter.remove();					
						}				
					}
					if(iter.hasNext()){
						sendEmptyMessageDelayed(111, 50);					
					}else{
						sendEmptyMessage(112);
					}
				}			
				break;
			case 112:
				// A row queued after the last tick but before this message starts the chain again.
				animatorInProgress = !views.isEmpty();
				if(animatorInProgress){
					sendEmptyMessageDelayed(111, 50);
				}
				break;
			
			}
		}
	};
	
	/**
	 * Takes the next view from the iterator, hides it and starts a fade animation, and the view
	 * becomes visible again only when the animation ends. The caller removes that view from the
	 * queue afterwards.
	 */
	private Animation startAnimation(Iterator<View> iter){
		Animation anim = AnimationUtils.loadAnimation(content, R.anim.anim_fade_out);	
		final View v = iter.next();	
		v.setVisibility(View.INVISIBLE);
		v.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			

			public void onAnimationStart(Animation animation) {
				
				
			}
			
			public void onAnimationRepeat(Animation animation) {
				
				
			}
			
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.VISIBLE);						
			}
		});
		return anim;
	}

	/**
	 * Reads the outer fields items, lastPosition, isHighContrast and populatingItems directly.
	 */
	private class ItemsAdapter extends BaseAdapter {

		private static final int TYPE_ITEM1 = 0;
		private static final int TYPE_ITEM2 = 1;
		/**
		 * Overwritten by each getItemViewType call; getView copies the result into a local
		 * variable.
		 */
		int type;


        public int getCount() {
        	return items==null? 0 : items.size();
        }

        public Object getItem(int position) {
        	return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }
       
    	@Override
    	public int getItemViewType(int position) {
    		// Position 0 uses the large layout and every other position uses the medium one. With
    		// a view type count of 2, the ListView hands back only a convertView of the same type,
    		// so each getTag cast gets the holder class it expects.
    		if(position==0){
				type = TYPE_ITEM1;
			}else{
			    type = TYPE_ITEM2;
			}
    	return type;
    	}

    	@Override
    	public int getViewTypeCount() {
    	return 2;
    	}
        
        /**
         * Shows the view content for the item at the given position.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
        	Log.d(tag, "getView "+ position + " , title : " + items.get(position).getTitle() + 
        			" imgLarge : " + items.get(position).getLargeImage());
        	View v;
        	final int type = getItemViewType(position);
        	
        	if(type == TYPE_ITEM1){
        		//  show item with large image
        		Type1Holder holder1 = null;
    			v = convertView;
    			if (v == null) {
    				// Inflated without a parent and tagged with a holder, so recycled views skip
    				// the findViewById lookups.
    				v = inflater.inflate(R.layout.item_large, null);   				    				
    				holder1 = new Type1Holder();
    				holder1.rl1 =(RelativeLayout) v.findViewById(R.id.rl2);
    				holder1.img1 =(ImageView) v.findViewById(R.id.img3);
    				holder1.txt1=(TextView) v.findViewById(R.id.txt3);
    				v.setTag(holder1);
    			} else {
    				holder1 = (Type1Holder) v.getTag();				
    			}		
    			holder1.txt1.setText(items.get(position).getTitle());
    			if(items.get(position).getLargeImage() != null){
    				holder1.img1.setImageBitmap(items.get(position).getLargeImage());
    			}	
    			// The large row is queued only when it has no animation attached; startAnimation
    			// hides it when its turn comes.
    			if(position > lastPosition && v.getAnimation() == null){
    				lastPosition = position;
    				tryAnimate(v, position);   				
    			}
    			holder1.txt1.setSelected(isHighContrast);
    			return v;	
        	}else{
        		//  show regular adapted item view
        		Type2Holder holder2 = null;
    			v = convertView;
    			if (v == null) {
    				v = inflater.inflate(R.layout.item_medium, null);   				    				
    				holder2 = new Type2Holder();
    				holder2.rl1 =(RelativeLayout) v.findViewById(R.id.rl1);
    				holder2.img1 =(ImageView) v.findViewById(R.id.img1);
    				holder2.txt1=(TextView) v.findViewById(R.id.txt1);
    				holder2.txt2=(TextView) v.findViewById(R.id.txt2);
    				v.setTag(holder2);
    			} else {
    				holder2 = (Type2Holder) v.getTag();				
    			}					
    			if(items.get(position).getSmallImage() != null){
    				holder2.img1.setImageBitmap(items.get(position).getSmallImage());
    			} 
    			holder2.txt1.setText(items.get(position).getTitle());
    			holder2.txt1.setSelected(isHighContrast);
    			if(holder2.txt2 != null){
    				holder2.txt2.setText(items.get(position).getShortDescription());
    			}
    			holder2.txt2.setSelected(isHighContrast);	
    			// Example: with 20 items, binding any medium row sets the flag until message 40
    			// clears it; with 25 items it is never set.
    			if(items.size() %10 ==0 && !populatingItems){
    				populatingItems = true;
    				isBlocked(true);					
    			}	
    			if(position > lastPosition){
    				lastPosition = position;
    				Log.d(tag, "lastPosition : " + lastPosition);
    				// The row is hidden before it is queued, so it stays blank until its fade
    				// starts.
    				v.setVisibility(View.INVISIBLE);
    				tryAnimate(v, position);
    			}
    			return v;					
        	}        	
        }	  
        
        /**
         * Only logs whether the value is true or false.
         */
        private void isBlocked(boolean booleanValue) {
			if(booleanValue){
				Log.d(tag, "isBlocked");
			}else{
				Log.d(tag, "unBlocked");
			}
			
		}
    }
	
	/**
	 * Holders cache each layout's child views and are stored on the row view with setTag.
	 */
	public static class Type1Holder{
		public RelativeLayout rl1;
		public ImageView img1;
		public TextView txt1;		
	}
	
	public static class Type2Holder{
		public RelativeLayout rl1;
		public ImageView img1;
		public TextView txt1;
		public TextView txt2;
	}

}
