/*
 * Runs a balloon-popping digit game. A java.util.Timer proposes a balloon every 1.8 s and posts
 * its start to the render thread, where balloons carrying digits 1 to 10 rise across the stage.
 * The header group shows the target digit l_num with gray and yellow stars. Tapping a balloon with
 * that digit fills a star, and when all 2 or 3 are filled, updateTaskInfo picks a new digit. After
 * every third finished task a gift fades in and paused blocks new balloons until the stage is
 * tapped. Settings come from a per-language JSON file, and each resize builds the item buttons
 * through initLevel.
 */
package ru.dalnoto.iapp.digits;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalloonsScreen extends AbstractScreen{    
    /**
     * The constructor formats this with the language plus a literal "/%s", so lang "en" yields
     * "data/en/%s/balloons.json": the string handed to loadSettings still holds one %s.
     */
    private String config_file = "data/%s/balloons.json";
    /**
     * Set by resize only when the window is narrower than STAGE_WIDTH; otherwise it keeps 1.0 or
     * its last value.
     */
    private float scale = 1.0f;   
    /**
     * Stays -1 until playSound has played something, then holds that play's id, which the next
     * playSound stops.
     */
    private long sndid = -1;
    private int height;
    private int width;    
    private Skin skin;
    private Sound sound;
    private Music music;
    private Music music2;    
    /**
     * Holds the task header of digit and stars; addTaskItems empties and refills it, and init puts
     * it on the stage.
     */
    private Group container = new Group();
    /**
     * The item named exactly "slon" from initLevel. It is null until the first resize, which is
     * why playTask checks it.
     */
    private Button slon;
    /**
     * The item named "panda". Its actor name doubles as state: showSuccess renames it "ready" when
     * its fade-in ends, and a stage tap sets it back to "panda".
     */
    private Button podarok;
    /**
     * Digit the player must pop, 1 to 10; updateTaskInfo always picks a value different from the
     * current one.
     */
    private int l_num = 1;
    /**
     * Stars earned in the current task. A correct tap raises it by one, and reaching total_stars
     * (2 or 3) ends the task.
     */
    private int stars = 0;
    private int total_stars = 1;
    /**
     * Tasks handed out since the last gift; updateTaskInfo compares its old value with 2.
     */
    private int counter = 0;
    /**
     * Cancelled by the home button and by dispose; a cancelled java.util.Timer accepts no new
     * tasks.
     */
    public Timer timer = new Timer();
    /**
     * Set by pause() and when the gift appears; while true, startNewBalloon does nothing. A stage
     * tap on the ready gift clears it.
     */
    private boolean paused = false;
    /**
     * Balloons currently on stage; it is raised and lowered only on the render thread, in
     * startNewBalloon, the balloon tap and the end-of-flight action.
     */
    private int bcnt = 0;
    private static final float BALL_FLY_INTERVAL = 6f;
    private static final float BALL_START_INTERVAL = 1.8f;
    private static final int MAX_BALLOONS_COUNT = 5;
    /**
     * Last picture and number drawn by the timer task, so two successive draws never match.
     */
    private int prev = 0;
    private int prev_b = 0;
    /**
     * Gets a 1280x800 "Size" here and is used by addTaskItems to turn the "task_pos" setting into
     * the CPoint offset of the header.
     */
    private CString fcs;
    
    public BalloonsScreen(final MyGdxGame game){
        super(game);
        Gdx.app.log(MyGdxGame.LOG, "Create BalloonsScreen");
        this.config_file = String.format(this.config_file, game.lang + "/%s");     
        fcs = new CString();
        fcs.setParam("Size", new CPoint(1280, 800));
        loadSettings(this.config_file);
        // A missing "admob" object is only printed; construction goes on to init.
        try {
            changeAdmobState(settings.getJSONObject("admob"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // init runs before the first resize, so slon, podarok and skin are still unset when the
        // first task is announced, and playTask skips it.
        init();
    }

    @Override
    public boolean keyDown(int keycode) {
        Gdx.app.log(MyGdxGame.LOG, "keyDown: " + keycode);
        if (keycode == Input.Keys.BACK){
            // back
            Gdx.app.log(MyGdxGame.LOG, "Back key pressed");
            // Stops the game's current clip before leaving; every key, BACK included, is reported
            // as unhandled.
            game.mm.stopSound();
            game.setScreen(new MenuScreen(game));
        }
        return false;
    }
    
    @Override
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        // Below the design width the logical size becomes 1280x800, and scale fits it to the real
        // window, whose size is in the parameters, not the fields. Height decides when the real
        // ratio exceeds ASPECT_RATIO, and width decides otherwise: for an 800x600 window under
        // ASPECT_RATIO, scale = 800 / 1280 = 0.625.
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
        // initLevel runs on every resize, building the item buttons and announcing the task before
        // the base class gets the logical size.
        initLevel();
        super.resize(this.width, this.height);
    }
    
    @Override
    public void resume(){
        Gdx.app.log(MyGdxGame.LOG, "BalloonsScreen resume");
        paused = false;        
    }

    public void pause(){
        Gdx.app.log(MyGdxGame.LOG, "BalloonsScreen pause");
        paused = true;        
    }    
    
    /**
     * The first balloon starts 0.2 s after this, and a new one is attempted every 1.8 s: the
     * java.util.Timer thread draws the numbers and hands the start to the render thread.
     */
    public void init(){
        super.init();
        // Resetting counter makes the updateTaskInfo call below count as the first task, so it
        // announces a task instead of showing the gift.
        counter = 0;
        updateTaskInfo();
        addTaskItems();
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                Gdx.app.log(MyGdxGame.LOG, "TimerTask run");
                int rnd1;
                int rnd2;
                do {
                    // Picture index 1 to 11, which picks atlas region b1..b11 in startNewBalloon,
                    // and never the same as the last one.
                    rnd1 = new Random().nextInt(11) + 1;
                }while(rnd1 == prev);
                prev = rnd1;
                do {
                    rnd2 = new Random().nextInt(10) + 1;
                }while(rnd2 == prev_b);
                prev_b = rnd2;
                // One time in three the number is forced to the target l_num, so the right digit
                // shows up often. prev_b keeps the draw from before this override: a draw of 3
                // forced to 7 lets the next draw be 7 again.
                int rnd2sure = new Random().nextInt(3);
                if (rnd2sure == 0){
                    rnd2 = l_num;
                }
                // At most 5 balloons fly at once. bcnt rises in startNewBalloon and falls on a
                // correct tap or when a balloon leaves the top. The balloon starts on the render
                // thread, which owns the stage and bcnt.
                final int res = rnd1, num = rnd2;
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (bcnt < MAX_BALLOONS_COUNT){
                            try {
                                startNewBalloon(res, num);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                // Runs on the timer thread, so it may print the count from before the start it
                // just posted.
                Gdx.app.log(MyGdxGame.LOG, "Balloons started: " + bcnt);
            }
        };
        timer.schedule(tt, (long)(0.2f * 1000), (long)(BALL_START_INTERVAL * 1000));
        try {
            // A missing "snd_bg" or "snd_vol" key stops the music setup at that point, and the
            // track is not started.
            this.music = Gdx.audio.newMusic(Gdx.files.internal(settings.getString("snd_bg")));
            this.music.setVolume((float)settings.getDouble("snd_vol"));
            this.music.setLooping(true);
            this.music.play();            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stage-level listener, reached after the touched actor's own listeners in the bubble
        // phase, so a tap anywhere, a balloon included, can dismiss the ready gift.
        stage.addListener(new ClickListener() {
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                Gdx.app.log(MyGdxGame.LOG, "stage touchUp");
                event.stop();
            }            
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Gdx.app.log(MyGdxGame.LOG, "stage touchDown");
                event.stop();
                // Acts only once paused and the fade-in has finished. Renaming back to "panda"
                // makes further taps skip this until showSuccess runs again.
                if (paused && podarok.getName().compareTo("ready") == 0){
                    podarok.setName("panda");
                    paused = false;
                    //hide podarok
                    podarok.setColor(new Color(1f,1f,1f,0f));
                    podarok.addAction(Actions.fadeOut(0.5f));
                    // showSuccess reset counter, so this starts a new cycle with a fresh digit and
                    // an announced task.
                    updateTaskInfo();
                    addTaskItems();
                }
                return false;
            }
            public boolean touchDragged(InputEvent event, float x, float y, int pointer, int button) {
                Gdx.app.log(MyGdxGame.LOG, "stage touchDragged");
                event.stop();
                return false;
            }
        });
        stage.addActor(container);
    }

    /**
     * 
     * обновление информации по тасочке
     */
    public void updateTaskInfo(){
        stars = 0;
        total_stars = new Random().nextInt(2) + 2; //2,3
        int itmp = 0;
        // itmp starts at 0 to force at least one draw, and the loop rejects the current l_num so
        // consecutive tasks differ.
        while (itmp == 0 || itmp == l_num){
            itmp = new Random().nextInt(10) + 1;
        }
        l_num = itmp;
        // The post-increment compares the old value: calls made with counter 0, 1 or 2 announce a
        // task, and the call made with 3 shows the gift, whose showSuccess sets counter back to 0.
        // The l_num and total_stars chosen here are replaced when the tap that dismisses the gift
        // calls this again.
        if (counter++ > 2){
            Gdx.app.log(MyGdxGame.LOG, "Show podarok");
            paused = true;
            showSuccess();
        }else{
            playTask();
        }
    }    

    /**
     * стартует новый шарик в рандомное место
     * @param res номер картинки шарика
     * @param num число на шарике
     */
    public void startNewBalloon(int res, final int num){
        // Only new balloons are blocked while paused; those already flying keep rising and can
        // still be tapped.
        if (paused) return;
        final Group group = new Group();
        // The name carries the digit. The tap handler parses it back and compares it with l_num as
        // it is at tap time.
        group.setName(Integer.toString(num));
        
        group.addListener(new ClickListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Gdx.app.log(MyGdxGame.LOG, "TOUCH BALLOON:" + event.getListenerActor().getName());
                Actor btn = event.getListenerActor();
                if (Integer.parseInt(btn.getName()) ==  l_num){
                    try {
                        playSound2(settings.getString("snd_ball"), 0.25f);
                        // A removed group is no longer acted on by the stage, so its end-of-flight
                        // action never runs and bcnt drops only once for it.
                        btn.remove();
                        bcnt--;
                        stars++;
                        // stars is reset by updateTaskInfo, so equality marks the end of the task;
                        // the header is redrawn either way.
                        if (stars == total_stars){
                            updateTaskInfo();
                        }
                        addTaskItems();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    // Wrong digit: the group shakes 10 px left, 20 right and 10 left over 0.2 s,
                    // ending where it started. Then a random clip from results.bad, appended to
                    // results.path, is played.
                    btn.addAction(Actions.sequence(
                            Actions.moveBy(-10f, 0, 0.05f),
                            Actions.moveBy(+20f, 0, 0.1f),
                            Actions.moveBy(-10f, 0, 0.05f)
                            ));
                    try {
                        JSONObject res = settings.getJSONObject("results");
                        //bad
                        String fname = res.getString("path") + res.getJSONArray("bad").getString(new Random().nextInt(res.getJSONArray("bad").length()));
                        playSound2(fname);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }                        
                }
                return true;
            }
        });
        //шарик
        TextureAtlas.AtlasRegion reg1 = atlas.findRegion(String.format("b%d", res));
        Button iconButton1 = new Button(new Image(reg1), skin);
        float padding = 60;
        // Columns are width + 60 px apart. With a 1280 px stage and a 140 px balloon, ceil(1140 /
        // 200) - 1 = 5, so x is 200, 400, 600, 800 or 1000, and column 0 is never used. If cntr
        // comes out 0 or less, nextInt throws and init's runnable catches it, dropping this start.
        int cntr = (int)Math.ceil((STAGE_WIDTH - iconButton1.getWidth()) / (iconButton1.getWidth()+padding)) - 1; 
        final float x = (new Random().nextInt(cntr) + 1) * (iconButton1.getWidth()+padding);
        // Starts below the bottom edge with 5 px showing. The rise of STAGE_HEIGHT plus its height
        // leaves the bottom 5 px above the top edge.
        final float y = -iconButton1.getHeight() + 5;        
        iconButton1.setName(Integer.toString(num));
        iconButton1.setTransform(true);
        iconButton1.setOrigin(iconButton1.getWidth()/2, iconButton1.getHeight()/2);
        iconButton1.setPosition(x, y);
        group.addActor(iconButton1);
        //цифра
        TextureAtlas.AtlasRegion reg = atlas.findRegion(String.format("w%d", num));
        Image num_im = new Image(reg);
        num_im.setOrigin(num_im.getWidth() / 2, num_im.getHeight() / 2);
        // The digit is centered horizontally, with its bottom at the balloon's vertical middle.
        num_im.setPosition(x + iconButton1.getWidth()/2 - num_im.getWidth()/2, y + iconButton1.getHeight()/2);
        if (num == 10){
            num_im.setScale(0.92f);
        }
        group.addActor(num_im);
        
        // After BALL_FLY_INTERVAL seconds the custom action removes the group and lowers bcnt;
        // returning true ends the action.
        group.addAction(Actions.sequence(
                Actions.moveBy(0f, STAGE_HEIGHT + iconButton1.getHeight(), BALL_FLY_INTERVAL),
                new Action() {
                    @Override
                    public boolean act(float delta) {
                        Gdx.app.log(MyGdxGame.LOG, "remove balloon "+actor.getName());
                        actor.remove();
                        bcnt--;
                        return true;
                    }
                }
                ));
        stage.addActor(group);
        // Counted only after the paused check, so a blocked call leaves bcnt unchanged.
        bcnt++;
    }
    
    
    /**
     * пишется вверху экрана в виде:
     *      цифра объекта(слона)      (5) - цифра
     *      [*][*][ ][ ]  (2 из 4)     - звездочки
     */
    public void addTaskItems(){
        Gdx.app.log(MyGdxGame.LOG, "addTaskItems: (" + stars + "," + total_stars + ")");
        // Clearing first keeps repeated calls from stacking header images.
        container.clear();
        final int INT_PADDING = 3;       
        // task_pos defaults to "0,0", and the resulting point shifts both the digit and the stars.
        CPoint pt = fcs.CalcCoord(settings.optString("task_pos", "0,0"));

        TextureAtlas.AtlasRegion reg = atlas.findRegion(String.format("w%d", l_num));
        Image num_im = new Image(reg);
        num_im.setOrigin(num_im.getWidth() / 2, num_im.getHeight() / 2);
        // Placed INT_PADDING from the top-left corner, then scaled to 73% around its center.
        num_im.setPosition(INT_PADDING + pt.x, STAGE_HEIGHT - num_im.getHeight() - INT_PADDING + pt.y);
        num_im.setScale(0.73f);
        container.addActor(num_im);
        float x = INT_PADDING + pt.x;
        //начальные X - 95 для 1-9, 140 для 10
        x += l_num == 10 ? 140 : 95;
        Gdx.app.log(MyGdxGame.LOG, "2. x: " + x);
        // Gray stars fill all total_stars slots. Yellow ones are drawn over the first stars slots
        // at the same places, width + 3 px apart, so 40 px stars sit at x, x+43, x+86.
        for (int i=0; i<this.total_stars; i++){
            TextureAtlas.AtlasRegion reg1 = atlas.findRegion("award0");
            Image star_gray = new Image(reg1);
            star_gray.setOrigin(star_gray.getWidth() / 2, star_gray.getHeight() / 2);                
            // Stars sit 26 px below the digit's top alignment and take the same task_pos offset.
            star_gray.setPosition((star_gray.getWidth() + 3) * i + x, STAGE_HEIGHT - star_gray.getHeight() - INT_PADDING - 26 + pt.y);
            container.addActor(star_gray);                            
        }
        for (int i=0; i<this.stars; i++){
            TextureAtlas.AtlasRegion reg1 = atlas.findRegion("award");
            Image star_yellow = new Image(reg1);
            star_yellow.setOrigin(star_yellow.getWidth() / 2, star_yellow.getHeight() / 2);                
            star_yellow.setPosition((star_yellow.getWidth() + 3) * i + x, STAGE_HEIGHT - star_yellow.getHeight() - INT_PADDING - 26 + pt.y);
            container.addActor(star_yellow);                            
        }
    }    
       
    public void initLevel(){
        skin = new Skin(Gdx.files.internal("data/uiskin.json"));        
        try {
            JSONArray items = settings.getJSONArray("items");
            for (int i=0; i<items.length(); i++){
                JSONObject item = (JSONObject)items.get(i);
                String img = item.getString("img");
                String key_name;
                // An empty or absent "name" falls back to the image name. That name drives both
                // the tap handler and the slon/panda lookup below.
                if (!item.optString("name").isEmpty()){
                    key_name = item.optString("name");
                }else{
                    key_name = img;
                }
                int x = item.getInt("x"); 
                int y = item.getInt("y");
                TextureAtlas.AtlasRegion reg = atlas.findRegion(img);
                Button iconButton = new Button(new Image(reg), skin);
                iconButton.setName(key_name);
                iconButton.setTransform(true);
                iconButton.setOrigin(iconButton.getWidth()/2, iconButton.getHeight()/2);
                iconButton.setPosition(x, y);
                iconButton.addListener(new ClickListener() {
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        Gdx.app.log(MyGdxGame.LOG, "TOUCH BTN:" + event.getListenerActor().getName());
                        Actor btn = event.getListenerActor();
                        // Prefix tests: the length guard keeps substring(0, 4) from throwing on
                        // short names. Leaving cancels the balloon timer first, so no further
                        // starts are posted.
                        if (btn.getName().length() >= 4 && btn.getName().substring(0, 4).compareTo("home") == 0){
                            // disable timer
                            timer.cancel();
                            game.mm.stopSound();
                            game.setScreen(new MenuScreen(game));
                        }
                        if (btn.getName().length() >= 4 && btn.getName().substring(0, 4).compareTo("slon") == 0){
                            // task button
                            playTask();
                        }
                        return true;
                    }
                });
                // Exact match: only an item named "slon" becomes the announcer. It is scaled to
                // 0.56, the size playTask's pulse returns to.
                if (key_name.compareTo("slon") == 0){
                    slon = iconButton;
                    iconButton.setScale(0.56f);
                }
                // The gift starts fully transparent and is shown only by showSuccess.
                if (key_name.compareTo("panda") == 0){
                    podarok = iconButton;
                    podarok.setColor(new Color(1f,1f,1f,0f));
                }                
                stage.addActor(iconButton);                
                Gdx.app.log(MyGdxGame.LOG, "ITEM " + i + ": " + img);
            }
            //play intro
            playTask();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void playTask(){
        if (slon != null){
            // The pulse and the sounds run in parallel: scale 0.66 and back to 0.56 over 0.4 s,
            // the "snd" clip at once and, 2.7 s later, path + "p<l_num>.mp3", for example p7.mp3.
            // l_num is read only when that second clip starts, so a change during the delay is
            // what gets spoken.
            slon.addAction(Actions.parallel(
                    Actions.sequence(
                            Actions.scaleTo(0.66f, 0.66f, 0.2f),
                            Actions.scaleTo(0.56f, 0.56f, 0.2f)
                    ),
                    Actions.sequence(
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        playSound2(settings.getString("snd"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }),
                            Actions.delay(2.7f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    //p1.mp3
                                    try {
                                        playSound2(settings.getString("path") + String.format("p%d.mp3", l_num));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                    )
                    ));
        }
    }    
        
    public void resetGame(){
        // Clears only the header; balloons, counters and the timer are left as they are.
        container.clear();
    }
        
    public void showSuccess(){
        Gdx.app.log(MyGdxGame.LOG, "SUPER FINISH");
        // Pulled above the balloons, the gift fades in over 0.5 s and only then becomes "ready",
        // so taps during the fade do not dismiss it. A random results.ok clip plays meanwhile.
        counter = 0;
        // показываем подарок
        podarok.toFront();
        podarok.addAction(Actions.sequence(
                    Actions.fadeIn(0.5f),
                    Actions.run(new Runnable() {                        
                        @Override
                        public void run() {
                            podarok.setName("ready");
                            Gdx.app.log(MyGdxGame.LOG, "AAAAAAA: " + this);
                        }
                    })
                ));
        try {
            JSONObject res = settings.getJSONObject("results");
            //ok
            String fname = res.getString("path") + res.getJSONArray("ok").getString(new Random().nextInt(res.getJSONArray("ok").length()));                        
            playSound2(fname);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void dispose() {
        // Cancelled first so the timer thread posts no more balloon starts while resources are
        // released.
        this.timer.cancel();
        if (sound != null)sound.dispose();
        if (skin != null)skin.dispose();
        this.music.dispose();
        super.dispose();
    }
       
    public void playSound(String res){
        // Stops the previous play by its id, then loads and plays the new file at full volume.
        if (sndid != -1){
            sound.stop(sndid);
        }
        sound = Gdx.audio.newSound(Gdx.files.internal(res));
        sndid = sound.play(1.0f);
    }

    /**
     * Delegates to game.mm; this short form passes volume 1.0.
     */
    public void playSound2(String res){
        playSound2(res, 1.0f);
    }

    public void playSound2(String res, float volume){
        this.game.mm.playSound(res, volume);
    }    
}
