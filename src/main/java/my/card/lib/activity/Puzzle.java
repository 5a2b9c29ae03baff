/*
 * Shows one card as a flip puzzle or a jigsaw puzzle, chosen by a mode number taken from the
 * launching intent or from the mode last stored in shared preferences. onCreate restores the
 * stored mode, reads the card number, type and requested mode from the extras, builds the views,
 * wires the listeners, starts the chosen puzzle and saves the mode back. When a puzzle succeeds,
 * ProcSuccess records the finish in the shared gv state and plays the first-language speech,
 * optionally followed by the second. The speech chain then ends in a delayed close once
 * gv.PuzzleFinish is set. The two MediaPlayers exist only between onResume and onPause, so speech
 * can play only while the screen is resumed.
 */
package my.card.lib.activity;

import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;

import my.card.lib.R;
import my.card.lib.common.MyActivity;
import my.card.lib.common.MyTools;
import my.card.lib.common.SoundManager;
import my.card.lib.common.VM_Card2;
import my.card.lib.puzzle.Puzzle_Flip;
import my.card.lib.puzzle.Puzzle_Jigsaw;
import my.card.lib.puzzle.Puzzle_Mode_v2_2;

public class Puzzle extends MyActivity {

	/**
	 * Used by DelayClose as the pause between the end of the speech chain and finishing the
	 * screen.
	 */
	static public int Time_DelayClose = 800; // 關閉延遲時間(毫秒)

	public String PREF_CATE = "";

	AssetFileDescriptor afd;

	public String[] aryCardsData;

	public Puzzle_Mode_v2_2 ctlPuzzleMode;
	public Puzzle_Flip objPuzzleFlip = null;
	public Puzzle_Jigsaw objPuzzleJigsaw = null;

	/**
	 * Mode 2 selects the flip puzzle, and 4, 9, 12 and 20 select jigsaw grids. 9 is used when
	 * neither the preferences nor the extras give a positive value.
	 */
	public int Puzzle_Mode = 9;
	ImageButton ibtnClose = null;


	public MediaPlayer mpSpeech1;
	public MediaPlayer mpSpeech2;
	public MediaPlayer.OnCompletionListener Speech1_CompletionListener = null;
	public MediaPlayer.OnCompletionListener Speech2_CompletionListener = null;
	public MediaPlayer.OnErrorListener Speech1_OnErrorListener = null;
	public MediaPlayer.OnErrorListener Speech2_OnErrorListener = null;

	public String PlaySoundFile_1 = "";
	public String PlaySoundFile_2 = "";
	public String FirstSpeechFilePath = "";
	public String SecSpeechFilePath = "";
	/**
	 * True when a second-language path is configured; only then does Speech(true) go on to
	 * Speech2.
	 */
	public boolean isPlaySound2 = false;
	/**
	 * When true, every speech entry point skips the first-language clip and calls Speech2
	 * directly.
	 */
	public boolean isPlaySound2Only = false;

	public int TargetNo = 0;
	public String CardType = "a";
	public String CardName = "";

	float puzzle_scale_ratio = 1, puzzle_width_scale_ratio = 1;

	/**
	 * One flag per slot of Puzzle_Mode_v2_2.aryModeValue, rewritten by InitPuzzleModes from the
	 * number of supported modes.
	 */
	public int[] aryPuzzleModesEnabled = { 1, 1, 1, 1, 1 };

	/**
	 * Set by PrepareCloseActivity so that onPause does not save the jigsaw again after it was
	 * already saved and disposed.
	 */
	boolean CloseActivityFlag = false;

	/**
	 * Tells the speech-1 completion and error listeners whether to continue with Speech2.
	 */
	boolean mIsSpeech2 = false;

	ImageView			imgDiectionHint 			= null;

	/**
	 * Mode of the previous instance when this screen was reloaded by a mode change, otherwise -1.
	 * It decides the jigsaw start-animation delay and whether the direction hint may show.
	 */
	int 	FromMode = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restored before the extras are read so that a requested mode can override it.
		RestoreData();

		Bundle extras = getIntent().getExtras();
		TargetNo = extras.getInt("CardNo");
		CardType = extras.getString("CardType");
		int puzzle_mode = extras.getInt("PuzzleMode");
		FromMode = extras.getInt("FromMode", -1);
		// A positive extra wins over the stored mode: stored 12 with extra 4 gives 4, while extra
		// 0 keeps 12.
		Puzzle_Mode = (puzzle_mode <= 0)? Puzzle_Mode : puzzle_mode;

