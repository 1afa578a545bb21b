/*
 * Runs the front end as a state machine on the byte state: a title picture, a blinking prompt, a
 * carousel of menu items, and screens for a paged text, a fixed text, scrolling rows, a record,
 * quit confirmation and a three-step tournament setup. handleKey routes each key by state and then
 * repaints; render draws whatever the state selects. loadSettings pulls flags and scores from
 * SaveData and fills the static menuEnabled table that decides which carousel entries can be
 * reached. Starting a match resets the engine and switches the canvas to screenId 1, and
 * transitions set the canvas timer's pause flag and tick interval.
 */
package lormerel;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

class MainMenu
{
    private final RLMIDlet midlet;
    /**
     * Single-glyph strings passed to GameScreen.drawText above and below the selectable value on
     * setup screens 12 and 13.
     */
    public static final byte[] topArrow = {56};
    public static final byte[] bottomArrow = {57};
    public static final byte[] aimMarker = {54};
    /**
     * Rows of the state-5 scrolling screen, built when carousel item 7 is activated and moved
     * upwards by render.
     */
    private byte[][] levelRows = (byte[][])null;
    /**
     * Background drawn by drawBackground; activateItem clears it when leaving for setup or play,
     * and it is reloaded from ss.png when backing out to the carousel or after the title picture
     * is drawn.
     */
    private Image image;
    /**
     * Carousel position from 0 to 9, indexing menuLabels and menuEnabled; loadSettings sets it to
     * 0 when a saved tournament exists, otherwise to 1.
     */
    public int menuIndex = 1;
    public Random random = new Random();
    public static boolean gameStarted = false;
    /**
     * Current screen: 0 title, 1 prompt, 2 carousel, 3 paged text, 4 fixed text, 5 scrolling rows,
     * 6 challenge record, 11 quit confirmation, 12 to 14 tournament setup; handleKey, render and
     * the select methods all switch on it.
     */
    public byte state;
    /**
     * Choice on setup screen 12, cycled from 1 to 4; it picks the text shown and then becomes both
     * the second team index and GameScreen.round.
     */
    public byte pageNumber = 1;
    /**
     * Choice on setup screen 13, cycled between 0 and 1, indexing matchLengths.
     */
    public byte optionIndex = 0;
    private boolean firstRun = true;
    /**
     * Values offered for engine.matchMinutes; the chosen one is also drawn as the first byte of
     * the screen-13 label.
     */
    public static byte[] matchLengths = {1, 2};
    /**
     * Read from SaveData record 5; a value above 0 enables carousel item 8, and screen 6 draws it
     * as digits.
     */
    public int challengeRecord = 0;
    public int scrollStart = -32;
    public boolean musicChanged = false;
    /**
     * Flag record 1; together with musicChanged it re-enables carousel item 0 whenever a
     * navigation key is handled.
     */
    public boolean tournamentSaved = false;
    public boolean menuVisible = true;
    public boolean useScreenshot = false;
    /**
     * Set by render on the paged text once a page runs past the last line; the next RIGHT press
     * then returns to the carousel instead of turning the page.
     */
    public boolean listEnd = false;
    public static int bestScore = 0;
    public static int lastStatus = 0;
    private int listPage = 0;
    /**
     * Carousel labels by menuIndex; entries 5 and 6 are replaced at draw time by pickLabel so they
     * show the current on/off setting.
     */
    private static byte[][] menuLabels = new byte[10][];
    /**
     * Entries selectNext and selectPrevious may stop on; 0 and 8 follow saved data, and 6 starts
     * disabled.
     */
    public static boolean[] menuEnabled = new boolean[10];
    public int frameCounter = 0;
    /**
     * Upward offset of the scrolling rows, set to 28 on entry and raised by 2 on each state-5
     * paint.
     */
    private int scrollY = 0;

