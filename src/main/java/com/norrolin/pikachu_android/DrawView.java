/*
 * Runs a pair-matching card game as a custom Android view: it sizes cards to the view, deals card
 * types into a bordered grid, draws it and turns taps into selections. Two cards of one type are
 * removed only when FindRoute links them through empty cells with at most two turns.
 * translateLevel then shifts cards by the level's pattern, and resetMap reshuffles when no pair
 * connects. CardMatrix, MatrixCardCreate, CardCountExist and RemainingCount describe one board and
 * must change together. Init must run before NewGame, which resumes or deals a board, and board,
 * score, lives, hints and level persist in shared preferences.
 */
package com.norrolin.pikachu_android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.androidanimations.library.YoYo;
import com.norrolin.pikachu_android.Animation.AnimtionLib;
import com.norrolin.pikachu_android.Animation.PulseAppAnimator;
import com.norrolin.pikachu_android.utils.GlobalTest;
import com.minotro.games.picachu.R;

import java.util.Random;

public class DrawView extends View {

    /**
     * Level number, starting at 0. configureLevel uses it for the round time, and Level % 9 picks
     * the shift pattern in translateLevel, so levels 0, 9, 18 and so on never shift cards.
     */
    public int Level;
    /**
     * Shared-preference keys. SAVE_MAP_PLAY holds the board as space-separated type ids in row
     * order with -1 for an empty cell; DrawBG writes it on every draw and NewGame reads it back.
     */
    public static final String SAVE_HIGH_SCORE = "highscore";
    public static final String SAVE_CURRENT_SCORE = "currentscore";
    public static final String SAVE_NAME_ITEM = "savenameitem";
    public static final String SAVE_LIFE = "savelife";
    public static final String SAVE_LEVEL_PLAY = "levelplay";
    public static final String SAVE_MAP_PLAY = "mapplay";
    public static final String SAVE_HINT = "savehint";
    /**
     * Score text colours indexed by mCombo; its seven entries cover every value from 0 to
     * MAX_COMBO, which is 6.
     */
    public final static int[] COMBO_TEXT_COLOR = new int[]{0xFFCCFF00, Color.GREEN, Color.CYAN
            , 0xFF007DFF, Color.MAGENTA, 0xFF7D007D, Color.RED};
    /**
     * These static fields are shared by every DrawView instance. Init sets drawPathWidth to a
     * tenth of the card height and builds both paints from it.
     */
    public static int drawPathWidth;
    public static Paint paintPath;
    /**
     * Lives and hints are static and persisted. saveCurrentScore writes mLife along with the
     * score, and NewGame reloads both, falling back to MAX_LIFE and MAX_HINT.
     */
    public static int mLife;
    public static int mHint;
    public static final int MAX_HINT = 3;
    /**
     * Consecutive-match counter used in the score bonus. CardClick raises it by one up to
     * MAX_COMBO, and it drops to 0 when the three-second timer in setTimeCombo finishes or two
     * cards of different types are tapped.
     */
    private int mCombo;
    private CountDownTimer mCountDownTimerCombo;
    public static final int MAX_LIFE = 3;
    /**
     * Starting values only: the constructor overwrites width and height, and Init recomputes
     * CardSizeH, CardSizeW and GameWidth from them. GameHight is never reassigned in this class,
     * so the board keeps 8 rows.
     */
    public static int GameWidth = 10;
    public static int GameHight = 8;
    public static int CardSizeW = 44;
    public static int CardSizeH = 54;
    public static int width = 550;
    public static int height = 750;
    /**
     * Cleared while a matched pair is being removed on the worker thread in CardClick.
     * onTouchEvent ignores taps, and hintGame and breakBall refuse to act, until resetMap or the
     * new-map branch sets it back to true.
     */
    public static boolean canSelect = true;
    private Context context;
    public static int currentScore = 0;
    public static int left;
    public static int top;
    public static final int MAX_COMBO = 6;
    public GamePlayFragment gamePlayFragment;
    public TextView tvBarScore;
    public static final String KEY_BOOM = "key_boom";
    public static Paint paintBoderSelect;
    public DrawPath drawPathView;

    /**
     * Drawable name prefixes for card themes. Every card, card background, focus and play
     * background resource is looked up as prefix plus a suffix, and NAME_HALLOWEN is the prefix
     * used when none is saved.
     */
    public static final String NAME_FRUIT = "fruit_";
    public static final String NAME_ANIMAL_1 = "animal_";
    public static final String NAME_ANIMAL_2 = "image_";
    public static String nameItem;
    public static final String NAME_HALLOWEN = "newyear_";


    /**
     * Copies of each card type on a fresh board. With CardNo = 2 * GameWidth this gives 8 *
     * GameWidth cards, exactly one per cell when the board has 8 rows: a 10-column board has 20
     * types, 80 cards and 80 cells.
     */
    int PicCount = 4;
    /**
     * One entry per card type, holding the flat positions (row * GameWidth + column, both counted
     * from 0 inside the border) where that type currently lies. Every grid change must add or
     * remove the matching position.
     */
    public CardPikachuData[] MatrixCardCreate;
    static int CardNo = 15;
    /**
     * Cards of each type still on the board; resetMap reshuffles exactly these counts.
     */
    int[] CardCountExist;

    private Bitmap[] CardImages;
    private int[] ImagePath;
    /**
     * Board grid indexed [row][column], with the playable cells at 1..GameHight and 1..GameWidth.
     * A value of 0 or more is a card type and -1 is empty. -2 is a temporary mark: a cell already
     * on the current route in FindRoute, or a slot waiting to be refilled in resetMap.
     */
    int[][] CardMatrix;

    private Bitmap cardBackground;
    private Bitmap cardFocus;
    /**
     * Selection state in grid coordinates: CardX/CardY is the first tapped card, and CurX/CurY is
     * the matched or hinted partner. 0 means none; that is a border cell, which DrawBG never
     * draws, so no focus tile appears.
     */
    Boolean CardSelected;
    int CardX;
    int CardY;
    int CurX;
    int CurY;
    /**
     * Cards still on the board. When a match brings it to 0, the level is complete.
     */
    int RemainingCount;
    /**
     * Route search buffers, sized to every grid cell since a route never revisits a cell. d, tX
     * and tY hold the route being explored, with tCount cells; rX and rY hold the shortest full
     * route found, with rCount cells.
     */
    Direction[] d;
    int rX[];
    int rY[];
    int tX[];
    int tY[];
    int tCount;
    int rCount;
    Boolean isDrawingPath = false;

    /**
     * width and height are written into static fields shared by all instances, and software layer
     * rendering is chosen before any drawing. Init must come before NewGame because NewGame fills
     * CardMatrix and MatrixCardCreate, which Init creates.
     */
    public DrawView(Context c, int width, int height, TextView tvBarScore, DrawPath drawPathView, GamePlayFragment gamePlayFragment) {
        super(c);
        this.gamePlayFragment = gamePlayFragment;
        this.width = width;
        this.height = height;
        context = c;
        this.tvBarScore = tvBarScore;
        this.drawPathView = drawPathView;
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        Init();
        NewGame();
    }

    /**
     * Derives the card size and the number of columns, then loads the theme bitmaps and allocates
     * the board and route arrays. Apart from the theme prefix, nothing here reads saved game
     * state.
     */
    private void Init() {
        Bitmap sizeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_1);
        // Cards fill the view height in GameHight rows, and the width keeps the aspect ratio of
        // image_1. For example, a 750-pixel view gives CardSizeH = 750 / 8 = 93. A 40 x 50 source
        // would then give CardSizeW = 40 * 93 / 50 = 74, and a 550-pixel width fits GameWidth =
        // 550 / 74 = 7 columns, with CardNo = 14 types.
        CardSizeH = height / GameHight;
        CardSizeW = sizeBitmap.getWidth() * CardSizeH / sizeBitmap.getHeight();
        GameWidth = width / CardSizeW;
        CardNo = GameWidth * 2;

