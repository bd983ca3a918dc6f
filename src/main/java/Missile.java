/*
 * Missile moves across the play field in fixed-point units. Its heading is an angle index from 0
 * to 63, and its speed becomes per-update steps through GameConfig's cosine and sine values
 * divided by 1000. Each update moves it, bounces it off the side walls and the fieldHeightUnits
 * edge, and stops it once it passes far enough below y 0. On touching the target ship it is
 * re-aimed by where it struck. A frozen ship that is not already holding a ball catches it and
 * carries it at a fixed x offset until releaseTimer runs out. Types 1 and 2 swap the sprite and
 * fall back to type 0 after lifetime updates. target must be set before update or draw is called,
 * unless the missile is done.
 */
import javax.microedition.lcdui.Graphics;

public final class Missile extends Actor {
    
    public Ship target;
    /**
     * Angle index in 64 steps per turn. setAngle keeps it in 0..63 and off multiples of 16.
     */
    public int angle;
    public int type;
    public long lifetime;
    public long releaseTimer;
    public int halfSize;
    /**
     * Half the missile width divided by the square root of two, giving the offset of the diagonal
     * outline points.
     */
    public int halfDiagonal;
    public int offsetX;
    public int[] vertexX = new int[8];
    public int[] vertexY = new int[8];
    /**
     * True while the missile is carried by target.
     */
    public boolean attached;
    /**
     * Set by the no-argument reset. Once set, update still animates and counts lifetime but no
     * longer moves the missile.
     */
    public boolean done;

    public Missile() {
        // The angle is set directly here, so stepX and stepY are only derived later by setSpeed or
        // setAngle. reset(0, 0) leaves lifetime at 0 because only positive values are stored.
        angle = 17;
        speed = 2500;
        reset(0, 0);
        attached = false;
        done = false;
    }

    public final int getSpeed() {
        return speed;
    }

    /**
     * Eight outline points go round the bounds: right middle, bottom-right diagonal, bottom
     * middle, bottom-left diagonal, left middle, then the three points on the getY side.
     * hitsTarget tests the last three.
     */
    private void updateVertices() {
        vertexX[0] = position.getRight();
        vertexY[0] = position.getCenterY();
        vertexX[1] = position.getCenterX() + halfDiagonal;
        vertexY[1] = position.getCenterY() + halfDiagonal;
        vertexX[2] = position.getCenterX();
        vertexY[2] = position.getBottom();
        vertexX[3] = position.getCenterX() - halfDiagonal;
        vertexY[3] = position.getCenterY() + halfDiagonal;
        vertexX[4] = position.getX();
        vertexY[4] = position.getCenterY();
        vertexX[5] = position.getCenterX() - halfDiagonal;
        vertexY[5] = position.getCenterY() - halfDiagonal;
        vertexX[6] = position.getCenterX();
        vertexY[6] = position.getY();
        vertexX[7] = position.getCenterX() + halfDiagonal;
        vertexY[7] = position.getCenterY() - halfDiagonal;
    }

    /**
     * Only x is clamped, to 0..fieldWidthUnits - width. y is taken as given.
     */
    public final void setPosition(int x, int y) {
        if (x < 0) {
            position.position.x = 0;
        } else if (x > GameConfig.fieldWidthUnits - position.width) {
            position.position.x = GameConfig.fieldWidthUnits - position.width;
        } else {
            position.position.x = x;
        }
        position.position.y = y;
        updateVertices();
    }

    public final void setSpeed(int newSpeed) {
        speed = newSpeed;
        // The x and y steps applied per update. For example, speed
        // 2500 and a cosFixed of 707 give an x step of 2500 * 707 / 1000 = 1767.
        stepX = speed * GameConfig.cosFixed(angle) / 1000;
        stepY = speed * GameConfig.sinFixed(angle) / 1000;
    }

    /**
     * angle - (r % 2) + 1 gives either angle or angle + 1. At 4000 and above the speed stays fixed
     * and the angle moves by -2..+1.
     */
    public final void accelerate() {
        if (speed < 4000) {
            setSpeed(getSpeed() + 250);
            setAngle(angle - Math.abs(random.nextInt()) % 2 + 1);
        } else {
            setAngle(angle - Math.abs(random.nextInt()) % 4 + 1);
        }
    }

