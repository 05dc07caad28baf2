/*
 * Drives every screen of the application from one integer step. paint draws the screen for the
 * current step and then the soft key captions. keyPressed sends the two soft keys to handleSoftKey
 * and every other key to the current step's input handler, while setStep does each screen's setup
 * (scroll windows, freeing images, starting the game) before recomputing the captions through
 * updateSoftKeys. The run loop wakes every 40 ms to count down the title screens, blink the name
 * cursor, pass the clock to the active game screen and repaint. Profiles, scores, language and the
 * sound switch live in midlet.pref and all text comes from midlet.font.lines; loadMediumImages
 * must fill _mediumImges before any screen draws from it, and createSubScreen must build
 * _subScreen before the rules, level, answer, game and result steps.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import hpn.HappyNeuron;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Full-screen canvas that draws every menu, help, profile and result screen
 * of the application and hosts the mini game being played.
 * The current screen is selected by the `_step` value.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
    /**
     * Set in the constructor from the application property whose name is itself read from
     * EXL_MG_FIELD; it is passed to platformRequest when the extra main menu entry is chosen.
     */
    public String fieldValue = "";
    /**
     * True only when both the property name and its value are non-empty. Then the main menu uses
     * the seven-entry label list, and handleMainMenuInput stops shifting rows from index 5 onward.
     */
    public boolean fieldSet = false;
    /**
     * Current screen number. paint, keyPressed, run and updateSoftKeys all switch on it, so change
     * it only through setStep or nextStep, which also run the per-screen setup and refresh the
     * soft key captions.
     */
    private int _step = 0;
    // index of the selected mini game
    private int _menuIndex = 0;
    /**
     * Level drawn at random by computeSuggestedLevel when a game is picked. It is shown as a
     * separate marker on the level slider and copied into _chosenLevel as the starting choice.
     */
    private int _suggestedLevel = 0;
    /**
     * Written as a side effect of computeSuggestedLevel. drawLevelChoice compares the suggested
     * level with it to choose one of three advice texts.
     */
    private int _playerLevel = 0;
    /**
     * Game screen built by createSubScreen for the picked game. In step 14 it receives the clock,
     * the keys and the paint calls, and in step 27 it supplies the result labels, values, units
     * and rating text.
     */
    private GameScreen _subScreen = null;
    /**
     * Milliseconds each title screen (steps 1 to 3) stays up. setStep copies it into titleTimer on
     * each of those steps, and run subtracts 40 per 40 ms sleep, so 2000 gives 50 loops before
     * nextStep.
     */
    public int titleTimerReset = 2000;
    public int titleTimer = titleTimerReset;
    /**
     * Text indexes for the title bar of the rules, level and answer screens, picked by _menuIndex.
     */
    private int[] _gameTitleIds = {17, 18, 19, 20, 21};
    /**
     * Text indexes of the answer explanation shown in step 17, picked by _menuIndex.
     */
    private int[] _answerTextIds = {49, 50, 51, 52, 53};
    // cumulative chance (in percent) of each level, one row per estimated player level
    public int[][] percentageTable = {{33, 63, 83, 93, 98, 100, 100, 100, 100, 100}, {23, 49, 72, 87, 95, 99, 100, 100, 100, 100},
            {13, 33, 56, 76, 89, 96, 99, 100, 100, 100}, {6, 19, 38, 59, 78, 91, 97, 99, 100, 100},
            {3, 9, 21, 39, 60, 78, 90, 96, 99, 100}, {1, 4, 10, 22, 40, 61, 79, 91, 97, 100},
            {0, 1, 4, 10, 23, 41, 62, 81, 94, 100}, {0, 0, 1, 4, 11, 24, 44, 67, 87, 100},
            {0, 0, 0, 1, 5, 13, 28, 51, 77, 100}, {0, 0, 0, 0, 2, 7, 17, 37, 67, 100}};
    /**
     * Multiplied by graphBarWidth in setStep(15) to size the skill chart: with 7 and 2 the chart
     * gets 14 pixels on top of its three text lines.
     */
    private int graphBarGap = 7;
    /**
     * Becomes true the first time the main menu or game list is entered. From then on the language
     * and sound menus return to the profile menu (step 10) instead of continuing the first-run
     * chain, and step 4 no longer skips itself.
     */
    private boolean _finished = false;
    /**
     * True from entering the game (step 14) until the main menu or game list is entered. It
     * changes the captions on the help screen, step 24, so that the left key leads back into the
     * game instead of offering the other help screen.
     */
    private boolean _gameEntered = false;
    /**
     * Height of one menu row: font line height plus one space width, set in the constructor.
     */
    private int _rowH;
    /**
     * Set by initLayout. Every layout formula subtracts it so content stays above the soft key
     * captions; until initLayout runs it is 0.
     */
    public int footerH;
    /**
     * Slots whose name is empty are skipped by loadMediumImages and stay null, so other code
     * reaches each image by its index here: 1 and 2 fill the two white title screens, 4 tiles the
     * background, 6 is the banner, 7 is the sheet that spriteRects cut from, 8 is the overlay tile
     * behind the in-game menu, and 11 is a strip of three frames chosen by _arrowFrame.
     */
    private String[] _mediumImageNames = {"", "sbt.png", "exl.png", "", "fond.png", "", "bandeau.png", "decor.png", "mask.png", "",
            "", "arrows.png"};
    /**
     * Resources counted so far by loadStep. The splash bar fills by _loadCount out of _loadMax.
     */
    private int _loadCount = 0;
    /**
     * 26 plus one less than the number of medium image slots: 26 + 12 - 1 = 37.
     */
    private int _loadMax = 26 + _mediumImageNames.length - 1;
    /**
     * Filled by loadMediumImages. Slots 1 and 2 are set to null when the main menu or game list is
     * entered, so the two title screens cannot be drawn after that.
     */
    public Image[] _mediumImges;
    /**
     * One image list per game, selected by the game index passed to loadPoolImages. An empty name
     * is only logged and leaves a null slot in poolImages.
     */
    private String[][] _poolImgNames = {{"case.png", "curseur.png", "hiero.png", "choix.png"},
            {"case.png", "curseur.png", "hiero.png"}, {"case.png", "curseur.png", "chiffre.png"},
            {"case.png", "curseur.png", "carac.png"}, {"choix.png", "", "grid.png", "item.png"}};
    public Image[] poolImages;
    /**
     * Clock base. run pushes it forward by every paused interval and by any gap over 5 seconds or
     * backward jump, so that kind of time does not count.
     */
    private long _startTime = System.currentTimeMillis();
    /**
     * Clock value seen on the previous pass of run; the next pass measures its gap from here.
     */
    private long _lastTick = _startTime;
    /**
     * Latest clock value read by run. It is passed to the game screen's tick, and to start when
     * setStep enters step 14.
     */
    private long _nowMs = _startTime;
    /**
     * Moves together with _menuOpen through setMenuOpen. While it is true, run adds every elapsed
     * interval to _startTime but still ticks the game screen.
     */
    public boolean paused = true;
    public Thread thread;
    /**
     * run keeps looping while this is true.
     */
    public boolean running = true;
    /**
     * In-game menu drawn over the game in step 14. It is opened and closed only through
     * setMenuOpen so the pause flag and captions follow.
     */
    private boolean _menuOpen = false;
    /**
     * Yes/no confirmation inside the in-game menu, used before restarting or leaving the game.
     * Closing the in-game menu always clears it.
     */
    private boolean _subMenuOpen = false;
    /**
     * Counts passes of run; every 20th pass asks for garbage collection.
     */
    private int _tickCount = 0;
    /**
     * Game action of the last key, or -10000 when getGameAction throws. The handlers test it
     * alongside the raw keypad codes, so both the digit keys and the navigation keys work.
     */
    public int gameAction = -10000;
    /**
     * Owning MIDlet. It holds the preferences in pref, the text in font and the cursor and line
     * colours used by every draw method.
     */
    public HappyNeuron midlet;
    /**
     * In drawScoreGraph each history point is drawn _plotMargin + _plotStep = 6 pixels right of
     * the previous one, starting 6 pixels inside the graph box.
     */
    private int _plotMargin = 3;
    private int _plotStep = 3;
    private int _titleBarY = 11;
    /**
     * Side margin for menu boxes: computeButtonWidth never returns less than the screen width
     * minus twice this, 60 pixels.
     */
    private int _offset = 30;
    private int graphBarWidth = 2;
    private int _margin = 5;
    private int _textMargin = 5;
    private int _padding = 4;
    /**
     * Height of the header strip drawn by drawGameBackground. It is also used to centre the game
     * board in the space below it.
     */
    public int topBarHeight = 39;
    // source rectangles {x, y, width, height} inside decor.png
    public int[][] spriteRects = {{0, 0, 19, 59}, {19, 0, 19, 59}, {38, 0, 5, 68}, {0, 59, 38, 9}, {43, 0, 5, 68},
            {0, 68, 6, 9}, {6, 68, 6, 9}, {12, 68, 6, 9}, {18, 68, 6, 9}, {24, 68, 9, 6}, {24, 74, 9, 6},
            {33, 68, 7, 4}, {33, 72, 7, 4}, {40, 68, 4, 7}, {44, 68, 4, 7}, {39, 75, 9, 6}};
    /**
     * Text indexes of the left and right soft key captions, or -1 for no caption. They also act as
     * action codes: handleSoftKey chooses what a press does by comparing them, so updateSoftKeys
     * and handleSoftKey must stay in agreement.
     */
    private int _leftLabel = -1;
    private int _rightLabel = -1;
    /**
     * Top of the content area below the title bar, and the height of each game list box and
     * setting box: one line height plus 8.
     */
    private int _menuTopY;
    /**
     * Width of the three nested outlines that drawFramedBox draws; highlights and text are inset
     * by this much.
     */
    private int _boxBorder = 3;
    private int _boxPadding = 4;
    /**
     * The level slider has ten cells, each _sliderCellWidth pixels plus a one-pixel divider, plus
     * a closing pixel: (13 + 1) * 10 + 1 = 141 pixels. Level n's marker sits n * 14 pixels from
     * the slider's left edge.
     */
    private int _sliderCellWidth = 13;
    private int _sliderTickHeight = 5;
    private int _sliderHeight = 12;
    private int _sliderWidth = (_sliderCellWidth + 1) * 10 + 1;
    /**
     * Dividers are drawn for ticks 1 to 9 only, since the slider outline already marks both ends.
     */
    private int _sliderFirstTick = 1;
    private int _sliderLastTick = 10;
    /**
     * Level the slider would show before any game is picked; handleGameListInput overwrites
     * _chosenLevel with the suggested level.
     */
    private int _defaultLevel = 5;
    private int _chosenLevel = _defaultLevel;
    /**
     * drawSoundMenu highlights row boolToIndex(soundOn), so row 0 is shown selected while sound is
     * off and row 1 while it is on.
     */
    private int[] _soundLabelIds = {5, 4};
    private int _soundTitleId = 6;
    private int[] _menuLabelIds = {7, 8, 9, 10, 11, 12};
    /**
     * Replaces _menuLabelIds in the constructor when fieldSet is true; its extra sixth entry is
     * the one that calls platformRequest.
     */
    private int[] _fieldMenuLabelIds = {7, 8, 9, 10, 11, 260, 12};
    /**
     * Row highlighted in the main menu; it wraps in both directions over _menuLabelIds.
     */
    private int _menuCursor = 0;
    /**
     * Shared by the quit screen and the in-game confirmation. Row 0 carries out the action, and
     * row 1 backs out.
     */
    private int[] _confirmLabelIds = {4, 5};
    private int _confirmCursor = 0;
    private int _quitTitleId = 16;
    /**
     * Rows lead to the info screen (26), the language menu (4) and the sound menu (5), in that
     * order.
     */
    private int[] _profileMenuLabelIds = {36, 35, 34};
    private int _profileMenuCursor = 0;
    private int _profileMenuTitleId = 9;
    /**
     * Row 0 selects the current profile and opens the profile list; row 1 returns to the profile
     * menu.
     */
    private int[] _infoMenuLabelIds = {4, 5};
    private int _infoMenuCursor = 0;
    private int _infoTitleId = 105;
    private int _infoTextId = 106;
    /**
     * Five entries, one for each game that createSubScreen builds. The chosen row becomes
     * _menuIndex, which also selects the rows of _gameTitleIds, _ruleTextIds, _answerTextIds and
     * GameData.skillWeights.
     */
    private int[] _gameListLabelIds = {17, 18, 19, 20, 21};
    private int _gameListCursor = 0;
    private int _gameListTitleId = 22;
    /**
     * Four setting rows: name, a number from 1 to 99, a two-way choice shown as M or F, and one of
     * the three texts in _settingValueIds.
     */
    private int[] _settingLabelIds = {72, 73, 74, 75};
    private int[] _settingValueIds = {76, 77, 78};
    private int _settingCursor = 0;
    /**
     * True while select on the name row has switched up and down to changing letters instead of
     * moving between rows.
     */
    private boolean _editingName = false;
    /**
     * Which of the three name letters is being edited, 0 to 2, wrapping in both directions.
     */
    private int _letterCursor = 0;
    /**
     * Flipped by run on every 40 ms pass while editing the name, so the underline drawn by
     * drawProfileSettings blinks.
     */
    private boolean _blinkVisible = false;
    /**
     * Scratch buffer for the three name letters. It is reloaded from the preferences before every
     * change, so it never holds stale values.
     */
    private int[] _nameLetters = {0, 0, 0};
    /**
     * Frame, 0 to 2, of the three-frame strip in image 11, chosen by GameData.getTrendFrame from
     * the score history of the viewed column.
     */
    private int _arrowFrame = 0;
    /**
     * Which of the six score columns the score graph shows. It cycles 0 to 5, and the title text
     * index is 142 plus this value.
     */
    private int _profileView = 0;
    private int _scoreBoxHeight = 0;
    private int _scoreBoxWidth = 0;
    private int[] _skillLabelIds = {24, 25, 26, 27, 28};
    private int[] _ruleTextIds = {29, 30, 31, 32, 33};
    /**
     * One colour per skill bar in the rules chart, in the same order as _skillLabelIds.
     */
    private int[] _chartColors = {14855864, 14732027, 12505332, 16773546, 12380343};
    public int boxColor = 15788996;
    public int textColor = 6545575;
    public int pinkColor = 16555423;
    public int[] alertColors = {16776960, 16748083, 16711680};
    /**
     * Index 0 is used when the suggested level is more than one below the estimated player level,
     * 2 when it is more than one above, and 1 otherwise.
     */
    private int[] _levelAdviceIds = {45, 46, 47};
    // in-game menu labels, indexed by the sound setting
    private int[][] _gameMenuLabelIds = {{54, 58, 10, 55, 56}, {54, 57, 10, 55, 56}};
    private int _gameMenuCursor = 0;
    private int _rulesLineCount = 0;
    private int _rulesVisibleLines = 0;
    private int _rulesTopLine = 0;
    private int _rulesBottomLine = 0;
    private int _rulesChartHeight = 0;
    private int _rulesTextHeight = 0;
    private int _answerLineCount = 0;
    private int _answerVisibleLines = 0;
    private int _answerTopLine = 0;
    private int _answerBottomLine = 0;
    private int _answerTextHeight = 0;
    private int _helpLineCount = 0;
    private int _helpVisibleLines = 0;
    private int _helpTopLine = 0;
    private int _helpBottomLine = 0;
    private int _helpTextHeight = 0;
    private int _resultLineCount = 0;
    private int _resultVisibleLines = 0;
    private int _resultTopLine = 0;
    private int _resultBottomLine = 0;
    private int _resultTextHeight = 0;
    private int _graphLineCount = 0;
    private int _graphVisibleLines = 0;
    private int _graphTopLine = 0;
    private int _graphBottomLine = 0;
    private int _graphTextHeight = 0;
    /**
     * Highlighted language, 0 to 4. handleLanguageMenuInput wraps it at five entries.
     */
    private int _languageCursor;
    /**
     * Read only by updateSoftKeys in step 14 to add the right caption. updateSoftKeys resets it to
     * false whenever the step is not 14.
     */
    public boolean showPlayLabel = false;
    /**
     * Resource stream behind the current player; stopSound closes it together with the player.
     */
    public InputStream soundStream;
    public Player player;

    /**
     * Builds the canvas state without loading any image. initLayout and loadMediumImages are
     * separate calls and must both run before the menus can be drawn.
     */
    public GameCanvas(HappyNeuron midlet) {
        this.midlet = midlet;
        // Row height and content top depend only on the font metrics, so they are fixed here once.
        _rowH = GameFont.lineHeight + GameFont.spaceWidth;
        _menuTopY = GameFont.lineHeight + 8;
        // the JAD property names another property whose value is opened from an extra main menu entry
        String fieldProperty;
        // Only a non-empty property name is followed, and only a non-empty value turns the extra
        // menu entry on; otherwise fieldValue may be left null or empty, and fieldSet stays false.
        if ((fieldProperty = midlet.getAppProperty("EXL_MG_FIELD")) != null && !fieldProperty.equals("")) {
            fieldValue = midlet.getAppProperty(fieldProperty);
            if (fieldValue != null && !fieldValue.equals("")) {
                fieldSet = true;
                _menuLabelIds = _fieldMenuLabelIds;
            }
        }
        // The thread is created on this canvas but not started here; run does nothing until it is.
        thread = new Thread(this);
        paused = false;
        _subMenuOpen = false;
    }

    /**
     * Computes the footer height as one text line, padding above and below, and one pixel: with a
     * 10 pixel line, 10 + 8 + 1 = 19. Layout code in setStep reads footerH, so this must run
     * before the first screen with scrolling text is entered.
     */
    public final void initLayout() {
        footerH = GameFont.lineHeight + 2 * _boxPadding + 1;
        updateSoftKeys();
    }

    /**
     * Called when the canvas leaves the screen; pauseGame opens the in-game menu only while a game
     * is being played.
     */
    public final void hideNotify() {
        pauseGame();
    }

    /**
     * Called when the canvas is shown again. It only restarts the music; an in-game menu opened by
     * hideNotify stays open until the player closes it.
     */
    public final void showNotify() {
        resumeGame();
    }

    /**
     * Keeps the menu and pause flags equal and clears the confirmation whenever the menu closes,
     * then recomputes the captions, since step 14's captions depend on _menuOpen.
     */
    private void setMenuOpen(boolean open) {
        _menuOpen = open;
        paused = open;
        if (!_menuOpen) {
            _subMenuOpen = false;
        }
        refreshLabels();
    }

    /**
     * Rebuilds both soft key captions from the current step and flags. It is called after every
     * step change and menu change, so any caption set through applySoftKey lasts only until the
     * next call.
     */
    private void updateSoftKeys() {
        System.out.println(new StringBuffer().append("CurrentStep == ").append(_step).append("   RightLabelString = ")
                .append(_rightLabel).toString());
        // Both captions start empty and the checks below run in order, so a later match overrides
        // an earlier one. For example, step 9 gets left caption 0 from the first left-caption
        // group and then right caption 40; step 6 gets right caption 2 and left caption 12.
        _leftLabel = -1;
        _rightLabel = -1;
        if (_step == 1 || _step == 2 || _step == 3) {
            _rightLabel = 14;
        }
        if (_step == 4 || _step == 5 || _step == 25 || _step == 6 || _step == 23 || _step == 15 || _step == 16
                || _step == 17 || _step == 26 || _step == 7 || _step == 30 || _step == 31 || _step == 10) {
            _rightLabel = 2;
        }
        if (_step == 6) {
            _leftLabel = 12;
        }
        // The non-short-circuit & gives the same result as && here, since both sides are plain
        // comparisons. On the help screen, step 24, this group applies only before a game has been
        // entered.
        if (_step == 23 || _step == 27 || _step == 28 || _step == 29 || _step == 10 || _step == 8 || _step == 9
                || (_step == 24 & !_gameEntered)) {
            _leftLabel = 0;
        }
        // Screens inside the play flow get left caption 15, which handleSoftKey treats as "back
        // one screen".
        if (_step == 15 || _step == 16 || _step == 17 || _step == 7 || _step == 26 || _step == 24 & _gameEntered) {
            _leftLabel = 15;
        }
        // The language and sound menus get the back caption only after the first-run chain has
        // finished.
        if ((_step == 4 || _step == 5) & _finished) {
            _leftLabel = 15;
        }
        // During play the left caption opens the in-game menu. Once that menu is open, both
        // captions change so left backs out and right confirms.
        if (_step == 14) {
            _leftLabel = 1;
            if (showPlayLabel) {
                _rightLabel = 2;
            }
            if (_menuOpen) {
                _leftLabel = 15;
                _rightLabel = 2;
            }
        } else {
            showPlayLabel = false;
        }
        // Captions set from here on override the groups above for single steps.
        if (_step == 29) {
            _rightLabel = 43;
        }
        if (_step == 9) {
            _rightLabel = 40;
        }
        if (_step == 24 & !_gameEntered) {
            _rightLabel = 10;
        }
        if (_step == 27) {
            _rightLabel = 88;
        }
    }

    /**
     * Public hook for changing the right caption: mode -1 clears it, 0 sets caption 2, 1 sets
     * caption 68, and any other mode leaves it as it is. The next updateSoftKeys call overwrites
     * the result.
     */
    public final void applySoftKey(int mode) {
        setRightLabelFor(mode);
    }

    private void setRightLabelFor(int mode) {
        switch (mode) {
            case -1:
                _rightLabel = -1;
                break;
            case 0:
                _rightLabel = 2;
                return;
            case 1:
                _rightLabel = 68;
                return;
            default:
                break;
        }
    }

    /**
     * Single place where captions are recomputed after a state change; it forwards to
     * updateSoftKeys.
     */
    private void refreshLabels() {
        updateSoftKeys();
    }

    /**
     * Counts one loaded resource, then forces an immediate repaint and waits for it, so the splash
     * progress bar advances while loading runs on the calling thread.
     */
    public final void loadStep() {
        _loadCount++;
        System.out.println(new StringBuffer().append("cptLoad : ").append(_loadCount).append(" / ").append(_loadMax).toString());
        repaint();
        serviceRepaints();
    }

    /**
     * Calls loadStep once before starting and once per non-empty name, eight times for the seven
     * named images, then moves to the next step. An exception stops the loop and logs the name
     * that failed; later slots stay null, but the step still advances.
     */
    public final void loadMediumImages() {
        int i = 0;
        try {
            loadStep();
            _mediumImges = new Image[_mediumImageNames.length];
            for (i = 0; i < _mediumImageNames.length; i++) {
                // Slots with an empty name are skipped and stay null; later code reaches images by
                // their slot index, not by their position in the loaded sequence.
                if (_mediumImageNames[i] != "") {
                    _mediumImges[i] = Image.createImage(new StringBuffer().append("/images/medium/").append(_mediumImageNames[i]).toString());
                    loadStep();
                }
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Failure: /images/medium/").append(_mediumImageNames[i]).toString());
        }
        // Advances whether or not every image loaded, so any drawing code that reaches a missing
        // slot receives null.
        nextStep();
    }

    /**
     * Loads the image set for one game into poolImages, reusing the same loading progress and
     * advancing the step when done.
     */
    public final void loadPoolImages(int game) {
        int j = 0;
        try {
            loadStep();
            // The array takes the length of the chosen row, so game 1, with three names, gets
            // three slots and game 0 gets four.
            poolImages = new Image[_poolImgNames[game].length];
            for (j = 0; j < _poolImgNames[game].length; j++) {
                if (_poolImgNames[game][j] != "") {
                    poolImages[j] = Image.createImage(new StringBuffer().append("/images/medium/").append(_poolImgNames[game][j])
                            .toString());
                    loadStep();
                } else {
                    System.out.println(new StringBuffer().append("Not loaded PoolImageNames[").append(game).append("][")
                            .append(j).append("] : ").append("/images/").append("medium").append("/")
                            .append(_poolImgNames[game][j]).toString());
                }
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Failure: /images/medium/").append(_poolImgNames[game][j]).toString());
        }
        // Advances one step, as loadMediumImages does, even after a failure.
        nextStep();
    }

    /**
     * Moves to the next step number through setStep, so the setup of the next screen still runs.
     * Sequential screens rely on their numbering: title screens 1, 2, 3 lead to the language menu
     * 4, which leads to the sound menu 5.
     */
    private void nextStep() {
        System.out.println(new StringBuffer().append("DANS NextStep: ").append(_step).append(" passage de  ").append(_step + 1)
                .toString());
        setStep(_step + 1);
        System.out.println(new StringBuffer().append("FIN NextStep: ").append(_step).toString());
    }

    /**
     * Stores the finished game's results through the preferences before entering step 27.
     * setStep(27) then reads _subScreen's rating text to measure the result text.
     */
    public final void showResult() {
        System.out.println("=================================== ShowResult() ================================");
        midlet.pref.saveResult(_subScreen);
        setStep(27);
    }

    /**
     * Sets the step and runs that screen's setup, then refreshes the captions. Entering step 14
     * also starts the game screen with the latest clock value, so a restart from the menus calls
     * start again.
     */
    private void setStep(int step) {
        _step = step;
        switch (_step) {
            case 1:
            case 2:
            case 3:
                // Each title screen gets the full display time.
                titleTimer = titleTimerReset;
                break;
            case 4:
                // The language cursor starts on the saved language.
                _languageCursor = midlet.pref.language;
                if (!_finished) {
                    // on the first run the language menu is only shown when asked for
                    if (!midlet.pref.askLanguage) {
                        // Going from 4 to 5 calls setStep(5) from inside this call. That inner
                        // call refreshes the captions, and this call refreshes them again
                        // afterwards, with _step already 5.
                        nextStep();
                    }
                    // Cleared whether or not the menu was shown, so reaching step 4 again before
                    // the first-run chain finishes skips straight to the sound menu.
                    midlet.pref.askLanguage = false;
                }
                break;
            case 6:
            case 23:
                // The two title images are no longer needed once the menus are reached, so they
                // are dropped and collection is requested.
                _mediumImges[1] = null;
                _mediumImges[2] = null;
                Runtime.getRuntime().gc();
                // Closing the in-game menu here also clears its confirmation, so leaving a game
                // through the game list never leaves a menu open.
                setMenuOpen(false);
                _finished = true;
                _gameEntered = false;
                break;
            case 8:
                // Wrap width is the screen width minus both text margins and the scroll arrow's
                // width (spriteRects[9][2] = 9), plus one. For a 176 pixel screen: 176 - 10 - 9 +
                // 1 = 158.
                _helpLineCount = GameFont.countLines(getWidth() - 2 * _textMargin - spriteRects[9][2] + 1, midlet.font.lines[41]);
                // Text area height leaves room for the content top, three title bar offsets and
                // the footer; drawScrollText uses the same formula, so the scroll limits match the
                // drawn box.
                _helpTextHeight = getHeight() - (_menuTopY + 3 * _titleBarY + footerH);
                // One pixel is kept back before dividing: a 100 pixel area with 12 pixel lines
                // shows (100 - 1) / 12 = 8 lines.
                _helpVisibleLines = (_helpTextHeight - 1) / GameFont.lineHeight;
                _helpBottomLine = _helpVisibleLines;
                _helpTopLine = 1;
                break;
            case 9:
                // The three help screens share the _help* fields, and each of steps 8, 9 and 24
                // re-measures its own text, so the window always fits the help shown.
                _helpLineCount = GameFont.countLines(getWidth() - 2 * _textMargin - spriteRects[9][2] + 1, midlet.font.lines[38]);
                _helpTextHeight = getHeight() - (_menuTopY + 3 * _titleBarY + footerH);
                _helpVisibleLines = (_helpTextHeight - 1) / GameFont.lineHeight;
                _helpBottomLine = _helpVisibleLines;
                _helpTopLine = 1;
                break;
            case 14:
                _gameEntered = true;
                break;
            case 15:
                _rulesLineCount = GameFont.countLines(getWidth() - 2 * _textMargin - spriteRects[9][2] + 1,
                        midlet.font.lines[_ruleTextIds[_menuIndex]]);
                // The chart takes three text lines plus graphBarWidth * graphBarGap pixels, which
                // is the tallest bar allowed for a skill weight of 7.
                _rulesChartHeight = GameFont.lineHeight * 3 + graphBarWidth * graphBarGap;
                // The rules text gets whatever height is left after the title, three paddings, the
                // chart and the footer.
                _rulesTextHeight = getHeight() - _menuTopY - _titleBarY - 3 * _padding - _rulesChartHeight - footerH;
                _rulesVisibleLines = (_rulesTextHeight - 1) / GameFont.lineHeight;
                _rulesBottomLine = _rulesVisibleLines;
                _rulesTopLine = 1;
                break;
            case 17:
                _answerLineCount = GameFont.countLines(getWidth() - 2 * _textMargin - spriteRects[9][2] + 1,
                        midlet.font.lines[_answerTextIds[_menuIndex]]);
                // The answer text sits below a one-line heading, so that line and a margin are
                // also subtracted.
                _answerTextHeight = getHeight() - (_menuTopY + 3 * _titleBarY + _margin + GameFont.lineHeight + footerH);
                _answerVisibleLines = (_answerTextHeight - 1) / GameFont.lineHeight;
                _answerBottomLine = _answerVisibleLines;
                _answerTopLine = 1;
                break;
            case 24:
                _helpLineCount = GameFont.countLines(getWidth() - 2 * _textMargin - spriteRects[9][2] + 1, midlet.font.lines[39]);
                _helpTextHeight = getHeight() - (_menuTopY + 3 * _titleBarY + footerH);
                _helpVisibleLines = (_helpTextHeight - 1) / GameFont.lineHeight;
                _helpBottomLine = _helpVisibleLines;
                _helpTopLine = 1;
                break;
            case 27:
                // The rating text is measured with _subScreen.getRating(), which must already
                // reflect the finished game; showResult saves the results just before.
                _resultLineCount = GameFont.countLines(getWidth() - 2 * _textMargin - spriteRects[9][2] + 1,
                        midlet.font.lines[_subScreen.getRating()]);
                // The result text area lies below one line per result label and two margins.
                _resultTextHeight = getHeight() - footerH - GameFont.lineHeight * _subScreen.resultLabels.length - 2 * _margin
                        - (_menuTopY + _titleBarY + _margin);
                _resultVisibleLines = (_resultTextHeight - 1) / GameFont.lineHeight;
                _resultBottomLine = _resultVisibleLines;
                _resultTopLine = 1;
                break;
            case 28:
                // The score graph always opens on column 0 with its window at the top;
                // handleScoreGraphInput repeats this setup whenever the column changes.
                _profileView = 0;
                _arrowFrame = GameData.getTrendFrame(midlet.pref.scoreHistory[midlet.pref.currentProfile][_profileView]);
                _scoreBoxHeight = _mediumImges[11].getHeight() + GameFont.lineHeight + 3 * _margin;
                // The score box is as wide as one arrow frame or the sample text "99.99 PTS",
                // whichever is wider, plus both margins.
                _scoreBoxWidth = Math.max(_mediumImges[11].getWidth() / 3, GameFont.textWidth("99.99 PTS")) + 2 * _margin;
                _graphLineCount = GameFont.countLines(getWidth() - 2 * _margin - 2 - spriteRects[9][2] + 1,
                        midlet.font.lines[midlet.pref.profileGrading(midlet.pref.currentProfile,
                                midlet.pref.profileScores[midlet.pref.currentProfile][_profileView], _profileView)]);
                _graphTextHeight = getHeight() - (_titleBarY + GameFont.lineHeight + 2 * _boxBorder + 3 * _margin + _scoreBoxHeight + footerH);
                // This area keeps two pixels back instead of one, because its box has an outline
                // on both sides.
                _graphVisibleLines = (_graphTextHeight - 2) / GameFont.lineHeight;
                _graphBottomLine = _graphVisibleLines;
                _graphTopLine = 1;
                break;
            default:
                break;
        }
        refreshLabels();
        // The game screen starts only after the captions are set, using the clock value last
        // stored by run.
        if (_step == 14) {
            _subScreen.start(_nowMs);
        }
    }

    /**
     * The clip is reset first, because draw helpers leave narrow clips behind. Steps with no case
     * here draw only the soft keys, which always come last so they sit on top of every screen.
     */
    public final void paint(Graphics g) {
        g.setClip(0, 0, getWidth(), getHeight());
        switch (_step) {
            case 0:
                drawSplash(g);
                break;
            case 1:
                drawSbtScreen(g);
                break;
            case 2:
                drawExlScreen(g);
                break;
            case 3:
                drawBandeauScreen(g);
                break;
            case 4:
                drawLanguageMenu(g);
                break;
            case 5:
                drawSoundMenu(g);
                break;
            case 6:
                drawMainMenu(g);
                break;
            case 7:
                drawQuitMenu(g);
                break;
            case 8:
                drawPictureHelp(g);
                break;
            case 9:
                drawNumbersHelp(g);
                break;
            case 10:
                drawProfileMenu(g);
                break;
            case 14:
                drawGame(g);
                break;
            case 15:
                drawRules(g);
                break;
            case 16:
                drawLevelChoice(g);
                break;
            case 17:
                drawAnswerRules(g);
                break;
            case 23:
                drawGameList(g);
                break;
            case 24:
                drawLettersHelp(g);
                break;
            case 26:
                drawInfoScreen(g);
                break;
            case 27:
                drawResult(g);
                break;
            case 28:
                drawScoreGraph(g);
                break;
            case 30:
                drawProfileList(g);
                break;
            case 31:
                drawProfileSettings(g);
                break;
            default:
                break;
        }
        drawSoftKeys(g);
    }

    /**
     * The loop sleeps 40 ms per pass and swallows every exception, so a failing pass does not end
     * it. Each pass handles the title timer, the name blink, the clock and game tick, occasional
     * garbage collection, and a full repaint.
     */
    public final void run() {
        while (running) {
            try {
                // The title screens advance by time alone, and the right soft key can skip them
                // earlier.
                if (_step == 1 || _step == 2 || _step == 3) {
                    titleTimer -= 40;
                    if (titleTimer <= 0) {
                        nextStep();
                    }
                }
                // Toggles every pass, so the name underline switches about every 40 ms plus the
                // pass's work.
                if (_step == 31 && _editingName) {
                    _blinkVisible = !_blinkVisible;
                }
                Thread.sleep(40L);
                // while paused, or after a clock jump, the elapsed time is added to the start time
                if (!paused) {
                    // When running, only unusual gaps go into _startTime: last tick 1000 and now
                    // 7500 gives a gap of 6500, over 5000, so the start moves by 6500; a normal 45
                    // ms gap leaves it alone.
                    _nowMs = System.currentTimeMillis();
                    if (_nowMs - _lastTick > 5000L || _nowMs - _lastTick < 0L) {
                        _startTime += _nowMs - _lastTick;
                    }
                    _lastTick = _nowMs;
                    // The game screen is ticked in both branches, so it still receives the clock
                    // while its menu is open.
                    if (_step == 14 && _subScreen != null) {
                        _subScreen.tick(_nowMs);
                    }
                } else {
                    _nowMs = System.currentTimeMillis();
                    _startTime += _nowMs - _lastTick;
                    _lastTick = _nowMs;
                    if (_step == 14 && _subScreen != null) {
                        _subScreen.tick(_nowMs);
                    }
                }
                // Collection is requested on passes 0, 20, 40 and so on, roughly every 800 ms plus
                // work.
                if (_tickCount++ % 20 == 0) {
                    Runtime.getRuntime().gc();
                }
                // Repaints on every pass whatever the step, and waits for the paint to finish
                // before sleeping again.
                repaint();
                serviceRepaints();
            } catch (Exception e) {}
        }
    }

    public final void keyPressed(int keyCode) {
        // Key code -10 is ignored completely, before any sound or routing.
        if (keyCode == -10) {
            return;
        }
        // Any key press restarts the music if a player exists but is not playing; playSound itself
        // does nothing while sound is off.
        if (player != null && player.getState() != Player.STARTED) {
            playSound(0);
        }
        try {
            // The game action is stored before routing, because every handler tests it alongside
            // the raw key code.
            gameAction = getGameAction(keyCode);
        } catch (Exception e) {
            gameAction = -10000;
        }
        // Soft keys are handled before the step switch, as soft key 0 (left) and 2 (right), so no
        // step handler ever sees them.
        if (keyCode == KEY_SOFTKEY1) {
            handleSoftKey(0);
            return;
        }
        if (keyCode == KEY_SOFTKEY2) {
            handleSoftKey(2);
            return;
        }
        // Every other key goes to the handler for the current step; steps without a handler ignore
        // keys.
        switch (_step) {
            case 4:
                handleLanguageMenuInput(keyCode);
                return;
            case 5:
                handleSoundMenuInput(keyCode);
                return;
            case 6:
                handleMainMenuInput(keyCode);
                return;
            case 7:
                handleQuitMenuInput(keyCode);
                return;
            case 8:
                handlePictureHelpInput(keyCode);
                return;
            case 9:
                handleNumbersHelpInput(keyCode);
                return;
            case 10:
                handleProfileMenuInput(keyCode);
                return;
            case 14:
                handleGameInput(keyCode);
                return;
            case 15:
                handleRulesInput(keyCode);
                return;
            case 16:
                handleLevelChoiceInput(keyCode);
                return;
            case 17:
                handleAnswerRulesInput(keyCode);
                return;
            case 23:
                handleGameListInput(keyCode);
                return;
            case 24:
                handleLettersHelpInput(keyCode);
                return;
            case 26:
                handleInfoMenuInput(keyCode);
                break;
            case 27:
                handleResultInput(keyCode);
                return;
            case 28:
                handleScoreGraphInput(keyCode);
                return;
            case 30:
                handleProfileListInput(keyCode);
                return;
            case 31:
                handleProfileSettingsInput(keyCode);
                return;
            default:
                break;
        }
    }

    private void drawSplash(Graphics g) {
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(240, 235, 196);
        g.fillRect(0, 0, getWidth(), getHeight());
        // The loading text is centred on the screen in the saved language, with the progress bar
        // one text line below it.
        midlet.font.drawCentered(g, getWidth() / 2, getHeight() / 2, GameFont.loadingTexts[midlet.pref.language]);
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(125, 90, 43);
        // The bar is an outlined strip 20 pixels in from each side, with a lighter inner fill and
        // a darker progress fill two pixels in.
        g.drawRect(20, getHeight() / 2 + GameFont.lineHeight, getWidth() - 40, 6);
        g.setColor(226, 207, 173);
        g.fillRect(21, getHeight() / 2 + GameFont.lineHeight + 1, getWidth() - 41, 5);
        g.setColor(125, 90, 43);
        // The bar fills in proportion to _loadCount out of _loadMax. For example, with 13 of 37
        // loaded, just over a third of the width is filled.
        g.fillRect(22, getHeight() / 2 + GameFont.lineHeight + 2, (getWidth() - 43) * _loadCount / _loadMax, 3);
    }

    /**
     * Anchor 3 (horizontal and vertical centre) centres the image on the screen.
     */
    private void drawExlScreen(Graphics g) {
        drawWhiteBackground(g);
        g.drawImage(_mediumImges[2], getWidth() / 2, getHeight() / 2, 3);
    }

    private void drawSbtScreen(Graphics g) {
        drawWhiteBackground(g);
        g.drawImage(_mediumImges[1], getWidth() / 2, getHeight() / 2, 3);
    }

    /**
     * Same centring as the white title screens, over a solid background instead.
     */
    private void drawBandeauScreen(Graphics g) {
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(160, 98, 28);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(_mediumImges[6], getWidth() / 2, getHeight() / 2, 3);
    }

    private void drawMainMenu(Graphics g) {
        drawBackground(g);
        // Anchor 17 (horizontal centre, top) hangs the banner from the middle of the top edge.
        g.drawImage(_mediumImges[6], getWidth() / 2, 0, 17);
        // Centres the menu box in the space below the banner, then lifts it by the padding and
        // half the footer. With a 208 pixel screen, a 60 pixel banner, six 14 pixel rows and a 19
        // pixel footer: 60 + (208 - 60 - 84) / 2 - 4 - 9 = 79.
        int top = _mediumImges[6].getHeight() + (getHeight() - _mediumImges[6].getHeight() - _rowH * _menuLabelIds.length) / 2 - _boxPadding
                - footerH / 2;
        // The box is as wide as the longest caption plus spacing, or the screen minus 60 pixels,
        // whichever is larger.
        int width = computeButtonWidth(_menuLabelIds);
        drawFramedBox(g, (getWidth() - width) / 2, top, width, _rowH * _menuLabelIds.length + 2 * _boxPadding);
        for (int row = 0; row < _menuLabelIds.length; row++) {
            // The highlight is inset by the outline width so the frame stays visible around the
            // selected row.
            if (row == _menuCursor) {
                g.setClip(0, 0, getWidth(), getHeight());
                g.setColor(midlet.couleurCurseur);
                g.fillRect((getWidth() - width) / 2 + _boxBorder, _boxPadding + top + _rowH * row, width - 2 * _boxBorder, _rowH);
            }
            // Text is pushed down by half a space width so it sits centred in the row, whose
            // height includes one space width.
            midlet.font.drawCentered(g, getWidth() / 2, _boxPadding + top + _rowH * row + GameFont.spaceWidth / 2, midlet.font.lines[_menuLabelIds[row]]);
        }
    }

    private void handleMainMenuInput(int keyCode) {
        // without the extra field entry, the rows from index 5 on map one action further
        int shift = 0;
        // For example, without the extra entry the menu has six rows; the last row, index 5,
        // shifts to action 6 and opens the quit screen. With the entry, index 5 calls
        // platformRequest and index 6 opens the quit screen.
        if (_menuCursor >= 5) {
            shift = boolToIndex(!fieldSet);
        }
        // Key 5 (code 53) or the FIRE action selects; keys 2 and 8 (codes 50 and 56) or UP and
        // DOWN move the cursor.
        if (keyCode == 53 || gameAction == 8) {
            switch (_menuCursor + shift) {
                case 0:
                    setStep(23);
                    break;
                case 1:
                    setStep(28);
                    break;
                case 2:
                    setStep(10);
                    break;
                case 3:
                    setStep(9);
                    break;
                case 4:
                    setStep(8);
                    break;
                case 5:
                    try {
                        // A failed platform request is ignored and the menu stays on screen.
                        midlet.platformRequest(fieldValue);
                    } catch (Exception e) {}
                    break;
                case 6:
                    setStep(7);
                    break;
                default:
                    break;
            }
        } else if (keyCode == 50 || gameAction == 1) {
            // Moving up from row 0 wraps to the last row, and moving down from the last row wraps
            // to 0 through the modulo.
            _menuCursor--;
            if (_menuCursor < 0) {
                _menuCursor = _menuLabelIds.length - 1;
            }
        } else if (keyCode == 56 || gameAction == 6) {
            _menuCursor = (_menuCursor + 1) % _menuLabelIds.length;
        }
    }

    private void drawQuitMenu(Graphics g) {
        drawBackground(g);
        drawTitleBar(g, midlet.font.lines[_quitTitleId]);
        // Same centring as the main menu, but below the title bar instead of the banner.
        int top = _menuTopY + _titleBarY + (getHeight() - _menuTopY - _titleBarY - _rowH * _confirmLabelIds.length) / 2 - _boxPadding - footerH / 2;
        int width = computeButtonWidth(_confirmLabelIds);
        drawFramedBox(g, (getWidth() - width) / 2, top, width, _rowH * _confirmLabelIds.length + 2 * _boxPadding);
        for (int row = 0; row < _confirmLabelIds.length; row++) {
            if (row == _confirmCursor) {
                g.setClip(0, 0, getWidth(), getHeight());
                g.setColor(midlet.couleurCurseur);
                g.fillRect((getWidth() - width) / 2 + _boxBorder, _boxPadding + top + _rowH * row, width - 2 * _boxBorder, _rowH);
            }
            midlet.font.drawCentered(g, getWidth() / 2, _boxPadding + top + _rowH * row + GameFont.spaceWidth / 2, midlet.font.lines[_confirmLabelIds[row]]);
        }
    }

    private void handleQuitMenuInput(int keyCode) {
        if (keyCode == 53 || gameAction == 8) {
            // Row 0 stops the music and quits the application; row 1 returns to the main menu.
            if (_confirmCursor == 0) {
                stopSound();
                HappyNeuron.quitApp();
                return;
            }
            setStep(6);
        } else if (keyCode == 50 || gameAction == 1) {
            _confirmCursor--;
            if (_confirmCursor < 0) {
                _confirmCursor = _confirmLabelIds.length - 1;
            }
        } else if (keyCode == 56 || gameAction == 6) {
            _confirmCursor = (_confirmCursor + 1) % _confirmLabelIds.length;
        }
    }

    /**
     * The help screens share one drawing routine and differ only in their title and text indexes.
     */
    private void drawPictureHelp(Graphics g) {
        drawScrollText(g, 11, 41, _helpTopLine, _helpBottomLine, _helpVisibleLines, _helpLineCount);
    }

    private void handlePictureHelpInput(int keyCode) {
        if (keyCode == 50 || gameAction == 1) {
            if (_helpTopLine - 1 > 0) {
                _helpTopLine--;
                _helpBottomLine--;
            }
        } else if ((keyCode == 56 || gameAction == 6) && _helpBottomLine + 1 <= _helpLineCount) {
            _helpTopLine++;
            _helpBottomLine++;
        }
    }

    /**
     * Uses the same _help* window as the other help screens; setStep(9) re-measured it for this
     * text.
     */
    private void drawNumbersHelp(Graphics g) {
        drawScrollText(g, 10, 38, _helpTopLine, _helpBottomLine, _helpVisibleLines, _helpLineCount);
    }

    private void handleNumbersHelpInput(int keyCode) {
        if (keyCode == 50 || gameAction == 1) {
            if (_helpTopLine - 1 > 0) {
                _helpTopLine--;
                _helpBottomLine--;
            }
        } else if ((keyCode == 56 || gameAction == 6) && _helpBottomLine + 1 <= _helpLineCount) {
            _helpTopLine++;
            _helpBottomLine++;
        }
    }

    /**
     * Same window handling as the other help screens, measured by setStep(24).
     */
    private void drawLettersHelp(Graphics g) {
        drawScrollText(g, 10, 39, _helpTopLine, _helpBottomLine, _helpVisibleLines, _helpLineCount);
    }

    private void handleLettersHelpInput(int keyCode) {
        if (keyCode == 50 || gameAction == 1) {
            if (_helpTopLine - 1 > 0) {
                _helpTopLine--;
                _helpBottomLine--;
            }
        } else if ((keyCode == 56 || gameAction == 6) && _helpBottomLine + 1 <= _helpLineCount) {
            _helpTopLine++;
            _helpBottomLine++;
        }
    }

    /**
     * The text box is re-measured on every paint instead of in setStep, and is exactly as tall as
     * the wrapped text; the two-row box is centred in the space left between it and the footer.
     */
    private void drawInfoScreen(Graphics g) {
        drawBackground(g);
        drawTitleBar(g, midlet.font.lines[_infoTitleId]);
        g.setColor(boxColor);
        int lineCount = GameFont.countLines(getWidth() - 2 * _textMargin, midlet.font.lines[_infoTextId]);
        g.fillRect(0, _menuTopY + _titleBarY + _padding, getWidth(), lineCount * GameFont.lineHeight);
        midlet.font.drawWrapped(g, _textMargin, _menuTopY + _titleBarY + _padding + 1, getWidth() - 2 * _textMargin, 1, lineCount,
                midlet.font.lines[_infoTextId]);
        int top = _menuTopY + _titleBarY + _padding + 1 + lineCount * GameFont.lineHeight
                + (getHeight() - (_menuTopY + _titleBarY + _padding + 1 + lineCount * GameFont.lineHeight) - _rowH * _infoMenuLabelIds.length - footerH) / 2;
        int width = computeButtonWidth(_infoMenuLabelIds);
        drawFramedBox(g, (getWidth() - width) / 2, top, width, _rowH * _infoMenuLabelIds.length + 2 * _boxPadding);
        for (int row = 0; row < _infoMenuLabelIds.length; row++) {
            if (row == _infoMenuCursor) {
                g.setClip(0, 0, getWidth(), getHeight());
                g.setColor(midlet.couleurCurseur);
                g.fillRect((getWidth() - width) / 2 + _boxBorder, _boxPadding + top + _rowH * row, width - 2 * _boxBorder, _rowH);
            }
            midlet.font.drawCentered(g, getWidth() / 2, _boxPadding + top + _rowH * row + GameFont.spaceWidth / 2, midlet.font.lines[_infoMenuLabelIds[row]]);
        }
    }

    private void handleInfoMenuInput(int keyCode) {
        if (keyCode == 53 || gameAction == 8) {
            // Row 0 selects the current profile again and opens the profile list; the other row
            // returns to the profile menu.
            if (_infoMenuCursor == 0) {
                midlet.pref.selectProfile(midlet.pref.currentProfile);
                setStep(30);
                return;
            }
            setStep(10);
        } else if (keyCode == 50 || gameAction == 1) {
            _infoMenuCursor--;
            if (_infoMenuCursor < 0) {
                _infoMenuCursor = _infoMenuLabelIds.length - 1;
            }
        } else if (keyCode == 56 || gameAction == 6) {
            _infoMenuCursor = (_infoMenuCursor + 1) % _infoMenuLabelIds.length;
        }
    }

    /**
     * Same centred menu layout as the quit screen, with three rows.
     */
    private void drawProfileMenu(Graphics g) {
        drawBackground(g);
        drawTitleBar(g, midlet.font.lines[_profileMenuTitleId]);
        int top = _menuTopY + _titleBarY + (getHeight() - _menuTopY - _titleBarY - _rowH * _profileMenuLabelIds.length) / 2 - _boxPadding - footerH / 2;
        int width = computeButtonWidth(_profileMenuLabelIds);
        drawFramedBox(g, (getWidth() - width) / 2, top, width, _rowH * _profileMenuLabelIds.length + 2 * _boxPadding);
        for (int row = 0; row < _profileMenuLabelIds.length; row++) {
            if (row == _profileMenuCursor) {
                g.setClip(0, 0, getWidth(), getHeight());
                g.setColor(midlet.couleurCurseur);
                g.fillRect((getWidth() - width) / 2 + _boxBorder, _boxPadding + top + _rowH * row, width - 2 * _boxBorder, _rowH);
            }
            midlet.font.drawCentered(g, getWidth() / 2, _boxPadding + top + _rowH * row + GameFont.spaceWidth / 2, midlet.font.lines[_profileMenuLabelIds[row]]);
        }
    }

    private void handleProfileMenuInput(int keyCode) {
        if (keyCode == 53 || gameAction == 8) {
            // Row 0 opens the info screen, row 1 the language menu and row 2 the sound menu; after
            // the first run both of the latter return here.
            switch (_profileMenuCursor) {
                case 0:
                    setStep(26);
                    break;
                case 1:
                    setStep(4);
                    break;
                case 2:
                    setStep(5);
                    break;
                default:
                    break;
            }
        } else if (keyCode == 50 || gameAction == 1) {
            _profileMenuCursor--;
            if (_profileMenuCursor < 0) {
                _profileMenuCursor = _profileMenuLabelIds.length - 1;
            }
        } else if (keyCode == 56 || gameAction == 6) {
            _profileMenuCursor = (_profileMenuCursor + 1) % _profileMenuLabelIds.length;
        }
    }

    private void drawGameList(Graphics g) {
        drawBackground(g);
        drawTitleBar(g, midlet.font.lines[_gameListTitleId]);
        // Each game gets its own framed box _menuTopY tall, spaced half a space width apart, and
        // the whole stack is centred above the footer.
        int rowStep = _menuTopY + GameFont.spaceWidth / 2;
        int top = _menuTopY + _titleBarY + (getHeight() - _menuTopY - _titleBarY - rowStep * _gameListLabelIds.length - footerH) / 2;
        int width = computeButtonWidth(_gameListLabelIds);
        for (int row = 0; row < _gameListLabelIds.length; row++) {
            drawFramedBox(g, (getWidth() - width) / 2, top + rowStep * row, width, _menuTopY);
            if (row == _gameListCursor) {
                g.setClip(0, 0, getWidth(), getHeight());
                g.setColor(midlet.couleurCurseur);
                // The highlight fills the box inside its outline on all four sides.
                g.fillRect((getWidth() - width) / 2 + _boxBorder, top + rowStep * row + _boxBorder, width - 2 * _boxBorder, _menuTopY - 2 * _boxBorder);
            }
            midlet.font.drawCentered(g, getWidth() / 2, top + rowStep * row + 3, midlet.font.lines[_gameListLabelIds[row]]);
        }
    }

    private void handleGameListInput(int keyCode) {
        if (keyCode == 53 || gameAction == 8) {
            // The order matters: _menuIndex must be set before computeSuggestedLevel and
            // createSubScreen read it, and before setStep(15) measures that game's rules text.
            _menuIndex = _gameListCursor;
            _suggestedLevel = computeSuggestedLevel(_menuIndex, midlet.pref.currentProfile);
            _chosenLevel = _suggestedLevel;
            createSubScreen();
            setStep(15);
        } else if (keyCode == 50 || gameAction == 1) {
            _gameListCursor--;
            if (_gameListCursor < 0) {
                _gameListCursor = _gameListLabelIds.length - 1;
            }
        } else if (keyCode == 56 || gameAction == 6) {
            _gameListCursor = (_gameListCursor + 1) % _gameListLabelIds.length;
        }
    }

    /**
     * The rules text box sits under the title bar and the skill chart under it. Bars stand on a
     * baseline one text line above the chart's bottom, with the skill names centred on that line.
     */
    private void drawRules(Graphics g) {
        drawBackground(g);
        drawTitleBar(g, midlet.font.lines[_gameTitleIds[_menuIndex]]);
        g.setColor(boxColor);
        g.fillRect(0, _menuTopY + _titleBarY + _padding, getWidth(), _rulesTextHeight);
        midlet.font.drawWrapped(g, _textMargin, _menuTopY + _titleBarY + _padding + 1, getWidth() - _textMargin - spriteRects[9][2], _rulesTopLine, _rulesBottomLine,
                midlet.font.lines[_ruleTextIds[_menuIndex]]);
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(boxColor);
        g.fillRect(0, _menuTopY + _titleBarY + _rulesTextHeight + 2 * _padding, getWidth(), _rulesChartHeight);
        midlet.font.drawText(g, _padding, _menuTopY + _titleBarY + _rulesTextHeight + 2 * _padding, midlet.font.lines[23]);
        // Bars are spaced evenly across the screen: a 176 pixel screen gives 176 / 6 = 29, so bars
        // are centred at 29, 58, 87, 116 and 145.
        int spacing = getWidth() / (_skillLabelIds.length + 1);
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0, 0, 0);
        g.drawLine(0, _menuTopY + _titleBarY + _rulesTextHeight + 2 * _padding + _rulesChartHeight - GameFont.lineHeight, getWidth(),
                _menuTopY + _titleBarY + _rulesTextHeight + 2 * _padding + _rulesChartHeight - GameFont.lineHeight);
        for (int bar = 0; bar <= _skillLabelIds.length - 1; bar++) {
            midlet.font.drawCentered(g, spacing * (bar + 1), _menuTopY + _titleBarY + _rulesTextHeight + 2 * _padding + _rulesChartHeight - GameFont.lineHeight,
                    midlet.font.lines[_skillLabelIds[bar]]);
            g.setClip(0, 0, getWidth(), getHeight());
            g.setColor(_chartColors[bar]);
            // Each bar is 10 pixels wide and its height is the skill weight times graphBarWidth,
            // rising up from the baseline.
            g.fillRect(spacing * (bar + 1) - 5, _menuTopY + _titleBarY + _rulesTextHeight + 2 * _padding + _rulesChartHeight - GameFont.lineHeight
                    - GameData.skillWeights[_menuIndex][bar] * graphBarWidth, 10, GameData.skillWeights[_menuIndex][bar] * graphBarWidth);
            // The weight is printed above its bar only when it is non-zero, so empty skills show
            // only their label.
            if (GameData.skillWeights[_menuIndex][bar] != 0) {
                midlet.font.drawCentered(g, spacing * (bar + 1), _menuTopY + _titleBarY + _rulesTextHeight + 2 * _padding + _rulesChartHeight
                        - 2 * GameFont.lineHeight - GameData.skillWeights[_menuIndex][bar] * graphBarWidth,
                        Integer.toString(GameData.skillWeights[_menuIndex][bar]));
            }
        }
        if (_rulesLineCount > _rulesVisibleLines) {
            g.setClip(0, 0, getWidth(), getHeight());
            g.setColor(midlet.couleurTrait);
            g.drawLine(getWidth() - spriteRects[10][2] / 2 - 2, _menuTopY + _titleBarY + _padding,
                    getWidth() - spriteRects[10][2] / 2 - 2, _menuTopY + _titleBarY + _padding + _rulesTextHeight - 1);
            g.setColor(midlet.couleurCurseur);
            g.fillRect(getWidth() - spriteRects[10][2] / 2 - 3,
                    _menuTopY + _titleBarY + _padding + spriteRects[10][3]
                            + (_rulesTopLine - 1) * (_rulesTextHeight - 2 * spriteRects[10][3] / 2) / (_rulesLineCount - _rulesVisibleLines + 1), 3,
                    (_rulesTextHeight - 2 * spriteRects[10][3] / 2) / (_rulesLineCount - _rulesVisibleLines + 1));
            drawSprite(g, _mediumImges[7], spriteRects[9], getWidth() - spriteRects[9][2] - 1, _menuTopY + _titleBarY + _padding);
            drawSprite(g, _mediumImges[7], spriteRects[10], getWidth() - spriteRects[10][2] - 1,
                    _menuTopY + _titleBarY + _padding + _rulesTextHeight - spriteRects[10][3]);
        }
    }

    private void handleRulesInput(int keyCode) {
        // Select moves on to the level choice; up and down scroll the rules within their bounds.
        if (keyCode == 53 || gameAction == 8) {
            setStep(16);
        } else if (keyCode == 50 || gameAction == 1) {
            if (_rulesTopLine - 1 > 0) {
                _rulesTopLine--;
                _rulesBottomLine--;
            }
        } else if ((keyCode == 56 || gameAction == 6) && _rulesBottomLine + 1 <= _rulesLineCount) {
            _rulesTopLine++;
            _rulesBottomLine++;
        }
    }

    private void drawLevelChoice(Graphics g) {
        drawBackground(g);
        drawTitleBar(g, midlet.font.lines[_gameTitleIds[_menuIndex]]);
        // advice depends on how the suggested level compares to the estimated player level
        int advice;
        // The advice compares the two levels with a tolerance of one: suggested 3 against player 5
        // gives advice 0, 7 against 5 gives 2, and 4 against 5 gives 1.
        if (_suggestedLevel < _playerLevel - 1) {
            advice = 0;
        } else if (_suggestedLevel > _playerLevel + 1) {
            advice = 2;
        } else {
            advice = 1;
        }
        int adviceLines = GameFont.countLines(getWidth() - 2 * _textMargin - spriteRects[9][2] + 1, midlet.font.lines[_levelAdviceIds[advice]]);
        int adviceHeight = GameFont.lineHeight * adviceLines;
        // The advice block sits directly above the footer, and the slider is centred in the space
        // between the heading line and that block.
        int adviceTop = getHeight() - footerH - _margin - adviceHeight;
        int markerHeight = spriteRects[10][3];
        int sliderX = (getWidth() - _sliderWidth) / 2;
        int sliderY = _menuTopY + _titleBarY + _margin + GameFont.lineHeight + markerHeight + GameFont.lineHeight
                + (adviceTop - (_menuTopY + _titleBarY + _margin + GameFont.lineHeight) - _sliderHeight) / 2;
        g.setColor(boxColor);
        g.fillRect(0, _menuTopY + _titleBarY + _margin, getWidth(), GameFont.lineHeight);
        midlet.font.drawCentered(g, getWidth() / 2, _menuTopY + _titleBarY + _margin, midlet.font.lines[37]);
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(boxColor);
        g.fillRect(0, adviceTop, getWidth(), adviceHeight);
        midlet.font.drawWrapped(g, _textMargin, adviceTop, getWidth() - 2 * _textMargin - spriteRects[9][2] + 1, 1, adviceLines,
                midlet.font.lines[_levelAdviceIds[advice]]);
        // Sprites 5 and 6 are drawn as arrows just outside the slider's left and right ends, each
        // vertically centred on it.
        g.setClip(sliderX - spriteRects[5][2] - 1, sliderY + (_sliderHeight + 1 - spriteRects[5][3]) / 2, spriteRects[5][2], spriteRects[5][3]);
        g.drawImage(_mediumImges[7], sliderX - spriteRects[5][2] - 1 - spriteRects[5][0],
                sliderY + (_sliderHeight + 1 - spriteRects[5][3]) / 2 - spriteRects[5][1], 20);
        g.setClip(sliderX + (_sliderWidth + 1) + 1, sliderY + (_sliderHeight + 1 - spriteRects[6][3]) / 2, spriteRects[6][2], spriteRects[6][3]);
        g.drawImage(_mediumImges[7], sliderX + (_sliderWidth + 1) + 1 - spriteRects[6][0],
                sliderY + (_sliderHeight + 1 - spriteRects[6][3]) / 2 - spriteRects[6][1], 20);
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(255, 255, 255);
        g.fillRect(sliderX, sliderY, _sliderWidth, _sliderHeight);
        g.setColor(0, 0, 0);
        g.drawRect(sliderX, sliderY, _sliderWidth, _sliderHeight);
        g.setColor(boxColor);
        // The fill covers _chosenLevel cells: level 10 fills 140 of the 141 pixels and level 1
        // fills 14.
        g.fillRect(sliderX + 1, sliderY + 1, _chosenLevel * (_sliderCellWidth + 1), _sliderHeight - 1);
        g.setColor(0, 0, 0);
        for (int tick = _sliderFirstTick; tick < _sliderLastTick; tick++) {
            g.drawLine(sliderX + tick * (_sliderCellWidth + 1), sliderY, sliderX + tick * (_sliderCellWidth + 1), sliderY + _sliderTickHeight);
        }
        // The suggested level's number and marker are drawn first and the chosen level's after
        // them, so when both are equal the chosen marker covers the suggested one.
        midlet.font.drawCentered(g, sliderX + _suggestedLevel * (_sliderCellWidth + 1), sliderY - (GameFont.lineHeight + markerHeight),
                Integer.toString(_suggestedLevel));
        g.setClip(sliderX + _suggestedLevel * (_sliderCellWidth + 1) - spriteRects[15][2] / 2, sliderY - markerHeight, spriteRects[15][2],
                spriteRects[15][3]);
        g.drawImage(_mediumImges[7], sliderX + _suggestedLevel * (_sliderCellWidth + 1) - spriteRects[15][0] - spriteRects[15][2] / 2,
                sliderY - markerHeight - spriteRects[15][1], 20);
        midlet.font.drawCentered(g, sliderX + _chosenLevel * (_sliderCellWidth + 1), sliderY - (GameFont.lineHeight + markerHeight),
                Integer.toString(_chosenLevel));
        g.setClip(sliderX + _chosenLevel * (_sliderCellWidth + 1) - spriteRects[10][2] / 2, sliderY - markerHeight, spriteRects[10][2],
                spriteRects[10][3]);
        g.drawImage(_mediumImges[7], sliderX + _chosenLevel * (_sliderCellWidth + 1) - spriteRects[10][0] - spriteRects[10][2] / 2,
                sliderY - markerHeight - spriteRects[10][1], 20);
    }

    private void handleLevelChoiceInput(int keyCode) {
        if (keyCode == 53 || gameAction == 8) {
            // The level must be set before the board size is read, since the board origin is
            // computed from getBoardWidth and getBoardHeight right after.
            _subScreen.setLevel(_chosenLevel);
            // Centres the board horizontally, and vertically between the header strip and the
            // footer. For a 176 by 208 screen, a 39 pixel header, a 19 pixel footer and a 120 by
            // 100 board, the origin is (28, 39 + (208 - 39 - 19 - 100) / 2) = (28, 64).
            _subScreen.setOrigin((getWidth() - _subScreen.getBoardWidth()) / 2,
                    topBarHeight + (getHeight() - topBarHeight - footerH - _subScreen.getBoardHeight()) / 2);
            setStep(17);
        } else if (keyCode == 54 || gameAction == 5) {
            // Right raises the level up to 10, and left lowers it down to 1.
            _chosenLevel = Math.min(_chosenLevel + 1, 10);
        } else if (keyCode == 52 || gameAction == 2) {
            _chosenLevel = Math.max(_chosenLevel - 1, 1);
        }
    }

    private void drawAnswerRules(Graphics g) {
        drawBackground(g);
        drawTitleBar(g, midlet.font.lines[_gameTitleIds[_menuIndex]]);
        g.setColor(boxColor);
        g.fillRect(0, _menuTopY + _titleBarY + _margin, getWidth(), GameFont.lineHeight);
        midlet.font.drawCentered(g, getWidth() / 2, _menuTopY + _titleBarY + _margin, midlet.font.lines[48]);
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(boxColor);
        // The answer text box starts one title bar offset lower than the heading line, and
        // _answerTextHeight was measured to fit that gap.
        g.fillRect(0, _menuTopY + 2 * _titleBarY + _margin + GameFont.lineHeight, getWidth(), _answerTextHeight);
        midlet.font.drawWrapped(g, _textMargin, _menuTopY + 2 * _titleBarY + _margin + GameFont.lineHeight,
                getWidth() - 2 * _textMargin - spriteRects[9][2] + 1, _answerTopLine, _answerBottomLine, midlet.font.lines[_answerTextIds[_menuIndex]]);
        if (_answerLineCount > _answerVisibleLines) {
            g.setClip(0, 0, getWidth(), getHeight());
            g.setColor(midlet.couleurTrait);
            g.drawLine(getWidth() - spriteRects[10][2] / 2 - 2, _menuTopY + 2 * _titleBarY + _margin + GameFont.lineHeight,
                    getWidth() - spriteRects[10][2] / 2 - 2, _menuTopY + 2 * _titleBarY + _margin + GameFont.lineHeight + _answerTextHeight - 1);
            g.setColor(midlet.couleurCurseur);
            g.fillRect(getWidth() - spriteRects[10][2] / 2 - 3,
                    _menuTopY + 2 * _titleBarY + _margin + GameFont.lineHeight + spriteRects[10][3]
                            + (_answerTopLine - 1) * (_answerTextHeight - 2 * spriteRects[10][3] / 2) / (_answerLineCount - _answerVisibleLines + 1), 3,
                    (_answerTextHeight - 2 * spriteRects[10][3] / 2) / (_answerLineCount - _answerVisibleLines + 1));
            drawSprite(g, _mediumImges[7], spriteRects[9], getWidth() - spriteRects[9][2] - 1, _menuTopY + 2 * _titleBarY + _margin + GameFont.lineHeight);
            drawSprite(g, _mediumImges[7], spriteRects[10], getWidth() - spriteRects[10][2] - 1,
                    _menuTopY + 2 * _titleBarY + _margin + GameFont.lineHeight + _answerTextHeight - spriteRects[10][3]);
        }
        g.setClip(0, 0, getWidth(), getHeight());
    }

    private void handleAnswerRulesInput(int keyCode) {
        if (keyCode == 53 || gameAction == 8) {
            // Select starts play; setStep(14) marks the game as entered and calls the game
            // screen's start.
            setStep(14);
        } else if (keyCode == 50 || gameAction == 1) {
            if (_answerTopLine - 1 > 0) {
                _answerTopLine--;
                _answerBottomLine--;
            }
        } else if ((keyCode == 56 || gameAction == 6) && _answerBottomLine + 1 <= _answerLineCount) {
            _answerTopLine++;
            _answerBottomLine++;
        }
    }

    private void drawGame(Graphics g) {
        // The game screen paints over the shared game background, and the menus paint over both.
        drawGameBackground(g);
        if (_subScreen != null) {
            g.setClip(0, 0, getWidth(), getHeight());
            _subScreen.paint(g);
        }
        if (_menuOpen || _subMenuOpen) {
            g.setClip(0, 0, getWidth(), getHeight());
            // Tiles image 8 over the whole screen, with one extra column and row so partial tiles
            // cover the right and bottom edges.
            for (int col = 0; col < getWidth() / _mediumImges[8].getWidth() + 1; col++) {
                for (int row = 0; row < getHeight() / _mediumImges[8].getHeight() + 1; row++) {
                    g.drawImage(_mediumImges[8], col * _mediumImges[8].getWidth(), row * _mediumImges[8].getHeight(), 20);
                }
            }
            // The five-entry in-game menu is drawn unless the confirmation is open, in which case
            // a yes/no box under another title replaces it.
            if (!_subMenuOpen) {
                drawTitleBar(g, midlet.font.lines[1]);
                // Unlike the other menus, this box is centred without lifting it for the footer or
                // the padding.
                int top = _menuTopY + _titleBarY + (getHeight() - _menuTopY - _titleBarY - _rowH * _gameMenuLabelIds[boolToIndex(midlet.pref.soundOn)].length) / 2;
                int width = computeButtonWidth(_gameMenuLabelIds[boolToIndex(midlet.pref.soundOn)]);
                drawFramedBox(g, (getWidth() - width) / 2, top, width, _rowH * _gameMenuLabelIds[boolToIndex(midlet.pref.soundOn)].length + 2 * _boxPadding);
                for (int row = 0; row < _gameMenuLabelIds[boolToIndex(midlet.pref.soundOn)].length; row++) {
                    if (row == _gameMenuCursor) {
                        g.setClip(0, 0, getWidth(), getHeight());
                        g.setColor(midlet.couleurCurseur);
                        g.fillRect((getWidth() - width) / 2 + _boxBorder, _boxPadding + top + _rowH * row, width - 2 * _boxBorder, _rowH);
                    }
                    midlet.font.drawCentered(g, getWidth() / 2, _boxPadding + top + _rowH * row + GameFont.spaceWidth / 2,
                            midlet.font.lines[_gameMenuLabelIds[boolToIndex(midlet.pref.soundOn)][row]]);
                }
                return;
            }
            drawTitleBar(g, midlet.font.lines[111]);
            int top = _menuTopY + _titleBarY + (getHeight() - _menuTopY - _titleBarY - _rowH * _confirmLabelIds.length) / 2;
            int width = computeButtonWidth(_confirmLabelIds);
            drawFramedBox(g, (getWidth() - width) / 2, top, width, _rowH * _confirmLabelIds.length + 2 * _boxPadding);
            for (int row = 0; row < _confirmLabelIds.length; row++) {
                if (row == _confirmCursor) {
                    g.setClip(0, 0, getWidth(), getHeight());
                    g.setColor(midlet.couleurCurseur);
                    g.fillRect((getWidth() - width) / 2 + _boxBorder, _boxPadding + top + _rowH * row, width - 2 * _boxBorder, _rowH);
                }
                midlet.font.drawCentered(g, getWidth() / 2, _boxPadding + top + _rowH * row + GameFont.spaceWidth / 2, midlet.font.lines[_confirmLabelIds[row]]);
            }
        }
    }

    private void handleGameInput(int keyCode) {
        if (_menuOpen) {
            if (_subMenuOpen) {
                if (keyCode == 53 || gameAction == 8) {
                    // Confirming with row 0 carries out the menu entry that opened the
                    // confirmation. Restart clears results, applies the same level again and
                    // re-enters step 14, which calls start, before closing the menu; leaving opens
                    // the game list, whose setup closes the menu.
                    if (_confirmCursor == 0) {
                        System.out.println(new StringBuffer().append("Select_SsMenuGameoption : ").append(_gameMenuCursor).toString());
                        switch (_gameMenuCursor) {
                            case 3:
                                _subScreen.resetResults();
                                _subScreen.setLevel(_subScreen.level);
                                setStep(14);
                                setMenuOpen(false);
                                break;
                            case 4:
                                setStep(23);
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    // Row 1 closes only the confirmation and returns to the five-entry menu.
                    _subMenuOpen = false;
                    return;
                }
                if (keyCode == 50 || gameAction == 1) {
                    _confirmCursor--;
                    if (_confirmCursor < 0) {
                        _confirmCursor = _confirmLabelIds.length - 1;
                    }
                } else if (keyCode == 56 || gameAction == 6) {
                    _confirmCursor = (_confirmCursor + 1) % _confirmLabelIds.length;
                }
            } else {
                if (keyCode == 53 || gameAction == 8) {
                    switch (_gameMenuCursor) {
                        case 0:
                            setMenuOpen(false);
                            break;
                        case 1:
                            // The sound caption switches at once, because drawGame picks the label
                            // row by the sound flag.
                            midlet.pref.soundOn = !midlet.pref.soundOn;
                            if (midlet.pref.soundOn) {
                                playSound(0);
                                break;
                            }
                            stopSound();
                            break;
                        case 2:
                            // Help is opened while _gameEntered is still true, so its left key
                            // returns to step 14; _menuOpen is left as it is.
                            setStep(24);
                            break;
                        case 3:
                        case 4:
                            // The confirmation always opens on its first row.
                            _confirmCursor = 0;
                            _subMenuOpen = true;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (keyCode == 50 || gameAction == 1) {
                    _gameMenuCursor--;
                    if (_gameMenuCursor < 0) {
                        // Wrapping uses the length of the row for the current sound setting; both
                        // rows have five entries.
                        _gameMenuCursor = _gameMenuLabelIds[boolToIndex(midlet.pref.soundOn)].length - 1;
                    }
                } else if (keyCode == 56 || gameAction == 6) {
                    _gameMenuCursor = (_gameMenuCursor + 1) % _gameMenuLabelIds[boolToIndex(midlet.pref.soundOn)].length;
                }
            }
        } else {
            // With no menu open, every key that reaches here goes to the game screen.
            _subScreen.onKeyPressed(keyCode);
        }
    }

    private void drawLanguageMenu(Graphics g) {
        drawBackground(g);
        // The title is the prompt in the highlighted language, not the saved one, so it changes as
        // the cursor moves.
        drawTitleBar(g, GameFont.languagePrompts[_languageCursor]);
        int top = _menuTopY + _titleBarY + (getHeight() - _menuTopY - _titleBarY - _rowH * GameFont.languageNames.length) / 2 - _boxPadding - footerH / 2;
        int width = computeButtonWidth(GameFont.languageNames);
        drawFramedBox(g, (getWidth() - width) / 2, top, width, _rowH * GameFont.languageNames.length + 2 * _boxPadding);
        for (int row = 0; row < GameFont.languageNames.length; row++) {
            if (row == _languageCursor) {
                g.setClip(0, 0, getWidth(), getHeight());
                g.setColor(midlet.couleurCurseur);
                g.fillRect((getWidth() - width) / 2 + _boxBorder, _boxPadding + top + _rowH * row, width - 2 * _boxBorder, _rowH);
            }
            midlet.font.drawCentered(g, getWidth() / 2, _boxPadding + top + _rowH * row + GameFont.spaceWidth / 2, GameFont.languageNames[row]);
        }
    }

    private void handleLanguageMenuInput(int keyCode) {
        if (keyCode == 53 || gameAction == 8) {
            // Language text is reloaded only when the choice differs from the saved language.
            if (_languageCursor != midlet.pref.language) {
                midlet.pref.language = _languageCursor;
                midlet.font.loadLanguage(midlet.pref.language);
            }
            // After the first run the menu returns to the profile menu; during the first run it
            // continues to the sound menu.
            if (_finished) {
                setStep(10);
                return;
            }
            nextStep();
        } else if (keyCode == 50 || gameAction == 1) {
            _languageCursor--;
            if (_languageCursor < 0) {
                // The language count is fixed at five here and in the down branch, not taken from
                // GameFont.languageNames.
                _languageCursor = 4;
            }
            refreshLabels();
        } else if (keyCode == 56 || gameAction == 6) {
            _languageCursor = (_languageCursor + 1) % 5;
            refreshLabels();
        }
    }

    private void drawProfileList(Graphics g) {
        drawBackground(g);
        drawTitleBar(g, midlet.font.lines[70]);
        int top = _menuTopY + _titleBarY + (getHeight() - _menuTopY - _titleBarY - _rowH * GameData.profileCount) / 2 - _boxPadding - footerH / 2;
        // The box is as wide as text 69 plus spacing, or the screen minus 60 pixels, whichever is
        // larger.
        int width = Math.max(GameFont.textWidth(midlet.font.lines[69]) + 2 * GameFont.spaceWidth + 2 * _boxPadding, getWidth() - 2 * _offset);
        drawFramedBox(g, (getWidth() - width) / 2, top, width, _rowH * GameData.profileCount + 2 * _boxPadding);
        for (int row = 0; row < GameData.profileCount; row++) {
            // There is no separate cursor: the highlighted row is the current profile itself, so
            // moving it changes midlet.pref.currentProfile directly.
            if (row == midlet.pref.currentProfile) {
                g.setClip(0, 0, getWidth(), getHeight());
                g.setColor(midlet.couleurCurseur);
                g.fillRect((getWidth() - width) / 2 + _boxBorder, _boxPadding + top + _rowH * row, width - 2 * _boxBorder, _rowH);
            }
            midlet.font.drawCentered(g, getWidth() / 2, _boxPadding + top + _rowH * row + GameFont.spaceWidth / 2, midlet.pref.profileName(row));
        }
    }

    private void handleProfileListInput(int keyCode) {
        if (keyCode == 53 || gameAction == 8) {
            // a profile used for the first time goes to the settings screen
            if (midlet.pref.profileFields[midlet.pref.currentProfile][0] == 0) {
                midlet.pref.profileFields[midlet.pref.currentProfile][0] = 1;
                setStep(31);
                return;
            }
            // A profile used before goes straight to the main menu.
            setStep(6);
        } else if (keyCode == 50 || gameAction == 1) {
            // Up and down wrap over the GameData.profileCount profile slots.
            midlet.pref.currentProfile = midlet.pref.currentProfile - 1;
            if (midlet.pref.currentProfile < 0) {
                midlet.pref.currentProfile = GameData.profileCount - 1;
            }
        } else if (keyCode == 56 || gameAction == 6) {
            midlet.pref.currentProfile = (midlet.pref.currentProfile + 1) % GameData.profileCount;
        }
    }

    private void drawScoreGraph(Graphics g) {
        drawBackground(g);
        drawTitleBar(g, midlet.font.lines[142 + _profileView]);
        // Sprites 7 and 8 are drawn 10 pixels inside the left and right edges, vertically centred
        // on the title bar, beside the view title.
        g.setClip(10, _titleBarY + (GameFont.lineHeight + 2 * _boxBorder - spriteRects[7][3]) / 2, spriteRects[7][2], spriteRects[7][3]);
        g.drawImage(_mediumImges[7], 10 - spriteRects[7][0], _titleBarY + (GameFont.lineHeight + 2 * _boxBorder - spriteRects[7][3]) / 2 - spriteRects[7][1], 20);
        g.setClip(getWidth() - 10 - spriteRects[8][2], _titleBarY + (GameFont.lineHeight + 2 * _boxBorder - spriteRects[8][3]) / 2, spriteRects[8][2],
                spriteRects[8][3]);
        g.drawImage(_mediumImges[7], getWidth() - 10 - spriteRects[8][2] - spriteRects[8][0],
                _titleBarY + (GameFont.lineHeight + 2 * _boxBorder - spriteRects[8][3]) / 2 - spriteRects[8][1], 20);
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(boxColor);
        g.fillRect(_margin, _titleBarY + GameFont.lineHeight + 2 * _boxBorder + _margin, _scoreBoxWidth, _scoreBoxHeight);
        g.setColor(8215083);
        g.drawRect(_margin, _titleBarY + GameFont.lineHeight + 2 * _boxBorder + _margin, _scoreBoxWidth - 1, _scoreBoxHeight - 1);
        // The clip shows one third of the strip, and the image is shifted left by _arrowFrame
        // thirds, so frame 2 of a 60 pixel strip is drawn 40 pixels further left.
        g.setClip(2 * _margin, _titleBarY + GameFont.lineHeight + 2 * _boxBorder + 2 * _margin, _mediumImges[11].getWidth() / 3, _mediumImges[11].getHeight());
        g.drawImage(_mediumImges[11], 2 * _margin - _arrowFrame * _mediumImges[11].getWidth() / 3, _titleBarY + GameFont.lineHeight + 2 * _boxBorder + 2 * _margin, 20);
        // The score is stored in thousandths and shown with two decimals. For example, 12345 is
        // shown as "12.34 PTS", since the remainder 345 is divided by 10 and truncated, and 12050
        // as "12.05 PTS", since hundredths below ten get a leading zero.
        midlet.font.drawCentered(g, _margin + _scoreBoxWidth / 2, _titleBarY + GameFont.lineHeight + 2 * _boxBorder + 3 * _margin + _mediumImges[11].getHeight(),
                new StringBuffer().append(midlet.pref.profileScores[midlet.pref.currentProfile][_profileView] / 1000).append(".")
                .append((midlet.pref.profileScores[midlet.pref.currentProfile][_profileView]
                        - midlet.pref.profileScores[midlet.pref.currentProfile][_profileView] / 1000 * 1000) / 10 < 10 ? "0" : "")
                .append((midlet.pref.profileScores[midlet.pref.currentProfile][_profileView]
                        - midlet.pref.profileScores[midlet.pref.currentProfile][_profileView] / 1000 * 1000) / 10)
                .append(" PTS").toString());
        System.out.println(new StringBuffer().append("=============================== : mid_inst.pref.CurrentProfil = ")
                .append(midlet.pref.currentProfile).toString());
        System.out.println(new StringBuffer().append("=============================== : ProfilFctView = ").append(_profileView)
                .toString());
        System.out.println(new StringBuffer()
                .append("=============================== : mid_inst.pref.ProfilsValues[mid_inst.pref.CurrentProfil][ProfilFctView] = ")
                .append(midlet.pref.profileScores[midlet.pref.currentProfile][_profileView]).toString());
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(boxColor);
        g.fillRect(2 * _margin + _scoreBoxWidth, _titleBarY + GameFont.lineHeight + 2 * _boxBorder + _margin, getWidth() - (3 * _margin + _scoreBoxWidth), _scoreBoxHeight);
        g.setColor(8215083);
        g.drawRect(2 * _margin + _scoreBoxWidth, _titleBarY + GameFont.lineHeight + 2 * _boxBorder + _margin, getWidth() - (3 * _margin + _scoreBoxWidth) - 1,
                _scoreBoxHeight - 1);
        int plotX = 2 * _margin + _scoreBoxWidth + _plotMargin + _plotStep;
        // One cross per stored history point, up to the count kept for this profile and column.
        for (int point = 0; point < midlet.pref.historyCounts[midlet.pref.currentProfile][_profileView]; point++) {
            // Values are plotted up from the bottom of the score box as a share of 100000: a value
            // of 50000 lands halfway up the box and 100000 at its top edge.
            drawCross(g, plotX, _titleBarY + GameFont.lineHeight + 2 * _boxBorder + _margin + _scoreBoxHeight
                    - _scoreBoxHeight * midlet.pref.scoreHistory[midlet.pref.currentProfile][_profileView][point] / 100000);
            plotX = plotX + _plotMargin + _plotStep;
        }
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(boxColor);
        g.fillRect(_margin, _titleBarY + GameFont.lineHeight + 2 * _boxBorder + 2 * _margin + _scoreBoxHeight, getWidth() - 2 * _margin,
                getHeight() - (_titleBarY + GameFont.lineHeight + 2 * _boxBorder + 3 * _margin + _scoreBoxHeight + footerH));
        g.setColor(8215083);
        g.drawRect(_margin, _titleBarY + GameFont.lineHeight + 2 * _boxBorder + 2 * _margin + _scoreBoxHeight, getWidth() - 2 * _margin - 1,
                getHeight() - (_titleBarY + GameFont.lineHeight + 2 * _boxBorder + 3 * _margin + _scoreBoxHeight + footerH) - 1);
        System.out.println(new StringBuffer().append("ProfilGraphTopLine : ").append(_graphTopLine).toString());
        System.out.println(new StringBuffer().append("ProfilGraphBottomLine : ").append(_graphBottomLine).toString());
        // The grading text below comes from profileGrading for this profile, score and column, and
        // scrolls with the _graph* window.
        midlet.font.drawWrapped(g, _margin + 2, _titleBarY + GameFont.lineHeight + 2 * _boxBorder + 2 * _margin + _scoreBoxHeight,
                getWidth() - 2 * _margin - 2 - spriteRects[9][2], _graphTopLine, _graphBottomLine,
                midlet.font.lines[midlet.pref.profileGrading(midlet.pref.currentProfile,
                        midlet.pref.profileScores[midlet.pref.currentProfile][_profileView], _profileView)]);
        if (_graphLineCount > _graphVisibleLines) {
            g.setClip(0, 0, getWidth(), getHeight());
            g.setColor(midlet.couleurTrait);
            g.drawLine(getWidth() - spriteRects[10][2] / 2 - 2 - _margin, _titleBarY + GameFont.lineHeight + 2 * _boxBorder + 2 * _margin + _scoreBoxHeight,
                    getWidth() - spriteRects[10][2] / 2 - 2 - _margin,
                    _titleBarY + GameFont.lineHeight + 2 * _boxBorder + 2 * _margin + _scoreBoxHeight + _graphTextHeight - 1);
            g.setColor(midlet.couleurCurseur);
            g.fillRect(getWidth() - spriteRects[10][2] / 2 - 3 - _margin,
                    _titleBarY + GameFont.lineHeight + 2 * _boxBorder + 2 * _margin + _scoreBoxHeight + spriteRects[10][3]
                            + (_graphTopLine - 1) * (_graphTextHeight - 2 * spriteRects[10][3] / 2) / (_graphLineCount - _graphVisibleLines + 1),
                    3, (_graphTextHeight - 2 * spriteRects[10][3] / 2) / (_graphLineCount - _graphVisibleLines + 1));
            drawSprite(g, _mediumImges[7], spriteRects[9], getWidth() - spriteRects[9][2] - 1 - _margin,
                    _titleBarY + GameFont.lineHeight + 2 * _boxBorder + 2 * _margin + _scoreBoxHeight);
            drawSprite(g, _mediumImges[7], spriteRects[10], getWidth() - spriteRects[10][2] - 1 - _margin,
                    _titleBarY + GameFont.lineHeight + 2 * _boxBorder + 2 * _margin + _scoreBoxHeight + _graphTextHeight - spriteRects[10][3]);
        }
    }

    private void handleScoreGraphInput(int keyCode) {
        // Right and left cycle the column through 0 to 5 and redo the same setup as setStep(28),
        // since the trend frame and grading text both depend on the column.
        if (keyCode == 54 || gameAction == 5) {
            _profileView = (_profileView + 1) % 6;
            _arrowFrame = GameData.getTrendFrame(midlet.pref.scoreHistory[midlet.pref.currentProfile][_profileView]);
            _scoreBoxHeight = _mediumImges[11].getHeight() + GameFont.lineHeight + 3 * _margin;
            _scoreBoxWidth = Math.max(_mediumImges[11].getWidth() / 3, GameFont.textWidth("99.99 PTS")) + 2 * _margin;
            _graphLineCount = GameFont.countLines(getWidth() - 2 * _margin - 2 - spriteRects[9][2] + 1,
                    midlet.font.lines[midlet.pref.profileGrading(midlet.pref.currentProfile,
                            midlet.pref.profileScores[midlet.pref.currentProfile][_profileView], _profileView)]);
            _graphTextHeight = getHeight() - (_titleBarY + GameFont.lineHeight + 2 * _boxBorder + 3 * _margin + _scoreBoxHeight + footerH);
            _graphVisibleLines = (_graphTextHeight - 2) / GameFont.lineHeight;
            _graphBottomLine = _graphVisibleLines;
            _graphTopLine = 1;
        } else if (keyCode == 52 || gameAction == 2) {
            _profileView--;
            if (_profileView < 0) {
                _profileView = 5;
            }
            _arrowFrame = GameData.getTrendFrame(midlet.pref.scoreHistory[midlet.pref.currentProfile][_profileView]);
            _scoreBoxHeight = _mediumImges[11].getHeight() + GameFont.lineHeight + 3 * _margin;
            _scoreBoxWidth = Math.max(_mediumImges[11].getWidth() / 3, GameFont.textWidth("99.99 PTS")) + 2 * _margin;
            _graphLineCount = GameFont.countLines(getWidth() - 2 * _margin - 2 - spriteRects[9][2] + 1,
                    midlet.font.lines[midlet.pref.profileGrading(midlet.pref.currentProfile,
                            midlet.pref.profileScores[midlet.pref.currentProfile][_profileView], _profileView)]);
            _graphTextHeight = getHeight() - (_titleBarY + GameFont.lineHeight + 2 * _boxBorder + 3 * _margin + _scoreBoxHeight + footerH);
            _graphVisibleLines = (_graphTextHeight - 2) / GameFont.lineHeight;
            _graphBottomLine = _graphVisibleLines;
            _graphTopLine = 1;
        } else if (keyCode == 50 || gameAction == 1) {
            // Up and down scroll the grading text within the window bounds.
            if (_graphTopLine - 1 > 0) {
                _graphTopLine--;
                _graphBottomLine--;
            }
        } else if ((keyCode == 56 || gameAction == 6) && _graphBottomLine + 1 <= _graphLineCount) {
            _graphTopLine++;
            _graphBottomLine++;
        }
    }

    private void drawProfileSettings(Graphics g) {
        drawBackground(g);
        drawTitleBar(g, midlet.font.lines[71]);
        // Each setting row takes a _rowH line plus four space widths and twice the padding, and
        // the whole stack is centred below the title.
        int rowStep = _rowH + 2 * GameFont.spaceWidth + 2 * GameFont.spaceWidth + 2 * _boxPadding;
        int top = _menuTopY + _titleBarY + (getHeight() - _menuTopY - _titleBarY - rowStep * _settingLabelIds.length) / 2;
        int labelWidth = longestLabel(_settingLabelIds) + 2 * GameFont.spaceWidth + 2 * _boxPadding;
        int valueWidth = longestLabel(_settingValueIds) + 2 * GameFont.spaceWidth + 2 * _boxPadding;
        // The free width is split into fifths: the label box starts two fifths in, and the value
        // box one fifth further after the label. With 176 pixels, a 60 pixel label and a 40 pixel
        // value box, each gap is 15, so the label is at 30 and the value at 105.
        int gap = (getWidth() - labelWidth - valueWidth) / 5;
        for (int row = 0; row < _settingLabelIds.length; row++) {
            drawFramedBox(g, 2 * gap, top + rowStep * row, labelWidth, _menuTopY);
            if (row == _settingCursor) {
                g.setColor(midlet.couleurCurseur);
            } else {
                g.setColor(midlet.couleurFond);
            }
            g.fillRect(3 * gap + labelWidth, top + rowStep * row, valueWidth, _menuTopY);
            // The name row has no arrows; its value is edited letter by letter instead.
            if (row == 0) {
                // blinking underline below the letter being edited
                if (_editingName && _blinkVisible) {
                    g.setColor(0, 0, 0);
                    // The underline starts at the left edge of the centred name and moves 5 pixels
                    // plus half a space width per letter.
                    g.fillRect(3 * gap + labelWidth + valueWidth / 2 - GameFont.textWidth(settingValueText(row)) / 2 + _letterCursor * 5
                            + _letterCursor * GameFont.spaceWidth / 2, top + rowStep * row + _boxPadding + GameFont.lineHeight, 5, 2);
                }
            } else {
                // Rows 1 to 3 get sprite 7 left of the value box and sprite 8 right of it, as
                // hints that left and right change the value.
                g.setClip(3 * gap + labelWidth - spriteRects[7][2] - 1, top + rowStep * row + (_menuTopY - spriteRects[7][3]) / 2, spriteRects[7][2],
                        spriteRects[7][3]);
                g.drawImage(_mediumImges[7], 3 * gap + labelWidth - spriteRects[7][2] - 1 - spriteRects[7][0],
                        top + rowStep * row - spriteRects[7][1] + (_menuTopY - spriteRects[7][3]) / 2, 20);
                g.setClip(3 * gap + labelWidth + valueWidth + 1, top + rowStep * row + (_menuTopY - spriteRects[7][3]) / 2, spriteRects[8][2],
                        spriteRects[8][3]);
                g.drawImage(_mediumImges[7], 3 * gap + labelWidth + valueWidth + 1 - spriteRects[8][0],
                        top + rowStep * row - spriteRects[8][1] + (_menuTopY - spriteRects[7][3]) / 2, 20);
            }
            midlet.font.drawCentered(g, 2 * gap + labelWidth / 2, top + rowStep * row + _boxPadding, midlet.font.lines[_settingLabelIds[row]]);
            midlet.font.drawCentered(g, 3 * gap + labelWidth + valueWidth / 2, top + rowStep * row + _boxPadding, settingValueText(row));
        }
    }

    private void handleProfileSettingsInput(int keyCode) {
        if (keyCode == 53 || gameAction == 8) {
            // Select only toggles editing on the name row, and always restarts at the first
            // letter.
            if (_settingCursor == 0) {
                _editingName = !_editingName;
                _letterCursor = 0;
            }
            return;
        }
        if (keyCode == 54 || gameAction == 5) {
            switch (_settingCursor) {
                case 0:
                    // On the name row right moves to the next letter; the number is raised up to
                    // 99, the two-way field flips, and the last field cycles through the three
                    // values.
                    _letterCursor = (_letterCursor + 1) % 3;
                    break;
                case 1:
                    midlet.pref.profileFields[midlet.pref.currentProfile][2] = Math.min(midlet.pref.profileFields[midlet.pref.currentProfile][2] + 1, 99);
                    break;
                case 2:
                    midlet.pref.profileFields[midlet.pref.currentProfile][3] = (midlet.pref.profileFields[midlet.pref.currentProfile][3] + 1) % 2;
                    break;
                case 3:
                    midlet.pref.profileFields[midlet.pref.currentProfile][4] = (midlet.pref.profileFields[midlet.pref.currentProfile][4] + 1)
                            % _settingValueIds.length;
                    break;
                default:
                    break;
            }
            return;
        }
        if (keyCode == 52 || gameAction == 2) {
            switch (_settingCursor) {
                case 0:
                    // Left mirrors right: it moves to the previous letter, lowers the number down
                    // to 1, flips the two-way field the same way, and cycles the last field
                    // backward.
                    _letterCursor--;
                    if (_letterCursor < 0) {
                        _letterCursor = 2;
                    }
                    break;
                case 1:
                    midlet.pref.profileFields[midlet.pref.currentProfile][2] = Math.max(midlet.pref.profileFields[midlet.pref.currentProfile][2] - 1, 1);
                    break;
                case 2:
                    midlet.pref.profileFields[midlet.pref.currentProfile][3] = (midlet.pref.profileFields[midlet.pref.currentProfile][3] + 1) % 2;
                    break;
                case 3:
                    midlet.pref.profileFields[midlet.pref.currentProfile][4] = midlet.pref.profileFields[midlet.pref.currentProfile][4] - 1;
                    if (midlet.pref.profileFields[midlet.pref.currentProfile][4] < 0) {
                        midlet.pref.profileFields[midlet.pref.currentProfile][4] = _settingValueIds.length - 1;
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        if (keyCode == 50 || gameAction == 1) {
            // the name is three letters (1..26) packed as two decimal digits each
            if (_editingName) {
                // Letters are read from the stored name first, so each step starts from the saved
                // value.
                midlet.pref.loadNameLetters(_nameLetters, midlet.pref.currentProfile);
                // Up advances the letter and wraps 26 back to 1; down does the reverse and wraps 1
                // to 26.
                _nameLetters[_letterCursor] = _nameLetters[_letterCursor] + 1;
                if (_nameLetters[_letterCursor] >= 27) {
                    _nameLetters[_letterCursor] = 1;
                }
                // For example, letters 3, 1 and 20 are stored as 3 * 10000 + 1 * 100 + 20 = 30120.
                midlet.pref.profileFields[midlet.pref.currentProfile][1] = _nameLetters[0] * 10000 + _nameLetters[1] * 100 + _nameLetters[2];
                return;
            }
            // When not editing, up and down move between the four setting rows, wrapping at both
            // ends.
            _settingCursor--;
            if (_settingCursor < 0) {
                _settingCursor = _settingLabelIds.length - 1;
            }
        } else if (keyCode == 56 || gameAction == 6) {
            if (_editingName) {
                midlet.pref.loadNameLetters(_nameLetters, midlet.pref.currentProfile);
                _nameLetters[_letterCursor] = _nameLetters[_letterCursor] - 1;
                if (_nameLetters[_letterCursor] <= 0) {
                    _nameLetters[_letterCursor] = 26;
                }
                midlet.pref.profileFields[midlet.pref.currentProfile][1] = _nameLetters[0] * 10000 + _nameLetters[1] * 100 + _nameLetters[2];
                return;
            }
            _settingCursor = (_settingCursor + 1) % _settingLabelIds.length;
        }
    }

    private void drawSoundMenu(Graphics g) {
        drawBackground(g);
        drawTitleBar(g, midlet.font.lines[_soundTitleId]);
        int top = _menuTopY + _titleBarY + (getHeight() - _menuTopY - _titleBarY - _rowH * _soundLabelIds.length) / 2 - _boxPadding - footerH / 2;
        int width = computeButtonWidth(_soundLabelIds);
        drawFramedBox(g, (getWidth() - width) / 2, top, width, _rowH * _soundLabelIds.length + 2 * _boxPadding);
        for (int row = 0; row < _soundLabelIds.length; row++) {
            // The sound menu has no cursor of its own; the highlight shows the sound flag, which
            // up and down toggle.
            if (row == boolToIndex(midlet.pref.soundOn)) {
                g.setClip(0, 0, getWidth(), getHeight());
                g.setColor(midlet.couleurCurseur);
                g.fillRect((getWidth() - width) / 2 + _boxBorder, _boxPadding + top + _rowH * row, width - 2 * _boxBorder, _rowH);
            }
            midlet.font.drawCentered(g, getWidth() / 2, _boxPadding + top + _rowH * row + GameFont.spaceWidth / 2, midlet.font.lines[_soundLabelIds[row]]);
        }
    }

    private void handleSoundMenuInput(int keyCode) {
        if (keyCode == 53 || gameAction == 8) {
            // After the first run, confirming returns to the profile menu and stops the music if
            // sound was switched off.
            if (_finished) {
                if (midlet.pref.soundOn) {
                    setStep(10);
                } else {
                    stopSound();
                    setStep(10);
                }
            } else if (midlet.pref.currentProfile != -1) {
                setStep(30);
            } else {
                midlet.pref.currentProfile = 0;
                midlet.pref.profileFields[midlet.pref.currentProfile][0] = 1;
                setStep(31);
            }
            // The music starts on confirm whenever sound is on, in every branch above.
            if (midlet.pref.soundOn) {
                playSound(0);
            }
        } else if (keyCode == 50 || gameAction == 1) {
            midlet.pref.soundOn = !midlet.pref.soundOn;
        } else if (keyCode == 56 || gameAction == 6) {
            midlet.pref.soundOn = !midlet.pref.soundOn;
        }
    }

    private void drawResult(Graphics g) {
        drawBackground(g);
        drawTitleBar(g, midlet.font.lines[79]);
        g.setColor(boxColor);
        g.fillRect(0, _menuTopY + _titleBarY + _margin, getWidth(), GameFont.lineHeight * _subScreen.resultLabels.length);
        for (int row = 0; row < _subScreen.resultLabels.length; row++) {
            // values in seconds are stored in milliseconds and shown with one decimal
            if (_subScreen.resultUnits[row] == "s") {
                midlet.font.drawText(g, _padding, _menuTopY + _titleBarY + _margin + GameFont.lineHeight * row,
                        new StringBuffer().append(midlet.font.lines[_subScreen.resultLabels[row]]).append(" ")
                        .append(Integer.toString(_subScreen.results[row] / 1000)).append(".")
                        .append(Integer.toString(_subScreen.results[row] / 100 - _subScreen.results[row] / 1000 * 10)).append(" ")
                        .append(_subScreen.resultUnits[row]).toString());
            } else {
                midlet.font.drawText(g, _padding, _menuTopY + _titleBarY + _margin + GameFont.lineHeight * row,
                        new StringBuffer().append(midlet.font.lines[_subScreen.resultLabels[row]]).append(" ")
                        .append(Integer.toString(_subScreen.results[row])).append(" ").append(_subScreen.resultUnits[row]).toString());
            }
        }
        g.setClip(0, 0, getWidth(), getHeight());
        // The rating text box fills the space between the result lines and the footer, matching
        // _resultTextHeight from setStep(27).
        g.fillRect(0, _menuTopY + _titleBarY + 2 * _margin + GameFont.lineHeight * _subScreen.resultLabels.length, getWidth(),
                getHeight() - footerH - GameFont.lineHeight * _subScreen.resultLabels.length - 2 * _margin - (_menuTopY + _titleBarY + _margin));
        midlet.font.drawWrapped(g, _textMargin, _menuTopY + _titleBarY + 2 * _margin + GameFont.lineHeight * _subScreen.resultLabels.length,
                getWidth() - 2 * _textMargin - spriteRects[9][2] + 1, _resultTopLine, _resultBottomLine, midlet.font.lines[_subScreen.getRating()]);
        if (_resultLineCount > _resultVisibleLines) {
            g.setClip(0, 0, getWidth(), getHeight());
            g.setColor(midlet.couleurTrait);
            g.drawLine(getWidth() - spriteRects[10][2] / 2 - 2, _menuTopY + _titleBarY + 2 * _margin + GameFont.lineHeight * _subScreen.resultLabels.length,
                    getWidth() - spriteRects[10][2] / 2 - 2,
                    _menuTopY + _titleBarY + 2 * _margin + GameFont.lineHeight * _subScreen.resultLabels.length + _resultTextHeight - 1);
            g.setColor(midlet.couleurCurseur);
            g.fillRect(getWidth() - spriteRects[10][2] / 2 - 3,
                    _menuTopY + _titleBarY + 2 * _margin + GameFont.lineHeight * _subScreen.resultLabels.length + spriteRects[10][3]
                    + (_resultTopLine - 1) * (_resultTextHeight - 2 * spriteRects[10][3] / 2) / (_resultLineCount - _resultVisibleLines + 1), 3,
                    (_resultTextHeight - 2 * spriteRects[10][3] / 2) / (_resultLineCount - _resultVisibleLines + 1));
            drawSprite(g, _mediumImges[7], spriteRects[9], getWidth() - spriteRects[9][2] - 1,
                    _menuTopY + _titleBarY + 2 * _margin + GameFont.lineHeight * _subScreen.resultLabels.length);
            drawSprite(g, _mediumImges[7], spriteRects[10], getWidth() - spriteRects[10][2] - 1,
                    _menuTopY + _titleBarY + 2 * _margin + GameFont.lineHeight * _subScreen.resultLabels.length + _resultTextHeight - spriteRects[10][3]);
        }
        g.setClip(0, 0, getWidth(), getHeight());
    }

    private void handleResultInput(int keyCode) {
        // Only scrolling is handled here; leaving the result screen is done with the soft keys,
        // left to the game list and right to play the same level again.
        if (keyCode == 50 || gameAction == 1) {
            if (_resultTopLine - 1 > 0) {
                _resultTopLine--;
                _resultBottomLine--;
            }
        } else if ((keyCode == 56 || gameAction == 6) && _resultBottomLine + 1 <= _resultLineCount) {
            _resultTopLine++;
            _resultBottomLine++;
        }
    }

    private void handleSoftKey(int key) {
        switch (key) {
            case 0:
                // Left caption 0 means back to the main menu, except on the result screen, where
                // it leads to the game list.
                if (_leftLabel == 0) {
                    if (_step == 27) {
                        setStep(23);
                        return;
                    }
                    setStep(6);
                    return;
                }
                // Caption 1 opens the in-game menu on its first row.
                if (_leftLabel == 1) {
                    setMenuOpen(true);
                    _gameMenuCursor = 0;
                    return;
                }
                if (_leftLabel == 12) {
                    setStep(7);
                    return;
                }
                // Caption 15 goes back one screen, picked by the current step: in the game it
                // closes the confirmation first, then the menu, and from help it returns to the
                // game.
                if (_leftLabel == 15) {
                    switch (_step) {
                        case 4:
                        case 5:
                        case 26:
                            setStep(10);
                            break;
                        case 7:
                            setStep(6);
                            break;
                        case 14:
                            if (_subMenuOpen) {
                                _subMenuOpen = false;
                                break;
                            }
                            setMenuOpen(false);
                            break;
                        case 15:
                            setStep(23);
                            break;
                        case 16:
                            setStep(15);
                            break;
                        case 17:
                            setStep(16);
                            break;
                        case 24:
                            setStep(14);
                            break;
                        default:
                            break;
                    }
                    return;
                }
                break;
            case 1:
                return;
            case 2:
                // Right caption 14 skips the rest of the current title screen.
                if (_rightLabel == 14) {
                    nextStep();
                    return;
                }
                if (_rightLabel == 2) {
                    // Outside the game, caption 2 acts like pressing key 5 on the current screen,
                    // except on the settings screen, where it goes to the main menu. During play
                    // with no menu it reports the level as finished with argument 0, and with the
                    // menu open it confirms the highlighted entry.
                    if (_step != 14) {
                        if (_step == 31) {
                            setStep(6);
                            return;
                        }
                        keyPressed(53);
                        return;
                    }
                    if (!_menuOpen) {
                        _subScreen.onLevelFinished(0);
                        return;
                    }
                    keyPressed(53);
                    return;
                }
                // Captions 10 and 40 link the two help screens, steps 24 and 9, to each other.
                if (_rightLabel == 10) {
                    setStep(9);
                    return;
                }
                if (_rightLabel == 40) {
                    setStep(24);
                    return;
                }
                if (_rightLabel == 88) {
                    // Caption 88 replays the same level: results are cleared, the level is applied
                    // again, and step 14 calls start.
                    _subScreen.resetResults();
                    _subScreen.setLevel(_subScreen.level);
                    setStep(14);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing while a player is playing or sound is off. Track 0 loops forever and any other
     * track plays once.
     */
    private void playSound(int track) {
        if (HappyNeuron.instance.pref.soundOn) {
            // A player that is already playing is left alone, so repeated key presses do not
            // restart the music.
            if (player != null && player.getState() == Player.STARTED) {
                return;
            }
            try {
                // Any previous player is released before a new one is made; errors from releasing
                // are ignored.
                stopSound();
            } catch (Exception e) {}
            if (track == 0) {
                soundStream = getClass().getResourceAsStream("/midi/sound1.mid");
            } else {
                soundStream = getClass().getResourceAsStream("/midi/sound2.mid");
            }
            try {
                player = Manager.createPlayer(soundStream, "audio/midi");
                // The listener stops playback when the audio device is taken and restarts it when
                // the device returns, but only while sound is on.
                player.addPlayerListener(new PlayerListener() {
                    public final void playerUpdate(Player p, String event, Object eventData) {
                        if (HappyNeuron.instance.pref.soundOn) {
                            try {
                                if (event.equals("deviceUnavailable")) {
                                    p.stop();
                                } else if (event.equals("deviceAvailable")) {
                                    p.start();
                                }
                                return;
                            } catch (Exception e) {
                                return;
                            }
                        }
                    }
                });
                // A failure while creating or preparing the player is ignored; the start below
                // then fails quietly too.
                player.realize();
            } catch (Exception e) {}
            try {
                if (track == 0) {
                    // A loop count of -1 repeats the track without end; 1 plays it once.
                    player.setLoopCount(-1);
                } else {
                    player.setLoopCount(1);
                }
                player.start();
            } catch (Exception e) {}
        }
    }

    /**
     * Each step's errors are ignored. With no player, the first call throws and is caught, so
     * nothing happens; otherwise the player reference is cleared even if releasing it failed.
     */
    public final void stopSound() {
        try {
            player.stop();
            try {
                player.deallocate();
                player.close();
                soundStream.close();
            } catch (Exception e) {}
            player = null;
        } catch (Exception e) {}
    }

    public final void pauseGame() {
        // Left caption 1 is set only in step 14 with the menu closed, so the menu is opened only
        // when a game is running and not already paused.
        if (_step == 14 && _leftLabel == 1) {
            setMenuOpen(true);
            _gameMenuCursor = 0;
        }
    }

    public final void resumeGame() {
        // Music restarts only when sound is on; playSound keeps an already playing track.
        if (HappyNeuron.instance.pref.soundOn) {
            playSound(0);
        }
    }

    private void drawBackground(Graphics g) {
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(160, 98, 28);
        g.fillRect(0, 0, getWidth(), getHeight());
        // Anchor 36 (left, bottom) lays two copies of image 4 side by side along the bottom edge.
        g.drawImage(_mediumImges[4], 0, getHeight(), 36);
        g.drawImage(_mediumImges[4], _mediumImges[4].getWidth(), getHeight(), 36);
    }

    private void drawGameBackground(Graphics g) {
        drawBackground(g);
        // The header strip is filled, then sprite 3 is repeated along its bottom edge with one
        // extra copy to cover the remainder.
        g.setColor(214, 186, 138);
        g.fillRect(0, 0, getWidth(), topBarHeight);
        for (int col = 0; col < getWidth() / spriteRects[3][2] + 1; col++) {
            drawSprite(g, _mediumImges[7], spriteRects[3], col * spriteRects[3][2], topBarHeight - spriteRects[3][3]);
        }
        // Sprites 0 and 1 are the top corners; the side columns of sprites 4 and 2 start below
        // them at spriteRects[0][3] = 59 pixels and repeat to the bottom.
        drawSprite(g, _mediumImges[7], spriteRects[0], getWidth() - spriteRects[0][2], 0);
        drawSprite(g, _mediumImges[7], spriteRects[1], 0, 0);
        for (int row = 0; row < getHeight() / spriteRects[4][3] + 1; row++) {
            drawSprite(g, _mediumImges[7], spriteRects[4], 0, spriteRects[0][3] + row * spriteRects[4][3]);
        }
        for (int row = 0; row < getHeight() / spriteRects[2][3] + 1; row++) {
            drawSprite(g, _mediumImges[7], spriteRects[2], getWidth() - spriteRects[2][2], spriteRects[0][3] + row * spriteRects[2][3]);
        }
        // The current game's caption, picked by _subScreen.screenId, is wrapped between the two
        // corner pieces, showing up to ten lines.
        midlet.font.drawWrapped(g, spriteRects[0][2] + 3, -1, getWidth() - 2 * spriteRects[0][2], 1, 10,
                midlet.font.lines[_subScreen.screenId]);
    }

    private void drawWhiteBackground(Graphics g) {
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    /**
     * Fills the box, then draws three nested one-pixel outlines, so content must be inset by
     * _boxBorder (3) to stay clear of the frame.
     */
    private void drawFramedBox(Graphics g, int x, int y, int width, int height) {
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(boxColor);
        g.fillRect(x, y, width, height);
        g.setColor(125, 90, 43);
        g.drawRect(x, y, width - 1, height - 1);
        g.setColor(63, 170, 140);
        g.drawRect(x + 1, y + 1, width - 3, height - 3);
        g.setColor(125, 90, 43);
        g.drawRect(x + 2, y + 2, width - 5, height - 5);
    }

    private void drawTitleBar(Graphics g, String title) {
        // The box runs _boxBorder past both screen edges, so only its top and bottom frame lines
        // show.
        drawFramedBox(g, -_boxBorder, _titleBarY, getWidth() + 2 * _boxBorder, GameFont.lineHeight + 2 * _boxBorder);
        midlet.font.drawCentered(g, getWidth() / 2, _titleBarY + _boxBorder, title);
        g.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * Turns a flag into a row index: false gives 0 and true gives 1.
     */
    private static int boolToIndex(boolean flag) {
        if (flag) {
            return 1;
        }
        return 0;
    }

    /**
     * Clips to the rectangle's size at (x, y) and shifts the sheet by the rectangle's origin, so
     * only that rectangle appears with its corner at (x, y). The clip is left set, so callers
     * reset it before drawing anything larger.
     */
    private static final void drawSprite(Graphics g, Image image, int[] rect, int x, int y) {
        g.setClip(x, y, rect[2], rect[3]);
        g.drawImage(image, x - rect[0], y - rect[1], 20);
    }

    private int longestInList(String[] texts) {
        int widest = 0;
        for (int i = 0; i < texts.length; i++) {
            widest = Math.max(widest, GameFont.textWidth(texts[i]));
        }
        return widest;
    }

    private int longestLabel(int[] labelIds) {
        int widest = 0;
        for (int i = 0; i < labelIds.length; i++) {
            widest = Math.max(widest, GameFont.textWidth(midlet.font.lines[labelIds[i]]));
        }
        return widest;
    }

    /**
     * Takes the widest text plus two spaces and twice the padding, but never less than the screen
     * minus 60 pixels: on a 176 pixel screen short captions still get a 116 pixel box.
     */
    private int computeButtonWidth(String[] texts) {
        return Math.max(longestInList(texts) + 2 * GameFont.spaceWidth + 2 * _boxPadding, getWidth() - 2 * _offset);
    }

    /**
     * Same as the string version, but measures texts looked up by index in midlet.font.lines.
     */
    private int computeButtonWidth(int[] labelIds) {
        return Math.max(longestLabel(labelIds) + 2 * GameFont.spaceWidth + 2 * _boxPadding, getWidth() - 2 * _offset);
    }

    private void drawSoftKeys(Graphics g) {
        g.setClip(0, 0, getWidth(), getHeight());
        if (_rightLabel != -1) {
            // The right caption box sits flush with the bottom right corner and is sized to its
            // text plus the outline and two pixels.
            drawFramedBox(g, getWidth() - (GameFont.textWidth(midlet.font.lines[_rightLabel]) + 2 * _boxBorder + 2),
                    getHeight() - (GameFont.lineHeight + 2 * _boxBorder), GameFont.textWidth(midlet.font.lines[_rightLabel]) + 2 * _boxBorder + 2,
                    GameFont.lineHeight + 2 * _boxBorder);
            midlet.font.drawText(g, getWidth() - (GameFont.textWidth(midlet.font.lines[_rightLabel]) + _boxBorder + 1),
                    getHeight() - (GameFont.lineHeight + _boxBorder), midlet.font.lines[_rightLabel]);
            g.setClip(0, 0, getWidth(), getHeight());
        }
        if (_leftLabel != -1) {
            // The left caption box mirrors the right one at the bottom left corner.
            drawFramedBox(g, 0, getHeight() - (GameFont.lineHeight + 2 * _boxBorder), GameFont.textWidth(midlet.font.lines[_leftLabel]) + 2 * _boxBorder + 2,
                    GameFont.lineHeight + 2 * _boxBorder);
            midlet.font.drawText(g, _boxBorder + 1, getHeight() - (GameFont.lineHeight + _boxBorder), midlet.font.lines[_leftLabel]);
            g.setClip(0, 0, getWidth(), getHeight());
        }
    }

    /**
     * Shared by the three help screens. The height formula here must stay equal to the one setStep
     * uses for _helpTextHeight, or the scroll limits and the drawn box will disagree.
     */
    private void drawScrollText(Graphics g, int titleId, int textId, int topLine, int bottomLine, int visibleLines, int lineCount) {
        drawBackground(g);
        drawTitleBar(g, midlet.font.lines[titleId]);
        int height = getHeight() - (_menuTopY + 3 * _titleBarY + footerH);
        g.setColor(boxColor);
        g.fillRect(0, _menuTopY + 2 * _titleBarY, getWidth(), height);
        midlet.font.drawWrapped(g, _textMargin, _menuTopY + 2 * _titleBarY, getWidth() - 2 * _textMargin - spriteRects[9][2] + 1, topLine, bottomLine,
                midlet.font.lines[textId]);
        // Same scroll bar rule as the rules screen: a thumb sized and placed by the number of
        // window positions, with arrows at both ends of the track.
        if (lineCount > visibleLines) {
            g.setClip(0, 0, getWidth(), getHeight());
            g.setColor(midlet.couleurTrait);
            g.drawLine(getWidth() - spriteRects[10][2] / 2 - 2, _menuTopY + 2 * _titleBarY,
                    getWidth() - spriteRects[10][2] / 2 - 2, _menuTopY + 2 * _titleBarY + height - 1);
            g.setColor(midlet.couleurCurseur);
            g.fillRect(getWidth() - spriteRects[10][2] / 2 - 3,
                    _menuTopY + 2 * _titleBarY + spriteRects[10][3] + (topLine - 1) * (height - 2 * spriteRects[10][3] / 2) / (lineCount - visibleLines + 1), 3,
                    (height - 2 * spriteRects[10][3] / 2) / (lineCount - visibleLines + 1));
            g.setClip(getWidth() - spriteRects[9][2] - 1, _menuTopY + 2 * _titleBarY, spriteRects[9][2], spriteRects[9][3]);
            g.drawImage(_mediumImges[7], getWidth() - spriteRects[9][2] - spriteRects[9][0] - 1, _menuTopY + 2 * _titleBarY - spriteRects[9][1],
                    20);
            g.setClip(getWidth() - spriteRects[10][2] - 1, _menuTopY + 2 * _titleBarY + height - spriteRects[10][3], spriteRects[10][2],
                    spriteRects[10][3]);
            g.drawImage(_mediumImges[7], getWidth() - spriteRects[10][2] - spriteRects[10][0] - 1,
                    _menuTopY + 2 * _titleBarY + height - spriteRects[10][3] - spriteRects[10][1], 20);
        }
        g.setClip(0, 0, getWidth(), getHeight());
    }

    private void createSubScreen() {
        // Game indexes 0 to 4 each build one screen class; any other index leaves the previous
        // _subScreen in place.
        switch (_menuIndex) {
            case 0:
                _subScreen = new MemoryGame(this);
                return;
            case 1:
                _subScreen = new MenuScreen(this);
                return;
            case 2:
                _subScreen = new PairSumGame(this);
                return;
            case 3:
                _subScreen = new OptionScreen(this);
                return;
            case 4:
                _subScreen = new SequenceGame(this);
                break;
            default:
                break;
        }
    }

    /**
     * Each round walks from the last slot down, swapping it with a random slot at or below it. The
     * remainder of nextInt is between -(n-1) and n-1, so abs gives 0 to n-1. For a length of 4 the
     * picks come from 0..3, 0..2, 0..1 and 0..0. An empty array or zero rounds leaves the values
     * unchanged.
     */
    public static void shuffle(int rounds, int[] values) {
        Random random = new Random();
        for (int round = 0; round < rounds; round++) {
            for (int i = 0; i < values.length; i++) {
                int pick = Math.abs(random.nextInt() % (values.length - i));
                int swap = values[pick];
                values[pick] = values[values.length - 1 - i];
                values[values.length - 1 - i] = swap;
            }
        }
    }

    /**
     * Checks only the first count entries and stops at the first match; a count of 0 gives false.
     */
    public static boolean contains(int value, int[] values, int count) {
        boolean found = false;
        int i = 0;
        while (!found && i < count) {
            found = values[i] == value;
            i++;
        }
        return found;
    }

    /**
     * Returns the first matching index among the first count entries, or -1 if none matches or
     * count is 0.
     */
    public static int indexOf(int value, int[] values, int count) {
        int index = -1;
        for (int i = 0; index == -1 && i < count; i++) {
            if (values[i] == value) {
                index = i;
            }
        }
        return index;
    }

    private String settingValueText(int row) {
        switch (row) {
            case 0:
                return midlet.pref.profileName(midlet.pref.currentProfile);
            case 1:
                return String.valueOf(midlet.pref.profileFields[midlet.pref.currentProfile][2]);
            case 2:
                // A stored 0 shows as "M" and any other value as "F".
                if (midlet.pref.profileFields[midlet.pref.currentProfile][3] == 0) {
                    return "M";
                }
                return "F";
            case 3:
                // The stored value, kept between 0 and 2 by the settings handler, picks one of the
                // three value texts.
                return midlet.font.lines[_settingValueIds[midlet.pref.profileFields[midlet.pref.currentProfile][4]]];
            default:
                return "";
        }
    }

    /**
     * Key codes 49 to 57 are the characters '1' to '9' and map to their digits; every other code,
     * including '0' (48), maps to 0.
     */
    public static int keyToDigit(int keyCode) {
        switch (keyCode) {
            case 49:
                return 1;
            case 50:
                return 2;
            case 51:
                return 3;
            case 52:
                return 4;
            case 53:
                return 5;
            case 54:
                return 6;
            case 55:
                return 7;
            case 56:
                return 8;
            case 57:
                return 9;
            default:
                return 0;
        }
    }

    /**
     * Draws a three by three plus sign centred on (x, y) in the current colour.
     */
    private static void drawCross(Graphics g, int x, int y) {
        g.drawLine(x - 1, y, x + 1, y);
        g.drawLine(x, y - 1, x, y + 1);
    }

    // Estimates the player's level from the profile scores, then draws a level from the cumulative percentage table.
    private int computeSuggestedLevel(int game, int profile) {
        int weighted = 0;
        // When the count for this game is 10, the estimate is fixed at level 3 and returned
        // without a random draw.
        if (midlet.pref.unplayed[profile][game] == 10) {
            _playerLevel = 3;
            return 3;
        }
        Random random = new Random();
        for (int i = 0; i < GameData.skillWeights.length; i++) {
            // profileScores is indexed from 1 here, so column 0 is not part of the estimate. Each
            // score is cut to its whole thousands before weighting.
            weighted += GameData.skillWeights[_menuIndex][i] * (midlet.pref.profileScores[profile][i + 1] / 1000);
        }
        // The weighted sum is divided by 100 and one is added: a sum of 350 gives level 1 + 3 = 4.
        _playerLevel = 1 + weighted / 10 / 10;
        // An estimate outside 0 to 10 falls back to 5.
        if (_playerLevel < 0 || _playerLevel > 10) {
            _playerLevel = 5;
        }
        // The roll is 0 to 99, and the level returned is the first whose cumulative percentage in
        // the player's row is above it. With player level 1 and a roll of 40, the row {33, 63,
        // ...} fails at 33 and passes at 63, giving level 2.
        int roll = Math.abs(random.nextInt() % 100);
        for (int level = 0; level < 10; level++) {
            if (roll < percentageTable[_playerLevel - 1][level]) {
                return level + 1;
            }
        }
        return 5;
    }
}
