/*
 * Draws and runs a swap jigsaw on a custom View. SetupPuzzle sets the grid with aryOrder in home
 * order; StartPuzzle restores a saved order or shuffles, then may animate the pieces from home
 * into their slots through AnimProgress before Ready lets touches in. onDraw maps each slot to a
 * board rectangle and each piece to a source rectangle of the picture. onTouchEvent follows one
 * dragged slot, and on release MovePiece swaps it with the slot under the finger, counting moves
 * and reporting success; SaveData keeps the order as comma-separated piece numbers.
 */
package my.card.lib.puzzle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

import my.card.lib.common.MyTools;

/**
 * The jigsaw game: the picture is cut into Cols x Rows pieces and shuffled; a piece dragged onto
 * another swaps with it, and the puzzle is solved when every piece is home.
 */
public class Puzzle_Jigsaw extends View {
    /**
     * Every puzzle shares this one preferences file; SaveKey picks the entry within it.
     */
    static final String PREF_NAME = "Puzzle_Jigsaw";
    static final int START_ANIM_MS = 600;
    static final int START_ANIM_DELAY_MS = 1000;
    static final int HINT_ALPHA = 60;

    public int RoundCorner = 0;
    public boolean isLandscape = false;
    public Bitmap BackgroundBitmap = null;
    public int BackgroundResId = 0;
    public Bitmap ForegroundBitmap = null;
    public boolean isTestMode = false;
    public String SaveKey = "";
    public boolean isHintEnabled = false;
    public float scale_ratio = 1;
    public float shrink_ratio = 1;
    public boolean isAutoSize = true;
    public boolean isPlayStartAnim = false;
    public boolean StartAnimDelay = false;

    public int Cols = 3, Rows = 3;
    /** aryOrder[slot] is the piece in that slot; piece p is home in slot p. */
    public int[] aryOrder = new int[0];
    public int MoveCount = 0;
    Bitmap bmpPicture = null;
    boolean isReady = false;
    boolean isSuccess = false;
    /** 0: every piece drawn home; 1: every piece drawn in its slot. */
    float AnimProgress = 1;
    ValueAnimator animStart = null;
    /**
     * -1 while nothing is dragged; otherwise the slot pressed on ACTION_DOWN, which onDraw skips
     * in the grid and draws last at the finger's offset.
     */
    int DragSlot = -1;
    /**
     * Press position and current position; their difference is how far the dragged piece is moved.
     */
    float DownX, DownY, DragX, DragY;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    final Paint hintPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    OnPuzzleListener onPuzzleListener = null;

    public interface OnPuzzleListener {
        void onReady();

        void onSuccess();

        void onMove(int move);
    }

    public Puzzle_Jigsaw(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The hint picture is drawn at alpha 60 of 255, roughly a quarter opacity, under the
        // pieces.
        hintPaint.setAlpha(HINT_ALPHA);
    }

    public void setOnPuzzleListener(OnPuzzleListener l) {
        onPuzzleListener = l;
    }

    /** Cuts bmp into x columns and y rows, every piece home. */
    public void SetupPuzzle(int x, int y, Bitmap bmp) {
        Cols = x;
        Rows = y;
        bmpPicture = bmp;
        // The order is reset to one slot per piece in home order, e.g. 9 entries for 3 by 3;
        // RestoreData later checks a saved order against this length.
        aryOrder = new int[x * y];
        for (int i = 0; i < aryOrder.length; i++)
            aryOrder[i] = i;
        // The background is decoded from its resource only when no bitmap was given.
        if (BackgroundBitmap == null && BackgroundResId != 0)
            BackgroundBitmap = BitmapFactory.decodeResource(getResources(), BackgroundResId);
        invalidate();
    }