    /**
     * The speed drops in steps of 250 only while it is above 1500, so it never goes below 1500
     * through this call. The angle still changes by 0 or +1.
     */
    public final void decelerate() {
        if (speed > 1500) {
            setSpeed(getSpeed() - 250);
        }
        setAngle(angle - Math.abs(random.nextInt()) % 2 + 1);
    }

    /**
     * Types other than 0, 1 and 2 give a null sprite.
     */
    public final void reset(int type, int lifetime) {
        this.type = type;
        if (lifetime > 0) this.lifetime = lifetime;
        frameIndex = 0;
        
        Sprite sprite = null;
        switch (type) {
            case 0: sprite = GameScreen.instance.ballNormalImage; break;
            case 1: sprite = GameScreen.instance.ballGhostImage; break;
            case 2: sprite = GameScreen.instance.ballFireImage; break;
        }
        setSprite(sprite);
        halfSize = position.width / 2;
        // half size divided by sqrt(2)
        halfDiagonal = halfSize * 1000 / 1414;
    }

    public final void setAngle(int newAngle) {
        angle = newAngle;
        // avoid purely horizontal or vertical directions
        if (angle % 16 == 0) angle++;
        // The multiple-of-16 test runs before wrapping. For example, 64 becomes 65 and then 1, 70
        // becomes 6, and -3 becomes 61.
        if (angle >= 64) {
            angle %= 64;
        } else if (angle < 0) {
            angle = 64 + angle;
        }
        stepX = speed * GameConfig.cosFixed(angle) / 1000;
        stepY = speed * GameConfig.sinFixed(angle) / 1000;
    }

    public final void turnLeft() {
        setAngle(angle + 2);
    }

    public final void turnRight() {
        setAngle(angle - 2);
    }

    /**
     * ship must be non-null. offsetX keeps the missile at the same horizontal offset while the
     * ship moves. releaseTimer counts the updates until it releases itself.
     */
    public final void setTarget(Ship ship) {
        target = ship;
        // Taken once at attach time from the current positions of the missile and the ship.
        offsetX = position.position.x - target.getPosition().x;
        attached = true;
        target.holdingBall = true;
        releaseTimer = GameConfig.bonusDurationTicks;
    }

    /**
     * A hit needs only one of the three points on the getY side inside the ship bounds.
     */
    private boolean hitsTarget(Ship ship) {
        if (ship.position.contains(vertexX[6], vertexY[6]) || 
            ship.position.contains(vertexX[5], vertexY[5]) || 
            ship.position.contains(vertexX[7], vertexY[7])) {
            return true;
        }
        return false;
    }

    public final void releaseTarget(Ship ship) {
        // Only the ship the missile is attached to can release it. Release aims the missile by
        // where it sits on the ship and frees the ship's holdingBall flag.
        if (attached && target == ship) {
            attached = false;
            aimAt(target);
            target.holdingBall = false;
        }
    }

    public final void update() {
        nextFrame();
        
        // lifetime is checked before it is decremented, so a value of 3 reverts the type on the
        // fourth update.
        if (type != 0 && lifetime-- <= 0L) {
            reset(0, 0);
        }
        
        if (done) return;
        
        Bounds shipBounds = target.position;
        Point shipPos = target.getPosition();
        
        // While attached the missile follows the ship. With the post-decrement it is released on
        // the update after releaseTimer reaches 0.
        if (attached) {
            setPosition(shipPos.x + offsetX, shipBounds.getBottom() + 1);
            if (releaseTimer-- <= 0L) {
                releaseTarget(target);
            }
            return;
        }
        
        // The x move is clamped to the wall it would reach, and then the heading is mirrored.
        if (position.position.x + stepX <= 0) {
            position.position.x = 0;
            reflectX();
        } else if (position.position.x + stepX >= GameConfig.fieldWidthUnits - position.width) {
            position.position.x = GameConfig.fieldWidthUnits - position.width;
            reflectX();
        } else {
            position.position.x += stepX;
        }
        
        // Only one y outcome applies per update. Going more than its full height past y 0 stops
        // the missile, and reaching the fieldHeightUnits edge clamps and reflects it. A hit
        // re-aims it, and computeAngle also moves it to the ship's bottom plus 1 in place of the
        // stepY move.
        if (position.position.y + stepY + 2 * halfSize < 0) {
            stop();
        } else if (position.position.y + stepY >= GameConfig.fieldHeightUnits - position.height) {
            position.position.y = GameConfig.fieldHeightUnits - position.height;
            reflectY();
        } else if (hitsTarget(target)) {
            aimAt(target);
            if (target.isFrozen() && !target.holdingBall) {
                setTarget(target);
            }
        } else {
            position.position.y += stepY;
        }
        
        updateVertices();
    }

