/*
 * Models one playing card as an ImageView that keeps its own rank, suit, colour and face state,
 * and picks its picture from them. The initCard overloads set the deck style, back style and
 * format, derive the colour with fixSuiteColor, then call drawFace. drawFace shows a supplied
 * drawable when one is set; otherwise it loads asset bitmaps, and for PARTIAL cards it composites
 * rank images onto a suit base. The move checks compare this card with the top cards of the piles
 * held in Sol.pile. A move is shown by copying the card into the shared Sol.movingCard and sliding
 * that copy with a TranslateAnimation whose end is handled by a CardAnimationListener.
 */
package com.alvedor.solfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.InputStream;

public class CardView extends ImageView implements Card {

    /**
     * Rank codes run from 1 for ACE to 13 for KING, so canGoUp and canGoDown can compare ranks by
     * adding or subtracting one. EMPTY (0) marks a card with no rank.
     */
    public static enum Value {
        EMPTY(0),
        ACE(1), TWO(2), THREE(3), FOUR(4), FIVE(5), SIX(6), SEVEN(7), EIGHT(8), NINE(9), TEN(10), JACK(11), QUEEN(12), KING(13);
        private int vValue;

        private Value(int value) {
            this.vValue = value;
        }

        public int getValue() {
            return vValue;
        }

        /**
         * Linear search over the constants; any code outside 0 to 13, for example 14, yields EMPTY
         * rather than null.
         */
        public static Value fromInt(int i) {

            for (Value val : Value.values()) {
                if (val.getValue() == i) {
                    return val;
                }
            }
            return Value.EMPTY;
        }
    }

    /**
     * Suit codes run from 1 to 4. EMPTY marks a placeholder; fixSuiteColor maps it to Color.EMPTY
     * and getBaseFileName to the selection image.
     */
    public static enum Suite {
        EMPTY(0),
        HEARTS(1), DIAMONDS(2), CLUBS(3), SPADES(4);
        private int vValue;

        private Suite(int value) {
            this.vValue = value;
        }

        public int getValue() {
            return vValue;
        }

        /**
         * Unlike Value.fromInt, an unknown code such as 5 yields null, so callers must check the
         * result before switching on it.
         */
        public static Suite fromInt(int i) {

            for (Suite val : Suite.values()) {
                if (val.getValue() == i) {
                    return val;
                }
            }
            return null;
        }
    }

    /**
     * Display colour derived from the suit by fixSuiteColor. canGoDown treats two cards as
     * alternating when these values differ, not when their suits differ.
     */
    public static enum Color {
        EMPTY(0),
        RED(1), GREEN(2), YELLOW(3), BLUE(4), BLACK(5);

        private int vValue;

        private Color(int value) {
            this.vValue = value;
        }

        public int getValue() {
            return vValue;
        }

        /**
         * Returns null for a code with no constant, for example 6.
         */
        public static Color fromInt(int i) {

            for (Color val : Color.values()) {
                if (val.getValue() == i) {
                    return val;
                }
            }
            return null;
        }
    }
    /**
     * Set by fixSuiteColor or setColor; canGoDown reads it for the alternating-colour rule.
     */
    protected Color vColor;
    protected Value vValue;
    protected Suite vSuite;
    /**
     * Carried along by copyCard and copyNewCard; the Context-only constructor sets it to -99.
     */
    protected int key;
    private Context cnx;
    /**
     * Which side is shown. With INVISIBLE, drawFace returns without touching the current image;
     * Face.fromInt returns null for unknown codes.
     */
    public static enum Face {

        INVISIBLE(0),
        BACK(1), FRONT(2);

        Face(int value) {
            this.vValue = value;
        }
        private int vValue;

        public int getValue() {
            return vValue;
        }

        public static Face fromInt(int i) {
            for (Face val : Face.values()) {
                if (val.getValue() == i) {
                    return val;
                }
            }

            return null;
        }
    };
    /**
     * Cards start face down, and isCardUp is true only for FRONT.
     */
    protected Face vFace = Face.BACK;

    public void setDeckType(DeckView.DeckType deckType) {
        this.deckType = deckType;
    }

    public DeckView.DeckType getDeckType() {
        return this.deckType;

    }

    public void setDeckView(DeckView deckView) {
        this.deckView = deckView;
    }

    public DeckView getDeckView() {
        return this.deckView;

    }
    /**
     * Stored size; animateMoveToPile overwrites Sol.movingCard's copy with Sol.MovingCard_Ratio
     * times the standard card size.
     */
    protected int width;
    protected int height;

    public void setCardWidth(int width) {
        this.width = width;
    }

    public int getCardWidth() {
        return this.width;
    }

