package ru.dalnoto.iapp.digits;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Caches one Music per file path. music2 is the clip played last, and it is the one that
 * stopSound() and stop=true act on. Volume is 1.0 until setDefaultVolume is called.
 */
public class CMusicManager {
    public static final String LOG = CMusicManager.class.getSimpleName();
    public Music music2;
    private float volume = 1.0f;
    public HashMap<String, Music> sounds = new HashMap<String,Music>();

    public void setDefaultVolume(float v){
        this.volume = v;
    }

    /**
     * Also makes the new clip the current one.
     */
    public Music addSound(String fname){
        Gdx.app.log(LOG, "Call addSound: " + fname);
        this.music2 = Gdx.audio.newMusic(Gdx.files.internal(fname));
        sounds.put(fname, this.music2);
        return this.music2;        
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
        // Stopping the current clip first keeps one clip playing at a time; replaying the same
        // file restarts it.
        if (stop){
            try {
                if (this.music2 != null){this.music2.stop();}
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // Keyed by the exact path string, so one file under two spellings loads twice.
            this.music2 = sounds.get(res);
            if (this.music2 == null){
                this.music2 = addSound(res);
            }
            this.music2.setVolume(volume);
            this.music2.setLooping(loop);
            this.music2.play();                
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.music2;
    }

    public void stopSound(){
        Gdx.app.log(LOG, "Call stopSound");
        stopSound(this.music2);
    }
    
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
        Iterator it = sounds.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry)it.next();
            stopSound((Music)pairs.getValue());
        }        
    }
    
    /**
     * Afterwards every playSound loads its file again.
     */
    public void clearSounds(){
        Gdx.app.log(LOG, "Call clearSounds");
        Iterator it = sounds.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry)it.next();
            ((Music)pairs.getValue()).dispose();
        }
        sounds.clear();
    }
    
    public void dispose(){
        clearSounds();
    }
}
