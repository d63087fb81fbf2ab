/*
 * Plays the screens' audio clips through libGDX Music, loading each path on first use. Every
 * playSound overload funnels into the four-argument form. stop defaults to true, loop to false,
 * and volume to the default unless passed. The stopSound variants halt clips without unloading
 * them, while clearSounds and dispose release every cached clip and empty the map.
 */
package ru.dalnoto.iapp.digits;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Caches one Music per file path. current is the clip played last, and it is the one that
 * stopSound() and stop=true act on. Volume is 1.0 until setDefaultVolume is called.
 */
public class CMusicManager {
    public static final String LOG = CMusicManager.class.getSimpleName();
    public Music current;
    private float volume = 1.0f;
    public HashMap<String, Music> sounds = new HashMap<String,Music>();

    public void setDefaultVolume(float v){
        this.volume = v;
    }

    public Music addSound(String fname){
        Gdx.app.log(LOG, "Call addSound: " + fname);
        // Always loads anew and replaces any cached entry for fname. If loading throws, current
        // and the map keep their earlier values.
        this.current = Gdx.audio.newMusic(Gdx.files.internal(fname));
        sounds.put(fname, this.current);
        return this.current;        
    }
    
    public Music playSound(String res){
        return playSound(res, this.volume);
    }

    public Music playSound(String res, boolean stop){
        return playSound(res, this.volume, stop, false);
    }
    
    public Music playSound(String res, float volume){
        return playSound(res, volume, true, false);
    }    
    
    public Music playSound(String res, float volume, boolean stop){
        return playSound(res, volume, stop, false);
    }
    
    public Music playSound(String res, float volume, boolean stop, boolean loop){
        Gdx.app.log(LOG, "Call playSound: " + res + " vol: " + volume + " stop:" + stop + " loop:" + loop);
        // The previous clip is stopped before the lookup, so a repeated path with stop=true is
        // stopped before play() is called on it again.
        if (stop){
            try {
                if (this.current != null){this.current.stop();}
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // A missing file leaves current null: sounds.get returned null and addSound threw
            // before assigning, so null is returned and nothing is cached.
            this.current = sounds.get(res);
            if (this.current == null){
                this.current = addSound(res);
            }
            // Volume and looping are applied on every call, so a cached clip takes the values of
            // its latest request.
            this.current.setVolume(volume);
            this.current.setLooping(loop);
            this.current.play();                
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.current;
    }

    public void stopSound(){
        Gdx.app.log(LOG, "Call stopSound");
        stopSound(this.current);
    }
    
    /**
     * An unknown path is ignored; current is not changed, even when the stopped clip is current.
     */
    public void stopSound(String filename){
        Gdx.app.log(LOG, "Call stopSound(filename)");
        try {
            Music tmp = sounds.get(filename);
            if (tmp != null){
                stopSound(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopSound(Music m){
        Gdx.app.log(LOG, "Call stopSound(m)");
        if (m != null){
            try {
                m.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }    
      
    public void stopAllSound(){
        Gdx.app.log(LOG, "Call stopAllSound");
        Iterator<Map.Entry<String, Music>> it = sounds.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Music> pairs = it.next();
            stopSound(pairs.getValue());
        }        
    }
    
    public void clearSounds(){
        Gdx.app.log(LOG, "Call clearSounds");
        Iterator<Map.Entry<String, Music>> it = sounds.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Music> pairs = it.next();
            pairs.getValue().dispose();
        }
        sounds.clear();
    }
    
    public void dispose(){
        clearSounds();
    }
}
