import game.sprite.Sprite;
import javax.microedition.lcdui.Image;

/**
 * A player sprite on the board; state and frame together choose which animation the sprite shows.
 */
public class Player {
	private Game game;

	public Sprite sprite;
	private int pixelX, pixelY;
	private byte frame;
	private byte flapCounter;
	private byte idleCounter;
	private byte stunTimer;
	private byte hitTimer;
	private byte waitCounter;

	private byte state;

	private boolean onDarkSquare;
	private boolean hasBall;
	private boolean alive;
	private boolean target;

	public static final byte STATE_STRONG = 0;
	public static final byte STATE_WEAK = 1;
	public static final byte STATE_STRONG_WITH_BALL = 2;
	public static final byte STATE_WEAK_WITH_BALL = 3;
	public static final byte STATE_STRONG_PASSING = 4;
	public static final byte STATE_WEAK_PASSING = 5;
	public static final byte STATE_FALLING = 6;
	public static final byte STATE_LOST = 7;
	public static final byte STATE_WON = 8;

	public Player(Game game, Image image, byte boardX, byte boardY) {
		try {
			this.game = game;
			// Frames are 16x16 pixels; the arguments 41 and 6 are passed through as they stand.
			sprite = new Sprite(image, 41, 16, 16, 6);
			this.game.canvas.background.addLayer(sprite);
			// board cells are 16 pixels wide
			pixelX = boardX << 4;
			pixelY = boardY << 4;
			// For example, cell (1,2) gives pixel (16,32), so the sprite sits at (18,40).
			sprite.setPosition(pixelX + 2, pixelY + 8);
			// A cell is dark when its x and y differ in parity, so (0,1) is dark and (1,1) is
			// light.
			onDarkSquare = (boardX % 2 == 0 && boardY % 2 == 1) || (boardX % 2 == 1 && boardY % 2 == 0);
			resetState();
		} catch (Exception ex) {
			System.out.println(ex);
		}
	}

	public void resetState() {
		stunTimer = 0;
		target = false;
		alive = true;
		sprite.setVisible(true);
	}

	public void makeTarget() {
		target = true;
	}

	public void update() {
		switch (state) {
		case STATE_STRONG_WITH_BALL:
			if (frame == 2) {
				frame = 3;
			} else {
				frame = 2;
			}
			break;
		case STATE_WEAK_WITH_BALL:
			if (frame == 10) {
				frame = 11;
			} else {
				frame = 10;
			}
			break;
		case STATE_STRONG_PASSING:
			flapCounter++;
			if (flapCounter > 1) {
				flapCounter = 0;
				nextState();
			}
			break;
		case STATE_WEAK_PASSING:
			flapCounter++;
			if (flapCounter > 1) {
				flapCounter = 0;
				nextState();
			}
			break;
		case STATE_FALLING:
			frame++;
			// The dying animation stops and holds at frame 21.
			if (frame > 21) {
				frame = 21;
			}
			break;
		case STATE_LOST:
			frame++;
			// Once this animation passes frame 26 it plays a sound and loses the round,
			// then stays on 26.
			if (frame > 26) {
				game.playSound(8);
				frame = 26;
				game.loseRound();
			}
			break;
		case STATE_WON:
			if (target) {
				frame++;
				// Frames 37 to 40 loop for the target and 27 to 30 otherwise. idleCounter is
				// greater than 0 on every tick, so frames move each update.
				if (frame == 41) {
					frame = 37;
				}
			} else {
				idleCounter++;
				if (idleCounter > 0) {
					idleCounter = 0;
					frame++;
					if (frame == 31) {
						frame = 27;
					}
				}
			}
			waitCounter++;
			// The level is finished every 40 updates while in state 8.
			if (waitCounter == 40) {
				waitCounter = 0;
				game.finishLevel();
			}
			break;
		}
		// When the stun runs out the player moves to state 7 at frame 22.
		if (stunTimer > 0) {
			stunTimer--;
			if (stunTimer == 0) {
				frame = 22;
				state = STATE_LOST;
			}
		}
		if (hitTimer > 0) {
			hitTimer--;
			// When the hit timer runs out the player goes to state 8, in the frame range for
			// the target or not.
			if (hitTimer == 0) {
				if (target) {
					frame = 37;
				} else {
					frame = 27;
				}
				state = STATE_WON;
			}
		}
		sprite.setFrame(frame);
	}

