/*
 * Shows one of four web pages inside mainArea, picked with four image buttons, and keeps the
 * picked page in pageId, saved in a shared preference across runs. Each show method builds its
 * page's WebView and container on first use, removes the previous currentView from mainArea, sets
 * the title, subtitle and button states, and starts the load. onPause saves pageId and drops all
 * web views and containers; onResume then rebuilds the saved page when none exists. onKeyDown and
 * reloadPage act on the web view that pageId picks.
 */
package com.dalnetec.social;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnetec.DCIActivity;
import com.dalnetec.DCIApplication;
import com.dalnetec.mycast.full.R;
import com.dalnetec.widget.BrowserWebViewClient;

public class SocialActivity extends DCIActivity {
	
	
	/**
	 * Fixed addresses loaded by the show methods and by reloadPage, one per page.
	 */
	private static String blogUrl = "http://examplebrand.example/category/weather-news/";
	private static String twitterUrl = "http://mobile.twitter.com/examplebrand";
	private static String facebookUrl = "http://m.facebook.com/examplebrand";
	private static String twitterSearchUrl = "http://search.twitter.com/search?q=%23examplebrand";
	
	private RelativeLayout socialProgress;
	private RelativeLayout blogProgress;
	private RelativeLayout twitterProgress;
	private RelativeLayout hashtagProgress;
	private RelativeLayout facebookProgress;
	private WebView blogWebView;
	private WebView twitterWebView;
	private WebView hashtagWebView;
	private WebView facebookWebView;
	private ImageButton blogButton;
	private ImageButton twitterButton;
	private ImageButton twitterSearchButton;
	private ImageButton facebookButton;
	private RelativeLayout blogContainer;
	private RelativeLayout twitterContainer;
	private RelativeLayout hashtagContainer;
	private RelativeLayout facebookContainer;
	private LinearLayout mainArea;
	/**
	 * The container now in mainArea; it is kept through onPause, so the next show call can still
	 * remove the old container.
	 */
	private View currentView;
	private TextView title; 
	private TextView subTitle;
	/**
	 * 1 to 4, matching showBlog, showTwitter, showHashtag and showFacebook; it starts at 1 and is
	 * replaced by the saved value in onCreate.
	 */
	private int pageId = 1;	
	private SharedPreferences prefs = null;
	
   @Override
   protected void onCreate(Bundle savedInstanceState) {
	   
      super.onCreate(savedInstanceState);
      setContentView(R.layout.social);
     
      // Wires each of the four buttons to a listener that calls the matching show method.
      blogButton = (ImageButton) findViewById(R.id.blog_button);
      twitterButton = (ImageButton) findViewById(R.id.twitter_button);
      twitterSearchButton = (ImageButton) findViewById(R.id.twitter_button_search);
      facebookButton = (ImageButton) findViewById(R.id.facebook_button);
      mainArea = (LinearLayout) findViewById(R.id.social_main_area);  
      socialProgress = (RelativeLayout) findViewById(R.id.social_progressbar);
      title = (TextView) findViewById(R.id.page_title);
      subTitle = (TextView) findViewById(R.id.page_sub_title);
      
      // The page-level progress bar stays hidden; each page has its own progress bar inside its
      // container.
      socialProgress.setVisibility(View.GONE);

      blogButton.setOnClickListener(new BlogClickListener(this));
      twitterButton.setOnClickListener(new TwitterClickListener(this));
      twitterSearchButton.setOnClickListener(new HashtagClickListener(this));
      facebookButton.setOnClickListener(new FacebookClickListener(this));
      
 	  prefs = PreferenceManager.getDefaultSharedPreferences(this);
 	  // Restores the last page shown, defaulting to the blog page.
 	  pageId = prefs.getInt("social_pageId", 1);
 	  
 	  // onResume shows the page.
	}
   
   
   @Override
   protected void onDestroy() {
      super.onDestroy();

      // Closes the drawer of the inherited homeController if it is open when the activity is
      // destroyed.
      if((homeController != null) && homeController.isDrawerOpened()){
	  homeController.closeDrawer();
	}
      

   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event)
   {
       if (keyCode == KeyEvent.KEYCODE_BACK) {
    	   // Back first walks the history of the page shown, returning true to consume the key;
    	   // with no history, or a pageId outside 1 to 4, it falls through to the default
    	   // handling.
    	   switch (pageId) {
    	   case 1:
             if(blogWebView.canGoBack()) {
    	         blogWebView.goBack();
                 return true;
             }
    		   break;
    	   case 2:
               if(twitterWebView.canGoBack()) {
      	         twitterWebView.goBack();
                   return true;
               }
    		   break;
    	   case 3:
               if(hashtagWebView.canGoBack()) {
      	         hashtagWebView.goBack();
                   return true;
               }
    		   break;
    	   case 4:
               if(facebookWebView.canGoBack()) {
      	         facebookWebView.goBack();
                   return true;
               }
    		   break;
    	   default:
    		   break;
    	   
    	   }
       }
       return super.onKeyDown(keyCode, event);
   }

