package com.dalnetec.map;

/**
 * One radar frame. RadarFrameProvider.rebuildFrames compares time differences against spacings
 * given in seconds.
 */
public final class FrameInfo
{
    public String path;
    public String id;
    public long time;

    public FrameInfo()
    {
        
    }
}