	public void blink() {
		if (state == STATE_WEAK) {
			if (frame == 8) {
				frame = 9;
			} else {
				frame = 8;
			}
		} else if (state == STATE_STRONG) {
			if (frame == 1) {
				frame = 0;
			} else {
				frame = 1;
			}
		}
	}

	public void dance() {
		if (state == STATE_WEAK) {
			if (frame == 35) {
				frame = 36;
			} else {
				frame = 35;
			}			
		} else if (state == STATE_STRONG) {
			if (frame == 33) {
				frame = 34;
			} else {
				frame = 33;
			}
		}
	}

	public void setStrong() {
		state = STATE_STRONG;
		if (onDarkSquare) {
			frame = 0;
		} else {
			frame = 1;
		}
		sprite.setFrame(frame);
	}

	public void setWeak() {
		state = STATE_WEAK;
		if (onDarkSquare) {
			frame = 8;
		} else {
			frame = 9;
		}
		sprite.setFrame(frame);
	}

	public void setHit(byte offset) {
		if (state == STATE_WEAK) {
			// The offset chooses among the hit frames: 12 and up when weak, 4 and up when strong.
			frame = (byte) (offset + 12);
			state = STATE_WEAK_PASSING;
			if (game.state == Game.STATE_TUTORIAL) {
				game.tutorial.handleKey((byte) 1);
			}
		} else if (state == STATE_STRONG) {
			frame = (byte) (offset + 4);
			state = STATE_STRONG_PASSING;
			if (game.state == Game.STATE_TUTORIAL) {
				game.tutorial.handleKey((byte) 2);
			}
		}
		// It is set even when the state matches neither branch; nextState reads it later.
		hasBall = true;
	}

	public boolean isAlive() {
		return alive;
	}

	public boolean isTarget() {
		return target;
	}

	public void setAction(byte type) {

		// A second action while in state 3 or 5 kills the player.
		if (state == STATE_WEAK_WITH_BALL || state == STATE_WEAK_PASSING) {
			game.playSound(2);
			frame = (byte) (type + 12);
			state = STATE_WEAK_PASSING;
			alive = false;
		} else if (state == STATE_STRONG_WITH_BALL || state == STATE_STRONG_PASSING) {
			game.playSound(3);
			frame = (byte) (type + 4);
			state = STATE_STRONG_PASSING;
		}
		// Cleared here so that the next nextState takes the branch without the ball.
		hasBall = false;
	}

	public void setDying() {
		state = STATE_FALLING;
		frame = 16;
		alive = false;
	}

	public void setStunTimer() {
		stunTimer = 22;
	}

	public void setHitTimer() {
		hitTimer = 15;
	}

	public void nextState() {
		if (hasBall) {
			if (state == STATE_WEAK_PASSING) {
				state = STATE_WEAK_WITH_BALL;
				if (onDarkSquare) {
					frame = 10;
				} else {
					frame = 11;
				}
			} else {
				state = STATE_STRONG_WITH_BALL;
				if (onDarkSquare) {
					frame = 2;
				} else {
					frame = 3;
				}
			}
		} else {
			// A weak sumo that has passed the ball falls.
			if (state == STATE_WEAK_PASSING) {
				setDying();
			} else {
				state = STATE_WEAK;
				if (onDarkSquare) {
					frame = 8;
				} else {
					frame = 9;
				}
			}
		}
	}
}