    public void setCardHeight(int height) {
        this.height = height;
    }

    public int getCardHeight() {
        return this.height;
    }
    /**
     * Position reported through the Card interface. The main constructor gives each card its own
     * Point, while the copy methods share the source card's Point object, so changing its
     * coordinates affects both cards.
     */
    protected Point location;

    @Override
    public void setLocation(Point location) {
        this.location = location;
    }

    @Override
    public Point getLocation() {

        return this.location;
    }

    @Override
    public boolean isCardUp() {
        return this.vFace == Face.FRONT;
    }

    /**
     * ENTIRE means one ready image per card; PARTIAL means getCardDrawable composites rank images
     * onto a suit image. fromInt returns null for unknown codes.
     */
    public static enum CardFormat {

        ENTIRE(1), PARTIAL(2);

        CardFormat(int value) {
            this.vValue = value;
        }
        private int vValue;

        public int getValue() {
            return vValue;
        }

        public static CardFormat fromInt(int i) {
            for (CardFormat val : CardFormat.values()) {
                if (val.getValue() == i) {
                    return val;
                }
            }

            return null;
        }
    };
    /**
     * Preset images for each side. When the one for the current side is null, drawFace builds that
     * side's picture from asset files instead.
     */
    protected Drawable drwBack;
    protected Drawable drwFront;
    /**
     * Chooses between the .svg and .png extension in getFileName_Entire.
     */
    protected boolean svgFormat;
    /**
     * Deck style number. Styles 1 and 6 use a suit base with rank overlays; other styles use a
     * full image per card. The number also forms part of the asset paths.
     */
    protected int vDeckStyle;
    protected int vBackStyle;
    protected CardFormat cardFormat;
    /**
     * Number of colours in the deck, set to 2 or 4 here. With 4, fixSuiteColor gives diamonds and
     * spades colours of their own. The count is also appended to the asset directory name, so
     * style 6 gives images/style64/.
     */
    protected int vNumColor;

    @Override
    public void normalize() {
        ViewGroup myParent = getParentLayer();
        if (myParent != null) {
            myParent.removeView(this);
        }

        if (this.getParent() instanceof DeckView) {
            ((DeckView) this.getParent()).removeView(this);
        }

    }

    /**
     * Main constructor. It defaults to deck style 1, two colours and PARTIAL format, and derives
     * the colour before any initCard call, so getColor is valid at once. suite must be non-null,
     * since fixSuiteColor switches on it.
     */
    public CardView(Context context, int key, CardView.Value value, CardView.Suite suite, int iWidth, int iHeight) {
        super(context);
        this.cnx = context;
        this.svgFormat = false;
        this.vDeckStyle = 1;
        this.cardFormat = CardFormat.PARTIAL;
        this.key = key;
        this.vSuite = suite;
        this.vValue = value;
        this.vFace = Face.BACK;
        this.width = iWidth;
        this.height = iHeight;
        this.vBackStyle = 1;
        this.vNumColor = 2;
        this.location = new Point();
        fixSuiteColor();



    }

