/*
 * Radar layer that turns its frame list into TileGroups spaced by a time gap that depends on zoom,
 * capped at frameLimit. It also keeps a map keyed by timestamp, so that onEvent can select the
 * group for a timeline entry.
 */
package com.dalnetec.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class RadarFrameProvider extends RemoteTileLayer
{
    private static final String logTag = RadarFrameProvider.class.getSimpleName();

    public RadarFrameProvider(String path)
    {
        super(path);
        // Points tilePath at index.xml under the layer path given to the superclass.
        tilePath = path.concat("index.xml");
    }


    @Override
    public final void rebuildFrames(int zoom, int frameLimit)
    {
        // frame spacing shrinks as the zoom level grows
        int seconds = 5400;
        // The checks run in order and later ones overwrite earlier ones: zoom 6 passes only zoom >
        // 4 and zoom > 5 and ends at 1800 seconds, while zoom 10 and above get 300.
        if (zoom > 4) 
            seconds = 3600;
        if (zoom > 5) 
            seconds = 1800;
        if (zoom > 7) 
            seconds = 900;
        if (zoom > 9) {
            seconds = 300;
        }

        ArrayList newGroups = new ArrayList();
        long lastTime = 0L;
        boolean forceNew = true;
        int count = 0;
        for (Iterator iterator = frames.iterator(); iterator.hasNext(); ) 
        { FrameInfo frameInfo = (FrameInfo)iterator.next();
            // The first frame is always kept, and later ones only when at least the spacing older
            // than the last kept frame, so frames must run newest first. With spacing 900 and
            // times 10000, 9700, 9100, the code keeps 10000, skips 9700 (gap 300) and keeps 9100
            // (gap 900 is not below 900).
            if (!forceNew)
            {
                if (lastTime - frameInfo.time < seconds) continue; 
            }
            lastTime = frameInfo.time;
            forceNew = false;
            TileGroup group = new TileGroup(name + frameInfo.path + "/", frameInfo.time);
            group.setLayerType(TileProvider.layerTypeFor(name));
            newGroups.add(group);
            count++;
            if (count >= frameLimit) {
                break;
            }
        }

        // Groups no longer produced are dropped, groups equal to existing ones leave the existing
        // instance in place, and only new ones are added before sorting by TileGroup.ORDER.
        children.retainAll(newGroups);
        newGroups.removeAll(children);
        children.addAll(newGroups);
        Collections.sort(children, TileGroup.ORDER);

        // onEvent looks groups up by a TimedEntry carrying the group's timestamp. A time with no
        // group makes tileGroup null.
        tileMap.clear();
        for (TileGroup group : (ArrayList<TileGroup>) children) {
            TimedEntry timestamp = new TimedEntry();
            timestamp.timestamp = group.timestamp;
            tileMap.put(timestamp, group);
        }
    }

    @Override
    public final void onEvent(TimedEntry entry)
    {
        tileGroup = (TileGroup)tileMap.get(entry);
    }
}
