/*
 * Root game object that the screens share. It holds the platform bridge, the language code and one
 * CMusicManager that every screen plays through. The activity passed in is used both as a URLfetch
 * and, after a cast, as an IActivityRequestHandler, so it must implement both. create opens
 * MenuScreen first, and the screens then swap each other through setScreen.
 */
package ru.dalnoto.iapp.digits;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;

public class MyGdxGame extends Game 
	{
  
	    public final static String LOG = MyGdxGame.class.getSimpleName();
	 
		public BoardScreen board = null;
	    public MenuScreen menu = null;
	    
	    public CMusicManager mm = new CMusicManager();
	    public 	URLfetch		urlfetch;
	    public IActivityRequestHandler requestHandler;
	    public String lang;
	    
	    public MyGdxGame( URLfetch activity, String lang )
	    	{
	    		urlfetch = activity;
	    		// The cast fails at construction if the activity does not implement this
	    		// interface.
	    		requestHandler = (IActivityRequestHandler) activity;
	    		this.lang = lang;
	    	}
	    
	    @Override
		public void create() 
			{
			    Gdx.app.log(LOG, "Screen size: " + Gdx.graphics.getWidth() + "x" + Gdx.graphics.getHeight());
			 
			    menu = new MenuScreen( this );
			    
			    setScreen( menu );
			}
		 
		@Override
		public void dispose() 
			{
				super.dispose();	
				// The shared sound manager is released only after Game.dispose has handled the
				// current screen.
				mm.dispose();
			}
		 
		@Override
		public void render() 
			{			
			super.render();			
			}
		 
		@Override
		public void resize(int width, int height) 
			{
				Gdx.app.log(LOG, "Game resize");
			}
		 
		@Override
		public void pause() 
			{
				Gdx.app.log(LOG, "Game pause");
			}
		 
		@Override
		public void resume() 
			{
				Gdx.app.log(LOG, "Game resume");
			}

		public String getLang(){
			return lang;
		}
	}
