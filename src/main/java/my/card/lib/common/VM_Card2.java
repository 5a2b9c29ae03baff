package my.card.lib.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import my.card.lib.app.GlobalVariable;

/**
 * Visual-memory mode: a card shows black until its puzzle is finished. The card keys are kept in
 * preferences as "name.key"; they are read once into a table that destroy() lets go of.
 */
public class VM_Card2 {
    public enum CardMode {
        Normal, VisualMemory
    }

    public enum CardImageStates {
        Black, Finished
    }

    public static final String FinishPuzzle = "FinishPuzzle";

    public CardMode card_mode = CardMode.Normal;
    Context ctx;
    GlobalVariable gv;
    SharedPreferences sp;
    HashMap<String, Boolean> htCardKeys = null;

    public VM_Card2(Context c) {
        ctx = c;
        gv = (GlobalVariable) c.getApplicationContext();
        sp = c.getSharedPreferences(gv.CateID + "_VM", Context.MODE_PRIVATE);
    }

    HashMap<String, Boolean> getCardKeys() {
        if (htCardKeys == null) {
            htCardKeys = new HashMap<String, Boolean>();
            for (Map.Entry<String, ?> e : sp.getAll().entrySet())
                if (e.getValue() instanceof Boolean)
                    htCardKeys.put(e.getKey(), (Boolean) e.getValue());
        }
        return htCardKeys;
    }

    public boolean GetCardKeyValue(String name, String key) {
        Boolean v = getCardKeys().get(name + "." + key);
        return v != null && v;
    }

    public CardImageStates GetCardState(String name) {
        return GetCardKeyValue(name, FinishPuzzle) ? CardImageStates.Finished : CardImageStates.Black;
    }

    /** Keeps the value; when this finishes the last card, the all-pass usage log is sent. */
    public void SetCardKeyValue(String name, String key, boolean value) {
        int total = gv.objAppData.getTotalCardsCount(null);
        boolean wasAllPass = GetVMCardFinishCount() >= total;
        getCardKeys().put(name + "." + key, value);
        sp.edit().putBoolean(name + "." + key, value).commit();
        if (key.equals(FinishPuzzle) && value && !wasAllPass && GetVMCardFinishCount() >= total)
            MyLogManager.getInstance(ctx).Log_VMAllPass();
    }

    public int GetVMCardFinishCount() {
        int count = 0;
        for (Map.Entry<String, Boolean> e : getCardKeys().entrySet())
            if (e.getKey().endsWith("." + FinishPuzzle) && e.getValue())
                count++;
        return count;
    }

    public void destroy() {
        htCardKeys = null;
    }
}
