/*
 * Button that shows the audio control for the current playback state: setState records the state
 * and swaps the background image and the enabled flag to match.
 */
package com.taldaro.viewer.view;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;


/**
 * Audio button whose background and enabled state follow the playback state.
 */
public class PlayButton extends Button {
    public static final int STATE_PLAY = 1000;
    public static final int STATE_PAUSE = 1001;
    public static final int STATE_DISABLE = 1002;
    
    /**
     * The field starts as STATE_DISABLE, but the disabled style is only applied once setState is
     * called.
     */
    private int state = STATE_DISABLE;
    
    private void applyDisabledStyle() {
        setBackgroundResource(R.drawable.viewer_audio_disabled);
        setEnabled(false);
    }

    private void applyPlayStyle() {
        setBackgroundResource(R.drawable.viewer_audio_play);
        setEnabled(true);
    }

    private void applyPauseStyle() {
        setBackgroundResource(R.drawable.viewer_audio_pause);
        setEnabled(true);
    }
    
    public int getState() {
        return this.state;
    }
    
    public void setState(int state) {
        this.state = state;
        
        // Values other than the three constants are stored but change neither the background nor
        // the enabled flag.
        switch (state) {
            case (STATE_DISABLE): {
                applyDisabledStyle();
                
                break;
            }
            
            case (STATE_PLAY): { // while playing, the button offers pause
                applyPauseStyle();
                break;
            }
            
            // While paused, the button offers play.
            case (STATE_PAUSE): {
                applyPlayStyle();
                break;
            }
        }
    }
    
    public PlayButton(Context context) {
        super(context);
    }

    public PlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
