/*
 * Shows the details of one digit, num from 0 to 9, taken from entry num of the "cifri" array in
 * the per-language details.json: an atlas and picture buttons, each named by the sound it plays.
 * When resize calls initLevel, the configured items are added, showDetails builds the pictures,
 * and playNext plays them in turn on a java.util.Timer, posting each to the render thread. Tapping
 * a picture replays it and cancels the timer. "next" and "prev" open a new DetailsScreen for the
 * neighbouring digit; back and "home" return to BoardScreen, all after stopAllSound.
 */
package ru.dalnoto.iapp.digits;

import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsScreen extends AbstractScreen {

	/**
	 * Static and replaced by every constructor; the listeners and stopAllSound cancel it, after
	 * which it accepts no more tasks.
	 */
	public static Timer timer;

	private TextureAtlas atlas2;
	private int num = 0;
	private String config_file = "data/%s/details.json";

	private Skin skin;
	private Sound sound;
	private Music music, music2;

	private int width, height;
	private float scale = 1.0f;
	private long sndid = -1;

	/**
	 * Index in buttons of the picture that the next timer run plays; the timer thread advances it.
	 */
	private int cur_item = 0;

	public ArrayList<Button> buttons = new ArrayList<Button>();

	public DetailsScreen(MyGdxGame game, int num) {
		super(game);

		Gdx.app.log(MyGdxGame.LOG, "Create DetailsScreen");

		// lang "en" gives "data/en/%s/details.json", which loadSettings receives with the
		// placeholder still in it.
		config_file = String.format(config_file, game.lang + "/%s");

		// Installs a handler for the whole process that logs the message and then hands the error
		// on to the handler the process started with.
		setDefaultUncaughtExceptionHandler();
		timer = new Timer();

		this.num = num;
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
			timer.cancel();
			timer.purge();
			stopAllSound();

			game.setScreen(new BoardScreen(game));

		}

		return false;

	}

	public void init() {
		super.init();
		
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

			public boolean keyDown(int keycode) {

				Gdx.app.log(MyGdxGame.LOG, "keyDown: " + keycode);

				if (keycode == Keys.BACK) {
					Gdx.app.log(MyGdxGame.LOG, "Back key pressed");

				}

				return false;
			} 



		});

	}

	/**
	 * Under STAGE_WIDTH the stage becomes 1280x800. Each call runs initLevel, and so showDetails
	 * and playNext(0), again.
	 */
	public void resize(int width, int height) {

		this.width = width;
		this.height = height;

		if(width < STAGE_WIDTH){
			this.width = 1280;
			this.height = 800;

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

		initLevel(1);

		super.resize(this.width, this.height);
	}

	/**
	 * Items must give img, x and y, and name defaults to img; a name starting with home, next or
	 * prev makes the button navigate.
	 */
	public void initLevel(int level) {

		skin = new Skin(Gdx.files.internal("data/uiskin.json"));

		try {
			JSONArray items = settings.getJSONArray("items");

			for (int i = 0; i < items.length(); i++) {
				JSONObject o = (JSONObject) items.get(i);
				String img = o.getString("img"), name;

				if(!o.optString("name").isEmpty()) {
					name = o.optString("name");
				} else name = img;


				int x = o.getInt("x");
				int y = o.getInt("y");
				AtlasRegion ar = atlas.findRegion(img);
				Button btn = new Button(new Image(ar), skin);

				btn.setName(name);

				btn.setTransform(true);
				btn.setOrigin(btn.getWidth() / 2, btn.getHeight() / 2);

				btn.setPosition(x, y);

				btn.addListener(new ClickListener() {
					public boolean touchDown(InputEvent event, float x, float y,
							int pointer, int button) {

						Gdx.app.log(MyGdxGame.LOG, "TOUCH BTN:"
								+ event.getListenerActor().getName());

						Actor a = event.getListenerActor();

						if (a.getName().length() >= 4 && a.getName().substring(0, 4).compareTo("home") == 0) {
							stopAllSound();
							game.setScreen(new BoardScreen(game));
						}

						if (a.getName().length() >= 4 && a.getName().substring(0, 4).compareTo("next") == 0) {
							stopAllSound();
							a.addAction(
									Actions.sequence( 
											Actions.scaleTo(1.1f, 1.1f, 0.3f),
											Actions.scaleTo(1f, 1f, 0.3f)));

							// Wraps around: num 9 goes to 0, and in the prev branch below, 0 goes
							// to 9.
							game.setScreen(new DetailsScreen(game, num < 9 ? num + 1 : 0) );
						}

						if (a.getName().length() >= 4 && a.getName().substring(0, 4).compareTo("prev") == 0) {
							stopAllSound();
							a.addAction(
									Actions.sequence( 
											Actions.scaleTo(1.1f, 1.1f, 0.3f),
											Actions.scaleTo(1f, 1f, 0.3f)));

							game.setScreen(new DetailsScreen(game, num > 0 ? num - 1 : 9) );
						}

						return true;
					}				});


				if (name.compareTo("sun") == 0)
					btn.addAction(Actions.forever(Actions.rotateBy(-360f, 9)));

				if (name.length() > 4 && name.substring(0, 5).compareTo("cloud") == 0)
					btn.addAction(Actions.forever(Actions.sequence(
							Actions.moveBy(2176, 0, 25), Actions.moveBy(-2176,
									0))));

				stage.addActor(btn);

				Gdx.app.log(MyGdxGame.LOG, "ITEM " + i + ": " + img);
			}

			showDetails(num);

		} catch (Exception e) {

			e.printStackTrace();

		}


	}

	/**
	 * Runs on the Timer thread. After l ms the render thread pulses and plays buttons[cur_item],
	 * and the task chains itself while cur_item < 2 and items remain, so at most three are played.
	 */
	public void playNext(long l){
		TimerTask task = new TimerTask() {
			public void run() 
			{
				Gdx.app.log(MyGdxGame.LOG, "TimerTask run");

				Gdx.app.log(MyGdxGame.LOG, "cur_item: " + cur_item + " buttons: " + buttons.toString());

				// The button is taken on the Timer thread, but actorTouch is posted so that its
				// actions and sound run on the render thread.
				final Button a = buttons.get(cur_item);
				Gdx.app.postRunnable(new Runnable() {
					public void run() {
						actorTouch(a);
					}
				});
				// The delay is the played sound's duration, used as milliseconds, plus 450 for any
				// language other than ru; e.g. a duration of 1200 in en schedules the next item
				// after 1650 ms.
				if(cur_item < 2 && cur_item < buttons.size() - 1){

					int du = game.urlfetch.getMp3Duration(a.getName());
					cur_item++;
					playNext(du + (game.lang.equals("ru") ? 0 : 450));
				}
			}
		};

		Gdx.app.log(MyGdxGame.LOG, "Schedule timer " + l);

		try
		{
			// A cancelled Timer throws IllegalStateException here; it is logged and the chain
			// stops.
			timer.schedule(task, l);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	/**
	 * The pulse is relative to the button's base scale: base 0.8 grows to 0.9 and returns, over
	 * 0.6 s in all.
	 */
	public void actorTouch(Actor a){
		float s = ((Button) a).getPadLeft();
		a.addAction(
				Actions.sequence( 
						Actions.scaleTo(s + 0.1f, s + 0.1f, 0.3f),
						Actions.scaleTo(s, s, 0.3f)));

		Gdx.app.log(MyGdxGame.LOG, "SND: " + a.getName());
		playSound2(a.getName());

	}

	/**
	 * Called before every screen change; cancelling the timer keeps queued pictures from playing
	 * on the next screen. Errors are only logged.
	 */
	public void stopAllSound(){

		Gdx.app.log(MyGdxGame.LOG, "stopAllSound()");

		try{
			if(music != null){
				music.stop();		
			}

			game.mm.stopSound();
			timer.cancel();
		}

		catch(Exception e){e.printStackTrace();}

	}

	/**
	 * n indexes "cifri"; each imgs entry needs img, snd, x and y, and may give scale, default 1.
	 * The button is named by snd, so that name is both what actorTouch plays and what
	 * getMp3Duration measures.
	 */
	public void showDetails(int n){
		Gdx.app.log(MyGdxGame.LOG, "showDetails: " + n);

		try {
			JSONObject o = (JSONObject) settings.getJSONArray("cifri").get(n);
			atlas2 = new TextureAtlas(Gdx.files.internal(o.getString("atlas")));

			JSONArray arr = o.getJSONArray("imgs");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject subimage = (JSONObject) arr.get(i);
				String img = subimage.getString("img"), name = subimage.getString("snd");
				float scale = (float) subimage.optDouble("scale", 1.0);
				Gdx.app.log(MyGdxGame.LOG, "Subimages: " + img + " scale: " + scale);
				int x = subimage.getInt("x");
				int y = subimage.getInt("y");
				AtlasRegion ar = atlas2.findRegion(img);
				Button btn = new Button(new Image(ar), skin);

				btn.setName(name);

				// the base scale is kept in padLeft for actorTouch
				btn.padLeft(scale);

				btn.setTransform(true);
				btn.setOrigin(btn.getWidth() / 2, btn.getHeight() / 2);

				btn.setPosition(x, y);
				btn.setScale(scale);
				btn.addListener(new ClickListener() {
					public boolean touchDown(InputEvent event, float x, float y,
							int pointer, int button) {

						Gdx.app.log(MyGdxGame.LOG, "TOUCH BTN:"
								+ event.getListenerActor().getName());

						Actor a = event.getListenerActor();

						actorTouch(a);
						try {
							// A tap cancels the timer, so the remaining automatic playback stops;
							// any exception is ignored.
							timer.cancel();
						}
						catch (Exception e) {}
						return true;
					}				});


				stage.addActor(btn);

				buttons.add(btn);

			}

			playNext(0);

		} 

		catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * Also releases atlas2, the digit's own atlas loaded in showDetails.
	 */
	public void dispose() {

		if (music != null)
			music.dispose();
		if (skin != null)
			skin.dispose();
		if (atlas2 != null)
			atlas2.dispose();

		super.dispose();
	}

	/**
	 * Both play methods use the shared game.mm player, which stopAllSound stops.
	 */
	public void playSound(String filename) {
		game.mm.playSound(filename);
	}



	public void playSound2(String filename) {
		game.mm.playSound(filename);
	}

	/**
	 * Captured when the class is initialised, before any handler from this class is installed, so
	 * every wrapper chains to this one rather than to an earlier wrapper.
	 */
	private static final Thread.UncaughtExceptionHandler startHandler = Thread.getDefaultUncaughtExceptionHandler();

	/**
	 * Each constructor calls this, replacing the process-wide handler; a SecurityException is only
	 * logged.
	 */
	private static void setDefaultUncaughtExceptionHandler() {
		try {
			Thread.setDefaultUncaughtExceptionHandler(
					new Thread.UncaughtExceptionHandler() {
						public void uncaughtException(Thread t, Throwable e) {
							Log.d("ERROR",
									"Uncaught Exception detected in thread: "
											+ e.getMessage());
							if (startHandler != null)
								startHandler.uncaughtException(t, e);
						}
					});
		} catch (SecurityException e) {
			Log.d("ERROR",
					"Could not set the Default Uncaught Exception Handler: "
							+ e.getMessage());
		}
	}

}
