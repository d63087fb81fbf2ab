/*
 * Runs a counting game: n copies of one picture, n from 1 to 10, are shown and the child taps the
 * matching digit. The constructor loads the per-language counting.json settings, applies its
 * "admob" block and calls init, which starts the looping music and the intro sound; the level is
 * built only when resize calls initLevel, which adds the configured items, ten digit buttons and
 * the first task. A right tap plays a random "ok" sound and shows a new task, and a wrong one
 * fades that digit and plays a random "bad" sound. Back or "home" returns to MenuScreen.
 */
package ru.dalnoto.iapp.digits;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountingScreen extends  AbstractScreen {

	private String config_file = "data/%s/counting.json";

	private Skin skin;
	private Sound sound;
	private Music music;
	private Music music2;

	private int width, height;
	private float scale = 1.0f;
	private long sndid = -1;

	/**
	 * Only the ten digit buttons, kept so resetGame can fade the wrongly tapped ones back in.
	 */
	private ArrayList<Button> btns = new ArrayList<Button>();
	/**
	 * n is the correct answer of the current task; prev is the object type index of the previous
	 * task, used by showTask to avoid repeating it.
	 */
	private int n = 0, prev;
	/**
	 * Holds the task's object images, so one clear removes them all between tasks.
	 */
	private Group container = new Group();



	public CountingScreen(MyGdxGame game) {
		super(game);

		Gdx.app.log(MyGdxGame.LOG, "Create CountingScreen");

		// Keeps a placeholder in the path: lang "en" gives "data/en/%s/counting.json", and
		// loadSettings receives it in that form.
		config_file = String.format(config_file, game.lang + "/%s");

		loadSettings(config_file);

		try {
			changeAdmobState(settings.getJSONObject("admob"));
		} catch (JSONException e) {
			e.printStackTrace();
		}


		init();

	}
	
	public boolean keyDown(int keycode) {
		
		Gdx.app.log(MyGdxGame.LOG, "keyDown: " + keycode);

		if (keycode == Keys.BACK) {
			Gdx.app.log(MyGdxGame.LOG, "Back key pressed");

			game.mm.stopSound();
			game.setScreen(new MenuScreen(game));

		}

		return false;
	}


	/**
	 * When the width is below STAGE_WIDTH the stage is sized to 1280x800 instead of the device
	 * size. Each call runs initLevel, which adds the items, the digits and a task to the stage
	 * again.
	 */
	public void resize(int width, int height) {

		this.width = width;
		this.height = height;

		if(width < STAGE_WIDTH){
			this.width = 1280;this.height = 800;

			float ratio = (float) width / (float) height;
			if(ratio > ASPECT_RATIO){
				scale = height / STAGE_HEIGHT;
			}
			else if(ratio < ASPECT_RATIO){
				scale = width / STAGE_WIDTH;
			}
			else{
				scale = width / STAGE_WIDTH;
			}

		}

		initLevel();

		super.resize(this.width, this.height);
	}

	public void init() {
		super.init();
		
		try {
			music = Gdx.audio.newMusic(Gdx.files.internal(
					settings.getString("snd_bg")));

			music.setVolume((float) settings.getDouble("snd_vol"));
			music.setLooping(true);
			music.play();

			playSound2(settings.getString("snd"));

		} catch (JSONException e1) {
			e1.printStackTrace();

		}
		// Stops each touch event that reaches the stage listener; because touchDown returns false,
		// this listener gets no touchUp for that touch.
		stage.addListener(new ClickListener() {

			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {

				Gdx.app.log(MyGdxGame.LOG, "touchDown");

				event.stop();

				return false;
			}

			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {

				Gdx.app.log(MyGdxGame.LOG, "touchUp");	

			}

			public boolean touchDragged(InputEvent event, float x, float y,
					int pointer, int button) {

				Gdx.app.log(MyGdxGame.LOG, "touchDragged");

				return false;
			}

		});

		stage.addActor(container);
	}

	/**
	 * Builds the level from the settings "items": each needs img, x and y and may have a name,
	 * otherwise the image name becomes the button name.
	 */
	public void initLevel() {

		skin = new Skin(Gdx.files.internal("data/uiskin.json"));

		try {
			JSONArray items = settings.getJSONArray("items");

			for (int i = 0; i < items.length(); i++) {
				JSONObject o = (JSONObject) items.get(i);
				String img = o.getString("img"), btnName;

				if(!o.optString("name").isEmpty()) {
					btnName = o.optString("name");
				} else btnName = img;


				int x = o.getInt("x");
				int y = o.getInt("y");

				AtlasRegion ar = atlas.findRegion(img);
				Button btn = new Button(new Image(ar), skin);

				btn.setName(btnName);

				btn.setTransform(true);
				btn.setOrigin(btn.getWidth() / 2, btn.getHeight() / 2);

				btn.setPosition(x, y);

				btn.addListener(new ClickListener() {
					public boolean touchDown(InputEvent event, float x, float y,
							int pointer, int button) {

						Gdx.app.log(MyGdxGame.LOG, "TOUCH BTN:"
								+ event.getListenerActor().getName());

						Actor a = event.getListenerActor();

						// Any name starting with "home" acts as the home button, e.g. "home" or
						// "home2".
						if (a.getName().length() >= 4 && a.getName().substring(0, 4).compareTo("home") == 0) {

							game.mm.stopSound();
							game.setScreen(new MenuScreen(game));
						}

						return true;
					}				});


				if (btnName.compareTo("sun") == 0)
					btn.addAction(Actions.forever(Actions.rotateBy(-360f, 9)));

				// A "cloud..." button drifts 2176 px right over 25 s, then jumps back instantly,
				// forever.
				if (btnName.length() > 4 && btnName.substring(0, 5).compareTo("cloud") == 0)
					btn.addAction(Actions.forever(Actions.sequence(
							Actions.moveBy(2176, 0, 25), Actions.moveBy(-2176,
									0))));

				stage.addActor(btn);

				Gdx.app.log(MyGdxGame.LOG, "ITEM " + i + ": " + img);
			}

			addDigits();
			showTask();


		} catch (Exception e) {

			// Any failure, such as a missing key, skips the remaining items as well as the digits
			// and the task.
			e.printStackTrace();

		}


	}


	/**
	 * Digit buttons d1 to d10 sit in one row at y 31 and x = 37 + i * width; with 100-wide images
	 * digit 1 is at 137 and digit 10 at 1037. Each is named by its number, which the listener
	 * parses back to compare with n.
	 */
	public void addDigits(){
		for (int i = 1; i <= 10; i++) {
			String img = String.format("d%d", i);

			AtlasRegion ar = atlas.findRegion(img);
			Button btn = new Button(new Image(ar), skin);


			btn.setName(Integer.toString(i));

			btn.setTransform(true);
			btn.setOrigin(btn.getWidth() / 2, btn.getHeight() / 2);

			float x = 37 + i * btn.getWidth();
			float y = 31;
			btn.setPosition(x, y);

			btn.addListener(new ClickListener() {
				public boolean touchDown(InputEvent event, float x, float y,
						int pointer, int button) {

					Gdx.app.log(MyGdxGame.LOG, "TOUCH BTN:" + event.getListenerActor().getName());

					Actor a = event.getListenerActor();
					a.addAction(
							Actions.sequence( 
									Actions.scaleTo(1.1f, 1.1f, 0.3f),
									Actions.scaleTo(1f, 1f, 0.3f)));


					if(Integer.parseInt(a.getName()) == n){
						Gdx.app.log(MyGdxGame.LOG, "GOOD");

						resetGame();

					}
					else{
						Gdx.app.log(MyGdxGame.LOG, "BAD");
						// The wrong digit fades out and stays hidden until resetGame fades all
						// digits back in.
						a.addAction(
								Actions.sequence( 
										Actions.scaleTo(1.1f, 1.1f, 0.2f),
										Actions.scaleTo(1f, 1f, 0.2f),
										Actions.fadeOut(0.2f)
										)
								);

						try {
							JSONObject o = settings.getJSONObject("results");
							// The sound path is results.path followed by a random entry of
							// results.bad.
							String s = o.getString("path")	+	o.getJSONArray("bad").getString(new Random().nextInt(o.getJSONArray("bad").length()));			
							playSound2(s);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					}


					return true;
				}				
			});

			stage.addActor(btn);
			btns.add(btn);

		}

	}

	/**
	 * Called after a right answer: plays a random results.ok sound, fades every digit back in,
	 * clears the old objects and draws a new task.
	 */
	public void resetGame(){

		try {
			JSONObject o = settings.getJSONObject("results");
			String s = o.getString("path")	+	 o.getJSONArray("ok").getString(new Random().nextInt(o.getJSONArray("ok").length()));			
			playSound2(s);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		for(int i = 0; i < btns.size(); i++){
			Button b = btns.get(i);
			b.addAction(Actions.fadeIn(0.2f));
		}

		container.clear();

		showTask();

	}

	/**
	 * Lays out up to five objects in the first row and the rest in a second row 125 px lower. For
	 * n = 7 on a 1280-wide stage, padding = (1280 - 800 - 290) / 2 = 95, rows sit at y 300 and
	 * 175, and the scale is 0.7; for n = 3 padding is 255, y is 200 and the scale 0.9.
	 */
	public void showTask(){
		String img = "";
		n = 1 + new Random().nextInt(10);
		int obj_type = 0;

		try {
			// Rerolls until the object type differs from the previous task's type, when there is
			// more than one type.
			do{
				obj_type = new Random().nextInt(settings.getJSONArray("objects").length());

			}	while(obj_type == prev && settings.getJSONArray("objects").length() > 1);

			img = settings.getJSONArray("objects").getString(obj_type);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Gdx.app.log(MyGdxGame.LOG, "Name: " + img);


		int rows = n > 5 ? 1 : 0, i, j, count, dx, dy = n > 5 ? 20 : 0;
		// dx is an extra horizontal shift from the optional "padding" setting, 0 when absent.
		dx = settings.optInt("padding", 0);

		for(j = 0; j <= rows; j++){

			if(n > 5){
				if(j == 0)
					count = 5;
				else count = n - 5;
			}
			else count = n;

			for(i = 1; i <= count; i++){

				AtlasRegion ar = atlas.findRegion(img);
				Image image = new Image(ar);
				image.setName(Integer.toString(i));
				image.setOrigin(image.getWidth() / 2, image.getHeight() / 2);

				float padding = (stage.getWidth() - 160 * (n < 5 ? n : 5) - 290) / 2;
				float x = i * 160 + padding + dx;
				float y = (n > 5 ? 280 : 200)  - j * 125 + dy;

				image.setPosition(x, y);
				image.setScale(n > 5 ? 0.7f : 0.9f);

				container.addActor(image);

				image.addAction(Actions.sequence(Actions.fadeOut(0f), Actions.fadeIn(0.5f)));

			}
		}

		prev = obj_type;
	}


	public void dispose() {

		if (sound != null)
			sound.dispose();

		if (skin != null)
			skin.dispose();

		music.dispose();

		super.dispose();
	}

	/**
	 * Stops the previously played instance by its id before loading and playing the new file at
	 * full volume.
	 */
	public void playSound(String filename) {
		if (sndid != -1)

			sound.stop(sndid);

		sound = Gdx.audio.newSound(Gdx.files.internal(filename));

		sndid = sound.play(1);
	}

	/**
	 * Plays through the shared game.mm player, which keyDown and the home button stop when
	 * leaving.
	 */
	public void playSound2(String filename) {
		game.mm.playSound(filename);
	}


}