        // Level is still 0 here, so this applies the first-level round time and pair count.
        configureLevel();
        // Posted so that the fragment's progress layout is resized later, on the UI thread, to the
        // board's pixel width CardSizeW * GameWidth.
        gamePlayFragment.layoutProgess.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams param = gamePlayFragment.layoutProgess.getLayoutParams();
                param.width = CardSizeW * GameWidth;
                gamePlayFragment.layoutProgess.setLayoutParams(param);
            }
        });

        CardImages = new Bitmap[CardNo];
        ImagePath = new int[CardNo];
        nameItem = SharedPreUtils.Companion.getInstance(context).getString(SAVE_NAME_ITEM, NAME_HALLOWEN);
        // getIdentifier resolves drawables by name at run time, so each theme prefix needs
        // matching bg_card_ and focus_ resources for the current GameConfig.backgroundType.
        int resIdBgCard = getResources().getIdentifier(nameItem + "bg_card_" + GameConfig.backgroundType, "drawable", context.getPackageName());
        cardBackground = BitmapFactory.decodeResource(context.getResources(), resIdBgCard);
        cardBackground = Bitmap.createScaledBitmap(cardBackground, CardSizeW, CardSizeH, false);
        int resIdCardFocus = getResources().getIdentifier(nameItem + "focus_" + GameConfig.backgroundType, "drawable", context.getPackageName());
        cardFocus = BitmapFactory.decodeResource(context.getResources(), resIdCardFocus);
        cardFocus = Bitmap.createScaledBitmap(cardFocus, CardSizeW, CardSizeH, false);
        Log.e("Devon", "Devon: " + CardNo);
        // Type index i - 1 uses the drawable named prefix + i, so a theme must provide images
        // 1..CardNo. Each image is stretched to exactly one card cell by BITMAP_RESIZER.
        for (int i = 1; i <= CardNo; i++) {
            ImagePath[i - 1] = getResources().getIdentifier(nameItem + i, "drawable", context.getPackageName());
            CardImages[i - 1] = BitmapFactory.decodeResource(getResources(), ImagePath[i - 1]);
            CardImages[i - 1] = BITMAP_RESIZER(CardImages[i - 1], CardSizeW, CardSizeH);
        }

        // Example: a 93-pixel card height gives a 9-pixel route stroke and a 4-pixel selection
        // border.
        drawPathWidth = CardSizeH / 10;

        paintPath = new Paint();
        paintPath.setColor(Color.GREEN);
        paintPath.setStrokeWidth(drawPathWidth);

        paintBoderSelect = new Paint();
        paintBoderSelect.setColor(Color.RED);
        paintBoderSelect.setStrokeWidth(drawPathWidth / 2);
        paintBoderSelect.setStyle(Paint.Style.STROKE);
        // board with a one-cell empty border on every side
        CardMatrix = new int[GameHight + 2][GameWidth + 2];
        MatrixCardCreate = new CardPikachuData[CardNo];
        // Each route buffer holds one entry per grid cell, border included; with 8 rows and 7
        // columns that is 10 * 9 = 90.
        rX = new int[(GameHight + 2) * (GameWidth + 2)];
        rY = new int[(GameHight + 2) * (GameWidth + 2)];
        tX = new int[(GameHight + 2) * (GameWidth + 2)];
        tY = new int[(GameHight + 2) * (GameWidth + 2)];
        d = new Direction[(GameHight + 2) * (GameWidth + 2)];

    }

    /**
     * Sets the round time in GamePlayFragment and GlobalTest.SO_CAP, the number of cards the deal
     * places as adjacent pairs. Below level 3 the time is 6 or 7 minutes depending on board size,
     * and branches that do not assign SO_CAP keep its earlier value. From level 3 there are no
     * forced pairs, and the time is 2.5 s per cell minus 15 s for every nine levels: 8 x 10 cells
     * at level 9 gives 200000 - 15000 = 185000 ms.
     */
    private void configureLevel() {
        if (Level < 3) {
            if (GameHight >= 8) {
                if (GameWidth >= 15) {
                    GlobalTest.SO_CAP = 14;
                    GamePlayFragment.Companion.setTIME_IN_ROUND(7 * 60 * 1000);
                } else if (GameWidth == 14) {
                    GamePlayFragment.Companion.setTIME_IN_ROUND(6 * 60 * 1000);
                    GlobalTest.SO_CAP = 8;
                } else {
                    GamePlayFragment.Companion.setTIME_IN_ROUND(6 * 60 * 1000);
                }
            } else {
                if (GameWidth >= 14) {
                    GlobalTest.SO_CAP = 8;
                    GamePlayFragment.Companion.setTIME_IN_ROUND(6 * 60 * 1000);
                } else {
                    GamePlayFragment.Companion.setTIME_IN_ROUND(6 * 60 * 1000);
                }
            }
        } else {
            GamePlayFragment.Companion.setTIME_IN_ROUND(GameWidth * GameHight * 2500 - (Level / 9) * 15 * 1000);
            GlobalTest.SO_CAP = 0;
        }
        Log.d("Marek", "Init() returned: " + GamePlayFragment.Companion.getTIME_IN_ROUND());

    }

    /**
     * Resumes the saved board if one matching the current size exists; otherwise it deals a new
     * one and resets score, lives and hints. Either way it clears the selection and rebuilds
     * CardMatrix, MatrixCardCreate and CardCountExist from scratch.
     */
    public void NewGame() {
        CardSelected = false;
        RemainingCount = 0;
        CardX = 0;
        CardY = 0;
        CurX = 0;
        CurY = 0;
        drawPathView.drawPath0();
        String mapPlay = SharedPreUtils.Companion.getInstance(context).getString(
                SAVE_MAP_PLAY, "");


        // Score, lives and hints are read here but kept only on the resume path; the deal path
        // below overwrites them with 0, MAX_LIFE and MAX_HINT.
        currentScore = SharedPreUtils.Companion.getInstance(context).getInt(
                SAVE_CURRENT_SCORE, 0);
        mLife = SharedPreUtils.Companion.getInstance(context).getInt(
                SAVE_LIFE, MAX_LIFE);
        mHint = SharedPreUtils.Companion.getInstance(context).getInt(SAVE_HINT, MAX_HINT);
        // Copies of each type still to be placed while dealing; CardCountExist keeps the totals.
        int[] CardCountDuplicate = new int[CardNo];

        CardCountExist = new int[CardNo];
        // Clearing the whole grid to -1, border included, lets FindRoute run routes around the
        // outside of the board.
        for (int i = 0; i < GameHight + 2; i++)
            for (int j = 0; j < GameWidth + 2; j++)
                CardMatrix[i][j] = -1;

        for (int i = 0; i < CardNo; i++) {
            CardCountExist[i] = 0;
            MatrixCardCreate[i] = new CardPikachuData(i);
        }
        String[] mapPlayArr = mapPlay.split(" ");
        // A saved map is used only when its token count equals the cell count. A map from a board
        // of another size, or no map at all, leads to a fresh deal.
        if (mapPlayArr.length == GameHight * GameWidth) {
            int mapPlayLevel = SharedPreUtils.Companion.getInstance(context).getInt(
                    SAVE_LEVEL_PLAY, 0);
            Level = mapPlayLevel; // cái này để để run màn trước đó
            // configureLevel runs again after Level is restored, so the round time and pair count
            // match the saved level rather than level 0.
            configureLevel();
            tvBarScore.setText(String.format("%05d", currentScore));
            gamePlayFragment.setHint(mHint);
            gamePlayFragment.setLife(mLife);
            for (int i = 0; i < GameHight; i++) {
                for (int j = 0; j < GameWidth; j++) {
                    // Tokens are in row order, so token GameWidth * i + j is row i + 1, column j +
                    // 1 of the grid. A token that is not an integer makes parseInt throw
                    // NumberFormatException.
                    int nextInt = Integer.parseInt(mapPlayArr[GameWidth * i + j]);
                    if (nextInt == -1) {
                        continue;
                    }

                    // Only non-empty cells are counted, so RemainingCount and the per-type tallies
                    // match the resumed board.
                    RemainingCount++;
                    CardMatrix[i + 1][j + 1] = nextInt;
                    CardCountExist[nextInt]++;
                    MatrixCardCreate[nextInt].add(i * GameWidth + j);
                }
            }
        } else {
            // Fresh board: every type starts with PicCount copies to place.
            for (int i = 0; i < CardNo; i++) {
                CardCountDuplicate[i] = PicCount;
                CardCountExist[i] = CardCountDuplicate[i];
            }

            // configureLevel runs before the test override below, so SO_CAP and the round time
            // come from the Level held before GlobalTest.LEVEL is applied.
            configureLevel();
            if (GlobalTest.IS_TEST) {
                Level = GlobalTest.LEVEL;
            }
            currentScore = 0;
            mLife = MAX_LIFE;
            mHint = MAX_HINT;
            gamePlayFragment.setHint(MAX_HINT);
            tvBarScore.setText(String.format("%05d", currentScore));
            gamePlayFragment.setLife(mLife);
            // saveCurrentScore also stores mLife, so the reset lives are persisted here too.
            saveCurrentScore(currentScore);
            gamePlayFragment.showHint();
            saveLevelPlay(Level); //lưu lại level cũ
            Random random = new Random();
            int soCap = GlobalTest.SO_CAP;
            // During dealing, RemainingCount is the full cell count and also the modulus for the
            // cell probing below.
            RemainingCount = GameWidth * GameHight;
            int i = 0;
            // Places soCap pairs of one type in neighbouring cells. A type is chosen at random; if
            // it has no copies left, the next type in cyclic order is tried. Two copies are taken,
            // so counts here only step 4, 2, 0. A random cell r and a random neighbour r1 are
            // tried, and r steps forward cyclically until both cells are empty.
            while (i < soCap) {
                int nIndexType = random.nextInt(CardNo); // thẻ random thứ i
                while (CardCountDuplicate[nIndexType] == 0) {
                    nIndexType++;
                    nIndexType %= CardNo;
                }
                CardCountDuplicate[nIndexType] -= 2; // số lần xuất hiện của thẻ nIndexType trừ đi 2
                int r = random.nextInt(RemainingCount);
                int r1 = findNextLocation(r);
                // Flat index r maps to grid cell [r / GameWidth + 1][r % GameWidth + 1]; with 10
                // columns, r = 23 is row 3, column 4.
                while (CardMatrix[r / GameWidth + 1][r % GameWidth + 1] != -1 || CardMatrix[r1 / GameWidth + 1][r1 % GameWidth + 1] != -1) {
                    r++;
                    r %= RemainingCount;
                    r1 = findNextLocation(r);
                }
                MatrixCardCreate[nIndexType].add(r);
                MatrixCardCreate[nIndexType].add(r1);
                CardMatrix[r / GameWidth + 1][r % GameWidth + 1] = nIndexType;
                CardMatrix[r1 / GameWidth + 1][r1 % GameWidth + 1] = nIndexType;
                i++;
            }
            // Fills the remaining RemainingCount - 2 * soCap cells one card at a time. It uses the
            // same cyclic search for a type with copies left and the same forward probe for an
            // empty cell.
            for (int j = 0; j < RemainingCount - soCap * 2; j++) {
                int nIndexType = random.nextInt(CardNo); // thẻ random thứ i
                while (CardCountDuplicate[nIndexType] == 0) {
                    nIndexType++;
                    nIndexType %= CardNo;
                }
                CardCountDuplicate[nIndexType] -= 1; // số lần xuất hiện của thẻ nIndexType trừ đi 1
                int r = random.nextInt(RemainingCount);
                while (CardMatrix[r / GameWidth + 1][r % GameWidth + 1] != -1) {
                    r++;
                    r %= RemainingCount;
                }
                MatrixCardCreate[nIndexType].add(r);
                CardMatrix[r / GameWidth + 1][r % GameWidth + 1] = nIndexType;
            }
        }
        CardSelected = false;

        gamePlayFragment.loadLineFire();

    }

    /**
     * Costs one life and deals a fresh board for the same level with the current SO_CAP, without
     * calling configureLevel or touching the score. The fragment is passed MAX_HINT, but mHint
     * itself is left unchanged.
     */
    public void resetLevel() {
        mLife--;
        gamePlayFragment.setLife(mLife);

        gamePlayFragment.setHint(MAX_HINT);
        CardSelected = false;
        RemainingCount = 0;
        CardX = 0;
        CardY = 0;
        CurX = 0;
        CurY = 0;
        drawPathView.drawPath0();

        int[] CardCountDuplicate = new int[CardNo];
        CardCountExist = new int[CardNo];
        for (int i = 0; i < GameHight + 2; i++)
            for (int j = 0; j < GameWidth + 2; j++)
                CardMatrix[i][j] = -1;

        for (int i = 0; i < CardNo; i++) {
            CardCountExist[i] = 0;
            MatrixCardCreate[i] = new CardPikachuData(i);
        }
        for (int i = 0; i < CardNo; i++) {
            CardCountDuplicate[i] = PicCount;
            CardCountExist[i] = CardCountDuplicate[i];
        }
        // Same two-stage deal as NewGame: soCap adjacent pairs first, then single cards into the
        // remaining empty cells.
        Random random = new Random();
        int soCap = GlobalTest.SO_CAP;
        RemainingCount = GameWidth * GameHight;
        int i = 0;
        while (i < soCap) {
            int nIndexType = random.nextInt(CardNo); // thẻ random thứ i
            while (CardCountDuplicate[nIndexType] == 0) {
                nIndexType++;
                nIndexType %= CardNo;
            }
            CardCountDuplicate[nIndexType] -= 2; // số lần xuất hiện của thẻ nIndexType trừ đi 2
            int r = random.nextInt(RemainingCount);
            int r1 = findNextLocation(r);
            while (CardMatrix[r / GameWidth + 1][r % GameWidth + 1] != -1 || CardMatrix[r1 / GameWidth + 1][r1 % GameWidth + 1] != -1) {
                r++;
                r %= RemainingCount;
                r1 = findNextLocation(r);
            }
            MatrixCardCreate[nIndexType].add(r);
            MatrixCardCreate[nIndexType].add(r1);
            CardMatrix[r / GameWidth + 1][r % GameWidth + 1] = nIndexType;
            CardMatrix[r1 / GameWidth + 1][r1 % GameWidth + 1] = nIndexType;
            i++;
        }
        for (int j = 0; j < RemainingCount - soCap * 2; j++) {
            int nIndexType = random.nextInt(CardNo); // thẻ random thứ i
            while (CardCountDuplicate[nIndexType] == 0) {
                nIndexType++;
                nIndexType %= CardNo;
            }
            CardCountDuplicate[nIndexType] -= 1; // số lần xuất hiện của thẻ nIndexType trừ đi 1
            int r = random.nextInt(RemainingCount);
            while (CardMatrix[r / GameWidth + 1][r % GameWidth + 1] != -1) {
                r++;
                r %= RemainingCount;
            }
            MatrixCardCreate[nIndexType].add(r);
            CardMatrix[r / GameWidth + 1][r % GameWidth + 1] = nIndexType;
        }

        CardSelected = false;
    }

    /**
     * Deals the board for a level just reached. configureLevel runs first, so the deal uses that
     * level's SO_CAP and the fragment gets its round time. Unlike NewGame, it leaves score, lives,
     * hints and the selection coordinates to the caller.
     */
    private void newMap() {
        configureLevel();
        int[] CardCountDuplicate = new int[CardNo];

        CardCountExist = new int[CardNo];
        for (int i = 0; i < GameHight + 2; i++)
            for (int j = 0; j < GameWidth + 2; j++)
                CardMatrix[i][j] = -1;

        for (int i = 0; i < CardNo; i++) {
            CardCountExist[i] = 0;
            MatrixCardCreate[i] = new CardPikachuData(i);
        }
        for (int i = 0; i < CardNo; i++) {
            CardCountDuplicate[i] = PicCount;
            CardCountExist[i] = CardCountDuplicate[i];
        }

        Random random = new Random();
        int soCap = GlobalTest.SO_CAP;
        RemainingCount = GameWidth * GameHight;
        int i = 0;
        while (i < soCap) {
            int nIndexType = random.nextInt(CardNo); // thẻ random thứ i
            while (CardCountDuplicate[nIndexType] == 0) {
                nIndexType++;
                nIndexType %= CardNo;
            }
            CardCountDuplicate[nIndexType] -= 2; // số lần xuất hiện của thẻ nIndexType trừ đi 2
            int r = random.nextInt(RemainingCount);
            int r1 = findNextLocation(r);
            while (CardMatrix[r / GameWidth + 1][r % GameWidth + 1] != -1 || CardMatrix[r1 / GameWidth + 1][r1 % GameWidth + 1] != -1) {
                r++;
                r %= RemainingCount;
                r1 = findNextLocation(r);
            }
            MatrixCardCreate[nIndexType].add(r);
            MatrixCardCreate[nIndexType].add(r1);
            CardMatrix[r / GameWidth + 1][r % GameWidth + 1] = nIndexType;
            CardMatrix[r1 / GameWidth + 1][r1 % GameWidth + 1] = nIndexType;
            i++;
        }
        for (int j = 0; j < RemainingCount - soCap * 2; j++) {
            int nIndexType = random.nextInt(CardNo); // thẻ random thứ i
            while (CardCountDuplicate[nIndexType] == 0) {
                nIndexType++;
                nIndexType %= CardNo;
            }
            CardCountDuplicate[nIndexType] -= 1; // số lần xuất hiện của thẻ nIndexType trừ đi 1
            int r = random.nextInt(RemainingCount);
            while (CardMatrix[r / GameWidth + 1][r % GameWidth + 1] != -1) {
                r++;
                r %= RemainingCount;
            }
            MatrixCardCreate[nIndexType].add(r);
            CardMatrix[r / GameWidth + 1][r % GameWidth + 1] = nIndexType;
        }

        CardSelected = false;
    }


    /**
     * Paints each occupied cell as a background tile, or as the focus tile for either selected
     * card, with the card image on top; empty cells are left blank. While drawing, it also builds
     * the board string in row order and saves it, so every redraw updates SAVE_MAP_PLAY.
     */
    private void DrawBG(Canvas canvas) {
        canvas.save();
        String mapPlay = "";
        for (int i = 1; i < GameHight + 1; i++)
            for (int j = 1; j < GameWidth + 1; j++) {
                // The board is right-aligned and top-aligned: column j starts GameWidth + 1 - j
                // card widths from the right edge. With width 550, 7 columns and 74-pixel cards,
                // column 1 starts at 550 - 7 * 74 = 32 and column 7 at 476, leaving a 32-pixel
                // margin on the left.
                int curX = width - (GameWidth + 1 - j) * CardSizeW;
                int curY = (i - 1) * CardSizeH;

                if (CardMatrix[i][j] == -1) {
                    mapPlay = mapPlay + "-1 ";
                } else {
                    mapPlay = mapPlay + CardMatrix[i][j] + " ";
                    // Only cells holding a card can get the focus tile, so the 0, 0 value that
                    // means no selection never shows.
                    if ((i == CardY && j == CardX) || (i == CurY && j == CurX)) {
                        canvas.drawBitmap(cardFocus, curX, curY,
                                null);
                    } else {
                        canvas.drawBitmap(cardBackground, curX, curY,
                                null);
                    }
                    canvas.drawBitmap(CardImages[CardMatrix[i][j]], curX, curY,
                            null);
                }
            }
        canvas.restore();
        // Runs on every draw, so the saved map follows each board change that is followed by an
        // invalidate or postInvalidate.
        saveMapPlay(mapPlay);
    }


    @Override
    public void onDraw(Canvas canvas) {
        DrawBG(canvas);
    }

    /**
     * Only ACTION_DOWN selects. Every event is consumed by returning true, and taps are ignored
     * while canSelect is false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!canSelect) {
                return true;
            }

            // Inverts DrawBG's right-aligned layout. With width 550, 7 columns and 74-pixel cards,
            // x = 500 gives (550 - 500) / 74 = 0 and X = 6, which is grid column 7. x = 10 in the
            // left margin gives 540 / 74 = 7 and X = -1, which is rejected.
            int X = GameWidth - (int) ((width - event.getX()) / CardSizeW) - 1;
            int Y = (int) (event.getY() / CardSizeH);

            // These checks allow X == GameWidth and Y == GameHight, which become border cells
            // after the + 1 below. Those cells hold -1, so CardClick returns at once.
            boolean x = X >= 0 && X <= GameWidth;
            boolean y = Y >= 0 && Y <= GameHight;
            if (x && y) {
                CardClick(X + 1, Y + 1);
            }
        }
        return true;
    }

    /**
     * Counts direction changes among P[1..N-1]. P[0] is the starting cell with Direction.None, so
     * the loop starts at 2 and the first move is not a turn. For example, [None, Left, Left, Up,
     * Up, Right] changes Left to Up and Up to Right, giving 2.
     */
    private int CountTurn(Direction[] P, int N) {
        int res = 0;
        for (int i = 2; i < N; i++) {
            if (P[i - 1] != P[i])
                res++;
        }
        return res;
    }

    // Depth-first search for the shortest route with at most two turns through empty cells
    private void FindRoute(int X1, int Y1, int x2, int y2, Direction HuongDC) {
        // Bounds include the border ring (columns 0 and GameWidth + 1, rows 0 and GameHight + 1),
        // so routes may leave the board and run along its outside.
        if (X1 < 0) {
            return;
        }
        if (X1 > GameWidth + 1) {
            return;
        }
        if (Y1 < 0) {
            return;
        }
        if (Y1 > GameHight + 1) {
            return;
        }
        // Only empty cells can be entered. Callers set both end cards to -1 before searching, so
        // the start and the target qualify, and they restore the cards afterwards.
        if (CardMatrix[Y1][X1] != -1)
        {
            return;
        }
        // The cell is recorded before the turn check so that CountTurn sees the move into it. A
        // route needing a third turn is dropped here, even when this cell is the target.
        tX[tCount] = X1;
        tY[tCount] = Y1;
        d[tCount] = HuongDC;
        if (CountTurn(d, tCount + 1) > 2) {
            return;
        }

        tCount++;

        // Marking the cell -2 keeps the current route from crossing itself; it is reset to -1 on
        // the way back.
        CardMatrix[Y1][X1] = -2;
        if (X1 == x2 && Y1 == y2) {
            // rCount counts cells including both ends, so a shorter route replaces any found
            // earlier. Every branch is still explored, so the result is the shortest route within
            // two turns.
            if (tCount < rCount) {
                rCount = tCount;

                for (int i = 0; i < tCount; i++) {
                    rX[i] = tX[i];
                    rY[i] = tY[i];
                }
            }

        } else {

            FindRoute(X1 - 1, Y1, x2, y2, Direction.Left);
            FindRoute(X1 + 1, Y1, x2, y2, Direction.Right);
            FindRoute(X1, Y1 - 1, x2, y2, Direction.Up);
            FindRoute(X1, Y1 + 1, x2, y2, Direction.Down);

        }
        // Backtracking: the cell leaves the route and becomes empty again, so other branches can
        // use it. Only -1 cells get this far, so restoring -1 returns the grid to its state before
        // the call.
        tCount--;
        CardMatrix[Y1][X1] = -1;
    }

    /**
     * Spends one stored boom to clear every card of the selected type. Returns false without
     * change when nothing is selected, a matched pair is still being removed, or no booms are left.
     */
    public boolean breakBall() {
        if(CardSelected && canSelect) {
            // Booms are a persisted count in shared preferences, starting at 3 when the key is
            // absent. One is spent before anything is removed.
            int boom = SharedPreUtils.Companion.getInstance(context).getInt(KEY_BOOM, 3);

            if (boom < 1) {
                return false;
            }
            SharedPreUtils.Companion.getInstance(context).saveInt(KEY_BOOM, boom - 1);

            CardCountExist[CardMatrix[CardY][CardX]] = 0;

            int cardType = CardMatrix[CardY][CardX];
            // Every card of the type is cleared from the grid using its stored positions. The list
            // is still intact when translateLevel runs.
            int cardNum = MatrixCardCreate[cardType].listPosition.size();
            for (int i = 0; i < cardNum; i++) {
                int removePos = MatrixCardCreate[cardType].listPosition.get(i);
                CardMatrix[removePos / GameWidth + 1][removePos % GameWidth + 1] = -1;
            }

            translateLevel();
            CardCountExist[cardType] = 0;
            // The count is taken from the list before clearData empties it; swapping these two
            // lines would leave RemainingCount unchanged.
            RemainingCount -= MatrixCardCreate[cardType].listPosition.size();
            MatrixCardCreate[cardType].clearData();

            CardSelected = false;

            CardX = 0;
            CardY = 0;
            CurX = 0;
            CurY = 0;
            invalidate();
            return true;
        }
        return false;
    }

    /**
     * Handles a tap on grid cell X, Y, with both counted from 1. The first tap selects a card, and
     * tapping it again deselects it. A second card of another type clears the selection and the
     * combo. A second card of the same type is matched when FindRoute connects the two.
     */
    private void CardClick(int X, int Y) {
        if (CardMatrix[Y][X] == -1) {
            return;
        }

        if (!CardSelected) {
            if (GameConfig.isSoundOn) {
                // The click sound plays on a new thread, and its MediaPlayer is released when the
                // sound completes.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.click);
                        mediaPlayer.start();
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mediaPlayer.release();
                            }
                        });
                    }
                }).start();
            }

            CardSelected = true;
            CurX = 0;
            CurY = 0;
            CardX = X;
            CardY = Y;
            drawPathView.drawPath0();
        } else {
            if (X == CardX && Y == CardY) {
                CardX = 0;
                CardY = 0;
                CurX = 0;
                CurY = 0;
                CardSelected = false;
            } else {
                if (CardMatrix[Y][X] == CardMatrix[CardY][CardX]) {

                    // Both cards are emptied for the search so that FindRoute can start on one and
                    // end on the other; they are then restored. The route runs from the second tap
                    // to the first.
                    int id = CardMatrix[Y][X];
                    CardMatrix[Y][X] = -1;
                    CardMatrix[CardY][CardX] = -1;
                    // rCount starts at Integer.MAX_VALUE so that any route found replaces it, and
                    // an unchanged value means there is no route.
                    rCount = Integer.MAX_VALUE;
                    tCount = 0;
                    FindRoute(X, Y, CardX, CardY, Direction.None);
                    CardMatrix[Y][X] = id;
                    CardMatrix[CardY][CardX] = id;
                    // A route was found. Taps are blocked until the removal thread finishes, the
                    // combo grows up to MAX_COMBO, its timer restarts, and the score is added with
                    // the new combo before the route is shown.
                    if (rCount != Integer.MAX_VALUE) {
                        canSelect = false;
                        GamePlayFragment.Companion.setHint(false);

                        if (mCombo < MAX_COMBO) mCombo++;
                        gamePlayFragment.btnHint.clearAnimation();
                        setTimeCombo();
                        gamePlayFragment.showHint();
                        addNewScore();
                        // Setting CurX/CurY makes DrawBG highlight both cards during the pause.
                        CurX = X;
                        CurY = Y;
                        drawPathView.drawPath(rCount, rX, rY);
                        // Removal runs on a separate thread, so the 400 ms pause that keeps the
                        // route visible does not block the UI thread. postInvalidate is the redraw
                        // call usable from a thread other than the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                isDrawingPath = true;
                                playComboSound();
                                postInvalidate();
                                try {
                                    Thread.sleep(400);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                isDrawingPath = false;

                                // Each card's type is read from the grid before its cell is
                                // cleared, and its flat position (X - 1) + (Y - 1) * GameWidth is
                                // removed from that type's list. Example: X = 4, Y = 3 on a
                                // 10-column board is position 23.
                                MatrixCardCreate[CardMatrix[CurY][CurX]].remove(CurX - 1 + (CurY - 1) * GameWidth);
                                MatrixCardCreate[CardMatrix[CardY][CardX]].remove(CardX - 1 + (CardY - 1) * GameWidth);
                                CardCountExist[CardMatrix[CurY][CurX]]--;
                                CardCountExist[CardMatrix[CardY][CardX]]--;
                                CardMatrix[CurY][CurX] = -1;
                                CardMatrix[CardY][CardX] = -1;

                                // translateLevel runs after both cells are empty and before the
                                // count changes, treating CardX/CardY and CurX/CurY as the freed
                                // cells.
                                translateLevel();

                                RemainingCount -= 2;

                                CardSelected = false;
                                drawPathView.drawPath();
                                // An empty board finishes the level: the new Level is saved, the
                                // saved map is emptied, and newMap deals the next board, which the
                                // following draw saves.
                                if (RemainingCount == 0) {
                                    Level++;
                                    saveLevelPlay(Level); //lưu lại màn mới -- level mới
                                    saveMapPlay("");
                                    newMap();
                                    postInvalidate();
                                    // Fragment views are updated on the UI thread. A hint is
                                    // returned, up to MAX_HINT, and every third level adds a life,
                                    // up to MAX_LIFE; reaching Level 3 gives a life if fewer than
                                    // 3 remain.
                                    gamePlayFragment.getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            gamePlayFragment.createLayoutLevel(Level + 1);
                                            gamePlayFragment.resetLineFire();
                                            if (mHint < MAX_HINT) {
                                                gamePlayFragment.setHint(++mHint);
                                            }
                                            if (Level > 0 && Level % 3 == 0 && mLife < MAX_LIFE) {
                                                gamePlayFragment.setLife(++mLife);
                                            }
                                        }
                                    });
                                    // Selection is re-enabled directly here because this branch
                                    // does not go through resetMap.
                                    canSelect = true;

                                    CardX = 0;
                                    CardY = 0;
                                    CurX = 0;
                                    CurY = 0;

                                } else {
                                    // resetMap reshuffles only when no pair can connect; in every
                                    // case it re-enables selection and clears the highlights.
                                    resetMap();
                                    postInvalidate();
                                }
                            }
                        }).start();

                    } else {
                        // No route between cards of the same type: the selection is dropped and
                        // the failure sound plays, but the combo and its timer are kept.
                        CardX = 0;
                        CardY = 0;
                        CardSelected = false;
                        CurX = 0;
                        CurY = 0;

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (GameConfig.isSoundOn) {
                                    MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.no);
                                    mediaPlayer.start();
                                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            mediaPlayer.release();
                                        }
                                    });
                                }

                            }
                        }).start();
                    }


                } else {
                    // Different types: besides the selection, the combo ends at once, its timer is
                    // cancelled, and the score colour returns to COMBO_TEXT_COLOR[0].
                    CardX = 0;
                    CardY = 0;
                    CardSelected = false;
                    CurX = 0;
                    CurY = 0;

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (GameConfig.isSoundOn) {
                                MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.no);
                                mediaPlayer.start();
                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        mediaPlayer.release();
                                    }
                                });
                            }
                        }
                    }).start();
                    if (mCountDownTimerCombo != null) {
                        mCountDownTimerCombo.cancel();
                    }
                    mCombo = 0;
                    AnimtionLib.translateTextColor(tvBarScore.getCurrentTextColor(), COMBO_TEXT_COLOR[0], tvBarScore);
                }


            }

        }

        // Redraws for the selection change; after a match, the worker thread redraws again through
        // postInvalidate.
        invalidate();
    }

    /**
     * Adds 4 points plus the combo, which CardClick has already raised. The first match in a chain
     * earns 5, and matches at MAX_COMBO earn 10. The new score is saved, the score layout pulses,
     * the text counts up from the old value, and its colour follows COMBO_TEXT_COLOR[mCombo].
     */
    private void addNewScore() {
        int oldScore = currentScore;
        DrawView.currentScore += 4 + mCombo;
        gamePlayFragment.setScorePlus(4 + mCombo);
        saveCurrentScore(currentScore);
        YoYo.with(new PulseAppAnimator()).duration(500).playOn(gamePlayFragment.getView().findViewById(R.id.layoutScore));
        AnimtionLib.animateTextView(oldScore, currentScore, tvBarScore);
        AnimtionLib.translateTextColor(tvBarScore.getCurrentTextColor(), COMBO_TEXT_COLOR[mCombo], tvBarScore);
    }

    /**
     * Applies the currently saved theme. The play background goes on this view's grandparent, so
     * the view must sit at least two levels deep. The card background, focus tile and every card
     * image are reloaded and resized as in Init, and the change-screen button is hidden for the
     * two animal themes.
     */
    public void callBackDraw() {
        View drawParent = ((View) getParent().getParent());
        nameItem = SharedPreUtils.Companion.getInstance(context).getString(SAVE_NAME_ITEM, NAME_HALLOWEN);

        if (nameItem.equals(NAME_ANIMAL_2) || nameItem.equals(NAME_ANIMAL_1)) {
            gamePlayFragment.btnChangeScreen.setVisibility(View.GONE);
        } else {
            gamePlayFragment.btnChangeScreen.setVisibility(View.VISIBLE);
        }

        int bgResource = getResources().getIdentifier(nameItem + "bg_play_" + GameConfig.backgroundType,
                "drawable", context.getPackageName());
        drawParent.setBackgroundResource(bgResource);

        int resIdBgCard = getResources().getIdentifier(nameItem + "bg_card_" + GameConfig.backgroundType,
                "drawable", context.getPackageName());
        cardBackground = BitmapFactory.decodeResource(context.getResources(), resIdBgCard);

        cardBackground = Bitmap.createScaledBitmap(cardBackground, CardSizeW, CardSizeH, false);

        int resIdCardFocus = getResources().getIdentifier(nameItem + "focus_" + GameConfig.backgroundType, "drawable", context.getPackageName());
        cardFocus = BitmapFactory.decodeResource(context.getResources(), resIdCardFocus);
        cardFocus = Bitmap.createScaledBitmap(cardFocus, CardSizeW, CardSizeH, false);

        for (int i = 1; i <= CardNo; i++) {
            ImagePath[i - 1] = getResources().getIdentifier(nameItem + i, "drawable", context.getPackageName());
            CardImages[i - 1] = BitmapFactory.decodeResource(getResources(), ImagePath[i - 1]);
            CardImages[i - 1] = BITMAP_RESIZER(CardImages[i - 1], CardSizeW, CardSizeH);
        }
        invalidate();
    }

    /**
     * Scans types in order and, within each type, every pair of stored positions, until FindRoute
     * connects one. That pair is highlighted through CardX/CardY and CurX/CurY and its route is
     * drawn. CardSelected stays false, so the next tap starts a new selection. Returns false while
     * a match is being removed or when no pair connects.
     */
    public boolean hintGame() {
        CardSelected = false;

        if (!canSelect) {
            return false;
        }
        for (int i = 0; i < CardNo; i++) {
            if (MatrixCardCreate[i].count > 0) {
                for (int j = 0; j < MatrixCardCreate[i].count - 1; j++) {
                    for (int k = j + 1; k < MatrixCardCreate[i].count; k++) {
                        int source1 = MatrixCardCreate[i].listPosition.get(j);
                        int source2 = MatrixCardCreate[i].listPosition.get(k);
                        rCount = Integer.MAX_VALUE;
                        tCount = 0;
                        // A position converts to a grid cell as row position / GameWidth + 1 and
                        // column position % GameWidth + 1. Both cells are emptied for the search
                        // and then restored with the saved type.
                        int tempCardType = CardMatrix[source1 / GameWidth + 1][source1 % GameWidth + 1];
                        CardMatrix[source1 / GameWidth + 1][source1 % GameWidth + 1] = -1;
                        CardMatrix[source2 / GameWidth + 1][source2 % GameWidth + 1] = -1;
                        FindRoute(source1 % GameWidth + 1, source1 / GameWidth + 1, source2 % GameWidth + 1, source2 / GameWidth + 1, Direction.None);
                        CardMatrix[source1 / GameWidth + 1][source1 % GameWidth + 1] = tempCardType;
                        CardMatrix[source2 / GameWidth + 1][source2 % GameWidth + 1] = tempCardType;
                        if (rCount != Integer.MAX_VALUE) {
                            CardY = source1 / GameWidth + 1;
                            CardX = source1 % GameWidth + 1;
                            CurY = source2 / GameWidth + 1;
                            CurX = source2 % GameWidth + 1;
                            drawPathView.drawPath(rCount, rX, rY);
                            invalidate();
                            return true;
                        }

                    }

                }
            }

        }
        return false;

    }
    /**
     * Reports whether any pair of same-type cards can be connected, using the same pair scan and
     * search as hintGame but leaving the selection alone. It still overwrites rCount and the route
     * buffers. A board with no cards gives false.
     */
    public boolean checkExistDuongDi() {

        for (int i = 0; i < CardNo; i++) {
            if (MatrixCardCreate[i].count > 0) {
                for (int j = 0; j < MatrixCardCreate[i].count - 1; j++) {
                    for (int k = j + 1; k < MatrixCardCreate[i].count; k++) {
                        int source1 = MatrixCardCreate[i].listPosition.get(j);
                        int source2 = MatrixCardCreate[i].listPosition.get(k);
                        rCount = Integer.MAX_VALUE;
                        tCount = 0;
                        int tempCardType = CardMatrix[source1 / GameWidth + 1][source1 % GameWidth + 1];
                        CardMatrix[source1 / GameWidth + 1][source1 % GameWidth + 1] = -1;
                        CardMatrix[source2 / GameWidth + 1][source2 % GameWidth + 1] = -1;
                        FindRoute(source1 % GameWidth + 1, source1 / GameWidth + 1, source2 % GameWidth + 1, source2 / GameWidth + 1, Direction.None);
                        CardMatrix[source1 / GameWidth + 1][source1 % GameWidth + 1] = tempCardType;
                        CardMatrix[source2 / GameWidth + 1][source2 % GameWidth + 1] = tempCardType;
                        if (rCount != Integer.MAX_VALUE) {
                            return true;
                        }

                    }

                }
            }

        }
        return false;

    }

    // Reshuffles the remaining cards until at least one pair can be connected
    public void resetMap() {
        // Each pass keeps the per-type counts but moves the cards to random occupied cells,
        // repeating until a connectable pair exists.
        while (!checkExistDuongDi()) {
            int[] tempCardMatrix = new int[CardNo];
            int count = 0;
            for (int i = 0; i < CardNo; i++) {
                tempCardMatrix[i] = CardCountExist[i];
                count += CardCountExist[i];
                MatrixCardCreate[i].clearData();
            }
            // Occupied cells become -2 slots, so cards are dealt only into cells that held a card
            // and empty cells stay empty. The row loop also reaches border row GameHight + 1,
            // where only cells holding a card would be marked.
            for (int i = 1; i <= GameHight + 1; i++)
                for (int j = 1; j < GameWidth + 1; j++) {
                    if (CardMatrix[i][j] != -1) {
                        CardMatrix[i][j] = -2;
                    }
                }
            Random random = new Random();
            // count is the sum of CardCountExist. Each card takes the next -2 slot at or after a
            // random start, wrapping around the board.
            for (int i = 0; i < count; i++) {
                int nIndexType = random.nextInt(CardNo); // thẻ random thứ i
                while (tempCardMatrix[nIndexType] == 0) {
                    nIndexType++;
                    nIndexType %= CardNo;
                }
                tempCardMatrix[nIndexType]--; // số lần xuất hiện của thẻ nIndexType trừ đi 1
                int r = random.nextInt(GameWidth * GameHight);
                while (CardMatrix[r / GameWidth + 1][r % GameWidth + 1] != -2) {
                    r++;
                    r %= GameWidth * GameHight;
                }
                CardMatrix[r / GameWidth + 1][r % GameWidth + 1] = nIndexType;
                MatrixCardCreate[nIndexType].add(r);
            }
        }

        // Selection is re-enabled only once a playable board exists. postInvalidate is used
        // because CardClick calls this from its worker thread.
        canSelect = true;
        CardX = 0;
        CardY = 0;
        CurX = 0;
        CurY = 0;
        postInvalidate();

    }

    /**
     * Stores a board string such as the one DrawBG builds. CardClick also writes an empty map here
     * when a level is cleared.
     */
    public void saveMapPlay(String mapPlay) {
        SharedPreUtils.Companion.getInstance(context).saveString(
                SAVE_MAP_PLAY, mapPlay);
    }

    public void saveLevelPlay(int levelPlay) {
        SharedPreUtils.Companion.getInstance(context).saveInt(
                SAVE_LEVEL_PLAY, levelPlay);

    }

    /**
     * Saves the given score together with the current mLife, so every score change also persists
     * the lives.
     */
    public void saveCurrentScore(int currentScore) {
        SharedPreUtils.Companion.getInstance(context).saveInt(
                SAVE_CURRENT_SCORE, currentScore);
        SharedPreUtils.Companion.getInstance(context).saveInt(
                SAVE_LIFE, mLife);

    }

    // Shifts the remaining cards into the freed cells according to the level's movement pattern
    public void translateLevel() {
        // Level % 9 picks the pattern: 1 moves everything above each freed cell down one row, and
        // 3 moves everything below it up one row. 2 and 4 slide the unbroken run of cards beside
        // each freed cell one column left or right, 5 to 8 compact the half of the row or column
        // holding the freed cell, and 0 leaves the board as it is. Each move updates the grid and
        // the type's position list together.
        switch (Level % 9) {
            case 1:

                // The upper of the two freed cells is processed first. In a shared column, doing
                // the lower one first would drop a card into the upper freed cell, and the upper
                // cell's own shift would then overwrite it with the emptied cell above.
                if (CurY < CardY) {
                    // Each cell from the freed row up to row 1 takes the value above it, and row 1
                    // takes border row 0, which is -1. A card moving from row i - 1 to row i
                    // changes from flat position (i - 2) * GameWidth + x - 1 to (i - 1) *
                    // GameWidth + x - 1.
                    for (int i = CurY; i > 0; i--) {
                        if (CardMatrix[i - 1][CurX] != -1) {
                            MatrixCardCreate[CardMatrix[i - 1][CurX]].remove((i - 1 - 1) * GameWidth + CurX - 1);
                            MatrixCardCreate[CardMatrix[i - 1][CurX]].add((i - 1) * GameWidth + CurX - 1);
                        }
                        CardMatrix[i][CurX] = CardMatrix[i - 1][CurX];
                    }

                    for (int i = CardY; i > 0; i--) {
                        if (CardMatrix[i - 1][CardX] != -1) {
                            MatrixCardCreate[CardMatrix[i - 1][CardX]].remove((i - 1 - 1) * GameWidth + CardX - 1);
                            MatrixCardCreate[CardMatrix[i - 1][CardX]].add((i - 1) * GameWidth + CardX - 1);
                        }
                        CardMatrix[i][CardX] = CardMatrix[i - 1][CardX];
                    }
                } else {
                    for (int i = CardY; i > 0; i--) {
                        if (CardMatrix[i - 1][CardX] != -1) {
                            MatrixCardCreate[CardMatrix[i - 1][CardX]].remove((i - 1 - 1) * GameWidth + CardX - 1);
                            MatrixCardCreate[CardMatrix[i - 1][CardX]].add((i - 1) * GameWidth + CardX - 1);
                        }
                        CardMatrix[i][CardX] = CardMatrix[i - 1][CardX];
                    }

                    for (int i = CurY; i > 0; i--) {
                        if (CardMatrix[i - 1][CurX] != -1) {
                            MatrixCardCreate[CardMatrix[i - 1][CurX]].remove((i - 1 - 1) * GameWidth + CurX - 1);
                            MatrixCardCreate[CardMatrix[i - 1][CurX]].add((i - 1) * GameWidth + CurX - 1);
                        }
                        CardMatrix[i][CurX] = CardMatrix[i - 1][CurX];
                    }
                }
                break;
            case 2:
                // The right cell goes first, so in a shared row its gap is already closed when the
                // left cell's slide reaches it, and that slide does not stop there.
                if (CardX > CurX) {
                    // Cards to the right of the freed cell slide left one column until the first
                    // empty cell, at the latest the right border at GameWidth + 1. Cards beyond a
                    // gap stay where they are.
                    for (int i = CardX; i < GameWidth + 1; i++) {
                        if (CardMatrix[CardY][i + 1] == -1) {
                            break;
                        }
                        MatrixCardCreate[CardMatrix[CardY][i + 1]].remove((CardY - 1) * GameWidth + i);
                        MatrixCardCreate[CardMatrix[CardY][i + 1]].add((CardY - 1) * GameWidth + i - 1);
                        CardMatrix[CardY][i] = CardMatrix[CardY][i + 1];
                        CardMatrix[CardY][i + 1] = -1;
                    }
                    for (int i = CurX; i < GameWidth + 1; i++) {
                        if (CardMatrix[CurY][i + 1] == -1) {
                            break;
                        }
                        MatrixCardCreate[CardMatrix[CurY][i + 1]].remove((CurY - 1) * GameWidth + i);
                        MatrixCardCreate[CardMatrix[CurY][i + 1]].add((CurY - 1) * GameWidth + i - 1);
                        CardMatrix[CurY][i] = CardMatrix[CurY][i + 1];
                        CardMatrix[CurY][i + 1] = -1;
                    }
                } else {
                    for (int i = CurX; i < GameWidth + 1; i++) {
                        if (CardMatrix[CurY][i + 1] == -1) {
                            break;
                        }
                        MatrixCardCreate[CardMatrix[CurY][i + 1]].remove((CurY - 1) * GameWidth + i);
                        MatrixCardCreate[CardMatrix[CurY][i + 1]].add((CurY - 1) * GameWidth + i - 1);
                        CardMatrix[CurY][i] = CardMatrix[CurY][i + 1];
                        CardMatrix[CurY][i + 1] = -1;
                    }
                    for (int i = CardX; i < GameWidth + 1; i++) {
                        if (CardMatrix[CardY][i + 1] == -1) {
                            break;
                        }
                        MatrixCardCreate[CardMatrix[CardY][i + 1]].remove((CardY - 1) * GameWidth + i);
                        MatrixCardCreate[CardMatrix[CardY][i + 1]].add((CardY - 1) * GameWidth + i - 1);
                        CardMatrix[CardY][i] = CardMatrix[CardY][i + 1];
                        CardMatrix[CardY][i + 1] = -1;
                    }
                }
                break;
            case 3:
                // Mirror of case 1, moving upward: the lower freed cell is handled first. Each
                // cell down to the last row takes the value below it, with border row GameHight +
                // 1 supplying -1.
                if (CurY > CardY) {
                    for (int i = CurY; i < GameHight + 1; i++) {
                        if (CardMatrix[i + 1][CurX] != -1) {
                            MatrixCardCreate[CardMatrix[i + 1][CurX]].remove((i + 1 - 1) * GameWidth + CurX - 1);
                            MatrixCardCreate[CardMatrix[i + 1][CurX]].add((i - 1) * GameWidth + CurX - 1);
                        }
                        CardMatrix[i][CurX] = CardMatrix[i + 1][CurX];
                    }
                    for (int i = CardY; i < GameHight + 1; i++) {
                        if (CardMatrix[i + 1][CardX] != -1) {
                            MatrixCardCreate[CardMatrix[i + 1][CardX]].remove((i + 1 - 1) * GameWidth + CardX - 1);
                            MatrixCardCreate[CardMatrix[i + 1][CardX]].add((i - 1) * GameWidth + CardX - 1);
                        }
                        CardMatrix[i][CardX] = CardMatrix[i + 1][CardX];
                    }
                } else {
                    for (int i = CardY; i < GameHight + 1; i++) {
                        if (CardMatrix[i + 1][CardX] != -1) {
                            MatrixCardCreate[CardMatrix[i + 1][CardX]].remove((i + 1 - 1) * GameWidth + CardX - 1);
                            MatrixCardCreate[CardMatrix[i + 1][CardX]].add((i - 1) * GameWidth + CardX - 1);
                        }

                        CardMatrix[i][CardX] = CardMatrix[i + 1][CardX];
                    }
                    for (int i = CurY; i < GameHight + 1; i++) {
                        if (CardMatrix[i + 1][CurX] != -1) {
                            MatrixCardCreate[CardMatrix[i + 1][CurX]].remove((i + 1 - 1) * GameWidth + CurX - 1);
                            MatrixCardCreate[CardMatrix[i + 1][CurX]].add((i - 1) * GameWidth + CurX - 1);
                        }
                        CardMatrix[i][CurX] = CardMatrix[i + 1][CurX];
                    }
                }
                break;

            case 4:
                // Mirror of case 2: the left freed cell goes first, and the run of cards to its
                // left slides right one column, stopping at the first empty cell.
                if (CardX > CurX) {
                    for (int i = CurX; i > 0; i--) {
                        if (CardMatrix[CurY][i - 1] == -1)
                            break;
                        MatrixCardCreate[CardMatrix[CurY][i - 1]].remove((CurY - 1) * GameWidth + i - 2);
                        MatrixCardCreate[CardMatrix[CurY][i - 1]].add((CurY - 1) * GameWidth + i - 1);
                        CardMatrix[CurY][i] = CardMatrix[CurY][i - 1];
                        CardMatrix[CurY][i - 1] = -1;
                    }

                    for (int i = CardX; i > 0; i--) {
                        if (CardMatrix[CardY][i - 1] == -1)
                            break;
                        MatrixCardCreate[CardMatrix[CardY][i - 1]].remove((CardY - 1) * GameWidth + i - 2);
                        MatrixCardCreate[CardMatrix[CardY][i - 1]].add((CardY - 1) * GameWidth + i - 1);
                        CardMatrix[CardY][i] = CardMatrix[CardY][i - 1];
                        CardMatrix[CardY][i - 1] = -1;
                    }
                } else {
                    for (int i = CardX; i > 0; i--) {
                        if (CardMatrix[CardY][i - 1] == -1)
                            break;
                        MatrixCardCreate[CardMatrix[CardY][i - 1]].remove((CardY - 1) * GameWidth + i - 2);
                        MatrixCardCreate[CardMatrix[CardY][i - 1]].add((CardY - 1) * GameWidth + i - 1);
                        CardMatrix[CardY][i] = CardMatrix[CardY][i - 1];
                        CardMatrix[CardY][i - 1] = -1;
                    }

                    for (int i = CurX; i > 0; i--) {
                        if (CardMatrix[CurY][i - 1] == -1)
                            break;
                        MatrixCardCreate[CardMatrix[CurY][i - 1]].remove((CurY - 1) * GameWidth + i - 2);
                        MatrixCardCreate[CardMatrix[CurY][i - 1]].add((CurY - 1) * GameWidth + i - 1);
                        CardMatrix[CurY][i] = CardMatrix[CurY][i - 1];
                        CardMatrix[CurY][i - 1] = -1;
                    }
                }
                break;
            case 5:
                // Rows split at GameHight / 2. A freed cell in rows 1..GameHight / 2 compacts the
                // top half of that column upward; otherwise the bottom half compacts downward.
                // Each empty cell takes the nearest card beyond it within the same half. With 8
                // rows and top-half cells A, -1, B, -1, row 2 takes B, giving A, B, -1, -1.
                if (CurY < (GameHight / 2 + 1)) {
                    for (int i = 1; i < (GameHight / 2); i++) {
                        if (CardMatrix[i][CurX] == -1) {
                            int temp = i + 1;
                            while (CardMatrix[temp][CurX] == -1 && temp < GameHight / 2 + 1) temp++;
                            // Reaching the middle means no card is left further into this half, so
                            // later cells cannot be filled either.
                            if (temp == GameHight / 2 + 1) break;
                            MatrixCardCreate[CardMatrix[temp][CurX]].remove((temp - 1) * GameWidth + CurX - 1);
                            MatrixCardCreate[CardMatrix[temp][CurX]].add((i - 1) * GameWidth + CurX - 1);
                            CardMatrix[i][CurX] = CardMatrix[temp][CurX];
                            CardMatrix[temp][CurX] = -1;
                        }
                    }
                } else {
                    for (int i = GameHight; i > GameHight / 2; i--) {
                        if (CardMatrix[i][CurX] == -1) {
                            int temp = i - 1;
                            while (CardMatrix[temp][CurX] == -1 && temp > GameHight / 2) temp--;
                            if (temp == GameHight / 2) break;
                            MatrixCardCreate[CardMatrix[temp][CurX]].remove((temp - 1) * GameWidth + CurX - 1);
                            MatrixCardCreate[CardMatrix[temp][CurX]].add((i - 1) * GameWidth + CurX - 1);
                            CardMatrix[i][CurX] = CardMatrix[temp][CurX];
                            CardMatrix[temp][CurX] = -1;
                        }
                    }
                }

                if (CardY < (GameHight / 2 + 1)) {
                    for (int i = 1; i < (GameHight / 2); i++) {
                        if (CardMatrix[i][CardX] == -1) {
                            int temp = i + 1;
                            while (CardMatrix[temp][CardX] == -1 && temp < GameHight / 2 + 1) temp++;
                            if (temp == GameHight / 2 + 1) break;
                            MatrixCardCreate[CardMatrix[temp][CardX]].remove((temp - 1) * GameWidth + CardX - 1);
                            MatrixCardCreate[CardMatrix[temp][CardX]].add((i - 1) * GameWidth + CardX - 1);
                            CardMatrix[i][CardX] = CardMatrix[temp][CardX];
                            CardMatrix[temp][CardX] = -1;
                        }
                    }
                } else {
                    for (int i = GameHight; i > GameHight / 2; i--) {
                        if (CardMatrix[i][CardX] == -1) {
                            int temp = i - 1;
                            while (CardMatrix[temp][CardX] == -1 && temp > GameHight / 2) temp--;
                            if (temp == GameHight / 2) break;
                            MatrixCardCreate[CardMatrix[temp][CardX]].remove((temp - 1) * GameWidth + CardX - 1);
                            MatrixCardCreate[CardMatrix[temp][CardX]].add((i - 1) * GameWidth + CardX - 1);
                            CardMatrix[i][CardX] = CardMatrix[temp][CardX];
                            CardMatrix[temp][CardX] = -1;
                        }
                    }
                }
                break;
            case 6:
                // Same as case 5 across columns split at GameWidth / 2: the left half of the freed
                // cell's row compacts leftward and the right half rightward. With 7 columns,
                // columns 1..3 form the left half and columns 4..7 the right half.
                if (CurX < (GameWidth / 2 + 1)) {
                    for (int i = 1; i < (GameWidth / 2); i++) {
                        if (CardMatrix[CurY][i] == -1) {
                            int temp = i + 1;
                            while (CardMatrix[CurY][temp] == -1 && temp < GameWidth / 2 + 1) temp++;
                            if (temp == GameWidth / 2 + 1) break;
                            MatrixCardCreate[CardMatrix[CurY][temp]].remove((CurY - 1) * GameWidth + temp - 1);
                            MatrixCardCreate[CardMatrix[CurY][temp]].add((CurY - 1) * GameWidth + i - 1);
                            CardMatrix[CurY][i] = CardMatrix[CurY][temp];
                            CardMatrix[CurY][temp] = -1;
                        }
                    }

                } else {
                    for (int i = GameWidth; i > GameWidth / 2; i--) {
                        if (CardMatrix[CurY][i] == -1) {
                            int temp = i - 1;
                            while (CardMatrix[CurY][temp] == -1 && temp > GameWidth / 2) temp--;
                            if (temp == GameWidth / 2) break;
                            MatrixCardCreate[CardMatrix[CurY][temp]].remove((CurY - 1) * GameWidth + temp - 1);
                            MatrixCardCreate[CardMatrix[CurY][temp]].add((CurY - 1) * GameWidth + i - 1);
                            CardMatrix[CurY][i] = CardMatrix[CurY][temp];
                            CardMatrix[CurY][temp] = -1;
                        }
                    }
                }

                if (CardX < (GameWidth / 2 + 1)) {
                    for (int i = 1; i < (GameWidth / 2); i++) {
                        if (CardMatrix[CardY][i] == -1) {
                            int temp = i + 1;
                            while (CardMatrix[CardY][temp] == -1 && temp < GameWidth / 2 + 1) temp++;
                            if (temp == GameWidth / 2 + 1) break;
                            MatrixCardCreate[CardMatrix[CardY][temp]].remove((CardY - 1) * GameWidth + temp - 1);
                            MatrixCardCreate[CardMatrix[CardY][temp]].add((CardY - 1) * GameWidth + i - 1);
                            CardMatrix[CardY][i] = CardMatrix[CardY][temp];
                            CardMatrix[CardY][temp] = -1;
                        }
                    }

                } else {
                    for (int i = GameWidth; i > GameWidth / 2; i--) {
                        if (CardMatrix[CardY][i] == -1) {
                            int temp = i - 1;
                            while (CardMatrix[CardY][temp] == -1 && temp > GameWidth / 2) temp--;
                            if (temp == GameWidth / 2) break;
                            MatrixCardCreate[CardMatrix[CardY][temp]].remove((CardY - 1) * GameWidth + temp - 1);
                            MatrixCardCreate[CardMatrix[CardY][temp]].add((CardY - 1) * GameWidth + i - 1);
                            CardMatrix[CardY][i] = CardMatrix[CardY][temp];
                            CardMatrix[CardY][temp] = -1;
                        }
                    }
                }
                break;
            case 7:
                // Here the halves compact toward the middle instead. In the top half, each empty
                // cell from row GameHight / 2 upward takes the nearest card above it. In the
                // bottom half, each empty cell from row GameHight / 2 + 1 downward takes the
                // nearest card below it.
                if (CurY < (GameHight / 2 + 1)) {
                    for (int i = GameHight / 2; i > 0; i--) {
                        if (CardMatrix[i][CurX] == -1) {
                            int temp = i - 1;
                            while (CardMatrix[temp][CurX] == -1 && temp > 0) temp--;
                            // temp reaching border row 0 means no card remains above, which ends
                            // the pass.
                            if (temp == 0) break;
                            MatrixCardCreate[CardMatrix[temp][CurX]].remove((temp - 1) * GameWidth + CurX - 1);
                            MatrixCardCreate[CardMatrix[temp][CurX]].add((i - 1) * GameWidth + CurX - 1);
                            CardMatrix[i][CurX] = CardMatrix[temp][CurX];
                            CardMatrix[temp][CurX] = -1;
                        }
                    }
                } else {
                    for (int i = GameHight / 2 + 1; i < GameHight; i++) {
                        if (CardMatrix[i][CurX] == -1) {
                            int temp = i + 1;
                            while (CardMatrix[temp][CurX] == -1 && temp < GameHight + 1) temp++;
                            if (temp == GameHight + 1) break;
                            MatrixCardCreate[CardMatrix[temp][CurX]].remove((temp - 1) * GameWidth + CurX - 1);
                            MatrixCardCreate[CardMatrix[temp][CurX]].add((i - 1) * GameWidth + CurX - 1);
                            CardMatrix[i][CurX] = CardMatrix[temp][CurX];
                            CardMatrix[temp][CurX] = -1;
                        }
                    }
                }

                if (CardY < (GameHight / 2 + 1)) {
                    for (int i = GameHight / 2; i > 0; i--) {
                        if (CardMatrix[i][CardX] == -1) {
                            int temp = i - 1;
                            while (CardMatrix[temp][CardX] == -1 && temp > 0) temp--;
                            if (temp == 0) break;
                            MatrixCardCreate[CardMatrix[temp][CardX]].remove((temp - 1) * GameWidth + CardX - 1);
                            MatrixCardCreate[CardMatrix[temp][CardX]].add((i - 1) * GameWidth + CardX - 1);
                            CardMatrix[i][CardX] = CardMatrix[temp][CardX];
                            CardMatrix[temp][CardX] = -1;
                        }
                    }
                } else {
                    for (int i = GameHight / 2 + 1; i < GameHight; i++) {
                        if (CardMatrix[i][CardX] == -1) {
                            int temp = i + 1;
                            while (CardMatrix[temp][CardX] == -1 && temp < GameHight + 1) temp++;
                            if (temp == GameHight + 1) break;
                            MatrixCardCreate[CardMatrix[temp][CardX]].remove((temp - 1) * GameWidth + CardX - 1);
                            MatrixCardCreate[CardMatrix[temp][CardX]].add((i - 1) * GameWidth + CardX - 1);
                            CardMatrix[i][CardX] = CardMatrix[temp][CardX];
                            CardMatrix[temp][CardX] = -1;
                        }
                    }
                }
                break;

            case 8:
                // Row version of case 7: the left half compacts rightward toward column GameWidth
                // / 2, and the right half compacts leftward toward column GameWidth / 2 + 1.
                if (CurX < (GameWidth / 2 + 1)) {
                    for (int i = GameWidth / 2; i > 0; i--) {
                        if (CardMatrix[CurY][i] == -1) {
                            int temp = i - 1;
                            while (CardMatrix[CurY][temp] == -1 && temp > 0) temp--;
                            if (temp == 0) break;
                            MatrixCardCreate[CardMatrix[CurY][temp]].remove((CurY - 1) * GameWidth + temp - 1);
                            MatrixCardCreate[CardMatrix[CurY][temp]].add((CurY - 1) * GameWidth + i - 1);
                            CardMatrix[CurY][i] = CardMatrix[CurY][temp];
                            CardMatrix[CurY][temp] = -1;
                        }
                    }
                } else {
                    for (int i = GameWidth / 2 + 1; i < GameWidth; i++) {
                        if (CardMatrix[CurY][i] == -1) {
                            int temp = i + 1;
                            while (CardMatrix[CurY][temp] == -1 && temp < GameWidth + 1) temp++;
                            if (temp == GameWidth + 1) break;
                            MatrixCardCreate[CardMatrix[CurY][temp]].remove((CurY - 1) * GameWidth + temp - 1);
                            MatrixCardCreate[CardMatrix[CurY][temp]].add((CurY - 1) * GameWidth + i - 1);
                            CardMatrix[CurY][i] = CardMatrix[CurY][temp];
                            CardMatrix[CurY][temp] = -1;
                        }
                    }
                }

                if (CardX < (GameWidth / 2 + 1)) {
                    for (int i = GameWidth / 2; i > 0; i--) {
                        if (CardMatrix[CardY][i] == -1) {
                            int temp = i - 1;
                            while (CardMatrix[CardY][temp] == -1 && temp > 0) temp--;
                            if (temp == 0) break;
                            MatrixCardCreate[CardMatrix[CardY][temp]].remove((CardY - 1) * GameWidth + temp - 1);
                            MatrixCardCreate[CardMatrix[CardY][temp]].add((CardY - 1) * GameWidth + i - 1);
                            CardMatrix[CardY][i] = CardMatrix[CardY][temp];
                            CardMatrix[CardY][temp] = -1;
                        }
                    }
                } else {
                    for (int i = GameWidth / 2 + 1; i < GameWidth; i++) {
                        if (CardMatrix[CardY][i] == -1) {
                            int temp = i + 1;
                            while (CardMatrix[CardY][temp] == -1 && temp < GameWidth + 1) temp++;
                            if (temp == GameWidth + 1) break;
                            MatrixCardCreate[CardMatrix[CardY][temp]].remove((CardY - 1) * GameWidth + temp - 1);
                            MatrixCardCreate[CardMatrix[CardY][temp]].add((CardY - 1) * GameWidth + i - 1);
                            CardMatrix[CardY][i] = CardMatrix[CardY][temp];
                            CardMatrix[CardY][temp] = -1;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Restarts a three-second window for the next match, cancelling any earlier timer so that only
     * one window is active. The interval equals the timeout and onTick is empty. onFinish ends the
     * combo by zeroing mCombo and restoring the base score colour.
     */
    private void setTimeCombo() {
        if (mCountDownTimerCombo != null) {
            mCountDownTimerCombo.cancel();
            mCountDownTimerCombo = null;
        }
        final long timeout = 3000;
        final long tick = 3000;
        mCountDownTimerCombo = new CountDownTimer(timeout, tick) {

            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                mCombo = 0;
                AnimtionLib.translateTextColor(tvBarScore.getCurrentTextColor(), COMBO_TEXT_COLOR[mCombo], tvBarScore);
            }
        }.start();
    }

    /**
     * Plays the raw resource named combo_ plus the current mCombo, which is 1..MAX_COMBO after a
     * match, and releases the player when it completes. Returns at once when sound is off.
     */
    private void playComboSound() {
        if (!GameConfig.isSoundOn) {
            return;
        }
        int id =
                getResources().getIdentifier("combo_" + mCombo, "raw", context.getPackageName());
        final MediaPlayer mediaPlayer = MediaPlayer.create(context, id);
        mediaPlayer.start();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mediaPlayer.release();
            }
        });
    }


    /**
     * Stretches bitmap to exactly newWidth x newHeight with bitmap filtering, ignoring its aspect
     * ratio. The source is drawn centred on the target's middle and scaled about that point. For
     * example, a 100 x 120 source into 74 x 93 is placed at (-13, -13.5) and scaled by 0.74 and
     * 0.775, so its left edge lands at 37 - 50 * 0.74 = 0 and its right edge at 74.
     */
    public Bitmap BITMAP_RESIZER(Bitmap bitmap, int newWidth, int newHeight) {
        Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

        float ratioX = newWidth / (float) bitmap.getWidth();
        float ratioY = newHeight / (float) bitmap.getHeight();
        float middleX = newWidth / 2.0f;
        float middleY = newHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2, middleY - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        return scaledBitmap;

    }

    // Returns the index of a random neighbouring cell of r, staying inside the board
    public int findNextLocation(int r) {
        // r is converted to column x and row y, both counted from 1 inside the border.
        int x = r % GameWidth + 1;
        int y = r / GameWidth + 1;
        Random rdm = new Random();
        int location = rdm.nextInt(4);
        // A random direction is tried. At an edge the opposite neighbour is taken instead, and
        // moving up from the top row falls back to left, or to right in the first column. With 10
        // columns, r = 0 and direction 0 give x = 2, returning 1. On boards with at least two rows
        // and two columns, the result is always a cell next to r.
        switch (location) {
            case 0:
                if(y > 1) {
                    y -= 1;
                } else {
                    if(x > 1) {
                        x -= 1;
                    } else {
                        x += 1;
                    }
                }
                break;
            case 1:
                if(y < GameHight) {
                    y += 1;
                } else {
                    y -= 1;
                }
                break;
            case 2:
                if(x > 1) {
                    x -= 1;
                } else {
                    x += 1;
                }
                break;
            case 3:
                if(x < GameWidth) {
                    x += 1;
                } else {
                    x -= 1;
                }
                break;
        }
        return (y - 1) * GameWidth + (x - 1);
    }
}