    /** Restores the order saved under SaveKey, or shuffles; then, after the start animation, onReady. */
    public void StartPuzzle() {
        isSuccess = false;
        MoveCount = 0;
        // Because RestoreData compares against aryOrder's length, SetupPuzzle must run first; a
        // saved order for a different piece count is ignored and the pieces are shuffled instead.
        if (!RestoreData())
            Shuffle();
        if (!isPlayStartAnim) {
            Ready();
            return;
        }
        // Pieces start drawn at home, so the whole picture shows first and then slides apart into
        // the shuffled order.
        AnimProgress = 0;
        animStart = ValueAnimator.ofFloat(0, 1).setDuration(START_ANIM_MS);
        animStart.setStartDelay(StartAnimDelay ? START_ANIM_DELAY_MS : 0);
        animStart.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                AnimProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animStart.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cancelling an animator also calls onAnimationEnd, so after Dispose has cleared
                // the picture this check keeps Ready and onReady from running.
                if (bmpPicture != null)
                    Ready();
            }
        });
        animStart.start();
    }

    void Ready() {
        // Sets the final layout even when no animation ran, and only now are touches accepted.
        AnimProgress = 1;
        isReady = true;
        invalidate();
        if (onPuzzleListener != null)
            onPuzzleListener.onReady();
    }

    /** In test mode two pieces change places, so one swap solves it; else no piece stays home. */
    void Shuffle() {
        int n = aryOrder.length;
        Random rnd = new Random();
        // With fewer than two pieces nothing can move, and in test mode nextInt(n - 1) needs n of
        // at least 2.
        if (n < 2) return;
        if (isTestMode) {
            // b is a plus an offset of 1 to n-1, modulo n, so it never equals a; e.g. n = 9, a = 8
            // and offset 3 give b = (8 + 1 + 3) % 9 = 3.
            int a = rnd.nextInt(n), b = (a + 1 + rnd.nextInt(n - 1)) % n;
            Swap(a, b);
            return;
        }
        // Sattolo's shuffle: one cycle through all the pieces, so none is left home.
        for (int i = n - 1; i > 0; i--)
            Swap(i, rnd.nextInt(i));
    }

    void Swap(int a, int b) {
        int t = aryOrder[a];
        aryOrder[a] = aryOrder[b];
        aryOrder[b] = t;
    }

    /**
     * Solved when each slot holds the piece of the same number.
     */
    public boolean isSolved() {
        for (int i = 0; i < aryOrder.length; i++)
            if (aryOrder[i] != i) return false;
        return true;
    }

    SharedPreferences getPrefs() {
        return getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    boolean RestoreData() {
        // The saved text is split on commas, and its item count must equal the piece count.
        String[] items = getPrefs().getString(SaveKey, "").split(",");
        if (items.length != aryOrder.length) return false;
        int[] order = new int[items.length];
        boolean[] seen = new boolean[items.length];
        // Each item must parse to a piece number in range that has not appeared yet, so a restored
        // order is always a full permutation; -1, the fallback, fails the range check, and any bad
        // item rejects the whole save.
        for (int i = 0; i < items.length; i++) {
            order[i] = MyTools.TryParseInt(items[i], -1);
            if (order[i] < 0 || order[i] >= order.length || seen[order[i]]) return false;
            seen[order[i]] = true;
        }
        // aryOrder is replaced only after every item has passed.
        aryOrder = order;
        return true;
    }

    /** Keeps the order under SaveKey; a solved puzzle clears it. */
    public void SaveData() {
        SharedPreferences.Editor editor = getPrefs().edit();
        // A solved puzzle leaves no entry, so the next StartPuzzle shuffles anew.
        if (isSolved()) {
            editor.remove(SaveKey);
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < aryOrder.length; i++)
                sb.append(i == 0 ? "" : ",").append(aryOrder[i]);
            editor.putString(SaveKey, sb.toString());
        }
        editor.commit();
    }

    public void Dispose() {
        bmpPicture = null;
        BackgroundBitmap = null;
        ForegroundBitmap = null;
        isReady = false;
        // Cancelling the start animation stops its updates and keeps it from finishing into Ready.
        if (animStart != null)
            animStart.cancel();
    }

    /** The picture fitted to the view (isAutoSize) times scale_ratio, its width times shrink_ratio. */
    RectF getBoard() {
        float bw = bmpPicture.getWidth(), bh = bmpPicture.getHeight();
        // E.g. a 300 by 200 picture in a 600 by 600 view with both ratios 1 gives scale min(2, 3)
        // = 2 and a 600 by 400 board with top 100; shrink_ratio narrows only the width, so pieces
        // are squeezed sideways.
        float scale = (isAutoSize ? Math.min(getWidth() / bw, getHeight() / bh) : 1) * scale_ratio;
        float w = bw * scale * shrink_ratio, h = bh * scale;
        float left = (getWidth() - w) / 2, top = (getHeight() - h) / 2;
        return new RectF(left, top, left + w, top + h);
    }

    RectF getSlotRect(RectF board, int slot) {
        // Slot s is column s % Cols and row s / Cols, e.g. slot 5 of a 3-column grid is column 2,
        // row 1, in view coordinates.
        float pw = board.width() / Cols, ph = board.height() / Rows;
        float left = board.left + (slot % Cols) * pw, top = board.top + (slot / Cols) * ph;
        return new RectF(left, top, left + pw, top + ph);
    }

    Rect getPieceSrc(int piece) {
        // Piece sizes use integer division, so up to Cols-1 pixels on the right and Rows-1 at the
        // bottom of the picture fall outside every piece.
        int pw = bmpPicture.getWidth() / Cols, ph = bmpPicture.getHeight() / Rows;
        int left = (piece % Cols) * pw, top = (piece / Cols) * ph;
        return new Rect(left, top, left + pw, top + ph);
    }

    int SlotAt(RectF board, float x, float y) {
        if (!board.contains(x, y)) return -1;
        // Clamped so a touch on the board's right or bottom edge maps to the last column or row
        // rather than one past it.
        int col = Math.min(Cols - 1, (int) ((x - board.left) / (board.width() / Cols)));
        int row = Math.min(Rows - 1, (int) ((y - board.top) / (board.height() / Rows)));
        return row * Cols + col;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before a picture is set or before layout has given the view a size.
        if (bmpPicture == null || getWidth() == 0 || getHeight() == 0) return;
        RectF board = getBoard();
        if (BackgroundBitmap != null)
            canvas.drawBitmap(BackgroundBitmap, null, board, paint);
        if (isHintEnabled)
            canvas.drawBitmap(bmpPicture, null, board, hintPaint);
        for (int slot = 0; slot < aryOrder.length; slot++) {
            if (slot == DragSlot) continue;
            // Each piece is drawn between its home rectangle and its slot rectangle by
            // AnimProgress; at 0.5 it sits halfway.
            RectF home = getSlotRect(board, aryOrder[slot]), place = getSlotRect(board, slot);
            DrawPiece(canvas, aryOrder[slot], new RectF(
                    home.left + (place.left - home.left) * AnimProgress,
                    home.top + (place.top - home.top) * AnimProgress,
                    home.right + (place.right - home.right) * AnimProgress,
                    home.bottom + (place.bottom - home.bottom) * AnimProgress));
        }
        // The dragged piece is drawn after all others so it stays on top.
        if (DragSlot >= 0) {
            RectF r = getSlotRect(board, DragSlot);
            r.offset(DragX - DownX, DragY - DownY);
            DrawPiece(canvas, aryOrder[DragSlot], r);
        }
    }

    void DrawPiece(Canvas canvas, int piece, RectF dst) {
        Path path = new Path();
        // Each piece is clipped to a rounded rectangle of radius RoundCorner; save and restore
        // keep the clip to this piece only.
        path.addRoundRect(dst, RoundCorner, RoundCorner, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);
        canvas.drawBitmap(bmpPicture, getPieceSrc(piece), dst, paint);
        if (ForegroundBitmap != null)
            canvas.drawBitmap(ForegroundBitmap, null, dst, paint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are refused before Ready and after success; returning false on the press means
        // the rest of that gesture is not delivered.
        if (!isReady || isSuccess || bmpPicture == null) return false;
        RectF board = getBoard();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // SlotAt gives -1 off the board, so a press there starts no drag.
                DragSlot = SlotAt(board, event.getX(), event.getY());
                DownX = DragX = event.getX();
                DownY = DragY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                DragX = event.getX();
                DragY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                int from = DragSlot, to = SlotAt(board, event.getX(), event.getY());
                DragSlot = -1;
                // A drop off the board, or back on its own slot, leaves the order unchanged and
                // counts no move.
                if (from >= 0 && to >= 0 && from != to)
                    MovePiece(from, to);
                break;
            case MotionEvent.ACTION_CANCEL:
                DragSlot = -1;
                break;
        }
        invalidate();
        // The gesture is kept unless the press landed off the board, where false on ACTION_DOWN
        // lets the touch go elsewhere.
        return DragSlot >= 0 || event.getAction() != MotionEvent.ACTION_DOWN;
    }

    /** Swaps the pieces in the two slots; onSuccess once every piece is home. */
    void MovePiece(int from, int to) {
        // Every swap counts as one move and onMove is called before the solved check, so the
        // winning move reports onMove before onSuccess.
        Swap(from, to);
        MoveCount++;
        if (onPuzzleListener != null)
            onPuzzleListener.onMove(MoveCount);
        if (isSolved()) {
            // isSuccess makes onTouchEvent refuse all later touches.
            isSuccess = true;
            if (onPuzzleListener != null)
                onPuzzleListener.onSuccess();
        }
    }
}
