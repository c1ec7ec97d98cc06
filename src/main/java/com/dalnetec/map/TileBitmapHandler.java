/*
 * Handler on the given Looper that hands a loaded bitmap to a MapHomeWidget: message 1 clears the
 * loading state, finishes loading and sets the image from message.obj, and every other code is
 * ignored.
 */
package com.dalnetec.map;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class TileBitmapHandler extends Handler
{
	private MapHomeWidget widget;

	TileBitmapHandler(MapHomeWidget mapHomeWidget, Looper looper)
    {
		super(looper);
        widget = mapHomeWidget;
    }
    
    @Override
    public final void handleMessage(Message message)
    {
        // 1: a loaded bitmap is ready
        if (message.what == 1)
        {
        	MapHomeWidget.clearLoading(widget);
        	widget.finishLoading();
        	widget.setImage((Bitmap) message.obj);
        }
    }
}
