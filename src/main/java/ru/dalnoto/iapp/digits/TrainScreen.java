/*
 * Runs a drag-and-drop counting round in scene2d: five animals, each tagged with a random number
 * from 1 to 5 and with a digit ticket beneath it, must be dragged onto the matching one of five
 * slots on a train. Setup runs in order: the constructor loads settings and calls init for music
 * and the lists, then each resize calls initLevel, which builds the scenery from the settings
 * items, the train group with its slots, and the animals. A drop is checked first by actor name,
 * then by distance through testZverPos, and count tracks correct drops. The fifth drop sends the
 * train away and schedules resetGame, which picks a new digit offset and rebuilds the animals and
 * tickets.
 */
package ru.dalnoto.iapp.digits;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.jaudiotagger.tag.TagOptionSingleton;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//--------------------------------
/*---- Сцена игры ----*/
public class TrainScreen extends AbstractScreen 
{
	//----------------------------------
	private Group trainGroup = new Group();
	/**
	 * Stage position of the pressed animal, recorded in each animal's touchDown.
	 */
	float ox,oy;
	//----------------------------------
	private String config_file = "data/%s/train.json";
	//----------------------------------
    public TrainScreen(MyGdxGame game)
    {
            super(game);
            Gdx.app.log(MyGdxGame.LOG, "Create TrainScreen" );
     //---------------------
            config_file = String.format(config_file, game.lang+"/%s");
            // The format inserts the language folder but leaves a further literal %s in the path,
            // and that path is what loadSettings receives; settings must be filled by this call
            // before the admob and init steps below read it.
            loadSettings(config_file);
     //---------------------
      	    try {
				// A missing admob key only prints a stack trace, and construction continues with
				// init.
				changeAdmobState(settings.getJSONObject("admob"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
     //---------------------			
           	init();
     //---
    	    TagOptionSingleton.getInstance().setAndroid(true);
    }
    //-----------------------------------------
    public boolean keyDown(int keycode) 
    {
    	Gdx.app.log(MyGdxGame.LOG, "keyDown: " + keycode);
        // Back stops the shared sound player and opens the menu; returning false leaves the key
        // unmarked as handled.
        if (keycode == Keys.BACK)
        {
        	Gdx.app.log(MyGdxGame.LOG, "Back key pressed");
        //------------------------------------------------------
        	game.mm.stopSound();
            game.setScreen(new MenuScreen(game));
        }
        return false;
    }
    //-----------------------------------------
    Point positions[] = new Point[10];
    //----------------------------------------------
    @Override
    public void init()
    {
            // The lists are created here, before resize calls initLevel, which fills them through
            // addTrainPlaces and addZveri.
            super.init();
            //-------------------------
    	    tickets = new ArrayList<Button>();
    	    mesta = new ArrayList<Image>();
    	    zveri = new ArrayList<Button>();
        //--- Music init
            try {
                  // All the music steps share one try, so if snd_bg, snd_vol or snd is missing,
                  // the remaining steps are skipped and the exception is only printed.
                  music = Gdx.audio.newMusic(Gdx.files.internal(settings.getString("snd_bg"))); 
                  music.setVolume((float)settings.getDouble("snd_vol"));
                  music.setLooping(true);
                  music.play();
      		      playSound2(settings.getString("snd"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
          //--------------------------------------------------------
            stage.addListener(new ClickListener() 
            {
    			public void touchUp(InputEvent event, float x, float y, int pointer, int button) 
    			{
                	Gdx.app.log(MyGdxGame.LOG, "touchUp");
    			}
    			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) 
    			{
                	Gdx.app.log(MyGdxGame.LOG, "touchDown");
                    //---
                    event.stop();
    				// Returning false takes no touch focus for this listener, so it only logs the
    				// press.
    				return false;
    			}
    			public boolean touchDragged(InputEvent event, float x, float y, int pointer, int button) 
    			{
                	Gdx.app.log(MyGdxGame.LOG, "touchDragged");
                    //-----
    				return false;
    			}
    		});
    }
    //------------------------------------------------
    public void resize(int width, int height) 
    {
    	// When the width check below fails, the real window size is passed to super.resize
    	// unchanged.
    	this.width  = width;
    	this.height = height;
    	//----
    	if(width < STAGE_WIDTH)
    	{
    	   // Screens narrower than STAGE_WIDTH are treated as 1280 by 800. Scale comes from the
    	   // height when the real ratio is wider than ASPECT_RATIO and from the width otherwise,
    	   // and the last two branches compute the same value.
    	   this.width  = 1280;
    	   this.height = 800;
    	   float ratio = (float)width/(float)height;
    	   if(ratio > ASPECT_RATIO)
    	   {
    	      scale = height/STAGE_HEIGHT;
    	   }
    	   else if(ratio < ASPECT_RATIO)
    	   {
    		  scale = width/STAGE_WIDTH;
    	   }
    	   else
    	   {
    		  scale = width/STAGE_WIDTH;
    	   }
    	}
    	//-----	
        initLevel(1);
        // Runs after initLevel, so the stage is resized with the possibly replaced 1280 by 800
        // size.
        super.resize(this.width, this.height);
	}
    //--------------------------------------------
    public void addTrainPlaces()
    {
    	// All five slot images share one texture, stretched by scale factors of 60 or 77 wide and
    	// 70 high; dispose frees it.
    	String res = "data/imgs/1x1t.gif";
    	//-----
    	texture = new Texture(Gdx.files.internal( res ));
    	//----
    	for(int ii=0;ii<5;ii++)
    	{ 
           Image img = new Image(texture);
           // Slot names run from 1 to 5, and an animal matches the slot whose name equals its own
           // number.
           img.setName( Integer.toString(ii+1) );
           img.setColor(new Color(1,1,1,0.5f));
           //----
           img.setPosition(ii*130 + 225, 35);
           // Inside trainGroup the slots sit 130 apart, at x 225, 355, 485, 615 and 745; the fifth
           // is scaled wider.
           img.setScale( ii < 4 ? 60 : 77, 70);
           //---
           trainGroup.addActor(img);
           // mesta keeps slot index ii paired with name ii+1, which the drop handler relies on for
           // the wider last-slot offset.
           mesta.add(img);
    	}
    }
    //---------------------------------------------
    ArrayList<Button> zveri,tickets;
    /**
     * zveri and tickets each hold the five buttons of the current round in creation order, and
     * mesta holds the five slots.
     */
    ArrayList<Image> mesta;
    //--------------------------------------------------------
    public void addZveri()
    {
    // arr collects the region names already used and digits the numbers already drawn, so no
    // animal or number repeats within a round.
    ArrayList arr = new ArrayList();
    ArrayList digits = new ArrayList();
    String animalImg = "";
    Button animal;
    int x=0, y=0;
    // Animals are laid out 160 apart, from x+160 through x+800.
    int step=160;
    int n;
       //----------
       try 
       {
           // If the zveri block is missing, x and y stay 0.
           x = settings.getJSONObject("zveri").getInt("x");
           y = settings.getJSONObject("zveri").getInt("y");
       } 
       catch (JSONException e) {
	   e.printStackTrace();
       }
       for(int ii=1;ii<=5;ii++)
       { 
          do {
              // nextInt(11) gives indices 0 to 10, so the list needs at least eleven entries. A
              // failed lookup leaves animalImg at its previous, already used value, so the loop
              // draws again.
              n = new Random().nextInt(11);
              //----
              try {
            	   animalImg = (String) settings.getJSONObject("zveri").getJSONArray("list").get(n);
              } catch (JSONException e) {
						e.printStackTrace();
              }
             } while(arr.contains(animalImg));
          //-----
          arr.add(animalImg);
          do {
        	  // Redrawing until the number is unused makes the five numbers a permutation of 1 to
        	  // 5, one per slot.
        	  n = new Random().nextInt(5)+1;
             } while( digits.contains(n) );
          digits.add(n);
        //----------------------------------- 
          animal = new Button( new Image(atlas.findRegion(animalImg)),skin);
          animal.setPosition(ii*step + x, y);
          animal.setTransform(true);
          // The animal's name is its number, which is matched against slot names on a drop and
          // used to index positions.
          animal.setName( Integer.toString(n) );
          //-------------
          animal.addAction(Actions.sequence(Actions.fadeOut(0), Actions.fadeIn(0.7f)));
          animal.addListener(new InputListener() 
          {
		  public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) 
		  {
            Gdx.app.log(MyGdxGame.LOG, "touchDown:"+event.getListenerActor().getName()+"("+x+","+y+")");
          //----------------------------------------------------------------------------------------
            Actor a = event.getListenerActor();
  		    // dx and dy hold the grab point in the animal's local coordinates and are shared by
  		    // all animal listeners. Returning true takes touch focus, so this listener then
  		    // receives the drag and the release.
  		    dx = x; dy = y;
  		    ox = a.getX(); oy = a.getY();
  		    Gdx.app.log(MyGdxGame.LOG, "Delta: "+dx+","+dy);
 		//------------
            return true;
          }
          public void touchUp (InputEvent event, float x, float y, int pointer, int button)
  		  {
            Gdx.app.log(MyGdxGame.LOG, "touchUp: "+event.getListenerActor().getName());
          //--------------------------------------------------------------------------
            Actor a = event.getListenerActor();
            // flag records whether any slot accepted the drop; if none did, the animal returns to
            // its start position.
            boolean flag = false;
            Gdx.app.log(MyGdxGame.LOG, "AAAAAA: "+a.getX()+","+a.getY());
            //--- Testing collisions
            for(int ii=0;ii < mesta.size() ;ii++)
            {
              // Only the slot with the same name is tested for distance, so a drop near a wrong
              // slot counts as a miss.
              Image img = mesta.get(ii);
              Gdx.app.log(MyGdxGame.LOG, "Actor N"+a.getName()+
            		                     "Mesto N"+img.getName());
              //----
              if(a.getName().compareTo(img.getName()) == 0)
              	 //---------------------------------------------
                 if(testZverPos(a, img))
                 { Gdx.app.log(MyGdxGame.LOG, "Vagon founded "+ii+"("+
                                (img.getX()+trainGroup.getX())+","+
                		        (img.getY()+trainGroup.getY())+")");
                 //-----
                   flag = true;
                   // On a hit the animal shrinks to 0.7 and glides over 0.25 s to the slot's stage
                   // position plus an offset. It is then moved into trainGroup so it travels with
                   // the train.
                   a.setZIndex(3);
                   a.setScale(0.7f);
                //------------------------------------------------
                   // The last, wider slot gets a larger x offset (38 versus 20) to centre the
                   // animal.
                   a.addAction(Actions.sequence(Actions.moveTo(
                   (ii<4 ? 20 : 38)+(trainGroup.getX()+img.getX()),img.getY()+trainGroup.getY()+37, 0.25f),
                   Actions.run(new ERunnable(a)
                   {
                	public void run()
                	{  
                       // The position is converted from stage to trainGroup coordinates before
                       // reparenting. This holds only while trainGroup is neither scaled nor
                       // rotated.
                       a.setPosition(a.getX()-trainGroup.getX(),
                    		         a.getY()-trainGroup.getY());
                       trainGroup.addActor(a);
                       // toBack puts the animal first in trainGroup's draw order, behind the train
                       // image, the slots and the digit strip.
                       a.toBack();
                       System.out.println("Action complete!");
                	}
                   }))); 
                //-----
                   a.setTouchable(Touchable.disabled);
                   // Touch is disabled so a seated animal cannot be dragged again; count reaches 5
                   // after all five matches.
                   playSound2("data/mp3/crystal.mp3"); 
                   count++;
                   // The fifth correct drop sends the train off by 1100 over 4 s. The 4000 ms
                   // timer matches that move before the level resets on the render thread.
                   if(count > 4 )
                   {
      				   try {
						playSound2(settings.getString("snd_tutu"));
					   } catch (JSONException e) {
						e.printStackTrace();
					   }
                  	   // Leaving moves the group 1100 further left from where showTrain stopped
                  	   // it.
                  	   trainGroup.addAction(Actions.sequence(
                  	   Actions.moveBy(-1100, 0, 4, Interpolation.sineIn)));
                  	   //--
					   TimerTask t = new TimerTask() 
					   {
						   public void run() 
						   {
							  // java.util.Timer runs the task on its own thread, so resetGame is
							  // posted to the render thread, where the scene may be changed.
							  Gdx.app.postRunnable(new Runnable()
							  {
								 public void run() { resetGame(); }
							  });
						   }
					   };
					   timer.schedule(t, 4000);
                   }
                   // break stops the search after the first matching slot.
                   break;
                 }
            }
            if(flag == false)
            {
            	Gdx.app.log(MyGdxGame.LOG, "Error");
                // positions is indexed by the animal's number from 1 to 5 and was filled when the
                // animal was created.
                Point p = positions[Integer.parseInt(a.getName())];
                a.addAction( Actions.moveTo(p.x, p.y, 0.3f) );
            }
  		}	
  		public void touchDragged (InputEvent event, float x, float y, int pointer) 
  		{
          Gdx.app.log(MyGdxGame.LOG, 
          String.format("touchDragged: (%f,%f) %s",x,y,event.getListenerActor().getName()));
        //----------------------------------------------------------------------------------
          Actor a = event.getListenerActor();
          // Adding the local touch point and subtracting the grab offset keeps the grabbed spot
          // under the finger. For example, with dx 20, a touch at local x 35 moves the animal 15
          // to the right.
          float nx = (a.getX()+x)-dx, ny = (a.getY()+y)-dy;
          a.setPosition(nx, ny);
        }
      });
      stage.addActor(animal);
      zveri.add(animal);
      // Records where to send the animal back after a miss.
      positions[n] = new Point(animal.getX(), animal.getY());
      //-------------------------------------------------
      Gdx.app.log(MyGdxGame.LOG, String.format("Bilet rerion d%d",(dn+n < 10 ? dn+n : 0)));
      //------------------------------
      Button ticket = new Button(new Image(atlas.findRegion(String.format("d%d",(dn+n < 10 ? dn+n : 0) ))),skin);
      // Tickets share one name and have no listener of their own; each sits 135 below and 5 right
      // of its animal.
      ticket.setName("bilet");
      ticket.setPosition(ii*step + x+5,y-135);
      ticket.addAction(Actions.sequence(Actions.fadeOut(0), Actions.fadeIn(0.7f)));
      stage.addActor(ticket);
      //--
      tickets.add(ticket);
     }      
    }
    //------------------------------------
    Button numbers;
    //-----------------
    int count = 0;
	/**
	 * dn is the ticket digit offset, either 0 or 5, and starts at 0 for the first round.
	 */
	int dn = 0;
    //----------------------------------------
    public void resetGame()
    {
           count = 0;
           // Math.round(Math.random()) is 0 or 1, so (r+1)%2 is 1 or 0, which gives dn 0 or 5.
           dn = (Math.round(Math.random())+1)%2 > 0 ? 0 : 5;
	       //--
		   Gdx.app.log(MyGdxGame.LOG,String.format("dn=%d",dn));
		   //---
		   showTrain();
		   //---	
		   for(int ii=0;ii < 5;ii++)
		   {  
			  // remove detaches each animal from whichever parent holds it, which is the stage or,
			  // after a correct drop, trainGroup. The loop expects exactly the five entries that
			  // addZveri creates.
			  Actor s = zveri.get(ii);
		      s.remove();
		      //--
		      Actor b = tickets.get(ii);
		      b.remove();
		   }
		   zveri.clear();
		   tickets.clear();
		   //--
		   numbers.remove();
		   // The digit strip is rebuilt from region digits2 when dn is 5 and digits1 when dn is 0,
		   // and keeps the name digits1.
		   numbers = new Button( new Image(atlas.findRegion(
		   String.format("digits%d",dn>0 ? 2 : 1))),skin);
		   numbers.setName("digits1");
		   numbers.setTransform(true);
		   numbers.setOrigin(numbers.getWidth()/2, numbers.getHeight()/2);
		   numbers.setPosition(282,58);
		   trainGroup.addActor(numbers);
		   //--
		   addZveri();
    }
    //--
    public void showTrain()
    {
     // moveTo without a duration jumps the group to x STAGE_WIDTH and y 277, replacing any
     // position set earlier. The train then slides 1100 to the left over 4 s, slowing near the
     // end.
     trainGroup.addAction( Actions.sequence(Actions.moveTo(STAGE_WIDTH, 277),
     Actions.moveBy(-1100 , 0, 4, Interpolation.sineOut) 
     )
     );
    }
    //-----------
    public boolean testZverPos(Actor a1,Actor a2)
    {
     // Both the horizontal and the vertical gap between the two reference points must be under 55,
     // so a gap of 54 hits and 55 misses.
     int radius = 55;
     float x1 = 0;
     float y1 = 0;
     float x2 = 0;
     float y2 = 0;
     float dx = 0f;
     float dy = 0f;
     // If either actor is null, all the values stay 0 and the test returns true.
     if(a1 != null && a2 != null)
     {
     // The animal's point is in stage coordinates, and the slot's point is converted from
     // trainGroup to stage by adding the group position; getWidth ignores the slot's scale.
     x1 = a1.getX()-a1.getWidth()/2+15;
     y1 = a1.getY()-10;   
     x2 = a2.getX()+trainGroup.getX()-a2.getWidth()/2;
     y2 = a2.getY()+trainGroup.getY()-a2.getHeight()/2;
     dx = Math.abs(x2-x1);
     dy = Math.abs(y2-y1);
     }
     Gdx.app.log(MyGdxGame.LOG, String.format("1:(%.0f,%.0f) 2:(%.0f,%.0f) dx:%.0f dy:%.0f",
     x1,y1,x2,y2,dx,dy));
     return dx < radius && dy < radius;
    }
    //-----------------
    public Timer timer = new Timer();
    //--
    public void initLevel(int level)
    {    
    //--- Create Skin
    skin = new Skin(Gdx.files.internal("data/uiskin.json"));
    // The skin is created before the items loop because every item button uses it.
    try
    {
    	// One try wraps the whole level, so an exception in any item stops the remaining items and
    	// skips adding trainGroup, the slots and the animals.
    	JSONArray items = settings.getJSONArray("items");
    	for(int ii=0;ii<items.length();ii++)
    	{
    		JSONObject o = (JSONObject) items.get(ii);
    	    String img = o.getString("img");
    	    // name falls back to the image region name when the item has none or an empty one.
    	    String name = !o.optString("name").isEmpty() ? o.optString("name") : img;
    	    int x = o.getInt("x");
    	    int y = o.getInt("y"); 
    	//--
    	    TextureAtlas.AtlasRegion ar = atlas.findRegion(img);
    	    Button button1 = new Button( new Image(ar),skin);
    	    button1.setName(name);
    	    button1.setTransform(true);
    	    // A centred origin makes the scale pulse and the sun's rotation turn about the middle
    	    // of the button.
    	    button1.setOrigin(button1.getWidth()/2, button1.getHeight()/2);
    	//---
    	    button1.setPosition(x,y);
    	    button1.addListener(new ClickListener() 
    		{
    			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) 
    			{
		           Gdx.app.log(MyGdxGame.LOG, "TOUCH BTN:" + event.getListenerActor().getName());
		           // Only home and neznayka react, but every item press returns true and so takes
		           // touch focus.
		           Actor a = event.getListenerActor();
 		           //------------
    			   if(a.getName().compareTo("home") == 0) 
    			   {
    				  game.mm.stopSound();
                      game.setScreen(new MenuScreen(game));
    			   }
    			   //----
    			   if(a.getName().compareTo("neznayka") == 0) 
    			   {
      				  try {
        				a.addAction( Actions.sequence(
        			    Actions.scaleTo(1.1F, 1.1F,0.3f),Actions.scaleTo(1, 1,0.3f)));      				  
        				//--
      					playSound2(settings.getString("snd"));
      				  } catch (JSONException e) 
      				  {
      					e.printStackTrace();
      				  }
    			   }
    			   return true;
    			}
    	    });
     //----
    	    boolean gflag = false;
    	    //----
    	    if(name.compareTo("sun") == 0)
    	    { button1.addAction(Actions.forever( Actions.rotateBy(-360f, 9)));}
    	    //--
    	    if(name.length() > 4)
    	    {
    	       // The length guard keeps substring from failing on names under five characters.
    	       // Cloud items drift 2176 to the right over 25 s, then jump back, forever.
    	       if(name.substring(0,5).compareTo("cloud") == 0)
    	       { button1.addAction( Actions.forever(Actions.sequence(
    	    		 Actions.moveBy(2176, 0, 25), Actions.moveBy(-2176, 0)
    			 )));
    	       }
    	    }
    	    //--
    	    if(name.compareTo("train") == 0)
    	    {
    	    	// showTrain's moveTo replaces this position on the next act.
    	    	trainGroup.setPosition(x, y);
    	    	//--
    	    	showTrain();
            //----
            	button1.setPosition(0,0); gflag = true;
    	    	button1.setZIndex(7);
    	    }
    	    //--
    	    if(name.compareTo("digits1") == 0)
    	    {numbers = button1;  gflag = true;}
    	    //---
    	    if(gflag)
    	       trainGroup.addActor(button1); 
    	    else 
    	       stage.addActor(button1);
    	    Gdx.app.log(MyGdxGame.LOG, "ITEM " + ii + ": " + img );
    	}
        //-----
        stage.addActor(trainGroup);
        // trainGroup is added to the stage after all the stage items, so it draws above them,
        // while the animals and tickets added next draw above it.
        addTrainPlaces();
        addZveri();
    }
    catch(Exception e)
    {
    	e.printStackTrace();
    }
    }
    //-----------------------------------------------
    public void actorTouch(Actor a)
    {  
       // Pulses the actor and plays the sound file named by the actor's name.
       a.addAction( Actions.sequence(
       Actions.scaleTo(1.1F, 1.1F,0.3f),Actions.scaleTo(1, 1,0.3f)));      
       //---
   	   Gdx.app.log(MyGdxGame.LOG, "SND: " + a.getName());
   	   playSound2(a.getName());
    }
    //------
    @Override
   	public void dispose() 
    {
        // Cancelling the timer drops a pending reset, so resetGame cannot run after the screen is
        // gone.
        timer.cancel();
        if(sound  != null) sound.dispose(); 
        if(music2 != null) music2.dispose();
        if(skin   != null) skin.dispose();
        if(texture != null) texture.dispose();
	    music.dispose(); super.dispose(); 
	}	
	//----------------------
	public void playSound(String filename)
	{
	   // sndid -1 means nothing has played yet. Otherwise the previous instance is stopped before
	   // a new Sound replaces the field.
	   if(sndid != -1)
		  sound.stop(sndid); 	
       sound = Gdx.audio.newSound(Gdx.files.internal(filename)); 
       sndid = sound.play(1);
	}
    //----------------------
  	public void playSound2(String filename) 
  	{
  	  // All the sound in this screen goes through game.mm, which the back key and home also stop.
  	  game.mm.playSound(filename);
  	}
  	//--
    private Skin skin;
    private Texture texture;
    private Sound sound;
    private Music music,music2; 
	private long sndid = -1;
	float dx,dy;
	/**
	 * scale is set only in resize, and only for narrow screens.
	 */
	private float scale = 1f;
	private int width,height;
}
