/*
 * Builds the home screen's three buttons: cards, collection and quiz. Each plays the button sound,
 * then calls an overridable StartActivity_ method with a new Intent. Init resets the mode-dialog
 * settings and starts the remote config load, whose finish callback logs the phone registration.
 * The cards button opens the cards at index 0 right away. When isShowModeDialog is true, it first
 * asks for a card mode and stores it in the shared gv.vm_card.
 */
package my.card.lib.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import my.card.lib.R;
import my.card.lib.common.ConfigManager;
import my.card.lib.common.MyActivity;
import my.card.lib.common.MyLogManager;
import my.card.lib.common.SoundManager;
import my.card.lib.common.VM_Card2;

/**
 * The home screen: cards, collection and quiz. The app's subclass sets the screens each button
 * opens, in StartActivity_Card, StartActivity_Collection and StartActivity_Quiz.
 */
public class Main extends MyActivity {
    /**
     * The two orders the mode dialog can list its choices in; VisualMemoryModeTop lists visual
     * memory first.
     */
    public enum VM_Mode_SelectMode {
        NormalModeTop, VisualMemoryModeTop
    }

    /**
     * Init resets this to false, so a subclass that wants the dialog must set it after Init has
     * run.
     */
    public boolean isShowModeDialog = false;
    /**
     * Also reset by Init, so a changed order must likewise be set after Init.
     */
    public VM_Mode_SelectMode mVM_Mode_SelectMode = VM_Mode_SelectMode.VisualMemoryModeTop;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The home screen needs no cards array to start; the subclass sets it in Init.
        isMainActivity = true;
        // isMainActivity is set before this call so the value is already in place while the base
        // class's onCreate runs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        Init();
        ProcEvent();
    }

    public void Init() {
        isShowModeDialog = false;
        mVM_Mode_SelectMode = VM_Mode_SelectMode.VisualMemoryModeTop;
        // The listener is registered before the load starts, so the finish event cannot come
        // before anyone is listening.
        gv.mConfigManager.setOnConfigManagerListener(new ConfigManager.OnCfg_ManagerListener() {
            @Override
            public void onLoadCfgDataFinish() {
                MyLogManager.getInstance(Main.this).Log_RegPhone();
            }
        });
        gv.mConfigManager.LoadRemoteConfigData();
    }

    public void ProcEvent() {
        findViewById(R.id.btnCards).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                // When false, the cards open with no mode prompt and gv.vm_card.card_mode keeps
                // whatever value it already had.
                if (isShowModeDialog)
                    ShowModeDialog();
                else
                    StartActivity_Card(new Intent().putExtra("CardNo", 0));
            }
        });
        findViewById(R.id.btnCollection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                StartActivity_Collection(new Intent());
            }
        });
        findViewById(R.id.btnQuiz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gv.mSoundManager.playSound(SoundManager.SOUNDPOOLSND_PRESS_BTN);
                StartActivity_Quiz(new Intent());
            }
        });
    }

    /** Asks Normal or Visual memory, in the order mVM_Mode_SelectMode gives, then opens the cards. */
    public void ShowModeDialog() {
        final boolean normalTop = (mVM_Mode_SelectMode == VM_Mode_SelectMode.NormalModeTop);
        // The modes array is built in the same order as the item labels, so the tapped index maps
        // straight to its mode; with NormalModeTop, which = 1 gives VisualMemory.
        final VM_Card2.CardMode[] modes = normalTop
                ? new VM_Card2.CardMode[]{VM_Card2.CardMode.Normal, VM_Card2.CardMode.VisualMemory}
                : new VM_Card2.CardMode[]{VM_Card2.CardMode.VisualMemory, VM_Card2.CardMode.Normal};
        String normal = getString(R.string.mode_normal), vm = getString(R.string.mode_vm);
        new AlertDialog.Builder(this).setTitle(R.string.select_mode)
                .setItems(normalTop ? new String[]{normal, vm} : new String[]{vm, normal},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The mode is stored on the shared vm_card before the cards screen
                                // starts, so that screen can read it.
                                gv.vm_card.card_mode = modes[which];
                                StartActivity_Card(new Intent().putExtra("CardNo", 0));
                            }
                        }).show();
    }

    /**
     * The subclass overrides these three to name the target screen; the base versions pass the
     * Intent to startActivity unchanged.
     */
    public void StartActivity_Card(Intent intent) {
        startActivity(intent);
    }

    public void StartActivity_Collection(Intent intent) {
        startActivity(intent);
    }

    public void StartActivity_Quiz(Intent intent) {
        startActivity(intent);
    }
}
