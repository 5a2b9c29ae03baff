/*
 * Builds a row of equal-width buttons, one for each value in aryModeValue, labelled from the
 * puzzle_mode_names array in the same order. aryModesEnabled holds one flag per button, index for
 * index. A click only tells the listener which enabled mode was picked; PuzzleMode itself changes
 * when SetPuzzleMode is called, and RefreshUI then recolours every button from the flags and
 * PuzzleMode.
 */
package my.card.lib.puzzle;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import my.card.lib.R;

/**
 * The puzzle mode bar: one button a mode (the flip game first, then the jigsaw sizes). Disabled
 * modes are greyed out; the selected one is highlighted.
 */
public class Puzzle_Mode_v2_2 extends LinearLayout {
    /**
     * Public and static, so every bar shares it; aryModesEnabled, btnModes and the names array are
     * indexed alongside it.
     */
    public static int[] aryModeValue = {2, 4, 9, 12, 20};
    static final int COLOR_SELECTED = Color.rgb(255, 152, 0);
    static final int COLOR_NORMAL = Color.rgb(33, 150, 243);
    static final int COLOR_DISABLED = Color.rgb(189, 189, 189);

    public int PuzzleMode = 9;
    public boolean isLandscape = false;
    int[] aryModesEnabled = {1, 1, 1, 1, 1};
    Button[] btnModes = new Button[aryModeValue.length];
    OnModeChangeListener onModeChangeListener = null;

    public interface OnModeChangeListener {
        void onModeChange(int mode);
    }

    public Puzzle_Mode_v2_2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
        // The names array needs at least as many entries as aryModeValue has values.
        String[] names = context.getResources().getStringArray(R.array.puzzle_mode_names);
        for (int i = 0; i < aryModeValue.length; i++) {
            final int mode = aryModeValue[i];
            btnModes[i] = new Button(context);
            btnModes[i].setText(names[i]);
            btnModes[i].setTextColor(Color.WHITE);
            btnModes[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click is ignored when the bar is set not clickable, the mode is disabled
                    // or it is already selected.
                    if (isClickable() && isModeEnabled(mode) && mode != PuzzleMode
                            && onModeChangeListener != null)
                        onModeChangeListener.onModeChange(mode);
                }
            });
            addView(btnModes[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        RefreshUI();
    }

    public void setOnModeChangeListener(OnModeChangeListener l) {
        onModeChangeListener = l;
    }

    /**
     * Returns -1 for a value that is not a mode, which isModeEnabled treats as disabled.
     */
    int indexOfMode(int mode) {
        for (int i = 0; i < aryModeValue.length; i++)
            if (aryModeValue[i] == mode) return i;
        return -1;
    }

    boolean isModeEnabled(int mode) {
        int idx = indexOfMode(mode);
        return idx >= 0 && aryModesEnabled[idx] != 0;
    }

    public void SetPuzzleModesEnabled(int[] enabled) {
        // Copied so later changes to the caller's array do not reach the bar; it needs one entry
        // per mode, with nonzero meaning enabled.
        aryModesEnabled = enabled.clone();
        RefreshUI();
    }

    /** Takes the mode when it is enabled, else the first enabled mode. */
    public void SetPuzzleMode(int mode) {
        // E.g. flags {0, 1, 1, 1, 1} and mode 2 give mode 4; with no mode enabled the requested
        // mode is kept.
        if (!isModeEnabled(mode)) {
            for (int i = 0; i < aryModeValue.length; i++)
                if (aryModesEnabled[i] != 0) {
                    mode = aryModeValue[i];
                    break;
                }
        }
        PuzzleMode = mode;
        RefreshUI();
    }

    /** Redraws the buttons; for a landscape card their labels are turned to read with the card. */
    public void RefreshUI() {
        for (int i = 0; i < aryModeValue.length; i++) {
            boolean enabled = aryModesEnabled[i] != 0;
            btnModes[i].setEnabled(enabled);
            btnModes[i].setSelected(aryModeValue[i] == PuzzleMode);
            btnModes[i].setBackgroundColor(!enabled ? COLOR_DISABLED
                    : (aryModeValue[i] == PuzzleMode ? COLOR_SELECTED : COLOR_NORMAL));
            // Each button is turned 90 degrees for landscape and back to 0 otherwise.
            btnModes[i].setRotation(isLandscape ? 90 : 0);
        }
    }
}
