/*
 * Holds a game object's position, type, state and animation fields, and steps a small timer-driven
 * state machine on each update. setState records the prior state and resets the timer, the
 * animating flag and the counter. update then makes stateTimer count up and back down, flipping
 * animating at each end, and some states end by switching to another state. setFacing copies
 * facing, animation index and state into the attached sprite and the data array.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Actor {
	public boolean animating = true;
    public boolean visible;
	public byte lastDirection = -1;
	public int[] data;
	public byte state;
	public byte previousState;
	public byte type;
	public int id;
	public int x;
	public int y;
	public Image image;
    public int frame;
    public int facing;
	public int speed;
	public AnimatedSprite animation;
	public int stateTimer;
	public int stateLimit = 5;
	public int counter;
	public PinballCanvas game;
	public int hitCount;
	public int color;
	public Shape shape;

	public Actor(int id, byte type, PinballCanvas game) {
		this.id = id;
		this.type = type;
        frame = 0;
		this.game = game;
    }
	
	public Actor(int id, byte type, Image picture, PinballCanvas game) {
		this.id = id;
        this.type = type;
        image = picture;
        frame = 0;
		this.game = game;
    }
	
    /**
     * Setting the current state again does nothing, so its timer and counter keep running;
     * otherwise previousState is kept so that state 5 can return to it.
     */
    public final void setState(byte state) {
		if (this.state == state) {
			return;
		}
        previousState = this.state;
		this.state = state;
		stateTimer = 0;
		animating = true;
        counter = 0;
    }
    
	public final void setPosition(int x, int y, int speed) {
        this.x = x;
        this.y = y;
        this.speed = speed;
    }
	
	public final void moveTo(int x, int y, int speed) {
		setPosition(x, y, speed);
	}

	/**
	 * Resets the clip to the whole 240x320 screen before passing this actor to
	 * SceneView.handleEvent, whose result is returned.
	 */
	public final boolean draw(Graphics g, int mapX, int mapY) {
		g.setClip(0, 0, 240, 320);
		return SceneView.handleEvent(this);
	}
	
	public void update() {
		switch (state) {
			case 4:
            case 5: {
				if (animating) {
					if (state == 4) {
						// State 4 counts up to stateLimit, then back down to 0, and repeats for as
						// long as the state lasts.
						if (stateTimer < stateLimit) {
							stateTimer++;
						} else {
							animating = false;
						}
					} else if (state == 5) {
						// In state 5 the timer goes from 0 to 1, then animating turns off and
						// counter rises; the timer falls back to 0 and animating turns on again,
						// so each count takes four updates, and at counter 8 the actor returns to
						// previousState.
						if (stateTimer < 1) {
							stateTimer++;
						} else {
							animating = false;
                            counter++;
                            if (counter > 7) {
                                setState(previousState);
                            }
						}
					}
				} else {
					if (stateTimer > 0) {
						stateTimer--;
					} else {
						animating = true;
					}
				}
				break;
			}
            // State 6 lasts two updates: the first moves the timer from 0 to 1, and the next
            // switches to state 2.
            case 6: {
                animating = true;
				if (stateTimer < 1) {
					stateTimer++;
				} else {
						setState((byte) 2);
				}
                break;
            }
			// State 7 cycles like state 5, four updates per count, but moves to state 3 once
			// counter reaches 3.
			case 7: {
				if (animating) {
					if (stateTimer < 1) {
						stateTimer++;
					} else {
						animating = false;
                        counter++;
                        if (counter >= 3) {
                            setState((byte) 3);
                        } 
					}
				} else {
					if (stateTimer > 0) {
						stateTimer--;
					} else {
						animating = true;
					}
				}
				break;
			}
		}
	}
	
	public final void setFacing(int facing, int ani, int state) {
		this.facing = facing;
		if (animation != null) {
			animation.setFacing(this.facing);
			animation.currentAnimation = ani;
		}
        // When present, data needs at least four slots; slot 3 is set to 1 on every call.
        if (data != null) {
            data[0] = facing;
            data[1] = ani;
            data[2] = state;
            data[3] = 1;
        }
	}
	
	public final boolean isFlyingState() {
        // True only for types 13 through 41 inclusive.
        if ((type >= 13) && (type <= 41)) {
            return true;
        }
		return false;
	}
}