    /**
     * Loads the ss.png background only when ps is set, then fills the static label table from
     * resource texts; entries 0, 6 and 8 start disabled until loadSettings runs.
     */
    MainMenu(final RLMIDlet midlet, final boolean ps)
    {
        useScreenshot = ps;

        if(useScreenshot) 
        {
            try {image = Image.createImage("/lormerel/png/ss.png");}
            catch (IOException e) {e.printStackTrace(); image = null;}
        }
        
        this.midlet = midlet;
        menuLabels[0] = GameScreen.resources.getText((short)0);
        menuEnabled[0] = false;
        menuLabels[1] = GameScreen.resources.getText((short)1);
        menuEnabled[1] = true;
        menuLabels[2] = GameScreen.resources.getText((short)16);
        menuEnabled[2] = true;
        menuLabels[3] = GameScreen.resources.getText((short)2);
        menuEnabled[3] = true;
        menuLabels[4] = GameScreen.resources.getText((short)3);
        menuEnabled[4] = true;
        menuLabels[5] = GameScreen.resources.getText((short)9);
        menuEnabled[5] = true;
        menuLabels[6] = GameScreen.resources.getText((short)10);
        menuEnabled[6] = false;
        menuLabels[7] = GameScreen.resources.getText((short)6);
        menuEnabled[7] = true;
        menuLabels[9] = GameScreen.resources.getText((short)7);
        menuEnabled[9] = true;
        menuLabels[8] = GameScreen.resources.getText((short)8);
        menuEnabled[8] = false;
    }
    
    /**
     * Reads the sound (3), vibration (2) and saved-tournament (1) flags plus the best score (6)
     * and challenge record (5), then sets the starting menuIndex and whether item 8 is reachable.
     * readFlag already returns false on any failure, while readInt lets a number-parsing failure
     * escape, so the catches here fall back to 0 for the scores.
     */
    public final void loadSettings()
    {
        try {SaveData.soundOn = SaveData.readFlag(3);} catch (Exception e) {}
        try {SaveData.vibrateOn = SaveData.readFlag(2);} catch (Exception e) {}
        
        try 
        {
            tournamentSaved = SaveData.readFlag(1); 
            menuEnabled[0] = this.tournamentSaved;
        } 
        catch (Exception e) 
        {
            menuEnabled[0] = false;
            lastStatus = 0;
            menuIndex = 1;
        }
        
        try{bestScore = SaveData.readInt(6);} catch(Exception e) {bestScore = 0;}
        
        try{this.challengeRecord = SaveData.readInt(5);} catch(Exception e) {challengeRecord = 0;}
        
        if(tournamentSaved)
        {
            menuIndex = 0;
        }
        else
        {
            menuIndex = 1;
        }

        if(challengeRecord > 0)
        {
            menuEnabled[8] = true;
        }
        else
        {
            menuEnabled[8] = false;
        }
    }

    /**
     * Routes a key by screen: the title reacts only to key 5, the prompt and state 8 move to the
     * carousel on any key, and every other state goes to the shared navigation below, where each
     * select method acts only for the states it lists. The canvas is repainted after every key.
     */
    public final void handleKey(int code) 
    {
        switch(state) 
        {
            case 0:
                if(53 == code) // key 5 leaves the title screen
                { 
                    state = 1; 
                    gameStarted = true; 
                    // The timer runs at interval 200 while the prompt shows; leaving the prompt
                    // below pauses it again at 75.
                    midlet.menuScreen.timer.paused = false;
                    midlet.menuScreen.timer.tickInterval = 200;
                }
            break;
            case 1:
                midlet.menuScreen.timer.paused = true;
                midlet.menuScreen.timer.tickInterval = 75;
                SoundPlayer.playSound((byte)0);
                // falls through
            case 8:
                state = 2;
            break;
            default:
                // Refreshed on every navigation key, so items 0 and 8 become reachable once a
                // tournament is saved, musicChanged is set or a challenge record exists.
                menuEnabled[0] = musicChanged || tournamentSaved;

                if(challengeRecord > 0)
                    menuEnabled[8] = true;

                if(5 == midlet.menuScreen.handleKey(code) || 54 == code || code == -7) // RIGHT, key 6 or right soft key
                    this.selectNext();

                if(2 == midlet.menuScreen.handleKey(code) || 52 == code || code == -6) // LEFT, key 4 or left soft key
                    this.selectPrevious();
                
                if(53 == code || 8 == midlet.menuScreen.handleKey(code)) // key 5 or FIRE
                    this.activateItem();
                
                if(1 == midlet.menuScreen.handleKey(code) || 50 == code) // UP or key 2
                    this.advanceOption();
                
                if(6 == midlet.menuScreen.handleKey(code) || 56 == code) // DOWN or key 8
                    this.retreatOption();
            break;
        }

        ((Canvas)midlet.menuScreen).repaint();
    }
    
