package ru.dalnoto.iapp.digits;

import android.view.ViewGroup;

import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Extension of Runnable for easier access of actor variable
 */
public class ERunnable implements Runnable
{
	Actor actor;
	ViewGroup.LayoutParams layoutParams;

	public ERunnable(Actor an) {
		actor = an;
	}

	/**
	 * run does nothing. Each constructor sets one field and leaves the other null.
	 */
	public ERunnable(ViewGroup.LayoutParams lp) {
		layoutParams = lp;
	}

	@Override
	public void run() {
	}

}
