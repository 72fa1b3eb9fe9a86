/*
 * Runs a seven-column solitaire game as a single Android activity. It builds the table from a
 * layout and stores thirteen DeckView piles in the static pile array. It makes 52 cards plus 13
 * empty place-holder cards, deals them with animation, and scores each move reported back through
 * moved(). Board state lives in static fields, so it outlives the activity instance. onPause,
 * onConfigurationChanged and the settings button snapshot the piles into a Bundle, and startGame
 * rebuilds the table from it. Dealing, auto play, hints and the winnable-hand search run as
 * Runnables reposted on Handlers, and the flags isCardMoving, autoPlayInProgress and isDealingCard
 * keep touches and toolbar clicks out while they run.
 */
package com.alvedor.solfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.alvedor.solfree.DownPileCard.Status;
import com.alvedor.solfree.MyAbsoluteLayout.LayoutParams;
import com.alvedor.solfree.SolMoves.solMove;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * Serves as the touch listener for cards and tableau piles, as the move listener that piles and
 * animations report to, and as the long-click listener for the tableau and foundation place
 * holders.
 */
public class Sol extends Activity implements View.OnTouchListener,MoveListener,View.OnLongClickListener{
	/**
	 * When true, trace() writes each message both to the log and to a toast.
	 */
	public static final boolean Debugging=true;
	public static final int Max_SHUFFLE=200;
	public static final int Default_Shuffle=100;
	/**
	 * Caps the iterations of doAutoPlayWin; a hand that is not won within 300 simulated steps
	 * counts as not winnable.
	 */
	private static int MaxSolvableLoop=300;	//used in auto play win cards
	public static float Horiz_UP_Margin=15;
	public static float Horiz_DOWN_Margin=5;
	public static float Top_UP_MARGIN=15;
	public static float Top_DOWN_Margin=5;
	public static float MovingCard_Ratio=1.3f;
	/**
	 * Sentinel index passed to moved() to mark an undo, which selects the reversing score branch
	 * and skips pushing onto the undo stack.
	 */
	public static int UNDO_MOVE=-99;
	/**
	 * Current move animation length; dealing sets it to Duration_DealCards and animDealer restores
	 * Duration_MoveCards_Reg when the deal ends.
	 */
	public static int Duration_MoveCards=250;
    public static int Duration_MoveCards_Reg=350;
	public static int Duration_DealCards=100;
	/**
	 * Length in milliseconds of the toolbar fade-out in toolBarAnim.
	 */
	public static int Duration_Toolbar=10000;
	/**
	 * Number of cards moved from deck to waste per draw in the silent winnability check; read from
	 * a list preference.
	 */
	public static int _123Cards=1;
	public static int _bestScore=0;
	public static int _curScore=0;
	/**
	 * False when the deck-colour preference is "4", which is also its default.
	 */
	public static boolean _2Colors=true;
	public static int statusBarHeight;
	public static int titlebarHeight;
	public static int cardWidth;
	public static int cardHeight;
	public static boolean _fullads=false;

	/**
	 * The moving views are shared statically and are sized to MovingCard_Ratio times the card size
	 * in makeCards and fixCards.
	 */
	public static CardView movingCard;
	public static CardView movingCard2;
	public static CardView movingCard3;
	public static DownPileCard movingPile;

	private SoundPool soundPool;
	private TextView timer;
	private TextView move;
	private TextView score;
	private TextView  status,logo;
    private RelativeLayout adbarLayer;

	private RelativeLayout toolbarLayer;
	private RelativeLayout statusLayer;
	private RelativeLayout scrollayer;
	
	private int scrWidth;	
	private int scrHeight;	
	
	private boolean isPortrait=true;
	/**
	 * 1 locks portrait, 2 locks landscape, any other value follows the sensor.
	 */
	private int _screenMode=1;
	private boolean _rightDeck=true;
	/**
	 * 1 means no background drawable; any other value n loads the drawable resource named
	 * "bgcolor" followed by n.
	 */
	private int _bgcolor=1;
	/**
	 * Style 6 makes auto play use the four-colour variant of the move heuristic.
	 */
	private int _deckStyle=2;
	private int _backStyle=3;
	private int _curMoveCnt=0;
	/**
	 * Number of random swaps per shuffle; saveShuffle caps it at Max_SHUFFLE.
	 */
	private int _shufflefreq=Default_Shuffle;
	private boolean _drawWinnableHand=true;
	private boolean _playSound=true;
	
	private int _min=0;
	private int _sec=0;	
	/**
	 * Time of the last accepted undo, used to throttle repeated undo clicks.
	 */
	private Date lastUndoTime=new Date();
	
	/**
	 * Indexed by PILE values 0 to 12; other classes reach it statically, and win() reads it.
	 */
	public static DeckView pile[];
	public static boolean isCardMoving=false;
	/**
	 * hint1 is also reused as a scratch move list by doAutoPlay and doAutoPlayWin, so showing
	 * hints and auto play cannot share it at the same time.
	 */
	private ArrayList<SolMoves.solMove> hint1;
	private ArrayList<SolMoves.solMove> hint2;
	private AdRequest request;
	private ArrayList<SolMoves.solMove> deals;

	/**
	 * Each Runnable is created once and reposted on its paired Handler to form a timed loop.
	 */
	private Runnable  autoRunner,dealer,myNextHint1,myNextHint2,winRunner;
	private Handler  autoHandler,dealHandler,myHandler1,myHandler2,winner;
	
