/*
 * Runs one puzzle board at a time. onCreate sets up the status text, the join sound and the Hint
 * and Sound controls, then loadLevel swaps in a fresh FlowView as wide as the screen and feeds it
 * the level string picked by DataHandler's static pack and level indices. The board gets this
 * activity as gamelayer and reaches back through playsound, updatePanelStatus, updateUI and
 * levelCleared. levelCleared advances the indices and reloads. stepMoved counts moves and is reset
 * for each level.
 */
package com.evtebex.pipe;

import android.app.Activity;
import android.media.SoundPool;
import android.os.Bundle;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.evtebex.pipe.rezije.DataHandler;
import com.evtebex.pipeplumber.R;

public class GameActivity extends Activity {
    public int stepMoved;

    FlowView flowView;

    TextView statusView;

    SoundPool soundPool;

    int joinSound;

    String[] levels;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game);
        this.statusView = findViewById(R.id.status);
        this.soundPool = new SoundPool.Builder().build();
        this.joinSound = this.soundPool.load(this, R.raw.join, 1);
        findViewById(R.id.hint).setOnClickListener(v -> this.flowView.showHint());
        CheckBox soundBox = findViewById(R.id.sound);
        // The box shows the opposite of the stored soundOff flag, and the listener stores the
        // opposite of its checked state.
        soundBox.setChecked(!GameSaver.sharedInstance(getApplicationContext()).soundOff);
        soundBox.setOnCheckedChangeListener((box, checked) -> GameSaver.sharedInstance(getApplicationContext()).setSoundOff(!checked));
        loadLevel();
    }

    protected void onDestroy() {
        this.soundPool.release();
        super.onDestroy();
    }

    // A new board for each level, so that it is framed in its pack's colour
    void loadLevel() {
        AbsoluteLayout mainGameLayout = findViewById(R.id.mainGameLayout);
        // On the first call there is no board yet; later calls remove the old board and its
        // circleView first.
        if (this.flowView != null) {
            mainGameLayout.removeView(this.flowView.circleView);
            mainGameLayout.removeView(this.flowView);
        }
        // Converts 56 dp to pixels, so a density of 2 gives a top offset of 112.
        int top = (int) (56 * getResources().getDisplayMetrics().density);
        int size = getResources().getDisplayMetrics().widthPixels;
        this.flowView = new FlowView(this, 0, top, false, size);
        this.flowView.setLayoutParams(new AbsoluteLayout.LayoutParams(size, size, 0, top));
        this.flowView.gamelayer = this;
        mainGameLayout.addView(this.flowView);
        this.flowView.setupFlagView();
        // The pack index may have changed in levelCleared, so the level array is looked up again
        // each time.
        this.levels = getResources().getStringArray(DataHandler.packLevels[DataHandler.getLast_pack()]);
        this.flowView.parseData(this.levels[DataHandler.last_level]);
        // This is reset before the status is refreshed, so a new level shows Moves: 0.
        this.stepMoved = 0;
        updatePanelStatus();
        updateUI();
    }

    public void playsound() {
        this.soundPool.play(this.joinSound, 1.0f, 1.0f, 1, 0, 1.0f);
    }

    public void updatePanelStatus() {
        this.statusView.setText(getString(R.string.pairs, this.flowView.getFullFlowCount(), this.flowView.getFlowCount()));
    }

    public void updateUI() {
        // Appends to the text that updatePanelStatus has just set, so it must run after it or the
        // moves text repeats.
        this.statusView.append(getString(R.string.moves, this.stepMoved));
    }

    public void levelCleared() {
        Toast.makeText(this, R.string.cleared, Toast.LENGTH_SHORT).show();
        DataHandler.last_level++;
        // With two levels, clearing index 1 brings last_level to 2, so it goes back to 0 and the
        // pack moves on. The modulo wraps the last pack to pack 0.
        if (DataHandler.last_level >= this.levels.length) {
            DataHandler.last_level = 0;
            DataHandler.last_pack = (DataHandler.last_pack + 1) % DataHandler.packLevels.length;
        }
        loadLevel();
    }
}