    /**
     * Chooses the on/off label for the sound or vibration entry: wideMode true gives text 4 or 9,
     * false gives text 5 or 10, the first of each pair when flag is set. For example sound on
     * shows text 4 and vibration off shows text 10.
     */
    private final byte[] pickLabel(final boolean flag, final boolean wideMode) 
    {
        if(!wideMode) 
        {
            return GameScreen.resources.getText((short)(flag ? 5 : 10));
        }

        return GameScreen.resources.getText((short)(flag ? 4 : 9));
    }
    
    /**
     * RIGHT-type action. On the carousel it steps forward, wrapping from 9 to 0 and skipping
     * disabled entries, so from 7 with 8 disabled it lands on 9; on setup screens it commits the
     * current choice and moves on; on the paged text it turns the page or leaves; on quit
     * confirmation it exits.
     */
    private final void selectNext()
    {
        switch(state)
        {
            case 2:
                do
                {
                    this.menuIndex++;
                    if(this.menuIndex == menuEnabled.length)
                    {
                        this.menuIndex = 0;
                    }
                } 
                while(!menuEnabled[this.menuIndex]);
            break;
            case 12:
                // The page picked on screen 12 becomes the second team and the round number, and
                // pageNumber is reset to 1 for the next visit.
                GameScreen.teamIndexes[1] = pageNumber;
                state = 13;
                
                GameScreen.round = pageNumber;
                pageNumber = 1;
            break;
            case 13:
                // Commits the match length and sets the first team index to 0 before the screen
                // naming both teams.
                GameScreen.teamIndexes[0] = 0;
                
                midlet.engine.matchMinutes = matchLengths[optionIndex];
                state = 14;
            break;
            case 3:
                // listEnd is only set while rendering, so RIGHT turns pages until a drawn page
                // came up short, and the press after that returns to the carousel.
                if(!listEnd) 
                {
                    listPage++;
                }
                else
                {
                    state = 2;
                }
            break;
            case 14:
                // Starts the match: state goes back to 2 first, so the carousel is what render
                // draws if screenId returns to 0, then the engine is reset and the canvas hands
                // painting and keys to it.
                midlet.menuScreen.timer.paused = false;
                midlet.menuScreen.timer.tickInterval = 100;
                state = 2;
                
                midlet.engine.resetMatch();
                midlet.menuScreen.screenId = 1;
            break;
            
            case 11:
                // Plays sound -1 before quitting, the same id used when sound is switched off.
                SoundPlayer.playSound((byte)-1);
                midlet.quit();
            break;
        }
    }
    
    /**
     * LEFT-type action: steps back one carousel entry, wrapping from 0 to 9 and skipping disabled
     * ones, or leaves the current screen. Returning to the carousel from setup reruns loadSettings
     * and reloads the ss.png background that activateItem cleared.
     */
    private final void selectPrevious()
    {
        switch(state)
        {
            case 2:
                do
                {
                    this.menuIndex--;
                    if(this.menuIndex < 0)
                    {
                        this.menuIndex = menuEnabled.length - 1;
                    }
                } 
                while(!menuEnabled[this.menuIndex]);
            break;
            case 12:
                state = 2;
                this.loadSettings();
                try {this.image = Image.createImage("/lormerel/png/ss.png");}
                catch (IOException e){e.printStackTrace(); this.image = null;}
                
            break;
            case 13:
                pageNumber = 1;
                // Only round 0 goes back to team choice; any other round returns to the carousel
                // with settings and background reloaded.
                if(GameScreen.round == 0)
                {
                    state = 12;
                }
                else
                {
                    state = 2;
                    this.loadSettings();
                    try {this.image = Image.createImage("/lormerel/png/ss.png");}
                    catch (IOException e){e.printStackTrace(); this.image = null;}  
                }
            break;
            case 3:
                // Going back clears listEnd so the previous page is judged afresh; from page 0 it
                // leaves for the carousel.
                listEnd = false;
                if(listPage > 0)
                {
                    listPage--;
                }
                else
                {
                    listPage = 0;
                    state = 2;
                }
            break;
            case 4:
            case 11:
                state = 2;
            break;
            // Leaving the scrolling rows or the record screen undoes the timer settings made on
            // entry and releases the splash image.
            case 5:
            case 6:
                state = 2;
                midlet.menuScreen.timer.tickInterval = 75;
                midlet.menuScreen.timer.paused = true;
                midlet.unloadSplash();
                SoundPlayer.playSound((byte)0);
            break;
            case 14:
                // Going back is allowed only when round is 0, matching render, which draws the
                // back label only then.
                if(GameScreen.round == 0)
                {
                   state = 13;
                }
            break;
        }
    }
    
