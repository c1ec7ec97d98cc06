/*
 * A scrolling grid of home slots that the user can rearrange by dragging in edit mode. Slots sit
 * in an ordered list; layoutSlots packs a list into rows of columns slots, gives each full-width
 * slot a row of its own and pads the last row with placeholders, and slotAt maps a touch back to a
 * slot by replaying that packing. In edit mode onInterceptTouchEvent picks a movable slot once a
 * move passes the touch slop, and dragTo then scrolls near the edges or swaps it with the slot
 * under the finger, posting a relayout. An up or cancel event ends the drag and clears the
 * floating view's anchor.
 */
package com.dalnetec.home;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.dalnetec.mycast.full.R;
import com.dalnetec.units.AppUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DashboardView extends ScrollView {

	private boolean editing = false;
	boolean dragging = false;
	/**
	 * The order of this list is the display order; drags reorder it in place.
	 */
	final List<HomeItem> slots = new LinkedList<HomeItem>();
	private int screenWidth;
	private int touchSlop;
	private FrameLayout[] placeholders = null;
	private float lastX;
	private float lastY;
	private int backgroundColor;
	private LinearLayout contentsLayout = null;
	private Context appContext = null;
	private int columns = 0;
	HomeItem draggedSlot = null;
	DashboardTouchView touchView;
	private int slotHeight = 0;
	private ImageView titleImage = null;
	private RelativeLayout titleLayout = null;
	
	public DashboardView(Context context, AttributeSet attrs) {
		super(context.getApplicationContext(), attrs);

    	Context applicationContext = context.getApplicationContext();
    	appContext = applicationContext.getApplicationContext();
		Display display = ((WindowManager) applicationContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenWidth = display.getWidth();

		
        int orientation = appContext.getResources().getConfiguration().orientation; 

        // Two columns in portrait or any orientation other than landscape, three in landscape.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) 
        { 
            columns = 2; 
        } 
        else if (orientation == Configuration.ORIENTATION_LANDSCAPE) 
        { 
        	columns = 3; 
        } 
        else //assume other = square
        {
        	columns = 2;
        }
        
	    // Row height equals one column's share of the screen width: 480 pixels over 2 columns
	    // gives 240, 800 over 3 gives 266.
	    slotHeight = screenWidth / columns;


		
		// Minimum finger travel, in pixels, before an edit-mode move counts as a drag.
		touchSlop = ViewConfiguration.get(appContext).getScaledTouchSlop();
	}
		
	/**
	 * Walks the slots using the same row packing as layoutSlots. A row ends after columns slots,
	 * after a full-width slot, or just before one. Returns null when the point is past the last
	 * slot, or a row or more above or a column or more left of the content.
	 */
	private HomeItem slotAt(float x, float y) {
		
		// Adds the scroll offset so y is measured from the top of the content; with slotHeight
		// 240, y 100 and scroll 500 the point falls in row 2.
		int targetRow = (int) ((y + getScrollY()) / slotHeight);
		// A point a row or more above the content is over no slot.
		if (targetRow < 0) return null;
		// The iterator stays one slot ahead so each step can see whether the following slot is
		// full width.
		Iterator i = slots.iterator();
		
		HomeItem slot = null;
		if (i.hasNext()) {
			slot = (HomeItem) i.next();
		}
		
		List rowSlots = new LinkedList();
		// rowSlots is rebuilt for each row up to the target, so only the target row's slots remain
		// after the loop.
		for (int currentRow = 0; currentRow <= targetRow;  currentRow++) {
			rowSlots.clear();
			for (int column=0; column < columns; column++) {
				
				//pick our slot
				HomeItem columnSlot = slot;
				
				//get the next slot
				if (i.hasNext()) {
					slot = (HomeItem) i.next();
				} else {
					slot = null;
				}
				
				// The null is added too, so a row past the last slot holds a single null and the
				// lookup yields null.
				rowSlots.add(columnSlot);
				
			
				//if its null bail
				if (columnSlot == null) {
					break;
				}
	
				//if its full bail
				if (columnSlot.isFullWidth()) {
					break;
				}
				
				//if the next slot is a full bleed bail
				if (slot != null && slot.isFullWidth()) {
					break;
				}
	
				//othewise loop until we get to the right row
			}
		}
		// Splits the view width evenly over the row's slots: in a 480-wide view a two-slot row
		// maps x 300 to column 1, and a full-width row maps every x to column 0.
		int column = (int) (x/(getWidth()/rowSlots.size()));

		// A point a column or more left of the view is over no slot either.
		if (column >= 0 && column < rowSlots.size()) {
			return (HomeItem) rowSlots.get(column);                                           
		}
		return null;
	}
	
	private void addRow(LinearLayout row) {
		// Empty rows are skipped, so a full-width slot right after a completed row adds no blank
		// row.
		if (row != null && row.getChildCount() > 0) {
			contentsLayout.addView(row);
		}
	}
	
	private LinearLayout newRow() {
		LinearLayout result = new LinearLayout(appContext);
		// Each row is one slot tall and as wide as its parent.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, slotHeight);
		result.setLayoutParams(params);
		return result;
	}
	
	private void placeSlot(LinearLayout row, HomeItem slot) {
		View view =  slot.getView(editing);
		// A slot built after edit mode began (e.g. restored into it) shows the controls too.
		slot.setControlsVisible(editing);
		
		if (slot.isMovable()) {
			// Movable slots start a drag on long press and can be removed with their close button;
			// fixed slots only get a touch listener.
			view.setOnLongClickListener(new ItemLongClickListener(this, slot));
			slot.getCloseButton().setOnClickListener(new CloseButtonListener(this, slot));
		} else {
			view.setOnTouchListener(new ItemTouchListener(this));
		}
		
		ViewGroup parent = (ViewGroup) view.getParent();
		// Detaches the view from the row it was in, so a relayout can add it again.
		if (parent != null) parent.removeView(view);
		
		// Each titled slot gets a wrapper of its own: a wrapper already placed in a row stays there
		// and a new one is built.
		if (slot.hasTitle()) {
			if (titleLayout == null || titleLayout.getParent() != null) {
				titleLayout = new RelativeLayout(appContext);
				
				RelativeLayout.LayoutParams stackParams = new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT, 
						LayoutParams.FILL_PARENT);
				stackParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				titleImage = new ImageView(appContext);
		        titleImage.setImageResource(R.drawable.bg_slot_title);	 
		        titleImage.setLayoutParams(stackParams);
			}
			
			// The wrapper is emptied and detached before it wraps this slot's view together with
			// the title image.
			titleLayout.removeAllViews();

			ViewGroup titleParent = (ViewGroup) titleLayout.getParent();
			if (titleParent != null) titleParent.removeView(titleLayout);

			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, 
					LayoutParams.FILL_PARENT);
			titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			view.setLayoutParams(titleParams);
			
			titleLayout.addView(view);
			titleLayout.addView(titleImage);
			// The slot view sits under the title image and is hidden, so only the title image
			// shows.
			view.setVisibility(View.INVISIBLE);
			
			view = titleLayout;
		} else {
			// Visibility is set explicitly because the same view passes through placeSlot on every
			// relayout.
			view.setVisibility(View.VISIBLE);
		}
		
		// Weight 1 shares the row width equally among its children.
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
		row.addView(view);
	}
	
	private void dragTo(float x, float y) {
		if (touchView != null) {
			// The floating view follows the finger even when no slot is being dragged.
			touchView.setTouchPoint(x, y);
		}
		
		// With no dragged slot nothing is moved or relaid out.
		if (draggedSlot == null) return;
		
		//check to scroll
		boolean scrollUp = ((int) y < 0);
		if (scrollUp) {
			scrollBy(0, -10);
		} else {
			int offset = (int) getContext().getResources().getDimension(R.dimen.drawer_handle_height);		
			boolean scrollDown = ((int) y >= (getHeight() - offset));
			if (scrollDown) {
				scrollBy(0, 10);
			} else {
					 	
				HomeItem from = draggedSlot;
				HomeItem to = slotAt((int) x, (int) y);
			 	
				// Hovering over the dragged slot itself changes nothing and posts no relayout.
				if (from == to) return;
				
				// Only movable targets trade places; over a fixed slot or empty space the order
				// stays as is, though a relayout is still posted.
				if ((to != null) && to.isMovable()) {
					int fromIndex = slots.indexOf(from);
					int toIndex = slots.indexOf(to);
					
					if (fromIndex != -1) {
						Collections.swap(slots, fromIndex, toIndex);
					} else {
						// A dragged slot that is not in the list is inserted at the target's
						// position.
						slots.add(toIndex, from);
					}
					 			
				}
				
			}
		}	 		
		
		// A relayout is posted after each scroll or swap step so the grid shows the new order.
		requestRelayout();	
	}

	public final void clearSlots() {
		 
		// Releases every slot before emptying the list, then releases the shared placeholder
		// views.
		for (Iterator i = slots.iterator(); i.hasNext();) {
			HomeItem slot = (HomeItem) i.next();
			slot.release();
		}
		slots.clear();

		if (placeholders != null) {
			for (int i = 0; i < placeholders.length; i++) {
				AppUtils.releaseViewTree(placeholders[i]);
			} 
		}
	}

	public final void setDefaultBackground(int color) {
		backgroundColor = color;
	}
	
	public final void setTouchView(DashboardTouchView view) {
		touchView = view;
	} 
	
	public final void addSlot(HomeItem slot) {
	
		// New slots go before the current last slot, so the first slot added stays at the end:
		// from [A], adding B gives [B, A], then C gives [B, C, A].
		if (slots.size() > 0) {
			slots.add(slots.size() - 1, slot);
		} else {
			slots.add(slot);
		}
	}
	
	public final void layoutSlots(List slotList) {

		// Rebuilds all rows from slotList on each call; the slots field is not read here.
		contentsLayout = (LinearLayout) findViewById(R.id.dashboard_contents);
		contentsLayout.removeAllViews();
		
		LinearLayout row = null;
		for (Iterator i = slotList.iterator(); i.hasNext();) {
			HomeItem slot = (HomeItem) i.next();
			
			if (row == null) {
				row = newRow();
			}
			
			// A full-width slot closes any partly filled row and takes a row alone; with 2
			// columns, [a, F, b, c] gives rows [a], [F], [b, c].
			if (slot.isFullWidth()) {
				addRow(row);

				row = newRow();
				placeSlot(row, slot);
				addRow(row);
				row = null;
			} else {
				placeSlot(row, slot);
				// A row is added once it holds columns slots.
				if (row.getChildCount() >= columns) {
					addRow(row);
					row = null;
				}
			}
		}
		
		//fill the row if we got a few dangling widgets
		if (row != null) {
			
			// Placeholders pad a partial last row: with 3 columns and 1 slot left over, 2
			// placeholders fill the rest.
			int numPlaceholders = columns;
			
			// Created once and reused; the array length is the columns count set in the
			// constructor.
			if (placeholders == null) {
			
				placeholders = new FrameLayout[numPlaceholders];
				LinearLayout.LayoutParams placeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				placeParams.gravity = Gravity.CENTER ;
			
				for (int i=0; i < numPlaceholders; i++) {
					FrameLayout layout = new FrameLayout(appContext);
					layout.setLayoutParams(placeParams);
					placeholders[i] = layout;
				} 
			}
			
			for (int i=0; i < placeholders.length; i++) {
				// Placeholders are detached from the row they filled last time before being added
				// again.
				ViewGroup parent = (ViewGroup) placeholders[i].getParent();
				if (parent != null) parent.removeView(placeholders[i]);
			} 
			 
			//fill the whole row
			int fill = numPlaceholders - row.getChildCount();
			for (int i = 0; i < fill; i++) {
				row.addView(placeholders[i]);
			}
		}
		
		// Adds the last row; a null row is ignored by addRow.
		addRow(row);
	}

	public final void setEditing(boolean value) {
		editing = value;

		// Edit mode shows a fixed dark red background; leaving it restores the color from
		// setDefaultBackground.
		setBackgroundColor((value) ? 0xFF660000 : backgroundColor);
		
		for (Iterator i = slots.iterator(); i.hasNext();) {
			HomeItem slot = (HomeItem) i.next();
			// Shows or hides each slot's controls, as placeSlot does for slots laid out later.
			slot.setControlsVisible(value);
		}
	}
	 
	/**
	 * Clears the drag state and the floating anchor and posts a relayout, whether or not a slot
	 * was being dragged.
	 */
	public final void endDrag() {
		if (draggedSlot != null) {
			draggedSlot.setDragging(false);
		}
		dragging = false;
		draggedSlot = null;
		if (touchView != null) {
			touchView.setAnchorView(null);
		}
		requestRelayout();
	}

	/**
	 * Starts dragging draggedSlot: from now on touches move it.
	 */
	final void startDrag() {
		dragging = true;
		// Requires draggedSlot to be non-null.
		draggedSlot.setDragging(true);
	}

	public final void postStartDrag(HomeItem slot) {
		// The drag start is posted to the view's queue with the chosen slot instead of running
		// during the touch event.
		post(new ItemSelectRunnable(this, slot));
	}
	
	public final List<HomeItem> getSlots() {
		// Returns the live list, so changes made by callers alter the display order.
		return slots;
	}

	//only movable slots are removed
	public final void removeSlot(HomeItem slot) {
		try{
			if(slot.isMovable()){
			 
				slots.remove(slot);
				// The slot is released after leaving the list; an exception from either step is
				// printed and swallowed.
				slot.release();
		 
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public final List getSlotList() {
		return slots;
	}
	
	public final boolean isEditing() {
		return editing;
	}

	public final void toggleEditing() {
		if (editing) {
			setEditing(false);
		} else {
			setEditing(true);
		}
	}

	public final void requestRelayout() {
		// Each request queues its own RefreshRunnable on the view's message queue.
		post(new RefreshRunnable(this));
	}

    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	clearFocus();
    	
		// Releases the content rows, the floating touch view and the shared title wrapper on
		// detach.
		AppUtils.releaseViewTree(contentsLayout);
    	AppUtils.releaseViewTree(touchView);
    	AppUtils.releaseViewTree(titleImage);
    	AppUtils.releaseViewTree(titleLayout);
    }
  
 	
 	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
 		
		boolean eat = false;
	 
		// During a drag every event is taken from the children, and an up or cancel ends the drag.
		if (dragging) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
				endDrag();
			}
			eat = true;
		} else {
			float x = event.getX();
			float y = event.getY();
			
			if (editing) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// Distance is the sum of x and y travel since the last recorded point: moving
					// 5 in x and 6 in y gives 11, compared against touchSlop.
					int distance = (int) (Math.abs(y - lastY) + Math.abs(x - lastX));
					if (distance > touchSlop) {
						// The reference point moves only when the slop is passed, so small moves
						// add up until they exceed it.
						lastX = x;
						lastY = y;
						// The drag is started once, on a movable slot.
						HomeItem slot = slotAt(x, y);
						if (draggedSlot == null && slot != null && slot.isMovable()) {
							draggedSlot = slot;
							postStartDrag(slot);
						}
						// dragTo runs on every move past the slop, even when no slot was picked,
						// so the floating view keeps following the finger.
						dragTo(x, y);
						eat = true;
					}
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// A down sets the reference point for the slop check.
					lastX = x;
					lastY = y;
				}
			} else {
				 
				// Outside edit mode the touch point is still passed on, and normal scroll
				// interception applies.
				if (touchView != null) {
					touchView.setTouchPoint(x, y);
				}
				
				eat = super.onInterceptTouchEvent(event);
				
			}
		}
		return eat;
	}
 	
 	@Override
 	public boolean onTouchEvent(MotionEvent event) {

 		boolean eat = false;
 		// While dragging, each event moves the drag and none reach the scroll view's own handling.
 		if (dragging) {
 			dragTo(event.getX(), event.getY());
			int action = event.getAction();
			if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
				endDrag();
			}
			eat = true;
		} else {
			 eat = super.onTouchEvent(event);
		}
		return eat;
 	}


}
