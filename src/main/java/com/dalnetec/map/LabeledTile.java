package com.dalnetec.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;

import com.dalnetec.location.ScoredEntry;
import com.dalnetec.units.AppUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class LabeledTile extends TileBitmap {
	
	
	static final int MODE_UNINITIALIZED = 0;	//released, nothing is rendered
	static final int MODE_UPDATE = 2; //slots are rendered while listeners are attached
	static final int MODE_SLOTS_DIRTY = 3; //initial mode, slots are not rendered
	static final int MODE_SLOTS_READY = 4;	//label buckets are freed once their slot is rendered
	
	/**
	 * renderSlot() does nothing in this starting mode; only MODE_UPDATE and MODE_SLOTS_READY
	 * render.
	 */
	private int mode = MODE_SLOTS_DIRTY;

	private final BitmapFactory.Options decodeOptions;
	
	//for swapping out rendered label kinds
	TileSlot[] slots;
	
	private TextPaint labelPaint = null;
	private List labels = null;
	private boolean dirty = false; //set when the last listener leaves an updating tile
	private int currentSlot;
	private int textSize = 25;
	private List listeners = new ArrayList();
	private boolean pendingSwap = false;
    private final boolean locked = false;
    /**
     * A true entry means the slot is rendered and its bucket freed, so renderSlot() returns early
     * for it. It is set only in MODE_SLOTS_READY.
     */
    private final boolean[] slotRendered;
    
	//buckets of labels for each slot - freed after rendering into slots[]
	private TileListHolder[] labelBuckets = null;
    private long lastDrawTime;

	public LabeledTile(TileSpec tile, TextPaint labelPaint) {
		super(tile);
		decodeOptions = AppUtils.createBitmapOptions();
		// renderSlot() uses slotIdx to index both arrays, so it must be below 5 and below
		// slots.length.
		labelBuckets = new TileListHolder[5];
		// One slot per entry of WeatherMapLayer.LABELS.
		slots = new TileSlot[WeatherMapLayer.LABELS.length];
		slotRendered = new boolean[slots.length];
		for(int i=0; i < slots.length; i++){
			slots[i] = new TileSlot(this);
			slotRendered[i] = false;
		}
		
		this.labelPaint = labelPaint;
	}
	
    /**
     * Calls clearData() on each tile in bucket and release memory
     * @param bucket - the bucket index
     */
    private void clearBucket(int bucket) {
        if(labelBuckets != null) {
            synchronized(labelBuckets) {
                if(labelBuckets[bucket] != null && labelBuckets[bucket].tiles != null) {
                    for(TileImage t : (List<TileImage>) labelBuckets[bucket].tiles) {
                        t.clearData();
                    }
                    labelBuckets[bucket].tiles.clear();
                    labelBuckets[bucket].tiles = null;
                    labelBuckets[bucket] = null;
                } else {
                    labelBuckets[bucket] = null;
                }
            }
        }
    }
    

    /**
     * Render the specified slot (label kind)
     * @param zoom - map zoom level
     * @param tilesPerRow - number of tiles across the map at that zoom level
     * @param slotIdx - which label slot to render
     */
	public void renderSlot(float zoom, float tilesPerRow, int slotIdx) {
        // In any other mode, including after release(), no rendering happens.
        if(labelBuckets != null && (mode == MODE_UPDATE || mode == MODE_SLOTS_READY)) {
			if(slotRendered[slotIdx]){
				//already rendered, nothing to do here
				return;
			}
	        synchronized(labelBuckets) {
	            if(labelBuckets != null && labelBuckets.length != 0) {
	                if (labelBuckets[slotIdx] != null) {
	                	List tiles = labelBuckets[slotIdx].tiles;
	                	if (tiles != null && !tiles.isEmpty()) {
	                		// ARGB_8888 keeps the area around labels transparent.
	                		final Bitmap out = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
	                		final Canvas canvas = new Canvas(out);
	                		
	                		final Rect textBounds = new Rect();
	                        // Same bounds formula as TileSpec.updateBounds() at 256 px.
	                        final float boundsLeft = Math.round(this.key.tileX * 256);
	                        final float boundsTop = Math.round(-(this.key.tileY + 1) * 256);
	                        final float boundsRight = Math.round((this.key.tileX + 1) * 256);
	                        final float boundsBottom = Math.round(-(this.key.tileY * 256));
	                        final RectF bounds = new RectF(boundsLeft, boundsTop, boundsRight, boundsBottom);
	                        labelPaint.setTextSize(textSize);
	                        
	                		for(Iterator i=tiles.iterator();i.hasNext();) {
	                			TileImage t = (TileImage)i.next();
	                			PointF[] grid = MapTileMath.getGridPoints(t.getOriginX(), t.getOriginY(), zoom, tilesPerRow, 256.0F, tilesPerRow, bounds);
							    if(grid != null && grid.length != 0 && grid[0] != null) {
							        // Converts the grid point to tile-local pixels.
							        float labelTopx = grid[0].x - bounds.left;
							        float labelTopy = grid[0].y - bounds.top;
							        
							        //draw either a bitmap or a text icon and text
							        labelPaint.setColor(t.getColor());
                                    Bitmap img = t.decodeBitmap();
							        String text = t.getUrl();
							        if (img != null) {
							            final int imgWidth = img.getWidth();
							            final int imgHeight = img.getHeight();
							            // The image is centred on the point, then clamped to stay
							            // inside the 256 square. E.g. 40 px wide at x 250 gives
							            // 230, clamped to 216.
							            labelTopx -= imgWidth / 2;
							            labelTopy -= imgHeight / 2;
						                if(labelTopx < 0) {
						                    labelTopx = 0;
						                } else {
						                    int maxx = 256 - imgWidth;
						                    labelTopx = labelTopx > maxx ? maxx : labelTopx;
						                }
						                if(labelTopy < 0) {
						                   labelTopy = 0;
						                } else {
						                   int maxy = 256 - imgHeight;
						                   labelTopy = labelTopy > maxy ? maxy : labelTopy;
						                }
							            canvas.drawBitmap(img, labelTopx, labelTopy, null);
										img.recycle(); //done, release memory
									} else if (text != null && text.length() > 0) {
							            labelPaint.getTextBounds(text, 0, text.length(), textBounds);
							            // Text is kept within half its width of each side and at
							            // least its height from the top.
							            labelTopy += textBounds.height()/2;	//painter uses bottom left point
							            int textWidth = (int) labelPaint.measureText(text);
							            int minx = 0 + (textWidth/2);
                                        final int miny = 0 + textBounds.height();
							            int maxx = 256 - (textWidth/2);
                                        int maxy = 256;
							            labelTopx = labelTopx < minx ? minx : (labelTopx > maxx ? maxx : labelTopx);
							            labelTopy = labelTopy < miny ? miny : (labelTopy > maxy ? maxy : labelTopy);	
	
						                labelPaint.setColor(t.getColor());
						                canvas.drawText(text, labelTopx, labelTopy, labelPaint);
							        }
							    }
	                		}
	                		ByteArrayOutputStream o = new ByteArrayOutputStream();
	                		// PNG is lossless, so the quality argument of 0 has no effect.
	                		out.compress(Bitmap.CompressFormat.PNG, 0, o);
	                		// The bytes are kept so showSlot() can decode this slot later without
	                		// redrawing. The old bitmap is recycled before out replaces it.
	                		slots[slotIdx].tileBytes = o.toByteArray();
                            recycleBitmap();
	                		this.bitmap = out;
	                		currentSlot = slotIdx;
			            	// In MODE_UPDATE the bucket is kept so the slot can be drawn again. In
			            	// MODE_SLOTS_READY it is freed and the slot marked done.
			            	if(mode == MODE_SLOTS_READY) {
			            		clearBucket(slotIdx);
			            		slotRendered[slotIdx] = true;
			            	}
			            	stale = false;
	                	}
	                }
	            }
	        } 
		}
	}
	
	/**
	 * If the slot has no bytes, the old bitmap stays but currentSlot still changes. A later call
	 * with the same slot then does nothing.
	 */
	public void showSlot(int slot) {
		if(currentSlot != slot){
            //pull slot bitmap out and load into bitmap
			if(slots != null && slots[slot] != null && slots[slot].tileBytes != null) {
                recycleBitmap();
                this.bitmap = BitmapFactory.decodeByteArray(slots[slot].tileBytes, 0, slots[slot].tileBytes.length, decodeOptions);
			}
			currentSlot = slot;
		}
	}
	
	public void addListener(ScoredEntry listener){
		listeners.add(listener);
	}
	
	/**
	 * Puts a label into the bucket of the given slot, for renderSlot() to draw.
	 */
	public void addLabel(TileImage label, int slot) {
		if(labelBuckets != null) {
			synchronized(labelBuckets) {
				if(labelBuckets[slot] == null) {
					labelBuckets[slot] = new TileListHolder();
				}
				labelBuckets[slot].tiles.add(label);
			}
		}
	}
	
	//tells the loader which labels to get, we provide the renderer for usable ones
	public void setLabels(List labels) {
		this.labels = labels;
	}

	@Override
	public final Bitmap getBitmap() {
        // Records the time of each draw request.
        lastDrawTime = System.currentTimeMillis();
		return super.getBitmap();
	}
	
	public synchronized void setMode(int mode) {
		this.mode = mode;
	}
	
	public void removeListener(ScoredEntry listener){
		listeners.remove(listener);
		// When the last listener leaves an updating tile, it switches to MODE_SLOTS_READY, so the
		// next render frees its bucket.
		if(mode == MODE_UPDATE && listeners.isEmpty()) {
			mode = MODE_SLOTS_READY; //no listeners so we don't need to watch this tile anymore
			dirty = true;
		}
	}
	
	@Override
	public int getType(){
		return 1;
	}
	
	/**
	 * @param px size in pixels
	 */
	public void setTextSize(int px){
		textSize = px;
	}
	
	@Override
	public void release() {
		super.release();
        clearLabels();
		// Slots are nulled, so showSlot() skips them after release.
		for(int i = 0; i < slots.length; i++) {
			slots[i] = null;
		}
        //cancel any pending renders
        mode = MODE_UNINITIALIZED;
	}

    /**
     * Frees every bucket under the same lock as clearBucket().
     */
    public void clearLabels() {
        if(labelBuckets != null) {
            synchronized(labelBuckets) {
                for(int bi = 0; bi < labelBuckets.length; bi ++) {
                    if(labelBuckets[bi] != null && labelBuckets[bi].tiles != null) {
                        for(TileImage t : (List<TileImage>) labelBuckets[bi].tiles) {
                            t.clearData();
                        }
                        labelBuckets[bi].tiles.clear();
                        labelBuckets[bi].tiles = null;
                        labelBuckets[bi] = null;
                    } else {
                        labelBuckets[bi] = null;
                    }
                }
            }
        }
    }

    public int getCurrentSlot() {
		return currentSlot;
	}
	
	public synchronized int getMode() {
		return mode;
	}
	

    public List getLabels() {
		return labels;
	}
	

	public void clearSlots() {
		for(TileSlot t : slots) {
			t.tileBytes = null;
		}
        recycleBitmap();
	}

    public boolean isStale() {
        return stale;
    }
}