    /**
     * UP-type action on the setup screens: cycles optionIndex 0, 1, 0 on screen 13 and pageNumber
     * 1 to 4 on screen 12, wrapping 4 to 1; other states ignore it.
     */
    private final void advanceOption() 
    {
        switch(state)
        {
            case 13:
                optionIndex++;
                if(optionIndex > 1)
                {
                    optionIndex = 0;
                }
            break;
            case 12:
                pageNumber++;
                if(pageNumber > 4)
                {
                    pageNumber = 1;
                }
            break;
        }
    }
    
    /**
     * DOWN-type counterpart of advanceOption: wraps optionIndex from 0 to 1 and pageNumber from 1
     * to 4.
     */
    private final void retreatOption()
    {
        switch(state)
        {
            case 13:
                optionIndex--;
                if(optionIndex < 0)
                {
                    optionIndex = 1;
                }
            break;
            case 12:
                pageNumber--;
                if(pageNumber < 1)
                {
                    pageNumber = 4;
                }
            break;
        }
    }

    /**
     * FIRE or key 5: acts only on the carousel (state 2) and runs the entry at menuIndex, either
     * opening a screen, toggling a stored setting in place, or starting play.
     */
    private final void activateItem()
    {
        if(state == 15)
        {
            return;
        }
        
        if(state != 2)
        {
            return;
        }
        
        switch(menuIndex)
        {
            case 3:
                state = 3;
                listPage = 0;
                listEnd = false;
                break;
            case 4:
                state = 4;
                break;
            case 7:
                // Builds 15 rows from resource records, with single-byte {100} rows as separators,
                // to be scrolled up from below the screen bottom.
                levelRows = new byte[15][];
                byte[] spacer = {100};
                levelRows[0] = GameScreen.resources.records[46];
                levelRows[1] = spacer;
                levelRows[2] = GameScreen.resources.records[29];
                levelRows[3] = GameScreen.resources.records[48];
                levelRows[4] = GameScreen.resources.records[28];
                levelRows[5] = GameScreen.resources.records[50];
                levelRows[6] = spacer;
                levelRows[7] = GameScreen.resources.records[30];
                levelRows[8] = GameScreen.resources.records[51];
                levelRows[9] = GameScreen.resources.records[52];
                levelRows[10] = GameScreen.resources.records[31];
                levelRows[11] = GameScreen.resources.records[29];
                levelRows[12] = GameScreen.resources.records[47];
                levelRows[13] = spacer;
                levelRows[14] = GameScreen.resources.records[49];
                state = 5;
                
                // Row c is drawn at y 208 + 15c - scrollY, so starting at 28 puts row 0 at y 180
                // on the first paint; the splash loaded here stays loaded until selectPrevious
                // leaves this screen.
                scrollY = 28;
                midlet.menuScreen.timer.paused = false;
                midlet.menuScreen.timer.tickInterval = 200;
                midlet.loadSplash();
                SoundPlayer.playSound((byte)1);
                break;
            case 5:
                // writeFlag also updates SaveData.soundOn, so pickLabel shows the new setting on
                // the next paint; sound -1 plays on switching off and sound 0 on switching on.
                if(SaveData.soundOn)
                {
                    SaveData.writeFlag(3, false);
                    SoundPlayer.playSound((byte)-1);
                }
                else
                {
                    SaveData.writeFlag(3, true);
                    SoundPlayer.playSound((byte)0);
                }
                break;
            case 6:
                // Same pattern for vibration, stored in flag record 2.
                if(SaveData.vibrateOn)
                {
                    SaveData.writeFlag(2, false);
                }
                else
                {
                    SaveData.writeFlag(2, true);
                }
                break;
            case 2:
                // Challenge mode skips setup: it resets the engine, sets GameScreen.state to 5 and
                // switches the canvas to the engine straight away.
                GameScreen.friendlyMatch = false;
                GameScreen.challengeMode = true;
                lastStatus = 0;
                menuVisible = false;
                GameScreen.teamIndexes[0] = 0;
                
                image = null;
                midlet.menuScreen.timer.paused = false;
                midlet.menuScreen.timer.tickInterval = 100;
                state = 2;
                midlet.engine.resetMatch();
                GameScreen.state = (byte)5;
                midlet.menuScreen.screenId = 1;
                break;
            case 8:
                state = 6;
                midlet.menuScreen.timer.paused = false;
                midlet.menuScreen.timer.tickInterval = 100;
                break;
            case 9:
                state = 11;
                break;
            case 1:
                // A new tournament starts at round 0 after engine.clearPending, then goes to team
                // choice on screen 12.
                GameScreen.teamIndexes[0] = 0;
                GameScreen.friendlyMatch = false;
                GameScreen.challengeMode = false;
                
                GameScreen.round = 0;
                menuVisible = false;
                midlet.engine.clearPending();
                state = 12;
                
                image = null;
                break;
            case 0:
                image = null;
                GameScreen.friendlyMatch = false;
                GameScreen.challengeMode = false;
                menuVisible = false;
                // Resumes a saved tournament: record 4 holds the round, also used as the second
                // team index, in byte 0 and the match length in byte 1; the {0, 0} here is kept
                // only if reading fails.
                byte[] fixedData = {0, 0};
                try{fixedData = SaveData.readState();} 
                catch (RecordStoreException ex) {ex.printStackTrace();}
                
                GameScreen.teamIndexes[0] = 0;
                GameScreen.teamIndexes[1] = fixedData[0];
                                        
                GameScreen.round = fixedData[0];
                midlet.engine.matchMinutes = fixedData[1];
                state = 14;
                break;
            default:
                break;
        }
    }
    
