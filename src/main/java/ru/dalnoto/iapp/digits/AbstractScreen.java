/*
 * Provides a base libGDX screen that owns a fixed 1280x800 stage, a sprite batch, a fading
 * full-screen overlay, and a texture atlas and background sprite taken from JSON settings. The
 * required order of calls is loadSettings to fill settings, then init to read its "atlas" and
 * "background" keys, and only then render. render clears the screen, draws the background through
 * the batch, then draws the stage over it. show routes input through a multiplexer, hide releases
 * the resources, and changeAdmobState turns a JSON position string into Android layout rules and
 * gravity for the game's request handler.
 */
package ru.dalnoto.iapp.digits;

import android.os.Build;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import org.json.JSONException;
import org.json.JSONObject;

public class AbstractScreen implements Screen, InputProcessor {
	
	protected static final float STAGE_WIDTH = 1280; //Screen/stage width
	protected static final float STAGE_HEIGHT = 800; //Screen/stage height
	protected static final float ASPECT_RATIO = 1.6f; //Desired aspect ratio - 1.6f = 16:10
	
	public Image overlay;
	private Texture overlayTexture;
	public JSONObject settings;
	public String config_file;
	public Stage stage;
	public TextureAtlas atlas;
	public Sprite background;
	public final MyGdxGame game;
	protected SpriteBatch batch;
	/**
	 * Built with this screen as its first processor, so the handlers below see each event before
	 * the stage added in show; they all return false, so events still reach the stage.
	 */
	protected InputMultiplexer inputMultiplexer = new InputMultiplexer(this);
	
	public AbstractScreen(MyGdxGame game) {
		Gdx.app.log(MyGdxGame.LOG, "Create AbstractScreen");
		this.game = game;
		// The final true asks the stage to keep its 1280x800 aspect ratio when the viewport
		// changes.
		stage = new Stage(STAGE_WIDTH, STAGE_HEIGHT, true);
		getBatch();
		
		overlayTexture = new Texture(Gdx.files.internal("data/imgs/1x1y.jpg"));
		overlay = new Image(overlayTexture);
		overlay.setFillParent(true);
		
		// fade-in overlay: fades out, then hides itself
		overlay.addAction(Actions.sequence(Actions.fadeOut(0.3f), new Action(){

			@Override
			public boolean act(float delta) {
				// Runs after the 0.3 second fade; returning true marks this action done, so the
				// sequence finishes after hiding the overlay once.
				overlay.setVisible(false);
				return true;
			}}));
		stage.addActor(overlay);
	}