   @Override
   protected void onPause() {
	   super.onPause();
	   
	   // Saves the page shown so that a later instance reopens it in onCreate.
	   final SharedPreferences.Editor editor = prefs.edit();
	   editor.putInt("social_pageId", pageId);
	   editor.commit();
	   
	   // Clients are detached before the references are dropped, so the old views stop reporting
	   // page events. The containers go with them; onResume builds the page shown again.
	   if (facebookWebView != null) { facebookWebView.setWebViewClient(null); }
	   if (blogWebView != null) { blogWebView.setWebViewClient(null); }
	   if (twitterWebView != null) { twitterWebView.setWebViewClient(null); }
	   if (hashtagWebView != null) { hashtagWebView.setWebViewClient(null); }
	   
	   // Nulling all four containers is what lets onResume see that a page must be rebuilt.
	   facebookWebView = null;
	   blogWebView = null;
	   twitterWebView = null;
	   hashtagWebView = null;
	   // The progress bar fields are left set; each is replaced when its container is inflated
	   // again.
	   facebookContainer = null;
	   blogContainer = null;
	   twitterContainer = null;
	   hashtagContainer = null;
   }

@Override
protected void onResume() {
     super.onResume();

	    // Records 5 under most_recent_activity in the preferences DCIApplication returns, on every
	    // resume.
	    SharedPreferences.Editor editor = DCIApplication.getPreferences().edit();
	    editor.putInt("most_recent_activity", 5);
	    editor.commit();

	    // The page is built on the first resume and again after a pause, so Back and reload have its
	    // web view.
	    if (blogContainer == null && twitterContainer == null && hashtagContainer == null && facebookContainer == null) {
		    // A pageId outside 1 to 4 builds no page.
		    switch (pageId) {
		    case 1:
			    showBlog();
			    break;
		    case 2:
			    showTwitter();
			    break;
		    case 3:
			    showHashtag();
			    break;
		    case 4:
			    showFacebook();
			    break;
		    default:
			    break;
		    }
	    }

}

@Override
protected void onStart() {
	super.onStart();
}

void showBlog() {
	
      if(blogWebView == null) {
	  // Web views are created on the application context rather than on the activity.
	  blogWebView = new WebView(getApplicationContext());
      }

      // The container is inflated from browser_layout with no parent and the web view is added to
      // it once; JavaScript, zoom controls and a BrowserWebViewClient holding the web view and
      // this layout's progress bar are set only then, so repeat calls keep the same client.
      if(blogContainer == null) {
  	  LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  	  blogContainer = (RelativeLayout)li.inflate(R.layout.browser_layout, null).findViewById(R.id.webview_container);
  	  blogContainer.addView(blogWebView);
      	blogProgress = (RelativeLayout)blogContainer.findViewById(R.id.webview_progressbar);
  	
      	blogWebView.getSettings().setJavaScriptEnabled(true);
        blogWebView.getSettings().setBuiltInZoomControls(true);
        blogWebView.setWebViewClient(new BrowserWebViewClient(blogWebView, blogProgress, this.getApplicationContext()));
      }
      // Unlike the other three pages, the blog starts loading before the old container is removed.
      blogWebView.loadUrl(blogUrl);

      // Only one page container is in mainArea at a time: the previous one is removed here before
      // the new one is added at the end.
      if(currentView != null) {
	  mainArea.removeView(currentView);
      }
      
      title.setText(R.string.blog); 
      // Only the twitter and hashtag pages show a subtitle; the blog and facebook pages hide it.
      subTitle.setVisibility(View.GONE);
      // The shown page's button is disabled, so clicking it does nothing; the other three are
      // enabled.
      blogButton.setEnabled(false);
      twitterButton.setEnabled(true);
      facebookButton.setEnabled(true);
      twitterSearchButton.setEnabled(true);
      pageId = 1;
      currentView = blogContainer;
      
      mainArea.addView(blogContainer);
  }

  void showFacebook() {
  	
      if(facebookWebView == null) {
  	  facebookWebView = new WebView(getApplicationContext());
      }

      if(facebookContainer == null) {
    	  LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	  facebookContainer = (RelativeLayout)li.inflate(R.layout.browser_layout, null).findViewById(R.id.webview_container);
    	  facebookContainer.addView(facebookWebView);
    	  facebookProgress = (RelativeLayout)facebookContainer.findViewById(R.id.webview_progressbar);
  	
  	      facebookWebView.getSettings().setJavaScriptEnabled(true);
  	      facebookWebView.getSettings().setBuiltInZoomControls(true);
  	      facebookWebView.setWebViewClient(new BrowserWebViewClient(facebookWebView, facebookProgress, this.getApplicationContext()));
      }

      
      
      if(currentView != null) {
	      mainArea.removeView(currentView);
	}
          
      title.setText(R.string.facebook); 
      subTitle.setVisibility(View.GONE);
      blogButton.setEnabled(true);
      twitterButton.setEnabled(true);
      facebookButton.setEnabled(false);
      twitterSearchButton.setEnabled(true);
      pageId = 4;
      currentView = facebookContainer;

      facebookWebView.loadUrl(facebookUrl);
      mainArea.addView(facebookContainer);
  }

