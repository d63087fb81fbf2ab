/*
 * Shows a board of image buttons read from the language's board.json and routes taps by name. A
 * name starting with "home" returns to the menu, "logo" opens the "home_url" parameter through
 * game.urlfetch, and "c" opens DetailsScreen for the digit in the second character. The
 * constructor loads settings, applies the "admob" object and calls init. resize picks a 1280x800
 * logical size for narrow windows and builds the buttons through initLevel, which also plays the
 * "snd" welcome clip.
 */
package ru.dalnoto.iapp.digits;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoardScreen extends AbstractScreen{

    /**
     * Becomes "data/<lang>/%s/board.json" after the constructor's format, still holding one %s.
     */
    private String config_file = "data/%s/board.json";
    private float scale = 1.0f;   
    private int height;
    private int width;
    private Sound sound;    
    private Music music2;    
    private Skin skin;

    public BoardScreen(final MyGdxGame game){
        super(game);
        Gdx.app.log(MyGdxGame.LOG, "Create BoardScreen");
        this.config_file = String.format(this.config_file, game.lang + "/%s");        
        loadSettings(this.config_file);
        try {
            changeAdmobState(settings.getJSONObject("admob"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        init();
    }

    @Override
    public boolean keyDown(int keycode) {
        Gdx.app.log(MyGdxGame.LOG, "keyDown: " + keycode);
        if (keycode == Input.Keys.BACK){
            // back
            Gdx.app.log(MyGdxGame.LOG, "Back key pressed");
            // Every key, BACK included, is reported as unhandled.
            game.setScreen(new MenuScreen(game));
        }
        return false;
    }
    
    @Override
    public void resize(int width, int height) {        
        this.width = width;
        this.height = height;
        // Below STAGE_WIDTH the logical size is 1280x800, and scale follows height when the real
        // ratio exceeds ASPECT_RATIO and width otherwise.
        if (width < STAGE_WIDTH){
            this.width = 1280;
            this.height = 800;
            float ratio = width / (float)height;
            if (ratio > ASPECT_RATIO){ 
                //1280x720
                this.scale = height / (float)this.height;
            }else if (ratio < ASPECT_RATIO){
                //800x600
                this.scale = width / (float)this.width; 
            }else{
                //1280x800
                this.scale = width / (float)this.width;  
            }            
        }
        // Buttons are built and the welcome clip played on every resize.
        initLevel(1);
        super.resize(this.width, this.height);
    }

    public void initLevel(int level){
        skin = new Skin(Gdx.files.internal("data/uiskin.json"));        
        try {
            // welcome sound
            playSound2(settings.getString("snd"));
            
            JSONArray items = settings.getJSONArray("items");
            for (int i=0; i<items.length(); i++){
                JSONObject item = (JSONObject)items.get(i);
                String img = item.getString("img");
                int x = item.getInt("x"); 
                int y = item.getInt("y");
                TextureAtlas.AtlasRegion reg = atlas.findRegion(img);
                Button iconButton = new Button(new Image(reg), skin);
                iconButton.setName(img);
                iconButton.setTransform(true);
                iconButton.setOrigin(iconButton.getWidth()/2, iconButton.getHeight()/2);
                iconButton.setPosition(x, y);
                iconButton.addListener(new ClickListener() {
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        Gdx.app.log(MyGdxGame.LOG, "TOUCH BTN:" + event.getListenerActor().getName());
                        Actor btn = event.getListenerActor();
                        // The three tests are separate ifs, but names starting with "home" or
                        // "logo" never start with "c", so a tap triggers at most one action.
                        if (btn.getName().length() >= 4 && btn.getName().substring(0, 4).compareTo("home") == 0){
                            game.setScreen(new MenuScreen(game));
                        }
                        if (btn.getName().length() >= 4 && btn.getName().substring(0, 4).compareTo("logo") == 0){
                            game.urlfetch.openURL(game.urlfetch.getParameter("home_url"));
                        }
                        // Needs a non-empty name, and a name starting with "c" needs a digit as
                        // its second character: "c7" opens details for 7, "c12" reads only the 1,
                        // and "cat" throws NumberFormatException.
                        if (btn.getName().substring(0, 1).compareTo("c") == 0){
                            game.mm.stopSound();
                            game.setScreen(new DetailsScreen(game, Integer.parseInt(btn.getName().substring(1, 2))));
                        }
                        return true;
                    }
                });
                stage.addActor(iconButton);                
                Gdx.app.log(MyGdxGame.LOG, "ITEM " + i + ": " + img);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
       
    @Override
    public void dispose() {
        if (sound != null)sound.dispose();
        if (skin != null)skin.dispose();
        super.dispose();
    }
       
    /**
     * Passes only the path to game.mm, with no volume.
     */
    public void playSound2(String res){
        this.game.mm.playSound(res);
    }
}