	/**
	 * Needs settings already loaded. A missing key or null settings throws, is printed and is not
	 * rethrown, leaving atlas or background unset.
	 */
	protected void init(){
		
		Gdx.input.setCatchMenuKey(true);
		Gdx.input.setCatchBackKey(true);
		
		try {
			
			atlas = new TextureAtlas(Gdx.files.internal(settings.getString("atlas")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {

			// Comes after the atlas step because addBackground looks the region up in atlas.
			addBackground(settings.getString("background"));

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	protected String getName() {
		return getClass().getSimpleName();
	}
	
	/**
	 * Created lazily; the constructor calls this, so batch is ready before the first render.
	 */
	public SpriteBatch getBatch() {
		if(batch == null)
			batch = new SpriteBatch();
		return batch;
	}
	
	@Override
	public void dispose() {
		Gdx.app.log(MyGdxGame.LOG, "Disposing screen: " + getName());
		stage.dispose();
		// atlas stays null when init failed to load it.
		if(atlas != null)
		atlas.dispose();
		if(batch != null)
			batch.dispose();
		overlayTexture.dispose();
	}

	@Override
	public void hide() {
		Gdx.app.log(MyGdxGame.LOG, "Hiding screen: " + getName());
		// After hide, the stage, batch, atlas and overlay texture of this instance are released.
		dispose();
	}

	@Override
	public void pause() {
		Gdx.app.log(MyGdxGame.LOG, "Pausing screen: " + getName());
	}

	@Override
	public void render(float delta) {
		// Acting before drawing lets actions such as the overlay fade advance every frame.
		stage.act(delta);
		Gdx.gl.glClearColor(0.45f,0.62f,0.81f,1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		batch.begin();
		// Drawn before the stage, so stage actors appear on top of it.
		background.draw(batch);
		batch.end();
		stage.draw();
	}

	@Override
	public void resize(int width, int height) {
		Gdx.app.log(MyGdxGame.LOG, "Resizing screen: " + getName() + " to: " +  width + " x " + height);
		
		if(Gdx.graphics.getWidth() > STAGE_WIDTH){
			// For example, resize(1920, 1200) on a 1920x1200 display gives nw = 1920 / 1.5 = 1280
			// and nh = 1200 / 1.5 = 800, so the viewport stays at stage size.
			float nw = (float) width / ((float) Gdx.graphics.getWidth()/STAGE_WIDTH);
			float nh = (float) height / ((float) Gdx.graphics.getHeight()/STAGE_HEIGHT);
			stage.setViewport(nw, nh, true);
			stage.getCamera().position.set(nw/2, nh/2, 0);
		}else{
			// At or below 1280 pixels wide, the viewport matches the window in pixels, with the
			// camera centred on it.
			stage.setViewport(width, height, true);
			stage.getCamera().position.set(width/2, height/2, 0);
		}
	}

	@Override
	public void resume() {
		Gdx.app.log(MyGdxGame.LOG, "Resuming screen: " + getName());
	}

	@Override
	public void show() {
		Gdx.app.log(MyGdxGame.LOG, "Showing screen: " + getName());
		inputMultiplexer.addProcessor(stage);
		Gdx.input.setInputProcessor(inputMultiplexer);
		// Keeps the overlay above any actors a subclass added after the constructor.
		overlay.toFront();
	}
 
	@Override
	public boolean keyDown(int keycode) { return false; }
 
	@Override
	public boolean keyTyped(char character) { return false; }
 
	@Override
	public boolean keyUp(int keycode) { return false; }
 
	@Override
	public boolean scrolled(int amount) { return false; }
 
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		Gdx.app.log(MyGdxGame.LOG, "touchDown: " + getName() + " x: " + x+ " y: " + y);
		
		return false;
	}
 
	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		Gdx.app.log(MyGdxGame.LOG, "touchDragged: " + getName() + " x: " + x+ " y: " + y);
		
		return false;
	}
 
	@Override
	public boolean touchUp(int x, int y, int pointer, int button) { return false; }
 
	@Override
	public boolean mouseMoved(int screenX, int screenY) { return false; }
	
	public String getFileContent(String filename){
		FileHandle fileHandle = Gdx.files.internal(filename);
		
	    return fileHandle.readString();
	}
	
	public void loadSettings(){
		loadSettings(config_file);
	}
	
	public void loadSettings(String config_file){
		Gdx.app.log(MyGdxGame.LOG, "loadSettings: " + config_file);
		
		CPoint size = game.requestHandler.getScreenSize();
		
		String content =  null;
	    
	    // try the resolution-specific config first, fall back to the generic one
	    try {
	    	
	    	// With "data/cfg%s.json" and an 800x480 screen, this looks for "data/cfg800x480.json";
	    	// a missing file throws and triggers the fallback.
	    	String fileName = String.format(config_file, size.x + "x" + size.y).replace("%s", "");
	    	Gdx.app.log(MyGdxGame.LOG, "find: " + fileName);
	    	content = getFileContent(fileName);
	    	
		} catch (Exception e) {
			Gdx.app.log(MyGdxGame.LOG, "not found");
			
			Gdx.app.log(MyGdxGame.LOG, "load: " + config_file);
		    // The fallback drops the placeholder, for example "data/cfg.json". An error here is
		    // not caught.
		    content = getFileContent(config_file.replace("%s", ""));
		}
	    
	   	try {
			// If parsing fails, settings keeps its previous value.
			settings = new JSONObject(content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void addBackground(String bg){
		// Takes the larger of the two axis ratios so the sprite covers the whole screen. At
		// 1920x1080, 1080/800 = 1.35 and 1920/1280 = 1.5, so the scale is 1.5 and the extra height
		// lies off screen.
		float scale = Gdx.graphics.getHeight() / STAGE_HEIGHT > Gdx.graphics.getWidth() / STAGE_WIDTH
			? Gdx.graphics.getHeight() / STAGE_HEIGHT : Gdx.graphics.getWidth() / STAGE_WIDTH;
		
		TextureAtlas.AtlasRegion region = atlas.findRegion(bg);
		background = new Sprite(region);
		background.setScale(scale);
		// With the origin at the bottom-left corner, scaling grows the sprite up and to the right
		// from 0,0.
		background.setOrigin(0, 0);
	}
	
	public void changeAdmobState(JSONObject json){
    	Gdx.app.log(MyGdxGame.LOG, "changeAdmobState: " + json.toString());
    	
		try {
			boolean enabled = json.getBoolean("enabled");
			if(enabled){
				// horizontal|vertical,margin,margin,margin,margin,scale,mode
				String[] list = json.getString("pos").split(",");
		    	String[] amr = list[0].split("\\|");
				
				RelativeLayout.LayoutParams adParams =
						new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				
				// The same tokens set both the layout rules and, further down, the gravity bits;
				// unrecognised tokens add nothing.
				if(amr[0].equalsIgnoreCase("center")){
					adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				}
				
				if(amr[0].equalsIgnoreCase("left")){
					adParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				}
				
				if(amr[0].equalsIgnoreCase("right")){
					adParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}
				
				if(amr[1].equalsIgnoreCase("center")){
					adParams.addRule(RelativeLayout.CENTER_VERTICAL);
				}
				
				if(amr[1].equalsIgnoreCase("top")){
					adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				}
				
				if(amr[1].equalsIgnoreCase("bottom")){
					adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				}
				
				int gravity = 0;
				
				if(amr[0].equalsIgnoreCase("center")){
					gravity|=Gravity.CENTER_HORIZONTAL;
				}
				
				if(amr[0].equalsIgnoreCase("left")){
					gravity|=Gravity.LEFT;
				}
				
				if(amr[0].equalsIgnoreCase("right")){
					gravity|=Gravity.RIGHT;
				}
				
				if(amr[1].equalsIgnoreCase("center")){
					gravity|=Gravity.CENTER_VERTICAL;
				}
				
				if(amr[1].equalsIgnoreCase("top")){
					gravity|=Gravity.TOP;
				}
				
				if(amr[1].equalsIgnoreCase("bottom")){
					gravity|=Gravity.BOTTOM;
				}
				
				// The four margins are passed on in the order they appear in the string.
				int[] margins = {
						Integer.parseInt(list[1]),
						Integer.parseInt(list[2]),
						Integer.parseInt(list[3]),
						Integer.parseInt(list[4])
				};
				
		        int sdkVersion = Build.VERSION.SDK_INT;
		        float adscale = Float.parseFloat(list[5]);
		        
		        // Below SDK 11 a scale other than 1 replaces the mode with "2", and the scale
		        // itself is applied only from SDK 11 up.
		        if(sdkVersion < 11 && adscale != 1.0F){
		        	list[6] = "2";
		        }
		        
		        game.requestHandler.showAdMob(Integer.parseInt(list[6]), adParams, gravity, margins);
		        if(sdkVersion >= 11){
		        	Gdx.app.log(MyGdxGame.LOG, "CHANGE ADMOB SCALE: " + adscale);
		        	game.requestHandler.changeAdsScale(adscale);	
		        }
			}
			
			// Reached both when enabled and when disabled; any exception earlier skips it.
			game.requestHandler.showAds(enabled);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    }
	
	/**
	 * Uses the same larger-ratio rule as addBackground, for example 1.5 at 1920x1080.
	 */
	public float getCurrentScale(){
    	return Gdx.graphics.getHeight() / STAGE_HEIGHT > Gdx.graphics.getWidth() / STAGE_WIDTH
				? Gdx.graphics.getHeight() / STAGE_HEIGHT : Gdx.graphics.getWidth() / STAGE_WIDTH;
	}
	
}