	private DeckView deck,down1,down2,down3,down4,down5,down6,down7,waste;
	private DeckView up1,up2,up3,up4;
	private CardView[] cards;
	private CardView[] holder;
	private SolTimer mytimer;	
	private DragController dragController;
	public static boolean AutoPlay=false;
	private DragLayer mainLayer;
	private AdView adView0;
	/**
	 * savedState holds the snapshot for pause, rotation and settings; savedStateOrg holds the
	 * freshly dealt layout that the restart button replays.
	 */
	private static Bundle savedState;
	private static Bundle savedStateOrg;
	/**
	 * Undo stack, static so it survives recreation; reStoreCards repoints it at the current views.
	 */
	private static SolMoves moves=new SolMoves();
	private ImageButton[] toolButtons=new ImageButton [8];
	/**
	 * When true the toolbar fades out after each show; when false it stays visible.
	 */
	public static boolean ShowAd=true;
	private boolean autoPlayInProgress=false;
	/**
	 * Counts deck-to-waste draws in auto play since the last real move; draws stop once it reaches
	 * deck size plus waste size plus 2.
	 */
	private int deckWasteLoopCnt=0;
	/**
	 * One-shot flags read and cleared by the next getAvailableMoves_DPCView call.
	 */
	private boolean skipToUpPile=false;
	private boolean skipDownPile=false;
	/**
	 * Stay -1 until the sound pool has loaded; playSound ignores -1.
	 */
	private int soundCard=-1;
	private int soundWin=-1;
	private static float ShuffleTime_Ratio=1f;
	private static float AutoPlayTime_Ratio=1.075f;
	boolean soundLoaded=false;
	/**
	 * Overloaded counter: shuffle_win counts the hands it has tried, while animDealer holds the
	 * deck size it expects before it deals the next card.
	 */
	private int winHandCnt=0;
	/**
	 * Set while the deal animation runs; toolbar clicks are ignored until it clears.
	 */
	private boolean isDealingCard=false;
	/**
	 * Maps each pile to its slot in pile; EMPTY, PILE_COUNT (13) and CARD_COUNT (52) are markers
	 * and sizes, not slots.
	 */
	public static enum PILE {
		DECK(0),DOWN1(1),DOWN2(2),DOWN3(3),DOWN4(4),DOWN5(5),DOWN6(6),DOWN7(7),WASTE(8),
		UP1(9),UP2(10),UP3(11),UP4(12),
		EMPTY(-1),PILE_COUNT(13),CARD_COUNT(52);
		private int vValue;		
	   private PILE(int value) {	  
	      this.vValue = value;
	   }
	   public int getValue() { return vValue; }	   
	   /**
	    * Linear search by value; 13 and 52 map to PILE_COUNT and CARD_COUNT, and any value without
	    * a match, such as 14, maps to EMPTY.
	    */
	   public static PILE fromInt(int vValue) {	      
	      for (PILE p : values()) {
	         if (p.getValue() == vValue)
	            return p;
	      }
	      return EMPTY;
	   }	   
	};
	/**
	 * A long press on a tableau or foundation place holder opens SolBigAdView and consumes the
	 * event.
	 */
	@Override
	public boolean onLongClick(View v) {
		callBigAds();

			return true;
	}
	/**
	 * At startup pile is still null, so win() is false; a new game is dealt here only when the
	 * table already shows a finished game, and the counters are reset first so the new deal starts
	 * at zero.
	 */
	@Override
	public void onResume()
	{  // After a pause OR at startup
	    super.onResume();
	    
		if(win()) {
		      moves.clear();
			    autoPlayInProgress=false;
			    deckWasteLoopCnt=0;
				_min=0;	
				_sec=0;
				_curMoveCnt=0;
				_curScore=0;
				winHandCnt=0;
            startGame(null);
		}	    	
	}
	@Override 
	 public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){ //configured for landscape
				isPortrait=false;
		} else if (newConfig.orientation==Configuration.ORIENTATION_PORTRAIT){
				isPortrait=true;				
		}
		isDealingCard=false;
		savedState=new Bundle();
		onSaveInstanceState(savedState);
		startGame(savedState);
	}
	
	/** Called when the activity is first created. */
	@Override	
	public void onCreate(Bundle savedInstanceState) {	
		// Only the superclass is set up here; the table is built in onStart through startGame,
		// which runs each time the activity starts again.
		super.onCreate(savedInstanceState);			
	}	
	@Override
	public void onDestroy() {
		// Frees the sound pool's native resources before the activity goes away.
		if (soundPool!=null) soundPool.release();
		super.onDestroy();
	}
	
	/**
	 * Puts each place holder back onto its pile, then runs shuffle_win from the handler, so the
	 * search and its status updates happen outside the caller's frame.
	 */
	private void setupShuffle_win() {
		pushHolder2Deck();
		
		if (winner==null)  winner=new Handler(); 
		
			if(winRunner==null){
				winRunner=new Runnable() {
					@Override
					public void run() {						  
						shuffle_win(cards,_shufflefreq);						
					}
				};	
			}	  		
			winner.postDelayed(winRunner,0);
		}		
	
	private void setUpSound(){
		// Created only once per instance with two streams; each load returns the id later passed
		// to playSound.
		if (soundPool==null){
		    setVolumeControlStream(AudioManager.STREAM_MUSIC);
		    soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
			soundCard=soundPool.load(this, R.raw.movecard, 1);    		
			soundWin=soundPool.load(this, R.raw.win, 1);    		
		}
	}
	/**
	 * Rebuilds the whole table. Preferences are read first because orientation, layout, styles and
	 * background depend on them, and the orientation is requested before the layout is inflated. A
	 * non-empty bundle restores the saved piles, an empty bundle gives an instant deal, and null
	 * starts a new shuffled game.
	 */
	private void startGame(Bundle savedInstanceState){		
		readPreferences();
    	if (_screenMode==1){
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //must be @ the top  before loading Main
    	} else if(_screenMode==2){
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
    	} else {
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); //must be @ the top  before loading Main
    	}    	
		// The preference chooses between two layouts that put the deck on the right or the left.
		if (_rightDeck == true) 
	    	setContentView(R.layout.right);  		
		else
	    	setContentView(R.layout.main);  
		
	    setUpSound();
		dragController = new DragController(this);
		
		// pile is static, so on later calls each old view is normalized and dropped before the
		// views of the newly inflated layout take its slots.
		if(pile==null) 
			pile=new DeckView[PILE.PILE_COUNT.getValue()];
		else {
			for(int j=0;j<pile.length;j++){
				pile[j].normalize();			
				pile[j]=null;
			}
		}

		// Unlike the tableau, the deck, waste and foundation piles get no pile touch listener;
		// their cards and place holders carry the listener set in makeCards.
		deck=(DeckView) findViewById(R.id.deck);
		pile[PILE.DECK.getValue()]=deck;
					    
	    
		down1=(DeckView) findViewById(R.id.down1);
		pile[PILE.DOWN1.getValue()]=down1;
	    down1.setTouchListener(this);		
	    down1.addMoveListener(this);
	    
	    down2=(DeckView) findViewById(R.id.down2);
		pile[PILE.DOWN2.getValue()]=down2;
	    down2.setTouchListener(this);
	    down2.addMoveListener(this);	        
	    
	    down3=(DeckView) findViewById(R.id.down3);
		pile[PILE.DOWN3.getValue()]=down3;
	    down3.setTouchListener(this);
	    down3.addMoveListener(this);	        	    	    
	    
	    down4=(DeckView) findViewById(R.id.down4);
		pile[PILE.DOWN4.getValue()]=down4;
	    down4.setTouchListener(this);
	    down4.addMoveListener(this);	        	    	    	    
	    
	    down5=(DeckView) findViewById(R.id.down5);
		pile[PILE.DOWN5.getValue()]=down5;
	    down5.setTouchListener(this);  
	    down5.addMoveListener(this);
	    
	    down6=(DeckView) findViewById(R.id.down6);
		pile[PILE.DOWN6.getValue()]=down6;
	    down6.setTouchListener(this);  
	    down6.addMoveListener(this);
	    
	    down7=(DeckView) findViewById(R.id.down7);
		pile[PILE.DOWN7.getValue()]=down7;
	    down7.setTouchListener(this);  
	    down7.addMoveListener(this);
	    
	    waste=(DeckView) findViewById(R.id.waste);
		pile[PILE.WASTE.getValue()]=waste;

	    waste.addMoveListener(this);
	    
	    up1=(DeckView) findViewById(R.id.up1);
		pile[PILE.UP1.getValue()]=up1;
	  	    
	    up1.addMoveListener(this);	        	    	    	    
	    
	    up2=(DeckView) findViewById(R.id.up2);
		pile[PILE.UP2.getValue()]=up2;
	    up2.addMoveListener(this);	        	    
	    
	    up3=(DeckView) findViewById(R.id.up3);
		pile[PILE.UP3.getValue()]=up3;
	    up3.addMoveListener(this);	        	    
	    
	    up4=(DeckView) findViewById(R.id.up4);
		pile[PILE.UP4.getValue()]=up4;
	    up4.addMoveListener(this);        	    
		
  	    // moving Card
	    movingCard=(CardView) findViewById(R.id.movingcard);
	    movingCard2=(CardView) findViewById(R.id.movingcard2);
	    movingCard3=(CardView) findViewById(R.id.movingcard3);
	    movingPile=(DownPileCard) findViewById(R.id.movingpile);
        
	    logo=(TextView) findViewById(R.id.textView0);
        timer=(TextView) findViewById(R.id.textView1);
        move=(TextView) findViewById(R.id.textView3);
        score=(TextView) findViewById(R.id.textView5);
	    status=(TextView) findViewById(R.id.status);	    
		adView0 = (AdView)findViewById(R.id.adView_bottom);
	    mainLayer=(DragLayer) findViewById(R.id.mainlayer);
	    scrollayer=(RelativeLayout) findViewById(R.id.mainlayer2);	    
	    toolbarLayer=(RelativeLayout)findViewById(R.id.toolbar);
	    adbarLayer=(RelativeLayout)findViewById(R.id.adbar);
	    statusLayer=(RelativeLayout)findViewById(R.id.status_container);
	    // The status bar stays hidden until the winnable-hand search shows it.
	    adbarLayer.setVisibility(View.VISIBLE);
	    statusLayer.setVisibility(View.GONE);
	    
	    //tool bar
	    toolButtons[0]=(ImageButton) findViewById(R.id.b1);
	    toolButtons[1]=(ImageButton) findViewById(R.id.b2);
	    toolButtons[2]=(ImageButton) findViewById(R.id.b3);
	    toolButtons[3]=(ImageButton) findViewById(R.id.b4);
	    toolButtons[4]=(ImageButton) findViewById(R.id.b5);
	    toolButtons[5]=(ImageButton) findViewById(R.id.b6);
	    toolButtons[6]=(ImageButton) findViewById(R.id.b7);
	    toolButtons[7]=(ImageButton) findViewById(R.id.b8);
	    attachToolbarListener();	    
	    
        
        // Attach DragController to DragSource and DropTarget objects
		mainLayer.setDragController(dragController);
		dragController.addDropTarget(mainLayer);

	    dragController.addDropTarget(up1);
	    dragController.addDropTarget(up2);
	    dragController.addDropTarget(up3);
	    dragController.addDropTarget(up4);

		dragController.addDropTarget(down1);
		dragController.addDropTarget(down2);
		dragController.addDropTarget(down3);
	    dragController.addDropTarget(down4);
	    dragController.addDropTarget(down5);
	    dragController.addDropTarget(down6);
	    dragController.addDropTarget(down7);	    

	    dragController.addDropTarget(waste);
	    
	    
	    // make the cards
		getCardSize();		
		// A new activity instance has no cards and builds them; a rebuild within the same instance
		// only resizes, restyles and re-sorts the existing cards.
		if(cards==null) {
			makeCards();			
		}
		else {
			fixCards();
		}		
		adBarAnim();		
		score.setText(""+_curScore);
		move.setText(""+_curMoveCnt);
		if(_bgcolor==1) scrollayer.setBackgroundDrawable(null);
		else {
			int _bgcolor_adj = getResources().getIdentifier("bgcolor"+_bgcolor, "drawable", getPackageName());
			scrollayer.setBackgroundResource(_bgcolor_adj);
		}
		
		// With a snapshot, the timer and the undo stack continue; with a plain deal or a new game,
		// dealing decides when the timer starts.
		if(savedInstanceState!=null) {
			if(!savedInstanceState.isEmpty() ) {
				reStoreCards(savedInstanceState);
				toolBarAnim();
			} else{
 
				dealCards();
				toolBarAnim();
			} 
		} else{
			// In winnable mode the animated deal starts only after shuffle_win has found a hand
			// that the simulation wins.
			if (_drawWinnableHand) {
				setupShuffle_win();
			} else { 
				shuffle(cards,_shufflefreq);
				dealCardsAnim();	
			}
		}
  
	}	
	/**
	 * Reattaches each of the 13 place holders to the pile with the same index.
	 */
	private void pushHolder2Deck(){
		for(int i=0;i<PILE.PILE_COUNT.getValue();i++) 
				pile[i].SetPlaceHolder(holder[i]);
	}
	/**
	 * Captures the freshly dealt board so the restart button can replay the same hand.
	 */
	private void saveOrgState(){
		if(savedStateOrg==null) savedStateOrg=new Bundle();
		else savedStateOrg.clear();				
		onSaveInstanceState(savedStateOrg);		
	}
	private void startTimer() {

		// Stops any running timer first, so only one timer updates the time text.
		if(mytimer!=null)  mytimer.stopTimer();
		mytimer=new SolTimer();
		mytimer.setTimerTextView(timer);		
		mytimer.startTimer();	
	}
	@Override 
	public void onPause() {
		// The snapshot goes into the static savedState that onStart rebuilds from; any exception
		// while saving is swallowed.
		try{
			super.onPause();
			if(savedState==null) savedState=new Bundle();
			else savedState.clear();
			onSaveInstanceState(savedState);			
		}catch (Exception e){}
	}	
	@Override
	public void onStart() {
		// This also runs on return from the settings screen, so changed preferences take effect on
		// a rebuild from the last snapshot.
		super.onStart();
		if(savedState!=null) {
			startGame(savedState);
		} else{
			startGame(null);
		}	
	}
	
	public static void trimCache(Context context) {
	    // Deletes the app cache directory recursively; any failure is ignored.
	    try {
	        File dir = context.getCacheDir();
	        if (dir!= null && dir.isDirectory()) {
	            deleteDir(dir);
	        }
	    } catch (Exception e) {}
	}
	public static boolean deleteDir(File dir) {
	    // Deletes depth first; the first child that fails to delete stops the walk and returns
	    // false, and a plain file goes straight to delete().
	    if (dir != null && dir.isDirectory()) {
	        String[] children = dir.list();
	        for (int i = 0; i < children.length; i++) {
	            boolean success = deleteDir(new File(dir, children[i]));
	            if (!success) {
	                return false;
	            }
	        }
	    }
	    return dir.delete();
	}	

	private void saveBestScore(){
		// Reloads the stored best score, then stores the current score only if it is higher;
		// scores are kept as strings, like the list preferences, and readPreferences refreshes the
		// fields.
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		_bestScore=Integer.parseInt(sharedPref.getString("best_score",""+_bestScore));		
		if (_curScore>_bestScore) {
		      SharedPreferences.Editor editor = sharedPref.edit();
		      editor.putString("best_score","" + _curScore);
		      editor.commit();
		      readPreferences();		      
		}		
	}
	private void saveShuffle(){
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);				
			// Clamps a stored shuffle count above 200 back to 200 and writes it back; a value such
			// as 500 becomes 200, while values at or below the limit are left unwritten.
			if(_shufflefreq>Max_SHUFFLE){
				_shufflefreq=Max_SHUFFLE;
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString("pref_shufflereq",""+_shufflefreq);
				editor.commit();
			}		
	}	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Save UI state changes to the savedInstanceState.
		try {
			// For each pile from DECK to UP4 two arrays are stored under "pile" and "pile_face"
			// plus the index, listing card keys and face values in pile order; reStoreCards reads
			// them back by the same keys.
			super.onSaveInstanceState(savedInstanceState);		
			// The timer is read only if it exists; otherwise the last known minutes and seconds
			// are saved.
			if(mytimer!=null) 	{
				_min = mytimer.getMin();
				_sec = mytimer.getSec();		
			}
			savedInstanceState.putInt("_timerMin", _min);
			savedInstanceState.putInt("_timerSec", _sec);
			savedInstanceState.putInt("_curMoveCnt", _curMoveCnt);
			savedInstanceState.putInt("_curScore", _curScore);		
			for(int i=PILE.DECK.getValue();i<=PILE.UP4.getValue();i++)
				savedInstanceState.putIntArray("pile"+i,getCardIndexInPile(pile[i]));		
			for(int i=PILE.DECK.getValue();i<=PILE.UP4.getValue();i++)
				savedInstanceState.putIntArray("pile_face"+i,getCardFaceInPile(pile[i]));
		}catch (Exception e){}
	}
	private int[] getCardIndexInPile(DeckView pile){		
		// Tableau piles hold DownPileCard wrappers; an inflated wrapper is flattened first, and
		// the key of the first card in its own card list is recorded.
		int[] ret=new int[ pile.deckCard.size()];
		for(int i=0;i<pile.deckCard.size();i++){
			if(pile.deckCard.get(i) instanceof CardView) {
				ret[i]=((CardView) pile.deckCard.get(i)).getKey();				
			}
			
			else{	//downCardView
				DownPileCard dpc=(DownPileCard) pile.deckCard.get(i);
				if(dpc.curStatus==Status.INFLATED) dpc.FlattenDownPileCard();
				ret[i]=dpc.getDeckCard().get(0).getKey();				
			}	

		}
		return ret;		
	}
	
	private int[] getCardFaceInPile(DeckView pile){		
		// Mirrors getCardIndexInPile so that position i of both arrays describes the same card.
		int[] ret=new int[ pile.deckCard.size()];
		for(int i=0;i<pile.deckCard.size();i++){
			if(pile.deckCard.get(i) instanceof CardView) {
				ret[i]=((CardView) pile.deckCard.get(i)).getFace().getValue();				
			}
			
			else{	//downCardView
				DownPileCard dpc=(DownPileCard) pile.deckCard.get(i);
				if(dpc.curStatus==Status.INFLATED) dpc.FlattenDownPileCard();
				ret[i]=dpc.getDeckCard().get(0).getFace().getValue();				
			}	

		}
		return ret;		
	}	
	private void reStoreCards(Bundle savedInstanceState){
		// The timer restarts from the saved minutes and seconds instead of from zero.
		_min=savedInstanceState.getInt("_timerMin");	
		_sec=savedInstanceState.getInt("_timerSec");	
	    if(mytimer!=null) 	mytimer.stopTimer();
	    mytimer = new SolTimer();
	    mytimer.setTimerTextView(timer);	    
	    mytimer.reStartTimer(_min,_sec);		
		_curMoveCnt=savedInstanceState.getInt("_curMoveCnt");
		_curScore=savedInstanceState.getInt("_curScore");
		move.setText(""+_curMoveCnt);
		score.setText(""+_curScore);		
	    // Place holders go back on every pile before the piles are cleared and refilled.
	    for(int i=0; i<PILE.PILE_COUNT.getValue();i++)
	    	pile[i].SetPlaceHolder(holder[i]);
	    
		// Each pile is emptied and refilled in saved order, so the last saved card ends up on top;
		// cards[key] must hold the card with that key, which makeCards creates and fixCards
		// restores by sorting.
		for(int j=PILE.DECK.getValue();j<=PILE.UP4.getValue();j++){
			pile[j].deckCard.clear();
			pile[j].removeAllViews();
			int[] keyIdx=savedInstanceState.getIntArray("pile"+j);
			int[] keyFace=savedInstanceState.getIntArray("pile_face"+j);
			if(keyIdx!=null && keyFace!=null) {
				for(int i=0;i<keyIdx.length;i++){
					CardView tmpCard=cards[keyIdx[i]];
					tmpCard.setFace(CardView.Face.fromInt(keyFace[i]));
					tmpCard.drawFace();
		
					pile[j].Push(tmpCard);
				}
			}
			pile[j].deckChanged(true, null);
		}
		// The undo stack is repointed at the current pile and card views so later undos move the
		// visible objects.
		moves.updateUndoObjects(pile, cards);
	}	
	private void makeCards(){		
		// Cards get keys 0 to 51 in value-major order, all suits of one value before the next
		// value, so cards[k] has key k until a shuffle reorders the array.
		holder=new CardView[PILE.PILE_COUNT.getValue()];
		cards=new CardView[PILE.CARD_COUNT.getValue()];
		int i=0;
		for(int j=CardView.Value.ACE.getValue();j<=CardView.Value.KING.getValue();j++)
			for(int k=CardView.Suite.HEARTS.getValue();k<=CardView.Suite.SPADES.getValue();k++){
				CardView tmpCard=new CardView(this, i, CardView.Value.fromInt(j),CardView.Suite.fromInt(k), cardWidth, cardHeight);
				tmpCard.initCard(_deckStyle,_backStyle);
				tmpCard.setOnTouchListener(this);				
				cards[i] = tmpCard;		
				i++;
			}
		// Deck and waste holders use one selection image; tableau and foundation holders use
		// another and also take long presses.
		for(i=0;i<PILE.PILE_COUNT.getValue();i++) {
			CardView tmpCard=new CardView(this, i, CardView.Value.EMPTY,CardView.Suite.EMPTY, cardWidth, cardHeight);
			if(i==PILE.DECK.getValue() || (i==PILE.WASTE.getValue()) ) {
                tmpCard.initCard(getResources().getDrawable(R.drawable.selection), _backStyle);
                tmpCard.setOnTouchListener(this);
			}
            else {
                tmpCard.initCard(getResources().getDrawable(R.drawable.selection2), _backStyle);
                tmpCard.setOnTouchListener(this);
                tmpCard.setOnLongClickListener(this);
            }

			// DeckType EMPTY is how onTouch recognises a tap on an empty pile.
			tmpCard.setDeckType(DeckView.DeckType.EMPTY);
			holder[i]=tmpCard;		
		}
		
	    // The moving cards are drawn larger than the table cards; with cardWidth 100 they become
	    // 130 wide.
	    movingCard.width=(int) (MovingCard_Ratio*cardWidth);
	    movingCard.height=(int) (MovingCard_Ratio*cardHeight);
	    movingCard2.width=(int) (MovingCard_Ratio*cardWidth);
	    movingCard2.height=(int) (MovingCard_Ratio*cardHeight);
	    movingCard3.width=(int) (MovingCard_Ratio*cardWidth);
	    movingCard3.height=(int) (MovingCard_Ratio*cardHeight);
	    movingPile.setWidth(cardWidth);
	    movingPile.setHeight(cardHeight);
	    
  	    LayoutParams lp=(LayoutParams)movingCard.getLayoutParams();
  	    lp.width=(int) (MovingCard_Ratio*cardWidth);
  	    lp.height=(int) (MovingCard_Ratio*cardHeight);
  	    
  	    LayoutParams lp2=(LayoutParams)movingCard2.getLayoutParams();
  	    lp2.width=(int) (MovingCard_Ratio*cardWidth);
  	    lp2.height=(int) (MovingCard_Ratio*cardHeight);
  	    
  	    LayoutParams lp3=(LayoutParams)movingCard3.getLayoutParams();
  	    lp3.width=(int) (MovingCard_Ratio*cardWidth);
  	    lp3.height=(int) (MovingCard_Ratio*cardHeight); 
  	    
  	    LayoutParams lp4=(LayoutParams)movingPile.getLayoutParams();  	    
  	    lp4.width= (int) (MovingCard_Ratio*cardWidth);
  	    lp4.height= (int) (MovingCard_Ratio*cardHeight);
	}
	
	/**
	 * Reuses existing cards after a rebuild: new size and style, normal state, and key order so
	 * the snapshot lookup by key works.
	 */
	private void fixCards(){
		int i;
		for(i=0;i<cards.length;i++) {
			CardView tmpCard=cards[i];
			tmpCard.setCardWidth( cardWidth);
			tmpCard.setCardHeight( cardHeight);			
			tmpCard.initCard(_deckStyle,_backStyle);
			tmpCard.normalize();
		}
		for(i=0;i<holder.length;i++) {
			CardView tmpCard=holder[i];
			tmpCard.setCardWidth( cardWidth);
			tmpCard.setCardHeight( cardHeight);	
			if(i==PILE.DECK.getValue() || (i==PILE.WASTE.getValue()))		
                tmpCard.initCard(getResources().getDrawable(R.drawable.selection), _backStyle);
            else
                tmpCard.initCard(getResources().getDrawable(R.drawable.selection2), _backStyle);
			tmpCard.normalize();
		}
		// Sorting restores cards[k].getKey()==k, which reStoreCards relies on after a shuffle has
		// reordered the array.
		this.sortCards(cards,false);
		
		movingCard.width=(int) (MovingCard_Ratio*cardWidth);
	    movingCard.height=(int) (MovingCard_Ratio*cardHeight);
	    movingCard2.width=(int) (MovingCard_Ratio*cardWidth);
	    movingCard2.height=(int) (MovingCard_Ratio*cardHeight);
	    movingCard3.width=(int) (MovingCard_Ratio*cardWidth);
	    movingCard3.height=(int) (MovingCard_Ratio*cardHeight);
	    movingPile.setWidth(cardWidth);
	    movingPile.setHeight(cardHeight);
	    
  	    LayoutParams lp=(LayoutParams)movingCard.getLayoutParams();
  	    lp.width=(int) (MovingCard_Ratio*cardWidth);
  	    lp.height=(int) (MovingCard_Ratio*cardHeight);
  	    
  	    LayoutParams lp2=(LayoutParams)movingCard2.getLayoutParams();
  	    lp2.width=(int) (MovingCard_Ratio*cardWidth);
  	    lp2.height=(int) (MovingCard_Ratio*cardHeight);
  	    
  	    LayoutParams lp3=(LayoutParams)movingCard3.getLayoutParams();
  	    lp3.width=(int) (MovingCard_Ratio*cardWidth);
  	    lp3.height=(int) (MovingCard_Ratio*cardHeight); 
  	    
  	    // Here the moving pile's layout size is set to the plain card size, whereas makeCards
  	    // scales it by MovingCard_Ratio.
  	    LayoutParams lp4=(LayoutParams)movingPile.getLayoutParams();
  	    lp4.width= cardWidth;
  	    lp4.height= cardHeight;
	}
	/**
	 * Deals column by column: tableau pile k receives k cards popped from the deck, and only the
	 * last card of each column is flipped.
	 */
	private void dealCards_org(){		
		for(int i=0; i<PILE.PILE_COUNT.getValue();i++)
			pile[i].SetPlaceHolder(holder[i]);
		
		for(int i=0;i<PILE.CARD_COUNT.getValue();i++) 
			deck.deckCard.push(cards[i]);

		for(int k=PILE.DOWN1.getValue();k<=PILE.DOWN7.getValue();k++){
			for(int j=1;j<=k;j++) {
				CardView tmpCard=(CardView) deck.Pop();
				if(j==k) tmpCard.flip();
				pile[k].Push(tmpCard);
			}
		}	
	}

	/**
	 * Deals row by row: round j gives one card to each pile from DOWN1+j to DOWN7 and flips the
	 * first of those, and that pile gets no more cards later, so its flipped card stays on top.
	 * That is 7+6+…+1 = 28 cards dealt, leaving 24 in the deck, with pile DOWN1+j holding j+1
	 * cards.
	 */
	private void dealCards(){
		for(int i=0;i<PILE.PILE_COUNT.getValue();i++)
			pile[i].SetPlaceHolder(holder[i]);
		
		for(int i=0;i<PILE.CARD_COUNT.getValue();i++) {
			if((deck.deckCard!=null) && (cards[i]!=null))
				deck.deckCard.push(cards[i]);	
		}

		for(int j=0;j<7;j++){
			for(int k=j+PILE.DOWN1.getValue();k<=PILE.DOWN7.getValue();k++) {
				CardView tmpCard=(CardView) deck.Pop();
				if(k==j+PILE.DOWN1.getValue()) {
					tmpCard.flip();
				}
				pile[k].Push(tmpCard);
			}
		}		
	}	

	private void dealCardsAnim(){
		// Blocks touches until animDealer finishes the deal.
		autoPlayInProgress=true;
		deals= new ArrayList<SolMoves.solMove>();		
		for(int i=0; i<PILE.PILE_COUNT.getValue();i++)
			pile[i].SetPlaceHolder(holder[i]);
		
		if(!deck.getPlaceHolder().isCardUp() ) 
			deck.getPlaceHolder().flip();
		if(!waste.getPlaceHolder().isCardUp() ) 
			waste.getPlaceHolder().flip();
		
		// Cards stay in the deck while the moves are planned; the card for deal number t is
		// therefore read t places below the top, at index Size()-1-t.
		for(int i=0;i<PILE.CARD_COUNT.getValue();i++) 
			deck.deckCard.push(cards[i]);
		
		deck.deckChanged(true, null);

		int tmpIdx=0;
		for(int j=0;j<7;j++){
			for(int k=j+PILE.DOWN1.getValue();k<=PILE.DOWN7.getValue();k++) {
				int cardIdx=deck.Size()-1-tmpIdx;
				CardView tmpCard=(CardView) deck.deckCard.get(cardIdx);
				// Cards that end a tableau pile are flipped now, before they move.
				if(k==(j+PILE.DOWN1.getValue())) 
					tmpCard.flip();
				solMove tmpDeal=moves.new solMove(deck, pile[k], tmpCard, tmpIdx);
				deals.add(tmpDeal);
				tmpIdx++;
			}
			
		}	
		if (!deals.isEmpty()) {
			isDealingCard=true;
			Duration_MoveCards=Duration_DealCards;
			if (dealHandler==null) dealHandler=new Handler();
			if(dealer==null){
				dealer=new Runnable() {
					@Override
					public void run() {						  
						animDealer(deals);			
					}
				};	
			}
			// A zero counter makes the first animDealer run take its priming branch.
			winHandCnt=0;
			dealHandler.postDelayed(dealer,0);
		}		
	}		
	
	/**
	 * Plans an animated deal in column order, one column at a time, using the same flip rule as
	 * dealCards_org; unlike dealCardsAnim it leaves autoPlayInProgress unchanged.
	 */
	private void dealCardsAnim_org(){
		deals= new ArrayList<SolMoves.solMove>();		
		for(int i=0; i<PILE.PILE_COUNT.getValue();i++)
			pile[i].SetPlaceHolder(holder[i]);
		
		if(!deck.getPlaceHolder().isCardUp() ) 
			deck.getPlaceHolder().flip();
		if(!waste.getPlaceHolder().isCardUp() ) 
			waste.getPlaceHolder().flip();
		
		for(int i=0;i<PILE.CARD_COUNT.getValue();i++) 
			deck.deckCard.push(cards[i]);
		
		deck.deckChanged(true, null);

		int tmpIdx=0;
		for(int k=PILE.DOWN1.getValue();k<=PILE.DOWN7.getValue();k++){
			for(int j=1;j<=k;j++) {
				int cardIdx=deck.Size()-1-tmpIdx;
				CardView tmpCard=(CardView) deck.deckCard.get(cardIdx);
				if(j==k) tmpCard.flip();
				solMove tmpDeal=moves.new solMove(deck, pile[k], tmpCard, tmpIdx);
				deals.add(tmpDeal);
				tmpIdx++;
			}
			
		}	
		if (!deals.isEmpty()) {
			isDealingCard=true;
			Duration_MoveCards=Duration_DealCards;
			if (dealHandler==null) dealHandler=new Handler();
			if(dealer==null){
				dealer=new Runnable() {
					@Override
					public void run() {						  
						animDealer(deals);			
					}
				};	
			}
			winHandCnt=0;
			dealHandler.postDelayed(dealer,0);
		}		
	}		
	private void animDealer(ArrayList<SolMoves.solMove> deals){
		// The first run stores the current deck size (52) and reposts after 20 ms without dealing.
		if(winHandCnt==0 && dealHandler!=null && dealer!=null){
			dealHandler.postDelayed(dealer,Duration_DealCards/5);
			winHandCnt=deck.Size();
			return;
		}
		// Waits until the previous card has really left the deck, so moves never overlap: after
		// the first deal the counter is 51, and the next card goes only once deck.Size() is 51.
		if (winHandCnt!=deck.Size() && dealHandler!=null && dealer!=null){
			dealHandler.postDelayed(dealer,Duration_DealCards/5 );
			return;
		}			
		if(!deals.isEmpty()) {
			Duration_MoveCards=Duration_DealCards;
			solMove deal0=deals.remove(0);
			deal0.doAutoMove(null,false);
			playSound(soundCard);
			if(dealHandler!=null && dealer!=null){
				winHandCnt--;
				// The next deal is tried after ShuffleTime_Ratio × 100 ms, and the counter drops
				// by one to match the expected deck size.
				dealHandler.postDelayed(dealer,(int)(ShuffleTime_Ratio*Duration_DealCards));
			}
		} else {
			// When the deal is over, the layout is snapshotted for restart, the timer starts, the
			// toolbar shows, normal move speed returns and touches are allowed again.
			saveOrgState();
			startTimer();			
			toolBarAnim();
			isDealingCard=false;
			Duration_MoveCards=Duration_MoveCards_Reg;
            autoPlayInProgress = false;
		}
	}	
	
	private void getCardSize(){
		// The status bar height is the display height minus the measured main layer; before the
		// first layout the layer measures 0 and the height is taken as 0.
		MyAbsoluteLayout ab =(MyAbsoluteLayout) findViewById(R.id.mainlayer);				
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int h = ab.getMeasuredHeight();
		if (h == 0)
			statusBarHeight = 0;
		else
			statusBarHeight = dm.heightPixels - ab.getMeasuredHeight();
		scrWidth=dm.widthPixels;
		scrHeight=dm.heightPixels-statusBarHeight;
		isPortrait=scrHeight>scrWidth;
		// Cards are one seventh of the screen width; in portrait with a 720-pixel width that gives
		// 102 × 127, with a top foundation margin of 127/4 = 31 and a tableau step of 127/8 = 15.
		if(isPortrait) {
			cardWidth=scrWidth/7;
			cardHeight=(int)(cardWidth*1.25);
			Top_UP_MARGIN=cardHeight/4;
			Top_DOWN_Margin=cardHeight/8;
			Horiz_UP_Margin=cardHeight/4;
			Horiz_DOWN_Margin=0.15f;	
			logo.setText(getResources().getString(R.string.titlebar_alvedor_label));
		}else{
			cardWidth=scrWidth/7;
			cardHeight=(int)(cardWidth*1.05);
			Top_UP_MARGIN=cardHeight/5;
			Top_DOWN_Margin=cardHeight/16;
			Horiz_UP_Margin=cardHeight/4;
			Horiz_DOWN_Margin=0.15f;	
			logo.setText(getResources().getString(R.string.titlebar_alvedor_label));
		}		
	}

	
	/**
	 * Ignores every touch while a card animates or auto play, dealing or hints are running.
	 * Tableau cards are DownPileCard wrappers; deck, waste, foundation cards and place holders are
	 * plain CardViews.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(isCardMoving || autoPlayInProgress) {
			return false;
		}		
		int action = event.getAction();
		// counted from top of screen to top of title bar
		if(titlebarHeight==0) {
			titlebarHeight=getTitlebarHeight();
		}
		if(v instanceof DownPileCard) {			
			DownPileCard tmpCard=(DownPileCard)v;
			// Outside touch mode a face-up tableau card is only expanded, and the touch is
			// refused.
			if(!tmpCard.isInTouchMode()){
				if(tmpCard.isCardUp() ) {
					if(tmpCard.curStatus!=Status.INFLATED) {
						tmpCard.InflateDownPileCard();
						tmpCard.invalidate();
					}
				}
				toast("not in touch mode");
				return false;
			}		
			if (action == MotionEvent.ACTION_DOWN) {
				// A drag starts on press only for a card that is last in its pile, has a legal
				// foundation or tableau target, and is fully inflated and ready.
				if(tmpCard.isCardUp()) {
					boolean isLast=tmpCard.isLastInParent();
					if(tmpCard.getCardStatus()!=Status.INFLATED) {
						tmpCard.InflateDownPileCard();
						tmpCard.invalidate();
					}
					
					if(isLast && (tmpCard.canGoUpPile_2()  || tmpCard.canMoveToOtherDownPile_())) {
						if(tmpCard.getCardStatus()==Status.INFLATED
								&& tmpCard.dragReady() ) {
						  boolean drag=startDrag(tmpCard);
						  isCardMoving=true;
						  return drag;
						}else {
							tmpCard.InflateDownPileCard();
							tmpCard.invalidate();
						}
					}
				}
				// Returning true keeps the MOVE and UP events of this gesture coming to this
				// handler.
				return true;
			} else if (action == MotionEvent.ACTION_MOVE) {			
				// A face-up card can still start its drag during the move, once it is inflated and
				// ready.
				if(tmpCard.isCardUp()) {
					if(tmpCard.getCardStatus()==Status.INFLATED 
							&& tmpCard.dragReady()) {
						boolean drag=startDrag(tmpCard);
						isCardMoving=true;
						return drag;
					}else {
						tmpCard.InflateDownPileCard();
						tmpCard.invalidate();
					}
					return true;
				} else {		//turn up a card					
					// Only the top card of a tableau pile can be turned; moved() gets null piles,
					// which it scores as a turn-over.
					if(	tmpCard.IndexInParent()==tmpCard.getDeckView().Size()-1	) {
						tmpCard.flip();
						CardView tmpCard2=tmpCard.getDeckCard().Top();
						moved(false, null, null, tmpCard2, 0);
					}
					
				} 					
				return true;
			} else if (action == MotionEvent.ACTION_UP 
					  ) {		
				// Releasing collapses the card back to its compact form.
				tmpCard.FlattenDownPileCard();
				tmpCard.invalidate();
				return true;
			} 	
			
		}else { // normal card
			CardView tmpCard=(CardView)v;

			if (action == MotionEvent.ACTION_DOWN) {
				// Only the top deck card reacts; the draw animation reports its move back through
				// moved().
				if (tmpCard.getDeckType() == DeckView.DeckType.DECK_CARDS) {
					if(tmpCard.getKey()!=tmpCard.getDeckView().Top().getKey())
						return  true ;					
					PileToPileAnimation myM=new PileToPileAnimation(deck, waste);
					myM.addMoveListener(this);
					myM.StartAnimate(false);
					return true;
				} else if (tmpCard.getDeckType() == DeckView.DeckType.DECK_WASTE) {
					// Only the waste's top card may be dragged; touches on cards below are passed
					// on.
					if(tmpCard.getKey()!=tmpCard.getDeckView().Top().getKey())
						return  false;					
					if ( !tmpCard.isCardUp()) 
						tmpCard.flip();						
					if(!isCardMoving) 
						return startDrag(tmpCard);
				} else  if (DeckView.isUpPile(tmpCard.getDeckType())) {
					if(tmpCard.getKey()!=tmpCard.getDeckView().Top().getKey())
						return false;				
					if (!tmpCard.isCardUp() ) 
						tmpCard.flip();				
					if(!isCardMoving) 
						return startDrag(tmpCard);
				} else if(tmpCard.getDeckType() == DeckView.DeckType.EMPTY) {					
					if(tmpCard.getDeckView().getDeckType() == DeckView.DeckType.DECK_CARDS) {
						if (deck.Size() == 0) {
							recycleWaste(true);		
							return true;
						}
					}else if (tmpCard.getDeckView().getDeckType() == DeckView.DeckType.DECK_WASTE) {								
						return true;
					}						
				}
			} 			
		}	
		return false;
	}
	public boolean startDrag(View v ) {		
		// Hands the view to the drag controller as both the dragged view and its source, inside
		// the main layer.
		dragController.startDrag(v, mainLayer, v, DragController.DRAG_ACTION_MOVE);
		return true;		
	}
	
	private void toolBarAnim(){
		// Fades the toolbar out over Duration_Toolbar, hides it at the end and toasts how to bring
		// it back: a long toast the first time, after which the tag is 1, and later a short toast
		// only when the tag holds an even number.
		AlphaAnimation a= new AlphaAnimation(1,0);
		a.setDuration(Duration_Toolbar);
		a.setAnimationListener(new Animation.AnimationListener() {	
			@Override
			public void onAnimationStart(Animation animation) {
				toolbarLayer.setVisibility(View.VISIBLE);
			}		
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				toolbarLayer.setVisibility(View.GONE);				
				if(toolbarLayer.getTag()==null){
					toast(getResources().getString(R.string.activateToolbar),true);
					toolbarLayer.setTag(new Integer(1));
				} else {
					if((Integer)toolbarLayer.getTag()%2==0	)
						toast(getResources().getString(R.string.activateToolbar));
				}
			}
		});
		if(ShowAd) toolbarLayer.startAnimation(a);	
		else toolbarLayer.setVisibility(View.VISIBLE);		
	}
	
	private void adBarAnim(){
	    // One ad request is built lazily and reused for every later load.
	    adbarLayer.setVisibility(View.VISIBLE);
	    if(request==null) {
	        request=new AdRequest.Builder().build();
	    }
	    adView0.loadAd(request);     
	}
	
	private void attachToolbarListener(){
	    // One listener of each kind is shared: any touch on the toolbar, the play area or a button
	    // brings the toolbar back.
	    SolTouchListener stl=new SolTouchListener();
	    ToolButtonListener tool=new ToolButtonListener();
	    toolbarLayer.setOnTouchListener(stl);
	    scrollayer.setOnTouchListener(stl);
	    for(int i=0;i<8;i++){	    	
	    	toolButtons[i].setOnTouchListener(stl);
	    	toolButtons[i].setOnClickListener(tool);
	    }	
		
	}
	private   void autoPlayMsg(){
		// Called before the flag is toggled, so the message describes the change: starting keeps
		// the screen on, stopping clears that flag.
		if(!autoPlayInProgress){
			toast(getResources().getString(R.string.toolbar_autoplay));
			try{
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}catch (Exception e){}

		} 		
		else {
			toast(getResources().getString(R.string.toolbar_endautoplay));
			try{
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}catch (Exception e){}
		}
	}
	
	private void autoRun(){
		// Handler and Runnable are created once; each auto-play step reposts itself on the same
		// pair.
		if (autoHandler==null) autoHandler=new Handler(); 
		
		if(autoRunner==null){
			autoRunner=new Runnable() {
				@Override
				public void run() {						  
					doAutoPlay();
				}
			};	
		}		
		autoHandler.postDelayed(autoRunner,0);
	}
	/**
	 * True means a single auto-play step with no repost; the step button sets it and the auto-play
	 * button clears it.
	 */
	private Boolean oneOnly=false;
	/**
	 * One auto-play step, reposted through autoHandler unless oneOnly is set. Moves are tried in
	 * fixed priority. First the waste top to tableau or foundation, then tableau moves approved by
	 * getShouldMoveThisCard. Then foundation-to-tableau moves, then recycle or draw, then stop.
	 */
	private void doAutoPlay(){
		// Runs for continuous auto play or a single step; while an animation is in flight it
		// retries after a quarter of the move duration, about 87 ms at 350 ms.
		if(autoPlayInProgress || oneOnly){			
			AutoPlay=true;
			if(isCardMoving) {
				if (!oneOnly) autoHandler.postDelayed(autoRunner,Duration_MoveCards/4);
				return;
			}			
			hint1=getAvailableMoves_CardView();
			solMove tmpSolmove=null;
			
			if (!hint1.isEmpty()) { 
				// After a real move the next step waits AutoPlayTime_Ratio × Duration_MoveCards,
				// about 376 ms at 350 ms, and the draw counter resets.
				hint1.remove(0).doAutoMove(this,true);		
				if (!oneOnly) autoHandler.postDelayed(autoRunner,(int)(AutoPlayTime_Ratio*Duration_MoveCards));
				deckWasteLoopCnt=0;
				return;
			}
			hint1=getAvailableMoves_DPCView(false);
			skipToUpPile=false;
			skipDownPile=false;
			if (!hint1.isEmpty()) { 
        		boolean shouldMovethisCard=false;
        		// Candidates are taken in order, and the first one the heuristic approves is
        		// played; unapproved candidates are discarded.
        		while (!hint1.isEmpty()&&!shouldMovethisCard) {
        			tmpSolmove=hint1.remove(0);
        			if (tmpSolmove.mycard instanceof DownPileCard) {
            		  DownPileCard downCard = (DownPileCard)tmpSolmove.mycard;
                      
            		  if (_deckStyle==6)
            			  shouldMovethisCard = downCard.getShouldMoveThisCard_4color(tmpSolmove.toPile) ;
            		  else
        			  shouldMovethisCard = downCard.getShouldMoveThisCard(tmpSolmove.toPile) ;
        			}
      				  }				

        		if (shouldMovethisCard) {
        				tmpSolmove.doAutoMove(this,true);		
        			if (!oneOnly) autoHandler.postDelayed(autoRunner,(int)(AutoPlayTime_Ratio*Duration_MoveCards));
           			deckWasteLoopCnt=0;
        			return;
        		}
			}
			
			 // DECK,DOWN1..DOWN7,WASTE,UP1..UP4 
			if ((deck.Size()+waste.Size())>0){
				hint1=getAvailableMoves2_CardView(false);
				if (!hint1.isEmpty()) { 
					hint1.remove(0).doAutoMove(this,true);		
					// Makes the next getAvailableMoves_DPCView call skip moves to the foundations;
					// that call clears the flag again.
					skipToUpPile=true;
					if (!oneOnly) autoHandler.postDelayed(autoRunner,(int)(AutoPlayTime_Ratio*Duration_MoveCards));
					deckWasteLoopCnt=0;
					return;			
				}				
				else if(deck.Size()==0 ) {
						// An empty deck with cards in the waste is recycled, and the step repeats
						// after 10 ms.
						recycleWaste(true);
						if (!oneOnly) autoHandler.postDelayed(autoRunner,10);	
						return;
				}
				else if( deck.Top()!=null && deckWasteLoopCnt<(deck.Size()+waste.Size()+2))
					{
						// Draws are limited to deck plus waste plus 2 in a row, e.g. 10 + 14 + 2 =
						// 26, so a full pass through the cards cannot repeat endlessly; the next
						// step waits about 510 ms with more than five waste cards, otherwise about
						// 470 ms.
						PileToPileAnimation myM=new PileToPileAnimation(deck, waste);
						myM.addMoveListener(this);
						isCardMoving=true;
						myM.StartAnimate(false);
						if (!oneOnly){
							if (waste.Size()>5)	autoHandler.postDelayed(autoRunner,(int)(AutoPlayTime_Ratio*1.225*Duration_MoveCards+50));
							else autoHandler.postDelayed(autoRunner,(int)(AutoPlayTime_Ratio*1.225*Duration_MoveCards+10));
						}
						deckWasteLoopCnt++;
						return;
					} 
			} else { // deck and waste are empty
				hint1=getAvailableMoves2_CardView(false);
				if (!hint1.isEmpty())  {
					hint1.remove(0).doAutoMove(this,true);		
					skipToUpPile=true;
					if (!oneOnly) autoHandler.postDelayed(autoRunner,(int)(AutoPlayTime_Ratio*Duration_MoveCards));
					deckWasteLoopCnt=0;
					return;			
				}				
			}
			// When no move remains, auto play stops with a win or a no-move message and lets the
			// screen sleep again.
			if(win()) toast(getResources().getString(R.string.winthankyou));
			else  {
				toast(getResources().getString(R.string.toolbar_noautoplay));
			}
			try{
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}catch (Exception e){}
			autoPlayInProgress=false;			
		}
	}

	private void runHints1(){
		// Sets autoPlayInProgress so touches stay blocked while hints play; doHint1 clears it when
		// the list runs out.
		if(hint1.isEmpty()) return;
		if (myHandler1==null) myHandler1=new Handler(); 
		
		if(myNextHint1==null){
			myNextHint1=new Runnable() {
				@Override
				public void run() {						  
					doHint1();			
				}
			};	
		}	
		autoPlayInProgress=true;
		myHandler1.postDelayed(myNextHint1,0);		
	}
	
	public void doHint1(){
		// Shows one hint per about 1128 ms (1.075 × 3 × 350), rechecking every 100 ms while a card
		// is still moving.
		if (!hint1.isEmpty()){
			if(isCardMoving  && myHandler1!=null && myNextHint1!=null) {
				myHandler1.postDelayed(myNextHint1,Duration_DealCards);
				return;
			}
			hint1.remove(0).showAvailableMove();
			if(myHandler1!=null && myNextHint1!=null) {
					myHandler1.postDelayed(myNextHint1,(int)(AutoPlayTime_Ratio*3*Duration_MoveCards));
			}
		}else {
			autoPlayInProgress=false;
		}
	}
	private void runHints2(){
		// Same loop as runHints1, driven by hint2 and its own handler.
		if(hint2.isEmpty()) return;
		if (myHandler2==null) myHandler2=new Handler(); 
		
		if(myNextHint2==null){
			myNextHint2=new Runnable() {
				@Override
				public void run() {						  
					doHint2();			
				}
			};	
		}		
		autoPlayInProgress=true;
		myHandler2.postDelayed(myNextHint2,0);		
	}

	public void doHint2(){
		// Same pacing as doHint1, but consumes hint2.
		if(!hint2.isEmpty()) {
			if(isCardMoving && myHandler2!=null && myNextHint2!=null) {
				myHandler2.postDelayed(myNextHint2,Duration_DealCards);
				return;
			}
			hint2.remove(0).showAvailableMove();
			if(myHandler2!=null && myNextHint2!=null) {
					myHandler2.postDelayed(myNextHint2,(int)(AutoPlayTime_Ratio*3*Duration_MoveCards));
			}
		}else {
			autoPlayInProgress=false;
		}
	}
	private void callBigAds(){
		// Opens the full-screen ad activity on top of the game.
		Intent bigAd=new Intent(this, SolBigAdView.class);		
		startActivity(bigAd);		
	}	
	private void readPreferences(){
		// List preferences are stored as strings and parsed; each key falls back to the field's
		// current value.
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		_screenMode=Integer.parseInt(sharedPref.getString("pref_scrnorientation_lst", ""+_screenMode));
		_rightDeck = sharedPref.getBoolean("pref_deckonright", _rightDeck);
		_fullads=sharedPref.getBoolean("pref_showfullads", _fullads);
		_bgcolor=Integer.parseInt(sharedPref.getString("pref_bgcolor_lst", ""+_bgcolor));
		_123Cards=Integer.parseInt(sharedPref.getString("pref_drawcards_lst", ""+_123Cards));
		// Only the exact value "4" (case ignored) turns two-colour mode off.
		_2Colors=!sharedPref.getString("pref_deckcolors_lst","4").equalsIgnoreCase("4");
		_deckStyle=Integer.parseInt(sharedPref.getString("pref_decks_lst", ""+_deckStyle));
		_backStyle=Integer.parseInt(sharedPref.getString("pref_deckbacks_lst", ""+_backStyle));		
		_bestScore=Integer.parseInt(sharedPref.getString("best_score",""+_bestScore));
		_drawWinnableHand=sharedPref.getBoolean("pref_drawinnablehand", _drawWinnableHand);
		_playSound=sharedPref.getBoolean("pref_playsound", _playSound);
		try{
			// Unparsable shuffle text falls back to 0, which makes shuffle perform no swaps;
			// saveShuffle then caps large values.
			_shufflefreq=Integer.parseInt(sharedPref.getString("pref_shufflereq", ""+_shufflefreq));
		}catch(Exception e){
			_shufflefreq=0;
		}
		saveShuffle();
	}

	private void shuffle(Card[] cards,int shuffle){	
		// Performs the given number of random transpositions of two positions drawn from 0 to 51;
		// a pair with equal positions is skipped, so 100 rounds give at most 100 swaps, and 0
		// leaves the order unchanged.
		Random rnd = new Random();
		int aa,bb;
		Card tt;
	    for(int i=0;i<shuffle;i++){
	    	aa=rnd.nextInt(PILE.CARD_COUNT.getValue());
	    	bb=rnd.nextInt(PILE.CARD_COUNT.getValue());
	    	if(aa!=bb) {
	    		tt=cards[aa];
	    		cards[aa]=cards[bb];
	    		cards[bb]=tt;	    		
	    	}
	    }
	}
	/**
	 * Puts cards back in key order: for position i, a later card whose key is i is swapped in.
	 * Keys [2,0,1] become [0,2,1] at i=0 and [0,1,2] at i=1. With faceDown, each examined card is
	 * also set invisible.
	 */
	private  void sortCards( CardView[] cards,boolean faceDown ) {
		// Sort the cards to get them in order by key
		boolean foundInIndex=false;
		CardView tmpCard;
			for (int i = 0; i < cards.length; i++) {
				tmpCard=cards[i];
				if(faceDown  ) {
					tmpCard.setFace(CardView.Face.INVISIBLE);
				}
			    if (tmpCard.getKey() != i) {
			        for (int j = i + 1; j < cards.length; ++j) {
			            if (i == cards[j].getKey()) {
			                // swap them
			                cards[i] = cards[j];
			                cards[j] = tmpCard;
			                foundInIndex = true;
			            }
			        }
			        if (!foundInIndex) {
			            toast("can't found card:"+tmpCard.toString());
			        }					
			    }
			}
	}
	
	public int getTitlebarHeight() {
		// Returns 0 until the title row has been laid out.
		TableRow titleRow=(TableRow) findViewById(R.id.tableRow0);
		    return titleRow.getHeight();    
		}
	
	private  void playSound(int soundid){
		// Plays at the music stream's current volume fraction, e.g. level 7 of 15 gives about 0.47
		// on both channels; nothing plays with sound off or an unloaded id.
		if(soundid==-1) return;
		if(_playSound) {
	        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
	        float volume = (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) /
	                               audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	        
			soundPool.play(soundid,volume,volume, 1, 0, 1.0f);			
		}
	}
	
	/**
	 * Callback for every card movement. Real moves are scored and pushed onto the undo stack, and
	 * undo moves reverse the score of the move they undo. Scores for real moves: a turn-over on
	 * the tableau +5, waste to tableau +5, waste or tableau to foundation +10, foundation to
	 * tableau −15. Undo branch: −5, −5, +15 and −10.
	 */
	@Override	

	public void moved(boolean playMoveSound,DeckView from,DeckView to,CardView info,int index) {
		int ret=0;
		boolean nullFrom=(from==null);
		boolean nullTo=(to==null);
		// Both piles null with a card means a card was turned over in place rather than moved.
		boolean firstCardMove=((nullFrom & nullTo)&(info!=null));	// a card turned over in place
		
		// Only moves flagged for sound count as player moves; turn-overs and waste recycling pass
		// false and leave the counter alone.
		if(playMoveSound) {
			_curMoveCnt++;
			move.setText(""+_curMoveCnt);
			playSound(soundCard);
		}		
			
		if(index!=UNDO_MOVE) {
			if(firstCardMove){
				if(DeckView.isDownPile(info.getDeckType())) ret=5;
			} else {
				if (from.getDeckType() == DeckView.DeckType.DECK_WASTE){		// from Waste
					if(DeckView.isDownPile(to.getDeckType())) ret=5;
					else if(DeckView.isUpPile(to.getDeckType())) ret=10;
				}
				else if(DeckView.isDownPile(from))  {							// from Down
					if(DeckView.isUpPile(to.getDeckType())) ret=10;
				} 
				else if(DeckView.isUpPile(from))  {								// from Up
					if(DeckView.isDownPile(to)) ret=-15;
				}	
			} 
			_curScore=_curScore+ret;
			score.setText(""+_curScore);
			moves.PushMove(from, to, info,index);		
			// The win check follows each real move: win sound, full-screen ad, and a best-score
			// update.
			if(win()){
				playSound(soundWin);
				callBigAds();
				saveBestScore();	
			}
		} else {			//undo move
			if(firstCardMove){
				if(DeckView.isDownPile(info.getDeckType())) ret=-5;
			} else {
				if (DeckView.isDownPile(from.getDeckType()))  {					// from Down
					if(to.getDeckType() == DeckView.DeckType.DECK_WASTE) ret=-5;
					else if(DeckView.isUpPile(to.getDeckType())) ret=15;
				}else if (DeckView.isUpPile(from.getDeckType()))  {		// from up
					if(DeckView.isDownPile(to)) ret=-10;
					else if(to.getDeckType() == DeckView.DeckType.DECK_WASTE)  ret=-10;
				}
			} 
			_curScore=_curScore+ret;
			score.setText(""+_curScore);
		}		
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Below API level 5 the framework does not call onBackPressed, so the first back press is
	    // routed there by hand.
	    if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR 
	            && keyCode == KeyEvent.KEYCODE_BACK 
	            && event.getRepeatCount() == 0) {
	        onBackPressed();
	        return true;
	    }

	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		   // Asks before closing; yes clears the cache, finishes and ends the process, which also
		   // discards all static game state; no just dismisses the dialog.
		   AlertDialog.Builder builder = new AlertDialog.Builder(this);
		   builder.setMessage(getString(R.string.alert_closing_qa))
		          .setTitle(getString(R.string.alert_closing_title))
		          .setCancelable(false)
		          .setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int id) {
		                	   try{
		                		   trimCache(Sol.this);
		                	   }catch(Exception e){}
		                	   finish();
		   		       		System.exit(0);		                	   
		                   }
		               })
		           .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int id) {
		                        dialog.cancel();
		                        return;
		                   }
		               });
		   AlertDialog alert = builder.create(); 
		    alert.show();		    
		    return;
	    
	}	
	/**
	 * Handles the eight toolbar buttons; clicks are ignored while a card moves or a deal runs, and
	 * most buttons stop auto play first.
	 */
	private class ToolButtonListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(titlebarHeight==0) {				
				titlebarHeight=getTitlebarHeight();		
			}
			if(isCardMoving) { 
				return; 
			}
			if(isDealingCard) {
				return;
			}
			AutoPlay=false;
			   	switch (v.getId()) {
	            case R.id.b1:
		        	if(autoPlayInProgress) {
		        		autoPlayMsg();
		        		autoPlayInProgress=false;	   
		        	}
		        	toast(getResources().getString(R.string.toolbar_info));
		        	// Info button: opens the info ad screen.
		        	Intent tmpIntent=new Intent(Sol.this,SolAdView.class);
		        	startActivity(tmpIntent);   	
	                break;
	            case R.id.b2: 
	            	if(autoPlayInProgress) {
		        		autoPlayMsg();
		        		autoPlayInProgress=false;	   
		        	}	            	
		            // New game: clears undo history and counters, then starts with no snapshot,
		            // which shuffles and deals.
		            moves.clear();
				    autoPlayInProgress=false;
				    deckWasteLoopCnt=0;
	            	_min=0;	
	            	_sec=0;
					_curMoveCnt=0;
					_curScore=0;
					winHandCnt=0;
		            startGame(null);
	                break;
	            case R.id.b3: 
	            	if(autoPlayInProgress) {
		        		autoPlayMsg();
		        		autoPlayInProgress=false;	   
		        	}
		        	// No snapshot until a deal has finished, so nothing to restart.
		        	if(savedStateOrg==null) break;
		        	// Restart replays the snapshot taken when the deal finished, with the timer
		        	// zeroed.
		        	toast(getResources().getString(R.string.toolbar_restartgame));
		        	moves.clear();
				    _min=0;	
					_sec=0;
					_curMoveCnt=0;
					_curScore=0;					
				    autoPlayInProgress=false;
				    deckWasteLoopCnt=0;
		        	savedStateOrg.putInt("_timerMin", _min);
		        	savedStateOrg.putInt("_timerSec", _sec);
		        	startGame(savedStateOrg);
	                break;
	            case R.id.b4: 
	            	if(autoPlayInProgress){
		        		autoPlayMsg();
		        		autoPlayInProgress=false;
		        		return;	   
		        	}	            	
		        	if(moves.size()==0) {
		        		toast(getResources().getString(R.string.toolbar_noundo));
		   				return;
		        	}
		        		
		        	// Undo is ignored within Duration_MoveCards + 200 ms of the previous one, 550
		        	// ms at normal speed, so an undo animation can finish first.
		        	if(new Date().getTime()-lastUndoTime.getTime()<(Duration_MoveCards+200)) return;		        	
		       		// The tag counts undo clicks: the tip shows on the first click and then
		       		// whenever the counter reaches a multiple of five.
		       		if(v.getTag()==null){
		    			toast(getResources().getString(R.string.toolbar_undo));
		    			v.setTag(new Integer(1));
		    			}else{
		    				if((Integer)v.getTag()%5==0)
		    					toast(getResources().getString(R.string.toolbar_undo));
		    			}
		    		v.setTag( (Integer)v.getTag()+1 );
		    		// The activity is passed so the undone move can be reported back through
		    		// moved() and the touch handlers.
		    		moves.PopMove(Sol.this);	//Sol.this for onTouch        
		    		lastUndoTime=new Date();
	                break;
	            case R.id.b5: 
	            	if(autoPlayInProgress){
		        		autoPlayMsg();
		        		autoPlayInProgress=false;
		        		return;	   
		        	}	
		        	// Waste moves, every tableau move and every foundation-to-tableau move are all
		        	// gathered into hint1; hint2 is drained each time, so only runHints1 shows
		        	// them.
		        	hint1=getAvailableMoves_CardView();
		        	hint2=getAvailableMoves_DPCView(true);
		        	while(!hint2.isEmpty()) {
		        		hint1.add(hint2.remove(0));
		        	}
		        	hint2=getAvailableMoves2_CardView(true);
		        	while(!hint2.isEmpty()) {
		        		hint1.add(hint2.remove(0));
		        	}
		        	// When nothing else is possible, drawing from the deck is offered as the hint.
		        	if(hint1.isEmpty()) addDefaultMove(hint1);
		        	
		        	if (hint1.isEmpty() && hint2.isEmpty()) 
		        		toast(getResources().getString(R.string.toolbar_nohint));
		        	else {		        		
		        		toast(getResources().getString(R.string.toolbar_hint)+": "+(hint1.size()+hint2.size()) );
		        		if (!hint1.isEmpty()) runHints1(); 
		        		if (!hint2.isEmpty()) runHints2(); 
		        	}
	                break;
	            case R.id.b6: 
	            	if(autoPlayInProgress) {
		        		autoPlayMsg();
		        		autoPlayInProgress=false;
		        		return;	   
		        	}	
		       		
		       		if(v.getTag()==null){
		    			toast(getResources().getString(R.string.toolbar_moveonestep));
		    			v.setTag(new Integer(1));
		    			}else{
		    				if((Integer)v.getTag()%5==0)
		    					toast(getResources().getString(R.string.toolbar_moveonestep));
		    			}
		    		v.setTag( (Integer)v.getTag()+1 );
				    // oneOnly stays set after this, so a later doAutoPlay run will not repost
				    // until the auto-play button clears it.
				    oneOnly=true;	//Means only move one step
	    			autoRun();		        	
	                break;
	            case R.id.b7: 
	            	// Toggles continuous auto play; when turned off, the already posted step finds
	            	// both flags false and does nothing.
	            	autoPlayMsg();
	            	autoPlayInProgress=!autoPlayInProgress;	
				    deckWasteLoopCnt=0;
				    oneOnly=false;	//Means move all
	    			autoRun();
	                break;
	            case R.id.b8:
	            	if(autoPlayInProgress) {
		        		autoPlayMsg();
		        		autoPlayInProgress=false;
		        	}
		        	toast(getResources().getString(R.string.toolbar_setting));
		        	
		        	// Snapshots the game before settings open, so onStart can rebuild it with the
		        	// new preferences.
		        	if(savedState==null) savedState=new Bundle();
					else savedState.clear();
		        	onSaveInstanceState(savedState);	        		        	
		        	Intent tmpIntent2=new Intent(Sol.this,SolSettings.class);
		        	startActivity(tmpIntent2);
	                break;
	        }
		}
	}	
	private class SolTouchListener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Any touch shows the toolbar, restarts its fade and clears isCardMoving; returning
			// false lets the touched view still get its click.
			toolbarLayer.setVisibility(View.VISIBLE);
			toolBarAnim();
			isCardMoving=false;
			return false;
		}	
    }

	private void addDefaultMove(ArrayList<solMove> myL){
		// Adds a deck-to-waste draw only when the deck has a plain card on top.
		if(deck.Top()==null) return;
		if(!(deck.Top() instanceof CardView)) return;
		myL.add(moves.new solMove(deck, waste, (CardView) deck.Top(), 0));
	}
	// DECK,DOWN1..DOWN7,WASTE,UP1..UP4 
	public ArrayList<solMove> getAvailableMoves_CardView(){
		// Lists moves for the waste's top card: tableau targets from DOWN1 to DOWN7 first, then
		// foundations; moveIndex numbers them in that order.
		ArrayList<solMove> ret= new ArrayList<solMove>();
		if(waste.Top()==null) return ret;
		if(!(waste.Top() instanceof CardView)) return ret;
		int moveIndex=0;
		CardView myCard=(CardView) waste.Top();
		for(int k=PILE.DOWN1.getValue();k<=PILE.DOWN7.getValue();k++) { 
			if(myCard.canGoDown(pile[k])){
				ret.add(moves.new solMove(waste, pile[k], myCard, moveIndex));
				moveIndex++;
			}			
		}
		for(int k=PILE.UP1.getValue();k<=PILE.UP4.getValue();k++) {  
			if(myCard.canGoUp(pile[k])){
				ret.add(moves.new solMove(waste, pile[k], myCard, moveIndex));
				moveIndex++;
			}
		}		
		return ret;
	}
	// DECK,DOWN1..DOWN7,WASTE,UP1..UP4 	
	public ArrayList<solMove>  getAvailableMoves2_CardView(boolean all){
		// Lists foundation top cards that can go back to the tableau. With all true, every legal
		// move is listed; otherwise a move is listed once for each pile from DOWN1 to WASTE that
		// approves it, and an approval from the waste sets skipDownPile for the next tableau scan.
		ArrayList<solMove> ret= new ArrayList<solMove>();
		int moveIndex=0;
		for(int j=PILE.UP1.getValue();j<=PILE.UP4.getValue();j++) {
			// Foundations holding more cards than the KING value are skipped.
			if (pile[j].Size()>CardView.Value.KING.getValue()) continue;
			else if( pile[j].Top()==null) {continue;}
			else {
				CardView myCard=(CardView) pile[j].Top();
				for(int k=PILE.DOWN1.getValue();k<=PILE.DOWN7.getValue();k++) {  
					if(myCard.canGoDown(pile[k])){
						if(all) {
							ret.add(moves.new solMove(pile[j], pile[k], myCard, moveIndex));
							moveIndex++;
						}
						else for(int i=PILE.DOWN1.getValue();i<=PILE.WASTE.getValue();i++){
								if(pile[i].shouldUpCardBackTraceToThisDownPile(myCard)){
									ret.add(moves.new solMove(pile[j], pile[k], myCard, moveIndex));
									moveIndex++;	
									// Tells the next getAvailableMoves_DPCView call to skip its
									// tableau scan.
									if (i==PILE.WASTE.getValue()) 	skipDownPile=true;
								}
						}
					}					
				}
			}
		}

		return ret;
	}	
	// DECK,DOWN1..DOWN7,WASTE,UP1..UP4 
	public ArrayList<solMove> getAvailableMoves_DPCView(Boolean searchAll){
		// Scans the tableau from DOWN7 down to DOWN1 for face-up cards that can move to another
		// tableau pile, then tableau tops that can go to a foundation. Each skip flag suppresses
		// one part and both are cleared before returning, so a flag affects only one call.
		ArrayList<solMove> ret= new ArrayList<solMove>();
		int moveIndex=0;
		if (!skipDownPile) {
			for(int i=PILE.DOWN7.getValue();i>=PILE.DOWN1.getValue();i--) {    
				if(!pile[i].isDeckViewNormal())	pile[i].normalizeCard();
				for(int j=0;j<pile[i].Size();j++) {
				DownPileCard tmpDPC=(DownPileCard) pile[i].deckCard.get(j);
				if(tmpDPC.isCardUp() ) {
					for(int k=PILE.DOWN1.getValue();k<=PILE.DOWN7.getValue();k++) {  
						// Piles are compared by deck type, which keeps a card from being offered
						// to its own pile.
						if(pile[i].getDeckType()!=pile[k].getDeckType() && 
									tmpDPC.canMoveToThisDownPile(pile[k]))	{
							ret.add(moves.new solMove(pile[i], pile[k], tmpDPC,  moveIndex));
							moveIndex++;				
						}
					}
					// Without searchAll only the lowest face-up card of each pile is tried, which
					// moves the whole face-up run.
					if (searchAll==false) break;		//means we can search only one card in every down pile
				}					
			}			
		}
		}// end of skipDownPileAlreadyChecked
		skipDownPile=false;
		if (!skipToUpPile){
			for(int j=PILE.DOWN1.getValue();j<=PILE.DOWN7.getValue();j++) {											
				DownPileCard tmpCard=(DownPileCard) pile[j].Top();
				if(tmpCard==null) continue;
					for(int i=PILE.UP1.getValue();i<=PILE.UP4.getValue();i++) {
						if(tmpCard.canGoUp(pile[i])){
							ret.add(moves.new solMove(pile[j], pile[i], tmpCard, moveIndex));
							moveIndex++;	
						}
					}							
			}			
		}
		skipToUpPile=false;
			return ret;			
	}	
	private void recycleWaste(boolean keylog){
		int moveIndex=0;
		// Acts only when the deck is empty; every waste card is turned face down and pushed back
		// onto the deck. With keylog each turn-over and each move is reported to moved() with a
		// rising index so undo can replay the whole batch; these reports never count as player
		// moves.
		if(deck.Size()==0) {
			while((waste.Top()!=null))	{				
				if(waste.Top().isCardUp()){
					waste.Top().flip();	
					if (keylog) {  // log only real moves
						moved(false, null, null, (CardView) waste.Top(),moveIndex);												
						moveIndex++;
					}
				}	
				deck.Push(waste.Pop());
				if (keylog) { // log only real moves
					moved(false, waste, deck, (CardView) deck.Top(),moveIndex);									
					moveIndex++;
				}
			}			
		}		
	}
	public static boolean win(){
		// A win needs every foundation to exist, to hold as many cards as the KING value and to
		// have a KING CardView on top.
		for(int i=PILE.UP1.getValue();i<=PILE.UP4.getValue();i++) {
			if (pile[i]==null) return false;
			else if (pile[i].Size()!=CardView.Value.KING.getValue()) return false;
			else if( pile[i].Top()==null) return false;
			else if( !(pile[i].Top() instanceof CardView)) return false;
			else if( ((CardView)(pile[i].Top())).getValue()!=CardView.Value.KING) 
				return false;
		}
		return true;
	}
	private void popOutPile(CardView[] cards){
		// Empties every pile and turns every card face down so the same cards can be dealt again.
		for(int i=PILE.DECK.getValue();i<=PILE.UP4.getValue();i++) {
			while(pile[i].Top()!=null) pile[i].Pop();
		}
		for(int i=0;i<cards.length;i++) {
			if(cards[i].isCardUp()) cards[i].flip();
		}
	}	
	private void shuffle_win(CardView[] cards,int shuffle){
		// The first run only flips the deck holder and reschedules after 200 ms. Each later run
		// sorts the cards back to key order, shuffles, deals instantly and plays silently. A lost
		// hand is cleared, reported with its number and retried after 10 ms; a winning hand has
		// its pre-deal order restored and is then dealt with animation.
		toolbarLayer.setVisibility(View.GONE);
		toolbarLayer.setAnimation(null);
		statusLayer.setVisibility(View.VISIBLE);
		int i,idx2;
		if (winHandCnt==0) {
			winHandCnt++;
			if(deck!=null && deck.getPlaceHolder()!=null)
				deck.getPlaceHolder().flip();
			winner.postDelayed(winRunner,Duration_DealCards*2);
			return;
		}
		CardView[] saveCards=new CardView[PILE.CARD_COUNT.getValue()];
 		String strHand=getResources().getString(R.string.statusbar_winhand_hand);		
		// Sorting first means every try starts from key order, so each hand is a fresh shuffle of
		// the same sorted deck.
		sortCards(cards,false);
		shuffle(cards,shuffle);
		for(i=0;i<cards.length;i++) {
			saveCards[i]=cards[i];
		}
		dealCards();
		deck.getPlaceHolder().flip();
		waste.getPlaceHolder().flip();
		boolean goodHand=doAutoPlayWin();
		if (!goodHand) {
			popOutPile(cards);
			// The number is shown before the counter increments, so the next try reports the next
			// number.
			status.setText(strHand+"#"+winHandCnt+++" "+getResources().getString(R.string.statusbar_winhand_failed));
			winner.postDelayed(winRunner,10); 
			return;
		} else {
			// The saved order is copied back so dealCardsAnim deals exactly the hand the
			// simulation won.
			for(idx2=0;idx2<cards.length;idx2++) {
				cards[idx2]=saveCards[idx2];
				saveCards[idx2]=null;
			}
			popOutPile(cards);
			status.setText(strHand+"#"+winHandCnt+" "+getResources().getString(R.string.statusbar_winhand_ok));
			statusLayer.setVisibility(View.GONE);
			toast(strHand+"#"+winHandCnt+" "+getResources().getString(R.string.statusbar_winhand_ok));
		}		
		dealCardsAnim();
	}
	
	// plays the dealt hand silently to check whether it can be won
	private  boolean doAutoPlayWin(){
		// Plays the dealt hand instantly with the same priority as doAutoPlay, but draws _123Cards
		// cards at a time straight from deck to waste. It stops on a win, when no move remains, or
		// after MaxSolvableLoop steps, and reports whether the foundations are complete.
		boolean noMoreMove=false;
		int loopCnt=0;
		int deckWasteCnt=0;	// deck->waste draws since the last real move
		while(!noMoreMove && !win() && loopCnt<MaxSolvableLoop){
			loopCnt++;
			solMove tmpSolmove=null;
			hint1=getAvailableMoves_CardView();
			if (!hint1.isEmpty()) { 
				hint1.remove(0).doAutoMove(this,false);
				deckWasteCnt=0;
				continue;
			}
			hint1=getAvailableMoves_DPCView(false);
			skipToUpPile=false;
			skipDownPile=false;
			if (!hint1.isEmpty()) { 
        		boolean shouldMovethisCard=false;
        		while (!hint1.isEmpty()&&!shouldMovethisCard) {
        			tmpSolmove=hint1.remove(0);
        			if (tmpSolmove.mycard instanceof DownPileCard) {
            		  DownPileCard downCard = (DownPileCard)tmpSolmove.mycard;
            		  if (_deckStyle==6)
            			  shouldMovethisCard = downCard.getShouldMoveThisCard_4color(tmpSolmove.toPile) ;
            		  else
        			  shouldMovethisCard = downCard.getShouldMoveThisCard(tmpSolmove.toPile) ;
        			}
        		}
        		if (shouldMovethisCard) {
        			tmpSolmove.doAutoMove(this,false);
        			deckWasteCnt=0;
        			continue;
        		}
			}
			 // DECK,DOWN1..DOWN7,WASTE,UP1..UP4 
			if ((deck.Size()+waste.Size())>0){
				hint1=getAvailableMoves2_CardView(false);
				if (!hint1.isEmpty()) { 
					hint1.remove(0).doAutoMove(this,false);
					skipToUpPile=true;
					deckWasteCnt=0;
					continue;
				}
				if (deck.Size()==0) {   
					recycleWaste(false);
					continue;
				} 
				// Draws stop once deck plus waste plus 2 draws have passed with no real move; e.g.
				// 5 + 19 + 2 = 26.
				if(deck.Top()!=null && deckWasteCnt<(deck.Size()+waste.Size()+2)) {
					for (int a = 1; a <= _123Cards; a++){					
			 			if(deck.Top()!=null) {
							if(!deck.Top().isCardUp()) {
								deck.Top().flip();
							}
							waste.Push(deck.Pop());		
						}
					}
					deckWasteCnt++;
				}
				// Keeps looping while draws remain; once the limit is reached the search ends as
				// having no more moves.
				if(deckWasteCnt<(deck.Size()+waste.Size()+2)) continue;
			} else { // deck and waste are empty
				hint1=getAvailableMoves2_CardView(false);
				if (!hint1.isEmpty())  {
					hint1.remove(0).doAutoMove(this,false);
					skipToUpPile=true;
					deckWasteCnt=0;
					continue;
				}
			}
			noMoreMove=true;
		}
		return win();
	}	
	private boolean isNetworkAvailable() {
	    // True when either the mobile or the Wi-Fi network reports a connected state.
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

	    if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState()==NetworkInfo.State.CONNECTED
	    		|| connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState()==NetworkInfo.State.CONNECTED) {
	       return true;     
	    } 
	    else {   
	        return false;     
	    }	         
	}	
	/**
	 * Chooses the long or short toast duration from the flag.
	 */
	public void toast(String msg,boolean longToast){
		if(!longToast)
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
		else Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	}	
	/**
	 * Always shows a short toast.
	 */
	public void toast(String msg){
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}	
	public void trace(String msg){
		// Writes to the log under the tag "SolActivity" and also shows the message as a toast
		// while Debugging is on.
		if(Debugging) {
			Log.d("SolActivity", msg);
			toast(msg);
		}
	}
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the activity's single options menu.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    } 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The settings menu item opens the AlveDorAds activity; any other item goes to the default
	    // handling.
	    switch (item.getItemId()) {
	    case R.id.itemSetting:
	    	Intent Ads=new Intent(this, AlveDorAds.class);
	    	startActivity(Ads);
	    	return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
}
