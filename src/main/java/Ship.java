import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 *  Implements the paddle functionality: slide control, rendering, weapon powerups
 */
public final class Ship extends Actor
{
	
	
	// status mask
	public int statusFlags;
	// - - - - - - - - - - - timers
	public long statusTimer;
	// - - - - - - - - - - - shape mode timer
	public long modeTimer;
	
	
	// target racket shape mode
	public int targetMode;
	// - - - - - - - - - - - target animation frame
	public int targetFrame;
	// - - - - - - - - - - - current racket shape mode
	public int currentMode;
	// - - - - - - - - - - - missiles steered by left/right input while reloading
	public Vector steeredBalls;
	// - - - - - - - - - - - animation frame for each shape mode
	public int[] modeFrames				= new int[3];
	// - - - - - - - - - - - set after firing to advance the gun animation
	public boolean justFired			= false;
	public boolean holdingBall				= false;
	
	
	// BUILDER
	
	
	public Ship()
	{
		super();
		
		
		// reference to the racket image
		sprite = GameScreen.racketImage;
		frameTotal = GameScreen.racketImage.getFrameCount();
		
		// animation frame for each shape mode
		modeFrames[0] = frameTotal / 2;
		// Mode 0 uses the middle frame, mode 1 the first and mode 2 the last; with 5 frames that
		// is 2, 0 and 4.
		modeFrames[1] = 0;
		modeFrames[2] = frameTotal - 1;
		
		// reset velocity
		stepX = 0;
		currentMode = 0;
		// Starting on the target frame means smoothMove begins with no transition.
		frameIndex = modeFrames[currentMode];
		targetFrame = frameIndex;
		targetMode = currentMode;
		
		updatePixel();
	}
	
	
	// GAME INTERFACE
	
	
	/**
	 * Put the paddle in the center of the screen.
	 */
	public final void center()
	{
		position.position.x = GameConfig.fieldWidthUnits / 2 - position.width / 2;
		position.position.y = 0;
	}
	
	
	/**
	 * Fire one shot from each gun.
	 */
	public final void fireShots()
	{
		if(GameConfig.gunEmitterCount == 0)
			return;
		
		
		int margin = 0;
		
		// Guns are spread evenly across the width. Width 60 with 3 guns gives margin 30, so shots
		// leave at centre - 30, centre and centre + 30; a single gun fires from the centre.
		if(GameConfig.gunEmitterCount > 1)
			margin = position.width / (GameConfig.gunEmitterCount - 1);
		
		int startX = position.getCenterX() - margin * (GameConfig.gunEmitterCount - 1) / 2;
		
		
		for(int i = 0; i < GameConfig.gunEmitterCount; i++)
			GameScreen.instance.fireBullet(this, startX + margin * i, position.getBottom());
		
		
		justFired = true;
	}
	
	
	/**
	 * Resize the racket, keeping it centered.
	 */
	private void resize(int width, int height)
	{
		// Keeps the centre fixed: growing from 40 to 50 moves x left by 5, and setPosition then
		// clamps.
		int offsetX = (position.width - width) / 2;
		
		position.width = width;
		position.height = height;
		
		setPosition(position.position.x + offsetX, position.position.y);
	}
	
	
	/**
	 * Changes the racket appearance.
	 */
	private void setShape(int mode)
	{
		targetMode = mode;
		targetFrame = modeFrames[targetMode];
	}
	
	
	// CONTROL INTERFACE
	
	
	/**
	 * Sets the racket absolute on-screen position with keyboard / mouse.
	 */
	public final void setPosition(int x, int y)
	{
		if(x < 0)
		{
			position.position.x = 0;
		}
		else
		{
			// Keeps x between 0 and fieldWidthUnits minus width; y is not limited.
			if((x + position.width) > GameConfig.fieldWidthUnits)
				position.position.x = GameConfig.fieldWidthUnits - position.width;
			else
				position.position.x = x;
		}
		
		position.position.y = y;
	}
	
	
	/**
	 * Apply a racket shape mode; non-default modes expire after a timer.
	 */
	public final void setMode(int mode)
	{
		targetMode = mode;
		targetFrame = modeFrames[targetMode];
		
		
		// Non-default modes revert to 0 after bonusDurationTicks calls to updateTimers.
		if(mode != 0)
			// initialize mode timer
			modeTimer = GameConfig.bonusDurationTicks;
		else
			// no timer needed for default state
			modeTimer = 0;
	}
	
	
	/**
	 * Initializes a racket state mode: Values and accepted modes: 1(freeze)|2(fire)|4(reload)
	 */
	public final void setStatus(int type)
	{
		// Replaces every flag rather than adding one, and all flags share a single timer.
		statusFlags = type;
		
		// initialize status timer
		statusTimer = GameConfig.bonusDurationTicks;
		
		
		switch(statusFlags)
		{
			case 2:		// fire
				// Fire forces shape mode 0 without touching modeTimer, which keeps running.
				setShape(0);
				break;
			
			
			case 4:		// reload
				reset();
		}
	}
	
	
	/**
	 * Removes a temporary racket mode.
	 */
	public final void clearStatus(int type)
	{
		// XOR with all ones gives ~type, clearing only those bits; the shared timer is zeroed
		// regardless.
		statusFlags &= 0xffffffff ^ type;
		statusTimer = 0;
	}
	
	
	/**
	 * Tells if the firing racket status is active.
	 */
	public final boolean isFiring()
	{
		if((statusFlags & 2) == 2)
			return true;
		
		return false;
	}
	
	
	/**
	 * Tells if the freeze racket status is active.
	 */
	public final boolean isFrozen()
	{
		if((statusFlags & 1) == 1)
			return true;
		
		return false;
	}
	
	
	/**
	 * Tells if the reload racket status is active.
	 */
	public final boolean isReloading()
	{
		if((statusFlags & 4) == 4)
			return true;
		
		return false;
	}
	
	
	// TIMERS
	
	
	/**
	 * Refresh all racket timers and apply changes on timeout.
	 */
	public final void updateTimers()
	{
		// status flags
		if(statusTimer > 0)
			if(--statusTimer <= 0)
			{
				statusTimer = 0;
				// Expiry clears every status flag at once.
				statusFlags = 0;
			}
		
		// shape mode
		if(modeTimer > 0)
			if(--modeTimer <= 0)
			{
				modeTimer = 0;
				setMode(0);
			}
		
		
		// apply new position from method input
		setPosition(position.position.x + stepX, position.position.y);
	}
	
	
	// CONTROL INPUT
	
	
	/**
	 * Accelerate the racket left, or steer missiles while reloading.
	 */
	public final void moveLeft()
	{
		// While reloading, input steers missiles instead of moving the racket. Otherwise speed
		// starts at -700 and grows by 300 per call up to -10000; an opposite speed is reduced
		// rather than reset.
		if(isReloading())
		{
			if(steeredBalls != null)
			{
				for(int i = 0; i < steeredBalls.size(); i++)
					((Missile)steeredBalls.elementAt(i)).turnLeft();
			}
		}
		else
		{
			// activate keyboard acceleration
			if(stepX == 0)
				stepX = -700;
			else
			if(stepX > -10000)
				stepX -= 300;
		}
	}
	
	
	/**
	 * Accelerate the racket right, or steer missiles while reloading.
	 */
	public final void moveRight()
	{
		// Mirror of moveLeft: 700, then +300 per call up to 10000.
		if(isReloading())
		{
			if(steeredBalls != null)
			{
				for(int i = 0; i < steeredBalls.size(); i++)
					((Missile)steeredBalls.elementAt(i)).turnRight();
			}
		}
		else
		{
			// activate keyboard acceleration
			if(stepX == 0)
				stepX = 700;
			else
			if(stepX < 10000)
				stepX += 300;
		}
	}
	
	
	// GRAPHICS
	
	
	/**
	 * Draw all racket status effects.
	 */
	private void drawWeapons(Graphics g)
	{
		int offsetY = getScreenY() - position.height / GameConfig.unitsPerPixel;
		
		
		// View pickup / weapon states
		if((statusFlags & 4) == 4)
		{
			Sprite signals = GameScreen.signalRowImage;
			
			signals.drawSequence(g, toScreenX(position.getCenterX()), offsetY, signals.currentFrame);
			signals.nextFrame();
		}
		
		if((statusFlags & 1) == 1)
		{
			Sprite sticks = GameScreen.stickImage;
			
			sticks.drawSequence(g, toScreenX(position.getCenterX()), offsetY, sticks.currentFrame);
			sticks.nextFrame();
		}
		
		if((statusFlags & 2) == 2)
		{
			Sprite guns = GameScreen.gunToolImage;
			
			if(GameConfig.gunEmitterCount > 0)
			{
				int margin = 0;
				
				if(GameConfig.gunEmitterCount > 1)
					margin = (position.width - guns.getWidth() * GameConfig.unitsPerPixel) / (GameConfig.gunEmitterCount - 1);
				
				int startX = position.getCenterX() - margin * (GameConfig.gunEmitterCount - 1) / 2;
				
				for(int i = 0; i < GameConfig.gunEmitterCount; i++)
					guns.drawSequence(g, toScreenX(startX + margin * i), offsetY, guns.currentFrame);
				
				// A shot advances one frame; later paints keep advancing until the animation wraps
				// to frame 0.
				if(justFired)
				{
					justFired = false;
					
					// advance frame
					guns.nextFrame();
					
					return;
				}
				
				
				if(guns.currentFrame != 0)
					guns.nextFrame();
			}
		}
	}
	
	
	/**
	 * Animate changes in racket position and ammo type.
	 */
	public final void paint(Graphics g)
	{
		// The shape update comes first so the drawn frame and width match.
		smoothMove();
		
		super.draw(g);
		
		
		drawWeapons(g);
	}
	
	
	/**
	 * Create a visual transitional state between racket shapes.
	 */
	private void smoothMove()
	{
		boolean newFrame = false;
		
		
		// Moves one frame per paint toward targetFrame; currentMode takes the new mode only once
		// the target is reached.
		if(frameIndex > targetFrame)
		{
			frameIndex--;
			newFrame = true;
		}
		else
		if(frameIndex < targetFrame)
		{
			frameIndex++;
			newFrame = true;
		}
		else
		{
			currentMode = targetMode;
		}
		
		
		// Width follows the current frame, and the resize keeps the racket centred.
		int frameWidth = GameScreen.racketImage.getFrameWidth(frameIndex) * GameConfig.unitsPerPixel;
		
		
		if(newFrame)
			resize(frameWidth, position.height);
	}
}