    /**
     * Clears the 176x208 screen to black, then draws the current state's screen. States 0 to 2 use
     * the title picture or the ss.png background, state 5 draws a splash already loaded on entry,
     * and the other states load, draw and release the splash on every paint. Soft-key labels sit
     * at y 198, buttonBackText at x 5 and buttonOkText at x 146.
     */
    public final void render(final Graphics g)
    {
        byte[] oPopupSize = GameScreen.buttonBackText;
        byte[] acceptLabel = GameScreen.buttonOkText;
        
        g.setFont(Font.getFont(0, 0, 8));
        g.setClip(0, 0, 176, 208);
        g.setColor(0x000000);
        g.fillRect(0, 0, 176, 208);
        g.setColor(0xFFFFFF);

        byte[] framedLabel;
        byte[] label;

        switch(this.state) 
        {
            case 0:
                drawTitle(g);
            break;
            case 1:
                this.drawBackground(g);
                
                if(GameScreen.blink) // the flag toggles on every repaint, so the text blinks
                {
                    GameScreen.drawText(g, GameScreen.resources.records[65], 88, 104, (byte)0, 0); 
                }
            break;
            case 2:
                this.drawBackground(g);
                
                if(menuIndex == 5)
                {
                    label = pickLabel(SaveData.soundOn, true);
                }
                else if(menuIndex == 6)
                {
                    label = pickLabel(SaveData.vibrateOn, false);
                }
                else
                {
                    label = menuLabels[menuIndex];
                }

                // Wraps the label as 54, 100, label, 100, 53; a 5-byte label becomes 9 bytes with
                // the label at indexes 2 to 6.
                framedLabel = new byte[label.length + 4];
                framedLabel[0] = 54;
                framedLabel[1] = 100;
                for(byte idx = 0; idx < label.length; idx += 1) 
                {
                    framedLabel[idx + 2] = label[idx];
                }
                framedLabel[label.length + 2] = 100;
                framedLabel[label.length + 3] = 53;
                    
                GameScreen.drawText(g, framedLabel, 88, 109, (byte)0, 0);

            break;
            case 13:
                midlet.loadSplash();
                midlet.drawSplash(g);
                midlet.unloadSplash();

                g.setColor(8701148); 
                g.drawRoundRect(4, 4, 168, 26, 5, 5); // inner border
                g.drawRoundRect(2, 2, 172, 30, 5, 5); // outer border
                
                GameScreen.drawText(g, GameScreen.resources.getText((short)19), 88, 16, (byte)0, 0); 
                GameScreen.drawText(g, topArrow, 88, 94, (byte)0, 0); 
                
                g.setColor(0xFFFFFF);
                
                // The chosen length goes in raw as the first byte, followed by the bytes of record
                // 69.
                framedLabel = new byte[GameScreen.resources.records[69].length + 1];
                framedLabel[0] = matchLengths[optionIndex];
                for (int idx = 1; idx < framedLabel.length; idx += 1) 
                {
                    framedLabel[idx] = GameScreen.resources.records[69][idx - 1];
                }
                
                GameScreen.drawText(g, framedLabel, 88, 104, (byte)0, 0); 
                GameScreen.drawText(g, bottomArrow, 88, 115, (byte)0, 0); 
                GameScreen.drawText(g, oPopupSize, 5, 198, (byte)1, 0);
                GameScreen.drawText(g, acceptLabel, 146, 198, (byte)0, 0);
            break;
            case 12:
                midlet.loadSplash();
                midlet.drawSplash(g);
                midlet.unloadSplash();
                
                g.setColor(8701148); 
                g.drawRoundRect(4, 4, 168, 26, 5, 5); // inner border
                g.drawRoundRect(2, 2, 172, 30, 5, 5); // outer border
                
                GameScreen.drawText(g, GameScreen.resources.getText((short)17), 88, 16, (byte)0, 0); 
                GameScreen.drawText(g, topArrow, 88, 95, (byte)0, 0); 
                // Pages 1 to 4 select texts 34 to 37.
                GameScreen.drawText(g, GameScreen.resources.getText((short)(33 + pageNumber)), 88, 104, (byte)0, 0); 
                GameScreen.drawText(g, bottomArrow, 88, 113, (byte)0, 0); 
                GameScreen.drawText(g, oPopupSize, 5, 198, (byte)1, 0);
                GameScreen.drawText(g, acceptLabel, 146, 198, (byte)0, 0);
            break;
            case 14:
                
                midlet.loadSplash();
                midlet.drawSplash(g);
                midlet.unloadSplash();
                
                g.setColor(8701148); 
                g.drawRoundRect(4, 4, 168, 26, 5, 5); // inner border
                g.drawRoundRect(2, 2, 172, 30, 5, 5); // outer border
                
                if(GameScreen.friendlyMatch)
                {
                    GameScreen.drawText(g, GameScreen.resources.getText((short)18), 88, 16, (byte)0, 0); 
                }
                else
                {
                    // Round r selects text 41 + r, so round 2 shows text 43.
                    GameScreen.drawText(g, GameScreen.resources.getText((short)(41 + GameScreen.round)), 88, 16, (byte)0, 0); 
                }
                
                // Team names come from playersData records indexed by teamIndexes, drawn above and
                // below record 68.
                GameScreen.drawText(g, GameScreen.playersData.records[GameScreen.teamIndexes[0]], 88, 89, (byte)0, 0);
                
                g.setColor(0xFFFFFF);
                GameScreen.drawText(g, GameScreen.resources.records[68], 88, 109, (byte)0, 0); 
                GameScreen.drawText(g, GameScreen.playersData.records[GameScreen.teamIndexes[1]], 88, 129, (byte)0, 0); 
                
                if(GameScreen.round == 0)
                {
                    GameScreen.drawText(g, oPopupSize, 5, 198, (byte)1, 0);
                }
                
                GameScreen.drawText(g, acceptLabel, 146, 198, (byte)0, 0);

            break;
            case 11:
                midlet.loadSplash();
                midlet.drawSplash(g);
                midlet.unloadSplash();
                
                GameScreen.drawText(g, GameScreen.resources.records[20], 88, 104, (byte)0, 0); 
                GameScreen.drawText(g, GameScreen.resources.records[22], 10, 198, (byte)0, 0); 
                GameScreen.drawText(g, GameScreen.resources.records[21], 166, 198, (byte)0, 0); 
            break;
            case 3:
                midlet.loadSplash();
                midlet.drawSplash(g);
                midlet.unloadSplash();
                
                Vector list = splitText(new String(GameScreen.resources.records[27]));
            
                for(int c = 0; c < 6; c++) 
                {
                    if(listPage * 6 + c < list.size()) 
                    {
                        GameScreen.drawText(g, ((String)list.elementAt(c + listPage * 6)).getBytes(), 
                                                88, 35 + (25 * c), (byte)0, 0); 
                    } 
                    else 
                    {
                        listEnd = true;
                    }
                }
                
                GameScreen.drawText(g, oPopupSize, 5, 198, (byte)1, 0);
                GameScreen.drawText(g, acceptLabel, 146, 198, (byte)0, 0);
            break;
            case 4:
                midlet.loadSplash();
                midlet.drawSplash(g);
                midlet.unloadSplash();
                
                GameScreen.drawText(g, GameScreen.resources.getText((short)15), 88, 26, (byte)0, 0); 
                GameScreen.drawText(g, GameScreen.resources.getText((short)14), 88, 46, (byte)0, 0); 
                GameScreen.drawText(g, GameScreen.resources.getText((short)23), 88, 66, (byte)0, 0); 
                GameScreen.drawText(g, GameScreen.resources.getText((short)24), 88, 86, (byte)0, 0); 
                GameScreen.drawText(g, GameScreen.resources.getText((short)11), 88, 106, (byte)0, 0); 
                GameScreen.drawText(g, GameScreen.resources.getText((short)25), 88, 126, (byte)0, 0); 
                GameScreen.drawText(g, GameScreen.resources.getText((short)26), 88, 146, (byte)0, 0); 
                GameScreen.drawText(g, oPopupSize, 5, 198, (byte)1, 0);
            break;
            case 5:
                midlet.drawSplash(g);
                
                byte[] b;
                short textX = 88;
                int l = 15;
    
                // scroll the credit rows upwards, drawing only those inside the visible area
                for (int c = 0; c < l; c += 1)
                {
                    b = levelRows[c];
                
                    // A row is drawn only while its y is above 5 and below 198, which keeps it off
                    // the soft-key line; with scrollY 28, rows 0 and 1 are drawn at y 180 and 195,
                    // and row 2, at 210, is not.
                    if(c * 15 + 208 - scrollY - 5 > 0 && 
                            c * 15 + 208 - scrollY < 198) 
                    {
                        GameScreen.drawText(g, b, textX, 
                        208 + (15 * c) - scrollY, 
                        (byte)0, 0); 
                    }
                }

                // The scroll advances 2 pixels per paint, so its speed follows how often the
                // canvas is repainted.
                scrollY += 2;
        
                GameScreen.drawText(g, oPopupSize, 5, 198, (byte)1, 0);
            break;
            case 6:
                midlet.loadSplash();
                midlet.drawSplash(g);
                midlet.unloadSplash();
                
                GameScreen.drawText(g, GameScreen.resources.records[8], 88, 69, (byte)0, 100); 
                GameScreen.drawText(g, midlet.engine.toDigits(challengeRecord), 68, 104, (byte)2, 0); 
                GameScreen.drawText(g, GameScreen.resources.records[58], 88, 104, (byte)1, 0); 
                GameScreen.drawText(g, oPopupSize, 5, 198, (byte)1, 0);
            break;
        }
    }

