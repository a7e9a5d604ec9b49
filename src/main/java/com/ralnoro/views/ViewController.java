package com.ralnoro.views;

import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * Base for screens. Subclasses set mi_resID in their constructor and create mMainView in InitView.
 */
abstract public class ViewController {

      //to store the resource id of the main res layout
      protected int mi_resID;
          
	/**
     * the main view of the Screen
     */
    protected View mMainView;

    
    public int GetResID()
    {
      return mi_resID;
    }
  	/**
     * finds and returns the view object for a child element with the id specified in
     * iID.
     *
     * @param iID the id for the child element
     * @return the view object for the specified element
     */
    protected View findViewById(int iID) 
    {
      // Throws NullPointerException until InitView has set mMainView.
      return mMainView.findViewById(iID);
    }

     public abstract void InitView();
    
     public abstract boolean CreateOptionsMenu(Menu menu);
    
     public abstract boolean HandleOptionsItemSelected(MenuItem item);
    
     public abstract void restoreView();
    
     /**
      * True once the view has been inflated, so restoreView can reuse it instead of building it
      * again.
      */
     public boolean CanRestoreView()
     {
        return mMainView !=null;
     }
    
     public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
     {
    	 
     }
    
    public boolean HandleContextItemSelected(MenuItem item) {
      return false;
    }
 
	public abstract void goToPreviousScreen();

    public void ViewIsChanging()
    {}
    
    public boolean onContextItemSelected(MenuItem item) {
  	  return false;
  	}
}
