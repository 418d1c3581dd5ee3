/*
 * Draws and animates the game's front-end screens over a 3D view of the pinball table: intro,
 * select menu, help, about, settings, options, high-score list, exit prompt and loading screen.
 * Each screen has a start method that zeroes the shared frame counter and a phase kept on the
 * PinballCanvas state. Its paint method is then called once per frame: phase 0 opens a panel as
 * frame climbs by 100 to 600, phase 1 shows the content, and phase 2 closes the panel and sets
 * transitionDone. The settings and options input handlers read Keys, set menuPending and move to
 * phase 2, and switch screens only once the paint method has reported transitionDone. Most
 * backgrounds come from paintBackground, which renders the table meshes through the shared
 * renderer while the camera follows pathPoints.
 */
package unnamed;

import game.Pinball;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {

    /**
     * Animation counter shared by every screen. Paint methods move it in steps of 100, and 600
     * means fully open. The start methods and resetListScroll set it back to 0.
     */
    private int     frame        = 0;
    /**
     * Blink counter shared by help, about and the score list. It runs 0 to 7 and then wraps, and
     * it nudges the scroll arrows one pixel when blinkTick % 6 > 2, which is the values 3, 4 and
     * 5.
     */
    private int     blinkTick    = 0  ;
    /** Indicates whether the current menu transition has finished. */
    public  boolean transitionDone = false;
    /** Current highlighted index while showing a menu list. */
    public byte selectedRow;
    /** Cursor position used by the options list. */
    public  byte optionsCursor         ;
    /** Cursor position used by the settings list. */
    public  byte settingsCursor     ;
    /** Rows of the current list that show the sound, music and camera values. */
    private byte soundRow    ;
    /**
     * Set to -1 by both startSettings and startOptions, which turns the music row off.
     */
    private byte musicRow  ;
    private byte cameraRow      ;
    /** Index of the last selected item in menus. */
    public  int lastSelected = 0;

    /**
     * Origin of the clip used by paintBackground. The constructor sets it to 0, 0.
     */
    public  int     clipX;

    public  int     clipY;

    /**
     * The constructor sets the screen to 240 by 320. Several methods also use 240 and 320
     * directly, so both must change together.
     */
    public  int     screenWidth;

    public  int     screenHeight;


    /**
     * Set when the options panel closes through the back key or action 0. While it is set, phase 2
     * of paintOptions slides the logo up with the panel. handleOptionsInput clears it once the
     * transition is handled.
     */
    public  boolean actionPending = false;

    /**
     * Loading bar fill as a percentage from 0 to 100. startLoadingScreen resets it and
     * paintLoading advances it.
     */
    public  static int loadProgress         ;

    /** Reference back to the PinballCanvas state used by screens. */
    public PinballCanvas state;
    /**
     * Loaded in the constructor. paintTable draws it full screen, or fills black if it is null.
     */
    public  Image   backImage    ;
    /**
     * Loaded by loadAssets. Its height pushes the rows of paintTable down below the header.
     */
    public  Image   highScoreImage;
    public  static BitmapFont  font;



    /**
     * Field initialisers run at construction, so this holds whatever SceneView.renderer refers to
     * at that moment.
     */
    public Renderer3D renderer = SceneView.renderer;
    /**
     * Camera singleton, shared with the rest of the program. setupCamera configures it and
     * paintBackground clears its target.
     */
    public Camera camera = Camera.getInstance();

    /** Number of entries shown in the select menu. */
    private int     itemCount         ;

    /** Labels and actions of the settings list. */
    public String[] settingLabels;
    /**
     * Action codes read by handleSettingsInput: 0 toggles sound, 1 flips music and 2 cycles the
     * camera mode.
     */
    private byte[] settingActions;
    /** Labels and actions of the options list. */
    public String[] optionLabels;
    /**
     * Action codes read by handleOptionsInput: 0 resumes, 1 toggles sound, 2 flips music, 3 cycles
     * the camera, and 4 and 5 open the exit prompt.
     */
    private byte[] optionActions;

    /**
     * Closed camera path of 39 points, all at height 600. The last two points repeat the first
     * two, so the path ends where it started. setupCamera passes it to camera.setPath.
     */
    private final float[][] pathPoints = {
        {-2, -2136, 600}, {456, -1979, 600}, {728, -1775, 600},
        {812, -1528, 600}, {899, -1293, 600}, {750, -851, 600},
        {531, -667, 600}, {302, -498, 600}, {-297, -627, 600},
        {-519, -491, 600}, {-746, -356, 600}, {-818, -111, 600},
        {-819, 137, 600}, {-803, 372, 600}, {-553, 713, 600},
        {-481, 961, 600}, {-403, 1197, 600}, {-488, 1420, 600},
        {-375, 1573, 600}, {-255, 1718, 600}, {46, 1915, 600},
        {227, 1842, 600}, {411, 1763, 600}, {760, 1344, 600},
        {708, 1127, 600}, {640, 904, 600}, {167, 827, 600},
        {-44, 544, 600}, {-261, 254, 600}, {-447, -254, 600},
        {-570, -604, 600}, {-698, -972, 600}, {-903, -1380, 600},
        {-804, -1633, 600}, {-709, -1880, 600}, {-444, -2054, 600},
        {-244, -2154, 600}, {-2, -2136, 600}, {456, -1979, 600}
    };

    /**
     * Constructs a MenuScreen linked to a PinballCanvas state.
     * Initializes the screen bounds, loads the menu background and sizes the HUD.
     */
    public MenuScreen(PinballCanvas theState) {
        // The Hud bounds call sits after the image load in the same try block. If menuBack.png
        // fails to load, the exception is printed and the Hud bounds are never set. The Hud gets a
        // strip 7 pixels tall across the full width.
        try {
            clipX = 0;
            clipY = 0;
            screenWidth = 240;
            screenHeight = 320;
            state        = theState;
            backImage    = Image.createImage( "/res/menuBack.png" );

            Hud.getInstance().setBounds( 0, 0, screenWidth, 7 );
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Loads the high score header image used on the hi-score screens. */
    public final void loadAssets() {
        // An IOException from either load is printed. If hs.png fails, TableScene.loadAssets is
        // skipped as well.
        try {
            highScoreImage = Image.createImage( "/res/hs.png" );
            TableScene.loadAssets();
        } catch( IOException ioe ) {
            ioe.printStackTrace();
        }
    }

    /**
     * Runs garbage collection and yields the thread to encourage lower memory usage.
     */
    public static void collectGarbage() {
        // Runs a garbage collection and then yields the thread. System.gc is only a hint to the
        // VM.
        System.gc();
        Thread.yield();
    }

    public static void loadLoadingScreen() {
        TableScene.loadLoadingScreen();
    }

    public static void unloadLoadingScreen() {
        TableScene.unloadLoadingScreen();
    }

    /**
     * Sets phase 1 so paintLoading draws the progress bar. Phase 2 switches paintLoading to the
     * table-ready message.
     */
    public final void startLoadingScreen() {
        loadProgress = 0;
        state.loadingPhase = 1;
    }

    /**
     * Draws one of two views. In loading phase 2 it draws the table-ready and press-any-key texts
     * on black. Otherwise it draws the loading sprite, a progress bar and the loading label.
     */
    public final void paintLoading( Graphics g ) {
        int w = screenWidth;

        int h = screenHeight;
        // The ready view clears the whole 240 by 320 area and returns before the progress code, so
        // loadProgress stops changing.
        if( state.loadingPhase == 2 ) {
            g.setClip( 0, 0, 240, 320 );
            g.setColor( 0 );
            g.fillRect( 0, 0, 240, 320 );

            TextBlock tb = new TextBlock( PinballCanvas.strings[ StringKeys.tableReady ], 240 - state.margin * 2, Layout.lineHeight, 10, Layout.font, true, TableScene.orangeFont );
            tb.setStyle( (byte) 0x03, 0, 0x00ffffff, 0 );
            // Centres the message above a two-line gap. With a line height of 12 and two wrapped
            // lines, y = (320 - 24 - 24) / 2 = 136.
            int y = (320 - Layout.lineHeight * 2 - tb.lines.length * Layout.lineHeight) / 2;
            tb.draw( g, state.margin, y );
            tb = new TextBlock( PinballCanvas.strings[ StringKeys.pressAnyKey ], 240 - state.margin * 2, Layout.lineHeight, 10, Layout.font, true, TableScene.orangeFont );
            tb.setStyle( (byte) 0x03, 0, 0x00ffffff, 0 );
            // Anchors the press-any-key block to the bottom edge: each wrapped line raises it by
            // one line height.
            y = 320 - tb.lines.length * Layout.lineHeight;
            tb.draw( g, state.margin, y );

            return;
        }
        // Progress moves 10 per paint, but only while startMode is 0, and is capped at 100.
        // The bar's 61-pixel width then fills in ten steps.
        if( state.startMode == 0 ) {
            loadProgress += 10;
            if( loadProgress > 100 )
                loadProgress = 100;
        }
        g.setColor( 0 );
        g.fillRect( 0, 0, screenWidth, screenHeight );
        // Fixed offsets of 7 and 4 position the loading sprite just above and left of the centre
        // line that the bar sits on.
        int spriteX  = w / 2 - 7;
        int spriteY  = h / 2 - 4;
        // Centres the 61-pixel bar: on a 240-wide screen barX = (240 - 61) / 2 = 89.
        int barX  = ( w - 61 ) / 2;

        int barY  = h / 2;
        TableScene.loadingScreen.draw( g, spriteX, spriteY );
        g.setColor( 0xff, 0x55, 0 );
        // The outline starts 2 pixels before the bar and is 64 wide, so it spans barX - 2 to barX
        // + 62 around the 61-pixel fill.
        g.drawRect( barX - 2, barY - 2, 64, 5 );

        // Fill width uses integer division: at 50 percent it is 3050 / 100 = 30 pixels, and at 100
        // percent it is the full 61.
        g.fillRect( barX, barY, (61 * loadProgress) / 100, 2 );

        TableScene.orangeFont.drawString( g, PinballCanvas.strings[ StringKeys.loadingText ], screenWidth / 2, barY + 15, Graphics.TOP | Graphics.HCENTER );
    }
    /** Initialize the intro animation. */
    public final void startIntro() {
        // Also points the camera at the menu path, so the intro has the animated table behind it.
        frame = 0;
        state.introPhase = 0;
        setupCamera();
    }

    /** Render the start/intro screen with animated logo and bottom background. */
    public final void paintIntro( Graphics g ) {
        // Phase 0 slides the logo in from above and raises the bottom image from below over 600
        // frame units. Phase 1 holds them in place and blinks the prompt.
        paintBackground( g );

        if( state.introPhase == 0 ) {
            g.setClip( 0, 0, screenWidth, screenHeight );
            // The logo's y moves linearly from -height to 0. At frame 300 it sits at -height / 2.
            // The bottom image rises by the same fraction of its own height.
            g.drawImage( TableScene.logoImage, screenWidth / 2, -TableScene.logoImage.getHeight() + (TableScene.logoImage.getHeight() * frame) / 600, Graphics.TOP | Graphics.HCENTER );
            g.drawImage( TableScene.bgBottomImage, screenWidth / 2, screenHeight - (TableScene.bgBottomImage.getHeight() * frame) / 600, Graphics.TOP | Graphics.HCENTER );
            // The check runs before the step at the end, so the seventh paint draws frame 600 and
            // then switches phase. Phase 1 therefore begins with frame at 100.
            if( frame >= 600 ) {
                frame    = 0;
                state.introPhase = 1;
            }
        } else if( state.introPhase == 1 ) {
            g.setClip( 0, 0, screenWidth, screenHeight );
            g.drawImage( TableScene.logoImage, screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER );
            // Places the prompt 6 pixels above the top of the bottom image, anchored by its bottom
            // edge.
            int promptY = screenHeight - 6;
            g.drawImage( TableScene.bgBottomImage, screenWidth / 2, screenHeight - TableScene.bgBottomImage.getHeight(), Graphics.TOP | Graphics.HCENTER );

            promptY -= TableScene.bgBottomImage.getHeight();
            // The prompt shows while frame is 100 to 500 and is hidden from 600 up. When frame
            // passes 1200 it resets, giving a steady blink.
            if( frame < 600 )
                TableScene.orangeFont.drawWrapped( g, TableScene.statusTexts[ StringKeys.pressAnyKey ], 4, promptY, screenWidth - 8, 100, Graphics.BOTTOM | Graphics.HCENTER );
            else if( frame > 1200 ) {
                frame = 0;
            }
            // Set on every phase-1 paint, which tells the input side that the intro is fully
            // shown.
            transitionDone = true;
        }
        frame += 100;
    }
    /** Initialize the select menu state and populate items. */
    public final void startSelectMenu() {
        // Counts the menu entries. One is dropped when the extra entry is disabled, which matches
        // the entry that paintSelectMenu skips, so the list stays centred.
        frame = 0;
        state.selectPhase =  0;
        itemCount   = StringKeys.menuKeys.length;
        if( !state.moreGamesEnabled )
            itemCount--;
        setupCamera();
    }
    /**
     * The path and rotation are set only when the camera is not already in mode 6, so moving
     * between menu screens does not restart the fly-through. The renderer view is refreshed on
     * every call.
     */
    private void setupCamera() {
        Log.setViewport( 0, 0, screenWidth, screenHeight );
        camera.setTableSize( 2560.0f, 4426.6665f );
        if( camera.mode != 6 ) {
            camera.setMode( (byte) 6 );
            camera.setPath( pathPoints, true );
            camera.rotate( 0, 0.01f, -45 );
        }
        renderer.setView( camera.transform );
    }

    /**
     * Clears the camera target, draws the sky and floor when quality is 2 or more, and otherwise
     * fills black. It then renders the table meshes through the renderer bound to g.
     */
    private void paintBackground( Graphics g ) {
        clearCamera();
        g.setClip( clipX, clipY, screenWidth, screenHeight );
        // Quality 2 and above adds the sky strip, the ground colour and the desk mesh. Lower
        // quality leaves only the black fill and the table meshes.
        if( SceneView.quality >= 2 ) {
            g.setColor( 0 );
            g.fillRect( 0, 0, screenWidth, 200 );
            int skyWidth = TableScene.universeImage.getWidth();
            int skyHeight = TableScene.universeImage.getHeight();

            // Tiles the sky image in a row that starts five image widths left of the screen and
            // ends once a tile starts past the right edge. The camera's scroll X shifts every
            // tile, so positive scrolls up to five widths still cover the left side.
            for( int x = -(skyWidth * 5); x < screenWidth; x += skyWidth )
                g.drawImage( TableScene.universeImage, x + camera.getScrollX(), camera.getHorizonY(), 0 );

            // Fills the ground from the bottom of the sky strip down to the bottom of the screen.
            g.setColor( 0xbcab76 );
            g.fillRect( 0, camera.getHorizonY() + skyHeight, screenWidth, (screenHeight - camera.getHorizonY()) - skyHeight );
        } else {
            g.setColor( 0 );
            g.fillRect( 0, 0, screenWidth, screenHeight );
        }

        g.setClip( clipX, clipY, screenWidth, screenHeight );
        // The finally block releases the renderer's graphics even if a mesh render throws, so the
        // renderer is not left bound to this Graphics.
        try {
            renderer.bindGraphics( g );
            renderer.clearBackground();
            if( SceneView.quality >= 2 )
                renderer.renderMeshWithState( TableScene.deskMesh, 0, TableScene.tableTransform );

            // Meshes are drawn in a fixed order: grid, both table meshes, then the crystal with
            // its own transform, then each flipper with the first entry of its transform array.
            renderer.renderMeshWithState( TableScene.gridMesh, 0, TableScene.tableTransform );
            renderer.renderMeshWithState( TableScene.tableMesh, 1, TableScene.tableTransform );

            renderer.renderMeshWithState( TableScene.table2Mesh, 1, TableScene.tableTransform );

            renderer.renderMeshWithState( TableScene.crystalMesh, 1, TableScene.bgTransform );
            renderer.renderMeshWithState( TableScene.flipperLeftMesh, 0, TableScene.flipperLeftTransforms[ 0 ] );
            renderer.renderMeshWithState( TableScene.flipperRightMesh, 0, TableScene.flipperRightTransforms[ 0 ] );
        } finally {
            renderer.releaseGraphics();
        }
    }

    /** Render the select menu (rectangle + list). */
    public final void paintSelectMenu( Graphics g ) {
        paintBackground( g );
        g.drawImage( TableScene.bgBottomImage, screenWidth / 2, screenHeight - TableScene.bgBottomImage.getHeight(), Graphics.TOP | Graphics.HCENTER );

        if( state.selectPhase ==  0 ) {
            // Mode 1 grows the 220 by 159 panel around its centre (120, 159) as frame climbs. Six
            // paints take it from the smallest size to full size.
            drawPanel( g, TableScene.rectImage, (screenWidth - 220) / 2, 80, 220, 159, 1, frame, 600 );
            frame += 100;
            if( frame >= 600 ) {
                frame    =  600;
                state.selectPhase = 1;
            }
        } else if( state.selectPhase ==  1 ) {
            drawPanel( g, TableScene.rectImage, (screenWidth - 220) / 2, 80, 220, 159, 0, 0, 0 );

            int rowHeight = TableScene.orangeFont.lineHeight + TableScene.orangeFont.lineSpacing;
            // Centres the list in a 107-pixel area starting at y 106. With a row height of 14,
            // spacing 2 and 5 entries: 106 + (107 - 70 + 2) / 2 = 125.
            int y  = 106 + ( 107 - itemCount * rowHeight + TableScene.orangeFont.lineSpacing) / 2;
            // The horizontal scroll offset is shared static state, so it goes back to 0 whenever
            // the highlighted row changes.
            if( selectedRow != lastSelected )
                scrollOffset = 0;
            lastSelected = selectedRow;
            for( int i = 0; i < StringKeys.menuKeys.length; i++ ) {
                // Entry 4 is only listed when the extra item is enabled
                if( !state.moreGamesEnabled && i == 4 )
                    continue;
                if( selectedRow == i )
                    drawScrollingText( false, g, TableScene.whiteFont, TableScene.statusTexts[ StringKeys.menuKeys[ i ] ], 184, screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER );
                else
                    drawScrollingText( false, g, TableScene.orangeFont, TableScene.statusTexts[ StringKeys.menuKeys[ i ] ], 184, screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER );
                y += rowHeight;
            }

            g.setClip( 0, 0, screenWidth, screenHeight );
            drawSoftKeys( g, TableScene.statusTexts[ StringKeys.softKeyLeft ], null );
        } else if( state.selectPhase ==  2 ) {
            // Frame now falls from 600, so the same mode-1 panel shrinks back toward its corners.
            // At 0, transitionDone lets the screen change.
            drawPanel( g, TableScene.rectImage, (screenWidth - 220) / 2, 80, 220, 159, 1, frame, 600 );
            frame -= 100;
            if( frame <= 0 ) {
                frame    = 0;
                transitionDone = true;
            }
        }
        // The logo is drawn last with a full-screen clip, so the panel never covers it.
        g.setClip( 0, 0, screenWidth, screenHeight );
        g.drawImage( TableScene.logoImage, screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER );
    }
    /** Initialize the help view. */
    public final void startHelp() {
        // Shows as many lines as fit in 117 pixels: with a row height of 14 that is 117 / 14 = 8
        // lines.
        frame = 0;
        state.helpPhase = 0;
        state.helpText = new TextBlock( PinballCanvas.strings[ StringKeys.helpText ], screenWidth - 60, Layout.lineHeight,
                117 / (TableScene.orangeFont.lineHeight + TableScene.orangeFont.lineSpacing), Layout.font, true, TableScene.orangeFont );
    }

    /** Render the help screen and scrolling text block. */
public final void paintHelp( Graphics g ) {
    paintBackground( g );
    g.setClip( 0, 0, screenWidth, screenHeight );
    g.drawImage( TableScene.bgBottomImage, screenWidth / 2, screenHeight - TableScene.bgBottomImage.getHeight(), Graphics.TOP | Graphics.HCENTER );

    if( state.helpPhase == 0 ) {
        // Slides the panel down from y -169 to 80 as frame goes from 0 to 600. At frame 300 it
        // sits at -169 + 124 = -45.
        drawPanel( g, TableScene.rectImage, 0, -169 + 249 * frame / 600, screenWidth, 169, 0, 0, 0 );
        frame += 100;
        if( frame >= 600 ) {
            frame    = 600;
            state.helpPhase = 1;
        }
    } else if( state.helpPhase == 1 ) {
        drawPanel( g, TableScene.rectImage, 0, 80, screenWidth, 169, 0, 0, 0 );
        drawSoftKeys( g, null, TableScene.statusTexts[ StringKeys.softKeyRight ] );

        // Offsets the arrows by one pixel on blink values 3, 4 and 5, so they bob in and out.
        int arrowY = blinkTick % 6 > 2 ? 1 : 0;
        // The upper arrow shows once the text has scrolled. The lower arrow shows until the scroll
        // index reaches the last line.
        if( state.helpText.scrollIndex  > 0 )
            drawArrow( g, screenWidth - 13, 154 - arrowY, 2 );
        if( state.helpText.scrollIndex  < state.helpText.lineCount - 1 )
            drawArrow( g, screenWidth - 13, 166 + arrowY, 3 );
        if( blinkTick++ > 6 )
            blinkTick = 0;

        // Drawn flush against the right edge and centred at y 164, beside the two scroll arrows.
        g.drawImage( TableScene.arrow2Image, screenWidth, 164, Graphics.VCENTER | Graphics.RIGHT );
        state.helpText.draw( g, 35, 112 );
    } else if( state.helpPhase == 2 ) {
        drawPanel( g, TableScene.rectImage, 0, -169 + 249 * frame / 600, screenWidth, 169, 0, 0, 0 );
        frame -= 100;
        if( frame <= 0 ) {
            frame    = 0;
            transitionDone = true;
        }
    }
    g.setClip( 0, 0, screenWidth, screenHeight );
    g.drawImage( TableScene.logoImage, screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER );
}

    /** Initialize the about screen data and layout. */
    public final void startAbout() {
        frame = 0;
        state.aboutPhase = 0;
        // Needs at least three lines. The third-from-last line is replaced with the MIDlet-Version
        // application property, and "3D " is put in front of the first line.
        String[] lines = PinballCanvas.lookupStrings( StringKeys.aboutLines );
        lines[ lines.length - 3 ] = Pinball.pinball.getAppProperty( "MIDlet-Version" );
        lines[ 0 ] = "3D " + lines[ 0 ];
        // Uses the same 117-pixel visible height and text width as the help text, so paintAbout
        // can share the help layout.
        state.aboutText = new TextBlock( lines, screenWidth - 60, Layout.lineHeight, 117 / (TableScene.orangeFont.lineHeight + TableScene.orangeFont.lineSpacing), Layout.font, true, TableScene.orangeFont );
    }

    /** Render the about screen and scrolling about text. */
public final void paintAbout( Graphics g ) {
    paintBackground( g );
    g.setClip( 0, 0, screenWidth, screenHeight );

    g.drawImage( TableScene.bgBottomImage, screenWidth / 2, screenHeight - TableScene.bgBottomImage.getHeight(), Graphics.TOP | Graphics.HCENTER );
    if( state.aboutPhase == 0 ) {
        drawPanel( g, TableScene.rectImage, 0, -169 + 249 * frame / 600, screenWidth, 169, 0, 0, 0 );
        frame += 100;
        if( frame >= 600 ) {
            frame    = 600;
            state.aboutPhase = 1;
        }
    } else if( state.aboutPhase == 1 ) {
        drawPanel( g, TableScene.rectImage, 0, 80, screenWidth, 169, 0, 0, 0 );
        drawSoftKeys( g, null, TableScene.statusTexts[ StringKeys.softKeyRight ] );

        int arrowY = blinkTick % 6 > 2 ? 1 : 0;
        if( state.aboutText.scrollIndex  > 0 )
            drawArrow( g, screenWidth - 13, 154 - arrowY, 2 );
        if( state.aboutText.scrollIndex  < state.aboutText.lineCount - 1 )
            drawArrow( g, screenWidth - 13, 166 + arrowY, 3 );
        if( blinkTick++ > 6 )
            blinkTick = 0;

        g.drawImage( TableScene.arrow2Image, screenWidth, 164, Graphics.VCENTER | Graphics.RIGHT );
        state.aboutText.draw( g, 35, 112 );
    } else if( state.aboutPhase == 2 ) {
        drawPanel( g, TableScene.rectImage, 0, -169 + 249 * frame / 600, screenWidth, 169, 0, 0, 0 );
        frame -= 100;
        if( frame <= 0 ) {
            frame    = 0;
            transitionDone = true;
        }
    }
    g.setClip( 0, 0, screenWidth, screenHeight );
    g.drawImage( TableScene.logoImage, screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER );
}

    /** Initialize the settings screen and its editable items. */
    public final void startSettings() {
        // Builds two rows: sound (action 0) at row 0 and camera (action 2) at row 1, with the
        // music row turned off. settingsCursor is not reset here, so it keeps its value from the
        // last visit.
        frame      =  0;
        state.settingsPhase =  0;
        settingLabels    =  new String[2];
        settingLabels[ 0 ] = TableScene.statusTexts[ StringKeys.soundLabel ];
        settingLabels[ 1 ] = TableScene.statusTexts[ StringKeys.cameraLabel ];
        settingActions  = new byte[2];
        settingActions[ 0 ] =  0 ;
        settingActions[ 1 ] =  2 ;
        soundRow   =  0;
        musicRow =  -1;
        cameraRow    =  1;
    }

    /**
     * Handle input for the settings screen: navigation, toggles and value
     * cycling.
     */
    public final void handleSettingsInput() {
        // Key 2 moves down and wraps to the first row. This is a separate if, so the else-if chain
        // below hangs off key 1 and is still checked when key 2 was pressed.
        if( Keys.wasPressed( 2 ) ) {
            scrollOffset = 0;
            settingsCursor += 1;
            if( settingsCursor > settingActions.length - 1 )
                settingsCursor = 0;
        }
        if( Keys.wasPressed( 1 ) ) {
            scrollOffset = 0;
            settingsCursor -= 1;
            if( settingsCursor < 0 )
                settingsCursor = (byte) (settingActions.length - 1);
        } else if( Keys.wasPressed( 1048576 ) ) {
            // Applies the highlighted row's action code. Cycling the camera here only changes the
            // stored mode and saves it; the camera itself is not switched.
            switch( settingActions[ settingsCursor ] ) {
            case 0:
                state.toggleSound();
                break;

            case 1:
                state.musicOn  = !state.musicOn;
                break;

            case 2:
                cycleCameraMode();
                break;

            default:
                break;
            }
        } else if( Keys.wasPressed( 131072 ) ) {
            state.menuPending = true;
            state.settingsPhase = 2;
        }
        // Runs only after phase 2 of paintSettings has shrunk the panel and set transitionDone.
        // Both flags are cleared before switching to screen state 2.
        if( state.menuPending && transitionDone ) {
            transitionDone = false;
            state.menuPending = false;
            state.setScreenState( (byte) 2 );
        }
    }

    /** Render the settings panel and its current values. */
    public final void paintSettings( Graphics g ) {
        // Phase 0 slides an 89-pixel panel down to y 80. Phase 1 lists each setting with its
        // value, and phase 2 slides the panel back up.
        paintBackground( g );
        g.setClip( 0, 0, screenWidth, screenHeight );
        g.drawImage( TableScene.bgBottomImage, screenWidth / 2, screenHeight - TableScene.bgBottomImage.getHeight(), Graphics.TOP | Graphics.HCENTER );
        if( state.settingsPhase == 0 ) {
            drawPanel( g, TableScene.rectImage, 0, -89 + 169 * frame / 600, screenWidth, 89, 0, 0, 0 );

            frame += 100;
            if( frame >= 600 ) {
                frame      =  600;
                state.settingsPhase =  1;
            }
        } else if( state.settingsPhase == 1 ) {
            drawPanel( g, TableScene.rectImage, 0, 80, screenWidth, 89, 0, 0, 0 );
            drawSoftKeys( g, null, TableScene.statusTexts[ StringKeys.softKeyRight ] );
            // Rows get 5 extra pixels. With a line height of 12 and spacing 2 the row is 19, and y
            // = 106 + (37 - 38 + 2) / 2 = 106.
            int rowHeight = TableScene.orangeFont.lineHeight + TableScene.orangeFont.lineSpacing + 5;
            int y  = 106 + (37 - settingLabels.length * rowHeight + TableScene.orangeFont.lineSpacing) / 2;

            // Values are added to a copy of the rows, so settingLabels keeps the bare labels for
            // the next paint.
            String[] rows = new String[ settingLabels.length];
            for( int i = 0; i < settingLabels.length; i++ )
                rows[ i ] = settingLabels[ i ];

            // A row index of -1 turns that row off. Settings and options both set musicRow to
            // -1, so the music row is never shown.
            if( soundRow >= 0 )
                if( state.soundOn )
                    rows[ soundRow ] = settingLabels[ soundRow ] + ": " + TableScene.statusTexts[ StringKeys.on ];
                else
                    rows[ soundRow ] = settingLabels[ soundRow ] + ": " + TableScene.statusTexts[ StringKeys.off ];

            if( musicRow >= 0 )
                if( state.musicOn )
                    rows[ musicRow ] = settingLabels[ musicRow ] + ": " + TableScene.statusTexts[ StringKeys.on ];
                else
                    rows[ musicRow ] =settingLabels[ musicRow ] + ": " + TableScene.statusTexts[ StringKeys.off ];

            byte level;
            // Camera modes 0 to 2 show the follow label numbered 1 to 3. Modes 3 and up show
            // the fixed label numbered from 1, so mode 4 shows as fixed 2.
            if( (level = getCameraMode()) >= 0 && level < 3 )
                rows[ cameraRow ] = settingLabels[ cameraRow ] + ": " + TableScene.statusTexts[ StringKeys.cameraFollow ] + " " + (level + 1);
            else
                rows[ cameraRow ] = settingLabels[ cameraRow ] + ": " + TableScene.statusTexts[ StringKeys.cameraFixed ] + " " + (level - 3 + 1);

            // The row under settingsCursor is drawn in white and the rest in orange. Each row is
            // clipped to screenWidth - 36 pixels.
            for( int j = 0; j < rows.length; j++ ) {
                if( settingsCursor == j )
                    drawScrollingText( false, g, TableScene.whiteFont, rows[ j ], screenWidth - 36, screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER );
                else
                    drawScrollingText( false, g, TableScene.orangeFont, rows[ j ], screenWidth - 36, screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER );
                y += rowHeight;
            }
        } else if( state.settingsPhase == 2 ) {
            drawPanel( g, TableScene.rectImage, 0, -89 + 169 * frame / 600, screenWidth, 89, 0, 0, 0 );
            frame -= 100;
            if( frame <= 0 ) {
                frame      = 0;
                transitionDone = true;
            }
        }
        g.setClip( 0, 0, screenWidth, screenHeight );
        g.drawImage( TableScene.logoImage, screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER );
    }

    /** Reset the score list scroll and restart the panel animation. */
    public final void resetListScroll() {
        // Puts the list back at its top and the panel at phase 0, so the next paintList slides it
        // in again.
        frame     = 0;
        state.listScroll = 0;
        state.listPhase  = 0;
    }

    /**
     * Render the list-of-scores panel, scrolling rows and navigation arrows.
     */
public final void paintList( Graphics g ) {
    // Phase 0 slides a 121-pixel panel down to y 80. Phase 1 lists names and scores with scroll
    // arrows, and phase 2 slides the panel back up.
    paintBackground( g );
    g.setClip( 0, 0, screenWidth, screenHeight );

    g.drawImage( TableScene.bgBottomImage, screenWidth / 2, screenHeight - TableScene.bgBottomImage.getHeight(), Graphics.TOP | Graphics.HCENTER );
    if( state.listPhase == 0 ) {
        drawPanel( g, TableScene.rectImage, 0, -121 + 201 * frame / 600, screenWidth, 121, 0, 0, 0 );
        frame += 100;
        if( frame >= 600 ) {
            frame     = 600;
            state.listPhase = 1;
        }
    } else if( state.listPhase == 1 ) {
        drawPanel( g, TableScene.rectImage, 0, 80, screenWidth, 121, 0, 0, 0 );
        drawSoftKeys( g, null, TableScene.statusTexts[ StringKeys.softKeyRight ] );
        // As many rows as fit in 69 pixels: with a row height of 14 that is 4 rows. The result is
        // also stored on the state for the list's input handling.
        state.visibleRows = 69 / (TableScene.orangeFont.lineHeight + TableScene.orangeFont.lineSpacing);
        String names = "";

        String scores = "";
        // At most 8 rows are drawn. Entries are read at i + listScroll, so listScroll +
        // visibleRows must stay within the name and score arrays.
        for( int i = 0; i < state.visibleRows && i < 8; i++ ) {
            // Each line is its 1-based rank, a dot, the name and a newline.
            names = names + (i + state.listScroll + 1) + "." + state.highScoreNames[ i + state.listScroll ] + "\n";

            // Insert thousands separators into the score
            String score = "";
            String digits;
            // A comma follows digit n + 1 when that count is at least offset, is offset plus a
            // multiple of 3, and is not the last digit. If digitGroupOffset returns 1 for 1234567,
            // commas follow the 1st and 4th digits, giving 1,234,567.
            for( int offset = PinballCanvas.digitGroupOffset(digits = "" + state.highScores[ i + state.listScroll ]), n = 0; n < digits.length(); n++ ) {
                score = score + digits.substring(n, n + 1);
                if( n + 1 >= offset && (n + 1 - offset) % 3 == 0 && n + 1 < digits.length() )
                    score = score + ",";
            }

            scores = scores + score + "\n";
        }
        // Names are left-aligned and scores right-aligned in the same 180-pixel box from the same
        // y, so each name shares a line with its score.
        TableScene.orangeFont.drawWrapped( g, names, 30, 106, screenWidth - 60, 69, Graphics.TOP | Graphics.LEFT );
        TableScene.orangeFont.drawWrapped( g, scores, 30, 106, screenWidth - 60, 69, Graphics.TOP | Graphics.RIGHT );

        int arrowY = blinkTick % 6 > 2 ? 1 : 0;
        // The lower arrow shows while entries remain below the window within the 8-entry list. The
        // upper arrow shows once listScroll is above 0.
        if( state.visibleRows + state.listScroll  < 8 )
            drawArrow( g, screenWidth - 13, 142 + arrowY, 3 );
        if( state.listScroll  > 0 )
            drawArrow( g, screenWidth - 13, 130 - arrowY, 2 );
        if( blinkTick++ > 6 )
            blinkTick = 0;
        g.drawImage( TableScene.arrow2Image, screenWidth, 140, Graphics.VCENTER | Graphics.RIGHT );
    } else if( state.listPhase == 2 ) {
        drawPanel( g, TableScene.rectImage, 0, -121 + 201 * frame / 600, screenWidth, 121, 0, 0, 0 );
        frame -= 100;
        if( frame <= 0 ) {
            frame     = 0;
            transitionDone = true;
        }
    }
    g.setClip( 0, 0, screenWidth, screenHeight );
    g.drawImage( TableScene.logoImage, screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER );
}

    /** Initialize the exit confirmation animation. */
    public final void startExitConfirm() {
        // Only resets the animation. The prompt text is chosen by the choice passed to
        // paintExitConfirm.
        frame = 0;
        state.exitPhase = 0;
    }

    /**
     * Render the exit question for the given choice (0 exit the game, 1 quit to the menu).
     * Also uses paintBackground and animated panel.
     */
    public final void paintExitConfirm( Graphics g, int choice ) {
        // When the previous screen state is 1, the live scene view is drawn behind the prompt.
        // Otherwise the menu background is drawn.
        if( state.prevScreenState != 1 )
            paintBackground( g );
        else
            state.sceneView.render( g );
        g.setClip( 0, 0, screenWidth, screenHeight );
        g.drawImage( TableScene.bgBottomImage, screenWidth / 2, screenHeight - TableScene.bgBottomImage.getHeight(), Graphics.TOP | Graphics.HCENTER );
        if( state.exitPhase == 0 ) {
            drawPanel( g, TableScene.rectImage, 0, -121 + 201 * frame / 600, screenWidth, 121, 0, 0, 0 );
            frame += 100;
            if( frame >= 600 ) {
                frame     = 600;
                state.exitPhase = 1;
            }
        } else if( state.exitPhase == 1 ) {
            drawPanel( g, TableScene.rectImage, 0, 80, screenWidth, 121, 0, 0, 0 );
            drawSoftKeys( g, TableScene.statusTexts[ StringKeys.softKeyLeft ], TableScene.statusTexts[ StringKeys.softKeyRight ] );
            String s = "";
            // A choice other than 0 or 1 leaves the text empty, so only the panel and soft keys
            // appear.
            switch( choice ) {
            case 0:
                s = PinballCanvas.strings[ StringKeys.exitGamePrompt ];
                break;

            case 1:
                s = PinballCanvas.strings[ StringKeys.quitToMenuPrompt ];
                break;

            default:
                break;
            }
            // The prompt is wrapped inside a 180 by 69 box at (30, 106) and centred both ways.
            TableScene.orangeFont.drawWrapped( g, s, 30, 106, screenWidth - 60, 69, Graphics.VCENTER | Graphics.HCENTER );
        } else if( state.exitPhase == 2 ) {
            drawPanel( g, TableScene.rectImage, 0, -121 + 201 * frame / 600, screenWidth, 121, 0, 0, 0 );
            frame -= 100;
            if( frame <= 0 ) {
                frame     = 0;
                transitionDone = true;
            }
        }
        g.setClip( 0, 0, screenWidth, screenHeight );
        g.drawImage( TableScene.logoImage, screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER );
    }
    /** Initialize the options panel, building the labels and actions lists. */
    public final void startOptions() {
        // Unlike startSettings, the cursor goes back to the first row each time.
        frame  = 0;
        state.optionsPhase = 0;
        optionsCursor    = 0;

        // Actions 0, 1, 3, 4 and 5 match the labels in order. Slot 2 uses the camera label
        // from the status texts instead of texts[2]. No entry maps to action 2, so the music case
        // is never reached from this list.
        String[] texts = PinballCanvas.lookupStrings( StringKeys.optionLabels );
        optionActions = new byte[ 5 ];
        optionActions[ 0 ] = 0;
        optionActions[ 1 ] = 1;
        optionActions[ 2 ] = 3;
        optionActions[ 3 ] = 4;
        optionActions[ 4 ] = 5;

        optionLabels = new String[ 5 ];
        optionLabels[ 0 ] = texts[ 0 ];
        optionLabels[ 1 ] = texts[ 1 ];
        optionLabels[ 2 ] = TableScene.statusTexts[ StringKeys.cameraLabel ];
        optionLabels[ 3 ] = texts[ 3 ];
        optionLabels[ 4 ] = texts[ 4 ];

        // Row 1 shows sound and row 2 shows the camera mode, matching the actions at those
        // positions.
        soundRow = 1;
        musicRow =  -1;
        cameraRow     = 2;
    }

    /** Handle input for the options panel (select, toggle, execute action). */
public final void handleOptionsInput() {
    // Navigation and actions are read only while the panel is fully open. The pending-transition
    // check at the end runs in every phase.
    if( state.optionsPhase == 1 ) {
        // Overwriting the highlighted row's action with 0 makes the pending switch below take the
        // resume branch. startOptions rebuilds the array on the next visit.
        if( Keys.wasPressed( 131072 ) ) {
            actionPending   = true;
            state.menuPending  = true;
            state.optionsPhase      = 2;
            optionActions[ optionsCursor ] = 0;
            return;
        }
        // Key 1 moves up and key 2 moves down, both wrapping around the five rows. Either move
        // resets the shared scroll offset.
        if( Keys.wasPressed( 1 ) ) {
            scrollOffset = 0;
            optionsCursor -= 1;
            if( optionsCursor < 0 )
                optionsCursor = (byte) (optionActions.length - 1);
        } else if( Keys.wasPressed( 2 ) ) {
            scrollOffset = 0;
            optionsCursor += 1;
            if( optionsCursor >= optionActions.length )
                optionsCursor = 0;
        } else if( Keys.wasPressed( 1048576 ) || Keys.wasPressed( 65536 ) ) {
            switch( optionActions[ optionsCursor ] ) {
            case 0:
                // Same as the back key: the panel closes with the logo sliding away, and the game
                // resumes once the animation ends.
                actionPending   = true;
                state.menuPending  = true;
                state.optionsPhase      =  2;
                break;
            case 1:
                state.toggleSound();
                break;
            case 2:
                state.musicOn = !state.musicOn;
                break;
            case 3:
                cycleCameraMode();
                // After cycling, the new mode is passed to setCameraMode, which also sets the
                // camera to that mode.
                setCameraMode( getCameraMode() );
                break;

            case 4:
            case 5:
                // Closes the panel without setting actionPending, so phase 2 keeps the logo still
                // before the exit prompt opens.
                state.menuPending = true;
                state.optionsPhase     = 2;
                break;

            default:
                break;
            }
        }
    }
    // Runs only once paintOptions has finished the closing animation. Actions 4 and 5 switch to
    // screen 3 with exitChoice set to 1 or 0. All other actions end the game and return to
    // screen 0.
    if( state.menuPending && transitionDone ) {
        transitionDone     = false;
        state.menuPending   = false;
        actionPending     = false;
        // The action is read again from the cursor row, which the back key may have rewritten to
        // 0.
        switch( optionActions[ optionsCursor ] ) {

        case 0:
            state.paused  = false;
            state.setScreenState( (byte) 0 );
            if( state.screenState == 0 && state.gameMode == 9 || state.screenState != 1 || state.gameMode != 9 )
                break;
            return;

        case 4:
            state.setScreenState( (byte) 3 );
            state.exitChoice = 1;
            return;

        case 5:
            state.setScreenState( (byte) 3 );
            state.exitChoice = 0;
            return;

        default:
            state.paused = false;
            state.setScreenState( (byte) 0 );
            break;
        }
    }
}

    /** Render options UI (two-stage animation and items). */
public final void paintOptions( Graphics g ) {
    // There is no paintBackground call here, so the panel is drawn over whatever the canvas
    // already holds. The bottom image is anchored by its bottom edge to the screen bottom.
    g.drawImage( TableScene.bgBottomImage, screenWidth / 2, screenHeight, Graphics.BOTTOM | Graphics.HCENTER );
    if( state.optionsPhase == 0 ) {
        // When returning from screen 3, the logo is drawn in place instead of sliding in again.
        if( state.prevScreenState == 3 )
            g.drawImage( TableScene.logoImage, screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER );
        else
            g.drawImage( TableScene.logoImage, screenWidth / 2, -TableScene.logoImage.getHeight() + (TableScene.logoImage.getHeight() * frame) / 600, Graphics.TOP | Graphics.HCENTER );
        // Grows the 220 by 149 panel from its centre using the same mode-1 scaling as the select
        // menu.
        drawPanel( g, TableScene.rectImage, (screenWidth - 220) / 2, 80, 220, 149, 1, frame, 600 );

        frame += 100;
        if( frame >= 600 ) {
            frame      = 600;
            state.optionsPhase = 1;
        }
    } else if( state.optionsPhase == 1 ) {
        g.setClip( 0, 0, screenWidth, screenHeight );
        g.drawImage( TableScene.logoImage, screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER );
        drawPanel( g, TableScene.rectImage, (screenWidth - 220) / 2, 80, 220, 149, 0, 0, 0 );
        drawSoftKeys( g, TableScene.statusTexts[ StringKeys.softKeyLeft ], TableScene.statusTexts[ StringKeys.softKeyRight ] );
        // Rows get 4 extra pixels. With a row height of 18 and spacing 2, y = 106 + (97 - 90 + 2)
        // / 2 = 110 for the five rows.
        int rowHeight = TableScene.orangeFont.lineHeight + TableScene.orangeFont.lineSpacing + 4;
        int y  = 106 + ( 97 - optionActions.length * rowHeight + TableScene.orangeFont.lineSpacing) / 2;
        String[] rows = new String[ optionLabels.length ];
        for( int i = 0; i < optionLabels.length; i++ )
            rows[ i ] = optionLabels[ i ];

        if( soundRow >= 0 )
            if( state.soundOn )
                rows[ soundRow ] = optionLabels[ soundRow ] + ": " + TableScene.statusTexts[ StringKeys.on ];
            else
                rows[ soundRow ] = optionLabels[ soundRow ] + ": " + TableScene.statusTexts[ StringKeys.off ];

        if( musicRow >= 0 )
            if( state.musicOn )
                rows[ musicRow ] = optionLabels[ musicRow ] + ": " + TableScene.statusTexts[ StringKeys.on ];
            else
                rows[ musicRow ] =optionLabels[ musicRow ] + ": " + TableScene.statusTexts[ StringKeys.off ];

        byte level;
        if( (level = getCameraMode()) >= 0 && level < 3 )
            rows[ cameraRow ] = optionLabels[ cameraRow ] + ": " + TableScene.statusTexts[ StringKeys.cameraFollow ] + " " + (level + 1);
        else
            rows[ cameraRow ] = optionLabels[ cameraRow ] + ": " + TableScene.statusTexts[ StringKeys.cameraFixed ] + " " + (level - 3 + 1);

        for( int j = 0; j < rows.length; j++ ) {
            // The row under optionsCursor is drawn in white. The other rows reset the clip to the
            // full screen first.
            if( optionsCursor == j )
                drawScrollingText( false, g, TableScene.whiteFont, rows[ j ], screenWidth - 36, screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER );
            else {
                g.setClip( 0, 0, 240, 320 );
                drawScrollingText( false, g, TableScene.orangeFont, rows[ j ], screenWidth - 36, screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER );
            }
            y += rowHeight;
        }
    } else if( state.optionsPhase == 2 ) {
        // The logo slides up only when the panel was closed by resume or back. The exit-prompt
        // actions leave it in place.
        if( !actionPending ) {
            g.drawImage( TableScene.logoImage, screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER );
        }
        else {
            g.drawImage( TableScene.logoImage, screenWidth / 2, -TableScene.logoImage.getHeight() + (TableScene.logoImage.getHeight()  * frame) / 600, Graphics.TOP | Graphics.HCENTER );
        }
        drawPanel( g, TableScene.rectImage, (screenWidth - 220) / 2, 80, 220, 149, 1, frame, 600 );
        frame -= 100;
        // The test is < 0 rather than <= 0, so the panel is still drawn once at frame 0. This
        // takes seven paints instead of six before transitionDone is set.
        if( frame < 0 ) {
            frame    = 0;
            transitionDone = true;
        }
    }
}

    /**
     * Shows one 9-pixel frame of the arrow strip. The image is shifted left by direction * 9
     * inside a 9 by 9 clip. Callers use 2 for the upper arrow and 3 for the lower one. The clip is
     * then reset to the full 240 by 320.
     */
    public static void drawArrow( Graphics g, int x, int y, int direction ) {
        g.setClip( x, y, 9, 9 );
        g.drawImage( TableScene.arrowImage, x - direction * 9, y, 0 );
        g.setClip( 0, 0, 240, 320 );
    }

    /**
     * Draws soft key labels (left/right) using the status font.
     */
    public final void drawSoftKeys( Graphics g, String leftLabel, String rightLabel ) {
        // A null label is skipped. Both labels are bottom-anchored at screenHeight + 5, which is
        // 325 on a 320-high screen, 2 pixels in from their side.
        if( leftLabel != null )
        {
            TableScene.orangeFont.drawString( g, leftLabel, 2, screenHeight - 2 + 7, Graphics.BOTTOM | Graphics.LEFT );
        }
        if( rightLabel != null )
        {
            TableScene.orangeFont.drawString( g, rightLabel, screenWidth - 2, screenHeight - 2 + 7, Graphics.BOTTOM | Graphics.RIGHT );
        }
    }

    /** Draws a screen title centred near the top. */
    public final void drawTitle( Graphics g, String title ) {
        g.setClip( 0, 0, screenWidth, screenHeight );
        PinballCanvas.fontOrange.drawString( g, title, screenWidth / 2, 40, Graphics.TOP | Graphics.HCENTER );
    }

    /**
     * Called at the start of every paintBackground, so the camera has no target while menus are
     * shown.
     */
    private void clearCamera() {
        camera.setTarget( null );
    }

    /**
     * Draws a nine-slice panel: the image is cut into 3 by 3 cells, and the edge and centre cells
     * are tiled to fill w by h. Mode 1 scales the panel from a 2-by-2-cell core at phase 0 up to
     * full size at phaseMax. Mode 2 does the reverse, and any other mode draws at the given size.
     * It returns true once phase has reached phaseMax.
     */
    private static boolean drawPanel( Graphics g, Image image, int x, int y, int w, int h, int mode, int phase, int phaseMax ) {
        boolean done = false;

        int iw   = image.getWidth();
        int ih   = image.getHeight();
        int cornerW    = iw / 3;
        int cornerH    = ih / 3;

        switch( mode ) {
        case 1:
            if( phase >= phaseMax ) {
                phase    = phaseMax;
                done = true;
            }

            int x2  = x + w / 2;
            int y2  = y + h / 2;
            // Half-width grows linearly from one cell to w / 2. With w 220, a cell width of 8 and
            // phase 300 of 600: i = 8 + 102 * 300 / 600 = 59, so the panel is 118 wide and
            // centred. An odd w is rounded down to an even width.
            int i  = cornerW + ((w / 2 - cornerW) * phase) / phaseMax;
            int j  = cornerH + ((h / 2 - cornerH) * phase) / phaseMax;
            x2 -= i;
            y2 -= j;
            w   = i * 2;
            h  = j * 2;
            x  = x2;
            y  = y2;
            break;

        case 2:
            if( phase >= phaseMax ) {
                phase    = phaseMax;
                done = true;
            }
            int x3  = x + w / 2;
            int y3  = y + h / 2;

            // Uses phaseMax - phase, so the panel starts full size and shrinks to the 2-by-2-cell
            // core as phase rises.
            int j2  = cornerW + ((w / 2 - cornerW) * (phaseMax - phase)) / phaseMax;
            int k3  = cornerH + ((h / 2 - cornerH) * (phaseMax - phase)) / phaseMax;
            x3 -= j2;
            y3 -= k3;
            w   = j2 * 2;
            h  = k3 * 2;
            x  = x3;
            y  = y3;
            break;

        default:
            break;
        }

        // Right-side and bottom tiles are anchored at their right or bottom edge, so they end
        // exactly on x + w and y + h.
        int right  = x + w;
        int bottom = y + h;

        // Fills the interior with the centre cell in steps of one cell. The last tile in each
        // direction is cut to the space left: with w 220 and a cell width of 8, the tile at 208 is
        // 212 - 208 = 4 wide.
        for( int k1 = cornerW; k1 < w - cornerW; k1 += cornerW ) {
            for( int i2 = cornerH; i2 < h - cornerH; i2 += cornerH )
                TileDrawer.drawTile( g, image, x + k1, y + i2, cornerW, cornerH, (k1 + cornerW > w - cornerW) ? (w - cornerW) - k1 : cornerW, (i2 + cornerH > h - cornerH) ? (h - cornerH) - i2 : cornerH,
                                      Graphics.TOP | Graphics.LEFT );
        }

        // Left edge column, repeated down the height and trimmed the same way as the interior.
        for( int l1 = cornerH; l1 < h - cornerH; l1 += cornerH )
            TileDrawer.drawTile( g, image, x, y + l1, 0, cornerH, cornerW, (l1 + cornerH > h - cornerH) ? (h - cornerH) - l1 : cornerH, Graphics.TOP | Graphics.LEFT );

        // Top edge row, repeated across the width.
        for( int i2 = cornerW; i2 < w - cornerW; i2 += cornerW )
            TileDrawer.drawTile( g, image, x + i2, y, cornerW, 0, (i2 + cornerW > w - cornerW) ? (w - cornerW) - i2 : cornerW, cornerH, Graphics.TOP | Graphics.LEFT );

        // Right edge column taken from the last cell column. It is anchored at its right side so
        // it ends exactly at x + w.
        for( int j2 = cornerH; j2 < h - cornerH; j2 += cornerH )
            TileDrawer.drawTile( g, image, right, y + j2, iw - cornerW, cornerH, cornerW, (j2 + cornerH > h - cornerH) ? (h - cornerH) - j2 : cornerH, Graphics.TOP | Graphics.RIGHT );

        // Bottom edge row taken from the last cell row, anchored at its bottom so it ends at y +
        // h.
        for( int k2 = cornerW; k2 < w - cornerW; k2 += cornerW )
            TileDrawer.drawTile( g, image, x + k2, bottom, cornerW, ih - cornerH, (k2 + cornerW > w - cornerW) ? (w - cornerW) - k2 : cornerW, cornerH, Graphics.BOTTOM | Graphics.LEFT );

        // Corners are drawn last, so they cover the ends of the edge strips.
        TileDrawer.drawTile( g, image, x, y, 0, 0, cornerW, cornerH, Graphics.TOP | Graphics.LEFT );
        TileDrawer.drawTile( g, image, right, y, iw - cornerW, 0, cornerW, cornerH, Graphics.TOP | Graphics.RIGHT );
        TileDrawer.drawTile( g, image, x, bottom, 0, ih - cornerH, cornerW, cornerH, Graphics.BOTTOM | Graphics.LEFT );
        TileDrawer.drawTile( g, image, right, bottom, iw - cornerW, ih - cornerH, cornerW, cornerH, Graphics.BOTTOM | Graphics.RIGHT );

        return done;
    }

    /**
     * Horizontal scroll position shared by every scrolling row. The navigation code resets it to 0
     * whenever the highlighted row changes.
     */
    private static int scrollOffset = 0;

    /**
     * Draw text that scrolls horizontally if wider than `width`.
     * Returns true when the text required scrolling (was truncated).
     */
    private static boolean drawScrollingText( boolean doScroll, Graphics g, BitmapFont font,
                                              String text, int width, int x, int y, int anchor ) {
        // Text that fits is drawn once at its anchor. Wider text is clipped to a window of the
        // given width and drawn twice, the second copy one text width plus a gap further right, so
        // a copy follows as it scrolls left. Any exception is printed and reported as not
        // scrolled.
        try {
            int textWidth = font.stringWidth( text.toCharArray() );
            if( textWidth > width ) {
                // The clip window and scrolled text are laid out from the left edge, so a centred
                // x is first moved to the window's left side.
                if( ( anchor & Graphics.HCENTER ) != 0 )
                    x -= width / 2;

                // The window is set on the font rather than on g. It is the given width wide and
                // 320 pixels high, starting at the adjusted x.
                font.setClipRegion( true, x, 0, width, 320 );

                //Gap between loop:
                int gap = font.lineHeight * 2;
                // Scroll offset:
                if(doScroll) {
                    // Moves one pixel left per call. Once the first copy is fully out of the
                    // window it jumps to gap. With a text width of 200 and a gap of 24, at -201
                    // the offset becomes 24, which is exactly where the second copy was, so the
                    // loop shows no jump.
                    scrollOffset--;

                    if( scrollOffset < -textWidth )
                        scrollOffset = gap;
                }

                // Draw text
                font.drawString( g, text, x + scrollOffset, y, Graphics.TOP | Graphics.LEFT );
                font.drawString( g, text, x + scrollOffset + textWidth + gap, y, Graphics.TOP | Graphics.LEFT );

                return true;

            }
            font.drawString( g, text, x, y, anchor );

            return false;
        } catch( Exception ex ) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * The mode is stored only when it is between 0 and 4. The camera mode is set to the value
     * even when it is out of range.
     */
    public final void setCameraMode(byte mode) {
        if (mode >= 0 && mode <= 4) {
            state.cameraMode = mode;

        }
        camera.setMode(mode);

    }


    public final byte getCameraMode() {
        return state.cameraMode;
    }

    /**
     * Steps the stored mode through 0 to 4, wrapping back to 0, and saves the settings. The camera
     * itself is only switched by the options handler, which calls setCameraMode right after.
     */
    private void cycleCameraMode() {
        state.cameraMode++;
        if (state.cameraMode > 4) {
            state.cameraMode = 0;
        }
        state.saveSettings();
    }
    /**
     * Draws a high-score table from data, where each row holds a name at index 0 and a score at
     * index 1. It draws on the back image, or black if that is missing, under the high score
     * header. Rows start at listScroll and come with scroll arrows. If data is null it returns
     * after the header, so transitionDone is not set on that path.
     */
    public final void paintTable(Graphics g, String[][] data) {
        g.setClip(0, 0, 240, 320);

        int headerHeight = 0;
        int rowH = Layout.lineHeight;

        if (backImage != null) {
            g.drawImage(backImage, 0, 0, 0);
        } else {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
        }

        if (highScoreImage != null) {
            headerHeight = highScoreImage.getHeight();
            g.drawImage(highScoreImage, 5, 5, 0);
        }

        if (data == null) return;

        // Rows start one line below the header. The last 25 pixels are left for the arrow and soft
        // keys.
        int y = 5 + headerHeight + Layout.lineHeight;
        int availableH = 320 - y - 20 - 5;

        int usableW = 240 - state.margin * 2;

        // Each row takes one and a half line heights. With a header 30 high and a line height of
        // 12: y = 47, available height = 248, and 248 / 18 = 13 rows.
        state.visibleRows = availableH / (rowH + rowH / 2);
        for (int i = 0; i < state.visibleRows; i++) {
            if (i < data.length) {
                // Reads the row at i + listScroll, so listScroll plus the number of visible rows
                // must stay within data.
                String name = data[i + state.listScroll][0];

                // Nombre
                PinballCanvas.drawWrapped(
                        g,
                        "" + (i + state.listScroll + 1) + "." + name + " ",
                        state.margin + 24,
                        y,
                        0,
                        usableW - 48,
                        10,
                        Layout.font,
                        (byte) 0,
                        true,
                        PinballCanvas.fontSmall
                );

                // Insert thousands separators into the score
                String fullScore = "";
                String score = "" + data[i + state.listScroll][1];
                int offset = PinballCanvas.digitGroupOffset(score);
                for (int j = 0; j < score.length(); ++j) {
                    fullScore += score.substring(j, j + 1);
                    // Adds the same thousands separators as paintList, placed from the offset that
                    // digitGroupOffset returns.
                    if (j + 1 >= offset && (j + 1 - offset) % 3 == 0 && j + 1 < score.length())
                        fullScore += ",";
                }
                // Drawn in the same box and at the same y as the name. It differs only in the byte
                // argument, 0x01 here and 0 for the name.
                PinballCanvas.drawWrapped(
                        g,
                        fullScore,
                        state.margin + 24,
                        y,
                        0,
                        usableW - 48,
                        10,
                        Layout.font,
                        (byte) 0x01,
                        true,
                        PinballCanvas.fontSmall
                );

                // Steps down one and a half line heights per row, matching the row count computed
                // above.
                y += Layout.lineHeight + Layout.lineHeight / 2;
            }
        }

        // Flechas
        if (state.visibleRows + state.listScroll < data.length)
            drawArrow(g, 115, 291, 3);

        if (state.listScroll > 0)
            drawArrow(g, 115, 5 + headerHeight + Layout.lineHeight - 12, 2);

        drawSoftKeys(g, null, "");
        // Set on every paint that has data, so whoever waits on the transition can move on as soon
        // as the table is shown.
        transitionDone = true;
    }
} // end class MenuScreen