    /**
     * Separate from reset(type, lifetime): it only marks the missile done.
     */
    public final void reset() {
        done = true;
    }

    /**
     * angleVal is captured first, so only one branch takes effect. For example, 10 becomes 22 and
     * 40 becomes 56.
     */
    public final void reflectX() {
        int angleVal;
        if ((angleVal = angle) <= 32) {
            setAngle(32 - angleVal);
        }
        if (angleVal > 32) {
            setAngle(96 - angleVal);
        }
    }

    /**
     * For example, angle 10 becomes 54.
     */
    public final void reflectY() {
        setAngle(64 - angle);
    }

    public final void turnToward(int targetAngle) {
        // The angle is rounded to one of eight sectors, with a remainder above 4 rounding up. For
        // example, 13 gives 13 / 8 = 1 plus a remainder of 5, so sector 2.
        int currentSector = angle / 8;
        if (angle % 8 > 4) currentSector++;
        
        // When the requested sector matches, the missile turns half a circle. Otherwise a cosine
        // magnitude above 707 chooses reflectY and anything else chooses reflectX.
        if (targetAngle == currentSector) {
            setAngle((angle + 32) % 64);
            return;
        }
        
        int cosVal;
        if ((cosVal = GameConfig.cosFixed(angle)) < 0) {
            cosVal = -cosVal;
        }
        if (cosVal > 707) {
            reflectY();
        } else {
            reflectX();
        }
    }

    // Also places the missile just above the ship.
    private int computeAngle(Ship ship) {
        Bounds shipBounds;
        int shipWidth = (shipBounds = ship.position).width;
        // deltaX is the missile's offset from the ship's x plus halfSize.
        int deltaX = position.position.x - shipBounds.position.x + halfSize;
        position.position.y = shipBounds.getBottom() + 1;
        
        int resultAngle;
        // For example, shipWidth 3100 and deltaX 1550 give 32 - 15 = 17. Results of 32 or more
        // become 31 and negative results become 1.
        if ((resultAngle = 32 - deltaX * 31 / shipWidth) >= 32) {
            resultAngle = 31;
        }
        if (resultAngle < 0) {
            resultAngle = 1;
        }
        return resultAngle;
    }

    private void aimAt(Ship ship) {
        setAngle(computeAngle(ship));
    }

    /**
     * Previews the launch path as 50 dots, bouncing off the side walls and the fieldHeightUnits
     * edge.
     */
    private void drawTrail(Graphics g) {
        g.setColor(0xFFFFFF);
        // computeAngle also moves the missile to the ship's bottom plus 1, so the trail starts
        // from there.
        int trailAngle = computeAngle(target);
        
        int x = position.getCenterX();
        int y = position.getCenterY();
        // Each dot is 5000 units further along the launch angle, using the same divide by 1000 as
        // setSpeed.
        int deltaX = 5000 * GameConfig.cosFixed(trailAngle) / 1000;
        int deltaY = 5000 * GameConfig.sinFixed(trailAngle) / 1000;
        
        for (int i = 0; i < 50; i++) {
            x += deltaX;
            y += deltaY;
            
            if (x < halfSize) {
                x = halfSize;
                deltaX = -deltaX;
            }
            if (x > GameConfig.fieldWidthUnits - halfSize) {
                x = GameConfig.fieldWidthUnits - halfSize;
                deltaX = -deltaX;
            }
            if (y > GameConfig.fieldHeightUnits) {
                y = GameConfig.fieldHeightUnits;
                deltaY = -deltaY;
            }
            
            int screenX = toScreenX(x);
            int screenY = toScreenY(y);
            g.drawLine(screenX, screenY, screenX, screenY);
        }
    }

    public final void draw(Graphics g) {
        super.draw(g);
        // The trail is shown only while the missile is carried by a frozen ship.
        if (attached && target.isFrozen()) {
            drawTrail(g);
        }
    }
}
