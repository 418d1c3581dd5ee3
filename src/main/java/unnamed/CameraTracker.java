/*
 * Moves a fixed-point point, the spring tip, and keeps its motion state: velocity, a cached speed,
 * and a per-step acceleration (restVector) taken from Input.gravity. attachTo and snapTo place the
 * tip directly, follow jumps it to a target, update advances it one step unless frozen, and
 * reflect bounces the velocity off a surface normal. After every tip move, anchor holds the
 * position the tip came from, offset holds the unit direction from anchor to tip, and baseY is
 * recomputed. restVector is reset to gravity at the end of each update and in snapTo, so a change
 * reflect makes to it lasts only until the next update.
 */
package unnamed;

/**
 * Values are fixed-point (FixedMath.parse, fromInt and mul). bounds always spans the tip's last
 * move, padded by the spring length.
 */
public final class CameraTracker {

    public int damping;
    /**
     * Holds the tip position and the length used to pad bounds on every side.
     */
    private Tracker spring;
    public Bounds bounds;
    /**
     * The tip's position before the latest follow or update, or the point itself after attachTo.
     */
    public Vector2 anchor;
    /**
     * Recomputed by updateBaseY after every tip move, from groundY and the tip's y.
     */
    private int baseY;
    public int groundY;
    public Vector2 velocity;
    /**
     * Cached velocity.length(); every method here that changes velocity recomputes it.
     */
    public int speed;
    /**
     * Added to velocity at the start of each update; reflect can remove its part along a normal
     * with negative y for that one step.
     */
    private Vector2 restVector;
    /**
     * While true, update returns at once and leaves the tip, velocity and bounds unchanged.
     */
    public boolean frozen;
    public short mode;
    /**
     * Unit direction from anchor to tip, or zero when the two coincide.
     */
    public Vector2 offset;
    public final int maxLength;

    public CameraTracker(int initialMode) {
        this.damping = FixedMath.parse("0.6");
        this.spring = new Tracker();
        this.bounds = new Bounds();
        this.anchor = new Vector2();
        this.velocity = new Vector2();
        this.restVector = new Vector2();
        this.frozen = false;
        this.offset = new Vector2();
        this.maxLength = FixedMath.toFixed(600);
        this.mode = (short) initialMode;
        // Starting from gravity means the first update already accelerates the tip.
        this.restVector.set(Input.gravity);
    }

    public final int getLength() {
        return this.spring.length;
    }

    public final void setLength(int length) {
        this.spring.length = length;
    }

    /**
     * Leaves bounds and velocity untouched; because anchor and tip are both set to point, offset
     * becomes zero.
     */
    public final void attachTo(Vector2 point) {
        this.anchor.set(point);
        this.spring.attachTo(point);
        updateBaseY();
        updateOffset();
    }

    public final Vector2 getTip() {
        return this.spring.tip;
    }

    /**
     * Anchor takes the old tip before the jump, so bounds cover the jump. Example with length 10:
     * anchor.x 5 and tip.x 20 give left -5 and right 30.
     */
    public final void follow(Vector2 target) {
        this.anchor.set(this.spring.tip);
        this.spring.attachTo(target);
        updateBaseY();
        updateOffset();

        if (this.anchor.x < this.spring.tip.x) {
            this.bounds.left = this.anchor.x - this.spring.length;
            this.bounds.right = this.spring.tip.x + this.spring.length;
        } else {
            this.bounds.left = this.spring.tip.x - this.spring.length;
            this.bounds.right = this.anchor.x + this.spring.length;
        }

        if (this.anchor.y < this.spring.tip.y) {
            this.bounds.top = this.anchor.y - this.spring.length;
            this.bounds.bottom = this.spring.tip.y + this.spring.length;
        } else {
            this.bounds.top = this.spring.tip.y - this.spring.length;
            this.bounds.bottom = this.anchor.y + this.spring.length;
        }
    }

    /**
     * Unlike follow, bounds collapse to the point itself with no padding, motion stops and
     * restVector is back to gravity.
     */
    public final void snapTo(Vector2 point) {
        attachTo(point);
        this.bounds.left = this.bounds.right = point.x;
        this.bounds.top = this.bounds.bottom = point.y;
        this.velocity.set(0, 0);
        this.speed = 0;
        this.restVector.set(Input.gravity);
        this.frozen = false;
    }

