/*
 * Base for dashboard tiles: it inflates a shared frame with title, close button and content area,
 * fills the content with either a bitmap snapshot of the subclass's view or an indeterminate
 * progress placeholder, and routes clicks on the frame to the subclass. getView builds the frame
 * on its first call and then reuses it, rebuilding only the content while editing or after
 * setTitle or requestRefresh marked a refresh. Views exist only after the first getView, so the
 * setters check them for null. Subclasses override the flag methods to say what the tile shows and
 * how the grid treats it.
 */
package com.dalnetec.home;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnetec.mycast.full.R;
import com.dalnetec.units.AppUtils;

public abstract class HomeItem implements OnClickListener {

    private Context context	 			= null;
    protected DashboardController controller = null;
    
    // User interface elements
    private ImageView closeButton		= null;
    private FrameLayout contentFrame 	= null;
    /**
     * The view last produced for the content area; on the snapshot path it is drawn into a bitmap
     * but not itself added to the frame.
     */
    private View currentContent 		= null;
    private View rootView				= null;
    private ImageView backgroundImage	= null;
    /**
     * Holds the snapshot bitmap; its drawable is cleared before each rebuild so it no longer
     * references the old bitmap.
     */
    private ImageView snapshotView		= null;
    private String primaryTitle			= null;
    private TextView titleView 			= null;
    
    // Internal flags
    private boolean refreshPending		= false;
    /**
     * Becomes true on the first getView call.
     */
    private boolean active				= false;
    /**
     * Only stored here; setDragging sets it while the item is dragged.
     */
    private boolean locked				= false;
    private boolean ready				= false;

    public HomeItem(Context context, DashboardController controller) {
        // Only the application context is kept, so the item holds no reference to an activity
        // context passed in.
        this.context = context.getApplicationContext();
        this.controller = controller;
    }
    
    /**
     * Kind flags default to off; subclasses override the ones that apply.
     */
    public boolean showsForecast(){
        return false;
    }

    /** Layout flags for the dashboard grid, separate from the item-kind flags below */
    public boolean isFullWidth(){
        return false;
    }

    public boolean isMovable(){
        return true;
    }

    public boolean hasTitle(){
        return false;
    }

    /** Perform group-specific action on activation of item */
    protected abstract void onItemClick();

    protected void onShown(){

    }

    protected void onAttach(){

    }
    
    /** Returns a label for this item */
    public CharSequence getLabel(){
        return "Widget";
    }
    
    public boolean hasCloseButton(){
        return true;
    }
    
    public boolean showsCurrents(){
        return false;
    }
    
    public boolean isForecastGraph(){
        return false;
    }
    
    public boolean showsMap(){
        return false;
    }
    
    public boolean showsAlerts(){
        return false;
    }
	
	protected abstract boolean usesSnapshot();
	protected abstract View createContent();
	
