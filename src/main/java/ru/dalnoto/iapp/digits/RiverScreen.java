/*
 * Runs a frog river-crossing game. A random path of leaves, each with a numbered label, is drawn
 * from settings, and the player taps the numbers in order to move the frog across. The frog's
 * actor name holds, as a string, the number of the next expected leaf. leafHandler compares each
 * tap against it and advances it. After the last leaf the frog jumps to the "frog2" actor and
 * showSuccess reveals the finish image. The next touch on the stage then calls resetGame for a new
 * random path. initLevel must run before showTask or resetGame, because it sets frog, frog2,
 * success and skin.
 */
package ru.dalnoto.iapp.digits;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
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

public class RiverScreen extends AbstractScreen 
	{
	
	private String 	config_file = "data/%s/river.json";  	
	private float 	scale 		= 1;
	private int 	width;
	private int 	height;
	private Music music, music2;
	private Sound sound;
	/**
	 * Id of the last sound started by playSound, or -1 before the first one, so that sound can be
	 * stopped.
	 */
	private long sndid = -1;
	/**
	 * The label at index i belongs to leaf number i+1, so leafHandler reads index k-1.
	 */
	private ArrayList<Button> digits = new ArrayList<Button>();  
	/**
	 * Holds only the current path's leaves and labels, so a single clear removes a round without
	 * touching the scenery. It is added to the stage in init, before the initLevel buttons, so it
	 * is drawn beneath them.
	 */
	private Group container = new Group();
	private Button  frog,frog2,success;
	/**
	 * Frog start position, saved so that resetGame can put the frog back.
	 */
	private int ox,oy;
	private Skin skin;
	private int n = 1;
	private boolean is_finished = false;
  
	public RiverScreen( MyGdxGame game ) 
	{
		super( game );
		Gdx.app.log( MyGdxGame.LOG, "Create RiverScreen" );	
				
		config_file = String.format(config_file, game.lang + "/%s");
		loadSettings( config_file );
		try { changeAdmobState( settings.getJSONObject("admob") ); } catch (JSONException e) {e.printStackTrace();}
		init();					
	}

	@Override
	public boolean keyDown( int keycode ) 
	{		
		Gdx.app.log( MyGdxGame.LOG, "keyDown: "+keycode);
		 
		// Stops the shared manager's sound first, because it belongs to the game and would keep
		// playing after the switch.
		if( keycode == Keys.BACK )
		{
			Gdx.app.log( MyGdxGame.LOG, "Back key pressed" );	
			game.mm.stopSound();
			game.setScreen( new MenuScreen(game) );	    		
			
		}
		
		return false;
	}
	
				
	@Override
	public void resize(int w, int h) 
	{
		width=w; height=h;
		// Same sizing rule as the menu: screens narrower than STAGE_WIDTH use a 1280x800 logical
		// size, with the scale taken from the limiting side.
		if (w<STAGE_WIDTH)
		{ 
			width=1280; height=800; 
			float aspectRatio = (float)w/(float)h;
			if( aspectRatio > ASPECT_RATIO )
			{
			    scale = h/STAGE_HEIGHT;
			}
			else if( aspectRatio < ASPECT_RATIO )
			{
			    scale = w/STAGE_WIDTH;
			}
			else
			{
			    scale = w/STAGE_WIDTH;
			}
		}
 
		initLevel();
		super.resize(width, height);
	}
	
	@Override
	public void init()
	{
		super.init();
		
		try
			{
			music 	= Gdx.audio.newMusic( Gdx.files.internal(settings.getString("snd_bg")) );
			music.setLooping( true );
			music.play();
			
			playSound2( settings.getString("snd") );
			
			} catch (JSONException e) {e.printStackTrace();}
		
		stage.addListener( new ClickListener() {
		
			@Override
	        public void touchUp(InputEvent event, float x, float y, int pointer, int button)
	        {
	        	Gdx.app.log(MyGdxGame.LOG, "touchUp" );
		    		event.stop();
	        }

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
			{
				Gdx.app.log(MyGdxGame.LOG, "touchDown" );
				event.stop();
				// Touches that reach the stage root restart the round only after showSuccess has
				// set is_finished.
				if(  is_finished ) resetGame();
				return false;
			}

			public boolean touchDragged (InputEvent event, float x, float y, int pointer, int button) 
			{
				Gdx.app.log( MyGdxGame.LOG, "touchDragged" );
				event.stop();
		    	return false;
			}
			});
		
		stage.addActor( container );
		
	}
	
	public void initLevel()
	{
		skin = new Skin(Gdx.files.internal("data/uiskin.json"));
			
		try 
		{
			JSONArray items = settings.getJSONArray("items");
        	
			for( int i=0;i<items.length();i++ )
			{
		    	JSONObject o = (JSONObject) items.get( i );		    	
		    	String img  = o.getString("img");
		    	String s;
		    	if( !o.optString("name").isEmpty() ) s = o.optString("name"); else s = img;		    	
				
		    	int x = o.getInt("x");
		    	int y = o.getInt("y");
		    			
		    	TextureAtlas.AtlasRegion ar = atlas.findRegion(img);		    	
		    	Button button1 = new Button(new Image( ar ), skin);
		    	button1.setName(s);
		    	
		    	button1.setTransform( true );
		    	button1.setOrigin(button1.getWidth()/2, button1.getHeight()/2);
		    	button1.setPosition(x, y );
		    	button1.addListener(new ClickListener() {
			        @Override
			        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button){
			        Gdx.app.log(MyGdxGame.LOG, "TOUCH BTN:"+ event.getListenerActor().getName() );
					Actor a = event.getListenerActor();
					if (a.getName().length()>=4 && a.getName().substring(0, 4).compareTo("home")==0)
		    		{
		    			game.mm.stopSound();
		    			game.setScreen(new MenuScreen(game));
		    		}

		    		// Compared by identity, because the frog's name is overwritten with the leaf
		    		// counter just below.
		    		if ( a == frog )
		    		{
		    			a.addAction(
		    				sequence(
		    						scaleTo(1.1f, 1.1f, 0.3f),
		    						scaleTo(1.0f, 1.0f, 0.3f)
		    						)
		    				);    					
		    			try	{ playSound2( settings.getString("snd_kva") );}
		    				catch (JSONException e){e.printStackTrace();}
		    		}
		    		
			        return true;
			        }});
		    	
		    	// Spins the sun a full turn counter-clockwise every 9 seconds without end.
		    	if (s.compareTo("sun")==0) button1.addAction( forever( rotateBy(-360, 9) ) ); 
		    	if (s.compareTo("frog")==0) 
		    	{ 
		    		// The name "1" means the first leaf is expected next.
		    		frog = button1; frog.setName("1");		    		
		    		ox = x; oy = y;
		    	}
		    	if (s.compareTo("frog2")==0) frog2 = button1;
		    	
		    	if (s.compareTo("finish")==0) 
		    	{ 
		    		success = button1; 
		    		button1.toFront();
		    		// Alpha starts at 0 so that showSuccess can fade the finish image in. It also
		    		// stays hidden until then.
		    		button1.setColor( new Color(1, 1, 1, 0) );
		    		button1.setVisible( false );
		    	}
		    	
		    	stage.addActor(button1);		    	
		    	Gdx.app.log(MyGdxGame.LOG, "ITEM "+i+": "+img );		    		    	
		    }
			
			// Called last, because leaf creation needs the skin, and the taps need the frog that
			// this loop just found.
			showTask();
			
		} catch (Exception e)	{ e.printStackTrace();	}
				
	}

		
	public void resetGame()
	{
		// Needs initLevel to have set frog and success. The counter and position go back to the
		// start before a new path is drawn.
		frog.setName("1");
		frog.setPosition(ox, oy);
		
		success.setColor( new Color(1, 1, 1, 0) );
		success.setVisible( false );
		 		
		digits.clear();
		container.clear();
		showTask();
	}
	
	public void showTask()
	{
		try 
		{
			Random rt = new Random();
			// Picks one of the "paths" arrays at random. Each entry describes one leaf, in
			// crossing order.
			n = rt.nextInt( settings.getJSONArray("paths").length() );
			
			JSONArray arr = settings.getJSONArray("paths").getJSONArray(n);

			for( int i=0;i<arr.length();i++ )
			{
	        	
		    	final JSONObject o = arr.getJSONObject( i );		    	
		    	final String s  = o.getString("img");
		    	String name = "";
		    	if( o.optString("name") != "" ) name = o.optString("name"); 		    	
				
		    			
		    	final Button btn = new Button(new Image( atlas.findRegion(s) ), skin);
		    	// The leaf and its label both get the name i+1, so a tap on either one reports the
		    	// same leaf number.
		    	btn.setName( Integer.toString(i+1) );
		    	btn.setRotation( o.optInt("angle") );
		    	btn.setTransform( true );
		    	btn.setOrigin(btn.getWidth()/2, btn.getHeight()/2);
		    	btn.setPosition( o.optInt("x"), o.optInt("y") );
		    	btn.addListener(new ClickListener() 
		    	{
			        @Override
			        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
			        {
			        	Gdx.app.log(MyGdxGame.LOG, "TOUCH BTN:"+ event.getListenerActor().getName() );
			        	Actor a = event.getListenerActor();
			        	leafHandler( Integer.parseInt(a.getName())  );
			        
			        	return true;
			        }
		    	});
		    	
		    	container.addActor( btn );

		    	Button img = new Button(new Image( atlas.findRegion( String.format("r%d", i+1)) ), skin);
		    	img.setName( Integer.toString(i+1) );
		    	img.setTransform( true );		    	
		    	// The label sits to the right of and above the leaf's corner, shifted by dx and
		    	// dy. Example: a leaf at (100,200), a 40x30 label and dx=5, dy=0 give (145,215).
		    	img.setPosition( btn.getX()+img.getWidth()+o.optInt("dx"), btn.getY()+img.getHeight()/2+o.optInt("dy") );
			    	
		    	img.addListener(new ClickListener() 
		    	{
			        @Override
			        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
			        {
			        	Gdx.app.log(MyGdxGame.LOG, "TOUCH BTN:"+ event.getListenerActor().getName() );
			        	Actor a = event.getListenerActor();
			        	leafHandler( Integer.parseInt(a.getName()) );
			        
			        	return true;
			        }
		    	});
		    	
		    	container.addActor(img);
		    	
		    	digits.add( img );
		    	
		    	is_finished = false;
		    	
		    }
			
		} catch (JSONException e) { e.printStackTrace(); }	
	}

	
	public void leafHandler( int k )
	{
		Gdx.app.log(MyGdxGame.LOG, "LEAF: "+k +" SIZE: "+digits.size() );
		
		// A tap counts only when its number equals the frog's stored counter. Any other number
		// shakes that label and plays a random "bad" sound.
		if ( k == Integer.parseInt(frog.getName()) )
		{
				digits.get(k-1).addAction(
						sequence(
								scaleTo(1.1f, 1.1f, 0.3f),
								scaleTo(1.0f, 1.0f, 0.3f)
								)
						);
				
				// The frog lands 10 units left of the tapped label over half a second.
				frog.addAction( moveTo( digits.get(k-1).getX()-10 , digits.get(k-1).getY(), 0.5f, Interpolation.sineIn) );
				
				
				k++;
				
		    	// Example with 3 leaves: a correct tap on 3 makes k 4, which is past the size, so
		    	// the finish branch uses digits.get(k-2), the last label.
		    	if (k<=digits.size()) frog.setName( Integer.toString(k) );
		    	else
		    	{
		    		Gdx.app.log(MyGdxGame.LOG, "FINISH "+k );
		    		
		    		frog.addAction(
    				sequence(
    						moveTo( digits.get(k-2).getX() - 10 , digits.get(k-2).getY(), 0.5f, Interpolation.sineIn ),
    						moveTo( frog2.getX() , frog2.getY(), 0.5f, Interpolation.sineIn ),
    						run( new Runnable() { 
    	    					@Override 
    	    					public void run() 
    	    					{
    	    						showSuccess();
    	    					} 
    	    				} )
    						)
    				);
		    		
		    	}
		    	
		}
		else 
		{
			// The moves of -5, +10 and -5 leave the label where it started after 0.3 seconds.
			digits.get(k-1).addAction(
					sequence(
							moveBy( -5.0f, 0.0f, 0.1f ),
							moveBy( 10.0f, 0.0f, 0.1f ),
							moveBy( -5.0f, 0.0f, 0.1f )
							)
					);
			
			try 
			{
				JSONObject o = settings.getJSONObject("results");
				
				// The sound path is results.path followed by a random entry of results.bad.
				String s = o.getString("path") + o.getJSONArray("bad").getString( new Random().nextInt(o.getJSONArray("bad").length()) );
				
				playSound2(s);
				
			} catch (JSONException e) {e.printStackTrace();}
			
		}
		
		
	}
	
	
	public void showSuccess()
	{
		Gdx.app.log(MyGdxGame.LOG, "SUPER FINISH" );
		// Set before anything else, so the next stage touch calls resetGame.
		is_finished = true;
		try 
		{
			JSONObject o = settings.getJSONObject("results");
			
			String s = o.getString("path") + o.getJSONArray("ok").getString( new Random().nextInt(o.getJSONArray("ok").length()) );
			playSound2( s );
			
		} catch (JSONException e) {e.printStackTrace();}
		
		// Removes the leaves and labels from view. The digits list keeps them until resetGame
		// clears it.
		container.clear();
		
		success.setVisible( true );
		
		// The pulse and the 0.5-second fade-in from alpha 0 run at the same time.
		success.addAction(parallel(
				sequence(
						scaleTo(1.1f, 1.1f, 0.2f),
						scaleTo(1.0f, 1.0f, 0.2f)
						),
				fadeIn( 0.5f )
						));    
		
		
				
	}
	 	
	@Override
	public void dispose() 
		{
			if(sound!=null)sound.dispose();
			if(music2!=null)music2.dispose();
			if(skin!=null)skin.dispose();
			// Disposed without a null check, since init creates it whenever "snd_bg" can be read.
			music.dispose();		
			super.dispose();
		}
	 
	public void playSound( String s )
	{
		// Stops the previous instance by its stored id before a new Sound is loaded and played at
		// full volume.
		if( sndid!= -1 ) sound.stop(sndid);
				
		sound = Gdx.audio.newSound( Gdx.files.internal(s) );
		sndid = sound.play(1.0f);
		
	}

	public void playSound2( String filename )
	{		
		// Goes through the game-wide manager, so the back key and home handlers can stop the sound
		// with game.mm.stopSound.
		game.mm.playSound( filename );	 
	}

}
