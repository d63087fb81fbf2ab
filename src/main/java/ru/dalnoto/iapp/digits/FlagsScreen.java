/*
 * Runs a counting game in which a numbered ball sits between a left and a right flag, and the
 * player taps the digit one less or one more than the ball's number. Layout, sounds and ad
 * settings come from a per-language JSON file loaded in the constructor. resize builds the item
 * buttons from its "items" array, then the row of digit buttons. The field current marks the
 * blinking flag to answer, cifra holds the ball's number and cnt counts the answers left in the
 * round. Two correct answers trigger showSuccess, which fades in the mouse image and then calls
 * resetGame to start a round with a new number.
 */
package ru.dalnoto.iapp.digits;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class FlagsScreen extends AbstractScreen {

    private int width, height;
    /**
     * The single %s is replaced in the constructor.
     */
    private String config_file = "data/%s/flags.json";
    private float scale = 1;
    private Sound sound;
    private Music music, music2;
    /**
     * Id of the last instance started by playSound; -1 means none has played yet, so there is
     * nothing to stop.
     */
    private long sndid = -1L;
    private Button current;
    private Skin skin;
    /**
     * Flag buttons in the order of the JSON items; index 0 is treated as the left flag and index 1
     * as the right, so the "-1" item must come before "1".
     */
    private ArrayList<Button> flags = new ArrayList<Button>();
    /**
     * Actors removed at each reset: the ball and the answer images placed over the flags.
     */
    private ArrayList<Button> objs = new ArrayList<Button>();
    private ArrayList<Button> btns = new ArrayList<Button>();
    private Group container = new Group();
    /**
     * cifra is the ball's number and cnt the correct answers still needed this round (-1 once the
     * round is won). xc and yc are the ball's position from the JSON, and prev is the previous
     * round's number.
     */
    private int cifra,cnt,xc,yc, prev;
    private Button mouse;

    public FlagsScreen(MyGdxGame g) {
        super(g);
        Gdx.app.log(MyGdxGame.LOG, "Create FlagsScreen");
        // Substitutes the language plus a fresh %s into the template, so the path handed to
        // loadSettings, for example data/<lang>/%s/flags.json, still carries one placeholder.
        config_file = String.format(config_file,g.lang+"/%s");
        loadSettings(config_file);

        try {
            changeAdmobState(settings.getJSONObject("admob"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        init();
    }

    public boolean keyDown(int keycode) {
        Gdx.app.log(MyGdxGame.LOG, "keyDown: "+keycode);
        // Back stops the sound played through game.mm and returns to the menu; false is returned
        // for every key.
        if (keycode == Input.Keys.BACK) {
            Gdx.app.log(MyGdxGame.LOG, "Back key pressed");
            game.mm.stopSound();
            game.setScreen(new MenuScreen(game));
        }
        return false;
    }

    @Override
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        // Narrower screens are given a fixed 1280x800 size and a scale chosen by comparing their
        // aspect ratio with ASPECT_RATIO; wider ones keep their own size.
        if (width < STAGE_WIDTH) {
            this.width = 1280;
            this.height = 800;
            float ratio = (float)width/height;
            if (ratio > ASPECT_RATIO) {
                scale = height/STAGE_HEIGHT;
            } else if (ratio < ASPECT_RATIO) {
                scale = width/STAGE_WIDTH;
            } else {
                scale = width/STAGE_WIDTH;
            }
        }

        // Level buttons are created here rather than in init, so they exist only after a resize.
        initLevel();
        super.resize(this.width, this.height);
    }

    @Override
    public void init() {
        super.init();
        try {
            // Background music loops at the snd_vol volume; a missing key skips the rest of this
            // block, including the opening snd sound.
            music = Gdx.audio.newMusic(Gdx.files.internal(settings.getString("snd_bg")));
            music.setVolume((float)settings.getDouble("snd_vol"));
            music.setLooping(true);
            music.play();
            playSound2(settings.getString("snd"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logs stage touches; touchDown stops the event and returns false, so this listener does
        // not go on tracking the touch.
        stage.addListener(new ClickListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Gdx.app.log(MyGdxGame.LOG, "touchDown");
                event.stop();
                return false;
            }

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                Gdx.app.log(MyGdxGame.LOG, "touchUp");
            }

            public boolean touchDragged(InputEvent event, float x, float y, int pointer, int button) {
                Gdx.app.log(MyGdxGame.LOG, "touchDragged");
                return false;
            }
        });

        stage.addActor(container);
    }

    public void initLevel() {
        skin = new Skin(Gdx.files.internal("data/uiskin.json"));
        // Two answers per round, one for each flag.
        cnt = 2;

        try {
            JSONArray a = settings.getJSONArray("items");
            for (int i=0;i<a.length();i++) {
                JSONObject m = (JSONObject) a.get(i);
                String name = m.getString("img");
                String btnName;
                // An item without a name is identified by its image name.
                if (!m.optString("name").isEmpty()) {
                    btnName = m.optString("name");
                } else {
                    btnName = name;
                }
                int x = m.getInt("x");
                int y = m.getInt("y");
                // The ball item's image is swapped for b2 to b9: nextInt(8) gives 0 to 7, plus 2,
                // so the answers cifra-1 and cifra+1 fall within the digit buttons 1 to 10.
                if (btnName.compareTo("0") == 0) {
                    name = String.format("b%d",(cifra = new Random().nextInt(8)+2));
                }
                TextureAtlas.AtlasRegion ar = atlas.findRegion(name);
                Button b = new Button(new Image(ar),skin);
                b.setName(btnName);
                b.setRotation(m.getInt("a"));
                b.setTransform(true);
                // A centred origin makes the JSON angle "a" rotate the button about its middle.
                b.setOrigin(b.getWidth()/2,b.getHeight()/2);
                b.setPosition(x, y);
                b.addListener(new ClickListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        Gdx.app.log(MyGdxGame.LOG, "TOUCH BTN:"+event.getListenerActor().getName());
                        Actor a = event.getListenerActor();

                        // Any item whose name starts with home leaves for the menu.
                        if (a.getName().length() >=4) {
                            if (a.getName().substring(0,4).compareTo("home") == 0) {
                                game.mm.stopSound();
                                game.setScreen(new MenuScreen(game));
                            }
                        }

                        // Tapping a flag makes it the one to answer and plays that flag's own
                        // sound.
                        if (a.getName().compareTo("-1") == 0) {
                            Gdx.app.log(MyGdxGame.LOG, "TOUCH LEFT FLAG");
                            showCurrent((Button)a);
                            try {
                                playSound2(settings.getString("snd_left"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (a.getName().compareTo("1") == 0) {
                            Gdx.app.log(MyGdxGame.LOG, "TOUCH RIGHT FLAG");
                            showCurrent((Button)a);
                            try {
                                playSound2(settings.getString("snd_right"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }
                });
                stage.addActor(b);
                if (btnName.compareTo("mouse") == 0) {
                    mouse = b;
                    // The mouse stays on the stage but fully transparent until showSuccess fades
                    // it in.
                    mouse.setColor(new Color(1,1,1,0));
                }
                if (btnName.compareTo("-1") == 0) {
                    // The left flag is the first to blink.
                    current = b;
                    showCurrent(current);
                    flags.add(b);
                }
                if (btnName.compareTo("1") == 0) {
                    flags.add(b);
                }
                if (btnName.compareTo("0") == 0) {
                    objs.add(b);
                    // Remembered so resetGame can put a new ball in the same spot.
                    xc = x;
                    yc = y;
                }
                Gdx.app.log(MyGdxGame.LOG, "ITEM "+i+": "+name);
            }
            addDigits();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showCurrent(Button a) {
        // Restores the old flag to full opacity and stops its blink before the new one fades out
        // and in, 0.7 s each way; nothing happens while current is null.
        if (current!= null) {
            current.setColor(new Color(1,1,1,1));
            current.clearActions();
            current = a;
            current.addAction(forever(sequence(fadeOut(0.7f),fadeIn(0.7f))));
        }
    }

    public void addDigits() {
        String name;
        for (int i=1;i<=10;i++) {
            name = String.format("d%d",i);
            TextureAtlas.AtlasRegion ar = atlas.findRegion(name);
            Button b = new Button(new Image(ar),skin);
            b.setName(Integer.toString(i));
            b.setTransform(true);
            b.setOrigin(b.getWidth()/2,b.getHeight()/2);
            // The buttons sit in a row at y 31; the first, d1, starts one button width to the
            // right of x 37.
            float x = 37+b.getWidth()*i;
            float y = 31;

            b.setPosition(x, y);
            b.addListener(new ClickListener(){
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    Gdx.app.log(MyGdxGame.LOG, "TOUCH BTN:"+event.getListenerActor().getName());
                    Actor a = event.getListenerActor();

                    // An answer is correct when the digit equals the ball number plus the flag's
                    // value. For example, ball 5 needs 4 for the left flag (-1) and 6 for the
                    // right flag (1).
                    if (Integer.parseInt(a.getName()) == cifra + Integer.parseInt(current.getName())) {
                        String s="";
                        int dx=0, dy=0;
                        a.addAction(sequence(scaleTo(1.1f,1.1f,0.3f), scaleTo(1f,1f,0.3f)));
                        Gdx.app.log(MyGdxGame.LOG, "GOOD");
                        Button next;
                        // Answering the left flag hands over to flags index 1, and the right flag
                        // hands back to index 0. The image shown is b plus the answer, and dy
                        // lowers it below the flag's y.
                        if (Integer.parseInt(current.getName()) == -1) {
                            s = Integer.toString(cifra - 1);
                            next = flags.get(1);
                            dy = 27;
                        } else {
                            s = Integer.toString(cifra + 1);
                            next = flags.get(0);
                            dy = 20;
                        }

                        // An answer of 10, reached only with ball 9 on the right flag, gets its
                        // own offset, moving the image 17 left and 12 up.
                        if (cifra + Integer.parseInt(current.getName()) == 10) {
                            dy = -12;
                            dx = -17;
                        }

                        // The flag is hidden and the answer image takes its place at the same
                        // rotation; adding it to objs lets resetGame remove it.
                        current.setVisible(false);
                        Button img_b = new Button(new Image(atlas.findRegion("b"+s)),skin);
                        img_b.setOrigin(img_b.getWidth()/2,img_b.getHeight()/2);
                        img_b.setTransform(true);
                        img_b.setPosition(current.getX()+dx,current.getY()-dy);
                        img_b.setRotation(current.getRotation());
                        objs.add(img_b);
                        stage.addActor(img_b);
                        cnt--;

                        // After the second correct answer the round ends; otherwise a random ok
                        // sound plays and the other flag starts blinking.
                        if (cnt == 0) {
                            showSuccess();
                        } else {
                            try {
                                JSONObject o = settings.getJSONObject("results");
                                String d = o.getString("path")+
                                        o.getJSONArray("ok").getString(new Random().nextInt(o.getJSONArray("ok").length()));
                                playSound2(d);
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                            showCurrent(next);
                        }
                    } else {
                        Gdx.app.log(MyGdxGame.LOG, "BAD");
                        // Shakes the wrong digit 5 left, 10 right and 5 back over 0.2 s, then
                        // plays a random bad sound.
                        a.addAction(sequence(moveBy(-5,0,0.05f), moveBy(10,0,0.1f), moveBy(-5,0,0.05f)));
                        try {
                            JSONObject o = settings.getJSONObject("results");
                            String d = o.getString("path") +
                                    o.getJSONArray("bad").getString(new Random().nextInt(o.getJSONArray("bad").length()));
                            playSound2(d);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }

                    return true;
                }
            });
            stage.addActor(b);

        }
    }

    public void showSuccess() {
        try {
            JSONObject o = settings.getJSONObject("results");
            String d = o.getString("path") +
                    o.getJSONArray("ok").getString(new Random().nextInt(o.getJSONArray("ok").length()));
            playSound2(d);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        mouse.setVisible(true);
        mouse.toFront();
        // fadeOut(0) sets alpha to 0 at once; the mouse then fades in over 0.5 s, and after a
        // further 1 s the round resets.
        mouse.addAction(sequence(fadeOut(0), fadeIn(0.5f), delay(1f),run(new Runnable() {
        public void run() {
            resetGame();
        }
        })));
        // -1 marks the round as won until resetGame sets it back to 2.
        cnt = -1;
    }

    public void resetGame() {
        cnt = 2;
        Gdx.app.log(MyGdxGame.LOG, "Reset");
        mouse.setVisible(false);
        // Clears the old ball and both answer images from the stage.
        for (int i=0;i<objs.size();i++) {
            objs.get(i).remove();
        }
        objs.clear();
        for (int j=0;j<flags.size();j++) {
            flags.get(j).setVisible(true);
        }
        // Each round starts again at the left flag.
        showCurrent(flags.get(0));
        prev = cifra;
        // Draws again until the number differs from the previous round's, still in the range 2 to
        // 9.
        do{
            cifra = new Random().nextInt(8)+2;
        } while (cifra == prev);

        String img = String.format("b%d",cifra);
        Button ball = new Button(new Image(atlas.findRegion(img)),skin);
        // Named 0 like the JSON ball, and listed in objs so the next reset removes it.
        ball.setName("0");
        ball.setTransform(true);
        ball.setOrigin(ball.getWidth()/2,ball.getHeight()/2);
        ball.setPosition(xc, yc);
        objs.add(ball);
        stage.addActor(ball);
    }

    public void dispose() {
        // sound exists only once playSound has run, and skin only once initLevel has.
        if (sound != null) {
            sound.dispose();
        }
        if (skin != null) {
            skin.dispose();
        }
        music.dispose();
        super.dispose();
    }

    public void playSound(String filename) {
        // Stops the previous instance by the id that play returned before loading the new file.
        if (sndid != -1) {
            sound.stop(sndid);
        }
        sound = Gdx.audio.newSound(Gdx.files.internal(filename));
        sndid = sound.play(1f);
    }

    public void playSound2(String filename) {
        // Sounds go through game.mm, the same player that is stopped when leaving for the menu.
        game.mm.playSound(filename);
    }
}