	/* Builds the item frame, or rebuilds its content while editing or when a refresh was requested. */
	public final View getView(boolean isEditing){
		Display disp = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int screenWidth = disp.getWidth();
		float gap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14f, context.getResources().getDisplayMetrics());
		int cols = 2;
		if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			cols = 3;
		}
		// Tile side: screen width split over 2 columns (3 in landscape) minus a 14dp gap on each
		// side. E.g. 720px wide at density 2: gap 28px, 720/2 = 360, 360 - 56 = 304, so snapshots
		// are 304x304 px; the division is done in integers before the gap is subtracted.
		int dim = (int) ((screenWidth / cols) - gap * 2f);
		if(rootView == null){ // First reference to this item
			// The item counts as active and onAttach runs before any of its views are inflated.
			active = true;
			onAttach();
			
			rootView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.widget_frame,null);
			titleView = (TextView)rootView.findViewById(R.id.home_item_title_text_view);
			// A title given by setTitle before the frame existed is applied here.
			if(this.primaryTitle != null){
				titleView.setText(primaryTitle);
			}
			
			closeButton = (ImageView) rootView.findViewById(R.id.widget_close_button);
			contentFrame = (FrameLayout)rootView.findViewById(R.id.home_item_content);
			contentFrame.removeAllViews();

			if(snapshotView != null){
				snapshotView.setImageDrawable(null);
				snapshotView = null;
			}

			// Snapshot path: the content is measured at exactly dim x dim, laid out at the origin
			// and drawn into a same-sized ARGB bitmap, which a new ImageView then shows; dim must
			// be positive or createBitmap throws.
			if(usesSnapshot()){
				currentContent = createContent();

				Bitmap contentBitmap = Bitmap.createBitmap(dim, dim, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(contentBitmap);

				int widthSpec = MeasureSpec.makeMeasureSpec(dim, MeasureSpec.EXACTLY);
				int heightSpec = MeasureSpec.makeMeasureSpec(dim, MeasureSpec.EXACTLY);
				currentContent.measure(widthSpec, heightSpec);
				currentContent.layout(0, 0, currentContent.getMeasuredWidth(), currentContent.getMeasuredHeight());
				currentContent.draw(canvas);

				snapshotView = new ImageView(context);
				snapshotView.setImageBitmap(contentBitmap);

				contentFrame.addView(snapshotView);
			}else{
				// Without snapshots the frame shows only the progress placeholder, not the
				// subclass's content.
				currentContent = createBlankView();
				contentFrame.addView(currentContent);
			}

			// The item is its own click listener; onClick reacts only to this root view.
			rootView.setOnClickListener(this);
			rootView.setBackgroundResource(R.drawable.button_background);
			
		}else{ // Not first reference to this item
			// With neither editing nor a pending refresh, the cached frame is returned unchanged.
			// The first-call path does not clear refreshPending, so a refresh requested before the
			// first call also rebuilds on the second.
			if(isEditing || refreshPending){ // Changes while editing or refresh requested
				contentFrame.removeAllViews();

				if(snapshotView != null){
					snapshotView.setImageDrawable(null);
					snapshotView = null;
				}
				
				if(usesSnapshot()){
					currentContent = createContent();

					Bitmap contentBitmap = Bitmap.createBitmap(dim, dim, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(contentBitmap);

					int widthSpec = MeasureSpec.makeMeasureSpec(dim, MeasureSpec.EXACTLY);
					int heightSpec = MeasureSpec.makeMeasureSpec(dim, MeasureSpec.EXACTLY);
					currentContent.measure(widthSpec, heightSpec);
					currentContent.layout(0, 0, currentContent.getMeasuredWidth(), currentContent.getMeasuredHeight());

					currentContent.draw(canvas);

					snapshotView = new ImageView(context);
					snapshotView.setImageBitmap(contentBitmap);

					contentFrame.addView(snapshotView);
				}else{
					currentContent = createBlankView();
					contentFrame.addView(currentContent);
				}
				
				refreshPending = false;
			}
		}

		// Clears any pressed state left on the reused frame before it is handed out.
		rootView.setPressed(false);
		return rootView;
	}
	
	private View createBlankView(){
		View blank = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.blank_home_item, null);
		final ProgressBar pb = (ProgressBar)blank.findViewById(R.id.blank_home_item_progressbar);
		pb.setIndeterminate(true);
		return blank;
	}
	
	protected final void setTitle(String title){
		primaryTitle = title;
		// Once the frame exists, the text is set at once and a content rebuild is requested as
		// well.
		if(titleView != null){
			titleView.setText(title);
			refreshPending = true;
		}
	}
	
	public final void setControlsVisible(boolean isVisible){
		// Items with a close button toggle only that button; items without one invert it: showing
		// controls hides the content and title, hiding controls shows them again.
		if(isVisible){
			if(hasCloseButton()){
				if(closeButton != null){
					closeButton.setVisibility(ImageView.VISIBLE);
				}
			}else{
				if(contentFrame != null){
					contentFrame.setVisibility(FrameLayout.GONE);
				}
				if(titleView != null){
					titleView.setVisibility(TextView.GONE);
				}
			}
		}else{
			if(hasCloseButton()){
				if(closeButton != null){
					closeButton.setVisibility(ImageView.GONE);
				}
			}else{
				if(contentFrame != null){
					contentFrame.setVisibility(FrameLayout.VISIBLE);
				}
				if(titleView != null){
					titleView.setVisibility(TextView.VISIBLE);
				}
			}
		}
	}
	
	protected final void setLocked(boolean isLocked){
		locked = isLocked;
	}
	
	/** The item is locked while it is dragged */
	public final void setDragging(boolean isDragging){
		setLocked(isDragging);
	}
	
	public final boolean isLocked(){
		return locked;
	}
	
	/**
	 * Removes the long-click and touch listeners from the frame and the click listener from the
	 * close button, then passes each held view to AppUtils.releaseViewTree, including fields still
	 * null if getView never ran.
	 */
	public final void release(){
		if(rootView != null){
			rootView.setOnLongClickListener(null);
			rootView.setOnTouchListener(null);
		}
		
		if(closeButton != null){
			closeButton.setOnClickListener(null);
		}
		
		AppUtils.releaseViewTree(snapshotView);
		AppUtils.releaseViewTree(closeButton);
		AppUtils.releaseViewTree(contentFrame);
		AppUtils.releaseViewTree(currentContent);
		AppUtils.releaseViewTree(rootView);
		AppUtils.releaseViewTree(backgroundImage);
		AppUtils.releaseViewTree(titleView);
	}
	
	public final Context getContext(){
		return context;
	}
	
	public final View getCloseButton(){
		return closeButton;
	}
	
	public final View getDefaultView(){
		// Passing false means the content is rebuilt only if a refresh is pending.
		return getView(false);
	}
	
	public final void requestRefresh(){
		refreshPending = true;
	}
	
	@Override
	public final void onClick(View v){
		if(v == rootView){
			this.onItemClick();
		}
	}
	
	public final boolean isActive(){
		return active;
	}
	
}
