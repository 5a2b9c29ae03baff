package my.card.lib.app;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

import my.card.lib.R;
import my.card.lib.common.ConfigManager;
import my.card.lib.common.MyTools;
import my.card.lib.common.VM_Card2;

/**
 * The cards data and the app's settings. A card is one item of the cards array:
 * Name[,puzzle modes[,scale ratio[,shrink ratio[,background type]]]]; a missing field takes its
 * default (all 5 modes, 1, 1, "").
 */
public class AppData {
    public enum MyActivitys {
        Card, Puzzle, Quiz
    }

    static final int FIELD_MODES = 1, FIELD_SCALE = 2, FIELD_SHRINK = 3, FIELD_BG = 4;
    static final int ALL_PUZZLE_MODES = 5;
    public static final String SpeechFileExt = ".wav";

    public boolean needGetAllCardsToUnLockPen = true;
    /** Test ads, the fake review manager and a one-swap jigsaw; the bool resource test_mode. */
    public boolean TestMode;
    GlobalVariable gv;
    Context ctx;

    public AppData(Context c) {
        ctx = c;
        gv = (GlobalVariable) c.getApplicationContext();
        TestMode = c.getResources().getBoolean(R.bool.test_mode);
    }

    public boolean isTestMode() {
        return TestMode;
    }

    /** The first language's speech folder, CateID/sounds/<code>/. */
    public String getFirstLangPath() {
        return getLangPath(ctx.getString(R.string.speech_lang1));
    }

    /** The second language's speech folder, or "" when no second language is set. */
    public String getSecLangPath() {
        return getLangPath(ctx.getString(R.string.speech_lang2));
    }

    String getLangPath(String code) {
        return code.isEmpty() ? "" : gv.CateID + "/sounds/" + code + "/";
    }

    String[] getCardsData(String[] ary) {
        return (ary != null) ? ary : ctx.getResources().getStringArray(gv.Cards_Data_Array_ResId);
    }

    String getField(String[] ary, int idx, int field) {
        String[] fields = getCardsData(ary)[idx].split(",");
        return (field < fields.length) ? fields[field].trim() : "";
    }

    int findCard(String[] ary, String name) {
        String[] data = getCardsData(ary);
        for (int i = 0; i < data.length; i++)
            if (getField(data, i, 0).equalsIgnoreCase(name))
                return i;
        return -1;
    }

    String getCardField(String[] ary, String name, int field) {
        int idx = findCard(ary, name);
        return (idx < 0) ? "" : getField(ary, idx, field);
    }

    /** The card's name as its files are named, or with DisplayName as it is shown ('_' as a space). */
    public String getCardName(String[] ary, int idx, boolean DisplayName) {
        String name = getField(ary, idx, 0);
        return DisplayName ? name.replace('_', ' ') : name;
    }

    /** The card's picture; with vmState, black in visual-memory mode until its puzzle is finished. */
    public Bitmap getCardBitmap(String[] ary, int idx, String type, boolean vmState) {
        String name = getCardName(ary, idx, false);
        Bitmap bmp = MyTools.getBitmapFromAsset(ctx, gv.CateID + "/images/cards_" + type + "/" + name + ".png");
        if (bmp != null && vmState && gv.vm_card.card_mode == VM_Card2.CardMode.VisualMemory
                && gv.vm_card.GetCardState(name.toLowerCase()) == VM_Card2.CardImageStates.Black)
            bmp = MyTools.setBitmapToBlack(bmp);
        return bmp;
    }

    public String getSpeech1FilePath(String[] ary, int idx, String path) {
        return path + getCardName(ary, idx, false) + SpeechFileExt;
    }

    public String getSpeech2FilePath(String[] ary, int idx, String path) {
        return path + getCardName(ary, idx, false) + SpeechFileExt;
    }

    /**
     * The count of puzzle modes the card supports (the first ones of the mode bar); out, when not
     * null, gets 1 for each supported mode and 0 for the others.
     */
    public int GetSupportPuzzleModes(int[] out, String name, String type) {
        int count = Math.min(ALL_PUZZLE_MODES,
                MyTools.TryParseInt(getCardField(null, name, FIELD_MODES), ALL_PUZZLE_MODES));
        if (out != null)
            for (int i = 0; i < out.length; i++)
                out[i] = (i < count) ? 1 : 0;
        return count;
    }

    public float GetPuzzleScaleRatio(String[] ary, String name, String type) {
        return MyTools.TryParseFloat(getCardField(ary, name, FIELD_SCALE), 1);
    }

    public float GetPuzzleShrinkRatio(String[] ary, String name, String type) {
        return MyTools.TryParseFloat(getCardField(ary, name, FIELD_SHRINK), 1);
    }

    /** "F" is the white style; "" by default. */
    public String GetPuzzleBgType(String[] ary, String name, String type) {
        return getCardField(ary, name, FIELD_BG);
    }

    public int getTotalCardsCount(String[] ary) {
        return getCardsData(ary).length;
    }

    /** With excludeLocked, the cards listed in the config's lock_cards_idx are not counted. */
    public int getTotalCardsCount(String[] ary, boolean excludeLocked) {
        int total = getTotalCardsCount(ary);
        if (!excludeLocked) return total;
        int count = total;
        ArrayList<Integer> locked = gv.mConfigManager.getIntList(ConfigManager.ConfigKey.lock_cards_idx, "");
        for (int i = 0; i < total; i++)
            if (locked.contains(i)) count--;
        return count;
    }

    /** The cards finished in visual-memory mode. */
    public int getFinishCount() {
        return gv.vm_card.GetVMCardFinishCount();
    }

    public int GetQuizCount() {
        return gv.myDB.getInt("QuizCount", 0);
    }

    public void AddQuizCount() {
        gv.myDB.putInt("QuizCount", GetQuizCount() + 1);
    }
}
