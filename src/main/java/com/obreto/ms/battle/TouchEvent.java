/*
 * Mutable touch record holding position, velocity, layer and a state that starts at STATE_NONE.
 */
package com.obreto.ms.battle;

public class TouchEvent
{
    public static final int STATE_NONE = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 2;
    
	public float posX;
	public float posY;
	
	public int state = STATE_NONE;
	public boolean finished = false;
	
	float[] offset = new float[2];
	public float velX;
	public float velY;
	
	int frame;
	
	public int layer;

	/**
	 * Clears finished as well, so an event finished earlier becomes live again.
	 */
	public void activate()
	{
		state = STATE_ACTIVE;
		finished = false;
	}
}