    /**
     * Cuts text into chunks of up to 20 characters, ending each at the last 'd' at or before start
     * + 20 and dropping that 'd'; the rest is kept whole once start + 20 is no longer below the
     * last index. For a 30-character text whose only early 'd' is at index 17, the first chunk is
     * characters 0 to 16, start becomes 18, and since 38 is not below 29, characters 18 to 29 form
     * the second.
     */
    public static final Vector splitText(final String text) 
    {
        final Vector vector = new Vector();
        int lineLength = 20;
        int start = 0;
        
        while(start < text.length()) 
        {
            int end = start + lineLength;

            if(end < text.length() - 1) 
            {
                // break the line at the last 'd' separator before the limit
                for(; text.charAt(end) != 'd'; --end);

                vector.addElement(text.substring(start, end));
                start = end + 1;
            } 
            else 
            {
                vector.addElement(text.substring(start, text.length()));
                start = text.length();
            }
        }
            
        return vector;
    }
    
    /**
     * Loads ps.png, draws it centred (anchor 3 is HCENTER | VCENTER), then puts ss.png back into
     * image so the prompt and carousel draw their background from it. Both files are loaded again
     * on every title paint.
     */
    private final void drawTitle(final Graphics g)
    {
        try {this.image = Image.createImage("/lormerel/png/ps.png");}
        catch (IOException e) {e.printStackTrace(); this.image = null;}
        
        g.drawImage(this.image, 88, 104, 3);
        try {this.image = Image.createImage("/lormerel/png/ss.png");}
        catch (IOException e) {e.printStackTrace(); this.image = null;}
    }

    /**
     * Draws image centred at 88, 104, the middle of the 176x208 screen.
     */
    private final void drawBackground(Graphics g) 
    {
        g.drawImage(this.image, 88, 104, 3);
    }
}