  void showTwitter() {
  	  
      if(twitterWebView == null) {
	  twitterWebView = new WebView(getApplicationContext());
      }
      
      if(twitterContainer == null) {   
    	  LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	  twitterContainer = (RelativeLayout)li.inflate(R.layout.browser_layout, null).findViewById(R.id.webview_container);
    	  twitterContainer.addView(twitterWebView);
    	  twitterProgress = (RelativeLayout)twitterContainer.findViewById(R.id.webview_progressbar);
  	  
    	  twitterWebView.getSettings().setJavaScriptEnabled(true);
    	  twitterWebView.getSettings().setBuiltInZoomControls(true);
    	  twitterWebView.setWebViewClient(new BrowserWebViewClient(twitterWebView, twitterProgress, this.getApplicationContext()));
      }     
      
      if(currentView != null) {
    	  mainArea.removeView(currentView);
      }
      
      title.setText(R.string.twitter); 
      subTitle.setText(R.string.from_us);
      subTitle.setVisibility(View.VISIBLE);
      blogButton.setEnabled(true);
      twitterButton.setEnabled(false);
      facebookButton.setEnabled(true);
      twitterSearchButton.setEnabled(true);
      pageId = 2; 
      currentView = twitterContainer;
      
      twitterWebView.loadUrl(twitterUrl);
      mainArea.addView(twitterContainer);
  }
  
 void showHashtag() {
	  
	if(hashtagWebView == null) {
		hashtagWebView = new WebView(getApplicationContext());
	   }
	      
	if(hashtagContainer == null) {
    	  LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	  hashtagContainer = (RelativeLayout)li.inflate(R.layout.browser_layout, null).findViewById(R.id.webview_container);
    	  hashtagContainer.addView(hashtagWebView);
    	  hashtagProgress = (RelativeLayout)hashtagContainer.findViewById(R.id.webview_progressbar);
  	  
    	  hashtagWebView.getSettings().setJavaScriptEnabled(true);
    	  hashtagWebView.getSettings().setBuiltInZoomControls(true);
    	  hashtagWebView.setWebViewClient(new BrowserWebViewClient(hashtagWebView, hashtagProgress, this.getApplicationContext()));
	}   
	      
	if(currentView != null) {
		mainArea.removeView(currentView);
	}
	    
	title.setText(R.string.mycast_hash);  
	subTitle.setText(R.string.from_you);
	subTitle.setVisibility(View.VISIBLE);
	blogButton.setEnabled(true);
	twitterButton.setEnabled(true);
	facebookButton.setEnabled(true);
	twitterSearchButton.setEnabled(false);
	pageId = 3;
	currentView = hashtagContainer;
	      
	hashtagWebView.loadUrl(twitterSearchUrl);
	mainArea.addView(hashtagContainer);

    // While the stored flag read here is true, which is its default, every showing of the hashtag
    // page opens dialog 59; nothing in this class sets the flag.
    if(prefs.getBoolean("fjjswowejzgjhlsl", true)) {
	showDialog(59);
    }
  }

  /**
   * Reloads the page currently shown.
   */
  @Override
  public void reloadPage() {
      // Expects the web view for pageId to exist, as it does between onResume and onPause.
      switch(pageId) {
      	case 1:
      		// Hides the web view and shows its progress bar before loading, the same pair that was
      		// given to the page's BrowserWebViewClient.
      		blogWebView.setVisibility(View.GONE);
      		blogProgress.setVisibility(View.VISIBLE);
      		blogWebView.loadUrl(blogUrl);
      		break;
      	case 2:
      		twitterWebView.setVisibility(View.GONE);
      		twitterProgress.setVisibility(View.VISIBLE);
      		twitterWebView.loadUrl(twitterUrl);
      		break;
      	case 3:
      		hashtagWebView.setVisibility(View.GONE);
      		hashtagProgress.setVisibility(View.VISIBLE);
      		hashtagWebView.loadUrl(twitterSearchUrl);
      		break;
      	case 4:
      		facebookWebView.setVisibility(View.GONE);
      		facebookProgress.setVisibility(View.VISIBLE);
      		facebookWebView.loadUrl(facebookUrl);
      		break;
      	default:
      		break;
      }
  }

}