    /**
     * These constructors only record the context. Suit, value and location stay null and the face
     * stays BACK until setters or copyCard fill them.
     */
    public CardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.cnx = context;
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.cnx = context;
    }

    /**
     * Maps the suit to a display colour and reads vDeckStyle and vNumColor, so both must be set
     * first. Style 1 with two colours gives HEARTS and DIAMONDS RED, CLUBS and SPADES BLUE; with
     * four it gives RED, GREEN, YELLOW and BLUE. Other styles give RED and BLACK with two colours;
     * with four, HEARTS RED, DIAMONDS GREEN, CLUBS BLACK and SPADES BLUE.
     */
    private void fixSuiteColor() {
        if (this.vDeckStyle == 1) {
            switch (vSuite) {
                case HEARTS:
                    this.vColor = Color.RED;
                    break;
                case CLUBS:
                    if (this.vNumColor == 2) {
                        this.vColor = Color.BLUE;
                    } else {
                        this.vColor = Color.YELLOW;
                    }
                    break;
                case DIAMONDS:
                    if (this.vNumColor == 2) {
                        this.vColor = Color.RED;
                    } else {
                        this.vColor = Color.GREEN;
                    }
                    break;
                case SPADES:
                    this.vColor = Color.BLUE;
                    break;
                // An EMPTY suit, as on placeholder cards, gets no colour.
                default:
                    this.vColor = Color.EMPTY;
                    break;
            }
        } else {
            switch (vSuite) {
                case HEARTS:
                    this.vColor = Color.RED;
                    break;
                case CLUBS:
                    if (this.vNumColor == 2) {
                        this.vColor = Color.BLACK;
                    } else {
                        this.vColor = Color.BLACK;
                    }
                    break;
                case DIAMONDS:
                    if (this.vNumColor == 2) {
                        this.vColor = Color.RED;
                    } else {
                        this.vColor = Color.GREEN;
                    }
                    break;
                case SPADES:
                    if (this.vNumColor == 2) {
                        this.vColor = Color.BLACK;
                    } else {
                        this.vColor = Color.BLUE;
                    }
                    break;
                default:
                    this.vColor = Color.EMPTY;
                    break;
            }
        }
    }

    /**
     * Builds a blank placeholder card with key -99, EMPTY rank and suit, sized from Sol.cardWidth
     * and Sol.cardHeight; copyNewCard starts from such a card.
     */
    public CardView(Context context) {
        this(context, -99, Value.EMPTY, Suite.EMPTY, Sol.cardWidth, Sol.cardHeight);
        this.cnx = context;
    }

    /**
     * Toggles between BACK and FRONT, and INVISIBLE becomes BACK. It then redraws so the new side
     * shows at once.
     */
    public void flip() {

        if (this.vFace == Face.BACK) {
            this.vFace = Face.FRONT;
        } else {
            this.vFace = Face.BACK;
        }
        // drawFace swaps the drawable, and invalidate requests a repaint.
        this.drawFace();
        this.invalidate();
    }

    public void setKey(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    public void setCardFormat(CardFormat cardFormat) {
        this.cardFormat = cardFormat;
    }

    public CardFormat getCardFormat() {
        return cardFormat;
    }

    public void setDeckStyle(int deckStyle) {
        this.vDeckStyle = deckStyle;
    }

    public int getDeckStyle() {
        return this.vDeckStyle;
    }

    public void setNumColor(int vNumColor) {
        this.vNumColor = vNumColor;
    }

    public int getNumColor() {

        return this.vNumColor;
    }

    public void isSvgFormat(boolean isSvgFormat) {
        this.svgFormat = isSvgFormat;
    }

    public boolean isSvgFormat() {
        return this.svgFormat;
    }

    public void setValue(CardView.Value value) {
        this.vValue = value;
    }

    public CardView.Value getValue() {
        return this.vValue;
    }

    public void setColor(CardView.Color color) {
        this.vColor = color;
    }

    public CardView.Color getColor() {
        return vColor;
    }

    public void setSuite(CardView.Suite suite) {
        this.vSuite = suite;
    }

    public CardView.Suite getSuite() {
        return this.vSuite;
    }

    public void setFace(CardView.Face face) {
        this.vFace = face;
    }

    public Face getFace() {
        return this.vFace;
    }

    /**
     * Full setup with images supplied by the caller. The face is reset to BACK, so a later flip is
     * needed to show drwFront. vNumColor keeps its current value, and fixSuiteColor uses it.
     */
    public void initCard(int deckStyle, int backStyle, CardFormat cardFormat, boolean isSvgFormat, Drawable backDrawable, Drawable cardDrawable) {
        this.svgFormat = isSvgFormat;

        this.vDeckStyle = deckStyle;
        this.cardFormat = cardFormat;
        this.drwBack = backDrawable;
        this.drwFront = cardDrawable;
        this.vFace = Face.BACK;
        this.vBackStyle = backStyle;
        fixSuiteColor();
        drawFace();
    }

    /**
     * Setup from deck and back style numbers. Style 6 means four colours; styles 1 and 6 use
     * PARTIAL compositing and all others ENTIRE. vNumColor is set before fixSuiteColor because the
     * colour mapping reads it.
     */
    public void initCard(int deckStyle, int backStyle) {
        this.vNumColor = 2;
        if (deckStyle == 6) {
            this.vNumColor = 4;
        }
        this.vDeckStyle = deckStyle;
        this.cardFormat = CardFormat.ENTIRE;
        if (this.vDeckStyle == 1 || this.vDeckStyle == 6) {
            this.cardFormat = CardFormat.PARTIAL;
        }

        // The back image is looked up by resource name, so backStyle 3 gives the drawable back3.
        // If loading fails, a toast reports it and drwBack keeps its previous value.
        try {
            int resId = getResources().getIdentifier(
                    "back" + backStyle, "drawable", cnx.getPackageName());
            drwBack = cnx.getResources().getDrawable(resId);
        } catch (Exception e) {
            toast("error:" + e.toString());
        }

        this.vFace = Face.BACK;
        this.vBackStyle = backStyle;
        fixSuiteColor();
        drawFace();
    }

    /**
     * Setup with a ready front image, shown face up at once; the suit colour and deck style are
     * left unchanged.
     */
    public void initCard(Drawable cardDrawable, int backStyle) {

        this.cardFormat = CardFormat.ENTIRE;

        this.drwFront = cardDrawable;
        try {
            int resId = getResources().getIdentifier(
                    "back" + backStyle, "drawable", cnx.getPackageName());
            drwBack = cnx.getResources().getDrawable(resId);
        } catch (Exception e) {
            toast("error:" + e.toString());
        }
        this.vFace = Face.FRONT;
        drawFace();
    }

    private void recycle() {
        Drawable d = getDrawable();
        if (d instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) d).getBitmap();
            b.recycle();
        }

    }

    /**
     * Picks the image for the current face: that side's preset drawable if present, otherwise one
     * built by getCardDrawable. That can be null when the base image cannot be read, which leaves
     * the view without an image.
     */
    public void drawFace() {
        if (this.vFace == Face.INVISIBLE) {
            return;
        }
        if (this.vFace == Face.BACK) {
            if (this.drwBack != null) {
                super.setImageDrawable(this.drwBack);
            } else {
                setImageDrawable(getCardDrawable());
            }
        } else {
            if (this.drwFront != null) {
                super.setImageDrawable(this.drwFront);

            } else {
                setImageDrawable(getCardDrawable());
            }
        }
    }

    /**
     * Loads the base image named by getBaseFileName. For a face-up PARTIAL card it also loads the
     * large and small rank images and composites them with mergeImage. It returns null only when
     * the base image fails to load; if compositing throws, the plain base bitmap is used.
     */
    private Drawable getCardDrawable() {

        Bitmap bmp = getBitmapFromAssets(this.getBaseFileName());
        if (bmp == null) {
            return null;
        }

        BitmapDrawable drawable = new BitmapDrawable(cnx.getResources(), bmp);
        if (this.cardFormat == CardFormat.PARTIAL && this.vFace == Face.FRONT) {

            // The big image goes in the centre and the small one in the corners; either is null if
            // its asset cannot be read.
            Bitmap bigmap = getBitmapFromAssets(getMidValueFileName(true));
            Bitmap smap = getBitmapFromAssets(getMidValueFileName(false));

            try {
                bmp = mergeImage(bmp, bigmap, smap);
            } catch (Exception e) {
                toast("Couldn't create card:" + this.toString() + e.toString());
            }
        }

        drawable = new BitmapDrawable(cnx.getResources(), bmp);

        return drawable;

    }

    /**
     * Composites a rank image onto a suit base, and the result is always a new bitmap the size of
     * backImage. With both overlays null, backImage itself is returned. Integer division sets the
     * positions: for a 200x300 base and a 100x120 centre image, the centre goes at (50, 90) and
     * the corner at x = 200*11/16 = 137, y = 300/16 = 18; its upside-down copy sits as far from
     * the bottom left as the corner from the top right.
     */
    public static Bitmap mergeImage(Bitmap backImage, Bitmap centImage, Bitmap cornerImage) {
        if (centImage == null && cornerImage == null) {
            return backImage;
        }

        int horizontalGap, verticalGap;
        horizontalGap = (backImage.getWidth() - centImage.getWidth()) / 2;
        verticalGap = (backImage.getHeight() - centImage.getHeight()) / 2;

        int xLeftEnd = backImage.getWidth() * 11 / 16;
        int yTopEnd = backImage.getHeight() / 16;

        // Drawing into a fresh ARGB_8888 bitmap leaves backImage itself unchanged.
        Bitmap bitmap = Bitmap.createBitmap(backImage.getWidth(), backImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        canvas.drawBitmap(backImage, 0, 0, null);
        if (centImage != null) {

            canvas.drawBitmap(centImage, horizontalGap, verticalGap, null);
        }

        if (cornerImage != null) {
            canvas.drawBitmap(cornerImage, xLeftEnd, yTopEnd, null);

            // rotate recycles cornerImage when it creates a new bitmap, so the upright corner has
            // to be drawn before this call.
            Bitmap downImg = rotate(cornerImage, 180);
            canvas.drawBitmap(downImg, backImage.getWidth() - xLeftEnd - downImg.getWidth(),
                    backImage.getHeight() - yTopEnd - downImg.getHeight(), null);
        }

        return bitmap;
    }

    /**
     * Rotates around the bitmap centre; with 0 degrees or a null bitmap the argument is returned
     * as is. When a new bitmap is made, the input is recycled, so callers must not draw the
     * original afterwards.
     */
    public static Bitmap rotate(Bitmap b, int degrees) {
        if (degrees != 0 && b != null) {
            Matrix m = new Matrix();
            m.setRotate(degrees, (float) b.getWidth() / 2, (float) b.getHeight() / 2);
            try {
                Bitmap b2 = Bitmap.createBitmap(
                        b, 0, 0, b.getWidth(), b.getHeight(), m, true);
                if (b != b2) {
                    b.recycle();
                    b = b2;
                }
            } catch (OutOfMemoryError ex) {
                throw ex;
            }
        }

        return b;
    }

    /**
     * Builds the asset path of the base image. The prefix joins deck style and colour count, so
     * style 1 with two colours gives images/style12/. A face-down card with a rank uses
     * images/back/backN.png, so backStyle 2 gives back2.png; a card with EMPTY rank takes the suit
     * path even when face down. Styles 1 and 6 use one image per suit, such as
     * images/style12/cards/hearts.png. Other styles use one image per card, so KING of SPADES in
     * style 3 with two colours gives images/style32/13s.png.
     */
    private String getBaseFileName() {

        String fileName;
        fileName = "images/style" + this.vDeckStyle + vNumColor + "/";
        if (this.vFace == Face.BACK && this.vValue != Value.EMPTY) {
            fileName = "images/back/back" + this.vBackStyle + ".png";

        } else {
            if (this.vDeckStyle == 1 || this.vDeckStyle == 6) {

                switch (vSuite) {

                    case HEARTS:
                        fileName += "cards/hearts.png";
                        break;
                    case DIAMONDS:
                        fileName += "cards/diamonds.png";
                        break;
                    case CLUBS:
                        fileName += "cards/clubs.png";
                        break;
                    case SPADES:
                        fileName += "cards/spades.png";
                        break;
                    // An EMPTY suit shows the selection image.
                    default:
                        fileName += "cards/selection.png";
                        break;
                }
            } else {
                switch (vSuite) {

                    case HEARTS:
                        fileName += this.vValue.getValue() + "h.png";
                        break;
                    case DIAMONDS:
                        fileName += this.vValue.getValue() + "d.png";
                        break;
                    case CLUBS:
                        fileName += this.vValue.getValue() + "c.png";
                        break;
                    case SPADES:
                        fileName += this.vValue.getValue() + "s.png";
                        break;
                    default:
                        fileName += "cards/selection.png";
                        break;
                }
            }
        }
        return fileName;
    }

    /**
     * Path of a rank overlay, always under images/style12/num/ whatever the deck style. b_ is the
     * large centre image and s_ the small corner one, so a large QUEEN gives b_q.png and a small
     * SEVEN gives s_7.png.
     */
    private String getMidValueFileName(boolean bBig) {
        String fileName = "";

        switch (vValue) {
            case ACE:
                fileName = "images/style12/num/" + (bBig ? "b" : "s") + "_a.png";
                break;
            case JACK:
                fileName = "images/style12/num/" + (bBig ? "b" : "s") + "_j.png";
                break;
            case QUEEN:
                fileName = "images/style12/num/" + (bBig ? "b" : "s") + "_q.png";
                break;
            case KING:
                fileName = "images/style12/num/" + (bBig ? "b" : "s") + "_k.png";
                break;
            default:
                fileName = "images/style12/num/" + (bBig ? "b" : "s") + "_" + this.vValue.getValue() + ".png";
                break;
        }
        return fileName;

    }

    /**
     * Opens and decodes one image from the app's assets. On any exception, a toast names the file
     * and null is returned.
     */
    private Bitmap getBitmapFromAssets(String filename) {
        Bitmap bmp = null;
        try {
            InputStream is = cnx.getAssets().open(filename);
            bmp = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            toast("couldn't read from file:" + filename + " " + e.toString());
        }
        return bmp;
    }

    /**
     * Builds a path for the one-image-per-card layout: backs are back/android under
     * images/styleN/, fronts are front/ plus the suit folder and card name. The extension comes
     * from svgFormat, so style 2, PNG and a face-up ACE of CLUBS give
     * images/style2/front/Clubs/AC.png.
     */
    private String getFileName_Entire() {
        String baseDir = "images/style" + this.vDeckStyle + "/";
        String fileName;

        if (this.svgFormat) {
            fileName = ".svg";
        } else {
            fileName = ".png";
        }
        if (this.vFace == Face.BACK) {
            fileName = baseDir + "back/android" + fileName;
        } else {
            fileName = baseDir + "front/" + getCardFileName_Entire() + fileName;
        }
        return fileName;

    }

    /**
     * Joins the rank letter or number with the suit folder and initial, so TEN of HEARTS gives
     * Hearts/10H. With an EMPTY suit only the rank part is returned.
     */
    private String getCardFileName_Entire() {
        String value;
        switch (vValue) {
            case ACE:
                value = "A";
                break;
            case JACK:
                value = "J";
                break;
            case QUEEN:
                value = "Q";
                break;
            case KING:
                value = "K";
                break;
            default:
                value = "" + this.vValue.getValue();
                break;
        }
        switch (vSuite) {
            case HEARTS:
                value = "Hearts/" + value + "H";
                break;
            case DIAMONDS:
                value = "Diamonds/" + value + "D";
                break;
            case CLUBS:
                value = "Clubs/" + value + "C";
                break;
            case SPADES:
                value = "Spades/" + value + "S";
                break;

        }
        return value;

    }

    /**
     * Readable name used in error toasts, such as Queen of Hearts. A face-down card is wrapped as
     * (Queen of Hearts), a placeholder reads 0 of Card, and a null rank, suit or face yields an
     * empty string.
     */
    public String toString() {

        if (vValue == null || vSuite == null || this.vFace == null) {
            return "";
        }
        String value;
        switch (vValue) {
            case ACE:
                value = "Ace of ";
                break;
            case JACK:
                value = "Jack of ";
                break;
            case QUEEN:
                value = "Queen of ";
                break;
            case KING:
                value = "King of ";
                break;
            default:
                value = this.vValue.getValue() + " of ";
                break;
        }
        switch (vSuite) {
            case HEARTS:
                value += "Hearts";
                break;
            case DIAMONDS:
                value += "Diamonds";
                break;
            case CLUBS:
                value += "Clubs";
                break;
            case SPADES:
                value += "Spades";
                break;
            default:
                value += "Card";
                break;
        }

        if (this.vFace == Face.BACK) {
            value = "(" + value + ")";
        }
        return value;

    }

    /**
     * The parent cast to ViewGroup; null while the card is not attached.
     */
    public ViewGroup getParentLayer() {
        return (ViewGroup) this.getParent();
    }

    /**
     * Overwrites this view's card fields with those of card and redraws, so one view can stand in
     * for another, as the move animations do with Sol.movingCard. Drawables, the location Point
     * and the deck view become shared references.
     */
    public void copyCard(CardView card) {

        this.vSuite = card.vSuite;
        this.vColor = card.vColor;
        this.vValue = card.vValue;
        this.vFace = card.vFace;
        this.drwBack = card.drwBack;
        this.drwFront = card.drwFront;
        this.key = card.key;
        this.width = card.width;
        this.height = card.height;
        this.location = card.location;
        this.svgFormat = card.svgFormat;
        this.vDeckStyle = card.vDeckStyle;
        this.vBackStyle = card.vBackStyle;
        this.cardFormat = card.cardFormat;
        this.deckView = card.deckView;
        this.deckType = card.deckType;
        this.vNumColor = card.vNumColor;
        this.cnx = card.cnx;
        drawFace();
    }

    /**
     * The same field copy into a new view built by the Context-only constructor; that
     * constructor's default size is then replaced by card's width and height.
     */
    public CardView copyNewCard(CardView card) {

        CardView chCard = new CardView(cnx);
        chCard.vSuite = card.vSuite;
        chCard.vColor = card.vColor;
        chCard.vValue = card.vValue;
        chCard.vFace = card.vFace;
        chCard.drwBack = card.drwBack;
        chCard.drwFront = card.drwFront;
        chCard.key = card.key;
        chCard.width = card.width;
        chCard.height = card.height;
        chCard.location = card.location;
        chCard.svgFormat = card.svgFormat;
        chCard.vDeckStyle = card.vDeckStyle;
        chCard.vBackStyle = card.vBackStyle;
        chCard.cardFormat = card.cardFormat;
        chCard.deckView = card.deckView;
        chCard.deckType = card.deckType;
        chCard.vNumColor = card.vNumColor;
        chCard.cnx = card.cnx;
        chCard.drawFace();
        return chCard;
    }

    /**
     * Window coordinates with Sol.titlebarHeight subtracted from y; both animation methods pass
     * these values straight into TranslateAnimation.
     */
    public int[] getLocationInWindow() {
        int[] fromLocation = new int[2];
        this.getLocationInWindow(fromLocation);
        fromLocation[1] -= Sol.titlebarHeight;
        return fromLocation;
    }

    /**
     * Animates a move from this card's position to toPile's. The shared Sol.movingCard is animated
     * instead of this view: it is hidden, loaded with this card's state, scaled by
     * Sol.MovingCard_Ratio and started. The end of the animation goes to a CardAnimationListener
     * built with the flags passed in. Any exception is caught and dropped.
     */
    public void animateMoveToPile(DeckView toPile, boolean doingPush, MoveListener listener, boolean isUndo) {
        try {

            int[] fromLocation = this.getLocationInWindow();
            int[] toLocation = toPile.getLocationInWindow();

            TranslateAnimation anim = new TranslateAnimation(fromLocation[0], toLocation[0], fromLocation[1], toLocation[1]);
            anim.setAnimationListener(new CardAnimationListener(this, toPile, doingPush, listener, isUndo));
            // Fill-after keeps the moving card at the end position once the animation finishes.
            anim.setFillAfter(true);

            anim.setDuration(Sol.Duration_MoveCards);
            Sol.movingCard.invalidate();
            Sol.movingCard.setVisibility(View.GONE);
            Sol.movingCard.copyCard(this);
            Sol.movingCard.width = (int) (Sol.MovingCard_Ratio * Sol.cardWidth);
            Sol.movingCard.height = (int) (Sol.MovingCard_Ratio * Sol.cardHeight);
            Sol.movingCard.startAnimation(anim);

        } catch (Exception e) {
        }

    }

    /**
     * Variant for cards whose deck type is a down pile and whose parent is a DownPileCard wrapper;
     * it returns at once for any other deck type. The card leaves the wrapper's list and view, and
     * the wrapper leaves the source pile, before the animation starts from the source pile's
     * position. The moving card keeps the size copied from this card.
     */
    public void animateDownCardMoveToPile(DeckView toPile, boolean doingPush, MoveListener listener, boolean isUndo) {

        if (!DeckView.isDownPile(this.getDeckType())) {
            return;
        }
        DownPileCard downPileCard = (DownPileCard) this.getParent();
        DeckView fromPile = this.getDeckView();
        try {
            int[] fromLocation = fromPile.getLocationInWindow();
            int[] toLocation = toPile.getLocationInWindow();
            downPileCard.getDeckCard().remove(this);
            downPileCard.removeView(this);
            fromPile.removeView(downPileCard);
            TranslateAnimation anim = new TranslateAnimation(fromLocation[0], toLocation[0], fromLocation[1], toLocation[1]);
            anim.setAnimationListener(new CardAnimationListener(this, toPile, doingPush, listener, isUndo));
            anim.setFillAfter(true);
            anim.setDuration(Sol.Duration_MoveCards);
            Sol.movingCard.invalidate();
            Sol.movingCard.setVisibility(View.GONE);
            Sol.movingCard.copyCard(this);
            Sol.movingCard.startAnimation(anim);
        } catch (Exception e) {
        }
    }

    /**
     * True if any pile accepts this card. DOWN1 to DOWN7 are tried with canGoDown, then UP1 to UP4
     * with canGoUp; goUpPile uses the same order, so it moves the card to the first pile this
     * method finds.
     */
    public boolean canGoUpPile() {

        if (canGoDown(Sol.pile[Sol.PILE.DOWN1.getValue()])) {
            return true;
        }
        if (canGoDown(Sol.pile[Sol.PILE.DOWN2.getValue()])) {
            return true;
        }
        if (canGoDown(Sol.pile[Sol.PILE.DOWN3.getValue()])) {
            return true;
        }

        if (canGoDown(Sol.pile[Sol.PILE.DOWN4.getValue()])) {
            return true;
        }

        if (canGoDown(Sol.pile[Sol.PILE.DOWN5.getValue()])) {
            return true;
        }

        if (canGoDown(Sol.pile[Sol.PILE.DOWN6.getValue()])) {
            return true;
        }

        if (canGoDown(Sol.pile[Sol.PILE.DOWN7.getValue()])) {
            return true;
        }
        if (canGoUp(Sol.pile[Sol.PILE.UP1.getValue()])) {
            return true;
        }
        if (canGoUp(Sol.pile[Sol.PILE.UP2.getValue()])) {
            return true;
        }
        if (canGoUp(Sol.pile[Sol.PILE.UP3.getValue()])) {
            return true;
        }
        if (canGoUp(Sol.pile[Sol.PILE.UP4.getValue()])) {
            return true;
        }

        return false;

    }

    /**
     * Rule for an up pile: an empty pile accepts only an ACE. Otherwise the top must be a CardView
     * of the same suit and exactly one rank lower, so TWO of HEARTS goes onto ACE of HEARTS
     * because 2 - 1 == 1. A top that is not a CardView rejects the card.
     */
    public boolean canGoUp(DeckView upPile) {

        if (upPile.Size() == 0) {
            if (getValue() == Value.ACE) {
                return true;
            }

        } else {
            CardView topCard;

            if (upPile.Top() instanceof CardView) {
                topCard = (CardView) upPile.Top();

                if (topCard != null
                        && this.getValue().getValue() - 1 == topCard.getValue().getValue()
                        && this.getSuite() == topCard.getSuite()) {
                    return true;
                }
            }
        }

        return false;

    }

    /**
     * Rule for a down pile: an empty pile accepts only a KING. Otherwise the top view must be a
     * DownPileCard whose top card is one rank higher and of a different Color, so NINE of HEARTS
     * (RED) goes onto TEN of SPADES because 9 + 1 == 10. In style 1 with two colours, CLUBS and
     * SPADES are both BLUE and never stack on each other.
     */
    public boolean canGoDown(DeckView downPile) {

        if (downPile.Size() == 0) {
            if (getValue() == Value.KING) {
                return true;
            }

        } else {
            CardView topCard;

            if (downPile.Top() instanceof DownPileCard) {
                DownPileCard downCard = (DownPileCard) downPile.Top();
                topCard = downCard.getDeckCard().Top();
                if (topCard != null
                        && this.getValue().getValue() + 1 == topCard.getValue().getValue()
                        && this.getColor() != topCard.getColor()) {
                    return true;
                }
            }
        }

        return false;

    }

    /**
     * Moves the card to the first accepting pile, in the order canGoUpPile uses; if no pile
     * accepts it, nothing happens.
     */
    public void goUpPile(MoveListener listener) {
        DeckView pile1 = Sol.pile[Sol.PILE.DOWN1.getValue()];
        DeckView pile2 = Sol.pile[Sol.PILE.DOWN2.getValue()];
        DeckView pile3 = Sol.pile[Sol.PILE.DOWN3.getValue()];
        DeckView pile4 = Sol.pile[Sol.PILE.DOWN4.getValue()];
        DeckView pile5 = Sol.pile[Sol.PILE.DOWN5.getValue()];
        DeckView pile6 = Sol.pile[Sol.PILE.DOWN6.getValue()];
        DeckView pile7 = Sol.pile[Sol.PILE.DOWN7.getValue()];
        DeckView pile8 = Sol.pile[Sol.PILE.UP1.getValue()];
        DeckView pile9 = Sol.pile[Sol.PILE.UP2.getValue()];
        DeckView pile10 = Sol.pile[Sol.PILE.UP3.getValue()];
        DeckView pile11 = Sol.pile[Sol.PILE.UP4.getValue()];

        if (canGoDown(pile1)) {
            goUp(pile1, listener);
        } else if (canGoDown(pile2)) {
            goUp(pile2, listener);
        } else if (canGoDown(pile3)) {
            goUp(pile3, listener);
        } else if (canGoDown(pile4)) {
            goUp(pile4, listener);
        } else if (canGoDown(pile5)) {
            goUp(pile5, listener);
        } else if (canGoDown(pile6)) {
            goUp(pile6, listener);
        } else if (canGoDown(pile7)) {
            goUp(pile7, listener);
        } else if (canGoUp(pile8)) {
            goUp(pile8, listener);
        } else if (canGoUp(pile9)) {
            goUp(pile9, listener);
        } else if (canGoUp(pile10)) {
            goUp(pile10, listener);
        } else if (canGoUp(pile11)) {
            goUp(pile11, listener);
        }
    }

    /**
     * Position of this card in its deck view's card list, or -1 when it has no deck view.
     */
    public int IndexInParent() {
        if (this.deckView != null) {
            return this.deckView.deckCard.indexOf(this);
        }
        return -1;
    }

    /**
     * False unless fromPile is a down pile and the card has a deck view. Then it is true as soon
     * as one of DOWN1 to DOWN7 reports, through shouldUpCardBackTraceToThisDownPile, that this
     * card traces back to it.
     */
    public boolean getShouldMoveThisCard(DeckView fromPile) {

        if (!DeckView.isDownPile(fromPile)) {
            return false;
        }
        if (this.deckView != null) {

            for (int i = Sol.PILE.DOWN1.getValue(); i <= Sol.PILE.DOWN7.getValue(); i++) {
                if (Sol.pile[i].shouldUpCardBackTraceToThisDownPile(this)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Moves started here always push onto the target and are never undo moves.
     */
    private void goUp(DeckView toPile, MoveListener listener) {
        animateMoveToPile(toPile, true, listener, false);
    }
    /**
     * Set through setDeckType and setDeckView and carried by the copy methods;
     * animateDownCardMoveToPile reads both to find the source pile.
     */
    private DeckView.DeckType deckType;
    private DeckView deckView;



    /**
     * Short on-screen message; the asset and resource loaders use it to report errors.
     */
    public void toast(String s) {
        Toast.makeText(getContext(), s, Toast.LENGTH_SHORT).show();
    }
}