		// On a forced finish no layout or listeners are set up, and onResume also skips creating
		// the players.
		if (isFroceFinishCardActivty) {
			return;
		}

		setContentView(R.layout.act_puzzle);
		{
			// A transparent, full-size window lets the puzzle layout cover the whole screen.
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}

		Init();

		ProcEvent();

		ProcPuzzle();

		// Saved after InitPuzzleModes, which may have replaced the mode with one the control
		// accepts, so the next launch starts from that mode.
		SaveData();
	}

	public void Init() {

		// 取得語音檔路徑

		FirstSpeechFilePath = gv.objAppData
				.getFirstLangPath();
		SecSpeechFilePath = gv.objAppData.getSecLangPath();

		super.showBackAnimationFlag = false;

		ctlPuzzleMode = (Puzzle_Mode_v2_2) findViewById(R.id.cPuzzleMode);

		objPuzzleFlip = (Puzzle_Flip) findViewById(R.id.PuzzleFlip);
		objPuzzleJigsaw = (Puzzle_Jigsaw) findViewById(R.id.PuzzleJigsaw);
		ibtnClose = (ImageButton) findViewById(R.id.ibPuzzleClose);

		imgDiectionHint = (ImageView) findViewById(R.id.imgDiectionHint);
		imgDiectionHint.setVisibility(View.GONE);

		MyTools.addClickEffectToImageView(ibtnClose);

		isPlaySound2 = !gv.objAppData.getSecLangPath()
				.equals("") ? true : false;
		
		// Loaded from resources only when no array was set before.
		if(aryCardsData==null)
		{
			aryCardsData = getResources().getStringArray(gv.Cards_Data_Array_ResId);
		}
			
		
		CardName = gv.objAppData.getCardName(aryCardsData,
				TargetNo, false);

		InitPuzzleModes();

	}

	/**
	 * Enables the first Length slots and disables the rest; for example, Length 3 with five slots
	 * gives {1,1,1,0,0}. The wanted mode is then given to the control and read back from
	 * ctlPuzzleMode.PuzzleMode, because the control may settle on a different one.
	 */
	void InitPuzzleModes() {

		int Length = gv.objAppData.GetSupportPuzzleModes(null, CardName, CardType);

		for (int i = 0; i < Puzzle_Mode_v2_2.aryModeValue.length; i++) {

			if (i < Length)
				aryPuzzleModesEnabled[i] = 1;
			else
				aryPuzzleModesEnabled[i] = 0;
		}

		ctlPuzzleMode.SetPuzzleModesEnabled(aryPuzzleModesEnabled);

		ctlPuzzleMode.SetPuzzleMode(Puzzle_Mode);

		Puzzle_Mode = ctlPuzzleMode.PuzzleMode;

	}

	public void ProcPuzzle() {

		// Mode 2 runs the flip puzzle with its internal mode 4, and the jigsaw modes share one
		// setup path. Any other value shows neither puzzle differently and starts nothing.
		switch (Puzzle_Mode) {
		case 2:

			objPuzzleJigsaw.setVisibility(View.GONE);
			objPuzzleFlip.setVisibility(View.VISIBLE);
			objPuzzleFlip.PuzzleMode = 4;
			objPuzzleFlip.isPlaySound2Only = isPlaySound2Only;
			objPuzzleFlip.FirstSpeechFilePath = FirstSpeechFilePath;
			objPuzzleFlip.SecSpeechFilePath = SecSpeechFilePath;
			StartFlipPuzzle();
			break;
		case 4:
		case 9:
		case 12:
		case 20:
			objPuzzleFlip.setVisibility(View.GONE);
			objPuzzleJigsaw.setVisibility(View.VISIBLE);
			JigsawPuzzleSetup();
			StartJigsawPuzzle();
			break;
		default:
			break;
		}

	}

	public void StartFlipPuzzle() {

		// 開始遊戲
		objPuzzleFlip.Start(aryCardsData, TargetNo, CardType);

	}

	/**
	 * Builds the jigsaw from the card PNG asset at gv.CateID/images/cards_<type>/<name>.png. Any
	 * exception while loading or setting up is printed, and the screen finishes.
	 */
	public void JigsawPuzzleSetup() {
		try {

			puzzle_scale_ratio = gv.objAppData
					.GetPuzzleScaleRatio(null, CardName, CardType);
			puzzle_width_scale_ratio = gv.objAppData
					.GetPuzzleShrinkRatio(null, CardName, CardType);

			objPuzzleJigsaw.RoundCorner = 0;

			Bitmap bmpCard = MyTools.getBitmapFromAsset(this,
					gv.CateID+"/images/cards_" + CardType + "/"
					+ CardName + ".png");

			boolean isLandscape = false;

			// Short cards are rotated and shown in landscape
			if (bmpCard.getHeight() < 310) {
				bmpCard = MyTools.RotateBitmap(bmpCard, 90);
				isLandscape = true;
				ctlPuzzleMode.isLandscape = true;
				ctlPuzzleMode.RefreshUI();
				objPuzzleJigsaw.isLandscape = true;
			} else {
				objPuzzleJigsaw.isLandscape = false;
			}

			// Columns x rows per mode: 4 gives 3x2, 9 gives 3x3, 12 gives 4x3 and 20 gives 4x4.
			// Any other mode reaches the default branch, which sets only JPX, so it gets 3x3.
			int JPX, JPY;
			JPX = 4;
			JPY = 3;

			// -1 means no drawable was chosen; the checks below test for a value > 0.
			int RID_JPBackground = -1;
			int RID_JPForeground = -1;


			// A background type of "F" selects the white-style foreground overlays.
			boolean isWhiteStyle = gv.objAppData
					.GetPuzzleBgType(null, CardName, CardType).equals("F");

			switch (Puzzle_Mode) {
			case 4: {
				JPX = 3;
				JPY = 2;
				objPuzzleJigsaw.RoundCorner = 30;
				if (isWhiteStyle)
					RID_JPBackground = R.drawable.jigsaw_puzzle_bg_w;
				else
					RID_JPBackground = R.drawable.jigsaw_puzzle_bg_w;

			}
				break;
			case 9: {
				JPX = 3;
				JPY = 3;
				objPuzzleJigsaw.RoundCorner = 20;
				if (isWhiteStyle) {
					RID_JPBackground = R.drawable.jigsaw_puzzle_bg_w;
				} else {
					RID_JPBackground = R.drawable.jigsaw_puzzle_bg_w;
					RID_JPForeground = R.drawable.jigsaw_puzzle_fg_corner_b;
				}
			}
				break;
			case 12: {
				JPX = 4;
				JPY = 3;
				objPuzzleJigsaw.RoundCorner = 15;
				if (isWhiteStyle) {
					RID_JPBackground = R.drawable.jigsaw_puzzle_bg_w;
					RID_JPForeground = R.drawable.jigsaw_puzzle_fg_corner_w;
				} else {
					RID_JPBackground = R.drawable.jigsaw_puzzle_bg_w;
					RID_JPForeground = R.drawable.jigsaw_puzzle_fg_corner_b;
				}
			}
				break;
			case 20: {
				JPX = 4;
				JPY = 4;
				objPuzzleJigsaw.RoundCorner = 10;
				if (isWhiteStyle) {
					RID_JPBackground = R.drawable.jigsaw_puzzle_bg_w;
					RID_JPForeground = R.drawable.jigsaw_puzzle_fg_w;
				} else {
					if (isLandscape)
						RID_JPBackground = R.drawable.jigsaw_puzzle_bg_h;
					else
						RID_JPBackground = R.drawable.jigsaw_puzzle_bg_v;
				}
			}
				break;
			default:
				JPX = 3;
				objPuzzleJigsaw.RoundCorner = 5;
				break;
			}

			// When no background bitmap was chosen, the jigsaw is given a resource id instead.
			if (RID_JPBackground > 0) 
			{
				Bitmap bmpJPBg = BitmapFactory.decodeResource(getResources(),
						RID_JPBackground);
				objPuzzleJigsaw.BackgroundBitmap = bmpJPBg;
			} 
			else {
				objPuzzleJigsaw.BackgroundResId = R.drawable.jigsaw_puzzle_bg_12;
			}
			
			// A foreground overlay is decoded only for modes that picked one.
			if (RID_JPForeground > 0) 
			{
				Bitmap bmpJPFg = BitmapFactory.decodeResource(getResources(),
						RID_JPForeground);
				objPuzzleJigsaw.ForegroundBitmap = bmpJPFg;
			}
			// In visual-memory mode, a card whose state is Black is shown blacked out.
			if(gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory
					&& gv.vm_card.GetCardState(CardName.toLowerCase()) == VM_Card2.CardImageStates.Black)
			{
				bmpCard = MyTools.setBitmapToBlack(bmpCard);
			}

			objPuzzleJigsaw.isTestMode = gv.objAppData.isTestMode();
			// The key joins the lowercased card name and the grid size, for example "cat:4x3", so
			// progress is kept separately for each card and grid.
			objPuzzleJigsaw.SaveKey = CardName.toLowerCase() + ":" + JPX + "x" + JPY;
			objPuzzleJigsaw.isHintEnabled = true;

			objPuzzleJigsaw.scale_ratio = puzzle_scale_ratio;
			objPuzzleJigsaw.shrink_ratio = puzzle_width_scale_ratio;
			objPuzzleJigsaw.isAutoSize = true;
			objPuzzleJigsaw.isPlayStartAnim = true;
			// The start animation is delayed only on a fresh launch, where FromMode is -1.
			objPuzzleJigsaw.StartAnimDelay = FromMode==-1?true:false;
			
			objPuzzleJigsaw.SetupPuzzle(JPX, JPY, bmpCard);

		} catch (Exception e) {
			e.printStackTrace();
			finish();
			
		}

	}

	public void StartJigsawPuzzle() {

		// 開始遊戲

		objPuzzleJigsaw.StartPuzzle();

	}

	/**
	 * Shown only for a landscape jigsaw when the previous mode is below 4, which includes a fresh
	 * launch with -1. The image swings from 15 to -30 degrees about its centre for 500 ms per
	 * pass. With reverse mode and 6 repeats that is 7 passes, about 3.5 s.
	 */
	void ShowDirectionHint() {
		if (objPuzzleJigsaw != null && objPuzzleJigsaw.isLandscape && FromMode<4) {
			imgDiectionHint.setVisibility(View.VISIBLE);

			RotateAnimation rotate = new RotateAnimation(15f, -30f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(500);
			rotate.setInterpolator(new LinearInterpolator());
			rotate.setRepeatMode(Animation.REVERSE);
			rotate.setRepeatCount(6);
			rotate.setFillBefore(true);
			rotate.setFillAfter(false);

			imgDiectionHint.startAnimation(rotate);

			imgDiectionHint.setVisibility(View.INVISIBLE);
			
		}

	};

	/** 註冊事件 */

	public void ProcEvent() {

		// Plays the press sound and then closes, which saves jigsaw progress first.
		ibtnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gv.mSoundManager
						.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
				CloseActivity();
			}
		});

		// A mode change restarts the screen in the new mode through reload.
		ctlPuzzleMode
				.setOnModeChangeListener(new Puzzle_Mode_v2_2.OnModeChangeListener() {

					@Override
					public void onModeChange(int mode) {
						reload(mode);
					}
				});

		objPuzzleFlip
				.setOnPuzzleListener(new Puzzle_Flip.OnPuzzleListener() {

					@Override
					public void onReady() {
						if (isPlaySound2Only)
							Speech2();
						else
							Speech(false);
					}

					@Override
					public void onSuccess(int CardIndex) {

						ProcSuccess(CardIndex);

					}

				});

		objPuzzleJigsaw
				.setOnPuzzleListener(new Puzzle_Jigsaw.OnPuzzleListener() {

					@Override
					public void onReady() {
						// The hint appears at once, while speech is posted to start 100 ms later.
						if (FromMode < 4)
							ShowDirectionHint();

						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								if (isPlaySound2Only)
									Speech2();
								else
									Speech(false);
							}
						}, 100);

					}

					@Override
					public void onSuccess() {
						ProcSuccess(Puzzle.this.TargetNo);
					}

					@Override
					public void onMove(int move) {
						gv.mSoundManager
								.playSound(SoundManager.SOUNDPOOLSND_TURN_PAGE);
					}

				});

		// reset lets the same player take a new data source. After the first clip, Speech2 follows
		// only on the success path with a second language; otherwise the screen closes with a
		// delay if the puzzle is finished.
		Speech1_CompletionListener = new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer m) {

				m.reset();
				if (mIsSpeech2 && isPlaySound2)
					Speech2();
				else {
					if (gv.PuzzleFinish)
						DelayClose();
				}
			}

		};

		Speech2_CompletionListener = new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer m) {

				m.reset();

				if (gv.PuzzleFinish)
					DelayClose();

			}

		};

		// Both players are recreated so that Speech2 gets a fresh mpSpeech2. Returning true marks
		// the error as handled, so MediaPlayer does not also call the completion listener.
		Speech1_OnErrorListener = new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {

				Log.e("Speech1_OnErrorListener", "(" + what + "," + extra + ")");
				ReleaseMediaPlayer();
				InitMediaPlayer();

				if (mIsSpeech2 && isPlaySound2)
					Speech2();
				else {
					if (gv.PuzzleFinish)
						DelayClose();
				}

				return true;

			}

		};

		Speech2_OnErrorListener = new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {

				Log.e("Speech2_OnErrorListener", "(" + what + "," + extra + ")");
				ReleaseMediaPlayer();
				InitMediaPlayer();

				if (gv.PuzzleFinish)
					DelayClose();
				return true;

			}

		};

	}

	/**
	 * Saves and disposes the jigsaw, then stores the new mode and the current mode (as FromMode)
	 * in the intent extras, so the reloaded instance starts in the new mode and knows where it
	 * came from.
	 */
	void reload(int mode) {

		PrepareCloseActivity();

		Bundle extras = getIntent().getExtras();
		extras.putInt("PuzzleMode", mode);
		extras.putInt("FromMode", Puzzle_Mode);
		getIntent().replaceExtras(extras);

		super.reload();
	}

	/**
	 * The close button is hidden and the mode control made unclickable, so the screen can be left
	 * only by the delayed close after the speech chain.
	 */
	public void ProcSuccess(int CardIndex) {

		ibtnClose.setVisibility(View.INVISIBLE);
		ctlPuzzleMode.setClickable(false);

		gv.AddPuzzleFinishCount(1);

		gv.PuzzleFinish_CardIDX = CardIndex;

		gv.PuzzleFinish = true;

		gv.objPromoMgr.puzzleFinishTempCount++;

		// visual memory
		if (gv.vm_card != null
				&& gv.vm_card.card_mode ==  VM_Card2.CardMode.VisualMemory) {
			
			gv.vm_card.SetCardKeyValue(this.CardName.toLowerCase(), VM_Card2.FinishPuzzle, true);
		}

			
			
		if (gv.onPuzzleFinishListener != null)
			gv.onPuzzleFinishListener.onFinish(CardIndex);

		// Passing true lets the first clip continue to the second-language clip.
		if (isPlaySound2Only)
			Speech2();
		else
			Speech(true);

	}

	/**
	 * Only the jigsaw modes keep state to save and images to dispose.
	 */
	void PrepareCloseActivity() {
		CloseActivityFlag = true;
		if (objPuzzleJigsaw != null) {
			if (Puzzle_Mode == 4 || Puzzle_Mode == 9 || Puzzle_Mode == 12
					|| Puzzle_Mode == 20) {
				objPuzzleJigsaw.SaveData();
				objPuzzleJigsaw.Dispose();
			}
		}
	}

	public void CloseActivity() {

		PrepareCloseActivity();

		finish();
	}

	/**
	 * Posts CloseActivity on a Handler created on the calling thread; with the default value it
	 * runs 800 ms later.
	 */
	void DelayClose() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				CloseActivity();
			}
		}, Time_DelayClose);
	}

	/**
	 * Uses the path from gv.objAppData unless PlaySoundFile_1 is non-empty. Any failure, such as a
	 * missing asset or a player already released by onPause, is treated like the clip ending: it
	 * chains to Speech2 or closes with a delay.
	 */
	void Speech(boolean isSpeech2) {

		mIsSpeech2 = isSpeech2;

		try {

			String soundFilePath = gv.objAppData
					.getSpeech1FilePath(aryCardsData, TargetNo,
							FirstSpeechFilePath);

			if (!this.PlaySoundFile_1.isEmpty()) {
				soundFilePath = this.PlaySoundFile_1;
			}

			afd = getAssets().openFd(
					soundFilePath);

			mpSpeech1.setDataSource(afd.getFileDescriptor(), afd
					.getStartOffset(), afd.getLength());
			afd.close();

			mpSpeech1.prepare();

			mpSpeech1.start();

			
		} catch (Exception e) {

			if (isSpeech2 && isPlaySound2)
				Speech2();
			else {
				if (gv.PuzzleFinish)
					DelayClose();
			}

		}

	}

	/**
	 * Here the override is checked first: a non-empty PlaySoundFile_2 is used before the path from
	 * gv.objAppData. On failure the screen closes with a delay only if the puzzle is finished.
	 */
	void Speech2() {

		try {

			String soundFilePath = this.PlaySoundFile_2;

			if (soundFilePath.isEmpty()) {
				soundFilePath = gv.objAppData
						.getSpeech2FilePath(aryCardsData, TargetNo,
								SecSpeechFilePath);
			}

			afd = getAssets().openFd(
					soundFilePath);

			mpSpeech2.setDataSource(afd.getFileDescriptor(), afd
					.getStartOffset(), afd.getLength());
			afd.close();

			mpSpeech2.prepare();

			mpSpeech2.start();

		} catch (Exception e) {

			if (gv.PuzzleFinish)
				DelayClose();
		}

	}

	/**
	 * Needs the listeners built by ProcEvent, which onCreate runs before onResume.
	 */
	public void InitMediaPlayer() {

		mpSpeech1 = new MediaPlayer();
		mpSpeech2 = new MediaPlayer();

		mpSpeech1.setOnCompletionListener(Speech1_CompletionListener);
		mpSpeech2.setOnCompletionListener(Speech2_CompletionListener);

		mpSpeech1.setOnErrorListener(Speech1_OnErrorListener);
		mpSpeech2.setOnErrorListener(Speech2_OnErrorListener);

	}

	/**
	 * Nulling the fields makes later Speech calls throw and fall into their catch branches.
	 */
	public void ReleaseMediaPlayer() {

		// 釋放媒體播放器

		if (mpSpeech1 != null) {
			mpSpeech1.stop();
			mpSpeech1.release();
			mpSpeech1 = null;
		}

		if (mpSpeech2 != null) {
			mpSpeech2.stop();
			mpSpeech2.release();
			mpSpeech2 = null;
		}

	}

	@Override
	public void onResume() {

		super.onResume();

		if (isFroceFinishCardActivty)
			return;

		InitMediaPlayer();

	}

	@Override
	public void onPause() {

		// Jigsaw progress is saved here unless PrepareCloseActivity already saved it.
		ReleaseMediaPlayer();

		if (!isFroceFinishCardActivty)
			if (objPuzzleFlip != null)
				objPuzzleFlip.onPause();

		if (!CloseActivityFlag)
			if (objPuzzleJigsaw != null)
				if (Puzzle_Mode == 4 || Puzzle_Mode == 9 || Puzzle_Mode == 12
						|| Puzzle_Mode == 20)
					objPuzzleJigsaw.SaveData();

		super.onPause();
		Log.d("Puzzle.java", "onPause");
	}

	@Override
	public void onStop() {

		// Dispose acts only when the screen is finishing.
		this.Dispose();

		super.onStop();
	}

	void Dispose() {
		// A finishing screen lets go of the jigsaw's pictures, however it was closed.
		if (isFinishing() && objPuzzleJigsaw != null)
			objPuzzleJigsaw.Dispose();
	}

	public void RestoreData() {
		SharedPreferences sp1 = getSharedPreferences(gv.CateID,
				MODE_PRIVATE);
		// Reads the mode from the preferences named by gv.CateID, keeping the current value when
		// the key is absent.
		Puzzle_Mode = sp1.getInt("PuzzleMode_v3", Puzzle_Mode);
	}

	public void SaveData() {
		SharedPreferences sp1 = getSharedPreferences(gv.CateID,
				MODE_PRIVATE);
		SharedPreferences.Editor editor1 = sp1.edit();

		editor1.putInt("PuzzleMode_v3", Puzzle_Mode);

		// commit writes synchronously, so the mode is stored before onCreate continues.
		editor1.commit();

	}

	@Override
	public void onBackPressed() {
		// Back key is ignored; the close button is used instead
	}

}