    /**
     * Reflects velocity about the normal. This equals v - 2(v.n)n only when normal has
     * unit length. It then removes (ONE - dampingFactor) of the normal component: ONE keeps a full
     * bounce, and 0 kills the bounce.
     */
    public final void reflect(int dampingFactor, Vector2 normal) {
        // normalSpeed is v·n; adding the negated projection twice on the next lines gives v -
        // 2(v·n)n.
        int normalSpeed = FixedMath.mul(this.velocity.x, normal.x) + FixedMath.mul(this.velocity.y, normal.y);
        int forceX = -FixedMath.mul(normalSpeed, normal.x);
        int forceY = -FixedMath.mul(normalSpeed, normal.y);

        this.velocity.set(this.velocity.x + forceX + forceX, this.velocity.y + forceY + forceY);

        // Example with a unit normal, a reflected normal component of 2*ONE and dampingFactor
        // ONE/2: removed is ONE, so ONE of the bounce is left along the normal.
        int projection = Vector2.dot(this.velocity, normal);
        int removed = FixedMath.mul(projection, FixedMath.ONE - dampingFactor);

        Vector2 projected = new Vector2(normal);
        projected.scale(removed);
        this.velocity.subtract(projected);

        // For a unit normal with negative y, this leaves restVector with no component along the
        // normal, so the next update adds no acceleration in that direction.
        if (normal.y < 0) {
            int restProjection = Vector2.dot(this.restVector, normal);
            projected.set(normal);
            projected.scale(restProjection);
            this.restVector.subtract(projected);
        }

        this.speed = this.velocity.length();
    }

    public final void addVelocity(Vector2 v) {
        this.velocity.add(v);
        this.speed = this.velocity.length();
    }

    private void updateBaseY() {
        // The shift halves (maxLength - tip.y), rounding toward negative infinity. Example:
        // maxLength 600 and tip.y 200 (both fixed-point) give groundY + 200.
        this.baseY = this.groundY + ((this.maxLength - this.spring.tip.y) >> 1);
    }

    private void updateOffset() {
        this.offset.set(getTip());
        this.offset.subtract(this.anchor);
        // A zero vector has no direction, so normalize is skipped when anchor and tip coincide.
        if (!this.offset.isZero()) {
            this.offset.normalize();
        }
    }

    public final void freeze() {
        if (this.frozen) {
            return;
        }
        this.frozen = true;
    }

    public final void unfreeze() {
        this.frozen = false;
    }

    public final void update() {
        if (this.frozen) return;

        // The old tip is saved before the move so that bounds can span both ends of this step.
        int prevX = this.spring.tip.x;
        int prevY = this.spring.tip.y;
        this.anchor.set(this.spring.tip);
        this.velocity.add(this.restVector);
        this.speed = this.velocity.length();

        // Only the magnitude is capped: velocity keeps its direction and is rescaled to
        // Input.maxSpeed.
        if (this.speed > Input.maxSpeed) {
            this.speed = Input.maxSpeed;
            this.velocity.normalize();
            this.velocity.scale(this.speed);
        }

        this.spring.tip.add(this.velocity);
        updateBaseY();
        updateOffset();

        int currX = this.spring.tip.x;
        int currY = this.spring.tip.y;
        int len = this.spring.length;

        if (prevX < currX) {
            this.bounds.left = prevX - len;
            this.bounds.right = currX + len;
        } else {
            this.bounds.left = currX - len;
            this.bounds.right = prevX + len;
        }

        if (prevY < currY) {
            this.bounds.top = prevY - len;
            this.bounds.bottom = currY + len;
        } else {
            this.bounds.top = currY - len;
            this.bounds.bottom = prevY + len;
        }

        // Restores gravity and so undoes any change reflect made to restVector during this step.
        this.restVector.set(Input.gravity);
    }

    /** The body's point: tip is where it is, length its radius. */
    public static final class Tracker {
        public Vector2 tip = new Vector2();
        public int length;

        public void attachTo(Vector2 point) {
            this.tip.set(point);
        }
    }

    /** The box the body swept in its last move. */
    public static final class Bounds {
        public int left;
        public int right;
        public int top;
        public int bottom;
    }
}
