/*
 * Builds the main menu screen from a per-language JSON settings file and starts looping background
 * music. Each item in the "items" array becomes an image button placed on the stage. Tapping a
 * button either opens another game screen, starts the buy flow, or opens a URL, depending on the
 * first characters of its name. Every resize rebuilds the buttons through initLevel. The touch
 * overrides divide screen coordinates by the scale worked out in resize.
 */
package ru.dalnoto.iapp.digits;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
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

public class MenuScreen extends AbstractScreen 
	{
	
	/**
	 * The path is formatted twice. The constructor puts the language in the first %s and leaves a
	 * new %s for loadSettings.
	 */
	private String 	config_file = "data/%s/mainmenu.json";  	
	/**
	 * Divisor that touch handlers use to map screen pixels to stage units. It stays 1 until resize
	 * sees a screen narrower than STAGE_WIDTH.
	 */
	private float 	scale 		= 1;
	private int 	width;
	private int 	height;
	private Music 	music;
	private Skin 	skin;
  
	public MenuScreen( MyGdxGame game ) 
	{
		super( game );
		Gdx.app.log( MyGdxGame.LOG, "Create MenuScreen" );	
		
		// With lang "en" this yields "data/en/%s/mainmenu.json", and that string still contains a
		// %s when it is passed on.
		config_file = String.format(config_file, game.lang + "/%s");
		// Settings have to be loaded first, because the "admob", "snd_bg", "snd_vol" and "items"
		// lookups below and in initLevel all read from settings.
		loadSettings( config_file );
		
		try { changeAdmobState( settings.getJSONObject("admob") ); } catch (JSONException e) {e.printStackTrace();}
		
		init();
		
		try
		{
			music =  Gdx.audio.newMusic( Gdx.files.internal(settings.getString("snd_bg")) );
			// The volume is stored as a JSON double and narrowed to the float that Music expects.
			music.setVolume( (float) settings.getDouble("snd_vol") );
		} catch (JSONException e) {e.printStackTrace();}
		
		music.setLooping(true);
		music.play();
		
	}
		 
	@Override
	public void show() 
	{
		Gdx.app.log( MyGdxGame.LOG, "Call show()" );
		super.show();
		
		//ENABLE BACK BUTTON
		Gdx.input.setCatchBackKey(false);
		
	}

	@Override
	public void render(float delta) 
	{
		super.render(delta);
	}
		
	@Override
	public void resize(int w, int h) 
	{
		
		width=w; height=h;		
				 
		// A narrower screen gets a fixed 1280x800 logical size, and the scale follows the limiting
		// dimension. A wider screen keeps its real size and the previous scale.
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
		
		Gdx.app.log(MyGdxGame.LOG, "SCALE "+scale);
		
		// Runs on every resize, so each call creates a fresh Skin and adds another button for each
		// item to the stage.
		initLevel( 1 );
		super.resize(width, height);
	}
			
	public boolean keyDown (int keycode) 
		{
			return false;		
		}
		
	public boolean touchDown (int x, int y, int pointer, int button) 
		{
			// Example: with scale 0.5, a touch at x=300 reaches the stage as x=600.
			return super.touchDown((int)(x/scale), (int)(y/scale), pointer, button);
		}
	
	public boolean touchUp(int x, int y, int pointer, int button) 
		{
			return super.touchUp((int)(x/scale), (int)(y/scale), pointer, button);		
		}
	
	public boolean touchDragged (int x, int y, int pointer) 
		{
			return super.touchDragged((int)(x/scale), (int)(y/scale), pointer);
		}

	@Override
	public void dispose() 
		{
			music.dispose();
			// Only the Skin from the most recent initLevel is held here.
			if (skin != null) skin.dispose();
			super.dispose();
		}

	/**
	 * Finds the item whose "img" is "i" followed by idx, so idx 3 matches "i3", and returns its
	 * "url". It returns "" when nothing matches or the JSON cannot be read.
	 */
	public String getAppUrl( int idx )
	{
		String s = "";
		try 
		{
			JSONArray items = settings.getJSONArray("items");
			for( int i=0;i<items.length();i++ )
			{
		    	JSONObject o = (JSONObject) items.get( i );		    	
		    	if (o.getString("img").compareTo("i"+Integer.toString(idx))==0)
		    	{
		    		s = o.getString("url");
		    		break;
		    	}		    	
		    }
			
		} catch (JSONException e) {
			e.printStackTrace();
		}		
				
		return s;
	}
	
	public void initLevel( int level )
	{
				
		CString fcs 	= new CString();
		CPoint p 		= new CPoint(1280, 800);
		// Sets the reference size that CalcCoord uses to turn each item's "pos" string into a
		// point.
		fcs.setParam("Size", p);
        		
		skin = new Skin(Gdx.files.internal("data/uiskin.json"));
			
        try 
        {
        	JSONArray items = settings.getJSONArray("items");
        	
			for( int i=0;i<items.length();i++ )
			{
		    	JSONObject o = (JSONObject) items.get( i );		    	
		    	String img  = o.getString("img");
		    	String s;
		    	// The button name drives the click dispatch below. It falls back to the image
		    	// region name when "name" is missing or empty.
		    	if( !o.optString("name").isEmpty() ) s = o.optString("name"); else s = img;		    	
		    	p = fcs.CalcCoord( o.optString("pos") );
				
		    	int x = p.x;
		    	int y = p.y;
		    			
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
					
					// Names are matched only on their first four characters, so "btn1" and
					// "btn1_big" both open BoardScreen. The length check keeps substring from
					// throwing on shorter names.
					if (a.getName().length()>=4 && a.getName().substring(0, 4).compareTo("stop")==0)
		    		{
		    			game.urlfetch.onBuyButtonClicked();
		    		}
					
		    		if (a.getName().length()>=4 && a.getName().substring(0, 4).compareTo("btn1")==0)
		    		{
		    			game.setScreen(new BoardScreen(game));
		    		}
		    		if (a.getName().length()>=4 && a.getName().substring(0, 4).compareTo("btn2")==0)
		    		{
		    			game.setScreen(new TrainScreen(game));
		    		}
		    		if (a.getName().length()>=4 && a.getName().substring(0, 4).compareTo("btn3")==0)
		    		{
		    			game.setScreen(new CountingScreen(game));
		    		}
		    		
		    		if (a.getName().length()>=4 && a.getName().substring(0, 4).compareTo("btn4")==0)
		    		{
		    			game.setScreen(new FlagsScreen(game));
		    		}
		    		if (a.getName().length()>=4 && a.getName().substring(0, 4).compareTo("btn5")==0)
		    		{
		    			game.setScreen(new RiverScreen(game));
		    		}		    		

		    		if (a.getName().length()>=4 && a.getName().substring(0, 4).compareTo("btn6")==0)
		    		{
		    			game.setScreen(new BalloonsScreen(game));
		    		}		    		

					if (a.getName().length()>=4 && a.getName().substring(0, 4).compareTo("logo")==0)
		    		{
		    			game.urlfetch.openURL( game.urlfetch.getParameter("home_url") );
		    		}
		    		
					// items named "i<digit>" open the url configured for that item
					if (a.getName().length()==2 && a.getName().substring(0, 1).compareTo("i")==0)
		    		{
						int n = Integer.parseInt( a.getName().substring(1) );
		    			String url = getAppUrl(n);
		    			game.urlfetch.openURL( url );
		    		}
										
			        return true;
			        }});
			
		    	stage.addActor(button1);		    	
		    	Gdx.app.log(MyGdxGame.LOG, "Create ITEM "+i+": "+img );	
		    }
			
		} catch (Exception e) {
					e.printStackTrace();
				}		
	
		Gdx.app.log(MyGdxGame.LOG, "Actors cnt: "+stage.getActors().size );
		
	}
	
}
