/*
 * Draws the pinball table each frame, either as a 3D scene through the shared Renderer3D or, when
 * enabled is false, as the flat board. render first calls updateFrame, which maps ball 0's board
 * position into world coordinates in TableScene.ballPosition, steps the ball's size and aims the
 * camera at the ball. It then walks the canvas sprites, drawing them and passing two actor ids to
 * updateSpin and updateDrop. Those two methods run scripted effects keyed by the actor's data
 * codes, and they change TableScene transforms and ballPosition before the meshes are drawn. The
 * order of the meshes depends on the ball's height, the flipper poses follow the Input buttons,
 * and quality decides whether the desk and body meshes are drawn. The clip offsets, quality,
 * renderer and ballZone are static and shared by every instance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SceneView {

    /** When true the table is drawn in 3D; otherwise the board is drawn flat. */
    public boolean enabled;

    /** The width of this view in pixels. */
    public int viewWidth;

    /** The height of this view in pixels. */
    public int viewHeight;

    /** The owning game canvas. */
    public PinballCanvas canvas;

    /** Left-side clipping offset in display pixels. */
    public static int clipLeft = 0;

    /** Right-side clipping offset in display pixels. */
    public static int clipRight = 0;

    /** Top-side clipping offset in display pixels. */
    public static int clipTop = 40;

    /** Bottom-side clipping offset in display pixels. */
    public static int clipBottom = 40;

    /** Shared renderer used to draw the 3D table. */
    public static Renderer3D renderer = SceneFactory.createRenderer();

    /** The table camera. */
    private Camera camera;

    /** The saved camera mode used to restore state after a temporary perspective change. */
    private byte savedMode;

    /** Rendering detail level; higher values draw more of the scene. */
    public static byte quality = 2;

    /**
     * Toggled by code 3 in updateSpin; while true, the crystal mesh is drawn with state 2 instead
     * of 1.
     */
    public boolean flipped;

    /**
     * Counts frames toward the next flip in code 3; a flip happens every 17th frame.
     */
    public int flipTimer;

    /**
     * Set while code 1 or 2 turns bgTransform; when neither runs, bgTransform is rebuilt from
     * bgPosition and the flag clears.
     */
    public boolean spinning;

    /**
     * Toggled every 7th frame by code 4 and cleared by any code other than 4 or 6.
     */
    public boolean blinking;

    /**
     * Shared by the blink of code 4 and the hold in phase 1 of code 6.
     */
    public int blinkTimer;

    /**
     * Step of the code-6 sequence, from 0 through 6; it is set back to 0 when the ball lands.
     */
    public int phase;

    /**
     * Degrees the arm has swung in phase 4; reset to 0 when that phase ends.
     */
    public float angle;

    /**
     * True during the code-6 sequence; lets drawBall show the ball whatever the launch state or
     * game mode.
     */
    public boolean active;

    /**
     * Scratch vector used to rotate the ball's offset from the arm pivot.
     */
    public Vector3 offsetVec;

    /**
     * How far the ball has fallen below armDropPosition in phases 5 and 6; it grows by 30 per
     * frame.
     */
    public int fallOffset;

    /**
     * In codes 1 and 2 this counts degrees turned, 10 per frame; in code 3 it counts flips.
     */
    private int spinTimer;

    /**
     * Zone of ball 0 as reported by the board, refreshed every frame in updateTarget.
     */
    public static int ballZone;

    public MeshHolder bodyMesh;

    public MeshHolder aimMesh;

    /**
     * Nine shorts holding x, y and z for the three corners of the aim triangle.
     */
    public short[] aimVertices;

    public SceneView(PinballCanvas pinballCanvas) {
        this.enabled = true;
        this.camera = Camera.getInstance();
        this.flipped = false;
        this.spinning = false;
        this.blinking = false;
        this.active = false;
        this.offsetVec = new Vector3();
        this.spinTimer = 0;
        this.canvas = pinballCanvas;
        // The view size is fixed at 240x320; setQuality derives the viewport from these values.
        this.viewWidth = 240;
        this.viewHeight = 320;
        initMeshes();
    }

    private void setQuality(byte level) {
        quality = level;
        // The viewport is the view inset by the clip offsets. With the defaults, 240x320 gives x
        // 0, y 40, width 240 and height 320 - 40 - 40 = 240.
        Log.setViewport(clipLeft, clipTop, this.viewWidth - clipLeft - clipRight, this.viewHeight - clipTop - clipBottom);
    }

    public final void start() {
        TableScene.setupLights(this.canvas);
        setQuality((byte) 2);
        // A table 2560 units wide and 4426.6665 tall, the same spans screenToWorldX and
        // screenToWorldY map onto.
        this.camera.setTableSize(2560.0f, 4426.6665f);
        this.canvas.menu.setCameraMode((byte) 8);
        renderer.setView(this.camera.transform);
        this.canvas.redrawRequested = true;
    }

    public static void resetCommand(Actor gameEvent) {
        // Four slots read by updateSpin and updateDrop: [0] picks the effect code, [1] sets its
        // length (0 or less runs codes 1 to 3 until changed), [2] is the code adopted when an
        // effect ends, and a positive [3] asks for a reset.
        gameEvent.data = new int[4];
    }

    public static float screenToWorldX(int screenX) {
        // screenX * 2560 / 240 stays in screenX's fixed-point units; FixedMath.toInt turns that
        // into whole units, and subtracting 1280 centres the 2560-wide table on zero.
        return FixedMath.toInt((int) (screenX * 2560.0f / 240.0f)) - 1280.0f;
    }

    public static float screenToWorldY(int screenY) {
        // The sign is flipped, so a larger board y gives a smaller world y; 415 board pixels span
        // 4426.6665 units, and subtracting half that centres the range on zero.
        return FixedMath.toInt((int) ((TableScene.boardBaseY - screenY - TableScene.boardOffsetY) * 4426.6665f / 415.0f)) - 2213.3333f;
    }

    /**
     * The target must be placed before lookAt, because lookAt reads TableScene.ballPosition.
     */
    private void updateFrame() {
        // When the game moves from mode 9 into mode 1, the menu's camera mode is applied again if
        // the camera differs from it, and a redraw is requested.
        if (this.canvas.gameMode == 1 && this.canvas.prevGameMode == 9) {
            if (this.camera.mode != this.canvas.menu.getCameraMode()) {
                this.canvas.menu.setCameraMode(this.canvas.menu.getCameraMode());
            }
            this.canvas.redrawRequested = true;
        }
        updateTarget();
        this.camera.lookAt(TableScene.ballPosition);
        ColorLightSet.update();
        TextureLightSet.update();
    }

    /**
     * Tracks ball 0 only. ballPosition is left holding the ball position, and later drawing code
     * reads it in the same frame.
     */
    private void updateTarget() {
        for (int i = 0; i < 1; i++) {
            TableScene.ballPosition[0] = screenToWorldX(this.canvas.board.getBallPosition(0).x);
            TableScene.ballPosition[1] = screenToWorldY(this.canvas.board.getBallPosition(0).y);
            // z uses the ball size from before this frame's resize step below.
            TableScene.ballPosition[2] = FixedMath.toInt(this.canvas.board.getBallHeight(0)) + TableScene.ballSizeUnits;
            // While resizing, the size moves by ballResizeStep each frame, clamped to 2 when
            // shrinking and 68 when growing. Clearing the flag at either clamp stops further
            // change. When not resizing, the size is always 68.
            if (this.canvas.ball.resizing) {
                if (this.canvas.ball.shrinking) {
                    TableScene.ballSizeUnits -= TableScene.ballResizeStep;
                    if (TableScene.ballSizeUnits <= 2) {
                        TableScene.ballSizeUnits = 2;
                        this.canvas.ball.shrinking = false;
                    }
                } else if (this.canvas.ball.growing) {
                    TableScene.ballSizeUnits += TableScene.ballResizeStep;
                    if (TableScene.ballSizeUnits >= 68) {
                        TableScene.ballSizeUnits = 68;
                        this.canvas.ball.growing = false;
                        this.canvas.ball.grown = true;
                    }
                }
            } else {
                TableScene.ballSizeUnits = 68;
            }
            // Rebuilds ball sprite 0 from the camera transform, the new position and a square of
            // ballSizeUnits per side.
            TableScene.ballSprite.updateQuad(TableScene.ballSpriteIndices[0], this.camera.transform, TableScene.ballSizeUnits, TableScene.ballSizeUnits, TableScene.ballPosition, null, null);
            ballZone = this.canvas.board.getBallZone(0);
        }
    }

    private void updateSpin(Actor event) {
        // A positive data[3] is consumed: it clears spinTimer and flipped, while flipTimer keeps
        // its count.
        if (event.data[3] > 0) {
            event.data[3] = 0;
            this.spinTimer = 0;
            this.flipped = false;
        }
        // Code 1 turns bgTransform by +10 degrees each frame and code 2 by -10. Code 3 toggles
        // flipped. Any other code clears flipped and, if a spin was running, puts bgTransform back
        // at bgPosition.
        if (event.data[0] == 1) {
            this.spinning = true;
            TableScene.bgTransform.rotateZ(10.0f);
            if (event.data[1] > 0) {
                this.spinTimer += 10;
                // Runs data[1] / 5 full turns, at least one, at 36 frames per turn. Example:
                // data[1] 12 gives 2 turns, ending after 72 frames.
                int spins = event.data[1] / 5;
                if (spins < 1) {
                    spins = 1;
                }
                if (this.spinTimer >= spins * 360) {
                    this.spinTimer = 0;
                    event.data[0] = event.data[2];
                }
                return;
            }
            return;
        }
        if (event.data[0] == 2) {
            this.spinning = true;
            TableScene.bgTransform.rotateZ(-10.0f);
            if (event.data[1] > 0) {
                this.spinTimer += 10;
                int spins = event.data[1] / 5;
                if (spins < 1) {
                    spins = 1;
                }
                if (this.spinTimer >= spins * 360) {
                    this.spinTimer = 0;
                    event.data[0] = event.data[2];
                }
                return;
            }
            return;
        }
        if (event.data[0] == 3) {
            // The post-increment passes 0 to 15 and fires on the 17th frame, when the old value is
            // 16.
            if (this.flipTimer++ > 15) {
                this.flipTimer = 0;
                this.flipped = !this.flipped;
                this.spinTimer++;
                // Ends after data[1] * 2 flips. Example: data[1] 3 ends after 6 flips, which is
                // 102 frames.
                if (event.data[1] > 0 && this.spinTimer >= event.data[1] * 2) {
                    this.spinTimer = 0;
                    event.data[0] = event.data[2];
                    return;
                }
                return;
            }
            return;
        }
        this.flipped = false;
        if (this.spinning) {
            this.spinning = false;
            TableScene.bgTransform.reset();
            TableScene.bgTransform.translate(TableScene.bgPosition[0], TableScene.bgPosition[1], TableScene.bgPosition[2]);
        }
    }

    private void updateDrop(Actor event) {
        // Code 4 toggles blinking every 7th frame, code 6 runs the bumper sequence, and any other
        // code clears blinking.
        if (event.data[0] == 4) {
            if (this.blinkTimer++ > 5) {
                this.blinkTimer = 0;
                this.blinking = !this.blinking;
                return;
            }
            return;
        }
        if (event.data[0] == 6) {
            // Scripted sequence: hold the ball at the bumper, swing the arm, then let the ball fall back.
            this.active = true;
            if (this.phase == 0) {
                // The camera mode is saved here so the final phase can restore it.
                this.savedMode = this.camera.mode;
                this.canvas.menu.setCameraMode((byte) 7);
                this.phase++;
                TableScene.ballPosition[0] = TableScene.bumperPosition[0];
                TableScene.ballPosition[1] = TableScene.bumperPosition[1];
                TableScene.ballPosition[2] = TableScene.bumperPosition[2];
            } else if (this.phase == 1) {
                // Shares blinkTimer with code 4, so it is cleared when the hold ends.
                if (this.blinkTimer++ >= 30) {
                    this.blinkTimer = 0;
                    this.phase++;
                }
                TableScene.ballPosition[0] = TableScene.bumperPosition[0];
                TableScene.ballPosition[1] = TableScene.bumperPosition[1];
                TableScene.ballPosition[2] = TableScene.bumperPosition[2];
            } else if (this.phase == 2) {
                // Lets one frame pass with no change before the arm animation starts.
                this.phase++;
            } else if (this.phase == 3) {
                // Holds the ball on the bumper until updateAnimation(false, false) reports that it
                // is done.
                if (TableScene.armMesh.updateAnimation(false, false)) {
                    this.phase++;
                }
                TableScene.ballPosition[0] = TableScene.bumperPosition[0];
                TableScene.ballPosition[1] = TableScene.bumperPosition[1];
                TableScene.ballPosition[2] = TableScene.bumperPosition[2];
            } else if (this.phase == 4) {
                // Six degrees per frame; the angle first exceeds 178 after 30 frames, at 180
                // degrees.
                this.angle += 6.0f;
                TableScene.armTransform.rotateZ(-6.0f);
                if (this.angle > 178.0f) {
                    this.angle = 0.0f;
                    this.phase++;
                }
                TableScene.ballPosition[0] = TableScene.bumperPosition[0];
                TableScene.ballPosition[1] = TableScene.bumperPosition[1];
                TableScene.ballPosition[2] = TableScene.bumperPosition[2];
                // Ball x and y are reset to the bumper every frame and then rotated by the whole
                // armTransform about armRestPosition, so the ball follows the arm without adding
                // up each frame's rotation.
                this.offsetVec.set(TableScene.ballPosition[0] - TableScene.armRestPosition[0], TableScene.ballPosition[1] - TableScene.armRestPosition[1], 0.0f);
                this.offsetVec.transform(TableScene.armTransform);
                TableScene.ballPosition[0] = this.offsetVec.vx + TableScene.armRestPosition[0];
                TableScene.ballPosition[1] = this.offsetVec.vy + TableScene.armRestPosition[1];
            } else if (this.phase == 5) {
                // While the second animation runs, the ball falls from armDropPosition by 30 units
                // per frame and stops at 68. When the animation reports done, the arm transform is
                // rebuilt at its rest position.
                if (TableScene.armMesh.updateAnimation(false, true)) {
                    TableScene.armTransform.reset();
                    TableScene.armTransform.translate(TableScene.armRestPosition[0], TableScene.armRestPosition[1], TableScene.armRestPosition[2]);
                    this.phase++;
                }
                TableScene.ballPosition[0] = TableScene.armDropPosition[0];
                TableScene.ballPosition[1] = TableScene.armDropPosition[1];
                this.fallOffset += 30;
                TableScene.ballPosition[2] = TableScene.armDropPosition[2] - this.fallOffset;
                if (TableScene.ballPosition[2] <= 68.0f) {
                    TableScene.ballPosition[2] = 68.0f;
                }
            } else {
                // fallOffset carries over from phase 5. When the ball reaches 68, the sequence
                // resets, restores the saved camera mode, makes the actor visible and switches to
                // data[2].
                this.fallOffset += 30;
                TableScene.ballPosition[2] = TableScene.armDropPosition[2] - this.fallOffset;
                if (TableScene.ballPosition[2] <= 68.0f) {
                    TableScene.ballPosition[2] = 68.0f;
                    this.fallOffset = 0;
                    this.phase = 0;
                    this.active = false;
                    this.canvas.menu.setCameraMode(this.savedMode);
                    event.visible = true;
                    event.data[0] = event.data[2];
                }
            }
            // The quad is rebuilt because ballPosition was overwritten after updateTarget built
            // the sprite this frame.
            TableScene.ballSprite.updateQuad(TableScene.ballSpriteIndices[0], this.camera.transform, TableScene.ballSizeUnits, TableScene.ballSizeUnits, TableScene.ballPosition, null, null);
            return;
        }
        this.blinking = false;
    }

    public final void render(Graphics g) {
        // Must run first so the camera and ballPosition are current for everything below.
        updateFrame();
        for (int idx = 0; idx < this.canvas.sprites.length; idx++) {
            Actor event;
            // Null slots and actors with id -1 are not drawn; only non-null actors are checked for
            // the two effect ids.
            if ((event = this.canvas.sprites[idx]) != null && event.id != -1) {
                event.draw(g, this.canvas.offsetX, this.canvas.offsetY);
            }
            if (event == null) {
                continue;
            }
            if (event.id == -1916286831) {
                updateSpin(event);
            } else if (event.id == -1754547419) {
                updateDrop(event);
            }
        }
        drawBackground(g);
        if (this.enabled) {
            // The finally block releases the renderer's graphics binding even when a mesh call
            // throws.
            try {
                renderer.bindGraphics(g);
                renderer.clearBackground();
                if (quality >= 2) {
                    // The desk mesh is drawn only at quality 2 or above; the grid is always drawn.
                    renderer.renderMeshWithState(TableScene.deskMesh, 0, TableScene.tableTransform);
                }
                renderer.renderMeshWithState(TableScene.gridMesh, 0, TableScene.tableTransform);
                ColorLightSet.render(renderer, TableScene.tableTransform);
                // Ball height picks the order: above zero, the ball is drawn after the table,
                // crystal and arm meshes; otherwise it is drawn before them.
                if (this.canvas.board.getBallHeight(0) > 0) {
                    renderer.renderMeshWithState(TableScene.tableMesh, 1, TableScene.tableTransform);
                    renderer.renderMeshWithState(TableScene.table2Mesh, 1, TableScene.tableTransform);
                    if (this.flipped) {
                        renderer.renderMeshWithState(TableScene.crystalMesh, 2, TableScene.bgTransform);
                    } else {
                        renderer.renderMeshWithState(TableScene.crystalMesh, 1, TableScene.bgTransform);
                    }
                    renderer.renderMeshWithState(TableScene.armMesh, 1, TableScene.armTransform);
                    drawBall();
                } else {
                    drawBall();
                    renderer.renderMeshWithState(TableScene.tableMesh, 1, TableScene.tableTransform);
                    renderer.renderMeshWithState(TableScene.table2Mesh, 1, TableScene.tableTransform);
                    if (this.flipped) {
                        renderer.renderMeshWithState(TableScene.crystalMesh, 2, TableScene.bgTransform);
                    } else {
                        renderer.renderMeshWithState(TableScene.crystalMesh, 1, TableScene.bgTransform);
                    }
                    renderer.renderMeshWithState(TableScene.armMesh, 1, TableScene.armTransform);
                }
                // Each flipper has two transforms: index 1 is used while its button is held and
                // index 0 otherwise.
                if (Input.isLeftPressed()) {
                    renderer.renderMeshWithState(TableScene.flipperLeftMesh, 0, TableScene.flipperLeftTransforms[1]);
                } else {
                    renderer.renderMeshWithState(TableScene.flipperLeftMesh, 0, TableScene.flipperLeftTransforms[0]);
                }
                if (Input.isRightPressed()) {
                    renderer.renderMeshWithState(TableScene.flipperRightMesh, 0, TableScene.flipperRightTransforms[1]);
                    // The right button also raises the upper flipper.
                    renderer.renderMeshWithState(TableScene.flipperRightMesh, 0, TableScene.upperFlipperTransforms[1]);
                } else {
                    renderer.renderMeshWithState(TableScene.flipperRightMesh, 0, TableScene.flipperRightTransforms[0]);
                    renderer.renderMeshWithState(TableScene.flipperRightMesh, 0, TableScene.upperFlipperTransforms[0]);
                }
                // The body mesh is drawn only at quality 3 or above, while start sets quality to
                // 2.
                if (quality >= 3) {
                    drawBody(renderer);
                }
                TextureLightSet.render(renderer, TableScene.tableTransform);
                if (this.canvas.gameState.aimVisible) {
                    drawAim(renderer);
                }
            } finally {
                renderer.releaseGraphics();
            }
            // After the 3D pass, the clip is reset to the whole view so the bottom image and the
            // bar tiles draw outside the viewport.
            g.setClip(0, 0, this.viewWidth, this.viewHeight);
            g.drawImage(TableScene.bgBottomImage, this.viewWidth / 2, this.viewHeight, Graphics.HCENTER | Graphics.BOTTOM);
            // The tile row ends at y 71 in display mode 7 and at 40 otherwise.
            int barBottom = this.canvas.displayMode == 7 ? 71 : 40;
            int tileWidth = TableScene.rectImage.getWidth() / 3;
            // Steps by a third of rectImage's width, so a tile is also drawn at x equal to
            // viewWidth.
            for (int x = 0; x <= this.viewWidth; x += tileWidth) {
                TileDrawer.drawTile(g, TableScene.rectImage, x, barBottom, tileWidth, TableScene.rectImage.getHeight() - 20, tileWidth, 20, Graphics.BOTTOM | Graphics.LEFT);
            }
        } else {
            // The flat board always uses a fixed 240x320 clip, whatever viewWidth and viewHeight
            // hold.
            g.setClip(0, 0, 240, 320);
            this.canvas.board.draw(g, this.canvas.offsetX, this.canvas.offsetY);
        }
    }

    private void drawBackground(Graphics g) {
        g.setClip(0, 0, this.viewWidth, this.viewHeight);
        // At quality 2 or above, and in any camera mode but 2, the code fills black above the
        // horizon, repeats the universe image sideways shifted by the camera scroll, and fills the
        // rest below the image with a flat colour. Otherwise it fills black from clipTop down.
        if (quality >= 2 && this.camera.mode != 2) {
            int w = TableScene.universeImage.getWidth();
            int h = TableScene.universeImage.getHeight();
            g.setColor(0);
            g.fillRect(0, 0, this.viewWidth, this.camera.getHorizonY());
            // Tiling starts five image widths left of zero, so a scroll of up to 5w still covers
            // the left edge.
            for (int i = -w * 5; i < this.viewWidth; i += w) {
                g.drawImage(TableScene.universeImage, i + this.camera.getScrollX(), this.camera.getHorizonY(), 0);
            }
            g.setColor(0xBCAB76);
            g.fillRect(0, this.camera.getHorizonY() + h, this.viewWidth, (this.viewHeight - this.camera.getHorizonY()) - h);
            return;
        }
        g.setColor(0);
        g.fillRect(0, clipTop, this.viewWidth, this.viewHeight);
    }

    /**
     * Types 13-30 go to ColorLightSet and 37-39 to TextureLightSet, each updated once first. Other
     * types are ignored. Always returns false.
     */
    public static boolean handleEvent(Actor event) {
        if (event.type >= 13 && event.type <= 30) {
            event.update();
            ColorLightSet.add(event);
        } else if (event.type >= 37 && event.type <= 39) {
            event.update();
            TextureLightSet.add(event);
        }
        return false;
    }

    private void drawBall() {
        // The ball is also hidden once its world y drops below -2516, whatever the other
        // conditions are.
        if ((this.canvas.ball.launched || this.canvas.gameMode == 1 || this.canvas.gameMode == 8 || this.active) && TableScene.ballPosition[1] >= -2516.0f) {
            TableScene.ballSprite.render(renderer);
        }
    }

    private void initMeshes() {
        this.aimMesh = SceneFactory.createMesh(0, SceneFactory.createMaterial(1, null, 0, 0, 0), 3);
        // Three vertices of x, y, z. z is fixed at 68 here, and drawAim rewrites only x and y.
        this.aimVertices = new short[9];
        for (int i = 0; i < 3; i++) {
            this.aimVertices[i * 3 + 2] = 68;
        }
        // Twelve colour bytes, four for each of the three vertices.
        byte[] colors = {-1, 0, 0, -1, -1, 0, 0, -1, -1, 0, 0, -1};
        this.aimMesh.setData(this.aimVertices, null, colors, null);
    }

    private void drawBody(Renderer3D g3d) {
        g3d.renderMesh(this.bodyMesh, SceneFactory.defaultTransform());
    }

    private void drawAim(Renderer3D g3d) {
        // The aim vector in whole units, times 50, gives the tip's offset. y is negated to match
        // the flipped y of screenToWorldY.
        int vx = FixedMath.toInt(this.canvas.aim.x) * 50;
        int vy = -FixedMath.toInt(this.canvas.aim.y) * 50;
        this.aimVertices[0] = (short) (vx + TableScene.ballPosition[0]);
        this.aimVertices[1] = (short) (vy + TableScene.ballPosition[1]);
        // The two base corners sit a tenth of the tip vector away from the ball, along its
        // perpendicular, which makes a thin triangle pointing along the aim. Example: aim (1, 0)
        // puts the tip 50 to the right and the base corners 5 above and below the ball. The short
        // casts drop the fractions.
        this.aimVertices[3] = (short) (TableScene.ballPosition[0] - (vy / 10));
        this.aimVertices[4] = (short) (TableScene.ballPosition[1] + (vx / 10));
        this.aimVertices[6] = (short) (TableScene.ballPosition[0] + (vy / 10));
        this.aimVertices[7] = (short) (TableScene.ballPosition[1] - (vx / 10));
        this.aimMesh.setVertices(this.aimVertices);
        g3d.renderMesh(this.aimMesh, SceneFactory.defaultTransform());
    }

    /**
     * Starts the mode chosen on the selection display (display mode 4), shows its name (display
     * mode 8, which then returns to mode 0) and relaunches the held ball. The last mode stays
     * locked, shown as "? ? ?", until 8 modes are completed.
     */
    public final void confirmSelection() {
        GameState state = this.canvas.gameState;
        // Only the last entry of MODES is locked; every other selection passes straight through.
        if (state.selectedMode >= StringKeys.MODES.length - 1 && state.modesCompleted < 8) {
            return;
        }
        state.selectMode(state.selectedMode);
        this.canvas.setDisplayMode((byte) 0);
        this.canvas.setDisplayMode((byte) 8);
        state.launchPending = true;
    }

    public final void finishLevel() {
        // From stage 8 on, the current level is restarted whatever it is. Below stage 8 it is
        // restarted only if it is not the last level in levelNames; otherwise the method does
        // nothing.
        if (this.canvas.gameState.stage >= 8) {
            this.canvas.gameState.startLevel(this.canvas.gameState.level);
            this.canvas.ball.launched = true;
            // Pending keys are cleared before the switch to playState, so that state starts with
            // none queued.
            if (Input.hasPendingKeys()) {
                Input.clearKeys();
            }
            this.canvas.setState(this.canvas.playState);
            return;
        }
        if (this.canvas.gameState.level < StringKeys.levelNames.length - 1) {
            this.canvas.gameState.startLevel(this.canvas.gameState.level);
            this.canvas.ball.launched = true;
            if (Input.hasPendingKeys()) {
                Input.clearKeys();
            }
            this.canvas.setState(this.canvas.playState);
        }
    }

}
